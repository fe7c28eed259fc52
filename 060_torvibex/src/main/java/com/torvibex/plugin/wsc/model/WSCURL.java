/*
 * Holds a single XML element and returns it unchanged; unlike the other wrappers it carries no
 * version.
 */
package com.torvibex.plugin.wsc.model;

import org.w3c.dom.Element;

public final class WSCURL {
    private Element element;

    public WSCURL(Element element) {
        this.element = element;
    }

    public final Element getElement() {
        return element;
    }
}
