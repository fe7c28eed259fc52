package com.torvibex.orbitx.uif.printlayout;

import com.torvibex.orbitx.uif.printlayout.border.Background;
import com.torvibex.orbitx.uif.printlayout.border.Border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * Generic print block
 */
public abstract class PrintBlock {
    /**
     * Name of the block
     */
    private String name;
    /**
     * Margins
     */
    protected Margins margins;
    /**
     * Border
     */
    protected Border border;
    /**
     * Background
     */
    protected Background background;
    /**
     * Background color
     */
    protected Color backgroundColor;
    /**
     * Preferred size
     */
    private double[] preferredSize;
    /**
     * Available width
     */
    protected double availableWidth;
    /**
     * Available height
     */
    protected double availableHeight;
    /**
     * Transformation from block to page
     */
    private AffineTransform blockToPageTransform;

    /**
     * Default constructor
     */
    protected PrintBlock() {
        // All four margins start at zero, so a new block never has null margins unless
        // setMargins(null) is called.
        this.margins = new Margins();
    }

    /**
     * Copy of a print block
     *
     * @param copy Object to copy
     */
    protected PrintBlock(PrintBlock copy) {
        name = copy.name;
        // Margins, border and background are copied as new objects, not shared with the source
        // block.
        if (copy.margins != null) margins = copy.margins.copy();
        if (copy.border != null) border = copy.border.copy();
        if (copy.background != null) background = copy.background.copy();
        backgroundColor = copy.backgroundColor;
        // A new array, so changing one block's preferred size never changes the copy; only the
        // first two elements are taken.
        if (copy.preferredSize != null) preferredSize = new double[]{copy.preferredSize[0], copy.preferredSize[1]};
        availableWidth = copy.availableWidth;
        availableHeight = copy.availableHeight;
        // The transform is copied, not shared, so changing it on one block leaves the other
        // unchanged.
        if (copy.blockToPageTransform != null) blockToPageTransform = new AffineTransform(copy.blockToPageTransform);
    }

    /**
     * Name of the print block
     *
     * @return Name of the block
     */
    public final String getName() {
        return name;
    }

    /**
     * Name of the print block
     *
     * @param name Name of the block
     */
    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Margins
     *
     * @return Margins
     */
    public final Margins getMargins() {
        return margins;
    }

    /**
     * Margins
     *
     * @param margins Margins
     */
    public final void setMargins(Margins margins) {
        this.margins = margins;
        // New margins change the usable area, so the layout is marked stale and recomputed on the
        // next validate().
        invalidate();
    }

    /**
     * Border
     *
     * @return Border or NULL
     */
    public final Border getBorder() {
        return border;
    }

    /**
     * Border
     *
     * @param border Border or NULL
     */
    public final void setBorder(Border border) {
        this.border = border;
    }

    /**
     * Background
     *
     * @return Background or NULL
     */
    public final Background getBackground() {
        return background;
    }

    /**
     * Background
     *
     * @param background Background or NULL
     */
    public final void setBackground(Background background) {
        this.background = background;
    }

    /**
     * Background color shortcut
     *
     * @return Background color
     */
    public final Color getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Background color shortcut
     *
     * @param backgroundColor Background color
     */
    public final void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Preferred size; falls back to the block's default preferred width and height
     *
     * @return Array of two elements (width, height)
     */
    public final double[] getPreferredSize() {
        if (preferredSize != null) {
            // Returns the stored array itself, so a caller that writes into it changes this
            // block's preferred size.
            return preferredSize;
        } else {
            // Without an explicit size, a fresh array is built from the subclass defaults on every
            // call.
            return new double[]{getPreferredWidth(), getPreferredHeight()};
        }
    }

    /**
     * Preferred size
     *
     * @param preferredSize Preferred size (array of two elements [width,height])
     */
    public final void setPreferredSize(double[] preferredSize) {
        // Stored as given, not copied; passing null restores the default fallback in
        // getPreferredSize().
        this.preferredSize = preferredSize;
    }

    /**
     * Preferred size
     *
     * @param width  Width
     * @param height Height
     */
    public final void setPreferredSize(double width, double height) {
        this.preferredSize = new double[]{width, height};
    }

    /**
     * Get the block height preferred by default (overridden by preferredSize)
     *
     * @return Block height
     */
    protected abstract double getPreferredHeight();

    /**
     * Get the block width preferred by default (overridden by preferredSize)
     *
     * @return Block width
     */
    protected abstract double getPreferredWidth();

    /**
     * Mark the layout of this block as out of date.
     */
    public abstract void invalidate();

    /**
     * Bring the layout of this block up to date if it has been invalidated.
     */
    public abstract void validate();

    /**
     * Set available width
     *
     * @param availableWidth Width of the available area
     */
    public final void setAvailableWidth(double availableWidth) {
        this.availableWidth = availableWidth;
        // Every change marks the layout stale, so the next getter or validate() recomputes from
        // the new value.
        invalidate();
    }

    /**
     * Set the available height
     *
     * @param availableHeight Height of the available area
     */
    public final void setAvailableHeight(double availableHeight) {
        this.availableHeight = availableHeight;
        invalidate();
    }

    /**
     * Get the available width
     *
     * @return Width of the available area
     */
    public final double getAvailableWidth() {
        // Layout is brought up to date first, because validation may rewrite the protected
        // availableWidth field before it is read.
        validate();
        return availableWidth;
    }

    /**
     * Get the available height
     *
     * @return Height of the available area
     */
    public final double getAvailableHeight() {
        validate();
        return availableHeight;
    }

    /**
     * Get the number of pages required by this block
     *
     * @return Number of pages
     */
    public int getPageCount() {
        // Single page by default; blocks that span pages override this.
        return 1;
    }

    /**
     * Render the content of the PrintBlock.
     *
     * @param renderManager Render manager (pageNumber, pageCount, ...)
     * @param g2            Graphics
     * @param tx            Horizontal position
     * @param ty            Vertical position
     */
    public abstract void render(RenderManager renderManager, Graphics2D g2, double tx, double ty);

    /**
     * Transform to apply on the content's rendering in order to have the coordinates consistent with the
     * available width/height (to remove margins for example)
     *
     * @param blockToPageTransform Transformation
     */
    public final void setBlockToPageTransform(AffineTransform blockToPageTransform) {
        this.blockToPageTransform = blockToPageTransform;
        // Order matters: the new transform is stored, the layout is validated, and only then are
        // child transforms derived from this block's current state.
        validate();
        adjustChildTransformations();
    }

    /**
     * Transform to apply on the content's rendering in order to have the coordinates consistent with the
     * available width/height (to remove margins for example)
     *
     * @return Transformation
     */
    public final AffineTransform getBlockToPageTransform() {
        return blockToPageTransform;
    }

    /**
     * Adjust childs transformations
     */
    protected abstract void adjustChildTransformations();

    /**
     * Get child blocks
     *
     * @return Child blocks
     */
    public PrintBlock[] getChildren() {
        // Leaf blocks have no children; a fresh empty array lets callers loop without a null
        // check.
        return new PrintBlock[0];
    }

    /**
     * Find a block by his name
     *
     * @param blockName Name of the block to find
     * @return Block or NULL
     */
    public final PrintBlock findBlock(String blockName) {
        // Names match without regard to case, and an unnamed block never matches. This block is
        // tested before its children, so the first match in depth-first order wins.
        if (name != null && name.equalsIgnoreCase(blockName)) {
            return this;
        }
        PrintBlock[] childBlocks = getChildren();
        for (int i = 0; i < childBlocks.length; i++) {
            PrintBlock block;
            if ((block = childBlocks[i].findBlock(blockName)) != null) {
                return block;
            }
        }
        return null;
    }

    /**
     * Add current block to list of top blocks, then call this method on children for recursive processing
     *
     * @param renderBlocks List of registered top blocks
     */
    public abstract void addToList(PrintBlockList renderBlocks);

    /**
     * Name of the preferred print system
     */
    protected String getPreferredPrintSystem() {
        return null;
    }

    /**
     * Check for preferred print system, first on this block, then on its children
     *
     * @return Preferred print system or NULL
     */
    public final String checkPreferredPrintSystem() {
        String printSystem;
        // This block's own preference takes priority over any child's; among the children, the
        // first non-null answer in depth-first order is returned.
        if ((printSystem = getPreferredPrintSystem()) != null) {
            return printSystem;
        }
        PrintBlock[] childs = getChildren();
        String childPrintSystem;
        for (int i = 0; i < childs.length; i++) {
            if ((childPrintSystem = childs[i].checkPreferredPrintSystem()) != null) {
                return childPrintSystem;
            }
        }
        return null;
    }

    /**
     * Show context menu
     *
     * @param c  Component to show the menu on
     * @param iX Horizontal position on the component
     * @param iY Vertical position on the component
     * @param pX Horizontal position in the block
     * @param pY Vertical position in the block
     */
    public void showContextMenu(Component c, int iX, int iY, double pX, double pY) {

    }

    /**
     * Create a copy of this block
     *
     * @return Copy of this block
     */
    public PrintBlock copy() {
        // Returns null unless a subclass overrides it, so callers must handle a block that cannot
        // be copied.
        return null;
    }

    /**
     * Closes allocated resources
     */
    public abstract void close();

}
