/*
 * Runs the server side of a dataset service. load resolves and reads a static configuration file,
 * settles on a product identifier and license plugin, starts the access logger and the data,
 * render and login managers, loads dynamic configuration plugins and registers with the system
 * timer. process then dispatches each incoming request object by its runtime type, either to those
 * managers or to inline handlers for file listing, remote server checks, configuration changes,
 * shutdown and monitoring. The static configuration, the plugin list and the managers are shared
 * state that nearly every handler reads; only load, unload and the configuration handlers replace
 * them. load has to run first, because process refuses work until the loaded flag is set and the
 * managers exist only between load and unload.
 */
package com.torvibex.orbitx.server;

import com.torvibex.orbit.core.dataset.BufferedDataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverInfo;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.orbitx.server.admin.GetConfigurationReply;
import com.torvibex.orbitx.server.admin.GetConfigurationRequest;
import com.torvibex.orbitx.server.admin.ListRemoteServerDataSetDescriptionsReply;
import com.torvibex.orbitx.server.admin.ListRemoteServerDataSetDescriptionsRequest;
import com.torvibex.orbitx.server.admin.ResetConfigurationRequest;
import com.torvibex.orbitx.server.admin.SetConfigurationReply;
import com.torvibex.orbitx.server.admin.SetConfigurationRequest;
import com.torvibex.orbitx.server.admin.ShutDownRequest;
import com.torvibex.orbitx.server.admin.TestRemoteServerReply;
import com.torvibex.orbitx.server.admin.TestRemoteServerRequest;
import com.torvibex.orbitx.server.config.DataSetDeclaration;
import com.torvibex.orbitx.server.config.InvalidUserException;
import com.torvibex.orbitx.server.config.LicensePlugin;
import com.torvibex.orbitx.server.config.LocalDataSetDeclaration;
import com.torvibex.orbitx.server.config.LocalDataSetDeclarationList;
import com.torvibex.orbitx.server.config.RemoteDataSetDeclaration;
import com.torvibex.orbitx.server.config.RemoteServerList;
import com.torvibex.orbitx.server.config.ServerConfiguration;
import com.torvibex.orbitx.server.config.User;
import com.torvibex.orbitx.server.config.UserGroup;
import com.torvibex.orbitx.server.config.UserGroupList;
import com.torvibex.orbitx.server.config.UserList;
import com.torvibex.orbitx.server.data.AccessLogger;
import com.torvibex.orbitx.server.data.DataManager;
import com.torvibex.orbitx.server.data.UserDataManager;
import com.torvibex.orbitx.server.filebrowser.BrowseFilesReply;
import com.torvibex.orbitx.server.filebrowser.BrowseFilesRequest;
import com.torvibex.orbitx.server.filebrowser.FileDescription;
import com.torvibex.orbitx.server.filebrowser.ListFilesReply;
import com.torvibex.orbitx.server.filebrowser.ListFilesRequest;
import com.torvibex.orbitx.server.login.LoginManager;
import com.torvibex.orbitx.server.plugin.ConfigurationFile;
import com.torvibex.orbitx.server.plugin.DynamicConfigurationPlugin;
import com.torvibex.orbitx.server.plugin.StaticConfigurationPlugin;
import com.torvibex.orbitx.server.publics.IOrbitServer;
import com.torvibex.orbitx.server.render.RenderManager;
import com.torvibex.orbitx.server.request.DataSetOperationReply;
import com.torvibex.orbitx.server.request.DataSetOperationRequest;
import com.torvibex.orbitx.server.request.GetResourceDriverInfoReply;
import com.torvibex.orbitx.server.request.GetResourceDriverInfoRequest;
import com.torvibex.orbitx.server.request.HasDataChangedReply;
import com.torvibex.orbitx.server.request.HasDataChangedRequest;
import com.torvibex.orbitx.server.request.LeaseRequest;
import com.torvibex.orbitx.server.request.ListDataSetsReply;
import com.torvibex.orbitx.server.request.ListDataSetsRequest;
import com.torvibex.orbitx.server.request.LoginReply;
import com.torvibex.orbitx.server.request.LoginRequest;
import com.torvibex.orbitx.server.request.LogoutReply;
import com.torvibex.orbitx.server.request.LogoutRequest;
import com.torvibex.orbitx.server.request.ObjectOperationReply;
import com.torvibex.orbitx.server.request.ObjectOperationRequest;
import com.torvibex.orbitx.server.request.RenderReply;
import com.torvibex.orbitx.server.request.RenderRequest;
import com.torvibex.orbitx.server.request.ResetDataRequest;
import com.torvibex.orbitx.server.request.SaveDataRequest;
import com.torvibex.orbitx.server.request.WriteImageReply;
import com.torvibex.orbitx.server.request.WriteImageRequest;
import com.torvibex.orbitx.server.request.table.RemoteTableRequest;
import com.torvibex.services.login.publics.Login;
import com.torvibex.services.user.publics.IUser;
import com.torvibex.services.user.publics.IUserGroup;
import com.torvibex.services.user.publics.IUserService;
import com.torvibex.tool.Classes;
import com.torvibex.tool.Versions;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.datakey.DataKeyWriter;
import com.torvibex.tool.dataobject.util.MemorySize;
import com.torvibex.tool.license.LicenseKey;
import com.torvibex.tool.login.UnknownLoginException;
import com.torvibex.tool.memory.MemoryMonitor;
import com.torvibex.tool.memory.MemoryUse;
import com.torvibex.tool.memory.MemoryUser;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.CheckReply;
import com.torvibex.tool.network.CheckRequest;
import com.torvibex.tool.network.GetVersionReply;
import com.torvibex.tool.network.GetVersionRequest;
import com.torvibex.tool.network.I_ServiceContainer;
import com.torvibex.tool.network.ListOperationsReply;
import com.torvibex.tool.network.ListOperationsRequest;
import com.torvibex.tool.network.MonitorReply;
import com.torvibex.tool.network.MonitorRequest;
import com.torvibex.tool.network.ServiceDataPath;
import com.torvibex.tool.network.ServiceDeclaration;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.stream.StringBufferOutputStream;
import com.torvibex.tool.timer.SystemTimer;
import com.torvibex.tool.timer.Timer;
import com.torvibex.toolx.license.LicenseManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Besides answering requests, each instance registers itself as a memory user, so it is asked to
 * report memory use, and as a timer listener, so it is called back to unload datasets
 * periodically.
 */
public final class OrbitServer 
    implements  OrbitServerContext,
    		    IOrbitServer,
    		    MemoryUser,
    		    Timer.Listener {

    /**
     * Fallback product identifier: load uses it whenever the "product.identifier" start property
     * is missing or matches none of the other three constants, and in that case no license request
     * is made.
     */
    public final static String EOS_LITE = "150";

    /**
     * One of the identifiers load keeps as given; it also selects the matching product name string
     * logged at start.
     */
    public final static String EOS_PROVIDER = "151";

    /**
     * The only identifier for which areDataSetsEditable returns true.
     */
    public final static String EOS_INTERACTIVE = "155";

    /**
     * Accepted by load like the other non-fallback identifiers, so it also triggers a license
     * request at start.
     */
    public final static String IOS_LITE = "152";

    /** EOS Version. */
    private static final String serverVersion = Versions.CURRENT_VERSION;

    /** Container of the service. */
    private I_ServiceContainer serviceContainer;

    /** Declaration of the service. */
    private ServiceDeclaration serviceDeclaration;

    /** dataPath of the service. */
    private ServiceDataPath serviceDataPath;

    /** Start properties. */
    private Properties startProperties;

    /** True if the service has been loaded. */
    private boolean loaded;

    /** EOS configuration file. */
    private StaticConfigurationPlugin configurationFile;

    /** Static server configuration. */
    private ServerConfiguration staticConfiguration;

    /** EOS dynamic configuration plugins. */
    private ArrayList<DynamicConfigurationPlugin> dynamicConfigurations;

    /** Manager for the logins. */
    private LoginManager loginManager;

    /** Manager for the datasets. */
    private DataManager dataManager;

    /** Access logger. */
    private AccessLogger accessLogger;

    /** Render manager */
    private RenderManager renderManager;

    /** Set on the first file listing or browsing request. */
    private ResourceDriverInfo[] resourceDriverInfos;

    /** License plugin. */
    private LicensePlugin licensePlugin;

    /** 
     * Creates a new instance of OrbitServer
     */
        public OrbitServer() {        
                // Registration happens at construction, not in load; addMemoryUse forwards to the
                // data and render managers, which are created in load and cleared in unload.
                MemoryMonitor.addUser(this);
                // An application wrapper around this server is installed only when none is set
                // yet, so an application already registered by the host process is left in place.
                if ( Start.getApplication() == null) {
                    Start.setApplication( new OrbitServerApplication(this) );
                }
        }

    /** Loads the dynamic configurations of the servers. */
    private void loadDynamicConfigurations(String[] parameters) throws Exception {
        // getParameterValues matches the prefix case-insensitively and strips it, so a parameter
        // "Configuration:pkg.Plugin" yields "pkg.Plugin".
        String[] parameterValues = this.getParameterValues(parameters, "configuration:");
        // Entries are collected locally and assigned to the field only after every value has been
        // tried, so the field never holds a half-built list.
        ArrayList dynamicConfigurations = new ArrayList();
        for (int i = 0; i < parameterValues.length; i++) {
            String parameterValue = parameterValues[i];
            try {
                // Each value is checked as a class name, instantiated through its no-argument
                // constructor and cast to the plugin type; initialize receives this server and the
                // full parameter array, not just its own value.
                String className = Classes.checkClassName(parameterValue);
                DynamicConfigurationPlugin dynamicConfiguration = (DynamicConfigurationPlugin)
                        Class.forName(className).newInstance();
                dynamicConfiguration.initialize(this,parameters);
                Message.print("OrbitServer", "Loaded dynamic configuration '" + parameterValue + "'");
                dynamicConfigurations.add(dynamicConfiguration);
            }
            catch (Exception exception) {
                // A failing plugin (bad name, missing class, wrong type or an initialize error) is
                // logged and skipped, so the remaining plugins still load and load itself carries
                // on.
                Message.printError("OrbitServer", exception,
                        "Error while loading dynamic configuration '" + parameterValue + "'");
            }
        }
        // The whole list is replaced, so any plugin added earlier through addDynamicConfiguration
        // is no longer in it after this assignment.
        this.dynamicConfigurations = dynamicConfigurations;
    } //loadDynamicConfiguration();

    /** Add the dynamic configuration factory. */
    public final void addDynamicConfiguration(DynamicConfigurationPlugin configuration) {
        Message.print("OrbitServer", "Adding EOS configuration plugin '" + 
                configuration.getClass().getName() + "'");

        // Add the configuration
        if (configuration != null) {
            // Appended at the end, so the new plugin is consulted last by listDataSets and
            // hasDynamicDataSet, which walk the list in order.
            this.dynamicConfigurations.add(configuration);
        }
    } //addDynamicConfiguration();

    /** Remove the dynamic configuration factory. */
    public final void removeDynamicConfiguration(DynamicConfigurationPlugin configuration) {
        Message.print("OrbitServer", "Removing EOS configuration plugin '" + 
                configuration.getClass().getName() + "'");

        // Remove the configuration
        if (configuration != null) {
            // ArrayList.remove matches by equals and drops only the first matching entry; removing
            // a plugin that is not in the list changes nothing.
            this.dynamicConfigurations.remove(configuration);
        }
    } //removeDynamicConfiguration();

    /** Loads EOS and starts running it. */
    public final void load(I_ServiceContainer container, ServiceDeclaration serviceDeclaration) throws Exception {

        // Get the service parameters
        this.serviceContainer = container;
        // The declaration is kept because the data path below is derived from it and its start
        // parameters later feed the plugin loading.
        this.serviceDeclaration = serviceDeclaration;
        // The data path supplies the default directory in which the configuration file is looked
        // for.
        this.serviceDataPath = new ServiceDataPath(this.serviceDeclaration);
        // Start properties supply the configuration file location and the product identifier read
        // below, and are returned by getStartProperties.
        this.startProperties = this.serviceDeclaration.getStartProperties();
        String configPath;
        String productIdentifier;
        String productName;

        // Start the server
        Message.print("OrbitServer", "Starting the orbit server " + serverVersion);

        // And we load the server static configuration file
        if ((configPath = this.startProperties.getProperty("config.file")) == null) {
            // Resolution order is the "config.file" property, then the positional property "0",
            // then eos.ini in the service data path; with neither property set and a data path of
            // /srv/orbit the file used is /srv/orbit/eos.ini.
            configPath = this.startProperties.getProperty("0");
        }
        if (configPath == null) {
            configPath = new File(this.serviceDataPath.getPath(),"eos.ini").getPath();
        }
        // Meta mappings are expanded after the path is chosen, so a path from any of the three
        // sources may contain them.
        configPath = Settings.replaceMetaMappings(configPath);
        Message.print("OrbitServer", "Loading configuration file '" + configPath + "'");
        // The same configuration file object is later used to write configurations back and to
        // re-read the file on a reset request.
        this.configurationFile = new ConfigurationFile(configPath);
        // If reading fails, the exception leaves load before loaded is set, so process keeps
        // rejecting every request.
        this.staticConfiguration = this.configurationFile.readConfiguration();
        // Set before the license, logger and managers are created; process checks only this flag,
        // and the timer is registered only at the end of load.
        this.loaded = true;

        // Extract the product identifier
        productIdentifier = this.startProperties.getProperty("product.identifier", "");
        // A missing property has already become the empty string through the default, so it fails
        // all three comparisons and falls back like any unknown value.
        if (productIdentifier.equals(EOS_PROVIDER) ||
            productIdentifier.equals(EOS_INTERACTIVE) ||
                productIdentifier.equals(IOS_LITE)) {
            // Ok
        }
        else { // Revert to Lite
            // Any other value, including a mistyped one, becomes the fallback identifier; for
            // example "153" is logged and licensed as EOS_LITE.
            productIdentifier = EOS_LITE;
        }

        // Determine the product name
        productName = "EOS Lite";
        // The default name set just above matches the fallback identifier, so the fallback case
        // needs no branch of its own.
        if (productIdentifier.equals(EOS_PROVIDER)) {
            productName = "EOS Provider";
        }
        else {
            if (productIdentifier.equals(EOS_INTERACTIVE)) {
                productName = "EOS Interactive";
            }
            else {
                if(productIdentifier.equals(IOS_LITE)) {
                    productName = "IOS Lite";
                }
            }
        }
        Message.print("OrbitServer", "Product " + productName + " (" + productIdentifier + ")");

        // From here on the license plugin is the source of the identifier and name;
        // areDataSetsEditable, the license check below and the configuration reply all read them
        // from it.
        this.licensePlugin = new LicensePlugin(productIdentifier, productName);

        // Start the access logger
        this.accessLogger = new AccessLogger();
        // The logger starts with the access log settings of the file just read; a
        // SetConfigurationRequest restarts it with the new settings.
        this.accessLogger.start(this.staticConfiguration.getAccessLogConfiguration());

        // Start the EOS server
        this.dataManager = new DataManager(this);
        // The render manager is given this server as its context, like the data manager above.
        this.renderManager = new RenderManager(this);
        // The login manager also receives the service container. After this, dynamic plugins are
        // loaded, so their initialize runs once all three managers exist; then a license is
        // requested unless the identifier is the fallback one, and the timer listener is added
        // last.
        this.loginManager = new LoginManager(this, container);

        // Load the dynamic configuration plugins
        this.loadDynamicConfigurations(serviceDeclaration.getStartParameters());

        // Check the license
        if (!this.licensePlugin.getProductIdentifier().equals(EOS_LITE)) {
            // Get the license key
            LicenseManager.getLicense(this.licensePlugin.getLicenseRequest());
        }

        // Install the timer
        SystemTimer.getTimer().addListener(this);

        // End of the orbit server start
        Message.print("OrbitServer", "Started the orbit server " +
                "(license is " + (this.hasValidLicense()?"valid":"invalid") + "," +
                this.licensePlugin.getMaxConcurrentDataSets() + " max datasets)");
    } //load();

        /** Unloads EOS service. */
        public final void unload() throws Exception {
                // Cleared first, so process rejects new requests and timerEvent returns at once
                // while the managers are being closed.
                this.loaded = false;
                // The listener is removed before the managers are cleared, so a timer tick cannot
                // reach unloadDataSets on a cleared data manager.
                SystemTimer.getTimer().removeListener(this);
                // The login manager is only dropped, while the render manager, data manager and
                // license plugin are each closed before their references are cleared.
                this.loginManager = null;
                this.renderManager.close();
                this.renderManager = null;
                this.dataManager.close();
                this.dataManager = null;
                this.licensePlugin.close();
                this.licensePlugin = null;
        } //unload();

        /** Returns the start properties. */
        public final Properties getStartProperties() {
                return this.startProperties;
        } //getStartProperties();

        /** Returns the parameter values. */
        public final String[] getParameterValues(String[] parameters, String keyPrefix) {
                // Only the prefix is lower-cased ahead of the loop; each parameter is lower-cased
                // just for the comparison, so the returned remainder keeps its case: prefix
                // "configuration:" and parameter "CONFIGURATION:a.B" give "a.B".
                keyPrefix = keyPrefix.toLowerCase();
                ArrayList values = new ArrayList();

                for (int i = 0; i < parameters.length; i++) {
                    String parameter = parameters[i];
                    if (parameter.toLowerCase().startsWith(keyPrefix)) {
                        // sample1:C:\safe.ved
                        values.add(parameter.substring(keyPrefix.length()));
                    }
                }

                // When nothing matches, the result is an empty array rather than null, so callers
                // can loop over it directly.
                return (String[])values.toArray(new String[0]);
        } //getParameterValues();

        /** Returns true if the license is valid. */
        public final boolean hasValidLicense() {
                return this.licensePlugin.isValid();
        } //hasValidLicense();

        /** Returns the license. */
        public final LicenseKey getLicenseKey() {
                try {
                    // Any exception from the license plugin is wrapped in a RuntimeException, so
                    // callers need no throws clause.
                    return this.licensePlugin.getLicenseKey();
                }
                catch (Exception exception) {
                    throw new RuntimeException("OrbitServer : Error while getting license key", exception);
                }
        } //getLicenseKey();

        /** Returns the maximum number of concurrent data sets. */
        public final int getMaxConcurrentDataSets() {
                return this.licensePlugin.getMaxConcurrentDataSets();
        } //getMaxConcurrentDataSets();

        /** Returns true if the data sets are editable. */
        public final boolean areDataSetsEditable() {
                // Editability depends only on the product identifier chosen in load, not on
                // whether the license is valid.
                return this.licensePlugin.getProductIdentifier().equals(EOS_INTERACTIVE);
        } //areDataSetsEditable();

        /** Returns the server configuration. */
        public final ServerConfiguration getStaticConfiguration() {
                return this.staticConfiguration;
        } //getStaticConfiguration();

        /** Returns the access logger */
        public final AccessLogger getAccessLogger() {
                return this.accessLogger;
        } //getAccessLogger();

        /** Returns true if the given user and password belong to an administrator. */
        public final boolean hasAdministrator(String user, String password) throws Exception {
                String[] memberOf;
                // hasUser returns null when the user service is missing, the user is unknown or
                // the password does not match; each of those counts as not an administrator, and
                // the returned group list is only tested for null.
                if ((memberOf = this.hasUser(user, password)) == null) {
                    return false;
                }
                // The administrator flag comes from the container-wide user service looked up by
                // name; isLoginAdministrator uses the per-domain service of a login instead.
                IUserService userService = (IUserService)
                        this.serviceContainer.find("UserService");
                return userService.isAdministrator(user);
        } //hasAdministrator();

        /** Returns the groups of the given user if the password matches, else null. */
        public final String[] hasUser(String user, String password) throws Exception {
                // The user service is looked up by name in the container on each call rather than
                // kept in a field.
                IUserService userService = (IUserService)
                        this.serviceContainer.find("UserService");
                if (userService == null) {
                    Message.printError("OrbitServer", "Unable to find the 'UserService' service");
                    return null;
                }

                // Retrieve the user
                IUser userObject = userService.getUser(user);
                // An unknown user and a wrong password both lead to null and are only told apart
                // in the log.
                if (userObject == null) {
                    Message.printError("OrbitServer", "Unable to find user '" + user + "'");
                    return null;
                }
                else {
                    // If the password check passes, the method returns the groups reported by
                    // getMemberOf with a null argument; callers such as hasAdministrator treat
                    // only a null result as a failure.
                    if (!userObject.checkPassword(password)) {
                        Message.printError("OrbitServer", "Invalid password for user '" + user + "'");
                        return null;
                    }
                }

                // Get the groups which own the user
                return userObject.getMemberOf(null);
        } //hasUser();

        /** Lists the available data sets for the given login. */
        public final DataSetDeclaration[] listDataSets(Login login, String[] filters) throws Exception {
                // Result order is fixed: configured local datasets and those added by plugins,
                // then datasets from the configured remote servers, then remote datasets the
                // plugins add.
                ArrayList declarations = new ArrayList();

                // Add the local data sets
                LocalDataSetDeclarationList localDataSets = new LocalDataSetDeclarationList();
                // The local list is seeded with the statically configured datasets that pass the
                // filters; each plugin may then add to the same list before it is turned into an
                // array.
                localDataSets.addAll(this.staticConfiguration.getDataSets().list(filters));
                LocalDataSetDeclaration[] localDeclarations;
                for (int i = 0; i < this.dynamicConfigurations.size(); i++) {
                    // Plugins see the login, so the local datasets they add can differ per caller,
                    // unlike the static ones.
                    this.dynamicConfigurations.get(i).listDataSets(login, filters,localDataSets);
                }
                localDeclarations = localDataSets.list();
                for (LocalDataSetDeclaration localDeclaration : localDeclarations) {
                    declarations.add(localDeclaration);
                }

                // Add the data sets from the remote servers
                RemoteServerList remoteServerList;
                // The remote server section is optional; when it is null, no static remote entries
                // are added.
                if ((remoteServerList = this.staticConfiguration.getRemoteServers()) != null) {
                    RemoteDataSetDeclaration[] remoteDeclarations;
                    remoteDeclarations = remoteServerList.listDataSets(filters);
                    for (RemoteDataSetDeclaration remoteDeclaration : remoteDeclarations) {
                        declarations.add(remoteDeclaration);
                    }
                }

                // Finally, add the dynamic data sets
                for (int i = 0; i < this.dynamicConfigurations.size(); i++) {
                    // Plugins append straight into the result list and see everything gathered so
                    // far, including the static remote entries.
                    this.dynamicConfigurations.get(i).listRemoteDataSets(login, filters,declarations);
                }

                // Return the declarations
                return (DataSetDeclaration[])declarations.toArray(new DataSetDeclaration[0]);
        } //listDataSets();

        /** Returns the dynamic data set with the given name and owned by the given login. */
        public final BufferedDataSet hasDynamicDataSet(Login login, String name) throws Exception {
                for (int i = 0; i < this.dynamicConfigurations.size(); i++) {
                    BufferedDataSet dataSet;
                    // The first plugin in list order that returns a dataset wins; null is returned
                    // when no plugin knows the name.
                    if ((dataSet = this.dynamicConfigurations.get(i).hasDataSet(login, name)) != null) {
                        return dataSet;
                    }
                }

                return null;
        } //hasDynamicDataSet();

        /** Lists the resources from a remote orbit server. */
        private static ListRemoteServerDataSetDescriptionsReply
                    listRemoteServerDataSetDescriptions(ListRemoteServerDataSetDescriptionsRequest request)
                throws Exception {

                // Static and independent of this server's state: a fresh client is created, opened
                // and closed for every request.
                Message.print("OrbitServer", "Received request to list resource on a remote server.");

                // Set up the users with the information provided.
                I_OrbitClient client = null;
                DataSetDescription[] dataSetDescriptions;
                try {
                    // Create a client and connect it.
                    client = OrbitClientFactory.create();
                    // The remote location is built from the type, location and location user name
                    // of the request's login, while its user name and password are passed
                    // separately when the dataset server is opened.
                    client.open();

                    // Set up the information about the remote user server.
                    DataSetLocation location = new DataSetLocation(
                            request.getLogin().getType(),
                            request.getLogin().getLocation(),
                            request.getLogin().getLocationUserName());

                    // Log in to the remote server and get the resource descriptions
                    DataSetGroup dataSetServer = client.openDataSetServer(
                            location,
                            request.getLogin().getUserName(),
                            request.getLogin().getPassword(),
                            null);

                    // Lists every description reachable with that remote login.
                    dataSetDescriptions = dataSetServer.listAllDescriptions();
                }
                catch (Exception exception) {
                    // Failures are not thrown to the caller: the reply carries null descriptions
                    // together with the exception, after the location and user name have been
                    // logged.
                    Message.printError("OrbitServer", exception,
                                       "Error retrieving resources from server '" + request.getLogin().getLocation() +
                                       "' (username='" + request.getLogin().getUserName() + "').");
                    return new ListRemoteServerDataSetDescriptionsReply(null, exception);
                }
                finally {
                    // Runs on both the success and the failure path, so each client created here
                    // is closed before the reply is returned.
                    client.close();
                }

                return new ListRemoteServerDataSetDescriptionsReply(dataSetDescriptions, null);
        } //listRemoteServerDataSetDescriptions();

        /** Test a remote server. Determine if it can be reached. */
        private static TestRemoteServerReply testRemoteServer(TestRemoteServerRequest request)
                throws Exception {

                Message.print("OrbitServer", "Received request to test connectivity to a remote server.");

                // Set up the users with the information provided.
                I_OrbitClient client = null;
                // Any exception while creating the client, opening it or logging in counts as not
                // connected; the exception itself is not logged or returned.
                boolean connected = false;
                try {
                    // Create a client and connect it.
                    client = OrbitClientFactory.create();
                    client.open();

                    // Set up the information about the remote user server.
                    DataSetLocation location = new DataSetLocation(
                            request.getLogin().getType(),
                            request.getLogin().getLocation(),
                            request.getLogin().getLocationUserName());

                    // Log in to the remote server
                    client.openDataSetServer(
                            location,
                            request.getLogin().getUserName(),
                            request.getLogin().getPassword(),
                            null);
                    // Reached only when the login returned without throwing; the opened group
                    // itself is not used.
                    connected = true;
                }
                catch (Exception exception) {
                    // Don't do anything, return that it is not connected.
                    connected = false;
                }
                finally {
                    client.close();
                }

                return new TestRemoteServerReply(connected);
        } //testRemoteServer();

        /** Builds a list of the available groups. */
        private UserGroupList buildUserGroupList() throws Exception {
            // A missing user service gives an empty group list rather than an error, so the
            // configuration reply can still be built.
            UserGroupList userGroupList = new UserGroupList();
            IUserService userService = (IUserService)
                    this.serviceContainer.find("UserService");
            if (userService == null) {
                Message.printError("OrbitServer", "Unable to find the 'UserService' service");
                return userGroupList;
            }
            String[] groups = userService.listGroups();
            for (String group : groups) {
                IUserGroup userGroup = userService.getGroup(group);
                // A group listed by name but no longer found when fetched comes back null and is
                // skipped.
                if (userGroup != null) {
                    UserList userList = new UserList();
                    String[] users = userGroup.getUsers();
                    for (String user : users) {
                        // Each member is sent with an empty password, so the reply carries group
                        // membership but no credentials.
                        String password = "";
                        userList.add(new User(user, password));
                    } //users;
                    // The group is stored under the name the group object reports, which is not
                    // necessarily the listed name used to fetch it.
                    userGroupList.add(new UserGroup(userGroup.getName(), userList));
                } //userGroup != null;
            } //userGroups;
            return userGroupList;
        } //buildUserGroupList();

        /** Serializes the given data object. */
        private static String serializeDataObject(I_DataObject dataObject)
            throws Exception {

            // A root key with empty name and value collects the object's properties; the default
            // key store writer turns it into text, so two declarations with the same properties
            // give equal strings, which findChangedDataSets relies on.
            DataKey root = new DataKey("","");
            DataKeyWriter.addProperties(dataObject, root);
            StringBufferOutputStream dataOutputStream = new StringBufferOutputStream();
            DataKeyStore.getDefaultWriteInstance().writeToStream(dataOutputStream,null,new DataKey[]{root});
            return dataOutputStream.getStringBuffer().toString();
        } //serializeDataObject();

        /** Returns a list of the data sets for which the configuration has changed. */
        private static List<String> findChangedDataSets(ServerConfiguration oldConfiguration, ServerConfiguration newConfiguration) {

            // So we find the data sets where the configuration has changed
            List<String> changedDataSets = new ArrayList<>();
            // A name counts as changed when it exists only in the old configuration or exists in
            // both with a different serialized form; names new in the second configuration are not
            // listed. Old {a, b} and new {b', c}, with b' differing from b, give [a, b].
            LocalDataSetDeclarationList oldDataSets = oldConfiguration.getDataSets();
            LocalDataSetDeclarationList newDataSets = newConfiguration.getDataSets();
            for (LocalDataSetDeclaration oldDataSet : oldDataSets.list()) {
                // The first loop catches datasets that were removed from the configuration.
                if (newDataSets.find(oldDataSet.getName()) == null) {
                    changedDataSets.add(oldDataSet.getName());
                }
            }
            for (LocalDataSetDeclaration newDataSet : newDataSets.list()) {
                LocalDataSetDeclaration oldDataSet = oldDataSets.find(newDataSet.getName());
                if (oldDataSet != null) {
                    try {
                        // Declarations are compared through their serialized text rather than
                        // equals, so any property difference counts as a change.
                        if (!serializeDataObject(oldDataSet).equals(serializeDataObject(newDataSet))) {
                            changedDataSets.add(newDataSet.getName());
                        }
                    }
                    catch (Exception exception) {
                        // If either side cannot be serialized, the error is logged and that name
                        // is left out of the list.
                        Message.printError("OrbitServer", exception, "Error while serializing dataset configuration.");
                    }
                } //oldDataSet != null;
            } //newDataSets;
            return changedDataSets;
        } //findChangedDataSets();

    /** Process an EOS request. */
    public final Object process(Object request) throws Exception {
        // Checked before the null test, so even a null request fails with this exception before
        // load or after unload.
        if (!this.loaded) {
            throw new RuntimeException("OrbitServer : The service has not actived");
        }

        // Return the reply of the request
        if (request == null) {
            // A null request gets a null reply without touching any manager.
            return null;
        }
        // Dispatch goes by instanceof in this order and casts each request to the type just
        // tested; a request type no branch matches falls through to the exception at the end.
        if (request instanceof CheckRequest) { // Ping
            return new CheckReply();
        }
        else if (request instanceof GetVersionRequest) { // Get Version
            return new GetVersionReply(OrbitServer.serverVersion);
        }
        else if (request instanceof LoginRequest) { // Login
            // Login, logout and lease renewal are handled entirely by the login manager.
            return this.loginManager.login((LoginRequest)request);
        }
        else if (request instanceof LogoutRequest) { // Logout
            return this.loginManager.logout((LogoutRequest)request);
        }
        else if (request instanceof LeaseRequest) { // Lease
            return this.loginManager.renewLease((LeaseRequest)request);
        }
        else if (request instanceof ListDataSetsRequest) {
            // Dataset, object and table requests pass the login manager along with the request, so
            // the data manager can check the caller's login.
            return this.dataManager.listDataSets(this.loginManager,(ListDataSetsRequest)request);
        }
        else if (request instanceof DataSetOperationRequest) {
            return this.dataManager.runOperation(this.loginManager,(DataSetOperationRequest)request);
        }
        else if (request instanceof ObjectOperationRequest) {
            return this.dataManager.runObjectOperation(this.loginManager,(ObjectOperationRequest)request);
        }
        else if (request instanceof RemoteTableRequest) {
            return this.dataManager.runTableRequest(this.loginManager,(RemoteTableRequest)request);
        }
        else if (request instanceof ResetDataRequest) {
            // The reset, save, change-check and driver-info requests are handed to the data
            // manager without the login manager.
            return this.dataManager.resetData((ResetDataRequest)request);
        }
        else if (request instanceof SaveDataRequest) {
            return this.dataManager.saveData((SaveDataRequest)request);
        }
        else if (request instanceof HasDataChangedRequest) {
            return this.dataManager.hasDataChanged((HasDataChangedRequest)request);
        }
        else if (request instanceof GetResourceDriverInfoRequest) {
            return this.dataManager.getResourceDriverInfo((GetResourceDriverInfoRequest)request);
        }
        else if (request instanceof RenderRequest) {
            // Rendering and image writing get both the login and the data manager, since they need
            // the caller's login and its datasets.
            return this.renderManager.render(this.loginManager,this.dataManager,(RenderRequest)request);
        }
        else if (request instanceof WriteImageRequest) {
            return this.renderManager.writeImage(this.loginManager,this.dataManager,(WriteImageRequest)request);
        }
        else if (request instanceof ListFilesRequest) {
            ListFilesRequest listFilesRequest = (ListFilesRequest)request;
            Message.print("OrbitServer", "Received request to list files");
            // An unknown login ID fails the listing with UnknownLoginException before any file is
            // read.
            if (this.loginManager.find(listFilesRequest.getLoginIdentifier()) == null) {
                throw new UnknownLoginException(listFilesRequest.getLoginIdentifier());
            }
            // The driver list is fetched on the first listing or browsing request and kept for all
            // later ones, so drivers registered afterwards are not reflected.
            if (this.resourceDriverInfos == null) {
                this.resourceDriverInfos = ResourceDriverManager.getResourceDriverInfo();
            }
            // The cached driver list is handed to listFiles only when the request asks for orbit
            // resources; otherwise listFiles gets null.
            ResourceDriverInfo[] resourceDriverInfo = (listFilesRequest.listOnlyOrbitResources()) ? this.resourceDriverInfos : null;
            FileDescription[] files = FileDescription.listFiles(
                    listFilesRequest.getDirectory(),
                    resourceDriverInfo);
            return new ListFilesReply(files);
        }
        else if (request instanceof BrowseFilesRequest) {
            // Handled exactly like a list files request; only the reply type differs.
            BrowseFilesRequest browsefilesRequest = (BrowseFilesRequest)request;
            Message.print("OrbitServer", "Received request to browse files");
            if (this.loginManager.find(browsefilesRequest.getLoginIdentifier()) == null) {
                throw new UnknownLoginException(browsefilesRequest.getLoginIdentifier());
            }
            if (this.resourceDriverInfos == null) {
                this.resourceDriverInfos = ResourceDriverManager.getResourceDriverInfo();
            }
            ResourceDriverInfo[] resourceDriverInfo = (browsefilesRequest.listOnlyOrbitResources()) ? this.resourceDriverInfos : null;
            FileDescription[] files = FileDescription.listFiles(
                    browsefilesRequest.getDirectory(),
                    resourceDriverInfo);
            return new BrowseFilesReply(files);
        }
        else if (request instanceof ListRemoteServerDataSetDescriptionsRequest) {
            // Administrator requests carry their own user name and password and are checked
            // through hasAdministrator, not against a login ID.
            ListRemoteServerDataSetDescriptionsRequest dsdRequest =
                    (ListRemoteServerDataSetDescriptionsRequest) request;

            // Check that this userName is an administrator
            if (!this.hasAdministrator(dsdRequest.getUserName(),dsdRequest.getPassword())) {
                throw new InvalidUserException("OrbitServer : Administrator '" + dsdRequest.getUserName() + "' not found");
            }

            // The admin credentials only authorize the request; the remote server is then
            // contacted with the separate login object in the request.
            return listRemoteServerDataSetDescriptions(dsdRequest);
        }
        else if (request instanceof TestRemoteServerRequest) {
            TestRemoteServerRequest testRequest = (TestRemoteServerRequest) request;

            // Check that this userName is an administrator
            if (!this.hasAdministrator(testRequest.getUserName(),testRequest.getPassword())) {
                throw new InvalidUserException("OrbitServer : Administrator '" + testRequest.getUserName() + "' not found");
            }

            // The connectivity test returns a plain connected flag and never throws for an
            // unreachable server.
            return testRemoteServer(testRequest);
        }
        else if (request instanceof GetConfigurationRequest) {
            GetConfigurationRequest getRequest = (GetConfigurationRequest)request;
            Message.print("OrbitServer", "Received request to get the configuration.");

            // Check that this userName is an administrator
            String userName = getRequest.getUserName();
            // Only the credentials are checked; the reply is built from the live in-memory
            // configuration.
            if (!this.hasAdministrator(userName,getRequest.getPassword())) {
                throw new InvalidUserException("OrbitServer : Administrator '" + userName + "' not found");
            }

            // Return the reply
            String[] versionInformation = new String[]{
                this.licensePlugin.getProductIdentifier(),
                this.licensePlugin.getProductName(),
                OrbitServer.serverVersion,
                this.licensePlugin.getConfigurationContext(),
                this.licensePlugin.getConfiguration()
            };
            // Version information is sent as a positional array of product identifier, product
            // name, server version, license configuration context and license configuration,
            // together with a freshly built user group list.
            GetConfigurationReply getReply =
                new GetConfigurationReply(this.staticConfiguration,versionInformation,this.buildUserGroupList());
            return getReply;
        }
        else if (request instanceof SetConfigurationRequest) {
            SetConfigurationRequest setRequest = (SetConfigurationRequest)request;
            Message.print("OrbitServer", "Received request to set the configuration.");

            // Check that this userName is an administrator
            String userName = setRequest.getUserName();
            if (!this.hasAdministrator(userName,setRequest.getPassword())) {
                throw new InvalidUserException("OrbitServer : Administrator '" + userName + "' not found");
            }

            // Set the configuration
            ServerConfiguration configuration = setRequest.getConfiguration();
            // The new configuration is written to the file first, so a write failure leaves the
            // in-memory state untouched; the changed dataset names are then computed against the
            // old configuration, which must happen before the field is replaced.
            this.configurationFile.writeConfiguration(configuration);

            // Find which data sets have changed
            List<String> changedDataSets = findChangedDataSets(this.staticConfiguration, configuration);

            // And we notify the new configuration to the servers
            this.staticConfiguration = configuration;
            // The access logger is restarted with the new log settings before the managers are
            // told about the change.
            this.accessLogger.start(this.staticConfiguration.getAccessLogConfiguration());
            // Only the data manager receives the list of changed dataset names; the login and
            // render managers are just notified.
            this.dataManager.changedConfiguration(changedDataSets);
            this.loginManager.changedConfiguration();
            this.renderManager.changedConfiguration();

            // Return the reply
            return new SetConfigurationReply();
        }
        else if (request instanceof ResetConfigurationRequest) {
            // No administrator credentials are read for this request; the configuration is re-read
            // from the file and the request gets a null reply.
            Message.print("OrbitServer", "Received request to reset the configuration");

            // Reset the configuration
            this.staticConfiguration = this.configurationFile.readConfiguration();
            // Here the data manager is notified without a list of changed names, and the access
            // logger keeps its current settings.
            this.dataManager.changedConfiguration();
            this.loginManager.changedConfiguration();
            this.renderManager.changedConfiguration();

            // No reply
            return null;
        }
        else if (request instanceof ShutDownRequest) {
            ShutDownRequest shutDownRequest = (ShutDownRequest)request;
            Message.print("OrbitServer", "Received request to shut down the orbit server");

            // Check that this userName is an administrator
            String userName = shutDownRequest.getUserName();
            // When the admin check passes, the process exits with status 1 through Start.exit; the
            // RuntimeException after it is thrown only if that call returns.
            if (!this.hasAdministrator(userName,shutDownRequest.getPassword())) {
                throw new InvalidUserException("OrbitServer : Administrator '" + userName + "' not found");
            }

            // Exit the virtual machine
            Start.exit(1); // Cause an error exit

            // Should not reach here
            throw new RuntimeException("OrbitServer : Unable to shutdown");
        }
        else if (request instanceof MonitorRequest) {
            Message.print("OrbitServer", "Received request to monitor the state of the orbit server");
            // Report lines start with the server version, then memory figures, then whatever lines
            // the data manager appends through monitor.
            ArrayList lines = new ArrayList(200);
            lines.add("EOS Server (version " + OrbitServer.serverVersion + ")");

            // Perform some garbage collect to get a result
            Message.print("OrbitServer", "Performing a garbage collect");
            Runtime runtime = Runtime.getRuntime();
            // A garbage collection before sampling makes used memory closer to live data; used is
            // total minus free, so 300 MB total and 100 MB free report 200 MB used.
            runtime.gc();
            long freeMemory = runtime.freeMemory();
            long totalMemory = runtime.totalMemory();
            long maxMemory = runtime.maxMemory();
            lines.add("Memory Allocation:");
            lines.add(" Used: " + MemorySize.formatKB(totalMemory - freeMemory));
            lines.add(" Free: " + MemorySize.formatKB(freeMemory));
            // maxMemory returns Long.MAX_VALUE when the runtime has no limit, and the Max line is
            // then omitted.
            if (maxMemory != Long.MAX_VALUE) {
                lines.add(" Max: " + MemorySize.formatKB(maxMemory));
            }

            // And we notify the monitoring to the servers
            this.dataManager.monitor(lines);

            // Return the reply
            return new MonitorReply((String[])lines.toArray(new String[0]));
        } 
        else if (request instanceof ListOperationsRequest) {
            // Flat list of request and reply class names in pairs; a null in the reply slot marks
            // a request listed without a reply class.
            String[] versionInformation = new String[]{
                CheckRequest.class.getName(), CheckReply.class.getName(),
                GetVersionRequest.class.getName(), GetVersionReply.class.getName(),
                ListOperationsRequest.class.getName(), ListOperationsReply.class.getName(),
                LoginRequest.class.getName(), LoginReply.class.getName(),
                LogoutRequest.class.getName(), LogoutReply.class.getName(),
                LeaseRequest.class.getName(), null,
                ListDataSetsRequest.class.getName(), ListDataSetsReply.class.getName(),
                DataSetOperationRequest.class.getName(), DataSetOperationReply.class.getName(),
                ObjectOperationRequest.class.getName(), ObjectOperationReply.class.getName(),
                ResetDataRequest.class.getName(), null,
                SaveDataRequest.class.getName(), null,
                HasDataChangedRequest.class.getName(), HasDataChangedReply.class.getName(),
                GetResourceDriverInfoRequest.class.getName(), GetResourceDriverInfoReply.class.getName(),
                RenderRequest.class.getName(), RenderReply.class.getName(),
                WriteImageRequest.class.getName(), WriteImageReply.class.getName(),
                ListFilesRequest.class.getName(), ListFilesReply.class.getName(),
                BrowseFilesRequest.class.getName(), BrowseFilesReply.class.getName(),
                ListRemoteServerDataSetDescriptionsRequest.class.getName(), ListFilesReply.class.getName(),
                GetConfigurationRequest.class.getName(), GetConfigurationReply.class.getName(),
                SetConfigurationRequest.class.getName(), SetConfigurationReply.class.getName(),
                ResetConfigurationRequest.class.getName(), null,
                MonitorRequest.class.getName(), MonitorReply.class.getName()
            };
            return new ListOperationsReply(versionInformation);
        }
        else {
            // Any other type is rejected with its class name in the message.
            throw new RuntimeException(
                "OrbitServer : Illegal orbit server request (class is '" + request.getClass().getName() + "')");
        }
    } //process();
    
    /** Called by the timer. */
    public final void timerEvent(Timer timer) {
        // Events that arrive before load has finished or after unload has started do nothing.
        if (!this.loaded) {
            return;
        }

        // Unload the old data sets
        try {
            // Dataset unloading runs on every timer event; exceptions are logged here so they do
            // not propagate to the timer.
            this.dataManager.unloadDataSets();
        }
        catch (Exception exception) {
            Message.printError("OrbitServer", exception, "Error while unloading datasets");
        }
    } //timerEvent();

    /** Returns a data set context. */
    public final DataSetGroup openContext(String loginID, String[] dataSetNames, boolean liveUpdate, String name) throws Exception {

        // Find the login
        Login login = this.loginManager.find(loginID);
        // An unknown login ID is reported as UnknownLoginException rather than as an empty
        // context.
        if (login == null) {
            throw new UnknownLoginException(loginID);
        }

        // Get the required data sets
        DataSetGroup context = this.dataManager.getUserDataManager(login, dataSetNames, liveUpdate, name);
        // A null result from the data manager is turned into an exception, so callers never
        // receive a null context.
        if (context == null) {
            throw new RuntimeException("OrbitServer : Unable to get the required datasets");
        }
        return context;
    } //openContext();

    /** Closes a data set context. */
    public final void closeContext(String loginID, DataSetGroup context) throws Exception {

        // Close the context
        ((UserDataManager)context).close();
    } //closeContext();

    /** Returns true if the given login is an administrator. */
    private boolean isLoginAdministrator(String loginID) throws Exception {

        // Return true if the given login is an administrator
        Login login = this.loginManager.find(loginID);
        // An unknown login throws instead of returning false, so the add and remove methods fail
        // with UnknownLoginException for stale IDs.
        if (login == null) {
            throw new UnknownLoginException(loginID);
        }
        IUserService userService = (IUserService)
                this.serviceContainer.find("UserService");
        // Administrator rights are checked in the user service of the login's own domain, using
        // the login's user name.
        IUserService domainService = userService.getDomainService(login.getDomainName());
        return domainService.isAdministrator(login.getUser().getName());
    } //isLoginAdministrator();

    /** Adds a local data set to the configuration. */
    public final void addLocalDataSetToConfiguration(String loginID, LocalDataSetDeclaration dataSet) throws Exception {
        Message.print("OrbitServer", "Received request to add a local dataset to the configuration");

        // Check that the given login is an administrator
        if (!this.isLoginAdministrator(loginID)) {
            // Non-administrators are refused before anything in the configuration changes.
            throw new InvalidUserException("OrbitServer : Login '" + loginID + "' does not have administration rights");
        }

        // An add the data set
        this.staticConfiguration.getDataSets().add(dataSet,true);
        // The in-memory configuration is changed first and then written whole to the file; the
        // managers are not notified here.
        this.configurationFile.writeConfiguration(this.staticConfiguration);
    } //addLocalDataSetToConfiguration();

    /** Removes a local data set from the configuration. */
    public final void removeLocalDataSetFromConfiguration(String loginID, String dataSetName) throws Exception {
        Message.print("OrbitServer", "Received request to remove a local dataset from the configuration");

        // Check that the given login is an administrator
        if (!this.isLoginAdministrator(loginID)) {
            throw new InvalidUserException("OrbitServer : Login '" + loginID + "' does not have administration rights");
        }

        // An remove the data set
        LocalDataSetDeclaration dataSetInfo;
        // An unknown dataset name is reported with InvalidUserException, and neither the
        // configuration nor the file is changed.
        if ((dataSetInfo = this.staticConfiguration.getDataSets().find(dataSetName)) == null) {
            throw new InvalidUserException("OrbitServer : Dataset '" + dataSetName + "' not found in the configuration");
        }
        this.staticConfiguration.getDataSets().remove(dataSetInfo);
        this.configurationFile.writeConfiguration(this.staticConfiguration);
    } //removeLocalDataSetFromConfiguration();

    /** Adds the memory uses. */
    public final void addMemoryUse(MemoryUse memoryUse) {

        // Add the different users of EOS
        memoryUse = memoryUse.add("EOS");
        // Both managers record their use under the child entry labelled "EOS", so their figures
        // are grouped under it.
        this.dataManager.addMemoryUse(memoryUse);
        this.renderManager.addMemoryUse(memoryUse);
    } //addMemoryUse();

}
