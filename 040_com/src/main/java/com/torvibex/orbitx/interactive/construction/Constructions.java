/*
 * Holds the shared 2D coordinate model and creates the construction legend and construction
 * objects. createLegend hands one Legend to the point, line and circle kinds so each can add its
 * setup. createObject sends a type ID to the first kind that claims it, checking points, then
 * lines, then circles.
 */
package com.torvibex.orbitx.interactive.construction;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;

public final class Constructions {

    /**
     * Coordinate model
     */
    public final static CoordinateModel COORDINATE_MODEL = CoordinateModel.CM_2D;

    /**
     * Creates the construction legend
     * @return Legend
     */
    static Legend createLegend() {

        // Points and Lines keep this same instance in static fields, so their later colour and
        // size setters change it.
        Legend legend = Legend.create();

        Points.registerLegend(legend);
        Lines.registerLegend(legend);
        Circles.setLegend(legend);

        return legend;
    }

    /**
     * Creates a construction object
     * @param objectId Object ID
     * @param typeId Type ID
     * @param spatialObject Geometry
     * @return Object
     */
    public final static SpatialInformationObject createObject(long objectId, int typeId, SpatialObject spatialObject) {

        if (Points.hasType(typeId))
            return Points.createPointObject(objectId, typeId, spatialObject);

        if (Lines.hasType(typeId))
            return Lines.createLineObject(objectId, typeId, spatialObject);

        if (Circles.hasType(typeId))
            return Circles.createObject(objectId, typeId, spatialObject);

        // Any type ID that none of the three kinds claims ends here.
        throw new IllegalArgumentException("Constructions : Unknown construction object type " + typeId);
    }
}
