/*
 * A reply data object carrying one string property, the version, which the data object machinery
 * reads and writes through getPropertyValue and setPropertyValue by matching the single VERSION
 * definition.
 */
package com.torvibex.tool.network;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Reply to a GetVersionRequest: the software version of the service.
 */
public final class GetVersionReply implements I_DataObject {

	/**
	 * Matched by reference below, so only this exact instance selects the version property.
	 */
	private static final DataPropertyDefinition VERSION = new DataPropertyDefinition("Version", "v", "9", false);
	private static final DataPropertyDefinition[] PROPERTIES = {VERSION};

	private String version;

	/**
	 * The version may be null; it is stored and returned as given.
	 */
	public GetVersionReply(String version) {
		this.version = version;
	}

	public GetVersionReply(I_DataObjectInitializer initializer) {
		// version stays null until the initializer calls setPropertyValue with VERSION.
		initializer.setPropertyValues(this);
	}

	public String getVersion() {
		return version;
	}

	public DataPropertyDefinitionList getPropertyDefinitions() {
		// A new definition list is built on every call over the shared one-entry array.
		return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
	}

	public void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		// Definitions are compared with ==, so an equal-looking definition created elsewhere is
		// refused with PropertyNotFoundException.
		if (definition == VERSION)
			setter.setString(version);
		else
			throw new PropertyNotFoundException(definition);
	}

	public void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException {
		// The same identity check as in getPropertyValue guards writes, so only VERSION can change
		// the field.
		if (definition == VERSION)
			version = getter.getString();
		else
			throw new PropertyNotFoundException(definition);
	}

}
