/*
 * Stores a LookAt's six view values as trimmed text and writes back those that were present. Their
 * order follows NAMES, not the order of the source.
 */
package com.torvibex.orbitx.kml.view;

import com.torvibex.tool.XMLDocuments;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * A view looking at a place: longitude, latitude, altitude, heading, tilt and range, kept as they
 * are read and written back in that order.
 */
public class LookAt extends AbstractView {

    private static final String[] NAMES = { "longitude", "latitude", "altitude", "heading", "tilt", "range" };

    /**
     * The map's insertion order, set by deserialize, is the order serialize writes in.
     */
    private Map<String, String> values = new LinkedHashMap<String, String>();

    @Override
    public String getElementName() {
        return "LookAt";
    }

    @Override
    public Node serialize(Node parent) {
        Node node = super.serialize(parent);
        for (Map.Entry<String, String> value : values.entrySet()) {
            XMLDocuments.appendElement(node, value.getKey(), value.getValue());
        }
        return node;
    }

    @Override
    public void deserialize(Node node) throws Exception {
        super.deserialize(node);
        // Clearing first keeps values from an earlier read out of this one.
        values.clear();
        // Children not listed in NAMES are ignored, and absent ones are left out rather than
        // stored empty.
        for (String name : NAMES) {
            String value = XMLDocuments.getChildValue(node, name, null);
            if (value != null) {
                values.put(name, value.trim());
            }
        }
    }
}
