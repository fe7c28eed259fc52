/*
 * Turns a detected tree, or a bare coordinate, into a record of unit-converted measurements plus
 * an error text, and exposes it as a 3D point feature. Construction fills every measurement
 * through loadMeasurements, replacing any value whose lookup throws with
 * FeatureAttributes.MISSING_VALUE. getAttributes declares the attribute columns, getModelLegend
 * emits the matching values either as one detector feature legend or as a positional array, and
 * getSpatialInformationObject wraps that legend with the coordinate under the id given to setID.
 */
package com.torvibex.app.ext.feature_detection.trees;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.detection.DetectionAttributes;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbitx.uif.util.unit.UnitManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the different measurements of the tree.
 */
public class TreeCandidate {
    private int treeId;
    private Coord3dDouble coordinate;
    /**
     * Lengths are in the unit passed to the constructor, while the two inclinations are stored as
     * Tree returns them, without conversion; inclinationDelta is derived from those two.
     */
    private double trunkDiameter, trunkHeight, crownDiameter, treeHeight, trunkInclination, treeInclination, inclinationDelta;
    private String errorMessage;

    /**
     * The position comes from the tree's representation coordinate, so t must be non-null here
     * even though loadMeasurements tolerates a null tree.
     */
    public TreeCandidate(Tree t, String errorMessage, String unit){
        this.coordinate= t.getRepresentation();
        this.loadMeasurements(t, errorMessage, unit);
    }

    /**
     * Passing null to loadMeasurements makes every getter call there throw, so all six
     * measurements become MISSING_VALUE while the given error message is still kept.
     */
    public TreeCandidate(Coord3dDouble coord, String errorMessage, String unit){
        this.coordinate=coord;

        this.loadMeasurements(null, errorMessage, unit);
    }

    /**
     * Each measurement sits in its own try block, so one failing getter or a null tree leaves only
     * that field at MISSING_VALUE instead of aborting the rest. Lengths pass through
     * UnitManager.getNewValue with the requested unit; inclinations are copied as they are.
     */
    private void loadMeasurements(Tree t, String errorMessage, String unit){
        try {
            this.trunkDiameter = UnitManager.getNewValue(0,t.getTrunkDiameter(),unit);
        } catch (Exception e) {
            this.trunkDiameter = FeatureAttributes.MISSING_VALUE;
        }
        try {
            this.trunkHeight = UnitManager.getNewValue(0,t.getTrunkHeight(),unit);
        } catch (Exception e) {
            this.trunkHeight = FeatureAttributes.MISSING_VALUE;
        }
        try {
            this.crownDiameter = UnitManager.getNewValue(0,t.getCrownDiameter(),unit);
        } catch (Exception e) {
            this.crownDiameter = FeatureAttributes.MISSING_VALUE;
        }
        try {
            this.treeHeight = UnitManager.getNewValue(0,t.getTreeHeight(),unit);
        } catch (Exception e) {
            this.treeHeight = FeatureAttributes.MISSING_VALUE;
        }
        try {
            this.trunkInclination = t.getInclinationTrunk();
        } catch (Exception e) {
            this.trunkInclination = FeatureAttributes.MISSING_VALUE;
        }
        try {
            this.treeInclination = t.getInclinationTree();
        } catch (Exception e) {
            this.treeInclination = FeatureAttributes.MISSING_VALUE;
        }
        // The delta is the absolute difference, e.g. trunk 12.5 and tree 9.0 give 3.5; a NaN on
        // either side stores MISSING_VALUE instead of carrying NaN forward.
        if(Double.isNaN(this.trunkInclination)||Double.isNaN(this.treeInclination))this.inclinationDelta = FeatureAttributes.MISSING_VALUE;
        else this.inclinationDelta = Math.abs(this.trunkInclination-this.treeInclination);

        this.errorMessage=errorMessage;
    }

    /**
     * Set the id before calling getSpatialInformationObject or getModelLegend, otherwise both
     * report 0, the int default.
     */
    protected void setID(int id){
        this.treeId=id;
    }
    protected int getID(){
        return this.treeId;
    }

    /**
     * Adds the measurement columns in the same order that getModelLegend lists its values after
     * the id, with tree height published under the Z range attribute; keep the two orders in step
     * when adding or moving a column.
     */
    protected static void getAttributes(AttributeSetDefinition asd){
        asd.add(FeatureAttributes.TREE_TRUNK_DIAMETER_ATTRIBUTE);
        asd.add(FeatureAttributes.TREE_TRUNK_HEIGHT_ATTRIBUTE);
        asd.add(FeatureAttributes.TREE_CROWN_DIAMETER_ATTRIBUTE);
        asd.add(FeatureAttributes.Z_RANGE_ATTRIBUTE);
        asd.add(FeatureAttributes.TREE_TRUNK_INCLINATION_ATTRIBUTE);
        asd.add(FeatureAttributes.TREE_INCLINATION_ATTRIBUTE);
        asd.add(FeatureAttributes.INCLINATION_DELTA_ATTRIBUTE);
        asd.add(FeatureAttributes.MESSAGE_ERROR_ATTRIBUTE);
    }

    protected SpatialInformationObject getSpatialInformationObject(ModelDefinition md, String modelType){
        // The values come from getModelLegend, so the model type decides whether attribute set 0
        // receives one feature legend or the plain positional values.
        AttributeSet as = AttributeSet.create(md.getAttributeSet(0),0L,this.getModelLegend(modelType),true);
        SpatialPoint sp = new SpatialPoint(CoordinateModel.CM_3D,new Coord3dDouble[]{coordinate});
        return SpatialInformationObject.create(this.treeId,sp,as);
    }

    /**
     * For detector model types, feature descriptors and their values are collected into two
     * parallel lists, index for index, and merged into a single legend object; otherwise the raw
     * values are returned positionally in the same order. Numbers become text by string
     * concatenation, so a missing value appears as the text form of MISSING_VALUE.
     */
    public Object[] getModelLegend(String modelType){
        Object[] object;
        if(DetectionFeature.modelTypeDetector(modelType)){
            List lF = new ArrayList<>();
            //List of feature values
            List lVF = new ArrayList<>();

            lF.add(DetectionAttributes.getFD(FeatureAttributes.ID));
            lVF.add(this.treeId+"");
            lF.add(DetectionAttributes.getFD(FeatureAttributes.TREE_TRUNK_DIAMETER));
            lVF.add(this.trunkDiameter+"");
            lF.add(DetectionAttributes.getFD(FeatureAttributes.TREE_TRUNK_HEIGHT));
            lVF.add(this.trunkHeight+"");
            lF.add(DetectionAttributes.getFD(FeatureAttributes.TREE_CROWN_DIAMETER));
            lVF.add(this.crownDiameter+"");
            lF.add(DetectionAttributes.getFD(FeatureAttributes.Z_RANGE));
            // Tree height is reported under the Z range feature.
            lVF.add(this.treeHeight+"");
            lF.add(DetectionAttributes.getFD(FeatureAttributes.TREE_TRUNK_INCLINATION));
            lVF.add(this.trunkInclination+"");
            lF.add(DetectionAttributes.getFD(FeatureAttributes.TREE_INCLINATION));
            lVF.add(this.treeInclination+"");
            lF.add(DetectionAttributes.getFD(FeatureAttributes.INCLINATION_DELTA));
            lVF.add(this.inclinationDelta+"");
            lF.add(DetectionAttributes.getFD(FeatureAttributes.MESSAGE_ERROR));
            // Added as it is, so a null message stays null in the value list.
            lVF.add(this.errorMessage);
            object=new Object[]{DetectionFeature.createFeatureLegend(lF,lVF)};
        }
        else object = new Object[]{this.treeId,this.trunkDiameter,this.trunkHeight,this.crownDiameter, this.treeHeight, this.trunkInclination, this.treeInclination, this.inclinationDelta, this.errorMessage};
        return object;
    }

    protected Coord3dDouble getCoordinate(){
        return this.coordinate;
    }

    /**
     * Package-visible failure texts; whichever text a candidate is built with becomes its error
     * message value.
     */
    static String TRUNK_NOT_FOUND = "No coordinates found in coordinate's context.";
    static String CROWN_NOT_FOUND = "Error getting tree crown.";
    static String FAILED_TRUNK_HEIGHT = "Trunk height less than the minimum.";
    static String FAILED_TREE_HEIGHT = "Tree height less than the minimum";
    static String FAILED_TRUNK_CONSISTENCY = "More than 50% of the trunk does not have points.";
    static String FAILED_CROWN_DIAMETER = "Crown diameters less than the minimum.";
    static String FAILED_GROUND_OFFSET = "Tree too far from ground.";
}
