package com.torvibex.orbitx.server.config;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * This is a group of users of the server.
 */
public final class UserGroup implements I_DataObject
{
	// DATA DEFINITION PARTS:
	//---------------------------------------------------

	private static final DataPropertyDefinition nameDefinition=new DataPropertyDefinition(
		"Name","n","9",false);
	
	private static final DataPropertyDefinition userListDefinition=new DataPropertyDefinition(
		"UserList","u",UserList.class.getName(),false);

	/**
	 * Each entry here needs a matching branch in getPropertyValue and setPropertyValue, which
	 * compare by reference.
	 */
	private static final DataPropertyDefinition[] definitions=new DataPropertyDefinition[]{
		nameDefinition,userListDefinition
	};

	// CONSTRUCTORS:
	//---------------------------------------------------

	/** default constructor */
	public UserGroup(String name,UserList userList)
	{
		// Both the name and the user list must be non-null, otherwise IllegalArgumentException is
		// thrown.
		setName(name);
		setUserList(userList);
	}

	/**
	 * constructor for deserialization
	 */
	public UserGroup(
		I_DataObjectInitializer dataInit) throws Exception
	{
		// setPropertyValue assigns the fields directly, without the null checks of setName and
		// setUserList.
		dataInit.setPropertyValues(this);
	}

	/** method from I_DataObject for returning the property definitions */
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(
			0,
			definitions,null,null);
	}

	/** method from I_DataObject for getting a property value */
	public final void getPropertyValue(
		DataPropertyDefinition definition,I_PropertyValueSetter valueSetter)
		throws PropertyNotFoundException
	{
		if (definition==nameDefinition) {
			valueSetter.setString(name); return;}
		if (definition==userListDefinition) {
			valueSetter.setObject(userList); return;}
		throw new PropertyNotFoundException(definition);
	}

	/** method from I_DataObject for setting a property value */
	public final void setPropertyValue(
		DataPropertyDefinition definition,I_PropertyValueGetter valueGetter)
		throws PropertyNotFoundException,InvalidPropertyValueException
	{
		if (definition==nameDefinition) {
			name=valueGetter.getString(); return;}
		if (definition==userListDefinition) {
			// The cast throws ClassCastException if the initializer supplies an object of another
			// type.
			userList=(UserList)valueGetter.getObject(); return;}
		throw new PropertyNotFoundException(definition);
	}

	// PUBLIC METHODS (ACCESSORS AND MUTATORS):
	//----------------------------------------------------

	/** method returning the user group name */
	public final String getName(){return name;}

	/** method setting the user group name */
	public final void setName(String value)
	{
		if (value==null) throw new IllegalArgumentException(
			"UserGroup : The user-group name cannot be null");
		name=value;
	}
	private String name;

	/** method returning the user-list for this usergroup */
	public final UserList getUserList(){return userList;}

	/** method setting the user-list for this usergroup */
	public final void setUserList(UserList value)
	{
		if (value==null) throw new IllegalArgumentException(
			"UserGroup : The user-list cannot be null");
		userList=value;
	}
	private UserList userList;

	/** method checking the validity of the element */
	public final String isValid()
	{
		String errors=null;
		// The name must be non-empty and the user list valid. The list check catches duplicate
		// user names inside this group only; duplicates across groups are checked by
		// UserGroupList.
		if (name.length()==0) return "The user-group name is empty";
		if ((errors=userList.isValid())!=null) return errors;
		return null;
	}

	/** method returning 'null' if the two elements do not overlap */
	public final String checkOverlap(UserGroup that)
	{
		// Names match ignoring case, the same rule UserGroupList.find uses; the user lists are not
		// compared.
		if (name.equalsIgnoreCase(that.name))
			return "Two user groups have the same name '"+name+"'";
		return null;
	}

	/** method returning a string representation of this object */
	@Override
	public final String toString()
	{
		return "[UserGroup:name='"+name+"']";
	}
}
