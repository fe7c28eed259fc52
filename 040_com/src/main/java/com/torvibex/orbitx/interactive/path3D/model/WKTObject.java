/*
 * Holds a geometry as Well-Known Text together with the code of its CRS, both fixed at
 * construction and handed back unchanged by the two getters. Nothing here parses or checks either
 * string.
 */
package com.torvibex.orbitx.interactive.path3D.model;

/**
 * A geometry given as Well-Known Text together with the code of its CRS, as a fence boundary is
 * handed to a delivery.
 */
public final class WKTObject {
    private final String wkt;
    private final String crs;

    /**
     * @param wkt Well-Known Text of the geometry
     * @param crs code of the CRS of the geometry
     */
    public WKTObject(String wkt, String crs) {
        this.wkt = wkt;
        this.crs = crs;
    }

    public String getWKT() {
        return wkt;
    }

    public String getCRS() {
        return crs;
    }
}
