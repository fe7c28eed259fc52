package com.torvibex.orbit.core.render.graphics;

import com.torvibex.orbit.core.object.surface.ObjectSurface;
import com.torvibex.orbit.core.render.buffer.ViewBuffer;

import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;

/**
 * Defines a depth overlay composite. Using a such composite for a graphics2D
 * object is possible to correctly overlay graphic 2D with a 3D image.
 */

public final class DepthOverlayComposite
implements Composite {

	private ObjectSurface objectSurface;
	private double transparency;
	private ViewBuffer viewBuffer;

	/**
	 * Create a depth overlay composite.
	 * @param surface Surface of 3D object
	 * @param transparency Transparency of the object
	 * @param viewBuffer Source view buffer
	 */

	public DepthOverlayComposite(ObjectSurface surface, double transparency, ViewBuffer viewBuffer) {
		// The surface gives the overlay depth and the view buffer gives the projection and depth
		// buffer it is tested against.
		this.objectSurface = surface;
		this.transparency = transparency;
		this.viewBuffer = viewBuffer;
	}

	/**
	 * Return the object surface.
	 */

	public final ObjectSurface getObjectSurface() {
		return objectSurface;
	}

	/**
	 * Return the object transparency.
	 */

	public final double getTransparency() {
		return transparency;
	}

	/**
	 * Return the source viewbuffer.
	 */

	public final ViewBuffer getViewBuffer() {
		return viewBuffer;
	}

	/**
	 * Create a depth overlay composite context.
	 * @param srcColorModel Source color model
	 * @param dstColorModel Destination color model
	 * @param hints Hints for rendering
	 */

	@Override
	public final CompositeContext createContext(ColorModel srcColorModel, ColorModel dstColorModel, RenderingHints hints) {
		// The context reads these fields through the getters each time it composes.
		return new DepthOverlayCompositeContext(this, srcColorModel, dstColorModel, hints);
	}

}
