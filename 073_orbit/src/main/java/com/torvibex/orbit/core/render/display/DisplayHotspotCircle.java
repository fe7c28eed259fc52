/*
 * A hotspot covering the view pixels within a radius of a centre pixel, edge included.
 */
package com.torvibex.orbit.core.render.display;

/**
 * A circular display hotspot around a view pixel.
 */
public final class DisplayHotspotCircle extends DisplayHotspot {

	private final int x;
	private final int y;
	private final int radius;

	public DisplayHotspotCircle(DisplayHotspotHandler handler, Object identifier, double depth, String name, int x, int y, int radius) {
		super(handler, identifier, depth, name);
		this.x = x;
		this.y = y;
		this.radius = radius;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getRadius() {
		return radius;
	}

	@Override
	public boolean isInside(int px, int py) {
		// The products are computed in long so large offsets cannot overflow int. With centre
		// (10,10) and radius 5, pixel (13,14) gives 9 + 16 = 25 <= 25, so it is inside.
		long dx = px - x;
		long dy = py - y;
		return dx * dx + dy * dy <= (long) radius * radius;
	}

}
