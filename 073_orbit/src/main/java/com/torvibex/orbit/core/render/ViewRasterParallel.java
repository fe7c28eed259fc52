package com.torvibex.orbit.core.render;

import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.geom.OPoint3D;

import java.awt.Rectangle;

/**
 * ViewRaster for a parallel projection<br>
 * 
 */

public final class ViewRasterParallel extends ViewRaster {
	/**
	 * Origin and pixel coordinates are in pixels, with Y growing downward; pixelSize is view units
	 * per pixel. All three values are fixed at construction.
	 */
	private int width;
	private int height;
	private double originX;
	private double originY;
	private double pixelSize;
	
	private double inversePixelSize;
	
	private double centerOffset;
	
	/**
	 * Create a Orthographic view raster
	 * @param width view width (pixels)
	 * @param height view height (pixels)
	 * @param pixelSize view pixel Size
	 * @param originX view origin X
	 * @param originY view origin Y
	 */
	
	public ViewRasterParallel(int width,int height,double originX,double originY,double pixelSize) {
		
		// Non-positive sizes are rejected. pixelSize > 0 also keeps the inverse below finite.
		if (width<=0) throw new IllegalArgumentException("ViewRasterParallel : Invalid view width "+width);
		if (height<=0) throw new IllegalArgumentException("ViewRasterParallel : Invalid view height "+height);
		if (pixelSize<=0) throw new IllegalArgumentException("ViewRasterParallel : Invalid pixelSize "+pixelSize);
		
		this.width=width;
		this.height=height;
		
		this.originX=originX;
		this.originY=originY;
		
		this.pixelSize=pixelSize;
		
		// Cached so that projecting a point multiplies instead of divides.
		this.inversePixelSize=1.0/pixelSize;
		
		this.centerOffset=-0.5*width*pixelSize;
		
	}
	
	/**
	 * Create a Parallel view raster
	 * @param width view width (pixels)
	 * @param height view height (pixels)
	 * @param pixelSize view pixel Size
	 */
	
	public static ViewRasterParallel create(int width,int height,double pixelSize) {
		// Puts the origin at the raster centre, e.g. 800x600 gives origin (400,300).
		return new ViewRasterParallel(width,height,0.5*width,0.5*height,pixelSize);
	}
	
	/**
	 * Get the view origin X
	 * @return origin X
	 */
	
	public final double getOriginX() {
		return originX;
	}
	
	/**
	 * Get the view origin Y
	 * @return origin Y
	 */
	
	public final double getOriginY() {
		return originY;
	}
	
	/**
	 * Get the view pixel size
	 * @return pixel size
	 */
	
	public final double getPixelSize() {
		return pixelSize;
	}
	
	// Actions
	
	/**
	 * Get the view width (pixels)
	 * @return width
	 */
	
	@Override
	public final int getWidth() {
		return width;
	}
	
	/**
	 * Get the view height (pixels)
	 * @return height
	 */
	
	@Override
	public final int getHeight() {
		return height;
	}
	
	/**
	 * Get the projected pixel size at a given distance from the camera
	 * @param distance distance from the camera
	 * @return pixel size
	 */
	
	@Override
	public final double getPixelSizeAtDistance(double distance) {
		// A parallel projection has the same pixel size at every distance.
		return pixelSize;
	}
	
	/**
	 * Get the distance from the camera for which the projected pixel size is equals to a given value
	 * @param pixelSize pixel size
	 * @return distance
	 */
	
	@Override
	public final double getDistanceForPixelSize(double pixelSize) {
		// No distance changes the pixel size here, so 0 is returned for any input.
		return 0;
	}
	
	/**
	 * Project a view point onto the raster
	 * @param pointV view point
	 * @param pixel result pixel coordinates
	 * @return true if success, false otherwise 
	 */
	
	@Override
	public final boolean viewToPixel(OPoint3D pointV,OPoint3D pixel) {
		// Pixel Y runs downward and view Y runs upward, hence the subtraction on Y. Example:
		// origin (400,300), pixelSize 2, view (10,10) gives pixel (405,295).
		pixel.setX(originX+inversePixelSize*pointV.getX());
		pixel.setY(originY-inversePixelSize*pointV.getY());
		// Depth is dropped and no point is ever rejected, so this always returns true.
		pixel.setZ(0);
		return true;
	}
	
	/**
	 * Get the 3D ray (view coordinate) corresponding to a view pixel coordinates
	 * @param pixelX pixel X
	 * @param pixelY pixel Y
	 * @param pointV result ray point
	 * @param directionV result ray direction
	 */
	
	@Override
	public final void pixelToView(double pixelX,double pixelY,OPoint3D pointV,OPoint3D directionV) {
		// Exact inverse of the X/Y mapping in viewToPixel.
		pointV.setX((pixelX-originX)*pixelSize);
		pointV.setY((originY-pixelY)*pixelSize);
		pointV.setZ(0);
		directionV.setX(pointV.getX());
		directionV.setY(pointV.getY());
		directionV.setZ(1);
	}

	/**
	 * Check that a view bounds 3d is visible
	 * @param bounds view bounds
	 * @return true if visible, false otherwise
	 */
	
	@Override
	public final boolean isVisible(OBounds3D bounds) {
		// Invalid bounds are never visible.
		if (!bounds.isValid()) return false;
		double x,y;
		// Maps the X extent to pixel columns; the variable y holds the projected max X. The box is
		// hidden only if it lies wholly right of the raster or wholly left of column 0.
		x=originX+inversePixelSize*bounds.getMinX();
		y=originX+inversePixelSize*bounds.getMaxX();
		// The right edge is exclusive: a box starting exactly at column width is outside.
		if (x>=width) return false;
		if (y<0) return false;
		// The Y flip makes max Y the smaller pixel row. Z is not tested, so depth never hides a
		// box.
		x=originY-inversePixelSize*bounds.getMaxY();
		y=originY-inversePixelSize*bounds.getMinY();
		if (x>=height) return false;
		if (y<0) return false;
		return true;
	}
	
	/**
	 * Check that a view bounds 3d has intersection with a clip rectangle in raster space
	 * @param bounds view bounds
	 * @param clip clip rectangle, or null for the whole raster
	 * @return true if intersection exists, false otherwise
	 */
	
	@Override
	public final boolean isVisibleInClip(OBounds3D bounds,Rectangle clip) {
		// A null clip means the whole raster.
		if (clip==null) return isVisible(bounds);
		if (!bounds.isValid()) return false;
		double x,y;
		x=originX+inversePixelSize*bounds.getMinX();
		y=originX+inversePixelSize*bounds.getMaxX();
		// The clip is half-open, covering [x, x+width) and [y, y+height).
		if (x>=clip.x+clip.width) return false;
		if (y<clip.x) return false;
		x=originY-inversePixelSize*bounds.getMaxY();
		y=originY-inversePixelSize*bounds.getMinY();
		if (x>=clip.y+clip.height) return false;
		if (y<clip.y) return false;
		return true;
	}
	
	/**
	 * Get the horizontal field of view (degrees)
	 * @return fov
	 */
	
	@Override
	public final double getFieldOfViewX() {
		return 0;
	}
	
	/**
	 * Get the vertical field of view (degrees)
	 * @return fov
	 */
	
	@Override
	public final double getFieldOfViewY() {
		return 0;
	}
	
	/**
	 * Create a ViewRaster with the same parameters and a different width and height
	 * @param width new width (pixels)
	 * @param height new height (pixels)
	 * @return view raster
	 */
	
	@Override
	public final ViewRaster changeSize(int width,int height) {
		// Scales the origin in proportion to the new size and keeps pixelSize, so a larger raster
		// shows more area. Example: origin 400 on width 800 becomes 500 on width 1000.
		return new ViewRasterParallel(width,height,(originX/this.width)*width,(originY/this.height)*height,pixelSize);
	}
	
	/**
	 * Check that a ViewRaster has the same parameters (size, origin, pixel size) as this ViewRaster
	 * @param view view to check
	 * @return true if same, false otherwise
	 */
	
	@Override
	public final boolean same(ViewRaster view) {
		// Only another parallel raster can match. Doubles are compared exactly, so values that
		// differ only by rounding count as different.
		if (!(view instanceof ViewRasterParallel)) return false;
		ViewRasterParallel proj=(ViewRasterParallel)view;
		if (proj.width!=width) return false;
		if (proj.height!=height) return false;
		if (proj.originX!=originX) return false;
		if (proj.originY!=originY) return false;
		if (proj.pixelSize!=pixelSize) return false;
		return true;
	}
	
	/**
	 * Create a copy of this view raster
	 * @return copy
	 */
	
	@Override
	public final ViewRaster copy() {
		// Going through the constructor re-runs its checks and recomputes the cached values.
		return new ViewRasterParallel(width,height,originX,originY,pixelSize);
	}
	
	/**
	 * Convert to string
	 */
	
	@Override
	public final String toString() {
		return "[ViewRasterParallel:width="+width+",height="+height+",originX="+originX+",originY="+originY+",pixelSize="+pixelSize+"]";
	}
	
	
}
