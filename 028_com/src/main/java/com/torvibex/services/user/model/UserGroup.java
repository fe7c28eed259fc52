/*
 * Models a user group as a name, a display name and a list of member user names, exposed to the
 * data-object layer as three properties. The Java constructors fall back to the name when no
 * display name is given, and they route all values through setters that reject null. The
 * initializer path assigns fields directly in setPropertyValue. Members are plain strings, and
 * nothing here checks that a member name matches an existing User. isValid and checkOverlap mirror
 * the checks in User, returning a message or null.
 */
package com.torvibex.services.user.model;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.ArrayList;

/**
 * This class defines the model of a userGroup
 */
public final class UserGroup implements I_DataObject
{
	private static final DataPropertyDefinition NAME_DEFINITION = new DataPropertyDefinition ( "Name", "n", "9", false); //$NON-NLS-1$ //$NON-NLS-2$
	private static final DataPropertyDefinition DISPLAY_NAME_DEFINITION = new DataPropertyDefinition ( "DisplayName", "d", "9", false); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Multi-valued string property holding the member names, hence the true flag; it is named
	 * "User" with short code "u".
	 */
	private static final DataPropertyDefinition USERS_DEFINITION = new DataPropertyDefinition ( "User", "u", "9", true); //$NON-NLS-1$ //$NON-NLS-2$
	
	private static final DataPropertyDefinition[] DEFINITIONS = new DataPropertyDefinition[]
	{
		NAME_DEFINITION,
		DISPLAY_NAME_DEFINITION,
		USERS_DEFINITION
	};
		 
	// ////////////////////////////////////////////////////////
	// Fields
	// ////////////////////////////////////////////////////////
	
	private String name; 
	private String displayName;
	/**
	 * Member user names; when set from an ArrayList the list is kept by reference, so later edits
	 * to the caller's list show through getUsers.
	 */
	private ArrayList<String> users;
	
	// ////////////////////////////////////////////////////////
	// Constructor
	// ////////////////////////////////////////////////////////
	
	/**
	 * Constructor
	 */
	public UserGroup(String name, String displayName, ArrayList<String> users)
	{
		setName(name);
		// A null display name defaults to the name; for example, ("staff", null, ...) gives the
		// display name "staff". setName runs first, so a null name throws before this fallback
		// could pass null on.
		setDisplayName(displayName != null ? displayName : name);
		setUsers(users);
	}
	
	/**
	 * Constructor
	 */
	public UserGroup(String name, String displayName, String[] users)
	{
		// Same as the list constructor, except that setUsers copies the member array into a new
		// list.
		setName(name);
		setDisplayName(displayName != null ? displayName : name);
		setUsers(users);
	}
	
	/**
	 * Constructor
	 */
	public UserGroup(I_DataObjectInitializer init) throws Exception
	{
		// Fields that are never supplied stay null. getPropertyValue needs users to be non-null
		// because it calls toArray on it, and isValid reports a null list.
		init.setPropertyValues ( this );
	}
	
	// ////////////////////////////////////////////////////////
	// I_DataObject Methods
	// ////////////////////////////////////////////////////////
	/**
	 * @return The property definitions
	 */
	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList ( 0, DEFINITIONS, null, null );
	}

	/**
	 * Get the property value
	 */
	@Override
	public final void getPropertyValue (DataPropertyDefinition property, I_PropertyValueSetter set) throws PropertyNotFoundException
	{
		// Member names are sent as a fresh String array copied from the list; users must be
		// non-null here, or the toArray call throws NullPointerException.
		if ( property == NAME_DEFINITION )
			set.setString ( name );
		
		else if ( property == DISPLAY_NAME_DEFINITION )
			set.setString ( displayName );
		
		else if ( property == USERS_DEFINITION )
			set.setStrings ( users.toArray(new String[0]) );
		
		else
			throw new PropertyNotFoundException ( property );
	}

	/**
	 * Set the property value
	 */
	@Override
	public final void setPropertyValue (DataPropertyDefinition property, I_PropertyValueGetter get) throws PropertyNotFoundException, InvalidPropertyValueException
	{
		// The member list comes from getStringList and replaces the previous one; unlike the
		// setters, no null checks apply here.
		if ( property == NAME_DEFINITION )
			name = get.getString();
		
		else if ( property == DISPLAY_NAME_DEFINITION )
			displayName = get.getString();
		
		else if ( property == USERS_DEFINITION )
			users = get.getStringList();
		
		else
			throw new PropertyNotFoundException ( property );
	}
	
	// ////////////////////////////////////////////////////////
	// Public Methods
	// ////////////////////////////////////////////////////////
	
	/**
	 * @return the name
	 */
	public final String getName()
	{
		return name;
	}
	
	/**
	 * @param name the name value
	 */
	public final void setName(String name)
	{
		if (name == null)
			throw new IllegalArgumentException ( "User : The usergroup name cannot be null" ); //$NON-NLS-1$
		
		this.name = name;
	}
	
	/**
	 * @return the display name
	 */
	public final String getDisplayName()
	{
		return displayName;
	}
	
	/**
	 * @param displayName the displayName value
	 */
	public final void setDisplayName(String displayName)
	{
		if (displayName == null)
			throw new IllegalArgumentException ( "User : The usergroup display-name cannot be null" ); //$NON-NLS-1$
		
		this.displayName = displayName;
	}

	/**
	 * @return the users
	 */
	public final ArrayList<String> getUsers()
	{
		return users;
	}
	
	/**
	 * @param users the users value
	 */
	public final void setUsers(ArrayList<String> users)
	{
		// Null is rejected, but an empty list is accepted, so a group may have no members.
		if (users == null)
			throw new IllegalArgumentException ( "User : The usergroup users cannot be null" ); //$NON-NLS-1$
		
		this.users = users;
	}
	
	/**
	 * @param users the users value
	 */
	public final void setUsers(String[] users)
	{
		if (users == null)
			throw new IllegalArgumentException ( "User : The usergroup users cannot be null" ); //$NON-NLS-1$
		
		// Builds a new list presized to the array length and copies each name, so later changes to
		// the caller's array do not affect the group; null entries are copied as they are.
		this.users = new ArrayList<String>(users.length);
		for ( String s : users )
			this.users.add(s);
	}
	
	/**
	 * Checks in order: name null, name empty, display name null, display name empty, users null,
	 * and returns the first message; each null test comes before its length() call. An empty
	 * member list is valid. For example, a group named "ops" with null users returns "The users
	 * are null for usergroup 'ops'".
	 */
	public final String isValid()
	{
		if ( name == null ) return "The usergroup name is null"; //$NON-NLS-1$
		if ( name.length() == 0 ) return "The usergroup name is empty"; //$NON-NLS-1$
		if ( displayName == null ) return "The usergroup display-name is null"; //$NON-NLS-1$
		if ( displayName.length () == 0 ) return "The usergroup display-name is empty"; //$NON-NLS-1$
		if ( users == null ) return "The users are null for usergroup '" + name + "'"; //$NON-NLS-1$ //$NON-NLS-2$
		return null;
	}
	
	public final String checkOverlap ( UserGroup s )
	{
		// Case-insensitive, so "Ops" and "ops" clash. Requires a non-null name on this group and a
		// non-null s; member lists are not compared.
		if ( name.equalsIgnoreCase(s.name) ) return "Two usergroups have the same name '" + name + "'"; //$NON-NLS-1$ //$NON-NLS-2$
		return null;
	}
	
	@Override
	public final String toString ()
	{
		// Shows only the name, not the members.
		return "[UserGroup:name='"+name+"']"; //$NON-NLS-1$ //$NON-NLS-2$
	}

}
