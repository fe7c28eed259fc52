package com.torvibex.orbit.core.rendergl;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;

/**
 * Interface describing a frame listener that is notified each time a new frame is started or stopped.
 */
public interface FrameListener
{
	/**
	 * Notifies this listener that a new frame is started.
	 * @param frameId Frame ID
	 * @param gl OpenGL graphic context
	 * @param view View associated with the frame
	 */
	void frameStart(int frameId, GLGraphics gl, ViewDefinition view);

	/**
	 * Notifies this listener that a frame is stopped.
	 * @param frameId Frame ID
	 * @param gl OpenGL graphic context
	 * @param view View associated with the frame
	 */
	void frameStop(int frameId, GLGraphics gl, ViewDefinition view);
}
