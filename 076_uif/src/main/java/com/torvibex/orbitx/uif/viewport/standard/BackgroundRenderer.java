/*
 * Renders the viewport's current view off-screen and returns the result to the owning
 * ViewportComponent. run reads the view size from the view definition, allocates one int per
 * pixel, wraps the buffer as a BufferedImage and draws the viewport into it through a
 * ViewGraphics. It then passes the image back with the change count read just before drawing. On
 * any exception it still calls back, with a null image and -1.
 */
package com.torvibex.orbitx.uif.viewport.standard;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.tool.image.buffer.IntBufferImage;
import com.torvibex.tool.message.Message;

import java.awt.image.BufferedImage;

/**
 * The runnable that actually renders the map.
 * 
 */
final class BackgroundRenderer implements Runnable {
	/** The component to render on. */
    private ViewportComponent component;
   
    /**
     * Creates the renderer.
     */
    BackgroundRenderer(ViewportComponent component) {
    	this.component = component;
    }
    
    /**
     * Renders the map.
     */
    public final void run() {
    	try {
    		int width;
            int height;
            ViewDefinition viewDefinition;
            int[] pixels;
            I_Viewport viewport = this.component.getViewport();
            viewDefinition = viewport.getViewDefinition();
            width = viewDefinition.getViewWidth();
            height = viewDefinition.getViewHeight();
            // One int per pixel, so an 800 by 600 view needs 480,000 entries.
            pixels = new int[width*height];
            
            IntBufferImage image = new IntBufferImage(201, pixels, width, height);
            BufferedImage bufferedImage = image.asBufferedImage();
            
            ViewGraphics graphics = new ViewGraphics(bufferedImage);
            
            // Read before rendering, so the image is tagged with the viewport state it was drawn
            // from, not a later one.
            long changeCount = viewport.getChangeCount();
            viewport.render(graphics, null, null, false, true);
            graphics.dispose();
            this.component.completeBackgroundRender(this, image, changeCount);
    	} catch(Exception ex) {
    		Message.printError("BackgroundRenderer", ex, "Error while rendering the view");
    		// The component is still notified on failure, so it always hears back from this run.
    		this.component.completeBackgroundRender(this, null, -1L);
    	}
    }
}
