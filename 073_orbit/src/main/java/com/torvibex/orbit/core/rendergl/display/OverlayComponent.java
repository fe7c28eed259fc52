package com.torvibex.orbit.core.rendergl.display;

/**
* An interface for components that can render an overlay over a GL view.<br>
*/

public interface OverlayComponent {
	
	/**
	 * Sets a renderer that draws additional elements over the GL view.
	 * @param renderer the renderer. If a non-null renderer has been previously set,
	 *   it is replaced with the new renderer.
	 */
	public void setOverlayRenderer( OverlayRenderer renderer );
	
}
