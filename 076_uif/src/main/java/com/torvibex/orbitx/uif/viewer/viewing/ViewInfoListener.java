/*
 * Callback handed a ViewInfo to fill with current view information.
 */
package com.torvibex.orbitx.uif.viewer.viewing;

public interface ViewInfoListener {
    
    public void refreshViewInfo(ViewInfo info);
    
}
