/*
 * Marks renderers that can build a legend display from a model definition and modifier set;
 * DimensionRenderer and IconRenderer implement it and return null.
 */
package com.torvibex.orbit.core.render.renderer;

import com.torvibex.orbit.core.legend.display.LegendDisplay;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.modifier.ModifierSet;

public interface LayoutRenderer {

	/**
	 * Create a legend display.
	 */
	public LegendDisplay createLegendDisplay(final ModelDefinition modelDefinition, final ModifierSet modifierSet);

}
