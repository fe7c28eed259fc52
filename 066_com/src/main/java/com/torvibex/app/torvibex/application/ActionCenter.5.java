package com.torvibex.app.torvibex.application;
import com.torvibex.app.framework.workspace.SideBarArea;
import com.torvibex.app.torvibex.sidebar.TinPanel;
import com.torvibex.app.torvibex.sidebar.ToolsOtherContext;
import com.torvibex.app.torvibex.tool.image.ImageBlackList;
import com.torvibex.app.torvibex.util.EventManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.layer.LayerUseContext;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.orbitx.c3dtiles.util.MeshUtils;
import com.torvibex.orbitx.interactive.construction.function.ConstructionFunctionGroup;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionGroup;
import com.torvibex.orbitx.interactive.fence.function.FenceFunctionGroup;
import com.torvibex.orbitx.pointcloud.datatype.PointCloudLayerControlPanel;
import com.torvibex.orbitx.uif.annotation.function.AnnotationFunctionGroup;
import com.torvibex.orbitx.uif.catalog.manager.CatalogManager;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.UndoManager;
import com.torvibex.orbitx.uif.dataseteditor.util.RedoFunction;
import com.torvibex.orbitx.uif.dataseteditor.util.UndoFunction;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetproperties.DataSetPropertiesView;
import com.torvibex.orbitx.uif.mapping.MappingManager;
import com.torvibex.orbitx.uif.objectinspector.ObjectInspector;
import com.torvibex.orbitx.uif.objectinspector.ObjectInspectorOptions;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.util.ButtonWindow;
import com.torvibex.orbitx.uif.util.ComponentWindow;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.clip.ISliceViewExport;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;
import com.torvibex.tool.Strings;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.wizard2.tree.WizardGroup;
import java.io.File;
import javax.swing.JComponent;

public final class ActionCenter implements ToolsOtherContext, EventManager.Listener, LayerUseContext, I_DataSetListener,
        ViewportListener, DataSetEditor.Holder, UndoManager.Listener, DataSetPropertiesView.Listener,
        ButtonWindow.ButtonListener, ISliceViewExport, ToolAction.Listener {

    private MainModule mainModule;
    private ViewportFunctionManager viewportFunctionManager;
    private StandardFunctionGroup standardFunctionGroup;
    private ToolAction logoutAction;
    private ToolAction additionalAction;
    private ToolAction additionalAction2;
    private ToolAction anyDataSetAction;
    private ToolAction anyDataSetAction2;
    private ToolAction anyDataSetAction3;
    private ToolAction enabledAlwaysAction;
    private ToolAction existingDataSetAction;
    private ToolAction undoAction;
    private ToolAction redoAction;
    private ToolAction findObjectAction;
    private ToolAction advancedToolsAction;
    private ToolAction createDataSetAction;
    private ToolAction newWebConnection;
    private ToolAction databaseResourceAction;
    private ToolAction databaseConnectionAction;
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
    private ToolAction annotationToolbar;
    private ToolAction circleToolbar;
    private ToolAction constructionToolbar;
    private ToolAction lineToolbar;
    private ToolAction fenceToolbar;
    private ToolAction enterOrigin;
    private ToolAction enterScale;
    private ToolAction defineDataSetCRS;
    private ToolAction refresh;
    private ToolAction panLeft;
    private ToolAction panRight;
    private ToolAction panUp;
    private ToolAction panDown;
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
    private ToolAction saveChangesAction;
    private ToolAction exportAction;
    private ToolAction processDataSetAction;
    private ToolAction exportTheme;
    private ToolAction editDataSetsAction;
    private ToolAction anyDataSetAction4;
    private ToolAction clearSelectionAction;
    private ToolAction advancedToolsAction3;
    private ToolAction localAction;
    private ToolAction localAction2;
    private ToolAction legendAction;
    private ToolAction legendAction2;
    private ToolAction legendAction3;
    private ToolAction convertCrsToMapCanvas;
    private ToolAction convertDataSetToDataSetCrsAction;
    private ToolAction addDatasetToCatalog;
    private ToolAction openMappingRun;
    private ToolAction openTheme;
    private ToolAction showTerrainInvestigationWizard;
    private ToolAction showLandslideAssessmentWizard;
    private ToolAction showEarthquakeAssessmentWizard;
    private ToolAction showFloodAssessmentWizard;
    private ToolAction multiDataSetAction;
    private ToolAction activatePan;
    private ToolAction contentEditingAction4;
    private ToolAction alwaysEnabledAction;
    private ToolAction alwaysEnabledAction2;
    private ToolAction alwaysEnabledAction3;
    private ToolAction alwaysEnabledAction4;
    private ToolAction openSystemPanelAction;
    private ToolAction alwaysEnabledAction5;
    private ToolAction showCloudUploadStartupInfo;
    private ToolAction showProductsStartupInfo;
    private ToolAction licenseAction;
    private ToolAction glViewAction;

    private ObjectInspector objectInspector;

    private DataSetPropertiesView dataSetPropertiesView;

    private PointCloudLayerControlPanel pointCloudLayerControlPanel;
    private TinPanel tinPanel;

    private ComponentWindow dataSetPropertiesWindow;

    private DataSetEditor dataSetEditor;

    /**
     * Recomputes the enabled state of every action from the current selection, the view and
     * product permissions. Any exception is logged at the end of the method. Actions already
     * handled before the failure keep their new state, and later ones keep their old state.
     */
    public final void update() {
        try {
            final I_DataSet dataSet = getSelectedDataSet();
            // Counts all data sets held by the client, not only the selected one.
            final boolean dataSetAvailable = (getOrbitClient().getDataSetCount() > 0);
            final boolean mapCanvasActive = mainModule.getViewModule().getViewport().getViewDefinition().hasSystemArea();
            final boolean hasMultipleViews = (mainModule.getViewModule().getDataSetListViewContainer().getLists().length > 1);

            // Most of the flags below depend on this one, so with no selection or a closed data
            // set they are all false.
            final boolean dataSetOpen = ((dataSet != null) && !dataSet.isClosed());
            final boolean dataSetEditable = (dataSetOpen && dataSet.getDataSetPermissions().isDisplayEditable());
            final boolean localDataSet = (dataSetOpen && dataSet.isLocal());
            final boolean localDataSetChanged = (dataSetOpen && dataSet.hasChanged());
            final boolean imgBlackList = ImageBlackList.isImageBlackList(dataSet);

            final boolean p_a = mainModule.productAllowsAdvancedTools();
            final boolean p_s = mainModule.productAllowsStructEditing();
            final boolean p_c = mainModule.productAllowsContentEditing();
            final boolean p_l = mainModule.productAllowsLegendEditing();
            final ViewDefinition viewDefinition = mainModule.getViewModule().getViewport().getViewDefinition();
            final boolean viewHasCrs = (viewDefinition != null && viewDefinition.getCRS() != null);
            final boolean canUseCrs = canUseCrs();
            final boolean dataSetPointCloud = ResourceUtils.isPointCloudDataSet(dataSet);
            final boolean dataSetTinDem = ResourceUtils.isTinDemDataSet(dataSet);
            final boolean dataSetImage = ResourceUtils.isImageDataSet(dataSet);
            final boolean dataSetCanApplyChanges = ResourceUtils.canApplyChanges(dataSet);
            final boolean dataSetRemote = ResourceUtils.isRemoteResource(dataSet);
            final boolean dataSetMesh = ResourceUtils.isMeshDataSet(dataSet);
            final boolean dataSetMappingMesh = ResourceUtils.isMixedRealityMesh(dataSet);
            // A data set is closeable when it is open, unless it is non-local and comes from the
            // server the user is logged in to.
            boolean dataSetCloseable = dataSetOpen;
            if (dataSet != null && !localDataSet) {
                if (mainModule.getServerLogin() != null) {
                    if (mainModule.getServerLogin().getServerLocation().equals(dataSet.getDataSetServer().getLocation().getLocation())) {
                        dataSetCloseable = false;
                    }
                }
            }
            // Data sets that belong to a mapping project never get legend editing. Other data sets
            // need legend permission, must be local and must not be a mixed-reality mesh.
            File mappingProject = MappingManager.getMappingProjectFile(getDesktop(), dataSet);
            if (mappingProject != null) {
                legendAction.setEnabled(false);
                legendAction2.setEnabled(false);
                legendAction3.setEnabled(false);
            } else {
                legendAction.setEnabled(!dataSetMappingMesh && p_l && localDataSet);
                legendAction2.setEnabled(!dataSetMappingMesh && p_l && localDataSet);
                legendAction3.setEnabled(!dataSetMappingMesh && p_l && localDataSet);
            }
            final boolean connected = (mainModule.getServerLogin() != null);
            logoutAction.setEnabled(connected);
            constructionToolbar.setEnabled(p_c && mapCanvasActive);
            lineToolbar.setEnabled(p_c && mapCanvasActive);
            circleToolbar.setEnabled(p_c && mapCanvasActive);
            annotationToolbar.setEnabled(mapCanvasActive);
            fenceToolbar.setEnabled(mapCanvasActive);
            // Enabled only while the editor's undo or redo list holds at least one entry.
            undoAction.setEnabled(p_c && (getDesktop().getDataSetEditor().getUndoManager().getUndoList().size() > 0));
            redoAction.setEnabled(p_c && (getDesktop().getDataSetEditor().getUndoManager().getRedoList().size() > 0));
            createDataSetAction.setEnabled(p_a && p_s);
            newWebConnection.setEnabled(p_a && p_s);
            databaseResourceAction.setEnabled(p_a && p_s);
            databaseConnectionAction.setEnabled(p_a && p_s);
            saveChangesAction.setEnabled(p_c && localDataSet && localDataSetChanged);
            editDataSetsAction.setEnabled(p_c && dataSetAvailable);
            anyDataSetAction4.setEnabled(dataSetAvailable);
            // Only mixed-reality meshes can lose the GL view action. For those it stays enabled
            // only if the GL view is already active or the name ends in ".obj".
            boolean glViewEnabled = true;
            if (dataSetMappingMesh) {
                glViewEnabled = getDesktop().isViewGL();
                if (dataSet != null && Strings.endsWith(dataSet.getDataSetName(), ".obj")) {
                    glViewEnabled = true;
                }
            }
            glViewAction.setEnabled(glViewEnabled);
            // Only local vector data sets can be exported. Point clouds, TIN/DEM, images, meshes
            // and remote resources are excluded.
            exportAction.setEnabled(!(dataSetPointCloud || dataSetTinDem || dataSetImage || dataSetMesh || dataSetRemote)
                    && p_a && localDataSet);
            // never offered while the print layout is shown
            boolean processAllowed;
            // Processing is never offered while the print layout is shown. Otherwise it is built
            // up in steps, and each later step can only turn it off.
            if (mainModule.getMainWindow().isPrintLayoutVisible()) {
                processAllowed = false;
            } else {
                processAllowed = !dataSetTinDem && !dataSetRemote && p_a && localDataSet && !imgBlackList;
                if (processAllowed && dataSet != null) {
                    final DataSetItem dataSetItem = getDesktop().getDataSetList().find(dataSet.getDataSetName());
                    // For a mapping item, the data set name is checked as a path on disk, and
                    // processing is allowed only if that file exists.
                    if (dataSetItem != null && dataSetItem.isMappingItem()) {
                        processAllowed = FileSystem.exists(dataSet.getDataSetName());
                    }
                }
                // Point clouds that come from an online service or are unpacked cannot be
                // processed.
                if (processAllowed && dataSet != null && dataSetPointCloud) {
                    if (MeshUtils.isOnlineServiceDataSet(dataSet)) {
                        processAllowed = false;
                    } else if (MeshUtils.isUnpackedDataSet(dataSet)) {
                        processAllowed = false;
                    }
                }
            }
            processDataSetAction.setEnabled(processAllowed);
            boolean exportThemeEnabled = false;
            // Theme export needs a theme item in the data set list, no print layout, and a wizard
            // that can be opened.
            if (mainModule.getMainWindow().isPrintLayoutVisible()) {
                exportThemeEnabled = false;
            } else if (dataSet != null) {
                final DataSetItem dataSetItem = getDesktop().getDataSetList().find(dataSet.getDataSetName());
                if (dataSetItem != null) {
                    if (dataSetItem.isThemeItem()) {
                        exportThemeEnabled = getDesktop().getAssetInventoryManager().canOpenExportThemeWizard();
                    }
                }
            }
            exportTheme.setEnabled(exportThemeEnabled);
            newSymbolDataset.setEnabled(p_s && localDataSet && mapCanvasActive);
            dataSetSelectedAction.setEnabled(dataSetOpen);
            dataSetSelectedAction2.setEnabled(dataSetOpen);
            dataSetSelectedAction3.setEnabled(dataSetOpen);
            attributeTableProperties.setEnabled(!(dataSetPointCloud || dataSetTinDem || dataSetImage || dataSetMesh) && dataSetOpen);
            localDataSetAction.setEnabled(!dataSetMappingMesh && dataSetOpen);
            advancedToolsAction2.setEnabled(p_a);
            contentEditingAction4.setEnabled(p_c);
            chartsProperties.setEnabled(dataSetEditable);
            dataSetPermissionAction.setEnabled(dataSetEditable);
            dataSetPermissionAction3.setEnabled(dataSetEditable);
            advancedToolsAction.setEnabled(p_a);
            findObjectAction.setEnabled(true);
            clearSelectionAction.setEnabled(!(dataSetPointCloud || dataSetTinDem || dataSetImage || dataSetMesh) && dataSetOpen);
            localAction.setEnabled(!dataSetMappingMesh && dataSetOpen);
            localAction2.setEnabled(!dataSetMappingMesh && dataSetOpen);
            advancedToolsAction3.setEnabled(p_a && dataSetOpen);
            // Converting to the map canvas CRS also needs a CRS on the view. The next action only
            // needs the data set to be convertible.
            convertCrsToMapCanvas.setEnabled(!dataSetTinDem
                    && canUseCrs && !dataSetRemote && !dataSetPointCloud && !dataSetImage && !dataSetMesh && dataSetCanApplyChanges && viewHasCrs
                    && localDataSet);
            convertDataSetToDataSetCrsAction.setEnabled(!dataSetTinDem
                    && canUseCrs && !dataSetRemote && !dataSetPointCloud && !dataSetImage && !dataSetMesh && dataSetCanApplyChanges
                    && localDataSet);
            defineDataSetCRS.setEnabled(localDataSet);
            closeDataSet.setEnabled(dataSetCloseable);
            closeMappingRun.setEnabled(dataSetCloseable);
            closeTheme.setEnabled(dataSetCloseable);
            // True only while no wizard is shown in the main window.
            final boolean mappingEditorActive = (mainModule.getMainWindow().getWizard() == null);
            openMappingRun.setEnabled(mappingEditorActive);
            openTheme.setEnabled(mappingEditorActive);

            // Only local data sets can be added to the catalog. Any data set that has a mapping
            // type is excluded.
            boolean allowAddToCatalog = false;
            if (dataSet != null) {
                allowAddToCatalog = localDataSet;
                final String mappingType = MappingManager.getMappingType(
                        getDesktop(), dataSet.getDataSetName());
                if (mappingType != null) {
                    allowAddToCatalog = false;
                }
            }
            addDatasetToCatalog.setEnabled(allowAddToCatalog);

            showTerrainInvestigationWizard.setEnabled(p_a && dataSetAvailable);
            showLandslideAssessmentWizard.setEnabled(p_a && dataSetAvailable);
            showEarthquakeAssessmentWizard.setEnabled(p_a && dataSetAvailable);
            showFloodAssessmentWizard.setEnabled(p_a && dataSetAvailable);
            anyDataSetAction.setEnabled(dataSetAvailable);
            anyDataSetAction2.setEnabled(dataSetAvailable);
            existingDataSetAction.setEnabled(dataSetAvailable);
            anyDataSetAction3.setEnabled(dataSetAvailable);
            // Needs more than one data set list in the view container.
            multiDataSetAction.setEnabled(hasMultipleViews);
            panLeft.setEnabled(mapCanvasActive);
            panRight.setEnabled(mapCanvasActive);
            panUp.setEnabled(mapCanvasActive);
            panDown.setEnabled(mapCanvasActive);
            enterOrigin.setEnabled(mapCanvasActive);
            enterScale.setEnabled(mapCanvasActive);
            refresh.setEnabled(mapCanvasActive);
            activatePan.setEnabled(mapCanvasActive);
            enterOrigin.setEnabled(mapCanvasActive);
            centerOnMap2DAction.setEnabled(mapCanvasActive);
            centerOnMap3DAction.setEnabled(mapCanvasActive);
            centerOnMapGLAction.setEnabled(mapCanvasActive);
            openGoogleMaps.setEnabled(mapCanvasActive);
            openOpenStreetMap.setEnabled(mapCanvasActive);
            openGoogleEarth.setEnabled(mapCanvasActive);
            openGoogleEarthPro.setEnabled(mapCanvasActive);
            alwaysEnabledAction.setEnabled(true);
            alwaysEnabledAction2.setEnabled(true);
            alwaysEnabledAction3.setEnabled(true);
            alwaysEnabledAction4.setEnabled(true);
            enabledAlwaysAction.setEnabled(true);
            existingDataSetAction.setEnabled(dataSetAvailable);
            // Disabled when running as the orbit client.
            openSystemPanelAction.setEnabled(!mainModule.isOrbitClient());
            alwaysEnabledAction5.setEnabled(true);
            // Exactly one of these two is enabled, depending on import-upload mode.
            showCloudUploadStartupInfo.setEnabled(getDesktop().isImportUpload());
            showProductsStartupInfo.setEnabled(!getDesktop().isImportUpload());
            licenseAction.setEnabled(Start.getLicenseLegalFile() != null);
            // Extensions are refreshed after all action states have been set.
            mainModule.getViewModule().refreshDataSetInExtensions();
        } catch (Exception e) {
            Message.printError(getClass().getSimpleName(), e, "Error while update the actions (setEnabled)");
        }
    }

    /**
     * Uses the current selection and does not run update() first.
     */
    public final void setSelectedDataSet() {
        setSelectedDataSet(false, getSelectedDataSet());
    }

    /**
     * Keeps the side panels matched to the data set type. A point cloud hides the TIN panel, and a
     * TIN/DEM hides the point-cloud panel. Any other type hides both. A visible panel is switched
     * to the new data set, while a hidden one stays hidden. With a null data set, the properties
     * window and both panels are hidden, and the properties view keeps its last selection.
     */
    public final void setSelectedDataSet(final boolean update, final I_DataSet dataSet) {
        if (update) {
            update();
        }

        if (dataSet != null) {
            if (ResourceUtils.isPointCloudDataSet(dataSet)) {
                if (tinPanel != null) {
                    tinPanel.setVisible(false);
                }
                if (pointCloudLayerControlPanel != null) {
                    if (pointCloudLayerControlPanel.isVisible()) {
                        pointCloudLayerControlPanel.switchToDataSet(dataSet.getDataSetName());
                    }
                }
                if (dataSetPropertiesView != null) {
                    dataSetPropertiesView.setSelection(dataSet);
                    return;
                }
            } else if (ResourceUtils.isTinDemDataSet(dataSet)) {
                if (pointCloudLayerControlPanel != null) {
                    pointCloudLayerControlPanel.setVisible(false);
                }
                if (tinPanel != null) {
                    if (tinPanel.isVisible()) {
                        tinPanel.setDataSet(dataSet);
                    }
                }
                if (dataSetPropertiesView != null) {
                    dataSetPropertiesView.setSelection(dataSet);
                    return;
                }
            } else {
                if (tinPanel != null) {
                    tinPanel.setVisible(false);
                }
                if (pointCloudLayerControlPanel != null) {
                    pointCloudLayerControlPanel.setVisible(false);
                }
                if (dataSetPropertiesView != null) {
                    dataSetPropertiesView.setSelection(dataSet);
                    return;
                }
            }
        } else {
            if (dataSetPropertiesWindow != null) {
                dataSetPropertiesWindow.getWindow().setVisible(false);
            }
            if (tinPanel != null) {
                tinPanel.setVisible(false);
            }
            if (pointCloudLayerControlPanel != null) {
                pointCloudLayerControlPanel.setVisible(false);
            }
        }
    }

    /**
     * Builds the editor only on the first call and returns the same instance afterwards. The
     * desktop gets the editor before any function group is added. This class registers as an undo
     * listener so undo changes reach it.
     */
    public final DataSetEditor getDataSetEditor() {
        if (dataSetEditor == null) {
            dataSetEditor = new DataSetEditor(viewportFunctionManager);
            getDesktop().setDataSetEditor(dataSetEditor);
            dataSetEditor.getUndoManager().addListener(this);
            dataSetEditor.getUIManager().setParentWindow(mainModule.getFrame(), (JComponent) mainModule.getViewModule().getViewportComponent().getComponent());
            dataSetEditor.getUIManager().setDataSetList(getDesktop().getDataSetList());
            dataSetEditor.getUIManager().setStandardFunctionGroup(standardFunctionGroup);
            dataSetEditor.getUIManager().setSelectionManager(getDesktop().getSelectionManager());
            //annotations
            dataSetEditor.getFunctionManager().add(new AnnotationFunctionGroup(dataSetEditor));
            //construction
            dataSetEditor.getFunctionManager().add(new ConstructionFunctionGroup(getDesktop(), dataSetEditor));
            //edit
            try {
                // Catches Error, not Exception, so a group that fails to build is logged and the
                // remaining groups are still added.
                dataSetEditor.getFunctionManager().add(new EditFunctionGroup(dataSetEditor));
            } catch (Error err) {
                Message.printError(this.getClass().getSimpleName(), err, "Error while adding edit function group");
            }

            //fence
            final FenceFunctionGroup fence = new FenceFunctionGroup(dataSetEditor, 0);
            // Requests the fence toolbar before the group is registered; the returned value is not
            // kept.
            fence.getToolBar();

            try {
                dataSetEditor.getFunctionManager().add(fence);
            } catch (Error err) {
                Message.printError(this.getClass().getSimpleName(), err, "Error while adding fence function group");
            }

            //object viewer
            if (objectInspector == null) {
                final UIFDesktop desktop = getDesktop();
                final ObjectList objectList = desktop.getSelectedObjectList();
                final ObjectInspectorOptions options = new ObjectInspectorOptions(
                        mainModule.productAllowsContentEditing(),
                        getPreferences().getObjectInspectorMemorize());
                objectInspector = new ObjectInspector(options, objectList, mainModule.getApplication());
                objectInspector.getObjectViewer().setView(2);
                desktop.setObjectInspector(objectInspector);
                if (mainModule.isExplorer() || mainModule.isImportUpload()) {
                    objectInspector.getOptions().setEditingAllowed(false);
                }
            }

            try {
                dataSetEditor.getFunctionManager().add(objectInspector.getObjectViewer().getFunctionGroup(dataSetEditor));
            } catch (Error err) {
                Message.printError(this.getClass().getSimpleName(), err, "Error while adding object-inspector function group");
            }

            //undo/redo actions are taken from the edit function group
            this.undoAction = ((UndoFunction) viewportFunctionManager.findFunction(
                    EditFunctionGroup.class.getSimpleName(), UndoFunction.class.getSimpleName())).getAction();
            this.redoAction = ((RedoFunction) viewportFunctionManager.findFunction(
                    EditFunctionGroup.class.getSimpleName(), RedoFunction.class.getSimpleName())).getAction();
        }
        return dataSetEditor;
    }

    /**
     * Creates the editor first if needed, so the lookup below always has a function manager.
     */
    public final AnnotationFunctionGroup getAnnotationFunctionGroup() {
        getDataSetEditor();
        return (AnnotationFunctionGroup) dataSetEditor.getFunctionManager().findFunctionGroup(AnnotationFunctionGroup.class.getSimpleName());
    }

    /**
     * When show is false the sidebar mode is cleared by passing null.
     */
    public final void updateSideBarTools(final boolean show) {
        mainModule.getMainWindow().setSideBarMode(show ? "SidebarTools" : null);
        mainModule.getMainWindow().updateSideBar();
    }

    /**
     * Identical to expandAdministrationWizardLeaves except for the expansion flags. Both reset the
     * tree first, then expand the administration group and turn the procedure toggles on.
     */
    private void expandAdministrationWizardRows() {
        WizardGroup group = mainModule.getMainWindow().getAdministrationWizardGroup();
        mainModule.getMainWindow().getWizardTree().getTree().resetTree();
        mainModule.getMainWindow().getWizardTree().getTree().expandRowsTree(group, true, false);
        mainModule.getMainWindow().setProcedureToggles(true);
    }

    private void expandAdministrationWizardLeaves() {
        WizardGroup group = mainModule.getMainWindow().getAdministrationWizardGroup();
        mainModule.getMainWindow().getWizardTree().getTree().resetTree();
        mainModule.getMainWindow().getWizardTree().getTree().expandRowsTree(group, false, true);
        mainModule.getMainWindow().setProcedureToggles(true);
    }

    /**
     * Nothing is added for a null data set. removeFromFileLib is passed unchanged to the catalog
     * manager.
     */
    public final void addDataSetToCatalog(final I_DataSet dataSet, final boolean removeFromFileLib) {
        if (dataSet != null) {
            CatalogManager catalogManager = mainModule.getViewModule().getDesktop().getCatalogManager();
            catalogManager.addResourceToCatalog(dataSet.getDataSetName(),
                    dataSet.getUserName(), removeFromFileLib);
        }
    }

    /**
     * The extension is looked up by its intern name. Hiding passes a null panel and clears the
     * sidebar mode.
     */
    public final void updateSideBarExtensions(final boolean show, final String extension) {
        SideBarArea sideBarArea = mainModule.getMainWindow().getSidebarArea();
        if (show){
            sideBarArea.showPanel(sideBarArea.findPluginPanelByInternName(extension));
        } else {
            sideBarArea.showPanel(null);
        }
        mainModule.getMainWindow().setSideBarMode(show ? "SidebarExtensions" : null);
        mainModule.getMainWindow().updateSideBar();
    }


}
