/*
 * Builds the application's main window and then shows or hides its parts on request. create puts
 * the dataset list, map viewport, detail panel with tabs, top toolbar and right sidebar into a
 * WorkspaceLayout. Callers then name parts by string through setVisibility and getVisibility. The
 * expected order is create, then openBeforeExtensions, then openAfterExtensions, because most
 * methods use layout, detailPanel, sideBarArea or objectInspectorPanel, which those steps create.
 * Two string fields drive the right sidebar: viewportMode says what sits in the center (2D, 3D or
 * GL map, or print layout) and sideBarMode says which tool panel is chosen, and updateSideBar
 * works out the visible panel from both. The class also keeps the procedure (wizard) groups and
 * the current wizard, passes their components to the detail panel, and tells registered
 * WorkspaceElementListeners about sidebar, viewport and element changes.
 */
package com.torvibex.app.torvibex.application;

import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.workspace.DefaultSearchPanel;
import com.torvibex.app.framework.workspace.DefaultSideBarArea;
import com.torvibex.app.framework.workspace.DefaultTabArea;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.framework.workspace.PreferencePanel;
import com.torvibex.app.framework.workspace.SearchPanel;
import com.torvibex.app.framework.workspace.SideBarArea;
import com.torvibex.app.framework.workspace.SideBarAreaListener;
import com.torvibex.app.framework.workspace.TabArea;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.app.framework.workspace.WorkspaceElement;
import com.torvibex.app.torvibex.ui.DetailPanel;
import com.torvibex.app.torvibex.ui.MainToolBar;
import com.torvibex.app.torvibex.ui.WorkspaceLayout;
import com.torvibex.orbitx.uif.application.UIFWorkspaceElement;
import com.torvibex.orbitx.uif.printmanager.layout.LayoutComponent;
import com.torvibex.orbitx.uif.task.manager.TaskManager;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.detection.FeatureDetectionControlPanel;
import com.torvibex.orbitx.uif.util.detection.FeatureDetectionManager;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.clip.SliceView;
import com.torvibex.orbitx.uif.viewer.overlay.NavigationOverlay;
import com.torvibex.tool.application.WorkspaceElementListener;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OTabPanel;
import com.torvibex.tool.ui.component.OToolBar;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.WizardParameters;
import com.torvibex.tool.wizard2.container.NavigationComponent;
import com.torvibex.tool.wizard2.tree.WizardGroup;
import com.torvibex.tool.wizard2.tree.WizardTree;
import com.torvibex.tool.wizard2.tree.WizardTreePanel;
import com.torvibex.toolx.license.License;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;

import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class is the workspace for the TorviBex default application.
 */
public final class TorviBexWorkspace
        implements DefaultTabArea.ITabAreaListener, SideBarAreaListener, Workspace, UIFDesktop.ToolPanelManager, ChangeListener {
    // Constant of the sidebar modes
    public static final String SIDEBAR_TOOLS = "SidebarTools";
    /**
     * Together with SIDEBAR_TOOLS these are the values sideBarMode can hold; updateSideBar maps
     * each one to a main-toolbar toggle and a sidebar panel, and a null mode hides the sidebar
     * outside the print layout.
     */
    public static final String SIDEBAR_EXTENSIONS = "SidebarExtensions";
    public static final String SIDEBAR_LIBRARY = "SidebarLibrary";
    public static final String SIDEBAR_MEASURE = "SidebarMeasure";
    public static final String SIDEBAR_ANNOTATION = "SidebarAnnotation";
    // Constant of the viewport modes
    public static final String VIEWPORT_MAP2D = "viewportMap2d";
    public static final String VIEWPORT_MAP3D = "viewportMap3d";
    public static final String VIEWPORT_MAPGL = "viewportMapGL";
    public static final String VIEWPORT_PRINTLAYOUT = "viewportPrintLayout";
    // Application
    private TorviBexApplication application;
    /**
     * Source of the action center, view module, task manager and preferences that the workspace
     * arranges; the workspace creates none of them itself.
     */
    private MainModule mainModule;
    // Layout
    private WorkspaceLayout layout;
    private DetailPanel detailPanel;
    private DefaultSearchPanel searchPanel;
    private DefaultSideBarArea sideBarArea;
    private JPanel centerLeftPanel;
    /**
     * Notified by notifyElementListeners after sidebar updates, viewport switches and
     * setElementVisible calls.
     */
    private ArrayList<WorkspaceElementListener> elementListeners;
    // Wizard
    private WizardTreePanel wizardTreePanel;
    private I_Wizard wizard;
    /**
     * defaultWizardGroup is the root of the procedure tree; the print and administration groups
     * are hung under it by populateWizards only while they contain something.
     */
    private WizardGroup defaultWizardGroup;
    private WizardGroup printWizardGroup;
    private WizardGroup administrationWizardGroup;
    // Misc
    private JComponent libraryPanel;
    private JPanel objectInspectorPanel;
    private PluginPanel taskManagerPanel;
    private SliceView sliceView1;
    private SliceView sliceView2;
    // Default view mode
    private String viewportMode = VIEWPORT_MAP2D;
    // Sidebar mode
    private String sideBarMode = null;
    // The layout mode
    private int panelMode = -1;
    // The license
    private License license;
    /**
     * Holds the procedure toggle below the dataset list; setVisibility("torvibex_tabs", ...) adds
     * it to or removes it from centerLeftPanel depending on whether the tabs are shown.
     */
    private OToolBar dataSetToolBar;

    /**
     * Creates a new workplace
     *
     * @param application TorviBex application
     * @param mainModule  Main module
     */
    TorviBexWorkspace(TorviBexApplication application, MainModule mainModule) {
        this.application = application;
        this.mainModule = mainModule;
        // The print and administration groups get defaultWizardGroup as their second constructor
        // argument but are not added to it here; populateWizards adds each one only when it is
        // non-empty.
        defaultWizardGroup = new WizardGroup(null, null, Settings.getLanguage("framework.wizardgroup.username", "procedures"));
        printWizardGroup = new WizardGroup(null, defaultWizardGroup, Settings.getLanguage("framework.wizardgroup.print.username", "print"));
        administrationWizardGroup = new WizardGroup(null, defaultWizardGroup, Settings.getLanguage("framework.wizardgroup.administration.username", "administration"));
        elementListeners = new ArrayList<>();
    }

    /**
     * Returns the viewport mode
     * Returns one of the constants VIEWPORT_xxx.
     *
     * @return the viewport mode
     */
    public final String getViewportMode() {
        return viewportMode;
    }

    /**
     * Applies the main panel
     */
    public final void setContentPanel() {
        // For a JFrame or JApplet the content pane is filled instead of the top-level container.
        // The container is cleared before the layout component is added, so a repeated call leaves
        // exactly one child. layout must already exist, so create has to run first.
        Container container = application.getContainer();
        if (container instanceof JFrame) {
            JFrame frame = (JFrame) container;
            container = frame.getContentPane();
        }
        if (container instanceof JApplet) {
            JApplet applet = (JApplet) container;
            container = applet.getContentPane();
        }
        container.removeAll();
        container.setLayout(new BorderLayout());
        container.add(layout.getComponent(), BorderLayout.CENTER);
    }

    /**
     * Toggle the panel mode
     */
    public final void togglePanelMode() {
        // Cycles through the three modes: -1 (the initial value) becomes 0, 0 becomes 1, 1 becomes
        // 2, and 2 becomes 3, which wraps back to 0.
        int mode = panelMode + 1;
        if (mode >= 3) {
            mode = 0;
        }
        setPanelMode(mode);
    }

    /**
     * Returns the panel mode
     */
    public final int getPanelMode() {
        return panelMode;
    }

    /**
     * Sets the panel mode
     * 0 = maximize both
     * 1 = maximize map, hide detailpanel
     * 2 = maximize detailpanel, hide map
     *
     * @param mode Panel mode
     */
    public final void setPanelMode(int mode) {
        // An unchanged mode returns at once. A value outside 0..2 changes no visibility but is
        // still stored in panelMode, so a later togglePanelMode continues from it.
        if (panelMode == mode) {
            return;
        }
        if (mode == 0) {
            // Both setVisibility calls go through the string dispatcher; "torvibex_tabs" also
            // moves dataSetToolBar in or out of the dataset list panel.
            setVisibility("torvibex_map", true);
            setVisibility("torvibex_tabs", true);
        } else if (mode == 1) {
            setVisibility("torvibex_map", true);
            setVisibility("torvibex_tabs", false);
        } else if (mode == 2) {
            setVisibility("torvibex_map", false);
            setVisibility("torvibex_tabs", true);
        }
        panelMode = mode;
    }

    /**
     * Returns TRUE if the main-toolbar is visible
     */
    public final boolean isTopToolBarVisible() {
        return layout.isTopPanelVisible();
    }

    /**
     * Sets the main-toolbar visible
     *
     * @param ok visibility flag
     */
    public final void setTopToolBarVisible(boolean ok) {
        // The workspace element setting overrides the flag: while "torvibex_main_toolbar" is not
        // visible, the toolbar is never shown.
        if (!WorkspaceElement.isVisible("torvibex_main_toolbar")) {
            ok = false;
        }
        // After the element check above, ok is true only if the caller asked for the toolbar and
        // the element is enabled; otherwise the top panel is set to null.
        if (ok) {
            layout.setTopPanel(getMainToolBar().getComponent());
        } else {
            layout.setTopPanel(null);
        }
    }

    /**
     * Sets the side bar visible
     *
     * @param ok visibility flag
     */
    public final void setSideBarVisible(boolean ok) {
        layout.setOuterRightPanelVisible(ok);
    }

    /**
     * Creates all TorviBex components of this module.
     */
    public final void create() {
        // The toggles are set up and hidden while the default group is empty before any toggle is
        // created; populateWizards at the end of create checks again once the tree exists.
        ProcedureToggleManager.getInstance().init(application.getMainModule().getActionCenter().getToggleProcedures());
        ProcedureToggleManager.getInstance().setTogglesVisible(!defaultWizardGroup.isEmpty());
        // Each call makes a new layout. Every layout call elsewhere in this class depends on it,
        // and setContentPanel later installs its component in the window.
        layout = new WorkspaceLayout();
        // Main panel
        detailPanel = new DetailPanel(application, this);
        // License
        updateLicenseSensitiveStuff(license);
        // Left side...
        // List of datasets
        JToggleButton t = ProcedureToggleManager.getInstance().createToggle("horizontal");
        // Registering the toggle with the manager means later setTogglesVisible, setTogglesEnabled
        // and setTogglesSelected calls also reach this button under the dataset list.
        ProcedureToggleManager.getInstance().addToggle(t);
        dataSetToolBar = ProcedureToggleManager.createToolbar();
        dataSetToolBar.addLeft(t);
        // The dataset list view fills the center of this panel, and dataSetToolBar starts in its
        // SOUTH slot.
        centerLeftPanel = OrbitComponents.createPanel(new BorderLayout());
        centerLeftPanel.add(mainModule.getViewModule().getDataSetListViewContainer().getComponent(), BorderLayout.CENTER);
        centerLeftPanel.add(dataSetToolBar, BorderLayout.SOUTH);
        // The map panel
        layout.setCenterRightPanel(mainModule.getViewModule().getWidgetViewportComponent().getComponent());
        // The map viewport goes on the right and the dataset list on the left, each with its own
        // toolbar from the action center.
        layout.setCenterRightMenu(mainModule.getActionCenter().getMapToolBar().getComponent());
        layout.setCenterLeftPanel(centerLeftPanel);
        layout.setCenterLeftMenu(mainModule.getActionCenter().getDataSetListToolBar().getComponent());
        // The lower panel
        layout.setBottomPanel(detailPanel.getComponent());
        // The top menu
        if (WorkspaceElement.isVisible("torvibex_main_toolbar")) {
            // The toolbar is placed only when the "torvibex_main_toolbar" element is enabled, the
            // same rule that setTopToolBarVisible applies.
            layout.setTopPanel(getMainToolBar().getComponent());
        }
        // The search panel starts with a single placeholder item. openAfterExtensions creates the
        // Search tab only when extensions have raised the item count above one.
        searchPanel = new DefaultSearchPanel(null);
        searchPanel.addItem("-" + Settings.getLanguage("torvibex.search.select.label", "Select a method") + "-", OrbitComponents.createPanel());
        // Create the sidebar
        sideBarArea = new DefaultSideBarArea(this);
        // The sidebar shares the main toolbar's show-extensions menu action, so both open the same
        // menu.
        sideBarArea.setActionShowExtensionsMenu(getMainToolBar().getShowExtensionsMenu());
        // Listening to the scroll viewport lets stateChanged set the sidebar width again when the
        // vertical scrollbar appears or disappears, because getSideBarWidth adds the scrollbar's
        // width.
        sideBarArea.getPanelContainer().getViewport().addChangeListener(this);
        sideBarArea.addListener(this);
        // The wizard tree is built over defaultWizardGroup. populateWizards needs both detailPanel
        // and wizardTreePanel, so it must come after both are created.
        wizardTreePanel = new WizardTreePanel(new WizardTree(application, defaultWizardGroup));
        populateWizards();
        getMainToolBar().updateToolsPopup();
    }

    /**
     * Open all TorviBex components of this module.
     * Creates all the sub-plugins.
     */
    public final void openBeforeExtensions() {
        setPanelMode(panelMode);
        // Installs the layout built in create into the application window; this is why create must
        // have run first.
        setContentPanel();

        // Default object inspector
        objectInspectorPanel = OrbitComponents.createPanel(new BorderLayout());
        // objectInspectorPanel must be assigned before this call, because setObjectInspector(null)
        // fills it with the desktop's default object inspector.
        setObjectInspector(null);
        PluginPanel objectInspectorPlugin = new PluginPanel(null, objectInspectorPanel);
        objectInspectorPlugin.setLabel(Settings.getLanguage("torvibex.objectinspector.tab.name", "Object Inspector"));
        objectInspectorPlugin.setInternName("object_inspector");

        // In a simplified application the inspector panel is still built and can be set through
        // setObjectInspector, but it gets no tab.
        if(!Start.isSimplifiedApplication()) {
            getTabArea().addPanel(objectInspectorPlugin);
        }

        // Task manager
        boolean activeTaskManager = UIFWorkspaceElement.isVisible2("torvibex_task_manager");
        // This workspace registers as a tab-area listener only when the task manager tab exists;
        // showPanel(PluginPanel) then initialises the task manager when that panel is passed in.
        if (activeTaskManager) {
            TaskManager taskManager = mainModule.getTaskManager();
            taskManagerPanel = new PluginPanel(null, taskManager.getMainComponent());
            taskManagerPanel.setInternName("task_manager");
            taskManagerPanel.setLabel(Settings.getLanguage("torvibex.task_manager.tab.name", "Task Manager"));
            getTabArea().addPanel(taskManagerPanel);
            getTabArea().addListener(this);
        }

        // Slice view
        String sliceViewName1 = Settings.getLanguage("torvibex.slice_view.tab.name", "Slice View");
        String sliceViewName2 = Settings.getLanguage("torvibex.slice_view.tab.name", "Slice View");
        // Each slice view is switched on separately by the variants "01" and "02". Only when both
        // are active do the names get suffixes, giving "Slice View 1" and "Slice View 2"; a single
        // view keeps the plain name.
        boolean activeSliceView1 = UIFWorkspaceElement.isVisible("torvibex_slice_view", "01");
        boolean activeSliceView2 = UIFWorkspaceElement.isVisible("torvibex_slice_view", "02");
        if (activeSliceView1 && activeSliceView2) {
            sliceViewName1 += " 1";
            sliceViewName2 += " 2";
        }
        UIFDesktop desktop = application.getDesktop();
        // Each active slice view gets its own tab, both with intern name "slice_view", and is
        // registered with the desktop's slice view manager. setViewportMode later calls
        // setThisPanel on every one that exists.
        if (activeSliceView1) {
            sliceView1 = new SliceView(desktop, sliceViewName1);
            PluginPanel p1 = new PluginPanel(null, sliceView1.getComponent());
            p1.setLabel(sliceView1.getTabName());
            p1.setInternName("slice_view");
            getTabArea().addPanel(p1);
            desktop.getSliceViewManager().addSliceView(sliceView1);

        }
        if (activeSliceView2) {
            sliceView2 = new SliceView(desktop, sliceViewName2);
            PluginPanel p2 = new PluginPanel(null, sliceView2.getComponent());
            p2.setLabel(sliceView2.getTabName());
            p2.setInternName("slice_view");
            getTabArea().addPanel(p2);
            desktop.getSliceViewManager().addSliceView(sliceView2);
        }
    }

    /**
     * Open all TorviBex components of this module.
     * Creates all the sub-plugins.
     */
    public final void openAfterExtensions() {
        // Create the search panel
        int nsearch = searchPanel.getItemCount();
        // Extensions add search methods between the two open phases. With only the placeholder
        // item the count is 1 and no Search tab is created.
        if (nsearch > 1) {
            PluginPanel p = new PluginPanel(null, searchPanel.getSearchComponent());
            p.setLabel(Settings.getLanguage("torvibex.search.tab.name", "Search"));
            p.setInternName("query_search");
            getTabArea().addPanel(p);
        }
        // The extensions and preferences popups are refreshed here because extensions have been
        // loaded by this point.
        getMainToolBar().updateExtensionsPopup();
        getMainToolBar().updatePreferencesPopup();

        // Update the workspace
        String workspaceElem = null;
        // Chooses a map to show when 2D is disabled: 3D if it is visible, otherwise GL. For
        // example, 2D hidden and 3D visible gives "torvibex_map3D", and 2D and 3D both hidden
        // gives "torvibex_mapGL". With 2D visible nothing changes.
        if (!UIFWorkspaceElement.isMap2DVisible()) {
            workspaceElem = "torvibex_map3D";
        }
        if (workspaceElem != null && !UIFWorkspaceElement.isMap3DVisible()) {
            workspaceElem = "torvibex_mapGL";
        }
        if (workspaceElem != null) {
            Message.print("TorviBexWorkspace", "Set workspace element '" + workspaceElem + "' visible");
            // setVisibility for a 3D or GL element selects that map toolbar button and runs its
            // viewport action when the button is not already selected.
            setVisibility(workspaceElem, true);
        }

        // Open the feature-detection-module window
        FeatureDetectionManager detectionManager;
        // The detection tab is added only when the desktop has a feature detection manager and
        // that manager asks for the tab; the panel is marked as beta.
        if (((detectionManager = application.getDesktop().getFeatureDetectionManager()) != null) &&
                detectionManager.getShowDetectionTab()) {
            FeatureDetectionControlPanel detectionPanel = new FeatureDetectionControlPanel(
                    application, application.getDesktop());
            // The window
            String detectionTitle = Settings.getLanguage("torvibex.feature_detection.tab.name", "Feature Detection");
            PluginPanel p = new PluginPanel(null, detectionPanel.getComponent());
            p.setLabel(detectionTitle);
            p.setBetaVersion(true);
            getTabArea().addPanel(p);
        }
    }

    /**
     * ***************************
     * Activate a tool
     * ****************************
     */

    private void showSideBarPanel(Component panel, int width) {
        // Every sidebar panel change goes through here, so the annotation control panel is always
        // told which panel is now visible.
        layout.setOuterRightPanel(panel, width);
        mainModule.getViewModule().getAnnotationControlPanel().changeVisibleSidebarPanel(panel);
    }

    public final void setToolSidebar(JComponent panel) {
        // Fixed width of 250, unlike the extensions area, whose width getSideBarWidth computes.
        showSideBarPanel(panel, 250);
    }

    /**
     * Returns TRUE if the print layout is currently visible
     */
    public final boolean isPrintLayoutVisible() {
        // viewportMode is never null: it starts as VIEWPORT_MAP2D, and setViewportMode assigns it
        // only when the mode matches one of the constants.
        return viewportMode.equals(VIEWPORT_PRINTLAYOUT);
    }

    /**
     * Returns the sidebar tools component of the current viewport mode
     */
    private JComponent getToolsComponent() {
        // Chosen by viewportMode: the 2D, 3D or GL tool set from the action center, or the print
        // layout's own sidebar component; any other value gives null.
        if (viewportMode.equals(VIEWPORT_MAP2D)) {
            return mainModule.getActionCenter().getTools2D().getComponent();
        } else if (viewportMode.equals(VIEWPORT_MAP3D)) {
            return mainModule.getActionCenter().getTools3D().getComponent();
        } else if (viewportMode.equals(VIEWPORT_MAPGL)) {
            return mainModule.getActionCenter().getToolsGL().getComponent();
        } else if (viewportMode.equals(VIEWPORT_PRINTLAYOUT)) {
            return mainModule.getViewModule().getLayoutComponent().getSideBarComponent();
        }
        return null;
    }

    /**
     * Returns the sidebar library component
     */
    private JComponent getLibraryComponent() {
        // Fetched on first use and then cached, so getVisibility compares the outer right panel
        // against the same instance by identity.
        if (libraryPanel == null) {
            libraryPanel = mainModule.getActionCenter().getLibrary().getPanel();
        }
        return libraryPanel;
    }

    /**
     * Returns the main toolbar
     */
    public final MainToolBar getMainToolBar() {
        // Not cached; each call asks the action center again.
        return mainModule.getActionCenter().getMainToolBar();
    }

    /**
     * Returns the measure tool component
     */
    private JComponent getMeasureComponent() {
        return mainModule.getViewModule().getMeasureControlPanel().getComponent();
    }

    /**
     * Returns the annotation tool component
     */
    private JComponent getAnnotationComponent() {
        return mainModule.getViewModule().getAnnotationControlPanel().getComponent();
    }

    /**
     * Sets the visibility
     *
     * @param element Name of the workspace element
     * @param visible Visibility flag
     * @return FALSE if the element does not exist, TRUE otherwise
     */
    public final boolean setVisibility(String element, boolean visible) {
        // Side bar panels
        if (element == null) {
            // A null element hides the whole right sidebar and returns false, whatever the visible
            // flag says.
            layout.setOuterRightPanelVisible(false);
            return false;
        }
        // The tool sub-sections first open the tools sidebar through a recursive call, then move
        // the 2D tool panel to their section. Hiding a sub-section does nothing but still returns
        // true.
        if (element.equals("torvibex_tools_annotation")) {
            if (visible) {
                setVisibility("torvibex_tools", true);
                mainModule.getActionCenter().getTools2D().navigateToAnnotations();
            }
            return true;
        }
        if (element.equals("torvibex_tool_construction")) {
            if (visible) {
                setVisibility("torvibex_tools", true);
                mainModule.getActionCenter().getTools2D().navigateToConstructions();
            }
            return true;
        }
        if (element.equals("torvibex_tool_edit")) {
            if (visible) {
                setVisibility("torvibex_tools", true);
                mainModule.getActionCenter().getTools2D().navigateToEditing();
            }
            return true;
        }
        if (element.equals("torvibex_tool_fence")) {
            if (visible) {
                setVisibility("torvibex_tools", true);
                mainModule.getActionCenter().getTools2D().navigateToFence();
            }
            return true;
        }
        if (element.equals("torvibex_tool")) {
            // "torvibex_tool" (singular) acts only on hide: it clears sideBarMode so updateSideBar
            // closes the sidebar. In print layout mode updateSideBar keeps its sidebar open
            // anyway.
            if (visible == false) {
                setSideBarMode(null);
                updateSideBar();
            }
            return true;
        }
        // The sidebar mode elements act only on show. They store the mode and let updateSideBar
        // pick the toggle and panel for the current viewport; hiding them changes nothing.
        if (element.equals("torvibex_extension")) {
            if (visible) {
                setSideBarMode(SIDEBAR_EXTENSIONS);
                updateSideBar();
            }
            return true;
        }
        if (element.equals("torvibex_tools")) {
            if (visible) {
                setSideBarMode(SIDEBAR_TOOLS);
                updateSideBar();
            }
            return true;
        }
        if (element.equals("torvibex_library")) {
            if (visible) {
                setSideBarMode(SIDEBAR_LIBRARY);
                updateSideBar();
            }
            return true;
        }
        if (element.equals("torvibex_measure")) {
            if (visible) {
                setSideBarMode(SIDEBAR_MEASURE);
                updateSideBar();
            }
            return true;
        }
        if (element.equals("torvibex_annotation")) {
            if (visible) {
                setSideBarMode(SIDEBAR_ANNOTATION);
                updateSideBar();
            }
            return true;
        }
        // Tabs
        if (element.equals("torvibex_objectinspector")) {
            // wasVisible stays true unless the object inspector tab exists in a DefaultTabArea and
            // is detached; a detached tab gives false.
            boolean wasVisible = true;
            if (detailPanel.getTabArea() instanceof DefaultTabArea) {
                DefaultTabArea defaultTabArea = (DefaultTabArea) detailPanel.getTabArea();
                OTabPanel tabPanel = (OTabPanel) defaultTabArea.getComponent();
                int idx = tabPanel.indexOfTab(application.getWorkspace().getObjectInspector());
                if (idx >= 0) {
                    wasVisible = !tabPanel.isTabDetached(idx);
                }
            }
            // When shown while attached and with the map maximized (panel mode 1), the window UI
            // layout mode preference is set to 0 and saved at once. A detached tab is only
            // selected.
            if (visible) {
                setSelectedTab(application.getWorkspace().getObjectInspector());
                if (wasVisible) {
                    if (mainModule.getTorviBexWorkspace().getPanelMode() == 1) {
                        mainModule.getPreferences().setWindowUiLayoutMode(0);
                        mainModule.getPreferences().savePreferences();
                    }
                }
            }
            return true;
        }
        // Center area
        if (element.equals("torvibex_map")) {
            // All four map elements toggle the same shared center panel.
            layout.setCenterPanelVisible(visible);
            return true;
        }
        if (element.equals("torvibex_map2D")) {
            layout.setCenterPanelVisible(visible);
            // If the map toolbar's 2D button is not yet selected, selecting it and running the 2D
            // viewport action switches viewportMode. When it is already selected, only the center
            // visibility changes. The visible flag does not stop the switch.
            if (!mainModule.getActionCenter().getMapToolBar().getButtonModeMap2D().isSelected()) {
                mainModule.getActionCenter().getMapToolBar().getButtonModeMap2D().setSelected(true);
                mainModule.getActionCenter().getViewportModeMap2D().doAction();
            }
            return true;
        }
        if (element.equals("torvibex_map3D")) {
            layout.setCenterPanelVisible(visible);
            // Same as the 2D branch, using the 3D button and viewport action.
            if (!mainModule.getActionCenter().getMapToolBar().getButtonModeMap3D().isSelected()) {
                mainModule.getActionCenter().getMapToolBar().getButtonModeMap3D().setSelected(true);
                mainModule.getActionCenter().getViewportModeMap3D().doAction();
            }
            return true;
        }
        if (element.equals("torvibex_mapGL")) {
            layout.setCenterPanelVisible(visible);
            // Same as the 2D branch, using the GL button and viewport action.
            if (!mainModule.getActionCenter().getMapToolBar().getButtonModeMapGL().isSelected()) {
                mainModule.getActionCenter().getMapToolBar().getButtonModeMapGL().setSelected(true);
                mainModule.getActionCenter().getViewportModeMapGL().doAction();
            }
            return true;
        }
        if (element.equals("torvibex_tabs")) {
            // dataSetToolBar moves with the tabs. When the tabs are hidden it is put back under
            // the dataset list; when they are shown it is removed from there. The getParent checks
            // stop it from being added or removed twice.
            boolean hide = visible ? false : true;
            if (hide && dataSetToolBar.getParent() == null) {
                centerLeftPanel.add(dataSetToolBar, BorderLayout.SOUTH);
                // Swing needs revalidate and repaint after adding or removing a child before the
                // change appears.
                centerLeftPanel.revalidate();
                centerLeftPanel.repaint();
            }
            if (!hide && dataSetToolBar.getParent() != null) {
                centerLeftPanel.remove(dataSetToolBar);
                centerLeftPanel.revalidate();
                centerLeftPanel.repaint();
            }
            layout.setBottomPanelVisible(visible);
            return true;
        }
        // Names not matched above fall through to false.
        return false;
    }

    /**
     * Returns the width of the sidebar panel
     */
    private int getSideBarWidth() {
        // Base width 250 plus the vertical scrollbar width when the scrollbar shows; a 15-wide
        // scrollbar gives 265, so the content itself still gets 250.
        int w = 250;
        if (sideBarArea.getPanelContainer().getVerticalScrollBar().isVisible()) {
            w += sideBarArea.getPanelContainer().getVerticalScrollBar().getWidth();
        }
        return w;
    }

    /**
     * Returns the visibility of the given workspace element
     *
     * @param element Name of the workspace element
     * @return TRUE if the element is visible, FALSE otherwise or if the element does not exist
     */
    public final boolean getVisibility(String element) {
        // Side bar panels
        if (element.equals("torvibex_tool")) {
            // element must not be null here, since equals is called on it. "torvibex_tool" reports
            // the sidebar as a whole; the names below also require the outer right panel to be
            // that element's component, compared by identity.
            return layout.getOuterRightPanelVisible();
        }
        if (element.equals("torvibex_library")) {
            if (layout.getOuterRightPanelVisible() && (layout.getOuterRightPanel() == getLibraryComponent())) {
                return true;
            }
            return false;
        }
        if (element.equals("torvibex_extension")) {
            if (layout.getOuterRightPanelVisible() && (layout.getOuterRightPanel() == sideBarArea.getComponent())) {
                return true;
            }
            return false;
        }
        if (element.equals("torvibex_measure")) {
            if (layout.getOuterRightPanelVisible() && (layout.getOuterRightPanel() == getMeasureComponent())) {
                return true;
            }
            return false;
        }
        if (element.equals("torvibex_annotation")) {
            if (layout.getOuterRightPanelVisible() && (layout.getOuterRightPanel() == getAnnotationComponent())) {
                return true;
            }
            return false;
        }
        if (element.equals("torvibex_tools")) {
            // getToolsComponent depends on viewportMode, so after a viewport switch the tools
            // sidebar counts as visible only while it shows the new mode's tools.
            if (layout.getOuterRightPanelVisible() && (layout.getOuterRightPanel() == getToolsComponent())) {
                return true;
            }
            return false;
        }
        // Tabs
        if (element.equals("torvibex_objectinspector")) {
            // The object inspector counts as visible here only when the outer left panel is the
            // view module's object list viewer component.
            if (layout.getOuterLeftPanel() == mainModule.getViewModule().getObjectInspector().getObjectListViewer().getComponent()) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Updates all things that are sensitive to the current license
     *
     * @param license License
     */
    public final void updateLicenseSensitiveStuff(License license) {
        // Before create there is no detail panel, so the license is kept in the field. create
        // passes the stored license on once detailPanel exists.
        if (detailPanel != null) {
            detailPanel.updateLicenseSensitiveThings(license);
        } else {
            this.license = license;
        }
    }

    /**
     * Populates the wizards tree.
     */
    public final void populateWizards() {
        // Print procedures
        defaultWizardGroup.remove(printWizardGroup);
        if (!printWizardGroup.isEmpty()) {
            defaultWizardGroup.add(printWizardGroup);
        }
        defaultWizardGroup.remove(administrationWizardGroup);
        if (!administrationWizardGroup.isEmpty()) {
            defaultWizardGroup.add(administrationWizardGroup);
        }
        // Make a nice tree
        defaultWizardGroup.sortChildren();
        printWizardGroup.sortChildren();
        administrationWizardGroup.sortChildren();
        getWizardTree().getTree().resetTree();
        // detailPanel must exist, so this method cannot run before create.
        detailPanel.setTreeComponent(wizardTreePanel.getComponent());
        // Update the procedure buttons
        ProcedureToggleManager.getInstance().setTogglesVisible(!defaultWizardGroup.isEmpty());
        // Procedure toggles are enabled only while no procedure component is open in the detail
        // panel.
        ProcedureToggleManager.getInstance().setTogglesEnabled(detailPanel.getWizardComponent() == null);
    }

    /**
     * @see Workspace#reattachAllTabs()
     */
    public final void reattachAllTabs() {
        // getTabArea returns null before create, and then this call does nothing.
        TabArea tabs = getTabArea();
        if (tabs == null) {
            return;
        }
        tabs.reattachAllTabs();
    }

    /**
     * Closes all opened wizards.
     */
    public final void closeWizards() {
        // Empties all three groups and deselects the toggles. Toggle visibility and the tree are
        // recomputed only when populateWizards runs.
        defaultWizardGroup.clear();
        printWizardGroup.clear();
        administrationWizardGroup.clear();
        setProcedureToggles(false);
    }

    /**
     * Sets the procedure toggles selected/deselected
     *
     * @param ok Flag
     */
    public final void setProcedureToggles(boolean ok) {
        ProcedureToggleManager.getInstance().setTogglesSelected(ok);
    }

    /**
     * Returns the wizard tree
     */
    public final WizardTreePanel getWizardTree() {
        return wizardTreePanel;
    }

    /**
     * Repaints the wizard tree
     */
    public final void repaintWizardTree() {
        // wizardTreePanel is null until create runs, so repaint requests before that are ignored.
        if (wizardTreePanel != null) {
            wizardTreePanel.repaintTree();
        }
    }

    /**
     * Returns the component of the map viewport
     */
    public final JComponent getMapComponent() {
        return (JComponent) application.getDesktop().getViewportComponent().getComponent();
    }

    /**
     * Sets the component of the map viewport
     *
     * @param comp Component
     */
    public final void setMapComponent(JComponent comp) {
        // Every call throws a RuntimeException; the center panel changes only through
        // setViewportMode.
        throw new RuntimeException("TorviBexWorkspace : Cannot change the map component in the TorviBex application");
    }

    /**
     * Return the object inspector component
     */
    @Override
    public final JComponent getObjectInspector() {
        return objectInspectorPanel;
    }

    /**
     * Sets an object inspector as component
     */
    public final void setObjectInspector(JComponent component) {
        // A null component restores the desktop's default inspector. Both branches clear the panel
        // first so it holds one child, then revalidate and repaint. objectInspectorPanel exists
        // only after openBeforeExtensions.
        if (component == null) {
            // The default object inspector
            objectInspectorPanel.removeAll();
            objectInspectorPanel.add(mainModule.getApplication().getDesktop().getObjectInspector().getComponent(),
                    BorderLayout.CENTER);
            objectInspectorPanel.revalidate();
            objectInspectorPanel.repaint();
        } else {
            objectInspectorPanel.removeAll();
            objectInspectorPanel.add(component, BorderLayout.CENTER);
            objectInspectorPanel.revalidate();
            objectInspectorPanel.repaint();
        }
    }

    /**
     * Returns the default wizard group
     */
    public final WizardGroup getDefaultWizardGroup() {
        return defaultWizardGroup;
    }

    /**
     * Returns the print wizard group
     */
    public final WizardGroup getPrintWizardGroup() {
        return printWizardGroup;
    }

    /**
     * Returns the administration wizard group
     */
    public final WizardGroup getAdministrationWizardGroup() {
        return administrationWizardGroup;
    }

    /**
     * Returns TRUE if the detail panel has a procedure panel
     */
    public final boolean hasWizardComponent() {
        return detailPanel.hasWizardComponent();
    }

    /**
     * Sets the procedure sub-panel.
     * Use the null value for closing the currently opened procedure.
     *
     * @param component Procedure component
     */
    public final void setWizardComponent(JComponent component) {
        // Sizing applies only to a component named "WizardPanel" while a desktop exists. The
        // desktop's resized-procedure-window flag chooses between the window-UI size and the
        // standard size from WizardParameters.
        if (component != null) {
            UIFDesktop desktop = application.getDesktop();
            String name = component.getName();
            if ((desktop != null) && (name != null) && name.equals("WizardPanel")) {
                boolean smallWindow = desktop.getResizedProcedureWindow();
                Message.print("TorviBexWorkspace", "Resized Procedure window : " + smallWindow);
                if (smallWindow) {
                    component.setMinimumSize(WizardParameters.SIZE_WINDOW_UI);
                    component.setPreferredSize(WizardParameters.SIZE_WINDOW_UI);
                } else {
                    component.setMinimumSize(WizardParameters.SIZE_STANDARD);
                    component.setPreferredSize(WizardParameters.SIZE_STANDARD);
                }
                // Children are matched by name. In the small window the overview and title are
                // hidden, otherwise shown. Inside the navigation panel, every OToolBar two
                // container levels down gets the matching NavigationComponent size.
                int n = component.getComponentCount();
                for (int i = 0; i < n; i++) {
                    Component c = component.getComponent(i);
                    String nc = c.getName();
                    if (nc != null) {
                        if (nc.equals("WizardPanelOverview") || nc.equals("WizardPanelTitle")) {
                            if (smallWindow) {
                                c.setVisible(false);
                            } else {
                                c.setVisible(true);
                            }
                        }
                        if (nc.equals("WizardPanelNavigation") && (c instanceof JPanel)) {
                            JPanel pp = (JPanel) c;
                            int nn = pp.getComponentCount();
                            for (int ii = 0; ii < nn; ii++) {
                                Component cc = pp.getComponent(ii);
                                if (cc instanceof JPanel) {
                                    JPanel ppp = (JPanel) cc;
                                    int nnn = ppp.getComponentCount();
                                    for (int iii = 0; iii < nnn; iii++) {
                                        Component ccc = ppp.getComponent(iii);
                                        if (ccc instanceof OToolBar) {
                                            OToolBar bar = (OToolBar) ccc;
                                            if (smallWindow) {
                                                bar.setPreferredSize(NavigationComponent.SIZE_WINDOW_UI);
                                            } else {
                                                bar.setPreferredSize(NavigationComponent.SIZE_STANDARD);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
        // A null component reaches here directly and closes the current procedure. The detail
        // panel's return value decides between resetting the layout's preferred sizes and locking
        // the minimum height, or unlocking it.
        boolean resetSize = detailPanel.setWizardComponent(component);
        Message.print("TorviBexWorkspace", "Reset to preferred size : " + resetSize);
        if (resetSize) {
            layout.resetPreferredSizes();
            detailPanel.lockMinimumHeight();
        } else {
            detailPanel.unlockMinimumHeight();
        }
    }

    /**
     * Sets the current wizard and its component.
     *
     * @param wizard Wizard
     */
    public final void setWizard(I_Wizard wizard) {
        // A null wizard passes a null component and so closes the open procedure; the action
        // center is updated after the component change.
        this.wizard = wizard;
        setWizardComponent((wizard == null) ? null : wizard.getComponent());
        mainModule.getActionCenter().update();
    }

    /**
     * Returns the current wizard
     */
    public final I_Wizard getWizard() {
        return wizard;
    }

    /**
     * Returns the current step of the wizard
     */
    public final I_WizardStep getWizardStep() {
        // Returns null when there is no wizard or the step index lies outside 0..size-1, such as
        // -1 or an index equal to size.
        if (wizard == null) {
            return null;
        }
        int idx = wizard.getStepList().getStepIndex();
        if (idx < 0) {
            return null;
        }
        if (idx >= wizard.getStepList().size()) {
            return null;
        }
        return wizard.getStepList().get(idx);
    }

    /**
     * Sets a sub-panel containing help to the current step
     *
     * @param panel Component
     */
    public final void setWizardHelpPanel(JComponent panel) {
        detailPanel.setHelpComponent(panel);
    }

    /**
     * Sets a sub-panel containing the sidebar to the current step
     *
     * @param panel Component
     */
    public final void setWizardAssistantPanel(JComponent panel) {
        detailPanel.setAssistantComponent(panel);
    }

    /**
     * Returns the current procedure (wizard panel)
     */
    public final JComponent getWizardComponent() {
        return detailPanel.getWizardComponent();
    }

    /**
     * Adds a component as level-1 tab
     *
     * @param extension Extension
     * @param title Label of the tab
     * @param create Content of the tab
     */
    public final void addTabLevel1(AppExtension extension, String title, JComponent create) {
        // The value returned by setLabel is passed to addPanel, so the panel is labelled and added
        // in one expression. getTabArea is null before create.
        getTabArea().addPanel(new PluginPanel(extension, create).setLabel(title));
    }

    /**
     * Adds a component as level-2 tab
     *
     * @param extension Extension
     * @param title Label of the tab
     * @param category Category label of the tab
     * @param create Content of the tab
     */
    public final void addTabLevel2(AppExtension extension, String title, String category, JComponent create) {
        throw new RuntimeException("addTabLevel2 is not implemented.");
    }

    /**
     * Returns the tab area
     */
    @Override
    public final TabArea getTabArea() {
        // detailPanel, and with it the tab area, exists only after create; earlier calls get null.
        if (detailPanel == null) {
            return null;
        }
        return detailPanel.getTabArea();
    }

    /**
     * Sets the selected tab
     *
     * @param c Component
     */
    public final boolean setSelectedTab(JComponent c) {
        // showPanel is called even when no panel holds the component; the boolean reports whether
        // one was found.
        PluginPanel p = getTabArea().findPanelByComponent(c);
        getTabArea().showPanel(p);
        if (p != null) {
            return true;
        }
        return false;
    }

    /**
     * The search panel
     */
    public final SearchPanel getSearchPanel() {
        return searchPanel;
    }

    /**
     * The preference panel
     */
    public final PreferencePanel getPreferencePanel() {
        return mainModule.getActionCenter().getPreferencesWindow(false).getView().getPreferencePanel();
    }

    /**
     * Sets the workspace on top-most
     */
    public final void setToFront() {
        application.getFrame().toFront();
    }

    /**
     * Maximize the detail panel, hide the map panel
     */
    public final void setLayoutMaximizeDetail() {
        // The three layout shortcuts map to panel modes 2, 1 and 0 in setPanelMode.
        setPanelMode(2);
    }

    /**
     * Maximize the map panel, hide the detail panel
     */
    @Override
    public final void setLayoutMaximizeMap() {
        setPanelMode(1);
    }

    /**
     * Sets the layout manager to default, maximizing both panels
     */
    public final void setLayoutDefault() {
        setPanelMode(0);
    }

    /**
     * Returns TRUE if the status bar is visible
     */
    public final boolean isStatusBarVisible() {
        return layout.isStatusPanelVisible();
    }

    /**
     * Sets the status bar visible
     *
     * @param ok visibility flag
     */
    public final void setStatusBarVisible(boolean ok) {
        layout.setStatusPanelVisible(ok);
    }

    /**
     * Returns TRUE if the dataset list is visible
     */
    public final boolean isDataSetListVisible() {
        return layout.isCenterLeftVisible();
    }

    /**
     * Sets the dataset list visible
     *
     * @param ok visibility flag
     */
    public final void setDataSetListVisible(boolean ok) {
        layout.setCenterLeftVisible(ok);
    }

    /**
     * @return the sideBarMode
     */
    public final String getSideBarMode() {
        return sideBarMode;
    }

    /**
     * @param sideBarMode the sideBarMode to set
     */
    public final void setSideBarMode(String sideBarMode) {
        // Only stores the mode; updateSideBar must be called to change what the sidebar shows.
        this.sideBarMode = sideBarMode;
    }

    /**
     * The print layout always shows its own sidebar, whatever sideBarMode holds. Otherwise a null
     * mode hides the sidebar and clears the toolbar toggles, and in a map mode the stored mode
     * picks the toggle and panel. Listeners are notified in every case.
     */
    public final void updateSideBar() {
        if (viewportMode.equals(VIEWPORT_PRINTLAYOUT)) {
            layout.setOuterRightPanelVisible(true);
            showSideBarPanel(getToolsComponent(), 250);
        } else if (sideBarMode == null) {
            layout.setOuterRightPanelVisible(false);
            getMainToolBar().clearSelectedToggleButtons();
        } else if (viewportMode.equals(VIEWPORT_MAP2D) || viewportMode.equals(VIEWPORT_MAP3D)
                   || viewportMode.equals(VIEWPORT_MAPGL)) {
            layout.setOuterRightPanelVisible(true);
            if (sideBarMode.equals(SIDEBAR_EXTENSIONS)) {
                getMainToolBar().setSelectedToggleButtonExtensions();
                // The extensions area uses the computed width so that a visible scrollbar does not
                // narrow its content.
                showSideBarPanel(sideBarArea.getComponent(), getSideBarWidth());
            } else if (sideBarMode.equals(SIDEBAR_TOOLS)) {
                getMainToolBar().setSelectedToggleButtonTools();
                showSideBarPanel(getToolsComponent(), 250);
            } else if (sideBarMode.equals(SIDEBAR_LIBRARY)) {
                getMainToolBar().setSelectedToggleButtonLibrary();
                showSideBarPanel(getLibraryComponent(), 250);
            } else if (sideBarMode.equals(SIDEBAR_MEASURE)) {
                getMainToolBar().setSelectedToggleButtonMeasure();
                showSideBarPanel(getMeasureComponent(), 250);
            } else if (sideBarMode.equals(SIDEBAR_ANNOTATION)) {
                getMainToolBar().setSelectedToggleButtonAnnotate();
                showSideBarPanel(getAnnotationComponent(), 250);
            }
        }
        notifyElementListeners("updateSideBar", "torvibex_tool");
    }

    /**
     * Sets the viewport mode
     *
     * @param mode Constant VIEWPORT_xxx
     */
    public final void setViewportMode(String mode) {
        // A mode matching none of the three branches leaves viewportMode unchanged, but the tool
        // and popup refresh at the end still runs.
        if (mode.equals(VIEWPORT_MAP2D)) {
            Message.print("TorviBexWorkspace", "Switching to 2D Map.");
            viewportMode = mode;
            // Leaving the print layout deactivates its component before the map canvas goes back
            // into the center.
            mainModule.getViewModule().getLayoutComponent().deactivateComponent();
            // The desktop flags encode the mode: 2D sets both false, 3D sets view3D true and
            // viewGL false, and GL sets both true.
            application.getDesktop().setView3D(false);
            application.getDesktop().setViewGL(false);
            layout.setCenterRightPanel(mainModule.getViewModule().getWidgetViewportComponent().getComponent());
            // All three tool sets are told about the canvas switch, not just the one for the new
            // mode.
            mainModule.getViewModule().switchedMapCanvas();
            mainModule.getActionCenter().getTools2D().switchedMapCanvas();
            mainModule.getActionCenter().getTools3D().switchedMapCanvas();
            mainModule.getActionCenter().getToolsGL().switchedMapCanvas();
            sideBarArea.setCheckMapGLVisible(false);
            // Called after viewportMode is assigned, so getToolsComponent returns the new mode's
            // tools if the tools sidebar is open.
            updateSideBar();
            notifyElementListeners("setElementVisible", "torvibex_map");
            if (sliceView1 != null) {
                sliceView1.setThisPanel();
            }
            if (sliceView2 != null) {
                sliceView2.setThisPanel();
            }
            mainModule.getViewModule().getViewportComponent2D().render(true);
        } else if (mode.equals(VIEWPORT_MAP3D) || mode.equals(VIEWPORT_MAPGL)) {
            if (mode.equals(VIEWPORT_MAPGL)) {
                Message.print("TorviBexWorkspace", "Switching to GL Map.");
            } else {
                Message.print("TorviBexWorkspace", "Switching to 3D Map.");
            }
            viewportMode = mode;
            mainModule.getViewModule().getLayoutComponent().deactivateComponent();
            application.getDesktop().setView3D(true);
            application.getDesktop().setViewGL(mode.equals(VIEWPORT_MAPGL));
            layout.setCenterRightPanel(mainModule.getViewModule().getWidgetViewportComponent().getComponent());
            mainModule.getViewModule().switchedMapCanvas();
            mainModule.getActionCenter().getTools2D().switchedMapCanvas();
            mainModule.getActionCenter().getTools3D().switchedMapCanvas();
            mainModule.getActionCenter().getToolsGL().switchedMapCanvas();
            sideBarArea.setCheckMapGLVisible(mode.equals(VIEWPORT_MAPGL));
            updateSideBar();
            if (mode.equals(VIEWPORT_MAP3D)) {
                Viewer viewer = mainModule.getActionCenter().getViewerMap3D();
                // A viewer with no view CRS yet is set to a top view through the navigation
                // overlay before it is rendered.
                if (viewer.getViewCRS() == null) {
                    NavigationOverlay.doTop(viewer, false);
                }
            } else {
                Viewer viewer = mainModule.getActionCenter().getViewerMapGL();
                if (viewer.getViewCRS() == null) {
                    NavigationOverlay.doTop(viewer, false);
                }
            }
            if (mode.equals(VIEWPORT_MAPGL)) {
                notifyElementListeners("setElementVisible", "torvibex_mapGL");
            } else {
                notifyElementListeners("setElementVisible", "torvibex_map3D");
            }
            if (sliceView1 != null) {
                sliceView1.setThisPanel();
            }
            if (sliceView2 != null) {
                sliceView2.setThisPanel();
            }
            if (mode.equals(VIEWPORT_MAPGL)) {
                mainModule.getActionCenter().getViewerMapGL().getViewComponent().render(true);
            } else {
                mainModule.getActionCenter().getViewerMap3D().getViewComponent().render(true);
            }
        } else if (mode.equals(VIEWPORT_PRINTLAYOUT)) {
            Message.print("TorviBexWorkspace", "Switching to print-layout.");
            viewportMode = mode;
            LayoutComponent component = mainModule.getViewModule().getLayoutComponent();
            // firstActivation is read before activateComponent. When it returns false, the
            // component's show is called after the center and sidebar have been updated.
            boolean isCreated = component.firstActivation();
            component.activateComponent();
            layout.setCenterRightPanel(component.getComponent());
            sideBarArea.setCheckMapGLVisible(false);
            updateSideBar();
            if (!isCreated) {
                Message.print("TorviBexWorkspace", "Reset Layout component");
                component.show();
            }
        }
        // Runs after every branch, so the map toolbar, library, tools popup and sidebar popup
        // items follow the current viewportMode.
        mainModule.getActionCenter().getMapToolBar().adjustTools(viewportMode);
        mainModule.getActionCenter().getLibrary().refreshPanel();
        getMainToolBar().updateToolsPopup();
        sideBarArea.refreshPopupItems();
    }

    /**
     * Shows the 2D map canvas
     */
    public final void showMapMode2D() {
        setViewportMode(VIEWPORT_MAP2D);
    }

    /**
     * Shows the 3D map canvas
     */
    public final void showMapMode3D() {
        setViewportMode(VIEWPORT_MAP3D);
    }

    /**
     * Shows the GL map canvas
     */
    public final void showMapModeGL() {
        setViewportMode(VIEWPORT_MAPGL);
    }

    /**
     * Shows the print layout component
     */
    public final void showLayoutMode() {
        setViewportMode(VIEWPORT_PRINTLAYOUT);
    }

    /**
     * Returns the layout
     */
    final WorkspaceLayout getLayout() {
        return layout;
    }

    /**
     * Returns the visibility of this element
     *
     * @param element Element name
     */
    public final boolean isElementVisible(String element) {
        return getVisibility(element);
    }

    /**
     * Sets the element visible.
     *
     * @param element Element name
     * @return result of call to {@link #setVisibility(String, boolean)}
     */
    @Override
    public final boolean setElementVisible(String element) {
        // Listeners are notified even when setVisibility returns false for an unknown element.
        boolean res = setVisibility(element, true);
        notifyElementListeners("setElementVisible", element);
        return res;
    }

    /**
     * Notifies all listeners about this action
     *
     * @param action Action
     * @param element Element
     */
    private void notifyElementListeners(String action, String element) {
        // Notifies from a copy of the list, so a listener can add or remove listeners during its
        // callback without a ConcurrentModificationException.
        WorkspaceElementListener[] listeners = elementListeners.toArray(new WorkspaceElementListener[0]);
        for (WorkspaceElementListener listener : listeners) {
            listener.changedWorkspaceElement(this, action, element);
        }
    }

    /**
     * Adds an element listener
     *
     * @param listener Listener
     */
    public final void addElementListener(WorkspaceElementListener listener) {
        // Duplicates are not checked: a listener added twice is notified twice, and each remove
        // call takes away one entry.
        elementListeners.add(listener);
    }

    /**
     * Removes an element listener
     *
     * @param listener Listener
     */
    public final void removeElementListener(WorkspaceElementListener listener) {
        elementListeners.remove(listener);
    }

    /**
     * Opens the preferences window.
     *
     * @param tabTitle Tab title
     * @param panelTitle Panel title
     * @return always FALSE
     */
    public final boolean openPreferenceItem(String tabTitle, String panelTitle) {
        // Both titles are ignored; the result of setElementVisible is dropped and false is
        // returned.
        setElementVisible("torvibex_preferences");
        return false;
    }

    public final void showPanel(String internName) {
        // Only "AnnotationFunctionGroup" is handled; it opens the tools sidebar at the annotations
        // section, and other names are ignored.
        if (internName.equals("AnnotationFunctionGroup")) {
            setElementVisible("torvibex_tools_annotation");
        }
    }

    @Override
    public final SideBarArea getSidebarArea() {
        return sideBarArea;
    }

    /**
     * Returns the detail panel
     */
    public final DetailPanel getDetailPanel() {
        return detailPanel;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        // Viewport changes, such as the scrollbar appearing, set the width again only while the
        // extensions area is the visible sidebar panel.
        if (layout.getOuterRightPanel() == sideBarArea.getComponent()) {
            showSideBarPanel(sideBarArea.getComponent(), getSideBarWidth());
        }
    }

    public final void changedVisiblePanel(SideBarArea area, PluginPanel panel, boolean isVisible) {
        // Showing or hiding a panel in the sidebar area can change its scrollbar, so the width is
        // set again, but only while the extensions area is showing.
        if (layout.getOuterRightPanel() == sideBarArea.getComponent()) {
            showSideBarPanel(sideBarArea.getComponent(), getSideBarWidth());
        }
    }

    public final void showPanel(PluginPanel panel) {
        // taskManagerPanel is null when the task manager element is disabled. Otherwise the task
        // manager is initialised each time its panel is passed in.
        if ((taskManagerPanel != null) && (taskManagerPanel == panel)) {
            mainModule.getTaskManager().init();
        }
    }
}
