/*
 * Creates, enables and dispatches the desktop application's commands. It builds one ToolAction for
 * each menu, toolbar and popup command and registers them with the keyboard manager. Each trigger
 * arrives in actionPerformed, which matches the action by identity and calls into MainModule,
 * ViewModule, the workspace or a window or wizard built on first use. The update method recomputes
 * every action's enabled state from the selected dataset, the product flags and the viewport;
 * dataset, undo and selection callbacks run it again. The constructor only builds actions, so
 * initialize must run before anything else, because it stores the module, the function managers
 * and the data set editor that most methods use.
 */
package com.torvibex.app.torvibex.application;
import com.torvibex.app.framework.workspace.DefaultPreferencePanel;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.framework.workspace.SideBarArea;
import com.torvibex.app.torvibex.preferencepanel.PreferencesView;
import com.torvibex.app.torvibex.preferencepanel.PreferencesWindow;
import com.torvibex.app.torvibex.preferencepanel.UIFPreferenceManager;
import com.torvibex.app.torvibex.sidebar.LibraryResourcesSideBar;
import com.torvibex.app.torvibex.sidebar.LibrarySideBar;
import com.torvibex.app.torvibex.sidebar.TinPanel;
import com.torvibex.app.torvibex.sidebar.ToolsOther;
import com.torvibex.app.torvibex.sidebar.ToolsOtherContext;
import com.torvibex.app.torvibex.sidebar.ToolsSideBar2D;
import com.torvibex.app.torvibex.sidebar.ToolsSideBar3D;
import com.torvibex.app.torvibex.sidebar.ToolsSideBarGL;
import com.torvibex.app.torvibex.tool.clipextract.ModuleStarter;
import com.torvibex.app.torvibex.tool.create.database_connection.DatabaseConnectionWizard;
import com.torvibex.app.torvibex.tool.create.database_resource.DatabaseResourceWizard;
import com.torvibex.app.torvibex.tool.create.web_connection.WebConnectionWizard;
import com.torvibex.app.torvibex.tool.geocode.GeocodeWizard;
import com.torvibex.app.torvibex.tool.image.ConvertImageFormat;
import com.torvibex.app.torvibex.tool.image.ImageBlackList;
import com.torvibex.app.torvibex.tool.image.MakeLegendDisplayImage;
import com.torvibex.app.torvibex.tool.image.MakeMultiresolutionImage;
import com.torvibex.app.torvibex.tool.image.MakeSymbolLibraryImage;
import com.torvibex.app.torvibex.ui.DataSetListToolBar;
import com.torvibex.app.torvibex.ui.DataSetPopup;
import com.torvibex.app.torvibex.ui.MainMenu;
import com.torvibex.app.torvibex.ui.MainToolBar;
import com.torvibex.app.torvibex.ui.MapToolBar;
import com.torvibex.app.torvibex.util.DataFile;
import com.torvibex.app.torvibex.util.DataStore;
import com.torvibex.app.torvibex.util.EventManager;
import com.torvibex.app.torvibex.util.OpenMappingManager;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.render.ScaleRange;
import com.torvibex.orbit.core.render.ViewClip;
import com.torvibex.orbit.core.render.ViewClipBox;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.layer.LayerUseContext;
import com.torvibex.orbit.core.rendergl.util.GLUtils;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverInfo;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.orbitx.c3dtiles.util.MeshUtils;
import com.torvibex.orbitx.interactive.construction.function.ConstructionFunctionGroup;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionGroup;
import com.torvibex.orbitx.interactive.fence.function.FenceFunctionGroup;
import com.torvibex.orbitx.pointcloud.datatype.PointCloudLayerControlPanel;
import com.torvibex.orbitx.pointcloud.datatype.render.PointCloudStyle;
import com.torvibex.orbitx.uif.about.AboutWindow;
import com.torvibex.orbitx.uif.about.InfoPanel;
import com.torvibex.orbitx.uif.about.SplashImagesPanel;
import com.torvibex.orbitx.uif.annotation.function.AnnotationFunctionGroup;
import com.torvibex.orbitx.uif.catalog.manager.CatalogManager;
import com.torvibex.orbitx.uif.crschooser.CRSChooser;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.UIManager;
import com.torvibex.orbitx.uif.dataseteditor.UndoManager;
import com.torvibex.orbitx.uif.dataseteditor.util.RedoFunction;
import com.torvibex.orbitx.uif.dataseteditor.util.UndoFunction;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.datasetlist.container.DataSetListContainer;
import com.torvibex.orbitx.uif.datasetproperties.DataSetPropertiesMainPanel;
import com.torvibex.orbitx.uif.datasetproperties.DataSetPropertiesModus;
import com.torvibex.orbitx.uif.datasetproperties.DataSetPropertiesView;
import com.torvibex.orbitx.uif.datasetproperties.create.CreateWizard;
import com.torvibex.orbitx.uif.datasetproperties.create.symbol.SymbolWizard;
import com.torvibex.orbitx.uif.mapping.AssetInventoryManager;
import com.torvibex.orbitx.uif.mapping.MappingManager;
import com.torvibex.orbitx.uif.objectfinder.ObjectFinder;
import com.torvibex.orbitx.uif.objectfinder.ObjectFinderWindow;
import com.torvibex.orbitx.uif.objectinspector.ObjectInspector;
import com.torvibex.orbitx.uif.objectinspector.ObjectInspectorOptions;
import com.torvibex.orbitx.uif.querybuilder.QueryBuilderWindow;
import com.torvibex.orbitx.uif.resourcebrowser.ResourceBrowser;
import com.torvibex.orbitx.uif.resourcebrowser.ResourceBrowserRegistry;
import com.torvibex.orbitx.uif.resourcebrowser.ResourceBrowserSidePanel;
import com.torvibex.orbitx.uif.resourcebrowser.ResourceBrowserWindow;
import com.torvibex.orbitx.uif.resourcebrowser.browser.BrowserSidePanel;
import com.torvibex.orbitx.uif.resourcebrowser.node.server.ServerConnectionList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceFilter;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocationList;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.util.ButtonWindow;
import com.torvibex.orbitx.uif.util.ComponentWindow;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.InputDialog;
import com.torvibex.orbitx.uif.util.MoveToCoordinatePanel;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.UserLevel;
import com.torvibex.orbitx.uif.util.WindowPlacementManager;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.action.NavigationActions;
import com.torvibex.orbitx.uif.viewer.clip.ISliceViewExport;
import com.torvibex.orbitx.uif.viewer.clip.SliceView;
import com.torvibex.orbitx.uif.viewer.cursor.ViewCursorPosition;
import com.torvibex.orbitx.uif.viewer.functions.PanFunction3D;
import com.torvibex.orbitx.uif.viewer.functions.SelectFunction3D;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.BackgroundColorFunction;
import com.torvibex.orbitx.uif.viewport.standard.CopyViewFunction;
import com.torvibex.orbitx.uif.viewport.standard.ExportViewFunction;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;
import com.torvibex.tool.Angles;
import com.torvibex.tool.Components;
import com.torvibex.tool.Files;
import com.torvibex.tool.Strings;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.document.Document;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.wizard2.WizardDialog;
import com.torvibex.tool.wizard2.tree.WizardGroup;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * One instance collects several callbacks: dataset open, close and change events, viewport render
 * hooks, undo manager changes, event manager events, button window presses and slice view exports.
 * Most of them end in update or in a specific branch of actionPerformed, so action states and side
 * panels stay in step with the data set list.
 */
public final class ActionCenter implements ToolsOtherContext, EventManager.Listener, LayerUseContext, I_DataSetListener, ViewportListener,
        DataSetEditor.Holder, UndoManager.Listener, DataSetPropertiesView.Listener,
        ButtonWindow.ButtonListener, ISliceViewExport, ToolAction.Listener {

    /**
     * Set once by initialize. Nearly every method reaches the frame, the view module, the
     * workspace and the preferences through it, so an instance that was only constructed cannot
     * serve any of them.
     */
    private MainModule mainModule;
    /**
     * The desktop's main viewport function manager, taken in initialize. registerKeyboardAction
     * adds shortcuts to its keyboard manager, the data set editor is built on it, undo and redo
     * actions are looked up in it, and processEvent activates the pan function through it.
     */
    private ViewportFunctionManager viewportFunctionManager;
    /**
     * Looked up by the name "StandardFunctionGroup" and cast in initialize. doActivateSelect and
     * the data set editor's UI manager use this cached instance, while actionPerformed,
     * doActivatePan and processEvent ask the desktop for its group again.
     */
    private StandardFunctionGroup standardFunctionGroup;

    /**
     * Every ToolAction below is created with this instance as listener, so every trigger comes
     * back to actionPerformed, where the branch is chosen by reference comparison. The command id
     * passed at creation and the matching branch show what each action does.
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

    /**
     * Created with the id action.open.ocr. actionPerformed opens a new data source through the
     * view module, and update enables it unconditionally.
     */
    private ToolAction enabledAlwaysAction;

    /**
     * Runs openExistingDataSource on the view module. update enables it only while the orbit
     * client holds at least one dataset.
     */
    private ToolAction existingDataSetAction;
    /**
     * Not created in the constructor. getDataSetEditor copies the actions of the edit group's undo
     * and redo functions into this field and redoAction, so both stay null until the editor
     * exists. update then sets their enabled state from the sizes of the undo and redo lists.
     */
    private ToolAction undoAction;
    private ToolAction redoAction;
    /**
     * The print action, created last in the constructor. Its actionPerformed branch prints the
     * view module's layout component.
     */
    private ToolAction exportAction2;
    private ToolAction printSeries;
    private ToolAction findObjectAction;
    private ToolAction advancedToolsAction;
    private ToolAction preferences;
    private ToolAction showStartUpConfiguration;
    private ToolAction magnify;
    private ToolAction toggleDataSetList;

    /**
     * New resource and connection wizards. update enables all four only when both p_a and p_s are
     * true. Each one opens a WizardDialog that is built on its first trigger and reused
     * afterwards.
     */
    private ToolAction createDataSetAction;
    private ToolAction newWebConnection;
    private ToolAction databaseResourceAction;
    private ToolAction databaseConnectionAction;
    private ToolAction openDataSet;
    private ToolAction openAndBrowseDataSet;

    /**
     * Tabs of the dataset properties window. Each actionPerformed branch for these checks for an
     * open selected dataset first and shows an error dialog instead of the window when there is
     * none.
     */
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
    private ToolAction constructionAction;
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

    /**
     * Switch the workspace between the 2D, 3D and GL map modes. update enables GL mode only when a
     * GL viewer exists.
     */
    private ToolAction map2dMode;
    private ToolAction map3dMode;
    private ToolAction mapGlMode;

    /**
     * Switches to the print layout. Unlike the map modes it clears the map toolbar's viewport
     * toggle buttons instead of notifying the measure panel.
     */
    private ToolAction layoutMode;

    /**
     * These only write the show or hide state of the data set list into the preferences and save
     * them; they do not touch the workspace themselves.
     */
    private ToolAction dataSetListHide;
    private ToolAction dataSetListShow;

    /**
     * Writes layout mode 1 into the preferences, the same value maximizeMap asks for through
     * setWindowUiLayout, but without the switch back to 0 when that mode is already active.
     */
    private ToolAction fullScreenMapCanvas;

    /**
     * Move another viewer to the point under the last popup menu of the current viewer. The 3D and
     * GL variants act only when the target viewer is free moving; the 2D variant has no such
     * condition.
     */
    private ToolAction centerOnMap2DAction;
    private ToolAction centerOnMap3DAction;
    private ToolAction centerOnMapGLAction;

    /**
     * Hand the coordinate from getCursorCoordinate to OpenMappingManager. That coordinate is null
     * when no viewer, CRS, popup location or cursor position is available.
     */
    private ToolAction openGoogleMaps;
    private ToolAction openOpenStreetMap;
    private ToolAction openGoogleEarth;
    private ToolAction openGoogleEarthPro;

    /**
     * All three close actions share one actionPerformed branch and one enabled state,
     * dataSetCloseable, so they differ only in their label and where they are shown.
     */
    private ToolAction closeDataSet;
    private ToolAction closeMappingRun;
    private ToolAction closeTheme;
    private ToolAction editDataSetAction;
    /**
     * Saves the selected dataset through the view module's saveDataSet. It is also handed to
     * SymbolWizard when that wizard is built.
     */
    private ToolAction mappingAction2;
    private ToolAction exportAction;
    private ToolAction exportTheme;
    /**
     * Saves every dataset and refreshes the list display. update enables it with content editing
     * while any dataset is open.
     */
    private ToolAction dataSetCountAction4;
    private ToolAction closeAllDataSets;

    /**
     * When triggered, clears the view module's selection and runs update again.
     * getToggleLegendDisplayVisible hands this action out.
     */
    private ToolAction clearSelectionAction;
    private ToolAction advancedToolsAction3;
    private ToolAction localAction;
    private ToolAction localAction2;
    /**
     * These three write the selected dataset's scale limits from the current view scale, or clear
     * them, and then save its resource descriptor. update disables all three for datasets inside a
     * mapping project.
     */
    private ToolAction legendAction;
    private ToolAction legendAction2;
    private ToolAction legendAction3;
    /**
     * convertCrsToMapCanvas and reprojectToViewCrsAction both run convertDataSetToViewCRS.
     * convertDataSetToDataSetCrsAction runs convertDataSetToDataSetCRS. All three refresh the
     * properties view afterwards.
     */
    private ToolAction convertCrsToMapCanvas;
    private ToolAction convertDataSetToDataSetCrsAction;
    private ToolAction reprojectToViewCrsAction;

    private ToolAction addDatasetToCatalog;
    private ToolAction openMappingRun;
    private ToolAction openTheme;
    /**
     * Act on the whole list: two show or hide the legend displays, and two make all datasets
     * visible or invisible. update enables the four only with advanced tools while any dataset is
     * open.
     */
    private ToolAction advancedDataAction;
    private ToolAction advancedDataAction2;
    private ToolAction advancedDataAction3;
    private ToolAction advancedDataAction4;
    private ToolAction addDataSetListAction;
    private ToolAction multiDataSetAction;
    private ToolAction renameDataSetListAction;
    /**
     * Reorder the selected item inside the desktop's data set list and refresh the view.
     * moveSelectionUp and moveSelectionDown below only move the selection, and only in solo view.
     */
    private ToolAction moveDataSetFirst;
    private ToolAction moveDataSetBottomAction;
    private ToolAction moveDataSetUp;
    private ToolAction moveDataSetDown;
    private ToolAction moveSelectionUp;
    private ToolAction moveSelectionDown;

    /**
     * Delegates to doActivatePan, which picks the pan function of whichever viewer is active.
     */
    private ToolAction activatePan;
    /**
     * Tool side bar items. All are registered as shortcuts. convertTool, optimizeMeshAction,
     * georeferencePointCloudAction and showStripAttributes are also passed to ToolsOther.setItem
     * to choose a tool page. makeSymbolLibraryImageTool and legendImageAction open their own
     * windows. The rest are only handed out by getters.
     */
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

    /**
     * alwaysEnabledAction, alwaysEnabledAction2, alwaysEnabledAction3, showTools and
     * alwaysEnabledAction4 toggle the workspace side bar between the measure, annotation, library,
     * tools and extensions modes and no mode. update keeps four of them enabled at all times.
     */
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
    /**
     * Opens the document named by the system.localhelp setting, and does nothing when that setting
     * is absent.
     */
    private ToolAction showLocalHelp;

    /**
     * Help menu actions. Each opens a document, a window or a MainModule panel. update disables
     * openSystemPanelAction when running as the orbit client, and enables exactly one of the two
     * startup info actions, chosen by the desktop's import upload flag.
     */
    private ToolAction openSystemPanelAction;
    private ToolAction openWebsiteAction;
    private ToolAction alwaysEnabledAction5;
    private ToolAction showCloudUploadStartupInfo;
    private ToolAction showProductsStartupInfo;
    private ToolAction showLicenseAgreement;
    private ToolAction licenseAction;
    private ToolAction showAbout;
    private ToolAction openLogfile;

    /**
     * maximizeMap and maximizeTabs ask for layouts 1 and 2 through setWindowUiLayout, where asking
     * for the layout that is already active switches back to 0.
     */
    private ToolAction maximizeMap;
    private ToolAction maximizeTabs;
    /**
     * Export or copy the picture of the active viewer. The branch runs the ExportViewFunction or
     * CopyViewFunction of the GL, 3D or 2D function manager, checked in that order.
     */
    private ToolAction exportView;
    private ToolAction copyView;
    /**
     * Zooms the map to the dataset extent. update enables it except for mixed reality meshes
     * outside the GL view, where a dataset name ending in .obj still enables it.
     */
    private ToolAction glViewAction;

    /**
     * Built together with moveToCoordinateWindow on the first move-to request. buttonPressed reads
     * the entered coordinate from it when button 0 is pressed.
     */
    private MoveToCoordinatePanel moveToCoordinatePanel;
    private ComponentWindow moveToCoordinateWindow;

    /**
     * Created inside getDataSetEditor and handed to the desktop. updatePreferences reads its
     * memorize option, so that call needs the editor to have been built.
     */
    private ObjectInspector objectInspector;

    /**
     * Built on first request by showResourceBrowser and handed to the desktop. It is left null
     * after a failed build, so the next request tries again.
     */
    private ResourceBrowser resourceBrowser;
    private ResourceBrowserWindow resourceBrowserWindow;

    /**
     * Data set properties panel
     */
    private DataSetPropertiesView dataSetPropertiesView;

    /**
     * The PointCloud panel
     */
    private PointCloudLayerControlPanel pointCloudLayerControlPanel;

    /**
     * The Tin Panel
     */
    private TinPanel tinPanel;

    /*Data set properties window*/
    private ComponentWindow dataSetPropertiesWindow;
    /**
     * Tools
     */
    private ToolsOther toolsOther;
    /**
     * Created together with toolsOther by initToolsSideBars. Each of the three view-specific bars
     * is built around the same ToolsOther instance.
     */
    private ToolsSideBar2D toolsSideBar2D;
    private ToolsSideBar3D toolsSideBar3D;
    private ToolsSideBarGL toolsSideBarGL;
    /**
     * Library
     */
    private LibrarySideBar librarySideBar;

    /*About dialog window*/
    private AboutWindow aboutWindow;

    /**
     * Object finder
     */
    private ObjectFinder objectFinder;

    /**
     * Created together with objectFinder by getObjectFinder. The find action shows this window
     * after that call, so the field is set by then.
     */
    private ObjectFinderWindow objectFinderWindow;
    /**
     * Created once by createQueryBuilder with its own ObjectFinder, which writes to a QueryResults
     * list instead of the FindResults list used by the find window.
     */
    private QueryBuilderWindow queryBuilderWindow;

    /*Preferences window*/
    private PreferencesWindow preferencesWindow;

    /**
     * Cleared by initialize and set by the first getPreferencesWindow call that asks to show the
     * window. Nothing in this class clears it again, so only that first call centres the
     * preferences window on the frame.
     */
    private boolean busy;

    /**
     * Built once by getDataSetEditor and also stored in the desktop. showDataSetProperties makes
     * sure it exists before the properties view builds its window formulas.
     */
    private DataSetEditor dataSetEditor;
    /**
     * Starter of the clip extract module, created on demand by createExtractAreaModule and
     * returned by getExtractAreaModule.
     */
    private ModuleStarter moduleStarter;
    /**
     * Registry of the resource browser
     */
    private ResourceBrowserRegistry resourceBrowserRegistry;

    /*Symbol dataset wizard dialog*/
    private WizardDialog<SymbolWizard> symbolWizard;

    /*Create dataset wizard dialog*/
    private WizardDialog<CreateWizard> createWizard;

    /*Web connection wizard dialog*/
    private WizardDialog<WebConnectionWizard> webConnectionWizard;

    /*Database resource wizard dialog*/
    private WizardDialog<DatabaseResourceWizard> databaseResourceWizard;

    /*Database connection wizard dialog*/
    private WizardDialog<DatabaseConnectionWizard> databaseConnectionWizard;

    /*Geocode wizard dialog*/
    private WizardDialog<GeocodeWizard> geocodeWizardDialog;

    /**
     * Menus and toolbars. Each is created from the application on the first call of its getter,
     * except dataSetPopup, which initialize creates.
     */
    private MainMenu mainMenu;
    private MainToolBar mainToolBar;
    private DataSetListToolBar dataSetListToolBar;
    private MapToolBar mapToolBar;
    /**
     * Created in initialize. The map and layout mode branches clear its popup before switching
     * modes, and they check for null first.
     */
    private DataSetPopup dataSetPopup;

    /**
     * Image tool panels and their windows, created in pairs on first request. Later requests only
     * make the existing window visible again.
     */
    private ConvertImageFormat convertImageFormat;
    private ComponentWindow convertImageFormatWindow;
    private MakeMultiresolutionImage multiresolutionImageMaker;
    private ComponentWindow multiresolutionImageWindow;
    private MakeSymbolLibraryImage symbolLibraryImage;
    private ComponentWindow symbolLibraryImageWindow;
    private MakeLegendDisplayImage legendDisplayImage;
    private ComponentWindow legendDisplayImageWindow;

    /**
     * Apart from undo and redo, which getDataSetEditor supplies, every ToolAction field is created
     * here with this instance as listener. Nothing else is set, so the instance cannot be used
     * until initialize has stored the module and managers.
     */
    ActionCenter() {
        //Toolbar
        alwaysEnabledAction = ToolActionFactory.create("", "torvibex.toolbar.measure", "", "", (Icon) null, this);
        alwaysEnabledAction2 = ToolActionFactory.create("", "torvibex.toolbar.annotate", "", "", (Icon) null, this);
        alwaysEnabledAction3 = ToolActionFactory.create("", "torvibex.toolbar.library", "", "", (Icon) null, this);
        showTools = ToolActionFactory.create("", "torvibex.toolbar.tools", "", "", (Icon) null, this);
        inspectorTool = ToolActionFactory.create("", "torvibex.toolbar.inspector", "", "", (Icon) null, this);
        queryTool = ToolActionFactory.create("", "torvibex.toolbar.query", "", "", (Icon) null, this);
        alwaysEnabledAction4 = ToolActionFactory.create("", "torvibex.toolbar.extensions", "", "", (Icon) null, this);
        toggleDataSetList = ToolActionFactory.create("", "action.datasetlist", "Toggle DataSet List", "", (Icon) null, this);
        toggleStatusbar = ToolActionFactory.create("", "action.statusbar", "Toggle Statusbar", "", (Icon) null, this);
        toggleDataSetPanelAction = ToolActionFactory.create("", "torvibex.action.toggleprocedures", "Procedures Statusbar", "", (Icon) null, this);

        configureDataSetList = ToolActionFactory.create("", "torvibex.datasetlist.configure", "Configure List...", "", (Icon) null, this);
        //Workspace
        newWorkspace = ToolActionFactory.create("", "torvibex.workspace.new", "", "", (Icon) null, this);
        openWorkspace = ToolActionFactory.create("", "torvibex.workspace.open", "", "", (Icon) null, this);
        saveWorkspace = ToolActionFactory.create("", "torvibex.workspace.save", "", "", (Icon) null, this);
        saveWorkspaceAs = ToolActionFactory.create("", "torvibex.workspace.saveas", "", "", (Icon) null, this);
        closeWorkspace = ToolActionFactory.create("", "torvibex.workspace.close", "", "", (Icon) null, this);
        //OCR
        enabledAlwaysAction = ToolActionFactory.create("", "action.open.ocr", "Open CRS", "", (Icon) null, this);
        existingDataSetAction = ToolActionFactory.create("", "action.saveas.ocr", "Save As OCR", "", (Icon) null, this);
        printSeries = ToolActionFactory.create("", "action.open.printseries", "Print Series", "", (Icon) null, this);

        //File
        exitAction = ToolActionFactory.create("", "action.exit", "Exit", "", (Icon) null, this);
        logoutAction = ToolActionFactory.create("", "action.logoff", "Logoff", "", "logoff.png", this);
        activatePan = ToolActionFactory.create("", "action.pan", "Pan", "", (Icon) null, this);

        constructionToolbar = ToolActionFactory.create("", "action.show.construction.toolbar", "Constructions...", "", (Icon) null, this);
        constructionAction = ToolActionFactory.create("", "action.show.edit.toolbar", "Edit...", "", (Icon) null, this);

        preferences = ToolActionFactory.create("", "torvibex.menu.preferences", "Preferences", "", (Icon) null, this);
        showStartUpConfiguration = ToolActionFactory.create("", "torvibex.menu.startup_config", "Startup Configuration ...", "", (Icon) null, this);
        fenceAction = ToolActionFactory.create("", "action.desktoppositions.save", "Save Positions...", "", (Icon) null, this);
        loadDesktopPositions = ToolActionFactory.create("", "action.desktoppositions.load", "Load Positions...", "", (Icon) null, this);
        magnify = ToolActionFactory.create("", "action.magnifying", "Magnify", "", (Icon) null, this);

        //View
        enterOrigin = ToolActionFactory.create("", "action.moveto.zoom", "Move To", "", (Icon) null, this);
        enterScale = ToolActionFactory.create("", "action.set.scale", "Set Scale", "", (Icon) null, this);
        defineDataSetCRS = ToolActionFactory.create("", "action.set.crs", "Define Dataset CRS...", "", (Icon) null, this);
        refresh = ToolActionFactory.create("", "action.refresh", "Refresh", "", (Icon) null, this);
        panLeft = ToolActionFactory.create("", "action.pan.left", "Pan Left", "", (Icon) null, this);
        panRight = ToolActionFactory.create("", "action.pan.right", "Pan Right", "", (Icon) null, this);
        panUp = ToolActionFactory.create("", "action.pan.up", "Pan Up", "", (Icon) null, this);
        panDown = ToolActionFactory.create("", "action.pan.down", "Pan Down", "", (Icon) null, this);
        // Uses a shorter factory overload with two ids. Its actionPerformed branch runs the action
        // of the BackgroundColorFunction registered with the desktop's function manager.
        backgroundColor = ToolActionFactory.create("action.background.color", "function.backgroundcolor", this);
        centerOnMap2DAction = ToolActionFactory.create("", "action.open.map2d.here", "Open Map 2D here", "", (Icon) null, this);
        centerOnMap3DAction = ToolActionFactory.create("", "action.open.map3d.here", "Open Map 3D here", "", (Icon) null, this);
        centerOnMapGLAction = ToolActionFactory.create("", "action.open.mapgl.here", "Open Map 3D (GL) here", "", (Icon) null, this);
        openGoogleMaps = ToolActionFactory.create("", "action.open.google_maps.here", "Open Google Maps", "", (Icon) null, this);
        openOpenStreetMap = ToolActionFactory.create("", "action.open.openstreetmap.here", "Open OpenStreetMap", "", (Icon) null, this);
        openGoogleEarth = ToolActionFactory.create("", "action.open.google_earth.here", "Open Google Earth", "", (Icon) null, this);
        openGoogleEarthPro = ToolActionFactory.create("", "action.open.google_earth_pro.here", "Open Google Earth Pro", "", (Icon) null, this);
        dataSetListHide = ToolActionFactory.create("", "torvibex.action.datasetlist.hide", "DataSetList Hide", "", (Icon) null, this);
        dataSetListShow = ToolActionFactory.create("", "torvibex.action.datasetlist.show", "DataSetList Show", "", (Icon) null, this);
        fullScreenMapCanvas = ToolActionFactory.create("", "torvibex.action.mapvancas.screen.full", "Mapcanvas Full Screen", "", (Icon) null, this);
        maximizeMap = ToolActionFactory.create("", "torvibex.action.maximizemap", "Maximize map", "", (Icon) null, this);
        maximizeTabs = ToolActionFactory.create("", "torvibex.action.maximizetabs", "Maximize tabs", "", (Icon) null, this);

        exportView = ToolActionFactory.create("", "torvibex.action.export_view", "Export view as image", "", (Icon) null, this);
        copyView = ToolActionFactory.create("", "torvibex.action.copy_view", "Copy view to clipboard", "", (Icon) null, this);
        glViewAction = ToolActionFactory.create("", "torvibex.action.zoom_to_dataset_extent",
                "Zoom to Dataset extent", "Zoom the map to Dataset extent", (Icon) null, this);

        // The four map mode actions share the "torvibex.action.mapmode." id prefix. The layout
        // mode uses the suffix "print", not "layout", so anything matching on that id must use
        // "print".
        map2dMode = ToolActionFactory.create("", "torvibex.action.mapmode.map2d", "Map 2D", "", (Icon) null, this);
        map3dMode = ToolActionFactory.create("", "torvibex.action.mapmode.map3d", "Map 3D", "", (Icon) null, this);
        mapGlMode = ToolActionFactory.create("", "torvibex.action.mapmode.mapgl", "Map 3D (GL)", "", (Icon) null, this);
        layoutMode = ToolActionFactory.create("", "torvibex.action.mapmode.print", "Layout", "", (Icon) null, this);

        //Data
        createDataSetAction = ToolActionFactory.create("", "action.new.dataset", "New vector file resource...", "", (Icon) null, this);
        newWebConnection = ToolActionFactory.create("", "action.new.webconnection", "New web resource connection...", "", (Icon) null, this);
        databaseResourceAction = ToolActionFactory.create("", "action.new.databaseresource", "New vector database resource...", "", (Icon) null, this);
        databaseConnectionAction = ToolActionFactory.create("", "action.new.databaseconnection", "New vector database resource connection...", "", (Icon) null, this);
        openDataSet = ToolActionFactory.create("", "action.open.dataset", "Open Dataset", "", (Icon) null, this);

        openAndBrowseDataSet = ToolActionFactory.create("", "action.open_browse.dataset", "Open Local Reference Resource", "", (Icon) null, this);
        closeDataSet = ToolActionFactory.create("", "action.close.dataset", "Close Dataset", "Remove active dataset from dataset list and workspace", (Icon) null, this);
        closeMappingRun = ToolActionFactory.create("", "action.close.run", "Close Mapping Resource", "Remove active mapping run from dataset list and workspace", (Icon) null, this);
        closeTheme = ToolActionFactory.create("", "action.close.theme", "Close Theme", "Remove active theme from dataset list and workspace", (Icon) null, this);
        editDataSetAction = ToolActionFactory.create("", "action.save.dataset", "Save", "", (Icon) null, this);
        mappingAction2 = ToolActionFactory.create("", "action.saveas.dataset", "Save As...", "", (Icon) null, this);
        exportAction = ToolActionFactory.create("", "torvibex.action.exportdataset", "Export Dataset", "Export this dataset to new file, different storage format", (Icon) null, this);
        exportTheme = ToolActionFactory.create("", "torvibex.action.exporttheme", "Export Theme", "Export this theme via procedure", (Icon) null, this);

        dataSetCountAction4 = ToolActionFactory.create("", "torvibex.action.alldatasets.save", "Save All", "", (Icon) null, this);
        closeAllDataSets = ToolActionFactory.create("", "action.alldatasets.close", "Close All", "", (Icon) null, this);
        advancedDataAction = ToolActionFactory.create("", "action.alldatasets.showlegend", "Show Legend Displays", "", (Icon) null, this);
        advancedDataAction2 = ToolActionFactory.create("", "action.alldatasets.hidelegend", "Hide Legend Displays", "", (Icon) null, this);
        advancedDataAction3 = ToolActionFactory.create("", "action.alldatasets.visible", "Set All Visible", "", (Icon) null, this);
        advancedDataAction4 = ToolActionFactory.create("", "action.alldatasets.invisible", "Set All Invisible", "", (Icon) null, this);
        autoFolding = ToolActionFactory.create("", "torvibex.datasetlist.autofold", "Auto Folding", "", (Icon) null, this);
        showMapOverlays = ToolActionFactory.create("", "torvibex.map.showoverlays", "Show Overlays", "", (Icon) null, this);
        addDataSetListAction = ToolActionFactory.create("", "action.datasetlist.add", "Add List", "", (Icon) null, this);
        multiDataSetAction = ToolActionFactory.create("", "action.datasetlist.remove", "Remove List", "", (Icon) null, this);
        renameDataSetListAction = ToolActionFactory.create("", "action.datasetlist.rename", "Rename List", "", (Icon) null, this);

        //Dataset properties
        dataSetSelectedAction = ToolActionFactory.create("", "datasetproperties.category.properties", "Dataset Properties", "", (Icon) null, this);
        dataSetPermissionAction = ToolActionFactory.create("", "datasetproperties.item.legend_labeling", "Labels", "", (Icon) null, this);
        chartsProperties = ToolActionFactory.create("", "datasetproperties.item.legend_charts", "Charts", "", (Icon) null, this);
        dataSetSelectedAction2 = ToolActionFactory.create("", "datasetproperties.item.general", "Inspect", "", (Icon) null, this);
        dataSetSelectedAction3 = ToolActionFactory.create("", "datasetproperties.item.metadata", "Metadata", "", "datasetprops_dsp_metadata.png", this);
        attributeTableProperties = ToolActionFactory.create("", "datasetproperties.item.tableview", "Attribute Table", "", (Icon) null, this);
        localDataSetAction = ToolActionFactory.create("", "datasetproperties.item.structure", "Structure", "", (Icon) null, this);

        dataSetPermissionAction3 = ToolActionFactory.create("", "datasetproperties.category.legend", "Legend", "", (Icon) null, this);

        moveDataSetFirst = ToolActionFactory.create("", "menu.dataset.move.first", "Move First", "", (Icon) null, this);
        moveDataSetBottomAction = ToolActionFactory.create("", "menu.dataset.move.last", "Move Last", "", (Icon) null, this);
        moveDataSetUp = ToolActionFactory.create("", "menu.dataset.move.up", "", "Move Up", (Icon) null, this);
        moveDataSetDown = ToolActionFactory.create("", "menu.dataset.move.down", "Move Down", "", (Icon) null, this);
        moveSelectionUp = ToolActionFactory.create("", "menu.dataset.moveselection.up", "Move Selection Up", "", (Icon) null, this);
        moveSelectionDown = ToolActionFactory.create("", "menu.dataset.moveselection.down", "Move Selection Down", "", (Icon) null, this);
        clearSelectionAction = ToolActionFactory.create("", "action.legend.display", "Show Legend Display", "", (Icon) null, this);
        advancedToolsAction3 = ToolActionFactory.create("", "action.useinoverview", "Show in Overview", "", (Icon) null, this);
        localAction = ToolActionFactory.create("", "action.use.soloview", "Soloview", "", (Icon) null, this);
        localAction2 = ToolActionFactory.create("", "action.use.solosafe", "Solo Safe", "", (Icon) null, this);
        legendAction = ToolActionFactory.create("", "action.set.largest", "Set as Largest", "", (Icon) null, this);
        legendAction2 = ToolActionFactory.create("", "action.set.smallest", "Set as Smallest", "", (Icon) null, this);
        legendAction3 = ToolActionFactory.create("", "action.remove.limits", "Remove Limits", "", (Icon) null, this);
        convertCrsToMapCanvas = ToolActionFactory.create("", "torvibex.dataset.crs.mapcanvas", "Convert Dataset CRS to MapCanvas CRS", "", (Icon) null, this);
        convertDataSetToDataSetCrsAction = ToolActionFactory.create("", "torvibex.dataset.crs.dataset", "Convert Dataset CRS", "", (Icon) null, this);
        reprojectToViewCrsAction = ToolActionFactory.create("", "torvibex.dataset.setquery", "Set Query...", "", (Icon) null, this);
        addDatasetToCatalog = ToolActionFactory.create("", "torvibex.add.to.catalog", "Add Dataset to Catalog", "Add dataset to the catalog extension", (Icon) null, this);
        openMappingRun = ToolActionFactory.create("", "torvibex.open.mapping.run", "Open Mapping Resource", "Open the mapping run procedures", (Icon) null, this);
        openTheme = ToolActionFactory.create("", "torvibex.open.theme", "Open Theme", "Open the theme procedures", (Icon) null, this);

        //Extensions
        findObjectAction = ToolActionFactory.create("", "action.findobjects", "Find Objects...", "", (Icon) null, this);
        advancedToolsAction2 = ToolActionFactory.create("", "action.importgeocode", "Import And Geocode...", "", (Icon) null, this);
        newSymbolDataset = ToolActionFactory.create("", "action.prepareforsymbols", "New Symbol Dataset...", "", (Icon) null, this);
        advancedToolsAction = ToolActionFactory.create("", "action.query", "Query Objects...", "", (Icon) null, this);
        annotationToolbar = ToolActionFactory.create("", "action.show.annotation.toolbar", "Annotation Toolbar...", "", (Icon) null, this);
        circleToolbar = ToolActionFactory.create("", "action.show.circle.toolbar", "Circle Toolbar...", "", (Icon) null, this);
        fenceToolbar = ToolActionFactory.create("", "action.show.fence.toolbar", "Draw Fence...", "", (Icon) null, this);

        //Tools
        convertTool = ToolActionFactory.create("", "torvibex.tool.convert", "Convert", "", (Icon) null, this);
        optimizeMeshAction = ToolActionFactory.create("", "torvibex.tool.optimize", "Optimize", "", (Icon) null, this);
        georeferencePointCloudAction = ToolActionFactory.create("", "torvibex.tool.georeference", "Georeference", "", (Icon) null, this);
        makeSymbolLibraryImageTool = ToolActionFactory.create("", "torvibex.tool.makesymbollibraryimage", "", "", (Icon) null, this);
        legendImageAction = ToolActionFactory.create("", "torvibex.tool.makelegenddisplayimage", "", "", (Icon) null, this);
        mergeDatasetsTool = ToolActionFactory.create("", "torvibex.tool.mergedatasets", "", "", (Icon) null, this);
        showSplitDataSets = ToolActionFactory.create("", "torvibex.tool.splitdatasets", "", "", (Icon) null, this);
        showSpatialJoin = ToolActionFactory.create("", "torvibex.tool.spatialjoin", "Spatial Join", "", (Icon) null, this);
        kernelDensityTool = ToolActionFactory.create("", "torvibex.tool.kernel_density", "Kernel Density", "", (Icon) null, this);
        createDemTool = ToolActionFactory.create("", "torvibex.tool.create_dem", "Create DEM", "", (Icon) null, this);
        createTinTool = ToolActionFactory.create("", "torvibex.tool.create_tin", "Create TIN", "", (Icon) null, this);
        createSegmentsTool = ToolActionFactory.create("", "torvibex.tool.create_segments", "Create Segments", "", (Icon) null, this);
        createTileMapTool = ToolActionFactory.create("", "torvibex.tool.create_tile_map", "Create Tile Map", "", (Icon) null, this);
        contentEditingAction4 = ToolActionFactory.create("", "torvibex.tool.create_buffer", "", "", (Icon) null, this);
        contextScene3dTool = ToolActionFactory.create("", "torvibex.tool.context_scene", "Context Scene 3D Objects", "", (Icon) null, this);
        convert2dTo3dTool = ToolActionFactory.create("", "torvibex.tool.convert_2d_to_3d", "Convert 2D to 3D", "", (Icon) null, this);
        clusterObjectsTool = ToolActionFactory.create("", "torvibex.tool.cluster_objects", "Cluster Objects", "", (Icon) null, this);
        showStripAttributes = ToolActionFactory.create("", "torvibex.tool.strip_attributes", "Strip Attributes", "", (Icon) null, this);
        createGridTool = ToolActionFactory.create("", "torvibex.tool.grid_datasets", "Create Grid", "", (Icon) null, this);
        createCenterlineTool = ToolActionFactory.create("", "torvibex.tool.create_centerline", "Create Centerline", "", (Icon) null, this);

        showViewing = ToolActionFactory.create("", "torvibex.action.viewing", "Viewing", "", (Icon) null, this);

        //Help
        showLocalHelp = ToolActionFactory.create("", "torvibex.action.showlocalhelp", "Help", "", Start.getToolbarIcon(), this);
        openSystemPanelAction = ToolActionFactory.create("", "torvibex.action.showlicense", "License Manager...", "", (Icon) null, this);
        openWebsiteAction = ToolActionFactory.create("", "torvibex.action.website.frontpage", "Example Mapping Company ...", "", (Icon) null, this);
        alwaysEnabledAction5 = ToolActionFactory.create("", "torvibex.action.website.help", "Online Help ...", "", (Icon) null, this);
        showCloudUploadStartupInfo = ToolActionFactory.create("", "torvibex.action.cloud_upload.startup_info", "Startup Information ...", "", (Icon) null, this);
        showProductsStartupInfo = ToolActionFactory.create("", "torvibex.action.products.startup_info", "Startup Information ...", "", (Icon) null, this);
        showLicenseAgreement = ToolActionFactory.create("", "torvibex.action.eula", "License Agreement ...", "", (Icon) null, this);
        licenseAction = ToolActionFactory.create("", "torvibex.action.license_legal", "3rd Party License Doc ...", "", (Icon) null, this);
        showAbout = ToolActionFactory.create("", "torvibex.action.about", "About ...", "", (Icon) null, this);
        openLogfile = ToolActionFactory.create("", "torvibex.action.open_logfile", "Open Logfile ...", "", (Icon) null, this);

        exportAction2 = ToolActionFactory.create("", "action.print", "Print", "", (Icon) null, this);
    }

    /**
     * Must run once after the constructor. The steps are: store the module, resolve the function
     * managers, register shortcuts, sync the panels and build the data set editor, create the
     * popup, subscribe to events, fire event 1 so processEvent activates pan, build the library
     * side bar, and register for slice view exports. busy is reset so that the next request to
     * show the preferences centres the window.
     */
    protected final void initialize(MainModule mainModule) {
        this.mainModule = mainModule;
        this.busy = false;
        this.viewportFunctionManager = getDesktop().getViewportFunctionManager();
        // The cast assumes the group registered under this name is a StandardFunctionGroup. Any
        // other type throws a ClassCastException out of initialize before any shortcut is
        // registered.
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
            registerKeyboardAction(this.constructionToolbar);
            registerKeyboardAction(this.constructionAction);
            registerKeyboardAction(this.preferences);
            registerKeyboardAction(this.showStartUpConfiguration);
            registerKeyboardAction(this.fenceAction);
            registerKeyboardAction(this.loadDesktopPositions);
            registerKeyboardAction(this.magnify);
            registerKeyboardAction(this.enterOrigin);
            registerKeyboardAction(this.enterScale);
            registerKeyboardAction(this.defineDataSetCRS);
            registerKeyboardAction(this.refresh);
            registerKeyboardAction(this.panLeft);
            registerKeyboardAction(this.panRight);
            registerKeyboardAction(this.panUp);
            registerKeyboardAction(this.panDown);
            registerKeyboardAction(this.backgroundColor);
            registerKeyboardAction(this.centerOnMap2DAction);
            registerKeyboardAction(this.centerOnMap3DAction);
            registerKeyboardAction(this.centerOnMapGLAction);
            registerKeyboardAction(this.openGoogleMaps);
            registerKeyboardAction(this.openOpenStreetMap);
            registerKeyboardAction(this.openGoogleEarth);
            registerKeyboardAction(this.openGoogleEarthPro);
            registerKeyboardAction(this.dataSetListHide);
            registerKeyboardAction(this.dataSetListShow);
            registerKeyboardAction(this.fullScreenMapCanvas);
            registerKeyboardAction(this.maximizeMap);
            registerKeyboardAction(this.maximizeTabs);
            registerKeyboardAction(this.exportView);
            registerKeyboardAction(this.copyView);
            registerKeyboardAction(this.glViewAction);
            registerKeyboardAction(this.map2dMode);
            registerKeyboardAction(this.map3dMode);
            registerKeyboardAction(this.mapGlMode);
            registerKeyboardAction(this.layoutMode);
            registerKeyboardAction(this.createDataSetAction);
            registerKeyboardAction(this.newWebConnection);
            registerKeyboardAction(this.databaseResourceAction);
            registerKeyboardAction(this.databaseConnectionAction);
            registerKeyboardAction(this.openDataSet);
            registerKeyboardAction(this.openAndBrowseDataSet);
            registerKeyboardAction(this.closeDataSet);
            registerKeyboardAction(this.closeMappingRun);
            registerKeyboardAction(this.closeTheme);
            registerKeyboardAction(this.editDataSetAction);
            registerKeyboardAction(this.mappingAction2);
            registerKeyboardAction(this.exportAction);
            registerKeyboardAction(this.exportTheme);
            registerKeyboardAction(this.dataSetCountAction4);
            registerKeyboardAction(this.closeAllDataSets);
            registerKeyboardAction(this.advancedDataAction);
            registerKeyboardAction(this.advancedDataAction2);
            registerKeyboardAction(this.advancedDataAction3);
            registerKeyboardAction(this.advancedDataAction4);
            registerKeyboardAction(this.autoFolding);
            registerKeyboardAction(this.showMapOverlays);
            registerKeyboardAction(this.addDataSetListAction);
            registerKeyboardAction(this.multiDataSetAction);
            registerKeyboardAction(this.renameDataSetListAction);
            registerKeyboardAction(this.dataSetSelectedAction);
            registerKeyboardAction(this.dataSetPermissionAction);
            registerKeyboardAction(this.chartsProperties);
            registerKeyboardAction(this.dataSetSelectedAction2);
            registerKeyboardAction(this.dataSetSelectedAction3);
            registerKeyboardAction(this.attributeTableProperties);
            registerKeyboardAction(this.localDataSetAction);
            registerKeyboardAction(this.dataSetPermissionAction3);
            registerKeyboardAction(this.moveDataSetFirst);
            registerKeyboardAction(this.moveDataSetBottomAction);
            registerKeyboardAction(this.moveDataSetUp);
            registerKeyboardAction(this.moveDataSetDown);
            registerKeyboardAction(this.moveSelectionUp);
            registerKeyboardAction(this.moveSelectionDown);
            registerKeyboardAction(this.clearSelectionAction);
            registerKeyboardAction(this.advancedToolsAction3);
            registerKeyboardAction(this.localAction);
            registerKeyboardAction(this.localAction2);
            registerKeyboardAction(this.legendAction);
            registerKeyboardAction(this.legendAction2);
            registerKeyboardAction(this.legendAction3);
            registerKeyboardAction(this.convertCrsToMapCanvas);
            registerKeyboardAction(this.convertDataSetToDataSetCrsAction);
            registerKeyboardAction(this.reprojectToViewCrsAction);
            registerKeyboardAction(this.addDatasetToCatalog);
            registerKeyboardAction(this.openMappingRun);
            registerKeyboardAction(this.openTheme);
            registerKeyboardAction(this.findObjectAction);
            registerKeyboardAction(this.advancedToolsAction2);
            registerKeyboardAction(this.newSymbolDataset);
            registerKeyboardAction(this.advancedToolsAction);
            registerKeyboardAction(this.annotationToolbar);
            registerKeyboardAction(this.circleToolbar);
            registerKeyboardAction(this.fenceToolbar);
            registerKeyboardAction(this.convertTool);
            registerKeyboardAction(this.optimizeMeshAction);
            registerKeyboardAction(this.georeferencePointCloudAction);
            registerKeyboardAction(this.makeSymbolLibraryImageTool);
            registerKeyboardAction(this.legendImageAction);
            registerKeyboardAction(this.mergeDatasetsTool);
            registerKeyboardAction(this.showSplitDataSets);
            registerKeyboardAction(this.showSpatialJoin);
            registerKeyboardAction(this.kernelDensityTool);
            registerKeyboardAction(this.createDemTool);
            registerKeyboardAction(this.createTinTool);
            registerKeyboardAction(this.createSegmentsTool);
            registerKeyboardAction(this.createTileMapTool);
            registerKeyboardAction(this.contentEditingAction4);
            registerKeyboardAction(this.contextScene3dTool);
            registerKeyboardAction(this.convert2dTo3dTool);
            registerKeyboardAction(this.clusterObjectsTool);
            registerKeyboardAction(this.showStripAttributes);
            registerKeyboardAction(this.createGridTool);
            registerKeyboardAction(this.createCenterlineTool);
            registerKeyboardAction(this.showViewing);
            registerKeyboardAction(this.showLocalHelp);
            registerKeyboardAction(this.openSystemPanelAction);
            registerKeyboardAction(this.openWebsiteAction);
            registerKeyboardAction(this.alwaysEnabledAction5);
            registerKeyboardAction(this.showCloudUploadStartupInfo);
            registerKeyboardAction(this.showProductsStartupInfo);
            registerKeyboardAction(this.showLicenseAgreement);
            registerKeyboardAction(this.licenseAction);
            registerKeyboardAction(this.showAbout);
            registerKeyboardAction(this.openLogfile);
            registerKeyboardAction(this.exportAction2);

            // Adds the two selection moves once more, this time reached through the view module's
            // viewport function manager, in addition to the registration with the desktop's
            // manager above.
            this.mainModule.getViewModule().getViewportFunctionManager().getKeyboardManager()
                    .add(moveSelectionUp);
            this.mainModule.getViewModule().getViewportFunctionManager().getKeyboardManager()
                    .add(moveSelectionDown);

            // Syncs the properties view, point cloud panel and TIN panel with the current
            // selection without running update. getDataSetEditor then builds the editor, which
            // also assigns undoAction and redoAction, the two fields that update reads.
            setSelectedDataSet(false, getSelectedDataSet());
            getDataSetEditor();

        }

        this.dataSetPopup = new DataSetPopup(this.mainModule.getApplication());
        // connect sections to each other
        {
            // add this instance as listener
            EventManager.addListener(this);
            // From here on, dataset open, close and change events reach openedDataSet,
            // closedDataSet and changedDataSet, and the viewport's render callbacks arrive at the
            // two empty render hooks.
            this.mainModule.getViewModule().getOrbitClient().addDataSetListener(this);
            this.mainModule.getViewModule().getViewport().addListener(this);

            // set the modus at the end
            EventManager.fireEvent(this, 1, null);
        }

        {
            // The library side bar is built eagerly here, while the tools side bars wait until
            // something asks for them.
            initLibrarySideBar();
        }
        // Registers this instance as a slice view exporter, so the slice view manager can call
        // exportSliceView and exportParentView.
        getDesktop().getSliceViewManager().addSliceViewExport(this);
    }

    /**
     * All shortcuts go to the keyboard manager of the function manager stored in initialize, so
     * this only works after that field is set.
     */
    private void registerKeyboardAction(ToolAction action) {
        this.viewportFunctionManager.getKeyboardManager().add(action);
    }

    /**
     * Builds the about window once, with a splash images tab and an info tab, sized 800 by 600 and
     * centred on the frame. A runtime failure during the build is logged and not rethrown.
     */
    private void showAboutWindow() {
        if (this.aboutWindow == null) {
            try {
                this.aboutWindow = new AboutWindow(this.mainModule.getFrame());
                // Candidate image names handed to SplashImagesPanel for the splash tab.
                String[] urlImages = new String[]{"splash.jpg", "splash.gif", "splash.png"};
                this.aboutWindow.getAbout().addTab(Settings.getLanguage("torvibex.about.title", "About"),
                        new SplashImagesPanel(urlImages));
                this.aboutWindow.getAbout().addTab(Settings.getLanguage("torvibex.about.info.title", "Info"),
                        new InfoPanel());
                // Initial size only. The showAbout branch resizes the window to 800 by 800 every
                // time it shows it.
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
        // Creates the window once, from the desktop, the preferences action, the 2D snap manager's
        // preferences, the application preferences and the construction group's preferences. The
        // construction group comes from a name lookup on the 2D function manager and is cast.
        if (this.preferencesWindow == null) {
            UIFDesktop desktop = getDesktop();
            ConstructionFunctionGroup constructionGroup = (ConstructionFunctionGroup) desktop
                    .getViewportFunctionManager2D().findFunctionGroup("ConstructionFunctionGroup");

            this.preferencesWindow = new PreferencesWindow(desktop, this.preferences, desktop
                    .getViewportFunctionManager2D().getSnapManager().getPreferences(), getPreferences(),
                    constructionGroup.getPreferences(), this.mainModule.getFrame());
        }
        // With showImmediately true, only the first call centres the window on the frame, because
        // busy stays set afterwards. Making the window visible is left to the caller, as in the
        // preferences branch.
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
        // Getting the popup menu creates the preferences window when needed but neither centres
        // nor shows it.
        return getPreferencesWindow(false).getPopupMenu();
    }

    /**
     * Copies the object inspector's memorize flag into the preferences. It needs objectInspector,
     * which only getDataSetEditor creates.
     */
    protected final void updatePreferences() {
        getPreferences().setObjectInspectorMemorize(this.objectInspector.getOptions().isMemorizeShown());
    }

    /**
     * A null dataset does nothing. The panel is created once for the first dataset and afterwards
     * switched to the named dataset, then shown.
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

    /**
     * A null dataset does nothing. The TIN panel is created once and shown, but the dataset is not
     * passed to it here; only setSelectedDataSet hands it a dataset, and only while the panel is
     * visible.
     */
    private void showTinPanel(I_DataSet dataSet) {
        if (dataSet == null) {
            return;
        }
        if (this.tinPanel == null) {
            this.tinPanel = new TinPanel(getDesktop());
        }
        this.tinPanel.setVisible(true);
    }

    /**
     * Creates the properties view and its window once, with a modus from the current user level,
     * and registers this instance as its listener. Later calls do nothing, so callers choose the
     * tab and set the window visible themselves.
     */
    private void showDataSetProperties() {
        if (this.dataSetPropertiesView == null) {
            UIFDesktop desktop = getDesktop();
            this.dataSetPropertiesView = new DataSetPropertiesView(desktop, new DataSetPropertiesModus(
                    UserLevel.getUserLevel()));
            this.dataSetPropertiesView.addListener(this);
            this.dataSetPropertiesWindow = new ComponentWindow(this.dataSetPropertiesView, "");
            if (this.dataSetEditor == null) {
                this.dataSetEditor = getDataSetEditor();
            }

            this.dataSetPropertiesView
                    .createWindowFormulas(this.dataSetPropertiesWindow.getWindow());

            // The view starts on the selection at the time it is created. Later selection changes
            // reach it through setSelectedDataSet.
            this.dataSetPropertiesView.setSelection(getSelectedDataSet());

            Components.centerOn(this.mainModule.getFrame(), this.dataSetPropertiesWindow.getWindow());
        }
    }

    /**
     * Initialize the ToolsSideBars.
     */
    private void initToolsSideBars() {
        // toolsOther is built first because the three view-specific bars take it as a constructor
        // argument. Each field is created only while null, so the getters can call this on every
        // access.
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
        // Viewport modes are compared as literal strings. Any mode other than the three maps and
        // the print layout yields null, so callers must handle a missing menu.
        String viewportName = this.mainModule.getViewportSwitcher().getViewportMode();
        if (viewportName.equals("viewportMap2d")) {
            return this.toolsSideBar2D.getPopupMenu();
        } else if (viewportName.equals("viewportMap3d")) {
            return this.toolsSideBar3D.getPopupMenu();
        } else if (viewportName.equals("viewportMapGL")) {
            return this.toolsSideBarGL.getPopupMenu();
        } else if (viewportName.equals("viewportPrintLayout")) {
            return this.mainModule.getViewModule().getLayoutComponent().getPopupMenu();
        } else {
            return null;
        }
    }

    /**
     * Initialize the library sidebar.
     */
    private void initLibrarySideBar() {
        // Called from initialize and from getLibrary. The side bar is created only on the first
        // call.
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
        // Both objects are created together when neither exists. Find results go to a desktop
        // object list named FindResults, and the window is centred on the frame once, at creation.
        if (this.objectFinderWindow == null && this.objectFinder == null) {
            UIFDesktop desktop = getDesktop();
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
        // The window is built once with a preferred size of 450 by 600 and centred. Showing it is
        // left to callers such as the advancedToolsAction branch.
        if (this.queryBuilderWindow == null) {
            UIFDesktop desktop = getDesktop();
            ObjectFinder finder = new ObjectFinder(ObjectList.forDesktop("QueryResults", desktop, null,
                    null), this.mainModule.getApplication(), desktop.getSelectedObjectList());
            this.queryBuilderWindow = new QueryBuilderWindow(this.mainModule.getFrame(), this.mainModule
                    .getViewModule().getOrbitClient(), finder);
            this.queryBuilderWindow.getWindow().setPreferredSize(new Dimension(450, 600));
            Components.centerOn(this.mainModule.getFrame(), this.queryBuilderWindow.getWindow());
        }
    }

    /**
     * Create the starter of the clip extract module.
     */
    public final void createExtractAreaModule() {
        // Created once from the application. getExtractAreaModule calls this and returns the
        // result.
        if (moduleStarter == null) {
            moduleStarter = new ModuleStarter(this.mainModule.getApplication());
        }
    }

    /**
     * Returns the properties view without creating it, so the result is null until
     * showDataSetProperties has run. getDataSetPropertiesView creates it instead.
     */
    final DataSetPropertiesView peekDataSetPropertiesView() {
        return dataSetPropertiesView;
    }

    /**
     * Builds a new side panel on each call, filtered to the formats the orbit client's drivers can
     * read, and prepares its browser topic from the panel id. Exceptions from the view module or
     * the panel reach the caller.
     */
    public final ResourceBrowserSidePanel createLibraryResourceBrowser(String id)
            throws Exception {
        ResourceFilter filter = new ResourceFilter(ResourceDriverManager
                .getReadFormats(getOrbitClient().getResourceDriverInfo()));
        // The registry is built once and shared by all library panels
        if (resourceBrowserRegistry == null) {
            // The keys are the library ids the panels are created with. The favourites id appears
            // both as a resource list and as a location list.
            Map<String, ResourceList> resourceLists = new HashMap<>();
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
        // The id picks the browser topic: the server id shows EOS connections, the web id shows
        // WMS, WFS and WMTS connections, and any other id gets the default topic.
        if (id.equals("LIBRARY_RESOURCE_SERVER")) {
            browser.setupServerTopic(new String[]{"EOS"});
        } else if (id.equals("LIBRARY_RESOURCE_WEB")) {
            browser.setupServerTopic(new String[]{"WMS", "WFS", "WMTS"});
        } else {
            browser.setupTopic();
        }
        // init runs after the topic is set up and before the topic node is selected.
        browser.init();
        browser.selectTopicNode();
        return resourceBrowserSidePanel;
    }

    /**
     * Builds the resource browser content with topics in a fixed order: workspace, local files,
     * EOS servers, OGC servers, favourites and recently used; recently used is selected at the
     * end. Its OGC topic offers WMS and WFS, while the web library panel also offers WMTS.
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
        browser.getBrowser().selectRecentlyUsed();
        return browser;
    }

    /**
     * The dialog is created and centred once. Each call starts the wizard again, but showing the
     * dialog is left to the caller.
     */
    private void showGeocodeWizard() {
        if (geocodeWizardDialog == null) {
            GeocodeWizard wizard = new GeocodeWizard(getDesktop());
            geocodeWizardDialog = new WizardDialog<>(mainModule.getFrame(), wizard);
            Components.centerOn(mainModule.getFrame(), geocodeWizardDialog.getWindow());
        }
        geocodeWizardDialog.getWizard().start();
    }

    /**
     * Only acts while no browser exists. With center true the new window is sized to 800 by 600
     * and centred. Any failure is logged and resourceBrowser is reset to null, so
     * getResourceBrowser can return null.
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
     * Each toolbar and menu getter here creates its component from the application on the first
     * call and returns the same instance afterwards.
     */
    public final MainToolBar getMainToolBar() {
        if (mainToolBar == null) {
            mainToolBar = new MainToolBar(mainModule.getApplication());
        }
        return mainToolBar;
    }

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

    /**
     * Returns null when no GL viewer exists. update enables GL mode from this result, and the
     * centring branches check it for null.
     */
    public final Viewer getViewerMapGL() {
        return mainModule.getViewModule().getViewerGL();
    }

    public final MapToolBar getMapToolBar() {
        if (mapToolBar == null) {
            mapToolBar = new MapToolBar(mainModule.getApplication());
        }
        return mapToolBar;
    }

    @Override
    public final ToolsOther getToolsOther() {
        // Each ToolsOtherContext getter builds all four tool objects first, so none of them
        // returns null after the first access.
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
     * Asking for the window also starts the geocode wizard each time.
     */
    public final WizardDialog<GeocodeWizard> getGeocodeWizardWindow() {
        showGeocodeWizard();
        return geocodeWizardDialog;
    }

    /**
     * Creates the browser with a centred window on first request. The result is still null when
     * the build failed.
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
     * True only for an open selected dataset whose description has a non-null CRS. Any exception
     * while asking is logged and treated as false.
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
     * Returns null when nothing is selected or the selected dataset is closed, so callers get
     * either an open dataset or null.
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
     * The creating counterpart of peekDataSetPropertiesView.
     */
    final DataSetPropertiesView getDataSetPropertiesView() {
        showDataSetProperties();
        return dataSetPropertiesView;
    }

    /**
     * Recomputes the enabled state of the actions from one snapshot of the selected dataset, the
     * product flags, the viewport and the main window. An exception is logged and skips the
     * remaining steps, so actions set before it keep their new state.
     */
    public final void update() {
        try {
            final I_DataSet dataSet = getSelectedDataSet();
            // dataSetAvailable counts every dataset the orbit client holds, not just the selected
            // one.
            final boolean dataSetAvailable = (getOrbitClient().getDataSetCount() > 0);
            // mapCanvasActive is true when the view definition has a system area. The navigation,
            // construction and drawing toolbar actions depend on it.
            final boolean mapCanvasActive = mainModule.getViewModule().getViewport().getViewDefinition().hasSystemArea();
            // A list view may only be removed while more than one exists.
            final boolean hasMultipleViews = (mainModule.getViewModule().getDataSetListViewContainer().getLists().length > 1);

            final boolean dataSetOpen = ((dataSet != null) && !dataSet.isClosed());
            final boolean dataSetEditable = (dataSetOpen && dataSet.getDataSetPermissions().isDisplayEditable());
            final boolean localDataSet = (dataSetOpen && dataSet.isLocal());
            final boolean localDataSetChanged = (dataSetOpen && dataSet.hasChanged());
            // The ImageBlackList and ResourceUtils checks below also receive a null dataset when
            // nothing is selected.
            final boolean imgBlackList = ImageBlackList.isImageBlackList(dataSet);

            // p_a, p_s, p_c and p_l hold the MainModule answers for advanced tools, structure
            // editing, content editing and legend editing.
            final boolean p_a = mainModule.productAllowsAdvancedTools();
            final boolean p_s = mainModule.productAllowsStructEditing();
            final boolean p_c = mainModule.productAllowsContentEditing();
            final boolean p_l = mainModule.productAllowsLegendEditing();
            final ViewDefinition viewDefinition = mainModule.getViewModule().getViewport().getViewDefinition();
            final boolean viewHasCrs = (viewDefinition != null && viewDefinition.getCRS() != null);
            final boolean canUseCrs = isCRSDefined();
            final boolean dataSetPointCloud = ResourceUtils.isPointCloudDataSet(dataSet);
            final boolean dataSetTinDem = ResourceUtils.isTinDemDataSet(dataSet);
            final boolean dataSetImage = ResourceUtils.isImageDataSet(dataSet);
            final boolean dataSetCanApplyChanges = ResourceUtils.canApplyChanges(dataSet);
            final boolean dataSetRemote = ResourceUtils.isRemoteResource(dataSet);
            final boolean dataSetMesh = ResourceUtils.isMeshDataSet(dataSet);
            final boolean dataSetMappingMesh = ResourceUtils.isMixedRealityMesh(dataSet);
            // A non-local dataset served from the server the user is logged into cannot be closed;
            // its server location string is compared with the login's. Example: logged in to
            // location L, a remote dataset from L gives dataSetCloseable false, while one from
            // another server keeps true.
            boolean dataSetCloseable = dataSetOpen;
            if (dataSet != null && !localDataSet) {
                if (mainModule.getServerLogin() != null) {
                    if (mainModule.getServerLogin().getServerLocation().equals(dataSet.getDataSetServer().getLocation().getLocation())) {
                        dataSetCloseable = false;
                    }
                }
            }
            // Datasets inside a mapping project never get the three scale limit actions. Other
            // datasets need legend editing, a local dataset, and must not be a mixed reality mesh.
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
            // Logout is only offered while a server login exists.
            final boolean connected = (mainModule.getServerLogin() != null);
            logoutAction.setEnabled(connected);
            constructionToolbar.setEnabled(p_c && mapCanvasActive);
            constructionAction.setEnabled(p_c && mapCanvasActive);
            circleToolbar.setEnabled(p_c && mapCanvasActive);
            annotationToolbar.setEnabled(mapCanvasActive);
            fenceToolbar.setEnabled(mapCanvasActive);
            // Undo and redo need content editing and a non-empty list in the undo manager of the
            // desktop's editor. These lines use undoAction and redoAction, which getDataSetEditor
            // sets.
            undoAction.setEnabled(p_c && (getDesktop().getDataSetEditor().getUndoManager().getUndoList().size() > 0));
            redoAction.setEnabled(p_c && (getDesktop().getDataSetEditor().getUndoManager().getRedoList().size() > 0));
            createDataSetAction.setEnabled(p_a && p_s);
            newWebConnection.setEnabled(p_a && p_s);
            databaseResourceAction.setEnabled(p_a && p_s);
            databaseConnectionAction.setEnabled(p_a && p_s);
            // Save needs content editing and a local dataset with unsaved changes. changedDataSet
            // later refreshes only this action when a dataset changes.
            editDataSetAction.setEnabled(p_c && localDataSet && localDataSetChanged);
            dataSetCountAction4.setEnabled(p_c && dataSetAvailable);
            closeAllDataSets.setEnabled(dataSetAvailable);
            // glViewEnabled stays true except for mixed reality meshes outside the GL view. Even
            // then, a dataset name ending in .obj turns it back on.
            boolean glViewEnabled = true;
            if (dataSetMappingMesh) {
                glViewEnabled = getDesktop().isViewGL();
                if (dataSet != null && Strings.endsWith(dataSet.getDataSetName(), ".obj")) {
                    glViewEnabled = true;
                }
            }
            glViewAction.setEnabled(glViewEnabled);
            // Save As is offered only with advanced tools, for local datasets that are not a point
            // cloud, TIN or DEM, image, mesh or remote resource.
            mappingAction2.setEnabled(!(dataSetPointCloud || dataSetTinDem || dataSetImage || dataSetMesh || dataSetRemote)
                    && p_a && localDataSet);
            // never offered while the print layout is shown
            boolean processAllowed;
            if (mainModule.getMainWindow().isPrintLayoutVisible()) {
                processAllowed = false;
            } else {
                // Export needs advanced tools and a local dataset that is neither TIN or DEM,
                // remote, nor on the image blacklist. A mapping item of the list also needs its
                // file to exist, and a point cloud must be neither an online service dataset nor
                // an unpacked one.
                processAllowed = !dataSetTinDem && !dataSetRemote && p_a && localDataSet && !imgBlackList;
                if (processAllowed && dataSet != null) {
                    final DataSetItem dataSetItem = getDesktop().getDataSetList().find(dataSet.getDataSetName());
                    if (dataSetItem != null && dataSetItem.isMappingItem()) {
                        processAllowed = FileSystem.exists(dataSet.getDataSetName());
                    }
                }
                if (processAllowed && dataSet != null && dataSetPointCloud) {
                    if (MeshUtils.isOnlineServiceDataSet(dataSet)) {
                        processAllowed = false;
                    } else if (MeshUtils.isUnpackedDataSet(dataSet)) {
                        processAllowed = false;
                    }
                }
            }
            exportAction.setEnabled(processAllowed);
            // Theme export is possible only outside the print layout, for a theme item of the data
            // set list, and only when the asset inventory manager can open its export wizard.
            boolean exportThemeEnabled = false;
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
            // A new symbol dataset needs structure editing, a local dataset and an active map
            // canvas.
            newSymbolDataset.setEnabled(p_s && localDataSet && mapCanvasActive);
            dataSetSelectedAction.setEnabled(dataSetOpen);
            dataSetSelectedAction2.setEnabled(dataSetOpen);
            dataSetSelectedAction3.setEnabled(dataSetOpen);
            // The attribute table and legend display actions are withheld from point cloud, TIN or
            // DEM, image and mesh datasets.
            attributeTableProperties.setEnabled(!(dataSetPointCloud || dataSetTinDem || dataSetImage || dataSetMesh) && dataSetOpen);
            localDataSetAction.setEnabled(!dataSetMappingMesh && dataSetOpen);
            advancedToolsAction2.setEnabled(p_a);
            contentEditingAction4.setEnabled(p_c);
            // Labels, charts and legend need the dataset's display-editable permission.
            chartsProperties.setEnabled(dataSetEditable);
            dataSetPermissionAction.setEnabled(dataSetEditable);
            dataSetPermissionAction3.setEnabled(dataSetEditable);
            advancedToolsAction.setEnabled(p_a);
            findObjectAction.setEnabled(true);
            clearSelectionAction.setEnabled(!(dataSetPointCloud || dataSetTinDem || dataSetImage || dataSetMesh) && dataSetOpen);
            localAction.setEnabled(!dataSetMappingMesh && dataSetOpen);
            localAction2.setEnabled(!dataSetMappingMesh && dataSetOpen);
            advancedToolsAction3.setEnabled(p_a && dataSetOpen);
            // Both CRS conversions need a local, non-remote dataset with a defined CRS that
            // accepts changes and is not TIN or DEM, point cloud, image or mesh. Converting to the
            // canvas CRS also needs the view to have a CRS.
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
            // Mapping runs and themes can be opened only while the main window shows no wizard.
            final boolean mappingEditorActive = (mainModule.getMainWindow().getWizard() == null);
            openMappingRun.setEnabled(mappingEditorActive);
            openTheme.setEnabled(mappingEditorActive);

            // Only a local dataset without a mapping type may be added to the catalog. With
            // nothing selected the action stays disabled.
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

            advancedDataAction.setEnabled(p_a && dataSetAvailable);
            advancedDataAction2.setEnabled(p_a && dataSetAvailable);
            advancedDataAction3.setEnabled(p_a && dataSetAvailable);
            advancedDataAction4.setEnabled(p_a && dataSetAvailable);
            saveWorkspace.setEnabled(dataSetAvailable);
            saveWorkspaceAs.setEnabled(dataSetAvailable);
            existingDataSetAction.setEnabled(dataSetAvailable);
            closeWorkspace.setEnabled(dataSetAvailable);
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
            // Map GL mode is enabled exactly when a GL viewer exists.
            mapGlMode.setEnabled(getViewerMapGL() != null);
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
            // The license manager is disabled when running as the orbit client. Exactly one of the
            // two startup info actions is enabled, chosen by the desktop's import upload flag.
            openSystemPanelAction.setEnabled(!mainModule.isOrbitClient());
            alwaysEnabledAction5.setEnabled(true);
            showCloudUploadStartupInfo.setEnabled(getDesktop().isImportUpload());
            showProductsStartupInfo.setEnabled(!getDesktop().isImportUpload());
            licenseAction.setEnabled(Start.getLicenseLegalFile() != null);
            // The last step tells the extensions about the current dataset. It is skipped when any
            // earlier step threw.
            mainModule.getViewModule().refreshDataSetInExtensions();
        } catch (Exception e) {
            Message.printError(getClass().getSimpleName(), e, "Error while update the actions (setEnabled)");
        }
    }

    /**
     * Resyncs the panels with the current selection without recomputing action states.
     */
    public final void setSelectedDataSet() {
        setSelectedDataSet(false, getSelectedDataSet());
    }

    /**
     * With update true the action states are recomputed first. For a dataset, the panel of the
     * other type is hidden, the matching panel is retargeted only if visible, and an existing
     * properties view is pointed at the dataset. With null, the properties window and both panels
     * are hidden. Nothing is created here.
     */
    public final void setSelectedDataSet(final boolean update, final I_DataSet dataSet) {
        if (update) {
            update();
        }

        if (dataSet != null) {
            // Point cloud: the TIN panel is hidden, and the point cloud panel is switched only
            // when it is already showing.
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
                // TIN or DEM: the mirror of the point cloud case, hiding the point cloud panel and
                // retargeting a visible TIN panel.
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
                // Any other dataset type hides both panels.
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
            // No selection hides the properties window but leaves the view set to its last
            // dataset.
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
     * Built once. The editor is bound to the main function manager, stored in the desktop, watched
     * for undo changes and given the parent window, data set list, standard functions and
     * selection manager. It then receives annotation, construction, edit, fence and object
     * inspector function groups. Later calls only return it.
     */
    public final DataSetEditor getDataSetEditor() {
        if (dataSetEditor == null) {
            dataSetEditor = new DataSetEditor(viewportFunctionManager);
            getDesktop().setDataSetEditor(dataSetEditor);
            // Makes modifiedChanges, undoneChange and redoneChange call update.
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
                // The edit, fence and object inspector groups are each added inside catch (Error),
                // so an error from one group is logged and the remaining groups are still added.
                dataSetEditor.getFunctionManager().add(new EditFunctionGroup(dataSetEditor));
            } catch (Error err) {
                Message.printError(this.getClass().getSimpleName(), err, "Error while adding edit function group");
            }

            //fence
            final FenceFunctionGroup fence = new FenceFunctionGroup(dataSetEditor, 0);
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
            // Both lookups use the simple class names of EditFunctionGroup and of the function as
            // ids, on the main function manager rather than on the editor's own function manager.
            this.redoAction = ((RedoFunction) viewportFunctionManager.findFunction(
                    EditFunctionGroup.class.getSimpleName(), RedoFunction.class.getSimpleName())).getAction();
        }
        return dataSetEditor;
    }

    /**
     * Forces the editor to exist, then finds the annotation group by its simple class name in the
     * editor's function manager and casts it.
     */
    public final AnnotationFunctionGroup getAnnotationFunctionGroup() {
        getDataSetEditor();
        return (AnnotationFunctionGroup) dataSetEditor.getFunctionManager().findFunctionGroup(AnnotationFunctionGroup.class.getSimpleName());
    }

    /**
     * Shows the tools side bar or clears the side bar mode, then asks the main window to lay the
     * side bar out again.
     */
    public final void updateSideBarTools(final boolean show) {
        mainModule.getMainWindow().setSideBarMode(show ? "SidebarTools" : null);
        mainModule.getMainWindow().updateSideBar();
    }

    /**
     * Both helpers reset the wizard tree and expand the administration group, then turn the
     * procedure toggles on. They differ only in two flags: rows on and leaves off here, the
     * reverse in expandAdministrationWizardLeaves.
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
     * A null dataset is ignored. Otherwise the dataset name and user name go to the catalog
     * manager, with removeFromFileLib passed on unchanged.
     */
    public final void addDataSetToCatalog(final I_DataSet dataSet, final boolean removeFromFileLib) {
        if (dataSet != null) {
            CatalogManager catalogManager = mainModule.getViewModule().getDesktop().getCatalogManager();
            catalogManager.addResourceToCatalog(dataSet.getDataSetName(),
                    dataSet.getUserName(), removeFromFileLib);
        }
    }

    /**
     * Shows the plugin panel whose internal name matches extension, or no panel when hiding, then
     * sets the side bar mode and lays the side bar out again.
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

    /**
     * Reaction on key events.
     */
    public final void actionPerformed(ToolAction toolAction) {
        // Dispatches on the identity of the triggered action. An exception from any branch is
        // logged and the busy cursor cleared, because several branches set that cursor before work
        // that can throw. The standard function group is fetched up front for the pan branches.
        try {
            StandardFunctionGroup sfg = getDesktop().getStandardFunctionGroup();
            if (toolAction == newWorkspace) {
                mainModule.newWorkspace();
            } else if (toolAction == saveWorkspace) {
                mainModule.saveWorkspace();
            } else if (toolAction == saveWorkspaceAs) {
                mainModule.saveWorkspaceAs();
            } else if (toolAction == openWorkspace) {
                mainModule.openWorkspace();
            } else if (toolAction == enabledAlwaysAction) {
                getViewModule().newDataSource();
            } else if (toolAction == existingDataSetAction) {
                getViewModule().openExistingDataSource();
            } else if (toolAction == closeWorkspace) {
                // Closing the workspace hides an open properties window and clears the detail
                // component, then starts a new workspace.
                if (dataSetPropertiesView != null) {
                    dataSetPropertiesWindow.getWindow().setVisible(false);
                }
                if (getDesktop().getDetailComponent() != null) {
                    getDesktop().getDetailComponent().clear();
                }
                mainModule.newWorkspace();
            } else if (toolAction == createDataSetAction) {
                // Each resource wizard is built once, bound to dataSetSelectedAction, parented to
                // its dialog window and centred. On every trigger it is shown and started again,
                // and update then refreshes the action states. The three branches below follow the
                // same pattern.
                if (createWizard == null) {
                    CreateWizard wizard = new CreateWizard(getOrbitClient(), getViewModule().getDataSetList(), getDesktop(), dataSetSelectedAction);
                    createWizard = new WizardDialog<CreateWizard>(mainModule.getFrame(), wizard);
                    wizard.setParentComponent(createWizard.getWindow());
                    Components.centerOn(mainModule.getFrame(), createWizard.getWindow());
                }
                createWizard.show();

                CreateWizard wizard = createWizard.getWizard();
                wizard.start();

                update();
            } else if (toolAction == newWebConnection) {
                // Same pattern as the vector file wizard, for a web resource connection.
                if (webConnectionWizard == null) {
                    WebConnectionWizard wizard = new WebConnectionWizard(getOrbitClient(), getViewModule().getDataSetList(), getDesktop(), dataSetSelectedAction);
                    webConnectionWizard = new WizardDialog<WebConnectionWizard>(mainModule.getFrame(), wizard);
                    wizard.setParentComponent(webConnectionWizard.getWindow());
                    Components.centerOn(mainModule.getFrame(), webConnectionWizard.getWindow());
                }
                webConnectionWizard.show();

                WebConnectionWizard wizard = webConnectionWizard.getWizard();
                wizard.start();

                update();
            } else if (toolAction == databaseResourceAction) {
                if (databaseResourceWizard == null) {
                    DatabaseResourceWizard wizard = new DatabaseResourceWizard(getOrbitClient(), getViewModule().getDataSetList(), getDesktop(), dataSetSelectedAction);
                    databaseResourceWizard = new WizardDialog<DatabaseResourceWizard>(mainModule.getFrame(), wizard);
                    wizard.setParentComponent(databaseResourceWizard.getWindow());
                    Components.centerOn(mainModule.getFrame(), databaseResourceWizard.getWindow());
                }
                databaseResourceWizard.show();

                DatabaseResourceWizard wizard = databaseResourceWizard.getWizard();
                wizard.start();

                update();
            } else if (toolAction == databaseConnectionAction) {
                if (databaseConnectionWizard == null) {
                    DatabaseConnectionWizard wizard = new DatabaseConnectionWizard(getOrbitClient(), getViewModule().getDataSetList(), getDesktop(), dataSetSelectedAction);
                    databaseConnectionWizard = new WizardDialog<DatabaseConnectionWizard>(mainModule.getFrame(), wizard);
                    wizard.setParentComponent(databaseConnectionWizard.getWindow());
                    Components.centerOn(mainModule.getFrame(), databaseConnectionWizard.getWindow());
                }
                databaseConnectionWizard.show();

                DatabaseConnectionWizard wizard = databaseConnectionWizard.getWizard();
                wizard.start();

                update();
            } else if (toolAction == openDataSet) {
                // Only shows the library dock. The file browser is opened by openAndBrowseDataSet.
                getWorkspace().setVisibility("torvibex_library", true);
            } else if (toolAction == openAndBrowseDataSet) {
                // In the full application the library is switched to its files page, made visible
                // and its toolbar toggle selected. The simplified application skips this and only
                // opens the file browser.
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
                // Toggle: if the side bar already shows the library mode it is cleared, otherwise
                // it is set to library, and the side bar is then laid out again. The tools,
                // extensions, measure and annotation branches below follow the same pattern.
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
                // Shows the object inspector dock; a second trigger does not hide it.
                getWorkspace().setVisibility("torvibex_objectinspector", true);
            } else if (toolAction == configureDataSetList) {
                // Uses the preferences window without showing it and switches its view to the data
                // set list panel.
                PreferencesView prefView = getPreferencesWindow(false).getView();
                prefView.showPanelDataSetList();
            } else if (toolAction == closeDataSet
                    || toolAction == closeMappingRun
                    || toolAction == closeTheme) {
                // A dataset with a mapping type closes the whole run of that type. A theme item
                // closes only when the asset inventory manager allows it. Anything else closes the
                // current dataset. Nothing selected does nothing.
                I_DataSet cds = getSelectedDataSet();
                if (cds != null) {
                    String mappingType = MappingManager.getMappingType(getDesktop(), cds.getDataSetName());
                    if (mappingType != null) {
                        MappingManager mappingManager = getViewModule().getDesktop().getMappingManager();
                        mappingManager.closeRunOfCertainMappingType(mappingType);
                    } else {
                        DataSetItem dsItem = getDesktop().getDataSetList().find(cds);
                        if (dsItem != null && dsItem.isThemeItem()) {
                            AssetInventoryManager assetInventoryManager = getViewModule().getDesktop().getAssetInventoryManager();
                            if (!assetInventoryManager.canCloseTheme()) {
                                return;
                            }
                        }
                        getViewModule().closeCurrentDataSet();
                    }
                }
            } else if (toolAction == editDataSetAction) {
                I_DataSet cds = getSelectedDataSet();
                if (cds == null) {
                    return;
                }
                getViewModule().editDataSet(cds);
            } else if (toolAction == mappingAction2) {
                //Save current DataSet
                I_DataSet cds = getSelectedDataSet();
                if (cds == null) {
                    return;
                }
                Message.print("ActionCenter", "Saving current dataset '" + cds.getDataSetName() + "'");
                getViewModule().saveDataSet(cds);
            } else if (toolAction == exportAction) {
                //Export dataSet
                I_DataSet cds = getSelectedDataSet();
                if (cds == null) {
                    Message.print("ActionCenter", "No current dataset selected");
                    return;
                }
                String fileName = cds.getDataSetName();
                Message.print("ActionCenter", "Exporting current dataset '"
                        + fileName + "'");
                // Export opens the tools dock if it is hidden, then picks the page by dataset
                // type: point clouds and vectors go to convert, meshes to optimize, and images to
                // image conversion.
                boolean toolboxVisible = getWorkspace().getVisibility("torvibex_tools");
                if (!toolboxVisible) {
                    getWorkspace().setVisibility(
                            "torvibex_tools", true);
                }
                boolean isImage = ResourceUtils.isImageDataSet(cds);
                Message.print("ActionCenter", "Active non-image dataset : " + !isImage);
                if (!isImage) {
                    if (ResourceUtils.isPointCloudDataSet(cds)) {
                        getToolsOther().setItem(convertTool);
                        getToolsOther().setConvertPointCloudDataSet(cds, null, null);
                        navigateToTools();
                    } else if (ResourceUtils.isMeshDataSet(cds)) {
                        // A mesh name ending in a placeholder is replaced through GLUtils before
                        // it becomes the optimize source file.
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
                I_DataSet cds = getSelectedDataSet();
                if (cds == null) {
                    Message.print("ActionCenter", "No current theme selected");
                    return;
                }
                DataSetItem dsItem = getDesktop().getDataSetList().find(
                        cds.getDataSetName());
                // Only theme items open the export theme wizard. Other datasets are ignored
                // without a message.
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
                // Reads the auto folding state from the dataSetListToolBar field directly, so that
                // toolbar must already have been created through getDataSetListToolBar.
                boolean autoFoldingEnabled = dataSetListToolBar.useAutoFolding();
                getViewModule().getDataSetList().setUseAutoFolding(
                        autoFoldingEnabled);
            } else if (toolAction == addDataSetListAction) {
                DataSetListContainer cont = getViewModule().getDataSetListViewContainer();
                // After adding, the remove action is enabled at once instead of waiting for
                // update.
                cont.addList("List", false);
                multiDataSetAction.setEnabled(true);
            } else if (toolAction == multiDataSetAction) {
                DataSetListContainer cont = getViewModule().getDataSetListViewContainer();
                // Removes the list currently selected in the container, found by its name.
                cont.removeList(cont.getSelectedList().getName());
            } else if (toolAction == renameDataSetListAction) {
                final DataSetListContainer cont = getViewModule().getDataSetListViewContainer();
                String title = Settings.getLanguage("action.datasetlist.rename.dialog.title", "Rename Dataset List");
                String message = Settings.getLanguage("action.datasetlist.rename.dialog.message", "Please provide a new dataset name.");
                String value = cont.getSelectedList().getName();

                // Accepts a name only when it is non-null and no list with that name exists, so
                // entering the current name unchanged is rejected too. Example: with lists "List"
                // and "Roads", renaming "Roads" to "List" or "Roads" fails, while "Rivers" passes.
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

                // Nothing is renamed when the dialog returns null. Otherwise the list is renamed
                // from its old name to the new one.
                String selectedValue = (String) InputDialog.showSimpleInput(title, message, value, true, validator);
                if (selectedValue != null) {
                    cont.renameList(value, selectedValue);
                }
            } else if (toolAction == exitAction) {
                mainModule.closeApplication();
            } else if (toolAction == logoutAction) {
                Message.print("ActionCenter", "The user wants to logout");
                mainModule.getSessionManager().closeSession(false, true);
            } else if (toolAction == findObjectAction) {
                // getObjectFinder creates the window on first use, so the window field is set
                // before it is shown.
                getObjectFinder();
                objectFinderWindow.getWindow().getWindow().setVisible(true);
            } else if (toolAction == advancedToolsAction2) {
                // showGeocodeWizard builds the dialog if needed and starts the wizard; the dialog
                // is then made visible here.
                showGeocodeWizard();
                geocodeWizardDialog.getWindow().setVisible(true);
            } else if (toolAction == newSymbolDataset) {
                // The symbol wizard is built once with the data set list, the editor and the save
                // action, then shown and started on each trigger. Unlike the resource wizards, no
                // update follows.
                if (symbolWizard == null) {
                    SymbolWizard wizard = new SymbolWizard(getViewModule().getDataSetList(), getDataSetEditor(), mappingAction2);
                    symbolWizard = new WizardDialog<SymbolWizard>(mainModule.getFrame(), wizard);
                    Components.centerOn(mainModule.getFrame(), symbolWizard.getWindow());
                }
                symbolWizard.show();

                SymbolWizard wizard = symbolWizard.getWizard();
                wizard.start();
            } else if (toolAction == preferences) {
                // Passing true centres the window on its first showing, before it is made visible.
                getPreferencesWindow(true).setWindowVisible(true);
            } else if (toolAction == showStartUpConfiguration) {
                // Opens the startup item of the system preference group through the application.
                this.mainModule.getApplication().openPreferenceItem(DefaultPreferencePanel.PREFERENCE_GROUP_SYSTEM, "startup");
            } else if (toolAction == defineDataSetCRS) {
                // Edits the selected dataset's CRS with the chooser. A changed non-null CRS is
                // stored in the description and the viewport re-rendered. The resource descriptor
                // file is written whenever a dataset is selected, including when the chooser
                // returns null or the same CRS.
                DataSetList dataSetList = getViewModule().getDataSetList();
                DataSetListItem selected = dataSetList.getSelected();
                if (selected != null) {
                    I_DataSet dataSet = selected.getDataSet();
                    DataSetDescription description = dataSet.getDataSetDescription();
                    String crs = description.getCRS();
                    // Show CRS chooser here
                    crs = CRSChooser.editCRS(getDesktop(), mainModule.getFrame(), crs);
                    if (crs != null) {
                        if (!crs.equals(description.getCRS())) {
                            description.setCRS(crs);
                            dataSet.setDataSetDescription(description);
                            getViewModule().getViewportComponent().render(true);
                        }
                    }
                    Message.print("ActionCenter", "Writing resource descriptor of '" + dataSet.getDataSetName() + "'");
                    ResourceDescriptor.writeFile(dataSet.getDataSetName(), dataSet.getDataSetDescription(), dataSet.getModelDefinitions());
                }
            } else if (toolAction == loadDesktopPositions) {
                // Open a chooser
                String name = FileSelection.selectReadFile("", mainModule.getFrame(), null, new String[]{"odp"}, new String[]{"Orbit Desktop Postions"});
                // Stops when the chooser returns no name. Otherwise the placements are read from
                // the file, applied to the placement manager, and the manager is told of the
                // external update.
                if (name == null) {
                    return;
                }
                DataFile file = DataFile.read(name);
                DataStore.loadWindowPlacements(file, WindowPlacementManager.getInstance());
                WindowPlacementManager.getInstance().signalExternalUpdate();
            } else if (toolAction == fenceAction) {
                // fenceAction saves the current window placements to the chosen odp file and
                // writes it with a header string.
                String name = FileSelection.selectWriteFile("", mainModule.getFrame(), null, new String[]{"odp"}, new String[]{"Orbit Desktop Postions"});
                if (name == null) {
                    return;
                }
                DataFile file = new DataFile(name);
                DataStore.saveWindowPlacements(file, WindowPlacementManager.getInstance());
                file.write("Orbit Desktop Postions");
            } else if (toolAction == enterOrigin) {
                try {
                    // The move-to window is built once with buttons 0 and 1 and this instance as
                    // button listener. Each trigger reinitialises the panel before showing it, and
                    // buttonPressed applies the coordinate.
                    if (moveToCoordinateWindow == null) {
                        String title = Settings.getLanguage("coordinatedialog.title",
                                "Enter Coordinate");
                        I_Viewport viewport = getDesktop().getViewport();
                        DataSetList dataSetList = getDesktop().getDataSetList();
                        moveToCoordinatePanel = new MoveToCoordinatePanel(
                                dataSetList, viewport);
                        moveToCoordinateWindow = ButtonWindow.addButtons(mainModule.getFrame(),
                                moveToCoordinatePanel, title, new int[]{0, 1}, this,
                                false);

                    }
                    moveToCoordinatePanel.initialize();
                    moveToCoordinateWindow.getWindow().setVisible(true);
                } catch (RuntimeException ex) {
                    Message.printError("ActionCenter", ex,
                            "Error while moving to co-ordinates");
                }
            } else if (toolAction == moveDataSetFirst) {
                // Moves the selected item to index 0: it is found through its dataset, removed,
                // reinserted at the front, selected again, and the view refreshed.
                DataSetList dataSetList = getDesktop().getDataSetList();
                I_DataSet cds = dataSetList.getSelected().getDataSet();
                int index = dataSetList.indexOf(dataSetList.find(cds));
                DataSetItem dataSetItem = dataSetList.get(index);
                dataSetList.remove(index);
                dataSetList.add(0, dataSetItem);
                dataSetList.setSelected(dataSetItem);
                // Make dynamic change
                getViewModule().refreshView();
            } else if (toolAction == moveDataSetBottomAction) {
                // Inserting at size() after the removal puts the item last. Example: [A,B,C] with
                // A selected becomes [B,C], then [B,C,A].
                DataSetList dataSetList = getDesktop().getDataSetList();
                I_DataSet cds = dataSetList.getSelected().getDataSet();
                int index = dataSetList.indexOf(dataSetList.find(cds));
                DataSetItem dataSetItem = dataSetList.get(index);
                dataSetList.remove(index);
                dataSetList.add(dataSetList.size(), dataSetItem);
                dataSetList.setSelected(dataSetItem);

                // Make dynamic change
                getViewModule().refreshView();
            } else if (toolAction == moveDataSetUp) {
                // The first item cannot move up. Example: [A,B,C] with B at index 1 becomes [A,C],
                // then [B,A,C].
                DataSetList dataSetList = getDesktop().getDataSetList();
                I_DataSet cds = dataSetList.getSelected().getDataSet();
                int index = dataSetList.indexOf(dataSetList.find(cds));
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
                // The last item cannot move down. Example: [A,B,C] with B at index 1 becomes
                // [A,C], then [A,C,B], because index 2 is the end after the removal.
                DataSetList dataSetList = getDesktop().getDataSetList();
                I_DataSet cds = dataSetList.getSelected().getDataSet();

                int index = dataSetList.indexOf(dataSetList.find(cds));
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
                // Acts only in solo view. The index stops at 0, so on the first item that same
                // item is selected again. Example: index 3 selects index 2.
                DataSetList dataSetList = getViewModule().getDataSetList();
                if (getViewModule().isSoloView()) {
                    DataSetItem ri = (DataSetItem) dataSetList.getSelected();
                    if (ri != null) {
                        int index = dataSetList.indexOf(ri);
                        if (index > 0) {
                            index = index - 1;
                        }
                        dataSetList.setSelected(dataSetList.get(index));
                    }
                }
            } else if (toolAction == moveSelectionDown) {
                // The index stops at the last position. Example: with 5 items, index 4 stays 4 and
                // index 2 moves to 3.
                DataSetList dataSetList = getViewModule().getDataSetList();
                if (getViewModule().isSoloView()) {
                    DataSetItem ri = (DataSetItem) dataSetList.getSelected();
                    if (ri != null) {
                        int index = dataSetList.indexOf(ri);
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
                // Runs the background colour function of the desktop's function manager, and does
                // nothing when none is registered.
                UIFDesktop desktop = getDesktop();
                BackgroundColorFunction function = (BackgroundColorFunction) desktop.getViewportFunctionManager().findFunction(BackgroundColorFunction.class);
                if (function != null) {
                    function.getAction().doAction();
                }
            } else if (toolAction == centerOnMap2DAction) {
                // Shows the 2D map and takes the point under the last popup of the GL viewer when
                // the GL view is active, otherwise of the 3D viewer. The point is transformed into
                // the 2D view's CRS and set as the view origin. A missing viewer, popup location,
                // cursor position or 2D CRS leaves the 2D view unchanged.
                Viewer viewer;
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
                // From the GL view, the GL camera position and the clicked GL point are both
                // transformed into the 3D viewer's CRS. A line through them gives pan and tilt,
                // and the 3D viewer is placed at the camera position and oriented along that line,
                // keeping its roll and field of view. This happens only when the 3D viewer is free
                // moving.
                if (getDesktop().isViewGL()) {
                    getWorkspace().setVisibility("torvibex_map3D", true);
                    Viewer viewer = getViewerMap3D();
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
                                                OLine3D line = OLine3D.fromPoints(endLine, startLine);
                                                OPoint3D direction = line.getDirection();
                                                double pan = ViewProjection.getPanAngle(direction);
                                                double tilt = ViewProjection.getTiltAngle(direction);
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
                    // From the 2D map, the last popup location goes from component pixels to
                    // viewport pixels to system coordinates and takes the 3D viewer's current
                    // height as z. It is transformed into the 3D CRS, and the viewer is placed
                    // there with tilt -90 and a pan equal to the 2D orientation in degrees.
                    // Example: 0.5 rad becomes about 28.65 degrees.
                    getWorkspace().setVisibility("torvibex_map3D", true);
                    Viewer viewer = getViewerMap3D();
                    if (viewer != null && viewer.isFreeMoving()) {
                        String viewCRS = viewer.getViewCRS();
                        if (viewCRS != null) {
                            OPoint3D position = viewer.getViewPosition();
                            if (position != null) {
                                Point last = getDesktop().getViewportFunctionManager2D().getLastPopupMenuLocation();
                                if (last != null) {
                                    Point2D.Double screenPos = new Point2D.Double(last.getX(), last.getY());
                                    I_ViewportComponent viewportComponent2D = getViewModule().getViewportComponent2D();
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
            } else if (toolAction == centerOnMapGLAction) {
                // The mirror of the 3D case with the roles swapped: from the 3D view, the GL
                // viewer moves to the 3D camera position and is oriented along the line to the
                // clicked 3D point. Otherwise it is placed above the 2D popup point.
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
                    // Same 2D path as for the 3D viewer, applied to the GL viewer.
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
                // These tab branches set the busy cursor, make sure the properties window exists
                // and refuse with an error dialog when no open dataset is selected. Otherwise they
                // switch to their tab and show the window. The cursor is cleared on both paths.
                CursorManager.setBusyCursor();
                showDataSetProperties();
                if (getSelectedDataSet() == null) {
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
                if (getSelectedDataSet() == null) {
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
                if (getSelectedDataSet() == null) {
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
                if (getSelectedDataSet() == null) {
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
                // Legend editing goes by dataset type: point clouds get the point cloud panel, TIN
                // or DEM the TIN panel, and everything else the legend tab of the properties
                // window, after it is set to the current dataset.
                I_DataSet current = getSelectedDataSet();
                if (current != null) {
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
                // createQueryBuilder makes sure the window exists before it is shown.
                createQueryBuilder();
                queryBuilderWindow.showWindow();
            } else if (toolAction == undoAction) {
                try {
                    CursorManager.setBusyCursor();
                    // Looks up the editor's own edit group by name instead of using undoAction
                    // directly, and passes the function to the UI manager.
                    ViewportFunctionGroup group = getDataSetEditor().getFunctionManager().findFunctionGroup("EditFunctionGroup");
                    // Undo and redo are the first two functions of the edit function group.
                    UIManager.undo((UndoFunction) group.getFunctions()[0]);
                } finally {
                    CursorManager.clearBusyCursor();
                }
            } else if (toolAction == redoAction) {
                try {
                    CursorManager.setBusyCursor();
                    ViewportFunctionGroup group = getDataSetEditor().getFunctionManager().findFunctionGroup("EditFunctionGroup");
                    UIManager.redo((RedoFunction) group.getFunctions()[1]);
                } finally {
                    CursorManager.clearBusyCursor();
                }
            } else if (toolAction == convertCrsToMapCanvas) {
                // After the conversion the properties view is created if needed and its properties
                // are set again.
                getViewModule().convertDataSetToViewCRS();
                getDataSetPropertiesView().setProperties();
            } else if (toolAction == convertDataSetToDataSetCrsAction) {
                getViewModule().convertDataSetToDataSetCRS();
                getDataSetPropertiesView().setProperties();
            } else if (toolAction == reprojectToViewCrsAction) {
                // The set-query action runs the same view CRS conversion as convertCrsToMapCanvas.
                getViewModule().convertDataSetToViewCRS();
                getDataSetPropertiesView().setProperties();
            } else if (toolAction == addDatasetToCatalog) {
                I_DataSet dataSet = getSelectedDataSet();
                // The catalog branch always passes true as removeFromFileLib.
                boolean cspTargetPrompt = true;
                addDataSetToCatalog(dataSet, cspTargetPrompt);
            } else if (toolAction == openMappingRun) {
                // Opening a run and opening a theme differ in which tree level is expanded and
                // which manager shows its open wizards.
                expandAdministrationWizardRows();
                MappingManager mappingManager = getViewModule().getDesktop().getMappingManager();
                mappingManager.showOpenRunWizards();
            } else if (toolAction == openTheme) {
                expandAdministrationWizardLeaves();
                AssetInventoryManager inventoryManager = getViewModule().getDesktop().getAssetInventoryManager();
                inventoryManager.showOpenThemeWizards();
            } else if (toolAction == clearSelectionAction) {
                getViewModule().clearSelection();
                update();
            } else if (toolAction == localAction) {
                // Solo view is toggled on the view module, then the actions are refreshed and the
                // view redrawn. Solo safe toggles the flag on the selected item in the same way.
                getViewModule().setSoloView(!getViewModule().isSoloView());
                update();
                getViewModule().redraw();
            } else if (toolAction == localAction2) {
                getSelectedItem().setSoloSafe(!getSelectedItem().isSoloSafe());
                update();
                getViewModule().redraw();
            } else if (toolAction == advancedToolsAction3) {
                CursorManager.setBusyCursor();
                update();
            } else if (toolAction == legendAction) {
                try {
                    // Set the largest scale for the current dataset to the 
                    // current scale.
                    I_DataSet cds = getSelectedDataSet();
                    if (cds != null) {
                        DataSetDescription desc = cds.getDataSetDescription();
                        ScaleRange range = desc.getScaleLimits();
                        // The view scale is inverted and rounded to a scale denominator. Example:
                        // a view scale of 0.0005 gives 1 / 0.0005 = 2000, stored as the largest
                        // scale 2000.0.
                        Double scale = new Double(Math.round(1.0 / getViewModule().getScale()));
                        range.setLargestScale(scale);
                        Message.print("ActionCenter", "Largest scale set to " + range.getLargestScale());
                        // Makes sure the properties view exists before the static descriptor save;
                        // the smallest-scale branch below skips this step.
                        getDataSetPropertiesView();
                        DataSetPropertiesView.saveResourceDescriptor(cds);
                        update();
                        viewportFunctionManager.getViewportComponent().render(true);
                    }
                } catch (Exception ex) {
                    Message.printError(
                            "ActionCenter", ex,
                            "Couldn't set scale range for '"
                            + getSelectedDataSet().getDataSetName() + "'.");

                    MessageDialog.showErrorDialog(null, "Couldn't set scale range for '"
                            + getSelectedDataSet().getDataSetName() + "'.",
                            "Setting scale range");
                }
            } else if (toolAction == legendAction2) {
                try {
                    // Set the smallest scale for the current dataset to the 
                    // current scale.
                    I_DataSet cds = getSelectedDataSet();
                    if (cds != null) {
                        DataSetDescription desc = cds.getDataSetDescription();
                        ScaleRange range = desc.getScaleLimits();
                        // Same conversion as for the largest scale. Example: a view scale of
                        // 0.0001 becomes a smallest scale of 10000.0.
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
                            + getSelectedDataSet().getDataSetName() + "'.");

                    MessageDialog.showErrorDialog(null, "Couldn't set scale range for '"
                            + getSelectedDataSet().getDataSetName() + "'.",
                            "Setting scale range");
                }
            } else if (toolAction == legendAction3) {
                try {
                    // Delete previous scale range restrictions defined for 
                    // the current dataset
                    I_DataSet cds = getSelectedDataSet();
                    if (cds != null) {
                        DataSetDescription desc = cds.getDataSetDescription();
                        ScaleRange range = desc.getScaleLimits();
                        // Clearing both ends with null removes the limits, and the descriptor is
                        // then saved and the view re-rendered like the two branches above.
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
                            + getSelectedDataSet().getDataSetName() + "'.");

                    MessageDialog.showErrorDialog(null, "Couldn't reset scale range for '"
                            + getSelectedDataSet().getDataSetName() + "'.",
                            "Reset scale limits");
                }
            } else if (toolAction == openSystemPanelAction) {
                mainModule.openSystemPanel();
            } else if (toolAction == showCloudUploadStartupInfo) {
                mainModule.showCloudUploadStartupInfo();
            } else if (toolAction == showProductsStartupInfo) {
                mainModule.showProductsStartupInfo();
            } else if (toolAction == showViewing) {
                getDesktop().getViewingManager().showWindowViewing();
            } else if (toolAction == showLocalHelp) {
                // Local help opens only when the system.localhelp setting is present.
                String path = Settings.get("system.localhelp");
                if (path != null) {
                    Document.openDocument(path);
                }
            } else if (toolAction == openWebsiteAction) {
                Document.openDocument(Start.getWebsiteFrontpage());
            } else if (toolAction == alwaysEnabledAction5) {
                // The online help target comes from the system.help.home setting, with a built-in
                // fallback.
                Document.openDocument(Settings.get("system.help.home", "https://help.example/"));
            } else if (toolAction == showLicenseAgreement) {
                // The path may contain a placeholder that Settings.replaceMetaMappings resolves.
                // It is then made absolute before it is opened.
                String path = Settings.getLanguage("action.license.location", "<SYSTEMPATH>/doc/Orbit_EULA.htm");
                path = Settings.replaceMetaMappings(path);
                path = new File(path).getAbsolutePath();
                Document.openDocument(path);
            } else if (toolAction == licenseAction) {
                String legalFile = Start.getLicenseLegalFile();
                if (legalFile != null) {
                    Document.openDocument(legalFile);
                }
            } else if (toolAction == showAbout) {
                // showAboutWindow creates the window if needed. Here it is resized to 800 by 800
                // and shown each time.
                showAboutWindow();
                aboutWindow.getWindow().getWindow().setSize(800, 800);
                aboutWindow.getWindow().setVisible(true);
            } else if (toolAction == openLogfile) {
                String fileName = Start.getLogFileName();
                if (fileName != null) {
                    Document.openDocument(fileName);
                }
            } else if (toolAction == toggleDataSetList) {
                // The toolbar toggle state decides: it is stored and saved in the preferences,
                // written back to the toggle, and applied to the workspace's data set list
                // visibility.
                boolean isVisible = getMapToolBar().getShowDataSetSelected();
                getPreferences().setWindowUiHideShowDataSetList(isVisible);
                getPreferences().savePreferences();
                //set toggle button with the setPreference
                getMapToolBar().setShowDataSetSelected(isVisible);
                getWorkspace().setDataSetListVisible(isVisible);
            } else if (toolAction == toggleStatusbar) {
                // Flips the status bar and mirrors the new state into the preferences view
                // checkbox, then tells that view the panel changed.
                boolean isVisible = getViewModule().isStatusVisible();
                getViewModule().setStatusVisible(!isVisible);

                getPreferencesWindow(false).getView().setSelectedCheckboxStatusBar(!isVisible);
                getPreferencesWindow(false).getView().panelChanged();
            } else if (toolAction == toggleDataSetPanelAction) {
                // Nothing to do for this action.
            } else if (toolAction == map2dMode) {
                // Each map mode switch first clears the dataset popup, then switches the workspace
                // and tells the measure panel that the viewport mode changed.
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
                getMapToolBar().clearSelectionViewportToggleButtons();
            } else if (toolAction == dataSetListHide) {
                getPreferences().setWindowUiHideShowDataSetList(false);
                getPreferences().savePreferences();
            } else if (toolAction == dataSetListShow) {
                getPreferences().setWindowUiHideShowDataSetList(true);
                getPreferences().savePreferences();
            } else if (toolAction == fullScreenMapCanvas) {
                getPreferences().setWindowUiLayoutMode(1);
                getPreferences().savePreferences();
            } else if (toolAction == maximizeMap) {
                setWindowUiLayout(1);
            } else if (toolAction == maximizeTabs) {
                setWindowUiLayout(2);
            } else if (toolAction == exportView) {
                UIFDesktop desktop = getDesktop();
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
                // The symbol library and legend display image tools are created with their windows
                // once and shown again on later triggers.
                if (symbolLibraryImage == null) {
                    symbolLibraryImage = new MakeSymbolLibraryImage();
                    symbolLibraryImageWindow = new ComponentWindow(symbolLibraryImage);
                }
                symbolLibraryImageWindow.getWindow().setVisible(true);

            } else if (toolAction == this.legendImageAction) {
                if (legendDisplayImage == null) {
                    legendDisplayImage = new MakeLegendDisplayImage();
                    legendDisplayImageWindow = new ComponentWindow(legendDisplayImage);
                }
                legendDisplayImageWindow.getWindow().setVisible(true);
            }
        } catch (Exception ex) {
            // Clears the busy cursor in case the failing branch had set it.
            Message.printError("ActionCenter", ex,
                    "Error while processing action");
            CursorManager.clearBusyCursor();
        }
    }

    /**
     * With isSelect the panel is shown in the side bar and the extension dock made visible.
     * Otherwise the panel is only marked activated. Unknown names do nothing.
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
     * True only when a panel is visible and its internal name equals the argument.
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
     * Returns the map coordinate under the last popup menu location in the active viewer's CRS, or
     * null when the viewer, its CRS, the popup location or a cursor position is missing. GL is
     * checked inside the 3D case, so the GL viewer is used only when isView3D is also true.
     */
    private CRSCoordinate getCursorCoordinate(){
        CRSCoordinate cursorCoord;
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
            // 2D path: the popup location comes from the 2D function manager and is converted to
            // system coordinates through the component and work set transforms. The result is a 2D
            // coordinate without height.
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
            // Turns viewport render coordinates into the CRS's system coordinates through the
            // view's work set.
            Point2D systemPoint = viewDefinition.getWorkSet().getRenderToSystemTransform().transform(viewportPoint, null);
            cursorCoord = new CRSCoordinate(crs, new Coord2dDouble(systemPoint.getX(), systemPoint.getY()));
        }
        return cursorCoord;
    }
    /**
     * Asking for the layout that is already active switches back to 0. Example: current 1 and
     * request 1 store 0; current 0 and request 2 store 2. The preferences are saved right away.
     */
    public void setWindowUiLayout(int layoutType){
        int currentType = getPreferences().getWindowUiLayoutMode();
        if(currentType == layoutType){
            layoutType = 0;
        }
        getPreferences().setWindowUiLayoutMode(layoutType);
        getPreferences().savePreferences();
    }

    /**
     * These show-and-set methods do nothing while the print layout is visible and open the tools
     * dock if it is hidden. Only in one of the three map modes do they choose the tool page, set
     * its source file and navigate there; in other modes the dock opens but no page is set.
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
            getToolsOther().setItem(optimizeMeshAction);
            getToolsOther().setOptimizeVectorSourceFile(vectorInputFilePath);
            navigateToTools();
        }

    }

    /**
     * Same sequence as the optimize vector variant, choosing the convert page with a vector source
     * file.
     */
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

    /**
     * Image files go to the optimize page through setOptimizeImageSourceFile.
     */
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

    /**
     * Point cloud files go to the optimize page through setOptimizePointCloudSourceFile.
     */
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

    /**
     * The file becomes the mesh source of the optimize page.
     */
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

    /**
     * Georeferencing needs the 3D map. If another mode is active, the map toolbar's 3D button is
     * clicked and the mode is read again, because the click may not have switched it. The tool
     * page opens only once the mode is 3D.
     */
    public void navigateToGeoreferencePointCloudSidebar(){
        if(mainModule.getUiManager().isPrintLayoutVisible()){
            return;
        }
        if (!mainModule.getUiManager().getVisibility("torvibex_tools")) {
            mainModule.getUiManager().setVisibility("torvibex_tools", true);
        }
        String viewportMode = mainModule.getUiManager().getViewportMode();
        if (!viewportMode.equals("viewportMap3d")) {
            mainModule.getActionCenter().getMapToolBar().getButtonModeMap3D().doClick();
        }
        viewportMode = mainModule.getUiManager().getViewportMode();
        if (viewportMode.equals("viewportMap3d")) {
            getToolsOther().setItem(georeferencePointCloudAction);
            getToolsOther().navigateToGeoreferencePointCloudTab();
            navigateToTools();
        }
    }

    /**
     * Strip attributes are offered only in the 2D and 3D maps, not in GL.
     */
    public void showAndSetStripAttributesSidebar(String pointCloudInputFilePath){
        if(mainModule.getUiManager().isPrintLayoutVisible()){
            return;
        }
        if (!mainModule.getUiManager().getVisibility("torvibex_tools")) {
            mainModule.getUiManager().setVisibility("torvibex_tools", true);
        }
        String  viewportMode = mainModule.getUiManager().getViewportMode();
        if(viewportMode.equals("viewportMap2d") || viewportMode.equals("viewportMap3d")){
            getToolsOther().setItem(showStripAttributes);
            getToolsOther().setStripAttributes(pointCloudInputFilePath);
            navigateToTools();
        }
    }
    /**
     * Returns false in the print layout. A null dataset resets the 3D selection panel with null
     * codes without opening anything. Otherwise the 3D map and tools docks are made visible, the
     * tools page is opened, and the panel's answer is returned.
     */
    public boolean changeSelectionOfThePointCloudSelectionPanel(I_DataSet dataSet, String codeOfLastClassification, boolean onlyCloudsWithLastClassification){
        if(mainModule.getUiManager().isPrintLayoutVisible()){
            return false;
        }
        if(dataSet == null){
            return getTools3D().changeSelectionOfThePointCloudSelectionPanel(null, null, onlyCloudsWithLastClassification);
        }
        String viewportMode = mainModule.getUiManager().getViewportMode();
        if (!viewportMode.equals("viewportMap3d")) {
            mainModule.getUiManager().setVisibility("torvibex_map3D", true);
        }
        if (!mainModule.getUiManager().getVisibility("torvibex_tools")) {
            mainModule.getUiManager().setVisibility("torvibex_tools", true);
        }
        navigateToTools();
        return getTools3D().changeSelectionOfThePointCloudSelectionPanel(dataSet, codeOfLastClassification, onlyCloudsWithLastClassification);
    }

    /**
     * Passes straight to the 3D tool side bar, building the side bars first if needed.
     */
    public boolean setNewSelectionOfThePointCloudSelectionPanel(String[] classificationCodes, String newCodeOfLastClassification){
        return getTools3D().setNewSelectionOfThePointCloudSelectionPanel(classificationCodes, newCodeOfLastClassification);
    }

    /**
     * A null dataset also passes a null classification code, whatever the caller gave.
     */
    public boolean setSelectionOfThePointCloudSelectionPanel(I_DataSet dataSet, String codeOfLastClassification){
        if(dataSet == null){
            return getTools3D().setSelectionOfThePointCloudSelectionPanel(null, null);
        }
        return getTools3D().setSelectionOfThePointCloudSelectionPanel(dataSet, codeOfLastClassification);
    }

    public boolean exportSelectionOfThePointCloudToLocation(String exportLocation){
        return getTools3D().exportSelectionOfThePointCloudToLocation(exportLocation);
    }

    /**
     * The properties entry point. Unlike the other tab helpers, the missing-selection message is
     * logged as an error.
     */
    public void showDataSetPropertiesWindow() {
        CursorManager.setBusyCursor();
        showDataSetProperties();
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

    /**
     * Same checks as the properties entry point, then switches to the metadata tab.
     */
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

    /**
     * isExpandRootModel opens all models in the editor tree and isShowContainListed shows the
     * structure panel, both after switching to the structure tab.
     */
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
        // The cast assumes the view's component is the main properties panel.
        DataSetPropertiesMainPanel dataSetPropertyPanel = (DataSetPropertiesMainPanel)dataSetPropertiesView.getComponent();
        dataSetPropertyPanel.setToStructureTab();
        if(isExpandRootModel){
            dataSetPropertiesView.getDataSetEditor().openAllModelsInTree();
        }
        if(isShowContainListed){
            dataSetPropertiesView.getDataSetEditor().showStructurePanel();
        }
        dataSetPropertiesWindow.getWindow().setVisible(true);
        CursorManager.clearBusyCursor();
    }

    /**
     * The convert and optimize image windows are built once and reused.
     */
    public void showConvertImage(){
        if(convertImageFormat == null){
            convertImageFormat = new ConvertImageFormat();
            convertImageFormatWindow = new ComponentWindow(convertImageFormat);
        }
        convertImageFormatWindow.getWindow().setVisible(true);
    }

    public void showOptimizeImage(){
        if(multiresolutionImageMaker == null){
            multiresolutionImageMaker = new MakeMultiresolutionImage();
            multiresolutionImageWindow = new ComponentWindow(multiresolutionImageMaker);
        }
        multiresolutionImageWindow.getWindow().setVisible(true);
    }

    public void clearPathEditorWidget() {
        getDesktop().getViewportWidgetContainer();
    }

    /**
     * Point cloud datasets are skipped. Every other item gets both its collapsed state and its
     * legend display visibility set to the argument. An error on one item is logged and the loop
     * continues.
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

    /**
     * Sets every item of the desktop's list visible or invisible, logging an item that fails and
     * moving on.
     */
    protected final void setVisibleAllDataSets(boolean visibleSelection) {
        DataSetList dataSetList = getDesktop().getDataSetList();
        for (int i = 0; i < dataSetList.size(); i++) {
            DataSetItem dataItem;
            try {
                dataItem = dataSetList.get(i);
                dataItem.setVisible(visibleSelection);
            } catch (Exception e) {
                Message.printError("ActionCenter", e, "Error while set all datasets visible or invisible");
            }
        }
    }

    /**
     * Only event 1 is handled: it makes the desktop's pan function the active function of the main
     * manager. initialize fires this event at startup. Other ids are ignored.
     */
    @Override
    public final void processEvent(Object source, int eventId, Object[] p) throws Exception {
        switch (eventId) {
            case 1: {
                viewportFunctionManager.setActiveFunction(
                        getDesktop().getStandardFunctionGroup().getPanFunction());
                break;
            }
        }
    }

    /**
     * A point cloud dataset gets its clip distance checked against its legend when it opens. A
     * failure is logged and update still runs.
     */
    @Override
    public void openedDataSet(I_DataSet dataSet) {
        if (ResourceUtils.isPointCloudDataSet(dataSet)) {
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

    /**
     * The closed dataset may have been the selection, so all action states are recomputed.
     */
    @Override
    public void closedDataSet(String name) {
        update();
    }

    @Override
    public void copiedDataSet(I_DataSet oldDataSet, I_DataSet newDataSet) {
    }

    /**
     * Ignores its argument and only refreshes the save action from the change flag of the current
     * selection.
     */
    @Override
    public void changedDataSet(I_DataSet I_DataSet) {
        I_DataSet current = getSelectedDataSet();

        if (current != null && editDataSetAction != null) {
            editDataSetAction.setEnabled(current.hasChanged());
        }
    }

    /**
     * Every undo manager change, undo or redo recomputes all action states, so undo and redo
     * availability follows the lists.
     */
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

    /**
     * Only the move-to coordinate window is handled. Button 0 recentres the current viewport on
     * the entered coordinate at the same scale and orientation, and any button closes the window.
     * Returns false in every case.
     */
    @Override
    public boolean buttonPressed(ButtonWindow window, int index) {
        // moveToCoordinateWindow is created only by the enterOrigin branch, which also registers
        // this instance as its button listener.
        if (window == moveToCoordinateWindow.getContent()) {
            //This is the move to coordinate panel window
            if (index == 0) {
                Coordinate coord = moveToCoordinatePanel.getViewportCoordinate();
                I_ViewportComponent viewportComponent = mainModule.getViewModule().getViewportComponent();
                I_Viewport viewport = viewportComponent.getViewport();
                ViewDefinition viewDefinition = viewport.getViewDefinition();
                viewDefinition.setPointSystemArea(coord.getX(), coord.getY(),
                        viewDefinition.getScale(), viewDefinition.getOrientation());
                viewport.setViewDefinition(viewDefinition);
            }
            moveToCoordinateWindow.getWindow().setVisible(false);
        }
        return false;
    }

    public QueryBuilderWindow getQueryBuilder() {
        createQueryBuilder();
        return queryBuilderWindow;
    }
    public ModuleStarter getExtractAreaModule(){
        createExtractAreaModule();
        return moduleStarter;
    }

    /**
     * The render callbacks of the viewport listener are not used.
     */
    @Override
    public void viewportPostRender(I_Viewport viewport) {

    }

    @Override
    public void viewportPreRender(I_Viewport viewport) {

    }

    /**
     * The getters below hand out the shared action objects, so menus and toolbars built from them
     * share the enabled state that update sets.
     */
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

    /**
     * Null until getDataSetEditor has run.
     */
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

    /**
     * There is no map overview action, so callers get null.
     */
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

    /**
     * The resources are browsed in the library's file browser.
     */
    public final ToolAction getShowResourceBrowser() {
        // Returns the same action as getOpenAndBrowseDataSet, so both entries share enabling and
        // behaviour.
        return openAndBrowseDataSet;
    }

    /**
     * The asset inventory is browsed through its theme wizards.
     */
    public final ToolAction getShowAssetInventoryBrowser() {
        // The same action as getOpenThemeWizards.
        return openTheme;
    }

    /**
     * The catalog and the cloud upload are panels of the extensions side bar.
     */
    public final ToolAction getShowCatalogBrowser() {
        // Catalog and cloud upload both return the extensions side bar toggle, the same action as
        // getShowExtensions.
        return alwaysEnabledAction4;
    }

    public final ToolAction getShowCloudUploadBrowser() {
        return alwaysEnabledAction4;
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
        // Returns clearSelectionAction, whose branch clears the selection and refreshes the
        // actions.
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

    /**
     * Returns the action whose branch converts the selected dataset to the view CRS.
     */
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
     * Activates selection in the GL view first, then in 3D, each only when its function manager
     * has a SelectFunction3D. In 2D it runs the select action of the group cached in initialize.
     */
    public final void doActivateSelect() {
        UIFDesktop desktop = getDesktop();
        if (desktop.isViewGL()) {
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
     * Same order of checks as doActivateSelect, but the 2D pan comes from the desktop's current
     * standard function group.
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
        return constructionAction;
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

    /**
     * There is no magnify toggle, so this returns null, while getShowMapMagnify returns the
     * magnify action.
     */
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
     * Builds the tools side bars if needed and returns the 2D bar's constructions component.
     */
    public final JComponent getConstructionSidebarPanel() {
        return getTools2D().getComponentToolsConstructions();
    }

    /**
     * Reacts only when the point cloud panel exists and is shown for a selected point cloud
     * dataset. The panel builds a legend from the dataset's models and current legend; the legend
     * is written to file and set on the dataset, then the main viewport and slice viewers are
     * re-rendered. Errors are logged.
     */
    public final void changedLayer(Layer layer) {
        try {
            if (pointCloudLayerControlPanel == null) {
                return;
            }
            I_DataSet set = getSelectedDataSet();
            if (set == null) {
                return;
            }
            if (!pointCloudLayerControlPanel.getDialog().isVisible()) {
                return;
            }
            if (!ResourceUtils.isPointCloudDataSet(set)) {
                return;
            }
            Legend legend = pointCloudLayerControlPanel.createLegend(set.getModelDefinitions(), set.getLegend());
            Message.print("ActionCenter", "Saving point cloud legend file");
            // The legend file name is the dataset name with its extension replaced by olg, written
            // with the title Point Cloud Legend.
            LegendStore.writeLegend(Files.replaceExtension(set.getDataSetName(), "olg"), "Point Cloud Legend", legend, false);
            set.setLegend(legend);
            getDesktop().getViewportComponent().render(true);
            getDesktop().getSliceViewManager().renderSliceViewers();
        }
        catch (Exception e) {
            Message.printError("ActionCenter", e, "Error while changing legend");
        }
    }

    public final void showPointCloudLegendEditor() {
        showPointCloudPanel(getSelectedDataSet());
    }

    public final void showTinDemLegendEditor() {
        showTinPanel(getSelectedDataSet());
    }

    /**
     * Opens the tools dock if hidden, puts the convert page on the point cloud with an optional
     * clip box and output file, and navigates there.
     */
    private void convertPointCloudSet(I_DataSet set, SpatialBox box, String outputFile) {
        boolean visibility = mainModule.getVisibilitySettings().getVisibility("torvibex_tools");
        if (!visibility) {
            mainModule.getVisibilitySettings().setVisibility("torvibex_tools", true);
        }
        getToolsOther().setItem(convertTool);
        getToolsOther().setConvertPointCloudDataSet(set, box, outputFile);
        navigateToTools();
    }

    /**
     * A null name or output file, or a missing list entry or dataset, ends without a message.
     * Otherwise the named dataset is converted into outputFile without a clip box.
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
     * Converts the first point cloud dataset of the desktop's list, clipped to the box. Nothing
     * happens when the box is null or no point cloud is in the list.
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
     * Only box-shaped view clips can be exported. Other clip shapes and missing clips are ignored.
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
     * Exports the parent view's box through the same first-point-cloud path.
     */
    public final void exportParentView(ViewClipBox box) {
        Message.print("ActionCenter", "Export parent view");
        if (box == null) {
            return;
        }
        exportSpatialBox(box.getBox());
    }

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
