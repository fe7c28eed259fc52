/*
 * Holds a fixed pair of document type and location, set once in the constructor; the type is
 * expected to match the Panorama or Photo constant, but any string is accepted.
 */
package com.torvibex.app.ext.inventory_suite.project;

/**
 * To keep track of all the different inventory documents (photos, panoramas)
 */
public final class InventoryDocument {

    public static final String TYPE_PANORAMA = "Panorama";
    public static final String TYPE_PHOTO = "Photo";

    private String type;
    private String location;

    public InventoryDocument(String type, String location) {
        this.type = type;
        this.location = location;
    }

    public final String getType() {

        return type;
    }

    public final String getLocation() {

        return location;
    }

}
