/*
 * Combines a BasicStyle and an IconStyle into one renderer. Configuration steps go to both styles
 * in turn, basic first, each under its own parameter prefix, while per-object bounds, drawing and
 * overlap tests reach the IconStyle only after basicStyle.isVisible accepts the object. Each
 * IconStyle call made for an object passes null as its third argument. One lazily built
 * ParameterManager holds both styles' descriptions and is shared by highlight and modifier-set
 * setup. Styles are indexed 0 (basic) and 1 (icon); there are no properties and no legend display.
 */
package com.torvibex.orbit.core.render.renderer;

import com.torvibex.orbit.core.legend.display.LegendDisplay;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.RenderBounds;
import com.torvibex.orbit.core.render.RenderExtent;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.RenderObject;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.style.BasicStyle;
import com.torvibex.orbit.core.render.style.IconStyle;
import com.torvibex.orbit.core.render.style.RenderStyle;
import com.torvibex.orbit.core.spath.SPath;

import java.awt.Color;

public final class IconRenderer implements LayoutRenderer, Renderer {

	public final static String PREFIX_BASIC_STYLE = "";
	/**
	 * Prefix given to the icon style for its parameters, and reported for style index 1.
	 */
	public final static String PREFIX_ICON_STYLE = "Icon.";

	/**
	 * Style at index 0; for per-object work it serves only as the visibility gate.
	 */
	private BasicStyle basicStyle = new BasicStyle();

	/**
	 * Style at index 1, which computes bounds, draws and tests overlap for visible objects.
	 */
	private IconStyle iconStyle = new IconStyle();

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

		return "IconRenderer";

	}

	/**
	 * get the parameter manager
	 */
	@Override
	public final ParameterManager getParameterManager() {

		// The first call builds the manager and registers the basic descriptions before the icon
		// ones; later calls return the same instance.
		if (parameterManager == null) {
			parameterManager = new ParameterManager(getRendererName());
			basicStyle.addParameterDescriptions(parameterManager,
					PREFIX_BASIC_STYLE);
			iconStyle.addParameterDescriptions(parameterManager,
					PREFIX_ICON_STYLE);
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

		// icon style
		iconStyle.setHighlightModifiers(paraManager,
				PREFIX_ICON_STYLE, modifierSet, highlightColor,
				lineWidth, false);

	}

	/**
	 * reset the modifiers
	 */
	@Override
	public final void resetModifiers(RenderManager gm) {

		// Both styles are reset, basic first.
		basicStyle.resetModifiers(gm);
		iconStyle.resetModifiers(gm);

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
		iconStyle.prepareForModifierSet(gm, this, PREFIX_ICON_STYLE,
				modifierSet);

	}

	/**
	 * add the extent
	 */
	@Override
	public final void addRenderExtent(RenderManager gm,
			RenderExtent renderExtent) {

		// Each style adds its own contribution to the same extent.
		basicStyle.addRenderExtent(gm, this, renderExtent);
		iconStyle.addRenderExtent(gm, this, renderExtent);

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
		// Only the icon style adds bounds, with null as the third argument, as in the render and
		// overlap calls below.
		iconStyle.addRenderBounds(renderObject, this, null, renderBounds);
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

		// Draws through the icon style, again passing null as the third argument.
		iconStyle.render(ro, this, null, viewGraphics);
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

		// The answer is exactly the icon style's result.
		if (iconStyle.hasRenderOverlap(renderObject, this, null,
				testPath, testBounds)) {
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
		// Index 0 gives the basic prefix and 1 the icon prefix; any other value, such as 2 or -1,
		// throws.
		switch (styleIndex) {
		case 0:
			return PREFIX_BASIC_STYLE;
		case 1:
			return PREFIX_ICON_STYLE;
		}
		throw new IllegalArgumentException(getRendererName()
				+ " : IconRenderer has no style index " + styleIndex);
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
			return iconStyle;
		}
		throw new IllegalArgumentException(getRendererName()
				+ " : IconRenderer has no style index " + styleIndex);
	}

	/**
	 * get the basic style
	 */
	@Override
	public final BasicStyle getBasicStyle() {
		return basicStyle;
	}

	/**
	 * get the properties
	 */
	@Override
	public final RendererProperties getProperties() {
		// Always null, matching setProperties, which accepts nothing else.
		return null;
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

	/**
	 * create a legend display
	 */
	@Override
	public final LegendDisplay createLegendDisplay(
			ModelDefinition modelDefinition, ModifierSet modifierSet) {
		// No legend display is built; callers get null.
		return null;
	}
	
	/**
	 * get the icon style
	 */
	public final IconStyle getIconStyle(){
		return iconStyle;
	}

}
