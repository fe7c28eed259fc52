/*
 * Serves WFS requests over HTTP. acceptsRequest claims a request when its service parameter is WFS
 * and its path matches any configured prefix. processRequest logs the caller in, then sends GET
 * requests by protocolName and POST requests by the posted root element to GetCapabilities,
 * DescribeFeatureType or GetFeature, and writes the resulting XML with a fixed set of headers.
 * Each builder opens a dataset context on the orbit server for the login, reads dataset and model
 * definitions, and closes the context before it returns. Builders report a failure by setting an
 * HTTP status in a shared MInteger and returning null, and processRequest turns that into a bare
 * status reply.
 */
package com.torvibex.orbitx.ogc_wfs;

import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.transform.FilteredModel;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.filter.ext.AreaFilter;
import com.torvibex.orbit.core.filter.ext.CombinedObjectFilter;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialImage;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.ogc_wfs.config.DataSetConfiguration;
import com.torvibex.orbitx.ogc_wfs.config.ServiceConfiguration;
import com.torvibex.orbitx.server.publics.IOrbitServer;
import com.torvibex.plugin.gml.model.GMLVersion;
import com.torvibex.plugin.wfs.orbit.FilterParser;
import com.torvibex.plugin.wfs.orbit.WFSServices;
import com.torvibex.plugin.wfs.orbit.WFSServicesSetup;
import com.torvibex.plugin.wsc.model.WSCVersion;
import com.torvibex.plugin.wsc.util.CRSPreferences;
import com.torvibex.plugin.wsc.util.CRSUtil;
import com.torvibex.plugin.wsc.util.XMLUtil;
import com.torvibex.services.login.client.HTTPLogin;
import com.torvibex.services.login.publics.Login;
import com.torvibex.services.login.publics.LoginResult;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.generic.Pair;
import com.torvibex.tool.http.CORSUtil;
import com.torvibex.tool.http.HTTPMessage;
import com.torvibex.tool.http.HTTPVersion;
import com.torvibex.tool.http.MutableURL;
import com.torvibex.tool.http.query.HTTPQuery;
import com.torvibex.tool.http.query.ParameterDefinition;
import com.torvibex.tool.http.streams.RequestHeaderReader;
import com.torvibex.tool.http.streams.ResponseHeaderWriter;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MBoolean;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.network.I_ServiceContainer;
import com.torvibex.tool.stream.BufferOutputStream;
import com.torvibex.tool.stream.StringBufferOutputStream;
import com.torvibex.toolx.network.interfaces.http.server.HTTPOperation;
import com.torvibex.toolx.network.interfaces.http.server.HTTPProtocolHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

//*****************************************************************************
public final class WFSService implements HTTPOperation
{
    /**
     * The returned name also forms the login service name, the Basic authentication realm and the
     * context descriptions, so changing it changes all of these.
     */
    @Override
    public final String getName() { return "WFS"; }

    /**
     * acceptsRequest compares this value with "WFS", ignoring case, and rejects the request when
     * it is null or any other value.
     */
    private static final ParameterDefinition serviceParameter
        = new ParameterDefinition("service",false,"");
    private static final ParameterDefinition versionParameter
        = new ParameterDefinition("version",false,"");
    /**
     * DescribeFeatureType over GET reads this with getParameterValues, so several type names may
     * come back; GetFeature over GET reads it with getParameterValue and uses one name.
     */
    private static final ParameterDefinition typeNameParameter
        = new ParameterDefinition("typename",false,null);
    /**
     * Gives the output CRS for GetFeature over GET; for POST it is used only when the Query
     * element has no srsName attribute.
     */
    private static final ParameterDefinition srsNameParameter
        = new ParameterDefinition("srsname",false,null);
    /**
     * Holds the XML text of a Filter element; processRequest parses it into a DOM element before
     * getFeatures sees it.
     */
    private static final ParameterDefinition filterParameter
        = new ParameterDefinition("filter",true,null);
    /**
     * Read as a list: the first four values are x1, y1, x2, y2 and an optional fifth names the CRS
     * of the box; with fewer than four values no box is applied.
     */
    private static final ParameterDefinition bboxParameter
        = new ParameterDefinition("bbox",true,null);
    /**
     * Parsed as an integer for GET, with configuration.defaultMaxFeatures passed as the fallback
     * value.
     */
    private static final ParameterDefinition maxFeaturesParameter
        = new ParameterDefinition("maxfeatures",true,null);

    /**
     * Namespace for every capabilities, description and feature document; its local part is also
     * the prefix that stripNamespacePrefix removes from incoming type names.
     */
    private static final QName wfsQName
        = new QName("https://www.gis-vendor.example/wfs","orbit");


    //=========================================================================
    /** Create the WFS service handler.
     */
    public WFSService(I_ServiceContainer serviceContainer,
        IOrbitServer orbitServer, ServiceConfiguration configuration)
    {
        this.serviceContainer = serviceContainer;
        this.orbitServer = orbitServer;
        this.configuration = configuration;

        // The setup is built once and shared by every request; it is handed to
        // addOperationsMetadata, so GetCapabilities advertises GetFeature over POST and the
        // default feature limit constraint.
        this.servicesSetup = new WFSServicesSetup();
        servicesSetup.hasGetFeaturesPost = true;
        // The constraint value is the configured integer turned into text, so a default of 500 is
        // advertised as "500".
        servicesSetup.constraints.put("DefaultMaxFeatures",
            new String[] { "" + configuration.defaultMaxFeatures });

        // One CRSPreferences, built with null, is reused for bbox axis checks, filter parsing and
        // feature output in every request.
        this.crsPreferences = new CRSPreferences(null);
    }


    //*************************************************************************
    // HTTPOperation Methods
    //*************************************************************************

    //=========================================================================
    public final boolean acceptsRequest(RequestHeaderReader requestHeader,
        HTTPQuery query, String protocolName) throws Exception
    {
        // The prefix test applies only when a non-blank urlPrefix is configured; the request
        // prefix is passed through Strings.ltrim with '/' before startsWith is checked.
        if (configuration.urlPrefix != null) {
            if (Strings.trim(configuration.urlPrefix).length() > 0) {
                if (!Strings.ltrim(query.getPrefix(), '/').startsWith(
                    configuration.urlPrefix)) { return false; }
            }
        }

        // Only the service parameter decides acceptance here; the operation name is checked later
        // in processRequest, which answers 400 for names it does not know.
        String serviceName = query.getParameterValue(serviceParameter);
        if ((serviceName != null) && (serviceName.equalsIgnoreCase("WFS")))
            { return true; }
        return false;
    }


    //*************************************************************************
    // Request Building Methods
    //*************************************************************************

    //=========================================================================
    private Document buildCapabilities(Login login,
        RequestHeaderReader requestHeader, HTTPQuery query) throws Exception
    {
        // The response is built section by section in the order the sections appear in the
        // document: identification, provider, operations metadata, filter capabilities and then
        // one feature type for each model offered.
        Document document = XMLDocuments.newDocument();

        // Create the capabilities response
        Element capabilities = WFSServices.addWFSCapabilities(document,
            "1.1.0", wfsQName);

        // Create the identification response section
        WFSServices.addServiceIdentification(capabilities,
            configuration.serviceTitle, configuration.serviceAbstract, 
            configuration.serviceKeywords, new Properties());

        // Create the provider response section
        Properties providerProperties = new Properties();
        // Each provider property is set only when configured, so an unset name or site is left out
        // instead of being written as empty.
        if (configuration.serviceProviderName != null) 
            providerProperties.setProperty("ProviderName",
            configuration.serviceProviderName);
        if (configuration.serviceProviderSite != null)
            providerProperties.setProperty("ProviderSite",
                configuration.serviceProviderSite);
        WFSServices.addServiceProvider(capabilities, providerProperties);

        // Create the operations metadata response section
        WFSServices.addOperationsMetadata(capabilities, requestHeader, query,
            null, servicesSetup, new WSCVersion[] { GMLVersion.V311 });

        // Create the filter capabilities response section
        WFSServices.addFilterCapabilities(capabilities,
            new String[] { "gml:Point", "gml:MultiPoint",
                "gml:LineString", "gml:MultiLineString", "gml:Curve",
                "gml:MultiCurve", "gml:Box",
                "gml:Envelope" },
            new String[] { "BBOX", "Intersects", "DWithin" },
            new String[] { "And", "Or", "Not"},
            new String[] {
                "PropertyIsLike",
                "PropertyIsEqualTo",
                "PropertyIsNotEqualTo",
                "PropertyIsLessThan",
                "PropertyIsGreaterThan",
                "PropertyIsLessThanOrEqualTo",
                "PropertyIsGreaterThanOrEqualTo",
            },
            new String[] {});

        // Create the feature list response section
        Element featureList = WFSServices.addFeatureTypeList(capabilities);

        // Add the model definitions into the feature type list
        DataSetGroup context = orbitServer.openContext(login.getLoginId(),
            configuration.getDataSetMask(), false, "WFS Service: " + getName());
        // The context is opened with the configured dataset mask for this login, so only the
        // datasets the mask lets through are listed.
        DataSet[] dataSets = context.listDataSets();
        for (DataSet dataSet : dataSets) {
            // A failure on one dataset is logged and only that dataset is dropped; the datasets
            // after it still appear in the document.
            try {
                String crs = dataSet.getDataSetDescription().getCRS();
                // Without a CRS a dataset can give neither a default CRS URN nor transformed
                // bounds, so none of its models are offered.
                if (crs == null) {
                    Message.printWarning("WFSService",
                        "Skipped dataset '" + dataSet.getDataSetName() + "' :"
                        + " it has no CRS.");
                    continue;
                }

                ModelDefinition[] modelDefinitions =
                    dataSet.getModelDefinitions();
                for (ModelDefinition modelDefinition : modelDefinitions) {
                    // Models of spatial object type 3 are not offered
                    if (modelDefinition.getSpatialObjectType() == SpatialImage.TYPE)
                        { continue; }
                    // The feature type name joins the dataset name and model id;
                    // describeFeatureTypes and getFeatures split it back with
                    // featureTypeToDataSetModel, so both directions must stay in step.
                    String featureName = WFSServices.dataSetModelToFeatureType(
                        dataSet.getDataSetName(), modelDefinition.getId());
                    String featureDescription
                        = dataSet.getDataSetDescription().getUserName();
                    // The model's user name is appended only when the dataset has several models,
                    // e.g. a dataset titled "Roads" with model "Bridges" gives "Roads / Bridges",
                    // while a dataset with one model keeps the plain title.
                    if (modelDefinitions.length > 1) featureDescription +=
                        " / " + modelDefinition.getUserName();

                    // The default CRS is the horizontal component code of the dataset CRS written
                    // in EPSG URN form.
                    String defaultCRS = "urn:ogc:def:crs:EPSG:6.9:"
                        + CRSUtil.getHorizontalComponentCode(crs);

                    // Each configured CRS is put into the same URN form; one equal to the default,
                    // ignoring case, is skipped so it is not listed twice.
                    List<String> additionalCRSCodes = new ArrayList<String>();
                    if (configuration.crsList != null) {
                        for (String configCRS : configuration.crsList) {
                            String code = "urn:ogc:def:crs:EPSG:6.9:"
                                + CRSUtil.getHorizontalComponentCode(configCRS);
                            if (defaultCRS.equalsIgnoreCase(code)) 
                                { continue; }
                            additionalCRSCodes.add(code);
                        }
                    }

                    // Skip models without valid bounds
                    SpatialBounds geoBounds
                        = dataSet.getModelBounds(modelDefinition.getId());
                    if (geoBounds.isInvalid()) {
                        Message.print("WFSService","Skipped model "
                            + modelDefinition.getId() + " of dataset '"
                            + dataSet.getDataSetName() + "' : it has no valid"
                            + " bounds");
                        continue;
                    }
                    
                    // The transform below works on the result of copy(), not on the object that
                    // getModelBounds returned.
                    geoBounds = geoBounds.copy();

                    // The advertised bounding box is given in CRS 4326, so bounds of a dataset in
                    // any other CRS are transformed; a dataset whose CRS text already equals
                    // "4326" (ignoring case) is used as is.
                    if (!crs.equalsIgnoreCase("4326")) {
                        CRSTransform xTransform = new CRSTransform(crs,
                            "4326");
                        geoBounds.transform(xTransform, false);
                    }
                    Message.print("WFSService","Adding feature '" + featureName
                        + "' (source CRS " + crs + ")");
                    // The additional codes go in the order of configuration.crsList, with the
                    // default left out.
                    WFSServices.addFeatureType(featureList, wfsQName,
                        featureName, featureDescription, defaultCRS,
                        additionalCRSCodes.toArray(
                            new String[additionalCRSCodes.size()]), geoBounds);
                }                
            } catch (Exception e) {
                Message.printError("WFSService",e,"Error adding dataset '"
                    + dataSet.getDataSetName() + "' to capabilities.");
            }
        }
        // All datasets are read through this one context, so it is closed only after the loop has
        // finished.
        orbitServer.closeContext(login.getLoginId(), context);

        // Return the GetCapabilities response document
        return document;
    }

    /** Find the model definition with the given id, or null if there is none.
     */
    private static ModelDefinition findModelDefinition(
        ModelDefinition[] modelDefinitions, long modelId)
    {
        // A null array counts as empty, so the loop does not run and the result is null.
        int modelDefinitionCount = (modelDefinitions == null ? 0 :
            modelDefinitions.length);
        for (int i =0; i < modelDefinitionCount; i++) {
            // The first definition with a matching id is returned; any later one with the same id
            // is never reached.
            if (Numbers.equalsLong(modelDefinitions[i].getId(),modelId)) {
                return modelDefinitions[i];
            }
        }
        return null;
    }

    //=========================================================================
    /** Build the DescribeFeatureType response.
     */
    private Document describeFeatureType(Login login, HTTPQuery query, 
        MInteger errorCode) throws Exception
    {
        Document document = null;

        // Check the parameters
        String[] typeNames = query.getParameterValues(typeNameParameter);
        // A missing or empty typename list is a client error: 400 is set and null returned, so
        // processRequest sends only the status.
        if ((typeNames == null) || (typeNames.length == 0)) {
            errorCode.set(400);
            Message.printError("WFSService","Missing parameter '"
                + typeNameParameter.getName() + "' in request " + query);
            return null;
        }

        // Return the DescribeFeatureType response document
        document = describeFeatureTypes(login, query, typeNames, errorCode);
        return document;
    }

    //=========================================================================
    /** Build the DescribeFeatureType response.
     */
    private Document describeFeatureTypeFromElement(Login login,
        HTTPQuery query, MInteger errorCode, Element element) throws Exception
    {
        Document document = null;

        // Check the parameters
        String[] typeNames = XMLUtil.getChildValues(element,
            "TypeName");
        // The POST form reads every TypeName child of the root element; when there is none, the
        // same 400 as the GET form is set.
        if ((typeNames == null) || (typeNames.length == 0)) {
            errorCode.set(400);
            Message.printError("WFSService","Missing parameter '"
                + typeNameParameter.getName() + "' in request " + query);
            return null;
        }

        // Return the DescribeFeatureType response document
        document = describeFeatureTypes(login, query, typeNames, errorCode);
        return document;
    }


    //=========================================================================
    /** Common method shared by both describe feature POST/GET methods.
     */
    private Document describeFeatureTypes(Login login, HTTPQuery query,
        String[] typeNames, MInteger errorCode) throws Exception
    {
        // Create the document
        Document document = WFSServices.createFeatureDescriptionDocument(
            wfsQName);

        // Process all the model names and add information to the document
        for (String typeName : typeNames) {

            // Parse the model name
            typeName = stripNamespacePrefix(typeName);
            // The prefix is removed first, so "orbit:" followed by a feature name parses the same
            // as the bare name into a dataset name and model id.
            Pair<String,Long> modelInfo
                = WFSServices.featureTypeToDataSetModel(typeName);
            String dataSetName = modelInfo.getElement0();
            long modelId = modelInfo.getElement1();

            // Get the dataset and model definition, skipping as appropriate
            DataSetGroup context = orbitServer.openContext(login.getLoginId(),
                new String[] { dataSetName }, true, "WFS Service: " + getName());
            // A context is opened for each type name and closed in finally, which also covers the
            // early null return for an unknown model.
            try {
                DataSet dataSet = context.getDataSet(dataSetName);
                ModelDefinition[] modelDefinitions = dataSet.getModelDefinitions();
                ModelDefinition modelDefinition = findModelDefinition(
                    modelDefinitions, modelId);
                // One unknown type name fails the whole request with 400, even when earlier names
                // were already added to the document.
                if (modelDefinition == null) {
                    errorCode.set(400);
                    Message.printError("WFSService","Feature type '" + typeName
                        + "' not found in request " + query);
                    return null;
                }
                // Only attribute set 0 of the model is described, and getFeatures reads the same
                // set.
                AttributeSetDefinition asDefinition
                    = modelDefinition.getAttributeSet(0);

                // Add the feature information to the document
                WFSServices.addFeatureDescription(document, wfsQName, typeName,
                    modelDefinition.getSpatialObjectType(), asDefinition);

            } finally {
                // Close the dataset
                orbitServer.closeContext(login.getLoginId(), context);
            }
        }

        // Return the document
        return document;
    }


    //=========================================================================
    /** Build a GetFeatures request.
     * @param filterElement the Filter block (as parsed in GET or POST request).
     */
    private Document getFeatures(String httpPrefix, Login login, HTTPQuery query,
        String typeName, Element filterElement, String defaultCRS,
        int maxFeatures, MInteger errorCode) throws Exception
    {
        // Check the parameters
        if (typeName == null) {
            // typeName is null when the GET typename parameter or the POST Query typeName
            // attribute is absent.
            errorCode.set(400);
            Message.printError("WFSService","Missing parameter '"
                + typeNameParameter.getName() + "' in request.");
            return null;
        }

        // Parse the model information
        Message.print("WFSService","Getting features '" + typeName + "'");
        // The name is logged before stripping, so the log shows the name as the client sent it.
        typeName = stripNamespacePrefix(typeName);
        Pair<String,Long> modelInfo
            = WFSServices.featureTypeToDataSetModel(typeName);
        String dataSetName = modelInfo.getElement0();
        long modelId = modelInfo.getElement1();

        // Get the model definition
        DataSetGroup context = orbitServer.openContext(
            login.getLoginId(), new String[] { dataSetName }, true,
            "WFS Service");
        // Everything after opening the context runs inside try, so every return, including the
        // error returns, closes the context in finally.
        try {
            DataSet dataSet = context.getDataSet(dataSetName);

            // Parse the srsName, with special case from optional srsname
            // parameter
            String dataSetCRS = dataSet.getDataSetDescription().getCRS();
            // targetCRS is the label written into the output, and targetOrbitCRS is the form used
            // for transforming; both start from the dataset CRS.
            String targetCRS = dataSetCRS;
            String targetOrbitCRS = dataSetCRS;
            // Without a usable srsName, the output is labelled with the EPSG URN built from the
            // dataset CRS's horizontal component.
            targetCRS = "urn:ogc:def:crs:EPSG:6.9:"
                + CRSUtil.getHorizontalComponentCode(dataSetCRS);
            // A requested srsName replaces both values only when CRSUtil.parseOrbitCRS recognises
            // it; otherwise it is ignored and the dataset CRS is kept.
            if (defaultCRS != null) {
                String parsedCRS = CRSUtil.parseOrbitCRS(defaultCRS);
                if (parsedCRS != null) {
                    targetCRS = defaultCRS;
                    targetOrbitCRS = parsedCRS;
                }
            }

            // Create a coordinate transform, if the two are not equal
            CRSTransform xTransform = null;
            // With no transform the objects are written in the dataset CRS; otherwise each object
            // is copied and transformed in the read loop below.
            if (!targetOrbitCRS.equalsIgnoreCase(dataSetCRS))
                xTransform = new CRSTransform(dataSetCRS, targetOrbitCRS);
            Message.print("WFSService","The dataset CRS is '" + dataSetCRS
                + "', the target CRS is '" + targetOrbitCRS + "'");

            // Get the model definition
            ModelDefinition[] modelDefinitions = dataSet.getModelDefinitions();
            ModelDefinition modelDefinition = findModelDefinition(
                modelDefinitions, modelId);
            if (modelDefinition == null) {
                Message.printError("WFSService","Feature type '" + typeName
                    + "' (dataset '" + dataSetName + "') not found");
                errorCode.set(400);
                return null;
            }

            // Get the attribute definition
            AttributeSetDefinition asDefinition
                = modelDefinition.getAttributeSet(0);

            // Get the filter bounds
            SpatialBounds filterBounds = new SpatialBounds();
            // The bbox is collected into its own bounds and is used only when the filter yields no
            // spatial bounds.
            String[] bboxValues = query.getParameterValues(bboxParameter);
            SpatialBounds bboxBounds = new SpatialBounds();
            if ((bboxValues != null) && (bboxValues.length >= 4)) {              
                boolean isReversedSrsName = false;
                boolean isReversedCoordinates = false;
                // Coordinates that do not parse become 0.0, since getDouble is given that
                // fallback.
                double cx1 = Numbers.getDouble(bboxValues[0],0.0);
                double cy1 = Numbers.getDouble(bboxValues[1],0.0);
                double cx2 = Numbers.getDouble(bboxValues[2],0.0);
                double cy2 = Numbers.getDouble(bboxValues[3],0.0);
                // Without a fifth value, or with one that parseOrbitCRS does not recognise, the
                // box is read as CRS 4326 in x, y order.
                String bboxCRSCode = "4326";                
                String bboxCode;
                String bboxOrbitCRS;
                if (bboxValues.length > 4) {
                    bboxCode = bboxValues[4];
                    bboxOrbitCRS = CRSUtil.parseOrbitCRS(bboxCode);
                    if (bboxOrbitCRS != null) {
                        // The srsName form and the axis order of the resolved CRS are checked
                        // separately against the shared CRS preferences.
                        isReversedSrsName
                            = CRSUtil.isSRSNameAxisReversable(bboxCode,
                            crsPreferences);
                        isReversedCoordinates
                            = CRSUtil.isAxisOrderReversed(null, bboxOrbitCRS,
                            crsPreferences);
                        bboxCRSCode = CRSUtil.getHorizontalComponentCode(
                            bboxOrbitCRS);
                    }
                } 
                // The axes are swapped only when both the srsname and the
                // axis order of the CRS are reversed.
                if (isReversedSrsName && isReversedCoordinates)
                {
                    // Example: bbox values 52,4,53,5 with a CRS for which both checks are true add
                    // the points (4,52) and (5,53).
                    bboxBounds.addXY(cy1, cx1);
                    bboxBounds.addXY(cy2, cx2);
                } else {
                    bboxBounds.addXY(cx1, cy1);
                    bboxBounds.addXY(cx2, cy2);
                }
                // The box is moved into the dataset CRS, because the area filter and the view
                // definition below take dataset coordinates.
                if (!bboxCRSCode.equals(dataSetCRS))
                    bboxBounds.transformCRS(bboxCRSCode, dataSetCRS);
            }

            // Parse the filter (if there is one), in either GET or POST
            ObjectFilter filter = null;
            // filterElement is the Filter element itself; its single child element is the
            // top-level operator passed to FilterParser.
            if (filterElement != null) {

                // Extract the filter
                Message.print("WFSService","Parsing feature filter...");
                Element[] filterChildren
                    = XMLUtil.getAllChildren(filterElement);
                // Exactly one child element is required; any other count sets 400 and returns
                // null.
                if (filterChildren.length != 1) {
                    Message.printError("WFSService","Invalid feature filter,"
                        + " found multiple top-level filters.");
                    errorCode.set(400);
                    return null;
                }

                // Get the filter, extract the spatial bounds
                MBoolean parseFailed = new MBoolean(false);
                // The parser also receives filterBounds, which it may fill with the filter's
                // spatial extent, and it signals failure through parseFailed.
                filter = FilterParser.parseFilter(dataSet,
                    modelDefinition, filterChildren[0], parseFailed,
                    filterBounds, dataSetCRS, crsPreferences);
                if (parseFailed.get()) {
                    Message.printError("WFSService","Invalid feature filter,"
                        + " parsing failed.");
                    errorCode.set(400);
                    return null;
                }
            }

            // If there is no filter bounds, use the bbox bounds from the
            // request, if available.
            if (filterBounds.isInvalid() && bboxBounds.isValid()) {

                // Update the filter bounds
                filterBounds.set(bboxBounds);

                // Create a combined filter including the bbox filter
                List<ObjectFilter> combine = new ArrayList<ObjectFilter>();
                // The bbox becomes an AreaFilter placed first and combined with the parsed filter
                // when there is one, so both must match.
                combine.add(new AreaFilter(bboxBounds.getMinX(), 
                    bboxBounds.getMinY(), bboxBounds.getMaxX(), 
                    bboxBounds.getMaxY()));
                if (filter != null) combine.add(filter);
                filter = new CombinedObjectFilter(1,
                    combine.toArray(new ObjectFilter[combine.size()]));
            }

            // Now check if the request is allowed to have such a large box
            DataSetConfiguration dataSetConfiguration
                = configuration.findDataSet(dataSetName);
            // A dataset without its own configuration entry has no bounds limit applied here.
            if (dataSetConfiguration != null) {
                if (!dataSetConfiguration.allowsBounds(filterBounds)) {
                    Message.printError("WFSService","Filter exceeds maximum"
                        + " allowed request bounds.");
                    // An oversized request does not get an error status: it gets a valid, empty
                    // feature collection.
                    return WFSServices.createFeatureCollection(httpPrefix,
                        wfsQName, GMLVersion.V311, null, null, null,
                        new SpatialInformationObject[] { }, null, null, null,
                        true, crsPreferences);
                }
            }

            // Get the feature objects and attributes
            List<SpatialInformationObject> objectsList
                = new ArrayList<SpatialInformationObject>();
            // Objects and attributes are kept in parallel lists, so index i in one belongs to
            // index i in the other when the document is built.
            List<AttributeSet> attributesList = new ArrayList<AttributeSet>();
            Message.print("WFSService","Reading features (bbox "
                + filterBounds + ")");
            // The view limits the read to filterBounds in the dataset CRS, and any filter is then
            // applied on top by wrapping the iterator.
            ViewDefinition viewDefinition = ViewDefinition.createForBounds(
                filterBounds, dataSetCRS);
            ModelIterator modelIterator = dataSet.getModel(
                modelDefinition.getId(), viewDefinition, true, true, null);
            if (filter != null) {
                modelIterator = new FilteredModel(dataSet, modelIterator,
                    filter);
            }

            Model si;
            // Models come in blocks; the limit is checked inside each block and again after it, so
            // reaching maxFeatures ends both loops. Example: a limit of 10 with blocks of 8 stops
            // after the second object of the second block.
            while ((si = modelIterator.nextBlock()) != null) {
                for (int i = 0; i < si.getObjectCount(); i++) {
                    SpatialInformationObject object = si.getObject(i);
                    // Attributes are read from the object as stored, before the CRS copy can
                    // replace it.
                    AttributeSet atts = object.getAttributeSet(
                        dataSet, modelDefinition, asDefinition);
                    if (xTransform != null) {
                        // The transform works on the result of copySpatial(), not on the object
                        // that the block returned.
                        object = object.copySpatial();
                        object.transform(xTransform, false);
                    }
                    objectsList.add(object);
                    attributesList.add(atts);
                    // The limit applies only when enabled in configuration and maxFeatures is
                    // positive; zero or a negative value reads every object.
                    if (configuration.isMaxFeaturesEnabled && 
                        (maxFeatures > 0)) {
                        if (objectsList.size() >= maxFeatures) break;
                    }
                }
                if (configuration.isMaxFeaturesEnabled && 
                    (maxFeatures > 0)) {
                    if (objectsList.size() >= maxFeatures) break;
                }
            }
            Message.print("WFSService","Found " + objectsList.size()
                + " features");
            // The iterator is closed once reading ends; the context is closed later in finally.
            modelIterator.close();

            // Create the feature description document
            SpatialInformationObject[] objects =
                objectsList.toArray(new SpatialInformationObject[0]);
            AttributeSet[] attributes =
                attributesList.toArray(new AttributeSet[0]);

            // Get the coordinate model information
            boolean hasZ = modelDefinition.getCoordinateModel().hasComponent(
                "Z");
            // The name is rebuilt from the parsed dataset name and model id rather than taken from
            // the request text.
            String gmlFeatureTypeName = WFSServices.dataSetModelToFeatureType(
                modelInfo.getElement0(), modelInfo.getElement1());
            Message.printDebug("WFSService","Building XML for featuretype: '"
                + gmlFeatureTypeName + "'");

            // targetCRS is either the requested srsName as sent or the URN built from the dataset
            // CRS.
            Document document = WFSServices.createFeatureCollection(
                httpPrefix, wfsQName, GMLVersion.V311, gmlFeatureTypeName,
                modelDefinition, asDefinition, objects, attributes,
                targetCRS, null, hasZ, crsPreferences);
            return document;
        } finally {
            orbitServer.closeContext(login.getLoginId(), context);
        }
    }


    //*************************************************************************
    // Request Processing
    //*************************************************************************

    //=========================================================================
    public final void processRequest(RequestHeaderReader requestHeader,
        HTTPQuery query, String protocolName, InputStream inputStream,
        OutputStream outputStream) throws Exception
    {
        // Check the login information.
        LoginResult loginResult;
        // When both a fixed username and password are configured they go to the login lookup;
        // otherwise only the request header and query are given.
        if ((configuration.fixedUsername != null)
            && (configuration.fixedPassword != null)) {
            Message.printDebug("WFSService","Using a fixed login.");
            loginResult = HTTPLogin.findOrCreateLogin(serviceContainer,
                getName() + " Service", requestHeader, query,
                configuration.fixedUsername, configuration.fixedPassword);
        } else {
            Message.printDebug("WFSService","Using a normal login.");
            loginResult = HTTPLogin.findOrCreateLogin(serviceContainer,
                getName() + " Service", requestHeader, query);
        }
        // A null result and a failed result are logged differently, but both get a Basic
        // authentication challenge and the request stops.
        if ((loginResult == null) || (loginResult.getLogin() == null)) {
            if (loginResult == null) {
                Message.printError("WFSService","HTTP Login Failed,"
                    + " no credentials found.");
            } else {
                Message.printError("WFSService","HTTP Login Failed : "
                    + loginResult.getFailureCode());
            }
            HTTPProtocolHandler.returnUnauthorizedBasicAuthentication(
                outputStream, getName() + " Service");
            return;
        }

        Login login = loginResult.getLogin();

        // Form the response
        MInteger errorCode = new MInteger(0);
        Document document = null;
        // For GET the operation name comes from protocolName, which is matched ignoring case.
        if (requestHeader.getRequestMethod().equals("GET")) {
            String request = protocolName;
            if (request.equalsIgnoreCase("GetCapabilities"))
                document = buildCapabilities(login, requestHeader, query);
            else if (request.equalsIgnoreCase("DescribeFeatureType"))
                document = describeFeatureType(login, query, errorCode);
            else if (request.equalsIgnoreCase("GetFeature")) {

                // Read the filter parameters (and parse if required)
                String filterText = query.getParameterValue(filterParameter);
                Element filterElement = null;
                // The filter parameter holds XML text; its root element is passed on as the Filter
                // element.
                if (filterText != null) {
                    filterElement = XMLUtil.readDocumentText(
                        filterText).getDocumentElement();
                }
                String defaultCRS = query.getParameterValue(srsNameParameter);

                // Read the known parameters
                String typeName = query.getParameterValue(typeNameParameter);
                int maxFeatures = Numbers.getInteger(
                    query.getParameterValue(maxFeaturesParameter),
                    configuration.defaultMaxFeatures);

                // Perform the request.
                String httpPrefix = "http://" + requestHeader.getFieldValue(
                    "Host") + "/" + query.getURI();
                // The prefix joins the Host header and the request URI, with https used when the
                // server is secure; it then goes through MutableURL before getFeatures uses it.
                if (requestHeader.isSecureServer()) {
                    httpPrefix = "https://" + requestHeader.getFieldValue(
                        "Host") + "/" + query.getURI();
                }
                MutableURL url = new MutableURL(httpPrefix);
                httpPrefix = url.toString();
                document = getFeatures(httpPrefix, login, query, typeName,
                    filterElement, defaultCRS, maxFeatures, errorCode);
            } else {
                // An unknown GET operation gets a bare 400 with no body.
                Message.print("WFSService","Invalid WFS request '"
                    + request + "'");
                HTTPProtocolHandler.returnStatusCode(outputStream, 400);
                return;
            }
        }
        // This is not an else branch: a method other than GET or POST leaves document null and
        // errorCode 0, so an empty 200 response is written.
        if (requestHeader.getRequestMethod().equals("POST")) {

            // Parse the posted XML document and get the top element name
            Document postedDocument = getPostedXMLDocument(requestHeader,
                inputStream, errorCode);
            // The operation is the first child's node name with its namespace prefix removed, so
            // "wfs:GetFeature" is handled as GetFeature.
            String request = XMLUtil.stripPrefix(
                postedDocument.getFirstChild().getNodeName());

            // Process the request
            if (request.equalsIgnoreCase("GetFeature")) {
                try {
                    // The posted document is written to the debug log; a failure here is only
                    // logged and the request goes on.
                    StringBufferOutputStream debugStream
                         = new StringBufferOutputStream();
                    XMLDocuments.writeDocument(postedDocument, debugStream, 
                        true);
                    debugStream.close();
                    Message.printDebug("WFSService","Post data: "
                        + debugStream.getStringBuffer().toString());
                } catch (Exception e) {
                    Message.printError("WFSService",e,"Error parsing"
                        + " post request.");
                }
                Element wfsElement = postedDocument.getDocumentElement();

                // Select the query element (first one)
                Element queryElement = XMLUtil.getChild(wfsElement,
                    "Query");
                // Only the first Query child is used, and its typeName attribute names the feature
                // type.
                String typeName = XMLUtil.getAttribute(queryElement,
                    "typeName", null);

                // Read the maxFeatures parameters (in order of preference)
                int maxFeatures = configuration.defaultMaxFeatures;
                String fmString;
                // A POST limit can only lower the configured default: the root attribute and then
                // the Query attribute are each applied with min. Example: default 500, root 200
                // and Query 300 give min(200,500)=200 and then min(300,200)=200; a value that does
                // not parse keeps the current limit.
                if ((fmString = XMLUtil.getAttribute(wfsElement, 
                    "maxFeatures",null)) != null) {
                    maxFeatures = Math.min(
                        Numbers.getInteger(fmString, maxFeatures),
                        maxFeatures);
                }
                if ((fmString = XMLUtil.getAttribute(queryElement, 
                    "maxFeatures",null)) != null) {
                    maxFeatures = Math.min(
                        Numbers.getInteger(fmString, maxFeatures),
                        maxFeatures);
                }

                // Get the CRS
                String defaultCRS
                    = XMLUtil.getAttribute(queryElement,"srsName",null);
                // srsName on the Query element wins; the srsname query parameter is only the
                // fallback.
                if (defaultCRS == null)
                    defaultCRS = query.getParameterValue(srsNameParameter);

                // Get the filter (if there is one)
                Element filterElement = XMLUtil.getChild(queryElement,
                    "Filter");

                // Perform the post request
                String httpPrefix = "http://" + requestHeader.getFieldValue(
                    "Host") + "/" + query.getURI();
                // Same prefix rule as for GET: https when the server is secure, then normalised
                // through MutableURL.
                if (requestHeader.isSecureServer()) {
                    httpPrefix = "https://" + requestHeader.getFieldValue(
                        "Host") + "/" + query.getURI();
                }
                MutableURL url = new MutableURL(httpPrefix);
                httpPrefix = url.toString();
                document = getFeatures(httpPrefix, login, query, typeName,
                    filterElement, defaultCRS, maxFeatures, errorCode);
            } else if (request.equalsIgnoreCase("DescribeFeatureType")) {
                try {
                    StringBufferOutputStream debugStream
                         = new StringBufferOutputStream();
                    XMLDocuments.writeDocument(postedDocument, debugStream, 
                        true);
                    debugStream.close();
                    Message.printDebug("WFSService","Post data: "
                        + debugStream.getStringBuffer().toString());
                } catch (Exception e) {
                    Message.printError("WFSService",e,"Error parsing"
                        + " post request.");
                }                
                // The root element itself is passed on, and its TypeName children are read as the
                // type names.
                Element wfsElement = postedDocument.getDocumentElement();
                document = describeFeatureTypeFromElement(login, query,
                    errorCode, wfsElement);
            } else {
                Message.print("WFSService","Unsupported WFS POST request '"
                    + request + "'.");
                // The unsupported document is printed before the 400 reply so its content can be
                // seen in the log.
                XMLDocuments.printNode(postedDocument);
                HTTPProtocolHandler.returnStatusCode(outputStream, 400);
                return;
            }
        }

        // Process the errors
        if (errorCode.get() != 0) {
            // Any nonzero errorCode from a builder replaces the XML body with a bare status reply.
            Message.print("WFSService","Error " + errorCode.get()
                + " while processing WFS request");
            HTTPProtocolHandler.returnStatusCode(outputStream,
                errorCode.get());
            return;
        }


        // Write the response document
        BufferOutputStream bufferOutput = new BufferOutputStream(4096);
        // A null document with errorCode 0 still produces a 200 response with an empty body.
        if (document != null) {
            XMLDocuments.writeDocument(document, bufferOutput, false);
        }

        String contentType = "text/xml";
        // Only getSize bytes of the buffer are sent, and that same count goes into Content-Length.
        byte[] dataBytes = bufferOutput.getBuffer();
        int contentLength = bufferOutput.getSize();
        String serverVersion = "Internet Orbit Server";
        String date = HTTPMessage.getHTTPDate();
        int statusCode = 200;
        // no-store keeps responses from being cached, since their content depends on the login and
        // the request.
        String cacheControl = "no-store";

        // Send the header
        ResponseHeaderWriter responseHeader
            = new ResponseHeaderWriter(HTTPVersion.V1_1, statusCode);
        // The default CORS headers are added first, then the fixed server, date, length, type and
        // cache fields.
        CORSUtil.addDefaultHeaders(responseHeader);
        responseHeader.addHeaderLine("Server", serverVersion);
        responseHeader.addHeaderLine("Date", date);
        responseHeader.addHeaderLine("Content-Length", "" + contentLength);
        responseHeader.addHeaderLine("Content-Type", contentType);
        responseHeader.addHeaderLine("Cache-Control", cacheControl);

        // Send the header and the data content
        responseHeader.write(outputStream);
        Message.print("WFSService","Sending WFS response ("
            + contentLength + " bytes)");
        // The body follows the header on the same stream, and this method does not close the
        // stream.
        outputStream.write(dataBytes, 0, contentLength);
    }

    /** Removes the namespace prefix (the local part of the service QName
     * and the character after it) from the start of a feature type name.
     */
    private static String stripNamespacePrefix(String name)
    {
        // Only a match at index 0 is stripped, and the character after the local part goes with
        // it, so "orbit:roads" becomes "roads"; a name without the prefix is returned unchanged.
        int index = name.indexOf(wfsQName.getLocalPart());
        if (index == 0) {
            name = name.substring(wfsQName.getLocalPart().length() + 1);
        }
        return name;
    }

    /** Read the post data from the HTTP stream and return the document.
     */
    public static Document getPostedXMLDocument(RequestHeaderReader requestHeader,
        InputStream inputStream, MInteger errorCode) throws Exception
    {
        // Content-Length sets how many bytes are read; when it is missing or does not parse it
        // becomes 0, errorCode is set to 411 and no bytes are read.
        int postDataSize = Numbers.getInteger(requestHeader.getFieldValue(
            "Content-Length"), 0);
        if (postDataSize == 0) {
            Message.print("WFSService","Missing header value 'Content-Length'");
            errorCode.set(411);
        }

        // Read the post data into a byte buffer
        BufferOutputStream bufferStream = new BufferOutputStream(4096);
        // Bytes are read one at a time up to Content-Length and the loop stops early at end of
        // stream, so a short body yields only the bytes that arrived.
        for (int i = postDataSize; i > 0; i--) {
            int value = inputStream.read();
            if (value < 0) { break; }
            bufferStream.write(value);
        }
        // Only the bytes that were written are wrapped for the parser, not the full capacity of
        // the buffer.
        ByteArrayInputStream byteInputStream = new ByteArrayInputStream(
            bufferStream.getBuffer(), 0, bufferStream.getSize());
        Document postedDocument = XMLDocuments.readDocument(
            byteInputStream);
        bufferStream.close();

        return postedDocument;
    }


    //=========================================================================
    // Private Members
    //=========================================================================

    private I_ServiceContainer serviceContainer;
    /**
     * Opens and closes the dataset contexts that every builder reads through.
     */
    private IOrbitServer orbitServer;
    /**
     * Read on every request for the URL prefix, login, titles, CRS list, dataset limits and
     * feature limits.
     */
    private ServiceConfiguration configuration;
    private WFSServicesSetup servicesSetup;
    private CRSPreferences crsPreferences;
}
//*****************************************************************************
