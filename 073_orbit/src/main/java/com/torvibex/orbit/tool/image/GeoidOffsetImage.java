/*
 * Wraps a height raster so that grab returns fragments whose valid band-0 samples are shifted by
 * sign times a geoid height. The constructor loads the whole geoid grid into geoidSamples and
 * prepares two mappings. One is an optional CRS transform from the raster's CRS to the geoid's,
 * and the other is the inverse geoid geotransform, which turns those positions into grid
 * positions. grab maps each pixel center through geoTransform to world coordinates, and
 * getGeoidHeight applies both mappings and interpolates. Size, sample model and color model come
 * from the wrapped raster, and close releases it.
 */
package com.torvibex.orbit.tool.image;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.vertical.GenericVerticalGrid;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.tool.image.BufferedImageFactory;
import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.images.FileImageMR;
import com.torvibex.tool.image.raster.RasterCursor;
import com.torvibex.tool.image.sample.SampleValue;
import com.torvibex.tool.image.sample.SpecialSamples;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.message.Message;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

/**
 * GeoidOffsetImage adds the geoid height, times a sign, to every valid sample of a height raster:
 * +1 turns orthometric heights into ellipsoid heights, -1 the reverse. The geoid file is a
 * georeferenced single-band raster whose resource CRS (4326 when none is set) gives its positions;
 * it is sampled bilinearly at each pixel center.
 */
public final class GeoidOffsetImage
    implements StandardImage
{
    /**
     * Not final, because close clears it.
     */
    private StandardImage heightRaster;
    private final AffineTransform geoTransform;
    /**
     * Multiplies the geoid height: a sample of 100 with a geoid of 45 gives 145 for +1 and 55 for
     * -1.
     */
    private final double sign;
    /**
     * Null when CRSTransform.isNeeded gives no transform; positions are then used unchanged.
     */
    private final CRSTransform toGeoidCRS;
    private final AffineTransform worldToGeoid;
    private final int geoidWidth;
    private final int geoidHeight;
    private final double[] geoidSamples;

    public GeoidOffsetImage(StandardImage heightRaster, AffineTransform geoTransform, String crs, String geoidFile, double sign)
        throws Exception
    {
        this.heightRaster = heightRaster;
        this.geoTransform = geoTransform;
        this.sign = sign;

        StandardImage geoid = new FileImageMR(geoidFile);
        AffineTransform geoidTransform = geoid.getGeoTransform();
        // The geoid image's own geotransform is preferred, and the georeference file read for
        // geoidFile is the fallback.
        if (geoidTransform == null) geoidTransform = GeoreferenceFile.read(geoidFile);
        String geoidCRS = DataSetCRS.getResourceCRS(geoidFile);
        // When no CRS is recorded for the geoid file, "4326" is assumed.
        if (geoidCRS == null) geoidCRS = "4326";
        Message.print("GeoidOffsetImage", "Geoid '" + geoidFile + "' in CRS " + geoidCRS + ", height raster in CRS " + crs);
        toGeoidCRS = CRSTransform.isNeeded(crs, geoidCRS);
        // createInverse throws NoninvertibleTransformException for a singular transform, so a bad
        // geoid georeference fails here rather than during grab.
        worldToGeoid = geoidTransform.createInverse();

        // the whole geoid grid is read once
        geoidWidth = geoid.getWidth();
        geoidHeight = geoid.getHeight();
        // Every later grab reads from this array; the geoid image itself is not kept in a field.
        geoidSamples = GenericVerticalGrid.readSamples(geoid, geoidWidth, geoidHeight);
    }

    /**
     * Geoid height at a world position of the height raster, NaN outside the geoid grid.
     */
    private double getGeoidHeight(double wx, double wy) throws Exception
    {
        double gx = wx;
        double gy = wy;
        if (toGeoidCRS != null) {
            Coord3dDouble g = toGeoidCRS.transform(new Coord3dDouble(wx, wy, 0.0));
            gx = g.getX();
            gy = g.getY();
        }
        return GenericVerticalGrid.interpolate(geoidSamples, geoidWidth, geoidHeight, worldToGeoid, gx, gy);
    }

    @Override
    public final int getWidth()
    {
        return heightRaster.getWidth();
    }

    @Override
    public final int getHeight()
    {
        return heightRaster.getHeight();
    }

    @Override
    public final ImageSampleModel getSampleModel()
    {
        return heightRaster.getSampleModel();
    }

    @Override
    public final ImageColorModel getColorModel()
    {
        return heightRaster.getColorModel();
    }

    @Override
    public final AffineTransform getGeoTransform()
    {
        return geoTransform;
    }

    /**
     * Grabs the height fragment and offsets its valid samples; samples outside the geoid grid are
     * kept as they are.
     */
    @Override
    public final ImageSampleRaster grab(int x0, int y0, int width, int height)
        throws Exception
    {
        ImageSampleRaster data = heightRaster.grab(x0, y0, width, height);
        // Only samples that the special samples of the fragment's color model leave normal are
        // offset; the rest keep their values.
        SpecialSamples special = data.getColorModel().getSpecialSamples();
        RasterCursor c = data.createCursor();
        SampleValue sample = SampleValue.create(0.0);
        Point2D.Double pixel = new Point2D.Double();
        Point2D.Double world = new Point2D.Double();
        for (int y = 0; y < height; y++) {
            // The cursor is reset at the start of each row, and next runs for every sample, offset
            // or not, so the cursor stays in step with x.
            c.setPosition(0, y);
            for (int x = 0; x < width; x++) {
                data.getSample(c, 0, sample, special);
                if (sample.isNormal()) {
                    // The +0.5 picks the pixel center, and x0 and y0 turn the fragment position
                    // into a pixel position in the full raster.
                    pixel.setLocation(x0 + x + 0.5, y0 + y + 0.5);
                    geoTransform.transform(pixel, world);
                    double offset = getGeoidHeight(world.getX(), world.getY());
                    if (!Double.isNaN(offset)) {
                        // Only band 0 is changed.
                        sample.setValue(sample.getValue() + sign * offset);
                        data.setSample(c, 0, sample, special);
                    }
                }
                c.next();
            }
        }
        return data;
    }

    @Override
    public final BufferedImage asBufferedImage()
        throws Exception
    {
        return BufferedImageFactory.create(this);
    }

    @Override
    public final void close(boolean flag)
    {
        // Clearing the field after closing keeps a second call from closing the source again.
        if (heightRaster != null) {
            heightRaster.close(flag);
        }
        heightRaster = null;
    }
}
