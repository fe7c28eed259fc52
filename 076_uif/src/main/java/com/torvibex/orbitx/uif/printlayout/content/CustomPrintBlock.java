package com.torvibex.orbitx.uif.printlayout.content;

import com.torvibex.orbitx.uif.printlayout.PrintBlock;
import com.torvibex.orbitx.uif.printlayout.PrintBlockList;
import com.torvibex.orbitx.uif.printlayout.RenderManager;

import java.awt.Graphics2D;

/**
 * User customizable block.
 * This block can be customized by delegation to create user specific 
 * print blocks.
 * 
 */
public class CustomPrintBlock extends PrintBlock {

	/**
	 * Delegate of this custom print block.
	 */
	private I_CustomPrintBlock delegate ;
	
	

	/**
	 * Creates a new block with a delegate.
	 * @param delegate The delegate
	 */
	public CustomPrintBlock (I_CustomPrintBlock delegate) {
		// The delegate is not checked here. Every sizing, validation and rendering call is
		// forwarded to it.
		this.delegate = delegate ;
	}
	
	
	
	@Override protected double getPreferredWidth () {
		return delegate.getPreferredWidth(this) ;
	}

	@Override protected double getPreferredHeight () {
		return delegate.getPreferredHeight(this) ;
	}
	
	
	
	/**
	 * Indicates if this object has been validated or not.
	 */
	private boolean validated ;
	
	@Override public void invalidate () {
		validated = false ;
	}
	
	@Override public void validate () {
		// The delegate validates only once until invalidate is called. The flag is set before the
		// delegate runs, so a delegate that throws still leaves the block marked as validated.
		if (validated) return ;
		validated = true ;
		
		delegate.validate(this) ;
	}

	/**
	 * The background is painted before the delegate and the border after it. The delegate
	 * therefore draws between them, at the same x and y.
	 */
	@Override public void render (RenderManager manager, Graphics2D g, double x, double y) {
// The Generic rendering of the print block object. All subclasses must
		// call this to be sure that the background is painted
		if (background!=null) background.render(this, manager, g, x, y);

		// Let the delegate do the rendering
		delegate.render(manager, g, x, y, this) ;
		
		// The Generic rendering of the print block object. All subclasses must
		// call this to be sure that the border is painted
		if (border!=null) border.render(this, manager, g, x, y);
	}

	@Override protected void adjustChildTransformations () {
		// Does nothing
	}

	@Override public void addToList (PrintBlockList list) {
		list.add (this) ;
	}

	/**
	 * After close the delegate is null. Any later sizing or render call on this block throws
	 * NullPointerException.
	 */
	@Override public void close () {
		// Clear delegate
		delegate = null ;
	}
	
	
	
	/**
	 * Delegate for custom print block.
	 * This interface is used by the user to define a new print block.
	 * 
	 */
	public static interface I_CustomPrintBlock {
		
//		Methods
		//=================================
		
		
		/**
		 * Gets the preferred width of the block.
		 * @param source The instance of the print block that requests information
		 * @return The preferred width
		 */
		double getPreferredWidth (CustomPrintBlock source) ;
		
		
		/**
		 * Gets the preferred height of the block.
		 * @param source The instance of the print block that requests information
		 * @return The preferred height
		 */
		double getPreferredHeight (CustomPrintBlock source) ;
		
		
		/**
		 * Validates the block.
		 * This is called when <code>validate</code> is called on the block, before 
		 * actually calling the rendering method. It helps setting up the block
		 * in order to render it correctly.
		 * @param source The instance of the print block that requests information
		 */
		void validate (CustomPrintBlock source) ;
		
		
		/**
		 * Renders the block to a graphics object.
		 * @param manager The rendering manager
		 * @param g The graphics object to render to
		 * @param x X
		 * @param y Y 
		 * @param source The instance of the print block that requests information
		 */
		void render (RenderManager manager, Graphics2D g, double x, double y, CustomPrintBlock source) ;
	}
}
