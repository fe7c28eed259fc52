package com.torvibex.orbitx.publisher.publics;

import com.torvibex.orbitx.publisher.generic.GenericResource;
import com.torvibex.orbitx.uif.viewer.MapViewer;

/**
 * A view of the workspace: one map viewer in which the workspace resources are shown.
 */
public class M3DView
{
	private M3DWorkspace workspace;
	private MapViewer mapViewer;

	public M3DView(M3DWorkspace workspace, MapViewer mapViewer)
	{
		this.workspace = workspace;
		this.mapViewer = mapViewer;
	}

	public MapViewer getMapViewer()
	{
		return mapViewer;
	}

	public String getViewerId()
	{
		return mapViewer.getViewerId();
	}

	public String getRenderMode()
	{
		return mapViewer.getRenderMode();
	}

	public boolean isReference()
	{
		return mapViewer.isReference();
	}

	/**
	 * The first basemap resource of the workspace that is shown in this view, or null.
	 */
	public M3DResource getBasemap()
	{
		for (M3DResource resource : workspace.getResources())
		{
			if (resource instanceof GenericResource && ((GenericResource) resource).isBasemap && resource.findView(this) != null)
				return resource;
		}
		return null;
	}
}
