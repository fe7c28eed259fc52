package com.torvibex.app.ext.feature_detection.voxels_from_pointcloud;

import com.torvibex.app.ext.feature_detection.detection.StandardDetector;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.detector.model.PointCloudSelectionPointer;
import com.torvibex.detection.util.attachment.AttachmentObject;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.tool.Strings;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Detector to calculate voxels for input point cloud and selection pointers
 */
public class VoxelDetector extends StandardDetector implements FeatureDetector {
	
	public static String MODULE = "VoxelDetector";
	public static String FEATURE_TYPE = DetectorManager.FEATURETYPE_VOXEL_FROM_POINTCLOUD;

	protected Params params;
	
	public VoxelDetector() {
		super();
	
		initParams();
	}

	/**
	 * Initialize detector parameters.
	 */
	private void initParams() {
		params = new Params();
	}
	
	/**
	 * Get name of detector. Language variables allow to translate 
	 * the name to different languages.
	 * @see com.torvibex.detection.FeatureDetector#getName()
	 */
	public String getName() {
		return Settings.getLanguage("feature_detection.voxels_from_pointcloud.name", "Voxel Detector");
	}
	
	/**
	 * Get name of the feature.
	 * @see com.torvibex.detection.FeatureDetector#getFeatureName()
	 */
	public String getFeatureName() {
		return Settings.getLanguage("feature_detection.voxels_from_pointcloud.feature_name", "Voxel");
	}
	
	/**
	 * Get name of the features.
	 * @see com.torvibex.detection.FeatureDetector#getFeaturesName()
	 */
	public String getFeaturesName() {
		return Settings.getLanguage("feature_detection.voxels_from_pointcloud.features_name", "Voxels");
	}
	
	/**
	 * Get feature type, must correspond to predefined feature types 
	 * defined in DetectorManager.
	 * @see com.torvibex.detection.FeatureDetector#getFeatureType()
	 * @see com.torvibex.detection.DetectorManager
	 */
	public String getFeatureType() {
		return FEATURE_TYPE;
	}
	
	/**
	 * Get the detection properties for the preference panel.
	 * @see com.torvibex.detection.FeatureDetector#getDetectionPropertyListPreferencePanel()
	 */
	public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel() {
		// Returns whatever Params gives for the measure-function list, which is null.
		return params.getDetectionPropertyListMeasureFunction();
	}
	
	/**
	 * Get the detection properties.
	 * @see com.torvibex.detection.FeatureDetector#getDetectionPropertyList()
	 */
	public DetectionPropertyDefinition[] getDetectionPropertyList() {
		return params.getDetectionPropertyList();
	}
	
	/**
	 * Get the attribute definition.
	 * @see com.torvibex.detection.FeatureDetector#getAttributeDefinitionList(int)
	 */
	public AttributeDefinition[] getAttributeDefinitionList(int spatialType) {
		return VoxelObject.getAttributeDefinitionList();
	}

	public boolean canDetectFeatures(String featureType, String featureMode) {
		// The "automated" and "semi_automated" modes are reported as supported for this feature type.
		if (! Strings.equals(featureType, FEATURE_TYPE))
			return false;
		if (! Strings.equals(featureMode, "automated") && ! Strings.equals(featureMode, "semi_automated"))
			return false;
		return true;
	}
	
	/**
	 * This detector produces results through detectObjects and writes them to a multi set; this
	 * entry point returns no features.
	 */
	@Override
	public ArrayList<DetectedFeature> detectFeatures(
			String featureType, String featureMode,
			ArrayList<I_DataSet> datasets,
			Object detectionFootPrint,
			String sourceCRS,
			Map<String, Object> userDetectionParameters, 
			Map<String, Object> calculationOfMissingValuesParameters, 
			ProgressMonitor progressMonitor) throws Exception {
		// not supported by this detector
		return null;
	}

	public String getIntermediateResults(
			ArrayList<DetectedFeature> detectedFeatures,
			ArrayList<SpatialInformationObject> detectedVectorOutlines,
			ArrayList<SpatialPoint> detectedVectorPoints,
			ArrayList<SpatialLine> detectionAlogrithmLines,
			ArrayList<SpatialArea> detectionAlgorithmAreas) {
		return null;
	}

	public boolean displayProgressbar() {
		return true;
	}

	public ArrayList<AttachmentObject> getAttachments(File resultsMultiSet) {
		return null;
	}

	public ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> detectedFeatures) {
		return null;
	}
	
	/**
	 * Detect voxels for the selected data sets (selection pointers) or,
	 * without data sets, for the point cloud pointers, and write the results.
	 */
	@Override
	public boolean detectObjects(
			String featureType, String featureMode,
			ArrayList<I_DataSet> selectedLocalDataSets,
			Map<String, Object> detectionParameters,
			Map<String, Object> calculationOfMissingValuesParameters,
			ProgressMonitor progressMonitor) throws Exception {
		
		// initialize the detector parameters
		initParams();
		
		// set progressbar
		setProgressMonitor(progressMonitor);
		
		
		// Set detection parameters
		params.setDetectionParameters(detectionParameters);
		
		// create detector
		Detector detector = new Detector(this);
		
		// With data sets, each one in turn becomes the shared point cloud and all selection
		// pointers are clipped against it. A null list instead reads the point cloud pointers from
		// their files, and an empty list runs neither. One Detector serves every data set, so all
		// objects end up in a single result.
		if (selectedLocalDataSets != null) {
			for (int i = 0; i < selectedLocalDataSets.size(); i++) {
				setPointCloudAndLocalCRS(selectedLocalDataSets.get(i).getDataSetName());
				detector.detectVoxelsFromSelectionPointers();
			}
		}
		else {
			detector.detectVoxelsFromPointCloudPointers();
		}
		
		// exit if monitor stopped or canceled
		if (monitorCancel())
			return true;
		
		// Close point cloud
		closePointCloud();
		
		// Finish monitor
		finishTaskMonitorFinal();
		
		// create results
		detector.createMultiSetResults();
	
		// True is returned on cancel as well, but a cancelled run skips closing, finishing the
		// monitor and writing results.
		return true;
	}

	/**
	 * Not supported by this detector.
	 */
	public boolean createSelectionFile(
			I_DataSet selectedLocalDataSet, File resultSelectionFile,
			SpatialBox detectionFootPrint, ViewDefinition baseViewDefinition,
			Map<String, Object> followRoadTrajectoryParameters,
			ProgressMonitor externalProgressMonitor) throws Exception {
		return false;
	}
	
	/**
	 * Not supported by this detector.
	 */
	@Override
	public boolean clearGround(File inputOPCFile, File resultOPCFileName,
			ViewDefinition lpsGpsViewDefinition,
			Map<String, Object> clearGroundParameters,
			ProgressMonitor externalProgressMonitor) throws Exception {
		return false;
	}
	
	/**
	 * Test functionality
	 */
	public static void main(String[] args) throws Exception{
		// Manual test run on sample data. Exit code 0 on success, 1 on any exception.
		try {
			Start.init(args);
			VoxelDetector vd = new VoxelDetector();
		
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			// Add parameters
			String sSelectionName = "D:\\DEV\\55 voxels from pointcloud\\2.1\\sample\\selection_pointers\\point_cloud.opc";
			I_OrbitClient ic_ = OrbitClientFactory.create();
			ic_.open();
			
			I_DataSet selectedDataSet = ic_.openDataSet(sSelectionName);
			ArrayList<I_DataSet> selectedLocalDataSets = new ArrayList<I_DataSet>();
			selectedLocalDataSets.add(selectedDataSet);
			
			// Add pointcloud selection pointer
			PointCloudSelectionPointer csp0 = new PointCloudSelectionPointer("D:\\DEV\\55 voxels from pointcloud\\2.1\\sample\\selection_pointers\\tree_0.ops");
			csp0.addAttribute(FeatureAttributes.AREA_ID_ATTRIBUTE, 55); // arbitrary attribute value
			PointCloudSelectionPointer csp1 = new PointCloudSelectionPointer("D:\\DEV\\55 voxels from pointcloud\\2.1\\sample\\selection_pointers\\tree_1.ops");
			csp1.addAttribute(FeatureAttributes.AREA_ID_ATTRIBUTE, 66); // arbitrary attribute value
			PointCloudSelectionPointer csp2 = new PointCloudSelectionPointer("D:\\DEV\\55 voxels from pointcloud\\2.1\\sample\\selection_pointers\\tree_2.ops");
			csp2.addAttribute(FeatureAttributes.AREA_ID_ATTRIBUTE, 77); // arbitrary attribute value
			
			// Add selection pointers
			map.put("detector.point_cloud_selection_pointers", new PointCloudSelectionPointer[] {csp0, csp1, csp2});
			
			// Add results target filename
			map.put("detector.results_target_filename", "D:\\DEV\\55 voxels from pointcloud\\2.1\\sample\\selection_pointers\\result_2.ovf");
			
			// Calculate voxels
			vd.detectObjects(DetectorManager.FEATURETYPE_VOXEL_FROM_POINTCLOUD, "semi_automated", selectedLocalDataSets, map, null, null);
			
			// exit system
			Start.exit(0);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			Start.exit(1);
		}
	}
}
