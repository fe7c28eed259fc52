package com.torvibex.orbitx.server.plugin;

import com.torvibex.orbit.core.dataset.BufferedDataSet;
import com.torvibex.orbitx.server.OrbitServerContext;
import com.torvibex.orbitx.server.config.DataSetDeclaration;
import com.torvibex.orbitx.server.config.LocalDataSetDeclarationList;
import com.torvibex.services.login.publics.Login;

import java.util.ArrayList;

/**
 * Use this interface to dynamically add new datasets to the orbit server.
 */
public interface DynamicConfigurationPlugin {

    /**
     * This method initializes the plugin.
     *
     * @param context      The orbit server context.
     * @param initialArgs The server initialization arguments.
     * @throws Exception If the plugin cannot be initialized.
     */
    void initialize(OrbitServerContext context, String[] initialArgs) throws Exception;

    /**
     * Adds local dataset declarations for the specified login to the specified list.
     *
     * @param userLogin            The client's login object.
     * @param configParams         The array of configuration parameters as strings.
     * @param localDataSetsDecList The list of local dataset declaration objects.
     * @throws Exception If the datasets cannot be listed.
     */
    void listDataSets(Login userLogin, String[] configParams,
                      LocalDataSetDeclarationList localDataSetsDecList) throws Exception;

    /**
     * Adds remote dataset declarations for the specified login to the specified list.
     *
     * @param userLogin                The client's login object.
     * @param configParams             The array of configuration parameters as strings.
     * @param remoteDataSetsDecList The list of remote dataset declaration objects.
     * @throws Exception If the remote datasets cannot be listed.
     */
    void listRemoteDataSets(Login userLogin, String[] configParams,
                            ArrayList<DataSetDeclaration> remoteDataSetsDecList) throws Exception;

    /**
     * Returns the dataset with the specified name for the specified login, if this plugin provides it.
     *
     * @param userLogin The client's login object.
     * @param path      The name of the requested dataset.
     * @return The dataset or null if this plugin does not provide it.
     * @throws Exception If the dataset cannot be obtained.
     */
    BufferedDataSet hasDataSet(Login userLogin, String path) throws Exception;
}
