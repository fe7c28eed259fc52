package com.torvibex.orbitx.uif.viewport;

import com.torvibex.tool.preference.PreferenceManager;

/**
 * Hover3DManager manages preferences of 3D hover.
 */
public final class Hover3DManager {

    private Hover3DPreferences preferences;

    /**
     * Package-private, so managers are created only inside this package. Each wraps its own
     * Hover3DPreferences, which registers with the PreferenceManager.
     */
    Hover3DManager(final PreferenceManager preferences) {
        this.preferences = new Hover3DPreferences(preferences);
    }

    /**
     * Adds a preference of changes listener.
     *
     * @param listener change listener.
     */
    public final void addChangeListener(
            final Hover3DPreferences.ChangeListener listener) {
        // The listener receives the current values at once, then again on each change of the
        // "hover" package.
        preferences.addChangeListener(listener);
    }

    /**
     * Removes a preference of changes listener.
     *
     * @param listener change listener.
     */
    public final void removeChangeListener(
            final Hover3DPreferences.ChangeListener listener) {
        preferences.removeChangeListener(listener);
    }

    /**
     * Adds a preference of changes listener.
     *
     * @param listener change listener.
     */
    public final void addChangeListener2(
            final Hover3DPreferences.ChangeListener2 listener) {
        preferences.addChangeListener2(listener);
    }

    /**
     * Removes a preference of changes listener.
     *
     * @param listener change listener.
     */
    public final void removeChangeListener2(
            final Hover3DPreferences.ChangeListener2 listener) {
        preferences.removeChangeListener2(listener);
    }

}
