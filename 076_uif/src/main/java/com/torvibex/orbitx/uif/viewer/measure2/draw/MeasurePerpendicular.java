package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.util.DisplayCRSUtil;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine3D;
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

/**
 * Perpendicular distance measurement. The user picks two points that define a base line, then a
 * third point. The result is the segment from the foot of the perpendicular on the base line to
 * the third point. Stored geometry is kept in MeasureManager.INTERN_CRS and is transformed to the
 * view CRS on every draw.
 */
public class MeasurePerpendicular extends MeasureControl {

//MEMBERS
private MeasureManager measureManager;
/**
 * Also serves as the flag for hasResults. It is non-null only after three points have been turned
 * into lines, and clearResults resets it.
 */
private String crs;
/**
 * Runs from the foot on the base line (first position) to the picked or dragged point (second
 * position). All distances, labels and attribute values are taken from this line.
 */
private SpatialLine perpendicularLine;
private SpatialLine baseLine;
/**
 * Keyed by "distanceXYZ", "distanceXY", "distanceZ" and "slope". These keys must match the reads
 * in getInfoProperties and in the label drawing.
 */
private HashMap<String, String> labelValues;
private boolean saved;
/**
 * Set by canReplaceMeasureHandle; -1 when no handle is under the mouse.
 */
private int handleIndex;


//CONSTRUCTOR
/**
 * Constructor
 */
public MeasurePerpendicular(MeasureManager measureManager) {
	this.measureManager = measureManager;
	// Created once and afterwards only cleared, so it is never null.
	labelValues = new HashMap<String, String>();
	}

/**
 * Gets the measure control type.
 */
@Override
public int getType() {
	return MeasureControlType.DISTANCE;
	}

/**
 * Gets the measure type.
 */
@Override
public int getMeasureType() {
	return 5;
	}
	
/**
 * Gets the measurement mode.
 */
@Override
public int getMode() {
	return 22;
	}

/**
 * Gets the description.
 */
@Override
public String getDescription() {
	// Same text as the panel title, read from the language settings with an English fallback.
	return getTitle();
	}

/**
 * Gets the description well formatted for the viewer.
 */
public static String getTitle() {
	String descr = Settings.getLanguage("ext_panorama.measure.control.panel.title.distance.perpendicular", "Perpendicular Distance");
	return descr;
	}

/**
 * Returns the ability of measuring when clicking at the map.
 */
@Override
public boolean acceptsMeasureClick() {
	return true;
	}

/**
 * Clears results.
 * @param what not used
 */
@Override
public void clearResults(int what) {
	crs = null;
	perpendicularLine = null;
	baseLine = null;
	labelValues.clear();
	// A cleared measurement starts out unsaved.
	this.saved = false;
	}

/**
 * Returns the info properties.
 * @param errorDisplay Error
 * @param exactPrecision When true, no error property is shown
 */
@Override
public ArrayList<InfoProperty> getInfoProperties(double errorDisplay, boolean exactPrecision) {
	//Gets the info properties.
	if (!hasResults()) {
		
		// Before results exist, the rows are listed empty in the same order as the filled rows
		// below, so the table layout does not shift once values arrive.
		ArrayList<InfoProperty> listTable = new ArrayList<InfoProperty>();
		listTable.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.xyz", "Distance XYZ")));
		listTable.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.xy", "Distance XY")));
		listTable.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.z", "Distance Z")));
		listTable.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.slope", "Slope")));
		measureManager.addLinearReferenceInfoProperty(listTable, true);
		measureManager.addCenterZRangeInfoProperty(listTable, true);
		if (!exactPrecision) {
			listTable.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error")));
			}
		else {
			listTable.add(InfoProperty.getDefaultInfoProperty());
			}
			
		//Pads the list table up to the maximum number of result labels.
		for (int i = listTable.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
			listTable.add(InfoProperty.getDefaultInfoProperty());
			}
		return listTable;
		}
	// These are strings already formatted by setLabels. They are never recomputed here.
	String distanceXYZ = labelValues.get("distanceXYZ");
	String distanceXY = labelValues.get("distanceXY");
	String distanceZ = labelValues.get("distanceZ");
	String slope = labelValues.get("slope");
		
	//Sets the info properties in a list (table).
	ArrayList<InfoProperty> listTable = new ArrayList<InfoProperty>();
	listTable.add(new InfoProperty("distanceXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.xyz", "Distance XYZ"), distanceXYZ, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
	listTable.add(new InfoProperty("distanceXY", Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.xy", "Distance XY"), distanceXY, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
	listTable.add(new InfoProperty("distanceZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.z", "Distance Z"), distanceZ, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
	listTable.add(new InfoProperty("slope", Settings.getLanguage("ext_panorama.measure.control.panel.label.slope", "Slope"), slope, "%"));
	measureManager.addLinearReferenceInfoProperty(listTable, false);
	measureManager.addCenterZRangeInfoProperty(listTable, false);
	if (!exactPrecision) {
		listTable.add(new InfoProperty("errorXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"), Numbers.doubleToString(errorDisplay, 3), ""));
		}
	else {
		listTable.add(InfoProperty.getDefaultInfoProperty());
		}
	// Pads up to MeasureManager.MAX_LABELS_RESULT. If the list is already that long, nothing is
	// added.
	for (int i = listTable.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
		listTable.add(InfoProperty.getDefaultInfoProperty());
		}
	
	//Returns all info properties.
	return listTable;
	}

/**
 * Sets the labels.
 */
@Override
public void setLabels() {
	// Precondition: crs and perpendicularLine are set. The map is cleared first so no value from
	// an earlier line survives a recomputation.
	labelValues.clear();
	//DistanceXYZ.
	double distanceXYZ = DrawUtil.getDistanceXYZ(crs, perpendicularLine);
	String valueDistanceXYZ = measureManager.getUnitValue1(distanceXYZ, 3, false);
	labelValues.put("distanceXYZ", valueDistanceXYZ);
	//DistanceXY.
	double distanceXY = DrawUtil.getDistanceXY(crs, perpendicularLine);
	String valueDistanceXY = measureManager.getUnitValue1(distanceXY, 3, false);
	labelValues.put("distanceXY", valueDistanceXY);
	//DistanceZ.
	double distanceZ = DrawUtil.getDistanceZ(crs, perpendicularLine);
	String valueDistanceZ = measureManager.getUnitValue1(distanceZ, 3, false);
	labelValues.put("distanceZ", valueDistanceZ);
	//Slope.
	double slope = DrawUtil.getSlope(crs, perpendicularLine);
	// "/" replaces slopes above 1000. A NaN slope also fails the comparison and shows "/".
	String valueSlope = "/";
	if (slope <= 1000) {
		valueSlope = Numbers.doubleToString(slope, 3);
		}
	labelValues.put("slope", valueSlope);
	//Sets the measurement's label position.
	CRSCoordinate bCoord = new CRSCoordinate(crs, perpendicularLine.getBounds().getCenter3D());
	measureManager.setBoundsCoordinate(bCoord);
	}

/**
 * Verifies if there are results.
 */
@Override
public boolean hasResults() {
	if (crs != null) {
		return true;
		}
	return false;
	}
	
/**
 * Draw the measurement in 3D.
 * @param g2 Graphics
 * @param viewer ViewerComponent
 * @param allPoints Points drawn in the current view
 * @param mps Measure points drawn in all views
 * @param viewDef Current view
 * @param displayCRS Display CRS Reference Code
 * @param mouseCoordinate Mouse coordinate in the World
 * @param mouse Mouse position in the viewer
 * @param maxViewerRect Maximum viewer rectangle (bounds)
 * @param attributes Graphic attributes
 * @param ctrlDown Not used by this measurement
 * @param shiftDown Not used by this measurement
 * @param altDown Not used by this measurement
 */
@Override
public void drawMeasurement(Graphics2D g2,
					ViewerComponent viewer,
					PointMeasurement[] allPoints,
					ViewerMeasurement[] mps,
					ViewProjection viewDef,
					String displayCRS,
					OPoint3D mouseCoordinate,
					Point mouse,
					Rectangle maxViewerRect,
					GraphicAttributes attributes, 
					boolean ctrlDown,
					boolean shiftDown,
					boolean altDown) {
	
	//Draws the baseLine and perpendicularLine of the perpendicular distance from the measurement. 
	//(The measurement has been saved so we want to draw).
	if (hasResults()) {
		// Computed or saved state: both lines are drawn from the stored copies, converted from the
		// internal CRS to the display CRS on each call, so a change of display CRS needs no
		// recomputation.
		SpatialObject baseLine3D = baseLine.transformCRS(crs, displayCRS);
		float lineStrokeInt1 = 1;
		float lineStrokeInt2 = 2;
		DrawGraphicsUtil.drawSpatialLine(baseLine3D, viewDef, g2, attributes.getPerpendicularColor(), lineStrokeInt1, lineStrokeInt2);
		SpatialObject perpendicularLine3D = perpendicularLine.transformCRS(crs, displayCRS);
		DrawGraphicsUtil.drawSpatialLine(perpendicularLine3D, viewDef, g2, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
		Coordinate coord = DrawUtil.getCoordinate(perpendicularLine3D, false);  //Draws the marker at the second position of the line.
		DrawGraphicsUtil.drawSpatialCoordinate(coord, viewDef, g2, attributes.getHandler(), attributes.getHandlerComposite());
		if (attributes.showLabels()) {
			String labelPerp = DrawUtil.getLabel(measureManager, labelValues, "distanceXYZ", 1);
			DrawGraphicsUtil.drawLineLabel(measureManager, perpendicularLine3D, viewDef, g2,  labelPerp,
					attributes.getTextColorLabels(),
					attributes.getFontLabels(), 
					attributes.getFillColorLabels(), 
					attributes.getFillCompositeLabels(), 
					attributes.getOutlineColorLabels(), 
					attributes.getOutlineCompositeLabels(), 
					attributes.getOutlineStrokeLabels()
					);
			}
		return;
		}
	
	//Computes the baseLine and perpendicularLine of the perpendicular distance from the measurement points. 
	// (The measurement has occurred but has not been saved yet).
	if (allPoints.length == 3) {
		// Third point placed: the result is computed here, inside the draw call, and stored. The
		// refresh then redraws through the hasResults branch above. If fewer than three world
		// positions come back, the code falls through to the preview branches below.
		ArrayList<OPoint3D> listCoords = DrawUtil.getWorldPositions(allPoints, displayCRS);
		if (listCoords.size() == 3) {
			OPoint3D p1 = listCoords.get(0);
			OPoint3D p2 = listCoords.get(1);
			OPoint3D p3 = listCoords.get(2);
			OLine3D ou = new OLine3D(p1, p2, true);
			// Foot of the perpendicular from p3 on the line p1-p2. Example: p1=(0,0,0),
			// p2=(10,0,0) and p3=(4,3,0) give p4=(4,0,0) and a perpendicular length of 3.
			OPoint3D p4 = ou.getProjectionPoint(p3);
			// crs must be set before setLabels, which reads it. Setting it also makes hasResults
			// true from here on.
			crs = MeasureManager.INTERN_CRS;
			// The same length value is passed in the previews below, so the stored base line
			// matches what was shown while picking.
			double baseLineLength = 1000;
			SpatialLine baseLine3D = DrawUtil.getGreenLine(p1, p2, baseLineLength);
			// Lines are built in the display CRS and stored in the internal CRS.
			baseLine = (SpatialLine)baseLine3D.transformCRS(displayCRS, crs);
			SpatialLine perpendicularLine3D = DrawUtil.createSpatialLineFromPointPair(p4, p3);
			perpendicularLine = (SpatialLine)perpendicularLine3D.transformCRS(displayCRS, crs);
			setLabels();
			measureManager.refresh(true);
			return;  //Ends.
			}
		}
		
	
	//Draws a green line with two points captured at the map.
	if (!measureManager.isMeasureIn1Viewer()) {
		// Two-viewer mode draws from the ViewerMeasurement array and then returns, so the
		// single-viewer preview below never runs in this mode.
		if (mps.length == 1) {
			DrawGraphicsUtil.drawLinesWhenMeasureIn2Viewers(mps, viewDef, g2, mouse, attributes.getPerpendicularColor(), 1, 2, 2);  //Draws a green line with the two points captured.
			}
		else if (mps.length == 2) {
			DrawGraphicsUtil.drawLineWhenMeasureIn2Viewers(mps[0], mps[1], viewDef, g2, attributes.getPerpendicularColor(), 1, 2);  //Draws a green line.
			if (mouse != null) {
				//Draws a perpendicular line through the mouse pressed point.
				DrawGraphicsUtil.drawPerpendicularLineWhenMeasureIn2ViewersMouse(mps[0], mps[1], viewDef, g2, mouse, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
				}
			}
		else if (mps.length == 3){
			//Draws a green line.
			DrawGraphicsUtil.drawLineWhenMeasureIn2Viewers(mps[0], mps[1], viewDef, g2, attributes.getPerpendicularColor(), 1, 2);
			//Draws a perpendicular line through the third selected point.
			DrawGraphicsUtil.drawPerpendicularLineWhenMeasureIn2Viewers2(mps[0], mps[1], viewDef, g2, mps[2], attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
			}
		// In this mode handles are drawn for every point count.
		DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(mps, viewDef, g2, maxViewerRect, attributes.getHandler(), attributes.getHandlerComposite());
		return;
		}

	//Draws a green line when only one point is selected.
	ArrayList<OPoint3D> listCoords = DrawUtil.getWorldPositions(allPoints, displayCRS);
	// Without a mouse coordinate the one-point preview is skipped.
	if ((mouseCoordinate != null) && (listCoords.size() == 1)) {
		OPoint3D p1 = listCoords.get(0);
		OPoint3D p2 = mouseCoordinate.copy(true);
		SpatialLine baseLine3D = DrawUtil.getGreenLine(p1, p2, 1000);  //Draws a vector.
		DrawGraphicsUtil.drawSpatialLine(baseLine3D, viewDef, g2, attributes.getPerpendicularColor(), 1, 2);
		return;  //Ends.
		}
			
	//Draws a green line and a perpendicular line when two points are selected.
	if (listCoords.size() == 2) {
		OPoint3D p1 = listCoords.get(0);
		OPoint3D p2 = listCoords.get(1);
		SpatialLine baseLine3D = DrawUtil.getGreenLine(p1, p2, 1000);  //Draws a vector.
		DrawGraphicsUtil.drawSpatialLine(baseLine3D, viewDef, g2, attributes.getPerpendicularColor(), 1, 2);
		// Without a mouse coordinate only the base line is drawn.
		if (mouseCoordinate != null) {
			OLine3D ou = new OLine3D(p1, p2, true);
			OPoint3D p4 = ou.getProjectionPoint(mouseCoordinate);
			SpatialLine perpendicularLine3D = DrawUtil.createSpatialLineFromPointPair(p4, mouseCoordinate);
			DrawGraphicsUtil.drawSpatialLine(perpendicularLine3D, viewDef, g2, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
			}
		}

	}

/**
 * Gets the CRS.
 */
@Override
public String getCRS() {
	return crs;
	}

/**
 * Tests if the number of points is sufficient to allow to finish the measurement.
 */
@Override
public boolean canStopMeasurement() {
	// Always false: the measurement is completed by the three-point computation in the draw
	// methods, not by a stop request.
	return false;
	}

/**
 * Tests the possibility of measurement on Map.
 */
@Override
public boolean isMeasureOnMap2DPossible() {
	return true;
	}

/**
 * Gets the actions possible for this measurement on Map.
 * @param measMap2DActions Class containing 2D measurement actions
 */
@Override
public void getMeasureMap2Actions(Measure2DActions measMap2DActions) {

	}

/**
 * Draws the measurement on Map.
 * @param g2 Graphics
 * @param mPoints Measure points
 * @param viewDef Current view definition
 * @param imageToPanelTrans Transform from image to panel
 * @param mouseCoordinate Mouse coordinate in the World
 * @param attributes Graphic attributes
 */
@Override
public void drawOnMap2D(Graphics2D g2,
							PointMeasurement[] mPoints,
							ViewDefinition viewDef,
							AffineTransform imageToPanelTrans,
							OPoint3D mouseCoordinate,
							GraphicAttributes attributes) {
	
	//Draws the baseLine and perpendicularLine of the perpendicular distance from the measurement. 
	//(The measurement has been saved so we want to draw).
	if (hasResults()) {
		// Same flow as drawMeasurement, but it uses the view definition's CRS and the
		// image-to-panel transform.
		SpatialObject baseLine3D = baseLine.transformCRS(crs, viewDef.getCRS());
		float lineStrokeInt1 = 1;
		float lineStrokeInt2 = 2;
		DrawGraphicsUtil.drawSpatialLineOnMap2D(baseLine3D, imageToPanelTrans, g2, attributes.getPerpendicularColor(), lineStrokeInt1, lineStrokeInt2);
		SpatialObject perpendicularLine3D = perpendicularLine.transformCRS(crs, viewDef.getCRS());
		DrawGraphicsUtil.drawSpatialLineOnMap2D(perpendicularLine3D, imageToPanelTrans, g2, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
		Coordinate coord = DrawUtil.getCoordinate(perpendicularLine3D, false);  //Draws the marker at the second position of the line.
		DrawGraphicsUtil.drawSpatialCoordinateOnMap2D(coord, imageToPanelTrans, g2, attributes.getHandler(), attributes.getHandlerComposite());
		if (attributes.showLabels()) {
			String labelPerp = DrawUtil.getLabel(measureManager, labelValues, "distanceXYZ", 1);
			DrawGraphicsUtil.drawLineLabelOnMap2D(perpendicularLine3D, imageToPanelTrans, g2,  labelPerp,
					attributes.getTextColorLabels(),
					attributes.getFontLabels(), 
					attributes.getFillColorLabels(), 
					attributes.getFillCompositeLabels(), 
					attributes.getOutlineColorLabels(), 
					attributes.getOutlineCompositeLabels(), 
					attributes.getOutlineStrokeLabels()
					);
			}
		return;
		}
	
	//Computes the baseLine and perpendicularLine when three points are selected.
	if (mPoints.length == 3) {
		String displayCRS = viewDef.getCRS();
		ArrayList<OPoint3D> listCoords = DrawUtil.getWorldPositions(mPoints, displayCRS);
		if (listCoords.size() == 3) {
			OPoint3D p1 = listCoords.get(0);
			OPoint3D p2 = listCoords.get(1);
			OPoint3D p3 = listCoords.get(2);
			OLine3D ou = new OLine3D(p1, p2, true);
			OPoint3D p4 = ou.getProjectionPoint(p3);
			this.crs = MeasureManager.INTERN_CRS;
			double baseLineLength = 1000;
			SpatialLine baseLine3D = DrawUtil.getGreenLine(p1, p2, baseLineLength);
			baseLine = (SpatialLine)baseLine3D.transformCRS(displayCRS, crs);
			SpatialLine perpendicularLine3D = DrawUtil.createSpatialLineFromPointPair(p4, p3);
			perpendicularLine = (SpatialLine)perpendicularLine3D.transformCRS(displayCRS, crs);
			setLabels();
			measureManager.refresh(true);
			return;  //Ends.
			}
		}

	//Draws a green line when only one point is selected.
	String crss = viewDef.getCRS();
	ArrayList<OPoint3D> listCoords = DrawUtil.getWorldPositions(mPoints, crss);
	if ((mouseCoordinate != null) && (listCoords.size() == 1)) {
		OPoint3D p1 = listCoords.get(0);
		// Unlike drawMeasurement, this uses the mouse coordinate directly without a copy.
		OPoint3D p2 = mouseCoordinate;
		SpatialLine line3D = DrawUtil.getGreenLine(p1, p2, 1000);  //Draws a vector.
		DrawGraphicsUtil.drawSpatialLineOnMap2D(line3D, imageToPanelTrans, g2, attributes.getPerpendicularColor(), 1, 2);
		return;  //Ends.
		}
			
	//Draws a green line and a perpendicular line when two points are selected.
	if (listCoords.size() == 2) {
		OPoint3D p1 = listCoords.get(0);
		OPoint3D p2 = listCoords.get(1);
		SpatialLine baseLine3D = DrawUtil.getGreenLine(p1, p2, 1000);  //Draws a vector.
		DrawGraphicsUtil.drawSpatialLineOnMap2D(baseLine3D, imageToPanelTrans, g2, attributes.getPerpendicularColor(), 1, 2);
		if (mouseCoordinate != null) {
			OLine3D ou = new OLine3D(p1, p2, true);
			OPoint3D p4 = ou.getProjectionPoint(mouseCoordinate);
			SpatialLine perpendicularLine3D = DrawUtil.createSpatialLineFromPointPair(p4, mouseCoordinate);
			DrawGraphicsUtil.drawSpatialLineOnMap2D(perpendicularLine3D, imageToPanelTrans, g2, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
			}
		}

	}

/**
 * Gets a SpatialObject from the entity.
 * @param displayCRS Display CRS Reference Code
 */
@Override
public SpatialObject getSpatialObject(String displayCRS) {
	if (hasResults()) {
		// Only the perpendicular line is exposed here; the base line is used for drawing only.
		return DrawUtil.getSpatialLineFromSpatialLine(perpendicularLine, crs, displayCRS);
		}
	return null;
	}

/**
 * Gets a SpatialObject from the entity.
 * @param type Spatial object type, not used.
 * @param displayCRS Display CRS Reference Code
 */
@Override
public SpatialObject getSpatialObject2(int type, String displayCRS) {
	return null;
	}

/**
 * Gets a ArrayList of SpatialObjects from the entity.
 * @param type Spatial object type, not used.
 * @param displayCRS Display CRS Reference Code
 */
@Override
public ArrayList<SpatialObject> getSpatialObjects(int type, String displayCRS) {
	if (hasResults()) {
		return DrawUtil.getListSpatialLineFromSpatialLine(perpendicularLine, crs, displayCRS);
		}
	return null;
	}

/**
 * Gets the list of objects detected by all these measurements.
 */
@Override
public ArrayList<DataSetObject> getDetectedFeatures() {
	return null;
	}	

/**
 * Checks when measuring in 2 viewers: makes sense to draw the handle.
 * It depends on the number of points selected during measuring.
 * @param mPointList List of measure points selected
 */
@Override
public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> mPointList) {
	// The handle makes sense only once all three points exist.
	if (mPointList.size() >= 3) {
		return true;
		}
	return false;
	}

/**
 * Test a point, if it's located on the handle.
 * @param mp Viewer component
 * @param mps Measure points drawn in the current views
 * @param e Mouse event
 */
@Override
public boolean canReplaceMeasureHandle(ViewerComponent mp, ViewerMeasurement[] mps, MouseEvent e) {
	// Reset first, so a stale index from an earlier call never survives a false return.
	handleIndex = -1;
	if (!hasResults()) {
		return false;
		}

	//Tests the redraw of the handle.
	String displayCRS = mp.getMapViewer().getViewCRS();
	SpatialObject line = perpendicularLine.transformCRS(crs, displayCRS);  //Takes the screen projection of the line for displaying.
	handleIndex = DrawUtil.hasMeasureHandle(line, mp, e);
	// Only index 1, the free end of the perpendicular line, can be dragged. The foot stays tied to
	// the base line.
	if ((handleIndex != -1) && (handleIndex == 1)) {
		return true;
		}
	return false;
	}

/**
 * Replaces a measure handle on an event.
 * @param mp Viewer component
 * @param mps Measure points drawn in the current view
 * @param e Mouse event
 */
@Override
public void replaceMeasureHandle(ViewerComponent mp, ViewerMeasurement[] mps, MouseEvent e) {
	if (!hasResults()) {
		return;
		}
				
	//Gets the handle and sets the new position (moves the associated point).
	OPoint3D newPoint3Dz = DrawUtil.getCurrentCursorPosition(mp, e.getX(), e.getY());
	// With no position under the cursor, the measurement is left unchanged.
	if (newPoint3Dz == null) {
		return;
		}
	
	String displayCRS = mp.getMapViewer().getViewCRS();
	// The projection is done in the view CRS, in which the cursor position is given. Both points
	// are then converted back to the internal CRS for storage.
	SpatialObject baseLine3D = baseLine.transformCRS(crs, displayCRS);  //The base line in the view CRS.
	OPoint3D baseP1 = DrawUtil.getPosition(baseLine3D, true);
	OPoint3D baseP2 = DrawUtil.getPosition(baseLine3D, false);
	OLine3D baseLine2 = new OLine3D(baseP1, baseP2, true);
	// Keeps the foot on the base line. With the base line from the example above, dragging the
	// free end to (4,5,0) leaves the foot at (4,0,0), giving a length of 5.
	OPoint3D projectionPoint = baseLine2.getProjectionPoint(newPoint3Dz);
	projectionPoint = CRSTransform.transformPoint(projectionPoint, displayCRS, crs);
	OPoint3D point2 = CRSTransform.transformPoint(newPoint3Dz, displayCRS, crs);
	this.perpendicularLine = DrawUtil.createSpatialLineFromPointPair(projectionPoint, point2);
	// An edited measurement counts as unsaved until setSaved is called again.
	this.saved = false;
	// Labels are refreshed here because the drag changes the perpendicular line without passing
	// through the draw-time computation.
	setLabels();
	}

/**
 * Tests a point, if it's located on the line.
 * @param mp Viewer component
 * @param e Mouse event
 */
@Override
public boolean canRemoveMeasureHandle(ViewerComponent mp, MouseEvent e) {
return false;
	}

/**
 * Removes a measure handle on an event.
 * @param mp Viewer component
 * @param e Mouse event
 */
@Override
public void removeMeasureHandle(ViewerComponent mp, MouseEvent e) {

	}

/**
 * Tests if the number of points is sufficient to allow finishing measurement after a double click.
 * @param mPoints Measure points drawn in the current view
 */
@Override
public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> mPoints) {
	return false;
	}

/**
 * Test a point if its located on the line.
 * @param mp Viewer component
 * @param mps Measure points drawn in all views
 * @param e Mouse event
 * @return true needs to redraw
 */
@Override
public boolean aboveLineSegment(ViewerComponent mp, ViewerMeasurement[] mps, MouseEvent e) {
	return false;
	}

/**
 * Adds a point between two points of the measurement.
 * @param mp MapViewer
 * @param mps Measure points drawn in the current view
 * @param e Mouse event
 */
@Override
public boolean addPointWhenAboveLineSegment(MapViewer mp, ViewerMeasurement[] mps, MouseEvent e) {
	return false;
	}

/**
 * Sets on saved.
 */
@Override
public void setSaved() {
	this.saved = true;
	}

/**
 * Tests if the measurement has been saved.
 */
@Override
public boolean isSaved() {
	return saved;
	}

/**
 * Sets a new spatial object.
 * @param displayCRS Display CRS Reference Code
 * @param object Spatial object
 */
@Override
public void setNewSpatialObject(String displayCRS, SpatialObject object) {

	}

/**
 * Called when the measure options have changed.
 */
@Override
public void changedMeasureOptions() {

	}

/**
 * Gets the display box.
 * @param displayCRS Display CRS Reference Code
 */
@Override
public SpatialBox getDisplayBox(String displayCRS) {
	return null;
	}

/**
 * Sets the display box.
 * @param box Spatial box
 */
@Override
public void setDisplayBox(SpatialBox box) {

	}

/**
 * Creates a point cloud selection.
 */
@Override
public void createPointCloudSelection() {

	}

/**
 * Gets the display handles.
 * @param viewerId Id of the viewer
 */
@Override
public DisplayHotspotList getDisplayHandles(String viewerId) {
	return null;
	}

/**
 * Gets the pixel points.
 */
@Override
public ArrayList<OPoint3D> getPixelPoints() {
	return null;
	}

/**
 * Gets an attribute Formula.
 * @param attributeId Attribute Id
 * @param displayCRS Projection used at the display to draw the measurement.
 * @param viewer MapViewer
 */
@Override
public Double getAttributeFormula(int attributeId, String displayCRS, MapViewer viewer) {
	
	// Every attribute is null until a result exists. Ids not handled below also give null.
	if (!hasResults()) {
		return null;
		}
	
	//Start point of the perpendicular line.
	if (attributeId == 11) {
		// Position true is the foot on the base line.
		return new Double(DisplayCRSUtil.getPointX(crs, DrawUtil.getPosition(perpendicularLine, true), displayCRS));
		}
	else if (attributeId == 12) {
		return new Double(DisplayCRSUtil.getPointY(crs, DrawUtil.getPosition(perpendicularLine, true), displayCRS));
		}
	else if (attributeId == 13) {
		return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPosition(perpendicularLine, true), displayCRS));
		}
	else if (attributeId == 17) {
		return DrawUtil.getGroundHeight(viewer, DisplayCRSUtil.getPointZ(crs, DrawUtil.getPosition(perpendicularLine, true), displayCRS));
		}
	
	//End point of the perpendicular line.
	else if (attributeId == 21) {
		// Position false is the free end.
		return new Double(DisplayCRSUtil.getPointX(crs, DrawUtil.getPosition(perpendicularLine, false), displayCRS));
		}
	else if (attributeId == 22) {
		return new Double(DisplayCRSUtil.getPointY(crs, DrawUtil.getPosition(perpendicularLine, false), displayCRS));
		}
	else if (attributeId == 23) {
		return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPosition(perpendicularLine, false), displayCRS));
		}
	else if (attributeId == 27) {
		return DrawUtil.getGroundHeight(viewer, DisplayCRSUtil.getPointZ(crs, DrawUtil.getPosition(perpendicularLine, false), displayCRS));
		}
	
	//Distances.
	else if (attributeId == 31) {
		return DrawUtil.getDistanceXYZ(crs, perpendicularLine);
		}
	else if (attributeId == 32) {
		return DrawUtil.getDistanceXY(crs, perpendicularLine);
		}
	else if (attributeId == 33) {
		return DrawUtil.getDistanceX(crs, perpendicularLine);
		}
	else if (attributeId == 34) {
		return DrawUtil.getDistanceY(crs, perpendicularLine);
		}
	else if (attributeId == 35) {
		return DrawUtil.getDistanceZ(crs, perpendicularLine);
		}
	
	//Lengths in the internal CRS.
	else if (attributeId == 41) {
		// Lengths are taken in MeasureManager.INTERN_CRS rather than in the display CRS.
		return DrawUtil.getLengthXYZ(crs, perpendicularLine, MeasureManager.INTERN_CRS);
		}
	else if (attributeId == 42) {
		return DrawUtil.getLengthXY(crs, perpendicularLine, MeasureManager.INTERN_CRS);
		}
	else if (attributeId == 43) {
		return DrawUtil.getLengthZ(crs, perpendicularLine, MeasureManager.INTERN_CRS);
		}
	
	else if (attributeId == 51) {
		return null;  
		}
	else if (attributeId == 52) {
		return null;
		}
	
	//Slope.
	else if (attributeId == 61) {
		return DrawUtil.getSlope(crs, perpendicularLine);
		}
	else if (attributeId == 62) {
		return DrawUtil.getSlant(crs, perpendicularLine);
		}

	else if (attributeId == 63) {
		return null;
		}
	else if (attributeId == 64) {
		return null;
		}
	else if (attributeId == 65) {
		return null;
		}
	
	//Values provided by the measure manager.
	else if (attributeId == 67) {
		// Linear reference and center Z values come from the measure manager, not from this
		// measurement's lines.
		return measureManager.getLinearReferenceAttributeFormulaLength();
		}
	else if (attributeId == 68) {
		return null;
		}
	else if (attributeId == 69) {
		return null;
		}
	else if (attributeId == 70) {
		return null;
		}
	else if (attributeId == 71) {
		return null;
		}
	else if (attributeId == 72) {
		return null;
		}
	else if (attributeId == 73) {
		return null;
		}
	else if (attributeId == 74) {
		return null;
		}
	else if (attributeId == 75) {
		return null;
		}
	else if (attributeId == 76) {
		return measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();
		}
	else if (attributeId == 77) {
		return measureManager.getLinearReferenceAttributeFormulaDistanceXY();
		}
	else if (attributeId == 78) {
		return measureManager.getLinearReferenceAttributeFormulaDistanceZ();
		}
	else if (attributeId == 79) {
		return measureManager.getLinearReferenceAttributeFormulaTimestamp();
		}
	
	else if (attributeId == 80) {
		return measureManager.getCenterZRangeAttributeFormula();
		}
	else if (attributeId == 81) {
		return measureManager.getCenterZMinAttributeFormula();
		}
	else if (attributeId == 82) {
		return measureManager.getCenterZMaxAttributeFormula();
		}
		
	else if (attributeId == 83) {
		return null;
		}
	else if (attributeId == 84) {
		return null;
		}
	else if (attributeId == 85) {
		return null;
		}
	else if (attributeId == 86) {
		return null;
		}
	else if (attributeId == 87) {
		return null;
		}
	else if (attributeId == 88) {
		return null;
		}
	else if (attributeId == 89) {
		return null;
		}
	else if (attributeId == 90) {
		return null;
		}
	else if (attributeId == 91) {
		return null;
		}
	else if (attributeId == 92) {
		return null;
		}
	else if (attributeId == 93) {
		return null;
		}
	else if (attributeId == 94) {
		return null;
		}
	else if (attributeId == 95) {
		return null;
		}
	else if (attributeId == 96) {
		return null;
		}
	else if (attributeId == 97) {
		return null;
		}
	else if (attributeId == 98) {
		return null;
		}
	else if (attributeId == 99) {
		return null;
		}
	else if (attributeId == 100) {
		return null;
		}
	else if (attributeId == 101) {
		return null;
		}
	else if (attributeId == 102) {
		return null;
		}
	else if (attributeId == 103) {
		return null;
		}
	else if (attributeId == 104) {
		return null;
		}
	else if (attributeId == 105) {
		return null;
		}
	else if (attributeId == 106) {
		return null;
		}
	else if (attributeId == 107) {
		return null;
		}
	else if (attributeId == 108) {
		return null;
		}
	else if (attributeId == 109) {
		return null;
		}
	else if (attributeId == 110) {
		return null;
		}
	else if (attributeId == 111) {
		return null;
		}
	else if (attributeId == 112) {
		return null;
		}
	else if (attributeId == 113) {
		return null;
		}
	else if (attributeId == 114) {
		return null;
		}
	else if (attributeId == 115) {
		return null;
		}
	else if (attributeId == 116) {
		return null;
		}
	else if (attributeId == 117) {
		return null;
		}
	else if (attributeId == 118) {
		return null;
		}
	else if (attributeId == 119) {
		return null;
		}
	else if (attributeId == 120) {
		return null;
		}
	else if (attributeId == 121) {
		return null;
		}
	else if (attributeId == 122) {
		return null;
		}
	else if (attributeId == 123) {
		return null;
		}
	else if (attributeId == 124) {
		return null;
		}
	else if (attributeId == 125) {
		return null;
		}
	else if (attributeId == 126) {
		return null;
		}
	else if (attributeId == 127) {
		return null;
		}
	else if (attributeId == 128) {
		return null;
		}
	else if (attributeId == 129) {
		return null;
		}
	else if (attributeId == 130) {
		return null;
		}
	else if (attributeId == 131) {
		return null;
		}
	else if (attributeId == 132) {
		return null;
		}
	else if (attributeId == 133) {
		return null;
		}
	else if (attributeId == 134) {
		return null;
		}
	else if (attributeId == 135) {
		return null;
		}
	else if (attributeId == 136) {
		return null;
		}
	
	else if (attributeId == 138) {
		return null;
		}

	return null;
		
	}

/**
 * Gets an attribute Formula when Integer.
 * @param attributeId Attribute Id
 */
@Override
public Integer getAttributeFormulaInt(int attributeId) {
	
	// Every value is null, with or without results.
	if (!hasResults()) {
		return null;
		}
	
	if (attributeId == 137) {
		return null;
		}
	
	return null;
		
	}

/**
 * Gets all the attribute functions.
 */
public static ArrayList<Integer> getMeasureAttributeFunctions() {
	return null;
	}


}
