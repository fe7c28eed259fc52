package com.torvibex.orbitx.uif.printlayout.border;

import com.torvibex.orbitx.uif.printlayout.PrintBlock;
import com.torvibex.orbitx.uif.printlayout.RenderManager;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Background
 */
public final class Background {
    /**
     * Is this background visible
     */
    private boolean visible;
    /**
     * Block's background color
     */
    private Color color;
    /**
     * Block's transparency
     */
    private double transparency;
    /**
     * Bounds of the background
     */
    private Rectangle2D.Double bounds;

    /**
     * Default constructor (white, opaque)
     */
    public Background() {
        // White and fully opaque (1.0), but hidden, because the two-argument constructor always
        // sets visible to false.
        this(Color.WHITE, 1.0);
    }

    /**
     * Constructor
     *
     * @param color        Block's background color
     * @param transparency Block's transparency
     */
    public Background(Color color, double transparency) {
        // Backgrounds built this way start hidden and render nothing until setVisible(true).
        this(false, color, transparency);
    }

    /**
     * Constructor
     *
     * @param visible      Visible
     * @param color        Block's background color
     * @param transparency Block's transparency
     */
    public Background(boolean visible, Color color, double transparency) {
        this.visible = visible;
        this.color = color;
        this.transparency = transparency;
    }

    /**
     * Copy constructor
     *
     * @param copy Object to copy
     */
    public Background(Background copy) {
        this.visible = copy.visible;
        // The bounds rectangle is not copied; the copy allocates its own on first render.
        this.color = copy.color;
        this.transparency = copy.transparency;
    }

    /**
     * Is this background visible
     *
     * @return TRUE if visible
     */
    public final boolean isVisible() {
        return visible;
    }

    /**
     * Is this background visible
     *
     * @param visible TRUE if visible
     */
    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Block's background color
     *
     * @return Color
     */
    public final Color getColor() {
        return color;
    }

    /**
     * Block's background color
     *
     * @param color Color
     */
    public final void setColor(Color color) {
        this.color = color;
    }

    /**
     * Block's transparency
     *
     * @return Transparency (0 transparent, 1 opaque)
     */
    public final double getTransparency() {
        return transparency;
    }

    /**
     * Block's transparency
     *
     * @param transparency Transparency (0 transparent, 1 opaque)
     */
    public final void setTransparency(double transparency) {
        this.transparency = transparency;
    }

    /**
     * Render the background
     *
     * @param parent Parent block
     * @param rm     Render manager
     * @param g2     Graphics
     * @param tx     Horizontal position
     * @param ty     Vertical position
     */
    public final void render(PrintBlock parent, RenderManager rm, Graphics2D g2, double tx, double ty) {
        if (!visible) {
            return;
        }
        // Reading the parent's size triggers the parent's validate(), so the fill matches the
        // current layout.
        final double width = parent.getAvailableWidth();
        final double height = parent.getAvailableHeight();
        // The rectangle is allocated once and reused on every render.
        if (bounds == null) {
            bounds = new Rectangle2D.Double();
        }
        bounds.setRect(tx, ty, width, height);
        // The previous composite is saved and restored after the fill, so the transparency does
        // not affect later drawing.
        Composite composite = g2.getComposite();
        // Transparency is used directly as alpha (0 transparent, 1 opaque).
        // AlphaComposite.getInstance throws IllegalArgumentException for values outside [0, 1].
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) transparency));
        g2.setPaint(color);
        g2.fill(bounds);
        g2.setComposite(composite);
    }

    /**
     * Create a copy of this background
     *
     * @return Copy of this background
     */
    public final Background copy() {
        return new Background(this);
    }
}
