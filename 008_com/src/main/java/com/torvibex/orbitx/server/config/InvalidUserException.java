/*
 * An exception whose only state, a message string, can be written and read back through the
 * data-object property interface. It can therefore be built either from a plain message or from an
 * initializer that fills in its properties.
 */
package com.torvibex.orbitx.server.config;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class InvalidUserException extends Exception implements I_DataObject
{
	/**
	 * This is the sole property; getPropertyValue and setPropertyValue match it by reference, so
	 * only this exact instance is recognised.
	 */
	private static final DataPropertyDefinition messageProperty=
		new DataPropertyDefinition("Message", "m", "9", false);
	
	private static final DataPropertyDefinition[] propertyDefinitions=
		new DataPropertyDefinition[] {messageProperty};
	
	private String message;
	
	public InvalidUserException(String message)
	{
		super(message);
		this.message=message;
	}

	/**
	 * The message held by Exception itself stays null here. The text comes only from the
	 * initializer writing the message field, which getMessage then returns.
	 */
	public InvalidUserException(I_DataObjectInitializer initializer) throws Exception
	{
		initializer.setPropertyValues(this);
	}
	
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(
			0,
			propertyDefinitions, null, null);
	}
	
	/**
	 * Any other definition, even one with the same name, throws PropertyNotFoundException, because
	 * the match is by identity.
	 */
	public final void getPropertyValue(DataPropertyDefinition propertyDef, I_PropertyValueSetter setter) throws PropertyNotFoundException
	{
		if(propertyDef==messageProperty)
			setter.setString(message);
		else
			throw new PropertyNotFoundException(propertyDef);
	}

	public final void setPropertyValue(DataPropertyDefinition propertyDef, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException
	{
		if(propertyDef==messageProperty)
			message=getter.getString();
		else
			throw new PropertyNotFoundException(propertyDef);
	}
	
	public final String getMessage()
	{
		return message;
	}
}
