/*
 * Names this PathRenderer subclass; everything else is inherited unchanged.
 */
package com.torvibex.orbit.core.render.renderer;

public final class LineRenderer extends PathRenderer {
	
	/**
	 * get the renderer's name
	 */
	@Override
	public final String getRendererName(){
		return "LineRenderer";
	}

}
