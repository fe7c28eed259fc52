/*
 * Wraps an SDK coordinate in coordinate2 and unwraps it, with null passing through both ways. The
 * factory methods build the coordinate from a CRS and two or three values.
 */
package com.torvibex.orbitx.publisher.publics;

import dalratra.mapping3d.sdk.viewer.Coordinate;

/**
 * Holds an SDK coordinate (dalratra.mapping3d.sdk.viewer.Coordinate) on the publisher side.
 */
public class SDKCoordinate {
    public Coordinate coordinate2;

    public SDKCoordinate(Coordinate coordinate) {
        this.coordinate2 = coordinate;
    }

    /**
     * Two-dimensional coordinate; no Z is given.
     */
    public static SDKCoordinate fromXY(String crs, double x, double y) {
        return new SDKCoordinate(Coordinate.fromXY(crs, x, y));
    }

    /**
     * Same as fromXY, with a Z value added.
     */
    public static SDKCoordinate fromXYZ(String crs, double x, double y, double z) {
        return new SDKCoordinate(Coordinate.fromXYZ(crs, x, y, z));
    }

    /**
     * A null coordinate gives null.
     */
    public static SDKCoordinate wrap(Coordinate coordinate) {
        if (coordinate == null)
            return null;
        return new SDKCoordinate(coordinate);
    }

    /**
     * A null SDKCoordinate gives null.
     */
    public static Coordinate unwrap(SDKCoordinate coordinate) {
        if (coordinate == null)
            return null;
        return coordinate.coordinate2;
    }
}
