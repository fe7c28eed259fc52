/*
 * Carries a configuration write: the caller's login identifier together with complete replacement
 * arrays of users and user groups. It combines the single string property of the read request with
 * the two array properties of the read reply, using the same names and short codes. Instances are
 * built from the three values directly or from an initializer. The static definitions are matched
 * by identity, so lookups must use the instances published by getPropertyDefinitions.
 */
package com.torvibex.services.user.admin;

import com.torvibex.services.user.model.User;
import com.torvibex.services.user.model.UserGroup;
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
 * This class defines the SetConfiguration transaction request
 */
public final class SetConfigurationRequest implements I_DataObject
{
	/**
	 * Single string value, so its flag is false; the two definitions below are array-valued and
	 * have the flag set to true.
	 */
	private static final DataPropertyDefinition LOGIN_IDENTIFIER_DEFINITION = new DataPropertyDefinition ( "LoginIdentifier", "i", "9", false); //$NON-NLS-1$ //$NON-NLS-2$
	private static final DataPropertyDefinition USER_DEFINITION       = new DataPropertyDefinition ( "User", "u", User.class.getName(), true); //$NON-NLS-1$ //$NON-NLS-2$
	private static final DataPropertyDefinition USER_GROUP_DEFINITION = new DataPropertyDefinition ( "UserGroup", "g", UserGroup.class.getName(), true); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * The listing order here is the order in which the definitions are published.
	 */
	private static final DataPropertyDefinition[] DEFINITIONS = new DataPropertyDefinition[]
	{
		LOGIN_IDENTIFIER_DEFINITION,
		USER_DEFINITION,
		USER_GROUP_DEFINITION		
	};
		 
	// ////////////////////////////////////////////////////////
	// Fields
	// ////////////////////////////////////////////////////////
	
	private String loginIdentifier; //The login identifier
	private User[] users; //The configuration users
	/**
	 * The arrays are kept by reference, and any of the three fields may be null; nothing here runs
	 * User.isValid or UserGroup.isValid on the contents.
	 */
	private UserGroup[] userGroups; //The configuration userGroups	
	
	// ////////////////////////////////////////////////////////
	// Constructor
	// ////////////////////////////////////////////////////////
	
	/**
	 * Constructor
	 */
	public SetConfigurationRequest(String loginIdentifier, User[] users, UserGroup[] userGroups)
	{
		this.loginIdentifier = loginIdentifier;
		this.users = users;
		this.userGroups = userGroups;
	}
	
	/**
	 * Constructor
	 */
	public SetConfigurationRequest(I_DataObjectInitializer init) throws Exception
	{
		// Any property that never reaches setPropertyValue keeps its null default.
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
		// A chain of identity tests, one branch per definition; an unknown or copied definition
		// throws PropertyNotFoundException.
		if ( property == LOGIN_IDENTIFIER_DEFINITION )
			set.setString ( loginIdentifier );
		
		else if ( property == USER_DEFINITION )
			set.setObjects ( users );
		
		else if ( property == USER_GROUP_DEFINITION )
			set.setObjects ( userGroups );
		
		else
			throw new PropertyNotFoundException ( property );
	}

	/**
	 * Set the property value
	 */
	@Override
	public final void setPropertyValue (DataPropertyDefinition property, I_PropertyValueGetter get) throws PropertyNotFoundException, InvalidPropertyValueException
	{
		// Each branch replaces its field entirely. Array values go into a new array sized from
		// getCount(); for example, a count of 2 for users gives a User[2], which keeps the field
		// typed as User[].
		if ( property == LOGIN_IDENTIFIER_DEFINITION )
			loginIdentifier = get.getString();
		
		else if ( property == USER_DEFINITION )
			users = Types.getTypedArray(get.getObjects(), new User[get.getCount()]);
		
		else if ( property == USER_GROUP_DEFINITION )
			userGroups = Types.getTypedArray(get.getObjects(), new UserGroup[get.getCount()]);
		
		else
			throw new PropertyNotFoundException ( property );
	}

	// ////////////////////////////////////////////////////////
	// Public Methods
	// ////////////////////////////////////////////////////////
	
	/**
	 * @return the login identifier
	 */
	public final String getLoginIdentifier()
	{
		return loginIdentifier;
	}
	
	/**
	 * @return the configuration users
	 */
	public final User[] getUsers()
	{
		// Returns the stored array itself, so changing its elements changes this request.
		return users;
	}

	/**
	 * @return the configuration userGroups
	 */
	public final UserGroup[] getUserGroups()
	{
		return userGroups;
	}
	
}
