/*
 * Maps KML geometry element names to the classes that ReadUtilities instantiates by reflection.
 * Placemark and MultiGeometry use this map, so a new geometry class is only read once it has an
 * entry here.
 */
package com.torvibex.orbitx.kml.geometry;

import com.torvibex.orbitx.kml.DefaultKMLElement;

import java.util.HashMap;

/**
 * Base of the KML geometries.
 */
public abstract class Geometry extends DefaultKMLElement {

    public Geometry() {
        super(null);
    }

    /**
     * The geometry element names and their classes. A new map is built on each call.
     */
    public static HashMap<String, String> getSubtypeMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        // Canonical names serve as class names for Class.forName; they match binary names for
        // these top-level classes.
        map.put("Point", Point.class.getCanonicalName());
        map.put("LineString", LineString.class.getCanonicalName());
        map.put("LinearRing", LinearRing.class.getCanonicalName());
        map.put("Polygon", Polygon.class.getCanonicalName());
        map.put("MultiGeometry", MultiGeometry.class.getCanonicalName());
        return map;
    }
}
