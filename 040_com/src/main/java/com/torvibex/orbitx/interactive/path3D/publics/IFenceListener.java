package com.torvibex.orbitx.interactive.path3D.publics;

import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.interactive.path3D.FenceComponent;

/**
 * Listener for a FenceComponent
 */
public interface IFenceListener {
    /**
     * Called when the DataSet of the fence changes
     * @param fenceComponent Component
     * @param dataSetInternal the DataSet
     * @param calculateHeights boolean
     */
    public void changedDataSet( FenceComponent fenceComponent, I_DataSet dataSetInternal, boolean calculateHeights );
    
}
