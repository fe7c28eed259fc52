/*
 * Groups feature coordinates by handle key and places one handle at the centre of each group's
 * bounds. The handle is then given a cube of bounds for hit testing.
 */
package com.torvibex.app.ext.parallel_extraction.manager;

import com.torvibex.app.ext.parallel_extraction.model.FeatureCoordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The handles a feature point (or a group of them) is moved by in the slice viewer: one point per
 * key, "line_id_" + line id for a point without group, the group id for a group (the centre of its
 * points). These keys are the ids ParallelExtractionDataType.updatePositionAfterDetection takes.
 */
public final class MoveDetectorManager {

    private MoveDetectorManager() {
    }

    public static HashMap<String, SpatialPoint> getSpatialPoints(ArrayList<FeatureCoordinate> featureCoordinates) {
        HashMap<String, SpatialBounds> boundsByKey = new HashMap<>();
        for (FeatureCoordinate fc : featureCoordinates) {
            String key = fc.getGroupId() == 0 ? "line_id_" + fc.getLineId() : "" + fc.getGroupId();
            SpatialBounds bounds = boundsByKey.get(key);
            if (bounds == null) {
                bounds = new SpatialBounds();
                boundsByKey.put(key, bounds);
            }
            // The handle is the centre of the bounding box, not the mean: x values 0, 2 and 10
            // give 5.
            bounds.addCoordinate(fc.getCoordinate());
        }
        HashMap<String, SpatialPoint> points = new HashMap<>();
        for (String key : boundsByKey.keySet()) {
            points.put(key, SpatialPoint.create(CoordinateModel.CM_3D, boundsByKey.get(key).getCenter3D()));
        }
        return points;
    }

    /**
     * The bounds of the handle: the point with the margin (in units of the CRS) on every side.
     */
    public static SpatialBounds getSpatialBounds(String crs, SpatialPoint point, double margin) {
        // A cube of side 2 × margin centred on the handle's first coordinate.
        return SpatialBounds.fromCoordinate(point.getCoordinate(0), margin, margin, margin);
    }
}
