package com.torvibex.orbitx.uif.printlayout.border;

import com.torvibex.orbitx.uif.printlayout.PrintBlock;
import com.torvibex.orbitx.uif.printlayout.RenderManager;

import java.awt.Graphics2D;

/**
 * Print Border
 */
public abstract class Border {
    /**
     * Defaults to false, so a new border is hidden until setVisible(true) is called.
     */
    private boolean visible;


    /**
     * Default constructor
     */
    public Border() {
    }

    /**
     * Copy constructor
     *
     * @param copy Object to copy
     */
    protected Border(Border copy) {
        // Copies only the visibility; subclasses must copy their own fields after calling this.
        visible = copy.visible;
    }

    /**
     * Render the border surrounding a box (box dimension must be supplied by the parent)
     *
     * @param parent Parent PrintBlock
     * @param rm     Render manager
     * @param g2     Graphics
     * @param tx     Horizontal position
     * @param ty     Vertical position
     */
    public abstract void render(PrintBlock parent, RenderManager rm, Graphics2D g2, double tx, double ty);

    /**
     * Create a copy of this border
     *
     * @return Copy of this border
     */
    public abstract Border copy();

    /**
     * Visibility of the border
     *
     * @return TRUE if visible
     */
    public boolean isVisible() {
        // Not final, so subclasses may change how visibility is reported; LineBorder.render relies
        // on it.
        return visible;
    }

    /**
     * Set Visibility of the border
     *
     * @param visible TRUE if visible
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
