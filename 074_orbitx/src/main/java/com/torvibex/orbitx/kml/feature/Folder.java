/*
 * Writes a folder's common feature elements and then its child features in list order, and reads
 * them back. Child classes come from Feature's subtype map, so folders can nest to any depth.
 */
package com.torvibex.orbitx.kml.feature;

import com.torvibex.orbitx.kml.I_KMLElement;
import com.torvibex.orbitx.kml.ReadUtilities;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * A container of features, written after the common feature elements in the order they were
 * added.
 */
public class Folder extends Feature {

    private List<Feature> features = new ArrayList<Feature>();

    public List<Feature> getFeatures() {
        // This is the live list, so changes to it affect what serialize writes.
        return features;
    }

    /**
     * Returns this so that calls can be chained.
     */
    public Folder feature(Feature feature) {
        features.add(feature);
        return this;
    }

    @Override
    public Node serialize(Node parent) {
        Node node = super.serialize(parent);
        // Children are appended after super.serialize, so they follow the common feature elements.
        for (Feature feature : features) {
            feature.serialize(node);
        }
        return node;
    }

    @Override
    public void deserialize(Node node) throws Exception {
        super.deserialize(node);
        // A fresh list keeps a reused instance from accumulating the features of earlier reads.
        features = new ArrayList<Feature>();
        for (I_KMLElement e : ReadUtilities.readChildListMap(node, Feature.getSubtypeMap())) {
            features.add((Feature) e);
        }
    }
}
