/*
 * Immutable value holding three coordinates and a name, all set once in the constructor, with
 * getters for the coordinates.
 */
package com.torvibex.app.ext.feature_detection.math_tools;

/**
 * A 3D point with an optional name.
 */
public class Point3D {

    private final double x, y, z;
    private final String name;

    public Point3D(double x, double y, double z, String name) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.name = name;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
