/*
 * Measures a level four-cornered area from three clicks in a viewer: the first two clicks set a
 * base edge, and the third sets how far the area reaches from it. Until the measurement is
 * complete, each repaint of drawMeasurement draws a preview from the clicked points and the
 * cursor. Once three world positions exist, that same method builds the area, stores it in
 * MeasureManager.INTERN_CRS, sets crs and fills the formatted results. The shared fields crs, area
 * and results then drive drawing, the info panel, handle editing and attribute formulas, and every
 * edit ends in setLabels so the results follow the geometry.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.system.util.DisplayCRSUtil;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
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
 * Keeps one measurement at a time; crs being non-null marks it as done, and clearResults returns
 * it to point collection.
 */
public class MeasureArea3PointsHorizontal extends MeasureControl {
	/** Link to measurement manager */
	private MeasureManager measureManager;
	/** Measured area CRS */
	private String crs;
	/** Measured area */
	private SpatialArea area;
	/** Stores calculation results */
	private HashMap<String, String> results;
	/** True after a save */
	private boolean saved;
	/** Selected handle index to replace */
	private int replaceHandleIndex;
	/** Selected handle index to remove */
	private int removeHandleIndex;

	/**
	 * New MeasureArea3PointsHorizontal
	 */
	public MeasureArea3PointsHorizontal(MeasureManager measureManager) {
		// The manager supplies unit formatting, the display unit, the shared info rows and the
		// panel refresh used throughout.
		this.measureManager = measureManager;
		// The map is made once and then only cleared and refilled, so getInfoProperties and the
		// area label read whatever setLabels last stored.
		results = new HashMap<String, String>();
	}
	
	@Override
	public int getType() {
		return MeasureControlType.AREA;
	}
	
	@Override
	public int getMeasureType() {
		// Fixed codes handed to the framework; getType, by contrast, names the AREA control type.
		return 6;
	}

	@Override
	public int getMode() {
		return 13;
	}
	
	@Override
	public String getDescription() {
		return getTitle();
	}
	
	/**
	 * Get title for measurement control
	 * @return Title for measurement control
	 */
	public static String getTitle() {
		return Settings.getLanguage("ext_panorama.measure.control.panel.title.area.3points.horizontal", "Squared area with 3 points horizontal");
	}
	
	@Override
	public boolean acceptsMeasureClick() {
		// Returning true lets clicks in the viewer add measuring points, which drawMeasurement
		// later reads as pointMeaPaths.
		return true;
	}

	@Override
	public void clearResults(int what) {
		// The what argument is not used. Nulling crs alone is what switches drawing back to point
		// collection.
		crs = null;
		area = null;
		// Clearing the map as well keeps the old area strings from showing after a later
		// measurement is finished.
		results.clear();
		// A new measurement starts unsaved, the same as after any handle edit.
		saved = false;
	}
	
	@Override
	public ArrayList<InfoProperty> getInfoProperties(double error, boolean error_ok) {
		// Both branches build the same row layout so the panel keeps its shape: XYZ area, XY area,
		// the manager's linear-reference and centre-Z rows, an error row or a placeholder, then
		// default padding.
		if (hasResults()) {
			
			// These strings come from setLabels; they are already formatted in the display unit,
			// so only the suffix is added here.
			String value_xyz = results.get("areaXYZ");
			String value_xy = results.get("areaXY");
			
			ArrayList<InfoProperty> properties = new ArrayList<InfoProperty>();
			
			properties.add(new InfoProperty("areaXYZ", 
					Settings.getLanguage("ext_panorama.measure.control.panel.label.area.xyz", "Area XYZ"),
						value_xyz, UnitManager.getSuffixUnit2(measureManager.getDisplayUnit())));
				
			properties.add(new InfoProperty("areaXY", 
					Settings.getLanguage("ext_panorama.measure.control.panel.label.area.xy", "Area XY"),
						value_xy, UnitManager.getSuffixUnit2(measureManager.getDisplayUnit())));
			
			// The false flag is used in the results branch, where the rows show values; the empty
			// branch passes true.
			measureManager.addLinearReferenceInfoProperty(properties, false);
			measureManager.addCenterZRangeInfoProperty(properties, false);
			
			// The error row appears only when error_ok is false; otherwise a default entry takes
			// its slot, so the row count is the same either way.
			if (!error_ok) {
				properties.add(new InfoProperty("errorXYZ", 
						Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"),
							Numbers.doubleToString(error, 3), ""));
			}
			else {
				properties.add(InfoProperty.getDefaultInfoProperty());
			}
			// Pads up to MeasureManager.MAX_LABELS_RESULT; if the list already has that many rows
			// the loop does not run and nothing is cut.
			for (int i = properties.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
				properties.add(InfoProperty.getDefaultInfoProperty());
			}
			
			return properties;
		}
		else {
			// Before completion the rows carry only their labels, through
			// InfoProperty.createEmpty.
			ArrayList<InfoProperty> properties = new ArrayList<InfoProperty>();
			
			properties.add(InfoProperty.createEmpty(Settings.getLanguage(
					"ext_panorama.measure.control.panel.label.area.xyz", "Area XYZ")));
			
			properties.add(InfoProperty.createEmpty(Settings.getLanguage(
					"ext_panorama.measure.control.panel.label.area.xy", "Area XY")));
		
			measureManager.addLinearReferenceInfoProperty(properties, true);
			measureManager.addCenterZRangeInfoProperty(properties, true);
			
			if (!error_ok) {
				properties.add(InfoProperty.createEmpty(Settings.getLanguage(
						"ext_panorama.measure.control.panel.label.error", "Error")));
			}
			else {
				properties.add(InfoProperty.getDefaultInfoProperty());
			}
			
			for (int i = properties.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
				properties.add(InfoProperty.getDefaultInfoProperty());
			}
			
			return properties;
		}
	}
	
	@Override
	public void setLabels() {
		results.clear();
		// Requires crs and area to be set: every caller either runs right after drawMeasurement
		// builds the area or has already checked hasResults. Element 0 is stored as the XYZ area
		// and element 1 as the XY area.
		double[] areas = DrawUtil.calculateAreas(crs, area, MeasureManager.INTERN_CRS);
		// The numbers are turned into display-unit strings here, once per change, instead of on
		// each repaint.
		String areaXYZ = measureManager.getUnitValue2(areas[0], 5, false);
		results.put("areaXYZ", areaXYZ);
		String areaXY = measureManager.getUnitValue2(areas[1], 5, false);
		results.put("areaXY", areaXY);
		
		// Reports the bounds centre of the stored area, in its own crs, to the manager.
		measureManager.setBoundsCoordinate(new CRSCoordinate(crs, area.getBounds().getCenter3D()));
	}
	
	@Override
	public boolean hasResults() {
		// Only crs is tested; drawMeasurement sets it just before it assigns area, and
		// clearResults clears both.
		if (crs != null) {
			return true;
		}
		return false;
	}
	
	@Override
	public void drawMeasurement(Graphics2D g2d, ViewerComponent viewerComponent, PointMeasurement[] pointMeaPaths, 
			ViewerMeasurement[] viewerMeaPaths, ViewProjection viewProjection, String viewCRS,
			OPoint3D cursorPosition, Point mouse, Rectangle viewBounds, 
			GraphicAttributes graphicAttributes, boolean ctrlDown, boolean shiftDown, boolean altDown) {
		// A finished area lives in the intern CRS and is transformed to the viewer's CRS on each
		// repaint, so the same area can be drawn in viewers that use different CRSs.
		if (hasResults()) {
			
			SpatialObject spatialObject = area.transformCRS(crs, viewCRS);
			
			//areaOutline
			DrawGraphicsUtil.drawSpatialArea(spatialObject, viewProjection, g2d,
					graphicAttributes.getFillAreaColor(), graphicAttributes.getFillComposite(),
						graphicAttributes.getOutlineAreaColor(), graphicAttributes.getLineComposite(), 
							graphicAttributes.getOutlineAreaStroke());
		
		    //handles
			DrawGraphicsUtil.drawSpatialPoints(spatialObject, viewProjection, g2d,
					graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
			
		    //labels
			if (graphicAttributes.showLabels()) {
				// The label shows only the XYZ area string.
				DrawGraphicsUtil.drawAreaLabel(measureManager, spatialObject, viewProjection, g2d, 0, 
					DrawUtil.getLabel(measureManager, results, "areaXYZ", 2), 
						graphicAttributes.getTextColorLabels(), graphicAttributes.getFontLabels(), 
							graphicAttributes.getFillColorLabels(), 
								graphicAttributes.getFillCompositeLabels(), 
									graphicAttributes.getOutlineColorLabels(), 
										graphicAttributes.getOutlineCompositeLabels(), 
											graphicAttributes.getOutlineStrokeLabels());
			}
		}
		else {
			
			ArrayList<OPoint3D> positions;
		
			// Short-circuit: world positions are fetched only when exactly three points exist. If
			// fewer than three of them resolve, the else branch draws a preview from the positions
			// that did resolve.
			if (pointMeaPaths.length == 3 && (positions = DrawUtil.getWorldPositions(pointMeaPaths, viewCRS)).size() == 3) {
				
				OPoint3D position_1 = positions.get(0);
				OPoint3D position_2 = positions.get(1);
				OPoint3D position_3 = positions.get(2);
				
				//vertical line between position_1 and position_2 equals line between height XYZ1 and height XYZ2
				//height XYZ1 and XYZ2 are always the same
				position_2.setZ(position_1.getZ());
				
				// Two more corners come from the third point, one computed with the base edge
				// taken from position_1 and one with it taken from position_2; the area is built
				// with the corners in the order 1, 2, 4, 5.
				OPoint3D position_4 = DrawUtil.getHorizontalPosition(position_1, position_2, position_3);
				OPoint3D position_5 = DrawUtil.getHorizontalPosition(position_2, position_1, position_3);
				
				// Must be set before setLabels, which reads crs. From here on hasResults is true
				// and the next repaint takes the results branch.
				crs = MeasureManager.INTERN_CRS;
				
				//create area with 3 (4) positions (on position XYZ height)
				SpatialArea spatialArea_intern = DrawUtil.createSpatialAreaFromPointTriplet(position_1, position_2, position_4, position_5);
				//display crs to intern CRS
				area = (SpatialArea) spatialArea_intern.transformCRS(viewCRS, crs);
				
				//set labels with some calculations
				setLabels();
				
				//update info frame
				measureManager.refresh(true);
			}
			else {
				
				// When the measurement spans two viewers, the preview is drawn from
				// viewerMeaPaths; 3 is passed along with them.
				if (!measureManager.isMeasureIn1Viewer()) {
					
					//lines & images for viewer itself and other viewer
					DrawGraphicsUtil.drawLinesWhenMeasureIn2Viewers(viewerMeaPaths, viewProjection, g2d, 
							mouse, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), 
								graphicAttributes.getLineStroke(), 3);
					
					DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(viewerMeaPaths, viewProjection, g2d, 
							viewBounds, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
				}
				else {
				
					// Used with one or two points; with none, nothing is drawn here.
					ArrayList<OPoint3D> points = DrawUtil.getWorldPositions(pointMeaPaths, viewCRS);
			        if (points.size() == 1) {
			        	OPoint3D p1 = points.get(0);
			        	// With no cursor over the scene, only the first handle can be shown.
			        	if (cursorPosition == null) {
			        		DrawGraphicsUtil.drawSpatialPoint(p1, viewProjection, g2d, 
			        				graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
			        	}
			        	else {
			        		//crs: WORLD
			        		OPoint3D p2 = cursorPosition.copy(true);
			        		
			        		//vertical line between position_1 and position_2 equals line between height XYZ1 and height XYZ2
							//height XYZ1 and XYZ2 are always the same
			        		p2.setZ(p1.getZ());
			        		
			        		SpatialLine spatialLine = DrawUtil.createSpatialLineFromPointPair(p1, p2);
			        		DrawGraphicsUtil.drawSpatialLine(spatialLine, viewProjection, g2d, 
			        				graphicAttributes.getOutlineAreaColor(), 
			        				graphicAttributes.getLineComposite(), 
			        				graphicAttributes.getOutlineAreaStroke());
			        		
			        		//handles
			        		DrawGraphicsUtil.drawSpatialPoints(spatialLine, viewProjection, g2d, 
			        				graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
			        	}
			        }
			        else if (points.size() == 2) {
			        	
			        	OPoint3D p1 = points.get(0);
			        	OPoint3D p2 = points.get(1);
			        	
			        	// The same levelling as when the area is finished, so the preview has the
			        	// same geometry the final area will get.
			        	p2.setZ(p1.getZ());
			        	
			        	if (cursorPosition != null) {
			        		
			        		//crs: WORLD
			        		OPoint3D p3 = DrawUtil.getHorizontalPosition(p1, p2, cursorPosition);
			        		OPoint3D p4 = DrawUtil.getHorizontalPosition(p2, p1, cursorPosition);
			        		
			        		SpatialArea spatialArea = DrawUtil.createSpatialAreaFromPointTriplet(p1, p2, p3, p4);
			        	
			        		DrawGraphicsUtil.drawSpatialArea(spatialArea, viewProjection, g2d, 
			        				graphicAttributes.getFillAreaColor(), graphicAttributes.getFillComposite(),
			        					graphicAttributes.getOutlineAreaColor(), graphicAttributes.getLineComposite(), 
			        						graphicAttributes.getOutlineAreaStroke());
			        	
			        		//handles
			        		DrawGraphicsUtil.drawSpatialPoints(spatialArea, viewProjection, g2d,
			        				graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
			        	}
			        	else {
			        		
			        		// Without a cursor only the level base edge can be shown.
			        		SpatialLine spatialLine = DrawUtil.createSpatialLineFromPointPair(p1, p2);
			        	
			        		DrawGraphicsUtil.drawSpatialLine(spatialLine, viewProjection, g2d, 
			        				graphicAttributes.getOutlineAreaColor(), 
			        				graphicAttributes.getLineComposite(), 
			        				graphicAttributes.getOutlineAreaStroke());
				
			        		//handles
			        		DrawGraphicsUtil.drawSpatialPoints(spatialLine, viewProjection, g2d,
			        				graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
			        	}
			        
			        }
				}
			}
		}
	}
	
	@Override
	public String getCRS() {
		// Null until a measurement is complete; after that it is always the intern CRS.
		return crs;
	}
	
	@Override
	public boolean canStopMeasurement() {
		return false;
	}
	
	@Override
	public boolean isMeasureOnMap2DPossible() {
		return false;
	}
	
	@Override
	public void getMeasureMap2Actions(Measure2DActions measure2DActions) {
		
	}

	@Override
	public void drawOnMap2D(Graphics2D g2d, PointMeasurement[] pointMeaPaths,
			ViewDefinition viewDefinition, AffineTransform affineTransform,
				OPoint3D cursorPosition, GraphicAttributes graphicAttributes) {
		
		if (hasResults()) {
			
			// Same drawing as in the viewer, mapped through the affine transform. This method
			// never sets crs, so a measurement can only be finished in drawMeasurement.
			SpatialObject spatialObject = area.transformCRS(crs, viewDefinition.getCRS());
			
			//areaOutline
			DrawGraphicsUtil.drawSpatialAreaOnMap2D(spatialObject, affineTransform, g2d,
					graphicAttributes.getFillAreaColor(), graphicAttributes.getFillComposite(),
						graphicAttributes.getOutlineAreaColor(), graphicAttributes.getLineComposite(), 
							graphicAttributes.getOutlineAreaStroke());
		
		    //handles
			DrawGraphicsUtil.drawSpatialObjectOnMap2D(spatialObject, affineTransform, g2d,
					graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
		}
		else {
			
			// Previews are drawn only for one or two positions; with zero, or three or more before
			// completion, nothing is drawn.
			ArrayList<OPoint3D> positions = DrawUtil.getWorldPositions(pointMeaPaths, viewDefinition.getCRS());
		
			//preview
			if (positions.size() == 1) {
				
				OPoint3D p1 = positions.get(0);
				
				if (cursorPosition == null) {
	        		DrawGraphicsUtil.drawSpatialPointOnMap2D(p1, affineTransform, g2d, 
	        				graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
				}
				else {
					//crs: WORLD
					OPoint3D p2 = cursorPosition.copy(true);
	        		
	        		//vertical line between position_1 and position_2 equals line between height XYZ1 and height XYZ2
					//height XYZ1 and XYZ2 are always the same
	        		p2.setZ(p1.getZ());
	        		
	        		SpatialLine spatialLine = DrawUtil.createSpatialLineFromPointPair(p1, p2);
	        	
	        		DrawGraphicsUtil.drawSpatialLineOnMap2D(spatialLine, affineTransform, g2d, 
	        				graphicAttributes.getOutlineAreaColor(), 
	        				graphicAttributes.getLineComposite(), 
	        				graphicAttributes.getOutlineAreaStroke());
	        	
	        		//handles
	        		DrawGraphicsUtil.drawSpatialObjectOnMap2D(spatialLine, affineTransform, g2d, 
	        				graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
				}
			}
			else if (positions.size() == 2) {
				
				OPoint3D p1 = positions.get(0);
				OPoint3D p2 = positions.get(1);
				
				p2.setZ(p1.getZ());
				
				if (cursorPosition != null) {
					//crs: WORLD
					OPoint3D p3 = DrawUtil.getHorizontalPosition(p1, p2, cursorPosition);
		    		OPoint3D p4 = DrawUtil.getHorizontalPosition(p2, p1, cursorPosition);
		    		
		    		SpatialArea spatialArea = DrawUtil.createSpatialAreaFromPointTriplet(p1, p2, p3, p4);
		        	
		    		DrawGraphicsUtil.drawSpatialAreaOnMap2D(spatialArea, affineTransform, g2d,
		    				graphicAttributes.getFillAreaColor(), graphicAttributes.getFillComposite(),
	        					graphicAttributes.getOutlineAreaColor(), graphicAttributes.getLineComposite(), 
	        						graphicAttributes.getOutlineAreaStroke());
		        	
	        		//handles
		    		DrawGraphicsUtil.drawSpatialObjectOnMap2D(spatialArea, affineTransform, g2d,
		    				graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
				}
				else {
					
					SpatialLine spatialLine = DrawUtil.createSpatialLineFromPointPair(p1, p2);
	        	
					DrawGraphicsUtil.drawSpatialLineOnMap2D(spatialLine, affineTransform, g2d, 
							graphicAttributes.getOutlineAreaColor(), 
							graphicAttributes.getLineComposite(), 
							graphicAttributes.getOutlineAreaStroke());
			
					//handles
					DrawGraphicsUtil.drawSpatialObjectOnMap2D(spatialLine, affineTransform, g2d,
							graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
				}
			}
		}
	}
	
	@Override
	public SpatialObject getSpatialObject(String targetCRS) {
		if (hasResults()) {
			// Null until a measurement is complete; otherwise the stored area is converted from
			// its crs to targetCRS.
			return DrawUtil.getSpatialAreaFromSpatialArea(area, crs, targetCRS);
		}
		return null;
	}
	
	@Override
	public SpatialObject getSpatialObject2(int type, String targetCRS) {
		return null;
	}
	
	@Override
	public ArrayList<SpatialObject> getSpatialObjects(int type, String targetCRS) {
		if (hasResults()) {
			return DrawUtil.getListSpatialAreaFromSpatialArea(area, crs, targetCRS);
		}
		return null;
	}
	
	@Override
	public ArrayList<DataSetObject> getDetectedFeatures() {
		return null;
	}
	
	@Override
	public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> viewerMeaPaths) {
		// In two-viewer mode, at least three viewer points are enough to proceed.
		if (viewerMeaPaths.size() >= 3) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean canReplaceMeasureHandle(ViewerComponent viewerComponent, 
			ViewerMeasurement[] measurements, MouseEvent event) {
		// Reset first so a false return never leaves an index from an earlier call behind.
		replaceHandleIndex = -1;
		
		if (!hasResults()) {
			return false;
		}
		
		String drawingCRS = viewerComponent.getMapViewer().getViewCRS();
		// Handles are hit-tested in the viewer's CRS, where the mouse event lives.
		SpatialObject translatePosition = area.transformCRS(crs, drawingCRS);
		
		// The found index is kept for replaceMeasureHandle; -1 means no handle is under the mouse.
		replaceHandleIndex = DrawUtil.hasMeasureHandle(translatePosition, viewerComponent, event);
		if (replaceHandleIndex == -1) {
			return false;
		}
		
		return true;	
	}
	
	@Override
	public void replaceMeasureHandle(ViewerComponent viewerComponent, 
			ViewerMeasurement[] measurements, MouseEvent event) {
		
		if (!hasResults()) {
			return;
		}
		
		// Uses the index stored by the last canReplaceMeasureHandle call, so that call must come
		// first. The moved area is then marked unsaved and its labels recomputed.
		DrawUtil.replaceMeasureHandle(replaceHandleIndex, area, crs, viewerComponent, event.getPoint());
		
		saved = false;
		
		setLabels();
	}
	
	@Override
	public boolean canRemoveMeasureHandle(ViewerComponent viewerComponent, MouseEvent event) {
		removeHandleIndex = -1;
		
		if (!hasResults()) {
			return false;
		}
		
    	// Removal is refused while listCoordinates returns three or fewer entries, so the area
    	// keeps at least three corners. For example, a four-corner area allows one removal, and
    	// the next check returns false.
    	if (area.listCoordinates().length <= 3) {
    		return false;
    	}
		
		String drawingCRS = viewerComponent.getMapViewer().getViewCRS();
		SpatialObject translatePosition = area.transformCRS(crs, drawingCRS);
		
		// The index is kept for removeMeasureHandle, which does nothing while it is -1.
		removeHandleIndex = DrawUtil.hasMeasureHandle(translatePosition, viewerComponent, event);
		
		if (removeHandleIndex == -1) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public void removeMeasureHandle(ViewerComponent viewerComponent, MouseEvent event) {
		
		if (!hasResults() || removeHandleIndex == -1) {
			return;
		}
		
		// The returned object replaces the stored area, which stays in the intern CRS.
		area = (SpatialArea) DrawUtil.removeMeasureHandle(removeHandleIndex, area, false);
		
		saved = false;
		
		setLabels();
	}
	
	@Override
	public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> pointMeaPaths) {
		return false;
	}
	
	@Override
	public boolean aboveLineSegment(ViewerComponent viewerComponent, ViewerMeasurement[] measurements, MouseEvent event) {
		if (!hasResults()) {
			return false;
		}
		
		String drawingCRS = viewerComponent.getMapViewer().getViewCRS();
		SpatialObject translatePosition = area.transformCRS(crs, drawingCRS);
		// Tested in the viewer's CRS, the same way as handle hits, so a point can be inserted on
		// an edge.
		return DrawUtil.aboveLineSegment(translatePosition, viewerComponent, event);
	}
	
	@Override
	public boolean addPointWhenAboveLineSegment(
			MapViewer mapViewer, ViewerMeasurement[] measurements, MouseEvent event) {
		
		if (!hasResults()) {
			return false;
		}
		
		SpatialObject spatialObject = 
			DrawUtil.addPointWhenAboveLineSegment(area, crs, measureManager, mapViewer, event, false);
		
		// A null result means no point was inserted; the area, the saved flag and the labels all
		// stay as they were.
		if (spatialObject == null) {
			return false;
		}
		
		area = (SpatialArea) spatialObject;
		
		saved = false;
		
		// Areas are recomputed for the new vertex list.
		setLabels();
		
		return true;
	}
	
	@Override
	public void setSaved() {
		// Only this call sets the flag; clearResults and each handle edit reset it.
		saved = true;
	}

	@Override
	public boolean isSaved() {
		return saved;
	}
	
	@Override
	public void setNewSpatialObject(String crs, SpatialObject spatialObject) {
	
	}
	
	@Override
	public void changedMeasureOptions() {
	
	}
	
	@Override
	public SpatialBox getDisplayBox(String crs) {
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
	
	@Override
	public Double getAttributeFormula(int index, String displayCRS, MapViewer viewer) {
		// Before completion every index returns null.
		if (!hasResults()) {
			return null;
		}
		
		//first point
		if (index == 11) {
			// Indexes 11, 12 and 13 give X, Y and Z of vertex 0, converted from the intern CRS to
			// displayCRS; 17 passes that Z to DrawUtil.getGroundHeight.
			return new Double(DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(area, 0), displayCRS));
		}
		else if (index == 12) {
			return new Double(DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(area, 0), displayCRS));
		}
		else if (index == 13) {
			return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 0), displayCRS));
		}
		else if (index == 17) {
			return DrawUtil.getGroundHeight(viewer, DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 0), displayCRS));
		}
		//second point
		else if (index == 21) {
			// Indexes 21, 22, 23 and 27 do the same for vertex 1.
			return new Double(DisplayCRSUtil.getPointX(crs, DrawUtil.getPositionIndex(area, 1), displayCRS));
		}
		else if (index == 22) {
			return new Double(DisplayCRSUtil.getPointY(crs, DrawUtil.getPositionIndex(area, 1), displayCRS));
		}
		else if (index == 23) {
			return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 1), displayCRS));
		}
		else if (index == 27) {
			return DrawUtil.getGroundHeight(viewer, DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 1), displayCRS));
		}
		else if (index == 31) {
			// Indexes 31 to 35 have no value for this control.
			return null;
		}
		else if (index == 32) {
			return null;
		}
		else if (index == 33) {
			return null;
		}
		else if (index == 34) {
			return null;
		}
		else if (index == 35) {
			return null;
		}
		//lengths
		else if (index == 41) {
			// Lengths are computed anew on each call in the intern CRS; indexes 41, 42 and 43 give
			// elements 0, 1 and 2 of that array.
			return new Double(DrawUtil.calculateLengths(crs, area, MeasureManager.INTERN_CRS)[0]);
		}
		else if (index == 42) {
			return new Double(DrawUtil.calculateLengths(crs, area, MeasureManager.INTERN_CRS)[1]);
		}
		else if (index == 43) {
			return new Double(DrawUtil.calculateLengths(crs, area, MeasureManager.INTERN_CRS)[2]);
		}
		//areas
		else if (index == 51) {
			// The same area numbers that setLabels formats, returned here as raw doubles: 51 is
			// element 0 and 52 is element 1.
			return new Double(DrawUtil.calculateAreas(crs, area, MeasureManager.INTERN_CRS)[0]);
		}
		else if (index == 52) {
			return new Double(DrawUtil.calculateAreas(crs, area, MeasureManager.INTERN_CRS)[1]);
		}
		else if (index == 61) {
			// Indexes 61 to 65 are null.
			return null;
		}
		else if (index == 62) {
			return null;
		}
		else if (index == 63) {
			return null;
		}
		else if (index == 64) {
			return null;
		}
		else if (index == 65) {
			return null;
		}
		//linear reference
		else if (index == 67) {
			// Linear-reference values come from the manager, not from this area: 67 and 76 to 79;
			// 68 to 75 are null.
			return measureManager.getLinearReferenceAttributeFormulaLength();
		}
		else if (index == 68) {
			return null;
		}
		else if (index == 69) {
			return null;
		}
		else if (index == 70) {
			return null;
		}
		else if (index == 71) {
			return null;
		}
		else if (index == 72) {
			return null;
		}
		else if (index == 73) {
			return null;
		}
		else if (index == 74) {
			return null;
		}
		else if (index == 75) {
			return null;
		}
		else if (index == 76) {
			return measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();
		}
		else if (index == 77) {
			return measureManager.getLinearReferenceAttributeFormulaDistanceXY();
		}
		else if (index == 78) {
			return measureManager.getLinearReferenceAttributeFormulaDistanceZ();
		}
		else if (index == 79) {
			return measureManager.getLinearReferenceAttributeFormulaTimestamp();
		}
		//center Z range
		else if (index == 80) {
			// Indexes 80 to 82 are centre-Z values supplied by the manager.
			return measureManager.getCenterZRangeAttributeFormula();
		}
		else if (index == 81) {
			return measureManager.getCenterZMinAttributeFormula();
		}
		else if (index == 82) {
			return measureManager.getCenterZMaxAttributeFormula();
		}
		else if (index == 83) {
			// Indexes 83 to 118 are all null.
			return null;
		}
		else if (index == 84) {
			return null;
		}
		else if (index == 85) {
			return null;
		}
		else if (index == 86) {
			return null;
		}
		else if (index == 87) {
			return null;
		}
		else if (index == 88) {
			return null;
		}
		else if (index == 89) {
			return null;
		}
		else if (index == 90) {
			return null;
		}
		else if (index == 91) {
			return null;
		}
		else if (index == 92) {
			return null;
		}
		else if (index == 93) {
			return null;
		}
		else if (index == 94) {
			return null;
		}
		else if (index == 95) {
			return null;
		}
		else if (index == 96) {
			return null;
		}
		else if (index == 97) {
			return null;
		}
		else if (index == 98) {
			return null;
		}
		else if (index == 99) {
			return null;
		}
		else if (index == 100) {
			return null;
		}
		else if (index == 101) {
			return null;
		}
		else if (index == 102) {
			return null;
		}
		else if (index == 103) {
			return null;
		}
		else if (index == 104) {
			return null;
		}
		else if (index == 105) {
			return null;
		}
		else if (index == 106) {
			return null;
		}
		else if (index == 107) {
			return null;
		}
		else if (index == 108) {
			return null;
		}
		else if (index == 109) {
			return null;
		}
		else if (index == 110) {
			return null;
		}
		else if (index == 111) {
			return null;
		}
		else if (index == 112) {
			return null;
		}
		else if (index == 113) {
			return null;
		}
		else if (index == 114) {
			return null;
		}
		else if (index == 115) {
			return null;
		}
		else if (index == 116) {
			return null;
		}
		else if (index == 117) {
			return null;
		}
		else if (index == 118) {
			return null;
		}
		//Z of the third and following points
		else if (index == 119) {
			// Indexes 119 to 136 give the Z of vertex (index − 117), so 119 is vertex 2, 120 is
			// vertex 3 and 136 is vertex 19.
			return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 2), displayCRS));
		}
		else if (index == 120) {
			return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 3), displayCRS));
		}
		else if (index == 121) {
			return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 4), displayCRS));
		}
		else if (index == 122) {
			return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 5), displayCRS));
		}
		else if (index == 123) {
			return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 6), displayCRS));
		}
		else if (index == 124) {
			return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 7), displayCRS));
		}
		else if (index == 125) {
			return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 8), displayCRS));
		}
		else if (index == 126) {
			return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 9), displayCRS));
		}
		else if (index == 127) {
			return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 10), displayCRS));
		}
		else if (index == 128) {
			return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 11), displayCRS));
		}
		else if (index == 129) {
			return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 12), displayCRS));
		}
		else if (index == 130) {
			return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 13), displayCRS));
		}
		else if (index == 131) {
			return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 14), displayCRS));
		}
		else if (index == 132) {
			return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 15), displayCRS));
		}
		else if (index == 133) {
			return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 16), displayCRS));
		}
		else if (index == 134) {
			return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 17), displayCRS));
		}
		else if (index == 135) {
			return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 18), displayCRS));
		}
		else if (index == 136) {
			return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPositionIndex(area, 19), displayCRS));
		}
		else if (index == 138) {
			// Index 138 and any other index not listed return null.
			return null;
		}
		return null;
	}
	
	@Override
	public Integer getAttributeFormulaInt(int index) {
		if (!hasResults()) {
			return null;
		}
		
		// No integer attributes exist for this control; index 137 and every other index return
		// null.
		if (index == 137) {
			return null;
		}
		return null;
	}
	
    public static ArrayList<Integer> getMeasureAttributeFunctions() {  	
    	// Static query for this control's attribute functions; it returns null.
    	return null;
    }
	
}
