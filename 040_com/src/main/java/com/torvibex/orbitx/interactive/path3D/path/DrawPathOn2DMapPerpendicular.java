/*
 * Builds a path from the perpendicular line produced by the 2D distance-measure function instead
 * of from its own mouse handling. start activates that function and listens for function changes.
 * measureStateChanged waits for a perpendicular line, then drapes it into a 3D two-point path
 * oriented against the base line, contours it into the cloud's CRS, passes it to the path
 * controller and calls stop. If any other function becomes active while drawing, it also stops.
 */
package com.torvibex.orbitx.interactive.path3D.path;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.interactive.path3D.ControlManager;
import com.torvibex.orbitx.uif.measure.DistanceMeasureFunction;
import com.torvibex.orbitx.uif.measure.MeasureListener;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.message.Message;

public class DrawPathOn2DMapPerpendicular implements MeasureListener, ViewportFunctionManager.FunctionListener {

    private ControlManager controlManager;
    private DistanceMeasureFunction distanceMeasureFunction;
    private boolean drawing;

    /**
     * Registers as a measure listener once, for the object's whole life. Events are ignored unless
     * drawing is true.
     */
    public DrawPathOn2DMapPerpendicular(ControlManager controlManager) {
        this.controlManager = controlManager;
        this.distanceMeasureFunction = this.controlManager.getDistanceMeasureFunction();
        if (this.distanceMeasureFunction != null) {
            this.distanceMeasureFunction.addMeasureListener(this);
        }
    }

    public void start() {
        // The drawing flag guards against adding the function listener twice.
        if (this.drawing) {
            return;
        }
        if (this.distanceMeasureFunction == null) {
            Message.printWarning("DrawPathOn2DMapPerpendicular", "2D-distance-measure function not found");
            return;
        }
        Message.print("DrawPathOn2DMapPerpendicular", "We can start 'Draw on 2D-Map (perpendicular)'");
        this.drawing = true;
        // The measure function is activated before this object listens for changes, and
        // activatedFunction returns anyway while that function is active, so the switch does not
        // stop drawing.
        this.controlManager.getViewportFunctionManager2D().setActiveFunction(this.distanceMeasureFunction);
        this.controlManager.getViewportFunctionManager2D().addListener(this);
    }

    public void stop() {
        if (!this.drawing) {
            return;
        }

        // The flag is cleared and the listener removed before setSelectFunction switches
        // functions, so that switch cannot re-enter stop.
        this.drawing = false;
        this.distanceMeasureFunction.clearMeasurements();
        this.controlManager.getViewportFunctionManager2D().removeListener(this);
        this.controlManager.setSelectFunction();

        this.controlManager.getPathComponent().clearAllToggleButtons(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, true, false);
        this.controlManager.getPathComponent().setToggleButton_DrawPerpendicular();
    }

    public boolean isDrawing() {
        return drawing;
    }

    /**
     * ViewportFunctionManager.FunctionListener
     */

    @Override
    public void activatedFunction(ViewportFunctionManager viewportFunctionManager) throws Exception {
        // Stops drawing only when some other function has taken over while drawing is active.
        if (viewportFunctionManager.isActiveFunction(this.distanceMeasureFunction)) {
            return;
        }
        if (!isDrawing()) {
            return;
        }
        stop();
    }

    @Override
    public void deactivatingFunction(ViewportFunctionManager viewportFunctionManager) throws Exception {
    }

    @Override
    public void triggeringFunction(ViewportFunctionManager viewportFunctionManager) throws Exception {
    }

    /**
     * MeasureListener
     */
    @Override
    public void measureStateChanged(ViewportFunction function, Double length1, Double length2, Double angle) {
        // Acts only on events from the measure function it started, and only once that function
        // reports a perpendicular line. Every earlier update is ignored.
        if (!isDrawing()) {
            return;
        }
        if (this.distanceMeasureFunction != function) {
            return;
        }
        OLine2D perpendicularLine = this.distanceMeasureFunction.getPerpendicularLine();

        if (perpendicularLine == null) {
            return;
        }

        // set path on viewport (control manager)
        String referenceCrs = controlManager.getViewDefinition().getCRS();
        DataSet pointCloudDataSet = this.controlManager.getPathComponent().getPointCloudDataSet();
        String cloudReferenceCRS = this.controlManager.getPathComponent().getReferenceCRS();
        double bias_z = this.controlManager.getPathComponent().getExtraZValue();    // get z

        SPart sPart = new SPart(CoordinateModel.CM_3D);
        Coord2dDouble coordinate0 = perpendicularLine.getPoint0().getCoordinate();
        Coord2dDouble coordinate1 = perpendicularLine.getPoint1().getCoordinate();
        sPart.moveTo(ControlManager.getDrapedCoordinate(pointCloudDataSet, bias_z, coordinate0, referenceCrs));
        sPart.lineTo(ControlManager.getDrapedCoordinate(pointCloudDataSet, bias_z, coordinate1, referenceCrs));

        SPath sPath = SPath.fromPart(sPart);

        {
            // reverse the orientation if the start point lies right of the base line
            OLine2D baseLine = distanceMeasureFunction.getBaseLine();
            // When the start point lies right of the base line, the endpoints are swapped. For
            // example, A to B becomes B to A, which gives every path a consistent direction
            // relative to the base line.
            if (baseLine != null) {
                SPart part0 = sPath.getPart(0);
                OPoint2D firstPoint2D = OPoint2D.fromCoordinate(part0.getStartCoordinate(), false);
                if (baseLine.isRight(firstPoint2D)) {
                    SPart sPartInverted = new SPart(part0.getCoordinateModel());
                    sPartInverted.moveTo(part0.getEndCoordinate());
                    sPartInverted.lineTo(part0.getStartCoordinate());

                    SPath sPathInverted = SPath.fromPart(sPartInverted);
                    sPath = sPathInverted.copy(true);
                }
            }
        }

        SPath contourPath = ControlManager.contourTo(sPath, referenceCrs, cloudReferenceCRS);
        SpatialLine spatialLine = new SpatialLine(contourPath);
        controlManager.getPathController().setPathWithSpatialObject(true, spatialLine, cloudReferenceCRS);
        // This path has no drawn width, so listeners receive the manager's default thickness.
        this.controlManager.getPathComponent().informPathListener(true, this.controlManager.getThickness());

        // One finished perpendicular ends the session, and start must be called again for another.
        stop();
    }
}
