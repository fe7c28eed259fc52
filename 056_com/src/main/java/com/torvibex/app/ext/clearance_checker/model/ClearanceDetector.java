package com.torvibex.app.ext.clearance_checker.model;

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

/**************************
 * Clearance Detector
 **************************/
public final class ClearanceDetector {
    ////
    ////////////////////// Algorithm attributes
    ////
    /** Feature detector. */
    private FeatureDetector featureDetector;
    /** Preference detector (store parameters). */
    private PreferenceDetector preferenceDetector;
    /** Parameter detectors (declared in detector). */
    private ArrayList<ParameterDetector> parameterDetectors;
    /** Parameters that are in editable mode. */
    private ArrayList<String> editParameterNames;
    ////
    ////////////////////// GUI attributes
    ////
    /** Parameter panel : Parameter for running algorithm. */
    private JPanel algorithmPanel;
    /** Parameter panel : Parameter for filtering input features before running algorithm. */
    private JPanel filteringPanel;
    /** Parameter panel : Parameter for deciding output. */
    private JPanel outputPanel;

    /**
     * Constructor of the class Detector (class detector for feature).
     * @param featureDetector Feature detector object.
     * @param preferenceDetector Preference detector object.
     */
    public ClearanceDetector(FeatureDetector featureDetector, PreferenceDetector preferenceDetector) {
        // parameterDetectors stays null until createParameterListFromDetector runs. Until then,
        // every method that walks that list throws a NullPointerException, as does createPanels.
        this.featureDetector = featureDetector;
        this.preferenceDetector = preferenceDetector;
    }

    /**
     * Return the feature detector.
     * @return Feature detector.
     */
    public final FeatureDetector getFeatureDetector() {
        return featureDetector;
    }

    /**
     * Return the feature type.
     * @return Feature type.
     */
    public final String getFeatureType() {
        return featureDetector.getFeatureType();
    }

    /**
     * Return true if the feature type in parameter is equals to the feature type of the detector.
     * @param featureType Feature type.
     * @return True if OK, false otherwise.
     */
    public final boolean isFeatureType(String featureType) {
        // A null argument gives false. The comparison runs on the detector's own type, not on the
        // argument.
        return getFeatureType().equals(featureType);
    }

    /**
     * Return the label shown in menu.
     * @return Label.
     */
    public final String getLabel() {
        return featureDetector.getName();
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Parameters
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Create parameter list (ArrayList of ParameterDetector objects) from the parameter definition (from the feature detector).
     * @return True if OK, false otherwise.
     */
    public final boolean createParameterListFromDetector() {
        try {
            // A fresh list is assigned first, so a repeated call drops the earlier detectors. If
            // an exception is thrown midway, the list keeps the detectors added up to that point.
            parameterDetectors = new ArrayList<>();

            // Parameter definitions.

            DetectionPropertyDefinition[] parameterDefinitions = featureDetector.getDetectionPropertyList();
            if (parameterDefinitions != null && parameterDefinitions.length > 0) {
                for (int i = 0; i < parameterDefinitions.length; i++) {
                    DetectionPropertyDefinition parameterDefinition = parameterDefinitions[i];
                    // Non-editable definitions are only logged and never become parameter
                    // detectors, so no panel, sort or edit-mode step ever sees them.
                    if (!parameterDefinition.isEditable()) {
                        Message.print("ClearanceDetector", "Not editable property : " + parameterDefinition.getName());
                    } else {
                        // Create parameter detector.
                        ParameterDetector parameterDetector = new ParameterDetector(parameterDefinition);
                        Message.print("ClearanceDetector", "Add parameter (from detector) : " + parameterDetector.getName());
                        // Add parameter detector.
                        parameterDetectors.add(parameterDetector);
                    }
                }
                Message.print("ClearanceDetector", "Number of parameters (from detector) : " + parameterDetectors.size());

            } else {
                Message.print("ClearanceDetector", "No parameters available");
                // A null or empty definition array returns false, but parameterDetectors is left
                // as an empty list rather than null.
                return false;
            }

            // True is returned even when every definition was non-editable and the list is empty.
            return true;
        } catch (Exception e) {
            Message.printError("ClearanceDetector", e, "Error while creating parameter list from detector");
            return false;
        }
    }

    /**
     * Set the "editable mode" of several parameters.
     * @param parameterListener Parameter listener.
     * @param editModeList List of parameter names that must be editable (others won't be editable).
     */
    public final void setEditModes(IParameterListener parameterListener, ArrayList<String> editModeList) {
        // Store attribute.
        editParameterNames = editModeList;

        // The list is stored before this check, so a null or empty list still replaces the
        // previous one. getNotEditableParameters then reports every parameter as not editable.
        if (editParameterNames == null || editParameterNames.size() == 0) {
            return;
        }

        // Set edit modes.
        for (int i = 0; i < parameterDetectors.size(); i++) {
            // Names with no matching detector are ignored. This method only ever sets edit modes
            // and never clears one set by an earlier call.
            ParameterDetector parameterDetector = parameterDetectors.get(i);
            // If it is in the list ...
            if (editParameterNames.contains(parameterDetector.getName())) {
                // ... Set the edit mode.
                parameterDetector.setEditMode(parameterListener);
            }
        }
    }

    /**
     * Get the names of the parameters that are not in editable mode.
     * @return Names of the parameters.
     */
    public final ArrayList<String> getNotEditableParameters() {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < parameterDetectors.size(); i++) {
            String name = parameterDetectors.get(i).getName();
            // With no stored edit list, every parameter counts as not editable.
            if (editParameterNames == null || !editParameterNames.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * Get all the names parameters.
     * @return Names of the parameters.
     */
    public final ArrayList<String> getAllParameters() {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < parameterDetectors.size(); i++) {
            names.add(parameterDetectors.get(i).getName());
        }
        return names;
    }

    /**
     * Write the request parameters of the feature type into a parameters file (in user data path).
     * @param parameterFile File where the parameters are written.
     */
    public final void setParameterListFromParametersInUserDataPath(File parameterFile) {
        // Get parameters (all modes) for the feature type.
        TreeMap<String, Object> parameters = PropertiesUtils.getRequestParameters(getFeatureType());
        // Save parameters in the input parameter file.
        PropertiesUtils.createAndWritePropertiesFile(parameterFile.getPath(), parameters);
    }

    /**
     * Set the parameters from a parameters file (in project directory).
     * @param parameterFile File where some parameters are described.
     */
    public final void setParameterListFromParametersInProjectDirectory(File parameterFile) {
        // Read parameter file.
        TreeMap<String, Object> parameters = PropertiesUtils.getSavedParameters(parameterFile.getPath());
        // Set parameters into detectors.
        preferenceDetector.setParametersFromParameterList(parameters);
    }

    /**
     * Sort the parameters from the ordered list in parameters.
     * @param parameterNames Names of parameters to sort.
     */
    public final void sortParameterList(ArrayList<String> parameterNames) {

        // parameterNames must not be null.
        Message.print("ClearanceDetector", "Sort parameters from editable list : " + parameterNames.size());

        // Example: with detectors [a, b, c, d] and names [c, x, a], the result is [c, a, b, d].
        // Unknown names are skipped, and each name takes the first detector with that name.
        ArrayList<ParameterDetector> sortedParameterDetectors = new ArrayList<>();

        // First add parameters from list.
        for (int i = 0; i < parameterNames.size(); i++) {
            String parameterName = parameterNames.get(i);
            for (int j = 0; j < parameterDetectors.size(); j++) {
                ParameterDetector parameterDetector = parameterDetectors.get(j);
                if (parameterName.equals(parameterDetector.getName())) {
                    sortedParameterDetectors.add(parameterDetector);
                    break;
                }
            }
        }

        // Then add other parameters that are NOT in list.
        for (int i = 0; i < parameterDetectors.size(); i++) {
            ParameterDetector parameterDetector = parameterDetectors.get(i);
            // Detectors not named keep their original relative order after the listed ones.
            if (!parameterNames.contains(parameterDetector.getName()))  {
                sortedParameterDetectors.add(parameterDetector);
            }
        }

        // Set the sorted list.
        parameterDetectors = sortedParameterDetectors;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Interact with preferences (To init components)
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Enabled components and parameters.
     * @param panelName Panel name that contains components.
     * @param modeName Mode name.
     */
    public final void enabledComponents(String panelName, String modeName) {
        preferenceDetector.enabledComponents(panelName, modeName);
    }

    /**
     * Disabled components and parameters.
     */
    public final void disabledComponents() {
        preferenceDetector.disabledComponents();
    }

    /**
     * Enabled components with "ProjectProperties" dynamic list content  (In project directory).
     * @param parameterFile Parameter file that contains list values.
     * @param componentName Component name.
     * @param componentPanelName Panel name that contains components.
     * @param modeName Mode name.
     */
    public final void enabledComponentsWithDependentParameterNames(File parameterFile, String componentName,
                                                                   String componentPanelName, String modeName) {
        // A null or missing file makes this a no-op.
        if (parameterFile != null && parameterFile.exists()) {
            // Read parameter file.
            TreeMap<String, Object> parameters = PropertiesUtils.getSavedParameters(parameterFile.getPath());
            // Enabled components and parameters.
            ParameterDetector.enabledComponentsWithDependentParameterNames(parameters, parameterDetectors,
                    componentName, componentPanelName, modeName);
        }
    }

    /**
     * Select components and parameters.
     * @param modeName Mode name.
     */
    public final void selectComponentsWithDependentParameterNames(String modeName) {
        ParameterDetector.selectComponentsWithDependentParameterNames(preferenceDetector, parameterDetectors, modeName);
    }

    /**
     * Return the parameters (key,value) from parameter list.
     * @return Parameters.
     */
    public final TreeMap<String, Object> getParameters() {
        return preferenceDetector.getParameters();
    }

    /**
     * Set the parameter list with a mode file and update into components.
     * @param parameterList ParameterList to set into detectors.
     */
    public final void setParametersAndComponents(TreeMap<String, Object> parameterList) {
        preferenceDetector.setParametersAndComponents(parameterList);
    }

    /**
     * Set the parameter list with a mode file and update into components.
     * @param parameterFile ParameterFile to set into detectors (and into component).
     */
    public final void setParametersAndComponentsWithFile(File parameterFile) {
        // A null or missing file, or a file that reads as a null map, leaves parameters and
        // components unchanged.
        if (parameterFile != null && parameterFile.exists()) {
            // Read parameter file.
            TreeMap<String, Object> parameters = PropertiesUtils.getSavedParameters(parameterFile.getPath());
            Message.print("ClearanceDetector", "The saved parameters are : " + parameters);
            if (parameters != null) {
                // Set parameters into detectors and into the corresponding gui components.
                setParametersAndComponents(parameters);
            }
        }
    }

    /**
     * Set one parameter list with a mode file.
     * Set only the component specified by componentName.
     * @param parameterFile ParameterFile to set into detectors.
     * @param componentName Component name.
     */
    public final void setOneParameterAndComponents(File parameterFile, String componentName) {
        // Read parameter file.
        TreeMap<String, Object> parameters = PropertiesUtils.getSavedParameters(parameterFile.getPath());
        // Unlike the two file-based setters above, this one has no null or existence check on the
        // file.
        preferenceDetector.setOneParameterAndComponents(componentName, parameters);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Create components
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Create panels (contains gui components of parameters).
     */
    public final void createPanels() {
        // All three panels are built from the same detector list, selected by panel name. They
        // reflect the list as it stands at this call, so a later sort or reload does not rebuild
        // them.
        ClearanceDetector detector = this;
        algorithmPanel = ParameterDetector.getTablePanel(detector.preferenceDetector, "algorithm", detector.parameterDetectors);
        filteringPanel = ParameterDetector.getTablePanel(detector.preferenceDetector, "filtering", detector.parameterDetectors);
        outputPanel = ParameterDetector.getTablePanel(detector.preferenceDetector, "output", detector.parameterDetectors);
    }

    /**
     * Return the panel which contains component of detector parameters.
     * @return Panel which contains component of detector parameters.
     */
    public final JPanel getParameterPanel() {
        // createPanels must run first, or the panel fields are null. Empty sub-panels are left
        // out, so the returned panel may have no children.
        JPanel panel = OrbitComponents.createPanel(new VerticalLayout(5, 0.0F));

        if (algorithmPanel.getComponentCount() > 0) {
            panel.add(algorithmPanel, VerticalLayout.place(10, true));
        }

        if (filteringPanel.getComponentCount() > 0) {
            panel.add(filteringPanel, VerticalLayout.place(10, true));
        }

        if (outputPanel.getComponentCount() > 0) {
            panel.add(outputPanel, VerticalLayout.place(10, true));
        }

        return panel;
    }
}
