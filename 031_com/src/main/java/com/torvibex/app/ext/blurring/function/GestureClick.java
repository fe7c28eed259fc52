/*
 * Turns mouse clicks in the blur viewer into selection and creation of blur-regions, working on
 * the selection list held by BlurFunction and on the pending new region held by the
 * BlurringManager. acceptsClick decides per event whether the click is taken, and it already
 * clears state on a right click. mouseClicked then acts on the click. A right click discards the
 * pending region and the selection. A ctrl-click toggles the region under the pointer. A plain
 * click selects or deselects a region, or starts or commits a new one when no region is hit. Most
 * paths end by re-rendering the viewers through the manager.
 */
package com.torvibex.app.ext.blurring.function;

import com.torvibex.app.ext.blurring.manager.BlurringManager;
import com.torvibex.app.ext.blurring.objects.BlurRegion;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseClick;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * Mouse-Click gesture
 */
final class GestureClick extends MouseClick {
    // Blur-function
    private BlurFunction blurFunction;
    // Viewer
    private Viewer viewer;

    /**
     * Mouse-Click gesture
     *
     * @param blurFunction Blur Function
     * @param viewer       Viewer
     */
    public GestureClick(BlurFunction blurFunction, Viewer viewer) {
        this.blurFunction = blurFunction;
        this.viewer = viewer;
    }

    /* (non-Javadoc)
     * @see com.torvibex.tool.mouse.MouseGesture#getName()
     */
    @Override
    public final String getName() {
        return "Click";
    }

    /*
     * (non-Javadoc)
     *
     * @see com.torvibex.tool.mouse.MouseGesture#isActive()
     */
    public final boolean isActive() {
        // The gesture always reports active; whether a given click is taken is decided per event
        // in acceptsClick.
        return true;
    }

    /* (non-Javadoc)
     * @see com.torvibex.tool.mouse.MouseClick#acceptsClick(java.awt.event.MouseEvent)
     */
    public final boolean acceptsClick(MouseEvent me) {

        // Right mouse click - delete a new blur-region
        if (SwingUtilities.isRightMouseButton(me)) {
            // On a right click the pending new region, the selection and the render are handled
            // here, before mouseClicked runs. The click is accepted only if a new region was in
            // progress; the clearing happens either way.
            BlurRegion newBlurRegion = blurFunction.getBlurringManager()
                    .getNewBlurRegion(viewer);
            boolean accepts = false;
            if (newBlurRegion != null) {
                accepts = true;
            }
            blurFunction.getBlurringManager().clearNewBlurRegion();
            blurFunction.setSelectedBlurRegion(null);
            blurFunction.getBlurringManager().renderViewers();
            return accepts;
        }

        // Any non-null region reported at a delete-button position makes the gesture decline the
        // click. That click then neither selects nor creates a region.
        BlurRegion deleteBlurRegion = blurFunction.getBlurringManager()
                .insideDeleteButtonBlurRegion(viewer, me.getPoint());
        if (deleteBlurRegion == null) {
            return true;
        }

        return false;
    }

    // ---------- MouseListener ---------------------------------------------
    // //
    public final void mouseClicked(MouseEvent me) {

        // The outer catch logs any failure from the manager calls, so exceptions do not leave the
        // listener. A failure also skips the final render.
        try {

            // Right mouse click
            if (SwingUtilities.isRightMouseButton(me)) {

                // Clear new blur-region
                blurFunction.getBlurringManager().clearNewBlurRegion();

                // Clear selected blur-region list
                blurFunction.setSelectedBlurRegion(null);

                // Render
                blurFunction.getBlurringManager().renderViewers();

                // Returning here skips the left-click logic, since this branch has already
                // re-rendered.
                return;
            }

            // Left mouse click - select/unselect ...

            BlurRegion blurRegion = blurFunction.getBlurringManager()
                    .insideBlurRegion(viewer, me.getPoint());

            // Control mouse button - set/unset blur-region
            if (me.isControlDown()) {

                // Set/unset blur-region selected
                blurFunction.setSelectedBlurRegion(blurRegion);

                // Edit blur-region
                BlurRegion editBlurRegion = blurFunction.getBlurringManager()
                        .getEditBlurRegion(viewer);

                // Check edit blur-region
                if (editBlurRegion != null) {
                    // Only when the region just toggled matches the current edit region is the
                    // edit state dropped. Ctrl-clicking empty space passes null to
                    // setSelectedBlurRegion, which empties the whole selection.
                    if (BlurringManager.sameBlurRegions(editBlurRegion,
                            blurRegion)) {
                        // Clear edit blur-region
                        blurFunction.getBlurringManager().clearEditBlurRegion();
                    }
                }
            } else {
                // Selected blur-region
                if (blurRegion != null) {
                    // Check selected blur-regions
                    ArrayList<BlurRegion> selectedBlurRegions = blurFunction
                            .getSelectedBlurRegions();
                    // Membership is checked with equals rather than identity, and the loop does
                    // not stop at the first match.
                    boolean found = false;
                    if (selectedBlurRegions != null) {
                        // For all selected blur-regions
                        for (int i = 0; i < selectedBlurRegions.size(); i++) {
                            BlurRegion region = selectedBlurRegions.get(i);
                            if (blurRegion.equals(region)) {
                                found = true;
                            }
                        }
                    }
                    // Not found - select
                    if (!found) {
                        // Clear new blur-region
                        blurFunction.getBlurringManager().clearNewBlurRegion();
                        // setSelectedBlurRegion toggles, so the selection is reset with null first
                        // to leave exactly this one region. For example, a selection of {A, B}
                        // followed by a click on C becomes {C}, not {A, B, C}.
                        blurFunction.setSelectedBlurRegion(null);
                        blurFunction.setSelectedBlurRegion(blurRegion);
                    }
                    // Found - deselect
                    else {
                        // Clear new blur-region
                        blurFunction.getBlurringManager().clearNewBlurRegion();
                        // Clicking an already selected region empties the whole selection, not
                        // only that region. For example, {A, B} followed by a click on A becomes
                        // empty.
                        blurFunction.setSelectedBlurRegion(null);
                    }
                }
                // Create a new blur-region
                else {
                    // Empty space was hit: with no pending region a new one is started, otherwise
                    // the pending one is committed.
                    BlurRegion newBlurRegion = blurFunction
                            .getBlurringManager().getNewBlurRegion(viewer);
                    // New blur-region
                    if (newBlurRegion == null) {
                        // This inner catch logs creation errors locally, so the render after the
                        // branches still runs.
                        try {
                            // Single click
                            if (blurFunction.getControlCenter()
                                    .singleClick()) {
                                // Clear selected blur-region
                                blurFunction.setSelectedBlurRegion(null);
                                // Mouse point
                                int x = me.getX();
                                // In single-click mode the region is created from the click point,
                                // then added and cleared at once, so no pending region is left
                                // behind.
                                int y = me.getY();
                                // Display view projection
                                ViewProjection viewProjection = viewer
                                        .getViewComponent()
                                        .getDisplayViewProjection();
                                // Create new a blur-region
                                blurFunction.getBlurringManager()
                                        .createNewBlurRegion(viewer,
                                                viewProjection, x, y);
                                Message.print("GestureClick", "Add new blur region");
                                // Add new blur region
                                blurFunction.getBlurringManager()
                                        .addNewBlurRegion(viewer);
                                // Clear new blur-region
                                blurFunction.getBlurringManager()
                                        .clearNewBlurRegion();
                            } else {
                                // Clear selected blur-region
                                blurFunction.setSelectedBlurRegion(null);
                                // Mouse point
                                int x = me.getX();
                                // In two-click mode a 1x1 rectangle at the click becomes the
                                // pending region. GestureMove.mouseMoved rebuilds it on each move
                                // as the rectangle from the first pressed point to the pointer.
                                // The next plain click on empty space commits it in the branch
                                // below.
                                int y = me.getY();
                                // Bounds
                                Rectangle bounds = new Rectangle(x, y, 1, 1);
                                // Display view projection
                                ViewProjection viewProjection = viewer
                                        .getViewComponent()
                                        .getDisplayViewProjection();
                                blurFunction.getBlurringManager()
                                        .createNewBlurRegion(viewer,
                                                viewProjection, bounds,
                                                me.getPoint());
                            }
                        } catch (Exception e) {
                            Message.printError("GestureClick", e,
                                    "Error while create new blur region");
                        }
                    }
                    // Existing blur-region
                    else {
                        // This second click adds the pending region, then clears it so the next
                        // click starts fresh.
                        Message.print("GestureClick", "Add new blur region");
                        // Add new blur region
                        blurFunction.getBlurringManager().addNewBlurRegion(
                                viewer);
                        // Clear new blur-region
                        blurFunction.getBlurringManager().clearNewBlurRegion();
                    }
                }
            }

            // Render
            blurFunction.getBlurringManager().renderViewers();
        } catch (Exception e) {
            Message.printError("GestureClick", e, "Error during mouse clicked");
        }
    }
}
