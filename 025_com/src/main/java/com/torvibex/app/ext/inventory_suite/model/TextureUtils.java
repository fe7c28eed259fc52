/*
 * Builds an RGB texture image from the photo attached to the photo viewer's map object, choosing
 * the method by the measure manager's mode. In mode 13 it crops the viewer's rendered colour
 * buffer to the bounding box of the measurement pixels. In modes 12 and 14, getPhotoLineParams
 * takes the measured path and returns its two lowest-Z vertices, ordered left to right on screen,
 * together with the path's Z span. createTexture then samples the photo along that base line and
 * upward over that span, and toPixelPoint maps each sampled world point to a photo pixel. Missing
 * inputs, unhandled modes and any exception all end in a null result, and exceptions are logged.
 */
package com.torvibex.app.ext.inventory_suite.model;

import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.publics.IPhotoViewer;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.display.DisplayBufferMono;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.photo.photo.BufferPixelPosition;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.ViewerMeasurement;
import com.torvibex.tool.message.Message;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds only static helpers and keeps no state between calls.
 */
public final class TextureUtils {

    /**
     * Returns null when measureManager, the map object, the photo image or the measurements are
     * null, when the mode is not 12, 13 or 14, or when mode 13 finds a display buffer that is not
     * a DisplayBufferMono.
     */
    public static BufferedImage getTexture(final MeasureManager measureManager, final Project project,
            final IPhotoViewer photoViewer) {
        if (measureManager == null) {
            return null;
        }

        try {
            final Viewer viewer = photoViewer.getSpatialViewer();
            final String viewCRS = viewer.getViewCRS();
            final ObjectWrapper wrapper = photoViewer.getMapObject();

            if (wrapper == null) {
                return null;
            }

            // The photo image is looked up through the project type with the view CRS. All other
            // optional arguments are passed as null.
            final PhotoImage photoImage = project.getType().getPhotoImage(null, wrapper, viewCRS, null, null, null);

            Message.print("TextureUtils", "Photo Image : " + photoImage);

            if (photoImage == null) {
                return null;
            }

            int measureMode = measureManager.getMode();
            if (measureMode == 13) {
                // Cut the measured area out of the rendered view
                final ViewerComponent viewerComponent = viewer.getViewComponent();

                // In mode 13 the photo image is only checked for null; the result comes from the
                // viewer's own rendered buffer.
                ViewerMeasurement[] measurements = measureManager.getViewerMeasurements(viewerComponent);

                if (measurements == null) {
                    return null;
                }

                // The maxima start at 0 and the minima at 10000. For example, pixels (120,40) and
                // (300,200) give minX 120, minY 40, maxX 300 and maxY 200.
                double maxX = 0, minX = 10000, maxY = 0, minY = 10000;
                for (int i = 0; i < measurements.length; i++) {
                    ViewerMeasurement m = measurements[i];

                    OPoint3D p3D = m.getPixel();

                    double x = p3D.getX();
                    double y = p3D.getY();

                    if (x > maxX) {
                        maxX = x;
                    }

                    if (minX > x) {
                        minX = x;
                    }

                    if (y > maxY) {
                        maxY = y;
                    }

                    if (minY > y) {
                        minY = y;
                    }
                }

                DisplayBuffer displayBuffer = viewerComponent.getDisplayBuffer();
                if (displayBuffer instanceof DisplayBufferMono) {
                    final BufferedImage bufferedImage = ((DisplayBufferMono) displayBuffer).getViewBuffer()
                            .getColorBuffer().getImageRGB();
                    // Each bound is cast to int before subtracting, so the pixels above give a 180
                    // by 160 subimage at (120,40).
                    return bufferedImage.getSubimage((int) minX, (int) minY, Math.abs((int) maxX - (int) minX),
                            Math.abs((int) maxY - (int) minY));
                }
            } else if (measureMode == 12) {
                // params holds the left base point, the right base point and the Z span as a
                // Double. A dpu of 1e-2 yields 100 output pixels per world unit.
                Object[] params = getPhotoLineParams(measureManager, viewer);
                return createTexture(photoImage, viewCRS, (OPoint3D) params[0], (OPoint3D) params[1],
                        ((Double) params[2]).doubleValue(), 1e-2);
            } else if (measureMode == 14) {
                Object[] params = getPhotoLineParams(measureManager, viewer);
                return createTexture(photoImage, viewCRS, (OPoint3D) params[0], (OPoint3D) params[1],
                        ((Double) params[2]).doubleValue(), 1e-2);
            }

        } catch (Exception ex) {
            Message.printError("TextureUtils", ex, "Error while get texture");
        }

        return null;
    }

    /**
     * Copies every vertex of the path, sorts the copies by ascending Z and returns the first two.
     * A path with fewer than two vertices makes coords.get(1) throw.
     */
    private static Coordinate[] lowestZCoordinates(SPath p) {
        List<Coordinate> coords = new ArrayList<>();

        int size = p.getCoordinateCount();

        for (int i = 0; i < size; i++) {
            Coordinate c = p.getCoordinate(i);
            coords.add(c);
        }

        // Collections.sort is stable, so vertices with equal Z keep their path order.
        Collections.sort(coords, new Comparator() {

            @Override
            public int compare(Object o, Object o1) {
                Coordinate c = (Coordinate) o;
                Coordinate c1 = (Coordinate) o1;

                double z1 = c.getZ();
                double z2 = c1.getZ();

                if (z1 > z2) {
                    return 1;
                } else if (z1 < z2) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        return new Coordinate[]{coords.get(0), coords.get(1)};
    }

    /**
     * Returns {left point, right point, Z range}, with the points as OPoint3D and the range as a
     * Double. getTexture relies on this exact order when it casts the array elements.
     */
    private static Object[] getPhotoLineParams(MeasureManager measureManager, Viewer viewer) {
        ViewerComponent viewerComponent = viewer.getViewComponent();

        SpatialObject sob = measureManager.getSpatialObject(viewer.getViewCRS());
        SPath p = sob.getPath();
        Coordinate[] coords = lowestZCoordinates(p);
        Coordinate c1 = coords[0];
        OPoint3D p1 = OPoint3D.create();
        // Both base vertices are projected to screen pixels only so that their X values can be
        // compared.
        viewerComponent.getDisplayViewProjection().worldCoordinateToPixel(c1, p1);
        Coordinate c2 = coords[1];
        OPoint3D p2 = OPoint3D.create();
        viewerComponent.getDisplayViewProjection().worldCoordinateToPixel(c2, p2);
        // Order the points from left to right on screen
        if (p1.getX() < p2.getX()) {
            // The vertex with the smaller screen X becomes c1. A tie goes to the else branch,
            // which swaps the two vertices.
            c1 = c1.copy();
            c2 = c2.copy();
        } else {
            Coordinate first = c1;
            c1 = c2.copy();
            c2 = first.copy();
        }
        Double zMax = null;
        Double zMin = null;

        //Create the range
        int size = p.getCoordinateCount();
        // The Z span covers every vertex of the path, not only the two base vertices. For example,
        // Z values 2.0, 5.5 and 3.0 give a range of 3.5.
        for (int i = 0; i < size; i++) {
            Coordinate c = p.getCoordinate(i);
            double z = c.getZ();
            if (zMin == null) {
                zMax = z;
                zMin = z;
            } else {
                if (z > zMax) {
                    zMax = z;
                }
                if (z < zMin) {
                    zMin = z;
                }
            }
        }
        p1 = OPoint3D.fromCoordinate(c1, true);
        p2 = OPoint3D.fromCoordinate(c2, true);

        final Double zRange = new Double(zMax - zMin);
        return new Object[]{p1, p2, zRange};
    }

    /**
     * The output is length/dpu pixels wide and range/dpu pixels high, where length is the
     * horizontal XY distance between the points and ignores Z. For example, points 2.5 apart with
     * a range of 3.5 and a dpu of 0.01 give a 250 by 350 image.
     */
    private static BufferedImage createTexture(final PhotoImage pi, final String viewCRS, final OPoint3D p1,
            final OPoint3D p2, final double range, final double dpu) throws Exception {
        final BufferedImage bi = pi.toBuffered().asBufferedImage(BufferedImage.TYPE_CUSTOM);

        final double length = Math.sqrt(Math.pow(p2.getX() - p1.getX(), 2) + Math.pow(p2.getY() - p1.getY(), 2));
        final int iLength = (int) Math.round(length / dpu);
        final int iRange = (int) Math.round(range / dpu);
        final BufferedImage bi2 = new BufferedImage(iLength, iRange, BufferedImage.TYPE_INT_RGB);

        final OLine3D line = new OLine3D(p1, p2, false);

        for (int hi = 0; hi < iRange; hi++) {
            for (int wi = 0; wi < iLength; wi++) {
                // The fraction runs from 0 to (iLength-1)/iLength, so column 0 samples at p1 and
                // p2 itself is never sampled.
                final double pi_pr = (double) wi / (double) iLength;
                final OPoint3D rPoint = line.getPoint(pi_pr);
                // Row 0 is lifted by the full range and the last row by one dpu, so the image has
                // its top edge at the highest point.
                final OPoint3D newRP = rPoint.add(new OPoint3D(0, 0, dpu * (iRange - hi), false));

                final Point2D pixel = toPixelPoint(pi, viewCRS, newRP);
                // Fractional photo pixel positions are truncated toward zero by the int cast.
                final int rgb = bi.getRGB((int) pixel.getX(), (int) pixel.getY());
                bi2.setRGB(wi, hi, rgb);
            }
        }

        return bi2;
    }

    /**
     * Moves the point from the view CRS into the photo projection's position CRS, then asks the
     * projection for a buffer pixel position. Returns null when the projection reports failure or
     * the position is not valid.
     */
    private static Point2D toPixelPoint(final PhotoImage pi, final String viewCRS, final OPoint3D p)
    {
        final OPoint3D p0 = OPoint3D.fromCoordinate(p.getCoordinate(), false);

        final OPoint3D p0r = CRSTransform.transformPoint(p0, viewCRS, pi.getProjection().getPositionCRS());

        final BufferPixelPosition bufferPosition = BufferPixelPosition.create();

        boolean b = pi.getProjection().getPixelPositionWorld(p0r.copy(true), bufferPosition, true);
        if (!b) {
            return null;
        }

        if (!bufferPosition.isValid()) {
            return null;
        } else {
            return new Point2D.Double(bufferPosition.fx, bufferPosition.fy);
        }
    }
}
