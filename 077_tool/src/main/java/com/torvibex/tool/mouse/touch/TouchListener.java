package com.torvibex.tool.mouse.touch;

/**
 * Receives the touch events of a touch surface.
 */
public interface TouchListener {

	/** New touches went down */
	void touchStart(FTouchEvent event);

	/** Touches moved */
	void touchMove(FTouchEvent event);

	/** Touches were lifted */
	void touchEnd(FTouchEvent event);

	/** The touches were cancelled */
	void touchCancel(FTouchEvent event);
}
