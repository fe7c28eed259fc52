package com.torvibex.app.ext.panorama.project;

import com.torvibex.app.ext.mapping.model.MappingUser;
import com.torvibex.app.ext.panorama.project.group.GroupProject;
import com.torvibex.app.ext.panorama.project.local.LocalProject;
import com.torvibex.app.ext.panorama.project.local.wizard.ImportPhotoPositions;
import com.torvibex.app.ext.panorama.project.online.cyclomedia.CyclomediaAtlasProject;
import com.torvibex.app.ext.panorama.project.online.google.StreetViewProject;
import com.torvibex.app.ext.panorama.project.online.orbit.OrbitPublicationProject;
import com.torvibex.app.ext.panorama.util.ResourceMapper;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.photo.photo.PanoramaCamera;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.photo.photo.PhotoImageBuffer;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.image.buffer.IntBufferImage;
import com.torvibex.tool.mapping.MoMaNames;
import com.torvibex.tool.memory.MemoryUse;
import com.torvibex.tool.memory.MemoryUser;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MBoolean;
import com.torvibex.tool.resource.Resources;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Properties;

/**
 * A mapping project: a run or a group of runs, declared by a project declaration whose project
 * file lies in the project directory. The project properties are those of the run file
 * (orbit_mapping_run.omr) in that directory. The project type ({@link ProjectType}) gives access
 * to the data sets and the photos: a group when the project file lists runs, an online project
 * for the online types of the "project.type" property, a local run otherwise.
 */
public final class Project implements MemoryUser {

	/** Project property: the project file of the run, relative to the project directory */
	public static final String PROPERTY_PROJECT_FILE = MoMaNames.PROJECT_PROJECT_FILE;
	/** Project property: the type of the project (mapping type of a run, or an online type) */
	public static final String PROPERTY_PROJECT_TYPE = MoMaNames.PROJECT_PROJECT_TYPE;
	/** Project property: the prefix of the photo positions files of the camera directories */
	public static final String PROPERTY_ZONE_PREFIX = "zone.prefix";
	/** Project property: the value of a missing height sample */
	public static final String PROPERTY_MISSING_SAMPLE_VALUE = "missing.sample.value";

	/** Extension of the processed images */
	private static final String PROCESSED_PHOTO_FILE_EXTENSION = ".omi";
	/** Extension of the original images, unless the project says otherwise */
	private static final String DEFAULT_PHOTO_FILE_EXTENSION = ".jpg";
	/** Point cloud files being deleted by a consolidation have this extension */
	private static final String POINTCLOUD_DELETING_EXTENSION = ".opd";

	private final ProjectManager manager;
	private final ProjectDeclaration declaration;
	private final ResourceMapper resourceMapper;
	private final File projectFile;
	private Properties projectProperties;
	private final ProjectType type;

	/**
	 * Open a project.
	 * @param manager Project manager (its context opens the data sets).
	 * @param declaration Declaration naming the project file.
	 * @param resourceMapper Mapping of resource file names.
	 * @throws Exception if the declaration has no project file or the type cannot be made.
	 */
	public Project(ProjectManager manager, ProjectDeclaration declaration, ResourceMapper resourceMapper) throws Exception {
		this.manager = manager;
		this.declaration = declaration;
		this.resourceMapper = resourceMapper;
		if (declaration.getProjectFile() == null) {
			throw new IllegalArgumentException("Project : No project file declared for '" + declaration.getName() + "'");
		}
		this.projectFile = new File(declaration.getProjectFile()).getAbsoluteFile();
		readProjectProperties();
		this.type = createType();
		Message.print("Project", "Opened project '" + projectFile.getPath() + "' of type '" + type.getType() + "'");
	}

	// The type of the project from its files
	private ProjectType createType() throws Exception {
		if (GroupProject.getRunList(projectFile) != null) {
			return new GroupProject(manager, this);
		}
		String typeName = getProjectType(projectProperties);
		if (typeName.length() == 0 && projectFile.getName().toLowerCase().endsWith(".ini") && projectFile.exists()) {
			Properties configuration = Resources.getProperties(projectFile.getPath());
			if (configuration != null) {
				typeName = getProjectType(configuration);
			}
		}
		if (typeName.equalsIgnoreCase(GroupProject.TYPE)) {
			return new GroupProject(manager, this);
		}
		if (typeName.equalsIgnoreCase(StreetViewProject.TYPE)) {
			return new StreetViewProject(manager, this);
		}
		if (typeName.equalsIgnoreCase(OrbitPublicationProject.TYPE)) {
			return new OrbitPublicationProject(manager, this);
		}
		if (typeName.equalsIgnoreCase(CyclomediaAtlasProject.TYPE)) {
			return new CyclomediaAtlasProject(manager, this);
		}
		return new LocalProject(manager, this);
	}

	// Read the properties of the run file, empty when there is none
	private void readProjectProperties() {
		File file = getProjectPropertiesFile(getProjectDirectory());
		Properties properties = file.exists() ? Resources.getProperties(file.getPath()) : null;
		projectProperties = (properties == null) ? new Properties() : properties;
	}

	//MARK: Project

	public final ProjectManager getManager() {
		return manager;
	}

	public final ProjectDeclaration getDeclaration() {
		return declaration;
	}

	public final String getName() {
		return declaration.getName();
	}

	public final ResourceMapper getResourceMapper() {
		return resourceMapper;
	}

	public final ProjectType getType() {
		return type;
	}

	public final File getProjectFile() {
		return projectFile;
	}

	public final String getProjectFileName() {
		return projectFile.getPath();
	}

	public final File getProjectDirectory() {
		return projectFile.getParentFile();
	}

	public final String getProjectDirectoryName() {
		return getProjectDirectory().getPath();
	}

	/**
	 * @return The properties of the run file (the properties held, not a copy).
	 */
	public final Properties getProjectProperties() {
		return projectProperties;
	}

	/**
	 * Close the project type.
	 */
	public final void close() {
		type.close();
	}

	@Override
	public final void addMemoryUse(MemoryUse memoryUse) {
		if (type instanceof MemoryUser) {
			((MemoryUser) type).addMemoryUse(memoryUse.add(getName()));
		}
	}

	/**
	 * Run an action of the project.
	 * @param action "importPhotoPositions": import the photo positions file named by the parameter
	 *        (a file name) from the import folder of the camera directory that holds it into the
	 *        photo data set of that directory.
	 * @param parameters Parameters of the action.
	 * @return Result of the action (the number of photos imported).
	 */
	public final String doAction(String action, String parameters) throws Exception {
		if (action.equalsIgnoreCase("importPhotoPositions")) {
			File[] directories = getProjectDirectory().listFiles();
			for (int i = 0; directories != null && i < directories.length; i++) {
				File source = new File(new File(directories[i], MoMaNames.DIRECTORY_IMPORT), parameters);
				if (directories[i].isDirectory() && source.isFile()) {
					Properties properties = new Properties();
					properties.setProperty(ImportPhotoPositions.KEY_SOURCE_FILE, source.getPath());
					properties.setProperty(ImportPhotoPositions.KEY_PROCESSED_FILE, new File(source.getParentFile(), "temp_photo_positions.csv").getPath());
					properties.setProperty(ImportPhotoPositions.KEY_TARGET_FILE, new File(directories[i], "locations.ovt").getPath());
					ImportPhotoPositions importer = new ImportPhotoPositions(properties, null, null);
					long count = importer.convertFile(importer.processFile());
					getType().resetResources();
					return "" + count;
				}
			}
			throw new IllegalArgumentException("Project : No photo positions file '" + parameters + "' in the camera directories of '" + getProjectDirectoryName() + "'");
		}
		throw new IllegalArgumentException("Project : Unknown action '" + action + "'");
	}

	//MARK: Versions

	/**
	 * @param projectDirectory Directory of a run.
	 * @return The version of the run (the "version" property of its run file, 1 without).
	 */
	public static int getVersion(File projectDirectory) {
		File file = getProjectPropertiesFile(projectDirectory);
		Properties properties = file.exists() ? Resources.getProperties(file.getPath()) : null;
		return (properties == null) ? 1 : getVersion(properties);
	}

	private static int getVersion(Properties properties) {
		return Numbers.getInteger(properties.getProperty(MoMaNames.PROJECT_VERSION, "1").trim(), 1);
	}

	/**
	 * @return True for the layout of version 2 and later (processed point clouds apart).
	 */
	public static boolean isVersion2(int version) {
		return version >= 2;
	}

	public final int getVersion() {
		return getVersion(projectProperties);
	}

	public final boolean isVersion1() {
		return getVersion() <= 1;
	}

	public final boolean isVersion2() {
		return isVersion2(getVersion());
	}

	public final boolean isVersion3() {
		return getVersion() >= 3;
	}

	//MARK: Files

	/**
	 * @return The run file (properties) of a project directory, existing or not.
	 */
	public static File getProjectPropertiesFile(File projectDirectory) {
		return MoMaNames.getOmrFileInDirectory(projectDirectory);
	}

	/**
	 * @return The project type of run properties ("" when none).
	 */
	public static String getProjectType(Properties properties) {
		return properties.getProperty(PROPERTY_PROJECT_TYPE, "").trim();
	}

	/**
	 * @return The mapping type (content type) of run properties, mobile by default.
	 */
	public static String getContentType(Properties properties) {
		if (properties == null) {
			return null;
		}
		return properties.getProperty(PROPERTY_PROJECT_TYPE, MoMaNames.MAPPING_TYPE_MOBILE).trim();
	}

	/**
	 * @return The project file named by run properties ("" when none).
	 */
	public static String getProjectFileFromProperties(Properties properties) {
		return properties.getProperty(PROPERTY_PROJECT_FILE, "").trim();
	}

	/**
	 * @return The extension of the original images of run properties (with its dot).
	 */
	public static String getPhotoFileExtension(Properties properties) {
		String extension = properties.getProperty(MoMaNames.PROJECT_PHOTO_FILE_EXTENSION, DEFAULT_PHOTO_FILE_EXTENSION).trim();
		if (extension.length() == 0) {
			return DEFAULT_PHOTO_FILE_EXTENSION;
		}
		return extension.startsWith(".") ? extension : "." + extension;
	}

	public final String getPhotoFileExtension() {
		return getPhotoFileExtension(projectProperties);
	}

	/**
	 * @return The extension of the processed images (with its dot).
	 */
	public static String getProcessedPhotoFileExtension() {
		return PROCESSED_PHOTO_FILE_EXTENSION;
	}

	/**
	 * @return The camera height of run properties, the given default without.
	 */
	public static double getHeightAdjustment(Properties properties, double defaultHeight) {
		return Numbers.getDouble(properties.getProperty(MoMaNames.PROJECT_TRAJECTORY_CAMERA_HEIGHT), defaultHeight);
	}

	/**
	 * @return The directory of the point clouds of a run of a version.
	 */
	public static File getPointCloudFileDirectory(int version, File projectDirectory) {
		File directory = new File(projectDirectory, MoMaNames.DIRECTORY_POINTCLOUD);
		return isVersion2(version) ? new File(directory, MoMaNames.DIRECTORY_PROCESSED) : directory;
	}

	public final File getPointCloudFileDirectory() {
		return getPointCloudFileDirectory(getVersion(), getProjectDirectory());
	}

	/**
	 * @return The point cloud (opc) of a point cloud directory: point_cloud.opc, else the first opc
	 *         file by name; null when there is none.
	 */
	public static String getRunOpcFile(File pointCloudDirectory) {
		File standard = new File(pointCloudDirectory, MoMaNames.POINTCLOUD_OPC_FILENAME);
		if (standard.isFile()) {
			return standard.getPath();
		}
		File[] files = pointCloudDirectory.listFiles();
		if (files == null) {
			return null;
		}
		Arrays.sort(files);
		for (File file : files) {
			if (file.isFile() && file.getName().toLowerCase().endsWith(".opc")) {
				return file.getPath();
			}
		}
		return null;
	}

	/**
	 * @return The point cloud file of the run, or null.
	 */
	public final String getPointCloudFile() {
		return getRunOpcFile(getPointCloudFileDirectory());
	}

	/**
	 * @return True if the point cloud directory of a run holds a list of deleted points (opd).
	 */
	public static boolean hasPointCloudDeletingFile(File projectDirectory) {
		for (File directory : new File[] { getPointCloudFileDirectory(getVersion(projectDirectory), projectDirectory), new File(projectDirectory, MoMaNames.DIRECTORY_POINTCLOUD) }) {
			File[] files = directory.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.getName().toLowerCase().endsWith(POINTCLOUD_DELETING_EXTENSION)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static String getPointCloudOrthoRgbFileName() {
		return MoMaNames.POINTCLOUD_ORTHO_RGB_FILENAME;
	}

	public static String getPointCloudOrthoIntensityFileName() {
		return MoMaNames.POINTCLOUD_ORTHO_INTENSITY_FILENAME;
	}

	public static String getPointCloudOrthoHeightFileName() {
		return MoMaNames.POINTCLOUD_ORTHO_HEIGHT_FILENAME;
	}

	public static String getPointCloudOrthoFixedFileName() {
		return MoMaNames.POINTCLOUD_ORTHO_FIXED_FILENAME;
	}

	public static File getTrajectoryDirectory(File projectDirectory) {
		return new File(projectDirectory, MoMaNames.DIRECTORY_TRAJECTORY);
	}

	/**
	 * @return The trajectory file of a run directory.
	 */
	public static File getTrajectoryFile(File projectDirectory) {
		return getTrajectoryFile2(getTrajectoryDirectory(projectDirectory));
	}

	/**
	 * @return The trajectory file of a trajectory directory.
	 */
	public static File getTrajectoryFile2(File trajectoryDirectory) {
		return new File(trajectoryDirectory, MoMaNames.TRAJECTORY_FILENAME);
	}

	/**
	 * @return The trajectory the run uses: the consolidated one when there is one.
	 */
	public final File getUsedTrajectoryFile() {
		File consolidated = new File(getTrajectoryDirectory(getProjectDirectory()), MoMaNames.TRAJECTORY_CONSOLIDATED_FILENAME);
		return consolidated.exists() ? consolidated : getTrajectoryFile(getProjectDirectory());
	}

	public static String getImportTrajectoryCSVFileName() {
		return MoMaNames.IMPORT_TRAJECTORY_CSV_FILENAME;
	}

	public static String getSimplifiedTrajectoryFileName() {
		return MoMaNames.TRAJECTORY_SIMPLIFIED_FILENAME;
	}

	public final File getSimplifiedTrajectoryFile() {
		return new File(new File(getProjectDirectory(), MoMaNames.DIRECTORY_TRAJECTORY_SIMPLIFIED), getSimplifiedTrajectoryFileName());
	}

	/**
	 * @return True if the declaration names an existing project file of a local run (no group, no
	 *         online project), the only projects a server opens.
	 */
	public static boolean isServerSideProject(ProjectDeclaration declaration) throws Exception {
		String fileName = declaration.getProjectFile();
		if (fileName == null || !new File(fileName).isFile()) {
			return false;
		}
		File file = new File(fileName).getAbsoluteFile();
		if (GroupProject.getRunList(file) != null) {
			return false;
		}
		File propertiesFile = getProjectPropertiesFile(file.getParentFile());
		Properties properties = propertiesFile.exists() ? Resources.getProperties(propertiesFile.getPath()) : null;
		String typeName = (properties == null) ? "" : getProjectType(properties);
		return !typeName.equalsIgnoreCase(GroupProject.TYPE) && !typeName.equalsIgnoreCase(StreetViewProject.TYPE)
			&& !typeName.equalsIgnoreCase(OrbitPublicationProject.TYPE) && !typeName.equalsIgnoreCase(CyclomediaAtlasProject.TYPE);
	}

	//MARK: Project properties

	/**
	 * @return The original image size of the run, or null when the run does not give it.
	 */
	public final Dimension getOriginalImageSize() {
		int width = Numbers.getInteger(projectProperties.getProperty(MoMaNames.PROJECT_ORIGINAL_IMAGE_WIDTH, "").trim(), 0);
		int height = Numbers.getInteger(projectProperties.getProperty(MoMaNames.PROJECT_ORIGINAL_IMAGE_HEIGHT, "").trim(), 0);
		return (width > 0 && height > 0) ? new Dimension(width, height) : null;
	}

	/**
	 * @return The height of the camera above the ground of the run, 0 when the run does not give it.
	 */
	public final double getCameraHeight() {
		return Numbers.getDouble(projectProperties.getProperty(MoMaNames.PROJECT_PHOTO_CAMERA_HEIGHT), 0.0);
	}

	/**
	 * @return The comma separated camera names of run properties whose pan and tilt are calculated
	 *         from the photo positions, or null.
	 */
	public static String getTemplatePanTiltCalculate(Properties properties) {
		return properties.getProperty(MoMaNames.PROJECT_TEMPLATE_PAN_TILT_CALCULATE);
	}

	public final double getNearMargin() {
		return Numbers.getDouble(projectProperties.getProperty(MoMaNames.PROJECT_NEAR_MARGIN), 10.0);
	}

	public final double getReferencePan() {
		return Numbers.getDouble(projectProperties.getProperty(MoMaNames.PROJECT_REFERENCE_PAN), 0.0);
	}

	/**
	 * @return The reference height of the run, or null when it has none.
	 */
	public final String hasPropertyReferenceZ() {
		String value = projectProperties.getProperty(MoMaNames.PROJECT_REFERENCE_Z);
		return (value == null || value.trim().length() == 0) ? null : value.trim();
	}

	public final double getMissingSampleValue() {
		return Numbers.getDouble(projectProperties.getProperty(PROPERTY_MISSING_SAMPLE_VALUE), -9999.0);
	}

	public final String getZonePrefix() {
		return projectProperties.getProperty(PROPERTY_ZONE_PREFIX, "").trim();
	}

	public final int getTrajectoryOverlaySizePixels() {
		return Numbers.getInteger(projectProperties.getProperty(MoMaNames.PROJECT_TRAJECTORY_OVERLAY_SIZE_PIX, "").trim(), 10);
	}

	/**
	 * @return The photo attribute giving the order in which the photos were taken.
	 */
	public final String getPhotoSequenceKey() {
		return projectProperties.getProperty(MoMaNames.PROJECT_PHOTO_SEQUENCE_KEY, PhotoAttributes.TIMESTAMP).trim();
	}

	//MARK: Data sets

	public final I_DataSet getDataSet(String name) throws Exception {
		return type.getDataSet(name);
	}

	/**
	 * @param photoType "Panorama", "Planar" or "PointCloud".
	 */
	public final I_DataSet getPhotoDataSet(String photoType) throws Exception {
		return type.getDataSet(photoType);
	}

	public final I_DataSet getDefaultSimplifiedTrajectoryDataSet() throws Exception {
		return type.getDataSet("TrajectorySimplified");
	}

	/**
	 * @return The photo type of a data set of the project ("Panorama" or "Planar"), or null.
	 */
	public final String getDataType(I_DataSet dataSet) throws Exception {
		if (dataSet == null) {
			return null;
		}
		for (String photoType : new String[] { "Panorama", "Planar" }) {
			I_DataSet photos = getPhotoDataSet(photoType);
			if (photos != null && (photos == dataSet || photos.getDataSetName().equals(dataSet.getDataSetName()))) {
				return photoType;
			}
		}
		return null;
	}

	/**
	 * @return The photo type of a photo of the project ("Panorama" or "Planar"), or null.
	 */
	public final String getPhotoType(ObjectWrapper photo) throws Exception {
		return getDataType(photo.getDataSet());
	}

	/**
	 * @return The photo type of a photo, null when it cannot be told.
	 */
	public static String getPhotoType(Project project, ObjectWrapper photo) {
		try {
			return project.getPhotoType(photo);
		} catch (Exception e) {
			Message.printError("Project", e, "Error while getting the photo type");
			return null;
		}
	}

	/**
	 * @param dataSet Photo data set.
	 * @param sql Not used (all photos).
	 * @param bounds Only the photos inside these bounds (data set CRS), or null for all.
	 * @return The photos of a data set.
	 */
	public static ObjectWrapper[] getPhotosFromDataSet(I_DataSet dataSet, String sql, SpatialBounds bounds) throws Exception {
		ArrayList<ObjectWrapper> photos = new ArrayList<ObjectWrapper>();
		if (dataSet == null) {
			return new ObjectWrapper[0];
		}
		for (ModelDefinition definition : dataSet.getModelDefinitions()) {
			ModelIterator iterator = dataSet.getModel(definition.getId(), null, true, true, null);
			try {
				Model model;
				while ((model = iterator.nextBlock()) != null) {
					for (int i = 0; i < model.getObjectCount(); i++) {
						SpatialInformationObject object = model.getObject(i);
						if (bounds != null && !bounds.contains2D(object.getSpatialObject().listCoordinates()[0])) {
							continue;
						}
						photos.add(new ObjectWrapper(dataSet, definition, object));
					}
				}
			} finally {
				iterator.close();
			}
		}
		return photos.toArray(new ObjectWrapper[0]);
	}

	/**
	 * @return The photo of a data set with the given photo id (or image name), or null.
	 */
	public static ObjectWrapper findPhotoInDataSet(I_DataSet dataSet, String photoId) throws Exception {
		if (dataSet == null || photoId == null) {
			return null;
		}
		for (ObjectWrapper photo : getPhotosFromDataSet(dataSet, null, null)) {
			if (photoId.equals(PhotoProject.getPhotoId(photo.asDataSetObject()))) {
				return photo;
			}
			String[] names = PhotoProject.getFileNames(photo.asDataSetObject());
			if (names != null && names.length > 0 && photoId.equals(names[0])) {
				return photo;
			}
		}
		return null;
	}

	//MARK: Photos

	/**
	 * @return An attribute of a photo (see {@link PhotoAttributes}) as text, the default value
	 *         when the photo has none.
	 */
	public final String getPhotoAttributeValue(ObjectWrapper photo, String name, String defaultValue) throws Exception {
		MBoolean found = new MBoolean(false);
		Object value = type.getPhotoAttribute(photo, name, found);
		return (found.get() && value != null) ? value.toString() : defaultValue;
	}

	// An attribute as a number
	private double getPhotoAttributeDouble(ObjectWrapper photo, String name) throws Exception {
		return Numbers.getDouble(getPhotoAttributeValue(photo, name, null), 0.0);
	}

	public final String getPhotoId(ObjectWrapper photo) {
		try {
			return getPhotoAttributeValue(photo, PhotoAttributes.PHOTOID, null);
		} catch (Exception e) {
			Message.printError("Project", e, "Error while reading the photo id");
			return null;
		}
	}

	/**
	 * @return The image name of a photo (without directory or extension).
	 */
	public final String getPhotoName(ObjectWrapper photo) {
		try {
			return getPhotoAttributeValue(photo, PhotoAttributes.PHOTO_NAME, null);
		} catch (Exception e) {
			Message.printError("Project", e, "Error while reading the photo name");
			return null;
		}
	}

	/**
	 * @return The attribute giving the place of the photo in its sequence.
	 */
	public final String getPhotoSequenceId(ObjectWrapper photo, String sequenceKey) throws Exception {
		return getPhotoAttributeValue(photo, sequenceKey, null);
	}

	/**
	 * @return The timestamp of a photo as stored.
	 */
	public final String getRawTimestamp(ObjectWrapper photo) throws Exception {
		return getPhotoAttributeValue(photo, PhotoAttributes.TIMESTAMP, null);
	}

	/**
	 * @return The timestamp of a photo, with the timestamp offset of the run added to a number.
	 */
	public final String getTimestamp(ObjectWrapper photo) throws Exception {
		String raw = getRawTimestamp(photo);
		String offset = projectProperties.getProperty(MoMaNames.PROJECT_TIMESTAMP_OFFSET);
		if (raw == null || offset == null || offset.trim().length() == 0) {
			return raw;
		}
		double time = Numbers.getDouble(raw, Double.NaN);
		if (Double.isNaN(time)) {
			return raw;
		}
		return "" + (time + Numbers.getDouble(offset.trim(), 0.0));
	}

	public final double getNorthPanAngle(ObjectWrapper photo) throws Exception {
		return getPhotoAttributeDouble(photo, PhotoAttributes.NORTH_PAN);
	}

	public final double getNorthTiltAngle(ObjectWrapper photo) throws Exception {
		return getPhotoAttributeDouble(photo, PhotoAttributes.NORTH_TILT);
	}

	public final double getNorthRollAngle(ObjectWrapper photo) throws Exception {
		return getPhotoAttributeDouble(photo, PhotoAttributes.NORTH_ROLL);
	}

	public final double getVehiclePanAngle(ObjectWrapper photo) throws Exception {
		return getPhotoAttributeDouble(photo, PhotoAttributes.VEHICLE_PAN);
	}

	/**
	 * @return The directory of the camera of a photo of a run, or null (groups and online
	 *         projects have none).
	 */
	public final String getCameraDir(ObjectWrapper photo) throws Exception {
		if (type instanceof LocalProject) {
			File directory = ((LocalProject) type).getCameraDirectory(photo);
			return (directory == null) ? null : directory.getPath();
		}
		return null;
	}

	/**
	 * @return The position of a photo in the CRS of its data set.
	 */
	public final Coord3dDouble getPhotoPosition(ObjectWrapper photo) {
		Coordinate coordinate = photo.getObject().getSpatialObject().listCoordinates()[0];
		return new Coord3dDouble(coordinate.getX(), coordinate.getY(), coordinate.getZ());
	}

	/**
	 * @return The position of a photo with the CRS of its data set.
	 */
	public final CRSCoordinate getPhotoPosition2(ObjectWrapper photo) throws Exception {
		Coordinate coordinate = photo.getObject().getSpatialObject().listCoordinates()[0];
		return new CRSCoordinate(photo.getDataSet().getDataSetDescription().getCRS(), coordinate.copy());
	}

	/**
	 * @return The position of a photo in a CRS.
	 */
	public final OPoint3D getPhotoPosition3(ObjectWrapper photo, String crs) {
		try {
			String photoCRS = photo.getDataSet().getDataSetDescription().getCRS();
			OPoint3D position = OPoint3D.fromCoordinate(getPhotoPosition(photo), true);
			if (crs == null || photoCRS == null || crs.equalsIgnoreCase(photoCRS)) {
				return position;
			}
			return CRSTransform.transformPoint(position, photoCRS, crs);
		} catch (Exception e) {
			throw new RuntimeException("Project : Cannot get the position of the photo", e);
		}
	}

	/**
	 * @return The heading (degrees from north, clockwise) from one photo to another, or null when
	 *         they have the same position.
	 */
	public static Double getAngle(Project project, ObjectWrapper from, ObjectWrapper to) throws Exception {
		String crs = from.getDataSet().getDataSetDescription().getCRS();
		OPoint3D p0 = project.getPhotoPosition3(from, crs);
		OPoint3D p1 = project.getPhotoPosition3(to, crs);
		double dx = p1.getX() - p0.getX();
		double dy = p1.getY() - p0.getY();
		if (dx == 0.0 && dy == 0.0) {
			return null;
		}
		double angle = Math.toDegrees(Math.atan2(dx, dy));
		return (angle < 0) ? angle + 360.0 : angle;
	}

	/**
	 * @return The next photo of a photo in its sequence among the nearby photos.
	 */
	public final ObjectWrapper getSequencePhoto(ObjectWrapper photo, ObjectWrapper[] nearbyPhotos) {
		return getSequencePhoto(photo, nearbyPhotos, 1);
	}

	/**
	 * @param shift Number of steps along the sequence of the photo (see
	 *        {@link #getPhotoSequenceKey()}): positive forwards, negative backwards.
	 * @return The photo of the nearby photos that many steps away, or null when the sequence
	 *         ends before.
	 */
	public final ObjectWrapper getSequencePhoto(ObjectWrapper photo, ObjectWrapper[] nearbyPhotos, int shift) {
		ArrayList<ObjectWrapper> photos = getListSequencePhotos(photo, nearbyPhotos, shift);
		return (shift == 0 || photos.size() < Math.abs(shift)) ? null : photos.get(photos.size() - 1);
	}

	/**
	 * @param shift Number of steps along the sequence: positive forwards, negative backwards.
	 * @return The photos of the nearby photos passed over when stepping along the sequence of the
	 *         photo, in order, at most |shift| (fewer where the sequence ends).
	 */
	public final ArrayList<ObjectWrapper> getListSequencePhotos(ObjectWrapper photo, ObjectWrapper[] nearbyPhotos, int shift) {
		ArrayList<ObjectWrapper> photos = new ArrayList<ObjectWrapper>();
		try {
			ObjectWrapper current = photo;
			for (int i = 0; i < Math.abs(shift) && (current = getNextSequencePhoto(current, nearbyPhotos, shift)) != null; i++) {
				photos.add(current);
			}
		} catch (Exception e) {
			Message.printError("Project", e, "Error while getting the sequence photos");
		}
		return photos;
	}

	// The photo of the nearby photos coming right after (direction > 0) or before a photo, or null
	private ObjectWrapper getNextSequencePhoto(ObjectWrapper photo, ObjectWrapper[] nearbyPhotos, int direction) throws Exception {
		if (photo == null || nearbyPhotos == null || direction == 0) {
			return null;
		}
		String key = getPhotoSequenceKey();
		String current = getPhotoSequenceId(photo, key);
		if (current == null) {
			return null;
		}
		ObjectWrapper best = null;
		String bestId = null;
		for (ObjectWrapper other : nearbyPhotos) {
			String id;
			if (other == null || other.same(photo) || (id = getPhotoSequenceId(other, key)) == null) {
				continue;
			}
			int order = compareSequenceIds(id, current);
			if ((direction > 0 && order > 0 && (bestId == null || compareSequenceIds(id, bestId) < 0))
				|| (direction < 0 && order < 0 && (bestId == null || compareSequenceIds(id, bestId) > 0))) {
				best = other;
				bestId = id;
			}
		}
		return best;
	}

	// Sequence ids (and timestamps) compare as numbers when both are numbers, else as text
	static int compareSequenceIds(String a, String b) {
		double da = Numbers.getDouble(a, Double.NaN);
		double db = Numbers.getDouble(b, Double.NaN);
		if (!Double.isNaN(da) && !Double.isNaN(db)) {
			return Double.compare(da, db);
		}
		return a.compareTo(b);
	}

	/**
	 * @param photoType Type of the photos searched.
	 * @param dataSet Photo data set.
	 * @param crs CRS of the coordinate and the radius.
	 * @param coordinate Searched position.
	 * @param radius Search radius (2D).
	 * @param user User, or null.
	 * @return The photos within the radius of the position, nearest first.
	 */
	public final ObjectWrapper[] getNearbyPhotos(String photoType, I_DataSet dataSet, String crs, OPoint3D coordinate, double radius, MappingUser user) throws Exception {
		ObjectWrapper[] photos = type.findPhotos(photoType, user, null, null, false);
		if (photos == null) {
			return new ObjectWrapper[0];
		}
		final ArrayList<ObjectWrapper> near = new ArrayList<ObjectWrapper>();
		final ArrayList<Double> distances = new ArrayList<Double>();
		for (ObjectWrapper photo : photos) {
			OPoint3D position = getPhotoPosition3(photo, crs);
			double distance = Math.hypot(position.getX() - coordinate.getX(), position.getY() - coordinate.getY());
			if (distance <= radius) {
				near.add(photo);
				distances.add(distance);
			}
		}
		Integer[] order = new Integer[near.size()];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
		Arrays.sort(order, Comparator.comparingDouble(distances::get));
		ObjectWrapper[] result = new ObjectWrapper[order.length];
		for (int i = 0; i < order.length; i++) {
			result[i] = near.get(order[i]);
		}
		return result;
	}

	/**
	 * @return The photo of the list nearest (2D) to a position in the CRS of the photos, or null.
	 */
	public final ObjectWrapper findNearestPhoto(ObjectWrapper[] photos, Point2D.Double position) {
		ObjectWrapper nearest = null;
		double nearestDistance = Double.MAX_VALUE;
		for (ObjectWrapper photo : photos) {
			Coordinate p = getPhotoPosition(photo);
			double distance = Math.hypot(p.getX() - position.x, p.getY() - position.y);
			if (distance < nearestDistance) {
				nearest = photo;
				nearestDistance = distance;
			}
		}
		return nearest;
	}

	/**
	 * @return The planar photos near a photo (within the near margin), nearest first.
	 */
	public final ObjectWrapper[] findNearbyPlanarPhotos(ObjectWrapper photo) throws Exception {
		if (getPhotoDataSet("Planar") == null) {
			return new ObjectWrapper[0];
		}
		String crs = photo.getDataSet().getDataSetDescription().getCRS();
		return getNearbyPhotos("Planar", getPhotoDataSet("Planar"), crs, getPhotoPosition3(photo, null), getNearMargin(), null);
	}

	/**
	 * @return The panorama taken with a photo: the panorama of the same photo group, or null.
	 */
	public final ObjectWrapper findPanoramaPhotoWithSameGroupId(ObjectWrapper photo) throws Exception {
		I_DataSet panoramas = getPhotoDataSet("Panorama");
		if (panoramas == null || photo.getDataSet() == panoramas) {
			return null;
		}
		String groupId = getGroupId(photo);
		if (groupId == null || groupId.length() == 0) {
			return null;
		}
		for (ObjectWrapper panorama : getPhotosFromDataSet(panoramas, null, null)) {
			if (groupId.equals(getGroupId(panorama))) {
				return panorama;
			}
		}
		return null;
	}

	// Group id of a photo, null without
	private static String getGroupId(ObjectWrapper photo) {
		Object value = PhotoProject.getAttribute(photo.asDataSetObject(), com.torvibex.orbitx.photo.project.PhotoAttributes.PHOTO_GROUP_ID.getName());
		return (value == null) ? null : value.toString();
	}

	//MARK: Projections

	/**
	 * @return The projection of a processed panorama: processed panoramas are full spheres turned
	 *         to the north and levelled.
	 */
	public static PhotoProjection createProcessedPanoramaProjection(PhotoProjection projection) {
		return projection.toNormalizedPanorama();
	}

	/**
	 * @param photo Photo (a point).
	 * @param pan Pan of the center of the image (degrees).
	 * @param width Image width.
	 * @param height Image height.
	 * @param crs CRS of the projection, or null for the CRS of the photo.
	 * @return The projection of a spherical panorama at a photo position.
	 */
	public final PhotoProjection createPanoramaImageProjection(ObjectWrapper photo, double pan, int width, int height, String crs) throws Exception {
		PanoramaCamera camera = new PanoramaCamera("Panorama", PanoramaCamera.TYPE_SPHERIC, width, height, 0.5, 0.5);
		String photoCRS = photo.getDataSet().getDataSetDescription().getCRS();
		PhotoProjection projection = new PhotoProjection(camera, photoCRS, getPhotoPosition3(photo, null), pan, 0.0, 0.0);
		return (crs == null || crs.equalsIgnoreCase(photoCRS)) ? projection : projection.transformToCRS(crs);
	}

	/**
	 * @return The spherical panorama image of a photo from the pixels of the whole sphere.
	 */
	public final PhotoImage createSphericPanoramaImage(ObjectWrapper photo, IntBufferImage image, String crs) throws Exception {
		PhotoProjection projection = createPanoramaImageProjection(photo, 0.0, image.getWidth(), image.getHeight(), crs);
		return new PhotoImageBuffer(new int[][] { image.getIntBuffer() }, projection);
	}

	//MARK: Envelope

	private File getEnvelopeDirectory() {
		return new File(getProjectDirectory(), MoMaNames.DIRECTORY_ENVELOPE);
	}

	/**
	 * @return The display envelope file of a run, or null when it has none.
	 */
	public static String getExistingDisplayEnvelopeFile(String projectFileName) {
		File file = new File(new File(new File(projectFileName).getAbsoluteFile().getParentFile(), MoMaNames.DIRECTORY_ENVELOPE), MoMaNames.DISPLAY_ENVELOPE_FILENAME);
		return file.exists() ? file.getPath() : null;
	}

	/**
	 * @return The bounds of the run: those of its envelope, else of its photos; null without.
	 */
	public final CRSSpatialBounds getEnvelopeBounds() throws Exception {
		for (String name : new String[] { "Envelope", "Panorama", "Planar" }) {
			I_DataSet dataSet = getDataSet(name);
			if (dataSet != null) {
				SpatialBounds bounds = dataSet.getBounds();
				if (bounds != null && bounds.isValid()) {
					return new CRSSpatialBounds(dataSet.getDataSetDescription().getCRS(), bounds);
				}
			}
		}
		return null;
	}

	/**
	 * Make the envelope of the run (envelope/envelope.ovf): the rectangle around the photo
	 * positions, widened by the near margin.
	 * @param overwrite Make it again when it exists.
	 * @return True if the run has an envelope.
	 */
	public final boolean checkEnvelope(boolean overwrite) throws Exception {
		File envelope = new File(getEnvelopeDirectory(), MoMaNames.ENVELOPE_FILENAME);
		if (envelope.exists() && !overwrite) {
			return true;
		}
		type.closeDataSet("Envelope");
		SpatialBounds bounds = new SpatialBounds();
		String crs = null;
		for (String photoType : new String[] { "Panorama", "Planar" }) {
			I_DataSet photos = getPhotoDataSet(photoType);
			if (photos == null) {
				continue;
			}
			String photoCRS = photos.getDataSetDescription().getCRS();
			if (crs == null) {
				crs = photoCRS;
			}
			for (ObjectWrapper photo : getPhotosFromDataSet(photos, null, null)) {
				bounds.addPoint(CRSTransform.transformPoint(getPhotoPosition3(photo, null), photoCRS, crs));
			}
		}
		if (crs == null || bounds.isInvalid()) {
			Message.printWarning("Project", "No photo positions to make the envelope of '" + getProjectFileName() + "'");
			return false;
		}
		bounds.extendMargin(getNearMargin(), false);
		writeArea(envelope, new CRSSpatialObject(crs, new SpatialArea(bounds.getPath2D())));
		Message.print("Project", "Envelope written to '" + envelope.getPath() + "'");
		return true;
	}

	/**
	 * Make the display envelope from the envelope when the run has none.
	 */
	public final void checkDisplayEnvelope() throws Exception {
		checkAndCopyDisplayEnvelope(getProjectFileName());
	}

	/**
	 * Make the display envelope of a run from its envelope when it has none.
	 * @param projectFilePath Project file of the run.
	 */
	public static void checkAndCopyDisplayEnvelope(String projectFilePath) throws Exception {
		File directory = new File(new File(projectFilePath).getAbsoluteFile().getParentFile(), MoMaNames.DIRECTORY_ENVELOPE);
		File displayEnvelope = new File(directory, MoMaNames.DISPLAY_ENVELOPE_FILENAME);
		File envelope = new File(directory, MoMaNames.ENVELOPE_FILENAME);
		if (!displayEnvelope.exists() && envelope.exists()) {
			copyDisplayEnvelope(envelope, displayEnvelope);
		}
	}

	/**
	 * Copy an envelope to a display envelope, with its descriptor and legend.
	 */
	public static void copyDisplayEnvelope(File envelope, File displayEnvelope) {
		try {
			Files.copyFile(envelope, displayEnvelope, null);
			for (String extension : new String[] { "ord", "olg" }) {
				File companion = new File(Files.replaceExtension(envelope.getPath(), extension));
				if (companion.exists()) {
					Files.copyFile(companion, new File(Files.replaceExtension(displayEnvelope.getPath(), extension)), null);
				}
			}
			Message.print("Project", "Display envelope copied to '" + displayEnvelope.getPath() + "'");
		} catch (Exception e) {
			Message.printError("Project", e, "Error while copying the display envelope");
		}
	}

	/**
	 * Write the display envelope of the run (envelope/display_envelope.ovf).
	 * @param area The area shown as envelope.
	 */
	public final void writeDisplayEnvelope(CRSSpatialObject area) throws Exception {
		type.closeDataSet("DisplayEnvelope");
		writeArea(new File(getEnvelopeDirectory(), MoMaNames.DISPLAY_ENVELOPE_FILENAME), area);
	}

	// Write a data set holding one area
	private static void writeArea(File file, CRSSpatialObject area) throws Exception {
		file.getAbsoluteFile().getParentFile().mkdirs();
		ModelDefinition definition = ModelDefinition.create(1L, "Envelope", CoordinateModel.CM_2D, SpatialArea.TYPE, 2,
			AttributeSetDefinition.create2(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes", null, new com.torvibex.orbit.core.model.definition.AttributeDefinition[0]));
		Model model = Model.create(definition);
		model.addObject(new SpatialInformationObject(1, area.getObject(), new AttributeSet[0]), true);
		DataSetDescription description = new DataSetDescription(Files.trimPathAndExtension(file.getPath()));
		description.setCRS(area.getCRS());
		MemoryDataSet dataSet = new MemoryDataSet(description, DataSetPermissions.FULL_EDITING, new Model[] { model }, null);
		dataSet.saveFile(file.getPath(), true, false);
		dataSet.close();
	}

	@Override
	public final String toString() {
		return "[Project:" + getName() + "," + projectFile.getPath() + "]";
	}
}
