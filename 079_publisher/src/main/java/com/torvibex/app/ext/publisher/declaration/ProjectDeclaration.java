/*
 * Data object carrying a project's name, its declaration properties and a flag saying whether the
 * project file existed when last checked. The properties travel as one flat string array of
 * alternating keys and values. getPropertyValue builds that array, and setPropertyValue splits it
 * back into a new Properties object. The flag changes only in updateProjectFileExists or when a
 * value is decoded, so what is sent is whatever the last of these left. find looks a declaration
 * up by name in an array.
 */
package com.torvibex.app.ext.publisher.declaration;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.io.FileSystem;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Declaration of a project or run: its name and the properties of its declaration file, of which
 * "ProjectFile" names the project file. It travels in the mapping requests and replies.
 */
public final class ProjectDeclaration implements I_DataObject {

	/** Property holding the path of the project file */
	public static final String PROJECT_FILE = "ProjectFile";

	private static final DataPropertyDefinition nameDefinition = new DataPropertyDefinition("Name", "n", "9", false);
	/** The declaration properties as a list of key, value, key, value... */
	private static final DataPropertyDefinition propertiesDefinition = new DataPropertyDefinition("Properties", "p", "9", true);
	/**
	 * Sent and received like the other properties, so a receiver gets the sender's last check
	 * rather than checking its own disk.
	 */
	private static final DataPropertyDefinition existsDefinition = new DataPropertyDefinition("ProjectFileExists", "e", "1", false);

	private static final DataPropertyDefinition[] definitions = {
		nameDefinition, propertiesDefinition, existsDefinition };

	private String name;
	private Properties properties;
	/**
	 * False until updateProjectFileExists or a decoded value sets it.
	 */
	private boolean projectFileExists;

	/**
	 * @param name Name of the project.
	 * @param properties Declaration properties (a null gives an empty declaration).
	 */
	public ProjectDeclaration(String name, Properties properties) {
		this.name = name;
		this.properties = (properties == null) ? new Properties() : properties;
	}

	public ProjectDeclaration(I_DataObjectInitializer initializer) throws Exception {
		// Starts empty, so getProjectFile works even when no Properties value is read.
		this.properties = new Properties();
		initializer.setPropertyValues(this);
	}

	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, definitions, null, null);
	}

	@Override
	public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		if (definition == nameDefinition) {
			setter.setString(name);
		} else if (definition == propertiesDefinition) {
			// For example, {ProjectFile=a.prj, Run=2} gives [ProjectFile, a.prj, Run, 2] or [Run,
			// 2, ProjectFile, a.prj], since the order of stringPropertyNames is not guaranteed.
			ArrayList<String> pairs = new ArrayList<String>();
			for (String key : properties.stringPropertyNames()) {
				pairs.add(key);
				pairs.add(properties.getProperty(key));
			}
			setter.setStrings(pairs.toArray(new String[0]));
		} else if (definition == existsDefinition) {
			setter.setBoolean(projectFileExists);
		} else {
			throw new PropertyNotFoundException(definition);
		}
	}

	@Override
	public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
		if (definition == nameDefinition) {
			name = getter.getString();
		} else if (definition == propertiesDefinition) {
			String[] pairs = getter.getStrings();
			properties = new Properties();
			// Reads two entries at a time. A last key without a value is dropped, and a pair with
			// a null key or value is skipped, because Properties rejects nulls; [a, 1, b] gives
			// {a=1}.
			for (int i = 0; pairs != null && i + 1 < pairs.length; i += 2) {
				if (pairs[i] != null && pairs[i + 1] != null) {
					properties.setProperty(pairs[i], pairs[i + 1]);
				}
			}
		} else if (definition == existsDefinition) {
			projectFileExists = getter.getBoolean();
		} else {
			throw new PropertyNotFoundException(definition);
		}
	}

	/**
	 * @return Name of the project.
	 */
	public final String getName() {
		return name;
	}

	/**
	 * @return Path of the project file, or null if the declaration has none.
	 */
	public final String getProjectFile() {
		return properties.getProperty(PROJECT_FILE);
	}

	public final void setProjectFile(String projectFile) {
		// Properties rejects a null value, so a null path throws here rather than clearing the
		// entry.
		properties.setProperty(PROJECT_FILE, projectFile);
	}

	/**
	 * Check on disk whether the project file exists; getProjectFileExists returns the result.
	 */
	public final void updateProjectFileExists() {
		String projectFile = getProjectFile();
		// A missing ProjectFile property gives false without touching the disk.
		projectFileExists = (projectFile != null) && FileSystem.fileExists(projectFile);
	}

	/**
	 * @return Whether the project file existed at the last updateProjectFileExists.
	 */
	public final boolean getProjectFileExists() {
		return projectFileExists;
	}

	/**
	 * Find a declaration by name.
	 * @param declarations Declarations (may be null).
	 * @param name Project name (case-sensitive).
	 * @return The first declaration with that name, or null.
	 */
	public static ProjectDeclaration find(ProjectDeclaration[] declarations, String name) {
		// A null array or null name gives null rather than an exception.
		if (declarations == null || name == null) {
			return null;
		}
		for (ProjectDeclaration declaration : declarations) {
			// Null entries are skipped; with duplicate names, the earliest in the array wins.
			if (declaration != null && name.equals(declaration.getName())) {
				return declaration;
			}
		}
		return null;
	}
}
