/*
 * Carries an array of name strings as a data object with a single Name property, so generic code
 * can read or fill it by definition. Reads pass the array to a setter and writes store what the
 * getter returns, each matched by reference against the one static definition.
 */
package com.torvibex.orbitx.geocode.request;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class ListCountriesResponse
	implements I_DataObject
{
	public ListCountriesResponse(
		final String[] names)
	{
		// The caller's array is stored as is, so changes to it show through getNames.
		_names = names;
	}

	public ListCountriesResponse(
		final I_DataObjectInitializer initializer)
		throws Exception
	{
		// The field is assigned only in setPropertyValue, so it stays null if the initializer
		// never sets this property.
		initializer.setPropertyValues(this);
	}

	public final DataPropertyDefinitionList getPropertyDefinitions()
	{		
		return
			new DataPropertyDefinitionList(
				0,
				PROPERTY_DEFINITIONS, null, null);
	}

	public final void getPropertyValue(
		final DataPropertyDefinition propertyDefinition, 
		final I_PropertyValueSetter setter)
		throws PropertyNotFoundException
	{
		// Matching uses ==, so only the exact instance listed in PROPERTY_DEFINITIONS is
		// recognised; any other definition throws.
		if (propertyDefinition == NAME_PROPERTY)
		{
			setter.setStrings(_names);
		}
		else
		{
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}
	
	public final void setPropertyValue(
		final DataPropertyDefinition propertyDefinition, 
		final I_PropertyValueGetter getter)
		throws PropertyNotFoundException, InvalidPropertyValueException
	{
		if (propertyDefinition == NAME_PROPERTY)
		{
			_names = getter.getStrings();
		}
		else
		{
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	private static final DataPropertyDefinition NAME_PROPERTY =
		new DataPropertyDefinition(
			"Name", "n",
			"9", true);

	/**
	 * Declared after NAME_PROPERTY because static fields initialise in text order; reversed, this
	 * array would hold null.
	 */
	private static final DataPropertyDefinition[] PROPERTY_DEFINITIONS =
		new DataPropertyDefinition[]
		{
			NAME_PROPERTY
		};

	public final String[] getNames()
	{
		return _names;
	}
	
	private String[] _names;
}
