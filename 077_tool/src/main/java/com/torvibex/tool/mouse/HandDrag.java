package com.torvibex.tool.mouse;

import com.torvibex.tool.mouse.touch.FTouchEvent;

/**
 * A gesture reacting to touches moving over a touch surface.
 */
public abstract class HandDrag extends HandGesture {

	/**
	 * @param event the first move event
	 * @return true if this gesture handles the drag
	 */
	public abstract boolean acceptsPress(FTouchEvent event);

	/** The drag starts */
	public abstract void surfacePressed(FTouchEvent event);

	/** The touches moved */
	public abstract void surfaceDragged(FTouchEvent event);

	/** The drag ends */
	public abstract void surfaceReleased(FTouchEvent event);
}
