/*
 * Wraps a single view buffer as a display buffer and a mono display surface. Every accessor reads
 * that buffer, whose definition and projection change when startRendering adjusts it to a new
 * view.
 */
package com.torvibex.orbit.core.render.display;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.buffer.ViewBuffer;
import com.torvibex.orbit.core.render.buffer.ViewSurface;

/**
 * The display buffer of a mono view.
 */
public final class DisplayBufferMono extends DisplayBuffer implements DisplaySurfaceMono {

	private final ViewBuffer viewBuffer;

	public DisplayBufferMono(ViewDefinition viewDefinition) {
		// The buffer is created from the view definition; the other constructor shares an existing
		// buffer instead.
		this(new ViewBuffer(viewDefinition));
	}

	public DisplayBufferMono(ViewBuffer viewBuffer) {
		this.viewBuffer = viewBuffer;
	}

	@Override
	protected ViewBuffer[] getViewBuffers() {
		// A new one-element array on each call, so callers iterating it cannot replace the buffer
		// held.
		return new ViewBuffer[] {viewBuffer};
	}

	/**
	 * Adjusts the buffer to a view and clears it.
	 */
	public void startRendering(ViewDefinition viewDefinition) {
		viewBuffer.startRendering(viewDefinition, true);
	}

	public ViewBuffer getViewBuffer() {
		return viewBuffer;
	}

	public ViewDefinition getViewDefinition() {
		// Read from the buffer on each call, so it follows the last startRendering.
		return viewBuffer.getDefinition();
	}

	public ViewProjection getViewProjection() {
		return viewBuffer.getProjection();
	}

	@Override
	public ViewSurface getViewSurface() {
		return viewBuffer;
	}

}
