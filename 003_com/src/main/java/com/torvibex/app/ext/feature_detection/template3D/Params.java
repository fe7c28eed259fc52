/*
 * Keeps the settings for template-based 3D feature detection and moves them between three forms:
 * fields, a property-definition list and a key/value map. The constructor calls reset, so every
 * instance starts from the defaults. getDetectionPropertyList exposes the current values under
 * fixed keys, and setDetectionParameters reads the same keys back. getParameters builds such a map
 * from command arguments, so its output can be passed straight to setDetectionParameters.
 */
package com.torvibex.app.ext.feature_detection.template3D;

import com.torvibex.app.ext.feature_detection.detection.Parameters;
import com.torvibex.app.ext.feature_detection.math_tools.Percents;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.argument.Arguments;

import java.util.Map;
import java.util.TreeMap;

public class Params implements Parameters {

	/**
	 * Null after reset, and only replaced by a non-empty string from setDetectionParameters.
	 */
	protected String _templatesDir;
	protected String _resultsDir;
	protected double _searchDistance;
	/**
	 * Length of the line pieces that Projection.reposition walks when it estimates translations;
	 * _lineUnit sets the piece length for the final scoring in calculateFinalMatch.
	 */
	protected double _stepLine;
	/**
	 * Width of the band beyond half a line's tolerance in which calculateFinalMatch counts points
	 * as outside the line.
	 */
	protected double _vicinity;
	protected double _lineUnit;
	/**
	 * Point-count threshold per line piece: scoring uses n_in >= _nMinUnit and n_out < _nMinUnit,
	 * while translation filtering needs strictly more than _nMinUnit.
	 */
	protected int _nMinUnit;
	/**
	 * Upper bound of the rotation sweep in reposition, whose increment is _stepAngle1; with
	 * defaults 20 and 3 the angles tried are 0, 3, ..., 18.
	 */
	protected double _stepAngle0;
	protected double _stepAngle1;
	/**
	 * Kept in the form Percents.convertFromPercent yields, and shown through convertToPercent, so
	 * the list and the setter round-trip.
	 */
	protected double _minMatchIN;
	protected double _minMatchOUT;

	protected String _detected_features_ovfpath;

	protected boolean _create_selection_allfeatures;
	protected String _selection_allfeatures_opspath;

	protected boolean _create_selection_perfeature;
	protected String _selection_perfeature_dirpath;
	
	public Params() {
		reset();
	}

        /**
         * There are no measure-function properties, so callers receive null rather than an array.
         */
        @Override
	public DetectionPropertyDefinition[] getDetectionPropertyListMeasureFunction() {
		return null;
	}

        @Override
	public DetectionPropertyDefinition[] getDetectionPropertyList() {

		// Each key must match the key that setDetectionParameters reads, or an edited value would
		// not come back. Paths and flags use the long constructor, and the numeric settings use
		// the short one with units m, deg, # or %.
		DetectionPropertyDefinition[] list = {
			new DetectionPropertyDefinition("automated", "algorithm", null, "detector.templates_directory", "9", _templatesDir, null, false, false, null, null),
			new DetectionPropertyDefinition("automated", "algorithm", null, "detectedFeatures.results_target_dirpath", "9", _resultsDir, null, false, false, null, null),

			new DetectionPropertyDefinition("automated", "algorithm", null, "detector.results_path", "9", _detected_features_ovfpath, null, false, false, null, null),

			new DetectionPropertyDefinition("automated", "algorithm", null, "detector.create_ops_all", "1", _create_selection_allfeatures, null, false, false, null, null),
			new DetectionPropertyDefinition("automated", "algorithm", null, "detector.ops_all_path", "9", _selection_allfeatures_opspath, null, false, false, null, null),

			new DetectionPropertyDefinition("automated", "algorithm", null, "detector.create_ops_each", "1", _create_selection_perfeature, null, false, false, null, null),
			new DetectionPropertyDefinition("automated", "algorithm", null, "detector.ops_each_dir_path", "9", _selection_perfeature_dirpath, null, false, false, null, null),

			new DetectionPropertyDefinition("automated", "algorithm", ParamsDefinition.SEARCH_DISTANCE, "7", _searchDistance, "m", true),
			new DetectionPropertyDefinition("automated", "algorithm", ParamsDefinition.STEP_LINE, "7", _stepLine, "m", true),
			new DetectionPropertyDefinition("automated", "algorithm", ParamsDefinition.VICINITY, "7", _vicinity, "m", true),
			new DetectionPropertyDefinition("automated", "algorithm", ParamsDefinition.LINE_UNIT, "7", _lineUnit, "m", true),
			new DetectionPropertyDefinition("automated", "algorithm", ParamsDefinition.N_MIN_UNIT, "4", _nMinUnit, "#", true),
			new DetectionPropertyDefinition("automated", "algorithm", ParamsDefinition.STEP_ANGLE_0, "7", _stepAngle0, "deg", true),
			new DetectionPropertyDefinition("automated", "algorithm", ParamsDefinition.STEP_ANGLE_1, "7", _stepAngle1, "deg", true),
			new DetectionPropertyDefinition("automated", "algorithm", ParamsDefinition.MIN_MATCH_IN, "7", Percents.convertToPercent(_minMatchIN), "%", true),
			new DetectionPropertyDefinition("automated", "algorithm", ParamsDefinition.MIN_MATCH_OUT, "7", Percents.convertToPercent(_minMatchOUT), "%", true)
		};

		return list;
	}

        @Override
	public void setDetectionParameters(Map<String, Object> p) {

		String val;

		// Each key sits in its own try with an empty catch. A missing key (toString on null), a
		// non-String value (failed cast) or a parse failure leaves only that field unchanged, and
		// the remaining keys still apply. Null and empty strings are ignored.
		try { if ((val = (String) p.get("detector.templates_directory")) != null && !val.isEmpty()) _templatesDir = val; } catch (Exception e) {}
		try { if ((val = (String) p.get("detectedFeatures.results_target_dirpath")) != null && !val.isEmpty()) _resultsDir = val; } catch (Exception e) {}

		try { if ((val = (String) p.get("detector.results_path")) != null && !val.isEmpty()) _detected_features_ovfpath = val; } catch (Exception e) {}

		// The current value is passed as the second argument to Numbers.getBoolean, the same
		// pattern used for _nMinUnit.
		try { _create_selection_allfeatures = Numbers.getBoolean(p.get("detector.create_ops_all").toString(), _create_selection_allfeatures); } catch (Exception e) {}
		try { if ((val = (String) p.get("detector.ops_all_path")) != null && !val.isEmpty()) _selection_allfeatures_opspath = val; } catch (Exception e) {}

		try { _create_selection_perfeature = Numbers.getBoolean(p.get("detector.create_ops_each").toString(), _create_selection_perfeature); } catch (Exception e) {}
		try { if ((val = (String) p.get("detector.ops_each_dir_path")) != null && !val.isEmpty()) _selection_perfeature_dirpath = val; } catch (Exception e) {}

		// No fallback is passed here; if the key is absent, p.get returns null, toString throws,
		// and the field keeps its value.
		try { _searchDistance = Numbers.getDouble(p.get(ParamsDefinition.SEARCH_DISTANCE).toString()); } catch (Exception e) {}
		try { _stepLine = Numbers.getDouble(p.get(ParamsDefinition.STEP_LINE).toString()); } catch (Exception e) {}
		try { _vicinity = Numbers.getDouble(p.get(ParamsDefinition.VICINITY).toString()); } catch (Exception e) {}
		try { _lineUnit = Numbers.getDouble(p.get(ParamsDefinition.LINE_UNIT).toString()); } catch (Exception e) {}
		try { _nMinUnit = Numbers.getInteger(p.get(ParamsDefinition.N_MIN_UNIT).toString(), _nMinUnit); } catch (Exception e) {}

		try { _stepAngle0 = Numbers.getDouble(p.get(ParamsDefinition.STEP_ANGLE_0).toString()); } catch (Exception e) {}
		try { _stepAngle1 = Numbers.getDouble(p.get(ParamsDefinition.STEP_ANGLE_1).toString()); } catch (Exception e) {}
		
		// Incoming values are in percent and are converted back to the stored form before being
		// kept.
		try { _minMatchIN = Percents.convertFromPercent(Numbers.getDouble(p.get(ParamsDefinition.MIN_MATCH_IN).toString())); } catch (Exception e) {}
		try { _minMatchOUT = Percents.convertFromPercent(Numbers.getDouble(p.get(ParamsDefinition.MIN_MATCH_OUT).toString())); } catch (Exception e) {}
	}

        @Override
	public void reset() {
		
		// Directories have no default; they stay null until a non-empty value is supplied.
		_templatesDir = null;
		_resultsDir = null;
		
		// Distances are in metres, matching the "m" unit in the property list.
		_searchDistance = 1;
		_stepLine = 0.1;
		_vicinity = 0.2;
		_lineUnit = 0.2;
		_nMinUnit = 3;

		_stepAngle0 = 20;
		_stepAngle1 = 3;

		// Fractions reached through convertFromPercent; the property list shows them after
		// convertToPercent.
		_minMatchIN = 0.7;
		_minMatchOUT = 0.5;

		_detected_features_ovfpath = "detectedFeatures.ovf";

		_create_selection_allfeatures = false;
		_selection_allfeatures_opspath = "detectedFeatures.ops";

		_create_selection_perfeature = false;
		_selection_perfeature_dirpath = "selections";
	}

	/**
	 * Copies only the two directories and the nine template3d keys from the arguments; output
	 * paths and ops flags are not read here. Directories are added only when non-empty.
	 */
	protected static TreeMap<String, Object> getParameters(Arguments arguments) {

		TreeMap<String, Object> p = new TreeMap<String, Object>();

		String val;

		try { if ((val = arguments.getValue("detector.templates_directory")) != null && !val.isEmpty()) p.put("detector.templates_directory", val); } catch (Exception e) {}
		try { if ((val = arguments.getValue("detectedFeatures.results_target_dirpath")) != null && !val.isEmpty()) p.put("detectedFeatures.results_target_dirpath", val); } catch (Exception e) {}

		// The value is put even when getValue returns null; TreeMap accepts null values, and
		// setDetectionParameters then throws on toString and skips that field.
		try { p.put(ParamsDefinition.SEARCH_DISTANCE, arguments.getValue(ParamsDefinition.SEARCH_DISTANCE)); } catch (Exception e) {}
		try { p.put(ParamsDefinition.STEP_LINE, arguments.getValue(ParamsDefinition.STEP_LINE)); } catch (Exception e) {}
		try { p.put(ParamsDefinition.VICINITY, arguments.getValue(ParamsDefinition.VICINITY)); } catch (Exception e) {}
		try { p.put(ParamsDefinition.LINE_UNIT, arguments.getValue(ParamsDefinition.LINE_UNIT)); } catch (Exception e) {}
		try { p.put(ParamsDefinition.N_MIN_UNIT, arguments.getValue(ParamsDefinition.N_MIN_UNIT)); } catch (Exception e) {}

		try { p.put(ParamsDefinition.STEP_ANGLE_0, arguments.getValue(ParamsDefinition.STEP_ANGLE_0)); } catch (Exception e) {}
		try { p.put(ParamsDefinition.STEP_ANGLE_1, arguments.getValue(ParamsDefinition.STEP_ANGLE_1)); } catch (Exception e) {}

		try { p.put(ParamsDefinition.MIN_MATCH_IN, arguments.getValue(ParamsDefinition.MIN_MATCH_IN)); } catch (Exception e) {}
		try { p.put(ParamsDefinition.MIN_MATCH_OUT, arguments.getValue(ParamsDefinition.MIN_MATCH_OUT)); } catch (Exception e) {}

		return p;
	}
}
