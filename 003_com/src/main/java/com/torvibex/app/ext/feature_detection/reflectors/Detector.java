/*
 * Scans a point cloud along the polylines of a line file for high-intensity points on either side
 * of each line and writes them out as reflector features. detectReflectorsMDOT walks every segment
 * in steps. For each step, collectSidePoints cuts a left and a right quadrilateral strip and keeps
 * only points near the line's height. The strongest point of a strip is accepted when its
 * intensity exceeds a ratio times the low-intensity average around it, computed by
 * computeIntensityAverages. Accepted reflectors gather in the shared reflectors list through
 * addReflector and are written once at the end by createMultisetResults. With a test coordinate,
 * only the step containing it is examined, diagnostics collect in testMessages, and
 * detectAtTestCoordinate is the fallback when no step contained it.
 */
package com.torvibex.app.ext.feature_detection.reflectors;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.detection.DetectedProject;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.multiset.publics.MultisetWriteAdvanced;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Detector{
    /**
     * Source of all parameters, the point cloud, the CRS codes, the progress monitor and the
     * intermediate and response containers used below.
     */
    private ReflectorDetector reflectorDetector;
    /**
     * Results of the current run; replaced by an empty list at the start of each
     * detectReflectorsMDOT call and numbered in insertion order by addReflector.
     */
    private List<Reflector> reflectors;
    /**
     * Diagnostic texts for a test coordinate; created only when one is given, and only written
     * through calls that run when a test coordinate is present.
     */
    private List<String> testMessages;

    /**
     * Constructor
     * @param reflectorDetector Reflector detector
     */
    public Detector(ReflectorDetector reflectorDetector){
        this.reflectorDetector = reflectorDetector;
    }

    /**
     * Execute detection of reflectors in MDOT scans
     * @return is success of the function
     */
    protected boolean detectReflectorsMDOT() {
        // Check for every line (scan)
        // define step size
        // start along line and check for left and right the side of the road
        // get points
        // what is the average
        // find maximum and check it is bigger than the ratio times the average
        // save results in multiset
        String linesPath = reflectorDetector.params._linesPath;
        // Step is the spacing along the line, context the radius around the strongest point used
        // for the average, the percent values feed computeIntensityAverages, intensities at or
        // below intensityNull are ignored there, and resultsRatio is the factor the maximum must
        // exceed.
        double step = reflectorDetector.params._lineStep;
        double context = reflectorDetector.params._context;
        double intensityPercent = reflectorDetector.params._intensityPercent;
        double intensityMaxPercent = reflectorDetector.params._intensityMaxPercent;
        int intensityNull = reflectorDetector.params._intensityNull;
        double intensityRatio = reflectorDetector.params._resultsRatio;

        List<SpatialLine> lines = null;
        // A failure to read the lines is printed and then treated like an empty file.
        try {
            lines = FileUtils.getLines(reflectorDetector.MODULE, linesPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no lines there is nothing to scan; the method still reports success and writes no
        // results.
        if (lines == null || lines.isEmpty()) {
            Message.print(reflectorDetector.MODULE, "No lines received.");
            return true;
        } else {
            Message.print(reflectorDetector.MODULE, "Number of lines received: " + lines.size());
        }
        Coord3dDouble testCoordinate = reflectorDetector.params._testCoordinate;
        String testCrs = reflectorDetector.params._testCoordinateCRS;

        // The test coordinate is moved into the detector CRS so it can be compared directly with
        // the lines and cloud points.
        Coord3dDouble targetCoordinate = testCoordinate == null ?
                null :
                CRSTransform.transformCoordinate(testCoordinate, testCrs, reflectorDetector.DETECTOR_CRS);
        if (targetCoordinate == null) {
            Message.print(reflectorDetector.MODULE, "No test coordinate received.");
        } else {
            testMessages = new ArrayList<>();
            Message.print(reflectorDetector.MODULE, "Test coordinate received.");
        }
        //calculate number of iterations
        int linesSum = 0;
        // Counts the steps over all segments to size the progress increments: a segment of length
        // 10 with step 0.5 adds 20, and one of length 1.2 adds 2, since partial steps are
        // truncated.
        for (SpatialLine line : lines) {
            Coordinate coordinates[] = line.listCoordinates();
            for (int coordPtr = 0; coordPtr < coordinates.length - 1; coordPtr++) {
                OLine3D newline = OLine3D.fromCoordinates(coordinates[coordPtr], coordinates[coordPtr + 1]);
                int testLen = (int) (newline.getLength() / step);
                linesSum += testLen;
            }
        }
        // Each step advances the monitor by this share, so 400 steps in all give 0.0025 each. In
        // test mode the monitor is indeterminate instead, because segments not containing the
        // target are skipped.
        double monitorStep = 1.0 / (linesSum);
        if (targetCoordinate == null) {
            reflectorDetector.startNewTaskMonitor("Scanning line");
        } else {
            reflectorDetector.startNewIndeterminateTaskMonitor("Scanning test coordinate");
        }

        // go through the lines
        reflectors = new ArrayList<>();
        // Set when any step contained the test coordinate; if none did, the area around the
        // coordinate itself is examined afterwards.
        boolean isFound = false;
        linelabel:
        for (int lineNumber = 0; lineNumber < lines.size(); lineNumber++) {
            SpatialLine line = lines.get(lineNumber);
            // Cancellation is checked at line, segment and step level, so a stop ends the scan
            // once the current step's work is done, each outer loop breaking at its next check.
            if (reflectorDetector.monitorStopOrCancel()) {
                break linelabel;
            }
            //calculate for the whole line
            Coordinate coordinates[] = line.listCoordinates();

            //go through polylines
            segmentlabel:
            for (int coordPtr = 0; coordPtr < coordinates.length - 1; coordPtr++) {
                if (reflectorDetector.monitorStopOrCancel()) {
                    break segmentlabel;
                }
                OLine3D newline = OLine3D.fromCoordinates(coordinates[coordPtr], coordinates[coordPtr + 1]);
                OLine2D newline2D = OLine2D.fromCoordinates(coordinates[coordPtr], coordinates[coordPtr + 1]);
                // The loop below walks the segment's parameter range from 0 to 1, matching the
                // projection values tested elsewhere, so the step length is converted into those
                // units first.
                double locStep = LineUtils.convertToLineDistance(newline, step);
                //check if we need to skip line
                if (targetCoordinate != null) {
                    // Segments onto which the test coordinate projects outside their own span
                    // cannot hold it and are skipped entirely.
                    OPoint3D targetPoint = OPoint3D.fromCoordinate(targetCoordinate, true);
                    double projection = newline.getProjection(targetPoint);
                    if (projection < 0 || projection > 1) {
                        continue segmentlabel;
                    }
                }
                valuelabel:
                for (double dist = 0; dist < 1; dist += locStep) {
                    if (reflectorDetector.monitorStopOrCancel()) {
                        break valuelabel;
                    }
                    reflectorDetector.updateMonitorBy(monitorStep);
                    boolean targetCoordinateLeft = false;
                    boolean targetCoordinateRight = false;
                    if (targetCoordinate != null) {
                        // Only a step whose interval and side strip contain the test coordinate is
                        // evaluated; the flags also decide which side's outcome is written to
                        // testMessages.
                        boolean[] results = isTargetCoordinateToTheRight(newline, newline2D, targetCoordinate, dist, dist + locStep);
                        targetCoordinateLeft = results[0];
                        targetCoordinateRight = results[1];
                        if (targetCoordinateLeft || targetCoordinateRight) {
                            isFound = true;
                        } else {
                            continue valuelabel;
                        }
                    }
                    List<CloudPoint> right = new ArrayList<>();
                    List<CloudPoint> left = new ArrayList<>();
                    // Both lists are filled in place with points inside this interval's side
                    // strips that lie within the ground margin of the line's height.
                    collectSidePoints(newline, newline2D, dist, dist + locStep, left, right);
                    CloudPoint maxLeftPoint = findMaxIntensityPoint(left);
                    // The average comes only from points within the context radius of the
                    // strongest point, the point itself included, so it reflects its surroundings
                    // rather than the whole strip.
                    List<CloudPoint> leftNearby = getPointsNear(left, maxLeftPoint, context);
                    double[] leftValues = computeIntensityAverages(leftNearby, intensityPercent, intensityMaxPercent, intensityNull, targetCoordinateLeft);
                    //we did not pass the max ratio test
                    if (maxLeftPoint == null || leftValues == null) {
                        //nothing to do here
                    } else {
                        // Accepted when the maximum exceeds the ratio times the low-intensity
                        // average: with a ratio of 2 and a low average of 40, an intensity above
                        // 80 is needed. A null before this means the strip was empty or too many
                        // points were high.
                        if (maxLeftPoint.getIntensity() > intensityRatio * leftValues[1]) {
                            Reflector leftRef = new Reflector(maxLeftPoint.getCoordinate());
                            leftRef.setIntensity(maxLeftPoint.getIntensity());
                            // The distance to the line is measured in 2D from this segment.
                            leftRef.setDistanceToLine(newline2D.getDistance(maxLeftPoint.getOPoint3D().to2D()));
                            addReflector(leftRef);
                            if (targetCoordinateLeft) {
                                TestMessages.featureDetected(testMessages);
                            }
                        } else if (targetCoordinateLeft) {
                            TestMessages.maximumIsLessThan2Average(maxLeftPoint.getIntensity(), leftValues[1], testMessages);
                        }
                    }

                    // The right strip gets the same test independently, so one interval can yield
                    // up to two reflectors.
                    CloudPoint maxRightPoint = findMaxIntensityPoint(right);
                    List<CloudPoint> rightNearby = getPointsNear(right, maxRightPoint, context);
                    double[] rightValues = computeIntensityAverages(rightNearby, intensityPercent, intensityMaxPercent, intensityNull, targetCoordinateRight);
                    //we did not pass the max ratio test
                    if (maxRightPoint == null || rightValues == null) {
                        //nothing to do here
                    } else {
                        if (maxRightPoint.getIntensity() > intensityRatio * rightValues[1]) {
                            Reflector rightRef = new Reflector(maxRightPoint.getCoordinate());
                            rightRef.setIntensity(maxRightPoint.getIntensity());
                            rightRef.setDistanceToLine(newline2D.getDistance(maxRightPoint.getOPoint3D().to2D()));
                            addReflector(rightRef);
                            if (targetCoordinateRight) {
                                TestMessages.featureDetected(testMessages);
                            }
                        } else if (targetCoordinateRight) {
                            TestMessages.maximumIsLessThan2Average(maxRightPoint.getIntensity(), rightValues[1], testMessages);
                        }
                    }
                }
            }
        }
        // Fallback for a test coordinate that lay in no step's strip, for instance beyond the ends
        // of all segments or outside the lateral distance range.
        if (targetCoordinate != null && !isFound) {
            detectAtTestCoordinate(targetCoordinate);
        }
        Message.print(reflectorDetector.MODULE, "Number of reflectors detected: " + reflectors.size());
        // Results are written even after a cancellation, holding whatever was found so far.
        createMultisetResults();
        if (targetCoordinate != null && testMessages != null) {
            // Messages are joined with a newline and a space, so two messages A and B give A, a
            // line break, then a space and B.
            String result = "";
            for (int num = 0; num < testMessages.size(); num++) {
                if (num == 0) {
                    result += testMessages.get(num);
                } else {
                    result += "\n " + testMessages.get(num);
                }
            }
            reflectorDetector.responseParameters.put(TestMessages.TEST_MESSAGE, result);
        }
        return true;
    }

    /**
     * Collect and prepare the data from left and right of line
     * @param newline line
     * @param newline2D line 2D
     * @param start distance from 0
     * @param end distance from 0
     * @param left points of the left side
     * @param right points of the right side
     */
    private void collectSidePoints(OLine3D newline, OLine2D newline2D, double start, double end, List<CloudPoint> left, List<CloudPoint> right) {
        // The min and max values are lateral distances from the line that bound each strip, and
        // the ground margin bounds the height difference to the line.
        double left_min = reflectorDetector.params._path_left_min;
        double left_max = reflectorDetector.params._path_left_max;
        double right_min = reflectorDetector.params._path_right_min;
        double right_max = reflectorDetector.params._path_right_max;
        double minz = reflectorDetector.params._groundMargin;

        // Perpendiculars at the start and end of the interval form the short sides of each strip;
        // the corners run start-min, start-max, end-max, end-min, so the four points trace a
        // closed quadrilateral.
        OLine2D rightLine = LineUtils.getPerpendicular(newline2D, newline2D.getPoint(start));
        OLine2D rightLineEnd = LineUtils.getPerpendicular(newline2D, newline2D.getPoint(end));
        double farStart = LineUtils.convertToLineDistance(rightLine, right_min);// this is actually ground right min
        double nearStart = LineUtils.convertToLineDistance(rightLine, right_max);// this is actually ground right max
        double farEnd = LineUtils.convertToLineDistance(rightLineEnd, right_min);
        double nearEnd = LineUtils.convertToLineDistance(rightLineEnd, right_max);

        Coordinate[] rightCoordinates = new Coordinate[]{rightLine.getPoint(farStart).getCoordinate(),
                rightLine.getPoint(nearStart).getCoordinate(),
                rightLineEnd.getPoint(nearEnd).getCoordinate(),
                rightLineEnd.getPoint(farEnd).getCoordinate()};
        SPath rightp = SPath.fromPart(SPart.fromCoordinates(rightCoordinates, true));
        // The axis-aligned bounding box only narrows the cloud query; exact membership is tested
        // against the polygon in the loops below.
        SpatialBounds rightBounds = SpatialBounds.fromCoordinateList(rightCoordinates);

        farStart = LineUtils.convertToLineDistance(rightLine, left_min);
        nearStart = LineUtils.convertToLineDistance(rightLine, left_max);
        farEnd = LineUtils.convertToLineDistance(rightLineEnd, left_min);
        nearEnd = LineUtils.convertToLineDistance(rightLineEnd, left_max);

        // the left side lies at negative distances along the perpendicular lines
        Coordinate[] leftCoordinates = new Coordinate[]{rightLine.getPoint(-1 * farStart).getCoordinate(),
                rightLine.getPoint(-1 * nearStart).getCoordinate(),
                rightLineEnd.getPoint(-1 * nearEnd).getCoordinate(),
                rightLineEnd.getPoint(-1 * farEnd).getCoordinate()};
        SPath leftp = SPath.fromPart(SPart.fromCoordinates(leftCoordinates, true));
        SpatialBounds leftBounds = SpatialBounds.fromCoordinateList(leftCoordinates);

        List<CloudPoint> rightCloudPoints = PointCloudUtils.getCloudPointsBounds2D(reflectorDetector.pointCloud,
                reflectorDetector.POINTCLOUD_CRS, reflectorDetector.DETECTOR_CRS, rightBounds, 0, reflectorDetector.params.classificationInclude, reflectorDetector.params.classificationExclude);
        List<CloudPoint> leftCloudPoints = PointCloudUtils.getCloudPointsBounds2D(reflectorDetector.pointCloud,
                reflectorDetector.POINTCLOUD_CRS, reflectorDetector.DETECTOR_CRS, leftBounds, 0, reflectorDetector.params.classificationInclude, reflectorDetector.params.classificationExclude);

        double projection;
        for (CloudPoint p : rightCloudPoints) {
            //need to check if we are actually inside of the start and end
            projection = newline.getProjection(p.getOPoint3D());
            if (projection< start || projection > end){
                continue;
            }
            OPoint3D point = newline.getPoint(projection);
            // Only points strictly within the margin of the line's height at that projection pass:
            // with a line height of 100 and a margin of 0.3, heights between 99.7 and 100.3, both
            // exclusive.
            if (p.getZ() <= point.getZ() - minz) {
                continue;
            }
            if (p.getZ() >= point.getZ() + minz) {
                continue;
            }
            if (rightp.contains(p.getX(), p.getY())) {
                right.add(p);
            }
        }
        for (CloudPoint p : leftCloudPoints) {
            //need to check if we are actually inside of the start and end
            projection = newline.getProjection(p.getOPoint3D());
            if (projection< start || projection > end){
                continue;
            }
            OPoint3D point = newline.getPoint(projection);
            if (p.getZ() <= point.getZ() - minz) {
                continue;
            }
            if (p.getZ() >= point.getZ() + minz) {
                continue;
            }
            if (leftp.contains(p.getX(), p.getY())) {
                left.add(p);
            }
        }
    }

    /**
     * Find maximum intensity point
     * @param points list of points with cloud point
     * @return cloud point with maximum  intensity
     */
    private static CloudPoint findMaxIntensityPoint(List<CloudPoint> points) {
        // Returns null for an empty list; among equal maxima the first wins, because only a
        // strictly greater intensity replaces it.
        CloudPoint maxPoint = null;
        for (CloudPoint point : points) {
            if (maxPoint == null) {
                maxPoint = point;
            } else if (point.getIntensity() > maxPoint.getIntensity()) {
                maxPoint = point;
            }
        }
        return maxPoint;
    }

    /**
     * Collect point cloud points from cloud point around another point
     * @param points list of points with cloud point
     * @param center point around which to collect
     * @param radius maximum 2D distance from the center
     * @return points within the radius, empty if there is no center
     */
    private static List<CloudPoint> getPointsNear(List<CloudPoint> points, CloudPoint center, double radius) {
        // An empty list for a null center lets callers pass the result of findMaxIntensityPoint
        // straight in.
        List<CloudPoint> result = new ArrayList<CloudPoint>();
        if (center == null) {
            return result;
        }
        // The square box is a cheap prefilter; the exact 2D distance check then keeps a point at
        // distance exactly equal to the radius.
        SpatialBounds bounds = SpatialBounds.fromCoordinate(center.getCoordinate(), radius, radius, 0);
        for (CloudPoint p : points) {
            if (!bounds.contains2D(p.getCoordinate())) {
                continue;
            }
            if (CoordinateUtils.distance2D(p.getCoordinate(), center.getCoordinate()) > radius) {
                continue;
            }
            result.add(p);
        }
        return result;
    }

    /**
     * Compute the average intensities above and below the threshold
     * @return {average high, average low, ratio of high points}, or null if too many points are high
     */
    private double[] computeIntensityAverages(List<CloudPoint> points, double cutoff, double maxHighPercentage, int intensityNull, boolean logMessages) {
        // The first pass finds the intensity range over valid points only; intensities at or below
        // intensityNull are skipped in both passes.
        double max = Double.MIN_VALUE;
        double min = Double.MAX_VALUE;
        for (CloudPoint p : points) {
            //for calculations ignore null intensity values
            if (p.getIntensity() <= intensityNull) {
                continue;
            }
            if (p.getIntensity() < min) {
                min = p.getIntensity();
            }
            if (p.getIntensity() > max) {
                max = p.getIntensity();
            }
        }
        // The threshold sits at the cutoff fraction of the range: with min 10, max 110 and cutoff
        // 0.8 it is 90, and points from 90 upward count as high.
        double threshold = min + cutoff * (max - min);
        double averageHigh = 0;
        double averageLow = 0;
        int highCount = 0;
        int lowCount = 0;
        for (CloudPoint p : points) {
            if (p.getIntensity() <= intensityNull) {
                continue;
            }
            if (p.getIntensity() >= threshold) {
                averageHigh += p.getIntensity();
                highCount++;
            } else {
                averageLow += p.getIntensity();
                lowCount++;
            }
        }
        // The ratio is taken over all points, null-intensity ones included: 3 high among 20 give
        // 0.15, which exceeds a limit of 0.1 and rejects the area. An empty list gives 0/0, which
        // is NaN and fails the comparison, so zero averages are returned, and callers skip because
        // their maximum point is null.
        double ratioHigh = (1.0 * highCount) / (1.0 * points.size());
        if (ratioHigh > maxHighPercentage) {
            if (logMessages) {
                TestMessages.maximumPercentHighIntensity(ratioHigh, maxHighPercentage, testMessages);
            }
            return null;
        }
        // Averages stay 0 when a group is empty; a low average of 0 makes the ratio test compare
        // the maximum against zero.
        if (highCount > 0) {
            averageHigh /= (1.0 * highCount);
        }
        if (lowCount > 0) {
            averageLow /= (1.0 * lowCount);
        }
        return new double[]{averageHigh, averageLow, ratioHigh};
    }

    /**
     * Create multiset results
     */
    protected void createMultisetResults() {
        // Nothing is written when no reflector was found.
        if (reflectors == null || reflectors.isEmpty()) {
            return;
        }

        String targetDirPath = reflectorDetector.params._targetDirPath;
        String targetCRS = reflectorDetector.params._targetCRS;
        String extensionDirectory = reflectorDetector.params._extensionDir;

        // The target directory is created, including parents, when it does not exist yet.
        File path = new File(targetDirPath);
        if (!path.exists()) {
            path.mkdirs();
        }
        // Without a configured target CRS, the output uses the point cloud's CRS.
        String targetCRSCode = targetCRS;
        if (targetCRSCode == null) {
            targetCRSCode = reflectorDetector.POINTCLOUD_CRS;
        }
        ModelDefinition modelDefinition = Reflector.getModelDefinition(DetectionFeature.MODEL_TYPE_ATTRIBUTES);
        DetectedProject project = new DetectedProject(modelDefinition, targetCRSCode);
        project.setExtensionDirectory(extensionDirectory);

        for (int i = 0; i < reflectors.size(); i++) {
            Reflector reflector = reflectors.get(i);
            // IDs are reassigned from 1 in list order, matching the numbering addReflector gave,
            // and each reflector is handed both the detector CRS and the output CRS.
            reflector.setID(i + 1);
            project.addObject(reflector.getSpatialInformationObject(modelDefinition, DetectionFeature.MODEL_TYPE_ATTRIBUTES,
                    reflectorDetector.DETECTOR_CRS, targetCRSCode));
        }
        MultisetWriteAdvanced.addResultsToProjectDataSet(DetectorManager.FEATURETYPE_REFLECTOR, path, false, project);
    }

    /**
     * Check on which side of the line the target coordinate lies within the scanning area of a line part
     * @param line line
     * @param line2D line 2D
     * @param targetCoordinate point
     * @param start distance from 0
     * @param end distance from 0
     * @return {is left, is right}, both false if the point is outside the scanning area
     */
    private boolean[] isTargetCoordinateToTheRight(OLine3D line, OLine2D line2D, Coord3dDouble targetCoordinate, double start, double end) {
        // A null coordinate counts as on neither side.
        if (targetCoordinate == null) {
            return new boolean[]{false, false};
        }
        double left_min = reflectorDetector.params._path_left_min;
        double left_max = reflectorDetector.params._path_left_max;
        double right_min = reflectorDetector.params._path_right_min;
        double right_max = reflectorDetector.params._path_right_max;
        double minz = reflectorDetector.params._groundMargin;

        // The strips are rebuilt as in collectSidePoints, so the coordinate is tested against the
        // same area the points are taken from.
        OLine2D rightLine = LineUtils.getPerpendicular(line2D, line2D.getPoint(start));
        OLine2D rightLineEnd = LineUtils.getPerpendicular(line2D, line2D.getPoint(end));
        double nearStart = LineUtils.convertToLineDistance(rightLine, right_max);
        double farStart = LineUtils.convertToLineDistance(rightLine, right_min);
        double nearEnd = LineUtils.convertToLineDistance(rightLineEnd, right_max);
        double farEnd = LineUtils.convertToLineDistance(rightLineEnd, right_min);

        SPath rightp = SPath.fromPart(SPart.fromCoordinates(new Coordinate[]{rightLine.getPoint(farStart).getCoordinate(),
                rightLine.getPoint(nearStart).getCoordinate(),
                rightLineEnd.getPoint(nearEnd).getCoordinate(),
                rightLineEnd.getPoint(farEnd).getCoordinate()}, true));

        nearStart = LineUtils.convertToLineDistance(rightLine, left_max);
        farStart = LineUtils.convertToLineDistance(rightLine, left_min);
        nearEnd = LineUtils.convertToLineDistance(rightLineEnd, left_max);
        farEnd = LineUtils.convertToLineDistance(rightLineEnd, left_min);

        SPath leftp = SPath.fromPart(SPart.fromCoordinates(new Coordinate[]{rightLine.getPoint(-1 * farStart).getCoordinate(),
                rightLine.getPoint(-1 * nearStart).getCoordinate(),
                rightLineEnd.getPoint(-1 * nearEnd).getCoordinate(),
                rightLineEnd.getPoint(-1 * farEnd).getCoordinate()}, true));

        OPoint3D point;
        Coord3dDouble crsCoord = targetCoordinate;
        //only the part of the line between start and end is checked
        double projection = line.getProjection(OPoint3D.fromCoordinate(crsCoord, true));
        if (projection < start || projection > end) {
            return new boolean[]{false, false};
        }
        //whether it is in the search path polygon
        if (leftp.contains(crsCoord.getX(), crsCoord.getY()) || rightp.contains(crsCoord.getX(), crsCoord.getY())) {
            //first check if within user defined z values
            point = line.getPoint(projection);
            if (crsCoord.getZ() <= point.getZ() - minz) {
                TestMessages.coordinateBelowMinZ(crsCoord.getZ(), point.getZ() - minz, testMessages);
                return new boolean[]{false, false};
            }
            if (crsCoord.getZ() >= point.getZ() + minz) {
                TestMessages.coordinateAboveMaxZ(crsCoord.getZ(), point.getZ() + minz, testMessages);
                return new boolean[]{false, false};
            }
            // The side is decided by LineUtils.isToLeft rather than by which polygon matched.
            boolean leftGround = LineUtils.isToLeft(line2D, OPoint2D.fromCoordinate(crsCoord, true));
            if (leftGround) {
                return new boolean[]{true, false};
            } else {
                return new boolean[]{false, true};
            }
        }
        // Every step whose interval holds the projection while its strips miss the coordinate adds
        // this message.
        TestMessages.outsideScanningArea(testMessages);
        return new boolean[]{false, false};
    }

    /**
     * Detect reflectors at test coordinate
     * @param targetCoordinate coordinate
     */
    private void detectAtTestCoordinate(Coord3dDouble targetCoordinate) {
        // Fallback that examines a circle of radius context around the test coordinate itself
        // instead of side strips.
        double context = reflectorDetector.params._context;
        double minz = reflectorDetector.params._groundMargin;
        double intensityPercent = reflectorDetector.params._intensityPercent;
        double intensityMaxPercent = reflectorDetector.params._intensityMaxPercent;
        int intensityNull = reflectorDetector.params._intensityNull;
        double intensityRatio = reflectorDetector.params._resultsRatio;

        SpatialBounds bounds = SpatialBounds.fromCoordinate(targetCoordinate, context, context, 0);
        List<CloudPoint> contextPoints = PointCloudUtils.getCloudPointsBounds2D(reflectorDetector.pointCloud,
                reflectorDetector.POINTCLOUD_CRS, reflectorDetector.DETECTOR_CRS, bounds, 0, reflectorDetector.params.classificationInclude, reflectorDetector.params.classificationExclude);
        List<CloudPoint> points = new ArrayList<>();
        for (CloudPoint p : contextPoints) {
            if (CoordinateUtils.distance2D(p.getCoordinate(), targetCoordinate) > context) {
                continue;
            }
            // Here the height band is inclusive and centred on the test coordinate's own height
            // rather than a line height.
            if (p.getZ() < targetCoordinate.getZ() - minz) {
                continue;
            }
            if (p.getZ() > targetCoordinate.getZ() + minz) {
                continue;
            }
            points.add(p);
        }
        CloudPoint maxPoint = findMaxIntensityPoint(points);
        // Unlike the scan, the averages cover the whole circle rather than the neighbourhood of
        // the strongest point, and messages are always recorded.
        double[] averages = computeIntensityAverages(points, intensityPercent, intensityMaxPercent, intensityNull, true);
        if (maxPoint == null || averages == null) {
            return;
        }
        // Being equal to the ratio times the average counts as failure, matching the strict test
        // in the scan.
        if (maxPoint.getIntensity() <= intensityRatio * averages[1]) {
            TestMessages.maximumIsLessThan2Average(maxPoint.getIntensity(), averages[1], testMessages);
            return;
        }
        // No distance to a line is set, since no line is involved here.
        Reflector rightRef = new Reflector(maxPoint.getCoordinate());
        rightRef.setIntensity(maxPoint.getIntensity());
        addReflector(rightRef);
        TestMessages.featureDetected(testMessages);
    }

    /**
     * Add reflector to list of reflectors
     * @param result result - CloudPoint
     */
    private void addReflector(Reflector result) {
        // Creates the list on demand so the method also works before a scan has initialised it.
        if (reflectors == null) {
            reflectors = new ArrayList<>();
        }
        // IDs run from 1 in order of detection, and each result is also added to the detector's
        // intermediate results at once.
        result.setID(reflectors.size() + 1);
        reflectors.add(result);
        reflectorDetector.intermediateResults.add(result.getSpatialPoint());
    }
}
