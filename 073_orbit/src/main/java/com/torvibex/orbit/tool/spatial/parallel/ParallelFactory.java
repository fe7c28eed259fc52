package com.torvibex.orbit.tool.spatial.parallel;

import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.tool.spatial.Optimize;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.tool.message.Message;

/**
 * Parallels.
 */
public final class ParallelFactory {

    /** Mitered corners (angles are limited) */
    public static final int MITER   = 1;
    /** Rounded corners */
    public static final int ROUND   = 2;
    /** Beveled corners (flattened) */
    public static final int BEVEL   = 3;

    /** Angular tolerance (0.1 degree in radians) */
    private static final double PARALLEL_EPSILON = 0.0017453292519943296;

    /**
     * Return if an angular value is near a base angle value.
     *
     * @param value Normal value
     * @param base  Base angle value
     * @return true if near to the base angle value
     */
    private static boolean isNearAngle(double value, double base) {
        return Math.abs(value - base) < PARALLEL_EPSILON;
    }

    /**
     * Tests if 2 lines are parallel, using a limitation method due to
     * the potential unprecision on angles near PI.
     *
     * @param line0 Line 0
     * @param line1 Line 1
     * @return True if nearly parallel
     */
    static boolean areNearlyParallel(OLine2D line0, OLine2D line1) {

        boolean result = false;

        boolean p0 = line0.isParallel(line1);
        if (p0) {
            result = true;
        } else {
            // Compares raw angle values. Differences near 0, PI or 2PI all count as parallel or
            // antiparallel, which covers wrap-around such as 3.1415 against -3.1415.
            double test = Math.abs(line0.getAngle() - line1.getAngle());
            if (isNearAngle(test, 0.0)
                    || isNearAngle(test, Math.PI)
                    || isNearAngle(test, 2.0 * Math.PI)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Creates a parallel part.
     *
     * @param area          True if the source is treated as a closed area ring
     * @param source        Source input
     * @param partNumber    Part number
     * @param offset        Offset
     * @param joinType      Join type (BEVEL, ROUND, MITER)
     * @param printProgress Progress flag
     * @return Parallel part
     */
    private static SPart parallelPart(boolean area, SPart source, int partNumber, double offset, int joinType, boolean printProgress) {
        // Optimizing before reading coordinates means the coordinate count and segments come from
        // the optimized part.
        source = Optimize.optimizePartStrict(source, true);
        CoordinateList structure = CoordinateList.fromPart(source, area);
        int originalCount = structure.getCoordinates().size();
        if (printProgress) {
            Message.print("ParallelFactory", "Parallel (offset: " + offset + ") of part " + partNumber + " (" + originalCount + " coordinates)");
        }
        // With one coordinate or fewer there is no segment, and null tells the caller to skip this
        // part.
        if (originalCount <= 1) {
            return null;
        }
        SourceFilter.filter(offset, structure);
        if (printProgress) {
            Message.print("ParallelFactory", "Filtered out " + (originalCount - structure.getCoordinates().size()) + " unwanted coordinates");
        }
        ParallelSegmentList results = new ParallelSegmentList(structure.getSegments(), offset, source.isClosed(), joinType, printProgress);
        TargetSegment[] segments = Joins.joinSegments(results.getResults(), offset, source.isClosed(), joinType, printProgress);
        if (printProgress) {
            Message.print("ParallelFactory", "Creating part from " + segments.length + " target segments");
        }
        SPart result = TargetSegment.toPart(source.getCoordinateModel(), segments);
        // An area ring taken from a closed source stays closed even when the built part was left
        // open.
        if (area && source.isClosed() && result != null && !result.isClosed()) {
            result.close();
        }
        if (result != null) {
            // The result is optimized again because joins and trims can leave redundant
            // coordinates.
            result = Optimize.optimizePartStrict(result, true);
        }
        return result;
    }

    /**
     * Creates a line parallel.
     *
     * @param source        Source input
     * @param offset        Offset
     * @param joinType      Join type (BEVEL, ROUND, MITER)
     * @return Parallel
     */
    public static SPath lineParallel(SPath source, double offset, int joinType) {
        if (source == null) {
            return null;
        } else if (source.getPartCount() == 0) {
            // An empty path and a zero offset both return the source object itself, not a copy.
            return source;
        } else if (offset == 0.0) {
            return source;
        } else {
            // Progress messages are always printed here. lineParallelWithPrints lets the caller
            // choose.
            boolean progress = true;
            SPath result = new SPath(source.getCoordinateModel());
            for (int index = 0; index < source.getPartCount(); index++) {
                SPart part = source.getPart(index);
                SPart parallel = parallelPart(false, part, index, offset, joinType, progress);
                if (parallel != null) {
                    result.addPart(parallel);
                }
            }
            if (result.getPartCount() == 0) {
                // Returns null when no part produced a parallel, for example when every part had
                // one coordinate or fewer.
                return null;
            } else {
                return result;
            }
        }
    }

    /**
     * Same as lineParallel, except the caller decides whether progress messages are printed.
     */
    public static SPath lineParallelWithPrints(SPath source, double offset, int joinType, boolean progress) {
        if (source == null) {
            return null;
        } else if (source.getPartCount() == 0) {
            return source;
        } else if (offset == 0.0) {
            return source;
        } else {
            SPath result = new SPath(source.getCoordinateModel());
            for (int index = 0; index < source.getPartCount(); index++) {
                SPart part = source.getPart(index);
                SPart parallel = parallelPart(false, part, index, offset, joinType, progress);
                if (parallel != null) {
                    result.addPart(parallel);
                }
            }
            if (result.getPartCount() == 0) {
                return null;
            } else {
                return result;
            }
        }
    }


    /**
     * Creates an area parallel.
     *
     * @param source        Source input
     * @param offset        Offset
     * @param joinType      Join type (BEVEL, ROUND, MITER)
     * @return Parallel
     */
    public static SPath areaParallel(SPath source, double offset, int joinType) {
        if (source == null) {
            return null;
        } else if (source.getPartCount() == 0) {
            return source;
        } else if (offset == 0.0) {
            return source;
        } else {
            boolean progress = true;
            SPath result = new SPath(source.getCoordinateModel());
            for (int index = 0; index < source.getPartCount(); index++) {
                SPart part = source.getPart(index);
                double targetOffset = offset;
                // Negating the offset for clockwise rings cancels out drawing direction. The same
                // ring drawn either way gets its parallel on the same geometric side.
                if (Areas.isPartClockwise(part)) {
                    targetOffset = -offset;
                }
                SPart parallel = parallelPart(true, part, index, targetOffset, joinType, progress);
                if (parallel != null) {
                    result.addPart(parallel);
                }
            }
            if (result.getPartCount() == 0) {
                return null;
            } else {
                return result;
            }
        }
    }

    /**
     * Constructor - empty.
     */
    private ParallelFactory() {
        super();
    }
}
