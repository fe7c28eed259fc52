package com.torvibex.orbit.core.render.support.clip;

/**
 * Utility class to manipulate two point geometric segments in 2D space.
 *
 */
final class Segment {

    private double startX;
    private double startY;
    private double endX;
    private double endY;
    private double deltaX;
    private double deltaY;

    /**
     * Constructor of a segment with start and end point.
     *
     */
    Segment(double pX1, double pY1, double pX2, double pY2) {
        startX = pX1;
        startY = pY1;
        endX = pX2;
        endY = pY2;
        // The deltas are cached. Parameter t = 0 is the start and t = 1 is the end.
        deltaX = endX - startX;
        deltaY = endY - startY;
    }

    /**
     * Gets the x value at the specified parameter t.
     *
     */
    final double xAt(double pT) {
        return startX + (pT * deltaX);
    }

    /**
     * Gets the y value at the specified parameter t.
     *
     */
    final double yAt(double pT) {
        return startY + (pT * deltaY);
    }

    /**
     * Returns true if this segment is parallel to the given one.
     *
     */
    final boolean isParallelTo(Segment pOther, double pTolerance) {
        // This is the cross product of the two directions, which is zero when they are parallel.
        // The fixed 1e-6 threshold applies to the raw product, which grows with both lengths.
        double d = (deltaX * pOther.deltaY) - (pOther.deltaX * deltaY);
        return Math.abs(d) <= 1e-6;
    }

    /**
     * Returns the intersection parameter of this segment with the given one.
     * The end point of this segment is the parameter 1. The intersection
     * point coordinates are xAt(t) and yAt(t). This method raise a runtime
     * exception if the two segments are parallel.
     *
     */
    final double intersectionParameter(Segment pOther, double pTolerance) {
        double d = (deltaX * pOther.deltaY) - (pOther.deltaX * deltaY);
        if (Math.abs(d) <= 1e-6) {
            throw new RuntimeException("Segment : Segments are parallel when intersecting");
        }
        else {
            // Example: this segment runs (0,0)-(2,0) and the other runs (1,-1)-(1,1). Then d = 2*2
            // - 0*0 = 4, t = ((1)*2 - (-1)*0) / 4 = 0.5, and xAt(0.5) = 1.
            double t = (((pOther.startX - startX) * pOther.deltaY)
                    - ((pOther.startY - startY) * pOther.deltaX)) / d;

            return t;
        }
    }
}
