/*
 * Writes a geometry made of other geometries, each as a child element in list order, and reads
 * them back. It resolves the child classes through Geometry's map, so a MultiGeometry can hold
 * other MultiGeometry elements.
 */
package com.torvibex.orbitx.kml.geometry;

import com.torvibex.orbitx.kml.I_KMLElement;
import com.torvibex.orbitx.kml.ReadUtilities;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * A geometry made of several geometries, written in the order they were added.
 */
public class MultiGeometry extends Geometry {
    private List<Geometry> geometries = new ArrayList<Geometry>();

    public List<Geometry> getGeometries() {
        // This is the live list that serialize walks.
        return geometries;
    }

    public MultiGeometry geometry(Geometry geometry) {
        geometries.add(geometry);
        return this;
    }

    @Override
    public String getElementName() {
        return "MultiGeometry";
    }

    @Override
    public Node serialize(Node parent) {
        Node node = super.serialize(parent);
        for (Geometry geometry : geometries) {
            geometry.serialize(node);
        }
        return node;
    }

    @Override
    public void deserialize(Node node) throws Exception {
        super.deserialize(node);
        // A fresh list keeps repeated reads from accumulating geometries.
        geometries = new ArrayList<Geometry>();
        // Children are matched by local name, and those that are not geometries are skipped.
        for (I_KMLElement e : ReadUtilities.readChildListMap(node, getSubtypeMap())) {
            geometries.add((Geometry) e);
        }
    }
}
