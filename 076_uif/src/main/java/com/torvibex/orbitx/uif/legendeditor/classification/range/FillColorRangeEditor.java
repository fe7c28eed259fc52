/*
 * Narrows color range editing to a renderer's fill color and its matching visibility parameter.
 * The renderer's class picks a color name suffix and a visibility name suffix. COLOR parameters
 * ending with the first and INTEGER parameters ending with the second are kept.
 * ColorRangeEditor.getValue then sets each kept INTEGER parameter to 1.
 */
package com.torvibex.orbitx.uif.legendeditor.classification.range;

import com.torvibex.orbit.core.render.ParameterContentType;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.renderer.ImageRenderer;
import com.torvibex.orbit.core.render.renderer.PathRenderer;
import com.torvibex.orbit.core.render.renderer.PieChartRenderer;
import com.torvibex.orbit.core.render.renderer.PointRenderer;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbitx.uif.legendeditor.classification.ClassificationUsePanel;
import com.torvibex.orbitx.uif.legendeditor.classification.ParameterGroup;
import com.torvibex.tool.setting.Settings;

/**
 * Fill color range editor
 */
public class FillColorRangeEditor extends ColorRangeEditor 
{

	/**
	 * Default constructor with parent classification use panel reference
	 * @param panel classification use panel reference
	 */
	public FillColorRangeEditor(ClassificationUsePanel panel)
	{
		super(panel);
	}
	
	// I_ParameterRangeEditor //

	public boolean findEditableParameters(String group)
	{
		// Empties the inherited list in place, so a null name list or an unsupported renderer also
		// leaves no parameters selected.
		parameters.clear();
		
		String[] names;
		names = ParameterGroup.getParameterNames(parent.getRenderer(), group);
		
		if(names == null)
		{
			return false;
		}
		
		String tailStrColor;
		String tailStrAlpha;
		
		Renderer renderer = parent.getRenderer();
		
		// The first matching branch wins. For example, a PathRenderer keeps names ending in
		// "Fill.Color" and "Fill.Visibility", while a PointRenderer keeps names ending in
		// "Symbol.FillColor" and the same "Fill.Visibility".
		if(renderer instanceof PathRenderer)
		{
			tailStrColor = "Fill.Color";
			tailStrAlpha = "Fill.Visibility";
		}
		else if(renderer instanceof PointRenderer)
		{
			tailStrColor = "Symbol.FillColor";
			tailStrAlpha = "Fill.Visibility";
		}
		else if(renderer instanceof PieChartRenderer)
		{
			tailStrColor = "PieChart.SliceColors";
			tailStrAlpha = "PieChart.Visibility";
		}
		else if(renderer instanceof ImageRenderer)
		{
			tailStrColor = "Image.ThematicColor";
			tailStrAlpha = "Image.Visibility";
		}
		else
		{
			// Any other renderer type has no fill suffixes, so nothing is editable and setInUse
			// keeps the panel disabled.
			return false;
		}
		ParameterManager manager = renderer.getParameterManager();	
		
		for(int i = 0; i<names.length; i++)
		{
			ParameterDescription description;
			description = manager.get(names[i]);
			// The suffix is tested on the description's name, but names[i] is what gets stored.
			// The two checks are independent, so a color and a visibility parameter can both be
			// kept for the same group.
			if(description.getContentType().isInstanceOf(ParameterContentType.COLOR))
			{
				if(description.getName().endsWith(tailStrColor))
				{
					parameters.add(names[i]);	
				}
			}
			if(description.getContentType().isInstanceOf(ParameterContentType.INTEGER))
			{
				if(description.getName().endsWith(tailStrAlpha))
				{
					parameters.add(names[i]);	
				}
			}
		}
		
		if(parameters.size()>0)
		{
			return true;
		}
		return false;
	}

	
	public String getTitle()
	{
		return  Settings.getLanguage("datasetproperties.legend.classification.auto.range.fillcolor.name", "Fill Color");
	}

}
