/*
 * Wraps an array of InformationObject values as a data object with one Objects property, so
 * generic code can read and write it by property definition. Reads pass the array to a setter and
 * writes take it from a getter, each matched against the single static definition.
 */
package com.torvibex.orbitx.geocode.model;

import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class InformationObjectList
	implements I_DataObject
{
	public InformationObjectList(
		InformationObject[] objects)
	{
		// The caller's array is kept as is, so later changes to it show through getObjects.
		_objects = objects;
	}

	public InformationObjectList(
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
		// recognised; an equal but separate definition throws.
		if (propertyDefinition == OBJECTS_PROPERTY)
		{
			setter.setObjects(_objects);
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
		if (propertyDefinition == OBJECTS_PROPERTY)
		{
			_objects =

				Types.getTypedArray(
					getter.getObjects(), 
					new InformationObject[getter.getCount()]);
		}
		else
		{
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	private static final DataPropertyDefinition OBJECTS_PROPERTY =
		new DataPropertyDefinition(
			"Objects", "s",
			InformationObject.class.getName(), true);

	/**
	 * Declared after OBJECTS_PROPERTY because static fields initialise in text order; reversed,
	 * this array would hold null.
	 */
	private static final DataPropertyDefinition[] PROPERTY_DEFINITIONS =
		new DataPropertyDefinition[]
		{
			OBJECTS_PROPERTY
		};

	public final InformationObject[] getObjects()
	{
		return _objects;
	}
	
	private InformationObject[] _objects;
}
