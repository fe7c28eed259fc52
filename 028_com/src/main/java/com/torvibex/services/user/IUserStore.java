package com.torvibex.services.user;

import com.torvibex.services.user.model.User;
import com.torvibex.services.user.model.UserGroup;
import com.torvibex.services.user.publics.IUser;
import com.torvibex.services.user.publics.IUserGroup;

/**
 * A user store.
 */
public interface IUserStore {
    
    /**
     * Get the user names.
     */
    String[] listUserNames()
    throws Exception;
    
    /**
     * Get the group names.
     */
    String[] listGroupNames()
    throws Exception;
    
    /**
     * Get the users.
     */
    IUser[] listUsers()
    throws Exception;
    
    /**
     * Get the groups.
     */
    IUserGroup[] listGroups()
    throws Exception;   
    
    /**
     * Register the users and groups.
     */
    void setUsersAndGroups(User[] users,UserGroup[] groups)
    throws Exception;
    
    /**
     * Get a user by name.
     */
    IUser getUser(String userName)
    throws Exception;
    
    /**
     * Get a group by name.
     */
    IUserGroup getGroup(String groupName)
    throws Exception;
    
    /**
     * Get the default group for a user.
     */
    String getDefaultGroup(String userName)
    throws Exception;
    
    /**
     * Get the password.
     */
    String getPassword(IUser user)
    throws Exception;
    
    
}
