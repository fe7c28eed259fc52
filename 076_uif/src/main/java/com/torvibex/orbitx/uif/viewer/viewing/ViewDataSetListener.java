/*
 * Callback that receives one ViewDataSet per call to check.
 */
package com.torvibex.orbitx.uif.viewer.viewing;

public interface ViewDataSetListener {
    
    public void checkViewDataSet(ViewDataSet viewDataSet);
    
}
