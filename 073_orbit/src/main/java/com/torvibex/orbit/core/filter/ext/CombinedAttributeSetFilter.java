package com.torvibex.orbit.core.filter.ext;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.filter.AttributeSetFilter;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.ArrayList;

/**
 * This filter contains other <code>AttributeSetFilters</code> and having several
 * filtering logic depending on the defined mode value. Basically two behaviours are supported:
 * <ol type="a">
 * <li>[AND mode] : All filters must be passed to retain an attribute set
 * <li>[OR mode] : One filter must be passed to retain an attribute set
 * </ol>
 * Any mode other than "or" (case insensitive) is handled as AND mode.
 * Without any inner filter, no attribute set is retained.
 */
public final class CombinedAttributeSetFilter implements AttributeSetFilter
{
	/**
	 * The type string "9" is passed through as given; setPropertyValue reads this property with
	 * getString.
	 */
	private static final DataPropertyDefinition modeProperty = new DataPropertyDefinition("Mode", "m", "9", false);
	/**
	 * The final true marks this property as holding several values; get and set exchange it as an
	 * object array.
	 */
	private static final DataPropertyDefinition filterProperty = new DataPropertyDefinition("Filter", "f", AttributeSetFilter.class.getName(), true);

	private static final DataPropertyDefinition[] propertyDefinitions =
	{ 
		modeProperty, filterProperty
	};
	/**
	 * Constructor
	 * @param mode Mode (And | Or)
	 * @param filters Table of filters;
	 */
	public CombinedAttributeSetFilter(String mode, AttributeSetFilter[] filters)
	{
		// Filters are added through add so null entries in the array are skipped.
		this(mode);

		for (int i=0; i<filters.length; i++)
		{
			add(filters[i]);
		}
	}
	
	/**
	 * Constructor
	 * @param mode Mode (And | Or)
	 */
	public CombinedAttributeSetFilter(String mode)
	{
		this.mode = mode;

		filters = new ArrayList<AttributeSetFilter>();
	}
	
	/**
	 * Constructor
	 * @param initializer Initializer
	 */
	public CombinedAttributeSetFilter(I_DataObjectInitializer initializer) throws Exception
	{
		// Mode and filters are assigned only by the initializer through setPropertyValue; neither
		// has a default here.
		initializer.setPropertyValues(this);
	}

	/**
	 * Return the data property definition list
	 */
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}

	/**
	 * Get the value of a given data property.
	 * @param propertyDefinition Property definition
	 * @param propertyValue Property value setter
	 */
	public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValue) throws PropertyNotFoundException
	{
		if (propertyDefinition == modeProperty)
		{
			propertyValue.setString(mode);
		}
		else if (propertyDefinition == filterProperty)
		{
			// The list is handed over as a new Object array, so the caller cannot change the inner
			// list through it.
			propertyValue.setObjects(filters.toArray());
		}
		else
		{
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	/**
	 * Set the value of a given data property.
	 * @param propertyDefinition Property definition
	 * @param propertyValue Property value getter
	 */
	public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValue) throws PropertyNotFoundException, InvalidPropertyValueException
	{
		if (propertyDefinition == modeProperty)
		{
			mode = propertyValue.getString();
		}
		else if (propertyDefinition == filterProperty)
		{
			// Replaces the whole list rather than appending to it.
			filters = Types.getTypedList(propertyValue.getObjects(), new AttributeSetFilter[0]);
		}
		else
		{
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}
	
	/**
	 * Return the identifier mode (And | Or).
	 */
	public final String getMode()
	{
		return mode;
	}

	/**
	 * Set the mode (And | Or).
	 */
	public final void setMode(String mode)
	{
		this.mode = mode;
	}
	
	/**
	 * Add a filter in the inner list.
	 */
	public final void add (AttributeSetFilter filter)
	{
		if (filter != null)
		{
			filters.add(filter);
		}
	}

	/**
	 * Remove a filter from the inner list.
	 */
	public final void remove (AttributeSetFilter filter)
	{
		if (filter != null)
		{
			// Removes only the first element equal to the argument; duplicates added earlier stay.
			filters.remove(filter);
		}
	}

	/**
	 * Clear all the object in the list.
	 */
	public final void clear()
	{
		filters.clear();
	}

	public final AttributeSetFilter[] list()
	{
		// Returns a new array each time; changing it does not change this filter.
		return filters.toArray(new AttributeSetFilter[0]);
	}
	
	/**
	 * Return the attribute set names.
	 */
	@Override
	public final String[] getAttributeSetNames()
	{
		// Names are merged in first-seen order without duplicates, e.g. filters naming [A, B] and
		// [B, C] give [A, B, C].
		ArrayList<String> attributeSetNameList = new ArrayList<String>();

		for (int i=0; i<filters.size(); i++)
		{
			String[] attributeSets = filters.get(i).getAttributeSetNames();

			for (int j=0; j<attributeSets.length; j++)
			{
				String attributeSetName = attributeSets[j];

				// A linear search per name, so the cost grows with the square of the name count.
				if (!attributeSetNameList.contains(attributeSetName))
				{
					attributeSetNameList.add(attributeSetName);
				}
			}
		}

		return attributeSetNameList.toArray(new String[0]);
	}
	
	/**
	 * Filter an attribute set.
	 * @param dataSet Dataset
	 * @param modelDefinition Model definition
	 * @param spatialInformationObject Spatial information object
	 * @param attributeSetDefinitions Attribute set definitions
	 * @param attributeSets Attribute sets
	 * @return Returns true if the attribute set is validated by the filter.
	 */
	@Override
	public final boolean filter(DataSet dataSet, ModelDefinition modelDefinition, SpatialInformationObject spatialInformationObject, AttributeSetDefinition[] attributeSetDefinitions, AttributeSet[] attributeSets) throws Exception
	{
		boolean result = false;

		// An empty filter rejects everything in both modes, even though an empty AND would
		// otherwise pass.
		if (filters.size() == 0)
		{
			result = false;
		}
		else
		{
			// Reached only with at least one filter, so a null mode throws here and not on an
			// empty filter.
			if (mode.equalsIgnoreCase("or"))
			{
				// Or filter
				for (int i=0; i<filters.size(); i++)
				{
					AttributeSetFilter filter = filters.get(i);

					if (filter.filter(dataSet, modelDefinition, spatialInformationObject, attributeSetDefinitions, attributeSets))
					{
						result = true;
						// Later filters are not evaluated once one passes.
						break;
					}
				}
			}
			else
			{
				// And filter
				result = true;

				for (int i=0; i<filters.size(); i++)
				{
					AttributeSetFilter filter = filters.get(i);

					if (!filter.filter(dataSet, modelDefinition, spatialInformationObject, attributeSetDefinitions, attributeSets))
					{
						result = false;
						// Later filters are not evaluated once one fails.
						break;
					}
				}
			}
		}

		return result;
	}
	
	/**
	 * Tells if the spatial object is used to filter dataset objects.
	 * @param dataSet Dataset
	 * @param modelDefinition Model definition
	 */
	@Override
	public final boolean isSpatialObjectUsed(DataSet dataSet, ModelDefinition modelDefinition)
	{
		// False when there are no inner filters.
		boolean result = false;

		for (int i=0; i<filters.size(); i++)
		{
			AttributeSetFilter filter = filters.get(i);

			if (filter.isSpatialObjectUsed(dataSet, modelDefinition))
			{
				result = true;
				break;
			}
		}

		return result;
	}
	
	/**
	 * Add all the attribute names used by this combined or composite filter to the input set.
	 * @param dataSet Dataset
	 * @param modelDefinition Model definition
	 * @param attributeNameList Used attribute name list
	 */
	@Override
	public final void addUsedAttributes(DataSet dataSet, ModelDefinition modelDefinition, AttributeNameList attributeNameList)
	{
		// Each inner filter adds to the same list, in list order.
		for (int i=0; i<filters.size(); i++)
		{
			AttributeSetFilter filter = filters.get(i);
			filter.addUsedAttributes(dataSet, modelDefinition, attributeNameList);
		}
	}

	private String mode;
	private ArrayList<AttributeSetFilter> filters;
}
