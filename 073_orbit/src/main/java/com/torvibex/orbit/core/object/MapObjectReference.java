/*
 * Pairs a view layer with a string object id. copy and create both build a new instance from the
 * values they use; create ignores this instance's own fields. toString reads the layer's resource
 * name, so it needs a non-null layer.
 */
package com.torvibex.orbit.core.object;

import com.torvibex.orbit.core.rendergl.layer.ViewLayer;

public class MapObjectReference {
    private ViewLayer parentLayer;
    public String objectId;

    public MapObjectReference(ViewLayer parentLayer, String objectId) {
        this.parentLayer = parentLayer;
        this.objectId = objectId;
    }

    public ViewLayer getParentLayer() {
        return parentLayer;
    }

    public String getObjectId() {
        return objectId;
    }    
    
    public MapObjectReference copy() {
        return new MapObjectReference(parentLayer, objectId);
    }

    public MapObjectReference create(ViewLayer parentLayer, String objectId) {
        return new MapObjectReference(parentLayer, objectId);
    }

    @Override
    public String toString() {
        return "[MapObjectReference:parentLayer=" + parentLayer.getResourceName()
                + ",objectId=" + objectId
                + "]";
    }
}
