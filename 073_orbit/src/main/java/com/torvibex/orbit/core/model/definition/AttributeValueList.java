/*
 * Keeps an ordered list of attribute values, each paired with a label at the same index, and
 * exposes both lists as the two properties of a data object. Values and labels live in two
 * parallel lists, and add, remove and copy change both together so that an index in one matches
 * the same index in the other. Instances come from create, from newDataObject (where an
 * initializer fills the properties through setPropertyValue), or from copy.
 */
package com.torvibex.orbit.core.model.definition;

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
 * This data-object contains a list of possible values for an attribute.
 */
public final class AttributeValueList implements I_DataObject
{
	/**
	 * getPropertyValue and setPropertyValue compare definitions by identity, so callers must pass
	 * these exact instances; any other definition raises PropertyNotFoundException.
	 */
	private static final DataPropertyDefinition valueProperty = new DataPropertyDefinition("Value", "v", "10", true);
	private static final DataPropertyDefinition labelProperty = new DataPropertyDefinition("Label", "l", "9", true);
	private static final DataPropertyDefinition[] propertyDefinitions =
		new DataPropertyDefinition[]
		{
			valueProperty, labelProperty
		};

	private ArrayList<Object> values		= new ArrayList<>();
	private ArrayList<String> labels	= new ArrayList<>();


	/**
	 * Create a new AttributeValueList for the given values and labels.
	 * @param values the attribute values.
	 * @param labels the value labels or <code>null</code>.
	 * @return a new AttributeValueList containing the given values and labels.
	 */
	public static AttributeValueList create(Object[] values, String[] labels)
	{
		AttributeValueList list = new AttributeValueList();
		for(int i = 0; i < values.length; i++)
		{
			// When labels is null, each value gets a null label; otherwise labels must be at least
			// as long as values, or the index lookup throws.
			list.add(values[i], labels == null ? null : labels[i]);
		}
		return list;
	}

	public static I_DataObject newDataObject(I_DataObjectInitializer init)
	{
		AttributeValueList list = new AttributeValueList();
		init.setPropertyValues(list);
		// labels is null here when the label property was set from a null list; building one null
		// label per value keeps getLabel(i) valid for each value index, e.g. three values give
		// three null labels.
		if(list.labels == null)	// no labels set: use a null label for each value
		{
			list.labels = new ArrayList<>(list.values.size());
			for(int i = 0; i < list.values.size(); i++)
			{
				list.labels.add(list.labels.size(), null);
			}
		}
		return list;
	}
	
	/**
	 * Get list of property definitions.
	 * @return the list of property definitions.
	 */
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}

	/**
	 * Get property value
	 */
	public final void getPropertyValue(DataPropertyDefinition property, I_PropertyValueSetter setter) throws PropertyNotFoundException
	{
		if(property == valueProperty)
		{
			setter.setVariants(values.toArray());
		}
		else if(property == labelProperty)
		{
			setter.setStrings(labels.toArray(new String[0]));
		}
		else
		{
			throw new PropertyNotFoundException(property);
		}
	}

	public final void setPropertyValue(DataPropertyDefinition property, I_PropertyValueGetter getter)
		throws PropertyNotFoundException, InvalidPropertyValueException
	{
		if(property == valueProperty)
		{
			// The getter's list replaces the field as is, and labels are not resized, so the two
			// lists can differ in length until both properties have been set.
			values = getter.getVariantList();
		}
		else if(property == labelProperty)
		{
			labels = getter.getStringList();
		}
		else
		{
			throw new PropertyNotFoundException(property);
		}
	}
	
	public final int size()
	{
		return this.values.size();
	}
	
	public final Object get(int i)
	{
		return this.values.get(i);
	}

	public final String getLabel(int i)
	{
		return this.labels.get(i);
	}

	public final void add(Object value, String label)
	{
		this.values.add(this.values.size(), value);
		this.labels.add(this.labels.size(), label);
	}
	
	public final void remove(Object value)
	{
		int idx;
		// indexOf matches with equals, so only the first equal value and the label at that same
		// index are removed; an absent value leaves both lists unchanged.
		if((idx = values.indexOf(value)) < 0)
		{
			return;
		}
		values.remove(idx);
		labels.remove(idx);
	}
	
	public final Object[] list()
	{
		return this.values.toArray(new Object[0]);
	}

	public final Object[] listLabels()
	{
		return this.labels.toArray(new String[0]);
	}

	public final int indexOf(Object value)
	{
		return values.indexOf(value);
	}
	
	public final boolean contains(Object value)
	{
		return values.contains(value);
	}
	
	public final AttributeValueList copy()
	{
		AttributeValueList list = new AttributeValueList();
		// The new lists hold the same value and label references, so the element objects are
		// shared with this list.
		list.values.addAll(values);
		list.labels.addAll(labels);
		return list;
	}
	
	
}
