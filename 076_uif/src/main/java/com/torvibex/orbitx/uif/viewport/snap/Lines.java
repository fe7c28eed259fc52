package com.torvibex.orbitx.uif.viewport.snap;

import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.ParametricSegment;
import com.torvibex.orbit.core.spath.segment.ParametricSegmentIterator;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;

import java.awt.geom.Point2D;

/**
 * Finds a line based on the user hit point.
 */
public final class Lines {

    // Helper method to find a line segment near the user point.
    private static LineSegment findSegmentNear(
            ObjectWrapper wrapper, OPoint2D point, double distance) {
        // Bail out if there is no geometry available.
        if (wrapper.getObject().getSpatialObject() == null)
            return null;
        // Bail out if there are no path segments available.
        SPath path = wrapper.getObject().getSpatialObject().getPath();
        // Objects without a path cannot yield a segment.
        if (path == null)
            return null;

        // Find the first line segment near the pick point.
        ParametricSegmentIterator iterator = new ParametricSegmentIterator(
                path.getSegmentIterator());
        while (iterator.hasNext()) {
            ParametricSegment segment = iterator.next();
            if (segment instanceof LineSegment) {
                LineSegment line = (LineSegment) segment;
                // Calculate if the point's projection on the line
                // is near enough to the pick point.
                OPoint2D pt0 = OPoint2D.fromCoordinate(line.getPoint0(), false);
                OPoint2D pt1 = OPoint2D.fromCoordinate(line.getPoint1(), false);
                // A segment whose endpoints are equal has no direction to project onto and is
                // skipped.
                if (!pt1.isEqual(pt0)) {
                    OLine2D line2D = new OLine2D(pt0, pt1, false);
                    // t runs from 0 at pt0 to 1 at pt1. A pick whose projection falls beyond
                    // either end (for example t = 1.2) does not hit this segment.
                    double t = line2D.getProjection(point);
                    if (t < 0.0)
                        continue;
                    if (t > 1.0)
                        continue;
                    // Distance from the projected foot point to the pick point, in system units,
                    // compared against the same-unit tolerance.
                    double lineD = line2D.getPoint(t).getDistance(point);
                    if (lineD <= distance)
                        return line;
                }
            }
        }

        // Not found.
        return null;
    }

    /**
     * Finds a line segment near the user point.
     * @param manager The viewport function manager
     * @param x The viewport component x coordinate
     * @param y The viewport component y coordinate
     * @return The line near the user click, or null
     * @throws Exception Error while retrieving the line
     */
    public static LineSegment findLine(ViewportFunctionManager manager, int x, int y)
            throws Exception {
        // A line must be selected.
        ObjectHolder[] objectHolders =
                manager.getViewport().findObjects(x, y);
        // Nothing under the pick means there is no line.
        if (objectHolders.length == 0)
            return null;

        // Wrap the found objects.
        ObjectWrapper[] objects = ObjectWrapper.create(
                manager.getViewport().getOrbitClient(), objectHolders);

        // Convert the user pick point to map.
        Point2D hitTest = new Point2D.Double(x, y);
        // x and y are passed to the render-to-system transform as render coordinates.
        hitTest = manager.getViewport().getViewDefinition().getWorkSet()
                .getRenderToSystemTransform().transform(hitTest, null);
        // The tolerance below scales with the view: at 0.5 system units per pixel, 2 pixels give
        // 1.0 unit.
        OPoint2D userPoint = new OPoint2D(hitTest.getX(), hitTest.getY(), false);

        // Two pixels in system units are acceptable as a hit.
        double distance = 2.0 * manager.getViewport().getViewDefinition().
                getWorkSet().getRenderToSystemScale();

        // Return the first line found.
        for (int i = 0; i < objects.length; i++) {
            // Objects are checked in findObjects order. The first one with a segment within
            // tolerance wins, even if a later one is closer.
            ObjectWrapper object = objects[i];
            LineSegment line = findSegmentNear(object, userPoint, distance);
            if (line != null)
                return line;
        }

        return null;
    }

    /**
     * Static helpers only; no instances.
     */
    private Lines() {
    }
}
