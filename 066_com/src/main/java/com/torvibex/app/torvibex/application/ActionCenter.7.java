package com.torvibex.app.torvibex.application;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.torvibex.sidebar.ToolsOtherContext;
import com.torvibex.app.torvibex.tool.clipextract.ModuleStarter;
import com.torvibex.app.torvibex.tool.image.ConvertImageFormat;
import com.torvibex.app.torvibex.tool.image.MakeMultiresolutionImage;
import com.torvibex.app.torvibex.util.EventManager;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.layer.LayerUseContext;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.orbitx.pointcloud.datatype.render.PointCloudStyle;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.UndoManager;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetproperties.DataSetPropertiesMainPanel;
import com.torvibex.orbitx.uif.datasetproperties.DataSetPropertiesView;
import com.torvibex.orbitx.uif.querybuilder.QueryBuilderWindow;
import com.torvibex.orbitx.uif.util.ButtonWindow;
import com.torvibex.orbitx.uif.util.ComponentWindow;
import com.torvibex.orbitx.uif.util.MoveToCoordinatePanel;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.clip.ISliceViewExport;
import com.torvibex.orbitx.uif.viewer.cursor.ViewCursorPosition;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * Central handler for toolbar, sidebar and dialog actions. It also listens to dataset, viewport,
 * undo and button-window events, and most of these end in update() or a sidebar change.
 */
public final class ActionCenter
        implements ToolsOtherContext, EventManager.Listener, LayerUseContext,
        I_DataSetListener, ViewportListener, DataSetEditor.Holder, UndoManager.Listener,
        DataSetPropertiesView.Listener, ButtonWindow.ButtonListener, ISliceViewExport,
        ToolAction.Listener
{
    private MainModule mainModule;

    private ViewportFunctionManager viewportFunctionManager;

    //Tool bar actions
    private ToolAction exitAction;
    private ToolAction logoutAction;
    private ToolAction fenceAction;
    private ToolAction loadDesktopPositions;
    private ToolAction openWorkspace;
    private ToolAction closeWorkspace;
    private ToolAction exportAction2;

    private ToolAction toggleDataSetList;
    private ToolAction createDataSetAction;
    private ToolAction editDataSetAction;
    private ToolAction convertTool;
    private ToolAction optimizeMeshAction;
    private ToolAction georeferencePointCloudAction;
    private ToolAction showStripAttributes;

    private MoveToCoordinatePanel moveToCoordinatePanel;
    private ComponentWindow moveToCoordinateWindow;

    private DataSetPropertiesView dataSetPropertiesView;
    private ComponentWindow dataSetPropertiesWindow;

    private QueryBuilderWindow queryBuilderWindow;
    private ModuleStarter moduleStarter;

    private ConvertImageFormat convertImageFormat;
    private ComponentWindow componentWindow3;

    private MakeMultiresolutionImage multiresolutionImageMaker;
    private ComponentWindow componentWindow4;

    /**
     * An unknown intern name does nothing. With isSelect the panel is shown and the extension
     * sidebar is made visible. Without it, the panel is only activated and sidebar visibility is
     * left unchanged.
     */
    public void openExtensionsSidebarWithInternName(String internName, boolean isSelect) {
        PluginPanel pp;
        pp = mainModule.getUiManager().getSidebarArea().findPluginPanelByInternName(internName);
        if (pp != null) {
            if (isSelect) {
                mainModule.getUiManager().getSidebarArea().showPanel(pp);
                if (!mainModule.getUiManager().getVisibility("torvibex_extension")) {
                    mainModule.getUiManager().setVisibility("torvibex_extension", true);
                }
            } else {
                mainModule.getUiManager().getSidebarArea().activatedPanel(pp);
            }
        }
    }

    public boolean isPluginPanelAvailableByCheckInternName(String internName){
        if (mainModule.getUiManager().getSidebarArea().findPluginPanelByInternName(internName) != null){
            return true;
        }
        return false;
    }

    public void closeSidebar() {
        mainModule.getUiManager().setVisibility("torvibex_tool", false);
    }

    /**
     * Returns false when no sidebar panel is visible.
     */
    public boolean isSidebarPanelVisible(String internName) {
        PluginPanel pp = mainModule.getUiManager().getSidebarArea().getVisiblePanel();
        if (pp != null && pp.getInternName().equals(internName)) {
            return true;
        }
        return false;
    }

    public void openToolsSidebar() {
        if (!mainModule.getUiManager().getVisibility("torvibex_tools")) {
            mainModule.getUiManager().setVisibility("torvibex_tools", true);
        }
    }

    public void openExtensionsSidebar() {
        if (!mainModule.getUiManager().getVisibility("torvibex_extension")) {
            mainModule.getUiManager().setVisibility("torvibex_extension", true);
        }
    }

    /**
     * Returns the map coordinate under the point where the context menu was last opened, not under
     * the live mouse position. It returns null as soon as any step lacks data: no viewer, no view
     * CRS, no popup location or no computable cursor position.
     */
    private CRSCoordinate getCursorCoordinate(){
        CRSCoordinate cursorCoord;
        // The GL view and the non-GL 3D view take the same steps but read from different viewers.
        if (getDesktop().isView3D()) {
            if (getDesktop().isViewGL()){
                Viewer viewMap3d = getViewerMapGL();
                if(viewMap3d == null){
                    return null;
                }
                String viewCRS = viewMap3d.getViewCRS();
                if(viewCRS == null){
                    return null;
                }
                Point point = viewMap3d.getLastPopupMenuLocation();
                if(point == null){
                    return null;
                }
                // The popup pixel position is projected through the view cursor. A null result
                // means no position could be calculated there, and the method returns null.
                ViewCursorPosition viewCursorPosition = viewMap3d.getViewCursor().calculatePosition(point.x, point.y);
                if (viewCursorPosition == null) {
                    return null;
                }
                OPoint3D position = viewCursorPosition.getPosition();
                cursorCoord = new CRSCoordinate(viewCRS, position.getCoordinate());
            } else {
                Viewer viewMap3d = getViewerMap3D();
                if(viewMap3d == null){
                    return null;
                }
                String viewCRS = viewMap3d.getViewCRS();
                if(viewCRS == null){
                    return null;
                }
                Point point = viewMap3d.getLastPopupMenuLocation();
                if(point == null){
                    return null;
                }
                ViewCursorPosition viewCursorPosition = viewMap3d.getViewCursor().calculatePosition(point.x, point.y);
                if (viewCursorPosition == null) {
                    return null;
                }
                OPoint3D position = viewCursorPosition.getPosition();
                cursorCoord = new CRSCoordinate(viewCRS, position.getCoordinate());
            }
        } else {
            Point point = getDesktop().getViewportFunctionManager2D().getLastPopupMenuLocation();
            if(point == null){
                return null;
            }
            I_ViewportComponent viewportComponent = mainModule.getViewModule().getViewportComponent2D();
            I_Viewport viewport = viewportComponent.getViewport();
            ViewDefinition viewDefinition = viewport.getViewDefinition();
            String crs = viewDefinition.getCRS();
            if(crs == null){
                return null;
            }
            // component pixels
            Point2D.Double swingPoint = new Point2D.Double(point.getX(), point.getY());
            // viewport pixels
            Point2D viewportPoint = viewportComponent.getComponentToViewportTransform().transform(swingPoint, null);
            // The result is a 2D coordinate tagged with the view's CRS, so the same CRS must be
            // used when it is read back.
            Point2D systemPoint = viewDefinition.getWorkSet().getRenderToSystemTransform().transform(viewportPoint, null);
            cursorCoord = new CRSCoordinate(crs, new Coord2dDouble(systemPoint.getX(), systemPoint.getY()));
        }
        return cursorCoord;
    }
    public void setWindowUiLayout(int layoutType){
        int currentType = getPreferences().getWindowUiLayoutMode();
        // Choosing the layout that is already active toggles it off. The mode falls back to 0
        // instead of being set again, e.g. current 2 and request 2 gives 0, while current 2 and
        // request 3 gives 3.
        if(currentType == layoutType){
            layoutType = 0;
        }
        // The new mode is saved to preferences right away, not only held in memory.
        getPreferences().setWindowUiLayoutMode(layoutType);
        getPreferences().savePreferences();
    }

    /**
     * Does nothing while the print layout is shown. Otherwise it always opens the tools sidebar,
     * but selects the tool and passes the source file only in a map viewport mode.
     */
    public void showAndSetOptimizeVectorSidebar(String vectorInputFilePath){
        if(mainModule.getUiManager().isPrintLayoutVisible()){
            return;
        }
        if (!mainModule.getUiManager().getVisibility("torvibex_tools")) {
            mainModule.getUiManager().setVisibility("torvibex_tools", true);
        }
        String  viewportMode = mainModule.getUiManager().getViewportMode();
        if(viewportMode.equals("viewportMap2d") || viewportMode.equals("viewportMap3d") || viewportMode.equals("viewportMapGL")){
            // The optimize-vector, optimize-image, optimize-point-cloud and optimize-mesh entries
            // all select optimizeMeshAction. Only the source-file setter differs between them.
            getToolsOther().setItem(optimizeMeshAction);
            getToolsOther().setOptimizeVectorSourceFile(vectorInputFilePath);
            navigateToTools();
        }

    }

    public void showAndSetConvertVectorSidebar(String vectorInputFilePath){
        if(mainModule.getUiManager().isPrintLayoutVisible()){
            return;
        }
        if (!mainModule.getUiManager().getVisibility("torvibex_tools")) {
            mainModule.getUiManager().setVisibility("torvibex_tools", true);
        }
        String  viewportMode = mainModule.getUiManager().getViewportMode();
        if(viewportMode.equals("viewportMap2d") || viewportMode.equals("viewportMap3d") || viewportMode.equals("viewportMapGL")){
            getToolsOther().setItem(convertTool);
            getToolsOther().setConvertVectorSourceFile(vectorInputFilePath);
            navigateToTools();
        }

    }

    public void showAndSetOptimizeImageSidebar(String imageInputFilePath){
        if(mainModule.getUiManager().isPrintLayoutVisible()){
            return;
        }
        if (!mainModule.getUiManager().getVisibility("torvibex_tools")) {
            mainModule.getUiManager().setVisibility("torvibex_tools", true);
        }
        String  viewportMode = mainModule.getUiManager().getViewportMode();
        if(viewportMode.equals("viewportMap2d") || viewportMode.equals("viewportMap3d") || viewportMode.equals("viewportMapGL")){
            getToolsOther().setItem(optimizeMeshAction);
            getToolsOther().setOptimizeImageSourceFile(imageInputFilePath);
            navigateToTools();
        }

    }

    public void showAndSetOptimizePointCloudSidebar(String pointCloudInputFilePath){
        if(mainModule.getUiManager().isPrintLayoutVisible()){
            return;
        }
        if (!mainModule.getUiManager().getVisibility("torvibex_tools")) {
            mainModule.getUiManager().setVisibility("torvibex_tools", true);
        }
        String  viewportMode = mainModule.getUiManager().getViewportMode();
        if(viewportMode.equals("viewportMap2d") || viewportMode.equals("viewportMap3d") || viewportMode.equals("viewportMapGL")){
            getToolsOther().setItem(optimizeMeshAction);
            getToolsOther().setOptimizePointCloudSourceFile(pointCloudInputFilePath);
            navigateToTools();
        }
    }

    public void showAndSetOptimizeMeshSidebar(String geoJsonInputFilePath){
        if(mainModule.getUiManager().isPrintLayoutVisible()){
            return;
        }
        if (!mainModule.getUiManager().getVisibility("torvibex_tools")) {
            mainModule.getUiManager().setVisibility("torvibex_tools", true);
        }
        String  viewportMode = mainModule.getUiManager().getViewportMode();
        if(viewportMode.equals("viewportMap2d") || viewportMode.equals("viewportMap3d") || viewportMode.equals("viewportMapGL")){
            getToolsOther().setItem(optimizeMeshAction);
            getToolsOther().setOptimizeMeshSourceFile(geoJsonInputFilePath);
            navigateToTools();
        }
    }

    public void navigateToGeoreferencePointCloudSidebar(){
        if(mainModule.getUiManager().isPrintLayoutVisible()){
            return;
        }
        if (!mainModule.getUiManager().getVisibility("torvibex_tools")) {
            mainModule.getUiManager().setVisibility("torvibex_tools", true);
        }
        String viewportMode = mainModule.getUiManager().getViewportMode();
        if (!viewportMode.equals("viewportMap3d")) {
            // If the view is not in 3D, the 3D map button is clicked to switch modes.
            mainModule.getActionCenter().getMapToolBar().getButtonModeMap3D().doClick();
        }
        // The mode is read again because the click is not assumed to have switched it. The tool is
        // only opened if the view is now in 3D.
        viewportMode = mainModule.getUiManager().getViewportMode();
        if (viewportMode.equals("viewportMap3d")) {
            getToolsOther().setItem(georeferencePointCloudAction);
            getToolsOther().navigateToGeoreferencePointCloudTab();
            navigateToTools();
        }
    }

    public void showAndSetStripAttributesSidebar(String pointCloudInputFilePath){
        if(mainModule.getUiManager().isPrintLayoutVisible()){
            return;
        }
        if (!mainModule.getUiManager().getVisibility("torvibex_tools")) {
            mainModule.getUiManager().setVisibility("torvibex_tools", true);
        }
        String  viewportMode = mainModule.getUiManager().getViewportMode();
        // Strip attributes are offered only in the 2D and 3D map modes, not in viewportMapGL,
        // unlike the optimize and convert entries.
        if(viewportMode.equals("viewportMap2d") || viewportMode.equals("viewportMap3d")){
            getToolsOther().setItem(showStripAttributes);
            getToolsOther().setStripAttributes(pointCloudInputFilePath);
            navigateToTools();
        }
    }
    public boolean changeSelectionOfThePointCloudSelectionPanel(I_DataSet dataSet, String codeOfLastClassification, boolean onlyCloudsWithLastClassification){
        // With the print layout shown, nothing changes and false is returned, even for a null
        // dataset.
        if(mainModule.getUiManager().isPrintLayoutVisible()){
            return false;
        }
        // A null dataset clears the panel by passing null for both dataset and classification
        // code. It returns before the 3D view or tools sidebar is opened.
        if(dataSet == null){
            return getTools3D().changeSelectionOfThePointCloudSelectionPanel(null, null, onlyCloudsWithLastClassification);
        }
        String viewportMode = mainModule.getUiManager().getViewportMode();
        // If the view is not in 3D, the 3D map is made visible so the point cloud selection panel
        // has a 3D context.
        if (!viewportMode.equals("viewportMap3d")) {
            mainModule.getUiManager().setVisibility("torvibex_map3D", true);
        }
        if (!mainModule.getUiManager().getVisibility("torvibex_tools")) {
            mainModule.getUiManager().setVisibility("torvibex_tools", true);
        }
        navigateToTools();
        return getTools3D().changeSelectionOfThePointCloudSelectionPanel(dataSet, codeOfLastClassification, onlyCloudsWithLastClassification);
    }

    public boolean setNewSelectionOfThePointCloudSelectionPanel(String[] classificationCodes, String newCodeOfLastClassification){
        return getTools3D().setNewSelectionOfThePointCloudSelectionPanel(classificationCodes, newCodeOfLastClassification);
    }

    public boolean setSelectionOfThePointCloudSelectionPanel(I_DataSet dataSet, String codeOfLastClassification){
        // A null dataset also drops the classification code, so the panel never gets a code
        // without a dataset.
        if(dataSet == null){
            return getTools3D().setSelectionOfThePointCloudSelectionPanel(null, null);
        }
        return getTools3D().setSelectionOfThePointCloudSelectionPanel(dataSet, codeOfLastClassification);
    }

    public boolean exportSelectionOfThePointCloudToLocation(String exportLocation){
        return getTools3D().exportSelectionOfThePointCloudToLocation(exportLocation);
    }

    public void showDataSetPropertiesWindow() {
        CursorManager.setBusyCursor();
        showDataSetProperties();
        // The selection is checked after showDataSetProperties() runs. If there is none, the busy
        // cursor is cleared before the error dialog appears, so the cursor is not left busy.
        if (getSelectedDataSet() == null) {
            CursorManager.clearBusyCursor();
            Message.printError("ActionCenter", "There is no proper selected dataSet");
            String errorTitle = Settings.getLanguage("actioncenter.dataset.noproperselection.title","Error");
            MessageDialog.showErrorDialog(null, Settings.getLanguage("actioncenter.dataset.noproperselection","No valid selected dataSet found."), errorTitle);
            return;
        }
        dataSetPropertiesView.goToDataSetProperties();
        dataSetPropertiesWindow.getWindow().setVisible(true);
        CursorManager.clearBusyCursor();
    }

    public void showDataSetMetadataWindow() {
        CursorManager.setBusyCursor();
        showDataSetProperties();
        if (getSelectedDataSet() == null) {
            CursorManager.clearBusyCursor();
            Message.print("ActionCenter", "There is no proper selected dataSet");
            String errorTitle = Settings.getLanguage("actioncenter.dataset.noproperselection.title","Error");
            MessageDialog.showErrorDialog(null, Settings.getLanguage("actioncenter.dataset.noproperselection","No valid selected dataSet found."), errorTitle);
            return;
        }
        dataSetPropertiesView.setToMetadataTab();
        dataSetPropertiesWindow.getWindow().setVisible(true);
        CursorManager.clearBusyCursor();
    }

    public void showDataSetStructureWindow(boolean isShowContainListed, boolean isExpandRootModel) {
        CursorManager.setBusyCursor();
        showDataSetProperties();
        if (getSelectedDataSet() == null) {
            CursorManager.clearBusyCursor();
            Message.print("ActionCenter", "There is no proper selected dataSet");
            String errorTitle = Settings.getLanguage("actioncenter.dataset.noproperselection.title","Error");
            MessageDialog.showErrorDialog(null, Settings.getLanguage("actioncenter.dataset.noproperselection","No valid selected dataSet found."), errorTitle);
            return;
        }
        // The properties view component must be a DataSetPropertiesMainPanel, or this cast throws.
        DataSetPropertiesMainPanel dataSetPropertyPanel = (DataSetPropertiesMainPanel)dataSetPropertiesView.getComponent();
        dataSetPropertyPanel.setToStructureTab();
        // Expanding the tree and showing the structure panel are independent options applied
        // before the window is made visible.
        if(isExpandRootModel){
            dataSetPropertiesView.getDataSetEditor().openAllModelsInTree();
        }
        if(isShowContainListed){
            dataSetPropertiesView.getDataSetEditor().showStructurePanel();
        }
        dataSetPropertiesWindow.getWindow().setVisible(true);
        CursorManager.clearBusyCursor();
    }

    public void showConvertImage(){
        // The tool and its window are created on first use only. Later calls show the same
        // instance again.
        if(convertImageFormat == null){
            convertImageFormat = new ConvertImageFormat();
            componentWindow3 = new ComponentWindow(convertImageFormat);
        }
        componentWindow3.getWindow().setVisible(true);
    }

    public void showOptimizeImage(){
        if(multiresolutionImageMaker == null){
            multiresolutionImageMaker = new MakeMultiresolutionImage();
            componentWindow4 = new ComponentWindow(multiresolutionImageMaker);
        }
        componentWindow4.getWindow().setVisible(true);
    }

    public void clearPathEditorWidget() {
        getDesktop().getViewportWidgetContainer();
    }

    /**
     * Point cloud datasets are skipped. For every other item, the collapsed state is set to the
     * same flag as legend visibility.
     */
    private void applyLegendDisplay(boolean legendDisplayStatus) {
        DataSetList dataSetList = getDesktop().getDataSetList();
        DataSetItem dataItem;
        for (int i = 0; i < dataSetList.size(); i++) {
            try {
                dataItem = dataSetList.get(i);
                I_DataSet dataSet = dataItem.getDataSet();
                boolean isPointDataSet = ResourceUtils.isPointCloudDataSet(dataSet);
                if(isPointDataSet){
                    continue;
                }
                dataItem.setCollapsed(legendDisplayStatus);
                dataItem.setLegendDisplayVisible(legendDisplayStatus);
            } catch (Exception e) {
                Message.printError("ActionCenter", e, "Error while setting legend display");
            }
        }
    }

    protected final void setVisibleAllDataSets(boolean visibleSelection) {
        DataSetList dataSetList = getDesktop().getDataSetList();
        for (int i = 0; i < dataSetList.size(); i++) {
            DataSetItem dataItem;
            // Each item is handled on its own, so one failing item does not stop the others from
            // being shown or hidden.
            try {
                dataItem = dataSetList.get(i);
                dataItem.setVisible(visibleSelection);
            } catch (Exception e) {
                Message.printError("ActionCenter", e, "Error while set all datasets visible or invisible");
            }
        }
    }

    @Override
    public final void processEvent(Object source, int eventId, Object[] p) throws Exception {
        // Only event id 1 is handled: it switches the active viewport function to pan. Any other
        // id is ignored.
        switch (eventId) {
            case 1: {
                viewportFunctionManager.setActiveFunction(
                        getDesktop().getStandardFunctionGroup().getPanFunction());
                break;
            }
        }
    }

    @Override
    public void openedDataSet(I_DataSet dataSet) {
        if (ResourceUtils.isPointCloudDataSet(dataSet)) {
            // A failed clip distance check is only logged. update() still runs, so the dataset
            // stays open.
            try {
                PointCloudStyle.checkClipDistance(dataSet, dataSet.getLegend());
            } catch (Exception e) {
                Message.printError("ActionCenter", e, "Error while check the distance of the point cloud dataset.");
            }
        }
        update();
    }

    @Override
    public void closingDataSet(I_DataSet dataSet) {
    }

    @Override
    public void closedDataSet(String name) {
        update();
    }

    @Override
    public void copiedDataSet(I_DataSet oldDataSet, I_DataSet newDataSet) {
    }

    @Override
    public void changedDataSet(I_DataSet I_DataSet) {
        // The changed dataset passed in is not used. The edit action follows whether the currently
        // selected dataset has changes, and nothing happens when there is no selection or the
        // action does not exist.
        I_DataSet current = getSelectedDataSet();

        if (current != null && editDataSetAction != null) {
            editDataSetAction.setEnabled(current.hasChanged());
        }
    }

    @Override
    public void modifiedChanges(UndoManager undoManager) {
        update();
    }

    @Override
    public void undoneChange(UndoManager undoManager) {
        update();
    }

    @Override
    public void redoneChange(UndoManager undoManager) {
        update();
    }

    @Override
    public boolean buttonPressed(ButtonWindow window, int index) {
        // Only presses from the move-to-coordinate window are handled. Presses from any other
        // window are ignored.
        if (window == moveToCoordinateWindow.getContent()) {
            //This is the move to coordinate panel window
            if (index == 0) {
                Coordinate coord = moveToCoordinatePanel.getViewportCoordinate();
                I_ViewportComponent viewportComponent = mainModule.getViewModule().getViewportComponent();
                I_Viewport viewport = viewportComponent.getViewport();
                ViewDefinition viewDefinition = viewport.getViewDefinition();
                viewDefinition.setPointSystemArea(coord.getX(), coord.getY(),
                        viewDefinition.getScale(), viewDefinition.getOrientation());
                // The edited view definition is passed back to the viewport so the new position
                // takes effect.
                viewport.setViewDefinition(viewDefinition);
            }
            moveToCoordinateWindow.getWindow().setVisible(false);
        }
        // Always returns false, whichever button was pressed.
        return false;
    }

    public QueryBuilderWindow getQueryBuilder() {
        // createQueryBuilder() runs on every call before the field is returned.
        createQueryBuilder();
        return queryBuilderWindow;
    }
    public ModuleStarter getExtractAreaModule(){
        createExtractAreaModule();
        return moduleStarter;
    }

    @Override
    public void viewportPostRender(I_Viewport viewport) {

    }

    @Override
    public void viewportPreRender(I_Viewport viewport) {

    }

    public ToolAction getExit(){
        return exitAction;
    }
    public ToolAction getLogout(){return logoutAction;}
    public ToolAction getSaveWindowPositions(){
        return fenceAction;
    }
    public ToolAction getLoadWindowPositions(){
        return loadDesktopPositions;
    }

}
