package com.torvibex.tool.mouse;

/**
 * A mouse gesture handled by a MouseController. Subclasses receive the events of their kind
 * (click, drag, move or wheel) while they are active.
 */
public abstract class MouseGesture {

	/**
	 * @return the name of this gesture
	 */
	public abstract String getName();

	/**
	 * @return true if this gesture currently takes events
	 */
	public abstract boolean isActive();
}
