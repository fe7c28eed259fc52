package com.torvibex.orbit.core.geom;

/**
 * Definition of an object with a X, a Y, and a Z value.
 *
 *
 */
public interface HasXYZ
{
    /**
     * Get the X value.
     * @return the X value.
     */
    double getX();

    /**
     * Get the Y value.
     * @return the Y value.
     */
    double getY();

    /**
     * Get the Z value.
     * @return the Z value.
     */
    double getZ();

}
