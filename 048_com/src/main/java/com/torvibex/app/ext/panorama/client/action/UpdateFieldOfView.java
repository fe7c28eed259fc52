package com.torvibex.app.ext.panorama.client.action;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewport.KeyboardManager;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;

/**
 * Registers six keyboard actions, four fixed FOV presets and two relative steps. Each one is
 * applied to every viewer of the panorama viewer.
 */
public final class UpdateFieldOfView implements ToolAction.ConsumerListener {

    /**
     * The panorama viewer which listens to modifications
     */
    private PanoramaViewer panoramaViewer;

    /**
     * The action to update the field of view.
     */
    private ToolAction fov25Action;

    /**
     * The action to update the field of view.
     */
    private ToolAction fov50Action;

    /**
     * The action to update the field of view.
     */
    private ToolAction fov75Action;

    /**
     * The action to update the field of view.
     */
    private ToolAction fov100Action;

    /**
     * The action to update the field of view.
     */
    private ToolAction fovZoomInAction;

    /**
     * The action to update the field of view.
     */
    private ToolAction fovZoomOutAction;


    /**
     * Activate the action (to update the FOV).
     *
     * @param panoramaViewer The panorama viewer which listens to modifications.
     */
    public UpdateFieldOfView(PanoramaViewer panoramaViewer) {
        super();
        this.panoramaViewer = panoramaViewer;

        // initialize the actions
        KeyboardManager keyboardManager = this.panoramaViewer.getKeyboardManager();
        // FOV 25 degrees
        fov25Action = ToolActionFactory.create("", "ext_panorama.image_fov_25", "FOV 25", null, this);
        // The same instance is kept in its field, because actionPerformed2 compares against it by
        // identity.
        keyboardManager.add(fov25Action);
        // FOV 50 degrees
        fov50Action = ToolActionFactory.create("", "ext_panorama.image_fov_50", "FOV 50", null, this);
        keyboardManager.add(fov50Action);
        // FOV 75 degrees
        fov75Action = ToolActionFactory.create("", "ext_panorama.image_fov_75", "FOV 75", null, this);
        keyboardManager.add(fov75Action);
        // FOV 100 degrees
        fov100Action = ToolActionFactory.create("", "ext_panorama.image_fov_100", "FOV 100", null, this);
        keyboardManager.add(fov100Action);
        // FOV Zoom In
        fovZoomInAction = ToolActionFactory.create("", "ext_panorama.image_fov_zoom_in", "FOV Zoom In", null, this);
        keyboardManager.add(fovZoomInAction);
        // FOV Zoom Out
        fovZoomOutAction = ToolActionFactory.create("", "ext_panorama.image_fov_zoom_out", "FOV Zoom Out", null, this);
        keyboardManager.add(fovZoomOutAction);
    }

    /**
     * Update the FOV
     *
     * @param relativeValue true if the value is relative to the current FOV
     * @param fov           If the value is relative, it is the value to add;
     *                      else it is the FOV.
     * @return true
     */
    private static boolean applyFieldOfView(PanoramaViewer panoramaViewer, boolean relativeValue, double fov) {
        Viewer[] viewerArray = panoramaViewer.getViewers();
        for (int i = 0; i < viewerArray.length; i++) {
            // Free-moving viewers keep their field of view.
            Viewer viewer = viewerArray[i];

            // update only if the panorama is not free-moving
            if (!viewer.isFreeMoving()) {
                // A relative change adds to the current value. For example, a FOV of 60 with zoom
                // in (-10) becomes 50. No bound is applied here.
                if (relativeValue) {

                    // get the old field of view
                    double oldFov = viewer.getViewFOV();

                    // set the pan, tilt, and fov
                    viewer.setViewAngles(viewer.getViewPan(), viewer.getViewTilt(), oldFov + fov);
                } else {
                    // change the field of view
                    viewer.setViewAngles(viewer.getViewPan(), viewer.getViewTilt(), fov);
                }
            }
        }

        // Always true, even when nothing changed because the array is empty or every viewer is
        // free-moving.
        return true;
    }

    /**
     * The result of actionPerformed2 is discarded here.
     */
    public final void actionPerformed(ToolAction toolAction) {
        this.actionPerformed2(toolAction);
    }

    public final boolean actionPerformed2(ToolAction toolAction) {
        // Actions are matched by identity with the instances created in the constructor. Any other
        // action returns false.
        if (toolAction == fov25Action) {
            Message.print("UpdateFieldOfView", "Action : " + toolAction.getLabel());

            return applyFieldOfView(panoramaViewer, false, 25);
        } else if (toolAction == fov50Action) {
            Message.print("UpdateFieldOfView", "Action : " + toolAction.getLabel());

            return applyFieldOfView(panoramaViewer, false, 50);
        } else if (toolAction == fov75Action) {
            Message.print("UpdateFieldOfView", "Action : " + toolAction.getLabel());

            return applyFieldOfView(panoramaViewer, false, 75);
        } else if (toolAction == fov100Action) {
            Message.print("UpdateFieldOfView", "Action : " + toolAction.getLabel());

            return applyFieldOfView(panoramaViewer, false, 100);
        } else if (toolAction == fovZoomInAction) {
            Message.print("UpdateFieldOfView", "Action : " + toolAction.getLabel());

            // Zoom in narrows the field of view by 10, and zoom out widens it by 10.
            return applyFieldOfView(panoramaViewer, true, -10);
        } else if (toolAction == fovZoomOutAction) {
            Message.print("UpdateFieldOfView", "Action : " + toolAction.getLabel());

            return applyFieldOfView(panoramaViewer, true, 10);
        }
        return false;
    }
}
