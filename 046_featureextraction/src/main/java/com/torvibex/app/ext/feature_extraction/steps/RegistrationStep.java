package com.torvibex.app.ext.feature_extraction.steps;

import com.torvibex.app.ext.feature_extraction.FeatureExtractionClient;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.Transform;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbitx.uif.dataseteditor.transaction.CommitResult;
import com.torvibex.orbitx.uif.dataseteditor.transaction.NewObject;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.datasetlist.ModelItem;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureControlPanel;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureListener;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.ViewerMeasurement;
import com.torvibex.orbitx.uif.viewer.measure2.attribute.MeasureAttributeFunctionLibrary;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.Components;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.AbstractWizardStep;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Wizard step that turns measurements taken in the viewer into objects of the recordable dataset.
 * The first measurement adds an object. Later ones replace its geometry until "Next Object",
 * "Clear Object" or a refresh releases it. Listeners are attached only between startRegistration
 * and stopRegistration.
 */
public final class RegistrationStep extends AbstractWizardStep
    implements I_DataSetListener, DataSetList.Listener,
    MeasureListener, ActionListener {

  private FeatureExtractionClient client;

  private DataSetList dataSetList;
  private MeasureAttributeFunctionLibrary functionLibrary;

  private JLabel dataSetLabel;
  private JLabel descriptionLabel;

  // Buttons
  private JButton clearButton;
  private JButton nextButton;

  private JPanel buttonContainer;

  // Measure buttons
  private JPanel pointButtonsPanel;
  private JPanel lineButtonsPanel;
  private JPanel areaButtonsPanel;

  /**
   * Reassigned on every getRecordableDataSet call. Code reading it must call that method first, so
   * both refer to the same list item.
   */
  private ModelItem recordableItem;

  private String dataSetName;
  /**
   * Spatial type of the recordable dataset: 1 point, 5 line, 6 area, or -1 when no usable dataset
   * was found.
   */
  private int measureType;

  private boolean measuring;
  private int measureFunction;

  /**
   * Either "point" or "object". It decides whether addObject and updateObject read measurePoint or
   * measureObject. Null until the first accepted measurement after a refresh.
   */
  private String measureKind;
  private Coord3dDouble measurePoint;
  private SpatialObject measureObject;
  /**
   * CRS the measurement was taken in. It is converted to the dataset CRS only when the object is
   * stored.
   */
  private String measureCrs;

  // Object created by the last measure (cleared by "next", "clear" or a refresh).
  private ObjectWrapper selectedWrapper;

  /***
   * Default constructor.
   *
   * @param client Feature extraction client.
   * @param parent Parent wizard.
   * @param id Wizard step id.
   * @param title Wizard step title.
   */
  public RegistrationStep(FeatureExtractionClient client, I_Wizard parent, String id, String title) {
    super(parent, id, title);

    // Get feature extraction client.
    this.client = client;

    // Create function library for measure and attributes.
    this.functionLibrary = new MeasureAttributeFunctionLibrary();

    // Get the dataset list manager.
    dataSetList = this.client.getDesktop().getDataSetList();

    // Create main panel.
    JPanel mainPanel = WizardStyle.stepPanel();
    WizardStyle.text(mainPanel,
        Settings.getLanguage("feature_extraction.registration.step.text",
            "Measure new objects in record-enabled datasets") + " : ", 5);

    // Create dataset name and description.
    dataSetLabel = OrbitComponents.createLabel("");
    descriptionLabel = OrbitComponents.createLabel("");

    // Create control buttons.
    clearButton = OrbitComponents.createButton(
        Settings.getLanguage("feature_extraction.registration.step.button.clear", "Clear Object"));
    clearButton.addActionListener(this);
    nextButton =
        OrbitComponents.createButton(Settings.getLanguage("feature_extraction.registration.step.button.register.next", "Next Object"));
    nextButton.addActionListener(this);

    // Create the three measure button panels (1 = point, 5 = line, 6 = area).
    pointButtonsPanel = this.client.getMeasureManager().getPanelWithMeasureButtons(
        1, this, null);
    lineButtonsPanel = this.client.getMeasureManager().getPanelWithMeasureButtons(
        5, this, null);
    areaButtonsPanel = this.client.getMeasureManager().getPanelWithMeasureButtons(
        6, this, null);

    // Create the button panel.
    buttonContainer = OrbitComponents.createPanel(new HorizontalLayout());

    // Add components on main panel.
    WizardStyle.components(mainPanel, new JComponent[]{dataSetLabel}, 5);
    WizardStyle.components(mainPanel, new JComponent[]{descriptionLabel}, 5);
    WizardStyle.components(mainPanel, new JComponent[]{buttonContainer}, 10);
    JPanel controlButtonsPanel = OrbitComponents.createPanel(new HorizontalLayout());
    controlButtonsPanel.add(nextButton, HorizontalLayout.place(0));
    controlButtonsPanel.add(clearButton, HorizontalLayout.place(5));
    WizardStyle.components(mainPanel, new JComponent[]{controlButtonsPanel}, 5);
    WizardStyle.components(mainPanel,
        new JComponent[]{MeasureControlPanel.getPanelMeasurePreferences(client.getDesktop())}, 5);

    // Set component.
    JPanel component = generateBasicComponent();
    WizardStyle.component(component, mainPanel);
    setComponent(component);
  }

  /**
   * Update control buttons.
   */
  private void updateButtons() {
    // Children are removed first so only one panel is ever shown. revalidate and repaint below are
    // needed because children changed after layout.
    buttonContainer.removeAll();

    // Update button container (1 = point, 5 = line, 6 = area).
    if (dataSetName != null) {
      if (measureType == SpatialPoint.TYPE) {
        buttonContainer.add(pointButtonsPanel, HorizontalLayout.place(0));
      } else if (measureType == SpatialLine.TYPE) {
        buttonContainer.add(lineButtonsPanel, HorizontalLayout.place(0));
      } else if (measureType == SpatialArea.TYPE) {
        buttonContainer.add(areaButtonsPanel, HorizontalLayout.place(0));
      }
    } else {
      // Empty placeholder, 25 pixels high, keeps the step's layout height when no dataset is
      // usable.
      JPanel lPanel = OrbitComponents.createPanel(new HorizontalLayout());
      Components.setPreferredHeight(lPanel, 25);
      buttonContainer.add(lPanel, HorizontalLayout.place(0));
    }

    buttonContainer.revalidate();
    buttonContainer.repaint();
  }

  // *************************************************************************************************
  // INITIALIZATION AND DESTRUCTION.
  // *************************************************************************************************

  /**
   * Start object registration
   */
  public final void startRegistration() {
    Message.print("RegistrationStep", "- Start Registration");

    // Add listeners
    dataSetList.addListener(this);
    client.getApplication().getOrbitClient().addDataSetListener(this);
    // Feature editing through the measure manager is off while registering. stopRegistration turns
    // it back on.
    client.getMeasureManager().setPossibilityToEditingFeatures(false);
    client.getMeasureManager().addMeasureListener(this);
  }

  /**
   * Stop object registration
   */
  public final void stopRegistration() {
    Message.print("RegistrationStep", "- Stop Registration");

    // Remove listeners
    dataSetList.removeListener(this);
    client.getApplication().getOrbitClient().removeDataSetListener(this);
    // Undoes the settings of startRegistration. Without this call the step keeps reacting to
    // dataset and measure events after the wizard leaves it.
    client.getMeasureManager().setPossibilityToEditingFeatures(true);
    client.getMeasureManager().removeMeasureListener(this);
  }

  // *************************************************************************************************
  // STEP FUNCTIONS (started or stopped).
  // *************************************************************************************************

  @Override
  public final void startStep() {
    // Reset the step.
    refresh();
  }

  @Override
  public final void stopStep() {
    // Only the measure is stopped here. Listeners stay attached until stopRegistration.
    stopMeasuring();
  }

  // *************************************************************************************************
  // DATABASE ACCESS.
  // *************************************************************************************************

  /**
   * Get the recordable open dataset or null if nothing is recordable.
   *
   * @return Recordable dataset or null.
   */
  private I_DataSet getRecordableDataSet() {
    // Check dataset list.
    if (dataSetList == null) {
      return null;
    }

    // Get the recordable item.
    recordableItem = dataSetList.getRecordable();

    if (recordableItem == null) {
      return null;
    }

    return recordableItem.getDataSet();
  }

  /**
   * Get the spatial object type of the current recordable dataset item.
   *
   * @param dataSet Recordable dataset.
   * @return Spatial object type (spatial available) or -1 otherwise.
   */
  private int getSpatialObjectType(I_DataSet dataSet) {
    // Also returned when reading the model throws. Callers treat any negative value as "no spatial
    // type".
    int type = -1;

    try {
      // Check data set.
      if (dataSet == null || recordableItem == null) {
        return -1;
      }

      // Get model definition.
      ModelDefinition modelDef = recordableItem.getModel();

      if (modelDef == null) {
        return -1;
      }

      // Get the spatial object data type of this model.
      type = modelDef.getSpatialObjectType();
    } catch (Exception e) {
      Message.printError("RegistrationStep", e, "Get spatial object type");
    }

    return type;
  }

  /**
   * Get the model definition of a dataset.
   *
   * @param dataSet DataSet.
   * @return Model definition, or null if there is none.
   */
  public static ModelDefinition getModelDefinition(I_DataSet dataSet) {
    ModelDefinition[] modelDefs = null;

    try {
      // Get all definition models
      modelDefs = dataSet.getModelDefinitions();
    } catch (Exception e) {
      Message.printError("RegistrationStep", e, "Error while get model definition.");
    }

    if (modelDefs == null || modelDefs.length == 0) {
      return null;
    }

    // Get the first entry
    return modelDefs[0];
  }

  /**
   * Describe a dataset by its kind of objects, its crs and its coordinate model.
   *
   * @param dataSet Dataset for describe.
   * @return Dataset description.
   */
  private static String describeDataSet(I_DataSet dataSet) {
    // Returned unchanged if anything below throws, so the label may become empty.
    String describe = "";

    try {
      // Get spatial data type
      String spaceDataDesc;
      String coordDesc;

      // Get model
      ModelDefinition spaceDataDef = getModelDefinition(dataSet);

      if (spaceDataDef == null) {
        spaceDataDesc = "<no definition model>";
        coordDesc = "<no coordinate model>";
      } else {
        // Get data type
        int dataType = spaceDataDef.getSpatialObjectType();

        if (dataType == SpatialPoint.TYPE) {
          spaceDataDesc = "Points";
        } else if (dataType == SpatialLine.TYPE) {
          spaceDataDesc = "Lines";
        } else if (dataType == SpatialArea.TYPE) {
          spaceDataDesc = "Areas";
        } else {
          spaceDataDesc = "<wrong data type>";
        }

        // Get coordinate model.
        CoordinateModel coordModel = spaceDataDef.getCoordinateModel();

        if (coordModel == null) {
          coordDesc = "empty";
        } else if (coordModel.same(CoordinateModel.CM_2D)) {
          // Measured (M) models show the same text as their base model, e.g. CM_2DM gives "2D".
          coordDesc = "2D";
        } else if (coordModel.same(CoordinateModel.CM_2DM)) {
          coordDesc = "2D";
        } else if (coordModel.same(CoordinateModel.CM_3D)) {
          coordDesc = "3D";
        } else if (coordModel.same(CoordinateModel.CM_3DM)) {
          coordDesc = "3D";
        } else {
          coordDesc = "<wrong coordinate model>";
        }
      }

      // Get crs
      String crs = dataSet.getDataSetDescription().getCRS();
      String crsDesc;

      if (crs == null) {
        crsDesc = "CRS Undefined";
      } else {
        crsDesc = "CRS " + crs;
      }

      describe = spaceDataDesc + " - " + crsDesc + " - " + coordDesc;
    } catch (Exception e) {
      Message.printError("RegistrationStep", e, "Error while get description");
    }

    return describe;
  }

  /**
   * Refresh the choose data set step.
   */
  private void refresh() {
    // Stop measuring.
    stopMeasuring();

    // Init variables.
    dataSetName = null;
    measureType = -1;
    measureKind = null;
    // Releasing the object means the next measurement adds a new object instead of updating one.
    selectedWrapper = null;

    // Initialize text.
    String dataSetText =
        Settings.getLanguage("feature_extraction.registration.step.text.dataset", "DataSet");
    dataSetLabel.setText(dataSetText + " : ");

    String descriptionString = Settings.getLanguage(
        "feature_extraction.registration.step.text.description", "The decription of the dataset");
    descriptionLabel.setText(descriptionString);

    // Update button related actions.
    updateActionState();

    // Update measure buttons.
    updateButtons();

    // Get the dataset.
    I_DataSet dataSet = getRecordableDataSet();

    if (dataSet == null) {
      Message.printWarning("RegistrationStep", "No recordable dataset!");
      return;
    }
    if (!dataSet.isContentEditable()) {
      Message.printError("RegistrationStep", "The dataset is not editable");
      return;
    }

    // Get type of the recordable dataset.
    measureType = getSpatialObjectType(dataSet);

    if (measureType < 0) {
      Message.printWarning("RegistrationStep", "No spatial object type!");
      return;
    }

    // Updates the name and description of the dataset.
    dataSetName = dataSet.getDataSetName();

    String datasetName;

    if (dataSet.isLocal()) {
      // Get dataset name.
      String strName = dataSet.getUserName();
      if (strName == null) {
        // A local dataset without a user name shows the last part of its path, e.g.
        // "/data/roads.shp" gives "roads.shp".
        strName = new File(dataSet.getDataSetName()).getName();
      }
      datasetName = dataSetText + " : " + strName;
    } else {
      datasetName = dataSetText + " : " + dataSet.getUserName();
    }

    dataSetLabel.setText(datasetName);
    descriptionLabel.setText(describeDataSet(dataSet));

    // Update measure buttons.
    updateButtons();

    // Update button related actions.
    updateActionState();
  }

  // *************************************************************************************************
  // MEASURE FUNCTIONS.
  // *************************************************************************************************

  /**
   * Stop measuring.
   */
  private void stopMeasuring() {
    // Makes repeated calls harmless. Both refresh and stopStep call this whether or not a measure
    // runs.
    if (!measuring) {
      return;
    }

    Message.print("RegistrationStep", "Stop measure");

    // Update the status.
    measuring = false;

    // Stop measure.
    client.getMeasureManager().stop();
    client.getMeasureManager().setMeasureFunctionActivated(false);

    // Update measure buttons.
    updateButtons();
  }

  /**
   * Update the enable state up button action.
   */
  private void updateActionState() {
    // Update button status.
    if (selectedWrapper == null) {
      clearButton.setEnabled(false);
      nextButton.setEnabled(false);
    } else {
      clearButton.setEnabled(true);
      nextButton.setEnabled(true);
    }
  }

  // *************************************************************************************************
  // ACTION LISTENERS
  // *************************************************************************************************

  @Override
  public final void actionPerformed(ActionEvent e) {
    try {
      // Get source component.
      if (clearButton == e.getSource()) {
        // Delete object.
        deleteObject();

        // Update button related actions.
        updateActionState();

        // Clear measure.
        client.getMeasureManager().clear();
        client.repaintMaps();
      }

      // Keeps the stored object and only releases it, so the next measurement creates another
      // object.
      if (nextButton == e.getSource()) {
        // Release selection.
        selectedWrapper = null;

        // Update button related actions.
        updateActionState();

        // Clear measure.
        client.getMeasureManager().clear();
        client.getDesktop().getSelectionManager().getSelectedObjects().clear();
        client.repaintMaps();
      }

      // Number command.
      String command = e.getActionCommand();

      if (isInteger(command)) {
        // Start measure
        measureFunction = Integer.parseInt(command);
        startMeasuring(measureFunction);
      }
    } catch (Exception ex) {
      Message.printError("RegistrationStep", ex, "Error while registration action");
    }
  }

  /**
   * Check if this is a valid integer value.
   *
   * @param data Data to be checked.
   * @return True if this is a valid integer, false otherwise.
   */
  private static boolean isInteger(String data) {
    // A null or non-numeric string makes parseInt throw, which is reported as false.
    try {
      Integer.parseInt(data);
    } catch (Exception ex) {
      return false;
    }

    return true;
  }

  /**
   * Start measuring with the measure function in parameter.
   *
   * @param function Measure function.
   */
  private void startMeasuring(int function) {
    Message.print("RegistrationStep", "Start measure (" + function + ")");

    // Update the status.
    measuring = true;

    // Start measure.
    client.getMeasureManager().start(function);
    client.getMeasureManager().setMeasureFunctionActivated(true);

    // Update measure buttons.
    updateButtons();
  }

  // *************************************************************************************************
  // OBJECT MANAGEMENT
  // *************************************************************************************************

  /**
   * Transform a coordinate from a crs to another crs.
   *
   * @param crsFrom Input CRS.
   * @param crsTo Output CRS.
   * @param coordinate Coordinate in input CRS.
   * @return Coordinate in output CRS or null if the transformation is not possible.
   */
  private static Coordinate transformCoordinate(String crsFrom, String crsTo,
      Coordinate coordinate) {
    // Copy coordinate
    Coord3dDouble newCoordinate = null;

    // Transform
    if (Transform.canTransform(crsFrom, crsTo)) {
      // Left null when no transformation exists between the two CRS. Callers treat null as a
      // failed measurement.
      newCoordinate = new CRSTransform(crsFrom, crsTo).transform(coordinate);
    }

    return newCoordinate;
  }

  /**
   * Transform the path between a start crs to a final crs.
   *
   * @param crsFrom Input CRS.
   * @param crsTo Output CRS.
   * @param path Input path.
   * @return Output path, or null if the transformation is not possible.
   */
  private static SPath transformPath(String crsFrom, String crsTo, SPath path) {
    // Copy path
    SPath newPath = path.copy(true);

    // Tranform
    if (Transform.canTransform(crsFrom, crsTo)) {
      // Get the crs transform function.
      CRSTransform crsTransform = new CRSTransform(crsFrom, crsTo);

      // Transform
      newPath.transform(crsTransform, false);
    } else {
      return null;
    }

    return newPath;
  }

  /**
   * <p>
   * Get the crs of a dataset (or the crs of the current viewer if the crs is not defined in the dataset).
   * </p>
   * <p>
   * If both crs are null, return null.
   * </p>
   *
   * @param dataSet Dataset for get crs.
   * @return Dataset or viewer crs.
   */
  private String getCrs(I_DataSet dataSet) {
    // Dataset CRS first, viewer CRS as fallback. Null when neither is defined or reading them
    // throws.
    String crs = null;

    try {
      // Get the crs of this dataset
      crs = dataSet.getDataSetDescription().getCRS();

      // Get current viewer
      if (crs == null) {
        // Get viewport.
        I_ViewportComponent lVComp = this.client.getDesktop().getViewportComponent2D();

        // No crs, get the viewer crs
        if (lVComp != null) {
          crs = lVComp.getViewDefinition().getCRS();
        }
      }
    } catch (Exception e) {
      Message.printError("RegistrationStep", e, "Error while get CRS.");
    }

    return crs;
  }

  /**
   * Add a new object in the dataset.
   */
  private boolean addObject() {
    try {
      // Release selected object.
      selectedWrapper = null;

      Message.print("RegistrationStep", "Creating new object");

      // Get the dataset.
      I_DataSet dataSet = getRecordableDataSet();

      if (dataSet == null || recordableItem == null) {
        Message.printError("RegistrationStep", "No dataset to add to");
        return false;
      }
      if (!dataSet.isContentEditable()) {
        Message.printError("RegistrationStep", "The dataset is not editable");
        return false;
      }

      // Get model.
      ModelDefinition model = recordableItem.getModel();

      if (model == null) {
        Message.printError("RegistrationStep", "No model to add to");
        return false;
      }

      // Check measure type.
      if (measureKind == null) {
        Message.printError("RegistrationStep", "No measure-type");
        return false;
      }

      // Get crs.
      String crs = getCrs(dataSet);

      if (crs == null) {
        Message.printError("RegistrationStep", "No CRS");
        return false;
      }

      // Get spatial object type.
      int objectType = model.getSpatialObjectType();

      // Get coordinate model.
      CoordinateModel coordModel = model.getCoordinateModel();

      // Create spatial object
      SpatialObject spatialObject = null;

      if (measureKind.equals("point")) {
        // Transform point from measure crs to data crs
        measurePoint = (Coord3dDouble) transformCoordinate(measureCrs, crs, measurePoint);

        if (measurePoint == null) {
          Message.printError("RegistrationStep",
              "Wrong measure-point after transform CRS");
          return false;
        }

        // Create point with coordinate model.
        spatialObject = SpatialPoint.create(coordModel, measurePoint);
      } else if (measureKind.equals("object")) {
        // Get path from spatial object.
        SPath path = measureObject.getPath();

        // Transform the path from measure crs to data crs
        path = transformPath(measureCrs, crs, path);

        if (path == null) {
          Message.printError("RegistrationStep",
              "Wrong measure-object after transform CRS");
          return false;
        }

        // Create the spatial object with the correct type.

        if (objectType == SpatialLine.TYPE) {
          spatialObject = new SpatialLine(path);
        } else if (objectType == SpatialArea.TYPE) {
          spatialObject = new SpatialArea(path);
        }

        // Change the coordinate model of the spatial object to match with model definition.
        if (spatialObject != null) {
          spatialObject.changeCoordinateModel(coordModel);
        }
      }

      if (spatialObject == null) {
        Message.printError("RegistrationStep", "No spatial object to add");
        return false;
      }

      // Check object types
      if (objectType != spatialObject.getType()) {
        Message.printError("RegistrationStep",
            "This model spatial type " + objectType
                + " does not contain match spatial object type " + spatialObject.getType());
        return false;
      }

      // Create information object
      SpatialInformationObject newObj =
          new SpatialInformationObject(0L, spatialObject, null);

      // Add attributes if there is more than 0 attribute set.

      Message.print("RegistrationStep", "Adding new object (crs '" + crs + "')");

      // An attribute set named "Attributes" is preferred, otherwise the first one. A model without
      // attribute sets stores the object with none.
      AttributeSetDefinition attrDef = model.findAttributeSet("Attributes");

      if (attrDef == null && model.getAttributeSetCount() > 0) {
        attrDef = model.getAttributeSet(0);
      }

      if (attrDef != null) {
        newObj.addAttributeSet(AttributeSet.createDefault(attrDef, 0L));
      }

      // Check measure function.
      functionLibrary.checkOneTimeMeasureFunctions(dataSet, model, null, newObj, true, -1);

      Transaction add;

      // Create transaction
      add = new Transaction(client.getDesktop().getDataSetEditor(),
          "Add Feature Extraction", new ObjectWrapper[]{});

      // Add the object in the new transaction
      ObjectWrapper wrapper = new ObjectWrapper(dataSet, model, newObj);
      NewObject newObject = new NewObject(wrapper);
      add.getNewList().add(newObject);

      // Commit the transaction
      CommitResult cr = add.commit();
      ObjectWrapper[] results = cr.getNewObjects();

      // One NewObject was added, so exactly one result is expected. Otherwise selectedWrapper
      // stays null.
      if (results.length != 1) {
        Message.printError("RegistrationStep", "Unable to get the result object");
        return false;
      }

      // Select result objects
      selectedWrapper = results[0];

      // Select object.
      client.getDesktop().getSelectionManager().getSelectedObjects().replace(results);

      return true;
    } catch (Exception e) {
      Message.printError("RegistrationStep", e, "Error while adding object");
      return false;
    }
  }

  /**
   * Update current object.
   */
  private boolean updateObject() {
    try {
      Message.print("RegistrationStep", "Updating object");

      I_DataSet dataSet = getRecordableDataSet();

      if (dataSet == null || recordableItem == null) {
        Message.printError("RegistrationStep", "No dataset to update");
        return false;
      }
      if (!dataSet.isContentEditable()) {
        Message.printError("RegistrationStep", "The dataset is not editable");
        return false;
      }

      ModelDefinition model = recordableItem.getModel();

      if (model == null) {
        Message.printError("RegistrationStep", "No model to update");
        return false;
      }

      if (measureKind == null) {
        Message.printError("RegistrationStep", "No measure-type");
        return false;
      }

      // Get crs.
      String crs = getCrs(dataSet);

      if (crs == null) {
        Message.printError("RegistrationStep", "No CRS");
        return false;
      }

      // Get spatial object type.
      int sType = model.getSpatialObjectType();

      // Get coordinate model.
      CoordinateModel cModel = model.getCoordinateModel();

      // Create spatial object
      SpatialObject obj = null;

      if (measureKind.equals("point")) {
        // Transform point from measure crs to data crs
        measurePoint = (Coord3dDouble) transformCoordinate(measureCrs, crs, measurePoint);

        if (measurePoint == null) {
          Message.printError("RegistrationStep",
              "Wrong measure-point after transform CRS");
          return false;
        }

        // Create point with coordinate model.
        obj = SpatialPoint.create(cModel, measurePoint);
      } else if (measureKind.equals("object")) {
        // Get path from spatial object.
        SPath path = measureObject.getPath();

        // Transform the path from measure crs to data crs
        path = transformPath(measureCrs, crs, path);

        if (path == null) {
          Message.printError("RegistrationStep",
              "Wrong measure-object after transform CRS");
          return false;
        }

        // Create the spatial object with the correct type.

        if (sType == SpatialLine.TYPE) {
          obj = new SpatialLine(path);
        } else if (sType == SpatialArea.TYPE) {
          obj = new SpatialArea(path);
        }

        // Change the coordinate model of the spatial object to match with model definition.
        if (obj != null) {
          obj.changeCoordinateModel(cModel);
        }
      }

      if (obj == null) {
        Message.printError("RegistrationStep", "No spatial object to add");
        return false;
      }

      // Check object types
      if (sType != obj.getType()) {
        Message.printError("RegistrationStep",
            "This model spatial type " + sType + " does not contain match spatial object type " + obj
                .getType());
        return false;
      }

      // Copy old information object
      SpatialInformationObject siObj = selectedWrapper.getObject().copy(true);

      Message.print("RegistrationStep", "Updating object (crs '" + crs + "')");

      // Set the new spatial object
      siObj.setSpatialObject(obj);

      // Update measure function.
      functionLibrary.checkOneTimeMeasureFunctions(dataSet, model, null, siObj, true, -1);

      // Create new transaction
      Transaction newTransac = new Transaction(client.getDesktop().getDataSetEditor(),
          "Update Feature Extraction");

      // Add the object in the new transaction
      ObjectWrapper objWrap = new ObjectWrapper(dataSet, model, siObj);
      UpdateObject modif = new UpdateObject(objWrap);
      modif.setUpdated();
      newTransac.getUpdateList().add(new UpdateObject[]{modif});

      // Commit the transaction
      newTransac.commit();

      // Select object.
      selectedWrapper = objWrap;

      client.getDesktop().getSelectionManager().getSelectedObjects().replace(new ObjectWrapper[]{objWrap});

      return true;
    } catch (Exception e) {
      Message.printError("RegistrationStep", e, "Error while updating object");
      return false;
    }
  }

  /**
   * Delete current saved object.
   */
  public final boolean deleteObject() {
    try {
      Message.print("RegistrationStep", "Deleting saved object");

      if (selectedWrapper == null) {
        Message.printError("RegistrationStep", "No object to delete");
        return false;
      }

      // Get the dataset.
      I_DataSet dataSet = getRecordableDataSet();

      if (dataSet == null || recordableItem == null) {
        Message.printError("RegistrationStep", "No dataset to delete");
        return false;
      }
      if (!dataSet.isContentEditable()) {
        Message.printError("RegistrationStep", "The dataset is not editable");
        return false;
      }

      // Get model.
      ModelDefinition modelDef = recordableItem.getModel();

      if (modelDef == null) {
        Message.printError("RegistrationStep", "No model to delete to");
        return false;
      }

      // Copy old information object
      SpatialInformationObject siObj = selectedWrapper.getObject().copy(true);

      Message.print("RegistrationStep", "Deleting object");

      // Create new transaction
      Transaction newTransac = new Transaction(client.getDesktop().getDataSetEditor(),
          "Delete Feature Extraction");

      // Add the object in the new transaction
      ObjectWrapper objWrap = new ObjectWrapper(dataSet, modelDef, siObj);
      UpdateObject modif = new UpdateObject(objWrap);
      modif.setDeleted();
      newTransac.getUpdateList().add(new UpdateObject[]{modif});

      // Commit the transaction
      newTransac.commit();

      // Release selected object.
      selectedWrapper = null;

      // Cleared only after the commit returned. A throwing commit keeps the object selected and
      // the buttons enabled.
      client.getDesktop().getSelectionManager().getSelectedObjects().clear();

      return true;
    } catch (Exception e) {
      Message.printError("RegistrationStep", e, "Error while deleting object");
      return false;
    }
  }

  // *************************************************************************************************
  // I_DataSetListener implementation.
  // *************************************************************************************************

  @Override
  public final void changedDataSet(I_DataSet dataSet) {
    // Nothing.
  }

  @Override
  public final void closedDataSet(String dataSetName) {
    // Nothing.
  }

  @Override
  public final void closingDataSet(I_DataSet dataSet) {
    // Null means no usable dataset passed refresh, so no dataset close concerns this step.
    if (dataSetName == null) {
      return;
    }

    // Get name.
    String name = dataSet.getDataSetName();

    // Only closing the dataset in use resets the step. Other datasets are ignored.
    if (dataSetName.equals(name)) {
      Message.print("RegistrationStep", "Closing dataset '" + name + "'");

      // Reset step.
      refresh();
    }
  }

  @Override
  public final void copiedDataSet(I_DataSet source, I_DataSet copy) {
    // Nothing.
  }

  @Override
  public final void openedDataSet(I_DataSet dataSet) {
    // Nothing.
  }

  // *************************************************************************************************
  // DataSetListListener listener.
  // *************************************************************************************************

  @Override
  public final void changedItem(DataSetList sender, int index, DataSetListItem item) {
    // Nothing.
  }

  @Override
  public final void changedItems(DataSetList sender) {
    // Nothing.
  }

  @Override
  public final void changedRecordableItem(DataSetList sender, DataSetListItem item) {
    Message.print("RegistrationStep", "Changed Recordable Item");

    // This could affect this step so refresh the step.
    refresh();
  }

  public final void changedItem(DataSetList sender, DataSetListItem item) {
    // Nothing.
  }

  @Override
  public final void moved(DataSetList sender, DataSetListItem item) {
    // Nothing.
  }

  @Override
  public final void save(DataSetList sender, DataSetListItem item) {
    // Nothing.
  }

  @Override
  public final void showContextMenu(DataSetList sender, DataSetListItem item, Component comp,
      int x, int y) {
    // Nothing.
  }

  @Override
  public final void changedSelectedItem(DataSetList sender, DataSetListItem item) {
    // Nothing.
  }

  // *************************************************************************************************
  // 3D-viewer measure listener.
  // *************************************************************************************************

  @Override
  public final void measuredObject(MeasureManager manager) {
    SpatialObject object = manager.getMeasureObject();

    if (object == null) {
      return;
    }

    // 5 = line, 6 = area.
    if (measureType == SpatialLine.TYPE
        && object.getType() == SpatialLine.TYPE) {
      Message.print("RegistrationStep", "Measure line from 3D-viewer");

      // Get measure information
      measureKind = "object";
      measureCrs = manager.getMeasureCRS();
      measureObject = manager.getMeasureObject();

      // The first measurement after a refresh or "Next Object" adds an object. Later ones replace
      // its geometry.
      if (selectedWrapper == null) {
        // Create object
        addObject();
      } else {
        // Update object
        updateObject();
      }

      // Enables clear and next once an object is stored, or disables them if adding failed.
      updateActionState();
    } else if (measureType == SpatialArea.TYPE &&
        object.getType() == SpatialArea.TYPE) {
      Message.print("RegistrationStep", "Measure area from 3D-viewer");

      // Get measure information
      measureKind = "object";
      measureCrs = manager.getMeasureCRS();
      measureObject = manager.getMeasureObject();

      if (selectedWrapper == null) {
        // Create object
        addObject();
      } else {
        // Update object
        updateObject();
      }

      updateActionState();
    }
  }

  @Override
  public final void measuredPoint(MeasureManager manager, ViewerMeasurement measure) {
    // Nothing.
  }

  @Override
  public final void measuredPositions(MeasureManager manager) {
    Coordinate coordinate = manager.getMeasurePosition();

    if (coordinate == null) {
      return;
    }

    // Only for point datasets.
    if (measureType != SpatialPoint.TYPE) {
      return;
    }

    Message.print("RegistrationStep", "Measure positions from 3D-viewer");

    // Get measure information
    measureKind = "point";
    measureCrs = manager.getMeasureCRS();
    measurePoint = manager.getMeasurePosition();

    // Same add-or-update rule as for lines and areas.
    if (selectedWrapper == null) {
      // Create object
      addObject();
    } else {
      // Update object
      updateObject();
    }

    updateActionState();
  }

  @Override
  public final void startedMeasure(MeasureManager manager) {
    // Nothing.
  }

  @Override
  public final void stoppedMeasure(MeasureManager manager) {
    // Nothing.
  }

  @Override
  public final void deactivatingMeasureFunction(MeasureManager manager) {
    // Nothing.
  }

  @Override
  public final void replaceMeasure(MeasureManager manager) {
    // Nothing.
  }

}
