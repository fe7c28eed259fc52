/*
 * Traces a pipeline through a point cloud along a measured polyline, one straight segment per pair
 * of consecutive coordinates. For each pair, detectStraightPipeline cuts a thin slice of the cloud
 * perpendicular to the measured direction and turns it into a 2D cross-section profile.
 * extendPipeline then steps slice by slice in both directions, re-fitting the previous profile
 * with alignProfile, and trimEnds clips the segment ends. detectPipeline chains the accepted
 * segments, inserts connecting arcs, stops at the first failed or too-steep segment, and hands the
 * Pipeline to the owning PipelineDetector. The fields pipeline and currentSegment hold the work in
 * progress, which getIntermediateResults reports while a run is unfinished.
 */
package com.torvibex.app.ext.feature_detection.pipelines;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.app.ext.feature_detection.math_tools.ArcCreation;
import com.torvibex.app.ext.feature_detection.math_tools.Clustering;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Percents;
import com.torvibex.app.ext.feature_detection.math_tools.PlaneUtils;
import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.uif.viewer.measure2.draw.DrawUtil;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Holds the detection state for one pipeline; the owning PipelineDetector supplies parameters, the
 * point cloud, coordinate systems and the progress monitor.
 */
public class Detector {

    /**
     * Source of params, pointCloud, the CRS values and monitor checks, and the receiver of the
     * finished pipeline through addPipeline.
     */
    protected PipelineDetector detector;

    /**
     * Segment being built by the latest detectStraightPipeline call; it is also that call's return
     * value, so detectPipeline adds this same object to the pipeline.
     */
    private PipelineSegment currentSegment;
    /**
     * Stays null until the first segment is detected; detectPipeline, the final hand-off and
     * getIntermediateResults all test for that null.
     */
    private Pipeline pipeline;

    public Detector(PipelineDetector detector) {
        this.detector = detector;
    }

    /**
     * Visits each consecutive pair of coordinates, so n coordinates give at most n-1 straight
     * segments. For example, 3 coordinates run i = 0 and i = 1. The first pair that yields no
     * segment, or whose inclination differs too much from the previous one, ends the walk.
     */
    protected void detectPipeline(Coord3dDouble[] coordinates, Map<String, Object> detectionData) throws Exception {

        // snapMeasurement affects only the first pair; for every later pair canSnap is forced to
        // true in the branch below.
        boolean canSnapFirst = detector.params.snapMeasurement;
        // Maximum allowed inclination difference between consecutive segments; a NaN difference or
        // one at or above this value stops the chain.
        double DOUBLE_ANGLE = detector.params.inclinationMax;

        Message.print(PipelineDetector.MODULE, "Detecting pipeline with " + coordinates.length + " coordinates.");

        detector.startNewIndeterminateTaskMonitor("Detecting pipeline");

        PipelineSegment lastPipelineSegment = null;
        boolean canSnap = false;

        int length = coordinates.length;
        for (int i = 0; i < length - 1; i++) {

            Message.print(PipelineDetector.MODULE, "Getting pipeline segment "+(i+1)+" of "+(length-1)+".");

            // coordinate1 is always the measured point; only the start point coordinate0 depends
            // on the previous result.
            Coord3dDouble coordinate1 = coordinates[i+1];
            Coord3dDouble coordinate0;

            // For later pairs the start is the foot of coordinate1 on the previous segment's axis,
            // so the measured line from that foot to coordinate1 is perpendicular to the previous
            // pipe.
            if (i == 0) {
                coordinate0 = coordinates[i];
            } else {
                // Not null here: iteration 0 either sets lastPipelineSegment or breaks out of the
                // loop, and so does every later iteration.
                OLine3D lastLine = lastPipelineSegment.getLine();
                OPoint3D projection = lastLine.getProjectionPoint(OPoint3D.fromCoordinate(coordinate1, true));
                coordinate0 = projection.getCoordinate();
                canSnap = true;
            }

            if (i == 0 && canSnapFirst) {
                canSnap = true;
            }

            PipelineSegment pipelineSegment;
            // detectStraightPipeline returns currentSegment or null; null means no profile could
            // be found near the measured line.
            if ((pipelineSegment = detectStraightPipeline(coordinate0, coordinate1, canSnap, detectionData)) != null) {
                if (canSnap) {
                    // With a previous segment, the two straight axes are joined at a common corner
                    // and then rounded by an arc.
                    if (lastPipelineSegment != null) { // create arc from lastSegment to new segment
                        PipelineSegment lastSegment = lastPipelineSegment;

                        OLine3D line = lastSegment.getLine();
                        OLine3D line2 = pipelineSegment.getLine();
                        // The corner is the midpoint of two projections: the new start onto the
                        // old axis and the old end onto the new axis. Example: an old axis along x
                        // ending at (10,0,0) and a new one along y starting at (10.4,0.5,0) both
                        // project to (10.4,0,0), the exact crossing. Skew axes give two different
                        // points, and their midpoint is used.
                        OPoint3D point = line.getProjectionPoint(line2.getPoint0());
                        OPoint3D point2 = line2.getProjectionPoint(line.getPoint1());

                        double x = 0.5 * (point.getX() + point2.getX());
                        double y = 0.5 * (point.getY() + point2.getY());
                        double z = 0.5 * (point.getZ() + point2.getZ());

                        Coord3dDouble coordinate = new Coord3dDouble(x, y, z);
                        // Both segments are moved to the shared corner before their lines are read
                        // again for the arc.
                        lastPipelineSegment.updateEndCoordinate(coordinate);
                        pipelineSegment.updateStartCoordinate(coordinate);

                        PipelineSegment pipelineSegment1 = pipelineSegment;
                        PipelineSegment lastPipelineSegment1 = lastPipelineSegment;

                        SpatialLine detectedArc = null;

                        // Create the detectedArc line.
                        OLine3D straightLine1 = lastPipelineSegment1.getLine();
                        OLine3D straightLine2 = pipelineSegment1.getLine();

                        // arcDistance serves as the arc radius here and as part of the trim length
                        // in trimEnds.
                        double arcRadius = Detector.this.detector.params.arcDistance;
                        SpatialLine spatialArc = ArcCreation.createArcConnectingLines(straightLine1, straightLine2, arcRadius);
                        detectedArc = spatialArc;

                        // Without an arc, both segments keep the shared corner as their meeting
                        // point.
                        if (spatialArc == null) {
                            detectedArc = null;
                        } else {
                            Coordinate[] coordinates1 = spatialArc.listCoordinates();
                            OPoint3D point01 = OPoint3D.fromCoordinate(coordinates1[0], true);
                            OPoint3D point11 = OPoint3D.fromCoordinate(coordinates1[coordinates1.length - 1], true);

                            // The arc's coordinate order is not assumed. The end closer to the old
                            // axis becomes the old segment's end, and the other end becomes the
                            // new segment's start.
                            if (straightLine1.getDistance(point01) < straightLine2.getDistance(point01)) {
                                lastPipelineSegment1.updateEndCoordinate(point01.getCoordinate());
                                pipelineSegment1.updateStartCoordinate(point11.getCoordinate());
                            } else {
                                lastPipelineSegment1.updateEndCoordinate(point11.getCoordinate());
                                pipelineSegment1.updateStartCoordinate(point01.getCoordinate());
                            }
                        }

                        SpatialLine arcSegment = detectedArc;
                        if (arcSegment != null) {
                            // The arc is added before the new straight segment, giving the order
                            // straight, arc, straight. If the inclination check below rejects the
                            // segment, pipeline.deleteHalfArc() is called before stopping.
                            pipeline.addSegment(PipelineSegment.createArcSegment(arcSegment));
                        }
                    } else {
                        // The first segment with snapping starts exactly at the first measured
                        // coordinate.
                        pipelineSegment.updateStartCoordinate(coordinate0);
                    }
                }

                // The first successful segment creates the pipeline; every later one must pass the
                // inclination check before it is added.
                if (pipeline == null) {
                    pipeline = new Pipeline(pipelineSegment);
                } else {
                    double inclinationDifference = Utils.getInclinationDifference(pipelineSegment, lastPipelineSegment);

                    if (!Double.isNaN(inclinationDifference) && inclinationDifference < DOUBLE_ANGLE) {
                        // currentSegment is the same object as pipelineSegment, which
                        // detectStraightPipeline returned.
                        pipeline.addSegment(currentSegment);
                    } else {
                        // The rejected segment is not added and the remaining coordinate pairs are
                        // not examined.
                        pipeline.deleteHalfArc();
                        break;
                    }
                }
                // Only accepted segments become the reference for the next pair's start projection
                // and arc.
                lastPipelineSegment = pipelineSegment;
            } else { // pipeline not detected
                Message.print(PipelineDetector.MODULE, "Pipeline not detected. ");
                if (i < length - 1) {
                    Message.print(PipelineDetector.MODULE, "Cannot continue detection of next pipelines. ");
                }
                break; // stop algorithm
            }
        }

        // With no segment detected, nothing is handed to the detector.
        if (pipeline == null) {
            return;
        }
        // The representation line and legend are built once the segment list is final, then the
        // pipeline is registered.
        pipeline.createRepresentationLine();
        pipeline.setFeatureLegend(detector.DETECTOR_CRS);
        detector.addPipeline(pipeline);
    }

    /**
     * Detect a single pipeline between two points.
     */
    protected PipelineSegment detectStraightPipeline(Coord3dDouble coordinate0, Coord3dDouble coordinate1, boolean canSnap, Map<String, Object> detectionData) throws Exception {

        // searchRadius sizes the box of cloud points queried; planeThickness is the slab thickness
        // kept around the cutting plane; proxDist is the clustering and matching distance.
        double SLICE_HEIGHT = detector.params.searchRadius;
        double SLICE_RANGE = detector.params.planeThickness;
        double SNAP_RANGE = detector.params.proxDist;
        boolean IS_CIRCLE_FITTED = detector.params.fitCircle;
        String pointCloudSelection = detector.params._pointCloudSelection;

        // The measured line runs from coordinate0 to coordinate1, and its direction becomes the
        // normal of the cutting plane.
        OLine3D straightLine = OLine3D.fromCoordinates(coordinate0, coordinate1);

        Message.print(PipelineDetector.MODULE, "Snap measument: " + canSnap);

        // 1) get the plane in which the coordinates to be sliced lie
        OPoint3D middlePoint = straightLine.getPoint(0.5);
        // With snapping, the slice is centred on coordinate1, the measured point, instead of
        // halfway to coordinate0, which for later pairs lies on the previous pipe's axis.
        if (canSnap) {
            middlePoint = straightLine.getPoint1();
        }
        OPlane3D plane = OPlane3D.create(middlePoint, straightLine.getDirection());
        plane = PlaneUtils.normalizePlane(plane);

        // 2) get the coordinates in range
        List<Coord3dDouble> coordinatesInRange = null;
        coordinatesInRange = getCoordinates(SpatialBounds.fromCoordinate(middlePoint.getCoordinate(), SLICE_HEIGHT, SLICE_HEIGHT, SLICE_HEIGHT));
        // An empty query ends detection for this pair. When a point cloud selection is configured,
        // the flag limit_point_cloud_selection is set so the caller can report that the selection
        // may be too small.
        if (coordinatesInRange == null || coordinatesInRange.isEmpty()) {
            if (pointCloudSelection != null && detectionData != null) {
                detectionData.put("limit_point_cloud_selection", true);
            }
            return null;
        }

        // 3) filter coordinates within slice range
        List<Coord3dDouble> coordinatesInSliceRange = new ArrayList<>();
        for (Coord3dDouble coordinate : coordinatesInRange) {
            OPoint3D point = OPoint3D.fromCoordinate(coordinate, true);
            double distance = plane.getDistance(point);
            // Keeps a slab centred on the plane. For example, a thickness of 0.1 keeps points with
            // a plane distance of 0.05 or less on either side.
            if (distance <= SLICE_RANGE * 0.5) {
                coordinatesInSliceRange.add(coordinate);
            }
        }

        // 4) get coordinates in 2D plane coordinates
        List<Coord3dDouble> coordinatesPlane2D = PlaneUtils.convertToPlaneCoordinates(plane, coordinatesInSliceRange);
        // The slice centre is converted into the same plane frame, so it can seed the cluster
        // search in getSliceProfile2D.
        Coord3dDouble middlePlane = PlaneUtils.convertToPlaneCoordinate(plane, middlePoint.getCoordinate());

        // 5) get 2d profile
        if (detector.monitorStopOrCancel()) { return null; }
        // The profile is a polygon built from the nearest points of the cluster around the slice
        // centre; fitCircle may replace it with a fitted circle.
        SPath profile2D = getSliceProfile2D(coordinatesPlane2D, middlePlane, SNAP_RANGE);
        if (IS_CIRCLE_FITTED) {
            profile2D = fitCircle(profile2D);
        }

        // The profile is null when no cluster is found near the centre, or when circle fitting
        // yields no candidate or is stopped.
        if (profile2D == null) {
            Message.print(PipelineDetector.MODULE, "Could not identify pipeline profile. ");
            return null;
        }

        if (detector.monitorStopOrCancel()) { return null; }
        double segmentDiameter = Utils.getCircleDiameter(profile2D, IS_CIRCLE_FITTED);

        // 6) get 3d profile
        SPath profile3D = Utils.getPath3D(profile2D, plane);
        // The centroid of the profile area, lifted back to 3D at plane height 0, is taken as the
        // pipe axis point of this slice.
        Coord2dDouble profileCentroid2D = new SpatialArea(profile2D).getCentroid();
        Coord3dDouble profileCentroid3D = PlaneUtils.convertFromPlaneCoordinate(plane, new Coord3dDouble(profileCentroid2D.getX(), profileCentroid2D.getY(), 0));

        // 7) detect pipeline from measument coordinates
        currentSegment = new PipelineSegment(profile3D, profileCentroid3D, segmentDiameter);

        // 8) extend line
        if (detector.monitorStopOrCancel()) { return null; }
        Message.print(PipelineDetector.MODULE, "Extend pipeline first direction...");
        // The first pass extends forward along the measured line with no stop point. The second
        // pass runs along the reversed line, and with snapping it stops at coordinate0.
        extendPipeline(currentSegment, straightLine, true, profile3D, profileCentroid3D, false, null);
        Message.print(PipelineDetector.MODULE, "Extend pipeline second direction...");

        if (detector.monitorCancel()) { return null; }
        extendPipeline(currentSegment, straightLine.swapDirection(), false, profile3D, profileCentroid3D, canSnap, coordinate0);

        // 9) create representation
        currentSegment.createRepresentation(canSnap, coordinate0);

        // The segment is checked only after extension and representation, so a profile that could
        // not be extended can still be rejected here.
        if (currentSegment.isNull()) {
            return null;
        }

        // Trimming moves the endpoints, so the inclination is calculated afterwards from the
        // trimmed axis.
        trimEnds(currentSegment);

        currentSegment.calculateSegmentInclination();
        return currentSegment;
    }

    /**
     * Queries cloud points inside the box, transforming them from the point cloud CRS into the
     * detector CRS and filtering by the included and excluded classification lists.
     */
    protected List<Coord3dDouble> getCoordinates(SpatialBounds bounds3d) throws Exception {
        return PointCloudUtils.getCoordinatesBounds3D(detector.pointCloud, detector.POINTCLOUD_CRS, detector.DETECTOR_CRS,
                bounds3d, 0, detector.params.classificationInclude, detector.params.classificationExclude);
    }

    /**
     * Finds the cluster around the slice centre, then walks the four sides of its bounding
     * rectangle in order (bottom, right, top, left). Each sample point is replaced by the nearest
     * cluster point, so the resulting closed polygon follows the cluster outline. Sample spacing
     * is SNAP_RANGE converted to a step along each side. For example, a side 2 long with step 0.5,
     * taken as the fraction 0.25, samples 0, 0.25, 0.5, 0.75 and 1. Corners are therefore sampled
     * twice, once at the end of one side and once at the start of the next.
     */
    protected SPath getSliceProfile2D(List<Coord3dDouble> coordinates, Coord3dDouble positionCoordinate, double SNAP_RANGE) {
        List<Coord3dDouble> cluster2D = Utils.getCluster(coordinates, positionCoordinate, SNAP_RANGE, detector);
        // A null cluster propagates as a null profile, which detectStraightPipeline treats as "no
        // pipeline".
        if (cluster2D == null) {
            return null;
        }

        double searchDistance = SNAP_RANGE;

        List<Coord3dDouble> coordinatesCluster2D = cluster2D;
        SpatialBounds bounds = PointsUtils.getBounds(cluster2D);

        List<OPoint2D> pointsCircle = new ArrayList<>();

        double minX = bounds.getMinX();
        double maxX = bounds.getMaxX();

        double minY = bounds.getMinY();
        double maxY = bounds.getMaxY();

        OLine2D bottomLine = new OLine2D(new OPoint2D(minX, minY, true), new OPoint2D(maxX, minY, true), true);
        double bottomLineDistance = LineUtils.convertToLineDistance(bottomLine, searchDistance);
        for (double i = 0.0; i <= 1.0; i = i + bottomLineDistance) {
            pointsCircle.add(bottomLine.getPoint(i));
        }

        OLine2D rightLine = new OLine2D(new OPoint2D(maxX, minY, true), new OPoint2D(maxX, maxY, true), true);
        double rightLineDistance = LineUtils.convertToLineDistance(rightLine, searchDistance);
        for (double i = 0.0; i <= 1.0; i = i + rightLineDistance) {
            pointsCircle.add(rightLine.getPoint(i));
        }

        OLine2D topLine = new OLine2D(new OPoint2D(maxX, maxY, true), new OPoint2D(minX, maxY, true), true);
        double topLineDistance = LineUtils.convertToLineDistance(topLine, searchDistance);
        for (double i = 0.0; i <= 1.0; i = i + topLineDistance) {
            pointsCircle.add(topLine.getPoint(i));
        }

        OLine2D leftLine = new OLine2D(new OPoint2D(minX, maxY, true), new OPoint2D(minX, minY, true), true);
        double leftLineDistance = LineUtils.convertToLineDistance(leftLine, searchDistance);
        for (double i = 0.0; i <= 1.0; i = i + leftLineDistance) {
            pointsCircle.add(leftLine.getPoint(i));
        }

        // get the nearest point coordinate
        Coord2dDouble[] coordinates2D = new Coord2dDouble[pointsCircle.size()];
        for (int i = 0; i < pointsCircle.size(); i++) {
            // Several samples can share one nearest cluster point, so the polygon may contain
            // repeated vertices.
            Coord2dDouble coordinate = nearestCoordinate(pointsCircle.get(i), coordinatesCluster2D);
            coordinates2D[i] = coordinate;
        }
        SPart part = SPart.fromCoordinates(coordinates2D, true);
        SPath profile = SPath.fromPart(part);

        return profile;
    }

    /**
     * Tries circles through the profile points i, i+2 and i+4 and keeps the circle with the lowest
     * Utils.getSumDiff against all profile points. For example, 12 points allow i = 0 to 5, since
     * i must be below 6 and below 8, giving 6 candidates; 6 points allow only i = 0 and 1. Fewer
     * than 5 points give no candidate and a null result.
     */
    protected SPath fitCircle(SPath profile) {
        if (profile == null) {
            return null;
        }
        SpatialArea rect = null;

        // The starting value 0 never wins, because the rect == null test accepts the first
        // candidate unconditionally.
        double MIN_DISTANCE = 0;

        OPoint3D[] coordinates = new OPoint3D[profile.getCoordinateCount()];
        for (int i = 0; i < coordinates.length; i++) {
            Coordinate coordinate = profile.getCoordinate(i);
            coordinates[i] = new OPoint3D(coordinate.getX(), coordinate.getY(), 0, true);
        }

        // create 3 points and fit a circle, keep the one with lowest difference with cluster
        for (int i = 0; i < 0.5 * coordinates.length && i + 4 < coordinates.length; i++) {

            // A stop or cancel aborts fitting with null, which the caller reports as an
            // unidentified profile.
            if (detector.monitorStopOrCancel()) {
                return null;
            }

            int i0 = i;
            int i1 = i + 2;
            int i2 = i + 4;

            OPoint3D p0 = coordinates[i0];
            OPoint3D p1 = coordinates[i1];
            OPoint3D p2 = coordinates[i2];

            OPoint3D c = DrawUtil.getCircleCenterXYZ(p0, p1, p2);
            SpatialArea circle = DrawUtil.createCircleArea(c, p0, p1);

            double sumDiff = Utils.getSumDiff(circle, coordinates);

            if (rect == null || sumDiff < MIN_DISTANCE) {
                MIN_DISTANCE = sumDiff;
                rect = circle;
            }
        }

        return rect == null ? null : rect.getPath();
    }

    /**
     * Repeatedly steps one slice beyond the previous centroid along the current axis, aligns the
     * previous profile to the new slice, and adds the result to the segment. It ends on cancel or
     * stop, on a failed alignment, or, with snapping, once the snap point is reached. The loop has
     * no count limit, so its termination depends on these checks.
     */
    protected void extendPipeline(PipelineSegment currentSegment, OLine3D measLine, boolean firstDirection, SPath path0, Coord3dDouble centroid0, boolean canSnap, Coord3dDouble snapPoint) {
        double distanceBetweenSlices = detector.params.step;
        double sliceHeight = detector.params.searchRadius;
        double sliceRange = detector.params.planeThickness;
        double maxCorrectionValue = detector.params.reposDistMax;

        SPath profile_prev = path0;
        Coord3dDouble profileCentroid_prev = centroid0;

        while (true) {
            if (detector.monitorStopOrCancel()) {
                return;
            }
            // Until the segment has enough profiles to give a direction line, the measured line,
            // oriented to the pass, is used.
            OLine3D segmentLine = currentSegment.getDirectionLine(firstDirection);
            if (segmentLine == null) {
                segmentLine = firstDirection ? measLine : measLine.swapDirection();
            }

            // check if it should stop extending
            if (canSnap) {
                OPoint3D snapPoint3D = OPoint3D.fromCoordinate(snapPoint, true);
                double measProjection = segmentLine.getProjection(snapPoint3D);
                if (measProjection < 1) {
                    break; // stop extension
                }
            }
            // The next slice lies at the previous centroid's parameter plus the slice step,
            // converted into line parameter units.
            double projection = segmentLine.getProjection(OPoint3D.fromCoordinate(profileCentroid_prev, true));

            // 1) get the plane in which the coordinates to be sliced lie
            OPoint3D extensionPoint = segmentLine.getPoint(projection + LineUtils.convertToLineDistance(segmentLine, distanceBetweenSlices));
            OPlane3D plane = OPlane3D.create(extensionPoint, segmentLine.getDirection());
            plane = PlaneUtils.normalizePlane(plane);

            // 2) get the coordinates in range
            List<Coord3dDouble> coordinatesInRange = null;
            try {
                coordinatesInRange = getCoordinates(SpatialBounds.fromCoordinate(extensionPoint.getCoordinate(), sliceHeight, sliceHeight, sliceHeight));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 3) filter coordinates within slice range
            List<Coord3dDouble> coordinatesInSliceRange = new ArrayList<>();
            for (Coord3dDouble coordinate : coordinatesInRange) {
                OPoint3D point = OPoint3D.fromCoordinate(coordinate, true);

                double distance = plane.getDistance(point);
                // Uses the same slab test as the initial slice: points within half of
                // planeThickness on either side of the plane.
                if (distance <= sliceRange * 0.5) {
                    coordinatesInSliceRange.add(coordinate);
                }
            }

            // 4) get coordinates in 2D plane coordinates
            List<Coord3dDouble> coordinatesPlane2D = PlaneUtils.convertToPlaneCoordinates(plane, coordinatesInSliceRange);

            // 5) detect 3d profile
            SPath path2D = Utils.getPath2D(profile_prev, plane);
            // A null result means no shift matched enough points in this slice, which is taken as
            // the end of the pipe in this direction.
            SPath corrected2D = alignProfile(path2D, coordinatesPlane2D, maxCorrectionValue);
            if (corrected2D == null) {
                break; // no more matches -> stop extension
            }
            SPath profile3D = Utils.getPath3D(corrected2D, plane);
            Coord2dDouble profileCentroid2D = new SpatialArea(corrected2D).getCentroid();
            Coord3dDouble profileCentroid3D = PlaneUtils.convertFromPlaneCoordinate(plane, new Coord3dDouble(profileCentroid2D.getX(), profileCentroid2D.getY(), 0));

            // 6) add profil to segment lines
            if (firstDirection) {
                // The forward pass adds through addProfile and the backward pass through
                // addProfile0, keeping the two directions apart on the segment.
                currentSegment.addProfile(profile3D, profileCentroid3D);
            } else {
                currentSegment.addProfile0(profile3D, profileCentroid3D);
            }

            // Each slice is aligned to the one just found rather than to the first, so the profile
            // can follow a gradual offset of up to maxCorrectionValue per step.
            profile_prev = profile3D;
            profileCentroid_prev = profileCentroid3D;
        }
    }

    /**
     * Grid-searches shifts of the profile in steps of half of params.proxDist, up to maxCorrectionValue
     * in each sign of x and y. A shift is accepted only if it matches at least
     * MAX_POINTS_TO_CORRECT points and beats the best match so far. Ties keep the earlier
     * candidate, starting with the unshifted profile. Shifts with dx or dy equal to 0 are not
     * tried, apart from the unshifted start. Returns null on cancel or when no candidate reaches
     * the threshold.
     */
    private SPath alignProfile(SPath profile2D, List<Coord3dDouble> coordinatesPlane2D, double maxCorrectionValue) {

        // proxDist serves both as the match tolerance for a profile vertex and, halved, as the
        // shift step.
        double SLICE_RANGE = detector.params.proxDist;
        double MIN_PERCENT_TO_MATCH = detector.params.matchProfileMin;

        double TOLERANCE = SLICE_RANGE;
        double MOVE_INCREMENT = SLICE_RANGE * 0.5;
        // The threshold is the floor of the fraction times the vertex count. For example, 0.6 × 37
        // = 22.2 gives 22 required matches.
        int MAX_POINTS_TO_CORRECT = (int) (MIN_PERCENT_TO_MATCH * profile2D.getCoordinateCount());

        SPath bestMatch_spath = profile2D;
        // The unshifted profile's count is the baseline that every shifted candidate must exceed.
        int bestMatch_count = Utils.countPathPtsWithCoords(bestMatch_spath, coordinatesPlane2D, TOLERANCE);
        double extendLimit = maxCorrectionValue;

        // With params.proxDist = 0.5 and maxCorrectionValue = 2, the step is 0.25 and dx takes 0.25 …
        // 1.75 (seven values) per sign, which gives 14 × 14 = 196 shifted candidates.
        for (double dx = MOVE_INCREMENT; dx < extendLimit; dx += MOVE_INCREMENT) { // move x
            // Cancel is checked once per dx value, so a cancel takes effect after at most one
            // inner row of candidates.
            if (detector.monitorStopOrCancel()) {
                return null;
            }
            for (double dy = MOVE_INCREMENT; dy < extendLimit; dy += MOVE_INCREMENT) { // move y
                // move dx, dy
                SPath newProfile = Utils.moveSPath(profile2D, dx, dy);
                int count = Utils.countPathPtsWithCoords(newProfile, coordinatesPlane2D, TOLERANCE);
                if (count >= MAX_POINTS_TO_CORRECT) {
                    if (count > bestMatch_count) {
                        bestMatch_count = count;
                        bestMatch_spath = newProfile;
                    }
                }
            }
            // move dx, -dy - start from bend down
            for (double dy = MOVE_INCREMENT * -1; dy > extendLimit * -1; dy -= MOVE_INCREMENT) {
                SPath newProfile = Utils.moveSPath(profile2D, dx, dy);
                int count = Utils.countPathPtsWithCoords(newProfile, coordinatesPlane2D, TOLERANCE);
                if (count >= MAX_POINTS_TO_CORRECT) {
                    if (count > bestMatch_count) {
                        bestMatch_count = count;
                        bestMatch_spath = newProfile;
                    }
                }
            }
        }

        for (double dx = MOVE_INCREMENT * -1; dx > extendLimit * -1; dx -= MOVE_INCREMENT) { // move x
            if (detector.monitorStopOrCancel()) {
                return null;
            }
            // move -dx
            for (double dy = MOVE_INCREMENT; dy < extendLimit; dy += MOVE_INCREMENT) { // move y
                // move -dx, dy - start from bend down
                SPath newProfile = Utils.moveSPath(profile2D, dx, dy);
                int count = Utils.countPathPtsWithCoords(newProfile, coordinatesPlane2D, TOLERANCE);
                if (count >= MAX_POINTS_TO_CORRECT) {
                    if (count > bestMatch_count) {
                        bestMatch_count = count;
                        bestMatch_spath = newProfile;
                    }
                }
            }
            // -dx, -dy - start from bend down, start from bend up
            for (double dy = MOVE_INCREMENT * -1; dy > extendLimit * -1; dy -= MOVE_INCREMENT) {
                SPath newProfile = Utils.moveSPath(profile2D, dx, dy);
                int count = Utils.countPathPtsWithCoords(newProfile, coordinatesPlane2D, TOLERANCE);
                if (count >= MAX_POINTS_TO_CORRECT) {
                    if (count > bestMatch_count) {
                        bestMatch_count = count;
                        bestMatch_spath = newProfile;
                    }
                }
            }
        }

        // Even the unshifted profile is returned only if it meets the threshold itself.
        if (bestMatch_count >= MAX_POINTS_TO_CORRECT) {
            return bestMatch_spath;
        }
        Message.print(PipelineDetector.MODULE, "Cannot identify profile, best match percentage: "
                + Percents.convertToPercent(1.0 * bestMatch_count / (1.0 * profile2D.getCoordinateCount()))
                + ". Minimum match percentage: " + Percents.convertToPercent(MIN_PERCENT_TO_MATCH));
        return null;
    }

    protected void printCoordinates(List<Coord3dDouble> coordinates, String additionalString) {
        // The output name is the detector's output path with its extension replaced. For example,
        // out.ovf with _a becomes out_a.ovf. A path without a dot makes lastIndexOf return -1, and
        // substring then throws StringIndexOutOfBoundsException.
        FileUtils.printCoordinates(coordinates, PipelineDetector.outputPath.substring(0, PipelineDetector.outputPath.lastIndexOf(".")) + additionalString + ".ovf", detector.DETECTOR_CRS, null);
    }

    protected void printPaths(SpatialArea[] paths, String additionalString) {
        // Builds its file name the same way as printCoordinates.
        String outputPath = PipelineDetector.outputPath.substring(0, PipelineDetector.outputPath.lastIndexOf(".")) + additionalString + ".ovf";
        FileUtils.printAreas(Arrays.asList(paths), outputPath, detector.DETECTOR_CRS, null);
    }

    /**
     * Get the cluster coordinate that is nearest to the given point.
     */
    private static Coord2dDouble nearestCoordinate(OPoint2D point, List<Coord3dDouble> cluster2D) {
        // Linear scan over the cluster using 2D distance; on equal distances the earliest cluster
        // point is kept.
        double minDistance = 0;
        Coord3dDouble nearestNeighbour = null;
        for (Coord3dDouble coord1 : cluster2D) {
            OPoint2D point1 = OPoint2D.fromCoordinate(coord1, true);
            double distance = point.getDistance(point1);
            if (nearestNeighbour == null || distance < minDistance) {
                minDistance = distance;
                nearestNeighbour = coord1;
            }
        }
        return Coord2dDouble.fromCoordinate(nearestNeighbour);
    }

    // Collects the partial results of a detection that has not completed.
    protected void getIntermediateResults(ArrayList<DetectedFeature> detectedFeatures, ArrayList<SpatialInformationObject> pipelineObjects, ArrayList<SpatialPoint> detectedPoints, ArrayList<SpatialLine> detectedLines, ArrayList<SpatialArea> detectedAreas) {
        // Appends results into the caller's lists: first the accepted pipeline, if any, then the
        // segment under construction, if any.
        if (pipeline != null) {
            pipeline.getIntermediateResults(detectedFeatures, pipelineObjects, detectedPoints, detectedLines, detectedAreas);
        }
        if (currentSegment != null) {
            currentSegment.getIntermediateResults(detectedFeatures, pipelineObjects, detectedPoints, detectedLines, detectedAreas);
        }
    }

    /**
     * For each end, takes cloud points near the endpoint that lie within one diameter of the axis,
     * keeps the cluster closest to the axis, and finds that cluster's extreme projection: the
     * minimum at the start and the maximum at the end. Each endpoint is then set inward from that
     * extreme by arcDistance plus the pipe radius. An end with no points, no cluster or a failed
     * query is left untouched.
     */
    private void trimEnds(PipelineSegment segment) {
        double TRIM_LENGTH = detector.params.arcDistance;
        double TRIM_POINT_SEARCH_RANGE_MULTIPLIER = detector.params.planeThickness;
        double TRIM_MULTIPLIER = detector.params.proxDist;
        if (segment == null) {
            return;
        }
        Message.print(PipelineDetector.MODULE, "Trimming pipeline segment ends...");
        detector.startNewIndeterminateTaskMonitor("Trimming ends");

        // get segment line
        OLine3D line = segment.getLine();
        if (line == null) {
            return;
        }

        // detect projection lengths to trim pipe_dir1, pipe_dir2
        // the diameter limits the distance of points from the line
        double diameter = segment.getDiameter();
        // null means "do not trim this end"; a value is a parameter on the segment line.
        Double pipe_dir1 = null;
        Double pipe_dir2 = null;

        List<Coord3dDouble> coordinates = null;

        // ------------------- POINT 0 -------------------

        // 1) get the segment start point
        OPoint3D point0 = line.getPoint0();

        // 2) get the coordinates in range
        SpatialBounds bounds3d = SpatialBounds.fromCoordinate(point0.getCoordinate(), TRIM_POINT_SEARCH_RANGE_MULTIPLIER, TRIM_POINT_SEARCH_RANGE_MULTIPLIER, TRIM_POINT_SEARCH_RANGE_MULTIPLIER);
        try {
            // A failed query is ignored, leaving coordinates null, so the start end is not
            // trimmed.
            coordinates = getCoordinates(bounds3d);
        } catch (Exception e) {
        }
        if (coordinates != null && !coordinates.isEmpty()) {
            // 3) filter coordinates within pipeline range
            List<Coord3dDouble> coordinatesInRange = new ArrayList<>();
            for (Coord3dDouble coordinate : coordinates) {
                OPoint3D point = OPoint3D.fromCoordinate(coordinate, true);
                double distance = line.getDistance(point);
                // Only points within one diameter of the axis count, which excludes unrelated
                // objects inside the search box.
                if (distance <= diameter) {
                    coordinatesInRange.add(coordinate);
                }
            }
            FileUtils.printCoordinates(coordinatesInRange, "D:\\DEV\\46 pipelines\\1.2\\polecam\\coordinates0.ovf", detector.DETECTOR_CRS, null);

            // detect line location and length
            // 4) get cluster3D - cluster closest to the line
            List<List<Coord3dDouble>> clusters3D = Clustering.getClusters3D(coordinatesInRange, TRIM_MULTIPLIER, 1, null);
            List<Coord3dDouble> clusterPts = null;
            double clusterMinDist = 0;

            // Clusters are ranked by their closest point to the axis; on ties the earlier cluster
            // is kept.
            for (List<Coord3dDouble> cluster_i : clusters3D) {
                double itr_dist = Double.MAX_VALUE;
                // get minimal distance
                for (Coord3dDouble pt : cluster_i) {
                    OPoint3D pt3D = OPoint3D.fromCoordinate(pt, true);
                    double distance = line.getDistance(pt3D);

                    if (distance < itr_dist) {
                        itr_dist = distance;
                    }
                }

                if (clusterPts == null || itr_dist < clusterMinDist) {
                    clusterMinDist = itr_dist;
                    clusterPts = cluster_i;
                }
            }

            // get minimal projection
            Double prj_min = null;
            // With no clusters, clusterPts stays null, the loop runs over an empty list, and
            // prj_min remains null, so no trim happens.
            for (Coord3dDouble pt : clusterPts != null ? clusterPts : new ArrayList<Coord3dDouble>()) {
                OPoint3D pt3D = OPoint3D.fromCoordinate(pt, true);
                double projection = line.getProjection(pt3D);

                if (prj_min == null || projection < prj_min.doubleValue()) {
                    prj_min = projection;
                }
            }

            // set pipeline points change
            pipe_dir1 = prj_min;
        }

        // ------------------- POINT 1 -------------------

        // 1) get the segment end point
        OPoint3D point1 = line.getPoint1();

        // 2) get the coordinates in range
        SpatialBounds bounds3d2 = SpatialBounds.fromCoordinate(point1.getCoordinate(), TRIM_POINT_SEARCH_RANGE_MULTIPLIER, TRIM_POINT_SEARCH_RANGE_MULTIPLIER, TRIM_POINT_SEARCH_RANGE_MULTIPLIER);
        try {
            coordinates = getCoordinates(bounds3d2);
        } catch (Exception e) {
        }
        if (coordinates != null && !coordinates.isEmpty()) {
            // 3) filter coordinates within pipeline range
            List<Coord3dDouble> coordinatesInRange = new ArrayList<>();
            for (Coord3dDouble coordinate : coordinates) {
                OPoint3D point = OPoint3D.fromCoordinate(coordinate, true);
                double distance = line.getDistance(point);
                if (distance <= diameter) {
                    coordinatesInRange.add(coordinate);
                }
            }
            FileUtils.printCoordinates(coordinatesInRange, "D:\\DEV\\46 pipelines\\1.2\\polecam\\coordinates1.ovf", detector.DETECTOR_CRS, null);

            // detect line location and length
            // 4) get cluster3D - cluster closest to the line
            List<List<Coord3dDouble>> clusters3D = Clustering.getClusters3D(coordinatesInRange, TRIM_MULTIPLIER, 1, null);
            List<Coord3dDouble> clusterPts = null;
            double clusterMinDist = 0;

            for (List<Coord3dDouble> cluster_i : clusters3D) {
                double itr_dist = Double.MAX_VALUE;
                // get minimal distance
                for (Coord3dDouble pt : cluster_i) {
                    OPoint3D pt3D = OPoint3D.fromCoordinate(pt, true);
                    double distance = line.getDistance(pt3D);

                    if (distance < itr_dist) {
                        itr_dist = distance;
                    }
                }

                if (clusterPts == null || itr_dist < clusterMinDist) {
                    clusterMinDist = itr_dist;
                    clusterPts = cluster_i;
                }
            }

            // get maximal projection
            Double prj_max = null;
            for (Coord3dDouble pt : clusterPts != null ? clusterPts : new ArrayList<Coord3dDouble>()) {
                OPoint3D pt3D = OPoint3D.fromCoordinate(pt, true);
                double projection = line.getProjection(pt3D);

                // Mirrors the start end, but takes the largest projection, the point reaching
                // furthest toward the end.
                if (prj_max == null || projection > prj_max) {
                    prj_max = projection;
                }
            }

            // set pipeline points change
            pipe_dir2 = prj_max;
        }

        // trim pipeline
        // get trim length in units
        if (pipe_dir1 != null) {
            // The start moves forward along the line from the nearest-point projection. For
            // example, arcDistance 0.3 and diameter 0.2 move it 0.3 + 0.1 = 0.4 beyond that point.
            OPoint3D startPoint = line.getPoint(pipe_dir1 + LineUtils.convertToLineDistance(line, TRIM_LENGTH + diameter * 0.5));
            segment.updateStartCoordinate(startPoint.getCoordinate());
        }
        if (pipe_dir2 != null) {
            // The end moves backward by the same arcDistance plus half the diameter, measured from
            // the furthest projection.
            OPoint3D endPoint = line.getPoint(pipe_dir2 - LineUtils.convertToLineDistance(line, TRIM_LENGTH + diameter * 0.5));
            segment.updateEndCoordinate(endPoint.getCoordinate());
        }
    }
}
