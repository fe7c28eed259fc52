package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.detection.DetectionManager;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.util.DisplayCRSUtil;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.ReferenceFrame3D;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.measure2.Measure2DActions;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureControl;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureControlType;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.PointMeasurement;
import com.torvibex.orbitx.uif.viewer.measure2.ViewerMeasurement;
import com.torvibex.orbitx.uif.viewer.measure2.graphics.GraphicAttributes;
import com.torvibex.orbitx.uif.viewer.measure2.info.InfoProperty;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * This draw type enables to draw catenary curve.
 */
public class MeasureMultipleCurve extends MeasureControl {

    /** The measure manager */
    private MeasureManager measureManager;

    /** The semi-automated detection */
    private SemiAutomated semiAutomated;

    /** The coordinate reference system */
    private String crs;

    /** Line spatial objects. */
    private SpatialLine[] resultLines;

    /**
     * To bind another line segment
     */
    private OPoint3D firstPoint;

    /**
     * List of coordinate in order to snap the multiple catenary curves.
     */
    private CRSCoordinate[] snapCoordinates;

    /**
     * List of the spatial lines that the user has decided to conserve.
     */
    private ArrayList<SpatialLine> fixedLines;

    /** Name of the selection file. */
    private String selectionFile;

    /** Hash map label (pointX, "X: 1234.576, pointY": "Y": 1234.576"). */
    private HashMap<String, String> labels;

    /** Specify if the measure was saved in the database. */
    private boolean saved;


    /**
     * Constructor.
     *
     * @param measureManager the measure manager.
     */
    public MeasureMultipleCurve(MeasureManager measureManager) {
        this.measureManager = measureManager;
        // The detector is created once here and reused for every run. labels and fixedLines are
        // also created once and afterwards only filled and cleared, never replaced.
        semiAutomated = new SemiAutomated(this.measureManager,
                DetectorManager.FEATURETYPE_MULTIPLE_CABLE, DetectorManager.FEATURETYPE_CABLE, null);
        labels = new HashMap<String, String>();
        fixedLines = new ArrayList<SpatialLine>();
    }


    /**
     * Gets the measure control type (MeasureControlType.). Used to change the
     * button control style.
     *
     * @return the measure control type
     */
    public int getType() {
        return MeasureControlType.LINE;
    }


    /**
     * Gets the type of measurement.
     *
     * @return type
     */
    public int getMeasureType() {
        return DetectorManager.getSpatialType(DetectorManager.FEATURETYPE_MULTIPLE_CABLE, 0);
    }


    /**
     * Gets the drawing mode (Measure2DActions.)
     *
     * @return the drawing mode
     */
    public int getMode() {
        return 60;
    }


    /**
     * Gets the button description.
     *
     * @return the description
     */
    public String getDescription() {
        return getTitle();
    }


    /**
     * Gets the title of the measure.
     *
     * @return the title of the measure
     */
    public static String getTitle() {
        return Settings.getLanguage("ext_panorama.measure.control.panel.title.multiple.curve", "Multiple catenary curves");
    }


    /**
     * Gets the value indicating if the ViewerComponent should catch clicks.
     *
     * @return true if the ViewerComponent accepts to catch clicks (ie the
     * semi-automated detection is not busy)
     */
    public boolean acceptsMeasureClick() {
        // While a detection run is busy, clicks are refused, so the measurement count that
        // drawMeasurement checks to start runs cannot change mid-run.
        if (semiAutomated.busy()) {
            return false;
        }
        return true;
    }


    /**
     * Clears the results of the measure.
     *
     * @param what (DrawControl.FinalizeMeasureType.)
     */
    public void clearResults(int what) {

        if (measureManager.isMeasureContinue()) {
            if (resultLines != null) {
                // An empty array comes either from a detection that returned no feature or from
                // drawMeasurement moving the results into fixedLines once the measure went
                // inactive. In both cases, continuing clears fixedLines.
                if (resultLines.length == 0) {
                    fixedLines.clear();
                } else {
                    // snapCoordinates is replaced, not extended. After each continuation it holds
                    // exactly one coordinate per line of the latest result, so only those lines
                    // snap the next curves. It has to be built here, before crs is set to null
                    // below, because each coordinate is tagged with the results' CRS.
                    snapCoordinates = new CRSCoordinate[resultLines.length];
                    for (int i = 0; i < resultLines.length; i++) {
                        SpatialLine spatialLine = (SpatialLine) resultLines[i].copy();
                        fixedLines.add(spatialLine);

                        // Keep a point of the line to snap new curves
                        Coordinate bottomPoint = DrawUtil.getCoordinate(spatialLine, false).copy();
                        snapCoordinates[i] = new CRSCoordinate(crs, bottomPoint);
                    }
                }
            } else {
                // Continuing with no pending result keeps fixedLines and firstPoint but drops the
                // snap coordinates.
                snapCoordinates = null;
            }
        } else {
            // Without continuation the whole chain is discarded, and the next curve needs two
            // fresh points.
            firstPoint = null;
            fixedLines.clear();
            snapCoordinates = null;
        }
        semiAutomated.stop();
        // crs is the only flag hasResults reads, so this line ends the result state. The stop call
        // above ends any detection run still in progress.
        crs = null;
        resultLines = null;
        selectionFile = null;
        labels.clear();
        saved = false;
    }


    /**
     * Gets the information of the measure control for the toolbar.
     *
     * @param precision  the error of the measurement which can be seen in the
     *                information box
     * @param exactPrecision when true, the error value is not shown
     * @return valuesInfo list of InfoProperty for the information box
     */
    public ArrayList<InfoProperty> getInfoProperties(double precision, boolean exactPrecision) {
        // Without results the error row carries only a label. With results the value is shown with
        // three decimals. Either way the list is padded with default entries up to
        // MAX_LABELS_RESULT.
        if (!hasResults()) {
            ArrayList<InfoProperty> valuesInfo = new ArrayList<InfoProperty>();

            measureManager.addLinearReferenceInfoProperty(valuesInfo, true);
            measureManager.addCenterZRangeInfoProperty(valuesInfo, true);

            if (!exactPrecision) {
                valuesInfo.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error")));
            } else {
                valuesInfo.add(InfoProperty.getDefaultInfoProperty());
            }

            // This only pads, so a list already at or past the limit is left as is. For example, 3
            // entries with a limit of 6 get 3 default entries.
            for (int i = valuesInfo.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
                valuesInfo.add(InfoProperty.getDefaultInfoProperty());
            }
            return valuesInfo;
        }

        ArrayList<InfoProperty> valuesInfo = new ArrayList<InfoProperty>();

        measureManager.addLinearReferenceInfoProperty(valuesInfo, false);
        measureManager.addCenterZRangeInfoProperty(valuesInfo, false);

        if (!exactPrecision) {
            valuesInfo.add(new InfoProperty("errorXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"), Numbers.doubleToString(precision, 3), ""));
        } else {
            valuesInfo.add(InfoProperty.getDefaultInfoProperty());
        }

        for (int i = valuesInfo.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
            valuesInfo.add(InfoProperty.getDefaultInfoProperty());
        }
        return valuesInfo;
    }


    /**
     * Sets the list of labels (point coordinates).
     */
    public void setLabels() {
        // Calculate the center of the bounds.
        labels.clear();
        // Despite its name, this sets the measure manager's bounds coordinate to the centre of all
        // fixed and current lines, and the labels map is only emptied. resultLines must not be
        // null. Mixing fixedLines with crs works because crs is INTERN_CRS whenever results exist.
        ArrayList<SpatialLine> group = new ArrayList<SpatialLine>();
        for (int i = 0; i < fixedLines.size(); i++) {
            group.add(fixedLines.get(i));
        }
        for (int i = 0; i < resultLines.length; i++) {
            group.add(resultLines[i]);
        }
        measureManager.setBoundsCoordinate(new CRSCoordinate(crs,
                DrawUtil.getLineBounds(group.toArray(new SpatialLine[0])).getCenter3D()));
    }


    /**
     * Gets the value indicating if the measure has a result.
     *
     * @return true if the measure has a result.
     */
    public boolean hasResults() {
        // crs is non-null from the arrival of detection results until clearResults. During that
        // time resultLines may be empty.
        if (crs != null) {
            return true;
        }
        return false;
    }


    /**
     * Build the parameters dictionary to detect multiple catenary curves.
     *
     * @param snapCoordinates    List of coordinate in order to snap the multiple catenary curves.
     * @param selectionFile name of the selection file.
     * @return The dictionary.
     */
    private static TreeMap<String, Object> buildDetectorParameters(CRSCoordinate[] snapCoordinates, String selectionFile) {
        TreeMap<String, Object> param = new TreeMap<String, Object>();
        // Null inputs are left out rather than stored as null. A first run without snap
        // coordinates or a selection file therefore sends an empty map.
        if (snapCoordinates != null) {
            Message.print("MeasureMultipleCurve", "Number of snap coordinates = " + snapCoordinates.length);
            param.put("multiplecabledetector.snap_coordinates", snapCoordinates);
        }
        if (selectionFile != null) {
            param.put("detector.ops_path", selectionFile);
        }
        return param;
    }


    /**
     * Create a vertical line (SpatialLine) from a point (OPoint3D)
     *
     * @param pt point.
     * @return vertical line.
     */
    private static SpatialLine createVerticalLine(OPoint3D pt) {
        // This builds a marker segment 8 units long centred on pt, along the local Z axis of the
        // display plane at pt. pt must be in INTERN_CRS, and the line is returned in INTERN_CRS.
        // For example, a local Z of 10 gives ends at 14 and 6.
        ReferenceFrame3D frame = DisplayCRSUtil.getTargetPlaneWithPosition(MeasureManager.INTERN_CRS, pt);
        OPoint3D localPt = frame.globalToLocal(pt);
        OPoint3D localPtMax = localPt.copy(true);
        localPtMax.setZ(localPt.getZ() + 4.0);
        OPoint3D localPtMin = localPt.copy(true);
        localPtMin.setZ(localPt.getZ() - 4.0);
        // pt is reused here to hold the upper end.
        pt = frame.localToGlobal(localPtMax);
        OPoint3D pt2 = frame.localToGlobal(localPtMin);
        return DrawUtil.createSpatialLineFromPointPair(pt, pt2);
    }


    /**
     * Draw the measure over the MapViewer.
     *
     * @param graphics2d       Graphics
     * @param viewerComponent  ViewerComponent
     * @param measurements     to draw the geometry
     * @param viewerSmes       ViewerSpatialObject
     * @param view             ViewProjection.
     * @param mapCRS           projection CRS
     * @param mouseCoordinates mouse coordinates in the new map CRS
     * @param mouse            the mouse position in the viewer
     * @param clip             the clip rectangle
     * @param graphicAttribute to draw the geometry's borders
     * @param ctrlDown         true while the Ctrl key is down
     * @param shiftDown        true while the Shift key is down
     * @param altDown          true while the Alt key is down
     */
    public void drawMeasurement(Graphics2D graphics2d,
                                ViewerComponent viewerComponent, PointMeasurement[] measurements,
                                ViewerMeasurement[] viewerSmes,
                                ViewProjection view, String mapCRS, OPoint3D mouseCoordinates, Point mouse, Rectangle clip,
                                GraphicAttributes graphicAttribute, boolean ctrlDown, boolean shiftDown, boolean altDown) {

        SpatialObject sp;

        if (!measureManager.getMeasureActive()) {
            if (resultLines != null) {

                // Keep the results on the map.
                for (int i = 0; i < resultLines.length; i++) {
                    SpatialLine spatialLine = (SpatialLine) resultLines[i].copy();
                    fixedLines.add(spatialLine);
                }

                // Reset the results.
                resultLines = new SpatialLine[0];
                // Clearing firstPoint and snapCoordinates ends the chain, so the next curve starts
                // from two points.
                firstPoint = null;
                snapCoordinates = null;
            }
        }

        // Draw spatial objects fixed on the map.
        for (int i = 0; i < fixedLines.size(); i++) {
            SpatialLine spatialLine = fixedLines.get(i);
            // fixedLines are always in INTERN_CRS, since they are copied from results held in that
            // CRS.
            sp = spatialLine.transformCRS(MeasureManager.INTERN_CRS, mapCRS);
            DrawGraphicsUtil.drawSpatialLine(sp, view,
                    graphics2d, graphicAttribute.getLineColor(),
                    graphicAttribute.getLineComposite(),
                    graphicAttribute.getLineStroke());
        }

        // Draw snapped coordinates
        if (snapCoordinates != null) {
            for (int i = 0; i < snapCoordinates.length; i++) {
                CRSCoordinate crsCoordinate = snapCoordinates[i];
                // Each snap coordinate carries its own CRS, so it is converted straight to the map
                // CRS.
                Coordinate coordinate = crsCoordinate.transformTo(mapCRS).getCoordinate();
                DrawGraphicsUtil.drawSpatialCoordinate(coordinate, view, graphics2d
                        , graphicAttribute.getVertexHandlerGray(), graphicAttribute.getIconComposite());
            }
        }

        if (hasResults()) {
            // Draw the results.
            for (int i = 0; i < resultLines.length; i++) {
                sp = resultLines[i].transformCRS(crs, mapCRS);
                DrawGraphicsUtil.drawSpatialLine(sp, view,
                        graphics2d, graphicAttribute.getLineColor(),
                        graphicAttribute.getLineComposite(),
                        graphicAttribute.getLineStroke());
            }

            // Draw the next multiple catenary curve (vertical line where to bind).
            if (firstPoint != null) {
                // This previews the next curve: a vertical marker at the anchor, then, when the
                // cursor is known, an arrow showing the direction and a marker at the cursor.
                SpatialLine line = createVerticalLine(firstPoint);
                sp = line.transformCRS(MeasureManager.INTERN_CRS, mapCRS);
                DrawGraphicsUtil.drawSpatialLine(sp, view, graphics2d, graphicAttribute.getLineColor(), 0.6f, 8.0f);

                // Show the orientation of the curve.
                if (mouseCoordinates != null) {
                    DrawGraphicsUtil.drawArrowLine(graphics2d, view,
                            CRSTransform.transformPoint(firstPoint, MeasureManager.INTERN_CRS, mapCRS),
                            mouseCoordinates,
                            graphicAttribute.getLineColor(),
                            0.6f, graphicAttribute.getLineStroke());

                    // Draw the vertical line.
                    OPoint3D cursorPoint = CRSTransform.transformPoint(mouseCoordinates, mapCRS, MeasureManager.INTERN_CRS);
                    line = createVerticalLine(cursorPoint);
                    sp = line.transformCRS(MeasureManager.INTERN_CRS, mapCRS);
                    DrawGraphicsUtil.drawSpatialLine(sp, view, graphics2d, graphicAttribute.getLineColor(), 0.6f, 8.0f);
                }
                return;
            }
        } else {

            // Draw the result when the semi-automated detection is receiving results.
            if (semiAutomated.drawIntermediateResults(graphics2d, view)) {
                return;
            }

            if (semiAutomated.getCRS() != null) {
                // The semi-automated detection has results.
                crs = MeasureManager.INTERN_CRS;
                SpatialObject[] resultArray = semiAutomated.getFeatures();
                resultLines = new SpatialLine[resultArray.length];
                for (int i = 0; i < resultArray.length; i++) {
                    sp = resultArray[i];
                    SpatialLine resultLine = DrawUtil.createSpatialLineFromSpatialObject(sp);
                    resultLines[i] = (SpatialLine) resultLine.transformCRS(semiAutomated.getCRS(), crs);
                }
                // The last point snaps the next multiple curves. Save it.
                ArrayList<OPoint3D> positions = DrawUtil.getWorldPositions(measurements, mapCRS);
                if (positions.size() > 0) {
                    OPoint3D pt = positions.get(positions.size() - 1);
                    firstPoint = CRSTransform.transformPoint(pt, mapCRS, crs);
                }
                // Add results to the point cloud selection panel.
                measureManager.setPointCloudSelectionPanel(semiAutomated.getPointCloudFileNames(), selectionFile);
                // From the next repaint on, crs is set and the hasResults branch draws instead.
                // Clearing the detector here keeps this branch from converting the same features
                // again.
                semiAutomated.clearResults();
                // setLabels reads both resultLines and crs, so it must come after both are
                // assigned above.
                setLabels();
                // Refresh map.
                measureManager.refresh(true);
                return;
            }
            // No preview is drawn in two-viewer mode. A run starts once the click count matches
            // checkWhenMeasureIn2Viewers: one click when a curve is anchored, two otherwise.
            if (!measureManager.isMeasureIn1Viewer()) {
                if (firstPoint != null) {      // Start the detection from the first point.
                    if (measurements.length == 1) {
                        ArrayList<OPoint3D> positions = DrawUtil.getWorldPositions(measurements, mapCRS);
                        // A run starts only if every measurement resolves to a world position.
                        if (positions.size() == 1) {
                            // The run goes from the end of the previous curve to the new click,
                            // with both points in mapCRS, the CRS passed to start.
                            OPoint3D firstPt = CRSTransform.transformPoint(firstPoint, MeasureManager.INTERN_CRS, mapCRS);
                            OPoint3D[] pts = new OPoint3D[]{firstPt, positions.get(0)};
                            // This is reset on every start so a run never reuses an earlier run's
                            // file. A file is requested only when per-feature selections are
                            // enabled for the cable feature type.
                            selectionFile = null;
                            if (ParametersUtils.createSelectionPerFeature(DetectorManager.FEATURETYPE_CABLE)) {
                                selectionFile = DetectionManager.getNextSelectionFileLocation(DetectorManager.FEATURETYPE_CABLE);
                            }
                            semiAutomated.start(pts, mapCRS, buildDetectorParameters(snapCoordinates, selectionFile));
                            return;
                        }
                    }
                } else {

                    // Start the detection from two points.
                    if (measurements.length == 2) {
                        ArrayList<OPoint3D> positions = DrawUtil.getWorldPositions(measurements, mapCRS);
                        if (positions.size() == 2) {
                            selectionFile = null;
                            if (ParametersUtils.createSelectionPerFeature(DetectorManager.FEATURETYPE_CABLE)) {
                                selectionFile = DetectionManager.getNextSelectionFileLocation(DetectorManager.FEATURETYPE_CABLE);
                            }
                            semiAutomated.start(positions.toArray(new OPoint3D[0]), mapCRS, buildDetectorParameters(snapCoordinates, selectionFile));
                            return;
                        }
                    }
                }
                DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(viewerSmes, view,
                        graphics2d, clip, graphicAttribute.getHandler(), graphicAttribute.getHandlerComposite());
                return;
            }

            // The measure is done in one viewer.
            if (firstPoint != null) {

                // Start the detection from the first point.
                if (measurements.length == 1) {

                    ArrayList<OPoint3D> positions = DrawUtil.getWorldPositions(measurements, mapCRS);

                    if (positions.size() == 1) {
                        OPoint3D firstPt = CRSTransform.transformPoint(firstPoint, MeasureManager.INTERN_CRS, mapCRS);
                        OPoint3D[] pts = new OPoint3D[]{firstPt, positions.get(0)};
                        // This follows the same selection-file rule as in the two-viewer branch.
                        selectionFile = null;
                        if (ParametersUtils.createSelectionPerFeature(DetectorManager.FEATURETYPE_CABLE)) {
                            selectionFile = DetectionManager.getNextSelectionFileLocation(DetectorManager.FEATURETYPE_CABLE);
                        }
                        semiAutomated.start(pts, mapCRS, buildDetectorParameters(snapCoordinates, selectionFile));
                    }
                }
            } else {

                // Start the detection from two points.
                if (measurements.length == 2) {
                    ArrayList<OPoint3D> positions = DrawUtil.getWorldPositions(measurements, mapCRS);
                    if (positions.size() == 2) {
                        selectionFile = null;
                        if (ParametersUtils.createSelectionPerFeature(DetectorManager.FEATURETYPE_CABLE)) {
                            selectionFile = DetectionManager.getNextSelectionFileLocation(DetectorManager.FEATURETYPE_CABLE);
                        }
                        semiAutomated.start(positions.toArray(new OPoint3D[0]), mapCRS, buildDetectorParameters(snapCoordinates, selectionFile));
                        return;
                    }
                } else {
                    // This is the single-viewer preview after the first click: a vertical marker
                    // at that point and, while the cursor is known, an arrow towards the cursor
                    // plus a marker there. No run starts until the second click.
                    if (measurements.length == 1) {
                        ArrayList<OPoint3D> positions = DrawUtil.getWorldPositions(measurements, mapCRS);
                        if (positions.size() == 1) {
                            OPoint3D secondPt = positions.get(0);
                            // createVerticalLine expects INTERN_CRS, so the point goes into that
                            // CRS and the line comes back to mapCRS for drawing.
                            OPoint3D firstPt = CRSTransform.transformPoint(secondPt, mapCRS, MeasureManager.INTERN_CRS);
                            SpatialLine line = createVerticalLine(firstPt);
                            sp = line.transformCRS(MeasureManager.INTERN_CRS, mapCRS);
                            DrawGraphicsUtil.drawSpatialLine(sp, view, graphics2d, graphicAttribute.getLineColor(), 0.6f, 8.0f);

                            // Show the orientation and draw the vertical line at the cursor.
                            if (mouseCoordinates != null) {
                                DrawGraphicsUtil.drawArrowLine(graphics2d, view,
                                        secondPt,
                                        mouseCoordinates,
                                        graphicAttribute.getLineColor(),
                                        0.6f, graphicAttribute.getLineStroke());
                                OPoint3D cursorPoint = CRSTransform.transformPoint(mouseCoordinates, mapCRS, MeasureManager.INTERN_CRS);
                                line = createVerticalLine(cursorPoint);
                                sp = line.transformCRS(MeasureManager.INTERN_CRS, mapCRS);
                                DrawGraphicsUtil.drawSpatialLine(sp, view, graphics2d, graphicAttribute.getLineColor(), 0.6f, 8.0f);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Gets the Coordinate Reference System (CRS).
     *
     * @return the CRS
     */
    public String getCRS() {
        return crs;
    }


    /**
     * Gets the value indicating the measurement can be stopped.
     *
     * @return true if the measurement can be stopped
     */
    public boolean canStopMeasurement() {
        // Stopping is offered only after at least one curve has been detected and has set the
        // anchor.
        if (firstPoint != null) {
            return true;
        }
        return false;
    }


    /**
     * Gets the value indicating if the measure is possible on a MapViewer2D.
     *
     * @return true if the measure is possible on a MapViewer2D
     */
    public boolean isMeasureOnMap2DPossible() {
        return false;
    }


    /**
     * Gets the actions for the draw type on 2D map viewer.
     *
     * @param actions the actions of the measure
     */
    public void getMeasureMap2Actions(Measure2DActions actions) {
    }


    /**
     * Draw the measure over a MapViewer2D.
     *
     * @param graphics2d       Graphics
     * @param measurements     to draw the geometry
     * @param view             ViewDefinition
     * @param atrans           AffineTransform
     * @param mouseCoordinates mouse coordinates directly from the Map2D
     * @param graphicAttributes to draw the geometry's borders
     */
    public void drawOnMap2D(Graphics2D graphics2d, PointMeasurement[] measurements,
                            ViewDefinition view, AffineTransform atrans, OPoint3D mouseCoordinates,
                            GraphicAttributes graphicAttributes) {

        SpatialObject sp;

        // Draw spatial objects fixed on the map.
        for (int i = 0; i < fixedLines.size(); i++) {
            SpatialLine spatialLine = fixedLines.get(i);
            // Unlike drawMeasurement, this draws neither snap coordinates nor preview markers, and
            // it never moves results into fixedLines.
            sp = spatialLine.transformCRS(MeasureManager.INTERN_CRS, view.getCRS());
            DrawGraphicsUtil.drawSpatialLineOnMap2D(sp, atrans,
                    graphics2d, graphicAttributes.getLineColor(),
                    graphicAttributes.getLineComposite(),
                    graphicAttributes.getLineStroke());
        }

        if (hasResults()) {

            // Draw the results.
            for (int i = 0; i < resultLines.length; i++) {
                sp = resultLines[i].transformCRS(crs,
                        view.getCRS());
                DrawGraphicsUtil.drawSpatialLineOnMap2D(sp, atrans,
                        graphics2d, graphicAttributes.getLineColor(),
                        graphicAttributes.getLineComposite(),
                        graphicAttributes.getLineStroke());
            }
        }
    }

    /**
     * Gets the graphic measure.
     *
     * @param crs the coordinate reference system.
     * @return the graphic measure.
     */
    public SpatialObject getSpatialObject(String crs) {
        if (hasResults()) {

            ArrayList<SpatialLine> spatialLines = new ArrayList<SpatialLine>();

            // Spatial objects fixed on the map.
            for (int i = 0; i < fixedLines.size(); i++) {
                SpatialLine spatialLine = fixedLines.get(i);
                spatialLines.add(spatialLine);
            }

            for (int i = 0; i < resultLines.length; i++) {
                spatialLines.add(resultLines[i]);
            }
            // this.crs is the source CRS and the parameter crs is the target. fixedLines are
            // passed under this.crs too, which holds because both are INTERN_CRS. Without results
            // this returns null even when fixed lines exist.
            return DrawUtil.getSpatialLineFromMultipleSpatialLineList(spatialLines.toArray(new SpatialLine[0]), this.crs, crs);
        }
        return null;
    }


    /**
     * Gets the second graphic measure.
     *
     * @param crs        the coordinate reference system.
     * @param type Spatial object type, not used.
     * @return the second graphic measure.
     */
    public SpatialObject getSpatialObject2(int type, String crs) {
        return null;
    }


    /**
     * Gets the list of graphic measures.
     *
     * @param type Spatial object type, not used.
     * @param crs        the coordinate reference system.
     * @return the list of graphic measures.
     */
    public ArrayList<SpatialObject> getSpatialObjects(int type, String crs) {
        if (hasResults()) {

            ArrayList<SpatialLine> spatialLines = new ArrayList<SpatialLine>();

            // Spatial objects fixed on the map.
            for (int i = 0; i < fixedLines.size(); i++) {
                SpatialLine spatialLine = fixedLines.get(i);
                spatialLines.add(spatialLine);
            }

            for (int i = 0; i < resultLines.length; i++) {
                spatialLines.add(resultLines[i]);
            }
            // This combines lines the same way as getSpatialObject. type is not used.
            return DrawUtil.getSpatialLineListFromSpatialLineList(spatialLines.toArray(new SpatialLine[0]), this.crs, crs);
        }
        return null;
    }


    /**
     * Gets the list of DataSetObject detected (useful for semi automated methods).
     *
     * @return a list of DataSetObject
     */
    public ArrayList<DataSetObject> getDetectedFeatures() {
        return null;
    }


    /**
     * Gets the value indicating if the measure is ended.
     *
     * @param measures the list of ViewerMeasurement
     * @return true if the measure is ended.
     */
    public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> measures) {
        // Once a curve anchors the next one, a single new measurement is enough. Otherwise two are
        // needed, matching the starts in drawMeasurement.
        if (firstPoint != null) {
            if (measures.size() > 0) {
                return true;
            } else {
                return false;
            }
        } else {
            if (measures.size() >= 2) {
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * Gets the value indicating if it is possible to replace the measure handle.
     *
     * @param viewer           ViewerComponent
     * @param smes             ViewerMeasurement
     * @param mouseCoordinates the mouse coordinates.
     * @return true if the measure handle can be replaced.
     */
    public boolean canReplaceMeasureHandle(ViewerComponent viewer,
                                           ViewerMeasurement[] smes, MouseEvent mouseCoordinates) {
        return false;
    }


    /**
     * Replaces the measure handle of a viewer.
     *
     * @param viewer           the viewer component where to replace the measure's graphics.
     * @param smes             ViewerMeasurement
     * @param mouseCoordinates the mouse coordinates.
     */
    public void replaceMeasureHandle(ViewerComponent viewer,
                                     ViewerMeasurement[] smes, MouseEvent mouseCoordinates) {
    }


    /**
     * Gets the value indicating if it is possible to remove the measure handle
     * which is above the mouse coordinates.
     *
     * @param viewer           ViewerComponent
     * @param mouseCoordinates the mouse coordinates.
     * @return true if the measure can be removed.
     */
    public boolean canRemoveMeasureHandle(ViewerComponent viewer,
                                          MouseEvent mouseCoordinates) {
        return false;
    }


    /**
     * Remove the measure handle which is above the viewer component.
     *
     * @param viewer           ViewerComponent
     * @param mouseCoordinates the mouse coordinates.
     */
    public void removeMeasureHandle(ViewerComponent viewer,
                                    MouseEvent mouseCoordinates) {
    }


    /**
     * Gets the value indicating that the measure can be stopped after a double
     * clic into the viewer.
     *
     * @param mes list of PointMeasurement
     * @return true if the measure can be stopped after a double clic
     */
    public boolean canStopMeasurementAfterDoubleClick(
            List<PointMeasurement> mes) {
        // This follows the same rule as canStopMeasurement.
        if (firstPoint != null) {
            return true;
        }
        return false;
    }


    /**
     * Gets the value indicating that above a start or end point, the draw
     * measure delete it.
     *
     * @param viewerComponent the viewer
     * @param listMeasures the list of measures to decide
     * @param mouseCoordinates the mouse coordinates
     * @return true if the measure delete a start or end point
     */
    public boolean aboveLineSegment(ViewerComponent viewerComponent, ViewerMeasurement[] listMeasures, MouseEvent mouseCoordinates) {
        return false;
    }


    /**
     * Add a point measurement (when snapping with LineSegmentDetection) into the viewer.
     *
     * @param viewer      the viewer
     * @param measurement measurements coordinates
     * @param coordinate  mouse click position
     * @return true if a point is added, false else
     */
    public boolean addPointWhenAboveLineSegment(MapViewer viewer,
                                                ViewerMeasurement[] measurement, MouseEvent coordinate) {
        return false;
    }


    /**
     * Set saved in the database.
     */
    public void setSaved() {
        saved = true;
    }


    /**
     * Get value saved in the database.
     *
     * @return value
     */
    public boolean isSaved() {
        return saved;
    }


    /**
     * Create a new measure result.
     *
     * @param crs name of the coordinate reference system.
     * @param so  SpatialObject.
     */
    public void setNewSpatialObject(String crs, SpatialObject so) {
    }


    /**
     * Changed the measure options.
     */
    public void changedMeasureOptions() {
    }


    /**
     * Gets the displayed box of the measure in the viewer (only closed path).
     *
     * @param crs the coordinate reference system.
     * @return the displayed box.
     */
    public SpatialBox getDisplayBox(String crs) {
        return null;
    }


    /**
     * Sets the displayed box in the viewer (only closed path).
     *
     * @param displayBox the box to display.
     */
    public void setDisplayBox(SpatialBox displayBox) {
    }


    /**
     * Display the result of the point cloud selection.
     */
    public void createPointCloudSelection() {
    }


    /**
     * Gets handles displayed on the display viewer.
     *
     * @param viewerId Id of the viewer.
     * @return handle.
     */
    public DisplayHotspotList getDisplayHandles(String viewerId) {
        return null;
    }


    /**
     * Gets the pixel points.
     *
     * @return pixel points.
     */
    public ArrayList<OPoint3D> getPixelPoints() {
        return null;
    }


    /**
     * Gets the value for attribute measurement.
     *
     * @param key        attribute measurement
     * @param crs        coordinates reference system
     * @param mapViewer the map viewer
     * @return value or null
     */
    public Double getAttributeFormula(int key, String crs,
                                      MapViewer mapViewer) {
        // Only keys 67 and 76 to 82 give a value, taken from the measure manager's
        // linear-reference and centre-Z formulas. Every other key, listed or not, yields null, and
        // so does every key while there are no results.
        if (!hasResults()) {
            return null;
        }
        if (key == 11) {
            return null;
        }
        if (key == 12) {
            return null;
        }
        if (key == 13) {
            return null;
        }
        if (key == 17) {
            return null;
        }
        if (key == 21) {
            return null;
        }
        if (key == 22) {
            return null;
        }
        if (key == 23) {
            return null;
        }
        if (key == 27) {
            return null;
        }
        if (key == 31) {
            return null;
        }
        if (key == 32) {
            return null;
        }
        if (key == 33) {
            return null;
        }
        if (key == 34) {
            return null;
        }
        if (key == 35) {
            return null;
        }
        if (key == 41) {
            return null;
        }
        if (key == 42) {
            return null;
        }
        if (key == 43) {
            return null;
        }
        if (key == 51) {
            return null;
        }
        if (key == 52) {
            return null;
        }
        if (key == 61) {
            return null;
        }
        if (key == 62) {
            return null;
        }
        if (key == 63) {
            return null;
        }
        if (key == 64) {
            return null;
        }
        if (key == 65) {
            return null;
        }
        if (key == 67) {
            return measureManager.getLinearReferenceAttributeFormulaLength();
        }
        if (key == 68) {
            return null;
        }
        if (key == 69) {
            return null;
        }
        if (key == 70) {
            return null;
        }
        if (key == 71) {
            return null;
        }
        if (key == 72) {
            return null;
        }
        if (key == 73) {
            return null;
        }
        if (key == 74) {
            return null;
        }
        if (key == 75) {
            return null;
        }
        if (key == 76) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();
        }
        if (key == 77) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceXY();
        }
        if (key == 78) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceZ();
        }
        if (key == 79) {
            return measureManager.getLinearReferenceAttributeFormulaTimestamp();
        }
        if (key == 80) {
            return measureManager.getCenterZRangeAttributeFormula();
        }
        if (key == 81) {
            return measureManager.getCenterZMinAttributeFormula();
        }
        if (key == 82) {
            return measureManager.getCenterZMaxAttributeFormula();
        }
        if (key == 83) {
            return null;
        }
        if (key == 84) {
            return null;
        }
        if (key == 85) {
            return null;
        }
        if (key == 86) {
            return null;
        }
        if (key == 87) {
            return null;
        }
        if (key == 88) {
            return null;
        }
        if (key == 89) {
            return null;
        }
        if (key == 90) {
            return null;
        }
        if (key == 91) {
            return null;
        }
        if (key == 92) {
            return null;
        }
        if (key == 93) {
            return null;
        }
        if (key == 94) {
            return null;
        }
        if (key == 95) {
            return null;
        }
        if (key == 96) {
            return null;
        }
        if (key == 97) {
            return null;
        }
        if (key == 98) {
            return null;
        }
        if (key == 99) {
            return null;
        }
        if (key == 100) {
            return null;
        }
        if (key == 101) {
            return null;
        }
        if (key == 102) {
            return null;
        }
        if (key == 103) {
            return null;
        }
        if (key == 104) {
            return null;
        }
        if (key == 105) {
            return null;
        }
        if (key == 106) {
            return null;
        }
        if (key == 107) {
            return null;
        }
        if (key == 108) {
            return null;
        }
        if (key == 109) {
            return null;
        }
        if (key == 110) {
            return null;
        }
        if (key == 111) {
            return null;
        }
        if (key == 112) {
            return null;
        }
        if (key == 113) {
            return null;
        }
        if (key == 114) {
            return null;
        }
        if (key == 115) {
            return null;
        }
        if (key == 116) {
            return null;
        }
        if (key == 117) {
            return null;
        }
        if (key == 118) {
            return null;
        }
        if (key == 119) {
            return null;
        }
        if (key == 120) {
            return null;
        }
        if (key == 121) {
            return null;
        }
        if (key == 122) {
            return null;
        }
        if (key == 123) {
            return null;
        }
        if (key == 124) {
            return null;
        }
        if (key == 125) {
            return null;
        }
        if (key == 126) {
            return null;
        }
        if (key == 127) {
            return null;
        }
        if (key == 128) {
            return null;
        }
        if (key == 129) {
            return null;
        }
        if (key == 130) {
            return null;
        }
        if (key == 131) {
            return null;
        }
        if (key == 132) {
            return null;
        }
        if (key == 133) {
            return null;
        }
        if (key == 134) {
            return null;
        }
        if (key == 135) {
            return null;
        }
        if (key == 136) {
            return null;
        }
        if (key == 138) {
            return null;
        }
        return null;
    }

    /**
     * Gets the value for attribute measurement.
     *
     * @param key        attribute measurement
     * @return value or null
     */
    public Integer getAttributeFormulaInt(int key) {
        // This returns null for every key.
        if (!hasResults()) {
            return null;
        }
        if (key == 137) {
            return null;
        }
        return null;
    }


    /**
     * Gets the list of additional measure attribute functions.
     *
     * @param drawType the draw type.
     * @return the list of additional measure attribute functions.
     */
    public static ArrayList<Integer> getMeasureAttributeFunctions(int drawType) {
        return null;
    }
}
