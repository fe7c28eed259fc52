/*
 * Names this PathRenderer subclass; everything else is inherited unchanged.
 */
package com.torvibex.orbit.core.render.renderer;

public final class AreaRenderer extends PathRenderer {

	@Override
	public final String getRendererName() {
		return "AreaRenderer";
	}

}
