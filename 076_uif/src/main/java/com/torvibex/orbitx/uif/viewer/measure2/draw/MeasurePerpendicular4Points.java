/*
 * Computes and draws a perpendicular distance from four picked points: the first two points A and
 * B define a green reference line, the third point C is projected onto it to give a line from that
 * projection to C, and the fourth point D is projected onto this second line while keeping its own
 * height. The result is the line from C to that projected point. drawMeasurement builds the result
 * as soon as four points convert to world positions; it stores the lines in the internal CRS,
 * fills the label cache through setLabels and asks the manager to refresh. Until then,
 * drawMeasurement and drawOnMap2D only draw previews for one to three points, either in one viewer
 * or split over two viewers. Once crs is set, the draw methods show the stored lines,
 * getInfoProperties and getAttributeFormula read measureLine, and its ends can be dragged through
 * canReplaceMeasureHandle followed by replaceMeasureHandle. clearResults resets all of this state.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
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
 * Controller for the 'Distance Perpendicular (4 points)' measure control.
 */
public class MeasurePerpendicular4Points
        extends MeasureControl {
    
	/**
	 * Manager shared with the rest of the measure tool: it formats values, adds the
	 * linear-reference and center-Z rows to the info list, receives the bounds coordinate and is
	 * asked to refresh once a result has been computed.
	 */
	private MeasureManager measureManager;
    
    /**
     * Storage CRS of measureLine and perpendicularLine. It is set to MeasureManager.INTERN_CRS
     * when a result is computed and back to null by clearResults. hasResults() tests only this
     * field, so it must never be non-null while the two lines are missing.
     */
    private String crs;
    /**
     * Result line, built from the pair (C, projected fourth point), so its first position is C at
     * creation; replaceMeasureHandle may later move either end.
     */
    private SpatialLine measureLine;
    /**
     * Reference line through the first two picked points, drawn in the perpendicular color behind
     * the result; handle edits never change it.
     */
    private SpatialLine perpendicularLine;
    /**
     * Line from the projection of C on AB to C itself. It is kept in the coordinates used when the
     * result was computed and is not converted into crs. replaceMeasureHandle projects the dragged
     * point onto it, so a moved end stays on this direction.
     */
    private OLine3D projectionLine;
    
    /** Labels to be displayed */
    private HashMap<String,String> labelValues;
        
    /**
     * Set true by setSaved(); a handle edit or clearResults sets it back to false, so an edited
     * measure counts as unsaved.
     */
    private boolean saved;
    
	/** Index of the handle which has been selected. */
	private int handleIndex;
    
    
    /** Creates a new controller. */
    public MeasurePerpendicular4Points(MeasureManager measureManager) {
    	// The manager is dereferenced by getInfoProperties, setLabels and both draw methods, so a
    	// null manager fails at first use.
    	this.measureManager = measureManager;
        // Cache of formatted strings keyed by distanceXYZ, distanceXY, distanceZ and slope.
        // setLabels fills it, and getInfoProperties and the on-line label read it.
        labelValues = new HashMap<String, String>();
    }

    
    /** @see MeasureControl#getType() */
    @Override
    public int getType() {
        // Fixed codes reported to the measure framework; none of them depends on the state of this
        // control.
        return MeasureControlType.DISTANCE;
    }
    
    /** @see MeasureControl#getMeasureType() */
    @Override
    public int getMeasureType() {
        return 5;
    }
    
    /** @see MeasureControl#getMode() */
    @Override
    public int getMode() {
        return 40;
    }
    
    /** @see MeasureControl#getDescription() */
    @Override
    public String getDescription() {
        // The description is the localized title, so both change together; the second argument of
        // Settings.getLanguage is the text given as default for the key.
        return getTitle();
    }
    
    /** Gets the title of the control. */
    public static String getTitle() {
        return Settings.getLanguage("ext_panorama.measure.control.panel.title.distance.perpendicular.4points", "Perpendicular distance with 4 points");
    }
    
    /** @see MeasureControl#acceptsMeasureClick() */
    @Override
    public boolean acceptsMeasureClick() {
        // Clicks in the viewer are accepted as measure points for this control whether or not a
        // result exists.
        return true;
    }
    
	/** @see MeasureControl#clearResults(int) */
	@Override
	public void clearResults(int what) {
        // The what argument is ignored, and the whole result is dropped. With crs set to null,
        // hasResults() becomes false.
        crs = null;
        // The lines and the cached labels are dropped together, so no draw or attribute method can
        // still read a line from the old result once hasResults() is false.
        measureLine = null;
        perpendicularLine = null;
        projectionLine = null;
        labelValues.clear();
        // A cleared measure is not considered saved, so the next result starts unsaved.
        saved = false;
    }
    
    /**
     * Gets the info properties for the displayed control measurements.
     * Values are empty when there are no results yet.
     * @param errorXYZ Error value to be displayed.
     * @param hideError If true, a default property is returned instead of the error field.
     * @return All the infos to be displayed on panel.
     */
    @Override
    public ArrayList<InfoProperty> getInfoProperties(double errorXYZ, boolean hideError) {
        
        // Without a result, the panel still gets the same row layout. It receives the four
        // distance labels with empty values, then the manager's linear-reference and center-Z rows
        // in their empty form (true flag), then the error row or a placeholder.
        if (!hasResults()) {
            ArrayList<InfoProperty> info = new ArrayList<InfoProperty>();
            
            // For line of length
            info.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.xyz", "Distance XYZ")));
            info.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.xy", "Distance XY")));
            info.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.z", "Distance Z")));
            info.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.slope", "Slope")));
            
            // For linear reference
            measureManager.addLinearReferenceInfoProperty(info,true);
            measureManager.addCenterZRangeInfoProperty(info,true);
            
            // For error only
            if (!hideError) {
                info.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error")));
            }
            else {
                info.add(InfoProperty.getDefaultInfoProperty());
            }

            // To have a minimum number of lines
            for (int j=info.size(); j < MeasureManager.MAX_LABELS_RESULT; j++) {
                info.add(InfoProperty.getDefaultInfoProperty());
            }
            
            return info;
        }
        
        // Values come from the cache built by setLabels, which runs whenever a result is created
        // or edited; a missing key would yield null here.
        String distanceXYZ = labelValues.get("distanceXYZ");
        String distanceXY = labelValues.get("distanceXY");
        String distanceZ = labelValues.get("distanceZ");
        String slope = labelValues.get("slope");
        
        ArrayList<InfoProperty> info = new ArrayList<InfoProperty>();
        // Distance rows carry the suffix of the manager's current display unit, while slope uses a
        // percent sign. The keys match those of setLabels, and the row order matches the empty
        // layout, so rows keep their place when a result appears.
        info.add(new InfoProperty("distanceXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.xyz", "Distance XYZ"), distanceXYZ, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
        info.add(new InfoProperty("distanceXY", Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.xy", "Distance XY"), distanceXY, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
        info.add(new InfoProperty("distanceZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.z", "Distance Z"), distanceZ, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
        info.add(new InfoProperty("slope", Settings.getLanguage("ext_panorama.measure.control.panel.label.slope", "Slope"), slope, "%"));
        
        // For linear reference
        measureManager.addLinearReferenceInfoProperty(info,false);
        measureManager.addCenterZRangeInfoProperty(info,false);
        
        // For error only
        if (!hideError) {
            // The error value is supplied by the caller, not computed here, and is formatted with
            // 3 decimals and no unit.
            info.add(new InfoProperty("errorXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"), Numbers.doubleToString(errorXYZ,3), ""));
        }
        else {
            info.add(InfoProperty.getDefaultInfoProperty());
        }
            		
		// To have a minimum number of lines
		for (int j=info.size(); j < MeasureManager.MAX_LABELS_RESULT; j++) {
			info.add(InfoProperty.getDefaultInfoProperty());
		}
		
		return info;
    }
    
    /** Sets the labels values for the displayed measurements. */
    @Override
    public void setLabels() {
        // Rebuilds every label from measureLine in crs, so it may only be called once crs and
        // measureLine are set; clearing first drops values from an earlier result.
        labelValues.clear();
        
    	// Distance XYZ
        double distanceXYZ = DrawUtil.getDistanceXYZ(crs, measureLine);
        // Each distance is computed by DrawUtil in the storage CRS and formatted through the
        // manager with 3 decimals; the false flag is passed on unchanged.
        String distanceXYZstr = measureManager.getUnitValue1(distanceXYZ, 3, false);
        labelValues.put("distanceXYZ", distanceXYZstr);
        
        // Distance XY
        double distanceXY = DrawUtil.getDistanceXY(crs, measureLine);
        String distanceXYstr = measureManager.getUnitValue1(distanceXY, 3, false);
        labelValues.put("distanceXY", distanceXYstr);
        
        // Distance Z
        double distanceZ = DrawUtil.getDistanceZ(crs, measureLine);
        String distanceZstr = measureManager.getUnitValue1(distanceZ, 3, false);
        labelValues.put("distanceZ", distanceZstr);
        
        // Slope
        double slope = DrawUtil.getSlope(crs, measureLine);
        // Slopes above 1000 are shown as "/" instead of a number. For example, 12.5 is formatted
        // with 3 decimals, while 1500 gives "/". A NaN slope also fails the test and gives "/".
        String slopeStr = "/";
        if (slope<=1000) {
        	slopeStr = Numbers.doubleToString(slope, 3);
        }
        labelValues.put("slope", slopeStr);

        // Hands the center of the measure line's bounds, tagged with the storage CRS, to the
        // manager as the bounds coordinate.
        measureManager.setBoundsCoordinate(new CRSCoordinate(crs, measureLine.getBounds().getCenter3D()));
    }
    
    /** @see MeasureControl#hasResults() */
    @Override
    public boolean hasResults() {
        // A result exists exactly when crs is set; every method that reads measureLine or
        // perpendicularLine checks this first.
        if (crs != null) {
            return true;
        }
        return false;
    }
    
    /** @see MeasureControl#drawMeasurement(Graphics2D,ViewerComponent,PointMeasurement[],ViewerMeasurement[],ViewProjection,String,OPoint3D,Point,Rectangle,GraphicAttributes,boolean,boolean,boolean) */
    @Override
    public void drawMeasurement(Graphics2D g2d, ViewerComponent viewerComponent, 
            PointMeasurement[] pointArray, ViewerMeasurement[] viewerArray,
            ViewProjection viewProjection, String crs, OPoint3D detectedPoint, 
            Point mousePixelPosition, Rectangle viewerClip, 
            GraphicAttributes graphicAttributes, boolean ctrlDown, 
            boolean shiftDown, boolean altDown) {
        
        // Draw green line and measure line
        if (hasResults()) {
        	// Two CRS values meet here: this.crs is the storage CRS of the result, while the
        	// parameter crs belongs to the viewer being drawn. The stored lines are converted from
        	// the first to the second before drawing.
        	SpatialObject _perpendicularLine = perpendicularLine.transformCRS(this.crs, crs);
            // Draw green line
            DrawGraphicsUtil.drawSpatialLine(_perpendicularLine, viewProjection, g2d, graphicAttributes.getPerpendicularColor(), 1, 2);
            
            // Draw measure line and its handles
            SpatialObject _measureLine = measureLine.transformCRS(this.crs, crs);
            DrawGraphicsUtil.drawSpatialLine(_measureLine, viewProjection, g2d, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());
        	// The end points are drawn with the handle image, which shows the user the two points
        	// that canReplaceMeasureHandle can pick up.
        	DrawGraphicsUtil.drawSpatialPoints(_measureLine, viewProjection, g2d, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
            
        	if (graphicAttributes.showLabels()) {
        		// Only the XYZ distance is written on the line; the other values appear in the
        		// info panel.
        		DrawGraphicsUtil.drawLineLabel(measureManager, _measureLine, viewProjection, g2d, DrawUtil.getLabel(measureManager,labelValues,"distanceXYZ",1), 
        				graphicAttributes.getTextColorLabels(), graphicAttributes.getFontLabels(), graphicAttributes.getFillColorLabels(), 
        				graphicAttributes.getFillCompositeLabels(), graphicAttributes.getOutlineColorLabels(), 
        				graphicAttributes.getOutlineCompositeLabels(), graphicAttributes.getOutlineStrokeLabels());
        	}
            // With a result present, none of the in-progress previews below are drawn.
            return;
        }

        ArrayList<OPoint3D> _positions = null;
        // Measure with 4 handles
        if (pointArray.length == 4) {
        	// The result is computed here, during drawing, as soon as four measure points exist.
        	// This test comes before the two-viewer branch, so it applies in both display modes.
        	_positions = DrawUtil.getWorldPositions(pointArray, crs);
        	// If fewer than four positions come back, no result is built and drawing falls through
        	// to the previews below.
        	if (_positions.size() == 4) {
        		OPoint3D A = _positions.get(0);
        		OPoint3D B = _positions.get(1);
        		OPoint3D C = _positions.get(2);
        		OPoint3D D = _positions.get(3);
        		
        		// Compute position of measure
	            OLine3D line1 = new OLine3D(A, B, true);
	    		// Worked example, taking a projection as the perpendicular foot: with A=(0,0,0),
	    		// B=(10,0,0), C=(4,3,0) and D=(7,8,5), C projects onto AB at (4,0,0), so
	    		// projectionLine runs from (4,0,0) to (4,3,0).
	    		OPoint3D position = line1.getProjectionPoint(C);
	    		projectionLine = new OLine3D(position, C, true);
	    		// Continuing the example, D projects onto projectionLine at (4,8,0).
	    		position = projectionLine.getProjectionPoint(D);
	    		position = position.copy(true);
	    		// The Z of the projected point is replaced by D's Z, giving (4,8,5), so the
	    		// measure line runs from (4,3,0) to (4,8,5). Keeping D's height means the Z
	    		// difference and slope of the result come from the fourth picked point rather than
	    		// from the projection.
	    		position.setZ(D.getZ());
	    		
	    		// Measurement positions
	    		this.crs = MeasureManager.INTERN_CRS;
	    		// Both lines are converted from the viewer CRS into the internal CRS just set, so
	    		// later draws and attribute queries work from one storage CRS whichever viewer
	    		// produced the result; projectionLine is left unconverted.
	    		perpendicularLine = (SpatialLine)DrawUtil.getGreenLine(A, B, 1000.0).transformCRS(crs, this.crs);
	            measureLine = (SpatialLine)DrawUtil.createSpatialLineFromPointPair(C, position).transformCRS(crs, this.crs);
	    		
	    		// setLabels needs crs and measureLine, which is why it follows their assignment,
	    		// and it runs before the refresh so the repaint sees complete labels.
	    		setLabels();
	    		measureManager.refresh(true);
        		return;
        	}
        }
        
        // Measure2 will be displayed in 1 viewer or 2 viewers
        if (!measureManager.isMeasureIn1Viewer()) {
        	// First point has been selected
        	if (viewerArray.length == 1) {
                // Draw green line passing by mouse cursor
                DrawGraphicsUtil.drawLinesWhenMeasureIn2Viewers(viewerArray, viewProjection, g2d, mousePixelPosition, graphicAttributes.getPerpendicularColor(), 1, 2, 2);
           }
        	// Two points: green line
        	else if (viewerArray.length == 2) {
	            // Draw green line
	            DrawGraphicsUtil.drawLineWhenMeasureIn2Viewers(viewerArray[0], viewerArray[1], viewProjection, g2d, graphicAttributes.getPerpendicularColor(), 1, 2);
	            // Draw perpendicular line towards mouse cursor
	            if (mousePixelPosition != null) {
	                // After two points, the perpendicular preview follows the mouse and is drawn
	                // faint (0.3). Without a mouse position, only the green line between the first
	                // two viewer points is shown.
	                DrawGraphicsUtil.drawPerpendicularLineWhenMeasureIn2ViewersMouse(viewerArray[0], viewerArray[1], viewProjection, g2d, mousePixelPosition, graphicAttributes.getLineColor(), 0.3F, graphicAttributes.getLineStroke());
	            }
	        }
        	// Three points
        	else if (viewerArray.length == 3) {
	            // Draw green line
	            DrawGraphicsUtil.drawLineWhenMeasureIn2Viewers(viewerArray[0], viewerArray[1], viewProjection, g2d, graphicAttributes.getPerpendicularColor(), 1, 2);
	            // Draw perpendicular line through third point
	            DrawGraphicsUtil.drawPerpendicularLineWhenMeasureIn2Viewers2(viewerArray[0], viewerArray[1], viewProjection, g2d, viewerArray[2], graphicAttributes.getLineColor(), 0.3F, graphicAttributes.getLineStroke());
	            // Draw measure line towards mouse cursor
	            if (mousePixelPosition != null) {
	                // Preview of the measure line from the third viewer point to the mouse, drawn
	                // with the full line style.
	                DrawGraphicsUtil.drawLineWhenMeasureIn2ViewersMouse(viewerArray[2], viewProjection, g2d, mousePixelPosition, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());
	            }
        	}
        	// Four points
        	else if (viewerArray.length == 4) {
        	            // Draw green line
        	            DrawGraphicsUtil.drawLineWhenMeasureIn2Viewers(viewerArray[0], viewerArray[1], viewProjection, g2d, graphicAttributes.getPerpendicularColor(), 1, 2);
        	            // Draw perpendicular line through third point
        	            DrawGraphicsUtil.drawPerpendicularLineWhenMeasureIn2Viewers2(viewerArray[0], viewerArray[1], viewProjection, g2d, viewerArray[2], graphicAttributes.getLineColor(), 0.3F, graphicAttributes.getLineStroke());
        	            // Draw measure line
                        DrawGraphicsUtil.drawLineWhenMeasureIn2Viewers(viewerArray[2], viewerArray[3], viewProjection, g2d, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());
        	}
            // Handles for all collected viewer points are drawn in every two-viewer case. The
            // method then returns, so the single-viewer previews below never run in this mode.
            DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(viewerArray, viewProjection, g2d, viewerClip, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
            return;
        }

        // Begin measure
        _positions = DrawUtil.getWorldPositions(pointArray, crs);
        // With one position, the green-line preview runs from it to the detected point under the
        // cursor. One position without a detected point draws nothing, and so do zero positions or
        // more than three.
        if ((detectedPoint != null) && (_positions.size()==1)) {
            OPoint3D _position1 =_positions.get(0);
            SpatialLine _perpendicularLine = DrawUtil.getGreenLine(_position1, detectedPoint.copy(true), 1000.0); 
            DrawGraphicsUtil.drawSpatialLine(_perpendicularLine, viewProjection, g2d, graphicAttributes.getPerpendicularColor(), 1, 2);
        }
        // Draw 2 first points
        else if (_positions.size() == 2) {
            OPoint3D _position1 =_positions.get(0);
            OPoint3D _position2 =_positions.get(1);
            
            // Draw green line
            SpatialLine _perpendicularLine = DrawUtil.getGreenLine(_position1, _position2, 1000.0); 
            DrawGraphicsUtil.drawSpatialLine(_perpendicularLine, viewProjection, g2d, graphicAttributes.getPerpendicularColor(), 1, 2);

            // Draw line towards detected point
            if (detectedPoint != null) {
                // Compute projection (C)
                OLine3D line1 = new OLine3D(_position1, _position2, true);
        		// The detected point is projected onto line AB. The long line from that foot
        		// through the detected point previews the direction that the third click will fix.
        		OPoint3D _position4 = line1.getProjectionPoint(detectedPoint);
        		// Draw line from C to detected point
                SpatialLine _measureLineCD = DrawUtil.getLongLine(_position4, detectedPoint, 1000.0); 
                DrawGraphicsUtil.drawSpatialLine(_measureLineCD, viewProjection, g2d, graphicAttributes.getLineColor(), 0.3F, graphicAttributes.getLineStroke());
            }
        }
        // Draw 3 first points
        else if (_positions.size() == 3) {
            OPoint3D _position1 =_positions.get(0);
            OPoint3D _position2 =_positions.get(1);
            OPoint3D _position3 =_positions.get(2);
            
            // Draw green line
            SpatialLine _perpendicularLine = DrawUtil.getGreenLine(_position1, _position2, 1000.0); 
            DrawGraphicsUtil.drawSpatialLine(_perpendicularLine, viewProjection, g2d, graphicAttributes.getPerpendicularColor(), 1, 2);
            // Project third point on the green line (C)
            OLine3D line1 = new OLine3D(_position1, _position2, true);
    		// Same construction as the final result: the third point is projected onto AB, and the
    		// line from that foot through the third point is drawn faint (0.3).
    		OPoint3D _position4 = line1.getProjectionPoint(_position3);
    		// Draw line from C through the third point
            SpatialLine _measureLineCD = DrawUtil.getLongLine(_position4, _position3, 1000.0);
            DrawGraphicsUtil.drawSpatialLine(_measureLineCD, viewProjection, g2d, graphicAttributes.getLineColor(), 0.3F, graphicAttributes.getLineStroke());
            if (detectedPoint != null) {
                // Compute projection point (D), keeping the detected height
                OLine3D line2 = new OLine3D(_position4, _position3, true);
        		// The fourth-point preview follows the result rule: projection onto the line
        		// through the third point, then the detected point's own Z. The solid segment
        		// therefore matches what a fourth click at that spot would produce.
        		OPoint3D _position6 = line2.getProjectionPoint(detectedPoint);
                _position6 = _position6.copy(true);
                _position6.setZ(detectedPoint.getZ());
                // Draw line from third point to D
                SpatialLine _measureLineDE = DrawUtil.createSpatialLineFromPointPair(_position3, _position6); 
                DrawGraphicsUtil.drawSpatialLine(_measureLineDE, viewProjection, g2d, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());
            }
            // Draw handle of third point
            DrawGraphicsUtil.drawSpatialPoint(_position3, viewProjection, g2d, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
        }
    }
    
    /** @see MeasureControl#getCRS() */
    @Override
    public String getCRS() {
        // Null while there is no result; otherwise the storage CRS of the stored lines.
        return crs;
    }
    
    /** @see MeasureControl#canStopMeasurement() */
    @Override
    public boolean canStopMeasurement() {
    	// Returns false whatever the state of the measure.
    	return false;
    }
    
    /** @see MeasureControl#isMeasureOnMap2DPossible() */
    @Override
    public boolean isMeasureOnMap2DPossible() {
        // Reported as not possible, although drawOnMap2D still draws stored results and previews
        // whenever it is called.
        return false;
    }

    /** @see MeasureControl#getMeasureMap2Actions(Measure2DActions) */
    @Override
    public void getMeasureMap2Actions(Measure2DActions measure2Dactions) {
    }
    
    /** @see MeasureControl#drawOnMap2D(Graphics2D,PointMeasurement[],ViewDefinition,AffineTransform,OPoint3D,GraphicAttributes) */
    @Override
    public void drawOnMap2D(Graphics2D g2D, PointMeasurement[] pointArray, ViewDefinition _mapViewDefinition, AffineTransform mapTransform, OPoint3D detectedPoint, GraphicAttributes graphicAttributes) {
        
        // Draw green line and measure line
        if (hasResults()) {
            // Measure2 on 2D has been done
        	SpatialObject _perpendicularLine = perpendicularLine.transformCRS(crs, _mapViewDefinition.getCRS());
            // Draw green line
            DrawGraphicsUtil.drawSpatialLineOnMap2D(_perpendicularLine, mapTransform, g2D, graphicAttributes.getPerpendicularColor(), 1, 2);
            
            // Draw measure line and its handles
            SpatialObject _measureLine = measureLine.transformCRS(crs, _mapViewDefinition.getCRS());
            // The stored lines are converted from crs into the map's CRS and drawn through
            // mapTransform. This method never builds a result; it only shows the one built by
            // drawMeasurement.
            DrawGraphicsUtil.drawSpatialLineOnMap2D(_measureLine, mapTransform, g2D, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());
        	// The points of the measure line are drawn with the handle image, as in the viewer.
        	DrawGraphicsUtil.drawSpatialObjectOnMap2D(_measureLine, mapTransform, g2D, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
            
        	return;
        }
        
        // Begin measure2 (on map2D)
        ArrayList<OPoint3D> _positions = DrawUtil.getWorldPositions(pointArray, _mapViewDefinition.getCRS());
        // With one position, the green-line preview runs to the detected point. One position
        // without a detected point draws nothing, and so do zero or more than three positions.
        if ((detectedPoint != null) && (_positions.size()==1)) {
            OPoint3D _position1 =_positions.get(0);
            SpatialLine _perpendicularLine = DrawUtil.getGreenLine(_position1, detectedPoint, 1000.0); 
            DrawGraphicsUtil.drawSpatialLineOnMap2D(_perpendicularLine, mapTransform, g2D, graphicAttributes.getPerpendicularColor(), 1, 2);
        }
        // Draw 2 first points
        else if (_positions.size() == 2) {
            OPoint3D _position1 =_positions.get(0);
            OPoint3D _position2 =_positions.get(1);
            SpatialLine _perpendicularLine = DrawUtil.getGreenLine(_position1, _position2, 1000.0); 
            DrawGraphicsUtil.drawSpatialLineOnMap2D(_perpendicularLine, mapTransform, g2D, graphicAttributes.getPerpendicularColor(), 1, 2);
            // Draw line towards detected point
            if (detectedPoint != null) {
                // Compute projection (C)
                OLine3D line1 = new OLine3D(_position1, _position2, true);
        		// The detected point is projected onto AB, and the faint long line from that foot
        		// through the detected point previews the perpendicular direction.
        		OPoint3D _position4 = line1.getProjectionPoint(detectedPoint);
        		// Draw line from C to detected point
                SpatialLine _measureLineCD = DrawUtil.getLongLine(_position4, detectedPoint, 1000.0); 
                DrawGraphicsUtil.drawSpatialLineOnMap2D(_measureLineCD, mapTransform, g2D, graphicAttributes.getLineColor(), 0.3F, graphicAttributes.getLineStroke());
            }
        }
        // Draw 3 first points
        else if (_positions.size() == 3) {
            OPoint3D _position1 =_positions.get(0);
            OPoint3D _position2 =_positions.get(1);
            OPoint3D _position3 =_positions.get(2);
            
            SpatialLine _perpendicularLine = DrawUtil.getGreenLine(_position1, _position2, 1000.0); 
            DrawGraphicsUtil.drawSpatialLineOnMap2D(_perpendicularLine, mapTransform, g2D, graphicAttributes.getPerpendicularColor(), 1, 2);
            OLine3D line1 = new OLine3D(_position1, _position2, true);
    		// The third point is projected onto AB; the faint line from that foot through the
    		// third point marks where the fourth point will be placed.
    		OPoint3D _position4 = line1.getProjectionPoint(_position3);
            SpatialLine _measureLineCD = DrawUtil.getLongLine(_position4, _position3, 1000.0);
            DrawGraphicsUtil.drawSpatialLineOnMap2D(_measureLineCD, mapTransform, g2D, graphicAttributes.getLineColor(), 0.3F, graphicAttributes.getLineStroke());
            if (detectedPoint != null) {
                // Compute projection point (D)
            	OLine3D line2 = new OLine3D(_position4, _position3, true);
        		// The detected point is projected onto the line through the third point. Unlike
        		// the viewer preview, the resulting segment is drawn faint (0.3).
        		OPoint3D _position6 = line2.getProjectionPoint(detectedPoint);
                _position6 = _position6.copy(true);
                // The detected point's Z replaces the projected Z, as in the final result.
                _position6.setZ(detectedPoint.getZ());
                // Draw line from third point to D
                SpatialLine _measureLineDE = DrawUtil.createSpatialLineFromPointPair(_position3, _position6);
                DrawGraphicsUtil.drawSpatialLineOnMap2D(_measureLineDE, mapTransform, g2D, graphicAttributes.getLineColor(), 0.3F, graphicAttributes.getLineStroke());
            }
            // The third point gets a handle image so it stays visible while the fourth point is
            // chosen.
            DrawGraphicsUtil.drawSpatialPointOnMap2D(_position3, mapTransform, g2D, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
        }
   }
    
    /** @see MeasureControl#getSpatialObject(String) */
    @Override
    public SpatialObject getSpatialObject(String outputCRS) {
        // Returns null until a result exists; otherwise the measure line converted from crs into
        // outputCRS. The green reference line is never part of the output.
        SpatialObject spatialObject = null;
        if (hasResults()) {
            // To have the same CRS
            spatialObject = DrawUtil.getSpatialLineFromSpatialLine(measureLine,crs,outputCRS);
        }
        return spatialObject;
    }
    
    /** @see MeasureControl#getSpatialObject2(int,String) */
    @Override
    public SpatialObject getSpatialObject2(int type, String outputCRS) {
        // No second object exists for this control, whatever type is asked.
        return null;
    }
    
    /** @see MeasureControl#getSpatialObjects(int,String) */
    @Override
    public ArrayList<SpatialObject> getSpatialObjects(int type, String outputCRS) {
        // Same line as getSpatialObject but wrapped in a list; type is ignored, and null is
        // returned when there is no result.
        ArrayList<SpatialObject> spatialObjectArray = null;
        if (hasResults()) {
            // To have the same CRS
            spatialObjectArray = DrawUtil.getListSpatialLineFromSpatialLine(measureLine,crs,outputCRS);
        }
        return spatialObjectArray;
    }
    
    /** @see MeasureControl#getDetectedFeatures() */ 
    @Override
    public ArrayList<DataSetObject> getDetectedFeatures() {
        // No features are detected by this control, so callers get null rather than an empty list.
        return null;
    }
    
	/** @see MeasureControl#checkWhenMeasureIn2Viewers(List) */
	@Override
	public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> viewerMeasurementArray) {
		// In two-viewer mode, the measure is complete once four or more viewer points are
		// collected, which matches the four cases drawn by drawMeasurement.
		if (viewerMeasurementArray.size()>=4) {
			return true;
		}
		return false;
	}
	
	/** @see MeasureControl#addPointWhenAboveLineSegment(MapViewer,ViewerMeasurement[],MouseEvent) */
	@Override
	public boolean addPointWhenAboveLineSegment(MapViewer mapViewer, ViewerMeasurement[] viewerMeasurementArray, MouseEvent event) {
		// Points are never inserted on the measure line.
		return false;
	}
	
	/** @see MeasureControl#aboveLineSegment(ViewerComponent,ViewerMeasurement[],MouseEvent) */
	@Override
	public boolean aboveLineSegment(ViewerComponent viewerComponent, ViewerMeasurement[] viewerMeasurementArray, MouseEvent event) {
		// The line is never reported as under the cursor, so segment hovering has no effect for
		// this control.
		return false;
	}
	
	/** @see MeasureControl#canReplaceMeasureHandle(ViewerComponent,ViewerMeasurement[],MouseEvent) */
	@Override
	public boolean canReplaceMeasureHandle(ViewerComponent viewerComponent, ViewerMeasurement[] viewerMeasurementArray, MouseEvent event) {
		// handleIndex is reset before any test, so a failed check never leaves the index from an
		// earlier drag for replaceMeasureHandle to use.
		handleIndex = -1;
		
		if (!hasResults()) {
			return false;
		}
		
		String mapViewerCRS = viewerComponent.getMapViewer().getViewCRS();
		
		// The stored line is converted into the viewer's CRS before the hit test because the mouse
		// event belongs to that viewer; -1 means no handle lies under the cursor.
		handleIndex = DrawUtil.hasMeasureHandle(measureLine.transformCRS(crs, mapViewerCRS),viewerComponent, event);
		if (handleIndex==-1) {
			return false;
		}
		// The index found here is the one replaceMeasureHandle acts on, so this method must be
		// called before each drag.
		return true;
	}
	
	/** @see MeasureControl#replaceMeasureHandle(ViewerComponent,ViewerMeasurement[],MouseEvent) */
	@Override
	public void replaceMeasureHandle(ViewerComponent viewerComponent, ViewerMeasurement[] viewerMeasurementArray, MouseEvent event) {
		
		// Without a result there is no line and no projectionLine to edit.
		if (!hasResults()) {
			return;
		}
		
		OPoint3D pfinal = DrawUtil.getCurrentCursorPosition(viewerComponent, event.getX(), event.getY());
		// Nothing changes when there is no point under the cursor.
		if (pfinal == null) {
			return;
		}
		
		String mapViewerCRS = viewerComponent.getMapViewer().getViewCRS();
		
		// To put the last point on CD line
		OLine3D line2 = projectionLine;
		// The cursor point is projected onto projectionLine, and the cursor's Z is kept, so a
		// dragged end stays on that direction. With projectionLine from (4,0,0) to (4,3,0) as in
		// the drawMeasurement example, a cursor at (6,9,2) becomes (4,9,2).
		OPoint3D position = line2.getProjectionPoint(pfinal);
		position = position.copy(true);
		position.setZ(pfinal.getZ());
		pfinal = position;
		
		// Both current ends are read in the viewer CRS, so the unchanged end and the new point can
		// be converted back into crs together.
		SpatialObject _sp = measureLine.transformCRS(crs, mapViewerCRS);
		position = DrawUtil.getPosition(_sp, true);
		OPoint3D position2 = DrawUtil.getPosition(_sp, false);
		
		// Index 0 replaces the first point and keeps the second; index 1 keeps the first and
		// replaces the second. Any other index leaves the line unchanged. Neither the green line
		// nor projectionLine is updated.
		if (handleIndex==0) {
			measureLine = DrawUtil.createSpatialLineFromPointPair(CRSTransform.transformPoint(pfinal, mapViewerCRS, crs), CRSTransform.transformPoint(position2, mapViewerCRS, crs));
		}
		else if (handleIndex==1) {
			measureLine = DrawUtil.createSpatialLineFromPointPair(CRSTransform.transformPoint(position, mapViewerCRS, crs), CRSTransform.transformPoint(pfinal, mapViewerCRS, crs));
		}
		// Any handle edit marks the measure unsaved and rebuilds the labels from the new line,
		// even when the index matched neither end.
		saved = false;

		setLabels();
	}
	
	/** @see MeasureControl#canRemoveMeasureHandle(ViewerComponent,MouseEvent) */
	@Override
	public boolean canRemoveMeasureHandle(ViewerComponent viewerComponent, MouseEvent event) {
		// Handles of this measure cannot be removed; removeMeasureHandle does nothing.
		return false;
	}
	
	/** @see MeasureControl#removeMeasureHandle(ViewerComponent,MouseEvent) */
	@Override
	public void removeMeasureHandle(ViewerComponent viewerComponent, MouseEvent event) {
	}
	
	/** @see MeasureControl#canStopMeasurementAfterDoubleClick(List) */
	@Override
	public boolean canStopMeasurementAfterDoubleClick(java.util.List<PointMeasurement> listPointMeasurement) {
		// A double click never ends this measure.
		return false;
	}
	
	/** @see MeasureControl#setSaved() */
	@Override
	public void setSaved() {
		// Cleared again by clearResults and by replaceMeasureHandle.
		saved = true;
	}
	
	/** @see MeasureControl#isSaved() */
	@Override
	public boolean isSaved() {
		return saved;
	}
	
	/** @see MeasureControl#setNewSpatialObject(String,SpatialObject) */
	@Override
	public void setNewSpatialObject(String newCRS, SpatialObject spatialObject) {
	}
	
	/** @see MeasureControl#changedMeasureOptions() */
	@Override
	public void changedMeasureOptions() {
	}
	
    /** @see MeasureControl#getDisplayBox(String) */
    @Override
    public SpatialBox getDisplayBox(String outputCRS) {
    	// No display box is kept; setDisplayBox ignores its argument.
    	return null;
    }

    /** @see MeasureControl#setDisplayBox(SpatialBox) */
    @Override
    public void setDisplayBox(SpatialBox spatialBox) {
    }
    
    /** @see MeasureControl#createPointCloudSelection() */
    @Override
    public void createPointCloudSelection() {
    }
	
	/** @see MeasureControl#getDisplayHandles(String) */
	@Override
	public DisplayHotspotList getDisplayHandles(String viewerId) {
		// No display handles or pixel points are provided, so both getters return null.
		return null;
	}
	
	/** @see MeasureControl#getPixelPoints() */
	@Override
	public ArrayList<OPoint3D> getPixelPoints() {
		return null;
	}
	
	/** @see MeasureControl#getAttributeFormula(int,String,MapViewer) */
	@Override
	public Double getAttributeFormula(int attributeIndex,
			String outputCRS, MapViewer mapViewer) {
		
		// Every index returns null without a result. Indices not listed below, and listed indices
		// without a value, also return null.
		if (!hasResults()) {
			return null;
		}
		
		if (attributeIndex==11) {			// Start X
	    	// Start values come from the position of measureLine read with the true flag,
	    	// converted from crs into outputCRS. Indices 21 to 23 read the position obtained with
	    	// false.
	    	return new Double(DisplayCRSUtil.getPointX(crs, DrawUtil.getPosition(measureLine,true), outputCRS));
        }
        else if (attributeIndex==12) {		// Start Y
        	return new Double(DisplayCRSUtil.getPointY(crs, DrawUtil.getPosition(measureLine,true), outputCRS));
        }
        else if (attributeIndex==13) {		// Start Z
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPosition(measureLine,true), outputCRS));
        }
        else if (attributeIndex==17) {		// Start ground height
        	// The ground height is looked up by DrawUtil from the map viewer and the start Z in
        	// outputCRS; its result is returned as is, possibly null.
        	return DrawUtil.getGroundHeight(mapViewer,DisplayCRSUtil.getPointZ(crs, DrawUtil.getPosition(measureLine,true), outputCRS));
        }
        else if (attributeIndex==21) {		// End X
        	return new Double(DisplayCRSUtil.getPointX(crs, DrawUtil.getPosition(measureLine,false), outputCRS));
        }
        else if (attributeIndex==22) {		// End Y
        	return new Double(DisplayCRSUtil.getPointY(crs, DrawUtil.getPosition(measureLine,false), outputCRS));
        }
        else if (attributeIndex==23) {		// End Z
            return new Double(DisplayCRSUtil.getPointZ(crs, DrawUtil.getPosition(measureLine,false), outputCRS));
        }
        else if (attributeIndex==27) {		// End ground height
        	return DrawUtil.getGroundHeight(mapViewer,DisplayCRSUtil.getPointZ(crs, DrawUtil.getPosition(measureLine,false), outputCRS));
        }
	    else if (attributeIndex==31) {	// Distance XYZ
	    	// Distances are computed from measureLine in the storage CRS, while lengths 41 to 43
	    	// also pass MeasureManager.INTERN_CRS to DrawUtil.
	    	return DrawUtil.getDistanceXYZ(crs,measureLine);
	    }
	    else if (attributeIndex==32) {	// Distance XY
	    	return DrawUtil.getDistanceXY(crs,measureLine);
	    }
	    else if (attributeIndex==33) {	// Distance X
	    	return DrawUtil.getDistanceX(crs,measureLine);
	    }
	    else if (attributeIndex==34) {	// Distance Y
	    	return DrawUtil.getDistanceY(crs,measureLine);
	    }
	    else if (attributeIndex==35) {	// Distance Z
	    	return DrawUtil.getDistanceZ(crs,measureLine);
	    }
	    else if (attributeIndex==41) {	// Length XYZ
	    	return DrawUtil.getLengthXYZ(crs, measureLine, MeasureManager.INTERN_CRS);
	    }
	    else if (attributeIndex==42) {	// Length XY
	    	return DrawUtil.getLengthXY(crs, measureLine, MeasureManager.INTERN_CRS);
	    }
	    else if (attributeIndex==43) {		// Length Z
	    	return DrawUtil.getLengthZ(crs, measureLine, MeasureManager.INTERN_CRS);
	    }
	    else if (attributeIndex==51) {
	    	return null;
	    }
	    else if (attributeIndex==52) {
	    	return null;
	    }
	    else if (attributeIndex==61) {		// Slope
	    	// The raw slope is returned here, without the 1000 cap that setLabels applies to the
	    	// displayed text.
	    	return DrawUtil.getSlope(crs, measureLine);
	    }
	    else if (attributeIndex==62) {		// Slant
	    	return DrawUtil.getSlant(crs, measureLine);
	    }
	    else if (attributeIndex==63) {
	    	return null;
	    }
	    else if (attributeIndex==64) {
	    	return null;
	    }
	    else if (attributeIndex==65) {
	    	return null;
	    }
		else if (attributeIndex==67) {		// Length (linear reference)
            // Linear-reference and center-Z values are delegated to the manager and do not read
            // measureLine.
            return measureManager.getLinearReferenceAttributeFormulaLength();
		}
        else if (attributeIndex==68) {
        	return null;
        }
        else if (attributeIndex==69) {
        	return null;
        }
        else if (attributeIndex==70) {
        	return null;
        }
        else if (attributeIndex==71) {
        	return null;
        }
        else if (attributeIndex==72) {
        	return null;
        }
        else if (attributeIndex==73) {
        	return null;
        }
        else if (attributeIndex==74) {
        	return null;
        }
        else if (attributeIndex==75) {
        	return null;
        }
		else if (attributeIndex==76) {	// Distance XYZ (linear reference)
            return measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();
		}
		else if (attributeIndex==77) {	// Distance XY (linear reference)
            return measureManager.getLinearReferenceAttributeFormulaDistanceXY();
		}
		else if (attributeIndex==78) {	// Distance Z (linear reference)
            return measureManager.getLinearReferenceAttributeFormulaDistanceZ();
		}
        else if (attributeIndex==79) {	// Timestamp (linear reference)
        	return measureManager.getLinearReferenceAttributeFormulaTimestamp();
        }
        else if (attributeIndex==80) {		// Center Z range
            return measureManager.getCenterZRangeAttributeFormula();
		}
        else if (attributeIndex==81) {		// Center Z min
        	return measureManager.getCenterZMinAttributeFormula();
        }
        else if (attributeIndex==82) {		// Center Z max
        	return measureManager.getCenterZMaxAttributeFormula();
        }
        else if (attributeIndex==83) {
        	return null;
        }
        else if (attributeIndex==84) {
        	return null;
        }
        else if (attributeIndex==85) {
        	return null;
        }
        else if (attributeIndex==86) {
        	return null;
        }
        else if (attributeIndex==87) {
        	return null;
        }
        else if (attributeIndex==88) {
        	return null;
        }
        else if (attributeIndex==89) {
        	return null;
        }
        else if (attributeIndex==90) {
        	return null;
        }
        else if (attributeIndex==91) {
        	return null;
        }
        else if (attributeIndex==92) {
        	return null;
        }
        else if (attributeIndex==93) {
        	return null;
        }
        else if (attributeIndex==94) {
        	return null;
        }
        else if (attributeIndex==95) {
        	return null;
        }
        else if (attributeIndex==96) {
        	return null;
        }
        else if (attributeIndex==97) {
        	return null;
        }
        else if (attributeIndex==98) {
        	return null;
        }
        else if (attributeIndex==99) {
        	return null;
        }
        else if (attributeIndex==100) {
        	return null;
        }
        else if (attributeIndex==101) {
        	return null;
        }
        else if (attributeIndex==102) {
        	return null;
        }
        else if (attributeIndex==103) {
        	return null;
        }
        else if (attributeIndex==104) {
        	return null;
        }
        else if (attributeIndex==105) {
        	return null;
        }
        else if (attributeIndex==106) {
        	return null;
        }
        else if (attributeIndex==107) {
        	return null;
        }
        else if (attributeIndex==108) {
        	return null;
        }
        else if (attributeIndex==109) {
        	return null;
        }
        else if (attributeIndex==110) {
        	return null;
        }
        else if (attributeIndex==111) {
        	return null;
        }
        else if (attributeIndex==112) {
        	return null;
        }
        else if (attributeIndex==113) {
        	return null;
        }
        else if (attributeIndex==114) {
        	return null;
        }
        else if (attributeIndex==115) {
        	return null;
        }
        else if (attributeIndex==116) {
        	return null;
        }
        else if (attributeIndex==117) {
        	return null;
        }
        else if (attributeIndex==118) {
        	return null;
        }
        else if (attributeIndex==119) {
        	return null;
        }
        else if (attributeIndex==120) {
        	return null;
        }
        else if (attributeIndex==121) {
        	return null;
        }
        else if (attributeIndex==122) {
        	return null;
        }
        else if (attributeIndex==123) {
        	return null;
        }
        else if (attributeIndex==124) {
        	return null;
        }
        else if (attributeIndex==125) {
        	return null;
        }
        else if (attributeIndex==126) {
        	return null;
        }
        else if (attributeIndex==127) {
        	return null;
        }
        else if (attributeIndex==128) {
        	return null;
        }
        else if (attributeIndex==129) {
        	return null;
        }
        else if (attributeIndex==130) {
        	return null;
        }
        else if (attributeIndex==131) {
        	return null;
        }
        else if (attributeIndex==132) {
        	return null;
        }
        else if (attributeIndex==133) {
        	return null;
        }
        else if (attributeIndex==134) {
        	return null;
        }
        else if (attributeIndex==135) {
        	return null;
        }
        else if (attributeIndex==136) {
        	return null;
        }
        else if (attributeIndex==138) {
        	return null;
        }

        // Any index not listed above falls through to null.
        return null;
    }
	
	/** @see MeasureControl#getAttributeFormulaInt(int) */
	@Override
	public Integer getAttributeFormulaInt(int attributeIndex) {
		
		// Returns null for every index, with or without a result; index 137 has its own branch but
		// gives the same value.
		if (!hasResults()) {
			return null;
		}
		
        if (attributeIndex==137) {
        	return null;
		}
		
		return null;
	}
	
	/** Gets the attribute functions of the measure; none for this control. */
	public static ArrayList<Integer> getMeasureAttributeFunctions() {
		// Callers get null rather than an empty list.
		return null;
	}
}
