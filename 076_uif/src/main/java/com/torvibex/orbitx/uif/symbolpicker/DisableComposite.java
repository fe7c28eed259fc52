package com.torvibex.orbitx.uif.symbolpicker;

import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * A special composite to convert an icon to grayscale.
 * 
 * Only the color of a pixel should be taken in account;
 * fully transparent pixels are left untouched.
 */
 public final class DisableComposite implements Composite {
  /**
   * Create context for icon.
   * @see java.awt.Composite#createContext(java.awt.image.ColorModel, java.awt.image.ColorModel, java.awt.RenderingHints)
   */
  public final CompositeContext createContext(ColorModel srcColorModel,
      ColorModel dstColorModel, RenderingHints hints) {
    return new CompositeContext() {
      /**
       * No-op destructor.
       */
      public void dispose() {}

      /**
       * Compose each pixel and return it.
       * @see java.awt.CompositeContext#compose(java.awt.image.Raster, java.awt.image.Raster, java.awt.image.WritableRaster)
       */
      public final void compose(Raster srcIn, Raster dstIn, WritableRaster dstOut) {
        // Loops over the source size, so dstOut must be at least as large as srcIn.
        for (int x = 0; x < srcIn.getWidth(); x++) {
          for (int y = 0; y < srcIn.getHeight(); y++) {
            // The array is zero-filled and getPixel fills only as many bands as the raster has.
            // For a raster without a fourth band, pixel[3] stays 0 and nothing is written.
            int[] pixel = new int[4];
            srcIn.getPixel(x, y, pixel);	//Get the transparency AND the color ...
            if (pixel[3] != 0) {	//if alpha != 0
              // Integer mean, with alpha kept as it was. Example: (255, 128, 0) gives 383 / 3 =
              // 127. Transparent pixels are skipped, so the destination keeps its own value there.
              int avg = (pixel[0] + pixel[1] + pixel[2]) / 3;	//Calc the mean
              pixel[0] = avg;	//Set rgb...
              pixel[1] = avg;
              pixel[2] = avg;
              dstOut.setPixel(x, y, pixel);	//Set result
            }
          }
        }
      }
    };
  }
}
