package com.torvibex.services.license.client;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Data object pairing a type with its bind identifiers. The client rebuilds it from the answer
 * through setPropertyValue.
 */
public final class BindingType implements I_DataObject {

	///////////////////////////////////////////////////////////////////////////////////////
	//
	// DATA PROPERTIES DEFINITIONS
	//
	// This part uses convenient data property definitions
	//
	///////////////////////////////////////////////////////////////////////////////////////

	private final static DataPropertyDefinition typeDefinition=new DataPropertyDefinition("Type","t","9",false);
	/**
	 * This is the only definition here built with true as the last argument. Its value is an array
	 * written with setStrings, not a single string.
	 */
	private final static DataPropertyDefinition bindIdentifierDefinition=new DataPropertyDefinition("BindIdentifier","b","9",true);

	private final static DataPropertyDefinition[] propertyDefinitions={typeDefinition,bindIdentifierDefinition};

	///////////////////////////////////////////////////////////////////////////////////////
	//
	// DATA OBJ. MEMBERS
	//
	///////////////////////////////////////////////////////////////////////////////////////

	private String type;
	private String[] bindIdentifiers;

	///////////////////////////////////////////////////////////////////////////////////////
	//
	// CONSTRUCTOR
	//
	///////////////////////////////////////////////////////////////////////////////////////


	public BindingType(String type, String[] bindIdentifiers) { 
		this.type = type;
		// The array is kept as given, not copied, so later changes by the caller show through
		// getBindIdentifiers and getPropertyValue.
		this.bindIdentifiers = bindIdentifiers;
	}

	public BindingType(I_DataObjectInitializer init) throws Exception {
		init.setPropertyValues(this);
	}

	///////////////////////////////////////////////////////////////////////////////////////
	//
	// ACCESSORS / MUTATORS for DATA PROPERTIES
	//
	///////////////////////////////////////////////////////////////////////////////////////

	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0,propertyDefinitions,null,null);
	}

	public final void getPropertyValue(DataPropertyDefinition propDef,I_PropertyValueSetter setter) throws PropertyNotFoundException {
		// Matching is by reference, so only these static definition instances are found. Any other
		// instance, even with the same names, ends in PropertyNotFoundException.
		if (propDef==typeDefinition) {
			setter.setString(type);
			return;
		}
		if (propDef==bindIdentifierDefinition) {
			setter.setStrings(bindIdentifiers);
			return;
		}
		throw new PropertyNotFoundException(propDef);
	}

	public final void setPropertyValue(DataPropertyDefinition propDef,I_PropertyValueGetter getter) throws PropertyNotFoundException,InvalidPropertyValueException {
		if (propDef==typeDefinition) {
			type=getter.getString();
			return;
		}
		if (propDef==bindIdentifierDefinition) {
			bindIdentifiers=getter.getStrings();
			return;
		}
		throw new PropertyNotFoundException(propDef);
	}


	///////////////////////////////////////////////////////////////////////////////////////
	//
	// OTHER METHODS SPECIFIC TO THE OBJECT
	//
	///////////////////////////////////////////////////////////////////////////////////////


	// You should expect to find an accessor here for every property
	// (or at least for every read-and-write property) defined in the list of data property definitions
	// Those accessors are public

	public final String getType() {
		return type;
	}
	
	public final String[] getBindIdentifiers() {
		return bindIdentifiers;
	}
}
