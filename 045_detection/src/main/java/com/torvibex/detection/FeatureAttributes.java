/*
 * Declares the feature attributes as pairs of a name constant and an AttributeDefinition built by
 * create, which sets the user name and appends the definition to ATTRIBUTES while the class
 * initializes. addFeatureAttributes walks that list and registers one function definition for
 * each, keeping the attribute's type and passing its name and user name through
 * DetectionAttributes. hasAttributeDefinition and getAttributeValue read a single attribute of an
 * object through an attribute set. Because the field initializers fill ATTRIBUTES, the list is
 * complete once the class is loaded, before any method can run.
 */
package com.torvibex.detection;

import com.torvibex.detection.detector.function.DetectorAttributeFunctionLibrary;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;

import java.util.ArrayList;

/**
 * The attributes of detected features. Each attribute has a name (e.g. Z_MINIMUM), the name under
 * which detectors store its value in the DETECTOR element (DetectionAttributes.getFD of the name)
 * and a definition whose user name is the readable form (e.g. "Z Minimum"). Not instantiable.
 */
public final class FeatureAttributes {

	/**
	 * Value written for a measure that could not be computed.
	 */
	public static final double MISSING_VALUE=-9999.0;

	/**
	 * All attribute definitions, in the order they are declared.
	 */
	private static final ArrayList<AttributeDefinition> ATTRIBUTES=new ArrayList<AttributeDefinition>();

	/**
	 * ATTRIBUTES has to be declared above this first create call: static initializers run top to
	 * bottom, and with the list declared below it would still be null here and class
	 * initialization would fail.
	 */
	public static final String ABSOLUTE_ANGLE="ABSOLUTE_ANGLE";
	/**
	 * Each definition object is both this public constant and the entry in ATTRIBUTES, so a change
	 * to one, such as a new user name, shows in the other and in what addFeatureAttributes
	 * registers later.
	 */
	public static final AttributeDefinition ABSOLUTE_ANGLE_ATTRIBUTE=create(ABSOLUTE_ANGLE,"Absolute Angle",7);

	/**
	 * The declarations follow the ASCII order of the name strings, and ATTRIBUTES keeps
	 * declaration order, so registration runs in that order; a new attribute placed elsewhere only
	 * changes its position in the list.
	 */
	public static final String ANGLE="ANGLE";
	public static final AttributeDefinition ANGLE_ATTRIBUTE=create(ANGLE,"Angle",7);

	public static final String ANGLE_FROM_CENTER="ANGLE_FROM_CENTER";
	public static final AttributeDefinition ANGLE_FROM_CENTER_ATTRIBUTE=create(ANGLE_FROM_CENTER,"Angle From Center",7);

	public static final String ANGLE_LEFT="ANGLE_LEFT";
	public static final AttributeDefinition ANGLE_LEFT_ATTRIBUTE=create(ANGLE_LEFT,"Angle Left",7);

	public static final String ANGLE_NEXT="ANGLE_NEXT";
	public static final AttributeDefinition ANGLE_NEXT_ATTRIBUTE=create(ANGLE_NEXT,"Angle Next",7);

	public static final String ANGLE_NORTH="ANGLE_NORTH";
	public static final AttributeDefinition ANGLE_NORTH_ATTRIBUTE=create(ANGLE_NORTH,"Angle North",7);

	public static final String ANGLE_PREVIOUS="ANGLE_PREVIOUS";
	public static final AttributeDefinition ANGLE_PREVIOUS_ATTRIBUTE=create(ANGLE_PREVIOUS,"Angle Previous",7);

	public static final String ANGLE_RIGHT="ANGLE_RIGHT";
	public static final AttributeDefinition ANGLE_RIGHT_ATTRIBUTE=create(ANGLE_RIGHT,"Angle Right",7);

	/**
	 * The name string is the exact key hasAttributeDefinition looks up in an attribute set and the
	 * input of DetectionAttributes.getFD, so its spelling must match the one models and detectors
	 * use.
	 */
	public static final String AREA="AREA";
	public static final AttributeDefinition AREA_ATTRIBUTE=create(AREA,"Area",7);

	/**
	 * The user name is also published as a constant, the same string the definition carries, so
	 * other code can match the readable form without repeating it.
	 */
	public static final String AREA_ID="AREA_ID";
	public static final String AREA_ID_USERNAME="Area ID";
	public static final AttributeDefinition AREA_ID_ATTRIBUTE=create(AREA_ID,AREA_ID_USERNAME,4);

	public static final String AREA_PIXELS_COUNT="AREA_PIXELS_COUNT";
	public static final AttributeDefinition AREA_PIXELS_COUNT_ATTRIBUTE=create(AREA_PIXELS_COUNT,"Area Pixels Count",4);

	public static final String AREA_PIXELS_WITH_CLEARANCE_PERCENTAGE="AREA_PIXELS_WITH_CLEARANCE_PERCENTAGE";
	public static final AttributeDefinition AREA_PIXELS_WITH_CLEARANCE_PERCENTAGE_ATTRIBUTE=create(AREA_PIXELS_WITH_CLEARANCE_PERCENTAGE,"Area Pixels With Clearance Percentage",7);

	/**
	 * Declared with type 8, like CLASS_LABEL, CLEARANCES, ERROR, MESSAGE_ERROR, SHAPE,
	 * TEMPLATE_ID, TYPE and TYPES; the number goes unchanged into the detector function.
	 */
	public static final String CHILD_TYPE="CHILD_TYPE";
	public static final AttributeDefinition CHILD_TYPE_ATTRIBUTE=create(CHILD_TYPE,"Child Type",8);

	public static final String CLASS="CLASS";
	public static final AttributeDefinition CLASS_ATTRIBUTE=create(CLASS,"Class",4);

	public static final String CLASS_LABEL="CLASS_LABEL";
	public static final AttributeDefinition CLASS_LABEL_ATTRIBUTE=create(CLASS_LABEL,"Class Label",8);

	/**
	 * CLEARANCES comes before the CLEARANCE_ names because the letter S sorts before the
	 * underscore in ASCII.
	 */
	public static final String CLEARANCES="CLEARANCES";
	public static final AttributeDefinition CLEARANCES_ATTRIBUTE=create(CLEARANCES,"Clearances",8);

	/**
	 * The clearance counts are declared with type 4 and the clearance heights below with type 7,
	 * the same split as between COUNT and DISTANCE.
	 */
	public static final String CLEARANCE_AREA_GROUND_POINTS_COUNT="CLEARANCE_AREA_GROUND_POINTS_COUNT";
	public static final AttributeDefinition CLEARANCE_AREA_GROUND_POINTS_COUNT_ATTRIBUTE=create(CLEARANCE_AREA_GROUND_POINTS_COUNT,"Clearance Area Ground Points Count",4);

	public static final String CLEARANCE_AREA_POINTS_COUNT="CLEARANCE_AREA_POINTS_COUNT";
	public static final AttributeDefinition CLEARANCE_AREA_POINTS_COUNT_ATTRIBUTE=create(CLEARANCE_AREA_POINTS_COUNT,"Clearance Area Points Count",4);

	public static final String CLEARANCE_GROUND_POINTS_COUNT="CLEARANCE_GROUND_POINTS_COUNT";
	public static final AttributeDefinition CLEARANCE_GROUND_POINTS_COUNT_ATTRIBUTE=create(CLEARANCE_GROUND_POINTS_COUNT,"Clearance Ground Points Count",4);

	public static final String CLEARANCE_POINTS_COUNT="CLEARANCE_POINTS_COUNT";
	public static final AttributeDefinition CLEARANCE_POINTS_COUNT_ATTRIBUTE=create(CLEARANCE_POINTS_COUNT,"Clearance Points Count",4);

	public static final String CLEARANCE_Z="CLEARANCE_Z";
	public static final AttributeDefinition CLEARANCE_Z_ATTRIBUTE=create(CLEARANCE_Z,"Clearance Z",7);

	public static final String CLEARANCE_Z_MINIMUM="CLEARANCE_Z_MINIMUM";
	public static final AttributeDefinition CLEARANCE_Z_MINIMUM_ATTRIBUTE=create(CLEARANCE_Z_MINIMUM,"Clearance Z Minimum",7);

	public static final String CLUSTER_SIZE="CLUSTER_SIZE";
	public static final AttributeDefinition CLUSTER_SIZE_ATTRIBUTE=create(CLUSTER_SIZE,"Cluster Size",4);

	public static final String COUNT="COUNT";
	public static final AttributeDefinition COUNT_ATTRIBUTE=create(COUNT,"Count",4);

	public static final String DENSITY="DENSITY";
	public static final AttributeDefinition DENSITY_ATTRIBUTE=create(DENSITY,"Density",7);

	public static final String DENSITY_AVERAGE="DENSITY_AVERAGE";
	public static final AttributeDefinition DENSITY_AVERAGE_ATTRIBUTE=create(DENSITY_AVERAGE,"Density Average",7);

	public static final String DIAMETER="DIAMETER";
	public static final AttributeDefinition DIAMETER_ATTRIBUTE=create(DIAMETER,"Diameter",7);

	public static final String DISTANCE="DISTANCE";
	public static final AttributeDefinition DISTANCE_ATTRIBUTE=create(DISTANCE,"Distance",7);

	/**
	 * ERROR and MESSAGE_ERROR are separate attributes with their own names; a value stored under
	 * one is not found under the other.
	 */
	public static final String ERROR="ERROR";
	public static final AttributeDefinition ERROR_ATTRIBUTE=create(ERROR,"Error",8);

	public static final String FEATURE_DETECTED="FEATURE_DETECTED";
	public static final AttributeDefinition FEATURE_DETECTED_ATTRIBUTE=create(FEATURE_DETECTED,"Feature Detected",4);

	public static final String GROUND_Z="GROUND_Z";
	public static final AttributeDefinition GROUND_Z_ATTRIBUTE=create(GROUND_Z,"Ground Z",7);

	public static final String HEIGHT="HEIGHT";
	/**
	 * Changing this user name changes the definition's user name and so the FD user name
	 * addFeatureAttributes derives from it.
	 */
	public static final String HEIGHT_USERNAME="Height";
	public static final AttributeDefinition HEIGHT_ATTRIBUTE=create(HEIGHT,HEIGHT_USERNAME,7);

	public static final String HIGH_INTENSITTY_POINTS_COUNT="HIGH_INTENSITTY_POINTS_COUNT";
	public static final AttributeDefinition HIGH_INTENSITTY_POINTS_COUNT_ATTRIBUTE=create(HIGH_INTENSITTY_POINTS_COUNT,"High Intensity Points Count",4);

	public static final String HIGH_INTENSITY_POINTS_PERCENTAGE="HIGH_INTENSITY_POINTS_PERCENTAGE";
	public static final AttributeDefinition HIGH_INTENSITY_POINTS_PERCENTAGE_ATTRIBUTE=create(HIGH_INTENSITY_POINTS_PERCENTAGE,"High Intensity Points Percentage",7);

	/**
	 * The name doubles as the user name, so the stored and readable forms are the same text.
	 */
	public static final String ID="ID";
	public static final AttributeDefinition ID_ATTRIBUTE=create(ID,"ID",4);

	public static final String IMAGE_ANNOTATION_SEQUENCE="IMAGE_ANNOTATION_SEQUENCE";
	public static final AttributeDefinition IMAGE_ANNOTATION_SEQUENCE_ATTRIBUTE=create(IMAGE_ANNOTATION_SEQUENCE,"Image Annotation Sequence",4);

	public static final String INCLINATION="INCLINATION";
	public static final AttributeDefinition INCLINATION_ATTRIBUTE=create(INCLINATION,"Inclination",7);

	public static final String INCLINATION_DELTA="INCLINATION_DELTA";
	public static final AttributeDefinition INCLINATION_DELTA_ATTRIBUTE=create(INCLINATION_DELTA,"Inclination Delta",7);

	public static final String INSIDE_ANNOTATION_BOUNDS="INSIDE_ANNOTATION_BOUNDS";
	public static final AttributeDefinition INSIDE_ANNOTATION_BOUNDS_ATTRIBUTE=create(INSIDE_ANNOTATION_BOUNDS,"Inside Annotation Bounds",4);

	/**
	 * INTENSITY and INTENSITY_AVERAGE carry type 7 while INTENSITY_MAXIMUM and INTENSITY_THRESHOLD
	 * carry type 4, so code reading them goes by each definition's own type rather than one type
	 * for the family.
	 */
	public static final String INTENSITY="INTENSITY";
	public static final AttributeDefinition INTENSITY_ATTRIBUTE=create(INTENSITY,"Intensity",7);

	public static final String INTENSITY_AVERAGE="INTENSITY_AVERAGE";
	public static final AttributeDefinition INTENSITY_AVERAGE_ATTRIBUTE=create(INTENSITY_AVERAGE,"Intensity Average",7);

	public static final String INTENSITY_MAXIMUM="INTENSITY_MAXIMUM";
	public static final AttributeDefinition INTENSITY_MAXIMUM_ATTRIBUTE=create(INTENSITY_MAXIMUM,"Intensity Maximum",4);

	public static final String INTENSITY_THRESHOLD="INTENSITY_THRESHOLD";
	public static final AttributeDefinition INTENSITY_THRESHOLD_ATTRIBUTE=create(INTENSITY_THRESHOLD,"Intensity Threshold",4);

	public static final String LENGTH="LENGTH";
	public static final AttributeDefinition LENGTH_ATTRIBUTE=create(LENGTH,"Length",7);

	public static final String MATCH_PERCENTAGE="MATCH_PERCENTAGE";
	public static final AttributeDefinition MATCH_PERCENTAGE_ATTRIBUTE=create(MATCH_PERCENTAGE,"Match Percentage",7);

	public static final String MATCH_PERCENTAGE_INSIDE="MATCH_PERCENTAGE_INSIDE";
	public static final AttributeDefinition MATCH_PERCENTAGE_INSIDE_ATTRIBUTE=create(MATCH_PERCENTAGE_INSIDE,"Match Percentage Inside",7);

	public static final String MATCH_PERCENTAGE_OUTSIDE="MATCH_PERCENTAGE_OUTSIDE";
	public static final AttributeDefinition MATCH_PERCENTAGE_OUTSIDE_ATTRIBUTE=create(MATCH_PERCENTAGE_OUTSIDE,"Match Percentage Outside",7);

	public static final String MESSAGE_ERROR="MESSAGE_ERROR";
	public static final AttributeDefinition MESSAGE_ERROR_ATTRIBUTE=create(MESSAGE_ERROR,"Message Error",8);

	/**
	 * NORMAL_X, NORMAL_Y and NORMAL_Z are three independent attributes; nothing here ties them
	 * together.
	 */
	public static final String NORMAL_X="NORMAL_X";
	public static final AttributeDefinition NORMAL_X_ATTRIBUTE=create(NORMAL_X,"Normal X",7);

	public static final String NORMAL_Y="NORMAL_Y";
	public static final AttributeDefinition NORMAL_Y_ATTRIBUTE=create(NORMAL_Y,"Normal Y",7);

	public static final String NORMAL_Z="NORMAL_Z";
	public static final AttributeDefinition NORMAL_Z_ATTRIBUTE=create(NORMAL_Z,"Normal Z",7);

	public static final String ORBIT_ORIENTATION_ROLL="ORBIT_ORIENTATION_ROLL";
	public static final AttributeDefinition ORBIT_ORIENTATION_ROLL_ATTRIBUTE=create(ORBIT_ORIENTATION_ROLL,"Orbit Orientation Roll",7);

	public static final String ORIENTATION_ABSOLUTE="ORIENTATION_ABSOLUTE";
	public static final AttributeDefinition ORIENTATION_ABSOLUTE_ATTRIBUTE=create(ORIENTATION_ABSOLUTE,"Orientation Absolute",7);

	public static final String ORIENTATION_FROM_TEMPLATE="ORIENTATION_FROM_TEMPLATE";
	public static final AttributeDefinition ORIENTATION_FROM_TEMPLATE_ATTRIBUTE=create(ORIENTATION_FROM_TEMPLATE,"Orientation From Template",7);

	/**
	 * The user name keeps SOID in capitals, as in the name.
	 */
	public static final String PARENT_SOID="PARENT_SOID";
	public static final AttributeDefinition PARENT_SOID_ATTRIBUTE=create(PARENT_SOID,"Parent SOID",4);

	public static final String PARTS_COUNT="PARTS_COUNT";
	public static final AttributeDefinition PARTS_COUNT_ATTRIBUTE=create(PARTS_COUNT,"Parts Count",4);

	public static final String PART_LENGTH="PART_LENGTH";
	public static final AttributeDefinition PART_LENGTH_ATTRIBUTE=create(PART_LENGTH,"Part Length",7);

	public static final String PART_WIDTH="PART_WIDTH";
	public static final AttributeDefinition PART_WIDTH_ATTRIBUTE=create(PART_WIDTH,"Part Width",7);

	/**
	 * PIXEL_COUNT and AREA_PIXELS_COUNT are different names and therefore different attributes.
	 */
	public static final String PIXEL_COUNT="PIXEL_COUNT";
	public static final AttributeDefinition PIXEL_COUNT_ATTRIBUTE=create(PIXEL_COUNT,"Pixel Count",4);

	public static final String PIXEL_DISTANCE_FROM_ANNOTATION="PIXEL_DISTANCE_FROM_ANNOTATION";
	public static final AttributeDefinition PIXEL_DISTANCE_FROM_ANNOTATION_ATTRIBUTE=create(PIXEL_DISTANCE_FROM_ANNOTATION,"Pixel Distance From Annotation",7);

	public static final String PIXEL_DISTANCE_RELATIVE_BOUNDS_HEIGHT="PIXEL_DISTANCE_RELATIVE_BOUNDS_HEIGHT";
	public static final AttributeDefinition PIXEL_DISTANCE_RELATIVE_BOUNDS_HEIGHT_ATTRIBUTE=create(PIXEL_DISTANCE_RELATIVE_BOUNDS_HEIGHT,"Pixel Distance Relative Bounds Height",7);

	public static final String PIXEL_DISTANCE_RELATIVE_BOUNDS_WIDTH="PIXEL_DISTANCE_RELATIVE_BOUNDS_WIDTH";
	public static final AttributeDefinition PIXEL_DISTANCE_RELATIVE_BOUNDS_WIDTH_ATTRIBUTE=create(PIXEL_DISTANCE_RELATIVE_BOUNDS_WIDTH,"Pixel Distance Relative Bounds Width",7);

	public static final String PIXEL_SIZE="PIXEL_SIZE";
	public static final AttributeDefinition PIXEL_SIZE_ATTRIBUTE=create(PIXEL_SIZE,"Pixel Size",7);

	public static final String POINTS_COUNT="POINTS_COUNT";
	public static final AttributeDefinition POINTS_COUNT_ATTRIBUTE=create(POINTS_COUNT,"Points Count",4);

	public static final String POINTS_COUNT_AVERAGE="POINTS_COUNT_AVERAGE";
	public static final AttributeDefinition POINTS_COUNT_AVERAGE_ATTRIBUTE=create(POINTS_COUNT_AVERAGE,"Points Count Average",7);

	public static final String POLE_ID="POLE_ID";
	public static final AttributeDefinition POLE_ID_ATTRIBUTE=create(POLE_ID,"Pole ID",4);

	public static final String PROFILE_POSITION="PROFILE_POSITION";
	public static final AttributeDefinition PROFILE_POSITION_ATTRIBUTE=create(PROFILE_POSITION,"Profile Position",7);

	/**
	 * The rutting angles carry type 7, like ANGLE and the other angle attributes.
	 */
	public static final String RUTTING_ANGLE_MAXIMUM="RUTTING_ANGLE_MAXIMUM";
	public static final AttributeDefinition RUTTING_ANGLE_MAXIMUM_ATTRIBUTE=create(RUTTING_ANGLE_MAXIMUM,"Rutting Angle Maximum",7);

	public static final String RUTTING_ANGLE_MINIMUM="RUTTING_ANGLE_MINIMUM";
	public static final AttributeDefinition RUTTING_ANGLE_MINIMUM_ATTRIBUTE=create(RUTTING_ANGLE_MINIMUM,"Rutting Angle Minimum",7);

	public static final String SHAPE="SHAPE";
	public static final AttributeDefinition SHAPE_ATTRIBUTE=create(SHAPE,"Shape",8);

	public static final String SPOTLIGHT_DIAMETER="SPOTLIGHT_DIAMETER";
	public static final AttributeDefinition SPOTLIGHT_DIAMETER_ATTRIBUTE=create(SPOTLIGHT_DIAMETER,"Spotlight Diameter",7);

	public static final String TEMPLATE_ID="TEMPLATE_ID";
	public static final AttributeDefinition TEMPLATE_ID_ATTRIBUTE=create(TEMPLATE_ID,"Template ID",8);

	public static final String TOTAL_VOLUME="TOTAL_VOLUME";
	public static final AttributeDefinition TOTAL_VOLUME_ATTRIBUTE=create(TOTAL_VOLUME,"Total Volume",7);

	/**
	 * The tree measures are separate names with one definition each; TREE_INCLINATION and
	 * TREE_TRUNK_INCLINATION are distinct attributes.
	 */
	public static final String TREE_CROWN_DIAMETER="TREE_CROWN_DIAMETER";
	public static final AttributeDefinition TREE_CROWN_DIAMETER_ATTRIBUTE=create(TREE_CROWN_DIAMETER,"Tree Crown Diameter",7);

	public static final String TREE_INCLINATION="TREE_INCLINATION";
	public static final AttributeDefinition TREE_INCLINATION_ATTRIBUTE=create(TREE_INCLINATION,"Tree Inclination",7);

	public static final String TREE_TRUNK_DIAMETER="TREE_TRUNK_DIAMETER";
	public static final AttributeDefinition TREE_TRUNK_DIAMETER_ATTRIBUTE=create(TREE_TRUNK_DIAMETER,"Tree Trunk Diameter",7);

	public static final String TREE_TRUNK_HEIGHT="TREE_TRUNK_HEIGHT";
	public static final AttributeDefinition TREE_TRUNK_HEIGHT_ATTRIBUTE=create(TREE_TRUNK_HEIGHT,"Tree Trunk Height",7);

	public static final String TREE_TRUNK_INCLINATION="TREE_TRUNK_INCLINATION";
	public static final AttributeDefinition TREE_TRUNK_INCLINATION_ATTRIBUTE=create(TREE_TRUNK_INCLINATION,"Tree Trunk Inclination",7);

	public static final String TYPE="TYPE";
	public static final AttributeDefinition TYPE_ATTRIBUTE=create(TYPE,"Type",8);

	public static final String TYPES="TYPES";
	public static final AttributeDefinition TYPES_ATTRIBUTE=create(TYPES,"Types",8);

	/**
	 * The only attribute declared with type 1.
	 */
	public static final String VOXEL_HAS_POINTS="VOXEL_HAS_POINTS";
	public static final AttributeDefinition VOXEL_HAS_POINTS_ATTRIBUTE=create(VOXEL_HAS_POINTS,"Voxel Has Points",1);

	public static final String VOXEL_SIZE="VOXEL_SIZE";
	public static final AttributeDefinition VOXEL_SIZE_ATTRIBUTE=create(VOXEL_SIZE,"Voxel Size",7);

	public static final String WIDTH="WIDTH";
	public static final AttributeDefinition WIDTH_ATTRIBUTE=create(WIDTH,"Width",7);

	public static final String WIDTH_AVERAGE="WIDTH_AVERAGE";
	public static final AttributeDefinition WIDTH_AVERAGE_ATTRIBUTE=create(WIDTH_AVERAGE,"Width Average",7);

	/**
	 * The width statistics use the short suffixes MAX and MIN, unlike Z_MAXIMUM, Z_MINIMUM and
	 * INTENSITY_MAXIMUM; lookups compare exact strings, so writers must use the spelling declared
	 * here.
	 */
	public static final String WIDTH_MAX="WIDTH_MAX";
	public static final AttributeDefinition WIDTH_MAX_ATTRIBUTE=create(WIDTH_MAX,"Width Max",7);

	public static final String WIDTH_MEDIAN="WIDTH_MEDIAN";
	public static final AttributeDefinition WIDTH_MEDIAN_ATTRIBUTE=create(WIDTH_MEDIAN,"Width Median",7);

	public static final String WIDTH_MIN="WIDTH_MIN";
	public static final AttributeDefinition WIDTH_MIN_ATTRIBUTE=create(WIDTH_MIN,"Width Min",7);

	public static final String WIDTH_X="WIDTH_X";
	public static final AttributeDefinition WIDTH_X_ATTRIBUTE=create(WIDTH_X,"Width X",7);

	public static final String WIDTH_Y="WIDTH_Y";
	public static final AttributeDefinition WIDTH_Y_ATTRIBUTE=create(WIDTH_Y,"Width Y",7);

	/**
	 * X, Y and Z use the single letter as both name and user name.
	 */
	public static final String X="X";
	public static final AttributeDefinition X_ATTRIBUTE=create(X,"X",7);

	public static final String Y="Y";
	public static final AttributeDefinition Y_ATTRIBUTE=create(Y,"Y",7);

	public static final String Z="Z";
	public static final AttributeDefinition Z_ATTRIBUTE=create(Z,"Z",7);

	public static final String Z_MAXIMUM="Z_MAXIMUM";
	/**
	 * Z_MAXIMUM and Z_MINIMUM publish their user names as constants, like AREA_ID and HEIGHT.
	 */
	public static final String Z_MAXIMUM_USERNAME="Z Maximum";
	public static final AttributeDefinition Z_MAXIMUM_ATTRIBUTE=create(Z_MAXIMUM,Z_MAXIMUM_USERNAME,7);

	public static final String Z_MINIMUM="Z_MINIMUM";
	public static final String Z_MINIMUM_USERNAME="Z Minimum";
	public static final AttributeDefinition Z_MINIMUM_ATTRIBUTE=create(Z_MINIMUM,Z_MINIMUM_USERNAME,7);

	/**
	 * Declared last, so Z_RANGE is the last entry of ATTRIBUTES and the last function
	 * addFeatureAttributes registers.
	 */
	public static final String Z_RANGE="Z_RANGE";
	public static final AttributeDefinition Z_RANGE_ATTRIBUTE=create(Z_RANGE,"Z Range",7);

	/**
	 * Creates an attribute definition and keeps it in the list of all attributes.
	 * 
	 * @param name Attribute name.
	 * @param userName User name.
	 * @param type Attribute type.
	 * @return Attribute definition.
	 */
	private static AttributeDefinition create(String name,String userName,int type) {
		// Only name and type go into the constructor; the user name is set on the same object
		// afterwards.
		AttributeDefinition attributeDefinition=new AttributeDefinition(name,null,type,null);
		attributeDefinition.setUserName(userName);
		// create is private and called only from the field initializers, so the list grows only
		// during class initialization and holds every attribute once it ends.
		ATTRIBUTES.add(attributeDefinition);
		return attributeDefinition;
	}

	/**
	 * Registers every feature attribute as a detector function (FD_ name, FD user name), so that
	 * attributes with such an expression take their value from the detected feature.
	 */
	public static void addFeatureAttributes() {
		// Each call builds new function definitions from the whole list and hands all of them to
		// the library again; what the library does with repeats is decided there.
		for(int i=0;i<ATTRIBUTES.size();i++) {
			AttributeDefinition attribute=ATTRIBUTES.get(i);
			// Only the type is copied unchanged; the name and, below, the user name both pass
			// through DetectionAttributes before registration.
			AttributeDefinition function=new AttributeDefinition(DetectionAttributes.getFD(attribute.getName()),null,attribute.getType(),null);
			function.setUserName(DetectionAttributes.getFDUsername(attribute.getUserName()));
			DetectorAttributeFunctionLibrary.addAttributeDefinition(function);
		}
	}

	/**
	 * Returns true when the attribute set holds the given attribute, by name or user name.
	 * 
	 * @param attributeSetDefinition Attribute set definition.
	 * @param attributeDefinition Attribute definition.
	 * @return True when present.
	 */
	public static boolean hasAttributeDefinition(AttributeSetDefinition attributeSetDefinition,AttributeDefinition attributeDefinition) {
		// False for a null set or a null definition.
		if(attributeSetDefinition==null || attributeDefinition==null) return false;
		// Looks the attribute up only by its name; a definition whose user name matches but whose
		// name differs is not found, and an index below 0 means absent.
		return attributeSetDefinition.indexOf(attributeDefinition.getName())>=0;
	}

	/**
	 * Returns the value of the given attribute of an object as text.
	 * 
	 * @param modelDefinition Model definition.
	 * @param attributeSetDefinition Attribute set definition.
	 * @param attributeDefinition Attribute definition.
	 * @param object Spatial information object.
	 * @return Value as text, or null when the object has no such attribute or no value.
	 */
	public static String getAttributeValue(ModelDefinition modelDefinition,AttributeSetDefinition attributeSetDefinition,AttributeDefinition attributeDefinition,SpatialInformationObject object) {
		// Null when the set lacks the attribute, decided before the object is touched; once the
		// set holds it, object must not be null.
		if(!hasAttributeDefinition(attributeSetDefinition,attributeDefinition)) return null;
		// The value is fetched by the set's name and the attribute's name, not by the definition
		// object itself.
		Object value=object.getAttribute(modelDefinition,attributeSetDefinition.getName(),attributeDefinition.getName());
		if(value==null) return null;
		// Any value becomes text through toString, so a Double 12.5 gives "12.5".
		return value.toString();
	}

	/**
	 * Not instantiable; constants and static helpers only.
	 */
	private FeatureAttributes() {
	}
}
