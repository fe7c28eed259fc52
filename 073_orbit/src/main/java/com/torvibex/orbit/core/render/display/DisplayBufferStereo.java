/*
 * Keeps a view buffer for each eye plus the stereo view definition they belong to, and exposes
 * each eye's definition, projection and surface. startRendering replaces the stereo definition and
 * readies both eye buffers. Drawing through the base class then reaches the left eye before the
 * right, and toAnaglyph combines the two rendered color images into one.
 */
package com.torvibex.orbit.core.render.display;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.buffer.ColorBuffer;
import com.torvibex.orbit.core.render.buffer.ViewBuffer;
import com.torvibex.orbit.core.render.buffer.ViewSurface;
import com.torvibex.orbit.core.render.support.AnaglyphComposite;

import java.awt.Graphics2D;

/**
 * The display buffer of a stereo view: a view buffer for each eye.
 */
public final class DisplayBufferStereo extends DisplayBuffer implements DisplaySurfaceStereo {

	/**
	 * Not final: startRendering replaces it, while the eye buffers stay the same objects and are
	 * only adjusted.
	 */
	private ViewDefinition viewDefinition;
	private final ViewBuffer leftViewBuffer;
	private final ViewBuffer rightViewBuffer;

	/**
	 * @param viewDefinition stereo view
	 * @param leftViewDefinition left eye view
	 * @param rightViewDefinition right eye view
	 */
	public DisplayBufferStereo(ViewDefinition viewDefinition, ViewDefinition leftViewDefinition, ViewDefinition rightViewDefinition) {
		this.viewDefinition = viewDefinition;
		this.leftViewBuffer = new ViewBuffer(leftViewDefinition);
		this.rightViewBuffer = new ViewBuffer(rightViewDefinition);
	}

	@Override
	protected ViewBuffer[] getViewBuffers() {
		// Left comes first, so getViewBuffer falls back to the left eye when no definition
		// matches.
		return new ViewBuffer[] {leftViewBuffer, rightViewBuffer};
	}

	/**
	 * Adjusts the buffers to the eye views and clears them.
	 */
	public void startRendering(ViewDefinition viewDefinition, ViewDefinition leftViewDefinition, ViewDefinition rightViewDefinition) {
		this.viewDefinition = viewDefinition;
		leftViewBuffer.startRendering(leftViewDefinition, true);
		rightViewBuffer.startRendering(rightViewDefinition, true);
	}

	public ViewDefinition getViewDefinition() {
		return viewDefinition;
	}

	public ViewBuffer getLeftViewBuffer() {
		return leftViewBuffer;
	}

	public ViewBuffer getRightViewBuffer() {
		return rightViewBuffer;
	}

	public ViewDefinition getLeftViewDefinition() {
		// The eye definitions are read from the buffers and so follow the last startRendering,
		// while getViewDefinition returns the stored stereo definition.
		return leftViewBuffer.getDefinition();
	}

	public ViewDefinition getRightViewDefinition() {
		return rightViewBuffer.getDefinition();
	}

	public ViewProjection getLeftViewProjection() {
		return leftViewBuffer.getProjection();
	}

	public ViewProjection getRightViewProjection() {
		return rightViewBuffer.getProjection();
	}

	@Override
	public ViewSurface getLeftViewSurface() {
		return leftViewBuffer;
	}

	@Override
	public ViewSurface getRightViewSurface() {
		return rightViewBuffer;
	}

	/**
	 * Combines both eyes in a red (left) and cyan (right) image.
	 */
	public ColorBuffer toAnaglyph() {
		// Sized from the left eye's definition, and both eye images are drawn into it at the
		// origin.
		ColorBuffer anaglyph = new ColorBuffer(getLeftViewDefinition());
		Graphics2D g = anaglyph.getImageARGB().createGraphics();
		// The true flag selects the left (red) composition and false the right (cyan), each with
		// factor 1.0. The right image is composed onto what the left one left in the destination.
		g.setComposite(new AnaglyphComposite(true, 1.0));
		g.drawImage(leftViewBuffer.getColorBuffer().getImageRGB(), 0, 0, null);
		g.setComposite(new AnaglyphComposite(false, 1.0));
		g.drawImage(rightViewBuffer.getColorBuffer().getImageRGB(), 0, 0, null);
		// This releases only the graphics; the anaglyph image it drew into is returned.
		g.dispose();
		return anaglyph;
	}

}
