/*
 * A measurement control that turns one clicked point into a separation line by handing the point
 * to a semi-automated detection helper and adopting the line it returns. Work happens inside
 * repeated drawMeasurement calls. With no result yet, a single point measurement starts the
 * helper, which then draws its intermediate output. Once the helper reports a CRS, its feature
 * becomes the stored line. The crs field doubles as the result flag: hasResults, the info rows,
 * the drawing and the attribute lookups all branch on it, and clearResults resets it together with
 * the line, labels and saved flag.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.detection.DetectorManager;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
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
 * Only one point is placed by the user; the line geometry comes from the detection helper, so
 * handle editing, double-click stopping and segment insertion are all answered with false or left
 * empty.
 */
public class MeasureBreakline1Point extends MeasureControl {

    /**
     * Supplies unit formatting, display unit, linear-reference and center-Z info rows, attribute
     * formulas and view refresh.
     */
    private MeasureManager measureManager;

    /**
     * Runs the breakline detection from the clicked point; queried on each paint for intermediate
     * drawing and for a finished feature.
     */
    private SemiAutomated semiAutomated;

    /**
     * CRS the stored line is expressed in, set to MeasureManager.INTERN_CRS when a detected
     * feature is adopted; non-null is the only test hasResults uses.
     */
    private String crs;

    /**
     * The adopted separation line, set together with crs and read only after hasResults has
     * confirmed crs is non-null.
     */
    private SpatialLine line;

    /**
     * Formatted length strings keyed "lengthXYZ", "lengthXY" and "lengthZ", filled by setLabels
     * and read by getInfoProperties.
     */
    private HashMap<String, String> labels;

    /**
     * Set by setSaved and reset only by clearResults.
     */
    private boolean saved;

    /**
     * The helper is built once per control with the breakline feature type, so every run this
     * control starts looks for that feature.
     */
    public MeasureBreakline1Point(MeasureManager measureManager) {
        this.measureManager = measureManager;
        semiAutomated = new SemiAutomated(measureManager, DetectorManager.FEATURETYPE_BREAKLINE, 1);
        labels = new HashMap<String, String>();
    }

    @Override
    public int getType() {
        return MeasureControlType.LINE;
    }

    @Override
    public int getMeasureType() {
        // Derived from the breakline feature type through DetectorManager rather than fixed here.
        return DetectorManager.getSpatialType(DetectorManager.FEATURETYPE_BREAKLINE, 0);
    }

    @Override
    public int getMode() {
        return 42;
    }

    @Override
    public String getDescription() {
        return getTitle();
    }

    public static String getTitle() {
        return Settings.getLanguage("ext_panorama.measure.control.panel.title.breakline_1point", "Separation Line with 1 point");
    }

    /**
     * Refuses clicks while a detection run is busy, so a second point cannot start another run
     * over the one in progress.
     */
    @Override
    public boolean acceptsMeasureClick() {
        if (semiAutomated.busy()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The argument is ignored: every call stops the helper and drops the whole result, which turns
     * hasResults false again.
     */
    @Override
    public void clearResults(int what) {
        semiAutomated.stop();
        crs = null;
        line = null;
        labels.clear();
        saved = false;
    }

    /**
     * Both branches emit rows in the same order (length XY, length XYZ, length Z, linear
     * reference, center Z range, error or a default row) and then pad, so the panel layout stays
     * stable between the empty and the measured state.
     */
    @Override
    public ArrayList<InfoProperty> getInfoProperties(double error, boolean errorHidden) {
        if (this.hasResults()) {
            String lengthXYZ = labels.get("lengthXYZ");
            String lengthXY = labels.get("lengthXY");
            String lengthZ = labels.get("lengthZ");
            ArrayList<InfoProperty> values = new ArrayList<InfoProperty>();
            // Values come from labels as formatted by setLabels; a key missing there yields a null
            // value string.
            values.add(new InfoProperty("lengthXY", Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxy", "Length XY"), lengthXY, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
            values.add(new InfoProperty("lengthXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxyz", "Length XYZ"), lengthXYZ, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
            values.add(new InfoProperty("lengthZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.lenz", "Length Z"), lengthZ, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
            measureManager.addLinearReferenceInfoProperty(values, false);
            measureManager.addCenterZRangeInfoProperty(values, false);
            // When the error is hidden a default row keeps its slot, so the later padding count is
            // unchanged.
            if (!errorHidden) {
                values.add(new InfoProperty("errorXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"), Numbers.doubleToString(error, 3), ""));
            } else {
                values.add(InfoProperty.getDefaultInfoProperty());
            }
            // Padding fills up to MeasureManager.MAX_LABELS_RESULT: with 6 rows and a limit of 10,
            // four defaults are added; if the rows already reach the limit, the loop adds none.
            int k = values.size();
            for (int m = k; m < MeasureManager.MAX_LABELS_RESULT; m++) {
                values.add(InfoProperty.getDefaultInfoProperty());
            }
            return values;
        } else {
            ArrayList<InfoProperty> values = new ArrayList<InfoProperty>();
            values.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.length.xy", "Length XY")));
            values.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.length.xyz", "Length XYZ")));
            values.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.length.z", "Length Z")));
            // The true flag asks the manager for its empty variants, matching the empty rows built
            // just above.
            measureManager.addLinearReferenceInfoProperty(values, true);
            measureManager.addCenterZRangeInfoProperty(values, true);
            if (!errorHidden) {
                values.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error")));
            } else {
                values.add(InfoProperty.getDefaultInfoProperty());
            }
            int k = values.size();
            for (int m = k; m < MeasureManager.MAX_LABELS_RESULT; m++) {
                values.add(InfoProperty.getDefaultInfoProperty());
            }
            return values;
        }

    }

    /**
     * Requires crs and line to be set, since line.getBounds() is dereferenced; drawMeasurement
     * calls it only right after assigning both.
     */
    @Override
    public void setLabels() {
        labels.clear();
        // The returned array is read as index 0 for the 3D length, 1 for the horizontal length and
        // 2 for the vertical length.
        double pathLength[] = DrawUtil.calculateLengths(crs, line, MeasureManager.INTERN_CRS);
        String uLenXYZ = measureManager.getUnitValue1(pathLength[0], 3, false);
        labels.put("lengthXYZ", uLenXYZ);
        String uLenXY = measureManager.getUnitValue1(pathLength[1], 3, false);
        labels.put("lengthXY", uLenXY);
        String uLenZ = measureManager.getUnitValue1(pathLength[2], 3, false);
        labels.put("lengthZ", uLenZ);
        // Also publishes the center of the line's bounding box, tagged with its CRS, as the
        // manager's bounds coordinate.
        measureManager.setBoundsCoordinate(new CRSCoordinate(crs, line.getBounds().getCenter3D()));
    }

    @Override
    public boolean hasResults() {
        if (crs != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Acts as a state machine run on every paint: draw the finished line, else let the helper draw
     * progress, else adopt a finished feature, else start a run from the single point, else draw
     * handles for a two-viewer measurement.
     */
    @Override
    public void drawMeasurement(Graphics2D g2d, ViewerComponent vc, PointMeasurement[] pointMeasurements, ViewerMeasurement[] viewerMeasurements,
                                ViewProjection viewProjection, String viewCrs, OPoint3D mousePoint, Point mousePixel, Rectangle mapZone,
                                GraphicAttributes gr, boolean ctrlDown, boolean shiftDown, boolean altDown) {

        if (hasResults()) {

            // The stored line stays in its own CRS and is reprojected into the viewer's CRS on
            // every paint.
            SpatialObject sl = line.transformCRS(crs, viewCrs);

            DrawGraphicsUtil.drawSpatialLine(sl, viewProjection, g2d, gr.getLineColor(), gr.getLineComposite(), gr.getLineStroke());

        } else {

            // When the helper reports true, this pass ends here and none of the later steps run.
            if (semiAutomated.drawIntermediateResults(g2d, viewProjection)) {
                return;
            }

            // A non-null helper CRS signals a finished feature; its result is cleared right after
            // conversion so the same feature is not adopted twice, and crs and line are assigned
            // before setLabels because it reads both.
            if (semiAutomated.getCRS() != null) {
                crs = MeasureManager.INTERN_CRS;
                line = (SpatialLine) DrawUtil.createSpatialLineFromSpatialObject(semiAutomated.getFeature()).transformCRS(semiAutomated.getCRS(), crs);
                semiAutomated.clearResults();
                setLabels();
                measureManager.refresh(true);
                return;
            }

            // A run starts only when exactly one point exists and it resolves to exactly one world
            // position; otherwise control falls through to the handle drawing below.
            if (pointMeasurements.length == 1) {
                ArrayList<OPoint3D> points = DrawUtil.getWorldPositions(pointMeasurements, viewCrs);
                if (points.size() == 1) {
                    OPoint3D p1InterCRS = points.get(0);
                    TreeMap<String, Object> properties = new TreeMap<String, Object>();
                    // The point is passed in the viewer's CRS along with that CRS name and an
                    // empty property map.
                    semiAutomated.start(new OPoint3D[]{p1InterCRS}, viewCrs, properties);
                    return;
                }
            }

            // Handle images are drawn only when the measurement spans two viewers.
            if (!measureManager.isMeasureIn1Viewer()) {
                DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(viewerMeasurements, viewProjection, g2d, mapZone, gr.getHandler(), gr.getHandlerComposite());
            }

        }

    }

    /**
     * Null until a detected line has been adopted.
     */
    @Override
    public String getCRS() {
        return crs;
    }

    @Override
    public boolean canStopMeasurement() {
        return false;
    }

    @Override
    public boolean isMeasureOnMap2DPossible() {
        return false;
    }

    @Override
    public void getMeasureMap2Actions(Measure2DActions actions) {

    }

    /**
     * Draws only once a result exists, reprojecting the line into the 2D view's CRS before the
     * affine transform places it.
     */
    @Override
    public void drawOnMap2D(Graphics2D g2D, PointMeasurement[] pointMeasurements, ViewDefinition vd, AffineTransform at,
                            OPoint3D currentMapPosition, GraphicAttributes gr) {
        if (hasResults()) {
            SpatialObject sl = line.transformCRS(crs, vd.getCRS());
            DrawGraphicsUtil.drawSpatialLineOnMap2D(sl, at, g2D, gr.getLineColor(), gr.getLineComposite(), gr.getLineStroke());
        }
    }

    /**
     * Null without a result; otherwise the line is converted from its stored CRS into the
     * requested one.
     */
    @Override
    public SpatialObject getSpatialObject(String viewCrs) {
        if (hasResults()) {
            return DrawUtil.getSpatialLineFromSpatialLine(line, crs, viewCrs);
        } else {
            return null;
        }
    }

    @Override
    public SpatialObject getSpatialObject2(int type, String viewCrs) {
        return null;
    }

    /**
     * The type argument is ignored; null is returned rather than an empty list when nothing has
     * been measured.
     */
    @Override
    public ArrayList<SpatialObject> getSpatialObjects(int type, String viewCrs) {
        if (hasResults()) {
            return DrawUtil.getListSpatialLineFromSpatialLine(line, crs, viewCrs);
        } else {
            return null;
        }
    }

    @Override
    public ArrayList<DataSetObject> getDetectedFeatures() {
        return null;
    }

    /**
     * Any non-empty list of viewer measurements is accepted.
     */
    @Override
    public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> viewerMeasurements) {
        if (viewerMeasurements.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean canReplaceMeasureHandle(ViewerComponent vc, ViewerMeasurement[] viewerMeasurements, MouseEvent e) {
        return false;
    }

    @Override
    public void replaceMeasureHandle(ViewerComponent vc, ViewerMeasurement[] viewerMeasurements, MouseEvent e) {

    }

    @Override
    public boolean canRemoveMeasureHandle(ViewerComponent vc, MouseEvent e) {
        return false;
    }

    @Override
    public void removeMeasureHandle(ViewerComponent vc, MouseEvent e) {

    }

    @Override
    public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> pointMeasurements) {
        return false;
    }

    @Override
    public boolean aboveLineSegment(ViewerComponent vc, ViewerMeasurement[] viewerMeasurements, MouseEvent e) {
        return false;
    }

    @Override
    public boolean addPointWhenAboveLineSegment(MapViewer vc, ViewerMeasurement[] viewerMeasurements, MouseEvent e) {
        return false;
    }

    /**
     * Marks the current result as saved until the next clearResults.
     */
    @Override
    public void setSaved() {
        saved = true;
    }

    @Override
    public boolean isSaved() {
        return saved;
    }

    @Override
    public void setNewSpatialObject(String viewCrs, SpatialObject spatialObject) {

    }

    @Override
    public void changedMeasureOptions() {

    }

    @Override
    public SpatialBox getDisplayBox(String viewCrs) {
        return null;
    }

    @Override
    public void setDisplayBox(SpatialBox box) {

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
     * Null without a result; only ids 41, 42 and 43 are computed from the stored line (3D,
     * horizontal and vertical length as unformatted doubles), ids 67 and 76 to 82 are delegated to
     * the manager's linear-reference and center-Z formulas, and every other id, listed or not,
     * yields null.
     */
    @Override
    public Double getAttributeFormula(int id, String targetCRS, MapViewer mapViewer) {
        if (!hasResults()) return null;
        switch (id) {
            case 11:
                return null;
            case 12:
                return null;
            case 13:
                return null;
            case 17:
                return null;
            case 21:
                return null;
            case 22:
                return null;
            case 23:
                return null;
            case 27:
                return null;
            case 31:
                return null;
            case 32:
                return null;
            case 33:
                return null;
            case 34:
                return null;
            case 35:
                return null;
            case 41:
                // Recomputed from the line on each call instead of reusing the formatted labels,
                // so the caller gets full precision.
                return DrawUtil.getLengthXYZ(crs, line, MeasureManager.INTERN_CRS);
            case 42:
                return DrawUtil.getLengthXY(crs, line, MeasureManager.INTERN_CRS);
            case 43:
                return DrawUtil.getLengthZ(crs, line, MeasureManager.INTERN_CRS);
            case 51:
                return null;
            case 52:
                return null;
            case 61:
                return null;
            case 62:
                return null;
            case 63:
                return null;
            case 64:
                return null;
            case 65:
                return null;
            case 67:
                return measureManager.getLinearReferenceAttributeFormulaLength();
            case 68:
                return null;
            case 69:
                return null;
            case 70:
                return null;
            case 71:
                return null;
            case 72:
                return null;
            case 73:
                return null;
            case 74:
                return null;
            case 75:
                return null;
            case 76:
                return measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();
            case 77:
                return measureManager.getLinearReferenceAttributeFormulaDistanceXY();
            case 78:
                return measureManager.getLinearReferenceAttributeFormulaDistanceZ();
            case 79:
                return measureManager.getLinearReferenceAttributeFormulaTimestamp();
            case 80:
                return measureManager.getCenterZRangeAttributeFormula();
            case 81:
                return measureManager.getCenterZMinAttributeFormula();
            case 82:
                return measureManager.getCenterZMaxAttributeFormula();
            case 83:
                return null;
            case 84:
                return null;
            case 85:
                return null;
            case 86:
                return null;
            case 87:
                return null;
            case 88:
                return null;
            case 89:
                return null;
            case 90:
                return null;
            case 91:
                return null;
            case 92:
                return null;
            case 93:
                return null;
            case 94:
                return null;
            case 95:
                return null;
            case 96:
                return null;
            case 97:
                return null;
            case 98:
                return null;
            case 99:
                return null;
            case 100:
                return null;
            case 101:
                return null;
            case 102:
                return null;
            case 103:
                return null;
            case 104:
                return null;
            case 105:
                return null;
            case 106:
                return null;
            case 107:
                return null;
            case 108:
                return null;
            case 109:
                return null;
            case 110:
                return null;
            case 111:
                return null;
            case 112:
                return null;
            case 113:
                return null;
            case 114:
                return null;
            case 115:
                return null;
            case 116:
                return null;
            case 117:
                return null;
            case 118:
                return null;
            case 119:
                return null;
            case 120:
                return null;
            case 121:
                return null;
            case 122:
                return null;
            case 123:
                return null;
            case 124:
                return null;
            case 125:
                return null;
            case 126:
                return null;
            case 127:
                return null;
            case 128:
                return null;
            case 129:
                return null;
            case 130:
                return null;
            case 131:
                return null;
            case 132:
                return null;
            case 133:
                return null;
            case 134:
                return null;
            case 135:
                return null;
            case 136:
                return null;
            case 138:
                return null;
        }
        return null;
    }

    /**
     * Every path returns null, whether or not a result exists.
     */
    @Override
    public Integer getAttributeFormulaInt(int id) {
        if (!hasResults()) return null;
        switch (id) {
            case 137:
                return null;
        }
        return null;
    }

    /**
     * Lists exactly the ids getAttributeFormula computes from the line itself (41, 42, 43); the
     * type argument is ignored and a new list is built on each call.
     */
    public static ArrayList<Integer> getMeasureAttributeFunctions(int type) {
        ArrayList<Integer> attributeFunctions = new ArrayList<Integer>();
        attributeFunctions.add(41);
        attributeFunctions.add(42);
        attributeFunctions.add(43);
        return attributeFunctions;
    }
}
