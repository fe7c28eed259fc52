package com.torvibex.orbitx.photo.project;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.tool.Numbers;

/**
 * Orbit photo attributes
 * 
 */
public final class PhotoAttributes {

	/** Photo dataset: name */
	public static final String ATTRIBUTESET_NAME = "Attributes";

	/** Photo dataset: photo id */
	public static final AttributeDefinition PHOTO_ID = new AttributeDefinition("OrbitPhotoId", null, 8, null);

	/** Photo dataset: photo group id */
	public static final AttributeDefinition PHOTO_GROUP_ID = new AttributeDefinition("OrbitPhotoGroupId", null, 8, null);

	/** Photo dataset: photo time stamp (string) */
	public static final AttributeDefinition TIMESTAMP = new AttributeDefinition("OrbitTimestamp", null, 8, null);

	/** Photo dataset: meta data (string) */
	public static final AttributeDefinition METADATA = new AttributeDefinition("OrbitMetadata", null, 8, null);

	/** Photo dataset: file name of photo (string) */
	public static final AttributeDefinition FILE_NAME = new AttributeDefinition("OrbitFileName", null, 8, null);

	/** Photo dataset: file names of cube faces photos (string) */
	public static final AttributeDefinition FILE_NAME_FRONT = new AttributeDefinition("OrbitFileNameFront", null, 8, null);
	/**
	 * These six cube-face names are not in ALL_ATTRIBUTES, so indexOf over that array throws for
	 * them and checkIndexOf returns -1.
	 */
	public static final AttributeDefinition FILE_NAME_BACK = new AttributeDefinition("OrbitFileNameBack", null, 8, null);
	public static final AttributeDefinition FILE_NAME_LEFT = new AttributeDefinition("OrbitFileNameLeft", null, 8, null);
	public static final AttributeDefinition FILE_NAME_RIGHT = new AttributeDefinition("OrbitFileNameRight", null, 8, null);
	public static final AttributeDefinition FILE_NAME_UP = new AttributeDefinition("OrbitFileNameUp", null, 8, null);
	public static final AttributeDefinition FILE_NAME_DOWN = new AttributeDefinition("OrbitFileNameDown", null, 8, null);

	/** Photo dataset: photo orientation pan, tilt, roll (double) */
	public static final AttributeDefinition ORIENTATION_PAN = new AttributeDefinition("OrbitOrientationPan", null, 7, null);
	public static final AttributeDefinition ORIENTATION_TILT = new AttributeDefinition("OrbitOrientationTilt", null, 7, null);
	public static final AttributeDefinition ORIENTATION_ROLL = new AttributeDefinition("OrbitOrientationRoll", null, 7, null);

	/** Photo dataset: camera name, description, type, sub type */
	public static final AttributeDefinition CAMERA_NAME = new AttributeDefinition("OrbitCameraName", null, 8, null);
	public static final AttributeDefinition CAMERA_DESCRIPTION = new AttributeDefinition("OrbitCameraDescription", null, 8, null);
	public static final AttributeDefinition CAMERA_TYPE = new AttributeDefinition("OrbitCameraType", null, 8, null);
	public static final AttributeDefinition CAMERA_SUBTYPE = new AttributeDefinition("OrbitCameraSubtype", null, 8, null);

	/** Photo dataset: camera field of view, aspect ratio, focal x, focal y (double) */
	public static final AttributeDefinition CAMERA_FOV = new AttributeDefinition("OrbitCameraFOV", null, 7, null);
	public static final AttributeDefinition CAMERA_ASPECT_RATIO = new AttributeDefinition("OrbitCameraAspectRatio", null, 7, null);
	public static final AttributeDefinition CAMERA_FOCAL_X = new AttributeDefinition("OrbitCameraFocalX", null, 7, null);
	public static final AttributeDefinition CAMERA_FOCAL_Y = new AttributeDefinition("OrbitCameraFocalY", null, 7, null);

	/** Photo dataset: camera width, height (int), pixel size, focal length (double) */
	public static final AttributeDefinition CAMERA_WIDTH = new AttributeDefinition("OrbitCameraWidth", null, 4, null);
	public static final AttributeDefinition CAMERA_HEIGHT = new AttributeDefinition("OrbitCameraHeight", null, 4, null);
	public static final AttributeDefinition CAMERA_PIXELSIZE = new AttributeDefinition("OrbitCameraPixelSize", null, 7, null);
	public static final AttributeDefinition CAMERA_FOCAL_LENGTH = new AttributeDefinition("OrbitCameraFocalLength", null, 7, null);

	/** Photo dataset: camera distortion: k1,k2,k3,k4,k5,k6,p1,p2,p3,cx,cy,fx,fy (double) */
    public static final AttributeDefinition CAMERA_DISTORTION_K1 = new AttributeDefinition("OrbitCameraDistortionK1", null, 7, null);
    public static final AttributeDefinition CAMERA_DISTORTION_K2 = new AttributeDefinition("OrbitCameraDistortionK2", null, 7, null);
    public static final AttributeDefinition CAMERA_DISTORTION_K3 = new AttributeDefinition("OrbitCameraDistortionK3", null, 7, null);
    public static final AttributeDefinition CAMERA_DISTORTION_K4 = new AttributeDefinition("OrbitCameraDistortionK4", null, 7, null);
    public static final AttributeDefinition CAMERA_DISTORTION_K5 = new AttributeDefinition("OrbitCameraDistortionK5", null, 7, null);
    public static final AttributeDefinition CAMERA_DISTORTION_K6 = new AttributeDefinition("OrbitCameraDistortionK6", null, 7, null);
    public static final AttributeDefinition CAMERA_DISTORTION_P1 = new AttributeDefinition("OrbitCameraDistortionP1", null, 7, null);
    public static final AttributeDefinition CAMERA_DISTORTION_P2 = new AttributeDefinition("OrbitCameraDistortionP2", null, 7, null);
    public static final AttributeDefinition CAMERA_DISTORTION_P3 = new AttributeDefinition("OrbitCameraDistortionP3", null, 7, null);
    public static final AttributeDefinition CAMERA_DISTORTION_CX = new AttributeDefinition("OrbitCameraDistortionCX", null, 7, null);
    public static final AttributeDefinition CAMERA_DISTORTION_CY = new AttributeDefinition("OrbitCameraDistortionCY", null, 7, null);
    public static final AttributeDefinition CAMERA_DISTORTION_FX = new AttributeDefinition("OrbitCameraDistortionFX", null, 7, null);
    public static final AttributeDefinition CAMERA_DISTORTION_FY = new AttributeDefinition("OrbitCameraDistortionFY", null, 7, null);

	/** Photo dataset: camera delta position offset: x, y, z (double) */
	public static final AttributeDefinition CAMERA_DELTA_X = new AttributeDefinition("OrbitCameraDeltaX", null, 7, null);
	public static final AttributeDefinition CAMERA_DELTA_Y = new AttributeDefinition("OrbitCameraDeltaY", null, 7, null);
	public static final AttributeDefinition CAMERA_DELTA_Z = new AttributeDefinition("OrbitCameraDeltaZ", null, 7, null);

	/** Photo dataset: camera delta orientation offset: pan, tilt, roll (double) */
	public static final AttributeDefinition CAMERA_DELTA_PAN = new AttributeDefinition("OrbitCameraDeltaPan", null, 7, null);
	public static final AttributeDefinition CAMERA_DELTA_TILT = new AttributeDefinition("OrbitCameraDeltaTilt", null, 7, null);
	public static final AttributeDefinition CAMERA_DELTA_ROLL = new AttributeDefinition("OrbitCameraDeltaRoll", null, 7, null);


	/** Photo dataset: orientation of image in pixel buffer */
	public static final AttributeDefinition IMAGE_ORIENTATION = new AttributeDefinition("OrbitImageOrientation", null, 8, null);

	/** Photo dataset: file name and time in video */
	public static final AttributeDefinition VIDEO_FILENAME = new AttributeDefinition("OrbitVideoFileName", null, 8, null);
	/**
	 * The video file name and time are also not in ALL_ATTRIBUTES.
	 */
	public static final AttributeDefinition VIDEO_TIME = new AttributeDefinition("OrbitVideoTime", null, 4, null);


	/** Photo dataset: list of all standard attributes */
	public static final AttributeDefinition[] ALL_ATTRIBUTES = {
		PHOTO_ID, PHOTO_GROUP_ID, TIMESTAMP, METADATA, FILE_NAME,
		ORIENTATION_PAN, ORIENTATION_TILT, ORIENTATION_ROLL,
		CAMERA_NAME, CAMERA_DESCRIPTION, CAMERA_TYPE, CAMERA_SUBTYPE,
		CAMERA_FOV, CAMERA_ASPECT_RATIO,
		CAMERA_FOCAL_X, CAMERA_FOCAL_Y,
		CAMERA_WIDTH, CAMERA_HEIGHT, CAMERA_PIXELSIZE, CAMERA_FOCAL_LENGTH,
		CAMERA_DISTORTION_K1, CAMERA_DISTORTION_K2, CAMERA_DISTORTION_K3, CAMERA_DISTORTION_K4, CAMERA_DISTORTION_K5, CAMERA_DISTORTION_K6,
		CAMERA_DISTORTION_P1, CAMERA_DISTORTION_P2, CAMERA_DISTORTION_P3,
		CAMERA_DISTORTION_CX, CAMERA_DISTORTION_CY, CAMERA_DISTORTION_FX, CAMERA_DISTORTION_FY,
		CAMERA_DELTA_X, CAMERA_DELTA_Y, CAMERA_DELTA_Z,
		CAMERA_DELTA_PAN, CAMERA_DELTA_TILT, CAMERA_DELTA_ROLL,
		IMAGE_ORIENTATION
	};


	/**
	 * Find index of attribute name in list of attributes
	 *
	 * @param values
	 * @param name
	 * @return
	 */
	public static int indexOfName(AttributeDefinition[] values, final String name) {
		// Linear scan in which the first definition whose hasName matches wins, so with duplicate
		// names later entries are never found. A null array throws NullPointerException here.
		for (int i = 0; i < values.length; i++) {
			if (values[i].hasName(name)) {
				return i;
			}
		}
		// A missing name is an error here. Use checkIndexOfName where an attribute may be absent.
		throw new RuntimeException("PhotoAttributes : Attribute '" + name + "' not found");
	}

	/**
	 * Find index of attribute name in list of attributes
	 *
	 * @param values
	 * @param name
	 * @return -1 if not found
	 */
	public static int checkIndexOfName(AttributeDefinition[] values, final String name) {
		// This is the same scan as indexOfName, but absence is signalled with -1 instead of an
		// exception.
		for (int i = 0; i < values.length; i++) {
			if (values[i].hasName(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Find index of attribute in list of attributes
	 *
	 * @param values
	 * @param attribute
	 * @return
	 */
	public static int indexOf(AttributeDefinition values[], final AttributeDefinition attribute) {
		// The lookup is by name, not by identity, so a different definition object with the same
		// name matches.
		return indexOfName(values, attribute.getName());
	}

	/**
	 * Find index of attribute in list of attributes
	 *
	 * @param values
	 * @param attribute
	 * @return -1 if not found
	 */
	public static int checkIndexOf(AttributeDefinition values[], final AttributeDefinition attribute) {
		// The lookup is by name, like indexOf, but returns -1 when the name is not found.
		return checkIndexOfName(values, attribute.getName());
	}

	/**
	 * Get value of attribute
	 * 
	 * @param defs
	 * @param values
	 * @param name
	 * @param defvalue
	 * @return
	 */
	public static String getString(AttributeDefinition defs[], Object[] values, final String name, final String defvalue) {
		// find index of attribute
		int index = checkIndexOfName(defs, name);

		// found ?
		if (index < 0) {
			// A missing definition and a null value both give defvalue, so callers cannot tell the
			// two apart.
			return defvalue;
		}

		// no value ?
		Object value = values[index];
		// defs and values are parallel arrays: values[index] holds the value of defs[index]. A
		// values array shorter than defs throws ArrayIndexOutOfBoundsException for a name found
		// past its end.
		if (value == null) {
			return defvalue;
		}

		// return string value
		if (value instanceof String) {
			return (String)value;
		} else {
			// Any other type is turned into text by string concatenation. For example, Integer 42
			// gives "42" and Double 1.5 gives "1.5".
			return "" + value;
		}
	}

	/**
	 * Get value of attribute
	 * 
	 * @param defs
	 * @param values
	 * @param name
	 * @param defvalue
	 * @return
	 */
	public static int getInt(AttributeDefinition defs[], Object[] values, final String name, final int defvalue) {
		// find index of attribute
		int index = checkIndexOfName(defs, name);

		// found ?
		if (index < 0) {
			// A missing definition and a null value both give defvalue.
			return defvalue;
		}

		// no value ?
		Object value = values[index];
		if (value == null) {
			return defvalue;
		}

		// return integer value
		if (value instanceof Integer) {
			// Only an Integer is returned as is. A Long or a Double falls through to the text
			// parse below.
			return (Integer) value;
		} else {
			// The value's text is parsed by Numbers.getInteger, with defvalue passed as its
			// fallback. For example, Double 3.0 is parsed from "3.0".
			return Numbers.getInteger("" + value, defvalue);
		}
	}

	/**
	 * Get value of attribute
	 * 
	 * @param defs
	 * @param values
	 * @param name
	 * @param defvalue
	 * @return
	 */
	public static double getDouble(AttributeDefinition defs[], Object[] values, final String name, final double defvalue) {
		// find index of attribute
		int index = checkIndexOfName(defs, name);

		// found ?
		if (index < 0) {
			// A missing definition and a null value both give defvalue.
			return defvalue;
		}

		// no value ?
		Object value = values[index];
		if (value == null) {
			return defvalue;
		}

		// return double value
		if (value instanceof Double) {
			// Only a Double is unboxed directly. An Integer 5 goes through the text "5" and
			// Numbers.getDouble, with defvalue as its fallback.
			return (Double) value;
		} else {
			return Numbers.getDouble("" + value, defvalue);
		}
	}


	/** Hidden constructor */
	private PhotoAttributes() {
	}
}
