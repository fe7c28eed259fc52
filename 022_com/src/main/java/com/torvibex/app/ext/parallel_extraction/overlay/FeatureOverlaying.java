/*
 * Static helpers that draw editing overlays onto a Graphics2D: feature marker images, guide lines,
 * slice boxes and lines, intersection areas and group rectangles. Methods come in two kinds. Some
 * map coordinates to pixels through a plain AffineTransform, using x and y only. Others go through
 * a ViewProjection, which can reject a point or a path; they return null or skip drawing when that
 * happens, and can blend against a depth buffer. Every drawing method that changes the color,
 * stroke or composite of the Graphics2D saves those values first and restores them before
 * returning, so calls can be chained without leaking style.
 */
package com.torvibex.app.ext.parallel_extraction.overlay;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.surface.WorldObject;
import com.torvibex.orbit.core.render.ObjectProjection;
import com.torvibex.orbit.core.render.ViewClipBox;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.buffer.ViewBuffer;
import com.torvibex.orbit.core.render.graphics.DepthOverlayComposite;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.interactive.path3D.ControlManager;
import com.torvibex.tool.resource.Resources;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * Overlaying graphics for displaying 
 * features in the edition
 */
public final class FeatureOverlaying {
    
    public static final Color LINE_COLOR = Color.YELLOW;
    
    public static final Color VERTICAL_LINE_COLOR = Color.BLACK;
    
    public static final BasicStroke LINE_STROKE = new BasicStroke(1.0f);
    
    /**
     * Source-over blending at 0.7 alpha, used for guide lines and as the outline composite for
     * slice boxes when no depth buffer is given.
     */
    public static final Composite LINE_COMPOSITE = AlphaComposite.getInstance(
        AlphaComposite.SRC_OVER, 0.7f);
    
    /**
     * Fill composite at 0.4 alpha for slice faces when no depth buffer is given; it matches the
     * 0.4 opacity given to DepthOverlayComposite for fills.
     */
    public static final Composite FILL_COMPOSITE = AlphaComposite.getInstance(
        AlphaComposite.SRC_OVER, 0.4f);
    
    public static final Color SLICE_COLOR = Color.ORANGE;
    
    public static final BasicStroke SLICE_STROKE = new BasicStroke(2.5f);
    
    public static final Color SLICE_PREVIOUS_COLOR = Color.BLUE.brighter();
    
    public static final BasicStroke SLICE_PREVIOUS_STROKE = new BasicStroke(2f);
    
    /**
     * Very light 0.2 alpha, so an intersection area tints what lies beneath without hiding it.
     */
    public static final Composite INTERSECTION_COMPOSITE = AlphaComposite.getInstance(
        AlphaComposite.SRC_OVER, 0.2f);
    
    public static final Color INTERSECTION_COLOR = Color.GRAY;
    
    /**
     * The three widths (1, 2 and 3 px) are the only thing that tells the small, normal and large
     * next slices apart, since all three share SLICE_NEXT_COLOR.
     */
    public static final BasicStroke SLICE_NEXT_SMALL_STROKE = new BasicStroke(1f);
    
    public static final BasicStroke SLICE_NEXT_NORMAL_STROKE = new BasicStroke(2f);
    
    public static final BasicStroke SLICE_NEXT_LARGE_STROKE = new BasicStroke(3f);
    
    public static final Color SLICE_NEXT_COLOR = Color.ORANGE;
    
    /**
     * 0.3 alpha used by drawRectangle for group-colored bounds.
     */
    public static final Composite RECTANGLE_COMPOSITE = AlphaComposite.getInstance(
        AlphaComposite.SRC_OVER, 0.3f);
    
    /**
     * Types 0 to 3 select a marker image; any other value falls through every branch and returns
     * null.
     */
    public static Image getImageFeaturePoint(int type) {
        if(type == 0) {
            return Resources.getImage("feature_point_slice.png");
        }
        else if(type == 1) {
            return Resources.getImage("feature_point_blue.png");
        }
        else if(type == 2) {
            return Resources.getImage("feature_point_green.png");
        }
        else if(type == 3) {
            return Resources.getImage("feature_point_red.png");
        }
        return null;
    }
    
    /**
     * The single flag takes priority, so single returns the grey image whatever groupType is.
     * Otherwise 0 to 3 select yellow, blue, green or red, and other values return null. Example:
     * (2, false) gives the green image, while (2, true) gives grey.
     */
    public static Image getImageDirection(int groupType, boolean single) {
        if(single) {
            return Resources.getImage("direction_grey.png");
        }
        else {
            if(groupType == 0) {
              return Resources.getImage("direction_yellow.png");
            }
            else if(groupType == 1) {
                return Resources.getImage("direction_blue.png");
            }
            else if(groupType == 2) {
                return Resources.getImage("direction_green.png");
            }
            else if(groupType == 3) {
                return Resources.getImage("direction_red.png");
            }
        }
        return null;
    }
    
    /**
     * Uses the same 0 to 3 color order as getImageDirection. Unlike the image lookups, unknown
     * types fall back to gray instead of null, so drawRectangle always gets a usable color.
     */
    public static Color getGroupColor(int groupType) {
        if(groupType == 0) {
            return Color.YELLOW;
        }
        else if(groupType == 1) {
            return Color.BLUE;
        }
        else if(groupType == 2) {
            return Color.GREEN;
        }
        else if(groupType == 3) {
            return Color.RED;
        }
        return Color.GRAY;
    }
    
    public static Image getImageFeaturePoint() {
        return Resources.getImage("feature_point.png");
    }
    
    public static Image getImageFeaturePointInterrupt() {
        return Resources.getImage("feature_point_interrupt.png");
    }
    
    
    
    
    /**
     * Places the image's top-left corner at p plus the shift. The coordinates are truncated toward
     * zero, not rounded. Example: p = (10.7, 5.2) with shift (-8, -8) draws at (2, -3).
     */
    public static void drawImage(Graphics2D g, Point2D.Double p, 
            Image img, int shiftx, int shifty) {
        g.drawImage(img, (int)p.getX()+shiftx, (int)p.getY()+shifty, null);
    }
    
    
    /**
     * Only the composite is replaced and restored; the line uses whatever color and stroke the
     * caller has already set on g.
     */
    public static void drawLine(Graphics2D g, Point2D.Double p1, Point2D.Double p2) {
        int px1 = (int)p1.getX(), py1 = (int)p1.getY();
        int px2 = (int)p2.getX(), py2 = (int)p2.getY();
        Composite oldComposite = g.getComposite();
        g.setComposite(LINE_COMPOSITE);
        g.drawLine(px1, py1, px2, py2);
        g.setComposite(oldComposite);
    }
    
    
    /**
     * Only x and y of the projected point are used; its z value has no effect on the drawing.
     */
    public static void drawImage(Graphics2D g, OPoint3D p, 
            Image img, int shiftx, int shifty) {
        g.drawImage(img, (int)p.getX()+shiftx, (int)p.getY()+shifty, null);
    }
    
    
    /**
     * Same as the Point2D overload, for points already returned by a ViewProjection.
     */
    public static void drawLine(Graphics2D g, OPoint3D p1, OPoint3D p2) {
        int px1 = (int)p1.getX(), py1 = (int)p1.getY();
        int px2 = (int)p2.getX(), py2 = (int)p2.getY();
        Composite oldComposite = g.getComposite();
        g.setComposite(LINE_COMPOSITE);
        g.drawLine(px1, py1, px2, py2);
        g.setComposite(oldComposite);
    }
    
    
    /**
     * Draws a vertical segment at crsc's horizontal position, centered on the clip box's center
     * height and reaching getSizeY() above and below it. Example: center z 100 and size 20 give a
     * segment from z 120 down to z 80. Both ends are built in crsc's CRS and then transformed to
     * the view CRS. If either end cannot be projected, the method returns before touching g's
     * state.
     */
    public static void drawVerticalLine(Graphics2D g, ViewProjection view, 
            CRSCoordinate crsc, ViewClipBox scb) {
        if(scb == null) {
            return;
        }
        Coordinate c = crsc.getCoordinate();
        SpatialBox ocb = scb.getBox();
        double z = ocb.getBoxCenterPoint().getZ();
        double zoffset = ocb.getSizeY();
        Coord3dDouble c1 = new Coord3dDouble(c.getX(), c.getY(), z+zoffset);
        OPoint3D p1 = getPixelCoordinate(view, ControlManager.transformCoordinateTo(
                c1, crsc.getCRS(), view.getCRS()));
        if(p1 == null) {
            return;
        }
        Coord3dDouble c2 = new Coord3dDouble(c.getX(), c.getY(), z-zoffset);
        OPoint3D p2 = getPixelCoordinate(view, ControlManager.transformCoordinateTo(
                c2, crsc.getCRS(), view.getCRS()));
        if(p2 == null) {
            return;
        }
        // Pixel ends are truncated to int, as in the other line helpers.
        int px1 = (int)p1.getX(), py1 = (int)p1.getY();
        int px2 = (int)p2.getX(), py2 = (int)p2.getY();
        Composite oldComposite = g.getComposite();
        Color oldColor = g.getColor();
        Stroke oldStroke = g.getStroke();
        g.setComposite(LINE_COMPOSITE);
        g.setColor(VERTICAL_LINE_COLOR);
        g.setStroke(LINE_STROKE);
        g.drawLine(px1, py1, px2, py2);
        g.setComposite(oldComposite);
        g.setColor(oldColor);
        g.setStroke(oldStroke);
    }
    
    /**
     * Draws a small square marker at the given pixel position
     * @param g
     * @param p 
     */
    public static void drawVerticalLine(Graphics2D g, Point2D.Double p) {
        // The 4x4 square starts 2 pixels left of and above p, so p = (10, 10) covers columns and
        // rows 8 to 11.
        int px = (int)p.getX(), py = (int)p.getY();
        Composite oldComposite = g.getComposite();
        Color oldColor = g.getColor();
        g.setComposite(LINE_COMPOSITE);
        g.setColor(VERTICAL_LINE_COLOR);
        g.fillRect(px-2, py-2, 4, 4);
        g.setComposite(oldComposite);
        g.setColor(oldColor);
    }
    
    /**
     * r is already in pixel space and is filled as given; a null rectangle draws nothing.
     */
    public static void drawRectangleIntersection(Graphics2D g, Rectangle r) {
        if(r == null) {
            return;
        }
        Composite oldComposite = g.getComposite();
        Color oldColor = g.getColor();
        g.setComposite(INTERSECTION_COMPOSITE);
        g.setColor(INTERSECTION_COLOR);
        g.fillRect(r.x, r.y, r.width, r.height);
        g.setComposite(oldComposite);
        g.setColor(oldColor);
    }
    
    /**
     * Draws one line through the centers of box ribs 18 and 19. These are the same two ribs that
     * start the quad in the projected drawSlice. Each point is moved from the box CRS to the view
     * CRS and then through at. The composite is not changed here, so the caller's composite
     * applies.
     */
    public static void drawSlice(Graphics2D g, ViewDefinition view, 
            AffineTransform at, ViewClipBox scb) {
        if(scb == null) {
            return;
        }
        Color oldColor = g.getColor();
        Stroke oldStroke = g.getStroke();
        SpatialBox ocb = scb.getBox();
        g.setStroke(SLICE_STROKE);
        g.setColor(SLICE_COLOR);
        Coordinate c = ControlManager.transformCoordinateTo(
                ocb.getRibCenterPoint(18).getCoordinate(), ocb.getCRS(),
                view.getCRS());
        Point2D.Double p1 = getPixelCoordinate(at, c);
        c = ControlManager.transformCoordinateTo(
                ocb.getRibCenterPoint(19).getCoordinate(), ocb.getCRS(),
                view.getCRS());
        Point2D.Double p2 = getPixelCoordinate(at, c);
        g.drawLine((int)p1.getX(), (int)p1.getY(), 
                (int)p2.getX(), (int)p2.getY());
        g.setStroke(oldStroke);
        g.setColor(oldColor);
    }
    
    /**
     * The line's points go through at without any CRS transform, unlike drawSlice; they must
     * already be in at's source space.
     */
    public static void drawPreviousSlice(Graphics2D g, AffineTransform at, OLine3D ol) {
        if(ol == null) {
            return;
        }
        Color oldColor = g.getColor();
        Stroke oldStroke = g.getStroke();
        g.setStroke(SLICE_PREVIOUS_STROKE);
        g.setColor(SLICE_PREVIOUS_COLOR);
        Coordinate c = ol.getPoint0().getCoordinate();
        Point2D.Double p1 = getPixelCoordinate(at, c);
        c = ol.getPoint1().getCoordinate();
        Point2D.Double p2 = getPixelCoordinate(at, c);
        g.drawLine((int)p1.getX(), (int)p1.getY(), 
                (int)p2.getX(), (int)p2.getY());
        g.setStroke(oldStroke);
        g.setColor(oldColor);
    }
    
    /**
     * For each non-null array, a line is drawn between elements 0 and 1; any further elements are
     * ignored, and a null array is skipped. The order is small, normal, large, so a wider stroke
     * paints over a narrower one where lines overlap. A non-null array with fewer than two
     * elements throws.
     */
    public static void drawNextSlices(Graphics2D g, AffineTransform at, 
            Coordinate[] csmall, Coordinate[] cnormal, Coordinate[] clarge) {
        Color oldColor = g.getColor();
        Stroke oldStroke = g.getStroke();
        g.setColor(SLICE_NEXT_COLOR);
        Coordinate c;
        Point2D.Double p1, p2;
        if(csmall != null) {
            g.setStroke(SLICE_NEXT_SMALL_STROKE);
            c = csmall[0];
            p1 = getPixelCoordinate(at, c);
            c = csmall[1];
            p2 = getPixelCoordinate(at, c);
            g.drawLine((int)p1.getX(), (int)p1.getY(), 
                (int)p2.getX(), (int)p2.getY());
        }
        if(cnormal != null) {
            g.setStroke(SLICE_NEXT_NORMAL_STROKE);
            c = cnormal[0];
            p1 = getPixelCoordinate(at, c);
            c = cnormal[1];
            p2 = getPixelCoordinate(at, c);
            g.drawLine((int)p1.getX(), (int)p1.getY(), 
                (int)p2.getX(), (int)p2.getY());
        }
        if(clarge != null) {
            g.setStroke(SLICE_NEXT_LARGE_STROKE);
            c = clarge[0];
            p1 = getPixelCoordinate(at, c);
            c = clarge[1];
            p2 = getPixelCoordinate(at, c);
            g.drawLine((int)p1.getX(), (int)p1.getY(), 
                (int)p2.getX(), (int)p2.getY());
        }
        g.setStroke(oldStroke);
        g.setColor(oldColor);
    }
    
    
    /**
     * Draw a slice box
     * @param g
     * @param view 
     */
    public static void drawSlice(Graphics2D g, ViewProjection view, 
            ViewBuffer buffer, ViewClipBox scb, boolean heightMap) {
        // Without a clip box there is nothing to draw, and g is left untouched.
        if(scb == null) {
            return;
        }
        Stroke oldStroke = g.getStroke();
        Color oldColor = g.getColor();
        Composite oldComposite = g.getComposite();
        Color slice = SLICE_COLOR;
        SpatialBox box = scb.getBox();
        // With heightMap, all six sides of the box are drawn. Otherwise only the quad through rib
        // centers 18, 19, 17 and 16 is drawn.
        if(heightMap) {
            // Project all six sides of the box
            WorldObject[] worldObjects = new WorldObject[6];
            SPath[] spathes = new SPath[6];
            // Each side becomes its own path in the view CRS. The path is wrapped in a WorldObject
            // for depth testing and projected to pixels. A side whose projection returns null is
            // skipped in both passes below.
            for(int i=0; i<6; i++) {
                SPath spath = ControlManager.contourTo(SPath.fromPart(box.getSide(i)), 
                        box.getCRS(), view.getCRS());
                worldObjects[i] = new WorldObject(view, new SpatialArea(spath), null);
                spathes[i] = ObjectProjection.projectPath(
                        spath, null, view, true);
            }
            // All fills are drawn in one loop and all outlines in a second, so every outline sits
            // on top of every face. A new DepthOverlayComposite is made for each face because it
            // is tied to that face's world object; its opacity is 0.4 for fills and 0.25 for
            // outlines.
            g.setColor(slice);
            for(int i=0; i<6; i++) {
                SPath path = spathes[i];
                if(path != null) {
                    if(buffer != null) {
                        g.setComposite(new DepthOverlayComposite(
                                worldObjects[i], 0.4, buffer));
                    }
                    else {
                        g.setComposite(FILL_COMPOSITE);
                    }
                    g.fill(path);
                }
            }
            // Outlines use a darker shade of the slice color with the 1 px line stroke.
            g.setColor(slice.darker());
            g.setStroke(LINE_STROKE);
            for(int i=0; i<6; i++) {
                SPath path = spathes[i];
                if(path != null) {
                    if(buffer != null) {
                        g.setComposite(new DepthOverlayComposite(
                                worldObjects[i], 0.25, buffer));
                    }
                    else {
                        g.setComposite(LINE_COMPOSITE);
                    }
                    g.draw(path);
                }
            }
        }
        else {
            // The quad is built in the box's CRS and transformed as a whole path, like the side
            // paths above, before it is projected.
            Coordinate c18 = box.getRibCenterPoint(18).getCoordinate();
            Coordinate c19 = box.getRibCenterPoint(19).getCoordinate();
            Coordinate c16 = box.getRibCenterPoint(16).getCoordinate();
            Coordinate c17 = box.getRibCenterPoint(17).getCoordinate();
            SPart topPart = new SPart(CoordinateModel.CM_3D);
            topPart.lineTo(c18);
            topPart.lineTo(c19);
            topPart.lineTo(c17);
            topPart.lineTo(c16);
            topPart.close();
            SPath topPath = SPath.fromPart(topPart);
            topPath = ControlManager.contourTo(topPath, box.getCRS(),
                view.getCRS());
            WorldObject worldObject = new WorldObject(view, 
                    new SpatialArea(topPath), null);
            SPath spath = ObjectProjection.projectPath(topPath, null, view, true);
            g.setColor(slice);
            // Here the composite is chosen before the null check on spath. A path that fails to
            // project still leaves the composite set, but it is restored at the end.
            if(buffer != null) {
                g.setComposite(new DepthOverlayComposite(
                        worldObject, 0.4, buffer));
            }
            else {
                g.setComposite(FILL_COMPOSITE);
            }
            if(spath != null) {
                g.fill(spath);
            }
            g.setColor(slice.darker());
            g.setStroke(LINE_STROKE);
            if(buffer != null) {
                g.setComposite(new DepthOverlayComposite(
                        worldObject, 0.25, buffer));
            }
            else {
                g.setComposite(LINE_COMPOSITE);
            }
            if(spath != null) {
                g.draw(spath);
            }
        }
        // Restores all three attributes in both branches, since either branch can change stroke,
        // color and composite.
        g.setStroke(oldStroke);
        g.setColor(oldColor);
        g.setComposite(oldComposite);
    }
    
    /**
     * Builds a two-point path from the line and projects it with the last flag false, unlike the
     * true used for slice boxes. Nothing is drawn when projection returns null, and the points are
     * not transformed to the view CRS first.
     */
    public static void drawPreviousSlice(Graphics2D g, ViewProjection view, OLine3D ol) {
        if(ol == null) {
            return;
        }
        Stroke oldStroke = g.getStroke();
        Color oldColor = g.getColor();
        g.setStroke(SLICE_PREVIOUS_STROKE);
        g.setColor(SLICE_PREVIOUS_COLOR);
        SPart part = new SPart(CoordinateModel.CM_3D);
        part.moveTo(ol.getPoint0().getCoordinate());
        part.lineTo(ol.getPoint1().getCoordinate());
        SPath path = SPath.fromPart(part);
        SPath pathPix = ObjectProjection.projectPath(path, null, view, false);
        if(pathPix != null) {
            g.draw(pathPix);
        }
        g.setStroke(oldStroke);
        g.setColor(oldColor);
    }
    
    /**
     * Works like the AffineTransform version, but each pair goes through the view projection. A
     * pair that fails to project is skipped, though its stroke has already been set; it is
     * restored at the end anyway.
     */
    public static void drawNextSlices(Graphics2D g, ViewProjection view, 
            Coordinate[] csmall, Coordinate[] cnormal, Coordinate[] clarge) {
        Color oldColor = g.getColor();
        Stroke oldStroke = g.getStroke();
        g.setColor(SLICE_NEXT_COLOR);
        SPart part;
        SPath path;
        SPath pathPix;
        if(csmall != null) {
            g.setStroke(SLICE_NEXT_SMALL_STROKE);
            part = new SPart(CoordinateModel.CM_3D);
            part.moveTo(csmall[0]);
            part.lineTo(csmall[1]);
            path = SPath.fromPart(part);
            pathPix = ObjectProjection.projectPath(path, null, view, false);
            if(pathPix != null) {
                g.draw(pathPix);
            }
        }
        if(cnormal != null) {
            g.setStroke(SLICE_NEXT_NORMAL_STROKE);
            part = new SPart(CoordinateModel.CM_3D);
            part.moveTo(cnormal[0]);
            part.lineTo(cnormal[1]);
            path = SPath.fromPart(part);
            pathPix = ObjectProjection.projectPath(path, null, view, false);
            if(pathPix != null) {
                g.draw(pathPix);
            }
        }
        if(clarge != null) {
            g.setStroke(SLICE_NEXT_LARGE_STROKE);
            part = new SPart(CoordinateModel.CM_3D);
            part.moveTo(clarge[0]);
            part.lineTo(clarge[1]);
            path = SPath.fromPart(part);
            pathPix = ObjectProjection.projectPath(path, null, view, false);
            if(pathPix != null) {
                g.draw(pathPix);
            }
        }
        g.setStroke(oldStroke);
        g.setColor(oldColor);
    }
    
    /**
     * Projects the max and min corners of bounds without any CRS transform, then fills the screen
     * rectangle between them in the group color. Both corners are sorted per axis because
     * projection can flip them, for example putting max above and right of min. Example: max at
     * (120, 40) and min at (20, 90) give a fill at (20, 40) of size 100 by 50.
     */
    public static void drawRectangle(Graphics2D g, ViewProjection view, 
            SpatialBounds bounds, int groupType) {
        Color oldColor = g.getColor();
        Composite oldComposite = g.getComposite();
        // Both corners are projected before the graphics state is changed, so a corner that fails
        // to project draws nothing and leaves that state untouched.
        OPoint3D p = getPixelCoordinate(view, bounds.getMax3D());
        if(p == null) {
            return;
        }
        int x0 = (int)p.getX();
        int y0 = (int)p.getY();
        p = getPixelCoordinate(view, bounds.getMin3D());
        if(p == null) {
            return;
        }
        int x1 = (int)p.getX();
        int y1 = (int)p.getY();
        g.setColor(getGroupColor(groupType));
        g.setComposite(RECTANGLE_COMPOSITE);
        int minx, miny, maxx, maxy;
        if(x0 < x1) {
            minx = x0; maxx = x1;
        }
        else {
            minx = x1; maxx = x0;
        }
        if(y0 < y1) {
            miny = y0; maxy = y1;
        }
        else {
            miny = y1; maxy = y0;
        }
        // If both corners land in the same pixel column or row, the width or height is zero and
        // nothing is filled.
        g.fillRect(minx, miny, Math.abs(maxx-minx), Math.abs(maxy-miny));
        g.setComposite(oldComposite);
        g.setColor(oldColor);
    }
    
    /**
     * worldToPixel writes the result into p0 and reports whether the point could be projected. A
     * false result becomes null, which the callers here check before drawing.
     */
    public static OPoint3D getPixelCoordinate(ViewProjection view, Coordinate c) {
        OPoint3D p0 = OPoint3D.create();
        if(!view.worldToPixel(OPoint3D.fromCoordinate(c, true), p0)) {
            return null;
        }
        else {
            return p0;
        }
    }
    
    /**
     * Moves the coordinate into the view CRS first, then projects it through the Coordinate
     * overload, so it can also return null.
     */
    public static OPoint3D getPixelCoordinate(ViewProjection view, CRSCoordinate c) {
        CRSCoordinate c0 = c.transformTo(view.getCRS());
        return getPixelCoordinate(view, c0.getCoordinate());
    }
    
    /**
     * Applies at to x and y only, dropping z, and never returns null. Example: a scale of 2 with
     * translation (10, 0) maps (3, 4) to (16, 8).
     */
    public static Point2D.Double getPixelCoordinate(AffineTransform at, Coordinate c) {
        Point2D.Double p = new Point2D.Double(c.getX(), c.getY());
        Point2D.Double r = new Point2D.Double();
        at.transform(p, r);
        return r;
    }
    
    /**
     * Same as the overload above, but the coordinate is first transformed into the named CRS.
     */
    public static Point2D.Double getPixelCoordinate(AffineTransform at, 
            String crs, CRSCoordinate c) {
        CRSCoordinate c0 = c.transformTo(crs);
        Coordinate coord = c0.getCoordinate();
        Point2D.Double p = new Point2D.Double(coord.getX(), coord.getY());
        Point2D.Double r = new Point2D.Double();
        at.transform(p, r);
        return r;
    }
    
    
}
