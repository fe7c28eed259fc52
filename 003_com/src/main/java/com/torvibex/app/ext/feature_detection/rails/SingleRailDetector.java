/*
 * Drives SingleRail detection. detect runs a first search from the user points, and
 * extendDetection can be called again with the two points from
 * SingleRail.getExtendStartCoordinates to grow the same rail in another point cloud. The rail is
 * handed to the RailDetector once, when it is first created; later calls only add segments and
 * rebuild its line.
 */
package com.torvibex.app.ext.feature_detection.rails;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.tool.message.Message;

import java.util.List;
import java.util.Map;

/**
 * Detects a single rail from two user points on it: the rail is followed segment by segment in
 * the direction from the first to the second point.
 */
public class SingleRailDetector {
    private final RailDetector detector;
    /**
     * Null until a search finds at least one segment.
     */
    private SingleRail rail;

    public SingleRailDetector(RailDetector detector) {
        this.detector = detector;
    }

    protected SingleRail getRail() {
        return rail;
    }

    /**
     * Detects the rail in the current point cloud and adds it to the detector
     * @param points start points in detector CRS
     */
    protected void detect(Coord3dDouble[] points, Map<String, Object> extraOptions) throws Exception {
        extendDetection(points);
        if (rail == null)
            Message.print(RailDetector.MODULE, "No rail found.");
    }

    /**
     * Continues the rail in the current point cloud from the given points (layout of
     * SingleRail.getExtendStartCoordinates)
     */
    protected void extendDetection(Coord3dDouble[] points) throws Exception {
        if (points == null)
            return;
        // only the first two points: the rail and the direction to follow it
        List<RailSegment> segments = Utils.detectSegments(detector, detector.params, new Coord3dDouble[]{points[0], points[1]}, null, false);
        if (segments.isEmpty())
            return;
        // Taken before the loop because the loop creates the rail. A rail that already existed is
        // registered already and only changes in place.
        boolean isNew = rail == null;
        for (RailSegment segment : segments) {
            if (rail == null)
                rail = new SingleRail(segment);
            else
                rail.add(segment);
        }
        // Rebuilt after every extension from all the segments found so far.
        rail.finalizeRail(detector.params._distPrintPoints, detector.params._smoothMargin);
        if (isNew)
            detector.addSingleRail(rail);
    }
}
