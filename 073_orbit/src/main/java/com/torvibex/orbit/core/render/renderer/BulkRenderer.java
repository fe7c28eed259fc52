/*
 * Declares renderers that draw a model in one call from its data set, model definition, z model,
 * legend setup, modifier set and layer. The two overloads take the same inputs and differ only in
 * the drawing target.
 */
package com.torvibex.orbit.core.render.renderer;

import com.torvibex.orbit.core.coordinate.ZModel;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.modifier.ModifierSet;

public interface BulkRenderer {

	/**
	 * Draws onto a ViewGraphics target; any exception propagates to the caller.
	 */
	public void renderModel(RenderManager renderManager, DataSet data,
			ModelDefinition model, ZModel zModel, ViewGraphics viewGraphics,
			LegendSetup legendSetup, ModifierSet modifierSet, Layer layer)
			throws Exception;

	/**
	 * Same inputs, but draws into a DisplayBuffer.
	 */
	public void renderModel(RenderManager renderManager, DataSet data,
			ModelDefinition model, ZModel zModel, DisplayBuffer displayBuffer,
			LegendSetup legendSetup, ModifierSet modifierSet, Layer layer)
			throws Exception;

}
