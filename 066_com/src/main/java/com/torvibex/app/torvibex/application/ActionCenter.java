package com.torvibex.app.torvibex.application;
import com.torvibex.app.torvibex.preferencepanel.PreferencesWindow;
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
import com.torvibex.app.torvibex.tool.image.MakeLegendDisplayImage;
import com.torvibex.app.torvibex.tool.image.MakeMultiresolutionImage;
import com.torvibex.app.torvibex.tool.image.MakeSymbolLibraryImage;
import com.torvibex.app.torvibex.ui.DataSetListToolBar;
import com.torvibex.app.torvibex.ui.DataSetPopup;
import com.torvibex.app.torvibex.ui.MainMenu;
import com.torvibex.app.torvibex.ui.MainToolBar;
import com.torvibex.app.torvibex.ui.MapToolBar;
import com.torvibex.app.torvibex.util.EventManager;
import com.torvibex.orbit.core.render.layer.LayerUseContext;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.orbitx.pointcloud.datatype.PointCloudLayerControlPanel;
import com.torvibex.orbitx.uif.about.AboutWindow;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.UndoManager;
import com.torvibex.orbitx.uif.datasetproperties.DataSetPropertiesView;
import com.torvibex.orbitx.uif.datasetproperties.create.CreateWizard;
import com.torvibex.orbitx.uif.datasetproperties.create.symbol.SymbolWizard;
import com.torvibex.orbitx.uif.objectfinder.ObjectFinder;
import com.torvibex.orbitx.uif.objectfinder.ObjectFinderWindow;
import com.torvibex.orbitx.uif.objectinspector.ObjectInspector;
import com.torvibex.orbitx.uif.querybuilder.QueryBuilderWindow;
import com.torvibex.orbitx.uif.resourcebrowser.ResourceBrowser;
import com.torvibex.orbitx.uif.resourcebrowser.ResourceBrowserRegistry;
import com.torvibex.orbitx.uif.resourcebrowser.ResourceBrowserWindow;
import com.torvibex.orbitx.uif.util.ButtonWindow;
import com.torvibex.orbitx.uif.util.ComponentWindow;
import com.torvibex.orbitx.uif.util.MoveToCoordinatePanel;
import com.torvibex.orbitx.uif.viewer.clip.ISliceViewExport;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.wizard2.WizardDialog;

/**
 * Final, so it cannot be subclassed. One instance implements every listener and context interface
 * listed here, so a change to any of those interfaces must be made in this class. Each object
 * field below starts as null until it is assigned, because none has an initialiser.
 */
public final class ActionCenter implements ToolsOtherContext, EventManager.Listener, LayerUseContext, I_DataSetListener, ViewportListener,
        DataSetEditor.Holder, UndoManager.Listener, DataSetPropertiesView.Listener,
        ButtonWindow.ButtonListener, ISliceViewExport, ToolAction.Listener {

    private MainModule mainModule;
    private ViewportFunctionManager viewportFunctionManager;
    private StandardFunctionGroup standardFunctionGroup;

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
     * There is one mode action per map kind, in the same 2D, 3D and GL order as the sidebar fields
     * and the center-on-map actions below. Adding or removing a map kind means changing all three
     * sets.
     */
    private ToolAction map2dMode;
    private ToolAction map3dMode;
    private ToolAction mapGlMode;

    private ToolAction layoutMode;

    private ToolAction dataSetListHide;
    private ToolAction dataSetListShow;

    private ToolAction fullScreenMapCanvas;

    /**
     * These follow the same 2D, 3D and GL order as the mode actions above.
     */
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

    /**
     * The panel and its window are held in separate fields, so either one can be null while the
     * other is set.
     */
    private MoveToCoordinatePanel moveToCoordinatePanel;
    private ComponentWindow moveToCoordinateWindow;

    private ObjectInspector objectInspector;

    /**
     * The browser and its window are separate fields, so either one can be null while the other is
     * set.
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
     * The 2D, 3D and GL sidebars are three separate fields, not one instance shared by all three
     * map kinds.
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

    private ObjectFinderWindow objectFinderWindow;
    private QueryBuilderWindow queryBuilderWindow;

    /*Preferences window*/
    private PreferencesWindow preferencesWindow;

    /**
     * Starts false, the default for a boolean field with no initialiser.
     */
    private boolean busy;

    private DataSetEditor dataSetEditor;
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

    private MainMenu mainMenu;
    private MainToolBar mainToolBar;
    private DataSetListToolBar dataSetListToolBar;
    private MapToolBar mapToolBar;
    private DataSetPopup dataSetPopup;

    /**
     * Each image tool is followed by its own window field. A tool and its window are set
     * independently, so code that uses one cannot assume the other is non-null.
     */
    private ConvertImageFormat convertImageFormat;
    private ComponentWindow convertImageFormatWindow;
    private MakeMultiresolutionImage multiresolutionImageMaker;
    private ComponentWindow multiresolutionImageWindow;
    private MakeSymbolLibraryImage symbolLibraryImage;
    private ComponentWindow symbolLibraryImageWindow;
    private MakeLegendDisplayImage legendDisplayImage;
    private ComponentWindow legendDisplayImageWindow;
}
