/*
 * Makes a map view follow data changes: whenever it is told that a data set has changed, it asks
 * the viewport given at construction to render again. The data set passed to changedDataSet is not
 * inspected, so every change causes the same full render call.
 */
package com.torvibex.app.ext.panorama.util;

import com.torvibex.orbit.system.client.AbstractDataSetListener;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;

/**
 * Re-renders the map-canvas when a data set changes.
 */
public final class MapCanvasUpdater extends AbstractDataSetListener {

    //**************************************************************************
    //** Immutables
    //**************************************************************************

    private I_ViewportComponent viewport;

    //**************************************************************************
    //** Constructor
    //**************************************************************************

    public MapCanvasUpdater(I_ViewportComponent viewport) {
        this.viewport=viewport;
    }

    //**************************************************************************
    //** Event handling
    //**************************************************************************

    @Override
    public final void changedDataSet(I_DataSet dataSet) {
        // A null viewport passed to the constructor turns every change notification into a no-op
        // instead of a NullPointerException.
        if (this.viewport!=null) {
            this.viewport.render(true);
        }
    }
}
