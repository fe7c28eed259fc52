/*
 * Adapts one directory user entry to IUser. Name and display name come from the entry, and
 * password checks go to the owning store's connection. Group memberships are parsed from the
 * entry, filtered by the store's prefix and sorted.
 */
package com.torvibex.services.user;

import com.torvibex.services.user.publics.IUser;
import com.torvibex.tool.Strings;
import com.torvibex.tool.naming.ADConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

final class ADUser implements IUser
{

	private ADConnection.User directoryUser;
	private ADStore store;
	
	ADUser(ADStore store,ADConnection.User user){
		this.store=store;
		this.directoryUser=user;
	}

	public final String getName() {
		return this.directoryUser.getSAMAccountName();
	}

	public final String getDisplayName() {
		return this.directoryUser.getDisplayName();
	}

	/**
	 * Authentication is delegated to the shared connection using the SAM account name.
	 */
	public final boolean checkPassword(String password) {
		return this.store.getConnection().checkPassword(this.getName(), password);
	}

	/**
	 * The check runs against the prefix-filtered list, so a group outside the store prefix reports
	 * false.
	 */
	public final boolean isMemberOf(String group) throws Exception {
		String[] groups=this.getMemberOf(null);
		return Strings.listContains(groups, group);
	}

	public final Properties getProperties() {
		return null;
	}
	
	public final String[] getMemberOf(String filter) throws Exception {
		String[] allGroups=this.directoryUser.getMemberOf();
		// A user with no memberOf value yields an empty array, not null.
		if(allGroups==null) return new String[0];
		ArrayList<String> groups=new ArrayList<String>();
		for(String group:allGroups)
		{
			String[][] parts=ADConnection.splitPath(group);
			// The group name is taken from element [1][0] of the split path.
			String groupName=parts[1][0];
			// Both the prefix and the optional filter match case-insensitively. For example, with
			// prefix "app" and filter "AppAd", "AppAdmins" is kept but "AppUsers" is dropped.
			if(this.store.getGroupPrefix().length()>0 && !groupName.toLowerCase().startsWith(this.store.getGroupPrefix().toLowerCase()))continue;
			if(filter!=null && filter.length()>0 && !groupName.toLowerCase().startsWith(filter.toLowerCase())) continue;
			groups.add(groupName);
		}
		Collections.sort(groups);
		return groups.toArray(new String[0]);
	}
		
}
