/*
 * Wraps a DCP element and exposes its HTTP child as a WSCHTTP that carries the same version.
 */
package com.torvibex.plugin.wsc.model;

import com.torvibex.plugin.wsc.util.XMLUtil;

import org.w3c.dom.Element;

public final class WSCDCP {
    private Element element;
    private WSCVersion version;

    public WSCDCP(Element element, WSCVersion version) {
        this.element = element;
        this.version = version;
    }

    public final Element getElement() {
        return element;
    }

    public final WSCVersion getVersion() {
        return version;
    }

    /**
     * Builds a new wrapper on every call; the child lookup is not cached.
     */
    public final WSCHTTP getHTTP() {
        return new WSCHTTP(XMLUtil.getChild(element, "HTTP"), version);
    }
}
