/*
 * Adds optional fill and outline children to the ColorStyle element, each written only after its
 * setter has run.
 */
package com.torvibex.app.ext.photolocator.util.kml.style;

import com.torvibex.app.ext.photolocator.util.kml.I_Xml;
import com.torvibex.tool.XMLDocuments;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PolyStyle extends ColorStyle<PolyStyle> implements I_Xml {
    
    private Boolean fill;
    /**
     * Null means unset, and an unset option writes no element.
     */
    private Boolean outline;
    
    public PolyStyle fill(final boolean fill){
        this.fill = fill;
        return this;
    }
    
    public PolyStyle outline(final boolean outline){
        this.outline = outline;
        return this;
    }

    @Override
    public String getElementName() {
        return "PolyStyle";
    }
    
    @Override
    public Node addToNode(Node node) {
        Element pe = (Element) super.addToNode(node);
        
        // Boolean concatenates to true or false, unlike the geometry classes, which write 1 or 0.
        if (fill != null)
            XMLDocuments.appendElement(pe, "fill", "" + fill);
        
        if (outline != null)
            XMLDocuments.appendElement(pe, "outline", "" + outline);
        
        return pe;
    }
    
}
