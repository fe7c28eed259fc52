package com.torvibex.orbitx.server.publics;

import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbitx.server.config.LocalDataSetDeclaration;
import com.torvibex.tool.network.I_ServiceProvider;

/**
 * Main interface for the Orbit Server
 *
 */
public interface IOrbitServer extends I_ServiceProvider {

    /**
     * The identifier and the returned group must later be passed to closeContext together, which
     * releases the server-side resources this call allocates.
     */
    public DataSetGroup openContext(String identifier,
            String[] outputEPSGCodes,
            boolean preferVector,
            String userDataManagerName) throws Exception;


    // Release the server-side resources allocated by a prior call to
    // openContext.
    public void closeContext(String identifier, DataSetGroup dataSetGroup) throws Exception;

    // Add a LocalDataSet to this server.
    public void addLocalDataSetToConfiguration(String linkedSystemPath,
            LocalDataSetDeclaration declaration) throws Exception;

    // Remove a LocalDataSet from this server.
    public void removeLocalDataSetFromConfiguration(String linkedSystemPath,
            String dataSetName) throws Exception;

}
