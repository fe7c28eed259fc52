/*
 * Request data object carrying only a login identifier string, sent to ask for the publisher
 * configuration. It is read out through getPropertyValue and rebuilt by the initializer
 * constructor, which sets the identifier through setPropertyValue. The definition is matched by
 * identity.
 */
package com.torvibex.app.ext.publisher.request;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Request for the configuration of the publisher extension; answered by a GetConfigurationReply.
 */
public final class GetConfigurationRequest implements I_DataObject {

	private static final DataPropertyDefinition loginIdentifierDefinition = new DataPropertyDefinition("LoginIdentifier", "i", "9", false);

	private static final DataPropertyDefinition[] definitions = { loginIdentifierDefinition };

	/**
	 * The class has no getter, so the value is reachable only through getPropertyValue.
	 */
	private String loginIdentifier;

	public GetConfigurationRequest(String loginIdentifier) {
		// Stored as given, null included; a null is then handed to the setter as is.
		this.loginIdentifier = loginIdentifier;
	}

	public GetConfigurationRequest(I_DataObjectInitializer initializer) throws Exception {
		// loginIdentifier stays null if the initializer sets no LoginIdentifier value.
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
		} else {
			throw new PropertyNotFoundException(definition);
		}
	}

	@Override
	public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
		if (definition == loginIdentifierDefinition) {
			// Replaces any earlier value, so a second LoginIdentifier value overwrites the first.
			loginIdentifier = getter.getString();
		} else {
			throw new PropertyNotFoundException(definition);
		}
	}
}
