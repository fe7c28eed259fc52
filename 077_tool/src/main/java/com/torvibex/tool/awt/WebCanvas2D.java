/*
 * Declares the calls a canvas supports: switching image smoothing, setting shadow blur, color and
 * offset, and drawing an image or text at float coordinates.
 */
package com.torvibex.tool.awt;

public interface WebCanvas2D {

    public abstract void setImageSmoothingEnabled(boolean enabled);

    public abstract void setShadowBlur(float blur);

    public abstract void setShadowColor(String color);

    public abstract void setShadowOffset(float offsetX, float offsetY);

    public abstract void drawImage(Object image, float x, float y, float width, float height);

    public abstract void drawString(String text, float x, float y);
}
