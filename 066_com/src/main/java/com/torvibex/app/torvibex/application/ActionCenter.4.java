package com.torvibex.app.torvibex.application;

import com.torvibex.app.torvibex.sidebar.LibrarySideBar;
import com.torvibex.app.torvibex.sidebar.ToolsOther;
import com.torvibex.app.torvibex.sidebar.ToolsOtherContext;
import com.torvibex.app.torvibex.sidebar.ToolsSideBar2D;
import com.torvibex.app.torvibex.sidebar.ToolsSideBar3D;
import com.torvibex.app.torvibex.sidebar.ToolsSideBarGL;
import com.torvibex.app.torvibex.tool.geocode.GeocodeWizard;
import com.torvibex.app.torvibex.ui.DataSetListToolBar;
import com.torvibex.app.torvibex.ui.MainMenu;
import com.torvibex.app.torvibex.ui.MainToolBar;
import com.torvibex.app.torvibex.ui.MapToolBar;
import com.torvibex.app.torvibex.util.EventManager;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.render.layer.LayerUseContext;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverInfo;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.UndoManager;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.datasetproperties.DataSetPropertiesView;
import com.torvibex.orbitx.uif.resourcebrowser.ResourceBrowser;
import com.torvibex.orbitx.uif.resourcebrowser.ResourceBrowserRegistry;
import com.torvibex.orbitx.uif.resourcebrowser.ResourceBrowserSidePanel;
import com.torvibex.orbitx.uif.resourcebrowser.ResourceBrowserWindow;
import com.torvibex.orbitx.uif.resourcebrowser.browser.BrowserSidePanel;
import com.torvibex.orbitx.uif.resourcebrowser.node.server.ServerConnectionList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceFilter;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocationList;
import com.torvibex.orbitx.uif.util.ButtonWindow;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.clip.ISliceViewExport;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.WizardDialog;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the application's menus, toolbars, sidebars, resource browser and geocode wizard, and
 * builds most of them only when first asked for. Every other object is reached through mainModule
 * on each call, so mainModule must be set before any getter runs.
 */
public final class ActionCenter implements ToolsOtherContext,
        EventManager.Listener, LayerUseContext, I_DataSetListener,
        ViewportListener, DataSetEditor.Holder,
        UndoManager.Listener, DataSetPropertiesView.Listener,
        ButtonWindow.ButtonListener, ISliceViewExport, ToolAction.Listener {
    private MainModule mainModule;
    private ViewportFunctionManager viewportFunctionManager;
    private ToolAction exitAction;
    private ToolAction logoutAction;
    private ToolAction fenceAction;
    private ToolAction loadDesktopPositions;
    private ToolAction newWorkspace;
    private ToolAction openWorkspace;
    private ToolAction saveWorkspace;
    private ToolAction saveWorkspaceAs;
    private ToolAction closeWorkspace;
    private ToolAction enabledAlwaysAction;
    private ToolAction existingDataSetAction;
    // Resource browser
    private ResourceBrowser resourceBrowser;
    private ResourceBrowserWindow resourceBrowserWindow;
    // Dataset properties
    private DataSetPropertiesView dataSetPropertiesView;
    // Sidebars
    private ToolsOther toolsOther;
    private ToolsSideBar2D toolsSideBar2D;
    private ToolsSideBar3D toolsSideBar3D;
    private ToolsSideBarGL toolsSideBarGL;
    private LibrarySideBar librarySideBar;
    private ResourceBrowserRegistry resourceBrowserRegistry;
    private WizardDialog<GeocodeWizard> geocodeWizard;
    private MainMenu mainMenu;
    private MainToolBar mainToolBar;
    private DataSetListToolBar dataSetListToolBar;
    private MapToolBar mapToolBar;

    /**
     * Returns the view without creating it, so this may be null. Use getDataSetPropertiesView when
     * the view must exist.
     */
    final DataSetPropertiesView peekDataSetPropertiesView() {
        return dataSetPropertiesView;
    }

    /**
     * The id picks the topic: LIBRARY_RESOURCE_SERVER shows EOS, LIBRARY_RESOURCE_WEB shows WMS,
     * WFS and WMTS, and any other id uses the default topic. A null id throws at the first equals.
     * The filter is rebuilt from the current driver info on every call, while the registry is
     * reused.
     */
    public final ResourceBrowserSidePanel createLibraryResourceBrowser(String id)
            throws Exception {
        ResourceFilter filter = new ResourceFilter(ResourceDriverManager
                .getReadFormats(getOrbitClient().getResourceDriverInfo()));
        // The registry is built once and shared by all library panels
        if (resourceBrowserRegistry == null) {
            Map<String, ResourceList> resourceLists = new HashMap<>();
            // LIBRARY_RESOURCE_FAVORITES is a key in both the resource map and the location map,
            // so a favorites panel can reach both lists.
            resourceLists.put("LIBRARY_RESOURCE_FAVORITES", getViewModule().getFavoriteResources());
            resourceLists.put("LIBRARY_RESOURCE_RECENTS", getViewModule().getRecentResources());
            resourceLists.put("LIBRARY_RESOURCE_WORKSPACE", getViewModule().getWorkspaceResources());
            Map<String, ResourceLocationList> locationLists = new HashMap<>();
            locationLists.put("LIBRARY_RESOURCE_FILES", ResourceBrowser.getLocalResourceLocations());
            locationLists.put("LIBRARY_RESOURCE_FAVORITES", getViewModule().getFavoriteLocations());
            Map<String, ServerConnectionList> connectionLists = new HashMap<>();
            connectionLists.put("LIBRARY_RESOURCE_SERVER", getViewModule().getEosConnections());
            connectionLists.put("LIBRARY_RESOURCE_WEB", getViewModule().getOgcConnections());
            resourceBrowserRegistry = new ResourceBrowserRegistry(resourceLists, locationLists, connectionLists);
        }
        ResourceBrowserRegistry registry = resourceBrowserRegistry;
        ResourceBrowserSidePanel resourceBrowserSidePanel =
                new ResourceBrowserSidePanel(id, registry,
                        getOrbitClient(),
                        getViewModule().getDataSetList(), filter);
        BrowserSidePanel browser = resourceBrowserSidePanel.getBrowser();
        if (id.equals("LIBRARY_RESOURCE_SERVER")) {
            browser.setupServerTopic(new String[]{"EOS"});
        } else if (id.equals("LIBRARY_RESOURCE_WEB")) {
            browser.setupServerTopic(new String[]{"WMS", "WFS", "WMTS"});
        } else {
            browser.setupTopic();
        }
        browser.init();
        browser.selectTopicNode();
        return resourceBrowserSidePanel;
    }

    /**
     * Builds a fresh browser with every topic. The OGC topic here covers only WMS and WFS, while
     * the library web panel also lists WMTS. The topic titles come from language settings, with
     * "EOS" and "OGC" as fallbacks.
     */
    private ResourceBrowser buildResourceBrowser() throws Exception {
        String title_EOS = Settings.getLanguage(
                "torvibex.resourcebrowser.eos", "EOS");
        String title_OGC = Settings.getLanguage(
                "torvibex.resourcebrowser.ogc", "OGC");
        // Create resource lists
        ResourceList workspaceResources = getViewModule()
                .getWorkspaceResources();
        ResourceLocationList localResources = ResourceBrowser
                .getLocalResourceLocations();
        ServerConnectionList serverConnections = getViewModule()
                .getEosConnections();
        ServerConnectionList ogcConnections = getViewModule()
                .getOgcConnections();
        ResourceList favoriteResources = getViewModule()
                .getFavoriteResources();
        ResourceLocationList favoriteLocations = getViewModule()
                .getFavoriteLocations();
        ResourceList recentResources = getViewModule()
                .getRecentResources();
        // Create filter
        ResourceDriverInfo[] resourceDriverInfo = getOrbitClient().getResourceDriverInfo();
        ResourceFilter filter = new ResourceFilter(ResourceDriverManager
                .getReadFormats(resourceDriverInfo));
        // Create and configure resource browser
        ResourceBrowser browser = new ResourceBrowser(getOrbitClient(),
                getViewModule().getDataSetList(), filter);
        browser.getBrowser().addWorkspaceTopic(workspaceResources);
        browser.getBrowser().addLocalTopic(localResources);
        browser.getBrowser().addServerTopic(title_EOS,
                new String[]{"EOS"}, serverConnections);
        browser.getBrowser().addServerTopic(title_OGC,
                new String[]{"WMS", "WFS"}, ogcConnections);
        browser.getBrowser().addFavoritesTopic(favoriteResources, favoriteLocations);
        browser.getBrowser().addRecentlyUsedTopic(recentResources);
        // This must follow addRecentlyUsedTopic, because that topic has to exist before it can be
        // selected.
        browser.getBrowser().selectRecentlyUsed();
        return browser;
    }

    /**
     * The dialog is created and centered only once. The wizard is restarted on every call, so
     * repeated calls reuse the same window.
     */
    private void showGeocodeWizard() {
        if (geocodeWizard == null) {
            GeocodeWizard wizard = new GeocodeWizard(getDesktop());
            geocodeWizard = new WizardDialog<>(mainModule.getFrame(), wizard);
            Components.centerOn(mainModule.getFrame(), geocodeWizard.getWindow());
        }
        geocodeWizard.getWizard().start();
    }

    /**
     * Only the first call builds anything. The center flag, and the 800 by 600 size that goes with
     * it, apply only to that first call. If building fails, the error is reported and the field is
     * reset to null, so the next call tries again.
     */
    private void showResourceBrowser(boolean center) {
        if (resourceBrowser == null) {
            try {
                resourceBrowser = buildResourceBrowser();
                getDesktop().setResourceBrowser(resourceBrowser);
                resourceBrowserWindow = new ResourceBrowserWindow(resourceBrowser,
                        "Resource Browser", 0, null);
                if (center) {
                    resourceBrowserWindow.getWindow().setSize(800, 600);
                    Components.centerOn(mainModule.getFrame(), resourceBrowserWindow.getWindow());
                }
            } catch (Exception ex) {
                Message.printError("ActionCenter", ex, "Error while creating resource browser component.");
                resourceBrowser = null;
            }
        }
    }

    /**
     * Created on first call and cached, so later calls return the same toolbar. The other menu and
     * toolbar getters follow the same pattern.
     */
    public final MainToolBar getMainToolBar() {
        if (mainToolBar == null) {
            mainToolBar = new MainToolBar(mainModule.getApplication());
        }
        return mainToolBar;
    }

    /**
     * These accessors resolve through mainModule on every call rather than caching, so they follow
     * whatever view module it currently holds.
     */
    private ViewModule getViewModule() {
        return mainModule.getViewModule();
    }

    public final UIFDesktop getDesktop() {
        return mainModule.getViewModule().getDesktop();
    }

    private TorviBexWorkspace getWorkspace() {
        return mainModule.getWorkspace();
    }

    private I_OrbitClient getOrbitClient() {
        return mainModule.getViewModule().getOrbitClient();
    }

    public final MainMenu getMainMenu() {
        if (mainMenu == null) {
            mainMenu = new MainMenu(mainModule.getApplication());
        }
        return mainMenu;
    }

    public final DataSetListToolBar getDataSetListToolBar() {
        if (dataSetListToolBar == null) {
            dataSetListToolBar = new DataSetListToolBar(mainModule.getApplication());
        }
        return dataSetListToolBar;
    }

    public final Viewer getViewerMap3D() {
        return mainModule.getViewModule().getViewer3D();
    }

    public final Viewer getViewerMapGL() {
        return mainModule.getViewModule().getViewerGL();
    }

    public final MapToolBar getMapToolBar() {
        if (mapToolBar == null) {
            mapToolBar = new MapToolBar(mainModule.getApplication());
        }
        return mapToolBar;
    }

    /**
     * Each sidebar getter runs initToolsSideBars before returning its field.
     */
    @Override
    public final ToolsOther getToolsOther() {
        initToolsSideBars();
        return toolsOther;
    }

    @Override
    public final ToolsSideBar2D getTools2D() {
        initToolsSideBars();
        return toolsSideBar2D;
    }

    @Override
    public final ToolsSideBar3D getTools3D() {
        initToolsSideBars();
        return toolsSideBar3D;
    }

    @Override
    public final ToolsSideBarGL getToolsGL() {
        initToolsSideBars();
        return toolsSideBarGL;
    }

    @Override
    public final LibrarySideBar getLibrary() {
        initLibrarySideBar();
        return librarySideBar;
    }

    /**
     * Calling this getter also starts the wizard, not just returns it.
     */
    public final WizardDialog<GeocodeWizard> getGeocodeWizardWindow() {
        showGeocodeWizard();
        return geocodeWizard;
    }

    /**
     * Returns null when the browser could not be built.
     */
    public final ResourceBrowser getResourceBrowser() {
        if (resourceBrowser == null) {
            try {
                showResourceBrowser(true);
            } catch (Exception ex) {
                Message.printError("ActionCenter", ex, "Error while creating resource browser");
            }
        }
        return resourceBrowser;
    }

    /**
     * True only when the selection is an open dataset whose description has a non-null CRS. An
     * empty CRS string still counts as defined. Any exception is reported and treated as false.
     */
    private boolean isCRSDefined() {
        try {
            I_DataSet dataSet = getSelectedDataSet();
            if (dataSet == null) {
                return false;
            }
            if (dataSet.isClosed()) {
                return false;
            }
            DataSetDescription dataSetDescription = dataSet.getDataSetDescription();
            if (dataSetDescription == null) {
                return false;
            }
            String crs = dataSetDescription.getCRS();
            if (crs == null) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            Message.printError("ActionCenter", ex, "Error while check CRS dataset");
            return false;
        }
    }

    /**
     * Returns null when nothing is selected or the selected dataset is closed, so callers get an
     * open dataset or nothing.
     */
    private I_DataSet getSelectedDataSet() {
        DataSetListItem item = getSelectedItem();
        if (item == null) {
            return null;
        }
        I_DataSet dataSet = item.getDataSet();
        if (dataSet.isClosed()) {
            return null;
        }
        return dataSet;
    }

    private DataSetListItem getSelectedItem() {
        return mainModule.getViewModule().getDataSetList().getSelected();
    }

    /**
     * Unlike peekDataSetPropertiesView, this calls showDataSetProperties first.
     */
    final DataSetPropertiesView getDataSetPropertiesView() {
        showDataSetProperties();
        return dataSetPropertiesView;
    }
}
