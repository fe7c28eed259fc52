/*
 * Owns what one client session needs: the main login, cached per-storage-space logins, a
 * ContextShare plugin, a file store registered with the global FileSystem, the open resources and
 * one StorageConnection per resource id. Sessions are made through create, which also loads the
 * storage spaces and undoes the store registration and monitor if that load fails. Requests go
 * through process or timedProcess, which open a resource's connection on first use and wait on its
 * queued promise. close sends each connection a close request, stops the monitor and closes the
 * hybrid logins. The request id and traffic counters are static, so all sessions share them.
 */
package com.torvibex.mapping3d.session;

import com.torvibex.mapping3d.account.Login;
import com.torvibex.mapping3d.account.OnPremiseLogin;
import com.torvibex.mapping3d.model.Mapping3D;
import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.mapping3d.model.resource.StorageSpace;
import com.torvibex.mapping3d.model.resource.StorageSpaces;
import com.torvibex.mapping3d.session.request.CloseRequest;
import com.torvibex.orbit.core.coordinate.system.CRSFactory2;
import com.torvibex.orbitx.uif.viewer.overlay.FrameStatisticsOverlay;
import com.torvibex.tool.counter.Counter;
import com.torvibex.tool.counter.LongCounter;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.standard.ExceptionDataObject;
import com.torvibex.tool.io.FileStore;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.promise.APromise;

import java.util.ArrayList;
import java.util.Properties;
import java.util.TreeMap;

public final class Session
{
    public static final String TYPE_VIEW = "view";
    public static final String TYPE_UPLOAD = "upload";
    public static final String TYPE_PROCESS = "process";

    private String type;
    private Login login;
    private TreeMap<String, Login> hybridLogins;
    private Properties properties;
    private ContextSharePlugin contextSharePlugin;
    private double responseTimeout;
    private SessionFileStore fileStore;
    private long workspaceId;
    private StorageSpaces storageSpaces;
    private ArrayList<Resource> resources;
    /**
     * Keyed by Resource.id, one connection per resource; the monitor reads it through
     * getConnectionList.
     */
    private TreeMap<Long, StorageConnection> connections;
    private ConnectionMonitor connectionMonitor;

    /**
     * Static, so ids and traffic totals span every session in the process. The constructor also
     * hands the traffic counters to FrameStatisticsOverlay.
     */
    private static Counter requestIdCounter = new Counter(1, 1);
    private static LongCounter trafficInCounter = new LongCounter(0L, 0L);
    private static LongCounter trafficOutCounter = new LongCounter(0L, 0L);


    public static Session create(String type, Login login, Properties props)
			throws Exception
    {
        Session session = new Session(type, login, props);
        session.storageSpaces = new StorageSpaces();
        try
        {
            // Storage spaces load with the main login's token. If that fails, the store registered
            // by the constructor is removed and the monitor timer stopped before rethrowing, so
            // nothing of the half-built session stays active.
            session.storageSpaces.load(session.login.getAccessToken(), true);
        }
        catch(Exception ex)
        {
            FileSystem.removeStore(session.fileStore);
            session.connectionMonitor.close();
            throw ex;
        }
        // Reached only after a successful load.
        CRSFactory2.initialize();
        return session;
    }


    public static APromise<Session> createAsync(String type, Login login, Properties props)
			throws Exception
    {
        // create runs synchronously here, so its exceptions are thrown by this call itself; the
        // promise is built from an already created session.
        return APromise.wrapAwait(create(type, login, props));
    }


    private Session(String sessiontype, Login login, Properties props)
    {
        this.type = sessiontype;
        this.login = login;
        this.hybridLogins = new TreeMap<String, Login>();
        this.properties = props;
        Message.print("Session", "Creating session (type " + sessiontype + ") with properties " + props);

        Message.print("Session", "The cloud environment is '" + getCurrentEnvironment() + "'");

        // Create the ContextShare plugin for this session
        this.contextSharePlugin = new ContextSharePlugin();

        this.fileStore = new SessionFileStore(this);
        // Registration makes the store part of the global FileSystem; close and a failed create
        // remove it again.
        FileSystem.addStore(this.fileStore);
        this.workspaceId = 0L;

        this.resources = new ArrayList<Resource>();
        this.connections = new TreeMap<Long, StorageConnection>();
        this.connectionMonitor = new ConnectionMonitor(this);

        // Default wait of 15.0 seconds used by process. Each new connection copies the value when
        // created, so a later setResponseTimeout does not reach existing connections.
        this.responseTimeout = 15.0;

        // Share link with frame statistics
        FrameStatisticsOverlay.trafficInCounter = trafficInCounter;
        FrameStatisticsOverlay.trafficOutCounter = trafficOutCounter;
    }


    public final void printFileStatistics()
    {
        this.fileStore.printStatistics();
    }


    public final void clearFileStatistics()
    {
        SessionFileStore.resetStatistics();
    }


    public final String getType()
    {
        return this.type;
    }


    public final Login getLogin()
    {
        return this.login;
    }


    public final Properties getProperties()
    {
        return this.properties;
    }


    static String getCurrentEnvironment()
    {
        return Mapping3D.getEnvironment();

    }


    public final String getURL()
    {
        // Check if there is a specific server node definition
        ServerNode node = ServerNode.fromProperties(this.properties);
        if(node != null)
        {
            return ((node.secure) ? "https" : "http") + "://" + node.nodeAddress + ":" + node.nodePort + "/api/" + node.apiVersion;
        }

        // Otherwise the environment name selects one of three fixed URLs; any other name throws.
        String environment = Session.getCurrentEnvironment();
        if(environment.equals("dev") == true)
        {
            return "https://dev-api.geoviewer.example/api/2";
        }
        if(environment.equals("test") == true)
        {
            return "https://test-api.geoviewer.example/api/2";
        }
        if(environment.equals("live") == true)
        {
            return "https://api.geoviewer.example/api/2";
        }
        throw new RuntimeException("Session : Invalid environment '" + environment + "'");
    }


    public final ContextSharePlugin getContextSharePlugin()
    {
        return this.contextSharePlugin;
    }


    public final StorageSpaces getStorageSpaces()
    {
        return this.storageSpaces;
    }


    public final Login getStorageSpaceLogin(StorageSpace storagespace)
			throws Exception
    {
        // Hybrid spaces get their own on-premise login, created once per space code and then
        // cached; other spaces share the session login. If OnPremiseLogin.login throws, nothing is
        // cached.
        if(storagespace.type.equals("hybrid") == true)
        {
            // Check if it already exists
            if(this.hybridLogins.containsKey(storagespace.code) == false)
            {
                OnPremiseLogin onpremiselogin = OnPremiseLogin.login(storagespace.hybrid_settings);
                this.hybridLogins.put(storagespace.code, onpremiselogin);
            }
            return this.hybridLogins.get(storagespace.code);
        }

        return login;
    }


    public final boolean close()
			throws Exception
    {
        Message.print("Session", "Closing session");

        FileSystem.removeStore(this.fileStore);

        // Close all connections
        for(Long connid : this.connections.keySet())
        {
            StorageConnection conn = this.connections.get(connid);
            // Each connection first gets a CloseRequest, and waitFor blocks until it completes.
            // Errors from conn.close are then logged and the loop moves on to the next connection.
            CloseRequest closereq = new CloseRequest();
            conn.queueRequest(closereq).waitFor();

            try
            {
                conn.close();
            }
            catch(Exception ex)
            {
                Message.printError("Session", ex, "Error while closing storage connection");
            }
        }
        // The monitor restarts a hung connection while its close request waits, so it ends only now.
        this.connectionMonitor.close();

        // Close all hybrid logins
        for(String spacecode : this.hybridLogins.keySet())
        {
            // Hybrid logins are closed only after every connection has been shut down.
            Login onpremiselogin = this.hybridLogins.get(spacecode);
            onpremiselogin.close();
        }

        return true;
    }


    public final Counter getRequestIdCounter()
    {
        return Session.requestIdCounter;
    }


    public final LongCounter getTrafficOutCounter()
    {
        return Session.trafficOutCounter;
    }


    public final LongCounter getTrafficInCounter()
    {
        return Session.trafficInCounter;
    }


    public final double getResponseTimeout()
    {
        return this.responseTimeout;
    }


    public final void setResponseTimeout(double timeout)
    {
        this.responseTimeout = timeout;
    }


    public final void disconnect(Resource resource)
    {
        Message.print("Session", "Disconnecting from the session server");

        // Locate the correct connection
        StorageConnection conn = this.connections.get(resource.id);
        // Only the channel is dropped; the connection stays in the map, so the next request for
        // this resource is queued on the same connection.
        if(conn != null)
        {
            conn.disconnectChannel();
        }
    }


    public final Boolean keepAlive()
			throws Exception
    {
        // Answers TRUE without contacting any server.
        return Boolean.TRUE;
    }


    public final I_DataObject timedProcess(Resource resource, I_DataObject request, double timeout)
			throws Exception
    {
        if(resource == null)
        {
            throw new IllegalArgumentException("Session : The resource is null");
        }
        if(request == null)
        {
            throw new IllegalArgumentException("Session : The request is null");
        }

        StorageConnection conn;
        ExceptionDataObject exception;

        // Locate the correct connection
        conn = this.connections.get(resource.id);
        // The first request for a resource id creates its connection with the current response
        // timeout; later requests reuse it.
        if(conn == null)
        {
            // Create a new connection
            conn = new StorageConnection(this, resource);
            conn.setResponseTimeout(this.responseTimeout);
            this.connections.put(resource.id, conn);
        }

        // Process the request
        APromise promise = conn.queueRequest(request);
        I_DataObject response = (I_DataObject) promise.timedWaitFor(timeout);
        // A timeout yields null rather than an exception; process relies on this to retry.
        if(promise.hasTimeout() == true)
        {
            Message.printWarning("Session", "The request had a timeout");
            return null;
        }

        // Handle exceptions
        if(response instanceof ExceptionDataObject)
        {
            exception = (ExceptionDataObject) response;
            throw new RuntimeException("Session : Server exception (" + exception + ") while processing request");
        }

        return response;
    }


    public final I_DataObject process(Resource resource, I_DataObject request)
			throws Exception
    {
        I_DataObject response = timedProcess(resource, request, this.responseTimeout);
        // Retries once, and only when a positive timeout is set and the first call returned null.
        // With 15.0, a stuck request can wait about 30 seconds in all before null is returned. The
        // same request object is queued a second time.
        if(this.responseTimeout > 0.0d && response == null)
        {
            Message.print("Session", "Exceeded default timeout (" + this.responseTimeout + " sec) during request processing, retrying");
            response = timedProcess(resource, request, this.responseTimeout);
        }
        return response;
    }


    public final String getServerFileName(String localfilename)
    {
        // Backslashes become slashes before the store prefix is prepended; for example, 'a\b.txt'
        // becomes the prefix plus 'a/b.txt'.
        String filename = localfilename.replace("\\", "/");
        return this.fileStore.getFileNamePrefix() + filename;
    }


    public final FileStore getFileStore()
    {
        return fileStore;
    }


    public final long getWorkspaceId()
    {
        return this.workspaceId;
    }


    public final void setWorkspaceId(long workspaceid)
    {
        Message.print("Session", "Setting workspaceId " + workspaceid);
        this.workspaceId = workspaceid;
    }


    public final void openResource(Resource resource)
    {
        Message.print("Session", "Adding session resource " + resource.id + " '" + resource.name + "' dir '" + resource.getDataDirectory() + "'");
        this.resources.add(resource);
    }


    public final void closeResource(Resource resource)
    {
        Message.print("Session", "Removing session resource " + resource.id + " '" + resource.name + "'");
        // Removes by equals; neither this method nor closeResources touches the connections map.
        this.resources.remove(resource);
    }


    public final void closeResources()
    {
        this.resources.clear();
    }


    public final int getResourceCount()
    {
        return this.resources.size();
    }


    public final Resource getResource(int index)
    {
        return this.resources.get(index);
    }


    public final Resource findResourceOfFile(String filename)
    {
        // Check if this is a system resource file
        if(filename.startsWith(Resource.SYSTEM_RESOURCE.directory) == true)
        {
            return Resource.SYSTEM_RESOURCE;
        }
        else
        {
            // Check if this is in the resource's data directory
            for(Resource resource : this.resources)
            {
                if(filename.startsWith(resource.getDataDirectory()) == true)
                {
                    return resource;
                }
            }
        }

        Message.print("Session", "Failed to find a resource for file '" + filename + "'");
        return null;
    }


    final ArrayList<StorageConnection> getConnectionList()
    {
        // A copy, so the monitor's loop works on a snapshot rather than on the map that
        // timedProcess adds to.
        ArrayList<StorageConnection> list = new ArrayList<StorageConnection>();
        for(StorageConnection conn : this.connections.values())
        {
            list.add(conn);
        }
        return list;
    }

}
