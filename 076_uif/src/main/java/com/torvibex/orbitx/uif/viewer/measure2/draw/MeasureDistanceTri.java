/*
 * Measures a straight line between two picked points and reports its 3D length, horizontal length,
 * height difference, slope and slant. The drawing call builds the line once two clicked points
 * resolve to two world positions, stores it in the manager's internal CRS and fills a label map
 * through setLabels. Info rows, viewer and 2D-map drawing, exported spatial objects and attribute
 * formulas all read that stored line and map. A non-null crs field marks a finished result, and
 * clearResults returns the object to the point-collecting state. Handle dragging takes two calls
 * in order: canReplaceMeasureHandle finds and stores the handle index, and replaceMeasureHandle
 * then moves that handle.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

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

/**
 * This class contains the measure object for measuring a distance between two points in the XYZ, XY and Z direction,
 * and measuring a slope and slant for this line.
 *
 */
public class MeasureDistanceTri extends MeasureControl
{
	/**
	 * Shared manager that supplies unit formatting, info rows, bounds, refresh and the internal
	 * CRS name.
	 */
	private MeasureManager measureManager;
	/**
	 * CRS of spatialLine; non-null means a result exists, and every assignment in this class sets
	 * it to MeasureManager.INTERN_CRS together with spatialLine.
	 */
	private String crs;
	/**
	 * The measured line, kept in the CRS named by crs and transformed to a viewer or map CRS each
	 * time it is drawn or exported.
	 */
	private SpatialLine spatialLine;
	/**
	 * Formatted results keyed "distanceXYZ", "distanceXY", "distanceZ", "slope" and "slant";
	 * setLabels rebuilds the whole map.
	 */
	private HashMap<String, String> labels;
	/**
	 * Set by setSaved and cleared whenever the line changes through a handle drag or clearResults.
	 */
	private boolean saved;
	/**
	 * Handle index found by canReplaceMeasureHandle and used by the next replaceMeasureHandle; -1
	 * when no handle was hit.
	 */
	private int handleIndex;
	
	/**
	 * This constructor is used to initialize the measure.
	 * @param measureManager the manager of measure actions
	 */
	public MeasureDistanceTri(MeasureManager measureManager)
	{
		this.measureManager = measureManager;
		// The label map is created once here and only cleared afterwards, so it is never null.
		labels = new HashMap<String, String>();
	}
	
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
		return 9;
	}

	@Override
    public String getDescription()
    {
		// The description is the same localized text as the static title.
		return getTitle();
	}

	public static String getTitle()
	{
		// Looks up the localized title by key, passing "Distance Tri" as the English text.
		return Settings.getLanguage("ext_panorama.measure.control.panel.title.distance.tri", "Distance Tri");
	}
	
	@Override
    public boolean acceptsMeasureClick()
    {
	    return true;
    }

	/**
	 * The what argument is not used. All result state, including the saved flag, is reset.
	 */
	@Override
    public void clearResults(int what)
    {
		crs = null;
		spatialLine = null;
		labels.clear();
		saved = false;
	}

	/**
	 * This method returns a list with information about the measure.
	 * @param error the error of the measure
	 * @param exactPrecision when true, no error row is shown
	 * @return list with information about the measure
	 */
	@Override
	public ArrayList<InfoProperty> getInfoProperties(double error, boolean exactPrecision)
	{
		// Without a result the same row labels are returned with empty values, so the panel layout
		// is identical before and after measuring.
		if (!hasResults())
		{
			ArrayList<InfoProperty> data = new ArrayList<InfoProperty>();
			data.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.xyz", "Distance XYZ")));
			data.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.xy", "Distance XY")));
			data.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.z", "Distance Z")));
			data.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.slope", "Slope")));
			data.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.slant", "Slant")));
			measureManager.addLinearReferenceInfoProperty(data, true);
			measureManager.addCenterZRangeInfoProperty(data, true);
			// Exact precision gets a default row in place of the error row, so the row count
			// and positions stay the same.
			if (!exactPrecision)
				data.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.error",
						"Error")));
			else
				data.add(InfoProperty.getDefaultInfoProperty());
			// Pads with default rows up to MeasureManager.MAX_LABELS_RESULT; if the manager's rows
			// already reach that count, nothing is added.
			for (int i = data.size(); i < MeasureManager.MAX_LABELS_RESULT; i ++)
				data.add(InfoProperty.getDefaultInfoProperty());
			return data;
		}
		// Values come from the map filled by setLabels; a key that was never put yields null from
		// HashMap.get.
		String distanceXYZ = labels.get("distanceXYZ");
		String distanceXY = labels.get("distanceXY");
		String distanceZ = labels.get("distanceZ");
		String slope = labels.get("slope");
		String slant = labels.get("slant");
		
		ArrayList<InfoProperty> data = new ArrayList<InfoProperty>();
		// Distance rows carry the suffix of the manager's current display unit, while slope and
		// slant use the fixed suffixes "%" and "deg".
		data.add(new InfoProperty("distanceXYZ",
				Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.xyz", "Distance XYZ"),
				distanceXYZ, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
		data.add(new InfoProperty("distanceXY",
				Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.xy", "Distance XY"),
				distanceXY, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
		data.add(new InfoProperty("distanceZ",
				Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.z", "Distance Z"),
				distanceZ, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
		data.add(new InfoProperty("slope", Settings.getLanguage("ext_panorama.measure.control.panel.label.slope",
				"Slope"), slope, "%"));
		data.add(new InfoProperty("slant", Settings.getLanguage("ext_panorama.measure.control.panel.label.slant",
				"Slant"), slant, "deg"));

		// The manager's rows get false here and true in the empty branch, so it can fill in values
		// only when a result exists.
		measureManager.addLinearReferenceInfoProperty(data, false);
		measureManager.addCenterZRangeInfoProperty(data, false);

		// The error value is formatted with precision 3 through Numbers.doubleToString.
		if (!exactPrecision)
			data.add(new InfoProperty("errorXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.error",
					"Error"), Numbers.doubleToString(error, 3), ""));
		else
			data.add(InfoProperty.getDefaultInfoProperty());
		// Same padding as the empty branch, so both branches return the same number of rows
		// whenever the manager adds the same count in each.
		for (int i = data.size(); i < MeasureManager.MAX_LABELS_RESULT; i ++)
			data.add(InfoProperty.getDefaultInfoProperty());
		return data;
	}

	@Override
    public void setLabels()
    {
		// Clearing first means no value from an earlier line survives; setLabels requires crs and
		// spatialLine to be set already.
		labels.clear();
		
		double value = DrawUtil.getDistanceXYZ(crs, spatialLine);
		// The distances are turned into display-unit strings by the manager with precision 3.
		String s = measureManager.getUnitValue1(value, 3, false);
		labels.put("distanceXYZ", s);
		
		value = DrawUtil.getDistanceXY(crs, spatialLine);
		s = measureManager.getUnitValue1(value, 3, false);
		labels.put("distanceXY", s);
		
		value = DrawUtil.getDistanceZ(crs, spatialLine);
		s = measureManager.getUnitValue1(value, 3, false);
		labels.put("distanceZ", s);
		
		value = DrawUtil.getSlope(crs, spatialLine);
		s = "/";
		// A slope above 1000 is shown as "/"; for example 1500 gives "/" and 12.5 is formatted
		// normally. A NaN slope also fails this test and shows "/".
		if (value <= 1000)
			s = Numbers.doubleToString(value, 3);
		labels.put("slope", s);
		
		value = DrawUtil.getSlant(crs, spatialLine);
		s = Numbers.doubleToString(value, 3);
		// After the labels, the manager's bounds coordinate is set to the 3D center of the line's
		// bounds, in the stored CRS.
		labels.put("slant", s);
		
		//set the measure bounds
		measureManager.setBoundsCoordinate(new CRSCoordinate(crs, spatialLine.getBounds().getCenter3D()));
	}

	@Override
    public boolean hasResults()
    {
		// Only crs is tested, which works because crs and spatialLine are always assigned together
		// and clearResults nulls both.
		if (crs != null)
			return true;
		return false;
	}

	@Override
	public void drawMeasurement(Graphics2D g2d, ViewerComponent viewerComponent, PointMeasurement[] points, 
		ViewerMeasurement[] viewerMeasurements, ViewProjection view, String crs, 
		OPoint3D mousePosition, Point pointMousePosition, 
		Rectangle viewerRectangle, GraphicAttributes graphicAttributes, boolean ctrlDown, 
		boolean shiftDown, boolean altDown)
	{
		// Filled either inside the second condition below or in the single-viewer branch.
		ArrayList<OPoint3D> positions;
		// The crs parameter is the viewer CRS and shadows the field; this.crs is the stored CRS
		// the line is transformed from.
		if (hasResults())
		{
			// draw the measurement
			SpatialObject spatialObject = spatialLine.transformCRS(this.crs, crs);
			DrawGraphicsUtil.drawSpatialLine(spatialObject, view, g2d, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(),
				graphicAttributes.getLineStroke());
			// The lowest line carries the XY distance label and the highest line the Z distance
			// label; the full line gets the XYZ label only when labels are shown.
			DrawGraphicsUtil.drawLowestSpatialLine(measureManager, spatialObject, view, g2d, DrawUtil.getLabel(measureManager, labels,
				"distanceXY", 1), graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke(),
				graphicAttributes.getShowLabels(), graphicAttributes.getTextColorLabels(), graphicAttributes.getFontLabels(),
				graphicAttributes.getFillColorLabels(), graphicAttributes.getFillCompositeLabels(), graphicAttributes.getOutlineColorLabels(),
				graphicAttributes.getOutlineCompositeLabels(), graphicAttributes.getOutlineStrokeLabels());
			DrawGraphicsUtil.drawHighestSpatialLine(measureManager, spatialObject, view, g2d, DrawUtil.getLabel(measureManager, labels,
				"distanceZ", 1), graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke(),
				graphicAttributes.getShowLabels(), graphicAttributes.getTextColorLabels(), graphicAttributes.getFontLabels(),
				graphicAttributes.getFillColorLabels(), graphicAttributes.getFillCompositeLabels(), graphicAttributes.getOutlineColorLabels(),
				graphicAttributes.getOutlineCompositeLabels(), graphicAttributes.getOutlineStrokeLabels());
			DrawGraphicsUtil.drawSpatialPoints(spatialObject, view, g2d, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
			if (graphicAttributes.showLabels())
				DrawGraphicsUtil.drawLineLabel(measureManager, spatialObject, view, g2d, DrawUtil.getLabel(measureManager, labels,
					"distanceXYZ", 1), graphicAttributes.getTextColorLabels(), graphicAttributes.getFontLabels(),
					graphicAttributes.getFillColorLabels(), graphicAttributes.getFillCompositeLabels(),
					graphicAttributes.getOutlineColorLabels(), graphicAttributes.getOutlineCompositeLabels(),
					graphicAttributes.getOutlineStrokeLabels());
		}
		// create the measurement
		// the user has clicked on 2 points from which we will create the measurement
		else if (points.length == 2 && (positions = DrawUtil.getWorldPositions(points, crs)).size() == 2)
		{
			// Reached only when two points were given and both resolved to world positions; the
			// short-circuit means positions is not assigned otherwise.
			positions = DrawUtil.checkList(positions);
			// The new line is converted from the viewer CRS into the internal CRS, so hasResults
			// turns true and later draws take the first branch.
			this.crs = MeasureManager.INTERN_CRS;
			spatialLine = (SpatialLine)DrawUtil.createSpatialLineFromPoints(positions).transformCRS(crs, this.crs);
			setLabels();
			// Labels are computed before the refresh so the redrawn panel shows the new values.
			measureManager.refresh(true);
		}
		// measure in 2 viewers
		else if (!measureManager.isMeasureIn1Viewer())
		{
			// draw the active measurement when measuring in 2 viewers
			DrawGraphicsUtil.drawLinesWhenMeasureIn2Viewers(viewerMeasurements, view, g2d, pointMousePosition, graphicAttributes.getLineColor(),
				graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke(), 2);
			// draw the handle images for the measuring lines when measuring in 2 viewers
			DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(viewerMeasurements, view, g2d, viewerRectangle,
					graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
		}
		// measure in 1 viewer
		else
		{
			// Single-viewer mode: positions resolved in the viewer CRS decide whether a
			// rubber-band line or only handles are drawn.
			positions = DrawUtil.getWorldPositions(points, crs);
			// when measuring in 1 viewer: the measure object is incomplete and the mouse position is not (null)
			// draw line from mouse position to gotten handle
			if (mousePosition != null && positions.size() == 1)
			{
				// copy of the handle
				OPoint3D handle = positions.get(0).copy(false);
				// check the mouse position against the handle
				mousePosition = DrawUtil.checkListMouse(positions, mousePosition);
				// draw the lines between the handle and the mouse position
				DrawGraphicsUtil.drawLowestLineWhenMeasureIn1Viewer(positions, view, g2d, mousePosition, graphicAttributes.getLineColor(),
					graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());
				// The handle was copied before checkListMouse ran, so the handle image is drawn at
				// the position as it was before that call.
				DrawGraphicsUtil.drawHighestLineWhenMeasureIn1Viewer(positions, view, g2d, mousePosition, graphicAttributes.getLineColor(),
					graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());
				DrawGraphicsUtil.drawLinesWhenMeasureIn1Viewer(positions, view, g2d, mousePosition, graphicAttributes.getLineColor(),
					graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke(), false);
				// draw the handle image
				DrawGraphicsUtil.drawHandleImageWithWorldPosition(handle, view, g2d, viewerRectangle, graphicAttributes.getHandler(),
						graphicAttributes.getHandlerComposite());
			}
			// else measuring in 1 viewer: draw the handle images on the points
			else if (positions.size() == 1)
			{
				// With no mouse position and one point, only the handle is drawn; any other
				// position count draws nothing in this branch.
				DrawGraphicsUtil.drawHandleImagesWhenMeasureIn1Viewer(positions, view, g2d, viewerRectangle,
						graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
			}
		}
	}

	@Override
    public String getCRS()
    {
		// Null while no result exists.
		return crs;
	}

	@Override
    public boolean canStopMeasurement()
    {
	    // This measure ends after its second point, so no explicit stop is offered.
	    return false;
    }

	@Override
    public boolean isMeasureOnMap2DPossible()
	{
		// Map 2D measuring is reported unsupported, although drawOnMap2D still draws results and
		// pending points.
		return false;
	}

	@Override
    public void getMeasureMap2Actions(Measure2DActions measureMap2Actions)
	{
		
	}

	@Override
    public void drawOnMap2D(Graphics2D g2d, PointMeasurement[] points, ViewDefinition viewMap2D, AffineTransform transform,
    		OPoint3D mousePosition, GraphicAttributes graphicAttributes)
	{
		// A finished line is transformed into the map's CRS and drawn with its points; otherwise
		// the collected points and the mouse position are drawn as a pending line.
		if (hasResults())
		{
			SpatialObject spatialObject = spatialLine.transformCRS(crs, viewMap2D.getCRS());
			DrawGraphicsUtil.drawSpatialLineOnMap2D(spatialObject, transform, g2d, graphicAttributes.getLineColor(),
					graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());
			DrawGraphicsUtil.drawSpatialObjectOnMap2D(spatialObject, transform, g2d, graphicAttributes.getHandler(),
					graphicAttributes.getHandlerComposite());
		}
		else
		{
			// get the world positions
			ArrayList<OPoint3D> positions = DrawUtil.getWorldPositions(points, viewMap2D.getCRS());
			// draw current spatial object for measurement
			DrawGraphicsUtil.drawSpatialObjectPointsOnMap2D(positions, transform, g2d, graphicAttributes.getLineColor(),
					graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke(), graphicAttributes.getHandler(),
					graphicAttributes.getHandlerComposite(), mousePosition, false);
		}
	}
	
	@Override
	public SpatialObject getSpatialObject(String crs)
	{
		// Converts the stored line from the internal CRS to the requested CRS; null while no
		// result exists.
		if (hasResults())
			return DrawUtil.getSpatialLineFromSpatialLine(spatialLine, this.crs, crs);
		return null;
	}
	
	@Override
	public SpatialObject getSpatialObject2(int type, String crs)
	{
		// Always null for this measure, whatever the type.
		return null;
	}
	
	@Override
	public ArrayList<SpatialObject> getSpatialObjects(int type, String crs)
	{
		// The type argument is ignored; the list is built from the single stored line, or null
		// without a result.
		if (hasResults())
			return DrawUtil.getListSpatialLineFromSpatialLine(spatialLine, this.crs, crs);
		return null;
	}
	
	@Override
	public ArrayList<DataSetObject> getDetectedFeatures()
	{
		// Always null for this measure.
		return null;
	}

	@Override
	public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> viewerMeasurements)
	{
		// The two-viewer measurement is complete once at least two viewer measurements exist.
		if (viewerMeasurements.size() >= 2)
			return true;
		return false;
	}

	@Override
	public boolean canReplaceMeasureHandle(ViewerComponent viewerComponent, ViewerMeasurement[] measurements, MouseEvent e)
	{
		// Reset first so any false return leaves no stale index for replaceMeasureHandle.
		handleIndex = -1;
		if (!hasResults())
			return false;
		// get the view CRS
		String viewCRS = viewerComponent.getMapViewer().getViewCRS();
		// transform the spatialLine to the view CRS
		SpatialObject spatialObject = spatialLine.transformCRS(crs, viewCRS);
		// check if there is a measure handle at the mouse position of the mouse point
		handleIndex = DrawUtil.hasMeasureHandle(spatialObject, viewerComponent, e);
		// DrawUtil.hasMeasureHandle returns -1 when the mouse is over no handle of the line in
		// view CRS.
		if (handleIndex == -1)
			return false;
		return true;
	}

	@Override
	public void replaceMeasureHandle(ViewerComponent viewerComponent, ViewerMeasurement[] measurements, MouseEvent e)
	{
		// Moves the handle stored by the last canReplaceMeasureHandle call to the mouse point,
		// editing spatialLine in its stored CRS.
		if (!hasResults())
			return;
		// get the point
		Point point = e.getPoint();
		// replace the measurement handle by the point
		DrawUtil.replaceMeasureHandle(handleIndex, spatialLine, crs, viewerComponent, point);
		// set that the measure changed and is not saved
		saved = false;
		// update the labels
		setLabels();
	}

	@Override
	public boolean canRemoveMeasureHandle(ViewerComponent viewerComponent, MouseEvent e)
	{
		// Handles cannot be removed, since the line always has exactly two points.
		return false;
	}

	@Override
	public void removeMeasureHandle(ViewerComponent viewerComponent, MouseEvent e)
	{
		
	}

	@Override
	public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> points)
	{
		// A double click never ends this measure.
		return false;
	}

	@Override
	public boolean aboveLineSegment(ViewerComponent viewerComponent, ViewerMeasurement[] measurements, MouseEvent e)
	{
		// Segments are never reported as hit, so no points can be inserted.
		return false;
	}

	@Override
	public boolean addPointWhenAboveLineSegment(MapViewer mapViewer, ViewerMeasurement[] measurements, MouseEvent e)
	{
		// Always false, in line with aboveLineSegment.
		return false;
	}
	
	@Override
	public void setSaved()
	{
		// Marks the current result saved until the next change or clear.
		saved = true;
	}

	@Override
	public boolean isSaved()
	{
		return saved;
	}

	@Override
	public void setNewSpatialObject(String crs, SpatialObject spatialObject)
	{
		// test for class line
		if (spatialObject instanceof SpatialLine)
		{
			// Only a SpatialLine is accepted; any other object leaves the current state unchanged.
			// The line is converted from the given CRS into the internal CRS before the labels are
			// rebuilt.
			this.crs = MeasureManager.INTERN_CRS;
			spatialLine = (SpatialLine)spatialObject.transformCRS(crs, this.crs);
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
		// No display box is kept, so null is returned for any CRS.
		return null;
	}
	
	@Override
	public void setDisplayBox(SpatialBox displayBox)
	{
		
	}
	
	@Override
	public void createPointCloudSelection()
	{
		
	}
	
	@Override
	public DisplayHotspotList getDisplayHandles(String viewerId)
	{
		// No display handles are provided for any viewer.
		return null;
	}
	
	@Override
    public ArrayList<OPoint3D> getPixelPoints()
	{
		// Always null for this measure.
		return null;
	}
	
	@Override
	public Double getAttributeFormula(int formula, String crs, MapViewer mapViewer)
	{
		// Every formula yields null until a line has been measured.
		if (!hasResults())
			return null;
		
		// Codes 11–13 and 17 use the line position picked with flag true, and 21–23 and 27 the one
		// picked with flag false, converted to the requested CRS; 17 and 27 pass that Z and the
		// map viewer to getGroundHeight. Codes 31–35, 41–43, 61 and 62 compute from the stored
		// line in its own CRS, ignoring the crs argument; 61 returns the raw slope, without the
		// 1000 cap that setLabels applies. Codes 67 and 76–82 come from the manager, and all other
		// listed codes return null.
		if (formula == 11)
			return new Double(DisplayCRSUtil.getPointX(this.crs, DrawUtil.getPosition(spatialLine, true), crs));
		else if (formula == 12)
			return new Double(DisplayCRSUtil.getPointY(this.crs, DrawUtil.getPosition(spatialLine, true), crs));
		else if (formula == 13)
			return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPosition(spatialLine, true), crs));
		else if (formula == 17)
			return DrawUtil.getGroundHeight(mapViewer, DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPosition(spatialLine, true), crs));
		else if (formula == 21)
			return new Double(DisplayCRSUtil.getPointX(this.crs, DrawUtil.getPosition(spatialLine, false), crs));
		else if (formula == 22)
			return new Double(DisplayCRSUtil.getPointY(this.crs, DrawUtil.getPosition(spatialLine, false), crs));
		else if (formula == 23)
			return new Double(DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPosition(spatialLine, false), crs));
		else if (formula == 27)
			return DrawUtil.getGroundHeight(mapViewer, DisplayCRSUtil.getPointZ(this.crs, DrawUtil.getPosition(spatialLine, false), crs));
		else if (formula == 31)
			return DrawUtil.getDistanceXYZ(this.crs, spatialLine);
		else if (formula == 32)
			return DrawUtil.getDistanceXY(this.crs, spatialLine);
		else if (formula == 33)
			return DrawUtil.getDistanceX(this.crs, spatialLine);
		else if (formula == 34)
			return DrawUtil.getDistanceY(this.crs, spatialLine);
		else if (formula == 35)
			return DrawUtil.getDistanceZ(this.crs, spatialLine);
		else if (formula == 41)
			return DrawUtil.getLengthXYZ(this.crs, spatialLine, MeasureManager.INTERN_CRS);
		else if (formula == 42)
			return DrawUtil.getLengthXY(this.crs, spatialLine, MeasureManager.INTERN_CRS);
		else if (formula == 43)
			return DrawUtil.getLengthZ(this.crs, spatialLine, MeasureManager.INTERN_CRS);
		else if (formula == 51)
			return null;
		else if (formula == 52)
			return null;
		else if (formula == 61)
			return DrawUtil.getSlope(this.crs, spatialLine);
		else if (formula == 62)
			return DrawUtil.getSlant(this.crs, spatialLine);
		else if (formula == 63)
			return null;
		else if (formula == 64)
			return null;
		else if (formula == 65)
			return null;
		else if (formula == 67)
			return measureManager.getLinearReferenceAttributeFormulaLength();
		else if (formula == 68)
			return null;
		else if (formula == 69)
			return null;
		else if (formula == 70)
			return null;
		else if (formula == 71)
			return null;
		else if (formula == 72)
			return null;
		else if (formula == 73)
			return null;
		else if (formula == 74)
			return null;
		else if (formula == 75)
			return null;
		else if (formula == 76)
			return measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();
		else if (formula == 77)
			return measureManager.getLinearReferenceAttributeFormulaDistanceXY();
		else if (formula == 78)
			return measureManager.getLinearReferenceAttributeFormulaDistanceZ();
		else if (formula == 79)
			return measureManager.getLinearReferenceAttributeFormulaTimestamp();
		else if (formula == 80)
			return measureManager.getCenterZRangeAttributeFormula();
		else if (formula == 81)
			return measureManager.getCenterZMinAttributeFormula();
		else if (formula == 82)
			return measureManager.getCenterZMaxAttributeFormula();
		else if (formula == 83)
			return null;
		else if (formula == 84)
			return null;
		else if (formula == 85)
			return null;
		else if (formula == 86)
			return null;
		else if (formula == 87)
			return null;
		else if (formula == 88)
			return null;
		else if (formula == 89)
			return null;
		else if (formula == 90)
			return null;
		else if (formula == 91)
			return null;
		else if (formula == 92)
			return null;
		else if (formula == 93)
			return null;
		else if (formula == 94)
			return null;
		else if (formula == 95)
			return null;
		else if (formula == 96)
			return null;
		else if (formula == 97)
			return null;
		else if (formula == 98)
			return null;
		else if (formula == 99)
			return null;
		else if (formula == 100)
			return null;
		else if (formula == 101)
			return null;
		else if (formula == 102)
			return null;
		else if (formula == 103)
			return null;
		else if (formula == 104)
			return null;
		else if (formula == 105)
			return null;
		else if (formula == 106)
			return null;
		else if (formula == 107)
			return null;
		else if (formula == 108)
			return null;
		else if (formula == 109)
			return null;
		else if (formula == 110)
			return null;
		else if (formula == 111)
			return null;
		else if (formula == 112)
			return null;
		else if (formula == 113)
			return null;
		else if (formula == 114)
			return null;
		else if (formula == 115)
			return null;
		else if (formula == 116)
			return null;
		else if (formula == 117)
			return null;
		else if (formula == 118)
			return null;
		else if (formula == 119)
			return null;
		else if (formula == 120)
			return null;
		else if (formula == 121)
			return null;
		else if (formula == 122)
			return null;
		else if (formula == 123)
			return null;
		else if (formula == 124)
			return null;
		else if (formula == 125)
			return null;
		else if (formula == 126)
			return null;
		else if (formula == 127)
			return null;
		else if (formula == 128)
			return null;
		else if (formula == 129)
			return null;
		else if (formula == 130)
			return null;
		else if (formula == 131)
			return null;
		else if (formula == 132)
			return null;
		else if (formula == 133)
			return null;
		else if (formula == 134)
			return null;
		else if (formula == 135)
			return null;
		else if (formula == 136)
			return null;
		else if (formula == 138)
			return null;
		// Any code not listed above also yields null.
		return null;
	}

	@Override
	public Integer getAttributeFormulaInt(int formula)
	{
		// Every path of this method returns null, with or without a result.
		if (!hasResults())
			return null;
		
		if (formula == 137)
			return null;
		
		return null;
	}
	
	/**
	 * This method returns the formulas that can only be determined in a measure object.
	 * This measure has none of them.
	 * @return null
	 */
	public static ArrayList<Integer> getMeasureAttributeFunctions()
	{
		// Returns null rather than an empty list.
		return null;
	}
}
