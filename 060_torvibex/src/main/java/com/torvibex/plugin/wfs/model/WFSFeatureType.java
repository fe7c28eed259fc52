/*
 * Reads the fields of one feature type straight from its element on each call, trying the SRS
 * element names before the WFS 2.0 CRS names.
 */
package com.torvibex.plugin.wfs.model;

import com.torvibex.plugin.wsc.model.WSCVersion;
import com.torvibex.plugin.wsc.model.WSCWGS84BoundingBox;
import com.torvibex.plugin.wsc.util.XMLUtil;

import org.w3c.dom.Element;

/**
 * Wraps one FeatureType element of a WFS capabilities document: its name (the typeName of
 * DescribeFeatureType and GetFeature requests), title, CRSs and WGS84 bounds. WFS 2.0 names the
 * CRS elements DefaultCRS and OtherCRS instead of DefaultSRS and OtherSRS.
 */
public final class WFSFeatureType {

    private Element element;
    private WSCVersion version;

    public WFSFeatureType(Element element, WSCVersion version) {
        this.element = element;
        this.version = version;
    }

    public final String getName() {
        return XMLUtil.getChildValue(element, "Name");
    }

    public final String getTitle() {
        return XMLUtil.getChildValue(element, "Title");
    }

    /**
     * Returns the CRS name the features are served in by default, null when absent.
     */
    public final String getDefaultSRS() {
        String srs = XMLUtil.getChildValue(element, "DefaultSRS");
        // DefaultCRS is read only when DefaultSRS gives null, so null comes back only when both
        // are missing.
        return (srs != null) ? srs : XMLUtil.getChildValue(element, "DefaultCRS");
    }

    /**
     * Returns the other CRS names the features can be served in, an empty array when none.
     */
    public final String[] getOtherSRS() {
        String[] srs = XMLUtil.getChildValues(element, "OtherSRS");
        // Any OtherSRS value means OtherCRS is never read, so an element holding both names
        // returns the OtherSRS values alone.
        return (srs.length > 0) ? srs : XMLUtil.getChildValues(element, "OtherCRS");
    }

    /**
     * Returns the WGS84 bounding boxes of the features, an empty array when none.
     */
    public final WSCWGS84BoundingBox[] getWGS84BoundingBox() {
        Element[] children = XMLUtil.getChildren(element, "WGS84BoundingBox");
        WSCWGS84BoundingBox[] boxes = new WSCWGS84BoundingBox[children.length];
        for (int i = 0; i < children.length; i++) {
            // Each box wrapper keeps the version of this feature type, and the boxes stay in
            // document order.
            boxes[i] = new WSCWGS84BoundingBox(children[i], version);
        }
        return boxes;
    }
}
