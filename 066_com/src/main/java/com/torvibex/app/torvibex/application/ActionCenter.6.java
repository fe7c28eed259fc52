package com.torvibex.app.torvibex.application;

import com.torvibex.app.framework.workspace.DefaultPreferencePanel;
import com.torvibex.app.torvibex.preferencepanel.PreferencesView;
import com.torvibex.app.torvibex.sidebar.LibraryResourcesSideBar;
import com.torvibex.app.torvibex.sidebar.TinPanel;
import com.torvibex.app.torvibex.sidebar.ToolsOtherContext;
import com.torvibex.app.torvibex.tool.create.database_connection.DatabaseConnectionWizard;
import com.torvibex.app.torvibex.tool.create.database_resource.DatabaseResourceWizard;
import com.torvibex.app.torvibex.tool.create.web_connection.WebConnectionWizard;
import com.torvibex.app.torvibex.tool.geocode.GeocodeWizard;
import com.torvibex.app.torvibex.tool.image.MakeLegendDisplayImage;
import com.torvibex.app.torvibex.tool.image.MakeSymbolLibraryImage;
import com.torvibex.app.torvibex.ui.DataSetListToolBar;
import com.torvibex.app.torvibex.ui.DataSetPopup;
import com.torvibex.app.torvibex.util.DataFile;
import com.torvibex.app.torvibex.util.DataStore;
import com.torvibex.app.torvibex.util.EventManager;
import com.torvibex.app.torvibex.util.OpenMappingManager;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ScaleRange;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.layer.LayerUseContext;
import com.torvibex.orbit.core.rendergl.util.GLUtils;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbitx.uif.about.AboutWindow;
import com.torvibex.orbitx.uif.crschooser.CRSChooser;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.UIManager;
import com.torvibex.orbitx.uif.dataseteditor.UndoManager;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.datasetlist.container.DataSetListContainer;
import com.torvibex.orbitx.uif.datasetproperties.DataSetPropertiesView;
import com.torvibex.orbitx.uif.datasetproperties.create.CreateWizard;
import com.torvibex.orbitx.uif.datasetproperties.create.symbol.SymbolWizard;
import com.torvibex.orbitx.uif.mapping.AssetInventoryManager;
import com.torvibex.orbitx.uif.mapping.MappingManager;
import com.torvibex.orbitx.uif.objectfinder.ObjectFinderWindow;
import com.torvibex.orbitx.uif.querybuilder.QueryBuilderWindow;
import com.torvibex.orbitx.uif.util.ButtonWindow;
import com.torvibex.orbitx.uif.util.ComponentWindow;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.InputDialog;
import com.torvibex.orbitx.uif.util.MoveToCoordinatePanel;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.WindowPlacementManager;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.action.NavigationActions;
import com.torvibex.orbitx.uif.viewer.clip.ISliceViewExport;
import com.torvibex.orbitx.uif.viewer.cursor.ViewCursorPosition;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.BackgroundColorFunction;
import com.torvibex.orbitx.uif.viewport.standard.CopyViewFunction;
import com.torvibex.orbitx.uif.viewport.standard.ExportViewFunction;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;
import com.torvibex.tool.Angles;
import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.document.Document;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.wizard2.WizardDialog;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.io.File;

/**
 * The ActionCenter is the callback for the actions.
 *
 */
public final class ActionCenter implements ToolsOtherContext,
        EventManager.Listener, LayerUseContext, I_DataSetListener, ViewportListener, DataSetEditor.Holder, UndoManager.Listener, DataSetPropertiesView.Listener, ButtonWindow.ButtonListener, ISliceViewExport, ToolAction.Listener {

    private MainModule module;
    private ViewportFunctionManager viewportFunctionManager;
    private StandardFunctionGroup standardFunctionGroup;
    /**
     * Actions are matched by reference in actionPerformed, so each must be a distinct instance. If
     * two fields held the same instance, only the earlier branch would ever run.
     */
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
    private ToolAction undoAction;
    private ToolAction redoAction;
    private ToolAction exportAction2;
    private ToolAction findObjectAction;
    private ToolAction advancedToolsAction;
    private ToolAction preferences;
    private ToolAction showStartUpConfiguration;
    private ToolAction toggleDataSetList;
    private ToolAction createDataSetAction;
    private ToolAction newWebConnection;
    private ToolAction databaseResourceAction;
    private ToolAction databaseConnectionAction;
    private ToolAction openDataSet;
    private ToolAction openAndBrowseDataSet;
    private ToolAction dataSetSelectedAction;
    private ToolAction dataSetPermissionAction;
    private ToolAction chartsProperties;
    private ToolAction dataSetPermissionAction3;
    private ToolAction dataSetSelectedAction2;
    private ToolAction dataSetSelectedAction3;
    private ToolAction attributeTableProperties;
    private ToolAction localDataSetAction;
    private ToolAction advancedToolsAction2;
    private ToolAction newSymbolDataset;
    private ToolAction enterOrigin;
    private ToolAction defineDataSetCRS;
    private ToolAction refresh;
    private ToolAction panLeft;
    private ToolAction panRight;
    private ToolAction panUp;
    private ToolAction panDown;
    private ToolAction backgroundColor;
    private ToolAction map2dMode;
    private ToolAction map3dMode;
    private ToolAction mapGlMode;
    private ToolAction layoutMode;
    private ToolAction dataSetListHide;
    private ToolAction dataSetListShow;
    private ToolAction fullScreenMapCanvas;
    private ToolAction centerOnMap2DAction;
    private ToolAction centerOnMap3DAction;
    private ToolAction centerOnMapGLAction;
    private ToolAction openGoogleMaps;
    private ToolAction openOpenStreetMap;
    private ToolAction openGoogleEarth;
    private ToolAction openGoogleEarthPro;
    private ToolAction closeDataSet;
    private ToolAction closeMappingRun;
    private ToolAction closeTheme;
    private ToolAction editDataSetAction;
    private ToolAction mappingAction2;
    private ToolAction exportAction;
    private ToolAction exportTheme;
    private ToolAction dataSetCountAction4;
    private ToolAction closeAllDataSets;
    private ToolAction clearSelectionAction;
    private ToolAction advancedToolsAction3;
    private ToolAction localAction;
    private ToolAction localAction2;
    private ToolAction legendAction;
    private ToolAction legendAction2;
    private ToolAction legendAction3;
    private ToolAction convertCrsToMapCanvas;
    private ToolAction convertDataSetToDataSetCrsAction;
    private ToolAction reprojectToViewCrsAction;
    private ToolAction addDatasetToCatalog;
    private ToolAction openMappingRun;
    private ToolAction openTheme;
    private ToolAction advancedDataAction;
    private ToolAction advancedDataAction2;
    private ToolAction advancedDataAction3;
    private ToolAction advancedDataAction4;
    private ToolAction addDataSetListAction;
    private ToolAction multiDataSetAction;
    private ToolAction renameDataSetListAction;
    private ToolAction moveDataSetFirst;
    private ToolAction moveDataSetBottomAction;
    private ToolAction moveDataSetUp;
    private ToolAction moveDataSetDown;
    private ToolAction moveSelectionUp;
    private ToolAction moveSelectionDown;
    private ToolAction activatePan;
    private ToolAction convertTool;
    private ToolAction optimizeMeshAction;
    private ToolAction makeSymbolLibraryImageTool;
    private ToolAction legendImageAction;
    private ToolAction alwaysEnabledAction;
    private ToolAction alwaysEnabledAction2;
    private ToolAction alwaysEnabledAction3;
    private ToolAction showTools;
    private ToolAction alwaysEnabledAction4;
    private ToolAction inspectorTool;
    private ToolAction configureDataSetList;
    private ToolAction autoFolding;
    private ToolAction toggleStatusbar;
    private ToolAction toggleDataSetPanelAction;
    private ToolAction showViewing;
    private ToolAction showLocalHelp;
    private ToolAction openSystemPanelAction;
    private ToolAction openWebsiteAction;
    private ToolAction alwaysEnabledAction5;
    private ToolAction showCloudUploadStartupInfo;
    private ToolAction showProductsStartupInfo;
    private ToolAction showLicenseAgreement;
    private ToolAction licenseAction;
    private ToolAction showAbout;
    private ToolAction openLogfile;
    private ToolAction maximizeMap;
    private ToolAction maximizeTabs;
    private ToolAction exportView;
    private ToolAction copyView;
    private ToolAction glViewAction;
    /**
     * Created together with moveToCoordinateWindow on the first enterOrigin action, and reused
     * after that.
     */
    private MoveToCoordinatePanel moveToCoordinatePanel;
    private ComponentWindow moveToCoordinateWindow;
    private DataSetPropertiesView dataSetPropertiesView;
    
    private TinPanel tinPanel;
    
    private ComponentWindow dataSetPropertiesWindow;
    private AboutWindow aboutWindow;
    private ObjectFinderWindow objectFinderWindow;
    private QueryBuilderWindow queryBuilderWindow;
    /**
     * Wizard dialogs stay null until first use. After that they are kept and shown again.
     */
    private WizardDialog<SymbolWizard> symbolWizard;
    private WizardDialog<CreateWizard> createWizard;
    private WizardDialog<WebConnectionWizard> webConnectionWizard;
    private WizardDialog<DatabaseResourceWizard> databaseResourceWizard;
    private WizardDialog<DatabaseConnectionWizard> databaseConnectionWizard;
    private WizardDialog<GeocodeWizard> geocodeWizardDialog;
    private DataSetListToolBar dataSetListToolBar;
    private DataSetPopup dataSetPopup;
    private MakeSymbolLibraryImage symbolLibraryImage;

    /**
     * Window for symbolLibraryImage. The two are created together.
     */
    private ComponentWindow componentWindow5;

    private MakeLegendDisplayImage legendDisplayImage;

    /**
     * Window for legendDisplayImage. The two are created together.
     */
    private ComponentWindow componentWindow6;

    /**
     * Reaction on key events.
     */
    public final void actionPerformed(ToolAction toolAction) {
        // Dispatches on the identity of the action against the fields above, so at most one branch
        // runs and an unmatched action does nothing. Any Exception thrown by a branch is caught at
        // the end, logged and the busy cursor cleared, so it never reaches the caller.
        try {
            // Fetched for every action, although only the pan branches use it. If this lookup
            // throws, no branch runs and the outer catch handles it.
            StandardFunctionGroup sfg = getDesktop().getStandardFunctionGroup();
            if (toolAction == newWorkspace) {
                module.newWorkspace();
            } else if (toolAction == saveWorkspace) {
                module.saveWorkspace();
            } else if (toolAction == saveWorkspaceAs) {
                module.saveWorkspaceAs();
            } else if (toolAction == openWorkspace) {
                module.openWorkspace();
            } else if (toolAction == enabledAlwaysAction) {
                getViewModule().newDataSource();
            } else if (toolAction == existingDataSetAction) {
                getViewModule().openExistingDataSource();
            } else if (toolAction == closeWorkspace) {
                // The properties window is reached only when its view exists. It is hidden and the
                // detail component cleared before the workspace is replaced.
                if (dataSetPropertiesView != null) {
                    dataSetPropertiesWindow.getWindow().setVisible(false);
                }
                if (getDesktop().getDetailComponent() != null) {
                    getDesktop().getDetailComponent().clear();
                }
                module.newWorkspace();
            } else if (toolAction == createDataSetAction) {
                // The wizard dialog is built on first use and reused afterwards. It is centred on
                // the frame only when it is built, so later calls leave it where the user put it.
                if (createWizard == null) {
                    CreateWizard wizard = new CreateWizard(getLibraryModule(), getViewModule().getDataSetList(), getDesktop(), dataSetSelectedAction);
                    createWizard = new WizardDialog<CreateWizard>(module.getFrame(), wizard);
                    // Makes the wizard's own dialogs use the wizard window as their parent.
                    wizard.setParentComponent(createWizard.getWindow());
                    Components.centerOn(module.getFrame(), createWizard.getWindow());
                }
                createWizard.show();

                CreateWizard wizard = createWizard.getWizard();
                // start() runs on every invocation, not only when the dialog is first built.
                wizard.start();

                // Refreshes action state after the wizard has been shown and started.
                update();
            } else if (toolAction == newWebConnection) {
                if (webConnectionWizard == null) {
                    // Same build-once pattern as createWizard.
                    WebConnectionWizard wizard = new WebConnectionWizard(getLibraryModule(), getViewModule().getDataSetList(), getDesktop(), dataSetSelectedAction);
                    webConnectionWizard = new WizardDialog<WebConnectionWizard>(module.getFrame(), wizard);
                    wizard.setParentComponent(webConnectionWizard.getWindow());
                    Components.centerOn(module.getFrame(), webConnectionWizard.getWindow());
                }
                webConnectionWizard.show();

                WebConnectionWizard wizard = webConnectionWizard.getWizard();
                wizard.start();

                update();
            } else if (toolAction == databaseResourceAction) {
                if (databaseResourceWizard == null) {
                    // Same build-once pattern as createWizard.
                    DatabaseResourceWizard wizard = new DatabaseResourceWizard(getLibraryModule(), getViewModule().getDataSetList(), getDesktop(), dataSetSelectedAction);
                    databaseResourceWizard = new WizardDialog<DatabaseResourceWizard>(module.getFrame(), wizard);
                    wizard.setParentComponent(databaseResourceWizard.getWindow());
                    Components.centerOn(module.getFrame(), databaseResourceWizard.getWindow());
                }
                databaseResourceWizard.show();

                DatabaseResourceWizard wizard = databaseResourceWizard.getWizard();
                wizard.start();

                update();
            } else if (toolAction == databaseConnectionAction) {
                if (databaseConnectionWizard == null) {
                    // Same build-once pattern as createWizard.
                    DatabaseConnectionWizard wizard = new DatabaseConnectionWizard(getLibraryModule(), getViewModule().getDataSetList(), getDesktop(), dataSetSelectedAction);
                    databaseConnectionWizard = new WizardDialog<DatabaseConnectionWizard>(module.getFrame(), wizard);
                    wizard.setParentComponent(databaseConnectionWizard.getWindow());
                    Components.centerOn(module.getFrame(), databaseConnectionWizard.getWindow());
                }
                databaseConnectionWizard.show();

                DatabaseConnectionWizard wizard = databaseConnectionWizard.getWizard();
                wizard.start();

                update();
            } else if (toolAction == openDataSet) {
                getWorkspace().setVisibility("torvibex_library", true);
            } else if (toolAction == openAndBrowseDataSet) {
                // A simplified application skips switching the library panel and toolbar. The file
                // browser opens in both cases.
                if (!Start.isSimplifiedApplication()) {
                    getLibrary().setVisibleLibraryItem(
                            "LIBRARY_RESOURCES",
                            LibraryResourcesSideBar.RESOURCES_TYPE_FILES);
                    getWorkspace().setVisibility(
                            "torvibex_library", true);
                    getMainToolBar().setSelectedToggleButtonLibrary();
                }
                getLibrary().openFileBrowser();
            } else if (toolAction == alwaysEnabledAction3) {
                // Toggles the sidebar: if this mode is already shown, the mode is set to null;
                // otherwise this mode replaces the current one. The next four branches work the
                // same way with other modes.
                boolean on = getWorkspace().getSideBarMode() == "SidebarLibrary";
                getWorkspace().setSideBarMode(
                        on ? null : "SidebarLibrary");
                getWorkspace().updateSideBar();
            } else if (toolAction == showTools) {
                boolean on = getWorkspace().getSideBarMode() == "SidebarTools";
                getWorkspace().setSideBarMode(
                        on ? null : "SidebarTools");
                getWorkspace().updateSideBar();
            } else if (toolAction == alwaysEnabledAction4) {
                boolean on = getWorkspace().getSideBarMode() == "SidebarExtensions";
                getWorkspace().setSideBarMode(
                        on ? null
                                : "SidebarExtensions");
                getWorkspace().updateSideBar();
            } else if (toolAction == alwaysEnabledAction) {
                boolean on = getWorkspace().getSideBarMode() == "SidebarMeasure";
                getWorkspace().setSideBarMode(
                        on ? null
                                : "SidebarMeasure");
                getWorkspace().updateSideBar();
            } else if (toolAction == alwaysEnabledAction2) {
                boolean on = getWorkspace().getSideBarMode() == "SidebarAnnotation";
                getWorkspace().setSideBarMode(
                        on ? null
                                : "SidebarAnnotation");
                getWorkspace().updateSideBar();
            } else if (toolAction == inspectorTool) {
                getWorkspace().setVisibility("torvibex_objectinspector", true);
            } else if (toolAction == configureDataSetList) {
                PreferencesView prefView = getPreferencesWindow(false).getView();
                prefView.showPanelDataSetList();
            } else if (toolAction == closeDataSet
                    || toolAction == closeMappingRun
                    || toolAction == closeTheme) {
                // Closing a dataset, mapping run or theme all use this branch. A dataset with a
                // mapping type closes the whole run of that type. Any other dataset is closed on
                // its own.
                I_DataSet cds = getCurrentDataSet();
                if (cds != null) {
                    String mappingType = MappingManager.getMappingType(getDesktop(), cds.getDataSetName());
                    if (mappingType != null) {
                        MappingManager mappingManager = getViewModule().getDesktop().getMappingManager();
                        mappingManager.closeRunOfCertainMappingType(mappingType);
                    } else {
                        DataSetItem dsItem = getDesktop().getDataSetList().find(cds);
                        if (dsItem != null && dsItem.isThemeItem()) {
                            AssetInventoryManager assetInventoryManager = getViewModule().getDesktop().getAssetInventoryManager();
                            // A theme item can refuse to close. In that case the action returns
                            // and nothing is closed.
                            if (!assetInventoryManager.canCloseTheme()) {
                                return;
                            }
                        }
                        getViewModule().closeCurrentDataSet();
                    }
                }
            } else if (toolAction == editDataSetAction) {
                I_DataSet cds = getCurrentDataSet();
                if (cds == null) {
                    return;
                }
                getViewModule().editDataSet(cds);
            } else if (toolAction == mappingAction2) {
                //Save current DataSet
                I_DataSet cds = getCurrentDataSet();
                if (cds == null) {
                    return;
                }
                Message.print("ActionCenter", "Saving current dataset '" + cds.getDataSetName() + "'");
                getViewModule().saveDataSet(cds);
            } else if (toolAction == exportAction) {
                //Export dataSet
                I_DataSet cds = getCurrentDataSet();
                if (cds == null) {
                    Message.print("ActionCenter", "No current dataset selected");
                    return;
                }
                String fileName = cds.getDataSetName();
                Message.print("ActionCenter", "Exporting current dataset '"
                        + fileName + "'");
                boolean toolboxVisible = getWorkspace().getVisibility("torvibex_tools");
                // The tools panel is made visible before a tool is selected in it.
                if (!toolboxVisible) {
                    getWorkspace().setVisibility(
                            "torvibex_tools", true);
                }
                // Point clouds are checked before meshes. Each dataset type opens a different tool
                // in the tools panel, and an image dataset always opens the image conversion.
                boolean isImage = ResourceUtils.isImageDataSet(cds);
                Message.print("ActionCenter", "Active non-image dataset : " + !isImage);
                if (!isImage) {
                    if (ResourceUtils.isPointCloudDataSet(cds)) {
                        getToolsOther().setItem(convertTool);
                        getToolsOther().setConvertPointCloudDataSet(cds, null, null);
                        navigateToTools();
                    } else if (ResourceUtils.isMeshDataSet(cds)) {
                        // A mesh name ending in a placeholder is resolved before it is passed to
                        // the optimize tool.
                        if (GLUtils.endsWithPlaceholder(fileName)) {
                            fileName = GLUtils.replacePlaceHolder(fileName);
                        }
                        getToolsOther().setItem(optimizeMeshAction);
                        getToolsOther().setOptimizeMeshSourceFile(fileName);
                        navigateToTools();
                    } else {
                        getToolsOther().setItem(convertTool);
                        getToolsOther().setConvertVectorDataDataSet(cds);
                        navigateToTools();
                    }
                } else {
                    getToolsOther().setItem(convertTool);
                    getToolsOther().setConvertImageDataSet(cds);
                    navigateToTools();
                }
            } else if (toolAction == exportTheme) {
                //Export theme
                I_DataSet cds = getCurrentDataSet();
                if (cds == null) {
                    Message.print("ActionCenter", "No current theme selected");
                    return;
                }
                DataSetItem dsItem = getDesktop().getDataSetList().find(
                        cds.getDataSetName());
                // Only theme items open the export wizard. For any other dataset this action does
                // nothing and shows no message.
                if (dsItem != null && dsItem.isThemeItem()) {
                    AssetInventoryManager assetInventoryManager = getViewModule().getDesktop().getAssetInventoryManager();
                    assetInventoryManager.openExportThemeWizard(cds.getDataSetName());
                }
            } else if (toolAction == dataSetCountAction4) {
                //Save all Edited
                getViewModule().saveAllDataSets();
                getViewModule().getDataSetList().refreshDisplay();
            } else if (toolAction == closeAllDataSets) {
                getViewModule().closeAllDataSets();
            } else if (toolAction == advancedDataAction) {
                applyLegendDisplay(true);
            } else if (toolAction == advancedDataAction2) {
                applyLegendDisplay(false);
            } else if (toolAction == advancedDataAction3) {
                setVisibleAllDataSets(true);
            } else if (toolAction == advancedDataAction4) {
                setVisibleAllDataSets(false);
            } else if (toolAction == autoFolding) {
                boolean autoFoldingEnabled = dataSetListToolBar.useAutoFolding();
                getViewModule().getDataSetList().setUseAutoFolding(
                        autoFoldingEnabled);
            } else if (toolAction == addDataSetListAction) {
                DataSetListContainer cont = getViewModule().getDataSetListViewContainer();
                // Enables multiDataSetAction, which removes the selected list, once a new list has
                // been added.
                cont.addList("List", false);
                multiDataSetAction.setEnabled(true);
            } else if (toolAction == multiDataSetAction) {
                DataSetListContainer cont = getViewModule().getDataSetListViewContainer();
                // Removes the list that is selected in the container, looked up by its name.
                cont.removeList(cont.getSelectedList().getName());
            } else if (toolAction == renameDataSetListAction) {
                final DataSetListContainer cont = getViewModule().getDataSetListViewContainer();
                String title = Settings.getLanguage("action.datasetlist.rename.dialog.title", "Rename Dataset List");
                String message = Settings.getLanguage("action.datasetlist.rename.dialog.message", "Please provide a new dataset name.");
                String value = cont.getSelectedList().getName();

                // Rejects null and any name already in use. That includes the list's current name,
                // so the unchanged value in the prompt cannot be confirmed.
                InputDialog.InputValidator validator = new InputDialog.InputValidator() {
                    @Override
                    public boolean validateInput(Object input) {
                        if (input == null) {
                            return false;
                        }
                        if (cont.findListByName(input.toString()) == null) {
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public String getStandardExplanation() {
                        return Settings.getLanguage("action.datasetlist.rename.dialog.invalid", "A DataSet List with that name already exists,\nplease try another name.");
                    }
                };

                String selectedValue = (String) InputDialog.showSimpleInput(title, message, value, true, validator);
                // A null result leaves the list name unchanged.
                if (selectedValue != null) {
                    cont.renameList(value, selectedValue);
                }
            } else if (toolAction == exitAction) {
                module.closeApplication();
            } else if (toolAction == logoutAction) {
                Message.print("ActionCenter", "The user wants to logout");
                module.getSessionManager().closeSession(false, true);
            } else if (toolAction == findObjectAction) {
                getObjectFinder();
                objectFinderWindow.getWindow().getWindow().setVisible(true);
            } else if (toolAction == advancedToolsAction2) {
                createGeocodeWizard();
                geocodeWizardDialog.getWindow().setVisible(true);
            } else if (toolAction == newSymbolDataset) {
                // Built once and reused. Unlike the other wizards, no parent component is set and
                // update() is not called afterwards.
                if (symbolWizard == null) {
                    SymbolWizard wizard = new SymbolWizard(getViewModule().getDataSetList(), getDataSetEditor(), mappingAction2);
                    symbolWizard = new WizardDialog<SymbolWizard>(module.getFrame(), wizard);
                    Components.centerOn(module.getFrame(), symbolWizard.getWindow());
                }
                symbolWizard.show();

                SymbolWizard wizard = symbolWizard.getWizard();
                wizard.start();
            } else if (toolAction == preferences) {
                getPreferencesWindow(true).setWindowVisible(true);
            } else if (toolAction == showStartUpConfiguration) {
                this.module.getApplication().openPreferenceItem(DefaultPreferencePanel.PREFERENCE_GROUP_SYSTEM, "startup");
            } else if (toolAction == defineDataSetCRS) {
                DataSetList dataSetList = getViewModule().getDataSetList();
                DataSetListItem selected = dataSetList.getSelected();
                if (selected != null) {
                    I_DataSet dataSet = selected.getDataSet();
                    DataSetDescription description = dataSet.getDataSetDescription();
                    String crs = description.getCRS();
                    // Show CRS chooser here
                    crs = CRSChooser.editCRS(getDesktop(), module.getFrame(), crs);
                    // The description and the view change only when a CRS was chosen and it
                    // differs from the current one.
                    if (crs != null) {
                        if (!crs.equals(description.getCRS())) {
                            description.setCRS(crs);
                            dataSet.setDataSetDescription(description);
                            getViewModule().getViewportComponent().render(true);
                        }
                    }
                    // Runs whenever a dataset is selected, even when the chooser returned null or
                    // the CRS was unchanged, so the descriptor is rewritten with the current
                    // description in every case.
                    Message.print("ActionCenter", "Writing resource descriptor of '" + dataSet.getDataSetName() + "'");
                    ResourceDescriptor.writeFile(dataSet.getDataSetName(), dataSet.getDataSetDescription(), dataSet.getModelDefinitions());
                }
            } else if (toolAction == loadDesktopPositions) {
                // Open a chooser
                String name = FileSelection.selectReadFile("", module.getFrame(), null, new String[]{"odp"}, new String[]{"Orbit Desktop Postions"});
                if (name == null) {
                    return;
                }
                // Placements are loaded first. The manager is then signalled so the change is
                // applied from outside its normal update path.
                DataFile file = DataFile.read(name);
                DataStore.loadWindowPlacements(file, WindowPlacementManager.getInstance());
                WindowPlacementManager.getInstance().signalExternalUpdate();
            } else if (toolAction == fenceAction) {
                String name = FileSelection.selectWriteFile("", module.getFrame(), null, new String[]{"odp"}, new String[]{"Orbit Desktop Postions"});
                if (name == null) {
                    return;
                }
                // Writes the current window placements to the chosen file. A cancelled chooser
                // returns before anything is written.
                DataFile file = new DataFile(name);
                DataStore.saveWindowPlacements(file, WindowPlacementManager.getInstance());
                file.write("Orbit Desktop Postions");
            } else if (toolAction == enterOrigin) {
                try {
                    // The panel and its window are built once and reused. The button window
                    // reports back to this object as its ButtonListener.
                    if (moveToCoordinateWindow == null) {
                        String title = Settings.getLanguage("coordinatedialog.title",
                                "Enter Coordinate");
                        I_Viewport viewport = getDesktop().getViewport();
                        DataSetList dataSetList = getDesktop().getDataSetList();
                        moveToCoordinatePanel = new MoveToCoordinatePanel(
                                dataSetList, viewport);
                        moveToCoordinateWindow = ButtonWindow.addButtons(module.getFrame(),
                                moveToCoordinatePanel, title, new int[]{0, 1}, this,
                                false);

                    }
                    // The panel is re-initialized on every opening, including the first.
                    moveToCoordinatePanel.initialize();
                    moveToCoordinateWindow.getWindow().setVisible(true);
                } catch (RuntimeException ex) {
                    Message.printError("ActionCenter", ex,
                            "Error while moving to co-ordinates");
                }
            } else if (toolAction == moveDataSetFirst) {
                DataSetList dataSetList = getDesktop().getDataSetList();
                I_DataSet cds = dataSetList.getSelected().getDataSet();
                // The item is removed before it is reinserted, so the index still refers to its
                // original position at the moment of removal.
                int index = dataSetList.indexOf(dataSetList.find(cds));
                DataSetItem dataSetItem = dataSetList.get(index);
                dataSetList.remove(index);
                dataSetList.add(0, dataSetItem);
                dataSetList.setSelected(dataSetItem);
                // Make dynamic change
                getViewModule().refreshView();
            } else if (toolAction == moveDataSetBottomAction) {
                DataSetList dataSetList = getDesktop().getDataSetList();
                I_DataSet cds = dataSetList.getSelected().getDataSet();
                int index = dataSetList.indexOf(dataSetList.find(cds));
                DataSetItem dataSetItem = dataSetList.get(index);
                dataSetList.remove(index);
                // After the removal, size() is the index just past the end, so the item is
                // appended as the last entry.
                dataSetList.add(dataSetList.size(), dataSetItem);
                dataSetList.setSelected(dataSetItem);

                // Make dynamic change
                getViewModule().refreshView();
            } else if (toolAction == moveDataSetUp) {
                DataSetList dataSetList = getDesktop().getDataSetList();
                I_DataSet cds = dataSetList.getSelected().getDataSet();
                int index = dataSetList.indexOf(dataSetList.find(cds));
                // Already at the top, so nothing moves and no refresh happens. Otherwise, with
                // three items and the selected one at index 2, it is reinserted at index 1.
                if (index == 0) {
                    return;
                }

                DataSetItem dataSetItem = dataSetList.get(index);
                dataSetList.remove(index);
                dataSetList.add(index - 1, dataSetItem);
                dataSetList.setSelected(dataSetItem);

                // Make dynamic change
                getViewModule().refreshView();

            } else if (toolAction == moveDataSetDown) {
                DataSetList dataSetList = getDesktop().getDataSetList();
                I_DataSet cds = dataSetList.getSelected().getDataSet();

                int index = dataSetList.indexOf(dataSetList.find(cds));
                // Already last. With three items, index 2 is the last one and the action returns
                // without refreshing.
                if (index + 1 == dataSetList.size()) {
                    return;
                }

                DataSetItem dataSetItem = dataSetList.get(index);
                dataSetList.remove(index);
                dataSetList.add(index + 1, dataSetItem);
                dataSetList.setSelected(dataSetItem);

                // Make dynamic change
                getViewModule().refreshView();
            } else if (toolAction == moveSelectionUp) {
                DataSetList dataSetList = getViewModule().getDataSetList();
                // Moving the selection only works in solo view. In any other view the action does
                // nothing.
                if (getViewModule().isSoloView()) {
                    DataSetItem ri = (DataSetItem) dataSetList.getSelected();
                    if (ri != null) {
                        int index = dataSetList.indexOf(ri);
                        // Clamped at 0, so at the top of the list the same item is selected again.
                        if (index > 0) {
                            index = index - 1;
                        }
                        dataSetList.setSelected(dataSetList.get(index));
                    }
                }
            } else if (toolAction == moveSelectionDown) {
                DataSetList dataSetList = getViewModule().getDataSetList();
                if (getViewModule().isSoloView()) {
                    DataSetItem ri = (DataSetItem) dataSetList.getSelected();
                    if (ri != null) {
                        int index = dataSetList.indexOf(ri);
                        // Clamped at the last index, so at the bottom of the list the same item is
                        // selected again.
                        if (index + 1 < dataSetList.size()) {
                            index = index + 1;
                        }
                        dataSetList.setSelected(dataSetList.get(index));
                    }
                }
            } else if (toolAction == refresh) {
                getViewModule().refreshView();
            } else if (toolAction == panLeft) {
                sfg.getPanFunction().panLeft();
            } else if (toolAction == panRight) {
                sfg.getPanFunction().panRight();
            } else if (toolAction == panUp) {
                sfg.getPanFunction().panUp();
            } else if (toolAction == panDown) {
                sfg.getPanFunction().panDown();
            } else if (toolAction == backgroundColor) {
                UIFDesktop desktop = getDesktop();
                BackgroundColorFunction function = (BackgroundColorFunction) desktop.getViewportFunctionManager().findFunction(BackgroundColorFunction.class);
                if (function != null) {
                    function.getAction().doAction();
                }
            } else if (toolAction == centerOnMap2DAction) {
                Viewer viewer;
                // The source is the GL viewer when the GL view is active, and the 3D viewer
                // otherwise. The point under its last popup click becomes the new 2D origin.
                if (getDesktop().isViewGL()) {
                    viewer = getViewerMapGL();
                } else {
                    viewer = getViewerMap3D();
                }
                getWorkspace().setVisibility("torvibex_map2D", true);
                if (viewer != null) {
                    Point last = viewer.getLastPopupMenuLocation();
                    if (last != null) {
                        ViewCursorPosition viewCursorPosition = viewer.getViewCursor().calculatePosition(last.x, last.y);
                        if (viewCursorPosition != null) {
                            OPoint3D position = viewCursorPosition.getPosition();
                            CRSCoordinate coordinate = new CRSCoordinate(viewer.getViewCRS(), position.getCoordinate());
                            I_Viewport map2DVp = getViewModule().getViewportComponent2D().getViewport();
                            ViewDefinition definition = map2DVp.getViewDefinition();
                            String crs = definition.getCRS();
                            // Only X and Y of the transformed point are used, so its height is
                            // ignored. Without a 2D CRS the panel is still shown, but the view
                            // does not move.
                            if (crs != null) {
                                coordinate = coordinate.transformTo(crs);
                                definition.setOrigin(
                                        coordinate.getCoordinate().getX(),
                                        coordinate.getCoordinate().getY());
                                map2DVp.setViewDefinition(definition);
                            }
                        }
                    }
                }

            } else if (toolAction == centerOnMap3DAction) {
                // With the GL view active, the 3D camera is aimed using the GL view. Otherwise it
                // is placed over the point last clicked in the 2D map.
                if (getDesktop().isViewGL()) {
                    getWorkspace().setVisibility("torvibex_map3D", true);
                    Viewer viewer = getViewerMap3D();
                    // Only a free-moving viewer is repositioned. The map3D panel is made visible
                    // in either case.
                    if (viewer != null && viewer.isFreeMoving()) {
                        String viewCRS = viewer.getViewCRS();
                        if (viewCRS != null) {
                            Viewer viewerGL = getViewerMapGL();
                            if (viewerGL != null) {
                                String viewGLCRS = viewerGL.getViewCRS();
                                if (viewGLCRS != null) {
                                    OPoint3D position = viewerGL.getViewPosition();
                                    if (position != null) {
                                        Point last = viewerGL.getLastPopupMenuLocation();
                                        if (last != null) {
                                            ViewCursorPosition viewCursorPosition = viewerGL.getViewCursor().calculatePosition(last.x, last.y);
                                            if (viewCursorPosition != null) {
                                                OPoint3D position2 = viewCursorPosition.getPosition();
                                                CRSCoordinate posGL = new CRSCoordinate(viewGLCRS, position2.getCoordinate());
                                                CRSCoordinate pos3D = posGL.transformTo(viewCRS);
                                                OPoint3D startLine = OPoint3D.fromCoordinate(pos3D.getCoordinate(), true);
                                                CRSCoordinate map3DPosGL = new CRSCoordinate(viewGLCRS, position.getCoordinate());
                                                CRSCoordinate map3DPos3D = map3DPosGL.transformTo(viewCRS);
                                                OPoint3D endLine = OPoint3D.fromCoordinate(map3DPos3D.getCoordinate(), true);
                                                // The line runs from the GL camera position
                                                // (endLine) to the point under the GL popup click
                                                // (startLine), both already in the 3D viewer's CRS.
                                                // Its direction gives the pan and tilt, so the 3D
                                                // camera moves to the GL camera's spot and looks at
                                                // the clicked point.
                                                OLine3D line = OLine3D.fromPoints(endLine, startLine);
                                                OPoint3D direction = line.getDirection();
                                                double pan = ViewProjection.getPanAngle(direction);
                                                double tilt = ViewProjection.getTiltAngle(direction);
                                                // Roll and field of view are taken from the 3D
                                                // viewer itself, so only its position, pan and tilt
                                                // change.
                                                viewer.setViewPositionAndAngles(
                                                        viewCRS, endLine,
                                                        pan, tilt,
                                                        viewer.getViewRoll(),
                                                        viewer.getViewFOV(), true);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    getWorkspace().setVisibility("torvibex_map3D", true);
                    Viewer viewer = getViewerMap3D();
                    if (viewer != null && viewer.isFreeMoving()) {
                        String viewCRS = viewer.getViewCRS();
                        if (viewCRS != null) {
                            OPoint3D position = viewer.getViewPosition();
                            if (position != null) {
                                Point last = getDesktop().getViewportFunctionManager2D().getLastPopupMenuLocation();
                                if (last != null) {
                                    // The 2D popup location is taken through two transforms:
                                    // component pixels to viewport coordinates, then render to
                                    // system coordinates in the 2D view's CRS.
                                    Point2D.Double screenPos = new Point2D.Double(last.getX(), last.getY());
                                    I_ViewportComponent viewportComponent2D = getViewModule().getViewportComponent2D();
                                    Point2D map2dPos = viewportComponent2D.getComponentToViewportTransform().transform(screenPos, null);
                                    ViewDefinition definition = viewportComponent2D.getViewport().getViewDefinition();
                                    Point2D sysPos = definition.getWorkSet().getRenderToSystemTransform().transform(map2dPos, null);
                                    String data2dCRS = definition.getCRS();
                                    if (data2dCRS != null) {
                                        // Z comes from the 3D camera's current position, so the
                                        // camera keeps its height and only moves horizontally to
                                        // the clicked spot.
                                        CRSCoordinate pos2d = new CRSCoordinate(data2dCRS,
                                                new Coord3dDouble(sysPos.getX(), sysPos.getY(), position.getZ()));
                                        CRSCoordinate posMap = pos2d.transformTo(viewCRS);
                                        Coordinate coordMap = posMap.getCoordinate();
                                        viewer.setViewPosition(viewCRS,
                                                new OPoint3D(coordMap.getX(), coordMap.getY(), coordMap.getZ(), true));
                                        // A tilt of -90 degrees points the camera straight down.
                                        // The pan follows the 2D map's rotation, converted from
                                        // radians, so a 2D orientation of pi/2 gives a pan of 90.
                                        viewer.setViewTilt(-90.0d);
                                        viewer.setViewPan(Angles.radToDeg(definition.getOrientation()));
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (toolAction == centerOnMapGLAction) {
                // With the 3D view active, the GL camera is aimed using the 3D view. Otherwise it
                // is placed over the point last clicked in the 2D map.
                if (getDesktop().isView3D()) {
                    getWorkspace().setVisibility("torvibex_mapGL", true);
                    Viewer viewerGL = getViewerMapGL();
                    if (viewerGL != null && viewerGL.isFreeMoving()) {
                        String viewGLCRS = viewerGL.getViewCRS();
                        if (viewGLCRS != null) {
                            Viewer viewer = getViewerMap3D();
                            if (viewer != null) {
                                String viewCRS = viewer.getViewCRS();
                                if (viewCRS != null) {
                                    OPoint3D position = viewer.getViewPosition();
                                    if (position != null) {
                                        Point last = viewer.getLastPopupMenuLocation();
                                        if (last != null) {
                                            ViewCursorPosition viewCursorPosition = viewer.getViewCursor().calculatePosition(last.x, last.y);
                                            if (viewCursorPosition != null) {
                                                OPoint3D position2 = viewCursorPosition.getPosition();
                                                CRSCoordinate posMap = new CRSCoordinate(viewCRS, position2.getCoordinate());
                                                CRSCoordinate pos3D = posMap.transformTo(viewGLCRS);
                                                OPoint3D startLine = OPoint3D.fromCoordinate(pos3D.getCoordinate(), true);
                                                CRSCoordinate mapGLPosMap = new CRSCoordinate(viewCRS,
                                                        position.getCoordinate());
                                                CRSCoordinate mapGLPos3D = mapGLPosMap.transformTo(viewGLCRS);
                                                OPoint3D endLine = OPoint3D.fromCoordinate(mapGLPos3D.getCoordinate(),
                                                        true);
                                                // Mirrors the GL branch of centerOnMap3DAction with
                                                // the roles swapped: the GL camera moves to the 3D
                                                // camera position and looks at the point clicked in
                                                // the 3D view.
                                                OLine3D line = OLine3D.fromPoints(endLine, startLine);
                                                OPoint3D direction = line.getDirection();
                                                double pan = ViewProjection.getPanAngle(direction);
                                                double tilt = ViewProjection.getTiltAngle(direction);
                                                viewerGL.setViewPositionAndAngles(
                                                        viewGLCRS, endLine,
                                                        pan, tilt,
                                                        viewerGL.getViewRoll(),
                                                        viewerGL.getViewFOV(), true);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    getWorkspace().setVisibility("torvibex_mapGL", true);
                    Viewer viewer = getViewerMapGL();
                    if (viewer != null && viewer.isFreeMoving()) {
                        String viewCRS = viewer.getViewCRS();
                        if (viewCRS != null) {
                            OPoint3D position = viewer.getViewPosition();
                            if (position != null) {
                                Point last = getDesktop().getViewportFunctionManager2D().getLastPopupMenuLocation();
                                if (last != null) {
                                    Point2D.Double screenPos = new Point2D.Double(last.getX(), last.getY());
                                    I_ViewportComponent viewportComponent2D = getViewModule().getViewportComponent2D();
                                    // Same screen to system conversion as the non-GL branch of
                                    // centerOnMap3DAction, with the GL viewer as the target.
                                    Point2D map2dPos = viewportComponent2D.getComponentToViewportTransform().transform(screenPos, null);
                                    ViewDefinition definition = viewportComponent2D.getViewport().getViewDefinition();
                                    Point2D sysPos = definition.getWorkSet().getRenderToSystemTransform().transform(map2dPos, null);
                                    String data2dCRS = definition.getCRS();
                                    if (data2dCRS != null) {
                                        CRSCoordinate pos2d = new CRSCoordinate(data2dCRS,
                                                new Coord3dDouble(sysPos.getX(), sysPos.getY(), position.getZ()));
                                        CRSCoordinate posMap = pos2d.transformTo(viewCRS);
                                        Coordinate coordMap = posMap.getCoordinate();
                                        viewer.setViewPosition(viewCRS,
                                                new OPoint3D(coordMap.getX(), coordMap.getY(), coordMap.getZ(), true));
                                        viewer.setViewTilt(-90.0d);
                                        viewer.setViewPan(Angles.radToDeg(definition.getOrientation()));
                                    }
                                }
                            }
                        }
                    }
                }

            } else if (toolAction == openGoogleMaps) {
                OpenMappingManager.openGoogleMaps(getCursorCoordinate());
            } else if (toolAction == openOpenStreetMap) {
                OpenMappingManager.openOpenStreetMap(getCursorCoordinate());
            } else if (toolAction == openGoogleEarth) {
                OpenMappingManager.openGoogleEarth(getCursorCoordinate());
            } else if (toolAction == openGoogleEarthPro) {
                OpenMappingManager.openGoogleEarthPro(getCursorCoordinate());
            } else if (toolAction == dataSetSelectedAction) {
                showDataSetPropertiesWindow();
            } else if (toolAction == dataSetPermissionAction) {
                // The busy cursor is set before the properties view is prepared. It is cleared on
                // both the early return and the normal path.
                CursorManager.setBusyCursor();
                showDataSetProperties();
                // Checked only after showDataSetProperties(), so with no current dataset the view
                // is still prepared but the window stays hidden.
                if (getCurrentDataSet() == null) {
                    CursorManager.clearBusyCursor();
                    Message.print("ActionCenter", "There is no proper selected dataSet");
                    String title = Settings.getLanguage("actioncenter.dataset.noproperselection.title", "Error");
                    MessageDialog.showErrorDialog(null, Settings.getLanguage("actioncenter.dataset.noproperselection", "No valid selected dataSet found."), title);
                    return;
                }
                dataSetPropertiesView.setToLabelsTab();
                dataSetPropertiesWindow.getWindow().setVisible(true);
                CursorManager.clearBusyCursor();
            } else if (toolAction == chartsProperties) {
                CursorManager.setBusyCursor();
                showDataSetProperties();
                if (getCurrentDataSet() == null) {
                    CursorManager.clearBusyCursor();
                    Message.print("ActionCenter", "There is no proper selected dataSet");
                    String title = Settings.getLanguage("actioncenter.dataset.noproperselection.title", "Error");
                    MessageDialog.showErrorDialog(null, Settings.getLanguage("actioncenter.dataset.noproperselection", "No valid selected dataSet found."), title);
                    return;
                }
                dataSetPropertiesView.setToChartsTab();
                dataSetPropertiesWindow.getWindow().setVisible(true);
                CursorManager.clearBusyCursor();
            } else if (toolAction == dataSetSelectedAction2) {
                CursorManager.setBusyCursor();
                showDataSetProperties();
                if (getCurrentDataSet() == null) {
                    CursorManager.clearBusyCursor();
                    Message.print("ActionCenter", "There is no proper selected dataSet");
                    String title = Settings.getLanguage("actioncenter.dataset.noproperselection.title", "Error");
                    MessageDialog.showErrorDialog(null, Settings.getLanguage("actioncenter.dataset.noproperselection", "No valid selected dataSet found."), title);
                    return;
                }
                dataSetPropertiesView.setToGeneralTab();
                dataSetPropertiesWindow.getWindow().setVisible(true);
                CursorManager.clearBusyCursor();
            } else if (toolAction == dataSetSelectedAction3) {
                showDataSetMetadataWindow();
            } else if (toolAction == attributeTableProperties) {
                CursorManager.setBusyCursor();
                showDataSetProperties();
                if (getCurrentDataSet() == null) {
                    CursorManager.clearBusyCursor();
                    Message.print("ActionCenter", "There is no proper selected dataSet");
                    String title = Settings.getLanguage("actioncenter.dataset.noproperselection.title", "Error");
                    MessageDialog.showErrorDialog(null, Settings.getLanguage("actioncenter.dataset.noproperselection", "No valid selected dataSet found."), title);
                    return;
                }
                dataSetPropertiesView.setToAttributeTableTab();
                dataSetPropertiesWindow.getWindow().setVisible(true);
                CursorManager.clearBusyCursor();
            } else if (toolAction == localDataSetAction) {
                showDataSetStructureWindow(false, false);
            } else if (toolAction == dataSetPermissionAction3) {
                I_DataSet current = getCurrentDataSet();
                if (current != null) {
                    // Point clouds and TIN/DEM datasets open their own panels. Other datasets open
                    // on the legend tab of the properties window.
                    if (ResourceUtils.isPointCloudDataSet(current)) {
                        showPointCloudPanel(current);
                    } else if (ResourceUtils.isTinDemDataSet(current)) {
                        showTinPanel(current);
                    } else {
                        CursorManager.setBusyCursor();
                        showDataSetProperties();
                        // Select the correct data set & tab
                        dataSetPropertiesView.setSelection(current);
                        dataSetPropertiesView.setToLegendTab();
                        dataSetPropertiesWindow.getWindow().setVisible(true);
                        CursorManager.clearBusyCursor();
                    }
                } else {
                    Message.print("ActionCenter", "There is no proper selected dataSet");
                    String title = Settings.getLanguage("actioncenter.dataset.noproperselection.title", "Error");
                    MessageDialog.showErrorDialog(null, Settings.getLanguage("actioncenter.dataset.noproperselection", "No valid selected dataSet found."), title);
                }
            } else if (toolAction == activatePan) {
                doActivatePan();
            } else if (toolAction == advancedToolsAction) {
                createQueryBuilder();
                queryBuilderWindow.showWindow();
            } else if (toolAction == undoAction) {
                // The finally block clears the busy cursor even if the group lookup or the undo
                // throws.
                try {
                    CursorManager.setBusyCursor();
                    ViewportFunctionGroup group = getDataSetEditor().getFunctionManager().findFunctionGroup("EditFunctionGroup");
                    // Undo and redo act on the first function of the edit function group.
                    UIManager.undo(group.getFunctions()[0]);
                } finally {
                    CursorManager.clearBusyCursor();
                }
            } else if (toolAction == redoAction) {
                try {
                    CursorManager.setBusyCursor();
                    ViewportFunctionGroup group = getDataSetEditor().getFunctionManager().findFunctionGroup("EditFunctionGroup");
                    UIManager.redo(group.getFunctions()[0]);
                } finally {
                    CursorManager.clearBusyCursor();
                }
            } else if (toolAction == convertCrsToMapCanvas) {
                // Uses the same calls as reprojectToViewCrsAction. The properties view is
                // refreshed afterwards so it shows the converted CRS.
                getViewModule().convertDataSetToViewCRS();
                getDataSetPropertiesView().setProperties();
            } else if (toolAction == convertDataSetToDataSetCrsAction) {
                getViewModule().convertDataSetToDataSetCRS();
                getDataSetPropertiesView().setProperties();
            } else if (toolAction == reprojectToViewCrsAction) {
                getViewModule().convertDataSetToViewCRS();
                getDataSetPropertiesView().setProperties();
            } else if (toolAction == addDatasetToCatalog) {
                I_DataSet dataSet = getCurrentDataSet();
                // The catalog add is always called with prompting on. The current dataset is
                // passed as is, even when it is null.
                boolean cspTargetPrompt = true;
                addDataSetToCatalog(dataSet, cspTargetPrompt);
            } else if (toolAction == openMappingRun) {
                initMappingRunWizards();
                MappingManager mappingManager = getViewModule().getDesktop().getMappingManager();
                mappingManager.showOpenRunWizards();
            } else if (toolAction == openTheme) {
                initThemeWizards();
                AssetInventoryManager inventoryManager = getViewModule().getDesktop().getAssetInventoryManager();
                inventoryManager.showOpenThemeWizards();
            } else if (toolAction == clearSelectionAction) {
                getViewModule().clearSelection();
                update();
            } else if (toolAction == localAction) {
                // update() runs before the redraw, so action state already reflects the new solo
                // mode when the view repaints.
                getViewModule().setSoloView(!getViewModule().isSoloView());
                update();
                getViewModule().redraw();
            } else if (toolAction == localAction2) {
                // Flips the solo-safe flag, then updates action state and redraws, the same way
                // the solo view toggle does.
                getSoloSettings().setSoloSafe(!getSoloSettings().isSoloSafe());
                update();
                getViewModule().redraw();
            } else if (toolAction == advancedToolsAction3) {
                // Sets the busy cursor and updates action state. This branch does not clear the
                // cursor.
                CursorManager.setBusyCursor();
                update();
            } else if (toolAction == legendAction) {
                try {
                    // Set the largest scale for the current dataset to the 
                    // current scale.
                    I_DataSet cds = getCurrentDataSet();
                    if (cds != null) {
                        DataSetDescription desc = cds.getDataSetDescription();
                        ScaleRange range = desc.getScaleLimits();
                        // The stored value is the rounded reciprocal of the view scale. A view
                        // scale of 0.0005 gives 2000. A view scale of 0 gives Infinity, which
                        // Math.round turns into Long.MAX_VALUE.
                        Double scale = new Double(Math.round(1.0 / getViewModule().getScale()));
                        range.setLargestScale(scale);
                        Message.print("ActionCenter", "Largest scale set to " + range.getLargestScale());
                        // Called only for its side effect; the returned view is not used.
                        getDataSetPropertiesView();
                        // The changed limits exist only on the description object until this call
                        // persists them. The render then redraws with the new limits.
                        DataSetPropertiesView.saveResourceDescriptor(cds);
                        update();
                        viewportFunctionManager.getViewportComponent().render(true);
                    }
                } catch (Exception ex) {
                    Message.printError(
                            "ActionCenter", ex,
                            "Couldn't set scale range for '"
                            + getCurrentDataSet().getDataSetName() + "'.");

                    MessageDialog.showErrorDialog(null, "Couldn't set scale range for '"
                            + getCurrentDataSet().getDataSetName() + "'.",
                            "Setting scale range");
                }
            } else if (toolAction == legendAction2) {
                try {
                    // Set the smallest scale for the current dataset to the 
                    // current scale.
                    I_DataSet cds = getCurrentDataSet();
                    if (cds != null) {
                        DataSetDescription desc = cds.getDataSetDescription();
                        ScaleRange range = desc.getScaleLimits();
                        Double scale = new Double(Math.round(1.0 / getViewModule().getScale()));
                        range.setSmallestScale(scale);
                        Message.print("ActionCenter", "Smallest scale set to " + range.getSmallestScale());
                        DataSetPropertiesView.saveResourceDescriptor(cds);
                        update();
                        viewportFunctionManager.getViewportComponent().render(true);
                    }
                } catch (Exception ex) {
                    Message.printError(
                            "ActionCenter", ex,
                            "Couldn't set scale range for '"
                            + getCurrentDataSet().getDataSetName() + "'.");

                    MessageDialog.showErrorDialog(null, "Couldn't set scale range for '"
                            + getCurrentDataSet().getDataSetName() + "'.",
                            "Setting scale range");
                }
            } else if (toolAction == legendAction3) {
                try {
                    // Delete previous scale range restrictions defined for 
                    // the current dataset
                    I_DataSet cds = getCurrentDataSet();
                    if (cds != null) {
                        DataSetDescription desc = cds.getDataSetDescription();
                        ScaleRange range = desc.getScaleLimits();
                        // Setting both bounds to null removes every scale limit for the dataset.
                        range.setSmallestScale(null);
                        range.setLargestScale(null);
                        Message.print("ActionCenter", "Remove scale limits");
                        DataSetPropertiesView.saveResourceDescriptor(cds);
                        update();
                        viewportFunctionManager.getViewportComponent().render(true);
                    }
                } catch (Exception ex) {
                    Message.printError(
                            "ActionCenter", ex,
                            "Couldn't reset scale range for '"
                            + getCurrentDataSet().getDataSetName() + "'.");

                    MessageDialog.showErrorDialog(null, "Couldn't reset scale range for '"
                            + getCurrentDataSet().getDataSetName() + "'.",
                            "Reset scale limits");
                }
            } else if (toolAction == openSystemPanelAction) {
                module.openSystemPanel();
            } else if (toolAction == showCloudUploadStartupInfo) {
                module.showCloudUploadStartupInfo();
            } else if (toolAction == showProductsStartupInfo) {
                module.showProductsStartupInfo();
            } else if (toolAction == showViewing) {
                getDesktop().getViewingManager().showWindowViewing();
            } else if (toolAction == showLocalHelp) {
                // With no local help path configured, nothing opens.
                String path = Settings.get("system.localhelp");
                if (path != null) {
                    Document.openDocument(path);
                }
            } else if (toolAction == openWebsiteAction) {
                Document.openDocument(Start.getWebsiteFrontpage());
            } else if (toolAction == alwaysEnabledAction5) {
                Document.openDocument(Settings.get("system.help.home", "https://help.example/"));
            } else if (toolAction == showLicenseAgreement) {
                String path = Settings.getLanguage("action.license.location", "<SYSTEMPATH>/doc/Orbit_EULA.htm");
                // Meta placeholders are replaced first. A path that is still relative is then
                // resolved against the working directory by getAbsolutePath().
                path = Settings.replaceMetaMappings(path);
                path = new File(path).getAbsolutePath();
                Document.openDocument(path);
            } else if (toolAction == licenseAction) {
                String legalFile = Start.getLicenseLegalFile();
                if (legalFile != null) {
                    Document.openDocument(legalFile);
                }
            } else if (toolAction == showAbout) {
                showAboutWindow();
                // The about window is resized to 800 by 800 on every opening.
                aboutWindow.getWindow().getWindow().setSize(800, 800);
                aboutWindow.getWindow().setVisible(true);
            } else if (toolAction == openLogfile) {
                String fileName = Start.getLogFileName();
                if (fileName != null) {
                    Document.openDocument(fileName);
                }
            } else if (toolAction == toggleDataSetList) {
                // The toolbar toggle has already changed when this runs. Its state is saved to the
                // preferences and then applied to the toolbar and the workspace.
                boolean isVisible = getMapToolBar().getShowDataSetSelected();
                getPreferences().setWindowUiHideShowDataSetList(isVisible);
                getPreferences().savePreferences();
                //set toggle button with the setPreference
                getMapToolBar().setShowDataSetSelected(isVisible);
                getWorkspace().setDataSetListVisible(isVisible);
            } else if (toolAction == toggleStatusbar) {
                boolean isVisible = getViewModule().isStatusVisible();
                // Flips the status bar, then mirrors the new state into the preferences checkbox
                // and tells the panel it changed.
                getViewModule().setStatusVisible(!isVisible);

                getPreferencesWindow(false).getView().setSelectedCheckboxStatusBar(!isVisible);
                getPreferencesWindow(false).getView().panelChanged();
            } else if (toolAction == toggleDataSetPanelAction) {
                // Nothing to do for this action.
            } else if (toolAction == map2dMode) {
                // Any open dataset popup is cleared before the map mode changes. The measure panel
                // is then told about the new viewport mode.
                if (dataSetPopup != null) {
                    dataSetPopup.clearPopup();
                }
                getWorkspace().showMapMode2D();
                getViewModule().getMeasureControlPanel().switchedViewportMode();
            } else if (toolAction == map3dMode) {
                if (dataSetPopup != null) {
                    dataSetPopup.clearPopup();
                }
                getWorkspace().showMapMode3D();
                getViewModule().getMeasureControlPanel().switchedViewportMode();
            } else if (toolAction == mapGlMode) {
                if (dataSetPopup != null) {
                    dataSetPopup.clearPopup();
                }
                getWorkspace().showMapModeGL();
                getViewModule().getMeasureControlPanel().switchedViewportMode();
            } else if (toolAction == layoutMode) {
                if (dataSetPopup != null) {
                    dataSetPopup.clearPopup();
                }
                getWorkspace().showLayoutMode();
                // Layout mode clears the viewport toggle buttons instead of notifying the measure
                // panel.
                getMapToolBar().clearSelectionViewportToggleButtons();
            } else if (toolAction == dataSetListHide) {
                getPreferences().setWindowUiHideShowDataSetList(false);
                getPreferences().savePreferences();
            } else if (toolAction == dataSetListShow) {
                getPreferences().setWindowUiHideShowDataSetList(true);
                getPreferences().savePreferences();
            } else if (toolAction == fullScreenMapCanvas) {
                // This only stores the layout mode in the preferences, whereas maximizeMap applies
                // the layout through setWindowUiLayout.
                getPreferences().setWindowUiLayoutMode(1);
                getPreferences().savePreferences();
            } else if (toolAction == maximizeMap) {
                setWindowUiLayout(1);
            } else if (toolAction == maximizeTabs) {
                setWindowUiLayout(2);
            } else if (toolAction == exportView) {
                UIFDesktop desktop = getDesktop();
                // GL is checked before 3D, and 2D is used when neither view is active. The
                // copyView branch follows the same order.
                if (desktop.isViewGL()) {
                    Message.print("ActionCenter", "Export view as image (Map 3D (GL))");
                    ExportViewFunction evf = (ExportViewFunction) desktop.getViewportFunctionManagerGL().findFunction(ExportViewFunction.class);
                    evf.getAction().doAction();
                } else if (desktop.isView3D()) {
                    Message.print("ActionCenter", "Export view as image (Map 3D)");
                    ExportViewFunction evf = (ExportViewFunction) desktop.getViewportFunctionManager3D().findFunction(ExportViewFunction.class);
                    evf.getAction().doAction();
                } else {
                    Message.print("ActionCenter", "Export view as image (Map 2D)");
                    ExportViewFunction evf = (ExportViewFunction) desktop.getViewportFunctionManager2D().findFunction(ExportViewFunction.class);
                    evf.getAction().doAction();
                }
            } else if (toolAction == copyView) {
                UIFDesktop desktop = getDesktop();
                if (desktop.isViewGL()) {
                    Message.print("ActionCenter", "Copy view to clipboard (Map 3D (GL))");
                    CopyViewFunction cvf = (CopyViewFunction) desktop.getViewportFunctionManagerGL().findFunction(CopyViewFunction.class);
                    cvf.getAction().doAction();
                } else if (desktop.isView3D()) {
                    Message.print("ActionCenter", "Copy view to clipboard (Map 3D)");
                    CopyViewFunction cvf = (CopyViewFunction) desktop.getViewportFunctionManager3D().findFunction(CopyViewFunction.class);
                    cvf.getAction().doAction();
                } else {
                    Message.print("ActionCenter", "Copy view to clipboard (Map 2D)");
                    CopyViewFunction cvf = (CopyViewFunction) desktop.getViewportFunctionManager2D().findFunction(CopyViewFunction.class);
                    cvf.getAction().doAction();
                }

            } else if (toolAction == glViewAction) {
                // Zoom to the extent of the data sets
                NavigationActions.zoomToDataSetExtent(getDesktop());
            } else if (toolAction == exportAction2) {
                // Print the layout
                getViewModule().getLayoutComponent().print();
            } else if (toolAction == makeSymbolLibraryImageTool) {
                // The image tool and its window are built together on first use and reused after
                // that.
                if (symbolLibraryImage == null) {
                    symbolLibraryImage = new MakeSymbolLibraryImage();
                    componentWindow5 = new ComponentWindow(symbolLibraryImage);
                }
                componentWindow5.getWindow().setVisible(true);

            } else if (toolAction == this.legendImageAction) {
                // Same build-once pattern as the symbol library image tool.
                if (legendDisplayImage == null) {
                    legendDisplayImage = new MakeLegendDisplayImage();
                    componentWindow6 = new ComponentWindow(legendDisplayImage);
                }
                componentWindow6.getWindow().setVisible(true);
            }
        } catch (Exception ex) {
            Message.printError("ActionCenter", ex,
                    "Error while processing action");
            // Clears a busy cursor that a failed branch may have left set.
            CursorManager.clearBusyCursor();
        }
    }
}
