/*
 * Base for target segments that are turned into a path. toPart moves to the first segment's start,
 * then lets each segment append itself in array order, so each segment must start where the
 * previous one ended.
 */
package com.torvibex.orbit.tool.spatial.parallel;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.tool.message.Message;

abstract class TargetSegment {
    abstract Coordinate getStart();
    abstract void setStart(Coordinate c);

    abstract Coordinate getEnd();
    abstract void setEnd(Coordinate c);

    abstract void appendTo(SPart part);

    static SPart toPart(CoordinateModel model, TargetSegment[] segments) {
        // An empty array yields null after a message, not an empty part.
        if (segments.length == 0) {
            Message.print("TargetSegment", "No target segments");
            return null;            
        }
        
        SPart part = new SPart(model);
        part.moveTo(segments[0].getStart());

        for (int i = 0; i < segments.length; i++) {
            segments[i].appendTo(part);
        }

        return part;
    }
}
