/*
 * Holds a request for the declarations of a catalog and exposes its five values as data-object
 * properties: getPropertyDefinitions lists the static definitions, getPropertyValue writes each
 * field out through a setter and setPropertyValue reads it back through a getter. A sender uses
 * the five-argument constructor; a receiver passes an I_DataObjectInitializer, and the private
 * fields are then filled through setPropertyValue. Both dispatch methods compare definitions by
 * reference, so only the static instances of this class are recognised.
 */
package com.torvibex.app.ext.catalog.request;

import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Request for declarations of a catalog (GetDeclarationsReply): with unarchived true, those not
 * archived (among the other declarations sent, if any); else all that exist in the catalog, of
 * the table type (runs or groups of runs).
 */
public class GetDeclarationsRequest implements I_DataObject {
	private static final DataPropertyDefinition LOGIN_IDENTIFIER = new DataPropertyDefinition("LoginIdentifier", "i", "9", false);
	private static final DataPropertyDefinition CATALOG_TYPE = new DataPropertyDefinition("CatalogType", "c", "9", false);
	private static final DataPropertyDefinition TABLE_TYPE = new DataPropertyDefinition("TableType", "t", "9", false);
	/**
	 * The only definition whose last argument is true, matching the one value exchanged as an
	 * array, through setObjects and getObjects.
	 */
	private static final DataPropertyDefinition OTHER_DECLARATIONS = new DataPropertyDefinition("OtherDeclarations", "o", ProjectDeclaration.class.getName(), true);
	private static final DataPropertyDefinition UNARCHIVED = new DataPropertyDefinition("Unarchived", "u", "1", false);

	/**
	 * A new property has to be added here and to both dispatch methods; a definition missing from
	 * either method throws PropertyNotFoundException when it is used.
	 */
	private static final DataPropertyDefinition[] PROPERTY_DEFINITIONS = { LOGIN_IDENTIFIER, CATALOG_TYPE, TABLE_TYPE, OTHER_DECLARATIONS, UNARCHIVED };

	private String loginIdentifier;
	private String catalogType;
	private String tableType;
	private ProjectDeclaration[] otherDeclarations;
	private boolean unarchived;

	public GetDeclarationsRequest(String loginIdentifier, String catalogType, String tableType, ProjectDeclaration[] otherDeclarations, boolean unarchived) {
		this.loginIdentifier = loginIdentifier;
		this.catalogType = catalogType;
		this.tableType = tableType;
		// The caller's array is kept as given, not copied, and may be null.
		this.otherDeclarations = otherDeclarations;
		this.unarchived = unarchived;
	}

	/**
	 * Fields the initializer never sets keep the Java defaults, null or false; an exception from
	 * the initializer leaves the caller without an object.
	 */
	public GetDeclarationsRequest(I_DataObjectInitializer dataObjectInitializer) throws Exception {
		dataObjectInitializer.setPropertyValues(this);
	}

	public DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, PROPERTY_DEFINITIONS, null, null);
	}

	public void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException {
		if (definition == LOGIN_IDENTIFIER) propertyValueSetter.setString(loginIdentifier);
		else if (definition == CATALOG_TYPE) propertyValueSetter.setString(catalogType);
		else if (definition == TABLE_TYPE) propertyValueSetter.setString(tableType);
		else if (definition == OTHER_DECLARATIONS) propertyValueSetter.setObjects(otherDeclarations);
		else if (definition == UNARCHIVED) propertyValueSetter.setBoolean(unarchived);
		else throw new PropertyNotFoundException(definition);
	}

	public void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
		// The declarations arrive as untyped objects and are turned into ProjectDeclaration values
		// by GetContentsRequest.toDeclarations; an unknown definition throws before any field
		// changes.
		if (definition == LOGIN_IDENTIFIER) loginIdentifier = propertyValueGetter.getString();
		else if (definition == CATALOG_TYPE) catalogType = propertyValueGetter.getString();
		else if (definition == TABLE_TYPE) tableType = propertyValueGetter.getString();
		else if (definition == OTHER_DECLARATIONS) otherDeclarations = GetContentsRequest.toDeclarations(propertyValueGetter.getObjects());
		else if (definition == UNARCHIVED) unarchived = propertyValueGetter.getBoolean();
		else throw new PropertyNotFoundException(definition);
	}
}
