package com.torvibex.orbitx.interactive.path3D.publics;

import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.interactive.path3D.PathComponent;

/**
 * Listener for a PathComponent
 */
public interface IPathListener {
    /**
     * Is the trajectory selected by the user
     * @param trajectory PathComponent
     * @param isSet Whether checkbox is ticked or not
     */
    public void selectTrajectory( PathComponent trajectory, boolean isSet );
    
    /**
     * Method to check if the timestamp is correct for the current trajectory
     * @param trajectory PathComponent
     * @param dateMin Double
     * @param dateMax Double
     * @return boolean
     */
    public boolean checkTimestamp( PathComponent trajectory, double dateMin, double dateMax );
    
    /**
     * Called when the DataSet of the trajectory changes
     * @param trajectory component
     * @param dataSetInternal the DataSet
     * @param calculateHeights boolean
     * @param bandDistance double
     */
    public void changedDataSet(PathComponent trajectory, I_DataSet dataSetInternal, boolean calculateHeights, double bandDistance);

}
