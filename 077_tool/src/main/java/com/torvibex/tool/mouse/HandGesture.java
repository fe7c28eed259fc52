package com.torvibex.tool.mouse;

/**
 * A touch gesture handled by a TouchController for a given number of touches.
 */
public abstract class HandGesture {

	/**
	 * @return the name of this gesture
	 */
	public abstract String getName();

	/**
	 * @return true if this gesture currently takes events
	 */
	public abstract boolean isActive();

	/**
	 * @return the number of touches this gesture is made with
	 */
	public abstract int getTouchCount();

	/**
	 * Abort the gesture in progress.
	 */
	public abstract void abort();
}
