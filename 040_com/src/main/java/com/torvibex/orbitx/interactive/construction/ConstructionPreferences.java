/*
 * Holds the string keys that name the highlight and construction colour preferences.
 */
package com.torvibex.orbitx.interactive.construction;

public class ConstructionPreferences {
    // Construction preference keys
    public static final String HighlightColor = "HighlightColor";
    public static final String ConstructionColor = "ConstructionColor";

}
