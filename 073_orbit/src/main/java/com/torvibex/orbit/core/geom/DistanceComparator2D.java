package com.torvibex.orbit.core.geom;

import java.util.Comparator;

/**
 * The comparator of points based on their distance to a reference point.
 */
public final class DistanceComparator2D implements Comparator<OPoint2D> {
    /** the reference point */
    private OPoint2D origin;

    /**
     * Creates an instance.
     * @param   origin  a reference point
     */
    public DistanceComparator2D(OPoint2D origin) {
        this.origin = origin;
    }

    /**
     * @see Comparator.compare.
     * @param   p1      a point
     * @param   p2      another point
     * @return  a negative integer, zero, or a positive integer as this object
     *          is less than, equal to, or greater than the specified object
     */
    @Override
    public final int compare(OPoint2D p1, OPoint2D p2) {
        // compute the square distance of each point from the origin
        double d1 = p1.getSquaredDistance(origin);
        // Squared distances give the same order as true distances and avoid a square root.
        double d2 = p2.getSquaredDistance(origin);

        // compare the distances
        if (d1 > d2) {
            return 1;
        }
        else   if (d1 < d2) {
            return -1;
        }

        // Different points at equal distance compare as equal.
        return 0;
    }
}
