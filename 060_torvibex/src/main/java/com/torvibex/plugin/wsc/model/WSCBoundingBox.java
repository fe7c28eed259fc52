/*
 * Wraps a bounding-box XML element, reads its CRS and corners on demand and converts the corners
 * to SpatialBounds. The static helpers treat a list of boxes as keyed by CRS, compared ignoring
 * case. add replaces a box with the same CRS in place or else appends, and find returns the first
 * exact CRS match. findOrbit matches only after normalizing each stored CRS through
 * CRSUtil.parseOrbitCRS.
 */
package com.torvibex.plugin.wsc.model;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.plugin.ogc.model.OGCPosition2D;
import com.torvibex.plugin.wsc.util.CRSUtil;
import com.torvibex.plugin.wsc.util.XMLUtil;

import java.util.List;

import org.w3c.dom.Element;

public class WSCBoundingBox {
    private Element element;
    private WSCVersion version;

    public WSCBoundingBox(Element element, WSCVersion version) {
        this.element = element;
        this.version = version;
    }

    public Element getElement() {
        return element;
    }

    public WSCVersion getVersion() {
        return version;
    }

    /**
     * Tries the CRS attribute first and falls back to lowercase crs, giving null when neither
     * lookup yields a value.
     */
    public String getCRS() {
        String ret = XMLUtil.getAttribute(element, "CRS", null);

        if (ret == null) {
            ret = XMLUtil.getAttribute(element, "crs", null);
        }

        return ret;
    }

    public OGCPosition2D getLowerCorner() {
        return new OGCPosition2D(XMLUtil.getChild(element, "LowerCorner"), version);
    }

    public OGCPosition2D getUpperCorner() {
        return new OGCPosition2D(XMLUtil.getChild(element, "UpperCorner"), version);
    }

    public SpatialBounds toSpatialBounds() {
        OGCPosition2D lowerCorner = getLowerCorner();
        OGCPosition2D upperCorner = getUpperCorner();
        // The lower corner supplies the minimum x/y and the upper corner the maximum, each passed
        // as longitude then latitude.
        return SpatialBounds.fromXY(lowerCorner.getLongitude(), lowerCorner.getLatitude(), upperCorner.getLongitude(), upperCorner.getLatitude());
    }


    /**
     * Every box already in the list needs a non-null CRS, because getCRS is called on each one for
     * the comparison.
     */
    public static void add(List<WSCBoundingBox> boundingBoxes, WSCBoundingBox boundingBox) {
        for (int i = 0; i < boundingBoxes.size(); i++) {
            WSCBoundingBox current = boundingBoxes.get(i);

            // If the list holds a box with CRS EPSG:4326, adding one with epsg:4326 overwrites
            // that slot. List order is kept and no duplicate is created.
            if (current.getCRS().equalsIgnoreCase(boundingBox.getCRS())) {
                boundingBoxes.set(i, boundingBox);
                return;
            }
        }

        boundingBoxes.add(boundingBox);
    }

    public static WSCBoundingBox find(List<WSCBoundingBox> boundingBoxes, String crs) {
        for (int i = 0; i < boundingBoxes.size(); i++) {
            WSCBoundingBox current = boundingBoxes.get(i);

            if (current.getCRS().equalsIgnoreCase(crs)) {
                return boundingBoxes.get(i);
            }
        }

        return null;
    }

    public static WSCBoundingBox findOrbit(List<WSCBoundingBox> boundingBoxes, String orbitCRS) {
        for (int i = 0; i < boundingBoxes.size(); i++) {
            String current = boundingBoxes.get(i).getCRS();
            // Only the stored side is normalized; orbitCRS is compared exactly as passed, ignoring
            // case.
            current = CRSUtil.parseOrbitCRS(current);

            if (current.equalsIgnoreCase(orbitCRS)) {
                return boundingBoxes.get(i);
            }
        }

        return null;
    }
}
