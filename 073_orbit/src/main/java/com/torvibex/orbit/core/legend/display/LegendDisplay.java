/*
 * Holds the ordered list of legend display items and exposes it as a data object with one
 * multi-valued Item property. Reading the property returns the items as an array; writing it
 * replaces the list wholesale. size, get, list, add and clear give direct access to the same list.
 * copy duplicates each item so the copy can be edited on its own.
 */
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
 * LegendDisplay is the list of items shown in the legend for a legend setup
 *
 */
public final class LegendDisplay
	implements I_DataObject
{
	/**
	 * The property methods compare against this single static instance by identity, so only this
	 * object selects the item list.
	 */
	private static final DataPropertyDefinition itemDefinition    = new DataPropertyDefinition("Item", "i", LegendDisplayItem.class.getName(), true);
	private static final DataPropertyDefinition[] propertyDefinitions       =
	{
		itemDefinition
	};

	private ArrayList <LegendDisplayItem> items = new ArrayList <LegendDisplayItem> ();

	/**
	 * Constructs an empty LegendDisplay
	 */
	public LegendDisplay()
	{
	}

	public static I_DataObject newDataObject(I_DataObjectInitializer init)
	{
		// Starts from an empty list; the initializer fills the Item property when it has values
		// for it.
		return init.setPropertyValues(new LegendDisplay());
	}

	@Override public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}

	@Override public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter propertyValueSetter)
			throws PropertyNotFoundException
	{
		if (definition == itemDefinition)
		{
			// A new array each time, so the receiver cannot change the list through it.
			propertyValueSetter.setObjects(items.toArray());
		}
		else
		{
			throw new PropertyNotFoundException(definition);
		}
	}

	@Override public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter propertyValueGetter)
			throws PropertyNotFoundException, InvalidPropertyValueException
	{
		if (definition == itemDefinition)
		{
			// Replaces the whole list rather than appending, so items added earlier are dropped.
			items = Types.getTypedList(propertyValueGetter.getObjects(), new LegendDisplayItem[0]);
		}
		else
		{
			throw new PropertyNotFoundException(definition);
		}
	}

	public final int size()
	{
		return items.size();
	}

	public final LegendDisplayItem get(int i)
	{
		return items.get(i);
	}

	public final LegendDisplayItem[] list()
	{
		// A new array; changing it does not change the display.
		return items.toArray(new LegendDisplayItem[0]);
	}

	public final void add(LegendDisplayItem item)
	{
		items.add(item);
	}

	public final void clear()
	{
		items.clear();
	}

	/**
	 * Creates a copy of the legend display, with copies of its items
	 *
	 * @return a copy of the legend display
	 */
	public final LegendDisplay copy()
	{
		LegendDisplay dup = new LegendDisplay();
		for (LegendDisplayItem item : items)
		{
			dup.items.add(item.copy());
		}
		return dup;
	}
}
