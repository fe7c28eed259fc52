/*
 * Result record of M3DWorkspace.getViewIntersection, built only through create. Every field is
 * public and may be read or replaced directly.
 */
package com.torvibex.orbitx.publisher.publics.model;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbitx.publisher.publics.M3DResource;
import com.torvibex.orbitx.publisher.publics.M3DView;

/**
 * Where the view of a viewer meets the scene: the kind of hit ("viewPosition", "dem",
 * "groundPlane"), the position, the view and the resource that was hit (or null).
 */
public class ViewIntersectionResult
{
	public String type;
	public CRSCoordinate position;
	public M3DView view;
	/**
	 * Set only for a "dem" hit; null for ground plane and view position results.
	 */
	public M3DResource resource;

	/**
	 * Fills all four fields; none is checked for null.
	 */
	public static ViewIntersectionResult create(String type, CRSCoordinate position, M3DView view, M3DResource resource)
	{
		ViewIntersectionResult result = new ViewIntersectionResult();
		result.type = type;
		result.position = position;
		result.view = view;
		result.resource = resource;
		return result;
	}

	@Override
	public String toString()
	{
		return "[ViewIntersectionResult:type=" + type + ",position=" + position + "]";
	}
}
