/*
 * Reply data object carrying one PublisherPluginConfiguration under its Configuration property,
 * whose type is given as that class's name. The sender builds it with the configuration
 * constructor. The receiving side rebuilds it through the initializer constructor, which calls
 * setPropertyValue with the decoded object.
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
 * Reply to a GetConfigurationRequest: the configuration of the publisher extension.
 */
public final class GetConfigurationReply implements I_DataObject {

	private static final DataPropertyDefinition configurationDefinition = new DataPropertyDefinition("Configuration", "c", PublisherPluginConfiguration.class.getName(), false);

	private static final DataPropertyDefinition[] definitions = { configurationDefinition };

	private PublisherPluginConfiguration configuration;

	public GetConfigurationReply(PublisherPluginConfiguration configuration) {
		// A null configuration is stored as is, and getPanoramaConfiguration then returns null.
		this.configuration = configuration;
	}

	public GetConfigurationReply(I_DataObjectInitializer initializer) throws Exception {
		// configuration stays null if the initializer sets no Configuration value.
		initializer.setPropertyValues(this);
	}

	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, definitions, null, null);
	}

	@Override
	public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		if (definition == configurationDefinition) {
			setter.setObject(configuration);
		} else {
			throw new PropertyNotFoundException(definition);
		}
	}

	@Override
	public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
		if (definition == configurationDefinition) {
			// The cast throws ClassCastException if the decoded object is not a
			// PublisherPluginConfiguration.
			configuration = (PublisherPluginConfiguration) getter.getObject();
		} else {
			throw new PropertyNotFoundException(definition);
		}
	}

	/**
	 * @return The publisher configuration, which holds the configuration of the panorama
	 *         (mobile, oblique...) projects.
	 */
	public final PublisherPluginConfiguration getPanoramaConfiguration() {
		// Returns the held configuration itself, with every project in it.
		return configuration;
	}
}
