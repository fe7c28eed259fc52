/*
 * Maps each color mode to its KML text; toString returns that text, not the constant name.
 */
package com.torvibex.app.ext.photolocator.util.kml.style;

public enum ColorMode {
    
    NORMAL ("normal"),
    RANDOM ("random");
    
    private String value;
    
    
    private ColorMode (String val){
        value = val;
    }
    
    @Override
    public final String toString(){
        return value;
    }    
}
