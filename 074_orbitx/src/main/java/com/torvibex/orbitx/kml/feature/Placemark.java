/*
 * Writes a placemark's common feature elements followed by its geometry, if set, and reads the
 * geometry back. The geometry's class comes from Geometry's subtype map.
 */
package com.torvibex.orbitx.kml.feature;

import com.torvibex.orbitx.kml.ReadUtilities;
import com.torvibex.orbitx.kml.geometry.Geometry;

import org.w3c.dom.Node;

/**
 * A feature with a geometry; a placemark without one is written without it.
 */
public class Placemark extends Feature {

    private Geometry geometry;

    public Geometry getGeometry() {
        return geometry;
    }

    /**
     * Returns this so that calls can be chained.
     */
    public Placemark geometry(Geometry geometry) {
        this.geometry = geometry;
        return this;
    }

    @Override
    public Node serialize(Node parent) {
        Node node = super.serialize(parent);
        if (geometry != null) {
            geometry.serialize(node);
        }
        return node;
    }

    @Override
    public void deserialize(Node node) throws Exception {
        super.deserialize(node);
        // Only the first child that is a known geometry is kept. Without one, geometry becomes
        // null.
        geometry = (Geometry) ReadUtilities.readChildMap(node, Geometry.getSubtypeMap());
    }
}
