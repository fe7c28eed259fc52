/*
 * Plugs a WFS operation into the HTTP service's protocol handler while the OrbitServer and
 * HTTPService providers can be found and a valid license is held, and removes it otherwise. load
 * reads configuration.xml from the service data path, requests the license, registers as a
 * container listener and then reconciles. Provider load and unload events and license state
 * changes each rerun updateService, which compares the current conditions with the serviceAdded
 * flag. unload detaches the listener and drops the license before a last reconcile, so the
 * operation is withdrawn.
 */
package com.torvibex.orbitx.ogc_wfs;

import com.torvibex.orbitx.ogc_wfs.config.ServiceConfiguration;
import com.torvibex.orbitx.server.publics.IOrbitServer;
import com.torvibex.tool.Versions;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.datakey.DataKeyStoreXML;
import com.torvibex.tool.dataobject.datakey.DataKeyReader;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.CheckReply;
import com.torvibex.tool.network.CheckRequest;
import com.torvibex.tool.network.GetVersionReply;
import com.torvibex.tool.network.GetVersionRequest;
import com.torvibex.tool.network.I_ServiceContainer;
import com.torvibex.tool.network.I_ServiceListener;
import com.torvibex.tool.network.I_ServiceProvider;
import com.torvibex.tool.network.ServiceDataPath;
import com.torvibex.tool.network.ServiceDeclaration;
import com.torvibex.toolx.license.LicenseRequest;
import com.torvibex.toolx.network.interfaces.http.server.HTTPService;

import org.w3c.dom.Document;

public final class WFSServiceExtension
    implements
        I_ServiceListener,
        I_ServiceProvider,
        LicenseRequest.Listener
{
    private I_ServiceContainer container;
    private ServiceDeclaration declaration;
    private ServiceDataPath dataPath;
    private WFSService service;
    /**
     * Records whether the WFS operation is registered, so repeated updateService calls add or
     * remove it only when the state changes.
     */
    private boolean serviceAdded;
    private LicenseRequest license;
    private ServiceConfiguration configuration;

    public WFSServiceExtension()
    {
    }

    public final void load(I_ServiceContainer container, ServiceDeclaration declaration) throws Exception
    {
        this.container = container;
        this.declaration = declaration;

        this.dataPath = new ServiceDataPath(declaration);

        // Load the service configuration.
        // ----
        try
        {
            // Any failure to read or convert this file, a missing file included, falls back to the
            // no-argument ServiceConfiguration defaults.
            String cpath = this.dataPath.getPath()+"/configuration.xml";

            Document cdocument = XMLDocuments.readDocument(cpath);

            this.configuration =
                (ServiceConfiguration)DataKeyReader.create(
                    DataKeyStoreXML.asDataKey(cdocument),
                    ServiceConfiguration.class.getCanonicalName());
        }
        catch (Exception e)
        {
            Message.printError("WFSServiceExtension", e, "Failed to load configuration file, using default settings.");
            this.configuration = new ServiceConfiguration();
        }

        // Check the license.
        // ----
        try
        {
            // If creating the request throws, license stays null and updateService never registers
            // the operation; later license state changes arrive through changedLicenseState.
            this.license = new LicenseRequest("254", "ext_wfs_publishing", this);
        }
        catch (Exception e)
        {
            Message.printError("WFSServiceExtension", e, "Error while getting the ext_wfs_publishing license");
        }

        // Listening starts before the first reconcile, so providers loaded after this point still
        // trigger updateService.
        this.container.addListener(this);
        this.updateService();
    }

    public final void unload() throws Exception
    {
        this.container.removeListener(this);

        // Nulling the license makes the following updateService see an unlicensed state and remove
        // a registered operation.
        if (license != null)
        {
            this.license.close();
            this.license = null;
        }

        this.updateService();

        // Cleared only after updateService, because findService still reads the declaration and
        // the container.
        this.container = null;
        this.declaration = null;
    }

    private void updateService()
    {
        IOrbitServer server = findService("OrbitServer");
        HTTPService http = findService("HTTPService");

        // A missing provider or an absent or invalid license each count as unavailable.
        if ((server == null) || (http == null) || (this.license == null) || (this.license.isValid() == false))
        {
            if (this.serviceAdded == true)
            {
                try
                {
                    Message.print("WFSServiceExtension", "Removing the 'WFS' service");
                    http.getProtocolHandler().removeOperation(this.service);
                    this.service = null;
                }
                catch (Exception e)
                {
                    Message.printError("WFSServiceExtension", "Error adding 'WFS' service.");
                }

                this.serviceAdded = false;
            }
        }
        else
        {
            if (this.serviceAdded == false)
            {
                try
                {
                    Message.print("WFSServiceExtension", "Adding the 'WFS' service");
                    // A fresh WFSService is built on each registration, from the configuration
                    // read at load time.
                    this.service = new WFSService(this.container, server, this.configuration);
                    http.getProtocolHandler().addOperation(this.service);
                }
                catch (Exception e)
                {
                    Message.printError("WFSServiceExtension", "Error adding 'WFS' service.");
                }

                this.serviceAdded = true;
            }
        }
    }

    @Override
    public final void loadedService(I_ServiceContainer container, I_ServiceProvider service) throws Exception
    {
        // Only HTTP and OrbitServer provider events matter; a provider matching both reconciles
        // twice, and the serviceAdded flag turns the second call into a no-op.
        if (service instanceof HTTPService) updateService();
        if (service instanceof IOrbitServer) updateService();
    }
    @Override
    public final void unloadedService(I_ServiceContainer container, I_ServiceProvider service) throws Exception
    {
        if (service instanceof HTTPService) updateService();
        if (service instanceof IOrbitServer) updateService();
    }

    @Override
    public final Object process(Object request) throws Exception
    {
        // Only check and version requests are answered; any other request throws.
        if (request instanceof CheckRequest) return new CheckReply();
        else if (request instanceof GetVersionRequest) return new GetVersionReply(Versions.CURRENT_VERSION);
        else throw new RuntimeException("Cannot handle the given request : "+request);
    }

    @Override
    public final void changedLicenseState(LicenseRequest request, boolean isValid)
    {
        this.updateService();
    }

    @SuppressWarnings("unchecked")
    private <T extends I_ServiceProvider> T findService(String type)
    {
        T result;

        // The provider name comes from the "<type>Name" child of the declaration's configuration,
        // defaulting to the type itself, e.g. "HTTPService" reads HTTPServiceName and falls back
        // to "HTTPService".
        String name = this.declaration.getConfiguration().getChildValue(type+"Name", type);
        try
        {
            // The cast is unchecked, so a provider of the wrong type fails at the caller's
            // assignment rather than in this catch.
            result = (T)this.container.find(name);
            if (result == null) Message.printError("WFSServiceExtension", "Unable to find service '"+name+"'");
        }
        catch (Exception e)
        {
            Message.printError("WFSServiceExtension", e, "Error while finding the '"+name+"' service.");
            result = null;
        }

        return result;
    }
}
