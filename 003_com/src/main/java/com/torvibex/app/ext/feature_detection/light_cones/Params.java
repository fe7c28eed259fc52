/*
 * Holds the light cone detection settings, sets them to fixed defaults in reset and overwrites
 * them from a key/value map in setDetectionParameters. Each key is read in its own try block, so a
 * missing or malformed entry leaves only that setting as it was while the others still apply.
 * getParameters builds such a map from command-line arguments.
 * getDetectionPropertyListMeasureFunction exposes the current values as property definitions.
 */
package com.torvibex.app.ext.feature_detection.light_cones;

import com.torvibex.app.ext.feature_detection.detection.Parameters;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.argument.Arguments;

import java.util.Map;
import java.util.TreeMap;

public class Params implements Parameters{

	/**
	 * Light direction.
	 */
	protected OPoint3D _lightDirection;

	/**
	 * Field Of View in degrees.
	 */
	protected double _ligthFOV;

	/**
	 * Ground search radius in meters in XY from the input point.
	 */
	protected double _groundSearchRadius;

	/**
	 * View cell size in meters.
	 */
	protected double _viewCellSize;
	
	/**
	 * Offset starting from actual lamp position to ignore point clouds close to the "light bulb".
	 */
	protected double _offsetFromLamp;
	
	/*
	 * Export each detected object to a point selection file
	 */
	protected boolean _getSelectionPerFeature;
	
	/*
	 * Specifies the full path of the point selection files
	 */
	protected String _targetSelectionPath;

    /*
     * Create and save a point colorization file
     */
    protected boolean _getColorization;
    
    /*
     * Specifies full path of the file to output detected points to
     */
    protected String _targetColorizationPath;
	
	/*
	 * Specifies full path to the point selection file
	 */
	protected String _pointCloudSelection;
    

	/**
	 * Calling reset here means every new instance starts from the same defaults.
	 */
	public Params(){
		reset();
	}

	@Override
	public void setDetectionParameters(Map<String, Object> paramsMap) {
		//Point direction
		try{
			// A value that is not an OPoint3D throws a ClassCastException, which is caught, and a
			// null value is skipped; in both cases the previous direction stays.
			OPoint3D direction = (OPoint3D)paramsMap.get(ParamsDefinition.LAMP_DIRECTION);
			if(direction!=null){
				_lightDirection = direction;
			}
		} catch(Exception e){};

		//Field of view
		try{
			// A missing key makes get return null and toString throw, so the current value stays;
			// a map entry of 70 (Integer) becomes the text "70" and then 70.0.
			_ligthFOV = Numbers.getDouble(paramsMap.get(ParamsDefinition.LAMP_FOV).toString());
		} catch(Exception e){};
		//Ground search radius
		try{
			_groundSearchRadius = Numbers.getDouble(paramsMap.get(ParamsDefinition.GROUND_SEACH_RADIUS).toString());
		} catch(Exception e){};				

		try{
			_viewCellSize = Numbers.getDouble(paramsMap.get(ParamsDefinition.VIEW_CELL_SIZE).toString());
		} catch(Exception e){};								
		
        try{
            _offsetFromLamp = Numbers.getDouble(paramsMap.get(ParamsDefinition.OFFSET_FROM_LAMP).toString());
        } catch(Exception e){};                                 
        
        try{
            // The current value is passed to Numbers.getBoolean along with the text; a missing key
            // still throws on toString and keeps the current value.
            _getSelectionPerFeature = Numbers.getBoolean(paramsMap.get(ParamsDefinition.GET_SELECTION_PER_FEATURE).toString(), _getSelectionPerFeature);
        } catch(Exception e){};                                 

        try{
            // Unlike the numeric settings, a missing key here yields null without an exception, so
            // the path becomes null instead of keeping its earlier value.
            _targetSelectionPath = (String)paramsMap.get(ParamsDefinition.TARGET_SELECTION_PATH);
        } catch(Exception e){};                                 

        try{
            _getColorization = Numbers.getBoolean(paramsMap.get(ParamsDefinition.GET_COLORIZATION).toString(), _getColorization);
        } catch(Exception e){};                                 

        try{
            // As with the selection path, a missing key sets this to null.
            _targetColorizationPath = (String)paramsMap.get(ParamsDefinition.TARGET_COLORIZATION_PATH);
        } catch(Exception e){};                                 

        try{
            // A missing key keeps the previous value, and an empty string is turned into null, so
            // callers see null for "no selection".
            _pointCloudSelection = paramsMap.get(ParamsDefinition.POINT_CLOUD_SELECTION).toString();
            if (_pointCloudSelection.isEmpty()) {
                _pointCloudSelection = null;
            }
        } catch(Exception e){};                                          
        
	}

	@Override
	public void reset() {
		// The default direction points along negative z.
		_lightDirection = new OPoint3D(0, 0, -1, true);
		_ligthFOV = 30;
		_groundSearchRadius = 2;
		_viewCellSize = 0.05;
		_offsetFromLamp = 0.5;
		_getSelectionPerFeature = false;
		_targetSelectionPath = null;
		_getColorization = false;
		_targetColorizationPath = null;
		_pointCloudSelection = null;
	}

	/**
	 * Only the two selection settings and the two colorization settings are copied from the
	 * arguments, under the same keys. A value whose lookup throws is skipped by its catch, and
	 * whatever getValue returns, null included, is stored as it is.
	 */
	protected static TreeMap<String, Object> getParameters(Arguments arguments) {
		TreeMap<String, Object> paramsMap = new TreeMap<String, Object>();		
		
		try{
			paramsMap.put( ParamsDefinition.TARGET_SELECTION_PATH, arguments.getValue(ParamsDefinition.TARGET_SELECTION_PATH) );
		} catch(Exception e){}
		
        try{
            paramsMap.put( ParamsDefinition.GET_SELECTION_PER_FEATURE, arguments.getValue(ParamsDefinition.GET_SELECTION_PER_FEATURE) );
        } catch(Exception e){}
        
        try{
            paramsMap.put( ParamsDefinition.GET_COLORIZATION, arguments.getValue(ParamsDefinition.GET_COLORIZATION) );
        } catch(Exception e){}

        try{
            paramsMap.put( ParamsDefinition.TARGET_COLORIZATION_PATH, arguments.getValue(ParamsDefinition.TARGET_COLORIZATION_PATH) );
        } catch(Exception e){}
		
        return paramsMap;
	}


	@Override
	public DetectionPropertyDefinition[] getDetectionPropertyListMeasureFunction() {
		// The array size of 8 must match the indexes filled below; the colorization path and the
		// point-cloud selection are not listed.
		DetectionPropertyDefinition[] detectionPropertyList = new DetectionPropertyDefinition[8];

		// The type codes and the final flag are passed unchanged to DetectionPropertyDefinition.
		detectionPropertyList[0] = new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.LAMP_DIRECTION,	"OPoint3D", _lightDirection, null, false);
		detectionPropertyList[1] = new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.LAMP_FOV,	"7", (Double)_ligthFOV, null, true);
		detectionPropertyList[2] = new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.GROUND_SEACH_RADIUS, "7", (Double)_groundSearchRadius, null, true);
		detectionPropertyList[3] = new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.VIEW_CELL_SIZE, "7", (Double)_viewCellSize, null, true);
        detectionPropertyList[4] = new DetectionPropertyDefinition("semi_automated", "algorithm", ParamsDefinition.OFFSET_FROM_LAMP, "7", (Double)_offsetFromLamp, null, true);
        
        detectionPropertyList[5] = new DetectionPropertyDefinition("semi_automated", "output", ParamsDefinition.GET_SELECTION_PER_FEATURE, "1", (Boolean)_getSelectionPerFeature, null, true);
        detectionPropertyList[6] = new DetectionPropertyDefinition("semi_automated", "output", ParamsDefinition.TARGET_SELECTION_PATH, "9", _targetSelectionPath, null, false);

        detectionPropertyList[7] = new DetectionPropertyDefinition("semi_automated", "output", ParamsDefinition.GET_COLORIZATION, "1", (Boolean)_getColorization, null, true);
        
		return detectionPropertyList;
	}

	@Override
	public DetectionPropertyDefinition[] getDetectionPropertyList() {
		return null;
	}

}
