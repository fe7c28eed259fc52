package com.torvibex.orbitx.uif.measure;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.orbitx.uif.util.MouseDragMove;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * The {@code LineMeasureFunction} provides a function to measure a multi-vertex
 * line.
 *
 * Whilst making the selection, magnetism operates when performing system
 * operations.
 * 
 */

public final class LineMeasureFunction extends AbstractFunction implements
        I_ViewportOverlay, ViewportListener, I_StoppableMeasureFunction,
        ToolAction.Listener, MouseListener, MouseMotionListener {

    /** The canonical name of the function */
    public static final String NAME = "Measure Line";

    /** The parent function group */
    private MeasureFunctionGroup group;

    /** The active cursor */
    private Cursor activeCursor;

    /** A mouse drag-move */
    private MouseDragMove dragMove;

    /** The start action */
    private ToolAction startAction;

    /** The stop action */
    private ToolAction stopAction;

    /** The state: 1 initial, 2 started, 3 complete. */
    private int state = 1;

    /** The path of the measure. */
    private SPath path;

    /** The last measure. */
    private SPart part;

    /** The last selected point */
    private OPoint2D lastPoint;

    /** The measure state listeners */
    private List<MeasureListener> listeners;

    /** The default popup allowed flag */
    private boolean defaultPopupAllowed;

    /**
     * Create the LineMeasureFunction.
     * 
     * @param group the parent function group
     */
    public LineMeasureFunction(MeasureFunctionGroup group) {
        // Every later step dereferences group.getManager(), so a missing group is rejected here.
        if (group == null) {
            throw new IllegalArgumentException(
                    "LineMeasureFunction : No function group");
        }
        this.group = group;

        // Create the tools
        this.startAction = ToolActionFactory.create("",
                "uif.measure.dialog.start.line", this);
        // Offered only in the popup, and only while this function is active.
        this.stopAction = ToolActionFactory.create("",
                "uif.measure.dialog.stop", "Stop Measure",
                "Stop the measurement", this);

        // Initialise
        if (activeCursor == null) {
            activeCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
        }
        // path holds the committed vertices; part holds just the preview segment from lastPoint to
        // the cursor.
        this.path = new SPath(CoordinateModel.CM_2D);
        this.part = new SPart(CoordinateModel.CM_2D);
        // Right-button drags are handed to this to pan the view instead of adding vertices.
        this.dragMove = new MouseDragMove(this.group.getManager()
                .getViewportComponent());

        // Bind
        this.group.getManager().getKeyboardManager().add(this.startAction);
        this.group.getManager().getViewport().addListener(this);

        // Housekeep
        refreshEnabled();
    }

    /**
     * Add a measure listener.
     *
     * @param listener The listener to add.
     */
    @Override
    public final void addMeasureListener(MeasureListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<MeasureListener>();
        }
        listeners.add(listener);
    }

    /**
     * Remove a measure listener.
     *
     * @param listener The listener to remove.
     */
    @Override
    public final void removeMeasureListener(MeasureListener listener) {
        if (listeners == null) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * Refresh the function enabled status from the current view definition.
     * If we are without a system area contained by the view, the function is
     * disabled.
     */
    private void refreshEnabled() {
        boolean hasSystemArea = group.getManager().getViewport()
                .getViewDefinition().hasSystemArea();
        startAction.setEnabled(hasSystemArea);
        if (!hasSystemArea) {
            if (listeners != null) {
                for (MeasureListener listener : listeners) {
                    listener.measureStateChanged(null, null, null, null);
                }
            }
        }
    }

    // AbstractFunction implementation

    @Override
    public final ViewportFunctionGroup getGroup() {
        return group;
    }

    @Override
    public final String getName() {
        return NAME;
    }

    @Override
    public final String getDisplayName() {
        return getName();
    }

    @Override
    public final Image getDisplayIcon() {
        return getDisplayIcon(startAction);
    }

    @Override
    public final boolean allowsDefaultPopup() {
        // Mouse moves and releases set this true and drags set it false, so the popup is not
        // offered at the end of a right-drag pan.
        return this.defaultPopupAllowed;
    }

    @Override
    public final void setEnabled(boolean z) {
        startAction.setEnabled(z);
    }

    @Override
    public final Cursor getActiveCursor() {
        return activeCursor;
    }

    @Override
    public final void setActiveCursor(Cursor cursor) {
        this.activeCursor = cursor;
    }

    @Override
    public final void addToPopup(JPopupMenu menu) {
        if (group.getManager().isActiveFunction(this)) {
            // Inserted at index 0 so the stop item heads the menu.
            menu.add(stopAction.createMenuItem(null, true, false, false), 0);
        }
    }

    @Override
    public final void activate() {
        ViewDefinition vd = group.getManager().getViewport()
                .getViewDefinition();
        if (!vd.hasSystemArea()) {
            return;
        }
        clearMeasurements();
        group.setActiveOverlay(this);
        group.getManager().getViewportComponent().getComponent().addMouseListener(this);
        group.getManager().getViewportComponent().getComponent().addMouseMotionListener(this);
        group.getManager().getViewportComponent().render();
    }

    @Override
    public final void deactivate() {
        group.getManager().getViewportComponent().getComponent().removeMouseListener(this);
        group.getManager().getViewportComponent().getComponent().removeMouseMotionListener(this);
        group.getManager().getViewportComponent().render();
    }

    @Override
    public final void stop() {
        // Stops without appending a final point.
        stop(null);
    }

    /**
     * Stop the measurement, completing at the specified end point.
     * 
     * @param endPoint the final point, or null
     */
    public final void stop(OPoint2D endPoint) {

        // If we have an end point...
        if (endPoint != null && this.state == 2) {
            // The given point becomes the last vertex of the path.
            this.path.lineTo(endPoint.getCoordinate());
        }

        // Stop the path
        this.state = 3;
        // State is set to 3 first so updatePreview only clears the preview part and never refills
        // it.
        updatePreview(null);
        // Fire
        fireMeasureChanged();

        // Redraw
        group.getManager().getViewportComponent().render();
    }

    // ToolAction.Listener implementation

    public final void actionPerformed(ToolAction action) {
        if (action == startAction) {
            group.getManager().setActiveFunction(this);
            return;
        }
        if (action == stopAction) {
            // Stopping from the popup uses the popup location as the final point, picked with true
            // as a click would.
            Point pop = group.getManager().getLastPopupMenuLocation();
            OPoint2D endPt = MeasureUtil.determinePoint(group, pop, true);
            this.stop(endPt);
            return;
        }
    }

    /**
     * Fire the measures.
     */
    private void fireMeasureChanged() {

        // Check that the path is not null
        if (path == null) {
            return;
        }

        // path2 is a copy so closing it for the second value leaves the drawn path open.
        SPart pivot = (path.getPartCount() == 0) ? null : path.getPart(0);
        SPath path2 = path.copy(true);

        // Closed only from three coordinates up, for example three clicks give a closed triangle
        // while two give an open segment.
        if (path2.getCoordinateCount() > 2) {
            if (!path2.isClosed()) {
                path2.close();
            }
        }

        // Calculate the partial measures
        double pv1 = (part == null || part.getSegmentCount() == 0) ? 0 : 
                MeasureUtil.getValue(group, part, true);
        double pv2 = (part == null || part.getSegmentCount() == 0) ? 0 : 
                MeasureUtil.getValue(group, part, false);

        // Calculate the measures
        double v1 = (path.getPartCount() == 0) ? 0 : 
                MeasureUtil.getValue(group, pivot, true);
        // The first value comes from the first part only; the second uses the closed copy.
        double v2 = (path.getPartCount() == 0) ? 0 : 
                MeasureUtil.getValue(group, path2, false);

        // Each value adds the preview segment's measure to the committed one, so the readout
        // follows the cursor; without a preview those terms are 0.
        if (listeners != null) {
            for (MeasureListener listener : listeners) {
                listener.measureStateChanged(this, v1 + pv1, v2 + pv2, null);
            }
        }
    }

    /**
     * Update the preview.
     * 
     * @param e MouseEvent
     */
    private void updatePreview(MouseEvent e) {

        // Refresh the display
        part.clear();
        OPoint2D p2;

        // part was cleared above; only state 2 with an event refills it, so a null event or any
        // other state leaves no preview.
        switch (state) {

        case 2:

            if (e != null) {
                p2 = MeasureUtil.determinePoint(group, e, false);
                // lastPoint is set whenever state 2 is entered, so it is present here.
                part.moveTo(lastPoint.getCoordinate());
                part.lineTo(p2.getCoordinate());

                Message.print("LineMeasureFunction", "lastPoint: "+lastPoint);
                Message.print("LineMeasureFunction", "point: "+p2);
            }

            // Runs even with a null event, so callers that also fire and render do so twice.
            group.getManager().getViewportComponent().render();
            fireMeasureChanged();
            break;
        }
    }

    /**
     * Draw the phase associated with the viewport overlay.
     * 
     * @param g Graphics2D
     * @param vd ViewDefinition
     * @param hints TreeMap
     */
    @Override
    public final void renderViewportOverlay(Graphics2D g,
            ViewDefinition vd,
            TreeMap<String, Object> hints) {

        // See if there is anything to do.
        if (path == null || path.getSegmentCount() <= 0) {
            // Until a second vertex is committed nothing is drawn, including the preview segment.
            return;
        }

        AffineTransform old = g.getTransform();
        Composite col = g.getComposite();
        RenderingHints rh = g.getRenderingHints();

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        
        g.setTransform(vd.getDeviceTransform());
        
        g.setStroke(new BasicStroke(0.85f));
        g.setColor(Color.blue);

        // From system into zoom view
        AffineTransform systemToRender = vd.getWorkSet()
                .getSystemToRenderTransform();

        // Assemble basic geometry

        SPath dp = path.copy(true);
        // Transformed on a copy so path stays in system coordinates for measuring.
        dp.transformAffine(systemToRender);
        g.draw(dp);

        // Draw the preview segment, if any

        if (part.getSegmentCount() > 0) {
            // Copied for the same reason, leaving the preview part in system coordinates.
            SPath dp2 = SPath.fromPart(part.copy(true));
            dp2.transformAffine(systemToRender);
            g.draw(dp2);
        }

        g.setTransform(old);
        g.setComposite(col);
        g.setRenderingHints(rh);

    }

    @Override
    public final ToolAction getStartAction() {
        return startAction;
    }

    // MouseListener & Motion Listener

    @Override
    public final void mouseClicked(MouseEvent e) {

        // Ensure that our function is the current
        if (!group.getManager().isActiveFunction(this)) {
            return;
        }

        // Stop on double-click
        if (e.getClickCount() == 2) {
            // Both releases of the double click have already reached mouseReleased before this
            // click event arrives.
            Point pop = e.getPoint();
            OPoint2D endPt = MeasureUtil.determinePoint(group, pop, true);
            this.stop(endPt);
            return;
        }

    }

    @Override
    public final void mouseEntered(MouseEvent e) {
        // Not handled
    }

    @Override
    public final void mouseExited(MouseEvent e) {
        // Not handled
    }

    @Override
    public final void mouseReleased(MouseEvent e) {

        // Ensure that our function is the current
        if (!group.getManager().isActiveFunction(this)) {
            return;
        }

        // Reset on every release, before the button check, so the popup is allowed again after a
        // pan.
        this.defaultPopupAllowed = true;
        if (SwingUtilities.isRightMouseButton(e)) {
            // A right release ends any pan and never adds a vertex.
            MouseDragMove.mouseReleasedPan(this.dragMove, this.group.getManager()
                    .getViewportComponent(), e);
            return;
        }

        // Check the button
        if (e.getButton() != MouseEvent.BUTTON1) {
            // Only the primary button adds vertices.
            return;
        }

        // Reset if we are inside a completed state
        switch (state) {

        case 3:
            // A click after a finished measure starts a new path from the cleared state 1.
            clearMeasurements();

            // falls through
        case 1:
            lastPoint = MeasureUtil.determinePoint(group, e, true);
            // The first vertex opens the path with moveTo; later clicks extend it with lineTo.
            this.path.moveTo(lastPoint.getCoordinate());
            state = 2;
            break;

        case 2:
            lastPoint = MeasureUtil.determinePoint(group, e, true);
            this.path.lineTo(lastPoint.getCoordinate());
            break;
        }

        // Clear the preview
        updatePreview(null);

        // Fire
        fireMeasureChanged();

        // Redraw
        group.getManager().getViewportComponent().render();
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        // Ensure that our function is the current
        if (!group.getManager().isActiveFunction(this)) {
            return;
        }

        if (SwingUtilities.isRightMouseButton(e)) {
            // A right press begins a possible pan, completed by drag and release.
            this.dragMove.mousePressed(e);
            return;
        }
    }

    @Override
    public final void mouseMoved(MouseEvent e) {

        // Ensure that our function is the current
        if (!group.getManager().isActiveFunction(this)) {
            return;
        }

        // Allow
        this.defaultPopupAllowed = true;

        // Listeners are notified on every move while a line is in progress.
        updatePreview(e);
    }

    @Override
    public final void mouseDragged(MouseEvent e) {

        // Ensure that our function is the current
        if (!group.getManager().isActiveFunction(this)) {
            return;
        }

        // Disallow
        this.defaultPopupAllowed = false;

        // Only right-button drags pan; left drags change nothing.
        if (SwingUtilities.isRightMouseButton(e)) {
            this.dragMove.mouseDragged(e);
            return;
        }
    }

    @Override
    public final void viewportPreRender(I_Viewport viewport) {
        // Not handled
    }

    @Override
    public final void viewportPostRender(I_Viewport viewport) {
        refreshEnabled();
    }

    /**
     * Clear the path.
     */
    @Override
    public final void clearMeasurements() {
        // Clear the path so that its contents are zero
        this.path.clearParts();
        // Only the committed path is emptied; the preview part is cleared by the next
        // updatePreview.
        this.state = 1;
    }

    @Override
    public final String getDescription() {
        return Settings.getLanguage("uif.measure.function.line.description",
                "Measure multi-vertex line");
    }

}
