package com.torvibex.plugin.wms.model;

import com.torvibex.plugin.wsc.util.XMLUtil;

import java.util.List;

import org.w3c.dom.Element;

/**
 * This class is used to read dimension information for a WMS layer
 */
public final class WMSDimension {

    /** WMS XML element */
    private Element element;

    /** WMS operation version */
    private WMSVersion version;

    /**
     * Creates a new WMSDimension object
     * @param dimensionElement WMS XML element
     * @param version WMS operation version
     */
    public WMSDimension(Element dimensionElement, WMSVersion version) {
        this.element = dimensionElement;
        this.version = version;
    }

    /**
     * Returns the WMS XML element
     * @return WMS XML element
     */
    public final Element getElement() {
        return element;
    }

    /**
     * Returns the WMS operation version
     * @return WMS operation version
     */
    public final WMSVersion getVersion() {
        return version;
    }

    /**
     * Returns the dimension name
     * @return Dimension name
     */
    public final String getName() {
        return XMLUtil.getAttribute(element, "name", null);
    }

    /**
     * Returns the dimension units
     * @return Dimension units
     */
    public final String getUnits() {
        return XMLUtil.getAttribute(element, "units", null);
    }

    /**
     * Returns the dimension unit symbol
     * @return Dimension unit symbol
     */
    public final String getUnitSymbol() {
        return XMLUtil.getAttribute(element, "unitSymbol", null);
    }

    /**
     * Returns the default value
     * @return Default value, or null if not specified
     */
    public final String getDefault() {
        // The default attribute is only read from version 1.2.0 on. Older versions always give
        // null, even if the attribute is present.
        if (version.before(WMSVersion.V120)) {
            return null;
        }
        return XMLUtil.getAttribute(element, "default", null);
    }

    /**
     * Returns the multiple values flag
     * @return Multiple values flag
     */
    public final boolean getMultipleValues() {
        // Before 1.2.0 this flag is always false, whatever the element holds.
        if (version.before(WMSVersion.V120)) {
            return false;
        }
        return XMLUtil.getBooleanAttribute(element, "multipleValues", false);
    }

    /**
     * Returns the nearest value flag
     * @return Nearest value flag
     */
    public final boolean getNearestValue() {
        // Before 1.2.0 this flag is always false, whatever the element holds.
        if (version.before(WMSVersion.V120)) {
            return false;
        }
        return XMLUtil.getBooleanAttribute(element, "nearestValue", false);
    }

    /**
     * Returns the current flag
     * @return Current flag
     */
    public final boolean getCurrent() {
        // Before 1.2.0 this flag is always false, whatever the element holds.
        if (version.before(WMSVersion.V120)) {
            return false;
        }
        return XMLUtil.getBooleanAttribute(element, "current", false);
    }

    /**
     * Adds the dimension to the given list
     * @param dimensions Dimension list
     * @param dimension Dimension
     */
    public static void add(List<WMSDimension> dimensions,
                           WMSDimension dimension) {
        for (int i = 0; i < dimensions.size(); i++) {
            // Names are compared ignoring case, so "Time" replaces "TIME" in place. The list keeps
            // one entry per name, the last one added.
            if (dimensions.get(i).getName().equalsIgnoreCase(
                    dimension.getName())) {
                dimensions.set(i, dimension);
                return;
            }
        }
        dimensions.add(dimension);
    }

}
