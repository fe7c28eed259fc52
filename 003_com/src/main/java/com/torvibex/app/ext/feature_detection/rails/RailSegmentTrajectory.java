/*
 * Wraps a RailSegment so that callers ask for a step's start or end by method name, since each
 * getter fixes the position at 0 or 1 before delegating. It keeps no state of its own, and
 * intermediate results come straight from the segment.
 */
package com.torvibex.app.ext.feature_detection.rails;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;

import java.util.List;

/**
 * A track segment measured in a scan window aligned to the trajectory, one trajectory step long.
 * Its representation points lie at the start of the step, the second ones (1) at its end.
 */
public class RailSegmentTrajectory {
    /**
     * The measured segment, stored as given. Every getter reads it, so changes to it show through
     * this view.
     */
    private final RailSegment segment;

    public RailSegmentTrajectory(RailSegment segment) {
        this.segment = segment;
    }

    public Coord3dDouble getLeftTrackRepresentationPoint(String trackId) {
        return segment.getLeftTrackRepresentationPoint(0, trackId);
    }

    public Coord3dDouble getRightTrackRepresentationPoint(String trackId) {
        return segment.getRightTrackRepresentationPoint(0, trackId);
    }

    /**
     * The same lookup as the plain getters, but at position 1 (the step end) where they use 0.
     */
    public Coord3dDouble getLeftTrackRepresentationPoint1(String trackId) {
        return segment.getLeftTrackRepresentationPoint(1, trackId);
    }

    public Coord3dDouble getRightTrackRepresentationPoint1(String trackId) {
        return segment.getRightTrackRepresentationPoint(1, trackId);
    }

    public List<SpatialPoint> getIntermediateResults() {
        return segment.getIntermediateResults();
    }
}
