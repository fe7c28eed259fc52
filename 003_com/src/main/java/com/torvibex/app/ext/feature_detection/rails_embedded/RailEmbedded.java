package com.torvibex.app.ext.feature_detection.rails_embedded;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.app.ext.feature_detection.rails.ParamsDefinition;
import com.torvibex.app.ext.feature_detection.rails.Utils;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionAttributes;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Represents a 3D detected rail that is composed of rail embedded segments.
 */
public class RailEmbedded implements DetectionFeature.I_DetectionFeature {
    private List<RailSegmentEmbedded> embeddedSegments;
    private List<RailSegmentEmbeddedTrajectory> trajectorySegments;
    private List<Coord3dDouble> leftTrackPoints;
    private List<Coord3dDouble> rightTrackPoints;
    private List<Coord3dDouble> centerPoints;
    private List<SpatialPoint> intermediateResults;
    private boolean printLeftTrack;
    private boolean printRightTrack;
    private boolean printCenterTrack;
    private boolean printAttributes;
    private int featureID;

    /**
     * Creates a new rail embedded with the corresponding
     * embedded instance.
     *
     * @param rse Instance to add.
     */
    public RailEmbedded(RailSegmentEmbedded rse) {
        this.embeddedSegments = new ArrayList<>();
        this.intermediateResults = new ArrayList<>();
        add(rse);
    }

    /**
     * Creates a new rail embedded with the corresponding
     * embedded trajectory instance.
     *
     * @param rse Instance to add.
     */
    public RailEmbedded(RailSegmentEmbeddedTrajectory rse) {
        this.trajectorySegments = new ArrayList<>();
        this.intermediateResults = new ArrayList<>();
        add(rse);
    }

    /**
     * Adds a new embedded instance.
     *
     * @param rse Instance to add.
     */
    protected void add(RailSegmentEmbedded rse) {
        embeddedSegments.add(rse);
        // Intermediate points from every added segment build up here, in the order the segments
        // are added.
        intermediateResults.addAll(rse.getIntermediateResults());
    }

    /**
     * Adds a new embedded trajectory instance.
     *
     * @param rse Instance to add.
     */
    protected void add(RailSegmentEmbeddedTrajectory rse) {
        trajectorySegments.add(rse);
        intermediateResults.addAll(rse.getIntermediateResults());
    }

    /**
     * Creates the boundaries of the rail from all of its defined segments.
     *
     * @param referencePoint                  Reference point mode.
     * @param sampleSize                      Distance between sample points for the smoothing of the segments.
     * @param traceSegmentationLimitFraction Trace segmentation limit fraction at which the smoothing of the segment
     *                                       takes place.
     */
    protected void finalizeRail(String referencePoint, double sampleSize, double traceSegmentationLimitFraction) {
        // Only the list matching the constructor used exists, so this branches on which one is
        // non-null. An empty embedded list makes get(0) throw.
        leftTrackPoints = new ArrayList<>();
        rightTrackPoints = new ArrayList<>();
        centerPoints = new ArrayList<>();
        if (this.embeddedSegments != null) {
            leftTrackPoints.add(embeddedSegments.get(0).getLeftTrackRepresentationPoint(0, referencePoint));
            rightTrackPoints.add(embeddedSegments.get(0).getRightTrackRepresentationPoint(0, referencePoint));
            // The center always uses SELECTION_TRACK_POINT_CENTER on both sides, whatever
            // referencePoint is, so it stays midway between the rails.
            centerPoints.add(Utils.getCenter(embeddedSegments.get(0).getLeftTrackRepresentationPoint(0, ParamsDefinition.SELECTION_TRACK_POINT_CENTER),
                    embeddedSegments.get(0).getRightTrackRepresentationPoint(0, ParamsDefinition.SELECTION_TRACK_POINT_CENTER)));

            for (RailSegmentEmbedded segment : embeddedSegments) {
                // Interior segments contribute their midpoint (.5), the first also its start (0)
                // and the last also its end (1). Three segments give four points: s0@0, s1@.5,
                // s2@.5, s2@1. One segment gives s0@0 and s0@1. indexOf returns the first equal
                // element, so a later segment equal to the first is skipped too.
                if (embeddedSegments.indexOf(segment) != 0) {
                    leftTrackPoints.add(segment.getLeftTrackRepresentationPoint(.5, referencePoint));
                    rightTrackPoints.add(segment.getRightTrackRepresentationPoint(.5, referencePoint));
                    centerPoints.add(Utils.getCenter(segment.getLeftTrackRepresentationPoint(.5, ParamsDefinition.SELECTION_TRACK_POINT_CENTER),
                            segment.getRightTrackRepresentationPoint(.5, ParamsDefinition.SELECTION_TRACK_POINT_CENTER)));
                }
            }
            leftTrackPoints.add(embeddedSegments.get(embeddedSegments.size() - 1).getLeftTrackRepresentationPoint(1, referencePoint));
            rightTrackPoints.add(embeddedSegments.get(embeddedSegments.size() - 1).getRightTrackRepresentationPoint(1, referencePoint));
            centerPoints.add(Utils.getCenter(embeddedSegments.get(embeddedSegments.size() - 1).getLeftTrackRepresentationPoint(1, ParamsDefinition.SELECTION_TRACK_POINT_CENTER),
                    embeddedSegments.get(embeddedSegments.size() - 1).getRightTrackRepresentationPoint(1, ParamsDefinition.SELECTION_TRACK_POINT_CENTER)));
        } else if (this.trajectorySegments != null) {
            for (RailSegmentEmbeddedTrajectory segment : trajectorySegments) {
                leftTrackPoints.add(segment.getLeftTrackRepresentationPoint(referencePoint));
                rightTrackPoints.add(segment.getRightTrackRepresentationPoint(referencePoint));
                centerPoints.add(Utils.getCenter(segment.getLeftTrackRepresentationPoint(ParamsDefinition.SELECTION_TRACK_POINT_CENTER),
                        segment.getRightTrackRepresentationPoint(ParamsDefinition.SELECTION_TRACK_POINT_CENTER)));
            }
            // A trajectory segment gives one point, so a single-segment rail adds that segment's
            // second point to get a line of two points.
            if (getSegmentCount() == 1) {
                RailSegmentEmbeddedTrajectory segment = trajectorySegments.get(0);
                leftTrackPoints.add(segment.getLeftTrackRepresentationPoint1(referencePoint));
                rightTrackPoints.add(segment.getRightTrackRepresentationPoint1(referencePoint));
                centerPoints.add(Utils.getCenter(segment.getLeftTrackRepresentationPoint1(ParamsDefinition.SELECTION_TRACK_POINT_CENTER),
                        segment.getRightTrackRepresentationPoint1(ParamsDefinition.SELECTION_TRACK_POINT_CENTER)));

            }
        }

        Utils.removeNulls(leftTrackPoints);
        Utils.removeNulls(this.rightTrackPoints);
        Utils.removeNulls(this.centerPoints);

        // The points are first resampled at spacing ss and then smoothed. The results replace the
        // raw lists, so later methods only see smoothed points.
        leftTrackPoints = generateSmoothedPoints(leftTrackPoints, sampleSize, traceSegmentationLimitFraction);
        rightTrackPoints = generateSmoothedPoints(rightTrackPoints, sampleSize, traceSegmentationLimitFraction);
        centerPoints = generateSmoothedPoints(centerPoints, sampleSize, traceSegmentationLimitFraction);
    }

    /**
     * Shows a set of calculated lines for this rail instance.
     *
     * @param left       Whether to print the left track line.
     * @param right      Whether to print the right track line.
     * @param center     Whether to print the center line.
     * @param attributes Whether the center line is printed as roll attribute points.
     */
    protected void setLinesToPrint(boolean left, boolean right, boolean center, boolean attributes) {
        printLeftTrack = left;
        printRightTrack = right;
        printCenterTrack = center;
        printAttributes = attributes;
    }

    /**
     * Generates the 3D smoothed points of a given line.
     *
     * @param points  The line points.
     * @param ss      The sample size.
     * @param tslFrac The trace segmentation limit fraction.
     * @return The 3D smoothed points of a given line.
     */
    private static List<Coord3dDouble> generateSmoothedPoints(List<Coord3dDouble> points, double ss, double tslFrac) {
        points = UtilsEmbedded.generatePointsLine(points, ss);
        return LineUtils.linearSmoothing(points, ss, tslFrac);
    }

    @Override
    public void getIntermediateResults(ArrayList<DetectedFeature> features, ArrayList<SpatialInformationObject> information, ArrayList<SpatialPoint> points, ArrayList<SpatialLine> lines, ArrayList<SpatialArea> areas) {
        // Only point results are passed on. The other output lists are left untouched.
        if (intermediateResults != null) {
            points.addAll(intermediateResults);
        }
    }

    @Override
    public void setFeatureID(int id) {
        this.featureID = id;
    }

    @Override
    public int getFeatureID() {
        return featureID;
    }

    @Override
    public Object[] getModelLegend(String modelType) {
        Object[] legend;
        // Detector models get a legend with no attribute entries. Other models carry only the
        // feature id.
        if (DetectionFeature.modelTypeDetector(modelType)) {
            legend = new Object[]{DetectionFeature.createFeatureLegend(null, null)};
        } else {
            legend = new Object[]{featureID};
        }
        return legend;
    }

    @Override
    public Object[] getModelLegend(String modelType, int segment) {
        return null;
    }

    @Override
    public DetectedFeature getFeature(String sourceCRS, String destCRS, String modelType) {
        return null;
    }

    @Override
    public DetectedFeature[] getFeatures(String sourceCRS, String destCRS, String modelType) {

        Model featureModel = getModel(modelType);
        // One attribute set is shared by every line feature emitted here.
        AttributeSet att = AttributeSet.create(featureModel.getDefinition().getAttributeSet(0), 0, getModelLegend(modelType), true);
        List<DetectedFeature> ret = new ArrayList<>();


        if (printLeftTrack) {
            TreeMap<String, Object> attributes = new TreeMap<>();
            attributes.put("raildetector.is_central_line", false);
            SpatialLine line = new SpatialLine(SPath.fromPart(SPart.fromCoordinates(leftTrackPoints.toArray(new Coord3dDouble[leftTrackPoints.size()]), false)));
            SpatialObject lineObject = line.copy();
            lineObject = lineObject.transformCRS(sourceCRS, destCRS);
            // Ids are featureID plus the number of features emitted so far. With featureID 10 and
            // all three lines printed, the ids are 10, 11 and 12.
            SpatialInformationObject spatialInfo = SpatialInformationObject.create(featureID + ret.size(), lineObject, att);
            ret.add(new DetectedFeature(featureModel.getDefinition(), destCRS, spatialInfo, attributes, 100));
        }
        if (printRightTrack) {
            TreeMap<String, Object> attributes = new TreeMap<>();
            attributes.put("raildetector.is_central_line", false);
            SpatialLine line = new SpatialLine(SPath.fromPart(SPart.fromCoordinates(rightTrackPoints.toArray(new Coord3dDouble[rightTrackPoints.size()]), false)));
            SpatialObject lineObject = line.copy();
            lineObject = lineObject.transformCRS(sourceCRS, destCRS);
            SpatialInformationObject spatialInfo = SpatialInformationObject.create(featureID + ret.size(), lineObject, att);
            ret.add(new DetectedFeature(featureModel.getDefinition(), destCRS, spatialInfo, attributes, 100));
        }
        if (printCenterTrack) {
            TreeMap<String, Object> attributes = new TreeMap<>();
            attributes.put("raildetector.is_central_line", true);
            if (!printAttributes) {
                SpatialLine line = new SpatialLine(SPath.fromPart(SPart.fromCoordinates(centerPoints.toArray(new Coord3dDouble[centerPoints.size()]), false)));
                SpatialObject lineObject = line.copy();
                lineObject = lineObject.transformCRS(sourceCRS, destCRS);
                SpatialInformationObject spatialInfo = SpatialInformationObject.create(featureID + ret.size(), lineObject, att);
                ret.add(new DetectedFeature(featureModel.getDefinition(), destCRS, spatialInfo, attributes, 100));
            } else {
                // The roll points always use the attributes model type, not the modelType passed
                // to getFeatures.
                ret.addAll(createRollFeatures(DetectionFeature.MODEL_TYPE_ATTRIBUTES, sourceCRS, destCRS, attributes, 100));
            }
        }

        return ret.toArray(new DetectedFeature[ret.size()]);
    }

    /**
     * Returns a Model instance given its model type.
     *
     * @param modelType Model type.
     * @return Model instance.
     */
    protected static Model getModel(String modelType) {
        AttributeSetDefinition attDef;
        if (DetectionFeature.modelTypeDetector(modelType)) {
            attDef = DetectionAttributes.getAttributeSetDefinition();
        } else {
            attDef = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        }
        return Model.create(ModelDefinition.create(1,
                "Model",
                CoordinateModel.CM_3D,
                5,
                1,
                new AttributeSetDefinition[]{attDef}));
    }

    /**
     * Snaps the start left, right and center coordinates of this rail to the given ones.
     *
     * @param startCoordinates Given coordinates to snap to.
     * @param pCenter          Given center coordinate.
     */
    protected void snapToStartCoordinates(Coord3dDouble[] startCoordinates, Coord3dDouble pCenter) {
        // Index 0 is the left and index 2 the right coordinate, matching the array built by
        // getExtendStartCoordinates. Index 1 is not used here. finalizeRail must have run so the
        // lists are not empty.
        Coord3dDouble inputLeft = startCoordinates[0];
        Coord3dDouble inputRight = startCoordinates[2];

        Coord3dDouble currentPoint = leftTrackPoints.get(0);
        leftTrackPoints.remove(0);
        rightTrackPoints.remove(0);
        centerPoints.remove(0);

        // Swaps rail ends if needed
        if (CoordinateUtils.distance2D(currentPoint, inputLeft) < CoordinateUtils.distance2D(currentPoint, inputRight)) {
            leftTrackPoints.add(0, inputLeft);
            rightTrackPoints.add(0, inputRight);
            // The midpoint is the same in both branches because it does not depend on which side
            // is which.
            centerPoints.add(0, Utils.getCenter(inputLeft, inputRight));
        } else {
            leftTrackPoints.add(0, inputRight);
            rightTrackPoints.add(0, inputLeft);
            centerPoints.add(0, Utils.getCenter(inputLeft, inputRight));
        }
        // A given center replaces the computed midpoint.
        if (pCenter != null) {
            centerPoints.remove(0);
            centerPoints.add(0, pCenter);
        }
    }

    /**
     * Returns the attribute definitions for a given index; rail embedded features define none.
     *
     * @param index Index of the attribute definition.
     * @return Attribute definition list.
     */
    public static AttributeDefinition[] getAttributeDefinitionList(int index) {
        return new AttributeDefinition[0];
    }

    /**
     * Removes last defined segments of the rail.
     *
     * @param numberOfElements Number of segments to remove.
     */
    protected void removeLast(int numberOfElements) {
        // At least one segment is always kept, and a count of zero or less removes nothing. Only
        // embedded segments are affected, and the point lists stay as they were until finalizeRail
        // runs again.
        if (embeddedSegments != null && embeddedSegments.size() > 1) {
            for (int i = 0; i < numberOfElements; i++) {
                if (embeddedSegments.size() != 1) {
                    embeddedSegments.remove(embeddedSegments.size() - 1);
                } else {
                    break;
                }
            }
        }

    }

    /**
     * Extends the ending segments to the specified length quantity.
     *
     * @param length Length to extend the rail by.
     * @return a Coord3dDouble array containing, respectively, the last left, the extended and the last right coordinates.
     */
    protected Coord3dDouble[] getExtendStartCoordinates(double length) {

        Coord3dDouble extendPoint;
        Coord3dDouble[] extendRail;

        // get the last segment as a line
        OLine3D line = embeddedSegments.get(embeddedSegments.size() - 1).getDirection();

        //Get the coordinates that we need to project
        Coord3dDouble lastPoint = leftTrackPoints.get(leftTrackPoints.size() - 1);
        OPoint3D lastPointOf = OPoint3D.fromCoordinate(lastPoint, true);

        // calculates over the line the new coordinates at length
        double loc = line.getProjection(lastPointOf);
        // get the new distance extended
        double extendedLoc = loc + LineUtils.convertToLineDistance(line, length);
        OPoint3D projectedPoint = line.getPoint(loc);
        OPoint3D extendedPointOn = line.getPoint(extendedLoc);

        // direction between the projected and the extended point
        OPoint3D ptDirection = new OLine3D(projectedPoint, extendedPointOn, true).getDirection();

        Coord3dDouble point = new Coord3dDouble(lastPoint.getX() + ptDirection.getX(), lastPoint.getY()
                + ptDirection.getY(), lastPoint.getZ() + ptDirection.getZ());
        extendPoint = point;

        Coord3dDouble lastR = rightTrackPoints.get(rightTrackPoints.size() - 1);

        // The layout is left, extended, right, which snapToStartCoordinates relies on.
        extendRail = (new Coord3dDouble[]{lastPoint, extendPoint, lastR});
        return extendRail;
    }

    /**
     * Creates a corresponding spatial information object for a given model type.
     *
     * @param rmd       Rail model definition.
     * @param modelType Given model type.
     * @param sourceCRS Source CRS.
     * @param destCRS   Destination CRS.
     * @return A Spatial Information Object instance.
     */
    protected SpatialInformationObject getSpatialInformationObject(ModelDefinition rmd, String modelType, String sourceCRS, String destCRS) {
        //The information is taken from the first attribute set
        AttributeSet atts = AttributeSet.create(rmd.getAttributeSet(0), 0, getModelLegend(modelType), true);
        SpatialObject spatial = new SpatialLine(buildPath());
        spatial = spatial.transformCRS(sourceCRS, destCRS);
        return SpatialInformationObject.create(featureID, spatial, atts);
    }

    /**
     * Returns a spatial path from the left, right and center points selected for printing.
     *
     * @return SPath instance with the lines to show on the map.
     */
    private SPath buildPath() {
        // A part is added only for each selected line, so with nothing selected the path has no
        // parts.
        SPath toShow = new SPath(CoordinateModel.CM_3D);
        if (printLeftTrack) {
            toShow.addPart(SPart.fromCoordinates(leftTrackPoints.toArray(new Coord3dDouble[leftTrackPoints.size()]), false));
        }
        if (printRightTrack) {
            toShow.addPart(SPart.fromCoordinates(rightTrackPoints.toArray(new Coord3dDouble[rightTrackPoints.size()]), false));
        }
        if (printCenterTrack) {
            toShow.addPart(SPart.fromCoordinates(centerPoints.toArray(new Coord3dDouble[centerPoints.size()]), false));
        }
        return toShow;
    }

    /**
     * Returns the total spatial object given a set of {@link RailEmbedded}.
     *
     * @param rails the rails to generate the spatial data
     * @return A spatial object
     */
    protected static SpatialObject createTotalObject(List<RailEmbedded> rails) {
        SPath total = new SPath(CoordinateModel.CM_3D);
        // Parts are appended rail by rail in list order, keeping each rail's left, right and
        // center order.
        for (RailEmbedded re : rails) {
            SPath path = re.buildPath();
            for (int i = 0; i < path.getPartCount(); i++) {
                total.addPart(path.getPart(i));
            }
        }
        return new SpatialLine(total);
    }


    /**
     * Adds no attributes to the given attribute definition.
     *
     * @param attDef Attribute set definition.
     */
    protected static void getAttributes(AttributeSetDefinition attDef) {
    }

    /**
     * Counts whichever segment list the constructor created, and 0 if neither exists.
     */
    protected int getSegmentCount() {
        if (embeddedSegments != null) {
            return embeddedSegments.size();
        } else if (trajectorySegments != null) {
            return trajectorySegments.size();
        }
        return 0;
    }

    /**
     * Returns a set of DetectedFeature objects containing the roll angle at each center point.
     *
     * @param modelType  Model type.
     * @param sourceCRS  Source CRS.
     * @param destCRS    Destination CRS.
     * @param attributes Attributes of the given feature.
     * @param confidence Confidence of detection.
     * @return a list of roll features, one per center point
     */
    private List<DetectedFeature> createRollFeatures(String modelType, String sourceCRS, String destCRS, TreeMap<String, Object> attributes, double confidence) {
        //Let's create a model
        AttributeSetDefinition attDef;
        if (DetectionFeature.modelTypeDetector(modelType)) {
            attDef = DetectionAttributes.getAttributeSetDefinition();
        } else {
            attDef = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
            // The attributes model needs the roll attribute so the numeric roll legend has a slot.
            attDef.add(FeatureAttributes.ORBIT_ORIENTATION_ROLL_ATTRIBUTE);
        }

        Model model = Model.create(ModelDefinition.create(1,
                "Model",
                CoordinateModel.CM_3D,
                1,
                0,
                new AttributeSetDefinition[]{attDef}));
        List<DetectedFeature> ret = new ArrayList<>();


        // Left and right are read at the proportionally matching index, since the resampled
        // lines can differ in length.
        for (int i = 0; i < centerPoints.size(); i++) {
            SpatialObject geom = new SpatialPoint(CoordinateModel.CM_3D, new Coord3dDouble[]{centerPoints.get(i)});
            geom = geom.transformCRS(sourceCRS, destCRS);
            AttributeSetDefinition attSet = model.getDefinition().getAttributeSet(0);
            //We calculate the roll angle
            OPoint3D l = OPoint3D.fromCoordinate(leftTrackPoints.get(Utils.scaleIndex(i, centerPoints.size(), leftTrackPoints.size())), true);
            OPoint3D r = OPoint3D.fromCoordinate(rightTrackPoints.get(Utils.scaleIndex(i, centerPoints.size(), rightTrackPoints.size())), true);
            // The roll is the angle whose sine is the height difference over the left-to-right
            // distance. It is negative when the right rail is lower. Left z 1.0, right z 0.9,
            // distance 1.435: asin(0.1/1.435) ≈ 4.0°, so roll ≈ -4.0. If the two points coincide
            // the division gives NaN.
            double roll = Math.toDegrees(Math.asin(Math.abs(l.getZ() - r.getZ()) / l.getDistance(r)));
            if (r.getZ() < l.getZ()) {
                roll *= -1;
            }
            Object[] legend;
            if (DetectionFeature.modelTypeDetector(modelType)) {
                List<String> dets = new ArrayList<>();
                List<String> vals = new ArrayList<>();
                dets.add(DetectionAttributes.getFD(FeatureAttributes.ORBIT_ORIENTATION_ROLL));
                // The detector legend stores the roll as text. The other model stores it as a
                // number under the roll attribute added to attDef.
                vals.add(roll + "");
                legend = new Object[]{DetectionFeature.createFeatureLegend(dets, vals)};
            } else {
                legend = new Object[]{roll};
            }
            // Roll point ids run 1, 2, 3… per call and do not use featureID.
            SpatialInformationObject spatialInfo = SpatialInformationObject.create(i + 1, geom, AttributeSet.create(attSet, 0, legend, true));
            ret.add(new DetectedFeature(model.getDefinition(), destCRS, spatialInfo, attributes, confidence));
        }
        return ret;
    }
}
