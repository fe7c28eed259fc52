package com.torvibex.tool.image;

import com.torvibex.tool.image.raster.BufferedImages;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

/**
 * Implementation of a {@code StandardImage} that pulls its image data
 * from a number of different zoom level layers, each accessed through
 * an image sample model.
 */
public abstract class StandardImageMR
    implements StandardImage {

    private String resourceName = null;
    private AffineTransform geoTransform = null;

    @Override
    public void close(boolean forceClose) {
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public Object getProperty(int level, String name) {
        return null;
    }

    public int getLevelCount() {
        // By default only level 0 exists. Subclasses with more levels must override this.
        return 1;
    }

    public abstract Point2D.Double getImageSize(int level);

    @Override
    public final int getWidth() {
        // The base size comes from level 0 and is truncated to int, so a width of 99.7 reports 99.
        return (int) getImageSize(0).x;
    }

    @Override
    public final int getHeight() {
        return (int) getImageSize(0).y;
    }

    public final int getLevelWidth(int level) {
        return (int) getImageSize(level).x;
    }

    public final int getLevelHeight(int level) {
        return (int) getImageSize(level).y;
    }

    public Point2D.Double getImageOffset(int level) {
        return new Point2D.Double(0.0, 0.0);
    }

    public Point2D.Double getLevelExtent(int level) {
        return getImageSize(level);
    }

    public Point2D.Double getTileSize(int level) {
        return null;
    }

    /**
     * Subclasses should override this method if prefer to implement a
     * different scaling method, or if the image does not start at (0, 0).
     */
    public AffineTransform getLevelTransform(int level) {
        // Scale is two to the power of the level ...
        double scale = 0.0 + (1 << level);

        // The scale is two to the power of the level: level 0 gives 1 and level 3 gives 8, so one
        // level-3 pixel covers an 8 by 8 block of base pixels. Because of the int shift, level
        // must stay within 0 to 30.
        return new AffineTransform(scale, 0.0, 0.0, scale, 0.0, 0.0);
    }

    @Override
    public AffineTransform getGeoTransform() {
        return geoTransform;
    }

    /**
     * Set the geographic transform of the image.
     *
     * @param geoTransform geographic transform
     */
    public void setGeoTransform(AffineTransform geoTransform) {
        this.geoTransform = geoTransform;
    }

    public abstract ImageSampleModel getLevelSampleModel(int level);

    public abstract ImageColorModel getLevelColorModel(int level);

    @Override
    public final ImageSampleModel getSampleModel() {
        return getLevelSampleModel(0);
    }

    @Override
    public final ImageColorModel getColorModel() {
        return getLevelColorModel(0);
    }

    public abstract ImageSampleRaster grabLevel(int level, int x0, int y0,
        int width, int height) throws Exception;

    @Override
    public final ImageSampleRaster grab(int x0, int y0, int width, int height)
        throws Exception {
        // Normally by default we use level 0
        return grabLevel(0, x0, y0, width, height);
    }

    public BufferedImage asBufferedImageLevel(int level) throws Exception {
        // Get the image size ...
        Point2D.Double size = getImageSize(level);
        // Grab the complete image at the specified zoom level ...
        ImageSampleRaster asr;
        // The whole level is grabbed in one call, so memory grows with the width times the height
        // of that level.
        return BufferedImages.create(asr = grabLevel(level, 0, 0, (int) size.x, (int) size.y));
    }

    @Override
    public final BufferedImage asBufferedImage() throws Exception {
        // Normally we grab level 0, ie the base image, when
        // returning a BufferedImage
        return asBufferedImageLevel(0);
    }

}
