/*
 * Presents a single-band height raster as a three-band 8-bit RGB image by colouring each height
 * through HeightAsColor. Width, height and geo transform are taken from the wrapped raster, so
 * both images share the same pixel grid. grab reads the same rectangle from the raster and writes
 * one colour per pixel into a new RGB raster. close releases the wrapped raster and drops it, so
 * the instance cannot be used after that.
 */
package com.torvibex.orbit.tool.image;

import com.torvibex.tool.image.BufferedImageFactory;
import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.StandardModels;
import com.torvibex.tool.image.raster.RasterCursor;
import com.torvibex.tool.image.sample.SampleValue;
import com.torvibex.tool.image.sample.SpecialSamples;
import com.torvibex.tool.image.util.HeightAsColor;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * HeightRasterAsColorImage converts a single-band image into a
 * height-as-color image.
 */

public final class HeightRasterAsColorImage
    implements StandardImage
{
    /**
     * Height raster
     */
    private StandardImage heightRaster;

    /**
     * Creates an instance of HeightRasterAsColorImage
     *
     * @param heightRaster Height raster
     */
    public HeightRasterAsColorImage(StandardImage heightRaster)
    {
        this.heightRaster = heightRaster;
    }

    /**
     * Returns the original height raster
     */
    public final StandardImage getHeightRaster()
    {
        return heightRaster;
    }

    /**
     * @see StandardImage#getWidth
     */
    @Override
    public final int getWidth()
    {
        return heightRaster.getWidth();
    }

    /**
     * @see StandardImage#getHeight
     */
    @Override
    public final int getHeight()
    {
        return heightRaster.getHeight();
    }

    /**
     * @see StandardImage#getSampleModel
     */
    @Override
    public final ImageSampleModel getSampleModel()
    {
        return StandardModels.SM_3BAND_8BIT;
    }

    /**
     * @see StandardImage#getColorModel
     */
    @Override
    public final ImageColorModel getColorModel()
    {
        return StandardModels.CM_RGB;
    }

    /**
     * @see StandardImage#getGeoTransform
     */
    @Override
    public final AffineTransform getGeoTransform()
    {
        return heightRaster.getGeoTransform();
    }

    /**
     * Converts a rectangular image fragment
     */
    @Override
    public final ImageSampleRaster grab(int x0, int y0, int width, int height)
        throws Exception
    {
        ImageSampleRaster data =
            getSampleModel().createRaster(
                width, height,
                getColorModel()
            );

        // k moves three bytes per pixel, row after row, so the writes fill the buffer as
        // consecutive R, G, B triples in raster order.
        byte[] dest = (byte[]) data.getBuffer();
        int k = 0;
        ImageSampleRaster heightData = heightRaster.grab(
            x0, y0, width, height
        );
        SpecialSamples heightSpecial =
            heightData.getColorModel().getSpecialSamples();
        RasterCursor c = heightData.createCursor();
        SampleValue sample = SampleValue.create(0.0);

        for (int y = 0; y < height; y += 1){
            // The cursor is reset at the start of each row, so the raster's own row layout never
            // shifts the read position.
            c.setPosition(0,y);
            for (int x = 0; x < width; x += 1){
                // Only band 0 is read. Any other bands of the height raster are ignored.
                heightData.getSample(c, 0, sample, heightSpecial);
                double height0 = sample.getValue();

                int rgb =
                    HeightAsColor.toColor(
                        height0, 0.0
                    );

                // The shift and the byte cast keep one colour channel each. For example, rgb
                // 0x123456 stores 0x12, 0x34 and 0x56.
                dest[k++] = (byte) (rgb >> 16);
                dest[k++] = (byte) (rgb >> 8);
                dest[k++] = (byte) rgb;

                c.next();
            }
        }

        // The height tile is no longer needed here because its colours have already been copied
        // into dest.
        heightData.close();
        return data;
    }

    /**
     * Creates a color pixel from a height
     *
     * @param height Height
     *
     * @return 24 bit color pixel
     */
    public static SampleValue[] createHeightPixel(double height)
    {
        int rgb =
            HeightAsColor.toColor(
                height, 0.0
            );

        SampleValue[] pixel = new SampleValue[3];
        // Masking with 0xFF keeps each channel as an unsigned 0 to 255 value. For example, a red
        // byte of 0xC8 becomes 200, where the byte cast in grab would give -56.
        pixel[0] = SampleValue.create((rgb >> 16) & 0x000000FF);
        pixel[1] = SampleValue.create((rgb >> 8) & 0x000000FF);
        pixel[2] = SampleValue.create((rgb) & 0x000000FF);

        return pixel;
    }

    /**
     * Returns a BufferedImage for this instance
     */
    @Override
    public final BufferedImage asBufferedImage()
        throws Exception
    {
        return BufferedImageFactory.create(this);
    }

    /**
     * Releases internal image objects
     */
    @Override
    public final void close(boolean flag)
    {
        // The flag is passed on unchanged. The null check lets close be called a second time
        // without failing.
        if (heightRaster != null){
            heightRaster.close(flag);
        }

        heightRaster = null;
    }
}
