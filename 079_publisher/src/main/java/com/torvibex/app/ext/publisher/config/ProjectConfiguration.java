/*
 * Data object holding one project's name, user names and user group names, exposed to the data
 * object framework through three property definitions. Values are read out through
 * getPropertyValue. Objects are rebuilt through the initializer constructor, which calls
 * setPropertyValue for each property it has. Definitions are matched by identity, so only the
 * static instances below are accepted.
 */
package com.torvibex.app.ext.publisher.config;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.ArrayList;
import java.util.List;

/**
 * Publisher configuration of one project: its name and the users and user groups that may open it.
 */
public final class ProjectConfiguration implements I_DataObject {

	/**
	 * The last argument is true only for the two properties read and written as string arrays.
	 */
	private static final DataPropertyDefinition nameDefinition = new DataPropertyDefinition("Name", "n", "9", false);
	private static final DataPropertyDefinition usersDefinition = new DataPropertyDefinition("Users", "u", "9", true);
	private static final DataPropertyDefinition userGroupsDefinition = new DataPropertyDefinition("UserGroups", "g", "9", true);

	private static final DataPropertyDefinition[] definitions = { nameDefinition, usersDefinition, userGroupsDefinition };

	private String name;
	private List<String> users;
	/**
	 * No constructor sets it, so it stays empty unless a UserGroups value is read in.
	 */
	private List<String> userGroups = new ArrayList<String>();

	/**
	 * @param name Name of the project.
	 * @param users Users of the project (a null gives none).
	 */
	public ProjectConfiguration(String name, List<String> users) {
		this.name = name;
		this.users = (users == null) ? new ArrayList<String>() : users;
	}

	public ProjectConfiguration(I_DataObjectInitializer initializer) throws Exception {
		// Starts empty, so users is never null even when the initializer sets no Users value; name
		// stays null in that case.
		this.users = new ArrayList<String>();
		initializer.setPropertyValues(this);
	}

	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		// A new list object per call, wrapping the shared definitions array.
		return new DataPropertyDefinitionList(0, definitions, null, null);
	}

	@Override
	public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		if (definition == nameDefinition) {
			setter.setString(name);
		} else if (definition == usersDefinition) {
			// toArray copies, so the setter never holds the live lists.
			setter.setStrings(users.toArray(new String[0]));
		} else if (definition == userGroupsDefinition) {
			setter.setStrings(userGroups.toArray(new String[0]));
		} else {
			throw new PropertyNotFoundException(definition);
		}
	}

	@Override
	public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
		if (definition == nameDefinition) {
			name = getter.getString();
		} else if (definition == usersDefinition) {
			// A null array gives an empty list, not null. The list is replaced rather than filled,
			// so a list got earlier from getUsers keeps its old content.
			String[] values = getter.getStrings();
			users = new ArrayList<String>();
			for (int i = 0; values != null && i < values.length; i++) {
				users.add(values[i]);
			}
		} else if (definition == userGroupsDefinition) {
			String[] values = getter.getStrings();
			userGroups = new ArrayList<String>();
			for (int i = 0; values != null && i < values.length; i++) {
				userGroups.add(values[i]);
			}
		} else {
			// Any definition instance other than the three statics is rejected, even one with the
			// same name.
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
	 * @return Users of the project (the list held, not a copy).
	 */
	public final List<String> getUsers() {
		return users;
	}

	/**
	 * @return User groups of the project (the list held, not a copy).
	 */
	public final List<String> getUserGroups() {
		return userGroups;
	}

	/**
	 * Keeps the given list itself; null is replaced by a new empty list.
	 */
	public final void setUsers(List<String> users) {
		this.users = (users == null) ? new ArrayList<String>() : users;
	}
}
