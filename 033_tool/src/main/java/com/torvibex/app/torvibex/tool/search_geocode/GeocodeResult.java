/*
 * Holds one geocode hit: a type tag, a display name, a coordinate and optional bounds, all set
 * once in the constructor with no setters.
 */
package com.torvibex.app.torvibex.tool.search_geocode;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

public class GeocodeResult {
    private String type;
    private String name;
    private CRSCoordinate coordinate;
    private CRSSpatialBounds bounds;

    public GeocodeResult(String type, String name, CRSCoordinate coordinate,  CRSSpatialBounds bounds) {
        this.type = type;
        this.name = name;
        this.coordinate = coordinate;
        this.bounds = bounds;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public CRSCoordinate getCoordinate() {
        return coordinate;
    }

    public CRSSpatialBounds getBounds() {
        return bounds;
    }

    /**
     * Transforms on every call; the coordinate must not be null, since it is used without a check.
     */
    public Coordinate getCoordinateInCRS(String crs) {
        return coordinate.transformTo(crs).getCoordinate();
    }

    /**
     * Null bounds give null here rather than a transformed box.
     */
    public SpatialBounds getBoundsInCRS(String crs) {
        if (bounds == null)
            return null;
        return bounds.transformTo(crs).getBounds();
    }

}
