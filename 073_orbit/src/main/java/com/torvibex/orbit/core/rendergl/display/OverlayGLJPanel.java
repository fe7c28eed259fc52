package com.torvibex.orbit.core.rendergl.display;

import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.awt.GLJPanel;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;

import java.awt.Graphics;
import java.awt.Graphics2D;

/**
* An overlay GLJPanel.
*/

public final class OverlayGLJPanel extends GLJPanel implements OverlayComponent {
	/**
	 * The overlay renderer
	 */
	private OverlayRenderer overlayRenderer;
	
	/**
	 * The render manager
	 */
	private ViewRenderManager renderManager;
	
	/**
	 * Constructor
	 */
	public OverlayGLJPanel( GLCapabilities capabilities, ViewRenderManager renderManager ) {
		super( capabilities );
		this.renderManager = renderManager;
	}

	@Override
	public final void setOverlayRenderer(OverlayRenderer renderer) {
		this.overlayRenderer = renderer;
	}
	
	/**
	 * Renders the overlay
	 */
	@Override
	public final void paint( Graphics graphics ) {
		// Swing passes a Graphics2D to paint, and render2D needs one.
		Graphics2D graphics2d = (Graphics2D)graphics;
		
		//disable Graphics2D during the GL rendering
		renderManager.setGraphics2D( null );
		
		//super.paint( graphics ) will render using GL and copy the 3D buffer to the Graphics2D
		super.paint( graphics );
		// Runs after super.paint so 2D drawing lands on top of the copied GL image. The overlay
		// renderer draws last, above both.
		renderManager.render2D( graphics2d, false );
		
		if( overlayRenderer!=null )
		{
			overlayRenderer.renderOverlay( this, graphics );
		}
	}
}
