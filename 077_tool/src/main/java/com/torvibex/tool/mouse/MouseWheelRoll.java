package com.torvibex.tool.mouse;

import java.awt.event.MouseWheelEvent;

/**
 * A gesture reacting to the mouse wheel. Every active wheel gesture receives the events.
 */
public abstract class MouseWheelRoll extends MouseGesture {

	/** The wheel was rolled */
	public abstract void mouseWheelMoved(MouseWheelEvent event);
}
