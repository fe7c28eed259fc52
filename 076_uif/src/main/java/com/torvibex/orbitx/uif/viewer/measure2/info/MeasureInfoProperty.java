/*
 * Defines string keys for measured quantities as public constants, with no state or methods.
 * MeasureUtil.getAverageError2 compares its propertyName against PROPERTY_X, PROPERTY_Y and
 * PROPERTY_Z with equals to pick which error component to average, so the string values, not the
 * constant names, are what gets matched.
 */
package com.torvibex.orbitx.uif.viewer.measure2.info;

/**
 * Object information item
 */
public class MeasureInfoProperty {
	
	/**
	 * Only these three keys pick an error component in getAverageError2; any other key there still
	 * counts valid points but adds nothing, giving an average of 0.
	 */
	public static final String PROPERTY_X = "x";
	public static final String PROPERTY_Y = "y";
	public static final String PROPERTY_Z = "z";
	public static final String PROPERTY_DISTANCE_Z = "distanceZ";
	public static final String PROPERTY_DISTANCE_XY = "distanceXY";
	public static final String PROPERTY_DISTANCE_XYZ = "distanceXYZ";
	public static final String PROPERTY_LENGTH_Z = "lengthZ";
	public static final String PROPERTY_LENGTH_XY = "lengthXY";
	public static final String PROPERTY_LENGTH_XYZ = "lengthXYZ";
	public static final String PROPERTY_HEIGHT = "height";
	public static final String PROPERTY_AREA_XY = "areaXY";
	public static final String PROPERTY_AREA_XYZ = "areaXYZ";
	public static final String PROPERTY_SLOPE = "slope";
	public static final String PROPERTY_SLANT = "slant";
	public static final String PROPERTY_CLEARANCE = "clearance";
	public static final String PROPERTY_SPAN = "span";
	public static final String PROPERTY_WIDTH = "width";
	public static final String PROPERTY_RADIUS = "radius";
	public static final String PROPERTY_VOLUME = "volume";
	public static final String PROPERTY_BASELINE1 = "baseline1";
	public static final String PROPERTY_BASELINE2 = "baseline2";
	/**
	 * The error keys use the same XYZ, XY and Z suffixes as the distance and length keys, yet
	 * getAverageError2 matches none of them.
	 */
	public static final String PROPERTY_ERROR_XYZ = "errorXYZ";
	public static final String PROPERTY_ERROR_XY = "errorXY";
	public static final String PROPERTY_ERROR_Z = "errorZ";
	public static final String PROPERTY_HEADING = "heading";
	public static final String PROPERTY_ANGLE = "angle";
	public static final String PROPERTY_REF_LENGTH = "referenceLength";
	public static final String PROPERTY_REF_DISTANCE_XYZ = "referenceDistanceXYZ";
	public static final String PROPERTY_REF_DISTANCE_XY = "referenceDistanceXY";
	public static final String PROPERTY_REF_DISTANCE_Z = "referenceDistanceZ";
	public static final String PROPERTY_CENTER_Z_RANGE = "centerZRange";
	public static final String PROPERTY_CENTER_Z_MIN = "centerZMin";
	public static final String PROPERTY_CENTER_Z_MAX = "centerZMax";
	public static final String PROPERTY_ATTACHMENTS = "attachments";
	public static final String PROPERTY_FEATURE_DETECTED = "featureDetected";

	
}
