package com.torvibex.orbitx.uif.resourcebrowser.sidebar;

/**
 * The library resources represent the possible panels on the browser side panel.
 */
public class LibraryResources {


    /**
     * Represents a browser file library.
     */
    public static final String LIBRARY_RESOURCE_FILES = "LIBRARY_RESOURCE_FILES";

    /**
     * Represents a browser server library.
     */
    public static final String LIBRARY_RESOURCE_SERVER = "LIBRARY_RESOURCE_SERVER";

    /**
     * Represents a browser web library.
     */
    public static final String LIBRARY_RESOURCE_WEB = "LIBRARY_RESOURCE_WEB";

    /**
     * Represents a browser favorite library.
     */
    public static final String LIBRARY_RESOURCE_FAVORITES = "LIBRARY_RESOURCE_FAVORITES";

    /**
     * Represents the recently used resources.
     */
    public static final String LIBRARY_RESOURCE_RECENTS = "LIBRARY_RESOURCE_RECENTS";

    /**
     * Represents the workspace resources.
     */
    public static final String LIBRARY_RESOURCE_WORKSPACE = "LIBRARY_RESOURCE_WORKSPACE";


}
