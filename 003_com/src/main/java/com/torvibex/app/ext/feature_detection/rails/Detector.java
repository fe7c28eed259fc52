/*
 * Drives one track detection without a trajectory. detect records the user's start points and
 * calls extendDetection, which asks Utils.detectSegments for segments and chains them into a
 * single Rail. That method then finalizes the rail, snaps it when configured, and registers it
 * with the owning RailDetector the first time. Later extendDetection calls grow the same Rail
 * object instead of creating a new one.
 */
package com.torvibex.app.ext.feature_detection.rails;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.tool.message.Message;

import java.util.List;
import java.util.Map;

/**
 * Detects a track of two rails from the user points: a point on one rail, a point further along
 * the same rail and a point on the other rail. The track is followed segment by segment in the
 * direction of the first two points.
 */
public class Detector {
    private final RailDetector detector;
    /**
     * Null until the first non-empty batch of segments; afterwards every extension adds to this
     * one object.
     */
    private Rail rail;
    /**
     * Kept from detect for snapping on later extensions, so detect must run before
     * extendDetection.
     */
    private Coord3dDouble[] startPoints;

    public Detector(RailDetector detector) {
        this.detector = detector;
    }

    protected Rail getRail() {
        return rail;
    }

    /**
     * Detects the track in the current point cloud and adds it to the detector
     * @param points start points in detector CRS
     */
    protected void detect(Coord3dDouble[] points, Map<String, Object> extraOptions) throws Exception {
        // Stored first because extendDetection reads startPoints when it snaps.
        startPoints = points;
        extendDetection(points);
        if (rail == null)
            Message.print(RailDetector.MODULE, "No rail found.");
    }

    /**
     * Continues the track in the current point cloud from the given points (layout of
     * Rail.getExtendStartCoordinates)
     */
    protected void extendDetection(Coord3dDouble[] points) throws Exception {
        // Passing null as the trajectory is what separates this search from
        // DetectorWithTrajectory's.
        List<RailSegment> segments = Utils.detectSegments(detector, detector.params, points, null, false);
        // An empty result leaves rail untouched, so detect reports that no rail was found only
        // when none existed before.
        if (segments.isEmpty())
            return;
        // Captured before the loop, because the loop replaces a null rail.
        boolean isNew = rail == null;
        for (RailSegment segment : segments) {
            if (rail == null)
                rail = new Rail(segment);
            else
                rail.add(segment);
        }
        Params params = detector.params;
        // Run after every extension with the current params, so the whole rail, including the new
        // segments, is finalized again.
        rail.finalizeRail(params._selectionTrackPoint, params._distPrintPoints, params._smoothMargin);
        // Snapping needs the third start point, the one on the other rail, hence the length check.
        if (params._snappedRail && startPoints.length > 2)
            rail.snapToStartCoordinates(startPoints, Utils.getSnappedCenter(params, detector.DETECTOR_CRS));
        // Registers the rail only once; later extensions change the already registered object.
        if (isNew)
            detector.addRail(rail);
    }
}
