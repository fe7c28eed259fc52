/*
 * Turns one roof outline into a DetectedFeature the detection framework can use. getFeature builds
 * a one-attribute-set model with getModel and an attribute set whose legend comes from
 * getModelLegend for the same modelType. It then reprojects the outline from the detection CRS to
 * the point cloud CRS and wraps it with the id stored by setFeatureID. RooftopDetector sets that
 * id through addRooftop before it calls getFeature.
 */
package com.torvibex.app.ext.feature_detection.rooftops;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionAttributes;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;

import java.util.ArrayList;
import java.util.TreeMap;

public class Rooftop implements DetectionFeature.I_DetectionFeature {
	/**
	 * Outline in the detection CRS; it is wrapped in a new SpatialArea on every getFeature call
	 * and never changed here.
	 */
	private SPath path;
	/**
	 * Used as the spatial object id in getFeature; stays 0 until setFeatureID is called.
	 */
	private int featureId;

	public Rooftop(SPath path){
		this.path = path;
	}

	@Override
	public DetectedFeature getFeature(String detectionCRS, String pointcloudCRS, String modelType) {

		Model model = getModel(modelType);

		// Index 0 is the only attribute set definition that getModel creates, and the legend uses
		// the same modelType, so the definition and the legend values match.
		AttributeSet attributeSet = AttributeSet.create(model.getDefinition().getAttributeSet(0), 0l, getModelLegend(modelType), true);

		TreeMap<String, Object> properties = new TreeMap<>();

		// The outline is read as detectionCRS and output in pointcloudCRS, and the transform
		// result is cast back to SpatialArea.
		SpatialArea shape = (SpatialArea) new SpatialArea(path).transformCRS(detectionCRS, pointcloudCRS);

		SpatialInformationObject spatialObject = SpatialInformationObject.create(featureId, shape, attributeSet);

		return new DetectedFeature(model.getDefinition(), pointcloudCRS, spatialObject, properties, 100.0);
	}

	@Override
	public DetectedFeature[] getFeatures(String detectionCRS, String pointcloudCRS, String modelType) {
		return null;
	}

	/**
	 * Builds a new model on each call, with exactly one attribute set. Detector model types get
	 * the shared detection attribute set and any other type gets a default set named "Attributes".
	 * main also uses this to describe the printed features.
	 */
	protected static Model getModel(String modelType){
		DetectionAttributes.getAttributeSetDefinition();
		ModelDefinition definition;
		AttributeSetDefinition attributeSet;
		if(DetectionFeature.modelTypeDetector(modelType))
			attributeSet = DetectionAttributes.getAttributeSetDefinition();
		else
			attributeSet = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
		definition = ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 6, 2, new AttributeSetDefinition[]{attributeSet});
		return Model.create(definition);
	}

	@Override
	public Object[] getModelLegend(String modelType){
		Object[] legend;

		// Detector types get a one-element legend built from empty attribute and value lists, so
		// no rooftop-specific attributes are filled. Other types get an empty array.
		if(DetectionFeature.modelTypeDetector(modelType)) {
			ArrayList<String> attributes = new ArrayList<>();
			ArrayList<Object> attributesValue = new ArrayList<>();

			legend = new Object[]{DetectionFeature.createFeatureLegend(attributes, attributesValue)};
		}
		else {
			legend = new Object[]{};
		}
		return legend;
	}
	
	@Override
	public Object[] getModelLegend(String modelType, int index){
		return null;
	}

	/**
	 * Empty, so RooftopDetector reports no extra attributes for any spatial type.
	 */
	protected static AttributeDefinition[] getAttributeDefinitionList(){
		return new AttributeDefinition[]{};
	}

	@Override
	public void getIntermediateResults(ArrayList<DetectedFeature> detectedFeatures, ArrayList<SpatialInformationObject> spatialObjects, ArrayList<SpatialPoint> clickedPoints, ArrayList<SpatialLine> drawnLines, ArrayList<SpatialArea> boundingBox) {

	}
	
	/**
	 * RooftopDetector.addRooftop passes the 1-based position of the rooftop in its list.
	 */
	@Override
	public void setFeatureID(int ID) {
		this.featureId = ID;
	}
	
	@Override
	public int getFeatureID() {
		return 0;
	}

}
