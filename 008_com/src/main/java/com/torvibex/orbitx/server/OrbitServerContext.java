package com.torvibex.orbitx.server;

import com.torvibex.orbit.core.dataset.BufferedDataSet;
import com.torvibex.orbitx.server.config.DataSetDeclaration;
import com.torvibex.orbitx.server.config.ServerConfiguration;
import com.torvibex.orbitx.server.data.AccessLogger;
import com.torvibex.orbitx.server.plugin.DynamicConfigurationPlugin;
import com.torvibex.services.login.publics.Login;
import com.torvibex.tool.license.LicenseKey;

import java.util.Properties;

/**
* Information and methods provided by the OrbitServer to the plugins.
*/

public interface OrbitServerContext {

    /**
     * @return start properties
     */
    public Properties getStartProperties();

    /**
     * Returns an array, so one key may yield several values.
     */
    public String[] getParameterValues(
            String[] configurationSource,
            String parameterKey
    );


    /**
     * @return true if the license is valid
     */
    public boolean hasValidLicense();

    /**
     * @return license key
     */
    public LicenseKey getLicenseKey();


    /**
     * @return Maximum number of concurrent data sets
     */
    public int getMaxConcurrentDataSets();


    /**
     * @return True if data set declaration can be modified
     */
    public boolean areDataSetsEditable();


    /**
     * @return Current static configuration
     */
    public ServerConfiguration getStaticConfiguration();


    /**
     * @return Object used to log system access
     */
    public AccessLogger getAccessLogger();


    /**
     * Test if contains given administrator login
     * @param login User login name
     * @param password User password
     * @return True if given login is server administrator login
     * @throws Exception Error while checking the login
     */
    public boolean hasAdministrator(
            String login,
            String password
    ) throws Exception;

    /**
     * Test if contains given login and return all its groups
     * @param login User login name
     * @param password User password
     * @return User groups if user was found, null otherwise
     * @throws Exception Error while checking the login
     */
    public String[] hasUser(
            String login,
            String password
     ) throws Exception;


    /**
     * Return all dataset declaration accessible to given user.
     * @param login User login
     * @param userGroupNames User group names
     * @throws Exception Error while accessing dataset declarations
     */
    public DataSetDeclaration[] listDataSets(
            Login login,
            String[] userGroupNames
    ) throws Exception;


    /**
     * Return the dynamic dataset with the given identifier
     * @param login User login
     * @param dataSetId Dataset identifier
     * @throws Exception Error while accessing dynamic dataset
     */
    public BufferedDataSet hasDynamicDataSet(
            Login login,
            String dataSetId
    ) throws Exception;



    /**
     * Notification of the loading of a dynamic plugin
     */
    public void addDynamicConfiguration(
            DynamicConfigurationPlugin plugin
    );


    /**
     * Notification of the unloading of a dynamic plugin
     */
    public void removeDynamicConfiguration(
            DynamicConfigurationPlugin plugin
    );


}
