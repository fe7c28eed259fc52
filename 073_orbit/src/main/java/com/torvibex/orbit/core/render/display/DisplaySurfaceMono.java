/*
 * A display surface giving access to the one view surface of a mono view.
 */
package com.torvibex.orbit.core.render.display;

import com.torvibex.orbit.core.render.buffer.ViewSurface;

/**
 * A display surface holding a single view surface.
 */
public interface DisplaySurfaceMono extends DisplaySurface {

	ViewSurface getViewSurface();

}
