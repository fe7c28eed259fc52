/*
 * A hotspot whose zone is a path part, turned once into an Area so that each test is a single
 * containment check.
 */
package com.torvibex.orbit.core.render.display;

import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;

import java.awt.geom.Area;

/**
 * A display hotspot covering the area of a path part given in view pixels.
 */
public final class DisplayHotspotPart extends DisplayHotspot {

	private final SPart part;
	private final Area area;

	public DisplayHotspotPart(DisplayHotspotHandler handler, Object identifier, double depth, String name, SPart part) {
		super(handler, identifier, depth, name);
		this.part = part;
		this.area = new Area(SPath.fromPart(part));
	}

	public SPart getPart() {
		return part;
	}

	@Override
	public boolean isInside(int x, int y) {
		// The integer pixel is tested as a point, not as a pixel square, so a part that covers
		// some of the square but not that corner point misses it.
		return area.contains(x, y);
	}

}
