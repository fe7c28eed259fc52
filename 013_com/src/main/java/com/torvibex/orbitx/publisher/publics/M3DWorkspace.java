/*
 * Holds the views and resources of one workspace and keeps them cross-wired. Adding a view opens
 * every existing resource in it, and adding a resource opens it in every existing view. After each
 * change, updateLayers rebuilds that viewer's layer list from all resources. The viewer group,
 * selection manager and session manager are shared by everything in the workspace. Focus updates
 * are pushed to every resource, and getViewIntersection casts a viewer's line of sight against DEM
 * resources and the ground plane. View synchronization is created on first use.
 */
package com.torvibex.orbitx.publisher.publics;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.rendergl.layer.ViewLayerList;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.publisher.generic.GenericResource;
import com.torvibex.orbitx.publisher.mobile.FindClosestPhotoParameters;
import com.torvibex.orbitx.publisher.mobile.MobileResource;
import com.torvibex.orbitx.publisher.publics.model.ResourceOption;
import com.torvibex.orbitx.publisher.publics.model.ViewIntersectionResult;
import com.torvibex.orbitx.publisher.util.SynchronizeViews;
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
	/**
	 * Set once by the constructor and never replaced.
	 */
	private SessionManager sessionManager;
	private BasicViewerGroup viewerGroup;
	private SelectionManager selectionManager;
	/**
	 * getViews and getResources return these lists themselves, so entries added through them skip
	 * the openView and updateLayers steps of addView and addResource.
	 */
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

	/**
	 * View settings of the mobile resources, at their defaults: planar photos offered in street
	 * level views, no nearby photo markers outside the sequence, no pixel detection annotations,
	 * no focus position shown.
	 */
	private final boolean renderModeStreetlevelPlanarEnabled = true;
	private final boolean showNearbyPhotosInStreetlevelPhotoView = false;
	private final boolean showPixelDetectionAnnotations = false;
	private final boolean showPixelDetectionAnnotationTags = false;
	private final boolean showFocusPosition = false;

	/**
	 * Null until setTypescriptContext is called.
	 */
	private M3DWorkspaceTypescriptContext typescriptContext;
	/**
	 * Null until the first doSynchronizeViewsAction call creates it.
	 */
	private SynchronizeViews synchronizeViews;

	/**
	 * Starts with an empty viewer group, a new selection manager and no views or resources.
	 */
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
		// The view is listed before the resources open in it, and updateLayers runs last so the
		// viewer receives the layers of every resource that now has a view for it.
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
		// Opening comes first: if open throws, the resource is not listed and no view is touched.
		resource.open();
		resources.add(resource);
		for (M3DView view : views)
		{
			// Each view gets the new resource view before its layer list is rebuilt, so
			// updateLayers finds it.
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
			// Resources with no resource view for this view add nothing.
			M3DResourceView resourceView = resource.findView(view);
			if (resourceView == null)
				continue;
			// Basemap layers go through addBasemapLayers; all other layers are added in the order
			// of the resource list.
			if (resource instanceof GenericResource && ((GenericResource) resource).isBasemap)
				layers.addBasemapLayers(resourceView.getViewLayers());
			else
				layers.addLayers(resourceView.getViewLayers());
		}
		// The viewer's whole layer list is replaced, never merged with the old one.
		view.getMapViewer().setViewLayerList(layers);
	}

	/**
	 * Lists the open resources of a type ("point_cloud" or "dem") as options, the resource id
	 * being the option id.
	 */
	public List<ResourceOption> getResourceOptions(String type)
	{
		// Only GenericResources can match. For "point_cloud" they need a project and point cloud
		// data, and for "dem" the isDEM flag. Any other type gives an empty list.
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

	public boolean isRenderModeStreetlevelPlanarEnabled()
	{
		return renderModeStreetlevelPlanarEnabled;
	}

	public boolean getShowNearbyPhotosInStreetlevelPhotoView()
	{
		return showNearbyPhotosInStreetlevelPhotoView;
	}

	public boolean getShowPixelDetectionAnnotations()
	{
		return showPixelDetectionAnnotations;
	}

	public boolean getShowPixelDetectionAnnotationTags()
	{
		return showPixelDetectionAnnotationTags;
	}

	public boolean getShowFocusPosition()
	{
		return showFocusPosition;
	}

	/**
	 * The context of the workspace in the web client, or null when no client shows it.
	 */
	public M3DWorkspaceTypescriptContext getTypescriptContext()
	{
		return typescriptContext;
	}

	public void setTypescriptContext(M3DWorkspaceTypescriptContext typescriptContext)
	{
		this.typescriptContext = typescriptContext;
	}

	/**
	 * Linear search by viewer id; null when no view matches.
	 */
	public M3DView findViewById(String viewerId)
	{
		for (M3DView view : views)
		{
			if (view.getViewerId().equals(viewerId))
				return view;
		}
		return null;
	}

	public M3DView getView(MapViewer mapViewer)
	{
		for (M3DView view : views)
		{
			// Matches by identity of the viewer object, not by equals.
			if (view.getMapViewer() == mapViewer)
				return view;
		}
		return null;
	}

	/**
	 * Moves the other views to the position of the viewer. The first call starts synchronizing
	 * the views of the workspace, also when they move later.
	 */
	public void doSynchronizeViewsAction(MapViewer viewer, boolean instant)
	{
		if (synchronizeViews == null)
		{
			// Only the viewers in the group at this first call are registered here.
			synchronizeViews = new SynchronizeViews(this);
			for (MapViewer mapViewer : viewerGroup.getViewers())
				synchronizeViews.addedViewer(viewerGroup, mapViewer);
		}
		synchronizeViews.doAction(viewer, instant);
	}

	/**
	 * Hands a new focus position to the resources (resource groups open the runs around it).
	 */
	public void dispatchFocusUpdateEvent(ViewIntersectionResult focus)
	{
		// A missing focus or a focus without a position is ignored.
		if (focus == null || focus.position == null)
			return;
		for (M3DResource resource : resources)
			resource.setQueryPosition(focus.position);
	}

	/**
	 * Closes the photos that resources other than the given one show in the view.
	 */
	public void closePhotos(M3DView view, Long resourceId)
	{
		for (M3DResource resource : resources)
		{
			// Only MobileResources close photos; the resource matching the given id keeps its
			// photo.
			if (resource instanceof MobileResource && !resource.hasResourceId(resourceId))
				((MobileResource) resource).closePhoto(view);
		}
	}

	/**
	 * Where the line of sight of the viewer meets the scene: the elevation model of a resource,
	 * else the ground plane at the viewer's ground height; the view position when the viewer
	 * looks above the horizon.
	 */
	public static ViewIntersectionResult getViewIntersection(M3DWorkspace workspace, MapViewer viewer, boolean animated)
	{
		// Null when the viewer is not a view of this workspace; the result then carries a null
		// view.
		M3DView view = workspace.getView(viewer);
		String crs = viewer.getViewCRS();
		// Without a CRS or a view position there is nothing to intersect, so the result is null.
		if (crs == null || !viewer.hasViewPosition())
			return null;
		OPoint3D origin = viewer.getViewPosition();
		OPoint3D direction = OPoint3D.create();
		// Fills direction from the viewer's pan and tilt; the ray runs from the view position
		// along it.
		PhotoProjection.getPanTiltDirectionWorld(viewer.getViewPan(), viewer.getViewTilt(), direction);
		OLine3D ray = OLine3D.fromPoints(origin, origin.addScaled(direction, 10000.0));
		// DEM resources are tried in list order, and the first hit with a real (non-NaN) height
		// wins.
		for (M3DResource resource : workspace.getResources())
		{
			if (!(resource instanceof DEMResource))
				continue;
			CRSCoordinate hit = ((DEMResource) resource).getDemIntersection(crs, ray, true);
			if (hit != null && !Double.isNaN(hit.getCoordinate().getZ()))
				return ViewIntersectionResult.create("dem", hit, view, resource);
		}
		// A missing ground height counts as 0.
		double groundHeight = (viewer.getGroundHeight() == null) ? 0.0 : viewer.getGroundHeight().doubleValue();
		// The plane is hit only when looking down from above it. For example, origin z 100, ground
		// 0 and direction z -0.5 give a scale of (0-100)/-0.5 = 200, so the hit z is 100 + 200 ×
		// -0.5 = 0.
		if (direction.getZ() < 0.0 && origin.getZ() > groundHeight)
		{
			OPoint3D hit = origin.addScaled(direction, (groundHeight - origin.getZ()) / direction.getZ());
			return ViewIntersectionResult.create("groundPlane", new CRSCoordinate(crs, hit.getCoordinate()), view, null);
		}
		// Looking level or upward, or being at or below the ground, returns the view position
		// itself.
		return ViewIntersectionResult.create("viewPosition", new CRSCoordinate(crs, origin.getCoordinate()), view, null);
	}
}
