/*
 * Bundles the rendering settings for one image and applies them in process. The optional operation
 * chain runs on the raster first. The result is turned into ARGB ints using the color map and
 * special samples, and is then optionally made gray and sharpened. sameRendering compares only the
 * settings that change pixel colors, leaving out the interpolation size, the scaling permission,
 * the geo transform and the image. The setters store the given objects as they are.
 */
package com.torvibex.tool.image;

import com.torvibex.tool.image.raster.BufferedImages;
import com.torvibex.tool.image.sample.SpecialSamples;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * How an image is to be rendered: a color map for indexed images, the special samples, raster
 * operations, sharpening and grayscale, and the placement of the rendered pixels.
 */
public final class RenderHints {

	private StandardImage image;
	private int[] colorMap;
	private SpecialSamples specialSamples;
	private RasterOperationList operations;
	private boolean sharpen;
	private boolean grayscale;
	/**
	 * By default there is one image pixel per rendered pixel and scaling is allowed.
	 */
	private int interpolationSize = 1;
	private boolean scalingPermitted = true;
	private AffineTransform geoTransform;

	/**
	 * Create hints for rendering an image.
	 *
	 * @param image image to render, {@code null} if the hints are not for an image
	 */
	public RenderHints(StandardImage image) {
		this.image = image;
	}

	public StandardImage getImage() {
		return image;
	}

	public int[] getColorMap() {
		return colorMap;
	}

	/* Colors replacing the color table of an indexed image */
	public void setColorMap(int[] colorMap) {
		this.colorMap = colorMap;
	}

	public SpecialSamples getSpecialSamples() {
		return specialSamples;
	}

	public void setSpecialSamples(SpecialSamples specialSamples) {
		this.specialSamples = specialSamples;
	}

	public RasterOperationList getOperations() {
		return operations;
	}

	public void setOperations(RasterOperationList operations) {
		this.operations = operations;
	}

	public boolean isSharpen() {
		return sharpen;
	}

	public void setSharpen(boolean sharpen) {
		this.sharpen = sharpen;
	}

	public boolean isGrayscale() {
		return grayscale;
	}

	public void setGrayscale(boolean grayscale) {
		this.grayscale = grayscale;
	}

	public int getInterpolationSize() {
		return interpolationSize;
	}

	/* Number of image pixels per rendered pixel */
	public void setInterpolationSize(int interpolationSize) {
		this.interpolationSize = interpolationSize;
	}

	public boolean isScalingPermitted() {
		return scalingPermitted;
	}

	public void setScalingPermitted(boolean scalingPermitted) {
		this.scalingPermitted = scalingPermitted;
	}

	public AffineTransform getGeoTransform() {
		return geoTransform;
	}

	/* Transform from image pixels to the coordinates of the graphics the image is drawn on */
	public void setGeoTransform(AffineTransform geoTransform) {
		this.geoTransform = geoTransform;
	}

	/**
	 * Test if the other hints render the pixels of an image the same way (same color map, special
	 * samples, operations, sharpening and grayscale).
	 */
	public boolean sameRendering(RenderHints other) {
		if (other == null) {
			return false;
		}
		// Color maps are compared by content, so two equal arrays match even when they are
		// different objects.
		if (!Arrays.equals(colorMap, other.colorMap) || sharpen != other.sharpen || grayscale != other.grayscale) {
			return false;
		}
		if (specialSamples == null ? other.specialSamples != null : !specialSamples.equals(other.specialSamples)) {
			return false;
		}
		// Two missing chains are equal. A missing chain and a present one are not, even when the
		// present chain is empty.
		if (operations == null || other.operations == null) {
			return operations == other.operations;
		}
		return operations.sameOperations(other.operations);
	}

	/**
	 * Render a raster of the image: apply the operations, then turn the result into colors.
	 *
	 * @param image image the raster comes from
	 * @param area area of the raster in the image
	 * @param raster image samples of the area
	 * @param extraRasters list that receives the rasters the operations create
	 * @return the rendered pixels
	 */
	public BufferedImage process(StandardImage image, Rectangle area, ImageSampleRaster raster,
		ArrayList<ImageSampleRaster> extraRasters) throws Exception {
		ImageSampleRaster result = raster;
		if (operations != null && operations.size() > 0) {
			// The raster goes in as a one-element source array, and only the first result raster
			// is kept. Every raster the chain creates is added to extraRasters.
			result = operations.process(area.x, area.y, area.width, area.height,
				new ImageSampleRaster[] { raster }, specialSamples, extraRasters)[0];
		}
		// A color map only replaces the colors of an indexed raster
		int[] colors = result.getColorModel().getColorTable() != null ? colorMap : null;
		// The hints' own special samples take precedence; otherwise the result's color model
		// supplies them.
		SpecialSamples specials = specialSamples != null ? specialSamples : result.getColorModel().getSpecialSamples();
		int[] argb = BufferedImages.toARGB(result, colors, specials);
		if (grayscale) {
			for (int i = 0; i < argb.length; i++) {
				int c = argb[i];
				// The weights 0.299, 0.587 and 0.114 sum to 1, so white stays 255. Pure red
				// 0xFFFF0000 gives round(76.245) = 76, which is 0xFF4C4C4C with alpha kept.
				int g = (int) Math.round(0.299 * ((c >> 16) & 0xFF) + 0.587 * ((c >> 8) & 0xFF) + 0.114 * (c & 0xFF));
				argb[i] = (c & 0xFF000000) | (g << 16) | (g << 8) | g;
			}
		}
		BufferedImage rendered = BufferedImageFactory.createARGBInt(result.getWidth(), result.getHeight(), argb, false);
		if (sharpen) {
			// The kernel weights sum to 1 (2 minus four times 0.25), so flat areas keep their
			// color while edges are boosted. EDGE_NO_OP copies the one-pixel border unchanged.
			Kernel kernel = new Kernel(3, 3, new float[] { 0f, -0.25f, 0f, -0.25f, 2f, -0.25f, 0f, -0.25f, 0f });
			rendered = new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null).filter(rendered, null);
		}
		return rendered;
	}
}
