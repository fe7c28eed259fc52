/*
 * Contract for obtaining a ColorBuffer that covers a pixel area.
 */
package com.torvibex.orbit.core.render.buffer;

public interface ColorSurface {

	public ColorBuffer bufferColorArea(int x, int y, int w, int h);

}
