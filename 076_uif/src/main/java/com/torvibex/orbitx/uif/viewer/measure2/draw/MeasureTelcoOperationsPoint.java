/*
 * Holds one measured point for the measurement tools. The point comes from the first single
 * measurement that drawMeasurement sees, or from a SpatialPoint passed to setNewSpatialObject.
 * Either way it is converted into MeasureManager.INTERN_CRS and kept in point3D, and setting
 * crsName marks that a result exists. Info rows, handle drawing in 3D and on the 2D map, spatial
 * objects and attribute formulas all transform that stored point on demand into the CRS the caller
 * asks for. setLabels pushes the point to the MeasureManager as its bounds coordinate and must run
 * only after point3D is set. clearResults resets all four fields, setSaved raises savedFlag, and
 * moving the handle lowers it again.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.system.util.DisplayCRSUtil;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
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
 * Draw a new point.
 */
public class MeasureTelcoOperationsPoint extends MeasureControl {

	/** MeasureManager */
	private MeasureManager measureManager;
	/** CRS name */
	private String crsName;
	/** 3D point */
	private OPoint3D point3D;
	/** Table with labels */
	private HashMap<String, String> labelCache;

	/** True if the measurement has been saved */
	private boolean savedFlag;


	/**
	 * Creates an instance of a new measurement
	 * @param measureManager {@link MeasureManager}
	 */
	public MeasureTelcoOperationsPoint(MeasureManager measureManager) {
		// The manager is kept for formatting, info rows, bounds and refreshes; it is not
		// null-checked here, so a null argument fails at its first use.
		this.measureManager = measureManager;
		// Created once and never reassigned, only cleared by clearResults and setLabels, so the
		// field is never null.
		this.labelCache = new HashMap<String, String>();
	}

	/**
	 * @see MeasureControl
	 */
	@Override
	public int getType() {
		return MeasureControlType.POINT;
	}

	/**
	 * @see MeasureControl
	 */
	@Override
	public int getMeasureType() {
		return 1;
	}

	/**
	 * @see MeasureControl
	 */
	@Override
	public int getMode() {
		return 62;
	}

	/**
	 * @see MeasureControl
	 */
	@Override
	public String getDescription() {
		return getTitle();
	}

	/**
	 * Static so the title can be read without an instance; getDescription returns the same text.
	 */
	public static String getTitle() {
		return Settings.getLanguage("ext_panorama.measure.control.panel.title.telco_operations_point", "Telco Operations Point");
	}

	/**
	 * This MeasureControl accepts a mouse click on its handles
	 * @see MeasureControl
	 */
	@Override
	public boolean acceptsMeasureClick() {
		return true;
	}

	/**
	 * @see MeasureControl
	 */
	@Override
	public void clearResults(int what) {
		//Reset measurements for next draw
		this.crsName = null;
		// Setting crsName back to null is what makes hasResults false, so the next drawMeasurement
		// captures a fresh point. The what argument is not consulted, and the whole state is
		// reset.
		this.point3D = null;
		this.labelCache.clear();
		// A freshly captured point starts unsaved.
		this.savedFlag = false;
	}

	/**
	 * @see MeasureControl
	 */
	@Override
	public ArrayList<InfoProperty> getInfoProperties(double totalError, boolean noTotalErrorComputedInCase0) {
		// Without a point, the method returns blank X, Y and Z rows plus the manager's placeholder
		// rows, so the panel keeps the same row layout as when a result exists.
		if (!hasResults()) {
			ArrayList<InfoProperty> list = new ArrayList<InfoProperty>();
			list.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.x", "X")));
			list.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.y", "Y")));
			list.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.z", "Z")));

			// Passing true here and false in the filled branch below is the only difference
			// between the two pairs of manager calls.
			measureManager.addLinearReferenceInfoProperty(list, true);
			measureManager.addCenterZRangeInfoProperty(list, true);

			// When the caller says no total error was computed, a default row takes the place of
			// the Error row, so the row count stays the same.
			if (!noTotalErrorComputedInCase0) {
				list.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error")));
			}
			else {
				list.add(InfoProperty.getDefaultInfoProperty());
			}
			// Pads with default rows up to MeasureManager.MAX_LABELS_RESULT. For example, a list
			// of 7 rows with a maximum of 10 gets three defaults appended; a list already at or
			// past the maximum is returned as it is.
			int j = list.size();
			for (; j < MeasureManager.MAX_LABELS_RESULT; j++) {
				list.add(InfoProperty.getDefaultInfoProperty());
			}

			return list;
		}

		// The horizontal and vertical CRS may differ, so the stored point is transformed twice: X
		// and Y are taken from the horizontal result and Z from the vertical one.
		String crsHorizontal = DrawUtil.getHorizontalCRS(measureManager);
		String crsVertical = DrawUtil.getVerticalCRS(measureManager);

		OPoint3D transformedPointHorizontal = CRSTransform.transformPoint(point3D, this.crsName, crsHorizontal);
		OPoint3D transformedPointVertical = CRSTransform.transformPoint(point3D, this.crsName, crsVertical);

		//Format z value for vertical CRS
		double dz = measureManager.getZValue(transformedPointVertical.getZ());
		// X and Y use the decimal count UnitManager gives for the horizontal CRS, while Z is
		// always formatted with 3 decimals after the manager's Z adjustment.
		ArrayList<InfoProperty> list = new ArrayList<InfoProperty>();
		list.add(new InfoProperty("x", Settings.getLanguage("ext_panorama.measure.control.panel.label.x", "X"), measureManager.formatOrdinate(transformedPointHorizontal
				.getX(), UnitManager.getDecimalsWithCRS(crsHorizontal)), ""));
		list.add(new InfoProperty("y", Settings.getLanguage("ext_panorama.measure.control.panel.label.y", "Y"), measureManager.formatOrdinate(transformedPointHorizontal
				.getY(), UnitManager.getDecimalsWithCRS(crsHorizontal)), ""));
		list.add(new InfoProperty("z", Settings.getLanguage("ext_panorama.measure.control.panel.label.z", "Z"), measureManager.formatOrdinate(dz,
			   3), ""));

		measureManager.addLinearReferenceInfoProperty(list, false);
		measureManager.addCenterZRangeInfoProperty(list, false);

		// The total error is printed with 3 decimals; when it is skipped, a default row keeps the
		// layout unchanged.
		if (!noTotalErrorComputedInCase0) {
			list.add(new InfoProperty("errorXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"),
			  	Numbers.doubleToString(totalError, 3), ""));
		}
		else {
			list.add(InfoProperty.getDefaultInfoProperty());
		}
		// Same padding rule as in the empty branch, so both branches return lists of at least
		// MAX_LABELS_RESULT rows.
		int j = list.size();
		for (; j < MeasureManager.MAX_LABELS_RESULT; j++) {
			list.add(InfoProperty.getDefaultInfoProperty());
		}

		return list;
	}

	/**
	 * @see MeasureControl#setLabels()
	 */
	@Override
	public void setLabels() {
		// Requires point3D to be set, because its coordinate is read without a check. Every call
		// in this class happens right after the point is assigned, or after hasResults confirmed
		// it.
		labelCache.clear();
		measureManager.setBoundsCoordinate(new CRSCoordinate(crsName, point3D.getCoordinate()));
	}

	/**
	 * A result exists exactly when crsName is set. crsName and point3D are assigned together
	 * everywhere in this class, so point3D is non-null whenever this returns true.
	 */
	@Override
	public boolean hasResults() {
		//Not enough measures
		if (crsName == null) {
			return false;
		}
		return true;
	}

	/**
	 * Draw this point on the viewer in 3D
	 * @see MeasureControl
	 */
	@Override
	public void drawMeasurement(Graphics2D g, ViewerComponent viewerComponent, PointMeasurement[] measurements,
							  ViewerMeasurement[] viewerMeasurements, ViewProjection viewProjection,
							  String displayCRSCode, OPoint3D mouseWorld, Point mouse,
							  Rectangle viewSize, GraphicAttributes graphicAttributes,
							  boolean ctrlDown, boolean shiftDown, boolean altDown) {
		// With a result, only the stored point is drawn: it becomes a handle image at its position
		// transformed into the viewer's display CRS.
		if (hasResults()) {
			OPoint3D transformedPoint = CRSTransform.transformPoint(point3D, this.crsName, displayCRSCode);
			DrawGraphicsUtil.drawHandleImageWithWorldPosition(transformedPoint, viewProjection, g, viewSize,
					graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
		}
		else {//Not enough measures
			// A point is captured only when exactly one pending measurement exists. With zero or
			// several, nothing is stored, and handles from other viewers are drawn unless the
			// manager measures in a single viewer.
			if (measurements.length != 1) {
				if (!measureManager.isMeasureIn1Viewer()) {
					//Draw handles for all measurements in other viewers
					DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(viewerMeasurements, viewProjection, g,
							viewSize, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
				}
			}
			else {
				// If the single measurement yields exactly one world position, that position
				// becomes the result. Otherwise the control stays empty and falls back to drawing
				// handles from other viewers.
				ArrayList<OPoint3D> worldPositions = DrawUtil.getWorldPositions(measurements, displayCRSCode);
				if (worldPositions.size() == 1) {
					crsName = MeasureManager.INTERN_CRS;
					// The position is converted from the display CRS into the internal CRS, so
					// every later transform starts from the same fixed system whatever viewer
					// captured it.
					point3D = CRSTransform.transformPoint(worldPositions.get(0), displayCRSCode, this.crsName);
					// Capture happens during painting. Both fields are set before setLabels, which
					// needs the point, and the manager refresh then updates everything that
					// depends on the new result.
					setLabels();
					//Set Measure in MeasureManager
					measureManager.refresh(true);
				}
				else if (!measureManager.isMeasureIn1Viewer()) {
					//Draw handles for all measurements in other viewers
					DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(viewerMeasurements, viewProjection, g,
							viewSize, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
				}
			}
		}
	}

	/**
	 * @see MeasureControl
	 */
	@Override
	public String getCRS() {
		// Null until a point exists; once set, it is always the internal CRS name and never a
		// display CRS.
		return crsName;
	}

	/**
	 * @see MeasureControl
	 */
	@Override
	public boolean canStopMeasurement() {
		return false;
	}

	/**
	 * @see MeasureControl
	 */
	@Override
	public boolean isMeasureOnMap2DPossible() {
		// Always false, although drawOnMap2D still paints an existing point on the 2D map.
		return false;
	}

	/**
	 * @see MeasureControl
	 */
	@Override
	public void getMeasureMap2Actions(Measure2DActions actions) {
		//Not implemented yet
	}

	/**
	 * @see MeasureControl
	 */
	@Override
	public void drawOnMap2D(Graphics2D g, PointMeasurement[] measurements, ViewDefinition viewDefinition,
						  AffineTransform coordinateTransform, OPoint3D displayOrigin, GraphicAttributes graphicAttributes) {
		// Without a point nothing is painted. With one, the point is transformed into the 2D
		// view's CRS and handed, with coordinateTransform, to the drawing helper.
		if (hasResults()) {
			OPoint3D transformedPoint = CRSTransform.transformPoint(point3D, this.crsName, viewDefinition.getCRS());
			DrawGraphicsUtil.drawImageOnMap2D(g, coordinateTransform, transformedPoint, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
		}
		//else nothing to do
	}

	/**
	 * Returns spatial object in displayCRSCode
	 * @see MeasureControl
	 */
	@Override
	public SpatialObject getSpatialObject(String displayCRSCode) {
		// Returns null rather than an empty object when no point exists, so callers must check the
		// result.
		if (hasResults())
			return DrawUtil.getSpatialPointFrom3DPoint(this.point3D, this.crsName, displayCRSCode);
		else
			return null;
	}

	/**
	 * Always return null
	 * @see MeasureControl
	 */
	@Override
	public SpatialObject getSpatialObject2(int type, String displayCRSCode) {
		// Only a single spatial object exists for this control, so the secondary object is never
		// provided.
		return null;
	}

	/**
	 * Return this measure as an ArrayList of SpatialObjects
	 * @see MeasureControl
	 */
	@Override
	public ArrayList<SpatialObject> getSpatialObjects(int type, String displayCRSCode) {
		// Same null-when-empty rule as getSpatialObject; the type argument is not used.
		if (hasResults())
			return DrawUtil.getListSpatialPointFrom3DPoint(this.point3D, this.crsName, displayCRSCode);
		else
			return null;
	}

	/**
	 * Always return null
	 * @see MeasureControl
	 */
	@Override
	public ArrayList<DataSetObject> getDetectedFeatures() {
		return null;
	}

	/**
	 * @see MeasureControl
	 */
	@Override
	public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> viewerMeasurements) {
		// Any non-empty list is accepted, so one measurement from another viewer is enough for
		// this control.
		if (viewerMeasurements.size() > 0)
			return true;
		else
			return false;
	}

	/**
	 * @see MeasureControl
	 */
	@Override
	public boolean canReplaceMeasureHandle(ViewerComponent viewerComponent, ViewerMeasurement[] viewerMeasurements,
										 MouseEvent e) {
		if (!hasResults())
			return false;

		// The hit test runs in the viewer's own view CRS, so the stored point is transformed into
		// it before it is compared with the mouse event.
		String displayCRSCode = viewerComponent.getMapViewer().getViewCRS();
		OPoint3D displayCRSPoint3D = CRSTransform.transformPoint(point3D, this.crsName, displayCRSCode);

		return DrawUtil.checkMeasurement(viewerComponent, e, displayCRSPoint3D);
	}

	/**
	 * Replace the position of this point
	 * @see MeasureControl
	 */
	@Override
	public void replaceMeasureHandle(ViewerComponent viewerComponent, ViewerMeasurement[] viewerMeasurements,
								   MouseEvent e) {
		if (!hasResults())
			return;

		// The stored point, its CRS and the mouse position go to DrawUtil. This method does not
		// reassign point3D itself, so any move of the point must come through that call.
		DrawUtil.replaceMeasureHandlePoint(this.point3D, this.crsName, viewerComponent, e.getPoint());

		// A moved point no longer matches what was saved, so the saved state is dropped before the
		// labels and bounds are refreshed.
		this.savedFlag = false;

		//Set Measure in MeasureManager
		setLabels();
	}

	/**
	 * @see MeasureControl
	 */
	@Override
	public boolean canRemoveMeasureHandle(ViewerComponent viewerComponent, MouseEvent e) {
		// A single point has no removable handle, no double-click stop and no line segments, so
		// these queries all answer false and removeMeasureHandle does nothing.
		return false;
	}

	/**
	 * @see MeasureControl
	 */
	@Override
	public void removeMeasureHandle(ViewerComponent viewerComponent, MouseEvent e) {
	}

	/**
	 * @see MeasureControl
	 */
	@Override
	public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> viewerMeasurementsList) {
		return false;
	}

	/**
	 * @see MeasureControl
	 */
	@Override
	public boolean aboveLineSegment(ViewerComponent viewerComponent, ViewerMeasurement[] viewerMeasurements, MouseEvent e) {
		return false;
	}

	/**
	 * @see MeasureControl
	 */
	@Override
	public boolean addPointWhenAboveLineSegment(MapViewer mapViewer, ViewerMeasurement[] viewerMeasurements, MouseEvent e) {
		return false;
	}

	/**
	 * @see MeasureControl
	 */
	@Override
	public void setSaved() {
		// Besides this method, only clearResults and replaceMeasureHandle change the flag;
		// setNewSpatialObject leaves it as it was.
		this.savedFlag = true;
	}

	@Override
	public boolean isSaved() {
		return savedFlag;
	}

	/**
	 * Only a SpatialPoint is accepted. Any other SpatialObject, or null, is ignored and leaves the
	 * current point and CRS unchanged. The first coordinate of the point, transformed from
	 * displayCRSCode into the internal CRS, becomes point3D.
	 */
	@Override
	public void setNewSpatialObject(String displayCRSCode, SpatialObject spatialObject) {
		if (spatialObject instanceof SpatialPoint) {
			this.crsName = MeasureManager.INTERN_CRS;
			spatialObject = spatialObject.transformCRS(displayCRSCode, this.crsName);
			this.point3D = OPoint3D.fromCoordinate(((SpatialPoint) spatialObject).getCoordinate(0), true);
			//Set labels
			setLabels();
		}
		//else do nothing
	}

	@Override
	public void changedMeasureOptions() {
		//Nothing to do
	}

	/**
	 * No display box is kept, so this returns null and setDisplayBox ignores its argument.
	 */
	@Override
	public SpatialBox getDisplayBox(String displayCRSCode) {
		return null;
	}

	@Override
	public void setDisplayBox(SpatialBox spatialBox) {
		//Nothing to do
	}

	@Override
	public void createPointCloudSelection() {
		//Nothing to do
	}

	/**
	 * Returns null rather than an empty list; callers must handle the absence of display handles
	 * and pixel points.
	 */
	@Override
	public DisplayHotspotList getDisplayHandles(String viewerId) {
		//Nothing to do
		return null;
	}

	@Override
	public ArrayList<OPoint3D> getPixelPoints() {
		//Nothing to do
		return null;
	}

	/**
	 * Only the point coordinates, the ground height, the linear reference and the center Z range
	 * attributes have a value for this measurement.
	 */
	@Override
	public Double getAttributeFormula(int attributeNumber, String displayCRSCode, MapViewer mapViewer) {
		// Without a point every attribute is null. Only 11, 12 and 13 (X, Y and Z in
		// displayCRSCode), 17 (ground height at that Z), 67 and 76 to 79 (linear reference values
		// from the manager) and 80 to 82 (center Z values) return something; every other number,
		// listed or not, yields null.
		if (!hasResults())
			return null;

		if (attributeNumber == 11) {
			// Coordinates are read in the caller's display CRS, not the internal one, so the same
			// point gives different values in views with different CRSs.
			return new Double(DisplayCRSUtil.getPointX(this.crsName, point3D, displayCRSCode));
		}
		else if (attributeNumber == 12) {
			return new Double(DisplayCRSUtil.getPointY(this.crsName, point3D, displayCRSCode));
		}
		else if (attributeNumber == 13) {
			return new Double(DisplayCRSUtil.getPointZ(this.crsName, point3D, displayCRSCode));
		}
		else if (attributeNumber == 17)
			return DrawUtil.getGroundHeight(mapViewer, DisplayCRSUtil.getPointZ(this.crsName, point3D, displayCRSCode));
		else if (attributeNumber == 21) {
			return null;
		}
		else if (attributeNumber == 22) {
			return null;
		}
		else if (attributeNumber == 23) {
			return null;
		}
		else if (attributeNumber == 27) {
			return null;
		}
		else if (attributeNumber == 31) {
			return null;
		}
		else if (attributeNumber == 32) {
			return null;
		}
		else if (attributeNumber == 33) {
			return null;
		}
		else if (attributeNumber == 34) {
			return null;
		}
		else if (attributeNumber == 35) {
			return null;
		}
		else if (attributeNumber == 41) {
			return null;
		}
		else if (attributeNumber == 42) {
			return null;
		}
		else if (attributeNumber == 43) {
			return null;
		}
		else if (attributeNumber == 51) {
			return null;
		}
		else if (attributeNumber == 52) {
			return null;
		}
		else if (attributeNumber == 61) {
			return null;
		}
		else if (attributeNumber == 62) {
			return null;
		}
		else if (attributeNumber == 63) {
			return null;
		}
		else if (attributeNumber == 64) {
			return null;
		}
		else if (attributeNumber == 65) {
			return null;
		}
		else if (attributeNumber == 67) {
			// Linear reference values come straight from the manager; they do not read point3D,
			// only the earlier check that a point exists.
			return measureManager.getLinearReferenceAttributeFormulaLength();
		}
		else if (attributeNumber == 68) {
			return null;
		}
		else if (attributeNumber == 69) {
			return null;
		}
		else if (attributeNumber == 70) {
			return null;
		}
		else if (attributeNumber == 71) {
			return null;
		}
		else if (attributeNumber == 72) {
			return null;
		}
		else if (attributeNumber == 73) {
			return null;
		}
		else if (attributeNumber == 74) {
			return null;
		}
		else if (attributeNumber == 75) {
			return null;
		}
		else if (attributeNumber == 76) {
			// Distances and the timestamp for 76 to 79 are likewise delegated to the manager
			// without using the stored point.
			return measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();
		}
		else if (attributeNumber == 77) {
			return measureManager.getLinearReferenceAttributeFormulaDistanceXY();
		}
		else if (attributeNumber == 78) {
			return measureManager.getLinearReferenceAttributeFormulaDistanceZ();
		}
		else if (attributeNumber == 79) {
			return measureManager.getLinearReferenceAttributeFormulaTimestamp();
		}
		else if (attributeNumber == 80)
			return measureManager.getCenterZRangeAttributeFormula();
		else if (attributeNumber == 81)
			return measureManager.getCenterZMinAttributeFormula();
		else if (attributeNumber == 82)
			return measureManager.getCenterZMaxAttributeFormula();
		else if (attributeNumber == 83) {
			return null;
		}
		else if (attributeNumber == 84) {
			return null;
		}
		else if (attributeNumber == 85) {
			return null;
		}
		else if (attributeNumber == 86) {
			return null;
		}
		else if (attributeNumber == 87) {
			return null;
		}
		else if (attributeNumber == 88) {
			return null;
		}
		else if (attributeNumber == 89) {
			return null;
		}
		else if (attributeNumber == 90) {
			return null;
		}
		else if (attributeNumber == 91) {
			return null;
		}
		else if (attributeNumber == 92) {
			return null;
		}
		else if (attributeNumber == 93) {
			return null;
		}
		else if (attributeNumber == 94) {
			return null;
		}
		else if (attributeNumber == 95) {
			return null;
		}
		else if (attributeNumber == 96) {
			return null;
		}
		else if (attributeNumber == 97) {
			return null;
		}
		else if (attributeNumber == 98) {
			return null;
		}
		else if (attributeNumber == 99) {
			return null;
		}
		else if (attributeNumber == 100) {
			return null;
		}
		else if (attributeNumber == 101) {
			return null;
		}
		else if (attributeNumber == 102) {
			return null;
		}
		else if (attributeNumber == 103) {
			return null;
		}
		else if (attributeNumber == 104) {
			return null;
		}
		else if (attributeNumber == 105) {
			return null;
		}
		else if (attributeNumber == 106) {
			return null;
		}
		else if (attributeNumber == 107) {
			return null;
		}
		else if (attributeNumber == 108) {
			return null;
		}
		else if (attributeNumber == 109) {
			return null;
		}
		else if (attributeNumber == 110) {
			return null;
		}
		else if (attributeNumber == 111) {
			return null;
		}
		else if (attributeNumber == 112) {
			return null;
		}
		else if (attributeNumber == 113) {
			return null;
		}
		else if (attributeNumber == 114) {
			return null;
		}
		else if (attributeNumber == 115) {
			return null;
		}
		else if (attributeNumber == 116) {
			return null;
		}
		else if (attributeNumber == 117) {
			return null;
		}
		else if (attributeNumber == 118) {
			return null;
		}
		else if (attributeNumber == 119) {
			return null;
		}
		else if (attributeNumber == 120) {
			return null;
		}
		else if (attributeNumber == 121) {
			return null;
		}
		else if (attributeNumber == 122) {
			return null;
		}
		else if (attributeNumber == 123) {
			return null;
		}
		else if (attributeNumber == 124) {
			return null;
		}
		else if (attributeNumber == 125) {
			return null;
		}
		else if (attributeNumber == 126) {
			return null;
		}
		else if (attributeNumber == 127) {
			return null;
		}
		else if (attributeNumber == 128) {
			return null;
		}
		else if (attributeNumber == 129) {
			return null;
		}
		else if (attributeNumber == 130) {
			return null;
		}
		else if (attributeNumber == 131) {
			return null;
		}
		else if (attributeNumber == 132) {
			return null;
		}
		else if (attributeNumber == 133) {
			return null;
		}
		else if (attributeNumber == 134) {
			return null;
		}
		else if (attributeNumber == 135) {
			return null;
		}
		else if (attributeNumber == 136) {
			return null;
		}
		else if (attributeNumber == 138) {
			return null;
		} else {
			return null;
		}
	}

	/**
	 * @see MeasureControl
	 */
	@Override
	public Integer getAttributeFormulaInt(int attributeNumber) {
		// Every integer attribute, 137 included, returns null, whether or not a point exists.
		if (!hasResults()) {
			return null;
		}

		if (attributeNumber == 137) {
			return null;
		} else {
			return null;
		}
	}
	/**
	 * Returns null, not an empty list, so callers must check before iterating.
	 */
	public static ArrayList<Integer> getMeasureAttributeFunctions() { return null; }

}
