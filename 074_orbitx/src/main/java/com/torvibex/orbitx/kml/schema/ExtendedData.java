/*
 * Models a KML ExtendedData element: deserialize gathers the Data children into a list and reads
 * one SchemaData child, using the ReadUtilities readers with each class's canonical name and tag.
 */
package com.torvibex.orbitx.kml.schema;

import com.torvibex.orbitx.kml.DefaultKMLElement;
import com.torvibex.orbitx.kml.I_KMLElement;
import com.torvibex.orbitx.kml.ReadUtilities;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public class ExtendedData extends DefaultKMLElement {
    
    private List<Data> dataList;
    private SchemaData schemaData;
    
    public ExtendedData() { super(null); }

    @Override
    public String getElementName() {
        return "ExtendedData";
    }

    public SchemaData getSchemaData() { return schemaData; }
    
    @Override
    public Node serialize(Node source) {
        Node extendedDataElement = super.serialize(source);
        
        return extendedDataElement;
    }

    @Override
    public void deserialize(Node value) throws Exception {
        super.deserialize(value);
        
        
        // The list is rebuilt on every call, so deserializing again replaces earlier entries
        // instead of adding to them.
        dataList = new ArrayList<Data>();
        for(I_KMLElement child : ReadUtilities.readChildList(value, Data.class.getCanonicalName(),"Data")) {
            // The cast holds because readChildList is given Data's canonical name together with
            // the "Data" tag.
            dataList.add((Data)child);
        }
        
        // Only a single SchemaData child is read here, while Data children are collected as a
        // list.
        schemaData = (SchemaData)ReadUtilities.readChild(value,SchemaData.class.getCanonicalName(), "SchemaData");
    }
    
    
    
}
