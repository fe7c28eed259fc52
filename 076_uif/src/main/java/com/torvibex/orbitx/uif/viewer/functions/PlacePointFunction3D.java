package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.display.DisplayBufferOverlay;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.dataseteditor.handles.ShowsHandleBoxes;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.cursor.ViewCursorPosition;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.mouse.MouseController;
import com.torvibex.tool.mouse.MouseGesture;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * A generic function for placing points with the mouse.
 */

public final class PlacePointFunction3D extends AbstractFunction
        implements DisplayBufferOverlay, I_ViewportOverlay, ShowsHandleBoxes, ActionListener {
    /**
     * Same literal that getName returns. It differs from the default intern name "place_point" set
     * in the constructor.
     */
    public static final String NAME = "PlacePoint";
    /**
     * Single-point mode.
     * Only the first placed point is used for the resulting object.
     */
    public static final int MODE_POINT = 1;
    /**
     * Multiple-points mode.
     * All placed points are used for the resulting object.
     */
    public static final int MODE_POINTS = 2;
    /**
     * Multiple-line display mode.
     * One line is displayed from point to point while the items are drawn.
     */
    public static final int MODE_LINE = 3;
    /**
     * Multiple-area display mode.
     * One line is displayed from point to point while the items are drawn.
     * In addition, as soon as there are three points, the area is closed.
     */
    public static final int MODE_AREA = 4;
    /**
     * Perpendicular display mode.
     * Two or three points are displayed; the perpendicular projection is
     * highlighted between the two first points and the third one, if present.
     */
    public static final int MODE_PERPENDICULAR = 5;
    private MapViewer viewer;
    private ViewportFunctionGroup group;
    private ArrayList<PlacePointFunction3DListener> listeners;
    private String internName, displayName, displayIconName;
    private MouseGesture[] basicGestures;
    private ViewportFunction finishFunction;
    private JButton startButton;
    private JMenuItem finishItem;
    private PlacePointClick clickGesture;
    private PlacePointDoubleClick doubleClickGesture;
    private Cursor activeCursor;
    private boolean snap;
    private boolean drawConstructionPoint;
    private int mode;
    /**
     * The live list of placed points, in placement order. Every geometry and overlay is built from
     * it, and nothing here clears it except doStart and clearPoints.
     */
    private ArrayList<OPoint3D> points;
    private boolean drawPoints;
    private boolean drawMoveLines;
    private Color colorGraphics;
    private float lineWidth;
    private Image overlayPointImage;

    /**
     * Creates a new function.
     */
    public PlacePointFunction3D(MapViewer viewer, ViewportFunctionGroup group,
                                PlacePointFunction3DListener listener, String displayName, String displayIconName) {
        this.viewer = viewer;
        this.group = group;
        // Intern name and function name differ: getInternName gives "place_point" and getName
        // gives "PlacePoint".
        this.internName = "place_point";
        this.displayName = displayName;
        this.displayIconName = displayIconName;
        // Points mode is the default, so without setMode every placed point becomes part of one
        // multi-point object.
        this.mode = MODE_POINTS;
        this.points = new java.util.ArrayList<OPoint3D>();
        this.drawPoints = true;
        this.drawMoveLines = true;
        this.colorGraphics = Color.GREEN;
        this.lineWidth = 2.0f;
        this.clickGesture = new PlacePointClick(viewer, this);
        this.doubleClickGesture = new PlacePointDoubleClick(viewer, this);
        this.activeCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
        this.snap = true;
        this.listeners = new ArrayList<PlacePointFunction3DListener>();
        // A null listener is skipped, so the list never holds null from this path.
        if (listener != null) this.listeners.add(listener);
        //Now making buttons and menuitem.
        startButton = OrbitComponents.createButton(OrbitComponents.ButtonStyle.Image,
                new ImageIcon(Resources.getImage("editvertex_point_add.gif")),
                null);
        startButton.setToolTipText(Settings.getLanguage("function.place.point3d.start_tooltip", "Activate the place-point function"));
        startButton.addActionListener(this);
        finishItem = new JMenuItem(Settings.getLanguage("function.place.point3d.stop", "Stop"));
        finishItem.addActionListener(this);
        // Registered as both overlays. renderViewportOverlay draws while the function is active
        // and renderOverlay draws the result while it is not, so exactly one of them shows the
        // points at any time.
        this.viewer.getViewComponent().addDynamicViewOverlay(this);
        this.viewer.getViewComponent().addDisplayBufferOverlay(this);
        // Captured once at construction. doFinishPlacing switches to this function unless
        // setFinishFunction replaces it, and null means the function stays active.
        finishFunction = this.viewer.getViewFunctionManager().getDefaultFunction();
    }

    public PlacePointFunction3D(MapViewer viewer, ViewportFunctionGroup group,
                                PlacePointFunction3DListener listener, String displayIconName) {
        this(viewer, group, listener, Settings.getLanguage("function.place.point3d.display_name",
                "Place Point"), displayIconName);
    }

    public PlacePointFunction3D(MapViewer viewer, ViewportFunctionGroup group,
                                PlacePointFunction3DListener listener) {
        // This form also fixes the icon name, not only the display name.
        this(viewer, group, listener, Settings.getLanguage("function.place.point3d.display_name",
                "Place Point"), "action_select.gif");
    }

    /**
     * Sets the String describing the menu function to "stop" the process.
     *
     * @param text - The 'stop'-text, or null for default
     */
    public final void setTextFinishPlacing(String text) {
        // Null restores the localized default text rather than clearing the item.
        if (text == null) {
            finishItem.setText(Settings.getLanguage("function.place.point3d.stop", "Stop"));
        } else {
            finishItem.setText(text);
        }
    }

    /**
     * Gets the function that will replace this one after is finished.
     *
     * @return The {@link ViewportFunction} or null
     */
    public final ViewportFunction getFinishFunction() {
        return finishFunction;
    }

    /**
     * Sets the function that will replace this one after is finished.
     *
     * @param finishFunction The {@link ViewportFunction} to replace this one
     */
    public final void setFinishFunction(ViewportFunction finishFunction) {
        this.finishFunction = finishFunction;
    }

    /**
     * Gets the basic gestures for this function.
     *
     * @return An array of {@link MouseGesture}s
     */
    public final MouseGesture[] getBasicGestures() {
        return basicGestures;
    }

    /**
     * Sets the basic gestures for this function.
     *
     * @param basicGestures An array of {@link MouseGesture}s
     */
    public final void setBasicGestures(MouseGesture[] basicGestures) {
        this.basicGestures = basicGestures;
    }

    /**
     * Gets the viewer that the function belongs to.
     *
     * @return The {@link MapViewer}
     */
    public final MapViewer getViewer() {
        return viewer;
    }

    /**
     * Gets the display mode.
     *
     * @return One of the MODE_... constants
     */
    public final int getMode() {
        return mode;
    }

    /**
     * Sets the display mode.
     *
     * @param mode One of the MODE_... constants
     */
    public final void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Gets whether to draw points while the function is active.
     * This is on by default.
     *
     * @return Whether to draw points
     */
    public final boolean getDrawPoints() {
        return drawPoints;
    }

    /**
     * Sets whether to draw points while the function is active.
     * This is on by default.
     *
     * @param drawPoints Whether to draw points
     */
    public final void setDrawPoints(boolean drawPoints) {
        this.drawPoints = drawPoints;
    }

    /**
     * Gets whether to draw moving lines while the function is active.
     * This is on by default.
     *
     * @return Whether to draw moving lines
     */
    public final boolean getDrawMoveLines() {
        return drawMoveLines;
    }

    /**
     * Sets whether to draw moving lines while the function is active.
     * This is on by default.
     *
     * @param drawMoveLines Whether to draw moving lines
     */
    public final void setDrawMoveLines(boolean drawMoveLines) {
        this.drawMoveLines = drawMoveLines;
    }

    /**
     * Gets whether or not to snap to existing points.
     *
     * @return Whether to snap
     */
    public final boolean getSnap() {
        return snap;
    }

    /**
     * Sets whether or not to snap to existing points.
     *
     * @param snap - Whether to snap
     */
    public final void setSnap(boolean snap) {
        this.snap = snap;
    }

    /**
     * Sets whether to draw a small circle around placed points in
     * addition to the usual cross.
     *
     * @param drawConstructionPoint Whether to draw in construction point style
     */
    public final void setDrawConstructionPoint(boolean drawConstructionPoint) {
        this.drawConstructionPoint = drawConstructionPoint;
    }

    /**
     * Gets the color to draw in.
     *
     * @return The Color
     */
    public final Color getColorGraphics() {
        return colorGraphics;
    }

    /**
     * Sets the color to draw in.
     *
     * @param colorGraphics The Color to use
     */
    public final void setColorGraphics(Color colorGraphics) {
        this.colorGraphics = colorGraphics;
    }

    /**
     * Gets the width for lines.
     *
     * @return The width, in pixels
     */
    public final float getLineWidth() {
        return lineWidth;
    }

    /**
     * Sets the width for lines.
     *
     * @param lineWidth The width, in pixels
     */
    public final void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * Sets an image to use to draw points on the overlay while placing.
     * If this contains an actual image, it's used instead of drawing
     * the usual crosses.
     *
     * @param overlayPointImage The image to use for displaying points
     */
    public final void setOverlayPointImage(Image overlayPointImage) {
        this.overlayPointImage = overlayPointImage;
    }

    /**
     * Gets the "intern" name of this function.
     *
     * @return Always "PlacePoint"
     */
    @Override
    public final String getName() {
        return "PlacePoint";
    }

    @Override
    public final ViewportFunctionGroup getGroup() {
        return group;
    }

    @Override
    public final String getDisplayName() {
        return displayName;
    }

    public final void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public final Image getDisplayIcon() {
        return Resources.getImage(displayIconName);
    }

    /**
     * Gets the internal name of the function.
     *
     * @return The "intern" name
     */
    public final String getInternName() {
        return internName;
    }

    /**
     * Sets the "intern" name of this function.
     *
     * @param internName The new intern name
     */
    public final void setInternName(String internName) {
        // A null name is ignored and the previous intern name is kept.
        if (internName == null) return;
        this.internName = internName;
    }

    @Override
    public final void addToToolBar(JToolBar bar) {
        bar.add(startButton);
    }

    /**
     * Adds the start button to some {@link JPanel} even if it's not a {@link JToolBar}.
     *
     * @param pan      The {@link JPanel}
     * @param sequence The place ID
     */
    public final void addToToolBar(JPanel pan, int sequence) {
        pan.add(startButton, HorizontalLayout.place(sequence));
    }

    @Override
    public final void addToPopup(JPopupMenu popup) {
        // The stop item is offered only while this function is active and only in line or area
        // mode. Point and perpendicular placement are finished by other means.
        if (viewer.getActiveFunction() == this) {
            if (mode == MODE_LINE || mode == MODE_AREA) {
                // Index 0 puts the item at the top of the popup.
                popup.insert(finishItem, 0);
            }
        }
    }

    public final JButton getStartButton() {
        return startButton;
    }

    public final void doStart() {
        // Clearing before activation makes every start begin with no points. The previous result,
        // still drawn by renderOverlay, disappears here.
        points.clear();
        viewer.getViewFunctionManager().setActiveFunction(this);
    }

    public final void doFinishPlacing() {
        // Listeners run first, while the points are still in the list, so they can read
        // getSpatialObject. The points are not cleared afterwards, so the result stays drawn once
        // the function is no longer active.
        finishPlacing();
        viewer.getViewComponent().render(true);
        if (finishFunction != null) {
            // Switching away makes renderOverlay draw the finished object instead of the editing
            // overlay.
            viewer.getViewFunctionManager().setActiveFunction(finishFunction);
        }
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        if (event.getSource() == startButton) {
            doStart();
        }
        if (event.getSource() == finishItem) {
            // Assumes the viewer is also a Viewer; the cast fails otherwise. The mouse event that
            // opened the popup is replayed as a click, so the point under the popup is placed
            // before finishing.
            MouseEvent syntheticClick = ((Viewer) viewer).getPopupMouseEvent();
            clickGesture.mouseClicked(syntheticClick);
            doFinishPlacing();
        }
    }

    public final void finishPlacing() {
        // Listeners are called in the order they were added. Adding or removing a listener from
        // inside this callback would modify the list during iteration.
        for (PlacePointFunction3DListener listener : listeners) {
            listener.finishedPointPlacement(this);
        }
    }

    @Override
    public final void setEnabled(boolean enable) {
    }

    @Override
    public final Cursor getActiveCursor() {
        return activeCursor;
    }

    @Override
    public final void setActiveCursor(Cursor activeCursor) {
        this.activeCursor = activeCursor;
    }

    /**
     * Activates the function.
     */
    @Override
    public final void activate() {
        MouseController mc = viewer.getViewComponent().getMouseController();
        // All gestures of the previous function are removed, so only the ones added below respond
        // while placing.
        mc.clearGestures();
        MouseGesture[] panGestures = null;
        // Pan gestures are borrowed only when no basic gestures were set. With basic gestures, no
        // hotspot or pan gestures are added at all.
        if (basicGestures == null) {
            PanFunction3D panFunction = (PanFunction3D) viewer.getViewFunctionManager().findFunctionByClassName(PanFunction3D.class.getName());
            if (panFunction != null) panGestures = panFunction.getBasicGestures(true);
            //Adding special "press-on-POI" and "hover-on-POI" gestures if present
            if (panGestures != null) {
                // Hotspot click and hover are registered before the click and double-click
                // gestures. The remaining pan gestures are registered after them, further down.
                for (MouseGesture gesture : panGestures) {
                    String name = gesture.getName();
                    if (name.equals("HotspotClick") || name.equals("HotspotHover")) mc.addGesture(gesture);
                }
            }
        }
        mc.addGesture(clickGesture);
        mc.addGesture(doubleClickGesture);
        if (this.basicGestures != null) {
            for (MouseGesture gesture : basicGestures) {
                mc.addGesture(gesture);
            }
        } else {
            if (panGestures != null) {
                for (MouseGesture gesture : panGestures) {
                    String name = gesture.getName();
                    // Hotspot gestures are skipped here because they were already added above;
                    // this avoids registering them twice.
                    if (name.equals("HotspotClick") || name.equals("HotspotHover")) {
                    } else {
                        mc.addGesture(gesture);
                    }
                }
            }
        }
    }

    @Override
    public final void deactivate() {
    }

    @Override
    public final void close() {
        deactivate();
        this.viewer.getViewComponent().removeDynamicViewOverlay(this);
        this.viewer.getViewComponent().removeDisplayBufferOverlay(this);
    }

    /**
     * Returns the live list, not a copy. Changes made through it reach no listener.
     */
    public final ArrayList<OPoint3D> getPointList() {
        return points;
    }

    public final int getPointCount() {
        return points.size();
    }

    public final OPoint3D getPoint(int index) {
        return points.get(index);
    }

    /**
     * The index must lie between 0 and the point count, else the list throws. Listeners are
     * notified after the insert, so the new point is already counted.
     */
    public final void addPointAt(int index, OPoint3D point) {
        points.add(index, point);
        for (PlacePointFunction3DListener listener : listeners) {
            listener.pointPlaced(this, point);
        }
    }

    public final void addPoint(OPoint3D point) {
        addPointAt(points.size(), point);
    }

    /**
     * Removing or clearing points notifies no listener.
     */
    public final void removePoint(int index) {
        points.remove(index);
    }

    public final void clearPoints() {
        points.clear();
    }

    /**
     * Builds the resulting GIS object from the placed points.
     *
     * @return The {@link SpatialObject} (Point, Line, Area, or null)
     */
    public final SpatialObject getSpatialObject() {
        // No points gives no object in every mode.
        if (points.size() == 0) return null;
        if (mode == MODE_POINT || mode == MODE_POINTS) {
            int count = points.size();
            // Single-point mode keeps only the first point, even when more were placed.
            if (mode == MODE_POINT) count = 1;
            Coordinate[] coordList = new Coordinate[count];
            for (int i = 0; i < count; i++)
                coordList[i] = points.get(i).getCoordinate();
            return new SpatialPoint(CoordinateModel.CM_3D, coordList);
        } else if (mode == MODE_LINE) {
            // A line needs at least two points and an area at least three; below that the result
            // is null, not a partial geometry.
            if (points.size() < 2) return null;
            SPath line = new SPath(CoordinateModel.CM_3D);
            line.moveTo(points.get(0).getCoordinate());
            for (int i = 1; i < points.size(); i++) {
                line.lineTo(points.get(i).getCoordinate());
            }
            return new SpatialLine(line);
        } else if (mode == MODE_PERPENDICULAR) {
            // Only the first three points are used. The result is the segment from the foot of the
            // perpendicular on line p1–p2 to the third point.
            if (points.size() < 3) return null;
            OPoint3D p1 = points.get(0);
            OPoint3D p2 = points.get(1);
            OPoint3D p = points.get(2);
            OPoint3D projection = getProjectionPoint(p1, p2, p);
            SPath line = new SPath(CoordinateModel.CM_3D);
            line.moveTo(projection.getCoordinate());
            line.lineTo(p.getCoordinate());
            return new SpatialLine(line);
        } else if (mode == MODE_AREA) {
            if (points.size() < 3) return null;
            SPath area = new SPath(CoordinateModel.CM_3D);
            area.moveTo(points.get(0).getCoordinate());
            for (int i = 1; i < points.size(); i++) {
                area.lineTo(points.get(i).getCoordinate());
            }
            // Closing joins the last point back to the first, so the ring need not repeat the
            // first point.
            area.close();
            return new SpatialArea(area);
        }
        // Any mode value other than the five constants yields no object.
        return null;
    }

    public final SPath getPath() {
        SpatialObject geom = getSpatialObject();
        if (geom == null) return null;
        return geom.getPath();
    }

    //====
    //=== Dynamic drawing for displays
    //===

    private static void drawCross(Graphics2D g2, OPoint3D pixelPoint) {
        // The casts truncate toward zero. The cross has arms of 3 pixels: at (100,50) it spans x
        // 97..103 and y 47..53.
        int x = (int) pixelPoint.getX();
        int y = (int) pixelPoint.getY();
        g2.drawLine(x - 3, y, x + 3, y);
        g2.drawLine(x, y - 3, x, y + 3);
    }

    private static void drawSegment(Graphics2D g2, OPoint3D pixel1, OPoint3D pixel2) {
        g2.drawLine((int) pixel1.getX(), (int) pixel1.getY(),
                (int) pixel2.getX(), (int) pixel2.getY());
    }

    private static void drawSegmentToPoint(Graphics2D g2, OPoint3D pixel1, Point pixel2) {
        g2.drawLine((int) pixel1.getX(), (int) pixel1.getY(),
                (int) pixel2.getX(), (int) pixel2.getY());
    }

    /**
     * Projects a point onto the line through two given points.
     *
     * @param line1Point1 Point 1 of the given line
     * @param line1Point2 Point 2 of the given line
     * @param pSource     The point to project on the line
     * @return The same point, but with a projection on the line (Z is same as pSource)
     */
    public static OPoint3D getProjectionPoint(OPoint3D line1Point1, OPoint3D line1Point2, OPoint3D pSource) {
        // Projection is done in 2D on the line through both points, not on the segment between
        // them, and Z is taken from pSource. Example: line (0,0)–(10,0) and source (4,7,z=3) give
        // (4,0,3).
        OLine2D line1 = OLine2D.fromCoordinates(line1Point1.getCoordinate(), line1Point2.getCoordinate());
        OPoint2D projection = line1.getProjectionPoint(pSource.to2D());
        return new OPoint3D(projection.getX(), projection.getY(), pSource.getZ(), true);
    }

    /**
     * Implements a function from {@link I_ViewportOverlay}.
     * Overlays our points and maybe a moving line if one is applicable.
     *
     * @param g2             The {@link Graphics2D} to draw over (after the View has been drawn)
     * @param vd             The {@link ViewDefinition} describing the View
     * @param hints          Hints (currently unused)
     */
    @Override
    public final void renderViewportOverlay(Graphics2D g2, ViewDefinition vd, TreeMap<String, Object> hints) {
        boolean active = viewer.getActiveFunction() == this;
        // Editing graphics appear only while active; otherwise renderOverlay draws the result.
        if (!active) return;
        // In perpendicular mode the two flags only act through this check. If either one is on,
        // everything in that branch is drawn.
        if (!drawPoints && !drawMoveLines) return;
        int pointCount = points.size();
        if (pointCount == 0) return;
        // Without a system area there is no projection to map world points to pixels.
        if (!vd.hasSystemArea()) return;
        ViewProjection projection = vd.getProjection();
        g2.setStroke(new BasicStroke(lineWidth));
        g2.setColor(colorGraphics);
        // Perpendicular mode draws only for one, two or three points; with more it draws nothing.
        if (mode == MODE_PERPENDICULAR) {
            if (pointCount == 1) {
                OPoint3D p1 = points.get(0);
                OPoint3D pixel1 = OPoint3D.create();
                boolean result = projection.worldToPixel(p1, pixel1);
                if (result) {
                    drawCross(g2, pixel1);
                    // A world cursor position is preferred; the raw mouse pixel is the fallback.
                    ViewCursorPosition position = viewer.getViewCursor().getCurrentPosition();
                    if (position != null) {
                        OPoint3D pTarget = position.getPosition();
                        OPoint3D pixelTarget = OPoint3D.create();
                        result = projection.worldToPixel(pTarget, pixelTarget);
                        if (result) drawSegment(g2, pixel1, pixelTarget);
                    } else {
                        Point point = viewer.getViewCursor().getMousePosition();
                        if (point != null) drawSegmentToPoint(g2, pixel1, point);
                    }
                }
            } else if (pointCount == 2) {
                OPoint3D p1 = points.get(0);
                OPoint3D p2 = points.get(1);
                OPoint3D pixel1 = OPoint3D.create();
                OPoint3D pixel2 = OPoint3D.create();
                boolean result = projection.lineWorldToPixel(p1, p2, pixel1, pixel2, false);
                if (result) {
                    drawCross(g2, pixel1);
                    drawCross(g2, pixel2);
                    drawSegment(g2, pixel1, pixel2);
                }
                //Moving?
                ViewCursorPosition position = viewer.getViewCursor().getCurrentPosition();
                if (position != null) {
                    OPoint3D pTemp = position.getPosition();
                    OPoint3D projection2 = getProjectionPoint(p1, p2, pTemp);
                    pixel1 = OPoint3D.create();
                    pixel2 = OPoint3D.create();
                    result = projection.lineWorldToPixel(projection2, pTemp, pixel1, pixel2, false);
                    if (result) {
                        drawSegment(g2, pixel1, pixel2);
                    }
                }
            } else if (pointCount == 3) {
                OPoint3D p1 = points.get(0);
                OPoint3D p2 = points.get(1);
                OPoint3D pixel1 = OPoint3D.create();
                OPoint3D pixel2 = OPoint3D.create();
                boolean result = projection.lineWorldToPixel(p1, p2, pixel1, pixel2, false);
                if (result) {
                    drawCross(g2, pixel1);
                    drawCross(g2, pixel2);
                    drawSegment(g2, pixel1, pixel2);
                }
                OPoint3D pOri = points.get(2);
                OPoint3D projection2 = getProjectionPoint(p1, p2, pOri);
                pixel1 = OPoint3D.create();
                pixel2 = OPoint3D.create();
                result = projection.lineWorldToPixel(projection2, pOri, pixel1, pixel2, false);
                if (result) drawSegment(g2, pixel1, pixel2);
            }
        } else {
            //Drawing all points in normal modes (point, points, line, area)
            if (drawPoints) for (int pointIndex = 0; pointIndex < pointCount; pointIndex++) {
                OPoint3D point = points.get(pointIndex);
                OPoint3D pixelPoint = OPoint3D.create();
                boolean isOK = projection.worldToPixel(point, pixelPoint);
                if (isOK) {
                    if (overlayPointImage != null) {
                        OPoint3D pOrigin = pixelPoint;
                        Image image = overlayPointImage;
                        Graphics2D g2d = g2;
                        // The image is centred on the point using integer halves. A 16x16 image at
                        // pixel (100,50) is drawn from (92,42).
                        g2d.drawImage(image,
                                (int) pOrigin.getX() + (-image.getWidth(null) / 2),
                                (int) pOrigin.getY() + (-image.getHeight(null) / 2),
                                image.getWidth(null), image.getHeight(null), null);
                    } else {
                        drawCross(g2, pixelPoint);
                        if (drawConstructionPoint) {
                            // Circle of diameter 10 centred on the cross, enclosing its 3-pixel
                            // arms.
                            g2.drawOval((int) pixelPoint.getX() - 5, (int) pixelPoint.getY() - 5, 10, 10);
                        }
                    }
                }
            }
            //Drawing mode for lines and areas.. connect the dots!
            //Not drawn for simple points
            if (drawMoveLines && (mode == MODE_LINE || mode == MODE_AREA)) {
                //Drawing all fixed lines.. if theres at least two points
                int segmentCount = pointCount - 1;
                // An area with three or more points gets one extra closing segment. The modulo
                // wraps its end index to 0: four points give 0-1, 1-2, 2-3, 3-0. With two points
                // no closing segment is drawn.
                if (mode == MODE_AREA && segmentCount >= 2) segmentCount++;
                for (int segmentIndex = 0; segmentIndex < segmentCount; segmentIndex++) {
                    OPoint3D point0 = points.get(segmentIndex);
                    OPoint3D point1 = points.get((segmentIndex + 1) % pointCount);
                    OPoint3D pixel0 = OPoint3D.create();
                    OPoint3D pixel1 = OPoint3D.create();
                    boolean isOK = projection.lineWorldToPixel(point0, point1,
                            pixel0, pixel1, true);
                    if (isOK) {
                        drawSegment(g2, pixel0, pixel1);
                    }
                }
                //Drawing the optional moving line...
                Point position = viewer.getViewCursor().getMousePosition();
                // Here the mouse pixel is tried first and the world cursor is the fallback, the
                // reverse of the perpendicular branch.
                if (position != null) {
                    //Drawing a line from the last point to the cursor position
                    if (pointCount > 0) {
                        OPoint3D pLast = points.get(pointCount - 1);
                        OPoint3D pixelLast = OPoint3D.create();
                        boolean isOK = projection.worldToPixel(pLast, pixelLast);
                        if (isOK) {
                            drawSegmentToPoint(g2, pixelLast, position);
                        }
                    }

                    // With two or more area points, a second rubber line runs from the cursor back
                    // to the first point, previewing the closed area.
                    if (mode == MODE_AREA && segmentCount > 0) {
                        //And, an additional line from the position to the first point
                        OPoint3D pFirst = points.get(0);
                        OPoint3D pixelFirst = OPoint3D.create();
                        boolean isOK = projection.worldToPixel(pFirst, pixelFirst);
                        if (isOK) {
                            drawSegmentToPoint(g2, pixelFirst, position);
                        }
                    }
                } else {
                    // This is the same thing, for the current cursor position
                    ViewCursorPosition cp = viewer.getViewCursor().getCurrentPosition();
                    if (cp != null) {
                        if (pointCount > 0) {
                            OPoint3D pLast = points.get(pointCount - 1);
                            OPoint3D pTemp = cp.getPosition();
                            OPoint3D pixel1 = OPoint3D.create();
                            OPoint3D pixel2 = OPoint3D.create();
                            boolean isOK = projection.lineWorldToPixel(pLast, pTemp, pixel1, pixel2, false);
                            if (isOK) {
                                drawSegment(g2, pixel1, pixel2);
                            }
                        }

                        //And, an additional line from the position to the first point
                        if (mode == MODE_AREA && segmentCount > 0) {
                            OPoint3D pFirst = points.get(0);
                            OPoint3D pTemp = cp.getPosition();
                            OPoint3D pixel1 = OPoint3D.create();
                            OPoint3D pixel2 = OPoint3D.create();
                            boolean isOK = projection.lineWorldToPixel(pFirst, pTemp, pixel1, pixel2, false);
                            if (isOK) {
                                drawSegment(g2, pixel1, pixel2);
                            }
                        }
                    }
                }
            }
        }
    }

    public final boolean hasTransparentRendering(I_Viewport viewport,
                                                 DisplayBuffer buffer, Map<String, Object> hints) {
        // Always reports transparent rendering, whatever the viewport or hints.
        return true;
    }

    //===
    //=== Overlay display for display buffer -- the resulting Spatial
    //===

    @Override
    public final void renderOverlay(DisplayBuffer buffer, Map<String, Object> hints) {
        //Avoiding double-drawing, only drawn while this function is not active
        boolean active = viewer.getActiveFunction() == this;
        // Skipped while active, since renderViewportOverlay already draws the points then.
        if (active) return;
        //Getting the geometry
        SpatialObject geom = getSpatialObject();
        if (geom == null) return;
        //Showing it..
        if (geom instanceof SpatialPoint) {
            // Points are drawn at size 3 in the graphics colour.
            buffer.drawPoint((SpatialPoint) geom, null, 3, colorGraphics);
        }
        if (geom instanceof SpatialLine) {
            buffer.drawPath((SpatialLine) geom, null, new BasicStroke(lineWidth),
                    colorGraphics, null, 0.0);
        }
        if (geom instanceof SpatialArea) {
            // Areas are outlined in the graphics colour and filled with a brighter shade of it.
            // Lines get no fill colour.
            buffer.drawPath((SpatialArea) geom, null, new BasicStroke(lineWidth),
                    colorGraphics, colorGraphics.brighter(), 0.5);
        }
    }

    //===
    //=== Working with placement listeners
    //===

    public final void addListener(PlacePointFunction3DListener listener) {
        // Duplicates are not checked, so a listener added twice is notified twice. remove drops
        // only its first occurrence.
        listeners.add(listener);
    }

    public final void removeListener(PlacePointFunction3DListener listener) {
        listeners.remove(listener);
    }

}
