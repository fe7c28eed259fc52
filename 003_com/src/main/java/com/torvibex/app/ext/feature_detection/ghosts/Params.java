package com.torvibex.app.ext.feature_detection.ghosts;

import com.torvibex.app.ext.feature_detection.dem.DEMParams;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.tool.argument.Arguments;

import java.util.HashMap;
import java.util.Map;

/**
 * Definition of all data objects used to parametrize the algorithm. Complementarily to ParamsDefinition,
 * this class defines the default values.
 */
public class Params
{
    //configuration of the DEM creation:
    public static double _dem_pixelSize = DEMParams.pixelSize;
    /**
     * Like _dem_pixelSize above, these _dem_* defaults are copied from DEMParams once, when this
     * class is initialised. A later change in DEMParams does not reach them, and assigning them
     * here does not change DEMParams.
     */
    public static double _dem_invalidValue = DEMParams.invalidValue;
    public static boolean _dem_removeNonHorizontal = DEMParams.removeNonHorizontal;
    public static double _dem_noiseThickness = DEMParams.noiseThickness;
    public static boolean _dem_removeCarRoofs = DEMParams.removeCarRoofs;
    public static int _dem_horizontalNeighborhood = DEMParams.horizontalNeighborhood;
    public static double _dem_verticalNeighborhood = DEMParams.verticalNeighborhood;
    public static boolean _dem_fillGaps = DEMParams.fillGaps; //TODO see if specific to ghosts or not
    public static int _dem_valueOfInterest = DEMParams.valueOfInterest;
    /**
     * No DEM target directory by default, so the property list below offers it with a null value.
     */
    public static String _dem_targetDirPath = null;
    //configuration of the input DEM file:
    protected static String _dem_file_path = null;
    //configuration of the ground altitude:
    protected static double _fixedGroundHeight = 0.0;
    //configuration of the search of ghost streets:
    protected static double _groundOffsetMin = 0.1;
    /**
     * The ground search window defaults, labelled in metres in all three property lists below.
     */
    protected static double _groundOffsetMax = 4.0;


    /**
     * Default set of parameters for the algorithm execution, including the parameters used to create a DEM.
     * @return  Array of parameters used in the algorithm.
     */
    public static DetectionPropertyDefinition[] getDetectionPropertyList_FromDEMParameters()
    {
        // Each profile builds a new array from the static values at call time, so assigning a
        // static before this call changes the default that is offered. Only pixel size, noise
        // thickness, both neighbourhoods and the target directory are exposed, and the other
        // _dem_* fields keep their values. The casts box the primitives to Double or Integer.
        DetectionPropertyDefinition[] propDef =
                {
                        //DEM creation:
                        new DetectionPropertyDefinition("automated", "algorithm",  ParamsDefinition.PIXEL_SIZE, "7", (Double)(_dem_pixelSize), "m", true),
                        new DetectionPropertyDefinition("automated", "algorithm",  ParamsDefinition.NOISE_THICKNESS, "7", (Double)(_dem_noiseThickness), "m", true),
                        new DetectionPropertyDefinition("automated", "algorithm",  ParamsDefinition.HORIZONTAL_NEIGHBORHOOD, "7", (Integer)(_dem_horizontalNeighborhood), "px", true),
                        new DetectionPropertyDefinition("automated", "algorithm",  ParamsDefinition.VERTICAL_NEIGHBORHOOD, "7", (Double)(_dem_verticalNeighborhood), "m", true),
                        new DetectionPropertyDefinition("automated", "algorithm",  ParamsDefinition.DEM_TARGET_DIRPATH, "9", _dem_targetDirPath, null, false),
                        //Ground search:
                        new DetectionPropertyDefinition("automated", "algorithm",  ParamsDefinition.GROUND_OFFSET_MIN, "7", (Double)(_groundOffsetMin), "m", true),
                        new DetectionPropertyDefinition("automated", "algorithm",  ParamsDefinition.GROUND_OFFSET_MAX, "7", (Double)(_groundOffsetMax), "m", true),
                        //Input data:
                        new DetectionPropertyDefinition("automated", "algorithm",  null, "detector.classification_classes_include", "104", "", null, true, false, null, null),
                        new DetectionPropertyDefinition("automated", "algorithm",  null, "detector.classification_classes_exclude", "104", "", null, true, false, null, null)
                };
        return propDef;
    }

    /**
     * Default set of parameters for the algorithm execution with an input DEM file.
     * @return  Array of parameters used in the algorithm.
     */
    public static DetectionPropertyDefinition[] getDetectionPropertyList_FromDEMFile()
    {
        // This profile takes an existing DEM through DEM_FILE_PATH instead of the DEM creation
        // settings. Its ground offsets and classification filter entries match the other two
        // profiles.
        DetectionPropertyDefinition[] propDef =
                {
                        new DetectionPropertyDefinition("automated", "algorithm",  ParamsDefinition.DEM_FILE_PATH, "9", _dem_file_path, null, false),
                        //Ground search:
                        new DetectionPropertyDefinition("automated", "algorithm",  ParamsDefinition.GROUND_OFFSET_MIN, "7", (Double)(_groundOffsetMin), "m", true),
                        new DetectionPropertyDefinition("automated", "algorithm",  ParamsDefinition.GROUND_OFFSET_MAX, "7", (Double)(_groundOffsetMax), "m", true),
                        //Input data:
                        new DetectionPropertyDefinition("automated", "algorithm",  null, "detector.classification_classes_include", "104", "", null, true, false, null, null),
                        new DetectionPropertyDefinition("automated", "algorithm",  null, "detector.classification_classes_exclude", "104", "", null, true, false, null, null)
                };
        return propDef;
    }

    /**
     * Default set of parameters for the algorithm execution with a uniform ground height value.
     * @return  Array of parameters used in the algorithm.
     */
    public static DetectionPropertyDefinition[] getDetectionPropertyList_FromFixedGroundHeight()
    {
        // Here a single height replaces any DEM. _fixedGroundHeight defaults to 0.0 and, unlike
        // the offsets, is given without a unit.
        DetectionPropertyDefinition[] propDef =
                {
                        new DetectionPropertyDefinition("automated", "algorithm",  ParamsDefinition.FIXED_GROUND_HEIGHT, "7", (Double)(_fixedGroundHeight), null, true),
                        //Ground search:
                        new DetectionPropertyDefinition("automated", "algorithm",  ParamsDefinition.GROUND_OFFSET_MIN, "7", (Double)(_groundOffsetMin), "m", true),
                        new DetectionPropertyDefinition("automated", "algorithm",  ParamsDefinition.GROUND_OFFSET_MAX, "7", (Double)(_groundOffsetMax), "m", true),
                        //Input data:
                        new DetectionPropertyDefinition("automated", "algorithm",  null, "detector.classification_classes_include", "104", "", null, true, false, null, null),
                        new DetectionPropertyDefinition("automated", "algorithm",  null, "detector.classification_classes_exclude", "104", "", null, true, false, null, null)
                };
        return propDef;
    }

    /**
     * Receives a map containing values from the DEM parametrization.
     * @param arguments     Input arguments, including values used in the parametrization.
     * @return  Map of values assigned to each considered parameter.
     */
    protected static Map<String, Object> getParametersFromDEMParams(Arguments arguments)
    {
        // Each key is read in its own try block so that one unreadable value does not stop the
        // others. A key that fails is left out of the map. A null returned by getValue is stored
        // as a present entry with a null value, which HashMap allows. The classification filters
        // are not read here.
        Map<String, Object> parameters = new HashMap<String, Object>();
        try
        { parameters.put(ParamsDefinition.PIXEL_SIZE, arguments.getValue(ParamsDefinition.PIXEL_SIZE)); }
        catch(Exception e){}
        try
        { parameters.put(ParamsDefinition.NOISE_THICKNESS, arguments.getValue(ParamsDefinition.NOISE_THICKNESS)); }
        catch(Exception e){}
        try
        { parameters.put(ParamsDefinition.HORIZONTAL_NEIGHBORHOOD, arguments.getValue(ParamsDefinition.HORIZONTAL_NEIGHBORHOOD)); }
        catch(Exception e){}
        try
        { parameters.put(ParamsDefinition.VERTICAL_NEIGHBORHOOD, arguments.getValue(ParamsDefinition.VERTICAL_NEIGHBORHOOD)); }
        catch(Exception e){}
        try
        { parameters.put(ParamsDefinition.DEM_TARGET_DIRPATH, arguments.getValue(ParamsDefinition.DEM_TARGET_DIRPATH)); }
        catch(Exception e){}
        try
        { parameters.put(ParamsDefinition.GROUND_OFFSET_MIN, arguments.getValue(ParamsDefinition.GROUND_OFFSET_MIN)); }
        catch(Exception e){}
        try
        { parameters.put(ParamsDefinition.GROUND_OFFSET_MAX, arguments.getValue(ParamsDefinition.GROUND_OFFSET_MAX)); }
        catch(Exception e){}
        return parameters;
    }

    /**
     * Creates the corresponding parameters from the definition of the GUI form or using the Arguments object.
     * @param arguments     Input argument definitions, potentially including values defined via GUI or CLI.
     * @return  Map of values assigned to each considered parameter that could be read.
     */
    protected static Map<String, Object> getParametersFromFixedGroundHeight(Arguments arguments)
    {
        // Same per-key pattern as getParametersFromDEMParams: an absent key means that value could
        // not be read.
        Map<String, Object> parameters = new HashMap<String, Object>();
        //definition of the height to use as the ground:
        try
        { parameters.put(ParamsDefinition.FIXED_GROUND_HEIGHT, arguments.getValue(ParamsDefinition.FIXED_GROUND_HEIGHT)); }
        catch(Exception e){}
        try
        { parameters.put(ParamsDefinition.GROUND_OFFSET_MIN, arguments.getValue(ParamsDefinition.GROUND_OFFSET_MIN)); }
        catch(Exception e){}
        try
        { parameters.put(ParamsDefinition.GROUND_OFFSET_MAX, arguments.getValue(ParamsDefinition.GROUND_OFFSET_MAX)); }
        catch(Exception e){}
        return parameters;
    }

}
