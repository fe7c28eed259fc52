package com.torvibex.plugin.wms.model;

import com.torvibex.plugin.wsc.util.CRSPreferences;
import com.torvibex.plugin.wsc.util.XMLUtil;
import com.torvibex.tool.Numbers;

import org.w3c.dom.Element;

/**
 * WMS bounding box in a CRS
 */
public final class WMSBoundingBoxCRS extends WMSBoundingBox {

    /** CRS preferences */
    private CRSPreferences crsPreferences;

    /**
     * Creates a new WMSBoundingBoxCRS object
     * @param xmlElement WMS XML element
     * @param version WMS operation version
     * @param preferences CRS preferences
     */
    public WMSBoundingBoxCRS(Element xmlElement, WMSVersion version,
                             CRSPreferences preferences){
        super(xmlElement, version);
        this.crsPreferences = preferences;
    }

    /**
     * Returns the CRS the bounding box is defined in
     * @return CRS the bounding box is defined in
     */
    @Override
    public final String getCRS() {
        // Versions before 1.2.0 name the attribute "SRS"; later ones name it "CRS".
        String attributeName = version.before(WMSVersion.V120) ?
                "SRS" : "CRS";
        return XMLUtil.getAttribute(xmlElement, attributeName, null);
    }

    /**
     * Return the bounding box limits.
     * Order: min X, min Y, max X, max Y
     * @return Bounding box limits
     */
    @Override
    public final double[] getLimits() {
        // All four limits are read from attributes of this element, in the order getLimits
        // promises.
        double minX = Numbers.getDouble(XMLUtil.getAttribute(xmlElement, "minx",
                null));
        double minY = Numbers.getDouble(XMLUtil.getAttribute(xmlElement, "miny",
                null));
        double maxX = Numbers.getDouble(XMLUtil.getAttribute(xmlElement, "maxx",
                null));
        double maxY = Numbers.getDouble(XMLUtil.getAttribute(xmlElement, "maxy",
                null));
        return new double[] { minX, minY, maxX, maxY };
    }

}
