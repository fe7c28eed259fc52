/*
 * Maps each hotSpot unit to its KML text, which toString returns and Vec2 writes as xunits and
 * yunits.
 */
package com.torvibex.app.ext.photolocator.util.kml.style;

public enum Unit {
    FRACTION ("fraction"),
    PIXELS ("pixels"),
    INSETPIXELS ("insetPixels");
    
    private String value;
    
    
    private Unit (String val){
        value = val;
    }
    
    @Override
    public final String toString(){
        return value;
    }
    
}
