package com.torvibex.orbitx.server.config;

import com.torvibex.tool.Types;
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
 * This is a list of users for the server.
 */
public final class UserList implements I_DataObject
{
	// DATA DEFINITION PARTS:
	//---------------------------------------------------

	private static final DataPropertyDefinition userDefinition=new DataPropertyDefinition(
		"User","u",User.class.getName(),true);

	private static final DataPropertyDefinition[] definitions=new DataPropertyDefinition[]{
		userDefinition
	};

	// CONSTRUCTORS:
	//---------------------------------------------------

	/** default constructor */
	public UserList()
	{
		// Deserialized lists get their ArrayList from setPropertyValue instead.
		users=new ArrayList<User>();
	}

	/**
	 * constructor for deserialization
	 */
	public UserList(
		I_DataObjectInitializer dataInit) throws Exception
	{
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
		if (definition==userDefinition) {
			// toArray copies the current users, and it reads them without taking the list lock.
			valueSetter.setObjects(users.toArray()); return;}
		throw new PropertyNotFoundException(definition);
	}

	/** method from I_DataObject for setting a property value */
	public final void setPropertyValue(
		DataPropertyDefinition definition,I_PropertyValueGetter valueGetter)
		throws PropertyNotFoundException,InvalidPropertyValueException
	{
		if (definition==userDefinition) {
			// This replaces the list object itself, which is also the object every synchronized
			// block here locks on.
			users=Types.getTypedList(
				valueGetter.getObjects(),new User[0]); return;}
		throw new PropertyNotFoundException(definition);
	}

	// INTERNAL USE:
	//---------------------------------------------------
	
	// the list of users
	private ArrayList<User> users;
	
	// returns the index of a user in 'users'
	private int indexOfUser(String name)
	{
		// Callers must hold the lock on users. Names compare ignoring case, and a null name
		// matches nothing, giving -1.
		for (int i=0;i<users.size();i++)
			if (users.get(i).getName().equalsIgnoreCase(name)) return i;
		return -1;
	}

	// PUBLIC METHODS:
	//---------------------------------------------------

	/** method used for adding a user to the list */
	public final void add(User value)
	{
		if (value==null) return;
		synchronized (users)
		{
			int index;
			// A user whose name matches an existing one, ignoring case, replaces it in the same
			// position. This keeps user names unique within this list.
			if ((index=indexOfUser(value.getName()))<0) users.add(value);
			else users.set(index,value);
		}
	}

	/** method used for removing a user from the list */
	public final void remove(User value)
	{
		if (value==null) return;
		synchronized (users)
		{
			// This removes by equals, which User does not override. Only the same instance is
			// removed, not another user with the same name.
			users.remove(value);
		}
	}

	/** method used for adding a set of users to the list */
	public final void addAll(User[] values)
	{
		// Each user is added under its own lock, so other threads may see a partial set. Null
		// entries are skipped by add.
		for (int i=0;i<values.length;i++) add(values[i]);
	}

	/** method used for removing all users from the list */
	public final void clear()
	{
		synchronized (users)
		{
			users.clear();
		}
	}

	/** method returning an array of users declared in this list */
	public final User[] list()
	{
		synchronized (users)
		{
			// The returned array is a copy, so callers can iterate it without holding the lock.
			return users.toArray(new User[0]);
		}
	}

	/**
	 * method returning a user by specifying its name
	 * @return null if the user was not found.
	 */
	public final User find(String name)
	{
		synchronized (users)
		{
			int index;
			return (index=indexOfUser(name))<0 ? null : users.get(index);
		}
	}
	
	/** method returning if this UserList has no user */
	public final boolean isEmpty()
	{
		synchronized (users)
		{
			return users.size()==0;
		}
	}
	
	/** method returning 'null' if this list is valid for beeing serialised */
	public final String isValid()
	{
		String errors=null;
		synchronized (users)
		{
			
			// check all contained users id they are valid
			for (int i=0;i<users.size();i++)
			{
				// Each user is checked first, and the first invalid one's message is returned.
				if ((errors=users.get(i).isValid())!=null) return errors;
			}
			
			// check that there are no two users with the same name
			User user,user2;
			// Each pair of users is compared once, with j < i. For 4 users that is 6 checks.
			for (int i=1;i<users.size();i++)
			{
				user=users.get(i);
				for (int j=0;j<i;j++)
				{
					user2=users.get(j);
					if ((errors=user2.checkOverlap(user))!=null) return errors;
				}
			}
	
			// list seems to be valid
			return null;
		}
	}
	
	/** method returning a string representation of this object */
	@Override
	public final String toString()
	{
		synchronized (users)
		{
			return "[UserList:usercount="+users.size()+"]";
		}
	}
}
