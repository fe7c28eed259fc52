/*
 * Runs the search for a track of two embedded rails. detect keeps the user points and calls
 * extendDetection, which gets segments from Utils.detectSegments for all given points, wraps each
 * in RailSegmentEmbedded and adds it to one RailEmbedded. After each batch the rail line is
 * rebuilt, and when snapping is enabled it is pulled onto the points kept by detect. The rail is
 * handed to the RailDetector only when it is first created.
 */
package com.torvibex.app.ext.feature_detection.rails_embedded;

import com.torvibex.app.ext.feature_detection.rails.Params;
import com.torvibex.app.ext.feature_detection.rails.RailSegment;
import com.torvibex.app.ext.feature_detection.rails.Utils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.tool.message.Message;

import java.util.List;

/**
 * Detects a track of two embedded rails from the user points: a point on one rail, a point further
 * along the same rail and a point on the other rail. The track is followed segment by segment in
 * the direction of the first two points.
 */
public class DetectorEmbedded {
    private final RailDetector detector;
    private RailEmbedded rail;
    /**
     * Points given to detect. Snapping always uses these, never the points of a later extension,
     * so detect has to run first.
     */
    private Coord3dDouble[] startPoints;

    public DetectorEmbedded(RailDetector detector) {
        this.detector = detector;
    }

    protected RailEmbedded getRail() {
        return rail;
    }

    /**
     * Detects the track in the current point cloud and adds it to the detector
     * @param points start points in detector CRS
     */
    protected void detect(Coord3dDouble[] points) throws Exception {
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
        // All given points are passed on, not only the first two as in the single-rail detectors.
        List<RailSegment> segments = Utils.detectSegments(detector, detector.params, points, null, true);
        if (segments.isEmpty())
            return;
        // Later extensions modify the rail that is already registered, so it is added to the
        // detector only once.
        boolean isNew = rail == null;
        for (RailSegment segment : segments) {
            if (rail == null)
                rail = new RailEmbedded(new RailSegmentEmbedded(segment));
            else
                rail.add(new RailSegmentEmbedded(segment));
        }
        Params params = detector.params;
        rail.finalizeRail(params._selectionTrackPoint, params._distPrintPoints, params._smoothMargin);
        // With only two start points there is no point on the other rail, so snapping is skipped.
        if (params._snappedRail && startPoints.length > 2)
            rail.snapToStartCoordinates(startPoints, Utils.getSnappedCenter(params, detector.DETECTOR_CRS));
        if (isNew)
            detector.addRail(rail);
    }
}
