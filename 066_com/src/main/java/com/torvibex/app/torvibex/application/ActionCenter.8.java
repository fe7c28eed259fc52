package com.torvibex.app.torvibex.application;

import com.torvibex.app.torvibex.sidebar.ToolsOtherContext;
import com.torvibex.app.torvibex.util.EventManager;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.render.ViewClip;
import com.torvibex.orbit.core.render.ViewClipBox;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.layer.LayerUseContext;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.orbitx.pointcloud.datatype.PointCloudLayerControlPanel;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.UndoManager;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetproperties.DataSetPropertiesView;
import com.torvibex.orbitx.uif.util.ButtonWindow;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.clip.ISliceViewExport;
import com.torvibex.orbitx.uif.viewer.clip.SliceView;
import com.torvibex.orbitx.uif.viewer.functions.PanFunction3D;
import com.torvibex.orbitx.uif.viewer.functions.SelectFunction3D;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;
import com.torvibex.tool.Files;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.message.Message;
import javax.swing.JComponent;

/**
 * Central holder of the application's ToolAction instances, exposed through one getter per action.
 * It also acts as the listener for the data set, viewport, editor, undo, property view, button
 * window, slice export and tool action callbacks. Several getters return a field whose name
 * differs from the getter's, so the return statement, not the name, shows which action a getter
 * exposes. Every getter returns the stored field as it is at the time of the call.
 */
public final class ActionCenter
        implements ToolsOtherContext,
        EventManager.Listener,
        LayerUseContext,
        I_DataSetListener,
        ViewportListener,
        DataSetEditor.Holder,
        UndoManager.Listener,
        DataSetPropertiesView.Listener,
        ButtonWindow.ButtonListener,
        ISliceViewExport,
        ToolAction.Listener
{
    /**
     * Source of the visibility settings that convertPointCloudSet reads and changes for the tools
     * panel.
     */
    private MainModule mainModule;
    private ViewportFunctionManager viewportFunctionManager;
    /**
     * Used only by doActivateSelect in 2D mode. doActivatePan asks the desktop for its group on
     * each call instead.
     */
    private StandardFunctionGroup standardFunctionGroup;
    private ToolAction exitAction;
    private ToolAction logoutAction;
    private ToolAction fenceAction;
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
    private ToolAction printSeries;
    private ToolAction findObjectAction;
    private ToolAction advancedToolsAction;
    private ToolAction preferences;
    private ToolAction showStartUpConfiguration;
    private ToolAction magnify;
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
    private ToolAction annotationToolbar;
    private ToolAction circleToolbar;
    private ToolAction constructionToolbar;
    private ToolAction editToolBar;
    private ToolAction fenceToolbar;
    private ToolAction enterOrigin;
    private ToolAction enterScale;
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
    private ToolAction activatePan;
    private ToolAction convertTool;
    private ToolAction optimizeMeshAction;
    private ToolAction georeferencePointCloudAction;
    private ToolAction makeSymbolLibraryImageTool;
    private ToolAction legendImageAction;
    private ToolAction mergeDatasetsTool;
    private ToolAction showSplitDataSets;
    private ToolAction showSpatialJoin;
    private ToolAction kernelDensityTool;
    private ToolAction createDemTool;
    private ToolAction createTinTool;
    private ToolAction createSegmentsTool;
    private ToolAction createTileMapTool;
    private ToolAction contentEditingAction4;
    private ToolAction contextScene3dTool;
    private ToolAction convert2dTo3dTool;
    private ToolAction clusterObjectsTool;
    private ToolAction showStripAttributes;
    private ToolAction createGridTool;
    private ToolAction createCenterlineTool;
    private ToolAction alwaysEnabledAction;
    private ToolAction alwaysEnabledAction2;
    private ToolAction alwaysEnabledAction3;
    private ToolAction showTools;
    private ToolAction alwaysEnabledAction4;
    private ToolAction queryTool;
    private ToolAction inspectorTool;
    private ToolAction configureDataSetList;
    private ToolAction autoFolding;
    private ToolAction showMapOverlays;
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
    // Point cloud legend editor:
    private PointCloudLayerControlPanel pointCloudLayerControlPanel;

    public final ToolAction getNewWorkspace() {
        return newWorkspace;
    }

    public final ToolAction getOpenWorkspace() {
        return openWorkspace;
    }

    public final ToolAction getSaveWorkspace() {
        return saveWorkspace;
    }

    public final ToolAction getSaveWorkspaceAs() {
        return saveWorkspaceAs;
    }

    public final ToolAction getCloseWorkspace() {
        return closeWorkspace;
    }

    public final ToolAction getOpenOCR() {
        return enabledAlwaysAction;
    }

    public final ToolAction getSaveAsOCR() {
        return existingDataSetAction;
    }

    public final ToolAction getUndo() {
        return undoAction;
    }

    public final ToolAction getRedo() {
        return redoAction;
    }

    public final ToolAction getShowPrint() {
        return exportAction2;
    }

    public final ToolAction getShowPrintSeries() {
        return printSeries;
    }

    public final ToolAction getShowObjectFinder() {
        return findObjectAction;
    }

    public final ToolAction getShowObjectQuery() {
        return advancedToolsAction;
    }

    public final ToolAction getShowPreferences() {
        return preferences;
    }

    public final ToolAction getShowStartUpConfiguration() {
        return showStartUpConfiguration;
    }

    public final ToolAction getShowMapOverview() {
        return null;
    }

    public final ToolAction getShowMapMagnify() {
        return magnify;
    }

    public final ToolAction getToggleDataSetList() {
        return toggleDataSetList;
    }

    public final ToolAction getShowNewDataSet() {
        return createDataSetAction;
    }

    public final ToolAction getShowNewWebConnection() {
        return newWebConnection;
    }

    public final ToolAction getShowNewDatabaseResource() {
        return databaseResourceAction;
    }

    public final ToolAction getShowNewDatabaseConnection() {
        return databaseConnectionAction;
    }

    public final ToolAction getOpenDataSet() {
        return openDataSet;
    }

    public final ToolAction getOpenAndBrowseDataSet() {
        return openAndBrowseDataSet;
    }

    public final ToolAction getShowDataSetProperties() {
        return dataSetSelectedAction;
    }

    public final ToolAction getShowDataSetLegendLabeling() {
        return dataSetPermissionAction;
    }

    public final ToolAction getShowDataSetLegendCharts() {
        return chartsProperties;
    }

    public final ToolAction getShowDataSetLegendEditor() {
        return dataSetPermissionAction3;
    }

    public final ToolAction getShowDataSetInspect() {
        return dataSetSelectedAction2;
    }

    public final ToolAction getShowDataSetMetadata() {
        return dataSetSelectedAction3;
    }

    public final ToolAction getShowDataSetAttributeTable() {
        return attributeTableProperties;
    }

    public final ToolAction getShowDataSetStructure() {
        return localDataSetAction;
    }

    public final ToolAction getEnterOrigin() {
        return enterOrigin;
    }

    public final ToolAction getEnterScale() {
        return enterScale;
    }

    public final ToolAction getDefineDataSetCRS() {
        return defineDataSetCRS;
    }

    public final ToolAction getRefresh() {
        return refresh;
    }

    public final ToolAction getPanLeft() {
        return panLeft;
    }

    public final ToolAction getPanRight() {
        return panRight;
    }

    public final ToolAction getPanUp() {
        return panUp;
    }

    public final ToolAction getPanDown() {
        return panDown;
    }

    public final ToolAction getBackgroundColor() {
        return backgroundColor;
    }

    public final ToolAction getOpenMap2DHere() {
        return centerOnMap2DAction;
    }

    public final ToolAction getOpenMap3DHere() {
        return centerOnMap3DAction;
    }

    public final ToolAction getOpenMapGLHere() {
        return centerOnMapGLAction;
    }

    public final ToolAction getOpenGoogleMaps() {
        return openGoogleMaps;
    }

    public final ToolAction getOpenOpenStreetMap() {
        return openOpenStreetMap;
    }

    public final ToolAction getOpenGoogleEarth() {
        return openGoogleEarth;
    }

    public final ToolAction getOpenGoogleEarthPro() {
        return openGoogleEarthPro;
    }

    public final ToolAction getCloseDataSet() {
        return closeDataSet;
    }

    public final ToolAction getCloseRun() {
        return closeMappingRun;
    }

    public final ToolAction getCloseTheme() {
        return closeTheme;
    }

    public final ToolAction getSaveDataSet() {
        return editDataSetAction;
    }

    public final ToolAction getSaveAsDataSet() {
        return mappingAction2;
    }

    public final ToolAction getExportDataSet() {
        return exportAction;
    }

    public final ToolAction getExportTheme() {
        return exportTheme;
    }

    public final ToolAction getSaveAllDataSets() {
        return dataSetCountAction4;
    }

    public final ToolAction getCloseAllDataSets() {
        return closeAllDataSets;
    }

    public final ToolAction getToggleLegendDisplayVisible() {
        return clearSelectionAction;
    }

    public final ToolAction getToggleVisibleInOverview() {
        return advancedToolsAction3;
    }

    public final ToolAction getToggleSoloView() {
        return localAction;
    }

    public final ToolAction getToggleSoloSafe() {
        return localAction2;
    }

    public final ToolAction getSetAsLargest() {
        return legendAction;
    }

    public final ToolAction getSetAsSmallest() {
        return legendAction2;
    }

    public final ToolAction getRemoveScaleLimits() {
        return legendAction3;
    }

    public final ToolAction getConvertToViewCRS() {
        return convertCrsToMapCanvas;
    }

    public final ToolAction getConvertToDataSetCRS() {
        return convertDataSetToDataSetCrsAction;
    }

    public final ToolAction getSetDataSetQuery() {
        return reprojectToViewCrsAction;
    }

    public final ToolAction getAddToCatalog() {
        return addDatasetToCatalog;
    }

    public final ToolAction getOpenRunWizards() {
        return openMappingRun;
    }

    public final ToolAction getOpenThemeWizards() {
        return openTheme;
    }

    public final ToolAction getSetAllLegendDisplaysVisible() {
        return advancedDataAction;
    }

    public final ToolAction getSetAllLegendDisplaysInvisible() {
        return advancedDataAction2;
    }

    public final ToolAction getSetAllDataSetsVisible() {
        return advancedDataAction3;
    }

    public final ToolAction getSetAllDataSetsInvisible() {
        return advancedDataAction4;
    }

    public final ToolAction getAddDataSetListView() {
        return addDataSetListAction;
    }

    public final ToolAction getRemoveDataSetListview() {
        return multiDataSetAction;
    }

    public final ToolAction getRenameDataSetListView() {
        return renameDataSetListAction;
    }

    public final ToolAction getMoveDatasetFirst() {
        return moveDataSetFirst;
    }

    public final ToolAction getMoveDatasetLast() {
        return moveDataSetBottomAction;
    }

    public final ToolAction getMoveDatasetUp() {
        return moveDataSetUp;
    }

    public final ToolAction getMoveDatasetDown() {
        return moveDataSetDown;
    }

    /**
     * Activates the select function of the active view. GL takes precedence over 3D when both
     * report true. In GL and 3D the function is looked up by class, and if it is not registered
     * nothing happens and no error is reported. In 2D the select function's own action is run on
     * the stored function group.
     */
    public final void doActivateSelect() {
        UIFDesktop desktop = getDesktop();
        if (desktop.isViewGL()) {
            // findFunction returns a general type, so the result is cast back to SelectFunction3D.
            // The null check covers a manager that has no such function.
            SelectFunction3D selectFunction = (SelectFunction3D) desktop.getViewportFunctionManagerGL().findFunction(SelectFunction3D.class);
            if (selectFunction != null) {
                desktop.getViewportFunctionManagerGL().setActiveFunction(selectFunction);
            }
        } else if (desktop.isView3D()) {
            SelectFunction3D selectFunction = (SelectFunction3D) desktop.getViewportFunctionManager3D().findFunction(SelectFunction3D.class);
            if (selectFunction != null) {
                desktop.getViewportFunctionManager3D().setActiveFunction(selectFunction);
            }
        } else {
            standardFunctionGroup.getSelectFunction().getAction().doAction();
        }
    }

    public final ToolAction getActivatePan() {
        return activatePan;
    }

    /**
     * Same dispatch as doActivateSelect, but for the pan function. An unregistered pan function in
     * GL or 3D is silently ignored.
     */
    public final void doActivatePan() {
        UIFDesktop desktop = getDesktop();
        if (desktop.isViewGL()) {
            PanFunction3D panFunction = (PanFunction3D) desktop.getViewportFunctionManagerGL().findFunction(PanFunction3D.class);
            if (panFunction != null) {
                desktop.getViewportFunctionManagerGL().setActiveFunction(panFunction);
            }
        } else if (desktop.isView3D()) {
            PanFunction3D panFunction = (PanFunction3D) desktop.getViewportFunctionManager3D().findFunction(PanFunction3D.class);
            if (panFunction != null) {
                desktop.getViewportFunctionManager3D().setActiveFunction(panFunction);
            }
        } else {
            // The 2D branch asks the desktop for its function group on every call instead of using
            // the stored standardFunctionGroup field.
            StandardFunctionGroup functionGroup = desktop.getStandardFunctionGroup();
            functionGroup.getPanFunction().getAction().doAction();
        }
    }

    public final ToolAction getShowImportGeocode() {
        return advancedToolsAction2;
    }

    public final ToolAction getShowPrepareSymbols() {
        return newSymbolDataset;
    }

    public final ToolAction getShowAnnotationToolBar() {
        return annotationToolbar;
    }

    public final ToolAction getShowCircleToolBar() {
        return circleToolbar;
    }

    public final ToolAction getShowConstructionToolBar() {
        return constructionToolbar;
    }

    public final ToolAction getShowEditToolBar() {
        return editToolBar;
    }

    public final ToolAction getShowFenceToolBar() {
        return fenceToolbar;
    }

    public final ToolAction getShowMeasure() {
        return alwaysEnabledAction;
    }

    public final ToolAction getShowAnnotate() {
        return alwaysEnabledAction2;
    }

    public final ToolAction getShowLibrary() {
        return alwaysEnabledAction3;
    }

    public final ToolAction getShowTools() {
        return showTools;
    }

    public final ToolAction getShowExtensions() {
        return alwaysEnabledAction4;
    }

    public final ToolAction getShowQuery() {
        return queryTool;
    }

    public final ToolAction getShowInspector() {
        return inspectorTool;
    }

    public final ToolAction getShowDataSetConfigHUD() {
        return configureDataSetList;
    }

    public final ToolAction getDSLUseAutoFolding() {
        return autoFolding;
    }

    public final ToolAction getShowMapOverlays() {
        return showMapOverlays;
    }

    public final ToolAction getToggleMagnify() {
        return null;
    }

    public final ToolAction getToggleStatusbar() {
        return toggleStatusbar;
    }

    public final ToolAction getToggleProcedures() {
        return toggleDataSetPanelAction;
    }

    public final ToolAction getShowViewing() {
        return showViewing;
    }

    public final ToolAction getShowLocalHelp() {
        return showLocalHelp;
    }

    public final ToolAction getShowLicenseEditor() {
        return openSystemPanelAction;
    }

    public final ToolAction getShowWebsiteFrontpage() {
        return openWebsiteAction;
    }

    public final ToolAction getShowWebsiteHelp() {
        return alwaysEnabledAction5;
    }

    public final ToolAction getShowCloudUploadStartupInfo() {
        return showCloudUploadStartupInfo;
    }

    public final ToolAction getShowProductsStartupInfo() {
        return showProductsStartupInfo;
    }

    public final ToolAction getShowLicenseAgreement() {
        return showLicenseAgreement;
    }

    public final ToolAction getShowLicenseLegal() {
        return licenseAction;
    }

    public final ToolAction getShowAbout() {
        return showAbout;
    }

    public final ToolAction getOpenLogfile() {
        return openLogfile;
    }

    public final ToolAction getShowConvert() {
        return convertTool;
    }

    public final ToolAction getShowOptimize() {
        return optimizeMeshAction;
    }

    public final ToolAction getShowGeoreference() {
        return georeferencePointCloudAction;
    }

    public final ToolAction getShowCreateBuffer() {
        return contentEditingAction4;
    }

    public final ToolAction getShowMakeSymbolLibraryImage() {
        return makeSymbolLibraryImageTool;
    }

    public final ToolAction getShowMakeLegendDisplayImage() {
        return legendImageAction;
    }

    public final ToolAction getShowMergeDataSets() {
        return mergeDatasetsTool;
    }

    public final ToolAction getShowSplitDataSets() {
        return showSplitDataSets;
    }

    public final ToolAction getShowSpatialJoin() {
        return showSpatialJoin;
    }

    public final ToolAction getShowKernelDensity() {
        return kernelDensityTool;
    }

    public final ToolAction getShowCreateDEM() {
        return createDemTool;
    }

    public final ToolAction getShowCreateTIN() {
        return createTinTool;
    }

    public final ToolAction getShowCreateSegments() {
        return createSegmentsTool;
    }

    public final ToolAction getShowCreateTileMap() {
        return createTileMapTool;
    }

    public final ToolAction getShowContextScene() {
        return contextScene3dTool;
    }

    public final ToolAction getShowConvert2dTo3d() {
        return convert2dTo3dTool;
    }

    public final ToolAction getShowClusterObjects() {
        return clusterObjectsTool;
    }

    public final ToolAction getShowStripAttributes() {
        return showStripAttributes;
    }

    public final ToolAction getShowGridDataSets() {
        return createGridTool;
    }

    public final ToolAction getShowCreateCenterline() {
        return createCenterlineTool;
    }

    public final ToolAction getViewportModeMap2D() {
        return map2dMode;
    }

    public final ToolAction getViewportModeMap3D() {
        return map3dMode;
    }

    public final ToolAction getViewportModeMapGL() {
        return mapGlMode;
    }

    public final ToolAction getViewportModePrint() {
        return layoutMode;
    }

    public final ToolAction getDataSetListHide() {
        return dataSetListHide;
    }

    public final ToolAction getDataSetListShow() {
        return dataSetListShow;
    }

    public final ToolAction getMapcanvasScreen() {
        return fullScreenMapCanvas;
    }

    public final ToolAction getMaximizeMap() {
        return maximizeMap;
    }

    public final ToolAction getMaximizeTabs() {
        return maximizeTabs;
    }

    public final ToolAction getExportViewAsImage() {
        return exportView;
    }

    public final ToolAction getCopyViewToClipboard() {
        return copyView;
    }

    public final ToolAction getZoomToDataSetExtent() {
        return glViewAction;
    }

    /**
     * This always returns the 2D tools' construction component, whatever view mode is active.
     */
    public final JComponent getConstructionSidebarPanel() {
        return getTools2D().getComponentToolsConstructions();
    }

    /**
     * Fires on every layer change but acts only when all four guards pass, in this order: the
     * point cloud editor exists, a current data set exists, the editor dialog is visible, and that
     * data set is a point cloud. Any other change returns at once without touching the legend.
     * Every exception is caught and logged, so a failed save never reaches the caller of the layer
     * callback.
     */
    public final void changedLayer(Layer layer) {
        try {
            if (pointCloudLayerControlPanel == null) {
                return;
            }
            I_DataSet set = currentDataSet();
            if (set == null) {
                return;
            }
            if (!pointCloudLayerControlPanel.getDialog().isVisible()) {
                return;
            }
            if (!ResourceUtils.isPointCloudDataSet(set)) {
                return;
            }
            // The new legend is built from the data set's model definitions and its current
            // legend, so settings the panel does not cover start from the existing legend.
            Legend legend = pointCloudLayerControlPanel.createLegend(set.getModelDefinitions(), set.getLegend());
            Message.print("ActionCenter", "Saving point cloud legend file");
            // The legend goes to disk before it is set on the data set. If writing throws, the
            // data set keeps its old legend and neither view is re-rendered. The file name is the
            // data set name with its extension replaced by "olg".
            LegendStore.writeLegend(Files.replaceExtension(set.getDataSetName(), "olg"), "Point Cloud Legend", legend, false);
            set.setLegend(legend);
            // The main viewport is re-rendered first, then every slice viewer, so both show the
            // new legend.
            getDesktop().getViewportComponent().render(true);
            getDesktop().getSliceViewManager().renderSliceViewers();
        }
        catch (Exception e) {
            Message.printError("ActionCenter", e, "Error while changing legend");
        }
    }

    /**
     * Passes the current data set as found, which may be null when nothing is selected.
     */
    public final void showPointCloudLegendEditor() {
        showPointCloudPanel(currentDataSet());
    }

    /**
     * Passes the current data set as found, which may be null when nothing is selected.
     */
    public final void showTinDemLegendEditor() {
        showTinPanel(currentDataSet());
    }

    /**
     * Shared end point of both export paths. convertSelectionFile passes no box, and
     * exportSpatialBox passes no output file. Nothing here catches exceptions, so both callers
     * wrap it.
     */
    private void convertPointCloudSet(I_DataSet set, SpatialBox box, String outputFile) {
        // The tools panel is switched visible before navigating so the convert page can be shown.
        // It is not switched back afterwards.
        boolean visibility = mainModule.getVisibilitySettings().getVisibility("torvibex_tools");
        if (!visibility) {
            mainModule.getVisibilitySettings().setVisibility("torvibex_tools", true);
        }
        // The convert tool is selected before the data set, box and output file are handed to the
        // tools panel.
        getToolsOther().setItem(convertTool);
        getToolsOther().setConvertPointCloudDataSet(set, box, outputFile);
        // Navigation comes last, after the tools panel already holds the data set and its
        // parameters.
        navigateToTools();
    }

    /**
     * Starts a point cloud conversion for a data set found by name in the data set list. A null
     * name or output file, an unknown name, or an item without a data set all return silently.
     * Errors are only logged.
     */
    public final void convertSelectionFile(String dataSetName, String outputFile) {
        if (dataSetName == null) {
            return;
        }
        if (outputFile == null) {
            return;
        }
        try {
            DataSetItem item = getDesktop().getDataSetList().find(dataSetName);
            if (item == null) {
                return;
            }
            I_DataSet dataSet = item.getDataSet();
            if (dataSet == null) {
                return;
            }
            convertPointCloudSet(dataSet, null, outputFile);
        }
        catch (Exception e) {
            Message.printError("ActionCenter", e, "Error while convert selection file.");
        }
    }

    /**
     * Exports the region of the given box. The box is applied to the first point cloud data set in
     * the list, not to a data set chosen by the caller. With no box, or with no point cloud data
     * set loaded, nothing happens.
     */
    private void exportSpatialBox(SpatialBox box) {
        if (box == null) {
            return;
        }
        try {
            I_DataSet firstPointCloudDataSet = ResourceUtils.getFirstPointCloudDataSet(getDesktop().getDataSetList());
            if (firstPointCloudDataSet == null) {
                return;
            }
            convertPointCloudSet(firstPointCloudDataSet, box, null);
        }
        catch (Exception e) {
            Message.printError("ActionCenter", e, "Error while export spatial box.");
        }
    }

    /**
     * The log line is written before the null check, so it appears even when nothing is exported.
     * Only box-shaped clips are exported. A missing clip or a clip of any other type returns
     * without notice.
     */
    public final void exportSliceView(SliceView view) {
        Message.print("ActionCenter", "Export slice view");
        if (view == null) {
            return;
        }
        ViewClip viewClip = view.getSliceViewer().getViewClip();
        if (viewClip == null) {
            return;
        }
        if (!(viewClip instanceof ViewClipBox)) {
            return;
        }
        exportSpatialBox(((ViewClipBox) viewClip).getBox());
    }

    /**
     * Exports the region of the parent view's clip box. A null box only produces the log line.
     */
    public final void exportParentView(ViewClipBox box) {
        Message.print("ActionCenter", "Export parent view");
        if (box == null) {
            return;
        }
        exportSpatialBox(box.getBox());
    }

    /**
     * Routes to the tools panel of the active view. GL is tested first, then 3D, and 2D is the
     * fallback, the same order that doActivateSelect and doActivatePan use.
     */
    @Override
    public final void navigateToTools() {
        Message.print("ActionCenter", "Navigate to Tools");
        if (getDesktop().isViewGL()) {
            getToolsGL().navigateToTools();
        } else if (getDesktop().isView3D()) {
            getTools3D().navigateToTools();
        } else {
            getTools2D().navigateToTools();
        }
    }
}
