package com.torvibex.app.torvibex.preferencepanel;

import com.torvibex.orbitx.uif.viewport.SnapPreferences;

/**
 * An interface that allows this module to get at the context.
 */
public interface I_PreferencesContext {

    /**
     * Get the UI preferences.
     * @return UIFPreferenceManager
     */
    UIFPreferenceManager getPreferences();

    /**
     * Get the snapping preferences.
     * @return SnapPreferences
     */
    SnapPreferences getSnapPreferences();

    /**
     * Called each time one of the fields in the panel changes.
     */
    void panelChanged();
}
