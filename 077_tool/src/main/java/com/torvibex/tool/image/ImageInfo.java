/*
 * Holds what I_ImageReader.getImageInfo reports about an image before its pixels are read: the
 * size, an optional pixel-to-world transform, a CRS code and the zoom factors it can be read at.
 * All values are set only in the constructor.
 */
package com.torvibex.tool.image;

import java.awt.geom.AffineTransform;

/**
 * Information on an image of an image file, available without reading its pixels.
 */
public final class ImageInfo {

	private int width;
	private int height;
	private AffineTransform transform;
	private String crs;
	private double[] supportsZoom;

	/**
	 * Create image information.
	 *
	 * @param transform pixel to world transform, {@code null} if not georeferenced
	 * @param crs code of the coordinate reference system, {@code null} if unknown
	 * @param supportsZoom zoom factors the image can be read at, {@code null} if none
	 */
	public ImageInfo(int width, int height, AffineTransform transform, String crs, double[] supportsZoom) {
		this.width = width;
		this.height = height;
		this.transform = transform;
		this.crs = crs;
		// The array and the transform are stored as given, not copied, and the getters return them
		// as they are.
		this.supportsZoom = supportsZoom;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public AffineTransform getTransform() {
		return transform;
	}

	public String getCRS() {
		return crs;
	}

	public double[] getSupportsZoom() {
		return supportsZoom;
	}
}
