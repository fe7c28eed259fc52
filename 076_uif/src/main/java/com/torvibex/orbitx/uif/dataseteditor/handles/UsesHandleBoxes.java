package com.torvibex.orbitx.uif.dataseteditor.handles;

/**
 * Only the type matters, so nothing is ever called through it.
 */
public interface UsesHandleBoxes {
    //just a marker - no methods
}
