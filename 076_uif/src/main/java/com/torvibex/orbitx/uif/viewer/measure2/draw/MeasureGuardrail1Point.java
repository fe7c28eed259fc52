/*
 * Adds a one-click guardrail measurement that hands the actual geometry search to a semi-automated
 * detector and then shows the detected line as its result. drawMeasurement is a small state
 * machine run on each repaint. It draws a stored result, or waits while detection runs, or adopts
 * a finished detection, or starts a detection once one point exists, or previews the search area
 * under the cursor. The crs and line fields are set together when a detection result is adopted.
 * Label, info-row, spatial-object and attribute queries all read that pair, and crs alone decides
 * hasResults.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.util.DisplayCRSUtil;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.ReferenceFrame3D;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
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
import java.util.Map;
import java.util.TreeMap;

/**
 * This is a measurement control for creating a guardrail with 1 point.
 */
public class MeasureGuardrail1Point extends MeasureControl {

    // parent
    private MeasureManager measureManager;

    // manager of semi-automated measurements
    private SemiAutomated semiAutomated;

    // drawn measurement
    private String crs;
    /**
     * Holds the detected guardrail in the reference system named by crs, which is always
     * MeasureManager.INTERN_CRS once set; it is null whenever crs is null.
     */
    private SpatialLine line;

    // labels
    private HashMap<String, String> labels;

    // a parameter that specifies whether the measurement has already been saved by the measurement manager
    private boolean saved;

    /**
     * Create a new MeasureGuardrail1Point object.
     *
     * @param measureManager The parent MeasureManager.
     */
    public MeasureGuardrail1Point(MeasureManager measureManager) {
        super();

        this.measureManager = measureManager;

        // detection feature type guardrail
        int currentDetectionPointInterval = 1;
        // One detector instance is created per control and reused for every click; clearResults
        // stops it, and its busy state gates acceptsMeasureClick.
        semiAutomated = new SemiAutomated(measureManager, DetectorManager.FEATURETYPE_GUARDRAIL, currentDetectionPointInterval);

        // Filled only by setLabels under the keys lengthXYZ, lengthXY and lengthZ, and read back
        // by getInfoProperties.
        labels = new HashMap<>();
    }

    @Override
    public int getType() {
        return MeasureControlType.LINE;
    }

    @Override
    public int getMeasureType() {
        int measureSpecificationOption = 0;
        // Option 0 is passed so the spatial type comes from the detector manager's table for the
        // guardrail feature type, not from this class.
        return DetectorManager.getSpatialType(DetectorManager.FEATURETYPE_GUARDRAIL, measureSpecificationOption);
    }

    @Override
    public int getMode() {
        return 53;
    }

    @Override
    public String getDescription() {
        // The description and the static title share one language key, so both always show the
        // same text.
        return getTitle();
    }

    /**
     * Get the overall title of this measurement control.
     *
     * @return The title.
     */
    public static String getTitle() {
        // The second argument is the text used when the language setting has no entry for the key.
        return Settings.getLanguage("ext_panorama.measure.control.panel.title.guardrail_1point", "Guardrail with 1 point");
    }

    @Override
    public boolean acceptsMeasureClick() {
        // While the detector still has pending results, a new click would start a second search
        // over them, so clicks are refused until busy() turns false.
        if (semiAutomated.busy()) {
            // do not accept a new mouse click, since the adding of waiting semi-automated results is still active
            return false;
        }
        return true;
    }

    /**
     * Resets the whole control: a running detection is stopped and the saved flag goes back to
     * false. The what argument is not used.
     */
    @Override
    public void clearResults(int what) {
        // The detector is stopped before crs is cleared, so a result it is still delivering is not
        // adopted on the next paint after the reset.
        semiAutomated.stop();
        crs = null;
        line = null;
        labels.clear();
        saved = false;
    }

    @Override
    public ArrayList<InfoProperty> getInfoProperties(double precision, boolean defaultNoError) {
        // Without results the rows keep the same order as the filled case, with empty values, so
        // the panel layout does not jump when a result arrives.
        boolean init = !hasResults();
        if (init) {
            // not initialized
            ArrayList<InfoProperty> infoProperties = new ArrayList<>();
            infoProperties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.length.xy", "Length XY")));
            infoProperties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.length.xyz", "Length XYZ")));
            infoProperties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.length.z", "Length Z")));
            // The true flag asks the manager for its placeholder variant of the linear reference
            // and center Z rows; the filled branch passes false.
            measureManager.addLinearReferenceInfoProperty(infoProperties, true);
            measureManager.addCenterZRangeInfoProperty(infoProperties, true);
            // defaultNoError selects a default row instead of the error row, which keeps the row
            // count the same in both cases.
            if (!defaultNoError) {
                infoProperties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error")));
            }
            else {
                infoProperties.add(InfoProperty.getDefaultInfoProperty());
            }
            // Pads up to MeasureManager.MAX_LABELS_RESULT rows; if the list already has that many
            // or more, the loop adds nothing.
            for (int i = infoProperties.size(); i<MeasureManager.MAX_LABELS_RESULT; i++) {
                infoProperties.add(InfoProperty.getDefaultInfoProperty());
            }
            return infoProperties;
        }
        // These strings come from setLabels; they are only present after a result was adopted,
        // because setLabels runs right after crs and line are set.
        String lengthXYZ = labels.get("lengthXYZ");
        String lengthXY = labels.get("lengthXY");
        String lengthZ = labels.get("lengthZ");
        ArrayList<InfoProperty> infoProperties = new ArrayList<>();
        // All three length rows take the unit suffix from the manager's current display unit,
        // while the value strings were formatted when setLabels ran.
        infoProperties.add(new InfoProperty("lengthXY", Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxy", "Length XY"), lengthXY, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
        infoProperties.add(new InfoProperty("lengthXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxyz", "Length XYZ"), lengthXYZ, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
        infoProperties.add(new InfoProperty("lengthZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.lenz", "Length Z"), lengthZ, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
        measureManager.addLinearReferenceInfoProperty(infoProperties, false);
        measureManager.addCenterZRangeInfoProperty(infoProperties, false);
        // The error row is built from the precision argument, not from any value stored in this
        // control.
        if (!defaultNoError) {
            // The error row shows precision with 3 decimals and an empty unit.
            infoProperties.add(new InfoProperty("errorXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"), Numbers.doubleToString(precision, 3), ""));
        }
        else {
            infoProperties.add(InfoProperty.getDefaultInfoProperty());
        }
        // Same padding as the empty branch, so both branches return at least MAX_LABELS_RESULT
        // rows.
        for (int i = infoProperties.size(); i<MeasureManager.MAX_LABELS_RESULT; i++) {
            infoProperties.add(InfoProperty.getDefaultInfoProperty());
        }
        return infoProperties;
    }

    @Override
    public void setLabels() {

        // clear
        labels.clear();

        // lengths
        double[] lengths = DrawUtil.calculateLengths(crs, line, MeasureManager.INTERN_CRS);
        // DrawUtil.calculateLengths returns the 3D length at index 0, the planar length at index 1
        // and the height difference at index 2, all computed in INTERN_CRS.
        double lengthXYZ = lengths[0];
        double lengthXY = lengths[1];
        double lengthZ = lengths[2];
        // Each length is turned into a display string by the manager with 3 and false as its extra
        // arguments; the labels map keeps only the strings.
        String vLengthXYZ = measureManager.getUnitValue1(lengthXYZ, 3, false);
        labels.put("lengthXYZ", vLengthXYZ);
        String vLengthXY = measureManager.getUnitValue1(lengthXY, 3, false);
        labels.put("lengthXY", vLengthXY);
        String vLengthZ = measureManager.getUnitValue1(lengthZ, 3, false);
        labels.put("lengthZ", vLengthZ);

        // set the center point of the measurement geometry
        Coordinate centerPoint = line.getBounds().getCenter3D();
        // Requires crs and line to be set, since line.getBounds() is dereferenced; the center of
        // the line's 3D bounds is handed to the manager as the measurement's bounds coordinate.
        CRSCoordinate coordinate = new CRSCoordinate(crs, centerPoint);
        measureManager.setBoundsCoordinate(coordinate);
    }

    @Override
    public boolean hasResults() {
        // Only crs is tested; drawMeasurement assigns crs and line in the same step, so a non-null
        // crs also means line is present.
        if (crs != null) {
            return true;
        }
        return false;
    }

    /**
     * Builds a vertical rectangle of width searchAreaWidth and height searchAreaHeight, centred on
     * the first vertex of the given line and lying along the line's planar direction. It works in
     * a local frame placed at that vertex and converts the four corners back to INTERN_CRS. The
     * two vertices must differ in local x and y, otherwise the line length is zero and the
     * division below yields an infinite or NaN parameter.
     */
    private static SpatialArea createSearchArea(SpatialLine line, double searchAreaWidth, double searchAreaHeight) {

        // we take the two vertices of the line as basis
        OPoint3D p0 = DrawUtil.getPosition(line, false);
        // The false and true flags pick the two ends of the line that serve as p0 and p1 below.
        OPoint3D p1 = DrawUtil.getPosition(line, true);

        // we create local coordinates
        ReferenceFrame3D localCRSCurrent = DisplayCRSUtil.getTargetPlaneWithPosition(MeasureManager.INTERN_CRS, p0);
        // The local frame from DisplayCRSUtil is anchored at p0, so in it the first vertex sits at
        // the frame's origin point and the z value carries the height.
        Coordinate pc0 = localCRSCurrent.globalToLocalCoordinate(p0.getCoordinate());
        Coordinate pc1 = localCRSCurrent.globalToLocalCoordinate(p1.getCoordinate());

        // the local (x,y) coordinates of both vertices
        OPoint2D pl0 = OPoint2D.fromCoordinate(pc1, true);
        // The vertices are swapped on purpose: pl0 is the second vertex and pr1 the first, so
        // line1 below runs from the second vertex to the first and ends at p0.
        OPoint2D pr1 = OPoint2D.fromCoordinate(pc0, true);

        // height of the first vertex
        double height = pc0.getZ();

        // the line in the local plane, running towards the first vertex
        OPoint3D p0l0 = OPoint3D.fromPoint2D(pl0, height, true);
        // Both points get the first vertex's height, so line1 is a flat line and its length is the
        // planar distance between the vertices.
        OPoint3D p1r1 = OPoint3D.fromPoint2D(pr1, height, true);
        // line1 is built from the 2D projections, so its parameter along the line ignores height.
        OLine2D line1 = new OLine2D(p0l0.to2D(), p1r1.to2D(), false);

        // points at half the width before and after the end of line1
        OPoint2D ps0 = line1.getPoint(1. - searchAreaWidth * .5 / line1.getLength());
        // Because the line ends at parameter 1, stepping half the width in parameter units on each
        // side gives two points on the line through p0. Example: length 20 and width 4 give
        // parameters 0.9 and 1.1, that is two points 2 units before and 2 units beyond p0.
        OPoint2D ps1 = line1.getPoint(1. + searchAreaWidth * .5 / line1.getLength());

        // calculate the 4 corners of the search area
        double lowHeight = p1r1.getZ() - searchAreaHeight * .5;
        // The height band is centred on the first vertex's height, half of searchAreaHeight below
        // and half above.
        double highHeight = p1r1.getZ() + searchAreaHeight * .5;
        OPoint3D ps0l = OPoint3D.fromPoint2D(ps0, lowHeight, true);
        OPoint3D ps0h = OPoint3D.fromPoint2D(ps0, highHeight, true);
        OPoint3D ps1l = OPoint3D.fromPoint2D(ps1, lowHeight, true);
        OPoint3D ps1h = OPoint3D.fromPoint2D(ps1, highHeight, true);
        // The corners are converted back from the local frame so the area can be transformed like
        // any other INTERN_CRS geometry.
        OPoint3D ps0lg = localCRSCurrent.localToGlobal(ps0l);
        OPoint3D ps0hg = localCRSCurrent.localToGlobal(ps0h);
        OPoint3D ps1lg = localCRSCurrent.localToGlobal(ps1l);
        OPoint3D ps1hg = localCRSCurrent.localToGlobal(ps1h);

        // create the area from the four points
        SpatialArea spatialArea = DrawUtil.createSpatialAreaFromPointTriplet(ps0lg, ps0hg, ps1hg, ps1lg);

        return spatialArea;
    }

    /**
     * Called on each repaint; besides drawing, it advances the detection workflow, so the order of
     * the branches below matters. Only one of result drawing, waiting, result adoption, detection
     * start or preview happens per call. Handles for the other viewer are drawn only on paths that
     * do not return early.
     */
    @Override
    public void drawMeasurement(Graphics2D g2,
                                ViewerComponent parent,
                                PointMeasurement[] pointMeasurements,
                                ViewerMeasurement[] measurementsOtherViewer,
                                ViewProjection viewProjection,
                                String viewCRS,
                                OPoint3D curPos,
                                Point mousePoint,
                                Rectangle dimension,
                                GraphicAttributes graphicAtt,
                                boolean ctrlDown,
                                boolean shiftDown,
                                boolean altDown) {

        // A stored result wins over everything else, so once a guardrail is adopted nothing starts
        // a new detection until clearResults resets crs.
        if (hasResults()) {
            // draw the resulting line
            SpatialObject spatialLineTransformed = line.transformCRS(crs, viewCRS);
            // The result is kept in INTERN_CRS and transformed to the view's reference system on
            // each paint.
            DrawGraphicsUtil.drawSpatialLine(spatialLineTransformed, viewProjection, g2, graphicAtt.getLineColor(), graphicAtt.getLineComposite(), graphicAtt.getLineStroke());
            return;
        }
        else if (semiAutomated.drawIntermediateResults(g2, viewProjection)) {
            // geometry search is still running - we should not display anything else
            return;
        }
        else if (semiAutomated.getCRS() != null) {
            // we have a result - use and transform it
            crs = MeasureManager.INTERN_CRS;
            // The detector's feature is first turned into a line and then moved from the
            // detector's reference system into INTERN_CRS, which is where setLabels and the
            // attribute formulas expect it.
            SpatialLine line0 = DrawUtil.createSpatialLineFromSpatialObject(semiAutomated.getFeature());
            line = (SpatialLine) line0.transformCRS(semiAutomated.getCRS(), crs);
            // Clearing the detector's result keeps this branch from adopting the same feature
            // again; crs is already set, so the next paint takes the hasResults branch.
            semiAutomated.clearResults();
            // setLabels must run after crs and line are assigned, because it reads both.
            setLabels();
            // The refresh lets the panel pick up the new labels and bounds coordinate.
            measureManager.refresh(true);
            return;
        }

        // search area
        if (pointMeasurements.length == 1) {

            // With exactly one placed point, its world position in the view's reference system
            // starts the detection; if no position is found, the method falls through to handle
            // drawing.
            ArrayList<OPoint3D> positions = DrawUtil.getWorldPositions(pointMeasurements, viewCRS);
            if (positions.size() == 1) {

                // transform center point to the internal reference system
                OPoint3D position = positions.get(0);
                // The linear reference lookup is done in INTERN_CRS, so the clicked position is
                // transformed there first.
                OPoint3D positionCRS = CRSTransform.transformPoint(position, viewCRS, MeasureManager.INTERN_CRS);

                // get the linear reference object closest to the position
                CRSCoordinate spatialCoordinate = new CRSCoordinate(MeasureManager.INTERN_CRS, positionCRS.getCoordinate());
                // A null result means no linear reference object was found near the click; then no
                // detection starts, but the method still returns without drawing handles.
                Object[] curLinearState = measureManager.getLinearReferenceObject(spatialCoordinate);

                if (curLinearState != null) {

                    // search area around the linear reference line
                    CRSSpatialObject lineState = (CRSSpatialObject)curLinearState[0];
                    // Element 0 is cast to CRSSpatialObject and its object to SpatialLine; any
                    // other type there raises a ClassCastException.
                    SpatialLine lineFeature = (SpatialLine)lineState.getObject();
                    double searchAreaWidth = ParametersUtils.getSearchAreaWidthGuardrail();
                    double searchAreaHeight = ParametersUtils.getSearchAreaHeightGuardrail();
                    // The search area is shaped by the reference line's vertices only; the clicked
                    // point just selects which reference object is used.
                    SpatialArea searchAreaLine = createSearchArea(lineFeature, searchAreaWidth, searchAreaHeight);

                    // transform to display CRS
                    SpatialArea searchAreaLineTransformed = (SpatialArea) searchAreaLine.transformCRS(MeasureManager.INTERN_CRS, viewCRS);

                    // start the semi-automated detection
                    String driverName = measureManager.getLinearReferenceDataSetName();
                    // The detector is started with the search area in the view's reference system,
                    // and a TreeMap parameter map whose detector.trajectory_path entry is the
                    // manager's linear reference data set name.
                    SemiAutomated semi = semiAutomated;
                    Map<String, Object> params = new TreeMap<String, Object>();
                    params.put("detector.trajectory_path", driverName);
                    semi.start(searchAreaLineTransformed, viewCRS, params);
                }
                // Returning here skips the handle drawing for this paint; later paints are handled
                // by the waiting and adoption branches above.
                return;
            }
        }
        else if (curPos != null) {

            // transform center point to the internal reference system
            OPoint3D positionCRS = CRSTransform.transformPoint(curPos, viewCRS, MeasureManager.INTERN_CRS);

            // get the linear reference object closest to the position
            CRSCoordinate spatialCoordinate = new CRSCoordinate(MeasureManager.INTERN_CRS, positionCRS.getCoordinate());
            // Preview for the cursor position before any point is placed: the same lookup and
            // search area as for a click, but only drawn, never started.
            Object[] curLinearState = measureManager.getLinearReferenceObject(spatialCoordinate);

            if (curLinearState != null) {

                // search area around the linear reference line
                CRSSpatialObject lineState = (CRSSpatialObject)curLinearState[0];
                SpatialLine lineFeature = (SpatialLine)lineState.getObject();
                double searchAreaWidth = ParametersUtils.getSearchAreaWidthGuardrail();
                double searchAreaHeight = ParametersUtils.getSearchAreaHeightGuardrail();
                SpatialArea searchAreaLine = createSearchArea(lineFeature, searchAreaWidth, searchAreaHeight);

                // transform to display CRS
                SpatialObject searchAreaLineTransformed = searchAreaLine.transformCRS(MeasureManager.INTERN_CRS, viewCRS);

                // draw
                DrawGraphicsUtil.drawSpatialArea(searchAreaLineTransformed, viewProjection, g2,
                        GraphicAttributes.COLOR_PERPENDICULAR_AREA, .40f,
                        graphicAtt.getOutlineAreaColor(), graphicAtt.getLineComposite(), 0f);
            }
        }

        // display measure handlers
        boolean isMeasureIn1Viewer = measureManager.isMeasureIn1Viewer();
        // Handles from the other viewer are drawn only when the measurement spans two viewers.
        if (!isMeasureIn1Viewer) {
            DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(
                    measurementsOtherViewer, viewProjection, g2, dimension, graphicAtt.getHandler(),
                    graphicAtt.getHandlerComposite());
        }
    }

    @Override
    public String getCRS() {
        // Null until a detection result has been adopted.
        return crs;
    }

    @Override
    public boolean canStopMeasurement() {
        // The control never reports that it can stop the measurement; with no results, further
        // progress comes only from the detection path in drawMeasurement.
        return false;
    }

    @Override
    public boolean isMeasureOnMap2DPossible() {
        // Map measuring is reported as not possible, yet drawOnMap2D below still draws an existing
        // result if it is called.
        return false;
    }

    @Override
    public void getMeasureMap2Actions(Measure2DActions measure2DActions) {

    }

    @Override
    public void drawOnMap2D(Graphics2D g2d,
                            PointMeasurement[] pointMeasurements,
                            ViewDefinition viewDefinition,
                            AffineTransform worldToRealWorldAffineTransform,
                            OPoint3D curPos,
                            GraphicAttributes graphicAtt) {
        if (hasResults()) {
            // Only a stored result is drawn on the map; there is no search-area preview here.
            SpatialObject spatialLineTransformed = line.transformCRS(crs, viewDefinition.getCRS());
            DrawGraphicsUtil.drawSpatialLineOnMap2D(spatialLineTransformed, worldToRealWorldAffineTransform, g2d, graphicAtt.getLineColor(), graphicAtt.getLineComposite(), graphicAtt.getLineStroke());
        }
    }

    @Override
    public SpatialObject getSpatialObject(String viewCRS) {
        if (hasResults()) {
            // Without results null is returned, not an empty object.
            return DrawUtil.getSpatialLineFromSpatialLine(line, crs, viewCRS);
        }
        return null;
    }

    @Override
    public SpatialObject getSpatialObject2(int type, String viewCRS) {
        return null;
    }

    @Override
    public ArrayList<SpatialObject> getSpatialObjects(int type, String viewCRS) {
        if (hasResults()) {
            return DrawUtil.getListSpatialLineFromSpatialLine(line, crs, viewCRS);
        }
        // Returns null rather than an empty list when there are no results.
        return null;
    }

    @Override
    public ArrayList<DataSetObject> getDetectedFeatures() {
        // The detected guardrail is exposed as a measured line through getSpatialObject, not as a
        // detected feature.
        return null; // no detected features
    }

    @Override
    public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> pointsOtherViewer) {
        boolean freeOtherViewer = false;
        // The other viewer counts as free as soon as it holds at least one measurement; an empty
        // list gives false.
        if (pointsOtherViewer.size() > 0) {
            freeOtherViewer = true;
        }
        return freeOtherViewer;
    }

    @Override
    public boolean canReplaceMeasureHandle(ViewerComponent parent,
                                           ViewerMeasurement[] measurementsOtherViewer,
                                           MouseEvent event) {
        // The single detected line has no editable handles, so handle replacement, removal and
        // line-segment insertion all report false and their action methods do nothing.
        return false;
    }

    @Override
    public void replaceMeasureHandle(ViewerComponent parent,
                                     ViewerMeasurement[] measurementsOtherViewer,
                                     MouseEvent event) {

    }

    @Override
    public boolean canRemoveMeasureHandle(ViewerComponent parent,
                                          MouseEvent event) {
        return false;
    }

    @Override
    public void removeMeasureHandle(ViewerComponent parent,
                                    MouseEvent event) {

    }

    @Override
    public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> remainingPoints) {
        return false;
    }

    @Override
    public boolean aboveLineSegment(final ViewerComponent parent,
                                    ViewerMeasurement[] measurementsOtherViewer,
                                    MouseEvent event) {
        return false;
    }

    @Override
    public boolean addPointWhenAboveLineSegment(MapViewer mapViewer,
                                                ViewerMeasurement[] measurementsOtherViewer,
                                                MouseEvent event) {
        return false;
    }

    @Override
    public void setSaved() {
        // The flag stays true until clearResults resets it.
        saved = true;
    }

    @Override
    public boolean isSaved() {
        return saved;
    }

    @Override
    public void setNewSpatialObject(String crs, SpatialObject spatialObject) {

    }

    @Override
    public void changedMeasureOptions() {

    }

    @Override
    public SpatialBox getDisplayBox(String viewCRS) {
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
     * Returns null for every id while there is no result. With a result, only ids 41, 42 and 43,
     * which compute lengths fresh from the stored line, and 67, 76 to 82, which come from the
     * manager's linear reference and center Z values, give a value. Every other id, listed or not,
     * yields null.
     */
    @Override
    public Double getAttributeFormula(int attributeFormulaId, String viewCRS, MapViewer mapViewer) {

        if (!hasResults()) {
            return null;
        }

        if (attributeFormulaId == 11) {
            return null;
        }

        if (attributeFormulaId == 12) {
            return null;
        }

        if (attributeFormulaId == 13) {
            return null;
        }

        if (attributeFormulaId == 17) {
            return null;
        }

        if (attributeFormulaId == 21) {
            return null;
        }

        if (attributeFormulaId == 22) {
            return null;
        }

        if (attributeFormulaId == 23) {
            return null;
        }

        if (attributeFormulaId == 27) {
            return null;
        }

        if (attributeFormulaId == 31) {
            return null;
        }

        if (attributeFormulaId == 32) {
            return null;
        }

        if (attributeFormulaId == 33) {
            return null;
        }

        if (attributeFormulaId == 34) {
            return null;
        }

        if (attributeFormulaId == 35) {
            return null;
        }

        if (attributeFormulaId == 41) {
            // Lengths are recomputed from line on each call instead of read from the label
            // strings, so they keep full precision.
            return DrawUtil.getLengthXYZ(crs, line, MeasureManager.INTERN_CRS);
        }

        if (attributeFormulaId == 42) {
            return DrawUtil.getLengthXY(crs, line, MeasureManager.INTERN_CRS);
        }

        if (attributeFormulaId == 43) {
            return DrawUtil.getLengthZ(crs, line, MeasureManager.INTERN_CRS);
        }

        if (attributeFormulaId == 51) {
            return null;
        }

        if (attributeFormulaId == 52) {
            return null;
        }

        if (attributeFormulaId == 61) {
            return null;
        }

        if (attributeFormulaId == 62) {
            return null;
        }

        if (attributeFormulaId == 63) {
            return null;
        }

        if (attributeFormulaId == 64) {
            return null;
        }

        if (attributeFormulaId == 65) {
            return null;
        }

        if (attributeFormulaId == 67) {
            // The manager supplies this value; the result line itself is not used for it.
            return measureManager.getLinearReferenceAttributeFormulaLength();
        }

        if (attributeFormulaId == 68) {
            return null;
        }

        if (attributeFormulaId == 69) {
            return null;
        }

        if (attributeFormulaId == 70) {
            return null;
        }

        if (attributeFormulaId == 71) {
            return null;
        }

        if (attributeFormulaId == 72) {
            return null;
        }

        if (attributeFormulaId == 73) {
            return null;
        }

        if (attributeFormulaId == 74) {
            return null;
        }

        if (attributeFormulaId == 75) {
            return null;
        }

        if (attributeFormulaId == 76) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();
        }

        if (attributeFormulaId == 77) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceXY();
        }

        if (attributeFormulaId == 78) {
            return measureManager.getLinearReferenceAttributeFormulaDistanceZ();
        }

        if (attributeFormulaId == 79) {
            return measureManager.getLinearReferenceAttributeFormulaTimestamp();
        }

        if (attributeFormulaId == 80) {
            // Ids 80 to 82 also come from the manager's center Z values set up around
            // setBoundsCoordinate.
            return measureManager.getCenterZRangeAttributeFormula();
        }

        if (attributeFormulaId == 81) {
            return measureManager.getCenterZMinAttributeFormula();
        }

        if (attributeFormulaId == 82) {
            return measureManager.getCenterZMaxAttributeFormula();
        }

        if (attributeFormulaId == 83) {
            return null;
        }

        if (attributeFormulaId == 84) {
            return null;
        }

        if (attributeFormulaId == 85) {
            return null;
        }

        if (attributeFormulaId == 86) {
            return null;
        }

        if (attributeFormulaId == 87) {
            return null;
        }

        if (attributeFormulaId == 88) {
            return null;
        }

        if (attributeFormulaId == 89) {
            return null;
        }

        if (attributeFormulaId == 90) {
            return null;
        }

        if (attributeFormulaId == 91) {
            return null;
        }

        if (attributeFormulaId == 92) {
            return null;
        }

        if (attributeFormulaId == 93) {
            return null;
        }

        if (attributeFormulaId == 94) {
            return null;
        }

        if (attributeFormulaId == 95) {
            return null;
        }

        if (attributeFormulaId == 96) {
            return null;
        }

        if (attributeFormulaId == 97) {
            return null;
        }

        if (attributeFormulaId == 98) {
            return null;
        }

        if (attributeFormulaId == 99) {
            return null;
        }

        if (attributeFormulaId == 100) {
            return null;
        }

        if (attributeFormulaId == 101) {
            return null;
        }

        if (attributeFormulaId == 102) {
            return null;
        }

        if (attributeFormulaId == 103) {
            return null;
        }

        if (attributeFormulaId == 104) {
            return null;
        }

        if (attributeFormulaId == 105) {
            return null;
        }

        if (attributeFormulaId == 106) {
            return null;
        }

        if (attributeFormulaId == 107) {
            return null;
        }

        if (attributeFormulaId == 108) {
            return null;
        }

        if (attributeFormulaId == 109) {
            return null;
        }

        if (attributeFormulaId == 110) {
            return null;
        }

        if (attributeFormulaId == 111) {
            return null;
        }

        if (attributeFormulaId == 112) {
            return null;
        }

        if (attributeFormulaId == 113) {
            return null;
        }

        if (attributeFormulaId == 114) {
            return null;
        }

        if (attributeFormulaId == 115) {
            return null;
        }

        if (attributeFormulaId == 116) {
            return null;
        }

        if (attributeFormulaId == 117) {
            return null;
        }

        if (attributeFormulaId == 118) {
            return null;
        }

        if (attributeFormulaId == 119) {
            return null;
        }

        if (attributeFormulaId == 120) {
            return null;
        }

        if (attributeFormulaId == 121) {
            return null;
        }

        if (attributeFormulaId == 122) {
            return null;
        }

        if (attributeFormulaId == 123) {
            return null;
        }

        if (attributeFormulaId == 124) {
            return null;
        }

        if (attributeFormulaId == 125) {
            return null;
        }

        if (attributeFormulaId == 126) {
            return null;
        }

        if (attributeFormulaId == 127) {
            return null;
        }

        if (attributeFormulaId == 128) {
            return null;
        }

        if (attributeFormulaId == 129) {
            return null;
        }

        if (attributeFormulaId == 130) {
            return null;
        }

        if (attributeFormulaId == 131) {
            return null;
        }

        if (attributeFormulaId == 132) {
            return null;
        }

        if (attributeFormulaId == 133) {
            return null;
        }

        if (attributeFormulaId == 134) {
            return null;
        }

        if (attributeFormulaId == 135) {
            return null;
        }

        if (attributeFormulaId == 136) {
            return null;
        }

        if (attributeFormulaId == 138) {
            return null;
        }

        // the result of the attribute was not found
        return null;
    }

    /**
     * Always returns null: with no result, for id 137 and for any other id.
     */
    @Override
    public Integer getAttributeFormulaInt(int attributeFormulaId) {

        if (!hasResults()) {
            return null;
        }

        if (attributeFormulaId == 137) {
            return null;
        }

        // no result
        return null;

    }

    /**
     * Get a list of formulas that are used in this class.
     *
     * @param spatialType Not used.
     * @return A list of attribute IDs.
     */
    public static ArrayList<Integer> getMeasureAttributeFunctions(int spatialType) {
        // Only the three length ids are listed, although getAttributeFormula also answers the
        // manager-backed ids.
        ArrayList<Integer> methods = new ArrayList<>();
        methods.add(41);
        methods.add(42);
        methods.add(43);
        return methods;
    }
}
