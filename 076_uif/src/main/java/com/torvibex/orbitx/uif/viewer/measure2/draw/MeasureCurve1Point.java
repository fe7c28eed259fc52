/*
 * Measures a hanging cable curve from one picked point by handing that point to a semi-automated
 * cable detector and keeping what it finds. Control runs through drawMeasurement on each repaint:
 * with no results, a single point measurement starts the detector via startSemiAutomated; later
 * repaints draw its intermediate output until it reports a CRS, then the curve, parallel cables
 * and a vertical clearance line are stored in one internal CRS and labelled. Once crs is set,
 * hasResults is true and drawing, info rows, spatial export and attribute formulas all read the
 * stored lines. clearResults stops the detector and resets every field, so the next click can
 * start a new detection.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.detection.DetectionManager;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.util.parameters.ParametersUtils;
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

public class MeasureCurve1Point extends MeasureControl {

    /**
     * Shared manager that supplies display units, the internal CRS constant, common info rows, the
     * selection panel and view refresh.
     */
    private MeasureManager measureManager;
    /**
     * Detector wrapper for the cable feature type, created once per control; started in
     * startSemiAutomated, polled in drawMeasurement and stopped in clearResults.
     */
    private SemiAutomated semiAutomated;
    /**
     * Null until a detection is accepted, and its non-null value is the only test hasResults uses;
     * when set it equals MeasureManager.INTERN_CRS, the CRS every stored line below is kept in.
     */
    private String crs;
    private SpatialLine curveLine;
    /**
     * Vertical segment from the curve's lowest point down to the viewer's ground height; it stays
     * null when no minimum point or no ground height is found, even though results are accepted.
     */
    private SpatialLine clearanceLine;
    /**
     * Cables found alongside the main one; assigned in the same step as curveLine, so it is set
     * whenever crs is, and is drawn and exported together with the curve.
     */
    private SpatialLine[] parallelLines;
    /**
     * Location for a per-feature point cloud selection, passed to the detector as
     * detector.ops_path and to the selection panel; null when settings do not ask for one.
     */
    private String selectionFile;
    /**
     * Formatted values keyed "distanceXYZ", "span" and "clearance", filled by setLabels and read
     * by getInfoProperties and the line label drawing.
     */
    private HashMap<String, String> labels;
    private boolean saved;

    public MeasureCurve1Point(MeasureManager measureManager) {
        this.measureManager = measureManager;
        // The detector is bound to the cable feature type, the same type getMeasureType uses to
        // pick its spatial type.
        this.semiAutomated = new SemiAutomated(this.measureManager, DetectorManager.FEATURETYPE_CABLE, 1);
        this.labels = new HashMap<String, String>();
    }

    @Override
    public int getType() {
        return MeasureControlType.CATENARY;
    }

    @Override
    public int getMeasureType() {
        return DetectorManager.getSpatialType(DetectorManager.FEATURETYPE_CABLE, 0);
    }

    @Override
    public int getMode() {
        return 18;
    }

    @Override
    public String getDescription() {
        return getTitle();
    }

    public static String getTitle() {
        return Settings.getLanguage("ext_panorama.measure.control.panel.title.curve_1point", "Catenary curve with 1 point");
    }

    /**
     * Refuses new clicks while the detector is still running, so a second point cannot restart
     * detection before the first run has been harvested.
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
     * The what argument is ignored; every result field is reset. The detector is stopped first so
     * a running detection cannot hand results to the next repaint after the reset.
     */
    @Override
    public void clearResults(int what) {
        this.semiAutomated.stop();
        this.crs = null;
        this.curveLine = null;
        this.clearanceLine = null;
        this.parallelLines = null;
        this.selectionFile = null;
        this.labels.clear();
        this.saved = false;
    }

    /**
     * Builds the rows for the result panel in a fixed order: curve distance, clearance, span, the
     * manager's linear reference rows, the centre Z range rows, then error. Without results the
     * same labels come with empty values. Both paths pad with default rows up to
     * MeasureManager.MAX_LABELS_RESULT; for example, seven rows with a maximum of ten get three
     * defaults added.
     */
    @Override
    public ArrayList<InfoProperty> getInfoProperties(double errorXYZ, boolean withoutError) {
        if (!hasResults()) {
            ArrayList<InfoProperty> infoProperties;
            infoProperties = new ArrayList<InfoProperty>();
            infoProperties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.curve", "Dist. over Curve")));
            infoProperties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.clearance", "Clearance")));
            infoProperties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.span", "Span")));
            measureManager.addLinearReferenceInfoProperty(infoProperties, true);
            measureManager.addCenterZRangeInfoProperty(infoProperties, true);
            // When the error is suppressed, a default row still fills its slot so the rows after
            // it keep their positions.
            if (!withoutError) infoProperties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error")));
            else infoProperties.add(InfoProperty.getDefaultInfoProperty());
            for (int i = infoProperties.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
                infoProperties.add(InfoProperty.getDefaultInfoProperty());
            }
            return infoProperties;
        }
        String labelDistance, labelSpan, labelClearance;
        ArrayList<InfoProperty> infoProperties;
        labelDistance = labels.get("distanceXYZ");
        labelSpan = labels.get("span");
        labelClearance = labels.get("clearance");
        infoProperties = new ArrayList<InfoProperty>();
        infoProperties.add(new InfoProperty("distanceXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.curve", "Dist. over Curve"), labelDistance, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
        infoProperties.add(new InfoProperty("clearance", Settings.getLanguage("ext_panorama.measure.control.panel.label.clearance", "Clearance"), labelClearance, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
        infoProperties.add(new InfoProperty("span", Settings.getLanguage("ext_panorama.measure.control.panel.label.span", "Span"), labelSpan, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
        measureManager.addLinearReferenceInfoProperty(infoProperties, false);
        measureManager.addCenterZRangeInfoProperty(infoProperties, false);
        // The error passed in by the caller is shown with three decimals and no unit suffix.
        if (!withoutError) infoProperties.add(new InfoProperty("errorXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"), Numbers.doubleToString(errorXYZ, 3), ""));
        else infoProperties.add(InfoProperty.getDefaultInfoProperty());
        for (int i = infoProperties.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
            infoProperties.add(InfoProperty.getDefaultInfoProperty());
        }
        return infoProperties;
    }

    /**
     * Recomputes all three labels from the stored lines, each formatted with three digits in the
     * current display unit, then centres the manager's bounds coordinate on the curve's bounding
     * box. It needs crs and curveLine to be set, so it runs only after a detection is harvested.
     */
    @Override
    public void setLabels() {
        this.labels.clear();
        double length;
        String unitValue;
        length = DrawUtil.calculateDistanceOfCurve(crs, curveLine);
        unitValue = measureManager.getUnitValue1(length, 3, false);
        this.labels.put("distanceXYZ", unitValue);
        length = DrawUtil.calculateSpan(crs, curveLine);
        unitValue = measureManager.getUnitValue1(length, 3, false);
        this.labels.put("span", unitValue);
        length = DrawUtil.calculateClearance(crs, clearanceLine);
        unitValue = measureManager.getUnitValue1(length, 3, false);
        this.labels.put("clearance", unitValue);
        measureManager.setBoundsCoordinate(new CRSCoordinate(crs, curveLine.getBounds().getCenter3D()));
    }

    @Override
    public boolean hasResults() {
        if (this.crs != null) return true;
        else return false;
    }

    /**
     * Acts as both painter and state machine: it draws stored results, or polls the detector and
     * harvests its output, or starts the detector from a freshly placed point.
     */
    @Override
    public void drawMeasurement(Graphics2D g2d, ViewerComponent viewer, PointMeasurement[] lastPointMeasurements, ViewerMeasurement[] lastViewerMeasurements, ViewProjection viewProjection, String displayCRS, OPoint3D mouseWorldLocation, Point mousePixelLocation, Rectangle graphicBounds, GraphicAttributes graphicAttributes, boolean controlIsDown, boolean shiftIsDown, boolean altIsDown) {
        ArrayList<OPoint3D> worldPositions;
        OPoint3D minPoint, groundPoint;
        Double groundHeight;
        SpatialObject line;
        // Results are converted from the internal CRS to the current display CRS on every repaint,
        // so a change of display CRS needs no recomputation; only the main curve gets a label.
        if (hasResults()) {
            line = this.curveLine.transformCRS(this.crs, displayCRS);
            DrawGraphicsUtil.drawSpatialLine(line, viewProjection, g2d, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());
            if (graphicAttributes.showLabels()) DrawGraphicsUtil.drawLineLabel(measureManager, line, viewProjection, g2d, DrawUtil.getLabel(measureManager, labels, "distanceXYZ", 1), graphicAttributes.getTextColorLabels(), graphicAttributes.getFontLabels(), graphicAttributes.getFillColorLabels(), graphicAttributes.getFillCompositeLabels(), graphicAttributes.getOutlineColorLabels(), graphicAttributes.getOutlineCompositeLabels(), graphicAttributes.getOutlineStrokeLabels());
            for (int i = 0; i < this.parallelLines.length; i++) {
                line = this.parallelLines[i].transformCRS(this.crs, displayCRS);
                DrawGraphicsUtil.drawSpatialLine(line, viewProjection, g2d, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());
            }
        } else {
            // While the detector reports that it drew intermediate output, nothing else happens in
            // this pass.
            if (this.semiAutomated.drawIntermediateResults(g2d, viewProjection)) {
                return;
            }
            // A non-null detector CRS marks a finished detection. Its feature and parallel
            // features are converted into the internal CRS and stored here, after which setting
            // crs makes later repaints take the results branch.
            if (this.semiAutomated.getCRS() != null) {
                this.crs = MeasureManager.INTERN_CRS;
                this.curveLine = (SpatialLine) DrawUtil.createSpatialLineFromSpatialObject(this.semiAutomated.getFeature()).transformCRS(this.semiAutomated.getCRS(), this.crs);
                this.parallelLines = DrawUtil.createSpatialLines(this.semiAutomated.getParallelFeatures(), this.semiAutomated.getCRS(), this.crs);
                // The lowest point is found in the display CRS because the ground height from the
                // viewer is used there as a Z value; the clearance segment is built in the display
                // CRS and then converted back into the internal CRS.
                line = this.curveLine.transformCRS(this.crs, displayCRS);
                minPoint = DrawUtil.findMinimumPointOnCurve(displayCRS, (SpatialLine) line);
                Message.print("MeasureCurve1Point", "MINIMUM POINT : " + minPoint);
                if (minPoint != null) {
                    // The ground height is read and tested in one step; without it no clearance
                    // line is made and only a message is logged.
                    if ((groundHeight = viewer.getMapViewer().getGroundHeight()) != null) {
                        groundPoint = OPoint3D.create();
                        groundPoint.setXYZ(minPoint.getX(), minPoint.getY(), groundHeight);
                        this.clearanceLine = (SpatialLine) DrawUtil.createSpatialLineFromPointPair(minPoint, groundPoint).transformCRS(displayCRS, this.crs);
                    } else {
                        Message.print("MeasureCurve1Point", "No reference ground height");
                    }
                }
                // Shows the point cloud files the detector used, together with the selection file
                // chosen when detection started.
                measureManager.setPointCloudSelectionPanel(this.semiAutomated.getPointCloudFileNames(), this.selectionFile);
                // Clearing the detector's results keeps a later repaint from harvesting the same
                // detection again.
                this.semiAutomated.clearResults();
                // Labels are built before the refresh so the repaint it triggers already shows the
                // values.
                setLabels();
                measureManager.refresh(true);
                return;
            }
            // Detection starts only when exactly one point measurement resolves to exactly one
            // world position in the display CRS; that position becomes the seed point.
            if (lastPointMeasurements.length == 1 && (worldPositions = DrawUtil.getWorldPositions(lastPointMeasurements, displayCRS)).size() == 1) {
                minPoint = worldPositions.get(0);
                this.selectionFile = null;
                // A new selection file location is requested per measurement only when the
                // settings ask for a selection per cable feature.
                if (ParametersUtils.createSelectionPerFeature(DetectorManager.FEATURETYPE_CABLE)) {
                    this.selectionFile = DetectionManager.getNextSelectionFileLocation(DetectorManager.FEATURETYPE_CABLE);
                }
                startSemiAutomated(minPoint, displayCRS, controlIsDown, altIsDown);
            } else {
                // With nothing to start and measuring spread over two viewers, the placed handles
                // are drawn instead.
                if (!this.measureManager.isMeasureIn1Viewer()) {
                    DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(lastViewerMeasurements, viewProjection, g2d, graphicBounds, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
                }
            }
        }
    }

    @Override
    public String getCRS() {
        return this.crs;
    }

    @Override
    public boolean canStopMeasurement() {
        return true;
    }

    @Override
    public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> viewerMeasurements) {
        // Any single viewer measurement is enough, since the control needs only one seed point.
        if (viewerMeasurements.size() > 0) return true;
        else return false;
    }

    @Override
    public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> pointMeasurements) {
        return false;
    }

    @Override
    public boolean canRemoveMeasureHandle(ViewerComponent viewer, MouseEvent e) {
        // Handles cannot be removed, replaced or inserted here; the one seed point is used up by
        // detection.
        return false;
    }

    @Override
    public boolean canReplaceMeasureHandle(ViewerComponent viewer, ViewerMeasurement[] lastViewerMeasurements, MouseEvent e) {
        return false;
    }

    @Override
    public boolean aboveLineSegment(ViewerComponent viewer, ViewerMeasurement[] lastViewerMeasurements, MouseEvent e) {
        return false;
    }

    @Override
    public boolean addPointWhenAboveLineSegment(MapViewer mapViewer, ViewerMeasurement[] lastViewerMeasurements, MouseEvent e) {
        return false;
    }

    @Override
    public void replaceMeasureHandle(ViewerComponent viewer, ViewerMeasurement[] lastViewerMeasurements, MouseEvent e) {
    }

    @Override
    public void removeMeasureHandle(ViewerComponent viewer, MouseEvent e) {
    }

    @Override
    public boolean isMeasureOnMap2DPossible() {
        // Measuring directly on the 2D map is not offered, but drawOnMap2D still shows finished
        // results there.
        return false;
    }

    @Override
    public void getMeasureMap2Actions(Measure2DActions measure2DActions) {
    }

    /**
     * Draws the curve and the parallel cables on the 2D map, converted into the view definition's
     * CRS, without labels; nothing is drawn before results exist.
     */
    @Override
     public void drawOnMap2D(Graphics2D g2d, PointMeasurement[] pointMeasurements, ViewDefinition viewDefinition, AffineTransform at, OPoint3D mouseWorldLocation, GraphicAttributes graphicAttributes) {
         SpatialObject line;
         if (hasResults()) {
                 line = this.curveLine.transformCRS(this.crs, viewDefinition.getCRS());
                 DrawGraphicsUtil.drawSpatialLineOnMap2D(line, at, g2d, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());
                 for (int i = 0; i < this.parallelLines.length; i++) {
                         line = this.parallelLines[i].transformCRS(this.crs, viewDefinition.getCRS());
                         DrawGraphicsUtil.drawSpatialLineOnMap2D(line, at, g2d, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());
                 }
         }
     }

    @Override
    public void setSaved() {
        this.saved = true;
    }

    @Override
    public boolean isSaved() {
        return this.saved;
    }

    @Override
    public void setNewSpatialObject(String crs, SpatialObject newSpatialObject) {
    }

    @Override
    public void changedMeasureOptions() {
    }

    /**
     * Joins the curve and then each parallel line, in that order, into one spatial object
     * converted from the internal CRS to the requested one; returns null before results exist.
     */
    @Override
    public SpatialObject getSpatialObject(String crs) {
        SpatialObject spatial;
        ArrayList<SpatialLine> lines;
        if (hasResults()) {
            lines = new ArrayList<SpatialLine>();
            lines.add(this.curveLine);
            for (int i = 0; i < this.parallelLines.length; i++) {
                lines.add(this.parallelLines[i]);
            }
            spatial = DrawUtil.getSpatialLineFromMultipleSpatialLineList(lines.toArray(new SpatialLine[0]), this.crs, crs);
        } else {
            spatial = null;
        }
        return spatial;
    }

    @Override
    public SpatialObject getSpatialObject2(int type, String crs) {
        return null;
    }

    /**
     * Returns the same lines in the same order as getSpatialObject, but as separate objects; the
     * type argument is not used.
     */
    @Override
    public ArrayList<SpatialObject> getSpatialObjects(int type, String crs) {
        ArrayList<SpatialObject> spatials;
        ArrayList<SpatialLine> lines;
        if (hasResults()) {
            lines = new ArrayList<SpatialLine>();
            lines.add(this.curveLine);
            for (int i = 0; i < this.parallelLines.length; i++) {
                lines.add(this.parallelLines[i]);
            }
            spatials = DrawUtil.getSpatialLineListFromSpatialLineList(lines.toArray(new SpatialLine[0]), this.crs, crs);
        } else {
            spatials = null;
        }
        return spatials;
    }
    
    @Override
    public ArrayList<DataSetObject> getDetectedFeatures() {
        return null;
    }

    @Override
    public SpatialBox getDisplayBox(String crs) {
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
    
    /**
     * Turns the modifier keys into detector parameters and starts detection from the seed point
     * given in the display CRS.
     */
    private void startSemiAutomated(OPoint3D minPoint, String displayCRS, boolean controlIsDown, boolean altIsDown) {
        TreeMap<String, String> params;
        Message.print("MeasureCurve1Point", "Is CTRL key pressed? " + controlIsDown);
        Message.print("MeasureCurve1Point", "Is ALT key pressed? " + altIsDown);
        // Without the modifier keys, fall back to the configured detector parameters
        if (!controlIsDown) {
            // A pressed key switches an option on regardless of the settings, while a released key
            // defers to them, so a key can never switch an option off; CTRL maps to detecting
            // parallel cables and ALT to extending cables beyond poles.
            controlIsDown = ParametersUtils.detectParallelCables();
        }
        if (!altIsDown) {
            altIsDown = ParametersUtils.extendCables();
        }
        params = new TreeMap<String, String>();
        // Booleans are passed as strings by concatenation; for example, CTRL released with
        // parallel detection disabled in the settings gives "false".
        params.put("cabledetector.detect_parallel_cables", controlIsDown + "");
        params.put("cabledetector.extend_cables_beyond_poles", altIsDown + "");
        // The selection path is added only when one was chosen for this measurement.
        if (this.selectionFile != null) {
            params.put("detector.ops_path", this.selectionFile);
        }
        semiAutomated.start(new OPoint3D[] { minPoint }, displayCRS, params);
    }

    @Override
    public ArrayList<OPoint3D> getPixelPoints() {
        return null;
    }
    
    @Override
    public Double getAttributeFormula(int idFunction, String targetCRS, MapViewer mapViewer) {
    	// Without results every formula id yields null.
    	if (!hasResults()) return null;
        OPoint3D point;
        switch (idFunction) {
            case 11:
                // Ids 11, 12 and 13 take one end position of the clearance line and return its X,
                // Y or Z converted from the internal CRS into the target CRS.
                point = DrawUtil.getPosition(this.clearanceLine, false);
                return DisplayCRSUtil.getPointX(this.crs, point, targetCRS);
            case 12:
                point = DrawUtil.getPosition(this.clearanceLine, false);
                return DisplayCRSUtil.getPointY(this.crs, point, targetCRS);
            case 13:
                point = DrawUtil.getPosition(this.clearanceLine, false);
                return DisplayCRSUtil.getPointZ(this.crs, point, targetCRS);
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
            	return null;
            case 42:
            	return null;
            case 43:
            	return null;
            case 51:
            	return null;
            case 52:
            	return null;
            case 61:
            	return null;
            case 62:
            	return null;
            case 63:
            	// Ids 63, 64 and 65 give curve distance, clearance and span, computed afresh from
            	// the stored lines rather than read back from the formatted labels.
            	return new Double(DrawUtil.calculateDistanceOfCurve(this.crs, this.curveLine));
            case 64:
            	return new Double(DrawUtil.calculateClearance(this.crs, this.clearanceLine));
            case 65:
            	return new Double(DrawUtil.calculateSpan(this.crs, this.curveLine));
        	case 67:
        		// Ids 67 and 76 to 82 are delegated to the manager's shared linear reference and
        		// centre Z range formulas; every other id, listed or not, returns null.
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
        	default:
                return null;
        }
    }

    @Override
    public Integer getAttributeFormulaInt(int idFunction) {
    	// Every id returns null, with or without results.
    	if (!hasResults()) return null;
        switch (idFunction) {
            case 137:
            	return null;
            default:
                return null;
        }
    }
    
    public static ArrayList<Integer> getMeasureAttributeFunctions() {
        return null;
    }
}
