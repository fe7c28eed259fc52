/*
 * Measures a cable span by fitting a catenary through three picked points, or a straight segment
 * between two points when the manager's straight-line option is on. While points are still being
 * picked, drawMeasurement draws a preview. Once enough points resolve to world positions, it
 * stores curveLine and groundLine in MeasureManager.INTERN_CRS, fills the label map through
 * setLabels and calls measureManager.refresh. A non-null crs then marks a finished result, and
 * drawing, info rows, export, attribute formulas and handle editing all read the stored geometry.
 * canReplaceMeasureHandle records which handle was hit in handleIndex, and replaceMeasureHandle
 * reads it when rebuilding the geometry, so the first call must come before the second;
 * clearResults returns everything to the picking state.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.system.util.DisplayCRSUtil;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbit.tool.spatial.line.Catenary;
import com.torvibex.orbit.tool.spatial.line.CatenaryCurve;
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
 *	Inventory measure for modeling a catenary curve with 3 points
 *
 */
public class MeasureCurve3Points extends MeasureControl {

	//measure manager controlling this measure
	private MeasureManager measureManager;

	//spatial object
	private String crs;
	/**
	 * Finished curve, or straight segment, held in the crs coordinate system; its first and last
	 * vertices are the end handles that can be dragged.
	 */
	private SpatialLine curveLine;
	/**
	 * Its first position is drawn and dragged as the center handle and is reused as the third
	 * curve point when the curve is edited; its last position feeds the X/Y/Z attribute formulas.
	 */
	private SpatialLine groundLine; //line from middle point to the ground

	//labels
	private HashMap<String, String> labelValues;

	//backup
	private boolean saved;

	//temporary variables
	private int handleIndex;


	/**
	 *	Constructor
	 */
	public MeasureCurve3Points(MeasureManager measureManager) {
		// The label map is created here and only cleared afterwards, so setLabels and
		// getInfoProperties never find it null.
		this.measureManager = measureManager;
		this.labelValues = new HashMap<String, String>();
	}

	@Override
	public int getType() {
		return MeasureControlType.CATENARY;
	}

	@Override
	public int getMeasureType() {
		return 5;
	}

	@Override
	public int getMode() {
		return 16;
	}

	@Override
	public String getDescription() {
		// The description is the same localized title that getTitle returns.
		return getTitle();
	}

	/**
	 *	Returns the title of the measure
	 */
	public static String getTitle() {
		// Looks up the localized text and falls back to the English default when the key has no
		// translation.
		return Settings.getLanguage("ext_panorama.measure.control.panel.title.curve", "Catenary curve");
	}

	@Override
	public boolean acceptsMeasureClick() { //default
		return true;
	}

	////////////////////////////////////////////////////////////////
	//BASIC FUNCTIONS
	////////////////////////////////////////////////////////////////

	@Override
	public void clearResults(int what) {
		// The what argument is ignored. Setting crs to null is what makes hasResults false, so the
		// next drawMeasurement call starts building a result from the point measurements again.
		crs = null;
		curveLine = null;
		groundLine = null;
		labelValues.clear();
		saved = false;
	}

	@Override
	public ArrayList<InfoProperty> getInfoProperties(double precision, boolean exactPrecision) {
		// Without results, placeholder rows with the same labels and in the same order are
		// returned, so the result panel keeps its layout before and after the measurement is
		// finished.
		if(!hasResults()) { //return empty
			ArrayList<InfoProperty> infoProperties = new ArrayList<InfoProperty>();
			infoProperties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.curve", "Dist. over Curve")));
			infoProperties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.clearance", "Clearance")));
			infoProperties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.span", "Span")));
			measureManager.addLinearReferenceInfoProperty(infoProperties, true);
			measureManager.addCenterZRangeInfoProperty(infoProperties, true);
			// An error row appears only when the precision is not exact; otherwise a default
			// filler takes its place, so the number of rows stays the same.
			if(!exactPrecision) infoProperties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error")));
			else infoProperties.add(InfoProperty.getDefaultInfoProperty());
			//fill the rest up
			for(int i=infoProperties.size(); i<MeasureManager.MAX_LABELS_RESULT; i++) infoProperties.add(InfoProperty.getDefaultInfoProperty());
			return infoProperties;
		}

		//get labels
		String distXYZ = labelValues.get("distanceXYZ");
		String span = labelValues.get("span");
		String clearance = labelValues.get("clearance");

		//return filled
		ArrayList<InfoProperty> infoProperties = new ArrayList<InfoProperty>();
		// The row order (curve distance, clearance, span, then the linear reference and Z range
		// rows) matches the placeholder rows above, and each row uses the manager's current
		// display unit as its suffix.
		infoProperties.add(new InfoProperty("distanceXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.curve", "Dist. over Curve"), distXYZ, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
		infoProperties.add(new InfoProperty("clearance", Settings.getLanguage("ext_panorama.measure.control.panel.label.clearance", "Clearance"), clearance, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
		infoProperties.add(new InfoProperty("span", Settings.getLanguage("ext_panorama.measure.control.panel.label.span", "Span"), span, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
		measureManager.addLinearReferenceInfoProperty(infoProperties, false);
		measureManager.addCenterZRangeInfoProperty(infoProperties, false);
		// The error is the precision value passed in, formatted with three decimals and no unit
		// suffix.
		if(!exactPrecision) infoProperties.add(new InfoProperty("errorXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"), Numbers.doubleToString(precision, 3), ""));
		else infoProperties.add(InfoProperty.getDefaultInfoProperty());
		//fill the rest up
		for(int i=infoProperties.size(); i<MeasureManager.MAX_LABELS_RESULT; i++) infoProperties.add(InfoProperty.getDefaultInfoProperty());
		return infoProperties;
	}

	@Override
	public void setLabels() {
		// Requires crs, curveLine and groundLine to be set already; every caller assigns all three
		// before calling this.
		labelValues.clear();

		//distance
		double distance = DrawUtil.calculateDistanceOfCurve(crs, curveLine);
		// The raw distance in the crs system becomes a display string through the manager's unit
		// conversion with 3 decimals; the same conversion is used for span and clearance.
		String distanceXYZ = measureManager.getUnitValue1(distance, 3, false);
		labelValues.put("distanceXYZ", distanceXYZ);

		//span
		double span = DrawUtil.calculateSpan(crs, curveLine);
		String spanString = measureManager.getUnitValue1(span, 3, false);
		labelValues.put("span", spanString);

		//clearance
		double clearance = DrawUtil.calculateClearance(crs, groundLine);
		String clearanceString = measureManager.getUnitValue1(clearance, 3, false);
		labelValues.put("clearance", clearanceString);

		//linear reference point
		measureManager.setBoundsCoordinate(new CRSCoordinate(crs, curveLine.getBounds().getCenter3D()));
	}

	@Override
	public boolean hasResults() {
		// crs is the only flag for a finished result; drawMeasurement sets it at the same moment
		// it stores the geometry.
		if(crs != null) return true;
		else return false;
	}


	////////////////////////////////////////////////////////////////
	//DRAW
	////////////////////////////////////////////////////////////////

	@Override
	public void drawMeasurement(Graphics2D g2, ViewerComponent viewComponent, PointMeasurement[] pointMeasurements, ViewerMeasurement[] viewerMeasurements, ViewProjection viewProjection, String viewCRS, OPoint3D mouseWorld, Point mouseLocation, Rectangle rectangle, GraphicAttributes graphicAttributes, boolean ctrlDown, boolean shiftDown, boolean altDown) {
		//draw
		if(hasResults()) { //done measurement
			// The stored geometry is transformed into the viewer's CRS on each paint, so the same
			// result draws correctly in viewers that use different systems.
			SpatialObject curveLineTransformed = curveLine.transformCRS(crs, viewCRS);
			DrawGraphicsUtil.drawSpatialLine(curveLineTransformed, viewProjection, g2, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());

			// The center handle is drawn only in catenary mode, because only there can the third
			// point be dragged.
			if(!measureManager.getCatenaryStraightLine() && groundLine != null) {
				//draw handle on center
				OPoint3D centerPoint = DrawUtil.getPosition(groundLine, true);
				// The handle position is transformed from the internal system into the view system
				// before it is projected to screen.
				OPoint3D centerWorldPoint = CRSTransform.transformPoint(centerPoint, crs, viewCRS);
				DrawGraphicsUtil.drawHandleImageWithWorldPosition(centerWorldPoint, viewProjection, g2, rectangle, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
			}

			//draw 2 handles of the beginning and end
			DrawGraphicsUtil.drawSpatialPointsFirstAndLast(curveLineTransformed, viewProjection, g2, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());

			//draw label
			if(graphicAttributes.showLabels()) {
				// The line label shows only the curve distance value.
				String drawString = DrawUtil.getLabel(measureManager, labelValues, "distanceXYZ", 1);
				DrawGraphicsUtil.drawLineLabel(measureManager, curveLineTransformed, viewProjection, g2, drawString, graphicAttributes.getTextColorLabels(), graphicAttributes.getFontLabels(), graphicAttributes.getFillColorLabels(), graphicAttributes.getFillCompositeLabels(), graphicAttributes.getOutlineColorLabels(), graphicAttributes.getOutlineCompositeLabels(), graphicAttributes.getOutlineStrokeLabels());
			}

			// A finished result is drawn by the branch above alone; the picking preview below is
			// skipped.
			return;
		}

		// Assigned inside the if conditions below, so each test both computes the positions and
		// checks how many of them resolved.
		ArrayList<OPoint3D> worldPositions;

		//draw possible vertex from the point measures
		if(measureManager.getCatenaryStraightLine()) { //straight line
			// Because of the && short-circuit, world positions are computed only when exactly two
			// measurements exist. Both must resolve before a straight-line result is stored.
			if(pointMeasurements.length == 2 && (worldPositions = DrawUtil.getWorldPositions(pointMeasurements, viewCRS)).size() == 2) { //2 nodes
				OPoint3D point0 = worldPositions.get(0);
				OPoint3D point1 = worldPositions.get(1);

				//draw segment and current label
				crs = MeasureManager.INTERN_CRS;
				// The segment is built in view coordinates so that its midpoint can be used for
				// the ground query in this viewer, and is then stored in the internal system.
				SpatialLine line = DrawUtil.createSpatialLineFromPointPair(point0, point1);
				curveLine = (SpatialLine)line.transformCRS(viewCRS, crs);

				//create ground line
				OPoint3D middlePoint = DrawUtil.getCenterPointOfLine(line);
				// For a straight segment, clearance is measured from the segment's midpoint down
				// to the ground.
				SpatialLine groundLineTemp = DrawUtil.getMinimumLineToGround(middlePoint, viewComponent);
				groundLine = (SpatialLine)groundLineTemp.transformCRS(viewCRS, crs);

				//labels
				setLabels();

				//refresh
				measureManager.refresh(true);
				// The result has been stored, so no preview is drawn in this call; later draws go
				// through the hasResults branch.
				return;
			}

			//not in the same viewer
			if(!measureManager.isMeasureIn1Viewer()) { //in 2 viewers
				// With points spread over two viewers and only one taken, a rubber line runs from
				// that point to the mouse location on screen.
				if(viewerMeasurements.length == 1) DrawGraphicsUtil.drawLinesWhenMeasureIn2Viewers(viewerMeasurements, viewProjection, g2, mouseLocation, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke(), 2); //first point and screen point
				DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(viewerMeasurements, viewProjection, g2, rectangle, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite()); //node handles
				return;
			}

			//in 1 viewer
			//1st point
			if((worldPositions = DrawUtil.getWorldPositions(pointMeasurements, viewCRS)).size() == 1) {
				// The rubber line to the cursor is drawn only when the cursor hits a world
				// position; the node handle is drawn either way.
				if(mouseWorld != null) DrawGraphicsUtil.drawLinesWhenMeasureIn1Viewer(worldPositions, viewProjection, g2, mouseWorld, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke(), false); //measure vertex
				DrawGraphicsUtil.drawHandleImagesWhenMeasureIn1Viewer(worldPositions, viewProjection, g2, rectangle, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite()); //node handles
			}

			// In straight-line mode no other point count draws anything.
			return;
		}

		//draw possible vertex from the point measures
		if(pointMeasurements.length == 3) { //3 points
			// Positions are computed only when three measurements exist; a measurement that does
			// not resolve in this view shrinks the list.
			worldPositions = DrawUtil.getWorldPositions(pointMeasurements, viewCRS);
			// All three points resolved in this viewer. The third point is passed as the third
			// argument to Catenary.getCatenary3P.
			if(worldPositions.size() == 3) { //3 nodes
				OPoint3D point0 = worldPositions.get(0);
				OPoint3D point1 = worldPositions.get(1);
				OPoint3D pointHover = worldPositions.get(2);

				//catenary object valid
				CatenaryCurve catenaryCurve = Catenary.getCatenary3P(point0, point1, pointHover);
				// A null curve means no catenary fits the three points; the else branch falls back
				// to a straight segment between the first two points and drops the third.
				if(catenaryCurve != null) {
					//draw segment and current label
					crs = MeasureManager.INTERN_CRS;
					// The curve is built in view coordinates and stored in the internal system, in
					// the same way as the straight segment.
					curveLine = (SpatialLine)DrawUtil.createSpatialLine(catenaryCurve).transformCRS(viewCRS, crs);

					//create ground line
					OPoint3D middlePoint = catenaryCurve.getMinimumPoint();
					// For a catenary, clearance is measured from the curve's minimum point rather
					// than from the midpoint of the span.
					SpatialLine groundLineTemp = DrawUtil.getMinimumLineToGround(middlePoint, viewComponent);
					groundLine = (SpatialLine)groundLineTemp.transformCRS(viewCRS, crs);

					//labels
					setLabels();

					//refresh
					measureManager.refresh(true);
					// The result is stored, so the preview below is skipped.
					return;
				}
				else { //no valid catenary, straight line
					//draw segment and current label
					crs = MeasureManager.INTERN_CRS;
					// Same straight fallback as in straight-line mode, so span, distance and
					// clearance are measured between the two end points.
					SpatialLine line = DrawUtil.createSpatialLineFromPointPair(point0, point1);
					curveLine = (SpatialLine)line.transformCRS(viewCRS, crs);

					//create ground line
					OPoint3D middlePoint = DrawUtil.getCenterPointOfLine(line);
					// The ground line starts from the segment's midpoint because there is no curve
					// minimum.
					SpatialLine groundLineTemp = DrawUtil.getMinimumLineToGround(middlePoint, viewComponent);
					groundLine = (SpatialLine)groundLineTemp.transformCRS(viewCRS, crs);

					//labels
					setLabels();

					//refresh
					measureManager.refresh(true);
					// The fallback result counts as finished exactly like a catenary result.
					return;
				}
			}

			//not in the same viewer, 3rd point from the ray of the last viewer measurement
			if(!measureManager.isMeasureIn1Viewer() && worldPositions.size() == 2 && viewerMeasurements.length == 3) {
				// The third viewer measurement supplies only its pixel; its world position is not
				// used.
				ViewerMeasurement measure2 = viewerMeasurements[2];
				OPoint3D pixelLocation2 = measure2.getPixel();

				// The ray from that pixel through this projection replaces the missing third world
				// point; if no curve fits, nothing is stored and the preview below is drawn
				// instead.
				CatenaryCurve catenaryCurve = Catenary.getCatenary3PAndRay(worldPositions.get(0), worldPositions.get(1), DrawUtil.getLineRayFromPixel(viewProjection, pixelLocation2));
				if(catenaryCurve != null) {
					//draw segment and current label
					crs = MeasureManager.INTERN_CRS;
					curveLine = (SpatialLine)DrawUtil.createSpatialLine(catenaryCurve).transformCRS(viewCRS, crs);

					//create ground line
					OPoint3D middlePoint = catenaryCurve.getMinimumPoint();
					SpatialLine groundLineTemp = DrawUtil.getMinimumLineToGround(middlePoint, viewComponent);
					groundLine = (SpatialLine)groundLineTemp.transformCRS(viewCRS, crs);

					//labels
					setLabels();

					//refresh
					measureManager.refresh(true);
					return;
				}
			}
		}

		//not in the same viewer
		if(!measureManager.isMeasureIn1Viewer()) { //in 2 viewers
			// Two-viewer preview: one measurement gives a rubber line to the mouse; two or more
			// connect the first two measurements.
			if(viewerMeasurements.length == 1) DrawGraphicsUtil.drawLinesWhenMeasureIn2Viewers(viewerMeasurements, viewProjection, g2, mouseLocation, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke(), 2); //first point and screen point
			else if(viewerMeasurements.length >= 2) { //2 first points
				DrawGraphicsUtil.drawLineWhenMeasureIn2Viewers(viewerMeasurements[0], viewerMeasurements[1], viewProjection, g2, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());
			}
			// Node handles are drawn for every viewer measurement, whatever their count.
			DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(viewerMeasurements, viewProjection, g2, rectangle, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite()); //node handles
			return;
		}

		//in 1 viewer
		//2 first points
		if((worldPositions = DrawUtil.getWorldPositions(pointMeasurements, viewCRS)).size() == 1) {
			// One resolved point: rubber line to the cursor's world position if it has one, plus
			// the node handle.
			if(mouseWorld != null) DrawGraphicsUtil.drawLinesWhenMeasureIn1Viewer(worldPositions, viewProjection, g2, mouseWorld, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke(), false); //measure vertex
			DrawGraphicsUtil.drawHandleImagesWhenMeasureIn1Viewer(worldPositions, viewProjection, g2, rectangle, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite()); //node handles
			return;
		}
		else if(worldPositions.size() == 2) { //2 nodes
			// With two points fixed, the cursor acts as the live third point of the curve.
			if(mouseWorld != null) { //draw vertex
				//pixel from world position
				OPoint3D currentPixelTemp = OPoint3D.create();
				// mouseWorld is a world position. When it cannot be projected into this view,
				// only the node handles are drawn.
				boolean success = viewProjection.worldToPixel(mouseWorld, currentPixelTemp);
				// The cursor's world position is projected back to a pixel, because the curve is
				// fitted against the viewing ray through that pixel rather than against the
				// surface point itself.
				if(success) {
					OPoint3D point0 = worldPositions.get(0);
					OPoint3D point1 = worldPositions.get(1);

					//draw catenary object
					CatenaryCurve catenaryCurve = Catenary.getCatenary3PAndRay(point0, point1, DrawUtil.getLineRayFromPixel(viewProjection, currentPixelTemp));
					// This is only a preview; crs is not set here, so no result exists until a
					// third point is actually taken.
					if(catenaryCurve != null) {
						//draw catenary
						SpatialLine line = DrawUtil.createSpatialLine(catenaryCurve);
						// The preview curve is already in view coordinates and is drawn without
						// any transformation.
						DrawGraphicsUtil.drawSpatialLine(line, viewProjection, g2, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());

						//draw vertex when catenary
						OPoint3D catenaryVertex = catenaryCurve.getMinimumPoint();
						// The curve's minimum point is marked with a handle, where the center
						// handle will appear once the result is stored.
						DrawGraphicsUtil.drawSpatialCoordinate(catenaryVertex.getCoordinate(), viewProjection, g2, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
					}
					else { //plot segment
						// When no catenary fits the cursor's ray, the two nodes are joined by a
						// plain segment; passing null for the mouse means no rubber line to the
						// cursor.
						DrawGraphicsUtil.drawLinesWhenMeasureIn1Viewer(worldPositions, viewProjection, g2, null, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke(), false); //measure vertex

						//draw plot vertex
						SpatialLine straightLine = DrawUtil.createSpatialLineFromPoints(worldPositions);
						// The segment's midpoint is marked where the center handle would be for a
						// straight result.
						OPoint3D middlePoint = DrawUtil.getCenterPointOfLine(straightLine);
						DrawGraphicsUtil.drawSpatialCoordinate(middlePoint.getCoordinate(), viewProjection, g2, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
					}
				}
			}
			else { //cursor out of view
				// Without a cursor position, only the segment between the two nodes is drawn, and
				// no vertex marker.
				DrawGraphicsUtil.drawLinesWhenMeasureIn1Viewer(worldPositions, viewProjection, g2, null, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke(), false); //measure vertex
			}

			//node handles
			DrawGraphicsUtil.drawHandleImagesWhenMeasureIn1Viewer(worldPositions, viewProjection, g2, rectangle, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
			// Node handles are drawn after the lines so they sit on top.
			return;
		}
	}


	@Override
	public String getCRS() {
		// Null until a result exists, then always MeasureManager.INTERN_CRS.
		return crs;
	}

	@Override
	public boolean canStopMeasurement() { //default
		// Picking ends on its own once enough points are taken, not through an explicit stop.
		return false;
	}

	////////////////////////////////////////////////////////////////
	//DRAW ON MAP2D
	////////////////////////////////////////////////////////////////

	@Override
	public boolean isMeasureOnMap2DPossible() {
		// Points cannot be picked on the 2D map; drawOnMap2D only draws a result or a preview of
		// points taken elsewhere.
		return false;
	}

	@Override
	public void getMeasureMap2Actions(Measure2DActions m2dActions) {
		//not possible
	}

	@Override
	public void drawOnMap2D(Graphics2D g2, PointMeasurement[] pointMeasurements, ViewDefinition viewDefinition, AffineTransform affineTransform, OPoint3D mouse2D, GraphicAttributes graphicAttributes) {
		if(hasResults()) { //done measurement
			// The stored geometry is converted to the map's CRS and then drawn through the map's
			// affine transform.
			SpatialObject curveLineTransformed = curveLine.transformCRS(crs, viewDefinition.getCRS());
			DrawGraphicsUtil.drawSpatialLineOnMap2D(curveLineTransformed, affineTransform, g2, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());

			//draw 2 handles of the beginning and end
			DrawGraphicsUtil.drawSpatialPointsFirstAndLastOnMap2D(curveLineTransformed, affineTransform, g2, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());

			//optional handle on center
			if(!measureManager.getCatenaryStraightLine() && groundLine != null) {
				//draw handle on center
				OPoint3D centerPoint = DrawUtil.getPosition(groundLine, true);
				// The center handle is converted from the internal system to the map CRS, in the
				// same way as in the 3D view.
				OPoint3D centerWorldPoint = CRSTransform.transformPoint(centerPoint, crs, viewDefinition.getCRS());
				DrawGraphicsUtil.drawImageOnMap2D(g2, affineTransform, centerWorldPoint, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
			}

			// A finished result is drawn by the branch above alone; the preview below is skipped.
			return;
		}

		ArrayList<OPoint3D> worldPositions;

		//draw possible vertex from the point measures
		if(measureManager.getCatenaryStraightLine()) { //straight line
			// Only the one-point state is previewed here. With two points the 3D path has already
			// stored a result, so the hasResults branch draws it.
			if((worldPositions = DrawUtil.getWorldPositions(pointMeasurements, viewDefinition.getCRS())).size() == 1) { //1st point
				// With the mouse on the map, a rubber line runs from the point to the cursor.
				if(mouse2D != null) {
					DrawGraphicsUtil.drawSpatialObjectPointsOnMap2D(worldPositions, affineTransform, g2, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke(), graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite(), mouse2D, false);
					return;
				}
				//cursor out of view
				OPoint3D point0 = worldPositions.get(0);
				// With the cursor off the map, only the single point handle is drawn.
				DrawGraphicsUtil.drawSpatialPointOnMap2D(point0, affineTransform, g2, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
			}
			return;
		}

		//catenary
		if((worldPositions = DrawUtil.getWorldPositions(pointMeasurements, viewDefinition.getCRS())).size() == 1) { //1st point
			// Catenary mode with one point: same preview as in straight-line mode.
			if(mouse2D != null) DrawGraphicsUtil.drawSpatialObjectPointsOnMap2D(worldPositions, affineTransform, g2, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke(), graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite(), mouse2D, false);
			else { //cursor out of view
				OPoint3D point0 = worldPositions.get(0);
				DrawGraphicsUtil.drawSpatialPointOnMap2D(point0, affineTransform, g2, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
			}
			return;
		}
		else if(worldPositions.size() == 2) { //2 nodes
			// With two points, the map shows only the straight chord between them; the live curve
			// preview exists only in the 3D view.
			DrawGraphicsUtil.drawSpatialObjectPointsOnMap2D(worldPositions, affineTransform, g2, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke(), graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite(), null, false);
			return;
		}
	}


	////////////////////////////////////////////////////////////////
	//EXPORT
	////////////////////////////////////////////////////////////////

	@Override
	public SpatialObject getSpatialObject(String crsOut) {
		// The curve is converted from the internal system into the requested CRS; without a
		// result, null is returned.
		if(hasResults()) return DrawUtil.getSpatialLineFromSpatialLine(curveLine, crs, crsOut);
		return null;
	}

	@Override
	public SpatialObject getSpatialObject2(int type, String crsOut) {
		// The type and crsOut arguments are ignored; there is no second export object.
		return null;
	}

	@Override
	public ArrayList<SpatialObject> getSpatialObjects(int type, String crsOut) {
		if(hasResults()) {
			// Same curve as getSpatialObject, returned as a list; type is ignored.
			return DrawUtil.getListSpatialLineFromSpatialLine(curveLine, crs, crsOut);
		}
		return null;
	}

	@Override
	public ArrayList<DataSetObject> getDetectedFeatures() {
		return null;
	}


	////////////////////////////////////////////////////////////////
	//USER INTERACTION
	////////////////////////////////////////////////////////////////

	@Override
	public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> viewerMeasurements) {
		//enough nodes
		if(measureManager.getCatenaryStraightLine()) {
			// Straight-line mode needs two viewer measurements; catenary mode needs three, the
			// third supplying the ray used in drawMeasurement.
			if(viewerMeasurements.size() >= 2) return true;
			else return false;
		}
		else {
			if(viewerMeasurements.size() >= 3) return true;
			else return false;
		}
	}

	@Override
	public boolean canReplaceMeasureHandle(ViewerComponent viewComponent, ViewerMeasurement[] viewerMeasurements, MouseEvent mEvent) {
		// The index is reset first, so a miss never leaves an earlier hit for replaceMeasureHandle
		// to act on.
		handleIndex = -1; //default

		if(!hasResults()) return false; //not possible

		// Handles are tested in the viewer's own system, so the stored geometry is converted to it
		// first.
		String viewCRS = viewComponent.getMapViewer().getViewCRS();

		//first
		SpatialObject curveLineTransformed = curveLine.transformCRS(crs, viewCRS);
		OPoint3D firstPoint = DrawUtil.getPosition(curveLineTransformed, true);
		// The result is compared with the index passed in; a match means the press landed on that
		// handle.
		handleIndex = DrawUtil.hasMeasureHandlePoint(firstPoint, viewComponent, mEvent, 0);
		// The first end point is checked first, so it wins if handles overlap.
		if(handleIndex == 0) return true;

		//last
		OPoint3D lastPoint = DrawUtil.getPosition(curveLineTransformed, false);
		// The last vertex of the curve is the second end handle, with index 1.
		handleIndex = DrawUtil.hasMeasureHandlePoint(lastPoint, viewComponent, mEvent, 1);
		if(handleIndex == 1) return true;

		//center
		if(!measureManager.getCatenaryStraightLine() && groundLine != null) {
			// The center handle exists only in catenary mode with a ground line, as in
			// drawMeasurement.
			SpatialObject groundLineTransformed = groundLine.transformCRS(crs, viewCRS);
			OPoint3D centerPoint = DrawUtil.getPosition(groundLineTransformed, true);
			// The start of the ground line is tested as the center handle, with index 2.
			handleIndex = DrawUtil.hasMeasureHandlePoint(centerPoint, viewComponent, mEvent, 2);
			if(handleIndex == 2) return true;
		}

		// handleIndex keeps whatever the last test returned; callers rely on the false result.
		return false; //not contained
	}

	@Override
	public void replaceMeasureHandle(ViewerComponent viewComponent, ViewerMeasurement[] measurements, MouseEvent mEvent) {
		// There is nothing to edit before a result exists.
		if(!hasResults()) return;

		//get cursor location
		OPoint3D currentCursorWorldPosition = DrawUtil.getCurrentCursorPosition(viewComponent, mEvent.getX(), mEvent.getY());
		// If the cursor hits no world position, the geometry is left unchanged.
		if(currentCursorWorldPosition == null) return; //no position at this location

		// The cursor position is in the viewer's system and is converted into the internal system
		// before it replaces a point.
		String viewCRS = viewComponent.getMapViewer().getViewCRS();

		// Only the point named by handleIndex moves; every other point keeps its stored internal
		// coordinates.
		if(measureManager.getCatenaryStraightLine()) {
			//1st point
			OPoint3D firstPoint = DrawUtil.getPosition(curveLine, true);
			// For example, handleIndex 0 replaces only the first point, and the last point stays
			// where it was.
			if(handleIndex == 0) firstPoint = CRSTransform.transformPoint(currentCursorWorldPosition, viewCRS, crs);

			//2nd point
			OPoint3D lastPoint = DrawUtil.getPosition(curveLine, false);
			if(handleIndex == 1) lastPoint = CRSTransform.transformPoint(currentCursorWorldPosition, viewCRS, crs);

			// A straight result is rebuilt directly in the internal system from the two points.
			curveLine = DrawUtil.createSpatialLineFromPointPair(firstPoint, lastPoint); //is straight line

			//create ground line
			SpatialLine curveLineTransformed = (SpatialLine)curveLine.transformCRS(crs, viewCRS);
			// The midpoint is taken in view coordinates because the ground query runs against this
			// viewer.
			OPoint3D middlePoint = DrawUtil.getCenterPointOfLine(curveLineTransformed);
			SpatialLine groundLineTemp = DrawUtil.getMinimumLineToGround(middlePoint, viewComponent);
			// The ground line is brought back into the internal system so that all stored geometry
			// shares crs.
			groundLine = (SpatialLine)groundLineTemp.transformCRS(viewCRS, crs);
		}
		else {
			//1st point
			OPoint3D catenaryP1 = DrawUtil.getPosition(curveLine, true);
			// For the curve, the end points are read from the stored curve's first and last
			// vertices.
			if(handleIndex == 0) catenaryP1 = CRSTransform.transformPoint(currentCursorWorldPosition, viewCRS, crs);

			//2nd point
			OPoint3D catenaryP2 = DrawUtil.getPosition(curveLine, false);
			// handleIndex 1 replaces the second end point.
			if(handleIndex == 1) catenaryP2 = CRSTransform.transformPoint(currentCursorWorldPosition, viewCRS, crs);

			//3rd point - ground
			OPoint3D catenaryP3 = DrawUtil.getPosition(groundLine, true);
			// The third point is the start of the ground line, so dragging the center handle
			// (index 2) moves the point the curve is fitted through.
			if(handleIndex == 2) catenaryP3 = CRSTransform.transformPoint(currentCursorWorldPosition, viewCRS, crs);

			//catenary valid object
			CatenaryCurve catenaryCurve = Catenary.getCatenary3P(catenaryP1, catenaryP2, catenaryP3);
			// If no catenary fits the edited points, the else branch keeps a straight segment
			// between the two end points.
			if(catenaryCurve != null) {
				// The three points are already in the internal system, so the new curve is stored
				// without a transformation.
				curveLine = DrawUtil.createSpatialLine(catenaryCurve);

				//create ground line
				OPoint3D middlePointTransformed = CRSTransform.transformPoint(catenaryCurve.getMinimumPoint(), crs, viewCRS);
				// The curve's minimum is converted to view coordinates for the ground query, and
				// the resulting line is converted back into the internal system.
				SpatialLine groundLineTemp = DrawUtil.getMinimumLineToGround(middlePointTransformed, viewComponent);
				groundLine = (SpatialLine)groundLineTemp.transformCRS(viewCRS, crs);
			}
			else { //valid line
				// Same straight fallback as when the measurement was first built.
				curveLine = DrawUtil.createSpatialLineFromPointPair(catenaryP1, catenaryP2); //is straight line

				//create ground line
				SpatialLine curveLineTransformed = (SpatialLine)curveLine.transformCRS(crs, viewCRS);
				OPoint3D middlePoint = DrawUtil.getCenterPointOfLine(curveLineTransformed);
				SpatialLine groundLineTemp = DrawUtil.getMinimumLineToGround(middlePoint, viewComponent);
				groundLine = (SpatialLine)groundLineTemp.transformCRS(viewCRS, crs);
			}
		}

		// Any edit marks the measurement as not saved, so setSaved has to be called again.
		saved = false;
		// The labels are recomputed from the new geometry; this method does not call
		// measureManager.refresh.
		setLabels();
	}

	@Override
	public boolean canRemoveMeasureHandle(ViewerComponent viewComponent, MouseEvent mEvent) {
		// The curve has a fixed set of points, so no handle can be removed.
		return false; //never
	}

	@Override
	public void removeMeasureHandle(ViewerComponent viewComponent, MouseEvent mEvent) {
		//pass
	}

	/**
	 * The measurement ends when enough points are taken, not on a double click.
	 */
	@Override
	public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> pointMeasurements) {
		//not possible
		return false;
	}

	/**
	 * No points can be inserted into the curve.
	 */
	@Override
	public boolean aboveLineSegment(ViewerComponent viewComponent, ViewerMeasurement[] measurements, MouseEvent mEvent) {
		return false; //not possible
	}

	@Override
	public boolean addPointWhenAboveLineSegment(MapViewer mapViewer, ViewerMeasurement[] viewerMeasurements, MouseEvent mEvent) {
		return false; //not possible
	}

	@Override
	public void setSaved() {
		// Only a handle edit clears this flag again.
		saved = true;
	}

	@Override
	public boolean isSaved() {
		return saved;
	}

	@Override
	public void setNewSpatialObject(String viewCRS, SpatialObject spatialObject) {
		//pass - not possible
	}


	////////////////////////////////////////////////////////////////
	//UNUSED
	////////////////////////////////////////////////////////////////

	@Override
	public void changedMeasureOptions() {
	}

	@Override
	public SpatialBox getDisplayBox(String viewCRS) {
		return null;
	}

	@Override
	public void setDisplayBox(SpatialBox displayBox){
	}

	@Override
	public void createPointCloudSelection() {
	}

	@Override
	public DisplayHotspotList getDisplayHandles(String viewerId) { return null; }

	@Override
	public ArrayList<OPoint3D> getPixelPoints() { return null; }

	@Override
	public Double getAttributeFormula(int type, String crsOut, MapViewer mapViewer) {
		if(!hasResults()) return null; //default
		// Types 11 to 13 give X, Y and Z of the ground line's last position, converted to crsOut.
		// Types 63 to 65 return the same raw distance, clearance and span values that setLabels
		// formats. Types 67, 76 to 79 and 80 to 82 come from the manager's linear reference and Z
		// range values. Every other type, listed or not, yields null.
		if(type == 11) return new Double(DisplayCRSUtil.getPointX(crs, DrawUtil.getPosition(groundLine, false), crsOut));
		else if(type == 12) return new Double(DisplayCRSUtil.getPointY(crs, DrawUtil.getPosition(groundLine, false), crsOut));
		else if(type == 13) return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPosition(groundLine, false), crsOut));
		else if(type == 17) return null;
		else if(type == 21) return null;
		else if(type == 22) return null;
		else if(type == 23) return null;
		else if(type == 27) return null;
		else if(type == 31) return null;
		else if(type == 32) return null;
		else if(type == 33) return null;
		else if(type == 34) return null;
		else if(type == 35) return null;
		else if(type == 41) return null;
		else if(type == 42) return null;
		else if(type == 43) return null;
		else if(type == 51) return null;
		else if(type == 52) return null;
		else if(type == 61) return null;
		else if(type == 62) return null;
		else if(type == 63) return new Double(DrawUtil.calculateDistanceOfCurve(crs, curveLine));
		else if(type == 64) return new Double(DrawUtil.calculateClearance(crs, groundLine));
		else if(type == 65) return new Double(DrawUtil.calculateSpan(crs, curveLine));
		else if(type == 67) return measureManager.getLinearReferenceAttributeFormulaLength();
		else if(type == 68) return null;
		else if(type == 69) return null;
		else if(type == 70) return null;
		else if(type == 71) return null;
		else if(type == 72) return null;
		else if(type == 73) return null;
		else if(type == 74) return null;
		else if(type == 75) return null;
		else if(type == 76) return measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();
		else if(type == 77) return measureManager.getLinearReferenceAttributeFormulaDistanceXY();
		else if(type == 78) return measureManager.getLinearReferenceAttributeFormulaDistanceZ();
		else if(type == 79) return measureManager.getLinearReferenceAttributeFormulaTimestamp();
		else if(type == 80) return measureManager.getCenterZRangeAttributeFormula();
		else if(type == 81) return measureManager.getCenterZMinAttributeFormula();
		else if(type == 82) return measureManager.getCenterZMaxAttributeFormula();
		else if(type == 83) return null;
		else if(type == 84) return null;
		else if(type == 85) return null;
		else if(type == 86) return null;
		else if(type == 87) return null;
		else if(type == 88) return null;
		else if(type == 89) return null;
		else if(type == 90) return null;
		else if(type == 91) return null;
		else if(type == 92) return null;
		else if(type == 93) return null;
		else if(type == 94) return null;
		else if(type == 95) return null;
		else if(type == 96) return null;
		else if(type == 97) return null;
		else if(type == 98) return null;
		else if(type == 99) return null;
		else if(type == 100) return null;
		else if(type == 101) return null;
		else if(type == 102) return null;
		else if(type == 103) return null;
		else if(type == 104) return null;
		else if(type == 105) return null;
		else if(type == 106) return null;
		else if(type == 107) return null;
		else if(type == 108) return null;
		else if(type == 109) return null;
		else if(type == 110) return null;
		else if(type == 111) return null;
		else if(type == 112) return null;
		else if(type == 113) return null;
		else if(type == 114) return null;
		else if(type == 115) return null;
		else if(type == 116) return null;
		else if(type == 117) return null;
		else if(type == 118) return null;
		else if(type == 119) return null;
		else if(type == 120) return null;
		else if(type == 121) return null;
		else if(type == 122) return null;
		else if(type == 123) return null;
		else if(type == 124) return null;
		else if(type == 125) return null;
		else if(type == 126) return null;
		else if(type == 127) return null;
		else if(type == 128) return null;
		else if(type == 129) return null;
		else if(type == 130) return null;
		else if(type == 131) return null;
		else if(type == 132) return null;
		else if(type == 133) return null;
		else if(type == 134) return null;
		else if(type == 135) return null;
		else if(type == 136) return null;
		else if(type == 138) return null;
		return null; //default
	}

	@Override
	public Integer getAttributeFormulaInt(int type) {
		// Without a result the value is null, and every type also returns null.
		if(!hasResults()) return null; //default
		if(type == 137) return null;
		return null;
	}


	public static ArrayList<Integer> getMeasureAttributeFunctions() {
		// This measurement exposes no attribute functions; callers get null, not an empty list.
		return null;
	}
}
