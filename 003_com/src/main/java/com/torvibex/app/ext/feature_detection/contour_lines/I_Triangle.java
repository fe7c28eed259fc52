/*
 * Declares a triangle as three int corner values read through getters.
 */
package com.torvibex.app.ext.feature_detection.contour_lines;

/**
 * Triangle
 * 
 */
public interface I_Triangle {

	int getP1();

	int getP2();

	int getP3();

}
