/*
 * Holds one resource entry of a catalog reply and maps it to eight data-object properties, each
 * chosen by the identity of its static definition. Most values pass through unchanged, but the
 * Properties table is flattened into an alternating key and value string array on the way out and
 * rebuilt from such an array on the way in, and the associated files travel as a string array kept
 * in an ArrayList. Objects are only built from an I_DataObjectInitializer, so the getters return
 * whatever the received properties set, with null and false for the rest.
 */
package com.torvibex.app.ext.catalog.resources.server;

import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

/**
 * Catalog content of one reference resource, as the catalog server returns it: its declaration,
 * the directory name the server keeps it under, its colour and state, its bounds, its properties
 * ("type", "files", "volume_size", "tags", "can_be_upload"...) and its associated files.
 */
public final class ContentResourceObject implements I_DataObject {

	private static final DataPropertyDefinition DECLARATION = new DataPropertyDefinition("Declaration", "d", ProjectDeclaration.class.getCanonicalName(), false);
	private static final DataPropertyDefinition RESOURCE_DIR_NAME = new DataPropertyDefinition("ResourceDirName", "n", "9", false);
	private static final DataPropertyDefinition COLOR = new DataPropertyDefinition("Color", "c", "9", false);
	private static final DataPropertyDefinition AVAILABLE = new DataPropertyDefinition("Available", "a", "1", false);
	private static final DataPropertyDefinition ARCHIVE = new DataPropertyDefinition("Archive", "r", "1", false);
	private static final DataPropertyDefinition BOUNDS = new DataPropertyDefinition("Bounds", "b", CRSSpatialObject.class.getCanonicalName(), false);
	/** The properties as a list of key, value, key, value... */
	private static final DataPropertyDefinition PROPERTIES = new DataPropertyDefinition("Properties", "p", "9", true);
	/**
	 * PROPERTIES and ASSOCIATED_FILES have a true last argument, matching the string arrays
	 * exchanged through setStrings and getStrings.
	 */
	private static final DataPropertyDefinition ASSOCIATED_FILES = new DataPropertyDefinition("AssociatedFiles", "f", "9", true);

	private static final DataPropertyDefinition[] PROPERTY_DEFINITIONS = {
		DECLARATION, RESOURCE_DIR_NAME, COLOR, AVAILABLE, ARCHIVE, BOUNDS, PROPERTIES, ASSOCIATED_FILES
	};

	private ProjectDeclaration declaration;
	private String resourceDirName;
	private String color;
	private boolean available;
	private boolean archive;
	private CRSSpatialObject bounds;
	/**
	 * Starts empty and is replaced, not cleared, by each PROPERTIES value, so a reference taken
	 * earlier through getProperties keeps the old entries.
	 */
	private Properties properties = new Properties();
	/**
	 * Null until set, and a null array received leaves it null.
	 */
	private ArrayList<String> associatedFiles;

	public ContentResourceObject(I_DataObjectInitializer initializer) throws Exception {
		initializer.setPropertyValues(this);
	}

	public DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, PROPERTY_DEFINITIONS, null, null);
	}

	public void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		if (definition == DECLARATION) setter.setObject(declaration);
		else if (definition == RESOURCE_DIR_NAME) setter.setString(resourceDirName);
		else if (definition == COLOR) setter.setString(color);
		else if (definition == AVAILABLE) setter.setBoolean(available);
		else if (definition == ARCHIVE) setter.setBoolean(archive);
		else if (definition == BOUNDS) setter.setObject(bounds);
		else if (definition == PROPERTIES) {
			// stringPropertyNames skips entries whose key or value is not a String and returns a
			// set, so files=3 and tags=x may go out as tags, x, files, 3.
			ArrayList<String> pairs = new ArrayList<String>();
			for (String key : properties.stringPropertyNames()) {
				pairs.add(key);
				pairs.add(properties.getProperty(key));
			}
			setter.setStrings(pairs.toArray(new String[0]));
		}
		else if (definition == ASSOCIATED_FILES) setter.setStrings(associatedFiles == null ? null : associatedFiles.toArray(new String[0]));
		else throw new PropertyNotFoundException(definition);
	}

	public void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
		// The received objects are cast, so an object of another class throws ClassCastException,
		// which the method does not declare.
		if (definition == DECLARATION) declaration = (ProjectDeclaration) getter.getObject();
		else if (definition == RESOURCE_DIR_NAME) resourceDirName = getter.getString();
		else if (definition == COLOR) color = getter.getString();
		else if (definition == AVAILABLE) available = getter.getBoolean();
		else if (definition == ARCHIVE) archive = getter.getBoolean();
		else if (definition == BOUNDS) bounds = (CRSSpatialObject) getter.getObject();
		else if (definition == PROPERTIES) {
			String[] pairs = getter.getStrings();
			properties = new Properties();
			// Pairs are read two at a time: an odd trailing key is dropped, a pair with a null
			// side is skipped and a null array leaves the table empty, so files, 3, tags gives
			// only files=3.
			for (int i = 0; pairs != null && i + 1 < pairs.length; i += 2) {
				if (pairs[i] != null && pairs[i + 1] != null) {
					properties.setProperty(pairs[i], pairs[i + 1]);
				}
			}
		}
		else if (definition == ASSOCIATED_FILES) {
			String[] files = getter.getStrings();
			// Copied into a new, mutable ArrayList rather than wrapping the received array.
			associatedFiles = files == null ? null : new ArrayList<String>(Arrays.asList(files));
		}
		else throw new PropertyNotFoundException(definition);
	}

	public ProjectDeclaration getDeclaration() {
		return declaration;
	}

	/** @return The resource name (the name of its declaration), or null without declaration */
	public String getName() {
		return declaration == null ? null : declaration.getName();
	}

	public String getResourceDirName() {
		return resourceDirName;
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

	public CRSSpatialObject getBounds() {
		return bounds;
	}

	/**
	 * Null for a key that the received PROPERTIES did not hold.
	 */
	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	public Properties getProperties() {
		// The live table, so changes by the caller show up in the next getPropertyValue.
		return properties;
	}

	/** @return The files that belong to the resource, or null */
	public ArrayList<String> getAssociatedFiles() {
		return associatedFiles;
	}
}
