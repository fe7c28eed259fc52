/*
 * Runs a WMS publishing extension inside a service container. On load it reads configuration.xml
 * from the service data path, or uses defaults if that fails, then requests a license and listens
 * for other services loading and unloading. Load, unload, the loading or unloading of an
 * HTTPService or IOrbitServer, and license state changes all lead to updateOperations. That method
 * registers four WMS operations with the HTTP service's protocol handler only while the
 * OrbitServer service, the HTTPService and a valid license are all present, and removes them
 * otherwise. The operationsRegistered flag stops repeat events from adding or removing the
 * operations twice.
 */
package com.torvibex.orbitx.ogc_wms;

import com.torvibex.orbitx.ogc_wms.config.ServiceConfiguration;
import com.torvibex.orbitx.ogc_wms.v1_1_0.GetCapabilities;
import com.torvibex.orbitx.ogc_wms.v1_1_0.GetFeatureInfo;
import com.torvibex.orbitx.ogc_wms.v1_1_0.GetLegend;
import com.torvibex.orbitx.ogc_wms.v1_1_0.GetMap;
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

public final class WMSServiceExtension implements I_ServiceListener, I_ServiceProvider, LicenseRequest.Listener {

    // Fields.

    public final static String APPLICATION_NAME = "WMSService";
    private I_ServiceContainer serviceContainer;
    private ServiceDeclaration declaration;
    private ServiceDataPath dataPath;
    /**
     * Set to true after the registration branch runs, even if an add threw, and back to false
     * after the removal branch; updateOperations reads it to skip work already done.
     */
    private boolean operationsRegistered;
    /**
     * The four operation handlers exist only while registered; the removal branch sets them back
     * to null.
     */
    private GetCapabilities getCapabilities;
    private GetFeatureInfo getFeatureInfo;
    private GetLegend getLegend;
    private GetMap getMap;
    /**
     * Read once in load, so later edits to configuration.xml take effect only on the next load.
     */
    private ServiceConfiguration configuration;
    /**
     * Null if creating the request failed or after unload; updateOperations treats null the same
     * as an invalid license.
     */
    private LicenseRequest licenseRequest;

    // Life cycle.

    @Override
    public void load(I_ServiceContainer container, ServiceDeclaration declaration) throws Exception {

        // Both fields must be set first because findService and updateOperations read them.
        this.serviceContainer = container;
        this.declaration = declaration;

        this.dataPath = new ServiceDataPath(this.declaration);

        // Any failure reading or parsing <dataPath>/configuration.xml, including a missing file,
        // leads to the defaults below, so the extension still loads.
        try {

            String configFile;

            // Load the configuration file.

            this.configuration = (ServiceConfiguration) DataKeyReader.create(DataKeyStoreXML.asDataKey(XMLDocuments.readDocument(configFile = this.dataPath.getPath() + "/" + "configuration.xml")), ServiceConfiguration.class.getCanonicalName());

        } catch (Exception e) {

            // Fall back to the default settings.

            Message.printError("WMSServiceExtension", e, "Failed to load configuration file, using default settings.");

            // The defaults leave urlPrefix empty, dataSets and the fixed credentials null, and the
            // CRS list empty.
            this.configuration = new ServiceConfiguration();
        }

        // Register a listener for the license manager.

        try {

            // Passing this as listener makes changedLicenseState fire on validity changes; if
            // construction throws, licenseRequest stays null and the operations are never
            // registered.
            licenseRequest = new LicenseRequest("255", "ext_wms_publishing", this);

        } catch (Exception e) {

            Message.printError("WMSServiceExtension", e, "Error while getting the ext_wms_publishing license");
        }

        // The listener is added before the first updateOperations, so a required service that is
        // missing now triggers registration later through loadedService.
        this.serviceContainer.addListener(this);

        // Register operations.

        this.updateOperations();
    }

    @Override
    public void unload() throws Exception {

        // Stops listening first so that no loadedService callback can register the operations
        // again during teardown.
        this.serviceContainer.removeListener(this);

        // Unregister the license listener.

        if (licenseRequest != null) {

            // Closing and nulling the request makes the license check in updateOperations fail, so
            // the call below takes the removal branch.
            licenseRequest.close();
            licenseRequest = null;
        }

        // This still calls findService, which reads declaration and serviceContainer, so those
        // fields can only be cleared afterwards.
        this.updateOperations();

        this.serviceContainer = null;
        this.declaration = null;
    }

    // Services.

    private void updateOperations() {

        // Both services are looked up again on each call, so the decision follows the container's
        // current state.
        IOrbitServer orbitService;
        HTTPService httpService;

        // Find services.

        orbitService = this.findService("OrbitServer");
        httpService = this.findService("HTTPService");

        // Check the services and the licensing.

        if (orbitService == null || httpService == null || licenseRequest == null || !licenseRequest.isValid()) {

            // Unregister services.

            if (!this.operationsRegistered) {

                // The service is already unregistered !

                return;

            } else {

                // Any exception during removal is logged, and the flag is cleared regardless, so a
                // later call can register fresh handlers.
                try {

                    Message.print("WMSServiceExtension", "Removing the 'WMS' service");

                    httpService.getProtocolHandler().removeOperation(this.getCapabilities);
                    httpService.getProtocolHandler().removeOperation(this.getFeatureInfo);
                    httpService.getProtocolHandler().removeOperation(this.getMap);
                    httpService.getProtocolHandler().removeOperation(this.getLegend);

                    // The next registration builds new handlers with the services found at that
                    // time.
                    this.getCapabilities = null;
                    this.getFeatureInfo = null;
                    this.getMap = null;
                    this.getLegend = null;

                } catch (Exception e) {

                    Message.printError("WMSServiceExtension", "Error adding 'WMS' service.");
                }

                this.operationsRegistered = false;
            }

        } else if (!this.operationsRegistered) {

            // Register services.

            // Register the different operations.

            try {

                Message.print("WMSServiceExtension", "Adding the 'WMS' service");

                // Every handler gets the application name and container; GetCapabilities also gets
                // the configuration, and all handlers except GetFeatureInfo get the OrbitServer
                // service.
                this.getCapabilities = new GetCapabilities(APPLICATION_NAME, this.serviceContainer, orbitService, this.configuration);
                this.getFeatureInfo = new GetFeatureInfo(APPLICATION_NAME, this.serviceContainer);
                this.getMap = new GetMap(APPLICATION_NAME, this.serviceContainer, orbitService);
                this.getLegend = new GetLegend(APPLICATION_NAME, this.serviceContainer, orbitService);

                // All four handlers share one URL prefix and one pair of fixed credentials from
                // the configuration.
                this.getCapabilities.setPagePrefix(this.configuration.urlPrefix);
                this.getFeatureInfo.setPagePrefix(this.configuration.urlPrefix);
                this.getMap.setPagePrefix(this.configuration.urlPrefix);
                this.getLegend.setPagePrefix(this.configuration.urlPrefix);

                this.getCapabilities.setFixedCredentials(this.configuration.fixedUsername, this.configuration.fixedPassword);
                this.getFeatureInfo.setFixedCredentials(this.configuration.fixedUsername, this.configuration.fixedPassword);
                this.getMap.setFixedCredentials(this.configuration.fixedUsername, this.configuration.fixedPassword);
                this.getLegend.setFixedCredentials(this.configuration.fixedUsername, this.configuration.fixedPassword);

                // The handlers are added to the protocol handler only after each one is fully
                // configured.
                httpService.getProtocolHandler().addOperation(this.getCapabilities);
                httpService.getProtocolHandler().addOperation(this.getFeatureInfo);
                httpService.getProtocolHandler().addOperation(this.getMap);
                httpService.getProtocolHandler().addOperation(this.getLegend);

            } catch (Exception e) {

                Message.printError("WMSServiceExtension", "Error adding 'WMS' service.");
            }

            this.operationsRegistered = true;
        }
    }

    @Override
    public void loadedService(I_ServiceContainer container, I_ServiceProvider provider) throws Exception {

        // If a provider matches both checks, updateOperations runs twice; the second call finds
        // the flag already matching and does nothing.
        if (provider instanceof HTTPService) {

            this.updateOperations();
        }

        if (provider instanceof IOrbitServer) {

            this.updateOperations();
        }
    }

    @Override
    public void unloadedService(I_ServiceContainer container, I_ServiceProvider provider) throws Exception {

        if (provider instanceof HTTPService) {

            this.updateOperations();
        }

        if (provider instanceof IOrbitServer) {

            this.updateOperations();
        }
    }

    // Requests.

    @Override
    public Object process(Object request) throws Exception {

        // Only CheckRequest and GetVersionRequest are answered; any other request, including null,
        // throws.
        if (request instanceof CheckRequest) {

            return new CheckReply();

        } else if (request instanceof GetVersionRequest) {

            return new GetVersionReply(Versions.CURRENT_VERSION);

        } else {

            throw new RuntimeException("Cannot handle the given request : " + request);
        }
    }

    // Licensing.

    @Override
    public void changedLicenseState(LicenseRequest source, boolean valid) {

        // The valid argument is ignored because updateOperations checks licenseRequest.isValid()
        // itself.
        this.updateOperations();
    }

    // Helpers.

    @SuppressWarnings("unchecked")
    private <T extends I_ServiceProvider> T findService(String serviceTitle) {

        String serviceName;
        T service;

        // The container name comes from the configuration child "<title>Name", with the title as
        // fallback; for example, findService("HTTPService") reads HTTPServiceName and otherwise
        // uses "HTTPService".
        serviceName = this.declaration.getConfiguration().getChildValue(serviceTitle + "Name", serviceTitle);

        try {

            // The cast is unchecked here, so a provider of the wrong type fails with
            // ClassCastException at the caller's assignment, outside this try; a null result is
            // logged and returned as absent.
            if ((service = (T) this.serviceContainer.find(serviceName)) == null) {

                Message.printError("WMSServiceExtension", "Unable to find service '" + serviceName + "'");
            }

            return service;

        } catch (Exception e) {

            Message.printError("WMSServiceExtension", e, "Error while finding the '" + serviceName + "' service.");

            return null;
        }
    }
}
