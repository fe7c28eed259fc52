/*
 * Base of the mouse-sensitive zones of a rendered view. It keeps the handler, identifier, depth
 * and name fixed at construction, and subclasses decide through isInside which view pixels it
 * covers. DisplayHotspotList uses isInside and the depth to pick the hotspot under a pixel.
 */
package com.torvibex.orbit.core.render.display;

/**
 * A zone of a rendered view (in view pixels) that answers the mouse through its handler. The
 * identifier names what the hotspot stands for (an object, a button...); the depth orders
 * overlapping hotspots, the smallest being in front.
 */
public abstract class DisplayHotspot {

	private final DisplayHotspotHandler handler;
	private final Object identifier;
	/**
	 * Smaller is in front: DisplayHotspotList.find keeps the smallest depth at a pixel.
	 */
	private final double depth;
	private final String name;

	protected DisplayHotspot(DisplayHotspotHandler handler, Object identifier, double depth, String name) {
		this.handler = handler;
		this.identifier = identifier;
		this.depth = depth;
		this.name = name;
	}

	public final DisplayHotspotHandler getHandler() {
		return handler;
	}

	public final Object getIdentifier() {
		return identifier;
	}

	public final double getDepth() {
		return depth;
	}

	public final String getName() {
		return name;
	}

	/**
	 * Tells if a view pixel lies in the hotspot.
	 */
	public abstract boolean isInside(int x, int y);

	@Override
	public String toString() {
		// Gives the subclass name, so circles, rectangles and parts can be told apart.
		return "[" + getClass().getSimpleName() + ":identifier=" + identifier + ",name=" + name + ",depth=" + depth + "]";
	}

}
