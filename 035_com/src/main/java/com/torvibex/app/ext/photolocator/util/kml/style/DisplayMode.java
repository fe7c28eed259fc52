/*
 * Maps each display mode to its KML text, which toString returns instead of the constant name.
 */
package com.torvibex.app.ext.photolocator.util.kml.style;

public enum DisplayMode {
    
    DEFAULT ("default"),
    HIDE ("hide");
    
    private String value;
    
    
    private DisplayMode (String val){
        value = val;
    }
    
    @Override
    public final String toString(){
        return value;
    }    
}
