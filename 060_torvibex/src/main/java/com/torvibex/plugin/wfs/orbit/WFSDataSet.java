package com.torvibex.plugin.wfs.orbit;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.AbstractDataSet;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.DefaultDataSet;
import com.torvibex.orbit.core.dataset.ServerDataSet;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendFactory;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.RestrictedModel;
import com.torvibex.orbit.core.model.SingleModelIterator;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction;
import com.torvibex.orbit.core.object.spatial.restriction.ViewRestriction;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.table.AttributeTableManager;
import com.torvibex.orbit.core.table.LocalAttributeTableManager;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.plugin.gml.model.GMLFeature;
import com.torvibex.plugin.gml.model.GMLFeatureCollection;
import com.torvibex.plugin.gml.model.GMLFeatureDescription;
import com.torvibex.plugin.gml.model.GMLFeatureMembers;
import com.torvibex.plugin.gml.model.GMLGeometryParserSettings;
import com.torvibex.plugin.gml.model.GMLGeometryPropertyType;
import com.torvibex.plugin.ogc.model.OGCPosition2D;
import com.torvibex.plugin.schema.model.SchemaComplexContent;
import com.torvibex.plugin.schema.model.SchemaComplexType;
import com.torvibex.plugin.schema.model.SchemaElement;
import com.torvibex.plugin.schema.model.SchemaExtension;
import com.torvibex.plugin.schema.model.SchemaSequence;
import com.torvibex.plugin.schema.model.SchemaSimpleContent;
import com.torvibex.plugin.wfs.model.WFSFeatureType;
import com.torvibex.plugin.wfs.model.WFSSpatialAttribute;
import com.torvibex.plugin.wfs.request.WFSDescribeFeatureType;
import com.torvibex.plugin.wfs.request.WFSGetFeature;
import com.torvibex.plugin.wsc.model.WSCConstraint;
import com.torvibex.plugin.wsc.model.WSCExtendedCapabilities;
import com.torvibex.plugin.wsc.model.WSCOperationsMetadata;
import com.torvibex.plugin.wsc.model.WSCWGS84BoundingBox;
import com.torvibex.plugin.wsc.util.CRSPreferences;
import com.torvibex.plugin.wsc.util.CRSUtil;
import com.torvibex.plugin.wsc.util.XMLUtil;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.promise.APromise;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.StatusList;

import java.util.ArrayList;
import java.util.Properties;
import java.util.TreeMap;

import org.w3c.dom.Element;

/**
 * WFS dataset.
 */
public final class WFSDataSet extends AbstractDataSet implements ServerDataSet {

    /* Parent dataset group. */
    private WFSDataSetGroup dataSetGroup;

    /* Feature type associated with this dataset. */
    private WFSFeatureType featureType;

    /* Feature name associated with this dataset. */
    private String featureName;

    /* Dataset description. */
    private DataSetDescription description;

    /* Feature description. */
    private GMLFeatureDescription featureDescription;

    /* Element representing the spatial attribute. */
    private SchemaElement spatialElement;

    /* Default CRS. */
    private String defaultCRS;

    /* Default filters. */
    private ArrayList<Filter> defaultFilters;

    /* Allow filters flag. */
    private boolean allowFilters;

    /* Static content flag. */
    private boolean staticContent;

    /* Fetch features using the default SRS of the feature type. */
    private boolean fetchUsingDefaultSRS;

    /* Static features (map key is crs code). */
    private TreeMap<String, SpatialInformationObject[]> staticFeatures;

    /* Dataset object model. */
    private ModelDefinition modelDefinition;

    /* Legend. */
    private Legend legend;

    /* Closed flag. */
    private boolean closed;

    /* External name of the dataset. */
    private String externalName;

    /* Spatial object type. */
    private String spatialType;

    /* Promise. */
    private APromise<WFSDataSet> promise;

    /**
     * Creates a new WFS dataset.
     * @param dataSetGroup parent dataset group.
     * @param featureType feature type associated with this dataset.
     * @param featureName feature name associated with this dataset.
     * @param description description of the dataset.
     * @throws Exception throws an exception if an error occurs during creation.
     */
    WFSDataSet(WFSDataSetGroup dataSetGroup, WFSFeatureType featureType, String featureName, DataSetDescription description) throws Exception {
        /* Initialize fields. */
        this.dataSetGroup = dataSetGroup;
        this.featureType = featureType;
        this.featureName = featureName;
        this.description = description;

        this.featureDescription = null;
        this.spatialElement = null;
        this.defaultCRS = null;
        this.defaultFilters = new ArrayList<Filter>();
        this.allowFilters = false;
        this.staticContent = false;
        this.staticFeatures = null;
        this.modelDefinition = null;
        this.legend = null;
        this.closed = false;
        this.externalName = null;
        this.spatialType = null;

        /* Configure. */
        allowFilters = true;
        staticContent = false;
        staticFeatures = new TreeMap<String, SpatialInformationObject[]>();

        /* Build promise. */
        promise = new APromise<>();

        /* Is the server used ? */
        String serverURL = null;
        // serverURL stays null unless the group's ignore-DCP flag is set. requestFeatures applies
        // the same rule for GetFeature.
        if(dataSetGroup.getFlagIgnoreDCP()) {
            serverURL = dataSetGroup.getFullServerURL();
        }

        /* Download description of feature. */
        featureDescription = new WFSDescribeFeatureType(serverURL, dataSetGroup.getOperation("DescribeFeatureType"), dataSetGroup.getDownloader()).sendRequest(featureName);

        /* Parse model definition. */
        Message.print("WFSDataSet", "Parsing description of feature '" + featureType.getName() + "'");
        // featureDescription must be downloaded before this call because buildModel reads it.
        // buildModel throws when the feature element or a supported spatial attribute is missing;
        // the constructor then fails and the promise is never resolved.
        buildModel();

        /* Build dataset. */
        Message.print("WFSDataSet", "Created dataset for feature '" + featureType.getName() + "'");

        /* Warn promise about created dataset. */
        promise.resolve(this);
    }

    /**
     * Returns the attribute type for an XML type.
     * @param typeName type name.
     * @param element current element.
     * @param description feature description.
     * @return attribute type, 0 if not recognized.
     */
    private static int getAttributeType(String typeName, SchemaElement element, GMLFeatureDescription description) {
        String stripTypeName = null;

	// The prefix is stripped, so any namespace prefix on a built-in type matches the same way; all
	// comparisons ignore case. The returned codes are the ones buildModel passes to
	// AttributeDefinition.
	stripTypeName = XMLUtil.stripPrefix(typeName);

        /* Look for the attribute type associated with this name. */
        if(stripTypeName.equalsIgnoreCase("string")) {
            /* String type. */
            return 8;

        } else if(stripTypeName.equalsIgnoreCase("decimal")) {
            /* Decimal type. */
            return 7;

        } else if(stripTypeName.equalsIgnoreCase("integer")) {
            /* Integer type. */
            return 4;

        } else if(stripTypeName.equalsIgnoreCase("float")) {
            /* Float type. */
            return 7;

        } else if(stripTypeName.equalsIgnoreCase("double")) {
            /* Double type. */
            return 7;

        } else if(stripTypeName.equalsIgnoreCase("boolean")) {
            /* Boolean type. */
            return 1;

        } else if(stripTypeName.equalsIgnoreCase("date")) {
            /* Date type. */
            return 8;

        } else if(stripTypeName.equalsIgnoreCase("time")) {
            /* Time type. */
            return 8;

        } else if(stripTypeName.equalsIgnoreCase("dateTime")) {
            /* Date and time type. */
            return 8;

        } else if(stripTypeName.equalsIgnoreCase("dateTime")) {
            /* Date and time type. */
            return 8;

        } else if(stripTypeName.equalsIgnoreCase("base64Binary")) {
            /* Binary type (base 64). */
            return 8;

        } else if(stripTypeName.equalsIgnoreCase("hexBinary")) {
            /* Binary type (hexadecimal). */
            return 8;

        } else if(stripTypeName.equalsIgnoreCase("int")) {
	    return 4;
	}

	/* Support elements of simpleType. */
	SchemaElement childSimpleType = null;
	SchemaElement childRestriction = null;
	int resolvedType = 0;

	// For an inline simpleType, the restriction base is resolved with no element. Only one level
	// of inline simpleType is therefore followed. A base that resolves to 0 falls through to the
	// complex type lookup.
	if( element != null && (childSimpleType = element.getChild("simpleType")) != null &&
	    (childRestriction = childSimpleType.getChild("restriction")) != null &&
	    (resolvedType = getAttributeType(childRestriction.getAttribute("base"), null, description)) != 0) {

	    return resolvedType;

	}

	/* Look for the description of the complex type if any. */
	SchemaComplexType complexModel = null;
	SchemaSimpleContent simpleContent = null;
        SchemaExtension extension = null;

        // The complex type is looked up with the full, prefixed type name. Only a simpleContent
        // extension whose base resolves to a known type counts.
        if( 	( complexModel = description.findComplexType(typeName) ) != null &&
            	( (simpleContent = complexModel.getSimpleContent()) != null) &&
            	( (extension = simpleContent.getExtension() ) != null) &&
            	( (resolvedType = getAttributeType(extension.getBase(), null, description)) != 0)) {

            return resolvedType;

        }

	/* Type not recognized. */
	return 0;
    }

    /**
     * Builds the model but does not fill it.
     */
    private void buildModel() {
        int geometryType;
        int geometryAttributePosition;
        AttributeSetDefinition attributeSet;
        CoordinateModel coordinateModel;
        SchemaElement element;
        SchemaElement[] schemaElements;
        SchemaElement currentElement;
        SchemaSequence sequence;
        SchemaComplexType complexModel;
        SchemaComplexContent complexContent;
        SchemaExtension extension;
        SchemaElement spatialElement;
        AttributeDefinition attribute;
        int attributeType;
        String desiredTypeName;

        /* Initialize. */
        coordinateModel = null;
        geometryType = 0;
        geometryAttributePosition = 0;
        attributeSet = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");

       /* Search for the spatial attribute and create the list of other attributes. */
        element = featureDescription.findElement(featureType.getName());

        /* Has the element been found ? */
        if(element == null) {
            // The feature type name must match a top-level element of the description; otherwise
            // nothing is built.
            throw new RuntimeException("WFSDataSet : Unable to find element name '" + featureType.getName() + "' in " + featureDescription.getElement());
        }

        /* Find the spatial attribute. */
        spatialElement = findSpatialAttribute(element);

        /* Find complex type. */
        complexModel = featureDescription.findComplexType(element.getType());

        // Attributes are collected only from a complexContent extension sequence. Elements with
        // type 0 are skipped, and the spatial element itself is also skipped here because its type
        // is not a simple type.
        if( complexModel != null &&
            (complexContent = complexModel.getComplexContent()) != null &&
            (extension = complexContent.getExtension()) != null &&
            (sequence = extension.getSequence()) != null) {

            /* Find element list for this type. */
            schemaElements = extension.getSequence().getElements();

            /* Look for attributes. */
            for(int i = 0; i < schemaElements.length; i++) {
                /* Get current element. */
                currentElement = schemaElements[i];

                /* Get the type of this element. */
                if((attributeType = getAttributeType(currentElement.getType(), currentElement, featureDescription)) != 0) {
                    /* Valid attribute. */
                    attribute = new AttributeDefinition(currentElement.getName(), null, attributeType, null);

                    /* Add the attribute to the attribute set. */
                    attributeSet.add(attribute);

                    /* Trace */
                    Message.print("WFSDataSet", "Added attribute " + attribute);
                }
            }
        }

        /* Is the spatial attribute known ? */
        if(spatialElement != null) {

            /*
             * Are we dealing with a spatial object ?
             */
            desiredTypeName=XMLUtil.stripPrefix(spatialElement.getType());

	    /* Generic geometry type is not supported,
	       replace with a fall back geometry type */
            if( desiredTypeName.equalsIgnoreCase("GeometryPropertyType") ){
                // If the fallback names no type handled below, no branch matches, spatialType
                // stays null, and the method throws at the end.
                desiredTypeName= dataSetGroup.getFallbackGeometryType();
		Message.printWarning("WFSDataSet", "Generic geometry type 'GeometryPropertyType' is not supported, using fallback : " + desiredTypeName);
            }

            // geometryType and geometryAttributePosition are set in pairs: points give (1, 0),
            // lines and curves give (5, 1), polygons and surfaces give (6, 2). The fields
            // spatialElement and spatialType are assigned only when a branch matches; the local
            // spatialElement shadows the field until then.
            if( desiredTypeName.equalsIgnoreCase("PointPropertyType") ||
                desiredTypeName.equalsIgnoreCase("PointArrayPropertyType") ) {

                geometryType = 1;
                geometryAttributePosition = 0;
                this.spatialElement = spatialElement;
		this.spatialType = desiredTypeName;
                Message.print("WFSDataSet", "Found a spatial point attribute");
                coordinateModel = getCoordinateModel();
            }

            if(desiredTypeName.equalsIgnoreCase("LineStringPropertyType") ||
	       desiredTypeName.equalsIgnoreCase("MultiLineStringPropertyType") ) {

                geometryType = 5;
                geometryAttributePosition = 1;
                this.spatialElement = spatialElement;
		this.spatialType = desiredTypeName;
                Message.print("WFSDataSet", "Found a spatial line attribute");
                coordinateModel = getCoordinateModel();
            }

            if( desiredTypeName.equalsIgnoreCase("PolygonPropertyType") ||
		desiredTypeName.equalsIgnoreCase("MultiPolygonPropertyType") ) {

                geometryType = 6;
                geometryAttributePosition = 2;
                this.spatialElement = spatialElement;
		this.spatialType = desiredTypeName;
		Message.print("WFSDataSet", "Found a spatial area attribute");
                coordinateModel = getCoordinateModel();
            }

            if(desiredTypeName.equalsIgnoreCase("SurfacePropertyType") ||
	       desiredTypeName.equalsIgnoreCase("MultiSurfacePropertyType")) {

                geometryType = 6;
                geometryAttributePosition = 2;
                this.spatialElement = spatialElement;
		this.spatialType = desiredTypeName;
                Message.print("WFSDataSet", "Found a spatial surface attribute");
                coordinateModel = getCoordinateModel();
            }

            if(desiredTypeName.equalsIgnoreCase("CurvePropertyType") ||
	       desiredTypeName.equalsIgnoreCase("MultiCurvePropertyType")) {

                geometryType = 5;
                geometryAttributePosition = 1;
                this.spatialElement = spatialElement;
		this.spatialType = desiredTypeName;
                Message.print("WFSDataSet", "Found a spatial curve attribute");
                coordinateModel = getCoordinateModel();
            }

            /* Create model definition. */
            modelDefinition = new ModelDefinition(1, "Model", coordinateModel, geometryType, geometryAttributePosition);
            modelDefinition.addAttributeSet(attributeSet);

            /* Create legend. */
            legend = Legend.create();
            legend.add(LegendFactory.createDefaultModelLegend(description, modelDefinition));

            /* Done if a supported spatial type has been found. */
            if(spatialType != null) {
                return;
            }
        }

        throw new RuntimeException("WFSDataSet : Unable to find a spatial attribute in '" + element.getType() + "' in " + featureDescription.getElement());
    }


    /**
     * Search for the spatial attribute in a given element.
     * @param element root element.
     * @return the element representing the spatial attribute if no, null.
     */
    private SchemaElement findSpatialAttribute(SchemaElement element) {
        String elementTypeName;
        SchemaComplexType complexModel;
        SchemaElement child;
        SchemaElement[] elements;
        String sanitized;

        Message.print("WFSDataSet", "Finding spatial attribute in element of type " + element.getType()
                      + " (ref=" + element.getRef() + ")");

        /* Try to resolve the reference of the element. */
        element.resolveRef(featureDescription);

        /* Strip the prefix of the type name. */
        elementTypeName = XMLUtil.stripPrefix(element.getType());

        /* Detect if the type name match one of the well known spatial types. */
        if (( sanitized = GMLGeometryPropertyType.sanitize(elementTypeName, null) ) != null ) {
            /* Found a spatial attribute. */
            return element;
        }

	/* Look for the description of the complex type. */
        if( (complexModel=featureDescription.findComplexType(element.getType())) != null ) {
            /* Analyze the sequence if any. */
            if(complexModel.getSequence() != null) {
                /* Browse children of the sequence. */
                elements = complexModel.getSequence().getElements();

                // The search is depth-first and the first match wins. The direct sequence is
                // searched before the extension sequence.
                for(int i = 0; i < elements.length; i++) {
                    /* Analyze child node. */
                    child = findSpatialAttribute(elements[i]);

                    /* Is the spatial attribute found ? */
                    if(child != null) {
                        /* Found a spatial attribute. */
                        return child;
                    }
                }
            }

            /* Look for spatial attribute in extension */
            if( complexModel.getComplexContent() != null && complexModel.getComplexContent().getExtension() != null &&
                complexModel.getComplexContent().getExtension().getSequence() != null ) {
                /* Browse complex type extension if any to find model definition. */
                complexModel.getComplexContent().getExtension().resolveBase(featureDescription);
                elements = complexModel.getComplexContent().getExtension().getSequence().getElements();

                for(int i = 0; i < elements.length; i++) {
                    /* Analyze child node. */
                    child = findSpatialAttribute(elements[i]);

                    /* Is the spatial attribute found ? */
                    if(child != null) {
                        /* Found a spatial attribute. */
                        return child;
                    }
                }
            }
        }

        /* Not found. */
        return null;
    }

    /**
     * Returns the promise object for this data set.
     * @return promise object for this dataset.
     */
    final APromise<WFSDataSet> getPromise() {
        return promise;
    }

    /**
     * Returns the external name of the dataset.
     * @return external name of the dataset.
     */
    public final String getExternalName() {
        return externalName;
    }

    /**
     * Sets the external name of the dataset.
     * @param externalName external name of the dataset.
     */
    public final void setExternalName(String externalName) {
        this.externalName = externalName;
    }

    /**
     * Returns the default CRS of this dataset.
     * @return default CRS, null if not defined.
     */
    public final String getDefaultCRS() {
        return defaultCRS;
    }

    /**
     * Sets the default CRS of this dataset.
     * @param defaultCRS default CRS, null if not defined.
     */
    public final void setDefaultCRS(String defaultCRS) {
        this.defaultCRS = defaultCRS;
    }

    /**
     * Returns the coordinate model.
     * @return coordinate model.
     */
    public final CoordinateModel getCoordinateModel() {
        // This is called from buildModel, so the group's 3D flag at creation time fixes the
        // model's coordinate model.
        if(dataSetGroup.is3D()) {
            return CoordinateModel.CM_3D;
        } else {
            return CoordinateModel.CM_2D;
        }
    }

    /**
     * Adds a default filter.
     * @param filter filter to add.
     */
    public final void addDefaultFilter(Filter filter) {
        /* Add the filter to the default filter list. */
        synchronized(defaultFilters) {
            defaultFilters.add(filter);
        }
    }

    /**
     * Removes a default filter.
     * @param filter filter to remove.
     */
    public final void removeDefaultFilter(Filter filter) {
        /* Remove the filter from the default filter list. */
        synchronized(defaultFilters) {
            defaultFilters.remove(filter);
        }
    }

    /**
     * Returns a list of filters applied by default to this dataset.
     * @return a list of filters applied by default to this dataset.
     */
    public final Filter[] listDefaultFilters() {
        Filter[] ret = null;

        /* Return the default filters. */
        synchronized(defaultFilters) {
            // A copy is returned, so later adds and removes do not change the array a caller
            // holds.
            ret = defaultFilters.toArray(new Filter[0]);
        }

        return ret;
    }

    /**
     * Returns the allow filters flag.
     * @return allow filters flag.
     */
    public final boolean getAllowFilters() {
        return allowFilters;
    }

    /**
     * Sets the allow filters flag.
     * @param allowFilters allow filters flag.
     */
    public final void setAllowFilters(boolean allowFilters) {
        this.allowFilters = allowFilters;
    }

    /**
     * Returns the static content flag.
     * @return static content flag.
     */
    public final boolean getStaticContent() {
        return staticContent;
    }

    /**
     * Sets the static content flag.
     * @param staticContent static content flag.
     */
    public final void setStaticContent(boolean staticContent) {
        this.staticContent = staticContent;
    }

    /**
     * Returns the fetchUsingDefaultSRS flag.
     * @return fetchUsingDefaultSRS flag.
     */
    public final boolean getFetchUsingDefaultSRS() {
        return fetchUsingDefaultSRS;
    }

    /**
     * Sets the fetchUsingDefaultSRS flag.
     * @param fetchUsingDefaultSRS fetchUsingDefaultSRS flag.
     */
    public final void setFetchUsingDefaultSRS(boolean fetchUsingDefaultSRS) {
        this.fetchUsingDefaultSRS = fetchUsingDefaultSRS;
    }

    /**
     * Clears the static content.
     */
    public final void clearStaticContent() {
        // After clearing, the next getFeatures call for each CRS asks the server again. Cached
        // arrays were built with the default filters in force at the time.
        synchronized(staticFeatures) {
            staticFeatures.clear();
        }
        Message.print("WFSDataSet", "Cleared static content of '" + getDataSetName() + "'");
    }

    /**
     * Returns the feature associated with this dataset.
     * @return feature associated with this dataset.
     */
    public final WFSFeatureType getFeatureType() {
        return featureType;
    }

    /**
     * Returns the description of the associated feature.
     * @return description of the associated feature.
     */
    public final GMLFeatureDescription getFeatureDescription() {
        return featureDescription;
    }

    /**
     * Returns the description of this dataset.
     * @return description of the dataset.
     */
    final DataSetDescription getDescription() {
        return description;
    }

    /**
     * Returns the object model associated with this dataset.
     * @return object model associated with this dataset.
     */
    public final ModelDefinition getModelDefinition0() {
        return modelDefinition;
    }

    /**
     * Creates the spatial object corresponding to a feature.
     * @param feature feature to process.
     * @param spatialType type of the spatial attribute.
     * @param spatialElement element representing the spatial attribute.
     * @param modelDefinition definition of the object model.
     * @param id object id.
     * @param targetCRS target CRS.
     * @param settings settings to use when parsing the geometry.
     */
    private static SpatialInformationObject createSpatialObject(GMLFeature feature, String spatialType, SchemaElement spatialElement, ModelDefinition modelDefinition, int id,
                                                                String targetCRS, GMLGeometryParserSettings settings) {
        SpatialObject spatialObject;
        AttributeSet attributeSet;
        AttributeSetDefinition attributeSetDefinition;
        AttributeDefinition attributeDefinition;
        Element spatialAttributeElement;

        /* Parse the non-spatial attribute values. */
        attributeSetDefinition = modelDefinition.getAttributeSet(0);
        // Only attribute set 0 is read; buildModel adds exactly one. Each value is parsed from the
        // text of the feature child whose name equals the attribute name.
        attributeSet = AttributeSet.createDefault(attributeSetDefinition, 0L);

        /* Parse the attributes. */
        for(int i = 0; i < attributeSetDefinition.size(); i++) {
            /* Gather attribute definition. */
            attributeDefinition = attributeSetDefinition.get(i);

            /* Parse attribute from the text value of the matching child. */
            attributeSet.setObject(attributeSetDefinition, i,
                                   attributeDefinition.valueFromString(XMLUtil.getChildValue(feature.getElement(), attributeDefinition.getName())));
        }

        /* Parse the spatial object parsing the spatial attribute. */
        spatialAttributeElement = XMLUtil.getChild(feature.getElement(), spatialElement.getName());
        // The geometry is taken from the child named like the spatial element and parsed directly
        // into targetCRS with the shared settings.
        spatialObject = WFSSpatialAttribute.parse(spatialAttributeElement, spatialType, targetCRS, settings);

        /* Return spatial object. */
        return new SpatialInformationObject(Numbers.intToLong(id), spatialObject, new AttributeSet[] {attributeSet});
    }

    /**
     * Requests features and return the associated objects.
     * @param crs target crs.
     * @param filters filters to use.
     * @return spatial objects.
     * @throws Exception fails to request the feature or no response from the server.
     */
    private SpatialInformationObject[] requestFeatures(String crs, ArrayList<Filter> filters) throws Exception {
        GMLFeatureCollection collection;
        GMLFeatureMembers members;
        GMLFeature[] collectionMembers;
        GMLGeometryParserSettings parserSettings;
        SpatialInformationObject[] objects;
        String filtersXMLString;
        StringBuilder builder;
        String orbitCRS;
        SpatialBounds bounds;

        /* If provided CRS is null, search for default CRS. */
        if(crs == null) {
            crs = getDefaultCRS();
        }

        /* If no default CRS is found, then use the feature default CRS. */
        if(crs == null) {
            crs = featureType.getDefaultSRS();
        }

	/* Is the axis swapped for the current SRS */
	boolean axisSwapped=false;
	{
	    // Any missing level of the capabilities leaves axisSwapped false. Only the value
	    // "latitude,longitude", compared ignoring case, turns swapping on.
	    WSCOperationsMetadata metadata = dataSetGroup.getCapabilities().getOperationsMetadata();
	    WSCExtendedCapabilities extCapabilities = metadata!=null ? metadata.getExtendedCapabilities() : null;
	    WSCConstraint constraint = extCapabilities!=null ? extCapabilities.findConstraint("serviceAxisOrderForSwappableSRS") : null;
	    String axisConstraint = constraint!=null ? constraint.getValue() :null;
	    if(axisConstraint!=null){
		axisSwapped=Strings.equalsIgnoreCase(axisConstraint,"latitude,longitude");
	    }
	}

	/* Configure the CRS preferences */
	Properties properties = new Properties();

	// The swap is registered for code 4326 only. The same preferences object is used both for the
	// filter XML and for the geometry parser below, so request and response read coordinates in
	// the same order.
	if( axisSwapped ){
	    /* The service declares latitude,longitude axis order, swap the axis of EPSG:4326 */
	    properties.setProperty("swap_axis", "4326");
	    Message.print("WFSDataSet", "Adding '4326' to swap_axis list due to serviceAxisOrderForSwappableSRS");
	}

	CRSPreferences crsPreferences = new CRSPreferences(properties);

        /*
         * Build the filter list from
         * - default filters (dataset filters)
         * - filters specified by user
         * - a filter on the dataset bounds if there is no other filter
         */
        ArrayList<Filter> mergedFilters = new ArrayList<Filter>();

        // Default filters are copied under the lock, so a concurrent add or remove does not change
        // a request in progress. Default filters always come before caller filters.
        synchronized(defaultFilters) {
            for(Filter currentFilter : defaultFilters) {
                mergedFilters.add(currentFilter);
            }
        }

        if(filters != null) {
            for(Filter currentFilter : filters) {
                mergedFilters.add(currentFilter);
            }
        }

        // A bounding-box filter on the dataset bounds is added only when there are neither default
        // nor caller filters. If the bounds are not valid, no filter is added and the request is
        // unrestricted.
        if(mergedFilters.size() == 0) {
            /* No filter, select everything within the bounds of the dataset. */
            String epsgCRS = getDataSetDescription().getCRS();
	    Filter topLevelFilter;

            bounds = getBounds();

	    Message.print("WFSDataSet", "Creating 'select-all' spatial filter for bounds " + bounds + " in crs " + epsgCRS);

            if( ! bounds.isValid() ) {
                topLevelFilter = null;

            } else {
                topLevelFilter = new FilterBBox(spatialElement, "EPSG:" + epsgCRS, bounds);
            }

            if (topLevelFilter != null) {
                mergedFilters.add(topLevelFilter);
            }
        }

        /* Build a filter if allowed. */
        filtersXMLString = null;

        // When allowFilters is false, no filter XML is sent at all, not even the default filters
        // or the bounds filter.
        if(allowFilters && mergedFilters.size() > 0) {

            builder = new StringBuilder();

            builder.append("<ogc:Filter>");
            // A single filter goes directly inside ogc:Filter. Two or more are wrapped in one
            // ogc:And, so a default filter a plus a view box b gives Filter(And(a, b)).
            if (mergedFilters.size() > 1) {
                builder.append("<ogc:And>");
            }

            for (int currentFilter = 0; currentFilter < mergedFilters.size(); currentFilter++) {
                builder.append(mergedFilters.get(currentFilter).toXML(dataSetGroup.getServerURL(), crsPreferences));
            }

            if (mergedFilters.size() > 1) {
                builder.append("</ogc:And>");
            }

            builder.append("</ogc:Filter>");

            filtersXMLString = builder.toString();
        }

        /* Execute a GetFeature and get the result. */

        /* Is the ignoreDCP server URL used ? */
        String serverURL = null;

        if(dataSetGroup.getFlagIgnoreDCP()) {
            serverURL = dataSetGroup.getFullServerURL();
        }

        WFSGetFeature getFeature = new WFSGetFeature(serverURL, dataSetGroup.getOperation("GetFeature"), dataSetGroup.getDownloader());

        Message.print("WFSDataSet", "Requesting '" + featureType.getName() + "' features");
        Message.print("WFSDataSet", "The filter is [" + filtersXMLString + "]");

        collection = getFeature.sendRequest(featureName, crs, filtersXMLString);

        members = collection.getFeatureMembers();
        collectionMembers = members.getFeatures();

        Message.print("WFSDataSet", "Received " + collectionMembers.length + " features");

        /* Print first feature if any. */
        if (Settings.isDebug() && collectionMembers.length > 0) {
            Message.printDebug("WFSDataSet", "Printing first feature.");
            XMLDocuments.printNode(collectionMembers[0].getElement());
        }

        /* Print exception if any. */
        if (collection.getException() != null) {
            Message.print("WFSDataSet", "Exception when requesting features:");
            XMLDocuments.printNode(collection.getException());
        }

        objects = new SpatialInformationObject[collectionMembers.length];

        /* Parse features into spatial objects. */
        orbitCRS = CRSUtil.parseOrbitCRS(crs);

        /* Configure parser. */
        parserSettings = new GMLGeometryParserSettings();
        parserSettings.targetModel = modelDefinition.getCoordinateModel();
        parserSettings.targetCRS = orbitCRS;
        parserSettings.crsPreferences = crsPreferences;
        parserSettings.wmsVersion = null;
        parserSettings.axisReversalAllowed = true;

        /* Create spatial objects. */
        for(int i = 0; i < objects.length; i++) {
            // The object id is the index within this response. Ids therefore restart at 0 on every
            // request and are unique only within one call.
            objects[i] = createSpatialObject(collectionMembers[i], spatialType, spatialElement, modelDefinition, i, orbitCRS, parserSettings);
        }

        if (objects.length > 0) {
            Message.printDebug("WFSDataSet", "First object SO : " + objects[0].getSpatialObject());
        }

        /* Return objects. */
        Message.print("WFSDataSet", "Parsed features into " + objects.length + " objects");
        return objects;
    }

    /**
     * Returns the features corresponding to this dataset in a given CRS and with a given list of filters. Note that the
     * dataset default filters will be applied.
     * @param crs CRS in which the content of the dataset should be returned.
     * @param filters list of optional filters.
     * @return features corresponding to this dataset in a given CRS.
     */
     public final SpatialInformationObject[] getFeatures(String crs, ArrayList<Filter> filters) throws Exception {
        SpatialInformationObject[] ret;

        /* If provided CRS is null, search for default CRS. */
        if(crs == null) {
            crs = getDefaultCRS();
        }

        /* If no default CRS is found, then use the feature default CRS. */
        if(crs == null) {
            crs = featureType.getDefaultSRS();
        }

        /* Static content ? */
        if(staticContent) {
            // While static content is on, each CRS is fetched from the server at most once and
            // later calls get the same cached array back. The caller's filters are not passed on,
            // so the cached result does not depend on which caller asked first; only default
            // filters and the bounds filter shape it. The lock is held during the server request,
            // so concurrent callers wait even when they ask for another CRS.
            synchronized(staticFeatures) {
                /* Retrieve. */
                ret = staticFeatures.get(crs);
                if(ret != null) {
                    /* Return. */
                    return ret;
                }

                /* Not cached yet, build. */
                ret = requestFeatures(crs, null);

                /* Cache. */
                staticFeatures.put(crs, ret);

                /* Return. */
                return ret;
            }

        } else {
            /* Not static, build. */
            ret = requestFeatures(crs, filters);

            /* Return. */
            return ret;
        }
    }

    // DataSet metadata.
    @Override
    public final String getDataSetName() {
        return description.getDataSetName();
    }

    @Override
    public final DataSetDescription getDataSetDescription() throws Exception {
        return description;
    }

    @Override
    public final void setDataSetDescription(DataSetDescription description) throws Exception {
        this.description = description;
    }

    public final DataSetPermissions getDataSetPermissions() throws Exception {
        /* Display and editing are permitted. */
        return DataSetPermissions.DISPLAY_EDITING;
    }

    // Model related methods.
    public final ModelDefinition[] getModelDefinitions() throws Exception {
        /* There is one object model associated with this dataset. */
        return new ModelDefinition[] {modelDefinition};
    }

    public final ModelDefinition getModelDefinition(long modelId) throws Exception {
        /* Returns the object model definition if correct model id is found. */
        if(modelId == modelDefinition.getId()) {
            return modelDefinition;
        } else {
            return null;
        }
    }

    /**
     * -1 signals that the count is not available without fetching.
     */
    public final long getObjectCount() throws Exception {
        /* Not accessible in WFS datasets. */
        return Numbers.intToLong(-1);
    }

    public final long getModelObjectCount(long modelId) throws Exception {
        /* Not accessible in WFS datasets. */
        return Numbers.intToLong(-1);
    }

    // Bounds manipulations.
    @Override
    public final SpatialBounds getBounds() throws Exception {
        SpatialBounds ret;
        OGCPosition2D lowerCorner;
        OGCPosition2D upperCorner;

        /* Create result. */
        ret = new SpatialBounds();

        /* Add bounding box corners to spatial bounds. */
        for(WSCWGS84BoundingBox boundingBox : featureType.getWGS84BoundingBox()) {
            /* Update. */
            lowerCorner = boundingBox.getLowerCorner();
            ret.addXY(lowerCorner.getLongitude(), lowerCorner.getLatitude());
            upperCorner = boundingBox.getUpperCorner();
            ret.addXY(upperCorner.getLongitude(), upperCorner.getLatitude());
        }

        /* Transform the computed bounds from EPSG:4326 to the dataset CRS. */
        ret.transformCRS("4326", getDataSetDescription().getCRS());

        return ret;
    }

    public final SpatialBounds getModelBounds(long modelId) throws Exception {
        return getBounds();
    }

    public final ModelIterator getModel(long modelId, ViewDefinition view, boolean needSpatials, boolean needAttributes, AttributeNameList attributes) throws Exception {
        ModelIterator ret;
        ArrayList<Filter> filters;
        String crs;
        String epsgCRS;

        /* Retrieve the model object. */
        Model model = Model.create(getModelDefinition0());

        /* Specified model id does not match ? */
        if(modelId != model.getId()) {
            return null;
        }

        /* Use default SRS of the feature ? */
        crs = null;
        // The request CRS is chosen in this order: the feature's default SRS when
        // fetchUsingDefaultSRS is set, otherwise the view CRS. With the flag set but no default
        // SRS, a warning is printed and the parsed value of null is used.
        if(fetchUsingDefaultSRS) {
            if(featureType.getDefaultSRS() == null) {
                /* Patch failed. */
                Message.printWarning("WFSDataSet", "Force default SRS failed : feature has no default SRS.");
            }
            crs = CRSUtil.parseOrbitCRS(featureType.getDefaultSRS());
        }

	/* Use the CRS of the view. */
        if(crs == null && view != null) {
            crs = view.getCRS();
            if (crs == null) {
                throw new Exception("Cannot retrieve WFS features for view with crs null.");
            }

            CRS viewOrbitCRS = CRS.findCRS(crs);

            // For a compound view CRS, only the horizontal component's code is requested.
            if (viewOrbitCRS != null && viewOrbitCRS.isCompound()){
                /* Use horizontal component code if available. */
                crs = viewOrbitCRS.getHorizontalComponent().getStringCode();
            }

	    if(crs!=null) {
		/* If the view CRS is a swapped CRS, request the unswapped code. */
		String vcrs = crs;
                int vcrsInt;
		// A code that CRSFactory reports as swapped is requested as the code minus 3000000; for
		// example, 3004326 would become 4326. A code that parses to 0 is left unchanged.
		if((vcrsInt = Numbers.getInteger(crs, 0)) != 0 && CRSFactory.isSwappedCRS(vcrsInt)) {
		    Message.print("WFSDataSet", "Patching swapped crs '" + vcrsInt + "'");
		    crs = ""+(vcrsInt-3000000);
                }
	    }
        }

        epsgCRS = "EPSG:" + crs;

        /* If the view has a system area, load features. */
        if(view != null && view.hasSystemArea()) {
            /* Request features and add them to the model. */
            Message.printDebug("WFSDataSet", "Transforming bounds from " + view.getCRS() + " to " + crs);
            // The view work set bounds are moved from the view CRS into the request CRS, so that
            // the box and its "EPSG:" name in the filter agree.
            SpatialBounds bounds = view.getWorkSet().getSpatialBounds().transformToCRS(view.getCRS(), crs);
            filters = new ArrayList<Filter>();
            filters.add(new FilterBBox(spatialElement, epsgCRS, bounds));
            SpatialInformationObject[] objects = getFeatures(epsgCRS, filters);

            /* Transform (no color transfer) and add object to model. */
            CRSTransform transform = CRSTransform.create(CRSFactory.findCRS(crs), CRSFactory.findCRS(view.getCRS()));
            Message.printDebug("WFSDataSet", "Transforming objects from " + crs + " to " + view.getCRS());
            for(int i = 0; i < objects.length; i++) {
                objects[i].transform(transform, false);
                if (i == 0) {
                    Message.printDebug("WFSDataSet", objects[i].getSpatialObject().toString());
                }
            }

            /* Add objects to model. */
            for(SpatialInformationObject currentObject : objects) {
                model.addObject(currentObject, true);
            }
        }

        /* Simply return a model iterator for the model just created. */
        ret = new SingleModelIterator(model);

        return ret;
    }

    public final ModelIterator getModel(long modelId, ObjectIdRestriction objectIdRestriction, SpatialRestriction spatialRestriction, AttributeRestriction attributeRestriction, boolean needSpatials, boolean needAttributes, AttributeNameList attributes) throws Exception {
        ModelIterator modelIterator;
        ViewDefinition view;

        /* Retrieve the view if any. */
        view = null;
        // Only a ViewRestriction supplies a view for fetching. All restrictions are then applied
        // by RestrictedModel to the loaded objects.
        if(spatialRestriction instanceof ViewRestriction) {
            view = ((ViewRestriction)spatialRestriction).getView();
        }

        /* Retrieve model. */
        modelIterator = getModel(modelId, view, needSpatials, needAttributes, attributes);

        /* If no model iterator has been returned, simply exit. */
        if(modelIterator == null) {
            // A null iterator means the model id did not match.
            return modelIterator;
        }

        /* Create an iterator based on the retrieved model to apply restrictions. */
        modelIterator = new RestrictedModel(this, modelIterator, objectIdRestriction, spatialRestriction, attributeRestriction);

        /* Return model iterator. */
        return modelIterator;
    }

    // Objects related methods.
    public final SpatialInformationObject[] getObjects(long modelId, long[] objectIds, ViewDefinition view) throws Exception {
        return getObjects(modelId, ObjectIdRestriction.create(objectIds), ViewRestriction.create(view), null);
    }

    public final SpatialInformationObject[] getObjects(long modelId, AttributeRestriction attributeRestriction, ViewDefinition view) throws Exception {
        return getObjects(modelId, null, ViewRestriction.create(view), attributeRestriction);
    }

    public final SpatialInformationObject[] getObjects(long modelId, ObjectIdRestriction objectIdRestriction, SpatialRestriction spatialRestriction, AttributeRestriction attributeRestriction) throws Exception {
        return DefaultDataSet.getObjects(this, modelId, objectIdRestriction, spatialRestriction, attributeRestriction);
    }

    // Modification of the dataset.
    public final boolean canApplyChanges() throws Exception {
        // Content is read-only: applyChanges and setContent always throw.
        return false;
    }

    public final DataSetChangeList applyChanges(DataSetChangeList changeList, boolean ignoreErrors, StatusList statusList) throws Exception {
        /* Modification of the content of a WFS dataset is not allowed. */
        throw new RuntimeException("WFSDataSet : Cannot apply changes to the content of a WFS dataset");
    }

    public final boolean canSetContent() throws Exception {
        return false;
    }

    public final void setContent(DataSet dataSet, boolean ignoreErrors, StatusList statusList) throws Exception {
        /* Setting the content of a WFS dataset is not allowed. */
        throw new RuntimeException("WFSDataSet : Cannot set the content of a WFS dataset");
    }

    // Legend specific methods.
    public final Legend getLegend() throws Exception {
        return legend;
    }

    public final void setLegend(Legend legend) throws Exception {
        this.legend = legend;
    }

    // Resource methods.
    public final String getResourceName() throws Exception {
        return getDataSetName();
    }

    public final Properties getResourceInfo() throws Exception {
        /* Not accessible. */
        return null;
    }

    public final ResourceDescriptor getResourceDescriptor() throws Exception {
        /* Not accessible. */
        return null;
    }

    public final AttributeTableManager getAttributeTableManager() throws Exception {
        /* Use the local attribute table manager. */
        return LocalAttributeTableManager.getInstance();
    }

    // Closing the dataset
    @Override
    public final void close() throws Exception {
        /* Mark closed. */
        closed = true;
    }

    public final boolean isClosed() {
        return closed;
    }

    public final DataSetGroup getServerDataSetGroup() throws Exception {
        return dataSetGroup;
    }

}
