/*
 * Supplies the colors for a classification range. It keeps one ColorRangeEditorPanel as its
 * configuration component, picks the COLOR parameters of a parameter group as the ones to edit,
 * and answers the base class's per-row value requests by asking that panel for a color at the
 * row's ratio. The class is declared abstract and is used through subclasses such as
 * FillColorRangeEditor, which narrow the parameter selection.
 */
package com.torvibex.orbitx.uif.legendeditor.classification.range;

import com.torvibex.orbit.core.render.ParameterContentType;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbitx.uif.legendeditor.classification.ClassificationUsePanel;
import com.torvibex.orbitx.uif.legendeditor.classification.ParameterGroup;
import com.torvibex.tool.setting.Settings;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Color range editor using gradient or palette
 */
public abstract class ColorRangeEditor extends AbstractParameterRangeEditor
{
	
	/**
	 * Built once in the constructor; it is both the component returned by getComponent and the
	 * source of every color getValue returns, so the mode and gradient chosen there decide the
	 * applied colors.
	 */
	protected ColorRangeEditorPanel gradientEditor;
		
	/**
	 * Construct color range editor with parent classification use panel reference
	 * @param panel classification use panel reference
	 */
	public ColorRangeEditor(ClassificationUsePanel panel)
	{
		super(panel);
		gradientEditor = new ColorRangeEditorPanel();		
	}
	
	/**
	 * Replaces parameters with a new list holding only the group's names whose content type is
	 * COLOR. It returns whether any were found; setInUse uses that result to enable the panel.
	 */
	public boolean findEditableParameters(String group)
	{
		parameters = new ArrayList<String>();
		String[] names = ParameterGroup.getParameterNames(parent.getRenderer(), group);
		ParameterManager manager = parent.getRenderer().getParameterManager();
		
		for(int i = 0; i<names.length; i++)
		{
			ParameterDescription description;
			description = manager.get(names[i]);
			if(description.getContentType().isInstanceOf(ParameterContentType.COLOR))
			{
				parameters.add(names[i]);
			}
		}
		
		if(parameters.size()>0)
		{
			return true;
		}
		return false;
	}
	
	public String getTitle() {
		return Settings.getLanguage("datasetproperties.legend.classification.auto.range.color.name", "Color Range Editor");
	}
	
	public JComponent getComponent() {
		return gradientEditor;
	}
	
	/**
	 * applyRequested calls this once per row and matching parameter, with ratio going from 0 at
	 * startRow to 1 at endRow; rows 2 to 5 give 0, 1/3, 2/3 and 1, and a single row gives 1. An
	 * INTEGER parameter, which only a subclass adds to the edited set, gets 1 on every row.
	 */
	public Object getValue(List<Object> usedObjects, ParameterContentType type, double ratio)
	{
		if(type.isInstanceOf(ParameterContentType.COLOR)){
			Color color = gradientEditor.getColor((List) usedObjects,ratio);
			return color;
		}
		if(type.isInstanceOf(ParameterContentType.INTEGER)){
			return 1;
		}		
		return null;
	}
	
	/**
	 * INTEGER is listed so that the base class's type check lets a subclass's INTEGER parameters
	 * reach getValue.
	 */
	public ParameterContentType[] getParameterContentTypes()
	{
		return new ParameterContentType[] {ParameterContentType.COLOR, ParameterContentType.INTEGER};
	}
	
	
}
