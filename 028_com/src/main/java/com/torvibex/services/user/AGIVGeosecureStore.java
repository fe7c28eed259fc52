/*
 * Keeps an in-memory cache of token-based users instead of a persistent list. A user object is
 * created the first time a name carrying the 'AGIVGeosecure/' prefix is requested, and it is
 * reused until its token expires. Name and group listings are always empty and writes are refused
 * with a warning, so getUser and listUsers are the working entry points. The users list is the
 * shared state, and every access to it is synchronized on the list itself. AGIVGeosecureUser reads
 * the scope prefix to filter its scopes.
 */
package com.torvibex.services.user;

import com.torvibex.services.user.model.User;
import com.torvibex.services.user.model.UserGroup;
import com.torvibex.services.user.publics.IUser;
import com.torvibex.services.user.publics.IUserGroup;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

final class AGIVGeosecureStore implements IUserStore{

	private DataKey config;
	private String scopePrefix;
	private ArrayList<AGIVGeosecureUser> users;
	
	AGIVGeosecureStore(DataKey c,String domain) throws Exception {
		super();
		if(domain!=null) throw new IllegalArgumentException("AGIVGeosecureStore : The agiv geosecure user store does not support domains");
		this.config = c;
		Message.print("AGIVGeosecureStore", "Creating AGIV Geosecure user store");
		// An empty prefix, the default, lets every scope count as a group.
		this.scopePrefix = this.config.getChildValue("ScopeGroupNamePrefix","");
		Message.print("AGIVGeosecureStore", "The scope prefix for user-groups is '"+this.scopePrefix+"'");
		this.users = new ArrayList<AGIVGeosecureUser>();
	}
	
	final String getScopePrefix() {
		return this.scopePrefix;
	}
	
	public final String[] listUserNames() throws Exception {
		return new String[0];
	}

	public final String[] listGroupNames() throws Exception {
		return new String[0];
	}

	public final IUser[] listUsers() throws Exception {
		synchronized(this.users)
		{
			// Returns a snapshot of the cached users, which may still hold expired ones because
			// pruning happens only in getUser.
			return this.users.toArray(new IUser[0]);
		}
	}

	public final IUserGroup[] listGroups() throws Exception {
		return new IUserGroup[0];
	}

	public final void setUsersAndGroups(User[] UserData, UserGroup[] UserGroupData) throws Exception {
		Message.printWarning("AGIVGeosecureStore", "Setting user information is not possible for AGIV Geosecure");
		return;
	}

	public final IUser getUser(String userName) throws Exception {
		if(userName==null) return null;
		if(userName.length()==0)return null;
		// Names without this exact, case-sensitive prefix are never cached or created.
		if(!userName.startsWith("AGIVGeosecure/")) return null;
		synchronized(this.users)
		{
			// remove the expired users
			for(int i=this.users.size()-1;i>=0;i--)
			{
				AGIVGeosecureUser user=this.users.get(i);
				if(!user.isExpired()) continue;
				// The loop walks from the end, so removing by index leaves the positions still to
				// visit unchanged.
				this.users.remove(i);
			}
			// look for a user that matches the request and return that one if it can be found
			for(AGIVGeosecureUser user:this.users)
			{
				// Names match case-insensitively here, although the prefix check above is
				// case-sensitive.
				if(user.getName().equalsIgnoreCase(userName)) return user;
			}
			// No match creates an unverified user. It is only checked when checkPassword is later
			// called, and until then isExpired reports false, so it stays cached.
			AGIVGeosecureUser user=new AGIVGeosecureUser(this,userName);
			this.users.add(user);
			return user;
		}
	}

	public final IUserGroup getGroup(String groupName) throws Exception {
		return null;
	}
	
	public final String getDefaultGroup(String userName) throws Exception {
		// getUser creates users on demand, so this call can add a cache entry. The default is the
		// alphabetically first matching scope.
		IUser user=this.getUser(userName);
		if(user==null) return null;
		String[] groups=user.getMemberOf(null);
		if(groups.length==0)return null;
		return groups[0];
	}

	public final String getPassword(IUser UserData) throws Exception {
		return null;
	}
		
}
