/*
 * Combines a BasicStyle and an ImageStyle into one renderer. Configuration steps (highlight,
 * reset, modifier-set preparation, extent) go to both styles, basic first, each under its own
 * prefix, using one lazily built ParameterManager. Per-object bounds, drawing and overlap tests
 * reach the ImageStyle only after basicStyle.isVisible accepts the object. Styles are indexed 0
 * (basic) and 1 (image). Unlike the dimension and icon renderers it does not implement
 * LayoutRenderer, so it has no legend display method, and it has no properties.
 */
package com.torvibex.orbit.core.render.renderer;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.RenderBounds;
import com.torvibex.orbit.core.render.RenderExtent;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.RenderObject;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.style.BasicStyle;
import com.torvibex.orbit.core.render.style.ImageStyle;
import com.torvibex.orbit.core.render.style.RenderStyle;
import com.torvibex.orbit.core.spath.SPath;

import java.awt.Color;

public final class ImageRenderer implements Renderer {

	public final static String PREFIX_BASIC_STYLE = "";
	/**
	 * Prefix given to the image style for its parameters, and reported for style index 1.
	 */
	public final static String PREFIX_IMAGE_STYLE = "Image.";

	/**
	 * Style at index 0; for per-object work it serves only as the visibility gate.
	 */
	private BasicStyle basicStyle = new BasicStyle();

	/**
	 * Style at index 1, which computes bounds, draws and tests overlap for visible objects.
	 */
	private ImageStyle imageStyle = new ImageStyle();

	/**
	 * Cache of both styles' descriptions; transient, and rebuilt by getParameterManager whenever
	 * it is null.
	 */
	private transient ParameterManager parameterManager;
	
	/**
	 * get the name of this renderer
	 */
	@Override
	public final String getRendererName() {
		return "ImageRenderer";
	}

	/**
	 * get the parameter manager
	 */
	@Override
	public final ParameterManager getParameterManager() {
		// The first call builds the manager and registers the basic descriptions before the image
		// ones; later calls return the same instance.
		if (parameterManager == null) {
			parameterManager = new ParameterManager(getRendererName());
			basicStyle.addParameterDescriptions(parameterManager,
					PREFIX_BASIC_STYLE);
			imageStyle.addParameterDescriptions(parameterManager,
					PREFIX_IMAGE_STYLE);
		}
		return parameterManager;
	}

	/**
	 * set the highlight's parameters
	 */
	@Override
	public final void setHighlightModifiers(ModifierSet modifierSet,
			Color highlightColor, double lineWidth) {

		// Using the getter ensures descriptions are registered before either style applies
		// highlight values.
		ParameterManager paraManager = this.getParameterManager();

		// basic style
		basicStyle.setHighlightModifiers(paraManager,
				PREFIX_BASIC_STYLE, modifierSet, highlightColor,
				lineWidth, false);

		// image style
		imageStyle.setHighlightModifiers(paraManager,
				PREFIX_IMAGE_STYLE, modifierSet, highlightColor,
				lineWidth, false);

	}

	/*
	 * ##################################################################
	 * ############################# modifiers
	 */
	/**
	 * reset the modifiers
	 */
	@Override
	public final void resetModifiers(RenderManager gm) {

		// Both styles are reset, basic first.
		basicStyle.resetModifiers(gm);
		imageStyle.resetModifiers(gm);

	}

	/**
	 * prepare the modifier set
	 */
	@Override
	public final void prepareForModifierSet(RenderManager gm,
			ModifierSet modifierSet) {

		// Descriptions are attached to the modifier set before either style prepares it under its
		// own prefix.
		modifierSet.setParameterDescriptions(getParameterManager());

		basicStyle.prepareForModifierSet(gm, this, PREFIX_BASIC_STYLE,
				modifierSet);
		imageStyle.prepareForModifierSet(gm, this, PREFIX_IMAGE_STYLE,
				modifierSet);

	}

	/*
	 * ##################################################################
	 * ###################### basics
	 */
	/**
	 * add the extent
	 */
	@Override
	public final void addRenderExtent(RenderManager gm,
			RenderExtent renderExtent) {

		// Each style adds its own contribution to the same extent.
		basicStyle.addRenderExtent(gm, this, renderExtent);
		imageStyle.addRenderExtent(gm, this, renderExtent);

	}

	/**
	 * add the rendered bounds
	 */
	@Override
	public final void addRenderBounds(RenderObject renderObject,
			RenderBounds renderBounds) throws Exception {

		// Invisible objects contribute no bounds.
		if (!basicStyle.isVisible(renderObject, this)) {
			return;
		}

		// Only the image style adds bounds; the basic style acts solely as the gate above.
		imageStyle.addRenderBounds(renderObject, this, renderBounds);
	}

	/**
	 * render the object
	 */
	@Override
	public final void render(RenderObject ro, ViewGraphics viewGraphics)
			throws Exception {

		// Hidden objects are skipped before any drawing happens.
		if (!basicStyle.isVisible(ro, this)) {
			return;
		}

		imageStyle.render(ro, this, viewGraphics);
	}

	/**
	 * test if there is overlapping
	 */
	@Override
	public final boolean hasRenderOverlap(RenderObject renderObject,
			SPath testPath, SpatialBounds testBounds) throws Exception {

		// An invisible object can never overlap the test path or bounds.
		if (!basicStyle.isVisible(renderObject, this)) {
			return false;
		}

		// The answer is exactly the image style's result.
		if (imageStyle.hasRenderOverlap(renderObject, this, testPath,
				testBounds)) {
			return true;
		}

		return false;

	}

	/*
	 * ##################################################################
	 * ############################### style
	 */
	/**
	 * get the number of the style
	 */
	@Override
	public final int getStyleCount() {
		// Matches the indices 0 and 1 accepted by getStyle and getStyleParameterNamePrefix.
		return 2;
	}

	/**
	 * get the style's parameter name prefix
	 */
	@Override
	public final String getStyleParameterNamePrefix(int styleIndex) {
		// Index 0 gives the basic prefix and 1 the image prefix; any other value, such as 2 or -1,
		// throws.
		switch (styleIndex) {
		case 0:
			return PREFIX_BASIC_STYLE;
		case 1:
			return PREFIX_IMAGE_STYLE;
		}
		throw new IllegalArgumentException(getRendererName()
				+ " : ImageRenderer has no style index " + styleIndex);
	}

	/**
	 * get a particular style
	 */
	@Override
	public final RenderStyle getStyle(int styleIndex) {
		// Same index mapping as getStyleParameterNamePrefix, so each style stays paired with its
		// prefix.
		switch (styleIndex) {
		case 0:
			return basicStyle;
		case 1:
			return imageStyle;
		}
		throw new IllegalArgumentException(getRendererName()
				+ " : ImageRenderer has no style index " + styleIndex);
	}

	/**
	 * get the basic style
	 */
	@Override
	public final BasicStyle getBasicStyle() {
		return basicStyle;
	}

	/*
	 * ##################################################################
	 * ###################### properties
	 */

	/**
	 * get the properties
	 */
	@Override
	public final RendererProperties getProperties() {
		// Always null, matching setProperties, which accepts nothing else.
		return null;
	}

	/**
	 * get the image style
	 */
	public final ImageStyle getImageStyle() {
		return imageStyle;
	}

	/**
	 * set the properties
	 */
	@Override
	public final void setProperties(RendererProperties properties) {

		// Only null is accepted; a non-null argument throws a RuntimeException instead of being
		// ignored.
		if (properties != null) {
			throw new RuntimeException(getRendererName()
					+ " : This renderer has no properties");
		}
	}

}
