package com.torvibex.app.ext.feature_detection.detection;

import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.tool.Numbers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Feature detection parameter definitions
 * TODO: cleanup
 */
public interface Parameters 
{
	
	
	/* ==============================================
	 * ======= File paths of output components ======		
	 * ============================================== */
	// Default OPC/Voxet filepaths of detector outputs //
	static final String _detected_features_ovfpath = "detectedFeatures.ovf";
	static final String _selection_allfeatures_opspath = "detectedFeatures.ops";
	static final String _selection_perfeature_dirpath = "selections";
	static final String _selection_perfeature_opspath = ".ops";
	static final String _candidates_ovfpath = "candidateFeatures.ovf";
	
	// Standard paths when creating outputs //
	static final String SELECTION_PERFEATURE_DIRPATH = "detector.ops_each_dir_path"; // output directory for selection opses
	
	
	
	/* ========================================================
	 * ======= Property definitional units | attributes ======		
	 * ======================================================== */
	static final String PROPERTY_UNITS_METER="m";
	static final String PROPERTY_UNITS_PERCENT="%"; 
	static final String PROPERTY_UNITS_INTS="#"; 
	static final String PROPERTY_UNITS_DEGREE="deg";
	static final String PROPERTY_UNITS_PIXEL="px";
	static final String PROPERTY_UNITS_SECONDS="sec";

	static final boolean PROPERTY_VISIBLE=true;
	static final boolean PROPERTY_NONVISIBLE=false;
	
	static final boolean INDENT_PARAMETER=true;
	static final boolean DONOT_INDENT_PARAMETER=false;


	
	/* ================================================
	 * ===== Parameters common to all detectors ======		
	 * ================================================ */
	static final String VOXEL_SIZE = "detection_parameters.voxel_size"; // voxel size for object candidate retrieval
	static final String VOXEL_PTS_MIN = "detection_parameters.voxel_pts_min"; // minimum num of points per voxel 
	
	/**
	 * (INSTANCIATION) Initial creation of parameters
	 * Get list of Detector Parameters for UI construction
	 */
	public DetectionPropertyDefinition[] getDetectionPropertyList();
	
	/**
	 * (INSTANCIATION) Get list of Detector Parameters for UI construction
	 */
	public DetectionPropertyDefinition[] getDetectionPropertyListMeasureFunction();
	
	/**
	 * (INSTANCIATION) Initial setting of Detector Parameters
	 */	
	public void setDetectionParameters(Map<String, Object> map);
	
	/**
	 * Reset to defaults
	 */
	public void reset();
	

	
	
	
	/* ==============================================================
	 * ========== Static parameters processing functions ============
	 * ============================================================== */	

	/**
	 * Return integer items from a comma-delimited string list of integer parameters
	 * 
	 * @param classes comma-delimited list of integers
	 * @return the parsed integers, or null if none could be parsed
	 */
	public static int[] getClassesFromString(
			String classes)
	{
		String[] commas;
		// A null or empty string gives null. split never returns null, so that check never fires.
		if (classes == null || classes.isEmpty() || (commas = classes.split(",")) == null || commas.length == 0) return null;
		List<Integer> clist = new ArrayList<Integer>();
		Integer i; 
		for (String c : commas)
		{
			// Each token is trimmed first. A token whose parse throws or yields null is skipped,
			// so one bad entry does not reject the rest of the list.
			try {i = Numbers.parseInteger(c.trim());} catch (Exception ex) {continue;} if (i != null) {clist.add(i);};
		}
		// When every token is rejected, the result is null, never an empty array, so callers must
		// test for null.
		if (clist.isEmpty()) return null;
		int[] class_array = new int[clist.size()];
		// Values are unboxed in input order, and duplicates are kept.
		for (int c = 0; c < class_array.length; c++) class_array[c] = clist.get(c);
		return class_array;
	}

	

}
