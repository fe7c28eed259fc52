/*
 * Serves as an empty acknowledgement for a configuration write. It declares no properties, so the
 * data-object layer has nothing to read or write, and the object's presence is the whole reply.
 * Both property accessors reject every definition they are given.
 */
package com.torvibex.services.user.admin;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * This class defines the SetConfiguration transaction reply
 */
public final class SetConfigurationReply implements I_DataObject
{
	/**
	 * Zero-length, so getPropertyDefinitions publishes an empty list.
	 */
	private static final DataPropertyDefinition[] DEFINITIONS = new DataPropertyDefinition[]
	{
	};
		 
	// ////////////////////////////////////////////////////////
	// Constructor
	// ////////////////////////////////////////////////////////
	
	/**
	 * Constructor
	 */
	public SetConfigurationReply()
	{
	}
	
	/**
	 * Constructor
	 */
	public SetConfigurationReply(I_DataObjectInitializer init) throws Exception
	{
		// Any property value pushed into this object during initialization is rejected, because
		// setPropertyValue throws for every definition.
		init.setPropertyValues ( this );
	}
	
	// ////////////////////////////////////////////////////////
	// I_DataObject Methods
	// ////////////////////////////////////////////////////////
	/**
	 * @return The property definitions
	 */
	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList ( 0, DEFINITIONS, null, null );
	}

	/**
	 * Get the property value
	 */
	@Override
	public final void getPropertyValue (DataPropertyDefinition property, I_PropertyValueSetter set) throws PropertyNotFoundException
	{
		// No property exists, so every call fails, whatever definition is passed.
		throw new PropertyNotFoundException ( property );
	}

	/**
	 * Set the property value
	 */
	@Override
	public final void setPropertyValue (DataPropertyDefinition property, I_PropertyValueGetter get) throws PropertyNotFoundException, InvalidPropertyValueException
	{
		// As in the getter, nothing can be assigned, and every definition is reported as not
		// found.
		throw new PropertyNotFoundException ( property );
	}
}
