/*
 * Lets SingleRail take RailSegmentEmbedded pieces by unwrapping each one, so line building and
 * export stay those of SingleRail.
 */
package com.torvibex.app.ext.feature_detection.rails_embedded;

import com.torvibex.app.ext.feature_detection.rails.SingleRail;

/**
 * A single embedded rail, built from RailSegmentEmbedded pieces
 */
public class SingleRailEmbedded extends SingleRail {

    public SingleRailEmbedded(RailSegmentEmbedded railSegment) {
        super(railSegment.getSegment());
    }

    protected void add(RailSegmentEmbedded railSegment) {
        // The argument is a RailSegment, so this calls SingleRail.add, not itself.
        add(railSegment.getSegment());
    }
}
