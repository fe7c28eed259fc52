/*
 * Provides a wizard step that scans a chosen directory for import-type subdirectories, reads each
 * one's CSV records, and turns them into themes or, when a debug option is on, into dataset files.
 * Picking a directory fills the shared mamtObjects list with one MamtObject per accepted
 * subdirectory. Pressing start checks the CRS and prefix fields, loads each object's CSV lines
 * into that object, and hands the list to createThemes or createDataSets. Both builders walk each
 * object's records group by group through getFilteredlist and make one spatial object per group,
 * converting from the data CRS to the theme CRS. The status label ends green or red depending on
 * the builder's result.
 */
package com.torvibex.app.ext.inventory_suite.thema;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.client.ImportMamtWizard;
import com.torvibex.app.ext.inventory_suite.client.RequiredAttributes;
import com.torvibex.app.ext.inventory_suite.mamt.MamtObject;
import com.torvibex.app.ext.inventory_suite.mamt.MamtUtils;
import com.torvibex.app.ext.mapping.license_restrictions.StandardDataLicenseTypeRestrictions;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialObjectUtil;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbitx.uif.crschooser.CRSChooser;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.AbstractWizardStep;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class ImportMamtStep extends AbstractWizardStep implements ActionListener {

    /**
     * Title shared by the four warning dialogs in startImporting. It is looked up once when the
     * class loads and falls back to the English default.
     */
    private final static String TITLE = Settings.getLanguage("inventarisatie_suite.import_mamt.import.dialog.title", "Import MAMT");

    /**
     * Supplies the viewport CRS, the desktop, the orbit client and the theme and dataset
     * operations used throughout. The builders are static, so they receive it as a parameter
     * instead of reading this field.
     */
    private InventorySuiteClient client;
    private ImportMamtWizard wizard;
    private JPanel panel;
    private JTextField dataDirectoryField;
    private JButton fileSelectionButton;
    private JTextField themePrefixField;
    /**
     * Both CRS fields only receive text through setDataCrs and setThemeCrs, and startImporting
     * reads them back as plain codes.
     */
    private JTextField dataCrsField;
    private JTextField themeCrsField;
    private JButton dataCrsButton;
    private JButton themeCrsButton;
    private JLabel themeCountLabel;
    /**
     * This checkbox is only placed on the panel under the debug setting. When it is selected,
     * startImporting writes datasets instead of themes.
     */
    private JCheckBox createDatasetsCheckBox;
    private JButton startButton;

    private JLabel statusLabel;
    /**
     * Holds one entry per subdirectory accepted by the last directory scan. It is emptied by clear
     * and by every new scan, and each entry's record list is cleared again at the start of every
     * import.
     */
    private ArrayList<MamtObject> mamtObjects;

    /**
     * The list must exist before createComponent runs, because createComponent ends with clear,
     * which empties it.
     */
    public ImportMamtStep(InventorySuiteClient client, ImportMamtWizard wizard, String title, String summary) {
        super(wizard, title, summary);
        this.client = client;
        this.wizard = wizard;
        mamtObjects = new ArrayList<MamtObject>();
        createComponent();
    }

    /**
     * Builds the step's Swing content in a fixed order: every field is created before clear runs
     * at the end, and themeCrsField exists before setDefaultThemeCrs fills it. Each button gets
     * this class as listener and a command string that actionPerformed compares against. A command
     * renamed here must also be renamed there, or its button silently does nothing.
     */
    private void createComponent() {
        panel = WizardStyle.stepPanel();
        String importText1 = Settings.getLanguage("inventarisatie_suite.import_mamt.import.text1", "Select the main directory with data and enter the name (prefix) of the themes that are created.");
        WizardStyle.text(panel, importText1, 5);
        dataDirectoryField = OrbitComponents.createTextField(14);
        fileSelectionButton = OrbitLookAndFeel.getFileSelectionButton();
        fileSelectionButton.setActionCommand("select_directory");
        fileSelectionButton.addActionListener(this);
        JPanel directoryPanel = OrbitLookAndFeel.getFileSelectionPanel(dataDirectoryField, fileSelectionButton);
        dataCrsField = OrbitLookAndFeel.getCRSSelectionTextField();
        dataCrsButton = OrbitLookAndFeel.getCRSSelectionButton();
        dataCrsButton.addActionListener(this);
        dataCrsButton.setActionCommand("select_crs_data");
        JPanel dataCrsPanel = OrbitLookAndFeel.getCRSSelectionPanel(dataCrsField, dataCrsButton);
        themePrefixField = OrbitComponents.createTextField(16);
        themeCrsField = OrbitLookAndFeel.getCRSSelectionTextField();
        // Gives the field a value during construction; clear at the end of this method sets it
        // again from the same viewport.
        setDefaultThemeCrs();
        themeCrsButton = OrbitLookAndFeel.getCRSSelectionButton();
        themeCrsButton.addActionListener(this);
        themeCrsButton.setActionCommand("select_crs_theme");
        JPanel themeCrsPanel = OrbitLookAndFeel.getCRSSelectionPanel(themeCrsField, themeCrsButton);
        themeCountLabel = OrbitComponents.createLabel();
        createDatasetsCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("inventarisatie_suite.import_mamt.import.create_datasets", "Create temporary datasets"));
        startButton = OrbitComponents.createButton(Settings.getLanguage("inventarisatie_suite.import_mamt.import.start", "Start Importing"));
        startButton.addActionListener(this);
        startButton.setActionCommand("start_importing");
        statusLabel = OrbitComponents.createLabel();
        // The two-column TableLayout pairs each label with the control added right after it, row
        // by row. Removing a label without its control would shift every later row.
        JPanel settingsPanel = OrbitComponents.createPanel(new TableLayout(2));
        settingsPanel.add(OrbitComponents.createLabel(Settings.getLanguage("inventarisatie_suite.import_mamt.import.directory", "Data directory") + " : "));
        settingsPanel.add(directoryPanel);
        settingsPanel.add(OrbitComponents.createLabel(Settings.getLanguage("inventarisatie_suite.import_mamt.import.data_crs", "Data CRS") + " : "));
        settingsPanel.add(dataCrsPanel);
        settingsPanel.add(OrbitComponents.createLabel(Settings.getLanguage("inventarisatie_suite.import_mamt.import.types", "# Themes to import") + " : "));
        settingsPanel.add(themeCountLabel);
        settingsPanel.add(OrbitComponents.createLabel(Settings.getLanguage("inventarisatie_suite.import_mamt.import.theme.prefix", "Theme prefix") + " : "));
        settingsPanel.add(themePrefixField);
        settingsPanel.add(OrbitComponents.createLabel(Settings.getLanguage("inventarisatie_suite.import_mamt.import.theme.crs", "Theme CRS") + " : "));
        settingsPanel.add(themeCrsPanel);
        WizardStyle.components(panel, new JComponent[]{settingsPanel}, 5);
        
        //Button panel.
        JPanel buttonPanel = OrbitComponents.createPanel(new FlowLayout());
        // The dataset checkbox is added only when this debug setting parses as true. Otherwise the
        // user has no way to tick it on this panel, and startImporting takes the theme branch.
        if (Numbers.getBoolean(Settings.get(Settings.DEBUG_MAARTEN, "false"), false)) {
            buttonPanel.add(createDatasetsCheckBox);
        }
        buttonPanel.add(startButton);
        WizardStyle.components(panel, new JComponent[]{buttonPanel}, 5);
        
        //Message panel.
        JPanel messagePanel = OrbitComponents.createPanel(new FlowLayout());
        messagePanel.add(statusLabel);
        WizardStyle.components(panel, new JComponent[]{messagePanel}, 0);
                
        // The step panel is wrapped in the base component from AbstractWizardStep, and that
        // wrapper is registered as this step's component.
        JPanel component = super.generateBasicComponent();
        WizardStyle.component(component, panel);
        super.setComponent(component);
        clear();
    }

    /**
     * Takes the CRS of the current viewport's view definition and passes it through setThemeCrs,
     * so it gets the same normalisation as a CRS picked in the chooser.
     */
    private void setDefaultThemeCrs() {
        setThemeCrs(client.getClientManager().getViewport().getViewDefinition().getCRS());
    }

    /**
     * Clears the field first. A null code, or one findCRS cannot resolve, therefore leaves the
     * field empty, and startImporting then stops with the 'No theme CRS' warning. A compound CRS
     * is written as its encoded string code. A dynamic CRS is replaced by the fixed code 3395. Any
     * other resolved CRS keeps the code exactly as passed in.
     */
    private void setThemeCrs(String crsCode) {
        themeCrsField.setText(null);
        if (crsCode == null) {
            return;
        }
        CRS crs = CRSFactory.findCRS(crsCode);
        if (crs != null) {
            if (crs.isCompound()) {
                themeCrsField.setText(CRS.encodeCRSCode(crs.getStringCode()));
            } else if (CRSFactory.isDynamicCRS(crs.getCode())) {
                themeCrsField.setText("3395");
            } else {
                themeCrsField.setText(crsCode);
            }
        }
    }

    /**
     * Applies the same normalisation as setThemeCrs to the data CRS field. clear passes null here,
     * so after a reset the data CRS stays empty until the user picks one.
     */
    private void setDataCrs(String crsCode) {
        dataCrsField.setText(null);
        if (crsCode == null) {
            return;
        }
        CRS crs = CRSFactory.findCRS(crsCode);
        if (crs != null) {
            if (crs.isCompound()) {
                dataCrsField.setText(CRS.encodeCRSCode(crs.getStringCode()));
            } else if (CRSFactory.isDynamicCRS(crs.getCode())) {
                dataCrsField.setText("3395");
            } else {
                dataCrsField.setText(crsCode);
            }
        }
    }

    /**
     * Resets the step: it empties the object list and count, sets the prefix back to MM, blanks
     * the data CRS and takes the theme CRS from the viewport again. The status label is blanked
     * and set back to white, the same neutral state that startImporting and the directory scan
     * start from.
     */
    public final void clear() {
        mamtObjects.clear();
        themeCountLabel.setText("");
        themePrefixField.setText("MM");
        dataDirectoryField.setText("");
        setDataCrs(null);
        setDefaultThemeCrs();
        statusLabel.setText("");
        statusLabel.setForeground(Color.WHITE);
    }

    /**
     * Searches the desktop dataset list linearly and makes visible the first entry whose name
     * equals the dataset's name; if none matches, nothing changes. Any exception is only logged,
     * so a visibility problem never aborts the import that called this.
     */
    private static void showDataSetItem(UIFDesktop desktop, I_DataSet dataset) {
        try {
            DataSetList datasets = desktop.getDataSetList();
            for (int i = 0; i < datasets.size(); ++i) {
                DataSetItem dataSetItem = datasets.get(i);
                String dataSetName = dataSetItem.getDataSetName();
                if (dataSetName.equals(dataset.getDataSetName())) {
                    dataSetItem.setVisible(true);
                    break;
                }
            }
        } catch (Exception ex) {
            Message.printError(ImportMamtStep.class.getSimpleName(), ex, "Set visibility of the path dataset");
        }
    }

    /**
     * Writes one dataset file per MAMT object instead of a theme. For each object it closes and
     * reopens the file named from the prefix and builds a model from the type's definition plus
     * its metadata fields. It turns the records into objects group by group, sets the model on the
     * dataset and writes a descriptor with the theme CRS beside it. Returns true only if no
     * exception occurs; objects handled before a failure keep their written files. An object whose
     * dataset cannot be opened is skipped and does not change the result.
     */
    private static boolean createDataSets(InventorySuiteClient client, ArrayList<MamtObject> mamtObjects, String themePrefix, String dataCrs, String themeCrs) {
        try {
            Message.print(ImportMamtStep.class.getSimpleName(), "Processing Mamt objects = " + mamtObjects.size());
            for (int i = 0; i < mamtObjects.size(); i++) {
                MamtObject mamtObject = mamtObjects.get(i);
                String type = mamtObject.getType();
                File dataSetFile = mamtObject.getDataSetFile(themePrefix);
                String datasetPath = dataSetFile.getAbsolutePath();
                // Closing first makes openDataSet start from the file at this path rather than
                // hand back an instance of it that is already open.
                client.getOrbitClient().closeDataSet(datasetPath);
                I_DataSet dataset = client.openDataSet(datasetPath);
                if (dataset != null) {
                    ModelDefinition modelDefinition = MamtUtils.getModelDefinition(type);
                    TreeMap<Integer, String> metaDataFields = MamtUtils.getMetaDataFields(type);
                    Message.print(ImportMamtStep.class.getSimpleName(), "Number of metadata list = " + metaDataFields.size());
                    // The metadata fields are added to the definition before Model.create, so the
                    // created model's attribute layout includes them.
                    MamtUtils.addAttributeDefinitions(modelDefinition, metaDataFields);
                    Model model = Model.create(modelDefinition);
                    int objectId = 0;
                    // Groups are requested by index from 0 until the first empty list, and each
                    // group becomes one object. For example, groups 0, 1 and 2 give objects with
                    // ids 1, 2 and 3; the request for index 3 returns an empty list and ends the
                    // loop. Every index up to the last group must therefore return a non-empty
                    // list.
                    while (true) {
                        ArrayList<String[]> recordlist = mamtObject.getFilteredlist(objectId);
                        if (recordlist.size() == 0) {
                            break;
                        }
                        Message.print(ImportMamtStep.class.getSimpleName(), type + " has " + recordlist.size() + " index-records.");
                        SpatialObject spatialObject = MamtUtils.getSpatialObject(modelDefinition, recordlist, dataCrs, themeCrs);
                        // Attribute sets are built from every record of the group, unlike
                        // createThemes, which reads attribute values only from the group's first
                        // record.
                        AttributeSet[] attributeSets = MamtUtils.getAttributeSets(modelDefinition, metaDataFields, recordlist);
                        Message.print(ImportMamtStep.class.getSimpleName(), type + " has " + attributeSets.length + " attribute-sets.");
                        model.addNewObject(new SpatialInformationObject(objectId + 1, spatialObject, attributeSets), true);
                        objectId++;
                    }
                    // The dataset's models are set to this single model once, after all groups
                    // have been added.
                    dataset.setModels(new Model[]{model}, true);
                    // The descriptor path is the dataset path with its extension swapped to ord,
                    // for example dir/name.ext becomes dir/name.ord. Any existing descriptor is
                    // deleted before it is written again with the theme CRS and this model
                    // definition.
                    String ordFile = Files.replaceExtension(dataSetFile.getPath(), "ord");
                    File f = new File(ordFile);
                    if (f.exists()) {
                        f.delete();
                    }
                    Message.print(ImportMamtStep.class.getSimpleName(), "Creating descriptor file (" + themeCrs + ")");
                    DataSetDescription description = new DataSetDescription(dataSetFile.getPath());
                    description.setCRS(themeCrs);
                    ResourceDescriptor.writeFile(ordFile, description, new ModelDefinition[] {modelDefinition});
                    // After the descriptor is written the dataset is closed and opened again. Only
                    // the reopened instance is made visible in the desktop list and sent a change
                    // event.
                    client.getOrbitClient().closeDataSet(datasetPath);
                    I_DataSet openedDataset = client.openDataSet(datasetPath);
                    if (openedDataset != null) {
                        showDataSetItem(client.getDesktop(), openedDataset);
                        openedDataset.fireChangeEvent();
                    }
                }
            }
            return true;
        } catch (Exception ex) {
            Message.printError(ImportMamtStep.class.getSimpleName(), ex, "Error while create datasets");
        }
        return false;
    }

    /**
     * Replaces spaces with underscores, then appends _0, _1 and so on until the client reports the
     * name as unique. For example, 'MM Road' becomes 'MM_Road'; if that name exists, the next try
     * is 'MM_Road_0', then 'MM_Road_1'. The first numbered suffix is 0, not 1. The loop has no
     * upper bound and ends only when isUniqueTheme returns true.
     */
    private static String uniqueThemeName(InventorySuiteClient client, String themeName) {
        String baseName = themeName.replace(" ", "_");
        themeName = baseName;
        int themeNumber = 0;
        while (!client.isUniqueTheme(themeName)) {
            themeName = baseName + "_" + themeNumber;
            themeNumber++;
        }
        return themeName;
    }

    /**
     * Creates one theme per MAMT object and fills it with the object's grouped records. The
     * client's file-format flag picks the path. In file mode, the theme's ovf dataset is edited
     * through a separate orbit client. Otherwise, the theme goes into the first listed database
     * and workspace, and its objects are passed to the client's bulk import methods. Both paths
     * set the same required attributes and read other values from each group's first record. A
     * theme that cannot be added is logged and skipped without changing the result.
     */
    private static boolean createThemes(InventorySuiteClient client, ArrayList<MamtObject> mamtObjects, String themePrefix, String dataCrs, String themeCrs) {
        try {
            Message.print(ImportMamtStep.class.getSimpleName(), "Processing Mamt objects = " + mamtObjects.size());
            // The required attribute list is built once and passed to addAttributeDefinitions for
            // every object, which combines it with that type's metadata fields.
            ArrayList<ThemaAttribuut> requiredThemeAttributes = InventorySuiteClient.addRequiredAttributes(new ArrayList<ThemaAttribuut>());
            Message.print(ImportMamtStep.class.getSimpleName(), "Number of required theme attributes : " + requiredThemeAttributes.size());
            // The file-format branch returns from inside this if, so the database and workspace
            // checks below only run when file formats are off.
            if (client.getUseFileFormats()) {
                for (int i = 0; i < mamtObjects.size(); i++) {
                    MamtObject mamtObject = mamtObjects.get(i);
                    String type = mamtObject.getType();
                    String themeName = mamtObject.getThemeName(themePrefix);
                    // The unique name is passed as every name argument of addTheme and later used
                    // to look up the ovf file, so all of them refer to the same new theme.
                    themeName = uniqueThemeName(client, themeName);
                    Message.print(ImportMamtStep.class.getSimpleName(), "Theme name = " + themeName);
                    TreeMap<Integer, String> metaDataFields = MamtUtils.getMetaDataFields(type);
                    Message.print(ImportMamtStep.class.getSimpleName(), "Number of metadata list = " + metaDataFields.size());
                    ArrayList<ThemaAttribuut> themeAttributes = MamtUtils.addAttributeDefinitions(requiredThemeAttributes, metaDataFields);
                    Message.print(ImportMamtStep.class.getSimpleName(), "Number of theme attributes : " + themeAttributes.size());
                    ModelDefinition modelDefinition = MamtUtils.getModelDefinition(type);
                    String spatialType = SpatialObjectUtil.describeType(modelDefinition.getSpatialObjectType());
                    Message.print(ImportMamtStep.class.getSimpleName(), "Spatial type = " + spatialType);
                    // The theme is added with themeCrs, the same CRS that is passed to
                    // MamtUtils.getSpatialObject. The null database and workspace arguments
                    // match the file-format mode.
                    boolean themeAdded = client.addTheme(themeName, themeName, themeName, themeName, spatialType, null, themeCrs, null, "32_cir_blue_circle", InventorySuiteClient.AIM_LIBRARY, "255.204.204.0", "255.204.204.0", themeAttributes, null, null, null, null);
                    if (!themeAdded) {
                        Message.printError(ImportMamtStep.class.getSimpleName(), "No theme added");
                    } else {
                        String ovfFile = client.getOVFManager().getOVFFile(themeName);

                        Message.print(ImportMamtStep.class.getSimpleName(), "The ovf file is : " + ovfFile);
                        // A separate orbit client is opened only to edit the theme's ovf file. It
                        // is closed after the models are set, and the file is then opened through
                        // the main client.
                        I_OrbitClient orbitClient = OrbitClientFactory.create();
                        orbitClient.open();
                        I_DataSet dataset = orbitClient.openDataSet(ovfFile);
                        // The model and its attribute set definition are found by fixed ids from
                        // InventorySuiteClient. The theme created by addTheme must therefore
                        // contain a model and an attribute set with those ids.
                        Model model = dataset.getModel(InventorySuiteClient.MODEL_ID);
                        ModelDefinition modelDefinitionOvf = model.getDefinition();
                        AttributeSetDefinition attributeSetDefinition = modelDefinitionOvf.findAttributeSetId(InventorySuiteClient.ATTRIBUTESET_ID);
                        int objectId = 0;
                        while (true) {
                            ArrayList<String[]> recordlist = mamtObject.getFilteredlist(objectId);
                            if (recordlist.size() == 0) {
                                break;
                            }
                            Message.print(ImportMamtStep.class.getSimpleName(), type + " has " + recordlist.size() + " index-records.");
                            Message.print(ImportMamtStep.class.getSimpleName(), "Take first attribute set to use");
                            // Only the first record of the group supplies attribute values; the
                            // full record list is used only by getSpatialObject.
                            String[] attributesMeta = recordlist.get(0);

                            SpatialObject spatialObject = MamtUtils.getSpatialObject(modelDefinition, recordlist, dataCrs, themeCrs);
                            // A group that yields no spatial object is logged and skipped, but
                            // objectId still advances below, so ids keep matching group indexes.
                            // For example, if group 1 of groups 0 to 2 fails, the created objects
                            // get ids 1 and 3.
                            if (spatialObject == null) {
                                Message.printError(ImportMamtStep.class.getSimpleName(), "Wrong spatial object!");
                            } else {
                                Message.print(ImportMamtStep.class.getSimpleName(), "Create new object");
                                SpatialInformationObject spatialInformationObject = SpatialInformationObject.create(objectId + 1, spatialObject, null);
                                Message.print(ImportMamtStep.class.getSimpleName(), "Create new attribute set");
                                // The set starts from the definition's defaults, so an attribute
                                // matched neither as a required name nor in the metadata fields
                                // keeps its default value.
                                AttributeSet attributeSet = AttributeSet.createDefault(attributeSetDefinition, 0L);

                                // Create attributes
                                for (int j = 0; j < attributeSetDefinition.size(); j++) {
                                    AttributeDefinition attributeDef = attributeSetDefinition.get(j);
                                    String attributeName = attributeDef.getName();
                                    boolean requiredAttribute = false;
                                    // Required attributes get fixed values. The object id is the
                                    // one-based group number. Both time fields get the current
                                    // time in the client's timestamp format, and both user fields
                                    // get the start-up user name. The reference id is '0', and the
                                    // annotation and the three verify fields are empty strings.
                                    if (attributeName.equals(RequiredAttributes.OG_OBJ_ID)) {
                                        attributeSet.setObject(attributeSetDefinition, j, objectId + 1);
                                        requiredAttribute = true;
                                    } else if (attributeName.equals(RequiredAttributes.AIM_ANNOTATION)) {
                                        attributeSet.setObject(attributeSetDefinition, j, "");
                                        requiredAttribute = true;
                                    } else if (attributeName.equals(RequiredAttributes.AIM_CREATE_DATE_TIME)) {
                                        attributeSet.setObject(attributeSetDefinition, j, InventorySuiteClient.TIMESTAMP_FORMAAT.format(new Date()));
                                        requiredAttribute = true;
                                    } else if (attributeName.equals(RequiredAttributes.AIM_LAST_MOD_DATE_TIME)) {
                                        attributeSet.setObject(attributeSetDefinition, j, InventorySuiteClient.TIMESTAMP_FORMAAT.format(new Date()));
                                        requiredAttribute = true;
                                    } else if (attributeName.equals(RequiredAttributes.AIM_LAST_MOD_USER)) {
                                        attributeSet.setObject(attributeSetDefinition, j, Start.getUsername());
                                        requiredAttribute = true;
                                    } else if (attributeName.equals(RequiredAttributes.AIM_CREATE_USER)) {
                                        attributeSet.setObject(attributeSetDefinition, j, Start.getUsername());
                                        requiredAttribute = true;
                                    } else if (attributeName.equals(RequiredAttributes.AIM_REF_ID)) {
                                        attributeSet.setObject(attributeSetDefinition, j, "0");
                                        requiredAttribute = true;
                                    } else if (attributeName.equals(RequiredAttributes.AIM_VERIFY_DATE_TIME)) {
                                        attributeSet.setObject(attributeSetDefinition, j, "");
                                        requiredAttribute = true;
                                    } else if (attributeName.equals(RequiredAttributes.AIM_VERIFY_USER)) {
                                        attributeSet.setObject(attributeSetDefinition, j, "");
                                        requiredAttribute = true;
                                    } else if (attributeName.equals(RequiredAttributes.AIM_VERIFY_STATUS)) {
                                        attributeSet.setObject(attributeSetDefinition, j, "");
                                        requiredAttribute = true;
                                    }

                                    if (requiredAttribute) {
                                        Message.print(ImportMamtStep.class.getSimpleName(), "Required attribute '" + attributeName + "' updated");
                                    } else {
                                        // getIndexAttributeName gives the attribute's number among
                                        // the metadata fields, negative when the name is absent.
                                        // The number is one-based, so number 3 reads element 2 of
                                        // the group's first record.
                                        int mamtAttributeNumber = MamtUtils.getIndexAttributeName(metaDataFields, attributeName);
                                        if (mamtAttributeNumber >= 0) {
                                            String mamtAttributeValue = attributesMeta[mamtAttributeNumber - 1];
                                            Message.print(ImportMamtStep.class.getSimpleName(), "Mamt attribute '" + attributeName + "' updated with value '" + mamtAttributeValue + "'");
                                            attributeSet.setObject(attributeSetDefinition, j, mamtAttributeValue);
                                        }
                                    }
                                }

                                Message.print(ImportMamtStep.class.getSimpleName(), "Add new attribute set");
                                spatialInformationObject.addAttributeSet(attributeSet);
                                Message.print(ImportMamtStep.class.getSimpleName(), "Add new object");
                                model.addNewObject(spatialInformationObject, true);
                            }
                            objectId++;
                        }
                        // The edited model is set on the ovf dataset once per theme, after every
                        // group has been processed.
                        dataset.setModels(new Model[]{model}, true);
                        orbitClient.close();
                        client.openDataSet(ovfFile);
                    }
                }
                return true;
            }
            // Database mode needs at least one database and one workspace. Only the first of each
            // is used, for every theme.
            String[] databases = client.getListDatabases();
            if (databases == null || databases.length == 0) {
                Message.printError(ImportMamtStep.class.getSimpleName(), "No database available");
                return false;
            }
            WorkspaceObject[] workspaces = client.getListWorkspaces();
            if (workspaces == null || workspaces.length == 0) {
                Message.printError(ImportMamtStep.class.getSimpleName(), "No workspace available");
                return false;
            }
            for (int i = 0; i < mamtObjects.size(); i++) {
                MamtObject mamtObject = mamtObjects.get(i);
                String type = mamtObject.getType();
                String themeName = mamtObject.getThemeName(themePrefix);
                themeName = uniqueThemeName(client, themeName);
                Message.print(ImportMamtStep.class.getSimpleName(), "Theme name = " + themeName);
                TreeMap<Integer, String> metaDataFields = MamtUtils.getMetaDataFields(type);
                Message.print(ImportMamtStep.class.getSimpleName(), "Number of metadata list = " + metaDataFields.size());
                ArrayList<ThemaAttribuut> themeAttributes = MamtUtils.addAttributeDefinitions(requiredThemeAttributes, metaDataFields);
                Message.print(ImportMamtStep.class.getSimpleName(), "Number of theme attributes : " + themeAttributes.size());
                ModelDefinition modelDefinition = MamtUtils.getModelDefinition(type);
                String spatialType = SpatialObjectUtil.describeType(modelDefinition.getSpatialObjectType());
                Message.print(ImportMamtStep.class.getSimpleName(), "Spatial type = " + spatialType);
                // Same arguments as the file branch, except that the first database and the name
                // of the first workspace are passed.
                boolean themeAdded = client.addTheme(themeName, themeName, themeName, themeName, spatialType, null, themeCrs, null, "32_cir_blue_circle", InventorySuiteClient.AIM_LIBRARY, "255.204.204.0", "255.204.204.0", themeAttributes, null, databases[0], workspaces[0].getName(), null);
                if (!themeAdded) {
                    Message.printError(ImportMamtStep.class.getSimpleName(), "No theme added");
                } else {
                    // The new theme's dataset is registered and the theme list refreshed before
                    // findDataSet, which looks the dataset up by the theme name.
                    client.addDataSet(themeName);
                    client.setThemes();
                    I_DataSet dataset = client.getOrbitClient().findDataSet(themeName);
                    Model model = dataset.getModel(InventorySuiteClient.MODEL_ID);
                    ModelDefinition modelDefinitionOvf = model.getDefinition();
                    AttributeSetDefinition attributeSetDefinition = modelDefinitionOvf.findAttributeSetId(InventorySuiteClient.ATTRIBUTESET_ID);
                    // Column names are collected in attribute set order, so index j in every row
                    // array matches columnNames[j] in the import call.
                    ArrayList<String> attributeNames = new ArrayList<String>();
                    for (int j = 0; j < attributeSetDefinition.size(); j++) {
                        AttributeDefinition attributeDef = attributeSetDefinition.get(j);
                        String attributeName = attributeDef.getName();
                        Message.print(ImportMamtStep.class.getSimpleName(), "Attribute name : " + attributeName);
                        attributeNames.add(attributeName);
                    }
                    // Geometries and attribute rows are gathered in parallel lists and sent in one
                    // import call per theme. Row i belongs to geometry i because both are appended
                    // only for groups that yield a spatial object.
                    ArrayList<Coordinate> points = new ArrayList<Coordinate>();
                    ArrayList<SPath> lines = new ArrayList<SPath>();
                    ArrayList<SPath> areas = new ArrayList<SPath>();
                    ArrayList<Object[]> attributeData = new ArrayList<Object[]>();
                    int objectId = 0;
                    while (true) {
                        // Asks for each group in turn, starting at 0, until getFilteredlist
                        // returns an empty list.
                        ArrayList<String[]> recordlist = mamtObject.getFilteredlist(objectId);
                        if (recordlist.size() == 0) {
                            break;
                        }
                        Message.print(ImportMamtStep.class.getSimpleName(), type + " has " + recordlist.size() + " index-records.");
                        Message.print(ImportMamtStep.class.getSimpleName(), "Take first attribute set to use");
                        String[] attributesMeta = recordlist.get(0);
                        SpatialObject spatialObject = MamtUtils.getSpatialObject(modelDefinition, recordlist, dataCrs, themeCrs);
                        if (spatialObject == null) {
                            Message.printError(ImportMamtStep.class.getSimpleName(), "Wrong spatial object!");
                        } else {
                            // The spatial type text decides both which list receives the geometry
                            // and which import method runs at the end. For a point, only its first
                            // coordinate is kept. A type other than POINT, LINE or AREA still
                            // collects rows but leads to no import call.
                            if (spatialType.equals("POINT")) {
                                SpatialPoint point = (SpatialPoint) spatialObject;
                                points.add(point.getCoordinate(0));
                            } else if (spatialType.equals("LINE")) {
                                SpatialLine line = (SpatialLine) spatialObject;
                                lines.add(line.getPath());
                            } else if (spatialType.equals("AREA")) {
                                SpatialArea area = (SpatialArea) spatialObject;
                                areas.add(area.getPath());
                            }

                            // Create attributes
                            Object[] attributeValues = new Object[attributeSetDefinition.size()];
                            for (int j = 0; j < attributeSetDefinition.size(); j++) {
                                boolean requiredAttribute = false;
                                AttributeDefinition attributeDef = attributeSetDefinition.get(j);
                                String attributeName = attributeDef.getName();
                                // The value stays null for names that are not required attributes;
                                // the check below uses that null to tell required attributes from
                                // metadata-backed ones.
                                Object attributeValue = null;

                                //Required attributes.
                                if (attributeName.equals(RequiredAttributes.OG_OBJ_ID)) {
                                    // Object ids are one-based like the file branch: group 0
                                    // becomes object 1.
                                    attributeValue = objectId + 1;
                                } else if (attributeName.equals(RequiredAttributes.AIM_ANNOTATION)) {
                                    attributeValue = "";
                                } else if (attributeName.equals(RequiredAttributes.AIM_CREATE_DATE_TIME)) {
                                    attributeValue = InventorySuiteClient.TIMESTAMP_FORMAAT.format(new Date());
                                } else if (attributeName.equals(RequiredAttributes.AIM_LAST_MOD_DATE_TIME)) {
                                    attributeValue = InventorySuiteClient.TIMESTAMP_FORMAAT.format(new Date());
                                } else if (attributeName.equals(RequiredAttributes.AIM_LAST_MOD_USER)) {
                                    attributeValue = Start.getUsername();
                                } else if (attributeName.equals(RequiredAttributes.AIM_CREATE_USER)) {
                                    attributeValue = Start.getUsername();
                                } else if (attributeName.equals(RequiredAttributes.AIM_REF_ID)) {
                                    attributeValue = "0";
                                } else if (attributeName.equals(RequiredAttributes.AIM_VERIFY_DATE_TIME)) {
                                    attributeValue = "";
                                } else if (attributeName.equals(RequiredAttributes.AIM_VERIFY_USER)) {
                                    attributeValue = "";
                                } else if (attributeName.equals(RequiredAttributes.AIM_VERIFY_STATUS)) {
                                    attributeValue = "";
                                }

                                if (attributeValue != null) {
                                    requiredAttribute = true;
                                }

                                // Required values are stored and the loop moves on, so the
                                // metadata lookup runs only for the remaining attributes.
                                if (requiredAttribute) {
                                    Message.print(ImportMamtStep.class.getSimpleName(), "Required attribute '" + attributeName + "' updated with value '" + attributeValue + "'");
                                    attributeValues[j] = attributeValue;
                                    continue;
                                }

                                // Same one-based lookup as the file branch. An attribute without a
                                // metadata match leaves null in its slot of the row.
                                int mamtAttributeNumber = MamtUtils.getIndexAttributeName(metaDataFields, attributeName);
                                if (mamtAttributeNumber >= 0) {
                                    String mamtAttributeValue = attributesMeta[mamtAttributeNumber - 1];
                                    Message.print(ImportMamtStep.class.getSimpleName(), "Mamt attribute '" + attributeName + "' updated with value '" + mamtAttributeValue + "'");
                                    attributeValues[j] = mamtAttributeValue;
                                }
                            }
                            Message.print(ImportMamtStep.class.getSimpleName(), "Add attribute row");
                            attributeData.add(attributeValues);
                        }
                        objectId++;
                    }
                    // After conversion, attributeValues[i][j] holds the value of columnNames[j]
                    // for the i-th collected geometry.
                    String[] columnNames = attributeNames.toArray(new String[0]);
                    Object[][] attributeValues = attributeData.toArray(new Object[0][]);
                    if (spatialType.equals("POINT")) {
                        client.importObjectPoint(dataset, columnNames, attributeValues, points.toArray(new Coordinate[0]));
                    } else if (spatialType.equals("LINE")) {
                        client.importObjectLine(dataset, columnNames, attributeValues, lines.toArray(new SPath[0]));
                    } else if (spatialType.equals("AREA")) {
                        client.importObjectArea(dataset, columnNames, attributeValues, areas.toArray(new SPath[0]));
                    }
                }
            }
            return true;
        } catch (Exception ex) {
            Message.printError(ImportMamtStep.class.getSimpleName(), ex, "Error while create themes");
        }
        return false;
    }
    
    /**
     * Runs an import with the current field values. It first checks, in order, that a scan found
     * objects and that the data CRS, the prefix and the theme CRS are filled. At the first failed
     * check it shows a warning dialog and stops. It then reads every object's CSV file into that
     * object and calls one builder. An exception here is only logged, and the status label stays
     * blank because it was cleared at the start.
     */
    private void startImporting() {
        try {
            statusLabel.setText("");
            statusLabel.setForeground(Color.WHITE);
            if (mamtObjects.size() == 0) {
                String dialogTitle = TITLE;
                String dialogMessage = Settings.getLanguage("inventarisatie_suite.import_mamt.import.dialog.message.no_objects", "No themes to import!");
                MessageDialog.showWarningDialog(getComponent(), dialogMessage, dialogTitle);
                return;
            }
            String dataCrs = dataCrsField.getText();
            if (dataCrs == null || dataCrs.trim().length() == 0) {
                String dialogTitle = TITLE;
                String dialogMessage = Settings.getLanguage("inventarisatie_suite.import_mamt.import.dialog.message.data_crs", "No data CRS!");
                MessageDialog.showWarningDialog(getComponent(), dialogMessage, dialogTitle);
                return;
            }
            String themePrefix = themePrefixField.getText();
            if (themePrefix == null || themePrefix.trim().length() == 0) {
                String dialogTitle = TITLE;
                String dialogMessage = Settings.getLanguage("inventarisatie_suite.import_mamt.import.dialog.message.theme_prefix", "No theme prefix!");
                MessageDialog.showWarningDialog(getComponent(), dialogMessage, dialogTitle);
                return;
            }
            String themeCrs = themeCrsField.getText();
            if (themeCrs == null || themeCrs.trim().length() == 0) {
                String dialogTitle = TITLE;
                String dialogMessage = Settings.getLanguage("inventarisatie_suite.import_mamt.import.dialog.message.theme_crs", "No theme CRS!");
                MessageDialog.showWarningDialog(getComponent(), dialogMessage, dialogTitle);
                return;
            }
            Message.print(ImportMamtStep.class.getSimpleName(), "Importing Mamt objects = " + mamtObjects.size());
            for (int i = 0; i < mamtObjects.size(); i++) {
                MamtObject mamtObject = mamtObjects.get(i);
                // Clearing first means each press of start rebuilds the records from the file
                // instead of adding to those of an earlier run.
                mamtObject.clearList();
                String type = mamtObject.getType();
                File csvFile = mamtObject.getCSVFile();
                int countAttributes = mamtObject.getCountAttributes();
                Message.print(ImportMamtStep.class.getSimpleName(), (i + 1) + ") Import : " + type + " --> " + csvFile.getAbsolutePath() + " (" + countAttributes + " attributes)");
                BufferedReader reader = new BufferedReader(new FileReader(csvFile.getPath()));
                // ready() is checked before each readLine, so reading ends once the reader reports
                // that no input can be read without blocking. Blank or whitespace-only lines are
                // skipped. A line that getAttributes cannot split into countAttributes values
                // comes back as null and is logged and skipped, so bad lines do not stop the
                // import.
                while (reader.ready()) {
                    String recordcsv = reader.readLine();
                    if (recordcsv.trim().length() == 0) {
                        continue;
                    }
                    String[] attributesMeta = MamtUtils.getAttributes(recordcsv, countAttributes);
                    if (attributesMeta == null) {
                        Message.printWarning(ImportMamtStep.class.getSimpleName(), "Wrong attribute record (" + countAttributes + ") : " + recordcsv);
                        continue;
                    }
                    mamtObject.addToList(attributesMeta);
                }
                Message.print(ImportMamtStep.class.getSimpleName(), (i + 1) + ") Number of Mamt records : " + type + " --> " + mamtObject.sizeList());
                reader.close();
            }
            boolean success = false;
            // The checkbox chooses between writing dataset files and creating themes. Both
            // builders receive the same prefix and CRS codes.
            if (createDatasetsCheckBox.isSelected()) {
                Message.print(ImportMamtStep.class.getSimpleName(), "Create datasets");
                success = createDataSets(client, mamtObjects, themePrefix, dataCrs, themeCrs);
            } else {
                Message.print(ImportMamtStep.class.getSimpleName(), "Create themes");
                success = createThemes(client, mamtObjects, themePrefix, dataCrs, themeCrs);
            }
            // Success turns the label a darker green and failure turns it red; white is the
            // neutral colour used when the label is cleared.
            if (success) {
                statusLabel.setText(Settings.getLanguage("inventarisatie_suite.import_mamt.import.success", "Imported successfully!"));
                statusLabel.setForeground(Color.GREEN.darker());
            } else {
                statusLabel.setText(Settings.getLanguage("inventarisatie_suite.import_mamt.import.not_success", "Importing not successfully!"));
                statusLabel.setForeground(Color.RED);
            }
        } catch (Exception ex) {
            Message.printError(ImportMamtStep.class.getSimpleName(), ex, "Error while start importing");
        }
    }

    /**
     * Dispatches on the command strings set in createComponent. The checks are separate ifs, but
     * an event carries one command, so at most one branch runs.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("select_directory")) {
            try {
                String defaultDirectoryString = dataDirectoryField.getText();
                // A null result is handled below. The clearing runs before that null check, so a
                // null result still empties the previous scan, the directory field and the count.
                String directoryString = StandardDataLicenseTypeRestrictions.selectReadDirectory(null, client.getContainer(), defaultDirectoryString);
                try {
                    mamtObjects.clear();
                    dataDirectoryField.setText("");
                    themeCountLabel.setText("");
                    statusLabel.setText("");
                    statusLabel.setForeground(Color.WHITE);
                    Message.print(ImportMamtStep.class.getSimpleName(), "Check directory with import types : " + directoryString);
                    if (directoryString != null) {
                        File directory = new File(directoryString);
                        if (directory.exists()) {
                            // Only direct subdirectories are considered, each named after its
                            // import type. A subdirectory is accepted when its name is a
                            // recognised type, it holds a CSV file, and it reports both a positive
                            // attribute count and a positive index id. Each failed check after the
                            // name check is logged as a warning, and that subdirectory is skipped.
                            File[] files = directory.listFiles();
                            for (int i = 0; i < files.length; i++) {
                                File file = files[i];
                                if (file.isDirectory()) {
                                    String type = file.getName();
                                    boolean isType = MamtUtils.isCorrectImportDirectory(type);
                                    Message.print(ImportMamtStep.class.getSimpleName(), "Is import type : " + type + " --> " + isType);
                                    if (isType) {
                                        File csvFile = MamtUtils.getCSVFile(file);
                                        if (csvFile != null) {
                                            int countAttributes = MamtUtils.getNumberOfAttributes(file);
                                            if (countAttributes > 0) {
                                                int indexID = MamtUtils.getIndexID(file);
                                                if (indexID > 0) {
                                                    MamtObject mamtObject = new MamtObject(type, csvFile, countAttributes, indexID);
                                                    mamtObjects.add(mamtObject);
                                                } else {
                                                    Message.printWarning(ImportMamtStep.class.getSimpleName(), "Wrong index ID!");
                                                }
                                            } else {
                                                Message.printWarning(ImportMamtStep.class.getSimpleName(), "Wrong count attributes!");
                                            }
                                        } else {
                                            Message.printWarning(ImportMamtStep.class.getSimpleName(), "No csv file found!");
                                        }
                                    }
                                }
                            }
                            // The field and the count label are only set when the directory
                            // exists; for a path that does not exist, both stay empty after the
                            // clearing above. The count shows accepted subdirectories, for example
                            // '3 themes(s) found'.
                            dataDirectoryField.setText(directory.getAbsolutePath());
                            String language = Settings.getLanguage("inventarisatie_suite.import_mamt.import.found", "themes(s) found");
                            themeCountLabel.setText(mamtObjects.size() + " " + language);
                        }
                    }
                } catch (Exception ex) {
                    Message.printError(ImportMamtStep.class.getSimpleName(), ex, "Error while set directory");
                }
            } catch (Exception ex) {
                Message.printError(ImportMamtStep.class.getSimpleName(), ex, "Error while select directory");
            }
        }
        // An empty field is passed to the chooser as null. The chooser's result goes through
        // setDataCrs, so a null result or an unresolvable code leaves the field empty.
        if (e.getActionCommand().equals("select_crs_data")) {
            String path = dataCrsField.getText();
            if (path == null || path.trim().length() == 0) {
                path = null;
            }
            UIFDesktop desktop = client.getDesktop();
            String crs = CRSChooser.editCRS(desktop, client.getClientManager().getViewportComponent().getComponent(), path);
            setDataCrs(crs);
        }
        // Same flow as the data CRS button, but the normalised result is written into the theme
        // CRS field.
        if (e.getActionCommand().equals("select_crs_theme")) {
            String path = themeCrsField.getText();
            if (path == null || path.trim().length() == 0) {
                path = null;
            }
            UIFDesktop desktop = client.getDesktop();
            String crs = CRSChooser.editCRS(desktop, client.getClientManager().getViewportComponent().getComponent(), path);
            setThemeCrs(crs);
        }
        // The whole import runs synchronously inside this click handler, so the step stays busy
        // until every object has been read and built.
        if (e.getActionCommand().equals("start_importing")) {
            startImporting();
        }
    }

}
