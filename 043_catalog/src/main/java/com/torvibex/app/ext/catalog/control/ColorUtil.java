/*
 * Converts between Color objects and color strings through Colors, and gives each instance its own
 * rotating sequence of nine preset color codes.
 */
package com.torvibex.app.ext.catalog.control;

import com.torvibex.app.ext.catalog.component.CatalogUtil;
import com.torvibex.tool.Colors;

import java.awt.Color;

public final class ColorUtil {

     private int nextIndex = 0;
     private static final String[] COLOR_CODES = {
         "255.34.71.148",
         "255.34.133.148",
         "255.34.148.88",
         "255.85.148.34",
         "255.148.147.34",
         "255.148.93.34",
         "255.148.34.47",
         "255.123.34.148",
         "255.148.148.148"
     };

    public static Color getColor(String color) {
        return Colors.parseColor(color, CatalogUtil.DEFAULT_COLOR);
    }

    public static String getColor(Color color) {
        return Colors.toString(color);
    }

    public final String getNewColor() {
        // The bound 9 equals the COLOR_CODES length: on the tenth call nextIndex is 9, resets to
        // 0, and the first code repeats.
        if(nextIndex>=9) {
            nextIndex = 0;
        }
        String color = COLOR_CODES[nextIndex];
        nextIndex++;
        return color;
    }
}
