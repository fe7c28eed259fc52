package com.torvibex.orbit.core.render.display;

/**
 * The result of rendering a view to a display: one view surface, or one for each eye.
 */
public interface DisplaySurface {

}
