package com.torvibex.plugin.wms.model;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.plugin.wsc.util.CRSUtil;
import com.torvibex.plugin.wsc.util.XMLUtil;
import com.torvibex.tool.Numbers;

import java.util.List;

import org.w3c.dom.Element;

/**
 * This class can be used to read WMS bounding boxes
 */
public abstract class WMSBoundingBox {

    /** WMS XML element */
    protected Element xmlElement;

    /** WMS operation version */
    protected WMSVersion version;

    /**
     * Creates a new WMSBoundingBox object
     * @param xmlElement WMS XML element
     * @param version WMS operation version
     */
    public WMSBoundingBox(Element xmlElement,
                          WMSVersion version) {
        this.xmlElement = xmlElement;
        this.version = version;
    }

    /**
     * Returns the WMS XML element
     * @return WMS XML element
     */
    public Element getElement() {
        return xmlElement;
    }

    /**
     * Returns the WMS operation version
     * @return WMS operation version
     */
    public WMSVersion getVersion() {
        return version;
    }

    /**
     * Returns the CRS the bounding box is defined in
     * @return CRS the bounding box is defined in
     */
    public abstract String getCRS();

    /**
     * Return the bounding box limits.
     * Order: min X, min Y, max X, max Y
     * @return Bounding box limits
     */
    public abstract double[] getLimits();

    /**
     * Returns bounds
     * @return Bounds
     */
    public SpatialBounds getBounds() {
        // getLimits must return four values in the order min X, min Y, max X, max Y. For example,
        // {-10, 40, 5, 52} gives corners (-10, 40) and (5, 52).
        double[] limits = getLimits();
        SpatialBounds bounds = new SpatialBounds();
        bounds.addCoordinate(new Coord2dDouble(limits[0], limits[1]));
        bounds.addCoordinate(new Coord2dDouble(limits[2], limits[3]));
        return bounds;
    }

    /**
     * Checks if two CRS are equivalent
     * @param crs1 CRS 1
     * @param crs2 CRS 2
     * @return true if CRS are equivalent
     */
    public static boolean sameCRS(String crs1, String crs2) {
        if (crs1 == null || crs2 == null) {
            return false;
        }
        // The CRS strings are compared after parseOrbitCRS, not as raw text. Two spellings count
        // as equivalent when they parse to the same value.
        String orbitCRS1 = CRSUtil.parseOrbitCRS(crs1);
        String orbitCRS2 = CRSUtil.parseOrbitCRS(crs2);
        // When neither string parses, both results are null and the CRS count as equivalent. A
        // null input was already rejected above.
        if (orbitCRS1 == orbitCRS2 || (orbitCRS1 != null && orbitCRS2 != null &&
                orbitCRS1.equals(orbitCRS2))) {
            return true;
        }
        return false;
    }

    /**
     * Returns the resolution of the bounding box
     * @return Resolution of the bounding box, or null if not specified
     */
    public double[] getResolution() {
        // Both resx and resy are required. If either is missing, no resolution is reported.
        String valueX = XMLUtil.getAttribute(xmlElement, "resx", null);
        if (valueX == null) {
            return null;
        }
        String valueY = XMLUtil.getAttribute(xmlElement, "resy", null);
        if (valueY == null) {
            return null;
        }
        return new double[] { Numbers.getDouble(valueX),
                Numbers.getDouble(valueY) };
    }

    /**
     * Adds the bounding box to the given list
     * @param boxes Box list
     * @param box Bounding box
     */
    public static void add(List<WMSBoundingBox> boxes, WMSBoundingBox box) {
        // A box with an equivalent CRS replaces the existing entry in place, keeping its position.
        // So the list holds at most one box per CRS, the last one added.
        for (int i = 0; i < boxes.size(); i++) {
            if (sameCRS(boxes.get(i).getCRS(), box.getCRS())) {
                boxes.set(i, box);
                return;
            }
        }
        boxes.add(box);
    }

    /**
     * Search the bounding box with the given CRS in a list.
     * Returns null if not found
     * @param boxes Box list
     * @param crs CRS to search
     * @return Bounding Box element
     */
    public static WMSBoundingBox find(List<WMSBoundingBox> boxes,
                                      String crs) {
        // Matching uses the same CRS equivalence as add, so only the first equivalent box is
        // returned.
        for (int i = 0; i < boxes.size(); i++) {
            if (sameCRS(boxes.get(i).getCRS(), crs)) {
                return boxes.get(i);
            }
        }
        return null;
    }

}
