/*
 * Runs path drawing on the 3D map through the desktop's measure manager and turns the measured
 * object into the controller's path. start registers the object as measure listener and as
 * listener of the 3D function manager, starts measuring, applies the construction styles to the
 * measure overlay and shows the current path dataset; the drawing flag makes repeated start or
 * stop calls no-ops. measuredObject keeps the latest measured object and its CRS and calls stop
 * once the manager reports measuring inactive. stop detaches, resets the overlay and, if an object
 * was measured, converts its path to the path component's reference CRS and sets it as a
 * SpatialLine.
 */
package com.torvibex.orbitx.interactive.path3D.path;

import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.interactive.path3D.ControlManager;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureFunction3D;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureListener;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.ViewerMeasurement;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

/**
 * Draw-Path-On-3D-Map
 */
public class DrawPathOn3DMap
   implements MeasureListener,
              ViewportFunctionManager.FunctionListener {
    private ControlManager controlManager;

    /**
     * Fetched once in the constructor; when null, start returns before setting drawing, so stop
     * then does nothing either.
     */
    private Viewer map3DViewer;
    private MeasureFunction3D measureFunction;
    private MeasureManager measureManager;

    private boolean drawing;

    /**
     * Last object reported by the measure manager and the CRS its coordinates are in; both are
     * cleared at the end of stop.
     */
    private SpatialObject measuredObject;
    private String measureCrs;

    /**
     * Create Draw-Path-On-3D-Map
     *
     * @param controlManager ControlManager
     */
    public DrawPathOn3DMap(ControlManager controlManager) {
        super();

        this.controlManager = controlManager;

        this.map3DViewer = this.controlManager.getMap3DViewer();
    }

    /**
     * Start
     */
    public void start() {
        Message.print(DrawPathOn3DMap.class.getSimpleName(), "Activate Function");
        if (this.drawing) {
            return;
        }

        if (this.map3DViewer == null) {
            Message.printWarning(DrawPathOn3DMap.class.getSimpleName(), "3D-Map viewer not found");
            return;
        }

        // The measure function and manager are fetched on each start, and stop relies on these
        // fields having been set here.
        this.measureFunction = this.controlManager.getMeasureFunction3D();
        this.measureManager = this.controlManager.getDesktop().getMeasureManager();
        Message.print(DrawPathOn3DMap.class.getSimpleName(), "We can start 'Draw on 3D-Map'");
        this.drawing = true;

        this.measureManager.addMeasureListener(this);
        this.controlManager.getViewportFunctionManager3D().addListener(this);

        this.measureFunction.setTextStopMeasureItem(Settings.getLanguage("interactive.path3d.path.draw_3d_map.item.stop", "Stop Path"));

        this.measureManager.start(10);

        this.measureManager.getMeasureOverlay().setExternColor(ControlManager.getConstructionColor());
        this.measureManager.getMeasureOverlay().setExternFillColor(ControlManager.getConstructionFillColor());
        this.measureManager.getMeasureOverlay().setExternStroke(ControlManager.getConstructionStroke());
        this.measureManager.getMeasureOverlay().setExternOutlineStroke(ControlManager.getConstructionOutlineStroke());
        this.measureManager.getMeasureOverlay().setExternComposite(ControlManager.getConstructionComposite());
        this.measureManager.getMeasureOverlay().setExternFillComposite(ControlManager.getConstructionFillComposite());
        this.measureManager.getMeasureOverlay().setExternImageOverlay(ControlManager.getConstructionImage());

        // The current path dataset is passed to the viewer as measurements when drawing starts.
        PathController.showMeasurementsInViewer(this.measureManager, this.controlManager.getPathController().getPathDataSet());

        // Both flags are set back to false in stop.
        this.measureManager.setOneMeasureFunctionActivated(true);
        this.measureManager.setOutsideMeasureContext(true);
    }

    /**
     * Stop
     */
    public void stop() {
        Message.print(DrawPathOn3DMap.class.getSimpleName(), "Deactivate Function");
        if (!this.drawing) {
            return;
        }

        if (this.map3DViewer == null) {
            return;
        }

        // drawing is reset before the cleanup, so a stop call reached again during it returns at
        // the guard.
        this.drawing = false;

        this.measureManager.removeMeasureListener(this);
        this.controlManager.getViewportFunctionManager3D().removeListener(this);

        this.measureFunction.setTextStopMeasureItem(null);

        this.measureManager.stop();
        this.measureManager.getMeasureOverlay().resetGraphicAttributes();

        this.measureManager.setOneMeasureFunctionActivated(false);
        this.measureManager.setOutsideMeasureContext(false);

        // Without a measured object the controller's path is left unchanged.
        if (this.measuredObject != null) {
            // Get the CRS as expected by controller
            String crs = this.controlManager.getPathComponent().getReferenceCRS();
            // The measured path is converted from the measure CRS to the reference CRS the path
            // component expects before it is wrapped as a SpatialLine.
            SPath sPath3 = ControlManager.contourTo(this.measuredObject.getPath(), this.measureCrs, crs);
            SpatialLine spatialObject = new SpatialLine(sPath3);

            this.controlManager.getPathController().setPathWithSpatialObject(false,
                                                                            spatialObject,
                                                                            crs);
            this.controlManager.getPathComponent().informPathListener(true);
        }

        this.measuredObject = null;
        this.measureCrs = null;

        this.controlManager.getPathComponent().clearAllToggleButtons(false, true, false, false, false ,false,
                                                                false, false, false, false, false, false, false, false, false, false, false);
        this.controlManager.getPathComponent().setToggleButtonDrawOn3DMap();
    }

    /**
     * Is-draw-3D?
     *
     * @return boolean
     */
    public boolean isDrawing() {
        return this.drawing;
    }

    @Override
    public void measuredObject(MeasureManager manager) {
        // Each notification overwrites the stored object and CRS, so stop commits the latest one.
        this.measuredObject = manager.getMeasureObject();
        this.measureCrs = manager.getMeasureCRS();

        // Just one object for this kind of measurement
        if (this.measuredObject != null &&
            !manager.getMeasureActive()) {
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
        // Stop edition drawing path on 3D-map
        this.controlManager.getPathComponent().stopDrawOn3DMap();
    }

    @Override
    public void deactivatingMeasureFunction(MeasureManager manager) {
    }

    @Override
    public void replaceMeasure(MeasureManager manager) {
    }

    @Override
    public void activatedFunction(ViewportFunctionManager manager) throws Exception {
        // Activating the 3D measure function itself is part of drawing and is ignored; activating
        // any other function of the 3D manager ends an ongoing drawing.
        if (manager.isActiveFunction(this.controlManager.getViewportFunctionManager3D().findFunction(MeasureFunction3D.class))) {
            return;
        }

        if (!isDrawing()) {
            return;
        }

        stop();
    }

    @Override
    public void deactivatingFunction(ViewportFunctionManager manager) throws Exception {
    }

    @Override
    public void triggeringFunction(ViewportFunctionManager manager) throws Exception {
    }
}
