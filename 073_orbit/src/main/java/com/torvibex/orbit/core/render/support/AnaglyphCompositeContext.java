/*
 * Compositing context that blends source into destination pixel by pixel. A left composite changes
 * only band 0 and a right one only bands 1 and 2, and every other band is copied from the
 * destination unchanged.
 */
package com.torvibex.orbit.core.render.support;

import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

final class AnaglyphCompositeContext implements CompositeContext {

    private AnaglyphComposite composite;
    private ColorModel sourceColorModel;
    private ColorModel destColorModel;
    private RenderingHints hints;

    AnaglyphCompositeContext (AnaglyphComposite composite, ColorModel sourceColorModel, ColorModel destColorModel, RenderingHints hints) {
        this.composite = composite;
        this.sourceColorModel = sourceColorModel;
        this.destColorModel = destColorModel;
        this.hints = hints;
    }

    @Override
    public final void compose (Raster src, Raster dstRaster, WritableRaster outRaster) {
        int left = dstRaster.getMinX ();
        int top = dstRaster.getMinY ();
        int right = left + dstRaster.getWidth ();
        int bottom = top + dstRaster.getHeight ();
        int[] sourcePixel = null;
        int[] destPixel = null;
        double alpha = composite.getAlpha ();
        double oneMinusAlpha = 1.0 - alpha;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                sourcePixel = src.getPixel (x, y, sourcePixel);
                destPixel = dstRaster.getPixel (x, y, destPixel);

                // Each blended band is alpha * source + (1 - alpha) * destination, truncated and
                // masked to 8 bits; for alpha 0.5, source 200 and destination 100 the band becomes
                // 150.
                if (composite.isLeft ()) {
                    // red
                    destPixel[0] = ((int) (alpha * sourcePixel[0] + oneMinusAlpha * destPixel[0])) & 0x000000FF;
                }
                else {
                    // green
                    destPixel[1] = ((int) (alpha * sourcePixel[1] + oneMinusAlpha * destPixel[1])) & 0x000000FF;
                    // blue
                    destPixel[2] = ((int) (alpha * sourcePixel[2] + oneMinusAlpha * destPixel[2])) & 0x000000FF;
                }
                // destPixel still holds the destination values for the bands left untouched, so
                // they pass through to the output.
                outRaster.setPixel (x, y, destPixel);
            }
        }
    }

    @Override
    public final void dispose () {

    }

}
