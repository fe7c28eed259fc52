/*
 * Loads the portal service. It attaches three HTTP operations to the "HttpsService" container
 * entry, and derives the runtime environment from the host cluster node name. That environment is
 * stored globally in Mapping3D, where ListStorageNodesOperation later reads it. It is also used to
 * open the ClusterDatabase exposed through getDatabase. Direct invocation through process is
 * refused for any non-null parameter.
 */
package com.torvibex.mapping3d.service.portal;

import com.torvibex.mapping3d.cluster.ClusterDatabase;
import com.torvibex.mapping3d.cluster.MappingCluster;
import com.torvibex.mapping3d.model.Mapping3D;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_ServiceContainer;
import com.torvibex.tool.network.I_ServiceProvider;
import com.torvibex.tool.network.ServiceDeclaration;
import com.torvibex.toolx.network.interfaces.http.server.HTTPService;

public final class PortalService implements I_ServiceProvider {

    private I_ServiceContainer container;
    private ServiceDeclaration declaration;

    /**
     * Set only at the end of load, for the environment derived there; it stays null until load has
     * run.
     */
    private ClusterDatabase database;

    public final void load(I_ServiceContainer container, ServiceDeclaration serviceParameters) throws Exception {
        Message.print(getClass().getSimpleName(), "Loading the portal service");
        this.container = container;
        this.declaration = serviceParameters;

        // Looked up by its container name. If it is absent, no portal operation is registered, but
        // load still goes on to set the environment.
        HTTPService httpsService = (HTTPService) this.container.find("HttpsService");
        if (httpsService == null) {
            Message.printError("PortalService", "Failed to find the 'HTTPService' service to attach to");
        } else {
            // Set the list of operations of the protocol.
            httpsService.getProtocolHandler().addOperation(new GetStorageNodeOperation(this));
            // Each operation receives this service, so all three share its container and database
            // accessors.
            httpsService.getProtocolHandler().addOperation(new ListStorageNodesOperation(this));
            httpsService.getProtocolHandler().addOperation(new GetStatusOperation(this));
            Message.print("PortalService", "Added portal operations (to HTTPService)");
        }

        // Get the cluster node name.
        String nodeName = MappingCluster.getHostNodeName();
        Message.print("PortalService", "The name of this portal node is '" + nodeName + "'");

        // Split the node name into its elements; the second one is the environment.
        String[] names = com.torvibex.tool.Strings.split(nodeName, "-");
        // Reads the second '-' separated part unconditionally, so the node name must contain at
        // least one '-'. For example, "3dm-prod-portal-1" gives the environment "prod".
        String environment = names[1];
        Message.print("PortalService", "The environment of the portal node is '" + environment + "'");
        // Sets the global environment that other code reads through Mapping3D.getEnvironment,
        // including the storage node listing.
        Mapping3D.setEnvironment(environment);

        // Now get an access to the cluster database.
        database = new ClusterDatabase(environment);
    }

    /**
     * Clears the container and declaration; the database reference and the registered operations
     * are left as they are.
     */
    public final void unload() throws Exception {
        Message.print("PortalService", "Unloading the portal service");
        container = null;
        declaration = null;
    }

    /**
     * A null parameter returns null. Any other value throws a RuntimeException that names its
     * class.
     */
    public final Object process(Object parameter) throws Exception {
        if (parameter == null) return null;
        // We are not expecting to call back to this service via invocation ...
        throw new RuntimeException("PortalService : Illegal request (class is '" + parameter.getClass().getName() + "')");
    }

    /**
     * Package-private accessor, null before load and after unload.
     */
    final I_ServiceContainer getContainer() {return container;}

    /**
     * Package-private accessor for the ClusterDatabase opened in load.
     */
    final ClusterDatabase getDatabase() {return database;}
}
