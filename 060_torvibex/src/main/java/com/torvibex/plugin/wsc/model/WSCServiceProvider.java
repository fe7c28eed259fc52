/*
 * Wraps a ServiceProvider element and reads the text of its ProviderName and ProviderSite children
 * on request.
 */
package com.torvibex.plugin.wsc.model;

import com.torvibex.plugin.wsc.util.XMLUtil;

import org.w3c.dom.Element;

public final class WSCServiceProvider {
    private Element element;
    private WSCVersion version;

    public WSCServiceProvider(Element element, WSCVersion version) {
        this.element = element;
        this.version = version;
    }

    public final Element getElement() {
        return element;
    }

    public final WSCVersion getVersion() {
        return version;
    }

    public final String getProviderName() {
        return XMLUtil.getChildValue(element, "ProviderName");
    }

    public final String getProviderSite() {
        return XMLUtil.getChildValue(element, "ProviderSite");
    }

    /**
     * Returns the raw ServiceContact child element.
     */
    public final Element getKeywords() {
        return XMLUtil.getChild(element, "ServiceContact");
    }
}
