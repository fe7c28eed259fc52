/*
 * Maps each view refresh mode to the KML text returned by toString, such as ONREQUEST to
 * onRequest, rather than the constant name.
 */
package com.torvibex.app.ext.photolocator.util.kml.style;

public enum ViewRefreshMode {
    
    NEVER ("never"),
    ONSTOP ("onStop"),
    ONREQUEST ("onRequest"),
    ONREGION ("onRegion");
    
    private String value;
    
    
    private ViewRefreshMode (String val){
        value = val;
    }
    
    @Override
    public final String toString(){
        return value;
    }
    
}
