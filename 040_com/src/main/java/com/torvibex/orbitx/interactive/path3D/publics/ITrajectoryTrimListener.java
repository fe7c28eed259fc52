/*
 * Callbacks that pass in the TrajectoryTrimComponent itself, so one listener can serve several;
 * slider events name a trim type, band refreshes a modified item.
 */
package com.torvibex.orbitx.interactive.path3D.publics;

import com.torvibex.detection.util.trim.TrimDetection;
import com.torvibex.orbitx.interactive.path3D.TrajectoryTrimComponent;

public interface ITrajectoryTrimListener {
    
    public void changedTrimSlider(TrajectoryTrimComponent trimComponent, String trimType);
    
    public void refreshTrajectoryBands(TrajectoryTrimComponent trimComponent, String modifiedItem); 
    
    public void focusedTrimSlider(TrajectoryTrimComponent trimComponent, String trimType); 
    
    public TrimDetection getTrimDetection(TrajectoryTrimComponent trimComponent);

}
