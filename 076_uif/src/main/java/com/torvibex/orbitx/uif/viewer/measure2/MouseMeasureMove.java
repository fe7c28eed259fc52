/*
 * Tracks hover movement over a map viewer during measuring. On each move it updates the measure
 * overlay and the replace mode, tries to select what is under the cursor, copies the selection
 * result into select mode, and refreshes the add-point flag of every MouseMeasureClick gesture
 * registered on this viewer. Leaving the viewer clears the selection and those flags instead. Both
 * paths finish by re-rendering every viewer in the group that has a view position, so handles
 * drawn in other viewers follow the cursor state.
 */
package com.torvibex.orbitx.uif.viewer.measure2;

import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.tool.mouse.MouseGesture;
import com.torvibex.tool.mouse.MouseMove;

import java.awt.event.MouseEvent;
import java.util.ArrayList;

final class MouseMeasureMove extends MouseMove {

    private MapViewer viewer;
    private MeasureManager measureManager;
    private MeasureFunction3D measureFunction;

    MouseMeasureMove(MapViewer viewer, MeasureManager measureManager, MeasureFunction3D measureFunction) {
        this.viewer = viewer;
        this.measureManager = measureManager;
        this.measureFunction = measureFunction;
    }

    @Override
    public final String getName() {
        return "MeasureMove";
    }

    public final boolean isActive() {
        return true;
    }

    public final void mouseEntered(MouseEvent e) {
        // Does nothing
    }

    /**
     * Scans every gesture in this viewer's mouse controller and touches only MouseMeasureClick
     * instances. With clear set, it resets their add-point flag without using the event; otherwise
     * it recomputes the flag from the event position.
     */
    private static void updateClickGestures(MapViewer viewer, MouseEvent e, boolean clear) {

        ViewerComponent viewComponent = viewer.getViewComponent();

        // Loop over all the mouse gestures for this viewer
        ArrayList list = viewComponent.getMouseController().getGestures();
        for (int i = 0; i < list.size(); i++) {

            MouseGesture gesture = (MouseGesture) list.get(i);
            if (gesture instanceof MouseMeasureClick) {

                MouseMeasureClick c = (MouseMeasureClick) gesture;

                if (clear) {

                    c.clearAddPointMode();

                } else {

                    c.updateAddPointMode(viewComponent, e);

                }

            }

        }

    }

    public final void mouseExited(MouseEvent e) {

        // Tells the overlay the cursor left this viewer.
        MeasureOverlay m = measureManager.getMeasureOverlay();
        m.mouseExited(viewer.getViewComponent());

        // We move out of the current viewer. Clear any selections.
        measureManager.clearSelection();
        // Recomputed right after clearing, so select mode turns off unless the manager still
        // reports a selection.
        measureManager.getMeasureState().setMeasureSelectMode(measureManager.hasSelection());

        updateClickGestures(viewer, e, true);

        // Repaint view handle
        MapViewer[] viewerList = measureFunction.getViewerGroup().getViewers();
        // Viewers without a view position are skipped; the others are rendered with render(false).
        for (int i = 0; i < viewerList.length; i++) {

            com.torvibex.orbitx.uif.viewer.MapViewer v = viewerList[i];
            if (v.hasViewPosition()) {
                v.getViewComponent().render(false);
            }

        }

    }

    public final void mouseMoved(MouseEvent e) {

        // Movement reaches the overlay through its handleMouseClick method.
        measureManager.getMeasureOverlay().handleMouseClick(viewer.getViewComponent(), e);

        // Replace mode is refreshed on every move, so a later press can find a draggable handle.
        measureManager.getMeasureReplaceOverlay().updateReplaceMode(viewer.getViewComponent(), e);

        // When moving over the viewer - test if we have a selection.
        measureManager.tryToSelect(viewer, e.getPoint());

        // Update the state.
        measureManager.getMeasureState().setMeasureSelectMode(measureManager.hasSelection());

        // Update the "add-point-mode" of the click gestures of this viewer.
        updateClickGestures(viewer, e, false);

        // Repaint view handle
        MapViewer[] viewerList = measureFunction.getViewerGroup().getViewers();
        // Same repaint loop as in mouseExited.
        for (int i = 0; i < viewerList.length; i++) {

            com.torvibex.orbitx.uif.viewer.MapViewer v = viewerList[i];
            if (v.hasViewPosition()) {
                v.getViewComponent().render(false);
            }

        }

    }

}
