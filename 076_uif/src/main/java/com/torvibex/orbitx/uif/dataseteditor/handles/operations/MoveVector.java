package com.torvibex.orbitx.uif.dataseteditor.handles.operations;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateIterator;
import com.torvibex.orbit.core.coordinate.CoordinateVector;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.tool.message.Message;

/**
 * Used for one move of <code>Coordinate</code>/objects/parts.
 */
public final class MoveVector {
    private Coordinate from;
    private Coordinate to;

    /**
     * Creates a new instance of MoveVector.
     *
     * @param from Start <code>Coordinate</code> of move.
     * @param to   End <code>Coordinate</code> of move.
     */
    public MoveVector(Coordinate from, Coordinate to) {
        if (from == null) {
            throw new IllegalArgumentException("MoveVector : No 'from' point");
        }

        if (to == null) {
            throw new IllegalArgumentException("MoveVector : No 'to' point");
        }

        this.from = from;
        this.to = to;
    }

    /**
     * Origin <code>Coordinate</code> of move.
     *
     * @return Origin <code>Coordinate</code> of move.
     */
    public final Coordinate getFrom() {
        return from;
    }

    /**
     * Destination <code> Coordinate</code> of move.
     *
     * @return Destination <code> Coordinate</code> of move.
     */
    public final Coordinate getTo() {
        return to;
    }

    /**
     * Translates coordinate by vector defined in this MoveVector.
     * If point <code>Coordinate</code> and origin <code>Coordinate</code> share same X and Y, then <code>Coordinate</code>
     * gets a destination <code> Coordinate</code> X,Y precisely (not just a floating point calculation
     * which is used in translating arbitrary <code>Coordinate</code>/s).
     * 
     * @param c Input <code>Coordinate</code> (gets updated after this method call).
     */
    public final void move(Coordinate c) {
    	// Whether the move is 3D depends only on "to"; "from" and c are then read for Z as well.
    	boolean is3D = (to.getComponent("Z") != null);

        // Only X and Y decide, with exact double equality. On a match, c takes "to" exactly,
        // avoiding the rounding of (c - from) + to; only a Z other than that of "from" is shifted.
        if ((c.getX() == from.getX()) && (c.getY() == from.getY())) {
            c.setX(to.getX());
            c.setY(to.getY());

            if (is3D) {
                c.setZ((c.getZ() == from.getZ()) ? to.getZ() : ((c.getZ() - from.getZ()) + to.getZ()));
            }

            if (is3D) {
                Message.print("MoveVector",
                		"Done exact 3D move from (" + from.getX() + "," + from.getY() + "," +
                		from.getZ() + ") to (" + to.getX() + "," + to.getY() + "," + to.getZ() +
                        ")");
            } else {
                Message.print("MoveVector",
                		"Done exact 2D move from (" + from.getX() + "," + from.getY() + ") to (" +
                        to.getX() + "," + to.getY() + ")");
            }

            return;
        }

        // For example, from (1,2) and to (4,6) move c at (2,2) to (5,6).
        c.setX((c.getX() - from.getX()) + (to.getX()));
        c.setY((c.getY() - from.getY()) + (to.getY()));

        if (is3D) {
            c.setZ((c.getZ() - from.getZ()) + to.getZ());
        }
    }

    /**
     * Translates whole object.
     *
     * @param so spatial object (gets updated after this method call).
     */
    public final void move(SpatialObject so) {
        CoordinateIterator citer = so.getCoordinateIterator();

        while (citer.hasNext()) {
            move(citer.next());
        }

        // Only the whole-object variant clears bounds; the SPart variant does not.
        so.clearBounds();
    }

    /**
     * Translates whole part.
     *
     * @param spart SPart (gets updated after this method call).
     */
    public final void move(SPart spart) {
        CoordinateIterator citer = spart.getCoordinateIterator();

        while (citer.hasNext()) {
            move(citer.next());
        }
    }

    /**
     * Casts MoveVector to CoordinateVector.
     *
     * @return CoordinateVector
     */
    public final CoordinateVector asCoordinateVector() {
        return new CoordinateVector(from, to);
    }

    /**
     * Textual representation.
     *
     * @return textual representation
     */
    public final String toString() {
        return "[MoveVector:" + from + "->" + to + "]";
    }

    /**
     * Casts array of MoveVectors to array of CoordinateVectors.
     *
     * @param mv MoveVectors
     * @return array of CoordinateVectors
     */
    public static CoordinateVector[] asCoordinateVector(MoveVector[] mv) {
        // A null array maps to null. A null element throws NullPointerException.
        if (mv == null) {
            return null;
        }

        CoordinateVector[] v = new CoordinateVector[mv.length];

        for (int i = 0; i < v.length; i++) {
            v[i] = mv[i].asCoordinateVector();
        }

        return v;
    }
}
