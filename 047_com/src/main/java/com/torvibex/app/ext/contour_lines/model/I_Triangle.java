package com.torvibex.app.ext.contour_lines.model;

/**
 * Defines a triangle
 */

public interface I_Triangle {

    /**
     * First point of the triangle (index in the array)
     */
    int getP1();

    /**
     * Second point of the triangle (index in the array)
     */
    int getP2();

    /**
     * Third point of the triangle (index in the array)
     */
    int getP3();
}
