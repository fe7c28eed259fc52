package com.torvibex.tool.mouse;

import java.awt.event.MouseEvent;

/**
 * A gesture reacting to mouse clicks. The first active click gesture accepting a click gets it.
 */
public abstract class MouseClick extends MouseGesture {

	/**
	 * @param event the click
	 * @return true if this gesture handles the click
	 */
	public abstract boolean acceptsClick(MouseEvent event);

	/**
	 * Handle an accepted click.
	 * @param event the click
	 */
	public abstract void mouseClicked(MouseEvent event);
}
