package com.torvibex.app.torvibex.tool.search_geocode;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.username.DataSetUserName;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureLinearReference;
import com.torvibex.orbitx.uif.viewer.measure2.model.MetricLineSegment;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitNaming;
import com.torvibex.tool.ui.search.SearchOption;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implementation of the Geocode by distance along a linear reference line.
 *
 */
public class GeocodeLinearRef extends GeocodeControl {

    /**
     * Dataset name or path attribute
     */
    private String dataSetName;

    /**
     * Attribute name for selection
     */
    private String attributeName;

    /**
     * Value of the selection attribute when the dataset holds a single object
     */
    private String attributeValue;

    /**
     * Constructor.
     * @param dataSetName Name/Path of the dataset in input
     */
    public GeocodeLinearRef( String dataSetName ){
        // Each lookup below opens its own client and dataset. The name must be resolved first
        // because the value lookup needs it, and a null name gives a null value.
        this.dataSetName = dataSetName;
        this.attributeName = findIdAttributeName(this.dataSetName);
        this.attributeValue = findAttributeValue(this.dataSetName, attributeName);
    }

    // implements Geocoder

    @Override
    public String getName() {
        return "Linear Reference";
    }

    @Override
    public String getAction() {
        return SearchOption.getLinearReferenceAction(dataSetName);
    }

    @Override
    public boolean showSecondField() {
        // findIdAttributeName falls back to the object-id attribute name. It is therefore null
        // only when the dataset cannot be opened or an error occurs, so this is true for any
        // dataset that opens.
        if (attributeName != null) return true;
        return false;
    }

    @Override
    public String hasOneAttributeValue() {
        // This is non-null only when the dataset holds exactly one object (see getAttributeValue).
        return attributeValue;
    }

    // Static methods

    /**
     * Return the preferred identifier attribute name for the given dataset.
     * 1-Either 'ID' or 'Name'
     * 2-Otherwise the object id attribute name
     * @param disID Input dataset name
     * @return Name or null if not found
     */
    private static String findIdAttributeName( String disID ){
        if ( disID == null ) return null;
        try {
            // Found dataset
            I_OrbitClient client = OrbitClientFactory.create();
            client.open();
            I_DataSet l_metricSet = client.openDataSet(disID);
            // The inner finally covers only the else branch, so this path closes the client
            // itself.
            if ( l_metricSet == null ){
                client.close();
                return null;
            } else {
                try {
                    // Find id attribute
                    String attName = GeocodeLinearRef.getAttributeName(l_metricSet, ModelDefinition.META_OBJECT_ID.getName());
                    return attName;
                } finally {
                    client.close();
                }
            }
        }
        catch ( Exception e ){
            Message.printError("GeocodeLinearRef", e, "Error while get attribute name.");
            return null;
        }
    }

    /**
     * Return the preferred identifier attribute value for the given dataset.
     * 1-Either the only attribute value found in the dataset
     * 2-null
     * @param disID Input dataset name
     * @param attName Attribute name
     * @return Value or null if not found
     */
    private static String findAttributeValue( String disID, String attName ){
        if ( disID == null || attName == null ) return null;
        try {
            // Found dataset
            I_OrbitClient client = OrbitClientFactory.create();
            client.open();
            I_DataSet l_metricSet = client.openDataSet(disID);
            if ( l_metricSet == null ){
                client.close();
                return null;
            } else {
                try {
                    // Find id attribute
                    String attValue = GeocodeLinearRef.getAttributeValue(l_metricSet, attName);
                    return attValue;
                } finally {
                    client.close();
                }
            }
        }
        catch ( Exception e ){
            Message.printError("GeocodeLinearRef", e, "Error while get attribute value.");
            return null;
        }
    }

    /**
     * Build the placeholder to be displayed depending on parameters.
     * @param action Action code
     * @param showAttribute If true, will also display the attribute name (or distance unit if null)
     * @param defaultText Default text to be returned
     * @param distanceFormat Format of the distance
     * @return Place holder text, or the default text if none
     */
    protected static String getPlaceHolder( String action, boolean showAttribute, String defaultText, String distanceFormat ){
        if ( action == null ) return defaultText;
        try {

            // Read input resource
            String resourcePath = SearchOption.getLinearReferenceFile(action);
            if ( resourcePath == null ) return defaultText;

            // Build base display name
            String displayName;
            // Check if a specific display name exist and use it
            String ordFilePath = Files.replaceExtension(resourcePath, "ord");
            // A display name is looked up in the sidecar file that shares the resource's base name
            // with the extension "ord". The plain file name without extension is used otherwise.
            displayName = DataSetUserName.getDisplayName(ordFilePath);
            // When no custom name used the default resource name
            if ( displayName == null ){
                displayName = FileSystem.getName(resourcePath, false);
            }

            // Build attribute name
            if ( showAttribute ){
                // This opens the dataset again on every call. A null result here only happens when
                // it cannot be opened.
                String attributeName = GeocodeLinearRef.findIdAttributeName(resourcePath);
                if ( attributeName == null ){
                    // No attribute name, we use the distance unit
                    displayName += (" - " + GeocodeManager.getDistancePlaceHolder(distanceFormat));
                } else {
                    // We build the text ' - [ATTRIBUTE NAME]'
                    if ( attributeName.equals(ModelDefinition.META_OBJECT_ID.getName()) ){
                        attributeName = OrbitNaming.getSioIdText();
                    }
                    displayName += (" - " + attributeName);
                }
            }

            return displayName;
        }
        catch ( Exception e ){
            Message.printError("GeocodeLinearRef", e, "Error while get placeholder for linear reference.");
            return defaultText;
        }
    }

    /**
     * Open the dataset at the given path if it is a valid linear reference.
     * @param oClient OrbitClient Instance
     * @param resourcePath Resource path for opening (should be a dataset though)
     * @return Dataset or null if none
     */
    private static I_DataSet openLinearReferenceSet(I_OrbitClient oClient, String resourcePath){
        if ( resourcePath == null ) return null;
        try {
            I_DataSet dataSet = null;
            // A path that does not exist leaves dataSet null, and the null is still passed to
            // checkDataSet.
            if ( FileSystem.exists(resourcePath) ){
                dataSet = oClient.openDataSet(resourcePath);
            }
            boolean checkedDataSet = MeasureLinearReference.checkDataSet(dataSet);
            if ( checkedDataSet ){
                return dataSet;
            } else {
                if ( dataSet != null ){
                    // A dataset that fails the check is closed here, so only valid linear
                    // references stay open on the client.
                    oClient.closeDataSet(dataSet.getDataSetName());
                }
                return null;
            }
        }
        catch ( Exception e ){
            Message.printError("GeocodeLinearRef", e, "Error while get dataset.");
            return null;
        }
    }


    @Override
    public ArrayList<SuggestionResult> loadSuggestions( String text, CRSCoordinate location ){
        // Linear references offer no suggestions. Null is returned, not an empty list.
        return null;
    }

    @Override
    public ArrayList<GeocodeResult> loadGeocode( String search, String attributeValue, CRSCoordinate location ){
        try {

            // Read distance
            double metricDistance = -1;
            // Unparsable input falls back to -1 and is rejected below. Zero is accepted: "12.5"
            // gives 12.5, "abc" gives -1.
            metricDistance = Numbers.getDouble(search, metricDistance);
            if ( metricDistance < 0.0){
                Message.printWarning("GeocodeLinearRef", "No correct distance as input : " + search);
                return null;
            }

            // Connect to the client
            I_OrbitClient oClient = OrbitClientFactory.create();
            oClient.open();
            // Open the linear reference data set
            I_DataSet dataSet = openLinearReferenceSet(oClient, dataSetName);
            if ( dataSet == null ){
                oClient.close();
                return null;
            } else {
                try {
                    // Read ID value if any
                    String attName = attributeName;
                    // Here attributeValue is the parameter, which hides the field. Without a
                    // value, no attribute filter is applied and all segments are used.
                    if ( attributeValue == null ){
                        attName = null;
                    }
                    return GeocodeLinearRef.loadGeocode(dataSet, metricDistance, attName, attributeValue);
                }
                finally {
                    // The dataset and then the client are closed whether the lookup returns or
                    // throws.
                    oClient.closeDataSet(dataSet.getDataSetName());
                    oClient.close();
                }
            }

        }
        catch ( Exception e ){
            Message.printError("GeocodeLinearRef", e, "Error while loading geocode.");
            return null;
        }
    }


    /* STATIC METHODS */

    private static CRSCoordinate locateAtDistance(HashMap<String, ArrayList<MetricLineSegment>> metricSegments, String metricCRS, double metricDistance, String distanceCRS){
        // Distance accumulates over every segment of every route, in HashMap key order, which is
        // not specified. With several routes, which segment a distance falls on depends on that
        // order.
        double globLen = 0.0;
        for ( String rtid : metricSegments.keySet() ){
            ArrayList<MetricLineSegment> dataGenerated = metricSegments.get(rtid);
            for ( int g=0; g<dataGenerated.size(); g++ ){
                MetricLineSegment iMetric = dataGenerated.get(g);
                OLine3D lineM = iMetric.getMetricLine();
                double pathLen = lineM.getLength();
                double startM = iMetric.getOffset();
                // The range is half-open, so a distance exactly at the end of the last segment
                // finds nothing and returns null. With offsets 0 and lengths 100 and 50, distance
                // 120 hits the second segment at localDist 20.
                if ( metricDistance >= (globLen + startM) && metricDistance < (globLen + startM + pathLen) ){
                    double localDist = metricDistance - (globLen + startM);
                    OPoint3D pt3D = lineM.getPointAtDistance(localDist);
                    // The point is measured in the metric CRS and returned in the dataset's CRS.
                    Coord3dDouble out = CRSTransform.transformPoint(pt3D, metricCRS, distanceCRS).getCoordinate();
                    return new CRSCoordinate( distanceCRS, out );
                }
                globLen += pathLen;
            }
        }
        return null;
    }

    /**
     * Return the preferred identifier attribute name for the given dataset.
     * 1-Either 'ID' or 'Name'
     * 2-Otherwise the given default text
     * @param metricSet DataSet in input
     * @param defaultText text to be returned if no other solutions found
     * @return Name
     * @throws Exception
     */
    public static String getAttributeName( DataSet metricSet, String defaultText ) throws Exception {
        // Only model definition 1 is inspected.
        ModelDefinition metricDefinition = metricSet.getModelDefinition(1);
        if ( metricDefinition == null ) return defaultText;
        AttributeSetDefinition attributeSet = metricDefinition.findAttributeSetId(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID);
        if ( attributeSet == null ) return defaultText;
        // "ID" is preferred over "Name". Both are matched with their exact spelling.
        int attIdx = attributeSet.indexOf("ID");
        if ( attIdx >= 0 ){
            return "ID";
        } else {
            attIdx = attributeSet.indexOf("Name");
            if ( attIdx >= 0 ){
                return "Name";
            } else {
                return defaultText;
            }
        }
    }

    /**
     * Return the first object in the given input model or null if none.
     * @param metricSet DataSet where to find model
     * @param modelDefinition Model where to find object
     * @return Object or null if none
     * @throws Exception
     */
    public static SpatialInformationObject getFirstObject( DataSet metricSet, ModelDefinition modelDefinition ) throws Exception {
        SpatialInformationObject iObj = null;
        ModelIterator modelIterator = metricSet.getModel(modelDefinition.getId(), null, true, true, null);
        if ( modelIterator != null ){
            Model descriptionModel;
            // Blocks are read until one holds an object. Null is returned when the iterator is
            // null or every block is empty.
            while ( (descriptionModel=modelIterator.nextBlock()) != null ){
                if ( descriptionModel.getObjectCount() > 0 ){
                    iObj = descriptionModel.getObject(0);
                    break;
                }
            }
            modelIterator.close();
        } else {
            return iObj;
        }
        return iObj;
    }

    /**
     * Return the first attribute value found for the given dataset and attribute selected.
     * @param metricSet DataSet to use
     * @param attName Attribute name (object id attribute name for the object id)
     * @return Attribute value or null if none
     * @throws Exception
     */
    public static String getAttributeValue( DataSet metricSet, String attName ) throws Exception {
        // A value is only produced for a dataset with exactly one object, since only then does it
        // identify the selection.
        if ( !Numbers.equalsLong(metricSet.getObjectCount(), 1) ) return null;
        ModelDefinition modelDefinition = metricSet.getModelDefinition(1);
        SpatialInformationObject iObj = getFirstObject(metricSet, modelDefinition);
        if ( iObj == null ) return null;
        // For the object-id attribute, the numeric object id is returned as a decimal string.
        if ( Strings.equals( attName, ModelDefinition.META_OBJECT_ID.getName() ) ){
            long id = iObj.getObjectId();
            return id + "";
        } else {
            AttributeSetDefinition attrDef = modelDefinition.findAttributeSetId(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID);
            Object val = iObj.getAttribute(modelDefinition, attrDef.getName(), attName);
            if ( val == null ){
                return null;
            } else {
                return attrDef.find(attName).valueToString(val);
            }
        }
    }

    /**
     * Compute the geocode result for a distance along the linear reference data set.
     * @param metricSet DataSet in input
     * @param metricDistance Distance to travel along the Linear reference
     * @param idAttName Attribute name to select a segment
     * @param idAttValue Attribute value to select a segment
     * @return Geocode results for the input distance (empty if none)
     * @throws Exception
     */
    public static ArrayList<GeocodeResult> loadGeocode(DataSet metricSet, double metricDistance, String idAttName, String idAttValue) throws Exception {

        ArrayList<GeocodeResult> geocodes = new ArrayList<>();

        // Read and convert
        ModelDefinition metricDefinition = metricSet.getModelDefinition(1);
        AttributeSetDefinition metricAttributeSet = metricDefinition.findAttributeSetId(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID);
        HashMap<String, ArrayList<MetricLineSegment>> metricSegments = new HashMap<>();
        String[] attSelect = null;
        if ( idAttName != null ){
            // A name without a value still filters, on the empty string.
            if ( idAttValue == null ){
                idAttValue = "";
            }
            attSelect = new String[2];
            attSelect[0] = idAttName;
            attSelect[1] = idAttValue;
        }
        // A null CRS means no segments could be built. The result is then an empty list, not null.
        String metricCRS = MeasureLinearReference.fillInMetricLineSegments(metricSegments, metricSet, metricDefinition, metricAttributeSet, 0, false, attSelect);
        if ( metricCRS != null ){
            DataSetDescription datasetDesc = metricSet.getDataSetDescription();
            String distanceCRS = datasetDesc.getCRS();
            CRSCoordinate metricCoord = locateAtDistance(metricSegments, metricCRS, metricDistance, distanceCRS);
            if ( metricCoord != null ){
                // Compute bounds from point
                double marginFactor = 10.0;
                CRSSpatialBounds dstBounds = LocalGeoGraphicPlane.getMetricBounds(metricCoord, marginFactor);
                // Return output
                geocodes.add( new GeocodeResult("Location", metricDistance+"", metricCoord, dstBounds) );
            } else {
                // A distance beyond the line is logged and gives an empty list.
                Message.printError("GeocodeLinearRef", null, "No location found for distance '" + metricDistance + "'!");
            }
            // The local CRS is dropped whether or not a point was found. This must stay after
            // locateAtDistance, which transforms out of it.
            if (!Strings.equals(metricCRS, metricSet.getDataSetDescription().getCRS())) LocalGeoGraphicPlane.dropLocalCRS(CRSFactory.findCRS(metricCRS), true);
        }

        return geocodes;
    }

}
