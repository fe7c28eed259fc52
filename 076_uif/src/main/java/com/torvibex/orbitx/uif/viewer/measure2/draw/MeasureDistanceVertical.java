/*
 * Measures the vertical distance between two picked points by forcing the second point onto the
 * first point's X and Y, so the two points differ only in Z. The finished line is kept in
 * MeasureManager.INTERN_CRS together with a label map and a saved flag, and it is converted to a
 * viewer's CRS each time it is drawn or exported. While there is no result, drawMeasurement
 * previews a line from the first base point to the cursor height; once two base points exist, it
 * builds the line, computes labels and asks the manager to refresh. Dragging a handle takes two
 * calls in order: canReplaceMeasureHandle records which endpoint was hit, and replaceMeasureHandle
 * then moves only that endpoint's Z. Results are exposed as info rows, spatial objects and numeric
 * attribute formulas.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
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
 * Measure of vertical distance
 *
 */
public class MeasureDistanceVertical extends MeasureControl
{
	/**
	 * Supplies unit formatting, the linear-reference and centre Z rows and values, the bounds
	 * coordinate and the refresh call; it is dereferenced without null checks throughout.
	 */
	private MeasureManager manager; //manager of measures
	
	/**
	 * Non-null only while a result exists, because hasResults tests this field alone; each path
	 * that builds a line sets it to MeasureManager.INTERN_CRS first.
	 */
	private String crs; // crs of the measure
	/**
	 * Two-point line stored in the crs above; lines built from clicks or handle drags keep equal X
	 * and Y at both ends, but setNewSpatialObject stores any given line as it is.
	 */
	private SpatialLine line; //measure (spatial line)
	/**
	 * Holds only the "distanceZ" entry; setLabels rebuilds it from scratch, and clearResults
	 * empties it.
	 */
	private HashMap<String,String> labels; //map labels
	
	/**
	 * Set by setSaved, and cleared by clearResults and by every handle drag, so an edited measure
	 * reads as unsaved.
	 */
	private boolean saved; //true if measure is saved
	/**
	 * Written by canReplaceMeasureHandle and read by replaceMeasureHandle, so a drag must call
	 * them in that order; -1 means no handle was hit.
	 */
	private int handleIndex; //Index of the handle that is moved
	
	
	/**
	 * Construct a new MeasureDistanceVertical.
	 * 
	 * @param manager Manager of measures.
	 */
	public MeasureDistanceVertical(MeasureManager manager)
	{
		this.manager = manager;
		labels = new HashMap<String,String>();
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
		return 21;
	}	
	
	@Override
	public String getDescription() 
	{
		return getTitle();
	}

	public static String getTitle() 
	{
		return Settings.getLanguage("ext_panorama.measure.control.panel.title.distance.vertical", "Vertical Distance");
	}
	
	@Override 
	public boolean acceptsMeasureClick()
	{
		return true;
	}
	

	/**
	 * The what argument is ignored: every call resets all result state.
	 */
	@Override
	public void clearResults(int what)
	{
		// Clearing crs alone already makes hasResults false; line, labels and saved are reset as
		// well so the next result starts fresh.
		crs = null;
		line = null;	
		labels.clear();
		saved = false;
	}
		

	@Override
	public ArrayList<InfoProperty> getInfoProperties(double error,boolean exactPrecision) 
	{
		// Either branch returns a list of the same shape: the distance Z row, then the manager's
		// linear-reference and centre Z rows, then an error row or a placeholder, padded with
		// defaults.
		ArrayList<InfoProperty> properties;
		
		if(hasResults() == false)
		{
			properties = new ArrayList<InfoProperty>();
			properties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.z", "Distance Z")));
			
			// Without a result, the manager's rows are added with true, where the result branch
			// passes false; the rows here are created empty and carry only their titles.
			manager.addLinearReferenceInfoProperty(properties,true);
			manager.addCenterZRangeInfoProperty(properties,true);

			// Under exact precision, a default entry takes the error row's place so the
			// later rows keep their positions.
			if(exactPrecision == false)properties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error")));
			else properties.add(InfoProperty.getDefaultInfoProperty());
			
			// Pads up to MeasureManager.MAX_LABELS_RESULT; if the list is already that long, the
			// loop does nothing and nothing is trimmed.
			for(int i = properties.size(); i < MeasureManager.MAX_LABELS_RESULT; i++)
			{
				properties.add(InfoProperty.getDefaultInfoProperty());
			}
		}
		else
		{
			// Reads the text that setLabels stored; each path in this class that sets crs calls
			// setLabels straight after it.
			String distanceZ = labels.get("distanceZ");

			properties = new ArrayList<InfoProperty>();
			properties.add(new InfoProperty("distanceZ",Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.z", "Distance Z"),distanceZ,UnitManager.getSuffixUnit(manager.getDisplayUnit())));
			
			manager.addLinearReferenceInfoProperty(properties,false);
			manager.addCenterZRangeInfoProperty(properties,false);
			
			// The error value is formatted by Numbers.doubleToString with 3 as its precision
			// argument; under exact precision, a placeholder keeps the row count the same as in
			// the empty branch.
			if(exactPrecision == false) 
				properties.add(new InfoProperty("errorXYZ",Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"),Numbers.doubleToString(error, 3),""));
			else 
				properties.add(InfoProperty.getDefaultInfoProperty());
			for(int i = properties.size(); i < MeasureManager.MAX_LABELS_RESULT; i++)
			{
				properties.add(InfoProperty.getDefaultInfoProperty());
			}
		}
		

		return properties;
	}


	/**
	 * Requires crs and line to be set, since both are read without checks; callers invoke it right
	 * after building or changing the line.
	 */
	@Override
	public void setLabels() 
	{		
		double distance;

		labels.clear();
		
		//DistanceZ	
		distance = DrawUtil.getDistanceZ(crs, line);
		// The distance is passed to the manager with 3 and false, so the label follows the
		// manager's formatting and unit rules.
		String distanceZText = manager.getUnitValue1(distance, 3, false);
		labels.put("distanceZ", distanceZText);		

		// The bounds coordinate is the 3D centre of the line's bounds; for a vertical line from Z
		// 10 to Z 14, that is the point at Z 12 above the shared X and Y.
		manager.setBoundsCoordinate(new CRSCoordinate(crs,line.getBounds().getCenter3D()));
	}
	

	@Override
	public boolean hasResults() 
	{
		if(crs != null) return true;
		return false;
	}

	
	@Override
	public void drawMeasurement(Graphics2D g2,ViewerComponent vc, PointMeasurement[] basePoints,ViewerMeasurement[] measures, ViewProjection vp, String viewCRS,
			OPoint3D currentWorldPosition, Point currentMousePosition, Rectangle drawingBounds, GraphicAttributes attribut,boolean ctrlDown, boolean shiftDown,boolean altDown) 
	{
		// Three states: a finished result is drawn from line; exactly two base points turn into a
		// result; otherwise a preview of the pending points is drawn.
		if(hasResults())
		{
			// The line stays in the internal CRS and is transformed to the view CRS on every draw;
			// the transformed copy is not stored.
			SpatialObject so = line.transformCRS(crs, viewCRS);
			
			DrawGraphicsUtil.drawSpatialLine(so, vp, g2, attribut.getLineColor(), attribut.getLineComposite(), attribut.getLineStroke());
			DrawGraphicsUtil.drawSpatialPoints(so, vp, g2, attribut.getHandler(), attribut.getHandlerComposite());
			
			if(attribut.showLabels())
			{
				String textLabel = DrawUtil.getLabel(manager, labels, "distanceZ", 1);
				DrawGraphicsUtil.drawLineLabel(manager,so, vp, g2, textLabel, attribut.getTextColorLabels(), attribut.getFontLabels(),
						attribut.getFillColorLabels(), attribut.getFillCompositeLabels(), attribut.getOutlineColorLabels(), attribut.getOutlineCompositeLabels(),attribut.getOutlineStrokeLabels());
			}
		}
		else
		{
			// The result is built here, inside drawing, as soon as a second base point exists.
			if(basePoints.length == 2)
			{
				// create distance line in intern CRS
				ArrayList<OPoint3D> points = DrawUtil.getWorldPositions(basePoints, viewCRS);
				// If fewer than two world positions come back, this falls through to the preview
				// drawing below.
				if(points.size() == 2)
				{
					// Forces the line vertical in the view CRS; for example, (100, 200, 5) and
					// (103, 198, 9) become (100, 200, 5) and (100, 200, 9), a span of 4 units in Z
					// only.
					points.get(1).setX(points.get(0).getX());
					points.get(1).setY(points.get(0).getY());
					
					// crs must be set before setLabels, which reads it; the return skips the
					// preview, and refresh(true) asks the manager to redraw so the next pass takes
					// the result branch.
					crs = MeasureManager.INTERN_CRS;
					line = (SpatialLine)DrawUtil.createSpatialLineFromPoints(points).transformCRS(viewCRS, crs);
					
					setLabels();				
					manager.refresh(true);
					return;
				}
			}
			
			// When the measure spans two viewers, the two-viewer helpers draw the pending measures
			// instead of a local preview.
			if(manager.isMeasureIn1Viewer() == false) 
			{
				DrawGraphicsUtil.drawLinesWhenMeasureIn2Viewers(measures, vp, g2, currentMousePosition, attribut.getLineColor(), attribut.getLineComposite(),
						attribut.getLineStroke(),2);
				DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(measures, vp, g2, drawingBounds, attribut.getHandler(), attribut.getHandlerComposite());
			}	
			else
			{
				//Draw the vertical line from the first point up to the cursor height
				ArrayList<OPoint3D> points = DrawUtil.getWorldPositions(basePoints, viewCRS);
				// A preview is drawn only when exactly one world point exists.
				if(points.size() == 1)
				{
					OPoint3D p1 = points.get(0);	
					if(currentWorldPosition != null)
					{
						// p2 takes the cursor's Z but the first point's X and Y, so the preview
						// line runs straight up or down from p1.
						OPoint3D p2 = currentWorldPosition.copy(true);
						p2.setX(p1.getX());
						p2.setY(p1.getY());
						DrawGraphicsUtil.drawLinesWhenMeasureIn1Viewer(points, vp, g2, p2, attribut.getLineColor(), attribut.getLineComposite(), 
								attribut.getLineStroke(), false);
					}								
					
					// The first point's handle is drawn even when the cursor has no world
					// position.
					DrawGraphicsUtil.drawHandleImageWithWorldPosition(p1, vp, g2, drawingBounds, attribut.getHandler(), attribut.getHandlerComposite());
				}
			}
		}
	}
	

	@Override
	public String getCRS()
	{
		return crs;
	}
	
	@Override
	public boolean canStopMeasurement() 
	{
		return false;
	}
	
	@Override
	public boolean isMeasureOnMap2DPossible()
	{
		return false;
	}
	
	@Override
	public void getMeasureMap2Actions(Measure2DActions measure2DActions)
	{
	}

	
	/**
	 * The plan view shows only one coordinate of a finished line, since the ends were given the
	 * same X and Y.
	 */
	@Override
	public void drawOnMap2D(Graphics2D g2, PointMeasurement[] basePoints, ViewDefinition viewDef,AffineTransform trans, 
			OPoint3D currentWorldPosition,GraphicAttributes graphic2DAtrribut) 
	{
		if(hasResults())
		{
			SpatialObject so = line.transformCRS(crs,viewDef.getCRS());
			Coordinate coord = DrawUtil.getCoordinate(so,true);
			DrawGraphicsUtil.drawSpatialCoordinateOnMap2D(coord, trans, g2, graphic2DAtrribut.getHandler(),  graphic2DAtrribut.getHandlerComposite());
		}
		else
		{
			// Before a result exists, whatever base points resolve in the view's CRS are drawn as
			// points and lines.
			ArrayList<OPoint3D> points = DrawUtil.getWorldPositions(basePoints, viewDef.getCRS());
			DrawGraphicsUtil.drawSpatialObjectPointsOnMap2D(points, trans, g2, graphic2DAtrribut.getLineColor(), graphic2DAtrribut.getLineComposite(), graphic2DAtrribut.getLineStroke(),  
					graphic2DAtrribut.getHandler(), graphic2DAtrribut.getHandlerComposite(), null, false);
		}
	}
	
	@Override
	public SpatialObject getSpatialObject(String crs) 
	{
		// The parameter crs shadows the field: the line is converted from this.crs to the
		// requested crs, and the method returns null when there is no result.
		if(hasResults()) return DrawUtil.getSpatialLineFromSpatialLine(line, this.crs, crs);
		return null;
	}
	
	@Override
	public SpatialObject getSpatialObject2(int type, String crs) 
	{
		return null;
	}

	@Override
	public ArrayList<SpatialObject> getSpatialObjects(int type, String crs)
	{
		// Same conversion as getSpatialObject, but the line is returned in a list; it is null when
		// there is no result.
		if(hasResults()) return DrawUtil.getListSpatialLineFromSpatialLine(line, this.crs, crs);
		return null;
	}
	
	@Override
	public ArrayList<DataSetObject> getDetectedFeatures()
	{
		return null;
	}
	
	@Override
	public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> measureKeys) 
	{
		 // A measure across two viewers counts as complete once at least two keys exist.
		 if(measureKeys.size() >= 2) return true;
		 return false;
	}
	
	@Override
	public boolean canReplaceMeasureHandle(ViewerComponent vc,	ViewerMeasurement[] basePoints,MouseEvent e) 
	{
		// Reset before any check, so a failed test leaves no stale index for replaceMeasureHandle.
		handleIndex = -1; 
		if(hasResults() == false) return false;
		
		String viewCRS = vc.getMapViewer().getViewCRS();
		SpatialObject so = line.transformCRS(crs, viewCRS);
		// Hit testing runs on the line transformed to this viewer's CRS, because mouse positions
		// are in view space.
		handleIndex = DrawUtil.hasMeasureHandle(so,vc, e);
		if(handleIndex == -1) return false;
		return true;
	}
	
	@Override
	public void replaceMeasureHandle(ViewerComponent vc, ViewerMeasurement[] basePoints,MouseEvent e) 
	{
		if(hasResults() == false) return;
		
		// Only the Z of the cursor's world position is used; if there is no position under the
		// cursor, the drag step is ignored.
		OPoint3D position3D = DrawUtil.getCurrentCursorPosition(vc, e.getX(), e.getY());
		if(position3D == null) return;
		String viewCRS = vc.getMapViewer().getViewCRS();
		SpatialObject so = line.transformCRS(crs, viewCRS);
		// true and false select the two endpoints; handle index 0 moves the one selected by true,
		// and any other index moves the other.
		OPoint3D p1 = DrawUtil.getPosition(so, true);
		OPoint3D p2 = DrawUtil.getPosition(so, false);
	
		if(handleIndex == 0) p1.setZ(position3D.getZ());
		else p2.setZ(position3D.getZ());
		// Only Z was changed, so the rebuilt line stays vertical; both points go back to the
		// internal CRS before the line is rebuilt.
		line = DrawUtil.createSpatialLineFromPointPair(CRSTransform.transformPoint(p1,viewCRS,crs),CRSTransform.transformPoint(p2,viewCRS,crs));
		
		saved = false;
		// Labels are recomputed so the displayed distance follows the dragged handle.
		setLabels();
	}
	
	@Override
	public boolean canRemoveMeasureHandle(ViewerComponent vc, MouseEvent e)
	{
		return false;
	}
	
	@Override 
	public void removeMeasureHandle(ViewerComponent vc, MouseEvent e) 
	{
	}
	
	@Override 
	public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> measures)
	{
		return false;
	}
	
	@Override
	public boolean aboveLineSegment(ViewerComponent vc,ViewerMeasurement[] basePoints,MouseEvent e) 
	{
		return false;
	}
	
	@Override 
	public boolean addPointWhenAboveLineSegment(MapViewer mapViewer,ViewerMeasurement[] basePoints,MouseEvent e)
	{
		return false;
	}

	@Override
	public void setSaved() 
	{
		saved = true;
	}


	@Override
	public boolean isSaved() 
	{
		return saved;
	}


	@Override
	public void setNewSpatialObject(String crs, SpatialObject so)
	{
		// Objects that are not lines are ignored and leave the current state unchanged; the field
		// this.crs is set, while the crs parameter names the incoming line's CRS.
		if(so instanceof SpatialLine)
		{
			this.crs = MeasureManager.INTERN_CRS;
			this.line = (SpatialLine)so.transformCRS(crs, this.crs);
			setLabels();
		}
	}

	@Override
	public void changedMeasureOptions() 
	{
	}

	@Override
	public void createPointCloudSelection() 
	{
	}
	
	@Override
	public ArrayList<OPoint3D> getPixelPoints() 
	{
		return null;
	}
	
	public static ArrayList<Integer> getMeasureAttributeFunctions()
	{
		return null;
	}
	
	@Override
	public Integer getAttributeFormulaInt(int attributeFormula)
	{
		if(hasResults() == false) return null;
		
		if(attributeFormula == 137) 
			return null;
		
		return null;
	}


	@Override
	public DisplayHotspotList getDisplayHandles(String viewerId) 
	{
		return null;
	}

	@Override
	public SpatialBox getDisplayBox(String viewCRS) 
	{
		return null;
	}

	@Override
	public void setDisplayBox(SpatialBox box) 
	{
	}
	
	@Override
	public Double getAttributeFormula(int attributeFormula, String viewCRS,MapViewer mapViewer) 
	{
		if(hasResults() == false) return null;
		
		// Codes 11, 12, 13 and 17 read the first endpoint's X, Y, Z and ground height in the view
		// CRS; 21, 22, 23 and 27 do the same for the second endpoint; 35 gives the vertical
		// distance; 67 and 76 to 79 come from the manager's linear reference; and 80 to 82 give
		// the manager's centre Z range, minimum and maximum.
		if(attributeFormula == 11) 
			return DisplayCRSUtil.getPointX(crs, DrawUtil.getPosition(line,true), viewCRS);
		else if(attributeFormula == 12)
			return DisplayCRSUtil.getPointY(crs, DrawUtil.getPosition(line,true), viewCRS);
		else if(attributeFormula == 13)
			return DisplayCRSUtil.getPointZ(crs, DrawUtil.getPosition(line,true), viewCRS);
		else if(attributeFormula == 17) 
			return DrawUtil.getGroundHeight(mapViewer, DisplayCRSUtil.getPointZ(crs, DrawUtil.getPosition(line,true), viewCRS));
		
		else if(attributeFormula == 21)
			return DisplayCRSUtil.getPointX(crs, DrawUtil.getPosition(line,false), viewCRS);
		else if(attributeFormula == 22) 
			return DisplayCRSUtil.getPointY(crs, DrawUtil.getPosition(line,false), viewCRS);
		else if(attributeFormula == 23) 
			return DisplayCRSUtil.getPointZ(crs, DrawUtil.getPosition(line,false), viewCRS);
		else if(attributeFormula == 27) 
			return DrawUtil.getGroundHeight(mapViewer, DisplayCRSUtil.getPointZ(crs, DrawUtil.getPosition(line,false), viewCRS));
		
		else if(attributeFormula == 31) 
			return null;
		else if(attributeFormula == 32)
			return null;
		else if(attributeFormula == 33) 
			return null;
		else if(attributeFormula == 34) 
			return null;
		else if(attributeFormula == 35) 
			return DrawUtil.getDistanceZ(crs, line);
		
		else if(attributeFormula == 41) 
			return null;
		else if(attributeFormula == 42) 
			return null;
		else if(attributeFormula == 43) 
			return null;
		
		else if(attributeFormula == 51) 
			return null;
		else if(attributeFormula == 52) 
			return null;
		
		else if(attributeFormula == 61) 
			return null;
		else if(attributeFormula == 62) 
			return null;
		else if(attributeFormula == 63) 
			return null;
		else if(attributeFormula == 64) 
			return null;
		else if(attributeFormula == 65) 
			return null;
		
		else if(attributeFormula == 67) 
			return manager.getLinearReferenceAttributeFormulaLength();
		else if(attributeFormula == 68) 
			return null;
		else if(attributeFormula == 69)
			return null;
		else if(attributeFormula == 70) 
			return null;
		else if(attributeFormula == 71) 
			return null;
		else if(attributeFormula == 72) 
			return null;
		else if(attributeFormula == 73) 
			return null;
		else if(attributeFormula == 74) 
			return null;
		else if(attributeFormula == 75) 
			return null;
		else if(attributeFormula == 76) 
			return manager.getLinearReferenceAttributeFormulaDistanceXYZ();
		else if(attributeFormula == 77) 
			return manager.getLinearReferenceAttributeFormulaDistanceXY();
		else if(attributeFormula == 78) 
			return manager.getLinearReferenceAttributeFormulaDistanceZ();
		else if(attributeFormula == 79) 
			return manager.getLinearReferenceAttributeFormulaTimestamp();
		
		else if(attributeFormula == 80) 
			return manager.getCenterZRangeAttributeFormula();
		else if(attributeFormula == 81) 
			return manager.getCenterZMinAttributeFormula();
		else if(attributeFormula == 82) 
			return manager.getCenterZMaxAttributeFormula();
		
		else if(attributeFormula == 83) 
			return null;
		else if(attributeFormula == 84) 
			return null;
		else if(attributeFormula == 85) 
			return null;
		else if(attributeFormula == 86) 
			return null;
		else if(attributeFormula == 87) 
			return null;
		else if(attributeFormula == 88) 
			return null;
		else if(attributeFormula == 89) 
			return null;
		else if(attributeFormula == 90) 
			return null;
		else if(attributeFormula == 91) 
			return null;
		else if(attributeFormula == 92) 
			return null;
		else if(attributeFormula == 93) 
			return null;
		else if(attributeFormula == 94) 
			return null;
		else if(attributeFormula == 95) 
			return null;
		else if(attributeFormula == 96) 
			return null;
		else if(attributeFormula == 97) 
			return null;
		else if(attributeFormula == 98) 
			return null;
		else if(attributeFormula == 99) 
			return null;
		else if(attributeFormula == 100) 
			return null;
		else if(attributeFormula == 101) 
			return null;
		else if(attributeFormula == 102) 
			return null;
		else if(attributeFormula == 103) 
			return null;
		else if(attributeFormula == 104) 
			return null;
		else if(attributeFormula == 105) 
			return null;
		else if(attributeFormula == 106) 
			return null;
		else if(attributeFormula == 107) 
			return null;
		else if(attributeFormula == 108) 
			return null;
		else if(attributeFormula == 109) 
			return null;
		else if(attributeFormula == 110) 
			return null;
		else if(attributeFormula == 111) 
			return null;
		else if(attributeFormula == 112) 
			return null;
		else if(attributeFormula == 113) 
			return null;
		else if(attributeFormula == 114) 
			return null;
		else if(attributeFormula == 115) 
			return null;
		else if(attributeFormula == 116) 
			return null;
		else if(attributeFormula == 117) 
			return null;
		else if(attributeFormula == 118) 
			return null;
		else if(attributeFormula == 119) 
			return null;
		else if(attributeFormula == 120) 
			return null;
		else if(attributeFormula == 121) 
			return null;
		else if(attributeFormula == 122) 
			return null;
		else if(attributeFormula == 123) 
			return null;
		else if(attributeFormula == 124) 
			return null;
		else if(attributeFormula == 125) 
			return null;
		else if(attributeFormula == 126) 
			return null;
		else if(attributeFormula == 127) 
			return null;
		else if(attributeFormula == 128) 
			return null;
		else if(attributeFormula == 129) 
			return null;
		else if(attributeFormula == 130) 
			return null;
		else if(attributeFormula == 131) 
			return null;
		else if(attributeFormula == 132) 
			return null;
		else if(attributeFormula == 133) 
			return null;
		else if(attributeFormula == 134) 
			return null;
		else if(attributeFormula == 135) 
			return null;
		else if(attributeFormula == 136) 
			return null;
		else if(attributeFormula == 138) 
			return null;
		
		// Any code not listed above, such as 137, also returns null.
		return null;
	}

}
