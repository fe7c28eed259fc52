package com.torvibex.orbitx.uif.datasetproperties.create;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.legend.DefaultLegends;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendFactory;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.symbol.SymbolLibrary;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbitx.driver.gpx.GPXDriver;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.Files;
import com.torvibex.tool.action.ToolAction;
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
import java.util.Iterator;

import javax.swing.JComponent;

/**
 * This wizard has three steps: dataset, attribute list and finish. It listens to the dataset step
 * so the later two steps unlock only once that step is complete.
 */
public class CreateWizard implements DataSetStep.Listener, I_Wizard {

    /**
     * the internal name of the create data set wizard.
     */
    private static String internalName = "CreateWizard";

    /**
     * the title of the create data set wizard, used for the file selection dialog.
     */
    private static String title = Settings.getLanguage("wizard.datasetcreation.title", "Create new dataset");

    /**
     * the event manager of the wizard.
     */
    private WizardEventManager eventManager;

    /**
     * the list of steps for the wizard.
     */
    private WizardStepList stepList;

    /**
     * the dataset creation step of the wizard.
     */
    private DataSetStep dataSetStep;

    /**
     * the attribute definition step of the wizard.
     */
    private MakeAttributeListStep makeAttributeListStep;

    /**
     * the finish step of the wizard.
     */
    private FinishStep finishStep;

    /**
     * the client used to create the data set.
     */
    private I_OrbitClient client;

    /**
     * the torvibex (dataset list) data set list component.
     */
    private DataSetList dataSetList;

    /**
     * the desktop of TorviBex application.
     */
    private UIFDesktop desktop;

    /**
     * the finish action.
     */
    private ToolAction toolAction;

    /**
     * The parent window used for all dialog boxes.
     */
    private Window parentWindow;

    /**
     * CreateWizard default constructor.
     *
     * @param client OrbitClient used to create the data set
     * @param dataSetList DataSetList to view the created dataset
     * @param desktop Orbit desktop
     * @param actionFinish Action to perform after the wizard
     */
    public CreateWizard(I_OrbitClient client, DataSetList dataSetList, UIFDesktop desktop,
                        ToolAction actionFinish) {
        super();

        this.client = client;
        this.dataSetList = dataSetList;
        this.desktop = desktop;
        this.toolAction = actionFinish;

        eventManager = new WizardEventManager();
        stepList = new WizardStepList(this);

        // Dataset creation step
        dataSetStep = new DataSetStep(this, client, this.desktop);
        // the completion state of the dataset step decides whether the next steps
        // are accessible
        this.dataSetStep.addListener(this);

        // The attribute step reads its context from the dataset step, so the dataset step must
        // exist first.
        makeAttributeListStep = new MakeAttributeListStep(this, this.dataSetStep);

        finishStep = new FinishStep(this, this.toolAction);

        // Register steps to step list
        this.stepList.clear();
        // The order of these add calls is the wizard's step order. start() returns to index 0,
        // which is the dataset step.
        this.stepList.add(this.dataSetStep);
        this.stepList.add(this.makeAttributeListStep);
        this.stepList.add(this.finishStep);

    }

    /**
     * This must be called before finish(), because the file chooser uses parentWindow as its
     * owner.
     */
    public void setParentComponent(Window parentWindow) {
        this.parentWindow = parentWindow;

        // pass the parent component to sub components in the steps that need it
        this.makeAttributeListStep.createWindow(this.parentWindow);
    }

    /**
     * An event the step has been completed
     */
    public void dispatchCompleted(boolean completed) {
        // Both later steps lock and unlock together. FinishStep also marks itself completed
        // whenever it becomes accessible.
        makeAttributeListStep.setAccessible(completed);
        finishStep.setAccessible(completed);
    }

    /**
     * Called when the wizard start
     */
    public void start() {
        // FinishStep.clearStep uses the check box that its getComponent creates, so the finish
        // panel must be built before start runs.
        this.dataSetStep.clearStep();
        this.makeAttributeListStep.clearStep();
        this.finishStep.clearStep();
        // The configuration change fires after every step is cleared, so the panel redraws from
        // the reset state.
        getEventManager().fireStepConfigurationChange();

        this.eventManager.fireCanCancel(true);
        this.stepList.setStepIndex(0);
    }

    /**
     * Called when the wizard is cancel
     */
    public void cancel() {
        // none to do here
    }

    /**
     * Selects on the dataset list the dataset item the corresponding to the
     * specified dataset.
     *
     * @param dataSetList dataset list
     * @param dataSet dataset instance
     */
    private static void selectDataSetItem(DataSetList dataSetList, I_DataSet dataSet) {
        // A missing list, dataset or name, or a name with no matching item, ends the method
        // silently and leaves the selection unchanged.
        if (dataSetList == null) {
            return;
        }
        if (dataSet == null) {
            return;
        }
        String name = dataSet.getDataSetName();
        if (name == null) {
            return;
        }

        DataSetItem item = dataSetList.find(name);

        if (item == null) {
            return;
        }

        Message.print(internalName, "DataSetItem '" + item.getDataSetName() + "' has found!");
        // The item is selected and made visible first, then the list is refreshed so one repaint
        // shows both changes.
        dataSetList.setSelected(item);
        item.setVisible(true);
        dataSetList.refreshDisplay();
    }

    /**
     * Create a file that can be modified by the file chooser and then saved.
     *
     * @param name file name without extension
     * @param ext resource file extension
     * @return The newly created file
     */
    private static File createFile(String name, String ext) {
        String url;
        // Only a File object is built here, as the path proposed to the chooser; nothing is
        // created on disk. For example, last location "/data", name "roads" and extension "ovf"
        // give "/data/roads.ovf". Without a last location the result is the relative "roads.ovf".
        String lastLocation = FileSelection.getLastLocation();

        if (lastLocation != null) {
            url = lastLocation + "/" + name + "." + ext;
        } else {
            url = name + "." + ext;
        }
        return new File(url);
    }

    /**
     * Save a legend for the data set .
     *
     * @param url File url of the dataset
     * @param dataSet dataset instance
     * @param legend legend to save
     * @throws Exception if file access error occurs
     */
    private static void saveLegend(String url, I_DataSet dataSet, Legend legend) throws Exception {
        // A null legend sets nothing on the dataset and writes no legend file.
        if (legend == null) {
            return;
        }

        // This local title hides the static wizard title inside this method.
        String title = "Orbit Legend file";

        Message.print(internalName, "Set legend file");
        // The legend is set on the dataset before its file is written.
        dataSet.setLegend(legend);

        url = Files.replaceExtension(url, "olg");

        // save the legend file
        Message.print(internalName, "Saving legend file '" + url + "'");
        LegendStore.writeLegend(url, title, legend, false);
    }

    /**
     * Writing a resource descriptor file.
     *
     * @param url File url of the dataset
     * @param dataSet dataset instance
     * @param CRSName associated CRS name
     * @param userName dataset user name
     * @param dataType desired data type of the table for a tablular data set
     * @throws Exception if file access error occurs
     */
    private static void writeResourceDescriptor(String url, I_DataSet dataSet, String CRSName, String userName, String dataType) throws Exception {
        Message.print(internalName, "CRS is '" + CRSName + "'");

        // get resource descriptor file name
        url = Files.replaceExtension(url, "ord");

        // save the resource descriptor
        Message.print(internalName, "Saving resource descriptor '" + url + "'");
        DataSetDescription description = dataSet.getDataSetDescription();
        if (CRSName != null) {
            description.setCRS(CRSName);
        }
        // userName must not be null, because trim() would throw. A blank name leaves the
        // description's user name unchanged, as a null CRS name or data type does for those
        // fields.
        if (userName.trim().length() != 0) {
            description.setUserName(userName);
        }
        if (dataType != null) {
            description.setDataType(dataType);
        }

        // The descriptor is written only after the description fields are updated, so the file
        // carries the new values.
        ResourceDescriptor.writeFile(url, description, dataSet.getModelDefinitions());


    }

    /**
     * Performs the create the dataset.
     */
    public void finish() {
        // The branch is chosen by dataset kind: GPX, symbol collection, or ovf, shp or oxf. Each
        // branch creates nothing when the chooser returns null.
        try {
            // create GPX resource code
            if (dataSetStep.isGPXDataSetSelected()) {
                // Visualize the FileChooser and retrieve the name of the selected file
                File fileCreated = createFile(dataSetStep.getName(), "gpx");
                String[] Extensions = {"gpx"};
                String url = FileSelection.selectWriteDataset(CreateWizard.title, this.parentWindow, fileCreated.getPath(), Extensions, null, false);
                // If the user has selected a file, creates and saves the dataset
                if (url != null) {
                    Message.print(internalName, "Creating GPX file : " + url);
                    // Remembering the chosen folder makes the next createFile propose the same
                    // directory.
                    FileSelection.setLastLocation(new File(url).getParentFile());
                    CursorManager.setBusyCursor();

                    // open a separate client to write the new dataset
                    I_OrbitClient client = OrbitClientFactory.create();
                    // A separate client writes the new file. The wizard's own client then reopens
                    // the file by name so the workspace can show it.
                    client.open();
                    // Open data set instance
                    I_DataSet ds = client.openDataSet(url);

                    // Set models
                    ds.setModels(GPXDriver.getModels(), true);

                    // save the legend
                    saveLegend(url, ds, GPXDriver.getLegend());

                    // save the resource descriptor
                    writeResourceDescriptor(url, ds, "4326", dataSetStep.getDisplayName(), null);

                    // The dataset is reopened through the wizard's client before the writing
                    // client is closed.
                    I_DataSet ds2 = this.client.openDataSet(ds.getDataSetName());

                    // close the client
                    client.close();
                    // update the Workspace to display the new created data set
                    ds2.fireChangeEvent();
                    selectDataSetItem(dataSetList, ds2);
                    cancel();

                }
            } // create symbols collection resource code
            else if (dataSetStep.isSymbolsDataSetSelected()) {
                // build the default file proposed to the file chooser
                File fileCreated = createFile(dataSetStep.getName(), "ovf");
                String[] Extensions = {"ovf"};
                String url = FileSelection.selectWriteDataset(CreateWizard.title, this.parentWindow, fileCreated.getPath(), Extensions, null, false);
                if (url != null) {
                    Message.print(internalName, "Creating file : " + url);
                    FileSelection.setLastLocation(new File(url).getParentFile());
                    // A null CRS name is allowed and means no CRS is written to the descriptor.
                    String CRSName = dataSetStep.getCRSDataSet();
                    CoordinateModel coordinateModel = dataSetStep.getCoordinateModel();
                    // These checks run before any client is opened or the busy cursor is set. A
                    // failure goes straight to the error dialog and writes nothing.
                    if (coordinateModel == null) {
                        throw new RuntimeException("CreateWizard : Unable to get coordinate model");
                    }
                    int objectInterpretation = dataSetStep.getObjectInterpretation();
                    // A negative value means nothing usable was chosen in the dataset step.
                    if (objectInterpretation < 0) {
                        throw new RuntimeException("CreateWizard : Unable to get object interpretation");
                    }
                    int objectType = dataSetStep.getObjectType(objectInterpretation);
                    if (objectType < 0) {
                        throw new RuntimeException("CreateWizard : Unable to get object type");
                    }
                    SymbolLibrary nameLibrary = dataSetStep.getSymbolLibrary();
                    if (nameLibrary == null) {
                        throw new RuntimeException("CreateWizard : Unable to get symbol library");
                    }
                    Message.print(internalName, "Name symbol library : " + nameLibrary.getName());

                    // Set a busy cursor.
                    CursorManager.setBusyCursor();

                    // Create the default attribute set
                    AttributeSetDefinition attributeSetDefinition = new AttributeSetDefinition(
                            AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");

                    attributeSetDefinition.setShouldHaveAttributeSets(true);
                    // Attributes are added in list order. An empty list produces an attribute set
                    // with no attributes.
                    ArrayList<AttributeDefinition> attributes = makeAttributeListStep.getAttributeList();
                    Message.print(internalName, "Number of attributes : " + attributes.size());

                    Iterator<AttributeDefinition> it = attributes.iterator();
                    while (it.hasNext()) {
                        AttributeDefinition att = it.next();
                        attributeSetDefinition.add(att);
                    }

                    // Create the model
                    ModelDefinition modelDefinition = new ModelDefinition(1L, "Model", coordinateModel, objectType, objectInterpretation);
                    modelDefinition.addAttributeSet(attributeSetDefinition);

                    // open a separate client to write the new dataset
                    I_OrbitClient client = OrbitClientFactory.create();
                    client.open();

                    // Open data set instance
                    I_DataSet ds = client.openDataSet(url);

                    // Set models
                    Model[] models = new Model[1];
                    // The dataset gets exactly one model, built from the definition with id 1.
                    models[0] = Model.create(modelDefinition);
                    ds.setModels(models, true);

                    // Create the default legend to build the Legend file
                    Message.print(internalName, "Creating legend");
                    // The symbol branch always builds a fresh default legend, sets it on the
                    // dataset, and later writes it through saveLegend.
                    Legend legend = new Legend("Default Legend", false, new LegendSetup[0]);
                    legend.add(LegendSetup.createDefault(ds.getDataSetDescription(), modelDefinition));
                    ds.setLegend(legend);

                    // prepare the symbols of the library for the dataset
                    SymbolPreparation.prepare(desktop.getDataSetEditor(), nameLibrary, ds, modelDefinition, attributeSetDefinition, "UNSCALED", "POINT", "DEG");

                    // The dataset is saved before the legend and descriptor files are written.
                    ds.save();

                    Message.print(internalName, "Creating legend file");
                    // save the legend file
                    saveLegend(url, ds, legend);

                    Message.print(internalName, "CRS is '" + CRSName + "'");
                    if (CRSName != null) {
                        // The CRS name is resolved only after the save and legend steps. An
                        // unknown name throws with the dataset and legend files already written
                        // but no resource descriptor.
                        CRS crs = CRSFactory.findCRS(CRSName);
                        if (crs == null) {
                            throw new RuntimeException("CreateWizard : Can't find the crs");
                        } else {
                            // save the resource descriptor
                            writeResourceDescriptor(url, ds, CRSName, dataSetStep.getDisplayName(), null);
                        }
                    } else {
                        // save the resource descriptor
                        writeResourceDescriptor(url, ds, null, dataSetStep.getDisplayName(), null);
                    }

                    I_DataSet ds2 = this.client.openDataSet(ds.getDataSetName());

                    // close the client
                    client.close();
                    // update the Workspace to display the new created data set
                    ds2.fireChangeEvent();
                    selectDataSetItem(dataSetList, ds2);
                    cancel();
                }

            } // create ovf, shp or oxf resource
            else {
                // build the default file proposed to the file chooser
                File fileCreated = createFile(dataSetStep.getName(), "ovf");
                String[] Extensions = {"ovf", "shp", "oxf"};
                String url = FileSelection.selectWriteDataset(CreateWizard.title, this.parentWindow, fileCreated.getPath(), Extensions, null, false);
                if (url != null) {
                    Message.print(internalName, "Creating file : " + url);
                    FileSelection.setLastLocation(new File(url).getParentFile());
                    String CRSName = dataSetStep.getCRSDataSet();
                    CoordinateModel coordinateModel = dataSetStep.getCoordinateModel();
                    if (coordinateModel == null) {
                        throw new RuntimeException("CreateWizard : Unable to get coordinate model");
                    }
                    int objectInterpretation = dataSetStep.getObjectInterpretation();
                    if (objectInterpretation < 0) {
                        throw new RuntimeException("CreateWizard : Unable to get object interpretation");
                    }
                    int objectType = dataSetStep.getObjectType(objectInterpretation);
                    if (objectType < 0) {
                        throw new RuntimeException("CreateWizard : Unable to get object type");
                    }
                    // The symbol, library and colour values are only logged and passed to
                    // copyDefaultLegend; none of them is checked for null.
                    String nameSymbol = dataSetStep.getSymbolName();
                    Message.print(internalName, "Name symbol : " + nameSymbol);
                    String nameLibrary = dataSetStep.getNameLibrary();
                    Message.print(internalName, "Name library : " + nameLibrary);
                    String outlineColor = dataSetStep.getOutlineColor();
                    Message.print(internalName, "Outline Color : " + outlineColor);
                    String fillColor = dataSetStep.getFillColor();
                    Message.print(internalName, "Fill Color : " + fillColor);

                    // Set a busy cursor.
                    CursorManager.setBusyCursor();

                    // Create the default attribute set
                    AttributeSetDefinition attributeSetDefinition = new AttributeSetDefinition(
                            AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");

                    attributeSetDefinition.setShouldHaveAttributeSets(true);
                    ArrayList<AttributeDefinition> attributes = makeAttributeListStep.getAttributeList();
                    Message.print(internalName, "Number of attributes : " + attributes.size());

                    Iterator<AttributeDefinition> it = attributes.iterator();
                    while (it.hasNext()) {
                        AttributeDefinition att = it.next();
                        attributeSetDefinition.add(att);
                    }

                    // Create the model
                    ModelDefinition modelDefinition = new ModelDefinition(1L, "Model", coordinateModel, objectType, objectInterpretation);
                    modelDefinition.addAttributeSet(attributeSetDefinition);

                    // open a separate client to write the new dataset
                    I_OrbitClient client = OrbitClientFactory.create();
                    client.open();

                    // Open data set instance
                    I_DataSet ds = client.openDataSet(url);

                    // Set models
                    Model[] models = new Model[1];
                    models[0] = Model.create(modelDefinition);
                    ds.setModels(models, true);

                    // Register a legend for the data set on the file system
                    Message.print(internalName, "Creating legend file");

                    // Create the default legend to build the Legend file
                    Legend legend = DefaultLegends.copyDefaultLegend(modelDefinition, null, url, nameSymbol, nameLibrary,
                            fillColor, outlineColor);

                    // A legend from copyDefaultLegend is only set on the dataset. Only the
                    // fallback default legend is written here through saveLegend.
                    if (legend != null) {
                        ds.setLegend(legend);
                    } else {
                        legend = new Legend("Default Legend", false, new LegendSetup[0]);
                        legend.add(LegendFactory.createDefaultModelLegend(ds.getDataSetDescription(), modelDefinition));
                        saveLegend(url, ds, legend);
                    }

                    Message.print(internalName, "CRS is '" + CRSName + "'");
                    if (CRSName != null) {
                        CRS crs = CRSFactory.findCRS(CRSName);
                        if (crs == null) {
                            throw new RuntimeException("CreateWizard : Can't find the crs");
                        } else {
                            // save the resource descriptor
                            writeResourceDescriptor(url, ds, CRSName, dataSetStep.getDisplayName(), dataSetStep.getDataType());
                        }
                    } else {
                        // save the resource descriptor
                        writeResourceDescriptor(url, ds, null, dataSetStep.getDisplayName(), dataSetStep.getDataType());
                    }

                    I_DataSet ds2 = this.client.openDataSet(ds.getDataSetName());

                    // close the client
                    client.close();
                    // update the Workspace to display the new created data set
                    ds2.fireChangeEvent();
                    selectDataSetItem(dataSetList, ds2);
                    cancel();
                }
            }

            // check to open up the properties after the save
            if (finishStep.isOpenPropertiesChecked()) {
                // This check runs after whichever branch was taken, including when the chooser was
                // cancelled and nothing was created.
                finishStep.getOpenPropertiesAction().doAction();
            }

        } catch (Exception ex) {
            // an error occurs when creating the dataset
            // display a message to inform the user
            Message.printError(internalName, ex, "Error while saving dataset.");
            // Every exception ends here, including the RuntimeExceptions thrown by the checks
            // above, and is both logged and shown to the user.
            MessageDialog.showErrorDialog("Error saving dataset.");
        } finally {
            // The busy cursor is cleared on every path, including paths that never set it.
            CursorManager.clearBusyCursor();
        }
    }

    /**
     * Return the internal name of the wizard.
     *
     * @return the internal name of the wizard.
     */
    public String getInternalName() {
        return internalName;
    }

    /**
     * Return the user name of the wizard.
     *
     * @return the user name of the wizard.
     */
    public String getUserName() {
        return Settings.getLanguage("wizard.datasetcreation.username", "Create new vector resource");
    }

    /**
     * Return the step list associated to this wizard.
     *
     * @return the step list associated to this wizard.
     */
    public WizardStepList getStepList() {
        return stepList;
    }

    /**
     * Return the component displayed by this wizard.
     *
     * @return the component displayed by this wizard.
     */
    public JComponent getComponent() {
        return WizardStyle.wizardPanel(this, false);
    }

    /**
     * Return the help component displayed by this wizard.
     *
     * @return the help component displayed by this wizard.
     */
    public JComponent getHelpComponent() {
        // This wizard has no help panel.
        return null;
    }

    /**
     * Return the event manager associated to this wizard.
     *
     * @return the event manager associated to this wizard.
     */
    public WizardEventManager getEventManager() {
        return eventManager;
    }
}
