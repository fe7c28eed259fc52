/*
 * Wraps an AWT Graphics2D behind the canvas interface, but every shadow, smoothing and drawing
 * method has an empty body, so calls on it change nothing.
 */
package com.torvibex.tool.awt;

import java.awt.Graphics2D;

public class GraphicsWebCanvas2D implements WebCanvas2D {

    private Graphics2D graphics;

    public GraphicsWebCanvas2D(Graphics2D graphics) {

        this.graphics = graphics;

    }

    /**
     * Returns false whatever Graphics2D was passed to the constructor.
     */
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void setShadowBlur(float blur) {
    }

    @Override
    public void setShadowColor(String color) {
    }

    @Override
    public void setShadowOffset(float offsetX, float offsetY) {
    }

    @Override
    public void drawImage(Object image, float x, float y, float width, float height) {
    }

    @Override
    public void drawString(String text, float x, float y) {
    }

    @Override
    public void setImageSmoothingEnabled(boolean enabled) {
    }


}
