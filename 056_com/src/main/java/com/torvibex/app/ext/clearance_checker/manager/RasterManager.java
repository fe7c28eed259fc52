/*
 * Holds a control panel and a project file like the other managers, but both of its methods have
 * empty bodies. Calling them therefore opens or closes no dataset.
 */
package com.torvibex.app.ext.clearance_checker.manager;

import com.torvibex.app.ext.clearance_checker.control.ControlPanel;

import java.io.File;

public class RasterManager {

    private ControlPanel controlPanel;
    private File file;

    public RasterManager(ControlPanel controlPanel, File file){
        this.controlPanel=controlPanel;
        this.file=file;
    }

    public void openDataSets(){
    }

    public void closeDataSets(){
        //nothing to do
    }

}
