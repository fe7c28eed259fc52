package com.torvibex.orbitx.uif.dataseteditor.handles;

/**
 * Carries no methods; code can only test for it with instanceof.
 */
public interface ShowsHandleBoxes {
    //just a marker - no methods
}
