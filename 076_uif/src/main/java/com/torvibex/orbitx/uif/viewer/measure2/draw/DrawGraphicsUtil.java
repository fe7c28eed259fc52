/*
 * Draws measurement graphics onto a Graphics2D: lines, areas, circles, handles, rubber-band lines,
 * perpendiculars, arrowheads and text labels. It works in two settings, a 3D viewer, where world
 * points pass through a ViewProjection to pixels, and the 2D map, where map points pass through an
 * AffineTransform. Public methods first turn their inputs into screen geometry with the projection
 * helpers (toPixel, projectLine, project, toScreen), then pass it to a few private painters (draw,
 * fill, drawImageAt, drawString, drawLabelBox). Each painter works on a copy made with create and
 * disposes it in a finally block, so colour, stroke, composite and font never leak back to the
 * caller, and the methods can be called in any order. Many overloads only turn a float alpha into
 * a clamped composite, or a width into a BasicStroke, before they delegate.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ObjectProjection;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.ViewerMeasurement;
import com.torvibex.orbitx.uif.viewer.measure2.graphics.GraphicAttributes;
import com.torvibex.tool.Numbers;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;

/**
 * Drawing of the measurements: geometries, handles, rubber-band lines, arrowheads and labels, in a
 * viewer (through its ViewProjection, world to pixel) or on the 2D map (through an affine
 * transform, map to screen). The graphics state is restored after every call.
 */
public final class DrawGraphicsUtil {

    /** Half size in pixels of a handle drawn without image. */
    private static final int HANDLE_RADIUS = 4;
    /** Length in pixels of an arrowhead. */
    private static final double ARROW_LENGTH = 12.0;

    /**
     * Only static methods; the class is never instantiated.
     */
    private DrawGraphicsUtil() {
    }

    //------------------------------------------------------------------ graphics helpers

    private static Composite alpha(float alpha) {
        // Clamps alpha into 0..1 first, because AlphaComposite.getInstance rejects values outside
        // that range; 1.4f becomes 1 and -0.2f becomes 0. SRC_OVER blends the drawing over what is
        // already there.
        return AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, Math.min(1f, alpha)));
    }

    /**
     * A dashed stroke whose dashes and gaps are each three times the dash length, never shorter
     * than one pixel. Dash 2 gives 6-pixel dashes and 6-pixel gaps, and dash 0 gives 1 and 1,
     * which keeps the pattern from being all zero, something BasicStroke refuses. The 10f miter
     * limit has no effect with round joins.
     */
    private static Stroke dashed(float width, float dash) {
        return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10f,
                new float[]{Math.max(1f, dash * 3f), Math.max(1f, dash * 3f)}, 0f);
    }

    /**
     * Builds a dashed version of any stroke; only its width survives, and the caps, joins and any
     * dash pattern it had are replaced.
     */
    private static Stroke dashed(Stroke stroke) {
        // A stroke that is not a BasicStroke counts as 1 pixel wide. The dash length is width plus
        // one, so a 2-pixel stroke gets dashes and gaps of 9 pixels (3 times 3).
        float width = (stroke instanceof BasicStroke) ? ((BasicStroke) stroke).getLineWidth() : 1f;
        return dashed(width, width + 1f);
    }

    /**
     * Strokes a shape on a copy of the graphics. A null shape, which the projection helpers return
     * for anything not visible, or a null colour draws nothing, so callers can pass projection
     * results without checking them. A null composite or stroke keeps the one the caller's
     * graphics already has.
     */
    private static void draw(Graphics2D g, Shape shape, Color color, Composite composite, Stroke stroke) {
        if (shape == null || color == null) {
            return;
        }
        // Working on a copy keeps the caller's state unchanged; dispose in finally releases the
        // copy even when drawing throws.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setColor(color);
            if (composite != null) g2.setComposite(composite);
            if (stroke != null) g2.setStroke(stroke);
            g2.draw(shape);
        } finally {
            g2.dispose();
        }
    }

    /**
     * Same contract as draw, but it fills the shape; filling does not use a stroke, so none is
     * taken.
     */
    private static void fill(Graphics2D g, Shape shape, Color color, Composite composite) {
        if (shape == null || color == null) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setColor(color);
            if (composite != null) g2.setComposite(composite);
            g2.fill(shape);
        } finally {
            g2.dispose();
        }
    }

    /**
     * Draws an image centered on a pixel, or a small circle when there is no image.
     */
    private static void drawImageAt(Graphics2D g, double x, double y, Image image, Composite composite) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            if (composite != null) g2.setComposite(composite);
            // getWidth(null) and getHeight(null) return -1 while an image's size is not yet known,
            // so such an image gets the circle handle, just as a null image does.
            int w = (image == null) ? -1 : image.getWidth(null);
            int h = (image == null) ? -1 : image.getHeight(null);
            if (w > 0 && h > 0) {
                // The top-left corner sits half the image size before the centre, rounded; a 9 by
                // 9 image at (100.4, 50) goes to (96, 46).
                g2.drawImage(image, (int) Math.round(x - w / 2.0), (int) Math.round(y - h / 2.0), null);
            } else {
                // A white disc of radius HANDLE_RADIUS, 8 pixels across, with a dark grey
                // 1.5-pixel outline, centred on the point.
                Ellipse2D circle = new Ellipse2D.Double(x - HANDLE_RADIUS, y - HANDLE_RADIUS, 2 * HANDLE_RADIUS, 2 * HANDLE_RADIUS);
                g2.setColor(Color.WHITE);
                g2.fill(circle);
                g2.setColor(Color.DARK_GRAY);
                g2.setStroke(new BasicStroke(1.5f));
                g2.draw(circle);
            }
        } finally {
            g2.dispose();
        }
    }

    /**
     * Centres a text on a pixel: horizontally by its width, vertically by half of ascent minus
     * descent. A white copy is drawn one pixel right and down under the real text, so it stays
     * readable on dark and light backgrounds. Null or empty text draws nothing, and a null colour
     * means black.
     */
    private static void drawString(Graphics2D g, String text, double x, double y, Color color, Font font, Composite composite) {
        if (text == null || text.length() == 0) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            if (font != null) g2.setFont(font);
            if (composite != null) g2.setComposite(composite);
            FontMetrics metrics = g2.getFontMetrics();
            float tx = (float) (x - metrics.stringWidth(text) / 2.0);
            // Baseline placement: with ascent 12 and descent 3 at y = 100, the baseline is at
            // 104.5, which puts the middle of the glyphs near y.
            float ty = (float) (y + (metrics.getAscent() - metrics.getDescent()) / 2.0);
            g2.setColor(Color.WHITE);
            g2.drawString(text, tx + 1, ty + 1);
            g2.setColor(color == null ? Color.BLACK : color);
            g2.drawString(text, tx, ty);
        } finally {
            g2.dispose();
        }
    }

    /**
     * Draws a text in a rounded box centered on a pixel.
     */
    private static void drawLabelBox(Graphics2D g, double x, double y, String text, Color textColor, Font font,
                                     Color fillColor, Composite fillComposite, Color outlineColor,
                                     Composite outlineComposite, Stroke outlineStroke) {
        // Null or empty text draws no box at all, not even an empty frame.
        if (text == null || text.length() == 0) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            if (font != null) g2.setFont(font);
            FontMetrics metrics = g2.getFontMetrics();
            // Every line break starts a new text line, and the box is as wide as the widest line.
            String[] lines = text.split("\n");
            int width = 0;
            for (String line : lines) {
                width = Math.max(width, metrics.stringWidth(line));
            }
            int lineHeight = metrics.getHeight();
            // Padding is 4 pixels on each side horizontally and 2 above and below. Two lines of
            // height 15 with the widest at 60 pixels give a box of 68 by 34.
            double boxWidth = width + 8;
            double boxHeight = lineHeight * lines.length + 4;
            // Corner arcs of 6 pixels; the box is centred on (x, y), so callers pass the point
            // where they want its middle.
            RoundRectangle2D box = new RoundRectangle2D.Double(x - boxWidth / 2, y - boxHeight / 2, boxWidth, boxHeight, 6, 6);
            // Fill comes before outline so the outline stays on top. A null fill or outline colour
            // skips that part, which gives an outline-only or fill-only box.
            fill(g2, box, fillColor, fillComposite);
            draw(g2, box, outlineColor, outlineComposite, outlineStroke);
            g2.setColor(textColor == null ? Color.BLACK : textColor);
            // First baseline: box top, plus 2 pixels of padding, plus the ascent. Each later line
            // is one line height lower, and each line is centred on x by itself.
            double top = y - boxHeight / 2 + 2 + metrics.getAscent();
            for (int i = 0; i < lines.length; i++) {
                g2.drawString(lines[i], (float) (x - metrics.stringWidth(lines[i]) / 2.0), (float) (top + i * lineHeight));
            }
        } finally {
            g2.dispose();
        }
    }

    //------------------------------------------------------------------ projection helpers

    /** The pixel of a world position, or null when it is behind the viewer. */
    private static OPoint3D toPixel(ViewProjection vp, OPoint3D world) {
        // Delegates to DrawUtil.getPixel; every caller tests the result for null before drawing.
        return DrawUtil.getPixel(vp, world);
    }

    /**
     * A null position gives a null point, which callers skip.
     */
    private static Point2D.Double toScreen(AffineTransform at, OPoint3D map) {
        return (map == null) ? null : DrawUtil.transformPosition(map, at);
    }

    /**
     * Coordinate variant of the map conversion, also null-tolerant.
     */
    private static Point2D.Double toScreen(AffineTransform at, Coordinate map) {
        return (map == null) ? null : DrawUtil.transformCoordinate(map, at);
    }

    /** The projected path of an object in pixels, or null. */
    private static Shape project(SpatialObject so, ViewProjection vp) {
        if (so == null || vp == null) {
            return null;
        }
        // Projecting the object into pixels is left to ObjectProjection. A null object, a null
        // view or a null projection result all give null, which draw and fill ignore.
        SpatialObject projected = ObjectProjection.projectSpatialObject(so, null, vp);
        return (projected == null) ? null : projected.getPath();
    }

    /** The path of an object in screen pixels of the 2D map, or null. */
    private static Shape project(SpatialObject so, AffineTransform at) {
        // On the map, the object's own path is transformed as a whole; an object without a path
        // gives null.
        if (so == null || so.getPath() == null) {
            return null;
        }
        return DrawUtil.transformSPath(so.getPath(), at);
    }

    /** A world segment in pixels, clipped before the viewer; null if not visible. */
    private static Line2D projectLine(ViewProjection vp, OPoint3D a, OPoint3D b) {
        if (a == null || b == null) {
            return null;
        }
        // Output points that lineWorldToPixel fills with the pixel ends of the visible part.
        OPoint3D pa = OPoint3D.create();
        OPoint3D pb = OPoint3D.create();
        // The endpoints go through copy(true) before projection. A false result means no part of
        // the segment is visible, and it gives null, which draw ignores.
        if (!vp.lineWorldToPixel(a.copy(true), b.copy(true), pa, pb, false)) {
            return null;
        }
        return new Line2D.Double(pa.getX(), pa.getY(), pb.getX(), pb.getY());
    }

    /**
     * The pixel of a viewer measurement in a view: its world position projected when it has one in
     * a viewer other than the one measured, its measured pixel otherwise.
     */
    private static OPoint3D toPixel(ViewProjection vp, ViewerMeasurement vm) {
        // Resolves where a measurement appears in a given view, so the same measurement can be
        // drawn in every viewer.
        if (vm == null) {
            return null;
        }
        OPoint3D world = vm.getWorldPosition();
        // A measurement with a world position is reprojected into this view. It is first converted
        // from its own CRS when both CRS names are known and differ, ignoring case.
        if (world != null) {
            String crs = vm.getProjection().getCRS();
            if (crs != null && vp.getCRS() != null && !crs.equalsIgnoreCase(vp.getCRS())) {
                world = CRSTransform.transformPoint(world, crs, vp.getCRS());
            }
            return toPixel(vp, world);
        }
        // Without a world position, the stored pixel is returned as it is.
        return vm.getPixel();
    }

    /**
     * Centre of the bounding box, not the centroid; for an L-shaped area it can fall outside the
     * shape.
     */
    private static Point2D centerOf(Shape shape) {
        Rectangle2D bounds = shape.getBounds2D();
        return new Point2D.Double(bounds.getCenterX(), bounds.getCenterY());
    }

    /** The middle of the longest projected segment of a shape, or its center. */
    private static Point2D labelPoint(Shape shape) {
        // Walks the path, remembering the previous point in lx and ly. Only LINETO segments are
        // measured, so a path of moves alone falls back to the bounding-box centre.
        java.awt.geom.PathIterator it = shape.getPathIterator(null);
        double[] c = new double[6];
        double lx = 0, ly = 0, best = -1, bx = 0, by = 0;
        while (!it.isDone()) {
            int type = it.currentSegment(c);
            if (type == java.awt.geom.PathIterator.SEG_LINETO) {
                // Example: segments of lengths 5 and 20 give the middle of the 20-pixel one. On a
                // tie the earlier segment stays, because the test is strictly greater.
                double d = Math.hypot(c[0] - lx, c[1] - ly);
                if (d > best) {
                    best = d;
                    bx = (c[0] + lx) / 2;
                    by = (c[1] + ly) / 2;
                }
            }
            // SEG_CLOSE fills no coordinates, so the previous point is kept rather than read from
            // values left in c by an earlier segment.
            if (type != java.awt.geom.PathIterator.SEG_CLOSE) {
                lx = c[0];
                ly = c[1];
            }
            it.next();
        }
        // best stays -1 only when no LINETO segment was seen.
        return (best < 0) ? centerOf(shape) : new Point2D.Double(bx, by);
    }

    //------------------------------------------------------------------ lines

    public static void drawSpatialLine(SpatialObject so, ViewProjection vp, Graphics2D g, Color color, Composite composite, Stroke stroke) {
        // Projects the object's whole path and strokes it; all other drawSpatialLine overloads end
        // here.
        draw(g, project(so, vp), color, composite, stroke);
    }

    public static void drawSpatialLine(SpatialObject so, ViewProjection vp, Graphics2D g, Color color, float alpha, Stroke stroke) {
        drawSpatialLine(so, vp, g, color, alpha(alpha), stroke);
    }

    /**
     * A solid stroke of the given width, with BasicStroke's default caps and joins.
     */
    public static void drawSpatialLine(SpatialObject so, ViewProjection vp, Graphics2D g, Color color, float alpha, float width) {
        drawSpatialLine(so, vp, g, color, alpha(alpha), new BasicStroke(width));
    }

    /** Draws a dashed line of the given width and dash length. */
    public static void drawSpatialLine(SpatialObject so, ViewProjection vp, Graphics2D g, Color color, int width, int dash) {
        // Fully opaque. The pattern comes from dashed(width, dash); width 2 and dash 3 give
        // 9-pixel dashes and gaps.
        drawSpatialLine(so, vp, g, color, alpha(1f), dashed(width, dash));
    }

    public static void drawSpatialLineDashed(SpatialObject so, ViewProjection vp, Graphics2D g, Color color, Composite composite, Stroke stroke) {
        // The given stroke only supplies its width, see dashed(Stroke).
        drawSpatialLine(so, vp, g, color, composite, dashed(stroke));
    }

    public static void drawSpatialLineOnMap2D(SpatialObject so, AffineTransform at, Graphics2D g, Color color, Composite composite, Stroke stroke) {
        // Same as drawSpatialLine, but through the map transform, with no visibility test.
        draw(g, project(so, at), color, composite, stroke);
    }

    public static void drawSpatialLineOnMap2D(SpatialObject so, AffineTransform at, Graphics2D g, Color color, float alpha, Stroke stroke) {
        drawSpatialLineOnMap2D(so, at, g, color, alpha(alpha), stroke);
    }

    public static void drawSpatialLineOnMap2D(SpatialObject so, AffineTransform at, Graphics2D g, Color color, float alpha, float width) {
        // Solid stroke of the given width through the map transform.
        drawSpatialLineOnMap2D(so, at, g, color, alpha(alpha), new BasicStroke(width));
    }

    public static void drawSpatialLineOnMap2D(SpatialObject so, AffineTransform at, Graphics2D g, Color color, int width, int dash) {
        // Opaque dashed line on the map, with the same pattern rule as the viewer variant.
        drawSpatialLineOnMap2D(so, at, g, color, alpha(1f), dashed(width, dash));
    }

    public static void drawSpatialLineDashedOnMap2D(SpatialObject so, AffineTransform at, Graphics2D g, Color color, Composite composite, Stroke stroke) {
        // The stroke only supplies its width, as in drawSpatialLineDashed.
        drawSpatialLineOnMap2D(so, at, g, color, composite, dashed(stroke));
    }

    /** A line between two pixels. */
    public static void drawConnectionLineXY(Graphics2D g, double x0, double y0, double x1, double y1, Color color, Composite composite, Stroke stroke) {
        // The coordinates are already pixels; there is no projection and no visibility test.
        draw(g, new Line2D.Double(x0, y0, x1, y1), color, composite, stroke);
    }

    /** A line between two pixel points. */
    public static void drawConnectionLine3D(Graphics2D g, OPoint3D pixel0, OPoint3D pixel1, Color color, Composite composite, Stroke stroke) {
        // Only X and Y of the two points are used and Z is ignored. Both points are dereferenced,
        // so neither may be null.
        drawConnectionLineXY(g, pixel0.getX(), pixel0.getY(), pixel1.getX(), pixel1.getY(), color, composite, stroke);
    }

    public static void drawConnectionLineXY(Graphics2D g, double x0, double y0, double x1, double y1, Color color, float alpha, float width) {
        // Solid stroke of the given width with a clamped alpha.
        drawConnectionLineXY(g, x0, y0, x1, y1, color, alpha(alpha), new BasicStroke(width));
    }

    public static void drawConnectionLine3D(Graphics2D g, OPoint3D pixel0, OPoint3D pixel1, Color color, float alpha, float width) {
        // Pixel-point variant with a clamped alpha and a solid stroke.
        drawConnectionLine3D(g, pixel0, pixel1, color, alpha(alpha), new BasicStroke(width));
    }

    /** A wide line with a light core, the look of a pipe seen from aside. */
    public static void drawPipeline(Graphics2D g, ViewProjection vp, OPoint3D start, OPoint3D end, Color color, Composite composite, Stroke stroke) {
        // The world segment is projected once, with clipping, and drawn twice; if it is not
        // visible, nothing is drawn.
        Line2D line = projectLine(vp, start, end);
        if (line == null) {
            return;
        }
        // A stroke that is not a BasicStroke counts as 2 pixels wide, which gives a 6-pixel band
        // and a 2-pixel core.
        float width = (stroke instanceof BasicStroke) ? ((BasicStroke) stroke).getLineWidth() : 2f;
        // First a band three times the width in the colour, then on top a brighter core of the
        // stroke width. Drawn in the other order, the band would hide the core. Round caps give
        // the ends a rounded tube look.
        draw(g, line, color, composite, new BasicStroke(width * 3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // color must not be null here, since brighter is called on it.
        draw(g, line, color.brighter(), composite, new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
    }

    /** A ray from a viewer, in the help style of the triangulation. */
    public static void drawTriangulationLine(OLine3D line, ViewProjection vp, Graphics2D g, Color color, int width, int dash, boolean dashedLine) {
        // line must not be null. Its two points are projected with clipping like any world
        // segment, and dashedLine picks either the dashed pattern or a solid stroke of the same
        // width.
        Line2D screen = projectLine(vp, line.getPoint0(), line.getPoint1());
        draw(g, screen, color, alpha(1f), dashedLine ? dashed(width, dash) : new BasicStroke(width));
    }

    //------------------------------------------------------------------ areas

    public static void drawSpatialArea(SpatialObject so, ViewProjection vp, Graphics2D g, Color fillColor, Composite fillComposite,
                                       Color outlineColor, Composite outlineComposite, Stroke outlineStroke) {
        // Projects once, fills, then outlines the same shape. A null fill or outline colour leaves
        // out that part.
        Shape shape = project(so, vp);
        fill(g, shape, fillColor, fillComposite);
        draw(g, shape, outlineColor, outlineComposite, outlineStroke);
    }

    public static void drawSpatialArea(SpatialObject so, ViewProjection vp, Graphics2D g, Color fillColor, float fillAlpha,
                                       Color outlineColor, float outlineAlpha, float width) {
        // Fill and outline each get their own clamped alpha, and the outline a solid stroke.
        drawSpatialArea(so, vp, g, fillColor, alpha(fillAlpha), outlineColor, alpha(outlineAlpha), new BasicStroke(width));
    }

    public static void drawSpatialArea(SpatialObject so, ViewProjection vp, Graphics2D g, Color fillColor, float fillAlpha,
                                       Color outlineColor, Composite outlineComposite, float width) {
        // Clamped fill alpha with a ready-made outline composite.
        drawSpatialArea(so, vp, g, fillColor, alpha(fillAlpha), outlineColor, outlineComposite, new BasicStroke(width));
    }

    public static void drawSpatialAreaOnMap2D(SpatialObject so, AffineTransform at, Graphics2D g, Color fillColor, Composite fillComposite,
                                              Color outlineColor, Composite outlineComposite, Stroke outlineStroke) {
        // Map variant: the path is transformed with the affine transform, then filled and
        // outlined.
        Shape shape = project(so, at);
        fill(g, shape, fillColor, fillComposite);
        draw(g, shape, outlineColor, outlineComposite, outlineStroke);
    }

    public static void drawSpatialAreaOnMap2D(SpatialObject so, AffineTransform at, Graphics2D g, Color fillColor, float fillAlpha,
                                              Color outlineColor, float outlineAlpha, float width) {
        // Map variant with clamped alphas and a solid outline stroke.
        drawSpatialAreaOnMap2D(so, at, g, fillColor, alpha(fillAlpha), outlineColor, alpha(outlineAlpha), new BasicStroke(width));
    }

    /**
     * A horizontal circle in a viewer, drawn as a polygon around its center; the center gets a
     * handle when asked.
     */
    public static void drawCircle3D(Graphics2D g, MeasureManager manager, ViewProjection vp, OPoint3D center, double radius,
                                    Color fillColor, float fillAlpha, Color outlineColor, float outlineAlpha, float width,
                                    boolean drawCenter, Image centerImage) {
        // A null centre, or a radius of zero or less, draws nothing.
        if (center == null || radius <= 0) {
            return;
        }
        Path2D path = new Path2D.Double();
        boolean started = false;
        // 72 steps of 5 degrees. i runs up to steps inclusive, so the last point repeats the first
        // and the outline closes without closePath.
        int steps = 72;
        for (int i = 0; i <= steps; i++) {
            double angle = 2 * Math.PI * i / steps;
            // The points lie in the horizontal plane of the centre: X and Y move around it and Z
            // stays the same. With radius 10, i = 18 (90 degrees) gives the centre plus (0, 10).
            OPoint3D p = new OPoint3D(center.getX() + radius * Math.cos(angle), center.getY() + radius * Math.sin(angle), center.getZ(), false);
            OPoint3D pixel = toPixel(vp, p);
            // A point that does not project breaks the polygon. The next visible point starts a
            // new subpath with moveTo, so no line jumps across the hidden part.
            if (pixel == null) {
                started = false;
                continue;
            }
            if (!started) {
                path.moveTo(pixel.getX(), pixel.getY());
                started = true;
            } else {
                path.lineTo(pixel.getX(), pixel.getY());
            }
        }
        // Fill, then outline, then the centre handle on top when drawCenter is set, fully opaque.
        fill(g, path, fillColor, alpha(fillAlpha));
        draw(g, path, outlineColor, alpha(outlineAlpha), new BasicStroke(width));
        if (drawCenter) {
            drawSpatialPoint(center, vp, g, centerImage, alpha(1f));
        }
    }

    public static void drawCircleWithRadiusOnMap2D(Graphics2D g, AffineTransform at, OPoint3D center, double radius,
                                                   Color fillColor, float fillAlpha, Color outlineColor, float outlineAlpha, float width) {
        if (center == null) {
            return;
        }
        // On the map the circle is exact: an ellipse of the given radius in map units, transformed
        // to the screen as a whole. A rotated or unevenly scaled transform turns it into the
        // matching ellipse.
        Shape circle = at.createTransformedShape(new Ellipse2D.Double(center.getX() - radius, center.getY() - radius, 2 * radius, 2 * radius));
        fill(g, circle, fillColor, alpha(fillAlpha));
        draw(g, circle, outlineColor, alpha(outlineAlpha), new BasicStroke(width));
    }

    /** A closed polygon through prepared world points (a circle or a pie). */
    public static void drawPreparedCircle(Graphics2D g, ViewProjection vp, OPoint3D[] points, Color fillColor, float fillAlpha,
                                          Color outlineColor, int width, int dash) {
        Path2D path = new Path2D.Double();
        boolean started = false;
        for (OPoint3D p : points) {
            OPoint3D pixel = toPixel(vp, p);
            // Points that do not project are skipped, and the polygon joins the neighbours of a
            // gap directly, unlike drawCircle3D, which breaks the outline.
            if (pixel == null) {
                continue;
            }
            if (!started) {
                path.moveTo(pixel.getX(), pixel.getY());
                started = true;
            } else {
                path.lineTo(pixel.getX(), pixel.getY());
            }
        }
        // No visible point means nothing to draw.
        if (!started) {
            return;
        }
        // The polygon is closed explicitly, because prepared points need not repeat the first one.
        path.closePath();
        fill(g, path, fillColor, alpha(fillAlpha));
        // A dash greater than 0 gives a dashed outline, and 0 or less a solid one. The outline is
        // always opaque, while the fill uses fillAlpha.
        draw(g, path, outlineColor, alpha(1f), (dash > 0) ? dashed(width, dash) : new BasicStroke(width));
    }

    public static void drawPreparedCircleOnMap2D(Graphics2D g, AffineTransform at, OPoint3D[] points, Color fillColor, float fillAlpha,
                                                 Color outlineColor, int width, int dash) {
        Path2D path = new Path2D.Double();
        for (int i = 0; i < points.length; i++) {
            // Every point is transformed and none is skipped, since the map has no hidden side;
            // the first point starts the path. The entries are dereferenced, so none may be null.
            Point2D.Double p = toScreen(at, points[i]);
            if (i == 0) path.moveTo(p.x, p.y); else path.lineTo(p.x, p.y);
        }
        // An empty array leaves the path empty; returning here also skips closePath and drawing.
        if (points.length == 0) {
            return;
        }
        path.closePath();
        fill(g, path, fillColor, alpha(fillAlpha));
        draw(g, path, outlineColor, alpha(1f), (dash > 0) ? dashed(width, dash) : new BasicStroke(width));
    }

    //------------------------------------------------------------------ points and handles

    public static void drawSpatialPoint(OPoint3D world, ViewProjection vp, Graphics2D g, Image image, Composite composite) {
        // A position behind the viewer gives no pixel and so no handle.
        OPoint3D pixel = toPixel(vp, world);
        if (pixel != null) {
            drawImageAt(g, pixel.getX(), pixel.getY(), image, composite);
        }
    }

    public static void drawSpatialPointOnMap2D(OPoint3D map, AffineTransform at, Graphics2D g, Image image, Composite composite) {
        // A null map position gives no screen point and no handle.
        Point2D.Double p = toScreen(at, map);
        if (p != null) {
            drawImageAt(g, p.x, p.y, image, composite);
        }
    }

    public static void drawImageOnMap2D(Graphics2D g, AffineTransform at, OPoint3D map, Image image, Composite composite) {
        // Same as drawSpatialPointOnMap2D, with the graphics passed first.
        drawSpatialPointOnMap2D(map, at, g, image, composite);
    }

    /** An image centered on a pixel. */
    public static void drawHandleOverlayImage(Graphics2D g, double x, double y, Image image, Composite composite) {
        // A null image, or one whose size is not yet known, draws the default circle handle
        // instead.
        drawImageAt(g, x, y, image, composite);
    }

    public static void drawHandleOverlayImage(Graphics2D g, double x, double y, Image image, float alpha) {
        // Clamped alpha variant.
        drawHandleOverlayImage(g, x, y, image, alpha(alpha));
    }

    public static void drawSpatialCoordinate(Coordinate world, ViewProjection vp, Graphics2D g, Image image, Composite composite) {
        if (world != null) {
            // The coordinate becomes an OPoint3D through fromCoordinate(…, true) before
            // projection; a null coordinate draws nothing.
            drawSpatialPoint(OPoint3D.fromCoordinate(world, true), vp, g, image, composite);
        }
    }

    public static void drawSpatialCoordinate(Coordinate world, ViewProjection vp, Graphics2D g, Image image, float alpha) {
        // Clamped alpha variant.
        drawSpatialCoordinate(world, vp, g, image, alpha(alpha));
    }

    public static void drawSpatialCoordinateOnMap2D(Coordinate map, AffineTransform at, Graphics2D g, Image image, Composite composite) {
        // The map coordinate is transformed directly, with no visibility test.
        Point2D.Double p = toScreen(at, map);
        if (p != null) {
            drawImageAt(g, p.x, p.y, image, composite);
        }
    }

    /** Handles on every vertex of an object. */
    public static void drawSpatialPoints(SpatialObject so, ViewProjection vp, Graphics2D g, Image image, Composite composite) {
        if (so == null) {
            return;
        }
        // One handle for each listed coordinate, in order; duplicate coordinates are drawn twice
        // at the same place.
        for (Coordinate c : so.listCoordinates()) {
            drawSpatialCoordinate(c, vp, g, image, composite);
        }
    }

    /** Handles on the first and the last vertex of an object. */
    public static void drawSpatialPointsFirstAndLast(SpatialObject so, ViewProjection vp, Graphics2D g, Image image, Composite composite) {
        if (so == null) {
            return;
        }
        Coordinate[] coordinates = so.listCoordinates();
        // An object with one coordinate gets the same handle twice, and an empty one gets none.
        if (coordinates.length > 0) {
            drawSpatialCoordinate(coordinates[0], vp, g, image, composite);
            drawSpatialCoordinate(coordinates[coordinates.length - 1], vp, g, image, composite);
        }
    }

    /** Handles on every vertex of an object on the 2D map. */
    public static void drawSpatialObjectOnMap2D(SpatialObject so, AffineTransform at, Graphics2D g, Image image, Composite composite) {
        if (so == null) {
            return;
        }
        // One handle for each listed coordinate, placed through the map transform.
        for (Coordinate c : so.listCoordinates()) {
            drawSpatialCoordinateOnMap2D(c, at, g, image, composite);
        }
    }

    public static void drawSpatialPointsFirstAndLastOnMap2D(SpatialObject so, AffineTransform at, Graphics2D g, Image image, Composite composite) {
        if (so == null) {
            return;
        }
        Coordinate[] coordinates = so.listCoordinates();
        // Same first-and-last rule as the viewer variant.
        if (coordinates.length > 0) {
            drawSpatialCoordinateOnMap2D(coordinates[0], at, g, image, composite);
            drawSpatialCoordinateOnMap2D(coordinates[coordinates.length - 1], at, g, image, composite);
        }
    }

    public static void drawSpatialPointsOnMap2D(ArrayList<OPoint3D> points, AffineTransform at, Graphics2D g, Image image, Composite composite) {
        // points must not be null. A null entry is passed on, gives no screen point and is
        // skipped.
        for (OPoint3D p : points) {
            drawSpatialPointOnMap2D(p, at, g, image, composite);
        }
    }

    /**
     * The placed points on the 2D map: the lines between them and to the cursor (closed back to the
     * first point for an area), and their handles.
     */
    public static void drawSpatialObjectPointsOnMap2D(ArrayList<OPoint3D> points, AffineTransform at, Graphics2D g, Color color,
                                                      Composite composite, Stroke stroke, Image image, Composite imageComposite,
                                                      OPoint3D cursor, boolean close) {
        Path2D path = new Path2D.Double();
        for (int i = 0; i < points.size(); i++) {
            // Each placed point is transformed; entries are dereferenced here, so none may be
            // null.
            Point2D.Double p = toScreen(at, points.get(i));
            if (i == 0) path.moveTo(p.x, p.y); else path.lineTo(p.x, p.y);
        }
        // The rubber band from the last placed point to the cursor is part of the same path. A
        // closed area therefore runs from the cursor back to the first point.
        if (points.size() > 0 && cursor != null) {
            Point2D.Double p = toScreen(at, cursor);
            path.lineTo(p.x, p.y);
        }
        // Closing needs at least two placed points; with one point and a cursor only the band to
        // the cursor shows.
        if (close && points.size() > 1) {
            path.closePath();
        }
        // An empty list gives an empty path, so nothing is stroked; the handle loop below then has
        // nothing to draw either.
        if (points.size() > 0) {
            draw(g, path, color, composite, stroke);
        }
        // Handles come last so they sit on top of the lines. The cursor gets no handle.
        drawSpatialPointsOnMap2D(points, at, g, image, imageComposite);
    }

    /** A handle at a world position when its pixel is inside the view. */
    public static void drawHandleImageWithWorldPosition(OPoint3D world, ViewProjection vp, Graphics2D g, Rectangle rect, Image image, Composite composite) {
        OPoint3D pixel = toPixel(vp, world);
        // A null rect turns the area test off; otherwise DrawUtil.inside decides whether the pixel
        // lies in the rectangle.
        if (pixel != null && (rect == null || DrawUtil.inside(rect, pixel))) {
            drawImageAt(g, pixel.getX(), pixel.getY(), image, composite);
        }
    }

    public static void drawHandleImageWithWorldPosition(OPoint3D world, ViewProjection vp, Graphics2D g, Rectangle rect, Image image, float alpha) {
        // Clamped alpha variant.
        drawHandleImageWithWorldPosition(world, vp, g, rect, image, alpha(alpha));
    }

    public static void drawHandleImagesWhenMeasureIn1Viewer(ArrayList<OPoint3D> points, ViewProjection vp, Graphics2D g, Rectangle rect, Image image, Composite composite) {
        // Each placed world point in order; hidden or outside points are skipped one by one.
        for (OPoint3D p : points) {
            drawHandleImageWithWorldPosition(p, vp, g, rect, image, composite);
        }
    }

    public static void drawHandleImageWhenMeasureIn2Viewers(ViewerMeasurement vm, ViewProjection vp, Graphics2D g, Rectangle rect, Image image, Composite composite) {
        // The measurement's pixel in this view, possibly reprojected from its world position, see
        // toPixel(ViewProjection, ViewerMeasurement).
        OPoint3D pixel = toPixel(vp, vm);
        if (pixel != null && (rect == null || DrawUtil.inside(rect, pixel))) {
            drawImageAt(g, pixel.getX(), pixel.getY(), image, composite);
        }
    }

    public static void drawHandleImagesWhenMeasuresIn2Viewers(ViewerMeasurement[] vms, ViewProjection vp, Graphics2D g, Rectangle rect, Image image, Composite composite) {
        // A null array draws nothing; null entries give no pixel and are skipped.
        if (vms == null) {
            return;
        }
        for (ViewerMeasurement vm : vms) {
            drawHandleImageWhenMeasureIn2Viewers(vm, vp, g, rect, image, composite);
        }
    }

    public static void drawSmallRectangle(OPoint3D world, ViewProjection vp, Graphics2D g, Rectangle rect, Color color, Composite composite, Stroke stroke) {
        OPoint3D pixel = toPixel(vp, world);
        if (pixel != null && (rect == null || DrawUtil.inside(rect, pixel))) {
            // A 6-pixel square outline centred on the pixel, not filled, and only inside rect when
            // one is given.
            draw(g, new Rectangle2D.Double(pixel.getX() - 3, pixel.getY() - 3, 6, 6), color, composite, stroke);
        }
    }

    public static void drawSmallRectangleOnMap2D(Graphics2D g, AffineTransform at, OPoint3D map, Color color, Composite composite, Stroke stroke) {
        Point2D.Double p = toScreen(at, map);
        if (p != null) {
            // The same 6-pixel square on the map, with no area test.
            draw(g, new Rectangle2D.Double(p.x - 3, p.y - 3, 6, 6), color, composite, stroke);
        }
    }

    /** The circle showing that the mouse snaps to a point. */
    public static void drawSnapCircle(Graphics2D g, OPoint3D pixel) {
        if (pixel == null) {
            return;
        }
        // A 16-pixel circle drawn twice, a 3-pixel black ring under a 1.5-pixel magenta one, so
        // the magenta has a dark edge on any background.
        Ellipse2D circle = new Ellipse2D.Double(pixel.getX() - 8, pixel.getY() - 8, 16, 16);
        draw(g, circle, Color.BLACK, alpha(1f), new BasicStroke(3f));
        draw(g, circle, Color.MAGENTA, alpha(1f), new BasicStroke(1.5f));
    }

    /** A dashed rectangle around the bounds (in pixels) of a hovered object. */
    public static void drawHoverBounds(Graphics2D g, SpatialBounds bounds) {
        if (bounds == null) {
            return;
        }
        // The bounds are already in pixels and are used as they are.
        Rectangle2D rect = new Rectangle2D.Double(bounds.getMinX(), bounds.getMinY(), bounds.getMaxX() - bounds.getMinX(), bounds.getMaxY() - bounds.getMinY());
        // A white 3-pixel underlay, then a black 1-pixel line with 6-pixel dashes and gaps on top,
        // both at 80 percent opacity.
        draw(g, rect, Color.WHITE, alpha(0.8f), new BasicStroke(3f));
        draw(g, rect, Color.BLACK, alpha(0.8f), dashed(1f, 2f));
    }

    //------------------------------------------------------------------ rubber-band lines

    /**
     * The lines through the placed world points and on to the cursor, closed back to the first
     * point when asked (for an area).
     */
    public static void drawLinesWhenMeasureIn1Viewer(ArrayList<OPoint3D> points, ViewProjection vp, Graphics2D g, OPoint3D cursor,
                                                     Color color, Composite composite, Stroke stroke, boolean close) {
        // Each pair of placed points in a row is projected with clipping, so a segment partly
        // behind the viewer is shortened and one wholly behind is skipped by draw.
        for (int i = 1; i < points.size(); i++) {
            draw(g, projectLine(vp, points.get(i - 1), points.get(i)), color, composite, stroke);
        }
        // With fewer than two points the loop drew nothing; with none there is no band or closing
        // line either.
        if (points.isEmpty()) {
            return;
        }
        OPoint3D last = points.get(points.size() - 1);
        if (cursor != null) {
            draw(g, projectLine(vp, last, cursor), color, composite, stroke);
            // After the band, the cursor counts as the last point, so a closed area runs from the
            // cursor to the first point rather than from the last placed point.
            last = cursor;
        }
        // Example: three points and a cursor draw p0-p1, p1-p2, p2-cursor and, with close,
        // cursor-p0.
        if (close && points.size() > 1) {
            draw(g, projectLine(vp, last, points.get(0)), color, composite, stroke);
        }
    }

    /** The vertical line from the highest placed point (or cursor) down to the level of the lowest. */
    public static void drawHighestLineWhenMeasureIn1Viewer(ArrayList<OPoint3D> points, ViewProjection vp, Graphics2D g, OPoint3D cursor,
                                                           Color color, Composite composite, Stroke stroke) {
        // Starts at the highest position, see drawVerticalLine.
        drawVerticalLine(points, vp, g, cursor, color, composite, stroke, true);
    }

    /** The vertical line from the lowest placed point (or cursor) up to the level of the highest. */
    public static void drawLowestLineWhenMeasureIn1Viewer(ArrayList<OPoint3D> points, ViewProjection vp, Graphics2D g, OPoint3D cursor,
                                                          Color color, Composite composite, Stroke stroke) {
        // Starts at the lowest position, see drawVerticalLine.
        drawVerticalLine(points, vp, g, cursor, color, composite, stroke, false);
    }

    private static void drawVerticalLine(ArrayList<OPoint3D> points, ViewProjection vp, Graphics2D g, OPoint3D cursor,
                                         Color color, Composite composite, Stroke stroke, boolean fromHighest) {
        // Works on a copy of the list, so adding the cursor never changes the caller's points.
        ArrayList<OPoint3D> all = new ArrayList<OPoint3D>(points);
        if (cursor != null) {
            all.add(cursor);
        }
        // At least two positions, placed or cursor, are needed to pick a highest and a lowest.
        if (all.size() < 2) {
            return;
        }
        OPoint3D high = all.get(0);
        OPoint3D low = all.get(0);
        // Highest and lowest by Z; on ties the first one found stays, because the tests are
        // strict.
        for (OPoint3D p : all) {
            if (p.getZ() > high.getZ()) high = p;
            if (p.getZ() < low.getZ()) low = p;
        }
        OPoint3D from = fromHighest ? high : low;
        // The foot lies straight under or over the start, at the other extreme's height; from (0,
        // 0, 30) with the lowest at (5, 5, 10) it is (0, 0, 10).
        OPoint3D to = new OPoint3D(from.getX(), from.getY(), fromHighest ? low.getZ() : high.getZ(), false);
        // First a solid vertical line from the start to the foot, then a dashed level line at the
        // other height from the foot to the other extreme point.
        draw(g, projectLine(vp, from, to), color, composite, stroke);
        draw(g, projectLine(vp, to, fromHighest ? low : high), color, composite, dashed(stroke));
    }

    /**
     * The lines between the pixels of the viewer measurements of a view and on to the mouse, as
     * long as fewer than maxPoints measurements are placed (null: always).
     */
    public static void drawLinesWhenMeasureIn2Viewers(ViewerMeasurement[] vms, ViewProjection vp, Graphics2D g, Point mouse,
                                                      Color color, Composite composite, Stroke stroke, Integer maxPoints) {
        // A null or empty array draws nothing, not even a band to the mouse.
        if (vms == null || vms.length == 0) {
            return;
        }
        OPoint3D last = null;
        // Measurements that have no pixel in this view are skipped, and the line joins the visible
        // ones on either side.
        for (ViewerMeasurement vm : vms) {
            OPoint3D pixel = toPixel(vp, vm);
            if (pixel == null) {
                continue;
            }
            if (last != null) {
                draw(g, new Line2D.Double(last.getX(), last.getY(), pixel.getX(), pixel.getY()), color, composite, stroke);
            }
            last = pixel;
        }
        // The band to the mouse shows only while the array holds fewer than maxPoints
        // measurements. The count is the array length, including ones not visible here. A null
        // maxPoints means no limit.
        if (last != null && mouse != null && (maxPoints == null || vms.length < maxPoints)) {
            draw(g, new Line2D.Double(last.getX(), last.getY(), mouse.getX(), mouse.getY()), color, composite, stroke);
        }
    }

    public static void drawLinesWhenMeasureIn2Viewers(ViewerMeasurement[] vms, ViewProjection vp, Graphics2D g, Point mouse,
                                                      Color color, int width, int dash, int maxPoints) {
        // The int maxPoints is boxed here, so this overload always applies a limit; it draws
        // opaque dashed lines.
        drawLinesWhenMeasureIn2Viewers(vms, vp, g, mouse, color, alpha(1f), dashed(width, dash), maxPoints);
    }

    public static void drawLineWhenMeasureIn2Viewers(ViewerMeasurement vm1, ViewerMeasurement vm2, ViewProjection vp, Graphics2D g,
                                                     Color color, Composite composite, Stroke stroke) {
        OPoint3D p1 = toPixel(vp, vm1);
        OPoint3D p2 = toPixel(vp, vm2);
        // Both ends must have a pixel in this view; measurement pixels are joined directly, with
        // no clipping.
        if (p1 != null && p2 != null) {
            draw(g, new Line2D.Double(p1.getX(), p1.getY(), p2.getX(), p2.getY()), color, composite, stroke);
        }
    }

    public static void drawLineWhenMeasureIn2Viewers(ViewerMeasurement vm1, ViewerMeasurement vm2, ViewProjection vp, Graphics2D g,
                                                     Color color, int width, int dash) {
        // Opaque dashed variant.
        drawLineWhenMeasureIn2Viewers(vm1, vm2, vp, g, color, alpha(1f), dashed(width, dash));
    }

    public static void drawLineWhenMeasureIn2ViewersMouse(ViewerMeasurement vm, ViewProjection vp, Graphics2D g, Point mouse,
                                                          Color color, Composite composite, Stroke stroke) {
        OPoint3D p = toPixel(vp, vm);
        // The line is drawn only when the measurement has a pixel here and a mouse position is
        // given.
        if (p != null && mouse != null) {
            draw(g, new Line2D.Double(p.getX(), p.getY(), mouse.getX(), mouse.getY()), color, composite, stroke);
        }
    }

    /** The perpendicular from a pixel to the line through two pixels. */
    private static void drawPerpendicular(OPoint3D a, OPoint3D b, double px, double py, Graphics2D g, Color color, Composite composite, Stroke stroke) {
        // Drops a perpendicular onto the infinite line through a and b. t is the position along
        // a-b, 0 at a and 1 at b, and it is not clamped, so the foot can lie beyond either end.
        double dx = b.getX() - a.getX();
        double dy = b.getY() - a.getY();
        double length2 = dx * dx + dy * dy;
        // Coinciding a and b define no line, and the division below would be by zero, so nothing
        // is drawn.
        if (length2 == 0) {
            return;
        }
        // Example: a (0, 0), b (10, 0), point (4, 3): t = 40/100 = 0.4, the foot is (4, 0), and
        // the result is a 3-pixel vertical line.
        double t = ((px - a.getX()) * dx + (py - a.getY()) * dy) / length2;
        double fx = a.getX() + t * dx;
        double fy = a.getY() + t * dy;
        draw(g, new Line2D.Double(px, py, fx, fy), color, composite, stroke);
    }

    public static void drawPerpendicularLineWhenMeasureIn2Viewers2(ViewerMeasurement vm1, ViewerMeasurement vm2, ViewProjection vp, Graphics2D g,
                                                                   ViewerMeasurement vm3, Color color, Composite composite, Stroke stroke) {
        // All three measurements need a pixel in this view; vm3 gives the point the perpendicular
        // is dropped from.
        OPoint3D a = toPixel(vp, vm1);
        OPoint3D b = toPixel(vp, vm2);
        OPoint3D c = toPixel(vp, vm3);
        if (a != null && b != null && c != null) {
            drawPerpendicular(a, b, c.getX(), c.getY(), g, color, composite, stroke);
        }
    }

    public static void drawPerpendicularLineWhenMeasureIn2Viewers2(ViewerMeasurement vm1, ViewerMeasurement vm2, ViewProjection vp, Graphics2D g,
                                                                   ViewerMeasurement vm3, Color color, float alpha, Stroke stroke) {
        // Clamped alpha variant.
        drawPerpendicularLineWhenMeasureIn2Viewers2(vm1, vm2, vp, g, vm3, color, alpha(alpha), stroke);
    }

    public static void drawPerpendicularLineWhenMeasureIn2ViewersMouse(ViewerMeasurement vm1, ViewerMeasurement vm2, ViewProjection vp, Graphics2D g,
                                                                       Point mouse, Color color, Composite composite, Stroke stroke) {
        // The mouse position replaces the third measurement; both ends of the base line must have
        // a pixel here.
        OPoint3D a = toPixel(vp, vm1);
        OPoint3D b = toPixel(vp, vm2);
        if (a != null && b != null && mouse != null) {
            drawPerpendicular(a, b, mouse.getX(), mouse.getY(), g, color, composite, stroke);
        }
    }

    public static void drawPerpendicularLineWhenMeasureIn2ViewersMouse(ViewerMeasurement vm1, ViewerMeasurement vm2, ViewProjection vp, Graphics2D g,
                                                                       Point mouse, Color color, float alpha, Stroke stroke) {
        // Clamped alpha variant.
        drawPerpendicularLineWhenMeasureIn2ViewersMouse(vm1, vm2, vp, g, mouse, color, alpha(alpha), stroke);
    }

    //------------------------------------------------------------------ arrows

    private static Shape arrowHead(double fromX, double fromY, double toX, double toY) {
        // A triangle with its tip at (toX, toY), pointing away from (fromX, fromY). The two back
        // corners sit ARROW_LENGTH back along the line, turned by plus and minus π/7. For a line
        // pointing right with the tip at (100, 0), they are about (89.2, 5.2) and (89.2, -5.2).
        // Only the direction counts; if both points are equal, atan2 gives 0 and the head points
        // right.
        double angle = Math.atan2(toY - fromY, toX - fromX);
        Path2D head = new Path2D.Double();
        head.moveTo(toX, toY);
        head.lineTo(toX - ARROW_LENGTH * Math.cos(angle - Math.PI / 7), toY - ARROW_LENGTH * Math.sin(angle - Math.PI / 7));
        head.lineTo(toX - ARROW_LENGTH * Math.cos(angle + Math.PI / 7), toY - ARROW_LENGTH * Math.sin(angle + Math.PI / 7));
        head.closePath();
        return head;
    }

    /** Arrowheads at the start and/or the end of a world segment. */
    public static void drawArrowheads(Graphics2D g, ViewProjection vp, OPoint3D start, OPoint3D end, boolean first, boolean last,
                                      Color color, Composite composite) {
        // Neither end asked for means nothing to draw, and no projection is made.
        if (!first && !last) {
            return;
        }
        // Projected with clipping, so the arrowheads sit at the ends of the visible part of the
        // segment.
        Line2D line = projectLine(vp, start, end);
        if (line == null) {
            return;
        }
        // The start arrowhead is built from end towards start, so its tip lies on the start.
        if (first) fill(g, arrowHead(line.getX2(), line.getY2(), line.getX1(), line.getY1()), color, composite);
        if (last) fill(g, arrowHead(line.getX1(), line.getY1(), line.getX2(), line.getY2()), color, composite);
    }

    public static void drawArrowheadsOnMap2D(Graphics2D g, AffineTransform at, OPoint3D start, OPoint3D end, boolean first, boolean last,
                                             Color color, Composite composite) {
        // Both ends must be given; on the map nothing is clipped.
        if ((!first && !last) || start == null || end == null) {
            return;
        }
        Point2D.Double a = toScreen(at, start);
        Point2D.Double b = toScreen(at, end);
        if (first) fill(g, arrowHead(b.x, b.y, a.x, a.y), color, composite);
        if (last) fill(g, arrowHead(a.x, a.y, b.x, b.y), color, composite);
    }

    /** A world segment with an arrowhead at its end. */
    public static void drawArrowLine(Graphics2D g, ViewProjection vp, OPoint3D start, OPoint3D end, Color color, Composite composite, Stroke stroke) {
        // Line and head use the same clipped segment, so the head always touches the line's
        // visible end.
        Line2D line = projectLine(vp, start, end);
        if (line != null) {
            draw(g, line, color, composite, stroke);
            fill(g, arrowHead(line.getX1(), line.getY1(), line.getX2(), line.getY2()), color, composite);
        }
    }

    public static void drawArrowLine(Graphics2D g, ViewProjection vp, OPoint3D start, OPoint3D end, Color color, float alpha, Stroke stroke) {
        // Clamped alpha variant.
        drawArrowLine(g, vp, start, end, color, alpha(alpha), stroke);
    }

    public static void drawArrowLineOnMap2D(Graphics2D g, AffineTransform at, OPoint3D start, OPoint3D end, Color color, Composite composite, Stroke stroke) {
        if (start == null || end == null) {
            return;
        }
        // Both points are transformed, and Line2D.Double takes the two screen points directly.
        Point2D.Double a = toScreen(at, start);
        Point2D.Double b = toScreen(at, end);
        draw(g, new Line2D.Double(a, b), color, composite, stroke);
        fill(g, arrowHead(a.x, a.y, b.x, b.y), color, composite);
    }

    /** The arrow between two viewer measurements with their handles; the arrowhead at the second when asked. */
    public static void drawArrowWhenMeasureIn2Viewers(ViewerMeasurement vm1, ViewerMeasurement vm2, ViewProjection vp, Graphics2D g, Rectangle rect,
                                                      Image image, Composite imageComposite, Color color, Composite composite, Stroke stroke,
                                                      boolean arrowhead) {
        // The line and arrowhead need both pixels. Each handle is drawn on its own, so a single
        // visible measurement still gets its handle. Handles are drawn after the line so they sit
        // on top.
        OPoint3D a = toPixel(vp, vm1);
        OPoint3D b = toPixel(vp, vm2);
        if (a != null && b != null) {
            draw(g, new Line2D.Double(a.getX(), a.getY(), b.getX(), b.getY()), color, composite, stroke);
            if (arrowhead) fill(g, arrowHead(a.getX(), a.getY(), b.getX(), b.getY()), color, composite);
        }
        drawHandleImageWhenMeasureIn2Viewers(vm1, vp, g, rect, image, imageComposite);
        drawHandleImageWhenMeasureIn2Viewers(vm2, vp, g, rect, image, imageComposite);
    }

    public static void drawArrowWhenMeasureIn2ViewersMouse(ViewerMeasurement vm, Point mouse, ViewProjection vp, Graphics2D g, Rectangle rect,
                                                           Image image, Composite imageComposite, Color color, Composite composite, Stroke stroke,
                                                           boolean arrowhead) {
        // The line to the mouse needs the measurement's pixel and a mouse position; the handle is
        // drawn afterwards on its own.
        OPoint3D a = toPixel(vp, vm);
        if (a != null && mouse != null) {
            draw(g, new Line2D.Double(a.getX(), a.getY(), mouse.getX(), mouse.getY()), color, composite, stroke);
            if (arrowhead) fill(g, arrowHead(a.getX(), a.getY(), mouse.getX(), mouse.getY()), color, composite);
        }
        drawHandleImageWhenMeasureIn2Viewers(vm, vp, g, rect, image, imageComposite);
    }

    //------------------------------------------------------------------ labels and values

    /** A label box at the middle of the longest segment of a line. */
    public static void drawLineLabel(MeasureManager manager, SpatialObject so, ViewProjection vp, Graphics2D g, String label, Color textColor, Font font,
                                     Color fillColor, Composite fillComposite, Color outlineColor, Composite outlineComposite, Stroke outlineStroke) {
        // The box sits 14 pixels above the middle of the longest projected segment, clear of the
        // line. A line that is not visible gets no label.
        Shape shape = project(so, vp);
        if (shape == null) {
            return;
        }
        Point2D p = labelPoint(shape);
        drawLabelBox(g, p.getX(), p.getY() - 14, label, textColor, font, fillColor, fillComposite, outlineColor, outlineComposite, outlineStroke);
    }

    public static void drawLineLabelOnMap2D(SpatialObject so, AffineTransform at, Graphics2D g, String label, Color textColor, Font font,
                                            Color fillColor, Composite fillComposite, Color outlineColor, Composite outlineComposite, Stroke outlineStroke) {
        // Same placement on the map, from the transformed path.
        Shape shape = project(so, at);
        if (shape == null) {
            return;
        }
        Point2D p = labelPoint(shape);
        drawLabelBox(g, p.getX(), p.getY() - 14, label, textColor, font, fillColor, fillComposite, outlineColor, outlineComposite, outlineStroke);
    }

    /**
     * A label box at the center of an area, moved down by an offset in pixels (to stack several
     * labels).
     */
    public static void drawAreaLabel(MeasureManager manager, SpatialObject so, ViewProjection vp, Graphics2D g, double offset, String label,
                                     Color textColor, Font font, Color fillColor, Composite fillComposite, Color outlineColor,
                                     Composite outlineComposite, Stroke outlineStroke) {
        // Centred on the bounding box of the projected area; offset is added to Y, so a positive
        // value moves the box down.
        Shape shape = project(so, vp);
        if (shape == null) {
            return;
        }
        Point2D p = centerOf(shape);
        drawLabelBox(g, p.getX(), p.getY() + offset, label, textColor, font, fillColor, fillComposite, outlineColor, outlineComposite, outlineStroke);
    }

    public static void drawAreaLabelOnMap2D(SpatialObject so, AffineTransform at, Graphics2D g, double offset, String label,
                                            Color textColor, Font font, Color fillColor, Composite fillComposite, Color outlineColor,
                                            Composite outlineComposite, Stroke outlineStroke) {
        // Same placement on the map, from the transformed path.
        Shape shape = project(so, at);
        if (shape == null) {
            return;
        }
        Point2D p = centerOf(shape);
        drawLabelBox(g, p.getX(), p.getY() + offset, label, textColor, font, fillColor, fillComposite, outlineColor, outlineComposite, outlineStroke);
    }

    /** A label box at a world point, the center of a volume box. */
    public static void drawVolumeLabelInBox(OPoint3D center, ViewProjection vp, Graphics2D g, String label, Color textColor, Font font,
                                            Color fillColor, Composite fillComposite, Color outlineColor, Composite outlineComposite, Stroke outlineStroke) {
        // The box is centred on the projected centre point, and none is drawn when the centre is
        // behind the viewer.
        OPoint3D pixel = toPixel(vp, center);
        if (pixel != null) {
            drawLabelBox(g, pixel.getX(), pixel.getY(), label, textColor, font, fillColor, fillComposite, outlineColor, outlineComposite, outlineStroke);
        }
    }

    /**
     * A line with a label placed at its highest vertex (the label is drawn when asked).
     */
    public static void drawHighestSpatialLine(MeasureManager manager, SpatialObject so, ViewProjection vp, Graphics2D g, String label,
                                              Color color, Composite composite, Stroke stroke, boolean showLabel, Color textColor, Font font,
                                              Color fillColor, Composite fillComposite, Color outlineColor, Composite outlineComposite,
                                              Stroke outlineStroke) {
        // Shares its body with drawLowestSpatialLine; only the last flag differs.
        drawExtremeSpatialLine(so, vp, g, label, color, composite, stroke, showLabel, textColor, font, fillColor, fillComposite,
                outlineColor, outlineComposite, outlineStroke, true);
    }

    /**
     * A line with a label placed at its lowest vertex (the label is drawn when asked).
     */
    public static void drawLowestSpatialLine(MeasureManager manager, SpatialObject so, ViewProjection vp, Graphics2D g, String label,
                                             Color color, Composite composite, Stroke stroke, boolean showLabel, Color textColor, Font font,
                                             Color fillColor, Composite fillComposite, Color outlineColor, Composite outlineComposite,
                                             Stroke outlineStroke) {
        drawExtremeSpatialLine(so, vp, g, label, color, composite, stroke, showLabel, textColor, font, fillColor, fillComposite,
                outlineColor, outlineComposite, outlineStroke, false);
    }

    private static void drawExtremeSpatialLine(SpatialObject so, ViewProjection vp, Graphics2D g, String label, Color color,
                                               Composite composite, Stroke stroke, boolean showLabel, Color textColor, Font font,
                                               Color fillColor, Composite fillComposite, Color outlineColor, Composite outlineComposite,
                                               Stroke outlineStroke, boolean highest) {
        if (so == null) {
            return;
        }
        // The line is always drawn; the label only with showLabel set and a non-null label.
        drawSpatialLine(so, vp, g, color, composite, stroke);
        if (!showLabel || label == null) {
            return;
        }
        Coordinate extreme = null;
        // The vertex with the greatest, or least, Z; on ties the first one listed wins, because
        // the comparisons are strict.
        for (Coordinate c : so.listCoordinates()) {
            if (extreme == null || (highest ? c.getZ() > extreme.getZ() : c.getZ() < extreme.getZ())) {
                extreme = c;
            }
        }
        if (extreme == null) {
            return;
        }
        // The extreme vertex is projected; if it is behind the viewer, no label is drawn, though
        // the line already was.
        OPoint3D pixel = toPixel(vp, OPoint3D.fromCoordinate(extreme, true));
        if (pixel != null) {
            // 16 pixels above the highest vertex or below the lowest, so the box does not cover
            // the point.
            drawLabelBox(g, pixel.getX(), pixel.getY() + (highest ? -16 : 16), label, textColor, font, fillColor, fillComposite,
                    outlineColor, outlineComposite, outlineStroke);
        }
    }

    /** A value written along the middle of a line. */
    public static void drawLineValue(SpatialObject so, ViewProjection vp, Graphics2D g, String value, Color color, Font font, Composite composite) {
        // The value goes 12 pixels below the middle of the longest segment, the other side from
        // drawLineLabel's box 14 pixels above, so both can show together.
        Shape shape = project(so, vp);
        if (shape != null) {
            Point2D p = labelPoint(shape);
            drawString(g, value, p.getX(), p.getY() + 12, color, font, composite);
        }
    }

    public static void drawLineValueOnMap2D(SpatialObject so, AffineTransform at, Graphics2D g, String value, Color color, Font font, Composite composite) {
        // Same placement on the map.
        Shape shape = project(so, at);
        if (shape != null) {
            Point2D p = labelPoint(shape);
            drawString(g, value, p.getX(), p.getY() + 12, color, font, composite);
        }
    }

    /** A value written at the center of an area, moved down by a number of text lines. */
    public static void drawAreaValue(SpatialObject so, ViewProjection vp, Graphics2D g, String value, Color color, Font font, Composite composite, int line) {
        Shape shape = project(so, vp);
        if (shape != null) {
            Point2D p = centerOf(shape);
            int height = (font == null) ? 14 : font.getSize() + 2;
            drawString(g, value, p.getX(), p.getY() + line * height, color, font, composite);
        }
    }

    public static void drawAreaValueOnMap2D(SpatialObject so, AffineTransform at, Graphics2D g, String value, Color color, Font font, Composite composite, int line) {
        Shape shape = project(so, at);
        if (shape != null) {
            Point2D p = centerOf(shape);
            // Same stacking rule on the map.
            int height = (font == null) ? 14 : font.getSize() + 2;
            drawString(g, value, p.getX(), p.getY() + line * height, color, font, composite);
        }
    }

    /** The angle (in degrees) between the segments at every inner vertex (every vertex of an area). */
    public static void drawAnglesValue(SpatialObject so, ViewProjection vp, Graphics2D g, Color color, Font font, Composite composite) {
        if (so == null) {
            return;
        }
        Coordinate[] c = so.listCoordinates();
        // A ring counts as closed only with more than three coordinates whose first and last match
        // in 2D. Then the repeated last one is dropped, and the indices wrap around.
        boolean closed = c.length > 3 && c[0].isEqual2D(c[c.length - 1]);
        int n = closed ? c.length - 1 : c.length;
        for (int i = 0; i < n; i++) {
            // An open line has no angle at its first and last vertex.
            if (!closed && (i == 0 || i == n - 1)) {
                continue;
            }
            OPoint3D vertex = OPoint3D.fromCoordinate(c[i], true);
            // Neighbours wrap modulo n; in a closed square with n = 4, vertex 0 uses vertex 3
            // before it and vertex 1 after it.
            OPoint3D before = OPoint3D.fromCoordinate(c[(i - 1 + n) % n], true);
            OPoint3D after = OPoint3D.fromCoordinate(c[(i + 1) % n], true);
            OPoint3D pixel = toPixel(vp, vertex);
            if (pixel != null) {
                // DrawUtil computes the angle from the world points; the vertex pixel only places
                // the text, 14 pixels above it.
                double angle = DrawUtil.getAngleWith3PlanePoints(vertex, before, after);
                // One decimal, then a degree sign.
                drawString(g, Numbers.doubleToString(angle, 1) + "\u00b0", pixel.getX(), pixel.getY() - 14, color, font, composite);
            }
        }
    }

    public static void drawAnglesValueOnMap2D(SpatialObject so, AffineTransform at, Graphics2D g, Color color, Font font, Composite composite) {
        if (so == null) {
            return;
        }
        Coordinate[] c = so.listCoordinates();
        boolean closed = c.length > 3 && c[0].isEqual2D(c[c.length - 1]);
        int n = closed ? c.length - 1 : c.length;
        for (int i = 0; i < n; i++) {
            if (!closed && (i == 0 || i == n - 1)) {
                continue;
            }
            OPoint3D vertex = OPoint3D.fromCoordinate(c[i], true);
            OPoint3D before = OPoint3D.fromCoordinate(c[(i - 1 + n) % n], true);
            OPoint3D after = OPoint3D.fromCoordinate(c[(i + 1) % n], true);
            // On the map no vertex is hidden, so every counted vertex gets its angle.
            Point2D.Double p = toScreen(at, vertex);
            double angle = DrawUtil.getAngleWith3PlanePoints(vertex, before, after);
            drawString(g, Numbers.doubleToString(angle, 1) + "\u00b0", p.x, p.y - 14, color, font, composite);
        }
    }

    /** A text at a pixel. */
    public static void drawText(Graphics2D g, double x, double y, String text, Color color) {
        // Uses the font and composite already set on the caller's graphics, centred on (x, y).
        drawString(g, text, x, y, color, null, null);
    }

    /** The hyperlink label of an object below its bounds (in pixels). */
    public static void drawLabelPoint(Graphics2D g, SpatialBounds bounds, String label, GraphicAttributes attributes) {
        if (bounds == null || label == null || label.length() == 0) {
            return;
        }
        // Centred horizontally on the bounds, 12 pixels below their bottom edge. Colours, font and
        // stroke come from the attributes' label settings.
        drawLabelBox(g, (bounds.getMinX() + bounds.getMaxX()) / 2, bounds.getMaxY() + 12, label, attributes.getTextColorLabels(),
                attributes.getFontLabels(), attributes.getFillColorLabels(), attributes.getFillCompositeLabels(),
                attributes.getOutlineColorLabels(), attributes.getOutlineCompositeLabels(), attributes.getOutlineStrokeLabels());
    }

    /** The hyperlink tooltip of an object, next to the mouse. */
    public static void drawTooltipWithPoint(Graphics2D g, Point mouse, GraphicAttributes attributes) {
        // attributes must not be null; without a mouse position or a tooltip, nothing is drawn.
        if (mouse == null || !attributes.hasHyperlinkTooltip()) {
            return;
        }
        String text = attributes.getHyperlinkTooltip();
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setFont(attributes.getFontLabels());
            // Measures the text in the label font, the same way drawLabelBox sizes its box. Since
            // drawLabelBox centres the box on the point it gets, adding half the size puts the
            // top-left corner 12 pixels right of and below the mouse.
            int width = g2.getFontMetrics().stringWidth(text) + 8;
            int height = g2.getFontMetrics().getHeight() + 4;
            // Black text on a pale yellow box with a dark grey 1-pixel outline, all opaque.
            drawLabelBox(g, mouse.getX() + 12 + width / 2.0, mouse.getY() + 12 + height / 2.0, text, Color.BLACK,
                    attributes.getFontLabels(), new Color(255, 255, 225), alpha(1f), Color.DARK_GRAY, alpha(1f), new BasicStroke(1f));
        } finally {
            g2.dispose();
        }
    }
}
