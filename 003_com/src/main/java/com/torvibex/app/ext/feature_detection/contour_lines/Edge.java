package com.torvibex.app.ext.feature_detection.contour_lines;

/**
 * An Edge models an edge from index p1 to index p2 from an index linkage list.
 */
public class Edge {

    /**
     * Index for the first point of the edge.
     */
    public int p1 = -1;

    /**
     * Index for the second point of the edge.
     */
    public int p2 = -1;

    /**
     * Equality is directional: an edge from 1 to 2 does not equal an edge from 2 to 1.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof Edge) {
            Edge e = (Edge)o;
            if(e.p1 == this.p1 && e.p2 == this.p2) {
                return true;
            }
        }

        return false;
    }

}
