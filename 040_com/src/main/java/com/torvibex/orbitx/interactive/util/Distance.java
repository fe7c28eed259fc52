package com.torvibex.orbitx.interactive.util;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.Transform;
import com.torvibex.tool.message.Message;

/**
 * This class calculates the distance between two points, so as to see how close (or not) they are
 */
public class Distance {
    /**
     * Shared by both checks and compared with strict less-than, in the units of the transformed
     * coordinates, or of the original ones when no transform exists.
     */
    private static double tolerance = 0.001;

    /**
     * Checks the distance between to coordinates in 2D space.
     *
     * @param coordSource to be used as start point
     * @param coordTarget to be used as end point
     * @param dEpsg       of source coordinate
     * @return true if the two coordinates should be considered "close".
     * <p>
     * If we get an exception we just compare the input coordinates since we don't have the capability of "rescuing"
     * the situation (it will have been logged).
     */
    public static boolean isNear2D(Coordinate coordSource, Coordinate coordTarget, String dEpsg) {
        // Without a coordinate system the check is exact 2D equality, with no tolerance.
        if (dEpsg == null) {
            return coordSource.isEqual2D(coordTarget);
        }

        String source = dEpsg;
        String target = "4978";

        Coord3dDouble coordStart = Coord3dDouble.fromCoordinate(coordSource);
        Coord3dDouble coordEnd = Coord3dDouble.fromCoordinate(coordTarget);
        try {
            // When the transform is unavailable, the tolerance is applied to the untransformed
            // coordinates.
            if (Transform.canTransform(source, target)) {
                // Source and destination are the same object, so the coordinate is overwritten in
                // place.
                Transform.transform(source, coordStart, target, coordStart);
                Transform.transform(source, coordEnd, target, coordEnd);
            }
            if (CoordinateUtils.distance2D(coordStart, coordEnd) < tolerance) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Message.printError("Distance", e, "Error converting from " + source + " to " + target);
            // The fallback is exact equality, as with a null system.
            return coordSource.isEqual2D(coordTarget);
        }
    }

    /**
     * Checks the distance between to coordinates in 3D space.
     *
     * @param coordSource to be used as start point
     * @param coordTarget to be used as end point
     * @param dEpsg       of source coordinate
     * @return true if the two coordinates should be considered "close".
     * <p>
     * If we get an exception we just compare the input coordinates since we don't have the capability of "rescuing"
     * the situation (it will have been logged).
     */
    public static boolean isNear3D(Coordinate coordSource, Coordinate coordTarget, String dEpsg) {
        // Same rules as isNear2D, but z is included in both the distance and the equality
        // fallback.
        if (dEpsg == null)
            return coordSource.isEqual3D(coordTarget);

        String source = dEpsg;
        String target = "4978";

        Coord3dDouble coordStart = Coord3dDouble.fromCoordinate(coordSource);
        Coord3dDouble coordEnd = Coord3dDouble.fromCoordinate(coordTarget);
        try {
            if (Transform.canTransform(source, target)) {
                Transform.transform(source, coordStart, target, coordStart);
                Transform.transform(source, coordEnd, target, coordEnd);
            }
            if (CoordinateUtils.distance3D(coordStart, coordEnd) < tolerance) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Message.printError("Distance", e, "Error converting from " + source + " to " + target);
            return coordSource.isEqual3D(coordTarget);
        }
    }
}
