/*
 * Declares an editable handle: a type, a component location, a settable system coordinate, a
 * movable flag, a cursor, attached cargo, drawing with or without an x/y offset, and a hit test at
 * a point.
 */
package com.torvibex.orbitx.uif.dataseteditor.handles;

import com.torvibex.orbit.core.coordinate.Coordinate;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

public interface I_Handle {

    ///properties

    String getType();

    Point2D.Double getLocation();

    Coordinate getSystemLocation();

    void setSystemLocation(Coordinate coord);

    boolean isMoveable();

    void setMoveable(boolean moveable);

    Cursor getCursor();

    void setCursor(Cursor swCURSOR);

    Object getCargo();


    //rendering

    void render(Graphics2D g);

    void render(Graphics2D g, double xoffset, double yoffset);


    //interaction & geometry

    boolean isOn(double x, double y);
}
