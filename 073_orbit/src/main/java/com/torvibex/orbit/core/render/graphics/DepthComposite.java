package com.torvibex.orbit.core.render.graphics;

import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;

/**
 * DepthComposite : a composite for 2D raster together with a depth buffer to
 *                  draw only the closest pixel.
 */

final class DepthComposite
implements Composite {

	private Graphics3Di graphics;
	private Composite composite;

	/**
	 * Create the depth composite with a given 3D graphics and raw composite.
	 * @param graphics Graphics with depth
	 * @param composite Raw composite
	 */

	DepthComposite(Graphics3Di graphics, Composite composite) {
		this.graphics = graphics;
		this.composite = composite;
	}

	/**
	 * Clear the depth composite.
	 */

	final void clear() {
		// After this, getGraphics() returns null, so compose() must not run on any context created
		// from this composite.
		graphics = null;
		composite = null;
	}

	/**
	 * Return the 3D wrapper graphics.
	 */

	final Graphics3Di getGraphics() {
		return graphics;
	}

	/**
	 * Create a depth-buffer composite context.
	 * @param srcColorModel Source color model
	 * @param dstColorModel Destination color model
	 * @param hints Hints for rendering
	 */

	@Override
	public final CompositeContext createContext(ColorModel srcColorModel, ColorModel dstColorModel, RenderingHints hints) {
		// The context keeps a reference back to this composite, so depth state is read from the
		// live Graphics3Di at compose time, not when the context is created.
		return new DepthCompositeContext(this, srcColorModel, dstColorModel, hints);
	}

}
