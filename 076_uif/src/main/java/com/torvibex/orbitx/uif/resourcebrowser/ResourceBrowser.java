package com.torvibex.orbitx.uif.resourcebrowser;

import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.resourcebrowser.browser.Browser;
import com.torvibex.orbitx.uif.resourcebrowser.node.file.DirectoryNode;
import com.torvibex.orbitx.uif.resourcebrowser.node.server.ServerConnectionList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceFilter;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocationList;

import java.awt.Window;

import javax.swing.JComponent;

/**
 * Simplified facade over the {@link Browser}.
 *
 */
public final class ResourceBrowser {

    /**
     * Created once in the constructor and never replaced, so every getter below reads from the
     * same Browser.
     */
    private Browser browser;
    /**
     * Stays null until a ResourceBrowserWindow is built around this browser. That window's
     * constructor sets it through setWindow.
     */
    private ResourceBrowserWindow window;

    /**
     * Create a new ResourceBrowser. Topics are added through the underlying
     * browser (see {@link #getBrowser()}) with addFavoritesTopic(),
     * addLocalTopic(), addServerTopic() and addWorkspaceTopic().
     *
     * @param orbitClient the OrbitClient used in the Workspace topic
     * @param datasetList the datasetlist used by layermanager (required in
     * workspace topic)
     * @param resourceFilter the resource filter, if null, no filter
     */
    public ResourceBrowser(I_OrbitClient orbitClient,
            DataSetList datasetList,
            ResourceFilter resourceFilter)
            throws Exception {

        // Browser takes the filter before the dataset list, the reverse of this constructor's
        // parameter order.
        browser = new Browser(orbitClient, resourceFilter, datasetList);

    }

    /**
     * Get the browser object, which can be used for many customization
     * functions. Obly use the browser object if you really know what you're
     * doing.
     *
     * @return
     */
    public final Browser getBrowser() {

        return browser;
    }

    /**
     * Return the component associated with this ResourceBrowser, meant to be
     * placed in JFrame or JDialog (or any other container).
     */
    public final JComponent getComponent() {

        return browser.getComponent();
    }

    /**
     * Use this method to define a parent window that can be used later by
     * clients. This is often used when the resource browser is in a separate
     * dialog or frame.
     *
     * @param parentWindow
     */
    public final void setParentWindow(final Window parentWindow) {

        browser.setParentWindow(parentWindow);
    }

    /**
     * Get the parent window, as defined from invoking
     * {@link ResourceBrowser#setParentWindow}.
     *
     * @return
     */
    public final Window getParentWindow() {
        return browser.getParentWindow();
    }

    /**
     * Returns an object containing the list of local file locations that should
     * be shown in the local files subtree.
     *
     * @return
     */
    public static ResourceLocationList getLocalResourceLocations() {

        // Static, so it needs no instance and reads no topic of this browser.
        return DirectoryNode.getLocalResourceLocations();
    }

    /**
     * Returns an object containing the complete list of resources that are in
     * the work space. You can use this object to spawn a layer manager.
     *
     * @return
     */
    public final ResourceList getWorkspaceList() {

        // Throws NullPointerException if no workspace topic was added, because getWorkspace
        // returns null until addWorkspaceTopic is called.
        return browser.getWorkspace().getResourceList();
    }

    /**
     * Returns an object containing the list of locations of the local topic.
     *
     * @return
     */
    public final ResourceLocationList getLocalLocationList() {

        // Throws NullPointerException if addLocalTopic was never called.
        return browser.getLocal().getResourceLocationList();
    }

    /**
     * Get the list of server connections used in the "EOS" topic.
     *
     * @return
     */
    public final ServerConnectionList getEOSLocationList() {

        // Throws NullPointerException unless some server topic lists "EOS" among its server types.
        return browser.getEOS().getOrbitServerConnectionList();
    }

    /**
     * Returns an object containing the list of favorite resources. This is the
     * list of resources displayed in a table when the "Favorites" tree node is
     * clicked. Note that there can only be at most one favorites topic, but it
     * can be absent.
     *
     * @return
     */
    public final ResourceList getFavoritesList() {

        // Throws NullPointerException when the favorites topic is absent, which the comment above
        // allows.
        return browser.getFavorites().getResourceList();
    }

    /**
     * Returns an object containing the list of favorite resource locations.
     * This is the list of its subfolders, displayed in the tree.
     *
     * @return
     */
    public final ResourceLocationList getFavoritesLocationList() {

        // Also throws NullPointerException when the favorites topic is absent.
        return browser.getFavorites().getResourceLocationList();
    }

    /**
     * Returns an object containing the recently used resources.
     *
     * @return
     */
    public final ResourceList getRecentlyUsedList() {

        // Throws NullPointerException if addRecentlyUsedTopic was never called.
        return browser.getRecentlyUsed().getResourceList();
    }

    /**
     * Returns the resource filter, if any.
     *
     * @return
     */
    public final ResourceFilter getResourceFilter() {

        return browser.getResourceFilter();
    }

    /**
     * Get the ResourceBrowserWindow displaying this browser, if any.
     *
     * @return
     */
    public final ResourceBrowserWindow getWindow() {

        return window;
    }

    /**
     * Set the ResourceBrowserWindow associated with this ResourceBrowser. This
     * is only called by resource browser window, so package scope it.
     *
     * @param wind
     */
    final void setWindow(ResourceBrowserWindow wind) {

        // Only the ResourceBrowserWindow constructor calls this, so it links the browser back to
        // the window that displays it.
        this.window = wind;
    }
}
