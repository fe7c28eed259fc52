/*
 * Writes a KML Icon element holding one href child with the link given at construction.
 */
package com.torvibex.app.ext.photolocator.util.kml.style;

import com.torvibex.app.ext.photolocator.util.kml.I_Xml;
import com.torvibex.tool.XMLDocuments;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Icon implements I_Xml{
    
    private String href;
    
    /**
     * The href is fixed at construction; no setter changes it.
     */
    public Icon(final String href){
        this.href = href;
    }

    @Override
    public Node addToNode(final Node node) {
        Element i = XMLDocuments.appendElement(node, "Icon", null);
        
        XMLDocuments.appendElement(i, "href", href);
        
        return null;
    }
    
}
