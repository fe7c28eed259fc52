package com.torvibex.orbit.tool.height;

import com.torvibex.tool.image.BufferedImageFactory;
import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.raster.RasterCursor;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

/**
 * Raster implementation based on a height model. A grab operation calculates
 * the world location of each pixel and evaluates the height model there.
 *
 */
public final class HeightRaster
  implements StandardImage {

    /**
     * The missing value for grids, used for pixels without a height.
     */
    public final static float MISSING_VALUE = -999999.0f;


    /* The height model of this raster */
    private HeightModel heightModel;

    /* The geo-transform mapping pixel to world coordinates */
    private AffineTransform transform;

    /* The width and height of the raster */
    private int width;
    private int height;

    /* The image model of the raster */
    private ImageSampleModel sampleModel;

    /* The color model of the raster */
    private ImageColorModel colorModel;

    /**
     * Creates a new height raster. The pixel positions are mapped
     * to model coordinates using the affine transform.
     *
     * @param model     HeightModel to use
     * @param transform Transformation from pixel to world
     * @param width     Raster width in pixel
     * @param height    Raster height in pixel
     */
    public HeightRaster(HeightModel model, AffineTransform transform,
                        int width, int height) {
        this.heightModel = model;
        this.transform = transform;
        this.width = width;
        this.height = height;

        // Create the image model (single band, sample type 108)
        this.sampleModel = new ImageSampleModel(1, 1,
          108, 4,
          false);
        // The color model uses MISSING_VALUE as its no-data value, the same value grab writes for
        // pixels without height, so the two must stay equal. A real height of exactly -999999
        // cannot be told apart from a missing one.
        this.colorModel = new ImageColorModel(
          new String[]{"Gray"},
          null, null, MISSING_VALUE, false);
    }


    /**
     * Returns the width of the image in pixels.
     */
    @Override
	public final int getWidth() {
        return this.width;
    }


    /**
     * Returns the height of the image in pixels.
     */
    @Override
	public final int getHeight() {
        return this.height;
    }


    /**
     * Returns the sample model of this image.
     */
    @Override
	public final ImageSampleModel getSampleModel() {
        return this.sampleModel;
    }


    /**
     * Returns the color model of this image.
     */
    @Override
	public final ImageColorModel getColorModel() {
        return this.colorModel;
    }


    /**
     * Returns the transform mapping the pixel positions of the current region
     * to world coordinates.
     */
    @Override
	public final AffineTransform getGeoTransform() {
        return this.transform;
    }


    /**
     * Does nothing, as this image holds no resources.
     */
    @Override
	public final void close(boolean commit) {
    }


    /**
     * Read data from the image source and returns it as a ImageRaster.
     *
     * @param x      X location in the image
     * @param y      Y location in the image
     * @param width  Width of the sub image
     * @param height Height of the sub image
     * @return ImageRaster containing the grabbed data
     */
    @Override
	public final ImageSampleRaster grab(int x, int y, int width, int height)
      throws Exception {

        // Create new image
        ImageSampleRaster image = getSampleModel().createRaster(width, height,
          this.getColorModel());

        // Variables for the coordinates
        Point2D.Double p1 = new Point2D.Double();
        Point2D.Double p2 = new Point2D.Double();

        // The image cursor
        RasterCursor cursor = image.createCursor();
        float value;

        // Read the data
        for (int y0 = 0; y0 < height; y0++) {
            // Each row restarts the cursor at column 0 instead of relying on next() to wrap.
            cursor.setPosition(0, y0);

            for (int x0 = 0; x0 < width; x0++) {
                // Calculate the model location of the pixel
                p1.x = x + x0 + 0.5;
                p1.y = y + y0 + 0.5;

                // Calculate the world location
                this.transform.transform(p1, p2);
                // Reset for every pixel so a value from the previous pixel never carries over.
                value = MISSING_VALUE;

                // Evaluate the model if possible
                if (this.heightModel.hasHeight(p2.x, p2.y)) {
                    // The double height is narrowed to float, the type stored by setFloat4.
                    value = (float) this.heightModel.getHeight(p2.x, p2.y);
                }

                // Set the value and advance
                image.setFloat4(cursor, 0, value);
                cursor.next();
            }
        }

        return image;
    }


    /**
     * Creates a BufferedImage for this image.
     */
    @Override
	public final BufferedImage asBufferedImage() throws Exception {
        return BufferedImageFactory.create(this);
    }

}
