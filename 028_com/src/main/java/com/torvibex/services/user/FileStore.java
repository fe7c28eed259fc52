/*
 * Keeps users and groups in two hierarchical files read and written through DataKeyStore. The
 * users file holds a USERS node of USER entries with NAME, DISPLAYNAME, PASSWORD and optional
 * PROPERTIES. The groups file holds a GROUPS node of GROUP entries with NAME, DISPLAYNAME and a
 * USERS list of member names. Nothing is cached: every query re-reads the relevant file, and
 * setUsersAndGroups rewrites both files whole. Each single file read or write holds the private
 * lock, and a domain selects a subdirectory with its own pair of files.
 */
package com.torvibex.services.user;

import com.torvibex.services.user.model.User;
import com.torvibex.services.user.model.UserGroup;
import com.torvibex.services.user.publics.IUser;
import com.torvibex.services.user.publics.IUserGroup;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.dataobject.datakey.DataKeyWriter;
import com.torvibex.tool.dataobject.standard.PropertiesDataObject;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

final class FileStore implements IUserStore {

	private DataKey config;
	private String subDirectory, usersFile, groupsFile;
	private Object lock;
	
	FileStore(DataKey c, File path, String domain) throws Exception {
		super();
		this.lock=new Object();
		this.config=c;
		this.subDirectory = domain;
		File dir = path;
		// With domain 'sales' and path /data, the defaults become /data/sales/users.ini and
		// /data/sales/usergroups.ini; a null domain uses the path directly.
		if(subDirectory!=null)dir=new File(path,subDirectory);
		// A configured UsersFile or GroupsFile replaces the default path, so the domain
		// subdirectory only applies to the defaults. Meta mappings are expanded in both cases.
		this.usersFile=Settings.replaceMetaMappings(
				this.config.getChildValue("UsersFile",dir.getPath()+"/users.ini"));
		this.groupsFile=Settings.replaceMetaMappings(
				this.config.getChildValue("GroupsFile",dir.getPath()+"/usergroups.ini"));
		// Listing at construction reads both files, so a read failure surfaces as a constructor
		// exception.
		Message.print("FileStore","The store contains "+this.listUsers().length+" users");
		Message.print("FileStore","The store contains "+this.listGroups().length+" groups");
	}
	
	private DataKey readDataKey(String path) throws Exception {
		// The read entries are attached under a nameless root so callers can find the top node
		// with getChild. Only the file read itself holds the lock.
		DataKey root=new DataKey("","");
		synchronized(this.lock)
		{	
			root.addChildren(DataKeyStore.readFile(path));
		}
		return root;
	}
	
	private void writeDataKey(String path,String comment,DataKey[] keys) throws Exception {
		synchronized(this.lock)
		{	
			DataKeyStore.writeFile(path,comment,keys);
		}
	}
	
	public final String[] listUserNames() throws Exception {
		DataKey dk=this.readDataKey(this.usersFile);
		ArrayList<String> names=new ArrayList<String>();
		// Names are returned in file order and are not sorted.
		DataKey users=dk.getChild("USERS");
		for(int i=0;i<users.getChildCount();i++)
		{
			DataKey user=users.getChildAt(i);
			names.add(user.getChild("NAME").getValue());
		}
		return names.toArray(new String[0]);
	}

	public final String[] listGroupNames() throws Exception {
		DataKey dk=this.readDataKey(this.groupsFile);
		ArrayList<String> names=new ArrayList<String>();
		DataKey groups=dk.getChild("GROUPS");
		for(int i=0;i<groups.getChildCount();i++)
		{
			DataKey group=groups.getChildAt(i);
			names.add(group.getChild("NAME").getValue());
		}
		return names.toArray(new String[0]);
	}

	public final IUser[] listUsers() throws Exception {
		DataKey dk=this.readDataKey(this.usersFile);
		ArrayList<IUser> users=new ArrayList<IUser>();
		DataKey dkusers=dk.getChild("USERS");
		for(int i=0;i<dkusers.getChildCount();i++)
		{
			DataKey user=dkusers.getChildAt(i);
			users.add(new FileUser(this,user));
		}
		return users.toArray(new IUser[0]);
	}

	public final IUserGroup[] listGroups() throws Exception {
		return this.loadGroups();
	}
	
	public final void setUsersAndGroups(
			User[] users, UserGroup[] groups) throws Exception
	{
		// Both trees are rebuilt entirely from the given model objects, so the previous file
		// contents are replaced, not merged.
		DataKey userRoot=new DataKey("USERS","");
		for(int i=0;i<users.length;i++)
		{
			DataKey user=userRoot.addChild(new DataKey("USER",""));
			User userData=users[i];
			user.addChild(new DataKey("NAME",userData.getName()));
			user.addChild(new DataKey("DISPLAYNAME",userData.getDisplayName()));
			user.addChild(new DataKey("PASSWORD",userData.getPassword()));
			// A PROPERTIES node is written only when the user has properties. The converted node
			// is renamed so it can be found by that name.
			if(userData.getProperties()!=null)
			{
				DataKey props=DataKeyWriter.getProperties(
						new PropertiesDataObject(userData.getProperties()));
				props.setName("PROPERTIES");
				user.addChild(props);
			}
		}
		DataKey groupRoot=new DataKey("GROUPS","");
		for(int i=0;i<groups.length;i++)
		{
			DataKey group=groupRoot.addChild(new DataKey("GROUP",""));
			UserGroup groupData=groups[i];
			group.addChild(new DataKey("NAME",groupData.getName()));
			group.addChild(new DataKey("DISPLAYNAME",groupData.getDisplayName()));
			DataKey usersDK=group.addChild(new DataKey("USERS",""));
			String[] groupUsers=groupData.getUsers().toArray(new String[0]);
			for(int j=0;j<groupUsers.length;j++)
			{
				usersDK.addChild(new DataKey("USER",groupUsers[j])); 
			}
		}
		// Users are written before groups, each under its own lock. A failure between the two
		// writes leaves the new users file beside the old groups file.
		this.writeDataKey(this.usersFile,"Users",new DataKey[]{userRoot});
		this.writeDataKey(this.groupsFile,"Usergroups",new DataKey[]{groupRoot});
	}

	public final IUser getUser(String userName) throws Exception {
		DataKey usersDK=this.readDataKey(this.usersFile);
		DataKey usersNode=usersDK.getChild("USERS");
		for(int i=0;i<usersNode.getChildCount();i++)
		{
			DataKey userDK=usersNode.getChildAt(i);
			String name=userDK.getChild("NAME").getValue();
			// Matching is case-insensitive and the first match wins. A null name never matches, so
			// it returns null after a full read.
			if(name.equalsIgnoreCase(userName))
				return new FileUser(this,userDK);
		}					
		return null;	
	}

	public final IUserGroup getGroup(String groupName) throws Exception {
		DataKey groupsDK=this.readDataKey(this.groupsFile);
		DataKey groupsNode=groupsDK.getChild("GROUPS");
		for(int i=0;i<groupsNode.getChildCount();i++)
		{
			DataKey groupDK=groupsNode.getChildAt(i);
			String name=groupDK.getChild("NAME").getValue();
			if(name.equalsIgnoreCase(groupName))
				return new FileUserGroup(this,groupDK);
		}
		return null;	
	}
	
	public final String getDefaultGroup(String userName) throws Exception {
		// Every group is loaded and asked hasUser. The default is the alphabetically first, so
		// memberships 'staff' and 'admins' give 'admins'; a user in no group gets null.
		IUserGroup[] userGroups=this.getGroupsOfUser(userName);
		if(userGroups.length==0) return null;
		String[] groupNames=new String[userGroups.length];
		for(int i=0;i<userGroups.length;i++)groupNames[i]=userGroups[i].getName();
		Arrays.sort(groupNames);
		return groupNames[0];
	}

	public final String getPassword(IUser UserData) throws Exception {
		// Only a FileUser is accepted; any other IUser throws ClassCastException.
		return ((FileUser)UserData).getPassword();
	}
			
	private IUserGroup[] loadGroups() throws Exception {
		DataKey dk=this.readDataKey(this.groupsFile);
		ArrayList<IUserGroup> groups=new ArrayList<IUserGroup>();
		DataKey dkgroups=dk.getChild("GROUPS");
		for(int i=0;i<dkgroups.getChildCount();i++)
		{
			DataKey group=dkgroups.getChildAt(i);
			groups.add(new FileUserGroup(this,group));
		}
		return groups.toArray(new IUserGroup[0]);
	}
	
	final IUserGroup[] getGroupsOfUser(String userName) throws Exception {
		ArrayList<IUserGroup> groupsOfUser=new ArrayList<IUserGroup>();
		// The groups file is re-read on each call, and membership is decided by
		// FileUserGroup.hasUser.
		for(IUserGroup g:this.loadGroups())
		{
			if(g.hasUser(userName))groupsOfUser.add(g);
		}
		return groupsOfUser.toArray(new IUserGroup[0]);
	}
	
}
