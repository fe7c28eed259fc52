/*
 * Turns a screen position on a view surface into a 3D cursor position.
 */
package com.torvibex.orbitx.uif.viewer.cursor;

import com.torvibex.orbit.core.render.buffer.ViewSurface;

public interface CursorPositionCalculator {

    ViewCursorPosition calculatePosition(ViewSurface vs, double screenX, double screenY, boolean showParallelDirection,double screenDPI);
}
