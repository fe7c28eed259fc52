package com.torvibex.orbitx.uif.printlayout;

import com.torvibex.orbitx.uif.printsystem.PageManager;

/**
 * Margins for a print block
 */
public final class Margins {

    private double top;


    private double bottom;


    private double left;


    private double right;

    /**
     * Default constructor
     */
    public Margins() {
    }


    /**
     * Copies the four page margins once, at construction; later changes to the page manager do not
     * reach this object.
     */
    public Margins(PageManager pageManager) {
        top = pageManager.getTop();
        bottom = pageManager.getBottom();
        left = pageManager.getLeft();
        right = pageManager.getRight();
    }

    /**
     * Constructor
     * @param top Top margin
     * @param bottom Bottom margin
     * @param left Left margin
     * @param right Right margin
     */
    public Margins(double top, double bottom, double left, double right) {
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
    }

    /**
     * Create a copy of a margin object
     * @param copy Object to copy
     */
    public Margins(Margins copy) {
        top = copy.top;
        bottom = copy.bottom;
        left = copy.left;
        right = copy.right;
    }

    
    public final double left() {
        return left;
    }
    
    
    public final double right() {
        return right;
    }
    
    
    public final double top() {
        return top;
    }
    
    
    public final double bottom() {
        return bottom;
    }
    
    
    /**
     * The values are held in private fields with no setters, so the copy carries the same four
     * values as an independent instance.
     */
    public final Margins copy() {
        return new Margins(this);
    }
}
