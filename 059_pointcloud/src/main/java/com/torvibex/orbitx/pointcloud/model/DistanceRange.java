package com.torvibex.orbitx.pointcloud.model;

import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.geom.OPoint3D;

/**
 * A distance range.
 * <p>
 * The purpose of this class is to check whether a single distance or a distance range
 * overlaps with a bounds or a bounds range.
 */
public final class DistanceRange {
    /**
     * A maximum of 0 means no upper limit, so (5,0) stands for 5 onward. The squares are cached so
     * that callers can test squared distances without a square root.
     */
    private double minDistance;
    private double maxDistance;
    private double minDistanceSq;
    private double maxDistanceSq;

    //***** constructor

    public DistanceRange(double inMinDistance, double inMaxDistance) {
        if (inMinDistance < 0) throw new IllegalArgumentException("Invalid minimum: " + inMinDistance);
        if (inMaxDistance < 0) throw new IllegalArgumentException("Invalid maximum: " + inMaxDistance);
        // min > max is rejected only when the maximum is bounded, so (5,0) is accepted.
        if ((inMaxDistance != 0) && (inMinDistance > inMaxDistance))
            throw new IllegalArgumentException("Invalid range: " + inMinDistance + ".." + inMaxDistance);
        minDistance = inMinDistance;
        maxDistance = inMaxDistance;
        minDistanceSq = inMinDistance * inMinDistance;
        maxDistanceSq = inMaxDistance * inMaxDistance;
    }

    //***** access

    public final double getMin() {
        return minDistance;
    }

    public final double getMax() {
        return maxDistance;
    }

    public final double getMinSq() {
        return minDistanceSq;
    }

    public final double getMaxSq() {
        return maxDistanceSq;
    }

    //***** overlap

    public final boolean hasOverlap(double inDistance) {
        // Both ends are inclusive: for 2..5, the values 2 and 5 pass and 5.1 fails.
        if ((maxDistance != 0) && (inDistance > maxDistance)) return false;
        if (inDistance < minDistance) return false;
        return true;
    }

    public final boolean hasRangeOverlap(DistanceRange inRange) {
        // A null range, as create returns for invalid bounds, never overlaps.
        if (inRange == null) return false;

        // test to see if both ranges are infinite
        if ((inRange.maxDistance == 0) && (maxDistance == 0)) return true;

        // test using the max value of either range
        if (inRange.maxDistance == 0) {
            // inRange is [min,->), test on [min,max)
            if (maxDistance >= inRange.minDistance) return true;
            else return false;
        } else if (maxDistance == 0) {
            // inRange is [min,max), test on [min,->)
            if (inRange.maxDistance >= minDistance) return true;
            else return false;
        } else {
            // both are [min,max) intervals
            if ((inRange.maxDistance >= minDistance) && (inRange.minDistance <= maxDistance)) return true;
            else return false;
        }
    }

    public final boolean hasBoundsOverlap(OBounds3D inBounds, OPoint3D inLocal2GlobalPoint) {
        // The range 0..0 is unbounded from zero, so it overlaps everything and no bounds distances
        // are computed.
        if ((minDistance == 0) && (maxDistance == 0)) return true;
        return hasRangeOverlap(create(inBounds, inLocal2GlobalPoint));
    }

    //***** create a bounds distance ranges

    public static DistanceRange create(OBounds3D inBounds, OPoint3D inLocal2GlobalPoint) {
        // Returns null for invalid bounds, which hasRangeOverlap treats as no overlap.
        if (inBounds.isValid() == false) return null;

        // compute the maximum distance
        double maximum = 0;
        OPoint3D corner = OPoint3D.create();
        // The farthest point of a box from any point is one of its 8 corners, so checking the
        // corners gives the maximum.
        for (int i = 0; i < 8; i++) {
            inBounds.getCorner(i, corner);
            double d = corner.getDistance(inLocal2GlobalPoint);
            if (i == 0) maximum = d;
            else if (d > maximum) maximum = d;
        }

        // compute the minimum distance
        double minimum = inBounds.getClosestDistance(inLocal2GlobalPoint);

        return new DistanceRange(minimum, maximum);
    }

    //***** output

    public final String toString() {
        return "[DistanceRange:" + minDistance + "->" + maxDistance + "]";
    }

}
