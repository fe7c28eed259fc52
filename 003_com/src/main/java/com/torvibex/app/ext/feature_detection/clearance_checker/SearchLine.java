/*
 * Holds one line feature with its source attributes and the search points sampled along it, and
 * tracks the point with the lowest clearance. The add method stores every point but ignores those
 * whose clearance equals the default when choosing the lowest. setFeatureLegend copies that
 * point's legend values, or the default when there is none, and getSpatialInformationObject then
 * writes the line with either the full attributes or a legend string. createClearanceCluster
 * merges the pixel contexts of the points.
 */
package com.torvibex.app.ext.feature_detection.clearance_checker;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.detection.DetectionAttributes;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a line along which clearance values are searched at search points, keeping the point with the lowest clearance.
 */
public class SearchLine {

    /**
     * Used as the object id of the output feature.
     */
    private int lineId;

    private SpatialLine line;

    private Object[] attributes;

    /**
     * Created on the first call to add and null before that.
     */
    private List<SearchPoint> searchPoints;

    /**
     * Stays null while every added point has the default clearance.
     */
    private SearchPoint lowestClearancePoint;

    private double legendClearance;

    private double legendXClearance;

    private double legendYClearance;

    private double legendZClearance;

    private double legendZGround;

    public SearchLine(int lineId, SpatialLine line, Object[] attributes) {
        this.lineId = lineId;

        this.line = line;

        this.attributes = attributes;
    }

    protected SpatialLine getLine() {
        return line;
    }

    protected Object[] getAttributes() {
        return attributes;
    }

    /**
     * Must run after all points are added, since it copies from whichever point is lowest at that
     * moment.
     */
    protected void setFeatureLegend(double defaultLegendValue) {
        if(lowestClearancePoint != null) {
            this.legendClearance = lowestClearancePoint.getLegendClearance();
            this.legendXClearance = lowestClearancePoint.getLegendXClearance();
            this.legendYClearance = lowestClearancePoint.getLegendYClearance();
            this.legendZClearance = lowestClearancePoint.getLegendZClearance();
            this.legendZGround = lowestClearancePoint.getLegendZGround();
        } else {
            this.legendClearance = defaultLegendValue;
            this.legendXClearance = defaultLegendValue;
            this.legendYClearance = defaultLegendValue;
            this.legendZClearance = defaultLegendValue;
            this.legendZGround = defaultLegendValue;
        }
    }

    /**
     * In attribute mode, appends six definitions to a copy of the source "Attributes" set (or to
     * an empty default set when there is no model), matching the six values added in
     * getSpatialInformationObject.
     */
    protected static ModelDefinition getModelDefinition(Model model, String modelType) {
        AttributeSetDefinition attributeDefinition;
        if(DetectionFeature.modelTypeAttributes(modelType)) {

            if(model == null)
                attributeDefinition  = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
            else {
                attributeDefinition  = model.getDefinition().findAttributeSet("Attributes").copy();
            }
            attributeDefinition.add(FeatureAttributes.ID_ATTRIBUTE);
            attributeDefinition.add(FeatureAttributes.CLEARANCE_Z_ATTRIBUTE);
            attributeDefinition.add(FeatureAttributes.X_ATTRIBUTE);
            attributeDefinition.add(FeatureAttributes.Y_ATTRIBUTE);
            attributeDefinition.add(FeatureAttributes.CLEARANCE_Z_MINIMUM_ATTRIBUTE);
            attributeDefinition.add(FeatureAttributes.GROUND_Z_ATTRIBUTE);

        } else {
            attributeDefinition = DetectionAttributes.getAttributeSetDefinition();
        }


        return ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 5, 1, new AttributeSetDefinition[]
                {attributeDefinition});
    }

    protected int getID() {
        return lineId;
    }

    /**
     * Every point is stored, but a clearance exactly equal to defaultClearance (exact double
     * equality) is left out of the minimum. Ties keep the earlier point; for example, clearances
     * -1, 3.2 and 2.8 with default -1 give 2.8.
     */
    protected void add(SearchPoint searchPoint, double defaultClearance) {
        if(searchPoints == null) {
            this.searchPoints = new ArrayList<>();
        }

        searchPoints.add(searchPoint);

        if(searchPoint.getClearance() == defaultClearance)
            return;


        if(lowestClearancePoint == null) {
            this.lowestClearancePoint = searchPoint;

        } else {
            if(searchPoint.getClearance() < lowestClearancePoint.getClearance())
                this.lowestClearancePoint = searchPoint;
        }
    }

    protected boolean hasSearchPoints() {
        if(searchPoints == null || searchPoints.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    protected List<SearchPoint> getSearchPoints() {
        return searchPoints;
    }

    protected SearchPoint getLowestClearancePoint() {
        return lowestClearancePoint;
    }

    protected boolean hasLowestClearance() {
        if(lowestClearancePoint == null)
            return false;

        return true;
    }

    /**
     * Expects at least one prior add, because it iterates searchPoints. Points without a pixel
     * context are skipped, and null is returned when no clearance coordinates are gathered.
     */
    protected ClearanceCluster createClearanceCluster() {
        ClusterPixel clusterPixel = new ClusterPixel();

        List<Coord3dDouble> clusterboundsCoordinates = new ArrayList<>();

        for(SearchPoint searchPoint : searchPoints) {
            Pixel pixel = searchPoint.getPixelContext();
            if(pixel != null) {
                clusterPixel.addPixel(pixel);
                clusterboundsCoordinates.addAll(pixel.getClearanceCoordinates());

            }
        }

        if(clusterboundsCoordinates.isEmpty()) {
            return null;
        }

        clusterPixel.setClearanceCoordinates(clusterboundsCoordinates);

        return new ClearanceCluster(clusterPixel);
    }

    protected SpatialInformationObject getSpatialInformationObject(ModelDefinition lineDefinition, String modelType) {

        AttributeSetDefinition attributeSetDefinition = lineDefinition.getAttributeSet(0);

        Object[] attributeValues;


        // Source attributes come first, followed by the id and five legend values.
        if(DetectionFeature.modelTypeAttributes(modelType)) {
            List<Object> list = new ArrayList<>();
            for(Object obj : getAttributes()) {
                list.add(obj);
            }

            list.add(this.lineId);
            list.add(this.legendClearance);
            list.add(this.legendXClearance);
            list.add(this.legendYClearance);
            list.add(this.legendZClearance);
            list.add(this.legendZGround);

            attributeValues = list.toArray(new Object[list.size()]);
        }

        else {
            // The legend string carries only the three height values, with no id, unlike the
            // area's legend.
            List descriptors = new ArrayList<>();
            List<String> values = new ArrayList<>();

            descriptors.add(DetectionAttributes.getFD(FeatureAttributes.CLEARANCE_Z));
            values.add("" + legendClearance);

            descriptors.add(DetectionAttributes.getFD(FeatureAttributes.CLEARANCE_Z_MINIMUM));
            values.add("" + legendZClearance);

            descriptors.add(DetectionAttributes.getFD(FeatureAttributes.GROUND_Z));
            values.add("" + legendZGround);

            String featureLegend = DetectionFeature.createFeatureLegend(descriptors, values);
            attributeValues = new Object[1];
            attributeValues[0] = featureLegend;

        }



        AttributeSet attributeSet = AttributeSet.create(attributeSetDefinition, 0L, attributeValues, true);

        // The geometry is the stored line as it was given.
        return SpatialInformationObject.create(lineId, line, attributeSet);

    }
}
