package com.torvibex.orbit.core.render.support.clip;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * Shape clipping methods, and support functions.
 *
 */
final class ClipShape {

    /**
     * Returns the intersection point of two segments.
     * If the two segments are parallel or if segments
     * do not intersect, returns null.
     *
     */
    private static Point2D.Double intersectSegments(Segment s1, Segment s2) {

        // intersectionParameter throws on parallel segments, so this guard must stay first. Both
        // calls test the same cross product up to sign, so neither call below can throw.
        if (s1.isParallelTo(s2, 1e-6)) return null;

        double t1 = s1.intersectionParameter(s2, 1e-6);

        // t1 within [0, 1] means the crossing lies on s1, endpoints included. The t2 check does
        // the same for s2.
        if ((t1 < 0.0) || (t1 > 1.0)) return null;

        double t2 = s2.intersectionParameter(s1, 1e-6);

        if ((t2 < 0.0) || (t2 > 1.0)) return null;

        double x = s1.xAt(t1);
        double y = s1.yAt(t1);

        return new Point2D.Double(x, y);
    }

    /**
     * Clips a line inside a rectangle.
     *
     */
    private static void clipLineToRect(Line2D.Float pLine, Rectangle2D pRect, ArrayList<Shape> pResultShapes) {

        double x1 = pLine.x1;
        double y1 = pLine.y1;
        double x2 = pLine.x2;
        double y2 = pLine.y2;

        // Rectangle2D.contains is half-open, so an endpoint lying exactly on the max x or max y
        // edge counts as outside.
        boolean x1InRect = pRect.contains(x1, y1);
        boolean x2InRect = pRect.contains(x2, y2);

        if (x1InRect && x2InRect) {
            pResultShapes.add(new Line2D.Float((float) x1, (float) y1, (float) x2, (float) y2));
            return;
        }

        Segment lineSeg = new Segment(x1, y1, x2, y2);

        double minX = pRect.getMinX();
        double minY = pRect.getMinY();
        double maxX = pRect.getMaxX();
        double maxY = pRect.getMaxY();

        // The edges are walked top, right, bottom, left. So p1 is the first crossing in that
        // order, not the crossing nearest the line start.
        Segment seg1 = new Segment(minX, minY, maxX, minY);
        Segment seg2 = new Segment(maxX, minY, maxX, maxY);
        Segment seg3 = new Segment(maxX, maxY, minX, maxY);
        Segment seg4 = new Segment(minX, maxY, minX, minY);

        Point2D.Double p1 = null;
        Point2D.Double p2 = null;

        Point2D.Double p;

        if ((p = intersectSegments(lineSeg, seg1)) != null) p1 = p;
        // p2 keeps the later crossing farthest from p1, so a line through a corner, which meets
        // two edges at the same point, still keeps its other crossing.
        if ((p = intersectSegments(lineSeg, seg2)) != null) {
            if (p1 == null) p1 = p;
            else if ((p2 == null) || (p.distanceSq(p1) > p2.distanceSq(p1))) p2 = p;
        }
        if ((p = intersectSegments(lineSeg, seg3)) != null) {
            if (p1 == null) p1 = p;
            else if ((p2 == null) || (p.distanceSq(p1) > p2.distanceSq(p1))) p2 = p;
        }
        if ((p = intersectSegments(lineSeg, seg4)) != null) {
            if (p1 == null) p1 = p;
            else if ((p2 == null) || (p.distanceSq(p1) > p2.distanceSq(p1))) p2 = p;
        }

        // With one endpoint inside, the crossing replaces the outside endpoint. An endpoint on
        // the min x or min y edge is itself a crossing, so the crossing farther from it is taken.
        if (x1InRect) {
            if ((p2 != null) && (p2.distanceSq(x1, y1) > p1.distanceSq(x1, y1))) p1 = p2;
            if (p1 != null) {
                x2 = p1.x;
                y2 = p1.y;
            }
        }
        else if (x2InRect) {
            if ((p2 != null) && (p2.distanceSq(x2, y2) > p1.distanceSq(x2, y2))) p1 = p2;
            if (p1 != null) {
                x1 = p1.x;
                y1 = p1.y;
            }
        }
        else if ((p1 != null) && (p2 != null)) {
            x1 = p1.x;
            y1 = p1.y;
            x2 = p2.x;
            y2 = p2.y;
        }

        // This always adds a new Line2D, since pLine is reused by the caller for every segment.
        pResultShapes.add(new Line2D.Float((float) x1, (float) y1, (float) x2, (float) y2));
    }

    /**
     * Tolerance for path flattening.
     *
     */
    private static int flatnessTolerance = 4;

    /**
     * Clips a polyline or polygon stored in a path and inside a rectangle.
     * Returns the clipped shape as a path, or null if nothing remains.
     *
     * <p>If flatten is true, curves are first flattened to line segments.
     * Closed shapes and unclosed shapes are both reduced to unclosed
     * polylines.
     *
     */
    static Shape clipPathToRect(Shape pShape, Rectangle2D pShapeBounds, Rectangle2D pRectBounds, boolean pFlatten) {

        // A shape whose bounds miss the rectangle returns null without walking the path.
        if (!pRectBounds.intersects(pShapeBounds)) return null;

        ArrayList<Shape> shapes = new ArrayList<>();

        PathIterator iter = pShape.getPathIterator(null);

        // flatnessTolerance is passed as the recursion limit with a flatness of 0.0. Each curve is
        // therefore split into up to 2^4 = 16 lines.
        if (pFlatten) iter = new FlatteningPathIterator(iter, 0.0, flatnessTolerance);

        Line2D.Float line = new Line2D.Float();
        QuadCurve2D.Float quad = new QuadCurve2D.Float();
        CubicCurve2D.Float cubic = new CubicCurve2D.Float();

        // A LINETO before any MOVETO starts from (0, 0).
        float ptx = 0.0F, pty = 0.0F;
        float connectx = 0.0F, connecty = 0.0F;
        float[] coords = new float[6];

        // Collect the segments that intersect the rectangle.
        while (!iter.isDone()) {

            int type = iter.currentSegment(coords);

            if (type == PathIterator.SEG_LINETO) {
                // Line.
                line.x1 = ptx;
                line.y1 = pty;
                line.x2 = coords[0];
                line.y2 = coords[1];
                ptx = line.x2;
                pty = line.y2;
                // Only lines are cut to the rectangle. Quads and cubics that touch it are kept
                // whole, so the result can still extend beyond the rectangle.
                if (line.intersects(pRectBounds)) {
                    clipLineToRect(line, pRectBounds, shapes);
                }
            }
            else if (type == PathIterator.SEG_QUADTO) {
                // Quad curve.
                quad.x1 = ptx;
                quad.y1 = pty;
                quad.ctrlx = coords[0];
                quad.ctrly = coords[1];
                quad.x2 = coords[2];
                quad.y2 = coords[3];
                ptx = quad.x2;
                pty = quad.y2;
                if (quad.intersects(pRectBounds)) {
                    // The clone is required because quad and cubic are overwritten on every
                    // iteration.
                    shapes.add((QuadCurve2D.Float) quad.clone());
                }
            }
            else if (type == PathIterator.SEG_CUBICTO) {
                // Cubic curve.
                cubic.x1 = ptx;
                cubic.y1 = pty;
                cubic.ctrlx1 = coords[0];
                cubic.ctrly1 = coords[1];
                cubic.ctrlx2 = coords[2];
                cubic.ctrly2 = coords[3];
                cubic.x2 = coords[4];
                cubic.y2 = coords[5];
                ptx = cubic.x2;
                pty = cubic.y2;
                if (cubic.intersects(pRectBounds)) {
                    shapes.add((CubicCurve2D.Float) cubic.clone());
                }
            }
            else if (type == PathIterator.SEG_MOVETO) {
                // Start of a new sub-path.
                ptx = coords[0];
                pty = coords[1];
                // The sub-path start is kept for SEG_CLOSE.
                connectx = ptx;
                connecty = pty;
            }
            else if (type == PathIterator.SEG_CLOSE) {
                // Draw closing segment.
                if ((ptx != connectx) || (pty != connecty)) {
                    line.x1 = ptx;
                    line.y1 = pty;
                    line.x2 = connectx;
                    line.y2 = connecty;
                    ptx = connectx;
                    pty = connecty;
                    if (line.intersects(pRectBounds)) {
                        clipLineToRect(line, pRectBounds, shapes);
                    }
                }
            }

            iter.next();
        }

        int size = shapes.size();

        // Returns null when no segment touched the rectangle.
        if (size == 0) return null;

        GeneralPath path = new GeneralPath();

        boolean firstShape = true;
        for (int index = 0; index < size; index++) {
            Shape shape = shapes.get(index);
            if (shape instanceof Line2D.Float) {
                Line2D.Float sh = (Line2D.Float) shape;
                // A piece starting where the previous one ended continues the same sub-path; any
                // gap starts a new one. firstShape forces the first moveTo, because ptx and pty
                // still hold the last point of the source path.
                if (firstShape || (sh.x1 != ptx) || (sh.y1 != pty)) {
                    path.moveTo(sh.x1, sh.y1);
                    firstShape = false;
                }
                path.lineTo(sh.x2, sh.y2);
                ptx = sh.x2;
                pty = sh.y2;
            }
            else if (shape instanceof QuadCurve2D.Float) {
                QuadCurve2D.Float sh = (QuadCurve2D.Float) shape;
                if (firstShape || (sh.x1 != ptx) || (sh.y1 != pty)) {
                    path.moveTo(sh.x1, sh.y1);
                    firstShape = false;
                }
                path.quadTo(sh.ctrlx, sh.ctrly, sh.x2, sh.y2);
                ptx = sh.x2;
                pty = sh.y2;
            }
            else if (shape instanceof CubicCurve2D.Float) {
                CubicCurve2D.Float sh = (CubicCurve2D.Float) shape;
                if (firstShape || (sh.x1 != ptx) || (sh.y1 != pty)) {
                    path.moveTo(sh.x1, sh.y1);
                    firstShape = false;
                }
                path.curveTo(sh.ctrlx1, sh.ctrly1, sh.ctrlx2, sh.ctrly2, sh.x2, sh.y2);
                ptx = sh.x2;
                pty = sh.y2;
            }
        }

        return path;
    }

    /**
     * Clips a shape stored in an area inside a rectangle.
     * Returns the clipped shape as an area.
     *
     */
    static Shape clipAreaToRect(Shape pShape, Rectangle2D pShapeBounds, Rectangle2D pRectBounds) {

        if (!pRectBounds.intersects(pShapeBounds)) return null;

        // Area intersection keeps filled regions closed, unlike the path clip. The result may be
        // an empty Area rather than null.
        Area areaShape = new Area(pShape);
        Area areaRect = new Area(pRectBounds);

        areaShape.intersect(areaRect);

        return areaShape;
    }

    private ClipShape() {}
}
