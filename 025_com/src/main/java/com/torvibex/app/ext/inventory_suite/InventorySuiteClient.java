package com.torvibex.app.ext.inventory_suite;

import com.torvibex.app.edl.module.client.ModuleServer;
import com.torvibex.app.edl.util.DataObjectMap;
import com.torvibex.app.edl.util.UserLevel;
import com.torvibex.app.ext.inventory_suite.client.AddWizard;
import com.torvibex.app.ext.inventory_suite.client.ExportWizard;
import com.torvibex.app.ext.inventory_suite.client.FastInventoryWizard;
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
import com.torvibex.app.ext.inventory_suite.file_formats.FileFormatsParameters;
import com.torvibex.app.ext.inventory_suite.file_formats.OVFManager;
import com.torvibex.app.ext.inventory_suite.file_formats.XMLManager;
import com.torvibex.app.ext.inventory_suite.integration.GPSPhotographyIntegrationExtension;
import com.torvibex.app.ext.inventory_suite.integration.GPSPhotographyIntegrationTool;
import com.torvibex.app.ext.inventory_suite.integration.PanoramaIntegration;
import com.torvibex.app.ext.inventory_suite.overlay.DocumentPositie;
import com.torvibex.app.ext.inventory_suite.overlay.InventarisatieOverlay;
import com.torvibex.app.ext.inventory_suite.panels.DetailPanel;
import com.torvibex.app.ext.inventory_suite.panels.DocumentenPanel;
import com.torvibex.app.ext.inventory_suite.panels.FotoPanel;
import com.torvibex.app.ext.inventory_suite.panels.InventarisatiePanel;
import com.torvibex.app.ext.inventory_suite.panels.PointCloudPanel;
import com.torvibex.app.ext.inventory_suite.project.Document;
import com.torvibex.app.ext.inventory_suite.publics.I_InventorySuite;
import com.torvibex.app.ext.inventory_suite.publics.I_InventorySuiteAddInventory;
import com.torvibex.app.ext.inventory_suite.verify.VerifyInventoryWizard;
import com.torvibex.app.ext.mapping.MappingExtension;
import com.torvibex.app.ext.orbit.publics.I_ClientManager;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.gps_photography.publics.I_ThemeProvider;
import com.torvibex.detection.DetectionInventoryListener;
import com.torvibex.detection.DetectionManager;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.model.definition.AttributeContentTypes;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.mapping.IAssetInventoryDownListener;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.viewing.ViewInfoListener;
import com.torvibex.orbitx.uif.viewer.viewing.ViewingManager;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.license.Resources;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.tree.WizardDeclaration;
import com.torvibex.tool.wizard2.tree.WizardGroup;
import com.torvibex.toolx.license.LicenseRequest;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import javax.swing.JMenuItem;

/**
 * Inventory extension that registers itself as listener for data sets, detection, viewing, asset
 * downloads, the data set popup and its own menu items. The wizards and the tab panel are only
 * created when the license loaded in createExtension.
 */
public class InventorySuiteClient extends AbstractExtension implements I_InventorySuite, I_InventorySuiteAddInventory,
            AppExtension, I_ThemeProvider, DetectionInventoryListener, I_DataSetListener,
            DataSetList.DataSetPopupListener, IAssetInventoryDownListener, ViewInfoListener, ActionListener{

    public final static String MODULE_NAAM="inventarisatie_suite";
    /**
     * Public, non-final statics, so any code can change the model name and ids for the whole
     * extension.
     */
    public static String MODEL_NAME = "Model";
    public static long MODEL_ID     = 1;
    public static long ATTRIBUTESET_ID   =  AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID;

    /**
     * Attribute names kept in AIM_CREATE_DATE_TIME, AIM_LAST_MOD_DATE_TIME, AIM_LAST_MOD_USER,
     * AIM_CREATE_USER, AIM_REF_ID order.
     */
    private static String[] aimAttributeNames = new String[]{
            RequiredAttributes.AIM_CREATE_DATE_TIME,
            RequiredAttributes.AIM_LAST_MOD_DATE_TIME,
            RequiredAttributes.AIM_LAST_MOD_USER,
            RequiredAttributes.AIM_CREATE_USER,
            RequiredAttributes.AIM_REF_ID
    };
    private static String[] objIdAttributeNames = new String[]{
            RequiredAttributes.OG_OBJ_ID
    };
    /**
     * Same instance as AttributeContentTypes.DATETIME_FORMAT, so both names share one formatter.
     */
    public final static SimpleDateFormat TIMESTAMP_FORMAAT = AttributeContentTypes.DATETIME_FORMAT;

    public static String DIR_DOCUMENTS = "documents";
    public static String DIR_POINT_CLOUDS = "pointclouds";
    public static String GPS_PHOTO = "gps_foto";
    public static String CYCLO = "cyclo";
    public static String PANORAMA = "panorama";
    public static String POINTCLOUD = "pointcloud";
    public static String AIM_LIBRARY = "OGX_Abstracts";

    /**
     * Both labels are resolved once, when the class loads, in the language active at that moment.
     */
    public static String CHOOSE_THEME = Settings.getLanguage("inventarisatie_suite.choose", " - choose - ");
    /**
     * Padded with a space on each side of the translated text.
     */
    public static String NO_FORMULA = " "+Settings.getLanguage("inventarisatie_suite.procedure.theme.new.step.attribute.no_formula", "-no formula-")+" ";

    /**
     * All formats that can be imported. Without export restrictions, this is also the export list.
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

    private Integer spatialObjectType;
    private boolean boxes;

    private String objectId;                                               // Selected objectId
    private ObjectWrapper objectWrapper;                                    // Selected object
    private String dataSetName;                                            // Selected dataset
    private String crsDataSetName;
    private Coordinate coordinate;                                          // Clicked coordinate
    private ArrayList<DocumentPositie> documentPositions;                   // A list with selected objects

    private String themeName;                                               // Name of the active theme
    private InventarisatiePanel inventarisatiePanel;                        // Panel with overview of the inventarisation
    private String documentsPath;                                           // Documents folder in the workspace
    private String basePath;                                                // Path of the workspace
    private DetailPanel detailPanel;                                        // Panel with detail information
    private FotoPanel fotoPanel;                                            // Panel containing a number of images
    private DocumentenPanel documentenPanel;                                // Panel containing a number of urls and other documents
    private PointCloudPanel pointCloudPanel;                                // Panel containing pictures of the point cloud
    private List<Document> documents;                                       // A list with urls and other files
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
    private boolean useFileFormats;
    private MeasureManager measureManager;
    private String baseDirectory;
    private String pathOdbFiles;
    private boolean ignoreDataSetList;
    private WizardDeclaration removeThemeDeclaration;
    private WizardDeclaration exportDeclaration;
    private WizardDeclaration processDataDeclaration;
    private JMenuItem addMenuItem;
    private JMenuItem importMenuItem;

    @Override
    public void createExtension(Application application, I_Service basicService, String currentDataSetName,
                                String extensionPath, int userLevel, DataKey dataKey, Properties mainProperties) throws Exception {
       // Wraps the raw service, user level and data key in the module types and delegates to the
       // other overload.
       createExtension(application, currentDataSetName, extensionPath, new ModuleServer(basicService), new UserLevel(userLevel), new DataObjectMap(dataKey), mainProperties);
    }

    @Override
    public void createExtension(Application application, String currentDataSetName, String extensionPath,
                                ModuleServer moduleServer, UserLevel userLevel, DataObjectMap dataObjectMap, Properties mainProperties) throws Exception {
        this.application = application;
        this.currentDataSetName = currentDataSetName;
        this.extensionPath = extensionPath;
        this.userLevel = userLevel;
        this.moduleServer = moduleServer;
        this.dataObjectMap = dataObjectMap;
        // A license failure does not stop creation. licenseRequest is then null, and openExtension
        // skips the wizards and the tab panel.
        try {
            licenseRequest = new LicenseRequest("225", "Inventory Suite", null);
            LicenseRestriction.setLicenseRequest(licenseRequest);
        } catch (Exception ex) {
            Message.printWarning("InventorySuiteClient", "Failed to load the license of the 'inventory suite' extension");
            licenseRequest = null;
        }

        this.gpsPhotographyIntegrationTool = new GPSPhotographyIntegrationTool(this);
        this.gpsPhotographyExtension       = new GPSPhotographyIntegrationExtension(this);
        this.panoramaIntegration           = new PanoramaIntegration(this);

        // Sets a static flag on MappingExtension as soon as this extension is created, before it
        // is opened.
        MappingExtension.ASSETS_AVAILABLE = true;
        Settings.addLanguage(mainProperties);
    }

    @Override
    public void openExtension() throws Exception {
        Message.print("InventorySuiteClient", "Open extension Inventory Suite");
        // Decides whether themes are kept in files or in tables. xmlManager and ovfManager exist
        // only in file-format mode and stay null otherwise.
        useFileFormats = FileFormatsParameters.tablesOrFileFormats(dataObjectMap);
        Message.print("InventorySuiteClient", "Use file-formats :  "+ useFileFormats);
        if (useFileFormats){
            Message.print("InventorySuiteClient", "Create XML-manager");
            xmlManager = new XMLManager(dataObjectMap, getPathODBFilesLocation());
            Message.print("InventorySuiteClient", "Create OVF-manager");
            ovfManager = new OVFManager(this);
        }
        // A failing GPS Photography integration is only logged, so the extension still opens
        // without it.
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

        // setThemes must run before themes is read here and before addWizards, because
        // setThemeWizardsEnabled reads themes.length without a null check.
        setThemes();
        Message.print("InventorySuiteClient", "Number of themes = "+themes.length);
        inventarisatiePanel = new InventarisatiePanel(this);
        detailPanel = getInventarisatiePanel().getDetailPanel();
        fotoPanel = getInventarisatiePanel().getFotoPanel();
        documentenPanel = getInventarisatiePanel().getDocumentenPanel();
        pointCloudPanel = getInventarisatiePanel().getPointCloudPanel();
        documentsPath = getPathDocumentenInventarisaties();
        Message.print("InventorySuiteClient", "Path with folders : " + documentsPath);

        // Opening aborts here after the panels are already built, so a failed open leaves the
        // panels created.
        if (documentsPath==null) {
            throw new RuntimeException("InventorySuiteClient : Kan het path naar de documenten niet vinden.");
        }
        // If the folder does not exist, create it
        File file = new File(documentsPath);
        // mkdir creates only the final folder, so the parent of documentsPath must already exist.
        boolean exists = file.exists();
        if (!exists){
            file.mkdir();
        }

        new InventarisatieOverlay(this);

        // Listen to changes in the datasetlist
        getOrbitClient().addDataSetListener(this);

        // Menu items "add to theme" and "import as theme" for the popup of the datasetlist
        addMenuItem = OrbitComponents.createMenuItem(Settings.getLanguage("inventarisatie_suite.menu_item.add", "Add to Inventory Theme"));
        // Both menu items report to this class as ActionListener, so the event source tells them
        // apart.
        addMenuItem.addActionListener(this);
        importMenuItem = OrbitComponents.createMenuItem(Settings.getLanguage("inventarisatie_suite.menu_item.import", "Import as Inventory Theme"));
        importMenuItem.addActionListener(this);
        // Only users with administrator rights get the data set popup, so only they can reach the
        // add and import menu items.
        boolean isAdmin = hasAdministratorRights();
        if(isAdmin) {
            getDesktop().getDataSetList().addPopupListener(this);
        }

        // Listen for the detection dialog
        DetectionManager.setDetectionInventoryListener(this);

        ViewingManager.addViewInfoListener(this);

        // Listen for downloaded asset inventory items
        getDesktop().getAssetInventoryManager().addDownListener(this);

        // Without a license, tabPanel stays null, so refreshTabPanel only logs a warning.
        if(licenseRequest != null) {
            // Creates the wizards within the Inventory extension and adds them to the Default (administration)
            addWizards(userLevel, getWorkspace().getDefaultWizardGroup(),
                    getWorkspace().getPrintWizardGroup(), getWorkspace().getAdministrationWizardGroup());
            tabPanel = new PluginPanel(this, inventarisatiePanel.getComponent()).
                    setLabel(Settings.getLanguage("inventarisatie_suite.tab.name", "Inventarisatie suite"));
        }
    }

    @Override
    public void closeExtension() throws Exception {
        // Closes the three integrations, removes this extension's panels from the tab area and
        // detaches the detection, viewing and asset download listeners.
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
        // tabPanel is null before openExtension finishes or when the license failed to load.
        if(tabPanel == null) {
            Message.printWarning("InventorySuiteClient", "No tab plugin panel available!");
            return;
        }
        // A null or empty theme list hides the tab. Any theme shows it.
        if(themes == null || themes.length == 0) {
            getWorkspace().getTabArea().removePanel(tabPanel);
        } else {
            getWorkspace().getTabArea().addPanel(tabPanel);
        }
    }

    public boolean isAdministrator() {
        // atLeast treats the levels as ordered, so any level at or above ADMINISTRATOR passes.
        return userLevel.atLeast(UserLevel.ADMINISTRATOR);
    }

    /**
     * Returns the shared static array itself, so a change by a caller also changes the
     * unrestricted export list.
     */
    public static String[] getImporList() {
        return fileExtensions;
    }

    public static String[] getExportList() {
        // Licenses with export restrictions may export only the three native formats. That short
        // list is a new array on every call.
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
        // Builds the same wizards in one of two layouts. With merge.admin.operator.procedures
        // true, the admin group goes under the default group. Otherwise it goes under the
        // administration group. The stored declarations are overwritten on every call.
        WizardGroup wizardGroup;
        boolean mergeAdminAndOperator;

        String modulNaam = getExtensionName();

        if (userLevel.atLeast(UserLevel.OPERATOR)) {
            // The setting is read as text with "false" as its default, so an absent setting keeps
            // the two groups separate.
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
                    boolean is_admin = hasAdministratorRights();
                    Message.print("InventorySuiteClient", "Has user administrator rights? "+is_admin);
                    if (is_admin) {
                        wizardGroup.add(new WizardDeclaration(modulNaam, wizardGroup, "nieuw_thema",
                                Settings.getLanguage("inventarisatie_suite.wizard.procedure.new.theme","Create new Theme")));
                    }
                    // Theme removal is offered only in table mode. In file-format mode, Manage
                    // Themes is offered instead.
                    if (is_admin && ! useFileFormats) {
                        removeThemeDeclaration = new WizardDeclaration(modulNaam, wizardGroup, "verwijder_thema",
                                Settings.getLanguage("inventarisatie_suite.wizard.procedure.delete.theme","Remove Theme"));
                        wizardGroup.add(removeThemeDeclaration);
                    }
                    // Export is added for every administrator-level user, whatever is_admin says.
                    // It is kept in a field so setThemeWizardsEnabled can toggle it.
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

                    // Only in file-format mode, the opposite condition of the Remove Theme wizard.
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
                    // In this layout the admin wizards go into the separate administration group
                    // rather than the default group.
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
        // Runs even when the user is below OPERATOR and no declaration was created. The
        // declarations that are null are simply skipped.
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
        // Requires themes to be non-null, as set by setThemes. An empty array leaves all three
        // declarations disabled.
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
        // Created on first request. The same instance is returned on every later call.
        if (inventoryItemCreateWizard==null) {
            inventoryItemCreateWizard = new InventoryItemCreateWizard(this);
        }
        return inventoryItemCreateWizard;
    }

    public InventoryItemEditWizard getEditItemWizard() {
        // Created on first request. The same instance is returned on every later call.
        if (editItemWizard==null) {
            editItemWizard = new InventoryItemEditWizard(this);
        }
        return editItemWizard;
    }
    /**
     * Wizard to remove an inventory item of an inventory theme.
     */
    public InventoryItemDeleteWizard getRemoveItemWizard() {
        // Created on first request. The same instance is returned on every later call.
        if (inventoryItemDeleteWizard ==null) {
            inventoryItemDeleteWizard = new InventoryItemDeleteWizard(this);
        }
        return inventoryItemDeleteWizard;
    }

    /**
     * Wizard to create a new theme for the inventory module
     */
    public ThemeCreateWizard getNewThemeWizard() {
        // Created on first request. The same instance is returned on every later call.
        if (newThemeWizard==null) {
            newThemeWizard = new ThemeCreateWizard(this);
        }
        return newThemeWizard;
    }

    /**
     * Wizard to remove a theme for the inventory module
     */
    public ThemeDeleteWizard getRemoveThemeWizard() {
        // Created on first request. The same instance is returned on every later call.
        if (removeThemeWizard==null) {
            removeThemeWizard = new ThemeDeleteWizard(this);
        }
        return removeThemeWizard;
    }

    /**
     * Wizard to edit a theme for the inventory module
     */
    public ThemeEditWizard getEditThemeWizard() {
        // Created on first request. The same instance is returned on every later call.
        if (editThemeWizard==null) {
            editThemeWizard = new ThemeEditWizard(this);
        }
        return editThemeWizard;
    }

    /**
     * Wizard to export a theme for the inventory module
     */
    public ExportWizard getExportWizard() {
        // Created on first request. The same instance is returned on every later call.
        if (exportWizard==null) {
            exportWizard = new ExportWizard(this);
        }
        return exportWizard;
    }

    /**
     * Wizard to add an inventory item in a simplified way.
     */
    public FastInventoryWizard getFastInventoryWizard() {
        // Created on first request. The same instance is returned on every later call.
        if (fastInventoryWizard ==null) {
            fastInventoryWizard = new FastInventoryWizard(this);
        }
        return fastInventoryWizard;
    }


}
