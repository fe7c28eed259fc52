/*
 * Maps a density name to a scale factor: low gives 0.1, medium 1.0 and high 10.0.
 */
package com.torvibex.orbitx.pointcloud.model;

import com.torvibex.tool.Strings;

public final class Density {
    public static final String LOW = "low";
    public static final String MEDIUM = "medium";
    public static final String HIGH = "high";

    //***** main

    private Density() {
    }

    /**
     * Names are compared through Strings.equalsIgnoreCase; any other name throws a
     * RuntimeException that quotes it.
     */
    public static double getDensityFactor(String density) {
        if (Strings.equalsIgnoreCase(density, LOW))
            return 0.1;
        else if (Strings.equalsIgnoreCase(density, MEDIUM))
            return 1.0;
        else if (Strings.equalsIgnoreCase(density, HIGH))
            return 10.0;
        else
            throw new RuntimeException("Density : Illegal pointcloud density '" + density + "'");
    }

}
