/*
 * Read-only user store backed by an Active Directory connection looked up by the directory name in
 * the configuration. It lists and finds users and groups by SAM account name and wraps each
 * directory entry in an ADUser or ADUserGroup. Those wrappers call back through getConnection and
 * getGroupPrefix. An optional group-name prefix limits which groups are listed. Attempts to write
 * users and groups are only logged, and no password is returned.
 */
package com.torvibex.services.user;

import com.torvibex.services.user.model.User;
import com.torvibex.services.user.model.UserGroup;
import com.torvibex.services.user.publics.IUser;
import com.torvibex.services.user.publics.IUserGroup;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.naming.ADConnection;
import com.torvibex.tool.naming.ADManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

final class ADStore implements IUserStore {

	/**
	 * An empty groupPrefix turns group filtering off, so every group is listed.
	 */
	private String directoryName, groupPrefix;
	private ADConnection connection;
	private DataKey config;
	
	/**
	 * Any non-null domain is rejected, and a missing or empty ActiveDirectoryName raises a
	 * RuntimeException before any connection is requested, so the config must carry that child.
	 */
	ADStore(DataKey config,String domain) throws Exception {
		super();
		if(domain!=null)throw new IllegalArgumentException("ADStore : The active-directory store does not support domains");
		this.config=config;
		this.directoryName=config.getChildValue("ActiveDirectoryName", "");
		if(this.directoryName.length()==0)throw new RuntimeException("ADStore : Missing property 'ActiveDirectoryName'");
		this.groupPrefix=config.getChildValue("ActiveDirectoryGroupPrefix", "");
		Message.print("ADStore", "Creating Active Directory store '"+this.directoryName+"'");
		this.connection=ADManager.getInstance(this.directoryName);
		Message.print("ADStore","The group-name prefix is '"+this.groupPrefix+"'");
	}
	
	final String getGroupPrefix()
	{
		return this.groupPrefix;
	}

	final ADConnection getConnection()
	{
		return this.connection;
	}
	
	/**
	 * Every user's account name is returned in sorted order; no prefix applies to users.
	 */
	public final String[] listUserNames() throws Exception {
		ADConnection.User[] users=this.connection.listUsers(false);
		String[] result=new String[users.length];
		for(int i=0;i<users.length;i++)result[i]=users[i].getSAMAccountName();
		Arrays.sort(result);
		return result;
	}

	public final String[] listGroupNames() throws Exception {
		ADConnection.Group[] groups=this.connection.listGroups(false);
		ArrayList<String> names=new ArrayList<String>();
		for(int i=0;i<groups.length;i++)
		{
			String samAccountName=groups[i].getSAMAccountName();
			// This prefix test is case-sensitive: with prefix "App", "AppAdmins" is kept while
			// "appusers" and "Staff" are skipped.
			if(this.groupPrefix.length()>0 && !samAccountName.startsWith(this.groupPrefix)) continue;
			names.add(samAccountName);
		}
		Collections.sort(names);
		String[] result=names.toArray(new String[0]);
		return result;
	}

	public final IUser[] listUsers() throws Exception {
		ADConnection.User[] users=this.connection.listUsers(true);
		IUser[] result=new IUser[users.length];
		for(int i=0;i<users.length;i++)result[i]=new ADUser(this,users[i]);
		return result;
	}

	/**
	 * The same prefix filter as listGroupNames applies, but the wrappers stay in the order the
	 * directory returned them.
	 */
	public final IUserGroup[] listGroups() throws Exception {
		ADConnection.Group[] groups=this.connection.listGroups(false);
		ArrayList<IUserGroup> names=new ArrayList<IUserGroup>();
		for(int i=0;i<groups.length;i++)
		{
			String samAccountName=groups[i].getSAMAccountName();
			if(this.groupPrefix.length()>0 && !samAccountName.startsWith(this.groupPrefix)) continue;
			names.add(new ADUserGroup(this,groups[i]));
		}
		return names.toArray(new IUserGroup[0]);
	}

	/**
	 * Both arguments are ignored and no exception is thrown, so callers get no failure signal
	 * beyond the logged warning.
	 */
	public final void setUsersAndGroups(
			User[] users, UserGroup[] groups) throws Exception {
		Message.printWarning("ADStore","Setting user information is not allowed for Active Directory");
		return;
	}

	/**
	 * Null or empty names return null without querying the directory; when several accounts match,
	 * only the first is wrapped.
	 */
	public final IUser getUser(String userName) throws Exception {
		if(userName==null) return null;
		if(userName.length()==0)return null;
		ADConnection.User[] users=this.connection.findUsersSAMAccount(userName, true);
		if(users.length==0) return null;
		return new ADUser(this,users[0]);
	}

	public final IUserGroup getGroup(String groupName) throws Exception {
		if(groupName==null) return null;
		if(groupName.length()==0)return null;
		ADConnection.Group[] groups=this.connection.findGroupsSAMAccount(groupName,true);
		if(groups.length==0) return null;
		return new ADUserGroup(this,groups[0]);
	}
	
	/**
	 * The cast holds because getUser only builds ADUser. getMemberOf returns sorted,
	 * prefix-filtered names, so the default is the alphabetically first matching group, or null if
	 * there is none.
	 */
	public final String getDefaultGroup(String userName) throws Exception {
		ADUser user=(ADUser) this.getUser(userName);
		if(user==null) return null;
		String[] groups=user.getMemberOf(null);
		if(groups.length==0)return null;
		return groups[0];
	}

	public final String getPassword(IUser user) throws Exception {
		return null;
	}
		
}
