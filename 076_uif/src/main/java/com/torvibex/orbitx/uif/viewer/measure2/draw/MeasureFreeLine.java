/*
 * Manages one free polyline measurement: it collects clicked points, freezes them into a
 * SpatialLine once at least two world positions exist and measuring is finished, and then draws,
 * edits and reports that line. Instance state is shared by all instance methods: crs being
 * non-null marks a finished measurement, line holds the geometry in that CRS, and results holds
 * the formatted lengths that setLabels writes and getInfoProperties reads. Each edit method first
 * checks whether a finished line exists and otherwise works on the manager's in-progress viewer
 * measurements. Each can* method stores a vertex index that the matching replace or remove call
 * then uses. The static draw and hit-test methods work on a SpatialLine passed in by the caller,
 * not on this instance's line.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ObjectProjection;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.display.DisplayHotspotHandler;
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

/**
 * Holds a single free line measurement; the static helpers below are shared drawing and
 * hit-testing routines for stored line objects and do not touch instance fields.
 */
public class MeasureFreeLine extends MeasureControl {
	// REFERENCE TO THE MEASURE MANAGER
	private MeasureManager measureManager;
	// MEASURE RESULT
	private String crs; // this is the CRS in which the measurement is done
	/**
	 * Every assignment of crs in this class stores MeasureManager.INTERN_CRS, and each is followed
	 * by an assignment of line, so a finished line is always kept in that one CRS and converted to
	 * a view CRS only when drawn or hit-tested.
	 */
	private SpatialLine line;
	// LABELS On THE MEASUREMENT/VALUES
	private HashMap<String, String> results;
	// STATUS (SAVED OR NOT)
	private boolean saved;
	// CURRENT HANDLE INDEX / REMOVE INDEX
	private int handleIndex;
	/**
	 * Both indices are set to -1 or a found vertex by canReplaceMeasureHandle and
	 * canRemoveMeasureHandle, and are read later by replaceMeasureHandle and removeMeasureHandle,
	 * so the can* call must run first for the same mouse event.
	 */
	private int removeIndex;

	/**
	 * The results map is created once here and only cleared afterwards, so it is never null; crs
	 * starts null, so a new control reports no results.
	 */
	public MeasureFreeLine(MeasureManager measureManager) {
		this.measureManager = measureManager;
		this.results = new HashMap<String, String>();
	}

	@Override
	public int getType() {
		return MeasureControlType.LINE;
	}

	@Override
	public int getMeasureType() {
		return 5;
	}

	@Override
	public int getMode() {
		return 36;
	}

	@Override
	public String getDescription() {
		return getTitle();
	}

	/**
	 * Static so the title can be read without an instance; Settings supplies the localized text,
	 * with "Free line" as the fallback label.
	 */
	public static String getTitle() {
		return Settings.getLanguage("ext_panorama.measure.control.panel.title.free_line", "Free line");
	}

	@Override
	public boolean acceptsMeasureClick() {
		return true;
	}

	@Override
	public void clearResults(int what) {
		// Clears the whole result whatever the what argument is.
		this.crs = null;
		// Clearing line along with crs makes getSpatialObject and getSpatialObjects return null
		// again, and the map is emptied in place rather than replaced.
		this.line = null;
		this.results.clear();
		this.saved = false;
	}

	/**
	 * Both branches build the same row layout: XY, XYZ and Z length, the manager's linear
	 * reference rows, its center Z range rows, an error slot, then default padding. The empty
	 * branch supplies labels with no values, so the panel keeps its shape before and after a
	 * measurement is finished.
	 */
	@Override
	public ArrayList<InfoProperty> getInfoProperties(double precision, boolean exactPrecision) {
		// The manager helpers get true here and false in the filled branch below, so they can add
		// their rows in the same empty or filled state as the length rows.
		if (!hasResults()) {
			ArrayList<InfoProperty> properties = new ArrayList<InfoProperty>();
			properties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxy", "Length XY")));
			properties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxyz", "Length XYZ")));
			properties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.lenz", "Length Z")));
			// LINEAR REFERENCE
			measureManager.addLinearReferenceInfoProperty(properties, true);
			// Z RANGE
			measureManager.addCenterZRangeInfoProperty(properties, true);
			// The error label appears only when precision is not exact; otherwise a default
			// property keeps the slot, matching the filled branch.
			if (!exactPrecision) {
				properties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error")));
			} else {
				properties.add(InfoProperty.getDefaultInfoProperty());
			}
			// Pads up to MeasureManager.MAX_LABELS_RESULT and never removes rows; for example,
			// with 7 rows and a maximum of 10, three defaults are added, and with 10 or more rows
			// nothing is added.
			for (int i = properties.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
				properties.add(InfoProperty.getDefaultInfoProperty());
			}
			return properties;
		}
		// These keys are written by setLabels, which runs right after every assignment of crs, so
		// a true hasResults means all three strings are present.
		String lxyz = results.get("lengthXYZ");
		String lxy = results.get("lengthXY");
		String lz = results.get("lengthZ");
		ArrayList<InfoProperty> properties = new ArrayList<InfoProperty>();
		// Row order here is XY, XYZ, Z, not the XYZ-first order used in setLabels. The value
		// strings were formatted when setLabels last ran, while the unit suffix is read from the
		// manager on each call.
		properties.add(new InfoProperty("lengthXY", Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxy", "Length XY"), lxy, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
		properties.add(new InfoProperty("lengthXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxyz", "Length XYZ"), lxyz, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
		properties.add(new InfoProperty("lengthZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.lenz", "Length Z"), lz, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
		// LINEAR REFERENCE
		measureManager.addLinearReferenceInfoProperty(properties, false);
		// Z RANGE
		measureManager.addCenterZRangeInfoProperty(properties, false);
		// The error row shows the precision to 3 decimals; under exact precision a default property takes
		// its slot so later rows do not shift.
		if (!exactPrecision) {
			properties.add(new InfoProperty("errorXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"), Numbers.doubleToString(precision, 3), ""));
		} else {
			properties.add(InfoProperty.getDefaultInfoProperty());
		}
		for (int i = properties.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
			properties.add(InfoProperty.getDefaultInfoProperty());
		}
		return properties;
	}

	/**
	 * Recomputes all labels from line, so it needs crs and line to be non-null; every edit path
	 * calls it after changing line. It also hands the center of the line's 3D bounds, tagged with
	 * crs, to the manager for its bounds coordinate.
	 */
	@Override
	public void setLabels() {
		results.clear();
		// The returned array is read as [0] XYZ length, [1] XY length and [2] Z length. Clearing
		// the map first means no key from an earlier line survives if a later put fails.
		double[] lengths = DrawUtil.calculateLengths(crs, line, MeasureManager.INTERN_CRS);
		// LENGTH XYZ
		String lxyz = measureManager.getUnitValue1(lengths[0], 3, false);
		// Panel values are formatted with 3 as the precision argument, while the value drawn along
		// the line uses 2.
		results.put("lengthXYZ", lxyz);
		// LENGTH XY
		String lxy = measureManager.getUnitValue1(lengths[1], 3, false);
		results.put("lengthXY", lxy);
		// LENGTH Z
		String lz = measureManager.getUnitValue1(lengths[2], 3, false);
		results.put("lengthZ", lz);
		// BOUNDS CENTER
		measureManager.setBoundsCoordinate(new CRSCoordinate(crs, line.getBounds().getCenter3D()));
	}

	@Override
	public boolean hasResults() {
		// Only crs is tested; every path that sets crs also sets line, and clearResults nulls
		// both.
		return crs != null;
	}

	// cursorPosition2 is the cursorPosition in the viewer component
	public static boolean cursorSpatialObject(ViewProjection viewProjection, OPoint3D cursorPosition, SpatialObject spatialObject, Point cursorPosition2) {
		// Hit-tests a stored line in the viewer: DrawUtil.canHovering first screens with the world
		// cursor position, then the line is projected to screen space and the screen cursor is
		// tested against the bounds returned by DrawUtil.getExtendSpatialBoundsSpath for the
		// projected path. Objects that are not lines, or that fail projection, return false.
		if (spatialObject instanceof SpatialLine) {
			if (!DrawUtil.canHovering(cursorPosition, spatialObject)) {
				return false;
			}
			SpatialObject newObject = ObjectProjection.projectSpatialObject(spatialObject, null, viewProjection);
			if (newObject != null) {
				SpatialBounds sb = DrawUtil.getExtendSpatialBoundsSpath(newObject.getPath());
				// The test is containment in the bounds of the projected path, not distance to a
				// segment. A cursor inside the box but far from a diagonal segment still counts as
				// hovering.
				boolean b = sb.containsXY(cursorPosition2.getX(), cursorPosition2.getY());
				return b;
			}
		}
		return false;
	}

	/**
	 * Draws a stored line object in the viewer projection in a fixed order: the line, optional
	 * arrowheads, length text, hover box, hotspot registration, tooltip, then hyperlink label, so
	 * later items paint over earlier ones. The line is assumed to be in the projection's CRS, as
	 * the length step converts it from viewProjection.getCRS(). Anything but a SpatialLine is
	 * ignored.
	 */
	public static void drawSpatialObject(MeasureManager measureManager, Graphics2D g2d, ViewProjection viewProjection, SpatialObject spatialObject, Rectangle rectangleToDraw, GraphicAttributes graphicAttributes, boolean hovering, DisplayHotspotHandler displayHotspotHandler, String id, DisplayHotspotList displayHotspotList, Point labelHyperlinkPoint) {
		if (spatialObject instanceof SpatialLine) {
			SpatialLine line = (SpatialLine) spatialObject;
			// LINE
			DrawGraphicsUtil.drawSpatialLine(line, viewProjection, g2d, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());
			// ARROWHEADS
			if (graphicAttributes.getShowFirstArrowhead()) {
				// DrawUtil.getNewPart returns a part of the line at the start (true) or end
				// (false), and the arrowhead runs from that part's first to last position. The
				// flag pair after the positions is true,false for the first head and false,true
				// for the last; a null part draws nothing.
				SpatialLine l = DrawUtil.getNewPart(line, true);
				if (l != null) {
					DrawGraphicsUtil.drawArrowheads(g2d, viewProjection, DrawUtil.getPosition(l, true), DrawUtil.getPosition(l, false), true, false, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite());
				}
			}
			if (graphicAttributes.getShowLastArrowhead()) {
				SpatialLine l = DrawUtil.getNewPart(line, false);
				if (l != null) {
					DrawGraphicsUtil.drawArrowheads(g2d, viewProjection, DrawUtil.getPosition(l, true), DrawUtil.getPosition(l, false), false, true, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite());
				}
			}
			// LENGTH O LINE
			if (graphicAttributes.getShowLengthValue()) {
				// The distance is measured on a copy converted into INTERN_CRS so the number
				// matches lengths computed elsewhere, but the text is placed using the original
				// line in the view CRS.
				SpatialLine line2 = (SpatialLine) line.transformCRS(viewProjection.getCRS(), MeasureManager.INTERN_CRS);
				DrawGraphicsUtil.drawLineValue(line, viewProjection, g2d, measureManager.getUnitValue1(DrawUtil.getDistanceXYZ(MeasureManager.INTERN_CRS, line2), 2, true), graphicAttributes.getTextColorText(), graphicAttributes.getTextFont(), graphicAttributes.getLabelComposite());
			}
			// HOVERING SPATIAL OBJECT
			if (hovering) {
				// The hover, hotspot and hyperlink steps each project the object again; the hover
				// box uses the same bounds as cursorSpatialObject, so the drawn box matches the
				// hit area.
				SpatialObject newObject = ObjectProjection.projectSpatialObject(spatialObject, null, viewProjection);
				if (newObject != null) {
					// DRAW A SELECTING BOUNDS ROUND THE LINE
					DrawGraphicsUtil.drawHoverBounds(g2d, DrawUtil.getExtendSpatialBoundsSpath(newObject.getPath()));
				}
			}
			// HOTSPOTS
			if (displayHotspotList != null) {
				SpatialObject test = ObjectProjection.projectSpatialObject(spatialObject, null, viewProjection);
				// A hotspot is registered only when the projected object lies inside
				// rectangleToDraw. Its bounds are the same box used for hovering, so clicks and
				// hover agree.
				if (DrawUtil.insideSpatialObject(rectangleToDraw, test)) {
					displayHotspotList.add(DrawUtil.getDisplayHotspotWithBounds(displayHotspotHandler, id, DrawUtil.getExtendSpatialBoundsSpath(test.getPath())));
				}
			}
			// TOOLTIP
			if (labelHyperlinkPoint != null) {
				// The tooltip is drawn whenever a point is supplied, without checking whether the
				// line itself lies in the drawn area.
				DrawGraphicsUtil.drawTooltipWithPoint(g2d, labelHyperlinkPoint, graphicAttributes);
			}
			// HYPERLINK
			if (graphicAttributes.hasHyperlinkLabel()) {
				SpatialObject object = ObjectProjection.projectSpatialObject(spatialObject, null, viewProjection);
				if (DrawUtil.insideSpatialObject(rectangleToDraw, object)) {
					DrawGraphicsUtil.drawLabelPoint(g2d, DrawUtil.getExtendSpatialBoundsSpath(object.getPath()), graphicAttributes.getHyperlinkLabel(), graphicAttributes);
				}
			}
		}
	}

	/**
	 * Handles three states. With results, the frozen line is drawn. With at least two measurement
	 * points and finished measuring, this paint call builds the line, sets crs, writes the labels
	 * and requests a refresh, so the next paint takes the first branch. Otherwise an in-progress
	 * preview is drawn, and only in single-viewer mode.
	 */
	@Override
	public void drawMeasurement(Graphics2D g2d, ViewerComponent viewerComponent, PointMeasurement[] pointsMeasurement, ViewerMeasurement[] viewerMeasurements, ViewProjection viewProjection, String viewCRS, OPoint3D cursorPosition, Point mouse, Rectangle rectangleToDraw, GraphicAttributes attributes, boolean ctrlDown, boolean shiftDown, boolean altDown) {
		if (hasResults()) {
			// MEASURE ON 1 VIEWER
			// LINE
			SpatialObject line2 = line.transformCRS(crs, viewCRS);
			DrawGraphicsUtil.drawSpatialLine(line2, viewProjection, g2d, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
			// ARROWHEADS
			if (attributes.getShowFirstArrowhead()) {
				SpatialLine l = DrawUtil.getNewPart(line2, true);
				if (l != null) {
					DrawGraphicsUtil.drawArrowheads(g2d, viewProjection, DrawUtil.getPosition(l, true), DrawUtil.getPosition(l, false), true, false, attributes.getLineColor(), attributes.getLineComposite());
				}
			}
			if (attributes.getShowLastArrowhead()) {
				SpatialLine l = DrawUtil.getNewPart(line2, false);
				if (l != null) {
					DrawGraphicsUtil.drawArrowheads(g2d, viewProjection, DrawUtil.getPosition(l, true), DrawUtil.getPosition(l, false), false, true, attributes.getLineColor(), attributes.getLineComposite());
				}
			}
			// HANDLES
			DrawGraphicsUtil.drawSpatialPoints(line2, viewProjection, g2d, attributes.getHandler(), attributes.getHandlerComposite());
			// LABEL
			if (attributes.showLabels()) {
				// The label text is built from the XYZ length string stored in results, so it
				// shows the value formatted by setLabels, not a length recomputed during this
				// paint.
				DrawGraphicsUtil.drawLineLabel(measureManager, line2, viewProjection, g2d, DrawUtil.getLabel(measureManager, results, "lengthXYZ", 1), attributes.getTextColorLabels(), attributes.getFontLabels(), attributes.getFillColorLabels(), attributes.getFillCompositeLabels(), attributes.getOutlineColorLabels(), attributes.getOutlineCompositeLabels(), attributes.getOutlineStrokeLabels());
			}
			// LENGTH O LINE
			if (attributes.getShowLengthValue()) {
				double distance = DrawUtil.getDistanceXYZ(crs, line);
				DrawGraphicsUtil.drawLineValue(line2, viewProjection, g2d, measureManager.getUnitValue1(distance, 2, true), attributes.getTextColorText(), attributes.getTextFont(), attributes.getLabelComposite());
			}
			// HYPERLINK
			if (attributes.hasHyperlinkLabel()) {
				SpatialObject object = ObjectProjection.projectSpatialObject(line2, null, viewProjection);
				if (object != null) {
					DrawGraphicsUtil.drawLabelPoint(g2d, DrawUtil.getExtendSpatialBoundsSpath(object.getPath()), attributes.getHyperlinkLabel(), attributes);
				}
			}
		} else if (pointsMeasurement.length >= 2) {
			// Conversion to world positions can yield fewer points than measurements, which is why
			// the size is checked again. The line is finalized when measuring is no longer active,
			// or when it is active but DrawUtil.measureIn2ViewersOK accepts the viewer
			// measurements.
			ArrayList<OPoint3D> points = DrawUtil.getWorldPositions(pointsMeasurement, viewCRS);
			if (points.size() >= 2) {
				if (!measureManager.getMeasureActive() || DrawUtil.measureIn2ViewersOK(measureManager, viewerMeasurements, pointsMeasurement)) {
					crs = MeasureManager.INTERN_CRS;
					// Points are assembled in the view CRS and then converted to INTERN_CRS, so
					// every later length and edit works in one CRS whichever viewer produced the
					// clicks.
					line = (SpatialLine) DrawUtil.createSpatialLineFromPoints(points).transformCRS(viewCRS, crs);
					setLabels();
					// Refresh follows setLabels so the manager sees the new results; the frozen
					// line itself is drawn on the next paint, not in this call.
					measureManager.refresh(true);
				} else {
					// Measuring is still active and the two-viewer check failed, so only a preview
					// is drawn, and only when measuring in one viewer; no result is stored.
					if (measureManager.isMeasureIn1Viewer()) {
						ArrayList<OPoint3D> points2 = DrawUtil.getWorldPositions(pointsMeasurement, viewCRS);
						// this is a temporary measurement when measuring a free drawing
						DrawGraphicsUtil.drawLinesWhenMeasureIn1Viewer(points2, viewProjection, g2d, cursorPosition, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke(), false);
						DrawGraphicsUtil.drawHandleImagesWhenMeasureIn1Viewer(points2, viewProjection, g2d, rectangleToDraw, attributes.getHandler(), attributes.getHandlerComposite());
					}
				}
			} else {
				// Fewer than two usable world positions: nothing can be frozen, so the same
				// single-viewer preview is drawn.
				if (measureManager.isMeasureIn1Viewer()) {
					ArrayList<OPoint3D> points2 = DrawUtil.getWorldPositions(pointsMeasurement, viewCRS);
					// this is a temporary measurement when measuring a free drawing
					DrawGraphicsUtil.drawLinesWhenMeasureIn1Viewer(points2, viewProjection, g2d, cursorPosition, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke(), false);
					DrawGraphicsUtil.drawHandleImagesWhenMeasureIn1Viewer(points2, viewProjection, g2d, rectangleToDraw, attributes.getHandler(), attributes.getHandlerComposite());
				}
			}
		} else {
			// Fewer than two measurement points: same preview, and nothing is drawn when measuring
			// spans two viewers.
			if (measureManager.isMeasureIn1Viewer()) {
				ArrayList<OPoint3D> points2 = DrawUtil.getWorldPositions(pointsMeasurement, viewCRS);
				// this is a temporary measurement when measuring a free drawing
				DrawGraphicsUtil.drawLinesWhenMeasureIn1Viewer(points2, viewProjection, g2d, cursorPosition, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke(), false);
				DrawGraphicsUtil.drawHandleImagesWhenMeasureIn1Viewer(points2, viewProjection, g2d, rectangleToDraw, attributes.getHandler(), attributes.getHandlerComposite());
			}
		}
	}

	@Override
	public String getCRS() {
		// Null until a line is finished, and MeasureManager.INTERN_CRS after that.
		return crs;
	}

	@Override
	public boolean canStopMeasurement() {
		return true;
	}

	@Override
	public boolean isMeasureOnMap2DPossible() {
		return true;
	}

	/**
	 * The three 2D actions map onto the handle and segment methods below: replace uses
	 * canReplaceMeasureHandle and replaceMeasureHandle, add point uses aboveLineSegment and
	 * addPointWhenAboveLineSegment, and remove uses canRemoveMeasureHandle and
	 * removeMeasureHandle.
	 */
	@Override
	public void getMeasureMap2Actions(Measure2DActions actions) {
		// replacing
		actions.setCanReplace();
		// add point
		actions.setCanAddPoint();
		// removing
		actions.setCanRemove();
	}

	// cursorPosition2 is the cursorPosition in the viewer component
	public static boolean cursorSpatialObjectOnMap2D(AffineTransform affineTransform, OPoint3D cursorPosition, SpatialObject spatialObject, Point cursorPosition2) {
		// 2D map version of cursorSpatialObject. The path is moved to screen space with the affine
		// transform instead of a view projection, and a null transformed path returns false.
		if (spatialObject instanceof SpatialLine) {
			if (!DrawUtil.canHovering(cursorPosition, spatialObject)) {
				return false;
			}
			SPath path = ((SpatialLine) spatialObject).getPath();
			SPath path2 = DrawUtil.transformSPath(path, affineTransform);
			if (path2 != null) {
				SpatialBounds sb = DrawUtil.getExtendSpatialBoundsSpath(path2);
				boolean b = sb.containsXY(cursorPosition2.getX(), cursorPosition2.getY());
				return b;
			}
		}
		return false;
	}

	/**
	 * 2D map version of drawSpatialObject with the same drawing order. The line is assumed to be
	 * in viewCRS, and visibility is tested on the untransformed object against the world bounds
	 * before its path is transformed. Hotspots here are created with a null handler.
	 */
	public static void drawSpatialObjectOnMap2D(MeasureManager measureManager, Graphics2D g2d, AffineTransform affineTransform, String viewCRS, SpatialObject spatialObject, SpatialBounds bounds, GraphicAttributes graphicAttributes, boolean hovering, String id, DisplayHotspotList displayHotspotList, Point labelHyperlinkPoint) {
		if (spatialObject instanceof SpatialLine) {
			SpatialLine line = (SpatialLine) spatialObject;
			DrawGraphicsUtil.drawSpatialLineOnMap2D(line, affineTransform, g2d, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());
			// ARROWHEADS
			if (graphicAttributes.getShowFirstArrowhead()) {
				SpatialLine l = DrawUtil.getNewPart(line, true);
				if (l != null) {
					DrawGraphicsUtil.drawArrowheadsOnMap2D(g2d, affineTransform, DrawUtil.getPosition(l, true), DrawUtil.getPosition(l, false), true, false, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite());
				}
			}
			if (graphicAttributes.getShowLastArrowhead()) {
				SpatialLine l = DrawUtil.getNewPart(line, false);
				if (l != null) {
					DrawGraphicsUtil.drawArrowheadsOnMap2D(g2d, affineTransform, DrawUtil.getPosition(l, true), DrawUtil.getPosition(l, false), false, true, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite());
				}
			}
			// LENGTH O LINE
			if (graphicAttributes.getShowLengthValue()) {
				SpatialLine line2 = (SpatialLine) line.transformCRS(viewCRS, MeasureManager.INTERN_CRS);
				DrawGraphicsUtil.drawLineValueOnMap2D(line, affineTransform, g2d, measureManager.getUnitValue1(DrawUtil.getDistanceXYZ(MeasureManager.INTERN_CRS, line2), 2, true), graphicAttributes.getTextColorText(), graphicAttributes.getTextFont(), graphicAttributes.getLabelComposite());
			}
			// HOVERING SPATIAL OBJECT
			if (hovering) {
				SPath path = line.getPath();
				SPath sp = DrawUtil.transformSPath(path, affineTransform);
				if (sp != null) {
					DrawGraphicsUtil.drawHoverBounds(g2d, DrawUtil.getExtendSpatialBoundsSpath(sp));
				}
			}
			// HOTSPOTS
			if (displayHotspotList != null) {
				// The same world-bounds test gates both the hotspot and the hyperlink label, and
				// both use the extended bounds of the transformed path.
				boolean b = DrawUtil.insideSpatialObject2(bounds, spatialObject);
				if (b) {
					SPath path = line.getPath();
					path = DrawUtil.transformSPath(path, affineTransform);
					if (path != null) {
						displayHotspotList.add(DrawUtil.getDisplayHotspotWithBounds(null, id, DrawUtil.getExtendSpatialBoundsSpath(path)));
					}
				}
			}
			// TOOLTIP
			if (labelHyperlinkPoint != null) {
				DrawGraphicsUtil.drawTooltipWithPoint(g2d, labelHyperlinkPoint, graphicAttributes);
			}
			// HYPERLINK
			if (graphicAttributes.hasHyperlinkLabel()) {
				boolean b = DrawUtil.insideSpatialObject2(bounds, spatialObject);
				if (b) {
					SPath path = line.getPath();
					path = DrawUtil.transformSPath(path, affineTransform);
					if (path != null) {
						DrawGraphicsUtil.drawLabelPoint(g2d, DrawUtil.getExtendSpatialBoundsSpath(path), graphicAttributes.getHyperlinkLabel(), graphicAttributes);
					}
				}
			}
		}
	}

	/**
	 * 2D map counterpart of drawMeasurement. There is no two-viewer check: the line is frozen as
	 * soon as two world positions exist and the manager reports measuring inactive. In-progress
	 * points are drawn whatever the single-viewer mode is.
	 */
	@Override
	public void drawOnMap2D(Graphics2D g2d, PointMeasurement[] pointsMeasurement, ViewDefinition viewDefinition, AffineTransform affineTransform, OPoint3D cursorPosition, GraphicAttributes attributes) {
		if (hasResults()) {
			// MEASURE ON 2D VIEWER
			// LINE
			SpatialObject line2 = line.transformCRS(crs, viewDefinition.getCRS());
			DrawGraphicsUtil.drawSpatialLineOnMap2D(line2, affineTransform, g2d, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
			// ARROWHEADS
			if (attributes.getShowFirstArrowhead()) {
				SpatialLine l = DrawUtil.getNewPart(line2, true);
				if (l != null) {
					DrawGraphicsUtil.drawArrowheadsOnMap2D(g2d, affineTransform, DrawUtil.getPosition(l, true), DrawUtil.getPosition(l, false), true, false, attributes.getLineColor(), attributes.getLineComposite());
				}
			}
			if (attributes.getShowLastArrowhead()) {
				SpatialLine l = DrawUtil.getNewPart(line2, false);
				if (l != null) {
					DrawGraphicsUtil.drawArrowheadsOnMap2D(g2d, affineTransform, DrawUtil.getPosition(l, true), DrawUtil.getPosition(l, false), false, true, attributes.getLineColor(), attributes.getLineComposite());
				}
			}
			// HANDLES
			DrawGraphicsUtil.drawSpatialObjectOnMap2D(line2, affineTransform, g2d, attributes.getHandler(), attributes.getHandlerComposite());
			// LENGTH O LINE
			if (attributes.getShowLengthValue()) {
				double distance = DrawUtil.getDistanceXYZ(crs, line);
				DrawGraphicsUtil.drawLineValueOnMap2D(line2, affineTransform, g2d, measureManager.getUnitValue1(distance, 2, true), attributes.getTextColorText(), attributes.getTextFont(), attributes.getLabelComposite());
			}
			// HYPERLINK
			if (attributes.hasHyperlinkLabel()) {
				SPath path = line2.getPath();
				path = DrawUtil.transformSPath(path, affineTransform);
				if (path != null) {
					DrawGraphicsUtil.drawLabelPoint(g2d, DrawUtil.getExtendSpatialBoundsSpath(path), attributes.getHyperlinkLabel(), attributes);
				}
			}
		} else {
			// The measurement array is not length-checked before conversion; an empty or one-point
			// array gives fewer than two positions and falls to the preview branch.
			ArrayList<OPoint3D> points = DrawUtil.getWorldPositions(pointsMeasurement, viewDefinition.getCRS());
			if (points.size() >= 2) {
				// MEASURES ENDED
				// SET THE NEW CRS AND THE DATA
				if (!measureManager.getMeasureActive()) {
					crs = MeasureManager.INTERN_CRS;
					line = (SpatialLine) DrawUtil.createSpatialLineFromPoints(points).transformCRS(viewDefinition.getCRS(), crs);
					setLabels();
					measureManager.refresh(true);
				} else {
					// MEASURE IN PROGRESS
					DrawGraphicsUtil.drawSpatialObjectPointsOnMap2D(points, affineTransform, g2d, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke(), attributes.getHandler(), attributes.getHandlerComposite(), cursorPosition, false);
				}
			} else {
				// MEASURE IN PROGRESS
				DrawGraphicsUtil.drawSpatialObjectPointsOnMap2D(points, affineTransform, g2d, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke(), attributes.getHandler(), attributes.getHandlerComposite(), cursorPosition, false);
			}
		}
	}

	@Override
	public SpatialObject getSpatialObject(String projection) {
		if (hasResults()) {
			// Converts the stored line from crs into the requested projection; without results,
			// callers get null.
			return DrawUtil.getSpatialLineFromSpatialLine(line, crs, projection);
		}
		return null;
	}

	@Override
	public SpatialObject getSpatialObject2(int type, String projection) {
		return null;
	}

	@Override
	public ArrayList<SpatialObject> getSpatialObjects(int type, String projection) {
		if (hasResults()) {
			// List form of getSpatialObject; it also returns null rather than an empty list when
			// there are no results.
			return DrawUtil.getListSpatialLineFromSpatialLine(line, crs, projection);
		}
		return null;
	}

	@Override
	public ArrayList<DataSetObject> getDetectedFeatures() {
		return null;
	}

	@Override
	public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> viewerMeasurements) {
		return false;
	}

	@Override
	public boolean canReplaceMeasureHandle(ViewerComponent viewerComponent, ViewerMeasurement[] viewerMeasurements, MouseEvent mouseEvent) {
		// Reset first so a failed test never leaves an index from an earlier mouse event for
		// replaceMeasureHandle to use.
		handleIndex = -1;
		if (!hasResults()) {
			handleIndex = DrawUtil.hasMeasureHandleWhenDrawing(viewerMeasurements, viewerComponent, mouseEvent);
			if (handleIndex == -1) {
				return false;
			}
		} else {
			// After finishing, the stored line is converted to the viewer's CRS so the handle
			// search uses the same coordinates as the drawn handles.
			String viewCRS = viewerComponent.getMapViewer().getViewCRS();
			SpatialObject line2 = line.transformCRS(crs, viewCRS);
			handleIndex = DrawUtil.hasMeasureHandle(line2, viewerComponent, mouseEvent);
			if (handleIndex == -1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Uses handleIndex from the preceding canReplaceMeasureHandle call. While drawing, only the
	 * manager's viewer measurements move. After finishing, the vertex of line is moved, the
	 * measurement is marked unsaved and the labels are recomputed.
	 */
	@Override
	public void replaceMeasureHandle(ViewerComponent viewerComponent, ViewerMeasurement[] viewerMeasurements, MouseEvent mouseEvent) {
		if (!hasResults()) {
			DrawUtil.replaceMeasureHandleWhenDrawing(handleIndex, viewerMeasurements, viewerComponent, mouseEvent.getPoint());
		} else {
			// No value is assigned back to line here, unlike removal and insertion, and setLabels
			// then reads line to recompute the lengths.
			DrawUtil.replaceMeasureHandle(handleIndex, line, crs, viewerComponent, mouseEvent.getPoint());
			saved = false;
			setLabels();
		}
	}

	@Override
	public boolean canRemoveMeasureHandle(ViewerComponent viewerComponent, MouseEvent mouseEvent) {
		// Removal is refused at two or fewer points, so a line never drops below two: with 3
		// vertices one may be removed, leaving 2, and with 2 the request is refused. While
		// drawing, the same rule applies to the count of viewer measurements.
		removeIndex = -1;
		if (!hasResults()) {
			ViewerMeasurement[] viewerMeasurements = measureManager.getViewerMeasurements(viewerComponent);
			if (viewerMeasurements.length <= 2) {
				return false;
			}
			removeIndex = DrawUtil.hasMeasureHandleWhenDrawing(viewerMeasurements, viewerComponent, mouseEvent);
			if (removeIndex == -1) {
				return false;
			}
		} else {
			Coordinate[] coords = line.listCoordinates();
			if (coords.length <= 2) {
				return false;
			}
			String viewCRS = viewerComponent.getMapViewer().getViewCRS();
			SpatialObject line2 = line.transformCRS(crs, viewCRS);
			removeIndex = DrawUtil.hasMeasureHandle(line2, viewerComponent, mouseEvent);
			if (removeIndex == -1) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void removeMeasureHandle(ViewerComponent viewerComponent, MouseEvent mouseEvent) {
		// Guards against a call without a successful canRemoveMeasureHandle, whose index would be
		// -1.
		if (removeIndex == -1) {
			return;
		}
		if (!hasResults()) {
			// TAKE INTO ACCOUNT THE MEASURE THAT IS IN PROGRESS
			// REMOVE A VIEWERMEASUREMENT
			measureManager.removeViewerMeasurement(removeIndex);
		} else {
			// The helper returns the shortened line, which replaces the stored one before the
			// labels are recomputed from it.
			line = (SpatialLine) DrawUtil.removeMeasureHandle(removeIndex, line, true);
			saved = false;
			setLabels();
		}
	}

	@Override
	public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> pointsMeasuremetn) {
		// Double-click stops measuring only with at least two points, the same minimum needed to
		// freeze a line.
		if (pointsMeasuremetn.size() >= 2) {
			return true;
		}
		return false;
	}

	@Override
	public boolean aboveLineSegment(ViewerComponent viewerComponent, ViewerMeasurement[] viewerMeasurements, MouseEvent mouseEvent) {
		// Same split as the handle methods: the in-progress viewer measurements are tested while
		// drawing, and afterwards the stored line converted to the viewer's CRS.
		if (!hasResults()) {
			return DrawUtil.aboveLineSegmentWhenDrawing(viewerMeasurements, viewerComponent, mouseEvent);
		} else {
			String viewCRS = viewerComponent.getMapViewer().getViewCRS();
			SpatialObject line2 = line.transformCRS(crs, viewCRS);
			return DrawUtil.aboveLineSegment(line2, viewerComponent, mouseEvent);
		}
	}

	@Override
	public boolean addPointWhenAboveLineSegment(MapViewer mapViewer, ViewerMeasurement[] viewerMeasurements, MouseEvent mouseEvent) {
		if (!hasResults()) {
			return DrawUtil.addPointWhenAboveLineSegmentWhenDrawing(viewerMeasurements, measureManager, mapViewer, mouseEvent);
		} else {
			// A null result means no segment was hit: the method returns false and leaves line,
			// saved and the labels unchanged. Otherwise the new line replaces the old one, the
			// measurement is marked unsaved and the labels are recomputed.
			SpatialObject object = DrawUtil.addPointWhenAboveLineSegment(line, crs, measureManager, mapViewer, mouseEvent, true);
			if (object == null) {
				return false;
			}
			line = (SpatialLine) object;
			saved = false;
			setLabels();
			return true;
		}
	}

	@Override
	public void changedMeasureOptions() {
	}

	@Override
	public void setSaved() {
		// Only this method sets saved to true. clearResults and each successful replace, remove or
		// add edit set it back to false, and setNewSpatialObject leaves it as it was.
		this.saved = true;
	}

	@Override
	public boolean isSaved() {
		return saved;
	}

	@Override
	public void setNewSpatialObject(String crs, SpatialObject spatialObject) {
		// The parameter crs shadows the field. The field is set to INTERN_CRS first, so the
		// transform reads the parameter as the source and the field as the target. Objects that
		// are not lines are ignored and leave any current result in place.
		if (spatialObject instanceof SpatialLine) {
			this.crs = MeasureManager.INTERN_CRS;
			line = (SpatialLine) spatialObject.transformCRS(crs, this.crs);
			setLabels();
		}
	}

	@Override
	public SpatialBox getDisplayBox(String projection) {
		return null;
	}

	@Override
	public void setDisplayBox(SpatialBox spatialBox) {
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
	 * Without results every index returns null. Indices 41, 42 and 43 are computed from line here,
	 * indices 67 and 76 through 82 come from the manager, and every other index, listed or not,
	 * returns null.
	 */
	@Override
	public Double getAttributeFormula(int index, String crsOfFeature, MapViewer mapViewer) {
		if (!hasResults()) {
			return null;
		}
		if (index == 11) {
			return null;
		} else if (index == 12) {
			return null;
		} else if (index == 13) {
			return null;
		} else if (index == 17) {
			return null;
		} else if (index == 21) {
			return null;
		} else if (index == 22) {
			return null;
		} else if (index == 23) {
			return null;
		} else if (index == 27) {
			return null;
		} else if (index == 31) {
			return null;
		} else if (index == 32) {
			return null;
		} else if (index == 33) {
			return null;
		} else if (index == 34) {
			return null;
		} else if (index == 35) {
			return null;
		} else if (index == 41) {
			// Lengths are recomputed from line on each call rather than parsed from the formatted
			// strings in results, so they are not rounded to 3 decimals.
			return DrawUtil.getLengthXYZ(crs, line, MeasureManager.INTERN_CRS);
		} else if (index == 42) {
			return DrawUtil.getLengthXY(crs, line, MeasureManager.INTERN_CRS);
		} else if (index == 43) {
			return DrawUtil.getLengthZ(crs, line, MeasureManager.INTERN_CRS);
		} else if (index == 51) {
			return null;
		} else if (index == 52) {
			return null;
		} else if (index == 61) {
			return null;
		} else if (index == 62) {
			return null;
		} else if (index == 63) {
			return null;
		} else if (index == 64) {
			return null;
		} else if (index == 65) {
			return null;
		} else if (index == 67) {
			return measureManager.getLinearReferenceAttributeFormulaLength();
		} else if (index == 68) {
			return null;
		} else if (index == 69) {
			return null;
		} else if (index == 70) {
			return null;
		} else if (index == 71) {
			return null;
		} else if (index == 72) {
			return null;
		} else if (index == 73) {
			return null;
		} else if (index == 74) {
			return null;
		} else if (index == 75) {
			return null;
		} else if (index == 76) {
			return measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();
		} else if (index == 77) {
			return measureManager.getLinearReferenceAttributeFormulaDistanceXY();
		} else if (index == 78) {
			return measureManager.getLinearReferenceAttributeFormulaDistanceZ();
		} else if (index == 79) {
			return measureManager.getLinearReferenceAttributeFormulaTimestamp();
		} else if (index == 80) {
			return measureManager.getCenterZRangeAttributeFormula();
		} else if (index == 81) {
			return measureManager.getCenterZMinAttributeFormula();
		} else if (index == 82) {
			return measureManager.getCenterZMaxAttributeFormula();
		} else if (index == 83) {
			return null;
		} else if (index == 84) {
			return null;
		} else if (index == 85) {
			return null;
		} else if (index == 86) {
			return null;
		} else if (index == 87) {
			return null;
		} else if (index == 88) {
			return null;
		} else if (index == 89) {
			return null;
		} else if (index == 90) {
			return null;
		} else if (index == 91) {
			return null;
		} else if (index == 92) {
			return null;
		} else if (index == 93) {
			return null;
		} else if (index == 94) {
			return null;
		} else if (index == 95) {
			return null;
		} else if (index == 96) {
			return null;
		} else if (index == 97) {
			return null;
		} else if (index == 98) {
			return null;
		} else if (index == 99) {
			return null;
		} else if (index == 100) {
			return null;
		} else if (index == 101) {
			return null;
		} else if (index == 102) {
			return null;
		} else if (index == 103) {
			return null;
		} else if (index == 104) {
			return null;
		} else if (index == 105) {
			return null;
		} else if (index == 106) {
			return null;
		} else if (index == 107) {
			return null;
		} else if (index == 108) {
			return null;
		} else if (index == 109) {
			return null;
		} else if (index == 110) {
			return null;
		} else if (index == 111) {
			return null;
		} else if (index == 112) {
			return null;
		} else if (index == 113) {
			return null;
		} else if (index == 114) {
			return null;
		} else if (index == 115) {
			return null;
		} else if (index == 116) {
			return null;
		} else if (index == 117) {
			return null;
		} else if (index == 118) {
			return null;
		} else if (index == 119) {
			return null;
		} else if (index == 120) {
			return null;
		} else if (index == 121) {
			return null;
		} else if (index == 122) {
			return null;
		} else if (index == 123) {
			return null;
		} else if (index == 124) {
			return null;
		} else if (index == 125) {
			return null;
		} else if (index == 126) {
			return null;
		} else if (index == 127) {
			return null;
		} else if (index == 128) {
			return null;
		} else if (index == 129) {
			return null;
		} else if (index == 130) {
			return null;
		} else if (index == 131) {
			return null;
		} else if (index == 132) {
			return null;
		} else if (index == 133) {
			return null;
		} else if (index == 134) {
			return null;
		} else if (index == 135) {
			return null;
		} else if (index == 136) {
			return null;
		} else if (index == 138) {
			return null;
		} else {
			return null;
		}
	}

	@Override
	public Integer getAttributeFormulaInt(int index) {
		if (!hasResults()) {
			return null;
		}
		if (index == 137) {
			return null;
		}
		return null;
	}

	public static ArrayList<Integer> getMeasureAttributeFunctions() {
		return null;
	}

}
