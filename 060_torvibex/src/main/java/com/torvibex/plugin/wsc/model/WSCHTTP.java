/*
 * Wraps an HTTP element and lists the xlink:href targets of its Get and Post children, one array
 * entry per child.
 */
package com.torvibex.plugin.wsc.model;

import com.torvibex.plugin.wsc.util.XMLUtil;

import org.w3c.dom.Element;

public final class WSCHTTP {
    private Element element;
    private WSCVersion version;

    public WSCHTTP(Element element, WSCVersion version) {
        this.element = element;
        this.version = version;
    }

    public final Element getElement() {
        return element;
    }

    /**
     * Entries line up index for index with the Get children. A child without xlink:href gives a
     * null entry rather than being skipped.
     */
    public final String[] listGetURLs() {
        Element[] elements = XMLUtil.getChildren(element, "Get");
        String[] ret = new String[elements.length];

        for (int i = 0; i < ret.length; i++) {
            ret[i] = XMLUtil.getAttribute(elements[i], "xlink:href", null);
        }

        return ret;
    }

    /**
     * Works like listGetURLs, but reads the Post children.
     */
    public final String[] listPostURLs() {
        Element[] elements = XMLUtil.getChildren(element, "Post");
        String[] ret = new String[elements.length];

        for (int i = 0; i < ret.length; i++) {
            ret[i] = XMLUtil.getAttribute(elements[i], "xlink:href", null);
        }

        return ret;
    }

    public final WSCVersion getVersion() {
        return version;
    }
}
