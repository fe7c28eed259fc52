/*
 * Carries one InformationObject as a data object with a single property, so generic code can build
 * or read the request by definition. Reads hand the object to a setter and writes take it from a
 * getter, each matched by reference against the one static definition.
 */
package com.torvibex.orbitx.geocode.request;

import com.torvibex.orbitx.geocode.model.InformationObject;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class ListStreetsRequest
	implements I_DataObject
{
	public ListStreetsRequest(
		final InformationObject informationObject)
	{
		// The reference is stored without copying, so the caller and this request share the
		// object.
		_informationObject = informationObject;
	}

	public ListStreetsRequest(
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
		if (propertyDefinition == INFORMATION_OBJECT_PROPERTY)
		{
			setter.setObject(_informationObject);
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
		if (propertyDefinition == INFORMATION_OBJECT_PROPERTY)
		{
			// A value of another type fails the cast with ClassCastException, while null passes
			// through and is stored.
			_informationObject = (InformationObject)getter.getObject();
		}
		else
		{
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	private static final DataPropertyDefinition INFORMATION_OBJECT_PROPERTY =
		new DataPropertyDefinition(
			"InformationObject", "i",
			InformationObject.class.getName(), false);

	/**
	 * Declared after INFORMATION_OBJECT_PROPERTY because static fields initialise in text order;
	 * reversed, this array would hold null.
	 */
	private static final DataPropertyDefinition[] PROPERTY_DEFINITIONS =
		new DataPropertyDefinition[]
		{
			INFORMATION_OBJECT_PROPERTY
		};

	public final InformationObject getInformationObject()
	{
		return _informationObject;
	}
	
	private InformationObject _informationObject;
}
