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
 * This is a server configuration part which holds a login to use for
 * remote orbitX servers.
 */
public final class RemoteServerLogin implements I_DataObject
{
	// DATA DEFINITION PARTS:
	//---------------------------------------------------

	private static final DataPropertyDefinition typeDefinition=new DataPropertyDefinition(
		"Type","t","9",false);

	private static final DataPropertyDefinition locationDefinition=new DataPropertyDefinition(
		"Location","l","9",false);
	
	private static final DataPropertyDefinition locationUserNameDefinition=new DataPropertyDefinition(
		"LocationUserName","lu","9",false);
	
	private static final DataPropertyDefinition userNameDefinition=new DataPropertyDefinition(
		"UserName","u","9",false);
	
	private static final DataPropertyDefinition passwordDefinition=new DataPropertyDefinition(
		"PassWord","p","9",false);

	private static final DataPropertyDefinition groupNameDefinition=new DataPropertyDefinition(
		"GroupName","g","9",false);

	/**
	 * getPropertyDefinitions hands out this array, and both property methods compare against these
	 * same instances with ==. Every entry therefore needs a branch in getPropertyValue and in
	 * setPropertyValue, or it raises PropertyNotFoundException.
	 */
	private static final DataPropertyDefinition[] definitions=new DataPropertyDefinition[]{
		typeDefinition,locationDefinition,locationUserNameDefinition,
		userNameDefinition,passwordDefinition,groupNameDefinition
	};

	// CONSTRUCTORS:
	//---------------------------------------------------

	/** default constructor */
	public RemoteServerLogin (
		String type,String location,String locationUserName,String userName,
		String password,String groupName)
	{
		// Every setter except setLocationUserName rejects null. A null argument other than
		// locationUserName throws IllegalArgumentException, and the fields after it stay unset.
		setType(type);
		setLocation(location);
		setLocationUserName(locationUserName);
		setUserName(userName);
		setPassword(password);
		setGroupName(groupName);
	}

	/** constructor for deserialization */
	public RemoteServerLogin(
		I_DataObjectInitializer dataInit) throws Exception
	{
		// The initializer fills the fields through setPropertyValue, which assigns them directly
		// without the null checks of the public setters. On this path isValid is where null values
		// get reported.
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
		// Definitions are matched by reference, not by name, so only the static instances declared
		// above are recognised.
		if (definition==typeDefinition) {
			valueSetter.setString(type); return;}
		if (definition==locationDefinition) {
			valueSetter.setString(location); return;}
		if (definition==locationUserNameDefinition) {
			valueSetter.setString(locationUserName); return;}
		if (definition==userNameDefinition) {
			valueSetter.setString(userName); return;}
		if (definition==passwordDefinition) {
			valueSetter.setString(password); return;}
		if (definition==groupNameDefinition) {
			valueSetter.setString(groupName); return;}
		throw new PropertyNotFoundException(definition);
	}

	/** method from I_DataObject for setting a property value */
	public final void setPropertyValue(
		DataPropertyDefinition definition,I_PropertyValueGetter valueGetter)
		throws PropertyNotFoundException,InvalidPropertyValueException
	{
		if (definition==typeDefinition) {
			type=valueGetter.getString(); return;}
		if (definition==locationDefinition) {
			location=valueGetter.getString(); return;}
		if (definition==locationUserNameDefinition) {
			locationUserName=valueGetter.getString(); return;}
		if (definition==userNameDefinition) {
			userName=valueGetter.getString(); return;}
		if (definition==passwordDefinition) {
			password=valueGetter.getString(); return;}
		if (definition==groupNameDefinition) {
			groupName=valueGetter.getString(); return;}
		throw new PropertyNotFoundException(definition);
	}

	// PUBLIC METHODS (ACCESSORS AND MUTATORS):
	//----------------------------------------------------

	/** method returning the remote server type */
	public final String getType(){return type;}

	/** method setting the remote server type */
	public final void setType(String value)
	{
		if (value==null) throw new IllegalArgumentException(
			"RemoteServerLogin : The type cannot be null");
		type=value;
	}
	private String type;

	/** method returning the remote server location */
	public final String getLocation(){return location;}

	/** method setting the remote server location */
	public final void setLocation(String value)
	{
		if (value==null) throw new IllegalArgumentException(
			"RemoteServerLogin : The location cannot be null");
		location=value;
	}
	private String location;

	/** method returning the user name needed to login at the remote server */
	public final String getLocationUserName(){return locationUserName;}

	/** method setting the user name needed to login at remote server */
	public final void setLocationUserName(String value){locationUserName=value;}

	/**
	 * Unlike the other fields, this one may be null, and isValid does not check it.
	 */
	private String locationUserName;
	
	/** method returning the user name for this login */
	public final String getUserName(){return userName;}

	/** method setting the user name for this login */
	public final void setUserName(String value)
	{
		if (value==null) throw new IllegalArgumentException(
			"RemoteServerLogin : The user name cannot be null");
		userName=value;
	}
	private String userName;

	/** method returning the password for this login */
	public final String getPassword(){return password;}

	/** method setting the password for this login */
	public final void setPassword(String value)
	{
		if (value==null) throw new IllegalArgumentException(
			"RemoteServerLogin : The user password cannot be null");
		password=value;
	}
	private String password;

	/** method returning the name of the server user group this login belongs to */
	public final String getGroupName(){return groupName;}

	/** method setting the name of the server user group this login belongs to */
	public final void setGroupName(String value)
	{
		if (value==null) throw new IllegalArgumentException(
			"RemoteServerLogin : The user-group name cannot be null");
		groupName=value;
	}
	private String groupName;

	/** method checking the validity of the element */
	public final String isValid()
	{
		// Checks run in this order and the first failure is returned; null means valid. Type,
		// location and user name must be non-empty. The password only has to be non-null, so an
		// empty password passes. Location user name and group name are not checked.
		if (type==null) return "The type is null";
		if (type.length()==0) return "The type is empty";
		if (location==null) return "The location is null";
		if (location.length()==0) return "The location is empty";
		if (userName==null) return "The user name is null";
		if (userName.length()==0) return "The user name is empty";
		if (password==null) return "The password is null for user '"+userName+"'";
		return null;
	}

	/** method returning 'null' if the two elements do not overlap */
	public final String checkOverlap(RemoteServerLogin that)
	{
		// Always null, so any number of logins, even identical ones, may sit together in one list.
		return null; // no overlaps for this one...
	}

	/** method returning a string representation of this object */
	@Override
	public final String toString()
	{
		// Only type and location are printed; the user names and the password are left out of the
		// string.
		return "[RemoteServerLogin:type='"+type+"',location='"+location+"']";
	}
}
