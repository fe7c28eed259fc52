/*
 * Lets the user pick two lines in the viewport and reports the angle between them to measure
 * listeners, while drawing both lines and an angle mark as a viewport overlay. The start action
 * makes this the active function, and activate registers the mouse listeners. mouseReleased then
 * drives an integer state (1, 3, 5, 7, 10) that either takes each line from an existing geometry
 * or builds it from two clicked points, while mouseMoved rubber-bands the open line in states 3
 * and 7. After each change notifyMeasureListeners recomputes the angle and renderViewportOverlay
 * redraws from line1 and line2.
 */
package com.torvibex.orbitx.uif.measure;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.Angles;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.setting.Settings;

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
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * To measure angles between two lines
 */
public final class AngleMeasureFunction extends AbstractFunction implements I_ViewportOverlay,
        ViewportListener, I_MeasureFunction, ToolAction.Listener,
        MouseListener, MouseMotionListener {
    /** Unique name */
    public static final String NAME = "Measure Angle";
    /** Group */
    private MeasureFunctionGroup group;
    /** Cursor */
    private Cursor cursor;
    /** Start action */
    private ToolAction startAction;
    /** State */
    private int state = 1;
    /** The first line */
    private OLine2D line1 = null;
    /** The second line */
    private OLine2D line2 = null;
    /** The first point is not on a geometry */
    private OPoint2D firstPoint = null;
    /** The second point is not on a geometry */
    private OPoint2D secondPoint = null;
    /** Listeners */
    private List<MeasureListener> listeners;

    //Measure or no measure
    private boolean measuring=true;

    /**
     * Create with the functionitem group
     * @param group Group
     */
    public AngleMeasureFunction(MeasureFunctionGroup group) {
        // A null group is rejected at once because every other method reaches the manager,
        // viewport and overlay through it.
        if (group == null) {
            throw new IllegalArgumentException("AngleMeasureFunction : No function group");
        }
        this.group = group;
        this.startAction = ToolActionFactory.create("", "uif.measure.dialog.start.angle", this);
        if (cursor == null) {
            cursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
        }

        // Registering as a viewport listener makes viewportPostRender call updateEnabled after
        // each render.
        this.group.getManager().getKeyboardManager().add(this.startAction);
        this.group.getManager().getViewport().addListener(this);
        // Sets the start action's enabled state before any render has happened.
        updateEnabled();
    }

    /**
     * Add a measure listener
     * @param l Listener
     */
    @Override
    public final void addMeasureListener(MeasureListener l) {
        // The list is created on first use, so listeners stays null until someone subscribes, and
        // the notify and update methods check for that; ArrayList keeps duplicates, and remove
        // drops only the first match.
        if (listeners == null) {
            listeners = new ArrayList<MeasureListener>();
        }
        listeners.add(l);
    }

    /**
     * Remove a measure listener
     * @param l Listener
     */
    @Override
    public final void removeMeasureListener(MeasureListener l) {
        // Removing before any listener was added does nothing.
        if (listeners == null) {
            return;
        }
        listeners.remove(l);
    }

    @Override
    public final ToolAction getStartAction() {
        return startAction;
    }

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
    public final void addToToolBar(JToolBar toolBar) {
        toolBar.add(startAction.createButton());
    }

    @Override
    public final void addToPopup(JPopupMenu popup) {
        // Nothing specific
    }

    @Override
    public final void setEnabled(boolean enabled) {
        startAction.setEnabled(enabled);
    }

    @Override
    public final Cursor getActiveCursor() {
        return cursor;
    }

    @Override
    public final void setActiveCursor(Cursor c) {
        cursor = c;
    }

    @Override
    public final void activate() {
        // Without a system area there are no system coordinates to measure in, so activation
        // returns before clearing, adding mouse listeners or rendering.
        ViewDefinition vd = group.getManager().getViewport().getViewDefinition();
        if (!vd.hasSystemArea()) {
            return;
        }
        // Each activation starts a fresh measurement in state 1 before the overlay and mouse
        // listeners go live.
        clearMeasurements();
        group.setActiveOverlay(this);
        group.getManager().getViewportComponent().getComponent().addMouseListener(this);
        group.getManager().getViewportComponent().getComponent().addMouseMotionListener(this);
        group.getManager().getViewportComponent().render();
    }

    @Override
    public final void deactivate() {
        // Only the mouse listeners are removed; line1, line2 and state are kept until the next
        // activate clears them.
        group.getManager().getViewportComponent().getComponent().removeMouseListener(this);
        group.getManager().getViewportComponent().getComponent().removeMouseMotionListener(this);
        group.getManager().getViewportComponent().render();
    }

    public final void stop() {
        close();
        group.getManager().getViewportComponent().render();
    }

    public final void actionPerformed(ToolAction action) {
        if (action == startAction) {
            group.getManager().setActiveFunction(this);
        }
    }

    /**
     * Notify the listeners
     */
    private void notifyMeasureListeners() {
        // Until both lines exist the listeners get an event with null values, which covers states
        // 1, 3 and 5 and the cleared case.
        if (line1 == null || line2 == null) {
            if (listeners != null) {
                for (MeasureListener l : listeners) {
                    l.measureStateChanged(this, null, null, null);
                }
            }
            return;
        }
        // Folds the difference of the two line angles into the angle of at most 90° between the
        // lines. If the difference is 1.6 rad and Angles.rad leaves it as is, |1.6 − π| ≈ 1.5416,
        // which is below π/2 and is kept, giving about 88.3°; a difference of 0.5 gives |0.5 − π|
        // ≈ 2.6416, above π/2, so π − 2.6416 = 0.5 is reported.
        double angRad = Math.abs(line1.getAngle() - line2.getAngle());
        angRad=Angles.rad(angRad);
        angRad=Math.abs(angRad-Math.PI);
        if(angRad>(Math.PI/2)){
            angRad=Math.PI-angRad;
        }
        if (listeners != null) {
            for (MeasureListener l : listeners) {
                // The angle goes out in degrees as the fourth argument; the two middle arguments
                // stay null.
                l.measureStateChanged(this, null, null, Angles.radToDeg(angRad));
            }
        }
    }

    @Override
    public final void renderViewportOverlay(Graphics2D g2d, ViewDefinition vd, TreeMap<String, Object> offScreenCache) {
        // Nothing is drawn until the first line exists; this return comes before any graphics
        // state is saved.
        if (line1 == null) {
            return;
        }
        // Transform, composite and hints are saved here and restored at the end, so the caller's
        // Graphics2D settings survive the overlay.
        AffineTransform oldTransform = g2d.getTransform();
        Composite oldComposite = g2d.getComposite();
        RenderingHints oldRH = g2d.getRenderingHints();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Drawing happens in device space: the lines are built in system coordinates and converted
        // with the work set's system-to-render transform.
        g2d.setTransform(vd.getDeviceTransform());
        g2d.setStroke(new BasicStroke(0.5f));

        g2d.setColor(Color.blue);
        //We work with the system to device transforms
        AffineTransform toDevice = vd.getWorkSet().getSystemToRenderTransform();
        OLine2D l1View, l2View;
        l1View = l2View = null;
        SPart part1 = new SPart(CoordinateModel.CM_2D);
        SPart part2 = new SPart(CoordinateModel.CM_2D);
        SPath path;
        if (line1 != null) {
            // What is drawn is the line returned by MeasureUtil.extendLineToView, not the stored
            // line, and its two end points bound the drawn segment.
            l1View = MeasureUtil.extendLineToView(line1, vd);
            part1.clear();
            part1.moveTo(l1View.getPoint0().getCoordinate());
            part1.lineTo(l1View.getPoint1().getCoordinate());
            part1.close();
            path = SPath.fromPart(part1);
            //And we transform to the device!
            path.transformAffine(toDevice);
            g2d.draw(path);
        }
        if (line2 != null) {
            l2View = MeasureUtil.extendLineToView(line2, vd);
            part2.clear();
            part2.moveTo(l2View.getPoint0().getCoordinate());
            part2.lineTo(l2View.getPoint1().getCoordinate());
            part2.close();
            path = SPath.fromPart(part2);
            //And we transform to the device!
            path.transformAffine(toDevice);
            g2d.draw(path);
        }

        // The angle mark needs both lines; while line2 is still null only line1 is drawn.
        if (l1View != null && l2View != null) {
            //Mark the angle with a short line between points 50 px away from the intersection
            OPoint2D intersection = l1View.getIntersectionPoint(l2View);
            // The intersection is found in system coordinates and then moved to device space, so
            // the 50-unit distances below are measured in device units.
            OPoint2D icPoint = intersection.transform(toDevice);
            //A point 50 pixels away with the angle of the first line
            SPart auxPart = new SPart(CoordinateModel.CM_2D);
            auxPart.moveTo(l1View.getPoint0().getCoordinate());
            auxPart.lineTo(l1View.getPoint1().getCoordinate());
            auxPart.transformAffine(toDevice);
            OLine2D auxLine = new OLine2D(icPoint, OPoint2D.fromCoordinate(auxPart.getEndCoordinate(), true), true);
            // The point lies 50 units from the intersection along the ray towards the device end
            // point of line1.
            OPoint2D point25First = auxLine.getPointAtDistance(50);
            int x1 = (int) point25First.getX();
            int y1 = (int) point25First.getY();
            //We do the same with the second line
            auxPart = new SPart(CoordinateModel.CM_2D);
            auxPart.moveTo(l2View.getPoint0().getCoordinate());
            auxPart.lineTo(l2View.getPoint1().getCoordinate());
            auxPart.transformAffine(toDevice);
            OLine2D auxLine1 = new OLine2D(icPoint, OPoint2D.fromCoordinate(auxPart.getEndCoordinate(), true), true);
            // For line2 two candidates are taken: 50 units towards its end point and, below, 50
            // units the other way.
            OPoint2D opposite = auxLine1.getPointAtDistance(50);
            //We calculate the distance from the two rays to the point25first
            //and draw to the nearer one
            double distOpposite = point25First.getDistance(opposite);
            OPoint2D actualPoint = auxLine1.getPointAtDistance(-50);
            double distActual = point25First.getDistance(actualPoint);
            // The line2 candidate nearer the line1 point is joined to it, so the mark spans the
            // angle of at most 90°, the same one notifyMeasureListeners reports. If the line2 ray
            // is 120° from the line1 ray, the chord to it is 2·50·sin 60° ≈ 86.6, while the
            // opposite point is 60° away at 50, so the −50 point is chosen.
            if (distOpposite < distActual) {
                int x2 = (int) opposite.getX();
                int y2 = (int) opposite.getY();
                g2d.setStroke(new BasicStroke(1.0f));
                g2d.drawLine(x1, y1, x2, y2);
            } else {
                int x2 = (int) actualPoint.getX();
                int y2 = (int) actualPoint.getY();
                g2d.setStroke(new BasicStroke(1.0f));
                g2d.drawLine(x1, y1, x2, y2);
            }

        }

        // Restores the state saved before drawing.
        g2d.setTransform(oldTransform);
        g2d.setComposite(oldComposite);
        g2d.setRenderingHints(oldRH);
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
    }

    @Override
    public final void mouseMoved(MouseEvent e) {

        // Motion events can reach this listener while another function is active, and they are
        // ignored then.
        if(!getGroup().getManager().isActiveFunction(this)){
            return;
        }
if(measuring){

        AngleMeasureFunction dmf=this;
        OPoint2D pt;
        // Only the two point-to-point states follow the pointer: in state 3 line1 runs from
        // firstPoint to the pointer, and in state 7 line2 runs from secondPoint. Listeners are
        // notified only in state 7, because in state 3 line2 does not exist yet.
        switch (dmf.state) {
            case (3):
                //We have a draggable point
                pt = MeasureUtil.determinePoint(dmf.group, e, false);
                dmf.line1 = new OLine2D(dmf.firstPoint, pt, false);
                break;
            case (7):
                pt = MeasureUtil.determinePoint(dmf.group, e, false);
                dmf.line2 = new OLine2D(dmf.secondPoint, pt, false);
                dmf.notifyMeasureListeners();
                break;
            // Other states return before repainting, so pointer moves with no open line cause no
            // redraw.
            default:
                return;
        }
        dmf.group.getManager().getViewportComponent().getComponent().repaint();


}

    }

    @Override
    public final void mouseEntered(MouseEvent e) {
    }

    @Override
    public final void mouseExited(MouseEvent e) {
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
        //If the right mouse button is clicked we do not do the adequate 
        // operation
        if (SwingUtilities.isRightMouseButton(e)) {
            return;
        }
        // Clicks are ignored unless this is the manager's active function.
        if(!getGroup().getManager().isActiveFunction(this)){
            return;
        }

        //Click position in system coordinates
        OPoint2D system = OPoint2D.fromCoordinate(
                MeasureUtil.componentToSystem(group.getManager().getViewportComponent(), e.getX(), e.getY()), false);
        OLine2D ol;
        OPoint2D op;
        // The state gives the next expected pick: 1 is the first line, 3 the end of the first
        // line, 5 the second line, 7 the end of the second line and 10 done. For example, a click
        // in state 1 whose determined point differs from the raw click point stores firstPoint and
        // moves to 3; the next click fixes line1 and moves to 5.
        switch (state) {
            case (10):
                // clearMeasurements puts state back to 1, so the case below handles this same
                // click as the first pick of a new measurement.
                clearMeasurements();
                // fall through: a finished measurement starts over
            case (1):
                op = MeasureUtil.determinePoint(group, e, true);
                // A whole line is looked up with determineLine only when determinePoint returned
                // the raw click position; if no line is found, the click still becomes the start
                // point.
                if (op.isEqual(system)) {
                    ol = MeasureUtil.determineLine(group, e);
                    if (ol != null) {
                        line1 = ol;
                        state = 5;
                        break;
                    }
                }
                firstPoint = op;
                state = 3;
                break;
            case (3):
                op = MeasureUtil.determinePoint(group, e, true);
                // The second point closes line1 with no further snapping to a line.
                line1 = new OLine2D(firstPoint, op, false);
                state = 5;
                break;
            case (5):
                op = MeasureUtil.determinePoint(group, e, true);
                if (op.isEqual(system)) {
                    ol = MeasureUtil.determineLine(group, e);
                    if (ol != null) {
                        line2 = ol;
                        state = 10;
                        break;
                    }
                }
                secondPoint = op;
                state = 7;
                break;
            case (7):
                op = MeasureUtil.determinePoint(group, e, true);
                line2 = new OLine2D(secondPoint, op, false);
                state = 10;
                break;
        }
        // Listeners hear after every click: null values until both lines exist, then the angle.
        notifyMeasureListeners();

        this.group.getManager().getViewportComponent().render();
    }

    @Override
    public final void mousePressed(MouseEvent e) {
    }

    @Override
    public final void mouseDragged(MouseEvent e) {
    }

    @Override
    public final void viewportPreRender(I_Viewport viewport) {
    }

    @Override
    public final void viewportPostRender(I_Viewport viewport) {
        // Re-checked after every render, since the start action's state follows the current view
        // definition.
        updateEnabled();
    }

    /**
     * Update the state
     */
    private void updateEnabled() {
        ViewDefinition vd = group.getManager().getViewport().getViewDefinition();
        boolean sa = vd.hasSystemArea();
        startAction.setEnabled(sa);
        // With no system area the start action is disabled and every listener gets an event whose
        // source is null, unlike notifyMeasureListeners, which passes this.
        if (sa == false) {
            if (listeners != null) {
                for (MeasureListener l : listeners) {
                    l.measureStateChanged(null, null, null, null);
                }
            }
        }
    }

    @Override
    public final void clearMeasurements() {
        // Drops both lines and loose points and returns to state 1; callers render afterwards
        // themselves.
        line1 = null;
        firstPoint = null;
        line2 = null;
        secondPoint = null;
        state = 1;
    }

    @Override
    public final String getDescription() {
        // Localized description from the settings, with the English default passed as the
        // fallback.
        return Settings.getLanguage("uif.measure.function.angle.description", "Measure angles");
    }
}
