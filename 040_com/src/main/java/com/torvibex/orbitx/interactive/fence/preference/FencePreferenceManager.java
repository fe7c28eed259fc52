package com.torvibex.orbitx.interactive.fence.preference;

import com.torvibex.tool.message.Message;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.preference.PreferencePackage;

import java.util.ArrayList;
import java.util.List;

/**
 * The fence preference manager class manages the fence preferences.
 */
public class FencePreferenceManager implements PreferenceManager.ChangeListener {

    /**
     * In the shown code only preferencesChanged is ever called on listeners.
     */
    public interface ChangeListener {

        public void preferencesChanged(FencePreferenceManager manager);

        public void preferenceChanged(FencePreferenceManager manager, String key);

    }

    // Flag used to indicate that preferences are currently
    // being saved.
    private boolean saving;

    // Preference values we're managing
    private double hideOutsideFenceTransparency;
    private double bufferDistance;
    private boolean showFence;
    private boolean hideOutsideFence;

    // List of change listeners that we fire when
    // changes are made
    private List<ChangeListener> changeListeners = new ArrayList<ChangeListener> ();

    // The preference manager holding the fence package.
    private PreferenceManager preferenceManager;


    /**
     * Instantiate a new preference manager for fences.
     *
     * @param preferenceManager the preference manager holding the fence package, may be null
     */
    public FencePreferenceManager (PreferenceManager preferenceManager) {

        // Record the preference manager
        this.preferenceManager = preferenceManager;

        // Listen for changes to the preference manager
        if (this.preferenceManager != null) {
            // Registration comes before the defaults are set, so a package change in between would
            // be handled on a partly set up object.
            this.preferenceManager.addChangeListener (this);
        }

        // Set the default for all the preferences
        setShowFence(true);
        // Defaults: fence shown, outside not hidden, transparency 0.0, buffer distance 1.0.
        setHideOutsideFence (false);
        setHideOutsideFenceTransparency (0.0);
        setBufferDistance (1.0);

        // Load the package defaults
        if (this.preferenceManager != null) {
            // The defaults set just above are written as the package defaults, so the load below
            // starts from the same values.
            PreferencePackage pp = this.preferenceManager.getPackage ("fence");
            pp.putDefault("ShowFence", getShowFence());
            pp.putDefault("HideOutsideFence", getHideOutsideFence());
            pp.putDefault("HideOutsideFenceLevel", getHideOutsideFenceTransparency());
            pp.putDefault("BufferDistance", getBufferDistance());
        }

        // Now load the preferences
        loadPreferences();

    }

    /**
     * Add a change listener interface.
     *
     * @param listener the listener to notify of preference changes
     */
    public void addChangeListener (ChangeListener listener) {
        // Duplicates are kept, so a listener added twice is notified twice.
        changeListeners.add (listener);
    }

    /**
     * Remove a change listener interface.
     *
     * @param listener the listener to remove
     */
    public void removeChangeListener (ChangeListener listener) {
        // Only the first matching entry is removed.
        changeListeners.remove (listener);
    }

    /**
     * Load the preferences
     */
    public void loadPreferences () {

        // If there is no preference manager just stop
        if (this.preferenceManager == null) {
            // Without a manager, the values stay at the constructor defaults.
            return;
        }

        // If a save is in progress, skip this too - since
        // we have been notified of a change in the preference manager
        // and are going to save based on changes in current setting
        // it doesn't make sense to reload here
        if (saving) {
            // signalPackageChanged during a save calls back into packageChanged and then here;
            // returning keeps the values being written from being overwritten mid-save.
            return;
        }

        // Get the preference package
        PreferencePackage pp = this.preferenceManager.getPackage ("fence");


        // Show the fence
        setShowFence(pp.getBoolean("ShowFence"));

        // Hide outside the fence
        setHideOutsideFence(pp.getBoolean("HideOutsideFence"));

        // The transparency value when hiding the outside of the fence
        setHideOutsideFenceTransparency(pp.getDouble("HideOutsideFenceLevel"));

        // The buffer distance
        setBufferDistance(pp.getDouble("BufferDistance"));

    }


    /**
     * Save the preferences
     */
    public void savePreferences () {

        // If there is no preference manager just stop
        if (this.preferenceManager == null) {
            return;
        }

        // Set the flag indicating that we're currently
        // saving preferences
        saving = true;

        // Get the preference package
        PreferencePackage pp = this.preferenceManager.getPackage ("fence");

        // The preference values
        pp.put("ShowFence", getShowFence());
        pp.put("HideOutsideFence", getHideOutsideFence());
        pp.put("HideOutsideFenceLevel", getHideOutsideFenceTransparency());
        pp.put("BufferDistance", getBufferDistance());

        // Fire the package changed signal
        // Note we receive this message but skip reloading while saving
        this.preferenceManager.signalPackageChanged ("fence");

        // Flush all changes
        try {
            // The saving flag is cleared in finally, so a failed flush does not leave later
            // package-change notifications unable to reload.
            this.preferenceManager.flush ();
        } catch (Exception exception) {
           Message.printError ("FencePreferences", exception, "Error flushing preferences!");
        } finally {
            // Clear the saving flag
            saving = false;
        }

    }

    @Override
    public void packageAdded (PreferenceManager manager, String key) {
        // Do nothing
    }

    /**
     * A null key throws here, because equals is called on it.
     */
    @Override
    public void packageChanged (PreferenceManager manager, String key) {

        // If the changed package is ours, reload the preferences
        if (key.equals("fence")) {

            // During a save this load returns at once, but the listeners below are still told the
            // preferences changed.
            loadPreferences();

            // Now tell people the preferences have changed!
            for (ChangeListener listener: changeListeners) {
                listener.preferencesChanged (this);
            }
        }

    }

    @Override
    public void packageKeyChanged (PreferenceManager manager, String packageKey, String key) {

        // Only key changes in our package matter
        if (!"fence".equals(packageKey)) {
            return;
        }

        // Reload so listeners read the current values
        loadPreferences();

        // Tell people the preferences have changed!
        for (ChangeListener listener: changeListeners) {
            // Only preferencesChanged is called, never preferenceChanged.
            listener.preferencesChanged (this);
        }

    }

    @Override
    public void packageRemoved (PreferenceManager manager, String key) {
        // Do nothing
    }


    /**
     * Whether the fence is shown.
     *
     * @return True if the fence is shown, false otherwise.
     */
    public boolean getShowFence() {
        return this.showFence;
    }

    /**
     * Set the state of the fence.
     *
     * @param showFence Set to true to show the fence, false otherwise.
     */
    public void setShowFence (boolean showFence) {
        // Setters only store the value; nothing is saved and no listener is notified until
        // savePreferences or a package change.
        this.showFence = showFence;
    }

    /**
     * Whether the space outside the fence should be hidden.
     *
     * @return True if the outside of the fence should be hidden, false otherwise.
     */
    public boolean getHideOutsideFence() {
        return this.hideOutsideFence;
    }

    /**
     * Set whether the space outside the fence should be hidden.
     *
     * @param hideOutsideFence Set to true to hide the outside of the fence.
     */
    public void setHideOutsideFence (boolean hideOutsideFence) {
        this.hideOutsideFence = hideOutsideFence;
    }

    /**
     * Get the transparency used when hiding the outside of the fence.
     *
     * @return the transparency value.
     */
    public double getHideOutsideFenceTransparency() {
        return this.hideOutsideFenceTransparency;
    }

    /**
     * Set the transparency used when hiding the outside of the fence.
     *
     * @param hideOutsideFenceTransparency The transparency value.
     */
    public void setHideOutsideFenceTransparency (double hideOutsideFenceTransparency) {
        // No range check is made; any double is stored and saved as given.
        this.hideOutsideFenceTransparency = hideOutsideFenceTransparency;
    }

    /**
     * Get the buffer distance.
     *
     * @return the buffer distance.
     */
    public double getBufferDistance() {
        return bufferDistance;
    }

    /**
     * Set a new buffer distance.
     *
     * @param bufferDistance the buffer distance.
     */
    public void setBufferDistance (double bufferDistance) {
        this.bufferDistance = bufferDistance;
    }
}
