/*
 * Represents one directory group for IUserGroup, with the SAM account name as its name and the
 * directory name as its display name. Membership is not read from the group. It is worked out from
 * the users' side through the store and each user's filtered member-of list.
 */
package com.torvibex.services.user;

import com.torvibex.services.user.publics.IUser;
import com.torvibex.services.user.publics.IUserGroup;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.naming.ADConnection;

import java.util.ArrayList;

final class ADUserGroup implements IUserGroup{

	private ADConnection.Group directoryGroup;
	private ADStore store;

	ADUserGroup(ADStore store,ADConnection.Group group) {
		this.store=store;
		this.directoryGroup=group;
	}
	
	public final String getName() {
		return this.directoryGroup.getSAMAccountName();
	}

	public final String getDisplayName() {
		return this.directoryGroup.getName();
	}

	public final String[] getUsers() {
		ArrayList<String> users=new ArrayList<String>();
		try{
			// Every user in the store is fetched and checked, so the cost grows with the user
			// count. A failure is logged and the names gathered so far are still returned.
			for(IUser user:this.store.listUsers())
			{
				String[] groups=user.getMemberOf(null);
				if(!Strings.listContains(groups, this.getName()))continue;
				users.add(user.getName());
			}
		}catch(Exception e)
		{
			Message.printError("ADUserGroup",e,"Error while checking users");
		}
		return users.toArray(new String[0]);
	}
	
	public final boolean hasUser(String user) {
		try{
			ADUser u=(ADUser)this.store.getUser(user);
			// An unknown user and any lookup failure both answer false.
			if(u==null) return false;
			String[] groups=u.getMemberOf(null);
			return Strings.listContains(groups, this.getName());
		}catch(Exception e)
		{
			Message.print("ADUserGroup","Error while checking user '"+user+"'");
			return false;
		}
	}
	
}
