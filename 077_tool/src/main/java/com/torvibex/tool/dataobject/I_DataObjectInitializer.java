package com.torvibex.tool.dataobject;

/**
 * Initializer handed to a data object when it is created: it sets the property values read from
 * a stream or a DataKey on the new object.
 */
public interface I_DataObjectInitializer {

	/* Set the read property values on the object and return the object */
	I_DataObject setPropertyValues(I_DataObject object);

}
