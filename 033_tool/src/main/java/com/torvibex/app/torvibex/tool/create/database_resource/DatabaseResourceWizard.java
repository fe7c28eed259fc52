/*
 * Drives a three-step wizard (resource, configuration, finish) that creates a new spatial database
 * table and registers it as a dataset. The resource step reports completeness through
 * dispatchCompleted, which enables the later steps, and the finish step gates the Finish button
 * using checkExistingRequiredAttributes. The finish method asks for a target file, creates the
 * table and saves the database configuration. It then opens the result in a temporary client to
 * write the legend and resource descriptor. Finally it reopens the dataset in the main client and
 * selects it in the dataset list.
 */
package com.torvibex.app.torvibex.tool.create.database_resource;

import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.legend.DefaultLegends;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendFactory;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbitx.driver.spatialsql.SpatialDatabase;
import com.torvibex.orbitx.driver.spatialsql.SpatialTable;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.Files;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.connection.ConnectionManager;
import com.torvibex.tool.connection.DatabaseConnection;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.WizardEventManager;
import com.torvibex.tool.wizard2.WizardStepList;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * Database creation wizard.
 */
public class DatabaseResourceWizard  implements ResourceStep.Listener, I_Wizard{

    private final String logTag = "DatabaseResourceWizard";

    private static String internalName = "DatabaseResourceWizard";

    /**
     * Used both for the default file name and as the only filter offered in the save dialog.
     */
    public static String DATABASE_EXTENSION = "odb";
    public static String DATABASE_DESCRIPTION = "Orbit DataBase";

    private I_OrbitClient orbitClient;
    private DataSetList dataSetList;
    private UIFDesktop desktop;
    private ToolAction toolAction;
    private WizardEventManager eventManager;
    private WizardStepList stepList;
    private Window parentWindow;

    private ResourceStep resourceStep;
    private ConfigurationStep configurationStep;
    private FinishStep finishStep;

    public DatabaseResourceWizard(I_OrbitClient orbitClient,
            DataSetList datasetList, UIFDesktop desktop, ToolAction toolAction) {
        // Initialize data structures.
        this.orbitClient = orbitClient;
        this.dataSetList = datasetList;
        this.desktop = desktop;
        this.toolAction = toolAction;
        // The event manager and step list are created before the steps, because each step's
        // constructor receives this wizard and may use them.
        eventManager = new WizardEventManager();
        stepList = new WizardStepList(this);
        // Resource step.
        resourceStep = new ResourceStep(this, orbitClient, desktop);
        // Registering as listener makes the resource step's completeness reach dispatchCompleted.
        resourceStep.addListener(this);
        configurationStep = new ConfigurationStep(this, resourceStep);
        // The finish step gets this object twice: once as the concrete wizard, for the attribute
        // check, and once as the generic wizard.
        finishStep = new FinishStep(this, this, toolAction);
        // Configure the step list.
        stepList.clear();
        stepList.add(resourceStep);
        stepList.add(configurationStep);
        stepList.add(finishStep);
    }

    /**
     * The wizard needs a parent component as it opens some windows for its sub
     * steps; this parent component must be set before launching the wizard.
     *
     * @param parent The parent component.
     */
    public void setParentComponent(Window parent) {
        this.parentWindow = parent;
        // Set the parent of the attribute editor.
        configurationStep.createWindow(parentWindow);
    }

    /**
     * This method is called by a sub step to set an indicator if the wizard can be
     * finished or not.
     *
     * @param canFinish True if the user can finish.
     */
    @Override
    public void dispatchCompleted(boolean canFinish) {
        // Finishing, and reaching the two later steps, are all switched together by the resource
        // step's state.
        this.eventManager.fireCanFinish(canFinish);
        this.configurationStep.setAccessible(canFinish);
        this.finishStep.setAccessible(canFinish);
    }

    /**
     * Start the wizard.
     */
    public void start() {
        // Clear the step.
        resourceStep.clearStep();
        // Both calls touch Swing components created in each step's getComponent, so the wizard
        // panel must be built before start runs.
        configurationStep.clearStep();
        finishStep.clearStep();
        getEventManager().fireStepConfigurationChange();
        // Initialize wizard steps.
        eventManager.fireCanCancel(true);
        // Always restarts from the resource step.
        stepList.setStepIndex(0);
    }

    /**
     * Cancel the step.
     */
    public void cancel() {
    }

    /**
     * Check if there exists any attributes whose name matches the required
     * attributes.
     *
     * @return True if there exists at least one; false otherwise.
     */
    public boolean checkExistingRequiredAttributes() {
        ArrayList<AttributeDefinition> attributes = configurationStep
                .getAttributeList();
        Message.print(logTag, "Number of attribute definitions = "
                + attributes.size());

        // Returns the name of the first clashing attribute, or null when none of the user's
        // attribute names collides with a required one.
        String existing = ResourceStep
                .existingRequiredAttributes(attributes);
        Message.print(logTag, "Existing required attribute? " + existing);
        if (existing != null) {
            Message.printError(logTag, "There is an existing required attribute = "
                    + existing);
            // A clash returns true, and FinishStep.activatedStep then disables Finish.
            return true;
        }
        return false;
    }

    /**
     * Finish the wizard.
     */
    public void finish() {
        // Any exception in the whole sequence, including the unknown-CRS error below, ends in the
        // catch block. The user sees an error dialog and the busy cursor is cleared.
        try {
            Message.print(logTag, "Start creating database resource");

            // There is nothing to be created for a GPX dataset or symbols dataset.
            if (!resourceStep.isGPXDataSetSelected()
                    && !resourceStep.isSymbolsDataSetSelected()) {

                // Get configuration data
                String resourceName = resourceStep.getName();
                Message.print(logTag, "New name of the database resource is '"
                        + resourceName + "'");

                // Get file name
                String defaultPath = null;
                // The last folder used in a file dialog seeds the suggestion. For example, "/data"
                // with resource name "roads" gives "/data/roads.odb". With no stored folder the
                // result is the bare "roads.odb".
                String originalName = FileSelection.getLastLocation();
                if (originalName != null) {
                    defaultPath = originalName + "/" + resourceName + "."
                            + DATABASE_EXTENSION;
                } else {
                    defaultPath = resourceName + "." + DATABASE_EXTENSION;
                }
                File defaultFile = new File(defaultPath);

                String title = Settings.getLanguage(
                        "uif.databaseresource.wizard.title",
                        "Create new database resource");
                String[] extensions = { DATABASE_EXTENSION };
                String[] extDes = { DATABASE_DESCRIPTION };

                String filePath = FileSelection.selectWriteFile(title,
                        parentWindow, defaultFile.getPath(), extensions, extDes);
                // A null path means the user cancelled the dialog, and then nothing is created.
                if (filePath != null) {
                    Message.print(logTag, "Create odb file = " + filePath);
                    // The chosen folder becomes the default for the next file dialog.
                    FileSelection.setLastLocation(new File(filePath).getParentFile());
                    CursorManager.setBusyCursor();

                    // Open a shared connection to the database.
                    String databaseName = resourceStep.getDatabaseName();
                    Message.print(logTag, "Database name = " + databaseName);
                    DatabaseConnection connection = ConnectionManager.openShared(
                            databaseName);
                    Message.print(logTag, "Connection = " + connection);

                    // Create input table name.
                    String tableName = ResourceStep.getTableName(resourceName);
                    Message.print(logTag, "Table name = " + tableName);
                    Message.print(logTag, "Table exists = " + ConnectionManager.tableExists(connection, tableName));

                    // Get the attribute definitions.
                    ArrayList<AttributeDefinition> attributes = configurationStep
                            .getAttributeList();
                    Message.print(logTag, "Number of attribute definitions = " + attributes.size());

                    // Add required attributes.
                    ArrayList<AttributeDefinition> fullList = ResourceStep
                            .addRequiredAttributes(attributes);
                    Message.print(logTag, "Full list = " + fullList.size());
                    for (int i = 0; i < fullList.size(); i ++) {
                        Message.print(logTag, "Attribute definition =" + fullList.get(i));
                    }

                    // Get model definition (i.e., model columns, spatial columns).
                    ModelDefinition modelDefinition = resourceStep
                            .getModelDefinition(fullList);
                    Message.print(logTag, "Model definition = " + modelDefinition);

                    // Get attribute column lengths.
                    int[] attributeColumnLengths = resourceStep
                            .getAttributeColumnLengths(fullList);
                    Message.print(logTag, "Attribute column lengths = " + attributeColumnLengths.length);

                    // Get object ID column name.
                    String objectIdColumnName = resourceStep.getObjectIdColumnName();
                    Message.print(logTag, "Object ID column name = " + objectIdColumnName);

                    // Get primary key.
                    String primaryKey = null;
                    Message.print(logTag, "Primary key = " + primaryKey);

                    // Get database type.
                    String databaseType = resourceStep.getSpatialPluginType();
                    Message.print(logTag, "Spatial plugin type = " + databaseType);

                    // Get spatial column names.
                    String[] spatialColumnNames = resourceStep
                            .getSpatialColumnNames();
                    Message.print(logTag, "Number of spatial column names = " + spatialColumnNames.length);
                    for (int i = 0; i < spatialColumnNames.length; i ++) {
                        Message.print(logTag, "Spatial column name = " + spatialColumnNames[i]);
                    }

                    // Get update mode.
                    String updateMode = "FULL_CONTROL";
                    Message.print(logTag, "Update mode = " + updateMode);

                    /*
                     * Create database and the table.
                     */
                    Message.print(logTag, "Open database");
                    SpatialDatabase database = SpatialDatabase.openDatabase(databaseName);
                    Message.print(logTag, "Spatial database = " + database);
                    // Column definitions, lengths, key, plugin type and spatial columns all come
                    // from the values gathered above.
                    SpatialTable table = SpatialTable.createTable(database, true,
                            modelDefinition, attributeColumnLengths, tableName,
                            objectIdColumnName, primaryKey, databaseType,
                            spatialColumnNames, updateMode);
                    Message.print(logTag, "Spatial table = " + table);

                    // Save database configuration if any.
                    Message.print(logTag, "Save database configuration");
                    // The configuration is written to the chosen .odb path, and the temporary
                    // client below opens the dataset from that path.
                    SpatialDatabase.saveDatabaseConfiguration(database, filePath);
                    Message.print(logTag, "Close database");
                    // The database is closed before the temporary client opens the new file.
                    SpatialDatabase.closeDatabase(database);

                    /*
                     * Create an independent client and open the data set.
                     */
                    Message.print(logTag, "Create and open new temp client");
                    // A separate client is used to write the legend and descriptor. The main
                    // client opens the dataset only afterwards, by name.
                    I_OrbitClient tempClient = OrbitClientFactory.create();
                    tempClient.open();
                    Message.print(logTag, "Open new dataset");
                    I_DataSet tempDataSet = tempClient.openDataSet(filePath);
                    // Create and save default legend
                    String symbolName = resourceStep.getSymbolName();
                    Message.print(logTag, "Name symbol = " + symbolName);
                    String nameLibrary = resourceStep.getNameLibrary();
                    Message.print(logTag, "Name library = " + nameLibrary);
                    String outlineColor = resourceStep.getOutlineColor();
                    Message.print(logTag, "Outline color = " + outlineColor);
                    String fillColor = resourceStep.getFillColor();
                    Message.print(logTag, "Fill color = " + fillColor);
                    Message.print(logTag, "Creating legend file");
                    String internalName = null;
                    // The local internalName is null here and shadows the static field of the same
                    // name.
                    Legend defaultLegend = DefaultLegends.copyDefaultLegend(
                            modelDefinition,  internalName, filePath, symbolName,
                            nameLibrary, fillColor, outlineColor);
                    // Without a copied default legend, build and save a default model legend.
                    if (defaultLegend != null) {
                        tempDataSet.setLegend(defaultLegend);
                    } else {
                        // The fallback legend is saved to a file derived from the dataset path
                        // with the olg extension, next to the dataset.
                        String olgFileName = Files.replaceExtension(filePath, "olg");
                        defaultLegend = new Legend("Default Legend", false,
                                new LegendSetup[0]);
                        defaultLegend.add(LegendFactory.createDefaultModelLegend(
                                tempDataSet.getDataSetDescription(), modelDefinition));
                        tempDataSet.setLegend(defaultLegend);
                        Message.print(logTag, "Saving legend file '" + olgFileName + "'");
                        LegendStore.writeLegend(olgFileName, "Orbit Legend file", defaultLegend, false);
                    }

                    // Store the coordinate reference system (CRS) if any.
                    String crs = resourceStep.getCRSDataSet();
                    Message.print(logTag, "Dataset CRS is = " + crs);
                    if (crs != null) {
                        // A CRS string unknown to CRSFactory aborts the rest of the creation
                        // through the catch block. The dataset and configuration written above
                        // stay on disk.
                        if (CRSFactory.findCRS(crs) == null) {
                            throw new RuntimeException("DatabaseResourceWizard : Can't find the crs");
                        }
                        // Both branches write the descriptor to the dataset path with the ord
                        // extension. Only this branch also sets the CRS.
                        String orcFileName = Files.replaceExtension(filePath, "ord");
                        Message.print(logTag, "Saving resource descriptor '" + orcFileName
                                + "'");
                        DataSetDescription dataSetDescription = tempDataSet.getDataSetDescription();
                        dataSetDescription.setCRS(crs);
                        String userName = resourceStep.getDisplayName();
                        // A blank or whitespace-only display name leaves the descriptor's own user
                        // name unchanged.
                        if (userName.trim().length() != 0) {
                            dataSetDescription.setUserName(userName);
                        }
                        String dataType = resourceStep.getDataType();
                        // A null data type leaves the descriptor's data type as it is.
                        if (dataType != null) {
                            dataSetDescription.setDataType(dataType);
                        }
                        ResourceDescriptor.writeFile(orcFileName, dataSetDescription,
                                new ModelDefinition[] { modelDefinition });
                    } else {
                        String orcFileName = Files.replaceExtension(filePath, "ord");
                        Message.print(logTag, "Saving resource descriptor '" + orcFileName
                                + "'");
                        DataSetDescription dataSetDescription = tempDataSet.getDataSetDescription();
                        String userName = resourceStep.getDisplayName();
                        if (userName.trim().length() != 0) {
                            dataSetDescription.setUserName(userName);
                        }
                        String dataType = resourceStep.getDataType();
                        if (dataType != null) {
                            dataSetDescription.setDataType(dataType);
                        }
                        ResourceDescriptor.writeFile(orcFileName, dataSetDescription,
                                new ModelDefinition[] { modelDefinition });
                    }
                    /*
                     * Add data set to the orbit client set and close the temp client
                     */
                    Message.print(logTag, "Open dataset in orbit client");
                    // The main client opens the dataset before the temporary client is closed.
                    I_DataSet dataSet = orbitClient.openDataSet(tempDataSet.getDataSetName());
                    Message.print(logTag, "Close the temp client");
                    tempClient.close();
                    /*
                     * Fire a change event.
                     */
                    Message.print(logTag, "Fire change event");
                    dataSet.fireChangeEvent();
                    /*
                     * Show the new data set in the data set list.
                     */
                    Message.print(logTag, "Show dataset in datasetlist");
                    // Selecting the new item only works if the list already holds an entry with
                    // this dataset name. Otherwise nothing changes.
                    showDataSet(dataSet);
                    cancel();
                }
            }
            // Reached whether or not a file was written: for GPX or symbols datasets, or after a
            // cancelled dialog, the properties action can still run.
            Message.print(logTag, "Creating database resource is done");
            if(finishStep.isOpenPropertiesChecked()) {
                finishStep.getOpenPropertiesAction().doAction();
            }
        } catch (Exception e) {
            Message.printError(logTag, e, "Error while saving database resource.");
            MessageDialog.showErrorDialog("Error saving database resource.");
        } finally {
            // Clears the busy cursor on every path, including the ones where it was never set.
            CursorManager.clearBusyCursor();
        }
    }

    /**
     * Make the newly loaded data set visible.
     *
     * @param dataSet Orbit data set.
     */
    private void showDataSet(I_DataSet dataSet) {
        // Get the dataset list and update visibility.
        if (dataSetList != null && dataSet != null) {
            String dataSetName = dataSet.getDataSetName();
            if (dataSetName != null && dataSetName != null) {
                // A name the list does not know is silently ignored.
                DataSetItem datasetItem = dataSetList.find(dataSetName);
                if (datasetItem != null) {
                    Message.print(logTag, "DataSetItem '" + datasetItem.getDataSetName()
                            + "' has found!");
                    dataSetList.setSelected(datasetItem);
                    datasetItem.setVisible(true);
                    // The item is selected and made visible before the list redraws, so the
                    // display shows both changes.
                    dataSetList.refreshDisplay();
                }
            }
        }
    }

    @Override
    public String getInternalName() {
        return internalName;
    }

    @Override
    public String getUserName() {
        return Settings.getLanguage("wizard.database.resource.username", "Create new vector database resource");
    }

    @Override
    public WizardStepList getStepList() {
        return stepList;
    }

    @Override
    public JComponent getComponent() {
        // The false argument to wizardPanel is passed through as is.
        return WizardStyle.wizardPanel(this, false);
    }

    @Override
    public JComponent getHelpComponent() {
        return null;
    }

    @Override
    public WizardEventManager getEventManager() {
        return eventManager;
    }
}
