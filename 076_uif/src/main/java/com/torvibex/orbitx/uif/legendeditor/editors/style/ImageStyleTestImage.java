/*
 * Supplies a synthetic two-colour indexed image. Pixels inside a centred rectangle half the
 * image's width and height take the first colour, and all others take the second. grab checks that
 * the requested window lies wholly inside the image, then fills a new raster row by row. The image
 * has no geo transform, and close does nothing.
 */
package com.torvibex.orbitx.uif.legendeditor.editors.style;

import com.torvibex.tool.image.BufferedImageFactory;
import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.StandardModels;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

final class ImageStyleTestImage implements StandardImage {

  private int width;
  private int height;
  private Rectangle bounds;
  private int[] colors;

  public ImageStyleTestImage(int width, int height) {
    this.width = width;
    this.height = height;
    // For 32x96 the inner rectangle starts at (8,24) and is 16x48, covering x 8..23 and y 24..71.
    this.bounds = new Rectangle(width/4, height/4, width/2, height/2);
    colors = new int[]{0xFF000000, 0xFFFFFFFF};
  }

  public final int getWidth() {
    return width;
  }

  public final int getHeight() {
    return height;
  }

  public final ImageSampleModel getSampleModel() {
    return StandardModels.SM_BIT;
  }

  public final ImageColorModel getColorModel() {
    // Hands the two colours to the standard indexed colour model as its colour table.
    return StandardModels.CM_INDEXED.setColorTable(colors);
  }

  public final AffineTransform getGeoTransform() {
    return null;
  }

  public final ImageSampleRaster grab(int x, int y, int width, int height) throws Exception {

    // Every bound is checked before allocating: a window reaching outside the image throws rather
    // than being clipped.
    if(x<0) throw new RuntimeException("ImageStyleTestImage : Illegal x "+x);
    if(x>=this.width) throw new RuntimeException("ImageStyleTestImage : Illegal x "+x+", max is "+this.width);

    if(y<0) throw new RuntimeException("ImageStyleTestImage : Illegal y "+y);
    if(y>=this.height) throw new RuntimeException("ImageStyleTestImage : Illegal y "+y+", max is "+this.height);

    if(width<=0) throw new RuntimeException("ImageStyleTestImage : Illegal width "+width);
    if(x+width>this.width) throw new RuntimeException("ImageStyleTestImage : Illegal x+width "+(x+width)+", max is "+this.width);

    if(height<=0) throw new RuntimeException("ImageStyleTestImage : Illegal height "+height);
    if(y+height>this.height) throw new RuntimeException("ImageStyleTestImage : Illegal y+height "+(y+height)+", max is "+this.height);

    ImageSampleRaster raster = getSampleModel().createRaster(width, height, getColorModel());
    int[] buffer = (int[]) raster.getBuffer();
    int dx=x+width, dy=y+height;
    int index=0;
    for(int j=y ; j<dy ; j++) {
      for(int i=x ; i<dx ; i++) {
        // Rectangle.contains excludes the right and bottom edges, so in a 32x96 image pixel
        // (23,24) takes entry 0 while (24,24) takes entry 1.
        int col = bounds.contains(i, j) ? 0 : 1;
        // Each sample is written in row-major order starting at buffer index 0 and holds the
        // colour value itself, not the palette index.
        buffer[index++] = colors[col];
      }
    }

    return raster;

  }

  public final BufferedImage asBufferedImage() throws Exception {
    return BufferedImageFactory.create(this);
  }

  public final void close(boolean discardSource) {
  }
  
}
