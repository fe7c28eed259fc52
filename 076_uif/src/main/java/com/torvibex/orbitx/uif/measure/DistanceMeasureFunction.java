package com.torvibex.orbitx.uif.measure;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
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
 * The {@code DistanceMeasureFunction} provides a function to measure the 
 * perpendicular distance from a base-line to a point.
 * 
 * The measure can be performed in two ways :
 * 
 * 1) Select a Line
 * 
 * <ul>
 *   <li>Select the line</li>
 *   <li>Select the point</li>
 * </ul>
 * 
 * 2) Select two points
 * 
 * <ul>
 *   <li>Select the starting point</li>
 *   <li>Select the end point</li>
 *   <li>Select the point to measure</li>
 * </ul>
 * 
 * Whilst making the selection, magnetism operates when performing system
 * operations.
 * 
 */

public final class DistanceMeasureFunction extends AbstractFunction
        implements I_ViewportOverlay,
                   ViewportListener,
                   I_MeasureFunction,
                   ToolAction.Listener,
                   MouseListener,
                   MouseMotionListener {

    /** The canonical name of the function */
    public static final String NAME = "Measure Perpendicular Distance";

    /** The parent function group */
    private MeasureFunctionGroup group;

    /** The active cursor */
    private Cursor activeCursor;

    /** The start action */
    private ToolAction startAction;

    /**
     * The state: 1 initial, 3 picking the second base point, 5 picking the
     * point to measure, 7 measured.
     */
    private int state = 1;

    /** The start point of the baseline */
    private OPoint2D anchorPoint = null;

    /** The base line */
    private OLine2D baseLine = null;

    /** The end point of the distance segment */
    private OPoint2D endPoint = null;

    /** Flag to indicate tracking whilst drawing */
    private boolean tracking = true;

    /** The measure state listeners */
    private List<MeasureListener> listeners;

    /**
     * Create the DistanceMeasureFunction.
     * 
     * Creates a new instance of the Perpendicular Distance measure function
     * for the specified group.
     * 
     * @param group the parent function group
     */
    public DistanceMeasureFunction(MeasureFunctionGroup group) {
        // Every later step dereferences group.getManager(), so a missing group is rejected here
        // rather than failing at first use.
        if (group == null) {
            throw new IllegalArgumentException(
                    "DistanceMeasureFunction : No function group");
        }
        this.group = group;

        // Create the tools
        this.startAction = ToolActionFactory.create("",
                "uif.measure.dialog.start.pdistance", this);

        // Initialise
        if (activeCursor == null) {
            // The field starts null, so the constructor always installs a crosshair;
            // setActiveCursor can replace it later.
            activeCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
        }

        // Bind
        this.group.getManager().getKeyboardManager().add(this.startAction);
        // Registering for viewport events makes viewportPostRender re-check enablement after every
        // render.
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
        // With no system area, listeners get an all-null state with a null source, unlike
        // fireMeasureChanged, which always passes this.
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
    public final void addToToolBar(JToolBar bar) {
        bar.add(startAction.createButton());
    }

    @Override
    public final void addToPopup(JPopupMenu menu) {
        // No popup actions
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
    public final void activate() {
        ViewDefinition vd = group.getManager().getViewportComponent()
                .getViewport().getViewDefinition();
        if (!vd.hasSystemArea()) {
            return;
        }
        clearMeasurements();
        group.setActiveOverlay(this);
        group.getManager().getViewportComponent().getComponent()
                .addMouseListener(this);
        group.getManager().getViewportComponent().getComponent()
                .addMouseMotionListener(this);
        group.getManager().getViewportComponent().render();
    }

    @Override
    public final void deactivate() {
        group.getManager().getViewportComponent().getComponent()
                .removeMouseListener(this);
        group.getManager().getViewportComponent().getComponent()
                .removeMouseMotionListener(this);
        group.getManager().getViewportComponent().render();
    }

    // ToolAction.Listener implementation

    public final void actionPerformed(ToolAction action) {
        if (action == startAction) {
            group.getManager().setActiveFunction(this);
            return;
        }
    }

    /**
     * Get the current perpendicular line, if available;
     * 
     * @return OLine2D
     */
    public final OLine2D getPerpendicularLine() {
        // Only a finished measure (state 7) yields a line; the end point tracked during state 5 is
        // not returned.
        if (state != 7) {
            return null;
        }
        if (baseLine == null) {
            return null;
        }
        if (endPoint == null) {
            return null;
        }
        // The foot of the perpendicular is the end point projected onto the base line; the result
        // runs from the end point to that foot.
        OPoint2D proj = baseLine.getPoint(baseLine.getProjection(endPoint));
        OLine2D ret = OLine2D.fromCoordinates(endPoint.getCoordinate(),
                proj.getCoordinate());
        return ret;
    }
    
    /**
     * Get the current base line, if available;
     *
     * @return OLine2D
     */
    public final OLine2D getBaseLine() {
        return baseLine;
    }    

    /**
     * Fire the measures.
     */
    private void fireMeasureChanged() {

        // Get the base line value
        if (baseLine == null || endPoint == null) {
            // No complete measurement
            if (listeners != null) {
                for (MeasureListener listener : listeners) {
                    // An incomplete measure still names this function as the source but carries no
                    // values.
                    listener.measureStateChanged(this, null, null, null);
                }
            }
            return;
        }

        double distance = MeasureUtil.getValue(group, baseLine, endPoint);

        // Only a single measure will be available
        if (listeners != null) {
            for (MeasureListener listener : listeners) {
                // Only one distance is reported, with a fixed 90 in the angle slot since the
                // segment is perpendicular to the base.
                listener.measureStateChanged(this, distance, null, 90d);
            }
        }
    }

    /**
     * Both axes are multiplied by the same factor, for example (4, 2) at scale 3 gives (12, 6).
     */
    private static Coordinate createScaledCoordinate(double x, double y,
            double scale) {
        Coord2dDouble coord = new Coord2dDouble(x * scale, y * scale);
        return coord;
    }

    @Override
    public final ToolAction getStartAction() {
        return startAction;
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
        if (baseLine == null) {
            // Nothing is drawn until a base line exists; the end point branch below also reads
            // baseLine and relies on this guard.
            return;
        }

        // Transform, composite and hints are saved here and restored at the end so later painting
        // on the same graphics is unaffected.
        AffineTransform old = g.getTransform();
        Composite col = g.getComposite();
        RenderingHints rh = g.getRenderingHints();

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        // Geometry below is in system coordinates and is taken to render space by systemToRender
        // on top of this device transform.
        g.setTransform(vd.getDeviceTransform());
        
        g.setStroke(new BasicStroke(0.85f));
        g.setColor(Color.blue);

        // From system into zoom view
        AffineTransform systemToRender = vd.getWorkSet()
                .getSystemToRenderTransform();

        // Assemble basic geometry

        if (baseLine != null) {
            // Extend the base line to cover the view
            OLine2D drawLine = MeasureUtil.extendLineToView(baseLine, vd);
            // The drawn line is stretched across the view so the base reads as unbounded; the
            // measure itself still uses baseLine.
            SPart geom = new SPart(CoordinateModel.CM_2D);
            geom.clear();
            geom.moveTo(drawLine.getPoint0().getCoordinate());
            geom.lineTo(drawLine.getPoint1().getCoordinate());
            geom.close();

            SPath path = SPath.fromPart(geom);
            path.transformAffine(systemToRender);

            g.draw(path);

            // If we have an end point, draw another line to that end point            
            if (endPoint != null) {
                SPart geom2 = new SPart(CoordinateModel.CM_2D);
                // The foot on the base line, so the second segment is the measured perpendicular.
                OPoint2D pp = baseLine.getPoint(baseLine.getProjection(endPoint));
                geom2.clear();
                geom2.moveTo(endPoint.getCoordinate());
                geom2.lineTo(pp.getCoordinate());
                geom2.close();

                SPath path2 = SPath.fromPart(geom2);
                path2.transformAffine(systemToRender);

                g.draw(path2);
            }
        }

        // baseLine is known to be non-null here because of the early return above.
        if (endPoint != null) {

            // We draw a 90 degree symbol at the intercept point where
            // our end point is being measured and located on our base line.

            double s = 3;

            SPart geom2 = new SPart(CoordinateModel.CM_2D);

            // With s = 3 the points are (12,6), (6,6) and (12 becomes the arm end) (6,12), an L
            // with its corner 6 pixels out on each axis.
            geom2.moveTo(createScaledCoordinate(4, 2, s));
            geom2.lineTo(createScaledCoordinate(2, 2, s));
            geom2.lineTo(createScaledCoordinate(2, 4, s));

            SPath path2 = SPath.fromPart(geom2);

            // Built from the graphics' original transform, not the device one, so the marker stays
            // a fixed pixel size at any zoom.
            AffineTransform at = new AffineTransform(old);
            OPoint2D pp = baseLine.getPoint(baseLine.getProjection(endPoint));
            Coordinate w = MeasureUtil.systemToComponent(vd, pp.getX(), pp
                    .getY());
            at.translate(w.getX(), w.getY());
            // The marker is turned to follow the direction from the foot to the end point, then a
            // further quarter turn.
            at.rotate(-(new OLine2D(pp, endPoint, false)).getAngle()
                    - (Math.PI / 2d));
            g.setTransform(at);

            g.draw(path2);
        }

        g.setTransform(old);
        g.setComposite(col);
        g.setRenderingHints(rh);
    }

    // MouseListener & Motion Listener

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

        // Right clicks never change the measure state.
        if (SwingUtilities.isRightMouseButton(e)) {
            return;
        }

        // Ensure that our function is the current
        if (!group.getManager().isActiveFunction(this)) {
            return;
        }

        // The raw cursor position in system coordinates, used below to tell whether determinePoint
        // moved the pick.
        OPoint2D compPoint = OPoint2D.fromCoordinate(MeasureUtil.componentToSystem(group.getManager()
                .getViewportComponent(), e.getX(), e.getY()), false);

        OLine2D ln;

        switch (state) {

        // A click after a finished measure starts a new one from the cleared state 1.
        case 7:
            // Restart, clearing the previous measurement.
            clearMeasurements();

            // falls through
        case 1: // Try and find a line
            OPoint2D pt = MeasureUtil.determinePoint(group, e, true);
            // A pick that differs from the raw position becomes the first base point; otherwise a
            // line under the cursor is tried, and failing that the raw point is the anchor.
            if (!pt.isEqual(compPoint)) {
                anchorPoint = pt;
                state = 3;
            } else {
                ln = MeasureUtil.determineLine(group, e);
                if (ln != null) {
                    baseLine = ln; // Give the line
                    state = 5;
                } else {
                    anchorPoint = pt;
                    state = 3;
                }
            }
            break;

        case 3:
            OPoint2D p1 = MeasureUtil.determinePoint(group, e, true);
            // Replaces the preview line built by mouseMoved with one ending at the clicked point.
            baseLine = new OLine2D(anchorPoint, p1, false);
            state = 5;
            break;

        case 5:
            OPoint2D p2 = MeasureUtil.determinePoint(group, e, true);
            endPoint = p2;
            // State 7 is what makes getPerpendicularLine return a value.
            state = 7;
            break;

        default:
            close();
        }
        // Listeners and the view are updated after every handled left click, whatever the
        // transition.
        fireMeasureChanged();
        group.getManager().getViewportComponent().render();
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        // Not handled
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        // Not handled
    }

    @Override
    public final void mouseMoved(MouseEvent e) {

        // Ensure we are the active function
        if (!group.getManager().isActiveFunction(this)) {
            return;
        }        
        boolean r = false;
        // Moves pass false to determinePoint where clicks pass true, and only states 3 and 5
        // change anything.
        if (tracking) {
            switch (state) {

            case 3:
                OPoint2D p1 = MeasureUtil.determinePoint(group, e, false);
                // Rebuilt on every move so the overlay shows the base line following the cursor
                // until the second click.
                baseLine = new OLine2D(anchorPoint, p1, false);
                r = true;
                break;
            case 5:
                OPoint2D p2 = MeasureUtil.determinePoint(group, e, false);
                endPoint = p2;
                r = true;
                break;

            }
            if (r) {
                fireMeasureChanged();
                group.getManager().getViewportComponent().render();
            }
        }
    }

    @Override
    public final void mouseDragged(MouseEvent e) {
        // Not handled
    }

    @Override
    public final void viewportPreRender(I_Viewport viewport) {
        // Not handled
    }

    @Override
    public final void viewportPostRender(I_Viewport viewport) {
        // May notify listeners with an all-null state after any render if the view lost its system
        // area.
        refreshEnabled();
    }

    /**
     * Clear the measurements.
     */
    @Override
    public final void clearMeasurements() {
        this.baseLine = null;
        this.anchorPoint = null;
        this.endPoint = null;
        // Returning to state 1 makes the next click pick a line or first point again.
        this.state = 1;
    }

    @Override
    public final String getDescription() {
        return Settings.getLanguage(
                "uif.measure.function.distance.description",
                "Measure perpendicular distance");
    }

}
