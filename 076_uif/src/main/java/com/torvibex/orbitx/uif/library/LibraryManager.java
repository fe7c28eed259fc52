package com.torvibex.orbitx.uif.library;

import com.torvibex.orbitx.uif.resourcebrowser.ResourceBrowserSidePanel;

/**
 * Manager for access to the data set resource browsers.
 *
 */
public class LibraryManager {

    /**
     * Resource browser side panel for the file system.
     */
    private ResourceBrowserSidePanel resourceBrowserFiles;

    /**
     * Resource browser side panel for the application server.
     */
    private ResourceBrowserSidePanel resourceBrowserServer;

    /**
     * Resource browser side panel for remote web resources.
     */
    private ResourceBrowserSidePanel resourceBrowserWeb;

    /**
     * Resource browser side panel for the resource favorites.
     */
    private ResourceBrowserSidePanel resourceBrowserFavorites;

    /**
     * Resource browser side panel for the resource recents.
     */
    private ResourceBrowserSidePanel resourceBrowserRecents;

    /**
     * Create a new library manager.
     *
     * @param resourceBrowserFiles     resource browser side panel for the file system
     * @param resourceBrowserServer    resource browser side panel for the application server
     * @param resourceBrowserWeb       resource browser side panel for remote web resources
     * @param resourceBrowserFavorites resource browser side panel for the resource favorites
     * @param resourceBrowserRecents   resource browser side panel for the resource recents
     */
    public LibraryManager(ResourceBrowserSidePanel resourceBrowserFiles,
                          ResourceBrowserSidePanel resourceBrowserServer,
                          ResourceBrowserSidePanel resourceBrowserWeb,
                          ResourceBrowserSidePanel resourceBrowserFavorites,
                          ResourceBrowserSidePanel resourceBrowserRecents) {
        // Each panel is stored as passed, with no null check. Each getter returns that same
        // reference, so a null given here comes back from the matching getter.
        this.resourceBrowserFiles = resourceBrowserFiles;
        this.resourceBrowserServer = resourceBrowserServer;
        this.resourceBrowserWeb = resourceBrowserWeb;
        this.resourceBrowserFavorites = resourceBrowserFavorites;
        this.resourceBrowserRecents = resourceBrowserRecents;
    }

    /**
     * Get the resource browser side panel for the file system.
     *
     * @return resource browse side panels for the file system
     */
    public ResourceBrowserSidePanel getResourceBrowserFiles() {
        // Returns the shared panel instance, so changes made through it are seen by every other
        // caller of this manager.
        return resourceBrowserFiles;
    }

    /**
     * Get the resource browser side panel for the application server.
     *
     * @return resource browser side panel for the application server
     */
    public ResourceBrowserSidePanel getResourceBrowserServer() {
        return resourceBrowserServer;
    }

    /**
     * Get the resource browser side panel for remote web resources.
     *
     * @return resource browse side panel for remote web resources
     */
    public ResourceBrowserSidePanel getResourceBrowserWeb() {
        return resourceBrowserWeb;
    }

    /**
     * Get the resource browser side panel for the resource favorites.
     *
     * @return resource browse side panel for the resource favorites
     */
    public ResourceBrowserSidePanel getResourceBrowserFavorites() {
        return resourceBrowserFavorites;
    }

    /**
     * Get the resource browser side panel for the resource recents.
     *
     * @return resource browse side panel for the resource recents
     */
    public ResourceBrowserSidePanel getResourceBrowserRecents() {
        return resourceBrowserRecents;
    }

}
