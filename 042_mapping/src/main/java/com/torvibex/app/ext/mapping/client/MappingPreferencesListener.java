package com.torvibex.app.ext.mapping.client;

/**
 * Interface for clients which need to keep track of the changes in the user preferences.
 */
public interface MappingPreferencesListener {

    /**
     * Notifies listeners that the value of a preference has changed.
     * @param key   key of the preference that changed.
     */
    void mappingPreferenceChanged(String key);
}
