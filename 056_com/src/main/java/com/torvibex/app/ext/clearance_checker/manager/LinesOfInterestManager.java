/*
 * Opens and closes three vector files of one project through the shared control panel:
 * clearance_min_lines.ovf, clearance_per_line.ovf and clearance_line_coordinates.ovf. Both methods
 * resolve their paths from the file given to the constructor and handle the files in the same
 * order. This keeps each close matched to its open.
 */
package com.torvibex.app.ext.clearance_checker.manager;

import com.torvibex.app.ext.clearance_checker.control.ControlPanel;
import com.torvibex.detection.multiset.publics.MultisetReadAdvanced;

import java.io.File;

public class LinesOfInterestManager {

    private ControlPanel controlPanel;
    private File file;

    public LinesOfInterestManager(ControlPanel controlPanel, File file){
        this.controlPanel=controlPanel;
        this.file=file;
    }

    public void openDataSets(){
        controlPanel.openDataSet(MultisetReadAdvanced.getProjectVectorFile(file,false,"clearance_min_lines.ovf"),false);
        // Every layer is opened with the same false flag.
        controlPanel.openDataSet(MultisetReadAdvanced.getProjectVectorFile(file,false,"clearance_per_line.ovf"),false);
        controlPanel.openDataSet(MultisetReadAdvanced.getProjectVectorFile(file,false,"clearance_line_coordinates.ovf"),false);
    }

    public void closeDataSets(){
        controlPanel.closeDataSet(MultisetReadAdvanced.getProjectVectorFile(file,false,"clearance_min_lines.ovf"));
        controlPanel.closeDataSet(MultisetReadAdvanced.getProjectVectorFile(file,false,"clearance_per_line.ovf"));
        controlPanel.closeDataSet(MultisetReadAdvanced.getProjectVectorFile(file,false,"clearance_line_coordinates.ovf"));
    }

}
