/*
 * Gives the layers one drawing API over either plain Java2D graphics or a view buffer. Java2D
 * state such as color, stroke, transform and clip always lives in graphics2D. The depth methods
 * copy its transform and clip into a Graphics3Di made on first use, which draws into the buffer
 * with depth; without a view buffer they fall back to plain Java2D drawing. requestObjectGraphics
 * hands out graphics whose ordinary Java2D calls are drawn with depth, and dispose releases the 3D
 * graphics and any graphics created here.
 */
package com.torvibex.orbit.core.render.graphics;

import com.torvibex.orbit.core.coordinate.ZModel;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.surface.ObjectSurface;
import com.torvibex.orbit.core.render.ObjectProjection;
import com.torvibex.orbit.core.render.RenderObject;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.buffer.ViewBuffer;
import com.torvibex.tool.image.buffer.IntBufferImage;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * The graphics the layers render to: a Java2D graphics (2D views, images) or a view buffer
 * (3D views), whose color and depth buffers let the objects drawn on their surface hide each
 * other by distance. The graphics given are drawn to directly: transforms are those of the
 * graphics (device space is its untransformed space), and it stays the caller's to dispose.
 */
public final class ViewGraphics {

	private Graphics2D graphics2D;
	// True for graphics created here (disposed with these view graphics)
	private final boolean ownGraphics;
	private final ViewBuffer viewBuffer;
	private final int width;
	private final int height;
	/**
	 * Null until a depth method needs it. dispose sets it back to null, so later drawing makes a
	 * fresh one.
	 */
	private Graphics3Di graphics3D;

	/**
	 * Creates view graphics drawing on a Java2D graphics.
	 */
	public ViewGraphics(Graphics2D graphics) {
		// Width and height come from the clip bounds, 0 each when the graphics has no clip. The
		// graphics stays the caller's.
		this(graphics, false, null, clipWidth(graphics), clipHeight(graphics));
	}

	/**
	 * Creates view graphics drawing on an image.
	 */
	public ViewGraphics(BufferedImage image) {
		// The graphics created from the image is owned, so dispose releases it.
		this(image.createGraphics(), true, null, image.getWidth(), image.getHeight());
	}

	/**
	 * Creates view graphics drawing on the color and depth buffers of a view buffer.
	 */
	public ViewGraphics(ViewBuffer viewBuffer) {
		// Plain Java2D calls go straight into the ARGB image of the color buffer without depth;
		// the depth methods go through the buffer itself.
		this(viewBuffer.getColorBuffer().getImageARGB().createGraphics(), true, viewBuffer, viewBuffer.getWidth(), viewBuffer.getHeight());
	}

	private ViewGraphics(Graphics2D graphics, boolean ownGraphics, ViewBuffer viewBuffer, int width, int height) {
		this.graphics2D = graphics;
		this.ownGraphics = ownGraphics;
		this.viewBuffer = viewBuffer;
		this.width = width;
		this.height = height;
	}

	private static int clipWidth(Graphics2D graphics) {
		Rectangle clip = graphics.getClipBounds();
		return clip == null ? 0 : clip.width;
	}

	private static int clipHeight(Graphics2D graphics) {
		Rectangle clip = graphics.getClipBounds();
		return clip == null ? 0 : clip.height;
	}

	// The depth graphics of the view buffer, created on first use
	private Graphics3Di getGraphics3D() {
		if (graphics3D == null) {
			// Built from these graphics, so it reaches the view buffer. Copies made by createCopy
			// start without one.
			graphics3D = new Graphics3Di(this);
		}
		return graphics3D;
	}

	/*
	 * Buffer
	 */

	/**
	 * Returns the view buffer drawn to, or null for Java2D graphics.
	 */
	public ViewBuffer getViewBuffer() {
		return viewBuffer;
	}

	/**
	 * Returns the projection of the view buffer, or null for Java2D graphics.
	 */
	public ViewProjection getProjection() {
		// This null is what makes drawWorldPath draw nothing on Java2D graphics.
		return viewBuffer == null ? null : viewBuffer.getProjection();
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Returns the Java2D graphics drawn to (without depth).
	 */
	public Graphics2D peekGraphics2D() {
		return graphics2D;
	}

	/*
	 * State
	 */

	public Color getColor() {
		return graphics2D.getColor();
	}

	public void setColor(Color color) {
		graphics2D.setColor(color);
	}

	public Paint getPaint() {
		return graphics2D.getPaint();
	}

	public void setPaint(Paint paint) {
		graphics2D.setPaint(paint);
	}

	public Stroke getStroke() {
		return graphics2D.getStroke();
	}

	public void setStroke(Stroke stroke) {
		graphics2D.setStroke(stroke);
	}

	public Composite getComposite() {
		return graphics2D.getComposite();
	}

	public void setComposite(Composite composite) {
		graphics2D.setComposite(composite);
	}

	public Object getRenderingHint(RenderingHints.Key key) {
		return graphics2D.getRenderingHint(key);
	}

	public void setRenderingHint(RenderingHints.Key key, Object value) {
		graphics2D.setRenderingHint(key, value);
	}

	/**
	 * Returns the current transform from user space to the device.
	 */
	public AffineTransform getTransform() {
		return graphics2D.getTransform();
	}

	/**
	 * Sets the transform from user space to the device (null for the identity).
	 */
	public void setTransform(AffineTransform transform) {
		graphics2D.setTransform(transform == null ? new AffineTransform() : transform);
	}

	/**
	 * Adds a translation to the current transform.
	 */
	public void applyTranslation(double dx, double dy) {
		graphics2D.translate(dx, dy);
	}

	/**
	 * Intersects the current clip with a shape (in user space).
	 */
	public void applyClip(Shape shape) {
		graphics2D.clip(shape);
	}

	/*
	 * Java2D drawing (no depth)
	 */

	public void drawShape(Shape shape) {
		graphics2D.draw(shape);
	}

	public void fillShape(Shape shape) {
		graphics2D.fill(shape);
	}

	/**
	 * Draws an image (transform null for the identity) with a transparency (0.0 opaque).
	 */
	public void drawImage(RenderObject renderObject, AffineTransform transform, double transparency, Image image) {
		Composite composite = applyTransparency(transparency);
		graphics2D.drawImage(image, transform == null ? new AffineTransform() : transform, null);
		// The previous composite is restored after the image so the transparency does not stay on
		// the graphics.
		graphics2D.setComposite(composite);
	}

	/**
	 * Draws text with a transparency (0.0 opaque), its baseline starting at (x,y).
	 */
	public void drawText(RenderObject renderObject, double x, double y, double transparency, TextLayout layout) {
		Composite composite = applyTransparency(transparency);
		layout.draw(graphics2D, (float) x, (float) y);
		graphics2D.setComposite(composite);
	}

	// Sets a composite for a transparency, returns the previous one
	private Composite applyTransparency(double transparency) {
		Composite composite = graphics2D.getComposite();
		// Only a positive transparency changes the composite. 0.3 gives SRC_OVER with alpha 0.7,
		// values above 1.0 give alpha 0, and 0.0 or less keeps the current composite.
		if (transparency > 0.0) {
			graphics2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) (1.0 - Math.min(1.0, transparency))));
		}
		return composite;
	}

	/*
	 * Drawing with depth
	 */

	/**
	 * Draws and fills a shape (view pixels in 3D) on the surface of an object, so that closer
	 * pixels hide it; on Java2D graphics the shape is drawn as it is.
	 * @param renderObject rendered object (may be null)
	 * @param shape shape
	 * @param surface object surface giving the depth of the pixels
	 * @param stroke line stroke (null for the current one)
	 * @param lineColor line color (null for no line)
	 * @param fillColor fill color (null for no fill)
	 * @param transparency fill transparency (0.0 opaque)
	 */
	public void drawAShape(RenderObject renderObject, Shape shape, ObjectSurface surface, BasicStroke stroke, Color lineColor, Color fillColor, double transparency) {
		// Depth is used only when there is both a view buffer and a surface; otherwise the shape
		// is drawn plainly below, even in a view buffer.
		if (viewBuffer != null && surface != null) {
			Graphics3Di g3 = getGraphics3D();
			// The 3D graphics is shared by every call, so the current transform and clip are
			// copied in before each drawing.
			g3.setTransform(graphics2D.getTransform());
			g3.setClip(graphics2D.getClip());
			// The fill is drawn before the line, so the outline is written over its own fill.
			if (fillColor != null) {
				g3.setColor(fillColor);
				g3.fill(renderObject, shape, surface, transparency);
			}
			if (lineColor != null) {
				g3.setStroke(stroke != null ? stroke : graphics2D.getStroke());
				g3.setColor(lineColor);
				g3.draw(renderObject, shape, surface);
			}
			return;
		}
		// The stroke and paint are saved because setColor replaces the paint; both are restored at
		// the end, so the caller's state is unchanged.
		Stroke currentStroke = graphics2D.getStroke();
		Paint paint = graphics2D.getPaint();
		if (fillColor != null) {
			Composite composite = applyTransparency(transparency);
			graphics2D.setColor(fillColor);
			graphics2D.fill(shape);
			// Only the fill gets the transparency; the line is drawn with the original composite.
			graphics2D.setComposite(composite);
		}
		if (lineColor != null) {
			if (stroke != null) graphics2D.setStroke(stroke);
			graphics2D.setColor(lineColor);
			graphics2D.draw(shape);
		}
		graphics2D.setStroke(currentStroke);
		graphics2D.setPaint(paint);
	}

	/**
	 * Draws a world line or area projected on the view, on the surface of an object.
	 * @param renderObject rendered object (may be null)
	 * @param path world line or area
	 * @param zModel height model (or null)
	 * @param surface object surface giving the depth of the pixels
	 * @param stroke line stroke (null for the current one)
	 * @param lineColor line color (null for no line)
	 * @param fillColor fill color (null for no fill)
	 * @param transparency fill transparency (0.0 opaque)
	 */
	public void drawWorldPath(RenderObject renderObject, SpatialObject path, ZModel zModel, ObjectSurface surface, BasicStroke stroke, Color lineColor, Color fillColor, double transparency) {
		ViewProjection projection = getProjection();
		// Nothing is drawn on Java2D graphics, which have no projection, or when the path does not
		// project into the view (null).
		if (projection == null) {
			return;
		}
		SpatialObject pixels = ObjectProjection.projectSpatialObject(path, zModel, projection);
		if (pixels == null) {
			return;
		}
		// The projected pixel path goes through drawAShape, so the depth and transparency rules
		// are those of shapes.
		drawAShape(renderObject, pixels.getPath(), surface, stroke, lineColor, fillColor, transparency);
	}

	/**
	 * Returns graphics drawing on the surface of an object (in 3D), to be given back with
	 * releaseObjectGraphics; on Java2D graphics, these graphics.
	 */
	public ViewGraphics requestObjectGraphics(RenderObject renderObject, ObjectSurface surface) {
		if (viewBuffer == null) {
			// Java2D graphics are returned as they are; the identity test in releaseObjectGraphics
			// keeps them from being disposed.
			return this;
		}
		// The wrapper draws each Java2D call on the object's surface with depth. It gets the
		// current transform and clip so drawing continues in the same space.
		Graphics2D wrapper = getGraphics3D().createWrapper(renderObject, surface);
		wrapper.setTransform(graphics2D.getTransform());
		wrapper.setClip(graphics2D.getClip());
		// Owned, so releasing these graphics disposes the wrapper; they share the view buffer and
		// size.
		return new ViewGraphics(wrapper, true, viewBuffer, width, height);
	}

	public void releaseObjectGraphics(ViewGraphics objectGraphics) {
		if (objectGraphics != this) {
			objectGraphics.dispose();
		}
	}

	/**
	 * Draws a pixel at a device position. In a view buffer the pixel has a depth and is hidden
	 * by closer pixels; the object is checked for the view selection.
	 */
	public void drawPixel(RenderObject renderObject, int x, int y, double depth, int color) {
		if (viewBuffer == null) {
			// Here the identity transform puts the pixel at device (x,y) whatever the current
			// transform is. Transform and paint (which setColor changes) are restored afterwards,
			// and the depth plays no part.
			AffineTransform transform = graphics2D.getTransform();
			Paint paint = graphics2D.getPaint();
			graphics2D.setTransform(new AffineTransform());
			graphics2D.setColor(new Color(color, true));
			graphics2D.fillRect(x, y, 1, 1);
			graphics2D.setTransform(transform);
			graphics2D.setPaint(paint);
			return;
		}
		// The selection check runs only when the pixel was actually written and an object is
		// given.
		if (drawPixelFast(renderObject, x, y, depth, color) && renderObject != null) {
			renderObject.checkViewSelectionAtPixel(x, y);
		}
	}

	/**
	 * Draws a pixel with depth in the view buffer, without selection check. Returns true if the
	 * pixel was written.
	 */
	public boolean drawPixelFast(RenderObject renderObject, int x, int y, double depth, int color) {
		if (viewBuffer == null) {
			// Without a view buffer the pixel is drawn plainly and counts as written.
			drawPixel(renderObject, x, y, depth, color);
			return true;
		}
		// Pixels outside the buffer are dropped, not moved to an edge.
		if (x < 0 || y < 0 || x >= width || y >= height) {
			return false;
		}
		// Row-major index: with width 100, pixel (3,2) is 2 * 100 + 3 = 203 in both the depth and
		// color arrays.
		int index = y * width + x;
		float[] depths = viewBuffer.getDepthBuffer().getBuffer();
		float stored = depths[index];
		// A stored depth of 0.0 marks an empty pixel that anything may take. Otherwise only a
		// depth no greater than the stored one wins, so equal depths overwrite.
		if (stored != 0.0f && stored < depth) {
			return false;
		}
		depths[index] = (float) depth;
		// The color replaces the stored one outright, alpha included; no blending happens here.
		viewBuffer.getColorBuffer().getBuffer()[index] = color;
		return true;
	}

	/**
	 * Draws an image at a pixel position with the same depth for all its pixels, blended into
	 * the view buffer; on Java2D graphics the image is drawn as it is.
	 */
	public void drawImage(RenderObject renderObject, int x, int y, double depth, IntBufferImage image, PixelBlender blender) {
		if (viewBuffer == null) {
			// On Java2D graphics the depth and blender play no part, and the image goes through
			// the current transform.
			graphics2D.drawImage(image.asBufferedImage(), x, y, null);
			return;
		}
		int[] pixels = image.getIntBuffer();
		int[] colors = viewBuffer.getColorBuffer().getBuffer();
		float[] depths = viewBuffer.getDepthBuffer().getBuffer();
		// Each image pixel inside the buffer is handed to the blender with its buffer index, the
		// depth and color arrays and the single depth, and the blender decides how it combines.
		// The transform and clip of graphics2D are not applied on this path.
		ViewProjection projection = getProjection();
		for (int iy = 0; iy < image.getHeight(); iy++) {
			int py = y + iy;
			// Rows and columns outside the buffer are skipped, so an image placed at x = -2 starts
			// writing at its third column.
			if (py < 0 || py >= height) continue;
			for (int ix = 0; ix < image.getWidth(); ix++) {
				int px = x + ix;
				if (px < 0 || px >= width) continue;
				blender.blend(projection, px, py, py * width + px, depths, colors, (float) depth, pixels[image.getBufferIndex(ix, iy)]);
			}
		}
	}

	/*
	 * Copies and disposal
	 */

	/**
	 * Returns a copy of these graphics (own transform and clip), to be given back with
	 * disposeCopy.
	 */
	public ViewGraphics createCopy() {
		// The copy gets its own Graphics2D with the same transform and clip, owned so that
		// disposeCopy releases it. It shares the view buffer but builds its own 3D graphics when
		// needed.
		return new ViewGraphics((Graphics2D) graphics2D.create(), true, viewBuffer, width, height);
	}

	public void disposeCopy() {
		dispose();
	}

	/**
	 * Ends drawing: releases the graphics resources.
	 */
	public void close() {
		dispose();
	}

	/**
	 * Releases the graphics created by these view graphics (not a graphics given to them).
	 */
	public void dispose() {
		// The 3D graphics is released and forgotten first, then the Java2D graphics if it was
		// created here. A graphics given to the constructor is left to its owner.
		if (graphics3D != null) {
			graphics3D.dispose();
			graphics3D = null;
		}
		if (ownGraphics) {
			graphics2D.dispose();
		}
	}

}
