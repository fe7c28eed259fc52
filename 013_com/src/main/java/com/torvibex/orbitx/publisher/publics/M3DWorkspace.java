package com.torvibex.orbitx.publisher.publics;

import com.torvibex.orbit.core.rendergl.layer.ViewLayerList;
import com.torvibex.orbitx.publisher.generic.GenericResource;
import com.torvibex.orbitx.publisher.mobile.FindClosestPhotoParameters;
import com.torvibex.orbitx.publisher.publics.model.ResourceOption;
import com.torvibex.orbitx.uif.viewer.BasicViewerGroup;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * The publisher workspace: the views (map viewers) and the resources shown in each of them, with
 * the session and selection they share.
 */
public class M3DWorkspace
{
	private SessionManager sessionManager;
	private BasicViewerGroup viewerGroup;
	private SelectionManager selectionManager;
	private ArrayList<M3DView> views;
	private ArrayList<M3DResource> resources;

	/**
	 * Sorting of photos found by a closest-photo search per photo render mode, and the search
	 * center; the defaults of FindClosestPhotoParameters.
	 */
	private final int planarUAVSortingMethod = FindClosestPhotoParameters.FIND_CLOSER_PHOTO_SPATIAL_DISTANCE;
	private final int planarObliqueSortingMethod = FindClosestPhotoParameters.FIND_CLOSER_PHOTO_SPATIAL_DISTANCE;
	private final int planarStreetlevelSortingMethod = FindClosestPhotoParameters.FIND_CLOSER_PHOTO_SPATIAL_DISTANCE;
	private final String searchCenterMode = FindClosestPhotoParameters.SEARCH_CENTER_FOCUS;

	public M3DWorkspace(SessionManager sessionManager)
	{
		this.sessionManager = sessionManager;
		this.viewerGroup = new BasicViewerGroup();
		this.selectionManager = new SelectionManager();
		this.views = new ArrayList<M3DView>();
		this.resources = new ArrayList<M3DResource>();
	}

	public SessionManager getSessionManager()
	{
		return sessionManager;
	}

	public BasicViewerGroup getViewerGroup()
	{
		return viewerGroup;
	}

	public SelectionManager getSelectionManager()
	{
		return selectionManager;
	}

	public ArrayList<M3DView> getViews()
	{
		return views;
	}

	public ArrayList<M3DResource> getResources()
	{
		return resources;
	}

	/**
	 * Adds a viewer as a view of the workspace; every open resource is shown in it.
	 */
	public M3DView addView(MapViewer mapViewer) throws Exception
	{
		M3DView view = new M3DView(this, mapViewer);
		views.add(view);
		viewerGroup.addViewer(mapViewer);
		for (M3DResource resource : resources)
			resource.openView(view);
		updateLayers(view);
		return view;
	}

	/**
	 * Opens a resource and shows it in every view of the workspace.
	 */
	public M3DResource addResource(M3DResource resource) throws Exception
	{
		Message.print("M3DWorkspace", "Adding resource " + resource.getResourceId());
		resource.open();
		resources.add(resource);
		for (M3DView view : views)
		{
			resource.openView(view);
			updateLayers(view);
		}
		return resource;
	}

	/**
	 * Gives the viewer of a view the layers of every resource shown in it, basemaps first.
	 */
	private void updateLayers(M3DView view)
	{
		ViewLayerList layers = new ViewLayerList();
		for (M3DResource resource : resources)
		{
			M3DResourceView resourceView = resource.findView(view);
			if (resourceView == null)
				continue;
			if (resource instanceof GenericResource && ((GenericResource) resource).isBasemap)
				layers.addBasemapLayers(resourceView.getViewLayers());
			else
				layers.addLayers(resourceView.getViewLayers());
		}
		view.getMapViewer().setViewLayerList(layers);
	}

	/**
	 * Lists the open resources of a type ("point_cloud" or "dem") as options, the resource id
	 * being the option id.
	 */
	public List<ResourceOption> getResourceOptions(String type)
	{
		List<ResourceOption> options = new ArrayList<ResourceOption>();
		for (M3DResource resource : resources)
		{
			if (!(resource instanceof GenericResource))
				continue;
			GenericResource genericResource = (GenericResource) resource;
			boolean matches = ("point_cloud".equals(type) && genericResource.getProject() != null && genericResource.hasPointCloudData())
					|| ("dem".equals(type) && genericResource.isDEM);
			if (matches)
				options.add(new ResourceOption(Numbers.longToInt(genericResource.getResourceId().longValue()), genericResource.getResourceName(), genericResource.getResourceFileName()));
		}
		return options;
	}

	public int getPlanarUAVSortingMethod()
	{
		return planarUAVSortingMethod;
	}


	public int getPlanarObliqueSortingMethod()
	{
		return planarObliqueSortingMethod;
	}


	public int getPlanarStreetlevelSortingMethod()
	{
		return planarStreetlevelSortingMethod;
	}


	public String getSearchCenterMode()
	{
		return searchCenterMode;
	}

}
