package com.torvibex.tool.animation;

/**
 * Receives a call on every frame of the AnimationFrame it is registered with.
 */
public interface AnimationFrameUpdater {

	/**
	 * Update for a new frame.
	 * @param time The time since the animation frame was created
	 * @throws Exception Thrown in case of an error
	 */
	void update(double time) throws Exception;
}
