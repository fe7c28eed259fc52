/*
 * Carries a driver array and a data source array back from the database service. It is either
 * built directly from two arrays or filled by an I_DataObjectInitializer through setPropertyValue.
 * Both properties are read and written by matching the given definition against the two static
 * definitions by identity, so only those exact instances are accepted.
 */
package com.torvibex.services.database.request;

import com.torvibex.tool.Types;
import com.torvibex.tool.connection.DataSource;
import com.torvibex.tool.connection.DataSourceDriver;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class GetConfigurationReply implements I_DataObject {

	private static final DataPropertyDefinition driverDefinition = new DataPropertyDefinition("Driver", "e", DataSourceDriver.class.getName(), true);
	private static final DataPropertyDefinition dataSourceDefinition = new DataPropertyDefinition("DataSource", "d", DataSource.class.getName(), true);
	private static final DataPropertyDefinition[] propertyDefinitions = { driverDefinition, dataSourceDefinition };

	private DataSourceDriver[] drivers = null;
	private DataSource[] dataSources = null;

	public GetConfigurationReply(DataSourceDriver[] drivers, DataSource[] dataSources) {
		this.drivers = drivers;
		this.dataSources = dataSources;
	}

	/**
	 * Fields start null and receive values only through the initializer's calls back into
	 * setPropertyValue.
	 */
	public GetConfigurationReply(I_DataObjectInitializer initializer) throws Exception {
		initializer.setPropertyValues(this);
	}

	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}

	@Override
	public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		// Reference comparison, not equals: a definition with the same name but a different
		// instance falls through to PropertyNotFoundException.
		if (propertyDefinition == driverDefinition) {
			setter.setObjects(drivers);
		} else if (propertyDefinition == dataSourceDefinition) {
			setter.setObjects(dataSources);
		} else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	@Override
	public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
		if (propertyDefinition == driverDefinition) {
			// The getter's objects are converted by Types.getTypedArray into a DataSourceDriver
			// array, replacing any array held before.
			drivers = Types.getTypedArray(getter.getObjects(), new DataSourceDriver[0]);
		} else if (propertyDefinition == dataSourceDefinition) {
			dataSources = Types.getTypedArray(getter.getObjects(), new DataSource[0]);
		} else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	/**
	 * Returns the held array itself, not a copy; it is null when the initializer never set it or
	 * null was passed in.
	 */
	public final DataSourceDriver[] getDrivers() {
		return drivers;
	}

	public final DataSource[] getDataSources() {
		return dataSources;
	}

}
