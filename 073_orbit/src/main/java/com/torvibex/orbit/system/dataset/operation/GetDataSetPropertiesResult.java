/*
 * Carries the DataSetProperties built by GetDataSetPropertiesOperation back to the caller as a
 * data object with one property. The value is set by the plain constructor or by an initializer
 * given this object. It is read and written through the property accessors and returned by
 * getDataSetProperties.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.dataset.DataSetProperties;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class GetDataSetPropertiesResult implements
		DataSetOperationResult {

	/**
	 * Its type string is the DataSetProperties class name. The accessors compare against this
	 * instance by reference, so any other descriptor raises PropertyNotFoundException.
	 */
	private static final DataPropertyDefinition propertiesDefinition = new DataPropertyDefinition(
			"DataSetProperties", "d",
			DataSetProperties.class.getName(), false
	);

	private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[] {
		propertiesDefinition // Property 0
	};

	private DataSetProperties dataSetProperties;
	
	public GetDataSetPropertiesResult(
			DataSetProperties dataSetProperties) {
		this.dataSetProperties = dataSetProperties;
	}

	public GetDataSetPropertiesResult(
			I_DataObjectInitializer initializer)
			throws Exception {
		// dataSetProperties stays null unless the initializer assigns it.
		initializer.setPropertyValues(this);
	}

	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, propertyDefinitions, null,
				null);
	}

	@Override
	public final void getPropertyValue(
			DataPropertyDefinition propertyDefinition,
			I_PropertyValueSetter setter)
			throws PropertyNotFoundException {
		if (propertyDefinition == propertiesDefinition) {
			setter.setObject(dataSetProperties);
		} else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	@Override
	public final void setPropertyValue(
			DataPropertyDefinition propertyDefinition,
			I_PropertyValueGetter getter)
			throws PropertyNotFoundException,
			InvalidPropertyValueException {
		if (propertyDefinition == propertiesDefinition) {
			// Throws ClassCastException when the getter yields an object that is not a
			// DataSetProperties; null is stored as null.
			dataSetProperties = (DataSetProperties)getter.getObject();
		} else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	public final DataSetProperties getDataSetProperties() {
		// May be null when the result was built through an initializer that did not assign the
		// value.
		return dataSetProperties;
	}

}
