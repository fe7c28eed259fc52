package com.torvibex.plugin.wms.model;

import com.torvibex.plugin.wsc.util.XMLUtil;
import com.torvibex.tool.Numbers;

import org.w3c.dom.Element;

/**
 * WMS geographic bounding box
 */
public final class WMSGeographicBoundingBox extends WMSBoundingBox {

    /** CRS for the geographic bounding box */
    public final static String GEOGRAPHIC_CRS = "EPSG:4326";

    /**
     * Creates a new WMSGeographicBoundingBox object
     *
     * @param xmlElement XML element
     * @param version Operation version
     */
    public WMSGeographicBoundingBox(Element xmlElement, WMSVersion version) {
        super(xmlElement, version);
    }

    /**
     * Returns the CRS the bounding box is defined in
     *
     * @return CRS the bounding box is defined in
     */
    @Override
    public final String getCRS() {
        // The CRS is fixed and not read from the element. Lookups by CRS with find therefore match
        // this box under EPSG:4326.
        return GEOGRAPHIC_CRS;
    }

    /**
     * Return the bounding box limits. Order: min X, min Y, max X, max Y
     *
     * @return Bounding box limits
     */
    @Override
    public final double[] getLimits() {
        double minX, minY, maxX, maxY;
        // Before 1.2.0 the limits are attributes, as in WMSBoundingBoxCRS.
        if (version.before(WMSVersion.V120)) {
            minX = Numbers.getDouble(XMLUtil.getAttribute(xmlElement, "minx",
                    null));
            minY = Numbers.getDouble(XMLUtil.getAttribute(xmlElement, "miny",
                    null));
            maxX = Numbers.getDouble(XMLUtil.getAttribute(xmlElement, "maxx",
                    null));
            maxY = Numbers.getDouble(XMLUtil.getAttribute(xmlElement, "maxy",
                    null));
        } else {
            // From 1.2.0 on, the limits are child element values. West and east longitude become
            // X; south and north latitude become Y.
            minX = Numbers.getDouble(XMLUtil.getValue(XMLUtil.getChild(
                    xmlElement, "westBoundLongitude"), null));
            minY = Numbers.getDouble(XMLUtil.getValue(XMLUtil.getChild(
                    xmlElement, "southBoundLatitude"), null));
            maxX = Numbers.getDouble(XMLUtil.getValue(XMLUtil.getChild(
                    xmlElement, "eastBoundLongitude"), null));
            maxY = Numbers.getDouble(XMLUtil.getValue(XMLUtil.getChild(
                    xmlElement, "northBoundLatitude"), null));
        }
        return new double[] { minX, minY, maxX, maxY };
    }

}
