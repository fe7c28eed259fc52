package com.torvibex.orbit.engine.client;

import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.render.RenderController;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.tool.image.BufferedImageFactory;
import com.torvibex.tool.message.Message;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * This class describes how to render the layers in background using {@link RenderController.Interruptible}.
 *
 */
final class BackgroundRender implements RenderController.Interruptible, Runnable
{
    private String name;
    private DataSetGroup group;
    private LayerList layers;

    private CountDownLatch latch;

    private ViewDefinition viewDefinition;
    private ViewGraphics graphics;
    private boolean rendered;


    BackgroundRender(String name, DataSetGroup group, LayerList layers)
    {
        this.group = group;
        this.name = name;
        this.layers = layers;
        // Counted down once, by run when it finishes or by interruptRendering, whichever comes
        // first. Later countDown calls have no effect.
        this.latch = new CountDownLatch(1);
    }

    /**
     * Rendering in background.
     */
    public final void run()
    {
        try
        {
            group.render(name, viewDefinition, layers,graphics);
            // Set only after render returns normally. A failure leaves it false, and the image is
            // then not drawn.
            rendered = true;
        }
        catch(Exception e)
        {
            Message.printError("BackgroundRender", e, "Error while rendering layers");
        }
        // Outside the try so the waiting caller is released even when rendering throws.
        latch.countDown();
    }

    /**
     * Creates a copy of the <code>viewDefinition</code>, set it to not fill backgrounds before rendering it in background
     * into a new transparent image.
     * Once the rendering is successful, draws that image on the <code>viewGraphics</code>.
     * @param viewDefinition
     * @param viewGraphics
     * @throws Exception
     */
    final void renderInBackground(ViewDefinition viewDefinition, ViewGraphics viewGraphics) throws Exception
    {
        int width = viewDefinition.getViewWidth();
        int height = viewDefinition.getViewHeight();

        // All-zero ARGB pixels have alpha zero, so the image starts fully transparent. For
        // example, an 800x600 view needs 480,000 ints.
        int[] colours = new int[width*height];

        for(int i=0 ; i < colours.length ; i++)
            colours[i] = 0;

        BufferedImage image = BufferedImageFactory.createARGBInt(width, height, colours, false);
        graphics = new ViewGraphics(image);
        // Work on a copy so the caller's transform and background setting are left unchanged.
        this.viewDefinition = viewDefinition.copy();
        this.viewDefinition.setDeviceTransform(new AffineTransform()); // Render into the image with an identity transform
        this.viewDefinition.setFillBackground(false); // Do not fill the background

        Message.print("BackgroundRender", "Starting background rendering");

        Thread thread = new Thread(this, "OrbitBackgroundRender");
        // All fields the thread reads are assigned before start, so the new thread sees them.
        thread.start();

        try
        {
            // Returns on countDown or after 60 seconds. The boolean result is ignored; only
            // rendered decides whether to draw.
            latch.await(60L, TimeUnit.SECONDS);
        }
        catch(InterruptedException ie)
        {
            Message.printError("BackgroundRender", ie, "Rendering was interrupted");
        }

        if(rendered) // The rendering was successful
        {
            // Read from the caller's definition, not the copy, so the image drawn in pixel space
            // lands where a direct render would. Null means identity.
            AffineTransform deviceTransform = viewDefinition.getDeviceTransform();
            if(deviceTransform==null)
                deviceTransform = new AffineTransform();

            viewGraphics.setTransform(deviceTransform);
            viewGraphics.drawImage(null, new AffineTransform(), 0.0, image);
            Message.print("BackgroundRender", "Background rendering was successful");
        }
        else
        {
            Message.print("BackgroundRender", "Background rendering was cancelled");
        }

        // Frees the allocated resources.
        this.graphics.dispose();
        this.graphics = null;
        this.viewDefinition = null;
    }

    /**
     * Interrupt the background rendering if the given layer is part of this rendering.
     * @param layer
     */
    public final void interruptRendering(Layer layer)
    {
        // Only renders that use the given layer are cancelled; others keep waiting.
        if(layers.hasLayer(layer))
        {
            latch.countDown(); // The rendering is cancelled
        }
    }
}
