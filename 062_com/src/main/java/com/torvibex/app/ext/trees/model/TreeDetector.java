package com.torvibex.app.ext.trees.model;

import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.model.IParameterListener;
import com.torvibex.detection.model.ParameterDetector;
import com.torvibex.detection.model.PreferenceDetector;
import com.torvibex.detection.model.PropertiesUtils;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.JPanel;

/**
 * A class which make the match between a FeatureDetector and a PreferenceDetector
 */
public final class TreeDetector {
  /** The feature detector */
  private  FeatureDetector featureDetector;
  /** The preference detector */
  private  PreferenceDetector preferenceDetector;

  /**
   * Null until createParameterListFromDetector runs; setEditModes, getNotEditableParameters,
   * getAllParameters, sortParameterList and createPanels all dereference both lists, so that call
   * has to come first.
   */
  private  ArrayList<ParameterDetector> automatedParameters;
  private  ArrayList<ParameterDetector> semiAutomatedParameters;
  /**
   * Null or empty means no parameter counts as editable, so getNotEditableParameters then returns
   * every name of the asked method.
   */
  private  ArrayList<String> editableParameterNames;
  /**
   * The six panels stay null until createPanels; the two panel getters dereference them without a
   * check.
   */
  private  JPanel candidateAlgorithmPanel;
  private  JPanel candidateFilteringPanel;
  private  JPanel candidateOutputPanel;
  private  JPanel detectorAlgorithmPanel;
  private  JPanel detectorFilteringPanel;
  private  JPanel detectorOutputPanel;

  /**
   * Creates New Objects
   * @param theFeatureDetector the FeatureDetector
   * @param thePreferenceDetector the PreferenceDetector
   */
  public TreeDetector(final FeatureDetector theFeatureDetector,
                      final PreferenceDetector thePreferenceDetector) {
    featureDetector = theFeatureDetector;
    preferenceDetector = thePreferenceDetector;
  }

  /**
   * To get the FeatureDetector
   * @return the current FeatureDetector of this TreeDetector
   */
  public FeatureDetector getFeatureDetector() {
    return featureDetector;
  }

  /**
   * To get the feature type of the FeatureDetector of this TreeDetector
   * @return the feature type of the current FeatureDetector of this TreeDetector
   */
  public  String getFeatureType() {
    return featureDetector.getFeatureType();
  }

  /**
   * Check if the current FeatureDetector of this TreeDetector have the
   * specified feature type
   * @param featureType the specified feature type
   * @return true if the current FeatureDetector of this TreeDetector have the
   * specified feature type, false otherwise
   */
  public boolean isFeatureType(final String featureType) {
    return getFeatureType().equals(featureType);
  }

  /**
   * Return a label to display
   * @return a label to display
   */
  public  String getLabel() {
    return featureDetector.getName();
  }

  /**
   * Creates the list of editable parameters of the featureDetector for the
   * given method; the list is empty if there is no parameter
   */
  private static ArrayList<ParameterDetector> createParameterList(
                                     final FeatureDetector featureDetector,
                                     final String value) {
    ArrayList<ParameterDetector> parameterDetectorList =
                                          new ArrayList<ParameterDetector>();
    try {
      DetectionPropertyDefinition[] detectionPropertyDefinitionList;
      if((detectionPropertyDefinitionList =
              featureDetector.getDetectionPropertyList()) != null &&
               detectionPropertyDefinitionList.length > 0) {
        Message.print("TreeDetector", "We have parameters : " +
                                      detectionPropertyDefinitionList.length);
        ArrayList<DetectionPropertyDefinition>
                         dpDefinitionList = new ArrayList<DetectionPropertyDefinition>();
        for(int i = 0; i < detectionPropertyDefinitionList.length; i++) {
          DetectionPropertyDefinition dpDefinition = detectionPropertyDefinitionList[i];
          // value must not be null; definitions whose method differs, including a null method, are
          // left out.
          if(value.equals(dpDefinition.getMethod())) {
            dpDefinitionList.add(dpDefinition);
          }
        }
        // Reuses the variable so the loop below sees only the definitions of the asked method.
        detectionPropertyDefinitionList = dpDefinitionList.toArray(
                                   (new DetectionPropertyDefinition[0]));
        Message.print("TreeDetector", "We have parameters for method '" + value +
                         "' : " + detectionPropertyDefinitionList.length);
        for(int i = 0; i < detectionPropertyDefinitionList.length; i++) {
          DetectionPropertyDefinition dp;
          // Definitions that are not editable never become ParameterDetector objects, so they
          // appear in no list, panel or name result of this class.
          if(!(dp = detectionPropertyDefinitionList[i]).isEditable()) {
            Message.print("TreeDetector", "Not editable property : " + dp.getName());
            continue;
          }
          ParameterDetector parameterDetector = new ParameterDetector(dp);
          Message.print("TreeDetector", "Add parameter (from detector) : " +
                                          parameterDetector.getName());
          parameterDetectorList.add(parameterDetector);
        }
        Message.print("TreeDetector", "Number of parameters (from detector) : " +
                                          parameterDetectorList.size());
        return parameterDetectorList;
      }
      Message.print("TreeDetector", "No parameters available");
      return parameterDetectorList;
    }
    catch(Exception e) {
      Message.printError("TreeDetector", e,
              "Error while creating parameter list from detector");
      return parameterDetectorList;
    }
  }

  /**
   * Creates list of parameter
   */
  public void createParameterListFromDetector() {
    automatedParameters =
       createParameterList(featureDetector,
                           "automated");
    semiAutomatedParameters =
        createParameterList(featureDetector,
                            "semi_automated");
  }

  /**
   * Set the edit modes for each parameter
   */
  public void setEditModes(final IParameterListener list,
                           final ArrayList<String> editableParameterNames) {
    // Stored before the early return, so an empty list still replaces earlier names. Edit modes
    // set by an earlier call are not undone here.
    this.editableParameterNames = editableParameterNames;
    if(this.editableParameterNames == null ||
              this.editableParameterNames.size() == 0) {
      return;
    }
    for(int i = 0; i < automatedParameters.size(); i++) {
      ParameterDetector parameterDetector =
                                    automatedParameters.get(i);
      if(this.editableParameterNames.contains(parameterDetector.getName())) {
        parameterDetector.setEditMode(list);
      }
    }
    for(int i = 0; i < semiAutomatedParameters.size(); i++) {
      ParameterDetector parameterDetector =
                                    semiAutomatedParameters.get(i);
      if(this.editableParameterNames.contains(parameterDetector.getName())) {
        parameterDetector.setEditMode(list);
      }
    }
  }

  /**
   * Gets the names of the parameters of the given method which are not editable
   */
  public ArrayList<String> getNotEditableParameters(final String value) {
    ArrayList<String> notEditableParameterNames =
                           new ArrayList<String>();
    // Any value other than "automated" or "semi_automated" gives an empty list; a null value
    // throws.
    if(value.equals("automated")) {
      for(int i = 0; i < automatedParameters.size(); i++) {
        ParameterDetector parameterDetector =
                                      automatedParameters.get(i);
        String name = parameterDetector.getName();
        // Also true when setEditModes was never called or got null, so every name is reported as
        // not editable.
        if(editableParameterNames == null ||
                !editableParameterNames.contains(name)) {
          notEditableParameterNames.add(name);
        }
      }
    }
    else if(value.equals("semi_automated")) {
      for(int i = 0; i < semiAutomatedParameters.size(); i++) {
        ParameterDetector parameterDetector =
                                      semiAutomatedParameters.get(i);
        String name = parameterDetector.getName();
        if(editableParameterNames == null ||
                !editableParameterNames.contains(name)) {
          notEditableParameterNames.add(name);
        }
      }
    }
    return notEditableParameterNames;
  }

  /**
   * Gets all parameters
   */
  public ArrayList<String> getAllParameters(final String value) {
    ArrayList<String> totalParameterNames =
                           new ArrayList<String>();
    // Same method strings as getNotEditableParameters; an unknown value gives an empty list.
    if(value.equals("automated")) {
      for(int i = 0; i < automatedParameters.size(); i++) {
        ParameterDetector parameterDetector =
                                      automatedParameters.get(i);
        String name = parameterDetector.getName();
        totalParameterNames.add(name);
      }
    }
    else if(value.equals("semi_automated")) {
      for(int i = 0; i < semiAutomatedParameters.size(); i++) {
        ParameterDetector parameterDetector =
                                      semiAutomatedParameters.get(i);
        String name = parameterDetector.getName();
        totalParameterNames.add(name);
      }
    }
    return totalParameterNames;
  }

  /**
   * Writes the request parameters of the feature type to the preference file
   */
  public void setParameterListFromParametersInUserDataPath(
                         final File preferenceFile) {
    TreeMap<String, Object> parameters;
    // Needs a non-null preferenceFile; whatever is in the file is replaced by the request
    // parameters of the current feature type.
    parameters = PropertiesUtils.getRequestParameters(getFeatureType());
    PropertiesUtils.createAndWritePropertiesFile(preferenceFile.getPath(),
                                                 parameters);

  }

  /**
   * Set the parameters of the preference detector from the saved parameter file
   */
  public void setParameterListFromParametersInProjectDirectory(
                         final File preferenceFile) {
    TreeMap<String, Object> parameters;
    // Unlike setParametersAndComponentsWithFile, there is no existence or null check before the
    // values are handed to the preference detector.
    parameters = PropertiesUtils.getSavedParameters(preferenceFile.getPath());
    preferenceDetector.setParametersFromParameterList(parameters);
  }

  /**
   * Sort the parameters to match the editable(dependent) parameters
   */
  private static ArrayList<ParameterDetector> sortParameters(
                                           final ArrayList<ParameterDetector> parameters,
                                           final ArrayList<String> parameterNames) {
    Message.print("TreeDetector", "Sort parameters from editable list : " +
                                     parameterNames.size());
    ArrayList<ParameterDetector> sortParameters =
                   new ArrayList<ParameterDetector>();
    for(int i = 0; i < parameterNames.size(); i++) {
      String name = parameterNames.get(i);
      for(int j = 0; j < parameters.size(); j++) {
        ParameterDetector param = parameters.get(j);
        String name2 = param.getName();
        if(name.equals(name2)) {
          sortParameters.add(param);
          // Only the first parameter with this name is taken. A later parameter sharing a listed
          // name is dropped, because the second pass skips every listed name.
          break;
        }
      }
    }
    for(int i = 0; i < parameters.size(); i++) {
      ParameterDetector param = parameters.get(i);
      String name = param.getName();
      if(!parameterNames.contains(name)) {
        sortParameters.add(param);
      }
    }
    return sortParameters;
  }

  /**
   * Sorts both parameter lists so that the given parameters come first
   * @param parameterNames the names of the parameters to put first
   */
  public void sortParameterList(final ArrayList<String> parameterNames) {
    // Both lists use the same name order, so names that exist in only one method simply drop out
    // of the other list.
    automatedParameters = sortParameters(automatedParameters, parameterNames);
    semiAutomatedParameters = sortParameters(semiAutomatedParameters, parameterNames);
  }

  /**
   * Set the components to be enabled
   */
  public void enabledComponents() {
    preferenceDetector.enabledComponents(null, null);
  }

  /**
   * Set all of components to be disabled
   */
  public void disabledComponents() {
    preferenceDetector.disabledComponents();
  }

  /**
   * Enables the components depending on the parameters saved in the file
   * @param userDataFile the file of the saved parameters
   * @param parameterValue the parameter value
   */
  public void enabledComponentsWithDependentParameterNames(final File userDataFile, final String parameterValue) {
    // A null or missing file leaves every component as it is. Both lists are driven by the same
    // saved values and parameterValue.
    if(userDataFile != null && userDataFile.exists()) {
      TreeMap<String, Object> savedParameterList =
              PropertiesUtils.getSavedParameters(userDataFile.getPath());

      ParameterDetector.enabledComponentsWithDependentParameterNames(
            savedParameterList, automatedParameters,
            parameterValue,
            null, null);
      ParameterDetector.enabledComponentsWithDependentParameterNames(
            savedParameterList, semiAutomatedParameters,
            parameterValue,
            null, null);
    }
  }

  /**
   * Set the component which need to have the value changed by user
   * to be selectable
   * @param parameterName the name of the parameter
   */
  public void selectComponentsWithDependentParameterNames(
         final String parameterName) {
    ParameterDetector.selectComponentsWithDependentParameterNames(
                                             preferenceDetector,
                                             automatedParameters, parameterName);
    ParameterDetector.selectComponentsWithDependentParameterNames(
                                             preferenceDetector,
                                             semiAutomatedParameters, parameterName);
  }

  /**
   * Gets the parameters of the preference detector
   * @return the parameters
   */
  public TreeMap<String, Object> getParameters() {
    return preferenceDetector.getParameters();
  }

  /**
   * Set the parameters and the components of the preference detector
   * @param parameters the parameters
   */
  public void setParametersAndComponents(final TreeMap<String, Object> parameters) {
    preferenceDetector.setParametersAndComponents(parameters);
  }

  /**
   * Set the parameters and the components from the parameters saved in the file
   * @param parameterFile the file of the saved parameters
   */
  public void setParametersAndComponentsWithFile(final File parameterFile) {
    TreeMap<String, Object> parameters;
    // A null or missing file, or a file that reads back as null, leaves the current parameters
    // untouched.
    if(parameterFile != null && parameterFile.exists()) {
      parameters = PropertiesUtils.getSavedParameters(parameterFile.getPath());
      Message.print("TreeDetector", "The saved parameters are : " + parameters);
      if(parameters != null) {
        setParametersAndComponents(parameters);
      }
    }
  }

  /**
   * Sets one parameter and its components from the parameters saved in the file
   * @param parameterFile the file of the saved parameters
   * @param parameterName the name of the parameter
   */
  public void setOneParameterAndComponents(final File parameterFile,
                                           final String parameterName) {
    // parameterFile must not be null; its existence is not checked here.
    TreeMap<String, Object> parameters =
                  PropertiesUtils.getSavedParameters(
                        parameterFile.getPath());
    preferenceDetector.setOneParameterAndComponents(parameterName, parameters);
  }

  /**
   * Creates panels (algorithm, filtering, output) for the automated
   * and the semi-automated parameters
   */
  public void createPanels() {
    // Candidate panels are built from the automated parameters and detector panels from the
    // semi-automated ones. Any later sortParameterList or createParameterListFromDetector only
    // shows after this is called again.
    candidateAlgorithmPanel = ParameterDetector.getTablePanel(
             preferenceDetector, "algorithm",
                                        automatedParameters);
    candidateFilteringPanel = ParameterDetector.getTablePanel(
            preferenceDetector, "filtering",
                                        automatedParameters);
    candidateOutputPanel = ParameterDetector.getTablePanel(
            preferenceDetector, "output",
                                        automatedParameters);

    detectorAlgorithmPanel = ParameterDetector.getTablePanel(
            preferenceDetector, "algorithm",
                                        semiAutomatedParameters);
    detectorFilteringPanel = ParameterDetector.getTablePanel(
            preferenceDetector, "filtering",
                                        semiAutomatedParameters);
    detectorOutputPanel = ParameterDetector.getTablePanel(
            preferenceDetector, "output",
                                        semiAutomatedParameters);
  }

  /**
   * To get the parameter panel of candidate parameters
   * @return the parameter panel of candidate parameters
   */
  public JPanel getParameterCandidatesPanel() {
    // Builds a new container on each call. Swing moves an added component from its old parent, so
    // a second call takes the subpanels away from the panel returned before.
    JPanel panel = OrbitComponents.createPanel(new VerticalLayout(5, 0.0f));
    // Empty sections are not added, so no spacing is left for them. The order is always algorithm,
    // filtering, output.
    if(candidateAlgorithmPanel.getComponentCount() > 0) {
      panel.add(candidateAlgorithmPanel, VerticalLayout.place(10, true));
    }
    if(candidateFilteringPanel.getComponentCount() > 0) {
      panel.add(candidateFilteringPanel, VerticalLayout.place(10, true));
    }
    if(candidateOutputPanel.getComponentCount() > 0) {
      panel.add(candidateOutputPanel, VerticalLayout.place(10, true));
    }
    return panel;
  }

  /**
   * To get the parameter panel of semi-automated parameters
   * @return the parameter panel of semi-automated parameters
   */
  public JPanel getParameterDetectorPanel() {
    JPanel panel = OrbitComponents.createPanel(new VerticalLayout(5, 0.0f));
    // Same rules as the candidate panel: empty sections are skipped, and the subpanels move into
    // the newest container.
    if(detectorAlgorithmPanel.getComponentCount() > 0) {
      panel.add(detectorAlgorithmPanel, VerticalLayout.place(10, true));
    }
    if(detectorFilteringPanel.getComponentCount() > 0) {
      panel.add(detectorFilteringPanel, VerticalLayout.place(10, true));
    }
    if(detectorOutputPanel.getComponentCount() > 0) {
      panel.add(detectorOutputPanel, VerticalLayout.place(10, true));
    }
    return panel;
  }
}
