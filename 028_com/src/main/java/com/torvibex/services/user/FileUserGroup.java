/*
 * Exposes one group record, held as a DataKey tree, through the IUserGroup interface. The name and
 * display name come from the NAME and DISPLAYNAME children. Members are the values of the USER
 * children under USERS and are re-read on every call. hasUser builds on getUsers, so both see the
 * same member list.
 */
package com.torvibex.services.user;

import com.torvibex.services.user.publics.IUserGroup;
import com.torvibex.tool.datakey.DataKey;

/**
 * An implementation of IUserGroup.
 */
final class FileUserGroup implements IUserGroup {

    ////////////////////////////////////////////////////////////////////////////
    //
    // FIELDS
    //
    ////////////////////////////////////////////////////////////////////////////    

    /**
     * The file store.
     */
    private FileStore store;
    
    /**
     * The group key.
     */
    private DataKey dataKey;

    ////////////////////////////////////////////////////////////////////////////
    //
    // PUBLICS
    //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Create the user group.
     * @param store File store
     * @param dataKey User group key.
     */
    FileUserGroup(FileStore store, DataKey dataKey){
        this.store=store;
        this.dataKey=dataKey;
    }
    
    ////////////////////////////////////////////////////////////////////////////
    //
    // IUserGroup
    //
    ////////////////////////////////////////////////////////////////////////////
    
    /* (non-Javadoc)
     * @see com.torvibex.services.user.publics.IUserGroup#getName()
     */
    @Override
    public final String getName(){
        // A group record without NAME throws here, and getDisplayName calls this first.
        return dataKey.getChild("NAME").getValue();
    }
    
    /* (non-Javadoc)
     * @see com.torvibex.services.user.publics.IUserGroup#getDisplayName()
     */
    @Override
    public final String getDisplayName(){
        final String name = getName();
        return dataKey.getChildValue("DISPLAYNAME",name);
    }
    
    /* (non-Javadoc)
     * @see com.torvibex.services.user.publics.IUserGroup#getUsers()
     */
    @Override
    public final String[] getUsers(){
        DataKey usersKey = dataKey.getChild("USERS");
        // USERS must exist, since it is dereferenced without a null check. The array has one entry
        // per USER child in the same order, so a USERS key with no USER children yields an empty
        // array.
        DataKey[] userKeys = usersKey.getChildren("USER");
        String[] users = new String[userKeys.length];
        for (int i=0;i<users.length;i++){
            users[i]=userKeys[i].getValue();
        }
        return users;
        
    }
    
    /* (non-Javadoc)
     * @see com.torvibex.services.user.publics.IUserGroup
     */
    @Override
    public final boolean hasUser(final String userName){
        final String[] users = getUsers();
        for (String user : users) {
            // Comparison ignores case, so "Bob" matches a stored "bob". A null userName never
            // matches and gives false, as does a group with no users.
            if (user.equalsIgnoreCase(userName)){
                return true;
            }
        }
        return false;
    }


    
}
