package com.torvibex.orbit.core.render.graphics;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.surface.ObjectColorSpace;
import com.torvibex.orbit.core.object.surface.ObjectSurface;
import com.torvibex.orbit.core.render.RenderObject;
import com.torvibex.orbit.core.render.ViewClip;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.buffer.ViewBuffer;
import com.torvibex.tool.mutable.MInteger;

import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * DepthCompositeContext : context for depth composite.
 */

final class DepthCompositeContext
implements CompositeContext {

	private DepthComposite composite;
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

	DepthCompositeContext(DepthComposite composite, ColorModel srcColorModel, ColorModel dstColorModel, RenderingHints hints) {
		this.composite = composite;
		this.srcColorModel = srcColorModel;
		this.dstColorModel = dstColorModel;
		this.hints = hints;
	}

	/**
	 * Shade the source pixel and blend it with the destination pixel.
	 * @param srcPixel Source pixel
	 * @param luminance Luminance (shade factor)
	 * @param dstPixel Destination pixel
	 * @param alpha Weight of the destination pixel (0.0 replaces it)
	 */

	private static void shadeAndBlend(int[] srcPixel, double luminance, int[] dstPixel, double alpha) {

		// dst = shaded * (1.0 - alpha) + dst * alpha

		if (alpha == 0.0) {
			for (int s = 0; s < srcPixel.length; s++) {
				dstPixel[s] = ObjectColorSpace.shadeColorSample(srcPixel[s], luminance);
			}
		}
		else if (alpha != 1.0) {
			double dA = 1.0 - alpha;
			for (int s = 0; s < srcPixel.length; s++) {
				int ns = ObjectColorSpace.shadeColorSample(srcPixel[s], luminance);
				// For example, alpha 0.25 with shaded 200 and destination 40 gives 200 * 0.75 + 40
				// * 0.25 = 160.
				dstPixel[s] = (int) (ns * dA + dstPixel[s] * alpha);
			}
		}

		// Samples the source lacks, such as alpha when the source has only three, are written with
		// all bits set.
		for (int s = srcPixel.length; s < dstPixel.length; s++) {
			dstPixel[s] = 0xFFFFFFFF;
		}

	}

	/**
	 * Write a shaded object color into the destination pixel, copying the
	 * extra source samples.
	 * @param srcRGB Object RGB color
	 * @param luminance Luminance (shade factor)
	 * @param srcPixel Source pixel
	 * @param dstPixel Destination pixel
	 */

	private static void shadePixel(int srcRGB, double luminance, int[] srcPixel, int[] dstPixel) {

		// A luminance of 0.0 skips shading and keeps the object color as it is.
		if (luminance != 0.0) srcRGB = ObjectColorSpace.shadeColor(srcRGB, luminance);

		// Only the first three samples come from the object color, read as RGB from bits 16-23,
		// 8-15 and 0-7; 0x336699 gives 0x33, 0x66, 0x99.
		dstPixel[0] = (srcRGB >> 16) & 0x000000FF;
		dstPixel[1] = (srcRGB >>  8) & 0x000000FF;
		dstPixel[2] = (srcRGB >>  0) & 0x000000FF;

		// Samples from index 3 on are copied unchanged from the source.
		for (int s = 3; s < srcPixel.length; s++) {
			dstPixel[s] = srcPixel[s];
		}

		for (int s = srcPixel.length; s < dstPixel.length; s++) {
			dstPixel[s] = 0xFFFFFFFF;
		}

	}

	/**
	 * Compose the source sample with destination sample.
	 * @param srcRaster Source raster
	 * @param dstRaster Destination raster
	 * @param outRaster Output raster
	 */

	@Override
	public final void compose(Raster srcRaster, Raster dstRaster, WritableRaster outRaster) {

		// The negated translation maps raster coordinates to view pixel coordinates, which index
		// the depth buffer; a translation of -100 maps raster x 5 to px 105.
		int rX = -outRaster.getSampleModelTranslateX();
		int rY = -outRaster.getSampleModelTranslateY();

		ViewBuffer viewBuffer = composite.getGraphics().getViewBuffer();
		ObjectSurface objectSurface = composite.getGraphics().getObjectSurface();
		ViewProjection projection = composite.getGraphics().getProjection();
		float[] depthValues = composite.getGraphics().getViewBuffer().getDepthBuffer().getBuffer();

		ViewClip viewClip = composite.getGraphics().getViewBuffer().getDefinition().getViewClip();
		// The scratch point and line are allocated only when a view clip exists, and are reused
		// for every pixel.
		OPoint3D cp = viewClip == null ? null : OPoint3D.create();
		OLine3D cl = viewClip == null ? null : OLine3D.create();

		int x1 = dstRaster.getMinX();
		int y1 = dstRaster.getMinY();
		int x2 = x1 + dstRaster.getWidth();
		int y2 = y1 + dstRaster.getHeight();

		int[] srcPixel = null;
		int[] dstPixel = null;

		MInteger objectColor = null;
		// A non-null objectColor makes the per-pixel code paint a color read from it after each
		// getObjectDepth call, instead of the source color.
		if (objectSurface.hasObjectColor()) objectColor = new MInteger(0);

		// Luminance and transparency are read once per compose call, so a change made during
		// drawing applies from the next call on.
		double luminance = objectSurface.getLuminance(projection);
		double transparency = composite.getGraphics().getTransparency();

		for (int y = y1; y < y2; y++) {
			for (int x = x1; x < x2; x++) {

				dstPixel = dstRaster.getPixel(x, y, dstPixel);

				int px = rX + x;
				int py = rY + y;
				// Row-major index into the depth buffer; px 5, py 2 and width 640 give 1285. There
				// is no bounds check, so px and py must lie inside the projection.
				int pidx = py * projection.getWidth() + px;
				double pdepth;

				// === Depth calculation

				pdepth = objectSurface.getObjectDepth(projection, px, py, objectColor);

				// Points outside the view clip get depth 0.0, which marks them as empty below.
				if (viewClip != null && pdepth > 0.0) {
					projection.getWorldPosition(px, py, pdepth, cp, cl);
					if (!viewClip.isPointVisible(cp, null)) pdepth = 0.0;
				}

				// A depth of 0.0 or less means the surface has no point at this pixel.
				boolean isEmpty = (pdepth <= 0.0);

				// === Get screen depth ===

				double sdepth;

				if (!isEmpty) {

					sdepth = depthValues[pidx];

					// A stored depth of 0.0 means nothing has been drawn yet. Otherwise the pixel
					// wins when it is as close or closer, so equal depths overwrite.
					if (sdepth == 0.0 || pdepth <= sdepth) {
						srcPixel = srcRaster.getPixel(x, y, srcPixel);
						// A source alpha sample of 0 skips the pixel; a source with three samples
						// or fewer always counts as painted.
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

				// === Render color ===

				if (!isEmpty) {

					if (objectColor != null) {

						shadePixel(objectColor.get(), luminance, srcPixel, dstPixel);
						outRaster.setPixel(x, y, dstPixel);
						// Depth is written only for opaque output, so later pixels test against
						// the closest opaque one.
						depthValues[pidx] = (float) pdepth;

					}
					else {

						// Translucent pixels go to the transparency buffer with their depth
						// instead of the output raster, and leave the depth buffer untouched.
						if (transparency != 0.0) {
							int pxRGB = srcPixel[0];
							pxRGB = ObjectColorSpace.shadeColorSample(pxRGB, luminance);
							int pxG = srcPixel[1];
							pxG = ObjectColorSpace.shadeColorSample(pxG, luminance);
							int pxB = srcPixel[2];
							pxB = ObjectColorSpace.shadeColorSample(pxB, luminance);
							// For example, transparency 0.5 gives 127, since 127.5 is truncated.
							int atA = (int) (transparency * 255.0);
							pxRGB = (atA << 24) | (pxRGB << 16) | (pxG << 8) | (pxB);
							viewBuffer.getTransparencyBuffer().addPixel(px, py, pxRGB, (float) pdepth);
						}
						else {
							// Only reached with transparency 0.0, so shadeAndBlend replaces the
							// destination samples.
							shadeAndBlend(srcPixel, luminance, dstPixel, transparency);
							outRaster.setPixel(x, y, dstPixel);
							depthValues[pidx] = (float) pdepth;
						}

					}

				}
				else {

					// Unpainted pixels copy the destination through, so every output pixel gets a
					// value.
					dstPixel = dstRaster.getPixel(x, y, dstPixel);
					outRaster.setPixel(x, y, dstPixel);

				}

				// === Register for elements === 

				RenderObject selObject = composite.getGraphics().getRenderObject();

				// The selection check runs for every pixel of the raster, painted or not.
				if (selObject != null) {
					selObject.checkViewSelectionAtPixel(px, py);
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
