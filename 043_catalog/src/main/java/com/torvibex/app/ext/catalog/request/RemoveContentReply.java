/*
 * Carries the single answer to a remove request, the declaration type string, as a one-property
 * data object that getPropertyValue writes out and setPropertyValue fills back when the reply is
 * built from an I_DataObjectInitializer.
 */
package com.torvibex.app.ext.catalog.request;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Reply to RemoveContentRequest: the type of the removed declaration ("run", "run-group" or
 * another), or null.
 */
public class RemoveContentReply implements I_DataObject {
	/**
	 * Sent as a string and may be null, which getPropertyValue passes on unchanged.
	 */
	private static final DataPropertyDefinition DECLARATION_TYPE = new DataPropertyDefinition("DeclarationType", "t", "9", false);

	private static final DataPropertyDefinition[] PROPERTY_DEFINITIONS = { DECLARATION_TYPE };

	private String declarationType;

	public RemoveContentReply(String declarationType) {
		this.declarationType = declarationType;
	}

	/**
	 * declarationType stays null unless the initializer sets the property.
	 */
	public RemoveContentReply(I_DataObjectInitializer dataObjectInitializer) throws Exception {
		dataObjectInitializer.setPropertyValues(this);
	}

	public DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, PROPERTY_DEFINITIONS, null, null);
	}

	public void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException {
		// Any definition other than the static DECLARATION_TYPE instance, even one with the same
		// names, throws PropertyNotFoundException.
		if (definition == DECLARATION_TYPE) propertyValueSetter.setString(declarationType);
		else throw new PropertyNotFoundException(definition);
	}

	public void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
		if (definition == DECLARATION_TYPE) declarationType = propertyValueGetter.getString();
		else throw new PropertyNotFoundException(definition);
	}

	/**
	 * Null when the sender had no removed declaration or the property was never set.
	 */
	public String getDeclarationType() {
		return declarationType;
	}
}
