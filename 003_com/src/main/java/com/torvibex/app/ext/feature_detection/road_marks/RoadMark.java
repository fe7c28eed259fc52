package com.torvibex.app.ext.feature_detection.road_marks;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Points2D;
import com.torvibex.app.ext.feature_detection.math_tools.Points3D;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionAttributes;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.LineFinder;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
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
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

/**
 * Class that holds the information about a road mark, including its position, type, and the segments that make it up.
 */
public class RoadMark implements DetectionFeature.I_DetectionFeature {

    //The different types of road marks that can be detected
    /** Type of solid lines */
    public static String LINE_TYPE_SOLID = "solid";
    /** Type of dashed lines */
    public static String LINE_TYPE_DASHED = "dashed";
    /** Type of unknown lines */
    public static String LINE_TYPE_UNKNWON = "unknown";

    /** List of segments. Each segment is a set of points that, in theory, make up one continuous line. */
    private List<List<CloudPoint>> segments;
    /** the type of line that is being detected */
    private String lineType;
    /** points that form the representative line, in a list of coordinate format */
    protected List<Coord3dDouble> pointsLine;
    /** if printed, points that form the central, left, and right lines of the road mark, in a list of coordinate
     *  format */
    protected List<Coord3dDouble> pointsLineCenter, pointsLineLeft, pointsLineRight;
    /** the id associated to the found line */
    private int  featureId;
    /** whether a dashed line is returned as a set of individual segments or not */
    private boolean returnDashedSegments;
    /** whether the line is closed or not */
    private boolean closed;

    /**
     * Creates a new instance of the RoadMark class.
     * @param segments A set of segments (each segment is a list of points) that make up the road mark across the
     *                 entire zone
     * @param lineType The type of road mark (use static defined values)
     * @param closed whether the resulting line is closed
     */
    public RoadMark(List<List<CloudPoint>> segments, String lineType, boolean closed) {
        // segments is stored by reference, not copied. lineType must not be null, because
        // convertPointsLine and getFeatures call equals on it. Values other than the LINE_TYPE
        // constants give an empty line.
        this.segments = segments;
        this.lineType = lineType;
        this.closed = closed;

    }

    /**
     * Method to convert the points of the segments into a 3D line.
     * @param printDashedSingles whether segments made of a single point are skipped (dashed lines)
     */
    protected void convertPointsLine(boolean printDashedSingles) {
        List<CloudPoint> points = new ArrayList<>();
        // With no segments the method returns before pointsLine is assigned. pointsLine then keeps
        // its previous value, which is null on a new instance.
        if (segments == null || segments.size() == 0) {
            return;
        }

        //calculate points depending on line type
        if (lineType.equals(LINE_TYPE_SOLID))
        {
            List<Coord3dDouble> pointsInitial = new ArrayList<>();
            // A single solid segment is reduced to its two end points.
            if (segments.size() < 2) {
                if (segments.size() ==1)
                    points.addAll(Arrays.asList(Points3D.convertToCloudPoints(SegmentAux.getSegmentEnds
                            (segments.get(0)))));
            }
            else {//if we have more than one segment, print the center and then the start and end
                // With several solid segments, each one contributes the center of its bounding
                // box. Segments with invalid bounds add no point, so points can hold fewer entries
                // than segments.
                for (int i=0; i<segments.size(); i++) {
                    SpatialBounds bounds = SpatialBounds.fromCoordinateList(Points3D.convertToCoordinates(segments
                            .get(i)).toArray(new Coord3dDouble[segments.get(i).size()-1]));
                    if (bounds.isValid())
                        pointsInitial.add(bounds.getCenter3D());
                }
                points.addAll(Points3D.convertToCloudPoints(pointsInitial));

                //now lets get the closest one to the second point
                List<CloudPoint> seg = segments.get(0);

                // An end of the first segment is put in front of the centers. Its direction comes
                // from the first two centers projected on the segment's regression line. If the
                // projection grows from center 0 to center 1, minMaxSegment[0], the minimum end,
                // goes first; otherwise minMaxSegment[1] does. A one-point segment or a null
                // regression line adds nothing.
                if (seg.size() > 1) {
                    OLine3D regressionLine = LineFinder.getLine(Utils.getOpoints(seg));
                    if (regressionLine != null) {
                        CloudPoint[] minMaxSegment = Utils.getMinMaxLine(seg, regressionLine);
                        double p1 = regressionLine.getProjection(OPoint3D.fromCoordinate(points.get(0)
                                .getCoordinate(),true));
                        double p2 = regressionLine.getProjection(OPoint3D.fromCoordinate(points.get(1)
                                .getCoordinate(),true));
                        //if p2 is further than p1, the minimum end is added at start
                        if (p2>p1)
                            points.add(0,minMaxSegment[0]);
                        else
                            points.add(0,minMaxSegment[1]);//otherwise, we change the order
                    }
                }

                //same thing, but for the last point
                seg = segments.get(segments.size()-1);

                // Likewise, an end of the last segment is appended after the centers, chosen by
                // the same projection comparison.
                if (seg.size() > 1) {
                    OLine3D regressionLine = LineFinder.getLine(Utils.getOpoints(seg));
                    if (regressionLine != null) {
                        CloudPoint[] minMaxSegment = Utils.getMinMaxLine(seg, regressionLine);
                        double p1 = regressionLine.getProjection(OPoint3D.fromCoordinate(points.get(points.size()-2)
                                        .getCoordinate(),true));
                        double p2 = regressionLine.getProjection(OPoint3D.fromCoordinate(points.get(points.size()-1)
                                        .getCoordinate(),true));
                        //if p2 is further than p1, the maximum end is added at the end
                        if (p2>p1)
                            points.add(minMaxSegment[1]);
                        else
                            points.add(minMaxSegment[0]);//otherwise, we change the order
                    }
                }
            }
        }
        else if (lineType.equals(LINE_TYPE_DASHED)) { //if a line is dashed, we have to find out which points are within
            // a center and which are at the end
            //first, lets obtain the initial candidates
            List<List<CloudPoint>> segmentsAvailable = new ArrayList<>();
            // This is a shallow copy, so removing handled segments does not touch this.segments.
            segmentsAvailable.addAll(segments);
            Coord3dDouble previousPoint = null;
            //now lets see if we are connected to some of the others
            while (segmentsAvailable.size()>0) {
                // Single-point segments are kept only when printDashedSingles is false. When it is
                // true, the point is dropped and previousPoint keeps its value.
                if (segmentsAvailable.get(0).size() == 1) {
                    //if we have only one point, it is added as it is
                    CloudPoint p = segmentsAvailable.get(0).get(0);
                    segmentsAvailable.remove(0);
                    if (!printDashedSingles) {
                        points.add(p);
                        previousPoint = p.getCoordinate();
                    }
                    continue;
                }
                //otherwise, order the ends of the segment
                else
                {
                    // Each multi-point segment contributes its two ends, ordered so the path runs
                    // from one dash to the next. If no regression line is found, the segment adds
                    // nothing and previousPoint is not updated.
                    OLine3D regressionLine = LineFinder.getLine(Utils.getOpoints(segmentsAvailable.get(0)));
                    if (regressionLine != null) {
                        CloudPoint[] minMaxSegment = Utils.getMinMaxLine(segmentsAvailable.get(0), regressionLine);
                        // For the first dash, the end farther from the next segment goes first. On
                        // a tie, minMaxSegment[1] goes first.
                        if (previousPoint == null) {
                            //order the ends so that the one closest to the next segment comes last
                            if (segmentsAvailable.size() > 1 && Points2D.distance(minMaxSegment[0].getCoordinate(),
                                    segmentsAvailable.get(1)) > Points2D.distance(minMaxSegment[1].getCoordinate(),
                                    segmentsAvailable.get(1))) {
                                //add point in order
                                points.add(minMaxSegment[0]);
                                points.add(minMaxSegment[1]);
                                previousPoint = minMaxSegment[1].getCoordinate();
                            }
                            else { //the first end is closer to the next segment, so it goes last
                                if (segmentsAvailable.size() > 1) {
                                    points.add(minMaxSegment[1]);
                                    points.add(minMaxSegment[0]);
                                    previousPoint = minMaxSegment[0].getCoordinate();
                                }
                                else {//if there is nothing else, we can just add the points in order
                                    // A lone dash with nothing after it keeps min-to-max order and
                                    // leaves previousPoint null.
                                    points.add(minMaxSegment[0]);
                                    points.add(minMaxSegment[1]);
                                }
                            }
                        } else {
                            //find which end is closer to the previous point and add it first
                            if (Points2D.distance(minMaxSegment[0].getCoordinate(), previousPoint) <
                                    Points2D.distance(minMaxSegment[1].getCoordinate(), previousPoint)) {
                                // Here minMaxSegment[0] is strictly closer to previousPoint. On a
                                // tie, the else branch puts minMaxSegment[1] first.
                                points.add(minMaxSegment[0]);
                                points.add(minMaxSegment[1]);
                                previousPoint = minMaxSegment[1].getCoordinate();
                            }
                            else
                            {
                                points.add(minMaxSegment[1]);
                                points.add(minMaxSegment[0]);
                                previousPoint = minMaxSegment[0].getCoordinate();
                            }
                        }
                    }
                }
                //remove segment from the list
                segmentsAvailable.remove(0);
            }
        }

        // pointsLine is rebuilt on every call. Line types other than solid and dashed leave points
        // empty, which gives an empty pointsLine.
        pointsLine = new ArrayList<>();
        for (CloudPoint p : points)
            pointsLine.add(p.getCoordinate()); //convert to usable coordinate format
    }

    /**
     * Get the number of segments that make up the current road mark
     * @return a integer value that indicates how many segments exists within a geometry
     */
    protected int getNumSegments()
    {
        return segments == null ? 0 : segments.size();
    }

    /**
     * Set the return option for the detector, ie. whether we want only the entire detected lines
     * @param returnDashedSegments true if we want the individual segments or false if we want the entire line
     */
    protected void setReturnDashedSegments(boolean returnDashedSegments) {
        this.returnDashedSegments = returnDashedSegments;
    }

    @Override
    public void getIntermediateResults(ArrayList<DetectedFeature> detectedFeatures,
                                       ArrayList<SpatialInformationObject> objects,
                                       ArrayList<SpatialPoint> points, ArrayList<SpatialLine> lines,
                                       ArrayList<SpatialArea> areas) {

    }

    @Override
    public void setFeatureID(int id) {
        this.featureId = id;
    }

    @Override
    public int getFeatureID() {
        return featureId;
    }

    @Override
    public Object[] getModelLegend(String modelType) {
        Object[] attr;
        // For detector model types, the legend is wrapped by createFeatureLegend with the TYPE
        // key. Otherwise the bare lineType is the only value, matching the single TYPE attribute
        // that getModel defines for those types.
        if (DetectionFeature.modelTypeDetector(modelType)) {
            List keys = new ArrayList<>();
            List values = new ArrayList<>();
            keys.add(DetectionAttributes.getFD(FeatureAttributes.TYPE));
            values.add(lineType);
            attr = new Object[]{DetectionFeature.createFeatureLegend(keys, values)};
        }
        else
            attr = new Object[]{lineType};
        return attr;
    }

    @Override
    public Object[] getModelLegend(String modelType, int id) {
        return null;
    }

    @Override
    public DetectedFeature getFeature(String crs, String targetCRS, String modelType) {
        return null;
    }

    @Override
    public DetectedFeature[] getFeatures(String crs, String targetCRS, String modelType) {
        Model model = getModel(modelType);
        // A single AttributeSet with id 0 is built from getModelLegend for the same modelType and
        // shared by every feature returned. Its values must line up with the attribute set from
        // getModel.
        AttributeSet attributeSet = AttributeSet.create(model.getDefinition().getAttributeSet(0), 0L,
                getModelLegend(modelType),true);
        // The same empty TreeMap instance is passed to every feature.
        TreeMap properties = new TreeMap<>();

        SpatialInformationObject spatialInfoObject;
        SpatialLine spatialLine;
        SPath spath;

        //get coordinate list from variables
        Coord3dDouble[] pointsLineCenterList = null;
        Coord3dDouble[] pointsLineLeftList = null;
        Coord3dDouble[] pointsLineRightList = null;

        if (this.pointsLineCenter != null) {
            pointsLineCenterList = pointsLineCenter.toArray(new Coord3dDouble[pointsLineCenter.size()]);
        }
        if (pointsLineLeft != null) {
            pointsLineLeftList = pointsLineLeft.toArray(new Coord3dDouble[pointsLineLeft.size()]);
        }
        if (pointsLineRight != null) {
            pointsLineRightList = pointsLineRight.toArray(new Coord3dDouble[pointsLineRight.size()]);
        }

        List<DetectedFeature> detectedFeatures = new ArrayList<>();

        // Dashed lines give one feature per dash only when returnDashedSegments is set. Otherwise
        // they take the single-feature path below like any other type.
        if (lineType.equals(RoadMark.LINE_TYPE_DASHED) && returnDashedSegments) {
            //set number of points to establish the number of "segments" that will be drawn
            int size = 0;
            // The dash count comes from the center list when it is present, else from left, else
            // from right. If none is set, size stays 0 and an empty array is returned.
            if (pointsLineCenterList != null) {
                size = pointsLineCenterList.length;
            } else {
                if (pointsLineLeftList != null) {
                    size = pointsLineLeftList.length;
                } else if (pointsLineRightList != null) {
                    size = pointsLineRightList.length;
                }
            }

            // Points are taken in pairs (0-1, 2-3, ...) and each pair is drawn as one dash. With
            // size 5 the pairs are 0-1 and 2-3, and point 4 is left out. Left and right are
            // indexed with the same i, so they must be at least as long as the list that set size.
            for (int i = 0; i < size - 1; i += 2) {
                //create spath with all segments that generate the object
                spath = new SPath(CoordinateModel.CM_3D);
                if (pointsLineLeftList != null) {
                    Coord3dDouble[] coordinates = {pointsLineLeftList[i], pointsLineLeftList[i + 1]};
                    spath.addPart(SPart.fromCoordinates(coordinates, false));
                }
                if (pointsLineCenterList != null) {
                    Coord3dDouble[] coordinates = {pointsLineCenterList[i], pointsLineCenterList[i + 1]};
                    spath.addPart(SPart.fromCoordinates(coordinates, false));
                }
                if (pointsLineRightList != null) {
                    Coord3dDouble[] coordinates = {pointsLineRightList[i], pointsLineRightList[i + 1]};
                    spath.addPart(SPart.fromCoordinates(coordinates, false));
                }

                spatialLine = new SpatialLine(spath);
                spatialLine = (SpatialLine) spatialLine.transformCRS(crs, targetCRS);
                // Ids advance with i, so the dashes get featureId, featureId + 2, featureId + 4
                // and so on.
                spatialInfoObject = SpatialInformationObject.create(featureId + i, spatialLine, attributeSet);

                detectedFeatures.add(new DetectedFeature(model.getDefinition(), targetCRS, spatialInfoObject, properties
                        , 100.0));
            }
        } else {
            //create spath with all segments that generate the object
            spath = new SPath(CoordinateModel.CM_3D);
            // This builds one feature whose path holds up to three parts, in left, center, right
            // order, each closed when closed is set. With no lists set, the path has no parts.
            if (pointsLineLeftList != null) {
                spath.addPart(SPart.fromCoordinates(pointsLineLeftList, closed));
            }
            if (pointsLineCenterList != null) {
                spath.addPart(SPart.fromCoordinates(pointsLineCenterList, closed));
            }
            if (pointsLineRightList != null) {
                spath.addPart(SPart.fromCoordinates(pointsLineRightList, closed));
            }

            spatialLine = new SpatialLine(spath);
            spatialLine = (SpatialLine) spatialLine.transformCRS(crs, targetCRS);
            spatialInfoObject = SpatialInformationObject.create(featureId, spatialLine, attributeSet);

          return new DetectedFeature[]{new DetectedFeature(model.getDefinition(), targetCRS, spatialInfoObject,
                properties, 100.0)};
        }
         return detectedFeatures.toArray(new DetectedFeature[detectedFeatures.size()]);
    }

    /**
     * Returns a model to store the road marks
     * @param type The type of model that is being generated
     * @return the created model
     */
    protected static Model getModel(String type)
    {
        AttributeSetDefinition atrSetDef;
        // This must pick the same branch as getModelLegend, or the legend values will not match
        // the attribute set.
        if (DetectionFeature.modelTypeDetector(type)) {
            atrSetDef = DetectionAttributes.getAttributeSetDefinition();
        }
        else
        {
            atrSetDef = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,"Attributes");
            atrSetDef.add(FeatureAttributes.TYPE_ATTRIBUTE);
        }

        ModelDefinition mDef = ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 5,
                1, new AttributeSetDefinition[]{atrSetDef});
        return Model.create(mDef);
    }

    /**
     * Returns the list of attributes that this class needs to store the information
     * @return the attribute definitions
     */
    public static AttributeDefinition[] getAttributeDefinitionList()
    {
        return new AttributeDefinition[]{ FeatureAttributes.TYPE_ATTRIBUTE};
    }

    /**
     * Computes the points of the line, converted to 3D and stored in the pointsLineCenter, pointsLineLeft, and
     * pointsLineRight variables
     * @param detector Reference to the detector that has the point cloud and other stored information. Used to make
     *                 code simpler.
     */
    @SuppressWarnings("Duplicates")
    protected void getPointOptions(RoadMarkDetector detector){

        // pointsLine must already have been set by convertPointsLine before any line is printed.
        boolean printLeft = detector.params._printLeft;
        boolean printCenter = detector.params._printCenter;
        boolean printRight = detector.params._printRight;
        double printMarkWidth = detector.params._printMarkWidth;
        double pixelSize = detector.params._pixelSize;
        Integer[] classificationInclude = detector.params.classificationInclude;
        Integer[] classificationExclude = detector.params.classificationExclude;
        double miniSegmentLength = detector.params._miniSegmentLength;
        double miniSegmentGroundMargin = detector.params._miniSegmentGroundMargin;

        //initialize lists to print points
        if (printCenter) {
            pointsLineCenter = new ArrayList<>();
            pointsLineCenter.addAll(pointsLine);
        }
        // With only the center requested, the center stays an exact copy of pointsLine and no
        // point-cloud lookup is done.
        if (!printLeft && !printRight)
            return;

        if (printLeft)
            pointsLineLeft = new ArrayList<>();
        if (printRight)
            pointsLineRight = new ArrayList<>();

        // Whenever left or right output is requested, the center is rebuilt here as the midpoint
        // of each refined left/right pair. This replaces the plain copy made above.
        pointsLineCenter = new ArrayList<>();
        //for each point do
        for (int i=0; i<pointsLine.size(); i++) {
            // Cancelling stops the loop and leaves the lists with the points done so far.
            if (detector.monitorCancel())
                break;
            Coord3dDouble pIt = pointsLine.get(i);
            OLine3D lineAux = null;
            double[] paramsLine = null; //delimited by how far we look depending on whether we get the start,
            // middle, or end point
            try {
                //if middle
                if (i < pointsLine.size() - 1) {
                    //get line
                    lineAux = OLine3D.fromCoordinates(pointsLine.get(i),
                            pointsLine.get(i + 1));
                    // This is miniSegmentLength expressed in the parameter of lineAux, where the
                    // line's first coordinate sits at 0 and its second at 1.
                    double distLim = LineUtils.convertToLineDistance(lineAux, miniSegmentLength); //obtain the
                    // distance from the previous point that will include the points to look for
                    //if beginning
                    if (i == 0) {
                        paramsLine = new double[]{0, distLim};//limits in coordinate point in line (0 to 1)
                    } else {//if middle
                        // A middle point looks at a window centred on itself, half before and half
                        // after. The first point looks only forward and the last only backward.
                        // With distLim 0.2 the windows are [0, 0.2] for the first point, [-0.1,
                        // 0.1] for a middle point and [0.8, 1] for the last.
                        paramsLine = new double[]{0 - 0.5 * distLim, 0 + 0.5 * distLim};
                    }
                } else { //else if end
                    if (i == pointsLine.size() - 1) {
                        // The last point uses the line from the previous point to itself, so
                        // parameter 1 is the current point. With a single point in pointsLine,
                        // get(i - 1) throws, the empty catch leaves lineAux null, and the point
                        // produces no output.
                        lineAux = OLine3D.fromCoordinates(pointsLine.get(i - 1), pointsLine.get(i));
                        double distLim = LineUtils.convertToLineDistance(lineAux, miniSegmentLength);
                        paramsLine = new double[]{1 - distLim, 1};
                    }
                }
            } catch (Exception e) {

            }
            // Points whose local line could not be built are skipped. The lists filled here can
            // then be shorter than pointsLine, but they stay equal in length to one another.
            if (lineAux != null) {
                //get points from point cloud close to this line in a bounding box of this size and filtered in z
                // levels according to the original line
                SpatialBounds sb = new SpatialBounds();
                sb.addPoint(lineAux.getPoint(paramsLine[0]));
                sb.addPoint(lineAux.getPoint(paramsLine[1]));
                sb.extendMargin(printMarkWidth * 2, false);//the distance for checking is twice as wide as the
                // distance between the detected line and the center
                Coord3dDouble center = sb.getCenter3D();
                // The box is extended so that it reaches at least miniSegmentGroundMargin above
                // and below its center. This limits the cloud query to a slab around the height of
                // the line.
                sb.addPoint(new OPoint3D(center.getX(), center.getY(), center.getZ() + miniSegmentGroundMargin, true));
                // the z level fixed by the parameters
                sb.addPoint(new OPoint3D(center.getX(), center.getY(), center.getZ() - miniSegmentGroundMargin, true));

                List<CloudPoint> originPoints = PointCloudUtils.getCloudPointsBounds3D(detector.pointCloud,
                        detector.POINTCLOUD_CRS, detector.DETECTOR_CRS, sb, pixelSize, classificationInclude,
                        classificationExclude);

                //get only those that are inside the original line for starting and ending
                List<CloudPoint> auxPointsCloud = new ArrayList<>();
                for (CloudPoint cp : originPoints) {
                    // The box is only a coarse filter. This step keeps points within 2 *
                    // printMarkWidth of the 3D line whose projection falls inside the window from
                    // paramsLine.
                    if (lineAux.getDistance(cp.getOPoint3D()) > printMarkWidth * 2)
                        continue;
                    double pos = lineAux.getProjection(cp.getOPoint3D());
                    if (pos < paramsLine[0] || pos > paramsLine[1])
                        continue;
                    auxPointsCloud.add(cp);
                }

                //get the perpendicular line through the current point
                OLine2D parallelLeft = LineUtils.getPerpendicular(LineUtils.to2D(lineAux),
                        OPoint2D.fromCoordinate(pIt, true));
                //get displacement in line to print as middle point for the index of intensity change according to
                // line paramsLine
                double dispMed = LineUtils.convertToLineDistance(parallelLeft, printMarkWidth);
                // The search starts from a window one printMarkWidth wide, centred on the current
                // point and lying on the perpendicular through it. The two ends of the window
                // become the left and right edges.
                double[] paramsInitial = new double[]{-1 * 0.5 * dispMed, 0.5 * dispMed};
                double[] params = paramsInitial;
                double dIntensity = Utils.calculateDifferenceIntensity(parallelLeft, params,
                         auxPointsCloud);
                //for each small displacement of 0.01 m
                double disp = LineUtils.convertToLineDistance(parallelLeft, 0.01);
                // This is a hill climb towards the positive side. The mark-wide window slides in
                // steps of disp (0.01 m in parameter units) for at most dispMed, and it stops at
                // the first step that does not raise the intensity difference. With printMarkWidth
                // 0.15 m that is up to about 15 steps.
                for (double dSum = disp; dSum <= dispMed; dSum += disp) {

                    double[] paramsSum = new double[]{paramsInitial[0] + dSum, paramsInitial[1] + dSum};
                    //get intensity change
                    double dIntSum = Utils.calculateDifferenceIntensity(parallelLeft,
                            paramsSum, auxPointsCloud);
                    //if bigger than previous, save
                    if (dIntSum > dIntensity) {
                        dIntensity = dIntSum;
                        params = paramsSum;
                    } else
                        break; //if no, break
                }
                // The negative search restarts from paramsInitial but competes against the best
                // value found on the positive side, because dIntensity is not reset. It only moves
                // params if one of its steps beats that value, and its very first step must
                // already do so.
                for (double dSum = disp; dSum <= dispMed; dSum += disp) {
                    double[] paramsSum = new double[]{paramsInitial[0] - dSum, paramsInitial[1] - dSum};
                    //get intensity change
                    double dIntSum = Utils.calculateDifferenceIntensity(parallelLeft,
                            paramsSum, auxPointsCloud);
                    //if bigger than previous, save
                    if (dIntSum > dIntensity) {
                        dIntensity = dIntSum;
                        params = paramsSum;
                    } else
                        break; //if no, break
                }
                //save the left and right points that we find using the z value of the current point
                OPoint3D left = parallelLeft.getPoint(params[0]).to3D(pIt.getZ());
                OPoint3D right = parallelLeft.getPoint(params[1]).to3D(pIt.getZ());
                if (printLeft)
                    pointsLineLeft.add(left.getCoordinate());
                if (printRight)
                    pointsLineRight.add(right.getCoordinate());
                Coord3dDouble desiredPoint = new Coord3dDouble(0.5 * (left.getX() + right.getX())
                        , 0.5 * (left.getY() + right.getY()), pIt.getZ());
                pointsLineCenter.add(desiredPoint);
            }
        }
    }

    /**
     * Filter to smooth the final line.
     * Using the information stored in the pointsLineCenter, pointsLineLeft, and pointsLineRight
     * variables as input. Dashed lines are not smoothed.
     * @param sampleSize The distance between generated line points. If 0, no points are generated
     * @param samplesFrequency The distance used for smoothing when sampleSize is 0
     * @param maxGap The smoothing margin. If 0, no smoothing is applied
     * @param hasRgb not used
     */
    @SuppressWarnings("Duplicates")
    protected void smoothLine(double sampleSize, double samplesFrequency, double maxGap, boolean hasRgb){

        // Dashed lines are never resampled or smoothed. Their lists therefore keep the end pairs
        // that getFeatures draws as dashes.
        if (Strings.equals(lineType, LINE_TYPE_DASHED))
            return;

        if (pointsLineCenter != null && !pointsLineCenter.isEmpty()){
            // Resampling runs before smoothing, so smoothing works on points spaced sampleSize
            // apart. Without resampling, samplesFrequency is passed as the spacing instead.
            if (sampleSize != 0) {
                Message.print("DetectorRoadMarks", "Creating line points with distance "+sampleSize+" m.");
                pointsLineCenter = LineUtils.generatePointsLine(pointsLineCenter,sampleSize);
            }
            if (maxGap != 0) {
                Message.print("DetectorRoadMarks", "Smoothing line with margin "+maxGap+" m.");
                if(sampleSize != 0)
                    pointsLineCenter = LineUtils.linearSmoothing(pointsLineCenter, sampleSize, maxGap);
                else
                    pointsLineCenter = LineUtils.linearSmoothing(pointsLineCenter, samplesFrequency, maxGap);
            }
        }


        // Each list is resampled and smoothed on its own, so left, center and right may end up
        // with different point counts.
        if (pointsLineLeft != null && !pointsLineLeft.isEmpty()){
            if (sampleSize != 0) {
                Message.print("DetectorRoadMarks", "Creating line points with distance "+sampleSize+" m.");
                pointsLineLeft = LineUtils.generatePointsLine(pointsLineLeft,sampleSize);
            }
            if (maxGap != 0) {
                Message.print("DetectorRoadMarks", "Smoothing line with margin "+maxGap+" m.");
                if(sampleSize != 0)
                    pointsLineLeft = LineUtils.linearSmoothing(pointsLineLeft, sampleSize, maxGap);
                else
                    pointsLineLeft = LineUtils.linearSmoothing(pointsLineLeft, samplesFrequency, maxGap);
            }
        }

        if (pointsLineRight != null && !pointsLineRight.isEmpty()){
            if (sampleSize != 0) {
                Message.print("DetectorRoadMarks", "Creating line points with distance "+sampleSize+" m.");
                pointsLineRight = LineUtils.generatePointsLine(pointsLineRight,sampleSize);
            }
            if (maxGap != 0) {
                Message.print("DetectorRoadMarks", "Smoothing line with margin "+maxGap+" m.");
                if(sampleSize != 0)
                    pointsLineRight = LineUtils.linearSmoothing(pointsLineRight, sampleSize, maxGap);
                else
                    pointsLineRight = LineUtils.linearSmoothing(pointsLineRight, samplesFrequency, maxGap);
            }
        }
    }
}
