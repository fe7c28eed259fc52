/*
 * Base for Style and StyleMap: it holds an optional id, writes the element named by the subclass
 * and sets the id attribute when one is given. Subclasses call addToNode first and append their
 * children to the returned element; StyleMap uses getId to build its style references.
 */
package com.torvibex.app.ext.photolocator.util.kml.style;

import com.torvibex.app.ext.photolocator.util.kml.I_Xml;
import com.torvibex.tool.XMLDocuments;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class StyleSelector<E extends StyleSelector> implements I_Xml {
    // Attributes
    
    /**
     * ID - optional
     */
    protected String id;
     
    // Constructors

    public StyleSelector(String id) {
        
        this.id = id;
    }
    
    // General purpose methods
    
    @SuppressWarnings("unchecked")
    public E id(final String id){
        this.id = id;
        return (E) this;
    }
    
    public abstract String getElementName();
    
    // Xml serialisation
    
    @Override
    public Node addToNode(final Node node){
        
        Element geo = XMLDocuments.appendElement(node, getElementName(), null);
        
        if (id!=null) geo.setAttribute("id", id);
        
        return geo;
    }

    // Getters/setters
    
    public String getId() {
        return id;
    }
    
}
