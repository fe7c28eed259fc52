package com.torvibex.app.torvibex.application;
import com.torvibex.app.torvibex.sidebar.ToolsOtherContext;
import com.torvibex.app.torvibex.util.EventManager;
import com.torvibex.orbit.core.render.layer.LayerUseContext;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.UndoManager;
import com.torvibex.orbitx.uif.datasetproperties.DataSetPropertiesView;
import com.torvibex.orbitx.uif.util.ButtonWindow;
import com.torvibex.orbitx.uif.viewer.clip.ISliceViewExport;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.start.Start;

import javax.swing.Icon;

/**
 * Holds the application's tool actions. This object is the listener of every action it creates.
 */
public final class ActionCenter implements ToolsOtherContext, EventManager.Listener, LayerUseContext,
        I_DataSetListener, ViewportListener, DataSetEditor.Holder, UndoManager.Listener,
        DataSetPropertiesView.Listener, ButtonWindow.ButtonListener, ISliceViewExport, ToolAction.Listener {
    /**
     * None of these fields is initialised where it is declared; each one stays null until the
     * constructor reaches its create call.
     */
    private ToolAction exitAction;
    private ToolAction logoutAction;
    private ToolAction saveDesktopPositions;
    private ToolAction loadDesktopPositions;

    //Workspace
    private ToolAction newWorkspace;
    private ToolAction openWorkspace;
    private ToolAction saveWorkspace;
    private ToolAction saveWorkspaceAs;
    private ToolAction closeWorkspace;

    //Import / Export OCR
    private ToolAction openOcr;
    private ToolAction saveAsOcr;

    private ToolAction printAction;
    private ToolAction openPrintSeries;

    /**
     * An action used to open a find objects dialog
     */
    private ToolAction findObjectAction;
    private ToolAction queryObjects;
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

    //Dataset properties
    private ToolAction dataSetProperties;
    private ToolAction labelsProperties;
    private ToolAction chartsProperties;
    private ToolAction legendProperties;
    private ToolAction inspectProperties;
    private ToolAction metadataProperties;
    private ToolAction attributeTableProperties;
    private ToolAction structureProperties;

    /**
     * An action used to import and geocode files.
     */
    private ToolAction importAndGeocode;
    private ToolAction newSymbolDataset;
    /**
     * An action opening the annotation toolbar.
     */
    private ToolAction annotationToolbar;
    /**
     * An action opening the circle creation toolbar.
     */
    private ToolAction circleToolbar;
    /**
     * An action opening the construction tools toolbar.
     */
    private ToolAction constructionToolbar;
    /**
     * An action opening the edit tools toolbar.
     */
    private ToolAction editToolbar;
    /**
     * An action opening the fence drawing tool.
     */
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
    private ToolAction saveDataSet;
    private ToolAction saveDataSetAs;
    private ToolAction exportDataSet;
    private ToolAction exportTheme;
    private ToolAction saveAllDataSets;
    private ToolAction closeAllDataSets;

    private ToolAction showLegendDisplay;
    private ToolAction useInOverview;
    private ToolAction soloView;
    private ToolAction soloSafe;
    private ToolAction setAsLargest;
    private ToolAction setAsSmallest;
    private ToolAction removeLimits;
    private ToolAction convertCrsToMapCanvas;
    private ToolAction convertDataSetCrs;
    private ToolAction setQuery;
    /**
     * An action used to add the selected dataset to the catalog
     */
    private ToolAction addDatasetToCatalog;
    private ToolAction openMappingRun;
    private ToolAction openTheme;

    private ToolAction showAllLegendDisplays;
    private ToolAction hideAllLegendDisplays;
    private ToolAction setAllVisible;
    private ToolAction setAllInvisible;
    private ToolAction addDataSetListAction;
    private ToolAction removeDataSetListAction;
    private ToolAction renameDataSetListAction;

    private ToolAction moveDataSetFirst;
    private ToolAction moveDataSetLast;
    private ToolAction moveDataSetUp;
    private ToolAction moveDataSetDown;
    private ToolAction moveSelectionUp;
    private ToolAction moveSelectionDown;

    private ToolAction activatePan;

    //Tools
    private ToolAction convertTool;
    private ToolAction optimizeTool;
    private ToolAction georeferenceTool;
    private ToolAction makeSymbolLibraryImageTool;
    private ToolAction makeLegendDisplayImageTool;
    private ToolAction mergeDatasetsTool;
    /**
     * This action opens the split datasets dialog.
     */
    private ToolAction showSplitDataSets;
    /**
     * This action opens the spatial join dialog
     */
    private ToolAction showSpatialJoin;
    private ToolAction kernelDensityTool;
    /**
     * This action opens the 'Create DEM' dialog.
     */
    private ToolAction createDemTool;
    /**
     * This action opens the 'Create TIN' dialog.
     */
    private ToolAction createTinTool;
    /**
     * This action opens the 'Create Segments' dialog.
     */
    private ToolAction createSegmentsTool;
    /**
     * This action opens the 'Create Tile Map' dialog.
     */
    private ToolAction createTileMapTool;
    private ToolAction createBufferTool;
    private ToolAction contextScene3dTool;
    /**
     * This action opens the 2D to 3D conversion dialog.
     */
    private ToolAction convert2dTo3dTool;
    private ToolAction clusterObjectsTool;
    private ToolAction showStripAttributes;
    private ToolAction createGridTool;
    private ToolAction createCenterlineTool;

    //Toolbar
    private ToolAction measureTool;
    private ToolAction annotateTool;
    private ToolAction libraryTool;
    private ToolAction showTools;
    private ToolAction extensionsTool;
    private ToolAction queryTool;
    private ToolAction inspectorTool;

    private ToolAction configureDataSetList;
    private ToolAction autoFolding;
    private ToolAction showMapOverlays;
    private ToolAction toggleStatusbar;
    private ToolAction toggleProcedures;

    private ToolAction showViewing;
    private ToolAction showLocalHelp;
    private ToolAction showLicenseManager;
    private ToolAction openWebsiteAction;
    private ToolAction openOnlineHelp;
    private ToolAction showCloudUploadStartupInfo;
    private ToolAction showProductsStartupInfo;
    private ToolAction showLicenseAgreement;
    private ToolAction showThirdPartyLicenses;
    private ToolAction showAbout;
    private ToolAction openLogfile;

    /**
     * An action used to maximize the map tab.
     */
    private ToolAction maximizeMap;
    /**
     * An action used to maximize the tabs on the right.
     */
    private ToolAction maximizeTabs;
    /**
     * An action used to export the view
     */
    private ToolAction exportView;
    /**
     * An action used to copy the view to clipboard.
     */
    private ToolAction copyView;
    private ToolAction zoomToDataSetExtent;

    /**
     * Package-private, so only code in this package can create the action center. Each action is
     * built once here and kept in its own field, and every call passes this object as the last
     * argument, which it can accept because it implements ToolAction.Listener. Since this is
     * handed out before the constructor returns, any field assigned further down is still null
     * when an earlier create call receives it; code reached from inside create would see those
     * later fields as null. The Help action is the only one given a ready Icon object, read from
     * Start.getToolbarIcon() once while this constructor runs.
     */
    ActionCenter() {
        //Toolbar
        measureTool = ToolActionFactory.create("", "torvibex.toolbar.measure", "", "", (Icon) null, this);
        // The explicit (Icon) null cast in these calls is required: create also accepts a String
        // in that position, as the logoff and metadata actions show, so a bare null would match
        // both overloads and the call would not compile as ambiguous.
        annotateTool = ToolActionFactory.create("", "torvibex.toolbar.annotate", "", "", (Icon) null, this);
        libraryTool = ToolActionFactory.create("", "torvibex.toolbar.library", "", "", (Icon) null, this);
        showTools = ToolActionFactory.create("", "torvibex.toolbar.tools", "", "", (Icon) null, this);
        inspectorTool = ToolActionFactory.create("", "torvibex.toolbar.inspector", "", "", (Icon) null, this);
        queryTool = ToolActionFactory.create("", "torvibex.toolbar.query", "", "", (Icon) null, this);
        extensionsTool = ToolActionFactory.create("", "torvibex.toolbar.extensions", "", "", (Icon) null, this);
        toggleDataSetList = ToolActionFactory.create("", "action.datasetlist", "Toggle DataSet List", "", (Icon) null, this);
        toggleStatusbar = ToolActionFactory.create("", "action.statusbar", "Toggle Statusbar", "", (Icon) null, this);
        toggleProcedures = ToolActionFactory.create("", "torvibex.action.toggleprocedures", "Procedures Statusbar", "", (Icon) null, this);

        configureDataSetList = ToolActionFactory.create("", "torvibex.datasetlist.configure", "Configure List...", "", (Icon) null, this);
        //Workspace
        newWorkspace = ToolActionFactory.create("", "torvibex.workspace.new", "", "", (Icon) null, this);
        openWorkspace = ToolActionFactory.create("", "torvibex.workspace.open", "", "", (Icon) null, this);
        saveWorkspace = ToolActionFactory.create("", "torvibex.workspace.save", "", "", (Icon) null, this);
        saveWorkspaceAs = ToolActionFactory.create("", "torvibex.workspace.saveas", "", "", (Icon) null, this);
        closeWorkspace = ToolActionFactory.create("", "torvibex.workspace.close", "", "", (Icon) null, this);
        //OCR
        openOcr = ToolActionFactory.create("", "action.open.ocr", "Open CRS", "", (Icon) null, this);
        saveAsOcr = ToolActionFactory.create("", "action.saveas.ocr", "Save As OCR", "", (Icon) null, this);
        openPrintSeries = ToolActionFactory.create("", "action.open.printseries", "Print Series", "", (Icon) null, this);

        //File
        exitAction = ToolActionFactory.create("", "action.exit", "Exit", "", (Icon) null, this);
        // Passes an image file name instead of an Icon, so this call resolves to the String
        // overload of create; the metadata properties action does the same.
        logoutAction = ToolActionFactory.create("", "action.logoff", "Logoff", "", "logoff.png", this);
        activatePan = ToolActionFactory.create("", "action.pan", "Pan", "", (Icon) null, this);

        constructionToolbar = ToolActionFactory.create("", "action.show.construction.toolbar", "Constructions...", "", (Icon) null, this);
        editToolbar = ToolActionFactory.create("", "action.show.edit.toolbar", "Edit...", "", (Icon) null, this);

        preferences = ToolActionFactory.create("", "torvibex.menu.preferences", "Preferences", "", (Icon) null, this);
        showStartUpConfiguration = ToolActionFactory.create("", "torvibex.menu.startup_config", "Startup Configuration ...", "", (Icon) null, this);
        saveDesktopPositions = ToolActionFactory.create("", "action.desktoppositions.save", "Save Positions...", "", (Icon) null, this);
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
        // Unlike every other action here, this uses the three-argument create with two dotted
        // strings and the listener, and no further text or icon arguments. Here the string
        // starting with "action." comes first, whereas in the other calls the dotted id is always
        // the second argument.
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
        // One of the few calls whose fourth argument is filled in; most calls leave it empty.
        zoomToDataSetExtent = ToolActionFactory.create("", "torvibex.action.zoom_to_dataset_extent",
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
        saveDataSet = ToolActionFactory.create("", "action.save.dataset", "Save", "", (Icon) null, this);
        saveDataSetAs = ToolActionFactory.create("", "action.saveas.dataset", "Save As...", "", (Icon) null, this);
        exportDataSet = ToolActionFactory.create("", "torvibex.action.exportdataset", "Export Dataset", "Export this dataset to new file, different storage format", (Icon) null, this);
        exportTheme = ToolActionFactory.create("", "torvibex.action.exporttheme", "Export Theme", "Export this theme via procedure", (Icon) null, this);

        saveAllDataSets = ToolActionFactory.create("", "torvibex.action.alldatasets.save", "Save All", "", (Icon) null, this);
        closeAllDataSets = ToolActionFactory.create("", "action.alldatasets.close", "Close All", "", (Icon) null, this);
        showAllLegendDisplays = ToolActionFactory.create("", "action.alldatasets.showlegend", "Show Legend Displays", "", (Icon) null, this);
        hideAllLegendDisplays = ToolActionFactory.create("", "action.alldatasets.hidelegend", "Hide Legend Displays", "", (Icon) null, this);
        setAllVisible = ToolActionFactory.create("", "action.alldatasets.visible", "Set All Visible", "", (Icon) null, this);
        setAllInvisible = ToolActionFactory.create("", "action.alldatasets.invisible", "Set All Invisible", "", (Icon) null, this);
        autoFolding = ToolActionFactory.create("", "torvibex.datasetlist.autofold", "Auto Folding", "", (Icon) null, this);
        showMapOverlays = ToolActionFactory.create("", "torvibex.map.showoverlays", "Show Overlays", "", (Icon) null, this);
        addDataSetListAction = ToolActionFactory.create("", "action.datasetlist.add", "Add List", "", (Icon) null, this);
        removeDataSetListAction = ToolActionFactory.create("", "action.datasetlist.remove", "Remove List", "", (Icon) null, this);
        renameDataSetListAction = ToolActionFactory.create("", "action.datasetlist.rename", "Rename List", "", (Icon) null, this);

        //Dataset properties
        dataSetProperties = ToolActionFactory.create("", "datasetproperties.category.properties", "Dataset Properties", "", (Icon) null, this);
        labelsProperties = ToolActionFactory.create("", "datasetproperties.item.legend_labeling", "Labels", "", (Icon) null, this);
        chartsProperties = ToolActionFactory.create("", "datasetproperties.item.legend_charts", "Charts", "", (Icon) null, this);
        inspectProperties = ToolActionFactory.create("", "datasetproperties.item.general", "Inspect", "", (Icon) null, this);
        // Like the logoff action, this goes through the String overload with an image file name;
        // every other action here passes a null Icon or an Icon object.
        metadataProperties = ToolActionFactory.create("", "datasetproperties.item.metadata", "Metadata", "", "datasetprops_dsp_metadata.png", this);
        attributeTableProperties = ToolActionFactory.create("", "datasetproperties.item.tableview", "Attribute Table", "", (Icon) null, this);
        structureProperties = ToolActionFactory.create("", "datasetproperties.item.structure", "Structure", "", (Icon) null, this);

        legendProperties = ToolActionFactory.create("", "datasetproperties.category.legend", "Legend", "", (Icon) null, this);

        moveDataSetFirst = ToolActionFactory.create("", "menu.dataset.move.first", "Move First", "", (Icon) null, this);
        moveDataSetLast = ToolActionFactory.create("", "menu.dataset.move.last", "Move Last", "", (Icon) null, this);
        moveDataSetUp = ToolActionFactory.create("", "menu.dataset.move.up", "", "Move Up", (Icon) null, this);
        moveDataSetDown = ToolActionFactory.create("", "menu.dataset.move.down", "Move Down", "", (Icon) null, this);
        moveSelectionUp = ToolActionFactory.create("", "menu.dataset.moveselection.up", "Move Selection Up", "", (Icon) null, this);
        moveSelectionDown = ToolActionFactory.create("", "menu.dataset.moveselection.down", "Move Selection Down", "", (Icon) null, this);
        showLegendDisplay = ToolActionFactory.create("", "action.legend.display", "Show Legend Display", "", (Icon) null, this);
        useInOverview = ToolActionFactory.create("", "action.useinoverview", "Show in Overview", "", (Icon) null, this);
        soloView = ToolActionFactory.create("", "action.use.soloview", "Soloview", "", (Icon) null, this);
        soloSafe = ToolActionFactory.create("", "action.use.solosafe", "Solo Safe", "", (Icon) null, this);
        setAsLargest = ToolActionFactory.create("", "action.set.largest", "Set as Largest", "", (Icon) null, this);
        setAsSmallest = ToolActionFactory.create("", "action.set.smallest", "Set as Smallest", "", (Icon) null, this);
        removeLimits = ToolActionFactory.create("", "action.remove.limits", "Remove Limits", "", (Icon) null, this);
        convertCrsToMapCanvas = ToolActionFactory.create("", "torvibex.dataset.crs.mapcanvas", "Convert Dataset CRS to MapCanvas CRS", "", (Icon) null, this);
        convertDataSetCrs = ToolActionFactory.create("", "torvibex.dataset.crs.dataset", "Convert Dataset CRS", "", (Icon) null, this);
        setQuery = ToolActionFactory.create("", "torvibex.dataset.setquery", "Set Query...", "", (Icon) null, this);
        addDatasetToCatalog = ToolActionFactory.create("", "torvibex.add.to.catalog", "Add Dataset to Catalog", "Add dataset to the catalog extension", (Icon) null, this);
        openMappingRun = ToolActionFactory.create("", "torvibex.open.mapping.run", "Open Mapping Resource", "Open the mapping run procedures", (Icon) null, this);
        openTheme = ToolActionFactory.create("", "torvibex.open.theme", "Open Theme", "Open the theme procedures", (Icon) null, this);

        //Extensions
        findObjectAction = ToolActionFactory.create("", "action.findobjects", "Find Objects...", "", (Icon) null, this);
        importAndGeocode = ToolActionFactory.create("", "action.importgeocode", "Import And Geocode...", "", (Icon) null, this);
        newSymbolDataset = ToolActionFactory.create("", "action.prepareforsymbols", "New Symbol Dataset...", "", (Icon) null, this);
        queryObjects = ToolActionFactory.create("", "action.query", "Query Objects...", "", (Icon) null, this);
        annotationToolbar = ToolActionFactory.create("", "action.show.annotation.toolbar", "Annotation Toolbar...", "", (Icon) null, this);
        circleToolbar = ToolActionFactory.create("", "action.show.circle.toolbar", "Circle Toolbar...", "", (Icon) null, this);
        fenceToolbar = ToolActionFactory.create("", "action.show.fence.toolbar", "Draw Fence...", "", (Icon) null, this);

        //Tools
        convertTool = ToolActionFactory.create("", "torvibex.tool.convert", "Convert", "", (Icon) null, this);
        optimizeTool = ToolActionFactory.create("", "torvibex.tool.optimize", "Optimize", "", (Icon) null, this);
        georeferenceTool = ToolActionFactory.create("", "torvibex.tool.georeference", "Georeference", "", (Icon) null, this);
        makeSymbolLibraryImageTool = ToolActionFactory.create("", "torvibex.tool.makesymbollibraryimage", "", "", (Icon) null, this);
        makeLegendDisplayImageTool = ToolActionFactory.create("", "torvibex.tool.makelegenddisplayimage", "", "", (Icon) null, this);
        mergeDatasetsTool = ToolActionFactory.create("", "torvibex.tool.mergedatasets", "", "", (Icon) null, this);
        showSplitDataSets = ToolActionFactory.create("", "torvibex.tool.splitdatasets", "", "", (Icon) null, this);
        showSpatialJoin = ToolActionFactory.create("", "torvibex.tool.spatialjoin", "Spatial Join", "", (Icon) null, this);
        kernelDensityTool = ToolActionFactory.create("", "torvibex.tool.kernel_density", "Kernel Density", "", (Icon) null, this);
        createDemTool = ToolActionFactory.create("", "torvibex.tool.create_dem", "Create DEM", "", (Icon) null, this);
        createTinTool = ToolActionFactory.create("", "torvibex.tool.create_tin", "Create TIN", "", (Icon) null, this);
        createSegmentsTool = ToolActionFactory.create("", "torvibex.tool.create_segments", "Create Segments", "", (Icon) null, this);
        createTileMapTool = ToolActionFactory.create("", "torvibex.tool.create_tile_map", "Create Tile Map", "", (Icon) null, this);
        createBufferTool = ToolActionFactory.create("", "torvibex.tool.create_buffer", "", "", (Icon) null, this);
        contextScene3dTool = ToolActionFactory.create("", "torvibex.tool.context_scene", "Context Scene 3D Objects", "", (Icon) null, this);
        convert2dTo3dTool = ToolActionFactory.create("", "torvibex.tool.convert_2d_to_3d", "Convert 2D to 3D", "", (Icon) null, this);
        clusterObjectsTool = ToolActionFactory.create("", "torvibex.tool.cluster_objects", "Cluster Objects", "", (Icon) null, this);
        showStripAttributes = ToolActionFactory.create("", "torvibex.tool.strip_attributes", "Strip Attributes", "", (Icon) null, this);
        createGridTool = ToolActionFactory.create("", "torvibex.tool.grid_datasets", "Create Grid", "", (Icon) null, this);
        createCenterlineTool = ToolActionFactory.create("", "torvibex.tool.create_centerline", "Create Centerline", "", (Icon) null, this);

        showViewing = ToolActionFactory.create("", "torvibex.action.viewing", "Viewing", "", (Icon) null, this);

        //Help
        showLocalHelp = ToolActionFactory.create("", "torvibex.action.showlocalhelp", "Help", "", Start.getToolbarIcon(), this);
        showLicenseManager = ToolActionFactory.create("", "torvibex.action.showlicense", "License Manager...", "", (Icon) null, this);
        openWebsiteAction = ToolActionFactory.create("", "torvibex.action.website.frontpage", "Example Mapping Company ...", "", (Icon) null, this);
        openOnlineHelp = ToolActionFactory.create("", "torvibex.action.website.help", "Online Help ...", "", (Icon) null, this);
        // These two actions have the same display text and differ only in their second argument,
        // so that id is what tells them apart.
        showCloudUploadStartupInfo = ToolActionFactory.create("", "torvibex.action.cloud_upload.startup_info", "Startup Information ...", "", (Icon) null, this);
        showProductsStartupInfo = ToolActionFactory.create("", "torvibex.action.products.startup_info", "Startup Information ...", "", (Icon) null, this);
        showLicenseAgreement = ToolActionFactory.create("", "torvibex.action.eula", "License Agreement ...", "", (Icon) null, this);
        showThirdPartyLicenses = ToolActionFactory.create("", "torvibex.action.license_legal", "3rd Party License Doc ...", "", (Icon) null, this);
        showAbout = ToolActionFactory.create("", "torvibex.action.about", "About ...", "", (Icon) null, this);
        openLogfile = ToolActionFactory.create("", "torvibex.action.open_logfile", "Open Logfile ...", "", (Icon) null, this);

        printAction = ToolActionFactory.create("", "action.print", "Print", "", (Icon) null, this);
    }
}
