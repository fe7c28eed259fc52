package com.torvibex.orbit.core.rendergl.layer;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.system.viewer.IMapViewer;
import com.torvibex.tool.Numbers;

import java.util.ArrayList;

/**
 * OpenGL based renderer.
 * <p/>
 * The data-set is the data-set currently processed, it is providing access 
 * to all data-set views.
 * </p>
 */
public class DataSetGL {
    /** Source file name */
    protected String fileName;

    /** CRS type of source data-set, null to use viewer CRS */
    protected String fileCRS;

    /** Rectangle bounds of source data-set, in file CRS, null if not known */
    protected SpatialBounds fileBounds;


    /** CRS type of current data coordinates, null if unspecified */
    protected String displayCRS;

    /** True if currently loading data */
    protected boolean loadingData;

    /** Size of loaded data, in bytes */
    protected long dataLoadSize;

    /** User data model for layer type (custom stuff, typic reader) */
    protected Object dataModel;

    /** User context information for layer type (static stuff, typic parsing context) */
    protected Object context;

    /** List of layer views */
    protected ArrayList<DataSetViewGL> views;

    /** True if closed */
    protected boolean closed;

    /**
     * Create a layer
     * @param fileName name of layer file
     */
    public DataSetGL(String fileName)
    {
        // Starts with no CRS, bounds, model or views; a null fileCRS means the viewer CRS applies.
        this.fileName = fileName;
        this.fileCRS = null;
        this.fileBounds = null;
        this.displayCRS = null;
        this.loadingData = false;
        this.dataLoadSize = 0;
        this.dataModel = null;
        this.context = null;
        this.views = new ArrayList<DataSetViewGL>();
        this.closed = false;
    }

    /** Close this resource */
    public void close() {
        // close all views
        for (DataSetViewGL v : views) {
            // Each view is closed before the list is emptied and the flag is set, so no closed
            // view stays reachable from this data-set.
            v.close();
        }
        views.clear();

        // now close
        closed = true;
    }

    /** Return true if closed */
    public boolean isClosed() {
        return closed;
    }

    ////////////////////////////////////////////////////////////////////////////
    // MAIN DATA FUNCTIONS
    ////////////////////////////////////////////////////////////////////////////

    /** Get name of layer file */
    public String getFileName() {
        return fileName;
    }

    /** Get CRS of source data-set, null if unspecified */
    public String getFileCRS() {
        return fileCRS;
    }

    /** Set CRS of source data-set */
    public void setFileCRS(String crs) {
        fileCRS = crs;
    }

    /** Get CRS bounds of source data-set in source data CRS, null if unspecified */
    public SpatialBounds getFileBounds() {
        return fileBounds;
    }

    /** Set CRS bounds of source data-set in source data CRS */
    public void setFileBounds(SpatialBounds bounds) {
        fileBounds = bounds;
    }

    /** Get CRS of display data, null if unspecified */
    public String getDisplayCRS() {
        return displayCRS;
    }

    /** Set CRS of display data */
    public void setDisplayCRS(String crs) {
        displayCRS = crs;
    }

    /** Return true if currently loading data */
    public boolean isLoadingData() {
        return loadingData;
    }

    /** Set loading data status */
    public void setLoadingData(boolean isLoading) {
        loadingData = isLoading;
    }

    /** Get size in bytes of loaded data */
    public long getDataLoadSize() {
        return dataLoadSize;
    }

    /** Add to size in bytes of loaded data */
    public void addDataLoadSize(long added) {
        // Sizes accumulate across calls; the total goes through Numbers.addLong rather than a
        // plain sum.
        dataLoadSize = Numbers.addLong(dataLoadSize, added);
    }

    /** Get user data model associated with layer render */
    public Object getDataModel() {
        return dataModel;
    }

    /** Set user data model associated with layer render */
    public void setDataModel(Object model) {
        dataModel = model;
    }

    /** Get user context information associated with layer render */
    public Object getContext() {
        return context;
    }

    /** Set user context information associated with layer render */
    public void setContext(Object context) {
        this.context = context;
    }

    ////////////////////////////////////////////////////////////////////////////
    // VIEW FUNCTIONS
    ////////////////////////////////////////////////////////////////////////////

    /** Return number of views */
    public int getViewCount() {
        return views.size();
    }

    /** Return view by its index */
    public DataSetViewGL getViewWithIndex(int index) {
        // Throws IndexOutOfBoundsException when index is outside 0..getViewCount()-1.
        return views.get(index);
    }
    
    /** Add layer view */
    public void addView(DataSetViewGL view) {
        // There is no duplicate check, so adding the same view twice lists it twice.
        views.add(view);
    }

    /** Remove layer view */
    public void removeView(DataSetViewGL view) {
        // Removes only the first matching entry, and does not close the view.
        views.remove(view);
    }

    /** Clear all layer views */
    public void clearViews() {
        // Views are dropped without being closed, unlike close().
        views.clear();
    }

    /** Find a view associated to a viewer, null if none */
    public DataSetViewGL findView(IMapViewer viewer) {
        // Viewers are matched by identity (==), not equals(); a null viewer never matches.
        if(viewer==null)
            return null;
        for(int i=0; i<views.size(); i++) {
            if(views.get(i).getViewer()==viewer)
                return views.get(i);
        }
        return null;
    }

    /** Find or create view for viewer */
    public DataSetViewGL getView(IMapViewer viewer, boolean create) throws Exception {
        // Uses the same identity lookup as findView, so an existing view is returned without
        // asking any driver.
        if(viewer==null) return null;
        for(int i=0; i<views.size(); i++) {
            if(views.get(i).getViewer()==viewer)
                return views.get(i);
        }
        if(!create)
            return null;
        // The first registered driver that accepts the file name builds the view; its exceptions
        // propagate and leave the list unchanged.
        DataSetViewGL v = DriverFactoryGL.createView(this, viewer);
        // A null result is not stored, so a later call with create=true asks the drivers again.
        if(v==null) return null;
        views.add(v);
        return v;
    }
}
