package com.torvibex.orbit.core.render.style;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.Segment;
import com.torvibex.orbit.core.spath.SegmentClose;
import com.torvibex.orbit.core.spath.SegmentIterator;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;
import com.torvibex.orbit.core.spath.segment.ParametricSegment;
import com.torvibex.orbit.core.spath.segment.ParametricSegmentIterator;
import com.torvibex.orbit.tool.spatial.area.PointInside;

/**
 * Parses a path and calls listener for each position.
 */
public final class PathStepper {
    /** A step is done at every interval. Offset is the location in the path
     *  of the first step, so the first step is done at this distance from
     *  the beginning of the path. */
    public static final int INTERVAL = 0;
    /** A step is done at the start of each part and at the end of each
     *  non-arc segment after the first one. */
    public static final int JOINS = 1;
    /** A step is done only at the start and end of each part. */
    public static final int ENDPOINTS = 2;
    /** A step is done at the midpoint of the total length of each part. */
    public static final int MIDDLE_PART = 3;
    /** A step is done at the midpoint of each segment of the path. */
    public static final int MIDDLE_SEGMENT = 4;
    /** A step is done only at the start of each part. */
    public static final int FIRSTPOINT = 5;
    /** A step is done only at the end of each part. */
    public static final int LASTPOINT = 6;
    /** A step is done at the area centers of closed parts */
    public static final int PART_AREA_CENTERS = 7;
    /** A step is done at a point inside the area of the whole path. */
    public static final int PATH_AREA_CENTER = 8;


    /**
     * One of the step type constants; the constructor rejects any other value.
     */
    private int stepType;

    private SPath path;
    private double offset;
    private double interval;
    private PathStepperListener listener;

    /**
     * Length walked since the last INTERVAL step, carried from one segment to the next.
     */
    private double carriedLength;
    /**
     * True until the first INTERVAL step is made, so the first gap is offset and every later gap
     * is interval.
     */
    private boolean atStart;

    /**
     * Creates a new path stepper for a stepping mode.
     *
     * @param   stepType    The way a path is parsed : one of the step type
     *                      constants of this class
     * @param   path        The path to parse 
     * @param   offset      The offset at which to start stepping ; only used
     *                      in INTERVAL mode
     * @param   interval    The interval in path units between each call of
     *                      the listener ; only used in INTERVAL mode
     * @param   listener    Is called for each step
     */
    public PathStepper(int stepType, SPath path, double offset, double interval, PathStepperListener listener) {
        if(stepType!=INTERVAL 
                && stepType!=JOINS
                && stepType!=ENDPOINTS
                && stepType!=MIDDLE_PART
                && stepType!=MIDDLE_SEGMENT
                && stepType!=FIRSTPOINT
                && stepType!=LASTPOINT
                && stepType!=PART_AREA_CENTERS
                && stepType!=PATH_AREA_CENTER)
            throw new IllegalArgumentException("PathStepper : Invalid type "+stepType);
        if(path==null)
            throw new RuntimeException("PathStepper : Path is null");
        // An offset of 0 puts the first step at the very start of the path, with k = 0.
        if(stepType==INTERVAL && offset<0.0)
            throw new IllegalArgumentException("PathStepper : Offset cannot be negative : "+offset);
        // A zero or negative interval would keep carriedLength >= intervalToGo forever in the
        // stepping loop. Offset and interval are checked only in INTERVAL mode, and the other
        // modes ignore them.
        if(stepType==INTERVAL && interval<=0.0)
            throw new IllegalArgumentException("PathStepper : Interval cannot be negative or zero : "+interval);
        if(listener==null)
            throw new IllegalArgumentException("PathStepper : Listener is null");

        this.stepType = stepType;
        this.path     = path;
        this.offset   = offset;
        this.interval = interval;
        this.listener = listener;

        carriedLength = 0.0;
        atStart       = true;
    }

    /**
     * Convenience method.
     */
    private void emitStep(Coordinate segmentStart, Coordinate segmentEnd, Coordinate step, double distanceFromSegmentStart) {
        // The last argument reaches the listener as quality. Every caller passes the relative
        // position 0..1 along the segment, not a distance.
        listener.madeStep(
            step.getX(),step.getY(),
            segmentStart.getX(),segmentStart.getY(),
            segmentEnd.getX(),segmentEnd.getY(),
            distanceFromSegmentStart
        );
    }

    /**
     * Helper for ENDPOINTS, FIRSTPOINT and LASTPOINT modes.
     */
    private void stepEndpoints(boolean addFirstPoint, boolean addLastPoint) {
        for (int i = 0; i < path.getPartCount(); i++) {
            // Vertical segments are skipped; the first and last remaining
            // segments of the part are used
            SPart part = path.getPart(i);
            LineSegmentIterator it = LineSegmentIterator.fromPart(part, 0.0);

            LineSegment firstSegment = null;
            LineSegment nextSegment = null;

            // A part whose segments are all vertical leaves both null and gets no step.
            while(it.hasNext()){
                LineSegment s = it.next();
                if(!s.isVertical()){
                    if(firstSegment==null)
                        firstSegment = s;
                    nextSegment = s;
                }

            }
            
            // Step at the start of each part
            if(addFirstPoint && firstSegment!=null) {
                emitStep(firstSegment.getPoint0(),firstSegment.getPoint1(),firstSegment.getPoint0(),0.0);
            }
            
            // Step at the end of each part
            if(addLastPoint && nextSegment!=null) {
                emitStep(nextSegment.getPoint0(),nextSegment.getPoint1(),nextSegment.getPoint1(),1.0);
            }

        }

    }
    /**
     * Executes stepping.
     */
    public final void step() {
        if(listener==null)
            return;

        // startingSteps and finishedSteps are each called once, even when no step is made.
        listener.startingSteps();

        // Each step type needs its own processing.

        // Joins

        if(stepType==JOINS) {
            // For each part
            for(int i=0;i<path.getPartCount();i++) {
                SPart part = path.getPart(i);

                SegmentIterator it = part.getSegmentIterator();

                Coordinate lastCursor = null;
                Coordinate cursor = null;

                Segment segment = null;

                boolean startOfPart = true;

                while(it.hasNext()) {
                    // The previous segment's end is the start of the direction for the end step,
                    // so a step's direction runs from the previous join to this segment's end.
                    lastCursor = (segment==null ? null : segment.getLastCoordinate());
                    segment    = it.next();
                    
                    // The first segment only records the part start. A part with a single segment
                    // gets no step, and the join right after the first segment is not stepped.
                    if(cursor == null) {
                        cursor = segment.getFirstCoordinate();
                    } else {
                        if(startOfPart) {
                            // This is emitted while on the second segment, with a direction from
                            // the part start to the start of the second segment.
                            emitStep(cursor,segment.getFirstCoordinate(),cursor,0.0);
                            startOfPart = false;
                        }
                        
                        // We add the end of the segment, except for segment type 7
                        if (segment.getType()!= SegmentClose.TYPE)
                            emitStep(lastCursor,segment.getLastCoordinate(),segment.getLastCoordinate(),1.0); 
                    }
                }
            }
        } else // Endpoints

        if(stepType==ENDPOINTS) {
            stepEndpoints(true,true);
        } else // Middle_part

        if(stepType==MIDDLE_PART) {
            // For each part
            for(int i=0;i<path.getPartCount();i++) {
                SPart part = path.getPart(i);

                double distanceToGo,partLength;
                partLength = part.calculateLength();
                // Example: segments of 10, 10 and 10 give distanceToGo 15, which drops to 5 after
                // the first segment, so k = 0.5 on the second.
                distanceToGo = 0.5*partLength;

                ParametricSegmentIterator it = new ParametricSegmentIterator(part.getSegmentIterator());

                while(it.hasNext()) {
                    ParametricSegment s = it.next();

                    double segmentLength = s.getLength2D();
                    // If the segments' 2D lengths add up to less than distanceToGo, the loop ends
                    // and the part gets no step.
                    if(distanceToGo > segmentLength) {
                        distanceToGo -= segmentLength;
                        continue;
                    }

                    // Found middle point !
                    double k = distanceToGo / segmentLength;
                    emitStep(s.getPoint0(),s.getPoint1(),s.getPoint(k),k);
                    break;
                }
            }
        } else // Middle_segment

        if(stepType==MIDDLE_SEGMENT) {
            // For each part
            for(int i=0;i<path.getPartCount();i++) {
                SPart part = path.getPart(i);

                ParametricSegmentIterator it = new ParametricSegmentIterator(part.getSegmentIterator());

                // Step at the middle of each segment
                while(it.hasNext()) {
                    ParametricSegment s = it.next();

                    emitStep(s.getPoint0(),s.getPoint1(),s.getPoint(0.5),0.5);
                }
            }
        } else // FirstPoint
        
        if(stepType==FIRSTPOINT) {
            stepEndpoints(true,false);
        } else // LastPoint
        
        if(stepType==LASTPOINT) {
            stepEndpoints(false,true);
        } else // PART_AREA_CENTERS

        if(stepType==PART_AREA_CENTERS) {
            // For each part
            for(int i=0;i<path.getPartCount();i++) {
                SPart part = path.getPart(i);
                
                // Calculate area centers for each closed part
                if(!part.isClosed()) 
                    continue;

                // Each closed part is wrapped as its own path, so its inside point ignores the
                // other parts. A null result gets no step.
                OPoint2D insidePos = PointInside.getPointInside(SPath.fromPart(part));
                if(insidePos==null)
                    continue;

                Coord2dDouble step = insidePos.getCoordinate();
                // The point is also passed as segment start and end, so the direction is a zero
                // vector and quality is 0.
                emitStep(step, step, step, 0.0);
            }
        } else // PATH_AREA_CENTER

        if(stepType==PATH_AREA_CENTER) {
            // Calculate area center for the path as a whole
            OPoint2D insidePos = PointInside.getPointInside(path);
            if(insidePos!=null) {
                Coord2dDouble step = insidePos.getCoordinate();
                emitStep(step, step, step, 0.0);
            }
        } else // Interval
        
        {
            // Reset so that each call to step() starts again from the beginning of the path with
            // the offset.
            carriedLength = 0.0;
            atStart = true;

            // carriedLength is never reset inside this loop, so the spacing continues across
            // segment boundaries.
            LineSegmentIterator it = LineSegmentIterator.fromPath(path, 0.0);
            while(it.hasNext()) {
                LineSegment s = it.next();

                double sx = s.getPoint0().getX();
                double sy = s.getPoint0().getY();
                double ex = s.getPoint1().getX();
                double ey = s.getPoint1().getY();

                // Zero-length segments are skipped
                if(sx==ex && sy==ey)
                    continue;

                double dx = ex - sx;
                double dy = ey - sy;
                double length = Math.sqrt(dx*dx + dy*dy);
                double dxn = 1.0 / length;
                    
                // Length carried from previous segment
                double carried = carriedLength;
                // Length of current segment and carried
                carriedLength += length;

                // Length already done from start of this segment
                double done  = 0.0;

                double intervalToGo = (atStart ? offset : interval);
                // Example: offset 5, interval 10 and a segment of 20 give steps at done 5 (k 0.25)
                // and done 15 (k 0.75), with 5 carried. On a following segment of 20, the first
                // step is at done 5. Because the test is >=, a step that lands exactly on the
                // segment end is made here with k = 1.
                while(carriedLength >= intervalToGo) {
                    carriedLength -= intervalToGo;
                    // Subtracting carried pulls the first step of this segment back by the length
                    // already walked on earlier segments.
                    done  += (intervalToGo - carried);
                    carried = 0.0;

                    // Relative position of the step along the segment
                    double k = done * dxn;

                    listener.madeStep(sx + (k*dx), sy + (k*dy), sx, sy, ex, ey, k);
                    if(atStart)
                        atStart = false;

                    intervalToGo = interval;
                }
            }
        }

        listener.finishedSteps();
    }


}
