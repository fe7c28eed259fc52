package com.torvibex.app.ext.feature_detection.reflectors;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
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
import com.torvibex.orbit.core.object.spatial.SpatialPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A detected reflector point with its id, intensity and distance to the path, which it can turn
 * into a spatial information object for output.
 */
public class Reflector {

    // The id of the reflector
    private int featureId;
    // The position
    private Coord3dDouble location;
    // The intensity
    private double intensity;
    // The distance to the path
    private double distanceToLine;

    /**
     * Create a reflector corresponding to the given location.
     *
     * @param location
     *            The location of the reflector
     */
    public Reflector(Coord3dDouble location) {
        // The coordinate is stored by reference, so later changes to it by the caller show up in
        // this reflector.
        this.location = location;
    }

    /**
     * Set the intensity of this reflector.
     * @param intensity
     */
    protected void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    /**
     * Set the distance to the track.
     * @param distanceToLine
     */
    protected void setDistanceToLine(double distanceToLine) {
        this.distanceToLine = distanceToLine;
    }


    /**
     * Set the id for this reflector.
     * @param id
     */
    protected void setID(int id) {
        this.featureId = id;
    }

    /**
     * Get the model definition
     */
    protected static ModelDefinition getModelDefinition(String modelType) {
        DetectionAttributes.getAttributeSetDefinition();
        AttributeSetDefinition attributeSet;
        // Detector model types use the shared detection attribute set. Other types get a default
        // set built from the three attributes of getAttributeDefinitionList.
        if (DetectionFeature.modelTypeDetector(modelType)) {
            // Use the detection attribute set for the model
            attributeSet = DetectionAttributes.getAttributeSetDefinition();
        } else {
            attributeSet =  new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
            for (AttributeDefinition attribute : getAttributeDefinitionList()) {
                attributeSet.add(attribute);
            }
        }
        // The model definition uses id 1, the name "Model", 3D coordinates and the single
        // attribute set chosen above.
        return Model.create(ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 1, 0, new AttributeSetDefinition[]{attributeSet})).getDefinition();
    }

    /**
     * Obtain the list of attributes that may be reported for features of this type.
     */
    protected static AttributeDefinition[] getAttributeDefinitionList() {
        return new AttributeDefinition[]{
                FeatureAttributes.ID_ATTRIBUTE,
                FeatureAttributes.INTENSITY_ATTRIBUTE,
                FeatureAttributes.DISTANCE_ATTRIBUTE
        };
    }

    /**
     * Returns the spatial information object of this reflector, with its point transformed to the target CRS.
     * @param modelDefinition
     * @param modelType
     * @param inputCRS
     * @param targetCRS
     */
    protected SpatialInformationObject getSpatialInformationObject(ModelDefinition modelDefinition, String modelType, String inputCRS, String targetCRS) {
        // Create the corresponding spatial information object
        AttributeSet attributes = AttributeSet.create(modelDefinition.getAttributeSet(0), 0L, getModelLegend(modelType), true);
        SpatialPoint spatialPoint = new SpatialPoint(CoordinateModel.CM_3D, new Coord3dDouble[]{this.location});
        // Only the output point is reprojected from inputCRS to targetCRS. The stored location
        // stays in the input CRS.
        SpatialPoint transfSpatialPoint = (SpatialPoint) spatialPoint.transformCRS(inputCRS, targetCRS);
        // featureId becomes the object id. If setID was never called, it is the int default 0.
        return SpatialInformationObject.create(featureId, transfSpatialPoint, attributes);
    }

    /**
     * Get the legend for the model attributes contained in this reflector
     */
    protected Object[] getModelLegend(String modelType) {
        // The legend shape must match the attribute set that getModelDefinition picks for the same
        // modelType. Detector types get one feature legend with values as text. Other types get
        // id, intensity and distance in the order of getAttributeDefinitionList.
        if (DetectionFeature.modelTypeDetector(modelType)) {
            List feature_definition = new ArrayList();
            List detected_values = new ArrayList();

            // Add information about the reflector
            feature_definition.add(DetectionAttributes.getFD(FeatureAttributes.ID));
            detected_values.add(this.featureId + "");
            feature_definition.add(DetectionAttributes.getFD(FeatureAttributes.INTENSITY));
            // Intensity is held as a double, so its text shows a decimal part. For example, an
            // intensity of 5 becomes "5.0".
            detected_values.add(this.intensity + "");
            feature_definition.add(DetectionAttributes.getFD(FeatureAttributes.DISTANCE));
            detected_values.add(this.distanceToLine + "");

            Object[] legend = new Object[]{DetectionFeature.createFeatureLegend(feature_definition, detected_values)};
            return legend;
        } else {
            return new Object[]{featureId, intensity, distanceToLine};
        }
    }

    /**
     * Get the (3D) point object defined by this reflector.
     */
    protected SpatialPoint getSpatialPoint() {
        // Unlike getSpatialInformationObject, this applies no CRS transform, so the point stays in
        // the location's own CRS.
        return SpatialPoint.create(CoordinateModel.CM_3D, this.location);
    }
}
