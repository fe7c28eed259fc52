package com.torvibex.orbitx.uif.viewer.cursor;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.functions.GamepadHandler;
import com.torvibex.orbitx.uif.viewer.functions.GamepadNavigation;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureFunction3D;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.ViewerMeasurement;
import com.torvibex.tool.gamepad.AGamepad;
import com.torvibex.tool.gamepad.ButtonMapping;
import com.torvibex.tool.message.Message;

/**
 *
 * Navigation on configured gamepad associated with a floating mark.
 *
 * This navigation is controlled by the configured gamepad currently being on a
 * viewer.
 *
 */
public final class FloatingMarkNavigation implements GamepadNavigation {

    /** Measure manager, responsible for management of measuring process */
    private MeasureManager measureManager;

    /**
     *
     * @param measureManager Measure manager, responsible for management of measuring process
     */
    public FloatingMarkNavigation(MeasureManager measureManager) {
        this.measureManager = measureManager;
    }

    /** Perform action associated with the pressed button of the configured gamepad.
     *
     * Default navigation, in case the specific pressed button does not match any function.
     *
     * @param gamepadHandler Gamepad handler, being the handler of which the viewer is
     * currently active with the configured gamepad
     * @param gamepad Current status of the configured gamepad
     * @param button Number of pressed button
     * @param type Gamepad configuration value used to look up the button mapping
     */
    @Override
    public final void buttonPressed(GamepadHandler gamepadHandler,
            AGamepad gamepad, int button, int type) {
        // The first matching mapping wins, so if two mappings return the same button number only
        // the earlier action runs. Buttons with no match go to the default navigation.
        if (button == ButtonMapping.getLeftStick(type)) {
            resetFloatingMark(gamepadHandler);
        } else if (button == ButtonMapping.getRightStick(type)) {
            setFloatingMarkOnGroundHeight(gamepadHandler);
        } else if (button == ButtonMapping.getRightCrossUp(type)) {
            measureFloatingMark(gamepadHandler);
        } else if (button == ButtonMapping.getSelect(type)) {
            stopMeasuring(gamepadHandler);
        } else if (button == ButtonMapping.getRightCrossDown(type)) {
            restartMeasuring(gamepadHandler);
        } else if (button == ButtonMapping.getStart(type)) {
            tryCopyToFeature(gamepadHandler);
        } else if (button == ButtonMapping.getRightCrossRight(type)) {
            nextMeasureFunction(gamepadHandler);
        } else if (button == ButtonMapping.getRightCrossLeft(type)) {
            previousMeasureFunction(gamepadHandler);
        } else if (button == ButtonMapping. getSync(type)) {
            // Clear floating mark
            clearFloatingMark(gamepadHandler);
        } else {
            // Default navigation
            gamepadHandler.getDefaultNavigation().buttonPressed(
                        gamepadHandler, gamepad, button, type);
        }
    }

    /** Release the effect of the pressed button of the configured gamepad.
     *
     * @param gamepadHandler Gamepad handler, being the handler of which the viewer is
     * currently active with the configured gamepad
     * @param gamepad Current status of the configured gamepad
     * @param button Number of released button
     * @param type Gamepad configuration value used to look up the button mapping
     */
    @Override
    public final void buttonReleased(
            GamepadHandler gamepadHandler, AGamepad gamepad, int button, int type) {
        // Buttons handled by this navigation do nothing on release
        if (button == ButtonMapping.getLeftStick(type)) {
        } else if (button == ButtonMapping.getRightStick(type)) {
        } else if (button == ButtonMapping.getRightCrossUp(type)) {
        } else if (button == ButtonMapping.getSelect(type)) {
        } else if (button == ButtonMapping.getRightCrossDown(type)) {
        } else if (button == ButtonMapping.getStart(type)) {
        } else if (button == ButtonMapping.getRightCrossRight(type)) {
        } else if (button == ButtonMapping.getRightCrossLeft(type)) {
        } else if (button == ButtonMapping.getSync(type)) {
        } else {
            // Default navigation
            gamepadHandler.getDefaultNavigation().buttonReleased(
                        gamepadHandler, gamepad, button, type);
        }
    }

    /**
     * Move the floating mark in function of the left joystick and the left
     * front buttons currently being pressed, else use the default navigation.
     *
     * @param gamepadHandler Gamepad handler
     * @param gamepad Gamepad configuration
     * @param buttonFrontBufferActive Buttons front buffer. Button value is True if
     * the button is currently being pressed, else False
     * @param type Gamepad configuration value used to look up the button mapping
     * @param timeSinceActive Passed to the default navigation
     */
    @Override
    public final boolean moveViewer(
            GamepadHandler gamepadHandler, AGamepad gamepad,
            boolean[] buttonFrontBufferActive, int type, double timeSinceActive) {

        // Without an active viewer, nothing moves: this returns false and the default navigation
        // is not tried.
        MapViewer viewer = gamepadHandler.getActiveViewer();
        if (viewer == null) {
            return false;
        }
        ViewProjection view = viewer.getViewComponent().getDisplayViewProjection();
        OPoint3D mark = viewer.getFloatingMark();
        // With no floating mark or no projection, the sticks fall through to the default
        // navigation and move the view instead.
        if (mark != null && view != null) {
            // Start position, compared at the end to decide whether any input moved the mark.
            OPoint3D mark0 = mark;

            // Step based on pixel size at the mark distance from the view origin
            double axeSensitivity = 2 * view.getRaster().getPixelSizeAtDistance(
                    mark.getDistance(view.getOrigin()));

            // Move to left/right and up/down
            double axeValue;
            // Stick values between -0.3 and 0.3 are a dead zone. Past it, the mark moves one fixed
            // step per call whatever the deflection, so speed follows the call rate. Example:
            // pixel size 0.01 at the mark's distance gives a 0.02 step.
            axeValue = gamepad.axesValue(ButtonMapping.getLeftVerticalAxis(type));
            if (axeValue < -0.3) {
                mark = mark.addScaled(view.getUpVector(), axeSensitivity);
            } else if (axeValue > 0.3) {
                mark = mark.addScaled(view.getUpVector(), -axeSensitivity);
            }
            // Negative horizontal values move the mark against the right vector; negative vertical
            // values move it along the up vector.
            axeValue = gamepad.axesValue(ButtonMapping.getLeftHorizontalAxis(type));
            if (axeValue < -0.3) {
                mark = mark.addScaled(view.getRightVector(), -axeSensitivity);
            } else if (axeValue > 0.3) {
                mark = mark.addScaled(view.getRightVector(), axeSensitivity);
            }

            // Move to front/back, same speed independent of mark distance
            if (buttonFrontBufferActive[ButtonMapping.getLeftFrontTop(type)]) {
                // Front/back uses a fixed 0.2 step per call along the forward vector. Top moves
                // against it and bottom along it. The buttons are looked up by mapped index, so
                // the buffer must cover that index.
                mark = mark.addScaled(view.getForwardVector(), -0.2);
            }
            if (buttonFrontBufferActive[ButtonMapping.getLeftFrontBottom(type)]) {
                mark = mark.addScaled(view.getForwardVector(), 0.2);
            }

            // Update floating mark if it has moved
            if (!mark.isEqual(mark0)) {
                // Returning true after a move skips the default navigation, so the same input
                // never also moves the view.
                viewer.setFloatingMark(mark);
                // The measure state gets the new position only while a 3D measure function is
                // active.
                updateMeasureMouse(mark, gamepadHandler);
                viewer.getViewComponent().render(true);
                Message.print("FloatingMarkNavigation",
                        "Updated floating mark to " + mark);
                return true;
            }
        }

        // Default navigation
        return gamepadHandler.getDefaultNavigation().moveViewer(
                    gamepadHandler, gamepad, buttonFrontBufferActive,
                    type, timeSinceActive);
    }

    /** Place the floating mark in front of the view origin */
    private static void resetFloatingMark(GamepadHandler gamepadHandler) {
        Message.print("FloatingMarkNavigation", "Resetting floating mark");
        MapViewer viewer = gamepadHandler.getActiveViewer();
        if (viewer == null) {
            Message.print("FloatingMarkNavigation", "No active viewer");
            return;
        }
        ViewProjection view = viewer.getViewComponent().getDisplayViewProjection();
        if (view == null) {
            Message.print("FloatingMarkNavigation", "No view projection");
            return;
        }
        // View-space point 5 units along the view axis, converted in place to world coordinates.
        OPoint3D mark = new OPoint3D(0.0, 0.0, 5.0, true);
        view.viewToWorld(mark, mark);
        viewer.setFloatingMark(mark);
        viewer.getViewComponent().render(true);
        Message.print("FloatingMarkNavigation", "Reset floating mark to " + mark);
    }

    /** Place the floating mark where the ray through the view center meets the ground height */
    private static void setFloatingMarkOnGroundHeight(GamepadHandler gamepadHandler) {
        Message.print("FloatingMarkNavigation", "Set floating mark on ground height");
        MapViewer viewer = gamepadHandler.getActiveViewer();
        if (viewer == null) {
            Message.print("FloatingMarkNavigation", "No active viewer");
            return;
        }
        ViewProjection view = viewer.getViewComponent().getDisplayViewProjection();
        if (view == null) {
            Message.print("FloatingMarkNavigation", "No view projection");
            return;
        }
        // Without a ground height the current mark is left unchanged.
        Double groundHeight = viewer.getGroundHeight();
        if (groundHeight == null) {
            Message.print("FloatingMarkNavigation", "No ground height");
            return;
        }
        double centerX = view.getWidth() / 2;
        double centerY = view.getHeight() / 2;
        OLine3D ray = OLine3D.create();
        // Ray from the view through the center pixel of the projection.
        view.pixelToWorld(centerX, centerY, ray);
        OPoint3D mark = new OPoint3D(0.0, 0.0, 0.0, true);
        // The mark becomes the point on that ray at z equal to the ground height.
        ray.getPointAtZTo(groundHeight, mark);
        viewer.setFloatingMark(mark);
        viewer.getViewComponent().render(true);
        Message.print("FloatingMarkNavigation", "Set floating mark to " + mark);
    }

    /** Add a measurement at the floating mark to the active 3D measure function */
    private static void measureFloatingMark(GamepadHandler gamepadHandler) {
        Message.print("FloatingMarkNavigation", "Measure point");
        MapViewer viewer = gamepadHandler.getActiveViewer();
        if (viewer == null) {
            Message.print("FloatingMarkNavigation", "No active viewer");
            return;
        }
        ViewProjection view = viewer.getViewComponent().getDisplayViewProjection();
        if (view == null) {
            Message.print("FloatingMarkNavigation", "No view projection");
            return;
        }
        OPoint3D mark = viewer.getFloatingMark();
        if (mark == null) {
            Message.print("FloatingMarkNavigation", "No floating mark");
            return;
        }
        // This only works when the active function is a 3D measure function; otherwise the button
        // only logs.
        if (viewer.getActiveFunction() instanceof MeasureFunction3D) {
            MeasureFunction3D measureFunction = (MeasureFunction3D) viewer.getActiveFunction();
            // The measurement carries both the world mark and its pixel in the current projection.
            OPoint3D pixel = OPoint3D.create();
            view.worldToPixel(mark, pixel);
            measureFunction.addMeasurement(new ViewerMeasurement(viewer, view, pixel, mark));
            viewer.getViewComponent().render(true);
            Message.print("FloatingMarkNavigation", "Added floating-mark measurement " + mark);
        }
    }

    private static void stopMeasuring(GamepadHandler gamepadHandler) {
        Message.print("FloatingMarkNavigation", "Stop measuring");
        MapViewer viewer = gamepadHandler.getActiveViewer();
        if (viewer == null) {
            Message.print("FloatingMarkNavigation", "No active viewer");
            return;
        }
        // Stopping applies only to a 3D measure function; other active functions are left alone.
        if (viewer.getActiveFunction() instanceof MeasureFunction3D) {
            ((MeasureFunction3D) viewer.getActiveFunction()).stopMeasure();
            viewer.getViewComponent().render(true);
            Message.print("FloatingMarkNavigation", "Measuring stopped");
        }
    }

    private void restartMeasuring(GamepadHandler gamepadHandler) {
        Message.print("FloatingMarkNavigation", "Restart measuring");
        MapViewer viewer = gamepadHandler.getActiveViewer();
        if (viewer == null) {
            Message.print("FloatingMarkNavigation", "No active viewer");
            return;
        }
        if (viewer.getActiveFunction() instanceof MeasureFunction3D) {
            // Restart goes through the measure manager, but only while a 3D measure function is
            // active.
            measureManager.restartMeasuring();
            viewer.getViewComponent().render(true);
            Message.print("FloatingMarkNavigation", "Measuring restarted");
        }
    }

    private void tryCopyToFeature(GamepadHandler gamepadHandler) {
        Message.print("FloatingMarkNavigation", "Copy to feature");
        MapViewer viewer = gamepadHandler.getActiveViewer();
        if (viewer == null) {
            Message.print("FloatingMarkNavigation", "No active viewer");
            return;
        }
        if (viewer.getActiveFunction() instanceof MeasureFunction3D) {
            // Copying is delegated to the measure manager, which decides whether a feature is
            // produced.
            measureManager.tryCopyToFeature();
            viewer.getViewComponent().render(true);
            Message.print("FloatingMarkNavigation", "Feature is copied");
        }
    }

    private void nextMeasureFunction(GamepadHandler gamepadHandler) {
        Message.print("FloatingMarkNavigation", "Next measure function");
        MapViewer viewer = gamepadHandler.getActiveViewer();
        if (viewer == null) {
            Message.print("FloatingMarkNavigation", "No active viewer");
            return;
        }
        if (viewer.getActiveFunction() instanceof MeasureFunction3D) {
            // true selects the next measure function; previous uses false.
            measureManager.activateMeasureFunction(true);
        }
    }

    private void previousMeasureFunction(GamepadHandler gamepadHandler) {
        Message.print("FloatingMarkNavigation", "Previous measure function");
        MapViewer viewer = gamepadHandler.getActiveViewer();
        if (viewer == null) {
            Message.print("FloatingMarkNavigation", "No active viewer");
            return;
        }
        if (viewer.getActiveFunction() instanceof MeasureFunction3D) {
            measureManager.activateMeasureFunction(false);
        }
    }

    private static void clearFloatingMark(GamepadHandler gamepadHandler) {
        Message.print("FloatingMarkNavigation", "Clear floating mark");
        MapViewer viewer = gamepadHandler.getActiveViewer();
        if (viewer == null) {
            Message.print("FloatingMarkNavigation", "No active viewer");
            return;
        }
        // With the mark cleared, moveViewer falls back to the default navigation until the mark is
        // reset or placed on the ground height.
        viewer.setFloatingMark(null);
        viewer.getViewComponent().render(true);
    }

    /** Pass the moved floating mark to the measure state while a 3D measure function is active */
    private void updateMeasureMouse(OPoint3D mark, GamepadHandler gamepadHandler) {
        // A null mark is ignored so the measure state never receives one.
        if (mark == null) {
            return;
        }
        MapViewer viewer = gamepadHandler.getActiveViewer();
        if (viewer == null) {
            Message.print("FloatingMarkNavigation", "No active viewer");
        } else if (viewer.getActiveFunction() instanceof MeasureFunction3D) {
            // The measure state gets its own copy of the mark.
            measureManager.getMeasureState().setMouseGamepad(mark.copy(true));
        }
    }

}
