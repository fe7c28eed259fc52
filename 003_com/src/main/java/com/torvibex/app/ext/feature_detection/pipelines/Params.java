/*
 * Holds the pipeline detector's tuning values. The constructor calls reset to fill defaults,
 * setDetectionParameters overwrites them from a string-keyed map, and
 * getDetectionPropertyListMeasureFunction turns the current values back into property definitions
 * for a settings panel. Keys come from ParamsDefinition, so reading and publishing use the same
 * names. The match-profile minimum is stored after Percents.convertFromPercent and published
 * through convertToPercent. Fields have no private modifier, so the detector classes in this
 * package read them directly.
 */
package com.torvibex.app.ext.feature_detection.pipelines;

import com.torvibex.app.ext.feature_detection.detection.Parameters;
import com.torvibex.app.ext.feature_detection.math_tools.Percents;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.tool.Numbers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Params implements Parameters {
	/** Parameters of the file definition */
	double searchRadius; 
	double planeThickness; 
	double proxDist;
	double step; 
	boolean fitCircle;
	double matchProfileMin;
	double reposDistMax;
	/**
	 * Read in setDetectionParameters under a shared detector key, but it has no entry in the
	 * published property list.
	 */
	boolean snapMeasurement;
	double arcDistance;
	double inclinationMax;

	/**
	 * Classification class filters; they stay null until a parameter map supplies parseable text
	 * for them.
	 */
	protected Integer[] classificationInclude;
	protected Integer[] classificationExclude;

	/**
	 * Name of a point cloud selection to clip to; empty input is stored as null, so callers test
	 * only for null.
	 */
	protected String _pointCloudSelection;
	
	public Params(){ 
		/** Default initializations */
		reset(); 
	}
	
	@Override
	public DetectionPropertyDefinition[] getDetectionPropertyListMeasureFunction() {
		// Each definition carries the current field value as its default, so the panel shows what
		// was last set; all entries belong to the semi-automated method, and all but the arc
		// distance sit in the algorithm group.
		List<DetectionPropertyDefinition> array = new ArrayList<DetectionPropertyDefinition>();
		array.add(new DetectionPropertyDefinition(PipelineDetector.DETECTIONMETHOD, "algorithm", null, ParamsDefinition.SEARCH_RADIUS, "7", searchRadius, "m", true, false, null, null)); 
		array.add(new DetectionPropertyDefinition(PipelineDetector.DETECTIONMETHOD, "algorithm", null, ParamsDefinition.PLANE_THICKNESS, "7", planeThickness, "m", true, false, null, null)); 
		array.add(new DetectionPropertyDefinition(PipelineDetector.DETECTIONMETHOD, "algorithm", null, ParamsDefinition.PROX_DIST, "7", proxDist, "m", true, false, null, null));
		array.add(new DetectionPropertyDefinition(PipelineDetector.DETECTIONMETHOD, "algorithm", null, ParamsDefinition.STEP, "7", step, "m", true, false, null, null));
		array.add(new DetectionPropertyDefinition(PipelineDetector.DETECTIONMETHOD, "algorithm", null, ParamsDefinition.FIT_CIRCLE, "1", fitCircle, null, true, false, null, null));
		// Shown in percent while the field holds the converted value, mirroring the conversion in
		// setDetectionParameters.
		array.add(new DetectionPropertyDefinition(PipelineDetector.DETECTIONMETHOD, "algorithm", null, ParamsDefinition.MATCH_PROFILE_MIN, "7", Percents.convertToPercent(matchProfileMin), "%", true, false, null, null));
		array.add(new DetectionPropertyDefinition(PipelineDetector.DETECTIONMETHOD, "algorithm", null, ParamsDefinition.REPOS_DIST_MAX, "7", reposDistMax, "m", true, false, null, null));
		array.add(new DetectionPropertyDefinition(PipelineDetector.DETECTIONMETHOD, "output", null, ParamsDefinition.ARC_DISTANCE, "7", arcDistance, "m", true, false, null, null));
		array.add(new DetectionPropertyDefinition(PipelineDetector.DETECTIONMETHOD, "algorithm", null, ParamsDefinition.INCLINATION_MAX, "7", inclinationMax, "deg", true, false, null, null));
		
		// A title entry followed by include and exclude text fields with empty defaults; the
		// current class arrays are not written back into them.
		array.add(new DetectionPropertyDefinition(PipelineDetector.DETECTIONMETHOD, "algorithm", "detector.classification_classes_title", "9", null, null, true));
		array.add(new DetectionPropertyDefinition(PipelineDetector.DETECTIONMETHOD, "algorithm", null, "detector.classification_classes_include", "104", "", null, true, true, null, null));
		array.add(new DetectionPropertyDefinition(PipelineDetector.DETECTIONMETHOD, "algorithm", null, "detector.classification_classes_exclude", "104", "", null, true, true, null, null));

		DetectionPropertyDefinition[] result = new DetectionPropertyDefinition[array.size()];
		array.toArray(result);
		return result;
	}
	@Override
	public DetectionPropertyDefinition[] getDetectionPropertyList() {
		// This detector has no general property list, so callers of getDetectionPropertyList
		// receive null.
		return null;
	}

	@Override
	public void setDetectionParameters(Map<String, Object> parameters) {
		// Each key is read in its own try block. A missing key makes get return null and toString
		// throw, and the catch then leaves only that field at its previous value while the
		// remaining keys still load.
		try { searchRadius = Numbers.getDouble(parameters.get(ParamsDefinition.SEARCH_RADIUS).toString()); } catch (Exception e) { }
		try { planeThickness = Numbers.getDouble(parameters.get(ParamsDefinition.PLANE_THICKNESS).toString()); } catch (Exception e) { }
		try { proxDist = Numbers.getDouble(parameters.get(ParamsDefinition.PROX_DIST).toString()); } catch (Exception e) { }
		try { step = Numbers.getDouble(parameters.get(ParamsDefinition.STEP).toString()); } catch (Exception e) { }
		// Booleans pass the current value to Numbers.getBoolean as the fallback.
		try { fitCircle = Numbers.getBoolean(parameters.get(ParamsDefinition.FIT_CIRCLE).toString(), fitCircle); } catch (Exception e) { }
		// Input is in percent, for example 90 from the test map in PipelineDetector.main, and is
		// converted before it is stored.
		try { matchProfileMin = Percents.convertFromPercent(Numbers.getDouble(parameters.get(ParamsDefinition.MATCH_PROFILE_MIN).toString())); 
		} catch (Exception e) { }
		try { reposDistMax = Numbers.getDouble(parameters.get(ParamsDefinition.REPOS_DIST_MAX).toString()); } catch (Exception e) { }
		try { snapMeasurement = Numbers.getBoolean(parameters.get(ParamsDefinition.SNAP_MEASUREMENT).toString(), snapMeasurement); } catch (Exception e) { }
		try { arcDistance = Numbers.getDouble(parameters.get(ParamsDefinition.ARC_DISTANCE).toString()); } catch (Exception e) { }
		try { inclinationMax = Numbers.getDouble(parameters.get(ParamsDefinition.INCLINATION_MAX).toString()); } catch (Exception e) { }

		try { classificationInclude = ParametersUtils.getClassificationClasses(parameters.get("detector.classification_classes_include").toString()); } catch (Exception e) { }
		try { classificationExclude = ParametersUtils.getClassificationClasses(parameters.get("detector.classification_classes_exclude").toString()); } catch (Exception e) { }

		try { 
			_pointCloudSelection = parameters.get(ParamsDefinition.POINT_CLOUD_SELECTION).toString(); 
			// An empty string is normalised to null, so callers need only one check.
			if(_pointCloudSelection.isEmpty()) { _pointCloudSelection = null; }
		} catch (Exception e) { }
		
	}
	
	@Override
	public void reset(){
		// Applied by the constructor and on every reset. Distances are in metres and the
		// inclination limit is in degrees, matching the units published in the property list.
		searchRadius = 0.5;  
		planeThickness = 0.2;  // max distance of points to a plane which is fitted to row of points
		proxDist = 0.1;
		step = 0.5;
		fitCircle = true;  // check circlefit or not
		matchProfileMin = 0.5;
		reposDistMax = 0.1;   
		snapMeasurement = false;
		arcDistance = 0.5;
		inclinationMax = 180;  

		// Clearing these drops any class filter or selection left from a previous run.
		classificationInclude = null;
		classificationExclude = null;
		_pointCloudSelection = null;
	}
}
