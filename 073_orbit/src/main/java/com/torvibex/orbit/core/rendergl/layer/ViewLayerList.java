package com.torvibex.orbit.core.rendergl.layer;

import java.util.ArrayList;
import java.util.List;

/**
 * View layer list.
 */
public final class ViewLayerList {

    /**
     * Data layers are kept apart from the single optional backdrop and the basemap list.
     */
    private ArrayList<ViewLayer> layers;
    private ViewLayer backdropLayer;
    private List<ViewLayer> basemapLayers;

    /**
     * Constructor.
     */
    public ViewLayerList()
    {
        // Create list for data layers.
        this.layers = new ArrayList<>();
        this.backdropLayer = null;
        this.basemapLayers = new ArrayList<>();
    }

    /**
     * Get backdrop layer.
     * @return Backdrop layer.
     */
    public final ViewLayer getBackdropLayer()
    {
        // Return backdrop layer.
        return this.backdropLayer;
    }

    /**
     * Set backdrop layer.
     * @param layer Backdrop layer.
     */
    public final void setBackdropLayer(ViewLayer layer)
    {
        // Set backdrop layer.
        this.backdropLayer = layer;
    }
    
    /**
     * Get basemap layers.
     * @return Basemap layers.
     */
    public final List<ViewLayer> getBasemapLayers()
    {
        // Return basemap layers.
        return this.basemapLayers;
    }

    /**
     * Set basemap, replacing all current basemap layers.
     * @param basemapLayer Basemap layer.
     */
    public final void setBasemapLayer(ViewLayer basemapLayer)
    {
        // Replace basemap layers.
        this.basemapLayers.clear();
        // The list is cleared first, so it then holds exactly one entry, even when basemapLayer is
        // null.
        this.basemapLayers.add(basemapLayer);
    }

    /**
     * Add basemap layer.
     * @param layer Layer.
     */
    public final void addBasemapLayer(ViewLayer layer)
    {
        // Add layer.
        this.basemapLayers.add(layer);
    }

    /**
     * Add list of basemap layers.
     * @param layers Layer.
     */
    public final void addBasemapLayers(List<ViewLayer> layers)
    {
        // Null list.
        if (layers==null) return;

        // Add layer.
        this.basemapLayers.addAll(layers);
    }

    /**
     * Add layer.
     * @param layer Layer.
     */
    public final void addLayer(ViewLayer layer)
    {
        // Add layer.
        this.layers.add(layer);
    }

    /**
     * Add list of layers.
     * @param layers Layer.
     */
    public final void addLayers(List<ViewLayer> layers)
    {
        // Null list.
        if (layers==null) return;

        // Add layer.
        this.layers.addAll(layers);
    }

    /**
     * Add layer at position.
     * @param index Zero indexed position at which to add.
     */
    public final void addLayerAt(int index,ViewLayer layer)
    {
        // Add layer.
        this.layers.add(index,layer);
    }

    /**
     * Remove layer. If there is no such layer then nothing happens.
     * @param layer Layer.
     */
    public final void removeLayer(ViewLayer layer)
    {
        // Remove layer.
        this.layers.remove(layer);
    }

    /**
     * Clear list.
     */
    public final void clear()
    {
        // Clears all three groups, whereas clearLayers keeps the basemaps and the backdrop.
        this.layers.clear();
        this.basemapLayers.clear();
        this.backdropLayer = null;
    }

    /**
     * Clear data layers only.
     */
    public final void clearLayers()
    {
        // Clear list.
        this.layers.clear();
    }

    /**
     * Get number of layers in list.
     * @return Number of layers.
     */
    public final int getLayerCount()
    {
        // Counts data layers only; basemaps and the backdrop are not included.
        return this.layers.size();
    }

    /**
     * Get array of all basemap layers.
     *
     * @return Layers.
     */
    public final ViewLayer[] listBasemapLayers()
    {
        // A new array each call, so later list changes do not show in it, unlike getBasemapLayers,
        // which returns the live list.
        return this.basemapLayers.toArray(new ViewLayer[0]);
    }

    /**
     * Get array of all layers.
     * @return Layers.
     */
    public final ViewLayer[] listLayers()
    {
        // Return layer array.
        return this.layers.toArray(new ViewLayer[0]);
    }

    /**
     * Find layer for resource. This will search the data layers and return the first match found.
     * If no match is found then 'null' is returned.
     * @param resourceName Resource name.
     * @return Layer.
     */
    public final ViewLayer findLayerForResource(String resourceName)
    {
        // Enumerate all layers.
        for (ViewLayer layer:this.layers)
        {
            // Check layer.
            String layerName = layer.getResourceName();
            // Layers with a null name are skipped, and a null resourceName never matches. Only
            // data layers are searched, in list order, so the first in the list wins.
            if ((layerName!=null)&&(layerName.equals(resourceName)))
            {
                return layer;
            }
        }

        // Not found.
        return null;
    }

}
