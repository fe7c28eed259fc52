/*
 * Handles left clicks in a map viewer while measuring. acceptsClick filters out clicks in measure
 * wait mode, shift-clicks and clicks with any button other than the left one. mouseClicked then
 * does exactly one of four things: it completes a pending selection, inserts a point on a hovered
 * line segment, stops the measurement on a double click, or builds a ViewerMeasurement from the
 * click pixel, snaps it if possible and hands it to the MeasureManager. The add-point flag it
 * reads is written beforehand by updateAddPointMode and clearAddPointMode, which MouseMeasureMove
 * calls on mouse moves and exits.
 */
package com.torvibex.orbitx.uif.viewer.measure2;

import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.measure2.draw.DrawUtil;
import com.torvibex.orbitx.uif.viewer.measure2.model.SnapPoint;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseClick;

import java.awt.event.MouseEvent;

final class MouseMeasureClick extends MouseClick {

    private MapViewer viewer;
    private MeasureManager measureManager;

    MouseMeasureClick(MapViewer viewer, MeasureManager measureManager) {
        this.viewer = viewer;
        this.measureManager = measureManager;
    }

    @Override
    public final String getName() {
        return "MeasureClick";
    }

    public final boolean isActive() {
        return true;
    }

    /**
     * All three rejections return false independently, so their order has no effect; a click is
     * taken only with button 1, no shift key and wait mode off.
     */
    public final boolean acceptsClick(MouseEvent e) {

        if (measureManager.getMeasureState().getMeasureWaitMode())
            return false;

        if (e.isShiftDown())
            return false;

        if (e.getButton() != MouseEvent.BUTTON1)
            return false;

        return true;

    }

    /**
     * Logs the pixel and delegates to MeasureFunction3D.createMeasurement with the click's x and
     * y. The result may be null, and mouseClicked handles that by falling back to a ground
     * measurement.
     */
    static ViewerMeasurement createViewerMeasurement(MeasureManager measureManager, MapViewer viewer, MouseEvent e, boolean trySnap, boolean showWarning) {
        Message.printDebug(CLASS_NAME, "Click: " + e.getX() + "," + e.getY());
        ViewerMeasurement m = MeasureFunction3D.createMeasurement(measureManager, viewer, e.getX(), e.getY(), trySnap, showWarning);
        return m;
    }

    static final String CLASS_NAME = "MouseMeasureClick";

    public final void mouseClicked(MouseEvent e) {

        // The manager can veto every measure click; in that case nothing changes apart from the
        // warning.
        if (!measureManager.acceptsMeasureClick()) {
            Message.printWarning(CLASS_NAME, "Don't accept any measure mouse clicks");
            return;
        }

        // A hovered selection takes priority over adding points and measuring. The click only
        // confirms the selection and returns.
        if (measureManager.hasSelection()) {
            measureManager.doSelect();
            return;
        }

        // Only a single click inserts a point. A double click in add-point mode falls through to
        // the measuring path below.
        if (e.getClickCount() == 1 && measureManager.getMeasureState().getMeasureAddPointMode()) {

            // Yes, we add a point
            boolean added = measureManager.addPointWhenAboveLineSegment(viewer, e);
            // Listeners are notified and displays refreshed only when a point was actually
            // inserted; a miss leaves everything unchanged.
            if (added) {
                measureManager.fireMeasureObject();
                measureManager.refreshDisplay();
                measureManager.repaintAllViewers(false, false);
            }

            return;

        }

        // Set before both the stop branch and the measure branch, so the manager is marked active
        // even when the click ends the measurement.
        measureManager.setMeasureActive(true);

        if (e.getClickCount() == 2 && measureManager.canStopMeasurementAfterDoubleClick()) {

            Message.print(CLASS_NAME, "Stop measurement after double click");
            measureManager.stopMeasure(null);
            measureManager.repaintAllViewers(false, false);

        } else {

            boolean showWarning = measureManager.canShowWarning();
            ViewerMeasurement m = createViewerMeasurement(measureManager, viewer, e, true, showWarning);
            // When the 3D measurement fails, a ground-based measurement from the same point is
            // tried. If that also yields null, the click is dropped without changing state.
            if (m == null) {
                Message.printWarning(CLASS_NAME, "Unable to create a viewer measurement");
                m = MeasureManager.tryToCreateViewerMeasurementWhenGroundMeasurements(measureManager, viewer, e.getPoint());
                if (m == null)
                    return;
                Message.print(CLASS_NAME, "Viewer measurement is created when using ground-measure-function.");
            }

            // Prevents the same measurement being added twice for this viewer.
            if (DrawUtil.existingMeasurement(measureManager, viewer, m)) {
                Message.printWarning(CLASS_NAME, "Viewer measurement already available");
                return;
            }

            // A successful snap overrides the computed world position and pixel with the snap
            // point's values and keeps the snap itself on the measurement.
            SnapPoint snapPoint = measureManager.snapTo(viewer.getViewComponent(), e.getPoint(), m, true);
            if (snapPoint != null) {
                Message.print(CLASS_NAME, "We have a snap position!");
                m.setWorldPosition(snapPoint.getWorldPosition());
                m.setPixel(snapPoint.getPixel());
                m.setSnap(snapPoint);
            }

            // Replace mode is switched off right before the point is handed over, so the manager
            // receives a fresh click with replace mode cleared.
            measureManager.getMeasureState().setMeasureReplaceMode(false);
            measureManager.measuredPoint(m);

        }
    }

    /**
     * Sets add-point mode to whether the cursor is currently above a line segment, so the next
     * single click knows whether to insert a point.
     */
    final void updateAddPointMode(ViewerComponent viewComponent, MouseEvent e) {

        if (measureManager.aboveLineSegment(viewComponent, e)) {
            measureManager.getMeasureState().setMeasureAddPointMode(true);
        } else {
            measureManager.getMeasureState().setMeasureAddPointMode(false);
        }

    }

    final void clearAddPointMode() {
        measureManager.getMeasureState().setMeasureAddPointMode(false);
    }

}
