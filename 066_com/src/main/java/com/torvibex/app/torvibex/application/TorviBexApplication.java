/*
 * Connects the framework Application interface and the license DesktopContext to the running
 * TorviBex main module, and most getters forward to MainModule, its action center, its view module
 * or the desktop. The constructor builds its own centered frame only when the main window reports
 * standalone mode, so otherwise getFrame returns null. setWorkspace must run before the workspace
 * getters, or any doAction command that reads the workspace, are used. Listeners added with
 * addListener are called by the dispatch methods in registration order. doAction maps string
 * command names with positional arguments onto UI operations.
 */
package com.torvibex.app.torvibex.application;

import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.DefaultPreferencePanel;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.app.torvibex.preferencepanel.PreferencesOfDetectors;
import com.torvibex.app.torvibex.preferencepanel.PreferencesView;
import com.torvibex.app.torvibex.preferencepanel.PreferencesWindow;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.resourcebrowser.ResourceBrowser;
import com.torvibex.orbitx.uif.util.InputDialog;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.detail.DetailComponent;
import com.torvibex.orbitx.uif.viewport.overview.OverviewComponent;
import com.torvibex.tool.Components;
import com.torvibex.tool.application.ToolApplicationListener;
import com.torvibex.tool.application.ToolWorkspace;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.license.LicenseKey;
import com.torvibex.tool.login.ServerLogin;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OToolBar;
import com.torvibex.toolx.license.LicenseManager;
import com.torvibex.toolx.license.LicenseRequest;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

/**
 * Default implementation of the {@link Application} interface for TorviBex.
 */

public final class TorviBexApplication implements Application, LicenseManager.DesktopContext {

    private MainModule mainModule;

    /**
     * Null until setWorkspace is called, and several doAction commands dereference it without a
     * check.
     */
    private TorviBexWorkspace workspace;

    /**
     * Assigned only in standalone mode, and getContainer does not read it because it asks
     * mainModule.getFrame instead.
     */
    private JFrame frame;

    TorviBexApplication(MainModule mainModule) {
        this.mainModule = mainModule;
        // In a run that is not standalone, frame creation, default dialog frames and the icon are
        // all skipped, which leaves frame null.
        if (this.mainModule.getMainWindow().isStandalone()) {
            mainModule.getMainWindow().isAutomated();

            // Create and set the main JFrame.
                frame = OrbitComponents.createFrame();
                // The close button neither hides nor disposes this frame, so closing has to be
                // handled by other code such as closeApplication.
                frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
                frame.setSize(800, 600);
                Components.centerOnScreen(frame);

            // Both dialog helpers get this frame as their default frame only here, so in runs that
            // are not standalone they keep whatever default they already had.
            MessageDialog.setDefaultFrame(frame);
            InputDialog.setDefaultFrame(frame);

            Image frameIcon = Resources.getImage(Start.getFrameIcon());
            // Resources.getImage can yield null when the icon is not found, and the frame then
            // keeps the platform's default icon.
            if (frameIcon != null) {
                frame.setIconImage(frameIcon);
            }

            // Default background.
            frame.getContentPane().setBackground(Color.lightGray);
        }
    }

    // ===============================================================================
    // LISTENER MANAGEMENT
    // ===============================================================================

    private List<ToolApplicationListener> listeners;

    /**
     * A null listener is ignored, and the list is created only on the first real registration, so
     * every dispatch method treats a null list as having no listeners. Duplicates are not checked,
     * so adding the same listener twice delivers each event to it twice.
     */
    public final void addListener(ToolApplicationListener listener) {
        ToolApplicationListener listener_ = listener;
        if (listener == null) {
            return;
        }
        if (listeners == null) {
            listeners = new ArrayList<ToolApplicationListener>();
        }
        listeners.add(listener_);
    }

    /**
     * Before any add the list is null and removal does nothing, and List.remove drops only the
     * first equal entry, so a listener added twice is still notified once.
     */
    public final void removeListener(ToolApplicationListener listener) {
        if (listeners == null) {
            return;
        }
        listeners.remove(listener);
    }

    // ===============================================================================
    // WORKSPACE
    // ===============================================================================

    final void setWorkspace(TorviBexWorkspace workspace) {
        // No null check is made, and passing null makes both workspace getters return null.
        this.workspace = workspace;
    }

    // ===============================================================================
    // MAIN MODULE
    // ===============================================================================

    public final boolean isOrbitClient() {
        return mainModule.isOrbitClient();
    }

    public final MainModule getMainModule() {
        return mainModule;
    }

    // ===============================================================================
    // DESKTOP
    // ===============================================================================

    public final void closeApplication() {
        mainModule.closeApplication();
    }

    public final Container getContainer() {
        // Embedded mode hands out the host's container, and any other mode uses the main module's
        // frame.
        if (mainModule.getMainWindow().isEmbedded()) {
            return mainModule.getMainWindow().getEmbeddedContainer();
        } else {
            return mainModule.getFrame();
        }
    }

    public final JFrame getFrame() {
        return frame;
    }

    public final JMenuBar getMenuBar() {
        // Each call walks the action center to its main menu, and nothing is cached here, so a
        // replaced menu is seen on the next call.
        return mainModule.getActionCenter().getMainMenu().getComponent();
    }

    public final OToolBar getToolBar() {
        return mainModule.getActionCenter().getMapToolBar().getToolBar();
    }

    public final void addCenterMapToolBar(Component component) {
        mainModule.getActionCenter().getMapToolBar().addCenter(component);
    }

    // ===============================================================================
    // GIS
    // ===============================================================================

    @Override
    public final I_OrbitClient getOrbitClient() {
        return mainModule.getViewModule().getOrbitClient();
    }

    @Override
    public final UIFDesktop getDesktop() {
        return mainModule.getViewModule().getDesktop();
    }

    @Override
    public final DataSetList getDataSetList() {
        // This getter and the desktop getters below it all go through getDesktop, so each reflects
        // the desktop the view module holds at call time.
        return getDesktop().getDataSetList();
    }

    @Override
    public final ViewportFunctionManager getViewManager() {
        return getDesktop().getViewportFunctionManager();
    }

    public final OverviewComponent getOverviewComponent() {
        return getDesktop().getOverviewComponent();
    }

    public final DetailComponent getDetailComponent() {
        return getDesktop().getDetailComponent();
    }

    public final ResourceBrowser getResourceBrowser() {
        return getDesktop().getResourceBrowser();
    }

    // ===============================================================================
    // WORKSPACE
    // ===============================================================================

    public final ToolWorkspace getToolWorkspace() {
        // Both workspace getters return the same object, typed either as a ToolWorkspace or as the
        // framework Workspace.
        return workspace;
    }

    @Override
    public final Workspace getWorkspace() {
        return workspace;
    }

    // ===============================================================================
    // UI
    // ===============================================================================

    public final Object getComponent(String id) {
        return mainModule.getComponent(id);
    }

    // ===============================================================================
    // EXTENSIONS
    // ===============================================================================

    @Override
    public final AppExtension[] listExtensions() {
        return mainModule.listExtensions();
    }

    @Override
    public final AppExtension findExtension(String extensionId) {
        return mainModule.findExtension(extensionId);
    }

    /**
     * Returns the first extension, in listExtensions order, whose runtime class is the given type
     * or a subtype, so which match wins depends on that order. An exception while listing or
     * matching, including a null class when extensions exist, is logged and ends in null, the same
     * result as no match.
     */
    public final <T> T findExtension(Class<T> extensionClass) {
        try {
            AppExtension[] extensions = listExtensions();
            for (int i = 0; i < extensions.length; i++) {
                AppExtension extension = extensions[i];
                if (extensionClass.isAssignableFrom(extension.getClass())) {
                    return extensionClass.cast(extension);
                }
            }
        } catch (Exception ex) {
            Message.printError("TorviBexApplication", ex, "Failed to list extensions.");
        }

        return null;
    }

    @Override
    public final AppExtension getExtension(String extensionId) {
        // Unlike findExtension, a missing id is an error here, and the unchecked exception names
        // the id.
        AppExtension extension = findExtension(extensionId);
        if (extension == null) {
            throw new RuntimeException("TorviBexApplication : Extension '" + extensionId + "' not found");
        }
        return extension;
    }

    // ===============================================================================
    // UTILITIES
    // ===============================================================================

    public final String makeRelativeToWorkspace(String grandParent, String child) {
        return MainModule.makeRelativeToWorkspace(grandParent, child);
    }

    public final String makeAbsoluteFromWorkspace(String grandParent, String child) {
        return MainModule.makeAbsoluteFromWorkspace(grandParent, child);
    }

    // ===============================================================================
    // LICENSE
    // ===============================================================================

    public final LicenseKey getLicenseKey() {
        // Null when the main module holds no license request, and otherwise the key of that
        // request's license.
        LicenseRequest request = mainModule.getLicenseRequest();
        if (request == null) {
            return null;
        }

        return request.getLicense().getLicenseKey();
    }

    // ===============================================================================
    // SERVER
    // ===============================================================================

    public final ServerLogin getServerLogin() {
        return mainModule.getServerLogin();
    }

    public final String getUserDisplayName() {
        return null;
    }

    public final String getUserLoginName() {
        // The login name and group name both come from the server login and are null when no login
        // exists.
        ServerLogin sl = getServerLogin();
        if (sl == null) {
            return null;
        }
        return sl.getUserName();
    }

    public final String getUserLoginPassword() {
        return null;
    }

    public final String getUserGroupLoginName() {
        ServerLogin sl = getServerLogin();
        if (sl == null) {
            return null;
        }
        return sl.getGroupName();
    }

    // ===============================================================================
    // ACTIONS
    // ===============================================================================

    public final Object doAction(String name, Object... args) throws Exception {

        // Command names are compared exactly and are case-sensitive, and a null name throws
        // NullPointerException. An unknown name falls through to null, as most commands do. The
        // values returned come from getConstructionSidebarPanel, getStandardElements,
        // exportSelectionOfThePointCloudToLocation, getGPSPhotography, GetViewer and
        // initiateApplicationShutdown, plus FALSE for a bad argument count in the two commands
        // that check it. Arguments are positional and cast unchecked, so a wrong type throws
        // ClassCastException.
        if (name.equals("openToolbox")) {
            mainModule.getActionCenter().showConvertImage();
        } else if (name.equals("saveWorkspace")) {
            mainModule.getActionCenter().getSaveWorkspace().doAction();
        } else if (name.equals("getConstructionSidebarPanel")) {
            return mainModule.getConstructionSidebarPanel();
        } else if (name.equals("getStandardElements")) {
            return mainModule.getActionCenter().getLibrary().getStandardElements();
        } else if (name.equals("showLibraryItem")) {
            // Expects the item name in args[0] and the index keyword in args[1], with no length
            // check. After the item is set, the library element is made visible and the library
            // toggle is selected.
            String itemName = (String) args[0];
            String indexKeyword = (String) args[1];

            mainModule.getActionCenter().getLibrary().setVisibleLibraryItem(itemName, indexKeyword);
            this.workspace.setElementVisible("torvibex_library");
            mainModule.getActionCenter().getMainToolBar().setSelectedToggleButtonLibrary();
        }
        // Shows or hides the main tool bar and enables or disables the map tool bar components accordingly.
        else if (name.equals("setMainToolBar")) {
            // A null Boolean throws NullPointerException on unboxing at the first use below.
            Boolean visible = (Boolean) args[0];
            this.workspace.setTopToolBarVisible(visible);
            // Hiding also hides the "torvibex_tool" element and selects 2D map mode; showing again
            // does not restore either of them.
            if (!visible) {
                this.workspace.setVisibility("torvibex_tool", false);
            }
            mainModule.getActionCenter().getMapToolBar().setMaximizeMapToggleAvailable(visible);
            mainModule.getActionCenter().getMapToolBar().enabledComponents(visible);
            if (!visible) {
                mainModule.getActionCenter().getMapToolBar().getButtonModeMap2D().setSelected(true);
            }
            
            mainModule.getActionCenter().getMapToolBar().setCanSetVisibleMainToolbar(visible);

            // setMainToolBar, Creator and CompareExtension all close an open preferences window,
            // whether they show or hide. They ask for the window with false, while
            // openPreferenceItem passes true.
            PreferencesWindow preferencesWindow = mainModule.getActionCenter().getPreferencesWindow(false);
            if (preferencesWindow.isWindowVisible()) {
                preferencesWindow.setWindowVisible(false);
            }
        }
        // Tool bar creator mode
        else if (name.equals("Creator")) {
            // Hiding always hides the north button, and with hideAll also hides the hand, the four
            // arrow buttons and both zoom buttons. Showing makes one setHiddenButton(null) call
            // instead of naming buttons.
            Boolean visible = (Boolean) args[0];
            // args[1] is read and unboxed even when showing, so callers must always pass two
            // non-null elements.
            Boolean hideAll = (Boolean) args[1];
            
            this.workspace.setTopToolBarVisible(visible);
            mainModule.getActionCenter().getMapToolBar().setMaximizeMapToggleAvailable(visible);

            PreferencesWindow preferencesWindow = mainModule.getActionCenter().getPreferencesWindow(false);
            if (preferencesWindow.isWindowVisible()) {
                preferencesWindow.setWindowVisible(false);
            }

            // The left center panel, the tabs element, the status bar, the right center menu and
            // the 2D popup menu all follow the same flag, whereas setMainToolBar changes only tool
            // bars.
            mainModule.getDesktopLayout().getLayout().setCenterLeftVisible(visible);
            
            mainModule.getDesktopLayout().setVisibility("torvibex_tabs", visible);
            mainModule.getViewModule().setStatusVisible(visible);
            if (visible) {
                mainModule.getViewModule().setHiddenButton(null);
            } else {
                mainModule.getViewModule().setHiddenButton("north");
                if (hideAll) {
                    mainModule.getViewModule().setHiddenButton("hand");                    
                    mainModule.getViewModule().setHiddenButton("up");
                    mainModule.getViewModule().setHiddenButton("down");
                    mainModule.getViewModule().setHiddenButton("left");

                    mainModule.getViewModule().setHiddenButton("right");
                    mainModule.getViewModule().setHiddenButton("zoomin");
                    mainModule.getViewModule().setHiddenButton("zoomout");
                }
            }
            mainModule.getDesktopLayout().getLayout().setCenterRightMenu(visible);
            getDesktop().getViewportFunctionManager2D().setPopupMenuEnabled(visible);
                       
        }
        else if (name.equals("CompareExtension")) {
            // The flag is inverted here. When visible is false, comparePanel replaces the center,
            // and when it is true, changeCenterPanel(null) is called instead of installing
            // comparePanel. The top tool bar follows the flag, so it is hidden while comparePanel
            // is shown.
            Boolean visible = (Boolean) args[0];
            JPanel comparePanel = (JPanel) args[1];

            PreferencesWindow preferencesWindow = mainModule.getActionCenter().getPreferencesWindow(false);
            if (preferencesWindow.isWindowVisible()) {
                preferencesWindow.setWindowVisible(false);
            }
            
            // The mode must not be null because equals is called on it. When the mode is anything
            // but viewportMap2d, the 2D button is clicked first so the center change happens with
            // the 2D map selected, and doClick fires that button's listeners as a user click
            // would.
            String s = this.workspace.getViewportMode();
            if (!s.equals("viewportMap2d")) {
                mainModule.getActionCenter().getMapToolBar().getButtonModeMap2D().doClick();                
            }
            if (!visible) {
                mainModule.getDesktopLayout().getLayout().changeCenterPanel(comparePanel);
            } else {
                mainModule.getDesktopLayout().getLayout().changeCenterPanel(null);
            }
            this.workspace.setTopToolBarVisible(visible);
                
        } else if (name.equals("doSelect")) {
            mainModule.getActionCenter().doActivateSelect();
        } else if (name.equals("doPrint")) {
            mainModule.getActionCenter().getShowPrint().doAction();
        } else if (name.equals("setPointCloudSelectionPanelMeasure")) {
            // Ignored unless exactly two arguments are given, the table names and a name.
            if (args != null && args.length == 2) {
                String[] sourceDatabaseTable = (String[]) args[0];
                String name2 = (String) args[1];
                mainModule.getActionCenter().setNewSelectionOfThePointCloudSelectionPanel(sourceDatabaseTable, name2);
            }
        } else if (name.equals("changePointCloudSelectionPanel")) {
            // With no arguments both the data set and the name are passed as null. A non-empty
            // array must still hold two elements, since args[1] is read unchecked.
            if (args == null || args.length == 0) {
                mainModule.getActionCenter().changeSelectionOfThePointCloudSelectionPanel(null, null, true);
            } else {
                I_DataSet dataSet = (I_DataSet) args[0];
                String name2 = (String) args[1];
                mainModule.getActionCenter().changeSelectionOfThePointCloudSelectionPanel(dataSet, name2, true);
            }
        } else if (name.equals("setPointCloudSelectionPanel")) {
            // Same argument rules as changePointCloudSelectionPanel, without the trailing true
            // flag.
            if (args == null || args.length == 0) {
                mainModule.getActionCenter().setSelectionOfThePointCloudSelectionPanel(null, null);
            } else {
                I_DataSet dataSet = (I_DataSet) args[0];
                String name2 = (String) args[1];
                mainModule.getActionCenter().setSelectionOfThePointCloudSelectionPanel(dataSet, name2);
            }
        } else if (name.equals("exportSelectionOfThePointCloudToLocation")) {
            // A wrong argument count gives Boolean.FALSE, and otherwise the action center's result
            // is returned as it is.
            if (args == null || args.length != 1) {
                return Boolean.FALSE;
            }

            String dataName = (String) args[0];
            return mainModule.getActionCenter().exportSelectionOfThePointCloudToLocation(dataName);
        } else if (name.equals("convertSelectionFile")) {
            // A wrong argument count gives Boolean.FALSE, but a performed conversion falls through
            // to null, so the two outcomes are told apart only by FALSE versus null.
            if (args == null || args.length != 2) {
                return Boolean.FALSE;
            }

            String dataName = (String) args[0];
            String toType = (String) args[1];
            mainModule.getActionCenter().convertSelectionFile(dataName, toType);
        } else if (name.equals("getGPSPhotography")) {
            return mainModule.getActionCenter().getLibrary().getStandardElements().getGPSPhotography();
        } else if (name.equals("showDataSetStructureWindow")) {
            mainModule.getActionCenter().showDataSetStructureWindow(true, true);
        } else if (name.equals("showDataSetMetadataWindow")) {
            mainModule.getActionCenter().showDataSetMetadataWindow();
        } else if (name.equals("navigateToGeoreferencePointCloudSidebar")) {
            mainModule.getActionCenter().navigateToGeoreferencePointCloudSidebar();
        } else if (name.equals("dropFile")) {
            // Ignored unless exactly one path string is given.
            if (args != null && args.length == 1) {
                String filePath = (String) args[0];
                mainModule.getViewModule().dropFile(filePath);
            }
        } else if (name.equals("optimizeResource")) {
            // args[0] chooses the sidebar, either vector, image or pointcloud. Any other kind, or
            // an argument count other than two, does nothing.
            if (args != null && args.length == 2) {
                String extension = (String) args[0];
                String dsName = (String) args[1];
                if (extension.equals("vector")) {
                    mainModule.getActionCenter().showAndSetOptimizeVectorSidebar(dsName);
                } else if (extension.equals("image")) {
                    mainModule.getActionCenter().showAndSetOptimizeImageSidebar(dsName);
                } else if (extension.equals("pointcloud")) {
                    mainModule.getActionCenter().showAndSetOptimizePointCloudSidebar(dsName);
                }
            }
        } else if (name.equals("convertResource")) {
            // Only the vector kind opens a convert sidebar, and other kinds are silently ignored.
            if (args != null && args.length == 2) {
                String extension = (String) args[0];
                String dsName = (String) args[1];
                if (extension.equals("vector")) {
                    mainModule.getActionCenter().showAndSetConvertVectorSidebar(dsName);
                }
            }
        } else if (name.equals("retainOrbitAttributes")) {
            if (args != null && args.length == 1) {
                String dsName = (String) args[0];
                mainModule.getActionCenter().showAndSetStripAttributesSidebar(dsName);
            }
        } else if (name.equals("openSidebar")) {
            // Opens the extensions sidebar by its internal name, passing true, and is ignored
            // unless exactly one argument is given.
            if (args != null && args.length == 1) {
                String extensionName = (String) args[0];
                mainModule.getActionCenter().openExtensionsSidebarWithInternName(extensionName, true);
            }
        } 
        else if (name.equals("GetViewer")) {
            // The spatial viewer of the desktop, Map 3D, once it has a position (the map has been
            // zoomed to something); before that there is no viewer to take positions from.
            Viewer viewer = mainModule.getViewModule().getViewer3D();
            return ((viewer != null) && viewer.hasViewPosition()) ? viewer : null;
        }
        else if (name.equals("initiateApplicationShutdown")) {
            // TRUE is returned as soon as initiateShutdown returns.
            mainModule.getMainWindow().initiateShutdown();
            return Boolean.TRUE;
        }
        
        // Reached by unknown names and by commands without a result.
        return null;
    }

    /**
     * Logs the request, then switches to the plugin panel for the group and tab when the view has
     * one. The window is opened either way, so an unknown pair opens preferences without switching
     * panels.
     */
    public final void openPreferenceItem(String panelName, String tabName) {
        Message.print("TorviBexApplication", "Open preference item '" + tabName + "', from group '" + panelName + "'");
        PreferencesWindow preferencesWindow = mainModule.getActionCenter().getPreferencesWindow(true);
        PreferencesView pv = preferencesWindow.getView();
        PluginPanel plugin = pv.getPluginPanel(panelName, tabName);
        if (plugin != null) {
            DefaultPreferencePanel pp = pv.getPreferencePanel();
            pp.showPanel(plugin);
        }
        preferencesWindow.openPreferenceWindow();
    }

    public final void showDetectorInPreferencePanel(String detectorName) {
        Message.print("TorviBexApplication", "Show detector '" + detectorName + "' in 'Detectors' preference panel");
        // The system group's detectors tab is opened first, and only then is the window fetched
        // again so its detector preferences can show the named detector.
        openPreferenceItem(DefaultPreferencePanel.PREFERENCE_GROUP_SYSTEM, "detectors");

        PreferencesWindow preferencesWindow = mainModule.getActionCenter().getPreferencesWindow(true);
        PreferencesView pv = preferencesWindow.getView();
        PreferencesOfDetectors detectorsPreferences = pv.getDetectorsPreferences();
        detectorsPreferences.showDetector(detectorName);
    }

    /**
     * Each dispatch method iterates the live ArrayList, so adding or removing a listener from
     * inside a callback makes the iterator throw ConcurrentModificationException.
     */
    protected final void dispatchApplicationFrameShowing() {
        if (listeners == null) {
            return;
        }

        for (ToolApplicationListener listener : listeners) {
            listener.applicationFrameShowing(this);
        }
    }

    protected final void dispatchApplicationFrameShowed() {
        if (listeners == null) {
            return;
        }

        for (ToolApplicationListener listener : listeners) {
            listener.applicationFrameShowed(this);
        }
    }

    protected final void dispatchApplicationExtensionCreated(AppExtension extension) {
        if (listeners == null) {
            return;
        }

        for (ToolApplicationListener listener : listeners) {
            listener.applicationExtensionCreated(this, extension);
        }
    }

    protected final void dispatchApplicationExtensionOpening(AppExtension extension) {
        if (listeners == null) {
            return;
        }

        for (ToolApplicationListener listener : listeners) {
            listener.applicationExtensionOpening(this, extension);
        }
    }

    protected final void dispatchApplicationExtensionOpened(AppExtension extension) {
        if (listeners == null) {
            return;
        }

        for (ToolApplicationListener listener : listeners) {
            listener.applicationExtensionOpened(this, extension);
        }
    }

    /**
     * Unlike the per-extension events around it, this event carries no extension and covers the
     * whole set of opened extensions.
     */
    protected final void dispatchApplicationExtensionsOpened() {
        if (listeners == null) {
            return;
        }

        for (ToolApplicationListener listener : listeners) {
            listener.applicationExtensionsOpened(this);
        }
    }

    protected final void dispatchApplicationExtensionClosing(AppExtension extension) {
        if (listeners == null) {
            return;
        }

        for (ToolApplicationListener listener : listeners) {
            listener.applicationExtensionClosing(this, extension);
        }
    }

    protected final void dispatchApplicationExtensionClosed(AppExtension extension) {
        if (listeners == null) {
            return;
        }

        for (ToolApplicationListener listener : listeners) {
            listener.applicationExtensionClosed(this, extension);
        }
    }

    // ===============================================================================
    // DesktopContext
    // ===============================================================================

    public final Component getLicenseParentComponent() {
        // The license parent follows getContainer, so it is the host container when embedded and
        // the main module's frame otherwise.
        return getContainer();
    }

    public final ServerLogin getLicenseServerLogin() {
        return getServerLogin();
    }

    public final Properties getLicenseServerProperties() {
        // The login properties are read from the session manager on each call, not stored here.
        return mainModule.getSessionManager().getLoginProperties();
    }
}
