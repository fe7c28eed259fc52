/*
 * Lets the user pick a run of trajectory segments on the 2D map with two left clicks and hand it
 * to the path controller. While active, the instance is registered as viewport overlay, mouse
 * listener, motion listener and viewport listener. Clicks and moves are tested against per-segment
 * hit areas built from model 1 of the path data set, and those hit areas are cached until the
 * view's origin, scale or orientation change. The first click fixes a start object, mouse moves
 * select the visible parts whose object IDs lie between it and the hovered part, and the second
 * click filters them by timestamp and hands them over.
 */
package com.torvibex.orbitx.interactive.path3D.path;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.orbit.tool.spatial.parallel.ParallelFactory;
import com.torvibex.orbitx.interactive.path3D.ControlManager;
import com.torvibex.orbitx.interactive.path3D.model.PathPart;
import com.torvibex.orbitx.uif.util.MouseDragMove;
import com.torvibex.orbitx.uif.viewer.measure2.draw.DrawGraphicsUtil;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Function to select a trajectory on the 2D map.<br/>
 * The first click picks the starting path-part, moving the mouse extends the
 * selection and the second click hands the selected path-parts to the
 * "Path Controller".
 */
public final class DrawPathOn2DMapTrajectory extends AbstractFunction implements I_ViewportOverlay, ViewportListener, MouseListener, MouseMotionListener {
    /**
     * The control manager
     */
    private ControlManager controlManager;
    /**
     * Group Of Functions
     */
    private ViewportFunctionGroup functionGroup;
    /**
     * View-Port Component
     */
    private I_ViewportComponent viewportComponent;
    /**
     * Active Cursor
     */
    private Cursor activeCursor;
    /**
     * First point is picked, we have a first point?
     */
    private boolean firstPointPicked;
    /**
     * Coordinate of the first point.
     */
    private Point2D.Double firstPoint;

    /**
     * Set by the second click and cleared only in deactivate, so a non-null value there means a
     * second click happened during this activation and decides which of deactivate's two branches
     * runs.
     */
    private Point2D.Double secondPoint;

    /**
     * Coordinate of the current point (Moved Point).
     */
    private Point2D.Double currentPoint;
    /**
     * Last View Definition
     */
    private ViewDefinition lastViewDefinition;
    /**
     * List with all existing PathParts
     */
    private ArrayList<PathPart> pathParts;
    /**
     * Selected spatial-information-object
     */
    private SpatialInformationObject selectedObject;

    /**
     * Parts currently selected, in pathParts order. It is replaced by a new list rather than
     * cleared in place, so a list handed out earlier by getSelectedListPathPart keeps its old
     * contents after the next move, click or render.
     */
    private ArrayList<PathPart> selectedParts;
    /**
     * Shared pan helper: left-button presses and releases and every drag are forwarded to it, so
     * the map can still be dragged while this function is active.
     */
    private MouseDragMove dragMove;
    /**
     * True between activate and deactivate; lets deactivate return early when it is called again.
     */
    private boolean activated;

    /**
     * Create a new instance of this function.
     * The constructor initialize the function and all internal variables.
     *
     * @param controlManager The ControlManager
     * @throws Exception Throws an exception if it can't create this function. If the variable controlManager is null.
     */
    public DrawPathOn2DMapTrajectory(ControlManager controlManager) throws Exception {
        // Set the Control Manager
        this.controlManager = controlManager;
        // Initialize the function
        // Get the group
        this.functionGroup = this.controlManager.getStandardFunctionGroup();
        // Get the view-port
        this.viewportComponent = this.controlManager.getViewportComponent();
        // The drag helper is bound to the same viewport component the function listens on.
        dragMove = new MouseDragMove(viewportComponent);

        // Set the Cursor
        this.activeCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
        // Starts empty rather than null, because renderViewportOverlay, viewportPreRender and
        // mouseClicked read its size before any selection exists.
        selectedParts = new ArrayList<>();
    }

    @Override
    public ViewportFunctionGroup getGroup() {
        return this.functionGroup;
    }

    @Override
    public String getName() {
        return "Draw Path";
    }

    public String getDisplayName() {
        return this.getName();
    }

    public Image getDisplayIcon() {
        return ControlManager.getConstructionCursorImageName();
    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    public Cursor getActiveCursor() {
        return activeCursor;
    }

    public void setActiveCursor(Cursor cursor) {
        this.activeCursor = cursor;
    }

    @Override
    public void activate() {
        // Registers for painting, clicks, motion and viewport render callbacks; deactivate removes
        // the same four registrations.
        Message.print("DrawPathOn2DMapTrajectory", "Activate Function");
        this.activated = true;
        // Activate a viewport overly
        this.viewportComponent.addOverlay(this);
        this.viewportComponent.getComponent().addMouseListener(this);
        this.viewportComponent.getComponent().addMouseMotionListener(this);
        this.viewportComponent.getViewport().addListener(this);
        // Refresh the view-port component
        this.viewportComponent.getComponent().repaint();
        // Tells the path component that trajectory selection is in progress; deactivate and the
        // second click pass false.
        controlManager.getPathComponent().selectTrajectory(true);
    }

    /**
     * Does nothing unless activate ran since the last deactivate. After unregistering, both
     * branches reset the pick state and the toggle buttons. pathParts and lastViewDefinition are
     * kept, so a later activation reuses the cached hit areas while the view is unchanged.
     */
    public void deactivate() {
        if (!this.activated) {
            return;
        }
        Message.print("DrawPathOn2DMapTrajectory", "Deactivate Function");
        this.activated = false;
        // Deactivate an active viewport overly
        this.viewportComponent.removeOverlay(this);
        this.viewportComponent.getComponent().removeMouseListener(this);
        this.viewportComponent.getComponent().removeMouseMotionListener(this);
        this.viewportComponent.getViewport().removeListener(this);
        close();
        // secondPoint is non-null only after a second click, in which case mouseClicked has
        // already informed the path listeners and handed over any parts; the other branch also
        // restores the saved path lines and informs the listeners itself.
        if (secondPoint != null) {
            // Reset everything
            this.firstPointPicked = false;
            this.firstPoint = null;
            this.selectedObject = null;
            this.secondPoint = null;
            this.selectedParts = new ArrayList<>();
            controlManager.getPathComponent().clearAllToggleButtons(false, false, false, false,
                    false, true, false, false, false,
                    false, false, false, false,
                    false, false, false, false);
            controlManager.getPathComponent().setToggleButtonDrawTrajectory2DMap();
            // Repaint
            this.viewportComponent.getComponent().repaint();
            controlManager.getPathComponent().selectTrajectory(false);
        } else {
            //show old path in the 2D Map
            controlManager.getPathController()
                    .createPathDataSetWithSavedDataSetPathLines();
            controlManager.getPathComponent().selectTrajectory(false);
            controlManager.getPathComponent().informPathListener(true);
            // Reset everything
            this.firstPointPicked = false;
            this.firstPoint = null;
            this.selectedObject = null;
            this.secondPoint = null;
            this.selectedParts = new ArrayList<>();
            controlManager.getPathComponent().clearAllToggleButtons(false, false, false, false,
                    false, true, false, false, false,
                    false, false, false, false,
                    false, false, false, false);
            controlManager.getPathComponent().setToggleButtonDrawTrajectory2DMap();
            // Repaint
            this.viewportComponent.getComponent().repaint();
        }
    }

    public boolean isActivated() {
        return activated;
    }

    /**
     * Transform coordinate to RenderCoordinate
     *
     * @param viewDefinition ViewDefinition
     * @param ix             X
     * @param iy             Y
     * @return The transformed coordinate.
     */
    private static Point2D.Double toRenderPoint(ViewDefinition viewDefinition,
                                                double ix, double iy) {
        // Maps a point from system coordinates into render coordinates with the work set's affine
        // transform, writing into a fresh point. With a pure scale of 2 and no translation, (10,
        // 5) becomes (20, 10).
        Point2D.Double input = new Point2D.Double(ix, iy);
        AffineTransform affineTransform = viewDefinition.getWorkSet()
                .getSystemToRenderTransform();
        Point2D.Double femptyPoint = new Point2D.Double();
        affineTransform.transform(input, femptyPoint);
        return femptyPoint;
    }

    /**
     * Returns null when there is no path data set or no model with ID 1; callers treat that as
     * nothing to pick. Each model object is copied, and its path is transformed from the data set
     * CRS to the view CRS by ControlManager.contourTo2. Only objects whose bounds lie fully inside
     * the view's spatial bounds get a hit area, so partly visible segments cannot be picked. If an
     * exception interrupts the loop, the parts built so far are returned, and the catch clears the
     * busy cursor.
     */
    private ArrayList<PathPart> buildPathParts(ViewDefinition viewDefinition) {
        ArrayList<PathPart> result = new ArrayList<>();
        try {
            // Get Path DataSet
            I_DataSet dataSet = this.controlManager.getPathController().getPathDataSet();
            // Returning here happens before the busy cursor is set, so nothing needs clearing.
            if (dataSet == null) {
                return null;
            }
            // Get Model
            Model model = dataSet.getModel(1L);
            if (model == null) {
                return null;
            }
            // Get the CRS
            String crs = dataSet.getDataSetDescription().getCRS();
            // Create path-parts from spatial-information-object
            //  From the "model" create an array of "path-parts".
            SpatialBounds viewBounds2D = viewDefinition.getWorkSet().getSpatialBounds();
            // Show a Busy Cursor
            CursorManager.setBusyCursor();
            Message.print("DrawPathOn2DMapTrajectory", "Number of parts : " + model.getObjectCount());
            for (int index = 0; index < model.getObjectCount(); index++) {
                SpatialInformationObject spatialObject = model.getObject(index);
                // Copy the object
                spatialObject = spatialObject.copy(true);
                // Get the Spatial-Object
                SpatialObject spatial = spatialObject.getSpatialObject();
                SPath spath = spatial.getPath();
                // Try to transform
                ControlManager.contourTo2(spath, crs, viewDefinition.getCRS());
                // Now we have a 2D path
                if (!viewBounds2D.containsBox2D(spatial.getBounds())) {
                    // Reject this object
                    continue;
                }
                // area with path points
                PathPart pathPart = createPathPart(viewDefinition, spatialObject);
                // createPathPart returns null when a parallel cannot be built or a step throws;
                // such objects are skipped rather than stopping the loop.
                if (pathPart != null) {
                    result.add(pathPart);
                }
            }
            // Back to normal Cursor
            CursorManager.clearBusyCursor();
        } catch (Exception ex) {
            Message.printError("DrawPathOn2DMapTrajectory", ex, "Error while create list with path-parts");
            // Back to normal Cursor
            CursorManager.clearBusyCursor();
        }
        Message.print("DrawPathOn2DMapTrajectory", "Number of path-parts : " + result.size());
        // Return the result
        return result;
    }

    /**
     * Describe a view-definition.
     *
     * @param viewDefinition The view-definition.
     * @return A string.
     */
    private static String describeViewDefinition(ViewDefinition viewDefinition) {
        // Build a string
        StringBuffer buffer = new StringBuffer();
        // The string serves selectFirstPathPart and mouseMoved as a change key. Only origin, scale
        // and orientation are compared, so a change in any other view-definition property does not
        // rebuild the cached path parts.
        buffer.append("[ViewDefinition:");
        buffer.append(",originX=");
        buffer.append(viewDefinition.getOriginX());
        buffer.append(",originY=");
        buffer.append(viewDefinition.getOriginY());
        buffer.append(",originZ=");
        buffer.append(viewDefinition.getOriginZ());
        buffer.append(",scale=");
        buffer.append(viewDefinition.getScale());
        buffer.append(",orientation=");
        buffer.append(viewDefinition.getOrientation());
        buffer.append("]");
        // Return the string
        return buffer.toString();
    }

    /**
     * Draws nothing unless this function is active and a start object was picked. On every paint,
     * the start object's hit area is rebuilt for the current view and a short line is drawn across
     * its start segment. The line paths of the selected parts, already in render coordinates, are
     * then drawn with a 12-pixel stroke at half opacity. The composite, hints and colour are
     * restored in finally even if drawing fails.
     */
    public void renderViewportOverlay(Graphics2D g2d,
                                      ViewDefinition viewDefinition, TreeMap parameters) {
        if (!this.functionGroup.getManager().isActiveFunction(this)) {
            return;
        }
        if (this.selectedObject == null) {
            return;
        }
        Composite oldComposite = g2d.getComposite();
        RenderingHints oldRenderingHints = g2d.getRenderingHints();
        Color oldColor = g2d.getColor();
        //Paint the first part of a trajectory and a part around it
        g2d.setColor(Color.RED);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        try {
            PathPart tmp1 = createPathPart(viewDefinition, this.selectedObject);
            if (tmp1 != null) {
                OLine2D tmpLn = tmp1.getStartLine2D();
                // Converts 10 render pixels into system units. With a system-to-render scale of
                // 0.5 pixels per unit, scale is 20 units, and the two points lie 20 units either
                // way along the start line, about 10 pixels each side on screen after
                // toRenderPoint.
                double scale = 10d / viewDefinition.getWorkSet().getSystemToRenderScale();
                OPoint2D tmp = tmpLn.getPointAtDistance(scale);
                OPoint2D tmp2 = tmpLn.getPointAtDistance(-scale);
                Point2D.Double outStart = toRenderPoint(viewDefinition, tmp.getX(), tmp.getY());
                Point2D.Double outEnd = toRenderPoint(viewDefinition, tmp2.getX(), tmp2.getY());
                int startX = (int) outStart.getX();
                int startY = (int) outStart.getY();
                int endX = (int) outEnd.getX();
                int endY = (int) outEnd.getY();
                g2d.setStroke(new BasicStroke(4));
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1));
                DrawGraphicsUtil.drawConnectionLineXY(g2d, startX, startY, endX, endY, ControlManager.getColor(), ControlManager.getComposite(), ControlManager.getStroke());
                //build Path
                SPath pathToPaint = new SPath(CoordinateModel.CM_2D);
                for (int i = 0; i < selectedParts.size(); i++) {
                    PathPart tmp3 = selectedParts.get(i);
                    pathToPaint.addParts(tmp3.getLineSpath());
                }
                g2d.setStroke(new BasicStroke(12));
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
                g2d.draw(pathToPaint);
            }
        } catch (Exception e) {
            Message.printError("DrawPathOn2DMapTrajectory", e, "Error whil rendering path");
        } finally {
            g2d.setComposite(oldComposite);
            g2d.setRenderingHints(oldRenderingHints);
            g2d.setColor(oldColor);
        }
    }

    /**
     * Acts only while active and only on the left button. If a first click finds no hit area
     * containing the click, it reverts so the next click is again a first click. A second click
     * filters and hands over the selected parts, then informs the path listeners and resets the
     * panel whether or not anything was selected. selectedObject is not cleared here, so the
     * overlay and mouseMoved keep using the same start object until the next first click or
     * deactivate.
     */
    public void mouseClicked(MouseEvent e) {
        if (!this.functionGroup.getManager().isActiveFunction(this)) {
            return;
        }
        if (e.getButton() != MouseEvent.BUTTON1) {
            return;
        }
        // We have already the first point?
        if (!this.firstPointPicked) {
            // Component pixel coordinates; the hit areas are in render coordinates, so
            // selectFirstPathPart compares the two directly.
            this.firstPoint = new Point2D.Double(e.getX(), e.getY());
            Message.print("DrawPathOn2DMapTrajectory", "First point : " + firstPoint);
            // First point is picked
            this.firstPointPicked = true;
            // Try to selection a first path-part
            boolean havepathPart = selectFirstPathPart();
            Message.print("DrawPathOn2DMapTrajectory", "Have we a first path-part? " + havepathPart);
            if (!havepathPart) {
                // Reset
                this.firstPoint = null;
                this.firstPointPicked = false;
            }
            // Repaint
            this.viewportComponent.getComponent().repaint();
            controlManager.getPathComponent().selectTrajectory(true);
        } else {
            // SecondPoint
            this.secondPoint = new Point2D.Double(e.getX(), e.getY());
            Message.print("DrawPathOn2DMapTrajectory", "Second point : " + secondPoint);
            // Selection complete
            this.firstPointPicked = false;
            // We have selected path-parts?
            if (selectedParts.size() != 0) {
                try {
                    //check Timeframes and set PathDataSetVector
                    Model desiredModel = controlManager.getPathController().getPathDataSet().getModel(1L);
                    ArrayList<PathPart> checkedPathParts = new ArrayList<>();
                    for (int i = 0; i < selectedParts.size(); i++) {
                        PathPart tmp = selectedParts.get(i);
                        SpatialInformationObject tmpSpatialInformationObject = tmp.getSpatialInformationObject();
                        // Parts are scanned in selectedParts order, which follows pathParts and so
                        // the model order, not the ID order. Parts for which the check returns
                        // false are kept.
                        if (controlManager.getPathController()
                                .checkTimestamp(desiredModel.getDefinition(), tmpSpatialInformationObject) == false) {
                            checkedPathParts.add(tmp);
                        } else {
                            //check if we are at the beginning
                            if (checkedPathParts.size() != 0) {
                                break;
                            }
                        }
                    }
                    // Reached only when every selected part failed the check.
                    if (checkedPathParts.size() == 0) {
                        //no Timeframes without overlaps
                        MessageDialog.showInfoDialog(null,
                                Settings.getLanguage("interactive.path3d.dialog.overlap.message",
                                        "This path already exists, there is 100% overlap with one or more existing paths."),
                                Settings.getLanguage("interactive.path3d.dialog.overlap.title",
                                                        "Select Path")
                        );
                        //show old path in the 2D Map
                        controlManager.getPathController()
                                .createPathDataSetWithSavedDataSetPathLines();
                    } else {
                        //set the vector with PathParts which has no overlaps
                        controlManager.getPathController().setPathWithTrajectoryParts(checkedPathParts);
                    }

                } catch (Exception ex) {
                    Message.printError("DrawPathOn2DMapTrajectory", ex, "Error while check timestamp.");
                }
            }
            // Runs after every second click, whether or not parts were handed over.
            controlManager.getPathComponent().selectTrajectory(false);
            //Send Stop message to PathListeners
            controlManager.getPathComponent().informPathListener(true);
            controlManager.getPathComponent().clearPanel();
            controlManager.getPathComponent().setToggleButtonDrawTrajectory2DMap();
            // Prepare for rendering the next points
            // Repaint
            this.viewportComponent.getComponent().repaint();
        }
    }

    /**
     * Returns the live list itself, not a copy; see the note on selectedParts about replacement.
     */
    public ArrayList<PathPart> getSelectedListPathPart() {
        return selectedParts;
    }

    /**
     * Try to select a first path-part.
     *
     * @return True if it select an object otherwise false.
     */
    private boolean selectFirstPathPart() {
        // Clear the selected spatial object
        this.selectedObject = null;
        // Resets the selection before testing, so a failed pick leaves nothing selected. The
        // cached pathParts are rebuilt when no view has been stored yet or its description differs
        // from the current one. A null result is cached too and stays until the view changes. The
        // first part in list order whose hit area contains the click wins, so where hit areas
        // overlap, the earlier model object is chosen.
        selectedParts = new ArrayList<>();
        // Working point is not null?
        if (this.firstPoint == null) {
            return false;
        }
        // Get the view definition
        ViewDefinition viewDefinition = this.controlManager.getViewDefinition();
        if (viewDefinition == null) {
            return false;
        }
        // Store the last view definition
        if (this.lastViewDefinition == null) {
            // Try to build path parts
            this.pathParts = this.buildPathParts(viewDefinition);
            // Store the revision
            this.lastViewDefinition = viewDefinition.copy();
        } else {
            // Describe both view-definition
            String first = describeViewDefinition(viewDefinition);
            String second = describeViewDefinition(this.lastViewDefinition);
            // Test if they have changed
            if (!first.equals(second)) {
                // Try to build path parts
                this.pathParts = this.buildPathParts(viewDefinition);
                // Store the revision
                this.lastViewDefinition = viewDefinition.copy();
            }
        }
        if (pathParts == null) {
            return false;
        }
        // Loop for every path parts
        for (int index = 0; index < this.pathParts.size(); index++) {
            PathPart pathPart = this.pathParts.get(index);
            // Get the screen bound
            SPath screenBounds = pathPart.getScreenBounds();
            // Check if first point is into the spath
            Coord2dDouble point = new Coord2dDouble(this.firstPoint.getX(),
                    this.firstPoint.getY());
            if (Areas.pointInside(point, screenBounds, true)) {
                // Selected path-part found
                Message.print("DrawPathOn2DMapTrajectory", "-We have a first spatial-information-object");
                this.selectedObject = pathPart.getSpatialInformationObject();
                // Exit
                return true;
            }
        }
        // Failed
        return false;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Release
        if (e.getButton() == MouseEvent.BUTTON1) {
            // Paired with the presses forwarded in mousePressed; this runs even when the function
            // is not the active one in its group.
            MouseDragMove.mouseReleasedPan(dragMove, viewportComponent, e);
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Press
        if (e.getButton() == MouseEvent.BUTTON1) {
            dragMove.mousePressed(e);
        }
    }

    /**
     * Updates the selection only after a start object exists. It refreshes the cached path parts
     * the same way selectFirstPathPart does, then takes the first hit area under the cursor as the
     * end part. Every cached part whose object ID lies between the start and end IDs, inclusive
     * and in either direction, is selected. When the cursor is over no hit area, the previous
     * selection stays.
     */
    @Override
    public void mouseMoved(MouseEvent evt) {
        if (!this.functionGroup.getManager().isActiveFunction(this)) {
            return;
        }
        ViewDefinition viewDefinition = this.controlManager.getViewDefinition();
        if (viewDefinition == null) {
            return;
        }
        if (this.selectedObject == null) {
            return;
        }
        // Create a new point
        currentPoint = new Point2D.Double(evt.getX(), evt.getY());
        // Store the last view definition
        if (this.lastViewDefinition == null) {
            // Try to build path parts
            this.pathParts = this.buildPathParts(viewDefinition);
            // Store the revision
            this.lastViewDefinition = viewDefinition.copy();
        } else {
            // Describe both view-definition
            String first = describeViewDefinition(viewDefinition);
            String second = describeViewDefinition(this.lastViewDefinition);
            // Test if they have changed
            if (!first.equals(second)) {
                // Try to build path parts
                this.pathParts = this.buildPathParts(viewDefinition);
                // Store the revision
                this.lastViewDefinition = viewDefinition.copy();
            }
        }
        if (pathParts == null) {
            return;
        }
        // Loop for every path parts
        for (int index = 0; index < this.pathParts.size(); index++) {
            PathPart pathPart = this.pathParts.get(index);
            // Get the screen bound
            SPath screenBounds = pathPart.getScreenBounds();
            // Check if selectedLast point is into the spath
            Coord2dDouble point = new Coord2dDouble(this.currentPoint.getX(),
                    this.currentPoint.getY());
            if (Areas.pointInside(point, screenBounds, true)) {
                // Selected path-part found
                // Get objectIDs
                long objectIDStart = selectedObject.getObjectId();
                //currentObject
                SpatialInformationObject currentObject = pathPart.getSpatialInformationObject();
                long objectIDEnd = currentObject.getObjectId();
                //find selected Paths
                selectedParts = new ArrayList<>();
                for (int i = 0; i < pathParts.size(); i++) {
                    //check path-part
                    PathPart tmp = pathParts.get(i);
                    SpatialInformationObject tmpSpatialInformationObject = tmp.getSpatialInformationObject();
                    long tmpID = tmpSpatialInformationObject.getObjectId();

                    // Example: start ID 7 and hovered ID 4 take the else branch and select the
                    // cached parts with IDs 4 to 7. Hovering the start part itself selects only
                    // parts with ID 7.
                    if (objectIDEnd >= objectIDStart) {
                        //check if tmpID in range of objectIDStart and objectIDEnd
                        if (tmpID >= objectIDStart && tmpID <= objectIDEnd) {
                            //add path-part to selectedParts
                            selectedParts.add(tmp);
                        }
                    } else {
                        //check if tmpID in range of objectIDEnd and objectIDStart
                        if (tmpID <= objectIDStart && tmpID >= objectIDEnd) {
                            //add path-part to selectedParts
                            selectedParts.add(tmp);
                        }
                    }
                }
                // Repaint
                this.viewportComponent.getComponent().repaint();
                controlManager.getPathComponent().selectTrajectory(true);
                // Exit
                return;
            }
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // Every drag is forwarded, for any button and whether or not this function is active, so
        // the drag helper decides what to do with it.
        dragMove.mouseDragged(e);
    }

    /**
     * Build path part from the spatial-information-object.
     *
     * @param spatialInformationObject A spatial-information-object with a line
     *                                 2D geometry.
     * @param viewDefinition           The viewDefinition for the workingPoint.
     * @return Path-part
     */
    private static PathPart createPathPart(
            ViewDefinition viewDefinition,
            SpatialInformationObject spatialInformationObject) {
        // The result
        PathPart result = null;
        // Builds the hit area as a closed quadrilateral in render coordinates from the first parts
        // of two parallels offset 15 render pixels to either side of the object's path. Only each
        // parallel's start and end coordinate are used, so intermediate vertices are ignored. Also
        // builds a straight render-coordinate line from the start to the end of the path's first
        // part. Returns null when either parallel is null or any step throws.
        try {

            SpatialObject spatialObject = spatialInformationObject
                    .getSpatialObject();
            // Objekte Parallel aufbauen
            SPath nsPath = spatialObject.getPath().copy(true);
            // 15 render pixels in system units: at a system-to-render scale of 0.5 pixels per
            // unit, distM is 30 units, giving a band about 30 pixels wide on screen.
            double distM = 15.0
                    / viewDefinition.getWorkSet()
                    .getSystemToRenderScale();
            SPath rightOrLeftParallePart1 = ParallelFactory.lineParallelWithPrints(
                    nsPath, distM, 3, false);
            if (rightOrLeftParallePart1 == null) {
                return null;
            }
            SPart firstPart1 = rightOrLeftParallePart1.getPart(0);
            Coordinate startFirstPart1 = firstPart1.getStartCoordinate();
            Coordinate endFirstPart1 = firstPart1.getEndCoordinate();
            SPath rightOrLeftParallePart2 = ParallelFactory.lineParallelWithPrints(
                    nsPath, -distM, 3, false);
            if (rightOrLeftParallePart2 == null) {
                return null;
            }
            SPart firstPart2 = rightOrLeftParallePart2.getPart(0);
            Coordinate startFirstPart2 = firstPart2.getStartCoordinate();
            Coordinate endFirstPart2 = firstPart2.getEndCoordinate();

            Point2D.Double renderStart1 = toRenderPoint(viewDefinition,
                    startFirstPart1.getX(), startFirstPart1.getY());
            Point2D.Double renderEnd1 = toRenderPoint(viewDefinition,
                    endFirstPart1.getX(), endFirstPart1.getY());
            Point2D.Double renderStart2 = toRenderPoint(viewDefinition,
                    startFirstPart2.getX(), startFirstPart2.getY());
            Point2D.Double renderEnd2 = toRenderPoint(viewDefinition,
                    endFirstPart2.getX(), endFirstPart2.getY());

            // The order start1, end1, end2, start2 walks round the band instead of crossing it.
            // Because the band is in render coordinates, it can be tested directly against mouse
            // positions.
            SPath rectPath = new SPath(CoordinateModel.CM_2D);
            rectPath.moveTo(new Coord2dDouble(renderStart1.getX(), renderStart1
                    .getY()));
            rectPath
                    .lineTo(new Coord2dDouble(renderEnd1.getX(), renderEnd1.getY()));
            rectPath
                    .lineTo(new Coord2dDouble(renderEnd2.getX(), renderEnd2.getY()));
            rectPath.lineTo(new Coord2dDouble(renderStart2.getX(), renderStart2
                    .getY()));
            rectPath
                    .lineTo(new Coord2dDouble(renderStart1.getX(), renderStart1.getY()));
            rectPath.close();

            // also build a Geometry only line-spath
            SPart firstPart = nsPath.getPart(0);
            Coordinate startFirstPart = firstPart.getStartCoordinate();
            Coordinate endFirstPart = firstPart.getEndCoordinate();
            Point2D.Double renderStart = toRenderPoint(viewDefinition,
                    startFirstPart.getX(), startFirstPart.getY());
            Point2D.Double renderEnd = toRenderPoint(viewDefinition,
                    endFirstPart.getX(), endFirstPart.getY());
            SPath linePath = new SPath(CoordinateModel.CM_2D);
            linePath.moveTo(new Coord2dDouble(renderStart.getX(), renderStart
                    .getY()));
            linePath
                    .lineTo(new Coord2dDouble(renderEnd.getX(), renderEnd.getY()));

            // Create the part
            result = new PathPart(spatialInformationObject, viewDefinition
                    .getCRS(), rectPath, startFirstPart1, startFirstPart2, linePath);
        } catch (Exception ex) {
            Message.printError("DrawPathOn2DMapTrajectory", ex, "Error while create list with path-parts");
        }
        return result;
    }

    /**
     * Before each render, rebuilds every selected part for the current view definition so the
     * highlighted line paths follow panning and zooming. Parts for which createPathPart returns
     * null drop out of the selection. The cached pathParts are not touched here; the next click or
     * move refreshes them.
     */
    public void viewportPreRender(I_Viewport viewport) {
        if (!this.functionGroup.getManager().isActiveFunction(this)) {
            return;
        }
        ViewDefinition viewDefinition = this.controlManager.getViewDefinition();
        if (viewDefinition == null) {
            return;
        }
        if (this.selectedObject == null) {
            return;
        }
        if (selectedParts.size() == 0) {
            return;
        }
        ArrayList<PathPart> newSelectedParts = new ArrayList<>();
        PathPart tmp;
        for (int i = 0; i < selectedParts.size(); i++) {
            tmp = selectedParts.get(i);
            // create for every selectedPart a new PathPart
            SpatialInformationObject tmpObject = tmp.getSpatialInformationObject();
            //get Path Part
            PathPart pathPart = createPathPart(viewDefinition, tmpObject);
            if (pathPart != null) {
                newSelectedParts.add(pathPart);
            }
        }
        //replace for changing view definition selected Parts List
        selectedParts = newSelectedParts;
    }

    public void viewportPostRender(I_Viewport viewport) {

    }
}
