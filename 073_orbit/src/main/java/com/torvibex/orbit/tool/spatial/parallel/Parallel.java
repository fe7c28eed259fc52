package com.torvibex.orbit.tool.spatial.parallel;

import com.torvibex.orbit.core.spath.SPath;

/**
 * Facade for parallels.
 */
public final class Parallel {

    /** Mitered corners */
    public static final int MITER  = ParallelFactory.MITER;
    /** Rounded corners */
    public static final int ROUND  = ParallelFactory.ROUND;
    /** Beveled corners */
    public static final int BEVEL  = ParallelFactory.BEVEL;

    /**
     * Creates a parallel to a path.
     *
     * @param path      Input source
     * @param isArea    If treated as area or line
     * @param offset    Signed offset
     * @param joinType  Join type [MITER, ROUND, BEVEL]
     * @return          Parallel
     */
    public static SPath create(SPath path, boolean isArea,double offset, int joinType) {
        // Line parallels keep the offset sign as given. Area parallels may flip it for each ring,
        // depending on orientation.
        if (isArea) {
            return ParallelFactory.areaParallel(path, offset, joinType);
        } else {
            return ParallelFactory.lineParallel(path, offset, joinType);
        }
    }

    /**
     * Creates an outer parallel.
     *
     * @param path      Input path
     * @param offset    Offset to right
     * @param joinType  Join type [MITER, ROUND, BEVEL]
     * @return          Parallel
     */
    public static SPath createOuter(SPath path, double offset, int joinType) {
        // Always treats the path as an area.
        return create(path, true, offset, joinType);
    }

    /**
     * Creates an outer parallel mitered.
     *
     * @param path      Input path
     * @param offset    Offset to right
     * @return          Parallel
     */
    public static SPath createOuterMiter(SPath path, double offset) {
        return createOuter(path, offset, MITER);
    }

    /**
     * Creates an inner parallel.
     *
     * @param path      Input path
     * @param offset    Offset to left
     * @param joinType  Join type [MITER, ROUND, BEVEL]
     * @return          Parallel
     */
    public static SPath createInner(SPath path, double offset, int joinType) {
        // Inner is outer with the offset negated, so passing a negative offset here moves outward
        // instead.
        return createOuter(path, -offset, joinType);
    }

    /**
     * Creates an inner parallel mitered.
     *
     * @param path      Input path
     * @param offset    Offset to left
     * @return          Parallel
     */
    public static SPath createInnerMiter(SPath path, double offset) {
        return createInner(path, offset, MITER);
    }

    /**
     * Constructor - empty.
     */
    private Parallel() {
        super();
    }
}
