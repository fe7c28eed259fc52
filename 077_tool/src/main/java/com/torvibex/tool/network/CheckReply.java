/*
 * A reply data object with no properties: its definition list is empty and any attempt to read or
 * write a property fails with PropertyNotFoundException, so only the object's type carries
 * meaning.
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
 * Reply to a CheckRequest.
 */
public final class CheckReply implements I_DataObject {

	/**
	 * Shared empty array; every definition list of this class is built over it.
	 */
	private static final DataPropertyDefinition[] PROPERTIES = {};

	public CheckReply() {
	}

	public CheckReply(I_DataObjectInitializer initializer) {
		// With no properties, the initializer has nothing to set; any setPropertyValue call would
		// throw.
		initializer.setPropertyValues(this);
	}

	public DataPropertyDefinitionList getPropertyDefinitions() {
		// A new list object is built on every call instead of being cached.
		return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
	}

	public void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		// Every definition is refused, since this object defines none.
		throw new PropertyNotFoundException(definition);
	}

	public void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException {
		throw new PropertyNotFoundException(definition);
	}

}
