/*
 * Keeps the Service element of a WMS capabilities document with its protocol version, and reads
 * values from that element each time they are asked for instead of keeping copies.
 */
package com.torvibex.plugin.wms.model;

import com.torvibex.plugin.wsc.util.XMLUtil;

import org.w3c.dom.Element;

/**
 * The Service element of a WMS capabilities document (title, abstract, contact of the service).
 */
public final class WMSService {

    /** XML element */
    private Element element;

    /** Version */
    private WMSVersion version;

    /**
     * Creates a new WMSService object
     *
     * @param serviceElement XML service element
     * @param version WMS version
     */
    public WMSService(Element serviceElement, WMSVersion version) {
        this.element = serviceElement;
        this.version = version;
    }

    /**
     * Returns the service title
     *
     * @return Title, or null if not found
     */
    public final String getTitle() {
        // The title is looked up in the stored element on every call.
        return XMLUtil.getChildValue(element, "Title");
    }

}
