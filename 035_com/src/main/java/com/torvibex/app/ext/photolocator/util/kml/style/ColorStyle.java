/*
 * Base for styles that carry an optional color: it writes the element named by the subclass, adds
 * a color child in KMLColor format when set, and subclasses append their own children to the
 * returned element.
 */
package com.torvibex.app.ext.photolocator.util.kml.style;

import com.torvibex.app.ext.photolocator.util.kml.I_Xml;
import com.torvibex.tool.XMLDocuments;

import java.awt.Color;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class ColorStyle<E extends ColorStyle> implements I_Xml {
    private Color color;
    
    protected ColorStyle(){
        
    }
    
    @SuppressWarnings("unchecked")
    public E color(final Color color){
        this.color = color;
        // Returns the subclass type so color(...) chains with the subclass setters.
        return (E) this;
    }
    
    public abstract String getElementName();

    @Override
    public Node addToNode(final Node node) {
        Element e = XMLDocuments.appendElement(node, getElementName(), null);
        
        if (color != null)
            XMLDocuments.appendElement(e, "color", KMLColor.toString(color));
        
        return e;
    }
    
}
