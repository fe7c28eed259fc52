/*
 * An index pair naming two vertices, where -1 marks an unset end; equals needs the same order, so
 * (2,5) differs from (5,2).
 */
package com.torvibex.app.ext.contour_lines.model;

/**
 * Define an edge between two vertices
 */

public class Edge {
	public int p1 = -1;
	public int p2 = -1;

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Edge)) {
			return false;
		}
		Edge e = (Edge) obj;

		if (e.p1 == this.p1 && e.p2 == this.p2) {
			return true;
		} else {
			return false;
		}
	}

}
