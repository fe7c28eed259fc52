package com.torvibex.tool.dataobject;

/**
 * A data object: an object that lists its properties and hands out and takes their values, so
 * that it can be written to and read from binary streams and DataKeys. An implementing class is
 * created from an I_DataObjectInitializer, through a constructor or a static
 * newDataObject(I_DataObjectInitializer) method.
 */
public interface I_DataObject {

	/* Return the definitions of the properties of the object */
	DataPropertyDefinitionList getPropertyDefinitions();

	/* Hand the value of a property to a setter */
	void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter)
			throws PropertyNotFoundException;

	/* Take the value of a property from a getter */
	void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter)
			throws PropertyNotFoundException, InvalidPropertyValueException;

}
