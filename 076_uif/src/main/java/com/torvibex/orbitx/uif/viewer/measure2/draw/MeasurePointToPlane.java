/*
 * Measures the vertical gap between a picked point and a horizontal plane set by another picked
 * point. The first measured point fixes the plane's Z and the second gives X and Y.
 * drawMeasurement turns the two into a stored point and a vertical line, both kept in
 * MeasureManager.INTERN_CRS, and setLabels formats the line's length. The crs field doubles as the
 * result flag: hasResults tests only it, and clearResults nulls it. Handle editing takes two
 * steps: canReplaceMeasureHandle records the hit handle in handleIndex, and replaceMeasureHandle
 * acts on that index, so it must follow the check.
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
 * This measuring tool is used to get the perpendicular distance from a point to a plane.
 */
public class MeasurePointToPlane extends MeasureControl {

	/** Manager of the measurements. */
	private MeasureManager measureManager;

	/** Coordinate Reference System of points and line. */
	private String crs;
	/** Selected measurement point. */
	private OPoint3D point;
	/** Measurement result. */
	private SpatialLine line;
	/** Result information. */
	private HashMap<String, /* value */String> labels;

	/**
	 * Set by setSaved and cleared by clearResults and replaceMeasureHandle, so isSaved reports
	 * whether the current state has been stored since its last change.
	 */
	private boolean saved;
	
	/** Replacement vertex index. */
	private int handleIndex;

	/**
	 * Creates a new MeasureControl.
	 */
	public MeasurePointToPlane(MeasureManager measureManager) {
		// The manager supplies ordinate and unit formatting, bounds storage and repaints for every
		// result this control computes.
		this.measureManager = measureManager;
		// The label map is created once and afterwards only cleared, so getInfoProperties and the
		// draw code can read it without a null check.
		labels = new HashMap<String, String>();
	}

	@Override
	public int getType() { return MeasureControlType.POINT; }

	@Override
	public int getMeasureType() {
		return 1;
	}

	@Override
	public int getMode() {
		return 5;
	}

	@Override
	public String getDescription() {
		// The description is the same localised title that getTitle returns.
		return getTitle();
	}
	
	/**
	 * Retrieves the title of the measure control.
	 * 
	 * @return Description of measure.
	 */
	public static String getTitle() {
		// Looks up the panel title under a language key, with the English text passed alongside.
		String title = Settings.getLanguage("ext_panorama.measure.control.panel.title.point.to.plane", "Point to plane");
		return title;
	}

	@Override
	public boolean acceptsMeasureClick() {
		return true;
	}

	@Override
	public void clearResults(int what) {
		// The what argument is ignored, so every call drops the whole result. Nulling crs is what
		// makes hasResults false; the other fields are reset so a stale point, line or label never
		// carries into the next measurement.
		this.crs = null;
		this.point = null;
		this.line = null;
		this.labels.clear();
		this.saved = false;
	}

	@Override
    public ArrayList<InfoProperty> getInfoProperties(double measureError, boolean hide) {
    	// Before any result exists, the panel still gets the same rows (X, Y, Z, Distance,
    	// linear-reference, center-Z and Error) as empty entries, so the layout does not shift
    	// once a result appears.
    	if (!hasResults()) {
    		ArrayList<InfoProperty> infoProperties = new ArrayList<InfoProperty>();
    		
    		InfoProperty ip = InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.x", "X"));
        	infoProperties.add(ip);
        	
        	ip = InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.y", "Y"));
        	infoProperties.add(ip);
        	
        	ip = InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.z", "Z"));
        	infoProperties.add(ip);
        	
        	ip = InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.distance", "Distance"));
        	infoProperties.add(ip);
        	
        	//Add the LRS Information if needed.
        	measureManager.addLinearReferenceInfoProperty(infoProperties, true);		
        	
        	//Add information Center Z Range is needed.
        	measureManager.addCenterZRangeInfoProperty(infoProperties, true);
        	
        	// When the error is hidden, a default property still fills its slot, so the row count
        	// matches the case where it is shown.
        	if (!hide) {
        		ip = InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"));
            	infoProperties.add(ip);
        	}
        	else {
        		//Error hidden, keep its slot with a default info property.
        		infoProperties.add(InfoProperty.getDefaultInfoProperty());
        	}
    	
    		//Complete the minimum number of info properties.
    		for (int i = infoProperties.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
    			// Pads with default entries up to MeasureManager.MAX_LABELS_RESULT; if the list
    			// already has that many, the loop adds nothing.
    			infoProperties.add(InfoProperty.getDefaultInfoProperty());
    		}
    		
    		return infoProperties;
    	}    		
    	
    	String crs_hor, crs_ver;
		// Coordinates are shown in the manager's separate horizontal and vertical CRSs, so the
		// same point is transformed twice, once for X/Y and once for Z.
		crs_hor = DrawUtil.getHorizontalCRS(measureManager);
		crs_ver = DrawUtil.getVerticalCRS(measureManager);		
		
		// The distance text is read from the map filled by setLabels, which runs each time the
		// result is built or edited.
		String distanceXYZ = labels.get("distanceXYZ");
		
		//Get points.
	    OPoint3D point_Hor, point_Ver;
	    // The reported X, Y and Z come from the line end that DrawUtil.getPosition picks with
	    // true, the same spot where drawMeasurement draws the plane handle.
	    OPoint3D pointCutPlane = DrawUtil.getPosition(line, true);				
		point_Hor = CRSTransform.transformPoint(pointCutPlane, crs, crs_hor);
		point_Ver = CRSTransform.transformPoint(pointCutPlane, crs, crs_ver);	
		
        //Get correct elevation value.
        double elevation = measureManager.getZValue(point_Ver.getZ());
        
        ArrayList<InfoProperty> infoProperties = new ArrayList<InfoProperty>();
		
		InfoProperty ip = new InfoProperty("x", Settings.getLanguage("ext_panorama.measure.control.panel.label.x", "X"), measureManager.formatOrdinate(point_Hor.getX(), UnitManager.getDecimalsWithCRS(crs_hor)), "");
    	infoProperties.add(ip);
    	
    	ip = new InfoProperty("y", Settings.getLanguage("ext_panorama.measure.control.panel.label.y", "Y"), measureManager.formatOrdinate(point_Hor.getY(), UnitManager.getDecimalsWithCRS(crs_hor)), "");
    	infoProperties.add(ip);
    	
    	// Z uses the manager-adjusted elevation from the vertical CRS with three decimals, while X
    	// and Y take the decimals UnitManager gives for the horizontal CRS.
    	ip = new InfoProperty("z", Settings.getLanguage("ext_panorama.measure.control.panel.label.z", "Z"), measureManager.formatOrdinate(elevation, 3), "");
    	infoProperties.add(ip);
    	
    	// The key distanceXYZ matches the label key written in setLabels; the unit suffix comes
    	// from the manager's current display unit.
    	ip = new InfoProperty("distanceXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.distance", "Distance"), distanceXYZ, UnitManager.getSuffixUnit(measureManager.getDisplayUnit()));
    	infoProperties.add(ip);
    	
    	//Add the LRS Information if needed.
    	measureManager.addLinearReferenceInfoProperty(infoProperties, false);		
    	
    	//Add information Center Z Range is needed.
    	measureManager.addCenterZRangeInfoProperty(infoProperties, false);
    	
    	if (!hide) {
	    	// The measurement error is formatted with three decimals, the same as Z.
	    	ip = new InfoProperty("errorXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"), Numbers.doubleToString(measureError, 3), "");
	    	infoProperties.add(ip);
    	}
    	else {
    		//Error hidden, keep its slot with a default info property.
    		infoProperties.add(InfoProperty.getDefaultInfoProperty());
    	}
    	
		//Complete the minimum number of info properties.
    	for (int i = infoProperties.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
    		infoProperties.add(InfoProperty.getDefaultInfoProperty());
    	}
    		
    	return infoProperties;
    }
	
	@Override
	public void setLabels() {
		String unitValue;
		double distance;

		// Clearing first keeps the map holding only the current result's labels.
		labels.clear();

		//Calculate XYZ distance.
		distance = DrawUtil.getDistanceXYZ(crs, line);
		// The stored line's length, computed in the internal CRS, is turned into display text by
		// the manager. Example: a plane at Z 5 and a second point at Z 12 give a line whose ends
		// differ only in Z, so their separation is 7.
		unitValue = measureManager.getUnitValue1(distance, 3, false);
		labels.put("distanceXYZ", unitValue);	
		
		//Store bounds.
		Coordinate bounds = DrawUtil.getCoordinate(this.line, true);
		// The chosen end of the line is passed to the manager, tagged with the internal CRS, as
		// the bounds coordinate.
		measureManager.setBoundsCoordinate(new CRSCoordinate(this.crs, bounds));
	}

	@Override
	public boolean hasResults() {
		// A non-null crs is the only result marker; drawMeasurement sets it once both points are
		// known, and clearResults nulls it.
		if (crs != null)
			return true;
		
		return false;
	}

	/**
	 * Draws one of three states on each repaint: a finished result; two known points, which are
	 * turned into the result before a refresh; or a partial measurement, drawn according to the
	 * viewer mode. The result is built inside this draw call, so the first repaint after the
	 * second point creates it.
	 */
	@Override
	public void drawMeasurement(Graphics2D g2d, ViewerComponent viewerComponent, 
			PointMeasurement[] points, ViewerMeasurement[] viewerPoints, ViewProjection viewProjection, 
			String viewerComponentCRS, OPoint3D currentMouseWorldPoint, Point currentMousePixelPoint, 
			Rectangle rect, GraphicAttributes graphicAttributes, boolean ctrlDown, boolean shiftDown, boolean altDown) {
		//Already a line.
		if (hasResults()) {
			//Draw position as line.
			SpatialObject displayLine;
			
			//Point.
			OPoint3D position = CRSTransform.transformPoint(this.point, this.crs, viewerComponentCRS);
			// The measured point is drawn as a filled billboard circle in the help colour,
			// transformed from the internal CRS to the viewer's CRS on every repaint.
			DrawGraphicsUtil.drawCircle3D(g2d, measureManager, viewProjection,
					position, 0.8, /* Radius */ 
					graphicAttributes.getHelpColor(), /* FillColor */
					0.5f, /* Alpha */
					graphicAttributes.getHelpColor(), /* OutlineColor */
					1.0f, /* Alpha */
					2.0f, /* OutlineWidth */ 
					true, /* Billboard */ 
					graphicAttributes.getImageReferencePlane());
			
			//Determine position based on display CRS.
			displayLine = line.transformCRS(crs, viewerComponentCRS);
			
			//Line.
			DrawGraphicsUtil.drawSpatialLine(displayLine, viewProjection, g2d, 
					graphicAttributes.getLineColor(),
					graphicAttributes.getLineComposite(),
					graphicAttributes.getLineStroke());
		
			//Determine position.						
			//Draw Handler at a position of the plane.
			position = DrawUtil.getPosition(displayLine, true);
			// The handle sits at the line end chosen with true, the same position
			// canReplaceMeasureHandle tests as handle 0.
			DrawGraphicsUtil.drawHandleImageWithWorldPosition(position, viewProjection, g2d, rect,
											graphicAttributes.getHandler(),
											graphicAttributes.getHandlerComposite());
			
			//Only show if requested.
			if (graphicAttributes.showLabels()) {				
				// The distance label is drawn along the line only when labels are switched on.
				DrawGraphicsUtil.drawLineLabel(measureManager, displayLine, viewProjection, g2d, 
						DrawUtil.getLabel(measureManager, labels, "distanceXYZ", 1),
						graphicAttributes.getTextColorLabels(),
						graphicAttributes.getFontLabels(),
						graphicAttributes.getFillColorLabels(),
						graphicAttributes.getFillCompositeLabels(),
						graphicAttributes.getOutlineColorLabels(),
						graphicAttributes.getOutlineCompositeLabels(),
						graphicAttributes.getOutlineStrokeLabels());
			}
		}
		else {
			//First check if 2 points have been measured.
			if (points.length == 2) {
				//Both positions must be known to create the plane.
				ArrayList<OPoint3D> positions = DrawUtil.getWorldPositions(points, viewerComponentCRS);			
				// getWorldPositions can return fewer positions than there are points, so the
				// result is built only when both convert.
				if (positions.size() == 2) {
					//Determine positions.
					OPoint3D point_1 = positions.get(0); //Holds Z value for the plane.
					OPoint3D point_2 = positions.get(1); //Holds correct X and Y value for the line.
					
					//Create another point.
					OPoint3D point_3 = OPoint3D.create();
					// The third point takes the second point's X and Y and the first point's Z, so
					// the line from point_2 to point_3 is vertical and ends on the plane. Example:
					// point_1 (10, 20, 5) and point_2 (30, 40, 12) give point_3 (30, 40, 5).
					point_3.setXYZ(point_2.getX(), point_2.getY(), point_1.getZ());
						
					// Setting crs marks the result as present for hasResults. The point and line
					// are then stored in this internal CRS, so later draws must transform them
					// back to each viewer's CRS.
					crs = MeasureManager.INTERN_CRS;
					
					//Keep intern crs transformation.						
					this.point = CRSTransform.transformPoint(point_1, viewerComponentCRS, crs );					
					this.line = (SpatialLine)DrawUtil.createSpatialLineFromPointPair(point_2, point_3).transformCRS(
							viewerComponentCRS, crs);	
					
					// setLabels reads crs and line, so it must run after both are assigned.
					setLabels();	
					
					//Repaint result and allow to save it.
					measureManager.refresh(true);
					// Returning skips the partial drawing; the refreshed repaint then draws the
					// finished result through the hasResults branch.
					return;	
				}
			}
			
			// When measuring across two viewers, a single known position is marked with a circle,
			// and every viewer handle is drawn, the first with the reference-plane image and the
			// rest with the normal handle image.
			if (!measureManager.isMeasureIn1Viewer()) {
				//Determine positions.
				ArrayList<OPoint3D> positions = DrawUtil.getWorldPositions(points, viewerComponentCRS);			
				if (positions.size() == 1) {
					OPoint3D point = positions.get(0);	
										
					//Draw last position clicked by the user.				
					DrawGraphicsUtil.drawCircle3D(g2d, measureManager, viewProjection,
										point, 0.8, /* Radius */ 
										graphicAttributes.getHelpColor(), /* FillColor */
										0.5f, /* Alpha */
										graphicAttributes.getHelpColor(), /* OutlineColor */
										1.0f, /* Alpha */
										2.0f, /* OutlineWidth */ 
										true, /* Billboard */ 
										graphicAttributes.getImageReferencePlane());
				}
				
				//Draw handles.
				for (int index = 0; index < viewerPoints.length; index++) {
					ViewerMeasurement handle = viewerPoints[index];
					
					//Draw image.					
					if (index == 0) {
						// Handle 0 belongs to the first point, the one that sets the plane's Z, so
						// it uses the reference-plane image.
						DrawGraphicsUtil.drawHandleImageWhenMeasureIn2Viewers(handle, viewProjection, g2d, rect,
								graphicAttributes.getImageReferencePlane(),
								graphicAttributes.getHandlerComposite());
					}
					else {
						DrawGraphicsUtil.drawHandleImageWhenMeasureIn2Viewers(handle, viewProjection, g2d, rect,
								graphicAttributes.getHandler(),
								graphicAttributes.getHandlerComposite());
					}
				}
				
				// This return keeps the single-viewer helper line below out of the two-viewer
				// mode.
				return;	
			}
			
			
			//Determine positions.
			ArrayList<OPoint3D> positions = DrawUtil.getWorldPositions(points, viewerComponentCRS);			
			// Single-viewer mode: after the first point, a circle marks it and a helper line
			// follows the mouse.
			if (positions.size() == 1) {
				OPoint3D point = positions.get(0);				
				//Draw last position clicked by the user.				
				DrawGraphicsUtil.drawCircle3D(g2d, measureManager, viewProjection,
						point, 0.8, /* Radius */ 
						graphicAttributes.getHelpColor(), /* FillColor */
						0.5f, /* Alpha */
						graphicAttributes.getHelpColor(), /* OutlineColor */
						1.0f, /* Alpha */
						2.0f, /* OutlineWidth */ 
						true, /* Billboard */ 
						graphicAttributes.getImageReferencePlane());
				
				// The helper line runs from the mouse world point to the first point's Z at the
				// same X and Y, previewing the vertical line the second point will create; it is
				// skipped when the mouse has no world position.
				if (currentMouseWorldPoint != null) {
					//Create helper line.					
					SpatialLine newLineString = DrawUtil.createSpatialLineFromPointPair(currentMouseWorldPoint,
						new OPoint3D(currentMouseWorldPoint.getX(), currentMouseWorldPoint.getY(), point.getZ(), true));
					
					DrawGraphicsUtil.drawSpatialLine(newLineString, viewProjection, g2d,
							graphicAttributes.getLineColor(),
							graphicAttributes.getLineComposite(),
							graphicAttributes.getLineStroke());
				}
			}
			

		}
	}

	@Override
	public String getCRS() {
		// Null whenever there is no result.
		return crs;
	}

	@Override
	public boolean canStopMeasurement() {
		// Always false; the result is built once two points exist rather than on a stop request.
		return false;
	}

	@Override
	public boolean isMeasureOnMap2DPossible() {
		// Always false; drawOnMap2D still draws the point and handle when a result exists.
		return false;
	}

	@Override
	public void getMeasureMap2Actions(Measure2DActions actions) {
		//No actions available.
	}

	/**
	 * Shows the same state on the 2D map. With a result, it draws a circle at the measured point
	 * and a handle at the line's chosen end; otherwise it draws a circle at the single known
	 * position. The circle radius comes from DrawUtil.getRadiusCircle for the map CRS and that
	 * point.
	 */
	@Override
	public void drawOnMap2D(Graphics2D g2d, PointMeasurement[] points, ViewDefinition map2DDef, 
			AffineTransform at, OPoint3D currentMouseWorldPoint, GraphicAttributes graphicAttributes) {
		//Already a line.
		if (hasResults()) {			
			//Determine point in display CRS.			
			OPoint3D position = CRSTransform.transformPoint(this.point, this.crs, map2DDef.getCRS());
			DrawGraphicsUtil.drawCircleWithRadiusOnMap2D(g2d, at, position, 
					DrawUtil.getRadiusCircle(map2DDef.getCRS(), position),
					graphicAttributes.getHelpColor(), /* FillColor */
					0.5f, /* Alpha */
					graphicAttributes.getHelpColor(), /* OutlineColor */
					1.0f, /* Alpha */
					2.0f); /* OutlineWidth */							
		
			//Determine position.			
			SpatialObject displayLine = this.line.transformCRS(crs, map2DDef.getCRS());
			
			//Draw handlers.
			Coordinate coordinate = DrawUtil.getCoordinate(displayLine, true);
			// The handle is placed at the coordinate of the line end chosen with true, converted
			// into the map's CRS.
			DrawGraphicsUtil.drawSpatialCoordinateOnMap2D(coordinate, at, g2d,
												graphicAttributes.getHandler(),
												graphicAttributes.getHandlerComposite());
		}
		else {
			//Determine positions.
			ArrayList<OPoint3D> positions = DrawUtil.getWorldPositions(points, map2DDef.getCRS());			
			// While there is no result, nothing is drawn for zero or two positions.
			if (positions.size() == 1) {
				OPoint3D point = positions.get(0);
				
				//Draw last position clicked by the user.				
				DrawGraphicsUtil.drawCircleWithRadiusOnMap2D(g2d, at, point, 
					    DrawUtil.getRadiusCircle(map2DDef.getCRS(), point),
						graphicAttributes.getHelpColor(), /* FillColor */
						0.5f, /* Alpha */
						graphicAttributes.getHelpColor(), /* OutlineColor */
						1.0f, /* Alpha */
						2.0f); /* OutlineWidth */						
				
			}
		}
	}
	
	@Override
	public SpatialObject getSpatialObject(String crs) {
		if (hasResults()) {
			// Converts the line end chosen with true into a point in the requested CRS; with no
			// result the method returns null.
			return DrawUtil.getSpatialPointFromSpatialLine(line, this.crs, crs, true);
		}
		
		return null;
	}
	
	@Override
	public SpatialObject getSpatialObject2(int type, String crs) {
		return null;
	}
	
	@Override
	public ArrayList<SpatialObject> getSpatialObjects(int type, String crs) {
		//Results.
		if (hasResults()) {
			// The list form calls a similar helper with false instead of true.
			return DrawUtil.getListSpatialPointFromSpatialLine(line, this.crs, crs, false);
		}
		
		return null;
	}
	
	@Override
	public ArrayList<DataSetObject> getDetectedFeatures() {
		return null;
	}

	/**
	 * Measuring across viewers needs at least two handles, one for the plane and one for the
	 * point; extra handles also pass.
	 */
	@Override
	public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> handles) {
		//2 points are needed.
		if (handles.size() >= 2) {
			return true;
		}
		
		return false;
	}

	@Override
	public boolean canReplaceMeasureHandle(ViewerComponent viewerComponent, 
			ViewerMeasurement[] handles, MouseEvent e) {
		
		// Reset first so that a check that finds no result leaves -1, which matches neither branch
		// in replaceMeasureHandle.
		handleIndex = -1;
		
		//Does point exists?
		if (!hasResults()) {
			return false;
		}
		
		// Hits are tested in the viewer's own CRS, the space the mouse event belongs to.
		String viewerComponentCRS = viewerComponent.getMapViewer().getViewCRS();
		
		//Has one point been found?
		OPoint3D pt = CRSTransform.transformPoint(this.point, this.crs, viewerComponentCRS);				
		// The measured point is tested first, as handle index 1, so where it overlaps the plane
		// handle the point wins.
		handleIndex = DrawUtil.hasMeasureHandlePoint(pt, viewerComponent, e, 1);
		if (handleIndex == 1) {
			return true;
		}
		
		//Has the plane been found?
		SpatialObject spatialLine;
		// The stored line is converted to the viewer CRS before its handle position is taken,
		// matching how drawMeasurement places that handle.
		spatialLine = this.line.transformCRS(crs, viewerComponentCRS);
		
		pt = DrawUtil.getPosition(spatialLine, true);
		// The plane handle, at the line end chosen with true, is tested as index 0.
		handleIndex = DrawUtil.hasMeasureHandlePoint(pt, viewerComponent, e, 0);
		if (handleIndex == 0) {
			return true;
		}
		
		// Any index other than -1 that the helper returns also counts as a hit.
		if (handleIndex == -1) {
			return false;
		}
		
		return true;
	}

	@Override
	public void replaceMeasureHandle(ViewerComponent viewerComponent,
			ViewerMeasurement[] handles, MouseEvent e) {
		if (!hasResults()) {
			return;
		}
		
		// Index 1 moves the measured point to the mouse and then passes index 1 to
		// replaceMeasureHandleZValue for the line; both go through the viewer CRS and back into
		// the internal CRS.
		if (handleIndex == 1) {
			String viewerComponentCRS = viewerComponent.getMapViewer().getViewCRS();
			
			//Replace correct point.  
			OPoint3D pt = CRSTransform.transformPoint(this.point, this.crs, viewerComponentCRS);
			// pt is read back after this call, so the moved position is taken from the same object
			// that was passed in.
			DrawUtil.replaceMeasureHandlePoint(pt, viewerComponentCRS, viewerComponent, e.getPoint());
			this.point = CRSTransform.transformPoint(pt, viewerComponentCRS, this.crs);
			
			//Replace correct point in the line.
			SpatialLine spatialLine;
			spatialLine = (SpatialLine)this.line.transformCRS(crs, viewerComponentCRS);
			DrawUtil.replaceMeasureHandleZValue(handleIndex, 
					spatialLine, viewerComponent, e.getPoint());
			// The edited line goes back into the internal CRS so the stored result stays in a
			// single CRS.
			this.line = (SpatialLine)spatialLine.transformCRS(viewerComponentCRS, this.crs);
		}
		else if (handleIndex == 0) {
			String viewerComponentCRS = viewerComponent.getMapViewer().getViewCRS();
			
			//Replace correct point in the line.
			SpatialLine spatialLine;
			// Index 0 leaves the measured point alone and only changes the line's Z at handle 0,
			// using the same round trip through the viewer CRS.
			spatialLine = (SpatialLine)this.line.transformCRS(crs, viewerComponentCRS);
			DrawUtil.replaceMeasureHandleZValue(handleIndex, 
					spatialLine, viewerComponent, e.getPoint());
			this.line = (SpatialLine)spatialLine.transformCRS(viewerComponentCRS, this.crs);
		}
		
		//Not saved yet.
		saved = false;
		
		//Update labels.
		setLabels();
	}

	@Override
	public boolean canRemoveMeasureHandle(ViewerComponent viewerComponent,
			MouseEvent e) {
		// Always false: the measurement has a fixed point and line, so no handle can be removed.
		return false;
	}

	@Override
	public void removeMeasureHandle(ViewerComponent viewerComponent,
			MouseEvent e) {
		//Not possible.
	}

	@Override
	public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> points) {
		// Always false; a double click never ends this measurement.
		return false;
	}

	@Override
	public boolean aboveLineSegment(ViewerComponent viewerComponent,
			ViewerMeasurement[] handles, MouseEvent e) {
		//Not possible.
		return false;
	}

	@Override
	public boolean addPointWhenAboveLineSegment(MapViewer currentViewer,
			ViewerMeasurement[] handles, MouseEvent e) {
		//Not possible.
		return false;
	}

	@Override
	public void setSaved() {
		// Marks the current result as stored until the next clear or handle move.
		this.saved = true;
	}

	@Override
	public boolean isSaved() {
		return this.saved;
	}

	@Override
	public void setNewSpatialObject(String crs, SpatialObject spatialObject) {
		//Not possible.
	}

	@Override
	public void changedMeasureOptions() {
		//Not possible.
	}

	@Override
	public SpatialBox getDisplayBox(String displayCRS) {
		//Not possible.
		return null;
	}

	@Override
	public void setDisplayBox(SpatialBox displayBox) {
		//Not possible.
	}


	@Override
	public void createPointCloudSelection() {
		//Not possible.
	}

	@Override
	public DisplayHotspotList getDisplayHandles(String viewerId) {
		//Not possible.
		return null;
	}

	@Override
	public ArrayList<OPoint3D> getPixelPoints() {
		//Not possible.
		return null;
	}
	
	/**
	 * Maps a numeric attribute code to a value from the current result. Codes 11–13 and 17 use the
	 * line end chosen with true, and 21–23 and 27 the end chosen with false, giving X, Y or Z in
	 * displayCRS or a ground height through the map viewer. Codes 31 and 35 give the line's XYZ
	 * and Z distances, and 67 and 76–82 come from the manager's linear-reference and center-Z
	 * formulas. Every other code yields null.
	 */
	@Override
	public Double getAttributeFormula(int attributeElement, String displayCRS, MapViewer mapViewer) {
		if (!hasResults()) {
			return null;
		}
		
		//Attributes without a value for this measurement return null.
		if (attributeElement == 11) {
			OPoint3D pt = DrawUtil.getPosition(this.line, true);
			double result = DisplayCRSUtil.getPointX(this.crs /* From */, pt /* Point */, displayCRS /* To */);
			return new Double(result);
		}
		else if (attributeElement == 12) {
			OPoint3D pt = DrawUtil.getPosition(this.line, true);
			double result = DisplayCRSUtil.getPointY(this.crs /* From */, pt /* Point */, displayCRS /* To */);
			return new Double(result);
		}
		else if (attributeElement == 13) {
			OPoint3D pt = DrawUtil.getPosition(this.line, true);
			double result = DisplayCRSUtil.getPointZ(this.crs /* From */, pt /* Point */, displayCRS /* To */);
			return new Double(result);
		}
		else if (attributeElement == 17) {
			OPoint3D pt = DrawUtil.getPosition(this.line, true);
			double zValue = DisplayCRSUtil.getPointZ(this.crs /* From */, pt /* Point */, displayCRS /* To */);
			// The ground height is derived from the Z already converted into displayCRS.
			return DrawUtil.getGroundHeight(mapViewer, zValue);
		}
		else if (attributeElement == 21) {
			OPoint3D pt = DrawUtil.getPosition(this.line, false);
			double result = DisplayCRSUtil.getPointX(this.crs /* From */, pt /* Point */, displayCRS /* To */);
			return new Double(result);
		}
		else if (attributeElement == 22) {
			OPoint3D pt = DrawUtil.getPosition(this.line, false);
			double result = DisplayCRSUtil.getPointY(this.crs /* From */, pt /* Point */, displayCRS /* To */);
			return new Double(result);
		}
		else if (attributeElement == 23) {
			OPoint3D pt = DrawUtil.getPosition(this.line, false);
			double result = DisplayCRSUtil.getPointZ(this.crs /* From */, pt /* Point */, displayCRS /* To */);
			return new Double(result);
		}
		else if (attributeElement == 27) {
			OPoint3D pt = DrawUtil.getPosition(this.line, false);
			double zValue = DisplayCRSUtil.getPointZ(this.crs /* From */, pt /* Point */, displayCRS /* To */);
			return DrawUtil.getGroundHeight(mapViewer, zValue);
		}
		else if (attributeElement == 31) {
			// Both distances are taken from the stored line in its internal CRS, whatever
			// displayCRS is.
			return DrawUtil.getDistanceXYZ(this.crs, this.line);
		}
		else if (attributeElement == 32) {
			return null;
		}
		else if (attributeElement == 33) {
			return null;
		}
		else if (attributeElement == 34) {
			return null;
		}
		else if (attributeElement == 35) {
			return DrawUtil.getDistanceZ(crs, this.line);
		}
		else if (attributeElement == 41) {
			return null;
		}
		else if (attributeElement == 42) {
			return null;
		}
		else if (attributeElement == 43) {
			return null;
		}
		else if (attributeElement == 51) {
			return null;
		}
		else if (attributeElement == 52) {
			return null;
		}
		else if (attributeElement == 61) {
			return null;
		}
		else if (attributeElement == 62) {
			return null;
		}
		else if (attributeElement == 63) {
			return null;
		}
		else if (attributeElement == 64) {
			return null;
		}
		else if (attributeElement == 65) {
			return null;
		}
		else if (attributeElement == 67) {
			return measureManager.getLinearReferenceAttributeFormulaLength();
		}
		else if (attributeElement == 68) {
			return null;
		}
		else if (attributeElement == 69) {
			return null;
		}
		else if (attributeElement == 70) {
			return null;
		}
		else if (attributeElement == 71) {
			return null;
		}
		else if (attributeElement == 72) {
			return null;
		}
		else if (attributeElement == 73) {
			return null;
		}
		else if (attributeElement == 74) {
			return null;
		}
		else if (attributeElement == 75) {
			return null;
		}
		else if (attributeElement == 76) {
			return measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();
		}
		else if (attributeElement == 77) {
			return measureManager.getLinearReferenceAttributeFormulaDistanceXY();
		}
		else if (attributeElement == 78) {
			return measureManager.getLinearReferenceAttributeFormulaDistanceZ();
		}
		else if (attributeElement == 79) {
			return measureManager.getLinearReferenceAttributeFormulaTimestamp();
		}
		else if (attributeElement == 80) {
			return measureManager.getCenterZRangeAttributeFormula();
		}
		else if (attributeElement == 81) {
			return measureManager.getCenterZMinAttributeFormula();
		}
		else if (attributeElement == 82) {
			return measureManager.getCenterZMaxAttributeFormula();
		}
		else if (attributeElement == 83) {
			return null;
		}
		else if (attributeElement == 84) {
			return null;
		}
		else if (attributeElement == 85) {
			return null;
		}
		else if (attributeElement == 86) {
			return null;
		}
		else if (attributeElement == 87) {
			return null;
		}
		else if (attributeElement == 88) {
			return null;
		}
		else if (attributeElement == 89) {
			return null;
		}
		else if (attributeElement == 90) {
			return null;
		}
		else if (attributeElement == 91) {
			return null;
		}
		else if (attributeElement == 92) {
			return null;
		}
		else if (attributeElement == 93) {
			return null;
		}
		else if (attributeElement == 94) {
			return null;
		}
		else if (attributeElement == 95) {
			return null;
		}
		else if (attributeElement == 96) {
			return null;
		}
		else if (attributeElement == 97) {
			return null;
		}
		else if (attributeElement == 98) {
			return null;
		}
		else if (attributeElement == 99) {
			return null;
		}
		else if (attributeElement == 100) {
			return null;
		}
		else if (attributeElement == 101) {
			return null;
		}
		else if (attributeElement == 102) {
			return null;
		}
		else if (attributeElement == 103) {
			return null;
		}
		else if (attributeElement == 104) {
			return null;
		}
		else if (attributeElement == 105) {
			return null;
		}
		else if (attributeElement == 106) {
			return null;
		}
		else if (attributeElement == 107) {
			return null;
		}
		else if (attributeElement == 108) {
			return null;
		}
		else if (attributeElement == 109) {
			return null;
		}
		else if (attributeElement == 110) {
			return null;
		}
		else if (attributeElement == 111) {
			return null;
		}
		else if (attributeElement == 112) {
			return null;
		}
		else if (attributeElement == 113) {
			return null;
		}
		else if (attributeElement == 114) {
			return null;
		}
		else if (attributeElement == 115) {
			return null;
		}
		else if (attributeElement == 116) {
			return null;
		}
		else if (attributeElement == 117) {
			return null;
		}
		else if (attributeElement == 118) {
			return null;
		}
		else if (attributeElement == 119) {
			return null;
		}
		else if (attributeElement == 120) {
			return null;
		}
		else if (attributeElement == 121) {
			return null;
		}
		else if (attributeElement == 122) {
			return null;
		}
		else if (attributeElement == 123) {
			return null;
		}
		else if (attributeElement == 124) {
			return null;
		}
		else if (attributeElement == 125) {
			return null;
		}
		else if (attributeElement == 126) {
			return null;
		}
		else if (attributeElement == 127) {
			return null;
		}
		else if (attributeElement == 128) {
			return null;
		}
		else if (attributeElement == 129) {
			return null;
		}
		else if (attributeElement == 130) {
			return null;
		}
		else if (attributeElement == 131) {
			return null;
		}
		else if (attributeElement == 132) {
			return null;
		}
		else if (attributeElement == 133) {
			return null;
		}
		else if (attributeElement == 134) {
			return null;
		}
		else if (attributeElement == 135) {
			return null;
		}
		else if (attributeElement == 136) {
			return null;
		}
		else if (attributeElement == 138) {
			return null;
		}

		return null;
	}
	
	/**
	 * Returns null for every code, with or without a result.
	 */
	@Override
	public Integer getAttributeFormulaInt(int attributeElement) {
		if (!hasResults()) {
			return null;
		}
		
		else if (attributeElement == 137) {
			return null;
		}
		
		return null;
	}
	
	/**
	 * Static, so it can be called without an instance; it returns null.
	 */
	public static ArrayList<Integer> getMeasureAttributeFunctions() {
		//No extra formulas.
		return null;
	}
}
