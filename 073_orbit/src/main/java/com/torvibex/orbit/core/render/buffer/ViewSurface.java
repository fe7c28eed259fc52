package com.torvibex.orbit.core.render.buffer;

import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.MapObjectReference;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;

import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * A view buffer surface is an aggregation of a color and a depth surface
 * It can be used to "render" a dataset sub-content and compare the result
 * with another view buffer for map matching.
 */
public interface ViewSurface {
    /**
     * Get the view definition
     * @return 
     */
    public abstract ViewDefinition getDefinition ();
    
    /**
     * Get the view projection
     * @return 
     */
    public abstract ViewProjection getProjection ();
    
    /**
     * Get the buffer width
     * @return 
     */
    public abstract int getWidth ();
    
    /**
     * Get the buffer height
     * @return 
     */
    public abstract int getHeight ();
    
    /**
     * Get the color buffer surface
     * @return 
     */
    public abstract ColorSurface getColorSurface ();
    
    /**
     * Get the depth surface
     * @return 
     */
    public abstract DepthSurface getDepthSurface ();
    
    /**
     * Get all objects within the screen area
     * @param area
     * @return 
     */
    public abstract ArrayList<DataSetObject> findObjects (Rectangle area);

    /**
     * Get object highlights within the screen area.
     * @param area
     * @return 
     */
    public abstract ArrayList<MapObjectReference> findMapObjects (Rectangle area);
}
