package com.torvibex.orbitx.uif.viewport;

import com.torvibex.tool.message.Message;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.preference.PreferencePackage;

import java.util.ArrayList;
import java.util.List;

/**
 * Hover3DPreferences manages preferences of the hover.
 */
public class Hover3DPreferences
        implements PreferenceManager.ChangeListener {

    /**
     * Show hover preference key.
     */
    public static final String SHOW_HOVER = "ShowHover";

    /**
     * Minimum size preference key.
     */
    public static final String MIN_SIZE = "MinSize";

    /**
     * Maximum size preference key.
     */
    public static final String MAX_SIZE = "MaxSize";

    /**
     * Cluster gap size preference key.
     */
    public static final String CLUSTER_GAP_SIZE = "ClusterGapSize";

    /**
     * Minimum point count preference key.
     */
    public static final String MIN_POINT_COUNT = "MinPointCount";

    /**
     * Minimum cursor distance preference key.
     */
    public static final String MIN_CURSOR_DISTANCE = "MinCursorDistance";

    /**
     * transparency preference key.
     */
    public static final String TRANSPARENCY = "Transparency";

    /**
     * Show used points preference key.
     */
    public static final String SHOW_USED_POINTS = "ShowUsedPoints";

    /**
     * Show search radius preference key.
     */
    public static final String SHOW_SEARCH_RADIUS = "ShowSearchRadius";

    /**
     * Show plane inclination preference key.
     */
    public static final String SHOW_PLANE_INCLINATION = "ShowPlaneInclination";

    /**
     * Show point deviation preference key.
     */
    public static final String SHOW_POINT_DEVIATION = "ShowPointDeviation";

    /**
     * Measure technique preference key.
     */
    public static final String MEASURE_TECHNIQUE = "MeasureTechnique";

    /**
     * Measure linear referencing preference key.
     */
    public static final String MEASURE_LINEAR_REFERENCING = "MeasureLinearReferencing";

    /**
     * Measure linear referencing fixed distance length preference key.
     */
    public static final String MEASURE_FIXED_DISTANCE_LENGTH = "MeasureFixedDistanceLength";

    /**
     * Measure center z-range preference key.
     */
    public static final String MEASURE_CENTER_Z_RANGE = "MeasureCenterZRange";

    /**
     * Measure box size center z-range preference key.
     */
    public static final String MEASURE_BOX_SIZE_CENTER_Z_RANGE = "MeasureBoxSizeCenterZRange";

    /**
     * Measure snap to ridge or corner preference key.
     */
    public static final String MEASURE_SNAP_TO_RIDGE_OR_CORNER = "MeasureSnapToRidgeOrCorner";

    /**
     * Measure catenary straight line preference key.
     */
    public static final String MEASURE_CATENARY_STRAIGHT_LINE = "MeasureCatenaryStraightLine";

    /**
     * Measure automatically copy to feature preference key.
     */
    public static final String MEASURE_AUTOMATICALLY_COPY_TO_FEATURE = "MeasureAutomaticallyCopyToFeature";

    /**
     * Measure copy multiple parts preference key.
     */
    public static final String MEASURE_COPY_MULTIPLE_PARTS = "MeasureCopyMultipleParts";

    /**
     * Measure limit to point cloud selection preference key.
     */
    public static final String MEASURE_LIMIT_TO_POINT_CLOUD_SELECTION = "MeasureLimitToPointCloudSelection";

    /**
     * Preference value for fixed distance length.
     */
    public static final double FIXED_DISTANCE_LENGTH = 2.0;

    /**
     * Preference value for box size center z-range.
     */
    public static final double BOX_SIZE_CENTER_Z_RANGE = 1.0;

    /**
     * PreferenceManager instance.
     */
    private PreferenceManager manager;

    /**
     * List of preference of measure change listeners.
     */
    private List<ChangeListener> changeListeners;

    /**
     * List of preference of measure change listeners.
     */
    private List<ChangeListener2> changeListeners2;

    /**
     * Registers this object as a PreferenceManager listener and never unregisters it, so the
     * manager keeps a reference to it. A null manager is accepted, but then no listener ever
     * receives values.
     */
    public Hover3DPreferences(
            final PreferenceManager manager) {
        this.changeListeners = new ArrayList<ChangeListener>();
        this.changeListeners2 = new ArrayList<ChangeListener2>();
        this.manager = manager;

        if (this.manager != null) {
            this.manager.addChangeListener(this);
        }
    }

    /**
     * Adds a ChangeListener.
     *
     * @param listener change listener.
     */
    public void addChangeListener(
            final ChangeListener listener) {
        // The new listener is sent the current values at once rather than waiting for the next
        // change. Adding it twice keeps two entries, so it is notified twice per change.
        this.changeListeners.add(listener);
        dispatchPreferences(listener);
    }

    /**
     * Removes a ChangeListener.
     *
     * @param listener change listener.
     */
    public void removeChangeListener(
            final ChangeListener listener) {
        // Removes one entry only, so a listener added twice is still notified once.
        this.changeListeners.remove(listener);
    }

    /**
     * Adds a ChangeListener2.
     *
     * @param listener change listener.
     */
    public void addChangeListener2(
            final ChangeListener2 listener) {
        this.changeListeners2.add(listener);
        // Same immediate dispatch as addChangeListener, with the measure values only.
        dispatchPreferences2(listener);
    }

    /**
     * Removes a ChangeListener2.
     *
     * @param listener change listener.
     */
    public void removeChangeListener2(
            final ChangeListener2 listener) {
        this.changeListeners2.remove(listener);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void packageAdded(
            final PreferenceManager manager,
            final String pkgName) {
    }

    /**
     * @inheritDoc
     */
    @Override
    public void packageRemoved(
            final PreferenceManager manager,
            final String pkgName) {
    }

    /**
     * Dispatches the preferences changes.
     *
     * @param listener receiving listener.
     */
    private void dispatchPreferences(
            final ChangeListener listener) {
        // Nothing is sent without a manager or a "hover" package, so the listener keeps whatever
        // values it had.
        if (manager != null) {
            PreferencePackage pp;
            if ((pp = manager.getPackage("hover")) != null) {

                // Arguments must follow the parameter order of ChangeListener.preferencesChanged.
                // Several neighbours share a type (minSize and maxSize, the show flags), so a swap
                // still compiles. Unset keys fall back to the inline defaults, which are not
                // written to the package, unlike the putDefault calls in the static getters.
                listener.preferencesChanged(
                        pp.getBoolean(SHOW_HOVER, true),
                        pp.getInt(MIN_SIZE, 5),
                        pp.getInt(MAX_SIZE, 25),
                        pp.getDouble(CLUSTER_GAP_SIZE, 0.1),
                        pp.getInt(MIN_POINT_COUNT, 5),
                        pp.getDouble(MIN_CURSOR_DISTANCE, 1.0),
                        pp.getDouble(TRANSPARENCY, 0.6),
                        pp.getBoolean(SHOW_USED_POINTS, false),
                        pp.getBoolean(SHOW_SEARCH_RADIUS, false),
                        pp.getBoolean(SHOW_PLANE_INCLINATION, false),
                        pp.getBoolean(SHOW_POINT_DEVIATION, false),
                        pp.getInt(MEASURE_TECHNIQUE, 0),
                        pp.getBoolean(MEASURE_SNAP_TO_RIDGE_OR_CORNER, false)
                );

                // Logged once per listener per dispatch, including the dispatch on registration.
                Message.print("Hover3DPreferences", "Dispatching change to " +
                        listener.getClass().getCanonicalName());
            }
        }
    }

    /**
     * Dispatches the preferences changes.
     *
     * @param listener receiving listener.
     */
    private void dispatchPreferences2(
            final ChangeListener2 listener) {
        if (manager != null) {
            PreferencePackage pp;
            if ((pp = manager.getPackage("hover")) != null) {

                // Order must follow ChangeListener2.preferencesChanged, since the two doubles and
                // the six booleans can be swapped without a compile error. MEASURE_TECHNIQUE is
                // read here too, so both listener kinds receive it.
                listener.preferencesChanged(
                        pp.getBoolean(MEASURE_LINEAR_REFERENCING, false),
                        pp.getDouble(MEASURE_FIXED_DISTANCE_LENGTH, FIXED_DISTANCE_LENGTH),
                        pp.getBoolean(MEASURE_CENTER_Z_RANGE, false),
                        pp.getDouble(MEASURE_BOX_SIZE_CENTER_Z_RANGE, BOX_SIZE_CENTER_Z_RANGE),
                        pp.getBoolean(MEASURE_CATENARY_STRAIGHT_LINE, false),
                        pp.getBoolean(MEASURE_AUTOMATICALLY_COPY_TO_FEATURE, false),
                        pp.getBoolean(MEASURE_COPY_MULTIPLE_PARTS, false),
                        pp.getBoolean(MEASURE_LIMIT_TO_POINT_CLOUD_SELECTION, false),
                        pp.getInt(MEASURE_TECHNIQUE, 0)
                );

                Message.print("Hover3DPreferences", "Dispatching change to " +
                        listener.getClass().getCanonicalName());
            }
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void packageChanged(
            final PreferenceManager manager,
            final String path) {
        // Only whole-package changes to "hover" reach listeners, because packageKeyChanged ignores
        // single-key changes. Every listener of both kinds is then re-sent the full set of values,
        // not just what changed. A null path throws NullPointerException.
        if (path.equals("hover")) {
            // Listeners must not add or remove listeners from inside preferencesChanged, because
            // changing an ArrayList while iterating it throws ConcurrentModificationException.
            for (ChangeListener listener : changeListeners) {
                dispatchPreferences(listener);
            }
            for (ChangeListener2 listener : changeListeners2) {
                dispatchPreferences2(listener);
            }
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void packageKeyChanged(
            final PreferenceManager manager,
            final String pkgName,
            final String keyName) {
    }

    /**
     * Returns the measure technique preference.
     *
     * @param preferences PreferenceManager instance.
     *
     * @return value of the preference.
     */
    public static int getMeasureTechnique(
            final PreferenceManager preferences) {
        // The getters below share one pattern: putDefault supplies the value the read without a
        // fallback returns when the key is unset. Any exception, including a NullPointerException
        // from a null manager or a missing package, is logged and the same default is returned, so
        // callers always get a value.
        try {
            final PreferencePackage pp;
            (pp = preferences.getPackage("hover")).
                    putDefault(Hover3DPreferences.MEASURE_TECHNIQUE, 0);
            return pp.getInt(Hover3DPreferences.MEASURE_TECHNIQUE);
        } catch (Exception ex) {
            Message.printError("Hover3DPreferences",
                    ex, "Error while get 'measure-technique'");
            // Returned on any failure, and matches the default passed to putDefault above.
            return 0;
        }
    }

    /**
     * Returns the show hover preference.
     *
     * @param preferences PreferenceManager instance.
     *
     * @return value of the preference.
     */
    public static boolean showHover(
            final PreferenceManager preferences) {
        // Unlike the other flags, show hover defaults to true, both when unset and on error.
        try {
            final PreferencePackage pp;
            (pp = preferences.getPackage("hover")).
                    putDefault(Hover3DPreferences.SHOW_HOVER, true);
            return pp.getBoolean(Hover3DPreferences.SHOW_HOVER);
        } catch (Exception ex) {
            Message.printError("Hover3DPreferences",
                    ex, "Error while get 'show hover'");
            return true;
        }
    }

    /**
     * Returns the min size preference.
     *
     * @param preferences PreferenceManager instance.
     *
     * @return value of the preference.
     */
    public static int getMinSize(
            final PreferenceManager preferences) {
        // Returned as stored with no range check. The default is 5 here and 25 for max size.
        try {
            final PreferencePackage pp;
            (pp = preferences.getPackage("hover")).
                    putDefault(Hover3DPreferences.MIN_SIZE, 5);
            return pp.getInt(Hover3DPreferences.MIN_SIZE);
        } catch (Exception ex) {
            Message.printError("Hover3DPreferences",
                    ex, "Error while get 'min size'");
            return 5;
        }
    }

    /**
     * Returns the max size preference.
     *
     * @param preferences PreferenceManager instance.
     *
     * @return value of the preference.
     */
    public static int getMaxSize(
            final PreferenceManager preferences) {
        try {
            final PreferencePackage pp;
            (pp = preferences.getPackage("hover")).
                    putDefault(Hover3DPreferences.MAX_SIZE, 25);
            return pp.getInt(Hover3DPreferences.MAX_SIZE);
        } catch (Exception ex) {
            Message.printError("Hover3DPreferences",
                    ex, "Error while get 'max size'");
            return 25;
        }
    }

    /**
     * Returns the cluster gap size preference.
     *
     * @param preferences PreferenceManager instance.
     *
     * @return value of the preference.
     */
    public static double getClusterGapSize(
            final PreferenceManager preferences) {
        try {
            final PreferencePackage pp;
            (pp = preferences.getPackage("hover")).
                    putDefault(Hover3DPreferences.CLUSTER_GAP_SIZE, 0.1);
            return pp.getDouble(Hover3DPreferences.CLUSTER_GAP_SIZE);
        } catch (Exception ex) {
            Message.printError("Hover3DPreferences",
                    ex, "Error while get 'cluster gap size'");
            return 0.1;
        }
    }

    /**
     * Returns the min point count preference.
     *
     * @param preferences PreferenceManager instance.
     *
     * @return value of the preference.
     */
    public static int getMinPointCount(
            final PreferenceManager preferences) {
        try {
            final PreferencePackage pp;
            (pp = preferences.getPackage("hover")).
                    putDefault(Hover3DPreferences.MIN_POINT_COUNT, 5);
            return pp.getInt(Hover3DPreferences.MIN_POINT_COUNT);
        } catch (Exception ex) {
            Message.printError("Hover3DPreferences",
                    ex, "Error while get 'min point count'");
            return 5;
        }
    }

    /**
     * Returns the min cursor distance preference.
     *
     * @param preferences PreferenceManager instance.
     *
     * @return value of the preference.
     */
    public static double getMinCursorDistance(
            final PreferenceManager preferences) {
        try {
            final PreferencePackage pp;
            (pp = preferences.getPackage("hover")).
                    putDefault(Hover3DPreferences.MIN_CURSOR_DISTANCE, 1.0);
            return pp.getDouble(Hover3DPreferences.MIN_CURSOR_DISTANCE);
        } catch (Exception ex) {
            Message.printError("Hover3DPreferences",
                    ex, "Error while get 'min cursor distance'");
            return 1.0;
        }
    }

    /**
     * Returns the transparency preference.
     *
     * @param preferences PreferenceManager instance.
     *
     * @return value of the preference.
     */
    public static double getTransparency(
            final PreferenceManager preferences) {
        try {
            final PreferencePackage pp;
            (pp = preferences.getPackage("hover")).
                    putDefault(Hover3DPreferences.TRANSPARENCY, 0.6);
            return pp.getDouble(Hover3DPreferences.TRANSPARENCY);
        } catch (Exception ex) {
            Message.printError("Hover3DPreferences",
                    ex, "Error while get 'transparency'");
            return 0.6;
        }
    }

    /**
     * Returns the show used points preference.
     *
     * @param preferences PreferenceManager instance.
     *
     * @return value of the preference.
     */
    public static boolean showUsedPoints(
            final PreferenceManager preferences) {
        try {
            final PreferencePackage pp;
            (pp = preferences.getPackage("hover")).
                    putDefault(Hover3DPreferences.SHOW_USED_POINTS, false);
            return pp.getBoolean(Hover3DPreferences.SHOW_USED_POINTS);
        } catch (Exception ex) {
            Message.printError("Hover3DPreferences",
                    ex, "Error while get 'show used points'");
            return false;
        }
    }

    /**
     * Returns the show search radius preference.
     *
     * @param preferences PreferenceManager instance.
     *
     * @return value of the preference.
     */
    public static boolean showSearchRadius(
            final PreferenceManager preferences) {
        try {
            final PreferencePackage pp;
            (pp = preferences.getPackage("hover")).
                    putDefault(Hover3DPreferences.SHOW_SEARCH_RADIUS, false);
            return pp.getBoolean(Hover3DPreferences.SHOW_SEARCH_RADIUS);
        } catch (Exception ex) {
            Message.printError("Hover3DPreferences",
                    ex, "Error while get 'show search radius'");
            return false;
        }
    }

    /**
     * Returns the show plane inclination preference.
     *
     * @param preferences PreferenceManager instance.
     *
     * @return value of the preference.
     */
    public static boolean showPlaneInclination(
            final PreferenceManager preferences) {
        try {
            final PreferencePackage pp;
            (pp = preferences.getPackage("hover")).
                    putDefault(Hover3DPreferences.SHOW_PLANE_INCLINATION, false);
            return pp.getBoolean(Hover3DPreferences.SHOW_PLANE_INCLINATION);
        } catch (Exception ex) {
            Message.printError("Hover3DPreferences",
                    ex, "Error while get 'show plane inclination'");
            return false;
        }
    }

    /**
     * Returns the show point deviation preference.
     *
     * @param preferences PreferenceManager instance.
     *
     * @return value of the preference.
     */
    public static boolean showPointDeviation(
            final PreferenceManager preferences) {
        try {
            final PreferencePackage pp;
            (pp = preferences.getPackage("hover")).
                    putDefault(Hover3DPreferences.SHOW_POINT_DEVIATION, false);
            return pp.getBoolean(Hover3DPreferences.SHOW_POINT_DEVIATION);
        } catch (Exception ex) {
            Message.printError("Hover3DPreferences",
                    ex, "Error while get 'show point dediation'");
            return false;
        }
    }

    /**
     * Returns the measure linear referencing preference.
     *
     * @param preferences PreferenceManager instance.
     *
     * @return value of the preference.
     */
    public static boolean measureLinearReferencing(
            final PreferenceManager preferences) {
        try {
            final PreferencePackage pp;
            (pp = preferences.getPackage("hover")).
                    putDefault(Hover3DPreferences.MEASURE_LINEAR_REFERENCING, false);
            return pp.getBoolean(Hover3DPreferences.MEASURE_LINEAR_REFERENCING);
        } catch (Exception ex) {
            Message.printError("Hover3DPreferences",
                    ex, "Error while get 'measure linear referencing'");
            return false;
        }
    }

    /**
     * Returns the fixed distance length preference.
     *
     * @param preferences PreferenceManager instance.
     *
     * @return value of the preference.
     */
    public static double getFixedDistanceLength(
            final PreferenceManager preferences) {
        // The default comes from FIXED_DISTANCE_LENGTH in putDefault, the catch and
        // dispatchPreferences2, so changing that constant moves all three.
        try {
            final PreferencePackage pp;
            (pp = preferences.getPackage("hover")).
                    putDefault(Hover3DPreferences.MEASURE_FIXED_DISTANCE_LENGTH, Hover3DPreferences.FIXED_DISTANCE_LENGTH);
            return pp.getDouble(Hover3DPreferences.MEASURE_FIXED_DISTANCE_LENGTH);
        } catch (Exception ex) {
            Message.printError("Hover3DPreferences",
                    ex, "Error while get 'fixed distance length'");
            return FIXED_DISTANCE_LENGTH;
        }
    }

    /**
     * Returns the center z-range preference.
     *
     * @param preferences PreferenceManager instance.
     *
     * @return value of the preference.
     */
    public static boolean measureCenterZRange(
            final PreferenceManager preferences) {
        try {
            final PreferencePackage pp;
            (pp = preferences.getPackage("hover")).
                    putDefault(Hover3DPreferences.MEASURE_CENTER_Z_RANGE, false);
            return pp.getBoolean(Hover3DPreferences.MEASURE_CENTER_Z_RANGE);
        } catch (Exception ex) {
            Message.printError("Hover3DPreferences",
                    ex, "Error while get 'measure center Z-range'");
            return false;
        }
    }

    /**
     * Returns the catenary straight line preference.
     *
     * @param preferences PreferenceManager instance.
     *
     * @return value of the preference.
     */
    public static boolean measureCatenaryStraightLine(
            final PreferenceManager preferences) {
        try {
            final PreferencePackage pp;
            (pp = preferences.getPackage("hover")).
                    putDefault(Hover3DPreferences.MEASURE_CATENARY_STRAIGHT_LINE, false);
            return pp.getBoolean(Hover3DPreferences.MEASURE_CATENARY_STRAIGHT_LINE);
        } catch (Exception ex) {
            Message.printError("Hover3DPreferences",
                    ex, "Error while get 'measure catenary straight line'");
            return false;
        }
    }

    /**
     * Returns the automatically copy to feature preference.
     *
     * @param preferences PreferenceManager instance.
     *
     * @return value of the preference.
     */
    public static boolean automaticallyCopyToFeature(
            final PreferenceManager preferences) {
        try {
            final PreferencePackage pp;
            (pp = preferences.getPackage("hover")).
                    putDefault(Hover3DPreferences.MEASURE_AUTOMATICALLY_COPY_TO_FEATURE, false);
            return pp.getBoolean(Hover3DPreferences.MEASURE_AUTOMATICALLY_COPY_TO_FEATURE);
        } catch (Exception ex) {
            Message.printError("Hover3DPreferences",
                    ex, "Error while get 'automatically copy to feature'");
            return false;
        }
    }

    /**
     * Returns the copy multiple parts preference.
     *
     * @param preferences PreferenceManager instance.
     *
     * @return value of the preference.
     */
    public static boolean copyMultipleParts(
            final PreferenceManager preferences) {
        try {
            final PreferencePackage pp;
            (pp = preferences.getPackage("hover")).
                    putDefault(Hover3DPreferences.MEASURE_COPY_MULTIPLE_PARTS, false);
            return pp.getBoolean(Hover3DPreferences.MEASURE_COPY_MULTIPLE_PARTS);
        } catch (Exception ex) {
            Message.printError("Hover3DPreferences",
                    ex, "Error while get 'copy multiple parts'");
            return false;
        }
    }

    /**
     * Returns the limit to point cloud selection preference.
     *
     * @param preferences PreferenceManager instance.
     *
     * @return value of the preference.
     */
    public static boolean limitToPointCloudSelection(
            final PreferenceManager preferences) {
        try {
            final PreferencePackage pp;
            (pp = preferences.getPackage("hover")).
                    putDefault(Hover3DPreferences.MEASURE_LIMIT_TO_POINT_CLOUD_SELECTION, false);
            return pp.getBoolean(Hover3DPreferences.MEASURE_LIMIT_TO_POINT_CLOUD_SELECTION);
        } catch (Exception ex) {
            Message.printError("Hover3DPreferences",
                    ex, "Error while get 'limit to point cloud selection'");
            return false;
        }
    }

    /**
     * Returns the box size center z-range preference.
     *
     * @param preferences PreferenceManager instance.
     *
     * @return value of the preference.
     */
    public static double getBoxSizeCenterZRange(
            final PreferenceManager preferences) {
        // Likewise, BOX_SIZE_CENTER_Z_RANGE is the single default for this key in all three
        // places.
        try {
            final PreferencePackage pp;
            (pp = preferences.getPackage("hover")).
                    putDefault(Hover3DPreferences.MEASURE_BOX_SIZE_CENTER_Z_RANGE, Hover3DPreferences.BOX_SIZE_CENTER_Z_RANGE);
            return pp.getDouble(Hover3DPreferences.MEASURE_BOX_SIZE_CENTER_Z_RANGE);
        } catch (Exception ex) {
            Message.printError("Hover3DPreferences",
                    ex, "Error while get 'box size center Z-range'");
            return BOX_SIZE_CENTER_Z_RANGE;
        }
    }

    /**
     * Returns the use snap to ridge or corner preference.
     *
     * @param preferences PreferenceManager instance.
     *
     * @return value of the preference.
     */
    public static boolean useSnapToRidgeOrCorner(
            final PreferenceManager preferences) {
        // This key is dispatched to ChangeListener, not ChangeListener2, although it is a measure
        // setting.
        try {
            final PreferencePackage pp;
            (pp = preferences.getPackage("hover")).
                    putDefault(Hover3DPreferences.MEASURE_SNAP_TO_RIDGE_OR_CORNER, false);
            return pp.getBoolean(Hover3DPreferences.MEASURE_SNAP_TO_RIDGE_OR_CORNER);
        } catch (Exception ex) {
            Message.printError("Hover3DPreferences",
                    ex, "Error while get 'snap to ridge or corner'");
            return false;
        }
    }

    /**
     * ChangeListener instances receive hover preference changes.
     */
    public interface ChangeListener {
        /**
         * Values arrive positionally from dispatchPreferences, so reordering parameters here
         * requires the same reorder there.
         */
        void preferencesChanged(
                final boolean showHover,
                final int minSize,
                final int maxSize,
                final double clusterGapSize,
                final int minPointCount,
                final double minCursorDistance,
                double transparency,
                final boolean showUsedPoints,
                final boolean showSearchRadius,
                final boolean showPlaneInclination,
                final boolean showPointDeviation,
                final int measureTechnique,
                final boolean measureSnapToRidgeOrCorner);
    }

    /**
     * ChangeListener2 instances receive measure preference changes.
     */
    public interface ChangeListener2 {
        /**
         * The same holds for dispatchPreferences2. measureTechnique repeats the value
         * ChangeListener receives.
         */
        void preferencesChanged(
                final boolean measureLinearReferencing,
                final double fixedDistanceLength,
                final boolean measureCenterZRange,
                final double boxSizeCenterZRange,
                final boolean catenaryStraightLine,
                final boolean automaticallyCopyToFeature,
                final boolean copyMultipleParts,
                final boolean limitToPointCloudSelection,
                final int measureTechnique);
    }
}
