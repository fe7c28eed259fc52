/*
 * Names a JDBC driver class that data sources refer to by name, and exposes the name and class
 * name as data-object properties so it can be read and written like DataSource. Property lookup
 * compares definition objects by identity, and an unknown one raises PropertyNotFoundException.
 */
package com.torvibex.tool.connection;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * A JDBC driver that data sources use: its name and the class of its java.sql.Driver.
 */
public final class DataSourceDriver implements I_DataObject {

	private static final DataPropertyDefinition NAME = new DataPropertyDefinition("Name", "n", "9", false);
	private static final DataPropertyDefinition CLASS_NAME = new DataPropertyDefinition("ClassName", "c", "9", false);
	/**
	 * getPropertyDefinitions reports the properties in the order of this array.
	 */
	private static final DataPropertyDefinition[] PROPERTIES = {NAME, CLASS_NAME};

	private String name;
	private String className;

	public DataSourceDriver(String name, String className) {
		this.name = name;
		this.className = className;
	}

	/**
	 * Both fields stay null until the initializer sets them through this object.
	 */
	public DataSourceDriver(I_DataObjectInitializer initializer) {
		initializer.setPropertyValues(this);
	}

	public String getName() {
		return name;
	}

	public String getClassName() {
		return className;
	}

	public DataPropertyDefinitionList getPropertyDefinitions() {
		// A new list around the shared PROPERTIES array is built on every call.
		return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
	}

	public void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		// Only the two shared constants match; any other definition object, even one with the same
		// name, is rejected.
		if (definition == NAME)
			setter.setString(name);
		else if (definition == CLASS_NAME)
			setter.setString(className);
		else
			throw new PropertyNotFoundException(definition);
	}

	public void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException {
		// The same identity test decides which field receives the getter's string.
		if (definition == NAME)
			name = getter.getString();
		else if (definition == CLASS_NAME)
			className = getter.getString();
		else
			throw new PropertyNotFoundException(definition);
	}

}
