/*
 * Opens and closes the two vector files clearance_min_lines.ovf and clearance_per_area.ovf of one
 * project through the shared control panel. Both paths are resolved from the file given to the
 * constructor, so openDataSets and closeDataSets always address the same pair of datasets.
 */
package com.torvibex.app.ext.clearance_checker.manager;

import com.torvibex.app.ext.clearance_checker.control.ControlPanel;
import com.torvibex.detection.multiset.publics.MultisetReadAdvanced;

import java.io.File;

public class AreasOfInterestManager {

    private ControlPanel controlPanel;
    private File file;

    public AreasOfInterestManager(ControlPanel controlPanel, File file){
        this.controlPanel=controlPanel;
        this.file=file;
    }

    public void openDataSets(){
        // Both layers are opened with false as the second flag. closeDataSets resolves the
        // identical paths, so each layer opened here is the one it closes.
        controlPanel.openDataSet(MultisetReadAdvanced.getProjectVectorFile(file,false,"clearance_min_lines.ovf"),false);
        controlPanel.openDataSet(MultisetReadAdvanced.getProjectVectorFile(file,false,"clearance_per_area.ovf"),false);
    }

    public void closeDataSets(){
        controlPanel.closeDataSet(MultisetReadAdvanced.getProjectVectorFile(file,false,"clearance_min_lines.ovf"));
        controlPanel.closeDataSet(MultisetReadAdvanced.getProjectVectorFile(file,false,"clearance_per_area.ovf"));
    }

}
