/*
 * Turns a series of user clicks into a detected pipeline polyline and reports its lengths.
 * drawMeasurement drives the whole flow on each repaint. With no result yet, it draws the clicked
 * points; once at least two usable positions exist, it starts the SemiAutomated search with them.
 * When the search reports a CRS, it takes the found feature as a line, moves it into
 * MeasureManager.INTERN_CRS, computes the length labels and refreshes. The crs, line and results
 * fields together form the result, and crs being non-null is what every other method treats as "a
 * result exists". clearResults returns the control to click collection.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.detection.DetectorManager;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.system.util.DisplayCRSUtil;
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
 * Select a pipeline by successive clicks
 */
public class MeasureMultiplePipeline extends MeasureControl {

    // Measure manager
    private MeasureManager measureManager;

    // Pipeline selection
    private SemiAutomated semiAutomated;

    // result
    /** CRS of the pipeline */
    private String crs;
    /** line of the pipeline */
    private SpatialLine line;
    /** key = label name, value = format label */
    private HashMap<String, String> results;

    // flag indicating if the result have been saved
    private boolean saved;

    /**
     * Constructor of the class
     */
    public MeasureMultiplePipeline(MeasureManager manager) {
        // The manager supplies unit formatting, the shared info rows, the slider bounds coordinate
        // and the display refresh used throughout this control.
        this.measureManager = manager;
        // One search instance is created for the pipeline feature type and reused for every
        // measurement; clearResults stops it, and drawMeasurement starts it and polls it for
        // intermediate drawings and the final feature.
        this.semiAutomated = new SemiAutomated(measureManager, DetectorManager.FEATURETYPE_PIPELINE, 1);
        // Filled only by setLabels under the keys "lengthXYZ", "lengthXY" and "lengthZ", which
        // getInfoProperties and both label-drawing branches read back by the same keys.
        results = new HashMap<String, String>();
    }

    @Override
    public int getType() {
        return MeasureControlType.LINE;
    }

    @Override
    public int getMeasureType() {
        // The measure type is not fixed here but asked from the detector manager for the pipeline
        // feature type with index 0.
        return DetectorManager.getSpatialType(DetectorManager.FEATURETYPE_PIPELINE, 0);
    }

    @Override
    public int getMode() {
        return 77;
    }

    @Override
    public String getDescription() {
        // Returns the same localized string as the static title, so the description and the title
        // come from one lookup key.
        return getTitle();
    }

    /**
     * Get the title
     * @return ex : pipeline with multiple clicks
     */
    public static String getTitle() {
        // The second argument is the English text passed along with the lookup key.
        return Settings.getLanguage("ext_panorama.measure.control.panel.title.multiple_pipeline", "Pipeline with multiple clicks");
    }

    @Override
    public boolean acceptsMeasureClick() {
        // Reports false while the search says it is busy and true otherwise.
        if (semiAutomated.busy()) return false;
        else return true;
    }

    @Override
    public void clearResults(int what) {
        // The what argument is not consulted, so every call resets everything. The search is
        // stopped before the result fields are dropped; setting crs to null makes hasResults
        // false, which sends drawMeasurement back to its click-collecting path.
        semiAutomated.stop();
        crs = null;
        line = null;
        results.clear();
        // A new measurement starts unsaved; only setSaved sets this flag again.
        saved = false;
    }

    @Override
    public ArrayList<InfoProperty> getInfoProperties(double errorXYZ, boolean errorIsNaN) {
        // Both branches build the rows in the same order: Length XY, Length XYZ, Length Z, the
        // manager's linear reference and center Z range rows, one error slot, then default rows up
        // to MeasureManager.MAX_LABELS_RESULT. The panel therefore keeps the same layout with and
        // without a result.
        ArrayList<InfoProperty> result;

        if (!hasResults()) {

            // Without a result the rows carry labels only, and the manager's add methods get true
            // so they also add placeholders.
            result = new ArrayList<InfoProperty>();
            result.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxy", "Length XY")));
            result.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxyz", "Length XYZ")));
            result.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.lenz", "Length Z")));
            measureManager.addLinearReferenceInfoProperty(result, true);
            measureManager.addCenterZRangeInfoProperty(result, true);
            // The error slot is always present: a labeled empty row when an error value exists, a
            // default row when it is NaN.
            if (!errorIsNaN) {
                result.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error")));
            } else {
                result.add(InfoProperty.getDefaultInfoProperty());
            }

            // Fill with empty label
            for (int i = result.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
                result.add(InfoProperty.getDefaultInfoProperty());
            }

            return result;
        }

        // length XYZ
        String lengthXYZ = results.get("lengthXYZ");
        // length XY
        String lengthXY = results.get("lengthXY");
        // length Z
        String lengthZ = results.get("lengthZ");

        // The three strings above were already formatted in display units by setLabels, so only
        // the unit suffix is added here.
        result = new ArrayList<InfoProperty>();

        // All three length rows use the suffix of the manager's current display unit.
        result.add(new InfoProperty("lengthXY", Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxy", "Length XY"), lengthXY, UnitManager
                .getSuffixUnit(measureManager.getDisplayUnit())));
        result.add(new InfoProperty("lengthXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxyz", "Length XYZ"), lengthXYZ,
                UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
        result.add(new InfoProperty("lengthZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.lenz", "Length Z"), lengthZ, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
        measureManager.addLinearReferenceInfoProperty(result, false);
        measureManager.addCenterZRangeInfoProperty(result, false);
        if (!errorIsNaN) {
            // The error is formatted with three decimals and carries no unit suffix.
            result.add(new InfoProperty("errorXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"), Numbers.doubleToString(errorXYZ, 3), ""));
        } else {
            result.add(InfoProperty.getDefaultInfoProperty());
        }

        // Fill with empty label
        for (int i = result.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
            result.add(InfoProperty.getDefaultInfoProperty());
        }

        return result;
    }

    /**
     * Recomputes every label from crs and line, so it must only run once both are set, as
     * drawMeasurement does right after adopting a detected feature.
     */
    @Override
    public void setLabels() {
        // Cleared first so no value from an earlier line survives the recomputation.
        results.clear();

        // length
        double[] lengths = DrawUtil.calculateLengths(crs, line, MeasureManager.INTERN_CRS);

        // length XYZ
        String lengthXYZ = measureManager.getUnitValue1(lengths[0], 3, false);
        // DrawUtil.calculateLengths returns the lengths in the order used here: index 0 is XYZ,
        // index 1 is XY and index 2 is Z. Each is formatted by the manager with 3 as the precision
        // argument.
        results.put("lengthXYZ", lengthXYZ);
        // length XY
        String lengthXY = measureManager.getUnitValue1(lengths[1], 3, false);
        results.put("lengthXY", lengthXY);
        // length Z
        String lengthZ = measureManager.getUnitValue1(lengths[2], 3, false);
        // After the last length, the manager also gets the 3D center of the line's bounds, in crs,
        // as the bounds coordinate for the slider.
        results.put("lengthZ", lengthZ);

        // set bounds coordinate for slider
        measureManager.setBoundsCoordinate(new CRSCoordinate(crs, line.getBounds().getCenter3D()));
    }

    /**
     * Only crs is checked; crs, line and results are set together in drawMeasurement and cleared
     * together in clearResults.
     */
    @Override
    public boolean hasResults() {
        if (crs != null) return true;
        else return false;
    }

    /**
     * Works in ordered stages, and each stage returns when it applies. First it draws a finished
     * result. Next it draws the search's intermediate results. Then it adopts a detected feature,
     * or starts the search once enough points exist. Otherwise it draws the two-viewer guides, or
     * the clicked polyline with a segment to the mouse. Reordering the stages would, for example,
     * start a new search on top of a finished result.
     */
    @Override
    public void drawMeasurement(Graphics2D g2d, ViewerComponent viewerComponent, PointMeasurement[] pointMeasurements, ViewerMeasurement[] viewerMeasurements, ViewProjection viewProjection, String mapCRS, OPoint3D ptMouse, Point mouse, Rectangle displayRect,
            GraphicAttributes graphicAttributes, boolean ctrlDown, boolean shiftDown, boolean altDown) {

        // Is there a measure
        if (hasResults()) {

            // get the pipeline in the CRS of the map
            SpatialObject spatialLine = line.transformCRS(crs, mapCRS);

            // draw the line
            DrawGraphicsUtil.drawSpatialLine(spatialLine, viewProjection, g2d, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(),
                    graphicAttributes.getLineStroke());

            // draw label
            if (graphicAttributes.showLabels()) {
                // The label shows the formatted XYZ length stored by setLabels.
                String labelText = DrawUtil.getLabel(measureManager, results, "lengthXYZ", 1);
                DrawGraphicsUtil.drawLineLabel(measureManager, spatialLine, viewProjection, g2d, labelText, graphicAttributes.getTextColorLabels(), graphicAttributes.getFontLabels(),
                        graphicAttributes.getFillColorLabels(), graphicAttributes.getFillCompositeLabels(), graphicAttributes.getOutlineColorLabels(),
                        graphicAttributes.getOutlineCompositeLabels(), graphicAttributes.getOutlineStrokeLabels());
            }

            // Returning here keeps the click path and the search from being drawn or restarted
            // over a finished result.
            return;
        }

        // Draw intermediate Results
        if (semiAutomated.drawIntermediateResults(g2d, viewProjection)) return;

        // Is there pipeline detection results ?
        if (semiAutomated.getCRS() != null) {

            // result will be in the intern CRS
            crs = MeasureManager.INTERN_CRS;

            // Create a spatial line from the detector result
            line = DrawUtil.createSpatialLineFromSpatialObject(semiAutomated.getFeature());

            // Transform the line in intern CRS
            line = (SpatialLine) line.transformCRS(semiAutomated.getCRS(), crs);

            // remove intermediate results
            semiAutomated.clearResults();

            // calculate labels values
            setLabels();

            // refresh the display
            measureManager.refresh(true);

            // The adopted feature is now stored in the internal CRS, the search results are
            // cleared and the labels are computed. The refresh makes the next repaint go through
            // the hasResults branch.
            return;
        }

        // Go to detection when there are enough points and the measure is correct
        ArrayList<OPoint3D> ptsMapCRS;
        // Short-circuit evaluation means positions are only computed when there are at least two
        // point measurements, and at least two of them must yield a world position in the map CRS.
        // For example, three clicks with one unresolved position give two positions and pass; two
        // clicks with one unresolved give one and fall through to plain drawing. The last test
        // passes when no measurement is active, or when the two-viewer check succeeds.
        if (pointMeasurements.length >= 2 && ((ptsMapCRS = DrawUtil.getWorldPositions(pointMeasurements, mapCRS)).size() >= 2)
                && (!measureManager.getMeasureActive() || DrawUtil.measureIn2ViewersOK(measureManager, viewerMeasurements, pointMeasurements))) {

            // get the list of points in the map CRS
            OPoint3D[] oPointsMapCRS = ptsMapCRS.toArray(new OPoint3D[0]);

            // Search the pipeline
            TreeMap<String, String> searchedAttributes = new TreeMap<String, String>();
            // The search gets the clicked points in the map CRS, the map CRS itself and an empty
            // attribute map; the method returns without drawing the points on this pass.
            semiAutomated.start(oPointsMapCRS, mapCRS, searchedAttributes);
            return;
        }

        // Measure is in 2 viewers
        if (!measureManager.isMeasureIn1Viewer()) {

            // draw lines
            DrawGraphicsUtil.drawLinesWhenMeasureIn2Viewers(viewerMeasurements, viewProjection, g2d, mouse, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(),
                    graphicAttributes.getLineStroke(), null);

            // handles
            DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(viewerMeasurements, viewProjection, g2d, displayRect, graphicAttributes.getHandler(),
                    graphicAttributes.getHandlerComposite());

            // When the measure spans two viewers, lines and handles are drawn from the viewer
            // measurements rather than from world points, and the polyline drawing below is
            // skipped.
            return;
        }

        // Draw the pipeline
        ArrayList<OPoint3D> ptsWorldCRS = DrawUtil.getWorldPositions(pointMeasurements, mapCRS);

        // parcours des points de la mesure
        for (int i = 0; i < ptsWorldCRS.size() - 1; i++) {

            // Draws one segment per pair of consecutive positions, so a list of zero or one
            // position draws none. Three positions give the segments 0–1 and 1–2.
            DrawGraphicsUtil.drawPipeline(g2d, viewProjection, ptsWorldCRS.get(i), ptsWorldCRS.get(i + 1), graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(),
                    graphicAttributes.getLineStroke());
        }

        // Is there a mouse position?
        if (ptMouse != null && ptsWorldCRS.size() > 0) {

            // The segment from the last position to the mouse is skipped when the mouse position
            // is null or no position exists.
            DrawGraphicsUtil.drawPipeline(g2d, viewProjection, ptsWorldCRS.get(ptsWorldCRS.size() - 1), ptMouse, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(),
                    graphicAttributes.getLineStroke());
        }

        // parcours des points de la mesure
        for (int i = 0; i < ptsWorldCRS.size(); i++) {

            // Handles are painted after all segments, so they appear on top of the lines.
            DrawGraphicsUtil.drawSpatialPoint(ptsWorldCRS.get(i), viewProjection, g2d, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
        }
    }

    @Override
    public String getCRS() {
        // Null until a detected feature is adopted, then MeasureManager.INTERN_CRS, which is the
        // CRS that line is stored in.
        return crs;
    }

    @Override
    public boolean canStopMeasurement() {
        return true;
    }

    @Override
    public boolean isMeasureOnMap2DPossible() {
        // Reports false, yet drawOnMap2D below still draws the result or the clicked points when
        // it is called.
        return false;
    }

    @Override
    public void getMeasureMap2Actions(Measure2DActions measureMap2Actions) {
    }

    /**
     * Mirrors the result branch of drawMeasurement but converts into the view definition's CRS and
     * uses the screen image transform. It never starts or adopts a search, so only drawMeasurement
     * turns clicks into a result. Without a result, it hands the points, handles and mouse
     * position to a single drawing call.
     */
    @Override
    public void drawOnMap2D(Graphics2D g2d, PointMeasurement[] pointMeasurements, ViewDefinition viewDefinition, AffineTransform screenImageTransform, OPoint3D ptMouse, GraphicAttributes graphicAttributes) {

        // is there a measurement?
        if (hasResults()) {

            // get the pipeline in the CRS of the map
            SpatialObject spatialLine = line.transformCRS(crs, viewDefinition.getCRS());

            // draw the line
            DrawGraphicsUtil.drawSpatialLineOnMap2D(spatialLine, screenImageTransform, g2d, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(),
                    graphicAttributes.getLineStroke());

            // draw labels
            if (graphicAttributes.showLabels()) {
                String labelText = DrawUtil.getLabel(measureManager, results, "lengthXYZ", 1);
                DrawGraphicsUtil.drawLineLabelOnMap2D(spatialLine, screenImageTransform, g2d, labelText, graphicAttributes.getTextColorLabels(), graphicAttributes.getFontLabels(),
                        graphicAttributes.getFillColorLabels(), graphicAttributes.getFillCompositeLabels(), graphicAttributes.getOutlineColorLabels(), graphicAttributes.getOutlineCompositeLabels(),
                        graphicAttributes.getOutlineStrokeLabels());
            }

            return;
        }

        // list of points in map crs
        ArrayList<OPoint3D> ptsMapCRS = DrawUtil.getWorldPositions(pointMeasurements, viewDefinition.getCRS());

        // draw the line
        DrawGraphicsUtil.drawSpatialObjectPointsOnMap2D(ptsMapCRS, screenImageTransform, g2d, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(),
                graphicAttributes.getLineStroke(), graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite(), ptMouse, false);
    }

    @Override
    public SpatialObject getSpatialObject(String crsExport) {

        // Is there a measurement?
        if (!hasResults()) return null;

        // Null without a result; otherwise the stored line is converted from crs into crsExport.
        return DrawUtil.getSpatialLineFromSpatialLine(line, crs, crsExport);
    }

    @Override
    public SpatialObject getSpatialObject2(int type, String crsExport) {
        // No second spatial object exists for any type or CRS.
        return null;
    }

    @Override
    public ArrayList<SpatialObject> getSpatialObjects(int type, String crsExport) {

        // Is there a measurement?
        if (!hasResults()) return null;

        // The type argument is ignored; the list form of the same conversion as getSpatialObject
        // is returned.
        return DrawUtil.getListSpatialLineFromSpatialLine(line, crs, crsExport);
    }

    @Override
    public ArrayList<DataSetObject> getDetectedFeatures() {
        return null;
    }

    @Override
    public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> viewerMeasurements) {
        // Always false, whatever viewer measurements are passed.
        return false;
    }

    @Override
    public boolean canReplaceMeasureHandle(ViewerComponent viewerComponent, ViewerMeasurement[] arrayViewerMeasurements, MouseEvent e) {
        // The handles of this measurement can never be moved; the matching replace method does
        // nothing.
        return false;
    }

    @Override
    public void replaceMeasureHandle(ViewerComponent viewerComponent, ViewerMeasurement[] arrayViewerMeasurements, MouseEvent e) {
    }

    @Override
    public boolean canRemoveMeasureHandle(ViewerComponent viewerComponent, MouseEvent e) {
        // The handles can never be removed either; the matching remove method does nothing.
        return false;
    }

    @Override
    public void removeMeasureHandle(ViewerComponent viewerComponent, MouseEvent e) {
    }

    /**
     * A double-click may end the measurement only with at least two points, the same count
     * drawMeasurement needs before starting the search; one point gives false.
     */
    @Override
    public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> pointMeasurements) {

        // The line has to contains at least 2 points
        if (pointMeasurements.size() >= 2) return true;
        return false;
    }

    @Override
    public boolean aboveLineSegment(final ViewerComponent viewerComponent, ViewerMeasurement[] arrayViewerMeasurements, final MouseEvent e) {
        return false;
    }

    @Override
    public boolean addPointWhenAboveLineSegment(final MapViewer map, ViewerMeasurement[] arrayViewerMeasurements, final MouseEvent e) {
        // Nothing to do
        return false;
    }

    @Override
    public void setSaved() {
        // Set from outside once the result is stored; clearResults resets it to false.
        saved = true;
    }

    @Override
    public boolean isSaved() {
        return saved;
    }

    /**
     * A new spatial object passed in is ignored; the result can only come from the search.
     */
    @Override
    public void setNewSpatialObject(String crs, SpatialObject newSpatialObject) {
    }

    @Override
    public void changedMeasureOptions() {

    }

    /**
     * No display box is provided, whatever the export CRS.
     */
    @Override
    public SpatialBox getDisplayBox(String crsExport) {
        // Not specified
        return null;
    }

    @Override
    public void setDisplayBox(SpatialBox displayBoxCRS) {
    }

    @Override
    public void createPointCloudSelection() {
        // Nothing to do
    }

    /**
     * No hotspot handles are provided for any viewer.
     */
    @Override
    public DisplayHotspotList getDisplayHandles(String viewerId) {
        // Not specified
        return null;
    }

    @Override
    public ArrayList<OPoint3D> getPixelPoints() {
        return null;
    }

    /**
     * Dispatches on fieldType and returns null for codes not handled. Point coordinates come from
     * DrawUtil.getPositionIndex(line, n) and are converted from crs to crsExport. Codes 11–13 give
     * X, Y, Z of position 0 and 21–23 those of position 1; 17 and 27 pass that Z to
     * getGroundHeight with the map. Codes 83–100 give X of position fieldType−81, 101–118 give Y
     * of fieldType−99, and 119–136 give Z of fieldType−117. For example, 90 gives X of position 9
     * and 130 gives Z of position 13. Codes 31–35, 61 and 62 use crs and line directly.
     */
    @Override
    public Double getAttributeFormula(int fieldType, String crsExport, MapViewer map) {
        // Without a result there is no line to read, so every code yields null. Lengths 41–43 pass
        // INTERN_CRS as setLabels does, codes 67 and 76–79 come from the manager's linear
        // reference, and 80–82 from its center Z range.
        if (!hasResults()) return null;

        // first and second point of the line
        if (fieldType == 11) return DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(line, 0), crsExport);
        else if (fieldType == 12) return DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(line, 0), crsExport);
        else if (fieldType == 13) return DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(line, 0), crsExport);
        else if (fieldType == 17) return DrawUtil.getGroundHeight(map, DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(line, 0), crsExport));
        else if (fieldType == 21) return DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(line, 1), crsExport);
        else if (fieldType == 22) return DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(line, 1), crsExport);
        else if (fieldType == 23) return DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(line, 1), crsExport);
        else if (fieldType == 27) return DrawUtil.getGroundHeight(map, DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(line, 1), crsExport));
        // distances and lengths
        else if (fieldType == 31) return DrawUtil.getDistanceXYZ(crs, line);
        else if (fieldType == 32) return DrawUtil.getDistanceXY(crs, line);
        else if (fieldType == 33) return DrawUtil.getDistanceX(crs, line);
        else if (fieldType == 34) return DrawUtil.getDistanceY(crs, line);
        else if (fieldType == 35) return DrawUtil.getDistanceZ(crs, line);
        else if (fieldType == 41) return DrawUtil.getLengthXYZ(crs, line, MeasureManager.INTERN_CRS);
        else if (fieldType == 42) return DrawUtil.getLengthXY(crs, line, MeasureManager.INTERN_CRS);
        else if (fieldType == 43) return DrawUtil.getLengthZ(crs, line, MeasureManager.INTERN_CRS);
        else if (fieldType == 51) return null;
        else if (fieldType == 52) return null;
        else if (fieldType == 61) return DrawUtil.getSlope(crs, line);
        else if (fieldType == 62) return DrawUtil.getSlant(crs, line);
        else if (fieldType == 63) return null;
        else if (fieldType == 64) return null;
        else if (fieldType == 65) return null;
        // linear reference
        else if (fieldType == 67) return measureManager.getLinearReferenceAttributeFormulaLength();
        else if (fieldType == 68) return null;
        else if (fieldType == 69) return null;
        else if (fieldType == 70) return null;
        else if (fieldType == 71) return null;
        else if (fieldType == 72) return null;
        else if (fieldType == 73) return null;
        else if (fieldType == 74) return null;
        else if (fieldType == 75) return null;
        else if (fieldType == 76) return measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();
        else if (fieldType == 77) return measureManager.getLinearReferenceAttributeFormulaDistanceXY();
        else if (fieldType == 78) return measureManager.getLinearReferenceAttributeFormulaDistanceZ();
        else if (fieldType == 79) return measureManager.getLinearReferenceAttributeFormulaTimestamp();
        // center Z range
        else if (fieldType == 80) return measureManager.getCenterZRangeAttributeFormula();
        else if (fieldType == 81) return measureManager.getCenterZMinAttributeFormula();
        else if (fieldType == 82) return measureManager.getCenterZMaxAttributeFormula();
        // X of the following points
        else if (fieldType == 83) return DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(line, 2), crsExport);
        else if (fieldType == 84) return DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(line, 3), crsExport);
        else if (fieldType == 85) return DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(line, 4), crsExport);
        else if (fieldType == 86) return DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(line, 5), crsExport);
        else if (fieldType == 87) return DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(line, 6), crsExport);
        else if (fieldType == 88) return DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(line, 7), crsExport);
        else if (fieldType == 89) return DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(line, 8), crsExport);
        else if (fieldType == 90) return DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(line, 9), crsExport);
        else if (fieldType == 91) return DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(line, 10), crsExport);
        else if (fieldType == 92) return DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(line, 11), crsExport);
        else if (fieldType == 93) return DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(line, 12), crsExport);
        else if (fieldType == 94) return DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(line, 13), crsExport);
        else if (fieldType == 95) return DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(line, 14), crsExport);
        else if (fieldType == 96) return DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(line, 15), crsExport);
        else if (fieldType == 97) return DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(line, 16), crsExport);
        else if (fieldType == 98) return DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(line, 17), crsExport);
        else if (fieldType == 99) return DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(line, 18), crsExport);
        else if (fieldType == 100) return DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(line, 19), crsExport);
        // Y of the following points
        else if (fieldType == 101) return DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(line, 2), crsExport);
        else if (fieldType == 102) return DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(line, 3), crsExport);
        else if (fieldType == 103) return DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(line, 4), crsExport);
        else if (fieldType == 104) return DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(line, 5), crsExport);
        else if (fieldType == 105) return DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(line, 6), crsExport);
        else if (fieldType == 106) return DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(line, 7), crsExport);
        else if (fieldType == 107) return DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(line, 8), crsExport);
        else if (fieldType == 108) return DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(line, 9), crsExport);
        else if (fieldType == 109) return DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(line, 10), crsExport);
        else if (fieldType == 110) return DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(line, 11), crsExport);
        else if (fieldType == 111) return DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(line, 12), crsExport);
        else if (fieldType == 112) return DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(line, 13), crsExport);
        else if (fieldType == 113) return DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(line, 14), crsExport);
        else if (fieldType == 114) return DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(line, 15), crsExport);
        else if (fieldType == 115) return DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(line, 16), crsExport);
        else if (fieldType == 116) return DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(line, 17), crsExport);
        else if (fieldType == 117) return DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(line, 18), crsExport);
        else if (fieldType == 118) return DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(line, 19), crsExport);
        // Z of the following points
        else if (fieldType == 119) return DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(line, 2), crsExport);
        else if (fieldType == 120) return DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(line, 3), crsExport);
        else if (fieldType == 121) return DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(line, 4), crsExport);
        else if (fieldType == 122) return DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(line, 5), crsExport);
        else if (fieldType == 123) return DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(line, 6), crsExport);
        else if (fieldType == 124) return DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(line, 7), crsExport);
        else if (fieldType == 125) return DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(line, 8), crsExport);
        else if (fieldType == 126) return DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(line, 9), crsExport);
        else if (fieldType == 127) return DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(line, 10), crsExport);
        else if (fieldType == 128) return DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(line, 11), crsExport);
        else if (fieldType == 129) return DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(line, 12), crsExport);
        else if (fieldType == 130) return DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(line, 13), crsExport);
        else if (fieldType == 131) return DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(line, 14), crsExport);
        else if (fieldType == 132) return DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(line, 15), crsExport);
        else if (fieldType == 133) return DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(line, 16), crsExport);
        else if (fieldType == 134) return DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(line, 17), crsExport);
        else if (fieldType == 135) return DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(line, 18), crsExport);
        else if (fieldType == 136) return DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(line, 19), crsExport);
        else if (fieldType == 138) return null;
        else return null;
    }

    @Override
    public Integer getAttributeFormulaInt(int fieldType) {
        // No integer attribute is produced: every path, with or without a result, returns null.
        if (!hasResults()) return null;

        if (fieldType == 137) return null;
        else return null;
    }

    /**
     * Get the functions that can be used with this measurement
     */
    public static ArrayList<Integer> getMeasureAttributeFunctions(int returnType) {

        // length attributes
        ArrayList<Integer> result = new ArrayList<Integer>();
        // The returnType argument is not used. The three codes listed are the length codes that
        // getAttributeFormula answers from the line.
        result.add(41);
        result.add(42);
        result.add(43);
        // A new list is built on each call.
        return result;
    }
}
