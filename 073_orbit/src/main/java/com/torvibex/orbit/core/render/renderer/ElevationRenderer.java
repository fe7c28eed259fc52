/*
 * Renders a whole model at once: both renderModel overloads hand the data set, model, z model,
 * target, legend setup, modifier set and layer straight to the ElevationStyle. The per-object
 * Renderer methods do nothing, and overlap tests always answer false, so objects drawn this way
 * add no bounds and are never hit. Configuration still runs through both styles, BasicStyle first,
 * sharing one lazily built ParameterManager. Styles are indexed 0 (basic) and 1 (elevation), and
 * the renderer has no properties.
 */
package com.torvibex.orbit.core.render.renderer;

import com.torvibex.orbit.core.coordinate.ZModel;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.RenderBounds;
import com.torvibex.orbit.core.render.RenderExtent;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.RenderObject;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.style.BasicStyle;
import com.torvibex.orbit.core.render.style.ElevationStyle;
import com.torvibex.orbit.core.render.style.RenderStyle;
import com.torvibex.orbit.core.spath.SPath;

import java.awt.Color;

public final class ElevationRenderer implements BulkRenderer, Renderer {

	public final static String PREFIX_BASIC_STYLE = "";
	/**
	 * Prefix given to the elevation style for its parameters, and reported for style index 1.
	 */
	public final static String PREFIX_ELEVATION_STYLE = "Elevation.";

	/**
	 * Style at index 0; this class never calls its visibility check, so it contributes only
	 * parameters, modifiers and extent.
	 */
	private BasicStyle basicStyle = new BasicStyle();
	/**
	 * Style at index 1, which does all of the drawing through renderModel.
	 */
	private ElevationStyle elevationStyle = new ElevationStyle();

	/**
	 * Cache of both styles' descriptions; transient, and rebuilt by getParameterManager whenever
	 * it is null.
	 */
	private transient ParameterManager parameterManager;

	/**
	 * get the renderer's name
	 */
	@Override
	public final String getRendererName() {
		return "ElevationRenderer";
	}

	/**
	 * get the parameter manager
	 */
	@Override
	public final ParameterManager getParameterManager() {
		// The first call builds the manager and registers the basic descriptions, then the
		// elevation ones; later calls reuse the same instance.
		if (parameterManager == null) {
			parameterManager = new ParameterManager(getRendererName());
			basicStyle.addParameterDescriptions(parameterManager,
					PREFIX_BASIC_STYLE);
			elevationStyle.addParameterDescriptions(parameterManager,
					PREFIX_ELEVATION_STYLE);
		}
		return parameterManager;
	}

	/**
	 * set the highlight's parameters
	 */
	@Override
	public final void setHighlightModifiers(ModifierSet modifierSet,
			Color highlightColor, double lineWidth) {

		// This local shadows the field; calling the getter ensures the descriptions exist before
		// either style applies highlight values.
		ParameterManager parameterManager = this.getParameterManager();

		// basic style
		basicStyle.setHighlightModifiers(parameterManager,
				PREFIX_BASIC_STYLE, modifierSet, highlightColor,
				lineWidth, false);

		// elevation style
		elevationStyle.setHighlightModifiers(parameterManager,
				PREFIX_ELEVATION_STYLE, modifierSet, highlightColor,
				lineWidth, false);

	}

	/**
	 * reset the modifiers
	 */
	@Override
	public final void resetModifiers(RenderManager gm) {
		// Both styles are reset, basic first.
		basicStyle.resetModifiers(gm);
		elevationStyle.resetModifiers(gm);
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

		elevationStyle.prepareForModifierSet(gm, this, PREFIX_ELEVATION_STYLE,
				modifierSet);

	}

	/**
	 * add the extent
	 */
	@Override
	public final void addRenderExtent(RenderManager gm,
			RenderExtent renderExtent) {
		// Both styles still contribute to the extent, even though drawing bypasses the per-object
		// path.
		basicStyle.addRenderExtent(gm, this, renderExtent);
		elevationStyle.addRenderExtent(gm, this, renderExtent);
	}

	/**
	 * add the rendered bounds
	 */
	@Override
	public final void addRenderBounds(RenderObject renderObject,
			RenderBounds renderBounds) throws Exception {
		// nothing to do: this renderer draws whole models through renderModel
	}

	/**
	 * render the object
	 */
	@Override
	public final void render(RenderObject ro, ViewGraphics viewGraphics)
			throws Exception {
		// nothing to do: this renderer draws whole models through renderModel
	}

	/**
	 * test if there is overlapping
	 */
	@Override
	public final boolean hasRenderOverlap(RenderObject renderObject,
			SPath testPath, SpatialBounds testBounds) throws Exception {

		// With no per-object geometry, a hit test never matches an object of this renderer,
		// whatever path or bounds are passed.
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
	 * get a particular style
	 */
	@Override
	public final RenderStyle getStyle(int styleIndex) {
		// Index 0 is the basic style and 1 the elevation style; anything else, such as 2, throws.
		switch (styleIndex) {
		case 0:
			return basicStyle;
		case 1:
			return elevationStyle;
		}
		throw new IllegalArgumentException(getRendererName()
				+ " : ElevationRenderer has no style index " + styleIndex);
	}

	/**
	 * get the style's prefix
	 */
	@Override
	public final String getStyleParameterNamePrefix(int styleIndex) {
		// Same mapping as getStyle, so each prefix stays paired with its style.
		switch (styleIndex) {
		case 0:
			return PREFIX_BASIC_STYLE;
		case 1:
			return PREFIX_ELEVATION_STYLE;
		}
		throw new IllegalArgumentException(getRendererName()
				+ " : ElevationRenderer has no style index " + styleIndex);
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
		// Always null; setProperties accepts only null to match.
		return null;
	}

	/**
	 * set the properties
	 */
	@Override
	public final void setProperties(RendererProperties properties) {
		// A non-null argument throws a RuntimeException rather than being ignored.
		if (properties != null) {
			throw new RuntimeException(getRendererName()
					+ " : This renderer has no properties");
		}
	}

	/**
	 * get the elevation style
	 */
	public final ElevationStyle getElevationStyle() {
		return elevationStyle;
	}
	
	/**
	 * render a model
	 */
	@Override
	public final void renderModel(RenderManager renderManager, DataSet data,
			ModelDefinition model, ZModel zModel, DisplayBuffer displayBuffer,
			LegendSetup legendSetup, ModifierSet modifierSet, Layer layer)
			throws Exception {
		
		// Forwards every argument unchanged; the basic style is not checked first, so no
		// visibility test is applied on this path.
		elevationStyle.renderModel(renderManager, data, model,
				zModel, displayBuffer, legendSetup, modifierSet, layer);
	}

	/**
	 * render a model
	 */
	@Override
	public final void renderModel(RenderManager renderManager, DataSet data,
			ModelDefinition model, ZModel zModel, ViewGraphics viewGraphics,
			LegendSetup legendSetup, ModifierSet modifierSet, Layer layer)
			throws Exception {

		// Same forwarding for a ViewGraphics target, again with no basic-style check.
		elevationStyle.renderModel(renderManager, data, model,
				zModel, viewGraphics, legendSetup, modifierSet, layer);
	}
}
