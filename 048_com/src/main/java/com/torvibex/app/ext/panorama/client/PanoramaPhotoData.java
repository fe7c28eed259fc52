/*
 * Holds the state of one photo shown in a viewer: the values passed to create, the id, type and
 * first image file name read from the project at creation, and the nearby-photo state filled in
 * later through setters. The nearby photo projections and the virtual panorama are read from the
 * project on first use and then cached. setNearbyPhotos drops the cached projections and
 * navigation center, so the next createNavigationPlanarOptions recomputes the directional options.
 * setNearbyPlanarPhotos clears the active nearby planar photo. createNavigationPlanarOptions must
 * run before getNavigationPlanarOption returns anything.
 */
package com.torvibex.app.ext.panorama.client;

import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.util.NavigationPlanarOption;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.message.Message;

import java.util.HashMap;

/**
 * The photo shown in a viewer: the photo object, its project and image, the view it was opened
 * with and the photos around it. A viewer keeps it as its property "PanoramaPhotoData".
 */
public final class PanoramaPhotoData {

	/** Key of the viewer property holding the photo data */
	public static final String PROPERTY = "PanoramaPhotoData";

	private MoMaDataType dataType;
	private Project project;
	private ObjectWrapper photo;
	private PhotoImage panoImage;
	private CRSCoordinate anchorCoordinate;
	private OPoint3D viewPosition;
	private CRSCoordinate firstCoordinate;
	private CRSCoordinate secondCoordinate;
	/**
	 * A null distance means no reference distance was given.
	 */
	private Double distance;
	/**
	 * photoId, photoType and photoImageFileName are filled only by create, and only when both
	 * photo and project are present; otherwise they stay null.
	 */
	private String photoId;
	private String photoType;
	private String photoImageFileName;

	/**
	 * Set from outside; may be null, which getNearbyPhotoProjections and
	 * createNavigationPlanarOptions treat as having no nearby photos.
	 */
	private ObjectWrapper[] nearbyPhotos;
	/**
	 * Parallel by index to nearbyPhotos; null until read and reset to null whenever nearbyPhotos
	 * is replaced.
	 */
	private PhotoProjection[] nearbyPhotoProjections;
	private ObjectWrapper[] nearbyPlanarPhotos;
	private ObjectWrapper activeNearbyPlanarPhoto;
	private ObjectWrapper panoramaPhotoWithSameGroupId;
	private PhotoProject virtualPanorama;
	/**
	 * Kept apart from virtualPanorama so that a null result or a failed read still counts as read
	 * and is not tried again.
	 */
	private boolean virtualPanoramaRead;

	/**
	 * The center the current navigationOptions were computed for; null forces the next
	 * createNavigationPlanarOptions to recompute.
	 */
	private OPoint3D navigationCenter;
	/**
	 * Keyed by "Up", "Down", "Left" or "Right", so it holds at most four options.
	 */
	private HashMap<String, NavigationPlanarOption> navigationOptions = new HashMap<>();

	/**
	 * Instances come only from create.
	 */
	private PanoramaPhotoData() {
	}

	/**
	 * Create the data of a photo to show.
	 * @param dataType The data type of the mapping
	 * @param project The project of the photo
	 * @param photo The photo, or null when no photo is shown
	 * @param panoImage The image of the photo, or null when it has none
	 * @param anchorCoordinate The world coordinate to anchor the view on, or null
	 * @param viewPosition The view angles: pan, tilt and field of view as x, y and z
	 * @param firstCoordinate The first coordinate of the span to keep in view, or null
	 * @param secondCoordinate The second coordinate of the span to keep in view, or null
	 * @param distance The reference distance of the view, or null
	 * @return The photo data
	 */
	public static PanoramaPhotoData create(MoMaDataType dataType, Project project, ObjectWrapper photo, PhotoImage panoImage,
			CRSCoordinate anchorCoordinate, OPoint3D viewPosition, CRSCoordinate firstCoordinate, CRSCoordinate secondCoordinate,
			Double distance) throws Exception {
		PanoramaPhotoData data = new PanoramaPhotoData();
		data.dataType = dataType;
		data.project = project;
		data.photo = photo;
		data.panoImage = panoImage;
		data.anchorCoordinate = anchorCoordinate;
		data.viewPosition = viewPosition;
		data.firstCoordinate = firstCoordinate;
		data.secondCoordinate = secondCoordinate;
		data.distance = distance;
		// Without both a photo and a project the derived id, type and file name stay null.
		if (photo != null && project != null) {
			data.photoId = project.getPhotoId(photo);
			data.photoType = project.getPhotoType(photo);
			String[] fileNames = project.getType().getPhotoImageFileNames(photo);
			// A null or empty file name array leaves photoImageFileName null; only the first name
			// is kept.
			if (fileNames != null && fileNames.length > 0) {
				data.photoImageFileName = fileNames[0];
			}
		}
		return data;
	}

	public MoMaDataType getDataType() {
		return dataType;
	}

	public Project getProject() {
		return project;
	}

	public ObjectWrapper getPhoto() {
		return photo;
	}

	public PhotoImage getPanoImage() {
		return panoImage;
	}

	public String getPhotoId() {
		return photoId;
	}

	/** @return "Panorama", "Planar" or another photo type of the project, or null */
	public String getPhotoType() {
		return photoType;
	}

	/** @return The first image file of the photo, or null */
	public String getPhotoImageFileName() {
		return photoImageFileName;
	}

	public CRSCoordinate getAnchorCoordinate() {
		return anchorCoordinate;
	}

	/** @return The view angles the photo was opened with: pan, tilt and field of view as x, y and z */
	public OPoint3D getViewPosition() {
		return viewPosition;
	}

	public CRSCoordinate getFirstCoordinate() {
		return firstCoordinate;
	}

	public CRSCoordinate getSecondCoordinate() {
		return secondCoordinate;
	}

	public Double getDistance() {
		return distance;
	}

	public ObjectWrapper[] getNearbyPhotos() {
		return nearbyPhotos;
	}

	public void setNearbyPhotos(ObjectWrapper[] nearbyPhotos) {
		this.nearbyPhotos = nearbyPhotos;
		// The projections and navigation center belong to the former list, so they are dropped and
		// rebuilt on next use.
		this.nearbyPhotoProjections = null;
		this.navigationCenter = null;
	}

	/**
	 * The projections of the nearby photos, in the order of getNearbyPhotos, read once from the
	 * project. Null when there are no nearby photos or a projection can't be read.
	 */
	public PhotoProjection[] getNearbyPhotoProjections() {
		// Reads only when nothing is cached and both nearby photos and project exist; a cached
		// array is returned without asking the project again.
		if (nearbyPhotoProjections == null && nearbyPhotos != null && project != null) {
			try {
				// The CRS of the shown image's projection is asked for, so nearby positions come
				// in the same CRS as the image; with no image the CRS is null.
				String crs = panoImage != null ? panoImage.getProjection().getPositionCRS() : null;
				PhotoProjection[] projections = new PhotoProjection[nearbyPhotos.length];
				for (int i = 0; i < nearbyPhotos.length; i++) {
					// A single missing projection makes the whole result null without caching
					// anything, so the next call reads all of them again.
					if ((projections[i] = project.getType().getPhotoProjection(null, nearbyPhotos[i], crs, false, true)) == null) {
						return null;
					}
				}
				nearbyPhotoProjections = projections;
			} catch (Exception e) {
				Message.printError("PanoramaPhotoData", e, "Error while reading the nearby photo projections");
			}
		}
		return nearbyPhotoProjections;
	}

	public ObjectWrapper[] getNearbyPlanarPhotos() {
		return nearbyPlanarPhotos;
	}

	public void setNearbyPlanarPhotos(ObjectWrapper[] nearbyPlanarPhotos) {
		this.nearbyPlanarPhotos = nearbyPlanarPhotos;
		// The active planar photo came from the former list, so it is cleared along with it.
		this.activeNearbyPlanarPhoto = null;
	}

	/** @return The nearby planar photo shown instead of the photo itself, or null */
	public ObjectWrapper getActiveNearbyPlanarPhoto() {
		return activeNearbyPlanarPhoto;
	}

	/** Set the nearby planar photo shown instead of the photo itself (null for none) */
	public void setActiveNearbyPlanarPhoto(ObjectWrapper photo) {
		this.activeNearbyPlanarPhoto = photo;
	}

	public String getActiveNearbyPlanarPhotoId() {
		if (activeNearbyPlanarPhoto == null || project == null) {
			return null;
		}
		// The id is read from the project on each call rather than stored.
		return project.getPhotoId(activeNearbyPlanarPhoto);
	}

	public ObjectWrapper getPanoramaPhotoWithSameGroupId() {
		return panoramaPhotoWithSameGroupId;
	}

	public void setPanoramaPhotoWithSameGroupId(ObjectWrapper photo) {
		this.panoramaPhotoWithSameGroupId = photo;
	}

	/** @return The virtual panoramas made of the photo, read once from the project; null if none */
	public PhotoProject getVirtualPanorama() {
		if (!virtualPanoramaRead && photo != null && project != null) {
			// The flag is set before the read, so an exception also marks it as read and the read
			// is never repeated.
			virtualPanoramaRead = true;
			try {
				virtualPanorama = project.getType().getVirtualPanoramas(photo);
			} catch (Exception e) {
				Message.printError("PanoramaPhotoData", e, "Error while reading the virtual panoramas");
			}
		}
		return virtualPanorama;
	}

	/**
	 * Find the nearby photos closest to the given position in each direction of the image plane:
	 * "Up", "Down", "Left" and "Right". They are computed again only when the position changes.
	 * @param centerPosition The world position the options are computed around
	 */
	public void createNavigationPlanarOptions(OPoint3D centerPosition) {
		// A null center, or the same center as last time, keeps the current options.
		if (centerPosition == null || (navigationCenter != null && navigationCenter.isEqual(centerPosition))) {
			return;
		}
		// The center is recorded before the early returns below, so when projections or the image
		// are missing the options stay empty until the center changes.
		navigationCenter = centerPosition.copy(true);
		// Cleared first so options from an earlier center never survive a recompute.
		navigationOptions.clear();
		PhotoProjection[] projections = getNearbyPhotoProjections();
		if (projections == null || panoImage == null) {
			return;
		}
		PhotoProjection projection = panoImage.getProjection();
		// The right and up vectors of the shown image span the image plane the directions are
		// measured in.
		OPoint3D right = projection.getRightVector();
		OPoint3D up = projection.getUpVector();
		HashMap<String, Double> best = new HashMap<>();
		for (int i = 0; i < projections.length; i++) {
			OPoint3D position = projections[i].getPosition();
			OPoint3D offset = position.subtract(centerPosition);
			// Dot products give each offset's in-plane coordinates; any part along the viewing
			// direction is ignored.
			double x = offset.dotProduct(right);
			double y = offset.dotProduct(up);
			// A photo standing exactly at the center in the image plane has no direction and is
			// skipped.
			if (x == 0 && y == 0) {
				continue;
			}
			// The larger of |x| and |y| picks the axis, and a tie goes to left or right. For
			// example x = 3, y = -5 gives "Down", and x = -4, y = 4 gives "Left".
			String key = Math.abs(x) >= Math.abs(y) ? (x > 0 ? "Right" : "Left") : (y > 0 ? "Up" : "Down");
			// Squared in-plane distance, enough for comparing without a square root; e.g. x = 3, y
			// = 4 gives 25.
			double d = x * x + y * y;
			Double min = best.get(key);
			// Strictly smaller wins, so among photos at equal distance in one direction the first
			// one in the array is kept.
			if (min == null || d < min) {
				best.put(key, d);
				// Index i addresses nearbyPhotos and projections alike, which holds because the
				// projections were read in the order of nearbyPhotos.
				navigationOptions.put(key, new NavigationPlanarOption(project.getPhotoId(nearbyPhotos[i]), nearbyPhotos[i], position));
			}
		}
	}

	/**
	 * @param direction "Up", "Down", "Left" or "Right"
	 * @return The closest nearby photo in that direction, found by createNavigationPlanarOptions; or null
	 */
	public NavigationPlanarOption getNavigationPlanarOption(String direction) {
		// Null for a direction without a nearby photo, for any other key, or before options were
		// computed.
		return navigationOptions.get(direction);
	}
}
