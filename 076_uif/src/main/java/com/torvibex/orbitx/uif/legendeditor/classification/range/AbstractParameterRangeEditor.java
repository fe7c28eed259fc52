package com.torvibex.orbitx.uif.legendeditor.classification.range;

import com.torvibex.orbit.core.legend.model.ClassificationUse;
import com.torvibex.orbit.core.legend.model.ClassificationUseMapping;
import com.torvibex.orbit.core.legend.model.MappingParameterValue;
import com.torvibex.orbit.core.legend.model.MappingParameterValueList;
import com.torvibex.orbit.core.render.ParameterContentType;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbitx.uif.legendeditor.classification.ClassificationUsePanel;
import com.torvibex.orbitx.uif.legendeditor.classification.ParameterGroup;
import com.torvibex.tool.Components;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Base class for parameter range editors
 * @see I_ParameterRangeEditor
 */
public abstract class AbstractParameterRangeEditor implements I_ParameterRangeEditor
{
		
	private final String TAG = "AbstractParameterRangeEditor";
	
	/**
	 * Parameter names to modify
	 */
	protected ArrayList<String> parameters;
	/**
	 * Parent panel
	 */
	protected ClassificationUsePanel parent;
	
	private boolean hasEditableParameters = false;
	private boolean inUse;
	
	/**
	 * Construct with reference to classification use panel
	 * @param parentPanel parent classification use panel
	 */
	public AbstractParameterRangeEditor(ClassificationUsePanel parentPanel)
	{
		super();		
		parameters = new ArrayList<String>();
		this.parent = parentPanel;
	}
	
	// abstract //
	
	/**
	 * Get the value that will be use to set the parameter
	 * @param usedColors colors already used for another use
	 * @param contentType parameter content type
	 * @param ratio ratio
	 * @return value the value to set the parameter
	 */
	public abstract Object getValue(List<Object> usedColors, ParameterContentType contentType, double ratio);
	
	/**
	 * Get parameter content types that can be modified
	 * @return parameter content types
	 */
	public abstract ParameterContentType[] getParameterContentTypes();
	
	/**
	 * Get a group of parameters that can be edited with this instance,
	 * look trough the renderer to find all parameters from a certain group
	 * one or more parameter of this group must be editable.
	 * @param group name of the parameter group
	 * @return boolean TRUE if one or more editable parameters exists for this group
	 */
	public abstract boolean findEditableParameters(String group);
	
	// I_ParameterRangeEditor //
	
	@Override
	public abstract JComponent getComponent();
	
	/**
	 * Rows are 1-based and the range is inclusive. When startRow is greater than endRow, no row is
	 * processed.
	 */
	public void applyRequested(int startRow, int endRow)
	{
		ClassificationUse use = (ClassificationUse) parent.getAttributeNode().getAttributeUse();
		ParameterManager manager = parent.getRenderer().getParameterManager();
		
		ArrayList<Object> usedObjects = new ArrayList<Object>();
		int minRange = startRow;
		int maxRange = endRow;
		
		for(int a = minRange; a<=maxRange; a++)
		{
			// getMapping takes a 0-based index, so row 1 maps to mapping 0.
			int row = a-1;
			ClassificationUseMapping mapping = use.getMapping(row);
			MappingParameterValueList lst;
			lst = mapping.getMinParameters();
			MappingParameterValueList lstNew = new MappingParameterValueList();
			// The same names are fetched for every row, all from the currently selected parameter
			// group.
			String[] names = ParameterGroup.getParameterNames(parent.getRenderer(), parent.getSelectedParameterGroupName());
			for(int i = 0; i<names.length; i++)
			{
				// Only names collected by findEditableParameters get a new value. Every other name
				// keeps its existing entry from the current min list.
				if(parameters.indexOf(names[i]) >= 0)
				{
					ParameterDescription description;
					description = manager.get(names[i]);
					
					Object objectToUse = null;
					
					Message.print(TAG, "Setting new value for : " + names[i] + "(" + description.getContentType().toString() + ")");
					
					// Check the parameter is of one of the specified type to edit //
					for(ParameterContentType type :  this.getParameterContentTypes())
					{
						if(description.getContentType().isInstanceOf(type))
						{
							// The ratio grows as the row gets closer to the larger of startRow and
							// endRow. It is handed to getValue to pick the color or value for this
							// row.
							int a1, a2, b;
							a1 = Math.abs(endRow-startRow);
							a2 = Math.max(startRow, endRow);
							b = a2-a;
							double d = (a1 == 0) ? 1 : 1 - ((double)b/(double)a1);
							
							objectToUse = this.getValue(usedObjects, description.getContentType(), d);
							
							MappingParameterValue val;
							val = new MappingParameterValue(names[i], objectToUse);
							lstNew.add(val);
						}	
					
					}
				}
				else
				{
					lstNew.add(lst.find(names[i]));
				}
			}
			// The min list is replaced outright, so its order follows the group's parameter names.
			mapping.setMinParameters(lstNew);
			// With parameter ranges, the max list becomes a copy of the new min list, so both ends
			// of the mapping hold the same values.
			if(use.hasParameterRanges() == true)
			{
				mapping.setMaxParameters(new MappingParameterValueList(mapping.getMinParameters()));
			}
		}
		
	}
	
	/**
	 * Editable parameters are recomputed for the current group on every call. The component is
	 * enabled only when the editor is in use and at least one parameter exists. The return value
	 * ignores inUse.
	 */
	public boolean setInUse(boolean inUse)
	{
		this.inUse = inUse;
		
		AbstractParameterRangeEditor editor = this;
		
		editor.hasEditableParameters = editor.findEditableParameters(parent.getSelectedParameterGroupName());
		Components.setEnabled(getComponent(), (hasEditableParameters && this.inUse));
		return this.hasEditableParameters;
	}
}
