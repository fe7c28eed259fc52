/*
 * Shows a fixed "powered by" image with an optional reseller image centred below it, as a widget
 * placed at the top right of the viewport. The constructor loads both images and drops a reseller
 * image that is too large. setContainer subscribes the widget to the container's viewport. After
 * each render the widget records whether the viewport has layers, and paintComponent then draws
 * both images at half opacity when it does.
 */
package com.torvibex.orbitx.uif.viewport.widget;

import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.start.Start;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.JComponent;

/**
 * <p>Displays an icon-based logo widget located in the upper right corner.
 *
 * <p>The logo widget shows a Powered by logo and an optional reseller logo.
 *
 */
public class LogoWidget extends JComponent implements ViewportListener, I_ViewportWidget {

    /**
     * Vertical space in pixels between the powered-by image and the reseller image, used by both
     * painting and size calculation.
     */
    private static int gap = 5;

    /** The powered by icon. */
    private Image poweredByImage;

    /** The reseller icon. */
    private Image resellerImage;

    /** The widget container. */
    private WidgetContainer container;

    /** The flag indicating if the viewport contains layers. */
    private boolean hasLayers = false;


    /** Creates a new logo instance. */
    public LogoWidget() {
        poweredByImage = Resources.getImage(Start.getPoweredByIcon());
        resellerImage  = Resources.getImage("logo_reseller.png");
        // The reseller image is dropped if its width or height is more than three times that of
        // the powered-by image; for a 100x40 powered-by image, a 310x30 reseller image is rejected
        // because 310 > 300.
        if (resellerImage != null) { // check size
            if (resellerImage.getWidth(null)  > poweredByImage.getWidth(null)  * 3 ||
                    resellerImage.getHeight(null) > poweredByImage.getHeight(null) * 3   ) {
                resellerImage = null;}
            if (resellerImage == null) {
                Message.printWarning("LogoWidget", "Rejected reseller logo : too big.");}
        }
        Message.print("LogoWidget", "Found Reseller Logo : " + (resellerImage != null));
    }

    /* (non-Javadoc)
     * @see com.torvibex.orbitx.uif.viewport.widget.I_ViewportWidget#getComponent()
     */
    public JComponent getComponent() { return this; }

    /* (non-Javadoc)
     * @see com.torvibex.orbitx.uif.viewport.widget.I_ViewportWidget#getDefaultPosition()
     */
    public WidgetPlacement getDefaultPosition() {
        return new WidgetPlacement("topright", 5); }
    
    /* (non-Javadoc)
     * @see com.torvibex.orbitx.uif.viewport.widget.I_ViewportWidget#setContainer(com.torvibex.orbitx.uif.viewport.widget.WidgetContainer)
     */
    public void setContainer(WidgetContainer container) {
        // Detaches from the previous viewport before attaching to the new one, so only one
        // viewport sends render events; passing null just detaches.
        if (this.container != null) {
            this.container.getViewportComponent().getViewport().removeListener(this);
            this.container = null;
        }
        if (container != null) {
            this.container = container;
            this.container.getViewportComponent().getViewport().addListener(this);
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     */
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D)g;
        Composite cpst = g2.getComposite();
        // Half opacity while the viewport shows layers, full opacity otherwise; the original
        // composite is restored afterwards so later painting is not affected.
        g2.setComposite(AlphaComposite.getInstance(
                AlphaComposite.SRC_OVER, hasLayers ? .5f : 1f));
        g2.drawImage(poweredByImage, 0, 0, null);
        if (resellerImage != null) {
            // Centres the reseller image horizontally under the powered-by image: for widths 100
            // and 60, x = (100 - 60) / 2 = 20.
            int x = (poweredByImage.getWidth(null) - resellerImage.getWidth(null)) / 2;
            g2.drawImage(resellerImage, x, poweredByImage.getHeight(null) + gap, null);
        }
        g2.setComposite(cpst);
    }

    /* (non-Javadoc)
     * @see java.awt.Component#getPreferredSize()
     */
    public Dimension getPreferredSize() {

        // The size is the powered-by width by the combined height; for 100x40 and 60x20 images it
        // is 100 by 40 + 20 + 5 = 65.
        if (poweredByImage == null) { return new Dimension(0, 0); }

        int resellerHeight;
        if (resellerImage == null) { resellerHeight = 0;}
        else { resellerHeight = resellerImage.getHeight(null) + gap;}

        return new Dimension(
                poweredByImage.getWidth(null),
                poweredByImage.getHeight(null) + resellerHeight);
    }
    
    /**
     * Called after each render; the stored flag is read on the next paint to choose the opacity.
     */
    public void viewportPostRender(I_Viewport viewport) {
        this.hasLayers = viewport.getLayerList().size() > 0;}

    
    public void viewportPreRender(I_Viewport viewport) {}
}
