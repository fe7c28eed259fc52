/*
 * Measures the straight distance between two picked points and draws that line in both the
 * projected viewers and the 2D map. While no result exists, drawMeasurement and drawOnMap2D draw a
 * preview on each paint. Once two point measurements resolve to world positions, they build the
 * line, store it in MeasureManager.INTERN_CRS, cache its formatted labels and ask the manager to
 * refresh. After that the stored line feeds the info panel, the attribute formulas and handle
 * dragging. canReplaceMeasureHandle must run before replaceMeasureHandle, because it records the
 * handle index that the replace uses. The static methods hit-test and draw any SpatialLine passed
 * in, without touching instance state.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.system.util.DisplayCRSUtil;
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
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Measurement control that holds at most one two-point line, together with the labels computed
 * from it and a saved flag.
 */
public class MeasureDistanceLine extends MeasureControl 
{	
	/**
	 * Supplies unit formatting, the linear reference and center Z rows, the bounds coordinate and
	 * the refresh call used after a line is completed.
	 */
	private MeasureManager measureManager;
	
	/**
	 * CRS of the stored line; every line built here is stored in MeasureManager.INTERN_CRS. It is
	 * null while there is no result, and hasResults tests only this field, so it must be set
	 * together with line.
	 */
	private String crs;
	/**
	 * The measured segment in crs coordinates; it is dereferenced whenever hasResults is true.
	 */
	private SpatialLine line;
	
	/**
	 * Formatted result strings under the keys "distanceXYZ", "slope" and "slant". setLabels
	 * rebuilds them and getInfoProperties and the label drawing read them.
	 */
	private HashMap<String, String> labels;
	/**
	 * Set by setSaved; cleared by clearResults and by replaceMeasureHandle, so any edit to the
	 * line marks it as unsaved again.
	 */
	private boolean saved;
	
	/**
	 * Index of the handle under the mouse, or -1 when there is none, as found by the last
	 * canReplaceMeasureHandle call.
	 */
	private int handleIndex;
	
	/**
	 * Starts with no line and no crs, so hasResults is false until a line is completed or set.
	 */
	public MeasureDistanceLine(MeasureManager measure2)
	{
		this.measureManager = measure2;
		labels = new HashMap<String, String>();
	}
	
	/**
	 * Reports this control as the DISTANCE kind of measure control.
	 */
	@Override
	public int getType() 
	{
		return MeasureControlType.DISTANCE;
	}
	
	@Override
	public int getMeasureType() 
	{
		return 5;
	}
	
	@Override
	public int getMode() 
	{
		return 7;
	}
	
	/**
	 * Uses the same localized title that the static getTitle returns.
	 */
	@Override
	public String getDescription()
	{
		return MeasureDistanceLine.getTitle();	
	}
	
	public static String getTitle()
	{
		// Looks up the localized title and falls back to "Distance Line" when the setting is
		// missing.
		return Settings.getLanguage("ext_panorama.measure.control.panel.title.distance.line", "Distance Line");
	}
	
	/**
	 * Clicks are accepted, so picked points are collected into the point measurements that the
	 * draw methods read.
	 */
	@Override
	public boolean acceptsMeasureClick() 
	{
		return true;
	}
	
	/**
	 * The what argument is ignored; every call drops the line, its CRS, the labels and the saved
	 * flag.
	 */
	@Override
	public void clearResults(int what) 
	{
		crs = null;
		line = null;
		labels.clear();
		saved = false;
	}
	
	/**
	 * Both branches build rows in the same order: distance, slope, slant, the manager's linear
	 * reference rows, its center Z rows, then error or a filler row, padded with default rows up
	 * to MeasureManager.MAX_LABELS_RESULT. The empty branch passes true to the manager helpers and
	 * the filled branch passes false.
	 */
	@Override
	public ArrayList<InfoProperty> getInfoProperties(double errorVerticalValue, boolean exactPrecision)
	{
		if(!hasResults())
		{
			ArrayList<InfoProperty> list = new ArrayList<>();
			list.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.xyz", "Distance XYZ")));
			list.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.slope", "Slope")));
			list.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.slant", "Slant")));
			measureManager.addLinearReferenceInfoProperty(list, true);
			measureManager.addCenterZRangeInfoProperty(list, true);
			// Under exact precision, a filler row takes the error row's place so the
			// later rows keep their position.
			if(!exactPrecision)
			{
				list.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error")));
			}
			else
			{
				list.add(InfoProperty.getDefaultInfoProperty());	
			}
			// The padding only adds rows; a list already at or above MAX_LABELS_RESULT is left as
			// is and is not trimmed.
			for(int j = list.size(); j < MeasureManager.MAX_LABELS_RESULT; j ++)
			{
				list.add(InfoProperty.getDefaultInfoProperty());				
			}
			return list;
		}
		
		// Values come from the cache filled by setLabels, so they change only when setLabels runs
		// again.
		String distanceXYZ = labels.get("distanceXYZ");
		String slope = labels.get("slope");
		String slant = labels.get("slant");
		
		ArrayList<InfoProperty> list = new ArrayList<>();
		list.add(new InfoProperty("distanceXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.xyz", "Distance XYZ"), distanceXYZ, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
		// Slope is shown with a "%" suffix, and slant is shown with "deg".
		list.add(new InfoProperty("slope", Settings.getLanguage("ext_panorama.measure.control.panel.label.slope", "Slope"), slope, "%"));
		list.add(new InfoProperty("slant", Settings.getLanguage("ext_panorama.measure.control.panel.label.slant", "Slant"), slant, "deg"));
		measureManager.addLinearReferenceInfoProperty(list, false);
		measureManager.addCenterZRangeInfoProperty(list, false);
		if(!exactPrecision)
		{
			// The vertical error passed in by the caller is shown to 3 decimals with no unit
			// suffix.
			list.add(new InfoProperty("errorXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"), Numbers.doubleToString(errorVerticalValue, 3), ""));
		}
		else
		{
			list.add(InfoProperty.getDefaultInfoProperty());
		}
		for(int j = list.size(); j < MeasureManager.MAX_LABELS_RESULT; j ++)
		{
			list.add(InfoProperty.getDefaultInfoProperty());				
		}
		return list;
	}
	
	/**
	 * Needs crs and line to be set. It clears the map first so no value from an earlier line
	 * survives, and it also passes the center of the line's bounds to the manager as the bounds
	 * coordinate.
	 */
	@Override
	public void setLabels()
	{
		labels.clear();
		double distanceXYZ = DrawUtil.getDistanceXYZ(crs, line);
		// The panel shows 3 decimals, while the on-screen length text uses 2.
		String distanceXYZValue = measureManager.getUnitValue1(distanceXYZ, 3, false);
		labels.put("distanceXYZ", distanceXYZValue);
		
		double slope = DrawUtil.getSlope(crs, line);
		
		// Slopes above 1000 are shown as "/" instead of a number. For example, 12.5 becomes the
		// 3-decimal string and 1500 becomes "/". A NaN slope also gives "/", because the <=
		// comparison is false for NaN.
		String slopeValue = "/";
		if(slope <= 1000)
		{
			slopeValue = Numbers.doubleToString(slope, 3);
		}
		labels.put("slope", slopeValue);
		
		double slant = DrawUtil.getSlant(crs, line);
		String slantValue = Numbers.doubleToString(slant, 3);
		labels.put("slant", slantValue);
		
		// The center is taken in crs, the same CRS the stored line uses.
		measureManager.setBoundsCoordinate(new CRSCoordinate(crs, line.getBounds().getCenter3D()));
	}
	
	@Override
	public boolean hasResults()
	{
		if(crs == null)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Hit test in screen pixels. Non-line objects and objects that DrawUtil.canHovering rejects
	 * return false. Both end points are projected, and if either projection is null the test
	 * fails. Otherwise the mouse must fall inside the box that DrawUtil builds around the two
	 * pixels, which is a rectangle rather than a distance from the segment.
	 */
	public static boolean cursorSpatialObject(ViewProjection projection, OPoint3D point, SpatialObject object, Point mousePoint)
	{
		if(object instanceof SpatialLine)
		{
			if(!DrawUtil.canHovering(point, object))
			{
				return false;
			}
			
			SpatialLine line = (SpatialLine) object;
			OPoint3D startPoint = DrawUtil.getPosition(line, true);
			OPoint3D endPoint = DrawUtil.getPosition(line, false);
			OPoint3D startPixel = DrawUtil.getPixel(projection, startPoint);
			OPoint3D endPixel = DrawUtil.getPixel(projection, endPoint);
			if(startPixel == null || endPixel == null)
			{
				return false;
			}
			SpatialBounds bounds = DrawUtil.getExtendSpatialBounds2Points(startPixel, endPixel);
			return bounds.containsXY(mousePoint.getX(), mousePoint.getY());
		}
		return false;
	}
	
	/**
	 * Draws a stored line given in the projection's CRS: the line, the arrowheads, the optional
	 * length text, hover bounds, a hotspot entry, a tooltip and a hyperlink label. Later steps
	 * paint over earlier ones.
	 */
	public static void drawSpatialObject(MeasureManager measureManager, Graphics2D g, ViewProjection projection, SpatialObject object, Rectangle bounds, GraphicAttributes attributes, boolean mouseOnObject, DisplayHotspotHandler handler, String hotspotCategory, DisplayHotspotList displayHotspots, Point mousePoint)
	{
		if(object instanceof SpatialLine)
		{
			SpatialLine line = (SpatialLine) object;
			DrawGraphicsUtil.drawSpatialLine(line, projection, g, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
			
			OPoint3D startPoint = DrawUtil.getPosition(line, true);
			OPoint3D endPoint = DrawUtil.getPosition(line, false);
			
			DrawGraphicsUtil.drawArrowheads(g, projection, startPoint, endPoint, attributes.getShowFirstArrowhead(), attributes.getShowLastArrowhead(), attributes.getLineColor(), attributes.getLineComposite());
			
			if(attributes.getShowLengthValue())
			{
				// The length is measured after converting to INTERN_CRS, so it is computed in the
				// same CRS as a live measurement regardless of the view CRS. The cast expects
				// transformCRS to return a SpatialLine for a line.
				SpatialLine internLine = (SpatialLine) line.transformCRS(projection.getCRS(), MeasureManager.INTERN_CRS);
				String text = measureManager.getUnitValue1(DrawUtil.getDistanceXYZ(MeasureManager.INTERN_CRS, internLine), 2, true);
				DrawGraphicsUtil.drawLineValue(line, projection, g, text, attributes.getTextColorText(), attributes.getTextFont(), attributes.getLabelComposite());
			}
			
			if(mouseOnObject)
			{
				OPoint3D startPixel = DrawUtil.getPixel(projection, startPoint);
				OPoint3D endPixel = DrawUtil.getPixel(projection, endPoint);
				if(startPixel != null && endPixel != null)
				{
					// Hover bounds use the same pixel box as cursorSpatialObject, so the highlight
					// matches the area that counts as a hit.
					SpatialBounds lineBounds = DrawUtil.getExtendSpatialBounds2Points(startPixel, endPixel);
					DrawGraphicsUtil.drawHoverBounds(g, lineBounds);
				}
			}
			if(displayHotspots != null)
			{
				// The hotspot is added only when the projected object lies inside the given
				// bounds, and its area is the box built around the projected path.
				SpatialObject spatialObject = ObjectProjection.projectSpatialObject(object, null, projection);
				if(DrawUtil.insideSpatialObject(bounds, spatialObject))
				{
					displayHotspots.add(DrawUtil.getDisplayHotspotWithBounds(handler, hotspotCategory, DrawUtil.getExtendSpatialBoundsSpath(spatialObject.getPath())));
				}
			}
			// The tooltip is drawn whenever a mouse point is given, independent of mouseOnObject.
			if(mousePoint != null)
			{
				DrawGraphicsUtil.drawTooltipWithPoint(g, mousePoint, attributes);
			}
			if(attributes.hasHyperlinkLabel())
			{
				SpatialObject spatialObject = ObjectProjection.projectSpatialObject(object, null, projection);
				if(DrawUtil.insideSpatialObject(bounds, spatialObject))
				{
					DrawGraphicsUtil.drawLabelPoint(g, DrawUtil.getExtendSpatialBoundsSpath(spatialObject.getPath()), attributes.getHyperlinkLabel(), attributes);
				}
			}
		}
	}
	
	/**
	 * Has two roles. With a result, it draws the stored line converted to the view's srid. Without
	 * one, it either completes the line from two picked points or draws the preview for the next
	 * click.
	 */
	@Override
	public void drawMeasurement(Graphics2D g, ViewerComponent component, PointMeasurement[] pointMeasurements, ViewerMeasurement[] viewerMeasurements, ViewProjection projection, String srid, OPoint3D mouseWorldCoordinate, Point mousePoint, Rectangle clientRect, GraphicAttributes attributes, boolean ctrlDown, boolean shiftDown, boolean altDown)
	{
		if(hasResults())
		{
			// The conversion is redone on every paint, so the stored line stays in crs and only
			// its display copy is in srid.
			SpatialObject displayObject = line.transformCRS(crs, srid);
			DrawGraphicsUtil.drawSpatialLine(displayObject, projection, g, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
			
			OPoint3D startPoint = DrawUtil.getPosition(displayObject, true);
			OPoint3D endPoint = DrawUtil.getPosition(displayObject, false);
			
			DrawGraphicsUtil.drawArrowheads(g, projection, startPoint, endPoint, attributes.getShowFirstArrowhead(), attributes.getShowLastArrowhead(), attributes.getLineColor(), attributes.getLineComposite());
			
			// Point handles are drawn on top of the line and arrowheads, and these are what
			// canReplaceMeasureHandle looks for.
			DrawGraphicsUtil.drawSpatialPoints(displayObject, projection, g, attributes.getHandler(), attributes.getHandlerComposite());
			
			if(attributes.showLabels())
			{
				DrawGraphicsUtil.drawLineLabel(measureManager, displayObject, projection, g, DrawUtil.getLabel(measureManager, labels, "distanceXYZ", 1), attributes.getTextColorLabels(), attributes.getFontLabels(), attributes.getFillColorLabels(), attributes.getFillCompositeLabels(), attributes.getOutlineColorLabels(), attributes.getOutlineCompositeLabels(), attributes.getOutlineStrokeLabels());
			}
			
			if(attributes.getShowLengthValue())
			{
				// The length is taken from the stored line in crs rather than from the display
				// copy, with 2 decimals.
				double distanceXYZ = DrawUtil.getDistanceXYZ(crs, line); 
				String distanceText = measureManager.getUnitValue1(distanceXYZ, 2, true);
				DrawGraphicsUtil.drawLineValue(displayObject, projection, g, distanceText, attributes.getTextColorText(), attributes.getTextFont(), attributes.getLabelComposite());
			}
			
			if(attributes.hasHyperlinkLabel())
			{
				// Unlike the static drawSpatialObject, this only requires that the projection
				// succeed, with no inside-bounds test.
				SpatialObject spatialObject = ObjectProjection.projectSpatialObject(displayObject, null, projection);
				if(spatialObject != null)
				{
					DrawGraphicsUtil.drawLabelPoint(g, DrawUtil.getExtendSpatialBoundsSpath(spatialObject.getPath()), attributes.getHyperlinkLabel(), attributes);
				}
			}
		}
		else
		{
			// Completion: with exactly two picked points that both resolve in srid, the line is
			// built in srid, converted to INTERN_CRS, labelled and followed by a refresh. The
			// method then returns without drawing in this pass.
			if(pointMeasurements.length == 2)
			{
				ArrayList<OPoint3D> points = DrawUtil.getWorldPositions(pointMeasurements, srid);
				// If only one position resolves, control falls through to the preview below.
				if(points.size() == 2)
				{
					this.crs = MeasureManager.INTERN_CRS;
					line = DrawUtil.createSpatialLineFromPoints(points);
					line = (SpatialLine) line.transformCRS(srid, crs);
					setLabels();
					measureManager.refresh(true);
					return;
				}
			}
			// The preview across two viewers is drawn from the viewer measurements. In a single
			// viewer, a line to the mouse is drawn only when exactly one point resolves, so zero
			// resolved points draw nothing here.
			if(!measureManager.isMeasureIn1Viewer())
			{
				DrawGraphicsUtil.drawLinesWhenMeasureIn2Viewers(viewerMeasurements, projection, g, mousePoint, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke(), 2);
				DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(viewerMeasurements, projection, g, clientRect, attributes.getHandler(), attributes.getHandlerComposite());
			}
			else
			{
				ArrayList<OPoint3D> points = DrawUtil.getWorldPositions(pointMeasurements, srid);
				if(points.size() == 1)
				{
					DrawGraphicsUtil.drawLinesWhenMeasureIn1Viewer(points, projection, g, mouseWorldCoordinate, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke(), false);
					// The preview arrowheads run from the first point to the current mouse world
					// position.
					DrawGraphicsUtil.drawArrowheads(g, projection, points.get(0), mouseWorldCoordinate, attributes.getShowFirstArrowhead(), attributes.getShowLastArrowhead(), attributes.getLineColor(), attributes.getLineComposite());
					DrawGraphicsUtil.drawHandleImagesWhenMeasureIn1Viewer(points, projection, g, clientRect, attributes.getHandler(), attributes.getHandlerComposite());
				}
			}
		}
	}
	
	/**
	 * Returns null while there is no result.
	 */
	@Override
	public String getCRS() 
	{
		return crs;
	}

	@Override
	public boolean canStopMeasurement() 
	{
		// Always false; this control does not offer to stop a measurement.
		return false;
	}
	
	@Override
	public boolean isMeasureOnMap2DPossible()
	{
		return true;
	}
	
	@Override
	public void getMeasureMap2Actions(Measure2DActions measure2Actions) 
	{
		// Replacing, which means dragging a handle, is the only action this control enables on the
		// 2D map.
		measure2Actions.setCanReplace();
	}
	
	/**
	 * The 2D map version of cursorSpatialObject: the end points are mapped to pixels with the
	 * affine transform, and the same rules apply for non-line objects, a null mapping and the box
	 * test.
	 */
	public static boolean cursorSpatialObjectOnMap2D(AffineTransform transform, OPoint3D point, SpatialObject spatialObject, Point mousePoint)
	{
		if(spatialObject instanceof SpatialLine)
		{
			if(!DrawUtil.canHovering(point, spatialObject))
			{
				return false;
			}
			
			SpatialLine line = (SpatialLine) spatialObject;
			OPoint3D startPoint = DrawUtil.getPosition(line, true);
			OPoint3D endPoint = DrawUtil.getPosition(line, false);
			Point2D.Double startPixel = DrawUtil.transformPosition(startPoint, transform);
			Point2D.Double endPixel = DrawUtil.transformPosition(endPoint, transform);
			if(startPixel == null || endPixel == null)
			{
				return false;
			}
			SpatialBounds bounds = DrawUtil.getExtendSpatialBounds2PointsOnMap2D(startPixel, endPixel);
			return bounds.containsXY(mousePoint.getX(), mousePoint.getY());
		}
		return false;
	}
	
	/**
	 * The 2D map version of drawSpatialObject. The arrowheads are drawn before the line here, and
	 * object coordinates are taken to be in the crs argument.
	 */
	public static void drawSpatialObjectOnMap2D(MeasureManager measureManager, Graphics2D g, AffineTransform transform, String crs, SpatialObject object, SpatialBounds visibleBounds, GraphicAttributes attributes, boolean mouseOnObject, String hotspotCategory, DisplayHotspotList displayHotspots, Point mousePoint) 
	{
		if(object instanceof SpatialLine)
		{
			SpatialLine line = (SpatialLine) object;

			OPoint3D startPoint = DrawUtil.getPosition(line, true);
			OPoint3D endPoint = DrawUtil.getPosition(line, false);
			
			DrawGraphicsUtil.drawArrowheadsOnMap2D(g, transform, startPoint, endPoint, attributes.getShowFirstArrowhead(), attributes.getShowLastArrowhead(), attributes.getLineColor(), attributes.getLineComposite());
			
			DrawGraphicsUtil.drawSpatialLineOnMap2D(line, transform, g, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
			
			if(attributes.getShowLengthValue())
			{
				// The line is converted from the crs argument to INTERN_CRS, so the length is
				// computed in the same CRS as for the projected views.
				SpatialLine internLine = (SpatialLine) line.transformCRS(crs, MeasureManager.INTERN_CRS);
				String text = measureManager.getUnitValue1(DrawUtil.getDistanceXYZ(MeasureManager.INTERN_CRS, internLine), 2, true);
				DrawGraphicsUtil.drawLineValueOnMap2D(line, transform, g, text, attributes.getTextColorText(), attributes.getTextFont(), attributes.getLabelComposite());
			}
			
			if(mouseOnObject)
			{
				Point2D.Double startPixel = DrawUtil.transformPosition(startPoint, transform);
				Point2D.Double endPixel = DrawUtil.transformPosition(endPoint, transform);
				if(startPixel != null && endPixel != null)
				{
					SpatialBounds lineBounds = DrawUtil.getExtendSpatialBounds2PointsOnMap2D(startPixel, endPixel);
					DrawGraphicsUtil.drawHoverBounds(g, lineBounds);
				}
			}
			if(displayHotspots != null)
			{
				// The inside test runs on the world-space object against visibleBounds; the path
				// is transformed to pixels only after that test passes.
				if(DrawUtil.insideSpatialObject2(visibleBounds, object))
				{
					SPath projectPath = DrawUtil.transformSPath(line.getPath(), transform);
					if(projectPath != null)
					{
						// No hotspot handler is passed on the 2D map, unlike the projected
						// version.
						displayHotspots.add(DrawUtil.getDisplayHotspotWithBounds(null, hotspotCategory, DrawUtil.getExtendSpatialBoundsSpath(projectPath)));
					}
				}
			}
			if(mousePoint != null)
			{
				DrawGraphicsUtil.drawTooltipWithPoint(g, mousePoint, attributes);
			}
			if(attributes.hasHyperlinkLabel())
			{
				if(DrawUtil.insideSpatialObject2(visibleBounds, object))
				{
					SPath projectPath = DrawUtil.transformSPath(line.getPath(), transform);
					if(projectPath != null)
					{
						DrawGraphicsUtil.drawLabelPoint(g, DrawUtil.getExtendSpatialBoundsSpath(projectPath), attributes.getHyperlinkLabel(), attributes);
					}
				}
			}
		}
	}
	
	/**
	 * The 2D map counterpart of drawMeasurement. definition.getCRS() gives the view CRS, and the
	 * transform maps world positions to pixels.
	 */
	@Override
	public void drawOnMap2D(Graphics2D g, PointMeasurement[] pointMeasurements, ViewDefinition definition, AffineTransform transform, OPoint3D mouseWorldCoordinate, GraphicAttributes attributes) 
	{
		if(hasResults())
		{
			// The stored line stays in crs; each paint converts a copy into the map's CRS.
			SpatialObject displayObject = line.transformCRS(crs, definition.getCRS());
			
			OPoint3D startPoint = DrawUtil.getPosition(displayObject, true);
			OPoint3D endPoint = DrawUtil.getPosition(displayObject, false);
			
			DrawGraphicsUtil.drawArrowheadsOnMap2D(g, transform, startPoint, endPoint, attributes.getShowFirstArrowhead(), attributes.getShowLastArrowhead(), attributes.getLineColor(), attributes.getLineComposite());
			
			DrawGraphicsUtil.drawSpatialLineOnMap2D(displayObject, transform, g, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
			
			// Draws the end point handles over the line.
			DrawGraphicsUtil.drawSpatialObjectOnMap2D(displayObject, transform, g, attributes.getHandler(), attributes.getHandlerComposite());
		
			if(attributes.showLabels())
			{
				DrawGraphicsUtil.drawLineLabelOnMap2D(displayObject, transform, g, DrawUtil.getLabel(measureManager, labels, "distanceXYZ", 1), attributes.getTextColorLabels(), attributes.getFontLabels(), attributes.getFillColorLabels(), attributes.getFillCompositeLabels(), attributes.getOutlineColorLabels(), attributes.getOutlineCompositeLabels(), attributes.getOutlineStrokeLabels());
			}
			
			if(attributes.getShowLengthValue())
			{
				// The length text uses the stored line in crs, as in drawMeasurement.
				double distanceXYZ = DrawUtil.getDistanceXYZ(crs, line); 
				String distanceText = measureManager.getUnitValue1(distanceXYZ, 2, true);
				DrawGraphicsUtil.drawLineValueOnMap2D(displayObject, transform, g, distanceText, attributes.getTextColorText(), attributes.getTextFont(), attributes.getLabelComposite());
			}
			
			if(attributes.hasHyperlinkLabel())
			{
				SPath projectPath = DrawUtil.transformSPath(displayObject.getPath(), transform);
				if(projectPath != null)
				{
					DrawGraphicsUtil.drawLabelPoint(g, DrawUtil.getExtendSpatialBoundsSpath(projectPath), attributes.getHyperlinkLabel(), attributes);
				}
			}
			
		}
		else
		{
			// Completion uses the same steps as in drawMeasurement, with the map's CRS as the
			// source of the picked points.
			if(pointMeasurements.length == 2)
			{
				String viewCRS = definition.getCRS();
				ArrayList<OPoint3D> points = DrawUtil.getWorldPositions(pointMeasurements, viewCRS);
				if(points.size() == 2)
				{
					this.crs = MeasureManager.INTERN_CRS;
					line = DrawUtil.createSpatialLineFromPoints(points);
					line = (SpatialLine) line.transformCRS(viewCRS, crs);
					setLabels();
					measureManager.refresh(true);
					return;
				}
			}
			
			// The positions are resolved again so the preview can also run when the two-point
			// completion did not apply.
			ArrayList<OPoint3D> points = DrawUtil.getWorldPositions(pointMeasurements, definition.getCRS());
			if(points.size() == 1)
			{
				// The arrowheads toward the mouse need exactly one point and a known mouse
				// position.
				if(mouseWorldCoordinate != null)
				{
					DrawGraphicsUtil.drawArrowheadsOnMap2D(g, transform, points.get(0), mouseWorldCoordinate, attributes.getShowFirstArrowhead(), attributes.getShowLastArrowhead(), attributes.getLineColor(), attributes.getLineComposite());
				}
			}
					
			// Called for any number of resolved points, including zero, with the mouse coordinate
			// as given, which may be null.
			DrawGraphicsUtil.drawSpatialObjectPointsOnMap2D(points, transform, g, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke(), attributes.getHandler(), attributes.getHandlerComposite(), mouseWorldCoordinate, false);
		}
	}
	
	/**
	 * Returns the line built by DrawUtil from the stored line in this.crs for the requested crs,
	 * or null when there is no result.
	 */
	@Override
	public SpatialObject getSpatialObject(String crs)
	{
		if(hasResults())
		{
			return DrawUtil.getSpatialLineFromSpatialLine(line, this.crs, crs);
		}
		return null;
	}

	@Override
	public SpatialObject getSpatialObject2(int type, String crs) 
	{
		// This control provides no secondary object.
		return null;
	}

	/**
	 * The type is ignored. Without a result it returns null rather than an empty list.
	 */
	@Override
	public ArrayList<SpatialObject> getSpatialObjects(int type, String crs) 
	{
		if(hasResults())
		{
			return DrawUtil.getListSpatialLineFromSpatialLine(line, this.crs, crs);
		}
		return null;
	}
	
	@Override
	public ArrayList<DataSetObject> getDetectedFeatures() 
	{
		return null;
	}

	/**
	 * True once two or more viewer measurements exist; for example, one gives false and two or
	 * three give true.
	 */
	@Override
	public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> measures) 
	{
		if(measures.size() >= 2)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * handleIndex is reset to -1 first, so an index from an earlier call never survives a failed
	 * check. The line is converted into the viewer's view CRS before the test because the handles
	 * are drawn in that CRS.
	 */
	@Override
	public boolean canReplaceMeasureHandle(ViewerComponent component, ViewerMeasurement[] viewerMeasurements, MouseEvent e) 
	{
		handleIndex = -1;
		if(!hasResults())
		{
			return false;
		}
		
		String displayCRS = component.getMapViewer().getViewCRS();
		SpatialObject displayObject = line.transformCRS(crs, displayCRS);
		
		// DrawUtil.hasMeasureHandle reports -1 when no handle is under the mouse.
		handleIndex = DrawUtil.hasMeasureHandle(displayObject, component, e);

		if(handleIndex == -1)
		{
			return false;
		}
		return true;
	}
	
	@Override
	public void replaceMeasureHandle(ViewerComponent component, ViewerMeasurement[] viewerMeasurements, MouseEvent e) 
	{
		if(!hasResults())
		{
			return;
		}
		// Uses the handleIndex recorded by the last canReplaceMeasureHandle call, together with
		// the stored line in crs and the mouse point.
		DrawUtil.replaceMeasureHandle(handleIndex, line, crs, component, e.getPoint());
		
		// Marks the result unsaved and recomputes the labels, so the panel reflects any change
		// DrawUtil made to line.
		saved = false;
		setLabels();
	}
	
	@Override
	public boolean canRemoveMeasureHandle(ViewerComponent component, MouseEvent e) 
	{
		// A two-point line has no removable handles, so removal is never offered.
		return false;
	}
	
	@Override
	public void removeMeasureHandle(ViewerComponent component, MouseEvent e) 
	{
	}
	
	@Override
	public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> pointMeasurements) 
	{
		// Double-clicking never ends this measurement; completion happens when the second point is
		// picked.
		return false;
	}
	
	@Override
	public boolean aboveLineSegment(ViewerComponent component, ViewerMeasurement[] viewerMeasurements, MouseEvent e) 
	{
		// There is no segment hit test here, so no point is ever inserted on the line.
		return false;
	}
	
	@Override
	public boolean addPointWhenAboveLineSegment(MapViewer mapViewer, ViewerMeasurement[] viewerMeasurements, MouseEvent e) 
	{
		return false;
	}
	
	@Override
	public void setSaved() 
	{
		// Cleared again by clearResults and by replaceMeasureHandle.
		saved = true;
	}

	@Override
	public boolean isSaved() 
	{
		return saved;
	}
	
	/**
	 * Non-line objects are ignored and leave the state unchanged. A line is converted from crsFrom
	 * to INTERN_CRS and labelled; the saved flag is not touched and no refresh is requested.
	 */
	@Override
	public void setNewSpatialObject(String crsFrom, SpatialObject spatialObject)
	{
		if(spatialObject instanceof SpatialLine)
		{
			this.crs = MeasureManager.INTERN_CRS;
			line = (SpatialLine) spatialObject.transformCRS(crsFrom, crs);
			setLabels();
		}		
	}
	
	@Override
	public void changedMeasureOptions() 
	{
	}
	
	@Override
	public SpatialBox getDisplayBox(String crs) 
	{
		return null;
	}
	
	@Override
	public void setDisplayBox(SpatialBox box) 
	{
	}
	
	@Override
	public void createPointCloudSelection() 
	{
	}
	
	@Override
	public DisplayHotspotList getDisplayHandles(String viewerId) 
	{
		return null;
	}
	
	@Override
	public ArrayList<OPoint3D> getPixelPoints() 
	{
		return null;
	}
	
	/**
	 * Returns null without a result. The field this.crs is the CRS of the stored line, and the
	 * parameter crs is the CRS requested by the caller; the two are distinct because the parameter
	 * shadows the field.
	 */
	@Override
	public Double getAttributeFormula(int attributeType, String crs, MapViewer mapViewer) 
	{
		if(!hasResults())
		{
			return null;
		}
		
		// start point
		if(attributeType == 11)
		{
			// Start point values come from DrawUtil.getPosition(line, true) and are converted from
			// this.crs to the requested crs by DisplayCRSUtil.
			OPoint3D startPositionXYZ = DrawUtil.getPosition(line, true);
			return new Double(DisplayCRSUtil.getPointX(this.crs, startPositionXYZ, crs));
		}
		if(attributeType == 12)
		{
			OPoint3D startPositionXYZ = DrawUtil.getPosition(line, true);
			return new Double(DisplayCRSUtil.getPointY(this.crs, startPositionXYZ, crs));
		}
		if(attributeType == 13)
		{
			OPoint3D startPositionXYZ = DrawUtil.getPosition(line, true);
			return new Double(DisplayCRSUtil.getPointZ(this.crs, startPositionXYZ, crs));
		}
		if(attributeType == 17)
		{
			OPoint3D startPositionXYZ = DrawUtil.getPosition(line, true);
			// The Z coordinate in the requested crs is handed to DrawUtil.getGroundHeight together
			// with mapViewer.
			return DrawUtil.getGroundHeight(mapViewer, DisplayCRSUtil.getPointZ(this.crs, startPositionXYZ, crs));
		}
		
		// end point
		if(attributeType == 21)
		{
			// The end point codes mirror the start point codes, using getPosition(line, false).
			OPoint3D endPositionXYZ = DrawUtil.getPosition(line, false);
			return new Double(DisplayCRSUtil.getPointX(this.crs, endPositionXYZ, crs));
		}
		if(attributeType == 22)
		{
			OPoint3D endPositionXYZ = DrawUtil.getPosition(line, false);
			return new Double(DisplayCRSUtil.getPointY(this.crs, endPositionXYZ, crs));
		}
		if(attributeType == 23)
		{
			OPoint3D endPositionXYZ = DrawUtil.getPosition(line, false);
			return new Double(DisplayCRSUtil.getPointZ(this.crs, endPositionXYZ, crs));
		}
		if(attributeType == 27)
		{
			OPoint3D endPositionXYZ = DrawUtil.getPosition(line, false);
			return DrawUtil.getGroundHeight(mapViewer, DisplayCRSUtil.getPointZ(this.crs, endPositionXYZ, crs));
		}
		
		// distances
		if(attributeType == 31)
		{
			// The distance codes are computed on the stored line in this.crs; the requested crs is
			// not used.
			return DrawUtil.getDistanceXYZ(this.crs, line);
		}
		if(attributeType == 32)
		{
			return DrawUtil.getDistanceXY(this.crs, line);
		}
		if(attributeType == 33)
		{
			return DrawUtil.getDistanceX(this.crs, line);
		}
		if(attributeType == 34)
		{
			return DrawUtil.getDistanceY(this.crs, line);
		}
		if(attributeType == 35)
		{
			return DrawUtil.getDistanceZ(this.crs, line);
		}
		
		// lengths
		if(attributeType == 41)
		{
			// The length codes also pass MeasureManager.INTERN_CRS to DrawUtil.
			return DrawUtil.getLengthXYZ(this.crs, line, MeasureManager.INTERN_CRS); 
		}
		if(attributeType == 42)
		{
			return DrawUtil.getLengthXY(this.crs, line, MeasureManager.INTERN_CRS); 
		}
		if(attributeType == 43)
		{
			return DrawUtil.getLengthZ(this.crs, line, MeasureManager.INTERN_CRS);
		}
		
		// Codes that have no value for a two-point line return null, the same as the fallback at
		// the end.
		if(attributeType == 51)
		{
			return null;
		}
		if(attributeType == 52)
		{
			return null;
		}
		
		// slope and slant
		if(attributeType == 61)
		{
			// Slope here is the raw number, without the 1000 cap that setLabels applies for
			// display.
			return DrawUtil.getSlope(this.crs, line);
		}
		if(attributeType == 62)
		{
			return DrawUtil.getSlant(this.crs, line);
		}
		
		if(attributeType == 63)
		{
			return null;
		}
		if(attributeType == 64)
		{
			return null;
		}
		if(attributeType == 65)
		{
			return null;
		}
		
		// linear reference
		if(attributeType == 67)
		{
			// The linear reference values come from measureManager, not from this line.
			return measureManager.getLinearReferenceAttributeFormulaLength();
		}
		if(attributeType == 68)
		{
			return null;
		}
		if(attributeType == 69)
		{
			return null;
		}
		if(attributeType == 70)
		{
			return null;
		}
		if(attributeType == 71)
		{
			return null;
		}
		if(attributeType == 72)
		{
			return null;
		}
		if(attributeType == 73)
		{
			return null;
		}
		if(attributeType == 74)
		{
			return null;
		}
		if(attributeType == 75)
		{
			return null;
		}
		if(attributeType == 76)
		{
			return measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();
		}
		if(attributeType == 77)
		{
			return measureManager.getLinearReferenceAttributeFormulaDistanceXY();
		}
		if(attributeType == 78)
		{
			return measureManager.getLinearReferenceAttributeFormulaDistanceZ();
		}
		if(attributeType == 79)
		{
			return measureManager.getLinearReferenceAttributeFormulaTimestamp();
		}
		
		// center Z range
		if(attributeType == 80)
		{
			// The center Z range, minimum and maximum also come from measureManager.
			return measureManager.getCenterZRangeAttributeFormula();
		}
		if(attributeType == 81)
		{
			return measureManager.getCenterZMinAttributeFormula();
		}
		if(attributeType == 82)
		{
			return measureManager.getCenterZMaxAttributeFormula();
		}
				
		if(attributeType == 83)
		{
			return null;
		}
		if(attributeType == 84)
		{
			return null;
		}
		if(attributeType == 85)
		{
			return null;
		}
		if(attributeType == 86)
		{
			return null;
		}
		if(attributeType == 87)
		{
			return null;
		}
		if(attributeType == 88)
		{
			return null;
		}
		if(attributeType == 89)
		{
			return null;
		}
		if(attributeType == 90)
		{
			return null;
		}
		if(attributeType == 91)
		{
			return null;
		}
		if(attributeType == 92)
		{
			return null;
		}
		if(attributeType == 93)
		{
			return null;
		}
		if(attributeType == 94)
		{
			return null;
		}
		if(attributeType == 95)
		{
			return null;
		}
		if(attributeType == 96)
		{
			return null;
		}
		if(attributeType == 97)
		{
			return null;
		}
		if(attributeType == 98)
		{
			return null;
		}
		if(attributeType == 99)
		{
			return null;
		}
		if(attributeType == 100)
		{
			return null;
		}
		if(attributeType == 101)
		{
			return null;
		}
		if(attributeType == 102)
		{
			return null;
		}
		if(attributeType == 103)
		{
			return null;
		}
		if(attributeType == 104)
		{
			return null;
		}
		if(attributeType == 105)
		{
			return null;
		}
		if(attributeType == 106)
		{
			return null;
		}
		if(attributeType == 107)
		{
			return null;
		}
		if(attributeType == 108)
		{
			return null;
		}
		if(attributeType == 109)
		{
			return null;
		}
		if(attributeType == 110)
		{
			return null;
		}
		if(attributeType == 111)
		{
			return null;
		}
		if(attributeType == 112)
		{
			return null;
		}
		if(attributeType == 113)
		{
			return null;
		}
		if(attributeType == 114)
		{
			return null;
		}
		if(attributeType == 115)
		{
			return null;
		}
		if(attributeType == 116)
		{
			return null;
		}
		if(attributeType == 117)
		{
			return null;
		}
		if(attributeType == 118)
		{
			return null;
		}
		if(attributeType == 119)
		{
			return null;
		}
		if(attributeType == 120)
		{
			return null;
		}
		if(attributeType == 121)
		{
			return null;
		}
		if(attributeType == 122)
		{
			return null;
		}
		if(attributeType == 123)
		{
			return null;
		}
		if(attributeType == 124)
		{
			return null;
		}
		if(attributeType == 125)
		{
			return null;
		}
		if(attributeType == 126)
		{
			return null;
		}
		if(attributeType == 127)
		{
			return null;
		}
		if(attributeType == 128)
		{
			return null;
		}
		if(attributeType == 129)
		{
			return null;
		}
		if(attributeType == 130)
		{
			return null;
		}
		if(attributeType == 131)
		{
			return null;
		}
		if(attributeType == 132)
		{
			return null;
		}
		if(attributeType == 133)
		{
			return null;
		}
		if(attributeType == 134)
		{
			return null;
		}
		if(attributeType == 135)
		{
			return null;
		}
		if(attributeType == 136)
		{
			return null;
		}

		if(attributeType == 138)
		{
			return null;
		}
		
		// Any code not matched above returns null.
		return null;
	}
	
	/**
	 * Returns null in every case, with or without a result.
	 */
	@Override
	public Integer getAttributeFormulaInt(int attributeType) 
	{
		if(!hasResults())
		{
			return null;
		}
		
		if(attributeType == 137)
		{
			return null;
		}
		return null;
	}
	
	/**
	 * Returns null rather than an empty list.
	 */
	public static ArrayList<Integer> getMeasureAttributeFunctions() 
	{
		return null;
	}

}
