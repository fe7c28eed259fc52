/*
 * A rail measuring tool for the viewers. The user clicks three points, or four when
 * ParametersUtils.checkPrintCentralLine() is set, and drawMeasurement hands those points to a
 * SemiAutomated rail detector. On a later repaint it copies the detected rail lines, the optional
 * central line and the central-line points into fields in MeasureManager.INTERN_CRS. setLabels
 * turns those fields into formatted strings in labelValues, which getInfoProperties reads, while
 * getAttributeFormula and getSpatialObject(s) compute directly from the same fields. hasResults
 * depends only on crs being non-null, and clearResults stops detection and resets every field so
 * that the next repaint goes back to drawing clicks in progress.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbit.core.spath.SPath;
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
 * Measure control for snapped rails, measured with 3 clicks (4 clicks when the
 * central line is printed). The rail detection is done semi-automatically.
 */
public class MeasureRail3PointsSnap extends MeasureControl {
    // -----------------------------------------------------------------------------------
    // Data Members
    // -----------------------------------------------------------------------------------
    // Control objects
    private MeasureManager measureManager;
    /**
     * Runs the rail detection. drawMeasurement starts it once enough clicks exist, then polls it
     * on each repaint until its getCRS returns non-null, copies its results and clears them.
     * acceptsMeasureClick and clearResults also consult it.
     */
    private SemiAutomated semiAutomated;

    // Data
    // Coordinate Reference System.
    private String crs;
    // First/left rail line
    private SpatialLine firstLine;
    // Second/right rail line
    private SpatialLine secondLine;
    // Optional rail central line
    private SpatialLine centralLine;
    // Detected features of the central line points
    private ArrayList<DataSetObject> detectedFeatures;
    // Points of the rail central line
    private ArrayList<OPoint3D> centralLinePoints;
    // Central line path built from the list of points of the rail central line
    private SpatialLine centralLinePath;

    /**
     * Formatted values keyed "lengthXYZ1", "lengthXY1", "lengthXYZ2", "lengthXY2", "width",
     * "lengthXYZ" and "lengthXY". setLabels fills the map and getInfoProperties reads it; a
     * missing key means that row is left out of the results.
     */
    private HashMap<String, String> labelValues;
    /**
     * Set by setSaved and reported by isSaved; clearResults sets it back to false, so a new
     * measurement starts unsaved.
     */
    private boolean saved;

    // -----------------------------------------------------------------------------------
    // Constructors
    // -----------------------------------------------------------------------------------
    public MeasureRail3PointsSnap(MeasureManager measureManager) {
        // Used for unit formatting, linear reference lookups, the bounds coordinate, extra info
        // rows and repaint requests.
        this.measureManager = measureManager;
        // The detector is bound to the rail feature type for the lifetime of this control; the
        // third argument is passed as null.
        this.semiAutomated = new SemiAutomated(
                this.measureManager,
                DetectorManager.FEATURETYPE_RAIL,
                null);
        // Created once and only cleared afterwards, never replaced, so getInfoProperties and
        // setLabels can use it before any measurement exists.
        this.labelValues = new HashMap<String, String>();
    }

    // -----------------------------------------------------------------------------------
    // Type Methods
    // -----------------------------------------------------------------------------------
    public int getType() {
        // Reports this control as a line-type measurement to the framework.
        return MeasureControlType.LINE;
    }

    @Override
    public int getMeasureType() {
        // The spatial type comes from DetectorManager for the rail feature type with a second
        // argument of 0, so it follows whatever the detector declares for rails.
        return DetectorManager.getSpatialType(DetectorManager.FEATURETYPE_RAIL, 0);
    }

    @Override
    public int getMode() {
        return 65;
    }

    public String getDescription() {
        // The title follows the central-line setting: the four-point text when the central line is
        // printed, otherwise the shared three-point title from getTitle.
        if (ParametersUtils.checkPrintCentralLine()) {
            return Settings.getLanguage("ext_panorama.measure.control.panel.title.rail_4points_snap",
                    "Snapped rail with 4 points");
        } else {
            return getTitle();
        }
    }

    /**
     * Static so the three-point title can be read without an instance; getDescription also falls
     * back to it.
     */
    public static String getTitle() {
        return Settings.getLanguage("ext_panorama.measure.control.panel.title.rail_3points_snap",
                "Snapped rail with 3 points");
    }

    public boolean acceptsMeasureClick() {
        // New clicks are refused while the detector reports busy, so the clicked points cannot
        // change while a detection is running; once it finishes, clicks are accepted again.
        if (this.semiAutomated.busy()) {
            return false;
        }
        return true;
    }

    public void clearResults(int what) {
        // Detection is stopped before the fields are cleared. The what argument is not read, so
        // every call resets the whole measurement.
        this.semiAutomated.stop();
        // Nulling crs is what makes hasResults false again, so the next repaint of drawMeasurement
        // takes the click-drawing branch instead of drawing stored lines.
        this.crs = null;
        this.firstLine = null;
        this.secondLine = null;
        this.centralLine = null;
        this.detectedFeatures = null;
        this.centralLinePoints = null;
        this.centralLinePath = null;
        // Cleared in place rather than replaced, matching how setLabels and the constructor treat
        // the map.
        this.labelValues.clear();
        this.saved = false;
    }

    /**
     * Returns one of two layouts. Before results it is a fixed list of named but empty rows plus
     * the manager's placeholder rows. After results it holds only the rows whose label exists,
     * then the error row, then padding.
     */
    public ArrayList<InfoProperty> getInfoProperties(double maxError, boolean errorNotCalculated) {
        if (!hasResults()) {
            ArrayList<InfoProperty> result = new ArrayList<InfoProperty>();
            // The seven empty rows follow the same order as the filled layout below: first rail,
            // second rail, width, then central line.
            String tmpName1 = Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxy_1",
                    "Length XY (1)");
            result.add(InfoProperty.createEmpty(tmpName1));
            String tmpName2 = Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxyz_1",
                    "Length XYZ (1)");
            result.add(InfoProperty.createEmpty(tmpName2));
            String tmpName3 = Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxy_2",
                    "Length XY (2)");
            result.add(InfoProperty.createEmpty(tmpName3));
            String tmpName4 = Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxyz_2",
                    "Length XYZ (2)");
            result.add(InfoProperty.createEmpty(tmpName4));
            String tmpName5 = Settings.getLanguage("ext_panorama.measure.control.panel.label.width",
                    "Width");
            result.add(InfoProperty.createEmpty(tmpName5));
            String tmpName6 = Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxy",
                    "Length XY");
            result.add(InfoProperty.createEmpty(tmpName6));
            String tmpName7 = Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxyz",
                    "Length XYZ");
            result.add(InfoProperty.createEmpty(tmpName7));
            // true asks the manager for its empty variants of the linear reference and center Z
            // range rows, matching the empty layout.
            this.measureManager.addLinearReferenceInfoProperty(result, true);
            this.measureManager.addCenterZRangeInfoProperty(result, true);
            // When the error is not calculated, a default property takes the place of the error
            // row, so the row count stays the same in both cases.
            if (!errorNotCalculated) {
                String tmpName = Settings.getLanguage("ext_panorama.measure.control.panel.label.error",
                        "Error");
                result.add(InfoProperty.createEmpty(tmpName));
            } else {
                result.add(InfoProperty.getDefaultInfoProperty());
            }
            // Pads the list with default properties up to MeasureManager.MAX_LABELS_RESULT
            // entries; if the list is already that long or longer, nothing is added.
            for (int i = result.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
                result.add(InfoProperty.getDefaultInfoProperty());
            }
            return result;
        }

        // Each value is null when setLabels found the matching line null, for example no second
        // rail when detection did not return exactly two features.
        String strLenXYZ1 = this.labelValues.get("lengthXYZ1");
        String strLenXY1 = this.labelValues.get("lengthXY1");
        String strLenXYZ2 = this.labelValues.get("lengthXYZ2");
        String strLenXY2 = this.labelValues.get("lengthXY2");
        String strWidth = this.labelValues.get("width");
        String strLenXYZ = this.labelValues.get("lengthXYZ");
        String strLenXY = this.labelValues.get("lengthXY");
        ArrayList<InfoProperty> result = new ArrayList<InfoProperty>();

        // Each row is appended only when its value exists, so the list length varies with the
        // detected geometry until the padding at the end.
        if (strLenXY1 != null) {
            // The property key "lengthXY" is shared by the first-rail, second-rail and
            // central-line rows; only the translated label text tells them apart.
            InfoProperty prop1 = new InfoProperty("lengthXY",
                    Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxy_1",
                            "Length XY (1)"),
                    strLenXY1,
                    UnitManager.getSuffixUnit(this.measureManager.getDisplayUnit()));
            result.add(prop1);
        }
        if (strLenXYZ1 != null) {
            InfoProperty prop1 = new InfoProperty("lengthXYZ",
                    Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxyz_1",
                            "Length XYZ (1)"),
                    strLenXYZ1,
                    UnitManager.getSuffixUnit(this.measureManager.getDisplayUnit()));
            result.add(prop1);
        }
        if (strLenXY2 != null) {
            InfoProperty prop1 = new InfoProperty("lengthXY",
                    Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxy_2",
                            "Length XY (2)"),
                    strLenXY2,
                    UnitManager.getSuffixUnit(this.measureManager.getDisplayUnit()));
            result.add(prop1);
        }
        if (strLenXYZ2 != null) {
            InfoProperty prop1 = new InfoProperty("lengthXYZ",
                    Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxyz_2",
                            "Length XYZ (2)"),
                    strLenXYZ2,
                    UnitManager.getSuffixUnit(this.measureManager.getDisplayUnit()));
            result.add(prop1);
        }
        if (strWidth != null) {
            // All length and width rows take the same unit suffix from the manager's display unit,
            // because setLabels formats every value with that unit.
            InfoProperty prop1 = new InfoProperty("width",
                    Settings.getLanguage("ext_panorama.measure.control.panel.label.width",
                            "Width"),
                    strWidth,
                    UnitManager.getSuffixUnit(this.measureManager.getDisplayUnit()));
            result.add(prop1);
        }
        if (strLenXY != null) {
            InfoProperty prop2 = new InfoProperty("lengthXY",
                    Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxy",
                            "Length XY"),
                    strLenXY,
                    UnitManager.getSuffixUnit(this.measureManager.getDisplayUnit()));
            result.add(prop2);
        }
        if (strLenXYZ != null) {
            InfoProperty prop2 = new InfoProperty("lengthXYZ",
                    Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxyz",
                            "Length XYZ"),
                    strLenXYZ,
                    UnitManager.getSuffixUnit(this.measureManager.getDisplayUnit()));
            result.add(prop2);
        }
        // false asks the manager for its filled variants of the linear reference and center Z
        // range rows.
        this.measureManager.addLinearReferenceInfoProperty(result, false);
        this.measureManager.addCenterZRangeInfoProperty(result, false);
        if (!errorNotCalculated) {
            String tmpName = Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error");
            // The maximum error is formatted with three decimals and shown without a unit suffix.
            String val = Numbers.doubleToString(maxError, 3);
            InfoProperty prop3 = new InfoProperty("errorXYZ", tmpName, val, "");
            result.add(prop3);
        } else {
            result.add(InfoProperty.getDefaultInfoProperty());
        }
        // Pads up to MAX_LABELS_RESULT + 1 entries, one more than the empty layout above.
        for (int i = result.size(); i < MeasureManager.MAX_LABELS_RESULT + 1; i++) {
            result.add(InfoProperty.getDefaultInfoProperty());
        }
        return result;
    }

    /**
     * Rebuilds every label from the current lines and also sets the manager's bounds coordinate.
     * drawMeasurement calls it right after copying detection results, so the strings always
     * describe the stored lines.
     */
    public void setLabels() {
        // Cleared first so that a value from a line that is now null does not survive into
        // getInfoProperties.
        this.labelValues.clear();

        if (this.firstLine != null) {
            // Index 0 of the returned array is used as the 3D length and index 1 as the horizontal
            // length. Both are formatted through getUnitValue1 with three decimals.
            double[] distances = DrawUtil.calculateLengths(this.crs,
                    this.firstLine, MeasureManager.INTERN_CRS);
            String strLenXYZ1 = this.measureManager.getUnitValue1(distances[0], 3, false);
            this.labelValues.put("lengthXYZ1", strLenXYZ1);
            String strLenXY1 = this.measureManager.getUnitValue1(distances[1], 3, false);
            this.labelValues.put("lengthXY1", strLenXY1);
            // The bounds coordinate is the center of the first rail's bounding box. The central
            // line or central path below overwrites it when present, so the last assignment in
            // this method wins.
            this.measureManager.setBoundsCoordinate(
                    new CRSCoordinate(this.crs, this.firstLine.getBounds().getCenter3D()));
        }

        if (this.secondLine != null) {
            double[] distances = DrawUtil.calculateLengths(this.crs,
                    this.secondLine, MeasureManager.INTERN_CRS);
            String strLenXYZ2 = this.measureManager.getUnitValue1(distances[0], 3, false);
            this.labelValues.put("lengthXYZ2", strLenXYZ2);
            String strLenXY2 = this.measureManager.getUnitValue1(distances[1], 3, false);
            this.labelValues.put("lengthXY2", strLenXY2);
        }

        // Width needs both rails, so it is computed only when detection produced two lines.
        if (this.firstLine != null && this.secondLine != null) {
            double width = DrawUtil.calculateWidth(this.crs,
                    this.firstLine, this.secondLine);
            String strWidth = this.measureManager.getUnitValue1(width, 3, false);
            this.labelValues.put("width", strWidth);
        }

        // The detected central line takes priority. The path built from central-line points is
        // used for the central lengths only when no central line exists.
        if (this.centralLine != null) {
            double[] distances = DrawUtil.calculateLengths(this.crs,
                    this.centralLine, MeasureManager.INTERN_CRS);
            String strLenXYZ = this.measureManager.getUnitValue1(distances[0], 3, false);
            this.labelValues.put("lengthXYZ", strLenXYZ);
            String strLenXY = this.measureManager.getUnitValue1(distances[1], 3, false);
            this.labelValues.put("lengthXY", strLenXY);
            this.measureManager.setBoundsCoordinate(
                    new CRSCoordinate(this.crs, this.centralLine.getBounds().getCenter3D()));
        } else if(this.centralLinePath != null) {
            double[] distances = DrawUtil.calculateLengths(this.crs,
                    this.centralLinePath, MeasureManager.INTERN_CRS);
            String strLenXYZ = this.measureManager.getUnitValue1(distances[0], 3, false);
            this.labelValues.put("lengthXYZ", strLenXYZ);
            String strLenXY = this.measureManager.getUnitValue1(distances[1], 3, false);
            this.labelValues.put("lengthXY", strLenXY);
            this.measureManager.setBoundsCoordinate(
                    new CRSCoordinate(this.crs, this.centralLinePath.getBounds().getCenter3D()));
        }
    }

    /**
     * Builds the parameter map handed to the detector. The snap flag is always set to "true". The
     * central-line coordinate is added only when a snap center is given, which happens in
     * four-click mode, and the trajectory path only when a linear reference was found at the first
     * click.
     */
    private static TreeMap<String, Object> createSnapParameters(
            String crs, Coordinate snapCenter, String trajectoryPath) {
        TreeMap<String, Object> parameters = new TreeMap<String, Object>();
        parameters.put("detector.snap_measurement", "true");
        if (snapCenter != null) {
            // The snap center is wrapped with the CRS the clicks were taken in, so the detector
            // receives it together with its reference system.
            parameters.put("raildetector.coordinate_central_line",
                    new CRSCoordinate(crs, snapCenter.copy()));
        }
        if (trajectoryPath != null) {
            parameters.put("detector.trajectory_path", trajectoryPath);
        }
        return parameters;
    }

    // -----------------------------------------------------------------------------------
    // Draw Methods
    // -----------------------------------------------------------------------------------
    @Override
    public void drawMeasurement(
            Graphics2D g2d, ViewerComponent viewer,
            PointMeasurement[] pointMeasurements, ViewerMeasurement[] viewerMeasurements,
            ViewProjection vp, String viewCRS, OPoint3D current3DPixel, Point currentMousePixel,
            Rectangle viewRectangle, GraphicAttributes ga,
            boolean ctrlDown, boolean shiftDown, boolean altDown) {
        // Three states are handled. With results, the stored lines are drawn. With a detection
        // pending, it is polled and its results harvested. Otherwise the clicks in progress are
        // drawn and, once enough exist, detection is started.
        if (hasResults()) {
            // Draw firstLine and secondLine
            // First Line
            if (this.firstLine != null) {
                // Stored geometry lives in this.crs and is transformed to the view CRS on every
                // paint, so the same results can be drawn in any viewer.
                SpatialObject tempLine = firstLine.transformCRS(this.crs, viewCRS);
                DrawGraphicsUtil.drawSpatialLine(tempLine, vp, g2d,
                        ga.getLineColor(),
                        ga.getLineComposite(),
                        ga.getLineStroke());
            }
            // Second Line
            if (this.secondLine != null) {
                SpatialObject tempLine = this.secondLine.transformCRS(this.crs, viewCRS);

                DrawGraphicsUtil.drawSpatialLine(tempLine, vp, g2d,
                        ga.getLineColor(),
                        ga.getLineComposite(),
                        ga.getLineStroke());
            }
            // Central Line
            if (this.centralLine != null) {
                SpatialObject tempLine = this.centralLine.transformCRS(this.crs, viewCRS);
                DrawGraphicsUtil.drawSpatialLine(tempLine, vp, g2d,
                        ga.getLineColor(),
                        ga.getLineComposite(),
                        ga.getLineStroke());
            }
            // Each central-line point is marked with a small rectangle clipped against the view
            // rectangle; the path built from these points is not drawn as a line.
            if (this.centralLinePoints != null) {
                // Draw points on central line
                for (int i = 0; i < this.centralLinePoints.size(); i++) {
                    OPoint3D centralLinePoint = this.centralLinePoints.get(i);
                    OPoint3D tempPoint = CRSTransform.transformPoint(
                            centralLinePoint, this.crs, viewCRS);
                    DrawGraphicsUtil.drawSmallRectangle(tempPoint, vp, g2d,
                            viewRectangle,
                            ga.getLineColor(),
                            ga.getLineComposite(),
                            ga.getLineStroke());
                }
            }
        } else {
            // When the detector reports that it drew intermediate results, nothing else is painted
            // in this frame.
            if (this.semiAutomated.drawIntermediateResults(g2d, vp)) {
                return;
            }
            // A non-null CRS from the detector is taken as the sign that results are ready to
            // copy.
            if (this.semiAutomated.getCRS() != null) {
                // crs is set before any feature is copied, so hasResults becomes true even if no
                // rails, central line or points are found below.
                this.crs = MeasureManager.INTERN_CRS;
                SpatialObject[] resultFeatures = this.semiAutomated.getFeatures();
                // Rails are stored only when exactly two features come back; any other count
                // leaves both rails null, and setLabels then produces no rail lengths and no
                // width.
                if (resultFeatures.length == 2) {
                    // Each feature is converted to a line and then transformed from the detector's
                    // CRS to INTERN_CRS; the cast assumes transformCRS returns a SpatialLine here.
                    this.firstLine = (SpatialLine) DrawUtil.createSpatialLineFromSpatialObject(
                            resultFeatures[0]).transformCRS(
                                    this.semiAutomated.getCRS(),
                                    this.crs);
                    this.secondLine = (SpatialLine) DrawUtil.createSpatialLineFromSpatialObject(
                            resultFeatures[1]).transformCRS(
                                    this.semiAutomated.getCRS(),
                                    this.crs);
                }

                SpatialObject resultCentralLine = this.semiAutomated.getCentralLineFeature();
                if (resultCentralLine != null) {
                    // The optional central line goes through the same conversion and
                    // transformation as the rails.
                    this.centralLine = (SpatialLine) DrawUtil.createSpatialLineFromSpatialObject(
                            resultCentralLine).transformCRS(
                                    this.semiAutomated.getCRS(),
                                    this.crs);
                }

                // A non-null list fills three things in the same order: a feature copy per point,
                // the point list used for drawing, and the path used for lengths.
                ArrayList<DetectedFeature> centralLinePointFeatures = this.semiAutomated.getCentralLineAsPoints();
                if (centralLinePointFeatures != null) {
                    this.detectedFeatures = new ArrayList<DataSetObject>();
                    this.centralLinePoints = new ArrayList<OPoint3D>();
                    SPath centralLinePathData = new SPath(CoordinateModel.CM_3D);
                    for (int i = 0; i < centralLinePointFeatures.size(); i++) {
                        DetectedFeature centralLinePointFeature = centralLinePointFeatures.get(i);
                        // The geometry of the object returned by copy(true) is replaced below by a
                        // 3D point in this.crs, and that object is what goes into
                        // detectedFeatures.
                        SpatialInformationObject spatialInformation = centralLinePointFeature.getObject().copy(true);
                        SpatialObject so = spatialInformation.getSpatialObject();
                        // The point is converted from the feature's own object CRS, not from the
                        // detector CRS used for the rails above.
                        OPoint3D tempPoint = DrawUtil.createSpatialPoint(
                                so, centralLinePointFeature.getObjectCRS(), this.crs);
                        spatialInformation.setSpatialObject(SpatialPoint.create(
                                CoordinateModel.CM_3D, tempPoint.getCoordinate()));
                        this.detectedFeatures.add(new DataSetObject(
                                null, centralLinePointFeature.getModel(), spatialInformation));
                        this.centralLinePoints.add(tempPoint);
                        // The first point starts the path with moveTo and each later point adds a
                        // segment. For example, points A, B and C give the path A to B to C with
                        // two segments; an empty list still yields an empty SpatialLine.
                        if (centralLinePathData.isEmpty()) {
                            centralLinePathData.moveTo(tempPoint.getCoordinate());
                        } else {
                            centralLinePathData.lineTo(tempPoint.getCoordinate());
                        }
                    }
                    this.centralLinePath = new SpatialLine(centralLinePathData);
                }

                // Results are cleared from the detector once copied. Because hasResults is now
                // true, this branch is not reached again until clearResults resets crs.
                this.semiAutomated.clearResults();
                // Labels must be computed before the refresh, so the repaint it asks for shows the
                // new values.
                setLabels();
                this.measureManager.refresh(true);
            } else {
                //Draw 1, 2, 3 and 4 Points
                ArrayList<OPoint3D> llist = null;
                // llist is assigned inside the condition, so it is computed only when the click
                // count matches. If fewer world positions than clicks can be resolved, the branch
                // is skipped and drawing falls through to the two-viewer code.
                if ((pointMeasurements.length == 1)
                        && ((llist = DrawUtil.getWorldPositions(pointMeasurements, viewCRS)).size() == 1)) {
                    OPoint3D tempPoint = llist.get(0);
                    // With only one click, a rubber-band arrow follows the cursor from the first
                    // point.
                    if (current3DPixel != null) {
                        DrawGraphicsUtil.drawArrowLine(g2d, vp, tempPoint, current3DPixel,
                                ga.getLineColor(),
                                ga.getLineComposite(),
                                ga.getLineStroke());
                    }
                    // The linear reference lookup needs the first point in INTERN_CRS. When it
                    // finds something, element 0 is treated as a CRSSpatialObject holding a
                    // SpatialLine and drawn dashed in the view CRS.
                    OPoint3D tempPointB = CRSTransform.transformPoint(
                            tempPoint, viewCRS, MeasureManager.INTERN_CRS);
                    CRSCoordinate tempCRSCoordinate = new CRSCoordinate(
                            MeasureManager.INTERN_CRS, tempPointB.getCoordinate());
                    Object[] bounds = this.measureManager.getLinearReferenceObject(tempCRSCoordinate);
                    if (bounds != null) {
                        CRSSpatialObject tempBounds = (CRSSpatialObject) bounds[0];
                        SpatialObject trajectory = ((SpatialLine) tempBounds.getObject()).transformCRS(
                                MeasureManager.INTERN_CRS, viewCRS);
                        DrawGraphicsUtil.drawSpatialLineDashed(trajectory, vp, g2d,
                                ga.getLineColor(),
                                ga.getLineComposite(),
                                ga.getLineStroke());
                    }
                    DrawGraphicsUtil.drawSpatialCoordinate(
                            tempPoint.getCoordinate(), vp, g2d,
                            ga.getHandler(),
                            ga.getHandlerComposite());
                    // Returning here skips the two-viewer drawing at the end of the method.
                    return;
                } else if (!ParametersUtils.checkPrintCentralLine()) {
                    // Three-click mode: the second click draws the arrow along the first rail.
                    if ((pointMeasurements.length == 2)
                            && ((llist = DrawUtil.getWorldPositions(pointMeasurements, viewCRS)).size() == 2)) {
                        OPoint3D tempPoint1 = llist.get(0);
                        OPoint3D tempPoint2 = llist.get(1);

                        DrawGraphicsUtil.drawArrowLine(g2d, vp, tempPoint1, tempPoint2,
                                ga.getLineColor(),
                                ga.getLineComposite(),
                                ga.getLineStroke());
                        // Highlight rail width
                        if (current3DPixel != null) {
                            // A line through the first two points; the cursor is projected onto
                            // it, and the segment from the projected point to the cursor previews
                            // the rail width.
                            OLine3D rails1 = new OLine3D(tempPoint1, tempPoint2, true);
                            OPoint3D tempPoint3 = rails1.getProjectionPoint(current3DPixel);
                            SpatialLine temprs = DrawUtil.createSpatialLineFromPointPair(tempPoint3, current3DPixel);
                            // The preview is dashed when the embedded-rail setting is on and solid
                            // otherwise.
                            if (ParametersUtils.checkEmbeddedRail()) {
                                DrawGraphicsUtil.drawSpatialLineDashed(temprs, vp, g2d,
                                        ga.getLineColor(),
                                        ga.getLineComposite(),
                                        ga.getLineStroke());
                            } else {
                                DrawGraphicsUtil.drawSpatialLine(temprs, vp, g2d,
                                        ga.getLineColor(),
                                        ga.getLineComposite(),
                                        ga.getLineStroke());
                            }
                        }
                        OPoint3D tempPointB = CRSTransform.transformPoint(
                                tempPoint1, viewCRS, MeasureManager.INTERN_CRS);
                        CRSCoordinate tempCRSCoordinate = new CRSCoordinate(
                                MeasureManager.INTERN_CRS, tempPointB.getCoordinate());
                        Object[] bounds = this.measureManager.getLinearReferenceObject(tempCRSCoordinate);
                        if (bounds != null) {
                            CRSSpatialObject tempBounds = (CRSSpatialObject) bounds[0];
                            SpatialObject trajectory = ((SpatialLine) tempBounds.getObject()).transformCRS(
                                    MeasureManager.INTERN_CRS, viewCRS);
                            DrawGraphicsUtil.drawSpatialLineDashed(trajectory, vp, g2d,
                                    ga.getLineColor(),
                                    ga.getLineComposite(),
                                    ga.getLineStroke());
                        }
                        DrawGraphicsUtil.drawSpatialCoordinate(
                                tempPoint1.getCoordinate(), vp, g2d,
                                ga.getHandler(),
                                ga.getHandlerComposite());
                        return;
                    } else if ((pointMeasurements.length == 3)
                            && ((llist = DrawUtil.getWorldPositions(pointMeasurements, viewCRS)).size() == 3)) {
                        OPoint3D tempPoint1 = llist.get(0);
                        OPoint3D tempPoint2 = llist.get(1);
                        OPoint3D tempPoint3 = llist.get(2);

                        OPoint3D tempPointB = CRSTransform.transformPoint(
                                tempPoint1, viewCRS, MeasureManager.INTERN_CRS);
                        CRSCoordinate tempCRSCoordinate = new CRSCoordinate(
                                MeasureManager.INTERN_CRS, tempPointB.getCoordinate());
                        Object[] bounds = this.measureManager.getLinearReferenceObject(tempCRSCoordinate);
                        // The trajectory path name is passed only when the linear reference lookup
                        // at the first point succeeded; otherwise the parameter is left out of the
                        // map.
                        String trajectoryPath = null;
                        if (bounds != null) {
                            trajectoryPath = this.measureManager.getLinearReferenceDataSetName();
                        }
                        // All three clicks go to the detector in the view CRS, with no snap center
                        // in this mode.
                        this.semiAutomated.start(new OPoint3D[]{tempPoint1, tempPoint2, tempPoint3},
                                viewCRS, createSnapParameters(viewCRS, null, trajectoryPath));
                        return;
                    }
                } else {
                    // Four-click mode: after two clicks only the arrow between them and the
                    // trajectory are drawn, with no width preview yet.
                    if ((pointMeasurements.length == 2)
                            && ((llist = DrawUtil.getWorldPositions(pointMeasurements, viewCRS)).size() == 2)) {
                        OPoint3D tempPoint1 = llist.get(0);

                        DrawGraphicsUtil.drawArrowLine(g2d, vp, tempPoint1, llist.get(1),
                                ga.getLineColor(),
                                ga.getLineComposite(),
                                ga.getLineStroke());
                        OPoint3D tempPointB = CRSTransform.transformPoint(
                                tempPoint1, viewCRS, MeasureManager.INTERN_CRS);
                        CRSCoordinate tempCRSCoordinate = new CRSCoordinate(
                                MeasureManager.INTERN_CRS, tempPointB.getCoordinate());
                        Object[] bounds = this.measureManager.getLinearReferenceObject(tempCRSCoordinate);
                        if (bounds != null) {
                            CRSSpatialObject tempBounds = (CRSSpatialObject) bounds[0];
                            SpatialObject trajectory = ((SpatialLine) tempBounds.getObject()).transformCRS(
                                    MeasureManager.INTERN_CRS, viewCRS);
                            DrawGraphicsUtil.drawSpatialLineDashed(trajectory, vp, g2d,
                                    ga.getLineColor(),
                                    ga.getLineComposite(),
                                    ga.getLineStroke());
                        }
                        DrawGraphicsUtil.drawSpatialCoordinate(
                                tempPoint1.getCoordinate(), vp, g2d,
                                ga.getHandler(),
                                ga.getHandlerComposite());
                        return;
                    } else if ((pointMeasurements.length == 3)
                            && ((llist = DrawUtil.getWorldPositions(pointMeasurements, viewCRS)).size() == 3)) {
                        // After three clicks the width preview follows the cursor, as in
                        // three-click mode, and handles are drawn at the first and third clicks.
                        OPoint3D tempPoint1 = llist.get(0);
                        OPoint3D tempPoint2 = llist.get(1);
                        OPoint3D tempPoint3 = llist.get(2);

                        DrawGraphicsUtil.drawArrowLine(g2d, vp, tempPoint1, tempPoint2,
                                ga.getLineColor(),
                                ga.getLineComposite(),
                                ga.getLineStroke());
                        // Highlight rail width
                        if (current3DPixel != null) {
                            OLine3D rails1 = new OLine3D(tempPoint1, tempPoint2, true);
                            OPoint3D tempPoint4 = rails1.getProjectionPoint(current3DPixel);
                            SpatialLine temprs = DrawUtil.createSpatialLineFromPointPair(tempPoint4, current3DPixel);
                            if (ParametersUtils.checkEmbeddedRail()) {
                                DrawGraphicsUtil.drawSpatialLineDashed(temprs, vp, g2d,
                                        ga.getLineColor(),
                                        ga.getLineComposite(),
                                        ga.getLineStroke());
                            } else {
                                DrawGraphicsUtil.drawSpatialLine(temprs, vp, g2d,
                                        ga.getLineColor(),
                                        ga.getLineComposite(),
                                        ga.getLineStroke());
                            }
                        }
                        OPoint3D tempPointB = CRSTransform.transformPoint(
                                tempPoint1, viewCRS, MeasureManager.INTERN_CRS);
                        CRSCoordinate tempCRSCoordinate = new CRSCoordinate(
                                MeasureManager.INTERN_CRS, tempPointB.getCoordinate());
                        Object[] bounds = this.measureManager.getLinearReferenceObject(tempCRSCoordinate);
                        if (bounds != null) {
                            CRSSpatialObject tempBounds = (CRSSpatialObject) bounds[0];
                            SpatialObject trajectory = ((SpatialLine) tempBounds.getObject()).transformCRS(
                                    MeasureManager.INTERN_CRS, viewCRS);
                            DrawGraphicsUtil.drawSpatialLineDashed(trajectory, vp, g2d,
                                    ga.getLineColor(),
                                    ga.getLineComposite(),
                                    ga.getLineStroke());
                        }
                        DrawGraphicsUtil.drawSpatialCoordinate(
                                tempPoint1.getCoordinate(), vp, g2d,
                                ga.getHandler(),
                                ga.getHandlerComposite());
                        DrawGraphicsUtil.drawSpatialCoordinate(
                                tempPoint3.getCoordinate(), vp, g2d,
                                ga.getHandler(),
                                ga.getHandlerComposite());
                        return;
                    } else if ((pointMeasurements.length == 4)
                            && ((llist = DrawUtil.getWorldPositions(pointMeasurements, viewCRS)).size() == 4)) {
                        // Fourth click: the third click is the central-line handle and the fourth
                        // is the width point.
                        OPoint3D tempPoint1 = llist.get(0);
                        OPoint3D tempPoint2 = llist.get(1);
                        OPoint3D tempPoint3 = llist.get(2);
                        OPoint3D tempPoint4 = llist.get(3);

                        // Get CRS coordinate center from the handle to the trajectory points for snapping
                        PointMeasurement handlePointMeasurement = pointMeasurements[2];
                        Coordinate snapCenter = null;
                        for (int i = 0; i < handlePointMeasurement.size(); i++) {
                            ViewerMeasurement handleViewerMeasurement = handlePointMeasurement.get(i);
                            if (handleViewerMeasurement.getSnapCoordinate() != null) {
                                snapCenter = handleViewerMeasurement.getSnapCoordinate().transformTo(
                                        viewCRS).getCoordinate();
                                break;
                            }
                        }

                        OPoint3D tempPointB = CRSTransform.transformPoint(
                                tempPoint1, viewCRS, MeasureManager.INTERN_CRS);
                        CRSCoordinate tempCRSCoordinate = new CRSCoordinate(
                                MeasureManager.INTERN_CRS, tempPointB.getCoordinate());
                        Object[] bounds = this.measureManager.getLinearReferenceObject(tempCRSCoordinate);
                        String trajectoryPath = null;
                        if (bounds != null) {
                            trajectoryPath = this.measureManager.getLinearReferenceDataSetName();
                        }
                        // The detector receives clicks 1, 2 and 4; click 3 reaches it only as the
                        // snap center. For clicks P1, P2, P3 and P4 it gets {P1, P2, P4}.
                        this.semiAutomated.start(new OPoint3D[]{tempPoint1, tempPoint2, tempPoint4},
                                viewCRS, createSnapParameters(viewCRS, snapCenter, trajectoryPath));
                        return;
                    }
                }
                // Reached when no click branch returned, for example with no clicks yet. When
                // measuring across two viewers, the guides are drawn from the viewer measurements
                // instead.
                if (!this.measureManager.isMeasureIn1Viewer()) {
                    // One viewer measurement draws an arrow to the mouse. Two add a perpendicular
                    // toward the mouse. Three draw the perpendicular toward the third measurement.
                    if ((currentMousePixel != null) && (viewerMeasurements.length == 1)) {
                        DrawGraphicsUtil.drawArrowWhenMeasureIn2ViewersMouse(viewerMeasurements[0], currentMousePixel,
                                vp, g2d, viewRectangle,
                                ga.getHandler(),
                                ga.getHandlerComposite(),
                                ga.getLineColor(),
                                ga.getLineComposite(),
                                ga.getLineStroke(), true);
                    } else if (viewerMeasurements.length == 2) {
                        DrawGraphicsUtil.drawArrowWhenMeasureIn2Viewers(viewerMeasurements[0], viewerMeasurements[1], vp, g2d,
                                viewRectangle,
                                ga.getHandler(),
                                ga.getHandlerComposite(),
                                ga.getLineColor(),
                                ga.getLineComposite(),
                                ga.getLineStroke(), true);
                        if (currentMousePixel != null) {
                            DrawGraphicsUtil.drawPerpendicularLineWhenMeasureIn2ViewersMouse(
                                    viewerMeasurements[0], viewerMeasurements[1], vp, g2d,
                                    currentMousePixel,
                                    ga.getLineColor(),
                                    ga.getLineComposite(),
                                    ga.getLineStroke());
                        }
                    } else if (viewerMeasurements.length == 3) {
                        DrawGraphicsUtil.drawArrowWhenMeasureIn2Viewers(viewerMeasurements[0], viewerMeasurements[1], vp, g2d,
                                viewRectangle,
                                ga.getHandler(),
                                ga.getHandlerComposite(),
                                ga.getLineColor(),
                                ga.getLineComposite(),
                                ga.getLineStroke(), true);
                        DrawGraphicsUtil.drawPerpendicularLineWhenMeasureIn2Viewers2(
                                viewerMeasurements[0], viewerMeasurements[1], vp, g2d,
                                viewerMeasurements[2],
                                ga.getLineColor(),
                                ga.getLineComposite(),
                                ga.getLineStroke());
                    }
                }
            }
        }
    }

    // -----------------------------------------------------------------------------------
    // Measure Results for display or export
    // -----------------------------------------------------------------------------------

    public String getCRS() {
        // Null until detection results are copied; afterwards always MeasureManager.INTERN_CRS,
        // the CRS of all stored geometry.
        return this.crs;
    }

    /**
     * Results exist exactly when crs is set. This does not guarantee that any line is non-null, so
     * callers still check each field.
     */
    public boolean hasResults() {
        if (this.crs != null) {
            return true;
        }
        return false;
    }

    @Override
    public boolean canStopMeasurement() {
        // Always false; the measurement ends through the click counts and the detection, not by a
        // stop request.
        return false;
    }

    /**
     * Measuring on the 2D map is reported as not possible, and the action hook below adds nothing.
     */
    public boolean isMeasureOnMap2DPossible() {
        return false;
    }

    public void getMeasureMap2Actions(Measure2DActions measure2DActions) {
    }

    @Override
    public void drawOnMap2D(
            Graphics2D g2d, PointMeasurement[] pointMeasurements, ViewDefinition viewDefinition,
            AffineTransform worldToImage, OPoint3D current3DPixel, GraphicAttributes ga) {
        // Mirrors drawMeasurement for the 2D map, drawing through worldToImage in the view
        // definition's CRS. It never starts detection or copies detector results.
        if (hasResults()) {
            // Draw firstLine and secondLine
            // First Line
            if (this.firstLine != null) {
                // The local crs shadows the field; this.crs is still the source CRS of the stored
                // line.
                String crs = viewDefinition.getCRS();
                SpatialObject tempLine = this.firstLine.transformCRS(this.crs, crs);

                DrawGraphicsUtil.drawSpatialLineOnMap2D(tempLine, worldToImage, g2d,
                        ga.getLineColor(),
                        ga.getLineComposite(),
                        ga.getLineStroke());
            }
            // Second Line
            if (this.secondLine != null) {
                String crs = viewDefinition.getCRS();
                SpatialObject tempLine = this.secondLine.transformCRS(this.crs, crs);

                DrawGraphicsUtil.drawSpatialLineOnMap2D(tempLine, worldToImage, g2d,
                        ga.getLineColor(),
                        ga.getLineComposite(),
                        ga.getLineStroke());
            }
            // Central Line
            if (this.centralLine != null) {
                String crs = viewDefinition.getCRS();
                SpatialObject tempLine = this.centralLine.transformCRS(this.crs, crs);
                DrawGraphicsUtil.drawSpatialLineOnMap2D(tempLine, worldToImage, g2d,
                        ga.getLineColor(),
                        ga.getLineComposite(),
                        ga.getLineStroke());
            }
            if (this.centralLinePoints != null) {
                // Draw points on central line
                for (int i = 0; i < this.centralLinePoints.size(); i++) {
                    OPoint3D tempPoint = this.centralLinePoints.get(i);
                    String crs = viewDefinition.getCRS();
                    OPoint3D tempPoint2 = CRSTransform.transformPoint(tempPoint, this.crs, crs);
                    DrawGraphicsUtil.drawSmallRectangleOnMap2D(g2d, worldToImage,
                            tempPoint2,
                            ga.getLineColor(),
                            ga.getLineComposite(),
                            ga.getLineStroke());
                }
            }
        } else {
            // Unlike drawMeasurement, the number of resolved positions decides what is drawn, not
            // the number of measurements, and nothing returns early.
            ArrayList<OPoint3D> llist = null;
            //Draw 1 Point
            if ((llist = DrawUtil.getWorldPositions(pointMeasurements, viewDefinition.getCRS())).size() == 1) {
                OPoint3D tempPoint = llist.get(0);

                if (current3DPixel != null) {
                    DrawGraphicsUtil.drawArrowLineOnMap2D(g2d, worldToImage, tempPoint, current3DPixel,
                            ga.getLineColor(),
                            ga.getLineComposite(),
                            ga.getLineStroke());
                }
                Coord3dDouble currentCoord = tempPoint.getCoordinate();
                DrawGraphicsUtil.drawSpatialCoordinateOnMap2D(
                        currentCoord, worldToImage, g2d,
                        ga.getHandler(),
                        ga.getHandlerComposite());
            }

            // Three-click mode draws two positions with the width preview and draws nothing for
            // three. Four-click mode draws two positions as an arrow only and three with the width
            // preview and handles at the first and third points.
            if (!ParametersUtils.checkPrintCentralLine()) {
                if (llist.size() == 2) {
                    OPoint3D tempPoint0 = llist.get(0);
                    OPoint3D tempPoint1 = llist.get(1);

                    DrawGraphicsUtil.drawArrowLineOnMap2D(g2d, worldToImage, tempPoint0, tempPoint1,
                            ga.getLineColor(),
                            ga.getLineComposite(),
                            ga.getLineStroke());

                    if (current3DPixel != null) {
                        // Same width preview as in drawMeasurement: the cursor is projected onto
                        // the line through the first two points and joined to its projection.
                        OLine3D rails = new OLine3D(tempPoint0, tempPoint1, true);
                        OPoint3D tempPoint2 = rails.getProjectionPoint(current3DPixel);

                        SpatialLine temprs = DrawUtil.createSpatialLineFromPointPair(tempPoint2, current3DPixel);
                        if (ParametersUtils.checkEmbeddedRail()) {
                            DrawGraphicsUtil.drawSpatialLineDashedOnMap2D(temprs, worldToImage, g2d,
                                    ga.getLineColor(),
                                    ga.getLineComposite(),
                                    ga.getLineStroke());
                        } else {
                            DrawGraphicsUtil.drawSpatialLineOnMap2D(temprs, worldToImage, g2d,
                                    ga.getLineColor(),
                                    ga.getLineComposite(),
                                    ga.getLineStroke());
                        }
                    }

                    Coord3dDouble currentCoord = tempPoint0.getCoordinate();
                    DrawGraphicsUtil.drawSpatialCoordinateOnMap2D(
                            currentCoord, worldToImage, g2d,
                            ga.getHandler(),
                            ga.getHandlerComposite());
                }
            } else {
                if (llist.size() == 2) {
                    OPoint3D tempPoint0 = llist.get(0);
                    OPoint3D tempPoint1 = llist.get(1);

                    DrawGraphicsUtil.drawArrowLineOnMap2D(g2d, worldToImage, tempPoint0, tempPoint1,
                            ga.getLineColor(),
                            ga.getLineComposite(),
                            ga.getLineStroke());

                    Coord3dDouble currentCoord = tempPoint0.getCoordinate();
                    DrawGraphicsUtil.drawSpatialCoordinateOnMap2D(
                            currentCoord, worldToImage, g2d,
                            ga.getHandler(),
                            ga.getHandlerComposite());
                } else if (llist.size() == 3) {
                    OPoint3D tempPoint0 = llist.get(0);
                    OPoint3D tempPoint1 = llist.get(1);
                    OPoint3D tempPoint2 = llist.get(2);

                    DrawGraphicsUtil.drawArrowLineOnMap2D(g2d, worldToImage, tempPoint0, tempPoint1,
                            ga.getLineColor(),
                            ga.getLineComposite(),
                            ga.getLineStroke());

                    if (current3DPixel != null) {
                        // Same width preview for the third click of four-click mode; the third
                        // point itself is shown only as a handle.
                        OLine3D rails = new OLine3D(tempPoint0, tempPoint1, true);
                        OPoint3D tempPoint3 = rails.getProjectionPoint(current3DPixel);

                        SpatialLine temprs = DrawUtil.createSpatialLineFromPointPair(tempPoint3, current3DPixel);
                        if (ParametersUtils.checkEmbeddedRail()) {
                            DrawGraphicsUtil.drawSpatialLineDashedOnMap2D(temprs, worldToImage, g2d,
                                    ga.getLineColor(),
                                    ga.getLineComposite(),
                                    ga.getLineStroke());
                        } else {
                            DrawGraphicsUtil.drawSpatialLineOnMap2D(temprs, worldToImage, g2d,
                                    ga.getLineColor(),
                                    ga.getLineComposite(),
                                    ga.getLineStroke());
                        }
                    }

                    Coord3dDouble currentCoord = tempPoint0.getCoordinate();
                    DrawGraphicsUtil.drawSpatialCoordinateOnMap2D(
                            currentCoord, worldToImage, g2d,
                            ga.getHandler(),
                            ga.getHandlerComposite());

                    currentCoord = tempPoint2.getCoordinate();
                    DrawGraphicsUtil.drawSpatialCoordinateOnMap2D(
                            currentCoord, worldToImage, g2d,
                            ga.getHandler(),
                            ga.getHandlerComposite());
                }
            }
        }
    }

    /**
     * Combines the first rail, second rail and central line into one object through DrawUtil,
     * converted from this.crs to the requested view CRS. Returns null before results.
     */
    public SpatialObject getSpatialObject(String viewCRS) {
        if (hasResults()) {
            SpatialObject result;
            result = DrawUtil.getSpatialLineFromMultipleSpatialLines(
                    this.firstLine, this.secondLine, this.centralLine,
                    this.crs, viewCRS);

            return result;
        }
        return null;
    }

    public SpatialObject getSpatialObject2(int type, String viewCRS) {
        // This control offers no second spatial object, whatever the type.
        return null;
    }

    /**
     * Returns the rails and central line as a list in the requested CRS; the type argument is not
     * read, and the result is null before results.
     */
    public ArrayList<SpatialObject> getSpatialObjects(int type, String viewCRS) {
        if (hasResults()) {
            return DrawUtil.getSpatialLineListFromMultipleSpatialLines(
                    this.firstLine, this.secondLine, this.centralLine,
                    this.crs, viewCRS);
        }
        return null;
    }

    public ArrayList<DataSetObject> getDetectedFeatures() {
        // Null until detection returned central-line points. The field's list itself is returned,
        // so callers share it with this control.
        return this.detectedFeatures;
    }

    @Override
    public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> vmList) {
        // Two-viewer measuring counts as complete at four measurements when the central line is
        // printed and at three otherwise. For example, three measurements return false in
        // central-line mode and true without it.
        if (ParametersUtils.checkPrintCentralLine()) {
            if (vmList.size() >= 4) {
                return true;
            }
            return false;
        }
        if (vmList.size() >= 3) {
            return true;
        }
        return false;
    }

    @Override
    public boolean canReplaceMeasureHandle(ViewerComponent vc, ViewerMeasurement[] vma, MouseEvent me) {
        // All handle-editing hooks below return false or do nothing, so handles cannot be
        // replaced, removed or added on a line segment once clicked.
        return false;
    }

    @Override
    public void replaceMeasureHandle(ViewerComponent vc, ViewerMeasurement[] vma, MouseEvent me) {
    }

    @Override
    public boolean canRemoveMeasureHandle(ViewerComponent vc, MouseEvent me) {
        return false;
    }

    @Override
    public void removeMeasureHandle(ViewerComponent vc, MouseEvent me) {
    }

    @Override
    public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> pmc) {
        return false;
    }

    @Override
    public boolean aboveLineSegment(ViewerComponent fromViewer, ViewerMeasurement[] vma, MouseEvent me) {
        return false;
    }

    @Override
    public boolean addPointWhenAboveLineSegment(MapViewer fromViewer, ViewerMeasurement[] fmvc, MouseEvent me) {
        return false;
    }

    @Override
    public void setSaved() {
        // Only marks the state; clearResults sets it back to false.
        this.saved = true;
    }

    @Override
    public boolean isSaved() {
        return this.saved;
    }

    @Override
    public void setNewSpatialObject(String crs, SpatialObject so) {
    }

    @Override
    public void changedMeasureOptions() {
    }

    @Override
    public SpatialBox getDisplayBox(String crs) {
        return null;
    }

    @Override
    public void setDisplayBox(SpatialBox sb) {
    }

    @Override
    public void createPointCloudSelection() {
    }

    @Override
    public DisplayHotspotList getDisplayHandles(String viewerId) {
        return null;
    }

    @Override
    public ArrayList<OPoint3D> getPixelPoints() {
        return null;
    }

    /**
     * Computes an attribute value from the stored geometry. Before results, and for any number not
     * listed, it returns null.
     */
    @Override
    public Double getAttributeFormula(int attNum, String crs, MapViewer mainView) {
        if (!hasResults()) {
            return null;
        }
        switch (attNum) {
            // Cases 41 to 43 measure the first rail when it exists and fall back to the central
            // line, for example when detection returned a central line but not exactly two rails.
            case 41:
                if (firstLine != null) {
                    return DrawUtil.getLengthXYZ(this.crs, firstLine,
                            MeasureManager.INTERN_CRS);
                } else if (centralLine != null) {
                    return DrawUtil.getLengthXYZ(this.crs, centralLine,
                            MeasureManager.INTERN_CRS);
                }
                return null;

            case 42:
                if (firstLine != null) {
                    return DrawUtil.getLengthXY(this.crs, firstLine,
                            MeasureManager.INTERN_CRS);
                } else if (centralLine != null) {
                    return DrawUtil.getLengthXY(this.crs, centralLine,
                            MeasureManager.INTERN_CRS);
                }
                return null;

            case 43:
                if (this.firstLine != null) {
                    return DrawUtil.getLengthZ(this.crs, this.firstLine,
                            MeasureManager.INTERN_CRS);
                } else if (this.centralLine != null) {
                    return DrawUtil.getLengthZ(this.crs, this.centralLine,
                            MeasureManager.INTERN_CRS);
                }
                return null;

            case 67:
                // Linear reference values come from the manager, not from this control's geometry.
                return this.measureManager.getLinearReferenceAttributeFormulaLength();

            case 68:
                // Rails with snapping
                if ((this.firstLine != null) && (this.secondLine != null)) {
                    return DrawUtil.calculateWidth(this.crs,
                            this.firstLine, this.secondLine);
                }
                return null;

            case 69:
                // Cases 69 to 71 use only the second rail, with no fallback to the central line.
                if (this.secondLine != null) {
                    return DrawUtil.getLengthXYZ(this.crs, this.secondLine,
                            MeasureManager.INTERN_CRS);
                }
                return null;

            case 70:
                if (this.secondLine != null) {
                    return DrawUtil.getLengthXY(this.crs, this.secondLine,
                            MeasureManager.INTERN_CRS);
                }
                return null;

            case 71:
                if (this.secondLine != null) {
                    return DrawUtil.getLengthZ(this.crs, this.secondLine,
                            MeasureManager.INTERN_CRS);
                }
                return null;

            case 76:
                // Cases 76 to 82 are delegated to the manager's linear reference and center Z
                // range values.
                return this.measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();

            case 77:
                return this.measureManager.getLinearReferenceAttributeFormulaDistanceXY();

            case 78:
                return this.measureManager.getLinearReferenceAttributeFormulaDistanceZ();

            case 79:
                return this.measureManager.getLinearReferenceAttributeFormulaTimestamp();

            case 80:
                return this.measureManager.getCenterZRangeAttributeFormula();

            case 81:
                return this.measureManager.getCenterZMinAttributeFormula();

            case 82:
                return this.measureManager.getCenterZMaxAttributeFormula();
        }
        return null;
    }

    @Override
    public Integer getAttributeFormulaInt(int attNum) {
        // Every path through this method returns null, including case 137.
        if (!hasResults()) {
            return null;
        }
        switch (attNum) {
            case 137:
                return null;
        }
        return null;
    }

    /**
     * Lists the attribute numbers this control computes from its own lines; 67 and 76 to 82, which
     * getAttributeFormula delegates to the manager, are not in the list. A new list is built on
     * each call.
     */
    public static ArrayList<Integer> getMeasureAttributeFunctions() {
        ArrayList<Integer> result = new ArrayList<Integer>();
        result.add(41);
        result.add(42);
        result.add(43);
        result.add(68);
        result.add(69);
        result.add(70);
        result.add(71);
        return result;
    }
}
