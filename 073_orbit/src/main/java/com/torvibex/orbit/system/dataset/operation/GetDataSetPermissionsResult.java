/*
 * Carries the DataSetPermissions produced by GetDataSetPermissionsOperation back to the caller as
 * a data object with one property. The value is set by the plain constructor or by an initializer
 * given this object, and getPermissions hands it out.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class GetDataSetPermissionsResult implements
		DataSetOperationResult {

	/**
	 * Its type string is the class name of DataSetPermissions. Both accessors compare against this
	 * instance by reference.
	 */
	private static final DataPropertyDefinition permissionsDefinition = new DataPropertyDefinition(
			"Permissions", "p",
			DataSetPermissions.class.getName(), false
	);

	private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[] {
		permissionsDefinition // Property 0
	};

	private DataSetPermissions permissions;
	
	public GetDataSetPermissionsResult(DataSetPermissions permissions) {
		this.permissions = permissions;
	}

	public GetDataSetPermissionsResult(
			I_DataObjectInitializer initializer)
			throws Exception {
		// permissions stays null unless the initializer assigns it.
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
		if (propertyDefinition == permissionsDefinition) {
			setter.setObject(permissions);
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
		if (propertyDefinition == permissionsDefinition) {
			// The cast throws ClassCastException if the getter yields another type; a null value
			// is stored as null.
			permissions = (DataSetPermissions)getter.getObject();
		} else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	public final DataSetPermissions getPermissions() {
		// Returns the stored reference itself, and may be null for an initializer-built result.
		return permissions;
	}

}
