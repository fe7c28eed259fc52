/*
 * Holds the ObjectHolder array produced by FindObjectsOperation. It exposes the array as the
 * single property "Object", set and read with setObjects and getObjects, so the result can be
 * written out and rebuilt through the data-object property interface.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class FindObjectsResult
		implements DataSetOperationResult
{

	private static final DataPropertyDefinition objectProperty =
		new DataPropertyDefinition("Object", "o", ObjectHolder.class.getName(), true);
	
	private static final DataPropertyDefinition[] propertyDefinitions =
		new DataPropertyDefinition[]
		{
			objectProperty,
		};

	/**
	 * Stores the array instance given to the constructor. getObjects returns it without copying,
	 * so changes made by a caller show through.
	 */
	private ObjectHolder[] objects;

	public FindObjectsResult(ObjectHolder[] objects)
	{
		this.objects = objects;
	}

	/**
	 * objects stays null until the initializer supplies the property.
	 */
	public FindObjectsResult(I_DataObjectInitializer initializer) throws Exception
	{
		initializer.setPropertyValues(this);
	}

	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}

	public final void getPropertyValue(
		DataPropertyDefinition definition, I_PropertyValueSetter setter)
		throws PropertyNotFoundException
	{
		// Identity match on the one definition. Any other definition raises
		// PropertyNotFoundException.
		if (definition == objectProperty)
		{
			setter.setObjects(this.objects);
		}
		else
		{
			throw new PropertyNotFoundException(definition);
		}
	}

	public final void setPropertyValue(
		DataPropertyDefinition definition, I_PropertyValueGetter getter)
		throws PropertyNotFoundException, InvalidPropertyValueException
	{
		if (definition == objectProperty)
		{
			// A new ObjectHolder array sized by getter.getCount() is handed to Types.getTypedArray
			// with the getter's objects. Whatever it returns becomes the field.
			this.objects = Types.getTypedArray(getter.getObjects(), new ObjectHolder[getter.getCount()]);
		}
		else
		{
			throw new PropertyNotFoundException(definition);
		}
	}

	public final ObjectHolder[] getObjects()
	{
		return this.objects;
	}

}
