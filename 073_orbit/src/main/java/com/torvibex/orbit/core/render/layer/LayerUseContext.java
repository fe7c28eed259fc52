/*
 * Callback interface through which a single changed layer is reported.
 */
package com.torvibex.orbit.core.render.layer;

public interface LayerUseContext {

	public void changedLayer(Layer layer);
}
