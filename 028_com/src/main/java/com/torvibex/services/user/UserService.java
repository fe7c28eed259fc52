/*
 * Provides the user service. It is loaded by a service container, answers network requests through
 * process, and implements IUserService itself by forwarding every call to the default domain,
 * whose name is null. Each named domain is served by a UserDomainService created on first use and
 * kept in a list, while the null domain gets a fresh one on every lookup. Requests to read or
 * replace the configuration resolve a login through the container's LoginService and require that
 * login's user to be an administrator of its domain. They then read or write that domain's file
 * store. load must run before any other call, because the domain services read the declaration and
 * data path back from this object.
 */
package com.torvibex.services.user;

import com.torvibex.services.login.publics.ILoginService;
import com.torvibex.services.login.publics.Login;
import com.torvibex.services.user.admin.GetConfigurationReply;
import com.torvibex.services.user.admin.GetConfigurationRequest;
import com.torvibex.services.user.admin.SetConfigurationReply;
import com.torvibex.services.user.admin.SetConfigurationRequest;
import com.torvibex.services.user.publics.IUser;
import com.torvibex.services.user.publics.IUserGroup;
import com.torvibex.services.user.publics.IUserService;
import com.torvibex.services.user.request.GetGroupsReply;
import com.torvibex.services.user.request.GetGroupsRequest;
import com.torvibex.tool.Versions;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.CheckReply;
import com.torvibex.tool.network.CheckRequest;
import com.torvibex.tool.network.GetVersionReply;
import com.torvibex.tool.network.GetVersionRequest;
import com.torvibex.tool.network.I_ServiceContainer;
import com.torvibex.tool.network.I_ServiceProvider;
import com.torvibex.tool.network.ServiceDataPath;
import com.torvibex.tool.network.ServiceDeclaration;

import java.util.ArrayList;
import java.util.Properties;

/**
 * A user service.
 */
public final class UserService
implements IUserService,I_ServiceProvider {

    ////////////////////////////////////////////////////////////////////////////
    //
    // FIELDS
    //
    ////////////////////////////////////////////////////////////////////////////    

    /**
     * The service container.
     */
    private I_ServiceContainer serviceContainer;
    
    /**
     * The declaration.
     */
    private ServiceDeclaration declaration;

    /**
     * The path to store data.
     */
    private ServiceDataPath dataPath;
    
    /**
     * The default domain service.
     */
    private UserDomainService defaultDomainService;
    
    /**
     * The user domain services
     */
    private ArrayList<UserDomainService> domainServices;
    
    ////////////////////////////////////////////////////////////////////////////
    //
    // I_ServiceProvider
    //
    ////////////////////////////////////////////////////////////////////////////    

    /*
     * (non-Javadoc)
     * @see com.torvibex.tool.network.I_ServiceProvider#load(com.torvibex.tool.network.I_ServiceContainer, com.torvibex.tool.network.ServiceDeclaration)
     */
    @Override
    public final void load(
            final I_ServiceContainer serviceContainer, 
            final ServiceDeclaration declaration)
    throws Exception {
        Message.print("UserService","Loading the user service");
        this.serviceContainer=serviceContainer;
        this.declaration=declaration;
        // Declaration and data path must be set before the domain service is built on the next
        // line, because its constructor reads them back through getDeclaration and getDataPath.
        this.dataPath=new ServiceDataPath(declaration);
        this.defaultDomainService = new UserDomainService(this,null);
        // Named domains start with none and are added by getDomainService on first request.
        this.domainServices=new ArrayList<UserDomainService>();
    }

    /* (non-Javadoc)
     * @see com.torvibex.tool.network.I_ServiceProvider#unload()
     */
    @Override
    public final void unload()
    throws Exception {
        Message.print("UserService","Unloading the user service");
        // Clearing the container makes process reject every later request until load runs again.
        // The default and cached domain services are left in place.
        this.serviceContainer=null;
        this.declaration=null;
        this.dataPath=null;
    }
                
    ////////////////////////////////////////////////////////////////////////////
    //
    // SERVICES
    //
    ////////////////////////////////////////////////////////////////////////////       
    
    /* (non-Javadoc)
     * @see com.torvibex.tool.network.I_ServiceProvider#process(java.lang.Object)
     */
    @Override
    public final Object process(final Object request)
    throws Exception {
        // Requests that arrive before load or after unload are refused here.
        if (serviceContainer==null){
            throw new RuntimeException("UserService : The service has not loaded");
        }
        // A null request is answered with null rather than an error.
        if (request==null){
            return null;
        }
        if (request instanceof CheckRequest){
            return new CheckReply();
        }
        if (request instanceof GetVersionRequest){
            return new GetVersionReply(Versions.CURRENT_VERSION);
        }
        if (request instanceof GetGroupsRequest){
            return buildGroupsReply((GetGroupsRequest)request);
        }
        if (request instanceof GetConfigurationRequest){
            return buildConfigurationReply((GetConfigurationRequest)request);
        }
        if (request instanceof SetConfigurationRequest){
            return setUserConfiguration((SetConfigurationRequest)request);
        }
        // Any request type not matched above is rejected, with its class name in the message.
        throw new RuntimeException("UserService : Illegal user service request (class is '"+request.getClass().getName()+"')");
    }

    /**
     * Build the reply for GetGroupsRequest.
     * @param request Request.
     * @return a reply.
     */
    private GetGroupsReply buildGroupsReply(final GetGroupsRequest request) 
    throws Exception {
        // A null domain name in the request yields a new default-domain service, and any other
        // name yields a cached one.
        final UserDomainService domainService = (UserDomainService)getDomainService(request.getDomainName());
        final IUser user = domainService.getUser(request.getUserName());       
        if (user==null){
            // An unknown user gives a reply whose two arrays are both null, not empty.
            return new GetGroupsReply(null,null);
        }
        // The two arrays are parallel. Each slot holds the group name, and in the same slot its
        // display name when the domain can find the group, otherwise the name again. Membership of
        // "adm" whose group displays as "Administrators", for example, gives ["adm"] and
        // ["Administrators"].
        final String[] groups = user.getMemberOf(null);
        final String[] displayedGroups = new String[groups.length];
        for (int i=0;i<groups.length;i++){
            displayedGroups[i]=groups[i];
            final IUserGroup group = domainService.getGroup(groups[i]);
            if (group!=null){
                displayedGroups[i]=group.getDisplayName();
            }
        }
        return new GetGroupsReply(groups,displayedGroups);
    }

    /**
     * Build the reply for GetConfigurationRequest
     * @param request Request.
     * @return a reply.
     */
    private GetConfigurationReply buildConfigurationReply(final GetConfigurationRequest request) 
    throws Exception {
        final String loginIdentifier = request.getLoginIdentifier();
        // The caller is identified only by the login identifier, which the LoginService in the
        // same container resolves to a user name and domain.
        final ILoginService loginService = (ILoginService)serviceContainer.find("LoginService");
        if (loginService==null){
            throw new RuntimeException("UserService : Unable to find the 'LoginService' service");
        }
        final Login login = loginService.getLogin(loginIdentifier);
        if (login==null){
            throw new RuntimeException("UserService : Unable to find login '"+loginIdentifier+"'");
        }
        final UserDomainService domainService = (UserDomainService)getDomainService(login.getDomainName());
        // Only administrators of the login's own domain may read that domain's configuration.
        if (!domainService.isAdministrator(login.getUserName())){
            throw new RuntimeException("UserService : User '"+login.getUserName()+"' is no administrator");
        }
        // Users and groups are read from the file store alone, never from a second store
        // configured for the domain.
        final IUser[] users = domainService.getStore().listUsers();
        final IUserGroup[] groups = domainService.getStore().listGroups();
        final com.torvibex.services.user.model.User[] dataUsers = new com.torvibex.services.user.model.User[users.length];
        for (int i=0;i<users.length;i++){
            final String userName = users[i].getName();
            String displayName = users[i].getDisplayName();
            // A null display name is replaced by the user name, so the model object always carries
            // a name to show.
            if (displayName==null){
                displayName=userName;
            }
            String password = domainService.getStore().getPassword(users[i]);
            // A user with no stored password is exported with an empty string. Properties, by
            // contrast, may stay null.
            if (password==null){
                password="";
            }
            final Properties properties = users[i].getProperties();
            dataUsers[i] = new com.torvibex.services.user.model.User(
                    userName,displayName,password,properties);
        }
        final com.torvibex.services.user.model.UserGroup[] dataGroups = new com.torvibex.services.user.model.UserGroup[groups.length];
        for (int i=0;i<groups.length;i++){
            final String groupName = groups[i].getName();
            String displayName = groups[i].getDisplayName();
            // Groups get the same display-name fallback, and member names are copied as the group
            // lists them.
            if (displayName==null){
                displayName=groupName;
            }
            dataGroups[i] = new com.torvibex.services.user.model.UserGroup(
                    groupName,displayName,groups[i].getUsers());
        }
        return new GetConfigurationReply(dataUsers,dataGroups);
    }
    
    /**
     * Set the user configuration.
     * @param request Request.
     * @return a reply.
     */
    private SetConfigurationReply setUserConfiguration(final SetConfigurationRequest request) 
    throws Exception {
        final String loginIdentifier = request.getLoginIdentifier();
        final ILoginService loginService = (ILoginService)serviceContainer.find("LoginService");
        if (loginService==null){
            throw new RuntimeException("UserService : Unable to find the 'LoginService' service");
        }
        final Login login = loginService.getLogin(loginIdentifier);
        if (login==null){
            throw new RuntimeException("UserService : Unable to find login '"+loginIdentifier+"'");
        }
        final UserDomainService domainService = (UserDomainService)getDomainService(login.getDomainName());
        // Writes need the same administrator check as reads, in the login's domain.
        if (!domainService.isAdministrator(login.getUserName())){
            throw new RuntimeException("UserService : User '"+login.getUserName()+"' is no administrator");
        }
        final com.torvibex.services.user.model.User[] users = request.getUsers();
        final com.torvibex.services.user.model.UserGroup[] groups = request.getUserGroups();
        // Both arrays are dereferenced here, so neither may be null.
        Message.print("UserService","Setting "+users.length+" users and "+groups.length+" user groups");
        // An empty user or group list is refused, so a request can never hand the store a
        // configuration without users or groups.
        if (users.length==0){
            throw new RuntimeException("UserService : Cannot store 0 users");
        }
        if (groups.length==0){
            throw new RuntimeException("UserService : Cannot store 0 user groups");
        }
        // Both lists go to the file store in one setUsersAndGroups call, and no second store is
        // written.
        domainService.getStore().setUsersAndGroups(users,groups);
        return new SetConfigurationReply();
    }
    
    ////////////////////////////////////////////////////////////////////////////
    //
    // INTERNAL
    //
    ////////////////////////////////////////////////////////////////////////////  
    
    /**
     * Get the declaration.
     */
    final ServiceDeclaration getDeclaration(){
        return declaration;
    }
    
    /**
     * Get the data path.
     */
    final ServiceDataPath getDataPath(){
        return dataPath;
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
        // Every IUserService call on this object is served by the default domain built in load.
        return defaultDomainService.listUsers();
    }
    
    /* (non-Javadoc)
     * @see com.torvibex.services.user.publics.IUserService#listGroups()
     */
    @Override
    public final String[] listGroups()
    throws Exception {
        return defaultDomainService.listGroups();
    }
    
    /* (non-Javadoc)
     * @see com.torvibex.services.user.publics.IUserService#getUser(java.lang.String)
     */
    @Override
    public final IUser getUser(final String userName)
    throws Exception {
        return defaultDomainService.getUser(userName);
    }
    
    /* (non-Javadoc)
     * @see com.torvibex.services.user.publics.IUserService#getGroup(java.lang.String)
     */
    @Override
    public final IUserGroup getGroup(final String groupName)
    throws Exception {
        return defaultDomainService.getGroup(groupName);
    }
    
    /* (non-Javadoc)
     * @see com.torvibex.services.user.publics.IUserService#getDefaultGroup(java.lang.String)
     */
    @Override
    public final String getDefaultGroup(final String userName)
    throws Exception {
        return defaultDomainService.getDefaultGroup(userName);
    }
    

    /* (non-Javadoc)
     * @see com.torvibex.services.user.publics.IUserService
     */
    @Override
    public final String getAdministratorsGroup()
    throws Exception {
        return defaultDomainService.getAdministratorsGroup();
    }
    
    /* (non-Javadoc)
     * @see com.torvibex.services.user.publics.IUserService
     */
    @Override
    public final boolean isMemberOf(final String userName, final String userGroup)
    throws Exception {
        return defaultDomainService.isMemberOf(userName, userGroup);
    }
    
    /* (non-Javadoc)
     * @see com.torvibex.services.user.publics.IUserService
     */
    @Override
    public final boolean isAdministrator(final String userName)
    throws Exception {
        return defaultDomainService.isAdministrator(userName);
    }
    
    /* (non-Javadoc)
     * @see com.torvibex.services.user.publics.IUserService#getDomainName()
     */
    @Override
    public final String getDomainName(){
        // This object stands for the default domain, which has a null name, matching the null
        // passed when load builds defaultDomainService.
        return null;
    }
    
    /* (non-Javadoc)
     * @see com.torvibex.services.user.publics.IUserService#getDomainService(java.lang.String)
     */
    @Override
    public final IUserService getDomainService(final String domainName) 
    throws Exception {
        if (domainName==null){
            // The null domain is not cached. Each call builds a new UserDomainService, and with it
            // a new FileStore and, if configured, a new second store.
            return new UserDomainService(this,domainName);
        }
        // The lock on the list makes the search and the add one step, so two threads asking for
        // the same new domain at once share a single instance.
        synchronized (domainServices) {
            for (UserDomainService store : domainServices){
                // Names match ignoring case, so "Sales" and then "sales" return the same service.
                // Cached entries always have non-null names, because null never reaches this
                // branch.
                if (store.getDomainName().equalsIgnoreCase(domainName)){
                    return store;
                }
            }
            Message.print("UserService","Opening user domain '"+domainName+"'");
            final UserDomainService newStore = new UserDomainService(this,domainName);
            domainServices.add(newStore);
            return newStore;
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////
    //
    // INTERNALS ABOUT STORES
    //
    ////////////////////////////////////////////////////////////////////////////
    
    /**
     * Create a user store.
     * @param storeType Store type.
     * @param domainName Domain name.
     * @return the store.
     */
    final IUserStore createUserStore(
            final String storeType, 
            final String domainName)
    throws Exception {
        // Create the additional user store
        if (storeType.equalsIgnoreCase("ActiveDirectory")){
            // Store types are matched ignoring case, and each store gets the whole service
            // configuration plus the domain name.
            return new ADStore(
                    declaration.getConfiguration(),
                    domainName);
        }
        if (storeType.equalsIgnoreCase("AGIVGeosecure")){
            return new AGIVGeosecureStore(
                    declaration.getConfiguration(),
                    domainName);
        }
        // This exception surfaces from the UserDomainService constructor, so the domain lookup
        // that triggered it fails.
        throw new RuntimeException("UserService : Invalid user store type '"+storeType+"'");        
    }

    
}
