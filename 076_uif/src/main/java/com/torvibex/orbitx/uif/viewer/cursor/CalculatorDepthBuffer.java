package com.torvibex.orbitx.uif.viewer.cursor;

import com.torvibex.orbit.core.geom.DistanceComparator3D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.PlaneFinder;
import com.torvibex.orbit.core.geom.Rotation3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.buffer.DepthBuffer;
import com.torvibex.orbit.core.render.buffer.DepthSurface;
import com.torvibex.orbit.core.render.buffer.ViewSurface;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.uif.viewer.cursor.planes.CursorPlaneFinder;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A depth buffer analysis cursor position calculator
 *
 */
public final class CalculatorDepthBuffer implements CursorPositionCalculator {

    // CLASS

    private static CursorPlaneFinder planeFinder = new CursorPlaneFinder();

    // INSTANCE

    private ViewCursorProperties properties = new ViewCursorProperties();

    public final ViewCursorProperties getProperties() {
        return properties;
    }

    public final void setProperties(ViewCursorProperties properties) {
        // The value is stored as given. calculatePosition calls methods on it directly, so a null
        // here makes that method fail.
        this.properties = properties;
    }

    // CALCULATE CURSOR POSITION

    /**
     * For the given view and pixel position, find all point intersection.
     * <p/>
     * The given buffer contains the depth image.  
     * After this method has exexuted the list contains all
     * intersection points within the specified region.  If no points are
     * found then the list will be of size zero.
     */
    private static void collectPointsInCursor(ViewProjection prj, DepthSurface dbsurf, int x, int y, int radius, ArrayList<OPoint3D> points) {
        // The caller reuses one list while the radius grows, so hits from the previous radius are
        // dropped here.
        if (points.size() > 0) {
            points.clear();
        }

        // Create bounding box around cursor
        Rectangle bbox = new Rectangle(0, 0, prj.getWidth(), prj.getHeight());
        // The square spans 2 * radius pixels starting at x - radius, so x = 10 with radius 3 scans
        // columns 7 to 12.
        Rectangle rect = new Rectangle(x - radius, y - radius, 2 * radius, 2 * radius);
        // Clipping keeps the depth read inside the view. A cursor wholly outside the view gives an
        // empty rect and leaves the list empty.
        rect = bbox.intersection(rect);
        if (rect.isEmpty()) {
            return;
        }

        // Get the hits in one bufferDepthArea operation
        DepthBuffer buf = dbsurf.bufferDepthArea(rect.x, rect.y, rect.width, rect.height);

        // Gather dp's at each pos within the cursor circle and create
        // world points at those positions in space.
        int rasterX, rasterY;
        final int sqradius = radius * radius;
        int dx, dy;
        double dp;
        final OLine3D line = OLine3D.create();
        final OPoint3D np = OPoint3D.create();
        for (int ly = 0; ly < rect.height; ly++) {
            for (int lx = 0; lx < rect.width; lx++) {

                // Get the x and y in buffer space
                rasterX = rect.x + lx;
                rasterY = rect.y + ly;

                // check if the loc is inside the radius
                dx = (rasterX - x);
                dy = (rasterY - y);
                // The circle test stays in integers. With radius 3, an offset of (2,2) gives 8 and
                // is kept, while (3,1) gives 10 and is skipped.
                if ((dx * dx) + (dy * dy) <= sqradius) {

                    // Well at least its within range, now is there
                    // actually a value in the buffer
                    dp = buf.getDepth(rasterX, rasterY);
                    // This is written as a negated comparison so that zero, negative and NaN
                    // depths are all skipped as pixels with no hit.
                    if (!(dp > 0)) {
                        continue;
                    }
                    prj.getWorldPosition(rasterX, rasterY, dp, np, line);
                    // np and line are reused for every pixel, so the list takes the point from
                    // asImmutable rather than holding np itself.
                    points.add(np.asImmutable());
                }
            }
        }
    }

    /**
     * Cluster points so that all outliers are removed, leaving only the
     * closest point, and those that are each within clusterGap of the
     * preceding point.
     */
    private static void clusterPoints(ArrayList<OPoint3D> points, OPoint3D camera, double clusterGap) {
        // Zero or one point needs no clustering and is left unsorted.
        if (points.size() <= 1) {
            return;
        }

        // Sort the points by absolute distance from the camera
        Collections.sort(points, new DistanceComparator3D(camera));

        // Disregard all points which are beyond clusterGap from the preceding point
        OPoint3D p0, p1;
        double d0, d1;
        p0 = points.get(0);
        d0 = p0.getDistance(camera);

        // When even the nearest point is more than 100 units from the camera, the list is returned
        // sorted but with no points removed.
        if (d0 > 100) {
            // dont cluster point for which we don't have depth buffer resolution
            return;
        }

        // The nearest point is always kept, so a non-empty list never becomes empty here.
        int ptsRemaining = 1;   // 1 for first point
        // Each point is compared with the one just before it, not with the nearest point, so a
        // chain of small steps can reach well beyond clusterGap in total. With a gap of 0.5 and
        // distances 10, 10.4, 10.8 and 11.5, the first three are kept and 11.5 is dropped.
        for (int ip = 1; ip < points.size(); ip++) {
            // Check if the next point is within clusterGap of p0's distance from camera
            p0 = points.get(ip - 1);
            d0 = p0.getDistance(camera);
            p1 = points.get(ip);
            d1 = p1.getDistance(camera);
            if ((d1 - d0) < clusterGap) {
                ptsRemaining++;
            } else {
                // These points are now known to be outliers
                break;
            }
        }

        // Remove all outlier points from the list
        while (points.size() > ptsRemaining) {
            // Removing from the end avoids shifting the remaining elements.
            points.remove(points.size() - 1);
        }
    }

    /**
     * For a particular view perspective, quantize the normal's pan and tilt
     * angles to steps of 30 degrees and return the appropriate view direction vector.
     */
    private static OPoint3D getQuantizedViewDirection(OPoint3D norm) {
        // Quantize pan angle (rotation of vector around Z axis)
        final double quantDegrees = 30;  // degrees
        final double pan = ViewProjection.getPanAngle(norm);
        // Math.round rounds halves upward, so a pan of 44 gives 30, 45 gives 60 and -45 gives -30.
        final double panQuantized = quantDegrees * Math.round(pan / quantDegrees);

        // Then tilt angle (rotation of vector around X axis)
        final double tilt = ViewProjection.getTiltAngle(norm);
        final double tiltQuantized = quantDegrees * Math.round(tilt / quantDegrees);

        // Construct the view direction by rotating the Y axis
        final OPoint3D vec = new OPoint3D(0, 1, 0, true);
        // Tilt about X is applied before pan about Z. Swapping the two rotations gives a different
        // vector for any nonzero tilt.
        Rotation3D.rotateX(vec, tiltQuantized);
        Rotation3D.rotateZ(vec, -panQuantized);
        return vec;
    }

    /**
     * Given a projection and a list of points, find the point which is
     * closest to the given screen coordinates.
     */
    private static int findNearestPointIndex(ViewProjection prj, ArrayList<OPoint3D> points, int x, int y) {
        // A single point needs no projection. The list must not be empty, since get(0) below would
        // fail on an empty list.
        if (points.size() == 1) {
            return 0;
        }
        final OPoint3D screenPos = new OPoint3D(x, y, 0, false);
        final OPoint3D bestPos = OPoint3D.create();

        // Project the first point to screen coordinates
        int index = 0;
        prj.worldToPixel(points.get(0), bestPos);
        // Squared distances give the same ordering as true distances without needing a square
        // root.
        double mindist = bestPos.getSquaredDistance(screenPos);
        final OPoint3D npos = OPoint3D.create();
        OPoint3D vp;
        double sqdist;
        for (int i = 1; i < points.size(); i++) {
            // Find distance to point in screen coordinates
            vp = points.get(i);
            prj.worldToPixel(vp, npos);
            sqdist = npos.getSquaredDistance(screenPos);
            // If this is the closest point I have seen then lock it down
            if (sqdist < mindist) {
                // The strict comparison keeps the earlier point on ties. Lists from clusterPoints
                // are sorted by camera distance, so a tie favours the nearer point.
                index = i;
                npos.copyTo(bestPos);
                mindist = bestPos.getSquaredDistance(screenPos);
            }
        }
        // We now have the index for the nearest point
        return index;
    }

    /**
     * Calculates the real world size of the cursor at the given point.
     */
    private static double getCursorWorldSize(ViewProjection prj, int x, int y, OPoint3D p) {
        // This is the distance from the projection origin, and it drives both the scale and the
        // close-range enlargement below.
        double targetDist = p.getDistance(prj.getOrigin());
        // Determine the raster scaling factor at this target distance
        double mscale = prj.getScale(x, y, targetDist);
        double s2r = 1.0;
        double cursorRealSize = 30 / (s2r * mscale / prj.getRaster().getPixelSizeAtDistance(1.0));
        // When close to the surface, enlarge the cursor by a factor
        // between one and three.
        if (targetDist < 15) {
            // The factor is 3 at a distance of 1, 2 at a distance of 8 and about 1.14 at 14. It
            // reaches 1 at 15, so the size has no jump where this branch stops applying. Distances
            // below 1 would give more than 3 and are clamped.
            double fudge = 3 - ((targetDist - 1) / 7);
            if (fudge > 3) {
                fudge = 3;
            }
            if (fudge < 1) {
                fudge = 1;
            }
            cursorRealSize *= fudge;
        }
        return cursorRealSize;
    }

    /**
     * Calculates position of "eye dropper" for given cursor radius.  This loops
     * through a range of sizes starting at min and working up until maximum value
     * is reached or until the minimum number of points is selected by the user.
     *
     */
    public static ViewCursorPosition calculateCursorPosition(ViewProjection prj, DepthSurface dbsurf, int x, int y,
                                                             ViewCursorProperties props, boolean align, double screenDPI) {
        // Test if point coordinates are over view
        if (prj == null) {
            return null;
        }

        // Determine raster size range for test
        int minRSize = props.getMinimumSize(); // in points
        // A size of zero or below becomes 1, so the search starts at a radius of at least one.
        if (minRSize <= 0) {
            minRSize = 1;
        }
        int maxRSize = props.getMaximumSize();
        if (maxRSize < minRSize) {
            maxRSize = minRSize;
        }

        // Convert minRSize, maxRSize from device independent to device
        // dependent coords.
        if (screenDPI <= 0) {
            // A nonpositive DPI is treated as 72, which makes the conversion a factor of 1.
            screenDPI = 72.0;
        }
        // Sizes are given in points at 72 per inch, so at 96 DPI a minimum of 5 becomes ceil(6.67)
        // = 7 pixels. Using ceil keeps any positive size at one pixel or more.
        minRSize = (int) Math.ceil(minRSize * screenDPI / 72);
        maxRSize = (int) Math.ceil(maxRSize * screenDPI / 72);

        int minPtCount = props.getMinimumPointCount();
        // A nonpositive count becomes 1, so at least one hit is always required.
        if (minPtCount <= 0) {
            minPtCount = 1;
        }
        // Snap mode needs just the one nearest point, which overrides the configured count.
        if (props.getSnap()) {
            // Only one point for a snap
            minPtCount = 1;
        }

        // Buffer in origin at screen position and work out eye dropper position
        Message.print("CalculatorDepthBuffer", "Calculating cursor position at (" + x + "," + y + "): "
                        + "minPointCount=" + minPtCount
                        + ",minCursorSize=" + minRSize
                        + ",maxCursorSize=" + maxRSize
                        + ",screenDPI=" + screenDPI);

        ArrayList<OPoint3D> isecs = new ArrayList<OPoint3D>(100);
        int rsize;
        // The loop has no condition of its own and ends only when enough points are found or rsize
        // equals maxRSize. That exit is always reached because maxRSize was clamped to at least
        // minRSize before the DPI scaling, and applying the same ceil scaling to both keeps that
        // order.
        for (rsize = minRSize; ; rsize++) {
            collectPointsInCursor(prj, dbsurf, x, y, rsize, isecs);
            // Clustering runs on every pass, so the count tested below is the clustered count,
            // which can be smaller than the raw number of hits.
            clusterPoints(isecs, prj.getOrigin(), props.getClusterGapSize());

            // Finish if we have reached the minimum or maximum
            if ((isecs.size() >= minPtCount) || (rsize == maxRSize)) {
                break;
            }
        }
        Message.print("CalculatorDepthBuffer", "Found " + isecs.size() + " points with cursor size " + rsize + ", snap? " + props.getSnap());

        // Return null if no dropper was constructed
        if (isecs.size() < minPtCount) {
            return null;
        }

        // Determine position and normal of plane that best fits the points
        OPoint3D pos;
        OPlane3D plane;
        OPoint3D points[];
        if (props.getSnap()) {
            // Find the nearest point
            int index = findNearestPointIndex(prj, isecs, x, y);
            pos = isecs.get(index);
            // The snap plane faces the camera, with its normal pointing from the snapped point
            // towards the projection origin.
            plane = OPlane3D.create(pos, prj.getOrigin().subtract(pos));

            // Get the point snapped to
            points = new OPoint3D[]{pos};
        } else {
            // Don't give plane finder more than 100 points
            while (isecs.size() > 100) {
                // Points are dropped at random positions, so with more than 100 hits the fitted
                // plane and the position can differ between calls on the same view.
                int rmIndex = Numbers.nextRandomInt(isecs.size());
                isecs.remove(rmIndex);
            }

            plane = PlaneFinder.getPlane(isecs);

            // If there is no plane within given tolerance then use plane with
            // normal in direction of view
            if (plane == null) {
                // points keeps all the clustered hits. The cursor position is the intersection of
                // the view line with this plane, not the centroid itself.
                points = isecs.toArray(new OPoint3D[isecs.size()]);
                // Construct a plane that passes through  centroid of all the points, perpendicular to view line
                pos = OPoint3D.create();
                OPoint3D.getArrayAverageTo(points, pos);
                plane = OPlane3D.create(pos, prj.getOrigin().subtract(pos));
                // Project the desired point onto the plane
                OLine3D viewLine = OLine3D.create();
                prj.pixelToWorld(x, y, viewLine);
                pos = plane.getLineIntersection(viewLine);

                // Check everything went OK
                if (pos == null) {
                    return null;
                }
                // A position nearer than the minimum cursor distance is rejected with null, and
                // calculatePosition then falls back to the mesh search.
                if (pos.getDistance(prj.getOrigin()) < props.getMinimumCursorDistance()) {
                    return null;
                }

            } else {
                OLine3D viewLine = OLine3D.create();
                prj.pixelToWorld(x, y, viewLine);
                pos = plane.getLineIntersection(viewLine);

                // Check everything went OK
                if (pos == null) {
                    return null;
                }
                if (pos.getDistance(prj.getOrigin()) < props.getMinimumCursorDistance()) {
                    return null;
                }

                points = isecs.toArray(new OPoint3D[isecs.size()]);
            }
        }

        // Screen footprint of the cursor
        Rectangle footprint = new Rectangle(x - rsize, y - rsize, 2 * rsize, 2 * rsize);

        // Align the plane normal to the quantized view direction
        if (align) {
            // Only the normal is replaced, and the plane still passes through pos.
            plane = OPlane3D.create(pos, getQuantizedViewDirection(plane.getNormal()));
        }

        // determine the size of the topocursor on the screen in real world units
        double cursorRealSize = getCursorWorldSize(prj, x, y, pos);
        ViewCursorPosition cursorPosition = ViewCursor.createCursorPositionWithPoints(prj, pos, plane, 0.5 * cursorRealSize, points, footprint);

        // Calculate the cursor geometry
        if (props.getCursorGeometry() && (isecs.size() > 10)) {
            // Apply the plane finder system to the base point layer
            planeFinder.calculate(isecs);

            // get surfaces
            SPath geo = planeFinder.getModel();
            // planeFinder is one static instance shared by every call, so its model reflects the
            // latest calculate. calculate and getModel must stay paired, with nothing else using
            // the finder in between.
            if (geo != null) {
                // The geometry is attached in every mode, but it moves the position only outside
                // snap mode.
                cursorPosition.setGeometry(geo);

                // if there is surface geometry then set the initial cursor position to
                // the intersection between the view line and the nearest polygon
                // If snap to ridge or corner was indicated then use the snapped position instead.
                if (!props.getSnap()) {
                    OLine3D viewLine = OLine3D.create();
                    prj.pixelToWorld(x, y, viewLine);
                    if (props.getSnapToRidgeOrCorner()) {
                        pos = ViewCursor.getSnappedRidgeOrCorner(geo, viewLine);
                        if (pos != null) {
                            cursorPosition.setPosition(pos);
                        } else {
                            // When no snap is found, the position from the fitted plane is kept
                            // and only an error is logged.
                            Message.printError("CalculatorDepthBuffer", "Failed to find cursor geometry snap");
                        }
                    } else {
                        pos = ViewCursor.getGeometryIntersection(geo, viewLine);
                        if (pos != null) {
                            cursorPosition.setPosition(pos);
                        } else {
                            Message.printError("CalculatorDepthBuffer", "Failed to find cursor geometry intersection");
                        }
                    }
                }
            }
        }
        return cursorPosition;
    }

    /**
     * Find the depth buffer point nearest to the given x,y pixel position.
     *
     * Returns a position that contains the single closest cursor point.
     */
    public static ViewCursorPosition calculateClosestPoint(ViewProjection prj, DepthSurface dbsurf, int x, int y, ViewCursorProperties props, boolean align, double screenDPI, boolean snap) {
        // Only run when a snap is requested by the caller or the properties
        if (!snap && !props.getSnap()) {
            // Nothing is computed unless either the argument or the properties ask for a snap.
            return null;
        }

        // Test if point coordinates are over view
        if (prj == null) {
            return null;
        }

        // Determine raster size range for test
        int minRSize = props.getMinimumSize(); // in points
        if (minRSize <= 0) {
            minRSize = 1;
        }

        int maxRSize = props.getMaximumSize();
        if (maxRSize < minRSize) {
            maxRSize = minRSize;
        }

        // Convert minRSize, maxRSize from device independent to device
        // dependent coords.
        if (screenDPI <= 0) {
            screenDPI = 72.0;
        }
        minRSize = (int) Math.ceil(minRSize * screenDPI / 72);
        maxRSize = (int) Math.ceil(maxRSize * screenDPI / 72);

        // This is fixed at 1, so the search stops at the first radius with any hit and the
        // configured minimum count is ignored.
        int minPtCount = 1;

        // Buffer in origin at screen position and work out eye dropper position
        Message.print("CalculatorDepthBuffer", "Calculating cursor position at (" + x + "," + y + "): "
                        + "minPointCount=" + minPtCount
                        + ",minCursorSize=" + minRSize
                        + ",maxCursorSize=" + maxRSize
                        + ",screenDPI=" + screenDPI);

        ArrayList<OPoint3D> isecs = new ArrayList<OPoint3D>(100);
        ViewCursorPosition cpos;
        int rsize;

        for (rsize = minRSize; ; rsize++) {
            collectPointsInCursor(prj, dbsurf, x, y, rsize, isecs);
            clusterPoints(isecs, prj.getOrigin(), props.getClusterGapSize());

            // Finish loop when maximum size has been reached or at least one
            // point has been found
            if ((isecs.size() > 0) || (rsize == maxRSize)) {
                break;
            }
        }
        Message.print("CalculatorDepthBuffer", "Found " + isecs.size() + " points with cursor size " + rsize);

        // Return null if no dropper was constructed
        if (isecs.size() <= 0) {
            return null;
        }

        // Find the nearest point to the screen position.
        OPoint3D pos;
        pos = isecs.get(findNearestPointIndex(prj, isecs, x, y));

        // The bounds use the radius at which the search loop stopped.
        Rectangle cursorBoundsDev = new Rectangle(x - rsize, y - rsize, 2 * rsize, 2 * rsize);

        // Create a plane with the point that was found
        OPlane3D plane = OPlane3D.create(pos, prj.getOrigin().subtract(pos));
        // Without align the plane faces the camera. With align its normal becomes the quantized
        // view direction.
        if (align) {
            plane = OPlane3D.create(pos, getQuantizedViewDirection(plane.getNormal()));
        }

        // calculate the size of the topocursor centred on the snap point
        double cursorRealSize = getCursorWorldSize(prj, x, y, pos);

        cpos = ViewCursor.createCursorPositionWithPoints(prj, pos, plane, 0.5 * cursorRealSize,
                new OPoint3D[]{pos}, cursorBoundsDev);

        return cpos;
    }

    /**
     * Calculates a position that intersects the view line with the overall
     * plane fitted to the points found within the circle of the cursor.
     * If a plane cannot be found, a plane through the centroid of the points,
     * facing the view origin, is used instead.
     */
    public static ViewCursorPosition calculateFlatSurfaceIntersection(ViewProjection prj, DepthSurface dbsurf, int x, int y, ViewCursorProperties props, boolean align, double screenDPI) {
        if (props.getSnap()) {
            // Snapping is handled by calculateClosestPoint
            return null;
        }

        // Test if point coordinates are over view
        if (prj == null) {
            return null;
        }

        // Determine raster size range for test
        int minRSize = props.getMinimumSize(); // in points
        if (minRSize <= 0) {
            minRSize = 1;
        }
        int maxRSize = props.getMaximumSize();
        if (maxRSize < minRSize) {
            maxRSize = minRSize;
        }

        // Convert minRSize, maxRSize from device independent to device
        // dependent coords.
        if (screenDPI <= 0) {
            screenDPI = 72.0;
        }
        minRSize = (int) Math.ceil(minRSize * screenDPI / 72);
        maxRSize = (int) Math.ceil(maxRSize * screenDPI / 72);

        int minPtCount = props.getMinimumPointCount();
        if (minPtCount <= 0) {
            minPtCount = 1;
        }

        // Buffer in origin at screen position and work out eye dropper position
        Message.print("CalculatorDepthBuffer", "Calculating cursor position at (" + x + "," + y + "): "
                        + "minPointCount=" + minPtCount
                        + ",minCursorSize=" + minRSize
                        + ",maxCursorSize=" + maxRSize
                        + ",screenDPI=" + screenDPI);

        ArrayList<OPoint3D> isecs = new ArrayList<OPoint3D>(100);
        int rsize;
        for (rsize = minRSize; ; rsize++) {
            collectPointsInCursor(prj, dbsurf, x, y, rsize, isecs);
            clusterPoints(isecs, prj.getOrigin(), props.getClusterGapSize());

            // Finish if we have reached the minimum or maximum
            if ((isecs.size() >= minPtCount) || (rsize == maxRSize)) {
                break;
            }
        }
        Message.print("CalculatorDepthBuffer", "Found " + isecs.size() + " points with cursor size " + rsize);

        // Return null if no dropper was constructed
        if (isecs.size() < minPtCount) {
            return null;
        }

        // Determine position and normal of plane that best fits the points
        OPoint3D pos;
        OPlane3D plane;
        OPoint3D points[];

        // Don't give plane finder more than 100 points
        while (isecs.size() > 100) {
            int rmIndex = Numbers.nextRandomInt(isecs.size());
            isecs.remove(rmIndex);
        }

        plane = PlaneFinder.getPlane(isecs);

        // If there is no plane within given tolerance then use plane with
        // normal in direction of view
        if (plane == null) {
            points = isecs.toArray(new OPoint3D[isecs.size()]);
            // Construct a plane that passes through  centroid of all the points, perpendicular to view line
            pos = OPoint3D.create();
            OPoint3D.getArrayAverageTo(points, pos);
            plane = OPlane3D.create(pos, prj.getOrigin().subtract(pos));
            // Project the desired point onto the plane
            OLine3D viewLine = OLine3D.create();
            prj.pixelToWorld(x, y, viewLine);
            pos = plane.getLineIntersection(viewLine);

            // Check everything went OK
            if (pos == null) {
                return null;
            }
            if (pos.getDistance(prj.getOrigin()) < props.getMinimumCursorDistance()) {
                return null;
            }

        } else {
            OLine3D viewLine = OLine3D.create();
            prj.pixelToWorld(x, y, viewLine);
            pos = plane.getLineIntersection(viewLine);

            // Check everything went OK
            if (pos == null) {
                return null;
            }
            if (pos.getDistance(prj.getOrigin()) < props.getMinimumCursorDistance()) {
                return null;
            }

            points = isecs.toArray(new OPoint3D[isecs.size()]);
        }


        // Screen footprint of the cursor
        Rectangle footprint = new Rectangle(x - rsize, y - rsize, 2 * rsize, 2 * rsize);

        // Align the plane normal to the quantized view direction
        if (align) {
            plane = OPlane3D.create(pos, getQuantizedViewDirection(plane.getNormal()));
        }

        // determine the size of the topocursor on the screen in real world units
        double cursorRealSize = getCursorWorldSize(prj, x, y, pos);
        ViewCursorPosition cursorPosition = ViewCursor.createCursorPositionWithPoints(prj, pos, plane, 0.5 * cursorRealSize, points, footprint);

        // Calculate the cursor geometry
        if (props.getCursorGeometry() && (isecs.size() > 10)) {
            // Apply the plane finder system to the base point layer
            planeFinder.calculate(isecs);

            // get surfaces
            SPath geo = planeFinder.getModel();
            if (geo != null) {
                cursorPosition.setGeometry(geo);

                // if there is surface geometry then set the initial cursor position to
                // the intersection between the view line and the nearest polygon
                OLine3D viewLine = OLine3D.create();
                prj.pixelToWorld(x, y, viewLine);
                // Unlike the other two geometry paths, this one never consults the ridge or corner
                // snap property.
                pos = ViewCursor.getGeometryIntersection(geo, viewLine);
                if (pos != null) {
                    cursorPosition.setPosition(pos);
                } else {
                    Message.printError("CalculatorDepthBuffer", "Failed to find cursor geometry intersection");
                }
            }
        }
        return cursorPosition;
    }

    /**
     * Calculates a position that intersects real points found within the
     * given cursor radius parameter with an intermediate polygonal cursor model.
     * Depending on the snap to ridge or corner cursor property, the snap will be
     * to a ridge or corner, otherwise to the intersection with the model.
     */
    public static ViewCursorPosition calculateRidgesCornersIntersection(ViewProjection prj, DepthSurface dbsurf, int x, int y, ViewCursorProperties props, boolean align, double screenDPI) {
        if (props.getSnap()) {
            // Snapping is handled by calculateClosestPoint
            return null;
        }

        // Test if point coordinates are over view
        if (prj == null) {
            return null;
        }

        // Determine raster size range for test
        int minRSize = props.getMinimumSize(); // in points
        if (minRSize <= 0) {
            minRSize = 1;
        }
        int maxRSize = props.getMaximumSize();
        if (maxRSize < minRSize) {
            maxRSize = minRSize;
        }

        // Convert minRSize, maxRSize from device independent to device
        // dependent coords.
        if (screenDPI <= 0) {
            screenDPI = 72.0;
        }
        minRSize = (int) Math.ceil(minRSize * screenDPI / 72);
        maxRSize = (int) Math.ceil(maxRSize * screenDPI / 72);

        int minPtCount = props.getMinimumPointCount();
        if (minPtCount <= 0) {
            minPtCount = 1;
        }

        // Buffer in origin at screen position and work out eye dropper position
        Message.print("CalculatorDepthBuffer", "Calculating cursor position at (" + x + "," + y + "): "
                        + "minPointCount=" + minPtCount
                        + ",minCursorSize=" + minRSize
                        + ",maxCursorSize=" + maxRSize
                        + ",screenDPI=" + screenDPI);

        ArrayList<OPoint3D> isecs = new ArrayList<OPoint3D>(100);
        int rsize;
        for (rsize = minRSize; ; rsize++) {
            collectPointsInCursor(prj, dbsurf, x, y, rsize, isecs);
            clusterPoints(isecs, prj.getOrigin(), props.getClusterGapSize());

            // Finish if we have reached the minimum or maximum
            if ((isecs.size() >= minPtCount) || (rsize == maxRSize)) {
                break;
            }
        }
        Message.print("CalculatorDepthBuffer", "Found " + isecs.size() + " points with cursor size " + rsize);

        // Return null if no dropper was constructed
        if (isecs.size() < minPtCount) {
            return null;
        }

        // Determine position and normal of plane that best fits the points
        OPoint3D pos;
        OPlane3D plane;
        OPoint3D points[];

        // Don't give plane finder more than 100 points
        while (isecs.size() > 100) {
            int rmIndex = Numbers.nextRandomInt(isecs.size());
            isecs.remove(rmIndex);
        }

        plane = PlaneFinder.getPlane(isecs);

        // If there is no plane within given tolerance then use plane with
        // normal in direction of view
        if (plane == null) {
            points = isecs.toArray(new OPoint3D[isecs.size()]);
            // Construct a plane that passes through  centroid of all the points, perpendicular to view line
            pos = OPoint3D.create();
            OPoint3D.getArrayAverageTo(points, pos);
            plane = OPlane3D.create(pos, prj.getOrigin().subtract(pos));
            // Project the desired point onto the plane
            OLine3D viewLine = OLine3D.create();
            prj.pixelToWorld(x, y, viewLine);
            pos = plane.getLineIntersection(viewLine);

            // Check everything went OK
            if (pos == null) {
                return null;
            }
            if (pos.getDistance(prj.getOrigin()) < props.getMinimumCursorDistance()) {
                return null;
            }

        } else {
            OLine3D viewLine = OLine3D.create();
            prj.pixelToWorld(x, y, viewLine);
            pos = plane.getLineIntersection(viewLine);

            // Check everything went OK
            if (pos == null) {
                return null;
            }
            if (pos.getDistance(prj.getOrigin()) < props.getMinimumCursorDistance()) {
                return null;
            }

            points = isecs.toArray(new OPoint3D[isecs.size()]);
        }


        // Screen footprint of the cursor
        Rectangle footprint = new Rectangle(x - rsize, y - rsize, 2 * rsize, 2 * rsize);

        // Align the plane normal to the quantized view direction
        if (align) {
            plane = OPlane3D.create(pos, getQuantizedViewDirection(plane.getNormal()));
        }

        // determine the size of the topocursor on the screen in real world units
        double cursorRealSize = getCursorWorldSize(prj, x, y, pos);
        ViewCursorPosition cursorPosition = ViewCursor.createCursorPositionWithPoints(prj, pos, plane, 0.5 * cursorRealSize, points, footprint);

        // Calculate the cursor geometry
        if (props.getCursorGeometry() && (isecs.size() > 10)) {
            // Apply the plane finder system to the base point layer
            planeFinder.calculate(isecs);

            // get surfaces
            SPath geo = planeFinder.getModel();
            if (geo != null) {
                cursorPosition.setGeometry(geo);

                // if there is surface geometry then set the initial cursor position to
                // the intersection between the view line and the nearest polygon
                // If snap to ridge or corner was indicated then use the snapped position instead.
                OLine3D viewLine = OLine3D.create();
                prj.pixelToWorld(x, y, viewLine);
                if (props.getSnapToRidgeOrCorner()) {
                    pos = ViewCursor.getSnappedRidgeOrCorner(geo, viewLine);
                    if (pos != null) {
                        cursorPosition.setPosition(pos);
                    } else {
                        Message.printError("CalculatorDepthBuffer", "Failed to find cursor geometry snap");
                    }
                } else {
                    pos = ViewCursor.getGeometryIntersection(geo, viewLine);
                    if (pos != null) {
                        cursorPosition.setPosition(pos);
                    } else {
                        Message.printError("CalculatorDepthBuffer", "Failed to find cursor geometry intersection");
                    }
                }
            }
        }
        return cursorPosition;
    }

    /**
     * Create a ViewCursorPosition object from a list of intersection line
     * information.  The position is based on the line whose start point is
     * nearest to the view origin.
     */
    private static ViewCursorPosition createPositionFromLines(ViewProjection prj, int x, int y, ArrayList<OLine3D> lines) {
        // Find nearest line intersection
        OLine3D line = lines.get(0);
        // lines must hold at least one entry, which calculateMeshPosition checks before calling.
        // On equal distances the earlier line is kept.
        for (int i = 1; i < lines.size(); i++) {
            OLine3D ln = lines.get(i);
            if (ln.getPoint0().getDistance(prj.getOrigin()) < line.getPoint0().getDistance(prj.getOrigin())) {
                line = ln;
            }
        }

        // Create cursor plane with normal line direction
        OPoint3D point = line.getPoint0();
        // The plane normal is the direction of the nearest intersection line.
        OPlane3D plane = OPlane3D.create(point, line.getDirection());

        // Create cursor position object
        return ViewCursor.createCursorPosition(prj, point, plane, 0.5 * getCursorWorldSize(prj, x, y, point));
    }

    /**
     * Calculate mesh position for screen position
     */
    public static ViewCursorPosition calculateMeshPosition(ViewProjection prj, DepthSurface dbsurf, int x, int y) {
        ArrayList<OLine3D> lines = new ArrayList<OLine3D>();
        dbsurf.addSurfaceIntersections(x, y, lines);
        // An empty result means no surface lies under the pixel, and the method returns null.
        if (lines.size() > 0) {
            return createPositionFromLines(prj, x, y, lines);
        } else {
            return null;
        }
    }

    /**
     * Calculate the cursor position for the given parameters
     */
    @Override
    public final ViewCursorPosition calculatePosition(ViewSurface vsurf, double ddx, double ddy,
                                                      boolean align, double screenDPI) {
        ViewProjection prj = vsurf.getProjection();
        // Without a projection or a depth surface there is nothing to sample.
        if (prj == null) {
            return null;
        }
        // Quantize position to pixel
        int x = (int) ddx;
        int y = (int) ddy;

        DepthSurface dbsurf = vsurf.getDepthSurface();
        if (dbsurf == null) {
            return null;
        }

        ViewCursorPosition cpos;

        // The depth buffer search runs first. The mesh intersection below is used only when it
        // returns null.
        cpos = CalculatorDepthBuffer.calculateCursorPosition(prj, dbsurf, x, y, properties, align, screenDPI);
        if (cpos != null) {
            return cpos;
        }

        // Create cursor based on what point or lines are visible under the cursor.
        cpos = CalculatorDepthBuffer.calculateMeshPosition(prj, dbsurf, x, y);
        if (cpos != null) {
            return cpos;
        }

        // do nothing if there is no dropper/line target to snap to
        return null;
    }

}
