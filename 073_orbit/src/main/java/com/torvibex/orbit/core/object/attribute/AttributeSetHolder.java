/*
 * Pairs an AttributeSet row with the id of the object that owns it, and exposes both as the two
 * properties of an I_DataObject so the pair can be written and rebuilt through the data-object
 * framework. The row is held by reference and is not copied on construction or on read.
 */
package com.torvibex.orbit.core.object.attribute;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * An attribute row together with the id of the object it belongs to.
 */
public final class AttributeSetHolder implements I_DataObject
{
	/**
	 * Both descriptors are matched by identity in getPropertyValue and setPropertyValue; the row
	 * property is typed by the AttributeSet class name.
	 */
	private static final DataPropertyDefinition objectIdProperty = new DataPropertyDefinition("ObjectId", "o", "5", false);
	private static final DataPropertyDefinition attributeSetProperty = new DataPropertyDefinition("AttributeSet", "a", AttributeSet.class.getName(), false);
	private static final DataPropertyDefinition[] propertyDefinitions = { objectIdProperty, attributeSetProperty };

	private long objectId;
	private AttributeSet attributeSet;

	public AttributeSetHolder(long objectId, AttributeSet attributeSet)
	{
		this.objectId = objectId;
		this.attributeSet = attributeSet;
	}

	/**
	 * The fields keep their Java defaults (0 and null) for any property the initializer does not
	 * supply.
	 */
	public AttributeSetHolder(I_DataObjectInitializer initializer) throws Exception
	{
		initializer.setPropertyValues(this);
	}

	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}

	public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException
	{
		// The row is handed to the setter as the same object this holder keeps.
		if (definition == objectIdProperty) setter.setLong(objectId);
		else if (definition == attributeSetProperty) setter.setObject(attributeSet);
		else throw new PropertyNotFoundException(definition);
	}

	public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException
	{
		if (definition == objectIdProperty) objectId = getter.getLong();
		else if (definition == attributeSetProperty) attributeSet = (AttributeSet) getter.getObject();
		else throw new PropertyNotFoundException(definition);
	}

	public final long getObjectId()
	{
		return objectId;
	}

	public final AttributeSet getAttributeSet()
	{
		return attributeSet;
	}

	@Override
	public final String toString()
	{
		// Embeds the row's own toString, so the output shows its ids and values.
		return "[AttributeSetHolder:objectId=" + objectId + ",set=" + attributeSet + "]";
	}
}
