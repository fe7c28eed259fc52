/*
 * Declares an edge between two coordinates, with checks and setters for its order against a
 * contour edge, a connection test and in-place reversal of its endpoints.
 */
package com.torvibex.app.ext.feature_detection.contour_lines;

import com.torvibex.orbit.core.coordinate.Coordinate;

/**
 * Edge
 * 
 */
public interface I_Edge {

	Coordinate getPoint1();

	Coordinate getPoint2();

	boolean isBefore(I_Edge contourEdge);

	void setBefore(I_Edge contourEdge);

	boolean isAfter(I_Edge contourEdge);

	void setAfter(I_Edge contourEdge);

	boolean canConnectTo(I_Edge contourEdge, Object object);

	void reversePoints();

}
