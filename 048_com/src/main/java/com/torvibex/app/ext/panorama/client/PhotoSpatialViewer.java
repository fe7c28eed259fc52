/*
 * Wraps a Viewer and keeps all photo state in its properties: the PanoramaPhotoData, the pending
 * FuturePanorama, the play and exit flags and the alternative photos. Accessors read the photo
 * data through getPhotoData and give null, 0 or an empty array when it is missing. moveWhenPlaying
 * and startLoading choose the photo to show and hand the loading to PanoramaGenerator,
 * FuturePanorama or LayerPanorama. activatePhoto then places the viewer at the photo's camera and
 * derives pan, tilt and field of view from the photo data. As ImageUpdateListener it re-renders
 * the viewer when the image changes.
 */
package com.torvibex.app.ext.panorama.client;

import com.torvibex.app.ext.panorama.client.util.FuturePanorama;
import com.torvibex.app.ext.panorama.client.util.PanoramaGenerator;
import com.torvibex.app.ext.panorama.datatype.LayerPanorama;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.util.ImageUpdateListener;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.viewing.ViewUtils;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;

/**
 * A viewer seen as the viewer of a photo. It keeps nothing itself: the photo data, the photo being
 * loaded and the play state are properties of the viewer, so any number of these may be made for
 * the same viewer.
 */
public final class PhotoSpatialViewer implements ImageUpdateListener {

	/** Viewer property: the number of the photo viewer (Integer) */
	public static final String PROPERTY_VIEWER_NUMBER = "PhotoViewerNumber";
	/**
	 * These keys are private, so these properties are only read and written through this class.
	 */
	private static final String PROPERTY_FUTURE_PANORAMA = "FuturePanorama";
	private static final String PROPERTY_PLAYING = "NavigationPlaying";
	private static final String PROPERTY_EXIT = "NavigationExit";
	/** Viewer property: the NavigationAlternativeImages of the photo shown */
	static final String PROPERTY_ALTERNATIVES = "NavigationAlternativeImages";

	private final Viewer viewer;

	public PhotoSpatialViewer(Viewer viewer) {
		this.viewer = viewer;
	}

	public Viewer getSpatialViewer() {
		return viewer;
	}

	/** @return The number of the photo viewer showing in this viewer, 0 if none */
	public int getViewerId() {
		Object number = viewer.getProperty(PROPERTY_VIEWER_NUMBER);
		// An absent property, or any value that is not an Integer, counts as 0.
		return number instanceof Integer ? (Integer) number : 0;
	}

	public PanoramaPhotoData getPhotoData() {
		Object data = viewer.getProperty(PanoramaPhotoData.PROPERTY);
		// The instanceof test also turns an absent property into null.
		return data instanceof PanoramaPhotoData ? (PanoramaPhotoData) data : null;
	}

	public void setPhotoData(PanoramaPhotoData photoData) {
		viewer.setProperty(PanoramaPhotoData.PROPERTY, photoData);
	}

	public Project getProject() {
		PanoramaPhotoData data = getPhotoData();
		return data == null ? null : data.getProject();
	}

	public ObjectWrapper getPhoto() {
		PanoramaPhotoData data = getPhotoData();
		return data == null ? null : data.getPhoto();
	}

	public String getPhotoId() {
		PanoramaPhotoData data = getPhotoData();
		return data == null ? null : data.getPhotoId();
	}

	public PhotoImage getPanoImage() {
		PanoramaPhotoData data = getPhotoData();
		return data == null ? null : data.getPanoImage();
	}

	/** @return The photos around the photo shown; empty when there are none */
	public ObjectWrapper[] getNearbyPhotos() {
		PanoramaPhotoData data = getPhotoData();
		ObjectWrapper[] photos = data == null ? null : data.getNearbyPhotos();
		// Never null, so callers can pass the result on without checking.
		return photos == null ? new ObjectWrapper[0] : photos;
	}

	/** @return The photo last asked to be shown in this viewer, or null */
	public FuturePanorama getFuturePanorama() {
		return (FuturePanorama) viewer.getProperty(PROPERTY_FUTURE_PANORAMA);
	}

	/** Set the photo to be shown next; a photo still loading for an older request is then dropped. */
	public void setFuturePanorama(FuturePanorama futurePanorama) {
		viewer.setProperty(PROPERTY_FUTURE_PANORAMA, futurePanorama);
	}

	public boolean isNavigationPlaying() {
		// An absent flag counts as false; the same holds for the exit flag.
		return Boolean.TRUE.equals(viewer.getProperty(PROPERTY_PLAYING));
	}

	public void setNavigationPlaying(boolean playing) {
		viewer.setProperty(PROPERTY_PLAYING, playing);
	}

	/** @return Whether playing ended by a stop (true) rather than by an exit */
	public boolean isNavigationExit() {
		return Boolean.TRUE.equals(viewer.getProperty(PROPERTY_EXIT));
	}

	public void setNavigationExit(boolean exit) {
		viewer.setProperty(PROPERTY_EXIT, exit);
	}

	/** Forget the alternative photos of the photo shown before. */
	public void clearAlternativePhotos() {
		// With the property null, PhotoViewer finds no alternatives and reports an empty list.
		viewer.setProperty(PROPERTY_ALTERNATIVES, null);
	}

	/**
	 * Move to the next photo of the sequence while playing: the photo is loaded in the background,
	 * looking along the direction of travel.
	 * @param backward Move to the previous photo instead
	 * @param interval The number of photos to step
	 * @return Whether there was a photo to move to
	 */
	public boolean moveWhenPlaying(boolean backward, int interval) throws Exception {
		PanoramaPhotoData data = getPhotoData();
		// Playing needs a photo in the photo data to step from.
		if (data == null || data.getPhoto() == null) {
			return false;
		}
		// Backward negates the step, so interval 2 backward asks for the photo two places back;
		// the nearby photos are passed along for the sequence search.
		ObjectWrapper next = data.getProject().getSequencePhoto(data.getPhoto(), getNearbyPhotos(), backward ? -interval : interval);
		if (next == null) {
			return false;
		}
		PanoramaGenerator generator = new PanoramaGenerator();
		// This object is given to the generator as the listener, so image updates render this
		// viewer.
		generator.showPhoto(data.getDataType(), data.getProject(), next, this);
		// !backward is passed as the direction flag, so the photo looks along the direction of
		// travel.
		FuturePanorama future = new FuturePanorama(viewer, generator, !backward, null, true);
		// Stored as the current request before loading starts.
		setFuturePanorama(future);
		future.startLoading();
		return true;
	}

	/**
	 * Load another photo into the viewer in the background, keeping the viewing angles.
	 * @param project The project of the photo.
	 * @param photoData The photo shown now.
	 * @param photo The photo to show.
	 * @param zoomMax Look with the widest field of view (TRUE) or keep the current one.
	 * @param viewPosition Pan, tilt and field of view to look with, or null to keep the current ones.
	 * @param northUp Turn a planar photo to the north.
	 */
	public void startLoading(Project project, PanoramaPhotoData photoData, ObjectWrapper photo, Boolean zoomMax, OPoint3D viewPosition,
			boolean northUp) {
		OPoint3D view = viewPosition;
		if (view == null) {
			// Boolean.TRUE.equals makes a null zoomMax behave like FALSE, keeping the current
			// field of view.
			double fov = Boolean.TRUE.equals(zoomMax) ? viewer.getViewMaxFOV() : viewer.getViewFOV();
			view = new OPoint3D(viewer.getViewPan(), viewer.getViewTilt(), fov, false);
		}
		// No anchor is passed; northUp is handed on unchanged.
		LayerPanorama.stepIntoPanorama(viewer, photoData.getDataType(), project, photo, view, null, northUp);
	}

	/**
	 * @return The viewing angles (pan, tilt, field of view), turned to the north for a planar photo when northUp is set.
	 */
	public static OPoint3D northUpView(Project project, ObjectWrapper photo, OPoint3D view, boolean northUp) {
		try {
			// Only a planar photo with northUp set is turned: pan becomes 0 while tilt and field
			// of view are kept. The type test ignores case, and a failure below falls back to the
			// given view.
			if (northUp && view != null && "Planar".equalsIgnoreCase(project.getPhotoType(photo))) {
				return new OPoint3D(0.0, view.getY(), view.getZ(), false);
			}
		} catch (Exception e) {
			com.torvibex.tool.message.Message.printError("PhotoSpatialViewer", e, "Error while reading photo type");
		}
		return view;
	}

	/**
	 * Place the viewer at the camera of the photo shown and turn it as the photo data asks: towards
	 * the anchor coordinate, towards the middle of the two span coordinates, or else to the view
	 * angles it holds.
	 * @param centerOnPhoto Also center the main map on the photo
	 * @param resetView Look along the photo's own heading instead
	 */
	public void activatePhoto(boolean centerOnPhoto, boolean resetView) throws Exception {
		PanoramaPhotoData data = getPhotoData();
		PhotoImage image = data == null ? null : data.getPanoImage();
		// Without photo data or an image there is no camera to stand at, so the view is left
		// untouched.
		if (image == null) {
			return;
		}
		PhotoProjection projection = image.getProjection();
		String crs = projection.getPositionCRS();
		OPoint3D position = projection.getPosition();
		OPoint3D angles = data.getViewPosition();
		// Missing view angles in the photo data fall back to the viewer's current pan, tilt and
		// field of view.
		double pan = angles != null ? angles.getX() : viewer.getViewPan();
		double tilt = angles != null ? angles.getY() : viewer.getViewTilt();
		double fov = angles != null ? angles.getZ() : viewer.getViewFOV();
		CRSCoordinate target = data.getAnchorCoordinate();
		// The span of the two coordinates is used only when there is no anchor coordinate.
		if (target == null && data.getFirstCoordinate() != null && data.getSecondCoordinate() != null) {
			OPoint3D first = toPoint(data.getFirstCoordinate(), crs);
			OPoint3D second = toPoint(data.getSecondCoordinate(), crs);
			// The angle between the two directions from the camera, in degrees.
			double span = Math.toDegrees(OPoint3D.getAngle(first.subtract(position), second.subtract(position)));
			// The field of view is 1.2 times the span, kept between 10 degrees and the viewer's
			// maximum. A span of 30 gives 36, a span of 5 gives 10, and a span of 150 with a
			// maximum of 120 gives 120.
			fov = Math.max(10.0, Math.min(viewer.getViewMaxFOV(), span * 1.2));
			// The target becomes the midpoint of the two coordinates, in the photo's position CRS.
			target = new CRSCoordinate(crs, new OPoint3D((first.getX() + second.getX()) / 2, (first.getY() + second.getY()) / 2,
					(first.getZ() + second.getZ()) / 2, false).getCoordinate());
		}
		// resetView wins over any target: pan follows the projection's heading and tilt is
		// levelled, while the field of view computed above is kept.
		if (resetView) {
			pan = projection.getPan();
			tilt = 0.0;
		} else if (target != null) {
			// The target is taken into the photo's CRS so the direction from the camera is
			// measured in one system.
			OPoint3D direction = toPoint(target, crs).subtract(position);
			pan = ViewProjection.getPanAngle(direction);
			tilt = ViewProjection.getTiltAngle(direction);
		}
		viewer.setFixedPosition();
		viewer.setViewPosition(crs, position, pan, tilt, fov, false);
		I_ViewportComponent mainMap;
		// The main map is only moved when it exists and its view definition has a system area.
		if (centerOnPhoto && (mainMap = viewer.getMainMapComponent()) != null && mainMap.getViewDefinition().hasSystemArea()) {
			ViewUtils.moveMap2D(mainMap, projection.getCRSPosition());
		}
	}

	/** Turn the viewer back to the view angles the photo was opened with. */
	public void resetViewingAngles() throws Exception {
		PanoramaPhotoData data = getPhotoData();
		if (data == null || data.getViewPosition() == null) {
			return;
		}
		OPoint3D angles = data.getViewPosition();
		viewer.setViewAngles(angles.getX(), angles.getY(), angles.getZ());
		viewer.getViewComponent().render(true);
	}

	/** The image of the photo changed (e.g. a better resolution arrived): render it. */
	@Override
	public void updatedImage() {
		// Without a view component there is nothing to render.
		if (viewer.getViewComponent() != null) {
			viewer.getViewComponent().render(true);
		}
	}

	/**
	 * Tell whether the marker of a photo falls in the visible area of the main map.
	 * @param mainMap The main map
	 * @param crs The CRS of the photo position
	 * @param photoPosition The photo position
	 */
	public static boolean showPhotoMarkerInTorviBex(I_ViewportComponent mainMap, String crs, Coordinate photoPosition) {
		ViewDefinition viewDefinition = mainMap.getViewDefinition();
		// No position, no view definition or no system area counts as not visible.
		if (photoPosition == null || viewDefinition == null || !viewDefinition.hasSystemArea()) {
			return false;
		}
		// The position is taken into the map's CRS before the test.
		Coordinate c = new CRSCoordinate(crs, photoPosition).transformTo(viewDefinition.getCRS()).getCoordinate();
		// The test uses X and Y only; height plays no part.
		return viewDefinition.getWorkSet().getSpatialBounds().containsXY(c.getX(), c.getY());
	}

	private static OPoint3D toPoint(CRSCoordinate coordinate, String crs) {
		// Converts the coordinate into the given CRS and then into a point.
		return OPoint3D.fromCoordinate(coordinate.transformTo(crs).getCoordinate(), true);
	}
}
