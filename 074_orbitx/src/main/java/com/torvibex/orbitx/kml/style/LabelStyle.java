package com.torvibex.orbitx.kml.style;

import com.torvibex.orbitx.kml.ReadUtilities;
import com.torvibex.tool.XMLDocuments;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LabelStyle extends ColorStyle {

    private Float scale;
    
    /**
     * Sets the label scale and returns this style, so calls can be chained.
     * @param scale the label scale
     * @return this style
     */
    public LabelStyle scale(Float scale) { 
        this.scale = scale;
        return this;
    }
    
    // not part of KML and not serialized
    public String _labelAttributeName;
    
    // not part of KML and not serialized
    public String _labelAttributeSetName;
    
  
    
   
    @Override
    public String getElementName() {
        return "LabelStyle";
    }

    @Override
    public Node serialize(Node node) {
        // The cast relies on the base class returning an Element, so that children can be appended
        // to it.
        Element result = (Element)super.serialize(node);
        // A null scale writes no scale element.
        if (scale != null) XMLDocuments.appendElement(result, "scale", ""+scale);
        return result;
        
    }

    @Override
    public void deserialize(Node elem) throws Exception {
        super.deserialize(elem);
        // A missing scale element reads as 1, so after deserialize serialize always writes a
        // scale.
        scale = ReadUtilities.readChildFloatValue(elem, "scale", 1f);
        
    }
    
}
