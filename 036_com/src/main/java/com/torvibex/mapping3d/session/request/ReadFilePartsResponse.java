/*
 * Returns the FilePart array produced by a multi-part read as a single repeatable property. On the
 * way out, the array is handed whole to the setter. On the way in, the untyped objects go into a
 * FilePart array sized by the getter's count. newDataObject starts with no parts before the
 * initializer runs.
 */
package com.torvibex.mapping3d.session.request;

import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.io.FilePart;

public final class ReadFilePartsResponse implements I_DataObject {

	private static final DataPropertyDefinition partDefinition = new DataPropertyDefinition("Part", "p", FilePart.class.getName(), true);
	private static final DataPropertyDefinition[] definitions = { partDefinition };

	private FilePart[] parts;

	public ReadFilePartsResponse(FilePart[] parts) {
		this.parts = parts;
	}

	public static I_DataObject newDataObject(I_DataObjectInitializer initializer) {
		return initializer.setPropertyValues(new ReadFilePartsResponse(null));
	}

	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, definitions, null, null);
	}

	public final void getPropertyValue(DataPropertyDefinition dataDefinition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		if (dataDefinition == partDefinition)
			setter.setObjects(parts);
		else
			throw new PropertyNotFoundException(dataDefinition);
	}

	public final void setPropertyValue(DataPropertyDefinition dataDefinition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
		// The target array is created before getTypedArray runs, so a count of 0 passes an empty
		// FilePart array.
		if (dataDefinition == partDefinition)
			parts = Types.getTypedArray(getter.getObjects(), new FilePart[getter.getCount()]);
		else
			throw new PropertyNotFoundException(dataDefinition);
	}

	public final FilePart[] getParts() {
		// Returns the stored array itself; it is null when the part property was never set.
		return parts;
	}
}
