package com.torvibex.app.ext.contour_lines.model;

import com.torvibex.orbit.core.coordinate.Coordinate;

/**
 * Definition of an edge between two points
 */

public interface I_Edge {

	/**
	 * getPoint1 and getPoint2 are the start and end points. reversePoints swaps them, and their
	 * order sets the point order in the poly line built from linked edges.
	 */
	Coordinate getPoint1();

	Coordinate getPoint2();

	/**
	 * Test if this edge is inserted before the specified edge
	 * 
	 * @param edge
	 */
	boolean isBefore(I_Edge edge);

	/**
	 * Specify that this edge is inserted before the specified edge
	 * 
	 * @param edge
	 */
	void setBefore(I_Edge edge);

	/**
	 * Test if this edge is inserted after the specified edge
	 * 
	 * @param edge
	 */
	boolean isAfter(I_Edge edge);

	/**
	 * Specify that this edge is inserted after the specified edge
	 * 
	 * @param edge
	 */
	void setAfter(I_Edge edge);

	/**
	 * Test the possibility that the specified edge may be linked with the edge
	 * (before or after)
	 * 
	 * @param edge
	 * @param user
	 */
	boolean canConnectTo(I_Edge edge, Object user);

	/**
	 * Swap the two points (start becomes end and inversely) This is used to
	 * define the point order in a poly line
	 */
	void reversePoints();

}
