/*
 * Draws interactive overlays (fences, filled areas, trim bands, paths, reference-frame shapes,
 * point markers, ground planes and labelled results) onto a Graphics2D. There are two drawing
 * modes. The 2D mode maps view-CRS x and y to screen pixels through the work set's
 * system-to-render affine transform. The 3D mode maps world coordinates to pixels through the view
 * projection and reports whether each point is visible. Each drawing method reads colour, stroke
 * and opacity from an OverlayDrawObject and converts geometry from the object's CRS to the view
 * CRS through ControlManager. It then changes the Graphics2D settings it needs and puts those
 * settings back before returning. The factory methods at the top wrap spatial objects into draw
 * objects and lists for the list-taking draw methods.
 */
package com.torvibex.orbitx.interactive.path3D.draw;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateIterator;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.ReferenceFrame;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.object.surface.WorldObject;
import com.torvibex.orbit.core.render.ObjectProjection;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.buffer.ViewBuffer;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.graphics.DepthOverlayComposite;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;
import com.torvibex.orbitx.interactive.path3D.ControlManager;
import com.torvibex.orbitx.interactive.path3D.TrajectoryTrimManager;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewport.standard.BackgroundColorFunction;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Has no fields and only static methods, so calls share no state except the Graphics2D passed in,
 * whose settings each drawing method restores.
 */
public class OverlayDrawUtils {

    /**
     * Builds a new wrapper on every call, so two calls with the same object give two distinct draw
     * objects.
     */
    public static OverlayDrawObject getDrawObject(CRSSpatialObject object) {
        return new OverlayDrawObject(object);
    }

    /**
     * Tags a bare spatial object with its CRS name by building a CRSSpatialObject, then delegates
     * to the wrapping overload.
     */
    public static OverlayDrawObject getDrawObject(SpatialObject spatialObject, String crs) {
        return getDrawObject(new CRSSpatialObject(crs, spatialObject));
    }

    /**
     * Unlike the overloads below, this one has no null check and always returns a one-element
     * list.
     */
    public static ArrayList<OverlayDrawObject> getListDrawObjects(SpatialObject spatialObject, String crs) {
        ArrayList<OverlayDrawObject> list = new ArrayList<OverlayDrawObject>();
        list.add(getDrawObject(spatialObject, crs));
        return list;
    }

    /**
     * Returns null rather than an empty list when given null. The list drawing methods call size()
     * on their argument directly, so callers must check before passing the result on.
     */
    public static ArrayList<OverlayDrawObject> getListDrawObjects(OverlayDrawObject mso) {
        if (mso == null) return null;
        ArrayList<OverlayDrawObject> list = new ArrayList<OverlayDrawObject>();
        list.add(mso);
        return list;
    }

    /**
     * Follows the same null rule as the overload above, but wraps the object through the
     * constructor directly, which gives the same kind of draw object as getDrawObject.
     */
    public static ArrayList<OverlayDrawObject> getListDrawObjects(CRSSpatialObject mso) {
        if (mso == null) return null;
        ArrayList<OverlayDrawObject> list = new ArrayList<OverlayDrawObject>();
        list.add(new OverlayDrawObject(mso));
        return list;
    }

    /**
     * A null or empty input gives an empty list, never null. Elements keep their input order, and
     * each element is wrapped through getDrawObject.
     */
    public static ArrayList<OverlayDrawObject> getListDrawObjects(ArrayList<CRSSpatialObject> mobjects) {
        ArrayList<OverlayDrawObject> list = new ArrayList<OverlayDrawObject>();
        if (mobjects != null) {
            for (int i = 0; i < mobjects.size(); i++) {
                list.add(getDrawObject(mobjects.get(i)));
            }
        }
        return list;
    }


    /**
     * The list must not be null. A null element is skipped by the null check in drawFence3D.
     */
    public static void drawFences3D(Graphics2D g2, ViewerComponent viewer, ViewDefinition view,
                                    ArrayList<OverlayDrawObject> drawObjects) {
        for (int i = 0; i < drawObjects.size(); i++) {
            drawFence3D(g2, viewer, view, drawObjects.get(i));
        }
    }
    /**
     * Walks every segment of every part after converting the path to the view CRS. For each
     * segment it may draw two things: a translucent vertical wall of fixed height centred on the
     * segment, and the segment itself as a line. Each segment is tested and drawn on its own, so
     * one off-screen segment does not hide its neighbours.
     */
    public static void drawFence3D(Graphics2D g2, ViewerComponent viewer, ViewDefinition view,
                                    OverlayDrawObject drawObject) {
        if(drawObject == null) return;
        SpatialObject spatialObject = drawObject.getSpatialObject();
        SPath path = spatialObject.getPath();
        if(path == null) return;
        String crs = drawObject.getCRS();
        Color lineColor = drawObject.getColor();
        float lineStroke = drawObject.getStroke();
        RenderingHints oldRenderingHints = g2.getRenderingHints();
        Composite oldComposite = g2.getComposite();
        Stroke oldStroke = g2.getStroke();
        Color oldColor = g2.getColor();

        ViewProjection projection = view.getProjection();
        // The map's ground height is read once per call. When the map has none, a height of 0 is
        // used in its place.
        Double groundHeight = viewer.getMapViewer().getGroundHeight();
        double h0;
        if (groundHeight != null) {
            h0 = groundHeight;
        } else h0 = 0;
        // Every segment below comes from this converted path, so all heights and projections are
        // in the view CRS.
        SPath contourToPath = ControlManager.contourTo(path, crs, view.getCRS());
        for (int p = 0; p < contourToPath.getPartCount(); p++) {
            SPart part = contourToPath.getPart(p);
            LineSegment[] lineSegments = LineSegmentIterator.getPartSegments(part);
            for (int s = 0; s < lineSegments.length; s++) {
                LineSegment segment = lineSegments[s];
                Coordinate worldCoordinate0 = segment.getPoint0();
                // A z of exactly 0 is treated as having no height and is replaced by the ground
                // height, so flat outlines sit on the terrain. A coordinate that really lies at
                // height 0 is lifted as well.
                if (worldCoordinate0.getZ() == 0.) worldCoordinate0.setZ(h0);
                OPoint3D pixel0 = OPoint3D.create();
                // worldCoordinateToPixel writes the screen position into pixel0 and returns
                // whether the point projects. The line is drawn only when both ends return true.
                boolean visible0 = projection.worldCoordinateToPixel(worldCoordinate0, pixel0);
                Coordinate worldCoordinate1 = segment.getPoint1();
                if (worldCoordinate1.getZ() == 0.) worldCoordinate1.setZ(h0);
                OPoint3D pixel1 = OPoint3D.create();
                boolean visible1 = projection.worldCoordinateToPixel(worldCoordinate1, pixel1);
                //for the wall
                double wallHeight = 0.5;
                // The wall's lower and upper edges lie half the wall height below and above the
                // line. With wallHeight 0.5 and z 10, l0 sits at 9.75 and u0 at 10.25. Copies are
                // used so the line's own endpoint keeps its z.
                Coordinate l0 = worldCoordinate0.copy(); l0.setZ(l0.getZ() - wallHeight/2);
                OPoint3D pl0 = OPoint3D.create();
                boolean visiblel0 = projection.worldCoordinateToPixel(l0, pl0);
                Coordinate u0 = worldCoordinate0.copy(); u0.setZ(u0.getZ() + wallHeight/2);
                OPoint3D pu0 = OPoint3D.create();
                boolean visibleu0 = projection.worldCoordinateToPixel(u0, pu0);
                // Passed to the depth composite as the wall's visibility. Without a display buffer
                // it becomes a plain 50% alpha.
                double visibility = 0.5;
                Coordinate l1 = worldCoordinate1.copy(); l1.setZ(l1.getZ() - wallHeight/2);
                OPoint3D pl1 = OPoint3D.create();
                boolean visiblel1 = projection.worldCoordinateToPixel(l1, pl1);
                Coordinate u1 = worldCoordinate1.copy(); u1.setZ(u1.getZ() + wallHeight/2);
                OPoint3D pu1 = OPoint3D.create();
                boolean visibleu1 = projection.worldCoordinateToPixel(u1, pu1);
                // All four corners must project, otherwise the wall is skipped for this segment
                // and only the line below may still be drawn.
                if( (visiblel0 && visibleu0) && (visiblel1 && visibleu1)) {
                    //draw the wall
                    SPath wall = new SPath(contourToPath.getCoordinateModel());
                    wall.moveTo(pl0.getCoordinate());
                    wall.lineTo(pl1.getCoordinate());
                    wall.lineTo(pu1.getCoordinate());
                    wall.lineTo(pu0.getCoordinate());
                    wall.close();

                    //the wall in world coordinates, for the depth test
                    SPath area = new SPath(contourToPath.getCoordinateModel());
                    // Same corner order as the pixel quad, so the world area matches the filled
                    // shape for the depth comparison.
                    area.moveTo(l0);
                    area.lineTo(l1);
                    area.lineTo(u1);
                    area.lineTo(u0);
                    area.close();
                    WorldObject wo = new WorldObject(projection, new SpatialArea(area), null);
                    // The display buffer is looked up again for every segment. When it is null, no
                    // depth test happens and the wall is blended at fixed opacity.
                    DisplayBuffer buffer = viewer.getDisplayBuffer();
                    if (buffer != null) {
                        ViewBuffer viewBuffer = buffer.getViewBuffer(view);
                        g2.setComposite(new DepthOverlayComposite(wo, visibility, viewBuffer));
                    }
                    else g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) visibility));
                    // The brighter shade of the line colour keeps the wall distinct from the line
                    // drawn over it.
                    g2.setColor(lineColor.brighter());
                    g2.fill(wall);
                }
                // Drawn after the wall, so within each segment the line lies on top of its own
                // wall.
                if(visible0 && visible1) {
                    SPath line = new SPath(contourToPath.getCoordinateModel());
                    line.moveTo(pixel0.getCoordinate());
                    line.lineTo(pixel1.getCoordinate());
                    //the line in world coordinates, for the depth test
                    SPath area = new SPath(contourToPath.getCoordinateModel());
                    area.moveTo(worldCoordinate0);
                    area.lineTo(worldCoordinate1);
                    WorldObject wo = new WorldObject(projection, new SpatialLine(area), null);
                    DisplayBuffer buffer = viewer.getDisplayBuffer();
                    if (buffer != null) {
                        ViewBuffer viewBuffer = buffer.getViewBuffer(view);
                        // The line uses a visibility of 0 where the wall used 0.5. The fallback
                        // without a buffer draws the line at full opacity.
                        g2.setComposite(new DepthOverlayComposite(wo, 0d, viewBuffer));
                    }
                    else g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
                    // The stroke is set only here. The wall fill above does not depend on it,
                    // because fill ignores the stroke.
                    g2.setStroke(new BasicStroke(lineStroke));
                    g2.setColor(lineColor);
                    g2.draw(line);
                }
            }
        }
        // Restores all four saved settings after every segment has been drawn, so the caller's
        // composite, stroke and colour survive the per-segment changes.
        g2.setRenderingHints(oldRenderingHints);
        g2.setComposite(oldComposite);
        g2.setStroke(oldStroke);
        g2.setColor(oldColor);
    }

    /**
     * Merges the projected segments of the whole path into one closed pixel outline and one
     * matching world outline. It fills the pixel outline, depth-tested against the view buffer
     * when one exists, and then strokes it. Unlike drawFence3D, no ground height is substituted
     * and no wall is built.
     */
    public static void drawFillFence3D(Graphics2D g2, ViewerComponent viewer, ViewDefinition view,
                                OverlayDrawObject drawObject) {
        if(drawObject == null) return;
        SpatialObject spatialObject = drawObject.getSpatialObject();
        SPath path = spatialObject.getPath();
        if(path == null) return;
        String crs = drawObject.getCRS();
        // The path is converted to the view CRS before any projection, so the outlines below are
        // in view-CRS world units.
        SPath contourToPath = ControlManager.contourTo(path, crs, view.getCRS());

        Color color = drawObject.getColor();
        Color lineColor = color;
        float lineStroke = drawObject.getStroke();

        RenderingHints oldRenderingHints = g2.getRenderingHints();
        Composite oldComposite = g2.getComposite();
        Stroke oldStroke = g2.getStroke();
        Color oldColor = g2.getColor();

        // Activate anti-aliasing for rendering (if desired)
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Stroke and colour are set once for both the fill and the outline. Only the composite
        // changes between the two.
        g2.setStroke(new BasicStroke(lineStroke));
        g2.setColor(lineColor);

        ViewProjection projection = view.getProjection();

        // top collects the pixel outline, bottom the matching world outline
        SPath top = new SPath(contourToPath.getCoordinateModel());
        SPath bottom = new SPath(contourToPath.getCoordinateModel());
        // Segments come from the whole path in one array, not part by part, so several parts are
        // joined into a single outline.
        LineSegment[] lineSegments = LineSegmentIterator.getPathSegments(contourToPath.copy(true));
        for (int s = 0; s < lineSegments.length; s++) {
            LineSegment segment = lineSegments[s];
            Coordinate worldCoordinate0 = segment.getPoint0();
            Coordinate worldCoordinate1 = segment.getPoint1();
            Coordinate u0 = worldCoordinate0.copy();
            OPoint3D pu0 = OPoint3D.create();
            // Unlike drawFence3D, points are projected with their own z, so a path without heights
            // is drawn at z as given.
            boolean visibleu0 = projection.worldCoordinateToPixel(u0, pu0);
            Coordinate u1 = worldCoordinate1.copy();
            OPoint3D pu1 = OPoint3D.create();
            boolean visibleu1 = projection.worldCoordinateToPixel(u1, pu1);
            if(visibleu0 && visibleu1) {
                // The first segment that projects opens both outlines with its two end points.
                // Later segments append only their end point, which assumes each segment starts
                // where the previous one ended. A segment that does not project is left out, and
                // the outline joins straight across the gap.
                if(bottom.isEmpty()) {
                    top.moveTo(pu0.getCoordinate());
                    top.lineTo(pu1.getCoordinate());
                    bottom.moveTo(u0);
                    bottom.lineTo(u1);
                }
                else {
                    top.lineTo(pu1.getCoordinate());
                    bottom.lineTo(u1);
                }
            }
        }
        // When no segment had both ends visible, both outlines stay empty and nothing is drawn.
        // The saved settings are still restored.
        if(!bottom.isEmpty()) {
            // Closing both outlines links the last appended point back to the first one, so the
            // fill area is bounded.
            bottom.close();
            top.close();
            // The world outline, not the pixel one, is wrapped for the depth composite, which
            // compares it with the depth held in the view buffer.
            WorldObject wo = new WorldObject(projection, new SpatialArea(bottom), null);
            DisplayBuffer buffer = viewer.getDisplayBuffer();
            if (buffer != null) {
                ViewBuffer viewBuffer = buffer.getViewBuffer(view);
                g2.setComposite(new DepthOverlayComposite(wo, .3d, viewBuffer));
            }
            else g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .1f));
            // The fill is depth-tested, or drawn at 10% opacity without a display buffer, and the
            // outline afterwards at full opacity, so the border stays visible over the fill.
            g2.fill(top);
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
            g2.draw(top);
        }
        // The rendering hints are restored as well, because anti-aliasing was switched on above.
        g2.setRenderingHints(oldRenderingHints);
        g2.setComposite(oldComposite);
        g2.setStroke(oldStroke);
        g2.setColor(oldColor);
    }

    /**
     * The list must not be null. Null elements are skipped inside drawFence2D.
     */
    public static void drawFences2D(Graphics2D g2, ViewDefinition view, ArrayList<OverlayDrawObject> drawObjects) {
        for (int i = 0; i < drawObjects.size(); i++) {
            drawFence2D(g2, view, drawObjects.get(i));
        }
    }

    /**
     * Draws each segment as an integer pixel line in the 2D view. Unlike drawPath2D, it converts
     * each endpoint to the view CRS on its own through transformCoordinateToTargetCRS instead of
     * converting the whole path first. Segments are drawn part by part, so separate parts are
     * never joined.
     */
    public static void drawFence2D(Graphics2D g2, ViewDefinition view, OverlayDrawObject drawObject) {
        if(drawObject == null) return;
        SpatialObject spatialObject = drawObject.getSpatialObject();
        SPath path = spatialObject.getPath();
        if(path == null) return;
        String crs = drawObject.getCRS();
        Color lineColor = drawObject.getColor();
        float lineStroke = drawObject.getStroke();
        // Used as the alpha of an AlphaComposite, so it must lie between 0 and 1.
        // AlphaComposite.getInstance throws IllegalArgumentException otherwise.
        float visibility = drawObject.getComposite();

        RenderingHints oldRenderingHints = g2.getRenderingHints();
        Composite oldComposite = g2.getComposite();
        Stroke oldStroke = g2.getStroke();
        Color oldColor = g2.getColor();

        // Activate anti-aliasing for rendering (if desired)
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, visibility));
        g2.setStroke(new BasicStroke(lineStroke));
        g2.setColor(lineColor);

        String viewCRS = view.getCRS();
        // Maps view-CRS x and y to render pixels. Any z of the coordinates is ignored in this
        // mode.
        AffineTransform transform = view.getWorkSet().getSystemToRenderTransform();
        for (int p = 0; p < path.getPartCount(); p++) {
            SPart part = path.getPart(p);
            LineSegment[] lineSegments = LineSegmentIterator.getPartSegments(part);
            for (int s = 0; s < lineSegments.length; s++) {
                LineSegment segment = lineSegments[s];
                Coordinate worldCoordinate0 = segment.getPoint0();
                Coordinate contourCoordinate0 = ControlManager.transformCoordinateToTargetCRS(worldCoordinate0, crs, viewCRS);
                Point2D.Double systemPoint0 = new Point2D.Double(contourCoordinate0.getX(), contourCoordinate0.getY());
                Point2D.Double renderPoint0 = new Point2D.Double();
                transform.transform(systemPoint0, renderPoint0);
                // The cast truncates toward zero, so 12.9 becomes 12 and -0.5 becomes 0. Lines can
                // shift by up to one pixel from the exact position.
                int x0 = (int) renderPoint0.getX();
                int y0 = (int) renderPoint0.getY();

                Coordinate worldCoordinate1 = segment.getPoint1();
                Coordinate contourCoordinate1 = ControlManager.transformCoordinateToTargetCRS(worldCoordinate1, crs, viewCRS);
                Point2D.Double systemPoint1 = new Point2D.Double(contourCoordinate1.getX(), contourCoordinate1.getY());
                Point2D.Double renderPoint1 = new Point2D.Double();
                transform.transform(systemPoint1, renderPoint1);
                int x1 = (int) renderPoint1.getX();
                int y1 = (int) renderPoint1.getY();

                // Shared endpoints of consecutive segments are converted and transformed twice,
                // once as point1 of one segment and once as point0 of the next.
                g2.drawLine(x0, y0, x1, y1);
            }
        }
        g2.setRenderingHints(oldRenderingHints);
        g2.setComposite(oldComposite);
        g2.setStroke(oldStroke);
        g2.setColor(oldColor);
    }


    /**
     * Transforms the converted path to render pixels as one shape. It fills the shape at 10%
     * opacity and then strokes it at full opacity in the object's colour and width. The object's
     * own opacity value is not used here.
     */
    public static void drawFillFence2D(Graphics2D g2, ViewDefinition view, OverlayDrawObject drawObject) {
        if(drawObject == null) return;
        SpatialObject spatialObject = drawObject.getSpatialObject();
        SPath path = spatialObject.getPath();
        if(path == null) return;
        String crs = drawObject.getCRS();
        SPath contourToPath = ControlManager.contourTo(path, crs, view.getCRS());

        Color color = drawObject.getColor();
        Color lineColor = color;
        float lineStroke = drawObject.getStroke();

        RenderingHints oldRenderingHints = g2.getRenderingHints();
        Stroke oldStroke = g2.getStroke();
        Color oldColor = g2.getColor();
        Composite oldComposite = g2.getComposite();

        // Activate anti-aliasing for rendering (if desired)
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2.setStroke(new BasicStroke(lineStroke));
        g2.setColor(lineColor);

        AffineTransform transform = view.getWorkSet().getSystemToRenderTransform();
        // transformAffine changes the path it is called on, and its result is not used, so it runs
        // on a copy.
        contourToPath = contourToPath.copy(true);
        contourToPath.transformAffine(transform);

        // Fill and outline differ only in composite, so the border stays crisp over the faint
        // fill.
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .1f));
        g2.fill(contourToPath);
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
        g2.draw(contourToPath);

        g2.setRenderingHints(oldRenderingHints);
        g2.setStroke(oldStroke);
        g2.setColor(oldColor);
        g2.setComposite(oldComposite);
    }

    /**
     * Fills every band the trim manager marks as shown, in the colour from ControlManager. A band
     * in focus is drawn at 50% opacity and the others at 20%. The bands come from a HashMap, so
     * where they overlap they blend in that map's iteration order.
     */
    public static void drawBands2D(TrajectoryTrimManager trajecotryController, Graphics2D g2, ViewDefinition view) {
        HashMap<String, CRSSpatialObject> bands = trajecotryController.getBands();

        Color oldColor = g2.getColor();
        Composite oldComposite = g2.getComposite();
        String viewCRS = view.getCRS();
        AffineTransform transform = view.getWorkSet().getSystemToRenderTransform();

        g2.setColor(ControlManager.getColor());
        // The raw key set is iterated and each key is cast to String, matching the map's key type.
        Set keys = bands.keySet();
        Iterator iterator = keys.iterator();
        while (iterator.hasNext()) {
            String name = (String) iterator.next();
            if(trajecotryController.showThisBand(name)) {
                // Calculate the render area of the object
                CRSSpatialObject obj = bands.get(name);
                // Each band is converted to the view CRS on every call, so moving the view needs
                // no cached geometry.
                CRSSpatialObject mesh= obj.transformTo(viewCRS);
                SpatialObject worldObject = mesh.getObject();
                SPath path = worldObject.getPath();
                // Copied before the in-place affine transform, so the band's geometry is not left
                // in pixel coordinates.
                path = path.copy(true);
                path.transformAffine(transform);
                if(trajecotryController.hasFocus(name)) g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
                else g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f));
                g2.fill(path);
            }
        }
        g2.setColor(oldColor);
        g2.setComposite(oldComposite);

    }

    /**
     * The 3D counterpart of drawBands2D. It uses the same colour, filter and focus opacities, but
     * gets each band's pixel shape from ObjectProjection instead of an affine transform.
     */
    public static void drawBands3D(TrajectoryTrimManager trajecotryController, Graphics2D g2, ViewerComponent viewer, ViewDefinition view) {
        HashMap<String, CRSSpatialObject> bands = trajecotryController.getBands();

        Color oldColor = g2.getColor();
        Composite oldComposite = g2.getComposite();
        String viewCRS = view.getCRS();
        ViewProjection projection = view.getProjection();

        g2.setColor(ControlManager.getColor());
        Set keys = bands.keySet();
        Iterator iterator = keys.iterator();
        while (iterator.hasNext()) {
            String name = (String) iterator.next();
            if(trajecotryController.showThisBand(name)) {
                // Calculate the pixel area of the object
                CRSSpatialObject obj = bands.get(name);
                CRSSpatialObject mesh= obj.transformTo(viewCRS);
                SpatialObject worldObject = mesh.getObject();
                // The projection works on a copy of the band. A null object or a null path skips
                // the band without touching the composite.
                SpatialObject pixelObject = ObjectProjection.projectSpatialObject(worldObject.copy(), null, projection);
                SPath path = null;
                if(pixelObject != null) path = pixelObject.getPath();
                if(path != null) {
                    if (trajecotryController.hasFocus(name))
                        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
                    else g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f));
                    g2.fill(path);
                }
            }
        }
        g2.setColor(oldColor);
        g2.setComposite(oldComposite);

    }

    /**
     * The list must not be null. Null elements are skipped in drawPath3D.
     */
    public static void drawPaths3D(Graphics2D g2, ViewerComponent viewer, ViewDefinition view,
                                   ArrayList<OverlayDrawObject> drawObjects) {
        for (int i = 0; i < drawObjects.size(); i++) {
            drawPath3D(g2, viewer, view, drawObjects.get(i));
        }
    }

    /**
     * Draws each projected segment with the object's colour, stroke and opacity. When the source
     * path has no Z component, every endpoint is placed at the map's ground height. Segments are
     * tested separately, so a segment is dropped only when one of its own ends does not project.
     */
    public static void drawPath3D(Graphics2D g2, ViewerComponent viewer, ViewDefinition view,
                                   OverlayDrawObject drawObject) {
        if(drawObject == null) return;
        SpatialObject spatialObject = drawObject.getSpatialObject();
        SPath path = spatialObject.getPath();
        if(path == null) return;
        String crs = drawObject.getCRS();
        Color lineColor = drawObject.getColor();
        float lineStroke = drawObject.getStroke();
        float visibility = drawObject.getComposite();

        RenderingHints oldRenderingHints = g2.getRenderingHints();
        Composite oldComposite = g2.getComposite();
        Color oldColor = g2.getColor();
        Stroke oldStroke = g2.getStroke();

        ViewProjection projection = view.getProjection();
        CoordinateModel pathCM = path.getCoordinateModel();
        Double groundHeight = null;
        // Checked on the original path's model, before the conversion to 3D below. A path that
        // already carries heights keeps them, even where they are 0.
        if(!pathCM.hasComponentZ()) groundHeight = viewer.getMapViewer().getGroundHeight();

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(lineColor);
        g2.setStroke(new BasicStroke(lineStroke));

        SPath contourToPath = ControlManager.contourTo(path, crs, view.getCRS());
        // Switching to a 3D model gives every coordinate a z, which the setZ calls and the
        // projection below rely on.
        contourToPath.changeCoordinateModel(CoordinateModel.CM_3D);

        for (int p = 0; p < contourToPath.getPartCount(); p++) {
            SPart part = contourToPath.getPart(p);
            LineSegment[] lineSegments = LineSegmentIterator.getPartSegments(part);
            for (int s = 0; s < lineSegments.length; s++) {
                LineSegment segment = lineSegments[s];
                Coordinate worldCoordinate0 = segment.getPoint0();
                // If the map has no ground height, groundHeight stays null and the z produced by
                // the model change is kept.
                if(groundHeight != null) worldCoordinate0.setZ(groundHeight);
                OPoint3D pixel0 = OPoint3D.create();
                boolean visible0 = projection.worldCoordinateToPixel(worldCoordinate0, pixel0);
                Coordinate worldCoordinate1 = segment.getPoint1();
                if(groundHeight != null) worldCoordinate1.setZ(groundHeight);
                OPoint3D pixel1 = OPoint3D.create();
                boolean visible1 = projection.worldCoordinateToPixel(worldCoordinate1, pixel1);
                if(visible0 && visible1) {
                    SPath line = new SPath(contourToPath.getCoordinateModel());
                    line.moveTo(pixel0.getCoordinate());
                    line.lineTo(pixel1.getCoordinate());
                    // The composite is set inside the loop for each drawn segment, always to the
                    // same value.
                    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, visibility));
                    g2.draw(line);
                }
            }
        }
        g2.setRenderingHints(oldRenderingHints);
        g2.setComposite(oldComposite);
        g2.setColor(oldColor);
        g2.setStroke(oldStroke);
    }

    /**
     * The variant without a viewer. No ground height is applied, points are projected with their
     * own z, and the composite is set once before the loop.
     */
    public static void drawPath3D(Graphics2D g2, ViewDefinition view, OverlayDrawObject drawObject) {
        if(drawObject == null) return;
        SpatialObject spatialObject = drawObject.getSpatialObject();
        SPath path = spatialObject.getPath();
        if(path == null) return;
        String crs = drawObject.getCRS();
        SPath contourToPath = ControlManager.contourTo(path, crs, view.getCRS());

        Color color = drawObject.getColor();
        Color lineColor = color;
        float visibility = drawObject.getComposite();
        float lineStroke = drawObject.getStroke();

        RenderingHints oldRenderingHints = g2.getRenderingHints();
        Composite oldComposite = g2.getComposite();
        Color oldColor = g2.getColor();
        Stroke oldStroke = g2.getStroke();

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, visibility));
        g2.setColor(lineColor);
        g2.setStroke(new BasicStroke(lineStroke));

        ViewProjection projection = view.getProjection();
        for (int p = 0; p < contourToPath.getPartCount(); p++) {
            SPart part = contourToPath.getPart(p);
            LineSegment[] lineSegments = LineSegmentIterator.getPartSegments(part);
            for (int s = 0; s < lineSegments.length; s++) {
                LineSegment segment = lineSegments[s];
                Coordinate worldCoordinate0 = segment.getPoint0();
                Coordinate worldCoordinate1 = segment.getPoint1();
                // The copies, not the segment's own coordinates, are passed to the projection, and
                // the pixel results go into fresh OPoint3D objects.
                Coordinate u0 = worldCoordinate0.copy();
                OPoint3D pu0 = OPoint3D.create();
                boolean visibleu0 = projection.worldCoordinateToPixel(u0, pu0);
                Coordinate u1 = worldCoordinate1.copy();
                OPoint3D pu1 = OPoint3D.create();
                boolean visibleu1 = projection.worldCoordinateToPixel(u1, pu1);
                if(visibleu0 && visibleu1) {
                    SPath line = new SPath(contourToPath.getCoordinateModel());
                    line.moveTo(pu0.getCoordinate());
                    line.lineTo(pu1.getCoordinate());
                    g2.draw(line);
                }
            }
        }

        g2.setRenderingHints(oldRenderingHints);
        g2.setComposite(oldComposite);
        g2.setStroke(oldStroke);
        g2.setColor(oldColor);
    }

    /**
     * The list must not be null. Null elements are skipped in drawPath2D.
     */
    public static void drawPaths2D(Graphics2D g2, ViewDefinition view, ArrayList<OverlayDrawObject> drawObjects) {
        for (int i = 0; i < drawObjects.size(); i++) {
            drawPath2D(g2, view, drawObjects.get(i));
        }
    }

    /**
     * Converts the whole path to the view CRS once, then maps each segment's ends to integer
     * render pixels and draws them with the object's style. Parts are drawn separately, so their
     * ends are not linked.
     */
    public static void drawPath2D(Graphics2D g2, ViewDefinition view, OverlayDrawObject drawObject) {
        if(drawObject == null) return;
        SpatialObject spatialObject = drawObject.getSpatialObject();
        SPath path = spatialObject.getPath();
        if(path == null) return;
        String crs = drawObject.getCRS();
        SPath contourToPath = ControlManager.contourTo(path, crs, view.getCRS());

        Color color = drawObject.getColor();
        Color lineColor = color;
        float visibility = drawObject.getComposite();
        float lineStroke = drawObject.getStroke();

        RenderingHints oldRenderingHints = g2.getRenderingHints();
        Composite oldComposite = g2.getComposite();
        Color oldColor = g2.getColor();
        Stroke oldStroke = g2.getStroke();

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, visibility));
        g2.setColor(lineColor);
        g2.setStroke(new BasicStroke(lineStroke));

        AffineTransform transform = view.getWorkSet().getSystemToRenderTransform();
        for (int p = 0; p < contourToPath.getPartCount(); p++) {
            SPart part = contourToPath.getPart(p);
            LineSegment[] lineSegments = LineSegmentIterator.getPartSegments(part);
            for (int s = 0; s < lineSegments.length; s++) {
                LineSegment segment = lineSegments[s];
                Coordinate worldCoordinate0 = segment.getPoint0();
                // Only x and y enter the 2D transform. Any height in the converted coordinate has
                // no effect on the drawing.
                Point2D.Double systemPoint0 = new Point2D.Double(worldCoordinate0.getX(), worldCoordinate0.getY());
                Point2D.Double renderPoint0 = new Point2D.Double();
                transform.transform(systemPoint0, renderPoint0);
                int x0 = (int) renderPoint0.getX();
                int y0 = (int) renderPoint0.getY();

                Coordinate worldCoordinate1 = segment.getPoint1();
                Point2D.Double systemPoint1 = new Point2D.Double(worldCoordinate1.getX(), worldCoordinate1.getY());
                Point2D.Double renderPoint1 = new Point2D.Double();
                transform.transform(systemPoint1, renderPoint1);
                int x1 = (int) renderPoint1.getX();
                int y1 = (int) renderPoint1.getY();

                g2.drawLine(x0, y0, x1, y1);
            }
        }
        g2.setRenderingHints(oldRenderingHints);
        g2.setComposite(oldComposite);
        g2.setColor(oldColor);
        g2.setStroke(oldStroke);
    }

    /**
     * Builds the point from the frame coordinate in the order x, z, y, so its second and third
     * components are swapped. A frame coordinate (1, 2, 3) enters the frame as (1, 3, 2).
     * frameToWorld then writes its result back into the same point.
     */
    private static OPoint3D frameToWorldPoint(ReferenceFrame referenceFrame, Coordinate coordinate) {
        OPoint3D point = new OPoint3D(coordinate.getX(), coordinate.getZ(), coordinate.getY(), true);
        referenceFrame.frameToWorld(point, point);
        return point;
    }

    /**
     * Draws consecutive pairs and then the closing edge between the last point and the first. With
     * three points it draws 0-1, 1-2 and 0-2. An empty list draws nothing, and a single point
     * draws a zero-length line onto itself.
     */
    private static void drawClosedPolyline(Graphics2D g2, ArrayList<OPoint3D> pixels) {
        for(int i=0; i< pixels.size(); i++) {
            if (i == pixels.size() - 1) {
                OPoint3D p0 = pixels.get(0);
                OPoint3D p1 = pixels.get(pixels.size() - 1);
                g2.drawLine((int) p0.getX(), (int) p0.getY(), (int) p1.getX(), (int) p1.getY());
                break;
            } else {
                OPoint3D p0 = pixels.get(i);
                OPoint3D p1 = pixels.get(i + 1);
                g2.drawLine((int) p0.getX(), (int) p0.getY(), (int) p1.getX(), (int) p1.getY());
            }
        }
    }

    /**
     * Maps both frame points to world space and clips the segment against the horizontal level
     * zMinimum. If both ends are below the level, nothing is drawn. If one end is below, that end
     * is moved to where the segment meets the level. Both ends are then converted to the view CRS
     * and projected, and the line is drawn only if both are visible.
     */
    private static void drawClippedSegment(Graphics2D g2, ReferenceFrame referenceFrame, Coordinate frameVec0, Coordinate frameVec1,
                                           ViewProjection view, double zMinimum, String crs, String viewCRS) {
        OPoint3D vec0 = frameToWorldPoint(referenceFrame, frameVec0);
        OPoint3D vec1 = frameToWorldPoint(referenceFrame, frameVec1);
        // The test uses the world z after the frame transform, not the frame coordinate's own
        // values.
        if (vec0.getZ() < zMinimum && vec1.getZ() < zMinimum) {
            // The points are on a lower layer so the link is not drawn
            return;
        } else if (vec0.getZ() < zMinimum) {
            // The cross of the segment with the minimum space limit is calculated
            OLine3D segment = new OLine3D(vec0, vec1, false);
            // Replaces only vec0, so with vec0 at z -2, vec1 at z 6 and zMinimum 0, the line runs
            // from the crossing at z 0 to the untouched vec1.
            segment.getPointAtZTo(zMinimum, vec0);
        } else if (vec1.getZ() < zMinimum) {
            // The cross of the segment with the minimum space limit is calculated
            OLine3D segment = new OLine3D(vec0, vec1, false);
            segment.getPointAtZTo(zMinimum, vec1);
        }
        // The CRS conversion comes after clipping, so the level is compared in the object's own
        // CRS, not the view's.
        Coordinate contourCoordinate0 = ControlManager.transformCoordinateTo(vec0, crs, viewCRS);
        OPoint3D worldTarget0 = OPoint3D.fromCoordinate(contourCoordinate0, true);
        OPoint3D pixel0 = OPoint3D.create();
        boolean visible0 = view.worldToPixel(worldTarget0, pixel0);

        Coordinate contourCoordinate1 = ControlManager.transformCoordinateTo(vec1, crs, viewCRS);
        OPoint3D worldTarget1 = OPoint3D.fromCoordinate(contourCoordinate1, true);
        OPoint3D pixel1 = OPoint3D.create();
        boolean visible1 = view.worldToPixel(worldTarget1.copy(true), pixel1);
        if (visible0 && visible1) {
            g2.drawLine((int) pixel0.getX(), (int) pixel0.getY(), (int) pixel1.getX(), (int) pixel1.getY());
        }
    }

    /**
     * Objects without a reference frame are skipped. getReferenceFrame is called before any null
     * check, so the list must hold no null elements.
     */
    public static void drawShapes3D(Graphics2D g2, ViewerComponent viewer, ViewDefinition view, ArrayList<OverlayDrawObject> drawObjects) {
        for (int i = 0; i < drawObjects.size(); i++) {
            OverlayDrawObject drawObject = drawObjects.get(i);
            ReferenceFrame referenceFrame = drawObject.getReferenceFrame();
            if(referenceFrame != null) drawShape3D(referenceFrame, g2, view, drawObject);
        }
    }

    /**
     * The path's coordinates are in the object's reference frame. A value on the draw object
     * selects clipping: each edge of each part is clipped against that value as a lower z level.
     * Without a value, all points are projected and joined as one closed polyline, and points that
     * do not project are dropped.
     */
    private static void drawShape3D(ReferenceFrame referenceFrame, Graphics2D g2, ViewDefinition view, OverlayDrawObject drawObject) {
        if(drawObject == null) return;
        SpatialObject spatialObject = drawObject.getSpatialObject();
        SPath path = spatialObject.getPath();
        if(path == null) return;
        ViewProjection projection = view.getProjection();
        String viewCRS = view.getCRS();

        RenderingHints oldRenderingHints = g2.getRenderingHints();
        Composite oldComposite = g2.getComposite();
        Color oldColor = g2.getColor();
        Stroke oldStroke = g2.getStroke();

        String crs = drawObject.getCRS();
        Color color = drawObject.getColor();
        Color lineColor = color;
        // Boxed values are unboxed when passed to AlphaComposite and BasicStroke, so a null stroke
        // or opacity would throw a NullPointerException.
        Float lineStroke = drawObject.getStroke();
        Float visibility = drawObject.getComposite();

        // Activate anti-aliasing for rendering (if desired)
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, visibility));
        g2.setColor(lineColor);
        g2.setStroke(new BasicStroke(lineStroke));
        // The value read here becomes zMinimum, the lower z limit applied in drawClippedSegment.
        Double ceil = drawObject.getValue();
        if(ceil != null) {
            double zMinimum = ceil;
            for (int p = 0; p < path.getPartCount(); p++) {
                SPart part = path.getPart(p);
                // For indices below the last, this draws edge s to s+1. At the last index it draws
                // the closing edge between the first and last coordinates and stops. Four
                // coordinates give 0-1, 1-2, 2-3 and 0-3. A single coordinate gives one
                // zero-length edge.
                for(int s=0; s< part.getCoordinateCount(); s++) {
                    Coordinate frameVec0, frameVec1;
                    if(s == (part.getCoordinateCount() - 1)) {
                        frameVec0 = part.getCoordinate(0);
                        frameVec1 = part.getCoordinate(part.getCoordinateCount() - 1);
                        drawClippedSegment(g2, referenceFrame, frameVec0, frameVec1, projection, zMinimum, crs, viewCRS);
                        break;
                    }
                    else {
                        frameVec0 = part.getCoordinate(s);
                        frameVec1 = part.getCoordinate(s+1);
                        drawClippedSegment(g2, referenceFrame, frameVec0, frameVec1, projection, zMinimum, crs, viewCRS);
                    }
                }
            }
        }
        else {
            // Create a list of points to join them
            CoordinateIterator iterator = path.getCoordinateIterator();
            // The coordinate iterator runs over the whole path, so several parts are joined into
            // one closed polyline. A point that does not project is left out, and its neighbours
            // are then joined directly.
            ArrayList<OPoint3D> pixels = new ArrayList<OPoint3D>();
            while (iterator.hasNext()) {
                Coordinate frameCoordinate = iterator.next();
                OPoint3D worldPoint = frameToWorldPoint(referenceFrame, frameCoordinate);
                Coordinate contourCoordinate = ControlManager.transformCoordinateTo(worldPoint, crs, viewCRS);
                OPoint3D worldTarget = OPoint3D.fromCoordinate(contourCoordinate, true);
                OPoint3D pixel = OPoint3D.create();
                boolean visible = projection.worldToPixel(worldTarget, pixel);
                if (visible) pixels.add(pixel);
            }
            drawClosedPolyline(g2, pixels);
        }

        g2.setRenderingHints(oldRenderingHints);
        g2.setComposite(oldComposite);
        g2.setColor(oldColor);
        g2.setStroke(oldStroke);
    }

    /**
     * Same edge order as drawClosedPolyline, but for render-space points that have no visibility
     * flag.
     */
    private static void drawClosedPolyline2D(Graphics2D g2, ArrayList<Point2D.Double> renderPoints) {
        for(int i=0; i<renderPoints.size(); i++) {
            if (i == renderPoints.size() - 1) {
                Point2D.Double p0 = renderPoints.get(0);
                Point2D.Double p1 = renderPoints.get(renderPoints.size() - 1);
                g2.drawLine((int) p0.getX(), (int) p0.getY(), (int) p1.getX(), (int) p1.getY());
                break;
            } else {
                Point2D.Double p0 = renderPoints.get(i);
                Point2D.Double p1 = renderPoints.get(i + 1);
                g2.drawLine((int) p0.getX(), (int) p0.getY(), (int) p1.getX(), (int) p1.getY());
            }
        }
    }

    /**
     * Objects without a reference frame are skipped. Elements must not be null, because
     * getReferenceFrame is called on each one first.
     */
    public static void drawShapes2D(Graphics2D g2, ViewDefinition view, ArrayList<OverlayDrawObject> drawObjects) {
        for (int i = 0; i < drawObjects.size(); i++) {
            OverlayDrawObject drawObject = drawObjects.get(i);
            ReferenceFrame referenceFrame = drawObject.getReferenceFrame();
            if(referenceFrame != null) drawShape2D(referenceFrame, g2, view, drawObject);
        }
    }

    /**
     * Takes every coordinate of every part from the frame to world space, then to the view CRS,
     * then to render pixels, and joins them all into one closed polyline. There is no clipping and
     * no visibility test, and the object's value is not read in this mode.
     */
    private static void drawShape2D(ReferenceFrame referenceFrame, Graphics2D g2, ViewDefinition view, OverlayDrawObject drawObject) {
        if(drawObject == null) return;
        SpatialObject spatialObject = drawObject.getSpatialObject();
        SPath path = spatialObject.getPath();
        if(path == null) return;
        String viewCRS = view.getCRS();

        RenderingHints oldRenderingHints = g2.getRenderingHints();
        Composite oldComposite = g2.getComposite();
        Color oldColor = g2.getColor();
        Stroke oldStroke = g2.getStroke();

        String crs = drawObject.getCRS();
        Color color = drawObject.getColor();
        Color lineColor = color;
        Float lineStroke = drawObject.getStroke();
        Float visibility = drawObject.getComposite();

        // The transform is fetched once and reused for every point of the shape.
        AffineTransform transform = view.getWorkSet().getSystemToRenderTransform();

        // Activate anti-aliasing for rendering (if desired)
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, visibility));
        g2.setColor(lineColor);
        g2.setStroke(new BasicStroke(lineStroke));

        // Create a list of points to join them
        CoordinateIterator iterator = path.getCoordinateIterator();
        ArrayList<Point2D.Double> renderPoints = new ArrayList<Point2D.Double>();
        while (iterator.hasNext()) {
            Coordinate frameCoordinate = iterator.next();
            OPoint3D worldPoint = frameToWorldPoint(referenceFrame, frameCoordinate);
            Coordinate contourCoordinate = ControlManager.transformCoordinateTo(worldPoint, crs, viewCRS);
            Point2D.Double systemPoint = new Point2D.Double(contourCoordinate.getX(), contourCoordinate.getY());
            Point2D.Double renderPoint = new Point2D.Double();
            transform.transform(systemPoint, renderPoint);
            renderPoints.add(renderPoint);
        }
        drawClosedPolyline2D(g2, renderPoints);

        g2.setRenderingHints(oldRenderingHints);
        g2.setComposite(oldComposite);
        g2.setColor(oldColor);
        g2.setStroke(oldStroke);
    }

    /**
     * Draws each object as an 8-pixel circle at its view-CRS position, using its colour, stroke
     * and opacity. Settings are saved and restored separately for each object. Elements must not
     * be null.
     */
    public static void drawPoints2D(Graphics2D g2, ViewDefinition view, ArrayList<OverlayDrawObject> drawObjects) {
        for (int i = 0; i < drawObjects.size(); i++) {
            OverlayDrawObject drawObject = drawObjects.get(i);
            Color color = drawObject.getColor();
            Float lineStroke = drawObject.getStroke();
            Float visibility = drawObject.getComposite();
            CRSSpatialObject object = drawObject.getObject();
            // ControlManager supplies the object's position already in the view CRS, so no
            // separate CRS conversion happens here.
            Coordinate coordinate = ControlManager.getCoordinate(view, object);

            AffineTransform transform = view.getWorkSet().getSystemToRenderTransform();
            Point2D.Double systemPoint = new Point2D.Double(coordinate.getX(), coordinate.getY());
            Point2D.Double renderPoint = new Point2D.Double();
            transform.transform(systemPoint, renderPoint);

            RenderingHints oldRenderingHints = g2.getRenderingHints();
            Composite oldComposite = g2.getComposite();
            Color oldColor = g2.getColor();
            Stroke oldStroke = g2.getStroke();
            // Activate anti-aliasing for rendering (if desired)
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, visibility));
            g2.setColor(color);
            g2.setStroke(new BasicStroke(lineStroke));

            // The oval's box starts 4 pixels left of and above the truncated point. A render point
            // at (100.7, 50.2) gives a box from (96, 46), 8 by 8, centred on (100, 50).
            g2.drawOval((int) renderPoint.getX()-4, (int) renderPoint.getY()-4, 8, 8);

            g2.setRenderingHints(oldRenderingHints);
            g2.setComposite(oldComposite);
            g2.setColor(oldColor);
            g2.setStroke(oldStroke);
        }
    }

    /**
     * The projected version of drawPoints2D. Points that do not project are skipped before any
     * graphics setting is changed.
     */
    public static void drawPoints3D(Graphics2D g2, ViewerComponent viewer, ViewDefinition view, ArrayList<OverlayDrawObject> drawObjects) {
        for (int i = 0; i < drawObjects.size(); i++) {
            OverlayDrawObject drawObject = drawObjects.get(i);
            Color color = drawObject.getColor();
            Float lineStroke = drawObject.getStroke();
            Float visibility = drawObject.getComposite();
            CRSSpatialObject object = drawObject.getObject();
            Coordinate coordinate = ControlManager.getCoordinate(view, object);

            ViewProjection projection = view.getProjection();
            OPoint3D point = OPoint3D.create();
            // The coordinate is projected as given, without any ground-height substitution.
            boolean visible = projection.worldCoordinateToPixel(coordinate, point);
            if(visible) {
                RenderingHints oldRenderingHints = g2.getRenderingHints();
                Composite oldComposite = g2.getComposite();
                Color oldColor = g2.getColor();
                Stroke oldStroke = g2.getStroke();
                // Activate anti-aliasing for rendering (if desired)
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, visibility));
                g2.setColor(color);
                g2.setStroke(new BasicStroke(lineStroke));

                g2.drawOval((int) point.getX() - 4, (int) point.getY() - 4, 8, 8);

                g2.setRenderingHints(oldRenderingHints);
                g2.setComposite(oldComposite);
                g2.setColor(oldColor);
                g2.setStroke(oldStroke);
            }
        }
    }

    /**
     * Fills the converted, pixel-transformed path in a brighter cyan at 50% opacity, then outlines
     * it in cyan with a 2-pixel stroke. The object's colour, stroke and opacity are ignored.
     * Rendering hints are not changed here, so they are not saved.
     */
    public static void drawGroundPlane2D(Graphics2D g2, ViewDefinition view, OverlayDrawObject drawObject) {
        if(drawObject == null) return;
        SpatialObject spatialObject = drawObject.getSpatialObject();
        SPath path = spatialObject.getPath();
        if(path == null) return;
        String objectCRS = drawObject.getCRS();
        String viewCRS = view.getCRS();
        SPath contourToPath = ControlManager.contourTo(path, objectCRS, viewCRS);

        AffineTransform transform = view.getWorkSet().getSystemToRenderTransform();

        Composite oldComposite = g2.getComposite();
        Color oldColor = g2.getColor();
        Stroke oldStroke = g2.getStroke();

        // Copied because transformAffine changes its path in place.
        contourToPath = contourToPath.copy(true);
        contourToPath.transformAffine(transform);
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
        g2.setColor(Color.CYAN.brighter());
        g2.fill(contourToPath);
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
        g2.setColor(Color.CYAN);
        g2.setStroke(new BasicStroke(2f));
        g2.draw(contourToPath);
        g2.setComposite(oldComposite);
        g2.setColor(oldColor);
        g2.setStroke(oldStroke);
    }

    /**
     * Builds a world-space area from the converted path for depth testing and projects the same
     * path to pixels. It then fills and outlines the result in fixed cyan, depth-tested when the
     * viewer has a display buffer. Nothing is drawn or changed when projection returns null.
     */
    public static void drawGroundPlane3D(Graphics2D g2, ViewerComponent viewer, ViewDefinition view, OverlayDrawObject drawObject) {
        if(drawObject == null) return;
        SpatialObject spatialObject = drawObject.getSpatialObject();
        SPath path = spatialObject.getPath();
        if(path == null) return;
        String crs = drawObject.getCRS();
        SPath contourToPath = ControlManager.contourTo(path, crs, view.getCRS());
        ViewProjection projection = view.getProjection();

        // Built from the world-space path before projection, so the depth composite compares world
        // geometry, not pixels.
        WorldObject wo = new WorldObject(projection, new SpatialArea(contourToPath), null);
        // The projected path is drawn as a whole shape, unlike the segment-by-segment projection
        // used for fences and paths.
        SPath projectPath = ObjectProjection.projectPath(contourToPath, null, projection, true);
        if(projectPath != null) {
            Composite oldComposite = g2.getComposite();
            Color oldColor = g2.getColor();
            Stroke oldStroke = g2.getStroke();

            DisplayBuffer buffer = viewer.getDisplayBuffer();
            if (buffer != null) {
                ViewBuffer viewBuffer = buffer.getViewBuffer(view);
                // The fill uses visibility 0.5 with a buffer, and a 0.5 alpha otherwise.
                g2.setComposite(new DepthOverlayComposite(wo, 0.5d, viewBuffer));
            }
            else g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
            g2.setColor(Color.CYAN.brighter());
            g2.fill(projectPath);

            // The outline uses visibility 0 with the same world object, and full opacity when
            // there is no buffer.
            if (buffer != null) {
                ViewBuffer viewBuffer = buffer.getViewBuffer(view);
                g2.setComposite(new DepthOverlayComposite(wo, 0d, viewBuffer));
            }
            else g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
            g2.setStroke(new BasicStroke(2f));
            g2.setColor(Color.CYAN);
            g2.draw(projectPath);

            g2.setComposite(oldComposite);
            g2.setColor(oldColor);
            g2.setStroke(oldStroke);
        }
    }

    /**
     * Anchors each result at the first coordinate of a point, or of a line's path, and draws its
     * image centred there and its text beside it. Other spatial object types, null objects and
     * objects without coordinates are skipped.
     */
    public static void drawResults2D(Graphics2D g2, ViewDefinition view, ArrayList<OverlayDrawObject> drawObjects) {
        for (int i = 0; i < drawObjects.size(); i++) {
            OverlayDrawObject drawObject = drawObjects.get(i);
            if(drawObject != null) {
                SpatialObject spatialObject = drawObject.getSpatialObject();
                Coordinate coordinate = null;
                if(spatialObject instanceof SpatialPoint) {
                    SpatialPoint spatialPoint = (SpatialPoint) spatialObject;
                    if (spatialPoint.getCoordinateCount() > 0) {
                        coordinate = spatialPoint.getCoordinate(0);
                    }
                }
                else if(spatialObject instanceof SpatialLine){
                    SpatialLine spatialLine = (SpatialLine) spatialObject;
                    SPath path = spatialLine.getPath();
                    if(path != null && path.getCoordinateCount() > 0) {
                        coordinate = path.getCoordinate(0);
                    }
                }
                if(coordinate != null) {
                    String viewCRS = view.getCRS();
                    // The anchor is converted from the object's CRS to the view CRS, then mapped
                    // to render pixels below.
                    Coordinate contourCoordinate = ControlManager.transformCoordinateTo(coordinate, drawObject.getCRS(), viewCRS);
                    Point2D.Double systemPoint = new Point2D.Double(contourCoordinate.getX(), contourCoordinate.getY());
                    Point2D.Double renderPoint = new Point2D.Double();
                    AffineTransform transform = view.getWorkSet().getSystemToRenderTransform();
                    transform.transform(systemPoint, renderPoint);
                    int xposition = (int) renderPoint.getX();
                    int yposition = (int) renderPoint.getY();

                    if (drawObject.getImage() != null) {
                        Image image = drawObject.getImage();
                        // Offsets centre the image on the anchor. A 32 by 20 image gives offsets
                        // of -16 and -10. AWT returns -1 for a size not yet known, and then the
                        // offset works out to 0.
                        int offsetx = -image.getWidth(null) / 2;
                        int offsety = -image.getHeight(null) / 2;
                        g2.drawImage(image, xposition + offsetx, yposition + offsety, null);
                    }

                    if (drawObject.getText() != null) {
                        RenderingHints oldRenderingHints = g2.getRenderingHints();
                        Composite oldComposite = g2.getComposite();
                        Color oldColor = g2.getColor();
                        Font oldFont = g2.getFont();
                        // Activate anti-aliasing for rendering (if desired)
                        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
                        // The label colour is chosen from the view's background, so the text
                        // colour follows that background.
                        g2.setColor(BackgroundColorFunction.getLabelColor(view.getBackground()));
                        g2.setFont(new Font(Font.DIALOG, Font.BOLD, 12));
                        // A custom text offset is added to the anchor, so the array needs at least
                        // two entries, x then y. Without one, the text starts 3 pixels right of
                        // and 3 pixels above the anchor.
                        if (drawObject.getPositionText() != null) {
                            Integer[] position = drawObject.getPositionText();
                            g2.drawString(drawObject.getText(), xposition + position[0], yposition + position[1]);
                        } else {
                            g2.drawString(drawObject.getText(), xposition + 3, yposition - 3);
                        }
                        g2.setRenderingHints(oldRenderingHints);
                        g2.setComposite(oldComposite);
                        g2.setColor(oldColor);
                        g2.setFont(oldFont);
                    }
                }
            }
        }
    }

    /**
     * For point results, projects the first coordinate and draws the image and label as
     * drawResults2D does, skipping points that do not project. For line results, draws each
     * segment whose ends both project, in the object's colour, stroke and opacity. Lines get no
     * image or label.
     */
    public static void drawResults3D(Graphics2D g2, ViewerComponent viewer, ViewDefinition view, ArrayList<OverlayDrawObject> drawObjects) {
        for (int i = 0; i < drawObjects.size(); i++) {
            OverlayDrawObject drawObject = drawObjects.get(i);
            if(drawObject != null) {
                SpatialObject spatialObject = drawObject.getSpatialObject();
                if(spatialObject instanceof SpatialPoint) {
                    SpatialPoint spatialPoint = (SpatialPoint) spatialObject;
                    if(spatialPoint.getCoordinateCount() != 0) {
                        Coordinate coordinate = spatialPoint.getCoordinate(0);
                        String viewCRS = view.getCRS();
                        ViewProjection projection = view.getProjection();
                        Coordinate contourCoordinate = ControlManager.transformCoordinateTo(coordinate, drawObject.getCRS(), viewCRS);
                        OPoint3D point = OPoint3D.create();
                        boolean visible = projection.worldCoordinateToPixel(contourCoordinate, point);
                        if(visible) {
                            int xposition = (int) point.getX();
                            int yposition = (int) point.getY();
                            if (drawObject.getImage() != null) {
                                Image image = drawObject.getImage();
                                int iwidth = image.getWidth(null);
                                int iheight = image.getHeight(null);
                                int offsetx = -iwidth / 2;
                                int offsety = -iheight / 2;

                                // Passing the image's own width and height draws it at natural
                                // size, centred on the projected point.
                                g2.drawImage(image, xposition + offsetx, yposition + offsety, iwidth, iheight, null);
                            }

                            if (drawObject.getText() != null) {
                                RenderingHints oldRenderingHints = g2.getRenderingHints();
                                Composite oldComposite = g2.getComposite();
                                Color oldColor = g2.getColor();
                                Font oldFont = g2.getFont();
                                // Activate anti-aliasing for rendering (if desired)
                                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
                                // Here the label colour comes from the map viewer's background,
                                // not from the view definition as in the 2D method.
                                g2.setColor(BackgroundColorFunction.getLabelColor(viewer.getMapViewer().getViewBackground()));
                                g2.setFont(new Font(Font.DIALOG, Font.BOLD, 12));
                                if (drawObject.getPositionText() != null) {
                                    Integer[] position = drawObject.getPositionText();
                                    g2.drawString(drawObject.getText(), xposition + position[0], yposition + position[1]);
                                } else {
                                    g2.drawString(drawObject.getText(), xposition + 3, yposition - 3);
                                }
                                g2.setRenderingHints(oldRenderingHints);
                                g2.setComposite(oldComposite);
                                g2.setColor(oldColor);
                                g2.setFont(oldFont);
                            }
                        }
                    }
                }
                else if(spatialObject instanceof SpatialLine) {
                    SpatialLine spatialLine = (SpatialLine) spatialObject;
                    String viewCRS = view.getCRS();
                    // The line is converted to the view CRS as a whole, and its parts are walked
                    // separately so their ends are not joined.
                    SPath contourPath = ControlManager.contourTo(spatialLine.getPath(), drawObject.getCRS(), viewCRS);
                    RenderingHints oldRenderingHints = g2.getRenderingHints();
                    Composite oldComposite = g2.getComposite();
                    Color oldColor = g2.getColor();
                    Stroke oldStroke = g2.getStroke();
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    // The object's opacity is unboxed for AlphaComposite and must lie between 0
                    // and 1.
                    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, drawObject.getComposite()));
                    g2.setColor(drawObject.getColor());
                    g2.setStroke(new BasicStroke(drawObject.getStroke()));

                    ViewProjection projection = view.getProjection();
                    for (int p = 0; p < contourPath.getPartCount(); p++) {
                        SPart part = contourPath.getPart(p);
                        LineSegment[] lineSegments = LineSegmentIterator.getPartSegments(part);
                        for (int s = 0; s < lineSegments.length; s++) {
                            LineSegment segment = lineSegments[s];
                            Coordinate worldCoordinate0 = segment.getPoint0();
                            Coordinate worldCoordinate1 = segment.getPoint1();
                            Coordinate u0 = worldCoordinate0.copy();
                            OPoint3D pu0 = OPoint3D.create();
                            boolean visibleu0 = projection.worldCoordinateToPixel(u0, pu0);
                            Coordinate u1 = worldCoordinate1.copy();
                            OPoint3D pu1 = OPoint3D.create();
                            boolean visibleu1 = projection.worldCoordinateToPixel(u1, pu1);
                            // A segment is drawn only when both ends project, as in the other 3D
                            // path drawers. Heights are used as stored.
                            if (visibleu0 && visibleu1) {
                                SPath line = new SPath(contourPath.getCoordinateModel());
                                line.moveTo(pu0.getCoordinate());
                                line.lineTo(pu1.getCoordinate());
                                g2.draw(line);
                            }
                        }
                    }
                    g2.setRenderingHints(oldRenderingHints);
                    g2.setComposite(oldComposite);
                    g2.setStroke(oldStroke);
                    g2.setColor(oldColor);
                }
            }
        }
    }
}
