/*
 * A checked exception that is also a data object with one LoginIdentifier property, so it can be
 * written and rebuilt through the dataobject property interfaces. The plain constructor builds the
 * message from the identifier. The initializer constructor fills the identifier through
 * setPropertyValue. Both property methods accept only the LOGIN_IDENTIFIER constant.
 */
package com.torvibex.tool.login;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Thrown by a server for a login identifier it does not know (for example after a restart); as a
 * data object it travels back to the client, which then logs in again.
 */
public final class UnknownLoginException extends Exception implements I_DataObject {

	private static final DataPropertyDefinition LOGIN_IDENTIFIER =
		new DataPropertyDefinition("LoginIdentifier", "i", "9", false);

	private static final DataPropertyDefinition[] PROPERTY_DEFINITIONS = { LOGIN_IDENTIFIER };

	private String loginIdentifier;

	public UnknownLoginException(String loginIdentifier) {
		super("Unknown Login : " + loginIdentifier);
		this.loginIdentifier = loginIdentifier;
	}

	/**
	 * The implicit super() gives no message, so getMessage is null on a rebuilt exception; only
	 * the identifier is restored.
	 */
	public UnknownLoginException(I_DataObjectInitializer initializer) throws Exception {
		initializer.setPropertyValues(this);
	}

	public DataPropertyDefinitionList getPropertyDefinitions() {
		// A new list is built on every call, around the shared definitions array.
		return new DataPropertyDefinitionList(0, PROPERTY_DEFINITIONS, null, null);
	}

	public void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter setter)
		throws PropertyNotFoundException {
		// An identity comparison: only the exact constant handed out by getPropertyDefinitions is
		// accepted, and an equal copy is rejected.
		if (propertyDefinition != LOGIN_IDENTIFIER) {
			throw new PropertyNotFoundException(propertyDefinition);
		}
		setter.setString(loginIdentifier);
	}

	public void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter getter)
		throws PropertyNotFoundException, InvalidPropertyValueException {
		if (propertyDefinition != LOGIN_IDENTIFIER) {
			throw new PropertyNotFoundException(propertyDefinition);
		}
		// This replaces the identifier but not the message, so getMessage can then name a
		// different id from getLoginIdentifier.
		loginIdentifier = getter.getString();
	}

	/* The unknown login identifier. */
	public String getLoginIdentifier() {
		return loginIdentifier;
	}
}
