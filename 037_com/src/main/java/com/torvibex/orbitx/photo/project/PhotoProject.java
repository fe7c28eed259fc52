/*
 * Holds a set of photos as point objects of one Model, wrapped in a fully editable MemoryDataSet
 * whose description carries the CRS. Every constructor and setContent go through setModel, so
 * fileName, crs, model and dataSet always change together. A project comes from the first
 * registered Type that can read a file, from a data set file whose first model holds the photos,
 * or starts empty and is filled by addPhoto. It is written back as a data set file or as
 * tab-separated text. The static helpers work on any DataSetObject: they find the photo attribute
 * set by name, read the object's row with defaults for missing values, and build cameras,
 * projections and images from it.
 */
package com.torvibex.orbitx.photo.project;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.ReferenceFrame;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.attribute.AttributeValue;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.photo.photo.PhotoCamera;
import com.torvibex.orbitx.photo.photo.PhotoCameraFactory;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.photo.photo.PhotoImageFile;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.tool.Strings;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;

import java.awt.Dimension;
import java.io.BufferedWriter;
import java.util.ArrayList;

/**
 * A photo project: the photos of a data set model, one point object per photo, with the position
 * of the photo and the attributes of {@link PhotoAttributes} in the "Attributes" set.
 * The static methods read the photo attributes of any data set object.
 */
public final class PhotoProject {

	/**
	 * A type of file that can be read as a photo project. Types are registered by class name with
	 * {@link PhotoProjectTypes}.
	 */
	public interface Type {

		/**
		 * Check if a file can be read as a photo project of this type.
		 * @param filename File name.
		 * @return True if the file can be read.
		 */
		public boolean canRead(String filename);

		/**
		 * Read a file into a photo project.
		 * @param filename File name.
		 * @param project Project receiving the content.
		 * @throws Exception Error.
		 */
		public void read(String filename, PhotoProject project) throws Exception;
	}

	/** File name of the project */
	private String fileName;

	/** CRS of the photo positions */
	private String crs;

	/** Model holding one object per photo */
	private Model model;

	/** Data set of the model, owner of the photo objects */
	private MemoryDataSet dataSet;


	/**
	 * Read a photo project with the first registered project type that can read the file.
	 * @param fileName File name.
	 * @throws Exception If no type can read the file, or reading fails.
	 */
	public PhotoProject(final String fileName) throws Exception {
		// Set before any reader runs, so the project already has its name while a type reads into
		// it.
		this.fileName = fileName;
		// Types are tried in PhotoProjectTypes order; the first one whose canRead is true does the
		// reading, and any exception it throws propagates without trying the others.
		for (Type type : PhotoProjectTypes.getAllTypes()) {
			if (type.canRead(fileName)) {
				type.read(fileName, this);
				return;
			}
		}
		// Also reached when no type is registered at all.
		throw new RuntimeException("PhotoProject : No photo project type can read '" + fileName + "'");
	}

	/**
	 * Create an empty photo project.
	 * @param fileName File name of the project.
	 * @param crs CRS of the photo positions.
	 * @param definition Model definition of the photos (see {@link #createModelDefinition()}).
	 */
	public PhotoProject(final String fileName, final String crs, final ModelDefinition definition) {
		// Model.create gives a model with no photos yet; addPhoto fills it.
		this(fileName, crs, Model.create(definition));
	}

	/**
	 * Create a photo project on the photos of a model. The photo objects are the model's own, so
	 * changes to them change the model.
	 * @param fileName File name of the project.
	 * @param crs CRS of the photo positions.
	 * @param model Model of the photos.
	 */
	public PhotoProject(final String fileName, final String crs, final Model model) {
		// fileName must be set before setModel, which names the data set description after it.
		this.fileName = fileName;
		setModel(crs, model);
	}

	// Wrap the model in a data set of the given CRS
	private void setModel(final String crs, final Model model) {
		// Shared by all constructor paths and setContent: it builds a new data set around the
		// model, so DataSetObjects made earlier keep the data set they were created with.
		DataSetDescription description = new DataSetDescription(fileName);
		description.setCRS(crs);
		this.crs = crs;
		this.model = model;
		this.dataSet = new MemoryDataSet(description, DataSetPermissions.FULL_EDITING, new Model[] { model }, null);
	}

	/**
	 * Read a photo project data set file (ovf, ovt, shp, ...). The first model holds the photos.
	 * @param fileName File name.
	 * @return Photo project.
	 * @throws Exception Error.
	 */
	public static PhotoProject readFromFile(final String fileName) throws Exception {
		Message.print("PhotoProject", "Reading photo project '" + fileName + "'");
		// The whole file is loaded, but only the first model is used; any further models are
		// ignored.
		MemoryDataSet dataSet = MemoryDataSet.loadFile(fileName);
		if (dataSet.getModelCount() == 0) {
			throw new RuntimeException("PhotoProject : The photo project '" + fileName + "' has no model");
		}
		// The CRS comes from the file's description; the project builds its own MemoryDataSet
		// around that first model in setModel.
		return new PhotoProject(fileName, dataSet.getDataSetDescription().getCRS(), dataSet.getModels()[0]);
	}

	/**
	 * Replace the content of this project by the content of another one.
	 * @param project Other project.
	 */
	public final void setContent(final PhotoProject project) {
		this.fileName = project.fileName;
		// Takes the other project's model object itself, so photos added through either project
		// show up in both.
		setModel(project.crs, project.model);
	}

	/**
	 * Write the project to a data set file.
	 * @param fileName File name.
	 * @throws Exception Error.
	 */
	public final void writeToFile(final String fileName) throws Exception {
		// Writes to the given file name; the project's own fileName stays unchanged.
		Message.print("PhotoProject", "Writing " + getPhotoCount() + " photos to '" + fileName + "'");
		OrbitClientFactory.writeDataSet(fileName, dataSet);
	}

	/**
	 * Write the photo positions and attributes to a tab-separated text file: X, Y, Z and the
	 * standard photo attributes.
	 * @param fileName File name.
	 * @throws Exception Error.
	 */
	public final void exportToCSV(final String fileName) throws Exception {
		// One header line, then one line per photo: X, Y and Z in the data set CRS, then each
		// standard attribute by name. For 2 photos the file has 3 lines.
		BufferedWriter writer = FileSystem.writeTextFile(fileName);
		try {
			writer.write("X\tY\tZ");
			for (AttributeDefinition attribute : PhotoAttributes.ALL_ATTRIBUTES) {
				writer.write("\t" + attribute.getName());
			}
			writer.newLine();
			for (DataSetObject photo : listPhotos()) {
				OPoint3D p = getPosition(photo);
				writer.write(p.getX() + "\t" + p.getY() + "\t" + p.getZ());
				for (AttributeDefinition attribute : PhotoAttributes.ALL_ATTRIBUTES) {
					Object value = getAttribute(photo, attribute.getName());
					// A missing value becomes an empty field, so every line has as many columns as
					// the header; other values are written through their string form.
					writer.write("\t" + (value == null ? "" : "" + value));
				}
				writer.newLine();
			}
		} finally {
			// Closing in finally releases the file even when a write fails.
			writer.close();
		}
	}

	/**
	 * Close the project.
	 */
	public final void close() {
		dataSet.close();
	}

	public final String getFileName() {
		return fileName;
	}

	/**
	 * @return CRS of the photo positions.
	 */
	public final String getCRS() {
		return crs;
	}

	public final int getPhotoCount() {
		// Every object of the model counts as a photo.
		return model.getObjectCount();
	}

	/**
	 * @param index Index of the photo.
	 * @return Photo object.
	 */
	public final DataSetObject getPhoto(final int index) {
		// Each call wraps the model's object at index in a new DataSetObject of this project's
		// current data set.
		return new DataSetObject(dataSet, model.getDefinition(), model.getObject(index));
	}

	/**
	 * @return All photo objects, in model order.
	 */
	public final ArrayList<DataSetObject> listPhotos() {
		ArrayList<DataSetObject> photos = new ArrayList<DataSetObject>(getPhotoCount());
		// The count is read again on every pass, so the list matches the model at the moment of
		// the call.
		for (int i = 0; i < getPhotoCount(); i++) {
			photos.add(getPhoto(i));
		}
		return photos;
	}

	/**
	 * Find a photo by its photo id.
	 * @param photoId Photo id.
	 * @return Photo object or null if not found.
	 */
	public final DataSetObject findByPhotoId(final String photoId) {
		// Linear scan in model order; with duplicate ids the first match wins.
		for (int i = 0; i < getPhotoCount(); i++) {
			DataSetObject photo = getPhoto(i);
			if (Strings.equals(getPhotoId(photo), photoId)) {
				return photo;
			}
		}
		return null;
	}

	/**
	 * Add a photo to the project. The camera and the orientation of the projection are written to
	 * the photo attributes, and its position in the project CRS is the photo point.
	 * @param photoId Photo id.
	 * @param groupId Photo group id.
	 * @param fileName File name of the photo image.
	 * @param timestamp Time stamp.
	 * @param projection Photo projection.
	 * @return The new photo object.
	 */
	public final DataSetObject addPhoto(final String photoId, final String groupId, final String fileName, final String timestamp, final PhotoProjection projection) {
		ModelDefinition definition = model.getDefinition();
		AttributeSetDefinition set = definition.findAttributeSet(PhotoAttributes.ATTRIBUTESET_NAME);
		// The values array follows the order of the attribute set's definitions.
		AttributeDefinition[] adl = set.list();
		Object[] values = new Object[adl.length];
		// Attributes the model does not define are skipped, so a model with fewer attributes still
		// takes photos and just drops those values.
		setIfDefined(adl, values, PhotoAttributes.PHOTO_ID, photoId);
		setIfDefined(adl, values, PhotoAttributes.PHOTO_GROUP_ID, groupId);
		setIfDefined(adl, values, PhotoAttributes.FILE_NAME, fileName);
		setIfDefined(adl, values, PhotoAttributes.TIMESTAMP, timestamp);
		// The camera writes its attributes first and the projection second, so where both set the
		// same attribute the projection's value is kept.
		projection.getCamera().setObjectAttributes(adl, values);
		projection.setObjectAttributes(adl, values);

		// Position in the project CRS
		OPoint3D position = projection.getPositionInCRS(crs);
		CoordinateModel coordinateModel = definition.getCoordinateModel();
		Coordinate coordinate = coordinateModel.convert(position.getCoordinate());

		// New ids are one above the highest id in the model; with objects 3 and 9 the new photo
		// gets 10.
		long objectId = model.getMaxObjectId() + 1;
		SpatialInformationObject object = SpatialInformationObject.create(objectId,
				SpatialPoint.create(coordinateModel, coordinate),
				AttributeSet.create(set, 0L, values, false));
		// After this call getPhotoCount is one higher, and the returned DataSetObject wraps the
		// object now held by the model.
		model.addNewObject(object, false);
		return new DataSetObject(dataSet, definition, object);
	}

	// Set a value when the attribute is defined
	private static void setIfDefined(AttributeDefinition[] adl, Object[] values, AttributeDefinition attribute, Object value) {
		// A negative index means the attribute is not in the list, and the value is then dropped.
		int index = PhotoAttributes.checkIndexOf(adl, attribute);
		if (index >= 0) {
			values[index] = value;
		}
	}

	/**
	 * Create the model definition of a photo project: 3D points with all standard photo
	 * attributes.
	 * @return Model definition.
	 */
	public static ModelDefinition createModelDefinition() {
		// A definition with id 1 named "Photos", 3D points, and one attribute set holding all
		// standard attributes, so addPhoto finds every attribute it sets.
		return ModelDefinition.create(1L, "Photos", CoordinateModel.CM_3D, SpatialPoint.TYPE, 0,
				AttributeSetDefinition.create2(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,
						PhotoAttributes.ATTRIBUTESET_NAME, null, PhotoAttributes.ALL_ATTRIBUTES));
	}

	/*
	 * Photo object attributes
	 */

	/**
	 * @param photo Photo object.
	 * @param name Attribute name.
	 * @return Value of the attribute in the "Attributes" set, or null.
	 */
	public static Object getAttribute(final DataSetObject photo, final String name) {
		// Looked up by set name and attribute name through the photo's own model.
		return photo.getObject().getAttribute(photo.getModel(), PhotoAttributes.ATTRIBUTESET_NAME, name);
	}

	// Attribute value as a string, null if none
	private static String getString(final DataSetObject photo, final AttributeDefinition attribute) {
		Object value = getAttribute(photo, attribute.getName());
		// Non-null values go through string concatenation, so an Integer 12 becomes "12".
		return value == null ? null : "" + value;
	}

	public static String getPhotoId(final DataSetObject photo) {
		return getString(photo, PhotoAttributes.PHOTO_ID);
	}

	public static String getCameraName(final DataSetObject photo) {
		return getString(photo, PhotoAttributes.CAMERA_NAME);
	}

	public static String getCameraDescription(final DataSetObject photo) {
		return getString(photo, PhotoAttributes.CAMERA_DESCRIPTION);
	}

	public static String getCameraType(final DataSetObject photo) {
		return getString(photo, PhotoAttributes.CAMERA_TYPE);
	}

	/**
	 * Get the image file names of a photo, without directory or extension: the six cube faces
	 * (front, left, right, back, up, down) when the photo has them, else the file name.
	 * @param photo Photo object.
	 * @return File names, or null if the photo has none.
	 */
	public static String[] getFileNames(final DataSetObject photo) {
		// Cube face names are used only when the front name is non-null and non-empty; the other
		// five are returned as stored, null included.
		String front = getString(photo, PhotoAttributes.FILE_NAME_FRONT);
		if (front != null && front.length() > 0) {
			return new String[] { front,
					getString(photo, PhotoAttributes.FILE_NAME_LEFT),
					getString(photo, PhotoAttributes.FILE_NAME_RIGHT),
					getString(photo, PhotoAttributes.FILE_NAME_BACK),
					getString(photo, PhotoAttributes.FILE_NAME_UP),
					getString(photo, PhotoAttributes.FILE_NAME_DOWN) };
		}
		// Without a front face the single FILE_NAME is used, or null when that is missing too.
		String name = getString(photo, PhotoAttributes.FILE_NAME);
		return name == null ? null : new String[] { name };
	}

	/**
	 * Get the image file names of a photo in a directory.
	 * @param photo Photo object.
	 * @param directory Directory, ending with a separator.
	 * @param extension Extension, with its dot.
	 * @return File names.
	 */
	public static String[] getFullFileNames(final DataSetObject photo, final String directory, final String extension) {
		// getFileNames builds a new array on each call, so filling it in place leaves the
		// attributes untouched.
		String[] names = getFileNames(photo);
		if (names == null) {
			throw new RuntimeException("PhotoProject : Photo '" + getPhotoId(photo) + "' has no file name");
		}
		for (int i = 0; i < names.length; i++) {
			// Directory "/photos/", name "P001" and extension ".jpg" give "/photos/P001.jpg".
			names[i] = directory + names[i] + extension;
		}
		return names;
	}

	/**
	 * @param photo Photo object.
	 * @return Position of the photo (vehicle) in the CRS of its data set.
	 */
	public static OPoint3D getPosition(final DataSetObject photo) {
		// The first coordinate of the photo's spatial object, with no CRS transform.
		return OPoint3D.fromCoordinate(photo.getObject().getSpatialObject().listCoordinates()[0], false);
	}

	/**
	 * @param photo Photo object.
	 * @param crs Requested CRS.
	 * @return Position of the photo (vehicle) in the requested CRS.
	 */
	public static OPoint3D getPosition(final DataSetObject photo, final String crs) {
		// Transformed from the CRS of the photo's data set into the requested one.
		return CRSTransform.transformPoint(getPosition(photo), getDataSetCRS(photo), crs);
	}

	// CRS of the data set of the photo
	private static String getDataSetCRS(final DataSetObject photo) {
		// Any failure to reach the description is rethrown as a RuntimeException that names the
		// data set.
		try {
			return photo.getDataSet().getDataSetDescription().getCRS();
		} catch (Exception e) {
			throw new RuntimeException("PhotoProject : Unable to get the CRS of data set '" + photo.getDataSetName() + "'", e);
		}
	}

	/**
	 * Vehicle orientation values read as 0.0 when the attribute is missing.
	 */
	public static double getVehiclePan(final DataSetObject photo) {
		return getDouble(photo, PhotoAttributes.ORIENTATION_PAN);
	}

	public static double getVehicleTilt(final DataSetObject photo) {
		return getDouble(photo, PhotoAttributes.ORIENTATION_TILT);
	}

	public static double getVehicleRoll(final DataSetObject photo) {
		return getDouble(photo, PhotoAttributes.ORIENTATION_ROLL);
	}

	/**
	 * The setters throw when the photo's attribute set lacks the attribute or the photo has no row
	 * for it.
	 */
	public static void setVehiclePan(final DataSetObject photo, final double pan) {
		setValue(photo, PhotoAttributes.ORIENTATION_PAN, pan);
	}

	public static void setVehicleTilt(final DataSetObject photo, final double tilt) {
		setValue(photo, PhotoAttributes.ORIENTATION_TILT, tilt);
	}

	public static void setVehicleRoll(final DataSetObject photo, final double roll) {
		setValue(photo, PhotoAttributes.ORIENTATION_ROLL, roll);
	}

	/**
	 * Get the pan of the camera in the world: the vehicle orientation combined with the camera
	 * mount offsets.
	 * @param photo Photo object.
	 * @return Pan in degrees.
	 */
	public static double getAbsolutePan(final DataSetObject photo) {
		// The vehicle frame sits at the photo position with the vehicle's pan, tilt and roll; the
		// mount frame holds the camera offsets and angles, each 0.0 when missing.
		ReferenceFrame vehicleFrame = new ReferenceFrame(getPosition(photo),
				getVehiclePan(photo), getVehicleTilt(photo), getVehicleRoll(photo));
		ReferenceFrame cameraMountFrame = new ReferenceFrame(new OPoint3D(
				getDouble(photo, PhotoAttributes.CAMERA_DELTA_X),
				getDouble(photo, PhotoAttributes.CAMERA_DELTA_Y),
				getDouble(photo, PhotoAttributes.CAMERA_DELTA_Z), false),
				getDouble(photo, PhotoAttributes.CAMERA_DELTA_PAN),
				getDouble(photo, PhotoAttributes.CAMERA_DELTA_TILT),
				getDouble(photo, PhotoAttributes.CAMERA_DELTA_ROLL));
		// Both frames are combined in the CRS of the photo's data set, and only the pan of the
		// result is returned.
		return PhotoProjection.combine(vehicleFrame, cameraMountFrame, getDataSetCRS(photo)).getPan();
	}

	// Attribute value as a double, 0 if none
	private static double getDouble(final DataSetObject photo, final AttributeDefinition attribute) {
		// Looks up the value by attribute name in the photo's definitions and values, with 0.0 as
		// the default.
		return PhotoAttributes.getDouble(getAttributeDefinitions(photo), getAttributeValues(photo), attribute.getName(), 0.0);
	}

	// Store a value in the attribute row of the photo
	private static void setValue(final DataSetObject photo, final AttributeDefinition attribute, final Object value) {
		AttributeSetDefinition set = getAttributeSetDefinition(photo);
		// A missing attribute or a missing row both end in the same exception.
		int index = set.indexOf(attribute.getName());
		AttributeSet row = getAttributeRow(photo);
		if (index < 0 || row == null) {
			throw new RuntimeException("PhotoProject : Photo '" + getPhotoId(photo) + "' has no attribute '" + attribute.getName() + "'");
		}
		// The value is converted to the attribute's declared type before it is stored in the row.
		row.setObject(set, index, AttributeValue.convert(value, set.get(index).getType(), null));
	}

	// Definition of the photo attribute set
	private static AttributeSetDefinition getAttributeSetDefinition(final DataSetObject photo) {
		AttributeSetDefinition set = photo.getModel().findAttributeSet(PhotoAttributes.ATTRIBUTESET_NAME);
		if (set == null) {
			throw new RuntimeException("PhotoProject : The photo model has no '" + PhotoAttributes.ATTRIBUTESET_NAME + "' attribute set");
		}
		return set;
	}

	// Row of the photo attribute set, null if the photo has none
	private static AttributeSet getAttributeRow(final DataSetObject photo) {
		// Rows are matched by the set's id; if there are several, only the first is used.
		AttributeSet[] rows = photo.getObject().filterAttributeSetId(getAttributeSetDefinition(photo).getId());
		return rows.length == 0 ? null : rows[0];
	}

	// Attribute definitions of the photo attribute set
	private static AttributeDefinition[] getAttributeDefinitions(final DataSetObject photo) {
		return getAttributeSetDefinition(photo).list();
	}

	// Attribute values of the photo, in the order of the definitions
	private static Object[] getAttributeValues(final DataSetObject photo) {
		AttributeSetDefinition set = getAttributeSetDefinition(photo);
		AttributeSet row = getAttributeRow(photo);
		// Without a row an array of nulls of the set's size is returned, so readers see every
		// attribute as missing and use their defaults.
		return row == null ? new Object[set.size()] : row.getObjects(photo.getObject(), set);
	}

	/*
	 * Photo projections and images
	 */

	/**
	 * Create the projection of a photo.
	 * @param photo Photo object.
	 * @param imageSize Image size, or null to take the camera size from the attributes.
	 * @param crs CRS of the projection, or null for the CRS of the photo data set.
	 * @param allowPlanarTiling Passed on to the planar camera.
	 * @return Photo projection.
	 */
	public static PhotoProjection createPhotoProjection(final DataSetObject photo, final Dimension imageSize, final String crs, final boolean allowPlanarTiling) {
		// Definitions and values are read once and given in the same order to both the camera
		// factory and the projection.
		AttributeDefinition[] adl = getAttributeDefinitions(photo);
		Object[] values = getAttributeValues(photo);
		PhotoCamera camera = PhotoCameraFactory.createFromObjectAttributes(adl, values,
				imageSize == null ? 0 : imageSize.width, imageSize == null ? 0 : imageSize.height, allowPlanarTiling);
		PhotoProjection projection = PhotoProjection.createFromObjectAttributes(getDataSetCRS(photo), getPosition(photo), adl, values, camera, crs);
		// The flag is set whenever the attributes lack a camera size, even when an image size was
		// passed in, so users of the projection can tell where the size came from.
		if (PhotoCamera.getImageSize(adl, values) == null) {
			projection.setProperty(PhotoProjection.PROPERTY_CAMERA_SIZE_MISSING, Boolean.TRUE);
		}
		return projection;
	}

	/**
	 * Create the projection of a photo.
	 * @param photo Photo object.
	 * @param imageSize Image size, or null to take the camera size from the attributes.
	 * @param crs CRS of the projection, or null for the CRS of the photo data set.
	 * @return Photo projection.
	 */
	public static PhotoProjection createPhotoProjection(final DataSetObject photo, final Dimension imageSize, final String crs) {
		// Planar tiling is allowed by default.
		return createPhotoProjection(photo, imageSize, crs, true);
	}

	/**
	 * Create the projection of a photo. Without a camera size in the attributes, the size of the
	 * first image file is used.
	 * @param photo Photo object.
	 * @param fileNames Image files of the photo, or null.
	 * @param crs CRS of the projection, or null for the CRS of the photo data set.
	 * @return Photo projection.
	 * @throws Exception If the image size cannot be read.
	 */
	public static PhotoProjection createPhotoProjection(final DataSetObject photo, final String[] fileNames, final String crs) throws Exception {
		Dimension imageSize = null;
		// The image file is opened only when file names are given and the attributes hold no
		// camera size, and then only the first file is read.
		if (fileNames != null && fileNames.length > 0
				&& PhotoCamera.getImageSize(getAttributeDefinitions(photo), getAttributeValues(photo)) == null) {
			imageSize = PhotoImageFile.getImageSize(fileNames[0]);
		}
		return createPhotoProjection(photo, imageSize, crs, true);
	}

	/**
	 * Create the image of a photo from its image files.
	 * @param photo Photo object.
	 * @param fileNames Image files of the photo.
	 * @param crs CRS of the projection, or null for the CRS of the photo data set.
	 * @return Photo image (a {@link PhotoImageFile}).
	 * @throws Exception Error.
	 */
	public static PhotoImage createPhotoImage(final DataSetObject photo, final String[] fileNames, final String crs) throws Exception {
		// The projection is built first, sized from the first image file when needed, and then
		// given to the image file object.
		return new PhotoImageFile(fileNames, createPhotoProjection(photo, fileNames, crs));
	}
}
