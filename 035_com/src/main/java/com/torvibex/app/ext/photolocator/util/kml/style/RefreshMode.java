/*
 * Maps each refresh mode to its KML text, such as ONCHANGE to onChange, returned by toString in
 * place of the constant name.
 */
package com.torvibex.app.ext.photolocator.util.kml.style;

public enum RefreshMode {
    
    ONCHANGE ("onChange"),
    ONINTERVAL ("onInterval"),
    ONEXPIRE ("onExpire");
    
    private String value;
    
    
    private RefreshMode (String val){
        value = val;
    }
    
    @Override
    public final String toString(){
        return value;
    }
    
}
