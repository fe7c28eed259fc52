/*
 * Turns a named elevation palette of the core render style into a plain array of AWT colors,
 * dropping the palette positions.
 */
package com.torvibex.orbitx.publisher.publics.model;

import com.torvibex.tool.gradient.ColorPosition;

import java.awt.Color;

/**
 * The named color maps a client can choose for height coloring; the names are those of the
 * elevation palettes of core.orbit (basic, altitude, orbit, soft, grey).
 */
public class ElevationStyle {

    /**
     * The colors of the named palette from low to high, or null for an unknown name.
     */
    public static Color[] getNamedMap(String name) {
        // Fully qualified because this class has the same simple name as the core style class.
        ColorPosition[] palette = com.torvibex.orbit.core.render.style.ElevationStyle.getPalette(name, null);
        if (palette == null)
            return null;
        Color[] colors = new Color[palette.length];
        // Colors keep the palette's order; positions are not copied.
        for (int i = 0; i < palette.length; i++)
            colors[i] = palette[i].getColor();
        return colors;
    }
}
