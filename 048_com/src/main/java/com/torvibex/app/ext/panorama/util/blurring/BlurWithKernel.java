/*
 * Blurs a rectangular area of an image by convolving each pixel with a java.awt.image.Kernel,
 * optionally wrapping around the horizontal and vertical edges. applyKernel first computes every
 * output pixel from the base image into a scratch array and only then writes them to the blurred
 * image. locatePixel maps coordinates into range in both passes, and convolvePixel computes the
 * weighted average.
 */
package com.torvibex.app.ext.panorama.util.blurring;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.Kernel;

public final class BlurWithKernel {
  
  private BlurWithKernel() {
    /* Void */
  }
  
  /* Locates a pixel */
  private static boolean locatePixel(BufferedImage image, int ix, int iy, Point pixel, boolean cyclicx, boolean cyclicy) {
    pixel.x = ix;
    if (!cyclicx) {
      if (ix < 0) return false;
      if (ix >= image.getWidth()) return false;
    }
    else {
      while (pixel.x < 0) pixel.x += image.getWidth();
      while (pixel.x>= image.getWidth()) pixel.x -= image.getWidth();
    }
    pixel.y = iy;
    if (!cyclicy) {
      if (iy < 0) return false;
      if (iy >= image.getHeight()) return false;
    }
    else {
      while (pixel.y < 0) pixel.y += image.getHeight();
      while (pixel.y >= image.getHeight()) pixel.y -= image.getHeight();
    }
    return true;
  }

  /* Applies a filter to a pixel */
  private static int convolvePixel(BufferedImage image, int ix, int iy, Kernel kernel, float[] data, boolean cyclicx, boolean cyclicy, Point pixel) {
    float red = 0;
    float green = 0;
    float blue = 0;
    float totalw = 0;
    for (int iky = 0; iky < kernel.getHeight(); iky++) {
      for (int ikx = 0; ikx < kernel.getWidth(); ikx++) {
        float w = data[iky * kernel.getWidth() + ikx];
        
        if (!locatePixel(image, ix + ikx - kernel.getXOrigin(), iy + iky - kernel.getYOrigin(), pixel, cyclicx, cyclicy)) continue;
        
        int valueArgbf = image.getRGB(pixel.x, pixel.y);
        red += w * ((valueArgbf >> 16) & 0xFF);
        green += w * ((valueArgbf >> 8) & 0xFF);
        blue += w * (valueArgbf & 0xFF);
        totalw += w;
      }
    }
    float invw = 1f / totalw;
    int intr = Math.round(red * invw);
    int intg = Math.round(green * invw);
    int intb = Math.round(blue * invw);
    if (intr < 0) {intr = 0;} 
    else if (intr > 255) {intr = 255;}
    if (intg < 0) {intg = 0;} 
    else if (intg > 255) {intg = 255;}
    if (intb < 0) {intb = 0;} 
    else if (intb > 255) {intb = 255;}
    return 0xFF000000 | (intr << 16) | (intg << 8) | intb;
  }
     
  /* Applies a filter to the area of an image */
  public static void applyKernel(BufferedImage base, BufferedImage blurred, Rectangle area, Kernel kernel, boolean cyclicx, boolean cyclicy) {
    if (blurred.getWidth() != base.getWidth()) throw new IllegalArgumentException("BlurWithKernel : Different image widths " + blurred.getWidth() + " vs " + base.getWidth());
    if (blurred.getHeight() != base.getHeight()) throw new IllegalArgumentException("BlurWithKernel : Different image heights " + blurred.getHeight() + " vs " + base.getHeight());
    
    if (base.getWidth() <= 0) return;
    if (base.getHeight() <= 0) return;
    if (area.width <= 0) return;
    if (area.height <= 0) return;
     
    float data[] = kernel.getKernelData(null);
    Point pixel = new Point();
    
    // Buffering the results before writing means that, even if base and blurred are the same
    // image, no pixel is computed from an already blurred neighbour. Entries for area pixels
    // outside a non-wrapping image stay 0 and are skipped again in the write pass.
    int wpixels[] = new int[area.width * area.height];
    for (int iy = 0; iy < area.height; iy++) {
      for (int ix = 0; ix < area.width; ix++) {
        if (!locatePixel(base, area.x + ix, area.y + iy, pixel, cyclicx, cyclicy)) continue;
        int w = convolvePixel(base, pixel.x, pixel.y, kernel, data, cyclicx, cyclicy, pixel);
        wpixels[iy * area.width + ix] = w;
      }
    }
    
    for (int iy = 0; iy < area.height; iy++) {
      for (int ix = 0; ix < area.width; ix++) {
        if (!locatePixel(base, area.x + ix, area.y + iy, pixel, cyclicx, cyclicy)) continue;
        blurred.setRGB(pixel.x, pixel.y, wpixels[iy * area.width + ix]);
      }
    }

  }
  
}
