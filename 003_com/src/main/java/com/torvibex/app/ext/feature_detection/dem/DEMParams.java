/*
 * Process-wide defaults and parameter keys for DEM creation. The defaults are public mutable
 * statics, so a change made anywhere is seen by every later reader, such as CreateDEMfromTIN when
 * a parameter map lacks a value. The string constants are the keys under which those values are
 * looked up in parameter maps and property definitions.
 */
package com.torvibex.app.ext.feature_detection.dem;

import com.torvibex.detection.FeatureAttributes;
import com.torvibex.tool.layout.ItemHolder;

import java.util.ArrayList;
import java.util.List;

public class DEMParams {
    public static Double sectionSize = 20.0;
    public static double pixelSize = 0.1;
    public static Integer pixelMinPts = 1;
    public static double invalidValue = FeatureAttributes.MISSING_VALUE;

    public static boolean removeNonHorizontal = true;

    public static double noiseThickness = 0.5;

    public static boolean removeCarRoofs = true;
    public static int horizontalNeighborhood = 10;
    public static double verticalNeighborhood = 0.2;

    public static boolean fillGaps = true;

    /**
     * Defaults to the average option among those listed by getValuesOfInterest.
     */
    public static int valueOfInterest = CreateDEM.VALUE_OF_INTEREST_AVERAGE;


    public static String classificationInclude = null;
    public static String classificationExclude = null;


    /**
     * Builds a new list on each call, pairing each CreateDEM value-of-interest constant with its
     * display label in the order average, highest, lowest, median.
     */
    public static List<ItemHolder> getValuesOfInterest() {
        List<ItemHolder> list = new ArrayList<ItemHolder>();
        list.add(new ItemHolder(CreateDEM.VALUE_OF_INTEREST_AVERAGE, "Average Z"));
        list.add(new ItemHolder(CreateDEM.VALUE_OF_INTEREST_HIGHEST, "Highest Z"));
        list.add(new ItemHolder(CreateDEM.VALUE_OF_INTEREST_LOWEST, "Lowest Z"));
        list.add(new ItemHolder(CreateDEM.VALUE_OF_INTEREST_MEDIAN, "Median Z"));
        return list;
    }


    public static String SOURCE_FILE_NAME = "demcreator.source_file_name";
    public static String TARGET_FILE_NAME = "demcreator.target_file_name";
    public static String TARGET_CRS = "detector.results_target_crs";
    public static String SECTION_SIZE = "demcreator.section_size";
    public static String PIXEL_SIZE = "demcreator.pixel_size";
    public static String PIXEL_PTS_MIN = "demcreator.pixel_pts_min";
    public static String INVALID_VALUE = "demcreator.invalid_value";
    public static String REMOVE_NON_HORIZONTAL = "demcreator.remove_non_horizontal";
    public static String NOISE_THICKNESS = "demcreator.noise_thickness";
    public static String HORIZONTAL_NEIGHBORHOOD = "demcreator.horizontal_neighborhood";
    public static String VERTICAL_NEIGHBORHOOD = "demcreator.vertical_neighborhood";
    public static String REMOVE_CAR_ROOFS = "demcreator.remove_car_roofs";
    public static String FILL_GAPS = "demcreator.fill_gaps";
    public static String VALUE_OF_INTEREST = "demcreator.value_of_interest";

}
