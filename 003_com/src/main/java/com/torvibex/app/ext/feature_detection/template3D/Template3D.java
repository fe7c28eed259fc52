package com.torvibex.app.ext.feature_detection.template3D;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.math_tools.Percents;
import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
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
import java.util.List;
import java.util.TreeMap;

/**
 * With the use of this class you can create template features to be used as the basis for
 * creation of the {@link DetectedFeature}s.
 *
 */
public class Template3D implements DetectionFeature.I_DetectionFeature {
    //ID of the feature
    private int featureID;
    //Original CRS
    private String crs;
    //Projection of the feature
    private Projection projection;
    //Bounding box of the projection
    private SpatialBounds bounds;


    /**
     * Constructor for the Template3D class.
     * @param projection Projection acting as the basis for this feature.
     * @param crs Original CRS.
     */
    public Template3D(Projection projection, String crs){
        // Neither argument is checked; a null projection fails on first use, not here.
        this.projection = projection;
        this.crs = crs;
    }

    /**
     * A method for obtaining the bounding box of the feature.
     * @return The bounding box.
     */
    protected SpatialBounds getBounds() {
        //Measure it only once
        if (bounds == null) {
            // Computed once and cached, so later changes to the projection's coordinates do not
            // move the cached box.
            bounds = PointsUtils.getBounds(projection.getCoordinates());
        }
        return bounds;
    }

    /**
     * A method for obtaining the list of coordinates that is used by this feature.
     * @return The coordinate list.
     */
    protected List<Coord3dDouble> getCoordinates(){
        return projection.getCoordinates();
    }

    /**
     * A method for checking whether the given bounds overlap this feature.
     * @param bounds Bounds we expect an overlap with; transformed in place to this feature's CRS.
     * @param sourceCRS CRS of the given bounds
     * @return If an overlap exists.
     */
    protected boolean overlaps(SpatialBounds bounds, String sourceCRS) {
        //Transform to the "this" crs
        bounds.transformCRS(sourceCRS, crs);
        // getBounds() fills the field as a side effect, so the field is read directly afterwards.
        if (this.bounds == null) {
            getBounds();
        }
        if (this.bounds.hasOverlap3D(bounds)){
            return true;
        }
        return false;
    }

    @Override
    public void getIntermediateResults(ArrayList<DetectedFeature> detectedFeatures, ArrayList<SpatialInformationObject> objects,
                                       ArrayList<SpatialPoint> spatialPoints, ArrayList<SpatialLine> spatialLines, ArrayList<SpatialArea> spatialAreas){
        //Anchors
        Coord3dDouble anchors [];
        // A projection without anchors adds nothing; the other result lists are never touched
        // here.
        if ((anchors = projection.getAnchors()) != null){
            for (Coord3dDouble coord3dDouble : anchors) {
                // Each anchor becomes its own 3D point, built from copy() rather than the
                // projection's instance.
                spatialPoints.add(SpatialPoint.create(CoordinateModel.CM_3D, coord3dDouble.copy()));
            }
        }
    }

    @Override
    public void setFeatureID(int ID) {
        this.featureID = ID;
    }

    @Override
    public int getFeatureID() {
        return featureID;
    }

    /**
     * Both branches yield six values in the order of getModel's attribute set and
     * getAttributeDefinitionList; reordering one requires reordering all three.
     */
    @Override
    public Object[] getModelLegend(String type){
        Object legend[];
        //Which model type should we default?
        if (DetectionFeature.modelTypeDetector(type)) {
            // Keys and values are parallel lists, so every key add must be followed by its value
            // add.
            List keys = new ArrayList<>();
            List values = new ArrayList<>();

            keys.add(DetectionAttributes.getFD(FeatureAttributes.ID));
            values.add("" + featureID);

            keys.add(DetectionAttributes.getFD(FeatureAttributes.TEMPLATE_ID));
            values.add(projection.getTemplateID());

            keys.add(DetectionAttributes.getFD(FeatureAttributes.MATCH_PERCENTAGE_INSIDE));
            // The detector legend stores the percentage as text rounded to two decimal places; the
            // other branch keeps the unrounded number.
            values.add("" + Percents.convertToNDecimalPlaces(Percents.convertToPercent(projection.getMatchIN()), 2));

            keys.add(DetectionAttributes.getFD(FeatureAttributes.MATCH_PERCENTAGE_OUTSIDE));
            values.add("" + Percents.convertToNDecimalPlaces(Percents.convertToPercent(projection.getMatchOUT()), 2));

            keys.add(DetectionAttributes.getFD(FeatureAttributes.ORIENTATION_FROM_TEMPLATE));
            values.add(projection.getOffsetOrientation());

            keys.add(DetectionAttributes.getFD(FeatureAttributes.ORIENTATION_ABSOLUTE));
            values.add(projection.getAbsoluteOrientation());

            legend = new Object[]{DetectionFeature.createFeatureLegend(keys, values)};
        } else {
            // Orientations are numbers in degrees, as their attributes hold them; null when unknown.
            legend = new Object[]{featureID, projection.getTemplateID(),
                    Percents.convertToPercent(projection.getMatchIN()), Percents.convertToPercent(projection.getMatchOUT()),
                        orientation(projection.getOffsetOrientation()), orientation(projection.getAbsoluteOrientation())};
        }

        return legend;
    }

    private static Double orientation(String degrees) {
        return Projection.NA.equals(degrees) ? null : Double.valueOf(degrees);
    }

    @Override
    public Object[] getModelLegend(String type, int featureID) {
        return null;
    }

    @Override
    public DetectedFeature [] getFeatures(String sourceCRS, String targetCRS, String type){
        return null;
    }

    /**
     * Unlike getIntermediateResults, this requires anchors to be non-null. All anchors become one
     * multi-position point, and the array clone is shallow, so the coordinate objects themselves
     * are shared.
     */
    @Override
    public DetectedFeature getFeature(String sourceCRS, String targetCRS, String type) {
        //Model
        Model model = getModel(type);

        //Geometry
        Coord3dDouble position[] = projection.getAnchors().clone();
        //Transform CRS.
        SpatialPoint spatialPoint = (SpatialPoint) new SpatialPoint(CoordinateModel.CM_3D, position)
                .transformCRS(sourceCRS, targetCRS);

        //Attributes
        //Attribute set
        AttributeSet attributeSet = AttributeSet.create(model.getDefinition().getAttributeSet(0), 0L, getModelLegend(type), true);

        //Spatial information object
        SpatialInformationObject spatialInformationObject = SpatialInformationObject.create(featureID, spatialPoint, attributeSet);

        //Classes
        TreeMap<String, Object> classes = new TreeMap<>();
        // The class map is always empty. The last argument is the raw inside match value, not the
        // percentage shown in the legend.
        return new DetectedFeature(model.getDefinition(), targetCRS, spatialInformationObject,
                classes, projection.getMatchIN());
    }

    /**
     * Creates a model for this type of a feature.
     * @param type Type of the model that we want to create.
     * @return The detector's default attribute set model, or a model with the template attributes.
     */
    public static Model getModel(String type){
        //Atributes
        AttributeSetDefinition attributeSetDef;

        //Default model?
        if (DetectionFeature.modelTypeDetector(type)) {
            // The detector type takes the shared attribute set definition and ignores the template
            // attributes listed below.
            attributeSetDef = DetectionAttributes.getAttributeSetDefinition();
        } else {
            attributeSetDef = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
            attributeSetDef.add(FeatureAttributes.ID_ATTRIBUTE);
            attributeSetDef.add(FeatureAttributes.TEMPLATE_ID_ATTRIBUTE);
            attributeSetDef.add(FeatureAttributes.MATCH_PERCENTAGE_INSIDE_ATTRIBUTE);
            attributeSetDef.add(FeatureAttributes.MATCH_PERCENTAGE_OUTSIDE_ATTRIBUTE);
            attributeSetDef.add(FeatureAttributes.ORIENTATION_FROM_TEMPLATE_ATTRIBUTE);
            attributeSetDef.add(FeatureAttributes.ORIENTATION_ABSOLUTE_ATTRIBUTE);
        }

        //Model
        return Model.create(ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 1, 0,
                new AttributeSetDefinition[]{attributeSetDef}));

    }

    /**
     * A method for retrieving the attribute definitions.
     * @return Attribute definitions.
     */
    public static AttributeDefinition [] getAttributeDefinitionList(){
        // A new array is built on each call, so callers may modify it without affecting later
        // calls.
        return new AttributeDefinition[]{FeatureAttributes.ID_ATTRIBUTE, FeatureAttributes.TEMPLATE_ID_ATTRIBUTE,
                FeatureAttributes.MATCH_PERCENTAGE_INSIDE_ATTRIBUTE, FeatureAttributes.MATCH_PERCENTAGE_OUTSIDE_ATTRIBUTE,
                FeatureAttributes.ORIENTATION_FROM_TEMPLATE_ATTRIBUTE, FeatureAttributes.ORIENTATION_ABSOLUTE_ATTRIBUTE};
    }

}
