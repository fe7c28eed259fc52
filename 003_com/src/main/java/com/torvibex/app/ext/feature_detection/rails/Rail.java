/*
 * Collects rail pieces, either RailSegment or RailSegmentTrajectory objects depending on the
 * constructor, and gathers their intermediate points. finalizeRail turns those pieces into left,
 * right and center polylines, then resamples and smooths each one. The three lists are shared
 * state that getFeatures, buildPath, snapToStartCoordinates, getExtendStartCoordinates and
 * createPointFeatures read, so finalizeRail has to run before them; removeLast does nothing until
 * it has. The print flags set by setLinesToPrint decide which lines are exported: as separate
 * DetectedFeature lines, as center-line points carrying a roll angle, or merged into one
 * multi-part SpatialLine.
 */
package com.torvibex.app.ext.feature_detection.rails;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionAttributes;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.orbit.core.coordinate.Coordinate;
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
 * Only one of segments and trajectories is non-null, and which one is set only by the constructor.
 * getSegmentCount and finalizeRail branch on that choice.
 */
public class Rail implements DetectionFeature.I_DetectionFeature {

    /**
     * Left null on a Rail created from a trajectory, so add(RailSegment) only works on rails
     * started from a RailSegment; trajectories is the mirror case.
     */
    private List<RailSegment> segments;
    private List<RailSegmentTrajectory> trajectories;
    /**
     * The three line lists are null until finalizeRail. After resampling they can hold different
     * point counts, so an index in one list does not name the same place in another.
     */
    private List<Coord3dDouble> leftRail;
    private List<Coord3dDouble> rightRail;
    private List<Coord3dDouble> centerLine;
    /**
     * Receives the intermediate results of every added piece, in add order, and
     * getIntermediateResults hands them out.
     */
    private List<SpatialPoint> intermediatePoints;

    /**
     * These flags are false until setLinesToPrint is called, and while all are false getFeatures
     * and buildPath produce nothing.
     */
    protected boolean _print_rail_left;
    protected boolean _print_rail_right;
    protected boolean _print_center_line;
    protected boolean _print_center_line_as_points;

    /**
     * Base identifier: getFeatures numbers its line features featureId, featureId+1 and so on, and
     * getSpatialInformationObject uses it as is.
     */
    private int featureId;

    /**
     * Starts a segment-based rail with one segment; later add calls extend it, and list order is
     * the rail's order along the track.
     */
    public Rail(RailSegment railSegment) {
        segments = new ArrayList<>();
        intermediatePoints = new ArrayList<>();
        add(railSegment);
    }

    /**
     * Starts a trajectory-based rail; each added trajectory later contributes one point per line
     * in finalizeRail.
     */
    public Rail(RailSegmentTrajectory railSegment) {
        trajectories = new ArrayList<>();
        intermediatePoints = new ArrayList<>();
        add(railSegment);
    }

    /**
     * Appends at the end and copies the segment's intermediate results at once, so they are kept
     * even if removeLast later drops the segment.
     */
    protected void add(RailSegment railSegment) {
        segments.add(railSegment);
        intermediatePoints.addAll(railSegment.getIntermediateResults());
    }

    protected void add(RailSegmentTrajectory railSegment) {
        trajectories.add(railSegment);
        intermediatePoints.addAll(railSegment.getIntermediateResults());
    }

    /**
     * Builds and smooths the rail from its segments or trajectories
     * @param trackId selection of the track point to use
     * @param PRECISION length of the cut piece of trajectory
     * @param NEIGHBOURHOOD_SIZE size of the neighbourhood when smoothing the point
     */
    protected void finalizeRail(String trackId, double PRECISION, double NEIGHBOURHOOD_SIZE) {
        // Rebuilds the lines from scratch each call, so an earlier snapToStartCoordinates or
        // removeLast on the lines is lost, while segments already removed by removeLast stay
        // removed.
        leftRail = new ArrayList<>();
        rightRail = new ArrayList<>();
        centerLine = new ArrayList<>();
        if (segments != null) {
            leftRail.add(segments.get(0).getLeftTrackRepresentationPoint(0, trackId));
            rightRail.add(segments.get(0).getRightTrackRepresentationPoint(0, trackId));
            // The center line ignores trackId and always takes the midpoint of the center
            // selection of the left and right representation points.
            centerLine.add(Utils.getCenter(segments.get(0).getLeftTrackRepresentationPoint(0, ParamsDefinition.SELECTION_TRACK_POINT_CENTER),
                    segments.get(0).getRightTrackRepresentationPoint(0, ParamsDefinition.SELECTION_TRACK_POINT_CENTER)));
            for (RailSegment railSegment : segments) {
                if (segments.indexOf(railSegment) != 0) {
                    leftRail.add(railSegment.getLeftTrackRepresentationPoint(0.5, trackId));
                    rightRail.add(railSegment.getRightTrackRepresentationPoint(0.5, trackId));
                    centerLine.add(Utils.getCenter(railSegment.getLeftTrackRepresentationPoint(0.5, ParamsDefinition.SELECTION_TRACK_POINT_CENTER),
                            railSegment.getRightTrackRepresentationPoint(0.5, ParamsDefinition.SELECTION_TRACK_POINT_CENTER)));
                }
            }
            leftRail.add(segments.get(segments.size() - 1).getLeftTrackRepresentationPoint(1, trackId));
            rightRail.add(segments.get(segments.size() - 1).getRightTrackRepresentationPoint(1, trackId));
            centerLine.add(Utils.getCenter(segments.get(segments.size() - 1).getLeftTrackRepresentationPoint(1, ParamsDefinition.SELECTION_TRACK_POINT_CENTER),
                    segments.get(segments.size() - 1).getRightTrackRepresentationPoint(1, ParamsDefinition.SELECTION_TRACK_POINT_CENTER)));
        } else if (trajectories != null) {
            // Each trajectory gives a single representation point per line, so several
            // trajectories form a polyline through those points.
            for (RailSegmentTrajectory railSegmentTrajectory : trajectories) {
                leftRail.add(railSegmentTrajectory.getLeftTrackRepresentationPoint(trackId));
                rightRail.add(railSegmentTrajectory.getRightTrackRepresentationPoint(trackId));
                centerLine.add(Utils.getCenter(railSegmentTrajectory.getLeftTrackRepresentationPoint(ParamsDefinition.SELECTION_TRACK_POINT_CENTER),
                        railSegmentTrajectory.getRightTrackRepresentationPoint(ParamsDefinition.SELECTION_TRACK_POINT_CENTER)));
            }
            // With only one trajectory the loop above yields just one point per line; adding the
            // second representation points turns that into a two-point line that can be resampled.
            if (getSegmentCount() == 1) {
                // a single trajectory also contributes its second representation points (1) to the lines
                RailSegmentTrajectory railSegmentTrajectory = trajectories.get(0);
                leftRail.add(railSegmentTrajectory.getLeftTrackRepresentationPoint1(trackId));
                rightRail.add(railSegmentTrajectory.getRightTrackRepresentationPoint1(trackId));
                centerLine.add(Utils.getCenter(railSegmentTrajectory.getLeftTrackRepresentationPoint1(ParamsDefinition.SELECTION_TRACK_POINT_CENTER),
                        railSegmentTrajectory.getRightTrackRepresentationPoint1(ParamsDefinition.SELECTION_TRACK_POINT_CENTER)));
            }
        }
        // Representation points may be null, and they are dropped here so that smoothing only sees
        // real coordinates; the line just gets fewer points.
        Utils.removeNulls(leftRail);
        Utils.removeNulls(rightRail);
        Utils.removeNulls(centerLine);
        // Each line is smoothed separately with the same parameters, which is why the three lists
        // can end up with different lengths.
        leftRail = smoothLine(leftRail, PRECISION, NEIGHBOURHOOD_SIZE);
        rightRail = smoothLine(rightRail, PRECISION, NEIGHBOURHOOD_SIZE);
        centerLine = smoothLine(centerLine, PRECISION, NEIGHBOURHOOD_SIZE);
    }


    /**
     * Get the left rail points of the track
     */
    protected List<Coord3dDouble> getLeftRail() {
        // Returns the live list, not a copy, so changes a caller makes show up in later exports.
        return leftRail;
    }

    /**
     * Get the right rail points of the track
     */
    protected List<Coord3dDouble> getRightRail() {
        return rightRail;
    }

    /**
     * Sets the path to write
     * @param printRailLeft True to print the left rail of the track
     * @param printRailRight True to print the right rail of the track
     * @param printCenterLine True to print the center line of the track
     * @param pointCenterLine True to print the center line as points
     */
    protected void setLinesToPrint(boolean printRailLeft, boolean printRailRight, boolean printCenterLine, boolean pointCenterLine){
        // Only stores the flags; they take effect when getFeatures, buildPath or createTotalObject
        // next run.
        _print_rail_left = printRailLeft;
        _print_rail_right = printRailRight;
        _print_center_line = printCenterLine;
        _print_center_line_as_points = pointCenterLine;
    }

    /**
     * Smooths the incoming coordinates
     */
    private static List<Coord3dDouble> smoothLine(List<Coord3dDouble> coord3d, double PRECISION, double NEIGHBOURHOOD_SIZE) {
        // Extract coords from compilation of adjacent lines
        List<Coord3dDouble> res = Utils.generatePointsLine(coord3d, PRECISION);
        // Smooth the generated points
        res = LineUtils.linearSmoothing(res, PRECISION, NEIGHBOURHOOD_SIZE);
        return res;
    }


    /**
     * Only fittedPointsList receives data; the other output lists are left untouched.
     */
    @Override
    public void getIntermediateResults(ArrayList<DetectedFeature> specificResults, ArrayList<SpatialInformationObject> selectionPointsList,
                                       ArrayList<SpatialPoint> fittedPointsList, ArrayList<SpatialLine> fittedLinesList, ArrayList<SpatialArea> fittedAreasList) {
        if (intermediatePoints != null) {
            fittedPointsList.addAll(intermediatePoints);
        }
    }

    @Override
    public void setFeatureID(int featureID) {
        this.featureId = featureID;
    }

    @Override
    public int getFeatureID() {
        return featureId;
    }

    /**
     * With a detector model type the legend is an empty feature legend; otherwise it holds a
     * single value, the featureId.
     */
    @Override
    public Object[] getModelLegend(String forcedModelType) {
        Object[] modelLegend;
        if(DetectionFeature.modelTypeDetector(forcedModelType)){
            modelLegend = new Object[]{DetectionFeature.createFeatureLegend(null,null)};
        }else {
            modelLegend = new Object[]{featureId};
        }
        return modelLegend;
    }

    /**
     * Returns null for every input; the per-index legend is not used by this feature.
     */
    @Override
    public Object[] getModelLegend(String forcedModelType, int y) {
        return null;
    }

    /**
     * Returns null; export goes through getFeatures instead.
     */
    @Override
    public DetectedFeature getFeature(String sourceProj, String destinationSRS, String forcedModelType) {
        return null;
    }

    /**
     * Every line feature shares one AttributeSet. Ids grow with the result list: with featureId 10
     * and all three lines printed, the ids are 10, 11 and 12.
     */
    @Override
    public DetectedFeature[] getFeatures(String sourceProj, String destinationSRS, String forcedModelType) {
        Model model = getModel(forcedModelType);
        AttributeSet attributeSet = AttributeSet.create(model.getDefinition().getAttributeSet(0), 0, getModelLegend(forcedModelType), true);
        List<DetectedFeature> resultList = new ArrayList<>();
        if (_print_rail_left) {
            TreeMap<String, Object> arguments = new TreeMap<>();
            arguments.put("raildetector.is_central_line", false);
            // Each line becomes one open SPart, and the object returned by transformCRS is the one
            // stored.
            SpatialObject spatialObject = new SpatialLine(SPath.fromPart(SPart.fromCoordinates(leftRail.toArray(new Coord3dDouble[leftRail.size()]), false))).copy();
            SpatialObject transformedSpatialObject = spatialObject.transformCRS(sourceProj, destinationSRS);
            SpatialInformationObject spatialInformationObject = SpatialInformationObject.create(featureId + resultList.size(), transformedSpatialObject, attributeSet);
            resultList.add(new DetectedFeature(model.getDefinition(), destinationSRS, spatialInformationObject, arguments, 100));

        }
        if (_print_rail_right) {
            TreeMap<String, Object> arguments = new TreeMap<>();
            arguments.put("raildetector.is_central_line", false);
            SpatialObject spatialObject = new SpatialLine(SPath.fromPart(SPart.fromCoordinates(rightRail.toArray(new Coord3dDouble[rightRail.size()]), false))).copy();
            SpatialObject transformedSpatialObject = spatialObject.transformCRS(sourceProj, destinationSRS);
            SpatialInformationObject spatialInformationObject = SpatialInformationObject.create(featureId + resultList.size(), transformedSpatialObject, attributeSet);
            resultList.add(new DetectedFeature(model.getDefinition(), destinationSRS, spatialInformationObject, arguments, 100));
        }
        // The center line carries is_central_line true, so consumers can tell it apart from the
        // two rails, which carry false.
        if (_print_center_line) {
            TreeMap<String, Object> arguments = new TreeMap<>();
            arguments.put("raildetector.is_central_line", true);
            if (!_print_center_line_as_points) {
                SpatialObject spatialObject = new SpatialLine(SPath.fromPart(SPart.fromCoordinates(centerLine.toArray(new Coord3dDouble[centerLine.size()]), false))).copy();
                SpatialObject transformedSpatialObject = spatialObject.transformCRS(sourceProj, destinationSRS);
                SpatialInformationObject spatialInformationObject = SpatialInformationObject.create(featureId + resultList.size(), transformedSpatialObject, attributeSet);
                resultList.add(new DetectedFeature(model.getDefinition(), destinationSRS, spatialInformationObject, arguments, 100));
            }else{
                // Passes MODEL_TYPE_ATTRIBUTES instead of forcedModelType, so center points get
                // that model type whatever the caller asked for, and their ids restart at 1
                // instead of following featureId.
                resultList.addAll(createPointFeatures(DetectionFeature.MODEL_TYPE_ATTRIBUTES,sourceProj, destinationSRS, arguments, 100));
            }
        }
        return resultList.toArray(new DetectedFeature[resultList.size()]);
    }

    /**
     * Creates the Model used for rail features
     */
    protected static Model getModel(String forcedModelType) {
        // The detector type takes the shared detection attribute set; otherwise the set is created
        // empty, with no attributes added.
        AttributeSetDefinition attributeSetDefinition;
        if(DetectionFeature.modelTypeDetector(forcedModelType)){
            attributeSetDefinition = DetectionAttributes.getAttributeSetDefinition();
        }else{
            attributeSetDefinition = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        }
        // The point model in createPointFeatures uses 1 and 0 for the two numeric arguments that
        // are 5 and 1 here.
        ModelDefinition md = ModelDefinition.create(1, "Model", CoordinateModel.CM_3D, 5, 1,
                new AttributeSetDefinition[]{attributeSetDefinition});
        return Model.create(md);
    }

    /**
     * Replaces the first points of the left and right rail with the given start points,
     * assigning them to the rails by their distance to the current first left point
     *
     * @param leftRightPoint points on the left (index 0) and right (index 2) rail
     * @param centerPoint    point on the center line, or null to keep the current one
     */
    protected void snapToStartCoordinates(Coord3dDouble[] leftRightPoint, Coord3dDouble centerPoint) {
        // Index 1 is skipped. That matches the array getExtendStartCoordinates returns, where
        // index 1 holds the extension end point and indexes 0 and 2 hold the left and right
        // points.
        Coord3dDouble point1 = leftRightPoint[0];
        Coord3dDouble point2 = leftRightPoint[2];

        // The old first left point is read before removal because it decides which new point
        // belongs to the left rail.
        Coord3dDouble last = leftRail.get(0);
        // Needs non-empty lines, so finalizeRail must have run; the first entry of each rail is
        // replaced, not added to.
        leftRail.remove(0);
        rightRail.remove(0);
        double distance1 = CoordinateUtils.distance2D(last, point1);
        double distance2 = CoordinateUtils.distance2D(last, point2);
        // The comparison is 2D only. If point2 is 1 m from the old left start and point1 is 2 m
        // away, the points are swapped so the rails do not cross; on a tie point2 goes left.
        if (distance1 < distance2) {
            leftRail.add(0, point1);
            rightRail.add(0, point2);
        } else {
            leftRail.add(0, point2);
            rightRail.add(0, point1);
        }
        // The center line is only replaced when a point is given, so without one it keeps its
        // smoothed start.
        if (centerPoint != null) {
            centerLine.remove(0);
            centerLine.add(0, centerPoint);
        }
    }

    /**
     * Returns the attributes associated to this feature
     *
     * @param detector --> Format of the return
     */
    public static AttributeDefinition[] getAttributeDefinitionList(int detector) {
        // Detector value 1 gives X, Y, Z and roll, the same attributes createPointFeatures adds
        // for non-detector points; any other value gives an empty array.
        if (detector == 1) {
            return new AttributeDefinition[]{
                    FeatureAttributes.X_ATTRIBUTE,
                    FeatureAttributes.Y_ATTRIBUTE,
                    FeatureAttributes.Z_ATTRIBUTE,
                    FeatureAttributes.ORBIT_ORIENTATION_ROLL_ATTRIBUTE
            };
        } else {
            return new AttributeDefinition[]{};
        }
    }

    /**
     * Erases the N last found segment composing this rail
     *
     * @param numberOfLastSegmentToRemove --> Number of segment to erase at the end of the rail
     */
    protected void removeLast(int numberOfLastSegmentToRemove) {
        // Only segment-based, finalized rails are trimmed, and at least one segment always stays:
        // with 4 segments and a request for 5, three are removed.
        if (segments != null && segments.size() > 1) {
            if (leftRail != null && rightRail != null && centerLine != null) {
                for (int i = 0; i < numberOfLastSegmentToRemove && segments.size() != 1; i++) {
                    segments.remove(segments.size() - 1);
                    // Each removed segment takes exactly one point off the end of each line,
                    // though the lines were resampled and no longer hold one point per segment.
                    leftRail.remove(leftRail.size() - 1);
                    rightRail.remove(rightRail.size() - 1);
                    centerLine.remove(centerLine.size() - 1);
                }
            }
        }
    }

    /**
     * Get the points to be used to extend the last rail position
     *
     * @param distance --> Length to add at the end of the rail
     */
    protected Coord3dDouble[] getExtendStartCoordinates(double distance) {
        // Needs a segment-based rail with finalized lines. It reads the direction of the last
        // segment and the last left rail point.
        OLine3D last = segments.get(segments.size() - 1).getDirection();
        Coord3dDouble coordStart = leftRail.get(leftRail.size() - 1);
        // Projects the last left point onto the segment direction and moves along that line by
        // distance, converted to the line's parameter units, to get a second point.
        double meterInProjection1 = last.getProjection(OPoint3D.fromCoordinate(coordStart, true));
        double meterInProjection2 = meterInProjection1 + LineUtils.convertToLineDistance(last, distance);
        OPoint3D projectedCoord1 = last.getPoint(meterInProjection1);
        OPoint3D projectedCoord2 = last.getPoint(meterInProjection2);

        OLine3D directionLine = new OLine3D(projectedCoord1, projectedCoord2, true);
        OPoint3D directionVector = directionLine.getDirection();

        // coordEnd is the last left point shifted by the direction of the line between the two
        // projected points, as OLine3D.getDirection returns it.
        Coord3dDouble coordEnd = new Coord3dDouble(coordStart.getX() + directionVector.getX(), coordStart.getY() + directionVector.getY(), coordStart.getZ() + directionVector.getZ());
        // The right side is not extended: its last point is returned as is at index 2, next to the
        // left start at 0 and the left end at 1.
        Coord3dDouble finalLocation1 = rightRail.get(rightRail.size() - 1);
        return new Coord3dDouble[]{coordStart, coordEnd, finalLocation1};
    }

    /**
     * Adds one part for each enabled line, in the order left, right, center, and returns an empty
     * path when no flag is set.
     */
    private SPath buildPath() {
        SPath path = new SPath(CoordinateModel.CM_3D);
        if (_print_rail_left) {
            path.addPart(SPart.fromCoordinates(leftRail.toArray(new Coord3dDouble[leftRail.size()]), false));
        }
        if (_print_rail_right) {
            path.addPart(SPart.fromCoordinates(rightRail.toArray(new Coord3dDouble[rightRail.size()]), false));
        }
        if (_print_center_line) {
            path.addPart(SPart.fromCoordinates(centerLine.toArray(new Coord3dDouble[centerLine.size()]), false));
        }
        return path;
    }

    /**
     * Generates a SpatialInformationObject from the given rail, ready to be export
     */
    protected SpatialInformationObject getSpatialInformationObject(ModelDefinition definition, String forcedModelType, String sourceProj, String destinationProj) {
        // Builds a single object whose line holds every enabled rail line as a separate part, and
        // numbers it with featureId alone.
        AttributeSet attributeSet = AttributeSet.create(definition.getAttributeSet(0), 0,
                getModelLegend(forcedModelType), true);
        SpatialLine spatialLine = new SpatialLine(buildPath());
        spatialLine.transformCRS(sourceProj, destinationProj);
        return SpatialInformationObject.create(featureId, spatialLine, attributeSet);
    }

    /**
     * Generate an "all-in-one" SpatialObject, built from the rails given as parameter.
     *
     * @param railList the rails composing the "all-in-one" spatial object
     */
    protected static SpatialObject createTotalObject(List<Rail> railList) {
        // Concatenates the parts of each rail in list order, with each rail's own print flags
        // applied. No CRS transform is done, and an empty list gives a line with no parts.
        SPath path = new SPath(CoordinateModel.CM_3D);
        for (Rail rail : railList) {
            SPath p = rail.buildPath();
            for (int i = 0; i < p.getPartCount(); i++) {
                path.addPart(p.getPart(i));
            }
        }
        return new SpatialLine(path);
    }


    /**
     * Rails add no specific attributes to the given {@link com.torvibex.orbit.core.model.definition.AttributeSetDefinition}
     * @param attributeSetDefinition the set of attributes of the feature
     */
    protected static void getAttributes(AttributeSetDefinition attributeSetDefinition) {
    }

    /**
     * Returns the number of segments composing this rail
     */
    protected int getSegmentCount() {
        // Counts segments or trajectories, whichever list the constructor set; 0 only when neither
        // is set.
        if (segments != null) {
            return segments.size();
        } else if (trajectories != null) {
            return trajectories.size();
        } else {
            return 0;
        }
    }

    /**
     * Create the features for the center line of the Rail as points
     */
    private List<DetectedFeature> createPointFeatures(String forcedModelType, String sourceProj, String destinationSRS,  TreeMap<String, Object> arguments, double detectionQuality){
        Model finalModel;
        AttributeSetDefinition attributeSetDefinition;
        // Unlike getModel, the non-detector set is filled here with X, Y, Z and roll, so the
        // legend below must give values in that order.
        if(DetectionFeature.modelTypeDetector(forcedModelType)){
            attributeSetDefinition = DetectionAttributes.getAttributeSetDefinition();
        }else{
            attributeSetDefinition = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
            attributeSetDefinition.add(FeatureAttributes.X_ATTRIBUTE);
            attributeSetDefinition.add(FeatureAttributes.Y_ATTRIBUTE);
            attributeSetDefinition.add(FeatureAttributes.Z_ATTRIBUTE);
            attributeSetDefinition.add(FeatureAttributes.ORBIT_ORIENTATION_ROLL_ATTRIBUTE);
        }
        ModelDefinition md = ModelDefinition.create(1, "Model", CoordinateModel.CM_3D, 1, 0,
                new AttributeSetDefinition[]{attributeSetDefinition});
        finalModel = Model.create(md);
        List<DetectedFeature> detectedFeatures = new ArrayList<>();
        // Walks the center line by index and reads leftRail and rightRail at the proportionally
        // matching index, since the resampled lines can differ in length. That rail point is
        // assumed to lie across the track from center point i.
        for (int i = 0; i < centerLine.size(); i++) {
            // Each center point is transformed on its own into the destination CRS; the exported
            // X, Y and Z come from the transformed point.
            SpatialPoint spatialPoint = (SpatialPoint)(new SpatialPoint(CoordinateModel.CM_3D, new Coord3dDouble[]{centerLine.get(i)}).transformCRS(sourceProj, destinationSRS));
            AttributeSetDefinition attributeSetDefinition1 = finalModel.getDefinition().getAttributeSet(0);
            Coordinate coordinates = spatialPoint.listCoordinates()[0];

            // roll angle of the track from the height difference between left and right rail
            OPoint3D coord1 = OPoint3D.fromCoordinate(leftRail.get(Utils.scaleIndex(i, centerLine.size(), leftRail.size())), true);
            OPoint3D coord2 = OPoint3D.fromCoordinate(rightRail.get(Utils.scaleIndex(i, centerLine.size(), rightRail.size())), true);
            double dist2D = coord1.getDistance(coord2);
            double distZ = Math.abs(coord1.getZ() - coord2.getZ());
            double angle = Math.toDegrees(Math.asin(distZ / dist2D));
            // The sign marks which rail is lower: negative when the right rail is below the left
            // one, positive or zero otherwise.
            if (coord2.getZ() < coord1.getZ()) {
                angle = angle * -1;
            }

            Object[] modelLegend;
            if(DetectionFeature.modelTypeDetector(forcedModelType)){
                List<String> attributeNames = new ArrayList<>();
                List<String> attributesValues = new ArrayList<>();
                attributeNames.add(DetectionAttributes.getFD(FeatureAttributes.X));
                // Detector legends hold every value as a string, made by concatenating with an
                // empty string.
                attributesValues.add(coordinates.getX() + "");
                attributeNames.add(DetectionAttributes.getFD(FeatureAttributes.Y));
                attributesValues.add(coordinates.getY() + "");
                attributeNames.add(DetectionAttributes.getFD(FeatureAttributes.Z));
                attributesValues.add(coordinates.getZ() + "");
                attributeNames.add(DetectionAttributes.getFD(FeatureAttributes.ORBIT_ORIENTATION_ROLL));
                attributesValues.add(angle + "");
                modelLegend = new Object[]{DetectionFeature.createFeatureLegend(attributeNames,attributesValues)};
            }else{
                // Plain legends keep numeric values in the same X, Y, Z, roll order the attribute
                // set was filled in.
                modelLegend = new Object[]{coordinates.getX(), coordinates.getY(), coordinates.getZ(), angle};
            }

            // Ids run from 1 per call, one per center point, independent of featureId.
            SpatialInformationObject spatialInformationObject = SpatialInformationObject.create(i+1,
                    spatialPoint,
                    AttributeSet.create(attributeSetDefinition1, 0, modelLegend, true));
            // Every point shares the same arguments map, so all carry is_central_line true and the
            // quality given by the caller.
            detectedFeatures.add(new DetectedFeature(finalModel.getDefinition(), destinationSRS, spatialInformationObject, arguments, detectionQuality));
        }
        return detectedFeatures;
    }

}
