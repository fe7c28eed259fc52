/*
 * Callback that receives the map viewer whose view position changed.
 */
package com.torvibex.orbitx.uif.viewer;

public interface ViewPositionListener {
    public void changedViewPosition(MapViewer viewer);
}
