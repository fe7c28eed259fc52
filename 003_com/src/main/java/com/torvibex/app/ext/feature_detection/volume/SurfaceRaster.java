package com.torvibex.app.ext.feature_detection.volume;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.tool.Transforms;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.images.FileImage;
import com.torvibex.tool.image.raster.RasterCursor;
import com.torvibex.tool.image.sample.SampleValue;
import com.torvibex.tool.image.sample.SpecialSamples;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.message.Message;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * A surface based on a raster of values.
 */
public final class SurfaceRaster extends Surface {

    /**
     * Heights are stored row-major, width * height values, with cell (x, y) at index x + width *
     * y.
     */
    private int width;
    private int height;
    private double[] heights;
    /**
     * Compared with == throughout, so it only matches cells holding exactly this value.
     */
    private double invalidHeight;

    private String crs;
    private AffineTransform geoTransform;
    private AffineTransform inverseTransform;

    /**
     * Create a surface from a raster.
     *
     * @param crs   The CRS in which the raster is defined
     * @param gt    The geo-transform associated to the raster
     * @param w     The raster width
     * @param h     The raster height
     * @param data  The grid data
     * @param inval The value representing an invalid height
     */
    public SurfaceRaster(String crs, AffineTransform gt, int w, int h, double[] data, double inval) {
        this.crs = crs;
        this.geoTransform = gt;
        this.width = w;
        this.height = h;
        this.heights = data;
        this.invalidHeight = inval;
        // Maps CRS coordinates to fractional pixel coordinates. It is computed once so each height
        // lookup needs only one transform.
        this.inverseTransform = Transforms.createInverse(gt);
    }

    /**
     * Bilinear height that needs all four neighbouring cells. Points in the last row or column, or
     * outside the raster, return d. If any corner is invalid, the result is invalidHeight, not d.
     */
    public final double getSurfaceHeightLER(CRSCoordinate c, double d) throws Exception {
        CRSCoordinate pos = c.transformTo(crs);

        Point2D.Double raster = new Point2D.Double();
        raster.x = pos.getCoordinate().getX();
        raster.y = pos.getCoordinate().getY();
        inverseTransform.transform(raster, raster);
        // For non-negative coordinates the cast truncates to the cell's top-left corner, leaving
        // dx and dy in [0, 1).
        int x = (int) raster.x;
        int y = (int) raster.y;
        // The strict bound against width - 1 and height - 1 keeps x + 1 and y + 1 inside the grid.
        if (x >= 0 && y >= 0 && x < width - 1 && y < height - 1) {
            double dx = raster.x - x;
            double dy = raster.y - y;
            double dx1 = 1 - dx;
            double dy1 = 1 - dy;

            double size0 = heights[x + width * y];
            double size1 = heights[(x + 1) + width * y];
            double size2 = heights[(x + 1) + width * (y + 1)];
            double size3 = heights[x + width * (y + 1)];

            if (size0 == invalidHeight) {
                return invalidHeight;
            }

            if (size1 == invalidHeight) {
                return invalidHeight;
            }
            if (size2 == invalidHeight) {
                return invalidHeight;
            }
            if (size3 == invalidHeight) {
                return invalidHeight;
            }


            // The four weights sum to 1. For example, dx = 0.25 and dy = 0.5 give weights 0.375,
            // 0.125, 0.125 and 0.375.
            return dx1 * dy1 * size0 + dx * dy1 * size1 + dx * dy * size2 + dx1 * dy * size3;
        } else {
            return d;
        }
    }

    @Override
    public final double getSurfaceHeight(CRSCoordinate c, double d) throws Exception {
        CRSCoordinate pos = c.transformTo(crs);

        Point2D.Double raster = new Point2D.Double();
        raster.x = pos.getCoordinate().getX();
        raster.y = pos.getCoordinate().getY();
        inverseTransform.transform(raster, raster);
        int x = (int) raster.x;
        int y = (int) raster.y;
        if (x >= 0 && y >= 0 && x <= width - 1 && y <= height - 1) {
            double dx = raster.x - x;
            double dy = raster.y - y;
            double dx1 = 1 - dx;
            double dy1 = 1 - dy;

            // Pre-filled so that neighbours past the right or bottom edge read as invalid rather
            // than being indexed out of bounds.
            double size0 = invalidHeight;
            double size1 = invalidHeight;
            double size2 = invalidHeight;
            double size3 = invalidHeight;
            size0 = heights[x + width * y];
            if (x < width - 1) {
                size1 = heights[(x + 1) + width * y];
            }
            if ((x < width - 1) && (y < height - 1)) {
                size2 = heights[(x + 1) + width * (y + 1)];
            }
            if (y < height - 1) {
                size3 = heights[x + width * (y + 1)];
            }

            // With any invalid corner there is no interpolation. The first valid corner in the
            // fixed order 0, 1, 2, 3 is returned, whatever its distance; d is returned only when
            // all four are invalid.
            if (size0 == invalidHeight || size1 == invalidHeight
                    || size2 == invalidHeight || size3 == invalidHeight) {
                if (size0 != invalidHeight) {
                    return size0;
                }
                if (size1 != invalidHeight) {
                    return size1;
                }
                if (size2 != invalidHeight) {
                    return size2;
                }
                if (size3 != invalidHeight) {
                    return size3;
                }
                return d;
            }

            return dx1 * dy1 * size0 + dx * dy1 * size1 + dx * dy * size2 + dx1 * dy * size3;
        } else {
            return d;
        }
    }

    /**
     * Create from raster.
     *
     * @param f The raster file
     *
     * @return The surface
     *
     * @throws Exception Exception
     */
    public static SurfaceRaster createFromRaster(String f)
            throws Exception {

        // The CRS comes from the resource itself and is kept so lookups can transform query points
        // into it.
        String crs = DataSetCRS.getResourceCRS(f);
        Message.print(SurfaceRaster.class.getSimpleName(),
                "Creating raster in CRS " + crs);

        FileImage image = new FileImage(f);
        int w = image.getWidth();
        int h = image.getHeight();
        // A georeference file takes precedence; the image's own geo-transform is used only when
        // none is read.
        AffineTransform gt = GeoreferenceFile.read(f);
        if (gt == null) {
            gt = image.getGeoTransform();
        }

        // Check special samples
        SpecialSamples ss = image.getColorModel().getSpecialSamples();
        // -9999 applies only when the image declares neither a missing nor a background sample.
        double mis = -9999; // A default value
        if (ss.hasMissingSample()) {
            mis = ss.getMissingSample();
        } else if (ss.hasBackgroundSample()) {
            mis = ss.getBackgroundSample();
        }

        // The minimum value found in the raster is used as the invalid height
        double min = mis;

        // Get the height values
        double[] data = new double[w * h];
        // k walks row by row, matching the x + width * y layout the lookups use.
        int k = 0;
        ImageSampleRaster raster;
        SampleValue s = SampleValue.create(0.0);
        for (int y = 0; y < h; y++) {
            // The image is grabbed one row at a time, and each row raster is closed before the
            // next is grabbed.
            raster = image.grab(0, y, w, 1);
            RasterCursor c = raster.createCursor();
            c.setPosition(0, 0);
            for (int x = 0; x < w; x++) {
                raster.getSample(c, 0, s, ss);
                c.next();

                double v = s.getValue();
                data[k++] = v;
                // min starts at mis, so the invalid height is the lower of mis and the smallest
                // sample. Cells holding mis count as invalid only when no lower sample exists. For
                // example, samples down to -10000 make -10000 the invalid height.
                if (v < min) {
                    min = v;
                }
            }
            raster.close();
        }

        Message.printWarning(SurfaceRaster.class.getSimpleName(),
                "Assuming " + min + " is the invalid height for '" + f + "'");
        // Every cell equal to min, including a genuine lowest sample, is treated as invalid by the
        // lookups.
        return new SurfaceRaster(crs, gt, w, h, data, min);
    }

    /**
     * Create a surface raster by sampling the faces of a TIN data set.
     *
     * @param t       The TIN data set
     * @param gt      The geo-transform of the raster
     * @param w       The raster width
     * @param h       The raster height
     * @param invalid The value representing an invalid height
     *
     * @return The surface
     *
     * @throws Exception Exception
     */
    public static SurfaceRaster createFromTIN(I_DataSet t, AffineTransform gt, int w, int h, double invalid) throws Exception {
        // The geo-transform gt is applied in this CRS, so it must be expressed in the TIN's
        // coordinates.
        String crs = t.getDataSetDescription().getCRS();
        Message.print(SurfaceRaster.class.getSimpleName(), "Creating TIN raster in CRS " + crs);

        // Create the inverse transform
        AffineTransform inv = gt.createInverse();
        Message.print(SurfaceRaster.class.getSimpleName(), "Raster geo-transform is " + gt);
        Message.print(SurfaceRaster.class.getSimpleName(), "Raster size (" + w + "," + h + ")");
        Message.print(SurfaceRaster.class.getSimpleName(), "Invalid height is " + invalid);

        // Get the tin
        Model tin = t.getModel(t.getModelDefinitions()[0].getId());

        // Create and initialize the surface
        double[] data = new double[w * h];
        // Cells covered by no face keep the invalid value.
        for (int i = 0; i < data.length; i++) {
            data[i] = invalid;
        }

        // Vars
        SpatialBounds domain = new SpatialBounds();
        // Scratch objects are reused for every face and pixel to avoid allocating in the inner
        // loops.
        Point2D.Double tl = new Point2D.Double();
        Point2D.Double br = new Point2D.Double();
        Point2D.Double proj = new Point2D.Double();
        OPoint3D pt = OPoint3D.create();

        // count includes out-of-raster and repeated pixels, so it can exceed w * h. fill counts
        // writes, so pixels shared by faces are counted more than once.
        int count = 0;
        int fill = 0;

        // Parse each face
        for (int i = 0; i < tin.getObjectCount(); i++) {
            // Each object's first part is read as a triangle from its first three coordinates.
            SPart f = tin.getObject(i).getSpatialObject().getPath().getPart(0);

            domain.clear();
            domain.addCoordinate(f.getCoordinate(0));
            domain.addCoordinate(f.getCoordinate(1));
            domain.addCoordinate(f.getCoordinate(2));

            // Get the top-left corner
            tl.x = domain.getMinX();
            // Max Y maps to the top pixel row only when pixel y grows as map Y decreases.
            tl.y = domain.getMaxY();
            inv.transform(tl, tl);
            int left = (int) tl.x;
            int top = (int) tl.y;

            // Get the bottom-right corner
            br.x = domain.getMaxX();
            br.y = domain.getMinY();
            inv.transform(br, br);
            // The +1 includes the partly covered last pixel. The loops below treat right and
            // bottom as inclusive.
            int right = 1 + (int) br.x;
            int bottom = 1 + (int) br.y;

            // Only faces whose whole box lies off the raster are skipped. Partial overlaps are
            // clipped pixel by pixel below.
            if (left > w || right < 0 || top > h || bottom < 0) {
                // The domain of the face is not inside the domain of the raster
                continue;
            }

            // Create the planar transformation to fit the flat triangle
            OPoint3D p0 = new OPoint3D(f.getCoordinate(0).getX(), f.getCoordinate(0).getY(), 0, false);
            // The flat copy (z = 0) is used to locate pixel centres in the face's plane; pl1 keeps
            // the real Z values for the interpolation.
            OPoint3D p1 = new OPoint3D(f.getCoordinate(1).getX(), f.getCoordinate(1).getY(), 0, false);
            OPoint3D p2 = new OPoint3D(f.getCoordinate(2).getX(), f.getCoordinate(2).getY(), 0, false);
            
            OPlane3D pl0 = new OPlane3D(p0, p1, p2);
            
            OPlane3D pl1 = OPlane3D.fromCoordinates(f.getCoordinate(0), f.getCoordinate(1), f.getCoordinate(2));

            for (int y = top; y <= bottom; y++) {
                for (int x = left; x <= right; x++) {
                    // Incrementing the count
                    count++;
                    
                    if (x < 0 || x >= w || y < 0 || y >= h) {
                        // The pixel is outside the domain.
                        continue;
                    }

                    // Transform point into input dataset Coordinate System
                    proj.x = 0.5 + x;
                    // The 0.5 offset samples the pixel centre rather than its corner.
                    proj.y = 0.5 + y;
                    gt.transform(proj, proj);
                    
                    // Find the projection of pt over the plane
                    pt.setXYZ(proj.x, proj.y, 0);
                    // The projected X and Y are read as (u, v) on the face. The point is inside
                    // when both lie in [0, 1] and u + v <= 1.
                    pl0.getProjectionTo(pt, pt);

                    if (pt.getX() < 0 || pt.getX() > 1 || pt.getY() < 0 || pt.getY() > 1 || pt.getX() + pt.getY() > 1) {
                        // The point is not inside the plane/face
                        continue;
                    }

                    // The point is inside the planar triangle
                    // --> interpolate its height from the face corners
                    double u = pt.getX();
                    double v = pt.getY();
                    // For example, u = 0.2 and v = 0.3 give 0.5 * z0 + 0.2 * z1 + 0.3 * z2. A
                    // later face overwrites a pixel already set by an earlier one.
                    data[y * w + x] = (1.0 - u - v) * pl1.getPoint0().getZ()
                            + u * pl1.getPoint1().getZ() + v * pl1.getPoint2().getZ();
                    fill++;
                }
            }
        }

        Message.print(SurfaceRaster.class.getSimpleName(), "Checked " + count + "/" + w * h + " pixels");
        Message.print(SurfaceRaster.class.getSimpleName(), "Filled " + fill + "/" + w * h + " pixels");
        return new SurfaceRaster(crs, gt, w, h, data, invalid);
    }
}
