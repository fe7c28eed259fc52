/*
 * Serves one user domain by combining a file store, which always exists, with an optional second
 * store chosen by the StoreType configuration. The constructor builds both from the parent
 * UserService's declaration and data path, so that service must be loaded first. Single-item
 * lookups ask the second store first and fall back to the file store when it returns null. Name
 * listings and the administration path use the file store only. Administrator checks combine the
 * configured administrators group name with the membership reported by the user found through that
 * lookup.
 */
package com.torvibex.services.user;

import com.torvibex.services.user.publics.IUser;
import com.torvibex.services.user.publics.IUserGroup;
import com.torvibex.services.user.publics.IUserService;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.ServiceDataPath;
import com.torvibex.tool.network.ServiceDeclaration;

import java.io.File;

/**
 * A domain for the user service.
 */
final class UserDomainService implements IUserService {

    ////////////////////////////////////////////////////////////////////////////
    //
    // FIELDS
    //
    ////////////////////////////////////////////////////////////////////////////    

    /**
     * The user service.
     */
    private UserService userService;
    
    /**
     * The domain name.
     */
    private String domainName;
    
    /**
     * The domain store.
     */
    private IUserStore store;
    
    /**
     * The additional store, queried before the file store.
     */
    private IUserStore fallbackStore;
    
    ////////////////////////////////////////////////////////////////////////////
    //
    // INTERNAL
    //
    ////////////////////////////////////////////////////////////////////////////    
    
    /**
     * Create the domain service.
     * @param userService User service.
     * @param domainName Domain name.
     */
    UserDomainService(UserService userService, final String domainName)
    throws Exception {
        this.userService=userService;
        this.domainName=domainName;
        
        // Get the default configuration
        final ServiceDeclaration declaration = this.userService.getDeclaration();
        final ServiceDataPath dataPath = this.userService.getDataPath();
        
        // Create the default (file) store
        Message.print("UserDomainService","Creating file user store for domain '"+domainName+"'");
        // The file store is created for every domain, including the default one where domainName
        // is null. It is rooted at the service data directory.
        this.store = new FileStore(declaration.getConfiguration(),new File(dataPath.getPath()),domainName);
        
        // Create the additional store (if configured)
        final String storeType = declaration.getConfiguration().getChildValue("StoreType","FileStore");
        // The comparison ignores case, so "filestore" adds no second store, while
        // "ActiveDirectory" adds one through createUserStore. An unknown type makes that call
        // throw, and this constructor fails with it.
        if (!storeType.equalsIgnoreCase("FileStore")){
            Message.print("UserDomainService","Adding user store type '"+storeType+"' to domain '"+domainName+"'");
            this.fallbackStore = userService.createUserStore(storeType,domainName);
        }
    }
    
    /**
     * Get the file store.
     */
    final IUserStore getStore(){
        // Only the file store is returned, so administration reads and writes bypass the second
        // store.
        return store;
    }
    
    ////////////////////////////////////////////////////////////////////////////
    //
    // IUserService
    //
    ////////////////////////////////////////////////////////////////////////////       

    /* (non-Javadoc)
     * @see com.torvibex.services.user.publics.IUserService#listUsers()
     */
    @Override
    public final String[] listUsers()
    throws Exception {
        // Names come only from the file store. Users known only to the second store are not
        // listed, although getUser can find them.
        return this.store.listUserNames();
    }
    
    /* (non-Javadoc)
     * @see com.torvibex.services.user.publics.IUserService#listGroups()
     */
    @Override
    public final String[] listGroups()
    throws Exception {
        return this.store.listGroupNames();
    }
    
    /* (non-Javadoc)
     * @see com.torvibex.services.user.publics.IUserService#getUser(java.lang.String)
     */
    @Override
    public final IUser getUser(final String userName) 
    throws Exception {
        IUser user;
        if (fallbackStore!=null){
            // A null from the second store means "not found" and passes the lookup on to the file
            // store. An exception from it is not caught, so the file store is then not tried.
            user = fallbackStore.getUser(userName);
            if (user!=null){
                return user;
            }
        }
        return store.getUser(userName);
    }
    
    /* (non-Javadoc)
     * @see com.torvibex.services.user.publics.IUserService#getGroup(java.lang.String)
     */
    @Override
    public final IUserGroup getGroup(final String groupName) 
    throws Exception {
        IUserGroup group;
        if (fallbackStore!=null){
            group = fallbackStore.getGroup(groupName);
            if (group!=null){
                return group;
            }
        }
        return store.getGroup(groupName);
    }
    
    /* (non-Javadoc)
     * @see com.torvibex.services.user.publics.IUserService#getDefaultGroup(java.lang.String)
     */
    @Override
    public final String getDefaultGroup(final String userName)
    throws Exception {
        String group;
        if (fallbackStore!=null){
            // Same order as getUser: a default group from the second store wins over the file
            // store's.
            group = fallbackStore.getDefaultGroup(userName);
            if (group!=null){
                return group;
            }
        }
        return store.getDefaultGroup(userName);
    }    
    
     /* (non-Javadoc)
      * @see com.torvibex.services.user.publics.IUserService#getAdministratorsGroup()
      */
    @Override
    public final String getAdministratorsGroup() 
    throws Exception {
        final ServiceDeclaration declaration = userService.getDeclaration();
        // Read from the configuration on each call, with "Administrators" given as the second
        // argument to getChildValue.
        final String groupName = declaration.getConfiguration().getChildValue("AdministratorsGroupName","Administrators");
        return groupName;
    }
    
    /* (non-Javadoc)
     * @see com.torvibex.services.user.publics.IUserService
     */
    @Override
    public final boolean isMemberOf(final String userName, final String userGroup)
    throws Exception {
        if (userName==null){
            return false;
        }
        if (userGroup==null){
            return false;
        }
        // The user may come from either store, so the membership test below runs that store's own
        // IUser implementation.
        IUser user = getUser(userName);
        if (user==null){
            return false;
        }
        return user.isMemberOf(userGroup);
    }
    
    /* (non-Javadoc)
     * @see com.torvibex.services.user.publics.IUserService
     */
    @Override
    public final boolean isAdministrator(final String userName)
    throws Exception {
        final String administratorsGroupName = getAdministratorsGroup();
        // With AdministratorsGroupName set to "Admins", for example, this is true when the user
        // found for userName reports membership of "Admins". A null user name gives false.
        return isMemberOf(userName,administratorsGroupName);
    }
    
    /* (non-Javadoc)
     * @see com.torvibex.services.user.publics.IUserService#getDomainName()
     */
    @Override
    public final String getDomainName(){
        return domainName;
    }
    
    /* (non-Javadoc)
     * @see com.torvibex.services.user.publics.IUserService#getDomainService(java.lang.String)
     */
    @Override
    public final IUserService getDomainService(final String domainName) 
    throws Exception {
        // Delegating to the parent lets every domain share its cache of domain services.
        return userService.getDomainService(domainName);
    }    
}
