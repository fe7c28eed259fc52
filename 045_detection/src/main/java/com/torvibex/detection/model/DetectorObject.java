/*
 * Wraps one FeatureDetector together with a PreferenceDetector and a list of ParameterDetector
 * entries built from the detector's property definitions. One of the
 * createParameterListFromDetector methods must run first, because setEditModes, the enable
 * methods, getParametersFromDetector and getTablePanel all iterate that list. setEditModes then
 * attaches an IParameterListener to the chosen entries. Current and edit-mode values are read and
 * applied through the PreferenceDetector, while saved values are read from a file through
 * PropertiesUtils and passed, together with the list, to static ParameterDetector helpers that
 * enable dependent components.
 */
package com.torvibex.detection.model;

import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeMap;

import javax.swing.JPanel;

/*******************************************************************************
* This class contains all the information for the detector.
*/
public final class DetectorObject
{
	/**
	 * Source of the feature type, names and property definitions; it is not null-checked, so every
	 * delegating getter needs it to be non-null.
	 */
	private FeatureDetector     featureDetector;
	private PreferenceDetector  preferenceDetector;
   /**
    * Null until a createParameterListFromDetector call assigns it; each such call replaces it with
    * a new list, even when the call then fails.
    */
   private ArrayList<ParameterDetector> detectorParameters;
	
	
	//-----------------------------------------------------------------------------------
	// Construction
	// ----------------------------------------------------------------------------------
	public DetectorObject(FeatureDetector featureDetector,
								 PreferenceDetector preferenceDetector)
	{
		this.featureDetector = featureDetector;
		this.preferenceDetector = preferenceDetector;
 	}


	
	public final FeatureDetector getFeatureDetector()
	{
		return featureDetector;
	}
	
	
	public final String getFeatureType()
	{
		return featureDetector.getFeatureType();
	}

	
	public final boolean isFeatureType(String featureType)
	{
		// Returns false for a null argument, because equals is called on the detector's own type.
		return getFeatureType().equals(featureType);
	}
	
	
	public final String getLabel()
	{
		return featureDetector.getName();
	}
	
	
	public final String getFeatureName()
	{
		return featureDetector.getFeatureName();
	}

	
	public final String getFeaturesName()
	{
		return featureDetector.getFeaturesName();
	}
	
	
	public final String getFileName()
	{
		return getFileName(getFeatureType());
	}
	
	
	/**
	 * Static, so a file name can be built from a feature type alone: the name returned by
	 * PropertiesUtils.getName plus the .xml suffix.
	 */
	public static String getFileName(String featureType)
	{
		String name = PropertiesUtils.getName(featureType);
		
		return name + ".xml";
	}

	
   /**
    * Takes every definition from the preference-panel list without filtering. A null array logs a
    * message and returns false with an empty list; any exception is logged and also returns false,
    * possibly with a partly filled list.
    */
   public final boolean createParameterListFromDetector()
   {
  		try
  		{
           detectorParameters = new ArrayList<ParameterDetector>();
           DetectionPropertyDefinition[] definitions =
     			featureDetector.getDetectionPropertyListPreferencePanel();
     		if(definitions == null)
     		{
           	Message.print("DetectorObject","No parameters available to display in preference panel!");
              return false;
     		}
			ParameterDetector parameterDetector;
     		DetectionPropertyDefinition property;
     		for(int i= 0; i < definitions.length; i++)
     		{
				property = definitions[i];
				parameterDetector = new ParameterDetector(property, true);
				Message.print("DetectorObject","- Add parameter (from detector) : "+parameterDetector.getName());
				detectorParameters.add(parameterDetector);
			}
			Message.print("DetectorObject","Number of parameters (from detector) : "+detectorParameters.size());
     		return true;
  		}
  		catch(Exception e)
  		{
     		Message.printError("DetectorObject",
     								 e,
     								 "Error while creating parameter list from detector which are shown in preference panel");
  		}
    	return false;
   }
	

   public final boolean createParameterListFromDetector(String methodName)
   {
  		try
  		{
           detectorParameters = new ArrayList<ParameterDetector>();
           
           // Checked after the list is replaced, so a null method leaves an empty list and returns
           // false.
           if(methodName == null)
           {
           	Message.print("DetectorObject","Method can't be null");
              return false;
           }
           Message.print("DetectorObject","Get parameters with method : "+methodName);
           
           // Reads the full property list, not the preference-panel list used by the overload
           // above, and keeps only part of it.
           DetectionPropertyDefinition[] definitions =
     			featureDetector.getDetectionPropertyList();
     		if(definitions == null)
     		{
           	Message.print("DetectorObject","No parameters available from detector!");
              return false;
     		}
			ParameterDetector parameterDetector;
     		DetectionPropertyDefinition property;
     		for(int i= 0; i < definitions.length; i++)
     		{
				property = definitions[i];
				// Keeps a definition only if it is editable and its method equals methodName. With
				// methodName detect, for example, an editable property whose method is detect is
				// added, while a non-editable one or one with another or null method is skipped.
				if(property.isEditable() == false)
				{
					Message.print("DetectorObject","- Not editable property : "+property.getName());
					continue;
				}
				
				if(methodName.equals(property.getMethod()) == false)
				{
					Message.print("DetectorObject","- Not method property : "+property.getName());
					continue;
				}
				parameterDetector = new ParameterDetector(property, true);
				Message.print("DetectorObject","- Add parameter (from detector) : "+parameterDetector.getName());
				detectorParameters.add(parameterDetector);
			}
			Message.print("DetectorObject","Number of parameters (from detector) : "+detectorParameters.size());
     		// Returns true even when no definition matched, so an empty list counts as success.
     		return true;
  		}
  		catch(Exception e)
  		{
     		Message.printError("DetectorObject",
     								 e,
     								 "Error while creating parameter list from detector");
  		}
    	return false;
	}
	

	public final void setEditModes(IParameterListener parameterListener,
											 ArrayList<String> parameterNameList)
	{
		// A null name list puts every parameter in edit mode; otherwise only parameters named in
		// the list are put in edit mode, and names with no matching parameter are ignored.
		if(parameterNameList == null)//-- Tout editable
		{
			ParameterDetector parameterDetector;
			for(int i= 0; i < detectorParameters.size(); i++)
			{
				parameterDetector = detectorParameters.get(i);
				parameterDetector.setEditMode(parameterListener);
			}
		}
		else
		{
			ParameterDetector parameterDetector;
			for (int i=0;i<detectorParameters.size();i++)
			{
				parameterDetector = detectorParameters.get(i);
				if(parameterNameList.contains(parameterDetector.getName()))
					parameterDetector.setEditMode(parameterListener);
         }
		}
	}
	
	class ParameterDetectorComparator implements Comparator<ParameterDetector>
	{
    @Override
		public int compare(ParameterDetector pd1,ParameterDetector pd2)
		{
			return pd1.getDescription().compareToIgnoreCase(pd2.getDescription());
		}
	}
	

   public final void sortList()
   {
  	}
	
	
	public final void enabledComponents(String parameterName, String parameterValue)
	{
		preferenceDetector.enabledComponents(parameterName, parameterValue);
	}
	
	
	public final void disabledComponents()
	{
		preferenceDetector.disabledComponents();
	}

	
	/**
	 * Does nothing when the file is null or missing. Otherwise it reads the saved values once and,
	 * for each edit-mode parameter name in the TreeMap's sorted key order, asks ParameterDetector
	 * to enable that parameter's components after checking dependencies against the trigger name
	 * and value.
	 */
	public final void enabledEditComponents(File parametersFile, String parameterName, String parameterValue)
	{
		if(parametersFile == null)
			return;
		
		if(parametersFile.exists() == false)
			return;

		TreeMap<String, Object> savedParameters = PropertiesUtils.getSavedParameters(parametersFile.getPath());
		TreeMap<String, Object> editParameters = getEditParameters();
		for (String nextParameterName : editParameters.keySet()) 
		{
			ParameterDetector.enabledComponentsWithCheckDependentParameterNames
			(	savedParameters,
				detectorParameters,
				nextParameterName,
				parameterName,
				parameterValue);
		}
	}
	
	
	public final void disabledEditComponents()
	{
		preferenceDetector.disabledEditComponents();
	}


	/**
	 * Uses the same file guard as above, but handles one named parameter instead of every
	 * edit-mode one.
	 */
	public final void enabledComponentsWithDependentParameterNames(File parametersFile,
																						String parameterNameToEnabled,
																						String parameterName,
																						String parameterValue)
	{
		if(parametersFile == null)
			return;
		
		if(parametersFile.exists() == false)
			return;

		TreeMap<String, Object> savedParameters = PropertiesUtils.getSavedParameters(parametersFile.getPath());
		ParameterDetector.enabledComponentsWithDependentParameterNames
			(savedParameters, detectorParameters,
			 parameterNameToEnabled, parameterName, parameterValue);
	}


	public final void selectComponentsWithDependentParameterNames(String parameterName)
	{
		ParameterDetector.selectComponentsWithDependentParameterNames
			(preferenceDetector, detectorParameters, parameterName);
	}

	
	/**
	 * Builds a fresh map that each ParameterDetector adds to in list order; it throws if no
	 * parameter list has been created yet.
	 */
	public final TreeMap<String, Object> getParametersFromDetector()
	{
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		
		for (int i=0;i< detectorParameters.size();i++)
		{
			detectorParameters.get(i).getParameterFromDetector(map);
      }
		
		return map;
	}
	
	/**
	 * Values come from the PreferenceDetector, not from detectorParameters;
	 * getParametersFromDetector is the method that reads the list.
	 */
	public final TreeMap<String, Object> getParameters()
	{
		return preferenceDetector.getParameters();
	}
	
	public final TreeMap<String, Object> getEditParameters()
	{
		return preferenceDetector.getEditParameters();
	}
	
	
	
	public final void setParametersAndComponents(TreeMap<String, Object> parameters)
	{
		preferenceDetector.setParametersAndComponents(parameters);
	}
	
	
	public final void setOneParameterAndComponents(String parameterName,
																  TreeMap<String, Object> parameters)
	{
		preferenceDetector.setOneParameterAndComponents(parameterName, parameters);
	}
	
	/**
	 * Builds a panel from the list for one group prefix; the windows use the prefixes algorithm,
	 * filtering and output.
	 */
	public final JPanel getTablePanel(String tablePanelPrefix)
	{
		return ParameterDetector.getTablePanel(preferenceDetector,
															tablePanelPrefix,
															detectorParameters);
	}
}
