/*
 * Adds an optional width child to the ColorStyle element, after the color child written by the
 * base class.
 */
package com.torvibex.app.ext.photolocator.util.kml.style;

import com.torvibex.app.ext.photolocator.util.kml.I_Xml;
import com.torvibex.tool.XMLDocuments;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LineStyle extends ColorStyle<LineStyle> implements I_Xml {
    
    /**
     * Boxed so that null, the state before width is called, leaves the width element out.
     */
    private Float width;
    
    public LineStyle width(final float width) {
        this.width = width;
        return this;
    }
    
    @Override
    public String getElementName(){
        return "LineStyle";
    }
    
    @Override
    public Node addToNode(Node node) {
        Element le = (Element) super.addToNode(node);
        
        if (width != null)
            XMLDocuments.appendElement(le, "width", "" + width);
        
        return le;
    }
    
}
