package com.torvibex.orbit.core.render.selection;

import com.torvibex.tool.Strings;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Some part of the rendered view.
 */
public abstract class ViewSelectionZone implements I_DataObject
{
	/**
	 * Create a new selection zone for the specified data sets.
	 * @param dataSetNames The data set names.
	 * If the array is null, the zone concerns all the data sets.
	 */
	public ViewSelectionZone(String[] dataSetNames)
	{
		// A null array means every data set is accepted. The array is kept as given.
		this.dataSetNames	= dataSetNames;
	}
	
	@Override
	public DataPropertyDefinitionList getPropertyDefinitions()
	{
		// The base list holds only the data set name property and has no parent list.
		return new DataPropertyDefinitionList(0, definitions, null, null);
	}
	
	/**
	 * Get the value of a property.
	 * @param definition The property definition.
	 * @param setter The property value setter.
	 * @throws PropertyNotFoundException If the property cannot be found.
	 */
	@Override
	public void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException
	{
		if (definition == dataSetNameDefinition)
		{
			setter.setStrings(dataSetNames);
			return;
		}
		// Unknown definitions end here. Subclasses check their own definitions first and then
		// delegate to this method.
		throw new PropertyNotFoundException(definition);
	}
	
	/**
	 * Set the value of a property.
	 * @param definition The property definition.
	 * @param getter The property value getter.
	 * @throws PropertyNotFoundException If the property cannot be found.
	 * @throws InvalidPropertyValueException If the property value
	 * does not have a correct format.
	 */
	@Override
	public void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException
	{
		if (definition == dataSetNameDefinition)
		{
			// If the getter yields null, the zone will accept every data set from then on.
			dataSetNames = getter.getStrings();
			return;
		}
		throw new PropertyNotFoundException(definition);
	}
	
	/**
	 * Tell if this selection accepts a particular data set.
	 * @param dataSetName The data set name.
	 * @return True if the selection accepts the specified data set.
	 */
	public boolean acceptsDataSet(String dataSetName)
	{
		// A null array accepts everything, while an empty array accepts nothing. Names are matched
		// ignoring case.
		if (dataSetNames == null) { return true; }
		for (String name : dataSetNames)
		{
			if (Strings.equalsIgnoreCase(dataSetName, name))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Tell if the point specified by its coordinates is hit by the zone.
	 * @param x The x-coordinate of the point.
	 * @param y The y-coordinate of the point.
	 * @return True if the point is hit by the zone.
	 */
	public abstract boolean hit(int x, int y);
	
	private static final DataPropertyDefinition dataSetNameDefinition =
		new DataPropertyDefinition("DataSetName", "d", "9", true);
	private static final DataPropertyDefinition[] definitions =
		{dataSetNameDefinition};
	
	private String[] dataSetNames;
}
