package com.torvibex.orbit.core.dataset;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * full specifier of a data set.
 * A data set specifier is a full description of a data set
 * consisting in meta-data on the data set and information
 * on its location.
 */
public final class DataSetSpecifier 
	implements I_DataObject
	{
	// I_DataObject interface implementation.

	/**
	 * definition of the description property of the data set specifier.
	 */
	private static final DataPropertyDefinition descriptionDefinition =
		new DataPropertyDefinition
		(
		"Description",
		"d",
		DataSetDescription.class.getName(),
		false
		);
	/**
	 * definition of the location property of the data set specifier.
	 */
	private static final DataPropertyDefinition locationDefinition =
		new DataPropertyDefinition
		(
		"Location",
		"l",
		DataSetLocation.class.getName(),
		false
		);
	private static final DataPropertyDefinition[] propertyDefinitions=
		{
		descriptionDefinition,
		locationDefinition
		};

	/**
	 * description of the data set.
	 */
	private DataSetDescription description;

	/**
	 * location of the data set.
	 */
	private DataSetLocation location;

	/**
	 * constructor.
	 */
	public DataSetSpecifier(
		DataSetDescription description,
		DataSetLocation location
		)
		{
		// Both parts are required, so objects built through this constructor never return null
		// from getDescription or getLocation.
		if (description==null)
			{
			throw new IllegalArgumentException(
				"DataSetSpecifier : Description is null when creating specifier"
				);
			}
		if (location==null)
			{
			throw new IllegalArgumentException(
				"DataSetSpecifier : Location is null when creating specifier"
				);
			}
		this.description=description;
		this.location=location;
		}
	/**
	 * Unlike the other constructor, this one skips the null checks, so fields stay null unless the
	 * initializer sets them. The initializer's return value is ignored, so only values set on this
	 * instance are kept.
	 */
	public DataSetSpecifier(I_DataObjectInitializer initializer) throws Exception
		{
		initializer.setPropertyValues(this);
		}
	public final DataPropertyDefinitionList getPropertyDefinitions()
		{
		return new DataPropertyDefinitionList(
			0,
			propertyDefinitions,
			null, /* parent property definition list */
			null  /* structure filter */
			);
		}
	public final void getPropertyValue
		(
		DataPropertyDefinition propertyDefinition,
		I_PropertyValueSetter propertyValueSetter
		)
			throws PropertyNotFoundException
		{
		// Matched by identity against the static definitions; any other instance throws
		// PropertyNotFoundException.
		if (propertyDefinition==descriptionDefinition)
			{
			propertyValueSetter.setObject(description);
			}
		else
		if (propertyDefinition==locationDefinition)
			{
			propertyValueSetter.setObject(location);
			}
		else
			{
			throw new PropertyNotFoundException(propertyDefinition);
			}
		}
	public final void setPropertyValue
		(
		DataPropertyDefinition propertyDefinition,
		I_PropertyValueGetter propertyValueGetter
		)
			throws PropertyNotFoundException,
				InvalidPropertyValueException
		{
		if (propertyDefinition==descriptionDefinition)
			{
			// The cast throws ClassCastException, not InvalidPropertyValueException, when the
			// getter returns another type; null passes the cast and is stored.
			description=(DataSetDescription)propertyValueGetter.getObject();
			}
		else
		if (propertyDefinition==locationDefinition)
			{
			location=(DataSetLocation)propertyValueGetter.getObject();
			}
		else
			{
			throw new PropertyNotFoundException(propertyDefinition);
			}
		}

	/**
	 * @return the description.
	 */
	public final DataSetDescription getDescription() 
		{
		return description;
		}
	/**
	 * @return the location.
	 */
	public final DataSetLocation getLocation() 
		{
		return location;
		}
	@Override
	public final String toString()
		{
		return
			"[DataSetSpecifier:"+
			"description='"+description+"',"+
			"location="+location+
			"]";
		}
	}
