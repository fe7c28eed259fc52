package com.torvibex.orbit.core.legend.display;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * LegendDisplayItem is an item of a legend display
 * An item has a type, a label, and sets of parameters
 *
 */
public final class LegendDisplayItem
	implements I_DataObject
{
	/** Point type item */
	public static final String TYPE_POINT	= "point";

	/** Line type item */
	public static final String TYPE_LINE	= "line";

	/** Area type item */
	public static final String TYPE_AREA	= "area";

	/** Image type item */
	public static final String TYPE_IMAGE	= "image";

	/** Slice type item */
	public static final String TYPE_SLICE	= "slice";

	/** Declares the item's pixel width */
	public static final int PIXEL_WIDTH		= 18;

	/** Declares the item's pixel height */
	public static final int PIXEL_HEIGHT	= 12;

	/** Declares the item's system width */
	public static final double SYSTEM_WIDTH		= 1.5;

	/** Declares the item's system height */
	public static final double SYSTEM_HEIGHT	= 1.0;

	/** Declares the size of one pixel in system units */
	public static final double PIXEL_SIZE	= 0.08333333333333333;

	/* Private stuff */

	private static final DataPropertyDefinition typeDefinition   		= new DataPropertyDefinition("Type", "t", "9", false);
	/**
	 * getPropertyValue and setPropertyValue compare definitions by identity, so only these static
	 * instances are accepted there.
	 */
	private static final DataPropertyDefinition labelDefinition  		= new DataPropertyDefinition("Label", "l", "9", false);
	private static final DataPropertyDefinition parametersDefinition 	= new DataPropertyDefinition("Parameters", "p", ParameterValueList.class.getName(), false);
	private static final DataPropertyDefinition extentParametersDefinition 	= new DataPropertyDefinition("ExtentParameters", "e", ParameterValueList.class.getName(), false);
	/**
	 * This array order is the order reported by getPropertyDefinitions.
	 */
	private static final DataPropertyDefinition[] propertyDefinitions 	=
	{
		typeDefinition,
		labelDefinition,
		parametersDefinition,
		extentParametersDefinition
	};

	/**
	 * Any field may be null. The factory's default item has no type, label or extent list, and
	 * newDataObject starts from all nulls.
	 */
	private String type;
	private String label;
	private ParameterValueList parameterValueList;
	private ParameterValueList extentParameterValueList;

	/**
	 * Constructs a LegendDisplayItem by parameters
	 *
	 * @param type the type of the item
	 * @param label the label of the item
	 * @param parameterValueList the list of parameter values, for parameter type of
	 * part of the item (lines, areas, points ...)
	 * @param extentParameterValueList the list of parameter values, for parameter type of
	 * extents of the item
	 */
	public LegendDisplayItem(String type, String label, ParameterValueList parameterValueList, ParameterValueList extentParameterValueList)
	{
		// Lists are stored by reference, so later changes to the caller's lists show through in
		// this item.
		this.type					= type;
		this.label					= label;
		this.parameterValueList		= parameterValueList;
		this.extentParameterValueList		= extentParameterValueList;
	}

	/**
	 * Creates an item with specified label, and empty parameter lists
	 *
	 * @param label the label of the item
	 * @return the created item
	 */
	public static LegendDisplayItem create(String label)
	{
		// Unlike the constructor, this always gives non-null, empty lists, so callers can add to
		// them at once.
		return new LegendDisplayItem(null, label, new ParameterValueList(), new ParameterValueList());
	}

	/**
	 * Set the properties to the legend display item
	 *
	 * @param init the initializer for the data object
	 * @return the wrapped object
	 */
	public static I_DataObject newDataObject(I_DataObjectInitializer init)
	{
		// Properties the initializer does not set stay null.
		return init.setPropertyValues(new LegendDisplayItem(null, null, null, null));
	}

	/**
	 * Retrieves all the properties definitions
	 *
	 * @return all the properties definitions
	 */
	@Override public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		// A new list is built on every call over the shared static array.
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
		if (definition == typeDefinition)
		{
			propertyValueSetter.setString(type);
		}
		else if (definition == labelDefinition)
		{
			propertyValueSetter.setString(label);
		}
		else if (definition == parametersDefinition)
		{
			propertyValueSetter.setObject(parameterValueList);
		}
		else if (definition == extentParametersDefinition)
		{
			propertyValueSetter.setObject(extentParameterValueList);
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
		if (definition == typeDefinition)
		{
			type = propertyValueGetter.getString();
		}
		else if (definition == labelDefinition)
		{
			label = propertyValueGetter.getString();
		}
		else if (definition == parametersDefinition)
		{
			// The value is cast as is, so a getter supplying another type throws
			// ClassCastException.
			parameterValueList = (ParameterValueList) propertyValueGetter.getObject();
		}
		else if (definition == extentParametersDefinition)
		{
			extentParameterValueList = (ParameterValueList) propertyValueGetter.getObject();
		}
		else
		{
			throw new PropertyNotFoundException(definition);
		}
	}

	/**
	 * Retrieves the type of the legend display item
	 *
	 * @return the type of the legend display item
	 */
	public final String getType()
	{
		return type;
	}

	/**
	 * Set the type of the legend display item
	 *
	 * @param type the new type of the item
	 */
	public final void setType(String type)
	{
		this.type = type;
	}

	/**
	 * Retrieves the label of the legend display item
	 *
	 * @return the label of the legend display item
	 */
	public final String getLabel()
	{
		return label;
	}

	/**
	 * Set the label of the legend display item
	 *
	 * @param label the new label of the item
	 */
	public final void setLabel(String label)
	{
		this.label = label;
	}

	/**
	 * Retrieves the parameter values of the legend display item
	 *
	 * @return the parameter values of the legend display item
	 */
	public final ParameterValueList getParameterValueList()
	{
		// The live list is returned, so changes made through it change this item.
		return parameterValueList;
	}

	/**
	 * Retrieves the extent parameter values of the legend display item
	 *
	 * @return the extent parameter values of the legend display item
	 */
	public final ParameterValueList getExtentParameterValueList()
	{
		return extentParameterValueList;
	}

	/**
	 * Creates a copy of the legend display item
	 *
	 * @return a copy of the legend display item
	 */
	public final LegendDisplayItem copy()
	{
		// This is a deep copy: each list and its entries are duplicated, and a null list stays
		// null. Strings are immutable, so sharing them is enough.
		LegendDisplayItem dupList = new LegendDisplayItem(type, label, null, null);

		if (parameterValueList != null)
		{
			dupList.parameterValueList = parameterValueList.copy();
		}

		if (extentParameterValueList != null)
		{
			dupList.extentParameterValueList = extentParameterValueList.copy();
		}

		return dupList;
	}
}
