/*
 * Wraps one Layer element and walks up its parent chain to collect the CRS codes and bounding
 * boxes it inherits. getLayers hands each child a reference to this layer, so inheritance works
 * for layers reached from the root through getLayers. getBoundsForCRS gathers the inherited boxes,
 * picks the one for a CRS and swaps its axes when that CRS has reversed axis order for the WMS
 * version.
 */
package com.torvibex.plugin.wms.model;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.plugin.wsc.util.CRSPreferences;
import com.torvibex.plugin.wsc.util.CRSUtil;
import com.torvibex.plugin.wsc.util.XMLUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A Layer element of a WMS capabilities document. A layer inherits the CRS list and the bounding
 * boxes of its parent layers; only layers with a name can be requested.
 */
public final class WMSLayer {

    /** Parent layer, null for the root layer */
    private WMSLayer parent;

    /** XML element */
    private Element element;

    /** Version */
    private WMSVersion version;

    /** CRS preferences */
    private CRSPreferences crsPreferences;

    /**
     * Creates a new WMSLayer object
     *
     * @param parent Parent layer, or null for the root layer
     * @param layerElement XML layer element
     * @param version WMS version
     * @param preferences CRS preferences
     */
    public WMSLayer(WMSLayer parent, Element layerElement, WMSVersion version,
            CRSPreferences preferences) {
        this.parent = parent;
        this.element = layerElement;
        this.version = version;
        this.crsPreferences = preferences;
    }

    /**
     * Returns the layer name
     *
     * @return Layer name, or null for a layer that only groups others
     */
    public final String getName() {
        return XMLUtil.getChildValue(element, "Name");
    }

    /**
     * Returns the layer title
     *
     * @return Layer title, or null if not found
     */
    public final String getTitle() {
        return XMLUtil.getChildValue(element, "Title");
    }

    /**
     * Returns the child layers
     *
     * @return Child layers
     */
    public final WMSLayer[] getLayers() {
        Element[] children = XMLUtil.getChildren(element, "Layer");
        WMSLayer[] layers = new WMSLayer[children.length];
        for (int i = 0; i < children.length; i++) {
            // Passing this as the parent, with the same version and preferences, is what lets the
            // children inherit the CRS list and the boxes.
            layers[i] = new WMSLayer(this, children[i], version, crsPreferences);
        }
        return layers;
    }

    /**
     * Adds the CRS of the layer and of its parents to the given list, parents first and without
     * duplicates. Before 1.2.0 the elements are named SRS and may hold several codes separated by
     * spaces.
     *
     * @param crsList CRS list, such as "EPSG:4326" or "CRS:84"
     */
    public final void getCRS(List<String> crsList) {
        if (parent != null) {
            // Recursing before adding puts the root's codes first and lets the duplicate check
            // drop a code that a child repeats.
            parent.getCRS(crsList);
        }
        String name = version.before(WMSVersion.V120) ? "SRS" : "CRS";
        for (String value : XMLUtil.getChildValues(element, name)) {
            // Splitting on whitespace handles several codes in one element, as in an SRS element
            // before 1.2.0 holding "EPSG:4326 EPSG:31370". Leading whitespace yields an empty
            // first string, which the length check drops. With that parent and a child listing
            // EPSG:31370, the list ends as EPSG:4326, EPSG:31370.
            for (String crs : value.split("\\s+")) {
                if (crs.length() > 0 && !crsList.contains(crs)) {
                    crsList.add(crs);
                }
            }
        }
    }

    /**
     * Adds the bounding boxes of the layer and of its parents to the given list; a box of the
     * layer replaces a box of its parent in the same CRS.
     *
     * @param boxes Bounding box list
     */
    public final void getBoundingBoxes(List<WMSBoundingBox> boxes) {
        if (parent != null) {
            // Parent boxes go in first so that the layer's own boxes, added after, can replace
            // them.
            parent.getBoundingBoxes(boxes);
        }
        Element geographic = XMLUtil.getChild(element,
                version.before(WMSVersion.V120) ? "LatLonBoundingBox" : "EX_GeographicBoundingBox");
        if (geographic != null) {
            WMSBoundingBox.add(boxes, new WMSGeographicBoundingBox(geographic, version));
        }
        for (Element box : XMLUtil.getChildren(element, "BoundingBox")) {
            WMSBoundingBox.add(boxes, new WMSBoundingBoxCRS(box, version, crsPreferences));
        }
    }

    /**
     * Returns the bounds of the layer in a CRS, in the axis order of TorviBex
     *
     * @param crs TorviBex CRS code, such as "4326"
     * @return Bounds, or null if the layer has no bounding box in that CRS
     */
    public final SpatialBounds getBoundsForCRS(String crs) {
        List<WMSBoundingBox> boxes = new ArrayList<WMSBoundingBox>();
        // The combined list is rebuilt from the element chain on every call.
        getBoundingBoxes(boxes);
        WMSBoundingBox box = WMSBoundingBox.find(boxes, crs);
        if (box == null) {
            return null;
        }
        // The limits of a geographic box are always longitude and latitude; those of a box in a
        // CRS follow the axis order of the CRS for the version.
        if (box instanceof WMSBoundingBoxCRS && CRSUtil.isAxisOrderReversed(version, crs, crsPreferences)) {
            double[] limits = box.getLimits();
            // Reversed order swaps the first two limits and the last two, so the first value read
            // in each pair becomes the second axis.
            return SpatialBounds.fromXY(limits[1], limits[0], limits[3], limits[2]);
        }
        return box.getBounds();
    }

}
