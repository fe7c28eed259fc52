package com.torvibex.orbit.core.render.symbol;

import com.torvibex.orbit.core.render.graphics.ViewGraphics;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;

/**
 * A symbol is the image rendering of an object.
 */
public interface Symbol {
    
    //---------------------------------------------------------------------------------------------
    // ACCESS//REGION
    
    /**
     * Get symbol name.
     */
    String getName();

    /**
     * Get the type of the symbol: {@link SymbolLibrary#TEXT},
     * {@link SymbolLibrary#IMAGE} or {@link SymbolLibrary#VECTOR}.
     */
    String getType();
    
    /**
     * Get bounding rectangle of symbol. Unlike getCoveredArea, this
     * method must always return the same rectangle.
     */
    Rectangle2D getBounds();
    
    /**
     * Get area that is going to be covered by symbol when it is rendered
     * with the given parameters.
     */
    Shape getCoveredArea(HashMap<String,Object> rparam);

    /**
     * Render the symbol.
     * @param vg Rendering tool.
     * @param fillColor Color to fill polygons with.
     * @param lineColor Color to sketch lines with.
     * @param rparam Additional rendering parameters.
     */
    void render(ViewGraphics vg,Color fillColor,Color lineColor,HashMap<String,Object> rparam);

    /**
     * Check if the given bounds overlap the 
     * graphics of this symbol. 
     * If this cannot be determined, the return 
     * value shall be assumed to be false.
     */
    boolean hasOverlap(java.awt.geom.Rectangle2D bounds);
    
    /**
     * Get property. This method returns <code>null</code> if either
     * the property is not available or if a <code>null</code> value has
     * been logically assigned to it.
     */
    String getProperty(String name);    
    
    //_REGION_
}
