package com.torvibex.app.ext.clash_detection2.model;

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
 * Wraps one FeatureDetector and its PreferenceDetector. The parameter list stays null until
 * createParameterListFromDetector runs, and most methods below read it without a null check.
 */
public final class ClashDetector {
	
	
    private FeatureDetector featureDetector;
    private PreferenceDetector preferenceDetector;
    private ArrayList<ParameterDetector> parameterDetectors;
    private ArrayList<String> editParameterNames;
    
    private JPanel algorithmPanel;
    private JPanel filteringPanel;
    private JPanel outputPanel;
    
    
    public ClashDetector(FeatureDetector featureDetector, PreferenceDetector preferenceDetector) {
    	this.featureDetector = featureDetector;
    	this.preferenceDetector = preferenceDetector;
	}  
    
    public final FeatureDetector getFeatureDetector() {
    	return featureDetector;
    }

    
    /**
     * Return the geographic data type name this component is able to handle.
     *
     * @return Type name
     */
    public final String getFeatureType() {
        return featureDetector.getFeatureType();
    }

    
    /**
     * Return true if the given geographic data type name is the same as this component.
     *
     * @param typeName Geographic data type name
     * @return True if equals
     */
    public final boolean isFeatureType(String typeName) {
    	// A null typeName gives false; a null feature type throws.
    	if(getFeatureType().equals(typeName)) {
    		return true;
    	}else {
    		return false;
    	}
    }

    
    /**
     * Return the name of this detector
     *
     * @return Detector name
     */
    public final String getLabel() {
    	return featureDetector.getName();
    }

    
    /**
     * Keeps only properties whose method equals typeParameters and that are editable, in detector
     * order. On any exception the error is logged and the parameters added so far are returned, so
     * callers always get a list, possibly empty.
     */
    private static ArrayList<ParameterDetector> createParameters(FeatureDetector featureDetector, String typeParameters) {
    	ArrayList<ParameterDetector> listParameterDetectors = new ArrayList<ParameterDetector>();
        try {
        	DetectionPropertyDefinition[] detectionPropertyList = featureDetector.getDetectionPropertyList();

            if (detectionPropertyList == null || detectionPropertyList.length <= 0) {
                Message.print("ClashDetector", "No parameters available");
            }
            else {
                Message.print("ClashDetector", "We have parameters : " + detectionPropertyList.length);

                ArrayList<DetectionPropertyDefinition> listAlgorithm = new ArrayList<DetectionPropertyDefinition>();
                for (int i = 0; i < detectionPropertyList.length; i++) {
                	DetectionPropertyDefinition property = detectionPropertyList[i];
                	String category = property.getMethod();
                	// Called on typeParameters so a property with a null method is just skipped.
                	if (typeParameters.equals(category)) { 
                		listAlgorithm.add(property);
                	}
                }
                DetectionPropertyDefinition[] array = listAlgorithm.toArray(new DetectionPropertyDefinition[0]);
                Message.print("ClashDetector", "We have parameters for method '" + typeParameters + "' : " + array.length);

                for (int ia = 0; ia < array.length; ia++) {
                	DetectionPropertyDefinition property = array[ia];
                    if (!property.isEditable()) {
                        Message.print("ClashDetector", "Not editable property : " + property.getName());
                    }
                    else {
                        ParameterDetector parameterDetector = new ParameterDetector(property);
                        Message.print("ClashDetector", "Add parameter (from detector) : " + parameterDetector.getName());
                        listParameterDetectors.add(parameterDetector);
                    }
                }
                Message.print("ClashDetector", "Number of parameters (from detector) : " + listParameterDetectors.size());
            }
        } catch (Exception e) {
        	Message.printError("ClashDetector", e, "Error while creating parameter list from detector");
        }      
        return listParameterDetectors;
    }
    
    
    public final void createParameterListFromDetector() {
    	// Only the "automated" method is loaded here, which is why the getters below return an
    	// empty list for any other type.
    	parameterDetectors = ClashDetector.createParameters(featureDetector, "automated");
    }
    
	    
    /**
     * Set components for editing.
     * @param listener Listener given to the editable parameters
     * @param editParameterNames Names of the editable parameters
     */
    public final void setEditModes(IParameterListener listener, ArrayList<String> editParameterNames) {
    	// Stored before the empty check, so passing null or an empty list clears earlier names and
    	// getNotEditableParameters then reports every parameter.
    	this.editParameterNames = editParameterNames;
    	
    	if((this.editParameterNames == null) || (this.editParameterNames.size() == 0)) {
    		return;
    	}
    	
    	// Needs the parameter list to exist. Parameters not named get no listener, and any edit
    	// mode set by an earlier call is left as it was.
    	for(int i = 0; i < parameterDetectors.size(); i++) {
    		ParameterDetector parameterDetector = parameterDetectors.get(i);	
    		if(this.editParameterNames.contains(parameterDetector.getName())) { 
    			parameterDetector.setEditMode(listener);
    		}
    	}
    }
    
    
    /**
     * Return the names of the parameters which are not in the editable list.
     * @param typeParameters Parameter method type
     * @return Names of the not editable parameters
     */
    public final ArrayList<String> getNotEditableParameters(String typeParameters) {
    	ArrayList<String> listNotEditableParameters = new ArrayList<String>();
    	// Any type other than "automated" yields an empty list; a null type throws.
    	if(typeParameters.equals("automated")) {
        	for(int j = 0; j < parameterDetectors.size(); j++) {
        		ParameterDetector parameterDetector = parameterDetectors.get(j);
	        	String name = parameterDetector.getName();
	        	// With no editable names recorded, every parameter counts as not editable.
	        	if((editParameterNames == null) || (!editParameterNames.contains(name))) { 
	        		listNotEditableParameters.add(name);
	        	}
        	}
    	}
    	return listNotEditableParameters;
    }   

    
    public final ArrayList<String> getAllParameters(String typeParameters) {
    	final ArrayList<String> listParameters = new ArrayList<String>();
    	if(typeParameters.equals("automated")) {
        	for(int j = 0; j < parameterDetectors.size(); j++) {
        		ParameterDetector parameterDetector = parameterDetectors.get(j);
	        	String name = parameterDetector.getName();
        		listParameters.add(name);
        	}
    	}
    	return listParameters;
    }   
    
    
    /**
     * Write the default parameters of the detector into a properties file.<br>
     * This list of parameters is obtained with PropertiesUtils.getRequestParameters(String type).
     * @param fileProperties File to write
     */
    public final void setParameterListFromParametersInUserDataPath(File fileProperties) {
    	// Writes the request parameters for the feature type, not the current values held by this
    	// detector.
    	final TreeMap<String, Object> parameters = PropertiesUtils.getRequestParameters(getFeatureType());
    	PropertiesUtils.createAndWritePropertiesFile(fileProperties.getPath(), parameters);
    }
    
    
    /**
     * Read a list of parameters in a properties file and set those parameters for the detector.
     * @param fileProperties File to read
     */
    public final void setParameterListFromParametersInProjectDirectory(File fileProperties) {
    	final TreeMap<String, Object> parameters = PropertiesUtils.getSavedParameters(fileProperties.getPath());
    	preferenceDetector.setParametersFromParameterList(parameters);
    }
    
    
    /**
     * Sort the list of parameters according to the order of the given list of names.
     * Parameters not in the given list are appended at the end.
     * @param listFromPropertiesFile Ordered parameter names
     */
    public final void sortParameterList(ArrayList<String> listFromPropertiesFile) {
    	ArrayList<ParameterDetector> listFromDetector = parameterDetectors;
    	Message.print("ClashDetector", "Sort parameters from editable list : " + listFromPropertiesFile.size());
    	ArrayList<ParameterDetector> listSorted = new ArrayList<ParameterDetector>();
    	// First pass takes file order. Names with no matching parameter are ignored, and a name
    	// listed twice adds the same parameter twice. Example: parameters [a, b, c] and file [c,
    	// x, a] give [c, a, b].
    	for(int i = 0; i < listFromPropertiesFile.size(); i++) {
    		String name = listFromPropertiesFile.get(i);
    		for(int j = 0; j < listFromDetector.size(); j++) {
    			ParameterDetector parameterDetector = listFromDetector.get(j);
    			String nameFromParameterDetector = parameterDetector.getName();
    			if(name.equals(nameFromParameterDetector)) {
    				listSorted.add(parameterDetector);
    				// Only the first parameter with that name is placed. A later one with the same
    				// name is also skipped in the second pass, so it drops out of the list.
    				break;
    			}
    		}
    	}
    	for(int j = 0; j < listFromDetector.size(); j++) {
    		ParameterDetector parameterDetector = listFromDetector.get(j);
			String nameFromParameterDetector = parameterDetector.getName();
			if(!listFromPropertiesFile.contains(nameFromParameterDetector)) {
				listSorted.add(parameterDetector);
			}
    	}
    	// createPanels reads this list when it builds the panels, so sort before calling it.
    	parameterDetectors = listSorted;
    }
    
    
    /**
     * Enabled all components.
     */
    public final void enabledComponents() {
    	preferenceDetector.enabledComponents(null, null);
    }
    
    
    /**
     * Disabled all components.
     */
    public final void disabledComponents() {
    	preferenceDetector.disabledComponents();
    }
    
    
    /**
     * Enabled all components according to the value of parameters previously active and saved in properties file.
     * @param fileProperties File containing the saved parameters
     * @param typeParameterDetector Parameter type
     */
    public final void enabledComponentsWithDependentParameterNames(File fileProperties, String typeParameterDetector) {
        // A null or missing file leaves all components as they are.
        if (fileProperties != null && fileProperties.exists()) {
        	TreeMap<String, Object> parameters = PropertiesUtils.getSavedParameters(fileProperties.getPath());
    		ParameterDetector.enabledComponentsWithDependentParameterNames(parameters, parameterDetectors, typeParameterDetector, null, null);
    	}
    }
    
    
    /**
     * Set components for selected parameters of the given type.
     * @param typeParameters Parameter type
     */
    public final void selectComponentsWithDependentParameterNames(String typeParameters) {
    	ParameterDetector.selectComponentsWithDependentParameterNames(preferenceDetector,  parameterDetectors, typeParameters);
    }
    
    
    public final TreeMap<String, Object> getParameters() {
    	return preferenceDetector.getParameters();
    }
    
    
    public final void setParametersAndComponents(TreeMap<String, Object> parameters) {
    	preferenceDetector.setParametersAndComponents(parameters);
    }

    
    /**
     * Set the list of parameters saved in the given properties file.
     * @param file containing all parameters
     */
    public final void setParametersAndComponentsWithFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        TreeMap<String, Object> parameters = PropertiesUtils.getSavedParameters(file.getPath());        
        Message.print("ClashDetector", "The saved parameters are : " + parameters);
        // The result is logged before the null check, so a failed read prints null and changes
        // nothing.
        if(parameters != null) {
        	setParametersAndComponents(parameters);    	
        }
    }
    
    
    public final void setOneParameterAndComponents(File file, String parameterName) {
    	// Unlike setParametersAndComponentsWithFile, the file is read without an existence check.
    	TreeMap<String, Object> parameters = PropertiesUtils.getSavedParameters(file.getPath());
    	preferenceDetector.setOneParameterAndComponents(parameterName, parameters);
    }
    
    
    public final void createPanels() {
    	// One panel per category. This must run before getParameterDetectorPanel, which
    	// dereferences all three panels.
    	algorithmPanel = ParameterDetector.getTablePanel(preferenceDetector, "algorithm", parameterDetectors);
        filteringPanel = ParameterDetector.getTablePanel(preferenceDetector, "filtering", parameterDetectors);
        outputPanel = ParameterDetector.getTablePanel(preferenceDetector, "output", parameterDetectors);
    }
    
    
    public final JPanel getParameterDetectorPanel() {
        JPanel parameterPanel = OrbitComponents.createPanel(new VerticalLayout(5, 0.0F));
        // Empty category panels are left out so they add no spacing.
        if (algorithmPanel.getComponentCount() > 0) {
            parameterPanel.add(algorithmPanel, VerticalLayout.place(10, true));
        }
        if (filteringPanel.getComponentCount() > 0) {
            parameterPanel.add(filteringPanel, VerticalLayout.place(10, true));
        }
        if (outputPanel.getComponentCount() > 0) {
            parameterPanel.add(outputPanel, VerticalLayout.place(10, true));
        }
        
        return parameterPanel;
    }

}
