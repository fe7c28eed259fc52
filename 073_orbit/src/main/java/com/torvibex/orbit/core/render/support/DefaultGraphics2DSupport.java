package com.torvibex.orbit.core.render.support;

import com.torvibex.orbit.core.coordinate.CoordinateUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * Default implementation of the Graphics2DSupport interface.
 */
public final class DefaultGraphics2DSupport
        implements Graphics2DSupport
{
	
    // A basic stroke used for drawing a horizontal line used for a single pixel
    private BasicStroke stroke = new BasicStroke(0.5F);
	
    // An identity transform used to draw pixels in raw screen coordinates
    private AffineTransform identityTransform = new AffineTransform();
    
    
    // Implementation of the Graphics2DSupport interface
    
    @Override
    public final void drawPixel(
    	Graphics2D 	  g2d,
        AffineTransform clipTransform,
        double          x,
        double          y,
        Color           color)
    {
    	// Apply the color and line width to draw a pixel
    	
    	g2d.setColor(color);
    	// The colour and stroke stay set on g2d after the call and are not restored.
    	g2d.setStroke(stroke);
    	
        // Was no transform provided....
    	
    	if (clipTransform == null)
    	{
            // Compute the pixel coordinates
    	
	        int ix = (int)x;
	        // The cast truncates toward zero, so -0.5 maps to 0, not -1. The pixel is drawn as a
	        // line from ix to ix + 1.
	        int iy = (int)y;

	        // Draw the line

	        g2d.drawLine(ix, iy, ix + 1, iy);    		
    	}
        
    	// The clip transform was provided...
    	
        else
		{
		    // Compute the pixel coordinates
		    
		    int ix = (int)CoordinateUtils.transformX(
		        clipTransform, x, y);
		    
		    // The point is transformed to device space here, and the transform is then set to
		    // identity so the line is not transformed a second time. Afterwards g2d's transform is
		    // set to clipTransform, whatever it was before the call.
		    int iy = (int)CoordinateUtils.transformY(
		        clipTransform, x, y);
		    
		    // Apply the identity transformation to the graphics object
		    
		    g2d.setTransform(identityTransform);
		    
		    // Draw the line
		    
		    g2d.drawLine(ix, iy, ix + 1, iy);
		    
		    // Restore the transformation back to the clip settings
		    
		    g2d.setTransform(clipTransform);
		}
    }
    
}
