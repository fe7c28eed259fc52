/*
 * Immutable package-private holder of one source's x and y position and its weight, each fixed by
 * the constructor.
 */
package com.torvibex.orbit.tool.kerneldensity;

/**
 * Source point: position and weight
 */
final class SourcePoint {

    final double x;
    final double y;
    final double weight;

    /**
     * Constructor
     */
    SourcePoint(double x, double y, double weight) {
        this.x = x;
        this.y = y;
        this.weight = weight;
    }
}
