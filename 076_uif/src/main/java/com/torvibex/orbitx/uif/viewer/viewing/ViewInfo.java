/*
 * Holds a view's Component with an ordered map of label-to-value properties and an updated flag.
 * Listeners fill the map through addProperty, hasProperties reports whether any entry exists, and
 * clear empties the map and resets updated to false.
 */
package com.torvibex.orbitx.uif.viewer.viewing;

import java.awt.Component;
import java.util.LinkedHashMap;

public class ViewInfo {
 
    private Component viewComponent;
    
    /**
     * A LinkedHashMap keeps insertion order, so the first property added stays first.
     */
    private LinkedHashMap<String, Object> properties;
    
    private boolean updated;

    public ViewInfo(Component viewComponent) {
        this.viewComponent = viewComponent;
        properties = new LinkedHashMap<String, Object>();
    }
    
    public Component getViewComponent() {
        return viewComponent;
    }
    
    public boolean hasProperties() {
        if (properties.size() > 0)
            return true;
        return false;
    }
    
    public void addProperty(String label, String value) {
        properties.put(label, value);
    }
    
    /**
     * Returns the live map, not a copy, so changes through it alter this ViewInfo.
     */
    public LinkedHashMap<String, Object> getProperties() {
        return properties;
    }
    
    public void clear() {
        updated = false;
        properties.clear();
    }
    
    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
    
    public boolean isUpdated() {
        return updated;
    }
 
}
