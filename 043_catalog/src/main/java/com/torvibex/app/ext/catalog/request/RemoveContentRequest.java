/*
 * Carries a request to remove content from a catalog: the login, the catalog type, the declaration
 * of a run or group of runs and the resource directory name, exchanged as four data-object
 * properties. The constructor with values is for the sender; the one taking an
 * I_DataObjectInitializer rebuilds the request on the receiving side through setPropertyValue.
 * Dispatch on the definitions is by reference identity.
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
 * Request to remove a run, group of runs or resource from a catalog (RemoveContentReply).
 */
public class RemoveContentRequest implements I_DataObject {
	private static final DataPropertyDefinition LOGIN_IDENTIFIER = new DataPropertyDefinition("LoginIdentifier", "i", "9", false);
	private static final DataPropertyDefinition CATALOG_TYPE = new DataPropertyDefinition("CatalogType", "c", "9", false);
	/**
	 * A single object, not an array, so its last argument is false and it travels through
	 * setObject and getObject.
	 */
	private static final DataPropertyDefinition DECLARATION = new DataPropertyDefinition("Declaration", "d", ProjectDeclaration.class.getName(), false);
	private static final DataPropertyDefinition RESOURCE_DIR_NAME = new DataPropertyDefinition("ResourceDirName", "r", "9", false);

	/**
	 * Lists what getPropertyDefinitions reports; each entry must also have a branch in both
	 * dispatch methods.
	 */
	private static final DataPropertyDefinition[] PROPERTY_DEFINITIONS = { LOGIN_IDENTIFIER, CATALOG_TYPE, DECLARATION, RESOURCE_DIR_NAME };

	private String loginIdentifier;
	private String catalogType;
	private ProjectDeclaration declaration;
	private String resourceDirName;

	/**
	 * The declaration is kept by reference, not copied; no argument is checked, so nulls are
	 * stored and later sent as they are.
	 */
	public RemoveContentRequest(String loginIdentifier, String catalogType, ProjectDeclaration declaration, String resourceDirName) {
		this.loginIdentifier = loginIdentifier;
		this.catalogType = catalogType;
		this.declaration = declaration;
		this.resourceDirName = resourceDirName;
	}

	public RemoveContentRequest(I_DataObjectInitializer dataObjectInitializer) throws Exception {
		dataObjectInitializer.setPropertyValues(this);
	}

	public DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, PROPERTY_DEFINITIONS, null, null);
	}

	public void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException {
		if (definition == LOGIN_IDENTIFIER) propertyValueSetter.setString(loginIdentifier);
		else if (definition == CATALOG_TYPE) propertyValueSetter.setString(catalogType);
		else if (definition == DECLARATION) propertyValueSetter.setObject(declaration);
		else if (definition == RESOURCE_DIR_NAME) propertyValueSetter.setString(resourceDirName);
		else throw new PropertyNotFoundException(definition);
	}

	public void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
		// The declaration is cast from the getter's object, so a value of another class throws
		// ClassCastException rather than one of the declared exceptions; a null value gives a null
		// declaration.
		if (definition == LOGIN_IDENTIFIER) loginIdentifier = propertyValueGetter.getString();
		else if (definition == CATALOG_TYPE) catalogType = propertyValueGetter.getString();
		else if (definition == DECLARATION) declaration = (ProjectDeclaration) propertyValueGetter.getObject();
		else if (definition == RESOURCE_DIR_NAME) resourceDirName = propertyValueGetter.getString();
		else throw new PropertyNotFoundException(definition);
	}
}
