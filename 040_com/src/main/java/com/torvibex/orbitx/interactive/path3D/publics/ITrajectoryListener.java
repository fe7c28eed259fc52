/*
 * Supplies trajectory path lines and area trajectory objects, each with a boolean check; path
 * lines are requested with a renderTrajectory flag.
 */
package com.torvibex.orbitx.interactive.path3D.publics;

import com.torvibex.orbitx.interactive.path3D.model.AreaTrajectoryObject;
import com.torvibex.orbitx.interactive.path3D.model.DataSetPathLine;

import java.util.ArrayList;

public interface ITrajectoryListener {
    
    public boolean hasTrajectories();
    
    public ArrayList<DataSetPathLine> getDataSetPathLines(boolean renderTrajectory);
    
    public boolean hasAreaTrajectoryObjects();
    
    public ArrayList<AreaTrajectoryObject> getAreaTrajectoryObjects();
}
