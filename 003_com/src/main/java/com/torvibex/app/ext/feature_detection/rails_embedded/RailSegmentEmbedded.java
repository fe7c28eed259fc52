/*
 * Wraps a RailSegment for the embedded-rail classes and forwards every query to it, position
 * included, so callers can pick any position along the segment. getSegment hands the wrapped
 * segment back to this package, which is how SingleRailEmbedded reuses SingleRail.
 */
package com.torvibex.app.ext.feature_detection.rails_embedded;

import com.torvibex.app.ext.feature_detection.rails.RailSegment;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;

import java.util.List;

/**
 * An embedded track segment, segment length long, measured along the rail itself
 */
public class RailSegmentEmbedded {
    /**
     * Stored as given and shared with whoever created the wrapper.
     */
    private final RailSegment segment;

    public RailSegmentEmbedded(RailSegment segment) {
        this.segment = segment;
    }

    /**
     * Package access only; it unwraps the segment for classes built on RailSegment.
     */
    protected RailSegment getSegment() {
        return segment;
    }

    public Coord3dDouble getLeftTrackRepresentationPoint(double position, String trackId) {
        return segment.getLeftTrackRepresentationPoint(position, trackId);
    }

    public Coord3dDouble getRightTrackRepresentationPoint(double position, String trackId) {
        return segment.getRightTrackRepresentationPoint(position, trackId);
    }

    public OLine3D getDirection() {
        return segment.getDirection();
    }

    public List<SpatialPoint> getIntermediateResults() {
        return segment.getIntermediateResults();
    }
}
