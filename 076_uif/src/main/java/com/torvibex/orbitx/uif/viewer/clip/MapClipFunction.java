package com.torvibex.orbitx.uif.viewer.clip;

import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Range;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.render.ViewClipBox;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.buffer.ViewBuffer;
import com.torvibex.orbit.core.render.display.DisplayHotspot;
import com.torvibex.orbit.core.render.display.DisplayHotspotHandler;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.cursor.ViewCursorPosition;
import com.torvibex.orbitx.uif.viewer.functions.PanFunction3D;
import com.torvibex.orbitx.uif.viewer.handler.DragBoxContext;
import com.torvibex.orbitx.uif.viewer.handler.DragBoxHandle;
import com.torvibex.orbitx.uif.viewer.handler.DragBoxPanel;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureCenterZRange;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.Angles;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseGesture;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.component.OPopupWrapper;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * Function to add clipping to the map. Clip boxes may be added in different ways: by a single
 * point, by two points defining the length and direction of the box, or by three points defining
 * the length and width of the box.
 */
final class MapClipFunction extends AbstractFunction implements DisplayHotspotHandler, I_ViewportOverlay, DragBoxContext, ToolAction.Listener, MouseListener {

    // the parent component
    private MapClipPanel panel;

    // the toolbar button action
    private ToolAction clipAction;
    // the toolbar button
    private JButton startButton;
    // the list of modes
    private ToolAction pointModeAction;
    private ToolAction distanceModeAction;
    private ToolAction areaModeAction;

    // clipping functions popup menu
    private OPopupWrapper popupWrapper;
    private JPopupMenu popupMenu;

    // the current clipping mode
    private int clipMode;
    // the panel handling the drag box options
    private DragBoxPanel dragBoxPanel;
    // the dragbox handle for resizing the clipping box.
    private DragBoxHandle dragBoxHandle;
    // should the box been placed ?
    private boolean placeBox;
    // the active cursor
    private Cursor activeCursor;
    // the clipping box
    private ViewClipBox clipBox;
    // the handle list
    private DisplayHotspotList handles;
    // the current list of clicks
    private ArrayList<OPoint3D> clickPoints;

    /**
     * Create a new function to add a clipping box in the map.
     */
    MapClipFunction(MapClipPanel panel) {
        // The overlay and mouse listener registered below stay attached; both return early unless
        // this function is the active one.
        this.panel = panel;
        // the drag box handle is used when in clip box mode
        dragBoxHandle = new DragBoxHandle(panel.getViewer(), this);
        // the clip mode
        clipMode = 0;
        // Mode 0 means no mode: the overlay draws nothing and clicks are ignored until a mode is
        // chosen.
        placeBox = true;
        // create the dragbox panel
        dragBoxPanel = new DragBoxPanel(this, false);

        // the main clip action
        clipAction = ToolAction.create("", "function.mapcanvas.clip", this);
        clipAction.setIcon(ToolAction.loadIcon("3D_clip.png"));
        // the popup actions
        pointModeAction = ToolAction.create(
                "", "function.mapcanvas.clip.mode.1click", "Clip by Point", "Clipping box with 1 click", this);
        distanceModeAction = ToolAction.create(
                "", "function.mapcanvas.clip.mode.2clicks", "Clip by Distance", "Clipping box with 2 clicks", this);
        areaModeAction = ToolAction.create(
                "", "function.mapcanvas.clip.mode.3clicks", "Clip by Area", "Clipping box with 3 clicks", this);
        // add the popup menu
        popupMenu = new JPopupMenu();
        pointModeAction.addTo(popupMenu);
        distanceModeAction.addTo(popupMenu);
        areaModeAction.addTo(popupMenu);
        // create the button
        startButton = OrbitLookAndFeel.createSideBarPanelButton(
                clipAction, true, true, true);
        startButton.setText(Settings.getLanguage("function.mapcanvas.clip.button.start", "Clip"));
        popupWrapper = new OPopupWrapper(startButton, popupMenu);

        // add this as an overlay in the 3D viewport
        panel.getViewer().getViewComponent().addDynamicViewOverlay(this);

        // the cursor is a crosshair cursor
        activeCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);

        // the hotspot list
        handles = new DisplayHotspotList();

        // the list of points
        clickPoints = new ArrayList<OPoint3D>();

        // add as a listener
        panel.getViewer().getViewComponent().getComponent().addMouseListener(this);
    }

    /**
     * Get the dragBoxPanel
     *
     * @return the panel for the drag box options.
     */
    public final JPanel getDragBoxPanel() {
        return dragBoxPanel.getComponent();
    }

    /**
     * Add an action to the popup menu
     */
    public final void addToPopupMenu(ToolAction action) {
        action.addTo(popupMenu);
    }

    /**
     * Set if a clipping box is placed at the view center when the function is activated
     *
     * @param placeBox New value of the property placeBox.
     */
    public final void setPlaceBox(boolean placeBox) {
        this.placeBox = placeBox;
    }

    /**
     * Get the popup component holding the clip button and its popup menu.
     */
    final JComponent getPopupComponent() {
        return popupWrapper.getComponent();
    }

    /**
     * Get the viewer component for this function
     */
    private ViewerComponent getViewerComponent() {
        return panel.getViewer().getViewComponent();
    }

    /**
     * Get the group of this function
     */
    @Override
    public final ViewportFunctionGroup getGroup() {
        return panel.getFunctionGroup();
    }

    /**
     * Name of the function (unique identifier)
     */
    @Override
    public final String getName() {
        return "MapClipFunction";
    }

    /**
     * Display name of the function (with language code)
     */
    @Override
    public final String getDisplayName() {
        return clipAction.getLabel();
    }

    /**
     * Display icon of the function
     */
    @Override
    public final Image getDisplayIcon() {
        return getDisplayIcon(clipAction);
    }

    /**
     * Add to tool bar
     */
    @Override
    public final void addToToolBar(JToolBar toolbar) {
    }

    /**
     * Add to popup menu
     */
    @Override
    public final void addToPopup(JPopupMenu popupMenu) {
    }

    /**
     * Enabled
     */
    @Override
    public final void setEnabled(boolean enabled) {
    }

    /**
     * Active cursor
     */
    @Override
    public final Cursor getActiveCursor() {
        return activeCursor;
    }

    /**
     * Places a point into the center of a range
     *
     * @param point Point
     * @param range Range
     *
     * @return Point in the middle of the range
     */
    private static OPoint3D centerPointInRange(OPoint3D point, Range range) {
        // The result always lies in the middle of the range, (min + max) / 2, whatever the input
        // height. With min 10, max 30 and a point at 5, the two terms are -2.5 and 12.5, giving 5
        // + 2.5 + 12.5 = 20. Only Z changes, and it is set on a copy of the point.
        double current = point.getZ();
        double distanceToMax = (range.getMax() - current) / 2.0;
        double distanceToMin = (current - range.getMin()) / 2.0;
        double Z = current - distanceToMin + distanceToMax;
        OPoint3D outputPoint = point.copy(true);
        outputPoint.setZ(Z);
        return outputPoint;
    }

    /**
     * Size to draw above range
     *
     * @param range Range
     *
     * @return Margin
     */
    private static double computeRangeMargin(Range range) {
        // Box sizes are half extents, so this half height reaches one unit past each end of the
        // range. A range of 10 to 30 gives 1 + 10 = 11, a box from 9 to 31 around 20. A range with
        // min equal to max still gives a half height of 1.
        double range_check = range.getMax() - range.getMin();
        return (1.0 + 0.5*range_check);
    }

    /**
     * Create a clip box around a single point.
     *
     * @param point the clicked point
     * @param size the default half size of the box
     * @param dataSets the data sets used to find the height range
     * @param viewer the viewer
     *
     * @return the clip box, or null if none can be created
     */
    private static ViewClipBox createViewClip(OPoint3D point, double size, DataSetList dataSets, Viewer viewer) {
        // No point means no box; a missing display projection also gives null.
        if (point == null) {
            return null;
        }
        ViewProjection proj = viewer.getViewComponent().getDisplayViewProjection();
        if (proj == null) {
            return null;
        }
        String crs = proj.getCRS();
        Range zRange = MeasureCenterZRange.getZRangeXY(dataSets, crs, point, size);
        if (zRange != null) {
            // center the box in the height range
            OPoint3D center = centerPointInRange(point, zRange);
            // The cube size is only a start; Z is replaced by the range margin on the next line.
            SpatialBox box = new SpatialBox(crs, center, size, size, size);
            box.setSizeZ(computeRangeMargin(zRange));
            return new ViewClipBox(box);
        }
        SpatialBox box = new SpatialBox(crs, point, size, size, size);
        return new ViewClipBox(box);
    }

    /**
     * Create a clip box from two points, defining the length and direction of the box.
     *
     * @param points the clicked points
     * @param size the default half size of the box
     * @param dataSets the data sets used to find the height range
     * @param viewer the viewer
     *
     * @return the clip box, or null if none can be created
     */
    private static ViewClipBox createViewClip2C(
            ArrayList<OPoint3D> points, double size, DataSetList dataSets, Viewer viewer) {
        // Any count other than two gives no box.
        if (points.size() != 2) {
            return null;
        }
        ViewProjection proj = viewer.getViewComponent().getDisplayViewProjection();
        if (proj == null) {
            return null;
        }
        String crs = proj.getCRS();
        OPoint3D first = points.get(0);
        OPoint3D second = points.get(1);
        OLine3D line = OLine3D.fromPoints(first, second);
        OPoint3D center = line.getPoint(0.5);
        double length = first.getDistance2D(second);
        // The height search uses the larger of the clicked length and the default half size, so a
        // short click pair still scans at least the default area.
        double maxSize = Math.max(Math.abs(length), Math.abs(size));
        OPoint3D direction = line.getDirection();
        // The width axis is the click direction turned by -90 degrees in the XY plane. X runs
        // along the clicks, Y across them.
        OPoint3D perpendicular = direction.rotate2D(Angles.degToRad(-90.0));
        Range zRange = MeasureCenterZRange.getZRangeXY(dataSets, crs, center, maxSize);
        if (zRange != null) {
            OPoint3D boxCenter = centerPointInRange(center, zRange);
            // The box starts as a cube of maxSize, then each axis is overwritten: X to half the
            // click distance, Y to the default half size, Z to the range margin. Clicks 40 apart
            // with a default half size of 5 give a box 40 long and 10 wide.
            SpatialBox box = new SpatialBox(crs, boxCenter, maxSize, maxSize, maxSize);
            box.setSizeX(length * 0.5);
            box.setSizeY(size);
            box.setSizeZ(computeRangeMargin(zRange));
            box.setDirections(direction, perpendicular, box.getDirectionZ());
            return new ViewClipBox(box);
        }
        // Without a height range, the box keeps the clicked midpoint height and the default half
        // size in Z.
        SpatialBox box = new SpatialBox(crs, center, size, size, size);
        box.setSizeX(length * 0.5);
        box.setSizeY(size);
        box.setDirections(direction, perpendicular, box.getDirectionZ());
        return new ViewClipBox(box);
    }

    /**
     * Create a clip box from three points: the first two define the length and direction,
     * the third one the width of the box.
     *
     * @param points the clicked points
     * @param size the default half size of the box
     * @param dataSets the data sets used to find the height range
     * @param viewer the viewer
     *
     * @return the clip box, or null if none can be created
     */
    private static ViewClipBox createViewClip3C(
            ArrayList<OPoint3D> points, double size, DataSetList dataSets, Viewer viewer) {
        if (points.size() != 3) {
            return null;
        }
        ViewProjection proj = viewer.getViewComponent().getDisplayViewProjection();
        if (proj == null) {
            return null;
        }
        String crs = proj.getCRS();
        OPoint3D first = points.get(0);
        OPoint3D second = points.get(1);
        OPoint3D third = points.get(2);
        // The third click is dropped perpendicularly onto the line through the first two. Its
        // distance from that foot point is the width, and the line from the foot to the click
        // gives the width direction. A third click on the base line gives width 0.
        OPoint3D projected = OLine3D.fromPoints(first, second).getProjectionPoint(third);
        double length = first.getDistance2D(second);
        double width = projected.getDistance2D(third);
        // The larger of length and width sets the search area for the height range. Unlike the two
        // click case, the default size is not part of it.
        double maxSize = Math.max(Math.abs(length), Math.abs(width));
        OLine3D baseLine = OLine3D.fromPoints(first, second);
        OPoint3D direction = baseLine.getDirection();
        OPoint3D sideDirection = OLine3D.fromPoints(projected, third).getDirection();
        OLine3D offsetLine = OLine3D.fromPoints(first.add(sideDirection), second.add(sideDirection));
        // The center is halfway between the middle of the base line and the middle of the base
        // line shifted by sideDirection.
        OPoint3D center = OLine3D.fromPoints(baseLine.getPoint(0.5), offsetLine.getPoint(0.5)).getPoint(0.5);
        Range zRange = MeasureCenterZRange.getZRangeXY(dataSets, crs, center, maxSize);
        if (zRange != null) {
            OPoint3D boxCenter = centerPointInRange(center, zRange);
            SpatialBox box = new SpatialBox(crs, boxCenter, maxSize, maxSize, maxSize);
            box.setSizeX(length * 0.5);
            // Length and width are halved to half extents. Example: clicks 30 apart and a third
            // click 12 off the line give half sizes 15 and 6.
            box.setSizeY(width * 0.5);
            box.setSizeZ(computeRangeMargin(zRange));
            box.setDirections(direction, sideDirection, box.getDirectionZ());
            return new ViewClipBox(box);
        }
        // Without a height range, the Z half size falls back to the default size while X, Y and
        // the axes still follow the clicks.
        SpatialBox box = new SpatialBox(crs, center, size, size, size);
        box.setSizeX(length * 0.5);
        box.setSizeY(width * 0.5);
        box.setDirections(direction, sideDirection, box.getDirectionZ());
        return new ViewClipBox(box);
    }

    /**
     * The clip function has been activated. Load the gestures and, in one click mode, place a
     * clip box at the center of the view.
     */
    @Override
    public final void activate() {
        // load the drag box gesture
        Viewer viewer2 = panel.getViewer();
        // The gestures of the previously active function are removed first, so only the drag box
        // handle and the pan gestures react while clipping.
        viewer2.getViewComponent().getMouseController().clearGestures();
        viewer2.getViewComponent().getMouseController().addGesture(dragBoxHandle);
        // also add the pan gesture
        PanFunction3D panFunction = (PanFunction3D) viewer2
                .getViewFunctionManager().findFunction(PanFunction3D.class);
        if (panFunction != null) {
            // Without a pan function, only the drag box gesture is loaded.
            for (MouseGesture gesture : panFunction.getBasicGestures(true)) {
                viewer2.getViewComponent().getMouseController().addGesture(gesture);
            }
        }
        // A box is placed at activation only in point mode, and only when the panel holds no box
        // clip yet, so an existing box survives reactivation.
        if (placeBox && clipMode == 1) {
            // check if the clip is already in a view clip
            if (!(panel.getViewClip() instanceof ViewClipBox)) {
                // get the center of the 3D view
                OPoint3D center = viewer2.getViewCursor().getCenterPositionPoint();
                ViewClipBox viewClip = null;
                if (center == null) {
                    // no view center -> no clip
                    viewClip = null;
                } else {
                    // get the display projection
                    ViewProjection proj = viewer2.getViewComponent().getDisplayViewProjection();
                    if (proj == null) {
                        // no projection -> no clip
                        viewClip = null;
                    } else {
                        // create a box of 1/4 of the width of the screen
                        double dist = proj.getOrigin().getDistance(center);
                        double pixel = proj.getRaster().getPixelSizeAtDistance(dist);
                        // Half size of a quarter of the shorter view side, measured at the
                        // distance of the view center. A pixel of 0.1 on an 800 by 600 view gives
                        // 0.25 * 0.1 * 600 * 0.5 = 7.5, a box 15 wide on a short side of 60.
                        double boxSize
                                = 0.25 * pixel * Math.min(proj.getWidth(), proj.getHeight()) * 0.5;
                        viewClip = new ViewClipBox(
                                new SpatialBox(proj.getCRS(), center,
                                boxSize, boxSize, boxSize));
                    }
                }
                if (viewClip != null) {
                    viewClip.setOutsideMode(panel.getOutsideMode());
                    viewClip.setOutsideColor(panel.getOutsideColorRgb());
                }
                // With no view center or projection, this sets a null clip, replacing whatever
                // non-box clip the panel held.
                panel.setViewClip(viewClip);
                this.dragBoxPanel.setSizeDisplayBox();
            }
        }
    }

    /**
     * Active function
     */
    public final boolean isActive() {
        return panel.getViewer().getActiveFunction() == this;
    }

    /**
     * Make sure the function is active
     */
    private void makeActiveFunction() {
        panel.getViewer().getViewFunctionManager().setActiveFunction(this);
    }

    /**
     * Actions
     */
    public final void actionPerformed(ToolAction action) {
        // the clip function
        if (action == clipAction) {
            makeActiveFunction();
        }
        // set the clip mode
        if (action == pointModeAction) {
            // The mode is set before activation because activate() reads clipMode to decide
            // whether to place a box.
            setClipMode(1);
            makeActiveFunction();
        }
        if (action == distanceModeAction) {
            setClipMode(2);
            makeActiveFunction();
        }
        if (action == areaModeAction) {
            setClipMode(3);
            makeActiveFunction();
        }
    }

    /**
     * Reset the clip panel to default state.
     */
    final void resetClip() {
        // set the mode to none
        clipMode = 0;
        // reset the click points
        clickPoints.clear();
        // remove the clip from the panel
        panel.setViewClip(null);
        // resize the box
        dragBoxPanel.setSizeDisplayBox();
        // remove the clip of the viewer
        panel.getViewer().setViewClip(null);
        // re-render
        getViewerComponent().render(true);
        // restore the text
        startButton.setText(Settings.getLanguage("function.mapcanvas.clip.button.start", "Clip"));
    }

    /**
     * Set the clipping mode and update the button text
     *
     * @param mode the new clipping mode
     */
    private void setClipMode(int mode) {
        // Choosing the current mode again clears the clip and the click points but keeps the mode
        // and the button text.
        if (mode == clipMode) {
            // if the user clicks again on the same mode - remove the clip 
            // reset the click points
            clickPoints.clear();
            // remove the clip from the panel
            panel.setViewClip(null);
            // resize the box
            dragBoxPanel.setSizeDisplayBox();
            // remove the clip of the viewer
            panel.getViewer().setViewClip(null);
            // re-render
            getViewerComponent().render(true);
            return;
        }
        // save the clip mode
        clipMode = mode;
        // reset the click points
        clickPoints.clear();
        // update the text on the button
        String name = Settings.getLanguage("function.mapcanvas.clip.button.start", "Clip");
        if (mode == 1) {
            name = Settings.getLanguage("function.mapcanvas.clip.button.point", "Point");
        } else if (mode == 2) {
            name = Settings.getLanguage("function.mapcanvas.clip.button.distance", "Distance");
        } else if (mode == 3) {
            name = Settings.getLanguage("function.mapcanvas.clip.button.area", "Area");
        }
        // The text is only replaced when a language lookup returns a value.
        if (name != null) {
            startButton.setText(name);
        }
    }

    /**
     * Draw some guide points on the position were the user clicks. These points show where the
     * current clip box is being defined.
     *
     * @param g the graphics to draw on
     * @param definition the view definition
     * @param viewer the viewer component
     * @param points the clicked points
     */
    private static void drawClipGuides(
            Graphics2D g, ViewDefinition definition, ViewerComponent viewer, ArrayList<OPoint3D> points) {
        // save stroke and paint
        Stroke oldStroke = g.getStroke();
        // The graphics object is shared with other overlays, so stroke and color are restored at
        // the end.
        Color oldPaint = g.getColor();
        // guide style
        g.setStroke(new BasicStroke(2.0f));
        g.setColor(Color.GREEN);
        // paint the points
        ViewBuffer buffer = viewer.getDisplayBuffer().getViewBuffer(definition);
        ViewProjection projection = buffer.getProjection();
        // run through all the points
        for (int i = 0; i < points.size(); i++) {
            OPoint3D point = points.get(i);
            OPoint3D pixel = OPoint3D.create();
            if (projection.worldToPixel(point, pixel)) {
                int x = (int) pixel.getX();
                int y = (int) pixel.getY();
                // Each click is marked with a 7 pixel cross; points that do not project to the
                // screen are skipped.
                g.drawLine(x - 3, y, x + 3, y);
                g.drawLine(x, y - 3, x, y + 3);
            }
        }
        // draw the line connecting the first two points
        if (points.size() == 2) {
            // Exactly two stored points only occur in area mode, before the third click; distance
            // mode clears its points on the second click.
            OPoint3D first = points.get(0);
            OPoint3D second = points.get(1);
            OPoint3D first_pixel = OPoint3D.create();
            boolean firstprojok = projection.worldToPixel(first, first_pixel);
            OPoint3D second_pixel = OPoint3D.create();
            boolean secondprojok = projection.worldToPixel(second, second_pixel);
            // draw the line
            if (firstprojok && secondprojok) {
                g.drawLine((int) first_pixel.getX(), (int) first_pixel.getY(),
                        (int) second_pixel.getX(), (int) second_pixel.getY());
            }
        }
        // draw the rubber band line 
        if (points.size() > 0) {
            // The rubber band runs from the last click to the cursor and is skipped when either
            // end cannot be projected.
            ViewCursorPosition currentPosition
                    = viewer.getViewer().getViewCursor().getCurrentPosition();
            if (currentPosition != null) {
                OPoint3D position = currentPosition.getPosition();
                OPoint3D position_pixel = OPoint3D.create();
                boolean secondprojok = projection.worldToPixel(position, position_pixel);
                // draw a line from the last point to the current position
                OPoint3D last = points.get(points.size() - 1);
                OPoint3D last_pixel = OPoint3D.create();
                boolean firstprojok = projection.worldToPixel(last, last_pixel);
                if (firstprojok && secondprojok) {
                    g.drawLine((int) last_pixel.getX(), (int) last_pixel.getY(),
                            (int) position_pixel.getX(), (int) position_pixel.getY());
                }
            }
        }
        // restore stroke and paint
        g.setStroke(oldStroke);
        g.setColor(oldPaint);
    }

    //--------------------------------------------------------------------------
    // DragBoxContext
    //--------------------------------------------------------------------------
    /**
     * Get the displayed bounding box
     */
    @Override
    public final SpatialBox getDisplayBox(String viewCRS, String hotspotName) {
        // clipBox is set only while the overlay renders, so this returns null until a frame with a
        // shown box clip has been drawn. viewCRS and hotspotName are ignored.
        if (clipBox == null) {
            return null;
        }
        return clipBox.getBox();
    }

    /**
     * Callers edit the box in place, so only the size display needs a refresh; the box and hotspotName
     * arguments are not used.
     */
    @Override
    public final void setDisplayBox(SpatialBox box, String hotspotName, boolean isFinal) {
        // update the displayed size of the clip box
        this.dragBoxPanel.setSizeDisplayBox();
    }

    /**
     * Get the displayed handles
     */
    @Override
    public final DisplayHotspotList getDisplayHandles(String viewerId) {
        return handles;
    }

    /**
     * Show the box sizes
     */
    @Override
    public final boolean getShowBoxSizes() {
        return this.dragBoxPanel.showBoxSizes();
    }

    /**
     * The flag itself lives in the drag box panel, so only a redraw is needed here.
     */
    @Override
    public final void setShowBoxSizes(boolean show) {
        this.renderViewers();
    }

    /**
     * Keep the 3D ratio of the box
     */
    @Override
    public final boolean getKeep3DRatio() {
        return this.dragBoxPanel.keep3DRatio();
    }

    @Override
    public final void setKeep3DRatio(boolean keep3D) {
        this.renderViewers();
    }

    /**
     * Render the viewers
     */
    @Override
    public final void renderViewers() {
        getViewerComponent().render(false);
    }

    /**
     * Get the length of the drag box
     */
    @Override
    public final String getObjectLength() {
        // check the clip in the panel
        if (!(panel.getViewClip() instanceof ViewClipBox)) {
            return "0.0";
        }
        ViewClipBox viewClip = (ViewClipBox) panel.getViewClip();
        if (viewClip == null) {
            return "0.0";
        }
        SpatialBox box = viewClip.getBox();
        if (box == null) {
            return "0.0";
        }
        // Sizes are half extents, so the shown length is twice size X, with two decimals. "0.0" is
        // returned when the panel holds no box clip.
        return Numbers.doubleToString(2.0 * box.getSizeX(), 2);
    }

    /**
     * Get the width of the drag box
     */
    @Override
    public final String getObjectWidth() {
        // check the clip in the panel
        if (!(panel.getViewClip() instanceof ViewClipBox)) {
            return "0.0";
        }
        ViewClipBox viewClip = (ViewClipBox) panel.getViewClip();
        if (viewClip == null) {
            return "0.0";
        }
        SpatialBox box = viewClip.getBox();
        if (box == null) {
            return "0.0";
        }
        return Numbers.doubleToString(2.0 * box.getSizeY(), 2);
    }

    /**
     * Get the Height of the drag box
     */
    @Override
    public final String getObjectHeight() {
        // check the clip in the panel
        if (!(panel.getViewClip() instanceof ViewClipBox)) {
            return "0.0";
        }
        ViewClipBox viewClip = (ViewClipBox) panel.getViewClip();
        if (viewClip == null) {
            return "0.0";
        }
        SpatialBox box = viewClip.getBox();
        if (box == null) {
            return "0.0";
        }
        return Numbers.doubleToString(2.0 * box.getSizeZ(), 2);
    }

    /**
     * Move the drag box to the ground
     */
    @Override
    public final Range dropToGround(String[] layers) {
        // check the clip in the panel
        if (!(panel.getViewClip() instanceof ViewClipBox)) {
            return null;
        }
        ViewClipBox viewClip = (ViewClipBox) panel.getViewClip();
        if (viewClip == null) {
            return null;
        }
        SpatialBox box = viewClip.getBox();
        if (box == null) {
            return null;
        }
        // get the viewer
        Viewer viewer = panel.getViewer();
        if (viewer == null) {
            return null;
        }
        // get the view projection
        ViewProjection viewProjection = viewer.getViewComponent().getDisplayViewProjection();
        if (viewProjection == null) {
            return null;
        }
        // get the CRS
        String crs = viewProjection.getCRS();
        // transform the center point to the view crs
        OPoint3D centerPt = CRSTransform.transformPoint(
                box.getBoxCenterPoint(),
                box.getCRS(),
                viewer.getViewCRS());
        // calculate the range
        Range zRange = MeasureCenterZRange.getZRangeXY(
                panel.getDataSetList(),
                crs,
                centerPt,
                1.0);
        // When no height range is found, the box is left unchanged and null is returned.
        if (zRange == null) {
            return null;
        }
        // alter the z-value of the bounding box
        OPoint3D origin = box.getOrigin().copy(true);
        origin.setZ(zRange.getMin());
        box.setOrigin(origin);
        // update the box
        this.renderViewers();
        // done
        return zRange;
    }

    /**
     * Resetting the size is not supported
     */
    @Override
    public final void resetSize() {
    }

    /**
     * Set the length
     */
    @Override
    public final void setLengthSpatialBox(double length) {
        // get the drag box
        SpatialBox box = getDisplayBox(null, null);
        if (box == null) {
            return;
        }
        // the length is double the normal size of the box
        length = 0.5 * length;

        // should we keep the ratio? Then adjust the Y, Z axes
        if (getKeep3DRatio()) {
            // Keeping the ratio scales the other two axes by the same factor. A new length of 20
            // gives half size 10; with size X at 5 the scale is 2, so Y and Z double.
            double scale = length / box.getSizeX();
            box.setSizeY(box.getSizeY() * scale);
            box.setSizeZ(box.getSizeZ() * scale);
        }
        // Size X is set only after the scale has been taken from its old value.
        box.setSizeX(length);

        // update the clip box
        setDisplayBox(box, null, true);
        // redraw
        renderViewers();
    }

    /**
     * Set the width
     */
    @Override
    public final void setWidthSpatialBox(double width) {
        // get the drag box
        SpatialBox box = getDisplayBox(null, null);
        if (box == null) {
            return;
        }
        // the width is double the normal size of the box
        width = 0.5 * width;

        // should we keep the ratio? Then adjust the X, Z axes
        if (getKeep3DRatio()) {
            // Same scheme as for the length, with Y as the driving axis.
            double scale = width / box.getSizeY();
            box.setSizeX(box.getSizeX() * scale);
            box.setSizeZ(box.getSizeZ() * scale);
        }
        box.setSizeY(width);

        // update the clip box
        setDisplayBox(box, null, true);
        // redraw
        renderViewers();
    }

    /**
     * Set the height
     */
    @Override
    public final void setHeightSpatialBox(double height) {
        // get the drag box
        SpatialBox box = getDisplayBox(null, null);
        if (box == null) {
            return;
        }
        // the height is double the normal size of the box
        height = 0.5 * height;

        // should we keep the ratio? Then adjust the X, Y axes
        if (getKeep3DRatio()) {
            // Same scheme as for the length, with Z as the driving axis.
            double scale = height / box.getSizeZ();
            box.setSizeX(box.getSizeX() * scale);
            box.setSizeY(box.getSizeY() * scale);
        }
        box.setSizeZ(height);

        // update the clip box
        setDisplayBox(box, null, true);
        // redraw
        renderViewers();
    }

    //--------------------------------------------------------------------------
    // I_ViewportOverlay
    //--------------------------------------------------------------------------
    /**
     * Overlay rendering
     */
    @Override
    public final void renderViewportOverlay(
            Graphics2D g, ViewDefinition definition, TreeMap<String, Object> parameters) {
        // Nothing is drawn unless this is the viewer's active function.
        if (!isActive()) {
            return;
        }
        // get the hotspot list from the parameters
        DisplayHotspotList hotspots
                = (DisplayHotspotList) parameters.get("HotspotList");
        // Without a shared hotspot list in the parameters, the handles go into a fresh list that no
        // other overlay sees.
        if (hotspots == null) {
            hotspots = new DisplayHotspotList();
        }

        // only draw when a clip mode is set
        if (clipMode == 1 || clipMode == 2 || clipMode == 3) {
            // clipBox and handles are rebuilt every frame, so they never refer to a clip that was
            // removed or hidden.
            clipBox = null;
            handles.clear();
            if (panel.isClipBoxShown()) {
                // Clips that are not boxes are not drawn and get no handles.
                if (panel.getViewClip() instanceof ViewClipBox) {
                    clipBox = (ViewClipBox) panel.getViewClip();
                    SpatialBox thebox = clipBox.getBox();
                    // the fill color is the clip box color
                    Color fillPaint = panel.getConstructionColor();
                    // draw a darker border 
                    Color borderPaint = fillPaint.darker();
                    // calculate the pixel buffer
                    ViewBuffer buffer = this.getViewerComponent().getDisplayBuffer().getViewBuffer(definition);
                    ViewProjection projection = buffer.getProjection();
                    // draw the box
                    thebox.draw(g, buffer, fillPaint, 0.75, borderPaint, 2.0, 0.25);
                    // draw the handles
                    handles.clear();
                    // The handles are collected both in the shared hotspot list and in this
                    // function's own list returned by getDisplayHandles.
                    DragBoxHandle.drawBoxHandles(
                            g, this.getViewerComponent(), projection, hotspots, handles,
                            thebox, true, 1.0f, this, getShowBoxSizes(), getKeep3DRatio(), null);
                }
            }
            // the viewer needs to render the control points
            if (clickPoints.size() != 0) {
                // Guides are drawn only while a two or three click box is still being collected.
                drawClipGuides(g, definition, getViewerComponent(), clickPoints);
            }
        }
    }

    //--------------------------------------------------------------------------
    // DisplayHotspotHandler
    //--------------------------------------------------------------------------
    @Override
    public final boolean hasCursor(DisplayHotspot hotspot) {
        return true;
    }

    @Override
    public final Cursor getCursor(DisplayHotspot hotspot) {
        return DragBoxHandle.getCursor(hotspot);
    }

    @Override
    public final void mouseEntered(DisplayHotspot hotspot, MouseEvent event) {
    }

    @Override
    public final void mouseExited(DisplayHotspot hotspot, MouseEvent event) {
    }

    @Override
    public final void mouseMoved(DisplayHotspot hotspot, MouseEvent event) {
    }

    @Override
    public final boolean acceptsClick(DisplayHotspot hotspot, MouseEvent event) {
        return true;
    }

    @Override
    public final void doClick(DisplayHotspot hotspot, MouseEvent event) {
    }

    //--------------------------------------------------------------------------
    // mouse listener
    //--------------------------------------------------------------------------
    @Override
    public final void mouseClicked(MouseEvent e) {
        // this function can only be used when active
        if (!isActive()) {
            return;
        }
        // start with the basicbox size
        double clipBoxSize = panel.getBoxSize();
        // A box size of 0 is taken as 1.0. The helpers below expect half sizes, so that becomes a
        // default half size of 0.5.
        if (clipBoxSize == 0) {
            clipBoxSize = 1.0;
        }
        double defaultSize = clipBoxSize / 2.0;
        // handle the box mode through clicks
        if (clipMode == 1) {
            // the clip is added at the position of the click on the screen
            Viewer viewer = panel.getViewer();
            // A click that hits no position is ignored; in modes 2 and 3 the points gathered so
            // far are kept.
            ViewCursorPosition position = viewer.getViewCursor().calculatePosition(e.getX(), e.getY());
            if (position == null) {
                return;
            }
            OPoint3D pos = position.getPosition();
            Message.print("MapClipFunction", "Create a new box with 1 click");
            ViewClipBox viewClip = createViewClip(
                    pos, defaultSize, panel.getDataSetList(), viewer);
            if (viewClip != null) {
                viewClip.setOutsideMode(panel.getOutsideMode());
                viewClip.setOutsideColor(panel.getOutsideColorRgb());
            }
            // update the clip in the panel
            panel.setViewClip(viewClip);
            // resize the box
            dragBoxPanel.setSizeDisplayBox();
            return;
        }
        if (clipMode == 2) {
            // the clip is added at the position of the click on the screen
            Viewer viewer = panel.getViewer();
            ViewCursorPosition position = viewer.getViewCursor().calculatePosition(
                    e.getX(), e.getY());
            if (position == null) {
                return;
            }
            OPoint3D pos = position.getPosition();
            // Points accumulate across clicks until the count for the mode is reached.
            clickPoints.add(pos);
            // check if we can create a box
            if (clickPoints.size() == 2) {
                Message.print("MapClipFunction", "Create a new box with 2 clicks");
                ViewClipBox viewClip = createViewClip2C(
                        clickPoints, defaultSize, panel.getDataSetList(), viewer);
                if (viewClip != null) {
                    viewClip.setOutsideMode(panel.getOutsideMode());
                    viewClip.setOutsideColor(panel.getOutsideColorRgb());
                }
                // update the clip in the panel and the viewer
                panel.setViewClip(viewClip);
                // resize the box
                dragBoxPanel.setSizeDisplayBox();
                // The points are cleared even when no box could be created, so the next click
                // starts a new pair.
                clickPoints.clear();
            }
            // draw the temporary points
            getViewerComponent().render(false);
            return;
        }
        if (clipMode == 3) {
            // the clip is added at the position of the click on the screen
            Viewer viewer = panel.getViewer();
            ViewCursorPosition position = viewer.getViewCursor().calculatePosition(
                    e.getX(), e.getY());
            if (position == null) {
                return;
            }
            OPoint3D pos = position.getPosition();
            clickPoints.add(pos);
            // check if we can create a box
            if (clickPoints.size() == 3) {
                Message.print("MapClipFunction", "Create a new box with 3 clicks");
                ViewClipBox viewClip = createViewClip3C(
                        clickPoints, defaultSize, panel.getDataSetList(), viewer);
                if (viewClip != null) {
                    viewClip.setOutsideMode(panel.getOutsideMode());
                    viewClip.setOutsideColor(panel.getOutsideColorRgb());
                }
                // update the clip in the panel and the viewer
                panel.setViewClip(viewClip);
                // resize the box
                dragBoxPanel.setSizeDisplayBox();
                // Cleared even on failure, so the next click starts a new set of three.
                clickPoints.clear();
            }
            // draw the temporary points
            getViewerComponent().render(false);
        }
    }

    @Override
    public final void mouseEntered(MouseEvent e) {
    }

    @Override
    public final void mouseExited(MouseEvent e) {
    }

    @Override
    public final void mousePressed(MouseEvent e) {
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
    }
}
