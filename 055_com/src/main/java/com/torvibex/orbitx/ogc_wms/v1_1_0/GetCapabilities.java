package com.torvibex.orbitx.ogc_wms.v1_1_0;

import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.ogc_wms.config.ServiceConfiguration;
import com.torvibex.orbitx.server.publics.IOrbitServer;
import com.torvibex.plugin.wms.orbit.WMSServices;
import com.torvibex.services.login.publics.Login;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.generic.Pair;
import com.torvibex.tool.http.MutableURL;
import com.torvibex.tool.http.query.HTTPQuery;
import com.torvibex.tool.http.streams.RequestHeaderReader;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.network.I_ServiceContainer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Returns the "GetCapabilities" action of the OGC Web Map Service.
 *
 */

public class GetCapabilities extends AbstractService {
    /**
     * Service container
     */
    private I_ServiceContainer serviceContainer;

    /**
     * Orbit server
     */
    private IOrbitServer orbitServer;

    /**
     * Mask used for selecting requested datasets
     */
    private String[] dataSetMask;

    /**
     * Service configuration that provides title, keywords, CRS list and other information
     */
    private ServiceConfiguration configuration;

    /**
     * Constructor
     * @param applicationName Application identifier used for the user login
     * @param serviceContainer Service container
     * @param orbitServer Orbit server
     * @param configuration Configuration
     */
    public GetCapabilities(String applicationName, I_ServiceContainer serviceContainer, IOrbitServer orbitServer,
                           ServiceConfiguration configuration) {
        super(applicationName, serviceContainer);
        // This private field hides the inherited one. Both hold the same reference.
        this.serviceContainer = serviceContainer;
        this.orbitServer = orbitServer;
        this.configuration = configuration;

        // The mask is read once here and used for every capabilities request.
        dataSetMask = configuration.getDataSetMask();
    }

    /**
     * Creates the contents of the WMS capabilities document (WMS 1.1.1 standard).
     *
     * @param login User login
     * @param reqheader HTTP request header
     * @param query HTTP query
     * @return Document containing the WMS capabilities
     * @throws Exception On server error
     */
    private Document createCapabilities(Login login, RequestHeaderReader reqheader, HTTPQuery query)
            throws Exception {
        Element root, capability, requestElement;

        // Create the document
        Document document = XMLDocuments.newDocument();
        root = WMSServices.addWMSCapabilities(document, "1.1.1");

        // Add the service (see addServiceIdentification for more information on the optional parameters)
        WMSServices.addServiceIdentification(root, configuration.serviceTitle, configuration.serviceAbstract,
                configuration.serviceKeywords, new java.util.Properties());

        // Create the URL
        String str = "http://";
        if (reqheader.isSecureServer()) {
            str = "https://";
        }

        // The scheme follows whether the server is secure, and the host comes from the request's
        // Host header. The advertised URLs therefore point back at the address the client used.
        MutableURL url = new MutableURL(str + reqheader.getFieldValue("Host") + "/" + query.getURI());
        // Dropping the incoming query leaves Service=WMS as the only parameter of the advertised
        // root URL.
        url.clearQuery();

        // Create the default HTTP root URL  (see addCapabilityRequest for more information)
        url.setFragment(null);
        url.setQueryParameter("Service", "WMS");
        String httpRoot = url.toString();

        capability = WMSServices.addCapability(root);

        // Add the capability requests (see addCapabilityRequest for more information)
        requestElement = WMSServices.addCapabilityRequest(capability);

        // Add the GetCapability request
        WMSServices.addRequestGetCapabilties(requestElement, httpRoot);

        // Add the GetMap request
        WMSServices.addRequestGetMap(requestElement, httpRoot);

        // Add the GetLegend request
        WMSServices.addRequestGetLegend(requestElement, httpRoot);

        // Add exceptions to capability
        WMSServices.addCapabilityExceptions(capability);

        // Opens the context
        DataSetGroup group = orbitServer.openContext(login.getLoginId(), dataSetMask, false, "WMS Capabilities");
        DataSet[] datasets = group.listDataSets();

        // Find coverage and shared CRS for all datasets in the group
        SpatialBounds groupBounds = WMSServices.findExtent(datasets, "4326");
        List<String> crsList = WMSServices.findSharedCRSList(datasets); // CRS should be EPSG codes

        // Configured CRS codes are appended after the shared ones, skipping duplicates, so the
        // shared order is kept.
        if (configuration.crsList != null) {
            // Add uncommon CRS to default CRS list
            for (String crs : configuration.crsList) {
                if(!crsList.contains(crs)) {
                    crsList.add(crs);
                }
            }
        }

        // Add the root layer (title can be changed using configuration)
        Element layerElement = WMSServices.addLayer(capability, null, configuration.serviceRootLayerTitle,
                null, crsList, groupBounds, null);

        // Enumerate the list of datasets
        List<Pair<String,SpatialBounds>> crsBounds =
                new ArrayList<Pair<String,SpatialBounds>>();
        for (DataSet dataset : datasets) {
            // A failure on one dataset is logged and skipped. The remaining layers are still
            // listed.
            try {
                // Find each dataset CRS (should be an EPSG code)
                crsBounds.clear();
                // Both lists are reused per dataset and must be emptied before each one.
                crsList.clear();

                DataSetDescription description = dataset.getDataSetDescription();

                String sourceCRS = description.getCRS();
                SpatialBounds bounds;
                // A dataset without a CRS gets no layer element at all.
                if (sourceCRS == null) {
                    Message.print("GetCapabilities", "Dataset '" + dataset.getDataSetName() + "' has no CRS");
                } else {
                    String wgs84 = "4326";

                    // Find each dataset bounds using WGS84
                    SpatialBounds sourceBounds = dataset.getBounds();
                    if (sourceBounds.isInvalid()) {
                        // Invalid bounds fall back to the full WGS84 extent so the layer can still
                        // be listed.
                        bounds = WMSServices.MAX_WGS84_BOUNDS;
                        Message.print("GetCapabilities", "Dataset '" + dataset.getDataSetName() +
                                "' has no valid bounds, using wgs84 bounds.");
                    } else {
                        // The bounds are copied because transform changes them in place, and the
                        // dataset's own bounds must stay untouched.
                        bounds = sourceBounds.copy();
                        bounds.transform(new CRSTransform(sourceCRS, wgs84), false);
                    }

                    // The source CRS is paired with the untransformed source bounds, while bounds
                    // holds the WGS84 version.
                    crsBounds.add(new Pair<String,SpatialBounds>(sourceCRS, dataset.getBounds()));
                    crsList.add(sourceCRS);

                    if (configuration.crsList != null) {
                        for (String crs : configuration.crsList) {
                            // The source CRS is already in the list, so a configured CRS equal to
                            // it is neither duplicated nor transformed again.
                            if (!crsList.contains(crs)) {
                                // Add CRS
                                crsList.add(crs);

                                // WGS84 bounds are passed separately as bounds, so 4326 gets no
                                // entry here.
                                if (!crs.equals(wgs84)) {
                                    // Add bounds
                                    SpatialBounds crsBound = sourceBounds.copy();
                                    crsBound.transform(new CRSTransform(sourceCRS, crs), false);
                                    crsBounds.add(new Pair<>(crs, crsBound));
                                }
                            }
                        }
                    }

                    // Add the layer
                    Message.print("GetCapabilities", "Adding layer '" + dataset.getDataSetName() +
                            "' (source CRS " + sourceCRS + ")");

                    String abstractText = null;
                    // Datasets not found in the configuration get a null abstract.
                    if(configuration.findDataSet(dataset.getDataSetName()) != null) {
                        abstractText = configuration.findDataSet(dataset.getDataSetName()).abstractText;
                    }
                    WMSServices.addLayer(layerElement, dataset.getDataSetName(), description.getUserName(), abstractText,
                            crsList, bounds, crsBounds);
                }
            } catch (Exception exception) {
                Message.printError("GetCapabilities", exception, "Error describing dataset '" +
                        dataset.getDataSetName() + "'.");
            }
        }

        // Closes the context
        orbitServer.closeContext(login.getLoginId(), group);

        return document;
    }

    /**
     * True if the parameters correspond to a WMS GetCapabilities request.
     *
     * @param requestHeader HTTP Request header
     * @param query HTTP query
     * @param service Name of HTTP service (WMS, ...)
     * @return True if the service accepts the request
     * @throws Exception On error while reading header or query parameters
     *
     */
    public boolean acceptsRequest(RequestHeaderReader requestHeader, HTTPQuery query, String service)
            throws Exception {
        // Requires both Service=WMS and a service name of GetCapabilities, compared without regard
        // to letter case.
        if (super.acceptsRequest(requestHeader, query, service)) {
            // Check the service name
            if (service.equalsIgnoreCase("GetCapabilities")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Service name
     *
     * @return WMS service name
     */
    public String getName() {
        return "GetCapabilities";
    }

    /**
     * Generate the WMS GetCapabilities response (performed only for authorised logins)
     *
     * @param serviceName Name of service operation
     * @param user User
     * @param reqheader HTTP request headers
     * @param query HTTP request query parameters
     * @param inputStream Input body stream
     * @param errorCode Mutable integer that receives error code
     * @throws Exception
     */
    protected Object doOperation(String serviceName, Login user, RequestHeaderReader reqheader, HTTPQuery query,
            InputStream inputStream, MInteger errorCode) throws Exception {

        // The error code is never set here, so any result reaches the document branch of
        // processRequest.
        return createCapabilities(user, reqheader, query);
    }
}
