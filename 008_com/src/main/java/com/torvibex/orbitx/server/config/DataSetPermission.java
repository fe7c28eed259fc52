package com.torvibex.orbitx.server.config;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

/**
 * Permission associated with a data-set, it contains allowed's value and
 * a user-group name or a user-name (only one of the two can be used). 
 */
public final class DataSetPermission implements I_DataObject
{
    // --------------------------------------------------------
    // --- Constants
    // --------------------------------------------------------
    
    /**
     * Data-set fully hidden to the user
     */
    public final static String HIDDEN = "hidden";

    /**
     * Data-set can be seen but not modified
     */
    public final static String VIEWABLE = "viewable";

    /**
     * Data-set can be both seen and modified
     */
    public final static String EDITABLE = "editable";

    /**
     * Use the permission-level defined by the workspace
     */
    public final static String INHERITED = "inherited";
        
    
    // --------------------------------------------------------
    // --- Properties of the I_DataObject
    // --------------------------------------------------------
    
    /**
     * Property to retrieve/set the allowed state
     */
    private final static DataPropertyDefinition allowedDefinition = new DataPropertyDefinition("Allowed", "a", "9", false);

    /**
     * Property to retrieve/set the user-group name where this permission applies
     */
    private final static DataPropertyDefinition userGroupNameDefinition = new DataPropertyDefinition("UserGroupName", "g", "9", false);

    /**
     * Property to retrieve/set the name of the user where this permission applies
     */
    private final static DataPropertyDefinition userNameDefinition = new DataPropertyDefinition("UserName", "u", "9", false);
       
    /**
     * Array of all the data-object property definitions
     */
    private final static DataPropertyDefinition[] definitions = new DataPropertyDefinition[]
	{
    	allowedDefinition,
        userGroupNameDefinition,    	
        userNameDefinition
	};
    
    // --------------------------------------------------------
    // --- Member variables
    // --------------------------------------------------------    
    
    /**
     * Allowed state
     */
    private String allowed;

    /**
     * User-group name where this permission applies (null means all user-groups)
     */
    private String userGroupName;
    
    /**
     * User name where this permission applies (null means any user)
     */
    private String userName;
    
	/**
     * Default constructor
	 * @param allowed Allowed state
	 * @param userGroupName User-group name where this permission applies (null means all user-groups)
	 * @param userName User name where this permission applies (null means any user)
	 */
	public DataSetPermission(String allowed, String userGroupName, String userName)
	{
        // setAllowed rejects null. The group and user names may be null, and both null makes this
        // a global permission.
        setAllowed(allowed);
        setUserGroupName(userGroupName);
        setUserName(userName);
	}
	
    /**
     * Constructor used to create a data-object using an initializer
     * @param initializer Initializer to use to set the data-object's properties 
     * @throws Exception If an error occurs
     */
    public DataSetPermission(I_DataObjectInitializer initializer) throws Exception
    {
        // The initializer writes the fields through setPropertyValue, which skips setAllowed's
        // null check. That is why the level tests below and isValid handle a null allowed.
        initializer.setPropertyValues(this);
    }
	
    /* (non-Javadoc)
     * @see com.torvibex.tool.dataobject.I_DataObject#getPropertyDefinitions()
     */
    public final DataPropertyDefinitionList getPropertyDefinitions()
    {
        return new DataPropertyDefinitionList(0, definitions, null, null);
    }

    /* (non-Javadoc)
     * @see com.torvibex.tool.dataobject.I_DataObject#getPropertyValue(com.torvibex.tool.dataobject.DataPropertyDefinition, com.torvibex.tool.dataobject.I_PropertyValueSetter)
     */
    public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException
    {
        if (definition == allowedDefinition)
        {
            setter.setString(allowed);
        }
        else if (definition == userGroupNameDefinition)
        {
            setter.setString(userGroupName);
        }
        else if (definition == userNameDefinition)
        {
            setter.setString(userName);
        }
        else
        {
            throw new PropertyNotFoundException(definition);
        }
    }

    /* (non-Javadoc)
     * @see com.torvibex.tool.dataobject.I_DataObject#setPropertyValue(com.torvibex.tool.dataobject.DataPropertyDefinition, com.torvibex.tool.dataobject.I_PropertyValueGetter)
     */
    public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException
    {
        if (definition == allowedDefinition)
        {
            allowed = getter.getString();
        }
        else if (definition == userGroupNameDefinition)
        {
            userGroupName = getter.getString();
        }
        else if (definition == userNameDefinition)
        {
            userName = getter.getString();
        }
        else
        {
            throw new PropertyNotFoundException(definition);
        }
    }    

	/**
	 * Tests if the allowed state defines the data-set as editable
	 * @return Is the data-set editable
	 */
	public final boolean isEditable()
	{
		// A null allowed state never grants edit access.
		if (allowed == null) return false;
		return allowed.equalsIgnoreCase(EDITABLE);
	}    
	
	/**
	 * Tests if the allowed state defines the data-set as viewable
	 * @return Is the data-set viewable
	 */
	public final boolean isViewable()
	{
		if (allowed == null) return false;
		// Editable implies viewable, so both "editable" and "viewable" return true. Matching
		// ignores case.
		return (isEditable() || allowed.equalsIgnoreCase(VIEWABLE)); 
	}    

	/**
	 * Tests if the allowed state defines the data-set as hidden
	 * @return Is the data-set hidden
	 */
	public final boolean isHidden()
	{
		// Anything not viewable counts as hidden, including "inherited", null or an unrecognised
		// value.
		return (!isViewable()); 
	}    

	/**
	 * Tests if the allowed state defines that we use the level
	 * defined by the workspace
	 * @return Is the permission inherited
	 */
	public final boolean isInherited()
	{
		if (allowed == null) return false;
		return allowed.equalsIgnoreCase(INHERITED); 
	}
    
	/**
	 * Retrieves the allowed state
	 * @return Allowed state
	 */
	public final String getAllowed()
	{
		return allowed;
	}    

	/**
	 * Tests if this permission applies to everyone (groups or users)
	 * @return Is this global permission
	 */
	public final boolean isGlobalPermission()
	{
		return (userGroupName == null) && (userName == null);
	}

	/**
	 * Checks if a permission is a group permission (based on the user-group name)
	 * @return Is this a group permission
	 */
	public final boolean isGroupPermission()
	{
		// A user name alone makes a user permission, so a permission with both names set counts as
		// a user permission, never a group one. A group permission therefore has a non-null group
		// name and a null user name.
		return (!isGlobalPermission()) && (!isUserPermission());
	}

	/**
	 * Checks if a permission is a user permission (based on the user name)
	 * @return Is this a user permission
	 */
	public final boolean isUserPermission()
	{
		return (userName != null);
	}
	
	/**
	 * Retrieves the user-group name where this permission applies (null means all user-groups)
	 * @return User-group name where this permission applies
	 */
	public final String getUserGroupName()
	{
		return userGroupName;
	}

	/**
	 * Retrieves the user name where this permission applies (null means all users)
	 * @return User name where this permission applies
	 */
	public final String getUserName()
	{
		return userName;
	}

	/**
	 * Sets the allowed state
	 * @param allowed Allowed state
	 */
	public final void setAllowed(String allowed)
	{
		if (allowed == null)
		{
			throw new IllegalArgumentException("DataSetPermission : The allowed parameter cannot be null");			
		}
		this.allowed = allowed;
	}

	/**
	 * Sets the user-group name where this permission applies
	 * @param userGroupName User-group name
	 */
	public final void setUserGroupName(String userGroupName)
	{
		this.userGroupName = userGroupName;
	}

	/**
	 * Sets the user name where this permission applies
	 * @param userName User name
	 */
	public final void setUserName(String userName)
	{
		this.userName = userName;
	}

	/**
	 * Checks if a permission applies at the same scope as this one (same user-group,
	 * user or global).
	 * @param otherPermission Other permission
	 * @return Has the same scope
	 */
	public final boolean sameScope(DataSetPermission otherPermission)
	{
		// Global, group and user cover every combination of the two names, so the final branch is
		// only a guard. The allowed level plays no part in the scope.
		if (isGlobalPermission())
		{
			if (!otherPermission.isGlobalPermission()) return false;
		}
		else if (isGroupPermission())
		{
			if (!otherPermission.isGroupPermission()) return false;
			// Both sides being group permissions guarantees non-null group names here. The names
			// are compared ignoring case.
			if (!otherPermission.userGroupName.equalsIgnoreCase(userGroupName)) return false;
		}
		else if (isUserPermission())
		{
			if (!otherPermission.isUserPermission()) return false;
			// Both sides being user permissions guarantees non-null user names. Group names are
			// ignored for user scope.
			if (!otherPermission.userName.equalsIgnoreCase(userName)) return false;
		}
		else
		{
			Message.printError("DataSetPermission", "This permission " + this + " has an unknown scope");
			return false;
		}
		
		return true;
	}

	/**
	 * Checks the permission definition
	 * @return Null if no error otherwise an error string
	 */
	public final String isValid()
	{
		// Checks run in a fixed order and the first failure is returned. The order is null, empty,
		// unknown level, empty names, then both names set.
		if (allowed == null)
		{
			return "The property 'Allowed' is null";
		}
		if (allowed.length() == 0)
		{
			return "The property 'Allowed' is empty";
		}
		// The level is matched ignoring case, so "Editable" is accepted. Any other value is
		// rejected.
		if (!allowed.equalsIgnoreCase(HIDDEN) && !allowed.equalsIgnoreCase(VIEWABLE) && !allowed.equalsIgnoreCase(EDITABLE) && !allowed.equalsIgnoreCase(INHERITED))
		{
			return "The property 'Allowed' is wrong '" + allowed + "' (should be " + HIDDEN + "/" + VIEWABLE + "/" + EDITABLE + "/" + INHERITED +")";
		}
		if (userGroupName != null)
		{
			if (userGroupName.length() == 0) return "The usergroup-name is empty";
		}
		if (userName != null)
		{
			if (userName.length() == 0) return "The user is empty";
		}
		// Both names set is rejected here, although isUserPermission would treat such a permission
		// as a user permission.
		if ((userGroupName != null) && (userName != null))
		{
			return "The permission is for a user-group and a user";
		}
		
		return null;		
	}
	
	/**
	 * Retrieves, between an old permission and a new one, the best one to apply.
	 * @param oldPermission Old permission
	 * @param newPermission New permission
	 * @return Best one to apply
	 */
	public static DataSetPermission getBestPermission(DataSetPermission oldPermission, DataSetPermission newPermission)
	{
		// With one side null, the other is returned unchanged.
		if ((oldPermission == null) && (newPermission == null)) return null;
		if ((oldPermission == null) && (newPermission != null)) return newPermission;
		if ((oldPermission != null) && (newPermission == null)) return oldPermission;
		
		// The best is the one with the highest access level
		
		if (oldPermission.isEditable()) return oldPermission;
		// The ranking is editable, then viewable, then anything else, and ties go to the old one.
		// For example, old viewable and new editable gives new, and old hidden with new inherited
		// gives old.
		if (newPermission.isEditable()) return newPermission;
		if (oldPermission.isViewable()) return oldPermission;
		if (newPermission.isViewable()) return newPermission;

		// Well, both should be hidden
		
		return oldPermission;
	}
	
	/**
     * Checks if two permissions are overlapping
	 * @param otherPermission	Other permission
	 * @return Null if not overlapping otherwise an error message
	 */
	public final String checkOverlap(DataSetPermission otherPermission)
	{
		// Overlap means same scope, whatever the allowed levels. A global "hidden" and a global
		// "editable" therefore overlap.
		if (sameScope(otherPermission))
		{
			return "Two permission have the same scope";
		}
		return null;		
	}
	
	@Override
	public final String toString()
	{
		return "[DataSetPermission:allowed='" + allowed + "',user-group='" + userGroupName + "',user='" + userName + "']";		
	}
	
}
