package com.torvibex.orbit.core.geom;

import java.util.Comparator;

/**
 * The comparator of points based on their distance to a reference point.
 */
public final class DistanceComparator3D implements Comparator<OPoint3D> {
    /** the reference point */
    private OPoint3D origin;

    /**
     * Creates an instance.
     * @param   origin  a reference point
     */
    public DistanceComparator3D(OPoint3D origin) {
        this.origin = origin;
    }

    /**
     * @see Comparator.compare.
     * @param   o1      a point
     * @param   o2      another point
     * @return  a negative integer, zero, or a positive integer as this object
     *          is less than, equal to, or greater than the specified object
     */
    @Override
    public final int compare(OPoint3D o1, OPoint3D o2) {
        // compute the square distance of each point from the origin
        double d1 = o1.getSquaredDistance(origin);
        // Squared distances give the same order as true distances and avoid a square root.
        double d2 = o2.getSquaredDistance(origin);

        // compare the distances
        double res = d1 - d2;
        // Testing the sign of the difference, rather than casting it to int, keeps differences
        // below 1 from becoming 0.
        if (res > 0.0) {
            return 1;
        }
        else   if (res < 0.0) {
            return -1;
        }

        // Different points at equal distance compare as equal.
        return 0;
    }
}
