/*
 * Connects the fence tool to the 3D viewer's measure manager. start puts the manager into
 * free-area mode with construction styling and the current fence shown, and registers this object
 * as measure listener and function listener. The measure callbacks record the latest measured
 * object and its CRS. stop runs when that area is complete, when the measurement is stopped, or
 * when another viewport function is activated. It unregisters, restores the overlay and measure
 * flags, writes the recorded area as fence if it has at least three coordinates, and then resets
 * the fence component's toggle buttons.
 */
package com.torvibex.orbitx.interactive.path3D.fence;

import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.interactive.path3D.ControlManager;
import com.torvibex.orbitx.interactive.path3D.FenceComponent;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureFunction3D;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureListener;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureMode;
import com.torvibex.orbitx.uif.viewer.measure2.ViewerMeasurement;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

/**
 * Lets the user draw one area in the 3D viewer through the measure manager. On stop, the measured
 * area, converted to the reference CRS of the fence component, becomes the fence.
 */
public final class DrawFenceOn3DMap implements MeasureListener, ViewportFunctionManager.FunctionListener {
    private ControlManager controlManager;
    private Viewer map3DViewer;
    private MeasureFunction3D measureFunction;
    private MeasureManager measureManager;
    /**
     * True between a start that gets past its checks and the next stop; both methods use it to
     * ignore repeated calls.
     */
    private boolean drawing;
    /**
     * Latest object reported by the manager; cleared in stop so the next session starts without an
     * area.
     */
    private SpatialObject measuredObject;
    /**
     * CRS the measured object was drawn in; stop uses it as source CRS of the conversion and as
     * fallback target CRS.
     */
    private String measureCrs;

    public DrawFenceOn3DMap(ControlManager controlManager) {
        this.controlManager = controlManager;
        this.map3DViewer = controlManager.getMap3DViewer();
    }

    public void start() {
        Message.print("DrawFenceOn3DMap", "Activate Function");
        // A repeated start while drawing is ignored, so the listeners are added only once.
        if (drawing) {
            return;
        }
        // Without a viewer, drawing stays false and the caller resets its button.
        if (map3DViewer == null) {
            Message.printWarning("DrawFenceOn3DMap", "3D-Map viewer not found");
            return;
        }
        measureFunction = controlManager.getMeasureFunction3D();
        measureManager = controlManager.getDesktop().getMeasureManager();
        drawing = true;
        measureManager.addMeasureListener(this);
        controlManager.getViewportFunctionManager3D().addListener(this);
        measureFunction.setTextStopMeasureItem(Settings.getLanguage("interactive.path3d.fence.draw_3d_map.item.stop", "Stop Fence"));
        // The overlay styling is applied after the manager has started; stop resets it with
        // resetGraphicAttributes.
        measureManager.start(MeasureMode.MODE_AREA_FREE);
        measureManager.getMeasureOverlay().setExternColor(ControlManager.getConstructionColor());
        measureManager.getMeasureOverlay().setExternFillColor(ControlManager.getConstructionFillColor());
        measureManager.getMeasureOverlay().setExternStroke(ControlManager.getConstructionStroke());
        measureManager.getMeasureOverlay().setExternOutlineStroke(ControlManager.getConstructionOutlineStroke());
        measureManager.getMeasureOverlay().setExternComposite(ControlManager.getConstructionComposite());
        measureManager.getMeasureOverlay().setExternFillComposite(ControlManager.getConstructionFillComposite());
        measureManager.getMeasureOverlay().setExternImageOverlay(ControlManager.getConstructionImage());
        // Shows the current fence in the viewer while drawing.
        FenceController.showMeasurementsInViewer(measureManager, controlManager.getFenceController().getFenceDataSet());
        measureManager.setOneMeasureFunctionActivated(true);
        measureManager.setOutsideMeasureContext(true);
    }

    public void stop() {
        Message.print("DrawFenceOn3DMap", "Deactivate Function");
        // A null viewer means start never set drawing, so there is nothing to tear down.
        if (!drawing || map3DViewer == null) {
            return;
        }
        // Cleared first, so a call back into stop during teardown returns at the guard.
        drawing = false;
        measureManager.removeMeasureListener(this);
        controlManager.getViewportFunctionManager3D().removeListener(this);
        // Clears the custom stop text set in start.
        measureFunction.setTextStopMeasureItem(null);
        measureManager.stop();
        measureManager.getMeasureOverlay().resetGraphicAttributes();
        measureManager.setOneMeasureFunctionActivated(false);
        measureManager.setOutsideMeasureContext(false);
        FenceComponent fenceComponent = controlManager.getFenceComponent();
        // Without a measured area of three corners the fence is left as it was.
        if (measuredObject != null && measuredObject.getPath() != null && measuredObject.getPath().getCoordinateCount() >= 3) {
            // Example: with no reference CRS the target equals measureCrs, and contourTo converts
            // the path to its own CRS.
            String crs = fenceComponent.getReferenceCRS();
            if (crs == null) {
                crs = measureCrs;
            }
            SPath contour = ControlManager.contourTo(measuredObject.getPath(), measureCrs, crs);
            controlManager.getFenceController().setFenceWithSpatialObject(new SpatialArea(contour), crs);
            fenceComponent.informFenceListener(true);
        }
        // Reset even when no fence was written, so a later session cannot reuse an old area.
        measuredObject = null;
        measureCrs = null;
        fenceComponent.clearAllToggleButtons(false, true, false, false);
        fenceComponent.setToggleButtonDrawOn3DMap();
    }

    public boolean isDrawing() {
        return drawing;
    }

    @Override
    public void measuredObject(MeasureManager manager) {
        // Each report overwrites the previous one, so stop uses only the last object reported.
        measuredObject = manager.getMeasureObject();
        measureCrs = manager.getMeasureCRS();
        // One area per session: drawing ends once the area is complete.
        if (measuredObject != null && !manager.getMeasureActive()) {
            stop();
        }
    }

    @Override
    public void measuredPoint(MeasureManager manager, ViewerMeasurement vm) {
    }

    @Override
    public void measuredPositions(MeasureManager manager) {
    }

    @Override
    public void startedMeasure(MeasureManager manager) {
    }

    @Override
    public void stoppedMeasure(MeasureManager manager) {
        // Stopping the measurement from the manager side ends the session; stop returns at once if
        // drawing has already ended.
        stop();
    }

    @Override
    public void deactivatingMeasureFunction(MeasureManager manager) {
    }

    @Override
    public void replaceMeasure(MeasureManager manager) {
    }

    @Override
    public void activatedFunction(ViewportFunctionManager manager) throws Exception {
        // Activating the 3D measure function is part of drawing; any other function ends it.
        if (manager.isActiveFunction(controlManager.getViewportFunctionManager3D().findFunction(MeasureFunction3D.class))) {
            return;
        }
        if (drawing) {
            stop();
        }
    }

    @Override
    public void deactivatingFunction(ViewportFunctionManager manager) throws Exception {
    }

    @Override
    public void triggeringFunction(ViewportFunctionManager manager) throws Exception {
    }
}
