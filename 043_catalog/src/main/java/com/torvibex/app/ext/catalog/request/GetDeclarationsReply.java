/*
 * Data object for the reply carrying the declarations found. It has one array property, handled
 * the same way as the declaration properties in GetContentsRequest and converted with its
 * toDeclarations helper.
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
 * Reply to GetDeclarationsRequest: the declarations found.
 */
public class GetDeclarationsReply implements I_DataObject {
	/**
	 * Declared with the ProjectDeclaration class name as its type and true as its flag, like the
	 * declaration properties of GetContentsRequest.
	 */
	private static final DataPropertyDefinition DECLARATIONS = new DataPropertyDefinition("Declarations", "d", ProjectDeclaration.class.getName(), true);

	private static final DataPropertyDefinition[] PROPERTY_DEFINITIONS = { DECLARATIONS };

	private ProjectDeclaration[] declarations;

	public GetDeclarationsReply(ProjectDeclaration[] declarations) {
		this.declarations = declarations;
	}

	/**
	 * Without a value from the initializer, declarations stays null.
	 */
	public GetDeclarationsReply(I_DataObjectInitializer dataObjectInitializer) throws Exception {
		dataObjectInitializer.setPropertyValues(this);
	}

	public DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, PROPERTY_DEFINITIONS, null, null);
	}

	/**
	 * Only the static DECLARATIONS instance matches, by identity; any other definition throws
	 * PropertyNotFoundException.
	 */
	public void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException {
		if (definition == DECLARATIONS) propertyValueSetter.setObjects(declarations);
		else throw new PropertyNotFoundException(definition);
	}

	public void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
		// A null object array yields a null declarations field.
		if (definition == DECLARATIONS) declarations = GetContentsRequest.toDeclarations(propertyValueGetter.getObjects());
		else throw new PropertyNotFoundException(definition);
	}

	/**
	 * Returns the stored array itself, which may be null.
	 */
	public ProjectDeclaration[] getDeclarations() {
		return declarations;
	}
}
