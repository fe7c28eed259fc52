package com.torvibex.app.torvibex.application;
import com.torvibex.app.torvibex.preferencepanel.PreferencesWindow;
import com.torvibex.app.torvibex.preferencepanel.UIFPreferenceManager;
import com.torvibex.app.torvibex.sidebar.LibrarySideBar;
import com.torvibex.app.torvibex.sidebar.TinPanel;
import com.torvibex.app.torvibex.sidebar.ToolsOther;
import com.torvibex.app.torvibex.sidebar.ToolsOtherContext;
import com.torvibex.app.torvibex.sidebar.ToolsSideBar2D;
import com.torvibex.app.torvibex.sidebar.ToolsSideBar3D;
import com.torvibex.app.torvibex.sidebar.ToolsSideBarGL;
import com.torvibex.app.torvibex.tool.clipextract.ModuleStarter;
import com.torvibex.app.torvibex.ui.DataSetPopup;
import com.torvibex.app.torvibex.util.EventManager;
import com.torvibex.orbit.core.render.layer.LayerUseContext;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.orbitx.interactive.construction.function.ConstructionFunctionGroup;
import com.torvibex.orbitx.pointcloud.datatype.PointCloudLayerControlPanel;
import com.torvibex.orbitx.uif.about.AboutWindow;
import com.torvibex.orbitx.uif.about.InfoPanel;
import com.torvibex.orbitx.uif.about.SplashImagesPanel;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.UndoManager;
import com.torvibex.orbitx.uif.datasetproperties.DataSetPropertiesModus;
import com.torvibex.orbitx.uif.datasetproperties.DataSetPropertiesView;
import com.torvibex.orbitx.uif.objectfinder.ObjectFinder;
import com.torvibex.orbitx.uif.objectfinder.ObjectFinderWindow;
import com.torvibex.orbitx.uif.objectinspector.ObjectInspector;
import com.torvibex.orbitx.uif.querybuilder.QueryBuilderWindow;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.util.ButtonWindow;
import com.torvibex.orbitx.uif.util.ComponentWindow;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.UserLevel;
import com.torvibex.orbitx.uif.viewer.clip.ISliceViewExport;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;
import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Dimension;
import javax.swing.JPopupMenu;

/**
 * Central hub for the application's actions and helper windows; it registers itself as listener
 * for events, data sets, the viewport, the data set editor and slice view export. Most windows are
 * built lazily on first request, stored in a field and reused afterwards, so later requests get
 * the same instance.
 */
public final class ActionCenter implements ToolsOtherContext, EventManager.Listener, LayerUseContext, I_DataSetListener,
        ViewportListener, DataSetEditor.Holder, UndoManager.Listener, DataSetPropertiesView.Listener,
        ButtonWindow.ButtonListener, ISliceViewExport, ToolAction.Listener {
    private MainModule mainModule;
    private ViewportFunctionManager viewportFunctionManager;
    private StandardFunctionGroup standardFunctionGroup;

    private ToolAction exitAction;
    private ToolAction logoutAction;
    private ToolAction fenceAction;
    private ToolAction measureAction;
    private ToolAction saveWorkspace;
    private ToolAction saveWorkspaceAs;
    private ToolAction openWorkspace;
    private ToolAction closeWorkspace;
    private ToolAction newWorkspace;
    private ToolAction enabledAlwaysAction;
    private ToolAction existingDataSetAction;
    private ToolAction keyboardAction1;
    private ToolAction printSeries;
    private ToolAction keyboardAction2;
    private ToolAction keyboardAction3;
    private ToolAction preferences;
    private ToolAction showStartUpConfiguration;
    private ToolAction magnify;
    private ToolAction toggleDataSetList;
    private ToolAction keyboardAction4;
    private ToolAction keyboardAction5;
    private ToolAction keyboardAction6;
    private ToolAction keyboardAction7;
    private ToolAction keyboardAction8;
    private ToolAction keyboardAction9;
    private ToolAction keyboardAction10;
    private ToolAction keyboardAction11;
    private ToolAction keyboardAction12;
    private ToolAction keyboardAction13;
    private ToolAction keyboardAction14;
    private ToolAction keyboardAction15;
    private ToolAction keyboardAction16;
    private ToolAction keyboardAction17;
    private ToolAction keyboardAction18;
    private ToolAction keyboardAction19;
    private ToolAction keyboardAction20;
    private ToolAction keyboardAction21;
    private ToolAction keyboardAction22;
    private ToolAction keyboardAction23;
    private ToolAction keyboardAction24;
    private ToolAction keyboardAction25;
    private ToolAction keyboardAction26;
    private ToolAction keyboardAction27;
    private ToolAction keyboardAction28;
    private ToolAction keyboardAction29;
    private ToolAction keyboardAction30;
    private ToolAction keyboardAction31;
    private ToolAction keyboardAction32;
    private ToolAction keyboardAction33;
    private ToolAction keyboardAction34;
    private ToolAction keyboardAction35;
    private ToolAction keyboardAction36;
    private ToolAction keyboardAction37;
    private ToolAction keyboardAction38;
    private ToolAction keyboardAction39;
    private ToolAction keyboardAction40;
    private ToolAction keyboardAction41;
    private ToolAction keyboardAction42;
    private ToolAction keyboardAction43;
    private ToolAction keyboardAction44;
    private ToolAction keyboardAction45;
    private ToolAction keyboardAction46;
    private ToolAction keyboardAction47;
    private ToolAction keyboardAction48;
    private ToolAction keyboardAction49;
    private ToolAction keyboardAction50;
    private ToolAction keyboardAction51;
    private ToolAction keyboardAction52;
    private ToolAction keyboardAction53;
    private ToolAction keyboardAction54;
    private ToolAction keyboardAction55;
    private ToolAction keyboardAction56;
    private ToolAction keyboardAction57;
    private ToolAction keyboardAction58;
    private ToolAction keyboardAction59;
    private ToolAction keyboardAction60;
    private ToolAction keyboardAction61;
    private ToolAction keyboardAction62;
    private ToolAction keyboardAction63;
    private ToolAction keyboardAction64;
    private ToolAction keyboardAction65;
    private ToolAction keyboardAction66;
    private ToolAction keyboardAction67;
    private ToolAction keyboardAction68;
    private ToolAction keyboardAction69;
    private ToolAction keyboardAction70;
    private ToolAction keyboardAction71;
    private ToolAction keyboardAction72;
    private ToolAction keyboardAction73;
    private ToolAction keyboardAction74;
    private ToolAction keyboardAction75;
    private ToolAction keyboardAction76;
    private ToolAction keyboardAction77;
    private ToolAction keyboardAction78;
    private ToolAction keyboardAction79;
    private ToolAction keyboardAction80;
    private ToolAction moveSelectionUp;
    private ToolAction moveSelectionDown;
    private ToolAction activatePan;
    private ToolAction keyboardAction81;
    private ToolAction keyboardAction82;
    private ToolAction keyboardAction83;
    private ToolAction keyboardAction84;
    private ToolAction keyboardAction85;
    private ToolAction keyboardAction86;
    private ToolAction keyboardAction87;
    private ToolAction keyboardAction88;
    private ToolAction keyboardAction89;
    private ToolAction keyboardAction90;
    private ToolAction keyboardAction91;
    private ToolAction keyboardAction92;
    private ToolAction keyboardAction93;
    private ToolAction keyboardAction94;
    private ToolAction keyboardAction95;
    private ToolAction keyboardAction96;
    private ToolAction keyboardAction97;
    private ToolAction keyboardAction98;
    private ToolAction keyboardAction99;
    private ToolAction keyboardAction100;
    private ToolAction alwaysEnabledAction;
    private ToolAction alwaysEnabledAction2;
    private ToolAction alwaysEnabledAction3;
    private ToolAction showTools;
    private ToolAction inspectorTool;
    private ToolAction queryTool;
    private ToolAction alwaysEnabledAction4;
    private ToolAction configureDataSetList;
    private ToolAction keyboardAction101;
    private ToolAction keyboardAction102;
    private ToolAction toggleStatusbar;
    private ToolAction toggleDataSetPanelAction;
    private ToolAction keyboardAction103;
    private ToolAction keyboardAction104;
    private ToolAction keyboardAction105;
    private ToolAction keyboardAction106;
    private ToolAction keyboardAction107;
    private ToolAction keyboardAction108;
    private ToolAction keyboardAction109;
    private ToolAction keyboardAction110;
    private ToolAction keyboardAction111;
    private ToolAction keyboardAction112;
    private ToolAction keyboardAction113;
    private ToolAction keyboardAction114;
    private ToolAction keyboardAction115;
    private ToolAction keyboardAction116;
    private ToolAction keyboardAction117;
    private ToolAction keyboardAction118;

    private ObjectInspector objectInspector;
    private DataSetPropertiesView dataSetPropertiesView;
    private PointCloudLayerControlPanel pointCloudLayerControlPanel;
    private TinPanel tinPanel;
    private ComponentWindow dataSetPropertiesWindow;

    private ToolsOther toolsOther;

    private ToolsSideBar2D toolsSideBar2D;

    private ToolsSideBar3D toolsSideBar3D;

    private ToolsSideBarGL toolsSideBarGL;

    private LibrarySideBar librarySideBar;

    private AboutWindow aboutWindow;

    private ObjectFinder objectFinder;
    private ObjectFinderWindow objectFinderWindow;

    private QueryBuilderWindow queryBuilderWindow;

    private PreferencesWindow preferencesWindow;

    private boolean busy;

    private DataSetEditor dataSetEditor;

    private ModuleStarter moduleStarter;

    private DataSetPopup dataSetPopup;

    /**
     * Must run once before any other method, since nearly every method reads mainModule. The steps
     * keep their order: the function manager is fetched before any action is registered, and the
     * event is fired only after this instance is listening.
     */
    protected final void initialize(MainModule mainModule) {
        this.mainModule = mainModule;
        this.busy = false;
        // registerKeyboardAction reads this field, so it has to be set before the registration
        // block below.
        this.viewportFunctionManager = getDesktop().getViewportFunctionManager();
        // The group is looked up by name and cast; a group of another type under that name throws
        // ClassCastException here.
        this.standardFunctionGroup = (StandardFunctionGroup) this.viewportFunctionManager
                .findFunctionGroup("StandardFunctionGroup");

        {
            // register all actions of this application with the keyboard manager
            registerKeyboardAction(this.alwaysEnabledAction);
            registerKeyboardAction(this.alwaysEnabledAction2);
            registerKeyboardAction(this.alwaysEnabledAction3);
            registerKeyboardAction(this.showTools);
            registerKeyboardAction(this.alwaysEnabledAction4);
            registerKeyboardAction(this.queryTool);
            registerKeyboardAction(this.inspectorTool);
            registerKeyboardAction(this.toggleDataSetList);
            registerKeyboardAction(this.toggleStatusbar);
            registerKeyboardAction(this.toggleDataSetPanelAction);
            registerKeyboardAction(this.configureDataSetList);
            registerKeyboardAction(this.saveWorkspace);
            registerKeyboardAction(this.saveWorkspaceAs);
            registerKeyboardAction(this.openWorkspace);
            registerKeyboardAction(this.closeWorkspace);
            registerKeyboardAction(this.newWorkspace);
            registerKeyboardAction(this.enabledAlwaysAction);
            registerKeyboardAction(this.existingDataSetAction);
            registerKeyboardAction(this.printSeries);
            registerKeyboardAction(this.exitAction);
            registerKeyboardAction(this.logoutAction);
            registerKeyboardAction(this.activatePan);
            registerKeyboardAction(this.keyboardAction22);
            registerKeyboardAction(this.keyboardAction23);
            registerKeyboardAction(this.preferences);
            registerKeyboardAction(this.showStartUpConfiguration);
            registerKeyboardAction(this.fenceAction);
            registerKeyboardAction(this.measureAction);
            registerKeyboardAction(this.magnify);
            registerKeyboardAction(this.keyboardAction25);
            registerKeyboardAction(this.keyboardAction26);
            registerKeyboardAction(this.keyboardAction27);
            registerKeyboardAction(this.keyboardAction28);
            registerKeyboardAction(this.keyboardAction29);
            registerKeyboardAction(this.keyboardAction30);
            registerKeyboardAction(this.keyboardAction31);
            registerKeyboardAction(this.keyboardAction32);
            registerKeyboardAction(this.keyboardAction33);
            registerKeyboardAction(this.keyboardAction41);
            registerKeyboardAction(this.keyboardAction42);
            registerKeyboardAction(this.keyboardAction43);
            registerKeyboardAction(this.keyboardAction44);
            registerKeyboardAction(this.keyboardAction45);
            registerKeyboardAction(this.keyboardAction46);
            registerKeyboardAction(this.keyboardAction47);
            registerKeyboardAction(this.keyboardAction38);
            registerKeyboardAction(this.keyboardAction39);
            registerKeyboardAction(this.keyboardAction40);
            registerKeyboardAction(this.keyboardAction114);
            registerKeyboardAction(this.keyboardAction115);
            registerKeyboardAction(this.keyboardAction116);
            registerKeyboardAction(this.keyboardAction117);
            registerKeyboardAction(this.keyboardAction118);
            registerKeyboardAction(this.keyboardAction34);
            registerKeyboardAction(this.keyboardAction35);
            registerKeyboardAction(this.keyboardAction36);
            registerKeyboardAction(this.keyboardAction37);
            registerKeyboardAction(this.keyboardAction4);
            registerKeyboardAction(this.keyboardAction5);
            registerKeyboardAction(this.keyboardAction6);
            registerKeyboardAction(this.keyboardAction7);
            registerKeyboardAction(this.keyboardAction8);
            registerKeyboardAction(this.keyboardAction9);
            registerKeyboardAction(this.keyboardAction48);
            registerKeyboardAction(this.keyboardAction49);
            registerKeyboardAction(this.keyboardAction50);
            registerKeyboardAction(this.keyboardAction51);
            registerKeyboardAction(this.keyboardAction52);
            registerKeyboardAction(this.keyboardAction53);
            registerKeyboardAction(this.keyboardAction54);
            registerKeyboardAction(this.keyboardAction55);
            registerKeyboardAction(this.keyboardAction56);
            registerKeyboardAction(this.keyboardAction70);
            registerKeyboardAction(this.keyboardAction71);
            registerKeyboardAction(this.keyboardAction72);
            registerKeyboardAction(this.keyboardAction73);
            registerKeyboardAction(this.keyboardAction101);
            registerKeyboardAction(this.keyboardAction102);
            registerKeyboardAction(this.keyboardAction74);
            registerKeyboardAction(this.keyboardAction75);
            registerKeyboardAction(this.keyboardAction76);
            registerKeyboardAction(this.keyboardAction10);
            registerKeyboardAction(this.keyboardAction11);
            registerKeyboardAction(this.keyboardAction12);
            registerKeyboardAction(this.keyboardAction14);
            registerKeyboardAction(this.keyboardAction15);
            registerKeyboardAction(this.keyboardAction16);
            registerKeyboardAction(this.keyboardAction17);
            registerKeyboardAction(this.keyboardAction13);
            registerKeyboardAction(this.keyboardAction77);
            registerKeyboardAction(this.keyboardAction78);
            registerKeyboardAction(this.keyboardAction79);
            registerKeyboardAction(this.keyboardAction80);
            registerKeyboardAction(this.moveSelectionUp);
            registerKeyboardAction(this.moveSelectionDown);
            registerKeyboardAction(this.keyboardAction57);
            registerKeyboardAction(this.keyboardAction58);
            registerKeyboardAction(this.keyboardAction59);
            registerKeyboardAction(this.keyboardAction60);
            registerKeyboardAction(this.keyboardAction61);
            registerKeyboardAction(this.keyboardAction62);
            registerKeyboardAction(this.keyboardAction63);
            registerKeyboardAction(this.keyboardAction64);
            registerKeyboardAction(this.keyboardAction65);
            registerKeyboardAction(this.keyboardAction66);
            registerKeyboardAction(this.keyboardAction67);
            registerKeyboardAction(this.keyboardAction68);
            registerKeyboardAction(this.keyboardAction69);
            registerKeyboardAction(this.keyboardAction2);
            registerKeyboardAction(this.keyboardAction18);
            registerKeyboardAction(this.keyboardAction19);
            registerKeyboardAction(this.keyboardAction3);
            registerKeyboardAction(this.keyboardAction20);
            registerKeyboardAction(this.keyboardAction21);
            registerKeyboardAction(this.keyboardAction24);
            registerKeyboardAction(this.keyboardAction81);
            registerKeyboardAction(this.keyboardAction82);
            registerKeyboardAction(this.keyboardAction83);
            registerKeyboardAction(this.keyboardAction84);
            registerKeyboardAction(this.keyboardAction85);
            registerKeyboardAction(this.keyboardAction86);
            registerKeyboardAction(this.keyboardAction87);
            registerKeyboardAction(this.keyboardAction88);
            registerKeyboardAction(this.keyboardAction89);
            registerKeyboardAction(this.keyboardAction90);
            registerKeyboardAction(this.keyboardAction91);
            registerKeyboardAction(this.keyboardAction92);
            registerKeyboardAction(this.keyboardAction93);
            registerKeyboardAction(this.keyboardAction94);
            registerKeyboardAction(this.keyboardAction95);
            registerKeyboardAction(this.keyboardAction96);
            registerKeyboardAction(this.keyboardAction97);
            registerKeyboardAction(this.keyboardAction98);
            registerKeyboardAction(this.keyboardAction99);
            registerKeyboardAction(this.keyboardAction100);
            registerKeyboardAction(this.keyboardAction103);
            registerKeyboardAction(this.keyboardAction104);
            registerKeyboardAction(this.keyboardAction105);
            registerKeyboardAction(this.keyboardAction106);
            registerKeyboardAction(this.keyboardAction107);
            registerKeyboardAction(this.keyboardAction108);
            registerKeyboardAction(this.keyboardAction109);
            registerKeyboardAction(this.keyboardAction110);
            registerKeyboardAction(this.keyboardAction111);
            registerKeyboardAction(this.keyboardAction112);
            registerKeyboardAction(this.keyboardAction113);
            registerKeyboardAction(this.keyboardAction1);

            // The two selection-moving actions are also added to the view module's keyboard
            // manager, in addition to the desktop's manager used by registerKeyboardAction.
            this.mainModule.getViewModule().getViewportFunctionManager().getKeyboardManager()
                    .add(moveSelectionUp);
            this.mainModule.getViewModule().getViewportFunctionManager().getKeyboardManager()
                    .add(moveSelectionDown);

            updateActionStates(false);
            // The return value is not used; the call only has an effect if the getter creates the
            // editor as a side effect.
            getDataSetEditor();

        }

        this.dataSetPopup = new DataSetPopup(this.mainModule.getApplication());
        // connect sections to each other
        {
            // add this instance as listener
            EventManager.addListener(this);
            this.mainModule.getViewModule().getOrbitClient().addDataSetListener(this);
            this.mainModule.getViewModule().getViewport().addListener(this);

            // set the modus at the end
            EventManager.fireEvent(this, 1, null);
        }

        {
            initLibrarySideBar();
        }
        // Slice view export is registered last, once every other part of the setup has run.
        getDesktop().getSliceViewManager().addSliceViewExport(this);
    }

    private void registerKeyboardAction(ToolAction action) {
        this.viewportFunctionManager.getKeyboardManager().add(action);
    }

    /**
     * The window is built only once. If a step fails after the constructor has assigned the field,
     * the error is logged and the field stays set, so a later call does not rebuild it.
     */
    private void showAboutWindow() {
        if (this.aboutWindow == null) {
            try {
                this.aboutWindow = new AboutWindow(this.mainModule.getFrame());
                // Three candidate splash image names are handed to the panel together.
                String[] urlImages = new String[]{"splash.jpg", "splash.gif", "splash.png"};
                this.aboutWindow.getAbout().addTab(Settings.getLanguage("torvibex.about.title", "About"),
                        new SplashImagesPanel(urlImages));
                this.aboutWindow.getAbout().addTab(Settings.getLanguage("torvibex.about.info.title", "Info"),
                        new InfoPanel());
                // The size is set before centering, so centering uses the final 800 by 600 size.
                this.aboutWindow.getWindow().setSize(800, 600);
                Components.centerOn(this.mainModule.getFrame(), this.aboutWindow.getWindow().getWindow());
            } catch (RuntimeException e) {
                Message.printError("ActionCenter", e, "Error while loading splash screen image.");
            }
        }
    }

    /**
     * @return preferences window
     */
    public final PreferencesWindow getPreferencesWindow(boolean showImmediately) {
        // Built on first access. Both callers share this instance, so a popup menu taken from it
        // and a shown window come from the same object.
        if (this.preferencesWindow == null) {
            UIFDesktop desktop = getDesktop();
            // The construction group must be registered under this name on the 2D function
            // manager. Otherwise the cast yields null and the constructor call below throws
            // NullPointerException.
            ConstructionFunctionGroup constructionGroup = (ConstructionFunctionGroup) desktop
                    .getViewportFunctionManager2D().findFunctionGroup("ConstructionFunctionGroup");

            this.preferencesWindow = new PreferencesWindow(desktop, this.preferences, desktop
                    .getViewportFunctionManager2D().getSnapManager().getPreferences(), getPreferences(),
                    constructionGroup.getPreferences(), this.mainModule.getFrame());
        }
        // busy is set true here and reset only in initialize. Only the first request with
        // showImmediately centers the window; later ones just return it.
        if (showImmediately && !this.busy) {
            this.busy = true;
            this.preferencesWindow.centerOnWindow(this.mainModule.getFrame());
        }
        return this.preferencesWindow;
    }

    public final UIFPreferenceManager getPreferences() {
        return this.mainModule.getPreferences();
    }

    public final JPopupMenu getPreferencesPopupMenu() {
        // Passing false builds the window if needed, but leaves it uncentered and leaves busy
        // unchanged.
        return getPreferencesWindow(false).getPopupMenu();
    }

    protected final void updatePreferences() {
        // objectInspector must be non-null by now, or this throws NullPointerException.
        getPreferences().setObjectInspectorMemorize(this.objectInspector.getOptions().isMemorizeShown());
    }

    /**
     * One panel serves every point cloud data set. After the first call, it is switched to the new
     * data set by name rather than rebuilt. A null data set is ignored and no panel is created.
     */
    private void showPointCloudPanel(I_DataSet dataSet) {
        if (dataSet == null) {
            return;
        }
        String dataSetName = dataSet.getDataSetName();
        if (this.pointCloudLayerControlPanel == null) {
            this.pointCloudLayerControlPanel = PointCloudLayerControlPanel.createForDataSet(dataSetName, this,
                    this.mainModule.getFrame());
        } else {
            this.pointCloudLayerControlPanel.switchToDataSet(dataSetName);
        }
        this.pointCloudLayerControlPanel.setVisible(true);
    }

    private void showTinPanel(I_DataSet dataSet) {
        // With a null data set the method returns before any panel is created.
        if (dataSet == null) {
            return;
        }
        if (this.tinPanel == null) {
            this.tinPanel = new TinPanel(getDesktop());
        }
        this.tinPanel.setVisible(true);
    }

    private void showDataSetProperties() {
        // The whole setup runs only when the view does not exist yet. Later calls do not update
        // the selection or recenter the window.
        if (this.dataSetPropertiesView == null) {
            UIFDesktop desktop = getDesktop();
            this.dataSetPropertiesView = new DataSetPropertiesView(desktop, new DataSetPropertiesModus(
                    UserLevel.getUserLevel()));
            this.dataSetPropertiesView.addListener(this);
            // The window has to exist before createWindowFormulas, which receives it.
            this.dataSetPropertiesWindow = new ComponentWindow(this.dataSetPropertiesView, "");
            // The editor is ensured before the formulas and the selection are set up.
            if (this.dataSetEditor == null) {
                this.dataSetEditor = getDataSetEditor();
            }

            this.dataSetPropertiesView
                    .createWindowFormulas(this.dataSetPropertiesWindow.getWindow());

            this.dataSetPropertiesView.setSelection(getSelectedDataSet());

            // Centering comes last, after the content has been built.
            Components.centerOn(this.mainModule.getFrame(), this.dataSetPropertiesWindow.getWindow());
        }
    }

    /**
     * Initialize the ToolsSideBars.
     */
    private void initToolsSideBars() {
        // toolsOther is created first because all three side bars receive it, and they share this
        // one instance.
        if (this.toolsOther == null) {
            this.toolsOther = new ToolsOther(this.mainModule.getApplication(), this);
        }
        if (this.toolsSideBar2D == null) {
            this.toolsSideBar2D = new ToolsSideBar2D(this.mainModule.getApplication(), this.toolsOther);
        }
        if (this.toolsSideBar3D == null) {
            this.toolsSideBar3D = new ToolsSideBar3D(this.mainModule.getApplication(), this.toolsOther);
        }
        if (this.toolsSideBarGL == null) {
            this.toolsSideBarGL = new ToolsSideBarGL(this.mainModule.getApplication(), this.toolsOther);
        }
    }

    public final JPopupMenu getToolsPopupMenu() {
        initToolsSideBars();
        // The match is exact and case-sensitive. The four known mode names are the only ones that
        // yield a menu; any other mode returns null, so callers must handle a missing menu. A null
        // mode throws NullPointerException.
        String viewportName = this.mainModule.getViewportSwitcher().getViewportMode();
        if (viewportName.equals("viewportMap2d")) {
            return this.toolsSideBar2D.getPopupMenu();
        } else if (viewportName.equals("viewportMap3d")) {
            return this.toolsSideBar3D.getPopupMenu();
        } else if (viewportName.equals("viewportMapGL")) {
            return this.toolsSideBarGL.getPopupMenu();
        } else if (viewportName.equals("viewportPrintLayout")) {
            // The print layout uses the layout component's own menu, although the side bars were
            // still built above.
            return this.mainModule.getViewModule().getLayoutComponent().getPopupMenu();
        } else {
            return null;
        }
    }

    /**
     * Initialize the library sidebar.
     */
    private void initLibrarySideBar() {
        if (this.librarySideBar == null) {
            this.librarySideBar = new LibrarySideBar(this.mainModule.getApplication());
        }
    }

    /**
     * Get the current mode of the viewport.
     */
    public final String getViewportMode() {
        return this.mainModule.getViewportSwitcher().getViewportMode();
    }

    public final ObjectFinder getObjectFinder() {
        // The finder and its window are created together, so both fields are either null or set.
        // The window is centered once, at creation.
        if (this.objectFinderWindow == null && this.objectFinder == null) {
            UIFDesktop desktop = getDesktop();
            // Results go to a list named "FindResults", separate from the query builder's
            // "QueryResults".
            this.objectFinder = new ObjectFinder(ObjectList.forDesktop("FindResults", desktop, null, null),
                    this.mainModule.getApplication(), desktop.getSelectedObjectList());
            this.objectFinderWindow = new ObjectFinderWindow(this.mainModule.getFrame(), this.objectFinder);

            Components.centerOn(this.mainModule.getFrame(), this.objectFinderWindow.getWindow().getWindow());
        }
        return this.objectFinder;
    }

    /**
     * Create the query builder window.
     */
    public final void createQueryBuilder() {
        // Built once. The query builder has its own ObjectFinder and does not share the one from
        // getObjectFinder.
        if (this.queryBuilderWindow == null) {
            UIFDesktop desktop = getDesktop();
            ObjectFinder finder = new ObjectFinder(ObjectList.forDesktop("QueryResults", desktop, null,
                    null), this.mainModule.getApplication(), desktop.getSelectedObjectList());
            this.queryBuilderWindow = new QueryBuilderWindow(this.mainModule.getFrame(), this.mainModule
                    .getViewModule().getOrbitClient(), finder);
            // A preferred size of 450 by 600 is set before the window is centered.
            this.queryBuilderWindow.getWindow().setPreferredSize(new Dimension(450, 600));
            Components.centerOn(this.mainModule.getFrame(), this.queryBuilderWindow.getWindow());
        }
    }

    /**
     * Create the starter of the clip extract module.
     */
    public final void createExtractAreaModule() {
        // Created once; later calls leave the existing starter in place.
        if (moduleStarter == null) {
            moduleStarter = new ModuleStarter(this.mainModule.getApplication());
        }
    }
}
