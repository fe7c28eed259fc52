package com.torvibex.orbitx.photo.distortion;

import com.torvibex.orbitx.photo.photo.GridCorrection;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;

import java.awt.geom.Point2D;

/**
 * Lens distortion implementation with radial (k) and tangential (p) parameters.
 * <br>Distortion values are returned in pixels.
 */
public final class LensDistortion {

	/** Width of distorted image. */
	private int imageWidth;

	/** Height of distorted image. */
	private int imageHeight;

	/** Distortion center x in pixels. */
	private double centerX;

	/** Distortion center y in pixels. */
	private double centerY;

	/** Scaling factor x. */
	private double factorX;

	/** Scaling factor x inverse. */
	private double invFactorX;

	/** Scaling factor y. */
	private double factorY;

	/** Scaling factor y inverse. */
	private double invFactorY;

	/** Ki parameters. */
	private double[] k;

	/** Ki parameters. */
	private double k1;

	/** Ki parameters. */
	private double k2;

	/** Ki parameters. */
	private double k3;

	/** Ki parameters. */
	private double k4;

	/** Ki parameters. */
	private double k5;

	/** Ki parameters. */
	private double k6;

	/** Pi parameters (tangent). */
	private double[] p;

	/** Pi parameters. */
	private double p1;

	/** Pi parameters. */
	private double p2;

	/** Pi parameters. */
	private double p3;

	/** Scale for testing. */
	private double scale;

	/**
	 * Check if the parameters create a distortion.
	 * @param k k-parameters of the function; maximum 6
	 * @param p p-parameters of the function; maximum 3
	 * @return True if any parameter is not zero, false if all parameters are zeros
	 */
	public static boolean hasDistortion(final double[] k, final double[] p) {
		// Empty arrays count as no distortion. A null array throws NullPointerException from the
		// loop.
		for(final double value : k) {
			if(value != 0.0) {
				return true;
			}
		}

		for(final double value : p) {
			if(value != 0.0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param imageWidth Image width in pixels
	 * @param imageHeight Image height in pixels
	 * @param centerX In pixels
	 * @param centerY In pixels
	 * @param factorX Scaling factor x
	 * @param factorY Scaling factor y
	 * @param k k-parameters of the function; maximum 6
	 * @param p p-parameters of the function; maximum 3
	 */
	public LensDistortion(final int imageWidth, final int imageHeight, final double centerX, final double centerY,
			final double factorX, final double factorY, final double[] k, final double[] p) {
		// Only the sizes are checked. The centre and the factors are accepted as given.
		if(imageWidth <= 0) {
			throw new RuntimeException("LensDistortion : Invalid image width "+imageWidth);
		}

		if(imageHeight <= 0) {
			throw new RuntimeException("LensDistortion : Invalid image height "+imageHeight);
		}

		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;

		this.centerX = centerX;
		this.centerY = centerY;
		this.factorX = factorX;
		// The inverses are stored so getDistortion multiplies instead of dividing for every point.
		this.invFactorX = 1.0 / factorX;
		this.factorY = factorY;
		this.invFactorY = 1.0 / factorY;

		// The arrays are kept by reference for the getters and copy. The formula reads only k1..k6
		// and p1..p3, fixed here, so later edits to the arrays do not change the distortion.
		// Entries beyond the sixth k or third p are never used by the formula.
		this.k = k;
		this.k1 = k.length > 0 ? k[0] : 0.0;
		this.k2 = k.length > 1 ? k[1] : 0.0;
		this.k3 = k.length > 2 ? k[2] : 0.0;
		this.k4 = k.length > 3 ? k[3] : 0.0;
		this.k5 = k.length > 4 ? k[4] : 0.0;
		this.k6 = k.length > 5 ? k[5] : 0.0;

		this.p = p;
		this.p1 = p.length > 0 ? p[0] : 0.0;
		this.p2 = p.length > 1 ? p[1] : 0.0;
		this.p3 = p.length > 2 ? p[2] : 0.0;

		scale = 1.0;
	}

	/** Get the image width. */
	public final int getImageWidth() {
		return imageWidth;
	}

	/** Get the image height. */
	public final int getImageHeight() {
		return imageHeight;
	}

	/** Get the center x. */
	public final double getCenterX() {
		return centerX;
	}

	/** Get the center y. */
	public final double getCenterY() {
		return centerY;
	}

	/** Get the factor x. */
	public final double getFactorX() {
		return factorX;
	}

	/** Get the factor y. */
	public final double getFactorY() {
		return factorY;
	}

	/** Get the k array. */
	public final double[] getK() {
		return k;
	}

	/** Get the k item. */
	public final double getKi(final int i) {
		// Indices past the end read as 0.0, like the missing cached terms. A negative index
		// throws.
		return i < k.length ? k[i] : 0.0;
	}

	/** Get the p array. */
	public final double[] getP() {
		return p;
	}

	/** Get the p item. */
	public final double getPi(final int i) {
		return i < p.length ? p[i] : 0.0;
	}

	/** Set the scale for testing. */
	final void setScale(final double scale) {
		this.scale = scale;
	}

	/**
	 * Compute the distortion of one single point.
	 * <br>The result contains the distance, not the position.
	 * @param source Source ideal image point
	 * @param destination Target distortion offset
	 */
	public final void getDistortion(final Point2D.Double source, final Point2D.Double destination) {
		// Get relative image position
		final double sourceX = source.x;
		final double sourceY = source.y;
		final double capX = (source.x - centerX) * invFactorX;
		// Example: centre (500,500), both factors 500, k1 0.1, all else 0. Source (1000,500) gives
		// capX 1, capY 0, capR2 1, deltaR 1.1, destination.x 1050, so the stored offset is (50,0).
		final double capY = (source.y - centerY) * invFactorY;
		final double capX2 = capX * capX;
		final double capY2 = capY * capY;
		final double capXY = capX * capY;
		final double capR2 = capX2 + capY2;
		final double capR4 = capR2 * capR2;
		final double capR6 = capR4 * capR2;

		// Calculate distortion parameters
		final double deltaR = ((1.0 + k1*capR2 + k2*capR4 + k3*capR6) / (1.0 + k4*capR2 + k5*capR4 + k6*capR6));
		// deltaR is 1 when all k are zero. p3 only scales the p1/p2 tangential term, so it has no
		// effect while p1 and p2 are zero.
		final double deltaT = (1 + p3*capR2);

		// Compute final position
		destination.x = centerX + factorX * (deltaR * capX + (deltaT * (2*p1*capXY + p2*(capR2 + 2*capX2))));
		destination.y = centerY + factorY * (deltaR * capY + (deltaT * (2*p2*capXY + p1*(capR2 + 2*capY2))));

		// Compute distance instead position
		destination.x -= sourceX;
		destination.y -= sourceY;

		// Testing
		destination.x *= scale;
		// scale is 1.0 from the constructor and changes only through setScale. It multiplies the
		// offset, not the position.
		destination.y *= scale;
	}

	/**
	 * Convert from ideal to distorted coordinates.
	 * @param source Source ideal point
	 * @param destination Target distorted point
	 */
	public final void idealToDistorted(final Point2D.Double source, final Point2D.Double destination) {
		// getDistortion returns an offset, so the source coordinates are added back to give the
		// distorted position.
		final double x = source.x;
		final double y = source.y;
		getDistortion(source, destination);
		destination.x += x;
		destination.y += y;
	}

	/**
	 * Convert from distorted to ideal coordinates (iterative approximation).
	 * @param source Source distorted point
	 * @param destination Target ideal point
	 */
	public final void distortedToIdeal(final Point2D.Double source, final Point2D.Double destination) {
		final double x = source.x;
		final double y = source.y;
		destination.x = x;
		destination.y = y;
		getDistortion(destination, destination);
		double x2 = x - destination.x;
		double y2 = y - destination.y;
		// At most 15 passes. The loop stops early when the correction is exactly zero or below
		// 0.01 pixel on both axes.
		int i = 0;
		while(i < 15) {
			i++;
			destination.x = x2;
			destination.y = y2;
			getDistortion(destination, destination);

			// Residual between the requested point and the estimate plus the offset left in
			// destination. It is added to the estimate.
			final double dx = x - (x2 + destination.x);
			final double dy = y - (y2 + destination.y);
			if(dx == 0.0 && dy == 0.0) {
				break;
			}
			else {
				x2 += dx;
				y2 += dy;
				if(Math.abs(dx) < 0.01 && Math.abs(dy) < 0.01) {
					break;
				}
			}
		}

		// i is 15 only when the fifteenth pass ran. The latest estimate is returned either way.
		if(i == 15) {
			Message.printWarning("LensDistortion", "Failed to find distorted position for ("+source.x+","+source.y+")");
		}

		destination.x = x2;
		destination.y = y2;
	}

	/**
	 * Get the distortion map.
	 * <br>The grid distortion values are a distance, so they have to be added to the original coordinates :
	 * position = coordinate + distortion;
	 * @param offsetPixels Offset from left and top in negative pixels
	 * @param resolutionInPixels Resolution of grid in positive pixels
	 * @return The grid, never null
	 */
	public final GridCorrection createPixelCorrectionGrid(final int offsetPixels, final int resolutionInPixels) {
		// The grid starts offsetPixels before the image on both axes. With the defaults 128 and 16
		// on a 6000x4000 image, this gives 391x266 nodes, with x running from -128 to 6112.
		final int left = -offsetPixels;
		final int top = -offsetPixels;
		final int gridWidth = Numbers.divInt(imageWidth + 2*offsetPixels, resolutionInPixels);
		final int gridHeight = Numbers.divInt(imageHeight + 2*offsetPixels, resolutionInPixels);
		final float[] distortionLx = new float[gridHeight * gridWidth];
		final float[] distortionLy = new float[gridHeight * gridWidth];
		final Point2D.Double source = new Point2D.Double(0, 0);
		final Point2D.Double destination = new Point2D.Double(0, 0);

		Message.print("LensDistortion", "Creating lens distortion correction grid "+gridWidth+'x'+gridHeight);

		for(int y = 0; y < gridHeight; y++) {
			for(int x = 0; x < gridWidth; x++) {
				// Node (x,y) sits at left + x*resolution. Its float offset is stored row-major at
				// y*gridWidth+x and is added to the node position.
				source.x = left + x*resolutionInPixels;
				source.y = top + y*resolutionInPixels;
				idealToDistorted(source, destination);
				distortionLx[y*gridWidth+x] = (float)(destination.x - source.x);
				distortionLy[y*gridWidth+x] = (float)(destination.y - source.y);
			}
		}

		return new GridCorrection(left, top, resolutionInPixels, resolutionInPixels, gridWidth, gridHeight, distortionLx, distortionLy);
	}

	/**
	 * @return The default distortion grid
	 */
	public final GridCorrection createDefaultPixelCorrectionGrid() {
		// 128-pixel margin around the image, one node every 16 pixels.
		return createPixelCorrectionGrid(128, 16);
	}

	/**
	 * @return A copy of this distortion
	 */
	public final LensDistortion copy() {
		// The copy shares the k and p arrays with this instance.
		return new LensDistortion(imageWidth, imageHeight, centerX, centerY, factorX, factorY, k, p);
	}

	@Override public final String toString() {
		return "[LensDistortion:xc="+centerX+",yc="+centerY+",fX="+factorX+",fY="+factorY+",k1="+k1+",k2="+k2+",k3="+k3+",p1="+p1+",p2="+p2+",p3="+p3+']';
	}

}
