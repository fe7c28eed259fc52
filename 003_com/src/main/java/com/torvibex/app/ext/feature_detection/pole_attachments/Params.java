/*
 * Holds the settings of the pole attachments detection and moves them between a property map and
 * the detector. The constructor calls reset() to load defaults, and setDetectionParameters then
 * overwrites fields from a map keyed by the ParamsDefinition strings. Each key is read inside its
 * own try block, so an absent or unreadable entry leaves that field at its earlier value.
 * getDetectionPropertyListMeasureFunction exposes the current field values as editable
 * DetectionPropertyDefinition entries. The fields are protected and read directly by other
 * classes; for example, PoleObjectClassifier reads _pointCloudSelection through
 * detector.detector.params.
 */
package com.torvibex.app.ext.feature_detection.pole_attachments;

import com.torvibex.app.ext.feature_detection.detection.Parameters;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.tool.Numbers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Class containing the algorithm parameters.
 */
public class Params implements Parameters {
	
	/**
	 * Distances listed with unit "m" in the property list; reset gives them 3, 0.3, 1, 5 and 0.2.
	 */
	protected double _searchRadius, _ringWidth, _groundMargin, _topMargin, _proxDist;
	/**
	 * A point count, listed with unit "#" rather than metres.
	 */
	protected int _numpts;
	protected double _poleRadius = 0.5, _poleSlices = 0.3;
	
	/**
	 * Attachment switches; in the property list, the cable and other attachment switches are
	 * declared as dependents of the cable detector switch.
	 */
	protected boolean _getAttachments, _applyCableDetector, _getCableAttachments, _getOtherAttachments;
	
	protected boolean _printPole, _printPoleGround, _printPoleTop;
	
	protected boolean _printAttachments;
	protected boolean _snapAttachmentToPole;
	
	protected boolean _getSelection;
	protected String _targetSelection;
	
	protected boolean _getPointCloud;
	
	protected String _polesPath;
	protected String _targetDirPath, _detectedFeaturesFilePath;
	protected String _attachmentsPerPoleDirPath;
	protected String _attachmentsFileExtension, _cableAttachmentsFileExtension;
	/**
	 * Only reset assigns this flag; setDetectionParameters never reads a key for it.
	 */
	protected boolean _saveAttachmentsAllInOne;
	
	/**
	 * Stay null until setDetectionParameters parses the classification class strings through
	 * ParametersUtils.
	 */
	protected Integer[] classificationInclude, classificationExclude;
	/**
	 * A blank value is stored as null; PoleObjectClassifier passes this to
	 * OPCFile.openSelectionFile.
	 */
	protected String _pointCloudSelection;
	
	
	/**
	 * Constructor calling the reset function.
	 */
	public Params() {
		// Defaults must be in place before any property map is applied, because
		// setDetectionParameters keeps a field's current value whenever its key fails.
		reset();
	}
	
	

	/**
	 * Sets the detection parameters.
	 */
	@Override
	public void setDetectionParameters(Map<String, Object> properties) {
		
		// Algorithm
		try {
			// If the key is absent, get returns null and toString throws, and the empty catch
			// keeps the previous value (the reset default on a fresh object).
			_searchRadius = Numbers.getDouble(properties.get(ParamsDefinition.SEARCH_RADIUS).toString());
		} catch (Exception e) { }
		try {
			_ringWidth = Numbers.getDouble(properties.get(ParamsDefinition.RING_WIDTH).toString());
		} catch (Exception e) { }
		try {
			_groundMargin = Numbers.getDouble(properties.get(ParamsDefinition.GROUND_MARGIN).toString());
		} catch (Exception e) { }
		try {
			_topMargin = Numbers.getDouble(properties.get(ParamsDefinition.TOP_MARGIN).toString());
		} catch (Exception e) { }
		try {
			_proxDist = Numbers.getDouble(properties.get(ParamsDefinition.PROX_DIST).toString());
		} catch (Exception e) { }
		try {
			// Unlike the double fields, the current value is passed to the parser as its second
			// argument.
			_numpts = Numbers.getInteger(properties.get(ParamsDefinition.NUM_PTS).toString(), _numpts);
		} catch (Exception e) { }
		try {
			_poleRadius = Numbers.getDouble(properties.get(ParamsDefinition.POLE_RADIUS).toString());
		} catch (Exception e) { }
		try {
			_poleSlices = Numbers.getDouble(properties.get(ParamsDefinition.POLE_SLICES).toString());
		} catch (Exception e) { }
		
		try {
			// Booleans follow the same pattern, each passing its current value as the second
			// argument to Numbers.getBoolean.
			_getAttachments = Numbers.getBoolean(properties.get(ParamsDefinition.GET_ATTACHMENTS).toString(), _getAttachments);
		} catch (Exception e) { }
		try {
			_applyCableDetector = Numbers.getBoolean(properties.get(ParamsDefinition.APPLY_CABLE_DETECTOR).toString(), _applyCableDetector);
		} catch (Exception e) { }
		try {
			_getCableAttachments = Numbers.getBoolean(properties.get(ParamsDefinition.GET_CABLE_ATTACHMENTS).toString(), _getCableAttachments);
		} catch (Exception e) { }
		try {
			_getOtherAttachments = Numbers.getBoolean(properties.get(ParamsDefinition.GET_OTHER_ATTACHMENTS).toString(), _getOtherAttachments);
		} catch (Exception e) { }
		
		// Output
		try {
			// Output switches for the pole geometry and its bottom and top.
			_printPole = Numbers.getBoolean(properties.get(ParamsDefinition.PRINT_POLE).toString(), _printPole);
		} catch (Exception e) { }
		try {
			_printPoleGround = Numbers.getBoolean(properties.get(ParamsDefinition.PRINT_POLE_GROUND).toString(), _printPoleGround);
		} catch (Exception e) { }
		try {
			_printPoleTop = Numbers.getBoolean(properties.get(ParamsDefinition.PRINT_POLE_TOP).toString(), _printPoleTop);
		} catch (Exception e) { }
		
		try {
			_printAttachments = Numbers.getBoolean(properties.get(ParamsDefinition.PRINT_ATTACHMENTS).toString(), _printAttachments);
		} catch (Exception e) { }
		try {
			// Same handling as the other entries: any exception keeps the previous value.
			_snapAttachmentToPole = Numbers.getBoolean(properties.get(ParamsDefinition.SNAP_ATTACH_TO_POLE).toString(), _snapAttachmentToPole);
		} catch (java.lang.Exception e) { }
		
		try {
			_getSelection = Numbers.getBoolean(properties.get(ParamsDefinition.GET_SELECTION).toString(), _getSelection);
		} catch (Exception e) { }
		try {
			// String entries are stored from toString without any parsing or checks.
			_targetSelection = properties.get(ParamsDefinition.TARGET_SELECTION).toString();
		} catch (Exception e) { }
		try {
			_getPointCloud = Numbers.getBoolean(properties.get(ParamsDefinition.GET_POINT_CLOUD).toString(), _getPointCloud);
		} catch (Exception e) { }
		
		// Inputs / Outputs
		try {
			// Stays null after reset unless the map supplies this key.
			_polesPath = properties.get(ParamsDefinition.POLES_PATH).toString();
		} catch (Exception e) { }
		
		try {
			_targetDirPath = properties.get(ParamsDefinition.TARGET_DIR_PATH).toString();
		} catch (Exception e) { }
		try {
			// The key used here is also the value that reset stores as the default file path.
			_detectedFeaturesFilePath = properties.get(ParamsDefinition.DETECTED_FEATURES_FILEPATH).toString();
		} catch (Exception e) { }
		
		try {
			_attachmentsPerPoleDirPath = properties.get(ParamsDefinition.ATTACHMENTS_PER_POLE_DIRPATH).toString();
		} catch (Exception e) { }
		try {
			_attachmentsFileExtension = properties.get(ParamsDefinition.ATTACHMENTS_FILE_EXTENSION).toString();
		} catch (Exception e) { }
		try {
			_cableAttachmentsFileExtension = properties.get(ParamsDefinition.CABLE_ATTACHMENTS_FILE_EXTENSION).toString();
		} catch (Exception e) { }
		
		// Point cloud classification options
		try {
			// Literal keys match ParamsDefinition.CLASSIFICATION_INCLUDE and
			// CLASSIFICATION_EXCLUDE; the text is turned into Integer arrays by ParametersUtils.
			classificationInclude = ParametersUtils.getClassificationClasses(properties.get("detector.classification_classes_include").toString());
		} catch (Exception e) { }
		
		try {
			classificationExclude = ParametersUtils.getClassificationClasses(properties.get("detector.classification_classes_exclude").toString());
		} catch (Exception e) { }
		
		// Parameters to choose the point cloud file
		try {
			_pointCloudSelection = properties.get(ParamsDefinition.POINT_CLOUD_SELECTION).toString();
			// Turning an empty string into null lets later code test for null alone to decide
			// whether there is a point cloud selection.
			if (_pointCloudSelection.isEmpty()) {
				_pointCloudSelection = null;
			}
		}
		catch (Exception e) { }
	}
	
	
	/**
	 * Resets the parameters.
	 */
	@Override
	public void reset() {
		
		// Algorithm parameters
		_searchRadius = 3;
		// Defaults, which are also the values shown in the property list until a map overrides
		// them.
		_ringWidth = 0.3;
		_groundMargin = 1;
		_topMargin = 5;
		_proxDist = 0.2;
		_numpts = 1;
		_poleRadius = 0.5;
		_poleSlices = 0.3;
		
		_getAttachments = true;
		_applyCableDetector = false;
		_getCableAttachments = true;
		_getOtherAttachments = true;
		
		// Output parameters
		_printPole = true;
		_printPoleGround = true;
		_printPoleTop = true;
		
		_printAttachments = true;
		_snapAttachmentToPole = false;
		
		_getSelection = false;
		_targetSelection = null;
		
		_getPointCloud = false;
		
		// Input and outputs
		_polesPath = null;
		
		_targetDirPath = null;
		// Stores the key string "detectedFeatures.ovf" itself as the default file path.
		_detectedFeaturesFilePath = ParamsDefinition.DETECTED_FEATURES_FILEPATH;
		// File and directory defaults come from AttachmentDefinitions constants.
		_attachmentsPerPoleDirPath = AttachmentDefinitions.ATTACHMENTS_PER_POLE_DIRNAME;
		_attachmentsFileExtension = AttachmentDefinitions.ATTACHMENTS_FILE_EXTESION;
		_cableAttachmentsFileExtension = AttachmentDefinitions.CABLE_ATTACHMENTS_FILE_EXTESION;
		_saveAttachmentsAllInOne = false;
		
		// Point cloud classification options
		classificationInclude = null;
		// Null for both classification arrays until setDetectionParameters parses the properties.
		classificationExclude = null;
		
		_pointCloudSelection = null;
		
	}



	/* Not used for the pole attachments detector */
	@Override
	public DetectionPropertyDefinition[] getDetectionPropertyList() {
		// Returns null, so any caller of this list must cope with null; this detector builds its
		// list in getDetectionPropertyListMeasureFunction instead.
		return null;
	}

	
	/**
	 * Creates the property list.
	 */
	@Override
	public DetectionPropertyDefinition[] getDetectionPropertyListMeasureFunction() {
		
		// Entries are added in display order, grouped by "algorithm" and "output", and each
		// carries the current field value.
		List<DetectionPropertyDefinition> list = new ArrayList<DetectionPropertyDefinition>();
		
		// Editable parameters
		// .. Algorithm
		list.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null, ParamsDefinition.SEARCH_RADIUS, "7", _searchRadius, "m", true, false, null, null));
		list.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null, ParamsDefinition.RING_WIDTH, "7", _ringWidth, "m", true, false, null, null));
		list.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null, ParamsDefinition.GROUND_MARGIN, "7", _groundMargin, "m", true, false, null, null));
		list.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null, ParamsDefinition.TOP_MARGIN, "7", _topMargin, "m", true, false, null, null));
		list.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null, ParamsDefinition.PROX_DIST, "7", _proxDist, "m", true, false, null, null));
		// Integer field with its own type code and unit "#".
		list.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null, ParamsDefinition.NUM_PTS, "4", _numpts, "#", true, false, null, null));
		list.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null, ParamsDefinition.POLE_RADIUS, "7", _poleRadius, "m", true, false, null, null));
		list.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null, ParamsDefinition.POLE_SLICES, "7", _poleSlices, "m", true, false, null, null));
		
		list.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null, ParamsDefinition.GET_ATTACHMENTS, "1", _getAttachments, null, true, false, null, null));
		// The trailing array names the keys of the two entries just below, which are the only
		// algorithm entries whose second boolean is true.
		list.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null, ParamsDefinition.APPLY_CABLE_DETECTOR, "1", _applyCableDetector, null, true, false, null, 
				new String[] {ParamsDefinition.GET_CABLE_ATTACHMENTS, ParamsDefinition.GET_OTHER_ATTACHMENTS}));
		list.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null, ParamsDefinition.GET_CABLE_ATTACHMENTS, "1", _getCableAttachments, null, true, true, null, null));
		list.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null, ParamsDefinition.GET_OTHER_ATTACHMENTS, "1", _getOtherAttachments, null, true, true, null, null));
		
		// .. Output
		list.add(new DetectionPropertyDefinition("semi_automated", "output", null, ParamsDefinition.PRINT_POLE, "1", _printPole, null, true, false, null, null));
		list.add(new DetectionPropertyDefinition("semi_automated", "output", null, ParamsDefinition.PRINT_POLE_GROUND, "1", _printPoleGround, null, true, false, null, null));
		list.add(new DetectionPropertyDefinition("semi_automated", "output", null, ParamsDefinition.PRINT_POLE_TOP, "1", _printPoleTop, null, true, false, null, null));
		
		// Links the snap entry below to this one in the same way the cable detector entry links
		// its dependents.
		list.add(new DetectionPropertyDefinition("semi_automated", "output", null, ParamsDefinition.PRINT_ATTACHMENTS, "1", _printAttachments, null, true, false, null, 
				new String[] {ParamsDefinition.SNAP_ATTACH_TO_POLE}));
		list.add(new DetectionPropertyDefinition("semi_automated", "output", null, ParamsDefinition.SNAP_ATTACH_TO_POLE, "1", _snapAttachmentToPole, null, true, true, null, null));
		
		list.add(new DetectionPropertyDefinition("semi_automated", "output", null, ParamsDefinition.GET_SELECTION, "1", _getSelection, null, true, false, null, null));
		list.add(new DetectionPropertyDefinition("semi_automated", "output", null, ParamsDefinition.GET_POINT_CLOUD, "1", _getPointCloud, null, true, false, null, null));
		
		// Point cloud classification options
		list.add(new DetectionPropertyDefinition("semi_automated", "algorithm", "detector.classification_classes_title", "9", null, null, true));
		// The initial value is an empty string rather than classificationInclude, so parsed
		// classes are not shown back in this list.
		list.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null, "detector.classification_classes_include", "104", "", null, true, true, null, null));
		list.add(new DetectionPropertyDefinition("semi_automated", "algorithm", null, "detector.classification_classes_exclude", "104", "", null, true, true, null, null));
		
		// Copies the list into an array of exactly the list's size.
		DetectionPropertyDefinition[] table = new DetectionPropertyDefinition[list.size()];
		list.toArray(table);
		return table;
	}
	
}
