package com.torvibex.orbitx.uif.viewport;

import com.torvibex.tool.message.Message;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.preference.PreferencePackage;

import java.util.ArrayList;
import java.util.List;

/**
 * Preferences for snapping. Whenever the "snap" package changes in the
 * preferences manager, the preferences are reloaded and the change is
 * propagated through the registered listeners. While saving, reloading is
 * suppressed.
 */
public class SnapPreferences implements PreferenceManager.ChangeListener {

    /**
     * Name of the preference key that holds the value of snapping enabled or
     * not.
     */
    public static final String Enabled = "Enabled";
    /**
     * Name of the preference key that holds the maximum pixels distance which
     * is used by the distance-based snap methods.
     */
    public static final String MaxPixels = "MaxPixels";
    /**
     * Name of the preference key that holds the choice between performing 3D or
     * 2D snapping first.
     */
    public static final String Enabled3D = "Enabled3D";
    /**
     * Name of the preference key that holds the maximum world Z distance which
     * is used by the distance-based snap methods.
     */
    public static final String MaxZ = "MaxZ";
    /**
     * Name of the preference key that holds the view snap mode.
     */
    public static final String ViewSnapMode = "ViewSnapMode";
    /**
     * Name of the preference key that holds the boolean which tells whether
     * snap candidates should be highlighted or not.
     */
    public static final String HighlightSnapCandidates = "HighlightSnapCandidates";
    /**
     * Name of the preference key that holds whether snapping to lines is enabled
     * or not.
     */
    public static final String SnapToLineEnabled = "SnapToLineEnabled";
    /**
     * Name of the preference key that holds whether snapping to vertices is
     * enabled or not.
     */
    public static final String SnapToVerticesEnabled = "SnapToVerticesEnabled";
    /**
     * In-memory copies of the stored values. Setters change only these fields; nothing reaches the
     * preference manager until savePreferences.
     */
    private boolean enabled;
    private int maximumPixels;
    private boolean enabled3D;
    private double maximumZ;
    private int viewSnapMode;
    private boolean highlightSnapCandidates;
    private boolean snapToLineEnabled;
    private boolean snapToVerticesEnabled;
    private PreferenceManager preferenceManager;
    private List<ChangeListener> changeListeners = new ArrayList<ChangeListener>();
    /**
     * True only while savePreferences writes. A "snap" change notification arriving meanwhile does
     * not reload, so the values being saved are not overwritten by a read. Listeners are still
     * notified.
     */
    private boolean saving;

    /**
     * This interface must be implemented by components that listen for changes
     * in snap preferences.
     *
     */
    public interface ChangeListener {

        public void preferencesChanged(final SnapPreferences source);
    }

    /**
     * Constructor. Note that the preferences manager may be null.
     *
     * @param preferenceManager the preference manager
     */
    public SnapPreferences(final PreferenceManager preferenceManager) {
        // A null manager is allowed: the defaults below stay in effect, and loading and saving do
        // nothing.
        this.preferenceManager = preferenceManager;

        if (this.preferenceManager != null) {
            this.preferenceManager.addChangeListener(this);
        }

        // Set defaults
        enabled = true;
        // Defaults: snap within 5 pixels and 0.5 world Z units, 3D tried first, view snap mode 0,
        // vertex snapping on, line snapping and candidate highlighting off.
        maximumPixels = 5;
        enabled3D = true;
        maximumZ = 0.5;
        viewSnapMode = 0;
        highlightSnapCandidates = false;
        snapToLineEnabled = false;
        snapToVerticesEnabled = true;

        // The same defaults are registered in the package, so keys that were never saved still
        // read back as these values in loadPreferences.
        if (this.preferenceManager != null) {
            PreferencePackage sn = this.preferenceManager.getPackage("snap");
            sn.putDefault(Enabled, enabled);
            sn.putDefault(MaxPixels, maximumPixels);
            sn.putDefault(Enabled3D, enabled3D);
            sn.putDefault(MaxZ, maximumZ);
            sn.putDefault(ViewSnapMode, viewSnapMode);
            sn.putDefault(HighlightSnapCandidates, highlightSnapCandidates);
            sn.putDefault(SnapToLineEnabled, snapToLineEnabled);
            sn.putDefault(SnapToVerticesEnabled, snapToVerticesEnabled);
        }

        // Load preferences from manager
        loadPreferences();
    }

    /**
     * Adds a listener to the list of listeners notified of preference changes.
     *
     * @param listener the listener
     */
    public void addChangeListener(final ChangeListener listener) {
        changeListeners.add(listener);
    }

    /**
     * Removes a {@link ChangeListener} from the managed list of listeners.
     *
     * @param listener the listener
     */
    public void removeChangeListener(final ChangeListener listener) {
        changeListeners.remove(listener);
    }

    /**
     * Loads the snap preferences
     */
    public void loadPreferences() {
        if (preferenceManager == null) {
            return;
        }

        // Skipped while saving, so the in-memory values stay exactly what is being written.
        if (saving) {
            return;
        }

        PreferencePackage snapPrefs = preferenceManager.getPackage("snap");

        enabled = snapPrefs.getBoolean(Enabled);
        maximumPixels = snapPrefs.getInt(MaxPixels);
        enabled3D = snapPrefs.getBoolean(Enabled3D);
        maximumZ = snapPrefs.getDouble(MaxZ);
        viewSnapMode = snapPrefs.getInt(ViewSnapMode);
        highlightSnapCandidates = snapPrefs.getBoolean(HighlightSnapCandidates);
        snapToLineEnabled = snapPrefs.getBoolean(SnapToLineEnabled);
        snapToVerticesEnabled = snapPrefs.getBoolean(SnapToVerticesEnabled);
    }

    /**
     * Saves the snap preferences.
     */
    public void savePreferences() {
        if (preferenceManager == null) {
            return;
        }

        saving = true;

        PreferencePackage snapPrefs = preferenceManager.getPackage("snap");

        snapPrefs.put(Enabled, enabled);
        snapPrefs.put(MaxPixels, maximumPixels);
        snapPrefs.put(Enabled3D, enabled3D);
        snapPrefs.put(MaxZ, maximumZ);
        snapPrefs.put(ViewSnapMode, viewSnapMode);
        snapPrefs.put(HighlightSnapCandidates, highlightSnapCandidates);
        snapPrefs.put(SnapToLineEnabled, snapToLineEnabled);
        snapPrefs.put(SnapToVerticesEnabled, snapToVerticesEnabled);

        // Listeners are signalled before the flush, so they are notified even if flushing fails. A
        // flush failure is only logged.
        preferenceManager.signalPackageChanged("snap");

        try {
            preferenceManager.flush();
        }
        catch(Exception e)
        {
            Message.printError("SnapPreferences", e, "Error flushing preferences!");
        }
        finally
        {
            // Resets the flag even when flush throws; otherwise every later reload would be
            // skipped.
            saving = false;
        }
        Message.print("SnapPreferences", "Snap preferences saved.");
    }

    /**
     * Callback handler for added preference <b>packages</b>.
     *
     * @param manager the preference manager
     * @param packageName the name of the package added
     */
    public void packageAdded(final PreferenceManager manager, final String packageName) {
    }

    /**
     * Callback handler for changed preference <b>packages</b>.
     *
     * @param manager the preference manager
     * @param packageName the name of the package changed
     */
    public void packageChanged(final PreferenceManager manager, final String packageName) {
        // Only the "snap" package triggers a reload and notification; other packages are ignored.
        if (packageName.equals("snap")) {
            loadPreferences();

            // Notify listeners of the configuration change
            for (ChangeListener listener : changeListeners) {
                listener.preferencesChanged(this);
                Message.print("SnapPreferences", "Dispatching change to " + listener.getClass().getCanonicalName());
            }
        }
    }

    /**
     * Callback handler for changed key values, within a preference package.
     *
     * @param manager the preference manager
     * @param packageName the name of the package changed
     * @param key the key that was changed
     */
    public void packageKeyChanged(final PreferenceManager manager, final String packageName, final String key) {
    }

    /**
     * Callback handler for removed preference packages.
     *
     * @param manager the preference manager
     * @param packageName the name of the package removed
     */
    public void packageRemoved(final PreferenceManager manager, final String packageName) {
    }

    // Getters and setters for properties
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled3D() {
        return enabled3D;
    }

    public void setEnabled3D(boolean enabled3D) {
        this.enabled3D = enabled3D;
    }

    public int getMaximumPixels() {
        return maximumPixels;
    }

    /**
     * Not validated. A value of zero or less makes SnapManager.findSnap return the input point
     * unchanged.
     */
    public void setMaximumPixels(int maximumPixels) {
        this.maximumPixels = maximumPixels;
    }

    public double getMaximumZ() {
        return maximumZ;
    }

    public void setMaximumZ(double maximumZ) {
        this.maximumZ = maximumZ;
    }

    public int getViewSnapMode() {
        return viewSnapMode;
    }

    public void setViewSnapMode(int viewSnapMode) {
        this.viewSnapMode = viewSnapMode;
    }

    public boolean getHighlightSnapCandidates() {
        return highlightSnapCandidates;
    }

    public void setHighlightSnapCandidates(boolean highlightSnapCandidates) {
        this.highlightSnapCandidates = highlightSnapCandidates;
    }

    public boolean isSnapToLineEnabled() {
        return snapToLineEnabled;
    }

    public void setSnapToLineEnabled(boolean snapToLineEnabled) {
        this.snapToLineEnabled = snapToLineEnabled;
    }

    public boolean isSnapToVerticesEnabled() {
        return snapToVerticesEnabled;
    }

    public void setSnapToVerticesEnabled(boolean snapToVerticesEnabled) {
        this.snapToVerticesEnabled = snapToVerticesEnabled;
    }
}
