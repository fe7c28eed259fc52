/*
 * Wraps an SDK color in color2 so publisher code can pass it around, and unwraps it again.
 */
package com.torvibex.orbitx.publisher.publics;

import dalratra.mapping3d.sdk.viewer.Color;

/**
 * Holds an SDK color (dalratra.mapping3d.sdk.viewer.Color) on the publisher side.
 */
public class SDKColor {
    public Color color2;

    public SDKColor(Color color) {
        this.color2 = color;
    }

    /**
     * Builds the SDK color from the four components and wraps it.
     */
    public static SDKColor fromRGBA(int red, int green, int blue, int alpha) {
        return new SDKColor(Color.fromRGBA(red, green, blue, alpha));
    }

    /**
     * A null SDKColor gives null.
     */
    public static Color unwrap(SDKColor color) {
        if (color == null)
            return null;
        return color.color2;
    }
}
