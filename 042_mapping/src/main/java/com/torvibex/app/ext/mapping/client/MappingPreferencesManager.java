/*
 * Defines the keys under which mapping preferences are stored, their default values and the
 * view-layout and snapshot constants, and keeps a static registry of listeners told when a
 * preference changes. Code that wants updates registers through addMappingPreferencesListener.
 * Code that changes a preference calls fireMappingPreferencesListeners with that preference's key,
 * and each registered listener receives the key through mappingPreferenceChanged. The listener
 * list is shared by every caller, and each access locks on it.
 */
package com.torvibex.app.ext.mapping.client;

import java.util.ArrayList;

/**
 * Every member shown is static, so the class is used through its name and never needs an instance.
 */
public final class MappingPreferencesManager {

    /**
     * Name of the preference package from which MappingPreferencesPanel reads, and to which it
     * writes, every key below.
     */
    public static final String MAPPING_TAG = "mapping";
    
    // Keys of the preferences
    public static final String DEFAULT_EXTENSION = "DefaultExtension";
    public static final String SNAPSHOT_WIDTH = "SnapshotWidth";
    public static final String SNAPSHOT_HEIGHT = "SnapshotHeight";
    public static final String SNAPSHOT_QUALITY = "SnapshotQuality";
    public static final String SNAPSHOT_OVERLAY = "SnapshotOverlay";
    public static final String GENERATE_MEASURE_SNAPSHOT = "GenerateMeasureSnapshot";
    
    public static final String OVERLAY_ATTRIBUTE_TABLE = "OverlayAttributeTable";    
    
    public static final String SYNC_VIEWS = "SyncViews";
    public static final String SYNC_MAPS = "SyncMaps";
    
    public static final String FOLLOW_ZOOM = "FollowZoom";
    public static final String FORCE_EQUAL_ZOOM = "ForceEqualZoom";
    
    public static final String VIEWS_IN_TAB = "ViewsInTab";
    public static final String DISPLAY_VIEWING_DIRECTION = "DisplayViewingDirection";
    public static final String REARRANGE_VIEWS = "RearrangeViews";
    
    public static final String MAXIMIZE_RESTORE_VIEWS = "MaximizeRestoreViews";
    
    public static final String OPEN_IMAGE_AT_SELECTION = "OpenImageAtSelection";

    // Default values of the preferences
    public static final boolean DEFAULT_OVERLAY_ATTRIBUTE_TABLE = false;
    
    public static final boolean DEFAULT_SYNC_VIEWS = false;
    public static final boolean DEFAULT_SYNC_MAPS = false;
    
    /**
     * These are the only values written under VIEWS_IN_TAB; the panel reads any other stored text
     * as horizontal.
     */
    public static final String VIEWS_IN_TAB_HOR = "horizontal";
    public static final String VIEWS_IN_TAB_VER = "vertical";
    public static final String VIEWS_IN_TAB_TILED = "tiled";
    
    public static final boolean DEFAULT_FOLLOW_ZOOM = false;
    public static final boolean DEFAULT_FORCE_EQUAL_ZOOM = false;
    
    public static final boolean DEFAULT_DISPLAY_VIEWING_DIRECTION = false;
    public static final boolean DEFAULT_REARRANGE_VIEWS = false;
    
    public static final boolean DEFAULT_OPEN_IMAGE_AT_SELECTION = false;
    
    // Snapshot overlay modes
    public static final int SNAPSHOT_OVERLAY_EXCLUDE = 0;
    public static final int SNAPSHOT_OVERLAY_INCLUDE = 1;
    public static final int SNAPSHOT_OVERLAY_BOTH = 2;

    public static final boolean DEFAULT_GENERATE_MEASURE_SNAPSHOT = true;
    
    
    // Mapping listeners
    private static ArrayList<MappingPreferencesListener> listeners = new ArrayList<MappingPreferencesListener>();

    // List of 'MappingPreferences' listeners
    public static void addMappingPreferencesListener(
            MappingPreferencesListener mappingListener) {
        // A null listener is ignored rather than stored, so the fire loop never calls a method on
        // null.
        if (mappingListener == null) {
            return;
        }

        synchronized (listeners) {

            // contains compares with equals, so a listener added twice is kept once and is
            // notified once per fire.
            if (!listeners.contains(mappingListener)) {
                listeners.add(mappingListener);
            }

        }

    }

    public static void removeMappingPreferencesListener(
            MappingPreferencesListener mappingListener) {
        if (mappingListener == null) {
            return;
        }

        synchronized (listeners) {

            // Removing a listener that was never added leaves the list unchanged, because
            // ArrayList.remove only returns false.
            listeners.remove(mappingListener);

        }

    }

    // Fire all 'MappingPreferences' listeners
    // with the key of the changed preference
    public static void fireMappingPreferencesListeners(
            String preferenceKey) {
        // The lock is held for the whole loop, so add and remove calls from other threads wait
        // until every listener has returned. Listeners run on the calling thread, in the order
        // they were added.
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                (listeners.get(i)).mappingPreferenceChanged(
                        preferenceKey);
            }
        }
    }
}
