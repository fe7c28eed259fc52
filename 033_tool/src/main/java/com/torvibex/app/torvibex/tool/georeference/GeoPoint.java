/*
 * Holds a named point whose mean fault starts at 0.0; the side panel's table model reads both
 * values to fill its two columns.
 */
package com.torvibex.app.torvibex.tool.georeference;

class GeoPoint {
    
    // Attributes
    private String name;
    private double meanFault;
    
    // Constructors
    
    public GeoPoint(String name) {
        this.name = name;
        meanFault = 0.;
    }
    
    // Public methods
    
    public String getName() {
        return name;
    }
    
    public double getMeanFault() {
        return meanFault;
    }
    
}
