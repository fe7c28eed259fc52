/*
 * Maps style selector element names to their classes for reflective reading. Only Style has an
 * entry, so other selectors are skipped.
 */
package com.torvibex.orbitx.kml.styleselector;

import com.torvibex.orbitx.kml.DefaultKMLElement;

import java.util.HashMap;

/**
 * Base of the style elements of features.
 */
public abstract class StyleSelector extends DefaultKMLElement {

    public StyleSelector() {
        super(null);
    }

    /**
     * The style selector element names and their classes. A new map is built on each call.
     */
    public static HashMap<String, String> getSubtypeMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Style", Style.class.getCanonicalName());
        return map;
    }
}
