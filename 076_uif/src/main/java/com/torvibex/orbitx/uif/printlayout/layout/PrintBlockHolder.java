package com.torvibex.orbitx.uif.printlayout.layout;

import com.torvibex.orbitx.uif.printlayout.PrintBlock;

/**
 *  Holds a print block and its spacing.
 */
class PrintBlockHolder
{
    /** The block being held. */
    private PrintBlock block;

    /** The index of this block. */
    private int index;

    /** The spacing between blocks for this holder. */
    private double spacing;

    /** Stores the width/height size of this block. */
    private double [] preferredSize;


    /**
     *  Construct a holder with the given parameters.
     * @param block    The block for this holder.
     * @param spacing  The spacing between blocks.
     * @param index    The index of the holder.
     */
    PrintBlockHolder(PrintBlock block, double spacing, int index)
    {
        // The index is stored as given; VerticalPrintBlock always passes 0.
        this.block = block;
        this.index = index;
        this.spacing = spacing;
    }

    /**
     * Return the block associated with this holder.
     * @return  The print block.
     */
    final PrintBlock getBlock()
    {
        return block;
    }

    /**
     * Return the index associated with this holder.
     * @return  The holder index.
     */
    final int getIndex()
    {
        return index;
    }

    /**
     * Return the spacing for this holder.
     * @return  The spacing for this holder.
     */
    final double getSpacing()
    {
        return spacing;
    }

    /**
     * Returns the preferred size of this holder.
     * @return   Preferred size of this holder.
     */
    final double [] getPreferredSize()
    {
        // This is null until setPreferredSize() is called. The stored array itself is returned.
        return preferredSize;
    }
    
    /**
     * Sets the preferred size of this holder.
     * @param preferredSize   Preferred size of this holder.
     */
    final void setPreferredSize(double [] preferredSize)
    {
        // The reference is kept as is, so later changes to the caller's array show through here.
        this.preferredSize = preferredSize;
    }
}
