package com.torvibex.orbitx.ogc_wms.v1_1_0;

import com.torvibex.orbitx.server.publics.IOrbitServer;
import com.torvibex.orbitx.server.publics.RenderUtil;
import com.torvibex.services.login.publics.Login;
import com.torvibex.tool.http.query.HTTPQuery;
import com.torvibex.tool.http.query.Parameter;
import com.torvibex.tool.http.query.ParameterDefinition;
import com.torvibex.tool.http.streams.RequestHeaderReader;
import com.torvibex.tool.image.buffer.IntBufferImage;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.network.I_ServiceContainer;

import java.io.InputStream;

/**
 * Implements the "GetLegend" WMS service.
 *
 */

public final class GetLegend extends AbstractService {
    /**
     * Parameter definitions
     */
    private static final ParameterDefinition formatDefinition = new ParameterDefinition("FORMAT", false);
    private static final ParameterDefinition layersDefinition = new ParameterDefinition("LAYERS", false);
    private static final ParameterDefinition stylesDefinition = new ParameterDefinition("STYLES", false);

    /**
     * Orbit server
     */
    private IOrbitServer orbitServer;

    /**
     * Constructor
     * @param applicationName Application name
     * @param serviceContainer Service container
     * @param orbitServer Orbit server
     */
    public GetLegend(String applicationName, I_ServiceContainer serviceContainer, IOrbitServer orbitServer) {
        super(applicationName, serviceContainer);

        this.orbitServer = orbitServer;
    }

    /**
     * See if the parameters correspond to a valid GetLegend service.
     *
     * @param requestHeader HTTP header for the request
     * @param query HTTP query linked to the request
     * @param service Service name
     * @return True is the service is a GetLegend
     * @throws Exception if reading the query or header parameters produce an error
     */
    public final boolean acceptsRequest(RequestHeaderReader requestHeader, HTTPQuery query, String service)
            throws Exception {
        // Requires both Service=WMS and a service name of GetLegend, compared without regard to
        // letter case.
        if (super.acceptsRequest(requestHeader, query, service)) {
            // Check the service name
            if (service.equalsIgnoreCase("GetLegend")) {
                return true;
            }
        }

        return false;
    }

    /**
     * WMS service name
     *
     * @return Service name
     */
    public final String getName() {
        return "GetLegend";
    }

    /**
     * Prepares a legend image of the requested layers and returns it as an {@link ImageResponse}.
     *
     * @param serviceName Name of service operation
     * @param user User
     * @param reqheader HTTP request headers
     * @param query HTTP request query parameters
     * @param inputStream Input body stream
     * @param errorCode Mutable integer that receives error code
     * @throws Exception
     */
    protected final Object doOperation(String serviceName, Login user, RequestHeaderReader reqheader, HTTPQuery query,
            InputStream inputStream, MInteger errorCode) throws Exception {

        //Gets the specified dataset
        Parameter layerParameter = query.findParameter(layersDefinition);
        // Each LAYERS value names one layer passed to renderLegend.
        String[] layerName = layerParameter.getValues();

        // STYLES is optional. When it is absent, null styles are passed to renderLegend.
        String[] layerStyle = null;
        Parameter styleParameter = query.findParameter(stylesDefinition);
        if(styleParameter != null) {
            layerStyle = styleParameter.getValues();
        }

        // Renders the legend image
        IntBufferImage image = RenderUtil.renderLegend(orbitServer, layerName, layerStyle, user);

        String encodeType = "png";
        Parameter parameter;
        // FORMAT is looked up by name and its raw value is used as-is. It becomes both the encoder
        // format and the content type suffix, so FORMAT=png gives "image/png". Without FORMAT, png
        // is used.
        if ((parameter = query.findParameter(formatDefinition.getName())) != null) {
            encodeType = parameter.getRawValue();
        }

        // Quality 75.0 affects only jpeg, where writeImage scales it to 0.75.
        return new ImageResponse(image.asBufferedImage(), encodeType, 75.0);
    }
}
