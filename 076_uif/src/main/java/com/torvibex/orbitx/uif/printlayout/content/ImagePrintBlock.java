package com.torvibex.orbitx.uif.printlayout.content;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.uif.printlayout.PrintBlock;
import com.torvibex.orbitx.uif.printlayout.PrintBlockList;
import com.torvibex.orbitx.uif.printlayout.RenderManager;
import com.torvibex.tool.message.Message;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;

/**
 * Print block that wraps an existing image.
 *
 */
public class ImagePrintBlock extends ItemPrintBlock {

	
//	The sizing methods
	//=================================
	
	
	/**
	 * The image is resized to completely fill out the area.
	 */
	public static final int METHOD_FIT = 0 ;
	
	/**
	 * The image is resized to fit into the area, but keep the original ratio.
	 */
	public static final int METHOD_KEEP_RATIO = 1 ;
	
	/**
	 * The image is not resized and keep it's size.
	 */
	public static final int METHOD_KEEP_SIZE = 2 ;
	
	
	
//	Fields
	//=================================
	
	
	/**
	 * The image that is wrapped by this block.
	 */
	private Image image ;
	
	/**
	 * The sizing method.
	 */
	private int sizeMethod ;

	/**
	 * Indicates if the image must follow map orientation 
	 */
	
	private boolean followMapOrientation ;
	/**
	 * Creates a new image block.
	 * @param image The image to wrap
	 * @param sizeMethod The sizing method
	 * @exception RuntimeException if <code>image</code> is <code>null</code>
	 */
	public ImagePrintBlock (
		Image image,
		int sizeMethod
	) {
		// Only the constructor rejects null; setImage and close can still set the field to null.
		if (image==null) throw new RuntimeException("ImagePrintBlock : Image parameter cannot be null") ;
		
		this.image = image ;
		// The method is not checked. Render treats any value other than METHOD_KEEP_SIZE and
		// METHOD_KEEP_RATIO as METHOD_FIT.
		this.sizeMethod = sizeMethod ;
	}

	
	/**
	 * Gets the current sizing method.
	 * @return Sizing method
	 */
	public int getSizeMethod () {
		return sizeMethod ;
	}
	
	/**
	 * Sets the sizing method.
	 * @param sizeMethod Sizing method
	 */
	public void setSizeMethod (int sizeMethod) {
		this.sizeMethod = sizeMethod ;
	}
	
	
	/**
	 * Gets the current image.
	 * @return Image
	 */
	public Image getImage () {
		return image ;
	}
	
	
	/**
	 * Sets the current image.
	 * @param image Image
	 */
	public void setImage (Image image) {
		this.image = image ;
	}
	
	 /**
	  * Indicates if the image follows the map orientation
	  * @return True if the image should follow the map orientation
	  */
	 public boolean getFollowMapOrientation() {
		 return followMapOrientation;
	 }
	 
	 /**
	  * Sets whether the image follows the map orientation
	  * @param followMapOrientation
	  *   True if the image should follow the map orientation
	  */
	 public void setFollowMapOrientation(boolean followMapOrientation) {
		 this.followMapOrientation = followMapOrientation;
	 }
	
	@Override protected double getPreferredWidth () {
		// Image.getWidth returns -1 while the width is not yet known, which makes the preferred
		// width one less than the margins.
		return margins.left()+margins.right()+image.getWidth(null) ;
	}

	@Override protected double getPreferredHeight () {
		return margins.top()+margins.bottom()+image.getHeight(null) ;
	}

	@Override public void invalidate () {
	}

	@Override public void validate () {
	}

	@Override public void adjustToItem (Object item) {
		// Items that are not an Image are ignored, and the current image is kept.
		if (item instanceof Image) image = (Image)item ;
	}
	
	/**
	 * Return the map orientation
	 * @param manager
	 * @return The orientation of the map in the RenderManager
	 */
	private static double getMapOrientation(RenderManager manager) {
		// Returns 0 when there is no viewport block or view definition, or on any error, so the
		// image is then drawn unrotated.
		try {
			ViewportPrintBlock viewportBlock = manager.getViewportPrintBlock() ;
			if (viewportBlock==null) return 0 ;
			ViewDefinition viewDef = viewportBlock.getViewDefinition() ;
			if (viewDef==null) return 0 ;
			
			return viewDef.getOrientation() ;
		} catch (Exception e) {
			Message.printError("ImagePrintBlock", e, "Error while getting map orientation") ;
			return 0.0 ;
		}
	}

	/**
	 * Computes the displayed size of the image so that it fits into the
	 * available area while keeping its original ratio.
	 */
	private static double[] computeRatio(double availableWidth, double availableHeight, double imageWidth, double imageHeight) {
		// For a 200x100 area and a 400x100 image, the ratio is min(0.5, 1.0) = 0.5, giving 200x50.
		// The limiting axis fills the area and the other keeps the image's proportions.
		double ratio = Math.min(availableWidth/imageWidth, availableHeight/imageHeight) ;
		return new double[] {imageWidth*ratio, imageHeight*ratio} ;
	}

	@Override public void render (RenderManager manager, Graphics2D g, double x, double y) {
		// The Generic rendering of the print block object. All subclasses must
		// call this to be sure that the background is painted
		if (background!=null) background.render(this, manager, g, x, y);

		double startX, startY ;
		double availableWidth = getAvailableWidth()-margins.left()-margins.right() ;
		// These early returns skip the border, although the background has already been painted.
		if (availableWidth <= 0.0) return ;
		double availableHeight = getAvailableHeight()-margins.top()-margins.bottom() ;
		if (availableHeight <= 0.0) return ;
		
		// Get image size
		double imageWidth = image.getWidth(null) ;
		double imageHeight = image.getHeight(null) ;
		
		// An unknown (-1) or zero image size draws nothing. This also keeps the scale divisions
		// below from dividing by zero.
		if (imageWidth <= 0.0) return ;
		if (imageHeight <= 0.0) return ;
		
		// Use size method to get the displayed size
		double size[] = (sizeMethod==METHOD_KEEP_SIZE)	// without resize
			? new double[] {imageWidth,imageHeight}
			: (sizeMethod==METHOD_KEEP_RATIO)
				? computeRatio(availableWidth, availableHeight, imageWidth, imageHeight)
				: new double[] {availableWidth, availableHeight}
				;
		
		// Scale from image pixels to the displayed size. For example, a 400-pixel-wide image shown
		// 200 wide gives scaleX 0.5.
		double scaleX = size[0]/imageWidth ;
		double scaleY = size[1]/imageHeight ;
				
		// Get the absolute rectangle into the graphics object
		startX = x+margins.left() ;
		startY = y+margins.top() ;
		
		// Compute the placement with the alignment
		startX += getHorizontalAlignment()*(availableWidth-size[0]) ;
		// Alignment spreads the unused space: an area 200 wide, an image shown 150 wide and
		// alignment 0.5 shift startX by 25. The same rule applies vertically. With
		// METHOD_KEEP_SIZE, a larger image gives negative space and extends past the margins.
		startY += getVerticalAlignment()*(availableHeight-size[1]) ;
		
		AffineTransform nTx = new AffineTransform(
			scaleX, 0.0, 0.0, scaleY,
			startX, startY) ;
		double orientation = followMapOrientation ? getMapOrientation(manager) : 0.0 ;
		if (followMapOrientation && (orientation!=0.0)) {
			// Concatenation applies this rotation first, in image pixels around the image centre,
			// before scaling and placement. getRotateInstance takes radians, and the angle is the
			// negated map orientation.
			AffineTransform origin = AffineTransform.getRotateInstance(-orientation, 0.5*imageWidth, 0.5*imageHeight) ;
			nTx.concatenate(origin) ;
		}
		
		g.drawImage(image, nTx, null) ;
		
		// The Generic rendering of the print block object. All subclasses must
		// call this to be sure that the border is painted
		if (border!=null) border.render(this, manager, g, x, y);
	}
	
	@Override protected void adjustChildTransformations () {
		// Nothing to adjust
	}

	@Override public void addToList (PrintBlockList list) {
		list.add (this) ;
	}
	
	@Override public PrintBlock copy () {
		// The copy wraps the same Image instance with the same sizing method.
		return new ImagePrintBlock(image, sizeMethod) ;
	}
	
	@Override public void close () {
		image = null ;
	}
}
