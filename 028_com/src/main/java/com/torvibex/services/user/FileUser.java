/*
 * Exposes one user record, held as a DataKey tree inside a FileStore, through the IUser interface.
 * Name, display name, password and properties are read from the NAME, DISPLAYNAME, PASSWORD and
 * PROPERTIES children on every call, so nothing is cached here. Group membership is not kept on
 * the user record. getMemberOf asks the FileStore for the groups of this user's name, and
 * isMemberOf scans that result.
 */
package com.torvibex.services.user;

import com.torvibex.services.user.publics.IUser;
import com.torvibex.services.user.publics.IUserGroup;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.dataobject.datakey.DataKeyReader;
import com.torvibex.tool.dataobject.standard.PropertiesDataObject;
import com.torvibex.tool.message.Message;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Properties;

/**
 * An implementation of IUser.
 */
final class FileUser implements IUser {
    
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
     * The user key.
     */
    private DataKey dataKey;
    
    ////////////////////////////////////////////////////////////////////////////
    //
    // PUBLICS
    //
    ////////////////////////////////////////////////////////////////////////////    
    
    /**
     * Create the user.
     * @param fileStore User store.
     * @param dataKey User key.
     */
    FileUser(FileStore fileStore, DataKey dataKey){
        this.store=fileStore;
        this.dataKey=dataKey;
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // IUser
    //
    ////////////////////////////////////////////////////////////////////////////

    /* (non-Javadoc)
     * @see com.torvibex.services.user.publics.IUser#getName()
     */
    @Override
    public final String getName(){
        // getChild can return null, as getProperties checks for it, so a record without a NAME
        // child throws a NullPointerException here. Every method that calls getName inherits that.
        return dataKey.getChild("NAME").getValue();
    }
    
    /* (non-Javadoc)
     * @see com.torvibex.services.user.publics.IUser#getDisplayName()
     */
    @Override
    public final String getDisplayName(){
        final String name = getName();
        // NAME is read first and handed to getChildValue as its second argument, so a record
        // lacking NAME fails even when it has a DISPLAYNAME.
        return dataKey.getChildValue("DISPLAYNAME",name);
    }   
    
    /* (non-Javadoc)
     * @see com.torvibex.services.user.publics.IUser#checkPassword(java.lang.String)
     */
    @Override
    public final boolean checkPassword(final String passwordToCheck){
        // The stored password is read before the argument is checked, so a record without PASSWORD
        // throws even for a null argument.
        final String passwordOfuser = dataKey.getChild("PASSWORD").getValue();
        if (passwordToCheck==null){
            return false;
        }
        // Both sides are encoded as UTF-8 and compared with MessageDigest.isEqual, which checks
        // the whole arrays rather than stopping at the first differing byte.
        return MessageDigest.isEqual(
                passwordOfuser.getBytes(StandardCharsets.UTF_8),
                passwordToCheck.getBytes(StandardCharsets.UTF_8));
    } 
    
    /**
     * Get the password.
     */
    final String getPassword(){
        return dataKey.getChild("PASSWORD").getValue();
    }
    
    /* (non-Javadoc)
     * @see com.torvibex.services.user.publics.IUser#isMemberOf(java.lang.String)
     */
    @Override
    public final boolean isMemberOf(final String userGroup)
    throws Exception {
        final String[] children = getMemberOf(null);
        for (String child : children) {
            // Matching ignores case, so asking for "admins" matches a group named "Admins". A null
            // userGroup never matches and yields false.
            if (child.equalsIgnoreCase(userGroup)){
                return true;
            }
        }
        return false;
    }
    
    /* (non-Javadoc)
     * @see com.torvibex.services.user.publics.IUser#getMemberOf(java.lang.String)
     */
    @Override
    public final String[] getMemberOf(final String domainName)
    throws Exception {
        // The result keeps the store's order, with one name per group returned for this user's
        // name.
        final IUserGroup[] groups = store.getGroupsOfUser(getName());
        final String[] groupNames = new String[groups.length];
        for (int i=0;i<groups.length;i++){
            groupNames[i] = groups[i].getName();
        }
        return groupNames;
    }
    
    /* (non-Javadoc)
     * @see com.torvibex.services.user.publics.IUser#getProperties()
     */
    @Override
    public final Properties getProperties(){
        try{
            DataKey propertiesKey = dataKey.getChild("PROPERTIES");
            // A user without a PROPERTIES child gets null, not an empty Properties, and callers
            // must allow for that.
            if (propertiesKey==null){
                return null;
            }
            PropertiesDataObject dataObject = (PropertiesDataObject)DataKeyReader.create(propertiesKey,PropertiesDataObject.class.getCanonicalName());
            return dataObject.getProperties();
        }
        catch (Exception e){
            // Conversion or cast errors are logged with the user name and reported as null, the
            // same result as a missing PROPERTIES child, so callers cannot tell the two apart.
            Message.printError("FileUser",e,"Error parsing user properties for user '"+getName()+"'.");
            return null;
        }
    }
}
