package com.torvibex.orbit.core.render.graphics;

import com.torvibex.orbit.core.object.surface.ObjectSurface;
import com.torvibex.orbit.core.render.RenderObject;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.buffer.ViewBuffer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;

/**
 * Implementation of a graphics2D wrapper.
 */

final class Graphics3Di {

	private ViewGraphics graphics;
	private Graphics2D graphics2D;
	private Composite baseComposite;
	private DepthComposite depthComposite;
	private Composite composite;
	private RenderObject renderObject;
	private ObjectSurface surface;
	/**
	 * 0.0 is opaque; any other value sends pixels to the transparency buffer in
	 * DepthCompositeContext.
	 */
	private double transparency;

	/**
	 * Create the graphics wrapper.
	 * @param graphics Source viewgraphics
	 */

	Graphics3Di(ViewGraphics graphics) {

		this.graphics = graphics;

		// Draws straight into the view buffer's ARGB color image, whose pixels the depth composite
		// tests against the same buffer's depth values.
		this.graphics2D = this.graphics.getViewBuffer().getColorBuffer().getImageARGB().createGraphics();
		// Captured before the depth composite is installed, so wrappers get the plain composite.
		this.baseComposite = graphics2D.getComposite();

		depthComposite = new DepthComposite(this, baseComposite);
		// This stays installed: setComposite() below only records a value and never replaces it on
		// graphics2D.
		graphics2D.setComposite(depthComposite);

		// fill() sets this back to 0.0 after each call.
		this.transparency = 0.0;

		// Set render hints for high speed rendering

		graphics2D.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,   RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
		// With antialiasing off, each pixel is either painted or not, and gets a single depth
		// test.
		graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,          RenderingHints.VALUE_ANTIALIAS_OFF);
		graphics2D.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,		  RenderingHints.VALUE_COLOR_RENDER_SPEED);
		graphics2D.setRenderingHint(RenderingHints.KEY_RENDERING,             RenderingHints.VALUE_RENDER_SPEED);

	}

	/**
	 * Dispose graphics.
	 */

	final void dispose() {

		// After dispose, any getter that reaches graphics or graphics2D throws
		// NullPointerException.
		graphics = null;

		if (graphics2D != null) {
			graphics2D.dispose();
		}

		graphics2D = null;

		if (depthComposite != null) {
			// Clearing drops the composite's back-reference to this wrapper.
			depthComposite.clear();
		}

		depthComposite = null;
		renderObject = null;
		surface = null;

	}

	/**
	 * Return the buffer projection.
	 */

	final ViewProjection getProjection() {
		return graphics.getProjection();
	}

	/**
	 * Return the view buffer.
	 */

	final ViewBuffer getViewBuffer() {
		return graphics.getViewBuffer();
	}

	/**
	 * Return the current render object (if available, may be null).
	 */

	final RenderObject getRenderObject() {
		return renderObject;
	}

	/**
	 * Return the drawing object surface (null until a 3D drawing was started).
	 */

	final ObjectSurface getObjectSurface() {
		return surface;
	}

	/*
	 * Graphics2D
	 */

	/**
	 * Return the drawing transparency.
	 */

	final double getTransparency() {
		return transparency;
	}

	/**
	 * Set the drawing transparency (except when a composite is used, see setComposite()).
	 * @param transparency Transparency (0.0-1.0)
	 */

	final void setTransparency(double transparency) {
		this.transparency = transparency;
	}

	/**
	 * Gets this graphics context's current color.
	 */

	final Color getColor() {
		return graphics2D.getColor();
	}

	/**
	 * Sets this graphics context's current color to the specified color.
	 * @param color - the new rendering color.
	 */

	final void setColor(Color color) {
		graphics2D.setColor(color);
	}

	/**
	 * Returns the current Paint of the Graphics2D context.
	 */

	final Paint getPaint() {
		return graphics2D.getPaint();
	}

	/**
	 * Sets the Paint Attribute for the Graphics2D context.
	 * @param paint - the Paint object to be used  to generate color during rendering.
	 */

	final void setPaint(Paint paint) {
		graphics2D.setPaint(paint);
	}

	/**
	 * Returns the current Stroke in the Graphics2D context.
	 */

	final Stroke getStroke() {
		return graphics2D.getStroke();
	}

	/**
	 * Sets the Stroke for the Graphics2D context.
	 * @param stroke - the Stroke object to be used to stroke a Shape during the rendering process.
	 */

	final void setStroke(Stroke stroke) {
		graphics2D.setStroke(stroke);
	}

	/**
	 * Returns the current transformation in the Graphics2D context.
	 */

	final AffineTransform getTransform() {
		return graphics2D.getTransform();
	}

	/**
	 * Sets the position of the current transformation matrix in the Graphics2D context.
	 * @param tx - the transformation to be applied.
	 */

	final void setTransform(AffineTransform tx) {
		graphics2D.setTransform(tx);
	}

	/**
	 * Gets the current composite in the Graphics2D context.
	 */

	final Composite getComposite() {
		// Returns the recorded composite if one was set, otherwise whatever graphics2D holds.
		if (composite != null) {
			return composite;
		}
		else {
			return graphics2D.getComposite();
		}
	}

	/**
	 * Sets the composite for the Graphics2D context.
	 * @param composite - the Composite object to be used to composite a new Paint into an existing drawing during the rendering process.
	 */

	final void setComposite(Composite composite) {

		// Only the depth composite or an AlphaComposite is accepted, and any other type throws;
		// null clears the recorded one.
		if (composite != null) {
			boolean isDepth = (composite == depthComposite);
			boolean isAlpha = (composite instanceof AlphaComposite);
			if (!isDepth && !isAlpha) {
				throw new RuntimeException("Graphics3Di : Cannot set composite ("+composite.getClass().getName()+") on a 3D graphics");
			}
		}

		// Only recorded here; an AlphaComposite takes effect through fill().
		this.composite = composite;

	}

	/**
	 * Returns the current clip.
	 */

	final Shape getClip() {
		return graphics2D.getClip();
	}

	/**
	 * Sets the current clipping area to an arbitrary clip shape.
	 * @param shape - This Shape is transformed with the current Graphics2D Transform attribute (as if it were part of the object geometry) to become the new clip.
	 */

	final void setClip(Shape shape) {
		graphics2D.setClip(shape);
	}

	/**
	 * Intersects the current clip with the specified shape and sets the current clip to the resulting intersection.
	 * @param shape - The Shape to be intersected with the current clip. If this shape is null, the current clip is unchanged.
	 */

	final void clip(Shape shape) {
		graphics2D.clip(shape);
	}

	/**
	 * Draw 2D shape with depth using a wrapper for 3D objects.
	 * @param shape Shape to draw
	 * @param surface Object surface
	 */

	final void draw(RenderObject renderObject, Shape shape, ObjectSurface surface) {

		// Required because every painted pixel asks the surface for its depth.
		if (surface == null) {
			throw new IllegalArgumentException("Graphics3Di : Cannot render a 3D shape without an object depth");
		}

		// The object and surface stay set after the call, and draw() uses whatever transparency is
		// currently set.
		this.renderObject = renderObject;
		this.surface = surface;

		graphics2D.draw(shape);

	}

	/**
	 * Fill 2D shape with depth using a wrapper for 3D objects.
	 * @param shape Shape to draw
	 * @param surface Object surface
	 * @param transparency Shape transparency (0.0-1.0)
	 */

	final void fill(RenderObject renderObject, Shape shape, ObjectSurface surface, double transparency) {

		if (surface == null) {
			throw new IllegalArgumentException("Graphics3Di : Cannot render a 3D shape without an object depth");
		}

		this.renderObject = renderObject;
		this.surface = surface;
		this.transparency = transparency;

		// An AlphaComposite overrides the transparency argument; alpha 0.4 gives transparency 0.4.
		if (composite instanceof AlphaComposite) {
			this.transparency = ((AlphaComposite) composite).getAlpha();
		}

		graphics2D.fill(shape);

		// Reset so that later drawing is opaque unless setTransparency() is called.
		this.transparency = 0.0;

	}

	/**
	 * Create a graphics2D wrapper to apply a function to all painted pixels.
	 * @param renderObject Render object (can be null)
	 * @param surface Object surface (cannot be null)
	 */

	final Graphics2D createWrapper(RenderObject renderObject, ObjectSurface surface) {

		if (surface == null) {
			throw new IllegalArgumentException("Graphics3Di : Cannot render a 3D shape without an object depth");
		}

		// The object and surface apply to every pixel the wrapper paints until the next draw, fill
		// or createWrapper call.
		this.renderObject = renderObject;
		this.surface = surface;

		// The wrapper gets the base composite captured before the depth composite was installed.
		return new WrapperGraphics2D(this, graphics2D, baseComposite);

	}

}
