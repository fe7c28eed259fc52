/*
 * Builds the XML documents of a WFS service as DOM trees: capabilities, feature-type schemas and
 * GML feature collections. A capabilities document starts with addWFSCapabilities, whose returned
 * root is handed to the other add* builders; each one appends, so the order of calls fixes the
 * order of the output sections. The local part of the caller's QName is used throughout as the
 * namespace prefix of the feature namespace, and createFeatureDescriptionDocument,
 * addFeatureDescription and addFeatureMember must agree on it. Geometry encoding flows from
 * createFeatureCollection through addFeatureMember into the point, line and area encoders, which
 * differ only by GML version (2.1.2 or 3.1.1), axis order and Z output.
 */
package com.torvibex.plugin.wfs.orbit;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;
import com.torvibex.orbit.tool.spatial.area.NestedArea;
import com.torvibex.plugin.gml.model.GMLVersion;
import com.torvibex.plugin.wsc.model.WSCVersion;
import com.torvibex.plugin.wsc.util.CRSPreferences;
import com.torvibex.plugin.wsc.util.CRSUtil;
import com.torvibex.plugin.wsc.util.XMLUtil;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.generic.Pair;
import com.torvibex.tool.http.MutableURL;
import com.torvibex.tool.http.query.HTTPQuery;
import com.torvibex.tool.http.streams.RequestHeaderReader;
import com.torvibex.tool.message.Message;

import java.util.Properties;

import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Static-only helper class; all state arrives through parameters, so calls do not affect each
 * other except through the DOM nodes they are given.
 */
public final class WFSServices {

       /**
        * Namespace URIs used for both the xmlns declarations and the namespaced element creation,
        * so changing one here changes every document built by this class.
        */
       public static final String NAMESPACE_GML = "https://www.opengis.net/gml";
       public static final String NAMESPACE_XSD = "https://www.w3.org/2001/XMLSchema";
       public static final String NAMESPACE_WFS = "https://www.opengis.net/wfs";
       public static final String NAMESPACE_OGC = "https://www.opengis.net/ogc";
       public static final String NAMESPACE_OWS = "https://www.opengis.net/ows";
       public static final String NAMESPACE_XLINK = "https://www.w3.org/1999/xlink";
       public static final String NAMESPACE_XSI = "https://www.w3.org/2001/XMLSchema-instance";

       /**
        * Private and empty so the class cannot be instantiated; every member is static.
        */
       private WFSServices() {
              //empty
       }

       /**
        * Encodes a model name and data set id into one feature type name: spaces become "-_-" and
        * "__" plus the id is appended, so "Road Net" with id 7 gives "Road-_-Net__7";
        * featureTypeToDataSetModel reverses this.
        */
       public static String dataSetModelToFeatureType(String modelName,
                                                      Long dataSetId) {
              return modelName.replaceAll(" ", "-_-")
                                      + "__" + dataSetId;
       }

       /**
        * Splits a name at its first "__": the text before it has "-_-" turned back into spaces and
        * the text after it is read as the id, so "Road-_-Net__7" yields ("Road Net", 7). A name
        * without "__" makes indexOf return -1 and substring throw.
        */
       public static Pair<String, Long> featureTypeToDataSetModel(
                                                                     String featureName) {
              int p = featureName.indexOf("__");
              String model = featureName.substring(0, p)
                                      .replaceAll("-_-", " ");
              // The id is read with Numbers.getLong, with 1L passed as its second argument.
              Long dataSetId = Numbers.getLong(featureName.substring(p + 2),
                                      1L);
              return new Pair<>(model, dataSetId);
       }


       //===================================================================
       //
       // WFS - Generic tools
       //
       //===================================================================


       public static Element addWFSCapabilities(Document document,
                                                String version, QName rootFeatureName) {
              //Root
              Element rootNode = XMLUtil.appendElementNS(document,
                                      NAMESPACE_WFS, "wfs:WFS_Capabilities", null);
              // The schema location is fixed to WFS 1.1.0 whatever the version argument is, which
              // is only copied into the version attribute on the next line.
              rootNode.setAttribute("xsi:schemaLocation",
                                      "https://www.opengis.net/wfs https://schemas.opengis.net/wfs/1.1.0/wfs.xsd");
              rootNode.setAttribute("version", version);
              //Namespaces
              rootNode.setAttribute("xmlns", NAMESPACE_WFS);
              // Binds a prefix equal to the QName's local part to its namespace URI; feature names
              // such as "prefix:name" written later by addFeatureType rely on this declaration
              // being on the root.
              rootNode.setAttribute("xmlns:" + rootFeatureName.getLocalPart(),
                                      rootFeatureName.getNamespaceURI());
              rootNode.setAttribute("xmlns:gml", NAMESPACE_GML);
              rootNode.setAttribute("xmlns:ogc", NAMESPACE_OGC);
              rootNode.setAttribute("xmlns:ows", NAMESPACE_OWS);
              rootNode.setAttribute("xmlns:wfs", NAMESPACE_WFS);
              rootNode.setAttribute("xmlns:xlink", NAMESPACE_XLINK);
              rootNode.setAttribute("xmlns:xsi", NAMESPACE_XSI);
              //Return it
              return rootNode;
       }

       /**
        * Appends ows:ServiceIdentification with title, abstract and keywords from the arguments,
        * and takes service type, version, fees and access constraints from the Properties, using
        * the defaults shown when a key is absent.
        */
       public static void addServiceIdentification(Element rootNode,
                                                   String title, String abstractContent,
                                                   String[] keywords, Properties properties) {
              Element serviceIdentificationNode = XMLUtil.appendElementNS(
                                      rootNode, NAMESPACE_OWS,
                                      "ows:ServiceIdentification", null);
              XMLUtil.appendElementNS(serviceIdentificationNode, NAMESPACE_OWS,
                                      "ows:Title", title);
              XMLUtil.appendElementNS(serviceIdentificationNode, NAMESPACE_OWS,
                                      "ows:Abstract", abstractContent);
              Element keywordsNode = XMLUtil.appendElementNS(
                                      serviceIdentificationNode, NAMESPACE_OWS,
                                      "ows:Keywords", null);
              // Each keyword becomes its own ows:Keyword; an empty array leaves only the ows:Type
              // child in ows:Keywords.
              for (String keyword : keywords) {
                     XMLUtil.appendElementNS(keywordsNode, NAMESPACE_OWS,
                                             "ows:Keyword", keyword);
              }
              // The ows:Type element is appended after the keywords, so it always closes the
              // ows:Keywords list.
              XMLUtil.appendElementNS(keywordsNode, NAMESPACE_OWS, "ows:Type",
                                      "String");
              XMLUtil.appendElementNS(serviceIdentificationNode, NAMESPACE_OWS,
                                      "ows:ServiceType",
                                      properties.getProperty("ServiceType", "WFS"));
              XMLUtil.appendElementNS(serviceIdentificationNode, NAMESPACE_OWS,
                                      "ows:ServiceTypeVersion",
                                      properties.getProperty("ServiceTypeVersion",
                                                              "1.1.0"));
              XMLUtil.appendElementNS(serviceIdentificationNode, NAMESPACE_OWS,
                                      "ows:Fees", properties.getProperty("Fees",
                                                                         "None"));
              XMLUtil.appendElementNS(serviceIdentificationNode, NAMESPACE_OWS,
                                      "ows:AccessConstraints",
                                      properties.getProperty("AccessConstraints",
                                                              "None"));

       }

       /**
        * Appends ows:ServiceProvider with contact details read from the Properties by dotted keys
        * such as "Address.City"; any missing key produces an element with empty text rather than
        * omitting the element.
        */
       public static void addServiceProvider(Element rootNode,
                                             Properties setup) {
              Element serviceProviderNode = XMLUtil.appendElementNS(rootNode,
                                      NAMESPACE_OWS, "ows:ServiceProvider", null);
              XMLUtil.appendElementNS(serviceProviderNode, NAMESPACE_OWS,
                                      "ows:ProviderName",
                                      setup.getProperty("ProviderName", ""));
              Element providerSiteNode = XMLUtil.appendElementNS(
                                      serviceProviderNode, NAMESPACE_OWS,
                                      "ows:ProviderSite", null);
              // The provider site is written as an xlink:href attribute, not as element text, and
              // falls back to the placeholder address when "ProviderSite" is not set.
              providerSiteNode.setAttribute("xlink:href",
                                            setup.getProperty("ProviderSite",
                                                              "https://www.provider.example/"));
              Element contactNode = XMLUtil.appendElementNS(serviceProviderNode,
                                      NAMESPACE_OWS, "ows:ServiceContact",
                                      null);
              XMLUtil.appendElementNS(contactNode, NAMESPACE_OWS,
                                      "ows:IndividualName",
                                      setup.getProperty("IndividualName", ""));
              XMLUtil.appendElementNS(contactNode, NAMESPACE_OWS,
                                      "ows:PositionName",
                                      setup.getProperty("PositionName", ""));
              Element contactNodeInfo = XMLUtil.appendElementNS(contactNode,
                                      NAMESPACE_OWS, "ows:ContactInfo", null);
              Element phoneNode = XMLUtil.appendElementNS(contactNodeInfo,
                                      NAMESPACE_OWS, "ows:Phone", null);
              XMLUtil.appendElementNS(phoneNode, NAMESPACE_OWS, "ows:Voice",
                                      setup.getProperty("Phone.Voice", ""));
              XMLUtil.appendElementNS(phoneNode, NAMESPACE_OWS,
                                      "ows:Facsimile",
                                      setup.getProperty("Phone.Facsimile", ""));
              Element addressNode = XMLUtil.appendElementNS(contactNodeInfo,
                                      NAMESPACE_OWS, "ows:Address", null);
              XMLUtil.appendElementNS(addressNode, NAMESPACE_OWS, "ows:City",
                                      setup.getProperty("Address.City", ""));
              XMLUtil.appendElementNS(addressNode, NAMESPACE_OWS,
                                      "ows:AdministrativeArea",
                                      setup.getProperty("Address.AdministrativeArea", ""));
              XMLUtil.appendElementNS(addressNode, NAMESPACE_OWS,
                                      "ows:PostalCode",
                                      setup.getProperty("Address.PostalCode", ""));
              XMLUtil.appendElementNS(addressNode, NAMESPACE_OWS,
                                      "ows:Country",
                                      setup.getProperty("Address.Country", ""));
              // The role is always PointOfContact and is not read from the Properties.
              XMLUtil.appendElementNS(contactNode, NAMESPACE_OWS, "ows:Role",
                                      "PointOfContact");
       }

       /**
        * Appends ows:OperationsMetadata describing GetCapabilities, DescribeFeatureType and
        * GetFeature, each with Get and Post endpoints switched on by the setup flags, then an
        * optional DefaultMaxFeatures constraint. A null setup is replaced by a newly constructed
        * WFSServicesSetup, so the defaults of that class decide which endpoints appear.
        */
       public static void addOperationsMetadata(Element rootNode,
                                                RequestHeaderReader header, HTTPQuery httpQuery,
                                                String wfsUrl, WFSServicesSetup setup,
                                                WSCVersion[] versions) {
              if (setup == null) {
                     setup = new WFSServicesSetup();
              }
              MutableURL url = wfsUrl != null ? new MutableURL(wfsUrl)
                                       : new MutableURL(
                                               (header.isSecureServer() ? "https" : "http")
                                                       + "://"
                                                       + header.getFieldValue(
                                                       "Host") + "/"
                                                       + httpQuery.getURI());
              // Any query and fragment of the source URL are dropped and only Service=WFS is set,
              // so every advertised endpoint carries exactly that one parameter.
              url.clearQuery();
              url.setFragment(null);
              url.setQueryParameter("Service", "WFS");
              String href = url.toString();
              // Get endpoints are advertised with a trailing separator so clients can append their
              // own parameters: if href already holds a query, "&" is added, otherwise "?"; for
              // example "…/wfs?Service=WFS" becomes "…/wfs?Service=WFS&". Post endpoints use href
              // unchanged.
              String hrefSep = href.contains("?") ? "&" : "?";

              Element operationsMetadataNode = XMLUtil.appendElementNS(
                                      rootNode, NAMESPACE_OWS,
                                      "ows:OperationsMetadata", null);

              /*
               *  GetCapabilities
               */
              Element getCapabilitiesOperationNode = XMLUtil.appendElementNS(
                                      operationsMetadataNode, NAMESPACE_OWS,
                                      "ows:Operation", null);
              getCapabilitiesOperationNode.setAttribute("name",
                                                        "GetCapabilities");
              Element getCapabilitiesOperationDCPNode = XMLUtil.appendElementNS(
                                      getCapabilitiesOperationNode, NAMESPACE_OWS,
                                      "ows:DCP", null);
              Element getCapabilitiesOperationHTTPNode = XMLUtil.appendElementNS(
                                      getCapabilitiesOperationDCPNode,
                                      NAMESPACE_OWS, "ows:HTTP", null);
              if (setup.hasGetCapabilitiesGet) {
                     Element getNode = XMLUtil.appendElementNS(
                                             getCapabilitiesOperationHTTPNode, NAMESPACE_OWS,
                                             "ows:Get", null);
                     if (href != null) {
                            getNode.setAttribute("xlink:href", href + hrefSep);
                            getNode.setAttribute("xlink:type", "simple");
                     }
              }
              if (setup.hasGetCapabilitiesPost) {
                     Element postNode = XMLUtil.appendElementNS(
                                             getCapabilitiesOperationHTTPNode, NAMESPACE_OWS,
                                             "ows:Post", null);
                     if (href != null) {
                            postNode.setAttribute("xlink:href", href);
                            postNode.setAttribute("xlink:type", "simple");
                     }
              }
              // GetCapabilities advertises a single accepted version, 1.1.0, and a single accepted
              // format, text/xml, independently of the versions array.
              Element getCapabilitiesAcceptsVersionsNode = XMLUtil.appendElementNS(
                                      getCapabilitiesOperationNode, NAMESPACE_OWS,
                                      "ows:Parameter", null);
              getCapabilitiesAcceptsVersionsNode.setAttribute("name",
                                                              "AcceptVersions");
              XMLUtil.appendElementNS(getCapabilitiesAcceptsVersionsNode,
                                      NAMESPACE_OWS, "ows:Value",
                                      "1.1.0");
              Element getCapabilitiesAcceptsFormatsNode = XMLUtil.appendElementNS(
                                      getCapabilitiesOperationNode, NAMESPACE_OWS,
                                      "ows:Parameter", null);
              getCapabilitiesAcceptsFormatsNode.setAttribute("name",
                                                             "AcceptFormats");
              XMLUtil.appendElementNS(getCapabilitiesAcceptsFormatsNode,
                                      NAMESPACE_OWS, "ows:Value", "text/xml");
              // Each entry of setup.constraints becomes one ows:Constraint under the
              // GetCapabilities operation, named by the key and holding one ows:Value per string;
              // the output order follows the map's key iteration order.
              for (String constraintName : setup.constraints.keySet()) {
                     String[] values = setup.constraints.get(constraintName);
                     Element xconstraintNode = XMLUtil.appendElementNS(
                                             getCapabilitiesOperationNode, NAMESPACE_OWS,
                                             "ows:Constraint", null);
                     xconstraintNode.setAttribute("name", constraintName);
                     for (String value : values) {
                            XMLUtil.appendElementNS(xconstraintNode,
                                                    NAMESPACE_OWS, "ows:Value", value);
                     }

              }

              /*
               *  DescribeFeatureType
               */
              Element describeFeatureTypeOperationNode = XMLUtil.appendElementNS(
                                      operationsMetadataNode, NAMESPACE_OWS,
                                      "ows:Operation", null);
              describeFeatureTypeOperationNode.setAttribute("name",
                                                            "DescribeFeatureType");
              Element describeFeatureTypeOperationDCPNode = XMLUtil.appendElementNS(
                                      describeFeatureTypeOperationNode,
                                      NAMESPACE_OWS, "ows:DCP", null);
              Element describeFeatureTypeOperationHTTPNode = XMLUtil.appendElementNS(
                                      describeFeatureTypeOperationDCPNode,
                                      NAMESPACE_OWS, "ows:HTTP", null);
              if (setup.hasDescribeFeatureTypeGet) {
                     Element getNode = XMLUtil.appendElementNS(
                                             describeFeatureTypeOperationHTTPNode, NAMESPACE_OWS,
                                             "ows:Get", null);
                     if (href != null) {
                            getNode.setAttribute("xlink:href", href + hrefSep);
                            getNode.setAttribute("xlink:type", "simple");
                     }
              }
              if (setup.hasDescribeFeatureTypePost) {
                     Element postNode = XMLUtil.appendElementNS(
                                             describeFeatureTypeOperationHTTPNode, NAMESPACE_OWS,
                                             "ows:Post", null);
                     if (href != null) {
                            postNode.setAttribute("xlink:href", href);
                            postNode.setAttribute("xlink:type", "simple");
                     }
              }
              Element describeFeatureTypeOutputFormatNode = XMLUtil.appendElementNS(
                                      describeFeatureTypeOperationNode, NAMESPACE_OWS,
                                      "ows:Parameter", null);
              describeFeatureTypeOutputFormatNode.setAttribute("name",
                                                               "outputFormat");

              // One outputFormat value per supported version, built from WSCVersion.toString(), so
              // a version printing as "3.1.1" gives "text/xml; subtype=gml/3.1.1"; an empty
              // versions array leaves the parameter without values.
              for (WSCVersion version : versions) {
                     XMLUtil.appendElementNS(
                                             describeFeatureTypeOutputFormatNode, NAMESPACE_OWS,
                                             "ows:Value", "text/xml; subtype=gml/"
                                                     + version.toString());
              }

              /*
               *  GetFeature
               */
              Element getFeatureOperationNode = XMLUtil.appendElementNS(
                                      operationsMetadataNode, NAMESPACE_OWS,
                                      "ows:Operation", null);
              getFeatureOperationNode.setAttribute("name", "GetFeature");
              Element getFeatureOperationDCPNode = XMLUtil.appendElementNS(
                                      getFeatureOperationNode, NAMESPACE_OWS,
                                      "ows:DCP", null);
              Element getFeatureOperationHTTPNode = XMLUtil.appendElementNS(
                                      getFeatureOperationDCPNode, NAMESPACE_OWS,
                                      "ows:HTTP", null);
              if (setup.hasGetFeaturesGet) {
                     Element getFeatureOperationGetNode = XMLUtil.appendElementNS(
                                             getFeatureOperationHTTPNode, NAMESPACE_OWS,
                                             "ows:Get", null);
                     if (href != null) {
                            getFeatureOperationGetNode.setAttribute("xlink:href",
                                                                    href + hrefSep);
                            getFeatureOperationGetNode.setAttribute("xlink:type",
                                                                    "simple");
                     }
              }
              if (setup.hasGetFeaturesPost) {
                     Element getFeatureOperationPostNode = XMLUtil.appendElementNS(
                                             getFeatureOperationHTTPNode, NAMESPACE_OWS,
                                             "ows:Post", null);
                     if (href != null) {
                            getFeatureOperationPostNode.setAttribute("xlink:href",
                                                                     href);
                            getFeatureOperationPostNode.setAttribute("xlink:type",
                                                                     "simple");
                     }
              }
              // GetFeature only advertises resultType "results"; its outputFormat list is built
              // from the same versions array as DescribeFeatureType.
              Element getFeatureOperationResultTypeNode = XMLUtil.appendElementNS(
                                      getFeatureOperationNode, NAMESPACE_OWS,
                                      "ows:Parameter", null);
              getFeatureOperationResultTypeNode.setAttribute("name",
                                                             "resultType");
              XMLUtil.appendElementNS(getFeatureOperationResultTypeNode,
                                      NAMESPACE_OWS, "ows:Value", "results");
              Element getFeatureOperationOutputFormatNode = XMLUtil.appendElementNS(
                                      getFeatureOperationNode, NAMESPACE_OWS,
                                      "ows:Parameter", null);
              getFeatureOperationOutputFormatNode.setAttribute("name",
                                                               "outputFormat");

              for (WSCVersion version : versions) {
                     XMLUtil.appendElementNS(
                                             getFeatureOperationOutputFormatNode, NAMESPACE_OWS,
                                             "ows:Value", "text/xml; subtype=gml/"
                                                     + version.toString());
              }

              /*
               *  DefaultMaxFeatures
               */
              if (setup.defaultMaxFeatures != null) {
                     // This constraint is appended to OperationsMetadata itself rather than to one
                     // operation, and only when the setup gives a non-null value, which is written
                     // with string concatenation.
                     Element maxFeaturesOperationNode = XMLUtil.appendElementNS(
                                             operationsMetadataNode, NAMESPACE_OWS,
                                             "ows:Constraint", null);
                     maxFeaturesOperationNode.setAttribute("name",
                                                           "DefaultMaxFeatures");
                     XMLUtil.appendElementNS(maxFeaturesOperationNode,
                                             NAMESPACE_OWS, "ows:Value",
                                             "" + setup.defaultMaxFeatures);
              }
       }

       /*
        *  FilterCapabilities
        */
       public static void addFilterCapabilities(Element rootNode,
                                                String[] spatialGeometryOperands, String[] spatialOperators,
                                                String[] scalarLogicalOperators,
                                                String[] scalarComparisonOperators,
                                                String[] idCapabilities) {
              //Create the main element
              Element filterCapabilitiesNode = XMLUtil.appendElementNS(rootNode,
                                      NAMESPACE_OGC, "ogc:Filter_Capabilities", null);
              //Add the <ogc:Spatial_Capabilities> element
              Element spatialCapabilitiesNode = XMLUtil.appendElementNS(
                                      filterCapabilitiesNode, NAMESPACE_OGC,
                                      "ogc:Spatial_Capabilities", null);
              //Add the <ogc:GeometryOperands> element
              Element spatialCapabilitiesGeometryOperandsNode = XMLUtil.appendElementNS(
                                      spatialCapabilitiesNode, NAMESPACE_OGC,
                                      "ogc:GeometryOperands", null);
              // Each geometry operand is written as element text, while each spatial operator
              // below is written as a name attribute on an empty element.
              for (String geometryOperand : spatialGeometryOperands) {
                     XMLUtil.appendElementNS(spatialCapabilitiesGeometryOperandsNode,
                                             NAMESPACE_OGC, "ogc:GeometryOperand",
                                             geometryOperand);
              }
              //Add the <ogc:SpatialOperators> element
              Element spatialCapabilitiesSpatialOperatorsNode = XMLUtil.appendElementNS(
                                      spatialCapabilitiesNode, NAMESPACE_OGC,
                                      "ogc:SpatialOperators", null);
              for (String spatialOperator : spatialOperators) {
                     Element spatialOperatorNode = XMLUtil.appendElementNS(
                                             spatialCapabilitiesSpatialOperatorsNode,
                                             NAMESPACE_OGC, "ogc:SpatialOperator",
                                             null);
                     spatialOperatorNode.setAttribute("name", spatialOperator);
              }
              //Add the <ogc:Scalar_Capabilities> element
              Element scalarCapabilitiesNode = XMLUtil.appendElementNS(
                                      filterCapabilitiesNode, NAMESPACE_OGC,
                                      "ogc:Scalar_Capabilities", null);
              // The logical operators array is only tested for emptiness: a non-empty array adds
              // an empty ogc:LogicalOperators element and its entries are not written.
              if (scalarLogicalOperators.length > 0) {
                     XMLUtil.appendElementNS(scalarCapabilitiesNode,
                                             NAMESPACE_OGC, "ogc:LogicalOperators",
                                             null);
              }
              //Add the <ogc:ComparisonOperators> element
              Element scalarCapabilitiesComparisonOperatorsNode = XMLUtil.appendElementNS(
                                      scalarCapabilitiesNode, NAMESPACE_OGC,
                                      "ogc:ComparisonOperators", null);
              for (String scalarComparisonOperator : scalarComparisonOperators) {
                     XMLUtil.appendElementNS(
                                             scalarCapabilitiesComparisonOperatorsNode,
                                             NAMESPACE_OGC, "ogc:ComparisonOperator",
                                             scalarComparisonOperator);
              }
              //Add the <Id_Capabilities> element
              Element idCapabilitiesNode = XMLUtil.appendElementNS(
                                      filterCapabilitiesNode, NAMESPACE_OGC,
                                      "ogc:Id_Capabilities", null);
              // Each id capability string is used as the element name itself and the element gets
              // no text, so the array must hold prefixed element names.
              for (String idCapability : idCapabilities) {
                     XMLUtil.appendElementNS(idCapabilitiesNode, "ogc",
                                             idCapability, null);
              }
       }

       /*
        *  FeatureTypeList
        */
       public static Element addFeatureTypeList(Element rootNode) {
              //Create the root node
              Element featureTypeListNode = XMLUtil.appendElementNS(rootNode,
                                      NAMESPACE_WFS, "wfs:FeatureTypeList", null);
              //Add the operations
              Element operationsNode = XMLUtil.appendElementNS(featureTypeListNode,
                                      NAMESPACE_WFS, "wfs:Operations", null);
              // The returned wfs:FeatureTypeList already holds an Operations list with "Query";
              // callers pass it as rootNode to addFeatureType once per feature type.
              XMLUtil.appendElementNS(operationsNode, NAMESPACE_WFS,
                                      "wfs:Operation", "Query");
              //Return it
              return featureTypeListNode;
       }

       /**
        * Appends one wfs:FeatureType: the name gets the root prefix, for example local part "tvx"
        * and name "Roads__3" give "tvx:Roads__3", followed by the default SRS, each other SRS in
        * array order, and the bounds when present.
        */
       public static void addFeatureType(Element rootNode,
                                         QName rootFeatureName, String name, String title,
                                         String defaultSrsName, String[] otherSrsName,
                                         SpatialBounds spatialBounds) {
              //Main node
              Element featureNode = XMLUtil.appendElementNS(rootNode,
                                      NAMESPACE_WFS, "wfs:FeatureType", null);
              //Add name
              XMLUtil.appendElementNS(featureNode, NAMESPACE_WFS, "wfs:Name",
                                      rootFeatureName.getLocalPart() + ":" + name);
              XMLUtil.appendElementNS(featureNode, NAMESPACE_WFS, "wfs:Title",
                                      title);
              XMLUtil.appendElementNS(featureNode, NAMESPACE_WFS,
                                      "wfs:DefaultSRS", defaultSrsName);
              for (String otherSrs : otherSrsName) {
                     XMLUtil.appendElementNS(featureNode, NAMESPACE_WFS,
                                             "wfs:OtherSRS", otherSrs);
              }
              //Spatial bounds
              if (spatialBounds != null && spatialBounds.isValid()) {
                     Element wgs84BoundingBoxNode = XMLUtil.appendElementNS(
                                             featureNode, NAMESPACE_OWS,
                                             "ows:WGS84BoundingBox", null);
                     XMLUtil.appendElementNS(
                                             wgs84BoundingBoxNode, NAMESPACE_OWS, "ows:LowerCorner",
                                             spatialBounds.getMinX() + " " + spatialBounds.getMinY());
                     XMLUtil.appendElementNS(
                                             wgs84BoundingBoxNode, NAMESPACE_OWS, "ows:UpperCorner",
                                             spatialBounds.getMaxX() + " "
                                                     + spatialBounds.getMaxY());
              }
       }

       /*
        * Describe feature type
        */
       public static Document createFeatureDescriptionDocument(
                                                                      QName rootFeatureName) throws Exception {
              // Creates the schema document that addFeatureDescription later fills: an xsd:schema
              // root whose target namespace and prefix come from the QName, with an import of the
              // GML 3.1.1 base schema.
              Document document = XMLDocuments.newDocument();
              Element rootNode = XMLDocuments.appendElement(document,
                                      "https://www.w3.org/2001/XMLSchema", "xsd:schema", null);
              rootNode.setAttribute(
                                      "xmlns:" + rootFeatureName.getLocalPart(),
                                      rootFeatureName.getNamespaceURI());
              rootNode.setAttribute("targetNamespace",
                                    rootFeatureName.getNamespaceURI());
              rootNode.setAttribute("xmlns:xsd", NAMESPACE_XSD);
              rootNode.setAttribute("xmlns:gml", NAMESPACE_GML);
              // Qualified element form means the feature's child elements belong to the target
              // namespace, matching the prefixed names that addFeatureMember writes.
              rootNode.setAttribute("elementFormDefault", "qualified");
              Element importNode = XMLDocuments.appendElement(rootNode,
                                      NAMESPACE_XSD, "xsd:import", null);
              importNode.setAttribute("namespace", NAMESPACE_GML);
              importNode.setAttribute("schemaLocation",
                                      "https://schemas.opengis.net/gml/3.1.1/base/gml.xsd");
              return document;
       }

       /**
        * Rejects names containing "(", ")" or a space, for example "area(m2)";
        * addFeatureDescription and addFeatureMember both call it on the escaped name, so the same
        * attributes are left out of the schema and of the features.
        */
       public static boolean isValidAttributeName(
                                                         String rawAttributeName) {
              if (rawAttributeName.contains("(")) {
                     return false;
              }
              if (rawAttributeName.contains(")")) {
                     return false;
              }
              if (rawAttributeName.contains(" ")) {
                     return false;
              }
              return true;
       }

       /**
        * Turns each space into "--" so a name can serve as an XML element name, for example
        * "Street Name" becomes "Street--Name"; because escaping runs before isValidAttributeName,
        * spaces never reach that check.
        */
       public static String escapeElementName(String name) {
              return name.replaceAll(" ", "--");
       }

       /**
        * Reverses escapeElementName by turning every "--" into a space, so a name that already
        * held "--" comes back with a space in its place.
        */
       public static String unescapeElementName(String name) {
              return name.replaceAll("--", " ");
       }

       /**
        * Appends to the schema root a global element for the feature plus its complex type, which
        * extends gml:AbstractFeatureType with an optional "location" geometry followed by one
        * element per valid attribute. The document must come from
        * createFeatureDescriptionDocument, or at least have a root element to append to.
        */
       public static void addFeatureDescription(Document document,
                                                QName rootFeatureName, String featureName, int spatialType,
                                                AttributeSetDefinition attributeDef) {
              String geometryTypeName;
              //1 = point, 5 = line, 6 = area
              if (spatialType == SpatialPoint.TYPE) {
                     geometryTypeName = "gml:PointPropertyType";
              }
              else if (spatialType == SpatialLine.TYPE) {
                     geometryTypeName = "gml:MultiLineStringPropertyType";
              }
              else if (spatialType == SpatialArea.TYPE) {
                     geometryTypeName = "gml:MultiPolygonPropertyType";
              }
              else {
                     // Only the three spatial types mapped above are accepted; any other value
                     // aborts the description with a RuntimeException before anything is appended.
                     throw new RuntimeException(
                                                       "WFSServices : Spatial object type " + spatialType
                                                               + " not yet supported");
              }
              Element rootNode = XMLDocuments.getDocumentElement(document);
              //Add the root element
              Element rootElementNode = XMLUtil.appendElementNS(rootNode,
                                      NAMESPACE_XSD, "xsd:element", null);
              rootElementNode.setAttribute("name", featureName);
              // The element's type is "prefix:featureNameType", which must match the complexType
              // name set below, so both are built from the same featureName.
              rootElementNode.setAttribute("type",
                                           rootFeatureName.getLocalPart() + ":" + featureName + "Type");
              rootElementNode.setAttribute("substitutionGroup",
                                           "gml:_Feature");
              //Add it's child
              Element childComplexTypeNode = XMLUtil.appendElementNS(rootNode,
                                      NAMESPACE_XSD, "xsd:complexType", null);
              childComplexTypeNode.setAttribute("name", featureName + "Type");
              Element childComplexContentNode = XMLUtil.appendElementNS(
                                      childComplexTypeNode, NAMESPACE_XSD,
                                      "xsd:complexContent", null);
              Element childExtensionNode = XMLUtil.appendElementNS(
                                      childComplexContentNode, NAMESPACE_XSD,
                                      "xsd:extension", null);
              childExtensionNode.setAttribute("base",
                                              "gml:AbstractFeatureType");
              Element childSequenceNode = XMLUtil.appendElementNS(
                                      childExtensionNode, NAMESPACE_XSD,
                                      "xsd:sequence", null);
              Element geometryNode = XMLUtil.appendElementNS(childSequenceNode,
                                      NAMESPACE_XSD, "xsd:element", null);
              geometryNode.setAttribute("minOccurs", "0");
              geometryNode.setAttribute("maxOccurs", "1");
              geometryNode.setAttribute("nillable", "false");
              // The name "location" must stay in step with addFeatureMember, which writes the
              // geometry under "prefix:location".
              geometryNode.setAttribute("name", "location");
              geometryNode.setAttribute("type", geometryTypeName);
              //Add attributes
              if (attributeDef != null) {
                     // Attributes keep the order of the AttributeSetDefinition, the same order
                     // addFeatureMember uses when writing values.
                     for (int i = 0; i < attributeDef.size(); i++) {
                            AttributeDefinition attDef = attributeDef.get(i);
                            String attName = escapeElementName(attDef.getName());
                            // Invalid names are skipped with a warning here, while
                            // addFeatureMember skips them silently, so the schema and the features
                            // keep the same element set.
                            if (!isValidAttributeName(attName)) {
                                   Message.printWarning(
                                                               "WFSServices", "Invalid WFS attribute name '" + attName
                                                                       + "'");
                                   continue;
                            }
                            // The type starts as string; the floating-point test runs after the
                            // integer test, so a definition reporting both ends up as double.
                            String attType = "string";
                            if (attDef.isInteger()) {
                                   attType = "integer";
                            }
                            if (attDef.isFloatingPoint()) {
                                   attType = "double";
                            }
                            Element childAttributeSequence = XMLUtil.appendElementNS(
                                                                                            childSequenceNode,
                                                                                            NAMESPACE_XSD, "xsd:element", null);
                            // Attribute elements are required but nillable, while the geometry
                            // element is optional and not nillable.
                            childAttributeSequence.setAttribute("minOccurs",
                                                                "1");
                            childAttributeSequence.setAttribute("maxOccurs",
                                                                "1");
                            childAttributeSequence.setAttribute("nillable",
                                                                "true");
                            childAttributeSequence.setAttribute("name",
                                                                attName);
                            childAttributeSequence.setAttribute("type",
                                                                "xsd:" + attType);
                     }
              }
       }

       //===================================================================
       //
       // Encoding
       //
       //===================================================================


       private static void addLineStringCoordinates(
                                                           WSCVersion gmlVersion, Element lineStringNode,
                                                           SPart part, boolean encodeZ, boolean reverseAxis) {
              // Writes the coordinate text of one path part into a LineString or LinearRing.
              // Tuples are joined with a space and the values inside a tuple with "," for GML
              // 2.1.2 or " " for 3.1.1; points (1,2) and (3,4) give "1.0,2.0 3.0,4.0" in
              // gml:coordinates, or "1.0 2.0 3.0 4.0" in gml:posList.
              Coordinate[] coordinates = LineSegmentIterator.getPartPoints(
                                      part);
              //Add coordinates
              if (coordinates.length < 2) {
                     Message.printWarning("WFSServices",
                                          "Cannot encode a GML line-string with "
                                                  + coordinates.length + " coordinates");
                     return;
              }
              else {
                     // The default "," separator applies to every version other than 3.1.1.
                     String coordinatesStr = ",";
                     if (gmlVersion.same(GMLVersion.V311)) {
                            coordinatesStr = " ";
                     }
                     StringBuilder coordinatesBuffer = new StringBuilder(100);
                     for (int i = 0; i < coordinates.length; i++) {
                            if (i > 0) {
                                   coordinatesBuffer.append(" ");
                            }
                            coordinatesBuffer.append(
                                                            formatCoordinate(coordinates[i], coordinatesStr,
                                                                                    reverseAxis, encodeZ));
                     }
                     if (gmlVersion.same(GMLVersion.V212)) {
                            XMLUtil.appendElementNS(lineStringNode,
                                                    NAMESPACE_GML,
                                                    "gml:coordinates",
                                                    coordinatesBuffer.toString());
                     }
                     else if (gmlVersion.same(GMLVersion.V311)) {
                            XMLUtil.appendElementNS(lineStringNode,
                                                    NAMESPACE_GML,
                                                    "gml:posList",
                                                    coordinatesBuffer.toString());
                     }
              }
       }

       /**
        * Encodes a line: several path parts give a MultiLineString (2.1.2) or MultiCurve (3.1.1)
        * carrying the SRS, with one LineString member per part; a single part gives a LineString
        * carrying the SRS itself.
        */
       private static void addLine(Element rootNode,
                                   WSCVersion gmlVersion, SpatialLine line, String srsName,
                                   boolean encodeZ, boolean reverseAxis) {
              if (line.getPath().getPartCount() > 1) {
                     Element multiLineStringNode = null;
                     if (gmlVersion.same(GMLVersion.V212)) {
                            multiLineStringNode = XMLUtil.appendElementNS(
                                                                                 rootNode, NAMESPACE_GML, "gml:MultiLineString",
                                                                                 null);
                            multiLineStringNode.setAttribute("srsName", srsName);
                     }
                     else if (gmlVersion.same(GMLVersion.V311)) {
                            multiLineStringNode = XMLUtil.appendElementNS(
                                                                                 rootNode, NAMESPACE_GML, "gml:MultiCurve",
                                                                                 null);
                            multiLineStringNode.setAttribute("srsName", srsName);
                            // In GML 3.1.1 the dimension attribute is 3 when Z is encoded and 2
                            // otherwise, and it must agree with the tuple length that
                            // formatCoordinate produces.
                            multiLineStringNode.setAttribute("srsDimension",
                                                                      "" + (encodeZ ? 3 : 2));
                     }
                     for (int i = 0; i < line.getPath().getPartCount(); i++) {
                            Element lineStringMemberNode = null;
                            if (gmlVersion.same(GMLVersion.V212)) {
                                   lineStringMemberNode = XMLUtil.appendElementNS(
                                                           multiLineStringNode, NAMESPACE_GML,
                                                           "gml:lineStringMember", null);
                            }
                            else if (gmlVersion.same(GMLVersion.V311)) {
                                   lineStringMemberNode = XMLUtil.appendElementNS(
                                                           multiLineStringNode, NAMESPACE_GML,
                                                           "gml:curveMember", null);
                            }
                            // Member line strings get no srsName of their own; they inherit it
                            // from the surrounding multi element.
                            Element lineStringNode = XMLUtil.appendElementNS(
                                                    lineStringMemberNode, NAMESPACE_GML,
                                                    "gml:LineString", null);
                            addLineStringCoordinates(gmlVersion, lineStringNode,
                                                     line.getPath().getPart(i), encodeZ, reverseAxis);
                     }
              }
              else if (line.getPath().getPartCount() == 1) {
                     Element lineStringNode = XMLUtil.appendElementNS(rootNode,
                                             NAMESPACE_GML, "gml:LineString", null);
                     if (gmlVersion.same(GMLVersion.V212)) {
                            lineStringNode.setAttribute("srsName", srsName);
                     }
                     else if (gmlVersion.same(GMLVersion.V311)) {
                            lineStringNode.setAttribute("srsName", srsName);
                            lineStringNode.setAttribute("srsDimension",
                                                        "" + (encodeZ ? 3 : 2));
                     }
                     addLineStringCoordinates(gmlVersion, lineStringNode,
                                              line.getPath().getPart(0), encodeZ, reverseAxis);
              }
              else {
                     // A line with no parts cannot be encoded and aborts the whole document build.
                     throw new RuntimeException(
                                                       "WFSServices : Cannot encode a GML line without line parts");
              }
       }

       /**
        * Writes one gml:Polygon from a NestedArea: the area's own part is the exterior ring and
        * each child is an interior ring. A null srsName leaves out the SRS attributes, which
        * addArea uses for polygons inside a multi-polygon.
        */
       private static void addPolygonRings(WSCVersion gmlVersion,
                                           Element rootNode, NestedArea area, String srsName,
                                           boolean encodeZ, boolean reverseAxis) {
              Element polygonNode = XMLUtil.appendElementNS(rootNode,
                                      NAMESPACE_GML, "gml:Polygon", null);
              if (srsName != null) {
                     if (gmlVersion.same(GMLVersion.V212)) {
                            polygonNode.setAttribute("srsName", srsName);
                     }
                     else if (gmlVersion.same(GMLVersion.V311)) {
                            polygonNode.setAttribute("srsName",
                                                       srsName);
                            polygonNode.setAttribute(
                                                       "srsDimension",
                                                       "" + (encodeZ ? 3 : 2));
                     }
              }
              //Add exterior
              Element polygonBoundaryNode = null;
              if (gmlVersion.same(GMLVersion.V212)) {
                     polygonBoundaryNode = XMLUtil.appendElementNS(polygonNode,
                                             NAMESPACE_GML, "gml:outerBoundaryIs", null);
              }
              else if (gmlVersion.same(GMLVersion.V311)) {
                     polygonBoundaryNode = XMLUtil.appendElementNS(polygonNode,
                                             NAMESPACE_GML, "gml:exterior", null);
              }
              Element polygonLinearRingNode = XMLUtil.appendElementNS(
                                      polygonBoundaryNode, NAMESPACE_GML,
                                      "gml:LinearRing", null);
              // The exterior goes through the same coordinate writer as lines, so a ring with
              // fewer than two points leaves an empty LinearRing.
              addLineStringCoordinates(gmlVersion, polygonLinearRingNode,
                                       area.getPart(), encodeZ, reverseAxis);
              //Add interior
              if (area.getChildCount() > 0) {
                     // Each child of the NestedArea becomes one interior ring; the children's own
                     // children are not visited here.
                     for (int i = 0; i < area.getChildCount(); i++) {
                            Element polygonInteriorNode = null;
                            if (gmlVersion.same(GMLVersion.V212)) {
                                   polygonInteriorNode = XMLUtil.appendElementNS(
                                                           polygonNode, NAMESPACE_GML,
                                                           "gml:innerBoundaryIs", null);
                            }
                            else if (gmlVersion.same(GMLVersion.V311)) {
                                   polygonInteriorNode = XMLUtil.appendElementNS(
                                                           polygonNode, NAMESPACE_GML,
                                                           "gml:interior", null);
                            }
                            polygonLinearRingNode = XMLUtil.appendElementNS(
                                                    polygonInteriorNode, NAMESPACE_GML,
                                                    "gml:LinearRing", null);
                            addLineStringCoordinates(gmlVersion,
                                                     polygonLinearRingNode,
                                                     area.getChild(i).getPart(), encodeZ, reverseAxis);
                     }
              }
       }

       /**
        * Encodes an area by building a NestedArea tree from its path. The root is treated as a
        * container whose children are the separate polygons, each with its holes as grandchildren,
        * so two children give a MultiPolygon or MultiSurface and one child a single Polygon.
        */
       private static void addArea(Element rootNode,
                                   WSCVersion gmlVersion, SpatialArea area, String srsName,
                                   boolean encodeZ, boolean reverseAxis) {
              // A null result from NestedArea.create is treated as unencodable and aborts with a
              // RuntimeException.
              NestedArea rootArea = NestedArea.create(area.getPath());
              if (rootArea == null) {
                     throw new RuntimeException(
                                                       "WFSServices : Cannot encode a GML polygon without nested area");
              }
              else if (rootArea.getChildCount() > 1) {
                     Element multiPolygonNode = null;
                     if (gmlVersion.same(GMLVersion.V212)) {
                            multiPolygonNode = XMLUtil.appendElementNS(rootNode,
                                                    NAMESPACE_GML, "gml:MultiPolygon", null);
                            multiPolygonNode.setAttribute("srsName", srsName);
                     }
                     else if (gmlVersion.same(GMLVersion.V311)) {
                            multiPolygonNode = XMLUtil.appendElementNS(rootNode,
                                                    NAMESPACE_GML, "gml:MultiSurface", null);
                            multiPolygonNode.setAttribute(
                                                            "srsName", srsName);
                            multiPolygonNode.setAttribute(
                                                            "srsDimension",
                                                            "" + (encodeZ ? 3 : 2));
                     }
                     for (int i = 0; i < rootArea.getChildCount(); i++) {
                            NestedArea childArea = rootArea.getChild(i);
                            Element polygonMemberNode = null;
                            if (gmlVersion.same(GMLVersion.V212)) {
                                   polygonMemberNode = XMLUtil.appendElementNS(
                                                           multiPolygonNode, NAMESPACE_GML,
                                                           "gml:polygonMember", null);
                            }
                            else if (gmlVersion.same(GMLVersion.V311)) {
                                   polygonMemberNode = XMLUtil.appendElementNS(
                                                           multiPolygonNode, NAMESPACE_GML,
                                                           "gml:surfaceMember", null);
                            }

                            // Polygons inside the multi element get a null SRS so that only the
                            // container carries srsName and srsDimension.
                            addPolygonRings(gmlVersion, polygonMemberNode,
                                            childArea, null, encodeZ, reverseAxis);
                     }
              }
              else if (rootArea.getChildCount() == 1) {
                     // With a single polygon there is no container, so the polygon itself receives
                     // the SRS.
                     addPolygonRings(gmlVersion, rootNode, rootArea.getChild(0),
                                     srsName, encodeZ, reverseAxis);
              }
              else {
                     throw new RuntimeException(
                                                       "WFSServices : Cannot encode a GML polygon without area parts");
              }
       }

       /**
        * Fills one feature element: sets its gml:id from the object id, writes the geometry under
        * "prefix:location", then one "prefix:attribute" element per valid attribute, in definition
        * order. Unsupported geometry types, points without coordinates and the line and area
        * failures raise a RuntimeException that ends the whole collection.
        */
       private static void addFeatureMember(WSCVersion gmlVersion,
                                            Element rootNode, QName rootFeatureName,
                                            AttributeSetDefinition attDef,
                                            SpatialInformationObject object, AttributeSet attSet,
                                            String srsName, CRSTransform transform, boolean encodeZ,
                                            boolean reverseAxis) {
              //A feature ID
              rootNode.setAttribute("gml:id", "" + object.getObjectId());
              //Add geometry
              SpatialObject spatialObject = object.getSpatialObject();
              // When a transform is given it is applied to the result of copy(), so the geometry
              // held by the object is not the one passed to transform.
              if (transform != null) {
                     spatialObject = spatialObject.copy();
                     spatialObject.transform(transform, false);
              }
              if (spatialObject instanceof SpatialPoint) {
                     SpatialPoint point = (SpatialPoint) spatialObject;
                     Element geomNode = XMLUtil.appendElementNS(rootNode,
                                             rootFeatureName.getNamespaceURI(),
                                             rootFeatureName.getLocalPart() + ":location", null);
                     //Write
                     String coordinatesStr = ",";
                     if (gmlVersion.same(GMLVersion.V311)) {
                            coordinatesStr = " ";
                     }
                     // A point object with several coordinates is written as a MultiPoint with one
                     // Point member per coordinate; the SRS goes on the MultiPoint only.
                     if (point.getCoordinateCount() > 1) {
                            //Saves as GML MultiPoint
                            Element multiPointNode = XMLUtil.appendElementNS(
                                                            geomNode, NAMESPACE_GML,
                                                            "gml:MultiPoint", null);
                            if (gmlVersion.same(GMLVersion.V212)) {
                                   multiPointNode.setAttribute("srsName",
                                                               srsName);
                            }
                            else if (gmlVersion.same(GMLVersion.V311)) {
                                   multiPointNode.setAttribute(
                                                                 "srsName", srsName);
                                   multiPointNode.setAttribute(
                                                                        "srsDimension",
                                                                        "" + (encodeZ ? 3 : 2));
                            }
                            Element pointMemberNode;
                            for (int i = 0; i < point.getCoordinateCount();
                                 i++) {
                                   pointMemberNode = XMLUtil.appendElementNS(
                                                           multiPointNode, NAMESPACE_GML,
                                                           "gml:pointMember", null);
                                   Element pointNode = XMLUtil.appendElementNS(
                                                           pointMemberNode, NAMESPACE_GML,
                                                           "gml:Point", null);
                                   // The same formatting rules as line strings apply, so with
                                   // 2.1.2 and no Z a point (3,4) becomes "3.0,4.0" in
                                   // gml:coordinates, and with 3.1.1 it becomes "3.0 4.0" in
                                   // gml:pos.
                                   String gmlPos = formatCoordinate(
                                                           point.getCoordinate(
                                                                   i), coordinatesStr, reverseAxis,
                                                           encodeZ);
                                   if (gmlVersion.same(GMLVersion.V212)) {
                                          XMLUtil.appendElementNS(pointNode,
                                                                  NAMESPACE_GML,
                                                                  "gml:coordinates",
                                                                  gmlPos);
                                   }
                                   else if (gmlVersion.same(GMLVersion.V311)) {
                                          XMLUtil.appendElementNS(pointNode,
                                                                  NAMESPACE_GML,
                                                                  "gml:pos", gmlPos);
                                   }
                            }
                     }
                     //Saves as GML POINT
                     else if (point.getCoordinateCount() == 1) {
                            Element pointNode = XMLUtil.appendElementNS(geomNode,
                                                    NAMESPACE_GML, "gml:Point", null);
                            if (gmlVersion.same(GMLVersion.V212)) {
                                   pointNode.setAttribute("srsName", srsName);
                            }
                            else if (gmlVersion.same(GMLVersion.V311)) {
                                   pointNode.setAttribute(
                                                            "srsName", srsName);
                                   pointNode.setAttribute(
                                                            "srsDimension",
                                                            "" + (encodeZ ? 3 : 2));
                            }
                            String gmlPos = formatCoordinate(
                                                    point.getCoordinate(0), coordinatesStr,
                                                    reverseAxis, encodeZ);
                            if (gmlVersion.same(GMLVersion.V212)) {
                                   XMLUtil.appendElementNS(pointNode,
                                                           NAMESPACE_GML, "gml:coordinates",
                                                           gmlPos);
                            }
                            else if (gmlVersion.same(GMLVersion.V311)) {
                                   XMLUtil.appendElementNS(pointNode,
                                                           NAMESPACE_GML, "gml:pos", gmlPos);
                            }
                     }
                     else {
                            throw new RuntimeException(
                                                              "WFSServices : Cannot encode a GML point without coordinates");
                     }
              }
              else if (spatialObject instanceof SpatialLine) {
                     SpatialLine line = (SpatialLine) spatialObject;
                     Element geomNode = XMLUtil.appendElementNS(rootNode,
                                             rootFeatureName.getNamespaceURI(),
                                             rootFeatureName.getLocalPart() + ":location", null);
                     addLine(geomNode, gmlVersion, line, srsName, encodeZ,
                             reverseAxis);
              }
              else if (spatialObject instanceof SpatialArea) {
                     SpatialArea area = (SpatialArea) spatialObject;
                     Element geomNode = XMLUtil.appendElementNS(rootNode,
                                             rootFeatureName.getNamespaceURI(),
                                             rootFeatureName.getLocalPart() + ":location", null);
                     addArea(geomNode, gmlVersion, area, srsName, encodeZ,
                             reverseAxis);
              }
              else {
                     throw new RuntimeException(
                                                       "WFSServices : Cannot write spatial object "
                                                               + spatialObject);
              }
              //Add attributes
              if (attDef != null) {
                     // Without an explicit AttributeSet, the first of the object's sets whose id
                     // matches the definition's id is used; if none match, attSet stays null and
                     // every value below becomes "".
                     if (attSet == null) {
                            AttributeSet[] attSets = object.filterAttributeSetId(
                                                    attDef.getId());
                            attSet = attSets.length == 0 ? null : attSets[0];
                     }
                     for (int i = 0; i < attDef.size(); i++) {
                            AttributeDefinition def = attDef.get(i);
                            String attName = escapeElementName(def.getName());
                            // Names that failed isValidAttributeName are skipped here as well,
                            // keeping the instance in line with the schema from
                            // addFeatureDescription.
                            if (!isValidAttributeName(attName)) {
                                   continue;
                            }
                            // The value is looked up by the unescaped definition name while the
                            // element is named with the escaped one, so "Street Name" is read as
                            // "Street Name" and written as "prefix:Street--Name".
                            String attValue = attSet == null ? ""
                                                      : attSet.getString(object, attDef, def.getName(),
                                                                      "");

                            XMLUtil.appendElementNS(rootNode,
                                                    rootFeatureName.getNamespaceURI(),
                                                    rootFeatureName.getLocalPart() + ":" + attName,
                                                    attValue);
                     }
              }
       }

       /******************************************************
        *
        * Creates a WFS FeatureCollection document (as returned by the
        * GetFeature operation).
        *
        * The ith AttributeSet of the array given as argument holds the
        * attribute values of the ith SpatialInformationObject of the object
        * array. When no such AttributeSet is given, the first attribute set of
        * the object matching the AttributeSetDefinition id is used; if there is
        * none, the attribute values are empty Strings.
        *
        *****************************************************
        */
       public static Document createFeatureCollection(
                                                             QName rootFeatureName, WSCVersion gmlVersion,
                                                             String name, ModelDefinition modelDef,
                                                             AttributeSetDefinition attDef,
                                                             SpatialInformationObject[] objects,
                                                             AttributeSet[] attSets, String srsName,
                                                             CRSTransform geometryTransform, boolean encodeZ,
                                                             CRSPreferences crsPreference) throws Exception {
              // Same as the overload below with no service URL, so the produced collection carries
              // no xsi:schemaLocation attribute.
              return createFeatureCollection(null, rootFeatureName,
                                             gmlVersion, name, modelDef, attDef, objects, attSets,
                                             srsName, geometryTransform, encodeZ, crsPreference);
       }

       /**
        * Builds the full wfs:FeatureCollection: declares namespaces, optionally points the schema
        * location at the DescribeFeatureType request, sets numberOfFeatures, then appends one
        * feature element per object under gml:featureMembers. The attSets array must not be null,
        * though it may be shorter than objects.
        */
       public static Document createFeatureCollection(String wfsUrl,
                                                      QName rootFeatureName, WSCVersion gmlVersion,
                                                      String name, ModelDefinition modelDef,
                                                      AttributeSetDefinition attDef,
                                                      SpatialInformationObject[] objects,
                                                      AttributeSet[] attSets, String srsName,
                                                      CRSTransform geometryTransform, boolean encodeZ,
                                                      CRSPreferences crsPreference) throws Exception {

              //Extract the code for the given CRS name
              String orbitSrsCode = CRSUtil.parseOrbitCRS(srsName);

              //Root
              Document document = XMLUtil.newDocument();
              Element rootNode = XMLUtil.appendElementNS(document,
                                      NAMESPACE_WFS, "wfs:FeatureCollection",
                                      null);
              rootNode.setAttribute("xmlns:gml", NAMESPACE_GML);
              rootNode.setAttribute("xmlns:wfs", NAMESPACE_WFS);
              rootNode.setAttribute("xmlns:" + rootFeatureName.getLocalPart(),
                                    rootFeatureName.getNamespaceURI());
              rootNode.setAttribute("xmlns:xsi", NAMESPACE_XSI);
              if (wfsUrl != null) {
                     // The schema location is the service URL with request=DescribeFeatureType
                     // set, followed by the WFS namespace, separated by a space.
                     MutableURL describeFeatureUrl = new MutableURL(wfsUrl);
                     describeFeatureUrl.setQueryParameter("request",
                                                          "DescribeFeatureType");
                     rootNode.setAttribute("xsi:schemaLocation",
                                           describeFeatureUrl.toString()
                                                   + " https://www.opengis.net/wfs");
              }
              // The count is the number of objects passed in; since any failing object throws, a
              // returned document always holds that many members.
              rootNode.setAttribute("numberOfFeatures", ("" + objects.length));
              Element featureMembersNode = XMLUtil.appendElementNS(
                                      rootNode,
                                      NAMESPACE_GML, "gml:featureMembers",
                                      null);
              //Features
              boolean axisReversed = false;
              // Axis order is decided once for the whole collection; it can only be reversed when
              // there is at least one object, an srsName is given and CRSUtil says that name
              // allows reversal, and then the final answer comes from isAxisOrderReversed for the
              // parsed code.
              if (objects.length > 0 && srsName != null && CRSUtil.isSRSNameAxisReversable(srsName, crsPreference)) {
                     //The axis are only reversed when the SRS name allows it
                     //and the axis order of the SRS is reversed.
                     axisReversed = CRSUtil.isAxisOrderReversed(null,
                                                                orbitSrsCode,
                                                                crsPreference);
              }

              for (int i = 0; i < objects.length; i++) {

                     // Every feature element has the same name, "prefix:name", built from the
                     // QName local part and the requested feature type name.
                     String featureName = rootFeatureName.getLocalPart() + ":"
                                                  + name;
                     Element featureMemberNode = XMLUtil.appendElementNS(
                                             featureMembersNode,
                                             rootFeatureName.getNamespaceURI(), featureName, null);
                     AttributeSet attSet = null;
                     // Objects beyond the end of attSets get a null set and fall back to the
                     // lookup in addFeatureMember.
                     if (i < attSets.length) {
                            attSet = attSets[i];
                     }
                     addFeatureMember(gmlVersion, featureMemberNode,
                                      rootFeatureName, attDef, objects[i], attSet, srsName,
                                      geometryTransform, encodeZ, axisReversed);
              }
              //Return the document
              return document;
       }

       /**
        * Formats one coordinate tuple: X then Y, or Y then X when reverseAxis is set, followed by
        * Z when encodeZ is set, all joined by the separator. For x=10.5, y=20.25, z=3.0 with " ",
        * reversal and Z on, the result is "20.25 10.5 3.0"; with "," and both off it is
        * "10.5,20.25".
        */
       private static String formatCoordinate(Coordinate coordinate,
                                              String separator, boolean reverseAxis, boolean encodeZ) {
              String coordinateStr;
              if (reverseAxis) {
                     coordinateStr = coordinate.getY() + separator
                                             + coordinate.getX();
              }
              else {
                     coordinateStr = coordinate.getX() + separator
                                             + coordinate.getY();
              }
              //Add Z
              if (encodeZ) {
                     // Z is appended whatever the coordinate holds, so encodeZ must match the
                     // srsDimension of 3 set by the callers.
                     coordinateStr += separator + coordinate.getZ();
              }
              return coordinateStr;
       }
}
