/*
 * Wraps the array of resource contents that a catalog reply carries as one array-valued
 * data-object property, CONTENTS, which is written through setObjects and rebuilt through
 * setPropertyValue when an I_DataObjectInitializer constructs the list. Callers read the result
 * through getContents.
 */
package com.torvibex.app.ext.catalog.resources.server;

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
 * The list of ContentResourceObject contents that the catalog server returns (GetContentsReply).
 */
public final class ContentResourceList implements I_DataObject {

	private static final DataPropertyDefinition CONTENTS = new DataPropertyDefinition("Contents", "c", ContentResourceObject.class.getCanonicalName(), true);

	private static final DataPropertyDefinition[] PROPERTY_DEFINITIONS = { CONTENTS };

	/**
	 * Starts empty, so a list whose initializer never sets CONTENTS returns an empty array.
	 */
	private ContentResourceObject[] contents = new ContentResourceObject[0];

	public ContentResourceList(I_DataObjectInitializer initializer) throws Exception {
		initializer.setPropertyValues(this);
	}

	public DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, PROPERTY_DEFINITIONS, null, null);
	}

	public void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		// Identity dispatch: only the static CONTENTS instance is accepted.
		if (definition == CONTENTS) setter.setObjects(contents);
		else throw new PropertyNotFoundException(definition);
	}

	public void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
		// The untyped objects are turned into a typed list by Types.getTypedList and then copied
		// into a fresh array that replaces the previous one.
		if (definition == CONTENTS) contents = Types.getTypedList(getter.getObjects(), new ContentResourceObject[0]).toArray(new ContentResourceObject[0]);
		else throw new PropertyNotFoundException(definition);
	}

	/** @return The contents, never null */
	public ContentResourceObject[] getContents() {
		return contents;
	}
}
