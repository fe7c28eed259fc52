/*
 * Composites a source raster onto a 3D image so that only parts of an object surface at or in
 * front of the stored depth show. Each destination pixel is mapped to view coordinates, and the
 * surface depth there is compared with the view buffer's depth buffer, which is only read. A
 * passing pixel is copied or blended using the composite's transparency; every other pixel is
 * copied from the destination unchanged.
 */
package com.torvibex.orbit.core.render.graphics;

import com.torvibex.orbit.core.object.surface.ObjectSurface;
import com.torvibex.orbit.core.render.ViewProjection;

import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * DepthOverlayCompositeContext : context for depth overlay composite.
 */

final class DepthOverlayCompositeContext
implements CompositeContext {

	private DepthOverlayComposite composite;
	private ColorModel srcColorModel;
	private ColorModel dstColorModel;
	private RenderingHints hints;

	/**
	 * Create the simple composite context.
	 * @param composite Composite
	 * @param srcColorModel Source color model
	 * @param dstColorModel Destination color model
	 * @param hints Hints for rendering
	 */

	DepthOverlayCompositeContext(DepthOverlayComposite composite, ColorModel srcColorModel, ColorModel dstColorModel, RenderingHints hints) {
		this.composite = composite;
		this.srcColorModel = srcColorModel;
		this.dstColorModel = dstColorModel;
		this.hints = hints;
	}

	/**
	 * Compose the source sample with destination sample.
	 * @param srcRaster Source raster
	 * @param dstRaster Destination raster
	 * @param outRaster Output raster
	 */

	@Override
	public final void compose(Raster srcRaster, Raster dstRaster, WritableRaster outRaster) {

		// Negating the sample model translation turns raster coordinates into view coordinates, so
		// px and py address the projection and the depth buffer.
		int rX = -outRaster.getSampleModelTranslateX();
		int rY = -outRaster.getSampleModelTranslateY();

		int x1 = dstRaster.getMinX();
		int y1 = dstRaster.getMinY();
		int x2 = x1 + dstRaster.getWidth();
		int y2 = y1 + dstRaster.getHeight();

		int[] srcPixel = null;
		int[] dstPixel = null;

		ObjectSurface surface = composite.getObjectSurface();
		double transparency = composite.getTransparency();
		ViewProjection projection = composite.getViewBuffer().getProjection();
		float[] depthValues = composite.getViewBuffer().getDepthBuffer().getBuffer();

		for (int y = y1; y < y2; y ++) {
			for (int x = x1; x < x2; x ++) {

				boolean erasePixel = true;

				dstPixel = dstRaster.getPixel(x, y, dstPixel);

				int px = rX + x;
				int py = rY + y;
				// Row-major index: with a projection width of 640, px 10 and py 2 give 2 * 640 +
				// 10 = 1290.
				int pidx = py * projection.getWidth() + px;
				double pdepth;

				// === Depth calculation

				pdepth = surface.getObjectDepth(projection, px, py, null);

				// === Get screen depth ===

				boolean isEmpty = (pdepth <= 0.0);

				if (!isEmpty) {

					double sdepth = depthValues[pidx];

					// A stored depth of zero means nothing was drawn there yet; otherwise the
					// surface must be at least as close, so equal depths pass.
					if (sdepth == 0.0 || pdepth <= sdepth) {
						srcPixel = srcRaster.getPixel(x, y, srcPixel);
						// With four or more samples, a zero fourth sample marks a fully
						// transparent source pixel, which is skipped; three-sample sources always
						// pass.
						if (srcPixel.length <= 3 || srcPixel[3] != 0) {
							isEmpty = false;
						}
						else {
							isEmpty = true;
						}
					}
					else {
						isEmpty = true;
					}

				}

				// === Render color (with transparency) ===

				if (!isEmpty) {

					// Transparency 0.0 copies the source; transparency 1.0 takes neither branch
					// and keeps the destination samples as read.
					if (transparency == 0.0) {
						int length = Math.min(srcPixel.length, dstPixel.length);
						for (int s = 0; s < length; s++) dstPixel[s] = srcPixel[s];
					}
					else if (transparency != 1.0) {

						int size = Math.min(srcPixel.length, dstPixel.length);
						double dA = 1.0 - transparency;

						for (int s = 0; s < size; s++) {
							int sP = srcPixel[s];
							int dP = dstPixel[s];
							// Transparency weights the destination: at 0.25, source 200 and
							// destination 100 give 200 * 0.75 + 100 * 0.25 = 175.
							double nP = sP * dA + dP * transparency;
							dstPixel[s] = (int) nP;
						}

					}

					// Samples the source lacks, such as a fourth sample for a three-sample source,
					// are set with all bits on.
					for (int s = srcPixel.length; s < dstPixel.length; s++) {
						dstPixel[s] = 0xFFFFFFFF;
					}

					outRaster.setPixel(x, y, dstPixel);

					erasePixel = false;

				}

				if (erasePixel) {
					dstPixel = dstRaster.getPixel(x, y, dstPixel);
					outRaster.setPixel(x, y, dstPixel);
				}

			}
		}

	}

	/**
	 * Dispose memory.
	 */

	@Override
	public final void dispose() {
		composite = null;
		srcColorModel = null;
		dstColorModel = null;
		hints = null;
	}

}
