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

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Editor for the values of the modifiers/parameters in the table showing the values 
 * and visual symbols for each item affected by the classification.
 */
final class ParameterValuesCellEditor extends AbstractCellEditor implements TableCellEditor
{
	/** The classification panel */
	private ClassificationUsePanel panel;
	
	/** The editor used to render the modifierSet */
	private I_ModifierSetEditor editor;
	
	/** The name of the group of parameters used by the editor */
	private String groupName;

	/**
	 * Creates the cell editor for the classification panel.
	 * @param classificationPanel The classification panel
	 */
	ParameterValuesCellEditor(ClassificationUsePanel classificationPanel)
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
	 * Returns a panel drawing the represented parameter values.
	 */
	public final Component getTableCellEditorComponent(JTable table,Object value,boolean isSelected,int row,int column)
	{
		try
		{
			MappingParameterValueList parameterValues=(MappingParameterValueList)value;
			ClassificationUse classificationUse=(ClassificationUse)panel.getAttributeNode().getAttributeUse();
			Renderer renderer=panel.getRenderer();
			ParameterManager pm=renderer.getParameterManager();
			ModifierSet initialModifiers=panel.getParent().getManager().getModifierSet();
			// The cell's values are merged with the manager's modifier set, so parameters not
			// classified still show their base values.
			ModifierSet modifierSet=ParameterValuesCellRenderer.buildModifierSet(pm,classificationUse.getParameterNames(),initialModifiers,parameterValues);
			// Created lazily. A group change closes the old editor before creating the new one.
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
			// Always set, even right after creation, because the editor is shared by every row.
			editor.setModifierSet(modifierSet);
			return editor.getPreviewComponent();
		}
		catch(Exception e)
		{
			Message.printError("ParameterValuesCellEditor",e,"Error while getting cell editor component");
		}
		return OrbitComponents.createPanel();
	}
	
	/**
	 * Returns the edited values of the classified parameters that have a single value.
	 */
	public final Object getCellEditorValue()
	{
		if(editor!=null)
			editor.updateModifierSet();
		ModifierSet modifierSet=editor.getModifierSet();
		Renderer renderer=panel.getRenderer();
		ParameterManager pm=renderer.getParameterManager();
		ClassificationUse classificationUse=(ClassificationUse)panel.getAttributeNode().getAttributeUse();
		String[] parameterNames=classificationUse.getParameterNames();
		MappingParameterValueList parameterValues=new MappingParameterValueList();
		for(int i=0;i<modifierSet.size();i++)
		{
			Modifier modifier=modifierSet.get(i);
			String parameterName=modifier.getParameterName();
			ParameterDescription pd=pm.find(parameterName);
			if(pd==null)
				continue;
			if(pd.hasMultipleValues())
				continue;
			boolean found=false;
			for(int j=0;j<parameterNames.length;j++)
				if(parameterNames[j].equalsIgnoreCase(parameterName))
				{
					found=true;
					break;
				}
			if(!found)
				continue;
			Object value=modifier.getDefaultPValue(pd);
			parameterValues.add(new MappingParameterValue(parameterName,value));
		}
		return parameterValues;
	}
}
