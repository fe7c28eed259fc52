package com.torvibex.app.ext.inventory_suite;
import com.torvibex.app.edl.util.DataObjectMap;
import com.torvibex.app.edl.util.ItemHolder;
import com.torvibex.app.ext.bi_report.BIReportClient;
import com.torvibex.app.ext.gps_fotografie.publics.I_GPSPhotography;
import com.torvibex.app.ext.inventory_suite.client.AddWizard;
import com.torvibex.app.ext.inventory_suite.client.ImportMamtWizard;
import com.torvibex.app.ext.inventory_suite.client.ImportWizard;
import com.torvibex.app.ext.inventory_suite.client.ProcessDataWizard;
import com.torvibex.app.ext.inventory_suite.client.RequiredAttributes;
import com.torvibex.app.ext.inventory_suite.client.ThemesManagerWizard;
import com.torvibex.app.ext.inventory_suite.client.XMLParameters;
import com.torvibex.app.ext.inventory_suite.file_formats.OVFManager;
import com.torvibex.app.ext.inventory_suite.integration.GPSPhotographyIntegrationExtension;
import com.torvibex.app.ext.inventory_suite.integration.GPSPhotographyIntegrationTool;
import com.torvibex.app.ext.inventory_suite.panels.DetailPanel;
import com.torvibex.app.ext.inventory_suite.panels.DocumentenPanel;
import com.torvibex.app.ext.inventory_suite.panels.FotoPanel;
import com.torvibex.app.ext.inventory_suite.panels.PointCloudPanel;
import com.torvibex.app.ext.inventory_suite.publics.I_InventorySuite;
import com.torvibex.app.ext.inventory_suite.publics.I_InventorySuiteAddInventory;
import com.torvibex.app.ext.inventory_suite.verify.VerifyInventoryWizard;
import com.torvibex.app.ext.mapping.MappingExtension;
import com.torvibex.app.ext.orbit.publics.I_OrbitModuleClient;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.app.gps_photography.GPSPhotography;
import com.torvibex.app.gps_photography.publics.I_ThemeProvider;
import com.torvibex.detection.DetectionInventoryListener;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.uif.annotation.function.AnnotationFunctionGroup;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.mapping.IAssetInventoryDownListener;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.functions.SelectFunction3D;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.viewing.ViewInfoListener;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.SelectFunction;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.login.ServerLogin;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.tree.WizardDeclaration;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.DefaultComboBoxModel;

/**
 * Client extension for the inventory suite. It holds the loaded themes, the detail panels and
 * lazily created wizards, and it maps wizard names to the wizard to start. Theme lookups resolve
 * through dataset names and the Orbit client's open datasets.
 */
public class InventorySuiteClient extends AbstractExtension implements I_InventorySuite,
        I_InventorySuiteAddInventory, AppExtension, I_ThemeProvider, DetectionInventoryListener,
        I_DataSetListener, DataSetList.DataSetPopupListener, IAssetInventoryDownListener, ViewInfoListener, ActionListener {

    /**
     * These are the five AIM bookkeeping attributes. The three verify attributes are not part of
     * this list.
     */
    private static String[] aimAttributeNames = {RequiredAttributes.AIM_CREATE_DATE_TIME, RequiredAttributes.AIM_LAST_MOD_DATE_TIME, RequiredAttributes.AIM_LAST_MOD_USER, RequiredAttributes.AIM_CREATE_USER, RequiredAttributes.AIM_REF_ID};
    private Application application;
    private String currentDataSetName;
    private String extensionPath;
    private DataObjectMap dataObjectMap;
    private String basePath;
    private DetailPanel detailPanel;
    private FotoPanel fotoPanel;
    private DocumentenPanel documentenPanel;
    private PointCloudPanel pointCloudPanel;
    private DataObjectMap[] themes;
    private ImportWizard importWizard;
    private ImportMamtWizard importMamtWizard;
    private AddWizard addWizard;
    private ThemesManagerWizard themesManagerWizard;
    private VerifyInventoryWizard verifyInventoryWizard;
    private ProcessDataWizard processDataWizard;
    private String themeFilter;
    private boolean fastInventory;
    private boolean panelsReady;
    private boolean newItemInventory;
    private boolean editItemInventory;
    private GPSPhotographyIntegrationTool gpsPhotographyIntegrationTool;
    private GPSPhotographyIntegrationExtension gpsPhotographyExtension;
    private OVFManager ovfManager;
    private boolean useFileFormats;
    private MeasureManager measureManager;
    private WizardDeclaration removeThemeDeclaration;
    private WizardDeclaration exportDeclaration;
    private WizardDeclaration processDataDeclaration;

    /**
     * Get the import wizard
     *
     * @return
     */
    public ImportWizard getImportWizard() {
        // The wizard is created on first use and then reused, so its state carries over between
        // activations. Creation is not synchronised.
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

    public ProcessDataWizard getProcessDataWizard() {
        if(processDataWizard==null) {
            processDataWizard = new ProcessDataWizard(this);
        }
        return processDataWizard;
    }


    /**
     * If basePath is unset, Java string concatenation yields a path starting with "null/".
     */
    private String toBasePath(String path) {
        return basePath + "/" + path;
    }

    public MeasureManager getMeasureManager() {
        return measureManager;
    }

    public void setFastInventory(boolean fastInventory) {
        this.fastInventory = fastInventory;
    }

    public boolean getFastInventory() {
        return fastInventory;
    }

    public void setVerifyInventory(boolean verifyInventory) {
        // The verify-inventory flag is stored in panelsReady; getVerifyInventory reads the same
        // field, so anything else that sets panelsReady changes this flag too.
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
        // The measure interface is reset before the null check, so even a null or unknown wizard
        // name clears the current measurement.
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
            // This wizard and the export and process-data wizards start only when their
            // declaration exists and is enabled. Otherwise the call does nothing, as it does for
            // any name not listed here.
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
            // The lazy getter returns the same instance on both calls, so the wizard that was
            // started is the one handed to the workspace.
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
            // The cast and the call assume the 3D function manager has a SelectFunction3D
            // registered.
            SelectFunction3D selectFunction = (SelectFunction3D) getDesktop().getViewportFunctionManager3D().findFunction(SelectFunction3D.class);
            selectFunction.getStartAction().doAction();
        }
    }

    /**
     * Reset the measure interface.
     */
    public void resetMeasureManager() {
        // This does nothing until measureManager is set.
        if (measureManager == null) {
            return;
        }
        // The measurement is cleared through MeasureManager.reset with the arguments false and -1.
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
        // Only getListDescriptions and getListThemes reload themes. All other lookups read the
        // array as last loaded here.
        themes = getAllThemes();
        setThemeWizardsEnabled();
    }

    @Override
    public String getExtensionName() {
        // The extension name is the current dataset name, so it changes with that dataset and may
        // be null.
        return currentDataSetName;
    }

    @Override
    public File getExtensionDirectory() {
        return new File(extensionPath);
    }

    /**
     * Nothing is written to the workspace for this extension.
     */
    @Override
    public void saveToWorkspace(String extName, DataKey dataKey) {
    }

    /**
     * Nothing is restored from the workspace, so settings made at runtime are not persisted here.
     */
    @Override
    public void loadFromWorkspace(String extName, DataKey dataKey) {
    }

    @Override
    public Object getComponent(String s) {
        // No component is exposed under any name; this always returns null.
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
        // This only makes the sidebar visible. It never hides an already shown sidebar.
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
        // A null result is passed on as null. A non-null result of another type throws
        // ClassCastException.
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
        // This always returns 0.
        return 0;
    }  

    /**
     * Retrieve the OrbitModuleClient as defined in the Application. It could be
     * null if not set yet.
     *
     * @return I_OrbitModuleClient
     */
    public I_OrbitModuleClient getOrbitModuleClient() {
        // This returns null when no such extension is registered. The cast does not fail on null.
        return (I_OrbitModuleClient) getApplication().findExtension(I_OrbitModuleClient.class);
    }

    /**
     * Retrieve the BIReportClient as defined in the Application. It could be
     * null if not set yet.
     *
     * @return BIReportClient
     */
    public BIReportClient getBIReportClient() {
        return (BIReportClient) getApplication().findExtension(BIReportClient.class);
    }


    /**
     * Retrieve the GPSPhotography as defined in the Application. It could be
     * null if not set yet.
     *
     * @return I_GPSPhotography
     */
    public I_GPSPhotography getIGPSPhotography() {
        return (I_GPSPhotography) getApplication().findExtension(I_GPSPhotography.class);
    }
    /**
     * Retrieve the MappingExtension as defined in the Application. It could be
     * null if not set yet.
     *
     * @param application
     * @return MappingExtension
     */
    private static MappingExtension findMappingExtension(Application application) {
        return (MappingExtension) application.findExtension(MappingExtension.class);
    }

    @Override
    public GPSPhotography getGPSPhotographyTool() {
        // There is no null check: gpsPhotographyIntegrationTool must be set before this is called.
        return gpsPhotographyIntegrationTool.getGPSPhotography();
    }

    @Override
    public I_GPSPhotography getGPSPhotographyExtension() {
        // There is no null check: gpsPhotographyExtension must be set before this is called.
        return gpsPhotographyExtension.getGPSPhotography();
    }

    /**
     * Geef de AnnotatieFuncties terug van ORbiT-X
     *
     * @return
     */
    public AnnotationFunctionGroup getAnnotatieFuncties() {
        ViewportFunctionManager viewportFunctionManager2D = getDesktop().getViewportFunctionManager2D();
        // The annotation group is looked up by its simple class name in the 2D function manager.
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
                // If the canonical-path lookup below throws, the exception is logged and the raw
                // name read here is returned rather than null.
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
            // Themes without a dataset, or whose dataset is missing or closed, are skipped, so the
            // list can be shorter than themes. An exception part-way returns what was collected so
            // far.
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
            // If loading themes or reading an entry throws, the error is logged and the partial
            // list is returned.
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

    public boolean isUniqueTheme(String theme) {

        // Outside file-format mode the check is an exact, case-sensitive match against the loaded
        // theme dataset names.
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
            // In file-format mode uniqueness is decided by the OVF manager, not by the loaded
            // themes.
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

        // Names are lower-cased and spaces become underscores before comparing, e.g. "Street
        // Lights" becomes "street_lights". Other whitespace is left as is. Theme dataset names are
        // not normalised, so a theme matches only if it is stored in this form.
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
        // Because the match is on equality, a hit returns the argument itself. The result is null
        // when no loaded theme has that dataset name.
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
            // Only the first table name of the resource is read. The result is null if the
            // property is absent. Any exception is logged and also gives null.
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

        // Unlike getTableNameByDataSetName, there is no try here, so exceptions from the client
        // propagate to the caller.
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
                // The description is the dataset's user name. It is returned only when the dataset
                // is open and belongs to a loaded theme.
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
        // The match is on equality with the argument, so this returns the argument when it belongs
        // to a loaded theme whose dataset is open, and null otherwise.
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
                // This yields tt itself, since both lookups compare the same theme dataset names.
                // A theme whose dataset is missing or closed is skipped in favour of a later
                // duplicate entry.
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

                // The first theme whose open dataset has this user name wins, so duplicate
                // descriptions resolve to the earliest theme.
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

        // There is no break, so if several themes share the dataset name, the last match decides
        // the result. If none match, the result is null, not the default list.
        for (int i = 0; i < themes.length; i++) {

            DataObjectMap doc = themes[i];

            String dataSetToTest = getParameterDataSet(doc);

            if (dataSetToTest != null) {
                if (dataSetToTest.equals(theme)) {
                    hiddenAttributes = doc.getString(XMLParameters.XML_ATTRIBUTES_HIDDEN);
                    if (hiddenAttributes == null || hiddenAttributes.length() == 0) {
                        // The default hides the five AIM attributes in aimAttributeNames plus the
                        // three verify attributes. It applies only when the theme's
                        // hidden-attributes value is missing or empty.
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
        // The result is null when no theme matches the name.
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
                    // Empty tokens are skipped, so "80,,120" gives {80, 120}. Spaces are not
                    // trimmed, and a token such as " 80" or "abc" makes parseInt throw
                    // NumberFormatException out of this method.
                    StringTokenizer tokens = new StringTokenizer(attributesWidthTest, ",");
                    ArrayList<Integer> list = new ArrayList<>();
                    while (tokens.hasMoreTokens()) {
                        list.add(Integer.parseInt(tokens.nextToken()));
                    }

                    widths = list.toArray(new Integer[0]);
                }
                // Only the first matching theme is used. Widths stay null when that theme defines
                // none.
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

        // The placeholder carries a null value and is added before the sorted descriptions, so it
        // is always the first entry.
        comboboxModel.addElement(
                new ItemHolder(null, Settings.getLanguage("inventory_suite.choosetheme.label", "-theme-")));
        for (int i = 0; i < array.length; i++) {
            comboboxModel.addElement(new ItemHolder(array[i], array[i]));
        }

        return comboboxModel;
    }

    
}
