/*
 * Factory interface that builds a layer list for a given view.
 */
package com.torvibex.orbit.core.render.layer;

import com.torvibex.orbit.core.render.ViewDefinition;

public interface LayerListFactory {

	public LayerList createLayerList(ViewDefinition view);
}
