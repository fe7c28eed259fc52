/*
 * Provides a line measurement that finds several ridge lines by semi-automated detection from seed
 * points, then draws, exports and reports them. Repeated calls to drawMeasurement drive the
 * workflow: seed points are collected, the SemiAutomated helper is started, its in-progress
 * drawing is shown while it runs, and once it reports a CRS its features are copied into the lines
 * array in MeasureManager.INTERN_CRS. The crs field is the results flag, so lines and labels are
 * read only after it is set, and clearResults stops the helper and resets all of them. Length
 * labels and length attributes come from the first detected line only, while drawing and export
 * use every line.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.util.parameters.ParametersUtils;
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
 * This class represents a measurement with multiple line strings.
 */
public class MeasureMultipleRidge extends MeasureControl {

	/** Parent measure manager */
	private MeasureManager measureManager;

	/** Manage the ridge detection */
	private SemiAutomated semiAutomated;

	/** Geometries CRS */
	private String crs;

	/** Resulting lines of the measurement */
	private SpatialLine[] lines;

	/** InfoProperties labels */
	private HashMap<String, String> labels;
	
	/** The feature has been saved in the database */
	private boolean saved;

	/**
	 * Creates a new instance
	 * 
	 * @param measureManager Parent measure manager
	 */
	public MeasureMultipleRidge(MeasureManager measureManager) {
		this.measureManager = measureManager;
		// The helper is built once per instance with the multiple-ridge and ridge feature types;
		// its busy, stop and result state is shared by acceptsMeasureClick, clearResults and
		// drawMeasurement.
		semiAutomated = new SemiAutomated(measureManager, DetectorManager.FEATURETYPE_MULTIPLE_RIDGE, DetectorManager.FEATURETYPE_RIDGE, null);
		labels = new HashMap<String, String>();
	}

	@Override
	public int getType() {
		return MeasureControlType.LINE;
	}

	@Override
	public int getMeasureType() {
		return DetectorManager.getSpatialType(DetectorManager.FEATURETYPE_MULTIPLE_RIDGE, 0);
	}

	@Override
	public int getMode() {
		return 48;
	}

	@Override
	public String getDescription() {
		return getTitle();
	}

	/**
	 * Returns the title
	 * 
	 * @return The title
	 */
	public static String getTitle() {
		return Settings.getLanguage("ext_panorama.measure.control.panel.title.multiple.ridge", "Multiple ridges");
	}

	@Override
	public boolean acceptsMeasureClick() {
		// Refuse clicks while the detection is running
		if (semiAutomated.busy())
			return false;
		else
			return true;
	}

	@Override
	public void clearResults(int what) {
		// Stops any running detection first, so no result can be collected after the reset. The
		// The what argument is not used.
		semiAutomated.stop();
		// Setting crs to null is what makes hasResults false; lines and labels are cleared with it
		// so no stale line or length is read afterwards.
		crs = null;
		lines = null;
		labels.clear();
		// A new measurement stays unsaved until setSaved is called again.
		saved = false;
	}

	@Override
	public ArrayList<InfoProperty> getInfoProperties(double precision, boolean hideErrors) {
		// Without results, the same rows are returned with empty values, so the panel keeps its
		// layout before detection finishes.
		if (!hasResults()) {
			ArrayList<InfoProperty> pro = new ArrayList<InfoProperty>();
			pro.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxy", "Length XY")));
			pro.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxyz", "Length XYZ")));
			pro.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.lenz", "Length Z")));
			measureManager.addLinearReferenceInfoProperty(pro, true);
			measureManager.addCenterZRangeInfoProperty(pro, true);
			// The error row is always present, either as a real row or as a default placeholder,
			// so the rows after it keep their positions.
			if (!hideErrors)
				pro.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error")));
			else
				pro.add(InfoProperty.getDefaultInfoProperty());
			// Pads the list with default entries up to MeasureManager.MAX_LABELS_RESULT; if the
			// list already holds that many or more, nothing is added.
			for (int i=pro.size();i<MeasureManager.MAX_LABELS_RESULT;i++)
				pro.add(InfoProperty.getDefaultInfoProperty());
			return pro;
		}

		// Values come from the map filled by setLabels, so they describe the first line only; a
		// missing key yields null.
		String lengthXYZ = labels.get("lengthXYZ");
		String lengthXY  = labels.get("lengthXY");
		String lengthZ   = labels.get("lengthZ");

		ArrayList<InfoProperty> pro = new ArrayList<InfoProperty>();
		pro.add(new InfoProperty("lengthXY", Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxy", "Length XY"), lengthXY, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
		pro.add(new InfoProperty("lengthXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxyz", "Length XYZ"), lengthXYZ, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
		pro.add(new InfoProperty("lengthZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.lenz", "Length Z"), lengthZ, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
		measureManager.addLinearReferenceInfoProperty(pro, false);
		measureManager.addCenterZRangeInfoProperty(pro, false);
		if (!hideErrors) {
			// The precision is shown with 3 digits after the decimal point.
			String err = Numbers.doubleToString(precision, 3);
			// The error row carries no unit suffix, unlike the three length rows.
			pro.add(new InfoProperty("errorXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"), err, ""));
		} else
			pro.add(InfoProperty.getDefaultInfoProperty());
		for (int i=pro.size();i<MeasureManager.MAX_LABELS_RESULT;i++)
			pro.add(InfoProperty.getDefaultInfoProperty());
		return pro;
	}

	@Override
	public void setLabels() {
		labels.clear();
		// calculateLengths returns the XYZ, XY and Z lengths at indexes 0, 1 and 2, measured on
		// the first line only; crs and lines must already be set, which drawMeasurement ensures by
		// calling this right after filling them.
		double[] l = DrawUtil.calculateLengths(crs, lines[0], MeasureManager.INTERN_CRS);
		String lengthXYZ = measureManager.getUnitValue1(l[0], 3, false);
		labels.put("lengthXYZ", lengthXYZ);
		String lengthXY = measureManager.getUnitValue1(l[1], 3, false);
		labels.put("lengthXY", lengthXY);
		String lengthZ = measureManager.getUnitValue1(l[2], 3, false);
		labels.put("lengthZ", lengthZ);
		// The bounds of all lines, not only the first, give the center coordinate handed to the
		// manager.
		measureManager.setBoundsCoordinate(new CRSCoordinate(crs, DrawUtil.getLineBounds(lines).getCenter3D()));
	}

	@Override
	public boolean hasResults() {
		// crs is the single results flag: drawMeasurement sets it when detection results are
		// copied in, and clearResults clears it.
		if(crs != null)
			return true;
		return false;
	}

	/**
	 * Returns the parameters of the multiple ridge detection
	 *
	 * @param nb Number of lines to detect, or null to keep the default
	 *
	 * @return The detection parameters
	 */
	private static TreeMap<String, Object> createParameters(Integer nb)
	{
		// With nb of 3 the map holds the key multipleridgedetector.number_of_lines mapped to the
		// string "3"; with null the map is returned empty.
		TreeMap<String, Object> parameters = new TreeMap<String, Object>();
                if(nb!=null){
                        String nbLine="" + nb.intValue();
                        parameters.put("multipleridgedetector.number_of_lines", nbLine);
                }
		return parameters;
	}

	@Override
	public void drawMeasurement(Graphics2D g2, ViewerComponent panel,
			PointMeasurement[] pointMeasurements,
			ViewerMeasurement[] measurements, ViewProjection vp, String actualCRS,
			OPoint3D position, Point mpos, Rectangle rectPano,
			GraphicAttributes graph, boolean measureActive, boolean shiftDown, boolean altDown) {
		// Each repaint walks this chain in order: draw finished results, else let the helper draw
		// its in-progress state, else collect finished detection, else gather seed points and
		// start detection.
		if(hasResults()) {
			// Draw lines
			for (int LineLoop=0; LineLoop<lines.length; LineLoop++) {
				// Lines are stored in crs and reprojected to the viewer's CRS on every draw, so a
				// change of viewer CRS needs no recomputation.
				SpatialObject line = lines[LineLoop].transformCRS(crs, actualCRS);
				DrawGraphicsUtil.drawSpatialLine(line, vp, g2, graph.getLineColor(), graph.getLineComposite(), graph.getLineStroke());
			}
			if (lines.length>0) {
				// Draw label
				SpatialObject line = lines[0].transformCRS(crs, actualCRS);
				// Only one label, the XYZ length of the first line, is drawn, and it is placed on
				// that line.
				if (graph.showLabels()) {
					String text = labels.get("lengthXYZ");
					DrawGraphicsUtil.drawLineLabel(measureManager, line, vp, g2, text, graph.getTextColorLabels(), graph.getFontLabels(), graph.getFillColorLabels(), graph.getFillCompositeLabels(), graph.getOutlineColorLabels(), graph.getOutlineCompositeLabels(), graph.getOutlineStrokeLabels());
				}
			}


		} else if (semiAutomated.drawIntermediateResults(g2, vp)) {
			// Draw intermediate results
			return;

		} else if (semiAutomated.getCRS() != null) {
			// Compute results
			crs = MeasureManager.INTERN_CRS;
			// Each detected feature becomes a line reprojected from the helper's CRS into
			// INTERN_CRS, so lines holds one entry per feature, in the same order.
			SpatialObject[] ridges = semiAutomated.getFeatures();
			lines = new SpatialLine[ridges.length];
			for(int iRidge = 0; iRidge < ridges.length; iRidge++) {
				SpatialObject ridge = ridges[iRidge];
				SpatialLine line = DrawUtil.createSpatialLineFromSpatialObject(ridge);
				lines[iRidge] = (SpatialLine) line.transformCRS(semiAutomated.getCRS(), crs);
			}
			// The helper is cleared only after its features and CRS were read above; setLabels
			// runs after lines is filled because it reads lines[0] and crs.
			semiAutomated.clearResults();
			setLabels();

			// Refresh the panel
			measureManager.refresh(true);

		} else if (!measureManager.isMeasureIn1Viewer()) {
			// The two-viewer path uses the configured line count; for example with 3 configured,
			// detection starts only when exactly 3 measurement points exist and getWorldPositions
			// still returns 3 positions for them.
			int numLines = ParametersUtils.getNumberOfLinesRidge();
			Message.print("MeasureMultipleRidge", "Number of lines : "+numLines);
			// Detection on two viewers requires as many points as lines to detect
			if (pointMeasurements.length == numLines ) {
				ArrayList<OPoint3D> points = DrawUtil.getWorldPositions(pointMeasurements, actualCRS);				
				if(points.size() == numLines) {
					// No line count is passed here, so the parameter map is empty; the return
					// skips drawing the handles on the repaint that starts detection.
					semiAutomated.start(points.toArray(new OPoint3D[0]), actualCRS, createParameters(null));
					return;
				}
			}			
			// Until the point count matches, the measurement handles are drawn instead.
			DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(measurements, vp, g2,
					rectPano, graph.getHandler(), graph.getHandlerComposite());
		} else {
			// Start the detection with one or multiple seed points
			measureActive = measureManager.getMeasureActive();
			// The measureActive argument is replaced by the manager's current value before the
			// check below, and both values are logged.
			Message.print("MeasureMultipleRidge", "Measure Active : "+measureActive);
			// Detection starts once the measurement is no longer active and at least one point
			// exists; while it is still active, the points are only drawn.
			if (pointMeasurements.length > 0 && !measureActive) {
				// All points are available
				ArrayList<OPoint3D> arp = DrawUtil.getWorldPositions(pointMeasurements, actualCRS);
				if (arp.size()>0) {
					// The number of lines to detect equals the number of converted seed points, so
					// 2 seeds request 2 lines.
					Integer number = new Integer(arp.size());
					semiAutomated.start(arp.toArray(new OPoint3D[0]), actualCRS, createParameters(number));
				}
				
			} 
			// Draw the points
			else if (pointMeasurements.length > 0) {
				// Only the positions returned by getWorldPositions are drawn, each as a handle at
				// its coordinate.
				ArrayList<OPoint3D> arp = DrawUtil.getWorldPositions(pointMeasurements, actualCRS);
				if (arp.size()>0) {
					for (int i=0; i<arp.size(); i++) {
						OPoint3D p = arp.get(i);
						DrawGraphicsUtil.drawSpatialCoordinate(p.getCoordinate(), vp, g2, graph.getHandler(), graph.getHandlerComposite());
					}
				}
			}
		}
	}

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
		// Returns false, though drawOnMap2D still draws the lines whenever results exist.
		return false;
	}

	@Override
	public void getMeasureMap2Actions(Measure2DActions measure2DActions) {
		
	}

	@Override
	public void drawOnMap2D(Graphics2D g2, PointMeasurement[] pointMeasurements, ViewDefinition vd, AffineTransform transform,
			OPoint3D position, GraphicAttributes graph) {
		// Draws every detected line on the 2D map after reprojecting it to the view definition's
		// CRS; nothing is drawn before results exist.
		if(hasResults()) {
			for (int iLine = 0; iLine < lines.length; iLine++) {
				SpatialObject line = lines[iLine].transformCRS(crs, vd.getCRS());
				DrawGraphicsUtil.drawSpatialLineOnMap2D(line, transform, g2, graph.getLineColor(), graph.getLineComposite(), graph.getLineStroke());
			}
		}
	}

	@Override
	public SpatialObject getSpatialObject(String actualCRS) {
		if(hasResults()) {
			// All lines are passed with their stored CRS and the target CRS to DrawUtil, which
			// builds the single returned object; null is returned before results.
			return DrawUtil.getSpatialLineFromMultipleSpatialLineList(lines, crs, actualCRS);
		}
		return null;
	}
	
	@Override
	public SpatialObject getSpatialObject2(int type, String actualCRS) {
		return null;
	}	

	@Override
	public ArrayList<SpatialObject> getSpatialObjects(int type, String actualCRS) {
		if(hasResults()) {
			// Builds the list from all lines for the target CRS; the type argument is ignored, and
			// null is returned before results.
			return DrawUtil.getSpatialLineListFromSpatialLineList(lines, crs, actualCRS);
		}
		return null;
	}

	@Override
	public ArrayList<DataSetObject> getDetectedFeatures() {
		return null;
	}

	@Override
	public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> vmis) {
		// Returns true once the viewer measurements reach the configured line count; for example
		// with 3 configured, 3 or more measurements pass.
		if(vmis.size() >= ParametersUtils.getNumberOfLinesRidge())
			return true;
		return false;
	}

	@Override
	public boolean canReplaceMeasureHandle(ViewerComponent panel, ViewerMeasurement[] vms, MouseEvent evt) {
		return false;
	}

	@Override
	public void replaceMeasureHandle(ViewerComponent panel, ViewerMeasurement[] vms, MouseEvent evt) {
	}

	@Override
	public boolean canRemoveMeasureHandle(ViewerComponent panel, MouseEvent evt) {
		return false;
	}

	@Override
	public void removeMeasureHandle(ViewerComponent panel, MouseEvent evt) {		
	}

	@Override
	public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> pointMeasurements) {
		// Returns true whatever points are given.
		return true;
	}

	@Override
	public boolean aboveLineSegment(ViewerComponent panel, ViewerMeasurement[] vms, MouseEvent evt) {
		return false;
	}
	
	@Override
	public boolean addPointWhenAboveLineSegment(MapViewer mp, ViewerMeasurement[] vms, MouseEvent evt) {
		return false;
	}	

	@Override
	public void setSaved() {
		// Only this method sets the flag, and clearResults resets it.
		saved = true;
	}
	
	@Override
	public boolean isSaved() {
		return saved;
	}

	@Override
	public void setNewSpatialObject(String crs, SpatialObject so) {
	}
	
	@Override
	public void changedMeasureOptions() {
	}

	@Override
	public SpatialBox getDisplayBox(String actualCRS) {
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

	@Override
	public Double getAttributeFormula(int type, String targetCRS, MapViewer mv) {
		// Without results every formula is null, so lines[0] below is read only after detection
		// has produced lines.
		if(!hasResults())
			return null;
		switch(type) {
			case 11 : return null;
			case 12 : return null;
			case 13 : return null;
			case 17 : return null;
			case 21 : return null;
			case 22 : return null;
			case 23 : return null;
			case 27 : return null;
			case 31 : return null;
			case 32 : return null;
			case 33 : return null;
			case 34 : return null;
			case 35 : return null;
			// Lengths of the first line
			case 41 : return DrawUtil.getLengthXYZ(crs, lines[0], MeasureManager.INTERN_CRS);
			case 42 : return DrawUtil.getLengthXY(crs, lines[0], MeasureManager.INTERN_CRS);
			case 43 : return DrawUtil.getLengthZ(crs, lines[0], MeasureManager.INTERN_CRS);
			case 51 : return null;
			case 52 : return null;
			case 61 : return null;
			case 62 : return null;
			case 63 : return null;
			case 64 : return null;
			case 65 : return null;
			// Linear-reference and center-Z values come from the manager rather than from the
			// detected lines.
			case 67 : return measureManager.getLinearReferenceAttributeFormulaLength();
			case 68 : return null;
			case 69 : return null;
			case 70 : return null;
			case 71 : return null;
			case 72 : return null;
			case 73 : return null;
			case 74 : return null;
			case 75 : return null;
			case 76 : return measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();
			case 77 : return measureManager.getLinearReferenceAttributeFormulaDistanceXY();
			case 78 : return measureManager.getLinearReferenceAttributeFormulaDistanceZ();
			case 79 : return measureManager.getLinearReferenceAttributeFormulaTimestamp();
			case 80 : return measureManager.getCenterZRangeAttributeFormula();
			case 81 : return measureManager.getCenterZMinAttributeFormula();
			case 82 : return measureManager.getCenterZMaxAttributeFormula();
			case 83 : return null;
			case 84 : return null;
			case 85 : return null;
			case 86 : return null;
			case 87 : return null;
			case 88 : return null;
			case 89 : return null;
			case 90 : return null;
			case 91 : return null;
			case 92 : return null;
			case 93 : return null;
			case 94 : return null;
			case 95 : return null;
			case 96 : return null;
			case 97 : return null;
			case 98 : return null;
			case 99 : return null;
			case 100 : return null;
			case 101 : return null;
			case 102 : return null;
			case 103 : return null;
			case 104 : return null;
			case 105 : return null;
			case 106 : return null;
			case 107 : return null;
			case 108 : return null;
			case 109 : return null;
			case 110 : return null;
			case 111 : return null;
			case 112 : return null;
			case 113 : return null;
			case 114 : return null;
			case 115 : return null;
			case 116 : return null;
			case 117 : return null;
			case 118 : return null;
			case 119 : return null;
			case 120 : return null;
			case 121 : return null;
			case 122 : return null;
			case 123 : return null;
			case 124 : return null;
			case 125 : return null;
			case 126 : return null;
			case 127 : return null;
			case 128 : return null;
			case 129 : return null;
			case 130 : return null;
			case 131 : return null;
			case 132 : return null;
			case 133 : return null;
			case 134 : return null;
			case 135 : return null;
			case 136 : return null;
			case 138 : return null;
		}
		// Types not listed, and listed ones other than 41 to 43, 67 and 76 to 82, give null.
		return null;
	}

	@Override
	public Integer getAttributeFormulaInt(int type) {
		if(!hasResults())
			return null;
		switch(type) {		
			// The single listed type also returns null, so this method yields null in every case.
			case 137 : return null;
		}
		return null;
	}

	public static ArrayList<Integer> getMeasureAttributeFunctions(int type) {
		// The type argument is not used; the same three functions, matching the length cases of
		// getAttributeFormula, are returned for every type.
		ArrayList<Integer> res = new ArrayList<Integer>();
		// Length XYZ, XY and Z
		res.add(41);
		res.add(42);
		res.add(43);		
		return res;
	}
}
