/*
 * A reply data object carrying one string array property, the operations, read and written through
 * getPropertyValue and setPropertyValue by matching the single OPERATIONS definition; the array
 * passes between the object and the data object machinery without being copied.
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
 * Reply to a ListOperationsRequest: pairs of request and reply class names (a null reply class for a request without reply).
 */
public final class ListOperationsReply implements I_DataObject {

	/**
	 * Matched by reference below, so only this exact instance selects the operations property.
	 */
	private static final DataPropertyDefinition OPERATIONS = new DataPropertyDefinition("Operations", "o", "9", true);
	private static final DataPropertyDefinition[] PROPERTIES = {OPERATIONS};

	private String[] operations;

	public ListOperationsReply(String[] operations) {
		// The array is stored as given, not copied, so later changes to it by the caller show in
		// this reply.
		this.operations = operations;
	}

	public ListOperationsReply(I_DataObjectInitializer initializer) {
		// operations stays null until the initializer calls setPropertyValue with OPERATIONS.
		initializer.setPropertyValues(this);
	}

	public DataPropertyDefinitionList getPropertyDefinitions() {
		// A new definition list is built on every call over the shared one-entry array.
		return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
	}

	public void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		// Definitions are compared with ==, so any other definition instance, even one with the
		// same name, throws PropertyNotFoundException.
		if (definition == OPERATIONS)
			setter.setStrings(operations);
		else
			throw new PropertyNotFoundException(definition);
	}

	public void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException {
		// The array from the getter replaces the field as a whole; no entries are merged.
		if (definition == OPERATIONS)
			operations = getter.getStrings();
		else
			throw new PropertyNotFoundException(definition);
	}

}
