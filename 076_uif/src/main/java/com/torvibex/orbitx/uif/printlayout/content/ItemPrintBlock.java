package com.torvibex.orbitx.uif.printlayout.content;

import com.torvibex.orbitx.uif.printlayout.PrintBlock;

/**
 * Block that wraps an item, that is not a print block or a text.
 *
 */
public abstract class ItemPrintBlock extends PrintBlock {

	
//	Alignment
	//=================================
	
	
	/**
	 * Alignment of the item. 
	 * On the horizontal axis, from 0.0 (left) to 1.0 (right).
	 */
	protected double horizontalAlignment ;
	
	/**
	 * Alignment of the item. 
	 * On the vertical axis, from 0.0 (top) to 1.0 (bottom).
	 */
	protected double verticalAlignment ;

	
	
	/**
	 * Creates a new item print block.
	 * In that case, the alignment is set to 0,0, ie left/top.
	 */
	protected ItemPrintBlock () {
		// Nothing to do
	}
	

	/**
	 * Creates a new item print block by cloning.
	 * @param source Source to clone
	 */
	protected ItemPrintBlock (ItemPrintBlock source) {
		super(source) ;
		
		this.horizontalAlignment = source.horizontalAlignment ;
		this.verticalAlignment = source.verticalAlignment ;
	}

	
	/**
	 * Adjust the item to another item.
	 * @param item The item to adapt to
	 */
	public abstract void adjustToItem (Object item) ;
	
	
	public double getHorizontalAlignment () {
		return horizontalAlignment ;
	}
	/**
	 * Not clamped. ImagePrintBlock multiplies it by the free width, so values outside 0.0..1.0
	 * move the image past the area edges.
	 */
	public void setHorizontalAlignment (double horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment ;
	}
	public double getVerticalAlignment () {
		return verticalAlignment ;
	}
	/**
	 * Same rule as the horizontal alignment, applied to the free height; 0.0 keeps the item at the
	 * top.
	 */
	public void setVerticalAlignment (double verticalAlignment) {
		this.verticalAlignment = verticalAlignment ;
	}
}
