/*
 * Holds one detected feature: an integer ID, its spatial object, a detector-model legend, an
 * attributes-model legend, a map of extra properties and a detection quality. getLegend picks one
 * of the two legends by comparing a model-type string with the MODEL_TYPE constants. The static
 * createFeatureLegend builds an XML fragment that pairs parameter names with data values. The
 * nested interface lists the calls a detection implementation exposes, including conversion
 * between source and target CRS strings.
 */
package com.torvibex.app.ext.feature_detection.detection;

import com.torvibex.detection.DetectedFeature;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.tool.XMLDocuments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A detected feature.
 */
public class DetectionFeature
{
    /**
     * These three statics are public and non-final, so any code can reassign them;
     * modelTypeDetector and modelTypeAttributes read the current values on every call.
     */
    public static String MODULE = "DetectionFeature";
    public static String MODEL_TYPE_DETECTOR = "feature_add_detector";
    public static String MODEL_TYPE_ATTRIBUTES = "feature_add_attributes";

    // The ID of the feature.
    private int featureId;

    // The spatial object of the feature.
    private SpatialObject spatialObject;

    // Legend of the detector model.
    private Object[] detectorLegend;

    // Legend of the attributes model.
    private Object[] attributesLegend;

    // Additional properties describing the feature.
    private Map<String, Object> properties;

    // Quality of the automatic detection.
    private double detectionQuality;

    // Builds an XML string with a DETECTOR element holding one child element
    // per detection parameter, with the matching detection data as its value.
    public static String createFeatureLegend(List<String> detectionParameters, List<?> detectionData)
    {
        // Starts as null so that the value assigned inside the try block can be used after it.
        Document doc = null;

        try
        {
            doc = XMLDocuments.newDocument();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        Element detector = doc.createElement("DETECTOR");
        doc.appendChild(detector);

        // If either list is null the loop is skipped and the result is just an empty DETECTOR
        // element.
        if(detectionParameters != null && detectionData != null)
        {
            // The loop runs over the parameter count, so detectionData needs at least as many
            // entries as detectionParameters; a shorter list throws IndexOutOfBoundsException.
            for(int ndx = 0; ndx < detectionParameters.size(); ndx++)
            {
                // Objects.toString with a null default passes null, not the text "null", for a
                // null data entry.
                XMLDocuments.appendElement(detector, detectionParameters.get(ndx), java.util.Objects.toString(detectionData.get(ndx), null));
            }
        }

        // The serialized document is stripped of its XML declaration, so callers get the DETECTOR
        // element text alone.
        String documentAsString = FileUtils.getXMLStringFromDoc(doc);

        return FileUtils.removeXMLHeader(documentAsString);
    }

    public static boolean modelTypeDetector(String modelType)
    {
        // modelType must be non-null, since equals is called on it.
        return (modelType.equals(MODEL_TYPE_DETECTOR));
    }

    public static boolean modelTypeAttributes(String modelType)
    {
        return (modelType.equals(MODEL_TYPE_ATTRIBUTES));
    }

    // Constructor.
    public DetectionFeature(int _id, SpatialObject _geometry, Object[] _detectorLegend, Object[] _attributesLegend)
    {
        featureId = _id;
        spatialObject = _geometry;
        detectorLegend = _detectorLegend;
        attributesLegend = _attributesLegend;
        properties = new HashMap<>();
        // Features built with this constructor start at full quality, expressed as 100 rather than
        // 1.0.
        detectionQuality = 100; // 100%.
    }

    public DetectionFeature(int _id, SpatialObject _geometry, Object[] _detectorLegend, Object[] _attributesLegend, Map<String, Object> _properties, double _detectionQuality)
    {
        featureId = _id;
        spatialObject = _geometry;
        detectorLegend = _detectorLegend;
        attributesLegend = _attributesLegend;
        // The given map is stored as is, so the caller and this feature share it and a null map
        // stays null.
        properties = _properties;
        detectionQuality = _detectionQuality;
    }

    public int getID() { return featureId; }
    public SpatialObject getSpatialObject() { return spatialObject; }
    public Map<String, Object> getProperties(){ return properties; }
    public double getDetectionQuality() { return detectionQuality; }

    // Get the legend, possibly the legend of the detector or of the attributes.
    public Object[] getLegend(String modelType) {
        // Any model type other than the detector type, including an unknown string, falls through
        // to the attributes legend.
        if(modelTypeDetector(modelType)) {
            return detectorLegend;
        }
        return attributesLegend;
    }

    public interface I_DetectionFeature
    {
        DetectedFeature getFeature(String sourceCRS, String targetCRS, String modelType);
        DetectedFeature[] getFeatures(String sourceCRS, String targetCRS, String modelType);
        Object[] getModelLegend(String modelType);
        Object[] getModelLegend(String modelType, int index);
        void getIntermediateResults(ArrayList<DetectedFeature> intermediateDetectedFeature, ArrayList<SpatialInformationObject> objs, ArrayList<SpatialPoint> intermediatePoints, ArrayList<SpatialLine> intermediateLines, ArrayList<SpatialArea> intermediateAreas);

        // Get the feature ID.
        int getFeatureID();

        // Set the feature ID.
        void setFeatureID(int featureID);
    }
}
