/*
 * Gives typed access to the two parts of a WFS capabilities document that are read here, the
 * operations metadata and the feature type list, each wrapping one child of the root element.
 */
package com.torvibex.plugin.wfs.model;

import com.torvibex.plugin.wsc.model.WSCOperationsMetadata;
import com.torvibex.plugin.wsc.model.WSCVersion;
import com.torvibex.plugin.wsc.util.XMLUtil;

import org.w3c.dom.Element;

/**
 * Wraps the root element of a WFS capabilities document. Every getter reads the DOM on each call
 * and passes the stored version to the wrapper it builds.
 */
public final class WFSCapabilities {

    private Element element;
    private WSCVersion version;

    public WFSCapabilities(Element element, WSCVersion version) {
        this.element = element;
        this.version = version;
    }

    /**
     * The operations (GetCapabilities, DescribeFeatureType, GetFeature) and their URLs.
     */
    public final WSCOperationsMetadata getOperationsMetadata() {
        // A new wrapper is built on every call, with the same version as the capabilities.
        return new WSCOperationsMetadata(XMLUtil.getChild(element, "OperationsMetadata"), version);
    }

    /**
     * The feature types the service offers.
     */
    public final WFSFeatureTypeList getFeatureTypeList() {
        // The returned list passes the version on to each feature type so it can pick its CRS
        // element names.
        return new WFSFeatureTypeList(XMLUtil.getChild(element, "FeatureTypeList"), version);
    }
}
