/*
 * Provides a bounding box whose CRS is fixed at epsg:4326 whatever its attributes say, so
 * WSCBoundingBox.add and find key it as that CRS.
 */
package com.torvibex.plugin.wsc.model;

import org.w3c.dom.Element;

public final class WSCWGS84BoundingBox extends WSCBoundingBox {

    public WSCWGS84BoundingBox(Element element, WSCVersion version) {
        super(element, version);
    }

    @Override
    public final String getCRS() {
        return "epsg:4326";
    }
}
