package com.torvibex.orbit.core.render;

import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.geom.OPoint3D;

import java.awt.Rectangle;

/**
 * ViewRaster for perspective projection<br>
 * 
 */

public final class ViewRasterPerspective extends ViewRaster {
	/**
	 * Origin and pixel coordinates are in pixels, Y downward. The image plane lies at Z = focal in
	 * view space.
	 */
	private double focal;
	private int width;
	private int height;
	private double originX;
	private double originY;
	private double pixelSize;
	
	/**
	 * Cached ratios used by projection and the visibility tests; they stay valid because the
	 * fields never change.
	 */
	private double inversePixelSize;
	private double focalOverPixelSize;
	private double pixelSizeOverFocal;
	
	/**
	 * Create a Perspective view raster
	 * @param focal view focal
	 * @param width view width (pixels)
	 * @param height view height (pixels)
	 * @param pixelSize view pixel Size
	 * @param originX view origin X
	 * @param originY view origin Y
	 */
	
	public ViewRasterPerspective(double focal,int width,int height,double originX,double originY,double pixelSize) {
		
		// focal and pixelSize must be positive; both are divisors below.
		if (focal<=0) throw new IllegalArgumentException("ViewRasterPerspective : Invalid focal "+focal);
		if (width<=0) throw new IllegalArgumentException("ViewRasterPerspective : Invalid view width "+width);
		if (height<=0) throw new IllegalArgumentException("ViewRasterPerspective : Invalid view height "+height);
		if (pixelSize<=0) throw new IllegalArgumentException("ViewRasterPerspective : Invalid pixelSize "+pixelSize);
		
		this.focal=focal;
		
		this.width=width;
		this.height=height;
		
		this.originX=originX;
		this.originY=originY;
		
		this.pixelSize=pixelSize;
		
		this.inversePixelSize=1.0/this.pixelSize;
		this.focalOverPixelSize=this.focal/this.pixelSize;
		this.pixelSizeOverFocal=this.pixelSize/this.focal;
	}
	
	/**
	 * Create a Perspective view raster
	 * @param focal view focal
	 * @param width view width (pixels)
	 * @param height view height (pixels)
	 * @param pixelSize view pixel Size
	 */
	
	public static ViewRasterPerspective create(double focal,int width,int height,double pixelSize) {
		// Origin at the raster centre, e.g. 800x600 gives (400,300).
		return new ViewRasterPerspective(focal,width,height,0.5*width,0.5*height,pixelSize);
	}
	
	/**
	 * Create a Perspective view raster from a width pixel size and an horizontal field of view
	 * @param focal view focal
	 * @param width view width (pixels)
	 * @param height view height (pixels)
	 * @param horizontalFieldOfView horizontal field of view (degrees)
	 */
	
	public static ViewRasterPerspective createFOV(double focal,int width,int height,double horizontalFieldOfView) {
		// A non-positive field of view gives a non-positive pixel size, which the constructor
		// rejects.
		double pixelSize=getPixelSizeForFOV(width,horizontalFieldOfView,focal);
		return new ViewRasterPerspective(focal,width,height,0.5*width,0.5*height,pixelSize);
	}
	
	/**
	 * Get the view focal
	 * @return focal
	 */
	
	public final double getFocal() {
		return focal;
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
		// Grows linearly with distance. Example: focal 1, pixelSize 0.0025, distance 100 gives
		// 0.25.
		return (distance*pixelSize)/focal;
	}
	
	/**
	 * Get the distance from the camera for which the projected pixel size is equals to a given value
	 * @param pixelSize pixel size
	 * @return distance
	 */
	
	@Override
	public final double getDistanceForPixelSize(double pixelSize) {
		// Inverse of getPixelSizeAtDistance. Example: target 0.25 with focal 1 and pixelSize
		// 0.0025 gives 100.
		return (focal*pixelSize)/this.pixelSize;
	}
	
	/**
	 * Project a view point onto the raster
	 * @param point view point
	 * @param pixel result pixel coordinates
	 * @return true if success, false otherwise 
	 */
	
	@Override
	public final boolean viewToPixel(OPoint3D point,OPoint3D pixel) {
		// Points at or behind Z = 0 cannot be projected. In that case pixel is left untouched.
		if (point.getZ()<=0) return false;
		// This local shadows the field and means pixels per view unit at this depth. Example:
		// focalOverPixelSize 400, Z 100 gives 4.
		double pixelSize=focalOverPixelSize/point.getZ();
		pixel.setX(originX+pixelSize*point.getX());
		pixel.setY(originY-pixelSize*point.getY());
		// Z of the result is set to the image-plane distance, not the point's depth.
		pixel.setZ(focal);
		return true;
	}
	
	/**
	 * Get the 3D ray (view coordinate) corresponding to a view pixel coordinates
	 * @param pixelX pixel X
	 * @param pixelY pixel Y
	 * @param point result ray point
	 * @param direction result ray direction
	 */
	
	@Override
	public final void pixelToView(double pixelX,double pixelY,OPoint3D point,OPoint3D direction) {
		// Every ray starts at the camera origin. The direction points through the image plane at Z
		// = focal and is not normalised.
		point.setX(0);
		point.setY(0);
		point.setZ(0);
		direction.setX((pixelX-originX)*pixelSize);
		direction.setY((originY-pixelY)*pixelSize);
		direction.setZ(focal);
	}
	
	/**
	 * Check that a view bounds 3d is visible
	 * @param bounds view bounds
	 * @return true if visible, false otherwise
	 */
	
	@Override
	public final boolean isVisible(OBounds3D bounds) {
		if (!bounds.isValid()) return false;
		double maxZ,minZ;
		// A box lying wholly at or behind the camera plane is never visible.
		if ((maxZ=bounds.getMaxZ())<=0) return false;
		minZ=bounds.getMinZ();
		// Clamps the near end to the camera so the frustum slab starts at Z = 0.
		if (minZ<0) minZ=0;
		// l1 and l2 are view X per unit depth at the left and right raster edges. Min/max over
		// both depths keeps the box correct whatever their sign, e.g. when the origin lies outside
		// the raster.
		double l1=(0-originX)*pixelSizeOverFocal;
		double l2=(width-originX)*pixelSizeOverFocal;
		double minX=Math.min(l1*maxZ,l1*minZ);
		double maxX=Math.max(l2*maxZ,l2*minZ);
		// Row 0 is the top edge, so it gives the larger view Y.
		l1=originY*pixelSizeOverFocal;
		l2=(originY-height)*pixelSizeOverFocal;
		double maxY=Math.max(l1*maxZ,l1*minZ);
		double minY=Math.min(l2*maxZ,l2*minZ);
		// Tests against the axis-aligned box around the frustum slab. A box near a frustum corner
		// can pass without being inside the frustum.
		return bounds.hasOverlapXYZ(minX,minY,minZ,maxX,maxY,maxZ);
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
		double maxZ,minZ;
		if ((maxZ=bounds.getMaxZ())<=0) return false;
		minZ=bounds.getMinZ();
		if (minZ<0) minZ=0;
		// Same as isVisible, with the clip edges in place of the raster edges.
		double l1=(clip.x-originX)*pixelSizeOverFocal;
		double l2=(clip.x+clip.width-originX)*pixelSizeOverFocal;
		double minX=Math.min(l1*maxZ,l1*minZ);
		double maxX=Math.max(l2*maxZ,l2*minZ);
		l1=(originY-clip.y)*pixelSizeOverFocal;
		l2=(originY-(clip.y+clip.height))*pixelSizeOverFocal;
		double maxY=Math.max(l1*maxZ,l1*minZ);
		double minY=Math.min(l2*maxZ,l2*minZ);
		return bounds.hasOverlapXYZ(minX,minY,minZ,maxX,maxY,maxZ);
	}
	
	/**
	 * Get the horizontal field of view (degrees)
	 * @return fov
	 */
	
	@Override
	public final double getFieldOfViewX() {
		OPoint3D point=OPoint3D.create();
		OPoint3D l1=OPoint3D.create();
		OPoint3D l2=OPoint3D.create();
		// Angle between the rays through the left and right edges at mid-height, converted to
		// degrees. With a centred origin this gives back the value passed to createFOV.
		pixelToView(0,0.5*height,point,l1);
		pixelToView(width,0.5*height,point,l2);
		return OPoint3D.getAngle(l1,l2)*(180/Math.PI);
	}
	
	/**
	 * Get the vertical field of view (degrees)
	 * @return fov
	 */
	
	@Override
	public final double getFieldOfViewY() {
		OPoint3D point=OPoint3D.create();
		OPoint3D l1=OPoint3D.create();
		OPoint3D l2=OPoint3D.create();
		pixelToView(0.5*width,0,point,l1);
		pixelToView(0.5*width,height,point,l2);
		return OPoint3D.getAngle(l1,l2)*(180/Math.PI);
	}
	
	/**
	 * Create a ViewRaster with the same parameters and a different width and height
	 * @param width new width (pixels)
	 * @param height new height (pixels)
	 * @return view raster
	 */
	
	@Override
	public final ViewRaster changeSize(int width,int height) {
		// Scales the origin in proportion to the new size. focal and pixelSize are kept, so the
		// field of view widens with the width.
		return new ViewRasterPerspective(focal,width,height,(originX/this.width)*width,(originY/this.height)*height,pixelSize);
	}
	
	/**
	 * Check that a ViewRaster has the same parameters (focal, size, origin, pixel size) as this ViewRaster
	 * @param view view to check
	 * @return true if same, false otherwise
	 */
	
	@Override
	public final boolean same(ViewRaster view) {
		// Only another perspective raster can match, with all six values exactly equal.
		if (!(view instanceof ViewRasterPerspective)) return false;
		ViewRasterPerspective proj=(ViewRasterPerspective)view;
		if (proj.focal!=focal) return false;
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
		return new ViewRasterPerspective(focal,width,height,originX,originY,pixelSize);
	}
	
	/**
	 * Convert to string
	 */
	
	@Override
	public final String toString() {
		return "[ViewRasterPerspective:focal="+focal+",width="+width+",height="+height+",originX="+originX+",originY="+originY+",pixelSize="+pixelSize+"]";
	}
	
	/**
	 * Compute the pixel size corresponding to a view horizontal field of view
	 * @param width view width (pixels)
	 * @param horizontalFieldOfView horizontal field of view (degrees)
	 * @param focal view focal
	 * @return the pixel size
	 */
	
	public static double getPixelSizeForFOV(int width,double horizontalFieldOfView,double focal) {
		// ppd is the half-width of the image plane in view units, and fr is the half-width in
		// pixels. Example: focal 1, FOV 90, width 800 gives tan 45 = 1, so pixelSize = 1/400 =
		// 0.0025.
		double ppd=focal*Math.tan(0.5*horizontalFieldOfView/180.0*Math.PI);
		double fr=0.5*width;
		return ppd/fr;
	}
	
}
