/*
 * Writes a KML hotSpot element whose position and units go into attributes rather than children.
 * Position and units can be set by the four-argument constructor or by the chained position and
 * unit methods; fields left null produce no attributes.
 */
package com.torvibex.app.ext.photolocator.util.kml.style;

import com.torvibex.app.ext.photolocator.util.kml.I_Xml;
import com.torvibex.tool.XMLDocuments;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Vec2 implements I_Xml {
    
    private Double x;
    private Double y;
    private Unit xUnit;
    private Unit yUnit;

    public Vec2(){
        
    }
    
    public Vec2 position(final double x, final double y){
        this.x = x;
        this.y = y;
        return this;
    }
    
    public Vec2 unit(final Unit xUnit, final Unit yUnit){
        this.xUnit = xUnit;
        this.yUnit = yUnit;
        return this;
    }
    
    public Vec2(final double x, final Unit xUnit, 
                final double y, final Unit yUnit) {
        
        this.x = x;
        this.y = y;
        this.xUnit = xUnit;
        this.yUnit = yUnit;
    }   

    @Override
    public Node addToNode(final Node node) {
        Element v = XMLDocuments.appendElement(node, "hotSpot", null);
        
        // Only xUnit is tested, so yUnit must be non-null whenever xUnit is, since its toString is
        // called unchecked.
        if (xUnit != null) {
            v.setAttribute("xunits", "" + xUnit.toString());
            v.setAttribute("yunits", "" + yUnit.toString());
        }
        
        // x and y are only ever set together, by position or the constructor, so testing x alone
        // covers both.
        if (x!=null) {
            v.setAttribute("x", "" + x);
            v.setAttribute("y", "" + y);            
        }
        
        return v;
    }
}
