package com.torvibex.orbitx.server.plugin;

import com.torvibex.orbit.core.dataset.BufferedDataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbitx.server.OrbitServerContext;
import com.torvibex.orbitx.server.config.DataSetDeclaration;
import com.torvibex.orbitx.server.config.DataSetPermission;
import com.torvibex.orbitx.server.config.DataSetPermissionList;
import com.torvibex.orbitx.server.config.LocalDataSetDeclaration;
import com.torvibex.orbitx.server.config.LocalDataSetDeclarationList;
import com.torvibex.services.login.publics.Login;

import java.util.ArrayList;

/**
 * A dynamic configuration plugin that declares the resources named in the configuration parameters as viewable local
 * datasets.
 */
public final class LocalDataSets implements DynamicConfigurationPlugin {

    /**
     * The permissions granted to every declared dataset.
     */
    private DataSetPermissionList permissions;

    /**
     * Creates a new configuration plugin object that grants the viewable permission to the datasets it declares.
     */
    public LocalDataSets() {
        // One shared permission list is handed to every declaration this plugin creates.
        permissions = new DataSetPermissionList();
        DataSetPermission dP = new DataSetPermission("viewable", null, null);
        permissions.add(dP);
    }

    /**
     * Does nothing.
     *
     * @param context      The orbit server context.
     * @param initialArgs The server initialization arguments.
     */
    @Override
    public final void initialize(OrbitServerContext context, String[] initialArgs) throws Exception {
    }

    /**
     * Adds a declaration for each resource named in the configuration parameters that is not declared yet.
     *
     * @param userLogin            The client's login object.
     * @param configParams         The array of configuration parameters as strings.
     * @param localDataSetsDecList The list of dataset declaration objects.
     */
    @Override
    public final void listDataSets(Login userLogin, String[] configParams,
                                   LocalDataSetDeclarationList localDataSetsDecList) throws Exception {
        // Add the declarations of all datasets.
        if (configParams == null)
            configParams = new String[0];
        // Each parameter is taken as a resource name. A null parameter array is treated as empty.
        for (int i = 0; i < configParams.length; i++) {
            // Entries the list can already find under this string are left untouched rather than
            // replaced.
            if (localDataSetsDecList.find(configParams[i]) == null) {
                String resourceName = configParams[i];
                // The dataset name is derived from the resource name. The resource name is also
                // passed as the third constructor argument.
                String datasetName = DataSetDescription.getDefaultUserName(resourceName);
                LocalDataSetDeclaration declaration =
                               new LocalDataSetDeclaration(resourceName,
                                                           datasetName,
                                                           resourceName,
                                                           null, null,
                                                           null,
                                                           false, permissions);
                localDataSetsDecList.add(declaration);
            }
        }
    }

    /**
     * Declares no remote datasets.
     *
     * @param userLogin                The client's login object.
     * @param configParams             The array of configuration parameters as strings.
     * @param remoteDataSetsDecList The list of remote Dataset declarations.
     */
    @Override
    public final void listRemoteDataSets(Login userLogin, String[] configParams,
                                         ArrayList<DataSetDeclaration> remoteDataSetsDecList) throws Exception {
    }

    /**
     * This plugin provides no datasets on request.
     *
     * @param userLogin The client's login object.
     * @param paramName The name of the requested dataset.
     * @return Always null.
     * @throws Exception Declared by the interface.
     */
    @Override
    public final BufferedDataSet hasDataSet(Login userLogin, String paramName) throws Exception {
        // Returning null tells the caller that this plugin provides no dataset under that name.
        return null;
    }
}
