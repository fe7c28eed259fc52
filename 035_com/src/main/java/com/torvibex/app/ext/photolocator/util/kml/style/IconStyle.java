/*
 * Builds a KML IconStyle on top of ColorStyle: the base writes the element and optional color,
 * then scale, heading, a nested Icon and a hotSpot follow, each only when set. Nested parts write
 * themselves into this element through their own addToNode.
 */
package com.torvibex.app.ext.photolocator.util.kml.style;

import com.torvibex.app.ext.photolocator.util.kml.I_Xml;
import com.torvibex.tool.XMLDocuments;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IconStyle extends ColorStyle<IconStyle> implements I_Xml {
    
    private Float scale;
    private Float heading;
    private Icon icon;
    /**
     * Vec2 writes a hotSpot element, so this field supplies the hotSpot child.
     */
    private Vec2 hotSpot;
    
    
    public IconStyle scale(final Float scale){
        this.scale = scale;
        return this;
    }
    
    public IconStyle heading(final Float heading){
        this.heading = heading;
        return this;
    }
    
    public IconStyle icon(final Icon icon){
        this.icon = icon;
        return this;
    }    
    
    public IconStyle hotSpot(final Vec2 hotSpot){
        this.hotSpot = hotSpot;
        return this;
    }
    
    @Override
    public String getElementName() {
        return "IconStyle";
    }

    @Override
    public Node addToNode(Node node) {
        Element le = (Element) super.addToNode(node);
        
        // A Float concatenates through its toString, so 1.5f is written as 1.5.
        if (scale != null)
            XMLDocuments.appendElement(le, "scale", "" + scale);
        
        if (heading != null)
            XMLDocuments.appendElement(le, "heading", "" + heading);
        
        if (icon != null)
            icon.addToNode(le);
        
        if (hotSpot != null)
            hotSpot.addToNode(le);
        
        return le;
    }
    
}
