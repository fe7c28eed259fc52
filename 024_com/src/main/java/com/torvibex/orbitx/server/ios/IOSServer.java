package com.torvibex.orbitx.server.ios;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.system.dataset.operation.DataSetOperation;
import com.torvibex.orbit.system.dataset.operation.DataSetOperationResult;
import com.torvibex.orbitx.server.OrbitServer;
import com.torvibex.orbitx.server.ios.ext.I_IOSOperation;
import com.torvibex.orbitx.server.ios.ext.I_IOSServer;
import com.torvibex.orbitx.server.ios.ext.I_IOSSession;
import com.torvibex.orbitx.server.publics.IOrbitServer;
import com.torvibex.orbitx.server.request.DataSetOperationReply;
import com.torvibex.orbitx.server.request.DataSetOperationRequest;
import com.torvibex.orbitx.server.request.ListDataSetsReply;
import com.torvibex.orbitx.server.request.ListDataSetsRequest;
import com.torvibex.orbitx.server.request.ServerReply;
import com.torvibex.orbitx.server.request.ServerRequest;
import com.torvibex.services.login.publics.Login;
import com.torvibex.tool.Classes;
import com.torvibex.tool.Versions;
import com.torvibex.tool.license.LicenseKey;
import com.torvibex.tool.license.LicenseTagDefinition;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.CheckReply;
import com.torvibex.tool.network.CheckRequest;
import com.torvibex.tool.network.GetVersionReply;
import com.torvibex.tool.network.GetVersionRequest;
import com.torvibex.tool.network.I_ServiceContainer;
import com.torvibex.tool.network.I_ServiceListener;
import com.torvibex.tool.network.I_ServiceProvider;
import com.torvibex.tool.network.ServiceDeclaration;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.timer.SystemTimer;
import com.torvibex.tool.timer.Timer;
import com.torvibex.toolx.license.LicenseRequest;
import com.torvibex.toolx.network.interfaces.http.server.HTTPService;

import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Properties;

/**
 * This service implements the IOS server. It runs the operations defined in its configuration over HTTP.
 */
public final class IOSServer implements I_IOSServer, I_ServiceListener, I_ServiceProvider, Timer.Listener {

    /**
     * IOS_SESSIONS license tag. The value of this tag is the maximum number of IOS sessions that the user can define
     */
    public static final LicenseTagDefinition IOS_SESSIONS = new LicenseTagDefinition(2, "IOS", "ios-sessions", "Maximum IOS Sessions", "The maximum number of sessions");

    /**
     * The I_ServiceContainer to which this service belongs
     */
    private I_ServiceContainer serviceContainer;

    /**
     * The service declaration
     */
    private ServiceDeclaration declaration;

    /**
     * The start up properties
     */
    private Properties startProperties;

    /**
     * The IOS configuration
     */
    private Properties configuration;

    /**
     * The session manager
     */
    private SessionManager sessionManager;

    /**
     * The OrbitServer service
     */
    private OrbitServer eosServer;

    /**
     * The LicenseRequest (TorviBex-X)
     */
    private LicenseRequest licenseRequest;

    /**
     * Whether the service is currently attached to an HTTPService
     */
    private boolean httpServiceBound;

    /**
     * The currently cached licence key
     */
    private LicenseKey cachedLicenseKey;

    /**
     * The maximum number of IOS sessions (or null for undefined / invalid)
     */
    private Integer maximumSessions;

    /**
     * Read a list of properties as strings with a prefix
     *
     * @param properties The properties
     * @param prefix     The prefix
     * @return The list of properties (as strings)
     */
    private static String[] readPropertyList(Properties properties, String prefix) {
        ArrayList<String> list = new ArrayList<>();
        // Reads prefix0, prefix1, ... in order and stops at the first missing index, so a gap ends
        // the list. With only op.0 and op.2 defined, just op.0 is returned.
        for (int i = 0; ; i++) {
            String name = properties.getProperty(prefix + i);
            if (name == null) {
                break;
            }
            list.add(name);
        }
        return list.toArray(new String[0]);
    }

    /**
     * Bind the IOS service to an HTTP service (if there is one available)
     */
    private void bindHttpService() {
        // Check whether the HTTP service has already been set
        if (httpServiceBound) {
            // Operations are registered at most once. After a successful bind, later HTTPService
            // loads never add them again.
            return;
        }

        // Get the HTTP service name
        String httpServiceName = startProperties.getProperty("http.service.name", "HTTPService");
        if (httpServiceName != null) {
            httpServiceName = httpServiceName.trim();
        }
        // Because getProperty is given a default, only a blank setting reaches the warning below.
        if (httpServiceName != null && httpServiceName.length() == 0) {
            httpServiceName = null;
        }

        // Check if we've got one
        if (httpServiceName == null) {
            Message.printWarning("IOSServer", "The name of the HTTP service (HTTPServiceName property) has not been set for the IOS server");
            return;
        }

        // Get the HTTP service
        I_ServiceProvider provider = getServiceContainer().find(httpServiceName);
        // A missing provider leaves httpServiceBound false, so a later loadedService call can
        // still bind.
        if (provider == null) {
            Message.printError("IOSServer", "Unable to find HTTP service '" + httpServiceName + "'");
            return;
        }

        // Define the service
        httpServiceBound = true;

        // OK.
        Message.print("IOSServer", "The name of the HTTP service is '" + httpServiceName + "'");

        // Add all the operations
        HTTPService service = (HTTPService) provider;

        // Add the HTTP operations
        addOperations("http.operation.", service);

        // Add the administrator operations
        addOperations("admin.operation.", service);

        // Add the IOS operations
        addOperations("ios.operation.", service);
    }

    /**
     * Add a category of operations
     *
     * @param categoryPrefix The category prefix
     * @param service        The HTTPService to which we add these operations
     */
    private void addOperations(String categoryPrefix, HTTPService service) {
        // Keys are the category prefix followed by 0, 1, 2 ... (for example admin.operation.0).
        // Categories are added in the order http, admin, ios.
        String[] operations = readPropertyList(configuration, categoryPrefix);
        for (int i = 0; i < operations.length; i++) {
            // Each entry is handled on its own. A bad class name, a missing no-argument
            // constructor or a class that is not an I_IOSOperation is logged, and the remaining
            // entries are still added.
            try {
                // Get the class name
                String className = Classes.checkClassName(operations[i]);

                // Console
                Message.print("IOSServer", "Adding IOS operation '" + className + "'");

                // Create the operation
                Class<?> theClass = Class.forName(className);
                // Operations are always built through their no-argument constructor.
                Constructor<?> constructor = theClass.getDeclaredConstructor();
                I_IOSOperation operation = (I_IOSOperation) constructor.newInstance();

                // Add the operation
                service.getProtocolHandler().addOperation(new OperationWrapper(this, operation));
            } catch (Exception e) {
                Message.printError("IOSServer", e, "Error while adding IOS operation '" + operations[i] + "'");
            }
        }
    }

    /**
     * Load the service
     *
     * @param serviceContainer The I_ServiceContainer to which the service is attached
     * @param declaration      The service declaration
     * @throws Exception On error
     */
    public final void load(I_ServiceContainer serviceContainer, ServiceDeclaration declaration) throws Exception {
        // Initialise
        this.serviceContainer = serviceContainer;
        this.declaration = declaration;
        startProperties = declaration.getStartProperties();

        // Get the IOS configuration (it is a resource file that defines
        // the server's properties)
        String configFile = Settings.replaceMetaMappings(startProperties.getProperty("config.file"));
        Message.print("IOSServer", "Loading IOS configuration '" + configFile + "'");
        // The configuration must be loaded before bindHttpService, which reads the operation lists
        // from it. The service listener is only added after the first bind attempt, so an HTTP
        // service already present is bound at once and a later one through loadedService.
        configuration = Resources.getProperties(configFile);

        // Create new session manager
        sessionManager = new SessionManager(this);

        // Register with the system timer
        SystemTimer.getTimer().addListener(this);

        // Bind an HTTP service
        bindHttpService();

        // We want to add an HTTP service as soon as it is available
        getServiceContainer().addListener(this);

        // The license is kept up to date by using a LicenseRequest
        licenseRequest = new LicenseRequest("160", "IOS", null);
    }

    /**
     * Unload the service
     *
     * @throws Exception On error
     */
    public final void unload() throws Exception {
        // Stops reacting to newly loaded services before the license request is closed.
        getServiceContainer().removeListener(this);
        licenseRequest.close();
    }

    /**
     * Return the currently defined maximum sessions (or null if not defined in the license)
     *
     * @return The value or null if the value is not defined or is invalid
     */
    protected final Integer getMaximumSessions() {
        // The parsed limit is cached per license key object. It is only re-read when getLicenseKey
        // returns a different instance, since the comparison is by reference.
        try {
            // Get the key
            if (licenseRequest.getLicenseKey() == cachedLicenseKey) {
                return maximumSessions;
            }

            // Reload
            maximumSessions = null;
            cachedLicenseKey = licenseRequest.getLicenseKey();
            // With no license key the result is null, and SessionManager.create then refuses every
            // session.
            if (cachedLicenseKey == null) {
                return maximumSessions;
            }

            // Get tag
            String currentSessions = cachedLicenseKey.getTagValue(IOS_SESSIONS, "");
            // An absent or empty tag gives null. Since the key is already cached, later calls
            // return null without reading the tag again.
            if (currentSessions.length() == 0) {
                return null;
            }

            // Parse
            Integer value = Integer.valueOf(currentSessions);
            // Negative values count as invalid and give null. Zero is kept, and SessionManager
            // treats it as no limit.
            if (value < 0) {
                return maximumSessions;
            }
            maximumSessions =  value;
            return maximumSessions;
        } catch (Exception e) {
            Message.printError("IOSServer", e, "Error while getting the maximum users for IOS");
        }
        return null;
    }

    /**
     * Called when a service is loaded in the service container. This is used
     * to capture the HTTPService in charge of HTTP requests
     *
     * @param serviceContainer The I_ServiceContainer in which the service was installed
     * @param service          The newly installed service
     * @throws Exception On error
     */
    public final void loadedService(I_ServiceContainer serviceContainer, I_ServiceProvider service) throws Exception {
        // Only HTTPService arrivals matter; bindHttpService ignores them once it is bound.
        if (!(service instanceof HTTPService)) {
            return;
        }
        bindHttpService();
    }

    /**
     * Called when a service is unloaded from the service container
     *
     * @param serviceContainer The I_ServiceContainer
     * @param service          The unloaded service
     * @throws Exception On error
     */
    public final void unloadedService(I_ServiceContainer serviceContainer, I_ServiceProvider service) throws Exception {
    }

    /**
     * We received a request
     *
     * @param data The request data
     * @return The reply
     * @throws Exception On error
     */
    public final Object process(Object data) throws Exception {
        // Only CheckRequest and GetVersionRequest are answered. Null data gives a null reply, and
        // any other type throws.
        if (data == null) {
            return null;
        }
        // Operation
        if (data instanceof CheckRequest) {
            return new CheckReply();
        }
        if (data instanceof GetVersionRequest) {
            return new GetVersionReply(Versions.CURRENT_VERSION);
        }
        throw new RuntimeException("IOSServer : Illegal IOS request (" + data.getClass().getName() + ")");
    }

    /**
     * This operation is called to stop the server
     */
    public final void stopServer() {
        Message.print("IOSServer", "Stopping the IOS server on request");
        Start.exit(0);
    }

    /**
     * Report on the status of the processor
     *
     * @param out The print stream to which the report should be output
     */
    public final void printDiagnostics(PrintStream out) {
    }

    /**
     * Get the OrbitServer service
     *
     * @return The EOS server
     * @throws Exception On service error (not found or loading error)
     */
    private OrbitServer getEosServer() throws Exception {
        // The OrbitServer is looked up on first use and then kept. A failed lookup is not cached,
        // so the next call looks again.
        if (eosServer == null) {
            // OrbitServer service name
            String eosServiceName = startProperties.getProperty("eos.service.name", "OrbitServer");

            // Get the EOS server
            eosServer = (OrbitServer) serviceContainer.find(eosServiceName);
            if (eosServer == null) {
                throw new RuntimeException("IOSServer : The EOS service '" + eosServiceName + "' was not found");
            }
        }
        return eosServer;
    }

    /**
     * This method is called to get the session manager
     *
     * @return The SessionManager
     */
    public final SessionManager getSessionManager() {
        return sessionManager;
    }

    /**
     * This method is called to pass an EOS request
     *
     * @param request The request
     * @return The reply
     * @throws Exception On error
     */
    public final ServerReply runEOSOperation(ServerRequest request) throws Exception {
        // Callers cast the reply further to the type that matches their request.
        return (ServerReply) getEosServer().process(request);
    }

    /**
     * Get the current license key
     *
     * @return The key
     * @throws Exception On error
     */
    public final LicenseKey getLicenseKey() throws Exception {
        return licenseRequest.getLicenseKey();
    }

    /**
     * Find a session from its unique identifier
     *
     * @param sessionID The unique session identifier
     * @return The session (or null if not found)
     */
    public final I_IOSSession findSession(String sessionID) {
        return sessionManager.find(sessionID);
    }

    /**
     * List all DataSets to which the user has access
     *
     * @param login The Login associated with the user (only the loginId matters)
     * @return The list of accessible DataSets
     * @throws Exception On failure
     */
    public final DataSetDescription[] listDataSets(Login login) throws Exception {
        // Only the login id is forwarded. A reply of any other type throws ClassCastException
        // here.
        ListDataSetsReply reply = (ListDataSetsReply) (Object) runEOSOperation(new ListDataSetsRequest(login.getLoginId()));
        return reply.getDescriptions();
    }

    /**
     * This is used to run a request to the EOS server (OrbitServer)
     *
     * @param request The request to pass
     * @return The reply
     * @throws Exception On error
     */
    public final ServerReply runEOSRequest(ServerRequest request) throws Exception {
        return runEOSOperation(request);
    }

    /**
     * Run a DataSet operation
     *
     * @param login   The Login associated with the user requesting the operation
     * @param request The operation request
     * @return The result
     * @throws Exception On error
     */
    public final DataSetOperationResult runDataSetOperation(Login login, DataSetOperation request) throws Exception {
        // Only the login id and the operation are forwarded. A reply that is not a
        // DataSetOperationReply throws ClassCastException.
        DataSetOperationReply reply = (DataSetOperationReply) (Object) runEOSOperation(new DataSetOperationRequest(login.getLoginId(), request));
        return reply.getResult();
    }

    /**
     * Open a context on a DataSetGroup
     *
     * @param login          The Login associated with the user to open a context
     * @param requestedBases The list of bases that we want to associate with the context
     * @param readonly       Whether we want read-only access
     * @param contextName    The name of the context (may be null)
     * @return The DataSetGroup
     * @throws Exception On error
     */
    public final DataSetGroup openDataSetContext(Login login, String[] requestedBases, boolean readonly, String contextName) throws Exception {
        // Contexts are opened directly on the server object rather than through process, so the
        // EOS service must also implement IOrbitServer.
        IOrbitServer server = (IOrbitServer) getEosServer();
        return server.openContext(login.getLoginId(), requestedBases, readonly, contextName);
    }

    /**
     * Close a context
     *
     * @param login        The Login associated with the user
     * @param dataSetGroup The DataSetGroup to close (must be a valid DataSetGroup)
     * @throws Exception On error
     */
    public final void closeDataSetContext(Login login, DataSetGroup dataSetGroup) throws Exception {
        // The same login id must be used as when the context was opened.
        IOrbitServer server = (IOrbitServer) getEosServer();
        server.closeContext(login.getLoginId(), dataSetGroup);
    }

    /**
     * Get the current configuration
     *
     * @return The configuration
     */
    public final Properties getConfiguration() {
        return configuration;
    }

    /**
     * Get access to the service interface
     *
     * @return The interface
     */
    public final I_ServiceProvider getService() {
        // The server object is itself the service interface.
        return this;
    }

    /**
     * Overriding method for Timer.Listener
     *
     * @param timer The timer
     */
    public final void timerEvent(Timer timer) {

    }

    /**
     * Get the I_ServiceContainer that controls this service
     *
     * @return The I_ServiceContainer
     */
    public final I_ServiceContainer getServiceContainer() {
        return serviceContainer;
    }
}
