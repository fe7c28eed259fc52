/*
 * Turns the FeatureTypeList element into WFSFeatureType wrappers, handing on the capabilities
 * version so each can pick its CRS element names.
 */
package com.torvibex.plugin.wfs.model;

import com.torvibex.plugin.wsc.model.WSCVersion;
import com.torvibex.plugin.wsc.util.XMLUtil;

import org.w3c.dom.Element;

/**
 * Wraps the FeatureTypeList element of a WFS capabilities document.
 */
public final class WFSFeatureTypeList {

    private Element element;
    private WSCVersion version;

    public WFSFeatureTypeList(Element element, WSCVersion version) {
        this.element = element;
        this.version = version;
    }

    /**
     * Returns the FeatureType children in document order, an empty array when there are none.
     */
    public final WFSFeatureType[] getFeatureTypes() {
        Element[] children = XMLUtil.getChildren(element, "FeatureType");
        WFSFeatureType[] featureTypes = new WFSFeatureType[children.length];
        for (int i = 0; i < children.length; i++) {
            // Every call builds fresh wrappers over the same child elements.
            featureTypes[i] = new WFSFeatureType(children[i], version);
        }
        return featureTypes;
    }
}
