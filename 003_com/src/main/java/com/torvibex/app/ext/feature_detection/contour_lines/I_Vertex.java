/*
 * Declares a vertex read as three double coordinates: X, Y and Z.
 */
package com.torvibex.app.ext.feature_detection.contour_lines;

/**
 * Vertex
 * 
 */
public interface I_Vertex {

	double getX();

	double getY();

	double getZ();
}
