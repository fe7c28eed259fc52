/*
 * Supplies an int trim type, the trajectory line with its CRS string, and a directory for saving
 * areas.
 */
package com.torvibex.orbitx.interactive.path3D.publics;

import com.torvibex.orbit.core.object.spatial.SpatialLine;

import java.io.File;

public interface ITrajectoryTrimManagerListener {
    
    public int getTrimType();
    
    public SpatialLine getTrajectoryLine();

    public String getTrajectoryCRS();
    
    public File getDirectoryToSaveAreas();

}
