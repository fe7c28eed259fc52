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
 * This is a list of user groups for the server.
 */
public final class UserGroupList implements I_DataObject
{
	// DATA DEFINITION PARTS:
	//---------------------------------------------------

	private static final DataPropertyDefinition groupDefinition=new DataPropertyDefinition(
		"UserGroup","g",UserGroup.class.getName(),true);

	/**
	 * This single property is read and written as an array through setObjects and getObjects.
	 */
	private static final DataPropertyDefinition[] definitions=new DataPropertyDefinition[]{
		groupDefinition
	};

	// CONSTRUCTORS:
	//---------------------------------------------------

	/** default constructor */
	public UserGroupList()
	{
		// Deserialized lists get their ArrayList from setPropertyValue instead.
		groups=new ArrayList<UserGroup>();
	}

	/**
	 * constructor for deserialization
	 */
	public UserGroupList(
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
		if (definition==groupDefinition) {
			// toArray copies the current groups, and it reads them without taking the list lock.
			valueSetter.setObjects(groups.toArray()); return;}
		throw new PropertyNotFoundException(definition);
	}

	/** method from I_DataObject for setting a property value */
	public final void setPropertyValue(
		DataPropertyDefinition definition,I_PropertyValueGetter valueGetter)
		throws PropertyNotFoundException,InvalidPropertyValueException
	{
		if (definition==groupDefinition) {
			// This replaces the list object itself, which is also the object every synchronized
			// block here locks on.
			groups=Types.getTypedList(
				valueGetter.getObjects(),new UserGroup[0]); return;}
		throw new PropertyNotFoundException(definition);
	}

	// INTERNAL USE:
	//---------------------------------------------------
	
	// the list of usergroups
	private ArrayList<UserGroup> groups;
	
	// returns the index of a usergroup in 'groups'
	private int indexOfGroup(String name)
	{
		// Callers must hold the lock on groups. Names compare ignoring case, and a null name
		// matches nothing, giving -1.
		for (int i=0;i<groups.size();i++)
			if (groups.get(i).getName().equalsIgnoreCase(name)) return i;
		return -1;
	}

	// PUBLIC METHODS:
	//---------------------------------------------------

	/** method used for adding a usergroup to the list */
	public final void add(UserGroup value)
	{
		if (value==null) return;
		synchronized (groups)
		{
			int index;
			// A group whose name matches an existing one, ignoring case, replaces it in the same
			// position. This keeps group names unique.
			if ((index=indexOfGroup(value.getName()))<0) groups.add(value);
			else groups.set(index,value);
		}
	}

	/** method used for removing a usergroup from the list */
	public final void remove(UserGroup value)
	{
		if (value==null) return;
		synchronized (groups)
		{
			// This removes by equals, which UserGroup does not override. Only the same instance is
			// removed, not another group with the same name.
			groups.remove(value);
		}
	}

	/** method used for adding a set of usergroups to the list */
	public final void addAll(UserGroup[] values)
	{
		// Each group is added under its own lock, so other threads may see a partial set. Null
		// entries are skipped by add.
		for (int i=0;i<values.length;i++) add(values[i]);
	}

	/** method used for removing all usergroups from the list */
	public final void clear()
	{
		synchronized (groups)
		{
			groups.clear();
		}
	}


	/** method returning an array of usergroups declared in this list */
	public final UserGroup[] list()
	{
		synchronized (groups)
		{
			// The returned array is a copy, so callers can iterate it without holding the lock.
			return groups.toArray(new UserGroup[0]);
		}
	}

	/** method returning an array of users declared in this usergroup list */
	public final User[] listUsers()
	{
		// make a list of all users
		ArrayList<User> users=new ArrayList<User>();
		// This works on a snapshot from list(), so the groups lock is not held while the user
		// lists are read. Users are collected in group order, and duplicates across groups are
		// kept.
		UserGroup[] groupList=list();
		UserList userList;
		User[] userListArray;
		for (int i=0;i<groupList.length;i++)
		{
			if ((userList=groupList[i].getUserList())!=null)
			{
				userListArray=userList.list();
				for (int j=0;j<userListArray.length;j++)
				{
					users.add(userListArray[j]);
				}
			}
		}
		
		// return the list as an array
		return users.toArray(new User[0]);
	}

	/**
	 * method returning a usergroup by specifying its name
	 * @return null if the group was not found.
	 */
	public final UserGroup find(String name)
	{
		synchronized (groups)
		{
			int index;
			return (index=indexOfGroup(name))<0 ? null : groups.get(index);
		}
	}
	
	/** method returning the user group a user belongs to */
	public final UserGroup findGroupOfUser(String userName)
	{
		synchronized (groups)
		{
			// search for usergroup having this as a user
			UserGroup userGroup;
			User user;
			for (int i=0;i<groups.size();i++)
			{
				userGroup=groups.get(i);
				// This takes each user list's lock while holding the groups lock. The first group
				// in list order that contains the name, ignoring case, is returned.
				if ((user=userGroup.getUserList().find(userName))!=null) return userGroup;
			}
	
			// no user with such name.
			return null;
		}
	}

	/** method returning if a user is in this group list */
	public final boolean hasUser(String userName)
	{
		if (findGroupOfUser(userName)!=null) return true;
		return false;
	}

	/** method returning if this UserGroupList has no usergroup */
	public final boolean isEmpty()
	{
		synchronized (groups)
		{
			return groups.size()==0;
		}
	}
	
	/** method returning 'null' if this list is valid for beeing serialised */
	public final String isValid()
	{
		String errors=null;
		synchronized (groups)
		{
			
			// check all contained groups id they are valid
			for (int i=0;i<groups.size();i++)
			{
				if ((errors=groups.get(i).isValid())!=null) return errors;
			}
			
			// check that there are no two usergroups with the same name
			UserGroup group,group2;
			// Each pair of groups is compared once, with j < i. For n groups that is n(n-1)/2
			// checks, for example 3 checks for 3 groups.
			for (int i=1;i<groups.size();i++)
			{
				group=groups.get(i);
				for (int j=0;j<i;j++)
				{
					group2=groups.get(j);
					if ((errors=group2.checkOverlap(group))!=null) return errors;
				}
			}
		}
		
		
		// check that there are no two users with the same name
		// on every user group
		User[] userList=listUsers();
		// User names must be unique across all groups, not only within one. Group A holding 'bob'
		// and group B holding 'Bob' fail with "Two users have the same name 'Bob'". This runs
		// after the groups lock is released.
		User user,user2;
		boolean userNameExists;
		for (int i=1;i<userList.length;i++)
		{
			user=userList[i];
			userNameExists=false;
			for (int j=0;j<i;j++)
			{
				user2=userList[j];
				if (user2.getName().equalsIgnoreCase(user.getName()))
				{
					errors="Two users have the same name '"+user.getName()+"'";
					userNameExists=true;
					break;
				}
			}
			if (userNameExists) return errors;
		}

		// list seems to be valid
		return null;
	}
	
	/** method returning a string representation of this object */
	@Override
	public final String toString()
	{
		synchronized (groups)
		{
			return "[UserGroupList:usergroupcount="+groups.size()+"]";
		}
	}
}
