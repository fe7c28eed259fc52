/*
 * A data object with no properties: its definition list wraps an empty array, and both property
 * accessors throw PropertyNotFoundException for every definition, so an instance carries no values
 * beyond its type.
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

public class UpdateColorReply implements I_DataObject {

	private static final DataPropertyDefinition[] PROPERTY_DEFINITIONS = new DataPropertyDefinition[0];

	public UpdateColorReply() {
		super();
	}

	/**
	 * Passes this object to the initializer's setPropertyValues; since setPropertyValue accepts no
	 * definition, any attempt to set a property ends in PropertyNotFoundException.
	 */
	public UpdateColorReply(I_DataObjectInitializer dataObjectInitializer) throws Exception {
		dataObjectInitializer.setPropertyValues(this);
	}

	public DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, PROPERTY_DEFINITIONS, null, null);
	}

	public void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException {

		throw new PropertyNotFoundException(definition);
	}

	public void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {

		throw new PropertyNotFoundException(definition);
	}

}
