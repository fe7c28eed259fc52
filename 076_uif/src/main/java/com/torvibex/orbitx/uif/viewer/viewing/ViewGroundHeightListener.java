/*
 * Callback with no arguments, invoked to signal a ground height change.
 */
package com.torvibex.orbitx.uif.viewer.viewing;

public interface ViewGroundHeightListener {
    
    public void groundHeightChanged();
    
}
