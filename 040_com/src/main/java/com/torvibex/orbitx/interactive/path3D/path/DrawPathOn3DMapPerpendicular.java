package com.torvibex.orbitx.interactive.path3D.path;

import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.interactive.path3D.ControlManager;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureFunction3D;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureListener;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.ViewerMeasurement;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.message.Message;

import java.util.List;

/**
 * Lets the user draw a line from two clicked points on the 3D map. The drawn path is oriented by
 * which side of start->end its end lies on, handed to the path controller in the reference CRS,
 * and then the session stops itself.
 */
public class DrawPathOn3DMapPerpendicular implements MeasureListener,
        ViewportFunctionManager.FunctionListener {

    //control manager
    private ControlManager controlManager;
    //viewer
    private Viewer viewer;
    //interactive object used to manage a measure
    private MeasureManager measureManager;
    //true : we dynamically draw a line on a map
    private boolean drawing;
    //first point draw on the map
    private OPoint3D startPoint;
    //second point draw on the map
    private OPoint3D endPoint;

    /**
     * Constructor, with the control manager.
     *
     * @param controlManager control manager
     */
    public DrawPathOn3DMapPerpendicular(ControlManager controlManager) {
        this.controlManager = controlManager;
        // The viewer is read once here. If it is null, start() never registers anything, so stop()
        // also returns early.
        this.viewer = controlManager.getMap3DViewer();
    }

    /**
     * Start the draw on the 3D-Map (perpendicular).
     */
    public void start() {
        // A second start() while drawing returns here, so listeners and measure settings are not
        // applied twice.
        if (drawing) {//we already drawing
            return;
        }

        if (viewer == null) {
            Message.printWarning("DrawPathOn3DMapPerpendicular", "3D-Map viewer not found");
            return;
        }
        measureManager = controlManager.getDesktop().getMeasureManager();
        Message.print("DrawPathOn3DMapPerpendicular", "We can start 'Draw on 3D-Map (perpendicular)'");
        // Unlike the other draw modes, no thickness overlay is added.
        drawing = true;

        //we listen to the measure manager
        measureManager.addMeasureListener(this);

        //we listen to the measure function
        controlManager.getViewportFunctionManager3D().addListener(this);

        //start the measure manager
        measureManager.start(22);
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
     * Stop the draw on the 3D-Map (perpendicular).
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

        // Required for the next session: measuredPoint sets endPoint only while it is null.
        startPoint = null;
        endPoint = null;

        //stop the measure manager
        measureManager.stop();
        //remove the graphic attributes
        measureManager.getMeasureOverlay().resetGraphicAttributes();
        //allow to draw more than one measure on the map
        measureManager.setOneMeasureFunctionActivated(false);
        //we can't reset the measure, without any message
        measureManager.setOutsideMeasureContext(false);

        controlManager.getPathComponent().clearAllToggleButtons
                (false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false,
                true, false);
        controlManager.getPathComponent().setToggleButton_DrawPerpendicular();
    }

    /**
     * Return true if this class draw on the 3D-Map (perpendicular).
     *
     * @return true is draw otherwise false
     */
    public boolean isDrawing() {
        return drawing;
    }

    /*------------------------------------------*
     *-------------MeasureListener--------------*
     *------------------------------------------*/
    public void measuredObject(MeasureManager manager) {
        // The line is built only after both points were recorded and the manager holds a geometry;
        // otherwise the call is ignored.
        if (startPoint == null || endPoint == null || manager.getMeasureObject() == null) {
            return;
        }

        Message.print("DrawPathOn3DMapPerpendicular", "Add measure-line (perpendicular)");
        String sourceCRS = manager.getMeasureCRS();
        // Converted to INTERN_CRS, the CRS the two points were stored in, so the side test
        // compares like with like.
        SPath tPath = ControlManager.contourTo(manager.getMeasureObject().getPath(),
                sourceCRS, MeasureManager.INTERN_CRS);

        //test thickness is right or left startPoint->endPoint
        OPoint2D t1 = startPoint.to2D();
        OPoint2D t2 = endPoint.to2D();
        OLine2D tLine1 = new OLine2D(t1, t2, false);

        // Only the first part is used, and its end coordinate is the test point.
        SPart part = tPath.getPart(0);
        OPoint2D test = OPoint2D.fromCoordinate(part.getEndCoordinate(), false);

        // This is a side test of that end coordinate against the directed line
        // startPoint->endPoint.
        boolean right = tLine1.isRight(test);

        // If the end is not on the right, the path is rebuilt from end to start as a single
        // segment. For example, A->B->C becomes C->A, and the inner vertices are dropped.
        if (!right) {
            SPart tPart = new SPart(part.getCoordinateModel());
            tPart.moveTo(part.getEndCoordinate());
            tPart.lineTo(part.getStartCoordinate());
            tPath = SPath.fromPart(tPart);
            tPath = tPath.copy(true);
        }

        //move the line into the reference-crs
        String referenceCRS = controlManager.getPathComponent().getReferenceCRS();
        // Converted back from INTERN_CRS so that the line and the CRS passed to the controller
        // agree.
        tPath = ControlManager.contourTo(tPath, MeasureManager.INTERN_CRS, referenceCRS);
        SpatialLine tLine = new SpatialLine(tPath);
        controlManager.getPathController().setPathWithSpatialObject
                (true, tLine, referenceCRS);
        controlManager.getPathComponent().informPathListener(true, controlManager.getThickness());
        //stop here
        stop();
    }

    /**
     * With one recorded measurement, each point replaces startPoint. The first later point sets
     * endPoint, and further points leave it unchanged until stop() clears it.
     */
    public void measuredPoint(MeasureManager manager, ViewerMeasurement viewerMeasurement) {
        //the startPoint
        List list = manager.getAllViewerMeasurements();
        //get the first point
        if (list.size() == 1) {
            startPoint = CRSTransform.transformPoint(
                    viewerMeasurement.getCursorPosition().getPosition(),
                    viewerMeasurement.getCursorPosition().getCRS(),
                    MeasureManager.INTERN_CRS);
        } else {
            //get the last point
            if (endPoint == null) {
                endPoint = CRSTransform.transformPoint(
                        viewerMeasurement.getCursorPosition().getPosition(),
                        viewerMeasurement.getCursorPosition().getCRS(),
                        MeasureManager.INTERN_CRS);
            }
        }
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
