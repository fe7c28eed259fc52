/*
 * Models a KML Data entry: deserialize fills name from the node's attribute and displayName and
 * value from its child elements, which the getters then expose.
 */
package com.torvibex.orbitx.kml.schema;

import com.torvibex.orbitx.kml.DefaultKMLElement;
import com.torvibex.tool.XMLDocuments;

import org.w3c.dom.Node;

public class Data extends DefaultKMLElement {
    
    private String name;
    private String displayName;
    private String value;

    public Data() { super(null); }
    
    public String getName() { return name; }
    
    public String getDisplayName() { return displayName; }
    
    public String getValue() { return value;}
    
    
    @Override
    public String getElementName() {
        return "Data";
    }

    @Override
    public Node serialize(Node source) {
        Node dataElement = super.serialize(source);
        
        return dataElement;
    }

    @Override
    public void deserialize(Node value) throws Exception {
        // The base class reads its own state from the node first, and then the three fields are
        // taken from that same node, with null passed as each lookup's fallback.
        super.deserialize(value);
        this.name = XMLDocuments.getAttributeValue(value, "name", null);
        this.displayName = XMLDocuments.getChildValue(value, "displayName", null);
        this.value = XMLDocuments.getChildValue(value, "value", null);
    }
    
}
