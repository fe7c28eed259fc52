package com.torvibex.orbit.core.legend.display;

import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.ArrayList;

/**
 * ParameterValueList class is a list of couples parameter / parameter value
 *
 */
public final class ParameterValueList
	implements I_DataObject
{
	private static final DataPropertyDefinition parameterValueDefinition    = new DataPropertyDefinition("ParameterValue", "p", ParameterValue.class.getName(), true);
	private static final DataPropertyDefinition[] propertyDefinitions       =
	{
		parameterValueDefinition
	};

	/**
	 * Insertion order is kept and duplicate names are allowed. find returns the first match.
	 */
	private ArrayList <ParameterValue> values = new ArrayList <ParameterValue> ();

	/**
	 * Constructs an empty ParameterValueList
	 */
	public ParameterValueList()
	{
	}

	/**
	 * Set the properties to the parameter list
	 *
	 * @param init the initializer for the data object
	 * @return the wrapped object
	 */
	public static I_DataObject newDataObject(I_DataObjectInitializer init)
	{
		return init.setPropertyValues(new ParameterValueList());
	}

	/**
	 * Retrieves all the properties definitions
	 *
	 * @return all the properties definitions
	 */
	@Override public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}

	/**
	 * Retrieves the value of a property represented by the specified definition in the
	 * specified I_PropertyValueSetter API
	 *
	 * @param definition the definition of the property to retrieve
	 * @param propertyValueSetter the receiver of the property
	 * @throws PropertyNotFoundException
	 */
	@Override public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter propertyValueSetter)
			throws PropertyNotFoundException
	{
		if (definition == parameterValueDefinition)
		{
			// The array is a snapshot, so writing to it does not change the list.
			propertyValueSetter.setObjects(values.toArray());
		}
		else
		{
			throw new PropertyNotFoundException(definition);
		}
	}

	/**
	 * Sets the value of a property represented by the specified definition from the
	 * specified I_PropertyValueGetter API
	 *
	 * @param definition the definition of the property to modify
	 * @param propertyValueGetter the source of the property
	 * @throws PropertyNotFoundException
	 * @throws InvalidPropertyValueException
	 */
	@Override public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter propertyValueGetter)
			throws PropertyNotFoundException, InvalidPropertyValueException
	{
		if (definition == parameterValueDefinition)
		{
			// The whole list is replaced and earlier entries are discarded.
			values = Types.getTypedList(propertyValueGetter.getObjects(), new ParameterValue[0]);
		}
		else
		{
			throw new PropertyNotFoundException(definition);
		}
	}

	/**
	 * Retrieves the size of the internal list
	 *
	 * @return the size of the internal list
	 */
	public final int size()
	{
		return values.size();
	}


    /**
     * Retrieves the content of the internal list as an array
     *
     * @return the parameter values
     */
    public final ParameterValue[] list()
    {
        // A new array is returned each call, but its elements are the stored objects.
        return values.toArray(new ParameterValue[0]);
    }

	/**
	 * Retrieves the ParameterValue at index i
	 *
	 * @param i the index in the list
	 * @return the ParameterValue at index i
	 */
	public final ParameterValue get(int i)
	{
		// An index outside 0..size()-1 throws IndexOutOfBoundsException.
		return values.get(i);
	}

	/**
	 * Add the specified ParameterValue to the list
	 *
	 * @param newValue the new ParameterValue to add
	 */
	public final void add(ParameterValue newValue)
	{
		// Null is ignored, so add never stores null.
		if (newValue != null)
		{
			values.add(newValue);
		}
	}

	/**
	 * Removes the specified ParameterValue from the list
	 *
	 * @param rValue the removable ParameterValue
	 * @return true if the removing succeed
	 */
	public final boolean remove(ParameterValue rValue)
	{
		if (rValue == null)
		{
			return false;
		}

		// ParameterValue has no equals, so matching is by identity and only the first occurrence
		// is removed.
		boolean gotIt = values.contains(rValue);
		values.remove(rValue);

		return gotIt;
	}

	/**
	 * Removes all ParameterValue from the list
	 */
	public final void clear()
	{
		values.clear();
	}

	/**
	 * Finds the ParameterValue associated to the specified parameter name
	 *
	 * @param name the parameter name in the couple
	 * @return the ParameterValue that match the parameter name
	 */
	public final ParameterValue find(String name)
	{
		for (int i=0; i<values.size(); i++)
		{
			ParameterValue val = values.get(i);

			// name must not be null. Matching ignores case, an entry with a null name never
			// matches, and the first match wins.
			if (name.equalsIgnoreCase(val.getParameterName()))
			{
				return val;
			}
		}

		return null;
	}

	/**
	 * Copies the current list in a new list
	 *
	 * @return a new list with parameter value
	 */
	public final ParameterValueList copy()
	{
		ParameterValueList dupList = new ParameterValueList();

		for (int i=0; i<values.size(); i++)
		{
			// Each entry is copied, so the new list shares no ParameterValue with this one.
			dupList.values.add(values.get(i).copy());
		}

		return dupList;
	}
}
