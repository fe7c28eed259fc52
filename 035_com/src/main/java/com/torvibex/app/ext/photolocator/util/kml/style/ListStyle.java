package com.torvibex.app.ext.photolocator.util.kml.style;

import com.torvibex.app.ext.photolocator.util.kml.I_Xml;

import org.w3c.dom.Node;

/**
 * addToNode appends nothing to the node and returns null.
 */
public class ListStyle implements I_Xml {

    @Override
    public Node addToNode(final Node node) {
        
        return null;
    }
    
    
}
