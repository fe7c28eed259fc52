/*
 * Declares a hook that draws into every view buffer of a display buffer, given a map of named
 * values.
 */
package com.torvibex.orbit.core.render.display;

import java.util.Map;

/**
 * An overlay drawn into the view buffers of a display buffer, with depth, before the transparent
 * pixels are added.
 */
public interface DisplayBufferOverlay {

	void renderOverlay(DisplayBuffer displayBuffer, Map<String, Object> data);

}
