/*
 * Describes a request for the permissions of one named data set and runs it against a
 * DataSetGroup, returning them in a GetDataSetPermissionsResult. The name is the only property
 * exposed to the dataobject framework. It is set either by the plain constructor or by an
 * initializer given this object. getDataSetNames reports the name, and runOperation looks up that
 * data set and reads its permissions.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class GetDataSetPermissionsOperation implements
		DataSetOperation {

	/**
	 * The only property descriptor. Both accessors match it by reference, so a caller must pass
	 * this same instance as listed by getPropertyDefinitions; an equal but separate descriptor
	 * raises PropertyNotFoundException.
	 */
	private static final DataPropertyDefinition dataSetNameDefinition = new DataPropertyDefinition(
			"DataSetName", "d",
			"9", false
	);

	private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[] {
		dataSetNameDefinition // Property 0
	};

	private String dataSetName;
	
	public GetDataSetPermissionsOperation(String dataSetName) {
		this.dataSetName = dataSetName;
	}

	public GetDataSetPermissionsOperation(
			I_DataObjectInitializer initializer)
			throws Exception {
		// dataSetName stays null unless the initializer assigns it, and that null is then passed
		// on to getDataSetNames and runOperation.
		initializer.setPropertyValues(this);
	}

	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		// A new list is built on each call from the shared static array, whose index order matches
		// the Property numbers noted in it.
		return new DataPropertyDefinitionList(0, propertyDefinitions, null,
				null);
	}

	@Override
	public final void getPropertyValue(
			DataPropertyDefinition propertyDefinition,
			I_PropertyValueSetter setter)
			throws PropertyNotFoundException {
		if (propertyDefinition == dataSetNameDefinition) {
			setter.setString(dataSetName);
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
		if (propertyDefinition == dataSetNameDefinition) {
			dataSetName = getter.getString();
		} else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}
	
	@Override
	public final String getDataSetNames()[] {
		return new String[] { dataSetName };
	}
	
	@Override
	public final DataSetOperationResult runOperation(DataSetGroup dataSetGroup)
			throws Exception {
		// The name is passed to the group as given, with no check for null here.
		DataSet dataSet = dataSetGroup.getDataSet(dataSetName);
		DataSetPermissions dataSetPermissions = dataSet.getDataSetPermissions();
		return new GetDataSetPermissionsResult(dataSetPermissions);
	}

}
