/*
 * Wraps a ServiceIdentification element and reads its fields on demand. Single-valued fields come
 * through XMLUtil.getChildValue, repeatable ones as string arrays through getChildValues, and
 * Keywords as the raw child element.
 */
package com.torvibex.plugin.wsc.model;

import com.torvibex.plugin.wsc.util.XMLUtil;

import org.w3c.dom.Element;

public final class WSCServiceIdentification {
    private Element element;
    private WSCVersion version;

    public WSCServiceIdentification(Element element, WSCVersion version) {
        this.element = element;
        this.version = version;
    }

    public final Element getElement() {
        return element;
    }

    public final WSCVersion getVersion() {
        return version;
    }

    public final String getServiceType() {
        return XMLUtil.getChildValue(element, "ServiceType");
    }

    public final String[] getServiceTypeVersions() {
        return XMLUtil.getChildValues(element, "ServiceTypeVersion");
    }

    public final String[] getProfile() {
        return XMLUtil.getChildValues(element, "Profile");
    }

    public final String getTitle() {
        // Takes index 0 of getTitles, so if that array is empty the access throws
        // ArrayIndexOutOfBoundsException.
        return getTitles()[0];
    }

    public final String[] getTitles() {
        return XMLUtil.getChildValues(element, "Title");
    }

    public final String[] getAbstract() {
        return XMLUtil.getChildValues(element, "Abstract");
    }

    public final Element getKeywords() {
        return XMLUtil.getChild(element, "Keywords");
    }

    public final String[] getFees() {
        return XMLUtil.getChildValues(element, "Fees");
    }

    public final String[] getAccessConstraints() {
        return XMLUtil.getChildValues(element, "AccessConstraints");
    }
}
