package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbit.core.object.MapObjectReference;

/**
 * Listener interface to get informed when a map object is selected
 */
public interface SelectMapObjectListener {

    /**
     * Inform the listener of selected map objects
     *
     * @param objectReferences Selected objects
     * @throws Exception If there was an error
     */
    public void selectedMapObjects(MapObjectReference[] objectReferences) throws Exception;
}
