package com.torvibex.services.workspace.publics;

import com.torvibex.services.workspace.model.Workspace;

import java.util.List;

/**
 * Interface for Workspace Service
 */
public interface IWorkspaceService {

    /**
     * Search for a workspace by its name
     * @param name Name of the desired workspace
     * @return The workspace
     */
    public Workspace findWorkspace(String name) throws Exception;

    /**
     * Returns nothing, so any result can reach the caller only by changes to the passed lists or
     * array.
     */
    public void findWorkspaces(String userName, String[] groupName, List<String> dataSetNames, List<String> displayName) throws Exception;

    /**
     * Returns a list of every existing workspaces
     * @return An array of workspace 
     */
    public Workspace[] listWorkspaces() throws Exception;

    /**
     * Method to add a dataset to a given workspace
     * @param name Name of the dataset
     * @param path The path of the dataset
     * @param category Category of the dataset
     * @param workspace Workspace in which the dataset will be added
     */
    public void addDataSetForExtensionAndWorkspace(String name, String path, String category, Workspace workspace, boolean localised) throws Exception;

    /**
     * Method to add a dataset to it default workspace
     * @param name Name of the dataset
     * @param path The path of the dataset
     * @param category Category of the dataset 
     */
    public void addDataSetForExtension(String name, String path, String category, boolean localised) throws Exception;

    /**
     * Removes by dataset name alone; unlike the add methods, no workspace is given.
     */
    public void removeDataSet(String DataSetName)throws Exception;
}
