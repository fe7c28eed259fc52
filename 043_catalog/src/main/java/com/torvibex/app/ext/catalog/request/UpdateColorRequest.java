/*
 * Carries five values (login identifier, catalog type, project declaration, color and resource
 * directory name) as a data object whose fields are read and written by property definition. Each
 * value has a static DataPropertyDefinition, and PROPERTY_DEFINITIONS lists all of them for
 * getPropertyDefinitions. getPropertyValue and setPropertyValue map a definition to its field, and
 * the typed getters give direct read access. An instance is built either with all values at once
 * or empty and then filled through an initializer.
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

public class UpdateColorRequest implements I_DataObject {

	/**
	 * The accessors match definitions by reference, so callers must pass these exact instances, as
	 * returned by getPropertyDefinitions. An equal but separate definition object is rejected with
	 * PropertyNotFoundException.
	 */
	private static final DataPropertyDefinition LOGIN_IDENTIFIER = new DataPropertyDefinition("LoginIdentifier", "li", "9", false);

	private static final DataPropertyDefinition CATALOG_TYPE = new DataPropertyDefinition("CatalogType", "ct", "9", false);

	private static final DataPropertyDefinition DECLARATION = new DataPropertyDefinition("Declaration", "de", ProjectDeclaration.class.getName(), false);

	private static final DataPropertyDefinition COLOR = new DataPropertyDefinition("Color", "cl", "9", false);

	private static final DataPropertyDefinition RESOURCE_DIR_NAME = new DataPropertyDefinition("ResourceDirName", "rd", "9", false);

	/**
	 * The array order fixes the order in the definition list. The accessors test definitions in a
	 * different order, which is harmless because every branch returns.
	 */
	private static final DataPropertyDefinition[] PROPERTY_DEFINITIONS = { 
		LOGIN_IDENTIFIER, 
		CATALOG_TYPE, 
		DECLARATION, 
		COLOR, 
		RESOURCE_DIR_NAME
	};

	private String loginIdentifier;

	private String catalogType;

	private ProjectDeclaration declaration;

	private String color;

	private String resourceDirName;

	public UpdateColorRequest(
			String loginIdentifier, 
			String catalogType, 
			ProjectDeclaration declaration, 
			String color, 
			String resourceDirName) {
		super();
		this.loginIdentifier = loginIdentifier;
		this.catalogType = catalogType;
		this.declaration = declaration;
		this.color = color;
		this.resourceDirName = resourceDirName;
	}

	/**
	 * Every field starts null, and this object is passed to the initializer's setPropertyValues.
	 * Fields change only through setPropertyValue, so any property the initializer does not set
	 * stays null.
	 */
	public UpdateColorRequest(I_DataObjectInitializer dataObjectInitializer) throws Exception {
		dataObjectInitializer.setPropertyValues(this);
	}

	public DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, PROPERTY_DEFINITIONS, null, null);
	}

	/**
	 * Hands one field to the setter: the declaration goes as an object and every other field as a
	 * string. A definition that is not one of the five throws PropertyNotFoundException.
	 */
	public void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException {

		if (definition == DECLARATION) {
			propertyValueSetter.setObject(declaration);
			return;
		}

		if (definition == CATALOG_TYPE) {
			propertyValueSetter.setString(catalogType);
			return;
		}

		if (definition == LOGIN_IDENTIFIER) {
			propertyValueSetter.setString(loginIdentifier);
			return;
		}

		if (definition == COLOR) {
			propertyValueSetter.setString(color);
			return;
		}

		if (definition == RESOURCE_DIR_NAME) {
			propertyValueSetter.setString(resourceDirName);
			return;
		}

		throw new PropertyNotFoundException(definition);
	}

	public void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {

		if (definition == DECLARATION) {
			// A value that is not a ProjectDeclaration fails this cast with ClassCastException
			// rather than InvalidPropertyValueException; a null value passes through.
			declaration = (ProjectDeclaration) propertyValueGetter.getObject();
			return;
		}

		if (definition == CATALOG_TYPE) {
			catalogType = propertyValueGetter.getString();
			return;
		}

		if (definition == LOGIN_IDENTIFIER) {
			loginIdentifier = propertyValueGetter.getString();
			return;
		}

		if (definition == COLOR) {
			color = propertyValueGetter.getString();
			return;
		}

		if (definition == RESOURCE_DIR_NAME) {
			resourceDirName = propertyValueGetter.getString();
			return;
		}

		throw new PropertyNotFoundException(definition);
	}

	public String getLoginIdentifier() {
		return loginIdentifier;
	}

	public String getCatalogType() {
		return catalogType;
	}

	public ProjectDeclaration getDeclaration() {
		return declaration;
	}

	public String getColor() {
		return color;
	}

	public String getResourceDirName() {
		return resourceDirName;
	}

}
