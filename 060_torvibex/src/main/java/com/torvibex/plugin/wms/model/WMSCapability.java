package com.torvibex.plugin.wms.model;

import com.torvibex.plugin.wsc.util.CRSPreferences;
import com.torvibex.plugin.wsc.util.XMLUtil;
import com.torvibex.tool.XMLDocuments;

import org.w3c.dom.Element;

/**
 * This class is used to read WMS capabilities
 */
public final class WMSCapability {

    /** XML element */
    private Element element;

    /** Version */
    private WMSVersion version;

    /** CRS preferences */
    private CRSPreferences crsPreferences;

    /**
     * Creates a new WMSCapability object
     *
     * @param capabilityElement XML capability element
     * @param version Operation version
     * @param preferences CRS preferences
     */
    public WMSCapability(Element capabilityElement, WMSVersion version,
            CRSPreferences preferences) {
        this.element = capabilityElement;
        this.version = version;
        this.crsPreferences = preferences;
    }

    /**
     * Returns the capability XML element
     *
     * @return Capability XML element
     */
    public final Element getElement() {
        return element;
    }

    /**
     * Returns the operation version
     *
     * @return Operation version
     */
    public final WMSVersion getVersion() {
        return version;
    }

    /**
     * Returns the request element
     *
     * @return Request element
     */
    public final Element getRequest() {
        return XMLUtil.getChild(element, "Request");
    }

    /**
     * Returns the base URL of the specified operation
     *
     * @param operationName WMS operation name
     * @param methodName Method name (GET, POST, etc.)
     * @param baseURL Base URL to return if not found (can be null). This URL
     * could be the host from the capabilities URL
     * @return Service URL to send requests with the specified method for the specified operation
     */
    public final String getRequestURL(String operationName, String methodName,
            String baseURL) {
        // The URL is found along the path Request / operation / DCPType / HTTP / method /
        // OnlineResource @xlink:href. If any step is missing, baseURL is returned instead, which
        // may be null.
        Element requestElement = getRequest();
        if (requestElement == null) {
            return baseURL;
        }
        Element operationElement = XMLDocuments.getChildElement(requestElement,
                operationName);
        if (operationElement == null) {
            return baseURL;
        }
        Element dcpTypeElement = XMLDocuments.getChildElement(operationElement, "DCPType");
        if (dcpTypeElement == null) {
            return baseURL;
        }
        Element httpElement = XMLDocuments.getChildElement(dcpTypeElement, "HTTP");
        if (httpElement == null) {
            return baseURL;
        }
        Element methodElement = XMLDocuments.getChildElement(httpElement,
                methodName);
        if (methodElement == null) {
            return baseURL;
        }
        Element onlineResourceElement = XMLDocuments.getChildElement(
                methodElement, "OnlineResource");
        if (onlineResourceElement == null) {
            return baseURL;
        }
        // An OnlineResource without an xlink:href attribute also falls back to baseURL.
        return XMLDocuments.getAttributeValue(onlineResourceElement,
                "xlink:href", baseURL);
    }

    /**
     * Returns the exception element
     *
     * @return Exception element, or null if not found
     */
    public final Element getException() {
        return XMLUtil.getChild(element, "Exception");
    }

    /**
     * Returns the vendor specific capabilities elements
     *
     * @return Vendor specific capabilities elements
     */
    public final Element[] getExtendedCapabilities() {
        String name;
        // Versions before 1.3.0 name the vendor elements "VendorSpecificCapabilities"; later ones
        // name them "_ExtendedCapabilities".
        if (version.before(WMSVersion.V130)) {
            name = "VendorSpecificCapabilities";
        } else {
            name = "_ExtendedCapabilities";
        }
        return XMLUtil.getChildren(element, name);
    }

    /**
     * Returns the root WMS layer
     *
     * @return Root WMS layer, or null if not found
     */
    public final WMSLayer getLayer() {
        Element layerElement = XMLUtil.getChild(element, "Layer");
        if (layerElement == null) {
            return null;
        }
        // The root layer is built with a null parent, since it has no enclosing layer.
        return new WMSLayer(null, layerElement, version, crsPreferences);
    }

}
