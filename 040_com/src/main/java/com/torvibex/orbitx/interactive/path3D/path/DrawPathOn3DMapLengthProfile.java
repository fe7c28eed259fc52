package com.torvibex.orbitx.interactive.path3D.path;

import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.interactive.path3D.ControlManager;
import com.torvibex.orbitx.interactive.path3D.overlay.Thickness3DMapLengthProfileOverlay;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureFunction3D;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureListener;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.ViewerMeasurement;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.message.Message;

/**
 * Lets the user draw one line on the 3D map for a length profile. The line is handed to the path
 * controller in the reference CRS, and then the session stops itself.
 */
public class DrawPathOn3DMapLengthProfile implements MeasureListener,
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
    public DrawPathOn3DMapLengthProfile(ControlManager controlManager) {
        this.controlManager = controlManager;
        // The viewer is read once here. If it is null, start() never registers anything, so stop()
        // also returns early.
        this.viewer = controlManager.getMap3DViewer();
    }

    /**
     * Start the draw on the 3D-Map (length profile).
     */
    public void start() {
        // A second start() while drawing returns here, so listeners and measure settings are not
        // applied twice.
        if (drawing) {//we already drawing
            return;
        }

        // drawing stays false on this path, so a later stop() does nothing.
        if (viewer == null) {
            Message.printWarning("DrawPathOn3DMapLengthProfile", "3D-Map viewer not found");
            return;
        }
        measureManager = controlManager.getDesktop().getMeasureManager();
        Message.print("DrawPathOn3DMapLengthProfile", "We can start 'Draw on 3D-Map (length profile)'");

        // -1 means no thickness yet. Resetting it keeps a value from an earlier session from
        // committing the line on the first measuredPoint.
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
            if (over instanceof Thickness3DMapLengthProfileOverlay) {
                found = true;
            }
        }
        if (!found) {
            Message.print("DrawPathOn3DMapLengthProfile",
                    "Add dynamic view overlay 'Thickness3DMapLengthProfileOverlay'");
            Thickness3DMapLengthProfileOverlay thicknessOver3DMap =
                    new Thickness3DMapLengthProfileOverlay(this, measureManager);
            viewer.getViewComponent().addDynamicViewOverlay(thicknessOver3DMap);
            //draw this overlay at the back
            viewer.getViewComponent().moveOverlayToBack(thicknessOver3DMap);
        }

        //repaint
        viewer.getViewComponent().render(true);

        //start the measure manager
        measureManager.start(10);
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
     * Stop the draw on the 3D-Map (length profile).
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
            if (over instanceof Thickness3DMapLengthProfileOverlay) {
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


        // After stop(), the getters return null and -1 again, and measuredPoint ignores points
        // until a new line is stored.
        measureObject = null;
        measureCRS = null;
        thickness = -1.0;

        controlManager.getPathComponent().clearAllToggleButtons
                (false, false, false, false, false, false, false, false,
                false, false, true, false, false, false,
                true, false, false);
        controlManager.getPathComponent().setToggleButtonDrawLengthProfile();
    }

    /**
     * Return the thickness build on the map (if not, -1).
     *
     * @return thickness (or -1)
     */
    public double getThickness() {
        // Stays -1 until setThickness is called. measuredPoint treats any value <= 0 as not yet
        // defined.
        return thickness;
    }

    /**
     * Set the thickness (defined by the user).
     *
     * @param thickness thickness
     */
    public void setThickness(double thickness) {
        // A value > 0 lets the next measuredPoint commit the stored line when thickness drawing is
        // on.
        this.thickness = thickness;
    }

    /**
     * Return true if this class draw on the 3D-Map (length profile).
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
    }

    /**
     * Points are ignored until stoppedMeasure has stored a line in measureObject. The line is
     * committed on the first point after that, with the controller's thickness when thickness
     * drawing is off, otherwise only once thickness > 0.
     */
    public void measuredPoint(MeasureManager manager, ViewerMeasurement viewerMeasurement) {
        if (measureObject != null) {
            if (!controlManager.getPathComponent().drawThickness()) {
                Message.print("DrawPathOn3DMapLengthProfile", "Add measure-line without drawing thickness");
                //move the line into the reference-crs
                String referenceCRS = controlManager.getPathComponent().getReferenceCRS();
                // The measured path is in measureCRS. It is converted so that the line and the CRS
                // passed to the controller agree.
                SPath tPath = ControlManager.contourTo(measureObject.getPath(),
                        measureCRS, referenceCRS);
                SpatialLine tLine = new SpatialLine(tPath);
                controlManager.getPathController().setPathWithSpatialObject
                        (false, tLine, referenceCRS);
                // The controller's thickness is passed here, because this object's thickness may
                // still be -1.
                controlManager.getPathComponent().informPathListener(true, controlManager.getThickness());
                //stop here
                stop();
                // stop() has nulled measureObject, so falling through to the thickness branch
                // would dereference null.
                return;
            }

            //get the thickness of the measure-line
            if (thickness > 0) {
                Message.print("DrawPathOn3DMapLengthProfile", "Add measure-line with thickness '" + thickness + "'");
                //move the line into the reference-crs
                String referenceCRS = controlManager.getPathComponent().getReferenceCRS();
                SPath tPath = ControlManager.contourTo(measureObject.getPath(),
                        measureCRS, referenceCRS);
                SpatialLine tLine = new SpatialLine(tPath);
                controlManager.getPathController().setPathWithSpatialObject
                        (false, tLine, referenceCRS);
                controlManager.getPathComponent().informPathListener(true, thickness);
                //stop here
                stop();
                return;
            }
        }
    }

    public void measuredPositions(MeasureManager manager) {
    }

    public void startedMeasure(MeasureManager manager) {
    }

    public void stoppedMeasure(MeasureManager manager) {
        // The finished line and its CRS are kept, overwriting any earlier one, until a point
        // commits it or stop() clears it.
        measureObject = manager.getMeasureObject();
        measureCRS = manager.getMeasureCRS();
        //restart the measure manager
        measureManager.start(1);
        //we don't draw more than one measure on the map
        measureManager.setOneMeasureFunctionActivated(true);
        //we can reset the measure, without any message
        measureManager.setOutsideMeasureContext(true);
        // Repaint after the stored geometry changed.
        viewer.getViewComponent().render(true);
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
