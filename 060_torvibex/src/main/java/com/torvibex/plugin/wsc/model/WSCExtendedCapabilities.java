/*
 * Wraps an ExtendedCapabilities element, which may be null. Its Constraint children are exposed as
 * WSCConstraint wrappers that share this version, and findConstraint searches them by name.
 */
package com.torvibex.plugin.wsc.model;

import com.torvibex.plugin.wsc.util.XMLUtil;
import com.torvibex.tool.Strings;

import org.w3c.dom.Element;

public class WSCExtendedCapabilities {
    private Element element;
    private WSCVersion version;

    public WSCExtendedCapabilities(Element element, WSCVersion version) {
        this.element = element;
        this.version = version;
    }

    public WSCConstraint[] getConstraints() {
        // Starts empty so that a null element yields a zero-length array instead of a lookup on
        // null.
        Element[] elements = new Element[0];

        if (element != null) {
            elements = XMLUtil.getChildren(element, "Constraint");
        }

        WSCConstraint[] ret = new WSCConstraint[elements.length];

        for (int i = 0; i < ret.length; i++) {
            ret[i] = new WSCConstraint(elements[i], version);
        }

        return ret;
    }

    /**
     * Returns the first constraint whose name matches ignoring case, or null; the array is rebuilt
     * on each call.
     */
    public WSCConstraint findConstraint(String name) {
        for (WSCConstraint i : getConstraints()) {
            if (Strings.equalsIgnoreCase(i.getName(), name)) {
                return i;
            }
        }

        return null;
    }

    public Element getElement() {
        return element;
    }

    public WSCVersion getVersion() {
        return version;
    }
}
