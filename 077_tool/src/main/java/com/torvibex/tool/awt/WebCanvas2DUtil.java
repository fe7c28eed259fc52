/*
 * Formats an AWT color as the CSS "rgb(r,g,b)" string; alpha is dropped, so a translucent color
 * comes out opaque.
 */
package com.torvibex.tool.awt;

import java.awt.Color;

/**
 * Helpers for WebCanvas2D calls.
 */
public final class WebCanvas2DUtil {

    private WebCanvas2DUtil() {}

    /**
     * The CSS form "rgb(r,g,b)" of a color, as the canvas color setters take it.
     */
    public static String getColorRGB(Color color) {
        return "rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")";
    }
}
