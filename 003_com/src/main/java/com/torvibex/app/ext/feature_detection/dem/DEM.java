/*
 * Holds a height raster with its pixel-to-world transform, CRS and invalid value, and answers
 * height queries at arbitrary coordinates. getDEM builds an instance from a georeferenced raster
 * file, reading the samples only for small rasters. The constructors precompute the inverse
 * transform that getDEMHeight uses to map a world position to fractional pixel coordinates before
 * bilinearly interpolating the four surrounding samples. Positions outside the raster, or touching
 * an invalid sample, yield null rather than a number.
 */
package com.torvibex.app.ext.feature_detection.dem;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.tool.image.images.FileImage;
import com.torvibex.tool.image.images.RasterImage;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.message.Message;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.io.File;

public class DEM {

    /**
     * Rasters of this many pixels or more are not read into memory. Even exactly 1024 x 1024 is
     * skipped, leaving rasterSamples null so that isValid reports false.
     */
    private static int maxInMemoryPixels = 1024 * 1024;

    protected int rasterWidth;
    protected int rasterHeight;
    /**
     * Row-major samples, where index = column + rasterWidth * row. The array is null when getDEM
     * skipped reading.
     */
    protected double[] rasterSamples;
    protected String rasterCRS;
    protected AffineTransform pixelsToWorld;
    protected AffineTransform worldToPixels;
    protected Double invalidValue;

    private FileImage image;
    protected Point2D.Double topLeftWorld;
    protected Point2D.Double bottomLeftWorld;


    protected String filename;

    /**
     * worldToPixels is computed once here. If pixelsToWorld cannot be inverted, the error is
     * printed and worldToPixels stays null.
     */
    public DEM(int rasterWidth, int rasterHeight, double[] rasterSamples, AffineTransform pixelsToWorld, String crs, double invalidValue) {
        this.rasterWidth = rasterWidth;
        this.rasterHeight = rasterHeight;
        this.rasterSamples = rasterSamples;
        this.pixelsToWorld = pixelsToWorld;
        try {
            this.worldToPixels = this.pixelsToWorld.createInverse();
        } catch (NoninvertibleTransformException e) {
            e.printStackTrace();
        }
        this.rasterCRS = crs;
        this.invalidValue = invalidValue;
    }

    /**
     * Same as the other constructor, but also keeps the file image the samples came from.
     */
    public DEM(FileImage image, int rasterWidth, int rasterHeight, double[] rasterSamples, AffineTransform pixelsToWorld, String crs, double invalidValue) {
        this.image = image;
        this.rasterWidth = rasterWidth;
        this.rasterHeight = rasterHeight;
        this.rasterSamples = rasterSamples;
        this.pixelsToWorld = pixelsToWorld;
        try {
            this.worldToPixels = this.pixelsToWorld.createInverse();
        } catch (NoninvertibleTransformException e) {
            e.printStackTrace();
        }
        this.rasterCRS = crs;
        this.invalidValue = invalidValue;
    }

    /**
     * Transforms pos from crs into the raster CRS and maps it to fractional pixel coordinates. It
     * then interpolates bilinearly between the pixel at the truncated position and its right,
     * lower and lower-right neighbours, which requires rasterSamples to be loaded.
     */
    public Double getDEMHeight(Coordinate pos, String crs) throws Exception {
        Point2D.Double imgPos;

        Coord3dDouble trr = CRSTransform.transformCoordinate(pos, crs, rasterCRS);
        Point2D.Double worldPos = new Point2D.Double(trr.getX(), trr.getY());
        Point2D.Double pixelPos = new Point2D.Double();
        worldToPixels.transform(worldPos, pixelPos);
        imgPos = pixelPos;

        Point2D.Double pp = imgPos;

        Double result = null;
        int totalX = (int)pp.x;
        int totalY = (int)pp.y;

        // The cell and its +1 neighbours must all lie inside the raster, so points in the last
        // column or row are treated as outside.
        if(totalX < 0 || totalY < 0 || totalX + 1 >= this.rasterWidth || totalY + 1 >= this.rasterHeight)
            result = null;
        else {
            // The weights come from the fractional offsets. At pixel (2.25, 3.5) they are 0.375
            // top-left, 0.125 top-right, 0.125 bottom-right and 0.375 bottom-left, summing to 1.
            double xf = pp.x - totalX;
            double yf = pp.y - totalY;
            double x1f = 1.0 - xf;
            double y1f = 1.0 - yf;

            double a11 = rasterSamples[totalX + rasterWidth * totalY];
            double b11 = rasterSamples[totalX + 1 + rasterWidth * totalY];
            double a12 = rasterSamples[totalX + 1 + rasterWidth * (totalY+1)];
            double b12 = rasterSamples[totalX + rasterWidth * (totalY+1)];

            // A single invalid corner makes the whole interpolated value null, rather than being
            // left out of the average.
            if(isInvalid(a11) || isInvalid(b11) || isInvalid(a12) || isInvalid(b12))
                result = null;
            else {
                result = x1f * y1f * a11 + xf * y1f * b11 + xf * yf * a12 + x1f * yf * b12;
            }
        }

        if (result == null || result.doubleValue() == this.invalidValue.doubleValue()) // if point is outside of the dem or has invalid value, result is null
            return null;
        else
            return (result);
    }

    /**
     * Uses exact equality with the invalid value, with no tolerance.
     */
    private boolean isInvalid(double sample) {
        if(sample == this.invalidValue)
            return true;
        return false;
    }

    public boolean isValid() {
        if (this.rasterSamples == null)
            return false;
        else
            return true;
    }

    /**
     * Uses the pixel corners (0, 0) and (rasterWidth, rasterHeight), the outer edges of the last
     * pixels, so the box covers the full raster area. The bounds are then converted in place from
     * the raster CRS into crs.
     */
    public SpatialBounds getDEMSpatialBounds(String crs) {
        Point2D.Double topLeftPixel = new Point2D.Double(0, 0);
        Point2D.Double bottomRightPixel = new Point2D.Double(rasterWidth, rasterHeight);
        Point2D.Double imgPosA = new Point2D.Double();
        Point2D.Double imgPosB = new Point2D.Double();
        pixelsToWorld.transform(topLeftPixel, imgPosA);
        pixelsToWorld.transform(bottomRightPixel, imgPosB);
        Coordinate coords[] = new Coordinate[2];
        coords[0] = new Coord2dDouble(imgPosA.getX(), imgPosA.getY());
        coords[1] = new Coord2dDouble(imgPosB.getX(), imgPosB.getY());

        SpatialBounds bnds = SpatialBounds.fromCoordinateList(coords);
        bnds.transformCRS(rasterCRS, crs);
        return bnds;
    }

    /**
     * Returns null, after a message or a printed stack trace, when the path is null or missing,
     * the image cannot be opened or read, or the georeference or CRS cannot be read. The invalid
     * value comes from the image's missing-value setting.
     */
    public static DEM getDEM(String logTag, String filePath) {
        if(filePath == null)
            return null;

        File file = new File(filePath);
        if (!file.exists()) {
            Message.print(logTag, "Error: dem filepath does not exist.");
            return null;
        }

        FileImage image = null;
        try {
            image = new FileImage(filePath);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        int rasterWidth = image.getWidth();
        int rasterHeight = image.getHeight();
        double invalidValue = image.getColorModel().getMissingValue();

        double[] rasterSamples = null;
        if(rasterWidth * rasterHeight < maxInMemoryPixels) {
            try {
                rasterSamples = RasterImage.readDoubleImage(image, 0);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        // The image is closed once the samples are read, but the reference is still passed to the
        // DEM.
        image.close(true);

        AffineTransform pixelsToWorld = null;
        try {
            pixelsToWorld = GeoreferenceFile.read(filePath);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        String crs = null;
        try {
            crs = DataSetCRS.getResourceCRS(filePath);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return new DEM(image, rasterWidth, rasterHeight, rasterSamples, pixelsToWorld, crs, invalidValue);
    }

    public String getCRS() {
        return rasterCRS;
    }

    /**
     * Lazily computes and caches the world position of pixel (0, 0); the cached value is kept even
     * if pixelsToWorld is later replaced.
     */
    protected Point2D.Double getTopLeftWorld() {
        if(topLeftWorld == null) {
            topLeftWorld = new Point2D.Double();
            pixelsToWorld.transform(new Point2D.Double(0, 0), topLeftWorld);
        }
        return topLeftWorld;
    }

    protected void setFilename(String filename) {
        this.filename = filename;
    }
}
