package com.torvibex.app.ext.feature_detection.ghosts;

import com.torvibex.app.ext.feature_detection.dem.DEMParams;

/**
 * Definition of all data objects used to parametrize the algorithm.
 */
public class ParamsDefinition
{
    //configuration of the DEM creation:
    protected static String PIXEL_SIZE = DEMParams.PIXEL_SIZE;
    /**
     * The DEM keys come from DEMParams at class initialisation, so both classes read the same
     * argument names. None of these fields is final, and any can be reassigned.
     */
    protected static String INVALID_VALUE = DEMParams.INVALID_VALUE;
    protected static String REMOVE_NON_HORIZONTAL = DEMParams.REMOVE_NON_HORIZONTAL; //TODO see if we can use this... it's only for horizontal surfaces
    protected static String NOISE_THICKNESS = DEMParams.NOISE_THICKNESS;
    protected static String REMOVE_CAR_ROOFS = DEMParams.REMOVE_CAR_ROOFS; //TODO see if we need this
    protected static String HORIZONTAL_NEIGHBORHOOD = DEMParams.HORIZONTAL_NEIGHBORHOOD;
    protected static String VERTICAL_NEIGHBORHOOD = DEMParams.VERTICAL_NEIGHBORHOOD;
    protected static String FILL_GAPS = DEMParams.FILL_GAPS; //TODO see if this is relevant for ghosts, or should it be removed
    protected static String VALUE_OF_INTEREST = DEMParams.VALUE_OF_INTEREST;
    protected static String DEM_TARGET_DIRPATH = "detector.dem_dir_path"; //directory to store the DEM (optional)
    /**
     * Only the file name of the computed DEM, kept apart from the directory key above.
     */
    public static String demTargetFileName = "pointcloud_dem.omi"; //name to give to the OMI file containing the computed DEM
    //configuration of the input DEM file:
    protected static String DEM_FILE_PATH = "detector.dem_file_path";
    //configuration of the ground altitude:
    protected static String FIXED_GROUND_HEIGHT = "detector.fixed_ground_height";
    //configuration of the search of ghost streets:
    protected static String GROUND_OFFSET_MIN = "detector.ground_margin";
    /**
     * GROUND_OFFSET_MIN above uses the key "detector.ground_margin", not a name matching the
     * constant. Arguments are looked up by these strings, so changing one changes which argument
     * is read.
     */
    protected static String GROUND_OFFSET_MAX = "detector.ground_offset_max";

}
