/*
 * Maps each integer measurement mode to a lowercase text code and back, and gives the modes in a
 * fixed display order. The mode constants double as indexes into a 100-slot list that getModeNames
 * fills on first use from the MeasureModeString constants. getCode reads one slot and parseCode
 * scans the slots for a matching code, so both rely on that shared cached list. getSortedList
 * builds a second cached list holding mode numbers as decimal strings, which a caller turns back
 * into codes by parsing each entry and passing it to getCode. No call order is required, since
 * each accessor builds its cache whenever it finds it null.
 */
package com.torvibex.orbitx.uif.viewer.measure2;

import com.torvibex.tool.Strings;

import java.util.ArrayList;
import java.util.Collections;

/**
 * All members are static, so the mappings are used through the class itself rather than through
 * instances.
 */
public class MeasureMode {
    /**
     * Mode values run without gaps from 0 to 80, and each is used directly as a list index by
     * getModeNames, getCode and parseCode. A new mode therefore needs the next free number, a
     * matching MeasureModeString code and a set call in getModeNames. A value of 100 or more would
     * make that set call throw IndexOutOfBoundsException, because the list holds exactly 100
     * slots.
     */
    public static final int MODE_FREE = 0;
    public static final int MODE_POINT = 1;
    public static final int MODE_POINT_HEIGHT = 2;
    public static final int MODE_POINT_DROP = 3;
    public static final int MODE_POINT_DROP_PLANE = 4;
    public static final int MODE_POINT_TO_PLANE = 5;
    public static final int MODE_DISTANCE_REFLINE = 6;
    public static final int MODE_DISTANCE_LINE = 7;
    public static final int MODE_DISTANCE_BASE = 8;
    public static final int MODE_DISTANCE_TRI = 9;
    public static final int MODE_POLYLINE = 10;
    public static final int MODE_AREA_FREE = 11;
    public static final int MODE_AREA_2POINTS_VERTICAL = 12;
    public static final int MODE_AREA_3POINTS_HORIZONTAL = 13;
    public static final int MODE_AREA_3POINTS_VERTICAL = 14;
    public static final int MODE_BOX = 15;
    public static final int MODE_CURVE_3POINTS = 16;
    public static final int MODE_CURVE_4POINTS = 17;
    public static final int MODE_CURVE_1POINT = 18;
    public static final int MODE_CURVE_2POINTS = 19;
    public static final int MODE_DISTANCE_HORIZONTAL = 20;
    public static final int MODE_DISTANCE_VERTICAL = 21;
    public static final int MODE_DISTANCE_PERPENDICULAR = 22;
    public static final int MODE_DISTANCE_VERTICAL_WITH_GROUND = 23;
    public static final int MODE_AREA_3POINTS_VERTICAL_WITH_GROUND = 24;
    public static final int MODE_BOX_WITH_GROUND = 25;
    public static final int MODE_AREA_4POINTS_HORIZONTAL_WITH_GROUND = 26;
    public static final int MODE_AREA_FREE_POINTS_HORIZONTAL_WITH_GROUND = 27;
    public static final int MODE_RIDGE_1POINT = 28;
    public static final int MODE_RIDGE_2POINTS = 29;
    public static final int MODE_RAIL_3POINTS = 30;
    public static final int MODE_ROAD_MARK_2POINTS = 31;
    public static final int MODE_ROAD_MARK_3POINTS = 32;
    public static final int MODE_POLE_ATTACHMENT_1POINT = 33;
    public static final int MODE_CIRCLE_2POINTS_HORIZONTAL = 34;
    public static final int MODE_CIRCLE_3POINTS_HORIZONTAL = 35;
    public static final int MODE_FREE_LINE = 36;
    public static final int MODE_ARC_3POINTS = 37;
    public static final int MODE_FENCE_1POINT = 38;
    public static final int MODE_FENCE_2POINTS = 39;
    public static final int MODE_DISTANCE_PERPENDICULAR_4POINTS = 40;
    public static final int MODE_DISTANCE_PARALLEL_1POINT = 41;
    public static final int MODE_BREAKLINE_1POINT = 42;
    public static final int MODE_BREAKLINE_2POINTS = 43;
    public static final int MODE_CIRCLE_2POINTS_VERTICAL = 44;
    public static final int MODE_CIRCLE_3POINTS_VERTICAL = 45;
    public static final int MODE_LINEAR_REFERENCE_1POINT = 46;
    public static final int MODE_CIRCLE_3POINTS_FREE_PLANE = 47;
    public static final int MODE_MULTIPLE_RIDGE = 48;
    public static final int MODE_MULTIPLE_RIDGE_SNAP = 49;
    public static final int MODE_CIRCLE_3POINTS_FREE_PLANE_CENTER = 50;
    public static final int MODE_MODEL_BOX = 51;
    public static final int MODE_CROSSWALK_2POINTS = 52;
    public static final int MODE_GUARDRAIL_1POINT = 53;
    public static final int MODE_AREA_3POINTS_FREE = 54;
    public static final int MODE_WALL_2POINTS = 55;
    public static final int MODE_PIXEL_3POINTS = 56;
    public static final int MODE_CURVE_HORIZONTAL = 57;
    public static final int MODE_CURVE_FREE_VARYING_SPACING = 58;
    public static final int MODE_CURVE_FREE_FIXED_SPACING = 59;
    public static final int MODE_MULTIPLE_CURVE = 60;
    public static final int MODE_TELCO_OPERATIONS_LINE = 61;
    public static final int MODE_TELCO_OPERATIONS_POINT = 62;
    public static final int MODE_TREE_1POINT = 63;
    public static final int MODE_LIGHT_CONE_1POINT = 64;
    public static final int MODE_RAIL_3POINTS_SNAP = 65;
    public static final int MODE_ANGLE_2LINES = 66;
    public static final int MODE_ANGLE_3POINTS = 67;
    public static final int MODE_BOX_1POINT = 68;
    public static final int MODE_BOX_2POINTS_CENTER = 69;
    public static final int MODE_BOX_2POINTS = 70;
    public static final int MODE_BOX_3POINTS = 71;
    public static final int MODE_BOX_4POINTS = 72;
    public static final int MODE_BOX_1POINT_ZRANGE = 73;
    public static final int MODE_BOX_3POINTS_ZRANGE = 74;
    public static final int MODE_ANTENNA_1POINT = 75;
    public static final int MODE_ROOFTOP_1POINT = 76;
    public static final int MODE_MULTIPLE_PIPELINE = 77;
    public static final int MODE_MULTIPLE_PIPELINE_SNAP = 78;
    public static final int MODE_TRAFFIC_SIGN_1POINT = 79;
    /**
     * This is the highest value, so slots 81 to 99 of the mode-name list stay null.
     */
    public static final int MODE_POLE_1POINT = 80;

    /**
     * Cache for getSortedList. It is null until the first call, after which the same list object
     * goes to every caller.
     */
    private static ArrayList<String> sortedList = null;
    /**
     * Cache for getModeNames: a 100-element list whose index is the mode number and whose element
     * is that mode's code, or null for numbers with no mode.
     */
    private static ArrayList<String> modeNames = null;
    /**
     * Fills the list only while the field is null, so the set calls run once and later calls get
     * the same instance; getCode and parseCode both read through it.
     */
    private static ArrayList<String> getModeNames() {
        if (modeNames == null) {
            // pre-sized with nulls so each mode can be set at its own index
            modeNames = new ArrayList<String>(Collections.nCopies(100, (String) null));
            // Each set writes one mode's code at the index equal to its constant. Index and code
            // must stay paired, because parseCode returns the index where it finds a code.
            modeNames.set(MODE_FREE, MeasureModeString.MODE_FREE);
            modeNames.set(MODE_POINT, MeasureModeString.MODE_POINT);
            modeNames.set(MODE_POINT_HEIGHT, MeasureModeString.MODE_POINT_HEIGHT);
            modeNames.set(MODE_POINT_DROP, MeasureModeString.MODE_POINT_DROP);
            modeNames.set(MODE_POINT_DROP_PLANE, MeasureModeString.MODE_POINT_DROP_PLANE);
            modeNames.set(MODE_POINT_TO_PLANE, MeasureModeString.MODE_POINT_TO_PLANE);
            modeNames.set(MODE_DISTANCE_REFLINE, MeasureModeString.MODE_DISTANCE_REFLINE);
            modeNames.set(MODE_DISTANCE_LINE, MeasureModeString.MODE_DISTANCE_LINE);
            modeNames.set(MODE_DISTANCE_BASE, MeasureModeString.MODE_DISTANCE_BASE);
            modeNames.set(MODE_DISTANCE_TRI, MeasureModeString.MODE_DISTANCE_TRI);
            // MODE_POLYLINE is paired with MeasureModeString.MODE_DISTANCE_POLYLINE, so
            // getCode(10) returns "distance_polyline".
            modeNames.set(MODE_POLYLINE, MeasureModeString.MODE_DISTANCE_POLYLINE);
            modeNames.set(MODE_AREA_FREE, MeasureModeString.MODE_AREA_FREE);
            modeNames.set(MODE_AREA_2POINTS_VERTICAL, MeasureModeString.MODE_AREA_2POINTS_VERTICAL);
            modeNames.set(MODE_AREA_3POINTS_HORIZONTAL, MeasureModeString.MODE_AREA_3POINTS_HORIZONTAL);
            modeNames.set(MODE_AREA_3POINTS_VERTICAL, MeasureModeString.MODE_AREA_3POINTS_VERTICAL);
            // MODE_BOX uses code "volume", so getCode(15) returns "volume" and parseCode("volume")
            // returns 15.
            modeNames.set(MODE_BOX, MeasureModeString.MODE_BOX);
            modeNames.set(MODE_CURVE_3POINTS, MeasureModeString.MODE_CURVE_3POINTS);
            modeNames.set(MODE_CURVE_4POINTS, MeasureModeString.MODE_CURVE_4POINTS);
            // The string constant here is MODE_CURVE_1POINTS, giving code "curve_1points" for mode
            // 18.
            modeNames.set(MODE_CURVE_1POINT, MeasureModeString.MODE_CURVE_1POINTS);
            modeNames.set(MODE_CURVE_2POINTS, MeasureModeString.MODE_CURVE_2POINTS);
            modeNames.set(MODE_DISTANCE_HORIZONTAL, MeasureModeString.MODE_DISTANCE_HORIZONTAL);
            modeNames.set(MODE_DISTANCE_VERTICAL, MeasureModeString.MODE_DISTANCE_VERTICAL);
            modeNames.set(MODE_DISTANCE_PERPENDICULAR, MeasureModeString.MODE_DISTANCE_PERPENDICULAR);
            modeNames.set(MODE_DISTANCE_VERTICAL_WITH_GROUND, MeasureModeString.MODE_DISTANCE_VERTICAL_WITH_GROUND);
            modeNames.set(MODE_AREA_3POINTS_VERTICAL_WITH_GROUND, MeasureModeString.MODE_AREA_3POINTS_VERTICAL_WITH_GROUND);
            modeNames.set(MODE_BOX_WITH_GROUND, MeasureModeString.MODE_BOX_WITH_GROUND);
            modeNames.set(MODE_AREA_4POINTS_HORIZONTAL_WITH_GROUND, MeasureModeString.MODE_AREA_4POINTS_HORIZONTAL_WITH_GROUND);
            modeNames.set(MODE_AREA_FREE_POINTS_HORIZONTAL_WITH_GROUND, MeasureModeString.MODE_AREA_FREE_POINTS_HORIZONTAL_WITH_GROUND);
            modeNames.set(MODE_RIDGE_1POINT, MeasureModeString.MODE_RIDGE_1POINT);
            modeNames.set(MODE_RIDGE_2POINTS, MeasureModeString.MODE_RIDGE_2POINTS);
            modeNames.set(MODE_RAIL_3POINTS, MeasureModeString.MODE_RAIL_3POINTS);
            modeNames.set(MODE_ROAD_MARK_2POINTS, MeasureModeString.MODE_ROAD_MARK_2POINTS);
            modeNames.set(MODE_ROAD_MARK_3POINTS, MeasureModeString.MODE_ROAD_MARK_3POINTS);
            modeNames.set(MODE_POLE_ATTACHMENT_1POINT, MeasureModeString.MODE_POLE_ATTACHMENT_1POINT);
            modeNames.set(MODE_CIRCLE_2POINTS_HORIZONTAL, MeasureModeString.MODE_CIRCLE_2POINTS_HORIZONTAL);
            modeNames.set(MODE_CIRCLE_3POINTS_HORIZONTAL, MeasureModeString.MODE_CIRCLE_3POINTS_HORIZONTAL);
            modeNames.set(MODE_FREE_LINE, MeasureModeString.MODE_FREE_LINE);
            modeNames.set(MODE_ARC_3POINTS, MeasureModeString.MODE_ARC_3POINTS);
            modeNames.set(MODE_FENCE_1POINT, MeasureModeString.MODE_FENCE_1POINT);
            modeNames.set(MODE_FENCE_2POINTS, MeasureModeString.MODE_FENCE_2POINTS);
            modeNames.set(MODE_DISTANCE_PERPENDICULAR_4POINTS, MeasureModeString.MODE_DISTANCE_PERPENDICULAR_4POINTS);
            modeNames.set(MODE_DISTANCE_PARALLEL_1POINT, MeasureModeString.MODE_DISTANCE_PARALLEL_1POINT);
            modeNames.set(MODE_BREAKLINE_1POINT, MeasureModeString.MODE_BREAKLINE_1POINT);
            modeNames.set(MODE_BREAKLINE_2POINTS, MeasureModeString.MODE_BREAKLINE_2POINTS);
            modeNames.set(MODE_CIRCLE_2POINTS_VERTICAL, MeasureModeString.MODE_CIRCLE_2POINTS_VERTICAL);
            modeNames.set(MODE_CIRCLE_3POINTS_VERTICAL, MeasureModeString.MODE_CIRCLE_3POINTS_VERTICAL);
            modeNames.set(MODE_LINEAR_REFERENCE_1POINT, MeasureModeString.MODE_LINEAR_REFERENCE_1POINT);
            modeNames.set(MODE_CIRCLE_3POINTS_FREE_PLANE, MeasureModeString.MODE_CIRCLE_3POINTS_FREE_PLANE);
            modeNames.set(MODE_MULTIPLE_RIDGE, MeasureModeString.MODE_MULTIPLE_RIDGE);
            modeNames.set(MODE_MULTIPLE_RIDGE_SNAP, MeasureModeString.MODE_MULTIPLE_RIDGE_SNAP);
            modeNames.set(MODE_CIRCLE_3POINTS_FREE_PLANE_CENTER, MeasureModeString.MODE_CIRCLE_3POINTS_FREE_PLANE_CENTER);
            // Mode 51 gets "volume_box", a different code from mode 15's "volume", so the two
            // resolve to different indexes.
            modeNames.set(MODE_MODEL_BOX, MeasureModeString.MODE_MODEL_BOX);
            modeNames.set(MODE_CROSSWALK_2POINTS, MeasureModeString.MODE_CROSSWALK_2POINTS);
            modeNames.set(MODE_GUARDRAIL_1POINT, MeasureModeString.MODE_GUARDRAIL_1POINT);
            modeNames.set(MODE_AREA_3POINTS_FREE, MeasureModeString.MODE_AREA_3POINTS_FREE);
            modeNames.set(MODE_WALL_2POINTS, MeasureModeString.MODE_WALL_2POINTS);
            modeNames.set(MODE_PIXEL_3POINTS, MeasureModeString.MODE_PIXEL_3POINTS);
            modeNames.set(MODE_CURVE_HORIZONTAL, MeasureModeString.MODE_CURVE_HORIZONTAL);
            modeNames.set(MODE_CURVE_FREE_VARYING_SPACING, MeasureModeString.MODE_CURVE_FREE_VARYING_SPACING);
            modeNames.set(MODE_CURVE_FREE_FIXED_SPACING, MeasureModeString.MODE_CURVE_FREE_FIXED_SPACING);
            modeNames.set(MODE_MULTIPLE_CURVE, MeasureModeString.MODE_MULTIPLE_CURVE);
            modeNames.set(MODE_TELCO_OPERATIONS_LINE, MeasureModeString.MODE_TELCO_OPERATIONS_LINE);
            modeNames.set(MODE_TELCO_OPERATIONS_POINT, MeasureModeString.MODE_TELCO_OPERATIONS_POINT);
            modeNames.set(MODE_TREE_1POINT, MeasureModeString.MODE_TREE_1POINT);
            modeNames.set(MODE_LIGHT_CONE_1POINT, MeasureModeString.MODE_LIGHT_CONE_1POINT);
            modeNames.set(MODE_RAIL_3POINTS_SNAP, MeasureModeString.MODE_RAIL_3POINTS_SNAP);
            modeNames.set(MODE_ANGLE_2LINES, MeasureModeString.MODE_ANGLE_2LINES);
            modeNames.set(MODE_ANGLE_3POINTS, MeasureModeString.MODE_ANGLE_3POINTS);
            // The box variants 68 to 74 all take codes beginning with volume_.
            modeNames.set(MODE_BOX_1POINT, MeasureModeString.MODE_BOX_1POINT);
            modeNames.set(MODE_BOX_2POINTS_CENTER, MeasureModeString.MODE_BOX_2POINTS_CENTER);
            modeNames.set(MODE_BOX_2POINTS, MeasureModeString.MODE_BOX_2POINTS);
            modeNames.set(MODE_BOX_3POINTS, MeasureModeString.MODE_BOX_3POINTS);
            modeNames.set(MODE_BOX_4POINTS, MeasureModeString.MODE_BOX_4POINTS);
            modeNames.set(MODE_BOX_1POINT_ZRANGE, MeasureModeString.MODE_BOX_1POINT_ZRANGE);
            modeNames.set(MODE_BOX_3POINTS_ZRANGE, MeasureModeString.MODE_BOX_3POINTS_ZRANGE);
            modeNames.set(MODE_ANTENNA_1POINT, MeasureModeString.MODE_ANTENNA_1POINT);
            modeNames.set(MODE_ROOFTOP_1POINT, MeasureModeString.MODE_ROOFTOP_1POINT);
            modeNames.set(MODE_MULTIPLE_PIPELINE, MeasureModeString.MODE_MULTIPLE_PIPELINE);
            modeNames.set(MODE_MULTIPLE_PIPELINE_SNAP, MeasureModeString.MODE_MULTIPLE_PIPELINE_SNAP);
            modeNames.set(MODE_TRAFFIC_SIGN_1POINT, MeasureModeString.MODE_TRAFFIC_SIGN_1POINT);
            // Last set call. Any slot not written above keeps the null from nCopies, which getCode
            // returns and parseCode skips.
            modeNames.set(MODE_POLE_1POINT, MeasureModeString.MODE_POLE_1POINT);
        }
        // Returns the cached list itself, so a change made through it is seen by getCode,
        // parseCode and later callers.
        return modeNames;
    }

    /**
     * Returns the code stored at index mode, or null when that slot was never set, as for 81 to
     * 99. A mode below 0 or above 99 makes ArrayList.get throw IndexOutOfBoundsException. Example:
     * getCode(0) returns "free".
     */
    public static String getCode(int mode) {
        if (getModeNames().get(mode) == null) {
            return null;
        } else {
            return getModeNames().get(mode);
        }
    }

    /**
     * Scans slots 0 to 99 in index order and returns the first index whose code matches s through
     * Strings.equalsIgnoreCase. The MeasureModeString codes are all distinct, even ignoring case,
     * so at most one slot can match. Example: "point_height" matches slot 2 and returns
     * MODE_POINT_HEIGHT.
     */
    public static int parseCode(String s) {
        ArrayList<String> list = getModeNames();
        String listName;
        for (int iter=0; iter < list.size(); iter++) {
            listName = list.get(iter);
            // Null slots are skipped before the comparison, so unused indexes never match and
            // Strings.equalsIgnoreCase always gets a real code as its first argument.
            if (listName != null &&
                Strings.equalsIgnoreCase(listName, s)) {
                return iter;
            }
        }
        // Reached when no slot matches, including for any text that is not a known code; the
        // message carries s so the rejected value can be seen.
        throw new RuntimeException("Failed to parse measurement code " + s);
    }

    /**
     * Returns the measurement modes in a fixed sorted order.
     * @return sorted These are indexes and not titles
     */
    public static ArrayList<String> getSortedList() {
        // Built once. The 80 entries cover every mode from 1 to 80 exactly once and leave out
        // MODE_FREE (0), so a menu built from this list has no free entry.
        if (MeasureMode.sortedList == null) {
            // Here 100 is only an initial capacity, unlike the nCopies list in getModeNames, so
            // the list's size equals the number of add calls, 80.
            sortedList = new ArrayList<String>(100);
            // Entries are decimal strings of mode numbers, so a caller converts one with
            // Integer.parseInt and passes it to getCode; for example, "15" gives 15 and then
            // "volume". The order groups related modes rather than following the numbers: the
            // distance block puts 21 before 20, and the box block runs 72, 71, 69, 70, 68.
            sortedList.add("1"); //MODE_POINT
            sortedList.add("2"); //MODE_POINT_HEIGHT
            sortedList.add("3"); //MODE_POINT_DROP
            sortedList.add("4"); //MODE_POINT_DROP_PLANE
            sortedList.add("5"); //MODE_POINT_TO_PLANE
            sortedList.add("33"); //MODE_POLE_ATTACHMENT_1POINT
            sortedList.add("50"); //MODE_CIRCLE_3POINTS_FREE_PLANE_CENTER
            sortedList.add("63"); //MODE_TREE_1POINT
            sortedList.add("64"); //MODE_LIGHT_CONE_1POINT
            sortedList.add("79"); //MODE_TRAFFIC_SIGN_1POINT
            sortedList.add("80"); //MODE_POLE_1POINT
            sortedList.add("66"); //MODE_ANGLE_2LINES
            sortedList.add("67"); //MODE_ANGLE_3POINTS
            sortedList.add("7"); //MODE_DISTANCE_LINE
            sortedList.add("8"); //MODE_DISTANCE_BASE
            sortedList.add("9"); //MODE_DISTANCE_TRI
            sortedList.add("21"); //MODE_DISTANCE_VERTICAL
            sortedList.add("20"); //MODE_DISTANCE_HORIZONTAL
            sortedList.add("22"); //MODE_DISTANCE_PERPENDICULAR
            sortedList.add("40"); //MODE_DISTANCE_PERPENDICULAR_4POINTS
            sortedList.add("41"); //MODE_DISTANCE_PARALLEL_1POINT
            sortedList.add("6"); //MODE_DISTANCE_REFLINE
            sortedList.add("23"); //MODE_DISTANCE_VERTICAL_WITH_GROUND
            sortedList.add("10"); //MODE_POLYLINE
            sortedList.add("28"); //MODE_RIDGE_1POINT
            sortedList.add("29"); //MODE_RIDGE_2POINTS
            sortedList.add("48"); //MODE_MULTIPLE_RIDGE
            sortedList.add("49"); //MODE_MULTIPLE_RIDGE_SNAP
            sortedList.add("30"); //MODE_RAIL_3POINTS
            sortedList.add("65"); //MODE_RAIL_3POINTS_SNAP
            sortedList.add("31"); //MODE_ROAD_MARK_2POINTS
            sortedList.add("32"); //MODE_ROAD_MARK_3POINTS
            sortedList.add("38"); //MODE_FENCE_1POINT
            sortedList.add("39"); //MODE_FENCE_2POINTS
            sortedList.add("55"); //MODE_WALL_2POINTS
            sortedList.add("53"); //MODE_GUARDRAIL_1POINT
            sortedList.add("75"); //MODE_ANTENNA_1POINT
            sortedList.add("36"); //MODE_FREE_LINE
            sortedList.add("37"); //MODE_ARC_3POINTS
            sortedList.add("42"); //MODE_BREAKLINE_1POINT
            sortedList.add("43"); //MODE_BREAKLINE_2POINTS
            sortedList.add("16"); //MODE_CURVE_3POINTS
            sortedList.add("17"); //MODE_CURVE_4POINTS
            sortedList.add("18"); //MODE_CURVE_1POINT
            sortedList.add("19"); //MODE_CURVE_2POINTS
            sortedList.add("57"); //MODE_CURVE_HORIZONTAL;
            sortedList.add("58"); //MODE_CURVE_FREE_VARYING_SPACING;
            sortedList.add("59"); //MODE_CURVE_FREE_FIXED_SPACING;
            sortedList.add("60"); //MODE_MULTIPLE_CURVE;
            sortedList.add("77"); //MODE_MULTIPLE_PIPELINE;
            sortedList.add("78"); //MODE_MULTIPLE_PIPELINE_SNAP;
            sortedList.add("11"); //MODE_AREA_FREE
            sortedList.add("54"); //MODE_AREA_3POINTS_FREE
            sortedList.add("12"); //MODE_AREA_2POINTS_VERTICAL
            sortedList.add("14"); //MODE_AREA_3POINTS_VERTICAL
            sortedList.add("24"); //MODE_AREA_3POINTS_VERTICAL_WITH_GROUND
            sortedList.add("13"); //MODE_AREA_3POINTS_HORIZONTAL
            sortedList.add("26"); //MODE_AREA_4POINTS_HORIZONTAL_WITH_GROUND
            sortedList.add("27"); //MODE_AREA_FREE_POINTS_HORIZONTAL_WITH_GROUND
            sortedList.add("52"); // MODE_CROSSWALK_2POINTS
            sortedList.add("76"); // MODE_ROOFTOP_1POINT
            sortedList.add("47"); // MODE_CIRCLE_3POINTS_FREE_PLANE
            sortedList.add("44"); //MODE_CIRCLE_2POINTS_VERTICAL
            sortedList.add("45"); //MODE_CIRCLE_3POINTS_VERTICAL
            sortedList.add("34"); //MODE_CIRCLE_2POINTS_HORIZONTAL
            sortedList.add("35"); //MODE_CIRCLE_3POINTS_HORIZONTAL
            sortedList.add("15"); //MODE_BOX
            sortedList.add("25"); //MODE_BOX_WITH_GROUND
            sortedList.add("51"); //MODE_MODEL_BOX
            sortedList.add("72"); //MODE_BOX_4POINTS
            sortedList.add("71"); //MODE_BOX_3POINTS
            sortedList.add("69"); //MODE_BOX_2POINTS_CENTER
            sortedList.add("70"); //MODE_BOX_2POINTS
            sortedList.add("68"); //MODE_BOX_1POINT
            sortedList.add("74"); //MODE_BOX_3POINTS_ZRANGE
            sortedList.add("73"); //MODE_BOX_1POINT_ZRANGE
            sortedList.add("46"); //MODE_LINEAR_REFERENCE_1POINT
            sortedList.add("56"); //MODE_PIXEL_3POINTS
            sortedList.add("61"); //MODE_TELCO_OPERATIONS_LINE
            sortedList.add("62"); //MODE_TELCO_OPERATIONS_POINT
      }
      // Returns the cached list object itself, so changes made by one caller are seen by every
      // later caller.
      return sortedList;
    }
}
