/*
 * Holds a single line measurement. It draws the line while points are picked, builds it once two
 * world positions are known, and stores it in MeasureManager.INTERN_CRS. It also formats distance,
 * slope and slant labels for the info panel. The field crs doubles as the results flag: it is set
 * together with line in drawMeasurement and setNewSpatialObject, and cleared in clearResults.
 * While results exist, drawing, export and formula queries convert line from the internal CRS into
 * the caller's CRS. replaceMeasureHandle uses the handleIndex stored by the preceding
 * canReplaceMeasureHandle call.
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
 * Class managing a telco operations line measurement.
 */
public class MeasureTelcoOperationsLine extends MeasureControl {

    /**
     * Supplies the display unit, the shared linear-reference and center Z range rows, the bounds
     * coordinate and refresh.
     */
    private MeasureManager measureManager;
    /**
     * CRS of line, only ever assigned MeasureManager.INTERN_CRS or null. Every method checks it
     * through hasResults before touching line.
     */
    private String crs;
    /**
     * The measured line, expressed in crs, or null while nothing has been measured.
     */
    private SpatialLine line;
    /**
     * Formatted results under the keys "distanceXYZ", "slope" and "slant". They are written by
     * setLabels and read by getInfoProperties.
     */
    private HashMap<String, String> labels;
    /**
     * True after setSaved. Reset to false by clearResults and whenever a handle is moved.
     */
    private boolean saved;
    /**
     * Node index hit by the last canReplaceMeasureHandle call, or -1 when nothing was hit or there
     * were no results.
     */
    private int handleIndex;

    
    /**
     * labels is created only here and afterwards only cleared, so it is never null.
     */
    public MeasureTelcoOperationsLine(MeasureManager measureManager) {
        super();
        this.measureManager = measureManager;        
        labels = new HashMap<String, String>();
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
        return 61;
    }

    @Override
    public String getDescription() {    	
        return getTitle();
    }

    /**
     * Static so the title can be read without an instance. The second argument of getLanguage is
     * the text given with the key.
     */
    public static String getTitle() {    	
    	return Settings.getLanguage("ext_panorama.measure.control.panel.title.telco_operations_line", "Telco Operations Line");
    }

    @Override
    public boolean acceptsMeasureClick() {
        return true;
    }

    @Override
    public void clearResults(int what) {
        // Setting crs to null is what makes hasResults return false. The what argument is not
        // used.
        crs = null;
        line = null;    	    	
        labels.clear(); 
        // A fresh measurement starts as not saved.
        saved = false;
    }

    /**
     * Rows always come in the same order: distance, slope, slant, the linear-reference rows, the
     * center Z range rows, the error row, then default rows as padding. The branch without results
     * builds the same order with empty values, so the panel layout does not jump when a result
     * appears.
     */
    @Override
    public ArrayList<InfoProperty> getInfoProperties(double error, boolean exactPrecision){
        ArrayList<InfoProperty> list;

        if (!hasResults()) {
            list = new ArrayList<InfoProperty>();
            list.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.xyz", "Distance XYZ")));
            list.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.slope", "Slope")));
            list.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.slant", "Slant")));
            
            // Both manager helpers get true here and false in the results branch, matching the
            // branch they are called from.
            measureManager.addLinearReferenceInfoProperty(list, true);
            
            measureManager.addCenterZRangeInfoProperty(list, true);
            
            // When exactPrecision is true, the error row is replaced by a default property. Otherwise the
            // error is shown with 3 decimals once results exist.
            if (exactPrecision) {
            	list.add(InfoProperty.getDefaultInfoProperty());
            } else {
            	list.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error")));
            }
            
            // Pads up to MAX_LABELS_RESULT rows. If the list already holds that many or more,
            // nothing is added. For example, 7 rows with a limit of 10 gets 3 default rows.
            for (int i=list.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
            	list.add(InfoProperty.getDefaultInfoProperty());
            }
            return list;
        }
        
        // setLabels runs every time crs is assigned, so these keys are filled whenever hasResults
        // is true.
        String distanceXYZ = labels.get("distanceXYZ");        
        String slope = labels.get("slope");        
        String slant = labels.get("slant");
	        
    	list = new ArrayList<InfoProperty>();                
        // Distance carries the suffix of the current display unit. Slope is shown in "%" and slant
        // in "deg".
        list.add(new InfoProperty("distanceXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.xyz", "Distance XYZ"), distanceXYZ, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
        list.add(new InfoProperty("slope", Settings.getLanguage("ext_panorama.measure.control.panel.label.slope", "Slope"), slope, "%"));
        list.add(new InfoProperty("slant", Settings.getLanguage("ext_panorama.measure.control.panel.label.slant", "Slant"), slant, "deg"));
       
        measureManager.addLinearReferenceInfoProperty(list, false);
        
        measureManager.addCenterZRangeInfoProperty(list, false);
        
        if (exactPrecision) {
	        list.add(InfoProperty.getDefaultInfoProperty());
	    } else {
	    	String error1 = Numbers.doubleToString(error, 3);	        
	        // The error row has no unit suffix.
	        list.add(new InfoProperty("errorXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"), error1, ""));
	    }
        
        for (int i=list.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
        	list.add(InfoProperty.getDefaultInfoProperty());
        }
        
        return list;
    }

    /**
     * Precondition: crs and line must be set. Every label is recomputed from line, and the center
     * of the line's 3D bounds is pushed to the manager.
     */
    @Override
    public void setLabels() {
        labels.clear();
        
        // --------------------------------------------------------------------
        // Distance XYZ        
        double d = DrawUtil.getDistanceXYZ(crs, line);
        // Distance is converted into the manager's display unit with 3 decimals, not shown in raw
        // internal units.
        String resultD = measureManager.getUnitValue1(d, 3, false);
        labels.put("distanceXYZ", resultD);
        
        // --------------------------------------------------------------------
        // Slope         
        double s = DrawUtil.getSlope(crs, line);
        String resultS;
        // A slope above 1000 is shown as "/" instead of a number, so 1500 gives "/" and 12.5 gives
        // a 3-decimal value. A NaN slope also fails this comparison and shows "/". Negative slopes
        // pass and are printed.
        if (s <= 1000) {
        	resultS = Numbers.doubleToString(s, 3);
        } else {
            resultS = "/";
        }
        labels.put("slope", resultS);
        
        // --------------------------------------------------------------------
        // Slant         
        double sl= DrawUtil.getSlant(crs, line);
        // Slant has no cap and is always printed with 3 decimals.
        String result = Numbers.doubleToString(sl, 3);
        labels.put("slant", result);
                
        // The bounds center is taken in the internal CRS, the same CRS passed with it.
        measureManager.setBoundsCoordinate(new CRSCoordinate(crs, line.getBounds().getCenter3D()));
    }

    @Override
    public boolean hasResults() {
        if (crs != null) {        	
            return true;
        }
        return false;
    }

    /**
     * Cases are tried in order and each one returns. First, existing results are drawn as points
     * in the view CRS. Next, two resolved picks create the line without drawing anything in this
     * call. Next, two-viewer mode draws the viewer lines and handles. Last, a single pick is drawn
     * as a rubber band to reference.
     */
    @Override
    public void drawMeasurement(Graphics2D g2d, ViewerComponent display, PointMeasurement[] pointMeasures, ViewerMeasurement[] viewerMeasures, ViewProjection projection, String crs, OPoint3D reference, Point referenceScreen, Rectangle screenBounds, GraphicAttributes graphicAttr, boolean ctrlDown, boolean shiftDown, boolean altDown) {        
        if (hasResults()) {
            // Inside this method the parameter crs is the view CRS and shadows the field. this.crs
            // is the stored internal CRS.
            SpatialObject geom = line.transformCRS(this.crs, crs);
            DrawGraphicsUtil.drawSpatialPoints(geom, projection, g2d, graphicAttr.getHandler(), graphicAttr.getHandlerComposite());
            return;
        }
        
        ArrayList<OPoint3D> points = null;
        // Short-circuiting means getWorldPositions runs here only when exactly two picks exist. If
        // fewer than two of them resolve to world positions, control falls through to the cases
        // below.
        if ((pointMeasures.length == 2) && ((points = DrawUtil.getWorldPositions(pointMeasures, crs)).size() == 2)) {
            this.crs = MeasureManager.INTERN_CRS;
            // Converts from the view CRS (parameter) into the internal CRS (field), which was set
            // on the line above.
            line = (SpatialLine) DrawUtil.createSpatialLineFromPoints(points).transformCRS(crs, this.crs);                                                
            setLabels();
            // Refreshes the manager after the labels are ready, so its display uses the new
            // results.
            measureManager.refresh(true);        	
            return;
        }
        
        // In two-viewer mode the method stops here, whatever the number of picks.
        if (!measureManager.isMeasureIn1Viewer()) {
            DrawGraphicsUtil.drawLinesWhenMeasureIn2Viewers(viewerMeasures, projection, g2d, referenceScreen, graphicAttr.getLineColor(), graphicAttr.getLineComposite(), graphicAttr.getLineStroke(), 2);
            DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(viewerMeasures, projection, g2d, screenBounds, graphicAttr.getHandler(), graphicAttr.getHandlerComposite());
            return;
        }        
        
        // Only exactly one resolved position is drawn. Zero or several positions draw nothing in
        // one-viewer mode.
        if ((points = DrawUtil.getWorldPositions(pointMeasures, crs)).size() == 1) {
            if (reference != null) {
                DrawGraphicsUtil.drawLinesWhenMeasureIn1Viewer(points, projection, g2d, reference, graphicAttr.getLineColor(), graphicAttr.getLineComposite(), graphicAttr.getLineStroke(), false);
                                      
                // Draw arrows
                OPoint3D pos = points.get(0);
                // Arrowheads are skipped when the picked point equals the reference position.
                if (!pos.isEqual(reference)) {
                    DrawGraphicsUtil.drawArrowheads(g2d, projection, pos, reference, false, true, graphicAttr.getLineColor(), graphicAttr.getLineComposite());
                }
            }

            DrawGraphicsUtil.drawHandleImagesWhenMeasureIn1Viewer(points, projection, g2d, screenBounds, graphicAttr.getHandler(), graphicAttr.getHandlerComposite());
        }
    }

    @Override
    public String getCRS() {
        // Null whenever there are no results.
        return crs;
    }

    @Override
    public boolean canStopMeasurement() {
        // Returning false here, and in the other can... and above... queries below, means the
        // framework is told this measure cannot be stopped, extended by double-click, edited on
        // line segments, or reduced by removing handles.
        return false;
    }

    @Override
    public boolean isMeasureOnMap2DPossible() {
        return false;
    }	

    @Override
    public void getMeasureMap2Actions(Measure2DActions measTools) {        
        // Not used for this measure control.
    }

    /**
     * Mirrors drawMeasurement for the 2D map but never creates the line. With results, line is
     * drawn converted into the map definition's CRS.
     */
    @Override
    public void drawOnMap2D(Graphics2D g2d, PointMeasurement[] pointMeasures, ViewDefinition display, AffineTransform at, OPoint3D reference, GraphicAttributes graphicAttr) {
        if (hasResults()) {
        	SpatialObject geom = line.transformCRS(this.crs, display.getCRS());
            DrawGraphicsUtil.drawSpatialObjectOnMap2D(geom, at, g2d, graphicAttr.getHandler(), graphicAttr.getHandlerComposite());
            return;
        }
        
        ArrayList<OPoint3D> points;
        // Arrowheads need exactly one position and a non-null reference. The point drawing below
        // runs for any number of positions.
        if ((points = DrawUtil.getWorldPositions(pointMeasures, display.getCRS())).size() == 1) {
            if (reference != null) {
                OPoint3D p1 = points.get(0);
                DrawGraphicsUtil.drawArrowheadsOnMap2D(g2d, at, p1, reference, false, true, graphicAttr.getLineColor(), graphicAttr.getLineComposite());
            }
        }
        
        DrawGraphicsUtil.drawSpatialObjectPointsOnMap2D(points, at, g2d, graphicAttr.getLineColor(), graphicAttr.getLineComposite(), graphicAttr.getLineStroke(), graphicAttr.getHandler(), graphicAttr.getHandlerComposite(), reference, false);
    }

    /**
     * Converts the stored line from the internal CRS into the requested crs through DrawUtil.
     * Returns null without results.
     */
    @Override
    public SpatialObject getSpatialObject(String crs) {
        if (hasResults()) {
            return DrawUtil.getSpatialLineFromSpatialLine(line, this.crs, crs);
        }
        return null;
    }

    @Override
	public SpatialObject getSpatialObject2(int type, String crs) {
		// Always null, whatever type and crs are given.
		return null;
	}
    
    @Override
	public ArrayList<SpatialObject> getSpatialObjects(int type, String geomCRS) {
	    	// The list holds the stored line converted from the internal CRS into geomCRS.
	    	if (hasResults()) {
	    		// Returns null without a measurement. type is not used.
	    		return DrawUtil.getListSpatialLineFromSpatialLine(line, this.crs, geomCRS);
	    	}
	    	return null;
	}

    @Override
    public ArrayList<DataSetObject> getDetectedFeatures() {
        // No detected features are kept, so this always returns null.
        return null;
    }

    // Methods to manage Measure on 2 viewers
    // --------------------------------------------------------------------------

    @Override
    public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> viewerMeasures) {
        // True for two or more viewer measures, e.g. 1 gives false and 2 or 3 give true.
        if (viewerMeasures.size() >= 2) {
            return true;
        } else {        
            return false;
        }
    }    

    @Override
    public boolean canReplaceMeasureHandle(ViewerComponent display, ViewerMeasurement[] viewerMeasures, MouseEvent e) {
        // Reset first so an index from an earlier hit cannot survive a failed check.
        handleIndex = -1;
        if (!hasResults()) {
            return false;
        }
        
        String viewCRS = display.getMapViewer().getViewCRS();
        // The line is converted into the view CRS before hit testing, because the mouse event
        // belongs to that display.
        handleIndex = DrawUtil.hasMeasureHandle(line.transformCRS(this.crs, viewCRS), display, e);
        if (handleIndex == -1) {
            // Mouse pointer is not above a line node.
            return false;
        }
        
        return true;
    }

    @Override
    public void replaceMeasureHandle(ViewerComponent display, ViewerMeasurement[] viewerMeasures, MouseEvent e) {
        // Without results, neither the line nor saved is touched.
        if (!hasResults()) {
            return;
        }
        
        // Uses handleIndex from the last canReplaceMeasureHandle call, together with the stored
        // line, its internal CRS, the display and the mouse point.
        DrawUtil.replaceMeasureHandle(handleIndex, line, this.crs, display, e.getPoint());

        // The geometry changed, so the measurement counts as unsaved again.
        saved = false;

        // Update the results with the new position of the moved node.
        setLabels();
    }

    @Override
    public boolean canRemoveMeasureHandle(ViewerComponent display, MouseEvent e) {
        return false;
    }

    @Override
    public void removeMeasureHandle(ViewerComponent display, MouseEvent e) {
        // nop
    }

    @Override
	public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> pointMeasures) {
		return false;
	}

    @Override
	public boolean aboveLineSegment(ViewerComponent component, ViewerMeasurement[] viewerMeasures, MouseEvent e) {
    	return false;
    }
    
    @Override
	public boolean addPointWhenAboveLineSegment(MapViewer mapViewer, ViewerMeasurement[] viewerMeasures, MouseEvent e) {
    	return false;
    }

    @Override
	public void setSaved() {
		saved = true;
	}
	
    @Override
	public boolean isSaved() {
		return saved;
	}

	/**
	 * Only a SpatialLine is accepted. Any other geometry leaves the current state unchanged. The
	 * incoming line is converted from geomCRS into the internal CRS and the labels are recomputed.
	 * saved is left as it is and no refresh is requested.
	 */
	@Override
	public void setNewSpatialObject(String geomCRS, SpatialObject geom) {
		if (geom instanceof SpatialLine) {
			crs = MeasureManager.INTERN_CRS;
			line = (SpatialLine) geom.transformCRS(geomCRS, this.crs);
            setLabels();
		}
	}
	
	@Override
	public void changedMeasureOptions() {
		// nop
	}
	
	/**
	 * No display box, point cloud selection, display handles or pixel points are kept. These
	 * methods return null or do nothing.
	 */
	@Override
	public SpatialBox getDisplayBox(String viewCRS) {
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
    public ArrayList<OPoint3D> getPixelPoints(){
        return null;
    }

    /**
     * Returns null without results. Otherwise the value is chosen by formulaId. Ids 11 to 13 and
     * 17 use DrawUtil.getPosition(line, true), and ids 21 to 23 and 27 use the false variant. Ids
     * 31 to 35 give distances and 41 to 43 give lengths. Ids 61 and 62 give slope and slant. Ids
     * 67 and 76 to 82 come from the manager. Every other id, listed or not, yields null.
     */
    @Override
    public Double getAttributeFormula(int formulaId, String viewCRS, MapViewer mapViewer) {
    	if (!hasResults()) return null;
		
    	if (formulaId == 11) {
    		// The chosen position is converted from the internal CRS into viewCRS before its
    		// coordinate is read.
    		return DisplayCRSUtil.getPointX(crs, DrawUtil.getPosition(line, true), viewCRS);
    	} else if (formulaId == 12) {
    		return DisplayCRSUtil.getPointY(crs, DrawUtil.getPosition(line, true), viewCRS);
    	} else if (formulaId == 13) {
    		return DisplayCRSUtil.getPointZ(crs, DrawUtil.getPosition(line, true), viewCRS);
    	} else if (formulaId == 17) {
    		// Ground height is derived from the Z value already converted into viewCRS, together
    		// with the map viewer.
    		return DrawUtil.getGroundHeight(mapViewer, DisplayCRSUtil.getPointZ(crs, DrawUtil.getPosition(line, true), viewCRS));
    	} else if (formulaId == 21) {
    		return DisplayCRSUtil.getPointX(crs, DrawUtil.getPosition(line, false), viewCRS);
    	} else if (formulaId == 22) {
    		return DisplayCRSUtil.getPointY(crs, DrawUtil.getPosition(line, false), viewCRS);
    	} else if (formulaId == 23) {
    		return DisplayCRSUtil.getPointZ(crs, DrawUtil.getPosition(line, false), viewCRS);
    	} else if (formulaId == 27) {
    		return DrawUtil.getGroundHeight(mapViewer, DisplayCRSUtil.getPointZ(crs, DrawUtil.getPosition(line, false), viewCRS));    	    	
    	} else if (formulaId == 31) {    	    
    		// Raw value in internal units, unlike the label, which goes through getUnitValue1.
    		return DrawUtil.getDistanceXYZ(crs, line);
        } else if (formulaId == 32) {
        	return DrawUtil.getDistanceXY(crs, line);
        } else if (formulaId == 33) {
        	return DrawUtil.getDistanceX(crs, line);
        } else if (formulaId == 34) {
        	return DrawUtil.getDistanceY(crs, line);
        } else if (formulaId == 35) {
        	return DrawUtil.getDistanceZ(crs, line);
        }  else if (formulaId == 41) {
        	// The length helpers get MeasureManager.INTERN_CRS as an extra argument besides crs
        	// and the line.
        	return DrawUtil.getLengthXYZ(crs, line, MeasureManager.INTERN_CRS);
        } else if (formulaId == 42) {
        	return DrawUtil.getLengthXY(crs, line, MeasureManager.INTERN_CRS);
        } else if (formulaId == 43) {
        	return DrawUtil.getLengthZ(crs, line, MeasureManager.INTERN_CRS);

        } else if (formulaId == 51) {            
            return null;
        } else if (formulaId == 52) {            
            return null;
        } else if (formulaId == 61) {
        	// Raw slope: values above 1000 are returned as they are, whereas the label shows "/".
        	return DrawUtil.getSlope(crs, line);
        } else if (formulaId == 62) {
        	return DrawUtil.getSlant(crs, line);
        } else if (formulaId == 63) {   
            return null;
        } else if (formulaId == 64) {             
            return null;
        } else if (formulaId == 65) {            
            return null;        	
        } else if (formulaId == 67) {   
            // These manager values depend on this line only through the hasResults check above.
            return measureManager.getLinearReferenceAttributeFormulaLength();
        } else if (formulaId == 68) {
        	return null;
        } else if (formulaId == 69) {
        	return null;
        } else if (formulaId == 70) {               
            return null;
        } else if (formulaId == 71) {
        	return null;
        } else if (formulaId == 72) {
        	return null;
        } else if (formulaId == 73) {
        	return null;
        } else if (formulaId == 74) {
        	return null;
        } else if (formulaId == 75) {            
            return null;
        } else if (formulaId == 76) {            
            return measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();
        } else if (formulaId == 77) {              
            return measureManager.getLinearReferenceAttributeFormulaDistanceXY();
        } else if (formulaId == 78) {               
            return measureManager.getLinearReferenceAttributeFormulaDistanceZ();
        } else if (formulaId == 79) {
        	return measureManager.getLinearReferenceAttributeFormulaTimestamp();
        } else if (formulaId == 80) {
            return measureManager.getCenterZRangeAttributeFormula();
        } else if (formulaId == 81) {
        	return measureManager.getCenterZMinAttributeFormula();
        } else if (formulaId == 82) {
        	return measureManager.getCenterZMaxAttributeFormula();
        } else if (formulaId == 83) {            
            return null;
        } else if (formulaId == 84) {   
            return null;
        } else if (formulaId == 85) {              
            return null;
        } else if (formulaId == 86) {                        
            return null;
        } else if (formulaId == 87) {                 
            return null;
        } else if (formulaId == 88) {                   
            return null;
        } else if (formulaId == 89) {                              
            return null;                    	
        } else if (formulaId == 90) {
        	return null;        	
        } else if (formulaId == 91) {   
            return null;
        } else if (formulaId == 92) {            
            return null;
        } else if (formulaId == 93) {            
            return null;
        } else if (formulaId == 94) {                      
            return null;
        } else if (formulaId == 95) {          
            return null;
        } else if (formulaId == 96) {            
            return null;            
        } else if (formulaId == 97) {                        
            return null;
        } else if (formulaId == 98) {        	
        	return null;
        } else if (formulaId == 99) {        	
        	return null;
        } else if (formulaId == 100) {        	
        	return null;
        } else if (formulaId == 101) {
        	return null;
        } else if (formulaId == 102) {
        	return null;
        } else if (formulaId == 103) {
        	return null;
        } else if (formulaId == 104) {
        	return null;
        } else if (formulaId == 105) {
        	return null;
        } else if (formulaId == 106) {
        	return null;
        } else if (formulaId == 107) {
        	return null;
        } else if (formulaId == 108) {
        	return null;
        } else if (formulaId == 109) {
        	return null;
        } else if (formulaId == 110) {
        	return null;
        } else if (formulaId == 111) {
        	return null;
        } else if (formulaId == 112) {
        	return null;
        } else if (formulaId == 113) {
        	return null;
        } else if (formulaId == 114) {
        	return null;
        } else if (formulaId == 115) {
        	return null;
        } else if (formulaId == 116) {
        	return null;
        } else if (formulaId == 117) {
        	return null;
        } else if (formulaId == 118) {
        	return null;
        } else if (formulaId == 119) {
        	return null;
        } else if (formulaId == 120) {
        	return null;
        } else if (formulaId == 121) {
        	return null;
        } else if (formulaId == 122) {
        	return null;
        } else if (formulaId == 123) {
        	return null;
        } else if (formulaId == 124) {
        	return null;
        } else if (formulaId == 125) {
        	return null;
        } else if (formulaId == 126) {
        	return null;
        } else if (formulaId == 127) {
        	return null;
        } else if (formulaId == 128) {
        	return null;
        } else if (formulaId == 129) {
        	return null;
        } else if (formulaId == 130) {
        	return null;
        } else if (formulaId == 131) {
        	return null;
        } else if (formulaId == 132) {
        	return null;
        } else if (formulaId == 133) {
        	return null;
        } else if (formulaId == 134) {
        	return null;
        } else if (formulaId == 135) {
        	return null;
        } else if (formulaId == 136) {       	
        	return null;
        } else if (formulaId == 138) {       	
        	return null;
        }
    	// Reached by any id without a branch of its own, e.g. 137 or 200.
    	return null;
    }
    
    /**
     * Returns null for every id, with or without results.
     */
    @Override
	public Integer getAttributeFormulaInt(int formulaId) {
    	if (!hasResults()) return null;
    	
    	if (formulaId == 137) {    		    		
    		return null;
    	}
    	return null;
    }
    
    /**
     * Static and always returns null.
     */
    public static ArrayList<Integer> getMeasureAttributeFunctions() {
    	return null;
    }
}
