/*
 * Wraps a layer's TileMatrixSetLink, naming the tile matrix set it uses and the optional per-level
 * tile ranges nested under TileMatrixSetLimits. findTileMatrixLimits searches the list built by
 * getTileMatrixLimits, so each lookup rebuilds all the wrappers from the DOM.
 */
package com.torvibex.plugin.wmts.model;

import com.torvibex.plugin.wsc.model.WSCVersion;
import com.torvibex.plugin.wsc.util.XMLUtil;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class WMTSTileMatrixSetLink {

    private Element element;
    private WSCVersion version;

    public WMTSTileMatrixSetLink(Element element, WSCVersion version) {
        this.element = element;
        this.version = version;
    }

    public Element getElement() {
        return (element);
    }

    public WSCVersion getVersion() {
        return (version);
    }

    public String getTileMatrixSetIdentifier() {
        return (XMLUtil.getChildValue(element, "TileMatrixSet"));
    }

    public WMTSTileMatrixLimits findTileMatrixLimits(String identf) {
        ArrayList<WMTSTileMatrixLimits> limits;

        limits = getTileMatrixLimits();
        for (WMTSTileMatrixLimits limit : limits) {
            // identf must not be null, because equals is called on it. The first limit whose
            // TileMatrix text equals it exactly, case included, is returned, and null is returned
            // when none matches.
            if (identf.equals(limit.getTileMatrix())) {
                return (limit);
            }
        }
        return (null);
    }

    public ArrayList<WMTSTileMatrixLimits> getTileMatrixLimits() {
        ArrayList<WMTSTileMatrixLimits> limits;
        Element child;

        limits = new ArrayList<WMTSTileMatrixLimits>();
        child = XMLUtil.getChild(element, "TileMatrixSetLimits");
        // Without a TileMatrixSetLimits child the list is empty, so findTileMatrixLimits returns
        // null for any identifier.
        if (child == null) {
            return (limits);
        }

        for (Element limit : XMLUtil.getChildren(child, "TileMatrixLimits")) {
            limits.add(new WMTSTileMatrixLimits(limit, version));
        }
        return (limits);
    }
}
