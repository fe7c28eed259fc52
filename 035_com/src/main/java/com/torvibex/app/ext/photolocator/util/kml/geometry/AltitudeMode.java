/*
 * Maps each altitude mode to the exact text written into KML, which toString returns in place of
 * the constant name.
 */
package com.torvibex.app.ext.photolocator.util.kml.geometry;

public enum AltitudeMode {
    
    RELATIVE ("relativeToGround"),
    CLAMP_TO_GROUND ("clampToGround"),
    ABSOLUTE ("absolute");
    
    private String value;
    
    
    private AltitudeMode (String val){
        value = val;
    }
    
    @Override
    public final String toString(){
        return value;
    }  

}
