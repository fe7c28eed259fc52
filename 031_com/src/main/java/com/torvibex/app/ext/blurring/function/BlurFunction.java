package com.torvibex.app.ext.blurring.function;

import com.torvibex.app.ext.blurring.control.ControlCenter;
import com.torvibex.app.ext.blurring.manager.BlurringManager;
import com.torvibex.app.ext.blurring.objects.BlurRegion;
import com.torvibex.app.ext.blurring.objects.BlurViewer;
import com.torvibex.app.ext.blurring.overlay.DeleteImageOverlay;
import com.torvibex.app.ext.blurring.overlay.DeleteOverlay;
import com.torvibex.app.ext.panorama.client.image.IBlurImageListener;
import com.torvibex.app.ext.panorama.client.image.ImageViewer;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.functions.PanFunction3D;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseController;
import com.torvibex.tool.mouse.MouseGesture;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * Blurring viewport function. The constructor registers overlays and an image listener on the 3D
 * viewer and the image viewer, and only closeThisFunction removes them. activate and deactivate do
 * not touch these registrations.
 */
public final class BlurFunction extends AbstractFunction implements
        ActionListener, IBlurImageListener {

    /** Public static values */
    public static final String MODULE = "BlurFunction";
    public static final String NAME = "Blur";
    /** Private objects and values */
    // Control center
    private ControlCenter controlCenter;
    // Blur viewer
    private BlurViewer blurViewer;
    // Viewer
    private Viewer viewer;
    private ImageViewer imageViewer;
    // Gestures
    // - move x-y
    private GestureMoveXY moveXYGesture;
    // - move z
    private GestureMoveZ moveZGesture;
    // - rotate
    private GestureRotate rotateGesture;
    // - move
    private GestureMove moveGesture;
    // - zoom
    private GestureZoom zoomGesture;
    // - click
    private GestureClick clickGesture;
    // The image function
    private ImageFunction imageFunction;
    // Mouse cursors
    private Cursor defaultCursor;
    // Delete
    private DeleteOverlay deleteOverlay;
    private DeleteImageOverlay deleteImageOverlay;
    // Selected blur-regions
    private ArrayList<BlurRegion> selectedBlurRegions;

    /**
     * The blur function
     *
     * @param controlCenter the control center
     * @param blurViewer the blur viewer
     */
    public BlurFunction(ControlCenter controlCenter, BlurViewer blurViewer) {
        // The control center
        this.controlCenter = controlCenter;
        // The blur viewer
        this.blurViewer = blurViewer;
        // The viewer
        viewer = this.blurViewer.getViewer();
        imageViewer = this.blurViewer.getImageViewer();
        // Gesture - move x-y
        moveXYGesture = new GestureMoveXY(this, viewer);
        // Gesture - move z
        moveZGesture = new GestureMoveZ(this, viewer);
        // Gesture - rotate
        rotateGesture = new GestureRotate(this, viewer);
        // Gesture - move - new or resize a new or locked blur-region
        moveGesture = new GestureMove(this, viewer);
        // Gesture - zoom
        zoomGesture = new GestureZoom(this, viewer);
        // Gesture - click
        clickGesture = new GestureClick(this, viewer);
        // The image function
        imageFunction = new ImageFunction(this, this.blurViewer);
        // Add dynamic view overlay - DeleteOverlay
        Message.print(MODULE, "Add dynamic view overlay 'DeleteOverlay'");
        // Each overlay and listener added here has a matching remove in closeThisFunction. Keep
        // the two lists in step when adding one.
        deleteOverlay = new DeleteOverlay(this, viewer);
        viewer.getViewComponent().addDynamicViewOverlay(deleteOverlay);
        // Add viewport overlay - DeleteImageOverlay
        Message.print(MODULE, "Add viewport overlay 'DeleteImageOverlay'");
        deleteImageOverlay = new DeleteImageOverlay(this,
                this.blurViewer.getPhotoViewer());
        imageViewer.addOverlay(deleteImageOverlay);
        // Add image listener
        imageViewer.addBlurImageListener(this);
    }

    /**
     * Close this viewport function
     */
    public final void closeThisFunction() {
        // Remove dynamic view overlay - DeleteOverlay
        viewer.getViewComponent().removeDynamicViewOverlay(deleteOverlay);
        // Remove viewport overlay - DeleteImageOverlay
        imageViewer.removeOverlay(deleteImageOverlay);
        // Remove image listener
        imageViewer.removeBlurImageListener(this);
    }

    /**
     * Get the control center
     *
     * @return Control center
     */
    public final ControlCenter getControlCenter() {
        return controlCenter;
    }

    /**
     * Get blurring manager
     *
     * @return Blurring manager
     */
    public final BlurringManager getBlurringManager() {
        // Return the blurring manager
        return controlCenter.getBlurringManager();
    }

    /**
     * Get display hotspot list
     *
     * @return Display hotspot list
     */
    public final DisplayHotspotList getDisplayHotspotList() {
        return deleteImageOverlay.getDisplayHotspotList();
    }

    /**
     * Get spatial bounds of the image viewer
     *
     * @return Spatial bounds, or null on error
     */
    public final SpatialBounds getSpatialBounds() {

        // Stays null if the image viewer throws. Callers must handle a null result.
        SpatialBounds bounds = null;

        try {

            bounds = imageViewer.getSpatialBounds();

        } catch (Exception e) {
            Message.printError(MODULE, e, "Error while get spatial bounds");
        }

        return bounds;
    }

    public final ViewportFunctionGroup getGroup() {
        return null;
    }

    public final String getName() {
        return NAME;
    }

    public final void addToToolBar(JToolBar toolBar) {
    }

    public final void addToPopup(JPopupMenu popupMenu) {
    }

    public final void setEnabled(boolean enabled) {
    }

    /**
     * Activate this edit function
     */
    @Override
    public final void activate() {

        // clearGestures drops every gesture from the previous function. Only the gestures added
        // below are active while this function runs.
        MouseController mouseController = viewer.getViewComponent()
                .getMouseController();

        // Clear previous gestures
        mouseController.clearGestures();

        // Get default viewport function
        ViewportFunction viewportFunction = viewer.getDefaultFunction();

        // ----- Viewer function - pan 3D -----
        if (viewportFunction instanceof PanFunction3D) {

            // Only when the default function is PanFunction3D are some of its gestures reused. Any
            // other default function contributes none.
            PanFunction3D panFunction3D = (PanFunction3D) viewportFunction;

            // Get basic gestures
            MouseGesture[] gestures = panFunction3D.getBasicGestures();

            // For all basic gestures - add hotspot click and hover
            for (int i = 0; i < gestures.length; i++) {

                MouseGesture gesture = gestures[i];
                String gestureName = gesture.getName();

                // Names are compared exactly, case-sensitively. Only hotspot click and hover are
                // taken in this pass, so the pan function's own drag gestures are never added.
                if (gestureName.equals("HotspotClick")) {
                    mouseController.addGesture(gesture);
                }

                if (gestureName.equals("HotspotHover")) {
                    mouseController.addGesture(gesture);
                }
            }
        }

        // ----- Blurring -----

        // Gesture - add new or remove a locked blur-region
        mouseController.addGesture(clickGesture);

        // ----- Viewer function - pan 3D -----
        if (viewportFunction instanceof PanFunction3D) {

            // The gesture list is walked a second time so the context menu is added after
            // clickGesture and before the blur drag gestures. This keeps the order of addGesture
            // calls as written.
            PanFunction3D panFunction3D = (PanFunction3D) viewportFunction;

            // Get basic gestures
            MouseGesture[] gestures = panFunction3D.getBasicGestures();

            // For all basic gestures - add context menu
            for (int i = 0; i < gestures.length; i++) {

                MouseGesture gesture = gestures[i];
                String gestureName = gesture.getName();

                if (gestureName.equals("ContextMenu")) {
                    mouseController.addGesture(gesture);
                }
            }
        }

        // ----- Blurring -----

        // Gesture - move x-y
        mouseController.addGesture(moveXYGesture);
        // Gesture - move z
        mouseController.addGesture(moveZGesture);
        // Gesture - rotate
        mouseController.addGesture(rotateGesture);
        // Gesture - move - new or resize a new or locked blur-region
        mouseController.addGesture(moveGesture);
        // Gesture - zoom
        mouseController.addGesture(zoomGesture);

        // Activate viewport function
        imageViewer.setActiveViewportFunction(imageFunction);

        // Clear viewer cursor
        viewer.getViewCursor().clear();

        // Set delete buttons
        setDeleteButtons();
    }

    /**
     * Deactivate this edit function
     */
    public final void deactivate() {

        // Set delete buttons
        setDeleteButtons();
    }

    /**
     * Set delete buttons
     */
    public final void setDeleteButtons() {

        // Check function
        if (viewer.getActiveFunction() == this) {
            // Clear placed buttons
            deleteOverlay.clearPlacedButtons();
            // The buttons are rebuilt from scratch on every call, so calling this again after
            // regions change or the type changes gives a fresh set.
            deleteImageOverlay.clearPlacedButtons();
            // Get selected type
            String type = controlCenter.getType();
            // Set placed buttons
            if (type != null) {
                // Blur region list
                ArrayList<BlurRegion> blurRegions = blurViewer
                        .getBlurRegions();
                // For all blur-regions
                for (int i = 0; i < blurRegions.size(); i++) {

                    // Blur-region
                    BlurRegion blurRegion = blurRegions.get(i);

                    // A region with a null type never matches, because the call is made on the
                    // selected type. A null selected type leaves no buttons at all.
                    String blurRegionType = blurRegion.getType();
                    if (type.equals(blurRegionType)) {
                        // Add delete button
                        DeleteOverlay.Button button = new DeleteOverlay.Button(
                                ControlCenter.getDeleteImage(blurRegion
                                        .getType()), this, blurRegion);
                        // Each matching region gets one button in the viewer overlay and one in
                        // the image overlay. Both are keyed by the region, so both can be removed
                        // by region later.
                        deleteOverlay.addDeleteButton(button, blurRegion);
                        // Add delete image button
                        DeleteImageOverlay.Button imageButton = new DeleteImageOverlay.Button(
                                ControlCenter.getDeleteImage(blurRegion
                                        .getType()), this, blurRegion);
                        deleteImageOverlay.addDeleteButton(imageButton,
                                blurRegion);
                    }
                }
            }
        } else {
            // Clear placed buttons
            deleteOverlay.clearPlacedButtons();
            // This is the path deactivate reaches once the viewer's active function is no longer
            // this. Setting null also detaches imageFunction from the image viewer.
            deleteImageOverlay.clearPlacedButtons();
            // Clear viewport function
            imageViewer.setActiveViewportFunction(null);
        }
    }

    /**
     * Is active function?
     *
     * @return True if active function otherwise false
     */
    public final boolean isActive() {

        if (viewer.getActiveFunction() == this) {
            return true;
        }
        return false;
    }

    /**
     * Get active cursor
     *
     * @return Cursor
     */
    public final Cursor getActiveCursor() {
        // Same value as the default cursor. It is null until setDefaultCursor is first called, for
        // example by GestureMove on a mouse move.
        return defaultCursor;
    }

    /**
     * Get default cursor
     *
     * @return Cursor
     */
    public final Cursor getDefaultCursor() {
        return defaultCursor;
    }

    /**
     * Set default cursor
     *
     * @param cursor Cursor
     */
    public final void setDefaultCursor(Cursor cursor) {
        defaultCursor = cursor;
    }

    /**
     * Get the first selected blur-region
     *
     * @return Selected blur-region
     */
    public final BlurRegion getSelectedBlurRegion() {

        // The first region in insertion order. Returns null both when nothing was ever selected
        // and when the list is empty.
        if (selectedBlurRegions == null) {
            return null;
        }
        if (selectedBlurRegions.size() == 0) {
            return null;
        }

        return selectedBlurRegions.get(0);
    }

    /**
     * Get selected blur-regions
     *
     * @return Selected blur-regions
     */
    public final ArrayList<BlurRegion> getSelectedBlurRegions() {
        // This is the live list, not a copy, and may be null. Changing it changes the selection.
        return selectedBlurRegions;
    }

    /**
     * Set selected blur-region
     *
     * @param blurRegion Selected blur-region
     */
    public final void setSelectedBlurRegion(BlurRegion blurRegion) {

        // This is toggle behaviour, not a plain set. Null clears the whole selection, and a region
        // already in the list is removed. Example: [A], then set(B) gives [A,B], set(A) gives [B],
        // and set(null) gives null.
        if (blurRegion == null) {
            selectedBlurRegions = null;
        } else {
            if (selectedBlurRegions == null) {
                selectedBlurRegions = new ArrayList<BlurRegion>();
            }
            if (selectedBlurRegions.contains(blurRegion)) {
                selectedBlurRegions.remove(blurRegion);
            } else {
                selectedBlurRegions.add(blurRegion);
            }
        }
    }

    /**
     * Resize is active?
     *
     * @return True if resize is active, otherwise false
     */
    public final boolean isResize() {

        // Return if resize is active
        return moveGesture.isResize();
    }

    /**
     * Remove place button
     *
     * @param blurRegion Blur-region
     */
    public final void removePlacedButton(BlurRegion blurRegion) {
        // Viewer
        deleteOverlay.removePlacedButton(blurRegion);
        // Image
        deleteImageOverlay.removePlacedButton(blurRegion);
    }

    /**
     * Clear placed buttons
     */
    public final void clearPlacedButtons() {
        // Viewer
        deleteOverlay.clearPlacedButtons();
        // Image
        deleteImageOverlay.clearPlacedButtons();
    }

    // ---------- ActionListener ------------------------------------------- //
    @Override
    public final void actionPerformed(ActionEvent ae) {

        // --- DeleteOverlay.Button : remove blur-region ---
        Object source = ae.getSource();
        // --- Viewer ---
        if (source instanceof DeleteOverlay.Button) {
            // Button
            DeleteOverlay.Button button = (DeleteOverlay.Button) source;
            // The region is matched by identity against the viewer's current list. A button whose
            // region is no longer listed deletes nothing.
            BlurRegion blurRegionExternal = button.getBlurRegion();
            // Blur-region list
            ArrayList<BlurRegion> blurRegions = blurViewer.getBlurRegions();
            // For all blur-regions
            for (int i = 0; i < blurRegions.size(); i++) {
                // Blur-region
                BlurRegion blurRegionInternal = blurRegions.get(i);
                // Both overlays' buttons for the region are removed before the region itself is
                // deleted, so neither overlay keeps a button for a deleted region.
                if (blurRegionExternal == blurRegionInternal) {
                    deleteOverlay.removePlacedButton(blurRegionInternal);
                    deleteImageOverlay.removePlacedButton(blurRegionInternal);
                    // Remove blur-region
                    controlCenter.deleteBlurRegion(blurRegionInternal);
                }
            }
        }
        // --- Image ---
        if (source instanceof DeleteImageOverlay.Button) {
            // Button
            DeleteImageOverlay.Button button = (DeleteImageOverlay.Button) source;
            // Same handling as for the viewer button. A delete from either overlay removes the
            // buttons in both.
            BlurRegion blurRegionExternal = button.getBlurRegion();
            // Blur-region list
            ArrayList<BlurRegion> blurRegions = blurViewer.getBlurRegions();
            // For all blur-regions
            for (int i = 0; i < blurRegions.size(); i++) {
                // Blur-region
                BlurRegion blurRegionInternal = blurRegions.get(i);
                if (blurRegionExternal == blurRegionInternal) {
                    deleteOverlay.removePlacedButton(blurRegionInternal);
                    deleteImageOverlay.removePlacedButton(blurRegionInternal);
                    // Remove blur-region
                    controlCenter.deleteBlurRegion(blurRegionInternal);
                }
            }
        }
    }

    // ---------- ImageListener -------------------------------------------- //
    @Override
    public final void clearImageViewer(ImageViewer imageViewer) {

        // Events from other image viewers are ignored. Only the one taken from blurViewer clears
        // the selected, edit and new regions.
        if (this.imageViewer == imageViewer) {
            // Clear selected blur-region
            controlCenter.getBlurringManager().clearSelectedBlurRegions();
            // Clear edit blur-region
            controlCenter.getBlurringManager().clearEditBlurRegion();
            // Clear new blur-region
            controlCenter.getBlurringManager().clearNewBlurRegion();
        }
    }

    @Override
    public final void writeBlurDescriptions(ImageViewer imageViewer,
            ArrayList<ObjectWrapper> objectWrappers) {
        // Descriptions are written only for this function's own image viewer.
        if (this.imageViewer == imageViewer) {
            controlCenter.getBlurringExtension()
                    .writeBlurDescriptionsWithPhotoWrappers(objectWrappers);
        }
    }
}
