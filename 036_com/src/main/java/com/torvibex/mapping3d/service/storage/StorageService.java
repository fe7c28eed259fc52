package com.torvibex.mapping3d.service.storage;

import com.torvibex.mapping3d.cluster.MappingCluster;
import com.torvibex.mapping3d.model.Mapping3D;
import com.torvibex.mapping3d.model.user.User;
import com.torvibex.mapping3d.service.monitor.MonitorService;
import com.torvibex.mapping3d.session.ServerNode;
import com.torvibex.tool.Strings;
import com.torvibex.tool.argument.PropertyLine;
import com.torvibex.tool.counter.Counter;
import com.torvibex.tool.counter.LongCounter;
import com.torvibex.tool.io.FileStore;
import com.torvibex.tool.io.FileStoreFactory;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_ServiceContainer;
import com.torvibex.tool.network.I_ServiceProvider;
import com.torvibex.tool.network.ServiceDeclaration;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.setting.StringScrambler;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.test.TestResult;
import com.torvibex.tool.test.Testable;
import com.torvibex.toolx.network.interfaces.http.server.HTTPService;
import com.torvibex.toolx.network.interfaces.http.server.websocket.WSConnection;
import com.torvibex.toolx.network.interfaces.http.server.websocket.WSConnectionContext;
import com.torvibex.toolx.network.interfaces.http.server.websocket.WSOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

/**
 * This class implements the Mapping3D storage service. Its purpose is to manage access to files on Mapping3D storage
 * nodes.
 *
 *  To do this the storage service is embedded into a HTTPS service by this class registering a web socket and several
 * HTTP operations.
 */

public final class StorageService implements I_ServiceProvider, Testable, WSOperation {

    // A user with the ID -1.
    public static final User USER_CONCURRENT = User.createWithId(-1L);

    // The service container that is responsible for loading the current service.
    private I_ServiceContainer serviceContainer;

    // The service declaration of the current service.
    private ServiceDeclaration declaration;

    // The context that gives access to backend resources (a cloud context unless another one is set).
    private StorageContext context;

    // The time (msec) when this service was created.
    private long startTime;

    // Counts the connections that were created.
    private Counter connectionCounter;

    // Counts the number of incoming requests.
    private Counter requestCounter;

    // Counts the number of connections that the storage service rejected.
    private Counter rejectCounter;

    // Counts the number of connections that the storage service accepted.
    private Counter acceptCounter;

    // The number of bytes of all requests sent to the storage service.
    private LongCounter trafficIn;

    // The number of bytes of all responses sent from the storage service.
    private LongCounter trafficOut;

    // This map holds the number of input/output bytes for each operation log key.
    private TreeMap<OperationLogKey, OperationLogItem> operationLogItems;

    // The load log of this service.
    private LoadLog loadLog;

    // The operation log of this service.
    private OperationLog operationLog;

    // The map of file stores attached to this storage service. The keys of this map are the names of the .ini
    // configurations.
    private TreeMap<String, FileStore> fileStores;

    // The first file store that was loaded.
    private FileStore defaultStore;

    // The list of currently active connections.
    private ArrayList<StorageConnection> connections;

    /**
     * Create a new storage service.
     */

    public StorageService() {
        // CloudContext is the default backend. setContext replaces it.
        this.context = new CloudContext();

        this.startTime = System.currentTimeMillis();
        this.connectionCounter = new Counter(0, 1);
        this.requestCounter = new Counter(0, 0);
        this.rejectCounter = new Counter(0, 0);
        this.acceptCounter = new Counter(0, 0);
        this.trafficIn = new LongCounter(0, 0);
        this.trafficOut = new LongCounter(0, 0);

        this.operationLogItems = new TreeMap<>();
        this.loadLog = new LoadLog(this, 15);
        this.operationLog = new OperationLog(this);

        this.connections = new ArrayList<>();
    }

    public final StorageContext getContext() {
        return context;
    }

    public final void setContext(StorageContext context) {
        this.context = context;
    }

    final Counter getRequestCounter() {
        return this.requestCounter;
    }

    final LongCounter getTrafficIn() {
        return this.trafficIn;
    }

    final LongCounter getTrafficOut() {
        return this.trafficOut;
    }

    /**
     * Add a log item to the operation log.
     *
     * @param key The key for the log item.
     * @param item The operation log data for the given key.
     */

    final void recordOperation(OperationLogKey key, OperationLogItem item) {
        // The lock on the map serializes concurrent recordOperation calls with drainOperationLog.
        synchronized (this.operationLogItems) {
            OperationLogItem currentItem = this.operationLogItems.get(key);
            if (currentItem == null) {
                currentItem = new OperationLogItem();
                this.operationLogItems.put(key, currentItem);
            }
            // Values are added to the item already stored for an equal key. For example, 100/200
            // followed by 50/30 gives 150/230.
            currentItem.trafficIn += item.trafficIn;
            currentItem.trafficOut += item.trafficOut;
        }
    }

    /**
     * Create a copy of the log items and clear the original map.
     */

    final TreeMap<OperationLogKey, OperationLogItem> drainOperationLog() {
        // Copying and clearing under one lock puts each recorded item either in this copy or in
        // the next drain, never both. The copy holds the same item objects, not duplicates.
        synchronized (this.operationLogItems) {
            TreeMap<OperationLogKey, OperationLogItem> newItems = new TreeMap<>();
            for (OperationLogKey key : this.operationLogItems.keySet()) {
                newItems.put(key, this.operationLogItems.get(key));
            }
            this.operationLogItems.clear();
            return newItems;
        }
    }

    /**
     * Get the load log of this service.
     */

    final LoadLog getLoadLog() {
        return this.loadLog;
    }

    /**
     * Load the service into the service container. Loading is completed when this method returns.
     *
     * @param serviceContainer The service container that we are added to.
     * @param declaration The service declaration.
     * @throws Exception On initialization error (the service is not loaded).
     */

    public final void load(I_ServiceContainer serviceContainer, ServiceDeclaration declaration) throws Exception {
        Message.print("StorageService", "Loading the storage service");

        Start.printEnvironmentVariables();
        this.serviceContainer = serviceContainer;
        this.declaration = declaration;

        // This is a comma-separated list, defaulting to "HttpsService", and an empty value
        // attaches to no HTTP service. A name that cannot be found is logged and skipped, and
        // loading continues.
        String httpServiceNames = declaration.getStartProperties().getProperty("http-service-name", "HttpsService");
        Message.print("StorageService", "The storage service configuration uses http service names '" +
            httpServiceNames + "'");
        if (httpServiceNames.length() > 0) {
            for (String httpServiceName : Strings.split(httpServiceNames, ",")) {
                HTTPService httpService = (HTTPService)this.serviceContainer.find(httpServiceName);
                if (httpService == null) {
                    Message.printError("StorageService", "Failed to find the HTTP service '" + httpServiceName + "' to attach to");
                } else {
                    // Each found HTTP service gets this object as a websocket operation plus the
                    // four HTTP operations.
                    httpService.getProtocolHandler().getWebSocketOperations().add(this);
                    httpService.getProtocolHandler().addOperation(new GetLoadOperation(this));
                    httpService.getProtocolHandler().addOperation(new FileDownloadOperation(this));
                    httpService.getProtocolHandler().addOperation(new FileUploadOperation(this));
                    httpService.getProtocolHandler().addOperation(new DeleteResourceService(this));

                    Message.print("StorageService", "Added storage operations to HTTP service '" + httpServiceName + "'");
                }
            }
        }

        // Connections left over from an earlier load are dropped.
        synchronized (this.connections) {
            this.connections.clear();
        }

        String machineName = MappingCluster.getHostNodeName();
        Message.print("StorageService", "The name of the storage node is '" + machineName + "'");

        // The node name must have at least five "-" separated parts, otherwise indexing throws and
        // load fails. Part 1 is the environment and part 4 the location, so "a-prod-b-c-eu" gives
        // "prod" and "eu".
        String[] parts = Strings.split(machineName, "-");
        String environment = parts[1];
        String location = parts[4];

        Message.print("StorageService", "The environment of this storage node is '" + environment + "'");
        Message.print("StorageService", "The location of this storage node is '" + location + "'");

        // The environment is set globally because createConnection builds store names from it. A
        // "publisher" node reaches its Publisher at the server node of its start properties
        // (server.name, server.port, server.prefix, secure, server.apiversion).
        ServerNode publisher = ServerNode.fromProperties(declaration.getStartProperties());
        if (environment.equals("publisher") && (publisher != null)) {
            Mapping3D.setPublisher(publisher.nodeAddress, Integer.parseInt(publisher.nodePort), publisher.nodePrefix,
                publisher.secure, publisher.apiVersion);
        } else {
            Mapping3D.setEnvironment(environment);
        }

        this.fileStores = new TreeMap<>();
        this.defaultStore = null;
        Message.print("StorageService", "Loading the storage connections");

        String[] configFiles = FileSystem.listFiles(Settings.replaceMetaMappings("<SYSTEMPATH>/config"));
        // Sorting makes the default store the alphabetically first matching file, independent of
        // directory listing order.
        Arrays.sort(configFiles);
        for (String configFile : configFiles) {
            String name = FileSystem.getName(configFile, true);
            Message.print("StorageService", "Checking file '" + name + "'");
            if (name.startsWith("3dm-" + environment + "-storage-" + location) && name.endsWith(".ini")) {
                // The name without extension is the map key. createConnection looks up
                // "3dm-<env>-storage-<StorageSpace>", so StorageSpace must begin with this node's
                // location for a matching store to have been loaded.
                String shortName = FileSystem.getName(configFile, false);
                Properties properties = Resources.getProperties(configFile);
                Message.print("StorageService", "Adding storage connection '" + shortName + "'");
                FileStore store = FileStoreFactory.create(shortName, properties);
                this.fileStores.put(shortName, store);

                if (this.defaultStore == null) {
                    this.defaultStore = store;
                }
                FileSystem.addStore(store);
            }
        }

        Message.print("StorageService", "Loaded " + this.fileStores.size() + " storage connections");
    }

    /**
     * This function returns the default store of this service, which is the first store that was loaded.
     *
     * @return The default store of this service (or null if no store was loaded).
     */

    final FileStore getDefaultStore() {
        return this.defaultStore;
    }

    /**
     * Unload the service from the service container. Unloading completes when this method returns
     *
     * @throws Exception On any exception.
     */

    public final void unload() throws Exception {
        Message.print("StorageService", "Unloading the storage service");
        this.serviceContainer = null;
        this.declaration = null;

        // Connections are only dropped from the list, not closed.
        synchronized (this.connections) {
            this.connections.clear();
        }
    }

    /**
     * Any non-null request object is rejected as illegal.
     *
     * @param o The request object.
     * @return Null for a null request.
     * @throws Exception On any non-null request.
     */

    public final Object process(Object o) throws Exception {
        // Every non-null object is rejected, because this service handles requests only through
        // websocket and HTTP operations.
        if (o == null) {
            return null;
        }
        throw new RuntimeException("StorageService : Illegal request (class is '" + o.getClass().getName() + "')");
    }

    /**
     * Get the map of file stores supported by this service. The map is indexed by the names of the store INI files.
     *
     * @return The file stores of this service.
     */

    final TreeMap<String, FileStore> getFileStores() {
        return this.fileStores;
    }

    /**
     * This function actually creates a connection if all requirements are satisfied. A connection is created when the
     * user code (if given) is valid and the requested storage space exists.
     *
     * @param properties The properties that were used while creating the connection. This may contain a user code
     *  and should contain the storage space name.
     * @param context The connection context.
     * @return The connection object.
     */

    private StorageConnection createConnection(Properties properties, WSConnectionContext context) {
        try {
            String code = null;
            User user = null;
            String userCode = properties.getProperty("Code", "");
            // Without a Code property the connection has a null user code and a null user. A given
            // code is URI-decoded and unscrambled, and the connection is refused if no user can be
            // loaded for it.
            if (Strings.getLength(userCode) > 0) {
                code = StringScrambler.unscrambleString(Strings.decodeURIComponent(userCode));
                user = StorageOperations.loadUser(code, this);
                if (user == null) {
                    Message.printError("StorageService", null, "Failed to validate user code");
                    return null;
                }
            }

            Message.print("StorageService", "Accepting storage websocket connection");

            // A missing StorageSpace yields the name suffix "?", which matches no loaded store.
            String storeName = "3dm-" + Mapping3D.getEnvironment() + "-storage-" + properties.getProperty("StorageSpace", "?");
            FileStore store = this.fileStores.get(storeName);
            if (store == null) {
                Message.printError("StorageService", null, "Failed to find storage space '" + storeName + "'");
                return null;
            } else {
                Message.print("StorageService", "Connecting to storage space '" + storeName + "'");
            }

            // Counters are updated only after the store is found. Every failure returns null, and
            // acceptsConnection counts it as a reject.
            this.acceptCounter.add(1);
            this.connectionCounter.next();

            StorageConnection connection = new StorageConnection(this, context.getConnectionId(), store, properties,
                context, code, user);
            // The list is shared with removeConnection and countActiveConnections from other
            // connections' threads.
            synchronized (this.connections) {
                this.connections.add(connection);
            }
            Message.print("StorageService", "Added storage connection " + context.getConnectionId() +
                    " (" + countActiveConnections() + " active)");
            return connection;
        } catch (Exception e) {
            // Any exception while validating or creating refuses the connection instead of
            // propagating.
            Message.printError("StorageService", e, "Error while creating storage connection " + context.getConnectionId());
            return null;
        }
    }

    /**
     * Remove a connection.
     *
     * @param connection The connection to remove.
     */

    final void removeConnection(StorageConnection connection) {
        // Removing a connection that is no longer in the list has no effect, so the calls from
        // both onBinaryMessage and onClose are harmless.
        synchronized (this.connections) {
            this.connections.remove(connection);
        }
        // countActiveConnections takes the lock itself, so it is called after the synchronized
        // block.
        Message.print("StorageService", "Removed storage connection " + connection.getConnectionId() +
                " (" + countActiveConnections() + " remaining)");
    }

    /**
     * This function is called from the HTTP service when a websocket connection is requested. A connection is only
     * accepted when the query of the resource names the "StorageWS" service.
     *
     * @param resource The resource (the path without the host and the server name and the query).
     * @param headerProperties The header properties of the request.
     * @param headerBytes The header bytes of the request.
     * @param context The context of the connection. The context can later be used to send messages to the client.
     * @return A websocket connection object or null.
     */

    public final WSConnection acceptsConnection(String resource, Properties headerProperties, byte[] headerBytes,
            WSConnectionContext context) {
        // Only the part after the first "?" is parsed, as "&"-separated "=" pairs, for example
        // "/ws?Service=StorageWS&StorageSpace=eu1".
        if (resource.contains("?")) {
            String query = resource.substring(resource.indexOf("?") + 1);
            Properties properties = PropertyLine.read(query, "=", "&");
            String service = properties.getProperty("Service", "");

            if (service.equals("StorageWS")) {
                StorageConnection connection = createConnection(properties, context);
                if (connection != null) {
                    return connection;
                }
            }
        }

        // Requests with no query, another Service value, or a failed createConnection are all
        // counted as rejects.
        this.rejectCounter.add(1);
        return null;
    }

    /**
     * Get an array with all active connections.
     *
     * @return All active connections.
     */

    private StorageConnection[] getConnectionArray() {
        // This returns a snapshot so callers can iterate without holding the lock. Later additions
        // or removals are not reflected in it.
        synchronized (this.connections) {
            return this.connections.toArray(new StorageConnection[0]);
        }
    }

    /**
     * Find an open connection that serves the given user and the given resource and has a user token.
     *
     * @param userId The ID of the user for which the resource should be found.
     * @param resourceId The resourceID to find.
     * @return A matching connection or null.
     */

    final StorageConnection findConnection(long userId, long resourceId) {
        // The first match in list order is returned. Closed connections, and connections without a
        // user token, never match.
        for (StorageConnection connection : getConnectionArray()) {
            if (!connection.isClosed() && connection.getOperations().findUserById(userId) != null &&
                    connection.getOperations().findResourceById(resourceId) != null &&
                    connection.getOperations().getUserToken() != null) {
                return connection;
            }
        }
        return null;
    }

    /**
     * Counts the number of currently active connections. As a side effect this method also discards connections that
     * are not active anymore.
     *
     * @return The number of active connections.
     */

    final int countActiveConnections() {
        synchronized (this.connections) {
            // Iterating backwards keeps index-based removal from skipping elements. This checks
            // the context's closed state, not the connection's own flag.
            for (int i = this.connections.size() - 1; i >= 0; i--) {
                if (this.connections.get(i).getContext().isClosed()) {
                    this.connections.remove(i);
                }
            }
            return this.connections.size();
        }
    }


    /**
     * This function is called when someone wants to execute the tests defined by this object.
     *
     * @param name The name of the service.
     * @param mask The mask to use when testing.
     * @param results The result table where all results are collected.
     * @throws Exception On any exception.
     */

    public final void runTests(String name, String mask, List<TestResult> results) throws Exception {
        // All result names are prefixed with the service name so they are unique in the shared
        // results list.
        name = name + ".StorageService";

        if (TestResult.isMasked(name + ".StartTime", mask)) {
            String startTimeStr = MonitorService.DATEFORMAT.format(this.startTime) +
                    MonitorService.TIMEFORMAT.format(this.startTime);
            results.add(new TestResult(name, "StartTime", "" + startTimeStr, null));
        }

        if (TestResult.isMasked(name + ".UpTime", mask)) {
            // Uptime is reported in whole seconds, with the fraction truncated.
            long sec = (System.currentTimeMillis() - this.startTime) / 1000;
            results.add(new TestResult(name, "UpTime", "" + sec, null));
        }

        if (TestResult.isMasked(name + ".Connection.AcceptCount", mask)) {
            results.add(new TestResult(name + ".Connection", "AcceptCount", "" + this.acceptCounter.get(), null));
        }

        if (TestResult.isMasked(name + ".Connection.RejectCount", mask)) {
            results.add(new TestResult(name + ".Connection", "RejectCount", "" + this.rejectCounter.get(), null));
        }

        if (TestResult.isMasked(name + ".ConnectionCount", mask)) {
            results.add(new TestResult(name, "ConnectionCount", "" + this.connectionCounter.get(), null));
        }

        if (TestResult.isMasked(name + ".RequestCount", mask)) {
            results.add(new TestResult(name, "RequestCount", "" + this.requestCounter.get(), null));
        }

        if (TestResult.isMasked(name + ".TrafficIn", mask)) {
            results.add(new TestResult(name, "TrafficIn", "" + this.trafficIn.get(), null));
        }

        if (TestResult.isMasked(name + ".TrafficOut", mask)) {
            results.add(new TestResult(name, "TrafficOut", "" + this.trafficOut.get(), null));
        }

        if (TestResult.isMasked(name, mask)) {
            TestResult.runMemoryTests(name, mask, results);
        }

        if (TestResult.isMasked(name, mask)) {
            TestResult.runProcessorTests(name, mask, results);
        }
    }
}
