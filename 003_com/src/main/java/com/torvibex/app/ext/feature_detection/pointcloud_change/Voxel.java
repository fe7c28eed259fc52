/*
 * Represents one axis-aligned cell of a point-cloud comparison grid. It tallies how many points of
 * a first and a second cloud fall inside its bounds and, once counting is done, flags itself as
 * added or removed against a threshold. The grid calls countUp1 and countUp2 while sorting points,
 * then setVoxelChange; only after that do added() and removed() mean anything. For export,
 * getModel builds the attribute schema and getModelLegend fills the matching values, which
 * getSpatialInformationObject attaches to a point at the cell centre, so the two must keep the
 * same attribute order.
 */
package com.torvibex.app.ext.feature_detection.pointcloud_change;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionAttributes;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;

import java.util.ArrayList;

/**
 * A voxel is a rectangular bounding box with a volume of an element (cell) within a 3-dimensional grid.
 */
public class Voxel implements DetectionFeature.I_DetectionFeature {

	/**
	 * Identifier written into the exported object and the legend; stays 0 until setFeatureID is
	 * called.
	 */
	private int featureId;
	private SpatialBounds bounds;
	/**
	 * Points of the first cloud counted inside bounds; count2 does the same for the second cloud.
	 */
	private int count1 = 0;
	private int count2 = 0;
	/**
	 * Set only by setVoxelChange and never cleared, so a later call with another threshold can add
	 * a flag but not remove one.
	 */
	private boolean added = false;
	private boolean removed = false;

	/**
	 * Snapshots of the counts taken on every getModelLegend call; later countUp calls do not
	 * update them until the legend is requested again.
	 */
	private int pointCount1Legend;
	private int pointCount2Legend;
	private int deltaLegend;
	private int deltaAbsoluteLegend;

	public Voxel(SpatialBounds bounds) {
		this.bounds = bounds;
	}

	protected SpatialBounds getBounds() {
		return bounds;
	}

	protected Coord3dDouble getCenter() {
		return bounds.getCenter3D();
	}

	protected boolean contains(Coord3dDouble coord) {
		return bounds.contains3D(coord);
	}

	protected void countUp1() {
		count1 ++;
	}
	protected void countUp2() {
		count2 ++;
	}

	/**
	 * A cell is added when the first cloud has no points there and the second has at least
	 * threshold; removed is the mirror case. Example: threshold 3, count1 0, count2 5 gives added,
	 * while count1 2, count2 0 gives neither. With threshold 0 and both counts 0, both flags
	 * become true.
	 */
	protected void setVoxelChange(int threshold) {
		if (count1 == 0 && count2 >= threshold) added = true;
		if (count2 == 0 && count1 >= threshold) removed = true;
	}

	protected boolean added() {
		return added;
	}

	protected boolean removed() {
		return removed;
	}

	/**
	 * Attribute values come from getModelLegend and fill the first attribute set of the given
	 * definition. The geometry is a single 3D point at the cell centre, converted from srcCRS to
	 * EPSG. featureId should be set beforehand, because it becomes the object id.
	 */
	protected SpatialInformationObject getSpatialInformationObject(ModelDefinition addedModelDefinition,String modelType, String srcCRS, String EPSG) {
		AttributeSet attributes = AttributeSet.create(addedModelDefinition.getAttributeSet(0),
				0L,getModelLegend(modelType),true);
		SpatialPoint point = new SpatialPoint(CoordinateModel.CM_3D, new Coord3dDouble[]{bounds.getCenter3D()});

		return SpatialInformationObject.create(featureId, point.transformCRS(srcCRS,EPSG), attributes);
	}

	@Override
	public DetectedFeature getFeature(String sourceCRS,String targetCRS, String modelType) {
		return null;
	}

	@Override
	public DetectedFeature[] getFeatures(String sourceCRS,String targetCRS, String modelType) {
		return null;
	}

	@Override
	public Object[] getModelLegend(String modelType) {
		Object[] modelLegend;

		pointCount1Legend = count1;
		pointCount2Legend = count2;
		// Delta is second minus first, so gains are positive. Example: count1 7 and count2 3 give
		// delta -4 and absolute delta 4.
		deltaLegend = (count2 - count1);
		deltaAbsoluteLegend = Math.abs(deltaLegend);

		// For detector model types the values go into one feature legend built from descriptor and
		// text pairs. Otherwise a flat array is returned, whose order must match the attributes
		// added in getModel.
		if ( DetectionFeature.modelTypeDetector(modelType)){
			ArrayList fds = new ArrayList();
			ArrayList<String> descriptions = new ArrayList<String>();

			fds.add( DetectionAttributes.getFD(FeatureAttributes.ID) ); 	descriptions.add( "" + featureId) ;
			fds.add( DetectionAttributes.getFD(POINTS_COUNT_1) ); 		descriptions.add( "" + pointCount1Legend );
			fds.add( DetectionAttributes.getFD(POINTS_COUNT_2) ); 		descriptions.add( "" + pointCount2Legend );
			fds.add( DetectionAttributes.getFD(DELTA) ); 				descriptions.add( "" + deltaLegend );
			fds.add( DetectionAttributes.getFD(DELTA_ABSOLUTE) ); 		descriptions.add( "" + deltaAbsoluteLegend );

			modelLegend = new Object[]{DetectionFeature.createFeatureLegend(fds,descriptions)};
		}
		else {
			modelLegend  = new Object[]{featureId, pointCount1Legend, pointCount2Legend, deltaLegend, deltaAbsoluteLegend};
		}
		return modelLegend;
	}

	@Override
	public Object[] getModelLegend(String modelType, int index) {
		return null;
	}

	@Override
	public void getIntermediateResults(ArrayList<DetectedFeature> detectedFeatures, ArrayList<SpatialInformationObject> spatialObjects, ArrayList<SpatialPoint> spatialPoints,
									   ArrayList<SpatialLine> spatialLines, ArrayList<SpatialArea> spatialAreas) {

	}

	@Override
	public void setFeatureID(int id) {
		featureId = id;
	}

	@Override
	public int getFeatureID() {
		return featureId;
	}

	protected double getCount1(){
		return count1;
	}

	protected double getCount2(){
		return count2;
	}

	/**
	 * Uses the same sign rule as the legend delta: positive when the second cloud has more points
	 * in this cell.
	 */
	protected double getDelta(){
		return count2-count1;
	}

	/**
	 * Builds the schema that getModelLegend fills: the shared detection attribute set for detector
	 * types, or a default set with id, both counts, delta and absolute delta in that order. The
	 * model definition is 3D with id 1.
	 */
	protected  static Model getModel(String modelType){
		AttributeSetDefinition attributeSetDefinition = null;
		DetectionAttributes.getAttributeSetDefinition();

		if ( DetectionFeature.modelTypeDetector(modelType)){
			attributeSetDefinition = DetectionAttributes.getAttributeSetDefinition();
		}
		else {
			attributeSetDefinition = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
			attributeSetDefinition.add(FeatureAttributes.ID_ATTRIBUTE);
			attributeSetDefinition.add(POINTS_COUNT_1_ATTRIBUTE);
			attributeSetDefinition.add(POINTS_COUNT_2_ATTRIBUTE);
			attributeSetDefinition.add(DELTA_ATTRIBUTE);
			attributeSetDefinition.add(DELTA_ABSOLUTE_ATTRIBUTE);
		}

		ModelDefinition modelDefinition = ModelDefinition.create(1L,"Model",CoordinateModel.CM_3D,1,0,
				new AttributeSetDefinition[] {attributeSetDefinition});
		return Model.create(modelDefinition);
	}

	/**
	 * Attribute keys, display names and definitions. Each definition is created during class
	 * initialisation by looking up its key through DetectionAttributes.getFD.
	 */
	public static String POINTS_COUNT_1 = "PointCount1";
	public static String POINTS_COUNT_1_USERNAME = "Point Count 1";
	public static AttributeDefinition POINTS_COUNT_1_ATTRIBUTE = new AttributeDefinition(DetectionAttributes.getFD(POINTS_COUNT_1), null, 4,null);
	public static String POINTS_COUNT_2 = "PointCount2";
	public static String POINTS_COUNT_2_USERNAME = "Point Count 2";
	public static AttributeDefinition POINTS_COUNT_2_ATTRIBUTE = new AttributeDefinition(DetectionAttributes.getFD(POINTS_COUNT_2), null, 4,null);
	public static String DELTA = "PointCountDelta";
	public static String DELTA_USERNAME = "Point Count Delta";
	public static AttributeDefinition DELTA_ATTRIBUTE = new AttributeDefinition(DetectionAttributes.getFD(DELTA), null, 4,null);
	public static String DELTA_ABSOLUTE = "PointCountDeltaAbsolute";
	public static String DELTA_ABSOLUTE_USERNAME = "Point Count Delta Absolute";
	public static AttributeDefinition DELTA_ABSOLUTE_ATTRIBUTE = new AttributeDefinition(DetectionAttributes.getFD(DELTA_ABSOLUTE), null, 4,null);
	public static String AVG_POINTS_COUNT_1 = "AvgPointCount1";
	public static String AVG_POINTS_COUNT_1_USERNAME = "Average Point Count 1";
	public static AttributeDefinition AVG_POINTS_COUNT_1_ATTRIBUTE = new AttributeDefinition(DetectionAttributes.getFD(AVG_POINTS_COUNT_1), null, 7,null);
	public static String AVG_POINTS_COUNT_2 = "AvgPointCount2";
	public static String AVG_POINTS_COUNT_2_USERNAME = "Average Point Count 2";
	public static AttributeDefinition AVG_POINTS_COUNT_2_ATTRIBUTE = new AttributeDefinition(DetectionAttributes.getFD(AVG_POINTS_COUNT_2), null, 7,null);
	public static String AVG_DELTA = "AvgPointCountDelta";
	public static String AVG_DELTA_USERNAME = "Average Point Count Delta";
	public static AttributeDefinition AVG_DELTA_ATTRIBUTE = new AttributeDefinition(DetectionAttributes.getFD(AVG_DELTA), null, 7,null);
	public static String AVG_DELTA_ABSOLUTE = "AvgPointCountDeltaAbsolute";
	public static String AVG_DELTA_ABSOLUTE_USERNAME = "Average Point Count Delta Absolute";
	public static AttributeDefinition AVG_DELTA_ABSOLUTE_ATTRIBUTE = new AttributeDefinition(DetectionAttributes.getFD(AVG_DELTA_ABSOLUTE), null, 7,null);

}
