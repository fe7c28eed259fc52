package com.torvibex.orbitx.uif.viewer.cursor;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.PlanePart;
import com.torvibex.orbit.core.render.ObjectProjection;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.buffer.DepthSurface;
import com.torvibex.orbit.core.render.buffer.ViewSurface;
import com.torvibex.orbit.core.render.display.DisplaySurface;
import com.torvibex.orbit.core.render.display.DisplaySurfaceMono;
import com.torvibex.orbit.core.render.display.DisplaySurfaceStereo;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.functions.HideViewCursorGesture;
import com.torvibex.tool.Colors;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseGesture;
import com.torvibex.tool.setting.Settings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * View cursor configuration and position calculator.<br>
 * This class allow user to setupView the cursor appearance and driven it when mouse is moved on view.
 *
 */
public final class ViewCursor {

    /**
     * Associated map viewer.
     */
    private MapViewer viewer;
    /**
     * Depth buffer calculator.
     */
    private CalculatorDepthBuffer depthCalculator;
    /**
     * Current position calculator. By default depth buffer calculator.
     */
    private CursorPositionCalculator positionCalculator;
    /**
     * Last mouse position hit.
     */
    private Point mousePosition;
    /**
     * Last position calculation result.
     */
    private ViewCursorPosition currentPosition;
    /**
     * Last position.
     */
    private ViewCursorPosition lastPosition;

    /**
     * Default constructor.
     *
     * @param viewer Associated viewer.
     */
    public ViewCursor(MapViewer viewer) {
        this.viewer = viewer;
        this.depthCalculator = new CalculatorDepthBuffer();
        // The depth buffer calculator is kept even when another calculator is selected: properties
        // are always read from and written to it, and a null calculator falls back to it, so
        // positionCalculator is never null.
        this.positionCalculator = depthCalculator;
    }

    /**
     * Gets view cursor properties.
     *
     * @return View cursor properties object.
     */
    public ViewCursorProperties getProperties() {
        // Properties always come from the depth buffer calculator, whatever calculator is
        // currently selected.
        return depthCalculator.getProperties();
    }

    /**
     * Sets view cursor properties.
     *
     * @param properties View cursor properties object.
     */
    public void setProperties(ViewCursorProperties properties) {
        depthCalculator.setProperties(properties);
    }

    /**
     * Gets current color.
     *
     * @return Cursor color.
     */
    public Color getColor() {
        return getProperties().getColor();
    }

    /**
     * Sets current color.
     *
     * @param color Cursor color.
     */
    public void setColor(Color color) {
        getProperties().setColor(color);
    }

    /**
     * Gets current transparency.
     *
     * @return Cursor transparency.
     */
    public double getTransparency() {
        return getProperties().getTransparency();
    }

    /**
     * Sets current transparency.
     *
     * @param transparency Cursor transparency.
     */
    public void setTransparency(double transparency) {
        getProperties().setTransparency(transparency);
    }

    /**
     * Gets current position calculator.
     *
     * @return Position calculator.
     */
    public CursorPositionCalculator getPositionCalculator() {
        return positionCalculator;
    }

    /**
     * Sets the current position calculator. If argument {@code calculator} is null, default calculator is selected
     * which is the depth map calculator.
     *
     * @param calculator Position calculator.
     */
    public void setPositionCalculator(CursorPositionCalculator calculator) {
        if (calculator == null) {
            // Null restores the depth buffer calculator.
            calculator = this.depthCalculator;
        }
        this.positionCalculator = calculator;
    }

    /**
     * Retrieves cursor position at given screen location on projection plane.
     * User can use this method for external depth buffer to calculate a position with exactly same configuration
     * as normal position calculator.
     * In opposite to {@link #calculatePosition(int, int)} this method does not modify last used position, last mouse
     * position, current position.
     *
     * @param projection View projection.
     * @param depthBuffer View depth buffer.
     * @param screenX X position in screen pixel.
     * @param screenY Y position in screen pixel.
     * @param properties Cursor properties.
     * @param withDepthBuffer Flag passed to the depth buffer calculator.
     * @param screenDPI Screen DPI.
     *
     * @return Cursor position on projection plane or null if intersection failed.
     */
    public static ViewCursorPosition calculateCursorPosition(ViewProjection projection, DepthSurface depthBuffer,
                                                             int screenX, int screenY, ViewCursorProperties properties,
                                                             boolean withDepthBuffer, double screenDPI) {
        return CalculatorDepthBuffer.calculateCursorPosition(projection, depthBuffer, screenX, screenY, properties,
                withDepthBuffer, screenDPI);
    }

    /**
     * Returns null with a warning when the viewer, its view component, the view surface or the
     * depth surface is missing. The stored mouse, current and last positions are left unchanged.
     */
    public ViewCursorPosition calculateMeshPosition(int screenX, int screenY) {
        if (viewer == null || viewer.getViewComponent() == null) {
            Message.printWarning("ViewCursor", "No viewer");
            return null;
        }
        ViewSurface view = viewer.getViewComponent().getViewSurface();
        if (view == null) {
            Message.printWarning("ViewCursor", "No view buffer");
            return null;
        }
        DepthSurface depth = view.getDepthSurface();
        if (depth == null) {
            Message.printWarning("ViewCursor", "No depth buffer");
            return null;
        }
        ViewProjection projection = view.getProjection();
        return CalculatorDepthBuffer.calculateMeshPosition(projection, depth, screenX, screenY);
    }

    public ViewCursorPosition calculateClosestPoint(int screenX, int screenY, boolean withSearchDistance) {
        if (viewer == null || viewer.getViewComponent() == null) {
            Message.printWarning("ViewCursor", "No viewer");
            return null;
        }
        ViewSurface view = viewer.getViewComponent().getViewSurface();
        if (view == null) {
            Message.printWarning("ViewCursor", "No view buffer");
            return null;
        }
        DepthSurface depth = view.getDepthSurface();
        if (depth == null) {
            Message.printWarning("ViewCursor", "No depth buffer");
            return null;
        }
        ViewProjection projection = view.getProjection();
        // Properties come from the viewer's view cursor, and the screen DPI comes from the viewer.
        ViewCursorPosition pos = CalculatorDepthBuffer.calculateClosestPoint(projection, depth, screenX, screenY,
                viewer.getViewCursor().getProperties(), true, viewer.getScreenDPI(), withSearchDistance);
        return pos;
    }

    public ViewCursorPosition calculateFlatSurfaceIntersection(int screenX, int screenY) {
        if (viewer == null || viewer.getViewComponent() == null) {
            Message.printWarning("ViewCursor", "No viewer");
            return null;
        }
        ViewSurface view = viewer.getViewComponent().getViewSurface();
        if (view == null) {
            Message.printWarning("ViewCursor", "No view buffer");
            return null;
        }
        DepthSurface depth = view.getDepthSurface();
        if (depth == null) {
            Message.printWarning("ViewCursor", "No depth buffer");
            return null;
        }
        ViewProjection projection = view.getProjection();
        return CalculatorDepthBuffer.calculateFlatSurfaceIntersection(projection, depth, screenX, screenY,
                viewer.getViewCursor().getProperties(), true, viewer.getScreenDPI());
    }

    public ViewCursorPosition calculateRidgesCornersIntersection(int screenX, int screenY) {
        if (viewer == null || viewer.getViewComponent() == null) {
            Message.printWarning("ViewCursor", "No viewer");
            return null;
        }
        ViewSurface view = viewer.getViewComponent().getViewSurface();
        if (view == null) {
            Message.printWarning("ViewCursor", "No view buffer");
            return null;
        }
        DepthSurface depth = view.getDepthSurface();
        if (depth == null) {
            Message.printWarning("ViewCursor", "No depth buffer");
            return null;
        }
        ViewProjection projection = view.getProjection();
        return CalculatorDepthBuffer.calculateRidgesCornersIntersection(projection, depth, screenX, screenY,
                viewer.getViewCursor().getProperties(), true, viewer.getScreenDPI());
    }

    /**
     * Calculates a position at the specified screen location with the current position calculator specified
     * with method {@link #setPositionCalculator(CursorPositionCalculator)} and returns the final position.
     * This method updates the last position if a new position is successfully found.
     *
     * @param screenX Mouse screen X.
     * @param screenY Mouse screen Y.
     * @param update Flag passed to the position calculator.
     *
     * @return Position on projection plane or null if intersection failed.
     */
    public ViewCursorPosition calculatePosition2(int screenX, int screenY, boolean update) {
        // Missing viewer parts give null silently here, without the warnings printed by the other
        // calculation methods.
        if (viewer == null || viewer.getViewComponent() == null) {
            return null;
        }
        ViewSurface view = viewer.getViewComponent().getViewSurface();
        if (view == null) {
            return null;
        }
        ViewCursorPosition pos = positionCalculator.calculatePosition(view, screenX, screenY, update,
                viewer.getScreenDPI());
        // The last position changes only when a result carries a point; a failed calculation keeps
        // the previous one.
        if (pos != null && pos.getPosition() != null) {
            lastPosition = pos;
        }
        return pos;
    }

    /**
     * Calculates a position at the specified screen location with the current position calculator specified
     * with method {@link #setPositionCalculator(CursorPositionCalculator)} and returns the final position.
     * This method updates the last position if a new position is successfully found.
     *
     * @param screenX Mouse screen X.
     * @param screenY Mouse screen Y.
     *
     * @return Position on projection plane or null if intersection failed.
     */
    public ViewCursorPosition calculatePosition(int screenX, int screenY) {
        return calculatePosition2(screenX, screenY, false);
    }

    /**
     * Calculate a 3D position on view in function of the specified screen coordinates. If no position is found and
     * a ground height is set on the viewer, the position on the horizontal plane at that height is used.
     *
     * @param screenX Mouse screen X.
     * @param screenY Mouse screen Y.
     * @return Point at the specified position or null if no position available.
     */
    public OPoint3D calculateAPosition(int screenX, int screenY) {
        // Requires a viewer with a view component; unlike calculatePosition2 there is no null
        // check for them here.
        ViewSurface view = viewer.getViewComponent().getViewSurface();
        if (view == null) {
            return null;
        }
        // A successful result here also updates the last position; the ground plane fallback below
        // never does.
        ViewCursorPosition cp = calculatePosition(screenX, screenY);
        if (cp != null) {
            OPoint3D p = cp.getPosition();
            if (p != null) {
                return p;
            }
        }
        // No ground height means no fallback, so null is returned when the current calculator
        // finds nothing.
        if (viewer.getGroundHeight() != null) {
            double dz = viewer.getGroundHeight();
            CalculatorHorizontalPlane calculator = new CalculatorHorizontalPlane(dz);
            cp = calculator.calculatePosition(view, screenX, screenY, false, viewer.getScreenDPI());
            if (cp != null) {
                OPoint3D p = cp.getPosition();
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * Checks cursor position at the specified screen location.
     *
     * @param p Mouse current position in device space.
     */
    public void moveToPosition(Point p) {
        mousePosition = p;
        // Unlike calculatePosition, this passes update = true to the calculator.
        currentPosition = calculatePosition2(p.x, p.y, true);
        // Any non-null result becomes the last position here, even one whose point is null; a null
        // result clears the current position but keeps the previous last position.
        if (currentPosition != null) {
            lastPosition = currentPosition;
        }
    }

    /**
     * Checks cursor position at the specified mouse location.
     *
     * @param e Mouse current position.
     */
    public void moveToMousePosition(MouseEvent e) {
        moveToPosition(new Point(e.getX(), e.getY()));
    }

    /**
     * Moves the cursor to the last known mouse position.
     */
    public void moveToCurrentPosition() {
        // Recalculates at the stored mouse point; nothing happens when no mouse position is known.
        if (mousePosition != null) {
            moveToPosition(mousePosition);
        }
    }

    /**
     * Gets current view position in 3D.
     *
     * @return Current view position, or null if not found.
     */
    public ViewCursorPosition getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Gets the last view position in 3D.
     *
     * @return Last view position, or null if no position found.
     */
    public ViewCursorPosition getLastPosition() {
        return lastPosition;
    }

    /**
     * Returns the last position point of the cursor.
     *
     * @return Last position point 3d.
     */
    public OPoint3D getLastPositionPoint() {
        if (lastPosition == null) {
            return null;
        } else {
            return lastPosition.getPosition();
        }
    }

    /**
     * Also requires a view component. For stereo displays the left view defines the centre. The
     * call updates the last position but not the current or mouse position.
     */
    public OPoint3D getCenterPositionPoint() {
        DisplaySurface display;
        if ((display = viewer.getViewComponent().getDisplaySurface()) == null) {
            return null;
        }
        ViewProjection projection = null;
        if (display instanceof DisplaySurfaceMono) {
            ViewSurface view = ((DisplaySurfaceMono) display).getViewSurface();
            projection = view.getProjection();
        }
        if (display instanceof DisplaySurfaceStereo) {
            ViewSurface view = ((DisplaySurfaceStereo) display).getLeftViewSurface();
            projection = view.getProjection();
        }
        // Displays that are neither mono nor stereo give no projection and so no point.
        if (projection == null) {
            return null;
        }
        // Integer division picks the centre pixel, for example 1024 × 768 gives (512, 384).
        return calculateAPosition(projection.getWidth() / 2, projection.getHeight() / 2);
    }

    /**
     * Returns the last hit mouse position screen coordinate.
     *
     * @return Mouse position in device space.
     */
    public Point getMousePosition() {
        return mousePosition;
    }

    /**
     * Sets the last hit mouse position screen coordinate.
     * This method does not change the associated coordinate.
     *
     * @param p Mouse position in device space.
     */
    public void setMousePosition(Point p) {
        this.mousePosition = p;
    }

    /**
     * Refreshes cursor position.
     */
    public void refresh() {
        if (mousePosition != null) {
            moveToPosition(mousePosition);
        }
    }

    /**
     * Clears cursor data.
     */
    public void clear() {
        mousePosition = null;
        currentPosition = null;
        lastPosition = null;
    }

    /**
     * Clears current cursor position and the last mouse position.
     * This method does not clear the last position.
     */
    public void clearCurrent() {
        mousePosition = null;
        // The last position survives, so getLastPositionPoint still answers after the cursor
        // leaves the view.
        currentPosition = null;
    }

    /**
     * Renders view cursor.
     *
     * @param projection View projection.
     * @param g Graphic context.
     * @param comp Graphic compositing.
     * @param color Cursor color.
     */
    public void render(ViewProjection projection, Graphics2D g, Composite comp, Color color) {
        // check view cursor visibility
        if (!getProperties().isVisible()) {
            // The checks run from cheapest to most costly: visibility flag, measure technique,
            // then a scan of all gestures.
            return;
        }
        // check visibility of specific intersection techniques
        if (ViewCursorProperties.isForwardIntersection(getProperties().getMeasureTechnique())) {
            return;
        }
        // checks visibility of all gestures
        if (!isGestureVisible()) {
            return;
        }
        boolean operation = getProperties().getShowPoints();
        ViewCursorPosition cp = currentPosition;
        if (cp != null) {
            // creates the symbol polygon
            OPoint3D[] points = cp.getSymbolPoints();
            ViewProjection proj = projection;
            Coord2dDouble rp;
            SPart polygon = new SPart(CoordinateModel.CM_2D);
            boolean hit;
            OPoint3D sr = OPoint3D.create();
            for (int i = 0; i < points.length; i++) {
                // Symbol points that cannot be projected to pixels are skipped, so the polygon may
                // have fewer corners than the symbol.
                hit = proj.worldToPixel(points[i], sr);
                if (hit) {
                    rp = new Coord2dDouble(sr.getX(), sr.getY());
                    polygon.lineTo(rp);
                }
            }
            // With fewer than three projected symbol points nothing is drawn at all, including the
            // geometry, the point crosses and the search area, because all of them sit inside the
            // polygon check below.
            if (polygon.getCoordinateCount() < 3) {
                polygon = null;
            } else {
                polygon.close();
            }
            // if polygon is valid
            if (polygon != null) {
                SPath shape = new SPath(polygon.getCoordinateModel());
                shape.addPart(polygon);
                // backups composition
                Composite oldComp = g.getComposite();
                // fills the shape
                if (comp != null) {
                    g.setComposite(comp);
                }
                // draws the shape
                g.setColor(color);
                g.setStroke(new BasicStroke(0.9f));
                // When the position carries a geometry, its parts are drawn instead of the symbol
                // polygon, and neither deviation nor inclination colouring is applied.
                SPath geom = cp.getGeometry();
                if (geom != null) {
                    for (SPart part : geom.listParts()) {
                        // A part that cannot be projected yields null and is skipped.
                        SPath shp = ObjectProjection.projectPath(SPath.fromPart(part), null, proj, true);
                        if (shp != null) {
                            if (comp != null) {
                                // The fill uses the given composite and the outline is drawn with
                                // the previous composite restored.
                                g.setComposite(comp);
                            }
                            g.fill(shp);
                            if (comp != null) {
                                g.setComposite(oldComp);
                            }
                            g.draw(shp);
                        }
                    }
                } else {
                    // fills and draws the cursor graphics
                    if (getProperties().getShowPointDeviation()) {
                        // retrieves the deviation
                        double deviation = cp.getPointMeanError();
                        // Zero or a negative value means no deviation is known, so the fill keeps
                        // the cursor colour.
                        if (deviation > 0) { // checks whether deviation info is available
                            double devMin = Numbers.getDouble(Settings.get("view.cursor.color.point.deviation.min",
                                    null), 0.05);
                            double devMax = Numbers.getDouble(Settings.get("view.cursor.color.point.deviation.max",
                                    null), 0.15);
                            // calculates an interpolated color to show deviation
                            double ff = (deviation - devMin) / (devMax - devMin);
                            if (ff < 0) {
                                ff = 0;
                            } else if (ff > 1) {
                                ff = 1;
                            }
                            // updates cursor color for filling
                            Color cc = Colors.interpolate(Color.GREEN, Color.RED, ff);
                            g.setColor(cc);
                        }
                    }
                    if (comp != null) {
                        g.setComposite(comp);
                    }
                    g.fill(shape);
                    if (comp != null) {
                        g.setComposite(oldComp);
                    }
                    // A negative inclination means none is known. Otherwise it is used directly as
                    // the interpolation factor: 0 gives red and 1 gives green, drawn with a
                    // thicker 3 px stroke.
                    double slope = cp.getObjectPlaneInclination();
                    boolean showSlope = getProperties().getShowPlaneInclination();
                    // updates the stroke color depending on current inclination
                    if (showSlope && slope >= 0) {
                        Color cc = Colors.interpolate(Color.RED, Color.GREEN, slope);
                        g.setColor(cc);
                        g.setStroke(new BasicStroke(3f));
                    }
                    // draws the cursor shape
                    g.draw(shape);
                    // resets the color
                    if (showSlope && slope >= 0) {
                        // Puts back the base colour and thin stroke so the crosses and search
                        // circle below are not drawn in the inclination style.
                        g.setColor(color);
                        g.setStroke(new BasicStroke(0.9f));
                    }
                }
                // restores the graphic context composite
                if (comp != null) {
                    g.setComposite(oldComp);
                }
                // Resets any deviation colour set for the fill.
                g.setColor(color);
                // renders each object point as a small cross
                if (operation && cp.getObjectPoints() != null) {
                    OPoint3D wr = OPoint3D.create();
                    for (int i = 0; i < cp.getObjectPoints().length; i++) {
                        OPoint3D r = cp.getObjectPoints()[i];
                        // wr and sr are reused for every object point to avoid one allocation per
                        // point.
                        wr.setXYZ(r.getX(), r.getY(), r.getZ());
                        if (proj.worldToPixel(wr, sr)) {
                            // The cross is four pixels wide and slightly off centre: for a point
                            // at (10, 20) the horizontal stroke runs from x = 9 to 12 and the
                            // vertical one from y = 19 to 22.
                            int ix = (int) sr.getX();
                            int iy = (int) sr.getY();
                            g.drawLine(ix - 1, iy, ix + 2, iy);
                            g.drawLine(ix, iy - 1, ix, iy + 2);
                        }
                    }
                }
                // renders the search area circle when available
                if (getProperties().getShowSearchArea() && cp.getSearchArea() != null) {
                    // The circle is inscribed in the search rectangle. The radius label uses
                    // integer division, so a width of 21 prints R:10. Both labels sit at the right
                    // edge of the rectangle, the second 15 px lower.
                    g.drawOval(cp.getSearchArea().x, cp.getSearchArea().y, cp.
                            getSearchArea().width, cp.getSearchArea().height);
                    g.drawString("R:" + cp.getSearchArea().width / 2, cp.getSearchArea().x +
                            cp.getSearchArea().width, cp.getSearchArea().y);
                    g.drawString("P:" + (cp.getObjectPoints() == null ? 0 : cp.getObjectPoints().length),
                            cp.getSearchArea().x + cp.getSearchArea().width, cp.getSearchArea().y + 15);
                }
            }
        }
    }

    /**
     * Checks whether the view cursor is drawn or not concerning all gesture properties.
     *
     * @return True if the view cursor can be drawn.
     */
    public boolean isGestureVisible() {
        if (viewer.getViewComponent() == null) {
            return false;
        }
        // The cursor is hidden as soon as any HideViewCursorGesture reports it invisible; without
        // a view component it is never shown.
        for (MouseGesture gesture : (ArrayList<MouseGesture>) (ArrayList) viewer.getViewComponent()
                .getMouseController().getGestures()) {
            if (gesture instanceof HideViewCursorGesture) {
                HideViewCursorGesture cursorGesture = (HideViewCursorGesture) gesture;
                // check if view cursor is visible in this state
                if (!cursorGesture.isViewCursorVisible()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Creates a circular view cursor centered at the specified point and with the specified radius on the specified
     * plane. The optional object points and search area are stored in the returned position.
     *
     * @param projection View projection uses for rendering the cursor. This argument cannot be null.
     * @param center Center position of the cursor. This argument cannot be null.
     * @param plane 3d plane on which is the cursor. This argument cannot be null.
     * @param radius Cursor radius.
     * @param objectPoints Cloud points searched. May be null.
     * @param searchArea Search screen area projection. May be null.
     *
     * @return Cursor position.
     */
    public static ViewCursorPosition createCursorPositionWithPoints(ViewProjection projection, OPoint3D center,
                                                                    OPlane3D plane, double radius, OPoint3D[] objectPoints, Rectangle searchArea) {
        ViewCursorPosition pos = new ViewCursorPosition();
        pos.setCRS(projection.getCRS());
        pos.setProjection(projection);
        pos.setObjectPlane(plane);
        pos.setPosition(center);
        OPlane3D objectPlane = pos.getObjectPlane();
        OPoint3D r0 = pos.getPosition();
        OPoint3D[] points = pos.getSymbolPoints();
        // d0 is the plane's first direction scaled to the radius; d1 is perpendicular to both d0
        // and the normal, so it also lies in the plane and has length radius when the normal has
        // unit length.
        OPoint3D d0 = objectPlane.getDirection1().setLength(radius);
        OPoint3D d1 = d0.crossProduct(objectPlane.getNormal());
        double a0 = 0;
        // The symbol points are spread evenly around a full turn, starting along the first
        // direction; with 8 points delta is π/4, or 45°. Their count comes from the position's
        // symbol array, which is filled in place.
        double delta = Math.PI * 2 / points.length;
        for (int i = 0; i < points.length; i++) {
            OPoint3D p = points[i];
            double c = Math.cos(a0);
            double s = Math.sin(a0);
            p.setX(r0.getX() + d0.getX() * c + d1.getX() * s);
            p.setY(r0.getY() + d0.getY() * c + d1.getY() * s);
            p.setZ(r0.getZ() + d0.getZ() * c + d1.getZ() * s);
            a0 += delta;
        }
        pos.setObjectPoints(objectPoints);
        pos.setSearchArea(searchArea);
        return pos;
    }

    /**
     * Creates a circular view cursor centered at the specified point and with the specified radius on the specified
     * plane.
     *
     * @param projection View projection used for rendering cursor.
     * @param center Center position of the view cursor.
     * @param plane 3d plane on which is the cursor.
     * @param radius Cursor radius.
     *
     * @return Cursor position.
     */
    public static ViewCursorPosition createCursorPosition(ViewProjection projection, OPoint3D center, OPlane3D plane,
                                                          double radius) {
        return createCursorPositionWithPoints(projection, center, plane, radius, null, null);
    }

    /**
     * Gets the intersection coordinate of the specified geometry with the specified line.<br>
     * Returns null if no intersection is found.
     *
     * @param geometry Geometry used for interest. Null returns null.
     * @param line Line used for interest. Null returns null.
     * @return Intersection or null if not found.
     */
    public static OPoint3D getGeometryIntersection(SPath geometry, OLine3D line) {
        if (geometry == null) {
            return null;
        }
        if (line == null) {
            return null;
        }
        // intersect all surface parts with the specified line, keeping the one closest to the line start
        OPoint3D p = null;
        for (int i = 0; i < geometry.getPartCount(); i++) {
            SPart part = geometry.getPart(i);
            PlanePart ap = new PlanePart(part, true);
            OPoint3D v = ap.getAreaIntersection(line);
            if (v != null) {
                if (p == null) {
                    // The intersection nearest to the start of the line wins; on equal distance
                    // the earlier part is kept.
                    p = v;
                } else if (v.getDistance(line.getPoint0()) < p.getDistance(line.getPoint0())) {
                    p = v;
                }
            }
        }
        return p;
    }

    /**
     * Gets the intersection coordinate of the specified geometry with the specified line, snapped to a
     * ridge or corner on the geometry.<br>
     * Returns null if no intersection is found.
     *
     * @param geometry Geometry used for interest. Null returns null.
     * @param line Line used for interest. Null returns null.
     * @return Intersection or null if not found.
     */
    public static OPoint3D getSnappedRidgeOrCorner(SPath geometry, OLine3D line) {
        if (geometry == null) {
            return null;
        }
        if (line == null) {
            return null;
        }
        // two parts: snap to the shared ridge segment
        if (geometry.getPartCount() == 2) {
            LineSegment iseg = null;
            // finds the first segment shared by both parts
            LineSegment[] segs = LineSegmentIterator.getPartSegments(geometry.getPart(0));
            LineSegment[] segs2 = LineSegmentIterator.getPartSegments(geometry.getPart(1));
            for (int i = 0; i < segs.length; i++) {
                LineSegment seg = segs[i];
                for (int j = 0; j < segs2.length; j++) {
                    LineSegment seg2 = segs2[j];
                    // Segments count as shared when both endpoints match, in the same or in
                    // reverse order.
                    if ((seg.getPoint0().isEqual(seg2.getPoint0()) && seg.getPoint1().isEqual(seg2.getPoint1()))
                            || (seg.getPoint0().isEqual(seg2.getPoint1()) && seg.getPoint1().isEqual(seg2.getPoint0()))) {
                        iseg = seg;
                        break;
                    }
                }
                if (iseg != null) {
                    break;
                }
            }
            if (iseg != null) {
                for (int i = 0; i < geometry.getPartCount(); i++) {
                    SPart part = geometry.getPart(i);
                    // tries to find the real intersection geometry
                    PlanePart ap = new PlanePart(part, true);
                    OPoint3D v = ap.getAreaIntersection(line);
                    if (v != null) {
                        // projects the snapped point
                        OLine3D sline = OLine3D.fromCoordinates(iseg.getPoint0(), iseg.getPoint1());
                        // The intersection with the first part the line hits is projected onto the
                        // line through the shared ridge, so the result lies on the ridge and not
                        // on the face.
                        OPoint3D p = sline.getProjectionPoint(v);
                        if (p != null) {
                            return p;
                        }
                    }
                }
            }
        } else if (geometry.getPartCount() == 3) {
            // uses hash method
            HashMap<String, List<Coordinate>> hash = new HashMap<String, List<Coordinate>>();
            // updates the hash map with all coordinates
            for (int i = 0; i < geometry.getPartCount(); i++) {
                SPart part = geometry.getPart(i);
                LineSegment[] segs = LineSegmentIterator.getPartSegments(part);
                for (int j = 0; j < segs.length; j++) {
                    LineSegment segment = segs[j];
                    addCoordinateToMap(hash, segment.getPoint0());
                    addCoordinateToMap(hash, segment.getPoint1());
                }
            }
            // a corner shared by all three parts is collected six times
            Set<String> keys = hash.keySet();
            for (String key : keys) {
                List<Coordinate> c = hash.get(key);
                // A corner shared by all three parts is counted six times: each part lists every
                // segment with both endpoints, so a vertex of a closed ring appears once as a
                // segment end and once as the next segment's start, giving 3 parts × 2 = 6. The
                // line is not used in this branch. HashMap order is undefined, so when several
                // keys reach six, any one of them may be returned.
                if (c.size() == 6) {
                    return OPoint3D.fromCoordinate(c.get(0), false);
                }
            }
        }
        // no ridge or corner found
        return null;
    }

    /**
     * Adds a coordinate to a map.
     *
     * @param map Map to fill.
     * @param coordinate Coordinate to fill.
     */
    private static void addCoordinateToMap(HashMap<String, List<Coordinate>> map, Coordinate coordinate) {
        // Coordinates are grouped by their toString() text, so two coordinates count as the same
        // vertex only when their string forms are identical, not when they are merely close.
        List<Coordinate> c = map.get(coordinate.toString());
        if (c == null) {
            c = new ArrayList<Coordinate>();
            c.add(coordinate);
            map.put(coordinate.toString(), c);
        } else {
            c.add(coordinate);
        }
    }

    /**
     * Gets the distance between the specified geometry and the specified point.<br>
     * The distance is returned as zero if no distance can be found between the specified parameters.<br>
     *
     * @param geometry Geometry used for interest. Null returns zero.
     * @param point    Point used for interest. Null returns zero.
     * @return Distance between geometry and point. Or zero if no distance can be found.
     */
    public static double getGeometryDistance(SPath geometry, OPoint3D point) {
        if (geometry == null) {
            return 0;
        }
        if (point == null) {
            return 0;
        }
        // keeps the smallest distance over all surface parts
        double d = -1;
        for (int i = 0; i < geometry.getPartCount(); i++) {
            SPart part = geometry.getPart(i);
            PlanePart ap = new PlanePart(part, true);
            OPoint3D v = ap.getClosestPoint(point);
            if (v != null) {
                double dr = v.getDistance(point);
                if (d < 0) {
                    d = dr;
                } else {
                    if (dr < d) {
                        d = dr;
                    }
                }
            }
        }
        // no distance found
        if (d < 0) {
            // Zero is also returned when no part yields a closest point, so it cannot be told
            // apart from a real zero distance.
            return 0;
        }
        return d;
    }
}
