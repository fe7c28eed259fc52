/*
 * Wraps one Operation element: its name attribute, its DCP child as a WSCDCP, and its Parameter
 * and Constraint children as arrays of wrappers. Each getter rereads the element and builds fresh
 * wrappers that inherit this version.
 */
package com.torvibex.plugin.wsc.model;

import com.torvibex.plugin.wsc.util.XMLUtil;

import org.w3c.dom.Element;

public final class WSCOperation {
    private Element element;
    private WSCVersion version;

    public WSCOperation(Element element, WSCVersion version) {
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
     * Gives an empty string when name is missing; WSCOperationsMetadata.findOperation compares
     * this value ignoring case.
     */
    public final String getName() {
        return XMLUtil.getAttribute(element, "name", "");
    }

    public final WSCDCP getDCP() {
        return new WSCDCP(XMLUtil.getChild(element, "DCP"), version);
    }

    /**
     * The array size equals the number of Parameter children, so with none it is empty.
     */
    public final WSCParameter[] getParameters() {
        Element[] parameterElements = XMLUtil.getChildren(element, "Parameter");
        WSCParameter[] ret = new WSCParameter[parameterElements.length];

        for (int i = 0; i < ret.length; i++) {
            ret[i] = new WSCParameter(parameterElements[i], version);
        }

        return ret;
    }

    public final WSCConstraint[] getConstraints() {
        Element[] constraintElements = XMLUtil.getChildren(element, "Constraint");
        WSCConstraint[] ret = new WSCConstraint[constraintElements.length];

        for (int i = 0; i < ret.length; i++) {
            ret[i] = new WSCConstraint(constraintElements[i], version);
        }

        return ret;
    }
}
