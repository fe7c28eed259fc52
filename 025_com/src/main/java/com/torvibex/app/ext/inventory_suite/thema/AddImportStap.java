/*
 * Implements the last wizard step, which creates a new theme from a resource model loaded in an
 * earlier step and then copies that model's objects into it. The constructor builds database and
 * workspace choosers and an import button. activatedStep checks the theme name from the earlier
 * ImportStep and either sends the wizard back or enables the button. Pressing the button runs
 * actionPerformed, which checks the CRS values, the model and the selections, then calls
 * importModel to create the theme table; importModel calls importObjects to write one row and
 * geometry per model object, and getAttributeValues supplies each row. itemStateChanged keeps
 * selectedDatabase and selectedWorkspace in step with the combos, and getNewTheme exposes the
 * created theme's name.
 */
package com.torvibex.app.ext.inventory_suite.thema;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.client.ImportWizard;
import com.torvibex.app.ext.inventory_suite.client.RequiredAttributes;
import com.torvibex.detection.util.snapshots.DetectedSnapshot;
import com.torvibex.detection.util.snapshots.SnapshotsParameters;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeValueList;
import com.torvibex.orbit.core.model.definition.AttributeValueListProvider;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.tool.sql.OrbitSQL;
import com.torvibex.orbitx.uif.datasetproperties.create.NameControls;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.AbstractWizardStep;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Acts as its own listener: action events from the import button and item events from both combo
 * boxes all arrive at this one object, which keeps the shared selection state in its fields.
 */
public final class AddImportStap extends AbstractWizardStep implements I_WizardStep, ActionListener, ItemListener {

    /**
     * Wizard that owns this step; it is used to step back when the theme name is invalid and to
     * fire the can-finish and step-index events after an import.
     */
    private ImportWizard wizard;
    /**
     * Client that performs every database, theme, dataset and snapshot operation for this step.
     */
    private InventorySuiteClient client;

    /**
     * Earlier step that supplies the theme name, both CRS values, the resource model and data set,
     * the legend file and the colours. It is read on activation and again when the button is
     * pressed, so its values at those moments are the ones used.
     */
    private ImportStep step;

    /**
     * Enabled only by activatedStep once the name checks pass, and disabled again after any import
     * attempt, whether it succeeded or not.
     */
    private JButton importButton;
    private JLabel statusLabel;

    private JComboBox databaseCombo;
    /**
     * Database name passed to addTheme; set to the first combo entry by fillDatabases and replaced
     * by itemStateChanged on each new selection.
     */
    private String selectedDatabase;

    private JComboBox workspaceCombo;
    /**
     * Holds either AddStap.DEFAULT_WORKSPACE or a workspace name; importModel turns the default
     * value into a null workspace.
     */
    private String selectedWorkspace;

    /**
     * Name of the theme created by the last successful import; actionPerformed resets it to null
     * at the start of each attempt, and getNewTheme returns it.
     */
    private String newTheme;

    /**
     * This is the last step of al the <i>add theme</i> steps.<br> The only
     * thing this step does is importing the datafile into the database.
     *
     * @param client       set this client
     * @param wizard       set this wizard
     * @param name         set this name
     * @param description  set this description
     * @param importer set this importstep
     */
    public AddImportStap(final InventorySuiteClient client,
                         final ImportWizard wizard, final String name, final String description, final ImportStep importer) {
        //call parent to set the rest.
        super(wizard, name, description);
        this.client = client;
        this.wizard = wizard;
        this.step = importer;
        //initialize the panels (step and content).
        JPanel panel = WizardStyle.stepPanel();
        JPanel database = null;
        JLabel labelDatabase = OrbitComponents.createLabel(Settings.getLanguage("inventarisatie_suite.procedure.theme.new.step.add.label.database", "Database") + " : ");
        databaseCombo = OrbitComponents.createComboBox();
        fillDatabases();
        // The listener is attached only after fillDatabases, so the items added while filling
        // raise no events here and selectedDatabase keeps the value fillDatabases chose.
        databaseCombo.addItemListener(this);
        JLabel labelWorkspace = OrbitComponents.createLabel(Settings.getLanguage("inventarisatie_suite.procedure.theme.new.step.add.label.workspace", "Workspace") + " : ");
        workspaceCombo = OrbitComponents.createComboBox();
        fillWorkspaces();
        // Attached after filling for the same reason, so selectedWorkspace keeps the default set
        // by fillWorkspaces.
        workspaceCombo.addItemListener(this);
        database = OrbitComponents.createPanel(new TableLayout(2));
        database.add(labelDatabase);
        database.add(databaseCombo);
        database.add(labelWorkspace);
        database.add(workspaceCombo);
        // Both choosers are built and filled in every case but are only placed on the panel when
        // the client stores themes in a database rather than in file formats; actionPerformed
        // skips the database check in the same case.
        if (!client.getUseFileFormats()) {
            WizardStyle.component(panel, database, 8);
        }
        WizardStyle.text(panel, Settings.getLanguage("inventarisatie_suite.procedure.theme.import.step.import.text", "Press the button below to import a new theme"), 8);
        importButton = OrbitComponents.createButton(Settings.getLanguage("inventarisatie_suite.step.import.to.theme.import.button", "Import"));
        // actionPerformed matches on this command string, so the two must stay equal or the button
        // has no effect.
        importButton.setActionCommand("import_to_theme");
        importButton.addActionListener(this);
        WizardStyle.components(panel, new JComponent[]{importButton}, 8);
        // Starts empty; updateStatus later shows a success or failure text after an import and
        // clears it when the step is activated.
        statusLabel = OrbitComponents.createLabel("");
        WizardStyle.components(panel, new JComponent[]{statusLabel}, 8);
        JPanel content = generateBasicComponent();
        WizardStyle.component(content, panel,
                VerticalLayout.place(5, true, true));
        setComponent(content);
    }

    /**
     * Fills the database combo from the client's list, moves the client's external database to the
     * front when it is in the list, and preselects the first entry. Example: list [a, b, ext] with
     * external database ext gives the combo order ext, a, b and selectedDatabase ext. Any
     * exception is logged, and the combo keeps whatever was added before it.
     */
    private void fillDatabases() {
        try {
            String[] databases = client.getListDatabases();
            String externalDatabase = client.getExternalDatabase();
            // Index of the external database; it stays -1 when no entry equals that name, and if
            // the name occurs more than once the last match wins.
            int external = -1;
            for (int i = 0; i < databases.length; i++) {
                String tmp = databases[i];
                if (tmp.equals(externalDatabase)) {
                    external = i;
                }
            }
            // External database not found
            if (external < 0) {
                for (int i = 0; i < databases.length; i++) {
                    databaseCombo.addItem(databases[i]);
                }
            } else {
                // Only the single matching entry is moved to the front; every other entry keeps
                // its original relative order.
                databaseCombo.addItem(databases[external]);
                for (int i = 0; i < databases.length; i++) {
                    if (external != i) {
                        databaseCombo.addItem(databases[i]);
                    }
                }
            }
            // Use the first database in the list
            selectedDatabase = (String) databaseCombo.getItemAt(0);
        } catch (Exception e) {
            Message.printError("AddImportStap", e, "Error while fill combobox databases.");
        }
    }

    /**
     * Fills the workspace combo with a default entry followed by one entry per workspace from the
     * client. Each entry is an ItemHolder whose object is the workspace and whose label is its
     * user name. The default entry carries a null object, and itemStateChanged uses that to
     * recognise it.
     */
    private void fillWorkspaces() {
        try {
            workspaceCombo.addItem(new ItemHolder(null, AddStap.DEFAULT_WORKSPACE));
            WorkspaceObject[] workspaces = client.getListWorkspaces();
            for (int i = 0; i < workspaces.length; i++) {
                WorkspaceObject tmp = workspaces[i];
                workspaceCombo.addItem(new ItemHolder(tmp, tmp.getUsername()));
            }
            // Use default workspace
            selectedWorkspace = AddStap.DEFAULT_WORKSPACE;
        } catch (Exception e) {
            Message.printError("AddImportStap", e, "Error while fill combobox workspaces.");
        }
    }

    /**
     * Runs when the wizard shows this step and checks the theme name from the earlier step in this
     * order: not empty, not a protected system name, no invalid characters, no existing theme of
     * that name, no existing table for that data-set name. The first failing check moves the
     * wizard back one step and shows a warning, returning the user to fix the name. Only when
     * every check passes is the import button enabled and the status label cleared.
     */
    @Override
    public final void activatedStep() {
        String nameTheme = step.getNameTheme();
        boolean notEmpty = (nameTheme != null && nameTheme.length() != 0);
        if (notEmpty) {
            // A false result from isNotUsedName means the name is reserved; because this check
            // comes first, its message is shown even if the name also has invalid characters.
            if (!client.isNotUsedName(nameTheme)) {
                wizard.previousComponent();
                String title = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.title", "Warning");
                String text = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.theme.not.used", "This name is a protected system name and cannot be used.");
                MessageDialog.showWarningDialog(getComponent(), text, title);
                return;
            }
            // A non-null result holds the offending characters, which are added to the warning
            // text inside parentheses.
            String wrongCharacters = NameControls.wrongCharacters(nameTheme, false);
            if (wrongCharacters != null) {
                wizard.previousComponent();
                String title = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.title", "Warning");
                String text = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.theme.wrong.characters", "Name theme contains wrong characters!") + " ( " + wrongCharacters + " ) ";
                MessageDialog.showWarningDialog(getComponent(), text, title);
                return;
            }
            boolean isUnique = client.isUniqueTheme(nameTheme);
            if (!isUnique) {
                wizard.previousComponent();
                String title = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.title", "Warning");
                String text = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.theme.exists", "The theme already exists! Choose a different name for the theme.");
                MessageDialog.showWarningDialog(getComponent(), text, title);
            } else {
                // This check uses the theme name exactly as typed; actionPerformed repeats it with
                // the derived lower-case table name in which spaces become underscores.
                boolean uniqueTable = client.isUniqueTableByDataSetName(nameTheme);
                if (!uniqueTable) {
                    wizard.previousComponent();
                    String title = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.title", "Warning");
                    String text = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.table.exists", "The table already exists! Choose a different name for the theme.");
                    MessageDialog.showWarningDialog(getComponent(), text, title);
                } else {
                    importButton.setEnabled(true);
                    // Code 2 reaches the last branch of updateStatus and clears any text left from
                    // an earlier attempt.
                    updateStatus(2);
                }
            }
        } else {
            wizard.previousComponent();
            String title = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.title", "Warning");
            String text = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.no.theme", "There is no name for the theme!");
            MessageDialog.showWarningDialog(getComponent(), text, title);
        }
    }

    /**
     * Builds one row of column values for a model object, in the same order as the attributes
     * list. Each column name is looked up in every attribute set of the definition in turn, and
     * the first non-null value wins. If none is found, the required bookkeeping columns get
     * generated defaults and any other column gets null. Example: columns [NAME, OG_OBJ_ID,
     * AIM_REF_ID], an object with NAME oak and counter 3 give [oak, 3, "0"].
     */
    private static Object[] getAttributeValues(ModelDefinition modelDefinition, ArrayList<String> attributes, SpatialInformationObject object, int counter) {
        Object[] values = new Object[attributes.size()];
        for (int i = 0; i < attributes.size(); i++) {
            String attName = attributes.get(i);
            Object value = null;
            for (int j = 0; j < modelDefinition.getAttributeSetCount(); j++) {
                AttributeSetDefinition set = modelDefinition.getAttributeSet(j);
                String setName = set.getName();
                value = object.getAttribute(modelDefinition, setName, attName);
                if (value != null) {
                    break;
                }
            }
            // A value found in the object always takes precedence, so a source attribute whose
            // name matches a required column replaces the generated default.
            if (value == null) {
                // The counter is the object's 1-based position in the import loop, so objects
                // without this value are numbered 1, 2, 3 in model order.
                if (attName.equals(RequiredAttributes.OG_OBJ_ID)) {
                    values[i] = counter;
                } else if (attName.equals(RequiredAttributes.AIM_ANNOTATION)) {
                    values[i] = "";
                } else if (attName.equals(RequiredAttributes.AIM_CREATE_DATE_TIME)) {
                    // Timestamps hold the current time when the row is built, formatted with the
                    // client's shared timestamp format.
                    Date date = new Date();
                    String dateString = InventorySuiteClient.TIMESTAMP_FORMAAT.format(date);
                    values[i] = dateString;
                } else if (attName.equals(RequiredAttributes.AIM_LAST_MOD_DATE_TIME)) {
                    Date date = new Date();
                    String dateString = InventorySuiteClient.TIMESTAMP_FORMAAT.format(date);
                    values[i] = dateString;
                } else if (attName.equals(RequiredAttributes.AIM_LAST_MOD_USER)) {
                    // Both user columns receive the name of the user running the application.
                    values[i] = Start.getUsername();
                } else if (attName.equals(RequiredAttributes.AIM_CREATE_USER)) {
                    values[i] = Start.getUsername();
                } else if (attName.equals(RequiredAttributes.AIM_REF_ID)) {
                    values[i] = "0";
                } else if (attName.equals(RequiredAttributes.AIM_VERIFY_DATE_TIME)) {
                    values[i] = "";
                } else if (attName.equals(RequiredAttributes.AIM_VERIFY_USER)) {
                    values[i] = "";
                } else if (attName.equals(RequiredAttributes.AIM_VERIFY_STATUS)) {
                    values[i] = "";
                } else {
                    values[i] = null;
                }
            } else {
                values[i] = value;
            }
        }
        return values;
    }

    /**
     * This method will import the objects of the model into the theme dataset.
     *
     * @param dataSet                  set the import dataset source.
     * @param model                    set the import model.
     * @param tableName                set the name of the table.
     * @param type                     set the geometry type
     * @param attributes               set the column names.
     * @param crsResource              set the resource CRS
     * @param crsTheme                 set the theme CRS
     * @param snapshotDirWithSnapshots set the directory with the snapshots
     * @param detectedSnapshots        set the detected snapshots
     */
    private boolean importObjects(I_DataSet dataSet, Model model,
                                  String tableName, String type, ArrayList<String> attributes,
                                  String crsResource, String crsTheme, File snapshotDirWithSnapshots, ArrayList<DetectedSnapshot> detectedSnapshots) {
        // Returns true only when the theme dataset is found, the type is POINT, LINE or AREA and
        // the client import call finishes without an exception. Any exception, including a failed
        // cast of an object's spatial part to the expected geometry class, is logged and gives
        // false.
        try {
            int numberOfObjects = model.getObjectCount();
            ModelDefinition modelDefinition = model.getDefinition();
            Message.print("AddImportStap", "*Number of objects : " + numberOfObjects);
            Message.print("AddImportStap", "*Number of attributes : " + attributes.size());
            I_DataSet datasetTheme = null;
            // With file formats the dataset is looked up under the file name the OVF manager
            // derives from the table name; otherwise the table name itself is the dataset name.
            String tableNameOVF = tableName;
            if (client.getUseFileFormats()) {
                tableNameOVF = client.getOVFManager().getOVFFile(tableName);
            }
            datasetTheme = client.getDesktop().getOrbitClient().findDataSet(tableNameOVF);
            if (datasetTheme == null) {
                throw new RuntimeException("Cannot find dataset '" + tableNameOVF + "'");
            }
            // The three branches differ only in the kind of geometry. Each walks every model
            // object, converts its geometry when the two CRS strings differ, builds its row with
            // getAttributeValues and copies its snapshots, then hands all rows and geometries to
            // the matching client import call in one batch.
            if (type.equals("POINT")) {
                ArrayList<Coordinate> geometries = new ArrayList<Coordinate>();
                ArrayList<Object[]> rows = new ArrayList<Object[]>();
                // The counter is the 1-based number given to each imported object; it is passed
                // both as the OG_OBJ_ID fallback and to copySnapshots, so a row and its copied
                // snapshots share the same number.
                int counter = 1;
                for (int i = 0; i < numberOfObjects; i++) {
                    SpatialInformationObject object = model.getObject(i);
                    SpatialPoint spatialObject = (SpatialPoint) object.getSpatialObject();
                    // Only the first coordinate of a point object is imported.
                    Coordinate coor = spatialObject.getCoordinate(0);
                    // Conversion is skipped only when the two CRS strings are exactly equal.
                    if (!crsResource.equals(crsTheme)) {
                        coor = InventorySuiteClient.coordImport(crsResource, coor,
                                crsTheme);
                    }
                    geometries.add(coor);
                    rows.add(AddImportStap.getAttributeValues(modelDefinition,
                            attributes, object, counter));
                    // The snapshot ID is read from the source data set for this object. A negative
                    // result means none was found: the object's snapshots are skipped with a
                    // warning, but the object itself is still imported.
                    int id = SnapshotsParameters.getIDValue(dataSet,
                            modelDefinition, object);
                    if (id >= 0) {
                        client.copySnapshots(tableName, snapshotDirWithSnapshots,
                                detectedSnapshots, id, counter);
                    } else {
                        Message.printWarning("AddImportStap", "No snapshot ID found!");
                    }
                    counter++;
                }
                // colNames and every row come from the same attributes list, so column i of the
                // import lines up with value i of each row.
                String[] colNames = attributes.toArray(new String[0]);
                Object[][] values = rows.toArray(new Object[0][]);
                client.importObjectPoint(datasetTheme, colNames, values,
                        geometries.toArray(new Coordinate[0]));
            } else if (type.equals("LINE")) {
                ArrayList<SPath> geometries = new ArrayList<SPath>();
                ArrayList<Object[]> rows = new ArrayList<Object[]>();
                int counter = 1;
                for (int i = 0; i < numberOfObjects; i++) {
                    SpatialInformationObject object = model.getObject(i);
                    SpatialLine spatialObject = (SpatialLine) object.getSpatialObject();
                    // Lines and areas both keep the whole path, converted with contourImport when
                    // the CRS strings differ.
                    SPath path = spatialObject.getPath();
                    if (!crsResource.equals(crsTheme)) {
                        path = client.contourImport(crsResource, path,
                                crsTheme);
                    }
                    geometries.add(path);
                    rows.add(AddImportStap.getAttributeValues(modelDefinition,
                            attributes, object, counter));
                    int id = SnapshotsParameters.getIDValue(dataSet,
                            modelDefinition, object);
                    if (id >= 0) {
                        client.copySnapshots(tableName, snapshotDirWithSnapshots,
                                detectedSnapshots, id, counter);
                    } else {
                        Message.printWarning("AddImportStap", "No snapshot ID found!");
                    }
                    counter++;
                }
                String[] colNames = attributes.toArray(new String[0]);
                Object[][] values = rows.toArray(new Object[0][]);
                client
                        .importObjectLine(datasetTheme, colNames, values,
                                geometries.toArray(new SPath[0]));
            } else if (type.equals("AREA")) {
                ArrayList<SPath> geometries = new ArrayList<SPath>();
                ArrayList<Object[]> rows = new ArrayList<Object[]>();
                int counter = 1;
                for (int i = 0; i < numberOfObjects; i++) {
                    SpatialInformationObject object = model.getObject(i);
                    SpatialArea spatialObject = (SpatialArea) object.getSpatialObject();
                    SPath path = spatialObject.getPath();
                    if (!crsResource.equals(crsTheme)) {
                        path = client.contourImport(crsResource, path,
                                crsTheme);
                    }
                    geometries.add(path);
                    rows.add(AddImportStap.getAttributeValues(modelDefinition,
                            attributes, object, counter));
                    int id = SnapshotsParameters.getIDValue(dataSet,
                            modelDefinition, object);
                    if (id >= 0) {
                        client.copySnapshots(tableName, snapshotDirWithSnapshots,
                                detectedSnapshots, id, counter);
                    } else {
                        Message.printWarning("AddImportStap", "No snapshot ID found!");
                    }
                    counter++;
                }
                String[] colNames = attributes.toArray(new String[0]);
                Object[][] values = rows.toArray(new Object[0][]);
                client.importObjectArea(datasetTheme, colNames, values,
                        geometries.toArray(new SPath[0]));
            } else {
                // Any other geometry type imports nothing and reports failure.
                return false;
            }
        } catch (Exception e) {
            Message.printError("AddImportStap", e, "Error while importing the objects in the table.");
            return false;
        }
        return true;
    }

    /**
     * Creates the theme through the client and then fills it with the model's objects. It derives
     * the geometry type, collects the attribute columns from the model definition, adds the
     * required attributes and calls addTheme with the chosen database and workspace. On success it
     * registers the dataset, finds snapshot files for the resource file and calls importObjects.
     * It returns true only if both the theme creation and the object import succeed; a failed
     * addTheme shows a warning, and any exception is logged and gives false.
     */
    private boolean importModel(I_DataSet dataSet, Model model, ModelDefinition modelDefinition,
                                String theme, String tableName, int spatialType, CoordinateModel coordinateModel,
                                String crsResource, String crsTheme, String defaultLegendName) {
        try {
            Message.print("AddImportStap", "--Importing model--");
            Message.print("AddImportStap", "Theme : " + theme);
            Message.print("AddImportStap", "Name table : " + tableName);
            Message.print("AddImportStap", "Name dataset : " + tableName);
            Message.print("AddImportStap", "Username dataset : " + theme);
            Message.print("AddImportStap", "SpatialType dataset : " + spatialType);
            Message.print("AddImportStap", "CoordinateModel : "
                    + coordinateModel.getCoordinateClassName());
            Message.print("AddImportStap", "Resource CRS : " + crsResource);
            Message.print("AddImportStap", "Theme CRS : " + crsTheme);
            Message.print("AddImportStap", "olg-bestand : " + defaultLegendName);
            // spatialType is mapped to the strings importObjects branches on: the area type gives
            // AREA, the line type gives LINE and every other value gives POINT.
            String geometry_type = "POINT";
            if (spatialType == SpatialArea.TYPE) {
                geometry_type = "AREA";
            }
            if (spatialType == SpatialLine.TYPE) {
                geometry_type = "LINE";
            }
            // Retrieve the column names
            ArrayList<ThemaAttribuut> allAttributes = new ArrayList<ThemaAttribuut>();
            // Upper-cased names of the accepted attributes. The list blocks duplicates that differ
            // only in case and later becomes the column list for the object rows.
            ArrayList<String> columnNamesUCase = new ArrayList<String>();
            ArrayList<String> columnNames = new ArrayList<String>();
            int numberAttributeSets = modelDefinition.getAttributeSetCount();
            for (int i = 0; i < numberAttributeSets; i++) {
                AttributeSetDefinition attributeSet = modelDefinition.getAttributeSet(i);
                int numberAttributeDefinitions = attributeSet.size();
                Message.print("AddImportStap", "Number of 'Attribute Set Definitions' : " + numberAttributeDefinitions);
                for (int j = 0; j < numberAttributeDefinitions; j++) {
                    AttributeDefinition attDef = attributeSet.get(j);
                    String nameAtt = attDef.getName();
                    Message.print("AddImportStap", "Name 'Attribute Definition' : " + nameAtt);
                    String nameAttUCase = nameAtt.toUpperCase();
                    // Example: attributes Name and NAME both become NAME, so the second one is
                    // only logged and not added.
                    if (columnNamesUCase.contains(nameAttUCase)) {
                        Message.print("AddImportStap", "No unique name for attribute : " + nameAtt);
                    } else if (InventorySuiteClient
                            .isRequiredAttribute(nameAtt)) {
                        if (!OrbitSQL.isSpatialAttribute(nameAtt)) {
                            if (client.isNotUsedName(nameAtt)) {
                                String userName = attDef.getUserName();
                                int type = attDef.getType();
                                Message.print("AddImportStap", "Type attribute : " + type);
                                String typeName = InventorySuiteClient.getDataTypeAttribute(type);
                                String expr = attDef.getExpression();
                                if (expr != null) {
                                    // Empty call parentheses are removed from the expression, so
                                    // an expression written as now() is stored as now.
                                    expr = expr.replace("()", "");
                                }
                                AttributeValueList values = attDef.getAllowedValues();
                                AttributeValueListProvider provider = attDef.getAllowedValuesProvider();
                                Message.print("AddImportStap", "New type attribute : " + typeName);
                                // Each accepted attribute carries its user name, mapped type name,
                                // expression and allowed-value list or provider into the theme
                                // definition, with the action add.
                                allAttributes.add(new ThemaAttribuut(nameAtt,
                                        userName, typeName, true, expr, values,
                                        provider, "add"));
                                columnNamesUCase.add(nameAttUCase);
                            }
                        }
                    }
                }
                Message.print("AddImportStap", "Number of attributes : " + allAttributes.size());
            }
            // The client extends the collected list with its required attributes before the theme
            // is created.
            ArrayList<ThemaAttribuut> attributes = InventorySuiteClient.addRequiredAttributes(allAttributes);
            Message.print("AddImportStap", "Number of attributes with required attributes : " + attributes.size());
            Message.print("AddImportStap", "Database : " + selectedDatabase);
            Message.print("AddImportStap", "Workspace : " + selectedWorkspace);
            String workspace = null;
            // The default workspace is sent as null; any other selection is sent by its name.
            if (!selectedWorkspace.equals(AddStap.DEFAULT_WORKSPACE)) {
                workspace = selectedWorkspace;
            }
            CursorManager.setBusyCursor();
            DataSetDescription description = step.getDataSetDescription();
            // The data-set description, fill and outline colours come from the earlier step. The
            // theme name is passed both as the theme name and as the user name, and tableName as
            // both the table and the dataset name.
            boolean importSuccess = client.addTheme(theme, tableName, theme,
                    tableName, geometry_type, description, crsTheme,
                    null, "32_cir_blue_circle",
                    InventorySuiteClient.AIM_LIBRARY, step.getFillColor(),
                    step.getOutlineColor(), attributes, defaultLegendName,
                    selectedDatabase, workspace, null);
            CursorManager.clearBusyCursor();
            Message.print("AddImportStap", "Theme is imported ? " + importSuccess);
            if (importSuccess) {
                // These registration calls run before importObjects, which looks the dataset up by
                // name and returns false if it cannot find it.
                client.addDataSet(tableName);
                client.setThemes();
                client.setObjectTheme(theme);
                Message.print("AddImportStap", "--Importing objects from the model--");
                // The required columns are added after the model's own columns in this fixed
                // order. getAttributeValues takes each one from the object when present and
                // otherwise generates a default, so every row has a value for each column.
                columnNamesUCase.add(RequiredAttributes.AIM_REF_ID);
                columnNamesUCase.add(RequiredAttributes.AIM_CREATE_DATE_TIME);
                columnNamesUCase.add(RequiredAttributes.AIM_LAST_MOD_DATE_TIME);
                columnNamesUCase.add(RequiredAttributes.AIM_LAST_MOD_USER);
                columnNamesUCase.add(RequiredAttributes.AIM_CREATE_USER);
                columnNamesUCase.add(RequiredAttributes.OG_OBJ_ID);
                columnNamesUCase.add(RequiredAttributes.AIM_ANNOTATION);
                columnNamesUCase.add(RequiredAttributes.AIM_VERIFY_DATE_TIME);
                columnNamesUCase.add(RequiredAttributes.AIM_VERIFY_USER);
                columnNamesUCase.add(RequiredAttributes.AIM_VERIFY_STATUS);
                File snapshotDirWithSnapshots = null;
                String importFileName = step.getResourceFile();
                Message.print("AddImportStap", "The resource file is : " + importFileName);
                // Snapshot images are located from the resource file path, and the detected list
                // is what copySnapshots chooses from for each object ID.
                snapshotDirWithSnapshots = SnapshotsParameters
                        .getImageryDirWithSnapshots(importFileName);
                ArrayList<DetectedSnapshot> detectedSnapshots = SnapshotsParameters
                        .getDetectedSnapshots(snapshotDirWithSnapshots);
                Message.print("AddImportStap", "Number of detected snapshots : "
                        + detectedSnapshots.size());
                CursorManager.setBusyCursor();
                boolean firstPart = importObjects(dataSet, model, tableName,
                        geometry_type, columnNamesUCase, crsResource, crsTheme,
                        snapshotDirWithSnapshots, detectedSnapshots);
                CursorManager.clearBusyCursor();
                if (!firstPart) {
                    return false;
                } else {
                    // The wizard is told it can finish only after the objects have been imported.
                    wizard.getEventManager().fireCanFinish(true);
                    wizard.getEventManager().fireStepIndexChange();
                    client.setDataSetInDataSetList(theme);
                    client.scrollToTop();
                    // Clear query results in the map view
                    (client.getDesktop().getQueryObjectList()).clear();
                    client.repaintMap();
                    // newTheme is set only on this path, where both the theme creation and the
                    // object import succeeded.
                    newTheme = theme;
                    return true;
                }
            } else {
                String title = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.title", "Warning");
                String text = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.import.theme", "Error while importing a new theme!");
                MessageDialog.showWarningDialog(getComponent(), text, title);
                return false;
            }
        } catch (Exception e) {
            Message.printError("AddImportStap", e, "Error while import file");
            return false;
        }
    }

    /**
     * Runs the import when the import button is pressed. It derives the table name, then checks in
     * turn that the table is new, both CRS values are set, a model definition exists, a database
     * is chosen when databases are in use and a workspace is chosen. The first failed check shows
     * a warning and returns with the button still enabled. After importModel the button is
     * disabled whatever the outcome, and the status label shows success or failure.
     */
    @Override
    public final void actionPerformed(ActionEvent event) {
        if (event.getActionCommand().equals("import_to_theme")) {
            try {
                boolean importSuccessful = false;
                newTheme = null;
                String theme = step.getNameTheme();
                Message.print("AddImportStap", "Theme : " + theme);
                // Example: the theme Street Lights gives the table name street_lights; only spaces
                // are replaced.
                String nameTable = theme.toLowerCase();
                nameTable = nameTable.replaceAll(" ", "_");
                if (!client.isUniqueTableByDataSetName(nameTable)) {
                    String title = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.title", "Warning");
                    String text = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.table.exists", "The table already exists! Choose a different name for the theme.");
                    MessageDialog.showWarningDialog(getComponent(), text, title);
                    return;
                }
                String crsTheme = step.getImportCRS();
                // crsTheme is the system of the new theme and crsSource that of the resource file;
                // a blank value counts as missing.
                if (crsTheme == null || crsTheme.trim().length() == 0) {
                    String title = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.title", "Warning");
                    String text = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.no.import.crs", "No theme CRS selected.");
                    MessageDialog.showWarningDialog(getComponent(), text, title);
                    return;
                }
                String crsSource = step.getCurrentCRS();
                if (crsSource == null || crsSource.trim().length() == 0) {
                    String title = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.title", "Warning");
                    String text = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.no.resource.crs", "No resource CRS selected.");
                    MessageDialog.showWarningDialog(getComponent(), text, title);
                    return;
                }
                ModelDefinition modelDefinition = step.getModelDefinition();
                if (modelDefinition == null) {
                    String title = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.title", "Warning");
                    String text = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.no.def", "No resource file selected.");
                    MessageDialog.showWarningDialog(getComponent(), text, title);
                    return;
                }
                // The database choice is needed only when themes are stored in a database,
                // matching the constructor, which hides the database chooser otherwise.
                if ((!client.getUseFileFormats()) && (selectedDatabase == null)) {
                    String title = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.title", "Warning");
                    String text = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.database", "No database selected (null).");
                    MessageDialog.showWarningDialog(getComponent(), text, title);
                    return;
                }
                if (selectedWorkspace == null) {
                    String title = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.title", "Warning");
                    String text = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.workspace", "No workspace selected (null).");
                    MessageDialog.showWarningDialog(getComponent(), text, title);
                    return;
                }
                // The data set, model, spatial type and legend file name are all read from the
                // earlier step at this moment.
                importSuccessful = importModel(step.getDataSet(), step.getModel(), modelDefinition, theme, nameTable,
                        step.getSpatialType(), modelDefinition.getCoordinateModel(),
                        crsSource, crsTheme, step.getLegendFileName());
                if (importSuccessful) {
                    updateStatus(0);
                    importButton.setEnabled(false);
                    // On success the search panel of the inventory panel is refreshed as well.
                    client.getInventarisatiePanel().getZoekPanel().refreshZoekPanel();
                } else {
                    updateStatus(1);
                    importButton.setEnabled(false);
                    String title = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.title", "Warning");
                    String text = Settings.getLanguage("inventarisatie_suite.procedure.theme.dialog.window.warning.objects.import.table",
                            "Error while importing the theme.");
                    MessageDialog.showWarningDialog(getComponent(), text, title);
                }
            } catch (Exception e) {
                // Exceptions from these steps, including one from a null theme name, are only
                // logged; the button and the status label keep their current state.
                Message.printError("AddImportStap", e, "Error while import file");
            }
        }
    }

    // 0 = success, 1 = failed, anything else clears the label
    private void updateStatus(int exitcode) {
        // Callers pass 0 after a successful import, 1 after a failed one and 2 when the step is
        // activated.
        if (exitcode == 0) {
            statusLabel.setText(Settings.getLanguage("inventarisatie_suite.step.success.label", "Successful operation"));
        } else if (exitcode == 1) {
            statusLabel.setText(Settings.getLanguage("inventarisatie_suite.step.not.success.label", "Operation not successful"));
        } else {
            statusLabel.setText("");
        }
    }

    /**
     * Keeps the selection fields in step with the combos. Swing sends a DESELECTED event for the
     * old item and a SELECTED event for the new one on each change, so ignoring the first handles
     * each change once, with the newly selected item.
     */
    @Override
    public final void itemStateChanged(ItemEvent event) {
        if (event.getStateChange() == ItemEvent.DESELECTED) {
            return;
        }
        if (event.getSource() == databaseCombo) {
            selectedDatabase = (String) event.getItem();
            Message.print("AddImportStap", "Database is : " + selectedDatabase);
        }
        if (event.getSource() == workspaceCombo) {
            // Workspace entries are ItemHolders. The default entry has a null object and maps back
            // to DEFAULT_WORKSPACE; any other entry maps to the workspace's name, while the combo
            // label shows its user name.
            ItemHolder holder = (ItemHolder) event.getItem();
            WorkspaceObject ws = (WorkspaceObject) holder.getObject();
            if (ws == null) {
                selectedWorkspace = AddStap.DEFAULT_WORKSPACE;
            } else {
                selectedWorkspace = ws.getName();
            }
            Message.print("AddImportStap", "Workspace is : " + selectedWorkspace);
        }
    }

    /**
     * Returns null until an import in this step succeeds, and null again once a new import attempt
     * starts.
     */
    public final String getNewTheme() {
        return newTheme;
    }
}
