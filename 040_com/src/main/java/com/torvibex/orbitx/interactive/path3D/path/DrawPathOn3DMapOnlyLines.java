package com.torvibex.orbitx.interactive.path3D.path;

import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.interactive.path3D.ControlManager;
import com.torvibex.orbitx.interactive.path3D.overlay.Thickness3DMapOverlay;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureFunction3D;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureListener;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.ViewerMeasurement;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.message.Message;

/**
 * Lets the user draw one line on the 3D map. The line is handed to the path controller in the
 * reference CRS, and then the session stops itself. Lines are collected in measuredObject.
 */
public class DrawPathOn3DMapOnlyLines implements MeasureListener,
        ViewportFunctionManager.FunctionListener {

    //control manager
    private ControlManager controlManager;
    //viewer
    private Viewer viewer;
    //interactive object used to manage a measure
    private MeasureManager measureManager;
    //true : we dynamically draw a line on a map
    private boolean drawing;
    //object measured on the map (when not null a geometry has been drawn)
    private SpatialObject measureObject;
    //projection of the spatial object
    private String measureCRS;
    //current thickness if not, -1
    private double thickness;

    /**
     * Constructor, with the control manager.
     *
     * @param controlManager control manager
     */
    public DrawPathOn3DMapOnlyLines(ControlManager controlManager) {
        this.controlManager = controlManager;
        // The viewer is read once here. If it is null, start() never registers anything, so stop()
        // also returns early.
        this.viewer = controlManager.getMap3DViewer();
    }

    /**
     * Start the draw on the 3D-Map (only measure-lines).
     */
    public void start() {
        // A second start() while drawing returns here, so listeners and measure settings are not
        // applied twice.
        if (drawing) {//we already drawing
            return;
        }

        if (viewer == null) {
            Message.printWarning("DrawPathOn3DMapOnlyLines", "3D-Map viewer not found");
            return;
        }
        measureManager = controlManager.getDesktop().getMeasureManager();
        Message.print("DrawPathOn3DMapOnlyLines", "We can start 'Draw on 3D-Map (only lines)'");

        // -1 means no thickness yet. Resetting it keeps a value from an earlier session from
        // ending the next session at once.
        thickness = -1.0;
        drawing = true;

        //we listen to the measure manager
        measureManager.addMeasureListener(this);

        //we listen to the measure function
        controlManager.getViewportFunctionManager3D().addListener(this);

        //add the dynamic overlay
        boolean found = false;
        I_ViewportOverlay over;
        // An existing overlay of this type is reused, so only one is ever added by start().
        I_ViewportOverlay[] overlays = viewer.getViewComponent().getDynamicViewOverlays();
        for (int i = 0; i < overlays.length; i++) {
            over = overlays[i];
            if (over instanceof Thickness3DMapOverlay) {
                found = true;
            }
        }
        if (!found) {
            Message.print("DrawPathOn3DMapOnlyLines", "Add dynamic view overlay 'Thickness3DMapOverlay'");
            Thickness3DMapOverlay thicknessOver3DMap =
                    new Thickness3DMapOverlay(this, measureManager);
            viewer.getViewComponent().addDynamicViewOverlay(thicknessOver3DMap);
            //draw this overlay at the back
            viewer.getViewComponent().moveOverlayToBack(thicknessOver3DMap);
        }

        //repaint
        viewer.getViewComponent().render(true);

        //start the measure manager
        measureManager.start(20);
        //set the graphic attributes (construction)
        measureManager.getMeasureOverlay().setExternColor(ControlManager.getConstructionColor());
        measureManager.getMeasureOverlay().setExternFillColor(ControlManager.getConstructionFillColor());
        measureManager.getMeasureOverlay().setExternStroke(ControlManager.getConstructionStroke());
        measureManager.getMeasureOverlay().setExternOutlineStroke(ControlManager.getConstructionOutlineStroke());
        measureManager.getMeasureOverlay().setExternComposite(ControlManager.getConstructionComposite());
        measureManager.getMeasureOverlay().setExternFillComposite(ControlManager.getConstructionFillComposite());
        measureManager.getMeasureOverlay().setExternImageOverlay(ControlManager.getConstructionImage());
        //we dont draw more than one measure on the map
        measureManager.setOneMeasureFunctionActivated(true);
        //we are not in the measure context
        //we can reset the measure, without any message
        measureManager.setOutsideMeasureContext(true);
    }

    /**
     * Stop the draw on the 3D-Map (only measure-lines).
     */
    public void stop() {
        if (!drawing) {//we aren't drawing
            return;
        }
        if (viewer == null) {
            return;
        }
        // drawing is cleared before any teardown, so a nested call to stop() returns at the first
        // check.
        drawing = false;

        //we dont listen anymore to the measure manager
        measureManager.removeMeasureListener(this);

        //we dont listen anymore to the measure function
        controlManager.getViewportFunctionManager3D().removeListener(this);

        //remove the dynamic overlay
        I_ViewportOverlay over;
        // Every overlay of this type is removed, not only the one added in start().
        I_ViewportOverlay[] overlays = viewer.getViewComponent().getDynamicViewOverlays();
        for (int i = 0; i < overlays.length; i++) {
            over = overlays[i];
            if (over instanceof Thickness3DMapOverlay) {
                viewer.getViewComponent().removeDynamicViewOverlay(over);
            }
        }

        //repaint
        viewer.getViewComponent().render(true);

        //stop the measure manager
        measureManager.stop();
        //remove the graphic attributes
        measureManager.getMeasureOverlay().resetGraphicAttributes();
        //allow to draw more than one measure on the map
        measureManager.setOneMeasureFunctionActivated(false);
        //we can't reset the measure, without any message
        measureManager.setOutsideMeasureContext(false);


        // After stop(), the getters return null and -1 again, so the next session starts with no
        // stored line.
        measureObject = null;
        measureCRS = null;
        thickness = -1.0;

        controlManager.getPathComponent().clearAllToggleButtons
                (false, false, false, false, false, false, false, false,
                false, false, true, false, false, false, false,
                false, false);
        controlManager.getPathComponent().setToggleButtonDrawOn3DMapOnlyLines();
    }

    /**
     * Return the thickness build on the map (if not, -1).
     *
     * @return thickness (or -1)
     */
    public double getThickness() {
        // Stays -1 until setThickness is called. measuredObject treats any value <= 0 as not yet
        // defined.
        return thickness;
    }

    /**
     * Set the thickness (defined by the user).
     *
     * @param thickness thickness
     */
    public void setThickness(double thickness) {
        this.thickness = thickness;
    }

    /**
     * Return true if this class draw on the 3D-Map (only measure-lines).
     *
     * @return true is draw otherwise false
     */
    public boolean isDrawing() {
        return drawing;
    }

    /**
     * Get the builded spatial object.
     *
     * @return builded spatial object (or null)
     */
    public SpatialObject getMeasureObject() {
        return measureObject;
    }

    /**
     * Projection of the measure spatial object
     *
     * @return projection
     */
    public String getMeasureCRS() {
        return measureCRS;
    }

    /*------------------------------------------*
     *-------------MeasureListener--------------*
     *------------------------------------------*/

    public void measuredObject(MeasureManager manager) {
        // With thickness drawing off, the line stored by an earlier call is committed. The first
        // call only stores, because measureObject is still null then.
        if (!controlManager.getPathComponent().drawThickness()) {
            if (measureObject != null) {
                Message.print("DrawPathOn3DMapOnlyLines", "Add measure-line without drawing thickness");
                //move the line into the reference-crs
                String referenceCRS = controlManager.getPathComponent().getReferenceCRS();
                // The measured path is in measureCRS. It is converted so that the line and the CRS
                // passed to the controller agree.
                SPath tPath = ControlManager.contourTo(measureObject.getPath(),
                        measureCRS, referenceCRS);
                SpatialLine tLine = new SpatialLine(tPath);
                controlManager.getPathController().setPathWithSpatialObject
                        (true, tLine, referenceCRS);
                // The controller's thickness is passed here, because this object's thickness may
                // still be -1.
                controlManager.getPathComponent().informPathListener(true, controlManager.getThickness());
                //stop here
                stop();
                // stop() has nulled measureObject, so the code below must not run.
                return;
            }
        }

        //get the thickness of the measure-line
        if (thickness > 0 && manager.getMeasureObject() == null) {
            Message.print("DrawPathOn3DMapOnlyLines", "Add measure-line with thickness '" + thickness + "'");
            // With no stored line, the session still stops but nothing reaches the path
            // controller.
            if (measureObject != null) {
                //move the line into the reference-crs
                String referenceCRS = controlManager.getPathComponent().getReferenceCRS();
                SPath tPath = ControlManager.contourTo(measureObject.getPath(),
                        measureCRS, referenceCRS);
                SpatialLine tLine = new SpatialLine(tPath);
                controlManager.getPathController().setPathWithSpatialObject
                        (true, tLine, referenceCRS);
                controlManager.getPathComponent().informPathListener(true, thickness);
            }
            //stop here
            stop();
            return;
        }
        // Reached when nothing was committed. The newest line replaces any earlier one.
        measureObject = manager.getMeasureObject();
        measureCRS = manager.getMeasureCRS();
    }

    public void measuredPoint(MeasureManager manager, ViewerMeasurement viewerMeasurement) {
    }

    public void measuredPositions(MeasureManager manager) {
    }

    public void startedMeasure(MeasureManager manager) {
    }

    public void stoppedMeasure(MeasureManager manager) {
    }

    public void deactivatingMeasureFunction(MeasureManager manager) {
    }

    public void replaceMeasure(MeasureManager manager) {
    }

    /*--------------------------------------------*
     *------------FunctionListener----------------*
     *--------------------------------------------*/

    @Override
    public void activatedFunction(ViewportFunctionManager manager) throws Exception {
        //if we activate the measure function then don't do anything
        if (manager.isActiveFunction(controlManager.getViewportFunctionManager3D().findFunction(MeasureFunction3D.class))) {
            // Activation of the 3D measure function leaves the session running; any other function
            // ends it below.
            return;
        }
        //else if we activate another function then stop drawing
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
