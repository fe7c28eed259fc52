/*
 * Map keys under which the light cone detection parameters are stored. Params and the main entry
 * points read and write values only through these keys, so a changed string must still match the
 * keys callers put in the map.
 */
package com.torvibex.app.ext.feature_detection.light_cones;

public class ParamsDefinition {

	protected static String LAMP_DIRECTION = "lightconedetector.lamp_direction";
	protected static String LAMP_FOV = "lightconedetector.lamp_aperture";
	protected static String GROUND_SEACH_RADIUS = "lightconedetector.ground_search_radius";
	protected static String VIEW_CELL_SIZE = "lightconedetector.view_cell_size";
	protected static String OFFSET_FROM_LAMP = "lightconedetector.offset_from_lamp";
    
    /**
     * These keys use the detector prefix rather than lightconedetector, unlike the algorithm and
     * colorization keys.
     */
    protected static String GET_SELECTION_PER_FEATURE = "detector.create_ops_each";
    protected static String TARGET_SELECTION_PATH = "detector.ops_path";

    protected static String GET_COLORIZATION = "lightconedetector.get_colorization"; 
    protected static String TARGET_COLORIZATION_PATH = "lightconedetector.target_colorization_path";

    protected static String POINT_CLOUD_SELECTION = "detector.point_cloud_selection";
    
    
}
