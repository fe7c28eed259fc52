/*
 * Holds one sampled position on a SearchLine together with its clearance result, and turns that
 * result into stored features. Callers first attach a Pixel with setContext and fill in the ground
 * height and the clearance point. They then call setFeatureLegend, which converts these into
 * display-unit legend values and point counts. The getSpatialInformationObject variants build
 * their attributes from those legend fields, so they must run after setFeatureLegend. The static
 * model-definition methods build the attribute schema, and its order matches the values that
 * getAttributeValues emits.
 */
package com.torvibex.app.ext.feature_detection.clearance_checker;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.detection.DetectionAttributes;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.util.DisplayCRSUtil;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.uif.util.unit.UnitManager;

import java.util.ArrayList;
import java.util.List;

public class SearchPoint {

    // object ID of the point
    private int id;

    // line in which this point is defined
    private SearchLine line;

    // coordinate values
    private Coord3dDouble coordinate;

    // clearance value
    private double clearance;

    // ground z value
    private double groundHeight;

    // pixel context of the point
    private Pixel pixel;

    // clearance point, null if none was found
    private OPoint3D clearancePoint;

    // z value paired with the clearance point (ground level below it)
    private double clearancePointZ;

    // legend attributes values
    private double legendClearance;
    private double legendXClearance;
    private double legendYClearance;
    private double legendZClearance;
    /**
     * Ground Z in display units. It is taken below the clearance point when one exists, otherwise
     * below the search coordinate.
     */
    private double legendZGround;
    /**
     * Sizes of the pixel context's clearance and ground coordinate lists, copied in
     * setFeatureLegend.
     */
    private int clearancePointsCount;
    private int groundPointsCount;


    /**
     * The pixel context and the clearance point start as null. setContext must be called before
     * setFeatureLegend, which reads the pixel's coordinate lists.
     */
    public SearchPoint(int id, Coord3dDouble coordinate, SearchLine line, double clearance) {
        this.id = id;
        this.coordinate = coordinate;
        this.line = line;
        this.clearance = clearance;
    }

    protected Coord3dDouble getCoordinate() { return this.coordinate; }

    protected void setContext(Pixel pixel) { this.pixel = pixel; }

    protected void setClearance(double clearance) { this.clearance = clearance; }

    protected void setGroundHeight(double zValue) { this.groundHeight = zValue; }

    /**
     * Fills every legend field from the current clearance state. The pixel set by setContext is
     * dereferenced unconditionally at the end, so it must be present. Without a clearance point,
     * the four clearance legend values all take noSample.
     */
    protected void setFeatureLegend(double noSample, String nativeCRS, String displayCRS) {
        if(clearancePoint != null) {
            this.legendClearance = UnitManager.getNewValue(0, this.clearance, nativeCRS);
            this.legendXClearance = DisplayCRSUtil.getPointX(nativeCRS, clearancePoint, displayCRS);
            this.legendYClearance = DisplayCRSUtil.getPointY(nativeCRS, clearancePoint, displayCRS);
            this.legendZClearance = UnitManager.getNewValue(3,
                    DisplayCRSUtil.getPointZ(nativeCRS, this.clearancePoint, displayCRS), displayCRS);
        }
        else {
            this.legendClearance = noSample; //no clearance point found
            this.legendXClearance = noSample;
            this.legendYClearance = noSample;
            this.legendZClearance = noSample;
        }

        // The ground point pairs with the clearance result. For example, a clearance point at (10,
        // 20, 5.2) with clearancePointZ 0.4 gives (10, 20, 0.4). With no clearance point, the
        // search coordinate's X/Y and groundHeight are used instead.
        OPoint3D groundPoint;
        if(clearancePoint != null)
            groundPoint = new OPoint3D(clearancePoint.getX(), clearancePoint.getY(), clearancePointZ, true);
        else
            groundPoint = new OPoint3D(coordinate.getX(), coordinate.getY(), groundHeight, true);

        // Unlike the clearance values, the ground Z is always converted and is never replaced by
        // noSample.
        this.legendZGround = UnitManager.getNewValue(3,
                DisplayCRSUtil.getPointZ(nativeCRS, groundPoint, displayCRS), displayCRS);

        this.clearancePointsCount = this.pixel.getClearanceCoordinates().size();
        this.groundPointsCount = this.pixel.getGroundCoordinates().size();
    }


    /**
     * Gets model definition for the detector.
     */
    protected static ModelDefinition getModelDefinition(Model inModel, String modelType) {
        // When the model type carries attributes, the eight detector definitions are appended
        // after either a fresh "Attributes" set or a copy of the input model's set. Otherwise the
        // fixed DetectionAttributes set is used.
        AttributeSetDefinition defAttSet;
        if(DetectionFeature.modelTypeAttributes(modelType)) {

            if (inModel == null)
                defAttSet = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
            else
                defAttSet = inModel.getDefinition().findAttributeSet("Attributes").copy();

            List<AttributeDefinition> attributes = getAttributeDefinitions();
            for (AttributeDefinition ad : attributes)
                defAttSet.add(ad);
        }
        else {
            defAttSet = DetectionAttributes.getAttributeSetDefinition();
        }

        // Differs from getModelDefinitionVerticalLine only in the two integer arguments passed to
        // ModelDefinition.create.
        ModelDefinition modelDefinition = ModelDefinition.create(
                1L, "Model", CoordinateModel.CM_3D,
                1, 0,
                new AttributeSetDefinition[]{defAttSet});

        return modelDefinition;
    }

    /**
     * Gets model definition for the clearances lines.
     */
    protected static ModelDefinition getModelDefinitionVerticalLine(Model inModel, String modelType) {
        AttributeSetDefinition defAttSet;
        if(DetectionFeature.modelTypeAttributes(modelType)) {
            if (inModel == null)
                defAttSet = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
            else
                defAttSet = inModel.getDefinition().findAttributeSet("Attributes").copy();

            List<AttributeDefinition> attributes = getAttributeDefinitions();
            for (AttributeDefinition ad : attributes)
                defAttSet.add(ad);
        }
        else {
            defAttSet = DetectionAttributes.getAttributeSetDefinition();
        }

        // Same attribute set as getModelDefinition; only the two integer arguments differ.
        ModelDefinition modelDefinition = ModelDefinition.create(
                1L, "Model", CoordinateModel.CM_3D,
                5, 1,
                new AttributeSetDefinition[]{defAttSet});

        return modelDefinition;
    }


    /**
     * Gets the list of attributes to be put into the database in the model "Attributes".
     */
    private static List<AttributeDefinition> getAttributeDefinitions() {
        // This order must stay in step with the values appended in getAttributeValues, from the ID
        // through to the ground point count. Reordering one without the other shifts every stored
        // value into the wrong column.
        List<AttributeDefinition> attributes = new ArrayList<AttributeDefinition>();
        attributes.add(FeatureAttributes.ID_ATTRIBUTE);
        attributes.add(FeatureAttributes.CLEARANCE_Z_ATTRIBUTE);
        attributes.add(FeatureAttributes.X_ATTRIBUTE);
        attributes.add(FeatureAttributes.Y_ATTRIBUTE);
        attributes.add(FeatureAttributes.CLEARANCE_Z_MINIMUM_ATTRIBUTE);
        attributes.add(FeatureAttributes.GROUND_Z_ATTRIBUTE);
        attributes.add(FeatureAttributes.CLEARANCE_POINTS_COUNT_ATTRIBUTE);
        attributes.add(FeatureAttributes.CLEARANCE_GROUND_POINTS_COUNT_ATTRIBUTE);

        return attributes;
    }

    /**
     * Gets the list of attribute values to be put into the database in the model "Attributes".
     *
     * @param groupID The common identifier to be used for the objects of the same group. Null if each object
     *                has its individual identifier.
     * @return Attribute values.
     */
    private Object[] getAttributeValues(Integer groupID, String modelType) {
        // Produces one of two shapes. In the first, the line's own values are followed by the ID
        // and seven legend values. In the second, a single-element array holds one legend object
        // built from parallel definition and value lists.
        Object[] attributes;
        if(DetectionFeature.modelTypeAttributes(modelType)) {
            List<Object> attributesList = new ArrayList<Object>();

            // The line's values come before the detector values. This matches getModelDefinition,
            // which appends the eight definitions after the input attributes.
            if (this.line.getAttributes() != null) {
                for (Object o : this.line.getAttributes()) //in case lines are annotated
                    attributesList.add(o);
            }

            // A null groupID stores this point's own id; otherwise every object of a group shares
            // the given identifier.
            if (groupID == null)
                attributesList.add(this.id);
            else
                attributesList.add(groupID);
            attributesList.add(this.legendClearance);
            attributesList.add(this.legendXClearance);
            attributesList.add(this.legendYClearance);
            attributesList.add(this.legendZClearance);
            attributesList.add(this.legendZGround);
            attributesList.add(this.clearancePointsCount);
            attributesList.add(this.groundPointsCount);

            attributes = attributesList.toArray(new Object[attributesList.size()]);
        }
        else
        {
            // The two lists are parallel: each definition is added together with its value
            // rendered as a string, so index i of one pairs with index i of the other.
            List attributesDefinitionList = new ArrayList<>();
            List<String> attributesLegendList = new ArrayList<String>();

            attributesDefinitionList.add(DetectionAttributes.getFD(FeatureAttributes.ID));
            if (groupID == null)
                attributesLegendList.add(this.id + "");
            else
                attributesLegendList.add(groupID + "");

            attributesDefinitionList.add(DetectionAttributes.getFD(FeatureAttributes.CLEARANCE_Z));
            attributesLegendList.add(this.legendClearance + "");

            attributesDefinitionList.add(DetectionAttributes.getFD(FeatureAttributes.X));
            attributesLegendList.add(this.legendXClearance + "");

            attributesDefinitionList.add(DetectionAttributes.getFD(FeatureAttributes.Y));
            attributesLegendList.add(this.legendYClearance + "");

            attributesDefinitionList.add(DetectionAttributes.getFD(FeatureAttributes.CLEARANCE_Z_MINIMUM));
            attributesLegendList.add(this.legendZClearance + "");

            attributesDefinitionList.add(DetectionAttributes.getFD(FeatureAttributes.GROUND_Z));
            attributesLegendList.add(this.legendZGround + "");

            attributesDefinitionList.add(DetectionAttributes.getFD(FeatureAttributes.CLEARANCE_POINTS_COUNT));
            attributesLegendList.add(this.clearancePointsCount + "");

            attributesDefinitionList.add(DetectionAttributes.getFD(FeatureAttributes.CLEARANCE_GROUND_POINTS_COUNT));
            attributesLegendList.add(this.groundPointsCount + "");

            // The whole legend travels as a single attribute value.
            attributes = new Object[1];
            attributes[0] = DetectionFeature.createFeatureLegend(attributesDefinitionList, attributesLegendList);
        }
        return attributes;
    }

    protected double getClearance() { return this.clearance; }

    protected OPoint3D getClearancePoint() { return this.clearancePoint; }

    /**
     * clearanceZ is the ground level under the clearance point. setFeatureLegend reads it for the
     * ground legend, and the vertical line uses it as its second endpoint.
     */
    protected void setClearancePoint(OPoint3D clearancePoint, double clearanceZ) {
        this.clearancePoint = clearancePoint;
        this.clearancePointZ = clearanceZ;
    }

    protected double getLegendClearance() {return this.legendClearance; }

    protected double getLegendXClearance() { return this.legendXClearance; }

    protected double getLegendYClearance() { return this.legendYClearance; }

    protected double getLegendZClearance() { return this.legendZClearance; }

    protected double getLegendZGround() { return this.legendZGround; }

    protected Pixel getPixelContext() { return pixel; }

    /**
     * @param modelType Type of the model for the creation of the Legend object definitions.
     */
    protected SpatialInformationObject getSpatialInformationObject(ModelDefinition md, String modelType, int id) {
        // Passing null as groupID makes the stored ID attribute this.id, while the object itself
        // takes the id argument.
        AttributeSet attributeSet = AttributeSet.create(md.getAttributeSet(0), 0L, getAttributeValues(null, modelType), true);
        return SpatialInformationObject.create(id, SpatialPoint.create(CoordinateModel.CM_3D, this.coordinate), attributeSet);
    }

    protected SpatialInformationObject getSpatialInformationObjectClearance(ModelDefinition md, String modelType, int id) {
        // Here the id argument is also the ID attribute. This method requires a non-null clearance
        // point.
        AttributeSet attributeSet = AttributeSet.create(md.getAttributeSet(0), 0L, getAttributeValues(id, modelType), true);
        return SpatialInformationObject.create(id, SpatialPoint.create(CoordinateModel.CM_3D, this.clearancePoint.getCoordinate()), attributeSet);
    }

    protected SpatialInformationObject getSpatialInformationObjectVerticalLine(ModelDefinition md, String modelType, int id) {
        AttributeSet attributeSet = AttributeSet.create(md.getAttributeSet(0), 0L, getAttributeValues(id, modelType), true);

        // The vertical segment keeps the clearance point's X/Y and runs from the clearance point's
        // Z to clearancePointZ.
        Coord3dDouble end = new Coord3dDouble(this.clearancePoint.getX(), this.clearancePoint.getY(), this.clearancePointZ);
        SpatialLine vertical = new SpatialLine(
                SPath.fromPart(
                        SPart.fromCoordinates(new Coord3dDouble[]{this.clearancePoint.getCoordinate(), end}, false)));

        return SpatialInformationObject.create(id, vertical, attributeSet);

    }

    /**
     * Dropping the point makes a later setFeatureLegend write noSample to the clearance legend
     * values. The stale clearancePointZ is then ignored, because it is only read when a point is
     * present.
     */
    protected void resetClearance(double newClearance) {
        this.clearance = newClearance;
        this.clearancePoint = null;
    }

}
