/*
 * Lets the user drag existing measurement handles. acceptsPress forwards the press to the measure
 * overlay and accepts the gesture only when the replace overlay reports a replaceable handle under
 * the cursor. Each drag event first updates the overlay, then moves the handle, and the release
 * ends the drag on the replace overlay.
 */
package com.torvibex.orbitx.uif.viewer.measure2;

import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseDrag;

import java.awt.event.MouseEvent;

final class MouseMeasureDrag extends MouseDrag {

    private MapViewer viewer;
    private MeasureManager measureManager;
    private MeasureFunction3D measureFunction;

    MouseMeasureDrag(MapViewer viewer, MeasureManager measureManager, MeasureFunction3D measureFunction) {
        this.viewer = viewer;
        this.measureManager = measureManager;
        this.measureFunction = measureFunction;
    }

    @Override
    public final String getName() {
        return "MeasureDrag";
    }

    public final boolean isActive() {
        return true;
    }

    /**
     * The overlay is updated with the press position before the decision, so it sees the press
     * even when the gesture is refused.
     */
    public final boolean acceptsPress(MouseEvent e) {

        MeasureOverlay overlay = measureManager.getMeasureOverlay();
        overlay.viewerMouseDragged(viewer.getViewComponent(), e);

        MeasureReplaceOverlay m = measureManager.getMeasureReplaceOverlay();
        boolean canReplace = m.canReplaceHandle(viewer.getViewComponent(), e);
        Message.printDebug("MouseMeasureDrag", "AcceptsPress: " + canReplace);
        return canReplace;

    }

    /**
     * No work is needed on press, because acceptsPress has already done the handle hit test.
     */
    public final void mousePressed(MouseEvent e) {
        // Does nothing.
    }

    /**
     * Ends the handle drag on the replace overlay at the release position.
     */
    public final void mouseReleased(MouseEvent e) {

        MeasureReplaceOverlay m = measureManager.getMeasureReplaceOverlay();
        m.endDrag(viewer.getViewComponent(), e);

    }

    public final void mouseDragged(MouseEvent e) {

        // Rem: DRAGGING can start inside a viewer and continue outside. The
        // viewer that mousePressed was called for is still the one that
        // receives mouseDragged events.

        MeasureOverlay overlay = measureManager.getMeasureOverlay();
        // The overlay is updated before the handle is moved, mirroring the order in acceptsPress.
        overlay.viewerMouseDragged(viewer.getViewComponent(), e);

        MeasureReplaceOverlay m = measureManager.getMeasureReplaceOverlay();
        m.dragMeasureHandle(viewer.getViewComponent(), e);

    }

}
