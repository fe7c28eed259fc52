/*
 * Lets the user select a run of trajectory areas on the 2D map with two left clicks and hands them
 * to the path controller. activate attaches the object as viewport overlay and as mouse, motion
 * and wheel listener, and deactivate detaches it and resets the click state. Mouse moves and wheel
 * events refresh filteredAreas, the areas lying in the current view, only when the view has
 * changed, and rebuild selectedAreas as the highlight under the cursor. The first click fixes
 * startArea, the second collects the areas between it and the clicked one by object id, and
 * renderViewportOverlay draws both lists.
 */
package com.torvibex.orbitx.interactive.path3D.path;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.orbitx.interactive.path3D.ControlManager;
import com.torvibex.orbitx.interactive.path3D.model.AreaTrajectoryObject;
import com.torvibex.orbitx.uif.util.MouseDragMove;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * DrawPathOn2DMapTrajectoryFast
 */
public final class DrawPathOn2DMapTrajectoryFast extends AbstractFunction
   implements I_ViewportOverlay,
              MouseListener,
              MouseMotionListener,
              MouseWheelListener {
    /**
     * Source of the function group, viewport component, view definition, path controller and path
     * component used throughout.
     */
    private ControlManager controlManager;
    private ViewportFunctionGroup functionGroup;

    private I_ViewportComponent viewportComponent;

    private Cursor activeCursor;
    private MouseDragMove mouseDragMove;

    /**
     * Copy of the view definition that filteredAreas was last computed for; null forces a
     * recompute on the next updateHighlight call.
     */
    private ViewDefinition lastDefinition;

    /**
     * Screen pixel position of the first click; non-null means the next left click is handled as
     * the second point.
     */
    private Coordinate firstPoint;
    /**
     * Set by the second click and cleared only in deactivate, so a non-null value there shows that
     * a second click happened during this activation.
     */
    private Coordinate secondPoint;
    /**
     * Areas whose bounds lie in the current view, or null when the scale is too small or no area
     * list exists; drawn in blue and searched while hovering.
     */
    private ArrayList<AreaTrajectoryObject> filteredAreas;
    /**
     * Areas highlighted in red: the start area right after the first click, otherwise the range
     * from startArea to the area under the cursor.
     */
    private ArrayList<AreaTrajectoryObject> selectedAreas;
    /**
     * Area hit by the first click; one end of the object-id range collected on hover and on the
     * second click.
     */
    private AreaTrajectoryObject startArea;
    /**
     * Guards deactivate so that detaching and resetting run once per activation.
     */
    private boolean activated;

    /**
     *
     * @param controlManager ControlManager
     * @throws Exception Exception
     */
    public DrawPathOn2DMapTrajectoryFast(ControlManager controlManager) throws Exception {
        super();

        this.controlManager = controlManager;
        this.functionGroup = this.controlManager.getStandardFunctionGroup();

        this.viewportComponent = this.controlManager.getViewportComponent();
        // Left-button press and release and every drag are forwarded to this helper to pan the
        // viewport.
        this.mouseDragMove = new MouseDragMove(this.viewportComponent);
        this.activeCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
        // selectedAreas is created once here and only cleared later, so it is never null;
        // filteredAreas stays null until updateHighlight first runs.
        this.selectedAreas = new ArrayList<>();
    }

    @Override
    public final ViewportFunctionGroup getGroup() {
        return this.functionGroup;
    }

    @Override
    public final String getName() {
        return "Draw Path";
    }

    @Override
    public final String getDisplayName() {
        return getName();
    }

    @Override
    public final Image getDisplayIcon() {
        return ControlManager.getConstructionCursorImageName();
    }

    @Override
    public final void setEnabled(boolean enabled) {
    }

    @Override
    public final Cursor getActiveCursor() {
        return this.activeCursor;
    }

    @Override
    public final void setActiveCursor(Cursor cursor) {
    	this.activeCursor = cursor;
    }

    @Override
    public final void activate() {
        Message.print(DrawPathOn2DMapTrajectoryFast.class.getSimpleName(), "Activate Function");
        this.activated = true;

        // Registering as overlay makes renderViewportOverlay run on repaints, and the three
        // listener registrations feed clicks, moves and wheel events to the handlers below.
        this.viewportComponent.addOverlay(this);
        this.viewportComponent.getComponent().addMouseListener(this);
        this.viewportComponent.getComponent().addMouseMotionListener(this);
        this.viewportComponent.getComponent().addMouseWheelListener(this);
        this.viewportComponent.getComponent().repaint();

        // A null event only refreshes the view cache and filteredAreas, so the blue in-view areas
        // show before the mouse moves while nothing is highlighted yet.
        updateHighlight(null);
    }

    /**
     * Deactivate
     */
    @Override
    public final void deactivate() {
        // Calls made while not activated return here, so the resets and the path-controller call
        // below run once per activation.
        if (!this.activated) {
            return;
        }

        Message.print(DrawPathOn2DMapTrajectoryFast.class.getSimpleName(), "Deactivate Function");
        this.activated = false;

        this.viewportComponent.removeOverlay(this);
        this.viewportComponent.getComponent().removeMouseListener(this);
        this.viewportComponent.getComponent().removeMouseMotionListener(this);
        this.viewportComponent.getComponent().removeMouseWheelListener(this);

        close();
        // No second click was made in this activation, so the controller builds its dataset
        // through createPathDataSetWithTrajectoryAreas instead of receiving a selected list.
        if (this.secondPoint == null) {
            this.controlManager.getPathController().createPathDataSetWithTrajectoryAreas();
            this.controlManager.getPathComponent().informPathListener(true);
        }

        // Resetting the click state and both area caches makes the next activation start from a
        // first click and recompute the in-view areas.
        this.firstPoint = null;
        this.startArea = null;
        this.secondPoint = null;
        this.selectedAreas.clear();
        this.filteredAreas = null;

        this.lastDefinition = null;

        this.controlManager.getPathComponent().clearAllToggleButtons(false, false, false, false, false, false,
                                                    true, false, false, false, false, false, false, false, false, false, false);
        this.controlManager.getPathComponent().setToggleButtonDrawTrajectory2DMapFast();
        this.viewportComponent.getComponent().repaint();
    }

    public final boolean isActivated() {
        return this.activated;
    }

    /**
     * isScaleValid
     *
     * @param definition ViewDefinition
     * @return boolean
     */
    private static boolean isScaleValid(ViewDefinition definition) {
        // Rejects a missing definition and any scale below 1e-4; for example a scale of 5e-5 logs
        // a message and returns false, while 1e-4 itself passes.
        if (definition == null) {
            return false;
        }

        double scale = definition.getScale();
        if(scale<1e-4) {
            Message.print(DrawPathOn2DMapTrajectoryFast.class.getSimpleName(), "Scale limit is to big : "+scale+" (max=1/10.000)");
            return false;
        }

        return true;
    }

    /**
     * toRenderPoint
     *
     * @param definition ViewDefinition
     * @param x double
     * @param y double
     * @return Point
     */
    private static Point2D.Double toRenderPoint(ViewDefinition definition, double x, double y) {
        // Maps a point from system coordinates to render coordinates with the work set's
        // system-to-render transform, returning a new point on each call.
        Point2D.Double src = new Point2D.Double(x, y);

        //
        // Transform system-coordinates to render
        //
        AffineTransform t2r = definition.getWorkSet().getSystemToRenderTransform();

        Point2D.Double dest = new Point2D.Double();
        t2r.transform(src, dest);

        return dest;
    }

    ////////////////////////////////////////////
    // I_ViewportOverlay
    ////////////////////////////////////////////

    /**
     * Render viewport-overlay
     *
     * @param graphics Graphics2D
     * @param view ViewDefinition
     * @param parameters TreeMap
     */
    @Override
    public final void renderViewportOverlay(Graphics2D graphics, ViewDefinition view, TreeMap parameters) {
        // Draws only while this function is the active one in its manager, even though the overlay
        // stays registered until deactivate.
        ViewportFunctionManager manager = this.functionGroup.getManager();
        if (!manager.isActiveFunction(this)) {
            return;
        }

        // Get renderer-attribute
        Composite oldComposite = graphics.getComposite();

        // Composite, rendering hints, color and stroke are saved before any change and restored in
        // the finally block, so later painting on the same Graphics2D keeps its settings even when
        // drawing throws.
        RenderingHints oldAntialiasingHints = graphics.getRenderingHints();
        Color oldColor = graphics.getColor();
        Stroke oldStroke = graphics.getStroke();

        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        try {
            // Area geometry is requested in the view's CRS so that the system-to-render transform
            // applies to it.
            String crs = view.getCRS();

            //
            // Draw selected Areas
            //
            if (this.selectedAreas.size() > 0) {
                // Set the alpha in order to see the tile and the colors all maps
                graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));

                // Selected areas form one 12-wide red line at half opacity; all segments are
                // gathered into one SPath and drawn with a single call.
                graphics.setColor(Color.RED);
                graphics.setStroke(new BasicStroke(12));

                SPath sPath = new SPath(CoordinateModel.CM_2D);
                for(int i=0; i<this.selectedAreas.size(); i++) {
                    // Get the geometry in the correct CRS
                    AreaTrajectoryObject area = this.selectedAreas.get(i);
                    SpatialLine line = area.getLine(crs);
                    SPath linePath = line.getPath();
                    // Only the first part's start and end coordinates are used, so each area is
                    // drawn as one straight segment even if its line has more vertices.
                    SPart part = linePath.getFirstPart();

                    Coordinate p1 = part.getStartCoordinate();
                    Coordinate p2 = part.getEndCoordinate();
                    Point2D.Double r0 = toRenderPoint(view, p1.getX(), p1.getY());
                    Point2D.Double r1 = toRenderPoint(view, p2.getX(), p2.getY());

                    SPath sPathLine = new SPath(CoordinateModel.CM_2D);
                    sPathLine.moveTo(new Coord2dDouble(r0.getX(), r0.getY()));
                    sPathLine.lineTo(new Coord2dDouble(r1.getX(), r1.getY()));

                    sPath.addParts(sPathLine);
                }

                graphics.draw(sPath);
            }

            //
            // Draw filtered Areas
            //
            if (this.filteredAreas != null) {
                // Set the alpha in order to see the tile and the colors all maps
                graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));

                // Filtered areas are drawn after the selection in opaque blue with width 2, so the
                // thin lines appear on top of the wide red highlight.
                graphics.setColor(Color.BLUE);
                graphics.setStroke(new BasicStroke(2));

                for(int i=0; i<this.filteredAreas.size(); i++) {
                    // Get the geometry in the correct CRS
                    AreaTrajectoryObject area = this.filteredAreas.get(i);
                    SpatialLine line = area.getLine(crs);
                    SPath linePath = line.getPath();
                    SPart part = linePath.getFirstPart();

                    Coordinate p1 = part.getStartCoordinate();
                    Coordinate p2 = part.getEndCoordinate();
                    Point2D.Double r0 = toRenderPoint(view, p1.getX(), p1.getY());
                    Point2D.Double r1 = toRenderPoint(view, p2.getX(), p2.getY());

                    SPath sPath = new SPath(CoordinateModel.CM_2D);
                    sPath.moveTo(new Coord2dDouble(r0.getX(), r0.getY()));
                    sPath.lineTo(new Coord2dDouble(r1.getX(), r1.getY()));

                    graphics.draw(sPath);
                }
            }
        } catch(Exception e) {
            // An exception stops drawing for this frame and is only logged; the finally block
            // still restores the graphics state.
            Message.printError(DrawPathOn2DMapTrajectoryFast.class.getSimpleName(), e, "Error while rendering");
        } finally {
            //
            // Clean-up
            //
            graphics.setComposite(oldComposite);
            graphics.setRenderingHints(oldAntialiasingHints);
            graphics.setColor(oldColor);
            graphics.setStroke(oldStroke);
        }
    }

    ////////////////////////////////////////////
    // MouseListener
    ////////////////////////////////////////////

    /**
     * Mouse-clicked
     *
     * @param e MouseEvent
     */
    @Override
    public final void mouseClicked(MouseEvent e) {
        // Only left clicks while this function is active and the current scale passes isScaleValid
        // change state; other clicks are ignored.
        ViewportFunctionManager manager = this.functionGroup.getManager();
        if (!manager.isActiveFunction(this)) {
            return;
        }

        //
        // Only for "Click"
        //
        if (e.getButton() != MouseEvent.BUTTON1) {
            return;
        }

        //
        // Check scale
        //
        if (!isScaleValid(this.controlManager.getViewDefinition())) {
            return;
        }

        if (this.firstPoint == null) {
            //
            // Set first point
            //
            this.firstPoint = new Coord2dDouble(e.getX(), e.getY());
            Message.print(DrawPathOn2DMapTrajectoryFast.class.getSimpleName(), "First point : " + this.firstPoint);

            boolean ok = findFirstArea();
            Message.print(DrawPathOn2DMapTrajectoryFast.class.getSimpleName(), "Have we a first trajectory-area? " + ok);
            // With no area under the click, firstPoint is reset so the next click is again a first
            // click.
            if (ok == false) {
                this.firstPoint = null;
            }

            this.viewportComponent.getComponent().repaint();
        } else {
            //
            // Set second point
            //
            this.secondPoint = new Coord2dDouble(e.getX(), e.getY());
            Message.print(DrawPathOn2DMapTrajectoryFast.class.getSimpleName(), "Second point : " + this.secondPoint);

            // The second point is matched against the full area list, not filteredAreas, so an
            // area outside the view filter can still end the range.
            ViewDefinition definition = this.controlManager.getViewDefinition();
            ArrayList<AreaTrajectoryObject> trajectoryAreas = new ArrayList<>();
            collectPathAreas(definition,
                        trajectoryAreas,
                        this.controlManager.getPathController().getListAreaTrajectoryObjects(),
                        this.startArea,
                        this.secondPoint);

            // Clearing firstPoint makes the next click start a new selection; startArea is kept
            // until findFirstArea replaces it.
            this.firstPoint = null;
            // startArea is set whenever this branch runs, so collectPathAreas falls back to it and
            // the list is empty only when it returned early on a null view definition.
            if (trajectoryAreas.size() == 0) {
                this.controlManager.getPathController().createPathDataSetWithTrajectoryAreas();
            } else {
                this.controlManager.getPathController().setPathWithTrajectoryAreas(trajectoryAreas);
            }

            this.controlManager.getPathComponent().informPathListener(true);

            this.controlManager.getPathComponent().clearPanel();
            this.controlManager.getPathComponent().setToggleButtonDrawTrajectory2DMapFast();
            this.viewportComponent.getComponent().repaint();
        }
    }

    /**
     * findFirstArea
     *
     * @return boolean
     */
    private boolean findFirstArea() {
        // The previous start area and highlight are cleared first, so every false return leaves
        // neither set.
        this.startArea = null;
        this.selectedAreas.clear();

        if (this.firstPoint == null) {
            return false;
        }

        ViewDefinition definition = this.controlManager.getViewDefinition();
        if (definition == null) {
            return false;
        }

        // Searches the full controller list, not filteredAreas; the first area in list order whose
        // screen bounds contain the click becomes startArea.
        ArrayList<AreaTrajectoryObject> filteredAreas = this.controlManager.getPathController().getListAreaTrajectoryObjects();
        if (filteredAreas == null) {
            return false;
        }

        Coordinate p = new Coord2dDouble(this.firstPoint.getX(), this.firstPoint.getY());

        int i=0;
        while(i<filteredAreas.size()) {
            AreaTrajectoryObject area = filteredAreas.get(i);
            if (Areas.pointInside(p, area.getScreenBoundsMap2D(definition), true) == true) {
                Message.print(DrawPathOn2DMapTrajectoryFast.class.getSimpleName(),"-We have a first trajectory*area");

                this.startArea = filteredAreas.get(i);
                this.selectedAreas.add(this.startArea);
                return true;
            }

            i++;
        }

        return false;
    }

    /**
     * Mouse-entered
     *
     * @param e MouseEvent
     */
    @Override
    public final void mouseEntered(MouseEvent e) {
    }

    /**
     * Mouse-exited
     *
     * @param e MouseEvent
     */
    @Override
    public final void mouseExited(MouseEvent e) {
    }

    /**
     * Mouse-released
     *
     * @param e MouseEvent
     */
    @Override
    public final void mouseReleased(MouseEvent e) {
        // Press and release drive panning for the left button only; unlike the click and move
        // handlers they do not check that the function is active.
        if (e.getButton() == MouseEvent.BUTTON1) {
            MouseDragMove.mouseReleasedPan(this.mouseDragMove, this.viewportComponent, e);
        }
    }

    /**
     * Mouse-pressed
     *
     * @param e MouseEvent
     */
    @Override
    public final void mousePressed(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON1) {
            this.mouseDragMove.mousePressed(e);
        }
    }

    ////////////////////////////////////////////
    // MouseMotionListener
    ////////////////////////////////////////////

    /**
     * collectAreasInView
     *
     * @param controlManager ControlManager
     * @param definition ViewDefinition
     * @return ArrayList
     */
    private static ArrayList<AreaTrajectoryObject> collectAreasInView(ControlManager controlManager, ViewDefinition definition) {
        // Returns null when the scale is invalid or no area list exists, which makes
        // updateHighlight skip highlighting; otherwise keeps the areas whose bounds in the view's
        // CRS pass containsBox2D against the view's spatial bounds.
        ArrayList<AreaTrajectoryObject> filtered = new ArrayList<>();

        try {
            if (!isScaleValid(definition)) {
                return null;
            }

            ArrayList<AreaTrajectoryObject> areas = controlManager.getPathController().getListAreaTrajectoryObjects();
            if (areas == null) {
                return null;
            }

            // Get the bouding-box of the view in the correct reference system
            SpatialBounds b2d = definition.getWorkSet().getSpatialBounds();

            // The busy cursor is cleared on both the normal and the exception path; the earlier
            // null returns happen before it is set.
            CursorManager.setBusyCursor();

            Message.print(DrawPathOn2DMapTrajectoryFast.class.getSimpleName(),"Number of full trajectory-areas : "+areas.size());
            int i=0;
            while(i<areas.size()) {
                AreaTrajectoryObject area = areas.get(i);
                boolean ok = b2d.containsBox2D(area.getArea(definition.getCRS()).getBounds());
                if (ok) {
                    filtered.add(area);
                }

                i++;
            }

            CursorManager.clearBusyCursor();
        } catch(Exception e) {
            // After an exception the areas gathered so far are still returned, so the list may be
            // partial.
            Message.printError(DrawPathOn2DMapTrajectoryFast.class.getSimpleName(), e, "Error while create list with trajectory-areas");
            CursorManager.clearBusyCursor();
        }

        Message.print(DrawPathOn2DMapTrajectoryFast.class.getSimpleName(),"Number of filtered trajectory-areas : "+filtered.size());
        return filtered;
    }

    /**
     * describeDefinition
     *
     * @param definition ViewDefinition
     * @return String
     */
    private static String describeDefinition(ViewDefinition definition) {
        // Builds a key from origin x, y, z, scale and orientation only; updateHighlight compares
        // these keys, so a change in any other property of the definition does not trigger a
        // recompute.
        StringBuffer s = new StringBuffer();
        s.append("[ViewDefinition:");
        s.append(",originX=");
        s.append(definition.getOriginX());
        s.append(",originY=");
        s.append(definition.getOriginY());
        s.append(",originZ=");
        s.append(definition.getOriginZ());
        s.append(",scale=");
        s.append(definition.getScale());
        s.append(",orientation=");
        s.append(definition.getOrientation());
        s.append("]");
        return s.toString();
    }

    /**
     * collectPathAreas
     *
     * @param definition ViewDefinition
     * @param selectedAreas ArrayList
     * @param filteredAreas ArrayList
     * @param firstArea AreaTrajectoryObject
     * @param coordinate Coordinate
     */
    private static void collectPathAreas(ViewDefinition definition,
                                         ArrayList<AreaTrajectoryObject> selectedAreas,
                                         ArrayList<AreaTrajectoryObject> filteredAreas,
                                         AreaTrajectoryObject firstArea,
                                         Coordinate coordinate) {
        // Appends to selectedAreas without clearing it, so callers pass a new or freshly cleared
        // list.
        if (definition == null) {
            return;
        }

        int i=0;
        // Only the first area in list order whose screen bounds contain the coordinate is used;
        // the loop breaks after handling it.
        while(i<filteredAreas.size()) {
            AreaTrajectoryObject area = filteredAreas.get(i);
            boolean ok = Areas.pointInside(coordinate, area.getScreenBoundsMap2D(definition), true);
            if (ok) {
                // With a start area, every listed area whose object id lies between the start id
                // and the hit id, both inclusive, is added in list order; areas sharing an id are
                // each added.
                if (firstArea != null) {
                    long firstId = firstArea.getObjectId();
                    long currentId = area.getObjectId();

                    // Fill all the areas between first and last areas
                    int j=0;
                    while(j<filteredAreas.size()) {
                        AreaTrajectoryObject tmp = filteredAreas.get(j);
                        long nextId = tmp.getObjectId();

                        // Example: start id 5 and hit id 8 add ids 5, 6, 7 and 8; start id 5 and
                        // hit id 3 take the other branch and add ids 3, 4 and 5.
                        if (currentId >= firstId) {
                            // First after
                            if (nextId == firstId) {
                                selectedAreas.add(tmp);
                            } else if (nextId >= firstId && nextId <= currentId) {
                                selectedAreas.add(tmp);
                            }
                        } else {
                            // Last after
                            if (nextId == firstId) {
                                selectedAreas.add(tmp);
                            } else if (nextId < firstId && nextId >= currentId) {
                                selectedAreas.add(tmp);
                            }
                        }

                        j++;
                    }
                } else {
                    // Without a start area, as before the first click, only the area under the
                    // cursor is highlighted.
                    selectedAreas.add(area);
                }

                break;
            }

            i++;
        }

        //
        // If the 2nd point ios out of current view, we use the first-area
        //
        if (selectedAreas.size() == 0) {
            if (firstArea != null) {
                selectedAreas.add(firstArea);
            }
        }
    }

    /**
     * updateHighlight
     *
     * @param e MouseEvent
     */
    private void updateHighlight(MouseEvent e) {
        // Clearing first means a null definition, a null filteredAreas or a null event all leave
        // nothing highlighted.
        this.selectedAreas.clear();

        //
        // Check current view
        //
        ViewDefinition definition = this.controlManager.getViewDefinition();
        if (definition == null) {
            return;
        }

        //
        // Filter areas in current view
        //
        if (this.lastDefinition == null) {
            this.filteredAreas = collectAreasInView(this.controlManager, definition);
            this.lastDefinition = definition.copy();
        } else {
            //
            // The view has changed ?
            //
            if (!describeDefinition(definition).equals(describeDefinition(this.lastDefinition))) {
                this.filteredAreas = collectAreasInView(this.controlManager, definition);
                this.lastDefinition = definition.copy();
            }
        }

        // A null list means the scale is too small or no area list exists, so nothing is
        // highlighted.
        if (this.filteredAreas == null) {
            return;
        }

        //
        // Check selected object
        //
        if (e != null) {
            // The cursor's screen position is tested against screen bounds, with startArea, once
            // set, as the other end of the range.
            Coordinate coordinate = new Coord2dDouble(e.getX(), e.getY());
            collectPathAreas(definition,
                         this.selectedAreas,
                         this.filteredAreas,
                         this.startArea,
                         coordinate);
        }
    }

    /**
     * Mouse-moved
     *
     * @param e MouseEvent
     */
    @Override
    public final void mouseMoved(MouseEvent e) {
        ViewportFunctionManager manager = this.functionGroup.getManager();
        if (!manager.isActiveFunction(this)) {
            return;
        }

        // Each move rebuilds the highlight and repaints, so the red range follows the cursor.
        updateHighlight(e);

        this.viewportComponent.getComponent().repaint();
    }

    /**
     * Mouse-dragged
     *
     * @param e MouseEvent
     */
    @Override
    public final void mouseDragged(MouseEvent e) {
        // Dragging is forwarded for every button, while press and release are forwarded for the
        // left button only.
        this.mouseDragMove.mouseDragged(e);
    }

    ////////////////////////////////////////////
    // MouseWheelListener
    ////////////////////////////////////////////

    /**
     * Mouse-wheel-moved
     *
     * @param e MouseWheelEvent
     */
    @Override
    public final void mouseWheelMoved(MouseWheelEvent e) {
        ViewportFunctionManager manager = this.functionGroup.getManager();
        if (!manager.isActiveFunction(this)) {
            return;
        }

        // Wheel events rebuild the highlight the same way; any view change since the last event is
        // caught by the describeDefinition comparison.
        updateHighlight(e);

        this.viewportComponent.getComponent().repaint();
    }
}
