package com.torvibex.app.ext.volume.model;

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
 * This class implements a detector of the TorviBex Volume Module.
 */
public final class VolumeDetector {

    /**
     * Feature detector for detection
     */
    private FeatureDetector featureDetector;

    /**
     * Preference detector (defined for one detector)
     */
    private PreferenceDetector preferenceDetector;

    /**
     * List of parameters
     */
    private ArrayList<ParameterDetector> parameterDetectors;

    /**
     * List of editable parameters
     */
    private ArrayList<String> editableParameters;

    /**
     * Panel of table for parameters (algorithm)
     */
    private JPanel algorithmPanel;

    /**
     * Panel of table for parameters (filtering)
     */
    private JPanel filteringPanel;

    /**
     * Panel of table for parameters (output)
     */
    private JPanel outputPanel;


    /**********************************************************************************************
     *
     * CONSTRUCTOR
     *
     *********************************************************************************************/

    /**
     * Constructor
     *
     * @param featureDetector     feature detector
     * @param preferenceDetector  preference detector
     */
    public VolumeDetector(FeatureDetector featureDetector, PreferenceDetector preferenceDetector) {
        // No parameter list or panels are built here. createParameterListFromDetector, then
        // createPanels, must run before any method that reads parameterDetectors or the panels,
        // because those fields start as null.
        this.featureDetector = featureDetector;
        this.preferenceDetector = preferenceDetector;
    }


    /**********************************************************************************************
     *
     * GET FEATURE DETECTOR, FEATURE TYPE
     *
     *********************************************************************************************/

    /**
     * Return feature detector
     *
     * @return feature detector
     */
    public final FeatureDetector getFeatureDetector() {
        return featureDetector;
    }


    /**
     * Return feature type
     *
     * @return feature type
     */
    public final String getFeatureType() {
        return featureDetector.getFeatureType();
    }


    /**
     * Return true if feature type
     *
     * @param featureType feature type
     *
     * @return True or false
     */
    public final boolean isFeatureType(String featureType) {
        // The comparison is exact and case-sensitive. A null argument returns false.
        return getFeatureType().equals(featureType);
    }


    /**
     * Return label
     *
     * @return Label
     */
    public final String getLabel() {
        return featureDetector.getName();
    }


    /**********************************************************************************************
     *
     * CREATE PARAMETER LIST USING DETECTION PROPERTY DEFINITIONS OF FEATURE DETECTOR
     *
     *********************************************************************************************/

    /**
     * Create parameter list from detection property definitions (DetectionPropertyDefinition) of feature detector
     *
     * @param featureDetector Feature detector
     * @param method          Method (e.g. "algorithm" or "automated")
     *
     * @return Parameter list
     */
    private static ArrayList<ParameterDetector> createParameterList(FeatureDetector featureDetector, String method) {
        // This always returns a list, never null. If an exception occurs, the parameters gathered
        // so far are returned and the error is logged, so the list may be partial.
        ArrayList<ParameterDetector> parameterDetectors = new ArrayList();
        try {
            DetectionPropertyDefinition[] detectionPropertyDefinitions = featureDetector.getDetectionPropertyList();
            // A null or empty definition array gives an empty list rather than an error.
            if ((detectionPropertyDefinitions != null) && (detectionPropertyDefinitions.length > 0)) {
                Message.print("VolumeDetector", "We have parameters : " + detectionPropertyDefinitions.length);

                // Get detection property definitions for this method
                ArrayList<DetectionPropertyDefinition> listdpt = new ArrayList();
                for (int i=0; i<detectionPropertyDefinitions.length; i++) {
                    DetectionPropertyDefinition dpt = detectionPropertyDefinitions[i];
                    // A definition with a null method simply fails this test. A null method
                    // argument throws, is caught below, and yields an empty list.
                    if (method.equals(dpt.getMethod())) {
                        listdpt.add(dpt);
                    }
                }
                DetectionPropertyDefinition[] dpts = listdpt.toArray(new DetectionPropertyDefinition[0]);
                Message.print("VolumeDetector", "We have parameters for method '" + method + "' : " + dpts.length);

                // Parameters for detector, conditions:
                // - parameter must be editable
                DetectionPropertyDefinition dpt;
                ParameterDetector parameterDetector;
                for (int i=0; i<dpts.length; i++) {
                    dpt = dpts[i];
                    // Only editable definitions become parameters. The others are logged and
                    // dropped, so no later name list, sort or panel contains them.
                    if (!dpt.isEditable()) {
                        // Not editable
                        Message.print("VolumeDetector", "Not editable property : " + dpt.getName());
                    } else {
                        // Add parameter for detector
                        parameterDetector = new ParameterDetector(dpt);
                        Message.print("VolumeDetector", "Add parameter (from detector) : " + parameterDetector.getName());
                        // Parameters keep the order of the detector's definition array, which is
                        // the order used until sortParameterList runs.
                        parameterDetectors.add(parameterDetector);
                    }
                }
                Message.print("VolumeDetector", "Number of parameters (from detector) : " + parameterDetectors.size());
            } else {
                Message.print("VolumeDetector", "No parameters available");
            }
        } catch (Exception e) {
            Message.printError("VolumeDetector", e, "Error while creating parameter list from detector");
        }
        return parameterDetectors;
    }


    /**
     * Create parameter list from detection property definitions (DetectionPropertyDefinition) of feature detector
     */
    public final void createParameterListFromDetector() {
        // Create parameter detectors for local detector
        parameterDetectors = createParameterList(featureDetector, "automated");
    }


    /**********************************************************************************************
     *
     * SET EDITABLE PARAMETERS
     *
     *********************************************************************************************/

    /**
     * Set editable parameters
     *
     * @param parameterListener   Object that manage selection state, can be null
     * @param editableParameters  List of editable parameters (detection property names)
     */
    public final void setEditModes(IParameterListener parameterListener, ArrayList<String> editableParameters) {
        // The list is stored before the empty check, so a null or empty list still replaces the
        // previous one. After that, getNotEditableParameters reports every parameter as not
        // editable.
        this.editableParameters = editableParameters;

        // With no names given, nothing is marked. Parameters already put in edit mode by an
        // earlier call stay in that mode, because nothing here resets them.
        if ((this.editableParameters == null) || (this.editableParameters.size() == 0)) {
            return;
        }

        // Set editable parameters from list of parameter names
        for (int i=0; i<parameterDetectors.size(); i++) {
            ParameterDetector parameterDetector = parameterDetectors.get(i);

            // Matching is by exact name. Names in the editable list with no matching parameter are
            // ignored, and the parameter list must already exist.
            if (this.editableParameters.contains(parameterDetector.getName())) {
                // Set parameter to mode editable
                parameterDetector.setEditMode(parameterListener);
            }
        }
    }


    /**********************************************************************************************
     *
     * GET LISTS OF PARAMETERS AND EDITABLE PARAMETERS
     *
     *********************************************************************************************/

    /**
     * Return list of not editable parameters of detector for one method
     *
     * @param method Method
     *
     * @return List of not editable parameters of detector for this method
     */
    public final ArrayList<String> getNotEditableParameters(String method) {
        ArrayList<String> parameters = new ArrayList();
        String parameterName;
        // Only the "automated" method is handled. Any other method returns an empty list, and a
        // null method throws.
        if (method.equals("automated")) {
            ParameterDetector parameterDetector;
            for (int i=0; i<parameterDetectors.size(); i++) {
                parameterDetector = parameterDetectors.get(i);
                parameterName = parameterDetector.getName();
                // When no editable list has been set, every parameter counts as not editable.
                if ((editableParameters != null) && (editableParameters.contains(parameterName))) {
                } else {
                    parameters.add(parameterName);
                }
            }
        }
        return parameters;
    }


    /**
     * Return list of all parameters of detector for one method
     *
     * @param method Method
     *
     * @return List of parameters of detector for this method
     */
    public final ArrayList<String> getAllParameters(String method) {
        ArrayList<String> parameters = new ArrayList();
        // As with getNotEditableParameters, only "automated" returns names, in the current list
        // order, including order changes from sortParameterList.
        if (method.equals("automated")) {
            ParameterDetector parameterDetector;
            for (int i=0; i<parameterDetectors.size(); i++) {
                parameterDetector = parameterDetectors.get(i);
                parameters.add(parameterDetector.getName());
            }
        }
        return parameters;
    }


    /**********************************************************************************************
     *
     * SET PARAMETER LIST FROM PROPERTIES FILE
     *
     *********************************************************************************************/

    /**
     * Write request parameters of feature type into properties file
     *
     * @param proprietiesFile File
     */
    public final void setParameterListFromParametersInUserDataPath(File proprietiesFile) {
        // Get properties for feature type
        TreeMap<String, Object> parameters = PropertiesUtils.getRequestParameters(getFeatureType());

        // Save properties in file
        PropertiesUtils.createAndWritePropertiesFile(proprietiesFile.getPath(), parameters);
    }


    /**
     * Set parameter list using parameters saved in file
     *
     * @param proprietiesFile File
     */
    public final void setParameterListFromParametersInProjectDirectory(File proprietiesFile) {
        // Get properties saved for feature type
        TreeMap<String, Object> parameters = PropertiesUtils.getSavedParameters(proprietiesFile.getPath());

        // Set parameter list from properties
        preferenceDetector.setParametersFromParameterList(parameters);
    }


    /**********************************************************************************************
     *
     * SORT PARAMETER LIST FOR CALIBRATION BOX
     *
     *********************************************************************************************/

    /**
     * Sort parameters list in order of editableParameters list
     * Parameters that are noteditable are displayed at the bottom of the list
     */
    public final void sortParameterList(ArrayList<String> editableParameters) {
        // Parameters
        ArrayList<ParameterDetector> parameterList = this.parameterDetectors;
        // The argument must be non-null. It only orders the parameters and does not replace the
        // editable list stored by setEditModes.
        Message.print("VolumeDetector", "Sort parameters from editable list : " + editableParameters.size());

        // Sort
        ArrayList<ParameterDetector> sortedList = new ArrayList();
        String parameterName;
        ParameterDetector parameterDetector;
        // First pass: editable names come first in the caller's order. Each name takes the first
        // parameter with that exact name, and names with no matching parameter are skipped.
        for (int i=0; i<editableParameters.size(); i++) {
            parameterName = editableParameters.get(i);
            for (int j=0; j<parameterList.size(); j++) {
                parameterDetector = parameterList.get(j);
                if (parameterName.equals(parameterDetector.getName())) {
                    // Add parameter if add editable parameter is found in list
                    sortedList.add(parameterDetector);
                    break;
                }
            }
        }
        // Second pass: parameters not in the editable list follow, keeping their current relative
        // order. For example, parameters A, B, C, D with the editable list C, A become C, A, B, D.
        for (int i=0; i<parameterList.size(); i++) {
            parameterDetector = parameterList.get(i);
            if (!editableParameters.contains(parameterDetector.getName())) {
                // Add parameter if it is not in editable list
                sortedList.add(parameterDetector);
            }
        }

        // Assign global parameter list
        this.parameterDetectors = sortedList;
    }


    /**********************************************************************************************
     *
     * ENABLE COMPONENTS OF CALIBRATION BOX
     *
     *********************************************************************************************/

    /**
     * Enable components of calibration box for feature detector
     */
    public final void enabledComponents() {
        preferenceDetector.enabledComponents(null, null);
    }


    /**
     * Disable components of calibration box for feature detector
     */
    public final void disabledComponents() {
        preferenceDetector.disabledComponents();
    }


    /**
     * Enable components of calibration box using parameters saved in properties file
     *
     * @param propertiesFile Properties file
     */
    public final void enabledComponentsWithDependentParameterNames(File propertiesFile, String dependentParameterName) {
        // A null or missing file returns without changing any component.
        if ((propertiesFile == null) || (!propertiesFile.exists())) {
            return;
        }
        // Read saved parameters
        TreeMap<String, Object> parameters = PropertiesUtils.getSavedParameters(propertiesFile.getPath());
        ParameterDetector.enabledComponentsWithDependentParameterNames(parameters, parameterDetectors, dependentParameterName, null, null);
    }


    /**
     * Select components of calibration box with dependent parameter names
     *
     * @param dependentParameterName Dependent parameter name
     */
    public final void selectComponentsWithDependentParameterNames(String dependentParameterName) {
        // Select components with dependent parameter names
        ParameterDetector.selectComponentsWithDependentParameterNames(preferenceDetector, parameterDetectors, dependentParameterName);
    }


    /**********************************************************************************************
     *
     * SET PARAMETERS AND COMPONENTS OF CALIBRATION BOX
     *
     *********************************************************************************************/

   /**
     * Return parameters of calibration box
     *
     * @return Parameters of calibration box
     */
    public final TreeMap<String, Object> getParameters() {
        return preferenceDetector.getParameters();
    }
    
    /**
     * Set preference detector parameters and components from parameter list
     *
     * @param parameters Parameter list
     */
    public final void setParametersAndComponents(TreeMap<String, Object> parameters) {
        preferenceDetector.setParametersAndComponents(parameters);
    }


    /**
     * Set preference detector parameters and components from properties file
     *
     * @param propertiesFile Properties file
     */
    public final void setParametersAndComponentsWithFile(File propertiesFile) {
        // Check properties file
        if ((propertiesFile == null) || (!propertiesFile.exists())) {
            // A null or missing file is ignored, so the current values stay.
            return;
        }

        // Read parameters from file
        TreeMap<String, Object> parameters = PropertiesUtils.getSavedParameters(propertiesFile.getPath());
        // This logs before the null check, so it prints "null" when nothing could be read.
        Message.print("VolumeDetector", "The saved parameters are : " + parameters);

        // Set preference detector parameters and components from parameter list
        if (parameters != null) {
            // Only a non-null map is applied. Otherwise the current parameters and components stay
            // as they are.
            setParametersAndComponents(parameters);
        }
    }


    /**
     * Set one preference detector parameters and components from properties file
     *
     * @param propertiesFile Properties file
     */
    public final void setOneParameterAndComponents(File propertiesFile, String parameterName) {
        // Read parameters from file
        TreeMap<String, Object> parameters = PropertiesUtils.getSavedParameters(propertiesFile.getPath());

        // Set one preference detector parameters and components of calibration box for feature detector
        preferenceDetector.setOneParameterAndComponents(parameterName, parameters);
    }


    /**********************************************************************************************
     *
     * CREATE PARAMETER DETECTOR COMPONENT (TABLE PANEL)
     *
     *********************************************************************************************/

    /**
     * Create parameter table panels (algorithm, filtering, output)
     */
    public final void createPanels() {
        // The tables are built from the current parameterDetectors list. Call this after
        // createParameterListFromDetector and after any sortParameterList so the tables use that
        // list.
        algorithmPanel = ParameterDetector.getTablePanel(preferenceDetector, "algorithm", parameterDetectors);
        filteringPanel = ParameterDetector.getTablePanel(preferenceDetector, "filtering", parameterDetectors);
        outputPanel = ParameterDetector.getTablePanel(preferenceDetector, "output", parameterDetectors);
    }

    /**
     * Create parameter detector component
     *
     * @return Panel with non-empty parameter tables
     */
    public final JPanel getParameterDetectorPanel() {
        JPanel panel = OrbitComponents.createPanel(new VerticalLayout(5, 0.0F));
        int height = 10;
        // Empty tables are left out, so the result holds zero to three tables in the fixed order
        // algorithm, filtering, output. createPanels must have run first, since the panel fields
        // start as null.
        if (algorithmPanel.getComponentCount() > 0) {
            panel.add(algorithmPanel, VerticalLayout.place(height, true));
        }
        if (filteringPanel.getComponentCount() > 0) {
            panel.add(filteringPanel, VerticalLayout.place(height, true));
        }
        if (outputPanel.getComponentCount() > 0) {
            panel.add(outputPanel, VerticalLayout.place(height, true));
        }
        return panel;
    }

}
