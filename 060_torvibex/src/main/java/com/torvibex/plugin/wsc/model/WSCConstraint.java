/*
 * Wraps a Constraint element and reads its name attribute and the text of its Value child each
 * time they are asked for.
 */
package com.torvibex.plugin.wsc.model;

import com.torvibex.plugin.wsc.util.XMLUtil;

import org.w3c.dom.Element;

public final class WSCConstraint {
    private Element element;
    private WSCVersion version;

    public WSCConstraint(Element element, WSCVersion version) {
        this.element = element;
        this.version = version;
    }

    public final Element getElement() {
        return element;
    }

    public final WSCVersion getVersion() {
        return version;
    }

    public final String getName() {
        // Returns an empty string, not null, when the name attribute is absent.
        return XMLUtil.getAttribute(element, "name", "");
    }

    public final String getValue() {
        return XMLUtil.getChildValue(element, "Value");
    }
}
