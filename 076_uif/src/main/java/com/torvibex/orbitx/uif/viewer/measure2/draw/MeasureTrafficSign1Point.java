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
 * Class that contains the measurement of a traffic sign
 */
public class MeasureTrafficSign1Point extends MeasureControl {

    /** Measure manager */
    private MeasureManager measureManager;

    /**
     * EXTRACCIÓN DE PUNTOS DE SEÑAL PERIODO "SEMI-AUTOMATIZADA". SEMI-AUTHOMATED MEASUREMENT
     */

    private SemiAutomated semiAutomated;

    /**
     * *****************************************************
     * DATOS PRINCIPALES DE LA MEDIDA DEL PUNTO
     */

    /** Coordinate reference system */
    private String crs;
    /** 3D point */
    private OPoint3D point;
    /** Top point (sign) */
    private OPoint3D topPoint;
    /** Bottom point (sign) */
    private OPoint3D bottomPoint;
    /** Line (sign) */
    private SpatialLine signLine;
    /** Top point (pole) */
    private OPoint3D topPolePoint;
    /** Bottom point (pole) */
    private OPoint3D bottomPolePoint;
    /** Line (pole) */
    private SpatialLine poleLine;
    /** ID path point cloud selection */
    private String selectionPath;
    /** Labels */
    private HashMap<String, String> labels;
    /** TRUE if measure has been saved */
    private boolean saved;

    /**
     * Creates a new MeasureTrafficSign1Point instance.
     *
     * @param measureManager MeasureManager instance.
     */
    public MeasureTrafficSign1Point(MeasureManager measureManager) {
        super();

        this.measureManager = measureManager;

        // One detection helper per measure, bound to the traffic-sign feature type. It is reused
        // for every click after clearResults.
        this.semiAutomated = new SemiAutomated(this.measureManager, DetectorManager.FEATURETYPE_TRAFFIC_SIGN, null);

        this.labels = new HashMap<String, String>();
    }


    /**
     * Returns the type of control.
     * @return Control type.
     */
    @Override
    public int getType() {
        return MeasureControlType.POINT;
    }

    /**
     * Returns the type of measurement.
     *
     * @return Measure type.
     */
    @Override
    public int getMeasureType() {
        // Spatial type of the traffic-sign feature type at index 0.
        return DetectorManager.getSpatialType(DetectorManager.FEATURETYPE_TRAFFIC_SIGN, 0);
    }

    /**
     * Returns the measurement control mode.
     * @return Measure mode.
     */
    @Override
    public int getMode() {
        return 79;
    }

    /**
     * Returns the description of measurement.
     * @return Measure description.
     */
    @Override
    public String getDescription() {
        return getTitle();
    }

    /**
     * Returns the text description
     * @return Text description
     */
    public static String getTitle() {
        String title = Settings.getLanguage("ext_panorama.measure.control.panel.title.traffic_sign_1point",
                "Traffic sign with 1 click");
        return title;
    }

    /**
     * Returns if the measure accepts new measure point clicks
     * @return TRUE if the measure accepts new measure point clicks
     */
    @Override
    public boolean acceptsMeasureClick() {
        // Further clicks are refused while the semi-automated detection is busy.
        if (this.semiAutomated.busy()) {
            return false;
        }
        return true;
    }

    /**
     * Clear the results
     *
     * @param what not used
     */
    @Override
    public void clearResults(int what) {
        // Stops any running detection before the fields are reset. A null crs makes hasResults()
        // false, so the next draw goes back to the detection branch.
        this.semiAutomated.stop();

        this.crs = null;
        this.point = null;
        this.topPoint = null;
        this.bottomPoint = null;
        this.signLine = null;
        this.topPolePoint = null;
        this.bottomPolePoint = null;
        this.poleLine = null;
        this.selectionPath = null;
        // The labels map is emptied in place. It is created once in the constructor and never
        // replaced.
        this.labels.clear();
        this.saved = false;
    }

    /**
     * Returns an Array with the information properties
     *
     * @param error Error of measurement
     * @param noResults Ignore results, shows empty fields
     * @return Array with the information properties
     */
    @Override
    public ArrayList<InfoProperty> getInfoProperties(double error, boolean noResults) {

        ArrayList<InfoProperty> iPs;
        String label, keyId;
        String unit;
        int fixedDecimals = 3;

        // With no results, the same row labels are listed empty and in the same order as the
        // results branch. This keeps the panel layout stable between the two states.
        if (!hasResults()) {

            iPs = new ArrayList<InfoProperty>();
            iPs.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.x",
                    "X")));
            iPs.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.y",
                    "Y")));
            iPs.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.z",
                    "Z")));
            iPs.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.height",
                    "Height")));
            semiAutomated.addFeatureDetectedInfoProperty(iPs, true);
            this.measureManager.addLinearReferenceInfoProperty(iPs, true);
            this.measureManager.addCenterZRangeInfoProperty(iPs, true);
            // With noResults, a default placeholder takes the error row's slot, so the row count
            // does not change.
            if (!noResults) {
                iPs.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.error",
                        "Error")));
            } else {
                iPs.add(InfoProperty.getDefaultInfoProperty());
            }

            // Pads the list up to MeasureManager.MAX_LABELS_RESULT rows. If the rows already reach
            // that count, nothing is added.
            for (int j = iPs.size(); j < MeasureManager.MAX_LABELS_RESULT; j++) {
                iPs.add(InfoProperty.getDefaultInfoProperty());
            }
            return iPs;
        }

        iPs = new ArrayList<InfoProperty>();

        String horizontalCRS = DrawUtil.getHorizontalCRS(this.measureManager);
        String verticalCRS = DrawUtil.getVerticalCRS(this.measureManager);

        String height = this.labels.get("height");
        // "/" is shown when setLabels found neither a sign line nor a pole line.
        if (height == null) {
            height = "/";
        }
        // X and Y come from the horizontal display CRS and Z from the vertical one. The two may
        // differ, so the point is transformed twice.
        OPoint3D pointH = CRSTransform.transformPoint(point, crs, horizontalCRS);
        OPoint3D pointV = CRSTransform.transformPoint(point, crs, verticalCRS);

        // The vertical ordinate is passed through the manager's Z conversion before it is
        // formatted.
        double verticalValue = this.measureManager.getZValue(pointV.getZ());

        label = Settings.getLanguage("ext_panorama.measure.control.panel.label.x", "X");
        keyId = "x";
        unit = "";
        // Decimals for X and Y depend on the horizontal CRS. Z always uses 3 decimals.
        fixedDecimals = UnitManager.getDecimalsWithCRS(horizontalCRS);
        iPs.add(new InfoProperty(keyId, label, this.measureManager.formatOrdinate(pointH.getX(), fixedDecimals),
                unit));

        label = Settings.getLanguage("ext_panorama.measure.control.panel.label.y", "Y");
        keyId = "y";
        unit = "";
        fixedDecimals = UnitManager.getDecimalsWithCRS(horizontalCRS);
        iPs.add(new InfoProperty(keyId, label, this.measureManager.formatOrdinate(pointH.getY(), fixedDecimals),
                unit));

        label = Settings.getLanguage("ext_panorama.measure.control.panel.label.z", "Z");
        keyId = "z";
        unit = "";
        fixedDecimals = 3;
        iPs.add(new InfoProperty(keyId, label, this.measureManager.formatOrdinate(verticalValue, fixedDecimals), unit));

        label = Settings.getLanguage("ext_panorama.measure.control.panel.label.height", "Height");
        keyId = "height";
        unit = UnitManager.getSuffixUnit(measureManager.getDisplayUnit());
        iPs.add(new InfoProperty(keyId, label, height, unit));

        this.semiAutomated.addFeatureDetectedInfoProperty(iPs, false);
        this.measureManager.addLinearReferenceInfoProperty(iPs, false);
        this.measureManager.addCenterZRangeInfoProperty(iPs, false);

        if (!noResults) {
            label = Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error");
            keyId = "errorXYZ";
            unit = "";
            fixedDecimals = 3;
            // The error value is shown with 3 decimals and no unit.
            String dev = Numbers.doubleToString(error, fixedDecimals);
            iPs.add(new InfoProperty(keyId, label, dev, unit));
        } else {
            iPs.add(InfoProperty.getDefaultInfoProperty());
        }

        for (int j = iPs.size(); j < MeasureManager.MAX_LABELS_RESULT; j++) {
            iPs.add(InfoProperty.getDefaultInfoProperty());
        }

        return iPs;
    }

    /**
     * Sets the labels.
     */
    @Override
    public void setLabels() {
        // Cleared first, so a height from an earlier result does not stay when neither line exists
        // now.
        this.labels.clear();

        int fixedDecimals = 3;
        String value;

        // The sign line's 3D length takes precedence. The pole line is used only when there is no
        // sign line.
        if (this.signLine != null) {
            double height = DrawUtil.getDistanceXYZ(this.crs, this.signLine);
            // The height label is formatted in the manager's display unit with 3 decimals.
            value = this.measureManager.getUnitValue1(height, fixedDecimals, false);
            this.labels.put("height", value);
        } else if (this.poleLine != null) {
            double height = DrawUtil.getDistanceXYZ(this.crs, this.poleLine);
            value = this.measureManager.getUnitValue1(height, fixedDecimals, false);
            this.labels.put("height", value);
        }

        // Needs point to be non-null, so this may only be called once results exist.
        measureManager.setBoundsCoordinate(new CRSCoordinate(crs, point.getCoordinate()));
    }

    /**
     * Returns if the measurement has enough measured points for making
     * computations about it.
     * @return TRUE if the measurement has enough points for computations.
     */
    @Override
    public boolean hasResults() {
        // crs is the only marker of a finished measure. It is set when detection results are taken
        // over and reset in clearResults.
        if (this.crs != null) return true;
        return false;
    }

    /**
     * Draws the measurement over the view attached to the MeasureManager.
     *
     * @param g2          Graphics2D
     * @param viewer      ViewerComponent
     * @param points      Measure points
     * @param measures    Measures
     * @param projection  Projection
     * @param viewCRS     Coordinate reference system of the view
     * @param mouseWorld  World position under the mouse
     * @param screenPoint Rectangle position
     * @param viewWindow  Rectangle window
     * @param ga          Graphic attributes
     * @param ctrlDown    true while the Ctrl key is down
     * @param shiftDown   true while the Shift key is down
     * @param altDown     true while the Alt key is down
     */
    @Override
    public void drawMeasurement(Graphics2D g2, ViewerComponent viewer, PointMeasurement[] points,
                                ViewerMeasurement[] measures, ViewProjection projection, String viewCRS, OPoint3D mouseWorld,
                                Point screenPoint, Rectangle viewWindow, GraphicAttributes ga, boolean ctrlDown,
                                boolean shiftDown, boolean altDown) {

        if (hasResults()) {
            //1.Draw icon
            OPoint3D ptHS = CRSTransform.transformPoint(point, crs, viewCRS);
            DrawGraphicsUtil.drawHandleImageWithWorldPosition(ptHS, projection, g2, viewWindow, ga.getHandler(),
                    ga.getHandlerComposite());

            //2.Draw traffic sign
            if (this.topPoint != null && this.bottomPoint != null) {
                // The line is rebuilt from the stored ends on every draw, from top to bottom, and
                // is drawn only when both ends exist.
                SpatialLine line = DrawUtil.createSpatialLineFromPointPair(this.topPoint, this.bottomPoint);

                SpatialObject sLine = line.transformCRS(this.crs, viewCRS);
                DrawGraphicsUtil.drawSpatialLine(sLine, projection, g2, ga.getLineColor(), ga.getLineComposite(),
                        ga.getLineStroke());
            }

            //3.Draw pole
            if (this.topPolePoint != null && this.bottomPolePoint != null) {
                SpatialLine line = DrawUtil.createSpatialLineFromPointPair(this.topPolePoint, this.bottomPolePoint);

                SpatialObject sLine = line.transformCRS(this.crs, viewCRS);
                DrawGraphicsUtil.drawSpatialLine(sLine, projection, g2, ga.getLineColor(), ga.getLineComposite(),
                        ga.getLineStroke());
            }
            //4.Draw top point (sign)
            if (this.topPoint != null) {
                OPoint3D ptVS = CRSTransform.transformPoint(this.topPoint, this.crs, viewCRS);
                DrawGraphicsUtil.drawHandleImageWithWorldPosition(ptVS, projection, g2, viewWindow,
                        ga.getVertexHandlerGray(), 1.0f);
            }

            //5.Draw bottom point (sign)
            if (this.bottomPoint != null) {
                OPoint3D ptVS = CRSTransform.transformPoint(this.bottomPoint, this.crs, viewCRS);
                DrawGraphicsUtil.drawHandleImageWithWorldPosition(ptVS, projection, g2, viewWindow,
                        ga.getVertexHandlerGray(), 1.0f);
            }

            //6.Draw top point (pole)
            if (this.topPolePoint != null) {
                OPoint3D ptVS = CRSTransform.transformPoint(this.topPolePoint, this.crs, viewCRS);
                DrawGraphicsUtil.drawHandleImageWithWorldPosition(ptVS, projection, g2, viewWindow,
                        ga.getVertexHandlerGray(), 1.0f);
            }

            //7.Draw bottom point (pole)
            if (this.bottomPolePoint != null) {
                OPoint3D ptVS = CRSTransform.transformPoint(this.bottomPolePoint, this.crs, viewCRS);
                DrawGraphicsUtil.drawHandleImageWithWorldPosition(ptVS, projection, g2, viewWindow,
                        ga.getVertexHandlerGray(), 1.0f);
            }
        } else {
            //Draw intermediate results
            boolean startedProcess = this.semiAutomated.drawIntermediateResults(g2, projection);
            // While detection is running, only its intermediate results are drawn. Returning here
            // also keeps a click from starting a second detection.
            if (startedProcess) {
                return;
            }
            //Process Results from the semiautomated process
            if (this.semiAutomated.getCRS() != null) {
                // Sets the internal CRS first because every returned coordinate below is
                // transformed into it. It also makes hasResults() true, so later draws take the
                // results branch.
                this.crs = MeasureManager.INTERN_CRS;

                SpatialObject sObject = this.semiAutomated.getFeature();
                // The detected feature comes in the process CRS and is converted to a point in the
                // internal CRS. This point is the measure's main result.
                this.point = DrawUtil.createSpatialPoint(sObject, this.semiAutomated.getCRS(), this.crs);

                Object topCoordinate = this.semiAutomated.getResponseValue("top_coordinate");
                Message.print("MeasureTrafficSign1Point", "Top coordinate (sign) = " + topCoordinate);
                // The instanceof check also rejects null. A missing or non-coordinate value leaves
                // topPoint null, and then no sign line is built.
                if (topCoordinate != null && topCoordinate instanceof CRSCoordinate) {
                    CRSCoordinate topPointCRSCoordinate = (CRSCoordinate) topCoordinate;
                    CRSCoordinate topPointCRSCoordinate2 = topPointCRSCoordinate.transformTo(this.crs);
                    this.topPoint = OPoint3D.fromCoordinate(topPointCRSCoordinate2.getCoordinate(), true);
                }

                Object bottomCoordinate = this.semiAutomated.getResponseValue("bottom_coordinate");
                Message.print("MeasureTrafficSign1Point", "Bottom coordinate (sign) = " + bottomCoordinate);
                if (bottomCoordinate != null && bottomCoordinate instanceof CRSCoordinate) {
                    CRSCoordinate bottomPointCRSCoordinate = (CRSCoordinate) bottomCoordinate;
                    CRSCoordinate bottomPointCRSCoordinate2 = bottomPointCRSCoordinate.transformTo(this.crs);
                    this.bottomPoint = OPoint3D.fromCoordinate(bottomPointCRSCoordinate2.getCoordinate(), true);
                }

                if (this.topPoint != null && this.bottomPoint != null) {
                    // The sign line runs from bottom to top and is kept for the height label and
                    // formulas 31 and 35. Its length does not depend on direction.
                    this.signLine = DrawUtil.createSpatialLineFromPointPair(this.bottomPoint, this.topPoint);
                }

                Object topPoleCoordinate = this.semiAutomated.getResponseValue("top_sub_coordinate");
                Message.print("MeasureTrafficSign1Point", "Top coordinate (pole) = " + topPoleCoordinate);
                if (topPoleCoordinate != null && topPoleCoordinate instanceof CRSCoordinate) {
                    CRSCoordinate topPointCRSCoordinate = (CRSCoordinate) topPoleCoordinate;
                    CRSCoordinate topPointCRSCoordinate2 = topPointCRSCoordinate.transformTo(this.crs);
                    this.topPolePoint = OPoint3D.fromCoordinate(topPointCRSCoordinate2.getCoordinate(), true);
                }

                Object bottomPoleCoordinate = this.semiAutomated.getResponseValue("bottom_sub_coordinate");
                Message.print("MeasureTrafficSign1Point", "Bottom coordinate (pole) = " + bottomPoleCoordinate);
                if (bottomPoleCoordinate != null && bottomPoleCoordinate instanceof CRSCoordinate) {
                    CRSCoordinate bottomPointCRSCoordinate = (CRSCoordinate) bottomPoleCoordinate;
                    CRSCoordinate bottomPointCRSCoordinate2 = bottomPointCRSCoordinate.transformTo(this.crs);
                    this.bottomPolePoint = OPoint3D.fromCoordinate(bottomPointCRSCoordinate2.getCoordinate(), true);
                }

                // The pole line is built only when both pole ends came back. setLabels and the
                // formulas use it only when there is no sign line.
                if (this.topPolePoint != null && this.bottomPolePoint != null) {
                    this.poleLine = DrawUtil.createSpatialLineFromPointPair(this.bottomPolePoint, this.topPolePoint);
                }

                // selectionPath is the one set when this detection was started. It is null when no
                // per-feature selection was created.
                this.measureManager.setPointCloudSelectionPanel(this.semiAutomated.getPointCloudFileNames(),
                        this.selectionPath);

                // Cleared only after the feature, all response values and the point-cloud file
                // names have been read from the process.
                this.semiAutomated.clearResults();
                // Must run after point and the lines are set: it reads both the lines and point.
                setLabels();
                // Requests a redraw and returns, so this frame draws nothing more. The next draw
                // shows the stored results.
                this.measureManager.refresh(true);
                return;
            }

            // Only a single click point starts a detection. Any other point count falls through to
            // the two-viewer handle drawing.
            if (points.length == 1) {
                ArrayList<OPoint3D> clickPosition = DrawUtil.getWorldPositions(points, viewCRS);
                if (clickPosition.size() == 1) {
                    OPoint3D clickPoint = clickPosition.get(0);

                    // Reset for each new click, so a path from an earlier detection is never
                    // passed on.
                    this.selectionPath = null;
                    if (ParametersUtils.createSelectionPerFeature(DetectorManager.FEATURETYPE_TRAFFIC_SIGN)) {
                        // A selection file location is only requested when the settings ask for a
                        // selection per traffic-sign feature.
                        this.selectionPath = DetectionManager.getNextSelectionFileLocation(DetectorManager.FEATURETYPE_TRAFFIC_SIGN);
                    }

                    //Detector parameters: selection file location, if any
                    TreeMap<String, String> parameters = new TreeMap<>();
                    if (this.selectionPath != null) {
                        parameters.put("detector.ops_path", this.selectionPath);
                    }
                    // The click is passed in the view CRS. The CRS of the results is read later
                    // from semiAutomated.getCRS().
                    this.semiAutomated.start(new OPoint3D[]{clickPoint}, viewCRS, parameters);
                    return;
                }
            }

            // With the measure split over two viewers, the clicked handles are drawn from the
            // viewer measurements, because there are no results yet.
            if (!this.measureManager.isMeasureIn1Viewer()) {
                //Draw handles in mode when measurement is used in 2 viewers
                DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(measures, projection, g2, viewWindow,
                        ga.getHandler(), ga.getHandlerComposite());

            }
        }
    }

    /**
     * Returns the coordinate reference system
     * @return Coordinate reference system
     */
    @Override
    public String getCRS() {
        return this.crs;
    }

    /**
     * Returns true if the measurement control can be stopped.
     * @return TRUE if the measurement control can be stopped.
     */
    @Override
    public boolean canStopMeasurement() {
        return false;
    }


    /**
     * Returns if the measure could be displayed on map 2D.
     *
     * @return TRUE if the measurement could be displayed.
     */
    @Override
    public boolean isMeasureOnMap2DPossible() {
        return false;
    }

    /**
     * Configures the measure actions on map 2D.
     *
     * @param actions Measure 2D actions
     */
    @Override
    public void getMeasureMap2Actions(Measure2DActions actions) {

    }

    /**
     * Draws the measurement over the map2D view attached to the MeasureManager.
     *
     * @param g2            Graphics2D
     * @param points        Measure points
     * @param viewDefinition View definition
     * @param viewTransform View transform
     * @param mouse2D       Mouse position on the 2D map
     * @param ga            Graphic attributes
     */
    @Override
    public void drawOnMap2D(Graphics2D g2, PointMeasurement[] points, ViewDefinition viewDefinition,
                            AffineTransform viewTransform, OPoint3D mouse2D, GraphicAttributes ga) {
        if (hasResults()) {
            //1.Draw handler
            OPoint3D ptHS = CRSTransform.transformPoint(this.point, this.crs, viewDefinition.getCRS());
            DrawGraphicsUtil.drawImageOnMap2D(g2, viewTransform, ptHS, ga.getHandler(), ga.getHandlerComposite());
        }
    }

    //OPERATIONS


    /**
     * Returns a spatial object in the result CRS.
     *
     * @param crs Computed CRS.
     * @return Spatial object in the crs.
     */
    @Override
    public SpatialObject getSpatialObject(String crs) {
        if (hasResults()) {
            // Only the detected point is exported, reprojected from the internal CRS into the
            // requested one. Before results, null is returned.
            return DrawUtil.getSpatialPointFrom3DPoint(this.point, this.crs, crs);
        }
        return null;
    }

    /**
     * Returns a spatial object in the result CRS.
     *
     * @param type Spatial object type, not used.
     * @param crs   Computed CRS.
     * @return Spatial object in the crs.
     */
    @Override
    public SpatialObject getSpatialObject2(int type, String crs) {

        return null;
    }

    /**
     * Get a list spatial object in the result CRS.
     *
     * @param type Spatial object type, not used.
     * @param crs   Computed CRS.
     * @return Spatial object in the crs.
     */
    @Override
    public ArrayList<SpatialObject> getSpatialObjects(int type, String crs) {
        if (hasResults()) {
            // The list holds the detected point in the requested CRS, or null before there are
            // results.
            return DrawUtil.getListSpatialPointFrom3DPoint(this.point, this.crs, crs);
        }
        return null;
    }

    /**
     * Returns the detected feature.
     *
     * @return Detected feature
     */
    @Override
    public ArrayList<DataSetObject> getDetectedFeatures() {
        return null;
    }

    /**
     * Returns if the control is active when measurements are performed in 2
     * viewers.
     *
     * @param mv Viewers measurements (viewer components).
     * @return TRUE if the control is active when measurements are performed in 2
     * viewers.
     */
    @Override
    public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> mv) {
        // Active as soon as there is at least one viewer measurement. An empty list gives false.
        if (mv.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns if the controlVertex is activated in replace modification.
     *
     * @param vc ViewerComponent that contains the scene
     * @param vm ViewerMeasurement
     * @param e  MouseEvent (mouse dragged)
     * @return TRUE if the control Vertex is activated in replace
     */
    @Override
    public boolean canReplaceMeasureHandle(ViewerComponent vc, ViewerMeasurement[] vm, MouseEvent e) {
        return false;
    }

    /**
     * Replace the vertex pos with the mouse pos.
     *
     * @param vc ViewerComponent that contains the scene
     * @param vm ViewerMeasurement
     * @param e  MouseEvent
     */
    @Override
    public void replaceMeasureHandle(ViewerComponent vc, ViewerMeasurement[] vm, MouseEvent e) {

    }

    /**
     * Returns if the control can delete a measure pont.
     *
     * @param vc ViewerComponent that contains the scene
     * @param e  MouseEvent (mouse dragged)
     * @return TRUE if the control vertex is activated to delete a measure
     */
    @Override
    public boolean canRemoveMeasureHandle(ViewerComponent vc, MouseEvent e) {
        return false;
    }

    /**
     * Removes closest measure point.
     *
     * @param vc ViewerComponent
     * @param e  MouseEvent
     */
    @Override
    public void removeMeasureHandle(ViewerComponent vc, MouseEvent e) { }

    /**
     * Returns if control has the measurement finished after a double point added to measurement
     * @param mpm List of point measurments till the current click
     * @return TRUE if measurement finished or FALSE if not
     */
    @Override
    public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> mpm) {
        return false;
    }

    /**
     * Returns true if the mouse event pixel coordinates is above line segment
     *
     * @param vc ViewerComponent
     * @param vm Vector of Point measurements
     * @param e  MouseEvent
     * @return True if the mouse event coordinates is above line segment
     */
    @Override
    public boolean aboveLineSegment(ViewerComponent vc, ViewerMeasurement[] vm, MouseEvent e) {
        return false;
    }

    /**
     * Adds a point when is above line segment
     * @param mapViewer Viewer
     * @param vm Viewer measurements
     * @param e Mouse event
     * @return TRUE if the point has been added, otherwise FALSE
     */
    @Override
    public boolean addPointWhenAboveLineSegment(MapViewer mapViewer, ViewerMeasurement[] vm,
                                                MouseEvent e) {
        return false;
    }

    /**
     * Set the measure as saved
     */
    @Override
    public void setSaved() {
        this.saved = true;
    }

    /**
     * Returns true if measurement is saved
     *
     * @return TRUE if measurement is saved
     */
    @Override
    public boolean isSaved() { return this.saved; }

    /**
     * Set the new spatial object
     * @param crs   CRS of result
     * @param spatialObject Spatial object
     */
    @Override
    public void setNewSpatialObject(String crs, SpatialObject spatialObject) {

    }

    /**
     * When the measure options were changed
     */
    @Override
    public void changedMeasureOptions() {

    }


    /**
     * Measure considers this box as bounds.
     *
     * @param crs Result CRS
     * @return Spatial box bounds.
     */
    @Override
    public SpatialBox getDisplayBox(String crs) {
        return null;
    }

    /**
     * Sets the display box of current measure
     * @param box Box
     */
    @Override
    public void setDisplayBox(SpatialBox box) {

    }

    /**
     * Prepares the PointCloud selections that will be used by the measure
     */
    @Override
    public void createPointCloudSelection() {

    }

    /**
     * Returns the display handle positions.
     *
     * @param viewerId Id of the viewer.
     * @return Display handle positions.
     */
    @Override
    public DisplayHotspotList getDisplayHandles(String viewerId) {
        return null;
    }

    /**
     * Returns the pixel points.
     *
     * @return Pixel point.
     */
    @Override
    public ArrayList<OPoint3D> getPixelPoints() {
        return null;
    }

    //ATTRIBUTES

    /**
     * Returns the attribute Double value given a formula.
     *
     * @param formulaId Formula id.
     * @param crs       CRS of measure.
     * @param viewer    Viewer.
     * @return Attribute Double value (Double).
     */
    @Override
    public Double getAttributeFormula(int formulaId, String crs, MapViewer viewer) {
        // Without results, every formula gives null.
        if (!hasResults()) return null;

        // Formulas 11, 12 and 13 return the point's X, Y and Z in the requested CRS.
        if (formulaId == 11) {
            return new Double(DisplayCRSUtil.getPointX(this.crs, this.point, crs));
        } else if (formulaId == 12) {
            return new Double(DisplayCRSUtil.getPointY(this.crs, this.point, crs));
        } else if (formulaId == 13) {
            return new Double(DisplayCRSUtil.getPointZ(this.crs, this.point, crs));
        } else if (formulaId == 17) {
            // Ground height is computed from the point's Z in the requested CRS.
            double valueZ = DisplayCRSUtil.getPointZ(this.crs, this.point, crs);
            return DrawUtil.getGroundHeight(viewer, valueZ);
        } else if (formulaId == 21) {
            return null;
        } else if (formulaId == 22) {
            return null;
        } else if (formulaId == 23) {
            return null;
        } else if (formulaId == 27) {
            return null;
        } else if (formulaId == 31) {
            //3D length of the sign line, or of the pole line when there is no sign line
            if (this.signLine != null) {
                return DrawUtil.getDistanceXYZ(this.crs, this.signLine);
            } else {
                return DrawUtil.getDistanceXYZ(this.crs, this.poleLine);
            }
        } else if (formulaId == 32) {
            return null;
        } else if (formulaId == 33) {
            return null;
        } else if (formulaId == 34) {
            return null;
        } else if (formulaId == 35) {
            //Vertical extent of the sign line, or of the pole line when there is no sign line
            if (this.signLine != null) {
                return DrawUtil.getDistanceZ(this.crs, this.signLine);
            } else {
                return DrawUtil.getDistanceZ(this.crs, this.poleLine);
            }
        } else if (formulaId == 41) {
            return null;
        } else if (formulaId == 42) {
            return null;
        } else if (formulaId == 43) {
            return null;
        } else if (formulaId == 51) {
            return null;
        } else if (formulaId == 52) {
            return null;
        } else if (formulaId == 61) {
            return null;
        } else if (formulaId == 62) {
            return null;
        } else if (formulaId == 63) {
            return null;
        } else if (formulaId == 64) {
            return null;
        } else if (formulaId == 65) {
            return null;
        } else if (formulaId == 67) {
            // Linear reference and centre Z range values come from the manager, not from this
            // measure's geometry.
            return this.measureManager.getLinearReferenceAttributeFormulaLength();
        } else if (formulaId == 68) {
            return null;
        } else if (formulaId == 69) {
            return null;
        } else if (formulaId == 70) {
            return null;
        } else if (formulaId == 71) {
            return null;
        } else if (formulaId == 72) {
            return null;
        } else if (formulaId == 73) {
            return null;
        } else if (formulaId == 74) {
            return null;
        } else if (formulaId == 75) {
            return null;
        } else if (formulaId == 76) {
            return this.measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();
        } else if (formulaId == 77) {
            return this.measureManager.getLinearReferenceAttributeFormulaDistanceXY();
        } else if (formulaId == 78) {
            return this.measureManager.getLinearReferenceAttributeFormulaDistanceZ();
        } else if (formulaId == 79) {
            return this.measureManager.getLinearReferenceAttributeFormulaTimestamp();
        } else if (formulaId == 80) {
            return this.measureManager.getCenterZRangeAttributeFormula();
        } else if (formulaId == 81) {
            return this.measureManager.getCenterZMinAttributeFormula();
        } else if (formulaId == 82) {
            return this.measureManager.getCenterZMaxAttributeFormula();
        } else if (formulaId == 83) {
            return null;
        } else if (formulaId == 84) {
            return null;
        } else if (formulaId == 85) {
            return null;
        } else if (formulaId == 86) {
            return null;
        } else if (formulaId == 87) {
            return null;
        } else if (formulaId == 88) {
            return null;
        } else if (formulaId == 89) {
            return null;
        } else if (formulaId == 90) {
            return null;
        } else if (formulaId == 91) {
            return null;
        } else if (formulaId == 92) {
            return null;
        } else if (formulaId == 93) {
            return null;
        } else if (formulaId == 94) {
            return null;
        } else if (formulaId == 95) {
            return null;
        } else if (formulaId == 96) {
            return null;
        } else if (formulaId == 97) {
            return null;
        } else if (formulaId == 98) {
            return null;
        } else if (formulaId == 99) {
            return null;
        } else if (formulaId == 100) {
            return null;
        } else if (formulaId == 101) {
            return null;
        } else if (formulaId == 102) {
            return null;
        } else if (formulaId == 103) {
            return null;
        } else if (formulaId == 104) {
            return null;
        } else if (formulaId == 105) {
            return null;
        } else if (formulaId == 106) {
            return null;
        } else if (formulaId == 107) {
            return null;
        } else if (formulaId == 108) {
            return null;
        } else if (formulaId == 109) {
            return null;
        } else if (formulaId == 110) {
            return null;
        } else if (formulaId == 111) {
            return null;
        } else if (formulaId == 112) {
            return null;
        } else if (formulaId == 113) {
            return null;
        } else if (formulaId == 114) {
            return null;
        } else if (formulaId == 115) {
            return null;
        } else if (formulaId == 116) {
            return null;
        } else if (formulaId == 117) {
            return null;
        } else if (formulaId == 118) {
            return null;
        } else if (formulaId == 119) {
            return null;
        } else if (formulaId == 120) {
            return null;
        } else if (formulaId == 121) {
            return null;
        } else if (formulaId == 122) {
            return null;
        } else if (formulaId == 123) {
            return null;
        } else if (formulaId == 124) {
            return null;
        } else if (formulaId == 125) {
            return null;
        } else if (formulaId == 126) {
            return null;
        } else if (formulaId == 127) {
            return null;
        } else if (formulaId == 128) {
            return null;
        } else if (formulaId == 129) {
            return null;
        } else if (formulaId == 130) {
            return null;
        } else if (formulaId == 131) {
            return null;
        } else if (formulaId == 132) {
            return null;
        } else if (formulaId == 133) {
            return null;
        } else if (formulaId == 134) {
            return null;
        } else if (formulaId == 135) {
            return null;
        } else if (formulaId == 136) {
            return null;
        } else if (formulaId == 138) {
            return null;
        } else {
            return null;
        }
    }

    /**
     * Returns the attribute Integer value given a formula.
     *
     * @param formulaId Formula id.
     * @return Attribute Integer value (Integer).
     */
    @Override
    public Integer getAttributeFormulaInt(int formulaId) {
        if (!hasResults()) return null;

        if (formulaId == 137) {
            return null;
        } else {
            return null;
        }
    }

    /**
     * Returns the list of the functions for the current measure
     *
     * @param measureType Measure type
     * @return List of the functions
     */
    public static ArrayList<Integer> getMeasureAttributeFunctions(int measureType) {
        // Lists the formula ids this measure offers. Each one is answered with a value by
        // getAttributeFormula.
        ArrayList<Integer> functions = new ArrayList<Integer>();

        functions.add(11);
        functions.add(12);
        functions.add(13);
        functions.add(17);
        functions.add(35);

        return functions;
    }
}
