/*
 * Narrows the inherited color range editor to outline parameters. Which name suffixes count is
 * decided by the spatial object type of the model definition, reached through the parent panel.
 * Only the parameter search and the title differ from ColorRangeEditor.
 */
package com.torvibex.orbitx.uif.legendeditor.classification.range;

import com.torvibex.orbit.core.render.ParameterContentType;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbitx.uif.legendeditor.classification.ClassificationUsePanel;
import com.torvibex.orbitx.uif.legendeditor.classification.ParameterGroup;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;

public class OutlineColorRangeEditor extends ColorRangeEditor {
	
	public OutlineColorRangeEditor(ClassificationUsePanel parent) {
		super(parent);
	}

	/**
	 * @See AbstractParameterRangeEditor#findEditableParameters(String)
	 */
	public boolean findEditableParameters(String groupName){
		parameters=new ArrayList<String>();
		String outlineColorEndString, outlineVisibilityEndString;
		String[] parameterNames=ParameterGroup.getParameterNames(parent.getRenderer(),groupName);
		ParameterManager pm=parent.getRenderer().getParameterManager();
		//Get the Spatial Type, then load the parameters.
		int spatialType=parent.getParent().getManager().getModelDefinition().getSpatialObjectType();
		// Type 1 matches Symbol.OutlineColor and Symbol.Visibility, while types 5 and 6 match
		// Outline.Color and Outline.Visibility. Any other type returns false and leaves parameters
		// empty, because the list was reset above.
		switch(spatialType){
		case 1:
			outlineColorEndString="Symbol.OutlineColor";
			outlineVisibilityEndString="Symbol.Visibility";
			break;
		case 5:
		case 6:
			outlineColorEndString="Outline.Color";
			outlineVisibilityEndString="Outline.Visibility";
			break;
		default:
			return false;
		}
		for (int i=0;i<parameterNames.length;i++){
			ParameterDescription pd = pm.get(parameterNames[i]);					
			// A parameter is kept if it is a COLOR ending in the color suffix or an INTEGER ending
			// in the visibility suffix, so visibility switches are collected into the same list as
			// the colors.
			if (pd.getContentType().isInstanceOf(ParameterContentType.COLOR)){
				if (pd.getName().endsWith(outlineColorEndString)){
					parameters.add(parameterNames[i]);
				}
			}
			if (pd.getContentType().isInstanceOf(ParameterContentType.INTEGER)){
				if (pd.getName().endsWith(outlineVisibilityEndString)){
					parameters.add(parameterNames[i]);
				}
			}
		}
		
		if (parameters.size()>0){
			return true;
		}else	{
			return false;
		}
	}
	
	/**
	 * @See I_ParameterRangeEditor#getTitle()
	 */
	public String getTitle() {
		return Settings.getLanguage("datasetproperties.legend.classification.auto.range.outlinecolor.name","Outline Color");
	}


}
