package com.torvibex.orbitx.uif.viewer.annotation;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.display.DisplayHotspotHandler;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.graphics.GraphicAttributes;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

/**
 * Methods to draw and manage spatial objects on the viewer. 
 *
 */
public abstract class AnnotationControl {
	
	/**
     * Return the annotation mode.
     * @return the annotation mode.
     */
    public abstract int getMode();
    
    
    /**
     * Return the annotation description.
     * @return the description.
     */
    public abstract String getDescription();
    
    
    /**
     * Return the measure mode.
     * @return the measure mode.
     */
    public abstract int getMeasureMode();
    

    /**
     * Return the list of visible names.
     * @return the visible names.
     */
    public abstract String[] getVisibleNames();
    
	
	/**
	 * Indicate if the angle component is shown.
	 * @return true if shown.
	 */
	public abstract boolean showAngleComponent();
	
	
	/**
     * Indicate if the radius component is shown.
     * @return true if shown.
     */
	public abstract boolean showRadiusComponent();
	
	
	/**
     * Indicate if the circumference component is shown.
     * @return true if shown.
     */
	public abstract boolean showCircumferenceComponent();
	
	
	/**
	 * Draws the spatial object on the viewer (3d).
	 * @param manager
	 * @param g
	 * @param viewerComponent
	 * @param viewProjection
	 * @param measureSO
	 * @param clipBounds
	 * @param ga
	 * @param selected
	 * @param handler
	 * @param hsId
	 * @param hsList
	 * @param mousePoint
	 */
	public abstract void drawSpatialObject(MeasureManager manager, Graphics2D g, ViewerComponent viewerComponent, ViewProjection viewProjection, 
    		SpatialObject measureSO, Rectangle clipBounds, GraphicAttributes ga, boolean selected, DisplayHotspotHandler handler, String hsId, 
    		DisplayHotspotList hsList, Point mousePoint);
	
	
	/**
     * Tests the cursor against the spatial object on the viewer (3d).
     * @param manager
     * @param viewProjection
     * @param point3D
     * @param measureSO
     * @param cursorLocation
     * @param ga
     * @return
     */
	public abstract boolean cursorSpatialObject(MeasureManager manager, ViewProjection viewProjection, OPoint3D point3D, SpatialObject measureSO,
    		Point cursorLocation, GraphicAttributes ga);


	/**
     * Draws the spatial object on the map (2d).
     * @param manager
     * @param g
     * @param at
     * @param crs
     * @param measureSO
     * @param measureBE
     * @param ga
     * @param selected
     * @param measureName
     * @param hsList
     * @param cursorLocation
     */
	public abstract void drawSpatialObjectOnMap2D(MeasureManager manager, Graphics2D g, AffineTransform at, String crs, 
    		SpatialObject measureSO, SpatialBounds measureBE, GraphicAttributes ga, boolean selected, String measureName, DisplayHotspotList hsList,
    		Point cursorLocation);

	
	/**
	 * Tests the cursor against the spatial object on the map (2d).
	 * @param manager
	 * @param at
	 * @param point3D
	 * @param measureSO
	 * @param cursorLocation
	 * @param ga
	 * @return
	 */
	public abstract boolean cursorSpatialObjectOnMap2D(MeasureManager manager, AffineTransform at, OPoint3D point3D, SpatialObject measureSO, 
    		Point cursorLocation, GraphicAttributes ga);

}
