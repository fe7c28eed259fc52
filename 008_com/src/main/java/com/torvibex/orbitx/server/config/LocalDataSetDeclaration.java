/*
 * Describes a locally hosted data set. On top of the name, title and permissions handled by
 * DataSetDeclaration, it stores a resource name, a driver class name, a descriptor name, a legend
 * name and a keep-available flag. Each of these five is exposed both as a getter/setter pair and
 * as a data-object property. Property reads and writes fall through to the superclass for anything
 * not declared here, so inherited and local properties travel together.
 */
package com.torvibex.orbitx.server.config;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class LocalDataSetDeclaration extends DataSetDeclaration
{
	/**
	 * Property keys are compared by reference in getPropertyValue and setPropertyValue, so these
	 * static instances are the identities callers must pass.
	 */
	private static final DataPropertyDefinition resourceNameProperty=
		new DataPropertyDefinition("ResourceName", "r", "9", false);
	private static final DataPropertyDefinition resourceDriverClassNameProperty=
		new DataPropertyDefinition("ResourceDriverClassName", "c", "9", false);
	private static final DataPropertyDefinition resourceDescriptorNameProperty=
		new DataPropertyDefinition("ResourceDescriptorName", "d", "9", false);
	private static final DataPropertyDefinition legendNameProperty=
		new DataPropertyDefinition("LegendName", "l", "9", false);
	private static final DataPropertyDefinition keepAvailableProperty=
		new DataPropertyDefinition("KeepAvailable", "a", "1", false);

	/**
	 * Holds only the five local properties; the inherited ones are attached in
	 * getPropertyDefinitions.
	 */
	private static final DataPropertyDefinition[] propertyDefinitions=
		new DataPropertyDefinition[] {resourceNameProperty, resourceDriverClassNameProperty, resourceDescriptorNameProperty,
			legendNameProperty, keepAvailableProperty};

	/**
	 * None of these fields has an initializer, so a value written through setPropertyValue while
	 * the superclass constructor runs is kept. Adding an initializer would overwrite such a value
	 * once super returns.
	 */
	private String resourceName;
	private String resourceDriverClassName;
	private String resourceDescriptorName;
	private String legendName;
	private boolean keepAvailable;
	
	/**
	 * Superclass state is set first, then each local field through its setter; the setters accept
	 * null without checks.
	 */
	public LocalDataSetDeclaration(String name, String title, String resourceName, String resourceDriverClassName, String resourceDescriptorName, String legendName, boolean keepAvailable, DataSetPermissionList permissionList)
	{
		super(name, title, permissionList);
		setResourceName(resourceName);
		setResourceDriverClassName(resourceDriverClassName);
		setResourceDescriptorName(resourceDescriptorName);
		setLegendName(legendName);
		setKeepAvailable(keepAvailable);
	}
	
	/**
	 * All work is left to the superclass constructor. The local fields get values only if
	 * setPropertyValue is called for them; otherwise they stay null and false.
	 */
	public LocalDataSetDeclaration(I_DataObjectInitializer initializer) throws Exception
	{
		super(initializer);
	}

	/**
	 * Passes the superclass's definition list as the last argument, chaining the inherited
	 * properties behind the five declared here.
	 */
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(
			0,
			propertyDefinitions, null, super.getPropertyDefinitions());
	}
	
	public final void getPropertyValue(DataPropertyDefinition propertyDef, I_PropertyValueSetter setter) throws PropertyNotFoundException
	{
		// A definition not owned here is delegated to the superclass, which decides whether it
		// exists. setPropertyValue uses the same split, so the two methods must stay in step when
		// a property is added.
		if(propertyDef==resourceNameProperty)
			setter.setString(resourceName);
		else if(propertyDef==resourceDriverClassNameProperty)
			setter.setString(resourceDriverClassName);
		else if(propertyDef==resourceDescriptorNameProperty)
			setter.setString(resourceDescriptorName);
		else if(propertyDef==legendNameProperty)
			setter.setString(legendName);
		else if(propertyDef==keepAvailableProperty)
			setter.setBoolean(keepAvailable);
		else
			super.getPropertyValue(propertyDef, setter);
	}

	public final void setPropertyValue(DataPropertyDefinition propertyDef, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException
	{
		if(propertyDef==resourceNameProperty)
			resourceName=getter.getString();
		else if(propertyDef==resourceDriverClassNameProperty)
			resourceDriverClassName=getter.getString();
		else if(propertyDef==resourceDescriptorNameProperty)
			resourceDescriptorName=getter.getString();
		else if(propertyDef==legendNameProperty)
			legendName=getter.getString();
		else if(propertyDef==keepAvailableProperty)
			keepAvailable=getter.getBoolean();
		else
			super.setPropertyValue(propertyDef, getter);
	}
	
	public final String getResourceName()
	{
		return resourceName;
	}
	
	public final void setResourceName(String resourceName)
	{
		this.resourceName=resourceName;
	}
	
	public final String getResourceDriverClassName()
	{
		return resourceDriverClassName;
	}
	
	public final void setResourceDriverClassName(String resourceDriverClassName)
	{
		this.resourceDriverClassName=resourceDriverClassName;
	}
	
	public final String getResourceDescriptorName()
	{
		return resourceDescriptorName;
	}
	
	public final void setResourceDescriptorName(String resourceDescriptorName)
	{
		this.resourceDescriptorName=resourceDescriptorName;
	}

	public final String getLegendName()
	{
		return legendName;
	}
	
	public final void setLegendName(String legendName)
	{
		this.legendName=legendName;
	}

	public final boolean getKeepAvailable()
	{
		return keepAvailable;
	}
	
	public final void setKeepAvailable(boolean keepAvailable)
	{
		this.keepAvailable=keepAvailable;
	}
	
	/**
	 * Adds no checks of its own. Null means valid and any other string is the error text, which is
	 * how the list's isValid treats the result.
	 */
	public final String isValid()
	{
		return super.isValid();
	}
	
	/**
	 * Shows only the name, which is also the case-insensitive key the declaration lists use to
	 * match entries.
	 */
	public final String toString()
	{
		return "[LocalDataSetDeclaration:name='"+getName()+"']";
	}
}
