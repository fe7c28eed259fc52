package com.torvibex.orbitx.uif.viewport.standard;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.display.DisplayHotspot;
import com.torvibex.orbit.core.render.display.DisplayHotspotHandlerMap2D;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBoxManager;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.util.ChildWindow;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * This class defines a basic function group containing the standard tools
 * for manipulating the view of the system (zoom, pan, select, print, ...),
 * plus any extra functions registered on it.
 * 
 * It also dispatches the display hotspot events of the view overlay to the
 * registered hotspot handlers.
 */
public final class StandardFunctionGroup implements ViewportFunctionGroup {
    /**
     * The function group name
     */
    public final static String NAME = "StandardFunctionGroup";
    /**
     * The manager
     */
    private ViewportFunctionManager manager;
    /**
     * A reference for the data set list in the current activated
     * view.
     */
    private DataSetList dataSetList;
    private ZoomInFunction zoomInFunction;
    private ZoomOutFunction zoomOutFunction;
    private PanFunction panFunction;
    private ZoomSmartFunction zoomSmartFunction;
    private ZoomDataSetFunction zoomDataSetFunction;
    private ZoomDataSetsFunction zoomDataSetsFunction;
    private ZoomHistoryFunction zoomHistoryFunction;
    private BackgroundColorFunction backgroundColorFunction;
    private SelectFunction selectFunction;
    private PrintFunction printFunction;
    private ExportViewFunction exportViewFunction;
    private CopyViewFunction copyViewFunction;
    private ColorDropperFunction colorDropperFunction;
    private RotateViewFunction rotateViewFunction;
    
    /**
     * A set of extra functions registered on the group.
     */
    private ArrayList<ViewportFunction> functions;
    

    /**
     * Data set and model definition used when creating new objects.
     */
    private I_DataSet newObjectDataSet;
    private ModelDefinition newObjectModel;



    /**
     * Creates a new function group
     * @param manager to be used for managing the creation and delete of
     * functions and access functions on it
     * @param dataSetList to be used for multiple functions from the group.
     */
    public StandardFunctionGroup(ViewportFunctionManager manager, DataSetList dataSetList) {
        this.manager = manager;
        this.dataSetList = dataSetList;
        
        //Add the standard group of functions available when a group is created.
        this.displayHotspotHandlers = new ArrayList<DisplayHotspotHandlerMap2D>();
        // Every standard function is created once here, so its getter never returns null. They all
        // take this group as their owner.
        this.panFunction = new PanFunction(this, null);
        this.zoomInFunction = new ZoomInFunction(this, this.manager.getViewportComponent(), null, null);
        this.zoomOutFunction = new ZoomOutFunction(this, this.manager.getViewportComponent(), null, null);
        this.zoomSmartFunction = new ZoomSmartFunction(this, this.manager.getViewportComponent(), null);
        this.zoomDataSetFunction = new ZoomDataSetFunction(this, this.manager.getViewportComponent(), this.dataSetList);
        this.zoomDataSetsFunction = new ZoomDataSetsFunction(this, this.manager.getViewportComponent(), this.dataSetList);
        this.zoomHistoryFunction = new ZoomHistoryFunction(this, this.manager.getViewportComponent());
        this.backgroundColorFunction = new BackgroundColorFunction(this, this.manager.getViewportComponent(), null);
        this.selectFunction = new SelectFunction(this, this.manager.getViewportComponent(), this.dataSetList, null, null);
        this.printFunction = new PrintFunction(this, this.manager.getViewportComponent(), this.dataSetList);
        this.exportViewFunction = new ExportViewFunction(this, this.manager.getViewportComponent());
        this.copyViewFunction = new CopyViewFunction(this, this.manager.getViewportComponent());
        this.colorDropperFunction = new ColorDropperFunction(this, this.manager.getViewportComponent());
        this.rotateViewFunction = new RotateViewFunction(this, this.manager.getViewportComponent(), null);
        // Extra functions start empty and are only added through addFunction.
        this.functions = new ArrayList<ViewportFunction>();
    }
    
    /*
     ***************************************************************
     * Display hotspot handling.
     ***************************************************************
     */
    
    /**
     * List of display hotspot handlers registered on the function group
     * to detect events produced by this objects on the map.
     */
    private List<DisplayHotspotHandlerMap2D> displayHotspotHandlers;
    /**
     * Current hotspot object for this function group.
     */
    private DisplayHotspot displayHotspot;
    

    
    /**
     * Add a new handler for hotspot events on this function group.
     * @param handler the new handler to be added.
     */
    public final void addDisplayHotspotHandler(DisplayHotspotHandlerMap2D handler) {
        // Duplicates are not checked, so a handler added twice is notified twice.
        this.displayHotspotHandlers.add(handler);
    }
    /**
     * Remove any display hotspot handler from the function group.
     * @param handler the handler to be removed.
     */
    public final void removeDisplayHotspotHandler(DisplayHotspotHandlerMap2D handler) {
        // Removes only the first occurrence of a handler added more than once.
        this.displayHotspotHandlers.remove(handler);
    }
    /**
     * Notify that a hotspot has been entered for a display handler.
     * @param hotspot The hotspot object where the move has ocurred.
     */
    private void notifyHotspotEntered(DisplayHotspot hotspot) {
        // A null hotspot produces no notification.
        if (hotspot == null) {
            return;
        }
        // Iterates over a snapshot, so a handler may add or remove handlers from inside its
        // callback without breaking the loop.
        for (DisplayHotspotHandlerMap2D handler : this.displayHotspotHandlers.toArray(new DisplayHotspotHandlerMap2D[0])) {
            handler.mouseEnteredMap2D(hotspot);
        }
    }
    /**
     * Notify that a hotspot has been exited for a display handler.
     */
    private void notifyHotspotExited() {
        for (DisplayHotspotHandlerMap2D handler : this.displayHotspotHandlers.toArray(new DisplayHotspotHandlerMap2D[0])) {
            handler.mouseExitedMap2D();
        }
    }
    
    /*
     ***************************************************************
     * Specialized methods for accessing to each of the standard
     * functions of the group.
     ***************************************************************
     */
    
    /**
     * Access to the pan function.
     * @return the pan function
     */
    public final PanFunction getPanFunction() {
        return this.panFunction;
    }

    /**
     * Access to the zoom function.
     * @return the zoom in function
     */
    public final ZoomInFunction getZoomInFunction() {
        return this.zoomInFunction;
    }

    /**
     * Access to the zoom out function.
     * @return the zoom out function
     */
    public final ZoomOutFunction getZoomOutFunction() {
        return this.zoomOutFunction;
    }

    /**
     * Access to the zoom smart function.
     * @return the zoom smart function
     */
    public final ZoomSmartFunction getZoomSmartFunction() {
        return this.zoomSmartFunction;
    }

    /**
     * Access to the zoom data set function.
     * @return the zoom data set function
     */
    public final ZoomDataSetFunction getZoomDataSetFunction() {
        return this.zoomDataSetFunction;
    }

    /**
     * Access to the zoom data sets function.
     * @return the zoom data sets function
     */
    public final ZoomDataSetsFunction getZoomDataSetsFunction() {
        return this.zoomDataSetsFunction;
    }

    /**
     * Access to the zoom history function.
     * @return the zoom history function
     */
    public final ZoomHistoryFunction getZoomHistoryFunction() {
        return this.zoomHistoryFunction;
    }

    /**
     * Access to the background color function.
     * @return the background color function
     */
    public final BackgroundColorFunction getBackgroundColorFunction() {
        return this.backgroundColorFunction;
    }

    /**
     * Access to the select function
     * @return the select function.
     */
    public final SelectFunction getSelectFunction() {
        return this.selectFunction;
    }
    
    /**
     * Access to the print Function
     * @return the print function
     */
    public final PrintFunction getPrintFunction() {
        return this.printFunction;
    }
    
    /**
     * Access to the export view Function
     * @return the export view function
     */
    public final ExportViewFunction getExportViewFunction() {
        return this.exportViewFunction;
    }
    
    /**
     * Access to the copy view Function
     * @return the copy view function
     */
    public final CopyViewFunction getCopyViewFunction() {
        return this.copyViewFunction;
    }
    
    /**
     * Access to the color dropper function
     * @return the color dropper function
     */
    public final ColorDropperFunction getColorDropperFunction() {
        return this.colorDropperFunction;
    }
    
    /**
     * Access to the rotate view function
     * @return the rotate view function
     */
    public final RotateViewFunction getRotateViewFunction() {
        return this.rotateViewFunction;
    }
    
    /*
     ***************************************************************
     * Function registration and ViewportFunctionGroup interface.
     ***************************************************************
     */

    /**
     * Register a new function to the group.
     * @param function the new function.
     */
    public final void addFunction(ViewportFunction function) {
        // Null is ignored. Duplicates are kept, so a function added twice is enabled and closed
        // twice.
        if (function != null) {
            this.functions.add(function);
        }
    }

    /**
     * Remove a registered function from the group.
     * @param function the function to be removed
     */
    public final void removeFunction(ViewportFunction function) {
        if (function != null) {
            // Removes only the first occurrence.
            this.functions.remove(function);
        }
    }

    @Override
    public final ViewportFunctionManager getManager() {
        return this.manager;
    }

    @Override
    public final String getName() {
        return StandardFunctionGroup.NAME;
    }

    @Override
    public final ViewportFunction[] getFunctions() {
        // The standard functions come first in a fixed order, then the extras in registration
        // order. A new array is built on every call, so changing it does not affect the group.
        ArrayList<ViewportFunction> list;
        list = new ArrayList<ViewportFunction>();
        list.add(this.panFunction);
        list.add(this.zoomInFunction);
        list.add(this.zoomOutFunction);
        list.add(this.zoomSmartFunction);
        list.add(this.zoomDataSetFunction);
        list.add(this.zoomDataSetsFunction);
        list.add(this.zoomHistoryFunction);
        list.add(this.backgroundColorFunction);
        list.add(this.selectFunction);
        list.add(this.printFunction);
        list.add(this.exportViewFunction);
        list.add(this.copyViewFunction);
        list.add(this.colorDropperFunction);
        list.add(this.rotateViewFunction);
        list.addAll(this.functions);
        return list.toArray(new ViewportFunction[0]);
    }

    @Override
    public final void setEnabled(boolean isEnabled) {
        // Also applies to the extra registered functions.
        for (ViewportFunction function : this.getFunctions()) {
            function.setEnabled(isEnabled);
        }
    }

    @Override
    public final DataSetEditor getDataSetEditor() {
        // This group has no data set editor, handle box manager or tool bar, so callers get null
        // from these three methods.
        return null;
    }

    @Override
    public final HandleBoxManager getHandleBoxManager() {
        return null;
    }

    @Override
    public final ChildWindow getToolBar() {
        return null;
    }

    @Override
    public final void close() {
        // Closes the extras too, but they stay registered in the group.
        for (ViewportFunction function : this.getFunctions()) {
            function.close();
        }
    }

    @Override
    public final boolean hasDisplayHotspot() {
        DisplayHotspot hotspot;
        hotspot = this.displayHotspot;
        if (hotspot == null) {
            return false;
        }
        // True only if at least one handler accepts the current hotspot. With no handlers this is
        // always false.
        for (DisplayHotspotHandlerMap2D handler : this.displayHotspotHandlers.toArray(new DisplayHotspotHandlerMap2D[0])) {
            if (handler.acceptHotspotMap2D(hotspot)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void findDisplayHotspot(MouseEvent e) {
        DisplayHotspot hotspot;
        String id;
        id = null;
        // The previous hotspot is remembered by its identifier string. A different object with the
        // same identifier therefore counts as the same hotspot and does not fire enter again.
        if (this.displayHotspot != null) {
            id = this.displayHotspot.getIdentifier().toString();
        }
        // Cleared first, so every return path leaves either the newly found hotspot or null.
        this.displayHotspot = null;
        // A null event counts as the mouse leaving. Exit fires only if a hotspot was current.
        if (e == null) {
            if (id != null) {
                this.notifyHotspotExited();
            }
            return;
        }
        DisplayHotspotList hotspotList = this.manager.getViewportComponent().getViewOverlayHotspotList();

        // Without a hotspot list nothing can be under the mouse, so this is handled like leaving
        // the hotspot.
        if (hotspotList != null) {
            //look for a view overlay hotspot under the mouse position.
            hotspot = hotspotList.find(e.getX(), e.getY());
            if (hotspot == null) {
                if (id != null) {
                    this.notifyHotspotExited();
                }
                return;
            }
            this.displayHotspot = hotspot;
            // Enter fires only when the hotspot changes. Moving straight from one hotspot to
            // another fires enter with no exit in between.
            if (id == null || !hotspot.getIdentifier().toString().equals(id)) {
                this.notifyHotspotEntered(this.displayHotspot);
            }
            return;
        }
        if (id != null) {
            this.notifyHotspotExited();
        }
    }

    @Override
    public final void doClickDisplayHotspot() {
        // Local copy, so the loop uses one hotspot even if the field changes during a callback.
        DisplayHotspot hotspot = this.displayHotspot;
        if (hotspot == null) {
            return;
        }
        for (DisplayHotspotHandlerMap2D handler : this.displayHotspotHandlers.toArray(new DisplayHotspotHandlerMap2D[0])) {
            // Every handler receives the click, whether or not it accepts the hotspot.
            handler.doClickMap2D(hotspot);
        }
    }

    /**
     * Gets the data set used when creating new objects.
     * @return the reference to the data set
     */
    public final I_DataSet getNewObjectDataSet() {
        return this.newObjectDataSet;
    }
    
    /**
     * Sets the data set used when creating new objects.
     * @param dataSet the data set for new objects.
     */
    public final void setNewObjectDataSet(I_DataSet dataSet) {
        this.newObjectDataSet = dataSet;
    }
    
    /**
     * Gets the model definition used when creating new objects.
     * @return the model definition for new objects.
     */
    public final ModelDefinition getNewObjectModel() {
        return this.newObjectModel;
    }
    
    /**
     * Sets the model definition used when creating new objects.
     * @param model the model for new objects
     */
    public final void setNewObjectModel(ModelDefinition model) {
        this.newObjectModel = model;
    }

}
