/*
 * Holds the hover cursor settings that live only in memory: size bounds, point-cluster parameters,
 * colour and transparency, display toggles and the chosen measurement technique. The constructor
 * seeds every field, mostly from the DEFAULT constants. As a Hover3DPreferences.ChangeListener,
 * the object then has most fields overwritten by each preferencesChanged call. There, two flags,
 * snap and cursorGeometry, are derived from the technique code rather than passed in. Static
 * predicates compare a technique int against the MEASURE_TYPE codes, and getMeasureLabel turns a
 * code into a localized display name.
 */
package com.torvibex.orbitx.uif.viewer.cursor;

import com.torvibex.orbitx.uif.viewport.Hover3DPreferences;
import com.torvibex.tool.setting.Settings;

import java.awt.Color;

// non-persistent properties of the cursor, means visible, minSize...
public final class ViewCursorProperties implements Hover3DPreferences.ChangeListener {

    /**
     * Measurement technique codes are distinct ints from 0 to 9; an int outside that range matches
     * no predicate below and gets an empty label from getMeasureLabel.
     */
    public static final int MEASURE_TYPE_CLOSEST_POINT = 0;
    public static final int MEASURE_TYPE_FLAT_SURFACE_INTERSECTION = 1;
    public static final int MEASURE_TYPE_RIDGES_CORNERS_INTERSECTION = 2;
    public static final int MEASURE_TYPE_DEM_INTERSECTION = 3;
    public static final int MEASURE_TYPE_FORWARD_INTERSECTION = 4;
    public static final int MEASURE_TYPE_REFERENCE_PLANES_INTERSECTION = 5;
    public static final int MEASURE_TYPE_GROUND_SURFACE_INTERSECTION = 6;
    public static final int MEASURE_TYPE_MESH_INTERSECTION = 7;
    public static final int MEASURE_TYPE_FLOATING_MARK = 8;
    public static final int MEASURE_TYPE_3D_MEASUREMENT = 9;

    /**
     * Starting values read by the constructor; the default technique is the 3D measurement code,
     * 9.
     */
    public static final boolean DEFAULT_SHOW_HOVER = true;
    public static final int DEFAULT_MIN_SIZE = 5;
    public static final int DEFAULT_MAX_SIZE = 25;
    public static final double DEFAULT_CLUSTER_GAP_SIZE = 0.1;
    public static final int DEFAULT_MIN_POINT_COUNT = 5;
    public static final double DEFAULT_MIN_CURSOR_DISTANCE = 1.0;
    public static final Color DEFAULT_COLOR = Color.YELLOW;
    public static final double DEFAULT_TRANSPARENCY = 0.6;
    public static final boolean DEFAULT_SHOW_USED_POINTS = false;
    public static final boolean DEFAULT_SHOW_SEARCH_RADIUS = false;
    public static final boolean DEFAULT_SHOW_PLANE_INCLINATION = false;
    public static final boolean DEFAULT_SHOW_POINT_DEVIATION = false;
    public static final int DEFAULT_MEASURE_TECHNIQUE = MEASURE_TYPE_3D_MEASUREMENT;
    public static final boolean DEFAULT_SNAP_TO_RIDGE_OR_CORNER = false;

    // bounds of the hover ---------------------------------------------------

    private boolean visible;

    /**
     * Starts as DEFAULT_SHOW_HOVER and afterwards follows the showHover argument of
     * preferencesChanged.
     */
    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible(boolean v) {
        visible = v;
    }

    private int minimumSize;

    /**
     * Minimum and maximum start at 5 and 25; the setters store whatever they are given.
     */
    public final int getMinimumSize() {
        return minimumSize;
    }

    public final void setMinimumSize(int size) {
        minimumSize = size;
    }

    private int maximumSize;

    public final int getMaximumSize() {
        return maximumSize;
    }

    public final void setMaximumSize(int size) {
        maximumSize = size;
    }

    private double clusterGapSize;

    /**
     * Cluster gap size, minimum point count and minimum cursor distance start at 0.1, 5 and 1.0;
     * this class only stores them and passes them on through the getters.
     */
    public final double getClusterGapSize() {
        return clusterGapSize;
    }

    public final void setClusterGapSize(double size) {
        clusterGapSize = size;
    }

    private int minimumPointCount;

    public final int getMinimumPointCount() {
        return minimumPointCount;
    }

    public final void setMinimumPointCount(int v) {
        minimumPointCount = v;
    }

    private double minimumCursorDistance;

    public final double getMinimumCursorDistance() {
        return minimumCursorDistance;
    }

    public final void setMinimumCursorDistance(double distance) {
        minimumCursorDistance = distance;
    }

    // style of the hover ----------------------------------------------------

    private Color color;

    /**
     * preferencesChanged has no colour parameter, so only the constructor and setColor change this
     * value, and a preference change keeps the current colour.
     */
    public final Color getColor() {
        return color;
    }

    public final void setColor(Color v) {
        color = v;
    }

    private double transparency;

    public final double getTransparency() {
        return transparency;
    }

    public final void setTransparency(double value) {
        transparency = value;
    }

    private boolean showPoints;

    public final boolean getShowPoints() {
        return showPoints;
    }

    public final void setShowPoints(boolean v) {
        showPoints = v;
    }

    private boolean showSearchArea;

    public final boolean getShowSearchArea() {
        return showSearchArea;
    }

    public final void setShowSearchArea(boolean v) {
        showSearchArea = v;
    }

    private boolean snap;

    /**
     * After a preference change this is true only when the technique is the closest-point code, 0;
     * the constructor starts it false, which agrees with the default technique 9.
     */
    public final boolean getSnap() {
        return snap;
    }

    public final void setSnap(boolean v) {
        snap = v;
    }

    private boolean cursorGeometry;

    /**
     * After a preference change this is true only when the technique is the ridges-and-corners
     * code, 2.
     */
    public final boolean getCursorGeometry() {
        return cursorGeometry;
    }

    public final void setCursorGeometry(boolean value) {
        cursorGeometry = value;
    }

    private boolean showPlaneInclination;

    /**
     * The constructor sets this and showPointDeviation to a literal true, not to their DEFAULT
     * constants.
     */
    public final boolean getShowPlaneInclination() {
        return showPlaneInclination;
    }

    public final void setShowPlaneInclination(boolean v) {
        showPlaneInclination = v;
    }

    private boolean showPointDeviation;

    public final boolean getShowPointDeviation() {
        return showPointDeviation;
    }

    public final void setShowPointDeviation(boolean v) {
        showPointDeviation = v;
    }

    private int measureTechnique;
    /**
     * Holds one of the MEASURE_TYPE codes as a plain int; the setter stores any int.
     */
    public final int getMeasureTechnique() {
    	return measureTechnique;
    }

    public final void setMeasureTechnique(int technique) {
    	measureTechnique = technique;
    }
    
    private boolean snapToRidgeOrCorner;
    /**
     * Unlike snap and cursorGeometry, this flag comes straight from its own preference argument
     * and does not depend on the technique.
     */
    public final boolean getSnapToRidgeOrCorner() {
        return snapToRidgeOrCorner;
    }
    public final void setSnapToRidgeOrCorner(boolean ridge) {
    	snapToRidgeOrCorner = ridge;
    }
    
    /**
     * Each predicate is a plain equality test on the code, static so a caller can classify a
     * technique without an instance.
     */
    public static boolean isClosestPoint(int technique) {
    	return technique == MEASURE_TYPE_CLOSEST_POINT;
    }
    public static boolean isFlatSurfaceIntersection(int technique) {
    	return technique == MEASURE_TYPE_FLAT_SURFACE_INTERSECTION;
    }
    public static boolean isRidgesAndCornersIntersection(int technique) {
    	return technique == MEASURE_TYPE_RIDGES_CORNERS_INTERSECTION;
    }
    public static boolean isDEMIntersection(int technique) {
    	return technique == MEASURE_TYPE_DEM_INTERSECTION;
    }
    public static boolean isForwardIntersection(int technique) {
    	return technique == MEASURE_TYPE_FORWARD_INTERSECTION;
    }
    public static boolean isReferencePlanesIntersection(int technique) {
    	return technique == MEASURE_TYPE_REFERENCE_PLANES_INTERSECTION;
    }
    public static boolean isGroundSurfaceIntersection(int technique) {
    	return technique == MEASURE_TYPE_GROUND_SURFACE_INTERSECTION;
    }
    public static boolean isMeshIntersection(int technique) {
    	return technique == MEASURE_TYPE_MESH_INTERSECTION;
    }
    public static boolean isFloatingMark(int technique) {
    	return technique == MEASURE_TYPE_FLOATING_MARK;
    }
    public static boolean is3DMeasurement(int technique) {
    	return technique == MEASURE_TYPE_3D_MEASUREMENT;
    }

    /**
     * Each branch asks Settings.getLanguage for the text under a preference key, passing the
     * English text as its second argument. Because the codes are distinct, the order of the checks
     * does not change the result. For example, 5 fails the first seven tests and gets the
     * reference-planes label; an unknown code such as 12 falls through to the empty string.
     */
    public static String getMeasureLabel(int technique) {
    	if(is3DMeasurement(technique)) {
    		return Settings.getLanguage("torvibex.preferences.hover.3d_measurement","3D Measurement");
    	}
    	if(isMeshIntersection(technique)) {
    		return Settings.getLanguage("torvibex.preferences.hover.mesh_intersection","Mesh Intersection");
    	}
    	if(isClosestPoint(technique)) {
    		return Settings.getLanguage("torvibex.preferences.hover.closest_point","Point Cloud Closest Point");
    	}
    	if(isFlatSurfaceIntersection(technique)) {
    		return Settings.getLanguage("torvibex.preferences.hover.flat_surface_intersection","Point Cloud Flat Surface Intersection");
    	}
    	if(isRidgesAndCornersIntersection(technique)) {
    		return Settings.getLanguage("torvibex.preferences.hover.ridges_corners","Point Cloud Ridges and Corners");
        }
    	if(isDEMIntersection(technique)) {
    		return Settings.getLanguage("torvibex.preferences.hover.dem_intersection","DEM Intersection");
    	}
    	if(isForwardIntersection(technique)) {
    		return Settings.getLanguage("torvibex.preferences.hover.forward_intersection","Forward Intersection");
    	}
    	if(isReferencePlanesIntersection(technique)) {
    		return Settings.getLanguage("torvibex.preferences.hover.reference_planes_intersection","Reference Planes Intersection");
    	}
    	if(isGroundSurfaceIntersection(technique)) {
    		return Settings.getLanguage("torvibex.preferences.hover.ground_surface_intersection","Ground Surface Intersection");
    	}
    	if(isFloatingMark(technique)) {
    		return Settings.getLanguage("torvibex.preferences.hover.floating_mark","Floating Mark");
    	}
    	return "";
    }
    
    /**
     * Fills every field so the getters return usable values before the first preferencesChanged
     * call arrives.
     */
    public ViewCursorProperties() {
        visible = DEFAULT_SHOW_HOVER;

        minimumSize = DEFAULT_MIN_SIZE;
        maximumSize = DEFAULT_MAX_SIZE;

        clusterGapSize = DEFAULT_CLUSTER_GAP_SIZE;
        minimumPointCount = DEFAULT_MIN_POINT_COUNT;
        minimumCursorDistance = DEFAULT_MIN_CURSOR_DISTANCE;

        color = DEFAULT_COLOR;
        transparency = DEFAULT_TRANSPARENCY;

        showPoints = DEFAULT_SHOW_USED_POINTS;
        showSearchArea = DEFAULT_SHOW_SEARCH_RADIUS;

        snap = false;
        cursorGeometry = false;

        // The two display toggles start on.
        showPlaneInclination = true;
        showPointDeviation = true;
        
        measureTechnique = DEFAULT_MEASURE_TECHNIQUE;
        snapToRidgeOrCorner = DEFAULT_SNAP_TO_RIDGE_OR_CORNER;
    }

    /**
     * Stores each argument through its setter and derives the two technique flags. With technique
     * 0, snap becomes true and cursorGeometry false. With technique 2 the two are swapped. With 9,
     * the default, both are false.
     */
    @Override
    public final void preferencesChanged(boolean showHover,
                                         int minimumSize,
                                         int maximumSize,

                                         double clusterGapSize,
                                         int minimumPointCount,
                                         double minimumCursorDistance,

                                         double transparency,
                                         boolean showPoints,
                                         boolean showSearchArea,
                                         boolean showPlaneInclination,
                                         boolean showPointDeviation,
                                         
                                         int measureTechnique,
                                         boolean snapToRidgesAndCorners) {

        setVisible(showHover);

        setMinimumSize(minimumSize);
        setMaximumSize(maximumSize);

        setClusterGapSize(clusterGapSize);
        setMinimumPointCount(minimumPointCount);
        setMinimumCursorDistance(minimumCursorDistance);

        setTransparency(transparency);
        setShowPoints(showPoints);
        setShowSearchArea(showSearchArea);
        setShowPlaneInclination(showPlaneInclination);
        setShowPointDeviation(showPointDeviation);

        // Both flags are computed from the argument itself, so writing them before
        // measureTechnique is stored does not affect their values.
        setSnap(isClosestPoint(measureTechnique));
        setCursorGeometry(isRidgesAndCornersIntersection(measureTechnique));
        
        setMeasureTechnique(measureTechnique);
        setSnapToRidgeOrCorner(snapToRidgesAndCorners);
    }
}
