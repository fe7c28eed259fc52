package com.torvibex.orbit.core.rendergl.layer;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.viewer.IMapViewer;

/**
 * Interface for an object which processes a viewer and adds corresponding view layers to a layer list.
 */
public interface ViewLayerListFactory {

    /**
     * Add layers to the provided layer list for an input viewer.
     * @param layerList Layer list.
     * @param viewer Viewer instance.
     * @param viewDef Current view definition.
     */
    void addToLayerList(ViewLayerList layerList, IMapViewer viewer, ViewDefinition viewDef);

}
