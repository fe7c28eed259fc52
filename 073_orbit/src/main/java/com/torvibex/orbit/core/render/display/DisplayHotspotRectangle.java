/*
 * A hotspot covering an axis-aligned block of view pixels.
 */
package com.torvibex.orbit.core.render.display;

/**
 * A rectangular display hotspot.
 */
public final class DisplayHotspotRectangle extends DisplayHotspot {

	private final int x;
	private final int y;
	private final int width;
	private final int height;

	public DisplayHotspotRectangle(DisplayHotspotHandler handler, Object identifier, double depth, String name, int x, int y, int width, int height) {
		super(handler, identifier, depth, name);
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public boolean isInside(int px, int py) {
		// Left and top edges are inside, right and bottom edges outside. x 10 with width 5 covers
		// pixels 10 to 14, and a width or height of 0 or less covers none.
		return px >= x && py >= y && px < x + width && py < y + height;
	}

}
