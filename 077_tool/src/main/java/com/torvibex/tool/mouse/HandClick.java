/*
 * Lets a tap gesture decide from the touch start event whether it owns the tap and then handle it,
 * with an optional mouse click path that subclasses must opt into by overriding both acceptsClick
 * and mouseClicked.
 */
package com.torvibex.tool.mouse;

import com.torvibex.tool.mouse.touch.FTouchEvent;

import java.awt.event.MouseEvent;

/**
 * A gesture reacting to a tap on a touch surface.
 */
public abstract class HandClick extends HandGesture {

	/**
	 * @param event the touch start event of the tap
	 * @return true if this gesture handles the tap
	 */
	public abstract boolean acceptsPress(FTouchEvent event);

	/** Handle an accepted tap */
	public abstract void surfaceClicked(FTouchEvent event);

	/**
	 * A tap gesture may also take mouse clicks; by default it takes none.
	 * @return true if this gesture handles the mouse click
	 */
	public boolean acceptsClick(MouseEvent event) {
		// Because this returns false unless overridden, gestures that only handle taps never have
		// mouseClicked called through this check.
		return false;
	}

	/** Handle an accepted mouse click */
	public void mouseClicked(MouseEvent event) {
	}
}
