/*
 * Models one pole as a cloud of 3D points with cached bounds, and turns it into exported
 * attributes and a located point. Points come in through a constructor and can be absorbed from
 * overlapping poles by merge. calculateWidthAndInclination then slices the cloud by Z to get
 * diameter statistics and a fitted axis line. setFeatureLegend converts those values for display,
 * and fillLegendDefaults replaces anything still null with MISSING_VALUE so buildAttributeValues
 * can emit either a value row or a legend. The export methods place the feature at
 * bottomCoordinate, which is computed only while it is null, and transform it between CRS codes; a
 * pole from createFailedPole has no points and sits at its seed point.
 */
package com.torvibex.app.ext.feature_detection.poles;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.detection.SeedPoint;
import com.torvibex.app.ext.feature_detection.math_tools.Statistics;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionAttributes;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.util.DisplayCRSUtil;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.LineFinder;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbitx.uif.util.unit.UnitManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * A pole, with height, width, inclination and nature information.
 */
public class Pole {

    /*Points compoing the pole*/
    private List<Coord3dDouble> coordinates;
    /*Spatial limits of the points coposing the pole*/
    private SpatialBounds bounds;
    /*An error while computing attributes of this pole*/
    private String error;
    /*The line chosen for the inclination*/
    private OLine3D inclinationLine;
    /**
     * Used as the object id of every SpatialInformationObject built here and as the default for
     * idValue; getPoleID returns it as text.
     */
    private int featureID;

    /** The id affected to this pole */
    private Integer idValue;
    /** The lowest z of this pole */
    private Double zMinimum;
    /** The highest z of this pole */
    private Double zMaximum;
    /** The z range of the pole */
    private Double zRange;
    /** The minimum computed diameter for this pole */
    private Double widthMin;
    /** The maximum computed diameter for this pole */
    private Double widthMax;
    /** The median computed diameter for this pole */
    private Double widthMedian;
    /** The average computed diameter for this pole */
    private Double widthAverage;
    /** The inclination of the pole against on the Z-axis */
    private Double inclination;
    /** Is this feature detected (=1) */
    private Integer featureDetected;

    /**
     * Last position written by getBottomCoordinate or taken from the seed point. The export
     * methods compute it only while it is null, so a feature already placed does not move when
     * points are later merged.
     */
    private Coord3dDouble bottomCoordinate;
    /**
     * Set only by setSeedPointInfo; gives the location of a failed pole and the starting attribute
     * values in buildAttributeValues.
     */
    private SeedPoint seedPoint;


    /**
     * Every constructor sets this to true and only setNotDetected clears it; it picks seed point
     * versus bounds for location and drives featureDetected.
     */
    private boolean successful;
    /**
     * Cache for getIntermediateResults, so the transformed ground point is built once per pole.
     */
    private SpatialPoint intermediatePoint;


    /**
     * Build an empty pole to manage the not detected situation
     */
    public Pole() {
       // Coordinates and bounds stay null here. getHeihgt, getHeightAbove and merge read bounds
       // directly, so they need a pole built from points.
       successful = true;
    }

    /**
     * Create a new pole with on the points gives by the candidate
     * @param candidate A candidate
     */
    public Pole(Candidate candidate) {
        // Stores the list the candidate returns without wrapping it; merge with doMerge later
        // appends to this same list.
        this.coordinates = candidate.getCoordinates();
        this.bounds = Utils.getBounds(coordinates);
        successful = true;
    }

    /**
     * Create a new pole wil the set of coordinates
     */
    public Pole(List<Coord3dDouble> coordinates) {
        // The caller's list is kept by reference and merge appends to it, so it must be mutable
        // and the caller sees added points.
        this.coordinates = coordinates;
        this.bounds = Utils.getBounds(coordinates);
        successful = true;
    }

    /**
     * Returns a ground point under the centre of the bounds, minDist below the lowest Z; with
     * centre (11, 5), minZ 100 and minDist 0.5 the result is (11, 5, 99.5). The result is also
     * stored in bottomCoordinate.
     */
    protected Coord3dDouble getBottomCoordinate(double minDist) {
        //If the pole was not detected, use the seed point
        if (!successful && seedPoint != null) {
            bottomCoordinate = seedPoint.getCoordinate();
            return bottomCoordinate;
        }
        // Invalid bounds give null and leave any earlier bottomCoordinate in place.
        if (bounds.isInvalid()) {
            return null;
        }
        bottomCoordinate = new Coord3dDouble(bounds.getCenterX(), bounds.getCenterY(), bounds.getMinZ() - minDist);
        return bottomCoordinate;
    }

    /**
     * Vertical extent of the points, or 0 when the bounds are invalid.
     */
    protected double getHeihgt() {
        if(bounds.isInvalid()){
            return 0;
        }
        return bounds.getSizeZ();
    }

    /**
     * Part of the pole above zLimit: with maxZ 105 and zLimit 102 this gives 3, and with zLimit
     * 106 it gives 0.
     */
    protected double getHeightAbove(double zLimit) {
        if (bounds.getMaxZ() <= zLimit) {
            return 0;

        }
        return bounds.getMaxZ() - zLimit;
    }

    protected List<Coord3dDouble> getCoordinates() {
        return coordinates;
    }

    /**
     * Try to get the coordinate which is the nearest from the medium Z
     */
    public Coord3dDouble getCenterPoint() {
        if (coordinates == null || coordinates.isEmpty()) {
            return null;
        }

        // Bounds are built lazily here when a pole has points but no bounds yet.
        if (bounds == null) {
            bounds = Utils.getBounds(coordinates);
        }

        Coord3dDouble bestCoordinate = null;
        double centerZ = bounds.getCenterZ();

        for (Coord3dDouble coord : coordinates) {
            if (bestCoordinate == null || (Math.abs(centerZ - bestCoordinate.getZ()) > Math.abs(centerZ - coord.getZ()))) {
                bestCoordinate = coord;
            }
        }
        return bestCoordinate;
    }

    protected SpatialBounds getBounds() {
        return bounds;
    }

    /**
     * Two poles are linked only when their 3D bounds overlap and at least one point is exactly
     * equal (distance zero) in both. With doMerge false this is only a test; with true the other
     * pole's new points are appended. Example: this {A, B}, other {B, C} gives nbCommon 1 and
     * toAdd {C}, so the list becomes {A, B, C}. The pairwise check costs one distance per pair of
     * points.
     */
    protected boolean merge(Pole otherPole, boolean doMerge) {
        if (otherPole == null || !bounds.hasOverlap3D(otherPole.getBounds())) {
            return false;
        }
        List<Coord3dDouble> toAdd = new ArrayList<Coord3dDouble>();

        int nbCommon = 0;
        for (Coord3dDouble registeredCoord : otherPole.getCoordinates()) {
            boolean exists = false;
            for (Coord3dDouble coord1 : coordinates) {
                if (CoordinateUtils.distance3D(coord1, registeredCoord) == 0) {
                    nbCommon++;
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                toAdd.add(registeredCoord);
            }
        }
        if (nbCommon == 0) {
            return false;
        }
        if (doMerge) {
            coordinates.addAll(toAdd);
            // Bounds are rebuilt so later overlap tests and slicing see the enlarged extent.
            bounds = Utils.getBounds(coordinates);
        }
        return true;
    }

    protected void addNotDetectedError(String error) {
        this.error = error;
    }

    protected void setNotDetected() {
        successful = false;
    }

    protected String getError() {
        return error;
    }

    protected String getPoleID() {
        return featureID + "";
    }

    /**
     * Cuts the cloud into horizontal slices of height step, starting at minZ and stopping before
     * maxZ. With minZ 0, maxZ 1 and step 0.25 the slices start at 0, 0.25, 0.5 and 0.75. step must
     * be positive or the loop never ends.
     */
    protected void calculateWidthAndInclination(double step) {
       // Without usable bounds, every statistic and the inclination become MISSING_VALUE and
       // inclinationLine keeps its previous value.
       if(bounds == null || bounds.isInvalid()){
           widthMin = FeatureAttributes.MISSING_VALUE;
           widthMax = FeatureAttributes.MISSING_VALUE;
           widthMedian = FeatureAttributes.MISSING_VALUE;
           widthAverage = FeatureAttributes.MISSING_VALUE;
           inclination = FeatureAttributes.MISSING_VALUE;
           return;
       }
        List<Double> widths = new ArrayList<Double>();
        ArrayList<OPoint3D> midPoints = new ArrayList<OPoint3D>();

        for (double z = bounds.getMinZ(); z < bounds.getMaxZ(); z += step) {
            List<Coord3dDouble> slice = Utils.getHorizontalSlice(coordinates, z, z + step);
            // Empty slices, for example gaps in the scan, add neither a width nor a midpoint.
            if(slice == null || slice.isEmpty()){
                continue;
            }
            // When getDiam throws, the exception is swallowed and the slice is simply skipped.
            try {
                OLine2D diam = Utils.getDiam(new ArrayList<Coord3dDouble>(slice));
                widths.add(diam.getLength());
                // The midpoint of the diameter segment is lifted to the middle height of its
                // slice; these points trace the pole's axis.
                midPoints.add(diam.getPoint(0.5).to3D(z + 0.5 * step));
            } catch (Exception e) {
                //there is no diam
            }


        }
        double[] widthValues = Utils.getArray(widths);
        widthMin = Statistics.getMin(widthValues);
        widthMax = Statistics.getMax(widthValues);
        widthMedian = Statistics.getMedian(widthValues);
        widthAverage = Statistics.getAverage(widthValues);

        // A line needs at least two midpoints; otherwise inclination stays null and is later
        // filled with MISSING_VALUE.
        if (midPoints.size() >= 2) {
            OLine3D line = LineFinder.getLine(midPoints);
            if (line != null) {
                inclinationLine = line;
                OPoint3D origine = line.getPoint0();
                // Builds a vertical reference line one unit up from the fitted line's origin; the
                // angle between the two, in degrees, is the tilt, so 0 means upright.
                OPoint3D topZPoint = new OPoint3D(origine.getX(), origine.getY(),origine.getZ() +1, true);
                double angleRadiant = line.getAngle(new OLine3D(origine, topZPoint, true));
                inclination = Math.toDegrees(angleRadiant);
            }
        }
    }

    /**
     * Appends this pole's ground point, transformed from srsCode to srsInter. The point is built
     * on the first call and reused afterwards, even when later calls pass different CRS codes.
     * Nothing is added when no bottom point can be found.
     */
    protected void getIntermediateResults(ArrayList<SpatialPoint> results, String srsCode, String srsInter) {
        if (intermediatePoint == null) {
            // minDist 0 puts the point exactly at the lowest Z, or at the seed for a failed pole;
            // this call also sets bottomCoordinate.
            Coord3dDouble onGroundP = getBottomCoordinate(0);
            if (onGroundP == null) {
                return;
            }

            SpatialPoint pointOnGround = (SpatialPoint) SpatialPoint.create(CoordinateModel.CM_3D, onGroundP)
                    .transformCRS(srsCode, srsInter);


            intermediatePoint = pointOnGround;
        }
        results.add(intermediatePoint);




    }

    public void setFeatureID(int featureID) {
        this.featureID = featureID;
    }

    public int getFeatureID() {
        return featureID;
    }

    /**
     * Defaults are filled first so no field is null, and idValue is then reset to featureID
     * whether or not it was set before. Z values are taken at the bounds centre through
     * DisplayCRSUtil and UnitManager; inclination is left in degrees.
     */
    protected void setFeatureLegend(String srsCode, String srsZ) {
        fillLegendDefaults();
        idValue = featureID;
        // Z fields are only computed for valid bounds; otherwise they keep the MISSING_VALUE
        // defaults set just above.
        if(bounds != null && bounds.isValid()){
        zMinimum = UnitManager.getNewValue(3,DisplayCRSUtil.getPointZ(srsCode,
                new OPoint3D(bounds.getCenterX(), bounds.getCenterY(), bounds.getMinZ(), true), srsZ), srsZ);
        zMaximum = UnitManager.getNewValue(3,DisplayCRSUtil.getPointZ(srsCode,
                new OPoint3D(bounds.getCenterX(), bounds.getCenterY(), bounds.getMaxZ(), true), srsZ), srsZ);
        zRange = UnitManager.getNewValue(0,bounds.getSizeZ(), srsCode);
        }
        if(widthMin!=null)widthMin = UnitManager.getNewValue(0,widthMin, srsCode);
        if(widthMax!=null)widthMax = UnitManager.getNewValue(0,widthMax, srsCode);
        if(widthMedian!=null)widthMedian = UnitManager.getNewValue(0,widthMedian, srsCode);
        if(widthAverage!=null)widthAverage = UnitManager.getNewValue(0,widthAverage, srsCode);


        // Unlike fillLegendDefaults, which only fills a null value, this overwrites
        // featureDetected from successful on every call.
        if(!successful){
            featureDetected = 0;
        }
        else {
            featureDetected = 1;
        }
    }

     protected void setSeedPointInfo(SeedPoint seedPoint) {
        this.seedPoint = seedPoint;
    }

    /**
     * Builds an empty pole that keeps only the seed and the cause, flagged as not detected, so the
     * export methods place it at the seed coordinate.
     */
    protected static Pole createFailedPole(SeedPoint point, String cause) {
        Pole pole = new Pole();
        pole.setSeedPointInfo(point);
        pole.addNotDetectedError(cause);
        pole.setNotDetected();
        return pole;
    }

    protected boolean isSuccessFul() {
        return successful;
    }

    /**
     * For detector model types the shared detection attribute set is used as is. Otherwise the
     * base is a copy of the model's "Attributes" set, or a new default set when there is no model,
     * and every pole attribute whose name is not already present is appended.
     */
    protected static ModelDefinition getModelDefinition(String type, Model model, boolean showError) {
        AttributeSetDefinition attSetDef = null;

        if (DetectionFeature.modelTypeDetector(type)) {
            attSetDef = DetectionAttributes.getAttributeSetDefinition();
        } else {
            if (model != null) {
                attSetDef = model.getDefinition().findAttributeSet("Attributes").copy();
            } else {
                attSetDef = new AttributeSetDefinition(
                        AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,
                        "Attributes");
            }

            AttributeDefinition[] atts = getAttributeDefinitionList(showError);
            for (AttributeDefinition att : atts) {
                if (attSetDef.indexOf(att.getName()) < 0) {
                    attSetDef.add(att);
                }
            }
        }
        // The resulting definition is a 3D model with a single attribute set.
        return ModelDefinition.create(1L, "Model",
                CoordinateModel.CM_3D, 1, 0, new AttributeSetDefinition[]{attSetDef});
    }

    /**
     * Attributes are listed in a fixed order with ERROR last, and only when showError is true.
     * buildAttributeValues finds them by name, so this order only matters for sets built from it.
     */
    protected static AttributeDefinition[] getAttributeDefinitionList(boolean showError) {
        List<AttributeDefinition> attributeDefinitionList = new ArrayList<AttributeDefinition>();

        attributeDefinitionList.add(FeatureAttributes.ID_ATTRIBUTE);
        attributeDefinitionList.add(FeatureAttributes.Z_MINIMUM_ATTRIBUTE);
        attributeDefinitionList.add(FeatureAttributes.Z_MAXIMUM_ATTRIBUTE);
        attributeDefinitionList.add(FeatureAttributes.Z_RANGE_ATTRIBUTE);
        attributeDefinitionList.add(FeatureAttributes.WIDTH_MIN_ATTRIBUTE);
        attributeDefinitionList.add(FeatureAttributes.WIDTH_MAX_ATTRIBUTE);
        attributeDefinitionList.add(FeatureAttributes.WIDTH_MEDIAN_ATTRIBUTE);
        attributeDefinitionList.add(FeatureAttributes.WIDTH_AVERAGE_ATTRIBUTE);
        attributeDefinitionList.add(FeatureAttributes.INCLINATION_ATTRIBUTE);
        attributeDefinitionList.add(FeatureAttributes.FEATURE_DETECTED_ATTRIBUTE);

        if (showError) {
            attributeDefinitionList.add(FeatureAttributes.ERROR_ATTRIBUTE);
        }
        return attributeDefinitionList.toArray(new AttributeDefinition[attributeDefinitionList.size()]);
    }

    /**
     * Returns one of two shapes depending on type: a row of values indexed like the attribute set,
     * or a single-element array holding a legend.
     */
    private Object[] buildAttributeValues(ModelDefinition modelDefinition, String type, boolean showError) {
        fillLegendDefaults();
        if (DetectionFeature.modelTypeAttributes(type)) {
            AttributeSetDefinition attSetDef = modelDefinition
                    .findAttributeSet("Attributes");
            // The row is first filled position by position from the seed point's attributes, so it
            // must not be longer than the set. Pole values then overwrite the slots found by name.
            // Example: set [Height, ID, …] and seed [3.2, 7] give values[0] = 3.2 and values[1] =
            // 7, then ID is replaced by idValue.
            Object[] values = new Object[attSetDef.list().length];
            if(seedPoint!=null){
                Object[] previousData = seedPoint.getAttributes();
                if(previousData != null){
                    for (int i = 0; i< previousData.length;i++){
                        values[i] = previousData[i];
                    }
                }
            }

            int index;
            if ((index = attSetDef.indexOf(FeatureAttributes.ID)) >= 0) {
                values[index] = idValue;
            }
            if ((index = attSetDef.indexOf(FeatureAttributes.Z_MINIMUM_ATTRIBUTE.getName())) >= 0) {
                values[index] = zMinimum;
            }
            if ((index = attSetDef.indexOf(FeatureAttributes.Z_MAXIMUM_ATTRIBUTE.getName())) >= 0) {
                values[index] = zMaximum;
            }
            if ((index = attSetDef.indexOf(FeatureAttributes.Z_RANGE_ATTRIBUTE.getName())) >= 0) {
                values[index] = zRange;
            }
            if ((index = attSetDef.indexOf(FeatureAttributes.WIDTH_MIN_ATTRIBUTE.getName())) >= 0) {
                values[index] = widthMin;
            }
            if ((index = attSetDef.indexOf(FeatureAttributes.WIDTH_MAX_ATTRIBUTE.getName())) >= 0) {
                values[index] = widthMax;
            }
            if ((index = attSetDef.indexOf(FeatureAttributes.WIDTH_MEDIAN_ATTRIBUTE.getName())) >= 0) {
                values[index] = widthMedian;
            }
            if ((index = attSetDef.indexOf(FeatureAttributes.WIDTH_AVERAGE_ATTRIBUTE.getName())) >= 0) {
                values[index] = widthAverage;
            }
            if ((index = attSetDef.indexOf(FeatureAttributes.INCLINATION_ATTRIBUTE.getName())) >= 0) {
                values[index] = inclination;
            }
            if ((index = attSetDef.indexOf(FeatureAttributes.FEATURE_DETECTED_ATTRIBUTE.getName())) >= 0) {
                values[index] = featureDetected;
            }
            // A missing error is written as an empty string so the error column holds text rather
            // than null.
            if (showError && (index = attSetDef.indexOf(FeatureAttributes.ERROR_ATTRIBUTE.getName())) >= 0) {
                if (error == null) {
                    values[index] = "";
                } else {
                    values[index] = error;
                }
            }


            return values;
        }
        // Legend shape: parallel lists of definitions and string values. Because
        // fillLegendDefaults ran first, none of these concatenations produces the text null.
        List featureDefinitions = new ArrayList();
        List fillingValues = new ArrayList();

        featureDefinitions.add(DetectionAttributes.getFD(FeatureAttributes.ID));
        fillingValues.add(idValue + "");

        featureDefinitions.add(DetectionAttributes.getFD(FeatureAttributes.Z_MINIMUM));
        fillingValues.add(zMinimum + "");

        featureDefinitions.add(DetectionAttributes.getFD(FeatureAttributes.Z_MAXIMUM));
        fillingValues.add(zMaximum + "");

        featureDefinitions.add(DetectionAttributes.getFD(FeatureAttributes.Z_RANGE));
        fillingValues.add(zRange + "");

        featureDefinitions.add(DetectionAttributes.getFD(FeatureAttributes.WIDTH_MIN));
        fillingValues.add(widthMin + "");

        featureDefinitions.add(DetectionAttributes.getFD(FeatureAttributes.WIDTH_MAX));
        fillingValues.add(widthMax + "");

        featureDefinitions.add(DetectionAttributes.getFD(FeatureAttributes.WIDTH_MEDIAN));
        fillingValues.add(widthMedian + "");

        featureDefinitions.add(DetectionAttributes.getFD(FeatureAttributes.WIDTH_AVERAGE));
        fillingValues.add(widthAverage + "");

        featureDefinitions.add(DetectionAttributes.getFD(FeatureAttributes.INCLINATION));
        fillingValues.add(inclination + "");

        featureDefinitions.add(DetectionAttributes.getFD(FeatureAttributes.FEATURE_DETECTED));
        fillingValues.add(featureDetected + "");

        if (showError) {
            featureDefinitions.add(DetectionAttributes.getFD(FeatureAttributes.ERROR));
            if (error != null) {
                fillingValues.add(error);
            } else {
                fillingValues.add("");
            }
        }
        Object featureLegend = DetectionFeature.createFeatureLegend(featureDefinitions, fillingValues);
        return new Object[]{featureLegend};
    }

    /**
     * Fills only null fields, so values that were already computed survive and repeat calls change
     * nothing.
     */
    private void fillLegendDefaults() {
        if(idValue == null){
            idValue = featureID;
        }
        if(zMinimum == null){
            zMinimum = FeatureAttributes.MISSING_VALUE;
        }
        if(zMaximum == null){
            zMaximum = FeatureAttributes.MISSING_VALUE;
        }
        if(zRange == null){
            zRange = FeatureAttributes.MISSING_VALUE;
        }
        if(widthMin == null){
            widthMin = FeatureAttributes.MISSING_VALUE;
        }
        if(widthMax == null){
            widthMax = FeatureAttributes.MISSING_VALUE;
        }
        if(widthMedian == null){
            widthMedian = FeatureAttributes.MISSING_VALUE;
        }
        if(widthAverage == null){
            widthAverage = FeatureAttributes.MISSING_VALUE;
        }
        if(inclination == null){
            inclination = FeatureAttributes.MISSING_VALUE;
        }
        if(featureDetected == null){
            if(successful){
                featureDetected = 1;
            }
            else {
                featureDetected = 0;
            }
        }


    }

    /**
     * Always builds the value-row shape. For a failed pole the location is the seed coordinate, so
     * seedPoint must be set on such a pole.
     */
    protected SpatialInformationObject getSpatialInformationObject(ModelDefinition modeldefinition,String srcCrs,String destCrs,boolean showError) {
        Object[] values = buildAttributeValues(modeldefinition, DetectionFeature.MODEL_TYPE_ATTRIBUTES, showError);

        AttributeSet attSet = AttributeSet.create(modeldefinition
                .getAttributeSet(0), 0L, values, true);
        if(bottomCoordinate == null){
            if(!successful){
                bottomCoordinate = seedPoint.getCoordinate();
            }
            else {
                // The return value is not needed because getBottomCoordinate stores its result in
                // bottomCoordinate.
                getBottomCoordinate(0);
            }
            if (bottomCoordinate == null) {
                return null;
            }

        }
        // The point is transformed from srcCrs to destCrs and wrapped with featureID as its object
        // id.
        SpatialPoint spatialPoint = new SpatialPoint(CoordinateModel.CM_3D,
                new Coord3dDouble[]{bottomCoordinate});
        spatialPoint = (SpatialPoint) spatialPoint.transformCRS(srcCrs,
                destCrs);
        SpatialInformationObject spatialObj = SpatialInformationObject
                .create(featureID, spatialPoint, attSet);
        return spatialObj;


    }


    /**
     * Model Definition for candidates detection
     */
    protected static ModelDefinition getModelDefinitionCandidates() {
        AttributeSetDefinition attSetDef = new AttributeSetDefinition(
                AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,
                "Attributes");
        attSetDef.add(FeatureAttributes.ID_ATTRIBUTE);
        attSetDef.add(FeatureAttributes.ERROR_ATTRIBUTE);
        return ModelDefinition.create(1L, "Model",
                CoordinateModel.CM_3D, 1, 0, new AttributeSetDefinition[]{attSetDef});
    }

    /**
     * Values are positional: ID first, then the error or an empty string. idValue stays null until
     * fillLegendDefaults or setFeatureLegend has run.
     */
    protected Object[] getModelLegendCandidate() {
        List<Object> list = new ArrayList<Object>();

        list.add(idValue);
        if (error == null) {
            list.add("");
        } else {
            list.add(error);
        }

        return list.toArray(new Object[list.size()]);
    }

    protected SpatialInformationObject getSpatialInformationObjectCandidate(ModelDefinition modeldefinition, String srcCrs, String destCrs) {
        Object[] values = getModelLegendCandidate();

        AttributeSet attSet = AttributeSet.create(modeldefinition
                .getAttributeSet(0), 0L, values, true);
        // There is no separate failed-pole branch here; getBottomCoordinate itself returns the
        // seed coordinate for an unsuccessful pole that has a seed.
        if(bottomCoordinate == null){

                getBottomCoordinate(0);


            if (bottomCoordinate == null) {
                return null;
            }

        }
        SpatialPoint spatialPoint = new SpatialPoint(CoordinateModel.CM_3D,
                new Coord3dDouble[]{bottomCoordinate});
        spatialPoint = (SpatialPoint) spatialPoint.transformCRS(srcCrs,
                destCrs);
        SpatialInformationObject spatialObj = SpatialInformationObject
                .create(featureID, spatialPoint, attSet);
        return spatialObj;
    }


    /**
     * Works like getSpatialInformationObject, but the caller's type picks row or legend shape. The
     * result is wrapped in a DetectedFeature with an empty property map and the fixed value 100.0.
     */
    protected DetectedFeature getFeature(ModelDefinition modelDefinition, String type,String srcCrs,String destCrs, boolean showError) {
        Object[] values = buildAttributeValues(modelDefinition, type,showError);
        AttributeSet attSet = AttributeSet.create(modelDefinition
                .getAttributeSet(0), 0L, values, true);
        if(bottomCoordinate == null){
            if(!successful){
               bottomCoordinate = seedPoint.getCoordinate();
            }
            else {
                getBottomCoordinate(0);
            }

            if (bottomCoordinate == null) {
                return null;
            }
        }
        SpatialPoint spatialPoint = (SpatialPoint) new SpatialPoint(CoordinateModel.CM_3D,
                new Coord3dDouble[]{bottomCoordinate}).transformCRS(srcCrs, destCrs);
        SpatialInformationObject spatialObj = SpatialInformationObject
                .create(featureID, spatialPoint, attSet);
        TreeMap properties = new TreeMap();
        DetectedFeature df = new DetectedFeature(modelDefinition,destCrs,spatialObj,properties,100.0);
        return df;
    }

    /**
     * Creates a model with the two-attribute candidate definition.
     */
    protected static Model getCandidatePoleModel() {
        return Model.create(getModelDefinitionCandidates());
    }


    protected OLine3D getInclinationLine() {
        return inclinationLine;
    }

    /**
     * Returns {top, bottom} in destCrs. With an inclination line, every point is projected onto it
     * and the largest and smallest line parameters give points on the axis; projections of -1.2,
     * 0.4 and 2.0 put the bottom at -1.2 and the top at 2.0. Without a line, the highest and
     * lowest raw points are used. coordinates must not be null.
     */
    protected  CRSCoordinate[] getTopBottomCoordinates(String srcCrs,String destCrs){
        Coord3dDouble bottomPoint = null;
        Coord3dDouble topPoint = null;
        if(inclinationLine != null){
            Double topT = null;
            Double bottomT = null;
            for (Coord3dDouble coord3dDouble:coordinates){
               double t = inclinationLine.getProjection(OPoint3D.fromCoordinate(coord3dDouble,true));
                if(topT == null || t>topT){
                    topT = t;
                }
                if(bottomT == null || t<bottomT){
                    bottomT = t;
                }
            }
            if(topT != null){
            topPoint = inclinationLine.getPoint(topT).getCoordinate();
            }
            if(bottomT != null){
                bottomPoint = inclinationLine.getPoint(bottomT).getCoordinate();
            }

        }
        else {
            // Ties keep the first point met, because both comparisons are strict.
            for (Coord3dDouble coord3dDouble:coordinates){
               if(topPoint == null || coord3dDouble.getZ()> topPoint.getZ()){
                   topPoint = coord3dDouble;
               }
               if(bottomPoint == null || coord3dDouble.getZ()<bottomPoint.getZ()){
                   bottomPoint = coord3dDouble;
               }
            }
        }
        CRSCoordinate topCrsCoord = null;
        CRSCoordinate bottomCrsCoord = null;
        // An entry stays null when no point was found, for example with an empty point list.
        if (topPoint != null) {
            topCrsCoord = new CRSCoordinate(destCrs, CRSTransform.transformCoordinate(topPoint, srcCrs, destCrs));
        }
        if (bottomPoint != null) {
            bottomCrsCoord = new CRSCoordinate(destCrs, CRSTransform.transformCoordinate(bottomPoint, srcCrs, destCrs));
        }
        return new CRSCoordinate[]{topCrsCoord,bottomCrsCoord};

    }


}
