package com.torvibex.orbitx.uif.resourcebrowser;

import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.resourcebrowser.browser.BrowserSidePanel;
import com.torvibex.orbitx.uif.resourcebrowser.node.file.DirectoryNodeSidePanel;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceFilter;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocationList;

import java.awt.Window;

import javax.swing.JComponent;

/**
 * Simplified facade over the {@link BrowserSidePanel}.
 *
 */
public final class ResourceBrowserSidePanel {

    /**
     * Created once in the constructor. Every method here delegates to it.
     */
    private BrowserSidePanel browser;

    /**
     * Create a new side panel resource browser.
     *
     * @param typeBrowser Type of the browser
     * @param browserRegistry Resource browser registery
     * @param orbitClient Orbit Client to use
     * @param datasetList the datasetlist used by layermanager (required in
     * workspace topic)
     * @param resourceFilter the resource filter, if null, no filter
     */
    public ResourceBrowserSidePanel(String typeBrowser, ResourceBrowserRegistry browserRegistry,
            I_OrbitClient orbitClient,
            DataSetList datasetList,
            ResourceFilter resourceFilter) throws Exception {
        // BrowserSidePanel takes the filter before the dataset list, the reverse of this
        // constructor's parameter order. typeBrowser and the registry are passed through
        // unchecked.
        browser = new BrowserSidePanel(typeBrowser, browserRegistry, orbitClient, resourceFilter, datasetList);
    }

    /**
     * Get the type of browser.
     *
     * @return the type of browser
     */
    public final String getBrowserType() {
        // Returns the type string that was passed to the constructor.
        return browser.getTypeBrowser();
    }

    /**
     * Get the browser object, which can be used for many customization
     * functions. Obly use the browser object if you really know what you're
     * doing.
     *
     * @return
     */
    public final BrowserSidePanel getBrowser() {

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
     * {@link ResourceBrowserSidePanel#setParentWindow}.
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

        // Static, and reads from DirectoryNodeSidePanel rather than DirectoryNode. The result can
        // therefore differ from ResourceBrowser.getLocalResourceLocations.
        return DirectoryNodeSidePanel.getLocalResourceLocations();
    }


    /**
     * Returns the resource filter, if any.
     *
     * @return
     */
    public final ResourceFilter getResourceFilter() {

        // Null when the panel was built without a filter.
        return browser.getResourceFilter();
    }
}
