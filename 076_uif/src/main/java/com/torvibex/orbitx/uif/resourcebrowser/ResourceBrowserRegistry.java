/*
 * Looks up the lists behind each browser topic by fixed string keys in three maps handed in at
 * construction; ResourceBrowserSidePanel passes an instance on to BrowserSidePanel. Each getter is
 * a plain map lookup, so a key absent from its map yields null.
 */
package com.torvibex.orbitx.uif.resourcebrowser;

import com.torvibex.orbitx.uif.resourcebrowser.node.server.ServerConnectionList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocationList;

import java.util.Map;

public class ResourceBrowserRegistry {

    private Map<String, ResourceList> resourceLists;
    private Map<String, ResourceLocationList> resourceLocationLists;
    private Map<String, ServerConnectionList> serverConnectionLists;

    /**
     * The maps are stored as given, so later changes the caller makes to them show through these
     * getters.
     */
    public ResourceBrowserRegistry(Map<String, ResourceList> resourceLists, Map<String, ResourceLocationList> resourceLocationLists, Map<String, ServerConnectionList> serverConnectionLists) {

        this.resourceLists = resourceLists;
        this.resourceLocationLists = resourceLocationLists;
        this.serverConnectionLists = serverConnectionLists;
    }

    public ResourceList getWorkspaceList() {

        return resourceLists.get("LIBRARY_RESOURCE_WORKSPACE");
    }

    public ResourceLocationList getLocalLocationList() {

        return resourceLocationLists.get("LIBRARY_RESOURCE_FILES");
    }

    /**
     * EOS and web connections live in the same map and are told apart only by key.
     */
    public ServerConnectionList getEOSLocationList() {

        return serverConnectionLists.get("LIBRARY_RESOURCE_SERVER");
    }

    public ServerConnectionList getWebLocationList() {

        return serverConnectionLists.get("LIBRARY_RESOURCE_WEB");
    }

    public ResourceList getFavoritesList() {

        return resourceLists.get("LIBRARY_RESOURCE_FAVORITES");
    }

    public ResourceLocationList getFavoritesLocationList() {

        // Same key as getFavoritesList, but looked up in the location map, so the two entries are
        // independent.
        return resourceLocationLists.get("LIBRARY_RESOURCE_FAVORITES");
    }

    public ResourceList getRecentlyUsedList() {

        return resourceLists.get("LIBRARY_RESOURCE_RECENTS");
    }
}
