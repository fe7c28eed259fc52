/*
 * Holds the settings for one image coverage detection run. The constructor calls reset to load
 * defaults. setDetectionParameters then overwrites fields from a string-keyed map, using the
 * ParamsDefinition keys plus two literal classification keys. getDetectionPropertyList reports the
 * algorithm settings for the "automated" method, with the current values as defaults. Each field
 * is parsed in its own try block, so a missing, null or unparsable entry leaves that field
 * unchanged instead of aborting the whole update.
 */
package com.torvibex.app.ext.feature_detection.image_coverage;

import com.torvibex.app.ext.feature_detection.detection.Parameters;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.tool.Numbers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Params implements Parameters {
	
	/**
	 * Project parameters. 
	 */
	protected String _projectPath;
	
	/**
	 * Areas.
	 */
	protected String _areasOfInterestPath;
	
	/**
	 * Result directory path. 
	 */
	protected String _targetDirPath;
	
	/**
	 * Section size. 
	 */
	protected double _sectionSize;
	
	/**
	 * Voxel size. 
	 */
	protected double _voxelSize;
	
	/**
	 * Max distance to photos. 
	 */
	protected double _maxDistPhotos;
	
	/**
	 * Number of photos to use. 
	 */
	protected int _numberPhotosToUse;
	
	/**
	 * Invalid value. 
	 */
	protected double _invalidValue;
	
	/**
	 * Context distance. 
	 */
	protected double _contextDistance;
	
	/**
	 * Pointcloud pixel size. 
	 */
	protected double _pointcloudPixelSize;
	
	/**
	 * Line distance. 
	 */
	protected double _lineDistance;
	
	/**
	 * Included classes.
	 */
	protected Integer[] classificationInclude;
	
	/**
	 * Excluded classes.
	 */
	protected Integer[] classificationExclude;
	
	
	
	/**
	 * Constructor.
	 */
	public Params() {
		// Initialize
		reset();
	}

	
	@Override
	public DetectionPropertyDefinition[] getDetectionPropertyListMeasureFunction() {
		return null;
	}
	
	/**
	 * Builds ten entries in a fixed order: seven numeric settings, a classification title, and the
	 * include and exclude class lists. Section size and the three paths are read by
	 * setDetectionParameters but not listed here.
	 */
	@Override
	public DetectionPropertyDefinition[] getDetectionPropertyList() {
		// Create list
		List<DetectionPropertyDefinition> list = new ArrayList<DetectionPropertyDefinition>();
		
		// Add properties
		list.add( new DetectionPropertyDefinition(
				"automated","algorithm",null,
				ParamsDefinition.VOXEL_SIZE,"7",_voxelSize,"m",
				true,false,null,null
		) );
		list.add( new DetectionPropertyDefinition(
				"automated","algorithm",null,
				ParamsDefinition.DIST_PHOTOS_MAX,"7",_maxDistPhotos,"m",
				true,false,null,null
		) );
		// Photos-to-use is the only integer setting, and its unit is a count rather than metres.
		list.add( new DetectionPropertyDefinition(
				"automated","algorithm",null,
				ParamsDefinition.PHOTOS_NUM_TO_USE,"4",_numberPhotosToUse,"#",
				true,false,null,null
		) );
		// The invalid value carries no unit.
		list.add( new DetectionPropertyDefinition(
				"automated","algorithm",null,
				ParamsDefinition.INVALID_VALUE,"7",_invalidValue,null,
				true,false,null,null
		) );
		list.add( new DetectionPropertyDefinition(
				"automated","algorithm",null,
				ParamsDefinition.CONTEXT_DISTANCE,"7",_contextDistance,"m",
				true,false,null,null
		) );
		list.add( new DetectionPropertyDefinition(
				"automated","algorithm",null,
				ParamsDefinition.POINTCLOUD_PIXEL_SIZE,"7",_pointcloudPixelSize,"m",
				true,false,null,null
		) );
		list.add( new DetectionPropertyDefinition(
				"automated","algorithm",null,
				ParamsDefinition.LINE_DISTANCE,"7",_lineDistance,"m",
				true,false,null,null
		) );
		// The title entry uses the shorter constructor and carries no value.
		list.add(new DetectionPropertyDefinition(
                "automated","algorithm","detector.classification_classes_title",
                "9",null,null,true
        ));
        // These literal keys must match the ones setDetectionParameters reads, since
        // ParamsDefinition has no constants for them.
        list.add(new DetectionPropertyDefinition(
                "automated","algorithm",null,
                "detector.classification_classes_include","104","",null,true,true,null,null
        ));
        list.add(new DetectionPropertyDefinition(
                "automated","algorithm",null,
                "detector.classification_classes_exclude","104","",null,true,true,null,null
        ));
		
		// Return list
		return list.toArray(new DetectionPropertyDefinition[list.size()]);
	}

	
	/**
	 * Example: for a map with VOXEL_SIZE set to "0.5" and no DIST_PHOTOS_MAX, _voxelSize becomes
	 * 0.5. For the missing key, pars.get returns null, toString throws, the catch swallows it and
	 * _maxDistPhotos stays 50.0. Values go through toString, so a Double such as 200.0 is parsed
	 * from its text "200.0".
	 */
	@Override
	public void setDetectionParameters(Map<String, Object> pars) {
		// Project parameters
		try { _projectPath = pars.get(ParamsDefinition.PROJECT_LOCATION).toString(); } catch (Exception e) {}
		try { _areasOfInterestPath = pars.get(ParamsDefinition.AREAS_PATH).toString(); } catch (Exception e) {}
		try { _targetDirPath = pars.get(ParamsDefinition.TARGET_DIR_PATH).toString(); } catch (Exception e) {}
		
		// Algorithm parameters
		try { _sectionSize = Numbers.getDouble(pars.get(ParamsDefinition.SECTION_SIZE).toString()); } catch (Exception e) {}
		try { _voxelSize = Numbers.getDouble(pars.get(ParamsDefinition.VOXEL_SIZE).toString()); } catch (Exception e) {}
		try { _maxDistPhotos = Numbers.getDouble(pars.get(ParamsDefinition.DIST_PHOTOS_MAX).toString()); } catch (Exception e) {}
		try { _numberPhotosToUse = Numbers.getInteger(pars.get(ParamsDefinition.PHOTOS_NUM_TO_USE).toString(),_numberPhotosToUse); } catch (Exception e) {}
		try { _invalidValue = Numbers.getDouble(pars.get(ParamsDefinition.INVALID_VALUE).toString()); } catch (Exception e) {}
		try { _contextDistance = Numbers.getDouble(pars.get(ParamsDefinition.CONTEXT_DISTANCE).toString()); } catch (Exception e) {}
		try { _pointcloudPixelSize = Numbers.getDouble(pars.get(ParamsDefinition.POINTCLOUD_PIXEL_SIZE).toString()); } catch (Exception e) {}
		try { _lineDistance = Numbers.getDouble(pars.get(ParamsDefinition.LINE_DISTANCE).toString()); } catch (Exception e) {}

        // Classes parameters
        try {
            // If this fails, the earlier class list stays in place, which after reset is null.
            String classes = pars.get("detector.classification_classes_include").toString();
            classificationInclude = ParametersUtils.getClassificationClasses(classes);
        } catch (Exception e) {
        }
        try {
            String classes = pars.get("detector.classification_classes_exclude").toString();
            classificationExclude = ParametersUtils.getClassificationClasses(classes);
        } catch (Exception e) {
        }
	}

	
	/**
	 * Sets every field back to its default; the constructor calls it, so a new Params always
	 * starts from these values.
	 */
	@Override
	public void reset() {

		// Project parameters
		_projectPath = null;
		_areasOfInterestPath = null;
		_targetDirPath = null;
		
		// Algorithm parameters
		_sectionSize = 5.0; // m 
		_voxelSize = 0.3; // m
		_maxDistPhotos = 50.0; // m 
		_numberPhotosToUse = 0; // # 
		_invalidValue = -1.0; // - 
		_contextDistance = 2.0; // m 
		_pointcloudPixelSize = 0.01; // m 
		_lineDistance = 0.03; // m 
		
		// Null class lists mean none were given; they become arrays only when
		// setDetectionParameters parses the classification keys.
		classificationInclude = null;
		classificationExclude = null;
	}
}
