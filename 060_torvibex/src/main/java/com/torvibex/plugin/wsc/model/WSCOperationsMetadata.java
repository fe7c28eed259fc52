/*
 * Wraps an OperationsMetadata element, which may be null. Its Operation, Parameter and Constraint
 * children are exposed as wrapper arrays, and its ExtendedCapabilities child as a wrapper. Each
 * array getter substitutes an empty array for a null element, so a missing section reads as having
 * no entries. findOperation builds on getOperations to pick one operation by name.
 */
package com.torvibex.plugin.wsc.model;

import com.torvibex.plugin.wsc.util.XMLUtil;
import com.torvibex.tool.Strings;

import org.w3c.dom.Element;

public final class WSCOperationsMetadata {
    private Element element;
    private WSCVersion version;

    public WSCOperationsMetadata(Element element, WSCVersion version) {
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
     * Creates fresh wrappers on each call, so repeated calls return distinct objects.
     */
    public final WSCOperation[] getOperations() {
        Element[] operationElements = new Element[0];

        if (element != null) {
            operationElements = XMLUtil.getChildren(element, "Operation");
        }

        WSCOperation[] ret = new WSCOperation[operationElements.length];

        for (int i = 0; i < ret.length; i++) {
            ret[i] = new WSCOperation(operationElements[i], version);
        }

        return ret;
    }

    public final WSCParameter[] getParameters() {
        Element[] parameterElements = new Element[0];

        if (element != null) {
            parameterElements = XMLUtil.getChildren(element, "Parameter");
        }

        WSCParameter[] ret = new WSCParameter[parameterElements.length];

        for (int i = 0; i < ret.length; i++) {
            ret[i] = new WSCParameter(parameterElements[i], version);
        }

        return ret;
    }

    public final WSCConstraint[] getConstraints() {
        Element[] constraintElements = new Element[0];

        if (element != null) {
            constraintElements = XMLUtil.getChildren(element, "Constraint");
        }

        WSCConstraint[] ret = new WSCConstraint[constraintElements.length];

        for (int i = 0; i < ret.length; i++) {
            ret[i] = new WSCConstraint(constraintElements[i], version);
        }

        return ret;
    }

    /**
     * If the child lookup yields null, WSCExtendedCapabilities still reports no constraints,
     * because its getConstraints guards against a null element.
     */
    public final WSCExtendedCapabilities getExtendedCapabilities() {
        return new WSCExtendedCapabilities(XMLUtil.getChild(element, "ExtendedCapabilities"), version);
    }

    /**
     * The first case-insensitive name match wins. For example, findOperation("gettile") returns
     * the operation whose name attribute is GetTile, and a miss returns null.
     */
    public final WSCOperation findOperation(String name) {
        for (WSCOperation i : getOperations()) {
            if (Strings.equalsIgnoreCase(i.getName(), name)) {
                return i;
            }
        }

        return null;
    }
}
