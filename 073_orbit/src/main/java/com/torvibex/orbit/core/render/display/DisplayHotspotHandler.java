/*
 * Lets a hotspot's handler choose the cursor and answer enter, exit, move and click events for it.
 * Each call names the hotspot concerned, so one handler can serve many hotspots.
 */
package com.torvibex.orbit.core.render.display;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

/**
 * Receives the mouse events of the display hotspots it created.
 */
public interface DisplayHotspotHandler {

	/**
	 * Tells if the handler shows a cursor of its own over the hotspot.
	 */
	boolean hasCursor(DisplayHotspot hotspot);

	/**
	 * Returns the cursor to show over the hotspot.
	 */
	Cursor getCursor(DisplayHotspot hotspot);

	void mouseEntered(DisplayHotspot hotspot, MouseEvent event);

	void mouseExited(DisplayHotspot hotspot, MouseEvent event);

	void mouseMoved(DisplayHotspot hotspot, MouseEvent event);

	/**
	 * Tells if a click on the hotspot is taken by the handler.
	 */
	boolean acceptsClick(DisplayHotspot hotspot, MouseEvent event);

	/**
	 * Separate from acceptsClick, which tells whether the click is taken at all.
	 */
	void doClick(DisplayHotspot hotspot, MouseEvent event);

}
