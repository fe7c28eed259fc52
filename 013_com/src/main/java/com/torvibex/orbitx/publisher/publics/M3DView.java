/*
 * Wraps one MapViewer of an M3DWorkspace, forwarding most queries to it and adding view-level
 * state: the nearby photo list, the last focus coordinate and an optional web client context.
 * Focus changes go through focusTo, which always records the focus, so a later moveAndFocusTo can
 * shift the camera by as much as the focus moved. getBasemap and getActiveResource search the
 * workspace resources in their order. checkViewMetadata writes the viewer's pose into a
 * ViewMetadata as text with three decimals.
 */
package com.torvibex.orbitx.publisher.publics;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbitx.publisher.generic.GenericResource;
import com.torvibex.orbitx.publisher.mobile.PhotoObject;
import com.torvibex.orbitx.publisher.publics.model.ViewMetadata;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.functions.GestureFocusTo;
import com.torvibex.tool.Numbers;

import java.util.ArrayList;

/**
 * A view of the workspace: one map viewer in which the workspace resources are shown.
 */
public class M3DView
{
	private M3DWorkspace workspace;
	private MapViewer mapViewer;
	private M3DViewTypescriptContext typescriptContext;
	private ArrayList<PhotoObject> nearbyPhotos;
	private CRSCoordinate previousFocusCoordinate;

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
			// Only a GenericResource flagged as basemap that has a view here counts, and the first
			// one in workspace order wins.
			if (resource instanceof GenericResource && ((GenericResource) resource).isBasemap && resource.findView(this) != null)
				return resource;
		}
		return null;
	}

	/**
	 * The context of the view in the web client, or null when no client shows it.
	 */
	public M3DViewTypescriptContext getTypescriptContext()
	{
		return typescriptContext;
	}

	public void setTypescriptContext(M3DViewTypescriptContext typescriptContext)
	{
		this.typescriptContext = typescriptContext;
	}

	public String getViewCRS()
	{
		return mapViewer.getViewCRS();
	}

	public boolean hasViewPosition()
	{
		return mapViewer.hasViewPosition();
	}

	public boolean hasFixedProjection()
	{
		return mapViewer.hasFixedProjection();
	}

	public double getFixedProjectionRasterPixelSize()
	{
		return mapViewer.getFixedProjectionRasterPixelSize();
	}

	public void repaint(boolean requestFatPaint)
	{
		mapViewer.repaint(requestFatPaint);
	}

	/**
	 * The photos near the photo shown in the view, nearest first; null before a photo is shown.
	 */
	public ArrayList<PhotoObject> getNearbyPhotos()
	{
		return nearbyPhotos;
	}

	public void setNearbyPhotos(ArrayList<PhotoObject> nearbyPhotos)
	{
		this.nearbyPhotos = nearbyPhotos;
	}

	public CRSCoordinate getPreviousFocusCoordinate()
	{
		return previousFocusCoordinate;
	}

	public void setPreviousFocusCoordinate(CRSCoordinate previousFocusCoordinate)
	{
		this.previousFocusCoordinate = previousFocusCoordinate;
	}

	/**
	 * Turns the view to look at the focus.
	 */
	public void focusTo(CRSCoordinate focus)
	{
		GestureFocusTo.focusToCoordinate(mapViewer, focus, 0.0, true);
		// The focus is recorded after the gesture so the next moveAndFocusTo can use it as its
		// previous focus.
		previousFocusCoordinate = focus;
	}

	/**
	 * Moves the view to the position when one is given, else by the shift from the previous focus
	 * to the focus, and then looks at the focus.
	 */
	public void moveAndFocusTo(CRSCoordinate position, CRSCoordinate focus, CRSCoordinate previousFocus, boolean animate)
	{
		// Every position is converted into the viewer CRS before it is applied.
		String crs = mapViewer.getViewCRS();
		if (position != null)
		{
			mapViewer.setViewPosition(crs, OPoint3D.fromCoordinate(position.transformTo(crs).getCoordinate(), false), animate);
		}
		else if (previousFocus != null && mapViewer.hasViewPosition())
		{
			// The camera moves by the same amount as the focus, keeping its offset from it. For
			// example, previous focus (100, 200, 0) and focus (130, 190, 0) add (30, -10, 0) to
			// the view position.
			OPoint3D shift = OPoint3D.fromCoordinate(focus.transformTo(crs).getCoordinate(), false)
					.subtract(OPoint3D.fromCoordinate(previousFocus.transformTo(crs).getCoordinate(), false));
			mapViewer.setViewPosition(crs, mapViewer.getViewPosition().add(shift), animate);
		}
		// Looking at the focus comes after the move, and it also records the focus for the next
		// call.
		focusTo(focus);
	}

	/**
	 * The resource whose photo the view shows (its "photo_id" property), or null.
	 */
	public M3DResource getActiveResource()
	{
		Object photoId = mapViewer.getProperty("photo_id");
		if (photoId == null)
			return null;
		// The resource id is parsed out of the property text, and the first resource with that id
		// is returned.
		Long resourceId = PhotoIdentifier.createFromString("" + photoId).getResourceId();
		for (M3DResource resource : workspace.getResources())
		{
			if (resource.hasResourceId(resourceId))
				return resource;
		}
		return null;
	}

	/**
	 * Fills the metadata with the render mode, position and angles of the view, the position in
	 * the given CRS when one is given.
	 */
	public boolean checkViewMetadata(ViewMetadata viewMetadata, String crs)
	{
		// The view mode is filled in even when the method then returns false for a viewer without
		// a position or CRS.
		viewMetadata.setViewMode(getRenderMode());
		if (!mapViewer.hasViewPosition() || mapViewer.getViewCRS() == null)
			return false;
		// A null or empty CRS falls back to the viewer's own CRS.
		if (crs == null || crs.length() == 0)
			crs = mapViewer.getViewCRS();
		Coordinate position = new CRSCoordinate(mapViewer.getViewCRS(), mapViewer.getViewPosition().getCoordinate()).transformTo(crs).getCoordinate();
		viewMetadata.setCRS(crs);
		// Coordinates and angles are stored as text with three decimals.
		viewMetadata.setX(Numbers.doubleToString(position.getX(), 3));
		viewMetadata.setY(Numbers.doubleToString(position.getY(), 3));
		viewMetadata.setZ(Numbers.doubleToString(position.getZ(), 3));
		viewMetadata.setPan(Numbers.doubleToString(mapViewer.getViewPan(), 3));
		viewMetadata.setTilt(Numbers.doubleToString(mapViewer.getViewTilt(), 3));
		viewMetadata.setFov(Numbers.doubleToString(mapViewer.getViewFOV(), 3));
		return true;
	}
}
