/*
 * Opens and closes the two vector files clearance_min_lines.ovf and clearance_line_coordinates.ovf
 * of one project through the shared control panel. Both methods resolve their paths from the
 * constructor's file, so a close matches the earlier open.
 */
package com.torvibex.app.ext.clearance_checker.manager;

import com.torvibex.app.ext.clearance_checker.control.ControlPanel;
import com.torvibex.detection.multiset.publics.MultisetReadAdvanced;

import java.io.File;

public class ClusterOfPointsManager {

    private ControlPanel controlPanel;
    private File file;

    public ClusterOfPointsManager(ControlPanel controlPanel,File file){
        this.controlPanel=controlPanel;
        this.file=file;
    }

    public void openDataSets(){
        // The minimum-lines layer is opened first, and the coordinates layer is passed the same
        // false flag.
        controlPanel.openDataSet(MultisetReadAdvanced.getProjectVectorFile(file,false,"clearance_min_lines.ovf"),false);
        controlPanel.openDataSet(MultisetReadAdvanced.getProjectVectorFile(file,false,"clearance_line_coordinates.ovf"),false);
    }

    public void closeDataSets(){
        controlPanel.closeDataSet(MultisetReadAdvanced.getProjectVectorFile(file,false,"clearance_min_lines.ovf"));
        controlPanel.closeDataSet(MultisetReadAdvanced.getProjectVectorFile(file,false,"clearance_line_coordinates.ovf"));
    }

}
