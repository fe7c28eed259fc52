/*
 * Holds the login identifier that the database service checks before returning its configuration.
 * It is built either from a string or by an I_DataObjectInitializer calling setPropertyValue.
 */
package com.torvibex.services.database.request;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class GetConfigurationRequest implements I_DataObject {

	private static final DataPropertyDefinition loginIdentifierDefinition = new DataPropertyDefinition("LoginIdentifier", "s", "9", false);
	private static final DataPropertyDefinition[] propertyDefinitions = { loginIdentifierDefinition };

	private String loginIdentifier = null;

	public GetConfigurationRequest(String loginIdentifier) {
		this.loginIdentifier = loginIdentifier;
	}

	/**
	 * Leaves loginIdentifier null unless the initializer supplies it through setPropertyValue.
	 */
	public GetConfigurationRequest(I_DataObjectInitializer initializer) throws Exception {
		initializer.setPropertyValues(this);
	}

	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}

	@Override
	public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		// Matched by identity against the single static definition; any other definition, even an
		// equal one, raises PropertyNotFoundException.
		if (propertyDefinition == loginIdentifierDefinition) {
			setter.setString(loginIdentifier);
		} else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	@Override
	public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
		if (propertyDefinition == loginIdentifierDefinition) {
			// Overwrites the identifier with whatever string the getter returns.
			loginIdentifier = getter.getString();
		} else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	/**
	 * Read by DatabaseService to run the administrator check before any configuration is returned.
	 */
	public final String getLoginIdentifier() {
		return loginIdentifier;
	}

}
