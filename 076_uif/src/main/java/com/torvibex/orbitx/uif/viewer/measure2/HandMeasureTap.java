/*
 * Handles a one-touch tap on the map viewer while measuring and turns it into a recorded
 * measurement point. A tap is ignored unless the measure manager accepts measure clicks, and goes
 * to doSelect when the manager has a selection. Otherwise it builds a measurement at the tap
 * pixel, falling back to ground measurements when needed. It drops the measurement if DrawUtil
 * reports it already exists, snaps it when a snap point is found, and records it with replace mode
 * switched off.
 */
package com.torvibex.orbitx.uif.viewer.measure2;

import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.measure2.draw.DrawUtil;
import com.torvibex.orbitx.uif.viewer.measure2.model.SnapPoint;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.HandClick;
import com.torvibex.tool.mouse.touch.FTouch;
import com.torvibex.tool.mouse.touch.FTouchEvent;

import java.awt.Point;

/**
 * Make a simple click
 */
public class HandMeasureTap extends HandClick {
    private MapViewer mapViewer;
    private MeasureManager measureManager;

    HandMeasureTap(MapViewer mapViewer, MeasureManager measureManager) {
        this.mapViewer = mapViewer;
        this.measureManager = measureManager;
    }

    public String getName() {
        return "MeasureTap";
    }

    public boolean isActive() {
        return true;
    }

    public int getTouchCount() {
        return 1;
    }

    public void abort() {
    }

    @Override
    public boolean acceptsPress(FTouchEvent tev) {
        return true;
    }

    public void surfaceClicked(FTouchEvent tev) {
        // Only accept a measure click after measure initialization
        if (!measureManager.acceptsMeasureClick()) {
            Message.printWarning("HandMeasureTap", "Don't accept any measure tap");
            return;
        }

        // Check for editing feature!
        if (measureManager.hasSelection()) {
            // The tap is used for selection instead of measuring, and no point is recorded.
            measureManager.doSelect();
            return;
        }

        // Forget the deactivating line operation
        measureManager.setMeasureActive(true);

        // Only the first touch is used. Its position is cast to int pixel coordinates for
        // createMeasurement.
        FTouch t = tev.getTouches().get(0);
        Point position = t.getPosition();

        // A classic click
        boolean showInformationDialog = measureManager.canShowWarning();
        Message.printDebug("HandMeasureTap", "Click: " + position.getX() + "," + position.getY());
        // canShowWarning decides whether createMeasurement may show an information dialog.
        ViewerMeasurement measurement = MeasureFunction3D.createMeasurement(measureManager, mapViewer,
                (int) position.getX(), (int) position.getY(), true, showInformationDialog);

        // unable to create viewer measurement
        if (measurement == null) {
            Message.printWarning("HandMeasureTap", "Unable to create a viewer measurement");

            // check for ground place holders
            measurement = MeasureManager.tryToCreateViewerMeasurementWhenGroundMeasurements(measureManager, mapViewer, position);
            // When the ground fallback also yields nothing, the tap is dropped without a point.
            if (measurement == null) return;

            Message.print("HandMeasureTap", "Viewer measurement is created when using ground-measure-function.");
        }

        // prevent double recording of point
        if (DrawUtil.existingMeasurement(measureManager, mapViewer, measurement)) {
            Message.printWarning("HandMeasureTap", "Viewer measurement already available");
            return;
        }

        // search for snap
        SnapPoint snapPoint = measureManager.snapTo(mapViewer.getViewComponent(), position, measurement, true);
        // A snap replaces the measurement's world position and pixel with those of the snap point
        // and stores the snap itself, so the recorded point is the snapped one.
        if (snapPoint != null) {
            Message.print("HandMeasureTap", "We have a snap position!");
            measurement.setWorldPosition(snapPoint.getWorldPosition());
            measurement.setPixel(snapPoint.getPixel());
            measurement.setSnap(snapPoint);
        }

        //  recording of point
        measureManager.getMeasureState().setMeasureReplaceMode(false);
        // Replace mode is cleared just before recording, so this point is always recorded with
        // replace mode off, whatever its earlier value.
        measureManager.measuredPoint(measurement);
    }
}
