/*
 * Holds a document's position, type, orientation and field of view; all values are fixed after
 * construction. InventarisatieOverlay chooses the drawing style from the type, parses the
 * orientation text as a number of degrees, and treats the fov as degrees.
 */
package com.torvibex.app.ext.inventory_suite.overlay;

import com.torvibex.orbit.core.coordinate.Coordinate;

/**
 * Model for document position. Can be a panorama position or a photo position
 */
public class DocumentPositie {

    private Coordinate position;
    private String type;
    private String orientation;
    private double fov;

    public DocumentPositie(String orientation, double fov, Coordinate position, String type) {
        this.position = position;
        this.type = type;
        this.orientation = orientation;
        this.fov = fov;
    }

    public Coordinate getPositie() {
        return position;
    }

    public String getType() {
        return type;
    }

    public String getOrientation() {
        return orientation;
    }

    public double getFov() {
        return fov;
    }
}
