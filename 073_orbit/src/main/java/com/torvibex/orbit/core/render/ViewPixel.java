package com.torvibex.orbit.core.render;

import com.torvibex.orbit.core.render.layer.Layer;

/**
 * ViewPixel parameters keep the 2D pixel position, pixel depth, color and current view of a
 * rendered pixel.
 */
public final class ViewPixel {

    /**
     * Holder with public, mutable fields and no validation. Values are read and written directly.
     */
    public RenderManager manager;
    public ViewDefinition view;
    public Layer layer;
    public RenderObject object;
    public int pixelIndex;
    public int x;
    public int y;
    public float fx;
    public float fy;
    public float depth2;
    public int color;
}
