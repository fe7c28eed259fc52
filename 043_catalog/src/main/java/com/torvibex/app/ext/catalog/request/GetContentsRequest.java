/*
 * Data object for a catalog contents request. Its six fields are exchanged with the data-object
 * framework through static property definitions. One constructor fills the fields for sending. The
 * other hands a new instance to an initializer, which writes values back through setPropertyValue.
 * toDeclarations is shared with GetDeclarationsReply for turning untyped object arrays into
 * declaration arrays.
 */
package com.torvibex.app.ext.catalog.request;

import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Request for the contents of a catalog (GetContentsReply): its runs or groups of runs (table
 * type) or its resources, with the declarations the client knows besides them.
 */
public class GetContentsRequest implements I_DataObject {
	/**
	 * Each definition has a property name, a short key, a type marker and a flag. The two
	 * declaration definitions use the ProjectDeclaration class name as their type and true as
	 * their flag.
	 */
	private static final DataPropertyDefinition LOGIN_IDENTIFIER = new DataPropertyDefinition("LoginIdentifier", "i", "9", false);
	private static final DataPropertyDefinition CATALOG_TYPE = new DataPropertyDefinition("CatalogType", "c", "9", false);
	private static final DataPropertyDefinition TABLE_TYPE = new DataPropertyDefinition("TableType", "t", "9", false);
	private static final DataPropertyDefinition OTHER_DECLARATIONS = new DataPropertyDefinition("OtherDeclarations", "o", ProjectDeclaration.class.getName(), true);
	private static final DataPropertyDefinition ALL_DECLARATIONS = new DataPropertyDefinition("AllDeclarations", "a", ProjectDeclaration.class.getName(), true);
	private static final DataPropertyDefinition ALSO_ARCHIVED = new DataPropertyDefinition("AlsoArchived", "r", "1", false);

	/**
	 * This array order is the order handed to DataPropertyDefinitionList.
	 */
	private static final DataPropertyDefinition[] PROPERTY_DEFINITIONS = {
		LOGIN_IDENTIFIER, CATALOG_TYPE, TABLE_TYPE, OTHER_DECLARATIONS, ALL_DECLARATIONS, ALSO_ARCHIVED
	};

	private String loginIdentifier;
	private String catalogType;
	private String tableType;
	private ProjectDeclaration[] otherDeclarations;
	private ProjectDeclaration[] allDeclarations;
	private boolean alsoArchived;

	public GetContentsRequest(String loginIdentifier, String catalogType, String tableType,
			ProjectDeclaration[] otherDeclarations, ProjectDeclaration[] allDeclarations, boolean alsoArchived) {
		this.loginIdentifier = loginIdentifier;
		this.catalogType = catalogType;
		this.tableType = tableType;
		this.otherDeclarations = otherDeclarations;
		this.allDeclarations = allDeclarations;
		this.alsoArchived = alsoArchived;
	}

	/**
	 * Any field the initializer does not set keeps its Java default: null for the strings and
	 * arrays, false for alsoArchived.
	 */
	public GetContentsRequest(I_DataObjectInitializer dataObjectInitializer) throws Exception {
		dataObjectInitializer.setPropertyValues(this);
	}

	public DataPropertyDefinitionList getPropertyDefinitions() {
		// A new list is built on every call from the same shared definition array.
		return new DataPropertyDefinitionList(0, PROPERTY_DEFINITIONS, null, null);
	}

	/**
	 * Definitions are matched by identity, so only these static instances are found. Any other
	 * definition, even one with an equal name, throws PropertyNotFoundException.
	 */
	public void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException {
		if (definition == LOGIN_IDENTIFIER) propertyValueSetter.setString(loginIdentifier);
		else if (definition == CATALOG_TYPE) propertyValueSetter.setString(catalogType);
		else if (definition == TABLE_TYPE) propertyValueSetter.setString(tableType);
		else if (definition == OTHER_DECLARATIONS) propertyValueSetter.setObjects(otherDeclarations);
		else if (definition == ALL_DECLARATIONS) propertyValueSetter.setObjects(allDeclarations);
		else if (definition == ALSO_ARCHIVED) propertyValueSetter.setBoolean(alsoArchived);
		else throw new PropertyNotFoundException(definition);
	}

	/**
	 * This mirrors getPropertyValue. Object arrays are converted through toDeclarations, so a null
	 * array stays null.
	 */
	public void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
		if (definition == LOGIN_IDENTIFIER) loginIdentifier = propertyValueGetter.getString();
		else if (definition == CATALOG_TYPE) catalogType = propertyValueGetter.getString();
		else if (definition == TABLE_TYPE) tableType = propertyValueGetter.getString();
		else if (definition == OTHER_DECLARATIONS) otherDeclarations = toDeclarations(propertyValueGetter.getObjects());
		else if (definition == ALL_DECLARATIONS) allDeclarations = toDeclarations(propertyValueGetter.getObjects());
		else if (definition == ALSO_ARCHIVED) alsoArchived = propertyValueGetter.getBoolean();
		else throw new PropertyNotFoundException(definition);
	}

	/**
	 * A null input returns null. Otherwise Types.getTypedList types the objects as
	 * ProjectDeclaration, and the result is copied into a new array.
	 */
	static ProjectDeclaration[] toDeclarations(Object[] objects) {
		return objects == null ? null : Types.getTypedList(objects, new ProjectDeclaration[0]).toArray(new ProjectDeclaration[0]);
	}
}
