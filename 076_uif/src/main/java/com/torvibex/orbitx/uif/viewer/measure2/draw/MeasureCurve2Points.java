/*
 * Runs a two-click cable measurement that is measured from a horizontal reference plane. The first
 * click sets the plane position and the second marks a point on a cable. drawMeasurement then
 * starts a semi-automated cable detection and returns. Later repaints show the detector's
 * intermediate results until it reports a result CRS. The result is then stored as a curve, its
 * parallel cables and a vertical clearance line from the curve's lowest point down to the plane,
 * all in MeasureManager.INTERN_CRS. A non-null crs marks stored results, setLabels fills the label
 * map read by the info panel and the drawing code, and after that only the plane handle can be
 * dragged, through canReplaceMeasureHandle and then replaceMeasureHandle.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.detection.DetectionManager;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.system.util.DisplayCRSUtil;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbitx.uif.util.unit.UnitManager;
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
 * Measure of the curve between 2 points.
 */
public class MeasureCurve2Points extends MeasureControl {

    /** Reference to the MeasureManager */
    private MeasureManager manager;

    /** Reference to the SemiAutomated class for automatic cable detection */
    private SemiAutomated semiAutomated;

    /** 3D coordinate system of curve */
    private String crs;

    /** 3D position of horizontal reference plane */
    private OPoint3D planePosition;

    /** 3D coordinate system of horizontal reference plane */
    private String planeCRS;

    /** 3D line of curve */
    private SpatialLine curve;

    /** 3D line of clearance */
    private SpatialLine clearanceLine;

    /** 3D line of detected parallel cable features */
    private SpatialLine[] parallelCurves;

    /** Path to OPS selection file */
    private String selectionFile;

    /** Measure labels. The keys are set in the setLabels() method. */
    private HashMap<String, String> labels;

    /** True if results were saved */
    private boolean saved;

    /** Current handle index */
    private int handleIndex;


    /**
     * Constructor
     * @param manager MeasureManager
     */
    public MeasureCurve2Points(MeasureManager manager) {
        // The detection helper and the label map are created once here and reused for every
        // measurement; clearResults stops the helper and empties the map rather than replacing
        // them.
        this.manager = manager;
        semiAutomated = new SemiAutomated(manager,DetectorManager.FEATURETYPE_CABLE,1);
        labels = new HashMap<String,String>();
    }

    @Override
    public int getType() {
        // Reports the catenary control type.
        return MeasureControlType.CATENARY;
    }

    @Override
    public int getMeasureType() {
        // The spatial type is asked from DetectorManager for the cable feature type, so it matches
        // the type the cable detector produces.
        return DetectorManager.getSpatialType(DetectorManager.FEATURETYPE_CABLE,0);
    }

    @Override
    public int getMode() {
        return 19;
    }

    @Override
    public String getDescription() {
        return getTitle();
    }

    public static String getTitle() {
        // Static so the title can be read without an instance; the second argument is the text
        // used when the language key has no translation.
        return Settings.getLanguage("ext_panorama.measure.control.panel.title.curve_ref_plane","Catenary curve from horizontal reference plane");
    }

    @Override
    public boolean acceptsMeasureClick() {
        // No new measure click is accepted while the semi-automated detection is busy, so the two
        // input points cannot change while a detection is running.
        if (semiAutomated.busy()) {
            return false;
        }
        else {
            return true;
        }
    }

    @Override
    public void clearResults(int what) {
        // Stops any running detection first, so its result cannot be stored after the reset.
        // Setting crs to null makes hasResults false. handleIndex is not reset here;
        // canReplaceMeasureHandle resets it before each use.
        semiAutomated.stop();
        crs = null;
        planePosition = null;
        planeCRS = null;
        curve = null;
        clearanceLine = null;
        parallelCurves = null;
        selectionFile = null;
        labels.clear();
        saved = false;
    }

    @Override
    public ArrayList<InfoProperty> getInfoProperties(double precisionXYZ,boolean removeErrorRow) {
        // Without results, the placeholder rows come in the same order as the filled rows below:
        // curve distance, clearance, span, X, Y, Z, then the manager's rows. This keeps the panel
        // layout the same before and after a detection.
        if (!hasResults()) {
            ArrayList<InfoProperty> infoList = new ArrayList<InfoProperty>();
            infoList.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.curve","Dist. over Curve")));
            infoList.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.clearance","Clearance")));
            infoList.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.span","Span")));
            infoList.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.x","X")));
            infoList.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.y","Y")));
            infoList.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.z","Z")));
            // The manager's linear reference and center Z range rows get true in this empty branch
            // and false in the filled branch.
            manager.addLinearReferenceInfoProperty(infoList,true);
            manager.addCenterZRangeInfoProperty(infoList,true);
            // The last row is either the error row or a blank spacer that separates the
            // measurement rows from the statistics.
            if (!removeErrorRow) {
                infoList.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.error","Error")));
            }
            else {
                // Add empty row, for blank row between measurement points and statistics
                infoList.add(InfoProperty.getDefaultInfoProperty());
            }
            // Add empty info attributes until the end
            for (int i=infoList.size();i<MeasureManager.MAX_LABELS_RESULT;i++) {
                // Pads the list with default rows up to MeasureManager.MAX_LABELS_RESULT; if the
                // list is already that long, the loop adds nothing.
                infoList.add(InfoProperty.getDefaultInfoProperty());
            }
            return infoList;
        }

        // X and Y are shown in the manager's horizontal CRS and Z in its vertical CRS, which can
        // differ from each other and from the internal storage CRS.
        String viewerCrsId = DrawUtil.getHorizontalCRS(manager);
        String zCrsId = DrawUtil.getVerticalCRS(manager);

        // Retrieve labels
        String labelDistanceXYZ = labels.get("distanceXYZ");
        // These strings come from setLabels, which must have run after the latest result change; a
        // missing key gives null.
        String labelSpan = labels.get("span");
        String labelClearance = labels.get("clearance");

        // Calculate the positions for the view, zAsl and display
        OPoint3D clearancePoint = DrawUtil.getPosition(clearanceLine,false);
        // The shown coordinates belong to the clearance point, which is read from the clearance
        // line with false as the flag, not to a click point. The point is transformed twice so
        // that horizontal and vertical values each use their own CRS.
        OPoint3D clearanceView = CRSTransform.transformPoint(clearancePoint,crs,viewerCrsId);
        OPoint3D clearanceVert = CRSTransform.transformPoint(clearancePoint,crs,zCrsId);
        // The vertical ordinate is passed through manager.getZValue before it is formatted.
        double zAslVertical = manager.getZValue(clearanceVert.getZ());

        ArrayList<InfoProperty> infoList = new ArrayList<InfoProperty>();
        // Distance rows use the preformatted labels with the display unit suffix, while the
        // ordinate rows below have an empty suffix.
        infoList.add(new InfoProperty("distanceXYZ",Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.curve","Dist. over Curve"),labelDistanceXYZ,UnitManager.getSuffixUnit(manager.getDisplayUnit())));
        infoList.add(new InfoProperty("clearance",Settings.getLanguage("ext_panorama.measure.control.panel.label.clearance","Clearance"),labelClearance,UnitManager.getSuffixUnit(manager.getDisplayUnit())));
        infoList.add(new InfoProperty("span",Settings.getLanguage("ext_panorama.measure.control.panel.label.span","Span"),labelSpan,UnitManager.getSuffixUnit(manager.getDisplayUnit())));
        // X and Y take their decimal count from the viewer CRS, while Z uses a fixed 3 decimals.
        infoList.add(new InfoProperty("x",Settings.getLanguage("ext_panorama.measure.control.panel.label.x","X"),manager.formatOrdinate(clearanceView.getX(), UnitManager.getDecimalsWithCRS(viewerCrsId)),""));
        infoList.add(new InfoProperty("y",Settings.getLanguage("ext_panorama.measure.control.panel.label.y","Y"),manager.formatOrdinate(clearanceView.getY(), UnitManager.getDecimalsWithCRS(viewerCrsId)),""));
        infoList.add(new InfoProperty("z",Settings.getLanguage("ext_panorama.measure.control.panel.label.z","Z"),manager.formatOrdinate(zAslVertical,3),""));

        manager.addLinearReferenceInfoProperty(infoList,false);
        manager.addCenterZRangeInfoProperty(infoList,false);
        if (!removeErrorRow) {
            // The precisionXYZ value passed in is shown with 3 decimals.
            infoList.add(new InfoProperty("errorXYZ",Settings.getLanguage("ext_panorama.measure.control.panel.label.error","Error"),Numbers.doubleToString(precisionXYZ,3),""));
        }
        else {
            // Add empty row, for blank row between measurement points and statistics
            infoList.add(InfoProperty.getDefaultInfoProperty());
        }
        // Add empty info attributes until the end
        for (int i=infoList.size();i<MeasureManager.MAX_LABELS_RESULT;i++) {
            infoList.add(InfoProperty.getDefaultInfoProperty());
        }
        return infoList;
    }

    @Override
    public void setLabels() {
        // Clearing first removes stale values, so the map holds only the three keys set below.
        labels.clear();

        // 63) Distance over curve (3D)
        double distanceXYZ = DrawUtil.calculateDistanceOfCurve(crs,curve);
        // Distance along the curve in 3D, formatted by the manager with 3 as its decimals argument
        // and stored under the key that getInfoProperties and the curve label read.
        String tDistanceXYZ = manager.getUnitValue1(distanceXYZ,3,false);
        labels.put("distanceXYZ",tDistanceXYZ);

        // 65) Span (2D)
        double span = DrawUtil.calculateSpan(crs,curve);
        // Span is measured in 2D on the same stored curve and formatted the same way.
        String tSpan = manager.getUnitValue1(span,3,false);
        labels.put("span",tSpan);

        // 64) Clearance (vertical)
        double clearance = DrawUtil.calculateClearance(crs,clearanceLine);
        // Clearance is measured from the clearance line alone; the curve is not used for it.
        String tClearance = manager.getUnitValue1(clearance,3,false);
        labels.put("clearance",tClearance);

        // Set a recenter coordinate at the center of the curve
        manager.setBoundsCoordinate(new CRSCoordinate(crs,curve.getBounds().getCenter3D()));
    }

    @Override
    public boolean hasResults() {
        // crs is set only when a detection result is stored in drawMeasurement, so true here means
        // a finished detection, not just placed points.
        if (crs != null) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public void drawMeasurement(Graphics2D g2d,
                                ViewerComponent viewer,
                                PointMeasurement[] points,
                                ViewerMeasurement[] viewerPoints,
                                ViewProjection projection,
                                String viewCrs,
                                OPoint3D cursorPosition,
                                Point cursorScreenPosition,
                                Rectangle clip,
                                GraphicAttributes graphicAttributes,
                                boolean isCtrlDown,
                                boolean shiftDown,
                                boolean isAltDown) {

        // If results were found, draw reference plane, curve, clearance line (with labels) and parallel curves
        if (hasResults()) {
            // Result branch. The plane position is kept in planeCRS and transformed into the
            // current view CRS on every paint, so it follows view changes. The 0.8 and the other
            // style numbers are the same for every plane marker in this class.
            if (planePosition != null) {
                OPoint3D planeViewer = CRSTransform.transformPoint(planePosition,planeCRS,viewCrs);
                DrawGraphicsUtil.drawCircle3D(g2d,manager,projection,planeViewer,0.8,graphicAttributes.getHelpColor(),0.5f,graphicAttributes.getHelpColor(),1.0f,2.0f,true,graphicAttributes.getImageReferencePlane());
            }

            // Curve
            SpatialObject viewCurve = curve.transformCRS(crs,viewCrs);
            // The curve is stored in the internal CRS and transformed into the view CRS on every
            // paint; the stored object is not changed.
            DrawGraphicsUtil.drawSpatialLine(viewCurve,projection,g2d,graphicAttributes.getLineColor(),graphicAttributes.getLineComposite(),graphicAttributes.getLineStroke());

            // Clearance
            if (clearanceLine != null) {
                // The clearance line can be null, because it is only built when a plane position
                // existed when the detection result arrived.
                SpatialObject viewClearance = clearanceLine.transformCRS(crs,viewCrs);
                DrawGraphicsUtil.drawSpatialLine(viewClearance,projection,g2d,graphicAttributes.getLineColor(),graphicAttributes.getLineComposite(),graphicAttributes.getLineStroke());

                if (graphicAttributes.showLabels()) {
                    // The clearance value is drawn as a label on the clearance line, using
                    // DrawUtil.getLabel with the "clearance" key.
                    DrawGraphicsUtil.drawLineLabel(manager,viewClearance,projection,g2d,DrawUtil.getLabel(manager,labels,"clearance",1),graphicAttributes.getTextColorLabels(),graphicAttributes.getFontLabels(),graphicAttributes.getFillColorLabels(),graphicAttributes.getFillCompositeLabels(),graphicAttributes.getOutlineColorLabels(),graphicAttributes.getOutlineCompositeLabels(),graphicAttributes.getOutlineStrokeLabels());
                }
            }

            // Label
            if (graphicAttributes.showLabels()) {
                // The curve distance label is drawn on the curve whether or not a clearance line
                // exists.
                DrawGraphicsUtil.drawLineLabel(manager,viewCurve,projection,g2d,DrawUtil.getLabel(manager,labels,"distanceXYZ",1),graphicAttributes.getTextColorLabels(),graphicAttributes.getFontLabels(),graphicAttributes.getFillColorLabels(),graphicAttributes.getFillCompositeLabels(),graphicAttributes.getOutlineColorLabels(),graphicAttributes.getOutlineCompositeLabels(),graphicAttributes.getOutlineStrokeLabels());
            }

            // Parallel curves
            for (int i=0;i<parallelCurves.length;i++) {
                // Parallel curves are drawn with the same line style as the main curve. The array
                // is set in the same step as crs, so it is non-null whenever hasResults is true.
                SpatialObject viewParallelCurve = parallelCurves[i].transformCRS(crs,viewCrs);
                DrawGraphicsUtil.drawSpatialLine(viewParallelCurve,projection,g2d,graphicAttributes.getLineColor(),graphicAttributes.getLineComposite(),graphicAttributes.getLineStroke());
            }
        }
        else {
            // Display intermediate detection results
            if (semiAutomated.drawIntermediateResults(g2d,projection)) {
                // Reference plane
                if (planePosition != null) {
                    // While the detector still has intermediate results to draw, only the plane
                    // marker is drawn on top of them and nothing is stored.
                    OPoint3D planeViewer = CRSTransform.transformPoint(planePosition,planeCRS,viewCrs);
                    DrawGraphicsUtil.drawCircle3D(g2d,manager,projection,planeViewer,0.8,graphicAttributes.getHelpColor(),0.5f,graphicAttributes.getHelpColor(),1.0f,2.0f,true,graphicAttributes.getImageReferencePlane());
                }
                // Returning here leaves the state unchanged, so the next repaint checks the
                // detector again.
                return;
            }
            else if (semiAutomated.getCRS() != null) {
                // Create curve from spatial object
                SpatialLine resultingCurve = DrawUtil.createSpatialLineFromSpatialObject(semiAutomated.getFeature());

                // Determine the minimum point on the curve
                OPoint3D nearestPoint = null;
                // The detector reported a result CRS, so the detection has finished. Its feature
                // is turned into a line, and the lowest point of that line is found in the
                // detector's own CRS.
                nearestPoint = DrawUtil.findMinimumPointOnCurve(semiAutomated.getCRS(),resultingCurve);
                // Logs the minimum point; it can be null, in which case no clearance line is
                // built.
                Message.print("MeasureCurve2Points", "MINIMUM POINT : " + nearestPoint);

                // Create clearance line
                SpatialLine resultingClearance = null;
                if (nearestPoint != null) {
                    if (planePosition != null) {
                        OPoint3D pointPlane = OPoint3D.create();
                        // The plane is moved into the detector CRS so that its Z can be compared
                        // with the curve point in the same system.
                        OPoint3D planeViewer = CRSTransform.transformPoint(planePosition,planeCRS,semiAutomated.getCRS());
                        // The clearance line is vertical: the same X and Y as the curve minimum,
                        // with the Z of the reference plane in the detector CRS.
                        pointPlane.setXYZ(nearestPoint.getX(),nearestPoint.getY(),planeViewer.getZ());

                        // Example: a curve minimum at (10, 20, 15) and a plane Z of 5 give a
                        // vertical line from (10, 20, 15) to (10, 20, 5).
                        resultingClearance = DrawUtil.createSpatialLineFromPointPair(nearestPoint,pointPlane);
                    }
                    else {
                        // Without a plane position, the result is stored without a clearance line.
                        Message.print("MeasureCurve2Points", "No plane position");
                    }
                }

                // Set class variables
                crs = MeasureManager.INTERN_CRS;
                // Setting crs just above makes hasResults true, and each result object is
                // converted from the detector CRS into that internal CRS.
                curve = (SpatialLine)resultingCurve.transformCRS(semiAutomated.getCRS(),crs);
                // The parallel features reported by the detector are converted into lines in the
                // same internal CRS as the main curve.
                parallelCurves = DrawUtil.createSpatialLines(semiAutomated.getParallelFeatures(),semiAutomated.getCRS(),crs);
                if (resultingClearance != null) {
                    // If no clearance line was built, clearanceLine keeps its earlier value, which
                    // is null after clearResults.
                    clearanceLine = (SpatialLine)resultingClearance.transformCRS(semiAutomated.getCRS(),crs);
                }

                // Set source point cloud file name
                manager.setPointCloudSelectionPanel(semiAutomated.getPointCloudFileNames(),selectionFile);

                // The detector's results are released once they have been copied. From now on
                // hasResults is true, so later repaints take the result branch instead of this
                // one.
                semiAutomated.clearResults();

                // Set the labels
                setLabels();

                // Force a complete refresh
                manager.refresh(true);
                // The labels are ready and a full refresh was requested, so this paint draws
                // nothing more; the refresh draws the stored result.
                return;
            }
            else {
                // With one point placed, only a preview of the reference plane position is drawn.
                if (points.length == 1) {
                    // Reference plane position
                    ArrayList<OPoint3D> worldPositions = DrawUtil.getWorldPositions(points,viewCrs);
                    // The marker is drawn only when exactly one world position was resolved for
                    // the point.
                    if (worldPositions.size() == 1) {
                        OPoint3D viewerPointPlane = worldPositions.get(0);
                        DrawGraphicsUtil.drawCircle3D(g2d,manager,projection,viewerPointPlane,0.8,graphicAttributes.getHelpColor(),0.5f,graphicAttributes.getHelpColor(),1.0f,2.0f,true,graphicAttributes.getImageReferencePlane());
                    }
                }
                else if (points.length == 2) {
                    // Reference plane position
                    // Point along curve
                    ArrayList<OPoint3D> worldPositions = DrawUtil.getWorldPositions(points,viewCrs);
                    if (worldPositions.size() == 2) {
                        // Point order matters: the first point becomes the plane, stored in the
                        // internal CRS, and the second is the start point on the cable, kept in
                        // view coordinates.
                        planeCRS = MeasureManager.INTERN_CRS;
                        planePosition = CRSTransform.transformPoint(worldPositions.get(0),viewCrs,planeCRS);
                        OPoint3D viewerPointCurve = worldPositions.get(1);

                        // Run the detection and return so this method has to be run again
                        selectionFile = null;
                        // An OPS selection file path is used only when the parameters ask for one
                        // selection per cable feature; otherwise selectionFile stays null and no
                        // ops path option is passed.
                        if (ParametersUtils.createSelectionPerFeature(DetectorManager.FEATURETYPE_CABLE)) {
                            selectionFile = DetectionManager.getNextSelectionFileLocation(DetectorManager.FEATURETYPE_CABLE);
                        }
                        // The detector is started from a single seed point, the click on the
                        // cable.
                        OPoint3D[] startPoints = new OPoint3D[1];
                        startPoints[0] = viewerPointCurve;
                        String opsFile = selectionFile;
                        // Determine if CTRL key was pressed
                        boolean ctrlKeyDown = isCtrlDown;
                        // The modifier key states are logged before they are used to choose
                        // detector options.
                        Message.print("MeasureCurve2Points", "Is CTRL key pressed? " + ctrlKeyDown);

                        // Determine if ALT key is pressed
                        boolean altKeyDown = isAltDown;
                        Message.print("MeasureCurve2Points", "Is ALT key pressed? " + altKeyDown);

                        // Determine if parallel cables should be detected
                        boolean detectParallelCables = ctrlKeyDown;
                        // Holding CTRL turns parallel cable detection on; without CTRL the stored
                        // parameter decides. CTRL can only switch it on, never off.
                        if (!detectParallelCables) {
                            detectParallelCables = ParametersUtils.detectParallelCables();
                        }

                        // Determine if cables should be extended beyond poles.
                        boolean extendCablesBeyondPoles = altKeyDown;
                        // ALT works the same way for extending cables beyond poles: the key forces
                        // it on, otherwise the parameter decides.
                        if (!extendCablesBeyondPoles) {
                            extendCablesBeyondPoles = ParametersUtils.extendCables();
                        }

                        // Options are passed as strings; the empty-string concatenation turns the
                        // booleans into "true" or "false".
                        TreeMap<String,String> map = new TreeMap<String,String>();
                        map.put("cabledetector.detect_parallel_cables",""+detectParallelCables);
                        map.put("cabledetector.extend_cables_beyond_poles",""+extendCablesBeyondPoles);
                        if (opsFile != null) {
                            map.put("detector.ops_path",opsFile);
                        }
                        // The detection runs in the view CRS of this paint. The method returns at
                        // once, and the result is picked up on later repaints by the branches
                        // above.
                        semiAutomated.start(startPoints,viewCrs,map);
                        return;
                    }
                }

                // Draw measure handle images when in 2 viewers
                if (!manager.isMeasureIn1Viewer()) {
                    // In two-viewer mode, the plane marker is drawn only when exactly one world
                    // position is resolved.
                    ArrayList<OPoint3D> worldPositions = DrawUtil.getWorldPositions(points,viewCrs);
                    if (worldPositions.size() == 1) {
                        OPoint3D viewerPoint = worldPositions.get(0);
                        DrawGraphicsUtil.drawCircle3D(g2d,manager,projection,viewerPoint,0.8,graphicAttributes.getHelpColor(),0.5f,graphicAttributes.getHelpColor(),1.0f,2.0f,true,graphicAttributes.getImageReferencePlane());
                    }
                    // The first viewer point uses the reference plane image and every later point
                    // uses the normal handle image, following the plane-then-cable order.
                    for (int i=0;i<viewerPoints.length;i++) {
                        ViewerMeasurement viewerPoint = viewerPoints[i];
                        if (i==0) {
                            DrawGraphicsUtil.drawHandleImageWhenMeasureIn2Viewers(viewerPoint,projection,g2d,clip,graphicAttributes.getImageReferencePlane(),graphicAttributes.getHandlerComposite());
                        }
                        else {
                            DrawGraphicsUtil.drawHandleImageWhenMeasureIn2Viewers(viewerPoint,projection,g2d,clip,graphicAttributes.getHandler(),graphicAttributes.getHandlerComposite());
                        }
                    }
                }
            }
        }
    }

    @Override
    public String getCRS() {
        // Returns null until a detection result is stored, then the internal CRS that all stored
        // lines use.
        return crs;
    }

    @Override
    public boolean canStopMeasurement() {
        // The measurement is never stopped through this control; it ends when the detection result
        // is stored.
        return false;
    }

    @Override
    public boolean isMeasureOnMap2DPossible() {
        // Reports that measuring on the 2D map is not possible, although drawOnMap2D below still
        // draws the plane, the curve and the parallel curves.
        return false;
    }

    @Override
    public void getMeasureMap2Actions(Measure2DActions measure2DActions) {
        // Do nothing
    }

    @Override
    public void drawOnMap2D(Graphics2D g2d,
                            PointMeasurement[] measurements,
                            ViewDefinition viewDefinition,
                            AffineTransform transform,
                            OPoint3D cursorPosition,
                            GraphicAttributes graphicAttributes) {
        if (hasResults()) {
            if (planePosition != null) {
                // On the 2D map the plane marker radius comes from DrawUtil.getRadiusCircle for
                // the map CRS. The clearance line and the labels are not drawn on the map.
                OPoint3D planeViewer = CRSTransform.transformPoint(planePosition,planeCRS,viewDefinition.getCRS());
                DrawGraphicsUtil.drawCircleWithRadiusOnMap2D(g2d,transform,planeViewer,DrawUtil.getRadiusCircle(viewDefinition.getCRS(),planeViewer),graphicAttributes.getHelpColor(),0.5f,graphicAttributes.getHelpColor(),1.0f,2.0f);
            }

            // Curve
            SpatialObject viewCurve = curve.transformCRS(crs,viewDefinition.getCRS());
            // The curve is transformed into the map view's CRS and drawn through the given affine
            // transform.
            DrawGraphicsUtil.drawSpatialLineOnMap2D(viewCurve,transform,g2d,graphicAttributes.getLineColor(),graphicAttributes.getLineComposite(),graphicAttributes.getLineStroke());

            // Parallel curves
            for (int i=0;i<parallelCurves.length;i++) {
                // Parallel curves use the same style as the main curve on the map.
                SpatialObject viewParallelCurve = parallelCurves[i].transformCRS(crs,viewDefinition.getCRS());
                DrawGraphicsUtil.drawSpatialLineOnMap2D(viewParallelCurve,transform,g2d,graphicAttributes.getLineColor(),graphicAttributes.getLineComposite(),graphicAttributes.getLineStroke());
            }
        }
        else {
            // Measurement point on reference plane
            ArrayList<OPoint3D> viewerPoints = DrawUtil.getWorldPositions(measurements,viewDefinition.getCRS());
            // Before results, the plane preview is drawn only when exactly one measurement
            // resolved to a world position.
            if (viewerPoints.size() == 1) {
                OPoint3D viewerPoint = viewerPoints.get(0);
                DrawGraphicsUtil.drawCircleWithRadiusOnMap2D(g2d,transform,viewerPoint,DrawUtil.getRadiusCircle(viewDefinition.getCRS(),viewerPoint),graphicAttributes.getHelpColor(),0.5f,graphicAttributes.getHelpColor(),1.0f,2.0f);
            }
        }
    }

    @Override
    public SpatialObject getSpatialObject(String requestedCrsId) {
        if (hasResults()) {
            // The main curve comes first and the parallel curves follow in detector order;
            // DrawUtil merges them into one object in the requested CRS.
            ArrayList<SpatialLine> lines = new ArrayList<SpatialLine>();
            lines.add(curve);
            for (int i=0;i<parallelCurves.length;i++) {
                lines.add(parallelCurves[i]);
            }
            return DrawUtil.getSpatialLineFromMultipleSpatialLineList(lines.toArray(new SpatialLine[]{}),crs,requestedCrsId);
        }
        else {
            // Returns null when there are no results.
            return null;
        }
    }

    @Override
    public SpatialObject getSpatialObject2(int type,String requestedCrsId) {
        // Do nothing
        return null;
    }

    @Override
    public ArrayList<SpatialObject> getSpatialObjects(int type,String requestedCrsId) {
        // Same order as getSpatialObject, but each line stays a separate object; the type argument
        // is not used.
        if (hasResults()) {
            ArrayList<SpatialObject> lines = new ArrayList<SpatialObject>();
            lines.add(curve);
            for (int i=0;i<parallelCurves.length;i++) {
                lines.add(parallelCurves[i]);
            }
            return DrawUtil.getSpatialLineListFromSpatialLineList(lines.toArray(new SpatialLine[]{}),crs,requestedCrsId);
        }
        else {
            return null;
        }
    }

    @Override
    public ArrayList<DataSetObject> getDetectedFeatures() {
        // Not supported
        return null;
    }

    @Override
    public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> viewerPoints) {
        // Two viewer points are needed, the plane and the cable point, before a two-viewer
        // measurement can go on; extra points also pass.
        if (viewerPoints.size() >= 2) {
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * Determine if the measure handle point can be replaced
     * @param viewer ViewerComponent
     * @param viewerPoints ViewerMeasurement[]
     * @param mouseEvent MouseEvent
     * @return True (if the measure handle point can be replaced) or False
     */
    @Override
    public boolean canReplaceMeasureHandle(ViewerComponent viewer,ViewerMeasurement[] viewerPoints,MouseEvent mouseEvent) {
        // Note that only the reference plane handle can be moved.
        handleIndex = -1;
        // handleIndex is set to -1 before any check, so an earlier hit cannot leak into
        // replaceMeasureHandle; without results nothing can be dragged.
        if (!hasResults()) {
            return false;
        }

        // Get current view
        String viewCrs = viewer.getMapViewer().getViewCRS();

        // Reference plane
        if (planePosition != null) {
            // The plane is transformed into the viewer's current CRS so that the hit test compares
            // it with the mouse in that view.
            OPoint3D pPlaneViewer = CRSTransform.transformPoint(planePosition,planeCRS,viewCrs);
            // The plane is tested as handle 0; only a returned index of exactly 0 counts as a hit.
            handleIndex = DrawUtil.hasMeasureHandlePoint(pPlaneViewer,viewer,mouseEvent,0);
            if (handleIndex == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replace the measure handle point
     * @param viewer ViewerComponent
     * @param measureResult ViewerMeasurement[]
     * @param currentMouseEvent MouseEvent
     */
    @Override
    public void replaceMeasureHandle(ViewerComponent viewer,ViewerMeasurement[] measureResult,MouseEvent currentMouseEvent) {
        // Note: this method currently only works for the reference plane handle.
        if (!hasResults()) {
            // Without results there is no plane handle to move.
            return;
        }

        // Get current cursor position. Return if no view was found.
        OPoint3D nCur = DrawUtil.getCurrentCursorPosition(viewer,currentMouseEvent.getX(),currentMouseEvent.getY());
        // If the cursor does not resolve to a 3D position, nothing changes.
        if (nCur == null) {
            return;
        }

        // Get current view
        String viewCrs = viewer.getMapViewer().getViewCRS();

        // Reference plane
        if (planePosition != null) {
            // The work is done in the viewer CRS: the plane and the clearance line are brought
            // into it and transformed back afterwards.
            OPoint3D pPlaneViewer = CRSTransform.transformPoint(planePosition,planeCRS,viewCrs);
            SpatialLine editCurve = null;
            if (clearanceLine != null) {
                editCurve = (SpatialLine)clearanceLine.transformCRS(crs,viewCrs);
            }
            // The edited point starts as a copy of the current plane and is replaced by the cursor
            // only when the last hit test set handleIndex to 0, so a call without a hit stores the
            // plane unchanged.
            OPoint3D nEdit = pPlaneViewer.copy(true);
            // Set the new point
            if (handleIndex == 0) {
                nEdit = nCur.copy(true);
            }

            // Adjust the clearance line to the z value of the edited point
            if (editCurve != null) {
                // Read the position of the clearance line
                OPoint3D curvePoint = DrawUtil.getPosition(editCurve,true);

                // Rebuild the clearance line based on the z value of the edited point
                double zValue = nEdit.getZ();
                // The clearance line is rebuilt by DrawUtil.getMinimumLine from its curve-side
                // point, read with true as the flag, and the new plane Z. Only the Z of the
                // dragged position affects the line; the curve is not detected again.
                editCurve = DrawUtil.getMinimumLine(curvePoint,zValue);
            }
            // Update the class variables from the view
            planePosition = CRSTransform.transformPoint(nEdit,viewCrs,planeCRS);
            // The rebuilt line goes back into the internal CRS, just as the plane goes back into
            // planeCRS on the line above.
            if (editCurve != null) {
                clearanceLine = (SpatialLine)editCurve.transformCRS(viewCrs,crs);
            }

            // Results are not saved and have changed
            saved = false;
            // Set the new labels
            setLabels();
        }
    }

    /**
     * Determine if the measure handle point can be removed
     * @param viewer ViewerComponent
     * @param mouseEvent MouseEvent
     * @return True (if the measure handle point can be removed) or False
     */
    @Override
    public boolean canRemoveMeasureHandle(ViewerComponent viewer,MouseEvent mouseEvent) {
        // Handles can never be removed.
        return false;
    }

    /**
     * Remove the measure handle point
     * @param viewer ViewerComponent
     * @param mouseEvent MouseEvent
     */
    @Override
    public void removeMeasureHandle(ViewerComponent viewer,MouseEvent mouseEvent) {
        // Do nothing
    }

    @Override
    public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> viewerPoints) {
        // A double click never stops this measurement.
        return false;
    }

    @Override
    public boolean aboveLineSegment(ViewerComponent viewer,ViewerMeasurement[] viewerPoints,MouseEvent mouseEvent) {
        // Line segments are not hit-tested, so no points can be inserted into the curve.
        return false;
    }

    @Override
    public boolean addPointWhenAboveLineSegment(MapViewer viewer,ViewerMeasurement[] viewerPoints,MouseEvent mouseEvent) {
        return false;
    }

    @Override
    public void setSaved() {
        // Set after saving; cleared again by clearResults and by moving the plane handle.
        saved = true;
    }

    @Override
    public boolean isSaved() {
        return saved;
    }

    @Override
    public void setNewSpatialObject(String crsId, SpatialObject spatialObject) {
        // Do nothing
    }

    @Override
    public void changedMeasureOptions() {
        // Do nothing
    }

    @Override
    public SpatialBox getDisplayBox(String cs) {
        // Do nothing
        return null;
    }

    @Override
    public void setDisplayBox(SpatialBox sb) {
        // Do nothing
    }

    @Override
    public void createPointCloudSelection() {
        // Do nothing
    }

    @Override
    public DisplayHotspotList getDisplayHandles(String viewerId) {
        return null;
    }

    @Override
    public ArrayList<OPoint3D> getPixelPoints() {
        return null;
    }

    @Override
    public Double getAttributeFormula(int code,String crsId,MapViewer view) {
        // Attribute values are computed from the stored geometry. Without results every code
        // returns null.
        if (!hasResults()) {
            return null;
        }
        // 11) X
        if (code==11) {
            // Codes 11 to 13 give the clearance point, the same point the info panel shows,
            // converted into crsId by DisplayCRSUtil.
            OPoint3D p = DrawUtil.getPosition(clearanceLine,false);
            return new Double(DisplayCRSUtil.getPointX(crs,p,crsId));
        }
        // 12) Y
        else if (code==12) {
            OPoint3D p = DrawUtil.getPosition(clearanceLine,false);
            return new Double(DisplayCRSUtil.getPointY(crs,p,crsId));
        }
        // 13) Z
        else if (code==13) {
            OPoint3D p = DrawUtil.getPosition(clearanceLine,false);
            return new Double(DisplayCRSUtil.getPointZ(crs,p,crsId));
        }
        // 17) MeasureXPoint1
        else if (code==17) {
            return null;
        }
        // 21) MeasureXPoint2
        else if (code==21) {
            return null;
        }
        // 22) MeasureYPoint2
        else if (code==22) {
            return null;
        }
        // 23) MeasureZPoint2
        else if (code==23) {
            return null;
        }
        // 27) MeasureStartPoint
        else if (code==27) {
            return null;
        }
        // 31) MeasureXReferencePoint
        else if (code==31) {
            return null;
        }
        // 32) MeasureYReferencePoint
        else if (code==32) {
            return null;
        }
        // 33) MeasureZReferencePoint
        else if (code==33) {
            return null;
        }
        // 34) MeasureXDirectionPoint
        else if (code==34) {
            return null;
        }
        // 35) MeasureYDirectionPoint
        else if (code==35) {
            return null;
        }
        // 41) MeasureXMiddlePoint
        else if (code==41) {
            return null;
        }
        // 42) MeasureYMiddlePoint
        else if (code==42) {
            return null;
        }
        // 43) MeasureZMiddlePoint
        else if (code==43) {
            return null;
        }
        // 51) MeasureXOrthogonalPoint
        else if (code==51) {
            return null;
        }
        // 52) MeasureYOrthogonalPoint
        else if (code==52) {
            return null;
        }
        // 61) MeasureXDetectionPoint
        else if (code==61) {
            return null;
        }
        // 62) MeasureYDetectionPoint
        else if (code==62) {
            return null;
        }
        // 63) Distance over curve (3D)
        else if (code==63) {
            // Codes 63 to 65 are computed again from the geometry rather than read from the
            // labels, so they are not rounded like the label strings.
            return new Double(DrawUtil.calculateDistanceOfCurve(crs,curve));
        }
        // 64) Clearance
        else if (code==64) {
            return new Double(DrawUtil.calculateClearance(crs,clearanceLine));
        }
        // 65) Span
        else if (code==65) {
            return new Double(DrawUtil.calculateSpan(crs,curve));
        }
        // 67) Length
        else if (code==67) {
            // The length, linear reference and Z range codes (67 and 76 to 82) are passed on to
            // the manager, whose values do not depend on this control's geometry.
            return manager.getLinearReferenceAttributeFormulaLength();
        }
        // 68) MeasureDirectionXY
        else if (code==68) {
            return null;
        }
        // 69) MeasureAngle
        else if (code==69) {
            return null;
        }
        // 70) MeasureAngleXY
        else if (code==70) {
            return null;
        }
        // 71) MeasureAngleZ
        else if (code==71) {
            return null;
        }
        // 72) MeasureDX
        else if (code==72) {
            return null;
        }
        // 73) MeasureDY
        else if (code==73) {
            return null;
        }
        // 74) MeasureDZ
        else if (code==74) {
            return null;
        }
        // 75) MeasureDistanceXY
        else if (code==75) {
            return null;
        }
        // 76) Linear reference distance combined (3D)
        else if (code==76) {
            return manager.getLinearReferenceAttributeFormulaDistanceXYZ();
        }
        // 77) Linear reference distance horizontal
        else if (code==77) {
            return manager.getLinearReferenceAttributeFormulaDistanceXY();
        }
        // 78) Linear reference distance vertical
        else if (code==78) {
            return manager.getLinearReferenceAttributeFormulaDistanceZ();
        }
        // 79) Linear reference timestamp
        else if (code==79) {
            return manager.getLinearReferenceAttributeFormulaTimestamp();
        }
        // 80) Linear reference Z range
        else if (code==80) {
            return manager.getCenterZRangeAttributeFormula();
        }
        // 81) Linear reference Z min
        else if (code==81) {
            return manager.getCenterZMinAttributeFormula();
        }
        // 82) Linear reference Z max
        else if (code==82) {
            return manager.getCenterZMaxAttributeFormula();
        }
        // 83) MeasureXLeftSide
        else if (code==83) {
            return null;
        }
        // 84) MeasureYLeftSide
        else if (code==84) {
            return null;
        }
        // 85) MeasureZLeftSide
        else if (code==85) {
            return null;
        }
        // 86) MeasureXRightSide
        else if (code==86) {
            return null;
        }
        // 87) MeasureYRightSide
        else if (code==87) {
            return null;
        }
        // 88) MeasureZRightSide
        else if (code==88) {
            return null;
        }
        // 89) MeasureXHandle
        else if (code==89) {
            return null;
        }
        // 90) MeasureYHandle
        else if (code==90) {
            return null;
        }
        // 91) PositionZ
        else if (code==91) {
            return null;
        }
        // 92) MeasureXPoint1
        else if (code==92) {
            return null;
        }
        // 93) MeasureYPoint1
        else if (code==93) {
            return null;
        }
        // 94) MeasureZPoint1
        else if (code==94) {
            return null;
        }
        // 95) MeasureXPoint3x2
        else if (code==95) {
            return null;
        }
        // 96) MeasureYPoint3x2
        else if (code==96) {
            return null;
        }
        // 97) MeasureZPoint3x2
        else if (code==97) {
            return null;
        }
        // 98) MeasureXPoint4
        else if (code==98) {
            return null;
        }
        // 99) MeasureYPoint4
        else if (code==99) {
            return null;
        }
        // 100) MeasureZPoint4
        else if (code==100) {
            return null;
        }
        // 101) MeasureXPoint4x2
        else if (code==101) {
            return null;
        }
        // 102) MeasureYPoint4x2
        else if (code==102) {
            return null;
        }
        // 103) MeasureZPoint4x2
        else if (code==103) {
            return null;
        }
        // 104) MeasureXPoint5
        else if (code==104) {
            return null;
        }
        // 105) MeasureYPoint5
        else if (code==105) {
            return null;
        }
        // 106) MeasureZPoint5
        else if (code==106) {
            return null;
        }
        // 107) MeasureXPoint5x2
        else if (code==107) {
            return null;
        }
        // 108) MeasureYPoint5x2
        else if (code==108) {
            return null;
        }
        // 109) MeasureZPoint5x2
        else if (code==109) {
            return null;
        }
        // 110) MeasureXPoint6
        else if (code==110) {
            return null;
        }
        // 111) MeasureYPoint6
        else if (code==111) {
            return null;
        }
        // 112) MeasureZPoint6
        else if (code==112) {
            return null;
        }
        // 113) MeasureXPoint6x2
        else if (code==113) {
            return null;
        }
        // 114) MeasureYPoint6x2
        else if (code==114) {
            return null;
        }
        // 115) MeasureZPoint6x2
        else if (code==115) {
            return null;
        }
        // 116) MeasureXPoint7
        else if (code==116) {
            return null;
        }
        // 117) MeasureYPoint7
        else if (code==117) {
            return null;
        }
        // 118) MeasureZPoint7
        else if (code==118) {
            return null;
        }
        // 119) MeasureXPoint8
        else if (code==119) {
            return null;
        }
        // 120) MeasureYPoint8
        else if (code==120) {
            return null;
        }
        // 121) MeasureZPoint8
        else if (code==121) {
            return null;
        }
        // 122) MeasureXPoint9
        else if (code==122) {
            return null;
        }
        // 123) MeasureYPoint9
        else if (code==123) {
            return null;
        }
        // 124) MeasureZPoint9
        else if (code==124) {
            return null;
        }
        // 125) MeasureXPoint10
        else if (code==125) {
            return null;
        }
        // 126) MeasureYPoint10
        else if (code==126) {
            return null;
        }
        // 127) MeasureZPoint10
        else if (code==127) {
            return null;
        }
        // 128) MeasureXPoint3x3
        else if (code==128) {
            return null;
        }
        // 129) MeasureYPoint3x3
        else if (code==129) {
            return null;
        }
        // 130) MeasureZPoint3x3
        else if (code==130) {
            return null;
        }
        // 131) Landmark X
        else if (code==131) {
            return null;
        }
        // 132) Landmark Y
        else if (code==132) {
            return null;
        }
        // 133) Landmark Z
        else if (code==133) {
            return null;
        }
        // 134) Center Z minimum
        else if (code==134) {
            return null;
        }
        // 135) Center Z maximum
        else if (code==135) {
            return null;
        }
        // 136) Line point distance
        else if (code==136) {
            return null;
        }
        // 138) MeasureSelectedEdit1X
        else if (code==138) {
            return null;
        }
        // Any code not handled above also returns null.
        return null;
    }

    @Override
    public Integer getAttributeFormulaInt(int code) {
        // No integer attributes are provided; every code gives null.
        if (!hasResults()) {
            return null;
        }
        // 137) Value domain of measurement
        if (code==137) {
            return null;
        }
        return null;
    }


    /**
     * Returns all measure attribute functions for the curve measurement
     * @param spatialType int
     * @return ArrayList<Integer>
     */
    public static ArrayList<Integer> getMeasureAttributeFunctions(int spatialType) {
        // Lists the attribute codes that getAttributeFormula computes from this control's own
        // geometry; the manager-delegated codes are not included, and spatialType is not used.
        ArrayList<Integer> result = new ArrayList<Integer>();
        result.add(11);
        result.add(12);
        result.add(13);
        result.add(63);
        result.add(64);
        result.add(65);
        return result;
    }
}
