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
 * This is a user of the server.
 */
public final class User implements I_DataObject
{
	// DATA DEFINITION PARTS:
	//---------------------------------------------------

	private static final DataPropertyDefinition nameDefinition=new DataPropertyDefinition(
		"Name","n","9",false);
	
	private static final DataPropertyDefinition passwordDefinition=new DataPropertyDefinition(
		"Password","p","9",false);

	/**
	 * Each entry here needs a matching branch in getPropertyValue and setPropertyValue, which
	 * compare by reference.
	 */
	private static final DataPropertyDefinition[] definitions=new DataPropertyDefinition[]{
		nameDefinition,passwordDefinition
	};

	// CONSTRUCTORS:
	//---------------------------------------------------

	/** default constructor */
	public User(String name,String password)
	{
		// Both setters reject null with IllegalArgumentException, so a null name fails before the
		// password is looked at.
		setName(name);
		setPassword(password);
	}

	/**
	 * constructor for deserialization
	 */
	public User(
		I_DataObjectInitializer dataInit) throws Exception
	{
		// setPropertyValue assigns without the setters' null checks, so a deserialized user may
		// hold null fields until isValid reports them.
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
		if (definition==passwordDefinition) {
			valueSetter.setString(password); return;}
		throw new PropertyNotFoundException(definition);
	}

	/** method from I_DataObject for setting a property value */
	public final void setPropertyValue(
		DataPropertyDefinition definition,I_PropertyValueGetter valueGetter)
		throws PropertyNotFoundException,InvalidPropertyValueException
	{
		if (definition==nameDefinition) {
			name=valueGetter.getString(); return;}
		if (definition==passwordDefinition) {
			password=valueGetter.getString(); return;}
		throw new PropertyNotFoundException(definition);
	}

	// PUBLIC METHODS (ACCESSORS AND MUTATORS):
	//----------------------------------------------------

	/** method returning the user name */
	public final String getName(){return name;}

	/** method setting the user name */
	public final void setName(String value)
	{
		if (value==null) throw new IllegalArgumentException(
			"User : The user name cannot be null");
		name=value;
	}
	private String name;

	/** method returning the password for this user */
	public final String getPassword(){return password;}

	/** method setting the password for this user */
	public final void setPassword(String value)
	{
		if (value==null) throw new IllegalArgumentException(
			"User : The user password cannot be null");
		password=value;
	}
	private String password;

	/** method checking the validity of the element */
	public final String isValid()
	{
		// The first failure wins. The name must be non-empty, but the password only non-null, so
		// an empty password is valid.
		if (name==null) return "The user name is null";
		if (name.length()==0) return "The user name is empty";
		if (password==null) return "The password is null for user '"+name+"'";
		return null;
	}

	/** method returning 'null' if the two elements do not overlap */
	public final String checkOverlap(User that)
	{
		// Names compare ignoring case, so 'Bob' and 'bob' count as the same user; passwords play
		// no part.
		if (name.equalsIgnoreCase(that.name))
			return "Two users have the same name '"+name+"'";
		return null;
	}

	/** method returning a string representation of this object */
	@Override
	public final String toString()
	{
		// The password is left out of the string.
		return "[User:name='"+name+"']";
	}
}
