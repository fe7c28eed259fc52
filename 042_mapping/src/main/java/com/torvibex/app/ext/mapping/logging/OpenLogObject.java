/*
 * Wraps one InfoLogObject as a data object with a single property, "info", so the generic
 * data-object framework can read and write it, and passes header and row requests straight to the
 * wrapped object. Property lookups compare definitions by identity, so callers must pass the
 * static definition that getPropertyDefinitions returns; an equal but separate definition raises
 * PropertyNotFoundException.
 */
package com.torvibex.app.ext.mapping.logging;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Description: storage of an <b>openlog</b>. This is a wrapper of InfoLogObject.
 */

public final class OpenLogObject implements I_DataObject
{
	
	private static final DataPropertyDefinition infoProperty = new DataPropertyDefinition("info", "inf", InfoLogObject.class.getCanonicalName(), false);
	
	private static final DataPropertyDefinition[] propertyDefinitions = { infoProperty };
	
	private InfoLogObject info;
	
	/**
	 * Shallow copy: the new object shares the same InfoLogObject instance as l, so changes made
	 * through one are seen through the other.
	 */
	public OpenLogObject(OpenLogObject l)
	{
		info = l.info;
	}
	
	public OpenLogObject(String name)
	{
		info = new InfoLogObject(name);
	}
	
	/**
	 * info stays null until the initializer sets the "info" property; getHeaders and getObjects
	 * dereference it, so that must happen before they are called.
	 */
	public OpenLogObject(I_DataObjectInitializer initializer) throws Exception { initializer.setPropertyValues(this); }
	
	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}
	
	@Override
	public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter setter) throws PropertyNotFoundException
	{
		if (propertyDefinition == infoProperty)
			setter.setObject(info);
		else
			throw new PropertyNotFoundException(propertyDefinition);
	}
	
	@Override
	public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException
	{
		// The cast needs the getter to supply an InfoLogObject; any other type raises
		// ClassCastException here.
		if (propertyDefinition == infoProperty)
			info = (InfoLogObject) getter.getObject();
		else
			throw new PropertyNotFoundException(propertyDefinition);
	}
	
	public final InfoLogObject getInfo()
	{
		return info;
	}
	
	public final String[] getHeaders() { return info.getHeaders(); }
	public final String[] getObjects() { return info.getObjects(); }
	
}
