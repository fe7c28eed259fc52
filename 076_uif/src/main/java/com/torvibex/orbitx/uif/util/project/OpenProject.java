package com.torvibex.orbitx.uif.util.project;

import java.io.File;

/**
 * Open project for the list.
 */

public class OpenProject {

    // The project file.
    private File projectFile;

    /**
     * To create an open project for the list.
     * @param projectFile   Project file.
     */
    public OpenProject( File projectFile ){
        // Wraps one project file listed in the open project menu.
        this.projectFile = projectFile;
    }

    /**
     * Get the project file.
     * @return  Project file.
     */
    public File getProjectFile(){
        return projectFile;
    }
}
