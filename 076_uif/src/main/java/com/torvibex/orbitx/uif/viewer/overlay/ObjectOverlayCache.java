/*
 * Holds, per viewer, each dataset's objects found near one view origin, already transformed into
 * the view CRS, so buffered rendering and selection can skip refiltering on every repaint. All
 * entries share one centre coordinate and one distance. A call with a different coordinate or
 * distance clears every entry before fetching. Entries are matched by dataset identity, and
 * ObjectOverlay drops them when a dataset is closed or changed.
 */
package com.torvibex.orbitx.uif.viewer.overlay;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.filter.ext.AreaFilter;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewTransform;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.generic.Pair;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

final class ObjectOverlayCache {
    private CRSCoordinate cachedCoordinate;
    private double cachedDistance;
    private ArrayList<Pair<I_DataSet, ObjectWrapper[]>> entries = new ArrayList<Pair<I_DataSet, ObjectWrapper[]>>();

    private void reset() {
        entries.clear();
        cachedCoordinate = null;
        cachedDistance = 0;
    }

    final void removeEntry(I_DataSet dataSet) {
        for (Pair<I_DataSet, ObjectWrapper[]> pair : entries) {
            // Datasets are matched by identity, not equals. Returning right after remove stops the
            // loop from going on over the changed list.
            if (pair.getElement0() == dataSet) {
                entries.remove(pair);
                return;
            }
        }
    }

    /**
     * Returns the stored array for the dataset, or filters the dataset by a box around the
     * coordinate, wraps and transforms the hits, stores them and returns them.
     */
    final ObjectWrapper[] getWrappers(CRSCoordinate coordinate, double distance, I_DataSet dataSet) throws Exception {
        if (cachedCoordinate != null && !coordinate.isEqual(cachedCoordinate)) {
            reset();
        }

        if (distance != cachedDistance) {
            reset();
        }

        for (Pair<I_DataSet, ObjectWrapper[]> pair : entries) {
            if (pair.getElement0() == dataSet) {
                return pair.getElement1();
            }
        }

        cachedCoordinate = coordinate.copy();
        cachedDistance = distance;
        String dataSetCRS = dataSet.getDataSetDescription().getCRS();
        String coordinateCRS = coordinate.getCRS();
        CoordinateTransform transform = ViewTransform.create(dataSetCRS, coordinateCRS);
        SpatialBounds bounds = SpatialBounds.fromCoordinate(
                        coordinate.getCoordinate(),
                        distance,
                        distance,
                        distance
        );

        // The box is built in the view CRS around the origin, then converted to the dataset CRS
        // for the area filter.
        bounds.transform(transform, true);
        ObjectHolder[] objects = dataSet.filterObjects(new AreaFilter(dataSetCRS, bounds));
        ObjectWrapper[] transformed = ObjectWrapper.transform(ObjectWrapper.create(dataSet.getOrbitClient(),
                        objects), transform);
        // Only fetches of more than 100 objects are logged.
        if (objects.length > 100) {
            Message.print(
                    "ObjectOverlayCache",
                    "Fetched " + objects.length + " objects from '" + dataSet.getDataSetName() + "' (to CRS " +
                                    coordinateCRS + ")"
            );
        }

        entries.add(new Pair<I_DataSet, ObjectWrapper[]>(dataSet, transformed));
        return transformed;
    }
}
