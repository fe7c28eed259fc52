/*
 * Holds the five strings describing a data source and exposes them as data-object properties, so
 * generic readers and writers can load and store it. The property definitions are shared static
 * constants, and getPropertyValue and setPropertyValue choose a field by comparing the given
 * definition object by identity, not by its name. Any other definition raises
 * PropertyNotFoundException.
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
 * A named database connection: the name of its driver (see DataSourceDriver), its JDBC URL and
 * the user name and password.
 */
public final class DataSource implements I_DataObject {

	/**
	 * All five definitions use the same last two arguments; each pairs a display name with a short
	 * key.
	 */
	private static final DataPropertyDefinition NAME = new DataPropertyDefinition("Name", "n", "9", false);
	private static final DataPropertyDefinition DRIVER = new DataPropertyDefinition("Driver", "d", "9", false);
	private static final DataPropertyDefinition URL = new DataPropertyDefinition("URL", "u", "9", false);
	private static final DataPropertyDefinition USER = new DataPropertyDefinition("User", "us", "9", false);
	private static final DataPropertyDefinition PASSWORD = new DataPropertyDefinition("Password", "p", "9", false);
	/**
	 * getPropertyDefinitions reports the properties in the order of this array.
	 */
	private static final DataPropertyDefinition[] PROPERTIES = {NAME, DRIVER, URL, USER, PASSWORD};

	private String name;
	private String driverName;
	private String url;
	private String user;
	private String password;

	public DataSource(String name, String driverName, String url, String user, String password) {
		this.name = name;
		this.driverName = driverName;
		this.url = url;
		this.user = user;
		this.password = password;
	}

	/**
	 * The fields stay null until the initializer sets them through this object.
	 */
	public DataSource(I_DataObjectInitializer initializer) {
		initializer.setPropertyValues(this);
	}

	public String getName() {
		return name;
	}

	public String getDriverName() {
		return driverName;
	}

	public String getURL() {
		return url;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public DataPropertyDefinitionList getPropertyDefinitions() {
		// A new list around the shared PROPERTIES array is built on every call.
		return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
	}

	public void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		// Because definitions are compared by identity, one with the same name but a different
		// object is not found.
		if (definition == NAME)
			setter.setString(name);
		else if (definition == DRIVER)
			setter.setString(driverName);
		else if (definition == URL)
			setter.setString(url);
		else if (definition == USER)
			setter.setString(user);
		else if (definition == PASSWORD)
			setter.setString(password);
		else
			throw new PropertyNotFoundException(definition);
	}

	public void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException {
		if (definition == NAME)
			name = getter.getString();
		else if (definition == DRIVER)
			driverName = getter.getString();
		else if (definition == URL)
			url = getter.getString();
		else if (definition == USER)
			user = getter.getString();
		else if (definition == PASSWORD)
			password = getter.getString();
		else
			throw new PropertyNotFoundException(definition);
	}

}
