package com.torvibex.app.torvibex.tool.create.database_connection;

import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.legend.DefaultLegends;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendFactory;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.legend.LegendStore;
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
 * DatabaseConnectionWizard
 */
public class DatabaseConnectionWizard implements ResourceStep.Listener, I_Wizard {
    /** Name of the class */
    private final String className = "DatabaseConnectionWizard";
    /** Internal name of this object */
    private static String internalName = "DatabaseConnectionWizard";
    /** Extension for the database file */
    public static String DATABASE_EXTENSION = "odb";
    /** Description of this file type to display in the file filter.*/
    public static String DATABASE_DESCRIPTION = "Orbit DataBase";
    /** OrbitClient object */
    private I_OrbitClient orbitClient;
    /** DataSetList object */
    private DataSetList dataSetList;
    /** UIFDesktop object */
    private UIFDesktop desktop;
    /** PropertiesAction */
    private ToolAction toolAction;
    /** WizardEventManager object */
    private WizardEventManager eventManager;
    /** WizardStepList object */
    private WizardStepList stepList;

    /** Parent window of the wizard */
    private Window parentWindow;

    /** The first panel of the wizard ie. resource selection/specification */
    private ResourceStep resourceStep;
    /** The second panel of the wizard ie. resource property configuration */
    private ConfigurationStep configurationStep;
    /** The last panel of the wizard where the user can save and open the properties window. */
    private FinishStep finishStep;

    /**
     * Create a DatabaseConnectionWizard
     * Constructor
     */
    public DatabaseConnectionWizard(I_OrbitClient orbitClient, DataSetList dataSetList, UIFDesktop desktop, ToolAction toolAction) {
        this.orbitClient = orbitClient;
        this.dataSetList = dataSetList;
        this.desktop = desktop;
        this.toolAction = toolAction;
        this.eventManager = new WizardEventManager();
        this.stepList = new WizardStepList(this);

        //Create the steps
        resourceStep = new ResourceStep(this, orbitClient, desktop);
        //Set Listener to ResourceStep
        resourceStep.addListener(this);
        // The configuration step is handed the resource step, so the resource step must be built
        // first.
        configurationStep = new ConfigurationStep(this, resourceStep);
        finishStep = new FinishStep(this, this, toolAction);

        //Add the steps to the WizardStepList
        stepList.clear();
        // The add order is the step order; index 0 must stay the resource step because start()
        // selects it.
        stepList.add(resourceStep);
        stepList.add(configurationStep);
        stepList.add(finishStep);
    }

    /**
     * Set the parent and create the dialog
     * @param parent Parent window
     */
    public void setParentComponent(Window parent) {
        // The parent is stored first because finish() also uses it as the owner of the save
        // dialog.
        parentWindow = parent;

        //Create the configuration step panel
        configurationStep.createWindow(parentWindow);
    }

    /**
     * Dispatch completed
     *
     * @param completed True if the resource step is completed
     */
    @Override
    public void dispatchCompleted(boolean completed) {
        // The resource step's completion drives the Finish button and the later steps together;
        // false makes the configuration and finish steps inaccessible.
        eventManager.fireCanFinish(completed);

        //Set the configuration and finish step enabled or not
        configurationStep.setAccessible(completed);
        finishStep.setAccessible(completed);
    }

    /**
     * Start the wizard
     */
    public void start() {
        //Clear the existing steps
        resourceStep.clearStep();
        // Every step is reset before the configuration change fires, so the wizard redraws from an
        // empty state.
        configurationStep.clearStep();
        finishStep.clearStep();
        //Fire the update
        getEventManager().fireStepConfigurationChange();

        //Enable the cancel button
        eventManager.fireCanCancel(true);

        //Select the first tab
        stepList.setStepIndex(0);
    }

    /**
     * Cancel the wizard
     */
    public void cancel() {
    }

    /**
     * Check the existing required attribute and return true if there is one otherwise return false
     *
     * @return True if there is an existing required attribute
     */
    public boolean checkExistingRequiredAttributes() {
        // A non-null name from existingRequiredAttributes means the user's list already holds a
        // required attribute. FinishStep uses the true result to keep Finish disabled.
        ArrayList attributes = configurationStep.getAttributeList();
        Message.print(className, "Number of attribute definitions = " + attributes.size());
        //Check if there is an existing required attribute
        String reqAtt = ResourceStep.existingRequiredAttributes(attributes);
        Message.print(className, "Existing required attribute? " + reqAtt);
        if (reqAtt != null) {
            Message.printError(className, "There is an existing required attribute = " + reqAtt);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Finish the wizard
     */
    public void finish() {
        // Everything from the save dialog through opening the dataset shares one try block. Any
        // exception ends in an error log and dialog, and the finally block always clears the busy
        // cursor.
        try {
            Message.print(className, "Start creating database resource connection");
            //Name of the table
            String tableName = resourceStep.getExistingTableName();
            Message.print(className, "Table name of the database resource connection is '"+ tableName + "'");
            //Get the last location from the FileSelection class
            File shapeFile;
            // The suggested file is the last folder plus the table name plus ".odb". For example,
            // "/data" and "roads" give "/data/roads.odb". With no last folder the suggestion is a
            // bare relative name.
            String lastFolder = FileSelection.getLastLocation();
            if (lastFolder != null) {
                shapeFile = new File(lastFolder + "/" + tableName + "." + DATABASE_EXTENSION);
            } else {
                shapeFile = new File(tableName + "." + DATABASE_EXTENSION);
            }

            //Open a dialog window to save the file
            //Set the window title
            String title = Settings.getLanguage("uif.database.connection.wizard.title", "Create new database resource connection");

            // Set the possible extensions with the descriptions
            String[] extensions = new String[1];
            String[] descriptions = new String[1];
            extensions[0] = DATABASE_EXTENSION;
            descriptions[0] = DATABASE_DESCRIPTION;
            //Select the file
            String newOdbFile = FileSelection.selectWriteFile(title, parentWindow, shapeFile.getPath(), extensions, descriptions);
            // A null result means no file was chosen, so no database, legend or descriptor is
            // created.
            if (newOdbFile != null) {
                Message.print(className, "Create odb file = " + newOdbFile);

                //Remember location from the FileSelection class
                File dir = new File(newOdbFile).getParentFile();
                // The chosen folder is stored so the next suggestion starts there.
                FileSelection.setLastLocation(dir);

                //Change the cursor
                CursorManager.setBusyCursor();

                //Get the name of the database from the resource step
                String saveDataBaseName = resourceStep.getDatabaseName();
                Message.print(className, "Database name = " + saveDataBaseName);

                //Open the database shared connection
                Message.print(className, "Connection = " + ConnectionManager.openShared(saveDataBaseName));

                //Get the generated attribute list from the configuration step panel
                ArrayList attributes = configurationStep.getAttributeList();
                Message.print(className, "Number of attribute definitions = " + attributes.size());

                //Add the default attribute
                attributes = ResourceStep.addRequiredAttributes(attributes);
                Message.print(className, "Full list = " + attributes.size());
                //Display the list
                for (int i = 0; i < attributes.size(); ++i) {
                    Message.print(className, "Attribute definition =" + attributes.get(i));
                }

                //Get the model definition from the resource step
                ModelDefinition modelDefinition = resourceStep.getModelDefinition(attributes);
                Message.print(className, "Model definition = " + modelDefinition);

                //Get the attribute lengths array
                int[] attributeColumnLengths = resourceStep.getAttributeColumnLengths(attributes);
                Message.print(className, "Attribute column lengths = " + attributeColumnLengths.length);

                //Get the object id column name from the resource step
                String objectIdColumnName = resourceStep.getObjectIdColumnName();
                Message.print(className, "Object ID column name = " + objectIdColumnName);

                //No primary key is set
                String primaryKey = null;
                // createTable receives no primary key; the object id column from the resource step
                // is passed separately.
                Message.print(className, "Primary key = " + primaryKey);

                //Get the spatial plugin type
                String spatialPluginType = resourceStep.getSpatialPluginType();
                Message.print(className, "Spatial plugin type = " + spatialPluginType);

                //Get the array of the spatial column names
                String[] spatialColumnNames = resourceStep.getSpatialColumnNames();
                Message.print(className, "Number of spatial column names = " + spatialColumnNames.length);
                for (int i = 0; i < spatialColumnNames.length; ++i) {
                    Message.print(className, "Spatial column name = " + spatialColumnNames[i]);
                }

                //The update mode is always full control
                String updateMode = "FULL_CONTROL";
                Message.print(className, "Update mode = " + updateMode);

                //Get the spatial database
                Message.print(className, "Open database");
                SpatialDatabase db = SpatialDatabase.openDatabase(saveDataBaseName);
                Message.print(className, "Spatial database = " + db);

                //Create the database
                Message.print(className, "Spatial table = " + SpatialTable.createTable(db, false, modelDefinition, attributeColumnLengths,
                                        tableName, objectIdColumnName, primaryKey, spatialPluginType, spatialColumnNames, updateMode));

                //Save the database configuration
                Message.print(className, "Save database configuration");
                // The configuration must be written to the chosen .odb path before the temporary
                // client below opens that same path.
                SpatialDatabase.saveDatabaseConfiguration(db, newOdbFile);
                Message.print(className, "Close database");
                SpatialDatabase.closeDatabase(db);

                //Open the client connection
                Message.print(className, "Create and open new temp client");
                // A separate client opens the new file so its dataset description can feed the
                // legend and the descriptor. It is closed only after the tool's own client has
                // opened the dataset by name.
                I_OrbitClient tempClient = OrbitClientFactory.create();
                tempClient.open();

                //Open the dataset
                Message.print(className, "Open new dataset");
                I_DataSet dataSet = tempClient.openDataSet(newOdbFile);

                //Get the legend information
                String legendSymbolPlugin = resourceStep.getSymbolName();
                Message.print(className, "Name symbol = " + legendSymbolPlugin);
                //Library name
                String legendSymbolPluginLibrary = resourceStep.getNameLibrary();
                Message.print(className, "Name library = " + legendSymbolPluginLibrary);
                String legendSymbolOutlineColor = resourceStep.getOutlineColor();
                Message.print(className, "Outline color = " + legendSymbolOutlineColor);
                String legendSymbolFillColor = resourceStep.getFillColor();
                Message.print(className, "Fill color = " + legendSymbolFillColor);
                //Create the default legend with the default information from the resource
                Message.print(className, "Creating legend file");
                // A non-null copied legend is only set on the dataset. On null, a model legend is
                // generated, set, and written next to the database with the extension swapped, for
                // example roads.odb to roads.olg.
                Legend defaultLegend = DefaultLegends.copyDefaultLegend(modelDefinition, null,
                                newOdbFile, legendSymbolPlugin, legendSymbolPluginLibrary, legendSymbolFillColor, legendSymbolOutlineColor);
                if(defaultLegend != null){
                    dataSet.setLegend(defaultLegend);
                } else {
                    //Create the legend file name, replace the extension to olg
                    String legendFile = Files.replaceExtension(newOdbFile, "olg");
                    //Create the default legend
                    defaultLegend = new Legend("Default Legend", false, new LegendSetup[0]);
                    defaultLegend.add(LegendFactory.createDefaultModelLegend(dataSet.getDataSetDescription(), modelDefinition));
                    // Set the new legend to the resource store
                    dataSet.setLegend(defaultLegend);
                    //Write the legend
                    Message.print(className, "Saving legend file '" + legendFile + "'");
                    LegendStore.writeLegend(legendFile, "Orbit Legend file", defaultLegend, false);
                }

                // Add CRS
                String crsDataSet = resourceStep.getCRSDataSet();
                Message.print(className, "Dataset CRS is = " + crsDataSet);
                // Without a CRS the descriptor is written unchanged. With one, the CRS must
                // resolve or the RuntimeException aborts into the catch below, leaving the .odb
                // and any legend file already written.
                if(crsDataSet != null) {
                    //Find the crs
                    CRS crs = CRSFactory.findCRS(crsDataSet);
                    if(crs != null) {
                        //Create the resource descriptor
                        String ordFile = Files.replaceExtension(newOdbFile, "ord");
                        //Write the information
                        Message.print(className, "Saving resource descriptor '" + ordFile + "'");
                        DataSetDescription description = dataSet.getDataSetDescription();
                        description.setCRS(crsDataSet);
                        ResourceDescriptor.writeFile(ordFile, description, new ModelDefinition[]{modelDefinition});
                    } else {
                        throw new RuntimeException(className + " : Can't find the crs");
                    }
                } else {
                    //Create the resource descriptor
                    String ordFile = Files.replaceExtension(newOdbFile, "ord");
                    //Write the information
                    Message.print(className, "Saving resource descriptor '" + ordFile + "'");
                    ResourceDescriptor.writeFile(ordFile, dataSet.getDataSetDescription(), new ModelDefinition[]{modelDefinition});
                }

                //Open the dataset in the orbit client of the tool
                Message.print(className, "Open dataset in orbit client");
                // The dataset is reopened by name in the tool's client, which is the one the
                // dataset list shows. The temporary client is closed afterwards.
                I_DataSet result = orbitClient.openDataSet(dataSet.getDataSetName());

                Message.print(className, "Close the temp client");
                tempClient.close();

                Message.print(className, "Fire change event");
                result.fireChangeEvent();

                Message.print(className, "Show dataset in datasetlist");
                I_DataSet resultDataset = result;
                // The item is selected and made visible only when the list exists and already
                // holds an item with that name; otherwise this step is skipped without error.
                if (dataSetList != null && resultDataset != null) {
                    String resultDatasetName = resultDataset.getDataSetName();
                    if (resultDatasetName != null) {
                        DataSetItem loadedItem = dataSetList.find(resultDatasetName);
                        if (loadedItem != null) {
                            Message.print(className, "DataSetItem '" + loadedItem.getDataSetName() + "' has found!");
                            dataSetList.setSelected(loadedItem);
                            loadedItem.setVisible(true);
                            dataSetList.refreshDisplay();
                        }
                    }
                }

                cancel();
            }
            Message.print(className, "Creating database resource connection is done");
            // Open the properties window if the checkbox 'Open Dataset properties...' is checked
            if (finishStep.isOpenPropertiesChecked()) {
                finishStep.getOpenPropertiesAction().doAction();
            }
        } catch (Exception e) {
            Message.printError(className, e, "Error while saving database resource connection.");
            MessageDialog.showErrorDialog("Error saving database resource connection.");
        } finally {
            // This also runs when the dialog was cancelled and the busy cursor was never set.
            CursorManager.clearBusyCursor();
        }
    }

    /**
     * Get the internal name of this wizard
     * @return internalName
     */
    public String getInternalName() {
        return internalName;
    }

    /**
     * Get the user name of this wizard
     * @return userName
     */
    public String getUserName() {
        return Settings.getLanguage("wizard.database.connection.username", "Create new vector database resource connection");
    }

    /**
     * Get the WizardStepList
     * @return stepList
     */
    @Override
    public WizardStepList getStepList() {
        return stepList;
    }

    /**
     * Get the component
     * @return component
     */
    public JComponent getComponent() {
        return WizardStyle.wizardPanel(this, false);
    }

    /**
     * Get the help component
     * @return null
     */
    public JComponent getHelpComponent() {
        return null;
    }

    /**
     * Get the event manager
     * @return eventManager
     */
    @Override
    public WizardEventManager getEventManager() {
        return eventManager;
    }
}
