/*
 * Writes single pixels straight into a caller-supplied packed int array of the given width and
 * height, as a Graphics2DSupport whose drawing goes to that array.
 */
package com.torvibex.orbit.core.render.support;

import com.torvibex.orbit.core.coordinate.CoordinateUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

public final class BufferGraphics2DSupport implements Graphics2DSupport {

    private int[] pixels;
    private int width;
    private int height;

    public BufferGraphics2DSupport (int[] pixels, int width, int height) {
        if (pixels == null) {
            throw new IllegalArgumentException ("Buffer is null");
        }
        this.pixels = pixels;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void drawPixel (Graphics2D g2D, AffineTransform t, double x, double y, Color color) {
        if (t == null) {
            int _x = (int) x;
            int _y = (int) y;
            if (_x < 0 || _y < 0 || _x >= width || _y >= height) {
                return;
            }
            pixels[_y * width + _x] = color.getRGB ();
        }
        else {
            int _x = (int) CoordinateUtils.transformX (t, x, y);
            int _y = (int) CoordinateUtils.transformY (t, x, y);
            if (_x < 0 || _y < 0 || _x >= width || _y >= height) {
                return;
            }
            pixels[_y * width + _x] = color.getRGB ();
        }
    }

}
