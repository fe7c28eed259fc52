/*
 * A display surface giving access to the view surfaces of the left and right eyes of a stereo
 * view.
 */
package com.torvibex.orbit.core.render.display;

import com.torvibex.orbit.core.render.buffer.ViewSurface;

/**
 * A display surface holding the view surfaces of both eyes.
 */
public interface DisplaySurfaceStereo extends DisplaySurface {

	ViewSurface getLeftViewSurface();

	ViewSurface getRightViewSurface();

}
