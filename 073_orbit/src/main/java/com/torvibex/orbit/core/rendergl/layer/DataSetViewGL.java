package com.torvibex.orbit.core.rendergl.layer;

import com.torvibex.orbit.system.viewer.IMapViewer;

import java.util.ArrayList;
import java.util.List;

/**
 * OpenGL based renderer views.
 * <p/>
 * The data-set view provides access to view layers.
 * </p>
 */
public class DataSetViewGL {
    /** Data-set associated with this view */
    protected DataSetGL dataSet;

    /** Viewer associated with this view */
    protected IMapViewer viewer;

    /** List of view layers */
    protected ArrayList<ViewLayer> layers;

    /** True if closed */
    protected boolean closed;

    /**
     * Encapsulate a viewlayer inside in a data-set view
     * @param dataSet associated data-set
     * @param viewer associated viewer
     * @param viewLayer viewer layer
     */
    public static DataSetViewGL wrapLayer(DataSetGL dataSet, IMapViewer viewer, ViewLayer viewLayer)
    {
        // A null layer yields no view rather than an empty one.
        if(viewLayer==null) return null;
        DataSetViewGL wrapped = new DataSetViewGL(dataSet, viewer);
        // addLayer also points the layer back at the new view.
        wrapped.addLayer(viewLayer);
        return wrapped;
    }

    /**
     * Create a layer view
     * @param dataSet associated data-set
     * @param viewer associated viewer
     */
    public DataSetViewGL(DataSetGL dataSet, IMapViewer viewer)
    {
        this.dataSet = dataSet;
        this.viewer = viewer;
        this.layers = new ArrayList<ViewLayer>();
        this.closed = false;
    }

    /** Close this resource */
    public void close() {
        // Only sets the flag; layers stay in the list and are not closed.
        closed = true;
    }

    /** Return true if closed */
    public boolean isClosed() {
        return closed;
    }

    ////////////////////////////////////////////////////////////////////////////
    // ASSOCIATES
    ////////////////////////////////////////////////////////////////////////////

    /** Get dataset associated with this view */
    public DataSetGL getDataSet() {
        return dataSet;
    }

    /** Get viewer associated with view */
    public IMapViewer getViewer() {
        return viewer;
    }

    ////////////////////////////////////////////////////////////////////////////
    // VIEW LAYERS
    ////////////////////////////////////////////////////////////////////////////

    /** Return number of layers */
    public int getLayerCount() {
        return layers.size();
    }

    /** Get one layer */
    public ViewLayer getLayer(int index) {
        // Throws IndexOutOfBoundsException outside 0..getLayerCount()-1.
        return layers.get(index);
    }

    /** Get current list of view layers */
    public ArrayList<ViewLayer> listLayers() {
        // Returns the live list, not a copy: changes made through it alter this view, and layers
        // added that way get no back-reference.
        return layers;
    }

    /** Add a list of view layers */
    public void addLayers(List<ViewLayer> vls) {
        // A null list throws NullPointerException; layers are added in list order.
        for(ViewLayer vl : vls)
            addLayer(vl);
    }
    
    /** Add a view layer */
    public void addLayer(ViewLayer vl) {
        // The back-reference is set before the add; a null layer throws here and leaves the list
        // unchanged.
        vl.setDataSetView(this);
        layers.add(vl);
    }

    /** Remove a view layer */
    public void removeLayer(ViewLayer vl) {
        // The removed layer still references this view.
        layers.remove(vl);
    }

    /** Remove all view layers */
    public void clearLayers() {
        layers.clear();
    }
}
