/*
 * A request data object with no properties: its definition list is empty and reading or writing
 * any property throws PropertyNotFoundException, so the instance alone forms the request.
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
 * Request for the requests a service handles; answered with a ListOperationsReply.
 */
public final class ListOperationsRequest implements I_DataObject {

	/**
	 * Shared empty array behind each definition list returned below.
	 */
	private static final DataPropertyDefinition[] PROPERTIES = {};

	public ListOperationsRequest() {
	}

	public ListOperationsRequest(I_DataObjectInitializer initializer) {
		// The initializer gets this object before any field is set; with no properties, any
		// setPropertyValue call it makes throws.
		initializer.setPropertyValues(this);
	}

	public DataPropertyDefinitionList getPropertyDefinitions() {
		// A new definition list is built on every call rather than cached.
		return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
	}

	public void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		// Every definition is refused, as this object declares none.
		throw new PropertyNotFoundException(definition);
	}

	public void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException {
		throw new PropertyNotFoundException(definition);
	}

}
