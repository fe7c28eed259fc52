package com.torvibex.app.torvibex.tool.clipextract.panel.ext;

/**
 * This interface allow to manipulate an I_AreaListener lIst
 */
public interface I_ListenerList {
    
    /**
     * Add an listener
     * @param listener
     */
    public void addListener(I_AreaListener listener);
    
    /**
     * Remove the listener
     * @param listener
     */
    public void removeListener(I_AreaListener listener);
}
