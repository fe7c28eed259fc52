/*
 * Reads a SchemaData element's id and schemaUrl attribute. Writing is inherited, so only the
 * element and its id are output.
 */
package com.torvibex.orbitx.kml.schema;

import com.torvibex.orbitx.kml.DefaultKMLElement;
import com.torvibex.tool.XMLDocuments;

import org.w3c.dom.Node;

/**
 * The values of an extended data element that follow a schema, named by its "schemaUrl".
 */
public class SchemaData extends DefaultKMLElement {

    private String schemaUrl;

    public SchemaData() { super(null); }

    public String getSchemaUrl() { return schemaUrl; }

    @Override
    public String getElementName() {
        return "SchemaData";
    }

    @Override
    public void deserialize(Node node) throws Exception {
        super.deserialize(node);
        // An absent attribute gives null.
        this.schemaUrl = XMLDocuments.getAttributeValue(node, "schemaUrl", null);
    }
}
