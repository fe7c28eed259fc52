package com.torvibex.orbitx.uif.legendeditor.classification;

import com.torvibex.orbit.core.legend.model.ClassificationUse;
import com.torvibex.orbit.core.legend.model.MappingParameterValue;
import com.torvibex.orbit.core.legend.model.MappingParameterValueList;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Simple renderer for the values of the modifiers/parameters in the table showing the values 
 * and visual symbols for each item affected by the classification.
 */
final class ParameterValuesCellRenderer implements TableCellRenderer
{
	/** The classification panel */
	private ClassificationUsePanel panel;
	
	/** The editor used to render the modifierSet */
	private I_ModifierSetEditor editor;
	
	/** The name of the group of parameters used by the editor */
	private String groupName;

	/**
	 * Creates the cell renderer for the classification panel.
	 * @param classificationPanel The classification panel
	 */
	ParameterValuesCellRenderer(ClassificationUsePanel classificationPanel)
	{
		super();
		panel=classificationPanel;
	}
	
	/**
	 * To be called whenever the editor must be closed.
	 */
	final void closeEditor()
	{
		if(editor!=null)
		{
			editor.close();
			editor=null;
		}
	}
	
	/**
	 * Create a modifiers set holding the single-valued modifiers of the initial set, followed by
	 * a modifier for each given single-valued parameter, with its value taken from the given list,
	 * or else from the initial modifier of that parameter (parameters having neither are skipped).
	 */
	static ModifierSet buildModifierSet(ParameterManager pm,String[] parameterNames,ModifierSet initialModifiers,MappingParameterValueList parameterValues)
	{
		ModifierSet modifierSet=new ModifierSet();
		// Copies single-valued initial modifiers, keeping their type and unit. Modifiers of
		// unknown or multi-valued parameters are dropped.
		for(int i=0;i<initialModifiers.size();i++)
		{
			Modifier modifier1=initialModifiers.get(i);
			String pn=modifier1.getParameterName();
			ParameterDescription pd=pm.find(pn);
			if(pd==null)
				continue;
			if(pd.hasMultipleValues())
				continue;
			Modifier modifier2=Modifier.createTyped(pd,modifier1.getDefaultPValue(pd),modifier1.getValueType(),modifier1.getValueUnit());
			modifierSet.add(modifier2);
		}
		// Classified modifiers are appended after the copies. A parameter in both passes appears
		// twice, with the classified value later.
		for(int i=0;i<parameterNames.length;i++)
		{
			String name=parameterNames[i];
			ParameterDescription pd=pm.find(name);
			if(pd==null)
				continue;
			if(pd.hasMultipleValues())
				continue;
			String type=null;
			String unit=null;
			// Type and unit are taken from the initial modifier and stay null when it has none.
			Modifier initialModifier1=initialModifiers.find(name,null);
			if(initialModifier1!=null)
				type=initialModifier1.getValueType();
			if(initialModifier1!=null)
				unit=initialModifier1.getValueUnit();
			Object value=null;
			// A value from the list wins over the initial default. A parameter with neither is
			// skipped instead of getting a null value.
			MappingParameterValue pv=parameterValues.find(name);
			if(pv!=null)
				value=pv.getValue();
			else if(initialModifier1!=null)
				value=initialModifier1.getDefaultPValue(pd);
			else
				continue;
			Modifier modifier2=Modifier.createTyped(pd,value,type,unit);
			modifierSet.add(modifier2);
		}
		return modifierSet;
	}
	
	/**
	 * Returns a panel drawing the represented parameter values.
	 */
	public final Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column)
	{
		try
		{
			MappingParameterValueList parameterValues=(MappingParameterValueList)value;
			ClassificationUse classificationUse=(ClassificationUse)panel.getAttributeNode().getAttributeUse();
			Renderer renderer=panel.getRenderer();
			ParameterManager pm=renderer.getParameterManager();
			ModifierSet initialModifiers=panel.getParent().getManager().getModifierSet();
			ModifierSet modifierSet=buildModifierSet(pm,classificationUse.getParameterNames(),initialModifiers,parameterValues);
			// Created lazily, and recreated (closing the old one) only when the group name
			// changes.
			if(editor==null)
			{
				groupName=((ClassificationUse)panel.getAttributeNode().getAttributeUse()).getParameterGroupName();
				editor=ParameterGroup.createEditor(panel.getParent().getManager(),panel.getRenderer(),modifierSet,groupName,false);
			}
			else
			{
				classificationUse=(ClassificationUse)panel.getAttributeNode().getAttributeUse();
				if(!classificationUse.getParameterGroupName().equals(groupName))
				{
					editor.close();
					groupName=classificationUse.getParameterGroupName();
					editor=ParameterGroup.createEditor(panel.getParent().getManager(),panel.getRenderer(),modifierSet,groupName,false);
				}
			}
			// Set on every call because the same editor paints every row.
			editor.setModifierSet(modifierSet);
			return editor.getPreviewComponent();
		}
		catch(Exception e)
		{
			// Errors are logged and an empty panel is drawn, so one bad row does not break
			// painting.
			Message.printError("ParameterValuesCellRenderer",e,"Error while getting cell renderer component");
		}
		return OrbitComponents.createPanel();
	}
}
