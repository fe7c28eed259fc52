/*
 * Holds the rutting detection settings as mutable fields. The constructor calls reset() to fill in
 * defaults. setDetectionParameters then overwrites fields from a string-keyed map, using the key
 * names in ParamsDefinition. getDetectionPropertyList turns the current values back into
 * DetectionPropertyDefinition rows grouped under "rutting" and "semi_automated". Because the
 * listing reads the fields directly, calling it after setDetectionParameters shows the loaded
 * values, while calling reset() first shows the defaults again.
 */
package com.torvibex.app.ext.feature_detection.rutting;

import com.torvibex.app.ext.feature_detection.detection.Parameters;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.tool.Numbers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Params implements Parameters {

	protected String _trajectoryPath;
	protected String _trajectoryAreasPath;

	protected double _marginRightMin;
	protected double _marginRightMax;
	protected double _marginLeftMin;
	protected double _marginLeftMax;
	protected double _groundOffset;
	protected double _groundThickness;
	
	protected String _targetDirectory; //where to save results
	protected String _targetCRS;
	protected String _extensionDir;

	protected double _winParallel;
	protected double _winPerpend;
	protected int _minNumPtsContext;
	protected Integer _angleOfInterest;
	protected double _trajectorySectionSize;
	protected double _trajectorySectionOverlapSize;
	protected double _gridCellSize;
	protected double _rutting_minAngle;
	protected boolean _saveOPSRutting;
	protected boolean _getClusters;
	protected int _clustering_minNumCells;
	protected int _clustering_minDistance;
	protected boolean _saveOPSPerCluster;
	protected String _areasOfInterestPath;
	protected boolean _saveOPAPerArea;
	protected boolean _saveOPAAllAreas;
	protected boolean _saveOPSPerArea;

	protected Integer[] classificationInclude;
	protected Integer[] classificationExclude;

	
	/**
	 * Starting from reset() gives every field a defined value before any map is applied, so keys
	 * missing from a later map keep these values.
	 */
	public Params(){
		reset();
	}

	/**
	 * Each key is read in its own try block, so one missing or malformed entry does not stop the
	 * rest. A missing key makes get return null, toString then throws NullPointerException, the
	 * catch swallows it and the field keeps its previous value. For example, with
	 * rutting.min_num_pts absent, _minNumPtsContext stays at 10. For integer and boolean fields
	 * the current field value is also passed as the second argument of the Numbers call.
	 */
	@Override
	public void setDetectionParameters(Map<String, Object> parameters) {
		try { this._trajectoryPath = parameters.get(ParamsDefinition.TRAJECTORY_PATH).toString(); }
		catch (Exception e){}
		try { this._trajectoryAreasPath = parameters.get(ParamsDefinition.TRAJECTORY_AREAS_PATH).toString(); }
		catch (Exception e){}
		try { this._marginRightMin = Numbers.getDouble(parameters.get(ParamsDefinition.MARGIN_RIGHT_MIN).toString()); }
		catch (Exception e){}
		try { this._marginRightMax = Numbers.getDouble(parameters.get(ParamsDefinition.MARGIN_RIGHT_MAX).toString()); }
		catch (Exception e){}
		try { this._marginLeftMin = Numbers.getDouble(parameters.get(ParamsDefinition.MARGIN_LEFT_MIN).toString()); }
		catch (Exception e){}
		try { this._marginLeftMax = Numbers.getDouble(parameters.get(ParamsDefinition.MARGIN_LEFT_MAX).toString()); }
		catch (Exception e){}
		try { this._groundOffset = Numbers.getDouble(parameters.get(ParamsDefinition.GROUND_OFFSET).toString()); }
		catch (Exception e){}
		try { this._groundThickness = Numbers.getDouble(parameters.get(ParamsDefinition.GROUND_THICKNESS).toString()); }
		catch (Exception e){}
		try { this._targetDirectory = parameters.get(ParamsDefinition.TARGET_DIRECTORY).toString(); }
		catch (Exception e){}
		try { this._targetCRS = parameters.get(ParamsDefinition.TARGET_CRS).toString(); }
		catch (Exception e){}
		try { this._extensionDir = parameters.get(ParamsDefinition.EXTENSION_DIR).toString(); }
		catch (Exception e){}
		try { this._winParallel = Numbers.getDouble(parameters.get(ParamsDefinition.WIN_PARALLEL).toString()); }
		catch (Exception e){}
		try { this._winPerpend = Numbers.getDouble(parameters.get(ParamsDefinition.WIN_PERPEND).toString()); }
		catch (Exception e){}
		try { this._minNumPtsContext = Numbers.getInteger(parameters.get(ParamsDefinition.MIN_NUM_PTS).toString(), _minNumPtsContext); }
		catch (Exception e){}
		try { this._angleOfInterest = Numbers.getInteger(parameters.get(ParamsDefinition.ANGLE_OF_INTEREST).toString(), _minNumPtsContext); }
		catch (Exception e){}
		try { this._trajectorySectionSize = Numbers.getDouble(parameters.get(ParamsDefinition.TRAJECTORY_SECTION_SIZE).toString()); }
		catch (Exception e){}
		try { this._trajectorySectionOverlapSize = Numbers.getDouble(parameters.get(ParamsDefinition.TRAJECTORY_OVERLAP_SECTION_SIZE).toString()); }
		catch (Exception e){}
		try { this._gridCellSize = Numbers.getDouble(parameters.get(ParamsDefinition.GRID_CELL_SIZE).toString()); }
		catch (Exception e){}
		try { this._rutting_minAngle = Numbers.getDouble(parameters.get(ParamsDefinition.RUTTING_ANGLE_MIN).toString()); }
		catch (Exception e){}
		try { this._saveOPSRutting = Numbers.getBoolean(parameters.get(ParamsDefinition.SAVE_OPS_RUTTING).toString(), _saveOPSRutting); }
		catch (Exception e){}
		try { this._getClusters = Numbers.getBoolean(parameters.get(ParamsDefinition.GET_CLUSTERS).toString(), _getClusters); }
		catch (Exception e){}
		try { this._clustering_minNumCells = Numbers.getInteger(parameters.get(ParamsDefinition.CLUSTERING_MIN_NUM).toString(), _clustering_minNumCells); }
		catch (Exception e){}
		try { this._clustering_minDistance = Numbers.getInteger(parameters.get(ParamsDefinition.CLUSTERING_DIST).toString(), _clustering_minDistance); }
		catch (Exception e){}
		try { this._saveOPSPerCluster = Numbers.getBoolean(parameters.get(ParamsDefinition.SAVE_OPS_PER_CLUSTER).toString(), _saveOPSPerCluster); }
		catch (Exception e){}
		// An empty string is skipped here, so an empty areas path leaves _areasOfInterestPath at
		// its previous value, which is null after reset.
		try { String _path = parameters.get(ParamsDefinition.AREAS_OF_INTEREST_PATH).toString(); if(_path!=null && !_path.isEmpty()) this._areasOfInterestPath=_path; }
		catch (Exception e){}
		try { this._saveOPAPerArea = Numbers.getBoolean(parameters.get(ParamsDefinition.SAVE_OPA_PER_AREA).toString(), _saveOPAPerArea); }
		catch (Exception e){}
		try { this._saveOPAAllAreas = Numbers.getBoolean(parameters.get(ParamsDefinition.SAVE_OPA_ALL_AREAS).toString(), _saveOPAAllAreas); }
		catch (Exception e){}
		try { this._saveOPSPerArea = Numbers.getBoolean(parameters.get(ParamsDefinition.SAVE_OPS_PER_AREA).toString(), _saveOPSPerArea); }
		catch (Exception e){}

		// The class lists use literal keys rather than ParamsDefinition constants. The same
		// literals appear in the semi_automated rows of getDetectionPropertyList, so both places
		// must change together.
		try { this.classificationInclude = ParametersUtils.getClassificationClasses(parameters.get("detector.classification_classes_include").toString()); }
		catch (Exception e){}
		try { this.classificationExclude = ParametersUtils.getClassificationClasses(parameters.get("detector.classification_classes_exclude").toString()); }
		catch (Exception e){}
		
	}


	/**
	 * Leaves both paths, the output directory, the CRS, the extension directory, the areas path
	 * and the class lists null until setDetectionParameters supplies them. Numeric and boolean
	 * fields get the fixed defaults below.
	 */
	@Override
	public void reset() {
		_trajectoryPath = null; //trajectory describing the surveyed paths
		_trajectoryAreasPath = null;
		_marginRightMin = 0; //distance from the trajectory to consider on the right side
		_marginRightMax = 2;
		_marginLeftMin = 0; //distance from the trajectory to consider on the left side
		_marginLeftMax = 2;
		_groundOffset = 0; //distance from the trajectory to consider in height (downwards)
		_groundThickness = 0.5; //thickness of the ground layer to consider
		_targetDirectory = null;	//path of output directory
		_targetCRS = null; //CRS of the output files
		_extensionDir = null;
		
		_winParallel=0.2;
		_winPerpend=0.1;
		_minNumPtsContext=10;
		// This is the same constant that ParamsDefinition.getAnglesOfInterest lists first.
		_angleOfInterest=RuttingClassifier.RUTTING_ANGLE;
		_trajectorySectionSize=5;
		_trajectorySectionOverlapSize=0.2;
		_gridCellSize=0.1;
		_rutting_minAngle=3;
		_saveOPSRutting=false;
		_getClusters=false;
		_clustering_minNumCells=5;
		_clustering_minDistance=2;
		_saveOPSPerCluster=false;
		_areasOfInterestPath=null;
		_saveOPAPerArea=false;
		_saveOPAAllAreas=false;
		_saveOPSPerArea=false;

		classificationInclude=null;
		classificationExclude=null;
	}

	/**
	 * Returns null rather than an empty array, so this class supplies no measure-function
	 * properties.
	 */
	@Override
	public DetectionPropertyDefinition[] getDetectionPropertyListMeasureFunction() {
		return null;
	}

	/**
	 * Builds a fresh list on every call, using the current field values as each row's value.
	 * Trajectory paths, margins, ground offset, target CRS, extension directory and angle of
	 * interest are read by setDetectionParameters but have no row here.
	 */
	@Override
	public DetectionPropertyDefinition[] getDetectionPropertyList() {
		List<DetectionPropertyDefinition> listSemiA = new ArrayList<>();
		String strA = "rutting";
		String strT = "algorithm";
		String strS = "output";
		String strM = "7";
		String strIN = "4";
		String strAblank = "9";
		// strT rows carry algorithm settings and strS rows carry output switches. The field is
		// passed as the value, boxed where primitive, so a row reflects the setting at call time.
		listSemiA.add(new DetectionPropertyDefinition(strA, strT, ParamsDefinition.GROUND_THICKNESS, "7", _groundThickness, "m", true));
		listSemiA.add(new DetectionPropertyDefinition(strA, strT, ParamsDefinition.TARGET_DIRECTORY, strAblank, _targetDirectory, null, false));
		listSemiA.add(new DetectionPropertyDefinition(strA, strT, ParamsDefinition.WIN_PARALLEL, "7", _winParallel, "m", true));
		listSemiA.add(new DetectionPropertyDefinition(strA, strT, ParamsDefinition.WIN_PERPEND, "7", _winPerpend, "m", true));
		listSemiA.add(new DetectionPropertyDefinition(strA, strT, ParamsDefinition.MIN_NUM_PTS, strIN, _minNumPtsContext, "#", true));
		listSemiA.add(new DetectionPropertyDefinition(strA, strT, ParamsDefinition.TRAJECTORY_SECTION_SIZE, strM, _trajectorySectionSize, "m", false));
		listSemiA.add(new DetectionPropertyDefinition(strA, strT, ParamsDefinition.TRAJECTORY_OVERLAP_SECTION_SIZE, strM, _trajectorySectionOverlapSize, "m", false));
		listSemiA.add(new DetectionPropertyDefinition(strA, strT, ParamsDefinition.GRID_CELL_SIZE, strM, _gridCellSize, "m", true));
		listSemiA.add(new DetectionPropertyDefinition(strA, strT, ParamsDefinition.RUTTING_ANGLE_MIN, strM, _rutting_minAngle, "deg", true));
		listSemiA.add(new DetectionPropertyDefinition(strA, strS, ParamsDefinition.SAVE_OPS_RUTTING, "1", _saveOPSRutting, null, true));
		listSemiA.add(new DetectionPropertyDefinition(strA, strT, ParamsDefinition.GET_CLUSTERS, "1", _getClusters, null, true));
		// The clustering and area rows use the longer constructor form, where the key moves to the
		// fourth argument after an extra null.
		listSemiA.add(new DetectionPropertyDefinition(strA, strT, null, ParamsDefinition.CLUSTERING_MIN_NUM, strIN, _clustering_minNumCells, "#", true, true, null, null));
		listSemiA.add(new DetectionPropertyDefinition(strA, strT, null, ParamsDefinition.CLUSTERING_DIST, strIN, _clustering_minDistance, "#", true, true, null, null));
		// This row is keyed by the literal text "Clustering:" and has a null value. It is bound to
		// no field, so setDetectionParameters never reads it back.
		listSemiA.add(new DetectionPropertyDefinition(strA, strS, "Clustering:", strAblank, null, null, true));
		listSemiA.add(new DetectionPropertyDefinition(strA, strS, null, ParamsDefinition.SAVE_OPS_PER_CLUSTER, "1", _saveOPSPerCluster, null, true, true, null, null));
		listSemiA.add(new DetectionPropertyDefinition(strA, strS, null, "Detection by areas of interest:", strAblank, null, null, true));
		listSemiA.add(new DetectionPropertyDefinition(strA, strS, null, ParamsDefinition.AREAS_OF_INTEREST_PATH, strAblank, _areasOfInterestPath, null, false));
		listSemiA.add(new DetectionPropertyDefinition(strA, strS, null, ParamsDefinition.SAVE_OPA_PER_AREA, "1", _saveOPAPerArea, null, true, true, null, null));
		listSemiA.add(new DetectionPropertyDefinition(strA, strS, null, ParamsDefinition.SAVE_OPA_ALL_AREAS, "1", _saveOPAAllAreas, null, true, true, null, null));
		listSemiA.add(new DetectionPropertyDefinition(strA, strS, null, ParamsDefinition.SAVE_OPS_PER_AREA, "1", _saveOPSPerArea, null, true, true, null, null));

		//add semiAutomated classes to consider/exclude
		String strSemiA="semi_automated";
		String strSemiT="algorithm";

		// Rows in the semi_automated group are keyed by literal strings that match the two keys
		// read at the end of setDetectionParameters.
		listSemiA.add(new DetectionPropertyDefinition(strSemiA, strSemiT, "detector.classification_classes_title", strAblank, null, null, true));

		// The value given is the empty string regardless of what classificationInclude or
		// classificationExclude currently hold.
		listSemiA.add(new DetectionPropertyDefinition(strSemiA, strSemiT, null, "detector.classification_classes_include", "104", "", null, true, true, null, null));
		listSemiA.add(new DetectionPropertyDefinition(strSemiA, strSemiT, null, "detector.classification_classes_exclude", "104", "", null, true, true, null, null));

		// Copies the list into an exactly sized array, so each call returns a new array.
		return listSemiA.toArray(new DetectionPropertyDefinition[listSemiA.size()]);
	}
	
	
}
