/*
 * Holds one resource location as a type string, a location string and an optional name, and lets
 * the data-object persistence framework read and write those three fields as properties. Property
 * reads and writes dispatch on the identity of the three static definitions. Two locations count
 * as the same when type and location match regardless of letter case; the name is ignored.
 */
package com.torvibex.orbitx.uif.resourcebrowser.resource;

import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class ResourceLocation implements I_DataObject
{
	// Properties and their definitions
	private static final DataPropertyDefinition typeDefinition = new DataPropertyDefinition("Type", "t", "9", false);
	private static final DataPropertyDefinition locationDefinition = new DataPropertyDefinition("Location", "l", "9", false);
	private static final DataPropertyDefinition nameDefinition = new DataPropertyDefinition("Name", "n", "9", false);

	/**
	 * getPropertyValue and setPropertyValue match definitions by reference, so only these exact
	 * static instances are recognised.
	 */
	private static final DataPropertyDefinition[] definitions = new DataPropertyDefinition[]
	{
		ResourceLocation.typeDefinition,
		ResourceLocation.locationDefinition,
		ResourceLocation.nameDefinition
	};

// Static constants

	public static final String LOCAL = "LOCAL";
	public static final String EOS = "EOS";
	public static final String WMS = "WMS";
	public static final String WFS = "WFS";
	public static final String WMTS = "WMTS";
	public static final String CONTEXT_SHARE = "CSH";
	public static final String OTHER = "OTHER";

// State

	private String type;
	private String location;
	private String name;

// Indirect constructor

	public ResourceLocation(String type, String location, String name)
	{
		// Type and location must be non-null because same() calls equalsIgnoreCase on them; name
		// may be null and then prints as 'null' in toString.
		if (type == null) throw new RuntimeException("ResourceLocation : Resource location type may not be null");
		if (location == null) throw new RuntimeException("ResourceLocation : Resource location may not be null");

		this.type = type;
		this.location = location;
		this.name = name;
	}

// Dataset constructor

	public ResourceLocation(DataSetLocation datasetLocation)
	{
		// Copies the values straight from the dataset location, with the dataset's user name
		// becoming the display name.
		this.type = datasetLocation.getType();
		this.location = datasetLocation.getLocation();
		this.name = datasetLocation.getUserName();
	}

// Persistence constructor

	public ResourceLocation(I_DataObjectInitializer initializer) throws Exception { initializer.setPropertyValues(this); }

// I_DataObject implementation

	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		// A fresh definition list is built on each call around the shared static array.
		return new DataPropertyDefinitionList(0, ResourceLocation.definitions, null, null);
	}

	/**
	 * A definition that is equal but not the same object falls through to
	 * PropertyNotFoundException.
	 */
	public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter valueSetter) throws PropertyNotFoundException
	{
		if (definition == ResourceLocation.typeDefinition) valueSetter.setString(this.type);
		else if (definition == ResourceLocation.locationDefinition) valueSetter.setString(this.location);
		else if (definition == ResourceLocation.nameDefinition) valueSetter.setString(this.name);
		else throw new PropertyNotFoundException(definition);
	}

	/**
	 * The persistence constructor's initializer calls back here for each stored property, so an
	 * object built that way gets its fields only through these assignments.
	 */
	public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter valueGetter) throws PropertyNotFoundException, InvalidPropertyValueException
	{
		if (definition == ResourceLocation.typeDefinition) this.type = valueGetter.getString();
		else if (definition == ResourceLocation.locationDefinition) this.location = valueGetter.getString();
		else if (definition == ResourceLocation.nameDefinition) this.name = valueGetter.getString();
		else throw new PropertyNotFoundException(definition);
	}

// Accessors

	public final String getType()
	{
		return this.type;
	}

	public final String getLocation()
	{
		return this.location;
	}

	public final String getName()
	{
		return this.name;
	}

	public final void setName(String name)
	{
		this.name = name;
	}

// Basic utilities

	public final boolean same(ResourceLocation borrowLocation)
	{
		if (!this.type.equalsIgnoreCase(borrowLocation.getType())) return false;
		if (!this.location.equalsIgnoreCase(borrowLocation.getLocation())) return false;

		return true;
	}

	public final String toString()
	{
		StringBuilder strbuf = new StringBuilder();
		strbuf.append("[ResourceLocation:");
		strbuf.append("type='" + this.type + "',");
		strbuf.append("location='" + this.location + "',");
		strbuf.append("name='" + this.name + "']");

		return strbuf.toString();
	}
}
