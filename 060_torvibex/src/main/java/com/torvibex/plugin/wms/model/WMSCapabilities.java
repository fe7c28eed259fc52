package com.torvibex.plugin.wms.model;

import com.torvibex.plugin.wsc.util.CRSPreferences;
import com.torvibex.plugin.wsc.util.XMLUtil;

import org.w3c.dom.Element;

/**
 * This class is used to read WMS operation capabilities
 */
public final class WMSCapabilities {

    /** XML element */
    private Element element;

    /** Version */
    private WMSVersion version;

    /** CRS preferences */
    private CRSPreferences crsPreferences;

    /**
     * Creates a new WMSCapabilities object
     *
     * @param capabilitiesElement XML capabilities element
     * @param version WMS version
     * @param preferences CRS preferences
     */
    public WMSCapabilities(Element capabilitiesElement,
                           WMSVersion version, CRSPreferences preferences) {
        this.element = capabilitiesElement;
        this.version = version;
        this.crsPreferences = preferences;
    }

    /**
     * Returns the capabilities XML element
     *
     * @return Capabilities XML element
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
     * Returns the WMS service
     *
     * @return WMS service, or null if not found
     */
    public final WMSService getService() {
        // The Service child is looked up on each call, so a missing element gives null each time
        // rather than failing once.
        Element serviceElement = XMLUtil.getChild(element, "Service");
        if (serviceElement == null) {
            return null;
        }
        // Only the version is passed on. CRS preferences go to the capability part alone.
        return new WMSService(serviceElement, version);
    }

    /**
     * Returns the WMS capability
     *
     * @return WMS capability, or null if not found
     */
    public final WMSCapability getCapability() {
        Element capabilityElement = XMLUtil.getChild(element, "Capability");
        if (capabilityElement == null) {
            return null;
        }
        // The CRS preferences are passed down from here to the layer tree.
        return new WMSCapability(capabilityElement, version, crsPreferences);
    }

    /**
     * Returns the update sequence
     *
     * @return Update sequence, or null if not found
     */
    public final String getUpdateSequence() {
        // Read from an attribute of the capabilities element itself. It is null when the server
        // gives none.
        return XMLUtil.getAttribute(element, "updateSequence", null);
    }

}
