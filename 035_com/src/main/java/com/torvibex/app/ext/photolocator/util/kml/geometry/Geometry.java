/*
 * Base for KML geometry builders: it holds the optional id and writes the geometry's own element,
 * which subclasses then fill with their children.
 */
package com.torvibex.app.ext.photolocator.util.kml.geometry;

import com.torvibex.app.ext.photolocator.util.kml.I_Xml;
import com.torvibex.tool.XMLDocuments;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class Geometry<E extends Geometry<?>> implements I_Xml {
    // Attributes
    
    /**
     * ID - optional
     */
    protected String id;
     
    // Constructors

    public Geometry(String id) {
        
        this.id = id;
    }
    
    // General purpose methods
    
    @SuppressWarnings("unchecked")
    public E id(final String id){
        this.id = id;
        // The unchecked cast returns the subclass type, so chains such as new Point(1,
        // 2).id("a").extrude(true) keep the Point type and compile.
        return (E) this;
    }
    
    public abstract String getElementName();
    
    // Xml serialisation
    
    @Override
    public Node addToNode(final Node node){
        
        Element geo = XMLDocuments.appendElement(node, getElementName(), null);
        
        // The id attribute is written only when set; the subclasses here pass null to the
        // constructor, so an id appears only after id(...) is called.
        if (id!=null) geo.setAttribute("id", id);
        
        return geo;
    }

    // Getters/setters
    
    public String getId() {
        return id;
    }
    
    
}
