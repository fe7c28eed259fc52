/*
 * Mouse tool for placing points in a viewport. After start() attaches it and while it is the group
 * manager's active function, a left-button release becomes a pointPlaced call with system
 * coordinates, snapped if snap is on, or a pointDragged call with screen coordinates. A
 * right-button drag, or a left-button drag when the listener allows it, pans through
 * MouseDragMove. The point list is held in system coordinates and is filled only by callers
 * through the addPoint methods. mouseMoved derives screen-space previews from it: a rubber-band
 * line, a rectangle, or a perpendicular guide. renderViewportOverlay, registered as an overlay in
 * the constructor, paints the points, lines and previews. close() detaches the listeners and
 * removes the overlay.
 */
package com.torvibex.orbitx.uif.viewport.standard;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.dataseteditor.handles.ShowsHandleBoxes;
import com.torvibex.orbitx.uif.util.MouseDragMove;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * This handler for creating mouse clicks
 */
public final class PlacePointFunction extends AbstractFunction
                                      implements I_ViewportOverlay,
                                                 ShowsHandleBoxes,
                                                 ViewportFunction,
                                                 MouseListener,
                                                 MouseMotionListener {
    /**
     * getName returns this constant; internName is a separate value that only getInternName
     * reports.
     */
    public static final String NAME = "PlacePoint";

    private ViewportFunctionGroup group;
    private I_ViewportComponent component;
    private PlacePointFunctionListener listener;
    /**
     * Defaults to "place_point"; setInternName ignores null, so this field is never set to null
     * through the setter.
     */
    private String internName;
    private String displayName;
    private String iconName;
    private Cursor cursor;
    private Stroke stroke;

    /**
     * Defaults to blue; the renderer sets this color and the stroke below before it paints
     * anything.
     */
    private Color color;

    // ********** Working Data **********

    private ArrayList<Point2D.Double> points;

    /**
     * Draws a small cross at each stored point.
     */
    private boolean drawPoints;
    /**
     * Draws segments between consecutive stored points.
     */
    private boolean drawLines;
    /**
     * When on and at least two points exist, mouseMoved adds a closing line from the first point
     * to the cursor.
     */
    private boolean drawArea;
    /**
     * Read by the instance screenToSystem, which is what converts placed points.
     */
    private boolean snap;
    /**
     * Guards start and stop, so listeners are added to the component once and removed only if they
     * were added.
     */
    private boolean started;

    // ********** Mouse Drag Data **********
    
    private int pressX;
    /**
     * Screen position of the last left-button press; the release is measured against it for the
     * drag threshold, and the drag line starts from it.
     */
    private int pressY;
    
    /**
     * Rubber-band line from the last stored point to the cursor while the mouse moves.
     */
    private boolean drawMoveLines;
    /**
     * Line from the press point to the cursor while dragging; when off, mouseDragged only pans.
     */
    private boolean drawDragLines;
    
    // ********** Screen coordinates **********

    private Line2D.Double dragLine;
    /**
     * Closing line from the first point to the cursor, in screen coordinates; null unless drawArea
     * is on and at least two points exist.
     */
    private Line2D.Double areaLine;
    
    /**
     * Rectangle preview mode; it takes precedence over the perpendicular mode and the plain move
     * lines, both in mouseMoved and in rendering.
     */
    private boolean drawMoveRectangle;
    /**
     * Perpendicular guide mode; it takes precedence over the plain move lines.
     */
    private boolean drawMovePerpendicular;


    // only for drawMoveRectangle
    private Line2D.Double moveLine;
    /**
     * The rectangle last drawn in XOR mode is kept, so the next mouse move can erase it by drawing
     * it again.
     */
    private java.awt.geom.GeneralPath polygon;

    /**
     * Handles viewport panning for right-button drags and, when the listener allows it,
     * left-button drags.
     */
    private MouseDragMove dragHandler;

    /**
     * Set to false during any drag and back to true on move and release; allowsDefaultPopup
     * reports it.
     */
    private boolean popupAllowed;
    

    /**
     * Construct the mouse handler
     *
     * @param group function group to use for this function
     * @param component component to use to generate this function
     * @param listener function listener
     * @param displayName name to display
     * @param iconName name of the icon (from resources)
     */
    public PlacePointFunction(
            final ViewportFunctionGroup group,
            final I_ViewportComponent component,
            final PlacePointFunctionListener listener,
            final String displayName,
            final String iconName) {
        this.group = group;
        this.component = component;
        this.listener = listener;
        // The internal name is fixed here and not taken from a parameter; setInternName changes it
        // later.
        this.internName = "place_point";
        this.displayName = displayName;
        this.iconName = iconName;

        this.cursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
        this.color = Color.blue;
        this.stroke = new BasicStroke(1);
        this.points = new ArrayList<Point2D.Double>();

        // The overlay is registered at construction, but renderViewportOverlay paints nothing
        // until this function is active.
        this.component.addOverlay(this);

        dragHandler = new MouseDragMove(component);

        // Defaults: points, drag lines and move lines are on; connecting lines, rectangle and
        // perpendicular previews are off; drawArea stays false by default.
        drawPoints = true;
        drawLines = false;
        drawMoveLines = true;
        drawDragLines = true;
        drawMoveRectangle = false;
        drawMovePerpendicular = false;
        
        // Snapping starts on, so placed points pass through the snap manager unless setSnap(false)
        // is called.
        snap = true;
    }
    

    /**
     * Construct the mouse handler
     *
     * @param group function group to use for this function
     * @param component component to use to generate this function
     * @param listener function listener
     * @param iconName name of the icon (from resources)
     */
    public PlacePointFunction(
            final ViewportFunctionGroup group,
            final I_ViewportComponent component,
            final PlacePointFunctionListener listener,
            final String iconName) {
        // Uses the localized "Place Point" text as the display name.
        this(
                group,
                component,
                listener,
                Settings.getLanguage("function.place.point.display_name", "Place Point"),
                iconName);
    }


    /**
     * Construct the mouse handler
     *
     * @param group function group to use for this function
     * @param component component to use to generate this function
     * @param listener function listener
     */
    public PlacePointFunction(
            final ViewportFunctionGroup group,
            final I_ViewportComponent component,
            final PlacePointFunctionListener listener) {
        // Uses the default icon resource name when none is given.
        this(
                group,
                component,
                listener,
                "action_select.gif");
    }


    /**
     * Set whether an area should be drawn (for a closed polygon)
     *
     * @param b area option
     */
    public final void setDrawingArea(boolean b) {
        // Turns on the closing line from the first point to the cursor, used when drawing a
        // polygon.
        drawArea = b;
    }


    public final void setDrawPoints(boolean b) {
        drawPoints = b;
    }


    public final void setDrawLines(boolean b) {
        drawLines = b;
    }


    public final void setDrawMoveLines(boolean b) {
        drawMoveLines = b;
    }


    /**
     * A rectangle preview appears only with one or two stored points: one point gives a line, two
     * give an outlined rectangle.
     */
    public final void setDrawMoveRectangle(boolean b) {
        drawMoveRectangle = b;
    }
    

    /**
     * A perpendicular guide appears only with one or two stored points.
     */
    public final void setDrawMovePerpendicular(boolean b) {
        drawMovePerpendicular = b;
    }
    
    
    public final void setDrawDragLines(boolean b) {
        drawDragLines = b;
    }


    public final boolean getSnap() {
        return snap;
    }


    public final void setSnap(boolean b) {
        snap = b;
    }


    /**
     * Set the graphics color
     *
     * @param color
     */
    public final void setColorGraphics(final Color color) {
        // A null color is ignored, so the previous color stays in use.
        if (color != null) {
            this.color = color;
        }
    }


    /**
     * Set the graphics stroke
     *
     * @param stroke
     */
    public final void setStrokeGraphics(final Stroke stroke) {
        // A null stroke is ignored in the same way.
        if (stroke != null) {
            this.stroke = stroke;
        }
    }


    /**
     * Start drawing
     */
    public final void start() {
        // This makes the function active on every call, even when the listeners are already
        // attached.
        group.getManager().setActiveFunction(this);
        
        if (!started) {
            started = true;
            component.getComponent().addMouseListener(this);
            component.getComponent().addMouseMotionListener(this);
        }
    }


    /**
     * Stop drawing
     */
    public final void stop() {
        // Without a prior start this does nothing, so it is harmless to call twice.
        if (started) {
            started = false;
            component.getComponent().removeMouseListener(this);
            component.getComponent().removeMouseMotionListener(this);
        }
    }
    
    
    /**
     * Get the function's group
     *
     * @return group
     */
    @Override
    public final ViewportFunctionGroup getGroup() {
        return group;
    }
    

    /**
     * Get the function's intern name
     *
     * @return intern name
     */
    @Override
    public final String getName() {
        return NAME;
    }


    /**
     * Get the function's display name
     *
     * @return display name
     */
    @Override
    public final String getDisplayName() {
        return displayName;
    }


    /**
     * Set the function's display name
     *
     * @param displayName
     */
    public final void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }


    /**
     * Get the function's icon
     *
     * @return icon
     */
    @Override
    public final Image getDisplayIcon() {
        // The image is looked up from resources on every call.
        return Resources.getImage(iconName);
    }


    /**
     * Get the function's intern name
     *
     * @return intern name
     */
    public final String getInternName() {
        return internName;
    }


    /**
     * Set the function's intern name
     *
     * @param internName
     */
    public final void setInternName(final String internName) {
        if (internName == null) {
            return;
        }
        this.internName = internName;
    }


    @Override
    public final void addToToolBar(JToolBar toolBar) {
    }


    @Override
    public final void addToPopup(JPopupMenu menu) {
    }


    @Override
    public final boolean allowsDefaultPopup() {
        // False while a drag is in progress, true after a move or release.
        return popupAllowed;
    }


    /**
     * This function has no enabled state; the call is ignored.
     */
    @Override
    public final void setEnabled(boolean enabled) {
    }

    @Override
    public final Cursor getActiveCursor() {
        return cursor;
    }


    @Override
    public final void setActiveCursor(final Cursor cursor) {
        this.cursor = cursor;
    }


    @Override
    public final void deactivate() {
    }

    /**
     * Release resources
     */
    @Override
    public final void close() {
        // The mouse listeners are detached before the overlay is removed, so no more events or
        // paints arrive.
        deactivate();
        stop();
        component.removeOverlay(this);
    }


    // ********** Functions **********

    /**
     * Get the list of points
     *
     * @return points list
     */
    public final ArrayList<Point2D.Double> getPointList() {
        // Returns the internal list itself, not a copy, so changes made by the caller appear in
        // the next render.
        return points;
    }


    /**
     * Get the number of points stored in the buffer
     *
     * @return points count
     */
    public final int getPointCount() {
        return points.size();
    }


    /**
     * Get the point at position i
     *
     * @param i index
     * @return point
     */
    public final Point2D.Double getPoint(final int i) {
        // An out-of-range index throws from ArrayList.
        return points.get(i);
    }


    /**
     * Add a point to the point buffer at position i
     *
     * @param i index
     * @param point point to add
     */
    public final void addPoint(int i, final Point2D.Double point) {
        points.add(i, point);
    }


    /**
     * Add a point to the point buffer
     *
     * @param point point to add
     */
    public final void addPoint(final Point2D.Double point) {
        points.add(point);
    }


    /**
     * Remove the point from the point buffer at position i
     *
     * @param i index
     */
    public final void removePoint(int i) {
        points.remove(i);
    }


    /**
     * Clear point list
     */
    public final void clearPoints() {
        points.clear();
    }
    

    /**
     * Clear the dragline
     */
    public final void clearLine() {
        // Only the drag and area lines are cleared; the points and the rectangle preview remain.
        dragLine = null;
        areaLine = null;
    }


    /**
     * Clear the complete interactive state
     */
    public final void clearAll() {
        // Resets every preview shape and empties the point list.
        dragLine = null;
        areaLine = null;
        moveLine = null;
        polygon = null;
        points.clear();
    }


    /**
     * Convert a screen point to system coordinates (with or without
     * snapping)
     *
     * @param component viewport component
     * @param p screen point
     * @param snap apply snapping options
     * @return system point
     */
    public static Point2D.Double screenToSystem(
            I_ViewportComponent component,
            final Point p,
            final boolean snap) {
        // screen to viewport
        Point2D.Double system = component.componentToSystem(new Point2D.Double(p.getX(), p.getY()));

        // The snap manager gets the unsnapped system coordinate and null as its second argument;
        // its result overwrites x and y of the same point object.
        if (snap) {
            Coordinate coordinate2d = component.getFunctionManager().getSnapManager().findSnap(
                    new Coord2dDouble(system.getX(), system.getY()),
                    null);

            system.x = coordinate2d.getX();
            system.y = coordinate2d.getY();
        }

        return system;
    }


    /**
     * Convert a system coordinates to screen coordinates
     *
     * @param component viewport component
     * @param coordinate system point
     * @return screen point
     */
    public static Point2D.Double systemToScreen(
            final I_ViewportComponent component,
            final Coordinate coordinate) {
        // The reverse conversion applies no snapping.
        Point2D.Double screen = component.systemToComponent(new Point2D.Double(
                coordinate.getX(),
                coordinate.getY()
                ));
        return screen;
    }


    /**
     * Convert a screen point to system coordinates
     *
     * @param p screen point
     * @return system point
     */
    public final Point2D.Double screenToSystem(final Point p) {
        // Uses this function's own snap flag.
        return screenToSystem(component, p, snap);
    }
    

    // ********** Mouse Tracking **********

    @Override
    public final void mousePressed(final MouseEvent e) {
        // The listeners stay attached while other functions are active, so each handler first
        // checks that this function is the active one.
        if (!group.getManager().isActiveFunction(this)) {
            return;
        }

        // The right button only pans, and its press is never recorded for placing points.
        if (SwingUtilities.isRightMouseButton(e)){
            dragHandler.mousePressed(e);
            return;
        }

        // Left-button panning, when the listener allows it, does not return early: the press is
        // still recorded, so the release also produces a point or drag callback.
        if (SwingUtilities.isLeftMouseButton(e) && listener.canDraggingWithLeftMouseButton(this)) {
            dragHandler.mousePressed(e);
        }

        if (e.getButton() != MouseEvent.BUTTON1) {
            return;
        }

        // These coordinates are read in mouseReleased and mouseDragged.
        pressX = e.getX();
        pressY = e.getY();
    }


    @Override
    public final void mouseReleased(final MouseEvent e) {
        if (!group.getManager().isActiveFunction(this)) {
            return;
        }
        
        // Re-allows the default popup once the drag ends.
        popupAllowed = true;

        if (SwingUtilities.isRightMouseButton(e)){
            // Ends a right-button pan; no point is placed.
            MouseDragMove.mouseReleasedPan(dragHandler, component, e);
            return;
        }

        if (SwingUtilities.isLeftMouseButton(e) && listener.canDraggingWithLeftMouseButton(this)) {
            MouseDragMove.mouseReleasedPan(dragHandler, component, e);
        }


        // Buttons other than the first, which were not handled above, stop here.
        if (e.getButton() != MouseEvent.BUTTON1) {
            return;
        }
        
        // All previews are cleared before the listener runs, so any points it adds start a fresh
        // preview.
        dragLine = null;
        areaLine = null;
        moveLine = null;
        polygon = null;

        final int dragX = e.getX() - pressX;
        final int dragY = e.getY() - pressY;

        // Movement of more than 2 pixels on either axis counts as a drag. For example, a press at
        // (100,100) and release at (102,103) gives dragY 3, so it is a drag; a release at
        // (102,102) places a point.
        final boolean drag = Math.abs(dragX) > 2 || Math.abs(dragY) > 2;

        if (drag) {
            Point from = new Point(pressX, pressY);
            Point to = new Point(e.getX(), e.getY());
            
            // A drag reports raw screen points, with no conversion or snapping.
            listener.pointDragged(this, from, to);
        } else {
            // A click converts the release position to system coordinates, with snapping if it is
            // on.
            Point2D.Double system = screenToSystem(new Point(e.getX(), e.getY()));
            listener.pointPlaced(this, system);
        }

        component.getComponent().repaint();
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        if (!group.getManager().isActiveFunction(this)) {
            return;
        }
        // Fires on each click while active, with no position; the point itself was already
        // reported from mouseReleased.
        listener.pointClicked(this);
    }

    @Override
    public final void mouseEntered(MouseEvent e) {
    }

    @Override
    public final void mouseExited(MouseEvent e) {
    }

    @Override
    public final void mouseDragged(final MouseEvent e) {
        try {
            if (!group.getManager().isActiveFunction(this)) {
                return;
            }
            // Any drag suppresses the default popup until the next move or release.
            popupAllowed = false;

            // A right-button drag only pans and draws no drag line.
            if (SwingUtilities.isRightMouseButton(e)){
                dragHandler.mouseDragged(e);
                return;
            }
            if (SwingUtilities.isLeftMouseButton(e) && listener.canDraggingWithLeftMouseButton(this)) {
                dragHandler.mouseDragged(e);
            }

            // With drag lines off, a left-button drag only pans, if panning is allowed, and draws
            // nothing.
            if (!drawDragLines) {
                return;
            }

            // The line runs in screen coordinates from the press point to the cursor; any area
            // line is dropped.
            dragLine = new Line2D.Double(pressX, pressY, e.getX(), e.getY());
            areaLine = null;

            component.getComponent().repaint();

        } catch (Exception ex) {
            // Errors are logged and swallowed, so a failing drag does not break mouse handling.
            Message.printError(
                    "PlacePointFunction",
                    ex,
                    "Error while drawing drag line");
        }
    }
    
    
    @Override
    public final void mouseMoved(final MouseEvent e) {
        try {
            if (!group.getManager().isActiveFunction(this)) {
                return;
            }
            // A plain move re-allows the popup after a drag.
            popupAllowed = true;

            // This mode draws straight onto the component's graphics in XOR mode: drawing the
            // previous shape again erases it, then the new shape is drawn.
            if (drawMoveRectangle) {
                // With one point, the preview is a line from that point, converted to component
                // coordinates, to the cursor.
                if (points.size() == 1) {
                    Graphics2D g = (Graphics2D) component.getComponent().getGraphics();
                    if (g != null) {
                        g.setXORMode(Color.white);
                        g.setColor(Color.green);
                        if (moveLine != null) {
                            g.draw(moveLine);
                        }
                        Point2D.Double point = new Point2D.Double(e.getX(), e.getY());
                        Point2D.Double start = points.get(0);

                        start = component.systemToComponent(start);

                        moveLine = new Line2D.Double(start, point);
                        g.draw(moveLine);
                        // Graphics obtained from getGraphics is disposed here after drawing.
                        g.dispose();
                    }
                } else if (points.size() == 2) {
                    // With two points, the preview is a rectangle that uses the segment between
                    // them as one side.
                    Graphics2D g = (Graphics2D) component.getComponent().getGraphics();
                    if (g != null) {
                        g.setXORMode(Color.white);
                        g.setColor(Color.green);
                        if (polygon != null) {
                            g.draw(polygon);
                        }

                        Point2D.Double point = new Point2D.Double(e.getX(), e.getY());
                        Point2D.Double start = points.get(0);
                        Point2D.Double end = points.get(1);

                        start = component.systemToComponent(start);
                        end = component.systemToComponent(end);

                        // The baseline from the first to the second stored point, in screen space.
                        OLine2D baseline = OLine2D.fromXY(start.x, start.y, end.x, end.y);
                        OPoint2D baselineCenter = baseline.getPoint(0.5);
                        // The third corner is found along the perpendicular through the baseline's
                        // midpoint, using the cursor's projection onto it, halved.
                        OLine2D perpLine = baseline.getPerpendicular(baselineCenter);
                        double proj = perpLine.getProjection(new OPoint2D(point.x, point.y, false));
                        proj = proj * 0.5;
                        OPoint2D base3 = perpLine.getPoint(proj);
                        Point2D.Double p3 = new Point2D.Double(base3.getX(), base3.getY());

                        // determine third point to build rectangle
                        double p3x1 = p3.x - start.x;
                        double p3y1 = p3.y - start.y;
                        // Reflecting start through p3 gives end plus twice p3's offset. For
                        // example, with start (0,0), end (10,0) and p3 (5,4), p4 is (10,8) and p5
                        // is (0,8).
                        Point2D.Double p4 = new Point2D.Double(start.x + p3x1*2, start.y + p3y1*2);

                        // determine fourth point
                        double p3x2 = p3.x - end.x;
                        double p3y2 = p3.y - end.y;
                        Point2D.Double p5 = new Point2D.Double(end.x + p3x2*2, end.y + p3y2*2);

                        // outline that rectangle
                        java.awt.geom.GeneralPath path = new java.awt.geom.GeneralPath();
                        path.moveTo((float) start.x, (float) start.y);
                        path.lineTo((float) end.x, (float) end.y);
                        path.lineTo((float) p4.x, (float) p4.y);
                        path.lineTo((float) p5.x, (float) p5.y);
                        path.closePath();

                        // The shape is stored so the next move can XOR it away.
                        polygon = path;
                        g.draw(polygon);

                        g.dispose();
                    }
                }

            } else if (drawMovePerpendicular) {
                // Leftover lines are cleared, so with zero or more than two points no guide is
                // shown.
                dragLine = null;
                areaLine = null;

                if (points.size() == 1) {
                    // The point is cloned because the transform writes its result back into its
                    // argument; without the clone the stored system point would be overwritten
                    // with render coordinates.
                    Point2D.Double start = (Point2D.Double) points.get(0).clone();
                    ViewDefinition info = component.getViewport().getViewDefinition();
                    info.getWorkSet().getSystemToRenderTransform().transform(start, start);
                    dragLine = new Line2D.Double(start.getX(), start.getY(), e.getX(), e.getY());
                } else if (points.size() == 2) {
                    Point2D.Double start = (Point2D.Double) points.get(0).clone();
                    Point2D.Double end = (Point2D.Double) points.get(1).clone();

                    ViewDefinition info = component.getViewport().getViewDefinition();
                    info.getWorkSet().getSystemToRenderTransform().transform(start, start);
                    info.getWorkSet().getSystemToRenderTransform().transform(end, end);

                    OLine2D line = OLine2D.fromPoint2Ds(start, end);
                    // The guide runs from the cursor's foot point on the line through both points
                    // to the cursor, so it stays perpendicular to that line.
                    OPoint2D intersection = line.getProjectionPoint(new OPoint2D(e.getX(), e.getY(), true));

                    dragLine = new Line2D.Double(intersection.getX(), intersection.getY(), e.getX(), e.getY());
                }

            } else {
                // The default mode draws a rubber band from the last stored point, if move lines
                // are enabled.
                if (!drawMoveLines) {
                    return;
                }

                // This is the index of the last point; an empty list gives -1 and nothing is
                // drawn.
                int size = points.size() - 1;
                if (size < 0) {
                    return;
                }

                // Cloned for the same reason as above: the transform works in place.
                Point2D.Double start = (Point2D.Double) points.get(size).clone();
                ViewDefinition info = component.getViewport().getViewDefinition();
                info.getWorkSet().getSystemToRenderTransform().transform(start, start);
                int startX = (int) start.getX();
                int startY = (int) start.getY();

                dragLine = new Line2D.Double(startX, startY, e.getX(), e.getY());
                areaLine = null;

                // A size above 0 means at least two points, so a closing line from the first point
                // to the cursor is added.
                if (drawArea && size > 0) {
                    start = (Point2D.Double) points.get(0).clone();
                    info.getWorkSet().getSystemToRenderTransform().transform(start, start);
                    startX = (int) start.getX();
                    startY = (int) start.getY();

                    areaLine = new Line2D.Double(startX, startY, e.getX(), e.getY());
                }
            }
            // The repaint lets renderViewportOverlay draw the updated guide lines.
            component.getComponent().repaint();

        } catch (Exception ex) {
            // Errors are logged and swallowed, as in mouseDragged.
            Message.printError(
                    "PlacePointFunction",
                    ex,
                    "Error while drawing move line");
        }
    }


    // ********** Rendering **********

    @Override
    public final void renderViewportOverlay(
            final Graphics2D g,
            final ViewDefinition info,
            final TreeMap parameters) {

        // Painting is skipped when none of the point, drag, move, rectangle or perpendicular
        // options is on.
        if (!drawPoints && !drawDragLines && !drawMoveLines && !drawMoveRectangle && !drawMovePerpendicular) {
            return;
        }
        // Inactive functions draw nothing, even though their overlay stays registered.
        if (!group.getManager().isActiveFunction(this)) {
            return;
        }

        // Without a system area the system-to-render transform has nothing to map into, so nothing
        // is painted.
        if (!info.hasSystemArea()) {
            return;
        }
        
        g.setStroke(stroke);
        g.setColor(color);
        
        // draw lines between the points (if the option is set)
        if (drawLines) {
            // n points give n-1 segments; with zero or one point no segment is drawn.
            for (int i=0; i<points.size()-1; i++) {
                Point2D.Double pointStart = points.get(i);
                Point2D.Double pStart = new Point2D.Double();
                info.getWorkSet().getSystemToRenderTransform().transform(pointStart, pStart);

                int startX = (int) pStart.getX();
                int startY = (int) pStart.getY();

                Point2D.Double pointEnd = points.get(i+1);
                Point2D.Double pEnd = new Point2D.Double();
                info.getWorkSet().getSystemToRenderTransform().transform(pointEnd, pEnd);

                int endX = (int) pEnd.getX();
                int endY = (int) pEnd.getY();

                g.drawLine(startX, startY, endX, endY);
            }
        }

        // draw the current points
        if (drawPoints) {
            for (int i=0; i<points.size(); i++) {
                Point2D.Double point = points.get(i);
                Point2D.Double p = new Point2D.Double();
                info.getWorkSet().getSystemToRenderTransform().transform(point, p);

                int midX = (int) p.getX();
                int midY = (int) p.getY();

                // Each point is marked with a 7-pixel cross centred on its rendered position.
                g.drawLine(midX - 3, midY, midX + 3, midY);
                g.drawLine(midX, midY - 3, midX, midY + 3);
            }
        }

        // The choice of preview follows the same precedence as mouseMoved: rectangle, then
        // perpendicular, then drag and move lines.
        if (drawMoveRectangle) {
            if (moveLine != null) {
                g.draw(moveLine);
            }
            if (polygon != null) {
                g.draw(polygon);
            }
        } else if (drawMovePerpendicular) {
            if (dragLine != null) {
                g.draw(dragLine);
            }
        } else if (drawDragLines || drawMoveLines) {
            Line2D.Double line = dragLine;
            if (line != null) {
                g.draw(line);
            }

            line = areaLine;
            // The area line is painted only while drawArea is still on.
            if (drawArea && line != null) {
                g.draw(line);
            }
        }
    }
}
