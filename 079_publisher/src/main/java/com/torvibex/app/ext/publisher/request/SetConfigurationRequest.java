/*
 * Carries a login identifier and a whole publisher configuration as a data object with two
 * properties, so the framework can write it out and read it back. A sender builds it from the two
 * values. A receiver builds it from an initializer, which fills the fields through
 * setPropertyValue. getPropertyValue and setPropertyValue both pick the field by the identity of
 * the two static definition objects.
 */
package com.torvibex.app.ext.publisher.request;

import com.torvibex.app.ext.publisher.config.PublisherPluginConfiguration;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Request saving the whole configuration of the publisher extension on its server.
 */
public final class SetConfigurationRequest implements I_DataObject {

	/**
	 * Both definitions are shared static instances matched with ==, so only these exact objects,
	 * as handed out by getPropertyDefinitions, select a field; an equal but different definition
	 * gets PropertyNotFoundException.
	 */
	private static final DataPropertyDefinition loginIdentifierDefinition = new DataPropertyDefinition("LoginIdentifier", "i", "9", false);
	private static final DataPropertyDefinition configurationDefinition = new DataPropertyDefinition("Configuration", "c", PublisherPluginConfiguration.class.getName(), false);

	private static final DataPropertyDefinition[] definitions = { loginIdentifierDefinition, configurationDefinition };

	private String loginIdentifier;
	private PublisherPluginConfiguration configuration;

	public SetConfigurationRequest(String loginIdentifier, PublisherPluginConfiguration configuration) {
		this.loginIdentifier = loginIdentifier;
		this.configuration = configuration;
	}

	/**
	 * Both fields start null and get values only through the initializer's calls to
	 * setPropertyValue; an exception from the initializer ends construction.
	 */
	public SetConfigurationRequest(I_DataObjectInitializer initializer) throws Exception {
		initializer.setPropertyValues(this);
	}

	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, definitions, null, null);
	}

	@Override
	public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		if (definition == loginIdentifierDefinition) {
			setter.setString(loginIdentifier);
		} else if (definition == configurationDefinition) {
			setter.setObject(configuration);
		} else {
			throw new PropertyNotFoundException(definition);
		}
	}

	@Override
	public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
		if (definition == loginIdentifierDefinition) {
			loginIdentifier = getter.getString();
		} else if (definition == configurationDefinition) {
			// The cast throws ClassCastException if the getter yields an object of another class;
			// a null object leaves the configuration null.
			configuration = (PublisherPluginConfiguration) getter.getObject();
		} else {
			throw new PropertyNotFoundException(definition);
		}
	}
}
