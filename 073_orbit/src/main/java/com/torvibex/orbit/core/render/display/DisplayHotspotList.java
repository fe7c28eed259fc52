/*
 * Collects the hotspots of a rendered view in the order they were added and finds the one in front
 * at a pixel.
 */
package com.torvibex.orbit.core.render.display;

import java.util.ArrayList;

/**
 * The display hotspots of a rendered view.
 */
public final class DisplayHotspotList {

	private final ArrayList<DisplayHotspot> hotspots = new ArrayList<DisplayHotspot>();

	public void add(DisplayHotspot hotspot) {
		hotspots.add(hotspot);
	}

	public void clear() {
		hotspots.clear();
	}

	public int size() {
		return hotspots.size();
	}

	public DisplayHotspot[] list() {
		// A new array on each call; changing it does not change the list.
		return hotspots.toArray(new DisplayHotspot[0]);
	}

	/**
	 * Returns the front hotspot (smallest depth) containing a view pixel, or null. Of equal
	 * depths, the last added wins, as it was drawn on top.
	 */
	public DisplayHotspot find(int x, int y) {
		DisplayHotspot found = null;
		for (DisplayHotspot hotspot : hotspots) {
			// The <= lets a later hotspot of equal depth replace an earlier one. If A (depth 2)
			// and then B (depth 2) both cover the pixel, B is returned. A hotspot C at depth 1
			// added before them would still win.
			if (hotspot.isInside(x, y) && (found == null || hotspot.getDepth() <= found.getDepth())) {
				found = hotspot;
			}
		}
		return found;
	}

}
