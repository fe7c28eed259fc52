package com.torvibex.tool.mouse;

import java.awt.event.MouseEvent;

/**
 * A gesture following the moves of the mouse over a component. Every active move gesture
 * receives the events.
 */
public abstract class MouseMove extends MouseGesture {

	/** The mouse entered the component; gestures following it override this */
	public void mouseEntered(MouseEvent event) {
	}

	/** The mouse left the component; gestures following it override this */
	public void mouseExited(MouseEvent event) {
	}

	/** The mouse moved over the component */
	public abstract void mouseMoved(MouseEvent event);
}
