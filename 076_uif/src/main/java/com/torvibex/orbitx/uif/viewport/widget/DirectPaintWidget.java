package com.torvibex.orbitx.uif.viewport.widget;

import com.torvibex.orbit.core.render.buffer.ColorBuffer;

import java.awt.Graphics2D;

/**
 * This interface is implemented by viewport widgets which can paint
 * directly to a given graphics object, such as the {@link NavigationWidget}.
 */
public interface DirectPaintWidget {
	/**
	 * Gives the widget the opportunity to draw to the given graphics.
	 * @param g2 Graphics object to draw to.
	 * @param image Image buffer.
	 */
	public void paintDirect(Graphics2D g2, ColorBuffer image);
}
