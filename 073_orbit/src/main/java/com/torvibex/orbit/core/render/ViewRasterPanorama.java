package com.torvibex.orbit.core.render;

import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.tool.FastMath;

import java.awt.Rectangle;

/**
 * Defines a panoramic view raster whose full width is twice its height, optionally restricted to
 * a clip rectangle.
 */
public final class ViewRasterPanorama extends ViewRaster {


    /**
     * The six int fields are the constructor arguments. Every other field is derived from them in
     * the constructor and is not changed afterwards.
     */
    private int panoramaWidth;
    private int panoramaHeight;
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    private double radiansPerPixel;
    private double pixelsPerRadian;
    private double centerX;
    private double centerY;
    private double degreesPerPixel;
    private int maxX;
    private int maxY;
    private double clipLeftAngle;
    private double clipRightAngle;
    private double clipTopTilt;
    private double clipBottomTilt;

    /**
     * The width must be exactly twice the height, so one pixel covers the same angle across 360
     * degrees of width and 180 degrees of height. The clip must lie wholly inside the panorama.
     * Any violation throws IllegalArgumentException.
     */
    public ViewRasterPanorama(int panoramaWidth, int panoramaHeight, int clipX, int clipY, int clipWidth, int clipHeight) {
        if (panoramaWidth <= 0) {
            throw new IllegalArgumentException("ViewRasterPanorama : Invalid panorama width " + panoramaWidth);
        }
        if (panoramaHeight <= 0) {
            throw new IllegalArgumentException("ViewRasterPanorama : Invalid panorama height " + panoramaHeight);
        }
        // panoramaHeight << 1 is twice the height: 3600x1800 passes, 3600x1799 throws.
        if (panoramaWidth != panoramaHeight << 1) {
            throw new IllegalArgumentException("ViewRasterPanorama : Invalid panorama size " + panoramaWidth + "x" + panoramaHeight);
        }
        if (clipX < 0) {
            throw new IllegalArgumentException("ViewRasterPanorama : Invalid panorama clip x " + clipX);
        }
        if (clipY < 0) {
            throw new IllegalArgumentException("ViewRasterPanorama : Invalid panorama clip y " + clipY);
        }
        if (clipWidth <= 0) {
            throw new IllegalArgumentException("ViewRasterPanorama : Invalid panorama clipWidth " + clipWidth);
        }
        if (clipHeight <= 0) {
            throw new IllegalArgumentException("ViewRasterPanorama : Invalid panorama clipHeight " + clipHeight);
        }
        if (clipX + clipWidth > panoramaWidth) {
            throw new IllegalArgumentException("ViewRasterPanorama : Invalid panorama clipWidth extent " + (clipX + clipWidth) + " for " + panoramaWidth);
        }
        if (clipY + clipHeight > panoramaHeight) {
            throw new IllegalArgumentException("ViewRasterPanorama : Invalid panorama clipHeight extent " + (clipY + clipHeight) + " for " + panoramaHeight);
        }
        this.panoramaWidth = panoramaWidth;
        this.panoramaHeight = panoramaHeight;
        this.clipX = clipX;
        this.clipY = clipY;
        this.clipWidth = clipWidth;
        this.clipHeight = clipHeight;
        //
        radiansPerPixel = (Math.PI * 2) / this.panoramaWidth;
        // Example for 3600x1800: radiansPerPixel is about 0.001745, degreesPerPixel is 0.1,
        // centerX is 1800 and centerY is 900.
        pixelsPerRadian = 1 / radiansPerPixel;
        centerX = 0.5 * this.panoramaWidth;
        centerY = 0.5 * this.panoramaHeight;
        degreesPerPixel = 360.0 / this.panoramaWidth;
        maxX = this.panoramaWidth - 1;
        maxY = this.panoramaHeight - 1;
        // Pan increases to the right of centerX. Tilt increases upward from centerY, because row
        // numbers grow downward. With 3600x1800 and clip (1800, 0, 900, 1800), the left angle is
        // 0, the right angle is 90, the top tilt is 90 and the bottom tilt is -90.
        clipLeftAngle = ((double) this.clipX - centerX) * degreesPerPixel;
        clipRightAngle = ((double) this.clipX + (double) this.clipWidth - centerX) * degreesPerPixel;
        clipTopTilt = (centerY - (double) this.clipY) * degreesPerPixel;
        clipBottomTilt = (centerY - ((double) this.clipY + (double) this.clipHeight)) * degreesPerPixel;
    }

    /**
     * The clip covers the whole image, so isVisible and the field-of-view methods take their
     * full-panorama shortcuts.
     */
    public static ViewRasterPanorama create(int panoramaWidth, int panoramaHeight) {
        return new ViewRasterPanorama(panoramaWidth, panoramaHeight, 0, 0, panoramaWidth, panoramaHeight);
    }

    /**
     * Reports the clip size rather than the panorama size, because pixel coordinates are relative
     * to the clip origin.
     */
    @Override
    public final int getWidth() {
        return clipWidth;
    }

    @Override
    public final int getHeight() {
        return clipHeight;
    }

    /**
     * Arc length of one pixel's angle at the given distance. For a width of 3600 at distance 1000
     * this is about 1.745. getDistanceForPixelSize divides by the same factor, so a round trip
     * returns the input.
     */
    @Override
    public final double getPixelSizeAtDistance(double distance) {
        return distance * radiansPerPixel;
    }

    @Override
    public final double getDistanceForPixelSize(double pixel) {
        return pixel * 1 / radiansPerPixel;
    }

    /**
     * Every direction maps to some pixel, so this always returns true and Z is always 1. x and y
     * can fall outside the clip (negative, or beyond getWidth or getHeight), so callers must
     * range-check them.
     */
    @Override
    public final boolean viewToPixel(OPoint3D viewPoint, OPoint3D pixelPoint) {
        //pan represents the angle in the horizontal plane
        double pan = FastMath.atan2(viewPoint.getX(), viewPoint.getZ());
        //tilt represents the angle in the vertical plane
        double tilt = FastMath.atan2(viewPoint.getY(), Math.sqrt(viewPoint.getX() * viewPoint.getX() + viewPoint.getZ() * viewPoint.getZ()));
        //Get the pixel row. top is 0, zenith
        double row = centerY - tilt * pixelsPerRadian;
        // The row is clamped to 0..maxY rather than rejected, so out-of-range values land on the
        // first or last row.
        if (row < 0) {
            row = 0;
        } else if (row > maxY) {
            row = maxY;
        }
        //Get the pixel column, wrapped into the panorama width
        double column = centerX + pan * pixelsPerRadian;
        // Wraps the column by whole panorama widths into [0, panoramaWidth). The loops handle any
        // number of turns, not just one.
        while (column >= panoramaWidth) {
            column -= panoramaWidth;
        }
        while (column < 0) {
            column += panoramaWidth;
        }
        //Clip the pixel
        double x = column - this.clipX;
        // Subtracting the clip origin makes (0,0) the top-left pixel of the clip. pixelToView adds
        // the origin back.
        double y = row - this.clipY;
        //Fill the destination OPoint3D
        pixelPoint.setX(x);
        pixelPoint.setY(y);
        pixelPoint.setZ(1);
        return true;
    }

    /**
     * The origin is always (0,0,0), the panorama centre. The direction starts as the forward +Z
     * vector before it is rotated. Inputs are clip-relative and may be fractional, for example 0.5
     * * getHeight().
     */
    @Override
    public final void pixelToView(double x, double y, OPoint3D origin, OPoint3D direction) {
        //Unclip the pixel
        x += this.clipX;
        y += this.clipY;
        //Get pan and tilt angles for the pixel
        double pan = (x - centerX) * degreesPerPixel;
        // With 3600x1800 and no clip offset, pixel (2700, 0) gives pan 90 and tilt 90. Pixel
        // (centerX, centerY) gives 0 and 0.
        double tilt = (centerY - y) * degreesPerPixel;
        //Set the instance attributes to the origin
        origin.setX(0);
        origin.setY(0);
        origin.setZ(0);
        //Set the instance attributes to the direction
        direction.setX(0);
        direction.setY(0);
        direction.setZ(1);
        //Rotate tilt and pan to get the final direction Point3D
        ViewProjection.rotateTilt(direction, tilt);
        // Tilt is applied before pan. The two rotations do not commute, so swapping them gives a
        // different direction for most pixels.
        ViewProjection.rotatePan(direction, pan);
    }

    //Returns the longitude or the frontal horizontal plane angle in degrees
    //0 means front center, 90 means front right, -90 means front left
    private static double azimuthDegrees(double x, double z) {
        // The result lies in (-180, 180]. Passing x first makes 0 point along +Z: (1, 1) gives 45.
        return Math.atan2(x, z) * (180.0 / Math.PI);
    }

    //Returns the elevation angle in the vertical plane in degrees
    //0 means horizontal line, +90 means zenith, -90 means nadir
    private static double elevationDegrees(double y, double distanceInHorizontalPlane) {
        // y = 1 at distance 1 gives 45. A positive y at distance 0 gives 90.
        return Math.atan2(y, distanceInHorizontalPlane) * (180.0 / Math.PI);
    }

    //Returns distance of the specified point (x,z) from the origin of the horizontal plane
    private static double planarDistance(double x, double z) {
        return Math.sqrt(x * x + z * z);
    }

    //Returns the horizontal distance from the origin to the farthest corner of the specified bounds
    private static double maxHorizontalRange(OBounds3D bounds) {
        // Compares squared corner distances and takes a single square root at the end. The
        // farthest point of an axis-aligned box from the origin is always one of its corners.
        double d0 = bounds.getMinX() * bounds.getMinX() + bounds.getMinZ() * bounds.getMinZ();
        double d1 = bounds.getMinX() * bounds.getMinX() + bounds.getMaxZ() * bounds.getMaxZ();
        double d2 = bounds.getMaxX() * bounds.getMaxX() + bounds.getMaxZ() * bounds.getMaxZ();
        double d3 = bounds.getMaxX() * bounds.getMaxX() + bounds.getMinZ() * bounds.getMinZ();
        return Math.sqrt(Math.max(Math.max(d0, d1), Math.max(d2, d3)));
    }

    /**
     * Both ranges are closed, so ranges that only touch at an endpoint count as overlapping. Each
     * range must have min <= max, otherwise a RuntimeException is thrown.
     */
    private static boolean tiltRangesOverlap(double bmin1, double bmax1, double bmin2, double bmax2) {
        if (bmax1 < bmin1) {
            throw new RuntimeException("ViewRasterPanorama : Invalid tilt range (a) " + bmin1 + ".." + bmax1);
        }
        if (bmax2 < bmin2) {
            throw new RuntimeException("ViewRasterPanorama : Invalid tilt range (b) " + bmin2 + ".." + bmax2);
        }
        boolean intersection = bmax1 >= bmin2 && bmin1 <= bmax2;
        return intersection;
    }

    /**
     * Invalid bounds are never visible. With a full clip, every valid bounds is visible. Otherwise
     * the azimuth is tested first and the elevation second.
     */
    @Override
    public final boolean isVisible(OBounds3D bounds) {
        if (bounds.isValid()) {
            if (clipWidth == panoramaWidth && clipHeight == panoramaHeight) {
                //Everything is visible
                return true;
            }
            //Test visibility longitude and latitude
            boolean visible2D;
            if (clipWidth == panoramaWidth) {
                //The whole panorama is visible
                visible2D = true;
            } else {
                //Only a portion of the panorama is visible, must determine if a portion of bounds can be seen
                double minx = bounds.getMinX();
                double maxx = bounds.getMaxX();
                double minz = bounds.getMinZ();
                double maxz = bounds.getMaxZ();
                // For each placement of the box relative to the x = 0 and z = 0 planes, two
                // corners give the ends of its azimuth span. The span may wrap past 180, which the
                // circular test below handles.
                double azimuthmin;
                double azimuthmax;
                //Determine min and max azimuthal angle
                if (minx > 0) {
                    //Bounds is only in the right side of the space
                    if (minz > 0) {
                        //Bounds is only in the front right side
                        azimuthmin = azimuthDegrees(minx, maxz);
                        azimuthmax = azimuthDegrees(maxx, minz);
                    } else if (maxz < 0) {
                        //Bounds is only in the back right side
                        azimuthmin = azimuthDegrees(maxx, maxz);
                        azimuthmax = azimuthDegrees(minx, minz);
                    } else {
                        //Bounds crosses the x axis on the right side
                        azimuthmin = azimuthDegrees(minx, maxz);
                        azimuthmax = azimuthDegrees(minx, minz);
                    }
                } else if (maxx < 0) {
                    //Bounds is only in the left side of the space
                    if (minz > 0) {
                        //Bounds is only in the front left side
                        azimuthmin = azimuthDegrees(minx, minz);
                        azimuthmax = azimuthDegrees(maxx, maxz);
                    } else if (maxz < 0) {
                        //Bounds is only in the back left side
                        azimuthmin = azimuthDegrees(maxx, minz);
                        azimuthmax = azimuthDegrees(minx, maxz);
                    } else {
                        //Bounds crosses the x axis on the left side
                        azimuthmin = azimuthDegrees(maxx, minz);
                        azimuthmax = azimuthDegrees(maxx, maxz);
                    }
                } else {
                    //Bounds is present on both right and left sides of the space
                    if (minz > 0) {
                        //Bounds is only in front half of the space
                        azimuthmin = azimuthDegrees(minx, minz);
                        azimuthmax = azimuthDegrees(maxx, minz);
                    } else if (maxz < 0) {
                        //Bounds is only in back half of the space
                        azimuthmin = azimuthDegrees(maxx, maxz);
                        azimuthmax = azimuthDegrees(minx, maxz);
                    } else {
                        //Bounds is in front and back half of the space
                        //The horizontal visible range is the whole periphery
                        azimuthmin = this.clipLeftAngle;
                        // The box contains the vertical axis and so surrounds the viewer. Setting
                        // its span to the clip itself makes the overlap test below pass.
                        azimuthmax = this.clipRightAngle;
                    }
                }
                //Determine visibility in the horizontal plane
                double a1 = azimuthmin;
                // Angles are measured from a1, so the box span is [0, amp1]. The clip span
                // [origin2, amp2] is shifted by whole turns until amp2 falls in [0, 360).
                double a2 = azimuthmax;
                double b1 = this.clipLeftAngle;
                double b2 = this.clipRightAngle;
                while (a2 < a1) {
                    a2 += 360;
                }
                while (b2 < b1) {
                    b2 += 360;
                }
                double amp1 = a2 - a1;
                double amp2 = b2 - a1;
                double origin2 = b1 - a1;
                while (origin2 < 0) {
                    origin2 += 360;
                    amp2 += 360;
                }
                while (amp2 >= 360) {
                    origin2 -= 360;
                    amp2 -= 360;
                }
                // Example: a box spanning 350..10 and a clip of -45..45 give amp1 = 20, origin2 =
                // -35 and amp2 = 55, so the spans overlap.
                visible2D = amp1 >= origin2 && 0 <= amp2;
            }
            if (!visible2D) {
                //None of bounds can be seen
                return false;
            }
            //Test visibility in the vertical plane
            boolean visible1D;
            if (clipHeight == panoramaHeight) {
                //The whole panorama vertical range is visible
                visible1D = true;
            } else {
                //Only a range of the vertical axis of the panorama is visible, must determine if this range intersects bounds range
                double minx = bounds.getMinX();
                double maxx = bounds.getMaxX();
                double minz = bounds.getMinZ();
                double maxz = bounds.getMaxZ();
                double miny = bounds.getMinY();
                double maxy = bounds.getMaxY();
                //Determine closest and farthest horizontal distance of bounds
                double distancemin;
                double distancemax;
                // The nearest and farthest horizontal distances of the box from the vertical axis
                // are found here. The elevations of the box bottom and top at those two distances
                // bound its elevation range.
                if (minx > 0) {
                    //Bounds is only in the right side of the space
                    if (minz > 0) {
                        //Bounds is only in the front right side
                        distancemin = planarDistance(minx, minz); //Closest point is (minx, minz)
                        distancemax = planarDistance(maxx, maxz); //Farthest point is (maxx, maxz)
                    } else if (maxz < 0) {
                        //Bounds is only in the back right side
                        distancemin = planarDistance(minx, maxz); //Closest point is (minx, maxz)
                        distancemax = planarDistance(maxx, minz); //Farthest point is (maxx, minz)
                    } else {
                        //Bounds crosses the x axis on the right side
                        distancemin = planarDistance(minx, 0); //Closest point is (minx, 0)
                        distancemax = planarDistance(maxx, 0); //Farthest point is (maxx, 0)
                    }
                } else if (maxx < 0) {
                    //Bounds is only in the left side of the space
                    if (minz > 0) {
                        //Bounds is only in the front left side
                        distancemin = planarDistance(maxx, minz); //Closest point is (maxx, minz)
                        distancemax = planarDistance(minx, maxz); //Farthest point is (minx, maxz)
                    } else if (maxz < 0) {
                        //Bounds is only in the back left side
                        distancemin = planarDistance(maxx, maxz); //Closest point is (maxx, maxz)
                        distancemax = planarDistance(minx, minz); //Farthest point is (minx, minz)
                    } else {
                        //Bounds crosses the x axis on the left side
                        distancemin = planarDistance(maxx, 0); //Closest point is (maxx, 0)
                        distancemax = planarDistance(minx, 0); //Farthest point is (minx, 0)
                    }
                } else {
                    //Bounds is present on both right and left sides of the space
                    if (minz > 0) {
                        //Bounds is only in front half of the space
                        distancemin = planarDistance(0, minz); //Closest point is (0, minz)
                        distancemax = planarDistance(0, maxz); //Farthest point is (0, maxz)
                    } else if (maxz < 0) {
                        //Bounds is only in back half of the space
                        distancemin = planarDistance(0, maxz); //Closest point is (0, maxz)
                        distancemax = planarDistance(0, minz); //Farthest point is (0, minz)
                    } else {
                        //Bounds is in front and back half of the space
                        //Determine if bounds is above or below the horizontal plane
                        if (miny > 0) {
                            //Bounds is wholly above the horizontal plane
                            distancemin = maxHorizontalRange(bounds);
                            //Determine if bounds elevation range up to the zenith intersects the clip
                            double amax = 90;
                            // The box surrounds the axis above the viewer. Its range runs from the
                            // bottom face at the farthest corner up to the zenith, and the method
                            // returns directly.
                            double pmin = elevationDegrees(miny, distancemin);
                            return tiltRangesOverlap(pmin, amax, clipBottomTilt, clipTopTilt);
                        } else if (maxy < 0) {
                            //Bounds is wholly below the horizontal plane
                            distancemax = maxHorizontalRange(bounds);
                            //Determine if bounds elevation range down to the nadir intersects the clip
                            double amin = -90;
                            // The box surrounds the axis below the viewer. Its range runs from the
                            // nadir up to the top face at the farthest corner.
                            double pmin = elevationDegrees(maxy, distancemax);
                            return tiltRangesOverlap(amin, pmin, clipBottomTilt, clipTopTilt);
                        } else {
                            //Bounds crosses horizontal plane fully vertically
                            return true;
                        }
                    }
                }
                //Get elevation of bottom and top of bounds at the closest distance
                double amin1 = elevationDegrees(miny, distancemin);
                double amax1 = elevationDegrees(maxy, distancemin);
                //Get elevation of bottom and top of bounds at the farthest distance
                double amin2 = elevationDegrees(miny, distancemax);
                double amax2 = elevationDegrees(maxy, distancemax);
                //Determine visibility in the vertical plane
                double amin = Math.min(Math.min(amin1, amax1), Math.min(amin2, amax2));
                // Taking the min and max of all four elevations covers boxes above, below or
                // across the horizontal plane. Example: miny 10 and maxy 20 at distances 10 and 20
                // give 45, about 63.4, about 26.6 and 45, so the range is about 26.6..63.4.
                double amax = Math.max(Math.max(amin1, amax1), Math.max(amin2, amax2));
                double bmin = clipBottomTilt;
                double bmax = clipTopTilt;
                visible1D = tiltRangesOverlap(amin, amax, bmin, bmax);
            }
            return visible1D;
        } else {
            return false;
        }
    }

    @Override
    public final boolean isVisibleInClip(OBounds3D bounds, Rectangle clip) {
        // A null clip means the whole raster, so this is the plain isVisible test.
        if (clip == null) {
            return isVisible(bounds);
        }
        throw new RuntimeException("ViewRasterPanorama : Not yet implemented");
    }

    @Override
    public final double getFieldOfViewX() {
        // For a partial clip, measures the angle between the directions through the left and right
        // clip edges at mid-height, converted to degrees.
        if (this.clipWidth == this.panoramaWidth) {
            //The Whole panorama is visible, the field is 360 degrees
            return 360;
        }
        OPoint3D NO = OPoint3D.create();
        OPoint3D N1 = OPoint3D.create();
        OPoint3D N2 = OPoint3D.create();
        this.pixelToView(0, 0.5 * this.getHeight(), NO, N1);
        this.pixelToView(this.getWidth(), 0.5 * this.getHeight(), NO, N2);
        return OPoint3D.getAngle(N1, N2) * (180.0 / Math.PI);
    }

    @Override
    public final double getFieldOfViewY() {
        // For a partial clip, measures the angle between the directions through the top and bottom
        // clip edges at mid-width.
        if (this.clipHeight == this.panoramaHeight) {
            //The Whole panorama is visible, the field is 180 degrees
            return 180;
        }
        OPoint3D NO = OPoint3D.create();
        OPoint3D N1 = OPoint3D.create();
        OPoint3D N2 = OPoint3D.create();
        this.pixelToView(0.5 * this.getWidth(), 0, NO, N1);
        this.pixelToView(0.5 * this.getWidth(), this.getHeight(), NO, N2);
        return OPoint3D.getAngle(N1, N2) * (180.0 / Math.PI);
    }

    @Override
    public final ViewRaster changeSize(int width, int height) {
        throw new RuntimeException("ViewRasterPanorama : Method changeSize is not yet implemented");
    }

    /**
     * Compares only the six constructor arguments, since every other field derives from them. A
     * raster of any other class is never the same.
     */
    @Override
    public final boolean same(ViewRaster otherViewRaster) {
        if (!(otherViewRaster instanceof ViewRasterPanorama)) {
            return false;
        }
        ViewRasterPanorama otherViewRasterPanorama = (ViewRasterPanorama) otherViewRaster;
        if (otherViewRasterPanorama.panoramaWidth != this.panoramaWidth) {
            return false;
        }
        if (otherViewRasterPanorama.panoramaHeight != this.panoramaHeight) {
            return false;
        }
        if (otherViewRasterPanorama.clipX != this.clipX) {
            return false;
        }
        if (otherViewRasterPanorama.clipY != this.clipY) {
            return false;
        }
        if (otherViewRasterPanorama.clipWidth != this.clipWidth) {
            return false;
        }
        if (otherViewRasterPanorama.clipHeight != this.clipHeight) {
            return false;
        }
        return true;
    }

    @Override
    public final ViewRaster copy() {
        // Rebuilding through the constructor recomputes every derived field and repeats the
        // argument checks.
        return new ViewRasterPanorama(this.panoramaWidth, this.panoramaHeight, this.clipX, this.clipY, this.clipWidth, this.clipHeight);
    }

    @Override
    public final String toString() {
        return "[ViewRasterPanorama:panoramaWidth=" + panoramaWidth + ",panoramaHeight=" + panoramaHeight + ",clipX=" + clipX + ",clipY=" + clipY + ",clipWidth=" + clipWidth + ",clipHeight=" + clipHeight + "]";
    }
}
