/*
 * Picks which symbol of a library to draw for a spatial object, given as an int index.
 */
package com.torvibex.orbit.core.rendergl.symbol;

import com.torvibex.orbit.core.object.SpatialInformationObject;

public interface SymbolMapper {
   
    public int mapObjectToSymbolIndex(SpatialInformationObject object, SymbolLibrary symbolLibrary);
   
}
