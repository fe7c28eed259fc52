/*
 * Connects an asset-inventory feature to the host mapping application and keeps the chosen theme,
 * dataset and object as shared state for its panels, wizards and listeners. setObjectTheme
 * resolves the dataset, spatial type, CRS and per-theme folder; setObjectId and setInventarisatie
 * then fill the photo, document, point-cloud and detail panels and the map selection. Each read or
 * write goes to the module server as a DataObject request, or to the XML and OVF managers when
 * file formats are in use. Drawn geometry is reprojected, reduced to 2D when the model has no z,
 * written, stamped with user and time, and announced by a change event.
 */
package com.torvibex.app.ext.inventory_suite;

import com.torvibex.app.edl.module.client.ModuleServer;
import com.torvibex.app.edl.util.DataObject;
import com.torvibex.app.edl.util.DataObjectMap;
import com.torvibex.app.edl.util.EDLUtils;
import com.torvibex.app.edl.util.UserLevel;
import com.torvibex.app.ext.bi_report.BIReportClient;
import com.torvibex.app.ext.inventory_suite.client.AddWizard;
import com.torvibex.app.ext.inventory_suite.client.ExportWizard;
import com.torvibex.app.ext.inventory_suite.client.FastInventoryWizard;
import com.torvibex.app.ext.inventory_suite.client.GetThemeParameter;
import com.torvibex.app.ext.inventory_suite.client.ImportMamtWizard;
import com.torvibex.app.ext.inventory_suite.client.ImportWizard;
import com.torvibex.app.ext.inventory_suite.client.InventoryItemCreateWizard;
import com.torvibex.app.ext.inventory_suite.client.InventoryItemDeleteWizard;
import com.torvibex.app.ext.inventory_suite.client.InventoryItemEditWizard;
import com.torvibex.app.ext.inventory_suite.client.ProcessDataWizard;
import com.torvibex.app.ext.inventory_suite.client.RequiredAttributes;
import com.torvibex.app.ext.inventory_suite.client.ThemeCreateWizard;
import com.torvibex.app.ext.inventory_suite.client.ThemeDeleteWizard;
import com.torvibex.app.ext.inventory_suite.client.ThemeEditWizard;
import com.torvibex.app.ext.inventory_suite.client.ThemesManagerWizard;
import com.torvibex.app.ext.inventory_suite.client.XMLParameters;
import com.torvibex.app.ext.inventory_suite.file_formats.FileFormatsParameters;
import com.torvibex.app.ext.inventory_suite.file_formats.OVFManager;
import com.torvibex.app.ext.inventory_suite.file_formats.XMLManager;
import com.torvibex.app.ext.inventory_suite.integration.GPSPhotographyIntegrationExtension;
import com.torvibex.app.ext.inventory_suite.integration.GPSPhotographyIntegrationTool;
import com.torvibex.app.ext.inventory_suite.integration.PanoramaIntegration;
import com.torvibex.app.ext.inventory_suite.model.TextureUtils;
import com.torvibex.app.ext.inventory_suite.overlay.DocumentPositie;
import com.torvibex.app.ext.inventory_suite.overlay.InventarisatieOverlay;
import com.torvibex.app.ext.inventory_suite.panels.DetailPanel;
import com.torvibex.app.ext.inventory_suite.panels.DocumentenPanel;
import com.torvibex.app.ext.inventory_suite.panels.FotoPanel;
import com.torvibex.app.ext.inventory_suite.panels.Inventarisatie;
import com.torvibex.app.ext.inventory_suite.panels.InventarisatieModel;
import com.torvibex.app.ext.inventory_suite.panels.InventarisatiePanel;
import com.torvibex.app.ext.inventory_suite.panels.PointCloudPanel;
import com.torvibex.app.ext.inventory_suite.panels.UpdatePanel;
import com.torvibex.app.ext.inventory_suite.project.Document;
import com.torvibex.app.ext.inventory_suite.project.DocumentModel;
import com.torvibex.app.ext.inventory_suite.project.InventoryDocument;
import com.torvibex.app.ext.inventory_suite.publics.I_InventorySuite;
import com.torvibex.app.ext.inventory_suite.publics.I_InventorySuiteAddInventory;
import com.torvibex.app.ext.inventory_suite.stappen.Attribuut;
import com.torvibex.app.ext.inventory_suite.stappen.InventoryObject;
import com.torvibex.app.ext.inventory_suite.thema.ThemaAttribuut;
import com.torvibex.app.ext.inventory_suite.thema.WorkspaceObject;
import com.torvibex.app.ext.inventory_suite.verify.VerifyInventoryWizard;
import com.torvibex.app.ext.mapping.MappingExtension;
import com.torvibex.app.ext.orbit.objects.AreaOperations;
import com.torvibex.app.ext.orbit.objects.LineOperations;
import com.torvibex.app.ext.orbit.objects.PointOperations;
import com.torvibex.app.ext.orbit.publics.I_ClientManager;
import com.torvibex.app.ext.orbit.publics.I_OrbitModuleClient;
import com.torvibex.app.ext.panorama.PanoramaExtensionUtils;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.panorama.publics.IPhotoViewer;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.app.gps_photography.GPSPhotography;
import com.torvibex.app.gps_photography.model.Photo;
import com.torvibex.app.gps_photography.publics.I_GPSPhotography;
import com.torvibex.app.gps_photography.publics.I_ThemeProvider;
import com.torvibex.detection.DetectedGroup;
import com.torvibex.detection.DetectionAttributes;
import com.torvibex.detection.DetectionInventoryListener;
import com.torvibex.detection.DetectionManager;
import com.torvibex.detection.detector.function.DetectorAttributeFunction;
import com.torvibex.detection.detector.function.DetectorAttributeFunctionLibrary;
import com.torvibex.detection.detector.model.PointCloudPointer;
import com.torvibex.detection.multiset.publics.DetectionUtils;
import com.torvibex.detection.util.snapshots.DetectedSnapshot;
import com.torvibex.detection.util.snapshots.SnapshotsParameters;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.Transform;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.functions.AttributeFunction;
import com.torvibex.orbit.core.functions.Expression;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeContentTypes;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.attribute.AttributeValue;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialObjectUtil;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbit.core.render.symbol.SymbolLibrary;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.uif.annotation.AttributeLink;
import com.torvibex.orbitx.uif.annotation.function.AnnotationFunctionGroup;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.datasetproperties.create.NameControls;
import com.torvibex.orbitx.uif.datasetproperties.create.SymbolPreparation;
import com.torvibex.orbitx.uif.mapping.IAssetInventoryDownListener;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.action.ZoomBoundsAction;
import com.torvibex.orbitx.uif.viewer.functions.SelectFunction3D;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.viewing.ViewInfo;
import com.torvibex.orbitx.uif.viewer.viewing.ViewInfoListener;
import com.torvibex.orbitx.uif.viewer.viewing.ViewingManager;
import com.torvibex.orbitx.uif.viewport.KeyboardManager;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.SelectFunction;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.license.Resources;
import com.torvibex.tool.login.ServerLogin;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.setting.MetaMappings;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.table.RowFilter;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.tree.WizardDeclaration;
import com.torvibex.tool.wizard2.tree.WizardGroup;
import com.torvibex.toolx.license.LicenseRequest;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * One instance serves as the host extension, the inventory interfaces, the dataset and popup
 * listener, the detection and view-info listener and the action listener for its two menu items.
 * openExtension registers this same object with each of those sources.
 */
public class InventorySuiteClient extends AbstractExtension implements I_InventorySuite, I_InventorySuiteAddInventory,
            AppExtension, I_ThemeProvider, DetectionInventoryListener, I_DataSetListener,
            DataSetList.DataSetPopupListener, IAssetInventoryDownListener, ViewInfoListener, ActionListener{

    public final static String MODULE_NAAM="inventarisatie_suite";
    /**
     * MODEL_ID is the model number passed to every model lookup and to every point, line and area
     * operation in this class. ATTRIBUTESET_ID selects the attribute set whose name
     * getAttributeSetDefinitionName returns.
     */
    public static String MODEL_NAME = "Model";
    public static long MODEL_ID     = 1;
    public static long ATTRIBUTESET_ID   =  AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID;

    /**
     * Order matters. addObjectArea, addObjectLine and addObjectPoint each build one value row of
     * two timestamps, two user names and "0", which lines up index by index with these five names:
     * create time, last-modified time, last-modified user, create user, reference id.
     */
    private static String[] aimAttributeNames = new String[]{
            RequiredAttributes.AIM_CREATE_DATE_TIME,
            RequiredAttributes.AIM_LAST_MOD_DATE_TIME,
            RequiredAttributes.AIM_LAST_MOD_USER,
            RequiredAttributes.AIM_CREATE_USER,
            RequiredAttributes.AIM_REF_ID
    };
    /**
     * Key list handed to every find, update and remove call, so objects are matched on their
     * OG_OBJ_ID value and not on the dataset's internal row id.
     */
    private static String[] objIdAttributeNames = new String[]{
            RequiredAttributes.OG_OBJ_ID
    };
    /**
     * Reuses the content-type datetime format, so the stamps written on create and update read
     * back like other datetime attributes.
     */
    public final static SimpleDateFormat TIMESTAMP_FORMAAT = AttributeContentTypes.DATETIME_FORMAT;

    /**
     * DIR_POINT_CLOUDS is the sub-folder name under each object folder. GPS_PHOTO, PANORAMA and
     * POINTCLOUD are the type strings setPhotoCyclo stores with each linked image, and
     * getInventoryDocuments tests for GPS_PHOTO when it labels results.
     */
    public static String DIR_DOCUMENTS = "documents";
    public static String DIR_POINT_CLOUDS = "pointclouds";
    public static String GPS_PHOTO = "gps_foto";
    public static String CYCLO = "cyclo";
    public static String PANORAMA = "panorama";
    public static String POINTCLOUD = "pointcloud";
    /**
     * Symbol library name that createNewTheme passes to addTheme for themes built from detections.
     */
    public static String AIM_LIBRARY = "OGX_Abstracts";

    /**
     * Placeholder combo entry. setObjectTheme ignores a call that passes exactly this text, so
     * choosing the placeholder keeps the previous theme.
     */
    public static String CHOOSE_THEME = Settings.getLanguage("inventarisatie_suite.choose", " - choose - ");
    public static String NO_FORMULA = " "+Settings.getLanguage("inventarisatie_suite.procedure.theme.new.step.attribute.no_formula", "-no formula-")+" ";

    /**
     * Formats accepted on import. getExportList returns this same array unless the licence
     * restricts export.
     */
    private static String[] fileExtensions = new String[]{"ovf", "shp", "gpx", "kml", "kmz", "ovt", "odb", "oxf"};

    private Application application;                                        // Main Application
    private String currentDataSetName;                                     // Name of the current active dataset
    private String extensionPath;                                           // Directory of the Inventory Suite
    private UserLevel userLevel;                                            // User level (administrator, operator, viewer)
    private ModuleServer moduleServer;
    private DataObjectMap dataObjectMap;                                    // Data from the database concerning this extension
    private LicenseRequest licenseRequest;
    private I_ClientManager clientManager;

    private PluginPanel tabPanel;

    /**
     * Boxed so that null can mean "no theme chosen yet". getSpatialObjectType reports 0 in that
     * case. The create and update methods unbox it, so setObjectTheme must have run before they
     * are called.
     */
    private Integer spatialObjectType;
    private boolean boxes;

    /**
     * Id set by setObjectId from wizards and searches. selectedObjectId holds the id that follows
     * map selection, and getSelectedObjectId chooses between the two.
     */
    private String objectId;                                               // Selected objectId
    private ObjectWrapper objectWrapper;                                    // Selected object
    private String dataSetName;                                            // Selected dataset
    private String crsDataSetName;
    /**
     * Centroid of the shown object, written by setPositieInventarisatie. hasPositieInventarisatie
     * only tests it for null.
     */
    private Coordinate coordinate;                                          // Clicked coordinate
    /**
     * Rebuilt by setLijstMetFotosCyclos. It becomes null instead of empty when there is no object
     * or no linked image.
     */
    private ArrayList<DocumentPositie> documentPositions;                   // A list with selected objects

    private String themeName;                                               // Name of the active theme
    private InventarisatiePanel inventarisatiePanel;                        // Panel with overview of the inventarisation
    private String documentsPath;                                           // Documents folder in the workspace
    /**
     * Folder of the current theme, rebuilt by setObjectTheme. toBasePath and getObjectDocumenten
     * build every object folder from it, so both depend on a theme being set.
     */
    private String basePath;                                                // Path of the workspace
    private DetailPanel detailPanel;                                        // Panel with detail information
    private FotoPanel fotoPanel;                                            // Panel containing a number of images
    private DocumentenPanel documentenPanel;                                // Panel containing a number of urls and other documents
    private PointCloudPanel pointCloudPanel;                                // Panel containing pictures of the point cloud
    private List<Document> documents;                                       // A list with urls and other files
    /**
     * Loaded by setThemes and replaced on each reload. Most lookups loop over it directly without
     * reloading, so they see whatever the last setThemes call produced.
     */
    private DataObjectMap[] themes;                                         // Available themes

    private InventoryItemCreateWizard inventoryItemCreateWizard;            // Wizard to add an item to inventory theme
    private InventoryItemEditWizard       editItemWizard;                   // Wizard to edit an item of the inventory theme
    private InventoryItemDeleteWizard inventoryItemDeleteWizard;            // Wizard to remove an item from an inventory theme
    private ThemeCreateWizard         newThemeWizard;                       // Wizard to add a new inventory theme
    private ThemeDeleteWizard         removeThemeWizard;                    // Wizard to remove an inventory theme
    private ThemeEditWizard           editThemeWizard;                      // Wizard to edit an inventory theme
    private ExportWizard         exportWizard;                         // Wizard to export an inventory theme
    private FastInventoryWizard  fastInventoryWizard;                  // Wizard to add an inventory item to a theme
    private ImportWizard         importWizard;                         // Wizard to import an inventory theme from file
    private ImportMamtWizard         importMamtWizard;                         // Wizard to import an inventory theme from Mamt
    private AddWizard            addWizard;                            // Wizard to add an inventory theme from file
    private ThemesManagerWizard  themesManagerWizard;                  // Wizard for themes manager
    private VerifyInventoryWizard verifyInventoryWizard;               // Wizard to verify an asset inventory theme
    private ProcessDataWizard processDataWizard;                       // Wizard for processing data

    private String themeFilter;                                             // Filter for the inventory theme
    /**
     * Id that follows map selection, set by setSelectedObjectId.
     */
    private String selectedObjectId;                                        // Selected object
    private boolean fastInventory;
    private boolean panelsReady;                                            // Initialisation of the panels is ready
    private boolean newItemInventory;                                       // A flag if a inventory item is added to theme
    private boolean editItemInventory;

    private GPSPhotographyIntegrationTool gpsPhotographyIntegrationTool;
    private GPSPhotographyIntegrationExtension gpsPhotographyExtension;
    private PanoramaIntegration panoramaIntegration;

    private XMLManager xmlManager;
    private OVFManager ovfManager;
    /**
     * Set once in openExtension. It decides for the whole session whether requests go to the
     * module server or to the XML and OVF managers.
     */
    private boolean useFileFormats;
    private MeasureManager measureManager;
    /**
     * Lazily filled from the server by getPathThemesFileLocation. setObjectTheme passes it to
     * GetThemeParameter even while it is still null.
     */
    private String baseDirectory;
    /**
     * Lazily filled by getPathODBFilesLocation. The first successful server answer is kept.
     */
    private String pathOdbFiles;
    /**
     * When true, openedDataSet and closingDataSet return at once, so a caller can open or close
     * many datasets without reloading themes after each one.
     */
    private boolean ignoreDataSetList;
    /**
     * These declarations stay null unless addWizards created them. setThemeWizardsEnabled toggles
     * them, and activateWizard refuses their wizards while they are disabled.
     */
    private WizardDeclaration removeThemeDeclaration;
    private WizardDeclaration exportDeclaration;
    private WizardDeclaration processDataDeclaration;
    /**
     * Created in openExtension. They are added to the dataset-list popup only for users with
     * server administrator rights.
     */
    private JMenuItem addMenuItem;
    private JMenuItem importMenuItem;
    // Dynamic variables
    private String text;
    /**
     * Name of the class
     */
    private static final String CLASS_NAME = "InventorySuiteClient";

    /**
     * Adapter overload. It wraps the raw service, user level and data key into ModuleServer,
     * UserLevel and DataObjectMap, then continues in the full overload.
     */
    @Override
    public void createExtension(Application application, I_Service basicService, String currentDataSetName,
                                String extensionPath, int userLevel, DataKey dataKey, Properties mainProperties) throws Exception {
       createExtension(application, currentDataSetName, extensionPath, new ModuleServer(basicService), new UserLevel(userLevel), new DataObjectMap(dataKey), mainProperties);
    }

    /**
     * Only stores the collaborators and prepares the integrations. Panels, listeners and wizards
     * are set up later in openExtension.
     */
    @Override
    public void createExtension(Application application, String currentDataSetName, String extensionPath,
                                ModuleServer moduleServer, UserLevel userLevel, DataObjectMap dataObjectMap, Properties mainProperties) throws Exception {
        this.application = application;
        this.currentDataSetName = currentDataSetName;
        this.extensionPath = extensionPath;
        this.userLevel = userLevel;
        this.moduleServer = moduleServer;
        this.dataObjectMap = dataObjectMap;
        try {
            // If the licence cannot be loaded, licenseRequest stays null. openExtension then skips
            // the wizards and the tab panel while the rest of the extension still opens.
            licenseRequest = new LicenseRequest("225", "Inventory Suite", null);
            LicenseRestriction.setLicenseRequest(licenseRequest);
        } catch (Exception ex) {
            Message.printWarning("InventorySuiteClient", "Failed to load the license of the 'inventory suite' extension");
            licenseRequest = null;
        }

        // The integration helpers are constructed here and opened in openExtension. closeExtension
        // closes them.
        this.gpsPhotographyIntegrationTool = new GPSPhotographyIntegrationTool(this);
        this.gpsPhotographyExtension       = new GPSPhotographyIntegrationExtension(this);
        this.panoramaIntegration           = new PanoramaIntegration(this);

        // Sets a static flag on the mapping extension to tell it that inventory assets are
        // available.
        MappingExtension.ASSETS_AVAILABLE = true;
        Settings.addLanguage(mainProperties);
    }

    /**
     * Opens the extension. Order matters: the back-end mode is chosen first, then themes are
     * loaded, then the panels and the documents folder are set up, then listeners are registered,
     * and only with a licence are wizards and the tab added.
     */
    @Override
    public void openExtension() throws Exception {
        Message.print("InventorySuiteClient", "Open extension Inventory Suite");
        // Must be decided before setThemes, because getAllThemes and getParameterDataSet branch on
        // it.
        useFileFormats = FileFormatsParameters.tablesOrFileFormats(dataObjectMap);
        Message.print("InventorySuiteClient", "Use file-formats :  "+ useFileFormats);
        if (useFileFormats){
            Message.print("InventorySuiteClient", "Create XML-manager");
            // The XML manager receives the ODB folder. getPathODBFilesLocation asks the server for
            // it on this first call and caches it.
            xmlManager = new XMLManager(dataObjectMap, getPathODBFilesLocation());
            Message.print("InventorySuiteClient", "Create OVF-manager");
            ovfManager = new OVFManager(this);
        }
        // A failing GPS integration is logged and opening continues, so the inventory works
        // without photography.
        try {
            Message.print("InventorySuiteClient", "Open GPS Photography integration");
            gpsPhotographyIntegrationTool.open();
            gpsPhotographyExtension.open();
        } catch (Exception ex) {
            Message.printError("InventorySuiteClient", ex, "GPS Photography integration failed.");
        }
        measureManager = getDesktop().getMeasureManager();

        Message.print("InventorySuiteClient", "Open Panorama integration");
        panoramaIntegration.open();

        // Needs the client manager, since getAllThemes reads the dataset list through
        // getClientManager. It also runs setThemeWizardsEnabled while the declarations are still
        // null, which has no effect yet.
        setThemes();
        Message.print("InventorySuiteClient", "Number of themes = "+themes.length);
        // The panel must exist before its sub-panels are copied into fields. setLabels,
        // setObjectId and the other display methods use those fields without null checks.
        inventarisatiePanel = new InventarisatiePanel(this);
        detailPanel = getInventarisatiePanel().getDetailPanel();
        fotoPanel = getInventarisatiePanel().getFotoPanel();
        documentenPanel = getInventarisatiePanel().getDocumentenPanel();
        pointCloudPanel = getInventarisatiePanel().getPointCloudPanel();
        documentsPath = getPathDocumentenInventarisaties();
        Message.print("InventorySuiteClient", "Path with folders : " + documentsPath);

        // Without a documents path no object folder can be built, so opening fails with an
        // exception.
        if (documentsPath==null) {
            throw new RuntimeException("InventorySuiteClient : Kan het path naar de documenten niet vinden.");
        }
        // If the folder does not exist, create it
        File file = new File(documentsPath);
        boolean exists = file.exists();
        // mkdir creates one level only, so the parent folder returned by the server must already
        // exist.
        if (!exists){
            file.mkdir();
        }

        // Constructed for its side effects. The reference is not kept.
        new InventarisatieOverlay(this);

        // Listen to changes in the datasetlist
        getOrbitClient().addDataSetListener(this);

        // Menu items "add to theme" and "import as theme" for the popup of the datasetlist
        addMenuItem = OrbitComponents.createMenuItem(Settings.getLanguage("inventarisatie_suite.menu_item.add", "Add to Inventory Theme"));
        addMenuItem.addActionListener(this);
        importMenuItem = OrbitComponents.createMenuItem(Settings.getLanguage("inventarisatie_suite.menu_item.import", "Import as Inventory Theme"));
        importMenuItem.addActionListener(this);
        // The popup listener is registered only when the server grants administrator rights. Users
        // without them never see the add and import items.
        boolean isAdmin = hasAdministratorRights();
        if(isAdmin) {
            getDesktop().getDataSetList().addPopupListener(this);
        }

        // Listen for the detection dialog
        DetectionManager.setDetectionInventoryListener(this);

        ViewingManager.addViewInfoListener(this);

        // Listen for downloaded asset inventory items
        getDesktop().getAssetInventoryManager().addDownListener(this);

        // The wizard groups and the tab panel are built only when the licence loaded. Otherwise
        // tabPanel stays null and refreshTabPanel just logs a warning.
        if(licenseRequest != null) {
            // Creates the wizards within the Inventory extension and adds them to the Default (administration)
            addWizards(userLevel, getWorkspace().getDefaultWizardGroup(),
                    getWorkspace().getPrintWizardGroup(), getWorkspace().getAdministrationWizardGroup());
            tabPanel = new PluginPanel(this, inventarisatiePanel.getComponent()).
                    setLabel(Settings.getLanguage("inventarisatie_suite.tab.name", "Inventarisatie suite"));
        }
    }

    /**
     * Reverses the integration, tab, detection, view-info and asset-download registrations made in
     * openExtension.
     */
    @Override
    public void closeExtension() throws Exception {
        gpsPhotographyIntegrationTool.close();
        gpsPhotographyExtension.close();
        panoramaIntegration.close();
        getWorkspace().getTabArea().removeAll(this);
        DetectionManager.clearDetectionInventoryListener();
        ViewingManager.removeViewInfoListener(this);
        getDesktop().getAssetInventoryManager().removeDownListener(this);
    }

    /**
     * Panel provided by the extension to the TabArea.
     */
    public void refreshTabPanel() {
        if(tabPanel == null) {
            Message.printWarning("InventorySuiteClient", "No tab plugin panel available!");
            return;
        }
        if(themes == null || themes.length == 0) {
            getWorkspace().getTabArea().removePanel(tabPanel);
        } else {
            getWorkspace().getTabArea().addPanel(tabPanel);
        }
    }

    /**
     * Checks only the local user level. hasAdministratorRights instead asks the server, and the
     * two can differ.
     */
    public boolean isAdministrator() {
        return userLevel.atLeast(UserLevel.ADMINISTRATOR);
    }

    public static String[] getImporList() {
        return fileExtensions;
    }

    /**
     * With export restrictions the list shrinks to "ovf", "ovt" and "oxf". Otherwise it is the
     * full import list, as the same array instance.
     */
    public static String[] getExportList() {
        if (Resources.hasExportRestrictions(Resources.getLicenseType())) {
            return new String[]{"ovf", "ovt", "oxf"};
        } else {
            return fileExtensions;
        }
    }

 /**
     * Extension wizards
     * @param userLevel
     * @param defaultGroup
     * @param printGroup Group for printing
     */
    public void addWizards(UserLevel userLevel, WizardGroup defaultGroup, WizardGroup printGroup, WizardGroup adminis) {
        WizardGroup wizardGroup;
        boolean mergeAdminAndOperator;

        String modulNaam = getExtensionName();

        if (userLevel.atLeast(UserLevel.OPERATOR)) {
            // Read from settings, defaulting to false, so by default the admin group lands in the
            // administration group.
            mergeAdminAndOperator = Numbers.getBoolean(Settings.get("merge.admin.operator.procedures","false"),false);
            if (mergeAdminAndOperator) {
                // Operator
                wizardGroup = new WizardGroup(modulNaam, defaultGroup,
                        Settings.getLanguage("inventarisatie_suite.wizard.group.name","Asset Inventory"));
                wizardGroup.setAssetInventoryGroup(true);
                defaultGroup.add(wizardGroup);
                wizardGroup.add(new WizardDeclaration(modulNaam, wizardGroup, "nieuwe_inventaris",
                        Settings.getLanguage("inventarisatie_suite.wizard.procedure.new","Add inventory item")));
                wizardGroup.add(new WizardDeclaration(modulNaam, wizardGroup, "snel_inventariseren",
                        Settings.getLanguage("inventarisatie_suite.wizard.procedure.fast.inventory","Add inventory simplified")));
                wizardGroup.add(new WizardDeclaration(modulNaam, wizardGroup, "editeer_inventaris",
                        Settings.getLanguage("inventarisatie_suite.wizard.procedure.edit","Edit inventory item")));
                wizardGroup.add(new WizardDeclaration(modulNaam, wizardGroup, "verwijder_inventaris",
                        Settings.getLanguage("inventarisatie_suite.wizard.procedure.delete","Remove inventory item")));
                // The verify item appears only when the VERIFY.INVENTORY.AVAILABLE configuration
                // is true or absent.
                if (isInventoryVerifyAvailable()) {
                    wizardGroup.add(new WizardDeclaration(modulNaam, wizardGroup, "verifieren_inventariseren",
                            Settings.getLanguage("inventarisatie_suite.wizard.procedure.verify.inventory", "Verify inventory items")));
                }
                // Administrator
                if (userLevel.atLeast(UserLevel.ADMINISTRATOR)) {
                    wizardGroup = new WizardGroup(modulNaam, defaultGroup,
                            Settings.getLanguage("inventarisatie_suite.wizard.admin.name", "Asset Admin"));
                    wizardGroup.setAssetInventoryGroup(true);
                    defaultGroup.add(wizardGroup);
                    // A user at administrator level without server rights still gets export, and
                    // the themes manager in file mode, but not create, remove, import, add or
                    // process.
                    boolean is_admin = hasAdministratorRights();
                    Message.print("InventorySuiteClient", "Has user administrator rights? "+is_admin);
                    if (is_admin) {
                        wizardGroup.add(new WizardDeclaration(modulNaam, wizardGroup, "nieuw_thema",
                                Settings.getLanguage("inventarisatie_suite.wizard.procedure.new.theme","Create new Theme")));
                    }
                    // Removing a theme through a wizard is offered only in database mode.
                    if (is_admin && ! useFileFormats) {
                        removeThemeDeclaration = new WizardDeclaration(modulNaam, wizardGroup, "verwijder_thema",
                                Settings.getLanguage("inventarisatie_suite.wizard.procedure.delete.theme","Remove Theme"));
                        wizardGroup.add(removeThemeDeclaration);
                    }
                    // Export is added for every administrator-level user, and the field is kept so
                    // that setThemeWizardsEnabled can toggle it.
                    exportDeclaration = new WizardDeclaration(modulNaam, wizardGroup, "export_to",
                            Settings.getLanguage("inventarisatie_suite.wizard.procedure.export.to.file","Export Theme"));
                    wizardGroup.add(exportDeclaration);
                    if (is_admin) {
                        wizardGroup.add(new WizardDeclaration(modulNaam, wizardGroup, "import_to",
                                Settings.getLanguage("inventarisatie_suite.wizard.procedure.import.to.theme","Import Theme")));
                    }

                    if (is_admin) {
                        wizardGroup.add(new WizardDeclaration(modulNaam, wizardGroup, "add_to",
                                Settings.getLanguage("inventarisatie_suite.wizard.procedure.add.to.theme","Add Theme")));
                    }

                    // The themes manager exists only in file-format mode.
                    if (useFileFormats) {
                        wizardGroup.add(new WizardDeclaration(modulNaam, wizardGroup, "themes_manager",
                                Settings.getLanguage("inventarisatie_suite.wizard.procedure.themes.manager", "Manage Themes")));
                    }

                    if (is_admin) {
                        processDataDeclaration = new WizardDeclaration(modulNaam, wizardGroup, "process_data",
                                Settings.getLanguage("inventarisatie_suite.wizard.procedure.process.data", "Process Data"));
                        wizardGroup.add(processDataDeclaration);
                    }
                }
            } else {
                // Operator
                wizardGroup = new WizardGroup(modulNaam, defaultGroup,
                        Settings.getLanguage("inventarisatie_suite.wizard.group.name","Asset Inventory"));
                wizardGroup.setAssetInventoryGroup(true);
                defaultGroup.add(wizardGroup);
                wizardGroup.add(new WizardDeclaration(modulNaam, wizardGroup, "nieuwe_inventaris",
                        Settings.getLanguage("inventarisatie_suite.wizard.procedure.new","Add inventory item")));
                wizardGroup.add(new WizardDeclaration(modulNaam, wizardGroup, "snel_inventariseren",
                        Settings.getLanguage("inventarisatie_suite.wizard.procedure.fast.inventory","Add inventory simplified")));
                wizardGroup.add(new WizardDeclaration(modulNaam, wizardGroup, "editeer_inventaris",
                        Settings.getLanguage("inventarisatie_suite.wizard.procedure.edit","Edit inventory item")));
                wizardGroup.add(new WizardDeclaration(modulNaam, wizardGroup, "verwijder_inventaris",
                        Settings.getLanguage("inventarisatie_suite.wizard.procedure.delete","Remove inventory item")));
                if (isInventoryVerifyAvailable()) {
                    wizardGroup.add(new WizardDeclaration(modulNaam, wizardGroup, "verifieren_inventariseren",
                            Settings.getLanguage("inventarisatie_suite.wizard.procedure.verify.inventory", "Verify inventory items")));
                }
                // Administrator
                if (userLevel.atLeast(UserLevel.ADMINISTRATOR)) {
                    // Same items as the merged branch, but this group hangs under the
                    // administration group and uses its own label key.
                    wizardGroup = new WizardGroup(modulNaam, adminis,
                            Settings.getLanguage("inventarisatie_suite.admin.wizardgroup.username", "Asset Inventory"));
                    wizardGroup.setAssetInventoryGroup(true);
                    adminis.add(wizardGroup);
                    boolean is_admin = hasAdministratorRights();
                    Message.print("InventorySuiteClient", "Has user administrator rights? " + is_admin);
                    if (is_admin) {
                        wizardGroup.add(new WizardDeclaration(modulNaam, wizardGroup, "nieuw_thema",
                                Settings.getLanguage("inventarisatie_suite.wizard.procedure.new.theme", "Create new Theme")));
                    }
                    if (is_admin && !useFileFormats) {
                        removeThemeDeclaration = new WizardDeclaration(modulNaam, wizardGroup, "verwijder_thema",
                                Settings.getLanguage("inventarisatie_suite.wizard.procedure.delete.theme", "Remove Theme"));
                        wizardGroup.add(removeThemeDeclaration);
                    }
                    exportDeclaration = new WizardDeclaration(modulNaam, wizardGroup, "export_to",
                            Settings.getLanguage("inventarisatie_suite.wizard.procedure.export.to.file", "Export Theme"));
                    wizardGroup.add(exportDeclaration);
                    if (is_admin) {
                        wizardGroup.add(new WizardDeclaration(modulNaam, wizardGroup, "import_to",
                                Settings.getLanguage("inventarisatie_suite.wizard.procedure.import.to.theme", "Import Theme")));
                    }

                    if (is_admin) {
                        wizardGroup.add(new WizardDeclaration(modulNaam, wizardGroup, "add_to",
                                Settings.getLanguage("inventarisatie_suite.wizard.procedure.add.to.theme", "Add Theme")));
                    }

                    if (useFileFormats) {
                        wizardGroup.add(new WizardDeclaration(modulNaam, wizardGroup, "themes_manager",
                                Settings.getLanguage("inventarisatie_suite.wizard.procedure.themes.manager", "Manage Themes")));
                    }

                    if (is_admin) {
                        processDataDeclaration = new WizardDeclaration(modulNaam, wizardGroup, "process_data",
                                Settings.getLanguage("inventarisatie_suite.wizard.procedure.process.data", "Process Data"));
                        wizardGroup.add(processDataDeclaration);
                    }
                }
            }
        }
        // Disables the theme-dependent items when no theme is loaded. The themes array must
        // already be loaded at this point.
        setThemeWizardsEnabled();
    }

    /**
     * Enables the theme related wizards only when at least one theme is available.
     */
    private void setThemeWizardsEnabled() {
        if (removeThemeDeclaration!=null) {
            removeThemeDeclaration.setEnabled(false);
        }
        if (exportDeclaration!=null) {
            exportDeclaration.setEnabled(false);
        }
        if (processDataDeclaration!=null) {
            processDataDeclaration.setEnabled(false);
        }
        if (themes.length>0) {
            if (removeThemeDeclaration!=null) {
                removeThemeDeclaration.setEnabled(true);
            }
            if (exportDeclaration!=null) {
                exportDeclaration.setEnabled(true);
            }
            if (processDataDeclaration!=null) {
                processDataDeclaration.setEnabled(true);
            }
        }
    }

    /**
     * Wizard to create a new item for an inventory theme.
     */
    public InventoryItemCreateWizard getNewItemWizard() {
        if (inventoryItemCreateWizard==null) {
            inventoryItemCreateWizard = new InventoryItemCreateWizard(this);
        }
        return inventoryItemCreateWizard;
    }

    public InventoryItemEditWizard getEditItemWizard() {
        if (editItemWizard==null) {
            editItemWizard = new InventoryItemEditWizard(this);
        }
        return editItemWizard;
    }
    /**
     * Wizard to remove an inventory item of an inventory theme.
     */
    public InventoryItemDeleteWizard getRemoveItemWizard() {
        if (inventoryItemDeleteWizard ==null) {
            inventoryItemDeleteWizard = new InventoryItemDeleteWizard(this);
        }
        return inventoryItemDeleteWizard;
    }

    /**
     * Wizard to create a new theme for the inventory module
     */
    public ThemeCreateWizard getNewThemeWizard() {
        if (newThemeWizard==null) {
            newThemeWizard = new ThemeCreateWizard(this);
        }
        return newThemeWizard;
    }

    /**
     * Wizard to remove a theme for the inventory module
     */
    public ThemeDeleteWizard getRemoveThemeWizard() {
        if (removeThemeWizard==null) {
            removeThemeWizard = new ThemeDeleteWizard(this);
        }
        return removeThemeWizard;
    }

    /**
     * Wizard to edit a theme for the inventory module
     */
    public ThemeEditWizard getEditThemeWizard() {
        if (editThemeWizard==null) {
            editThemeWizard = new ThemeEditWizard(this);
        }
        return editThemeWizard;
    }

    /**
     * Wizard to export a theme for the inventory module
     */
    public ExportWizard getExportWizard() {
        if (exportWizard==null) {
            exportWizard = new ExportWizard(this);
        }
        return exportWizard;
    }

    /**
     * Wizard to add an inventory item in a simplified way.
     */
    public FastInventoryWizard getFastInventoryWizard() {
        if (fastInventoryWizard ==null) {
            fastInventoryWizard = new FastInventoryWizard(this);
        }
        return fastInventoryWizard;
    }


    /**
     * Get the import wizard
     *
     * @return
     */
    public ImportWizard getImportWizard() {
        if (importWizard == null) {
            importWizard = new ImportWizard(this);
        }
        return importWizard;
    }


    /**
     * Get the import Mamt wizard
     *
     * @return
     */
    public ImportMamtWizard getImportMamtWizard() {
        if (importMamtWizard == null) {
            importMamtWizard = new ImportMamtWizard(this);
        }
        return importMamtWizard;
    }


    /**
     * Get the add wizard
     * @return
     */
    public AddWizard getAddWizard() {
        if (addWizard == null) {
            addWizard = new AddWizard(this);
        }
        return addWizard;
    }


    /**
     * Get the themes manager wizard.
     * @return
     */
    public ThemesManagerWizard getThemesManagerWizard() {
        if (themesManagerWizard == null) {
            themesManagerWizard = new ThemesManagerWizard(this);
        }
        return themesManagerWizard;
    }


    /**
     * Get the verify inventory wizard.
     * @return
     */
    public VerifyInventoryWizard getVerifyInventoryWizard() {
        if(verifyInventoryWizard==null) {
            verifyInventoryWizard = new VerifyInventoryWizard(this);
        }
        return verifyInventoryWizard;
    }


    /**
     * Lazily created like the other wizards. activateWizard starts it only while
     * processDataDeclaration exists and is enabled.
     */
    public ProcessDataWizard getProcessDataWizard() {
        if(processDataWizard==null) {
            processDataWizard = new ProcessDataWizard(this);
        }
        return processDataWizard;
    }



    /**
     * Builds an object folder path from the current theme folder. For example, basePath
     * "/data/docs/roads" and path "42" give "/data/docs/roads/42". If no theme is set, the result
     * starts with "null/".
     */
    private String toBasePath(String path) {
        return basePath + "/" + path;
    }


    public MeasureManager getMeasureManager() {
        return measureManager;
    }


    /**
     * Flags held for the wizards. The client only stores them and returns them.
     */
    public void setFastInventory(boolean fastInventory) {
        this.fastInventory = fastInventory;
    }


    public boolean getFastInventory() {
        return fastInventory;
    }


    public void setVerifyInventory(boolean verifyInventory) {
        this.panelsReady = verifyInventory;
    }


    public boolean getVerifyInventory() {
        return panelsReady;
    }


    public void setNewItemInventory(boolean newItemInventory) {
        this.newItemInventory = newItemInventory;
    }


    public boolean getNewItemInventory() {
        return newItemInventory;
    }


    public void setEditItemInventory(boolean editItemInventory) {
        this.editItemInventory = editItemInventory;
    }


    public boolean getEditItemInventory() {
        return editItemInventory;
    }


    /**
     * Activate a wizard based on its name
     *
     * @param wizardName
     */
    public void activateWizard(String wizardName) {
        resetMeasureManager();
        if (wizardName == null) {
            return;
        }
        if (wizardName.equals("nieuwe_inventaris")) {
            getNewItemWizard().start();
            getWorkspace().setWizard(getNewItemWizard());
        } else if (wizardName.equals("editeer_inventaris")) {
            getEditItemWizard().start();
            getWorkspace().setWizard(getEditItemWizard());
        } else if (wizardName.equals("verwijder_inventaris")) {
            getRemoveItemWizard().start();
            getWorkspace().setWizard(getRemoveItemWizard());
        } else if (wizardName.equals("nieuw_thema")) {
            getNewThemeWizard().start();
            getWorkspace().setWizard(getNewThemeWizard());
        } else if (wizardName.equals("editeer_thema")) {
            getEditThemeWizard().start();
            getWorkspace().setWizard(getEditThemeWizard());
        } else if (wizardName.equals("verwijder_thema")) {
            if (removeThemeDeclaration != null && removeThemeDeclaration.isEnabled()) {
                getRemoveThemeWizard().start();
                getWorkspace().setWizard(getRemoveThemeWizard());
            }
        } else if (wizardName.equals("export_to")) {
            if (exportDeclaration != null && exportDeclaration.isEnabled()) {
                getExportWizard().start();
                getWorkspace().setWizard(getExportWizard());
            }
        } else if (wizardName.equals("snel_inventariseren")) {
            getFastInventoryWizard().start();
            getWorkspace().setWizard(getFastInventoryWizard());
        } else if (wizardName.equals("import_to")) {
            getImportWizard().start();
            getWorkspace().setWizard(getImportWizard());
        } else if (wizardName.equals("import_mamt")) {
            getImportMamtWizard().start();
            getWorkspace().setWizard(getImportMamtWizard());
        } else if (wizardName.equals("add_to")) {
            getAddWizard().start();
            getWorkspace().setWizard(getAddWizard());
        } else if (wizardName.equals("themes_manager")) {
            getThemesManagerWizard().start();
            getWorkspace().setWizard(getThemesManagerWizard());
        } else if (wizardName.equals("verifieren_inventariseren")) {
            getVerifyInventoryWizard().start();
            getWorkspace().setWizard(getVerifyInventoryWizard());
        } else if (wizardName.equals("process_data")) {
            if (processDataDeclaration != null && processDataDeclaration.isEnabled()) {
                getProcessDataWizard().start();
                getWorkspace().setWizard(getProcessDataWizard());
            }
        }
    }


    /**
     * Activate the wizard that creates a new inventory item.
     */
    public void activateNewInventoryWizard() {
        getNewItemWizard().start();
        getWorkspace().setWizard(getNewItemWizard());
    }


    /**
     * Activate the selectFunction
     */
    public void activatedSelectFunction() {
        //Start the correct selectFunction.
        if (!getDesktop().isView3D()) {
            SelectFunction selectFunction = getClientManager().getStandardFunctions().getSelectFunction();
            selectFunction.getAction().doAction();
        } else {
            SelectFunction3D selectFunction = (SelectFunction3D) getDesktop().getViewportFunctionManager3D().findFunction(SelectFunction3D.class);
            selectFunction.getStartAction().doAction();
        }
    }


    /**
     * Reset the measure interface.
     */
    public void resetMeasureManager() {
        if (measureManager == null) {
            return;
        }
        measureManager.reset(false, -1);
    }


    public boolean getUseFileFormats() {
        return useFileFormats;
    }


    /**
     * Set the type of inventory
     *
     * @param value
     */
    public void setTypeInventory(String value) {
        // Stores the filter string. The client itself never interprets it.
        themeFilter = value;
    }


    /**
     * Retrieves the type of the inventory based on the themeFilter
     * @return
     */
    public String getTypeInventory() {
        return themeFilter;
    }


    /**
     * Set the themes in this client.
     * @throws Exception
     */
    public void setThemes() throws Exception {
        themes = getAllThemes();
        setThemeWizardsEnabled();
    }


    /**
     * Returns the name passed in at creation. addWizards uses it as the module name on every
     * wizard group and declaration.
     */
    @Override
    public String getExtensionName() {
        return currentDataSetName;
    }


    @Override
    public File getExtensionDirectory() {
        return new File(extensionPath);
    }


    /**
     * Workspace saving and loading are empty, so nothing of this extension is stored with a
     * workspace.
     */
    @Override
    public void saveToWorkspace(String name, DataKey dataKey) {
    }


    @Override
    public void loadFromWorkspace(String name, DataKey dataKey) {
    }


    /**
     * Returns null for every key.
     */
    @Override
    public Object getComponent(String s) {
        return null;
    }


    @Override
    public Application getApplication() {
        return application;
    }


    @Override
    public UIFDesktop getDesktop() {
        return getApplication().getDesktop();
    }


    @Override
    public Workspace getWorkspace() {
        return getApplication().getWorkspace();
    }


    @Override
    public I_OrbitClient getOrbitClient() {
        return getApplication().getOrbitClient();
    }


    @Override
    public ServerLogin getServerLogin() {
        return getApplication().getServerLogin();
    }


    @Override
    public Container getContainer() {
        return getApplication().getContainer();
    }


    /**
     * Show the measure sidebar.
     */
    public void showMeasureSidebar() {
        boolean shown = getWorkspace().isElementVisible("torvibex_measure");
        if (!shown) {
            getWorkspace().setElementVisible("torvibex_measure");
        }
    }


    /**
     * Retrieve GPSPhotography
     *
     * @return GPSPhotography
     * @throws Exception
     */
    public GPSPhotography getGPSPhotography() throws Exception {
        Object result = getApplication().doAction("getGPSPhotography", new Object[0]);

        if (result == null) {
            return null;
        }
        return (GPSPhotography) result;
    }


    /**
     * Returns the fotoPanel object.
     * @return fotoPanel
     */
    public FotoPanel getPhotoPanel() {
        return fotoPanel;
    }


    /**
     * Returns the detailPanel object.
     * @return detailPanel
     */
    public DetailPanel getDetailPanel() {
        return detailPanel;
    }


    /**
     * Returns the documentenPanel object.
     *
     * @return documentenPanel
     */
    public DocumentenPanel getDocumentPanel() {
        return documentenPanel;
    }


    /**
     * Returns the pointCloudPanel object.
     *
     * @return pointCloudPanel
     */
    public PointCloudPanel getPointCloudPanel() {
        return pointCloudPanel;
    }


    @Override
    public int getGemeenteNIS() {
        return 0;
    }

  

    /**
     * Retrieve the OrbitModuleClient as defined in the Application. It could be
     * null if not set yet.
     *
     * @return I_OrbitModuleClient
     */
    public I_OrbitModuleClient getOrbitModuleClient() {
        return getApplication().findExtension(I_OrbitModuleClient.class);
    }


    /**
     * Retrieve the BIReportClient as defined in the Application. It could be
     * null if not set yet.
     *
     * @return BIReportClient
     */
    public BIReportClient getBIReportClient() {
        return getApplication().findExtension(BIReportClient.class);
    }



    /**
     * Retrieve the GPSPhotography as defined in the Application. It could be
     * null if not set yet.
     *
     * @return I_GPSPhotography
     */
    public I_GPSPhotography getIGPSPhotography() {
        return getApplication().findExtension(I_GPSPhotography.class);
    }

    /**
     * Retrieve the MappingExtension as defined in the Application. It could be
     * null if not set yet.
     *
     * @param application
     * @return MappingExtension
     */
    private static MappingExtension findMappingExtension(Application application) {
        return application.findExtension(MappingExtension.class);
    }


    @Override
    public GPSPhotography getGPSPhotographyTool() {
        return gpsPhotographyIntegrationTool.getGPSPhotography();
    }


    @Override
    public I_GPSPhotography getGPSPhotographyExtension() {
        return gpsPhotographyExtension.getGPSPhotography();
    }


    /**
     * Geef de AnnotatieFuncties terug van ORbiT-X
     *
     * @return
     */
    public AnnotationFunctionGroup getAnnotatieFuncties() {
        ViewportFunctionManager viewportFunctionManager2D = getDesktop().getViewportFunctionManager2D();
        return (AnnotationFunctionGroup) viewportFunctionManager2D.findFunctionGroup(AnnotationFunctionGroup.class.getSimpleName());
    }


    /**
     * Get the data set of DataObjectMap
     *
     * @param doc
     * @return
     */
    public String getParameterDataSet(DataObjectMap doc) {
        String dataSet = null;
        try {
            if (!useFileFormats) {
                dataSet = doc.getString(XMLParameters.XML_DATASET);
            } else {
                dataSet = doc.getString(XMLParameters.XML_DATASET);
                dataSet = ovfManager.getCanonicalPathDataSet(dataSet);
            }

        } catch (Exception ex) {
            Message.printError("InventorySuiteClient", ex, "Error while get parameter DATASET");
        }
        return dataSet;
    }


    /**
     * Get a list of the descriptions
     *
     * @return ArrayList
     */
    public ArrayList<String> getListDescriptions() {
        ArrayList<String> list = new ArrayList<String>();


        try {
            //Theme's raadplegen
            setThemes();
            for (int i = 0; i < themes.length; i++) {

                String dataSet = getParameterDataSet(themes[i]);
                if (dataSet != null) {
                    String description = getDescriptionByDataSetName(dataSet);
                    if (description != null) {
                        list.add(description);
                    }
                }

            }
        } catch (Exception ex) {
            Message.printError("InventorySuiteClient", ex, "Error while get list descriptions");
        }
        return list;
    }


    /**
     * Get the list of themes
     *
     * @return
     */
    public ArrayList<String> getListThemes() {
        ArrayList<String> list = new ArrayList<>();

        try {
            //Theme's raadplegen
            setThemes();
            for (int i = 0; i < themes.length; i++) {

                String dataSet = getParameterDataSet(themes[i]);

                if (dataSet != null) {
                    list.add(dataSet);
                }
            }
        } catch (Exception ex) {
            Message.printError("InventorySuiteClient", ex, "Error while get list themes");
        }
        return list;
    }


    /**
     * Database mode compares against the themes already loaded, with no reload. For example, if
     * "roads" is loaded, isUniqueTheme("roads") is false. File mode asks the OVF manager instead.
     */
    public boolean isUniqueTheme(String theme) {

        if (!useFileFormats) {
            //Theme's raadplegen
            for (int i = 0; i < themes.length; i++) {

                String thema = getParameterDataSet(themes[i]);
                if (thema != null && thema.equals(theme)) {
                    return false;
                }
            }
            return true;
        } else {
            return ovfManager.isUniqueTheme(theme);
        }
    }


    /**
     * Check if table name already exist
     *
     * @param name
     * @return boolean
     */
    public boolean isUniqueTableByDataSetName(String name) {

        String table = name;
        table = name.toLowerCase();
        table = table.replaceAll(" ", "_");

        if (!useFileFormats) {
            //Theme's raadplegen
            for (int i = 0; i < themes.length; i++) {

                String thema = getParameterDataSet(themes[i]);
                if (thema != null && thema.equals(table)) {
                    return false;
                }
            }
            return true;
        } else {
            return ovfManager.isUniqueTableByDataSetName(table);
        }

    }


    /**
     * Get List of the dataSetNames
     *
     * @return ArrayList
     */
    public ArrayList<String> getNamesDatasets() {
        ArrayList<String> list = new ArrayList<String>();

        //Theme's raadplegen
        for (int i = 0; i < themes.length; i++) {

            String thema = getParameterDataSet(themes[i]);
            if (thema != null) {
                list.add(thema);
            }

        }
        return list;
    }


    /**
     * Get dataSet name by theme name
     *
     * @param tt
     * @return String
     */
    public String getDataSetNameByTheme(String tt) {
        String out = null;
        //Theme's raadplegen
        for (int i = 0; i < themes.length; i++) {
            String thema = getParameterDataSet(themes[i]);
            if (thema != null && thema.equals(tt)) {
                out = thema;
                break;
            }
        }
        return out;
    }


    /**
     * Get the table name by the dataSet name
     *
     * @param dataSet
     * @return String
     */
    public String getTableNameByDataSetName(String dataSet) {
        String out = null;

        try {
            I_OrbitClient client = getOrbitClient();

            I_DataSet set = client.findDataSet(dataSet);
            if (set == null) {
                return null;
            }
            if (set.isClosed()) {
                return null;
            }

            Properties prop = set.getResourceInfo();
            if (prop == null) {
                return null;
            }
            String tableName = prop.getProperty("TableName.1");
            out = tableName;
        } catch (Exception ex) {
            Message.printError("InventorySuiteClient", ex, "Error bij het ophalen van de tabelnaam");
        }

        return out;
    }


    /**
     * Get description by the dataSetName
     *
     * @param dataSet
     * @return String
     */
    public String getDescriptionByDataSetName(String dataSet) {

        I_OrbitClient client = getOrbitClient();

        I_DataSet set = client.findDataSet(dataSet);
        if (set == null) {
            return null;
        }
        if (set.isClosed()) {
            return null;
        }

        for (int i = 0; i < themes.length; i++) {

            String thema = getParameterDataSet(themes[i]);
            if (thema != null && dataSet.equals(thema)) {
                String description = set.getUserName();
                return description;
            }
        }

        return null;

    }


    /**
     * Get theme by the dataSetName
     *
     * @param dataSet
     * @return String
     */
    public String getThemeByDataSetName(String dataSet) {

        I_OrbitClient client = getOrbitClient();

        I_DataSet set = client.findDataSet(dataSet);
        if (set == null) {
            return null;
        }
        if (set.isClosed()) {
            return null;
        }
        for (int i = 0; i < themes.length; i++) {
            DataObjectMap doc = themes[i];
            String thema = getParameterDataSet(doc);

            if (thema != null && thema.equals(dataSet)) {
                String descriptionSet = getParameterDataSet(doc);
                return descriptionSet;
            }
        }

        return null;

    }


    /**
     * Geeft de gebruikersnaam door obv de theme
     *
     * @param tt
     * @return
     */
    public String getDescriptionByTheme(String tt) {

        if (tt == null) {
            return null;
        }

        // om de gebruikersnaam te vinden, moet je het dataSet uit het theme halen
        String out = null;
        //Theme's raadplegen
        for (int i = 0; i < themes.length; i++) {
            String thema = getParameterDataSet(themes[i]);
            if (thema != null && thema.equals(tt)) {
                String dataSetName = getDataSetNameByTheme(tt);
                if (dataSetName == null) {
                    continue;
                }


                I_DataSet set = getOrbitClient().findDataSet(dataSetName);
                if (set == null) {
                    continue;
                }
                if (set.isClosed()) {
                    continue;
                }

                out = set.getUserName();
                break;
            }
        }

        return out;
    }


    /**
     * Returns the theme based on the description
     *
     * @param description
     * @return String
     */
    public String getThemeByDescription(String description) {
        if (description == null) {
            return null;
        }
        //Theme's raadplegen
        for (int i = 0; i < themes.length; i++) {

            DataObjectMap doc = themes[i];

            String dataSetToTest = getParameterDataSet(doc);

            if (dataSetToTest != null) {
                I_DataSet set = getOrbitClient().findDataSet(dataSetToTest);
                if (set == null) {
                    continue;
                }
                if (set.isClosed()) {
                    continue;
                }

                if (description.equals(set.getUserName())) {
                    return getParameterDataSet(doc);
                }
            }
        }

        return null;
    }


    /**
     * Retrieves hidden attributes in the theme
     *
     * @param theme
     * @return String
     */
    public String getAttributesHiddenByTheme(String theme) {
        String hiddenAttributes = null;

        for (int i = 0; i < themes.length; i++) {

            DataObjectMap doc = themes[i];

            String dataSetToTest = getParameterDataSet(doc);

            if (dataSetToTest != null) {
                if (dataSetToTest.equals(theme)) {
                    hiddenAttributes = doc.getString(XMLParameters.XML_ATTRIBUTES_HIDDEN);
                    if (hiddenAttributes == null || hiddenAttributes.length() == 0) {
                        hiddenAttributes = RequiredAttributes.AIM_CREATE_USER + "," + RequiredAttributes.AIM_REF_ID
                                + "," + RequiredAttributes.AIM_CREATE_DATE_TIME + "," + RequiredAttributes.AIM_LAST_MOD_DATE_TIME
                                + "," + RequiredAttributes.AIM_LAST_MOD_USER + "," + RequiredAttributes.AIM_VERIFY_DATE_TIME
                                + "," + RequiredAttributes.AIM_VERIFY_USER + "," + RequiredAttributes.AIM_VERIFY_STATUS;
                    }
                }
            }
        }
        return hiddenAttributes;
    }


    /**
     * Retrieves the width by theme
     *
     * @param theme
     * @return Integer[]
     */
    public Integer[] getWidthsByTheme(String theme) {
        Integer[] widths = null;

        for (int i = 0; i < themes.length; i++) {

            DataObjectMap doc = themes[i];

            String dataSetToTest = getParameterDataSet(doc);
            if (dataSetToTest == null) {
                continue;
            }

            if (dataSetToTest.equals(theme)) {
                String attributesWidthTest = doc.getString(XMLParameters.XML_WIDTHS);
                if (attributesWidthTest != null) {
                    StringTokenizer tokens = new StringTokenizer(attributesWidthTest, ",");
                    ArrayList<Integer> list = new ArrayList<>();
                    while (tokens.hasMoreTokens()) {
                        list.add(Integer.parseInt(tokens.nextToken()));
                    }

                    widths = list.toArray(new Integer[0]);
                }
                break;
            }
        }
        return widths;
    }


    /**
     * Get theme combobox model
     *
     * @return DefaultComboBoxModel
     */
    public DefaultComboBoxModel getDefaultComboBoxModel() {
        //Get a list of descriptions of the loaded themes
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < themes.length; i++) {
            String dataSet = getParameterDataSet(themes[i]);
            if (dataSet != null) {
                String description = getDescriptionByDataSetName(dataSet);
                if (description != null) {
                    list.add(description);
                }
            }
        }

        String[] array = list.toArray(new String[]{});

        //Sort the array.
        Arrays.sort(array);

        DefaultComboBoxModel comboboxModel = new DefaultComboBoxModel();

        comboboxModel.addElement(
                new ItemHolder(null, Settings.getLanguage("inventory_suite.choosetheme.label", "-theme-")));
        for (int i = 0; i < array.length; i++) {
            comboboxModel.addElement(new ItemHolder(array[i], array[i]));
        }

        return comboboxModel;
    }


    // Removes the themes that are configured as invisible for new themes
    public ArrayList<String> removeInvisibleThemes(ArrayList<String> themes) {
        ArrayList<String> visibleThemes = new ArrayList<>();

        String invisibleForNewThema = getInvisibleForNewThema();
        if (invisibleForNewThema.length() == 0) {
            return themes;
        }

        StringTokenizer tokenizer = new StringTokenizer(invisibleForNewThema, ",");
        ArrayList<String> invisibleThemes = new ArrayList<>();
        while (tokenizer.hasMoreTokens()) {
            invisibleThemes.add(tokenizer.nextToken());
        }

        for (int i = 0; i < themes.size(); i++) {
            boolean invisible = false;
            String theme = themes.get(i);
            for (int j = 0; j < invisibleThemes.size(); j++) {
                if (theme.equals(invisibleThemes.get(j))) {
                    invisible = true;
                }
            }
            if (!invisible) {
                visibleThemes.add(theme);
            }
        }
        return visibleThemes;
    }


    // Removes the descriptions whose theme is configured as invisible for new themes
    public ArrayList<String> removeInvisibleDescriptions(ArrayList<String> descriptions) {
        ArrayList<String> visibleDescriptions = new ArrayList<>();

        String invisibleForNewThema = getInvisibleForNewThema();
        if (invisibleForNewThema.length() == 0) {
            return descriptions;
        }

        StringTokenizer tokenizer = new StringTokenizer(invisibleForNewThema, ",");
        ArrayList<String> invisibleThemes = new ArrayList<>();
        while (tokenizer.hasMoreTokens()) {
            invisibleThemes.add(tokenizer.nextToken());
        }

        for (int i = 0; i < descriptions.size(); i++) {
            boolean invisible = false;
            String description = descriptions.get(i);
            String theme = getThemeByDescription(description);
            for (int j = 0; j < invisibleThemes.size(); j++) {
                if (theme.equals(invisibleThemes.get(j))) {
                    invisible = true;
                }
            }
            if (!invisible) {
                visibleDescriptions.add(description);
            }
        }
        return visibleDescriptions;
    }


    public ViewportFunctionManager getViewportFunctionManager() {
        return getDesktop().getViewportFunctionManager();
    }


    public KeyboardManager getKeyboardManager() {
        return getViewportFunctionManager().getKeyboardManager();
    }


    /**
     * Only actions with a mnemonic are registered, so actions without a key binding never reach
     * the keyboard manager. removeActionFromKeyboardManager applies the same test, so add and
     * remove stay paired.
     */
    public void addActionToKeyboardManager(ToolAction action) {
        if (action.getMnemonic() != null) {
            getKeyboardManager().add(action);
        }
    }


    public void removeActionFromKeyboardManager(ToolAction action) {
        if (action.getMnemonic() != null) {
            getKeyboardManager().remove(action);
        }
    }


    public InventarisatiePanel getInventarisatiePanel() {
        return this.inventarisatiePanel;
    }


    public DataObjectMap getConfiguratie() {
        return this.dataObjectMap;
    }

	
    /**
     * Fetches the manager from the module client on first use and caches the first non-null
     * answer. While it is null the warning is logged and null is returned on every call.
     */
    public I_ClientManager getClientManager() {
        if (this.clientManager == null) {
            this.clientManager = getOrbitModuleClient().getClientManager();
            if (this.clientManager == null) {
                Message.printWarning("InventorySuiteClient", "Client Manager is null");
                return null;
            }
        }

        return clientManager;
    }

	
    public ObjectWrapper getObjectWrapper() {
        return objectWrapper;
    }

	
    /**
     * Order matters: the dataset name is resolved first, and spatial type, box flag, CRS and
     * folder are all derived from it. A null theme still clears basePath and resets those fields
     * through the null-tolerant lookups. Passing CHOOSE_THEME changes nothing.
     */
    public void setObjectTheme(String newTheme) {
        if ((newTheme != null) && newTheme.equals(CHOOSE_THEME))
            return; // Do nothing, no new theme

        Message.print("InventorySuiteClient", "* Theme is '" + newTheme + "'");

        // New theme
        themeName = newTheme;

        // Location specific to theme
        dataSetName = getDataSetNameByTheme(newTheme);
        Message.print("InventorySuiteClient", "- DataSet is '" + dataSetName + "'");

        spatialObjectType = getSpatialObjectTypeByDataSetName(dataSetName);
        Message.print("InventorySuiteClient", "- Spatial type is '" + SpatialObjectUtil.describeType(spatialObjectType) + "'");

        boxes = checkBoxes(dataSetName);

        crsDataSetName = getCRSDataSetByDataSetName(dataSetName);
        Message.print("InventorySuiteClient", "- CRS dataset is '" + crsDataSetName + "'");

        // Create / retrieve map-directory for current theme
        basePath = null;

        if (newTheme != null) {
            // Current theme specific path
            String val = getTheme(newTheme);
            String shapeName = GetThemeParameter.getNameTheme(dataObjectMap, baseDirectory, val);

            this.basePath = getPathFile(shapeName);

            File f;
            // mkdir makes a single level under the documents path, which openExtension already
            // created.
            if (!(f = new File(this.basePath)).exists()) { // Create the theme directory if it does not exist
                f.mkdir();
            }
            Message.print("InventorySuiteClient", "- Theme map ready with location : " + f.getPath());
        }
    }


    public String getObjectTheme() {
        return themeName;
    }


    /**
     * Makes objectId the shown object and refreshes everything that depends on it. Panel failures
     * are caught by the inner try, so the three integrations below are told about the change even
     * when the display could not be updated.
     */
    public void setObjectId(String objectId, boolean exactZoom) {
        try {
            Message.printDebug("InventorySuiteClient", "Set object-ID : " + objectId);

            this.objectId = objectId;

            if (this.objectId != null) {
                // The lookup uses the dataSetName field, so setObjectTheme must have chosen the
                // theme that owns this id.
                objectWrapper = findObject(this.dataSetName, this.objectId);
            }
            else {
                objectWrapper = null;
            }

            try {

                // A null id empties the panels and the query list, leaving nothing highlighted on
                // the map.
                if (this.objectId == null) {
                    this.clearPanels();
                    getClientManager().getQueryObjectList().replace(new ObjectWrapper[0]);
                    repaintMap();
                }
                else {
                    // Selected object ID : Update screen view
                    File imgDir;
                    // Passing false means a missing object folder is not created. The result is
                    // then null, which empties the photo panel and, through
                    // findPointCloudDirectory, also the point-cloud panel.
                    imgDir = getObjectDocumenten(this.themeName, this.objectId, false);
                    fotoPanel.setDirectory(imgDir);

                    // Update detailed information, e.g. attributes
                    DetailPanel detailPanel = getDetailPanel();
                    detailPanel.getUpdatePanel().toonInventaris(themeName, objectId, exactZoom);

                    // Documents
                    setDocumentList(themeName, this.objectId);

                    // Point clouds
                    File dir = findPointCloudDirectory(imgDir);
                    pointCloudPanel.setDirectory(dir);

                    // Label
                    setLabels(themeName, objectId + "");

                    // Position, image list and map highlight are updated only when the object was
                    // found in the dataset. Otherwise the panels show the id without a location.
                    if (objectWrapper != null) {
                        // Set position of InventarisatiePanel
                         setPositieInventarisatie(objectWrapper.getObject());

                        // Get photo information
                        setLijstMetFotosCyclos(themeName, objectId, objectWrapper.getObject());

                        // Show selected object in MAP
                        getClientManager().getQueryObjectList().replace(new ObjectWrapper[]{objectWrapper});
                    }

                    // Update map
                    repaintMap();
                }
            }
            catch (Exception e) {
                Message.printError("InventorySuiteClient", e, "Error while adjusting to selection.");
            }

            // Runs after the inner try in every case, so the integrations stay in step with
            // objectId even after a display error.
            gpsPhotographyIntegrationTool.setObjectChanged();
            gpsPhotographyExtension.setObjectChanged();

            panoramaIntegration.setObjectChanged();
       }
        catch (Exception e) {
            Message.printError("InventorySuiteClient", e, "Error while set object id");
        }
    }


    /**
     * The selection-driven counterpart of setObjectId. It always zooms exactly and does not change
     * the objectWrapper field, because the lookup below uses a local variable. The query list is
     * touched only when the id is null. Afterwards only the panorama integration is refreshed.
     */
    public void setSelectedObjectId(String selectedObjectId) {
        this.selectedObjectId = selectedObjectId;

        try {
            if (this.selectedObjectId == null) {
                this.clearPanels();
                getClientManager().getQueryObjectList().replace(new ObjectWrapper[0]);
                repaintMap();
            }
            else {
                // Selected object ID : Update screen view
                File imgDir;
                imgDir = getObjectDocumenten(this.themeName, this.selectedObjectId, false);
                fotoPanel.setDirectory(imgDir);

                // Update detailed information, e.g. attributes
                DetailPanel detailPanel = getDetailPanel();
                detailPanel.getUpdatePanel().toonInventaris(themeName, selectedObjectId, true);

                // Documents
                setDocumentList(themeName, this.selectedObjectId);

                // Point clouds
                File dir = findPointCloudDirectory(imgDir);
                pointCloudPanel.setDirectory(dir);

                // Label
                setLabels(themeName, selectedObjectId + "");

                ObjectWrapper objectWrapper = findObject(dataSetName, selectedObjectId);

                if (objectWrapper != null) {
                    // Set position of InventarisatiePanel
                    setPositieInventarisatie(objectWrapper.getObject());

                    // Get photo information
                    setLijstMetFotosCyclos(themeName, selectedObjectId, objectWrapper.getObject());
                }

                // Update map
                repaintMap();
            }
        }
        catch (Exception e) {
            Message.printError("InventorySuiteClient", e, "Error while adjusting to selection.");
        }

        panoramaIntegration.updateState();
    }


    public PanoramaIntegration getPanoramaIntegration() {
        return this.panoramaIntegration;
    }


    /**
     * When the detail panel does not follow the map selection, the id set by wizards (objectId) is
     * the current one. Otherwise it is the selection id.
     */
    public String getSelectedObjectId() {
        if (!getDetailPanel().getListenToSelection())
            return objectId;
        else
            return selectedObjectId;
    }


    /**
     * Empties every object panel and the image position list by passing null through their
     * setters.
     */
    public void clearPanels() {
        getDetailPanel().clear();

        setDocumentList(null, null);
        setLabels(null, null);

        fotoPanel.setDirectory(null);
        pointCloudPanel.setDirectory(null);
        setLijstMetFotosCyclos(null, null, null);
    }


    public String getObjId() {
        return objectId;
    }


    public String getDataSetName() {
        return dataSetName;
    }



    // Convert coordinate from another crs
    public static Coordinate coordTo(String importCrs, Coordinate coordinate, String crsDataSet) {
        Coord3dDouble coord3dDouble = null;
        if (Transform.canTransform(importCrs, crsDataSet)) {
            CRSTransform t = new CRSTransform(importCrs, crsDataSet);
            coord3dDouble = t.transform(coordinate);
        }
        return coord3dDouble;
    }


    // Convert coordinates from another crs
    public static Coordinate[] coordinatesTo(String importCrs, Coordinate[] coordinate, String crsDataSet) {
        if (!Transform.canTransform(importCrs, crsDataSet)) {
            return coordinate;
        }

        CRSTransform t = new CRSTransform(importCrs, crsDataSet);
        Coordinate[] vect = new Coordinate[coordinate.length];
        for (int i = 0; i < coordinate.length; i++) {
            vect[i] = t.transform(coordinate[i]);
        }
        return vect;
    }


    // Convert coordinate to another crs (WGS)
    public static Coordinate coordToWGS(String crsDataSet, Coordinate coordinate) {
        Coord3dDouble coord3dDouble = null;
        if (Transform.canTransform(crsDataSet, "4326")) {
            CRSTransform t = new CRSTransform(crsDataSet, "4326");
            coord3dDouble = t.transform(coordinate);
        }
        return coord3dDouble;
    }


    // Transform a contour from another crs to the crs of the dataset
    public static SPath contourTo(String importCrs, SPath contour, String crsDataSet) {
        SPath newContour = contour.copy(true);
        if (Transform.canTransform(importCrs, crsDataSet)) {
            newContour.transform(new CRSTransform(importCrs, crsDataSet), false);
        } else {
            newContour = null;
        }
        return newContour;
    }


    /**
     * No canTransform check is made here, so an unknown view CRS fails inside CRSTransform.
     */
    public static Coordinate coordWGSToView(String viewCrs, Coordinate wgsCoordinate) {
        CRSTransform t = new CRSTransform("4326", viewCrs);
        Coordinate newCoordinates = t.transform(wgsCoordinate);
        return newCoordinates;
    }


    public static Coordinate coordImport(String importCrs, Coordinate coordinate, String viewCRS) {
        CRSTransform t = new CRSTransform(importCrs, viewCRS);
        Coordinate newCoordinates = t.transform(coordinate);
        return newCoordinates;
    }


    /**
     * Unlike contourTo, this returns the untransformed copy when no transform exists instead of
     * returning null.
     */
    public SPath contourImport(String importCRS, SPath contour, String viewCRS)  {
        SPath newContour = contour.copy(true);
        if (Transform.canTransform(importCRS, viewCRS)) {
            newContour.transform(new CRSTransform(importCRS, viewCRS), false);
        }
        return newContour;
    }


    // Creates a new point object in the current dataset
    public boolean createItemPoint(String importCRS, Coordinate[] c) throws Exception {
        Message.print("InventorySuiteClient", "Create point item");

        if (spatialObjectType != SpatialPoint.TYPE) {
            throw new RuntimeException("Cannot create point item : Dataset of incompatible type (" + SpatialObjectUtil.describeType(spatialObjectType) + ").");
        }

        if (crsDataSetName == null) {
            throw new RuntimeException("Cannot create point item : Dataset of incompatible CRS (" + crsDataSetName + ").");
        }

        // Transform import CRS to dataset CRS
        c = coordinatesTo(importCRS, c, crsDataSetName);
        if (c == null) {
            Message.printError("InventorySuiteClient", "Failed to transform coordinates from " + importCRS + " to " + crsDataSetName);
        }

        if(c==null) {
            throw new RuntimeException("Cannot create point item : No valid coordinates.");
        }

        // Create point.
        addObjectPoint(dataSetName, c); // throws Exception when fails

        // Recomputes derived columns after the insert, so formula attributes see the new geometry.
        getInventarisatiePanel().getDetailPanel().getUpdatePanel().updateFunctionColumns();

        Message.print("InventorySuiteClient", "Created point item");

        return true;
    }


    // Updates a point object in the current dataset
    public boolean updateItemPoint(String importCRS, Coordinate[] c) throws Exception {
        Message.print("InventorySuiteClient", "Update point item");

        if (spatialObjectType != SpatialPoint.TYPE) {
            throw new RuntimeException("Cannot update point item : Dataset of incompatible type (" + SpatialObjectUtil.describeType(spatialObjectType) + ").");
        }

        if (crsDataSetName == null) {
            throw new RuntimeException("Cannot update point item : Dataset of incompatible CRS (" + crsDataSetName + ").");
        }

        // Transform import CRS to dataset CRS
        c = coordinatesTo(importCRS, c, crsDataSetName);
        if (c == null) {
            Message.printError("InventorySuiteClient", "Failed to transform coordinates from " + importCRS + " to " + crsDataSetName);
        }

        if (c == null) {
            throw new RuntimeException("Cannot update point item : No valid coordinates.");
        }

        // Update point.
        updateObjectPoint(themeName, dataSetName, objectId, c); // Throws exception if fails

        Message.print("InventorySuiteClient", "Updated point item");

        return true;
    }


    // Updates a point object in the given dataset
    public boolean updateItemPoint(String importCRS, Coordinate[] c, String theme, String datasetName, String objectID) throws Exception {
        Message.print("InventorySuiteClient", "Update point item");

        String crsDataset = getCRSDataSetByDataSetName(datasetName);
        if (crsDataset == null) {
            throw new RuntimeException("Cannot update point item : Dataset of incompatible CRS (" + crsDataset + ").");
        }

        c = coordinatesTo(importCRS, c, crsDataset);
        if (c == null) {
            throw new RuntimeException("Cannot update point item : No valid coordinates.");
        }

        // Update point. Throws an exception if everything is not OK
        updateObjectPoint(theme, datasetName, objectID, c);
        Message.print("InventorySuiteClient", "Updated point item");

        return true;
    }


    // Creates a new line / arc object in the current dataset
    public boolean createItemLine(String importCRS, SPath contour) throws Exception {
        Message.print("InventorySuiteClient", "Create line item");

        if (spatialObjectType != SpatialLine.TYPE) {
            throw new RuntimeException("Cannot create line item : Dataset of incompatible type (" + SpatialObjectUtil.describeType(spatialObjectType) + ").");
        }

        if (crsDataSetName == null) {
            throw new RuntimeException("Cannot create line item : Dataset of incompatible CRS (" + crsDataSetName + ").");
        }

        if(contour == null) {
            throw new RuntimeException("Cannot create line item : No valid contour.");
        }

        // Transform import CRS to dataset CRS
        contour = contourTo(importCRS, contour, crsDataSetName);

        if (contour == null) {
            Message.printError("InventorySuiteClient", "Failed to transform contour from " + importCRS + " to " + crsDataSetName);
        }

        if (contour == null) {
            throw new RuntimeException("Cannot create line item : No valid contour.");
        }

        // Create contour.
        addObjectLine(dataSetName, contour); // Throws an exception if something goes wrong.

        getInventarisatiePanel().getDetailPanel().getUpdatePanel().updateFunctionColumns();

        Message.print("InventorySuiteClient", "Created line item");

        return true;
    }


    // Updates a line / arc object in the current dataset
    public boolean updateItemLine(String importCRS, SPath contour) throws Exception {
        Message.print("InventorySuiteClient", "Update line item");

        if (spatialObjectType != SpatialLine.TYPE) {
            // Dataset type is not line
            throw new RuntimeException("Cannot update line item : Dataset of incompatible type (" + SpatialObjectUtil.describeType(spatialObjectType) + ").");
        }
        if (crsDataSetName == null) {
            // Dataset CRS unknown
            throw new RuntimeException("Cannot update line item : Dataset of incompatible CRS (" + crsDataSetName + ").");
        }
        if (contour == null) {
            // Contour unknown
            throw new RuntimeException("Cannot update line item : No valid contour.");
        }
        // Transform contour crs to dataset crs
        contour = contourTo(importCRS, contour, crsDataSetName);

        if (contour == null) {
            // Transformation failed
            Message.printError("InventorySuiteClient", "Failed to transform contour from " + importCRS + " to " + crsDataSetName);
        }

        if (contour == null) {
            throw new RuntimeException("Cannot update line item : No valid contour.");
        }

        // Update contour. Throws an Exception if contour cannot be updated.
        updateObjectLine(themeName, dataSetName, objectId, contour);

        Message.print("InventorySuiteClient", "Updated line item");

        return true;
    }


    // Updates a line / arc object in the given dataset
    public boolean updateItemLine(String importCRS, SPath contour, String theme, String datasetName, String objectID) throws Exception {

        Message.print("InventorySuiteClient", "Update line item");

        // Which crs?
        String crsDataset = getCRSDataSetByDataSetName(datasetName);
        if (crsDataset == null) {
            throw new RuntimeException("Cannot update point item : Dataset of incompatible CRS (" + crsDataset + ").");
        }

        if(contour == null) {
            throw new RuntimeException("Cannot update line item : No valid contour.");
        }
        contour = contourTo(importCRS, contour, crsDataset);
        if (contour == null) {
            throw new RuntimeException("Cannot update line item : No valid contour.");
        }
        updateObjectLine(theme, datasetName, objectID, contour); // Throws an exception if something goes wrong.
        Message.print("InventorySuiteClient", "Updated line item");

        return true;
    }


    // Creates a new polygon object in the current dataset
    public boolean createItemArea(String importCRS, SPath contour) throws Exception {
        Message.print("InventorySuiteClient", "Create area item");

        if (spatialObjectType != SpatialArea.TYPE) {
            // Dataset type is not polygon
            throw new RuntimeException("Cannot create area item : Dataset of incompatible type (" + SpatialObjectUtil.describeType(spatialObjectType) + ").");
        }

        if (crsDataSetName == null) {
            // Dataset crs unknown
            throw new RuntimeException("Cannot create area item : Dataset of incompatible CRS (" + crsDataSetName + ").");
        }

        if(contour==null) {
            // Contour unknown
            throw new RuntimeException("Cannot create area item : No valid contour.");
        }

        if(!contour.isClosed()) {
            contour.close();
        }
        // Transform contour crs to dataset crs
       contour = contourTo(importCRS, contour, crsDataSetName);
        if (contour == null) {
            // Transformation failed
            Message.printError("InventorySuiteClient", "Failed to transform contour from " + importCRS + " to " + crsDataSetName);
        }
        if(contour == null) {
            throw new RuntimeException("Cannot create area item : No valid contour.");
        }

        addObjectArea(dataSetName, contour);  // Throws Exception if something goes wrong

        getInventarisatiePanel().getDetailPanel().getUpdatePanel().updateFunctionColumns();

        Message.print("InventorySuiteClient", "Created area item");

        return true;
    }


    // Updates a polygon object in the current dataset
    public boolean updateItemArea(String importCRS, SPath contour) throws Exception {
        Message.print("InventorySuiteClient", "Update area item");

        if (spatialObjectType != SpatialArea.TYPE) {
            throw new RuntimeException("Cannot update area item : Dataset of incompatible type (" + SpatialObjectUtil.describeType(spatialObjectType) + ").");
        }
        if (crsDataSetName == null) {
            throw new RuntimeException("Cannot update area item : Dataset of incompatible CRS (" + crsDataSetName + ").");
        }
        if (contour == null) {
            throw new RuntimeException("Cannot create area item : No valid contour.");
        }
        if(!contour.isClosed()) {
            contour.close();
        }
        // Transform contour crs to dataset crs
        contour = contourTo(importCRS, contour, crsDataSetName);
        if (contour == null) {
            Message.printError("InventorySuiteClient", "Failed to transform contour from " + importCRS + " to " + crsDataSetName);
        }
        if(contour == null) {
            throw new RuntimeException("Cannot update area item : No valid contour.");
        }

        updateObjectArea(themeName, dataSetName, objectId, contour);  // Throws an exception if something goes wrong.

        Message.print("InventorySuiteClient", "Updated area item");

        return true;
    }


    /**
     * Explicit-target area update. It closes the contour in place, reprojects it into the given
     * dataset's CRS and writes it without checking the dataset type.
     */
    public boolean updateItemArea(String importCRS, SPath contour, String theme, String datasetName, String objectID) throws Exception {

        Message.print("InventorySuiteClient", "Update area item");

        String crsDataset = getCRSDataSetByDataSetName(datasetName);
        if (crsDataset == null) {
            throw new RuntimeException("Cannot update point item : Dataset of incompatible CRS (" + crsDataset + ").");
        }

        if(contour == null) {
            throw new RuntimeException("Cannot create area item : No valid contour.");
        }

        if(!contour.isClosed()) {
            contour.close();
        }

        contour = contourTo(importCRS, contour, crsDataset);
        if (contour == null) {
            throw new RuntimeException("Cannot update area item : No valid contour.");
        }

        updateObjectArea(theme, datasetName, objectID, contour);  // Throws an exception if something goes wrong
        Message.print("InventorySuiteClient", "Updated area item");

        return true;
    }


    /**
     * Tries the tool-based and the extension-based photography sources independently. Each one
     * that is present links its selected photo to the current theme and objectId. A failure in the
     * first is logged and does not stop the second.
     */
    public void addPhotoSnapshot(){
        GPSPhotography gpsPhotographyTool=getGPSPhotographyTool();
        if(gpsPhotographyTool!=null){
            try{
                gpsPhotographyIntegrationTool.setFotoInInventarisatieSuite(themeName,objectId,
                        (Photo)(Object)gpsPhotographyTool.getPhotoList().getSelectedPhoto());
            }
            catch(Exception e){
                Message.printError("InventorySuiteClient", e, "Error adding photo snapshot (Tool)");
            }
        }
        I_GPSPhotography photographyExtension=getGPSPhotographyExtension();
        if(photographyExtension!=null){
            try{
                gpsPhotographyExtension.setFotoInInventarisatieSuite(themeName,objectId,
                        (com.torvibex.app.gps_photography.model.Photo)(Object)photographyExtension.getPhotoList().getSelectedPhoto());
            }
            catch(Exception e){
                Message.printError("InventorySuiteClient", e, "Error adding photo snapshot (Extension)");
            }
        }
    }


    /**
     * Deletes every plain file in the folder whose name starts with the prefix. The linked-image
     * record is removed first and the file afterwards, so a failing server call leaves the file in
     * place. The folder must exist, because listFiles returns null otherwise.
     */
    private void removeSnapshotFiles(String theme,String objectId,File dir,String prefix) throws Exception{
        File[] files = dir.listFiles();
        for(int i=0;i<files.length;i++){
            File file=files[i];
            if(file.isFile()){
                String fileName = file.getName();
                if(fileName.startsWith(prefix)){
                    removePhotoCyclo(theme,objectId,fileName);
                    file.delete();
                }
            }
        }
    }

    
    /**
     * Defaults to true when no mapping extension is loaded, so measure snapshots are generated
     * unless that extension turns them off.
     */
    public static boolean getGenerateMeasureSnapshot(Application application){
        boolean b=true;
        MappingExtension mappingExtension=findMappingExtension(application);
        if(mappingExtension!=null)
            b=mappingExtension.getGenerateMeasureSnapshot();
        return b;
    }


    /**
     * With the mapping extension, the configured pixel width and height are used. Without it, the
     * viewer's fixed-size snapshot is taken. Both calls pass the overlay flag unchanged.
     */
    private static BufferedImage getSnapshotImage(Application application,IPhotoViewer viewer,boolean overlay){
        BufferedImage image;
        MappingExtension mappingExtension=findMappingExtension(application);
        if(mappingExtension!=null){
            int w=mappingExtension.getSnapshotWidthInPixels();
            int h=mappingExtension.getSnapshotHeightInPixels();
            Message.print("InventorySuiteClient","Get dimension snapshot (w="+w+", h="+h+",o="+overlay+")");
            image=viewer.getDimensionSnapshot(w,h,overlay,true);
        }
        else{
            Message.print("InventorySuiteClient","Get fixed snapshot");
            image=viewer.getFixedSnapshot(overlay,true);
        }
        return image;
    }

 
    /**
     * Saves images from every open panorama view into the current object's folder and links them
     * to the object. With reset true they use the snapshot prefix and existing measure files stay.
     * With reset false the old measure and texture files are deleted first, and the
     * generate-measure setting decides whether anything is written. Afterwards the detail panel,
     * labels, position and map selection are refreshed. Errors are logged, not thrown.
     */
    @Override
    public void addPanoramaSnapshots(IPanoramaViewer panoramaViewer,boolean select,boolean addTexture,boolean reset) {
        Message.printDebug("InventorySuiteClient","addPanoramaSnapshots ("+select+")");
        try{
            String objId;
            // During verification the map-selected id is the target, and otherwise the id set by
            // the wizards.
            boolean verifyInventory=getVerifyInventory();
            if(verifyInventory)
                objId = getSelectedObjectId();
            else
                objId = objectId;
            if(objId!=null){
                String path=toBasePath(objId);
                File path2=new File(path);
                // The object folder is created on demand. If it neither exists nor can be made,
                // only an error is logged.
                if(path2.exists() || path2.mkdir()){
                    File fileCyclo=null;
                    String measureFileName = SnapshotsParameters.getMeasurePrefixName(objId);
                    String textureFileName = SnapshotsParameters.getTexturePrefixName(objId);
                    // Only measure runs (reset false) delete the previous measure and texture
                    // images together with their records, so each measurement replaces the earlier
                    // set.
                    if(reset==false){
                        removeSnapshotFiles(themeName,objId,path2,measureFileName);
                        removeSnapshotFiles(themeName,objId,path2,textureFileName);
                    }

                    boolean doCreateMeasureSnapshots=true;
                    if(!reset)
                        doCreateMeasureSnapshots = getGenerateMeasureSnapshot(application);//Indien true dan snapshots maken bij metingen (=default)

                    // With measure snapshots disabled the photo panel is pointed at the folder and
                    // the method returns. The detail, label and selection refresh further down is
                    // skipped.
                    if(doCreateMeasureSnapshots ==false){
                        Message.printWarning("InventorySuiteClient","Generate measure snapshots is disabled!");
                        getPhotoPanel().setDirectory(path2);
                        return;
                    }
                    else{
                        // Without an explicit viewer the application's default panorama viewer is
                        // used. When there is none, no image is written but the refresh below
                        // still runs.
                        IPanoramaViewer viewer =panoramaViewer;
                        if(viewer==null)
                            viewer = PanoramaExtensionUtils.getDefaultPanoramaViewer(application);
                        
                        if(viewer!=null){
                            MappingExtension mappingExtension=findMappingExtension(getApplication());
                            // The overlay option picks the images: 0 gives one image without
                            // overlay, 1 gives one image with overlay, and 2 sets whatToSnapshot
                            // so that two images are written per view, first with overlay and then
                            // without.
                            int snapshotOverlay=0;
                            if(mappingExtension!=null)
                                snapshotOverlay=mappingExtension.getSnapshotOverlay();
                            Message.print("InventorySuiteClient","Snapshot overlay option = "+snapshotOverlay);
                            
                            boolean overlay=false;
                            if(snapshotOverlay==1)
                                overlay=true;
                            int whatToSnapshot=0;//1 = snapshots met en zonder overlay
                            if(snapshotOverlay==2)
                                whatToSnapshot=1;

                            int count=viewer.getPhotoViewerCount();
                            for(int i=0;i<count;i++){
                                IPhotoViewer photoViewer=viewer.getPhotoViewer(i);
                                if(photoViewer!=null){
                                    Coord2dDouble coord2D;
                                    String crs;
                                    
                                    // A view without a photo id uses its current camera position
                                    // and view CRS. A view with a photo uses the centroid of that
                                    // photo's map object and its dataset CRS.
                                    boolean useCurrentViewPosition=false;
                                    String photoId = photoViewer.getPhotoId();
                                    Message.print("InventorySuiteClient","Photo-id : "+photoId);
                                    if(photoId==null)
                                        useCurrentViewPosition=true;
                                    
                                    if(useCurrentViewPosition==false){
                                        coord2D = photoViewer.getMapObject().getObject().getSpatialObject().getCentroid();
                                        crs = photoViewer.getMapObject().getDataSet().getDataSetDescription().getCRS();

                                    }
                                    else{
                                        OPoint3D viewCoord=photoViewer.getSpatialViewer().getViewPosition();
                                        coord2D = new Coord2dDouble(viewCoord.getX(),viewCoord.getY());
                                        crs = photoViewer.getSpatialViewer().getViewCRS();
                                    }


                                    if(coord2D==null) {
                                        Message.print("InventorySuiteClient","Coordinate is 'null'");
                                    }
                                    else {
                                        double pan = photoViewer.getPan();
                                        double fov = photoViewer.getFOV();

                                        Date date = new Date();
                                        SimpleDateFormat sdf = AttributeContentTypes.getDateFormat();
                                        String dateString = sdf.format(date);

                                        // The position stored with each image is converted to WGS
                                        // 84 through coordToWGS.
                                        Coordinate coord = coordToWGS(crs, coord2D);

                                        if(reset){
                                            String prefix = SnapshotsParameters.getSnapshotPrefixName(objId);

                                            // Each call takes a fresh path for the prefix from
                                            // DetectionUtils.getNextImagePath, so two images from
                                            // the same view do not overwrite each other.
                                            if(whatToSnapshot==0){
                                                BufferedImage img = getSnapshotImage(getApplication(),photoViewer,overlay);
                                                String fullFileName = DetectionUtils.getNextImagePath(path, prefix);
                                                Message.print("InventorySuiteClient","Location image (snapshot) : "+fullFileName);
                                                File photoFile = new File(fullFileName);
                                                String fileName = photoFile.getName();
                                                fileCyclo = setCycloUitsnede(themeName,objId,fileName,true,pan,fov,dateString,coord,fullFileName,img,useCurrentViewPosition);
                                            }
                                            else{
                                                BufferedImage img = getSnapshotImage(getApplication(),photoViewer,true);
                                                String fullFileName = DetectionUtils.getNextImagePath(path, prefix);
                                                Message.print("InventorySuiteClient","Location image (snapshot with overlay) : "+fullFileName);
                                                File photoFile = new File(fullFileName);
                                                String fileName = photoFile.getName();
                                                fileCyclo = setCycloUitsnede(themeName,objId,fileName,true,pan,fov,dateString,coord,fullFileName,img,useCurrentViewPosition);

                                                BufferedImage img2 = getSnapshotImage(getApplication(),photoViewer,false);
                                                String fullFileName2 = DetectionUtils.getNextImagePath(path, prefix);
                                                Message.print("InventorySuiteClient","Location image (snapshot without overlay) : "+fullFileName2);
                                                File photoFile2 = new File(fullFileName2);
                                                String fileName2 = photoFile2.getName();
                                                setCycloUitsnede(themeName,objId,fileName2,true,pan,fov,dateString,coord,fullFileName2,img2,useCurrentViewPosition);
                                            }

                                        }
                                        else{
                                            // Same as the reset branch, but with the measure
                                            // prefix. Every setCycloUitsnede call returns the same
                                            // object folder, so it does not matter which call's
                                            // result ends up in fileCyclo.
                                            if(whatToSnapshot==0){
                                                BufferedImage img = getSnapshotImage(getApplication(),photoViewer,overlay);
                                                String fullFileName = DetectionUtils.getNextImagePath(path, measureFileName);
                                                Message.print("InventorySuiteClient","Location image (measure) : "+fullFileName);
                                                File photoFile = new File(fullFileName);
                                                String fileName = photoFile.getName();
                                                fileCyclo = setCycloUitsnede(themeName,objId,fileName,true,pan,fov,dateString,coord,fullFileName,img,useCurrentViewPosition);
                                            }
                                            else{
                                                BufferedImage img = getSnapshotImage(getApplication(),photoViewer,true);
                                                String fullFileName = DetectionUtils.getNextImagePath(path, measureFileName);
                                                Message.print("InventorySuiteClient","Location image (measure with overlay) : "+fullFileName);
                                                File photoFile = new File(fullFileName);
                                                String fileName = photoFile.getName();
                                                setCycloUitsnede(themeName,objId,fileName,true,pan,fov,dateString,coord,fullFileName,img,useCurrentViewPosition);

                                                BufferedImage img2 = getSnapshotImage(getApplication(),photoViewer,false);
                                                String fullFileName2 = DetectionUtils.getNextImagePath(path, measureFileName);
                                                Message.print("InventorySuiteClient","Location image (measure without overlay) : "+fullFileName2);
                                                File photoFile2 = new File(fullFileName2);
                                                String fileName2 = photoFile2.getName();
                                                fileCyclo = setCycloUitsnede(themeName,objId,fileName2,true,pan,fov,dateString,coord,fullFileName2,img2,useCurrentViewPosition);
                                            }

                                        }

                                        // The texture image is built from the measure manager, the
                                        // viewer's project and this view. It is saved under the
                                        // texture prefix with the same position and angles.
                                        if(addTexture){
                                            Project project = viewer.getProject();
                                            BufferedImage textureImage = TextureUtils.getTexture(measureManager, project, photoViewer);

                                            String fullFileName = DetectionUtils.getNextImagePath(path, textureFileName);
                                            Message.print("InventorySuiteClient","Location image (texture) : "+fullFileName);
                                            File photoFile = new File(fullFileName);
                                            String fileName = photoFile.getName();
                                            setCycloUitsnede(themeName,objId,fileName,true,pan,fov,dateString,coord,fullFileName,textureImage,useCurrentViewPosition);

                                        }
                                    }
                                }
                            }
                        }

                        getPhotoPanel().setDirectory(fileCyclo);
                    }
                    
                    // getDataSetNameByTheme returns the theme itself when it is loaded. With
                    // select false the objectWrapper field from an earlier selection is reused as
                    // it is.
                    String tableName = getDataSetNameByTheme(themeName);
                    getDetailPanel().getUpdatePanel().toonInventaris(themeName,objId,true);
                    if(select)
                        objectWrapper = findObject(tableName,objId);
                    
                    if(objectWrapper!=null){
                        setPositieInventarisatie(objectWrapper.getObject());
                        setLijstMetFotosCyclos(themeName, objId, objectWrapper.getObject());
                        // Both the selected and the query lists are set to the object, so it is
                        // highlighted and also shown as the query result.
                        getClientManager().getSelectedObjectList().replace(new ObjectWrapper[]{objectWrapper});
                        getClientManager().getQueryObjectList().replace(new ObjectWrapper[]{objectWrapper});
                    }
                    
                    setLabels(themeName,objId);

                    repaintMap();
                }
                else
                    Message.printError("InventorySuiteClient", "Can't create directory '"+path2.getPath()+ "'");
            }
            else
                Message.printError("InventorySuiteClient", "No object id found!");
        }
        catch(Exception e){
            String msg = "An error occurred while saving panorama snapshots.";
            Message.printError("InventorySuiteClient", e, msg);
        }

    }


    /*
     * Kopieert het pad naar het opgegeven coordinatenmodel met alleen x en y per coordinaat.
     */
    private static SPath toTwoDimensionalPath(CoordinateModel model,SPath path2) {
        SPath path = new SPath(model);
        for (int i = 0; i < path2.getPartCount(); i++) {
            SPart part = path2.getPart(i);
            Coordinate[] coordinates = part.listCoordinates();
            Coordinate[] twoDimensionalCoordinates = new Coordinate[coordinates.length];
            for (int j = 0; j < coordinates.length; j++) {
                Coordinate c = coordinates[j];
                twoDimensionalCoordinates[j] = new Coord2dDouble(c.getX(),c.getY());
            }
            SPart part2D = SPart
                    .fromCoordinates(twoDimensionalCoordinates, part.isClosed());
            path.addPart(part2D);
        }
        return path;
    }


    
    /**
     * Adds one polygon stamped with the current user and time, and makes it the shown object. With
     * a z component the caller's path is switched to the dataset's coordinate model in place.
     * Without one, a 2D copy is stored. In file mode the OVF manager assigns the OG_OBJ_ID and the
     * file is saved last.
     */
    @Override
    public void addObjectArea(String datasetName, SPath path) throws Exception{
        I_DataSet dataSet = getOrbitClient().findDataSet(datasetName);
        if(dataSet!=null){
            ModelDefinition modelDefinition=dataSet.getModelDefinition(MODEL_ID);
            CoordinateModel dataSetModel=modelDefinition.getCoordinateModel();
            SPath[] usedArea =new SPath[1];
            if(dataSetModel.hasComponent("z")){//3D
                Message.print("InventorySuiteClient","Add object area : 3D-model");
                path.changeCoordinateModel(modelDefinition.getCoordinateModel());
                usedArea[0] = path;
            }
            else{//2D
                Message.print("InventorySuiteClient","Add object area : 2D-model");
                SPath twoDimensionalPath = toTwoDimensionalPath(modelDefinition.getCoordinateModel(),path);
                usedArea[0] = twoDimensionalPath;
            }

            Date nu = new Date();
            String currentDateString = TIMESTAMP_FORMAAT.format(nu);

            String currentUserName = Start.getUsername();

            Object[][] aimAttributeValues;
            Object[] aimValues= new Object[]{
                    currentDateString,
                    currentDateString,
                    currentUserName,
                    currentUserName,
                    "0",
            };

            // One row of five values lines up with aimAttributeNames: two timestamps, two user
            // names and the reference id "0".
            aimAttributeValues=new Object[][]{aimValues};

            long[] arrid;
            String attributeSetDefinitionName = getAttributeSetDefinitionName(modelDefinition);

             arrid = AreaOperations.addObjects(
                     dataSet,MODEL_ID,attributeSetDefinitionName,
                     aimAttributeNames,
                     null,
                     objIdAttributeNames,
                     usedArea,
                     aimAttributeValues);

            // Only one object is added, so index 0 holds its id. In file mode that id is replaced
            // by the OVF manager's OG_OBJ_ID so it matches the stored key.
            long id = arrid[0];
            if(useFileFormats){
                id=ovfManager.updateOG_OBJ_ID(datasetName,id);
            }
            // setObjectId looks the object up in the dataSetName field, so the new object is shown
            // only when datasetName is the current theme's dataset.
            setObjectId(""+id, true);

            inventarisatiePanel.getZoekPanel().refreshZoekPanel();
            dataSet.fireChangeEvent();

            if(useFileFormats){
                ovfManager.saveDataSet(datasetName);
            }
        }
        else
            throw new RuntimeException("Cannot find dataset '"+datasetName+"'");
    }

    
    /**
     * Bulk insert for imports. Paths are converted like in addObjectArea, and the caller supplies
     * every attribute row, so nothing is stamped and nothing is selected. Row i of attributeValues
     * belongs to path i.
     */
    @Override
    public void importObjectArea(I_DataSet dataSet,String[] attributeNames,Object[][] attributeValues, SPath[] paths) throws Exception {
        ModelDefinition modelDefinition=dataSet.getModelDefinition(1L);
        SPath[] convertedPaths =new SPath[paths.length];

        CoordinateModel dataSetModel=modelDefinition.getCoordinateModel();
        if(dataSetModel.hasComponent("z")){//3D
            for (int i = 0; i < paths.length; i++) {
                SPath pathLine = paths[i];
                convertedPaths[i]=pathLine;
                convertedPaths[i].changeCoordinateModel(modelDefinition.getCoordinateModel());
            }
        }
        else{//2D
            for (int i = 0; i < paths.length; i++) {
                SPath pathLine = paths[i];
                SPath twoDimensionalPathLine = toTwoDimensionalPath(modelDefinition.getCoordinateModel(),pathLine);
                convertedPaths[i]=twoDimensionalPathLine;
            }

        }

        String attributeSetDefinitionName = getAttributeSetDefinitionName(modelDefinition);

        AreaOperations.addObjects(
                dataSet,MODEL_ID,attributeSetDefinitionName,
                attributeNames,
                null,
                objIdAttributeNames,
                convertedPaths,
                attributeValues);

        dataSet.fireChangeEvent();

        if(useFileFormats)
            ovfManager.saveDataSet(dataSet.getDataSetName());
    }


    /**
     * Voeg een lijn toe aan de dataset met de opgegeven naam.
     */
    @Override
    public void addObjectLine( String datasetName, SPath path) throws Exception{
        I_DataSet dataSet = getOrbitClient().findDataSet(datasetName);
        if(dataSet!=null){
            ModelDefinition modelDefinition=dataSet.getModelDefinition(1L);
            CoordinateModel dataSetModel =modelDefinition.getCoordinateModel();
            SPath[] usedLine =new SPath[1];
            if(dataSetModel.hasComponent("z")){//3D
                Message.print("InventorySuiteClient","Add object line : 3D-model");
                path.changeCoordinateModel(modelDefinition.getCoordinateModel());
                usedLine[0] = path;
            }
            else{//2D
                Message.print("InventorySuiteClient","Add object line : 2D-model");
                SPath twoDimensionalPathLine = toTwoDimensionalPath(modelDefinition.getCoordinateModel(),path);
                usedLine[0] = twoDimensionalPathLine;
            }

            Date nu = new Date();
            String currentDateString = TIMESTAMP_FORMAAT.format(nu);

            String currentUserName = Start.getUsername();

            Object[][] aimAttributeValues;
            Object[] aimValues= new Object[]{
                    currentDateString,
                    currentDateString,
                    currentUserName,
                    currentUserName,
                    "0",
            };

            aimAttributeValues=new Object[][]{aimValues};

            long[] arrid;

            String attributeSetDefinitionName = getAttributeSetDefinitionName(modelDefinition);

            arrid = LineOperations.addObjects(
                        dataSet, MODEL_ID, attributeSetDefinitionName, aimAttributeNames,
                        null, objIdAttributeNames, usedLine, aimAttributeValues);
            long id = arrid[0];
            if(useFileFormats){
                id=ovfManager.updateOG_OBJ_ID(datasetName,id);
            }
            setObjectId(""+id, true);

            inventarisatiePanel.getZoekPanel().refreshZoekPanel();
            dataSet.fireChangeEvent();

            if(useFileFormats){
                ovfManager.saveDataSet(datasetName);
            }

        }
        else
            throw new RuntimeException("Cannot find dataset '"+datasetName+"'");
    }


    /**
     * Bulk line import with caller-supplied rows and no selection. In the 3D branch each input
     * path is converted in place.
     */
    @Override
    public void importObjectLine(I_DataSet dataSet,String[] attributeNames,Object[][] attributeValues, SPath[] paths) throws Exception {
        ModelDefinition modelDefinition=dataSet.getModelDefinition(1L);
        SPath[] convertedPaths =new SPath[paths.length];

        CoordinateModel dataSetModel=modelDefinition.getCoordinateModel();
        if(dataSetModel.hasComponent("z")){//3D
            for (int i = 0; i < paths.length; i++) {
                SPath pathLine = paths[i];
                convertedPaths[i]=pathLine;
                convertedPaths[i].changeCoordinateModel(modelDefinition.getCoordinateModel());
            }
        }
        else{//2D
            for (int i = 0; i < paths.length; i++) {
                SPath pathLine = paths[i];
                SPath twoDimensionalPathLine = toTwoDimensionalPath(modelDefinition.getCoordinateModel(),pathLine);
                convertedPaths[i]=twoDimensionalPathLine;
            }

        }

        String attributeSetDefinitionName = getAttributeSetDefinitionName(modelDefinition);

        LineOperations.addObjects(
                dataSet,MODEL_ID,attributeSetDefinitionName,
                attributeNames,
                null,
                objIdAttributeNames,
                convertedPaths,
                attributeValues);

        dataSet.fireChangeEvent();
        if(useFileFormats)
            ovfManager.saveDataSet(dataSet.getDataSetName());
    }


    /**
     * Add point object to the dataset.
     *
     * @param gis          The gis code.
     * @param coordinates  The coordinates of the object point.
     */
    @Override
    public void addObjectPoint(String gis, Coordinate[] coordinates) throws Exception {
        I_DataSet dataSet = getOrbitClient().findDataSet(gis);
        if (dataSet == null) {
            throw new RuntimeException("Cannot find dataset '" + gis + "'");
        }
        //Fill in administrationRid data
        Date date = new Date();
        String formattedDateTime = TIMESTAMP_FORMAAT.format(date);
        String username = Start.getUsername();
        Object[] attributeValues = new Object[]{
                formattedDateTime,
                formattedDateTime,
                username,
                username,
                "0"};

        Object[][] attributes = new Object[][]{attributeValues};

        // Read the coordinates
        ModelDefinition modelDefinition = dataSet.getModelDefinition(MODEL_ID);
        Coordinate[] modelCoordinates = new Coordinate[coordinates.length];
        boolean hasZ = modelDefinition.getCoordinateModel().hasComponent("z");
        if (hasZ) {
            Message.print("InventorySuiteClient", "Add object point : 3D-model");
            //3D-model
            for (int i = 0; i < modelCoordinates.length; i++) {
                modelCoordinates[i] = coordinates[i];
            }
        } else {
            Message.print("InventorySuiteClient", "Add object point : 2D-model");
            //2D-model
            for (int i = 0; i < modelCoordinates.length; i++) {
                Coordinate coordinate = coordinates[i];
                modelCoordinates[i] = new Coord2dDouble(coordinate.getX(), coordinate.getY());
            }
        }

        String attributeSetDefinitionName = getAttributeSetDefinitionName(modelDefinition);

        long[] rids = PointOperations.addObject(dataSet, MODEL_ID, attributeSetDefinitionName, aimAttributeNames, null, objIdAttributeNames, modelCoordinates, attributes);
        // One object is added, so the first returned id is the new one. In file mode it is swapped
        // for the OVF OG_OBJ_ID before the object is selected.
        long rid = rids[0];

        if (useFileFormats) {
            //update the id of the object to be the same as the id in the dataset.
            rid = ovfManager.updateOG_OBJ_ID(gis, rid);
        }

        setObjectId(rid+"", true);

        // Refresh Zoekpanel
        inventarisatiePanel.getZoekPanel().refreshZoekPanel();

        dataSet.fireChangeEvent();
        if (useFileFormats) {
            ovfManager.saveDataSet(gis);
        }

    }


    /**
     * Give back the attribute set definition name of the modeldefinition.
     *
     * @param modelDefinition
     * @return
     */
    public static String getAttributeSetDefinitionName(ModelDefinition modelDefinition) {
        AttributeSetDefinition attributeSetDefinition = modelDefinition.findAttributeSetId(ATTRIBUTESET_ID);
        if (attributeSetDefinition == null) {
            return "Attributes";
        }
        return attributeSetDefinition.getName();
    }


    /**
     * Imports a point of the table.
     *
     * @param dataSet The dataset.
     * @param attributeNames The attribute names.
     * @param attributeValues The attribute values.
     * @param coordinates The coordinates.
     * @throws Exception
     */
    public void importObjectPoint(I_DataSet dataSet, String[] attributeNames, Object[][] attributeValues, Coordinate[] coordinates) throws Exception {
        // Read the coordinates
        ModelDefinition modelDefinition = dataSet.getModelDefinition(MODEL_ID);
        Coordinate[] modelCoordinates = new Coordinate[coordinates.length];
        boolean hasZ = modelDefinition.getCoordinateModel().hasComponent("z");
        if (hasZ) {
            //3D-model
            for (int i = 0; i < coordinates.length; i++) {
                modelCoordinates[i] = coordinates[i];
            }
        } else {
            //2D-model
            for (int i = 0; i < coordinates.length; i++) {
                modelCoordinates[i] = new Coord2dDouble(coordinates[i].getX(), coordinates[i].getY());
            }
        }
        String attributeSetDefinitionName = getAttributeSetDefinitionName(modelDefinition);
        PointOperations.addObjects(dataSet, MODEL_ID, attributeSetDefinitionName, attributeNames, null, objIdAttributeNames, modelCoordinates, attributeValues);
        dataSet.fireChangeEvent();
        if (useFileFormats) {
            ovfManager.saveDataSet(dataSet.getDataSetName());
        }
    }


    /**
     * Update object polygon.
     *
     * @param gemeente     The gemeente NIS.
     * @param gisCode      The gis code.
     * @param globalId     The globalID.
     * @param spathPolygon The SPath Polygon.
     */
    @Override
    public void updateObjectArea(String gemeente, String gisCode, String globalId, SPath spathPolygon) throws Exception {
        I_DataSet dataSet = getOrbitClient().findDataSet(gisCode);
        if (dataSet == null) {
            throw new RuntimeException("Cannot find dataset '" + gisCode + "'");
        }

        // Read the coordinates
        ModelDefinition modelDefinition = dataSet.getModelDefinition(MODEL_ID);
        boolean hasZ = modelDefinition.getCoordinateModel().hasComponent("z");

        if (hasZ) {
            //3D-model
            Message.print("InventorySuiteClient", "Update object area : 3D-model");
            spathPolygon.changeCoordinateModel(modelDefinition.getCoordinateModel());
        } else {
            //2D-model
            Message.print("InventorySuiteClient", "Update object area : 2D-model");
            // For 2D models a 2D copy replaces the argument. In 3D the caller's path is switched
            // to the model's coordinate model in place.
            spathPolygon = toTwoDimensionalPath(modelDefinition.getCoordinateModel(), spathPolygon);
        }

        String attributeSetDefinitionName = getAttributeSetDefinitionName(modelDefinition);
        AreaOperations.updateSpatialObject(dataSet, MODEL_ID, attributeSetDefinitionName, objIdAttributeNames, new Object[]{globalId}, spathPolygon);
        updateLastModified(gisCode, gemeente, globalId);
        dataSet.fireChangeEvent();
        if (useFileFormats) {
            ovfManager.saveDataSet(gisCode);
        }
    }


    /**
     * Update object multicurve.
     *
     * @param gemeente      The gemeente NIS.
     * @param gisCode       The gis code.
     * @param objectId      The object id.
     * @param spathMultiLine The SPath MultiLine.
     */
    @Override
    public void updateObjectLine(String gemeente, String gisCode, String objectId, SPath spathMultiLine) throws Exception {
        I_DataSet dataSet = getOrbitClient().findDataSet(gisCode);
        if (dataSet == null) {
            throw new RuntimeException("Cannot find dataset '" + gisCode + "'");
        }

        // Read the coordinates
        ModelDefinition modelDefinition = dataSet.getModelDefinition(MODEL_ID);
        boolean hasZ = modelDefinition.getCoordinateModel().hasComponent("z");

        if (hasZ) {
            //3D-model
            Message.print("InventorySuiteClient", "Update object line : 3D-model");
            spathMultiLine.changeCoordinateModel(modelDefinition.getCoordinateModel());
        } else {
            //2D-model
            Message.print("InventorySuiteClient", "Update object line : 2D-model");
            spathMultiLine = toTwoDimensionalPath(modelDefinition.getCoordinateModel(), spathMultiLine);
        }

        String attributeSetDefinitionName = getAttributeSetDefinitionName(modelDefinition);
        LineOperations.updateSpatialObject(dataSet, MODEL_ID, attributeSetDefinitionName, objIdAttributeNames, new Object[]{objectId}, spathMultiLine);
        updateLastModified(gisCode, gemeente, objectId);
        dataSet.fireChangeEvent();
        if (useFileFormats) {
            ovfManager.saveDataSet(gisCode);
        }
    }


    /**
     * Update object point.
     *
     * @param gemeente     The gemeente NIS.
     * @param gisCode      The gis code.
     * @param objectId     The object id.
     * @param coordinates  The coordinates of the point.
     */
    @Override
    public void updateObjectPoint(String gemeente, String gisCode, String objectId, Coordinate[] coordinates) throws Exception {
        I_DataSet dataSet = getOrbitClient().findDataSet(gisCode);
        if (dataSet == null) {
            throw new RuntimeException("Cannot find dataset '" + gisCode + "'");
        }

        // Read the coordinates
        ModelDefinition modelDefinition = dataSet.getModelDefinition(MODEL_ID);
        String tableName = getTableNameByDataSetName(gisCode);

        if (hasZComponent(gisCode)) {
            //3D-model

            // Update the Z-coordinate if the Z-coordinate is equal to 0.0.
            for (int i = 0; i < coordinates.length; i++) {
                Coordinate coordinate = coordinates[i];
                double zComp = coordinate.getZ();
                Message.print("InventorySuiteClient", "Z-component is : " + zComp);
                if (zComp == 0.0) {
                    double newZComponent;
                    if (!useFileFormats) {
                        newZComponent = getZComponent(tableName, gemeente, objectId);
                    } else {
                        newZComponent = OVFManager.getZComponent(dataSet, Integer.parseInt(objectId));
                    }
                    Message.print("InventorySuiteClient", "New Z-component is : " + newZComponent);
                    coordinate.setZ(newZComponent);
                }
            }
            String attributeSetDefinitionName = getAttributeSetDefinitionName(modelDefinition);
            PointOperations.updateSpatialObject(dataSet, MODEL_ID, attributeSetDefinitionName, objIdAttributeNames, new Object[]{objectId}, coordinates);
        } else {
            //2D-model
            Coordinate[] modelCoordinates = new Coordinate[coordinates.length];
            for (int i = 0; i < coordinates.length; i++) {
                Coordinate coordinate = coordinates[i];
                modelCoordinates[i] = new Coord2dDouble(coordinate.getX(), coordinate.getY());
            }
            String attributeSetDefinitionName = getAttributeSetDefinitionName(modelDefinition);
            PointOperations.updateSpatialObject(dataSet, MODEL_ID, attributeSetDefinitionName, objIdAttributeNames, new Object[]{objectId}, modelCoordinates);
        }

        updateLastModified(gisCode, gemeente, objectId);
        dataSet.fireChangeEvent();
        if (useFileFormats) {
            ovfManager.saveDataSet(gisCode);
        }

    }


    /**
     * Has the specified dataset a 3D-model?
     *
     * @param gis The gis code
     * @return True if the specified dataset has a 3D-model, false otherwise.
     */
    @Override
    public boolean hasZComponent(String gis) throws Exception {
        I_DataSet dataSet = getOrbitClient().findDataSet(gis);
        if (dataSet == null) {
            return false;
        }
        // Read the coordinates
        ModelDefinition modelDefinition = dataSet.getModelDefinition(MODEL_ID);
        if (modelDefinition.getCoordinateModel().hasComponent("z")) {
            return true;
        }
        return false;
    }


    /**
     * Returns the Z-Component from the module server.
     *
     * @param tableName The table name.
     * @param gemeente  The gemeente.
     * @param globalId  The ID of the object.
     * @return The Z-Component [m].
     * @throws Exception
     */
    @Override
    public double getZComponent(String tableName, String gemeente, String globalId) throws Exception {
        DataObject input = new DataObject(6);
        input.setInt(0, 20);
        input.setString(1, getServerLogin().getLoginId());
        input.setString(2, getDataSetNameByTheme(gemeente));
        input.setString(3, tableName);
        input.setString(4, gemeente);
        input.setString(5, globalId);

        CursorManager.setBusyCursor();
        DataObject output = moduleServer.process(getGemeenteNIS(), input);
        CursorManager.clearBusyCursor();
        double x = output.getDouble(0);
        return x;
    }


    /**
     * Find the object.
     *
     * @param gisCode The gis code of the dataset.
     * @param globalId The ID of the object.
     * @return
     * @throws Exception
     */
    @Override
    public ObjectWrapper findObject(String gisCode, String globalId) throws Exception {
        if (gisCode == null) {
            return null;
        }
        if (globalId == null) {
            return null;
        }
        I_DataSet dataset = getOrbitClient().findDataSet(gisCode);
        if (dataset == null) {
            return null;
        }
        String theme = getThemeByDataSetName(gisCode);
        if (theme == null) {
            return null;
        }
        Message.printDebug("InventorySuiteClient", "findObject(" + gisCode + "," + theme + "," + globalId + ")");

        ModelDefinition modelDefinition = dataset.getModelDefinition(MODEL_ID);
        String attributeSetDefinitionName = getAttributeSetDefinitionName(modelDefinition);
        int spatialObjectType = getSpatialObjectTypeByDataSetName(gisCode);
        // 1 = point, 6 = area, 5 = line
        if (spatialObjectType == SpatialPoint.TYPE) {
            // OG_OBJ_ID is the unique key for this attributeSetDefinitionName.
            SpatialInformationObject spatialInformationObject = PointOperations.findObject(dataset, MODEL_ID, attributeSetDefinitionName, objIdAttributeNames, new Object[]{globalId});
            if (spatialInformationObject == null) {
                return null;
            }
            return new ObjectWrapper(dataset, dataset.getModelDefinition(1l), spatialInformationObject);
        } else if (spatialObjectType == SpatialArea.TYPE) {
            SpatialInformationObject spatialInformationObject = AreaOperations.findObject(dataset, MODEL_ID, attributeSetDefinitionName, objIdAttributeNames, new Object[]{globalId});
            if (spatialInformationObject == null) {
                return null;
            }
            return new ObjectWrapper(dataset, dataset.getModelDefinition(1l), spatialInformationObject);
        } else if (spatialObjectType == SpatialLine.TYPE) {
            SpatialInformationObject spatialInformationObject = LineOperations.findObject(dataset, MODEL_ID, attributeSetDefinitionName, objIdAttributeNames, new Object[]{globalId});
            if (spatialInformationObject == null) {
                return null;
            }
            return new ObjectWrapper(dataset, dataset.getModelDefinition(1l), spatialInformationObject);
        } else {
            throw new IllegalArgumentException("Spatial type is not LINE, AREA or POINT! : Type is " + spatialObjectType);
        }

    }


    /**
     * Returns the OG_OBJ_ID
     *
     * @param modelDefinition The modeldefinition.
     * @param objectWrapper   The object wrapper.
     * @return The OG_OBJ_ID
     */
    public static String getOG_OBJ_ID(ModelDefinition modelDefinition, ObjectWrapper objectWrapper) {
        if (objectWrapper == null) {
            return null;
        }
        Object value = getOG_OBJ_ID(modelDefinition, objectWrapper.getObject());
        if (value == null) {
            return null;
        }
        return value.toString();
    }


    /**
     * Returns the OG_OBJ_ID
     *
     * @param modelDefinition The modeldefinition.
     * @param spatialInformationObject The spatialInformationObject.
     * @return The OG_OBJ_ID
     */
    public static Object getOG_OBJ_ID(ModelDefinition modelDefinition, SpatialInformationObject spatialInformationObject) {
        if (spatialInformationObject == null) {
            return null;
        }
        String attributeSetDefinitionName = getAttributeSetDefinitionName(modelDefinition);
        Object value = spatialInformationObject.getAttribute(modelDefinition, attributeSetDefinitionName, RequiredAttributes.OG_OBJ_ID);
        if (value == null) {
            return null;
        }
        return value;
    }


    /**
     * Returns the value of an attribute.
     *
     * @param modelDefinition The modeldefinition.
     * @param spatialInformationObject The spatialInformationObject.
     * @param attributeName The name of the attribute.
     * @return The attribute value.
     */
    public static Object getAttributeValue(ModelDefinition modelDefinition, SpatialInformationObject spatialInformationObject, String attributeName) {
        String attributeSetDefinitionName = getAttributeSetDefinitionName(modelDefinition);
        Object value = spatialInformationObject.getAttribute(modelDefinition, attributeSetDefinitionName, attributeName);
        return value;
    }


    /**
     * Returns the username of the OG_OBJ_ID.
     *
     * @param modelDefinition The model definition.
     */
    public static String getUsernameOG_OBJ_ID(ModelDefinition modelDefinition) {
        String defaultUsername = Settings.getLanguage("inventarisatie_suite.description.attribute.objid", "Object ID");
        AttributeSetDefinition attributeSetDefinition = modelDefinition.findAttributeSetId(ATTRIBUTESET_ID);
        if (attributeSetDefinition == null) {
            return defaultUsername;
        }
        AttributeDefinition attributeDefinition = attributeSetDefinition.find(RequiredAttributes.OG_OBJ_ID);
        if (attributeDefinition == null) {
            return defaultUsername;
        }
        String userName = attributeDefinition.getUserName();
        if (userName == null) {
            return defaultUsername;
        }
        return userName;
    }


    /**
     * Returns the theme of the object.
     *
     * @param objectWrapper The wrapped object.
     * @return The theme.
     */
    private String getThemeByObject(ObjectWrapper objectWrapper) {
        if (objectWrapper == null) {
            return null;
        }
        try {
            String dataSetName = objectWrapper.getDataSetName();
            if (dataSetName == null) {
                return null;
            }
            I_DataSet dataSet = getOrbitClient().findDataSet(dataSetName);
            if (dataSet == null) {
                return null;
            }
            String theme = getThemeByDataSetName(dataSetName);
            if (theme == null) {
                return null;
            }
            ModelDefinition[] modelDefinitions = dataSet.getModelDefinitions();
            if (modelDefinitions == null || modelDefinitions.length == 0) {
                return null;
            }
            ModelDefinition modelDefinition = modelDefinitions[0];
            String globalId = getOG_OBJ_ID(modelDefinition, objectWrapper);
            if (globalId == null) {
                return null;
            }
            String attributeSetDefinitionName = getAttributeSetDefinitionName(modelDefinition);
            int spatialObjectType = modelDefinition.getSpatialObjectType();
            if (spatialObjectType == SpatialPoint.TYPE) {
                SpatialInformationObject spatialInformationObject = PointOperations.findObject(dataSet, MODEL_ID, attributeSetDefinitionName, objIdAttributeNames, new Object[]{globalId});
                if (spatialInformationObject == null) {
                    return null;
                }
                return theme;
            } else if (spatialObjectType == SpatialArea.TYPE) {
                SpatialInformationObject spatialInformationObject = AreaOperations.findObject(dataSet, MODEL_ID, attributeSetDefinitionName, objIdAttributeNames, new Object[]{globalId});
                if (spatialInformationObject == null) {
                    return null;
                }
                return theme;
            } else if (spatialObjectType == SpatialLine.TYPE) {
                SpatialInformationObject spatialInformationObject = LineOperations.findObject(dataSet, MODEL_ID, attributeSetDefinitionName, objIdAttributeNames, new Object[]{globalId});
                if (spatialInformationObject == null) {
                    return null;
                }
                return theme;
            } else {
                return null;
            }
        } catch (Exception ex) {
            Message.printError("InventorySuiteClient", ex, "Error while get theme by object.");
        }
        return null;
    }


    /**
     * Show the MetaData of the theme in the labels of the panels.
     *
     * @param theme The theme of the selected treeBranch.
     */
    public void setLabels(String theme, String title) {
        String gemeente = getDescriptionByTheme(theme);

        // Put a labelPanel with information into the panel.
        fotoPanel.setLabelPanel(gemeente, title);
        documentenPanel.setLabelPanel(gemeente, title);
        detailPanel.setLabelPanel(gemeente, title);
        pointCloudPanel.setLabelPanel(gemeente, title);
    }


    /**
     * Manage if the extra functions of the object panels are enabled or disabled.
     * - Download Popup
     * - Compress JPEG Popup
     *
     * @param enable Is it enabled?
     */
    public void setExtraFunctions(boolean enable) {
        // Set popup menu of documentenPanel
        documentenPanel.setPopupMenu(enable);

        // Set popup menu of fotoPanel
        fotoPanel.setPopupMenu(enable);

        // Set popup menu of pointCloudPanel
        pointCloudPanel.setPopupMenu(enable);
    }


    /**
     * Set the correct dataset group name in the administrator.
     *
     */
    public void setDataSetGroupName() {
        String dataSetGroupName = getGroupsName();
        if (dataSetGroupName == null) {
            return;
        }

        clientManager.selectDataSetGroup(dataSetGroupName);
    }


    /**
     * Tick the correct the dataset.
     *
     * @param theme The theme of the selected treeBranch.
     */
    @Override
    public void setDataSetInDataSetList(String theme) {
        this.dataSetName = getDataSetNameByTheme(theme);

        // Select this DataSet in the DataSetList
        DataSetList dataSetList = clientManager.getDataSetList();
        if (dataSetList == null) {
            return;
        }

        DataSetItem dataSetItem = dataSetList.find(dataSetName);
        if (dataSetItem == null) {
            return;
        }
        Message.print("InventorySuiteClient", "DataSetItem : " + dataSetItem.getDataSetName());

        dataSetList.setSelected(dataSetItem);
        dataSetItem.setVisible(true);
        dataSetList.refreshDisplay();
    }


    /**
     * Fire changed dataset so that the map will be refreshed
     * @param gis The gis code.
     */
    public void fireChangedDataSet(String gis) throws Exception {
        I_DataSet dataSet = getOrbitClient().findDataSet(gis);
        if (dataSet == null) {
            throw new RuntimeException("Cannot find dataset '" + gis + "'");
        }
        dataSet.fireChangeEvent();
    }


    /**
     * Scroll dataset list to the top of the list.
     */
    public void scrollToTop() {
        DataSetList dataSetList = clientManager.getDataSetList();
        if (dataSetList == null) {
            return;
        }
        dataSetList.scrollToTop();
    }


    /**
     * Set the dataset list.
     * This is a list with datasets.
     *
     * @param theme The theme of the selected treeBranch.
     * @param themes The themes.
     */
    public void setDataSetList(String theme, ArrayList<String> themes) {
        DataSetList dataSetList = clientManager.getDataSetList();
        if (dataSetList == null) {
            return;
        }
        // Select this DataSet in the DataSetList
        String dataSetName2;
        DataSetItem dataSetItem;
        for (int i = 0; i < themes.size(); i++) {
            dataSetName2 = themes.get(i);
            String theme2 = getThemeByDescription(dataSetName2);
            if (theme.equals(theme2)) {
                this.dataSetName = getDataSetNameByTheme(theme2);
                dataSetItem = dataSetList.find(dataSetName);
                if (dataSetItem == null) {
                    return;
                }
                Message.print("InventorySuiteClient", "DataSetItem : " + dataSetItem.getDataSetName());

                dataSetList.setSelected(dataSetItem);
                dataSetItem.setVisible(true);
                dataSetList.refreshDisplay();
            }
        }
        dataSetList.refreshDisplay();
    }


    /**
     * Get the modeldefinition of the dataset.
     *
     * @param dataSet The dataset.
     * @return The modeldefinition.
     */
    public static ModelDefinition getModelDefinition(I_DataSet dataSet) {
        try {
            ModelDefinition[] modelDefinitions = dataSet.getModelDefinitions();
            if (modelDefinitions == null) {
                return null;
            }
            return modelDefinitions[0];
        } catch (Exception ex) {
            Message.printError("InventorySuiteClient", ex, "Error while get model definition.");
        }

        return null;
    }


    /**
     * Has the current dataset boxes?
     *
     * @return true if there are boxes, otherwise false.
     */
    public boolean hasBoxes() {
        return boxes;
    }


    /**
     * Get the spatialObjectType.
     * 0 - None
     * 1 - Point
     * 5 - Line
     * 6 - Area
     *
     * @return
     */
    public int getSpatialObjectType() {
        if (spatialObjectType == null) {
            return 0;
        }
        return spatialObjectType;
    }


    /**
     * Get the spatialObjectType.
     *
     * @param dataSetName The dataset name of the dataset
     * @return The spatialObjectType.
     */
    public int getSpatialObjectTypeByDataSetName(String dataSetName) {
        ModelDefinition modelDefinition = getModelDefinition(dataSetName);
        if (modelDefinition == null) {
            return 0;
        }
        int spatialObjectTypeByDataSetName = modelDefinition.getSpatialObjectType();

        return spatialObjectTypeByDataSetName;
    }


    /**
     * Get modeldefinition.
     *
     * @param dataSetName The dataset name of the dataset
     * @return The modeldefinition.
     */
    public ModelDefinition getModelDefinition(String dataSetName) {
        I_DataSet dataSet = getOrbitClient().findDataSet(dataSetName);
        if (dataSet == null) {
            return null;
        }
        return getModelDefinition(dataSet);
    }


    /**
     * Get the CRS of the dataset.
     *
     * @param dataSetName The dataset name of the dataset
     * @return The CRS.
     */
    public String getCRSDataSetByDataSetName(String dataSetName) {
        String crs = "";
        try {
            I_DataSet dataSet = getOrbitClient().findDataSet(dataSetName);
            if (dataSet == null) {
                return null;
            }
            crs = dataSet.getDataSetDescription().getCRS();
        } catch (Exception ex) {
            Message.printError("InventorySuiteClient", ex, "Error while get the CRS of the dataset.");
            return null;
        }
        return crs;
    }


    /**
     * Check the dataset for boxes.
     *
     * @param dataSetName The dataset name of the dataset
     * @return true if there are boxes, otherwise false.
     */
    public boolean checkBoxes(String dataSetName) {
        try {
            I_DataSet dataSet = getOrbitClient().findDataSet(dataSetName);
            if (dataSet == null) {
                return false;
            }
            return ResourceUtils.isBoxDataSet(dataSet);
        } catch (Exception ex) {
            Message.printError("InventorySuiteClient", ex, "Error while check boxes.");
        }
        return false;
    }


  
  // =================================================================
  //
  //   Functions for property handling in the panels.
  //
  // =================================================================
  

  /**
   * get default value of a parameter
   *
   * @param dataSetName
   * @param parameterName
   * @return
   */
  public Object getDefaultParameterValue(String dataSetName, String parameterName) {
    try {
      I_DataSet dataSet = getOrbitClient().findDataSet(dataSetName);
      if (dataSet == null) {
        return null;
      }
      Legend leg = dataSet.getLegend();
      if (leg == null) {
        return null;
      }
      LegendSetup setup = leg.get(0);
      if (setup == null) {
        return null;
      }
      ModifierSet modifierSet = setup.getModifierSet();
      if (modifierSet == null) {
        return null;
      }
      Renderer ren = setup.getRenderer();
      if (ren == null) {
        return null;
      }
      ParameterManager pamanager = ren.getParameterManager();
      if (pamanager == null) {
        return null;
      }
      ParameterDescription pd = pamanager.find(parameterName);
      if (pd == null) {
        return null;
      }
      return modifierSet.getDefaultValue(pd);
    } catch (Exception e) {
      Message.printError("InventorySuiteClient", e, "Error while get the default parameter value.");
    }
    return null;
  }

  

  /**
   * Builds the key values (the OG_OBJ_ID) of the given object.
   */
  public Object[] getObject(ModelDefinition definition, SpatialInformationObject obj) {
    
    Object objId = getOG_OBJ_ID(definition, obj);
    
      
    Object [] newObject = new Object[]{objId};
    
    return newObject;
  }



  public boolean removeInventoryObject(InventoryObject obj) throws Exception {

    return removeInventoryObject(obj.getDataSetName(), obj.getObjId());
  }


  /**
   *
   * @param dataSetName eg. IPI_AIP.
   * @param objectId
   * @throws Exception
   */
  public boolean removeInventoryObject(String dataSetName, String objectId) throws Exception {

    Message.print("InventorySuiteClient", "Remove inventory-object with datasetname " + dataSetName + " and obj_id " + objectId);

    if (dataSetName == null) {
      return false;
    }
    if (objectId == null) {
      return false;
    }
    String theme = getThemeByDataSetName(dataSetName);
    if (theme == null) {
      Message.print("InventorySuiteClient", "No theme found.");
      return false;
    }

    fotoPanel.setDirectory(null);
    pointCloudPanel.setDirectory(null);

    I_DataSet dataSet = getOrbitClient().findDataSet(dataSetName);
    if (dataSet == null) {
      Message.print("InventorySuiteClient", "No dataset found.");
      return false;
    }
    
    ModelDefinition definition = getModelDefinition(dataSet);
    if (definition == null){
    	Message.print("InventorySuiteClient", "No model definition found.");
    	return false;
    }

    Message.print("InventorySuiteClient", "Name dataset : " + dataSetName);
    int spatialType = getSpatialObjectTypeByDataSetName(dataSetName);
    Message.print("InventorySuiteClient", "Spatial Type : " + spatialType);

    // 1 = point, 6 = area, 5 = line
    if (spatialType == SpatialPoint.TYPE) {

      // Every removePhotoCyclo call below also stamps last-modified on the row, so the stamps are
      // written before the row itself is removed.
      String path = toBasePath(objectId);
      File file = new File(path);
      if (file.exists()) {
        // Remove all panorama photo's.
        File[] photoFiles = file.listFiles();
        for (int i = 0; i < photoFiles.length; i++) {
          String photoPanoramaPath = photoFiles[i].getPath();
          // ----------------------------------------
          // Retrieve photo file name.
          // ----------------------------------------
          photoPanoramaPath = photoPanoramaPath.replace("\\", "/");
          // Keeps only the last path segment after normalising backslashes. For example,
          // "C:\docs\roads\42\a.jpg" gives "a.jpg".
          String photoFileName = photoPanoramaPath.split("/")[photoPanoramaPath.split("/").length - 1];
          removePhotoCyclo(theme, objectId, photoFileName);
        }
        // Remove all documents
        removeDocuments(theme, objectId);
        setDocumentList(null, null);


        // Point-cloud files are closed before the folder is deleted recursively, so open files do
        // not block deletion.
        pointCloudPanel.closePointCloudFiles(objectId);
        Files.deleteFile(file, true);
      }

      // The object is looked up again after the folder cleanup. When it is already gone from the
      // dataset, only the files have been removed.
      ObjectWrapper object = findObject(dataSetName, objectId);
      if (object != null) {

        Object[] arr = getObject(definition, object.getObject());
        String attributesName = getAttributeSetDefinitionName(definition);
        
        PointOperations.removeObject(dataSet, MODEL_ID, attributesName, objIdAttributeNames, arr);
      }

    } else if (spatialType == SpatialArea.TYPE) {

      String path = toBasePath(objectId);
      File file = new File(path);
      if (file.exists()) {
        // Remove all panorama photo's.
        File[] photoFiles = file.listFiles();
        for (int i = 0; i < photoFiles.length; i++) {
          String photoPanoramaPath = photoFiles[i].getPath();
          // ----------------------------------------
          // Retrieve photo file name.
          // ----------------------------------------
          photoPanoramaPath = photoPanoramaPath.replace("\\", "/");
          String photoFileName = photoPanoramaPath.split("/")[photoPanoramaPath.split("/").length - 1];
          removePhotoCyclo(theme, objectId, photoFileName);
        }
        // Remove all documents
        removeDocuments(theme, objectId);
        setDocumentList(null, null);


        pointCloudPanel.closePointCloudFiles(objectId);
        Files.deleteFile(file, true);
      }

      ObjectWrapper object = findObject(dataSetName, objectId);
      if (object != null) {
        Object[] arr = getObject(definition, object.getObject());
        String attributesName = getAttributeSetDefinitionName(definition);
        
        AreaOperations.removeObject(dataSet, MODEL_ID, attributesName, objIdAttributeNames, arr);
      }

    } else if (spatialType == SpatialLine.TYPE) {


      String path = toBasePath(objectId);
      File file = new File(path);
      if (file.exists()) {
        // Remove all panorama photo's.
        File[] photoFiles = file.listFiles();
        for (int i = 0; i < photoFiles.length; i++) {
          String photoPanoramaPath = photoFiles[i].getPath();
          // ----------------------------------------
          // Retrieve photo file name.
          // ----------------------------------------
          photoPanoramaPath = photoPanoramaPath.replace("\\", "/");
          String photoFileName = photoPanoramaPath.split("/")[photoPanoramaPath.split("/").length - 1];
          removePhotoCyclo(theme, objectId, photoFileName);
        }
        // Remove all documents
        removeDocuments(theme, objectId);
        setDocumentList(null, null);


        pointCloudPanel.closePointCloudFiles(objectId);
        Files.deleteFile(file, true);
      }

      ObjectWrapper object = findObject(dataSetName, objectId);
      if (object != null) {
        Object[] arr = getObject(definition, object.getObject());
        String attributesName = getAttributeSetDefinitionName(definition);
        
        LineOperations.removeObject(dataSet, MODEL_ID, attributesName, objIdAttributeNames, arr);
      }
      

    } else {
      // Any type other than point, area or line throws after nothing has been removed from the
      // dataset.
      throw new IllegalArgumentException("Spatial type is not LINE, AREA or POINT! : Type is " + spatialType);
    }

    inventarisatiePanel.getZoekPanel().refreshZoekPanel();

    dataSet.fireChangeEvent();

    return true;
  }



  /**
   *
   * @param objects 
   * @throws Exception
   */
  public boolean removeObjecten(I_DataSet dataSet, ModelDefinition definition, SpatialInformationObject[] objects) throws Exception {

    fotoPanel.setDirectory(null);
    pointCloudPanel.setDirectory(null);

    Message.print("InventorySuiteClient", "Name dataset : " + dataSetName);
    int spatialType = getSpatialObjectTypeByDataSetName(dataSetName);
    Message.print("InventorySuiteClient", "Spatial Type : " + spatialType);

    // 1 = point, 6 = area, 5 = line
    if (spatialType == SpatialPoint.TYPE) {

      for (int i = 0; i < objects.length; i++) {
        
      	Object objectId = getOG_OBJ_ID(definition, objects[i]);
        // OG_OBJ_ID values are turned into strings with "" + objectId, so a missing id becomes the
        // folder name "null".
        String path = toBasePath("" + objectId);
        File file = new File(path);
        if (file.exists()) {
          // Remove all panorama photo's.
          File[] photoFiles = file.listFiles();
          for (int x = 0; x < photoFiles.length; x++) {
            String photoPanoramaPath = photoFiles[x].getPath();
            // ----------------------------------------
            // Retrieve photo file name.
            // ----------------------------------------
            photoPanoramaPath = photoPanoramaPath.replace("\\", "/");
            String photoFileName = photoPanoramaPath.split("/")[photoPanoramaPath.split("/").length - 1];
            removePhotoCyclo(themeName, "" + objectId, photoFileName);
          }
          // Remove all documents
          removeDocuments(themeName, "" + objectId);
          setDocumentList(null, null);


          pointCloudPanel.closePointCloudFiles("" + objectId);
          Files.deleteFile(file, true);
        }

        Object[] arr = getObject(definition, objects[i]);
        String attributesName = getAttributeSetDefinitionName(definition);
        
        PointOperations.removeObject(dataSet, MODEL_ID, attributesName, objIdAttributeNames, arr);
      }

    } else if (spatialType == SpatialArea.TYPE) {

      for (int i = 0; i < objects.length; i++) {
        
      	Object objectId = getOG_OBJ_ID(definition, objects[i]);
        String path = toBasePath("" + objectId);
        File file = new File(path);
        if (file.exists()) {
          // Remove all panorama photo's.
          File[] photoFiles = file.listFiles();
          for (int x = 0; x < photoFiles.length; x++) {
            String photoPanoramaPath = photoFiles[x].getPath();
            // ----------------------------------------
            // Retrieve photo file name.
            // ----------------------------------------
            photoPanoramaPath = photoPanoramaPath.replace("\\", "/");
            String photoFileName = photoPanoramaPath.split("/")[photoPanoramaPath.split("/").length - 1];
            removePhotoCyclo(themeName, "" + objectId, photoFileName);
          }
          // Remove all documents
          removeDocuments(themeName, "" + objectId);
          setDocumentList(null, null);


          pointCloudPanel.closePointCloudFiles("" + objectId);
          Files.deleteFile(file, true);
        }

        Object[] arr = getObject(definition, objects[i]);
        String attributesName = getAttributeSetDefinitionName(definition);
        
        AreaOperations.removeObject(dataSet, MODEL_ID, attributesName, objIdAttributeNames, arr);
      }

    } else if (spatialType == SpatialLine.TYPE) {

      for (int i = 0; i < objects.length; i++) {
        
      	Object objectId = getOG_OBJ_ID(definition, objects[i]);
        String path = toBasePath("" + objectId);
        File file = new File(path);
        if (file.exists()) {
          // Remove all panorama photo's.
          File[] photoFiles = file.listFiles();
          for (int x = 0; x < photoFiles.length; x++) {
            String photoPanoramaPath = photoFiles[x].getPath();
            // ----------------------------------------
            // Retrieve photo file name.
            // ----------------------------------------
            photoPanoramaPath = photoPanoramaPath.replace("\\", "/");
            String photoFileName = photoPanoramaPath.split("/")[photoPanoramaPath.split("/").length - 1];
            removePhotoCyclo(themeName, "" + objectId, photoFileName);
          }
          // Remove all documents
          removeDocuments(themeName, "" + objectId);
          setDocumentList(null, null);


          pointCloudPanel.closePointCloudFiles("" + objectId);

          Files.deleteFile(file, true);
        }

        Object[] arr = getObject(definition, objects[i]);
        String attributesName = getAttributeSetDefinitionName(definition);
        
        LineOperations.removeObject(dataSet, MODEL_ID, attributesName, objIdAttributeNames, arr);

      }

    } else {
      throw new IllegalArgumentException("Spatial type is not LINE, AREA or POINT! : Type is " + spatialType);
    }

    // Tells the annotation functions to treat the dataset as new after the bulk removal.
    getAnnotatieFuncties().newDataSet();

    inventarisatiePanel.getZoekPanel().refreshZoekPanel();

    dataSet.fireChangeEvent();

    return true;
  }



  /**
   *
   * @param theme
   * @param objectId
   * @param filename
   * @throws Exception
   */
  public void removePhotoCyclo(String theme, String objectId, String filename) throws Exception{
    DataObject dataObject = new DataObject(6);
    dataObject.setInt(0, 2);
    dataObject.setString(1, getServerLogin().getLoginId());
    
    String dataSetName = getDataSetNameByTheme(theme);
    dataObject.setString(2, dataSetName);
    dataObject.setString(3, theme);
    dataObject.setString(4, objectId);
    dataObject.setString(5, filename);

    CursorManager.setBusyCursor();
    if (!useFileFormats){  
      moduleServer.process(getGemeenteNIS(), dataObject);
    }
    else {
      xmlManager.removePhotoCycloUitsnede(getTheme(theme), objectId, filename);
    }

    updateLastModified(dataSetName, theme, objectId);
    CursorManager.clearBusyCursor();
  }


  /**
   *
   * @param theme
   * @param objectId
   * @param foto
   * @param path
   * @param isPanoramaPhoto
   * @param heading
   * @param pitch
   * @throws Exception
   */
  public void setPhotoCyclo(String theme, String objectId, String foto, String path, boolean isPanoramaPhoto, double heading, double pitch, String inventarisator, Coordinate point, String type) throws Exception {
    DataObject dataObject = new DataObject(14);
    dataObject.setInt(0, 0);
    dataObject.setString(1, getServerLogin().getLoginId());
    
    String dataSetName = getDataSetNameByTheme(theme);
    dataObject.setString(2, dataSetName);
    dataObject.setString(3, theme);
    dataObject.setString(4, objectId);
    dataObject.setString(5, foto);
    dataObject.setString(6, path);
    dataObject.setBoolean(7, isPanoramaPhoto);
    dataObject.setDouble(8, heading);
    dataObject.setDouble(9, pitch);
    dataObject.setString(10, inventarisator);
    dataObject.setString(11, point.getX() + "");
    dataObject.setString(12, point.getY() + "");
    dataObject.setString(13, type);

    CursorManager.setBusyCursor();
    if (!useFileFormats){  
      moduleServer.process(getGemeenteNIS(), dataObject);
    }
    else {
      xmlManager.setPhotoCycloUitsnede(getTheme(theme), objectId, foto, path, isPanoramaPhoto, heading, pitch, inventarisator, "" + point.getX(), "" + point.getY(), type);
    }
    
    updateLastModified(dataSetName, theme, objectId);
    
    CursorManager.clearBusyCursor();
  }


  /**
   *
   * @param source
   * @param destination
   */
  public void replacePhoto(String source, String destination) {

    try {
      Message.print("InventorySuiteClient", "Copy " + source + " to " + destination);

      DataObject dataObject = new DataObject(3);
      dataObject.setInt(0, 13);
      dataObject.setString(1, destination);
      dataObject.setString(2, source);

      if (!useFileFormats){
        moduleServer.process(getGemeenteNIS(), dataObject);
      } 
      else {
        xmlManager.replacePhoto(source, destination);
      }
      
    } catch (Exception e) {
      Message.printError("InventorySuiteClient", e, "Error bij het veplaatsen van een foto.");
    }
  }


 

  /**
   * Selects the photo tab inside the inventory panel and then selects the inventory panel's own
   * tab in the workspace.
   */
  public void openPhotosTab() {

    this.getInventarisatiePanel().setSelectedTab(fotoPanel.getComponent());
    getWorkspace().setSelectedTab(this.getInventarisatiePanel().getComponent());
  }


  /**
   * This function can open the pointclouds tab
   */
  public void openPointCloudsTab() {

    this.getInventarisatiePanel().setSelectedTab(pointCloudPanel.getComponent());
    getWorkspace().setSelectedTab(this.getInventarisatiePanel().getComponent());
  }


  /**
   * Returns the path relative to the documents directory, or null when the
   * given path is not inside it.
   *
   * @param fullPath
   * @return
   * @throws IOException
   */
  public String getImagePath(String fullPath) throws IOException {


    String path = null;

    File f = new File(fullPath);
    String canonicalPath = f.getCanonicalPath();

    File documents = new File(documentsPath);
    String canonicalDocPath = documents.getCanonicalPath();

    if (canonicalPath.startsWith(canonicalDocPath)) {
      path = canonicalPath.substring(canonicalDocPath.length(), canonicalPath.length());
    }

    return path;
  }



  /**
   *
   * @param theme
   * @param objectId
   * @param filename
   * @param isPanoramaPhoto
   * @param heading
   * @param pitch
   * @param inventarisator
   * @param point
   * @param source
   * @param image
   * @param isPointCloud
   * @throws Exception
   */
  public File setCycloUitsnede(String theme, String objectId, String filename, boolean isPanoramaPhoto, double heading, double pitch, String inventarisator, Coordinate point, String source, BufferedImage image, boolean isPointCloud) throws Exception {

    String path = toBasePath(objectId);
    File objectIdDirectory = new File(path);

    if (!objectIdDirectory.exists()) {
      objectIdDirectory.mkdir();
    }

    File destination = new File(path, filename);
    // The cached thumbnail for this path is cleared, so a replaced image is not shown from the old
    // cache.
    this.fotoPanel.getPhotoBrowser().getPhotoList().getThumbnailCache().clear(destination);
    this.fotoPanel.getPhotoBrowser().repaint();

    boolean update = getFotosCyclosUitsnedes(theme, objectId, filename);

    path = destination.getPath();


    // If a snapshot is made whith same filename, first remove the old one.
    if (update) {
      removePhotoCyclo(theme, objectId, filename);
    }

    if (image != null) {

      Object suffix = null;

      Properties prop = new Properties();
      // JPEG quality defaults to 75. The mapping extension's setting wins, and without that
      // extension the SNAPSHOT_QUALITY configuration is parsed, with 75 again as fallback.
      int quality = 75;

      MappingExtension mpExt = findMappingExtension(getApplication());
      if (mpExt != null) {
        quality = mpExt.getSnapshotQuality();
      } else {
        String strQuality = dataObjectMap.getString("SNAPSHOT_QUALITY");
        quality = Numbers.getInteger(strQuality, 75);
      }
      Message.print("InventorySuiteClient", "Write quality snapshot : " + quality);
      prop.setProperty("quality", quality + "");


      // The image is written to the source path. The record below uses the relative form of the
      // destination in the object folder.
      ImageWriteManager.write(source, image, prop, (com.torvibex.tool.progress.ProgressMonitor) suffix);

      // Update database with panorama data.
      String fotoPath = getImagePath(path);

      // isPointCloud decides whether the record's type is POINTCLOUD or PANORAMA.
      if(isPointCloud)
    	  setPhotoCyclo(theme, objectId, filename, fotoPath, isPanoramaPhoto, heading, pitch, inventarisator, point, POINTCLOUD);
      else{
    	  setPhotoCyclo(theme, objectId, filename, fotoPath, isPanoramaPhoto, heading, pitch, inventarisator, point, PANORAMA);
      }
    } else {
      File toDel = new File(source);
      if (toDel.exists()) {
        toDel.delete();
      }
    }

    return objectIdDirectory;
  }

  
  
  /**
   * Same flow as setCycloUitsnede for an existing photo file. The file is copied into the object
   * folder through replacePhoto instead of being written from an image, and the record type is
   * GPS_PHOTO.
   */
  public File setFotoUitsnede(String theme, String objectId, String filename, boolean isPanoramaPhoto, double heading, double pitch, String inventarisator, Coordinate point, String source) throws Exception {
	    
	    String path = toBasePath(objectId);
	    File objectIdDirectory = new File(path);
	    
	    if (!objectIdDirectory.exists()) {
	      objectIdDirectory.mkdir();
	    }
	    
	    File destination = new File(path, filename);
	    
	    this.fotoPanel.getPhotoBrowser().getPhotoList().getThumbnailCache().clear(destination);
	    this.fotoPanel.getPhotoBrowser().repaint();
	    
	    boolean update = getFotosCyclosUitsnedes(theme, objectId, filename);
	    
	    path = destination.getPath();
	    
	      
	      // If a snapshot is made whith same filename, first remove the old one.
	      if (update) {
	        removePhotoCyclo(theme, objectId, filename);
	      }
	      
	      replacePhoto(source, path);
	      
	      
	      
	      // Update database with panorama data.
	      String fotoPath = getImagePath(path);

	      setPhotoCyclo(theme, objectId, filename, fotoPath, isPanoramaPhoto, heading, pitch, inventarisator, point, GPS_PHOTO);
	    
	    return objectIdDirectory;
	  }


  /**
   *
   * @param theme
   * @param objectId
   * @param filename
   */
  public String removeFotoCycloUitsnede(String theme, String objectId, String filename) throws Exception {

    String path = toBasePath(objectId);
    File objectIdDirectory = new File(path);

    if (!objectIdDirectory.exists()) {
      return null;
    }

    File toDelete = new File(path, filename);
    if (toDelete.exists()) {
      toDelete.delete();
      removePhotoCyclo(theme, objectId, filename);
    }

    return path;
  }


  
  /**
   * This operation will check if, for the given basePath, a directory to store 
   * pointcloud data exists or not.
   * @param baseDir
   * @return The path to the folder or else null in case not available
   */
  private static File findPointCloudDirectory(File baseDir) {

    if (baseDir == null) {
      return null;
    }
    if (!baseDir.exists()) {
      return null;
    }

    File directory = new File(baseDir, DIR_POINT_CLOUDS);
    if (!directory.exists()) {
      return null;
    }

    if (directory.isDirectory()) {
      return directory;
    }
    return null;
  }

  

  /**
   * 
   * This operation will remove the pointcloud data, in case the file exists. In 
   * case the pointcloud directory does not exist the operation will return null.
   * @param objectId
   * @param fileName
   * @return the pointcloud directory or else null if not available.
   */
  public File removePointCloud(String objectId, String fileName) {
    if (objectId == null) {
      return null;
    }
    if (fileName == null) {
      return null;
    }
    String basePath = toBasePath(objectId);
    File baseDir = new File(basePath);
    File directory = InventorySuiteClient.findPointCloudDirectory(baseDir);
    if (directory == null) {
      return null;
    }

    // get file path.
    File f = new File(directory, fileName);
    if (f.exists()) {
      // remove point cloud data.
      f.delete();

      File opcFile = new File(Files.replaceExtension(f.getAbsolutePath(), "opc"));
      if (opcFile.exists()) {
        opcFile.delete();
      }

      File ordFile = new File(Files.replaceExtension(f.getAbsolutePath(), "ord"));
      if (ordFile.exists()) {
        ordFile.delete();
      }

      File olgFile = new File(Files.replaceExtension(f.getAbsolutePath(), "olg"));
      if (olgFile.exists()) {
        olgFile.delete();
      }
    }
    return directory;
  }

  

  /**
   * This will request a new filename for a pointcloud to be added to folder 
   * describing the assetobject with id objectId... 
   * @param objectId
   * @return
   */
  public File getNewPhotoPointCloudFile(String objectId) {

    if (objectId == null) {
      return null;
    }

    String basePath = toBasePath(objectId);
    File baseDir = new File(basePath);

    //
    // Generate file path
    //

    if (!baseDir.exists()) {
      baseDir.mkdir();

    }

    File directory = new File(baseDir, DIR_POINT_CLOUDS);
    if (!directory.exists()) {
      directory.mkdir();
    }

    File destDir = directory;
    String fileNamePrefix = objectId + "_pointcloud";
    String filePath = DetectionUtils.getNextImagePath(destDir.getAbsolutePath(), fileNamePrefix);

    return new File(filePath);
  }


    /**
     * Returns the point-cloud (.opc) file belonging to the given image file of a theme
     */
    public File getPointCloudFile(String theme, String imageFileName) {
        if (theme == null || imageFileName == null) {
            return null;
        }
        String localTheme = toBasePath(theme);
        File innerImagesDir = new File(localTheme);
        File opcDir = findPointCloudDirectory(innerImagesDir);
        if (opcDir == null) {
            return null;
        }
        File localImage = new File(opcDir, imageFileName);
        if (!localImage.exists()) {
            return null;
        }
        String pocFileName = Files.replaceExtension(localImage.getAbsolutePath(), "opc");
        File poc = new File(pocFileName);
        if (!poc.exists()) {
            return null;
        }
        return poc;
    }


    /**
     * Returns all point-cloud-files for a given image-theme
     */
    public ArrayList<File> getPointCloudFiles(String imageTheme) {
        ArrayList<File> filesOpc = new ArrayList<File>();
        if (imageTheme == null) {
            return filesOpc;
        }

        String localTheme = toBasePath(imageTheme);
        File innerImagesDir = new File(localTheme);

        File opcDir = findPointCloudDirectory(innerImagesDir);
        if (opcDir == null) {
            return filesOpc;
        }
        File[] files = opcDir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File curFile = files[i];
            if (!curFile.isDirectory()) {
                if (curFile.getAbsolutePath().endsWith(".opc")) {
                    filesOpc.add(curFile);
                }
            }
        }
        return filesOpc;
    }


    /**
     * Returns all point-cloud-files for given project en image-theme
     */
    public ArrayList<File> getPointCloudFiles(String projectName, String imageTheme) {
        ArrayList<File> filesOpc = new ArrayList<File>();
        if (projectName == null || imageTheme == null) {
            return filesOpc;
        }

        String loginName = getTheme(projectName);
        String pathTheme = getPathFile(GetThemeParameter.getNameTheme(dataObjectMap, baseDirectory, loginName));

        String localTheme = pathTheme + "/" + imageTheme;
        File innerImagesDir = new File(localTheme);

        File opcDir = findPointCloudDirectory(innerImagesDir);
        if (opcDir == null) {
            return filesOpc;
        }
        File[] files = opcDir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File curFile = files[i];
            if (!curFile.isDirectory()) {
                if (curFile.getAbsolutePath().endsWith(".opc")) {
                    filesOpc.add(curFile);
                }
            }
        }
        return filesOpc;
    }


    /**
     * Exports the current point cloud selection to an .opc file next to the given file
     */
    public boolean addPointCloud(File src) {
        try {
            String pocFileName = Files.replaceExtension(src.getAbsolutePath(), "opc");
            File poc = new File(pocFileName);
            Object object = getApplication().doAction(
                    "exportSelectionOfThePointCloudToLocation",
                    new Object[]{poc.getAbsolutePath()});

            if (object == null) {
                return false;
            }
            return Numbers.getBoolean(object.toString(), false);
        } catch (Exception e1) {
            Message.printError(InventorySuiteClient.class.getSimpleName(), e1, "Error while export selection of the point cloud selection panel to location");
            return false;
        }
    }


    public String getPathDocuments() {
        return documentsPath;
    }


    /**
     * For example, documents "/srv/docs" and theme "roads" give "/srv/docs/roads".
     */
    public String getPathFile(String theme) {
        return documentsPath + "/" + theme;
    }


    /**
     * Database mode uses the dataset name as it is. File mode takes the file name and removes
     * ".ovf", so "/x/y/roads.ovf" gives "roads".
     */
    public String getTheme(String dataSetName) {
        if (dataSetName == null) {
            return null;
        }

        if (!useFileFormats) {
            return dataSetName;
        } else {
            File file = new File(dataSetName);
            String filename = file.getName();
            return filename.replace(".ovf", "");
        }
    }


    /**
     * One-slot request with the integer 5. Meta-mapping placeholders in the returned path are
     * expanded before it is made absolute.
     */
    public String getPathDocumentenInventarisaties() throws Exception {
        DataObject arguments = new DataObject(1);
        arguments.setInt(0, 5);
        boolean bol = this.useFileFormats;
        DataObject output = moduleServer.process(getGemeenteNIS(), arguments);
        String pathDocumenten = output.getString(0);
        File fileDocumenten = new File(Settings.replaceMetaMappings(pathDocumenten));
        return fileDocumenten.getAbsolutePath();
    }


    /**
     * Database mode asks the server with the integer 22, the login and the table. File mode
     * returns the ODB folder. Errors are logged and give null.
     */
    public String getPathFiles(String tableName) {
        String path = null;
        try {
            if (!useFileFormats) {
                //Return pathBase voor DATASET
                DataObject arguments = new DataObject(3);
                arguments.setInt(0, 22);
                arguments.setString(1, getServerLogin().getLoginId());
                arguments.setString(2, tableName);
                DataObject output = moduleServer.process(getGemeenteNIS(), arguments);
                path = output.getString(0);
            } else {
                //Return pathBase voor MAP vol OVF-bestanden
                path = getPathODBFilesLocation();
            }
        } catch (Exception e) {
            Message.printError(InventorySuiteClient.class.getSimpleName(), e, "Error while get path files.");
        }
        return path;
    }


    /**
     * Fetched once and cached. A failed request leaves the field null, so the next call tries
     * again.
     */
    public String getPathODBFilesLocation() {
        if (pathOdbFiles == null) {
            try {
                DataObject arguments = new DataObject(1);
                arguments.setInt(0, 23);
                DataObject output = moduleServer.process(getGemeenteNIS(), arguments);
                pathOdbFiles = output.getString(0);
            } catch (Exception e) {
                Message.printError(InventorySuiteClient.class.getSimpleName(), e, "Error while get path odb-files");
            }
        }
        return pathOdbFiles;
    }


    /**
     * Same caching as getPathODBFilesLocation, using the integer 24, and it fills the
     * baseDirectory field used by setObjectTheme.
     */
    public String getPathThemesFileLocation() {
        if (baseDirectory == null) {
            try {
                DataObject arguments = new DataObject(1);
                arguments.setInt(0, 24);
                DataObject output = moduleServer.process(getGemeenteNIS(), arguments);
                baseDirectory = output.getString(0);
            } catch (Exception e) {
                Message.printError(InventorySuiteClient.class.getSimpleName(), e, "Error while get path themes.xml");
            }
        }
        return baseDirectory;
    }


    public String[] getListDatabases() throws Exception {
        DataObject arguments = new DataObject(1);
        arguments.setInt(0, 25);
        String[] databases;
        if (!useFileFormats) {
            DataObject output = moduleServer.process(getGemeenteNIS(), arguments);
            databases = (String[]) output.getArray(0);
        } else {
            databases = xmlManager.getListDatabases();
        }
        return databases;
    }


    /**
     * Only database mode asks the server. File mode returns an empty array, which makes
     * createNewTheme's database branch stop with "No workspace available".
     */
    public WorkspaceObject[] getListWorkspaces() throws Exception {
        ArrayList<WorkspaceObject> list = new ArrayList<WorkspaceObject>();
        if (!useFileFormats) {
            DataObject arguments = new DataObject(1);
            arguments.setInt(0, 26);
            DataObject output = moduleServer.process(getGemeenteNIS(), arguments);
            for (int i = 0; i < output.size(); i++) {
                DataObject curOutput = output.getDataObject(i);
                WorkspaceObject curWorkspace = new WorkspaceObject(curOutput);
                list.add(curWorkspace);
            }
        }
        WorkspaceObject[] workspaces = list.toArray(new WorkspaceObject[0]);
        return workspaces;
    }


    /**
     * The parameter named dataSetName carries the theme. The result is true when a linked-image
     * record with this file name already exists for the object.
     */
    public boolean getFotosCyclosUitsnedes(String dataSetName, String ogObjId, String imgId) throws Exception {
        DataObject arguments = new DataObject(6);
        arguments.setInt(0, 1);
        arguments.setString(1, getServerLogin().getLoginId());
        arguments.setString(2, getDataSetNameByTheme(dataSetName));
        arguments.setString(3, dataSetName);
        arguments.setString(4, ogObjId);
        arguments.setString(5, imgId);

        CursorManager.setBusyCursor();
        boolean foundDoc;
        if (!useFileFormats) {
            DataObject output = moduleServer.process(getGemeenteNIS(), arguments);
            foundDoc = output.getBoolean(0);
        } else {
            foundDoc = xmlManager.getPhotoCycloUitsnede(getTheme(dataSetName), ogObjId, imgId);
        }
        CursorManager.clearBusyCursor();
        return foundDoc;
    }


    /**
     * Each server record becomes one Object[] row. File mode filters the XML manager's data with
     * the same RowFilter.
     */
    public Object[][] getPosition(String theme, RowFilter rowFilter) throws Exception {
        DataObject arguments = new DataObject(4);
        arguments.setInt(0, 10);
        arguments.setString(1, getServerLogin().getLoginId());
        arguments.setString(2, getDataSetNameByTheme(theme));
        arguments.setDataObject(3, EDLUtils.getDataObject(rowFilter));

        CursorManager.setBusyCursor();
        Object[][] output;
        if (!useFileFormats) {
            DataObject dataObject = moduleServer.process(getGemeenteNIS(), arguments);
            output = new Object[dataObject.size()][];
            for (int i = 0; i < output.length; i++) {
                output[i] = dataObject.getDataObject(i).toArray();
            }
        } else {
            output = xmlManager.getPosition(rowFilter);
        }
        Message.print(InventorySuiteClient.class.getSimpleName(), "Position : Number of objects = " + output.length);

        CursorManager.clearBusyCursor();
        return output;
    }


    /**
     * hasThemeInventory chooses which set of column names the filter uses, and it is always false
     * in file mode. The result is the single matching row, or null for zero or several matches.
     */
    public Object[] getPosition(String theme, String ogObjId, String name) throws Exception {
        Message.print(InventorySuiteClient.class.getSimpleName(), "Get position : ");
        Message.print(InventorySuiteClient.class.getSimpleName(), "Restriction theme : " + theme);
        Message.print(InventorySuiteClient.class.getSimpleName(), "Restriction obj_id : " + ogObjId);
        Message.print(InventorySuiteClient.class.getSimpleName(), "Restriction name : " + name);

        RowFilter rowFilter = new RowFilter();
        if (!hasThemeInventory(theme)) {
            rowFilter.addRestriction(RequiredAttributes.PHOTO_CYCLO_THEME, new String[]{getTheme(theme)});
            rowFilter.addRestriction(RequiredAttributes.PHOTO_CYCLO_OBJ_ID, new String[]{ogObjId});
            rowFilter.addRestriction(RequiredAttributes.PHOTO_CYCLO_NAME, new String[]{name});
        } else {
            rowFilter.addRestriction(RequiredAttributes.PHOTO_CYCLO_THEME_2, new String[]{getTheme(theme)});
            rowFilter.addRestriction(RequiredAttributes.PHOTO_CYCLO_OBJ_ID_2, new String[]{ogObjId});
            rowFilter.addRestriction(RequiredAttributes.PHOTO_CYCLO_NAME_2, new String[]{name});
        }

        Object[][] output = getPosition(theme, rowFilter);
        if (output.length != 1) {
            return null;
        } else {
            return output[0];
        }
    }


    public static RowFilter getRowFilter(Integer[] rowIds) throws Exception {
        RowFilter rowFilter = new RowFilter();
        rowFilter.addRestriction(RequiredAttributes.OG_OBJ_ID, rowIds);
        return rowFilter;
    }


    /**
     * The column names are chosen the same way as in getPosition. The id restriction takes the
     * Integer array directly.
     */
    public RowFilter getRowFilterDocuments(String theme, Integer[] rowIds) throws Exception {
        RowFilter rowFilter = new RowFilter();
        if (!hasThemeInventory(theme)) {
            rowFilter.addRestriction(RequiredAttributes.DOCUMENTS_THEME, new String[]{theme});
            rowFilter.addRestriction(RequiredAttributes.DOCUMENTS_OBJ_ID, rowIds);
        } else {
            rowFilter.addRestriction(RequiredAttributes.DOCUMENTS_THEME_2, new String[]{theme});
            rowFilter.addRestriction(RequiredAttributes.DOCUMENTS_OBJ_ID_2, rowIds);
        }
        return rowFilter;
    }


    /**
     * Database mode reads rows from the server. File mode reads the same columns from the OVF
     * manager, matched on the same row filter.
     */
    public Object[][] getAttributenRij(String theme, String tableName, RowFilter rowFilter, String[] columns) throws Exception {
        DataObject arguments = new DataObject(6);
        arguments.setInt(0, 11);
        arguments.setString(1, getServerLogin().getLoginId());
        String dataSetName = getDataSetNameByTheme(theme);
        arguments.setString(2, dataSetName);
        arguments.setString(3, tableName);
        arguments.setDataObject(4, EDLUtils.getDataObject(rowFilter));
        arguments.setArray(5, columns);

        CursorManager.setBusyCursor();
        Object[][] output;
        if (!useFileFormats) {
            DataObject dataObject = moduleServer.process(getGemeenteNIS(), arguments);
            output = new Object[dataObject.size()][];
            for (int i = 0; i < output.length; i++) {
                output[i] = dataObject.getDataObject(i).toArray();
            }
        } else {
            output = ovfManager.getAttributeRow(dataSetName, rowFilter, columns);
        }
        Message.print(InventorySuiteClient.class.getSimpleName(), "Get attribute : Number of objects = " + output.length);

        CursorManager.clearBusyCursor();
        return output;
    }


    /**
     * rowId must parse as an integer. The result is the single row, or null for zero or several
     * rows.
     */
    public Object[] getAttributenRij(String tabelName, String theme, String rowId, String[] columns) throws Exception {
        Object[][] output = getAttributenRij(theme, tabelName, getRowFilter(new Integer[]{new Integer(rowId)}), columns);
        if (output.length != 1) {
            return null;
        } else {
            return output[0];
        }
    }


    /**
     * The first parameter is the table name, as newInventory passes it. The values are written in
     * the order of columns and then the row is stamped with the current user and time.
     */
    public void updateAttributenRij(String thema, String theme, String rowId, String[] columns, Object[] values) throws Exception {
        RowFilter rowFilter = getRowFilter(new Integer[]{new Integer(rowId)});
        DataObject arguments = new DataObject(7);
        arguments.setInt(0, 12);
        arguments.setString(1, getServerLogin().getLoginId());
        String dataSetName = getDataSetNameByTheme(theme);
        arguments.setString(2, dataSetName);
        arguments.setString(3, thema);
        arguments.setDataObject(4, EDLUtils.getDataObject(rowFilter));
        arguments.setArray(5, columns);
        arguments.setDataObject(6, new DataObject(values));

        CursorManager.setBusyCursor();
        if (!useFileFormats) {
            moduleServer.process(getGemeenteNIS(), arguments);
        } else {
            ovfManager.updateAttributeRow(dataSetName, rowFilter, columns, values);
        }

        updateLastModified(dataSetName, theme, rowId);

        CursorManager.clearBusyCursor();
    }


    /**
     * Resolves the table and fills in the current time and user for updateLastModifiedDateAndUser.
     * rowId must be numeric.
     */
    private void updateLastModified(String dataSetName, String theme, String rowId) throws Exception {
        String tableName = getTableNameByDataSetName(dataSetName);

        Date curDate = new Date();
        String timeStamp = TIMESTAMP_FORMAAT.format(curDate);
        String loginName = Start.getUsername();
        updateLastModifiedDateAndUser(tableName, theme, rowId, timeStamp, loginName);
    }


    public void updateLastModifiedDateAndUser(String tableName, String theme, String rowId, String timeStamp, String loginName) throws Exception {
        RowFilter rowFilter = getRowFilter(new Integer[]{new Integer(rowId)});
        DataObject arguments = new DataObject(7);
        arguments.setInt(0, 21);
        arguments.setString(1, getServerLogin().getLoginId());
        String dataSetName = getDataSetNameByTheme(theme);
        arguments.setString(2, dataSetName);
        arguments.setString(3, tableName);
        arguments.setDataObject(4, EDLUtils.getDataObject(rowFilter));
        arguments.setString(5, timeStamp);
        arguments.setString(6, loginName);

        CursorManager.setBusyCursor();
        if (!useFileFormats) {
            moduleServer.process(getGemeenteNIS(), arguments);
        } else {
            ovfManager.updateLastModifiedDateAndUser(dataSetName, rowFilter, timeStamp, loginName);
        }
        CursorManager.clearBusyCursor();
    }


    /**
     * There is no file-format branch, so the request always goes to the module server. The result
     * comes from slot 0 of the answer.
     */
    public boolean updateVerifyAttributes(String thema, String caller, String rowId, String verifiedBy, String verifiedDate, String verifiedHow) throws Exception {
        RowFilter rowFilter = getRowFilter(new Integer[]{new Integer(rowId)});
        DataObject arguments = new DataObject(8);
        arguments.setInt(0, 29);
        arguments.setString(1, getServerLogin().getLoginId());
        arguments.setString(2, getDataSetNameByTheme(caller));
        arguments.setString(3, thema);
        arguments.setDataObject(4, EDLUtils.getDataObject(rowFilter));
        arguments.setString(5, verifiedBy);
        arguments.setString(6, verifiedDate);
        arguments.setString(7, verifiedHow);

        CursorManager.setBusyCursor();
        DataObject output = moduleServer.process(getGemeenteNIS(), arguments);
        CursorManager.clearBusyCursor();
        return output.getBoolean(0);
    }


    /**
     * Any error or a null answer is treated as "no rights".
     */
    private boolean hasAdministratorRights() {
        try {
            DataObject arguments = new DataObject(8);
            arguments.setInt(0, 30);
            arguments.setString(1, getServerLogin().getLoginId());
            DataObject output = moduleServer.process(getGemeenteNIS(), arguments);
            if (output == null) {
                return false;
            } else {
                return output.getBoolean(0);
            }
        } catch (Exception e) {
            Message.printError(InventorySuiteClient.class.getSimpleName(), e, "Error while check the administrator rights");
            return false;
        }

    }


    /**
     * The theme argument is not used. The folder is built from basePath. Passing true creates a
     * missing object folder. The result is null when the theme folder is missing or the object
     * folder still does not exist.
     */
    public File getObjectDocumenten(String theme, String ogObjId, boolean recursive) {
        File ogObjDir = null;
        if (basePath == null) {
            return null;
        }
        try {
            ogObjDir = new File(basePath);
            String baseDocPath = ogObjDir.getCanonicalPath();
            ogObjDir = new File(baseDocPath);
            boolean ogObjDirExists = ogObjDir.exists();
            if (!ogObjDirExists) {
                return null;
            }
            String basePath = toBasePath(ogObjId);
            ogObjDir = new File(basePath);
            if (recursive && !ogObjDir.exists()) {
                ogObjDir.mkdir();
            }
            ogObjDirExists = ogObjDir.exists();
            if (!ogObjDirExists) {
                return null;
            } else {
                return ogObjDir;
            }
        } catch (Exception e1) {
            Message.printError(InventorySuiteClient.class.getSimpleName(), e1, "Error while get documents.");
        }
        return ogObjDir;
    }


    /**
     * Excluded rows are boxed into Integers for the request. File mode passes only the dataset,
     * filter and columns to the OVF manager, so the table name and excluded rows are not used
     * there.
     */
    public Object[][] zoekData(String theme, RowFilter rowFilter, String tabelName, int[] excludedRows, String[] columns) throws Exception {
        Message.print(InventorySuiteClient.class.getSimpleName(), "Find data");
        DataObject arguments = new DataObject(7);
        arguments.setInt(0, 3);
        arguments.setString(1, getServerLogin().getLoginId());
        String dataSetName = getDataSetNameByTheme(theme);
        arguments.setString(2, dataSetName);
        arguments.setDataObject(3, EDLUtils.getDataObject(rowFilter));
        arguments.setString(4, tabelName);
        Integer[] rowIds2 = new Integer[excludedRows.length];
        for (int i = 0; i < excludedRows.length; i++) {
            rowIds2[i] = new Integer(excludedRows[i]);
        }
        arguments.setDataObject(5, new DataObject(rowIds2));
        arguments.setArray(6, columns);

        CursorManager.setBusyCursor();
        Object[][] output;
        if (!useFileFormats) {
            DataObject dataObject = moduleServer.process(getGemeenteNIS(), arguments);
            output = new Object[dataObject.size()][];
            for (int i = 0; i < output.length; i++) {
                output[i] = dataObject.getDataObject(i).toArray();
            }
        } else {
            output = ovfManager.findData(dataSetName, rowFilter, columns);
        }
        Message.print(InventorySuiteClient.class.getSimpleName(), "Data : Number of objects = " + output.length);
        CursorManager.clearBusyCursor();
        return output;
    }


    public Object[][] zoekInventarisatie(String aimRefIds, String theme, Integer[] rowIds, String[] columns) throws Exception {
        RowFilter rowFilter = getRowFilter(rowIds);
        Object[][] data = zoekData(theme, rowFilter, aimRefIds, new int[0], columns);
        return data;
    }


    /**
     * Collects the OG_OBJ_ID of every object in the theme's dataset and looks them up with
     * zoekInventarisatie. The value must be stored as an Integer for the cast. Database mode also
     * needs the table name, and file mode passes null instead. An empty dataset gives null.
     */
    public Object[][] getAlleObjectenUitTabel(String theme, String[] columnNames) {
        String tabelName;
        String dataSetName;

        if ((dataSetName = getDataSetNameByTheme(theme)) == null) {
            return null;
        }

        if (useFileFormats) {
            try {
                I_DataSet dataSet = getOrbitClient().findDataSet(dataSetName);
                if (dataSet == null) {
                    return null;
                }
                SpatialInformationObject[] spaceObjects = dataSet.getObjects(MODEL_ID, new AttributeRestriction(1L), null);
                if (spaceObjects == null || spaceObjects.length == 0) {
                    return null;
                }
                ModelDefinition md = getModelDefinition(dataSet);
                if (md != null) {
                    ArrayList<Integer> keys = new ArrayList<Integer>();
                    for (int i = 0; i < spaceObjects.length; i++) {
                        SpatialInformationObject sio = spaceObjects[i];
                        keys.add((Integer) getOG_OBJ_ID(md, sio));
                    }
                    return zoekInventarisatie(null, theme, keys.toArray(new Integer[0]), columnNames);
                }
                return null;
            } catch (Exception e) {
                Message.printError(InventorySuiteClient.class.getSimpleName(), e, "Error bij het ophalen van objecten uit dataset " + dataSetName);
                return null;
            }
        } else {
            if ((tabelName = getTableNameByDataSetName(dataSetName)) == null) {
                return null;
            }

            try {
                I_DataSet dataSet = getOrbitClient().findDataSet(dataSetName);
                if (dataSet == null) {
                    return null;
                }
                SpatialInformationObject[] spaceObjects = dataSet.getObjects(MODEL_ID, new AttributeRestriction(1L), null);
                if (spaceObjects == null || spaceObjects.length == 0) {
                    return null;
                }
                ModelDefinition md = getModelDefinition(dataSet);
                if (md != null) {
                    ArrayList<Integer> keys = new ArrayList<Integer>();
                    for (int i = 0; i < spaceObjects.length; i++) {
                        SpatialInformationObject sio = spaceObjects[i];
                        keys.add((Integer) getOG_OBJ_ID(md, sio));
                    }
                    return zoekInventarisatie(tabelName, theme, keys.toArray(new Integer[0]), columnNames);
                }
                return null;
            } catch (Exception e) {
                Message.printError(InventorySuiteClient.class.getSimpleName(), e, "Error while get objects from dataset " + dataSetName);
                return null;
            }
        }
    }


    /**
     * Show an inventory-object: labels, photos, point clouds, documents and selection on the map
     */
    public void setInventarisatie(String theme, Inventarisatie inventarisatie, boolean zoomTo) {
        try {
            Message.print(CLASS_NAME, "-Inventory-object : " + inventarisatie);
            if (inventarisatie == null) {
                setLabels(null, null);
                this.fotoPanel.setDirectory(null);
                this.pointCloudPanel.setDirectory(null);
                this.clientManager.getSelectedObjectList().clear();
                setPositieInventarisatie(null);
                setLijstMetFotosCyclos(null, null, null);
                setDocumentList(null, null);
                repaintMap();
                return;
            }
            Message.print(CLASS_NAME, "Theme : " + theme);
            String dataSetName = getDataSetNameByTheme(theme);
            Message.print(CLASS_NAME, "Name dataset : " + dataSetName);
            String objectId = inventarisatie.getField(RequiredAttributes.OG_OBJ_ID).toString();
            Message.print(CLASS_NAME, "Object id : " + objectId);
            this.detailPanel.getUpdatePanel().toonInventaris(theme, objectId, true);
            setLabels(theme, objectId);
            File documentDirectory = getObjectDocumenten(theme, objectId, false);
            Message.print(CLASS_NAME, "Directory with photos and cyclos : " + documentDirectory);
            this.fotoPanel.setDirectory(documentDirectory);
            File pointCloudDirectory = findPointCloudDirectory(documentDirectory);
            Message.print(CLASS_NAME, "Directory with point clouds : " + pointCloudDirectory);
            this.pointCloudPanel.setDirectory(pointCloudDirectory);
            ObjectWrapper ow = findObject(dataSetName, objectId);
            Message.print(CLASS_NAME, "Object " + ow.toString());
            setPositieInventarisatie(ow.getObject());
            setLijstMetFotosCyclos(theme, objectId, ow.getObject());
            setDocumentList(theme, objectId);
            if (zoomTo) {
                if (ow != null) {
                    // In 2D the view is centred on the centroid transformed into the view CRS,
                    // keeping the current scale and orientation when a system area exists and
                    // using scale 0.0001 and orientation 0 otherwise. Views that are not 2D pan to
                    // the object's bounds.
                    ViewDefinition viewDefinition = this.clientManager.getViewport().getViewDefinition();
                    if (viewDefinition.is2D()) {
                        // Center the view on the centroid of the object
                        String crs = ow.getDataSet().getDataSetDescription().getCRS();
                        Coord2dDouble centroid = ow.getObject().getSpatialObject().getCentroid();
                        Coordinate center = new CRSCoordinate(crs, centroid).transformTo(viewDefinition.getCRS())
                                .getCoordinate();
                        if (viewDefinition.hasSystemArea()) {
                            viewDefinition.setPointSystemArea(center.getX(), center.getY(),
                                    viewDefinition.getScale(), viewDefinition.getOrientation());
                        } else {
                            viewDefinition.setPointSystemArea(center.getX(), center.getY(), 0.0001, 0.0);
                        }
                        this.clientManager.getViewport().setViewDefinition(viewDefinition);
                    } else {
                        // Pan the view to the bounds of the object
                        String crs = ow.getDataSet().getDataSetDescription().getCRS();
                        SpatialBounds bounds = ow.getObject().getSpatialObject().getBounds();
                        CRSSpatialBounds viewBounds = new CRSSpatialBounds(crs, bounds)
                                .transformTo(viewDefinition.getCRS());
                        ZoomBoundsAction.panToBounds(this.getDesktop(), viewBounds);
                    }
                }
            }
            setDataSetInDataSetList(theme);
            this.clientManager.getDataSetEditor().getUIManager().getSelectionManager().getSelectedObjects()
                    .replace(new ObjectWrapper[]{ow});
            repaintMap();
        } catch (Exception ex) {
            Message.printError(CLASS_NAME, ex, "Error while show inventory-object.");
        }
    }


    /**
     * Select the given inventory-objects and zoom to them
     */
    public void setInventarisaties(String theme, ArrayList<Inventarisatie> inventarisaties) {
        try {
            Message.print(CLASS_NAME, "-Inventory-objects : " + inventarisaties.size());
            Message.print(CLASS_NAME, "Theme : " + theme);
            String dataSetName = getDataSetNameByTheme(theme);
            Message.print(CLASS_NAME, "Name dataset : " + dataSetName);
            ArrayList<ObjectWrapper> foundObjects = new ArrayList<>();
            for (int i = 0; i < inventarisaties.size(); i++) {
                Inventarisatie inventarisatie = inventarisaties.get(i);
                String objectId = inventarisatie.getField(RequiredAttributes.OG_OBJ_ID).toString();
                Message.print(CLASS_NAME, "Object id : " + objectId);
                ObjectWrapper ow = findObject(dataSetName, objectId);
                Message.print(CLASS_NAME, "Object " + ow);
                if (ow != null) {
                    foundObjects.add(ow);
                }
            }
            setDataSetInDataSetList(theme);
            ObjectWrapper[] wrappers = foundObjects.toArray(new ObjectWrapper[0]);
            Message.print(CLASS_NAME, "Number of objects to show : " + wrappers.length);
            ObjectList selectedObjects = this.clientManager.getDataSetEditor().getUIManager().getSelectionManager()
                    .getSelectedObjects();
            selectedObjects.replace(wrappers);
            selectedObjects.zoomTo();
            repaintMap();
        } catch (Exception ex) {
            Message.printError(CLASS_NAME, ex, "Error while show inventory-objects.");
        }
    }


    public boolean hasPositieInventarisatie() {
        if (coordinate != null) {
            return true;
        }
        return false;
    }


    @Override
    /**
     * Repaint map
     */
    public void repaintMap() {
        getApplication().getDesktop().getViewportComponent().render(true);
    }


    /**
     * Set position (x,y) of the current inventory-object
     */
    public void setPositieInventarisatie(SpatialInformationObject spatialInformationObject) {
        try {
            if (spatialInformationObject == null) {
                this.coordinate = null;
                return;
            }
            // Centroid of the spatial object of this inventory-object.
            this.coordinate = spatialInformationObject.getSpatialObject().getCentroid();
        } catch (Exception ex) {
            Message.printError(CLASS_NAME, ex, "Error while set position of an inventory-object.");
        }
    }


    /**
     * Find the photos and cyclos that match the RowFilter
     */
    public Object[][] zoekFotos(String theme, RowFilter rowFilter) throws Exception {

        DataObject dataObject = new DataObject(4);
        dataObject.setInt(0, 4);
        dataObject.setString(1, this.getServerLogin().getLoginId());
        dataObject.setString(2, this.getDataSetNameByTheme(theme));
        dataObject.setDataObject(3, EDLUtils.getDataObject(rowFilter));
        CursorManager.setBusyCursor();

        Object[][] foundPhotos;

        if (!useFileFormats) {
            DataObject respons = moduleServer.process(this.getGemeenteNIS(), dataObject);

            //Respons - with information about the photos
            int nrRecords = respons.size();

            foundPhotos = new Object[nrRecords][];
            for (int i = 0; i < nrRecords; i++) {
                DataObject record = respons.getDataObject(i);
                Object[] data = record.toArray();
                foundPhotos[i] = data;
            }
        } else {
            foundPhotos = xmlManager.findPhotosCyclos(rowFilter);
        }

        Message.print(CLASS_NAME, "Photos : Number of records = " + foundPhotos.length);
        CursorManager.clearBusyCursor();

        return foundPhotos;
    }


    /**
     * Get list with all the photos and cyclos from an object
     */
    public ArrayList<DocumentPositie> getLijstMetDocumenten() {
        return this.documentPositions;
    }


    /**
     * The theme and object-id columns are chosen the same way as in getPosition. The theme value
     * is the bare theme name from getTheme.
     */
    public RowFilter getRowFilterSnapshots(String theme, String nummer) throws Exception {

        // --- Make RowFilter for the object
        RowFilter rowFilter = new RowFilter();
        if(!(hasThemeInventory(theme))) {
            rowFilter.addRestriction(RequiredAttributes.PHOTO_CYCLO_THEME, new String[]{getTheme(theme)});
            rowFilter.addRestriction(RequiredAttributes.PHOTO_CYCLO_OBJ_ID, new String[]{nummer});
        }
        else {
            rowFilter.addRestriction(RequiredAttributes.PHOTO_CYCLO_THEME_2, new String[]{getTheme(theme)});
            rowFilter.addRestriction(RequiredAttributes.PHOTO_CYCLO_OBJ_ID_2, new String[]{nummer});
        }

        return rowFilter;
    }


    /**
     * Read the documents of an ObjectWrapper from the server and return the result
     */
    private Object[][] loadDocumentsOfObject(ObjectWrapper ow) {

        Object[][] documents = null;

        if (ow == null) {
            return documents;
        }

        try {

            String dataSetName = ow.getDataSetName();
            if (dataSetName == null) {
                return documents;
            }

            I_DataSet dataSet = this.getOrbitClient().findDataSet(dataSetName);
            if (dataSet == null) {
                return documents;
            }

            String theme = this.getThemeByDataSetName(dataSetName);
            if (theme == null) {
                return documents;
            }

            ModelDefinition[] defs = dataSet.getModelDefinitions();
            if (defs == null || defs.length == 0) {
                return documents;
            }
            ModelDefinition def = defs[0];

            String value = getOG_OBJ_ID(def, ow);
            if (value == null) {
                return documents;
            }

            // Find documents.

            documents = zoekFotos(theme, getRowFilterSnapshots(theme, value));

        } catch (Exception ex) {
            Message.printError(CLASS_NAME, ex, "Error while get inventory-documents");
        }
        return documents;

    }


    /**
     * Fill list with all the photos and cyclos from an object
     */
    public void setLijstMetFotosCyclos(String theme, String nummer, SpatialInformationObject spatialInformationObject) {
        this.documentPositions = new ArrayList<>();
        try {
            if (spatialInformationObject == null) {   // Verder maar niet uitwerken
                this.documentPositions = null;
                return;
            }
            Object[][] fotoInformatie = zoekFotos(theme, getRowFilterSnapshots(theme, nummer));
            if (fotoInformatie.length == 0) {
                this.documentPositions = null;
                return;
            }
            for (int i = 0; i < fotoInformatie.length; i++) {
                String id = fotoInformatie[i][0].toString();
                double draaiingFoto = Numbers.getDouble(fotoInformatie[i][1].toString(), 90.0);
                double x = Numbers.getDouble(fotoInformatie[i][2].toString(), 0.0);
                double y = Numbers.getDouble(fotoInformatie[i][3].toString(), 0.0);
                Coord2dDouble coord = new Coord2dDouble(x, y);
                String type = fotoInformatie[i][4].toString();

                DocumentPositie positie = new DocumentPositie(id, draaiingFoto, coord, type);
                this.documentPositions.add(positie);
            }
        } catch (Exception ex) {
            Message.printError(CLASS_NAME, ex, "Error bij het ophalen van documenten.");
        }
    }


    @Override
    /**
     * Get attribute-link for an object
     */
    public AttributeLink getAttributeLink(ObjectWrapper ow) {
        DataSetEditor dataSetEditor = getClientManager().getDataSetEditor();
        AttributeSetDefinition asd = ow.getModelDefinition().findAttributeSetId(ATTRIBUTESET_ID);
        AttributeLink attributeLink = new AttributeLink(dataSetEditor.getOrbitClient(), ow.getDataSetName(), ow.getModelId(),
                ow.getObjectId(), asd.getName(), RequiredAttributes.AIM_ANNOTATION, 0);
        return attributeLink;
    }


    /**
     * @return true when a verification of the inventory is possible; otherwise false.
     */
    private boolean isInventoryVerifyAvailable() {
        String value = dataObjectMap.getString("VERIFY.INVENTORY.AVAILABLE", "true");
        boolean available = Numbers.getBoolean(value, true);
        return available;
    }


    @Override
    /**
     * @return The name of the thema on which the objects should not visible at the overview.
     */
    public String getInvisibleForNewThema() {
        String name = dataObjectMap.getString("INVISIBLE.FOR.NEW.THEME","");
        return name;
    }


    @Override
    /**
     * Group-name of the dataset.
     */
    public String getGroupsName() {
        String name = dataObjectMap.getString("DATASETGROUPNAME","Alles");
        return name;
    }


    @Override
    /**
     * External database - giving name
     */
    public String getExternalDatabase() {
        String name = dataObjectMap.getString("EXTERNAL.DATABASE", "inventory");
        return name;
    }


    @Override
    /**
     * Get the locator of the ORBitServer
     */
    public String getOrbitServerLocator() {
        String locator = dataObjectMap.getString("ORBITSERVER.LOCATOR", "<DISPATCHERAGENT>");
        locator = Settings.replaceMetaMappings(locator);
        return locator;
    }


    @Override
    /**
     * Get the user name for the ORBitServer
     */
    public String getOrbitServerUserName() {
        String value = getApplication().getUserLoginName();
        String userName = dataObjectMap.getString("ORBITSERVER.USERNAME", "<EDLUSERNAME>");
        userName = MetaMappings.replace(userName, "<EDLUSERNAME>", value);
        userName = Settings.replaceMetaMappings(userName);
        return userName;
    }


    @Override
    /**
     * Get the password for the ORBitServer
     */
    public String getOrbitServerPassword() {
        String value = getApplication().getUserLoginPassword();
        String passWord = dataObjectMap.getString("ORBITSERVER.PASSWORD", "<EDLPASSWORD>");
        passWord = MetaMappings.replace(passWord, "<EDLPASSWORD>", value);
        passWord = Settings.replaceMetaMappings(passWord);
        return passWord;
    }


    @Override
    /**
     * Get the group name for the ORBitServer
     */
    public String getOrbitServerGroupName() {
        String value = getApplication().getUserGroupLoginName();
        String groupName = dataObjectMap.getString("ORBITSERVER.GROUPNAME", "<EDLGROUPNAME>");
        groupName = MetaMappings.replace(groupName, "<EDLGROUPNAME>", value);
        groupName = Settings.replaceMetaMappings(groupName);
        return groupName;
    }


    @Override
    /**
     * Current position of the measurement
     */
    public Coord3dDouble getMeasurePosition() {

        return getMeasureManager().getMeasurePosition();
    }


    /**
     * Get files with the document-data from the server-database
     */
    public Object[][] zoekDocumenten(String theme, String objectNumber, int[] documentIds) throws Exception {

        if (theme == null || objectNumber == null) {
            return null;
        }

        RowFilter rowFilter = getRowFilterDocuments(getTheme(theme), new Integer[]{new Integer(objectNumber)});

        DataObject dataObject = new DataObject(5);
        dataObject.setInt(0, 6);
        dataObject.setString(1, this.getServerLogin().getLoginId());
        dataObject.setString(2, this.getDataSetNameByTheme(theme));
        dataObject.setDataObject(3, EDLUtils.getDataObject(rowFilter));
        Integer[] i = new Integer[documentIds.length];
        for (int j = 0; j < documentIds.length; j++) {
            i[j] = new Integer(documentIds[j]);
        }
        dataObject.setDataObject(4, new DataObject(i));

        CursorManager.setBusyCursor();

        Object[][] foundPhotos;

        if (!useFileFormats) {
            DataObject respons = moduleServer.process(this.getGemeenteNIS(), dataObject);

            // Respons - with information about the documents
            int nrRecords = respons.size();
            foundPhotos = new Object[nrRecords][];
            for (int j = 0; j < nrRecords; j++) {
                DataObject record = respons.getDataObject(j);
                Object[] data = record.toArray();
                foundPhotos[j] = data;
            }
        } else {
            foundPhotos = xmlManager.findDocuments(rowFilter);
        }
        CursorManager.clearBusyCursor();
        return foundPhotos;
    }


    @Override
    /**
     * Add a document (photo or cyclo) to the server and to the database.
     */
    public void addDocument(String theme, String objectNumber, Document document) throws Exception {
        DataObject dataObject = new DataObject(4);
        dataObject.setInt(0, 7);
        dataObject.setString(1, this.getServerLogin().getLoginId());
        String dataSet = this.getDataSetNameByTheme(theme);
        dataObject.setString(2, dataSet);
        dataObject.setDataObject(3, document.getDataObject());
        CursorManager.setBusyCursor();
        if (!useFileFormats) {
            moduleServer.process(this.getGemeenteNIS(), dataObject);
        } else {
            xmlManager.addDocument(document.getObject());
        }
        this.updateLastModified(dataSet, theme, objectNumber);
        CursorManager.clearBusyCursor();
    }


    @Override
    /**
     * Remove a document from the server and from the database.
     */
    public void verwijderDocument(Document document) throws Exception {
        // Document
        String theme = document.getField(DocumentModel.THEME[0]).toString();
        String objectNummer = document.getField(DocumentModel.ID[0]).toString();
        String fileName = document.getField(DocumentModel.DOCUMENTID[0]).toString();

        DataObject dataObject = new DataObject(6);

        dataObject.setInt(0, 8);
        dataObject.setString(1, this.getServerLogin().getLoginId());
        String dataSet = this.getDataSetNameByTheme(theme);
        dataObject.setString(2, dataSet);
        dataObject.setString(3, theme);
        dataObject.setString(4, objectNummer);
        dataObject.setString(5, fileName);
        CursorManager.setBusyCursor();
        if (!useFileFormats) {
            moduleServer.process(this.getGemeenteNIS(), dataObject);
        } else {
            xmlManager.deleteDocument(getTheme(theme), objectNummer, fileName);
        }
        this.updateLastModified(dataSet, theme, objectNummer);
        CursorManager.clearBusyCursor();
    }


    @Override
    /**
     * Remove the documents of an object from the server and from the database.
     */
    public void removeDocuments(String theme, String objectId) throws Exception {
        DataObject dataObject = new DataObject(5);

        dataObject.setInt(0, 9);
        dataObject.setString(1, this.getServerLogin().getLoginId());
        String dataSetName = this.getDataSetNameByTheme(theme);
        dataObject.setString(2, dataSetName);
        dataObject.setString(3, theme);
        dataObject.setString(4, objectId);
        CursorManager.setBusyCursor();
        if (!useFileFormats) {
            moduleServer.process(this.getGemeenteNIS(), dataObject);
        } else {
            xmlManager.deleteDocuments(getTheme(theme), objectId);
        }
        this.updateLastModified(dataSetName, theme, objectId);
        CursorManager.clearBusyCursor();
    }


    /**
     * A null theme or number gives no results. The documents field then keeps its previous value,
     * but the panel is still given an empty list.
     */
    public void setDocumentList(String theme, String objectNumber) {
        try {
            Object[][] results = zoekDocumenten(theme, objectNumber, new int[]{});
            ArrayList<Document> findDocs = new ArrayList<Document>();

            if (results != null) {
                for (int i = 0; i < results.length; i++) {
                    DocumentModel documentModel = new DocumentModel();
                    Document document = new Document(documentModel, results[i]);
                    findDocs.add(document);
                }
                this.documents = findDocs;
            }
            ArrayList<Document> docs = findDocs;
            getInventarisatiePanel().getDocumentenPanel().changedDocumentList(docs, objectNumber);

        } catch (Exception ex) {
            Message.printError(CLASS_NAME, ex, "Error while set list with documents.");
        }
    }


    public List<Document> getDocumentList() {
        return this.documents;
    }


    public OVFManager getOVFManager() {
        return this.ovfManager;
    }


    /**
     * Selects the theme and object, builds the table model, reads the object's row and shows it,
     * then opens the edit wizard. The result is false only when the description maps to no theme.
     * Errors are logged and still return true.
     */
    @Override
    public boolean newInventoryContour(String description, String objectIdText) {

        try {
                Message.print("InventorySuiteClient", "--EDIT INVENTORY OBJECT--");
                Message.print("InventorySuiteClient", "Description : " + description);

                String theme = this.getThemeByDescription(description);
                Message.print("InventorySuiteClient", "Theme : " + theme);

                if (theme == null) {
                    return false;
                }

                setObjectTheme(theme);
                setObjectId(objectIdText, true);

                String hiddenAttributes = getAttributesHiddenByTheme(theme);
                Integer[] columnWidths = getWidthsByTheme(theme);

                InventarisatieModel model = maakModelInventaris(theme, hiddenAttributes, columnWidths);
                String tableName = getTableNameByDataSetName(dataSetName);
                int objectId = Integer.parseInt(objectIdText);
                Message.print("InventorySuiteClient", "- OBJ_ID : " + objectId);

                Object[][] data = zoekData(theme, getRowFilter(new Integer[]{objectId}), tableName, new int[0], model.getKolomNamen());
                Message.print("InventorySuiteClient", "- Number of objects : " + data.length);

                setInventarisatie(theme, new Inventarisatie(model, data[0]), true);
                activateWizard("editeer_inventaris");

        } catch (Exception e) {
            Message.printError("InventorySuiteClient", e, "Error bij het zetten van een nieuw inventarisatie-object (Leegstand).");
        }

        return true;
    }


    /**
     * Visible descriptions, after hiding those configured as invisible. This reloads the themes.
     */
    public ArrayList<String> getDescriptions() {
        // Remove invisible descriptions
        return removeInvisibleDescriptions(getListDescriptions());
    }


    public ArrayList<String> getThemes() {
        // Remove invisible themes
        return removeInvisibleThemes(getListThemes());
    }


    public ArrayList<String> getThemesWithInvisibleThemes() {
        ArrayList<String> invisibleDescriptions;

        invisibleDescriptions = getListThemes();

        return invisibleDescriptions;
    }


    public ArrayList<String> getDescriptionsWithInvisibleDescriptions() {
        ArrayList<String> invisibleDescriptions;

        invisibleDescriptions = getListDescriptions();

        return invisibleDescriptions;
    }


    /**
     * Keeps the visible themes whose dataset, found in the dataset list, has a model of the given
     * spatial type. Themes without a list item are left out.
     */
    public ArrayList<String> getThemesOfType(int type) {
        ArrayList<String> invisibleNames;
        ArrayList<String> namesOfType;

        namesOfType = new ArrayList<String>();

        invisibleNames = getThemes();
        DataSetList dataSetList = getClientManager().getDataSetList();
        for (String name : invisibleNames) {
            String dataSetName = getDataSetNameByTheme(name);
            DataSetItem item = dataSetList.find(dataSetName);
            if (item != null) {
                ModelDefinition definition = getModelDefinition(item.getDataSet());
                if (definition != null) {
                    if (definition.getSpatialObjectType() == type) {
                        namesOfType.add(name);
                    }
                }
            }
        }

        return namesOfType;
    }


    public ArrayList<String> getDescriptionsOfType(int type) {
        ArrayList<String> invisibleNames;
        ArrayList<String> namesOfType;

        namesOfType = new ArrayList<String>();

        invisibleNames = getDescriptions();
        DataSetList dataSetList = getClientManager().getDataSetList();
        for (String description : invisibleNames) {
            String name = getThemeByDescription(description);
            String dataSetName = getDataSetNameByTheme(name);
            DataSetItem item = dataSetList.find(dataSetName);
            if (item != null) {
                ModelDefinition definition = getModelDefinition(item.getDataSet());
                if (definition != null) {
                    if (definition.getSpatialObjectType() == type) {
                        namesOfType.add(description);
                    }
                }
            }
        }

        return namesOfType;
    }


    public List<String> getDescriptionsOfTypeWithInvisibleDescriptions(int type) {
        ArrayList<String> invisibleNames;
        ArrayList<String> namesOfType;

        namesOfType = new ArrayList<String>();

        invisibleNames = getDescriptionsWithInvisibleDescriptions();
        DataSetList dataSetList = getClientManager().getDataSetList();
        for (String description : invisibleNames) {
            String name = getThemeByDescription(description);
            String dataSetName = getDataSetNameByTheme(name);
            DataSetItem item = dataSetList.find(dataSetName);
            if (item != null) {
                ModelDefinition definition = getModelDefinition(item.getDataSet());
                if (definition != null) {
                    if (definition.getSpatialObjectType() == type) {
                        namesOfType.add(description);
                    }
                }
            }
        }

        return namesOfType;
    }


    /**
     * Returns the data maps of all themes, sorted in the order of the dataset list.
     *
     * @return the data
     */
    public DataObjectMap[] getAllThemes() throws Exception {
        DataObject objectThemes;

        if (!useFileFormats) {
            DataObject parameters = new DataObject(2);
            parameters.setInt(0, 15);
            parameters.setString(1, getServerLogin().getLoginId());
            objectThemes = moduleServer.process(getGemeenteNIS(), parameters);
        } else {
            objectThemes = ovfManager.getAllThemes();
        }

        // Get the datasets from the dataset list

        List<DataSetItem> dataSets = getClientManager().getDataSetList().getItems();

        Message.print("InventorySuiteClient", "Number of dataset-items in the list : " + dataSets.size());

        ArrayList<DataObjectMap> themesList = new ArrayList<DataObjectMap>();
        for (int i = 0; i < objectThemes.size(); i++) {

            // Get the dataobjectmap of this theme.
            DataObjectMap themeMap = objectThemes.getDataObjectMap(i);

            String objectThemeDataSet = getParameterDataSet(themeMap);

            // Dataset items hidden in the list are skipped. For a list A (visible), B (hidden), C
            // (visible), themes on A and C are kept and a theme on B is dropped.
            if (objectThemeDataSet != null) {
                // Dataset items hidden in the list are skipped. With a list of A (visible), B
                // (hidden), C (visible), themes stored on A and C are kept, while a theme on B is
                // not.
                for (int j = 0; j < dataSets.size(); j++) {
                    DataSetItem dataset = dataSets.get(j);
                    String datasetName = dataset.getDataSetName();
                    boolean visibleInList = dataset.isVisibleInList();
                    // Only add the theme if the dataset is in the dataset list..
                    if (!visibleInList) {
                        continue;
                    }
                    if (objectThemeDataSet.equals(datasetName)) {
                        themesList.add(themeMap);
                    }
                }
            }
        }
        Message.print("InventorySuiteClient", "* Number of themes : " + themesList.size());

        // Sort the themes based on the dataset list

        ArrayList<DataObjectMap> sortedThemesList = new ArrayList<DataObjectMap>();
        DataSetList dataSetList = clientManager.getDataSetList();

        for (int i = 0; i < dataSetList.size(); i++) {
            DataSetItem dataSetItem = dataSets.get(i);
            if (dataSetItem != null) {

                String dataSetName = dataSetItem.getDataSetName();

                if (dataSetName != null) {

                    for (int j = 0; j < themesList.size(); j++) {
                        DataObjectMap themeMap = themesList.get(j);
                        String objectThemeDataSet = getParameterDataSet(themeMap);
                        if (objectThemeDataSet != null) {
                            if (objectThemeDataSet.equals(dataSetName)) {
                                sortedThemesList.add(themeMap);
                                break;
                            }
                        }
                    }
                }
            }
        }

        Message.print("InventorySuiteClient", "* Number of sort themes : " + sortedThemesList.size());

        return sortedThemesList.toArray(new DataObjectMap[0]);
    }


    /**
     * Adds a theme.
     *
     * @param theme Theme name.
     * @param description Description shown in the plugin.
     * @param legendPath Path to the legend
     * @param attributes Attributes list
     * @return True if the theme added succesfully.
     */
    public boolean addTheme(String theme, String description, String user, String table, String spatialType, DataSetDescription demoDataSetDescription, String crs, String dataType,
            String symbol, String symbolLibraryName, String fillColor,
            String outlineColor, ArrayList<ThemaAttribuut> attributes, String legendPath, String database, String workspace, SymbolLibrary symbolLibrary) throws Exception {

        Message.print("InventorySuiteClient", "Add Theme '" + theme + "'");

        boolean done;
        DataObject objTheme;

        int savingLength = 17;
        int attributeSize = attributes.size();
        int totalLength = savingLength + attributeSize;

        objTheme = new DataObject(totalLength);

        objTheme.setInt(0, 16);
        String userName = getServerLogin().getLoginId();
        objTheme.setString(1, userName);
        objTheme.setString(2, theme);
        objTheme.setString(3, description);
        objTheme.setString(4, user);
        objTheme.setString(5, table);
        objTheme.setString(6, spatialType);
        objTheme.setString(7, crs);
        objTheme.setString(8, dataType);
        objTheme.setString(9, symbol);
        objTheme.setString(10, symbolLibraryName);
        objTheme.setString(11, fillColor);
        objTheme.setString(12, outlineColor);

        // Save the legend in its original format
        Legend legend;
        if (legendPath != null) {
            legend = LegendStore.readLegend(legendPath);
        } else {
            legend = SymbolPreparation.getSymbolLegend(description, symbolLibrary);
        }
        objTheme.setIDataObject(13, legend);

        objTheme.setString(14, currentDataSetName);
        objTheme.setString(15, database);
        objTheme.setString(16, workspace);

        for (int i = savingLength; i < totalLength; i++) {
            objTheme.setDataObject(i, attributes.get(i - savingLength).getDataObject());
        }

        CursorManager.setBusyCursor();
        if (!useFileFormats) {
            DataObject responseTheme = moduleServer.process(getGemeenteNIS(), objTheme);
            done = responseTheme.getBoolean(0);
        } else {
            done = ovfManager.addTheme(userName, theme, description, user, table, spatialType, demoDataSetDescription, crs, dataType,
            symbol, symbolLibraryName, fillColor,
            outlineColor, legendPath, attributes, currentDataSetName, database, workspace, symbolLibrary);
        }
        CursorManager.clearBusyCursor();

        return done;
    }


    /**
     * Removes a theme with a specific dataset and table name.
     *
     * @param theme The theme name.
     * @param datasetName The dataset name.
     * @param tableName The table name.
     * @return True if deleted.
     */
    public boolean removeTheme(String theme, String datasetName, String tableName) throws Exception {

        Message.print("InventorySuiteClient", "Remove Theme '" + theme + "'");

        boolean done = false;
        DataObject objTheme = new DataObject(4);
        objTheme.setInt(0, 17);
        String userName = getServerLogin().getLoginId();
        objTheme.setString(1, userName);
        objTheme.setString(2, datasetName);
        objTheme.setString(3, tableName);

        CursorManager.setBusyCursor();
        if (!useFileFormats) {
            DataObject responseTheme = moduleServer.process(getGemeenteNIS(), objTheme);
            done = responseTheme.getBoolean(0);
        } else {
            done = ovfManager.removeTheme(datasetName);
        }
        CursorManager.clearBusyCursor();

        return done;
    }


    /**
     * Resolves dataset and table first and returns false when either is missing, without
     * contacting the back end.
     */
    public boolean removeTheme(String theme) throws Exception {
        boolean done = false;
        String tableName;
        String datasetName = getDataSetNameByTheme(theme);

        if (datasetName == null) {
            return done;
        } else {
            tableName = getTableNameByDataSetName(datasetName);
            if (tableName == null) {
                return done;
            }
            Message.print("InventorySuiteClient", "Remove theme with theme-name '" + theme + "', dataset-name '" + datasetName + "' and table-name '" + tableName + "'");
            done = removeTheme(theme, datasetName, tableName);
        }

        return done;
    }


    /**
     * Updates a theme in the database
     *
     * @param theme Theme name
     * @param datasetName Dataset name
     * @param tableName Table name
     * @param attributes Attributes list
     * @param savingPathDescription Description of the saving path
     */
    public boolean updateTheme(String theme, String datasetName, String tableName, ArrayList<ThemaAttribuut> attributes, String savingPathDescription) throws Exception {

        Message.print("InventorySuiteClient", "Update Theme '" + theme + "'");

        boolean done;
        DataObject objTheme;
        int attSize = attributes.size();
        int savingLength = 5;
        int totalLength = attSize + savingLength;
        objTheme = new DataObject(totalLength);
        objTheme.setInt(0, 18);
        String userName = getServerLogin().getLoginId();
        objTheme.setString(1, userName);
        objTheme.setString(2, datasetName);
        objTheme.setString(3, tableName);
        objTheme.setString(4, savingPathDescription);

        for (int i = savingLength; i < totalLength; i++) {
            objTheme.setDataObject(i, attributes.get(i - savingLength).getDataObject());
        }

        CursorManager.setBusyCursor();
        DataObject responseTheme = moduleServer.process(getGemeenteNIS(), objTheme);
        CursorManager.clearBusyCursor();
        done = responseTheme.getBoolean(0);

        return done;
    }


    /**
     * Puts the dataset's list item into the group "theme" when the item exists.
     */
    private void setThemeGroup(I_DataSet dataSet) {

        DataSetItem item = getDesktop().getDataSetList().find(dataSet);
        if (item != null) {
            item.setGroupName("theme");
        }
    }


    /**
     * Opens the dataset through the client and puts it in the theme group. Failures are logged and
     * give null.
     */
    public I_DataSet openDataSet(String dataSetName) {
        try {

            I_DataSet dataSet = getOrbitClient().openDataSet(dataSetName);
            if (dataSet != null) {
                setThemeGroup(dataSet);
                return dataSet;
            } else {
                Message.printError("InventorySuiteClient", "Cannot open dataset '" + dataSetName + "'");
                return null;
            }
        } catch (Exception e) {
            Message.printError("InventorySuiteClient", e, "Error while open dataset");
            return null;
        }
    }


    /**
     * Database mode registers a server dataset location, then finds the dataset, groups it and
     * fires a change event. File mode opens the theme's OVF file. Errors are logged, not thrown.
     */
    public void addDataSet(String dataSetName) {
        try {
            if (!useFileFormats) {
                Message.print("InventorySuiteClient", "Add dataset with name " + dataSetName);
                DataSetDescription description = new DataSetDescription(dataSetName);
                DataSetLocation location = new DataSetLocation("EOS", getServerLogin().getServerLocation(), null);
                clientManager.addDataSet(description, location, null, null, null, null, true);
                // Open the dataset
                I_DataSet dataSet = getOrbitClient().findDataSet(dataSetName);

                if (dataSet == null) {
                    throw new RuntimeException("Cannot find dataset '" + dataSetName + "'");
                }
                setThemeGroup(dataSet);

                dataSet.fireChangeEvent();
            }
            else {

                String fileName = ovfManager.getOVFFile(dataSetName);
                Message.print("InventorySuiteClient", "Add dataset with name " + fileName);

                openDataSet(fileName);
            }
        } catch (Exception e) {
            Message.printError("InventorySuiteClient", e, "Error while add dataset");
        }
    }


    public void removeDataSet(String dataSetName) {
        try {
            if (!useFileFormats) {
                Message.print("InventorySuiteClient", "Remove dataset with name " + dataSetName);
                clientManager.removeDataSet(dataSetName);
            }
            else {
                Message.print("InventorySuiteClient", "Remove dataset with name " + dataSetName);
                getOrbitClient().closeDataSet(dataSetName);
            }
        } catch (Exception e) {
            Message.printError("InventorySuiteClient", e, "Error while remove dataset");
        }
    }


    /**
     * Removes all data from a specific theme.
     *
     * @param theme Theme name
     * @param objectDataSet Dataset name
     * @return True if removed
     */
    public boolean removeAllDataTheme(String theme, String objectDataSet) throws Exception {

        boolean done = false;
        DataObject objTheme = new DataObject(4);
        objTheme.setInt(0, 19);
        String userName = getServerLogin().getLoginId();
        objTheme.setString(1, userName);
        objTheme.setString(2, objectDataSet);
        objTheme.setString(3, theme);

        CursorManager.setBusyCursor();
        if (!useFileFormats) {
            DataObject responseTheme = moduleServer.process(getGemeenteNIS(), objTheme);
            done = responseTheme.getBoolean(0);
        }
        else {
            xmlManager.removeAllData(theme);
        }
        CursorManager.clearBusyCursor();

        return done;
    }


    public String getTemplateFolder() throws Exception {

        DataObject parameters = new DataObject(1);
        parameters.setInt(0, 27);
        DataObject objectThemes = moduleServer.process(getGemeenteNIS(), parameters);

        String path = objectThemes.getString(0);
        return path;
    }


    /**
     * Asks the server whether the theme has its own inventory. File mode always answers false, so
     * the filters use the first set of column names.
     */
    private boolean hasThemeInventory(String theme) throws Exception {
        DataObject parameters = new DataObject(3);
        parameters.setInt(0, 28);
        String userName = getServerLogin().getLoginId();
        parameters.setString(1, userName);
        String dateset = getDataSetNameByTheme(theme);
        parameters.setString(2, dateset);
        DataObject objectThemes = null;
        if (!useFileFormats) {
            objectThemes = moduleServer.process(getGemeenteNIS(), parameters);
            boolean hasInventory = objectThemes.getBoolean(0);
            return hasInventory;
        }
        return false;
    }


    /**
     * Deletes a folder from the file system. The folder that is deleted belongs
     * to the selected theme.
     *
     * @param theme Theme name
     */
    public void removeDataFolder(String theme) throws Exception {

        String folder = getPathDocumentenInventarisaties();

        File rootFile = new File(folder);

        String path = rootFile.getPath() + "/" + getTheme(theme);

        File dataFolder = new File(path);
        Message.print("InventorySuiteClient", "Remove data folder : " + dataFolder.getPath());

        if (dataFolder.exists()) {
            if (dataFolder.isDirectory()) {
                File[] thisObjFolders = dataFolder.listFiles();
                for (int zz = 0; zz < thisObjFolders.length; zz++) {
                    File objId = thisObjFolders[zz];
                    if (objId.isDirectory()) {
                        File[] objIdFolders = objId.listFiles();

                        for (int x = 0; x < objIdFolders.length; x++) {
                            File sodFile = objIdFolders[x];
                            if (sodFile.isDirectory()) {

                                File[] simObj = sodFile.listFiles();
                                for (int y = 0; y < simObj.length; y++) {
                                    File tmp = simObj[y];
                                    if (tmp.exists()) {
                                        tmp.delete();
                                    }
                                }
                            }
                            if (sodFile.exists()) {
                                sodFile.delete();
                            }
                        }
                    }
                    if (objId.exists()) {
                        objId.delete();
                    }
                }
            }
            dataFolder.delete();
        }
    }


    /**
     * Add the required attributes to the theme.
     *
     * @param attributes Attributes list
     * @return Attributes list, including required attributes
     */
    public static ArrayList<ThemaAttribuut> addRequiredAttributes(ArrayList<ThemaAttribuut> attributes) {

        ArrayList<ThemaAttribuut> attributeList = new ArrayList<ThemaAttribuut>();
        attributeList.add(new ThemaAttribuut(RequiredAttributes.OG_OBJ_ID, Settings.getLanguage("inventarisatie_suite.description.attribute.objid", "Object ID"), RequiredAttributes.ATTRIBUTE_TYPES_INTEGER, true, null, null, null, "update"));
        attributeList.add(new ThemaAttribuut(RequiredAttributes.AIM_CREATE_DATE_TIME, Settings.getLanguage("inventarisatie_suite.description.attribute.create.date", "Create date"), RequiredAttributes.ATTRIBUTE_TYPES_STRING, true, null, null, null, "update"));
        attributeList.add(new ThemaAttribuut(RequiredAttributes.AIM_CREATE_USER, Settings.getLanguage("inventarisatie_suite.description.attribute.create.user", "Create user"), RequiredAttributes.ATTRIBUTE_TYPES_STRING, true, null, null, null, "update"));
        attributeList.add(new ThemaAttribuut(RequiredAttributes.AIM_LAST_MOD_DATE_TIME, Settings.getLanguage("inventarisatie_suite.description.attribute.last.modified.date", "Last modified date"), RequiredAttributes.ATTRIBUTE_TYPES_STRING, true, null, null, null, "update"));
        attributeList.add(new ThemaAttribuut(RequiredAttributes.AIM_LAST_MOD_USER, Settings.getLanguage("inventarisatie_suite.description.attribute.last.modified.user", "Last modified user"), RequiredAttributes.ATTRIBUTE_TYPES_STRING, true, null, null, null, "update"));
        attributeList.add(new ThemaAttribuut(RequiredAttributes.AIM_REF_ID, Settings.getLanguage("inventarisatie_suite.description.attribute.refid", "Ref_ID"), RequiredAttributes.ATTRIBUTE_TYPES_STRING, true, null, null, null, "update"));
        attributeList.add(new ThemaAttribuut(RequiredAttributes.AIM_ANNOTATION, Settings.getLanguage("inventarisatie_suite.description.attribute.annotation", "Annotation"), RequiredAttributes.ATTRIBUTE_TYPES_STRING, true, null, null, null, "update"));
        attributeList.add(new ThemaAttribuut(RequiredAttributes.AIM_VERIFY_DATE_TIME, Settings.getLanguage("inventarisatie_suite.description.attribute.verify.date", "Verify date"), RequiredAttributes.ATTRIBUTE_TYPES_STRING, true, null, null, null, "update"));
        attributeList.add(new ThemaAttribuut(RequiredAttributes.AIM_VERIFY_USER, Settings.getLanguage("inventarisatie_suite.description.attribute.verify.user", "Verify user"), RequiredAttributes.ATTRIBUTE_TYPES_STRING, true, null, null, null, "update"));
        attributeList.add(new ThemaAttribuut(RequiredAttributes.AIM_VERIFY_STATUS, Settings.getLanguage("inventarisatie_suite.description.attribute.verify.status", "Verify status"), RequiredAttributes.ATTRIBUTE_TYPES_STRING, true, null, null, null, "update"));

        for (int i = 0; i < attributes.size(); i++) {
            attributeList.add(attributes.get(i));
        }
        return attributeList;
    }


    public boolean checkInventory(ModelDefinition modelDefinition) {
        int attributesetSize = modelDefinition.getAttributeSetCount();

        for (int cat = 0; cat < attributesetSize; cat++) {
            AttributeSetDefinition asd = modelDefinition.getAttributeSet(cat);
            for (int i = 0; i < asd.size(); i++) {
                AttributeDefinition ad = asd.get(i);
                String attName = ad.getName();
                if (attName.equals(RequiredAttributes.AIM_ANNOTATION) ||
                        attName.equals(RequiredAttributes.AIM_CREATE_USER) ||
                        attName.equals(RequiredAttributes.AIM_REF_ID) ||
                        attName.equals(RequiredAttributes.OG_OBJ_ID) ||
                        attName.equals(RequiredAttributes.AIM_CREATE_DATE_TIME)) {
                }
            }
        }
        return false;
    }




	/**
	 * For each attribute in the first set, a matching entry by name copies its user name. An
	 * AIM_ANNOTATION attribute with no entry gets the content type "annotations". Nothing is saved
	 * here.
	 */
	public void updateData(String dataSetName, ArrayList<ThemaAttribuut> attributen) throws Exception {
		I_DataSet dataSet = getOrbitClient().findDataSet(dataSetName);
		if(dataSet==null)
			return;

		ModelDefinition modelDefinition = getModelDefinition(dataSet);
		if(modelDefinition==null)
			return;
		AttributeSetDefinition attrSetDef = modelDefinition.getAttributeSet(0);

		//update attributes
		for(int i=0; i<attrSetDef.size(); i++){
			AttributeDefinition attrDef = attrSetDef.get(i);
			String attributeName = attrDef.getName();

			boolean found = false;
			for(int j=0; j<attributen.size(); j++){
				ThemaAttribuut thema = attributen.get(j);
				if(attributeName.equals(thema.getName())){
					attrDef.setUserName(thema.getUsername());
					found = true;
					break;
				}
			}
			if(!found && RequiredAttributes.AIM_ANNOTATION.equals(attributeName))
				attrDef.setContentType("annotations");
		}
	}


	/**
	 * The reserved-words file defaults to the extension's own folder and can be replaced by the
	 * RESERVED.WORDS setting. Meta mappings are expanded before the file is read.
	 */
	public boolean isNotUsedName(String name){
		String path = "<SYSTEMPATH>/ext/" + currentDataSetName +"/reserved_words.txt";
		String getTheme = Settings.replaceMetaMappings(dataObjectMap.getString("RESERVED.WORDS", path));
		return NameControls.isNotUsedName(RequiredAttributes.getReservedWords(getTheme), name);
	}


	/**
	 * Returns false when the name matches one of the required attributes regardless of case, and
	 * true otherwise. createThemaAttributes reads false as "this column is a required attribute"
	 * and rejects it.
	 */
	public static boolean isRequiredAttribute(String attributeName){
		String[] requiredAttributeNames = RequiredAttributes.REQUIRED_ATTRIBUTES;
		String newName = attributeName.toLowerCase();
		for(int i=0; i<requiredAttributeNames.length; i++){
			String s = requiredAttributeNames[i];
			s = s.toLowerCase();

			if(s.equalsIgnoreCase(newName))
				 return false;

		}
		return true;
	}


	// selects the first item of the search panel after the themes have been refreshed
	private void selectFirstThemeItem(){
		try{
			inventarisatiePanel.getZoekPanel().setFirstItem();
		}catch(Exception ex){
			Message.printError("InventorySuiteClient", ex, "Error while refresh comboboxen themes.");
		}
	}


	public void setIgnoreDataSetList(boolean ignoreDataSetList){
		this.ignoreDataSetList = ignoreDataSetList;
	}


	public void changedDataSet(I_DataSet dataSet){}


	public void closedDataSet(String name){}


	/**
	 * Refreshes the themes only when the closing dataset is a loaded theme, where isUniqueTheme
	 * returns false. Closing other datasets does not trigger a reload.
	 */
	public void closingDataSet(I_DataSet dataSet){
		try{
			if(ignoreDataSetList)
				return;
			String dataSetName = dataSet.getDataSetName();
			if(dataSetName==null)
				return;
			if(isUniqueTheme(dataSetName))
				return;
			setThemes();
			Message.print("InventorySuiteClient", "Closing dataset : Refresh combobox themes");
			selectFirstThemeItem();
		}catch(Exception ex){
			Message.printError("InventorySuiteClient", ex, "Error while refresh comboboxen themes.");
		}
	}


	public void copiedDataSet(I_DataSet source, I_DataSet target){}


	/**
	 * Every opened dataset reloads the themes and selects the first search item, unless
	 * ignoreDataSetList is set.
	 */
	public void openedDataSet(I_DataSet dataSet){
		try{
			if(ignoreDataSetList)
				return;
			String dataSetName = dataSet.getDataSetName();
			if(dataSetName==null)
				return;
			setThemes();
			Message.print("InventorySuiteClient", "Opened dataset : Refresh combobox themes");
			selectFirstThemeItem();
		}catch(Exception ex){
			Message.printError("InventorySuiteClient", ex, "Error while refresh comboboxen themes.");
		}
	}


	/**
	 * Builds the table model from the dataset's first attribute set. A missing dataset name or
	 * dataset, or any error, gives null.
	 */
	public InventarisatieModel maakModelInventaris(String theme, String attributesHidden, Integer[] widths){
		InventarisatieModel model = null;
		try{
			String dataSetName = getDataSetNameByTheme(theme);
			if(dataSetName==null){
				Message.print("InventorySuiteClient", "No dataset-name for theme '"+theme+"'");
				return null;
			}
			I_DataSet dataSet = getOrbitClient().findDataSet(dataSetName);
			if(dataSet==null){
				Message.print("InventorySuiteClient", "Dataset '"+dataSetName+"' for theme '"+theme+"' is not found.");
				return null;
			}
			ModelDefinition modelDefinition = dataSet.getModelDefinition(ATTRIBUTESET_ID);
			AttributeSetDefinition attrSetDef = modelDefinition.getAttributeSet(0);
			Message.print("InventorySuiteClient", "Make model (1)");
			model = new InventarisatieModel(theme, attrSetDef, attributesHidden, widths);
		}catch(Exception ex){
			Message.printError("InventorySuiteClient", ex, "Error bij het aanmaken van een inventaris-model.");
		}
		return model;
	}


	/**
	 * Point themes only. The object is created at the coordinate, the photo is copied into its
	 * folder and linked, and the given attribute values are written. The row is then read back,
	 * shown, and opened in the edit wizard. Any null argument, a line or area theme, or an error
	 * returns false.
	 */
	public boolean newInventory(String theme, String objectTitel, Coordinate coordinate, File fotoFile, String[] names, Object[] values){
		try{
			Message.print("InventorySuiteClient","--NEW INVENTORY OBJECT--");
			if(theme==null)
				return false;
			if(objectTitel==null)
				return false;
			if(coordinate==null)
				return false;
			if(names==null)
				return false;
			if(values==null)
				return false;

			setObjectTheme(theme);

			int type = getSpatialObjectTypeByDataSetName(dataSetName);
			if(type==1){
				createItemPoint(objectTitel, new Coordinate[]{coordinate});
				//create the photo file and update attribute values for this object

				String captureTime = AttributeContentTypes.getDateFormat().format(new Date());
				File file = setFotoUitsnede(themeName, objectId, fotoFile.getName(), true, 90.0, 90.0, captureTime, coordinate, fotoFile.getPath());
				Message.print("InventorySuiteClient","- File : "+file.getPath());

				String tableName = getTableNameByDataSetName(dataSetName);
				updateAttributenRij(tableName, themeName, objectId, names, values);

				String attributesHiddenByTheme = getAttributesHiddenByTheme(themeName);
				Integer[] widths = getWidthsByTheme(themeName);
				InventarisatieModel model = maakModelInventaris(themeName, attributesHiddenByTheme, widths);

				int ogObjectId = Integer.parseInt(objectId);
				Message.print("InventorySuiteClient","- OBJ_ID : "+ogObjectId);
				Integer[] array = new Integer[]{ogObjectId};
				RowFilter filter = getRowFilter(array);
				Object[][] data = zoekData(themeName, filter, tableName, new int[0], model.getKolomNamen());
				Message.print("InventorySuiteClient","- Number of objects : "+data.length);
				Inventarisatie inventarisatie = new Inventarisatie(model, data[0]);
				setInventarisatie(themeName, inventarisatie, true);

				activateWizard("editeer_inventaris");
				return true;

			}
			else if(type==6){
				Message.print("InventorySuiteClient", "Theme '"+theme+"' can not be type 'Area'");
				return false;
			}
			else if(type==5){
				Message.print("InventorySuiteClient", "Theme '"+theme+"' can not be type 'Line'");
				return false;
			}
			else
				return false;
		}catch(Exception ex){
			Message.printError("InventorySuiteClient", ex, "Error while creating new inventory-object.");
			return false;
		}
	}


	/**
	 * Opens the new-theme wizard and fills its data step with name, CRS and geometry type, then
	 * adds the attributes. Returns false when any step throws.
	 */
	public boolean makeTheme(String name, String geometryType, String epsgCode, ThemaAttribuut[] themeAttributes){
		try{
			Message.print("InventorySuiteClient","--MAKE THEME with name '"+name+"' and spatial type '"+geometryType+"'");
			activateWizard("nieuw_thema");

			getNewThemeWizard().getDataStap().setTextInThemeTextField(name, true);
			getNewThemeWizard().getDataStap().setCRS(epsgCode);
			getNewThemeWizard().getDataStap().selectRadioButton(geometryType);

			if(themeAttributes!=null){
				Message.print("InventorySuiteClient", "Number of theme attributes to added : "+themeAttributes.length);
				for(int i=0; i<themeAttributes.length; i++){
					ThemaAttribuut attribuut = themeAttributes[i];
					getNewThemeWizard().getAttribuutStap().addAttribute(attribuut);
				}
				getNewThemeWizard().getAttribuutStap().setMemoryAttributes();
			}
			return true;
		}catch (Exception ex){
			Message.printError("InventorySuiteClient", ex, "Error while create a new theme.");
			return false;
		}
	}


	public boolean makeTheme(String name, Attribuut[] attributes){
		try{
			Message.print("InventorySuiteClient","--MAKE THEME--");
			activateWizard("nieuw_thema");
			getNewThemeWizard().getDataStap().setTextInThemeTextField(name, false);
			getNewThemeWizard().getDataStap().enabledRadioButtons(true, false, false);
			if(attributes!=null){
				Message.print("InventorySuiteClient", "Number of attributes to added : "+attributes.length);
				for(int i=0; i<attributes.length; i++){
					Attribuut attribuut = attributes[i];
					String attributeName = attribuut.getNaam();
					String userName = attribuut.getTitel();
					int dataType = attribuut.getType();
					String dataTypeAttribute = getDataTypeAttribute(dataType);
					ThemaAttribuut thema = new ThemaAttribuut(attributeName, userName, dataTypeAttribute, true, null, null, null, "add");
					getNewThemeWizard().getAttribuutStap().addAttribute(thema);
				}
				getNewThemeWizard().getAttribuutStap().setMemoryAttributes();
			}
			return true;
		}catch (Exception ex){
			Message.printError("InventorySuiteClient", ex, "Error while create a new theme.");
			return false;
		}
	}


	/**
	 * Maps a type name to a number: double to 7, integer to 4, boolean to 1, anything else to 8.
	 * getDataTypeAttribute maps each of these four back to the same name.
	 */
	public static int getTypeAttribute(String dataType){
		if(RequiredAttributes.ATTRIBUTE_TYPES_DOUBLE.equals(dataType))
			return 7;
		else if(RequiredAttributes.ATTRIBUTE_TYPES_INTEGER.equals(dataType))
			return 4;
		else if(RequiredAttributes.ATTRIBUTE_TYPES_BOOLEAN.equals(dataType))
			return 1;
		else
			return 8;
	}


	/**
	 * 8 maps to string, 1 to boolean, 2 through 5 to integer and 6 through 7 to double. Any other
	 * number throws IllegalArgumentException.
	 */
	public static String getDataTypeAttribute(int dataType){
		if(8==dataType)
			return RequiredAttributes.ATTRIBUTE_TYPES_STRING;
		else if(1==dataType)
			return RequiredAttributes.ATTRIBUTE_TYPES_BOOLEAN;
		else if(2==dataType)
			return RequiredAttributes.ATTRIBUTE_TYPES_INTEGER;
		else if(3==dataType)
			return RequiredAttributes.ATTRIBUTE_TYPES_INTEGER;
		else if(4==dataType)
			return RequiredAttributes.ATTRIBUTE_TYPES_INTEGER;
		else if(5==dataType)
			return RequiredAttributes.ATTRIBUTE_TYPES_INTEGER;
		else if(6==dataType)
			return RequiredAttributes.ATTRIBUTE_TYPES_DOUBLE;
		else if(7==dataType)
			return RequiredAttributes.ATTRIBUTE_TYPES_DOUBLE;
		else
			throw new IllegalArgumentException("InventorySuiteClient : Unsupported data type "+dataType);
	}


	@Override
	public List<String> getAvailableThemes() {
		return getThemes();
	}


	/**
	 * Columns 4 and 5 of each linked-image row hold the type and the stored file name. The file
	 * name is appended directly to the documents path, so names recorded through getImagePath,
	 * which begin with a separator, rebuild the full path. Only GPS_PHOTO rows are labelled
	 * "Photo", and all others are labelled "Panorama".
	 */
	@Override
	public InventoryDocument[] getInventoryDocuments(ObjectWrapper rightClickSelected) {
		InventoryDocument[] inventoryDocuments = new InventoryDocument[0];
		try {
			Object[][] data = loadDocumentsOfObject(rightClickSelected);
			if(data==null || data.length==0)
				return inventoryDocuments;

			String path = getPathDocumentenInventarisaties();
			inventoryDocuments = new InventoryDocument[data.length];
			for(int i=0; i<data.length; i++)	{
				String fileTypeFoutDocument = data[i][4].toString();
				String naamFile = data[i][5].toString();
				String pathFile = path+naamFile;
				File file = new File(pathFile);
				pathFile = file.getPath();
				String typeFoutDocument = "Panorama";
				if(fileTypeFoutDocument.equals(GPS_PHOTO))
					typeFoutDocument = "Photo";

				inventoryDocuments[i] = new InventoryDocument(typeFoutDocument, pathFile);
			}
		}catch (Exception ex){
			Message.printError("InventorySuiteClient", ex, "Error while get list of inventory documents");
		}
		return inventoryDocuments;
	}




	/**
	 * Returns the open dataset of a loaded theme, and null for a null theme, an unknown theme, or
	 * a missing or closed dataset.
	 */
	@Override
	public I_DataSet getThemeDataSet(String theme) {
		if(theme==null)
			return null;
		String dataSetName = getDataSetNameByTheme(theme);
		if(dataSetName==null)
			return null;
		I_DataSet dataSet = getOrbitClient().findDataSet(dataSetName);
		if(dataSet==null)
			return null;
		if(dataSet.isClosed())
			return null;
		return dataSet;
	}

	@Override
	public String getThemeDescription(String theme) {
		return getDescriptionByTheme(theme);
	}

	@Override
	public String getThemeName(ObjectWrapper rightClickSelected) {
		return getThemeByObject(rightClickSelected);
	}


	/**
	 * The CRS is set only when CRSFactory recognises the code. An unknown code leaves the
	 * description unchanged.
	 */
	public static void setDataSetCRS(DataSetDescription dataSetDescription, String coordinateReferenceSystem){
		CRS crs = CRSFactory.findCRS(coordinateReferenceSystem);
		if(crs!=null)
			dataSetDescription.setCRS(coordinateReferenceSystem);
	}


	/**
	 * Prints the results of the public theme lookups for one object and theme, for diagnostics.
	 */
	public void testInterface(ObjectWrapper rightClickSelected, String theme){
		Message.print("InventorySuiteClient","TEST with theme : "+theme);
		Message.print("InventorySuiteClient","Get theme description : "+getThemeDescription(theme));
		Message.print("InventorySuiteClient","Get theme dataset : "+getThemeDataSet(theme));
		Message.print("InventorySuiteClient","Get available themes : "+getAvailableThemes().size());
		Message.print("InventorySuiteClient","Get theme name : "+getThemeName(rightClickSelected));
		Message.print("InventorySuiteClient","Get inventory-documents : "+getInventoryDocuments(rightClickSelected).length);
	}


	/**
	 * Spaces become underscores, then _0, _1 and so on are tried until isUniqueTheme accepts one.
	 * For example, "Tree Rows" when taken, and "Tree_Rows_0" also taken, gives "Tree_Rows_1".
	 */
	private String makeUniqueThemeName(String themeName){
		int p = 0;
		String baseName = themeName.replace(" ", "_");
		String name = baseName;
		while(true){
			if(isUniqueTheme(name))
				return name;
			name = baseName +"_"+p;
			p++;
		}
	}


	/**
	 * Collects the distinct column names of all groups, in first-seen order, skipping required
	 * attributes. A column with a detector function takes that function's name, title, type and
	 * expression. Otherwise it becomes a string attribute titled with its own name. Spaces in
	 * names become underscores.
	 */
	private static ArrayList<ThemaAttribuut> createThemaAttributes(ArrayList<DetectedGroup> detectedGroups){
		ArrayList<String> attributeNames = new ArrayList<String>();
		for(int i=0; i<detectedGroups.size(); i++){
			DetectedGroup detectedGroup = detectedGroups.get(i);
			String[] columnNames = detectedGroup.getAttributeNames();
			for(int j=0; j<columnNames.length; j++){
				String columnName = columnNames[j];
				if(!isRequiredAttribute(columnName))
					Message.printWarning("InventorySuiteClient", "Attribute name '"+columnName+"' is required attribute!");
				else{
					if(!attributeNames.contains(columnName))
						attributeNames.add(columnName);
				}
			}
		}

		ArrayList<ThemaAttribuut> list = new ArrayList<ThemaAttribuut>();
		for(int i=0; i<attributeNames.size(); i++){
			String attributeName = attributeNames.get(i);
			DetectorAttributeFunction function = DetectorAttributeFunctionLibrary.getFunction(attributeName);
			if(function!=null){
				AttributeDefinition def = function.getAttributeDefinition();
				String name = def.getName();
				name = name.replace(" ", "_");
				String title = def.getUserName();
				String dataType = getDataTypeAttribute(def.getType());
				String expression = def.getExpression();
				ThemaAttribuut attr = new ThemaAttribuut(name, title, dataType, true, expression,
						null, null, "add");
				list.add(attr);
			}
			else{
				String name = attributeName;
				name = name.replace(" ", "_");
				String title = attributeName;
				String dataType = getDataTypeAttribute(8);
				ThemaAttribuut attr = new ThemaAttribuut(name, title, dataType, true, null,
						null, null, "add");
				list.add(attr);
			}
		}
		return list;
	}


	/**
	 * For each snapshot whose id equals objectId, the file is copied from file/<id>/<name> to
	 * <theme folder>/<lastmodUserId>/<name> and linked as a PANORAMA image. Callers pass the new
	 * row's OG_OBJ_ID as lastmodUserId, so the copy lands in that object's folder. Missing sources
	 * are logged and skipped.
	 */
	public void copySnapshots(String themaName, File file, ArrayList<DetectedSnapshot> detectedSnapshots, Object objectId, int lastmodUserId) throws Exception{
		if(file==null || detectedSnapshots.size()==0)
			return;

		int id = Numbers.getInteger(objectId.toString(), -1);
		Message.print("InventorySuiteClient", "Copy snapshots for id '"+id+"'");

		for(int j=0; j<detectedSnapshots.size(); j++){
			DetectedSnapshot detectedSnapshot = detectedSnapshots.get(j);
			int detectedSnapshotId = detectedSnapshot.getId();
			if(detectedSnapshotId==id){
				File dir = new File(file, ""+id);
				if(!dir.exists()){
					Message.printWarning("InventorySuiteClient", "No source 'object-id' directory : "+dir);
					continue;
				}

				String snapShotName = detectedSnapshot.getName();
				File f = new File(dir, snapShotName);
				if(!f.exists()){
					Message.printWarning("InventorySuiteClient", "No source 'snapshot' file : "+f);
					continue;
				}
				String source = f.getAbsolutePath();

				String pathFile = getPathFile(themaName);
				File newFile = new File(pathFile);
				if(!newFile.exists()){
					Message.print("InventorySuiteClient", "Create theme directory : "+newFile);
					newFile.mkdir();
				}

				String path = ""+lastmodUserId;
				File dirLastModUserId = new File(newFile, path);
				if(!dirLastModUserId.exists()){
					Message.print("InventorySuiteClient", "Create object directory : "+dirLastModUserId);
					dirLastModUserId.mkdir();
				}
				File target = new File(dirLastModUserId, snapShotName);
				String dest = target.getAbsolutePath();
				Message.print("InventorySuiteClient", "Copy snapshot : from source '"+source+"' to target '"+dest+"'");
				Files.copyFile(f, target, null);

				String targetImagePath = getImagePath(dest);
				double pan = detectedSnapshot.getPan();
				double fov = detectedSnapshot.getFOV();
				String capturedTime = AttributeContentTypes.getDateFormat().format(new Date());
				String coordCRS = detectedSnapshot.getCoordCRS();
				Coordinate tempCoordinate = detectedSnapshot.getCoord();
				// The snapshot's coordinate is converted from its own CRS to WGS 84 before it is
				// stored.
				Coordinate coord = coordToWGS(coordCRS, tempCoordinate);
				Message.print("InventorySuiteClient", "Save to linked_photos : "+targetImagePath);
				setPhotoCyclo(themaName, path, snapShotName, targetImagePath, true, pan, fov, capturedTime, coord, PANORAMA);


			}

		}
	}


	public void addToTheme(String theme, ArrayList<DetectedGroup> detectedGroups) {
		Message.print("InventorySuiteClient", "ADD TO THEME : "+theme);
	}


    /**
     * Create a new theme that contains attributes corresponding to the detected elements
     *
     * @param themeName name of the theme to create
     * @param detectedGroup the groups of detected features
     */
    public void createNewTheme(String themeName, ArrayList<DetectedGroup> detectedGroup) {
        try {
            Message.print("InventorySuiteClient","CREATE NEW THEME : " + themeName + " (use-file-formats = " +
                                                                                            useFileFormats + ")");
            if ( useFileFormats )
            {
                Message.print("InventorySuiteClient", "Number of detected groups : " + detectedGroup.size());

                // Create the set of target attributes
                ArrayList<ThemaAttribuut> attributes = createThemaAttributes(detectedGroup);
                Message.print("InventorySuiteClient", "Number of target attributes : " + attributes.size());

                // Add the set of required attributes
                ArrayList<ThemaAttribuut> themaAttributes = addRequiredAttributes(attributes);
                Message.print("InventorySuiteClient", "Number of theme attributes : " + themaAttributes.size());

                // Only the first group's model decides the geometry type, so every group must
                // share it.
                DetectedGroup prime = detectedGroup.get(0);
                ModelDefinition primeDefinition = prime.getModelDefinition();
                String themeT = makeUniqueThemeName(themeName);
                Message.print("InventorySuiteClient", "Theme name = " + themeT);
                boolean created = addTheme(themeT, themeT, themeT, themeT,
                        SpatialObjectUtil.describeType(primeDefinition.getSpatialObjectType()), null,
                        "3395", themeName, "32_cir_blue_circle",
                        AIM_LIBRARY, "255.204.204.0", "255.204.204.0",
                        themaAttributes, null, null, null, null);
                if (!created) {
                    Message.printError("InventorySuiteClient", "No theme added");
                    return;
                }

                String dataSetName = ovfManager.getOVFFile(themeT);
                Message.print("InventorySuiteClient", "The ovf file is : " + dataSetName);

                // A separate client opens the new OVF file, receives all objects and closes. Only
                // then is the file opened in the main client, so the theme shows up with its
                // objects.
                I_OrbitClient client = OrbitClientFactory.create();
                client.open();
                I_DataSet dataSet = client.openDataSet(dataSetName);
                Model model = dataSet.getModel(MODEL_ID);
                ModelDefinition modelDefinition = model.getDefinition();
                AttributeSetDefinition definition = modelDefinition.findAttributeSetId(ATTRIBUTESET_ID);

                // Row ids start at 1 and increase by one per feature across all groups. Required
                // attributes get fixed values such as the current time and user and reference "0".
                int pkRow = 1;
                //Visit each group
                for (int i = 0; i < detectedGroup.size(); i++) {
                    DetectedGroup group = detectedGroup.get(i);
                    File imageryDirectory = group.getImageryDir();
                    Message.print("InventorySuiteClient", "Imagery directory : " + imageryDirectory);
                    ArrayList<DetectedSnapshot> detectedSnapshots = SnapshotsParameters.getDetectedSnapshots(
                            imageryDirectory);
                    Message.print("InventorySuiteClient", "Number of detected snapshots : " +
                            detectedSnapshots.size());
                    //Visit each feature & Visit each detected object's attribute
                    ArrayList<SpatialInformationObject> objects = group.getObjects();
                    Message.print("InventorySuiteClient", "Number of detected features : " +
                            objects.size());
                    for (int j = 0; j < objects.size(); j++) {
                        SpatialInformationObject item = objects.get(j);
                        SpatialObject spatialObject = item.getSpatialObject();
                        Message.print("InventorySuiteClient", "Create new object");
                        SpatialInformationObject object = new SpatialInformationObject(pkRow, spatialObject, null);

                        Message.print("InventorySuiteClient", "Create new attribute set");
                        AttributeSet attributeSet = AttributeSet.createDefault(definition, 0L);
                        Message.print("InventorySuiteClient", "Get detector list with detected feature");
                        HashMap<String, Object> values = DetectionAttributes.getDetectorList(group.getModelDefinition(), item);
                        Message.print("InventorySuiteClient", "Number of detector list : " + values.size());

                        for (int k = 0; k < definition.size(); k++) {
                            AttributeDefinition attributeDefinition = definition.get(k);
                            String attName = attributeDefinition.getName();
                            // Manage the required attributes
                            boolean required = false;
                            if ( attName.equals(RequiredAttributes.OG_OBJ_ID) ) {
                                attributeSet.setObject(definition, k, pkRow);
                                required = true;
                            } else if ( attName.equals(RequiredAttributes.AIM_ANNOTATION) ) {
                                attributeSet.setObject(definition, k, "");
                                required = true;
                            } else if ( attName.equals(RequiredAttributes.AIM_CREATE_DATE_TIME) ) {
                                attributeSet.setObject(definition, k, TIMESTAMP_FORMAAT.format(new Date()));
                                required = true;
                            } else if ( attName.equals(RequiredAttributes.AIM_LAST_MOD_DATE_TIME) ) {
                                attributeSet.setObject(definition, k, TIMESTAMP_FORMAAT.format(new Date()));
                                required = true;
                            } else if ( attName.equals(RequiredAttributes.AIM_LAST_MOD_USER) ) {
                                attributeSet.setObject(definition, k, Start.getUsername());
                                required = true;
                            } else if ( attName.equals(RequiredAttributes.AIM_CREATE_USER) ) {
                                attributeSet.setObject(definition, k, Start.getUsername());
                                required = true;
                            } else if ( attName.equals(RequiredAttributes.AIM_REF_ID) ) {
                                attributeSet.setObject(definition, k, "0");
                                required = true;
                            } else if ( attName.equals(RequiredAttributes.AIM_VERIFY_DATE_TIME) ) {
                                attributeSet.setObject(definition, k, "");
                                required = true;
                            } else if ( attName.equals(RequiredAttributes.AIM_VERIFY_USER) ) {
                                attributeSet.setObject(definition, k, "");
                                required = true;
                            } else if ( attName.equals(RequiredAttributes.AIM_VERIFY_STATUS) ) {
                                attributeSet.setObject(definition, k, "");
                                required = true;
                            }

                            if ( required ) {
                                Message.print("InventorySuiteClient", "Required attribute '" + attName + "' updated");
                                continue;
                            }

                            // A non-required attribute is filled only when its expression names a
                            // function whose value the detector produced. The value is converted
                            // when its type does not fit. Unfilled attributes keep the defaults of
                            // the new attribute set.
                            Expression expression = attributeDefinition.getParsedExpression();
                            Message.print("InventorySuiteClient", "Expression = " + expression);
                            if (expression == null) {
                                Message.print("InventorySuiteClient", "No expression");
                                continue;
                            }

                            AttributeFunction function = expression.getFunction();
                            if (function == null) {
                                Message.print("InventorySuiteClient", "No attribute function");
                                continue;
                            }

                            String expressionName = function.getName();
                            Message.print("InventorySuiteClient", "Name expression '" + expressionName + "'");
                            Object value = values.get(expressionName);
                            Message.print("InventorySuiteClient", "'" + expressionName + "' --> attribute value '" + value + "'");
                            if (value == null) {
                                Message.print("InventorySuiteClient", "No detector value available");
                                continue;
                            }

                            if (!attributeDefinition.isTypeCompatible(value) ) {
                                value = AttributeValue.convert(value, attributeDefinition.getType(), null);
                            }
                            attributeSet.setObject(definition, k, value);
                            Message.print("InventorySuiteClient", "Apply the value '" + value + "' to attribute row");
                        }

                        Message.print("InventorySuiteClient", "Add new attribute set");
                        object.addAttributeSet(attributeSet);
                        Message.print("InventorySuiteClient", "Add new object");
                        model.addNewObject(object, true);

                        // Snapshots are copied only when the detector values carry an id. They are
                        // stored under the row id pkRow.
                        Object idObject = SnapshotsParameters.getIDObject(values);
                        if (idObject != null) {
                            copySnapshots(themeT, imageryDirectory, detectedSnapshots, idObject, pkRow);
                        } else {
                            Message.printWarning("InventorySuiteClient", "No snapshot ID found!");
                        }

                        pkRow++;
                    }
                }

                dataSet.setModels(new Model[]{model}, true);
                client.close();
                openDataSet(dataSetName);

                return;
            }

            // Get the available databases
            String[] databaseNames = getListDatabases();
            if ((databaseNames == null) || (databaseNames.length == 0)) {
                Message.printError("InventorySuiteClient", "No database available");
                return;
            }

            // Get the available workspaces
            WorkspaceObject[] databases = getListWorkspaces();
            if ((databases == null) || (databases.length == 0)) {
                Message.printError("InventorySuiteClient", "No workspace available");
                return;
            }

            Message.print("InventorySuiteClient", "Number of detected groups : " + detectedGroup.size());
            // Create the set of target attributes
            ArrayList<ThemaAttribuut> attributes = createThemaAttributes(detectedGroup);
            Message.print("InventorySuiteClient", "Number of target attributes : " + attributes.size());

            // Add the set of required attributes
            ArrayList<ThemaAttribuut> themaAttributes = addRequiredAttributes(attributes);
            Message.print("InventorySuiteClient", "Number of theme attributes : " + themaAttributes.size());

            DetectedGroup prime = detectedGroup.get(0);
            ModelDefinition primeDefinition = prime.getModelDefinition();
            String themeT = makeUniqueThemeName(themeName);
            Message.print("InventorySuiteClient", "Theme name = " + themeT);
            String spatialType = SpatialObjectUtil.describeType(primeDefinition.getSpatialObjectType());
            boolean created = addTheme(themeT, themeT, themeT, themeT,
                    spatialType, null,
                    "3395", themeName, "32_cir_blue_circle",
                    AIM_LIBRARY, "255.204.204.0", "255.204.204.0",
                    themaAttributes, null, databaseNames[0], databases[0].getName(), null);
            if (!created) {
                Message.printError("InventorySuiteClient", "No theme added");
                return;
            }

            // The dataset is added and the themes are reloaded before the lookup below, so
            // findDataSet can see the new theme.
            addDataSet(themeT);
            setThemes();

            I_DataSet dataSet = getOrbitClient().findDataSet(themeT);
            Model model = dataSet.getModel(MODEL_ID);
            ModelDefinition modelDefinition = model.getDefinition();
            AttributeSetDefinition definition = modelDefinition.findAttributeSetId(ATTRIBUTESET_ID);
            ArrayList<String> attributeNames = new ArrayList<String>();
            for (int i = 0; i < definition.size(); i++) {
                AttributeDefinition attributeDefinition = definition.get(i);
                String attributeName = attributeDefinition.getName();
                Message.print("InventorySuiteClient", "Attribute name : " + attributeName);
                attributeNames.add(attributeName);
            }

            // Set attribute values
            ArrayList<Object[]> rows = new ArrayList<Object[]>();
            // As in file mode, ids start at 1 and count across all groups. Attributes without a
            // detector value get the default value for their type.
            int pkCol = 1;
            //Visit each group
            for (int i = 0; i < detectedGroup.size(); i++) {
                DetectedGroup group = detectedGroup.get(i);
                File imageryDirectory = group.getImageryDir();
                Message.print("InventorySuiteClient", "Imagery directory : " + imageryDirectory);
                ArrayList<DetectedSnapshot> detectedSnapshots = SnapshotsParameters.getDetectedSnapshots(
                                                                                            imageryDirectory);
                Message.print("InventorySuiteClient", "Number of detected snapshots : " +
                                                                                    detectedSnapshots.size());
                //Visit each feature
                ArrayList<SpatialInformationObject> objects = group.getObjects();
                Message.print("InventorySuiteClient", "Number of detected features : " +
                                                                                    objects.size());
                for (int j = 0; j < objects.size(); j++) {
                    SpatialInformationObject item = objects.get(j);
                    Message.print("InventorySuiteClient", "Get detector list with detected feature");
                    HashMap<String, Object> values = DetectionAttributes.getDetectorList(group.getModelDefinition(), item);
                    Message.print("InventorySuiteClient", "Number of detector list : " + values.size());
                    //Visit each detected object's attribute
                    Object[] obj = new Object[definition.size()];
                    for (int k = 0; k < definition.size(); k++) {
                        AttributeDefinition attributeDefinition = definition.get(k);
                        String attName = attributeDefinition.getName();
                        // Manage the required attributes
                        Object vrequired = null;
                        if ( attName.equals(RequiredAttributes.OG_OBJ_ID) ) {
                            vrequired = pkCol;
                        } else if ( attName.equals(RequiredAttributes.AIM_ANNOTATION) ) {
                            vrequired = "";
                        } else if ( attName.equals(RequiredAttributes.AIM_CREATE_DATE_TIME) ) {
                            vrequired = TIMESTAMP_FORMAAT.format(new Date());
                        } else if ( attName.equals(RequiredAttributes.AIM_LAST_MOD_DATE_TIME) ) {
                            vrequired = TIMESTAMP_FORMAAT.format(new Date());
                        } else if ( attName.equals(RequiredAttributes.AIM_LAST_MOD_USER) ) {
                            vrequired = Start.getUsername();
                        } else if ( attName.equals(RequiredAttributes.AIM_CREATE_USER) ) {
                            vrequired = Start.getUsername();
                        } else if ( attName.equals(RequiredAttributes.AIM_REF_ID) ) {
                            vrequired = "0";
                        } else if ( attName.equals(RequiredAttributes.AIM_VERIFY_DATE_TIME) ) {
                            vrequired = "";
                        } else if ( attName.equals(RequiredAttributes.AIM_VERIFY_USER) ) {
                            vrequired = "";
                        } else if ( attName.equals(RequiredAttributes.AIM_VERIFY_STATUS) ) {
                            vrequired = "";
                        }

                        if ( vrequired != null ) {
                            Message.print("InventorySuiteClient", "Required attribute '" + attName + "' updated with value '" +
                                                                                                    vrequired + "'");
                            obj[k] = vrequired;
                            continue;
                        }

                        Expression expression = attributeDefinition.getParsedExpression();
                        Message.print("InventorySuiteClient", "Expression = " + expression);
                        if (expression == null) {
                            Message.print("InventorySuiteClient", "No expression");
                            obj[k] = AttributeTypes.getDefaultValue(attributeDefinition.getType());
                            continue;
                        }

                        AttributeFunction function = expression.getFunction();
                        if (function == null) {
                            Message.print("InventorySuiteClient", "No attribute function");
                            obj[k] = AttributeTypes.getDefaultValue(attributeDefinition.getType());
                            continue;
                        }

                        String expressionName = function.getName();
                        Message.print("InventorySuiteClient", "Name expression '" + expressionName + "'");
                        Object value = values.get(expressionName);
                        Message.print("InventorySuiteClient", "'" + expressionName + "' --> attribute value '" + value + "'");
                        if (value == null) {
                            Message.print("InventorySuiteClient", "No detector value available");
                            obj[k] = AttributeTypes.getDefaultValue(attributeDefinition.getType());
                            continue;
                        }

                        if (!attributeDefinition.isTypeCompatible(value) ) {
                            value = AttributeValue.convert(value, attributeDefinition.getType(), null);
                        }
                        obj[k] = value;
                        Message.print("InventorySuiteClient", "Apply the value '" + value + "' to attribute row");
                    }
                    Message.print("InventorySuiteClient", "Add attribute row");
                    rows.add(obj);
                    Object idObject = SnapshotsParameters.getIDObject(values);
                    if (idObject != null) {
                        copySnapshots(themeT, imageryDirectory, detectedSnapshots, idObject, pkCol);
                    } else {
                        Message.printWarning("InventorySuiteClient", "No snapshot ID found!");
                    }
                    pkCol++;
                }
            }

            // Geometry is collected group by group and feature by feature, the same order as the
            // rows, so row i pairs with geometry i. Only the type names "POINT", "LINE" and "AREA"
            // lead to an import.
            if (spatialType.equals("POINT")) {
                ArrayList<Coordinate> points = new ArrayList<Coordinate>();
                for (int i = 0; i < detectedGroup.size(); i++) {
                    DetectedGroup group = detectedGroup.get(i);
                    ArrayList<SpatialInformationObject> objects = group.getObjects();
                    for (int j = 0; j < objects.size(); j++) {
                        SpatialInformationObject item = objects.get(j);
                        SpatialPoint spatialObject = (SpatialPoint) item.getSpatialObject();
                        Coordinate coord = spatialObject.getCoordinate(0);
                        points.add(coord);
                    }
                }
                importObjectPoint(dataSet, attributeNames.toArray(new String[0]),
                        rows.toArray(new Object[0][]), points.toArray(new Coordinate[0]));
            } else if (spatialType.equals("LINE")) {
                ArrayList<SPath> lines = new ArrayList<SPath>();
                for (int i = 0; i < detectedGroup.size(); i++) {
                    DetectedGroup group = detectedGroup.get(i);
                    ArrayList<SpatialInformationObject> objects = group.getObjects();
                    for (int j = 0; j < objects.size(); j++) {
                        SpatialInformationObject item = objects.get(j);
                        SpatialLine spatialObject = (SpatialLine) item.getSpatialObject();
                        SPath path = spatialObject.getPath();
                        lines.add(path);
                    }
                }
                importObjectLine(dataSet, attributeNames.toArray(new String[0]),
                        rows.toArray(new Object[0][]), lines.toArray(new SPath[0]));
            } else if (spatialType.equals("AREA")) {
                ArrayList<SPath> areas = new ArrayList<SPath>();
                for (int i = 0; i < detectedGroup.size(); i++) {
                    DetectedGroup group = detectedGroup.get(i);
                    ArrayList<SpatialInformationObject> objects = group.getObjects();
                    for (int j = 0; j < objects.size(); j++) {
                        SpatialInformationObject item = objects.get(j);
                        SpatialArea spatialObject = (SpatialArea) item.getSpatialObject();
                        SPath path = spatialObject.getPath();
                        areas.add(path);
                    }
                }
                importObjectArea(dataSet, attributeNames.toArray(new String[0]),
                        rows.toArray(new Object[0][]), areas.toArray(new SPath[0]));
            }
        }
        catch (Exception ex) {
            Message.printError("InventorySuiteClient", ex, "Error while creating new theme.");
        }
    }


    /**
     * Tells whether the given item is one of the direct components of the popup menu.
     */
    private static boolean containsMenuItem(JPopupMenu menu, JMenuItem item) {
        int componentCount = menu.getComponentCount();
        for (int i = 0; i < componentCount; i++) {
            Component component = menu.getComponent(i);
            if (component instanceof JMenuItem && (JMenuItem) component == item) {
                return true;
            }
        }
        return false;
    }


	
	/**
	 * The two items are added to the popup once and start disabled. They are enabled only for a
	 * local dataset whose file has a supported source extension and exactly one model definition.
	 */
	public void showingDataSetPopup(JPopupMenu menu, DataSetListItem item) {
		try {
			if (!containsMenuItem(menu,importMenuItem)) {
				menu.add(importMenuItem);
			}
			if (!containsMenuItem(menu,addMenuItem)) {
				menu.add(addMenuItem);
			}
			addMenuItem.setEnabled(false);
			importMenuItem.setEnabled(false);
			I_DataSet dataSet = item.getDataSet();
			if (!dataSet.isLocal()) {
				// not from the local source
				return;
			}
			String dataSetName = dataSet.getDataSetName();
			File dataSetFile = new File(dataSetName);
			boolean isSourceFormat = FileFormatsParameters.checkExtension(FileFormatsParameters.getSourceFormats(), dataSetFile);
			if (!isSourceFormat) {
				// no source format ...
				return;
			}
			// accept data-set (with supported extension)
			// check the model definitions
			ModelDefinition[] modelDefinitions = dataSet.getModelDefinitions();
			if (modelDefinitions==null||(modelDefinitions.length!=1)) {
				// no model or more than 1 model-definition
				return;
			}
			addMenuItem.setEnabled(true);
			importMenuItem.setEnabled(true);
		} catch (Exception ex) {
			Message.printError("InventorySuiteClient", ex, "Error while add menu items.");
		}
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource()==addMenuItem) {
			if (!addMenuItem.isEnabled()) {
				Message.printError("InventorySuiteClient", "Menu item 'add theme' is not enabled");
				return;
			}
			DataSetListItem selected = getDesktop().getDataSetList().getSelected();
			if (selected==null) {
				Message.printError("InventorySuiteClient", "No selected dataset-item to 'add theme'");
				return;
			}
			String dataSetName = selected.getDataSetName();
			boolean isAdministrator = isAdministrator();
			if (!isAdministrator) {
				Message.printError("InventorySuiteClient", "No administrator rights to add theme");
				return;
			}
			Message.print("InventorySuiteClient", "Open 'add theme' wizard : "+dataSetName);
			getAddWizard().start();
			getWorkspace().setWizard(getAddWizard());
			getAddWizard().setNewResourceFile(dataSetName);
		} else if (e.getSource()==importMenuItem) {
			if (!importMenuItem.isEnabled()) {
				Message.printError("InventorySuiteClient", "Menu item 'import theme' is not enabled");
				return;
			}
			DataSetListItem selected = getDesktop().getDataSetList().getSelected();
			if (selected==null) {
				Message.printError("InventorySuiteClient", "No selected dataset-item to 'import theme'");
				return;
			}
			String dataSetName = selected.getDataSetName();
			boolean isAdministrator = isAdministrator();
			if (isAdministrator) {
				Message.print("InventorySuiteClient", "Open 'import theme' wizard : "+dataSetName);
				getImportWizard().start();
				getWorkspace().setWizard(getImportWizard());
				getImportWizard().setNewResourceFile(dataSetName);
			} else {
				Message.printError("InventorySuiteClient", "No administrator rights to import theme");
				return;
			}
		}
	}


	/**
	 * Passes the view information to the update panel only when the mapping extension is loaded
	 * and its attribute-table overlay option is on.
	 */
	public void refreshViewInfo(ViewInfo viewInfo) {
		if (viewInfo==null) {
			return;
		}
		try {
			UpdatePanel updatePanel = getDetailPanel().getUpdatePanel();
			if (updatePanel==null) {
				return;
			}
			MappingExtension mappingExtension = findMappingExtension(getApplication());
			if (mappingExtension==null) {
				return;
			}
			boolean overlayAttributeTable = mappingExtension.getOverlayAttributeTable();
			if (!overlayAttributeTable) {
				return;
			}
			updatePanel.checkViewInfo(viewInfo);
		} catch (Exception ex) {
			Message.printError("InventorySuiteClient", ex, "Error while check view info.");
		}
	}

	
	/**
	 * File mode always allows export. Database mode needs the export declaration to exist and be
	 * enabled.
	 */
	public boolean canOpenExportWizard() {
		if (!useFileFormats) {
			if (exportDeclaration==null) {
				return false;
			}
			return exportDeclaration.isEnabled();
		}
		return true;
	}


	public void openExportWizard(String name) {
		Message.print("InventorySuiteClient", "Open the export wizard for theme : "+name);
		activateWizard("export_to");
	}


	/**
	 * Opens through activateWizard, so the measure tool is reset first.
	 */
	public void showOpenThemeWizard() {
		Message.print("InventorySuiteClient", "Open the themes manager wizard");
		activateWizard("themes_manager");
	}


	/**
	 * Refuses while any wizard that has been created is on screen, and shows a warning dialog.
	 * Wizards never created count as closed.
	 */
	public boolean canCloseTheme() {
		//Deze procedure controleert of de theme gesloten kan worden
		if(inventoryItemCreateWizard != null && inventoryItemCreateWizard.getComponent().isShowing() ||
				editItemWizard != null && editItemWizard.getComponent().isShowing() ||
				inventoryItemDeleteWizard != null && inventoryItemDeleteWizard.getComponent().isShowing() ||
				newThemeWizard != null && newThemeWizard.getComponent().isShowing() ||
				removeThemeWizard != null && removeThemeWizard.getComponent().isShowing() ||
				editThemeWizard != null && editThemeWizard.getComponent().isShowing() ||
				exportWizard != null && exportWizard.getComponent().isShowing() ||
				fastInventoryWizard != null && fastInventoryWizard.getComponent().isShowing() ||
				importWizard != null && importWizard.getComponent().isShowing() ||
				importMamtWizard != null && importMamtWizard.getComponent().isShowing() ||
				addWizard != null && addWizard.getComponent().isShowing() ||
				themesManagerWizard != null && themesManagerWizard.getComponent().isShowing() ||
				verifyInventoryWizard != null && verifyInventoryWizard.getComponent().isShowing()	||
                processDataWizard != null && processDataWizard.getComponent().isShowing()){
			// can't close, wizard is opened!
            Message.printError("InventorySuiteClient", "Can't close Theme because procedure is open!");
            String Title = Settings.getLanguage("inventarisatie_suite.close.theme.title","Close Theme");
            String msg = Settings.getLanguage("inventarisatie_suite.close.theme.message.block","Close the opened procedure prior to close Theme.");
            MessageDialog.showWarningDialog(null,  msg, Title);

			return false;
		}

		return true;
	}


    /**
     * Copies every attribute of the ATTRIBUTESET_ID set onto the pointer, keyed by its definition.
     * A missing or empty set adds nothing.
     */
    private static void addAttributesToPointer(ModelDefinition modelDefinition, SpatialInformationObject spatialInformationObject, PointCloudPointer pointer) {
        // find the attribute set definition
        AttributeSetDefinition attributeSetDefinition = modelDefinition.findAttributeSetId(ATTRIBUTESET_ID);
        if (attributeSetDefinition != null && attributeSetDefinition.size() != 0) {
            for (int i = 0; i < attributeSetDefinition.size(); i++) {
                AttributeDefinition attribute = attributeSetDefinition.get(i);
                String attributeName = attribute.getName();
                pointer.addAttribute(attribute, spatialInformationObject.getAttribute(modelDefinition, attributeSetDefinition.getName(), attributeName));
            }
        }
    }

    /**
     * Opens the dataset in a separate client and builds one pointer per .opc file of each object.
     * Each pointer takes the object's position (the point itself, or the 3D centre of the bounds
     * for lines and areas) and the object's attributes. Errors are logged, the client is closed in
     * the finally block, and the list gathered so far is returned.
     */
    public ArrayList<PointCloudPointer> getPointCloudPointers(String dataSetName){
        ArrayList<PointCloudPointer> pontersList = new ArrayList<>();
        I_OrbitClient orbitWS = null;
        try {
            // check dataset name
            if (dataSetName==null) {
                Message.printError("InventorySuiteClient", "No datasetname!");
                return pontersList;
            }
            // get theme
            String theme = getThemeByDataSetName(dataSetName);
            Message.print("InventorySuiteClient", "Theme = "+theme);
            // check theme
            if (theme==null) {
                Message.printError("InventorySuiteClient", "No theme!");
                return pontersList;
            }
            // get data set
            orbitWS = OrbitClientFactory.create();
            orbitWS.open();
            I_DataSet dataSetWS = orbitWS.openDataSet(dataSetName);
            if (dataSetWS==null) {
                orbitWS.close();
                return pontersList;
            }
            String crsName = dataSetWS.getDataSetDescription().getCRS();
            Model modelWS = dataSetWS.getModel(MODEL_ID);
            ModelDefinition modelDefinition = modelWS.getDefinition();
            SpatialInformationObject[] objectsWS = modelWS.getObjects();
            for (int i = 0; i < objectsWS.length; i++) {
                SpatialInformationObject objectWS = objectsWS[i];

                String id =  getOG_OBJ_ID(modelDefinition, objectWS)+"";
                CRSCoordinate coordinate = null;
                SpatialObject spatialObject = objectWS.getSpatialObject();
                if(spatialObject instanceof SpatialPoint)
                {
                    SpatialPoint spatialPoint=(SpatialPoint) spatialObject;
                    Coordinate inCoordinate = spatialPoint.getCoordinate(0);

                    coordinate = new CRSCoordinate(crsName, inCoordinate);
                }
                else if(spatialObject instanceof SpatialLine)
                {
                    SpatialLine spatialPoint=(SpatialLine) spatialObject;
                    SpatialBounds spatialBounds = spatialPoint.getBounds();
                    Coordinate inCoordinate = spatialBounds.getCenter3D();
                    coordinate = new CRSCoordinate(crsName, inCoordinate);

                }
                else if(spatialObject instanceof SpatialArea)
                {
                    SpatialArea spatialArea=(SpatialArea) spatialObject;
                    SpatialBounds spatialBounds = spatialArea.getBounds();
                    Coordinate inCoordinate = spatialBounds.getCenter3D();
                    coordinate = new CRSCoordinate(crsName, inCoordinate);
                }
                // Files are found under the folder derived from the theme and the object's
                // OG_OBJ_ID through getPointCloudFiles, independent of the current basePath.
                ArrayList<File> pointcloudfiles = getPointCloudFiles(theme,id);
                for (int j = 0; j < pointcloudfiles.size(); j++) {
                    String filePath = pointcloudfiles.get(j).getPath();
                    PointCloudPointer pointerobject = new PointCloudPointer(filePath);
                    pointerobject.setPosition(coordinate);
                    addAttributesToPointer(modelDefinition, objectWS, pointerobject);
                    pontersList.add(pointerobject);
                }
            }
            orbitWS.closeDataSet(dataSetName);
            orbitWS.close();
        } catch (Exception ex) {
            Message.printError("InventorySuiteClient", ex, "Error while getting point cloud pointers");
        } finally {
            if (orbitWS!=null) {
                try {
                    orbitWS.close();
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
        }
        return pontersList;
    }

}
