/*
 * Keeps the request and form keys for the ground detector's settings.
 */
package com.torvibex.app.ext.feature_detection.ground;

/**
 * Ground detector parameters.
 */
public class ParamsDefinition {
    /**
     * Params uses each key both to label a form entry and to look up its value in the request map,
     * so a changed string must still match what the form sends back.
     */
    protected static String
            ADVANCED_SETTINGS = "grounddetector.advanced_settings",
            VERTICAL_OFFSET = "grounddetector.vertical_offset",
            GRID_CELL_SIZE = "grounddetector.grid_cell_size",
            DETECT_GROUND_PLANE = "grounddetector.detect_ground_plane",
            GROUND_INCLINATION_MAX = "grounddetector.ground_inclination_max",
            GROUND_THICKNESS = "grounddetector.ground_thickness",
            KEEP_GROUND = "grounddetector.keep_ground",
            DIVIDE_INTO_SECTIONS = "grounddetector.divide_into_sections",
            SECTION_SIZE = "grounddetector.section_size";
}
