/*
 * Maps time element names to their classes for reflective reading. Only TimeStamp has an entry, so
 * other time elements are skipped.
 */
package com.torvibex.orbitx.kml.time;

import com.torvibex.orbitx.kml.DefaultKMLElement;

import java.util.HashMap;

/**
 * Base of the time elements of features.
 */
public abstract class TimePrimitive extends DefaultKMLElement {

    public TimePrimitive() {
        super(null);
    }

    /**
     * The time element names and their classes. A new map is built on each call.
     */
    public static HashMap<String, String> getSubtypeMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("TimeStamp", TimeStamp.class.getCanonicalName());
        return map;
    }
}
