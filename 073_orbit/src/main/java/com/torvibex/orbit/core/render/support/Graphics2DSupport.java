package com.torvibex.orbit.core.render.support;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * A service interface used by Java2D graphics rendering to perform methods not supported by the standard
 * java2D library.
 */
public interface Graphics2DSupport
{
	
    /**
     * Draw a single pixel in an image.
     * @param g2d the Java2d graphics object to be used to draw the pixel 
     * @param clipTransform the current clip transformation for the image
     * @param x the (floating) X-coordinate where the line should be placed
     * @param y the (floating) Y-coordinate where the line should be placed
     * @param color the color to be used to draw the pixel
     */
    void drawPixel(Graphics2D g2d, AffineTransform clipTransform, double x, double y, Color color);
	
}
