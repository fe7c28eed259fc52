/*
 * Wraps one Style element of a layer and reads its name from that element when asked.
 */
package com.torvibex.plugin.wms.model;

import com.torvibex.plugin.wsc.util.XMLUtil;

import org.w3c.dom.Element;

/**
 * A Style element of a WMS layer: its name is the value of the STYLES parameter of a GetMap
 * request.
 */
public final class WMSStyle {

    /** XML element */
    private Element element;

    /**
     * Creates a new WMSStyle object
     *
     * @param styleElement XML style element
     */
    public WMSStyle(Element styleElement) {
        this.element = styleElement;
    }

    /**
     * Returns the style name
     *
     * @return Style name, or null if not found
     */
    public final String getName() {
        // Looked up again on every call; a style element with no Name child gives null.
        return XMLUtil.getChildValue(element, "Name");
    }

}
