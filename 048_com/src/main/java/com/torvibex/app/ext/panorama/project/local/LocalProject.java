/*
 * Opens the data sets of a run stored in a project directory and serves its photos, images,
 * projections, point cloud intersections and trajectories from them. getDataSet is the entry
 * point: it opens each data set once, caches it by lower-case id, and for the Panorama and Planar
 * types merges the camera directories and records which camera directory each model id comes from.
 * getCameraDirectory reads that record, so a photo's images can only be found after its photo
 * type's data set has been opened through getDataSet. getPhotoImageFileNames prefers processed
 * images over originals, and getPhotoProjection and getPhotoImage build on that choice, caching
 * projections in a bounded least-recently-used map. Most shared state is guarded by one lock, the
 * projection cache by its own monitor, and resetResources clears all of it.
 */
package com.torvibex.app.ext.panorama.project.local;

import com.torvibex.app.ext.mapping.model.MappingUser;
import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.mapping.util.pointcloud.PointCloudIntersection;
import com.torvibex.app.ext.mapping.util.pointcloud.PointCloudMeasurement;
import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.project.GetImageProperty;
import com.torvibex.app.ext.panorama.project.PhotoAttributes;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.ProjectManager;
import com.torvibex.app.ext.panorama.project.ProjectType;
import com.torvibex.app.ext.panorama.trajectory.DataSetReader2;
import com.torvibex.app.ext.panorama.trajectory.Trajectory;
import com.torvibex.app.ext.panorama.util.ImageUpdateListener;
import com.torvibex.app.ext.panorama.util.blurring.BlurManager;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.StandardGroup;
import com.torvibex.orbit.core.dataset.transform.MergedDataSet;
import com.torvibex.orbit.core.dataset.transform.MergedModel;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.photo.photo.PhotoImageFile;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.mapping.MoMaNames;
import com.torvibex.tool.memory.MemoryUse;
import com.torvibex.tool.memory.MemoryUser;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MBoolean;
import com.torvibex.tool.setting.Settings;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A run kept in local files: the photo positions of the camera directories (panorama1 to
 * panorama10, planar1 to planar10), each with its original and processed images, the point cloud,
 * the ortho images, the envelope and the trajectories, in the layout of {@link MoMaNames}. The data
 * sets are opened through the context of the project manager when first asked for.
 */
public final class LocalProject implements ProjectType, MemoryUser {

	/** The project type */
	public static final String TYPE = "local";

	/** The project type description */
	public static final String TYPE_DESCRIPTION = Settings.getLanguage("ext_panorama.local.type.description", "Local Run");

	/** Photo projections kept in the cache */
	private static final int PROJECTION_CACHE_SIZE = 100;

	/**
	 * The manager's context adds data sets, and the project supplies the directory, zone prefix,
	 * properties and trajectory files.
	 */
	private final ProjectManager projectManager;
	private final Project project;
	/**
	 * Guards dataSets, cameraDirectories, virtualPanoramas and trajectories; the projection cache
	 * uses its own monitor, so cache hits never wait on a data set being opened.
	 */
	private final Object lock = new Object();

	/** Opened data sets by id (lower case) */
	private final HashMap<String, I_DataSet> dataSets = new HashMap<String, I_DataSet>();
	/** Camera directory of each model of the photo data sets, by photo type (lower case) */
	private final HashMap<String, HashMap<Long, File>> cameraDirectories = new HashMap<String, HashMap<Long, File>>();
	/** Photo projections by photo */
	private final LinkedHashMap<String, PhotoProjection> projections = new LinkedHashMap<String, PhotoProjection>(16, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		// The map is in access order (third constructor argument true), so get moves an entry to
		// the end and the eldest entry is the least recently used one.
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, PhotoProjection> eldest) {
			// Called after each put: the 101st distinct key drops the entry that was read or
			// written longest ago, so the cache never holds more than 100 projections.
			return size() > PROJECTION_CACHE_SIZE;
		}
	};
	/** The virtual panoramas (panorama planar groups), read when first asked for */
	private PhotoProject virtualPanoramas;
	/** The trajectories, read when first asked for */
	private Trajectory[] trajectories;
	/** Are the original images blurred when read? */
	private boolean blurringEnabled;

	/**
	 * @param projectManager Manager whose context opens the data sets.
	 * @param project The run.
	 */
	public LocalProject(ProjectManager projectManager, Project project) {
		this.projectManager = projectManager;
		this.project = project;
		// Read once from the run properties; a missing value or anything other than "true" in any
		// case, after trimming, gives false.
		this.blurringEnabled = Boolean.parseBoolean(project.getProjectProperties().getProperty("blurring.enabled", "false").trim());
	}

	public final boolean isBlurringEnabled() {
		return blurringEnabled;
	}

	public final void setBlurringEnabled(boolean blurringEnabled) {
		this.blurringEnabled = blurringEnabled;
		// The cached projections are dropped, so every projection is built again on the next
		// request.
		synchronized (projections) {
			projections.clear();
		}
	}

	@Override
	public final String getType() {
		return TYPE;
	}

	@Override
	public final String getTypeDescription() {
		return TYPE_DESCRIPTION;
	}

	@Override
	public final void close() {
		// Errors are logged rather than thrown, so closing a run never fails.
		try {
			resetResources();
		} catch (Exception e) {
			Message.printError("LocalProject", e, "Error while closing run '" + project.getName() + "'");
		}
	}

	@Override
	public final void resetResources() throws Exception {
		String[] ids;
		// Ids are copied under the lock and closed outside it, so other threads are not kept
		// waiting while data sets close; closeDataSet takes the lock itself.
		synchronized (lock) {
			ids = dataSets.keySet().toArray(new String[0]);
		}
		for (String id : ids) {
			closeDataSet(id);
		}
		synchronized (lock) {
			// The camera map refers to model ids of the data sets just closed, so it is cleared
			// along with them.
			cameraDirectories.clear();
			trajectories = null;
			// The virtual panoramas are closed and nulled so the next getVirtualPanoramas call
			// reads the file again.
			if (virtualPanoramas != null) {
				virtualPanoramas.close();
				virtualPanoramas = null;
			}
		}
		synchronized (projections) {
			projections.clear();
		}
	}

	/**
	 * Forget the virtual panoramas, so they are read again.
	 */
	public final void refreshVirtualPanoramas(Project project) {
		// Closing and nulling under the lock keeps getVirtualPanoramas from returning the closed
		// instance; the next call reads it again.
		synchronized (lock) {
			if (virtualPanoramas != null) {
				virtualPanoramas.close();
			}
			virtualPanoramas = null;
		}
	}

	//MARK: Data sets

	private File getDirectory() {
		return project.getProjectDirectory();
	}

	/**
	 * @return The camera directories of a photo type holding photo positions.
	 */
	public final File[] getCameraDirectories(String photoType) {
		ArrayList<File> directories = new ArrayList<File>();
		// Only "Planar" in any case uses the planar prefix; every other type falls back to the
		// panorama prefix.
		String prefix = photoType.equalsIgnoreCase("Planar") ? MoMaNames.DIRECTORY_PLANAR : MoMaNames.DIRECTORY_PANORAMA;
		// Numbers run from 1 to the maximum inclusive and gaps are allowed, e.g. with only
		// panorama1 and panorama3 holding positions two directories are returned.
		for (int i = 1; i <= MoMaNames.MAX_NUMBER_IMAGE_DIRS; i++) {
			File directory = new File(getDirectory(), prefix + i);
			if (getLocationsFile(directory) != null) {
				directories.add(directory);
			}
		}
		return directories.toArray(new File[0]);
	}

	// Photo positions of a camera directory, with the zone prefix of the run
	private File getLocationsFile(File cameraDirectory) {
		// The run's zone prefix is put before the file name, and the OVF name is tried before the
		// OVT name, so the OVF file wins when both exist.
		String prefix = project.getZonePrefix();
		for (String name : new String[] { MoMaNames.LOCATIONS_OVF_FILENAME, MoMaNames.LOCATIONS_OVT_FILENAME }) {
			File file = new File(cameraDirectory, prefix + name);
			if (file.isFile()) {
				return file;
			}
		}
		return null;
	}

	// File of a data set that is not a photo data set, null if the id is unknown
	private File getDataSetFile(String id) {
		File directory = getDirectory();
		// Ids are compared ignoring case; the point cloud path comes from the project and may be
		// null, which makes getDataSet return null.
		if (id.equalsIgnoreCase("PointCloud")) {
			String file = project.getPointCloudFile();
			return file == null ? null : new File(file);
		}
		if (id.equalsIgnoreCase("PointCloudOrthoRGB")) {
			return new File(new File(directory, MoMaNames.DIRECTORY_POINTCLOUD_ORTHO), MoMaNames.POINTCLOUD_ORTHO_RGB_FILENAME);
		}
		if (id.equalsIgnoreCase("PointCloudOrthoIntensity")) {
			return new File(new File(directory, MoMaNames.DIRECTORY_POINTCLOUD_ORTHO), MoMaNames.POINTCLOUD_ORTHO_INTENSITY_FILENAME);
		}
		if (id.equalsIgnoreCase("PointCloudOrthoHeight")) {
			return new File(new File(directory, MoMaNames.DIRECTORY_POINTCLOUD_ORTHO), MoMaNames.POINTCLOUD_ORTHO_HEIGHT_FILENAME);
		}
		if (id.equalsIgnoreCase("PointCloudOrthoFixed")) {
			return new File(new File(directory, MoMaNames.DIRECTORY_POINTCLOUD_ORTHO), MoMaNames.POINTCLOUD_ORTHO_FIXED_FILENAME);
		}
		if (id.equalsIgnoreCase("PanoramasOrtho")) {
			return new File(new File(directory, MoMaNames.DIRECTORY_PANORAMA_1_ORTHO), MoMaNames.PANORAMAS_ORTHO_FILENAME);
		}
		if (id.equalsIgnoreCase("Envelope")) {
			return new File(new File(directory, MoMaNames.DIRECTORY_ENVELOPE), MoMaNames.ENVELOPE_FILENAME);
		}
		if (id.equalsIgnoreCase("DisplayEnvelope")) {
			return new File(new File(directory, MoMaNames.DIRECTORY_ENVELOPE), MoMaNames.DISPLAY_ENVELOPE_FILENAME);
		}
		if (id.equalsIgnoreCase("TrajectorySimplified")) {
			return project.getSimplifiedTrajectoryFile();
		}
		if (id.equalsIgnoreCase("Trajectory")) {
			return project.getUsedTrajectoryFile();
		}
		if (id.equalsIgnoreCase("DTM")) {
			return new File(new File(directory, MoMaNames.DIRECTORY_DTM), MoMaNames.DTM_FILENAME_DEM);
		}
		// An unknown id gives null, so getDataSet returns null for it.
		return null;
	}

	// User name of a data set
	private static String getUserName(String id) {
		if (id.equalsIgnoreCase("Panorama")) return ProjectManager.PANORAMA_PHOTO_USERNAME;
		if (id.equalsIgnoreCase("Planar")) return ProjectManager.PLANAR_PHOTO_USERNAME;
		if (id.equalsIgnoreCase("PointCloud")) return ProjectManager.POINT_CLOUD_USERNAME;
		if (id.equalsIgnoreCase("PanoramasOrtho")) return ProjectManager.ORTHO_PANORAMAS_USERNAME;
		if (id.equalsIgnoreCase("Envelope")) return ProjectManager.ENVELOPE_USERNAME;
		if (id.equalsIgnoreCase("DisplayEnvelope")) return ProjectManager.DISPLAY_ENVELOPE_USERNAME;
		if (id.equalsIgnoreCase("TrajectorySimplified")) return ProjectManager.SIMPLIFIED_TRAJECTORY_USERNAME;
		if (id.equalsIgnoreCase("Trajectory")) return ProjectManager.TRAJECTORY_USERNAME;
		if (id.equalsIgnoreCase("DTM")) return ProjectManager.DTM_USERNAME;
		// Ids without a dedicated user name are shown under the id itself.
		return id;
	}

	@Override
	public final I_DataSet getDataSet(String id) throws Exception {
		// The cache key is lower case, so "Panorama" and "panorama" share one entry.
		String key = id.toLowerCase();
		// The whole lookup and open run under the lock, so two threads asking for the same id open
		// it only once, at the cost of blocking other lookups meanwhile.
		synchronized (lock) {
			I_DataSet dataSet = dataSets.get(key);
			if (dataSet != null) {
				return dataSet;
			}
			if (id.equalsIgnoreCase("Panorama") || id.equalsIgnoreCase("Planar")) {
				dataSet = openPhotoDataSet(id);
			} else {
				File file = getDataSetFile(id);
				// A missing file gives null without caching anything, so a later call looks for
				// the file again.
				if (file == null || !file.exists()) {
					return null;
				}
				dataSet = projectManager.getContext().addDataSet(project, file.getPath(), getUserName(id));
			}
			// Only opened data sets are cached; a null result is looked for again on the next
			// call.
			if (dataSet != null) {
				dataSets.put(key, dataSet);
			}
			return dataSet;
		}
	}

	// Open the photo positions of the camera directories of a type as one data set
	private I_DataSet openPhotoDataSet(String photoType) throws Exception {
		File[] cameras = getCameraDirectories(photoType);
		HashMap<Long, File> models = new HashMap<Long, File>();
		// The map is registered before the count is checked and filled in place afterwards, so a
		// type without cameras still gets an empty map and getCameraDirectory returns null for its
		// photos.
		cameraDirectories.put(photoType.toLowerCase(), models);
		if (cameras.length == 0) {
			return null;
		}
		if (cameras.length == 1) {
			// One camera is opened directly, and every model of the data set is mapped to that
			// camera directory.
			I_DataSet dataSet = projectManager.getContext().addDataSet(project, getLocationsFile(cameras[0]).getPath(), getUserName(photoType));
			if (dataSet != null) {
				for (com.torvibex.orbit.core.model.definition.ModelDefinition definition : dataSet.getModelDefinitions()) {
					models.put(definition.getId(), cameras[0]);
				}
			}
			return dataSet;
		}
		// Several cameras: their photo positions are merged, one model per camera model
		DataSet[] sources = new DataSet[cameras.length];
		HashMap<String, File> cameraOfSource = new HashMap<String, File>();
		// Each camera's locations file is opened, and its camera directory is keyed by the opened
		// data set's name so merged models can be traced back to it.
		for (int i = 0; i < cameras.length; i++) {
			sources[i] = OrbitClientFactory.openDataSet(getLocationsFile(cameras[i]).getPath());
			cameraOfSource.put(sources[i].getDataSetName(), cameras[i]);
		}
		// The merged data set is named after the photo type in lower case inside the run
		// directory, e.g. planar.dataset.
		String fileName = new File(getDirectory(), photoType.toLowerCase() + ".dataset").getPath();
		DataSetDescription description = new DataSetDescription(fileName);
		description.setUserName(getUserName(photoType));
		// CRS and data type are taken from the first camera only.
		description.setCRS(sources[0].getDataSetDescription().getCRS());
		description.setDataType(sources[0].getDataSetDescription().getDataType());
		MergedDataSet merged = new MergedDataSet(description, DataSetPermissions.NO_EDITING, sources);
		for (MergedModel model : merged.getMergedModels()) {
			// Each merged model's first source data set decides its camera directory.
			models.put(model.getModelId(), cameraOfSource.get(model.getSourceDataSets()[0].getDataSetName()));
		}
		// The merged data set is added to the orbit client directly under a standard group, not
		// through the context's addDataSet used for files.
		return projectManager.getContext().getOrbitClient().addDataSet(StandardGroup.create(merged), merged);
	}

	@Override
	public final void closeDataSet(String id) throws Exception {
		I_DataSet dataSet;
		synchronized (lock) {
			// The camera map shares the photo type's id, so closing "Panorama" also forgets its
			// camera directories.
			dataSet = dataSets.remove(id.toLowerCase());
			cameraDirectories.remove(id.toLowerCase());
		}
		if (dataSet != null) {
			try {
				// Closing happens outside the lock; a failure is logged and does not stop the
				// caller, which lets resetResources close every data set.
				dataSet.close();
			} catch (Exception e) {
				Message.printError("LocalProject", e, "Error while closing dataset '" + id + "'");
			}
		}
	}

	/**
	 * @return The camera directory a photo of the run comes from, or null.
	 */
	public final File getCameraDirectory(ObjectWrapper photo) throws Exception {
		// A null photo type means the photo is not from the Panorama or Planar data sets; it then
		// belongs to the virtual panoramas only if its data set name starts with the planar groups
		// directory path.
		String photoType = project.getPhotoType(photo);
		if (photoType == null) {
			File virtual = new File(getDirectory(), MoMaNames.DIRECTORY_PANORAMA_PLANARGROUPS);
			return photo.getDataSetName().startsWith(virtual.getPath()) ? virtual : null;
		}
		synchronized (lock) {
			// Answers only from the map filled by openPhotoDataSet, so it gives null until
			// getDataSet has opened the photo type.
			HashMap<Long, File> models = cameraDirectories.get(photoType.toLowerCase());
			return (models == null) ? null : models.get(photo.getModelId());
		}
	}

	@Override
	public final boolean hasOnlinePhotos() {
		return false;
	}

	@Override
	public final int getPhotoCount(String photoType) throws Exception {
		// Opens the data set when needed; a type without cameras counts 0, and the long object
		// count is cast to int.
		I_DataSet dataSet = getDataSet(photoType);
		return (dataSet == null) ? 0 : (int) dataSet.getObjectCount();
	}

	//MARK: Photos

	/**
	 * @param boundsCRS CRS of the bounds (the data set CRS when null).
	 * @param bounds Only the photos inside these bounds, or null for all.
	 */
	@Override
	public final ObjectWrapper[] findPhotos(String photoType, MappingUser user, String boundsCRS, SpatialBounds bounds, boolean multiplePanoramas) throws Exception {
		I_DataSet dataSet = getDataSet(photoType);
		if (dataSet == null) {
			return new ObjectWrapper[0];
		}
		String crs = dataSet.getDataSetDescription().getCRS();
		// Bounds are transformed only when their CRS, the data set CRS and the bounds are all
		// known and the CRS names differ ignoring case; otherwise they are used as given.
		if (bounds != null && boundsCRS != null && crs != null && !boundsCRS.equalsIgnoreCase(crs)) {
			bounds = new CRSSpatialBounds(boundsCRS, bounds).transformTo(crs).getBounds();
		}
		return Project.getPhotosFromDataSet(dataSet, null, bounds);
	}

	@Override
	public final ObjectWrapper findPhoto(String photoType, MappingUser user, long modelId, long objectId) throws Exception {
		I_DataSet dataSet = getDataSet(photoType);
		if (dataSet == null) {
			return null;
		}
		// One object is read by id; a null or empty result, or a null first element, gives null.
		SpatialInformationObject[] objects = dataSet.getObjects(modelId, new long[] { objectId }, null);
		if (objects == null || objects.length == 0 || objects[0] == null) {
			return null;
		}
		return new ObjectWrapper(dataSet, dataSet.getModelDefinition(modelId), objects[0]);
	}

	@Override
	public final ObjectWrapper findNearestPhoto(String photoType, MappingUser user, Point2D.Double position) throws Exception {
		// All photos of the type are read without bounds and the project picks the one nearest the
		// position.
		return project.findNearestPhoto(Project.getPhotosFromDataSet(getDataSet(photoType), null, null), position);
	}

	@Override
	public final ObjectWrapper[] findNearbyPhotos(MappingUser user, ObjectWrapper photo) throws Exception {
		String photoType = project.getPhotoType(photo);
		// Photos that are not of a known photo type have no neighbours here.
		if (photoType == null) {
			return new ObjectWrapper[0];
		}
		String crs = photo.getDataSet().getDataSetDescription().getCRS();
		// Neighbours are searched in the photo's own data set and CRS around its 3D position,
		// within the project's near margin.
		return project.getNearbyPhotos(photoType, photo.getDataSet(), crs, project.getPhotoPosition3(photo, null), project.getNearMargin(), user);
	}

	@Override
	public final String getPhotoLocalCRS(ObjectWrapper photo) {
		// A non-blank fixed local CRS in the run properties overrides the data set CRS for every
		// photo.
		String fixed = project.getProjectProperties().getProperty(MoMaNames.PROJECT_FIXED_LOCAL_CRS, "").trim();
		if (fixed.length() > 0) {
			return fixed;
		}
		try {
			return photo.getDataSet().getDataSetDescription().getCRS();
		} catch (Exception e) {
			// The method declares no checked exceptions, so a failure reading the data set
			// description is wrapped in a RuntimeException.
			throw new RuntimeException("LocalProject : Error while getting local CRS", e);
		}
	}

	/** The photo attributes this type gives, see {@link #getPhotoAttribute} */
	private static final String[] ATTRIBUTE_NAMES = { PhotoAttributes.PHOTOID, PhotoAttributes.PHOTO_NAME, PhotoAttributes.RUN_NAME,
		PhotoAttributes.TIMESTAMP, PhotoAttributes.NORTH_PAN, PhotoAttributes.NORTH_TILT, PhotoAttributes.NORTH_ROLL,
		PhotoAttributes.VEHICLE_PAN, PhotoAttributes.GROUND_LEVEL_OFFSET, PhotoAttributes.PHOTO_CENTER_X,
		PhotoAttributes.PHOTO_CENTER_Y, PhotoAttributes.PHOTO_CENTER_Z };

	@Override
	public final String[] getPhotoAttributeName(ObjectWrapper photo, String username) throws Exception {
		// A copy is returned so callers cannot change the shared array.
		return ATTRIBUTE_NAMES.clone();
	}

	@Override
	public final Object getPhotoAttribute(ObjectWrapper photo, String name, MBoolean found) throws Exception {
		Object value = null;
		com.torvibex.orbit.core.object.DataSetObject dso = photo.asDataSetObject();
		if (name.equalsIgnoreCase(PhotoAttributes.PHOTOID)) {
			value = PhotoProject.getPhotoId(dso);
		} else if (name.equalsIgnoreCase(PhotoAttributes.PHOTO_NAME)) {
			String[] names = PhotoProject.getFileNames(dso);
			// The photo name is the first of its file names, or null when it has none.
			value = (names == null || names.length == 0) ? null : names[0];
		} else if (name.equalsIgnoreCase(PhotoAttributes.RUN_NAME)) {
			value = project.getName();
		} else if (name.equalsIgnoreCase(PhotoAttributes.TIMESTAMP)) {
			value = PhotoProject.getAttribute(dso, com.torvibex.orbitx.photo.project.PhotoAttributes.TIMESTAMP.getName());
		} else if (name.equalsIgnoreCase(PhotoAttributes.VEHICLE_PAN)) {
			value = PhotoProject.getVehiclePan(dso);
		} else if (name.equalsIgnoreCase(PhotoAttributes.NORTH_PAN) || name.equalsIgnoreCase(PhotoAttributes.NORTH_TILT)
			|| name.equalsIgnoreCase(PhotoAttributes.NORTH_ROLL)) {
			// A projection with a 1 by 1 size and no CRS is built only to read its pan, tilt or
			// roll.
			PhotoProjection projection = PhotoProject.createPhotoProjection(dso, new java.awt.Dimension(1, 1), null);
			value = name.equalsIgnoreCase(PhotoAttributes.NORTH_PAN) ? projection.getPan()
				: (name.equalsIgnoreCase(PhotoAttributes.NORTH_TILT) ? projection.getTilt() : projection.getRoll());
		} else if (name.equalsIgnoreCase(PhotoAttributes.GROUND_LEVEL_OFFSET)) {
			Object stored = PhotoProject.getAttribute(dso, PhotoAttributes.GROUND_LEVEL_OFFSET);
			// A ground level offset stored on the photo wins; otherwise the run's camera height
			// property is used, with the MoMaNames default as fallback.
			value = (stored != null) ? stored : Numbers.getDouble(project.getProjectProperties().getProperty(MoMaNames.PROJECT_PHOTO_CAMERA_HEIGHT), MoMaNames.DEFAULT_VALUE_CAMERA_HEIGHT);
		} else if (name.equalsIgnoreCase(PhotoAttributes.PHOTO_CENTER_X) || name.equalsIgnoreCase(PhotoAttributes.PHOTO_CENTER_Y)
			|| name.equalsIgnoreCase(PhotoAttributes.PHOTO_CENTER_Z)) {
			// The centre coordinates come from the project's position of the photo, one axis per
			// attribute name.
			Coordinate position = project.getPhotoPosition(photo);
			value = name.equalsIgnoreCase(PhotoAttributes.PHOTO_CENTER_X) ? position.getX()
				: (name.equalsIgnoreCase(PhotoAttributes.PHOTO_CENTER_Y) ? position.getY() : position.getZ());
		} else {
			// Any other name is read straight from the photo's stored attributes.
			value = PhotoProject.getAttribute(dso, name);
		}
		if (found != null) {
			// Found is true only for a non-null value, so an attribute stored as null reports not
			// found.
			found.set(value != null);
		}
		return value;
	}

	//MARK: Images

	// Image directory of a camera directory (through its link)
	private static File getImageDirectory(File cameraDirectory, String name) {
		// The image directory is resolved through MappingUtil.checkLinkDirectory.
		return MappingUtil.checkLinkDirectory(new File(cameraDirectory, name), false);
	}

	@Override
	public final String[] getPhotoImageFileNames(ObjectWrapper photo) throws Exception {
		// Absolute paths of the processed images when all exist, else the originals; whether they
		// were processed is not passed back.
		return getPhotoImageFileNames(photo, true, false, new MBoolean(false));
	}

	@Override
	public final String[] getPhotoImageFileNames(ObjectWrapper photo, String user) throws Exception {
		return getPhotoImageFileNames(photo);
	}

	/**
	 * @param absolute Absolute paths, else names only.
	 * @param processedName The names of the processed images, whether they exist or not.
	 * @param processed Set to true when the processed images are given.
	 * @return The images of a photo: the processed images when they exist, else the originals.
	 */
	@Override
	public final String[] getPhotoImageFileNames(ObjectWrapper photo, boolean absolute, boolean processedName, MBoolean processed) throws Exception {
		String[] names = PhotoProject.getFileNames(photo.asDataSetObject());
		File camera = getCameraDirectory(photo);
		// Null when the photo has no file names or its camera directory is unknown.
		if (names == null || camera == null) {
			return null;
		}
		String[] processedFiles = new String[names.length];
		String[] originalFiles = new String[names.length];
		boolean allProcessed = true;
		// Each name gets a processed path with the processed extension of Project and an original
		// path with the run's photo extension.
		for (int i = 0; i < names.length; i++) {
			processedFiles[i] = new File(getImageDirectory(camera, MoMaNames.DIRECTORY_PROCESSED), names[i] + Project.getProcessedPhotoFileExtension()).getPath();
			originalFiles[i] = new File(getImageDirectory(camera, MoMaNames.DIRECTORY_ORIGINAL), names[i] + project.getPhotoFileExtension()).getPath();
			// One missing processed file switches the whole photo to originals, e.g. six names
			// with five processed images give six original paths.
			allProcessed &= new File(processedFiles[i]).exists();
		}
		String[] result;
		// With processedName the processed paths are returned whether they exist or not, and the
		// processed flag is left untouched.
		if (processedName) {
			result = processedFiles;
		} else {
			result = allProcessed ? processedFiles : originalFiles;
			if (processed != null) {
				processed.set(allProcessed);
			}
		}
		if (!absolute) {
			// File.getName keeps only the last path element, dropping the directory.
			for (int i = 0; i < result.length; i++) {
				result[i] = new File(result[i]).getName();
			}
		}
		return result;
	}

	// Cache key of a photo
	private static String getKey(ObjectWrapper photo, String crs, boolean forceOriginal) {
		// The key combines data set name, model id, object id, CRS and forceOriginal; a null CRS
		// becomes the text "null", so projections for different CRSs or for originals are cached
		// apart.
		return photo.getDataSetName() + "/" + photo.getModelId() + "/" + photo.getObjectId() + "/" + crs + "/" + forceOriginal;
	}

	@Override
	public final PhotoProjection getPhotoProjection(MappingUser user, ObjectWrapper photo, String localCRS, boolean requireImage, boolean useCache) throws Exception {
		return getPhotoProjection(photo, localCRS, requireImage, useCache, false);
	}

	@Override
	public final PhotoProjection getPhotoProjection(MappingUser user, ObjectWrapper photo, String localCRS, boolean requireImage, boolean useCache, boolean useLocalCRS) throws Exception {
		// With useLocalCRS, the given CRS is used when present, else the photo's local CRS;
		// without it the given CRS, possibly null, is used as is.
		return getPhotoProjection(photo, useLocalCRS ? (localCRS != null ? localCRS : getPhotoLocalCRS(photo)) : localCRS, requireImage, useCache, false);
	}

	/**
	 * The projection of the image a photo is shown with: a processed panorama is a levelled full
	 * sphere, other images have the projection of the photo.
	 */
	private PhotoProjection getPhotoProjection(ObjectWrapper photo, String crs, boolean requireImage, boolean useCache, boolean forceOriginal) throws Exception {
		String key = getKey(photo, crs, forceOriginal);
		// With useCache false the cache is not read, but the new projection is still stored in it.
		if (useCache) {
			synchronized (projections) {
				PhotoProjection projection = projections.get(key);
				if (projection != null) {
					return projection;
				}
			}
		}
		MBoolean processed = new MBoolean(false);
		String[] files = getPhotoImageFileNames(photo, true, false, processed);
		// Forcing the original only matters when the processed images were chosen; the flag is
		// reset so no processed panorama projection is made.
		if (forceOriginal && processed.get()) {
			files = getOriginalFileNames(photo);
			processed.set(false);
		}
		// Only the first image file is checked for existence.
		boolean available = (files != null) && new File(files[0]).exists();
		// When an image is required and missing, null is returned and nothing is cached.
		if (requireImage && !available) {
			return null;
		}
		// Without an available image the projection is built from the photo object alone.
		PhotoProjection projection = PhotoProject.createPhotoProjection(photo.asDataSetObject(), available ? files : null, crs);
		// Only processed Panorama photos get the processed panorama projection; planar photos and
		// originals keep the photo's own projection.
		if (processed.get() && "Panorama".equals(project.getPhotoType(photo))) {
			projection = Project.createProcessedPanoramaProjection(projection);
		}
		synchronized (projections) {
			// Storing may evict the least recently used projection.
			projections.put(key, projection);
		}
		return projection;
	}

	// The original images of a photo
	private String[] getOriginalFileNames(ObjectWrapper photo) throws Exception {
		// Names and camera directory are not checked here; the callers first get non-null file
		// names for the same photo, which requires both.
		String[] names = PhotoProject.getFileNames(photo.asDataSetObject());
		File camera = getCameraDirectory(photo);
		String[] files = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			files[i] = new File(getImageDirectory(camera, MoMaNames.DIRECTORY_ORIGINAL), names[i] + project.getPhotoFileExtension()).getPath();
		}
		return files;
	}

	/**
	 * @param properties See {@link GetImageProperty}: ForceOriginal reads the original images,
	 *        BlurEnabled (the blurring of the run by default) blurs original images with the blur
	 *        zones of their directory.
	 */
	@Override
	public final PhotoImage getPhotoImage(MappingUser user, ObjectWrapper photo, String cameraName, Properties properties, ImageUpdateListener updateListener, BufferedImage deviceImage) throws Exception {
		// ForceOriginal counts only when the property trims to "true" in any case; null properties
		// mean false.
		boolean forceOriginal = properties != null && Boolean.parseBoolean(properties.getProperty(GetImageProperty.FORCE_ORIGINAL, "false").trim());
		MBoolean processed = new MBoolean(false);
		String[] files = getPhotoImageFileNames(photo, true, false, processed);
		if (files == null) {
			return null;
		}
		if (forceOriginal && processed.get()) {
			files = getOriginalFileNames(photo);
			processed.set(false);
		}
		// Only the first image is checked; a missing one is reported as a warning and gives null.
		if (!new File(files[0]).exists()) {
			Message.printWarning("LocalProject", "No image '" + files[0] + "' for photo '" + PhotoProject.getPhotoId(photo.asDataSetObject()) + "'");
			return null;
		}
		// The projection is asked for with a null CRS and the same forceOriginal, so its cache key
		// matches the images actually used.
		PhotoImage image = new PhotoImageFile(files, getPhotoProjection(photo, null, false, true, forceOriginal));
		boolean blur = blurringEnabled;
		// A BlurEnabled property, when present, overrides the run's blurring setting in either
		// direction.
		if (properties != null && properties.getProperty(GetImageProperty.BLUR_ENABLED) != null) {
			blur = Boolean.parseBoolean(properties.getProperty(GetImageProperty.BLUR_ENABLED).trim());
		}
		// Only original images are blurred; processed images are returned unchanged.
		if (blur && !processed.get()) {
			// The blur factor comes from the properties, or the BlurManager default when they or
			// the property are missing.
			int factor = Numbers.getInteger(properties == null ? null : properties.getProperty(GetImageProperty.BLUR_FACTOR), BlurManager.BLUR_FACTOR_DEFAULT);
			BlurManager blurManager = new BlurManager(files[0], factor);
			// Blurring is applied only when the blur manager has a configuration for the first
			// image file.
			if (blurManager.hasValidConfigurationFor(files[0])) {
				image = blurManager.blur(files[0], image);
			}
		}
		return image;
	}

	@Override
	public final BufferedImage getProcessedPhotoPart(MappingUser user, ObjectWrapper photo, int outputWidth, int outputHeight, int rectX, int rectY, int rectWidth, int rectHeight, Properties properties) throws Exception {
		// The processed images are used when all exist, else the originals.
		String[] files = getPhotoImageFileNames(photo, true, false, new MBoolean(false));
		if (files == null || !new File(files[0]).exists()) {
			return null;
		}
		BufferedImage image = ImageReadManager.readBufferedImage(files[0]);
		// The requested rectangle is clipped to the image, e.g. a 1000 by 500 image with x -50, y
		// 400, width 200 and height 200 gives 0, 400 to 150, 500; an empty result gives null.
		int x0 = Math.max(0, rectX);
		int y0 = Math.max(0, rectY);
		int x1 = Math.min(image.getWidth(), rectX + rectWidth);
		int y1 = Math.min(image.getHeight(), rectY + rectHeight);
		if (x1 <= x0 || y1 <= y0) {
			return null;
		}
		// The output is never larger than the clipped area, so parts are only shrunk: a 150 by 100
		// area asked for at 300 by 300 stays 150 by 100, at 75 by 50 it is halved.
		int width = Math.min(outputWidth, x1 - x0);
		int height = Math.min(outputHeight, y1 - y0);
		// The part is RGB without alpha.
		BufferedImage part = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = part.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		// The clipped source rectangle is scaled into the whole part with bilinear interpolation.
		g.drawImage(image, 0, 0, width, height, x0, y0, x1, y1, null);
		g.dispose();
		return part;
	}

	@Override
	public final PhotoProject getVirtualPanoramas(ObjectWrapper photo) throws Exception {
		synchronized (lock) {
			// Read once under the lock; a missing file gives null without caching, so it is looked
			// for again next time.
			if (virtualPanoramas == null) {
				File file = new File(new File(getDirectory(), MoMaNames.DIRECTORY_PANORAMA_PLANARGROUPS), MoMaNames.LOCATIONS_OVT_FILENAME);
				if (!file.exists()) {
					return null;
				}
				virtualPanoramas = PhotoProject.readFromFile(file.getPath());
			}
			return virtualPanoramas;
		}
	}

	//MARK: Point cloud

	@Override
	public final boolean hasPointCloud(MappingUser user, ObjectWrapper photo) throws Exception {
		// Only tells whether a point cloud file is set for the run; the file may still be missing,
		// in which case intersections give null.
		return project.getPointCloudFile() != null;
	}

	@Override
	public final PointCloudMeasurement getPointCloudIntersection(MappingUser user, ObjectWrapper photo, double u2d, double v2d) throws Exception {
		I_DataSet pointCloud = getDataSet("PointCloud");
		if (pointCloud == null) {
			return null;
		}
		String crs = pointCloud.getDataSetDescription().getCRS();
		// The projection is taken in the point cloud's CRS so the ray and the points share
		// coordinates.
		PhotoProjection projection = getPhotoProjection(photo, crs, false, true, false);
		OPoint3D direction = new OPoint3D(0.0, 0.0, 0.0, true);
		// The world direction of image 0 at the given image coordinates is written into the
		// direction point.
		projection.getDirectionWorld(0, u2d, v2d, direction);
		OPoint3D start = projection.getPosition();
		// The line runs from the camera position through the position plus that direction.
		return PointCloudIntersection.getIntersection(new DataSet[] { pointCloud }, crs, new OLine3D(start, start.add(direction), false));
	}

	//MARK: Trajectories

	@Override
	public final Trajectory[] getTrajectories() throws Exception {
		synchronized (lock) {
			if (trajectories == null) {
				File file = project.getUsedTrajectoryFile();
				// Read once; a missing file caches an empty array, so it is not looked for again
				// until resetResources.
				trajectories = file.exists() ? new Trajectory[] { DataSetReader2.readFromFile(file.getPath(), 1.0) } : new Trajectory[0];
			}
			return trajectories;
		}
	}

	//MARK: Properties

	@Override
	public final boolean canEditProjectProperties() {
		// Local runs never allow editing of their properties, so the next method does nothing.
		return false;
	}

	@Override
	public final void editProjectProperties(PanoramaViewer viewer) {
		// The properties of a run are set by its template
	}

	@Override
	public final void showAnnotationsStep(String photographId, boolean showAll) {
		// The annotations of a run are shown by the annotation extension
	}

	@Override
	public final boolean canOpenAnotherRunOrProject() {
		// Another run or project can be opened next to a local run.
		return true;
	}

	@Override
	public final void addMemoryUse(MemoryUse memoryUse) {
		synchronized (projections) {
			// Reported from the current number of cached projections, through MemoryUse.addSize32
			// with 256 per entry.
			memoryUse.add("projections", MemoryUse.addSize32(projections.size(), 256));
		}
	}
}
