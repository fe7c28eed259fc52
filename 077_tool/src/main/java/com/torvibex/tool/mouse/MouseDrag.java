package com.torvibex.tool.mouse;

import java.awt.event.MouseEvent;

/**
 * A gesture reacting to dragging the mouse. The first active drag gesture accepting the press
 * receives the press, the drags and the release.
 */
public abstract class MouseDrag extends MouseGesture {

	/**
	 * @param event the press that starts the drag
	 * @return true if this gesture handles the drag
	 */
	public abstract boolean acceptsPress(MouseEvent event);

	/** The drag starts with this press */
	public abstract void mousePressed(MouseEvent event);

	/** The mouse was dragged */
	public abstract void mouseDragged(MouseEvent event);

	/** The drag ends with this release */
	public abstract void mouseReleased(MouseEvent event);
}
