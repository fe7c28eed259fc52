/*
 * Holds the per-viewer ViewerMeasurements that describe one measured point. Subclasses turn these
 * into a single position and error estimate in getPosition. The static getMeasurements gathers the
 * entries belonging to one viewer across several points.
 */
package com.torvibex.orbitx.uif.viewer.measure2;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbitx.uif.viewer.MapViewer;

import java.util.ArrayList;

public abstract class PointMeasurement {

    protected ArrayList<ViewerMeasurement> measurements = new ArrayList<ViewerMeasurement>();

    // -------------------------------------------------------------------------------------------
    //
    // ArrayList Methods
    //
    // -------------------------------------------------------------------------------------------
    public int size() {
        return measurements.size();
    }

    public ViewerMeasurement get(int i) {
        return measurements.get(i);
    }

    /**
     * With replace set, the first entry whose viewer is the same object as the new one's viewer is
     * overwritten. With no match, or with replace off, the new measurement is appended, so one
     * viewer can hold several entries.
     */
    public void add(ViewerMeasurement newViewerMeasurement, boolean replace) {

        if (replace) {

            for (int i = 0; i < measurements.size(); i++) {

                if (measurements.get(i).getViewer() == newViewerMeasurement.getViewer()) {

                    measurements.set(i, newViewerMeasurement);
                    return;

                }

            }

        }

        measurements.add(newViewerMeasurement);

    }

    public void clear() {
        measurements.clear();
    }

    /**
     * A null viewer clears everything. Otherwise entries are removed by viewer identity, iterating
     * backwards so each removal does not shift indices that have not been visited yet.
     */
    public void clear(MapViewer viewer) {
        if (viewer == null) {
            measurements.clear();
        } else {
            for (int j = measurements.size() - 1; j >= 0; j--) {
                if (measurements.get(j).getViewer() == viewer)
                    measurements.remove(j);
            }
        }
    }

    /**
     * Writes the result into position and error and returns whether a position could be
     * determined.
     */
    public abstract boolean getPosition(String targetProjection, OPoint3D position, OPoint3D error);

    /**
     * Matches viewers by identity and keeps the order of points and then entries. A null array
     * yields an empty array, never null.
     */
    public static ViewerMeasurement[] getMeasurements(PointMeasurement[] pointMeasurementList, MapViewer viewer) {

        ArrayList<ViewerMeasurement> viewerMeasurementList = new ArrayList<ViewerMeasurement>();

        if (pointMeasurementList != null) {

            for (PointMeasurement o : pointMeasurementList) {

                for (int i = 0; i < o.size(); i++) {

                    ViewerMeasurement m = o.get(i);
                    if (m.getViewer() == viewer)
                        viewerMeasurementList.add(m);

                }

            }

        }

        return viewerMeasurementList.toArray(new ViewerMeasurement[0]);

    }

}
