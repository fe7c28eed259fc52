package com.torvibex.orbitx.uif.legenddisplay;

import com.torvibex.orbit.core.legend.display.DisplayIconRenderer;
import com.torvibex.orbit.core.legend.display.LegendDisplayItem;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Swing component for a DisplayItem. When the component is displayed, the
 * DisplayItem is always in the boundaries of the component.
 * It is possible to use a buffered image to draw the items.
 *
 */
public final class LegendDisplayItemComponent extends JComponent {
    /** Model definition used by the DisplayComponent **/
    private ModelDefinition modelDefinition;
    /** Display item to display **/
    private LegendDisplayItem displayItem;
    /** Initial item width **/
    private int itemWidth;
    /** Initial item height **/
    private int itemHeight;
    /** whether the icons are drawn in buffer mode **/
    private boolean buffered;
    /** Cached rendering of the item **/
    private BufferedImage cachedImage;

    /**
     * Default constructor in order to specify the data necessary to render
     * the display item.
     * @param itemWidth Initial item width.
     * @param itemHeight Initial item height.
     * @param buffered If true, use a buffered mode to render the item.
     */
    public LegendDisplayItemComponent(ModelDefinition modelDefinition,
                                      LegendDisplayItem displayItem,
                                      int itemWidth,
                                      int itemHeight,
                                      boolean buffered) {
        this.modelDefinition=modelDefinition;
        this.displayItem=displayItem;
        this.buffered=buffered;
        this.itemWidth=itemWidth;
        this.itemHeight=itemHeight;
        // Gives the component the item size before any layout manager resizes it.
        setSize(itemWidth,itemHeight);
    }

    /**
     * Returns the desired size of the component.
     * @return Desired size of the component.
     */
    @Override
    public final Dimension getPreferredSize(){
        Insets insets = getInsets();
        // Insets are added around the item, e.g. a 32x16 item with a 2-pixel border gives 36x20.
        return new Dimension(itemWidth+insets.left+insets.right,itemHeight+insets.top+insets.bottom);
    }

    /**
     * Paints the component.
     * @param graphics Graphics of the component.
     */
    @Override
    protected final void paintComponent(Graphics graphics) {
        Insets insets = getInsets();
        // The drawing area is the component size minus the insets; painting never goes into the
        // border.
        int width = getWidth()-insets.left-insets.right;
        int height = getHeight()-insets.top-insets.bottom;
        Graphics2D graphics2D = (Graphics2D)graphics;

        // An empty area is skipped, so no render or image is made for zero width or height.
        if((width==0) || (height==0)){
            return; //Nothing to do
        }
        if (!buffered) {
            // The clip is saved and restored so the renderer stays inside the inner area without
            // changing the clip for later painting on this graphics.
            Shape clip = graphics2D.getClip();
            graphics2D.clip(new Rectangle2D.Double(insets.left, insets.top, width, height));
            DisplayIconRenderer.render(displayItem,
                    modelDefinition,
                    new ViewGraphics(graphics2D),
                    insets.left,
                    insets.top,
                    width,
                    height);
            graphics2D.setClip(clip);
        }
        else {
            //We can use a buffered image to draw each icon
            if(cachedImage == null ||
                    cachedImage.getWidth() != width ||
                    cachedImage.getHeight() != height){
                cachedImage = DisplayIconRenderer.createImage(width,
                                                              height,
                                                              displayItem,
                                                              modelDefinition);
            }
            // The cached image is drawn at the inset origin at its own size.
            graphics2D.drawImage(cachedImage, insets.left, insets.top, null);
        }
    }
}
