package com.torvibex.orbit.core.rendergl.display;

import java.awt.Graphics;

/**
* Paints additional information over an OverlayComponent
*/

public interface OverlayRenderer {
	
	/**
	 * Renders the additional information.
	 * @param component the overlay component 
	 * @param graphics the Graphics to paint to
	 */
	public void renderOverlay( OverlayComponent component, Graphics graphics );
}
