package com.torvibex.orbitx.ogc_wms.v1_1_0;

import com.torvibex.services.login.publics.Login;
import com.torvibex.tool.http.query.HTTPQuery;
import com.torvibex.tool.http.streams.RequestHeaderReader;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.network.I_ServiceContainer;

import java.io.InputStream;

/**
 * Returns the "GetFeatureInfo" action of the OGC Web Map Server.
 *
 */

public class GetFeatureInfo extends AbstractService {
    /**
     * Constructor
     * @param applicationName Application id or service
     * @param serviceContainer Service container
     */
    public GetFeatureInfo(String applicationName, I_ServiceContainer serviceContainer) {
        super(applicationName, serviceContainer);
    }

    /**
     * True if the parameters correspond to a WMS GetFeatureInfo request.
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
        // Requires both Service=WMS and a service name of GetFeatureInfo, compared without regard
        // to letter case.
        if (super.acceptsRequest(requestHeader, query, service)) {
            // Check the service name
            if (service.equalsIgnoreCase("GetFeatureInfo")) {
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
        return "GetFeatureInfo";
    }

    /**
     * Generates no response; this operation always returns null.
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
        // Returning null with the error code left at zero makes processRequest answer every
        // accepted GetFeatureInfo request with status 500.
        return null;
    }
}
