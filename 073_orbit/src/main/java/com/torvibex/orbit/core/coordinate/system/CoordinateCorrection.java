package com.torvibex.orbit.core.coordinate.system;

import com.torvibex.orbit.core.coordinate.Coordinate;

/**
 * Definition for objects that can apply a coordinate correction
 * in forward and reverse direction.
 * <p/>
 */
public interface CoordinateCorrection {
    /**
     * This method executes the forward coordinate correction.
     *
     * @param from The from CRS coordinate.
     * @param to   The to CRS coordinate.
     */
    public void forward(Coordinate from, Coordinate to);

    /**
     * This method executes the reverse coordinate correction.
     *
     * @param from The from CRS coordinate.
     * @param to   The to CRS coordinate.
     */
    public void reverse(Coordinate from, Coordinate to);
}
