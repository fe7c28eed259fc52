/*
 * Holds the AttributeSetHolder array produced by GetAttributeSetsOperation. It exposes the array
 * as the single property "Holder", so the result can be read and rebuilt through the data-object
 * property interface.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.object.attribute.AttributeSetHolder;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class GetAttributeSetsResult
		implements DataSetOperationResult
{

	private static final DataPropertyDefinition holderProperty =
		new DataPropertyDefinition("Holder", "h", AttributeSetHolder.class.getName(), true);
	
	private static final DataPropertyDefinition[] propertyDefinitions =
		new DataPropertyDefinition[]
		{
			holderProperty,
		};

	/**
	 * null when the operation stopped because it found more than maximumSets sets. Otherwise there
	 * is one holder per set, possibly none.
	 */
	private AttributeSetHolder[] holders;

	public GetAttributeSetsResult(AttributeSetHolder[] holders)
	{
		this.holders = holders;
	}

	public GetAttributeSetsResult(I_DataObjectInitializer initializer) throws Exception
	{
		// holders stays null until the initializer sets the property, which reads the same as an
		// overflow result.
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
		if (definition == holderProperty)
		{
			setter.setObjects(this.holders);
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
		if (definition == holderProperty)
		{
			// The getter's objects and a new AttributeSetHolder array sized by getter.getCount()
			// go to Types.getTypedArray, and its return becomes the field.
			this.holders = Types.getTypedArray(
				getter.getObjects(), new AttributeSetHolder[getter.getCount()]);
		}
		else
		{
			throw new PropertyNotFoundException(definition);
		}
	}

	/**
	 * Callers must test for null, which marks overflow, before iterating.
	 */
	public final AttributeSetHolder[] getHolders()
	{
		return this.holders;
	}

}
