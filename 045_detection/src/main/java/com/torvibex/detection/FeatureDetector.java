package com.torvibex.detection;

import com.torvibex.detection.util.attachment.AttachmentObject;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.tool.progress.ProgressMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Interface for all feature detectors.
 * A feature detector is based on automated (object)
 * detection from datasets.
 * Feature detectors are created by class name and must
 * have a public default constructor.
 *
 */
public interface FeatureDetector {

    /**
     * Returns the name of the detector
     * @return Name of the feature detector
     */
    public String getName();
    
    /**
     * Returns the name of the feature.
     * @return Feature name
     */
    public String getFeatureName();
    
    /**
     * Returns the name of the features.
     * @return Features name
     */
    public String getFeaturesName();

    /**
     * Returns the type of feature detectable by this
     * detector.
     * @return The feature type of the feature
     */
    public String getFeatureType();

    /**
     * Returns an array with all input parameters of the detector for the preference panel
     */
    public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel();

    /**
     * Returns an array with all input parameters of the detector
     */
    public DetectionPropertyDefinition[] getDetectionPropertyList();

    /**
     * Returns the list of attribute definitions that describe the
     * spatial data structure.
     * @param structure Spatial structure
     * @return The list of attribute definitions, or NULL
     */
    public AttributeDefinition[] getAttributeDefinitionList(int structure);
    
    /**
     * Check if this detector can detect the given type of features
     * with the given sub type or method.
     * @param featureType Feature type
     * @param featureSubType Feature sub type or detection method
     */
    public boolean canDetectFeatures(String featureType, String featureSubType);

    /**
	 * Detect features.
	 * The detection is done for a given type of feature
	 * and a detection method.
	 * The method is either "automated" or "semi_automated".
	 * @param featureType Feature type to detect
	 * @param featureSubType Feature detection method
	 * @param dataSets List of datasets to process
	 * @return List of detected features
	 */
    public ArrayList<DetectedFeature> detectFeatures(String featureType, String featureSubType,ArrayList<I_DataSet> dataSets, Object geoInput,String sourceCRS,Map<String, Object> globalSettings,Map<String, Object> automatedSettings, ProgressMonitor progressMonitor) throws Exception;

    /**
     * Return the intermediate results
     */
    public String getIntermediateResults(ArrayList<DetectedFeature> detResults,
                                         ArrayList<SpatialInformationObject> detPoints,
                                         ArrayList<SpatialPoint> ptMarkPos,
                                         ArrayList<SpatialLine> cylinderPos,
                                         ArrayList<SpatialArea> wallPos);

    /**
     * Method used to check if the ProgressMonitor should be added to the GUI when calling
     * the method detectFeatures
     */
    public boolean displayProgressbar();
    
    /**
     * Method used to check if the detectFeatures method creates attachment files.
     * If yes the names of the files should be returned otherwise null should be returned
     */
    public ArrayList<AttachmentObject> getAttachments(File destinationFile);
    
    /**
     * Method used to check if the detectFeatures method creates attachment files.
     * the list contains all attachments referred to the vector objects
     */
    public ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> list);
    
    /**
     * Detect all stand alone features with one subtype.
     * @param featureType Feature type to detect
     * @param featureSubType Feature sub type to detect
     * @param dataSets List of datasets to process
     * @param globalSettings global settings map
     * @param automatedSettings automated settings map
     * @param progressMonitor Progress monitor
     */
	public boolean detectObjects(String featureType, String featureSubType,ArrayList<I_DataSet> dataSets,Map<String, Object> globalSettings,Map<String, Object> automatedSettings,ProgressMonitor progressMonitor) throws Exception;
	  
   /**
	* Extract the points in the given bounds.
	*/
    public boolean createSelectionFile(I_DataSet dataSet, File shpFile, SpatialBox bounds, ViewDefinition viewDefinition, Map<String, Object> globalSettings, ProgressMonitor progressMonitor) throws Exception;

    /**
	 * Clear the ground of a given dataset
	 * @param inputPoints Input point cloud
	 * @param outputPoints Output point cloud
	 * @param viewDefinition View definition
	 * @param globalSettings global settings map
	 * @param progressMonitor Progress monitor
	 */
    public boolean clearGround(File inputPoints,File outputPoints, ViewDefinition viewDefinition,Map<String, Object> globalSettings,ProgressMonitor progressMonitor) throws Exception;

}
