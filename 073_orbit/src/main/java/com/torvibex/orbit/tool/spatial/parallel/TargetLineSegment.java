/*
 * A straight target segment whose endpoints can be replaced after creation. appendTo only draws a
 * line to the end, relying on the part already standing at the start, reached by the previous
 * segment or by moveTo.
 */
package com.torvibex.orbit.tool.spatial.parallel;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.spath.SPart;

final class TargetLineSegment extends TargetSegment {
    private Coordinate start;
    private Coordinate end;

    TargetLineSegment(Coordinate start, Coordinate end) {
        this.start = start;
        this.end = end;
    }

    @Override
    final Coordinate getStart() {
        return start;
    }

    @Override
    final void setStart(Coordinate start) {
        this.start = start;
    }

    @Override
    final Coordinate getEnd() {
        return end;
    }

    @Override
    final void setEnd(Coordinate end) {
        this.end = end;
    }

    @Override
    final void appendTo(SPart part) {
        part.lineTo(end);
    }
}
