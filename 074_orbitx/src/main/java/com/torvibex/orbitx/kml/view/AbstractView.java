/*
 * Maps view element names to their classes for reflective reading. Only LookAt has an entry, so
 * other views are skipped.
 */
package com.torvibex.orbitx.kml.view;

import com.torvibex.orbitx.kml.DefaultKMLElement;

import java.util.HashMap;

/**
 * Base of the view elements of features.
 */
public abstract class AbstractView extends DefaultKMLElement {

    public AbstractView() {
        super(null);
    }

    /**
     * The view element names and their classes. A new map is built on each call.
     */
    public static HashMap<String, String> getSubtypeMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("LookAt", LookAt.class.getCanonicalName());
        return map;
    }
}
