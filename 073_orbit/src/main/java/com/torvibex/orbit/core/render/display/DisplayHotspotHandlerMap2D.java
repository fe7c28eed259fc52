/*
 * Declares the callbacks for the hotspots of a 2D map view: accept the hotspot under the mouse,
 * then click, enter and exit. Exit names no hotspot.
 */
package com.torvibex.orbit.core.render.display;

/**
 * Handles the display hotspots found in a 2D map view.
 */
public interface DisplayHotspotHandlerMap2D {

	/**
	 * Tells if the handler takes the hotspot under the mouse.
	 */
	boolean acceptHotspotMap2D(DisplayHotspot hotspot);

	void doClickMap2D(DisplayHotspot hotspot);

	void mouseEnteredMap2D(DisplayHotspot hotspot);

	void mouseExitedMap2D();

}
