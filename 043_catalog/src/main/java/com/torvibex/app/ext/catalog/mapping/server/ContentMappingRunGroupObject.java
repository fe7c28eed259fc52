/*
 * Describes one group of mapping runs as the catalog server returns it, as a data object with five
 * properties. The initializer passed to the constructor assigns each received property through
 * setPropertyValue, and serialization reads them through getPropertyValue. The run contents are
 * nested ContentMappingRunObject data objects. After construction the class is read-only, because
 * it has getters but no public setters.
 */
package com.torvibex.app.ext.catalog.mapping.server;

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
 * Catalog content of one group of runs, as the catalog server returns it: the group declaration,
 * its colour and state, and the contents of its runs.
 */
public final class ContentMappingRunGroupObject implements I_DataObject {

	/**
	 * Each definition pairs a long name with a one-letter key and a type, and a final flag that is
	 * true only for the list-valued runs. The accessors below recognise these static instances by
	 * reference.
	 */
	private static final DataPropertyDefinition DECLARATION = new DataPropertyDefinition("Declaration", "d", ProjectDeclaration.class.getCanonicalName(), false);
	private static final DataPropertyDefinition COLOR = new DataPropertyDefinition("Color", "c", "9", false);
	private static final DataPropertyDefinition AVAILABLE = new DataPropertyDefinition("Available", "a", "1", false);
	private static final DataPropertyDefinition ARCHIVE = new DataPropertyDefinition("Archive", "r", "1", false);
	private static final DataPropertyDefinition RUNS = new DataPropertyDefinition("ContentMappingRunObjects", "o", ContentMappingRunObject.class.getCanonicalName(), true);

	/**
	 * Sets the order in which the framework lists the properties. Every definition here must also
	 * be handled in both accessors, or the accessors throw PropertyNotFoundException for it.
	 */
	private static final DataPropertyDefinition[] PROPERTY_DEFINITIONS = { DECLARATION, COLOR, AVAILABLE, ARCHIVE, RUNS };

	/**
	 * Declaration and colour stay null, and the two flags stay false, for any property the
	 * initializer does not set.
	 */
	private ProjectDeclaration declaration;
	private String color;
	private boolean available;
	private boolean archive;
	/**
	 * Starts empty rather than null, so getContentMappingRunObjects keeps its never-null promise
	 * when the group has no runs.
	 */
	private ContentMappingRunObject[] runs = new ContentMappingRunObject[0];

	/**
	 * The fields are filled as a side effect of this call, so none of them is set until the
	 * initializer returns. Any failure from the initializer reaches the caller as an Exception.
	 */
	public ContentMappingRunGroupObject(I_DataObjectInitializer initializer) throws Exception {
		initializer.setPropertyValues(this);
	}

	public DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, PROPERTY_DEFINITIONS, null, null);
	}

	/**
	 * Maps each definition to the setter method for its kind of value: object, string, boolean or
	 * object list. An unknown definition throws instead of being ignored.
	 */
	public void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		if (definition == DECLARATION) setter.setObject(declaration);
		else if (definition == COLOR) setter.setString(color);
		else if (definition == AVAILABLE) setter.setBoolean(available);
		else if (definition == ARCHIVE) setter.setBoolean(archive);
		else if (definition == RUNS) setter.setObjects(runs);
		else throw new PropertyNotFoundException(definition);
	}

	public void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
		// The cast fails with ClassCastException if the received object is not a
		// ProjectDeclaration.
		if (definition == DECLARATION) declaration = (ProjectDeclaration) getter.getObject();
		else if (definition == COLOR) color = getter.getString();
		else if (definition == AVAILABLE) available = getter.getBoolean();
		else if (definition == ARCHIVE) archive = getter.getBoolean();
		else if (definition == RUNS) runs = Types.getTypedList(getter.getObjects(), new ContentMappingRunObject[0]).toArray(new ContentMappingRunObject[0]);
		else throw new PropertyNotFoundException(definition);
	}

	public ProjectDeclaration getDeclaration() {
		return declaration;
	}

	public String getColor() {
		return color;
	}

	public boolean isAvailable() {
		return available;
	}

	public boolean isArchive() {
		return archive;
	}

	/** @return The contents of the runs of the group, never null */
	public ContentMappingRunObject[] getContentMappingRunObjects() {
		return runs;
	}
}
