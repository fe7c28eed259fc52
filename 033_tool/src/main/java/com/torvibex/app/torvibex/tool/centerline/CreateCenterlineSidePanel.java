/*
 * Builds a side panel that turns two selected lines into one centerline and hands the result to
 * the user. A line selection helper stores the CRS and both lines, and the Start button runs the
 * centerline detector on a background thread with the edited parameters. The first detected
 * feature is written to a temporary OVF dataset, which is then opened and shown in the dataset
 * list. The output buttons either save that temporary dataset under a new name or copy its objects
 * into the recordable dataset, and then close it. Every button is enabled or disabled by
 * updateState from shared fields: featureDetector, worker, crs, detectedFeature, the temporary
 * file and the recordable item.
 */
package com.torvibex.app.torvibex.tool.centerline;

import com.torvibex.app.framework.Application;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.model.IParameterListener;
import com.torvibex.detection.model.ParameterDetector;
import com.torvibex.detection.model.PreferenceDetector;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbitx.interactive.path3D.selected.GetSelectedObjects;
import com.torvibex.orbitx.interactive.path3D.selected.IGetSelectedObjects;
import com.torvibex.orbitx.uif.dataseteditor.transaction.CommitResult;
import com.torvibex.orbitx.uif.dataseteditor.transaction.NewObject;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.util.DataSetSave;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.datasetlist.ModelItem;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.io.FileMonitor;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Of the listener callbacks, only the selection callbacks, the recordable-item and items-changed
 * events and actionPerformed do any work; the parameter-listener callbacks are empty.
 */
public class CreateCenterlineSidePanel implements IParameterListener,
        IGetSelectedObjects, DataSetList.Listener,
        ActionListener {

    /**
     * Source of the orbit client that updateState and the Start worker use to find, close and open
     * the temporary dataset.
     */
    private Application application;
    /**
     * Supplies the preference manager, the dataset list, the dataset editor and the orbit client
     * used throughout.
     */
    private UIFDesktop desktop;

    // User interface
    private JPanel panel;

    /**
     * Holds the editable parameter values; Start reads them through getEditParameters, and
     * updateState enables or disables their components.
     */
    private PreferenceDetector preferenceDetector;
    /**
     * Looked up once in loadParameters; while it is null, updateState keeps every control disabled
     * for the panel's lifetime.
     */
    private FeatureDetector featureDetector;
    /**
     * Only the editable detector properties, grouped into the algorithm, filtering and output
     * tables.
     */
    private ArrayList<ParameterDetector> parameterDetectors;


    /**
     * Line picker whose callbacks are matched to this panel by identity comparison against this
     * field.
     */
    private GetSelectedObjects selectedObjects;
    /**
     * actionPerformed tells the three buttons apart by comparing the event source with these
     * fields.
     */
    private JButton startButton;

    private JButton newDataSetButton;
    private JButton copyButton;

    /**
     * Stays null until a line selection is delivered; while it is null, Start stays disabled.
     */
    private String crs;
    /**
     * The two lines passed, in this order, to the detector as its input geometry.
     */
    private SpatialLine line1;
    private SpatialLine line2;
    /**
     * Written by the worker thread, cleared when Start is pressed and in closeTempDataSet; a
     * non-null value is needed before either output button can be enabled.
     */
    DetectedFeature detectedFeature;
    /**
     * Unique path reserved by createTempFile; the same path is reused for every detection run.
     */
    private String tempFilePath;

    /**
     * Non-null only while a detection runs, which blocks a second Start and disables all controls;
     * it is reset in the worker's finally block.
     */
    Thread worker;

    /**
     * loadParameters must run before the parameter tables are built, because getTablePanel reads
     * preferenceDetector and parameterDetectors.
     */
    public CreateCenterlineSidePanel(Application application) {
        this.application = application;
        this.desktop = this.application.getDesktop();

        // Get parameters
        loadParameters();

        // Algorithm parameters
        JPanel demParametersPanel = ParameterDetector.getTablePanel(preferenceDetector, "algorithm", parameterDetectors);
        // Filtering parameters
        JPanel filteringParametersPanel = ParameterDetector.getTablePanel(preferenceDetector, "filtering", parameterDetectors);
        // Output parameters
        JPanel headingParametersPanel = ParameterDetector.getTablePanel(preferenceDetector, "output", parameterDetectors);

        // Adds only groups that produced components, so a detector with no editable properties in
        // a group leaves no empty table behind.
        JPanel parallelSpacePanel = OrbitComponents.createPanel(new VerticalLayout(5, 0.0f));
        if (demParametersPanel.getComponentCount() > 0) {
            parallelSpacePanel.add(demParametersPanel, VerticalLayout.place(0, true));
        }
        if (filteringParametersPanel.getComponentCount() > 0) {
            parallelSpacePanel.add(filteringParametersPanel, VerticalLayout.place(5, true));
        }
        if (headingParametersPanel.getComponentCount() > 0) {
            parallelSpacePanel.add(headingParametersPanel, VerticalLayout.place(5, true));
        }

        // Registers this panel as the callback target for line selection and for
        // canSelectNewObjects.
        selectedObjects = new GetSelectedObjects(desktop, 0, this);
        startButton = OrbitComponents.createButton(OrbitNaming.getStartText());
        startButton.addActionListener(this);

        newDataSetButton = OrbitComponents.createButton(Settings.getLanguage("torvibex_tools.create_centerline.button.new",
                "Create New Dataset"));
        newDataSetButton.addActionListener(this);
        copyButton = OrbitComponents.createButton(Settings.getLanguage("torvibex_tools.create_centerline.button.copy",
                "Copy to Feature"));
        copyButton.addActionListener(this);

        // The input section stacks the selection button, the parameter tables and Start.
        JPanel startSpacePanel = OrbitLookAndFeel.createSideBarPanel();
        startSpacePanel.setLayout(new VerticalLayout(10, 0.5f));
        startSpacePanel.add(selectedObjects.getButton());
        startSpacePanel.add(parallelSpacePanel, VerticalLayout.place(5, true));
        startSpacePanel.add(startButton);

        JPanel inputPanel = OrbitComponents.createPanel(new VerticalLayout(5, 0.0f));
        inputPanel.add(ManageProjectUtils.getHeadingInput(), VerticalLayout.place(0, true));
        inputPanel.add(startSpacePanel, VerticalLayout.place(5, true));

        JPanel outputSpacePanel = OrbitLookAndFeel.createSideBarPanel();
        outputSpacePanel.setLayout(new VerticalLayout(5, 0.5f));
        outputSpacePanel.add(newDataSetButton);
        outputSpacePanel.add(copyButton);

        // Output panel
        JPanel outputPanel = OrbitComponents.createPanel(new VerticalLayout(5, 0.0f));
        outputPanel.add(ManageProjectUtils.getHeadingOutput(), VerticalLayout.place(0, true));
        outputPanel.add(outputSpacePanel, VerticalLayout.place(5, true));

        panel = OrbitComponents.createPanel(new com.torvibex.tool.layout.VerticalLayout(5, 0.5f));
        panel.add(inputPanel, VerticalLayout.place(5, 0.5f, true, false));
        panel.add(outputPanel, VerticalLayout.place(5, 0.5f, true, false));

        // Must come after every button and the selection helper exist, because updateState touches
        // each of them.
        updateState();

        // Recordable or item changes in the list re-run updateState, which decides whether the
        // copy button can target the recordable dataset.
        desktop.getDataSetList().addListener(this);

        try {
            // createTempFile guarantees a unique name with the given prefix and suffix, and any
            // error is logged.
            tempFilePath = File.createTempFile("orbit.ovf.centerline.", ".ovf").getPath();
        } catch (IOException e) {
            Message.printError("CreateCenterlineSidePanel", e, "Error while creating temporary work file");
        }
        // The reserved file is removed right away, so FileSystem.exists in updateState stays false
        // until createOVFFile writes real output there.
        new File(tempFilePath).delete();

        Message.print("CreateCenterlineSidePanel", "Using temporary work file '" + tempFilePath + "'");
    }

    /**
     * Load detection parameters
     */
    private void loadParameters() {
        // Any failure while building the parameters is logged, and the panel carries on with
        // whatever state was set before it.
        try {
            preferenceDetector = new PreferenceDetector(desktop.getPreferenceManager());

            // Get parameters
            parameterDetectors = new ArrayList<ParameterDetector>();

            // Get centerline detector
            featureDetector = DetectorManager.findDetector(DetectorManager.FEATURETYPE_CENTERLINE, "semi_automated");
            // Without a detector, parameterDetectors stays empty, so no parameter table is added
            // to the panel.
            if (featureDetector != null) {

                // Get parameter definition list
                DetectionPropertyDefinition[] detectionPropertyDefinitions = featureDetector.getDetectionPropertyList();

                // Set each parameter
                if (detectionPropertyDefinitions != null && detectionPropertyDefinitions.length > 0) {
                    // Non-editable definitions are only logged; each editable one becomes a
                    // ParameterDetector.
                    for (int i = 0; i < detectionPropertyDefinitions.length; i++) {
                        DetectionPropertyDefinition detectionPropertyDefinition = detectionPropertyDefinitions[i];

                        // If parameter is editable
                        if (detectionPropertyDefinition.isEditable()) {

                            // Create detector parameter
                            ParameterDetector detectorParameter = new ParameterDetector(detectionPropertyDefinition);

                            Message.print("CreateCenterlineSidePanel", "- Add parameter (from centerline detector) : " +
                                    detectorParameter.getName());

                            // Add parameter
                            detectorParameter.setEditMode(this);
                            // setEditMode(this) above routes parameter edits to this panel, whose
                            // IParameterListener methods do nothing.
                            parameterDetectors.add(detectorParameter);
                        } else {
                            Message.print("CreateCenterlineSidePanel", "Not editable property : " +
                                    detectionPropertyDefinition.getName());
                        }
                    }
                    Message.print("CreateCenterlineSidePanel", "Number of parameters (from centerline detector) : " +
                            parameterDetectors.size());
                }
            }
        } catch (Exception e) {
            Message.printError("CreateCenterlineSidePanel", e, "Error while getting centerline parameters");
        }
    }

    /**
     * Returns the root panel that the constructor assembled.
     */
    public JPanel getPanel() {
        return panel;
    }

    /**
     * Update component state
     */
    protected void updateState() {

        // No centerline detector
        if (featureDetector == null) {
            // No detector means nothing can run, so every control is disabled whatever the
            // selection state.
            preferenceDetector.disabledComponents();
            selectedObjects.setEnabled(false);
            startButton.setEnabled(false);
            newDataSetButton.setEnabled(false);
            copyButton.setEnabled(false);
        }

        // Detection in progress
        else if (worker != null) {
            // While the worker runs, everything is disabled, so neither a second detection nor an
            // output action can start on a half-written temporary dataset.
            preferenceDetector.disabledComponents();
            selectedObjects.setEnabled(false);
            startButton.setEnabled(false);
            newDataSetButton.setEnabled(false);
            copyButton.setEnabled(false);
        } else {

            // Change component state relative to 2 lines
            selectedObjects.setEnabled(true);
            // Only a delivered selection sets crs; Start can still be pressed with a null line, in
            // which case detectCenterline warns and returns null.
            if (crs == null) {
                preferenceDetector.disabledComponents();
                startButton.setEnabled(false);
            } else {
                preferenceDetector.enabledComponents(null, null);
                startButton.setEnabled(true);
            }

            // Change copy/new dataset button state relative to detected feature
            if (detectedFeature == null) {
                newDataSetButton.setEnabled(false);
                copyButton.setEnabled(false);
            } else {
                // The output buttons need the temporary file both on disk and open in the orbit
                // client, which holds only after createOVFFile has succeeded.
                if (FileSystem.exists(tempFilePath) && application.getOrbitClient().findDataSet(tempFilePath) != null) {

                    // Change new dataset button state
                    newDataSetButton.setEnabled(true);

                    // Change copy button state
                    copyButton.setEnabled(false);
                    // Copy is allowed only into a recordable item whose dataset and model are
                    // present, whose content is editable and whose model stores SpatialLine
                    // objects.
                    ModelItem modelItem = desktop.getDataSetList().getRecordable();
                    if (modelItem != null) {
                        if (modelItem.getDataSet() != null) {
                            if (modelItem.getModel() != null) {
                                if (modelItem.getDataSet().isContentEditable() &&
                                        modelItem.getModel().getSpatialObjectType() == SpatialLine.TYPE) {
                                    copyButton.setEnabled(true);
                                }
                            }
                        }
                    }
                } else {
                    newDataSetButton.setEnabled(false);
                    copyButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * Detect centerline feature
     */
    protected static DetectedFeature detectCenterline(String crs, SpatialLine line1, SpatialLine line2,
                                                      TreeMap<String, Object> detectionProperties)
            throws Exception {
        // Stays null whenever a warning path is taken; exceptions thrown by the detector propagate
        // to the caller instead.
        DetectedFeature detectedFeature = null;

        // Check CRS
        if (crs == null) {
            Message.printWarning("CreateCenterlineSidePanel", "No line CRS found");
        } else {

            // Check if there is a defined line
            if ((line1 == null) || (line2 == null)) {
                Message.printWarning("CreateCenterlineSidePanel", "No lines found");
            } else {

                // Get centerline detector
                String featureType = DetectorManager.FEATURETYPE_CENTERLINE;
                String detectorId = "semi_automated";
                // The detector is fetched again by feature type and id rather than read from the
                // instance field, so this static method can run on the worker thread.
                FeatureDetector detector = DetectorManager.getFeatureDetector(featureType, detectorId);
                if (detector == null) {
                    Message.printWarning("CreateCenterlineSidePanel", "Failed to get detector");
                } else {

                    // Detect
                    ArrayList<DetectedFeature> featureList = detector.detectFeatures(featureType, detectorId, null, new SpatialLine[] {line1, line2},
                            crs, detectionProperties, new TreeMap<String, Object>(), null);
                    // Only the first returned feature is kept; any further features are dropped.
                    if (featureList == null || featureList.size() == 0) {
                        Message.printWarning("CreateCenterlineSidePanel", "Failed to detect features");
                    } else {

                        // Get first detected feature
                        detectedFeature = featureList.get(0);
                    }
                }
            }
        }

        return detectedFeature;
    }

    /**
     * Create OVF file
     */
    protected static void createOVFFile(I_OrbitClient orbitClient, DetectedFeature detectedFeature,
                                        String filePath, String crs, String userName)
            throws Exception {

        // Test if dataset is opened
        I_DataSet dataSet = orbitClient.findDataSet(filePath);
        // A dataset still open at the path is closed first, so its file can be released and
        // deleted below.
        if (dataSet != null) {
            orbitClient.closeDataSet(filePath);
        }

        // Test if file exists
        if (FileSystem.exists(filePath)) {
            // A failure to release the file is only logged, and deletion is still attempted.
            try {
                FileMonitor.releaseFile(filePath);
            } catch (Exception e) {
                Message.printError("CreateCenterlineSidePanel", e, "Error while releasing file '" + filePath +
                        "'");
            }
            // The boolean holds the result of the delete; if deletion fails, the method returns
            // without writing anything.
            boolean created = FileSystem.deleteFile(filePath);
            if (!created) {
                Message.printError("CreateCenterlineSidePanel", "Failed to delete file '" + filePath + "'");
                return;
            } else {
                Message.print("CreateCenterlineSidePanel", "Deleted file '" + filePath + "'");
            }
        }

        // No feature to write
        if (detectedFeature == null) {
            // For a null feature the old output has already been removed, so updateState finds no
            // file and keeps the output buttons disabled.
            return;
        }

        // Create dataset
        ModelDefinition modelDefinition = detectedFeature.getModel();
        // Prefers the attribute set named "Attributes", falls back to the first set, and uses none
        // if the definition has no sets.
        AttributeSetDefinition attributeSetDefinition = modelDefinition.findAttributeSet("Attributes");
        if (attributeSetDefinition == null && modelDefinition.getAttributeSetCount() > 0) {
            attributeSetDefinition = modelDefinition.getAttributeSet(0);
        }
        Model model = Model.create(modelDefinition);
        SpatialInformationObject object = detectedFeature.getObject();
        if (attributeSetDefinition != null) {
            object.addAttributeSet(AttributeSet.createDefault(attributeSetDefinition, 0));
        }
        // The model holds exactly one object: the detected feature with its default attribute set.
        model.addNewObject(object, true);

        // Save dataset
        MemoryDataSet memoryDataSet = new MemoryDataSet(new DataSetDescription(filePath), DataSetPermissions.FULL_EDITING, new Model[] {model}, null);
        memoryDataSet.saveFile(filePath, false, false);
        DataSetDescription dataSetDescription = new DataSetDescription(filePath);
        dataSetDescription.setCRS(crs);
        if (userName != null) {
            dataSetDescription.setUserName(userName);
        }
        ResourceDescriptor.writeFile(filePath, dataSetDescription, new ModelDefinition[] {modelDefinition});
        // The memory dataset is closed before the orbit client reopens the file, so the open
        // dataset reflects what is on disk.
        memoryDataSet.close();

        // Open dataset
        orbitClient.openDataSet(filePath);
    }

    /**
     * Activate the specified dataset in the dataset list
     */
    protected static void activateDataSetInDataSetList(DataSetList dataSetList, String filePath) {
        // A null path or a path not present in the list does nothing, and any exception is logged
        // instead of thrown.
        try {
            if (filePath != null) {
                DataSetItem item = dataSetList.find(filePath);
                if (item != null) {
                    // Makes the new dataset visible and redraws the list so the result appears.
                    item.setVisible(true);
                    dataSetList.refreshDisplay();
                }
            }
        } catch (Exception e) {
            Message.printError("CreateCenterlineSidePanel", e, "Error while activate dataset in datasetlist.");
        }
    }

    /**
     * Copy detected objects to recordable dataset
     */
    private void copyToRecordable() {
        // Exceptions, including one from a missing recordable item, are caught and logged, so the
        // caller goes on to close the temporary dataset regardless.
        try {

            // Get temp file item
            DataSetItem tempItem = desktop.getDataSetList().find(tempFilePath);
            // If the temporary dataset is not in the list, nothing is copied.
            if (tempItem != null) {

                // Get temp object to create
                I_DataSet tempDataSet = tempItem.getDataSet();
                Model tempModel = tempDataSet.getModel(1);
                String tempCRS = tempDataSet.getDataSetDescription().getCRS();

                // Get recordable dataset
                ModelItem modelItem = desktop.getDataSetList().getRecordable();
                // Relies on updateState having enabled copy only when the recordable item, its
                // dataset and its model are all present.
                I_DataSet dataSet = modelItem.getDataSet();
                ModelDefinition modelDefinition = modelItem.getModel();
                // Uses the same attribute-set choice as createOVFFile, but applied to the target
                // model's definition.
                AttributeSetDefinition attributeSetDefinition = modelDefinition.findAttributeSet("Attributes");
                if (attributeSetDefinition == null && modelDefinition.getAttributeSetCount() > 0) {
                    attributeSetDefinition = modelDefinition.getAttributeSet(0);
                }
                // Target CRS; each object is reprojected from the temporary dataset's CRS into it.
                String crs = dataSet.getDataSetDescription().getCRS();


                // Create
                Transaction transaction = new Transaction(desktop.getDataSetEditor(), "Create Centerline", new ObjectWrapper[]{});
                for (int i = 0; i < tempModel.getObjectCount(); i++) {
                    SpatialInformationObject object = tempModel.getObject(i);
                    SpatialObject spatialObject = object.getSpatialObject();
                    SpatialObject spatialObject2 = spatialObject.transformCRS(tempCRS, crs);
                    // Only the transformed geometry is carried over; the new object gets a default
                    // attribute set from the target definition rather than the temporary object's
                    // attributes.
                    SpatialInformationObject newSpatialInformationObject = new SpatialInformationObject(0, spatialObject2, null);
                    if (attributeSetDefinition != null) {
                        newSpatialInformationObject.addAttributeSet(AttributeSet.createDefault(attributeSetDefinition, 0));
                    }
                    ObjectWrapper wrapper = new ObjectWrapper(dataSet, modelDefinition, newSpatialInformationObject);
                    transaction.getNewList().add(new NewObject(wrapper));
                }
                // The count logged is taken from the objects the commit actually created.
                CommitResult commitResult = transaction.commit();
                Message.print("CreateCenterlineSidePanel", "Number of created objects = " + commitResult.getNewObjects().length);
            }
        } catch (Exception e) {
            Message.printError("CreateCenterlineSidePanel", e, "Error while copying to recordable dataset.");
        }
    }

    /**
     * Close temp dataset
     */
    private void closeTempDataSet() {
        try {
            // Closes the temporary dataset only if it is open; the file stays on disk until the
            // next createOVFFile call deletes it.
            I_DataSet tempDataSet = desktop.getOrbitClient().findDataSet(tempFilePath);
            if (tempDataSet != null) {
                desktop.getOrbitClient().closeDataSet(tempFilePath);
            }
            detectedFeature = null;
            // Clearing detectedFeature first makes this refresh disable both output buttons.
            updateState();
        } catch (Exception e) {
            Message.printError("CreateCenterlineSidePanel", e, "Error while closing temp dataset.");
        }
    }

    ///////////////////////////////////////////////////
    // ACTION LISTENER
    ///////////////////////////////////////////////////

    @Override
    public void actionPerformed(ActionEvent actionEvent) {

        // Start detection
        if (actionEvent.getSource() == startButton) {

            // Get parameters
            detectedFeature = null;

            // The fields are copied into finals so the worker uses the selection and parameters as
            // they were at click time, even if they change during the run.
            final String crs = this.crs;
            final SpatialLine line1 = this.line1;
            final SpatialLine line2 = this.line2;
            final TreeMap<String, Object> editParameters = preferenceDetector.getEditParameters();

            final I_OrbitClient orbitClient = application.getOrbitClient();
            final String tempFilePath = this.tempFilePath;
            final CreateCenterlineSidePanel createCenterlineSidePanel = this;

            final DataSetList dataSetList = desktop.getDataSetList();

            // Detect feature
            if (worker == null) {
                // A new thread starts only when none is running; updateState has already disabled
                // Start while one runs.
                worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Detection, file writing and list activation run in sequence; a null
                            // feature still deletes the previous output.
                            detectedFeature = detectCenterline(crs, line1, line2, editParameters);
                            createOVFFile(orbitClient, detectedFeature, tempFilePath, crs, "Centerline");
                            activateDataSetInDataSetList(dataSetList, tempFilePath);
                        } catch (Exception e) {
                            Message.printError("CreateCenterlineSidePanel", e, "Error creating centerline from 2 lines.");
                            final String errorTitle = Settings.getLanguage("torvibex_tools.create_centerline.dialog.error.title", "Create");
                            final String errorMessage =
                                    Settings.getLanguage("torvibex_tools.create_centerline.dialog.error.message",
                                    "Error while creating centerline from 2 lines.");
                            // The error dialog is shown from the worker thread with no parent
                            // component.
                            MessageDialog.showErrorDialog(null, errorMessage, errorTitle);
                        } finally {
                            // worker is cleared before updateState is queued on the Swing thread,
                            // so the refresh sees detection as finished.
                            worker = null;
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    updateState();
                                }
                            });
                        }
                    }
                });
                // The refresh right after start sees a non-null worker and disables all controls.
                worker.start();

                // Update ui
                updateState();
            }
        }

        // New dataset
        else if (actionEvent.getSource() == newDataSetButton) {
            // Saves a copy of the temporary dataset through saveAs, then opens the saved dataset
            // if the client does not already have it, firing a change event either way.
            try {
                DataSetItem tempItem = desktop.getDataSetList().find(tempFilePath);
                if (tempItem != null) {

                    I_DataSet tempDataSet = tempItem.getDataSet();
                    I_DataSet newDataSet = DataSetSave.saveAs(tempDataSet, null, true);

                    if (newDataSet != null) {
                        I_DataSet tmpDataSet = desktop.getOrbitClient().findDataSet(newDataSet.getDataSetName());
                        if (tmpDataSet == null) {
                            tmpDataSet = desktop.getOrbitClient().openDataSet(newDataSet.getDataSetName());
                            tmpDataSet.fireChangeEvent();
                        } else {
                            newDataSet.fireChangeEvent();
                        }
                    }
                }
            } catch (Exception e) {
                Message.printError("CreateCenterlineSidePanel", e, "Error while creating new dataset.");
            }
            // The temporary dataset is closed even when saveAs returns null or an exception was
            // logged.
            closeTempDataSet();
        }

        // Copy to recordable
        else if (actionEvent.getSource() == copyButton) {
            // Copying comes before closing, because copyToRecordable reads the temporary dataset
            // through the list.
            copyToRecordable();
            closeTempDataSet();
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // DATASETLIST LISTENER
    ////////////////////////////////////////////////////////////////////////

    @Override
    public void changedItem(DataSetList dataSetList, int i, DataSetListItem dataSetListItem) {
    }

    /**
     * Item and selection changes in the list do not affect this panel's state.
     */
    @Override
    public void changedSelectedItem(DataSetList dataSetList, DataSetListItem dataSetListItem) {
    }

    /**
     * A new recordable item can change whether the copy button has a valid editable line target.
     */
    @Override
    /**
     * Change recordable dataset
     */
    public void changedRecordableItem(DataSetList dataSetList, DataSetListItem modifiedItem) {

        // Update UI
        updateState();
    }

    @Override
    public void showContextMenu(DataSetList dataSetList, DataSetListItem dataSetListItem, Component component, int i, int i1) {
    }

    @Override
    public void moved(DataSetList dataSetList, DataSetListItem dataSetListItem) {
    }

    @Override
    public void save(DataSetList dataSetList, DataSetListItem dataSetListItem) {
    }

    @Override
    public void changedItems(DataSetList dataSetList) {
        // Any list change, such as the temporary dataset being closed elsewhere, is rechecked
        // through updateState.
        updateState();
    }



    ///////////////////////////////////////////////////
    // I PARAMETER LISTENER
    ///////////////////////////////////////////////////

    @Override
    public void change(String s) {
    }

    /**
     * Parameter dependency callbacks are ignored; enabling is driven only by updateState.
     */
    @Override
    public void enabledComponentsWithDependentParameterNames(String s) {
    }

    @Override
    public void selectComponentsWithDependentParameterNames(String s) {
    }

    ///////////////////////////////////////////////////
    // GET SELECT OBJECT LISTENER
    ///////////////////////////////////////////////////

    @Override
    public boolean canSelectNewObjects(GetSelectedObjects getSelectedObjects) {
        // Only this panel's own selection helper may select new objects.
        if (getSelectedObjects == selectedObjects) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setNewLineObjectsGetSelectedObjects(GetSelectedObjects getSelectedObjects, String crs, SpatialLine line1, SpatialLine line2) {
        // Stores the CRS and both lines without refreshing; buttons update only through
        // updateStateGetSelectedObjects.
        if (getSelectedObjects == selectedObjects) {
            this.crs = crs;
            this.line1 = line1;
            this.line2 = line2;
        }
    }

    /**
     * Area selections are ignored, because detection needs two lines.
     */
    @Override
    public void setNewAreaObjectGetSelectedObjects(GetSelectedObjects getSelectedObjects, String s, SpatialArea spatialArea) {
    }

    @Override
    public void updateStateGetSelectedObjects(GetSelectedObjects getSelectedObjects) {
        // Refreshes controls only for callbacks from this panel's own selection helper.
        if (getSelectedObjects == selectedObjects) {
            updateState();
        }
    }
}
