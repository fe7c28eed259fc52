/*
 * Holds the settings of the point cloud change detection: output directory and CRS, the second
 * point cloud and area-of-interest paths, section and voxel sizes, change and context thresholds,
 * clustering and output toggles, and classification filters. The constructor runs reset to load
 * defaults. setDetectionParameters then overwrites fields from a string-keyed map, and
 * getDetectionPropertyList reports the current field values back as property definitions.
 * getParameters builds that kind of map from command-line arguments, using the ParamsDefinition
 * keys as argument names, so one key set links the map, the argument names and the property list.
 */
package com.torvibex.app.ext.feature_detection.pointcloud_change;

import com.torvibex.app.ext.feature_detection.detection.Parameters;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.argument.Arguments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Params implements Parameters {
	protected String _targetDirPath;
	protected String _targetCRS;
	protected String _pointCloudPath2;
	protected String _areaOfInterestPath;
	/**
	 * Section edge length, listed with unit "m" in the property list; defaults to 10.
	 */
	protected double _sectionSize;
	/**
	 * Voxel edge length, also listed in "m"; defaults to 1.
	 */
	protected double _voxelSize;
	/**
	 * Point-count threshold, listed with unit "#"; defaults to 20, and the context count below
	 * defaults to 2.
	 */
	protected int _voxelPtsChangeMin;
	protected int _voxelContextMin;
	protected boolean _clusterVoxels;
	/**
	 * Clustering distance counted in voxels, default 3; it only appears in the property list next
	 * to the _clusterVoxels toggle.
	 */
	protected int _clusterDistInVoxels;
	protected boolean _createOPCAddition;
	protected boolean _createOPCSubtraction;
	/**
	 * Filled by ParametersUtils from the include and exclude strings; reset sets both to null and
	 * getParameters never supplies them, so command-line runs leave them null and readers must
	 * handle null.
	 */
	protected Integer[] classificationInclude;
	protected Integer[] classificationExclude;
	/**
	 * Read only from the "detector.extension_directory" key; it has no property entry and no
	 * command-line mapping.
	 */
	protected String _extensionDirectory;
	
	public Params() {
		reset();
	}
	
	@Override
	public DetectionPropertyDefinition[] getDetectionPropertyListMeasureFunction() {
		return null;
	}

	@Override
	public DetectionPropertyDefinition[] getDetectionPropertyList() {
		// Each entry carries the current field value, so calling this after setDetectionParameters
		// shows the values just applied rather than the defaults.
		ArrayList<DetectionPropertyDefinition> list = new ArrayList<DetectionPropertyDefinition>();
		
		//target directory properties
		list.add(new DetectionPropertyDefinition(
				"automated", 
				"algorithm", 
				ParamsDefinition.TARGET_DIR_PATH, 
				"9", 
				_targetDirPath,
				null,
				false));
		
		list.add(new DetectionPropertyDefinition(
				"automated", 
				"algorithm", 
				ParamsDefinition.TARGET_CRS, 
				"9", 
				_targetCRS,
				null,
				false));
				
		//pointCloud2 input properties
		list.add(new DetectionPropertyDefinition(
				"automated", 
				"algorithm", 
				ParamsDefinition.POINT_CLOUD_2_PATH, 
				"9", 
				_pointCloudPath2,
				null,
				false));
		
		list.add(new DetectionPropertyDefinition(
				"automated", 
				"algorithm", 
				ParamsDefinition.AREA_OF_INTEREST_PATH, 
				"9", 
				_areaOfInterestPath,
				null,
				false));
				
		//sections
		list.add(new DetectionPropertyDefinition(
				"automated", 
				"algorithm", 
				ParamsDefinition.SECTION_SIZE, 
				"7", 
				_sectionSize,
				"m",
				false));
		
		//voxel properties
		list.add(new DetectionPropertyDefinition(
				"automated", 
				"algorithm", 
				ParamsDefinition.VOXEL_SIZE, 
				"7", 
				_voxelSize,
				"m",
				true));
		
		list.add(new DetectionPropertyDefinition(
				"automated", 
				"algorithm", 
				ParamsDefinition.VOXEL_PTS_CHANGE_MIN, 
				"4",
				_voxelPtsChangeMin,
				"#",
				true));
		
		list.add(new DetectionPropertyDefinition(
				"automated", 
				"algorithm", 
				ParamsDefinition.VOXEL_CONTEXT_MIN, 
				"4",
				_voxelContextMin,
				"#",
				true));
		
		
		//voxel clustering
		list.add(new DetectionPropertyDefinition(
				"automated", 
				"output", 
				null,
				ParamsDefinition.CLUSTER_VOXELS, 
				"1", 
				_clusterVoxels,
				null,
				true,
				false,
				null,
				new String[] {ParamsDefinition.CLUSTER_DIST_IN_VOXELS}));
		
		// The CLUSTER_VOXELS entry above names this key in its final array argument, tying the
		// distance to that toggle, so renaming the key means updating both entries.
		list.add(new DetectionPropertyDefinition(
				"automated", 
				"output", 
				null,
				ParamsDefinition.CLUSTER_DIST_IN_VOXELS, 
				"4", 
				_clusterDistInVoxels,
				"#",
				true,
				true,
				null,
				null));

		//Output OPC files
		list.add(new DetectionPropertyDefinition(
				"automated", 
				"output", 
				ParamsDefinition.CREATE_OPC_ADDITION, 
				"1", 
				_createOPCAddition,
				null,
				true));

		list.add(new DetectionPropertyDefinition(
				"automated", 
				"output", 
				ParamsDefinition.CREATE_OPC_SUBTRACTION, 
				"1", 
				_createOPCSubtraction,
				null,
				true));

		
		//classification classes
		list.add(new DetectionPropertyDefinition(
				"automated", 
				"algorithm", 
				"detector.classification_classes_title", 
				"9", 
				null,
				null,
				true));
		
		// The classification entries use literal keys rather than ParamsDefinition constants, and
		// setDetectionParameters reads the same literals, so both places must change together;
		// each entry starts from an empty string, not from the current filter array.
		list.add(new DetectionPropertyDefinition(
				"automated", 
				"algorithm", 
				null, 
				"detector.classification_classes_include", 
				"104", 
				"",
				null,
				true,
				true,
				null,
				null));
		
		list.add(new DetectionPropertyDefinition(
				"automated", 
				"algorithm", 
				null, 
				"detector.classification_classes_exclude", 
				"104", 
				"",
				null,
				true,
				true,
				null,
				null));
		
		return list.toArray(new DetectionPropertyDefinition[list.size()]);
	}

	@Override
	public void setDetectionParameters(Map<String, Object> parameters) {
		// Each field is read in its own try block: a missing key gives null, toString throws, the
		// exception is swallowed and the field keeps its current value, so one bad entry never
		// stops the rest from loading.
		try {_targetDirPath = parameters.get(ParamsDefinition.TARGET_DIR_PATH).toString();} catch (Exception e) {}
		try {_targetCRS = parameters.get(ParamsDefinition.TARGET_CRS).toString();} catch (Exception e) {}
		try {_pointCloudPath2 = parameters.get(ParamsDefinition.POINT_CLOUD_2_PATH).toString();} catch (Exception e) {}
		try {_areaOfInterestPath = parameters.get(ParamsDefinition.AREA_OF_INTEREST_PATH).toString();} catch (Exception e) {}
		
		// getDouble gets no fallback argument, unlike the getInteger and getBoolean calls below,
		// which are handed the field's current value as their second argument.
		try {_sectionSize = Numbers.getDouble(parameters.get(ParamsDefinition.SECTION_SIZE).toString());} catch (Exception e) {}
		try {_voxelSize = Numbers.getDouble(parameters.get(ParamsDefinition.VOXEL_SIZE).toString());} catch (Exception e) {}
		try {_voxelPtsChangeMin = Numbers.getInteger(parameters.get(ParamsDefinition.VOXEL_PTS_CHANGE_MIN).toString(), _voxelPtsChangeMin);} catch (Exception e) {}
		try {_voxelContextMin = Numbers.getInteger(parameters.get(ParamsDefinition.VOXEL_CONTEXT_MIN).toString(), _voxelContextMin);} catch (Exception e) {}
		try {_clusterVoxels = Numbers.getBoolean(parameters.get(ParamsDefinition.CLUSTER_VOXELS).toString(), _clusterVoxels);} catch (Exception e) {}
		try {_clusterDistInVoxels = Numbers.getInteger(parameters.get(ParamsDefinition.CLUSTER_DIST_IN_VOXELS).toString(), _clusterDistInVoxels);} catch (Exception e) {}
		try {_createOPCAddition = Numbers.getBoolean(parameters.get(ParamsDefinition.CREATE_OPC_ADDITION).toString(), _createOPCAddition);} catch (Exception e) {}
		try {_createOPCSubtraction = Numbers.getBoolean(parameters.get(ParamsDefinition.CREATE_OPC_SUBTRACTION).toString(), _createOPCSubtraction);} catch (Exception e) {}
		
		try {classificationInclude = ParametersUtils.getClassificationClasses(parameters.get("detector.classification_classes_include").toString());} catch (Exception e) {}
		try {classificationExclude = ParametersUtils.getClassificationClasses(parameters.get("detector.classification_classes_exclude").toString());} catch (Exception e) {}
		try {_extensionDirectory = parameters.get("detector.extension_directory").toString();} catch (Exception e) {}
	}

	/**
	 * Restores the defaults; setDetectionParameters never calls it, so values from an earlier map
	 * stay in place unless reset runs first.
	 */
	@Override
	public void reset() {
		_targetDirPath = null;
		_targetCRS = null;
		_pointCloudPath2 = null;
		_areaOfInterestPath = null;
		_sectionSize = 10;
		_voxelSize = 1;
		_voxelPtsChangeMin = 20;
		_voxelContextMin = 2;
		_clusterVoxels = false;
		_clusterDistInVoxels = 3;
		_createOPCAddition = false;
		_createOPCSubtraction = false;
		classificationInclude = null;
		classificationExclude = null;
		_extensionDirectory = null;
	}
	
	
	/**
	 * Copies only the twelve ParamsDefinition keys from the arguments; the classification filters
	 * and the extension directory are never copied. A key whose lookup throws is left out, and
	 * setDetectionParameters then keeps that field's default.
	 */
	protected static Map<String, Object> getParameters(Arguments args) {
		Map<String, Object> result = new HashMap<String, Object>();

		try {result.put(ParamsDefinition.TARGET_DIR_PATH, args.getValue(ParamsDefinition.TARGET_DIR_PATH));} catch (Exception e) {}
		try {result.put(ParamsDefinition.TARGET_CRS, args.getValue(ParamsDefinition.TARGET_CRS));} catch (Exception e) {}
		try {result.put(ParamsDefinition.POINT_CLOUD_2_PATH, args.getValue(ParamsDefinition.POINT_CLOUD_2_PATH));} catch (Exception e) {}
		try {result.put(ParamsDefinition.AREA_OF_INTEREST_PATH, args.getValue(ParamsDefinition.AREA_OF_INTEREST_PATH));} catch (Exception e) {}
		
		try {result.put(ParamsDefinition.SECTION_SIZE, args.getValue(ParamsDefinition.SECTION_SIZE));} catch (Exception e) {}
		try {result.put(ParamsDefinition.VOXEL_SIZE, args.getValue(ParamsDefinition.VOXEL_SIZE));} catch (Exception e) {}
		try {result.put(ParamsDefinition.VOXEL_PTS_CHANGE_MIN, args.getValue(ParamsDefinition.VOXEL_PTS_CHANGE_MIN));} catch (Exception e) {}
		try {result.put(ParamsDefinition.VOXEL_CONTEXT_MIN, args.getValue(ParamsDefinition.VOXEL_CONTEXT_MIN));} catch (Exception e) {}
		try {result.put(ParamsDefinition.CLUSTER_VOXELS, args.getValue(ParamsDefinition.CLUSTER_VOXELS));} catch (Exception e) {}
		try {result.put(ParamsDefinition.CLUSTER_DIST_IN_VOXELS, args.getValue(ParamsDefinition.CLUSTER_DIST_IN_VOXELS));} catch (Exception e) {}
		try {result.put(ParamsDefinition.CREATE_OPC_ADDITION, args.getValue(ParamsDefinition.CREATE_OPC_ADDITION));} catch (Exception e) {}
		try {result.put(ParamsDefinition.CREATE_OPC_SUBTRACTION, args.getValue(ParamsDefinition.CREATE_OPC_SUBTRACTION));} catch (Exception e) {}

		return result;
	}
	
}
