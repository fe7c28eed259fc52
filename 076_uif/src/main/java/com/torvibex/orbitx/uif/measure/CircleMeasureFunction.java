/*
 * Measures a circle in the viewport: the first click fixes the centre, pointer moves drag the
 * radius end, and a second click fixes it. Listeners receive the measured value and the area. part
 * holds the centre and radius segment in system coordinates, and arc holds the matching full
 * circle; addPoint updates both from device coordinates, renders and notifies. The drawing flag
 * ties the handlers together: mouseReleased sets it before the first point, mouseMoved feeds
 * points only while it is set, and the second click clears it so the next click starts over.
 */
package com.torvibex.orbitx.uif.measure;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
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
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * A circular measure function working on the viewport
 *
 */
public final class CircleMeasureFunction extends AbstractFunction
        implements    I_ViewportOverlay, ViewportListener, I_MeasureFunction, ToolAction.Listener,
                    MouseListener, MouseMotionListener{
        /** Unique name */
        public static final String NAME="Measure Circle";
        /** Group */
        private MeasureFunctionGroup group;
        /** Cursor */
        private Cursor cursor;
        /** Start action */
        private ToolAction startAction;
        /** Current arc */
        private Arc2D arc;
        /** Current drag part */
        private SPart part;
        /** Drawing */
        private boolean drawing;
        /** Listeners */
        private List<MeasureListener> listeners;

    /**
     * A circular measure function
     * @param group Group
     */
    public CircleMeasureFunction(MeasureFunctionGroup group){
            // A null group is rejected because every method reaches the manager and viewport
            // through it.
            if (group==null)
                    throw new IllegalArgumentException("CircularMeasureFunction : No function group");
            this.group = group;
            this.startAction = ToolActionFactory.create("", "uif.measure.dialog.start.circle", this);
            if (cursor==null)
                    cursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
            // part and arc are created once and reused for every measurement; clearMeasurements
            // empties only part, and the old arc is never drawn because rendering needs two
            // segments in part.
            part = new SPart(CoordinateModel.CM_2D);
            arc = new Arc2D.Double(Arc2D.CHORD);

            // Registering as a viewport listener makes viewportPostRender call updateEnabled after
            // every render.
            this.group.getManager().getKeyboardManager().add(startAction);
            this.group.getManager().getViewport().addListener(this);
            updateEnabled();
    }

    /**
     * Add a measure listener
     * @param l Listener
     */
    @Override
    public final void addMeasureListener(MeasureListener l) {
        // The list is created on first use and keeps duplicates; remove drops only the first
        // match.
        if (listeners==null)
            listeners = new ArrayList<MeasureListener>();
        listeners.add(l);
    }

    /**
     * Remove a measure listener
     * @param l Listener
     */
    @Override
    public final void removeMeasureListener(MeasureListener l) {
        if (listeners==null)
            return;
        listeners.remove(l);
    }

    /**
     * Update the enabled state
     */
    private void updateEnabled() {
        ViewDefinition vd = this.group.getManager().getViewport().getViewDefinition();
        boolean sa = vd.hasSystemArea();
        startAction.setEnabled(sa);
        // With no system area the start action is disabled and listeners get an event whose source
        // and values are all null.
        if(!sa){
            if (listeners!=null)
                for(MeasureListener l:listeners)
                    l.measureStateChanged(null, null, null, null);
        }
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
            this.cursor = c;
    }

    @Override
    public final void activate() {
        ViewDefinition vd = this.group.getManager().getViewportComponent().getViewport().getViewDefinition();
        // Without a system area nothing is cleared or registered, and the function stays inactive.
        if (vd.hasSystemArea()==false)
            return;
        // Each activation starts with an empty part and drawing off, so the first click places a
        // new centre.
        clearMeasurements();
        this.group.setActiveOverlay(this);
        this.group.getManager().getViewportComponent().getComponent().addMouseListener(this);
        this.group.getManager().getViewportComponent().getComponent().addMouseMotionListener(this);
        this.group.getManager().getViewportComponent().render();
    }

    @Override
    public final void deactivate() {
        // Only the mouse listeners are removed; part and drawing keep their values until the next
        // activate.
        group.getManager().getViewportComponent().getComponent().removeMouseListener(this);
        group.getManager().getViewportComponent().getComponent().removeMouseMotionListener(this);
        group.getManager().getViewportComponent().render();
    }

    public final void stop() {
        close();
        group.getManager().getViewportComponent().render();
    }

    public final void actionPerformed(ToolAction action) {
            if (action==startAction)
                this.group.getManager().setActiveFunction(this);
    }

    /**
     * Notify the listeners
     */
    private void notifyMeasureListeners() {
        //The area is only known once the radius segment exists
        double di = MeasureUtil.getValue(this.group, part);
        double ar = 0;
        // The area is π·value², e.g. 3 gives about 28.27; with only the centre placed it stays 0.
        if(part.getSegmentCount()==2){
            ar = Math.PI*Math.pow(di, 2);
        }
        if (listeners!=null)
            for(MeasureListener l:listeners)
                l.measureStateChanged(this, di, ar, null);
    }

    /**
     * Adds the point using the specified device coordinates
     * @param x X
     * @param y Y
     * @param snap true while moving: no snapping and drawing goes on
     */
    private void addPoint(int x, int y, boolean snap) {
        // pt is converted in place: component to viewport (skipped when that transform is null),
        // then device to system through the work set.
        Point2D.Double pt = new Point2D.Double(x, y);

        // Map to viewport
        AffineTransform at = this.group.getManager().getViewportComponent().getComponentToViewportTransform();
        if (at!=null)
            at.transform(pt, pt);

        // Map to system
        ViewDefinition view = this.group.getManager().getViewportComponent().getViewport().getViewDefinition();
        Coordinate c = null;
        if (view.hasSystemArea()) {
            AffineTransform ivert = view.getWorkSet().getDeviceToSystemTransform();
            if (ivert != null) {
                ivert.transform(pt, pt);
                c = new Coord2dDouble(pt.x, pt.y);
            }
        }
        // With no system area or no device-to-system transform the point is dropped, and nothing
        // is rendered or notified.
        if (c == null)
            return;

        // When snap is false, which is what clicks pass, the coordinate is replaced by the snap
        // manager's result; moves pass true and keep the raw position.
        if(!snap){
            //Snap it to a real feature
            Coordinate live = group.getManager().getSnapManager().findSnap(
                    c, null);
            c = live;
        }
        
        // An empty part means this point is the centre; the arc is set there with the length of
        // the one-point part as its radius.
        if(part.getSegmentCount()==0){
            //Put to a new point
            part.moveTo(new Coord2dDouble(c.getX(),c.getY()));
                      arc.setArcByCenter(c.getX(), c.getY(), part.calculateLength(), 0, 360, Arc2D.CHORD);
        }
        else{
            // The radius segment is replaced rather than extended, so part never holds more than
            // the centre and one end: the first move makes two segments, and each later move swaps
            // the second.
            if(part.getSegmentCount()==2){
                    part.remove(1);
            }
            part.lineTo(new Coord2dDouble(c.getX(),c.getY()));
            // The arc keeps the centre from the first point and takes the centre-to-end length as
            // its radius.
            arc.setArcByCenter(arc.getCenterX(), arc.getCenterY(), part.calculateLength(), 0, 360, Arc2D.CHORD);
            // Only a click ends drawing; moves keep it on so the radius keeps following the
            // pointer.
            if(!snap){
                drawing = false; //We must stop drawing
            }
        }

        group.getManager().getViewportComponent().render();

        notifyMeasureListeners();
    }

    @Override
    public final void renderViewportOverlay(Graphics2D g2d, ViewDefinition vd, TreeMap<String, Object> offScreenCache) {
            AffineTransform at = g2d.getTransform();
            Composite cps = g2d.getComposite();
            RenderingHints rh = g2d.getRenderingHints();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            //We work with the system to device transforms
            AffineTransform toDevice = vd.getWorkSet().getSystemToRenderTransform();
            // Nothing is drawn until the radius segment exists.
            if (part.getSegmentCount()<=1)
                return;
                // The measure is drawn in device space, with both paths converted by the
                // system-to-render transform.
                g2d.setTransform(vd.getDeviceTransform());
            //Draw the measure
            g2d.setStroke(new BasicStroke(0.85f));
            g2d.setColor(Color.blue);

            SPath path;
            path = SPath.fromPart(part.copy(true));
            //And we transform to the device!
            path.transformAffine(toDevice);
            g2d.draw(path);

                //Draw the circle
            path = new SPath(CoordinateModel.CM_2D, arc.getPathIterator(null));
            //And we transform to the device!
            path.transformAffine(toDevice);
            g2d.draw(path);

            //Resetting values
            g2d.setTransform(at);
            g2d.setComposite(cps);
            g2d.setRenderingHints(rh);
    }

    @Override
    public final void mouseEntered(MouseEvent e) {
        }

    @Override
    public final void mouseExited(MouseEvent e) {
        }

    @Override
    public final void mouseReleased(MouseEvent e) {
        if(SwingUtilities.isRightMouseButton(e))
            return;
        if(!group.getManager().isActiveFunction(this))
            return;
        // When the previous circle is finished or none exists, a click clears it and starts a new
        // one; drawing is set before addPoint so later moves follow the pointer.
        if (!drawing){
            clearMeasurements();
            drawing = true;
        }
        group.getManager().getViewportComponent().render();
        addPoint(e.getX(), e.getY(), false);
        }

    @Override
    public final void mousePressed(MouseEvent e) {
        }

    @Override
    public final void mouseClicked(MouseEvent e) {
        //Unimplemented
        }

    @Override
    public final void mouseDragged(MouseEvent e) {
        //Unimplemented
        }

    @Override
    public final void mouseMoved(MouseEvent e) {
        if(!group.getManager().isActiveFunction(this))
            return;
        // Moves feed points only between the first and second click of a measurement.
        if (drawing)
            addPoint(e.getX(), e.getY(), true);
        }

    @Override
    public final void viewportPreRender(I_Viewport viewport) {
        //Unimplemented
        }

    @Override
    public final void viewportPostRender(I_Viewport viewport) {
        // Re-checks the enabled state after every render.
        updateEnabled();
        }

    @Override
    public final void clearMeasurements() {
        // Resets the flag and the points; arc keeps its old values but is not drawn while part has
        // fewer than two segments.
        drawing = false;
        part.clear();
    }

    @Override
    public final String getDescription() {
            // Localized description from the settings, with the English default passed as the
            // fallback.
            return Settings.getLanguage("uif.measure.function.circle.description", "Measure circles");
    }

}
