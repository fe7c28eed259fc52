package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.util.DisplayCRSUtil;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPlane3D;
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
 * MeasureDistanceRefline is the measure control for the measure type DISTANCE REFLINE.
 */
public class MeasureDistanceRefline extends MeasureControl {

	/** Instance of measure manager. */
	private MeasureManager measureManager;
	/** CRS of the results. */
	private String crs;
	/** Internal CRS in which the plane and symbol points are stored. */
	private String internalCRS;
	/** Object plane in the internal CRS. */
	private OPlane3D plane;
	/** Symbol points in the internal CRS. */
	private OPoint3D[] symbolPoints;
	/** Spatial line of the result in the results CRS. */
	private SpatialLine line;
	/** List of labels for the result text. */
	private HashMap<String, String> labels;
	/** The current measurement is saved or not. */
	private boolean saved;
	/** Index of the active handle. */
	private int handleIndex;

	/** Constructor for MeasureDistanceRefline. */
	public MeasureDistanceRefline(MeasureManager measureManager) {
		this.measureManager = measureManager;
		// labels is never null; clearResults and setLabels clear it in place.
		this.labels = new HashMap<String, String>();
	}

	/**
	 * Get the type.
	 * 
	 * @return type
	 */
	@Override
	public int getType() {
		return MeasureControlType.DISTANCE;
	}

	/**
	 * Get the measure type.
	 * 
	 * @return measure type
	 */
	@Override
	public int getMeasureType() {
		return 5;
	}

	/**
	 * Get the mode.
	 * 
	 * @return mode
	 */
	@Override
	public int getMode() {
		return 6;
	}

	/**
	 * Get the description.
	 * 
	 * @return description
	 */
	@Override
	public String getDescription() {
		return getTitle();
	}

	/**
	 * Get the title.
	 * 
	 * @return title in the current language
	 */
	public static String getTitle() {
		return Settings.getLanguage("ext_panorama.measure.control.panel.title.distance.refline",
				"Distance refline");
	}

	/**
	 * Returns true if measure click is accepted.
	 * 
	 * @return accepts measure click
	 */
	@Override
	public boolean acceptsMeasureClick() {
		return true;
	}

	/**
	 * Clear all result elements.
	 * 
	 * @param what
	 *            Point number
	 */
	@Override
	public void clearResults(int what) {
		// The what argument is ignored. Everything is reset, including the plane captured from the first
		// click, so the next click builds a new plane.
		this.crs = null;
		this.internalCRS = null;
		this.plane = null;
		this.symbolPoints = null;
		this.line = null;
		this.labels.clear();
		this.saved = false;
	}

	/**
	 * Get the InfoProperty's.
	 * 
	 * @param heightError
	 *            Height error
	 * @param onlyDefaultValue
	 *            Only the default (empty) value
	 * @return InfoProperty's
	 */
	@Override
	public ArrayList<InfoProperty> getInfoProperties(double heightError, boolean onlyDefaultValue) {

		// Without results, empty rows are returned in the same order as the filled rows below, so
		// the panel keeps the same layout once a result appears.
		if (!this.hasResults()) {
			ArrayList<InfoProperty> infoProps = new ArrayList<InfoProperty>();

			infoProps.add(InfoProperty.createEmpty(Settings.getLanguage(
					"ext_panorama.measure.control.panel.label.x", "X")));
			infoProps.add(InfoProperty.createEmpty(Settings.getLanguage(
					"ext_panorama.measure.control.panel.label.y", "Y")));
			infoProps.add(InfoProperty.createEmpty(Settings.getLanguage(
					"ext_panorama.measure.control.panel.label.z", "Z")));
			infoProps.add(InfoProperty.createEmpty(Settings.getLanguage(
					"ext_panorama.measure.control.panel.label.distance", "Distance")));
			this.measureManager.addLinearReferenceInfoProperty(infoProps, true);
			this.measureManager.addCenterZRangeInfoProperty(infoProps, true);
			if (!onlyDefaultValue) {
				infoProps.add(InfoProperty.createEmpty(Settings.getLanguage(
						"ext_panorama.measure.control.panel.label.error", "Error")));
			} else {
				infoProps.add(InfoProperty.getDefaultInfoProperty());
			}
			// Pads the list to MeasureManager.MAX_LABELS_RESULT rows; if it already has that many
			// or more, nothing is added.
			for (int i = infoProps.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
				infoProps.add(InfoProperty.getDefaultInfoProperty());
			}
			return infoProps;
		}

		String crsXY = DrawUtil.getHorizontalCRS(this.measureManager);
		String crsZ = DrawUtil.getVerticalCRS(this.measureManager);

		String distanceXYZ = this.labels.get("distanceXYZ");

		// X and Y are converted to the horizontal CRS and Z to the vertical CRS separately, both
		// from the same position on the line.
		OPoint3D position = DrawUtil.getPosition(this.line, true);

		OPoint3D oPoint3DXY = CRSTransform.transformPoint(position, this.crs, crsXY);

		OPoint3D oPoint3D = CRSTransform.transformPoint(position, this.crs, crsZ);
		double z = this.measureManager.getZValue(oPoint3D.getZ());

		ArrayList<InfoProperty> infoProps = new ArrayList<InfoProperty>();
		infoProps.add(new InfoProperty("x", Settings.getLanguage("ext_panorama.measure.control.panel.label.x",
				"X"), this.measureManager.formatOrdinate(oPoint3DXY.getX(), UnitManager.getDecimalsWithCRS(crsXY)),
				""));
		infoProps.add(new InfoProperty("y", Settings.getLanguage("ext_panorama.measure.control.panel.label.y",
				"Y"), this.measureManager.formatOrdinate(oPoint3DXY.getY(), UnitManager.getDecimalsWithCRS(crsXY)),
				""));
		// Z always uses 3 decimals, while X and Y use the decimals of the horizontal CRS.
		infoProps.add(new InfoProperty("z", Settings.getLanguage("ext_panorama.measure.control.panel.label.z",
				"Z"), this.measureManager.formatOrdinate(z, 3), ""));
		infoProps.add(new InfoProperty("distanceXYZ", Settings.getLanguage(
				"ext_panorama.measure.control.panel.label.distance", "Distance"), distanceXYZ, UnitManager
				.getSuffixUnit(this.measureManager.getDisplayUnit())));
		this.measureManager.addLinearReferenceInfoProperty(infoProps, false);
		this.measureManager.addCenterZRangeInfoProperty(infoProps, false);
		// With onlyDefaultValue the error row is replaced by a default entry, so the row count
		// stays the same.
		if (!onlyDefaultValue) {
			infoProps.add(new InfoProperty("errorXYZ", Settings.getLanguage(
					"ext_panorama.measure.control.panel.label.error", "Error"), Numbers.doubleToString(heightError, 3),
					""));
		} else {
			infoProps.add(InfoProperty.getDefaultInfoProperty());
		}
		for (int i = infoProps.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
			infoProps.add(InfoProperty.getDefaultInfoProperty());
		}
		return infoProps;
	}

	/** This method creates the labels for the result text. */
	@Override
	public void setLabels() {
		// Requires crs and line to be set; it is called only after a line exists. It also moves
		// the manager's bounds coordinate to the center of the line's bounds.
		this.labels.clear();
		double distance = DrawUtil.getDistanceXYZ(this.crs, this.line);
		this.labels.put("distanceXYZ", this.measureManager.getUnitValue1(distance, 3, false));
		this.measureManager.setBoundsCoordinate(new CRSCoordinate(this.crs, this.line.getBounds().getCenter3D()));
	}

	/**
	 * Returns true if this measure has elements.
	 * 
	 * @return has results
	 */
	@Override
	public boolean hasResults() {
		// Results exist exactly when crs is set; crs is assigned only together with line, so line
		// can be dereferenced whenever this returns true.
		if (this.crs != null) {
			return true;
		}
		return false;
	}

	/**
	 * Draw the measurement.
	 * 
	 * @param g2
	 *            Graphics2D
	 * @param mapViewer
	 *            Viewer component
	 * @param pointMeasurements
	 *            Point measurements
	 * @param viewerMeasurements
	 *            The viewer measurements
	 * @param viewDefinition
	 *            View projection
	 * @param viewWorldCRS
	 *            The world CRS of the view definition
	 * @param cursorWorldPosition
	 *            Cursor world position. Can be null.
	 * @param mouse
	 *            Handle position on screen. Can be null.
	 * @param clip
	 *            Circle or point for the handler.
	 * @param graphicAttr
	 *            Graphic attributes
	 * @param ctrlDown
	 *            True if the measurement takes place in 1 viewer, else false
	 * @param shiftDown
	 *            Show Gnd Height if possible
	 * @param altDown
	 *            Is main image or not
	 */
	@Override
	public void drawMeasurement(Graphics2D g2, ViewerComponent mapViewer, PointMeasurement[] pointMeasurements,
			ViewerMeasurement[] viewerMeasurements, ViewProjection viewDefinition, String viewWorldCRS,
			OPoint3D cursorWorldPosition, Point mouse, Rectangle clip,
			GraphicAttributes graphicAttr, boolean ctrlDown, boolean shiftDown, boolean altDown) {
		if (this.hasResults()) {
			if (this.internalCRS != null) {
				DrawGraphicsUtil.drawPreparedCircle(g2, viewDefinition,
						DrawUtil.transformPoints(this.symbolPoints, this.internalCRS, viewDefinition.getCRS()),
						graphicAttr.getHelpColor(), 0.5f, graphicAttr.getHelpColor(), 1, 2);
			}
			// The stored line is in crs; it is converted to the view world CRS for drawing, and
			// the handle and label positions come from the converted line.
			SpatialObject line2 = this.line.transformCRS(this.crs, viewWorldCRS);
			DrawGraphicsUtil.drawSpatialLine(line2, viewDefinition, g2, graphicAttr.getLineColor(),
					graphicAttr.getLineComposite(), graphicAttr.getLineStroke());
			OPoint3D lineHandle = DrawUtil.getPosition(line2, true);
			DrawGraphicsUtil.drawHandleImageWithWorldPosition(lineHandle, viewDefinition, g2, clip,
					graphicAttr.getHandler(), graphicAttr.getHandlerComposite());
			if (graphicAttr.showLabels()) {
				DrawGraphicsUtil.drawLineLabel(this.measureManager, line2, viewDefinition, g2,
						DrawUtil.getLabel(this.measureManager, this.labels, "distanceXYZ", 1),
						graphicAttr.getTextColorLabels(), graphicAttr.getFontLabels(),
						graphicAttr.getFillColorLabels(), graphicAttr.getFillCompositeLabels(),
						graphicAttr.getOutlineColorLabels(), graphicAttr.getOutlineCompositeLabels(),
						graphicAttr.getOutlineStrokeLabels());
			}
		} else {
			if (this.internalCRS != null) {
				DrawGraphicsUtil.drawPreparedCircle(g2, viewDefinition,
						DrawUtil.transformPoints(this.symbolPoints, this.internalCRS, viewDefinition.getCRS()),
						graphicAttr.getHelpColor(), 0.5f, graphicAttr.getHelpColor(), 1, 2);
			} else if (mouse != null && pointMeasurements.length == 1) {
				// The internal CRS doubles as the flag that the reference plane and symbol points
				// exist. It is set before they are built, and while it is non-null this branch
				// never runs again, so the plane is captured from the first click only and kept
				// until clearResults.
				this.internalCRS = MeasureManager.INTERN_CRS;
				// The plane and symbol points are stored in the internal CRS and converted to the
				// current view's CRS each time they are used.
				this.plane = DrawUtil.getObjectPlane(mapViewer, mouse, viewDefinition.getCRS(),
						this.internalCRS);
				this.symbolPoints = DrawUtil.getSymbolPoints(mapViewer, mouse, viewDefinition.getCRS(),
						this.internalCRS);
				DrawGraphicsUtil.drawPreparedCircle(g2, viewDefinition,
						DrawUtil.transformPoints(this.symbolPoints, this.internalCRS, viewDefinition.getCRS()),
						graphicAttr.getHelpColor(), 0.5f, graphicAttr.getHelpColor(), 1, 2);
			}
			// The second point completes the measurement. It is projected onto the stored plane,
			// and the result line runs from that point to its projection, so its length is the
			// point-to-plane distance.
			if (this.internalCRS != null && pointMeasurements.length == 2) {
				ArrayList<OPoint3D> points = DrawUtil.getWorldPositions(pointMeasurements, viewWorldCRS);
				if (points.size() == 2) {
					OPlane3D transPlane = DrawUtil.transformPlane(this.plane, this.internalCRS, viewWorldCRS);
					OPoint3D referencePoint = points.get(1);
					OPoint3D referenceLinePoint = transPlane.getProjection(referencePoint);
					// crs is assigned only together with line, so hasResults() implies line is
					// non-null. Since this branch also requires internalCRS, a result implies a
					// plane is set, which replaceMeasureHandle relies on.
					this.crs = MeasureManager.INTERN_CRS;
					// The line is built in the view world CRS, where both the point and the
					// converted plane live, and is then converted to the stored CRS. The reference
					// point is the first vertex; replaceMeasureHandle keeps that order.
					this.line = (SpatialLine) DrawUtil.createSpatialLineFromPointPair(referencePoint,
							referenceLinePoint).transformCRS(viewWorldCRS, this.crs);
					// Labels must be rebuilt only after line is set, because setLabels reads crs
					// and line.
					this.setLabels();
					this.measureManager.refresh(true);
					// Returns before the cursor preview, so no preview line is drawn in the same
					// pass as the final result.
					return;
				}
			}
			// The cursor preview is drawn only when measuring in one viewer, and only while
			// exactly one point exists and a plane has been captured.
			if (this.measureManager.isMeasureIn1Viewer()) {
				ArrayList<OPoint3D> points = DrawUtil.getWorldPositions(pointMeasurements, viewWorldCRS);
				if (this.internalCRS != null && cursorWorldPosition != null && points.size() == 1) {
					OPlane3D transPlane = DrawUtil.transformPlane(this.plane, this.internalCRS, viewWorldCRS);
					// The cursor position is projected onto the plane, and the line from the
					// cursor to that foot shows the distance the next click would give.
					OPoint3D lineFixedPart = transPlane.getProjection(cursorWorldPosition);
					SpatialLine line = DrawUtil
							.createSpatialLineFromPointPair(cursorWorldPosition, lineFixedPart);
					DrawGraphicsUtil.drawSpatialLine(line, viewDefinition, g2, graphicAttr.getLineColor(),
							graphicAttr.getLineComposite(), graphicAttr.getLineStroke());
				}
			}
		}
	}

	/**
	 * Get the current CRS.
	 * 
	 * @return CRS
	 */
	@Override
	public String getCRS() {
		return this.crs;
	}

	/**
	 * Returns true if the measurement can be stopped, else false.
	 * 
	 * @return can stop measurement
	 */
	@Override
	public boolean canStopMeasurement() {
		// The measurement ends when the second point is processed in drawMeasurement, so an
		// explicit stop is never offered.
		return false;
	}

	/**
	 * Returns true if measurement on 2D map is possible.
	 * 
	 * @return measure on map2D possible
	 */
	@Override
	public boolean isMeasureOnMap2DPossible() {
		return false;
	}

	/**
	 * Add/remove new actions to the panels and buttons for the 2D MAP.
	 * 
	 * @param mapActions
	 *            Actions
	 */
	@Override
	public void getMeasureMap2Actions(Measure2DActions mapActions) {
		// Do nothing.
	}

	/**
	 * Draw elements on MapGraphicsPane.
	 * 
	 * @param g2
	 *            Graphics2D
	 * @param pointMeasurements
	 *            Point measurements
	 * @param viewDefinition
	 *            ViewDefinition
	 * @param affineTransform
	 *            AffineTransform
	 * @param cursorWorldPosition
	 *            Cursor world position
	 * @param graphicAttr
	 *            Graphic attributes
	 */
	@Override
	public void drawOnMap2D(Graphics2D g2, PointMeasurement[] pointMeasurements, ViewDefinition viewDefinition,
			AffineTransform affineTransform, OPoint3D cursorWorldPosition, GraphicAttributes graphicAttr) {
		// The plane symbol is drawn whenever a plane has been captured, with or without a result.
		if (this.internalCRS != null) {
			DrawGraphicsUtil.drawPreparedCircleOnMap2D(g2, affineTransform,
					DrawUtil.transformPoints(this.symbolPoints, this.internalCRS, viewDefinition.getCRS()),
					graphicAttr.getHelpColor(), 0.5f, graphicAttr.getHelpColor(), 1, 2);
		}
		if (this.hasResults()) {
			SpatialObject line2 = this.line.transformCRS(this.crs, viewDefinition.getCRS());
			DrawGraphicsUtil.drawSpatialLineOnMap2D(line2, affineTransform, g2, graphicAttr.getLineColor(),
					graphicAttr.getLineComposite(), graphicAttr.getLineStroke());
			Coordinate lineHandle = DrawUtil.getCoordinate(line2, true);
			DrawGraphicsUtil.drawSpatialCoordinateOnMap2D(lineHandle, affineTransform, g2, graphicAttr.getHandler(),
					graphicAttr.getHandlerComposite());
			// With a result, the preview line below is skipped.
			return;
		}
		ArrayList<OPoint3D> points = DrawUtil.getWorldPositions(pointMeasurements, viewDefinition.getCRS());
		if (this.internalCRS != null && cursorWorldPosition != null && points.size() == 1) {
			OPlane3D transPlane = DrawUtil.transformPlane(this.plane, this.internalCRS, viewDefinition.getCRS());
			OPoint3D lineFixedPart = transPlane.getProjection(cursorWorldPosition);
			// Here the preview line runs from the projection to the cursor, the reverse of the
			// viewer preview; it is used only for drawing.
			SpatialLine line = DrawUtil.createSpatialLineFromPointPair(lineFixedPart, cursorWorldPosition);
			DrawGraphicsUtil.drawSpatialLineOnMap2D(line, affineTransform, g2, graphicAttr.getLineColor(),
					graphicAttr.getLineComposite(), graphicAttr.getLineStroke());
		}
	}

	/**
	 * Get the spatial object.
	 * 
	 * @param displayCRS
	 *            Display CRS
	 * @return spatial object
	 */
	@Override
	public SpatialObject getSpatialObject(String displayCRS) {
		if (this.hasResults()) {
			return DrawUtil.getSpatialLineFromSpatialLine(this.line, this.crs, displayCRS);
		}
		return null;
	}

	/**
	 * Get the spatial object 2 (not used).
	 * 
	 * @param type
	 *            Spatial object type, not used.
	 * @param displayCRS
	 *            Display CRS
	 * @return null
	 */
	@Override
	public SpatialObject getSpatialObject2(int type, String displayCRS) {
		return null;
	}

	/**
	 * Get the list with spatial objects.
	 * 
	 * @param type
	 *            Spatial object type, not used.
	 * @param displayCRS
	 *            Display CRS
	 * @return list with spatial objects, or null without results
	 */
	@Override
	public ArrayList<SpatialObject> getSpatialObjects(int type, String displayCRS) {
		if (this.hasResults()) {
			return DrawUtil.getListSpatialLineFromSpatialLine(this.line, this.crs, displayCRS);
		}
		return null;
	}

	/**
	 * Get the main detected features (not used).
	 * 
	 * @return null
	 */
	@Override
	public ArrayList<DataSetObject> getDetectedFeatures() {
		return null;
	}

	/**
	 * Checks measurement when measuring in more than 1 viewer.
	 * 
	 * @param viewerMeasurements
	 *            The viewer measurements
	 * @return False if measurement is incorrect.
	 */
	@Override
	public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> viewerMeasurements) {
		// Fewer than two viewer measurements are rejected.
		if (viewerMeasurements.size() < 2) {
			return false;
		}
		return true;
	}

	/**
	 * Return true if a handle can be replaced.
	 * 
	 * @param mapViewer
	 *            Viewer component
	 * @param viewerMeasurement
	 *            Viewer measurements
	 * @param e
	 *            MouseEvent
	 * @return true if a handle can be found, else false
	 */
	@Override
	public boolean canReplaceMeasureHandle(ViewerComponent mapViewer, ViewerMeasurement[] viewerMeasurement,
			MouseEvent e) {
		// Reset first so that an early return leaves no index from an earlier call.
		this.handleIndex = -1;
		if (!this.hasResults()) {
			return false;
		}
		String viewCRS = mapViewer.getMapViewer().getViewCRS();
		SpatialObject spobj = this.line.transformCRS(this.crs, viewCRS);
		this.handleIndex = DrawUtil.hasMeasureHandle(spobj, mapViewer, e);
		// Only handle 0 is accepted; any other index found returns false.
		if (this.handleIndex != -1) {
			if (this.handleIndex == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Replace a handle.
	 * 
	 * @param mapViewer
	 *            Viewer component
	 * @param viewerMeasurement
	 *            Viewer measurements
	 * @param e
	 *            MouseEvent
	 */
	@Override
	public void replaceMeasureHandle(ViewerComponent mapViewer, ViewerMeasurement[] viewerMeasurement, MouseEvent e) {
		if (!this.hasResults()) {
			return;
		}
		OPoint3D worldPos = DrawUtil.getCurrentCursorPosition(mapViewer, e.getX(), e.getY());
		if (worldPos == null) {
			return;
		}

		String dispCRS = mapViewer.getMapViewer().getViewCRS();
		// The projection is computed in the display CRS, the same CRS as the cursor position, and
		// only then are both points converted to crs. Converting the cursor first would project a
		// point from one CRS onto a plane in another.
		OPlane3D transPlane = DrawUtil.transformPlane(this.plane, this.internalCRS, dispCRS);
		OPoint3D lineFixedPart = transPlane.getProjection(worldPos);

		worldPos = CRSTransform.transformPoint(worldPos, dispCRS, this.crs);
		lineFixedPart = CRSTransform.transformPoint(lineFixedPart, dispCRS, this.crs);

		// The moved point stays the first vertex, matching the order used when the line was
		// created. The plane is not changed, so the foot moves along the same plane.
		this.line = DrawUtil.createSpatialLineFromPointPair(worldPos, lineFixedPart);
		// Any handle move clears the saved state.
		this.saved = false;

		this.setLabels();
	}

	/**
	 * Returns true if the measure handle can be removed.
	 * 
	 * @param mapViewer
	 *            Viewer component
	 * @param e
	 *            MouseEvent
	 * @return true if the handle can be removed, else false
	 */
	@Override
	public boolean canRemoveMeasureHandle(ViewerComponent mapViewer, MouseEvent e) {
		return false;
	}

	/**
	 * Removes the measure handle.
	 * 
	 * @param mapViewer
	 *            Viewer component
	 * @param e
	 *            MouseEvent
	 */
	@Override
	public void removeMeasureHandle(ViewerComponent mapViewer, MouseEvent e) {
		return;
	}

	/**
	 * Returns true if the measurement can be stopped after double click.
	 * 
	 * @param pointMeasurements
	 *            Point measurements
	 * @return true if measurement can be stopped, else false
	 */
	@Override
	public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> pointMeasurements) {
		return false;
	}

	/**
	 * Returns true if we are above a line segment.
	 * 
	 * @param mapViewer
	 *            Viewer component
	 * @param viewerMeasurement
	 *            Viewer measurements
	 * @param e
	 *            MouseEvent
	 * @return true if we are above a line segment, else false
	 */
	@Override
	public boolean aboveLineSegment(ViewerComponent mapViewer, ViewerMeasurement[] viewerMeasurement, MouseEvent e) {
		return false;
	}

	/**
	 * Add a point to the measurement when above a line segment.
	 * 
	 * @param mapViewer
	 *            MapViewer
	 * @param viewerMeasurement
	 *            Viewer measurements
	 * @param e
	 *            MouseEvent
	 * @return true if the point can be added, else false
	 */
	@Override
	public boolean addPointWhenAboveLineSegment(MapViewer mapViewer, ViewerMeasurement[] viewerMeasurement, MouseEvent e) {
		return false;
	}

	/** Set save status to true. */
	@Override
	public void setSaved() {
		this.saved = true;
	}

	/**
	 * Returns true if it is saved, else false.
	 * 
	 * @return is saved
	 */
	@Override
	public boolean isSaved() {
		return this.saved;
	}

	/**
	 * Set a new spatial object / geometry.
	 * 
	 * @param displayCRS
	 *            Display CRS
	 * @param spatial
	 *            Spatial object
	 */
	@Override
	public void setNewSpatialObject(String displayCRS, SpatialObject spatial) {
	}

	/** Triggered after the measure options have been changed. */
	@Override
	public void changedMeasureOptions() {
		// Do nothing.
	}

	/**
	 * Get the display box.
	 * 
	 * @param viewerCRS
	 *            Viewer CRS
	 * @return display box (null)
	 */
	@Override
	public SpatialBox getDisplayBox(String viewerCRS) {
		return null;
	}

	/**
	 * Set the display box.
	 * 
	 * @param displayBox
	 *            Display box
	 */
	@Override
	public void setDisplayBox(SpatialBox displayBox) {
		return;
	}

	/** Create a pointcloud selection. */
	@Override
	public void createPointCloudSelection() {
		return;
	}

	/**
	 * Check if there are display handles and get them.
	 * 
	 * @param viewerId
	 *            Id of the viewer
	 * @return the display handles
	 */
	@Override
	public DisplayHotspotList getDisplayHandles(String viewerId) {
		return null;
	}

	/**
	 * Information in pixels (used with panoramic data).
	 * 
	 * @return information points in pixels
	 */
	@Override
	public ArrayList<OPoint3D> getPixelPoints() {
		return null;
	}

	/**
	 * Get the value for the measure attribute/formula.
	 * 
	 * @param id
	 *            Attribute/formula ID
	 * @param crs
	 *            CRS
	 * @param mapViewer
	 *            MapViewer
	 * @return value for the attribute/formula
	 */
	@Override
	public Double getAttributeFormula(int id, String crs, MapViewer mapViewer) {
		// Every id returns null without results. Ids without a branch, and branches that return
		// null, also give null.
		if (!this.hasResults()) {
			return null;
		}
		if (id == 11) {
			// Ids 11 to 17 read the position with flag true, and ids 21 to 27 with flag false; 17
			// and 27 pass the converted Z to getGroundHeight.
			return new Double(DisplayCRSUtil.getPointX(this.crs, DrawUtil.getPosition(this.line, true), crs));
		} else if (id == 12) {
			return new Double(DisplayCRSUtil.getPointY(this.crs, DrawUtil.getPosition(this.line, true), crs));
		} else if (id == 13) {
			return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPosition(this.line, true), crs));
		} else if (id == 17) {
			return DrawUtil.getGroundHeight(mapViewer, DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPosition(
					this.line, true), crs));
		} else if (id == 21) {
			return new Double(DisplayCRSUtil.getPointX(this.crs, DrawUtil.getPosition(this.line, false), crs));
		} else if (id == 22) {
			return new Double(DisplayCRSUtil.getPointY(this.crs, DrawUtil.getPosition(this.line, false), crs));
		} else if (id == 23) {
			return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPosition(this.line, false), crs));
		} else if (id == 27) {
			return DrawUtil.getGroundHeight(mapViewer, DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPosition(
					this.line, false), crs));
		} else if (id == 31) {
			return DrawUtil.getDistanceXYZ(this.crs, this.line);
		} else if (id == 32) {
			return DrawUtil.getDistanceXY(this.crs, this.line);
		} else if (id == 33) {
			return DrawUtil.getDistanceX(this.crs, this.line);
		} else if (id == 34) {
			return DrawUtil.getDistanceY(this.crs, this.line);
		} else if (id == 35) {
			return DrawUtil.getDistanceZ(this.crs, this.line);
		} else if (id == 41) {
			// Lengths are computed against MeasureManager.INTERN_CRS, not against the crs
			// argument.
			return DrawUtil.getLengthXYZ(this.crs, this.line, MeasureManager.INTERN_CRS);
		} else if (id == 42) {
			return DrawUtil.getLengthXY(this.crs, this.line, MeasureManager.INTERN_CRS);
		} else if (id == 43) {
			return DrawUtil.getLengthZ(this.crs, this.line, MeasureManager.INTERN_CRS);
		} else if (id == 51) {
			return null;
		} else if (id == 52) {
			return null;
		} else if (id == 61) {
			return DrawUtil.getSlope(this.crs, this.line);
		} else if (id == 62) {
			return DrawUtil.getSlant(this.crs, this.line);
		} else if (id == 63) {
			return null;
		} else if (id == 64) {
			return null;
		} else if (id == 65) {
			return null;
		} else if (id == 67) {
			return this.measureManager.getLinearReferenceAttributeFormulaLength();
		} else if (id == 68) {
			return null;
		} else if (id == 69) {
			return null;
		} else if (id == 70) {
			return null;
		} else if (id == 71) {
			return null;
		} else if (id == 72) {
			return null;
		} else if (id == 73) {
			return null;
		} else if (id == 74) {
			return null;
		} else if (id == 75) {
			return null;
		} else if (id == 76) {
			return this.measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();
		} else if (id == 77) {
			return this.measureManager.getLinearReferenceAttributeFormulaDistanceXY();
		} else if (id == 78) {
			return this.measureManager.getLinearReferenceAttributeFormulaDistanceZ();
		} else if (id == 79) {
			return this.measureManager.getLinearReferenceAttributeFormulaTimestamp();
		} else if (id == 80) {
			return this.measureManager.getCenterZRangeAttributeFormula();
		} else if (id == 81) {
			return this.measureManager.getCenterZMinAttributeFormula();
		} else if (id == 82) {
			return this.measureManager.getCenterZMaxAttributeFormula();
		} else if (id == 83) {
			return null;
		} else if (id == 84) {
			return null;
		} else if (id == 85) {
			return null;
		} else if (id == 86) {
			return null;
		} else if (id == 87) {
			return null;
		} else if (id == 88) {
			return null;
		} else if (id == 89) {
			return null;
		} else if (id == 90) {
			return null;
		} else if (id == 91) {
			return null;
		} else if (id == 92) {
			return null;
		} else if (id == 93) {
			return null;
		} else if (id == 94) {
			return null;
		} else if (id == 95) {
			return null;
		} else if (id == 96) {
			return null;
		} else if (id == 97) {
			return null;
		} else if (id == 98) {
			return null;
		} else if (id == 99) {
			return null;
		} else if (id == 100) {
			return null;
		} else if (id == 101) {
			return null;
		} else if (id == 102) {
			return null;
		} else if (id == 103) {
			return null;
		} else if (id == 104) {
			return null;
		} else if (id == 105) {
			return null;
		} else if (id == 106) {
			return null;
		} else if (id == 107) {
			return null;
		} else if (id == 108) {
			return null;
		} else if (id == 109) {
			return null;
		} else if (id == 110) {
			return null;
		} else if (id == 111) {
			return null;
		} else if (id == 112) {
			return null;
		} else if (id == 113) {
			return null;
		} else if (id == 114) {
			return null;
		} else if (id == 115) {
			return null;
		} else if (id == 116) {
			return null;
		} else if (id == 117) {
			return null;
		} else if (id == 118) {
			return null;
		} else if (id == 119) {
			return null;
		} else if (id == 120) {
			return null;
		} else if (id == 121) {
			return null;
		} else if (id == 122) {
			return null;
		} else if (id == 123) {
			return null;
		} else if (id == 124) {
			return null;
		} else if (id == 125) {
			return null;
		} else if (id == 126) {
			return null;
		} else if (id == 127) {
			return null;
		} else if (id == 128) {
			return null;
		} else if (id == 129) {
			return null;
		} else if (id == 130) {
			return null;
		} else if (id == 131) {
			return null;
		} else if (id == 132) {
			return null;
		} else if (id == 133) {
			return null;
		} else if (id == 134) {
			return null;
		} else if (id == 135) {
			return null;
		} else if (id == 136) {
			return null;
		} else if (id == 138) {
			return null;
		}
		return null;
	}

	/**
	 * Get the integer value for the measure attribute/formula.
	 * 
	 * @param id Attribute/formula id
	 * @return integer value for the attribute/formula
	 */
	@Override
	public Integer getAttributeFormulaInt(int id) {
		// Returns null in every case.
		if (!this.hasResults()) {
			return null;
		}
		if (id == 137) {
			return null;
		}
		return null;
	}

	/**
	 * Always returns null.
	 */
	public static ArrayList<Integer> getMeasureAttributeFunctions() {
		return null;
	}

}
