/*
 * Data object holding the publisher's array of ProjectConfiguration objects under its single
 * Projects property, whose type is given as the ProjectConfiguration class name. It is read out
 * and rebuilt the same way as its entries. getPropertyValue hands the array to the setter, and the
 * initializer constructor calls setPropertyValue with the decoded objects.
 */
package com.torvibex.app.ext.publisher.config;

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
 * Configuration of the publisher extension on its server: the configuration of each project.
 */
public final class PublisherPluginConfiguration implements I_DataObject {

	private static final DataPropertyDefinition projectsDefinition = new DataPropertyDefinition("Projects", "p", ProjectConfiguration.class.getName(), true);

	private static final DataPropertyDefinition[] definitions = { projectsDefinition };

	private ProjectConfiguration[] projects;

	/**
	 * @param projects Project configurations (a null gives none).
	 */
	public PublisherPluginConfiguration(ProjectConfiguration[] projects) {
		// A null argument becomes an empty array, so getProjects does not return null after this
		// constructor.
		this.projects = (projects == null) ? new ProjectConfiguration[0] : projects;
	}

	public PublisherPluginConfiguration(I_DataObjectInitializer initializer) throws Exception {
		// Starts empty, so the array is never null when no Projects value is read.
		this.projects = new ProjectConfiguration[0];
		initializer.setPropertyValues(this);
	}

	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, definitions, null, null);
	}

	@Override
	public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		// Only the static projectsDefinition instance matches; any other definition throws.
		if (definition == projectsDefinition) {
			setter.setObjects(projects);
		} else {
			throw new PropertyNotFoundException(definition);
		}
	}

	@Override
	public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
		if (definition == projectsDefinition) {
			// The target array is sized from getter.getCount(), and the result replaces the held
			// array.
			projects = Types.getTypedArray(getter.getObjects(), new ProjectConfiguration[getter.getCount()]);
		} else {
			throw new PropertyNotFoundException(definition);
		}
	}

	/**
	 * @return The project configurations (the array held, not a copy).
	 */
	public final ProjectConfiguration[] getProjects() {
		return projects;
	}
}
