package com.torvibex.orbitx.uif.util.project;

import com.torvibex.orbit.system.client.I_DataSet;

import java.io.File;
import java.util.ArrayList;

/**
 * Interface to use the ManageProjectPanel.
 */

public interface IManageProject {

    /**
     * Check if there is an open project.
     * @return true if there is an open project.
     */
    public boolean hasProject();

    /**
     * Check if the project file is open.
     * @param file  The project file.
     * @return  True if the project file is open.
     */
    public boolean isProjectFileOpen( File file );

    /**
     * Get the project files for this dataset.
     * @param dataSetPath   Path of the dataset
     * @return The project files.
     */
    public ArrayList<OpenProject> getProjectFiles(String dataSetPath);

    /**
     * Get the current project.
     * @return  The project.
     */
    public File getProjectFile();

    /**
     * Check a project file path.
     * @param filePath  Path of the project file.
     * @return  The project file if possible.
     */
    public File checkProjectFile(String filePath);

    /**
     * Click on the new menu item of the options menu button.
     */
    public void newMenuAction();

    /**
     * Click on the close menu item of the options menu button.
     */
    public void closeMenuAction();

    /**
     * Click on the delete menu item of the options menu button.
     */
    public void deleteMenuAction();

    /**
     * Select a project.
     * @param projectFile   The project file to select.
     */
    public void openProject( File projectFile );

    /**
     * Select a project of a dataset.
     * @param dataSet   The dataset.
     */
    public void openProjectWithDataSet( I_DataSet dataSet );

    /**
     * Get the name of selected data set.
     * @return  The name.
     */
    public String getSelectedDataSetName();

    /**
     * Get the label of project.
     * @return  The label.
     */
    public String getLabelProject();

    /**
     * Write the label of project.
     * @param labelProject  The label.
     */
    public void writeLabelProject(String labelProject);

    /**
     * Paths of datasets to leave out of the project combo box. Null excludes none. Each entry is
     * compared to a dataset name with File.getPath(), so separators are normalised but a relative
     * and an absolute form of one file still differ. It is called once per dataset on every combo
     * box refill.
     */
    public ArrayList<String> getBlackListDataSets();

}
