/*
 * Measures a rooftop outline from one clicked point by handing that point to a semi-automated
 * detector and keeping the detected feature as an area. Control moves through drawMeasurement:
 * each repaint either draws the stored area, lets the detector draw its progress, collects a
 * finished detection, or starts a new detection from a single world position. Once collected, the
 * area is stored in MeasureManager.INTERN_CRS, its XYZ and XY areas are turned into labels, and
 * the other members reproject or report it on demand. The non-null crs field is the only test for
 * a result, and clearResults resets it together with the area, labels and saved flag.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.detection.DetectorManager;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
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
 * Supports only the one-click 3D flow; handle editing, 2D-map actions, display boxes, display
 * handles and point-cloud selection return false or null, or do nothing.
 */
public class MeasureRooftop1Point extends MeasureControl {

    /**
     * Shared manager used for unit formatting, linear reference and center Z range rows and
     * values, the bounds coordinate and refreshes.
     */
    private MeasureManager measureManager;
    /**
     * Detector bound to the rooftop feature type; it is started with a point, draws its progress,
     * and holds the found feature and its CRS until its results are cleared.
     */
    private SemiAutomated semiAutomated;
    /**
     * CRS of spatialArea, and the result flag: null means no result. It is set to
     * MeasureManager.INTERN_CRS when a detection is collected.
     */
    private String crs;
    /**
     * Detected rooftop as an area expressed in crs; it is set right after crs and cleared together
     * with it.
     */
    private SpatialArea spatialArea;
    /**
     * Formatted area text under the keys "areaXYZ" and "areaXY", rebuilt by setLabels and read by
     * getInfoProperties.
     */
    private HashMap<String, String> labels;
    /**
     * Set by setSaved and reset only by clearResults.
     */
    private boolean saved;

    /**
     * The detector and the label map are created once here and reused for every measurement made
     * by this control.
     */
    public MeasureRooftop1Point(MeasureManager measureManager) {
        this.measureManager = measureManager;

        // The detector gets the same rooftop feature type that getMeasureType uses; the third
        // argument is passed as null.
        semiAutomated = new SemiAutomated(this.measureManager, DetectorManager.FEATURETYPE_ROOFTOP, null);

        labels = new HashMap<String, String>();
    }

    @Override
    public int getType() {
        return MeasureControlType.AREA;
    }

    @Override
    public int getMeasureType() {
        // The spatial type is derived from the rooftop feature type with 0 as the second argument,
        // so it follows the same feature type as the detector.
        return DetectorManager.getSpatialType(DetectorManager.FEATURETYPE_ROOFTOP, 0);
    }

    @Override
    public int getMode() {
        // Fixed mode value reported to the measuring framework.
        return 76;
    }

    @Override
    public String getDescription() {
        return getTitle();
    }

    /**
     * Static, so the title can be read without an instance; the text comes from the language
     * settings, falling back to the English default given here.
     */
    public static String getTitle() {
        return Settings.getLanguage(
                "ext_panorama.measure.control.panel.title.rooftop_1point", "Rooftop with 1 click");
    }

    @Override
    public boolean acceptsMeasureClick() {
        // A click that arrives while a detection is running is refused, so one detection finishes
        // before another can start from a new point.
        if (semiAutomated.busy()) {
            //Wait until the previous measure is finished
            return false;
        }
        else {
            return true;
        }
    }

    @Override
    public void clearResults(int what) {
        // A running detection is stopped before the state is reset; the what argument does not
        // change what is cleared.
        semiAutomated.stop();

        // Nulling crs is what makes hasResults return false again, which sends the next repaint
        // back to the detection branches.
        crs = null;
        spatialArea = null;
        labels.clear();

        saved = false;
    }

    /**
     * Builds the result panel rows in two shapes, title-only rows before a result and valued rows
     * after, both in the same order and padded to MeasureManager.MAX_LABELS_RESULT.
     */
    @Override
    public ArrayList<InfoProperty> getInfoProperties(double error, boolean exactPrecision) {
        String key;

        // Without a result the rows carry titles but no values, so the panel keeps the same layout
        // before and after detection.
        if (!hasResults()) {
            ArrayList<InfoProperty> listInfoState;
            listInfoState = new ArrayList<InfoProperty>();

            //Area XYZ
            listInfoState.add(InfoProperty.createEmpty(Settings.getLanguage(
                    "ext_panorama.measure.control.panel.label.area.xyz", "Area XYZ")));
            //Area XY
            listInfoState.add(InfoProperty.createEmpty(Settings.getLanguage(
                    "ext_panorama.measure.control.panel.label.area.xy", "Area XY")));
            //Linear reference
            measureManager.addLinearReferenceInfoProperty(listInfoState, true);
            //Center Z range
            measureManager.addCenterZRangeInfoProperty(listInfoState, true);
            //Error
            if (!exactPrecision) {
                key = "Error";
                listInfoState.add(InfoProperty
                    .createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.error", key)));
            }
            else {
                // With exact precision the Error row becomes a default row, so the row count does
                // not change between the two cases.
                listInfoState.add(InfoProperty.getDefaultInfoProperty());
            }
            //Add empty lines
            for (int i = listInfoState.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
                // Padding example: if the rows above number 5 and MAX_LABELS_RESULT is 8, three
                // default rows are appended; a list already at or past the maximum gets none.
                listInfoState.add(InfoProperty.getDefaultInfoProperty());
            }
            return listInfoState;
        }

        String labelAreaXYZ;
        String labelAreaXY;

        // These hold text formatted at the last setLabels call, while the unit suffix below is
        // read from the current display unit.
        labelAreaXYZ = labels.get("areaXYZ");
        labelAreaXY = labels.get("areaXY");

        ArrayList<InfoProperty> listInfo;

        listInfo = new ArrayList<InfoProperty>();
        listInfo.add(new InfoProperty("areaXYZ",
                Settings.getLanguage("ext_panorama.measure.control.panel.label.area.xyz", "Area XYZ"),
                labelAreaXYZ, UnitManager.getSuffixUnit2(measureManager.getDisplayUnit())));
        listInfo.add(new InfoProperty("areaXY",
                Settings.getLanguage("ext_panorama.measure.control.panel.label.area.xy", "Area XY"),
                labelAreaXY, UnitManager.getSuffixUnit2(measureManager.getDisplayUnit())));
        measureManager.addLinearReferenceInfoProperty(listInfo, false);
        measureManager.addCenterZRangeInfoProperty(listInfo, false);
        // The Error row shows the passed error value formatted with 3 as the precision argument,
        // under the key "errorXYZ".
        if (!exactPrecision) {
            listInfo.add(new InfoProperty("errorXYZ",
                    Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"),
                    Numbers.doubleToString(error, 3), ""));
        }
        else {
            listInfo.add(InfoProperty.getDefaultInfoProperty());
        }

        //Add empty lines
        for (int i = listInfo.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
            listInfo.add(InfoProperty.getDefaultInfoProperty());
        }

        return listInfo;
    }

    @Override
    public void setLabels() {
        // Cleared first so no label from an earlier result survives. Precondition: crs and
        // spatialArea must already be set, since both are used below without a null check.
        labels.clear();

        //Areas XYZ and XY
        double[] splitList;
        // Index 0 of the returned array is used as the XYZ area and index 1 as the XY area, both
        // here and in getAttributeFormula.
        splitList = DrawUtil.calculateAreas(crs, spatialArea, MeasureManager.INTERN_CRS);

        //Set labels
        String s;
        s = measureManager.getUnitValue2(splitList[0], 5, false);
        labels.put("areaXYZ", s);
        s = measureManager.getUnitValue2(splitList[1], 5, false);
        labels.put("areaXY", s);

        //Keep the center of the bounds
        measureManager.setBoundsCoordinate(new CRSCoordinate(crs, spatialArea.getBounds().getCenter3D()));
    }

    @Override
    public boolean hasResults() {
        // crs alone decides whether a result exists; drawMeasurement sets crs just before
        // spatialArea and clearResults nulls both, so the two are expected to be set together.
        if (crs != null) {
            return true;
        }
        return false;
    }

    @Override
    public void drawMeasurement(Graphics2D g2d, ViewerComponent viewerCompo,
            PointMeasurement[] measureList, ViewerMeasurement[] measuresOnMap3D,
            ViewProjection viewProjection, String map3DCRS, OPoint3D pixelWorldCoordinatePointerEvent,
            Point pixelScreenCoordinatePointerEvent, Rectangle pixelsClip,
            GraphicAttributes graphicAttributes, boolean ctrlDown, boolean shiftDown,
            boolean altDown) {

        // Each repaint takes exactly one branch: draw the stored area, let the detector draw
        // progress, collect a finished feature, start detection from one point, or draw a handle
        // for a two-viewer measurement.
        if (hasResults()) {
            //Draw resulting area
            SpatialObject spatialObj;

            SpatialObject spatialAreaToDraw;
            // The stored area stays in crs; a reprojected copy into the viewer's CRS is made on
            // every draw.
            spatialAreaToDraw = spatialArea.transformCRS(crs, map3DCRS);
            spatialObj = spatialAreaToDraw;
            DrawGraphicsUtil.drawSpatialArea(spatialObj, viewProjection, g2d,
                    graphicAttributes.getFillAreaColor(), graphicAttributes.getFillComposite(),
                    graphicAttributes.getOutlineAreaColor(), graphicAttributes.getLineComposite(),
                    graphicAttributes.getOutlineAreaStroke());
        }
        else {
            //Draw intermediary results
            if (semiAutomated.drawIntermediateResults(g2d, viewProjection)) {
            }
            else if (semiAutomated.getCRS() != null) {
                //Rooftop detected, now retrieve the results
                crs = MeasureManager.INTERN_CRS;
                // Reached when the detector draws no progress but reports a CRS, which this code
                // treats as a finished feature. The feature becomes an area, which is then moved
                // from the detector's CRS into the internal CRS assigned just above.
                spatialArea = DrawUtil.createSpatialAreaFromSpatialObject(semiAutomated.getFeature());
                // Only the reprojected copy is kept; after it the detector's results are cleared,
                // labels are built from the new area, and the manager is refreshed so the result
                // shows.
                spatialArea = (SpatialArea) spatialArea.transformCRS(semiAutomated.getCRS(), crs);
                //Clear the results
                semiAutomated.clearResults();
                //Update the labels
                setLabels();
                //Refresh
                measureManager.refresh(true);
            }
            else {
                //Receive only 1 point
                ArrayList<OPoint3D> listPoint3D;

                // Detection starts only when there is exactly one measure point that resolves to
                // exactly one world position in map3DCRS; two points, or a point with no world
                // position, skip it. The world positions are computed only after the length check
                // passes. Otherwise, in a two-viewer measurement with exactly one map measurement,
                // only the handle image is drawn.
                if ((measureList.length == 1)
                        && ((listPoint3D = DrawUtil.getWorldPositions(measureList, map3DCRS)).size() == 1)) {
                    OPoint3D location;
                    location = listPoint3D.get(0);

                    // An empty raw TreeMap is passed to the detector as the point-cloud selection.
                    TreeMap listPointCloudSelection;
                    listPointCloudSelection = new TreeMap();

                    //Detection
                    semiAutomated.start(new OPoint3D[] { location }, map3DCRS, listPointCloudSelection);
                }
                else if (!measureManager.isMeasureIn1Viewer()) {
                    //Measure in 2 viewers
                    if (measuresOnMap3D.length == 1) {
                        //Draw node
                        DrawGraphicsUtil.drawHandleImageWhenMeasureIn2Viewers(measuresOnMap3D[0], viewProjection,
                                g2d, pixelsClip, graphicAttributes.getHandler(),
                                graphicAttributes.getHandlerComposite());
                    }
                }
            }
        }
    }

    @Override
    public String getCRS() {
        // Null until a detection is collected, and again after clearResults.
        return crs;
    }

    @Override
    public boolean canStopMeasurement() {
        // This measurement is never stopped by the framework's stop request.
        return false;
    }

    @Override
    public boolean isMeasureOnMap2DPossible() {
        // Results are produced only in 3D viewers, so no measuring is done on the 2D map.
        return false;
    }

    @Override
    public void getMeasureMap2Actions(Measure2DActions measure2DActions) {
        //Not implemented
    }

    @Override
    public void drawOnMap2D(Graphics2D g2d, PointMeasurement[] listPoint, ViewDefinition map2DViewDefinition,
            AffineTransform map2DToScreenTransform, OPoint3D map3DLocation, GraphicAttributes graphicAttributes) {

        SpatialObject spatialObj;

        if (hasResults()) {
            //Draw resulting area
            SpatialObject spatialAreaToDraw;
            // Same reprojection as in drawMeasurement, but into the 2D map's CRS; nothing is drawn
            // before a result exists.
            spatialAreaToDraw = spatialArea.transformCRS(crs, map2DViewDefinition.getCRS());
            spatialObj = spatialAreaToDraw;
            DrawGraphicsUtil.drawSpatialAreaOnMap2D(spatialObj, map2DToScreenTransform, g2d,
                    graphicAttributes.getFillAreaColor(), graphicAttributes.getFillComposite(),
                    graphicAttributes.getOutlineAreaColor(), graphicAttributes.getLineComposite(),
                    graphicAttributes.getOutlineAreaStroke());
        }
    }

    @Override
    public SpatialObject getSpatialObject(String formatCRS) {
        if (hasResults()) {
            // Converts the stored area from crs into formatCRS; null when there is no result.
            return DrawUtil.getSpatialAreaFromSpatialArea(spatialArea, crs, formatCRS);
        }
        else {
            return null;
        }
    }

    @Override
    public SpatialObject getSpatialObject2(int type, String formatCRS) {
        // No secondary object is offered for any type.
        return null;
    }

    @Override
    public ArrayList<SpatialObject> getSpatialObjects(int type, String formatCRS) {
        if (hasResults()) {
            // The type argument is not used; the list is built from the stored area converted into
            // formatCRS, and null is returned rather than an empty list when there is no result.
            return DrawUtil.getListSpatialAreaFromSpatialArea(spatialArea, crs, formatCRS);
        }
        else {
            return null;
        }
    }

    @Override
    public ArrayList<DataSetObject> getDetectedFeatures() {
        //Not implemented
        return null;
    }

    @Override
    public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> listViewerMeasurement) {

        // Any non-empty list is accepted for a measurement across two viewers.
        if (listViewerMeasurement.size() > 0) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public boolean canReplaceMeasureHandle(ViewerComponent compo, ViewerMeasurement[] listViewerMeasurement,
            MouseEvent e) {

        // Handles cannot be moved or removed in this control, so the replace and remove methods
        // below are never enabled by it.
        return false;
    }

    @Override
    public void replaceMeasureHandle(ViewerComponent compo, ViewerMeasurement[] listViewerMeasurement, MouseEvent e) {
        //Not implemented
    }

    @Override
    public boolean canRemoveMeasureHandle(ViewerComponent compo, MouseEvent e) {
        return false;
    }

    @Override
    public void removeMeasureHandle(ViewerComponent compo, MouseEvent e) {
        //Not implemented
    }

    @Override
    public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> listPoint) {
        return false;
    }

    @Override
    public boolean aboveLineSegment(ViewerComponent viewerCompo,
            ViewerMeasurement[] measuresOnMap3D, MouseEvent e) {

        return false;
    }

    @Override
    public boolean addPointWhenAboveLineSegment(MapViewer mapViewer,
            ViewerMeasurement[] viewerMeasurements, MouseEvent e) {

        return false;
    }

    @Override
    public void setSaved() {
        // Marks the current result as saved; only clearResults resets the flag.
        saved = true;
    }

    @Override
    public boolean isSaved() {
        return saved;
    }

    @Override
    public void setNewSpatialObject(String formatCRS, SpatialObject spatialObject) {
        //Not implemented
    }

    @Override
    public void changedMeasureOptions() {
        //Not implemented
    }
    
	@Override
	public SpatialBox getDisplayBox(String formatCRS) {
		// This control keeps no display box.
		return null;
	}

	@Override
	public void setDisplayBox(SpatialBox displayBox) {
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
     * Only indexes 51, 52, 67 and 76 to 82 can return a value; every other index, listed here or
     * not, returns null, and every index returns null without a result.
     */
    @Override
    public Double getAttributeFormula(int index, String formatCRS, MapViewer mapViewer) {

        if (!hasResults()) {
            return null;
        }
        else if (index == 11) {
            return null;
        }
        else if (index == 12) {
            return null;
        }
        else if (index == 13) {
            return null;
        }
        else if (index == 17) {
            return null;
        }
        else if (index == 21) {
            return null;
        }
        else if (index == 22) {
            return null;
        }
        else if (index == 23) {
            return null;
        }
        else if (index == 27) {
            return null;
        }
        else if (index == 31) {
            return null;
        }
        else if (index == 32) {
            return null;
        }
        else if (index == 33) {
            return null;
        }
        else if (index == 34) {
            return null;
        }
        else if (index == 35) {
            return null;
        }
        else if (index == 41) {
            return null;
        }
        else if (index == 42) {
            return null;
        }
        else if (index == 43) {
            return null;
        }
        else if (index == 51) {
            //Area XY
            double[] splitList;
            // Index 51 is the XY area, element 1 of the array, while index 52 below is the XYZ
            // area, element 0; the order is the reverse of the label order in setLabels.
            splitList = DrawUtil.calculateAreas(crs, spatialArea, MeasureManager.INTERN_CRS);
            return splitList[1];
        }
        else if (index == 52) {
            //Area XYZ
            double[] splitList;
            splitList = DrawUtil.calculateAreas(crs, spatialArea, MeasureManager.INTERN_CRS);
            return splitList[0];
        }
        else if (index == 61) {
            return null;
        }
        else if (index == 62) {
            return null;
        }
        else if (index == 63) {
            return null;
        }
        else if (index == 64) {
            return null;
        }
        else if (index == 65) {
            return null;
        }
        else if (index == 67) {
            // The linear reference length comes from the manager, not from the detected area.
            return measureManager.getLinearReferenceAttributeFormulaLength();
        }
        else if (index == 68) {
            return null;
        }
        else if (index == 69) {
            return null;
        }
        else if (index == 70) {
            return null;
        }
        else if (index == 71) {
            return null;
        }
        else if (index == 72) {
            return null;
        }
        else if (index == 73) {
            return null;
        }
        else if (index == 74) {
            return null;
        }
        else if (index == 75) {
            return null;
        }
        else if (index == 76) {
            // Indexes 76 to 79 are linear reference values and 80 to 82 center Z range values, all
            // read from the manager.
            return measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();
        }
        else if (index == 77) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceXY();
        }
        else if (index == 78) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceZ();
        }
        else if (index == 79) {
            return measureManager.getLinearReferenceAttributeFormulaTimestamp();
        }
        else if (index == 80) {
            return measureManager.getCenterZRangeAttributeFormula();
        }
        else if (index == 81) {
            return measureManager.getCenterZMinAttributeFormula();
        }
        else if (index == 82) {
            return measureManager.getCenterZMaxAttributeFormula();
        }
        else if (index == 83) {
            return null;
        }
        else if (index == 84) {
            return null;
        }
        else if (index == 85) {
            return null;
        }
        else if (index == 86) {
            return null;
        }
        else if (index == 87) {
            return null;
        }
        else if (index == 88) {
            return null;
        }
        else if (index == 89) {
            return null;
        }
        else if (index == 90) {
            return null;
        }
        else if (index == 91) {
            return null;
        }
        else if (index == 92) {
            return null;
        }
        else if (index == 93) {
            return null;
        }
        else if (index == 94) {
            return null;
        }
        else if (index == 95) {
            return null;
        }
        else if (index == 96) {
            return null;
        }
        else if (index == 97) {
            return null;
        }
        else if (index == 98) {
            return null;
        }
        else if (index == 99) {
            return null;
        }
        else if (index == 100) {
            return null;
        }
        else if (index == 101) {
            return null;
        }
        else if (index == 102) {
            return null;
        }
        else if (index == 103) {
            return null;
        }
        else if (index == 104) {
            return null;
        }
        else if (index == 105) {
            return null;
        }
        else if (index == 106) {
            return null;
        }
        else if (index == 107) {
            return null;
        }
        else if (index == 108) {
            return null;
        }
        else if (index == 109) {
            return null;
        }
        else if (index == 110) {
            return null;
        }
        else if (index == 111) {
            return null;
        }
        else if (index == 112) {
            return null;
        }
        else if (index == 113) {
            return null;
        }
        else if (index == 114) {
            return null;
        }
        else if (index == 115) {
            return null;
        }
        else if (index == 116) {
            return null;
        }
        else if (index == 117) {
            return null;
        }
        else if (index == 118) {
            return null;
        }
        else if (index == 119) {
            return null;
        }
        else if (index == 120) {
            return null;
        }
        else if (index == 121) {
            return null;
        }
        else if (index == 122) {
            return null;
        }
        else if (index == 123) {
            return null;
        }
        else if (index == 124) {
            return null;
        }
        else if (index == 125) {
            return null;
        }
        else if (index == 126) {
            return null;
        }
        else if (index == 127) {
            return null;
        }
        else if (index == 128) {
            return null;
        }
        else if (index == 129) {
            return null;
        }
        else if (index == 130) {
            return null;
        }
        else if (index == 131) {
            return null;
        }
        else if (index == 132) {
            return null;
        }
        else if (index == 133) {
            return null;
        }
        else if (index == 134) {
            return null;
        }
        else if (index == 135) {
            return null;
        }
        else if (index == 136) {
            return null;
        }
        else if (index == 138) {
            return null;
        }
        else {
            return null;
        }
    }

    @Override
    public Integer getAttributeFormulaInt(int index) {

        // Every index, including 137, returns null.
        if (!hasResults()) {
            return null;
        }
        else if (index == 137) {
            return null;
        }
        else {
            return null;
        }
    }

    /**
     * Lists the attribute indexes this measurement exposes, 51 and 52, which match the two area
     * branches of getAttributeFormula; the geometryType argument is not used.
     */
    public static ArrayList<Integer> getMeasureAttributeFunctions(int geometryType) {

        ArrayList<Integer> listMeasureAttributes;

        listMeasureAttributes = new ArrayList<Integer>();

        //Generic attributes
        //Areas XY and XYZ
        listMeasureAttributes.add(Integer.valueOf(51));
        listMeasureAttributes.add(Integer.valueOf(52));

        return listMeasureAttributes;
    }

}
