/*
 * Holds the view buffers a view is rendered into and applies each drawing to all of them, so a
 * stereo view gets the same line, area or point in both eyes. Subclasses supply the buffers
 * through getViewBuffers: one for a mono view, left then right for a stereo view. getViewBuffer
 * picks one buffer by view definition. The draw methods wrap each buffer in a ViewGraphics that is
 * disposed after its drawing, and stopRendering is called on every buffer once drawing is done.
 */
package com.torvibex.orbit.core.render.display;

import com.torvibex.orbit.core.coordinate.ZModel;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.object.surface.WorldObject;
import com.torvibex.orbit.core.render.ObjectProjection;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.buffer.ViewBuffer;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Rectangle2D;

/**
 * The view buffers (color, depth, hotspots) a view is rendered to: one for a mono view, one for
 * each eye of a stereo view.
 */
public abstract class DisplayBuffer implements DisplaySurface {

	/**
	 * Returns the view buffers.
	 */
	protected abstract ViewBuffer[] getViewBuffers();

	/**
	 * Returns the view buffer rendered with a view definition (an eye of a stereo view), the
	 * first one if none matches.
	 */
	public final ViewBuffer getViewBuffer(ViewDefinition viewDefinition) {
		ViewBuffer[] buffers = getViewBuffers();
		for (ViewBuffer buffer : buffers) {
			// Matched by identity, not equals: only the exact definition object a buffer holds
			// selects it. Otherwise the first buffer is returned, which is the only one of a mono
			// view or the left eye of a stereo view.
			if (buffer.getDefinition() == viewDefinition) {
				return buffer;
			}
		}
		return buffers[0];
	}

	/**
	 * Adds the transparent pixels collected while rendering.
	 */
	public final void stopRendering() {
		for (ViewBuffer buffer : getViewBuffers()) {
			buffer.stopRendering();
		}
	}

	/**
	 * Draws a world line or area in every view buffer, hidden where the rendered data is closer.
	 * @param path world line or area
	 * @param zModel height model (or null to use the path heights)
	 * @param stroke line stroke
	 * @param lineColor line color (or null for none)
	 * @param fillColor fill color (or null for none)
	 * @param transparency fill transparency (0.0-1.0)
	 */
	public final void drawPath(SpatialObject path, ZModel zModel, BasicStroke stroke, Color lineColor, Color fillColor, double transparency) {
		for (ViewBuffer buffer : getViewBuffers()) {
			ViewGraphics graphics = new ViewGraphics(buffer);
			// The WorldObject built from this buffer's projection gives the depth of each pixel,
			// so the path is hidden where data already rendered in that eye is closer.
			graphics.drawWorldPath(null, path, zModel, new WorldObject(buffer.getProjection(), path, zModel), stroke, lineColor, fillColor, transparency);
			graphics.dispose();
		}
	}

	/**
	 * Draws a world point as a square of a pixel size in every view buffer, hidden where the
	 * rendered data is closer.
	 */
	public final void drawPoint(SpatialPoint point, ZModel zModel, int size, Color color) {
		for (ViewBuffer buffer : getViewBuffers()) {
			SpatialObject pixels = ObjectProjection.projectSpatialObject(point, zModel, buffer.getProjection());
			// A point that does not project in this eye is skipped, and the other buffers are
			// still drawn.
			if (pixels == null) {
				continue;
			}
			ViewGraphics graphics = new ViewGraphics(buffer);
			// The square is centred on the projected point: with size 6, half is 3, so the square
			// runs from 3 pixels left of and above the point to 3 pixels right of and below it.
			double half = 0.5 * size;
			Rectangle2D.Double square = new Rectangle2D.Double(pixels.getBounds().getMinX() - half, pixels.getBounds().getMinY() - half, size, size);
			// Filled only and opaque (transparency 0.0), with no line, so no stroke is needed.
			graphics.drawAShape(null, square, new WorldObject(buffer.getProjection(), point, zModel), null, null, color, 0.0);
			graphics.dispose();
		}
	}

}
