/*
 * Manages the in-memory set of user sessions. It authenticates users through the user service,
 * picks a workspace, issues random login identifiers, renews leases and expires sessions that stop
 * leasing. Network requests enter through process, which dispatches by request class to
 * handleLogin, handleLogout, handleLease, handleGetStatus or createMonitorReply. The ILoginService
 * methods wrap the same handlers for in-process callers. The shared userLogins list is guarded by
 * synchronizing on the list itself, both in the handlers and in timerEvent, which drops logins
 * whose lease has aged too long. load must run before process, and the license callback sets the
 * concurrent-login limit that handleLogin enforces.
 */
package com.torvibex.services.login;

import com.torvibex.services.login.model.LoginDescription;
import com.torvibex.services.login.publics.ILoginService;
import com.torvibex.services.login.publics.Login;
import com.torvibex.services.login.publics.LoginResult;
import com.torvibex.services.login.request.GetStatusReply;
import com.torvibex.services.login.request.GetStatusRequest;
import com.torvibex.services.login.request.LeaseReply;
import com.torvibex.services.login.request.LeaseRequest;
import com.torvibex.services.login.request.LoginReply;
import com.torvibex.services.login.request.LoginRequest;
import com.torvibex.services.login.request.LogoutReply;
import com.torvibex.services.login.request.LogoutRequest;
import com.torvibex.services.user.publics.IUser;
import com.torvibex.services.user.publics.IUserService;
import com.torvibex.services.workspace.model.Workspace;
import com.torvibex.services.workspace.publics.IWorkspaceService;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.Versions;
import com.torvibex.tool.identifier.Identifier;
import com.torvibex.tool.license.LicenseTags;
import com.torvibex.tool.login.UnknownLoginException;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.CheckReply;
import com.torvibex.tool.network.CheckRequest;
import com.torvibex.tool.network.GetVersionReply;
import com.torvibex.tool.network.GetVersionRequest;
import com.torvibex.tool.network.I_ServiceContainer;
import com.torvibex.tool.network.I_ServiceProvider;
import com.torvibex.tool.network.MonitorReply;
import com.torvibex.tool.network.MonitorRequest;
import com.torvibex.tool.network.ServiceDeclaration;
import com.torvibex.tool.test.TestResult;
import com.torvibex.tool.test.Testable;
import com.torvibex.tool.timer.SystemTimer;
import com.torvibex.tool.timer.Timer;
import com.torvibex.toolx.license.LicenseRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * This class is the implementation of the common Login service.
 */
public final class LoginService implements ILoginService, I_ServiceProvider, Testable, Timer.Listener, LicenseRequest.Listener {
    //the lease time is 15 minutes
    public static final long LEASE = 15 * 60 * 1000;
    //the maximum time to wait for the next lease is 45 minutes
    public static final long MAX_UNLEASED = 45 * 60 * 1000;

    //The service container
    private I_ServiceContainer container;
    //The service declaration
    private ServiceDeclaration declaration;
    //The license request
    private LicenseRequest licenseRequest;
    //The login logger
    private LoginLogger loginLogger;
    //The user logins
    private ArrayList<UserLogin> userLogins;
    //the maximum number of concurrent logins
    private int maxConcurrentLogins = 3;

    /**
     * Construct the login service.
     */
    public LoginService() {
        //construct the logins list
        userLogins = new ArrayList<UserLogin>();
    }

    /*
     * Load the service and be prepared to process commands
     *
     * @param container The service container
     * @param declaration The service declaration
     * @exception Exception This exception occurs on load error
     */
    public final void load(I_ServiceContainer container, ServiceDeclaration declaration) throws Exception {
        // Loading stores the container, configures the logger, registers for timer events and
        // starts the license request, in that order.
        Message.print("LoginService", "Loading the login service");
        //Store the parameters
        this.container = container;
        this.declaration = declaration;

        //Load the logger
        if (loginLogger == null) {
            // The logger is created and configured only on the first load. A later load after
            // unload keeps the existing logger with its earlier configuration.
            loginLogger = new LoginLogger();
            // applyConfiguration accepts a null configuration and then leaves logging disabled. An
            // exception it throws aborts the load before the timer listener and the license
            // request are set up.
            loginLogger.applyConfiguration(this.declaration.getConfiguration().getChild("LoginLogConfiguration"));
        }

        //Listen to the timer
        SystemTimer.getTimer5().addListener(this);

        //Start the license request
        try {
            Message.print("LoginService", "Product EOS (155)");
            // Passing this as listener means changedLicenseState later sets maxConcurrentLogins.
            // Until that callback runs, the limit keeps its initial value of 3.
            licenseRequest = new LicenseRequest("155", "EOS", this);
        } catch (Exception e) {
            // A failure leaves licenseRequest null. handleLogin then refuses every license-checked
            // login with code 10, while EOSConsole logins, which skip the license check, still
            // work.
            Message.printError("LoginService", e, "Error finding license. Service is loaded but not operational.");
        }
    }

    /*
     * Closes the service and becomes unavailable.
     *
     * @exception Exception This exception occurs on unload error
     */
    public final void unload() throws Exception {
        Message.print("LoginService", "Unloading the login service");

        //Close the service
        container = null;
        // With container cleared, process rejects further requests. The logins already in the list
        // stay in memory.
        declaration = null;

        //Stop listening to the license request
        if (licenseRequest != null) {
            // The listener is removed before the request is closed, so no license state change
            // arrives after unload.
            licenseRequest.removeListener(this);
            licenseRequest.close();
            licenseRequest = null;
        }

        //Stop listening to the timer
        SystemTimer.getTimer5().removeListener(this);
    }

    /**
     * Require that the login is an administrator of the user directory that the user is using.
     * We throw an exception if the login is invalid or if it is not an administrator.
     * The method returns the valid login if the user is an administrator.
     *
     * @param container        The common service container
     * @param loginIdentifier  The login identifier to check
     * @return The login
     * @exception Exception This exception occurs if the login has not privileges or on error
     */
    public static Login checkLoginAdministatorPrivileges(I_ServiceContainer container, String loginIdentifier) throws Exception {
        //Get the login service
        ILoginService loginService;
        // The service is looked up through the container and not through this instance, so any
        // service can call this static method to gate an administrative request. It either returns
        // a valid login or throws.
        if ((loginService = (ILoginService) container.find("LoginService")) == null) {
            throw new RuntimeException("LoginService : Unable to find the 'LoginService' service");
        }

        //Check the login (find it)
        Login login;
        // An unknown or expired identifier raises UnknownLoginException. Missing services and
        // missing privileges raise RuntimeException.
        if ((login = loginService.findLogin(loginIdentifier)) == null) {
            throw new UnknownLoginException("LoginService : Cannot find login identifier '" + loginIdentifier + "'");
        }

        //Get the user service
        IUserService userService;
        if ((userService = (IUserService) container.find("UserService")) == null) {
            throw new RuntimeException("LoginService : Unable to find the 'UserService' service");
        }

        //Get the user domain
        IUserService domainService;
        // Administrator membership is checked against the domain service of the login's own
        // domain, not the default user service.
        domainService = userService.getDomainService(login.getDomainName());

        //Check that the user is an administrator
        if (!domainService.isAdministrator(login.getUserName())) {
            throw new RuntimeException("LoginService : User '" + login.getUserName() + "' is not a member of group '" + domainService.getAdministratorsGroup() + "'");
        }

        return login;
    }

    /*
     * This method finds the position of the login
     *
     * @param loginIdentifier The login identifier to search.
     * @return The position of the login or -1
     */
    private int indexOfLogin(String loginIdentifier) {
        // A null identifier never matches.
        if (loginIdentifier == null) {
            return -1;
        }
        // This is a linear scan with exact, case-sensitive comparison. Callers hold the userLogins
        // lock, as findUserLogin, handleLogout and generateLoginId (which runs inside
        // handleLogin's synchronized block) all do.
        for (int i = 0; i < userLogins.size(); i++) {
            if (userLogins.get(i).getLoginId().equals(loginIdentifier)) {
                return i;
            }
        }
        return -1;
    }

    /*
     * This method finds the user login for the specified identifier. If the login identifier is invalid the method returns null.
     *
     * @param loginIdentifier The login identifier to search
     * @return The corresponding user login or null
     */
    private UserLogin findUserLogin(String loginIdentifier) {
        //Bail out
        if (loginIdentifier == null) {
            return null;
        }

        //Find the logins
        synchronized (userLogins) {
            //Find the index of the login
            int index;
            // The index lookup and the get happen under one lock, so a concurrent removal cannot
            // shift the index between them.
            if ((index = indexOfLogin(loginIdentifier)) < 0) {
                return null;
            } else {
                return userLogins.get(index);
            }
        }
    }

    /*
     * Create a new identifier for the login
     *
     * @return The generated login identifier or null
     */
    private String generateLoginId() {
        //Find a unique identifier for this session
        for (int i = 0; i < 1000; i++) {
            //Get the identifier
            String identifier = Identifier.createIdentifier(16);
            //Ensure the identifier is not used
            if (indexOfLogin(identifier) < 0) {
                // Up to 1000 random 16-character identifiers are tried until one is not in use.
                // Returning null after that makes handleLogin fail with code 100.
                return identifier;
            }
        }
        //Generate an error
        Message.printError("LoginService", "Impossible to create a unique login identifier after 1000 tries");

        //Failed to generate a unique login identifier
        return null;
    }

    /*
     * Determine if the application is one of the internal applications (TorviBex, OrbitClient, MappingService, ...)
     *
     * @param applicationName The application name
     * @return true if the application name is missing or names an internal application
     */
    private static boolean isInternalApplication(String applicationName) {
        //bail out of null application name (considered internal unless proven otherwise)
        if (applicationName == null) {
            // A null or empty application name counts as internal. Clients that send no name are
            // therefore counted against the concurrent-login limit and listed by handleGetStatus.
            return true;
        }
        if (applicationName.length() == 0) {
            return true;
        }

        //check names
        if (applicationName.equalsIgnoreCase("TorviBex")) {
            // Names are compared ignoring case against a fixed list. Any other name, including
            // "EOSConsole", is neither counted by countInternalLogins nor listed by
            // handleGetStatus.
            return true;
        }
        if (applicationName.equalsIgnoreCase("OrbitClient")) {
            return true;
        }
        if (applicationName.equalsIgnoreCase("Orbit GIS")) {
            return true;
        }
        if (applicationName.equalsIgnoreCase("Orbit Client")) {
            return true;
        }
        if (applicationName.equalsIgnoreCase("MappingService")) {
            return true;
        }
        if (applicationName.equalsIgnoreCase("MappingService3DM")) {
            return true;
        }

        //Not an internal application
        return false;
    }

    /*
     * Count the number of logins that correspond to internal applications
     *
     * @return The number of logins for internal applications
     */
    private int countInternalLogins() {
        //count logins
        int count = 0;
        // handleLogin calls this while holding the userLogins lock, so the count and the insertion
        // that follows see the same list.
        for (UserLogin login : userLogins) {
            //increase when internal
            if (isInternalApplication(login.getApplicationName())) {
                count++;
            }
        }
        //returns the login count
        return count;
    }

    /*
     * Login a user and returns the login identifier
     *
     * @param loginRequest The login request
     * @exception Exception This exception occurs on error
     */
    private LoginReply handleLogin(LoginRequest loginRequest) throws Exception {
        //check the license
        boolean checkLicense = true;
        // Failures come back as a LoginReply with a numeric code and a message instead of an
        // exception; code 0 means success. process and createLogin print the non-zero codes.
        boolean requiresAdministratorPrivileges = false;

        //except if it is EOSConsole
        if ((loginRequest.getApplicationName() != null) && loginRequest.getApplicationName().equals("EOSConsole")) {
            // The EOSConsole application skips both the license checks and the concurrent-user
            // limit. In exchange it must authenticate as a member of the administrators group, or
            // it fails with code 150.
            checkLicense = false;
            requiresAdministratorPrivileges = true;
        }

        //Check the license
        if (checkLicense) {
            // Code 10 means load created no license request. Code 20 means the request exists but
            // currently reports an invalid license.
            if (licenseRequest == null) {
                return new LoginReply(null, null, 10, "LoginService : Server does not accept logins due to missing license.");
            }
            if (!licenseRequest.isValid()) {
                return new LoginReply(null, null, 20, "LoginService : Server does not accept logins due to license failure");
            }
        }

        //Get the user service
        IUserService userService;
        if ((userService = (IUserService) container.find("UserService")) == null) {
            // Code 30 is shared by a missing user service and a missing domain service. Code 80
            // marks a missing workspace service.
            return new LoginReply(null, null, 30, "LoginService : Unable to find the 'UserService' service");
        }

        //Get the workspace service
        IWorkspaceService workspaceService;
        if ((workspaceService = (IWorkspaceService) container.find("WorkspaceService")) == null) {
            return new LoginReply(null, null, 80, "LoginService : Unable to find the 'WorkspaceService' service");
        }

        //Get the user domain
        String domainName;
        // With a domain name, users are looked up in that domain's service and administrators are
        // checked there as well. Without one, the default user service is used and the login keeps
        // a null domain name.
        domainName = loginRequest.getDomainName();
        if (domainName != null) {
            userService = userService.getDomainService(domainName);
            if (userService == null) {
                return new LoginReply(null, null, 30, "LoginService : Unable to find the 'UserService' service for domain '" + domainName + "'");
            }
        }

        //Check the user
        String userName = loginRequest.getUserName();
        IUser user = userService.getUser(userName);
        if (user == null) {
            return new LoginReply(null, null, 40, "LoginService : Unknown user '" + userName + "' to login");
        }

        //Check the number of logins for this user
        boolean singleLogin;
        // SingleLogin is read from the user's own properties and defaults to false when the
        // properties or the key are absent.
        if (user.getProperties() == null) {
            singleLogin = false;
        } else {
            singleLogin = Numbers.getBoolean(user.getProperties().getProperty("SingleLogin"), false);
        }
        // For single-login users, the User_SingleLogin marker is written into the client's
        // properties, which become the login's properties. timerEvent then expires that session
        // after 5 minutes without a lease instead of 45.
        if (singleLogin) {
            //Get the logins
            Login existingLogin = findLogin(loginRequest.getUserName(), loginRequest.getPassword());
            if (existingLogin != null) {
                return new LoginReply(null, null, 110, "LoginService : Failed to login user  '" + userName + "' because the user configuration only allows single logins and an existing login was found.");
            }
            //Set the property
            loginRequest.getLoginProperties().setProperty("User_SingleLogin", "true");
        }

        //Check the password
        if (!user.checkPassword(loginRequest.getPassword())) {
            return new LoginReply(null, null, 50, "LoginService : Invalid password for user '" + userName + "'");
        }

        //Need administratos
        if (requiresAdministratorPrivileges) {
            // The group name comes from the user service chosen above, so a domain login is
            // checked against that domain's administrators group.
            if (!user.isMemberOf(userService.getAdministratorsGroup())) {
                return new LoginReply(null, null, 150, "LoginService : Failed to login user  '" + userName + "' because the application requires an administrative login.");
            }
        }

        //Get the user group names
        String[] userGroups;
        // A null group list is replaced by an empty array, so the workspace search and the log
        // message below never see null.
        userGroups = user.getMemberOf(null);
        if (userGroups == null) {
            userGroups = new String[0];
        }

        //Get the workspace
        Workspace workspace;
        String workspaceName = loginRequest.getWorkspaceName();
        // When the requested workspace is not found, the first name listed by findWorkspaces for
        // the user and groups is used instead. If none exists, the login proceeds with a null
        // workspace and the name as requested.
        workspace = workspaceService.findWorkspace(workspaceName);
        if (workspace == null) {
            //print special message for workspaces that were not found
            if ((workspaceName != null) && (workspaceName.length() > 0)) {
                // The warning appears only when a non-empty name was actually requested.
                Message.printWarning("LoginService", "Workspace '" + workspaceName + "' not found");
            }
            //returns the workspaces
            ArrayList<String> workspaceNames = new ArrayList<String>();
            workspaceService.findWorkspaces(userName, userGroups, workspaceNames, new ArrayList<String>());
            Message.print("LoginService", "Found " + workspaceNames.size() + " workspaces for user '" + userName + "' in groups '" + Strings.join(userGroups, ",") + "'");
            //Use the first workspace names
            if (workspaceNames.size() > 0) {
                workspaceName = workspaceNames.get(0);
                workspace = workspaceService.findWorkspace(workspaceName);
                Message.print("LoginService", "Selected workspace '" + workspaceName + "'");
            }
        }

        //Add the login
        String applicationName = loginRequest.getApplicationName();
        UserLogin userLogin;
        int logins;
        int internalLogins;
        // The limit check, identifier generation and insertion run in one synchronized block. Two
        // concurrent logins therefore cannot both pass the limit or receive the same identifier.
        synchronized (userLogins) {
            //check the number of logins and the license
            if (checkLicense) {
                int count = countInternalLogins();
                // A limit of 0 or less disables the check. Example: with a limit of 3 and three
                // logins from internal or unnamed applications, a fourth such login is refused
                // with code 90, while logins under other application names are never counted.
                if (maxConcurrentLogins > 0 && count >= maxConcurrentLogins) {
                    Message.printError("LoginService", "The maximum of " + maxConcurrentLogins + " concurrent users (" + maxConcurrentLogins + ") has been reached");
                    return new LoginReply(null, null, 90, "LoginService : The maximum of " + maxConcurrentLogins + " concurrent users (" + maxConcurrentLogins + ") has been reached");
                }
            }
            //Generate the login identifier
            String loginId;
            // After the identifier is found, the new login is stamped with touchLease before it is
            // added. With its initial lease time of 0, the next timer event would otherwise expire
            // it at once.
            if ((loginId = generateLoginId()) == null) {
                return new LoginReply(null, null, 100, "LoginService : Unable to generate a unique login identifier");
            }
            //Create the login
            userLogin = new UserLogin(loginId, user, workspaceName, workspace, applicationName, domainName, loginRequest.getLoginProperties());
            //Renew the lease
            userLogin.touchLease();
            //Add the login
            userLogins.add(userLogin);
            // Both counts are taken inside the lock for the message below. logins counts every
            // session, internalLogins only those counted against the limit.
            logins = userLogins.size();
            internalLogins = countInternalLogins();
        }

        //Log this event
        loginLogger.logLogin(userLogin);

        //Print a message
        String userHost = loginRequest.getLoginProperties().getProperty("LocalUserName", "");
        // These client-supplied properties only feed the message. Missing ones print as empty
        // text.
        String hostName = loginRequest.getLoginProperties().getProperty("LocalHostName", "");
        String hostAddress = loginRequest.getLoginProperties().getProperty("LocalHostAddress", "");
        Message.print("LoginService", "Logged in user '" + loginRequest.getUserName() + "' in domain '" + domainName + "' (" + internalLogins + " users," + logins + " logins/" + maxConcurrentLogins + " max) from '" + userHost + "@" + hostName + "' (" + hostAddress + ") from application '" + applicationName + "' with id '" + userLogin.getLoginId() + "' into workspace '" + workspaceName + "'");

        //Return the user login
        return new LoginReply(userLogin.getLoginId(), user.getDisplayName());
    }

    /*
     * Logout a user
     *
     * @param logoutRequest The logout request
     * @exception Exception This exception occurs on error
     */
    private LogoutReply handleLogout(LogoutRequest logoutRequest) throws Exception {
        //Get the login identifier
        String loginIdentifier = logoutRequest.getLoginIdentifier();

        //Dispose the login
        UserLogin userLogin;
        // Logout removes the login from the list and logs it, but does not call close, unlike
        // expiry in timerEvent. A Login object already handed out therefore stays readable.
        int logins;

        //Check whether the login exists
        synchronized (userLogins) {
            //Get the user login
            int index;
            // An unknown identifier is only reported, and an ordinary LogoutReply is still
            // returned. A repeated logout does not raise an error for the caller.
            if ((index = indexOfLogin(loginIdentifier)) < 0) {
                Message.printError("LoginService", "Unable to find login '" + loginIdentifier + "' to logout");
                return new LogoutReply();
            }
            userLogin = userLogins.get(index);
            //Remove the login
            userLogins.remove(index);
            //get the number of logins
            logins = userLogins.size();
        }

        //log this login
        loginLogger.logLogout(userLogin);
        //Print a message
        Message.print("LoginService", "Logged out '" + userLogin.getUserName() + "' (" + logins + " remaining)");
        //Return the logout reply
        return new LogoutReply();
    }

    /*
     * Update the lease time of the login identifier
     *
     * @param leaseRequest The lease request
     * @exception Exception This exception occurs on error
     */
    private LeaseReply handleLease(LeaseRequest leaseRequest) throws Exception {
        //Get the user login
        UserLogin userLogin;
        // Unlike logout, an unknown identifier throws UnknownLoginException here. A client whose
        // session was expired or closed gets an exception on its next lease.
        if ((userLogin = findUserLogin(leaseRequest.getLoginIdentifier())) == null) {
            throw new UnknownLoginException(leaseRequest.getLoginIdentifier());
        }

        //Renew the lease of the user login
        userLogin.touchLease();

        //Return the reply
        return new LeaseReply((String) null);
    }

    /*
     * Returns the current service status
     *
     * @param getLoginsRequest The get logins request
     * @exception Exception This exception occurs on error
     */
    private GetStatusReply handleGetStatus(GetStatusRequest getLoginsRequest) throws Exception {
        //Check the login
        checkLoginAdministatorPrivileges(container, getLoginsRequest.getLoginIdentifier());

        //Prepare the reply
        GetStatusReply getLoginsReply = new GetStatusReply();

        //Add the service status
        getLoginsReply.serverTime = System.currentTimeMillis();
        // internalLoginCount receives the total number of logins, and loginCount receives only
        // those counted by countInternalLogins.
        getLoginsReply.internalLoginCount = userLogins.size();
        getLoginsReply.loginCount = countInternalLogins();
        getLoginsReply.maxLoginCount = maxConcurrentLogins;

        //clone the logins (while we are synchronized to ensure we include all of them !)
        UserLogin[] logins;
        // Only logins from internal or unnamed applications are listed. They are copied under the
        // lock, and the LoginDescription objects are built afterwards from that copy.
        synchronized (userLogins) {
            List<UserLogin> filtered = new ArrayList<UserLogin>();
            for (UserLogin login : userLogins) {
                if (isInternalApplication(login.getApplicationName())) {
                    filtered.add(login);
                }
            }
            logins = filtered.toArray(new UserLogin[0]);
        }

        //Wrap all the user logins into login descriptions
        getLoginsReply.loginDescriptions = new LoginDescription[logins.length];

        //Add each login description
        for (int i = 0; i < logins.length; i++) {
            getLoginsReply.loginDescriptions[i] = new LoginDescription(logins[i]);
        }

        //Return the reply
        return getLoginsReply;
    }

    /*
     * Create a monitoring reply
     *
     * @exception Exception This exception occurs on error
     */
    private MonitorReply createMonitorReply() throws Exception {
        MonitorReply monitorReply;
        //Build the status
        synchronized (userLogins) {
            // Unlike the status reply, every login is listed, whatever its application. Each gets
            // one line numbered from 1 with user name, groups and client user@host, all built
            // under the lock.
            ArrayList<String> strs = new ArrayList<String>();
            strs.add("Login Manager (" + userLogins.size() + " logins):");
            for (int i = 0; i < userLogins.size(); i++) {
                UserLogin userLogin = userLogins.get(i);
                strs.add(" " + (i + 1) + " : '" + userLogin.getUserName() + "' (" + Arrays.toString(userLogin.getUserGroupNames()) + ") from '" + userLogin.getLoginProperty("LocalUserName", "") + "@" + userLogin.getLoginProperty("LocalHostName", "") + "'");
            }
            monitorReply = new MonitorReply(strs.toArray(new String[0]));
        }
        return monitorReply;
    }

    /*
     * Process a request and generate a response object
     *
     * @param request The request to process
     * @return The corresponding reply or null
     * @exception Exception This exception occurs on user service error
     */
    public final Object process(Object request) throws Exception {
        //Bail out when not loaded
        if (container == null) {
            // load must have set container first. unload clears it again, after which every
            // request fails here.
            throw new RuntimeException("LoginService : The service has not been loaded");
        }

        //Bail out on nothing
        if (request == null) {
            // A null request simply yields a null reply.
            return null;
        }

        //Process the check request
        if (request instanceof CheckRequest) {
            return new CheckReply();
        }

        //Process the get version request
        if (request instanceof GetVersionRequest) {
            return new GetVersionReply(Versions.CURRENT_VERSION);
        }

        //Handle login requests
        if (request instanceof LoginRequest) {
            LoginReply loginReply;
            loginReply = handleLogin((LoginRequest) request);
            // A failed login is still returned as a normal reply carrying its code. The code is
            // only printed here, not thrown.
            if (loginReply.getFailureCode() != 0) {
                Message.print("LoginService", "Login failed with code " + loginReply.getFailureCode() + " : " + loginReply.getFailureDetail());
            }
            return loginReply;
        }

        //Handle logout requests
        if (request instanceof LogoutRequest) {
            return handleLogout((LogoutRequest) request);
        }

        //Handle lease requests
        if (request instanceof LeaseRequest) {
            return handleLease((LeaseRequest) request);
        }

        //Handle the status request
        if (request instanceof GetStatusRequest) {
            return handleGetStatus((GetStatusRequest) request);
        }

        //Handle the monitor request
        if (request instanceof MonitorRequest) {
            return createMonitorReply();
        }

        //Unknown request
        throw new RuntimeException("LoginService : Illegal user service request (class is '" + request.getClass().getName() + "')");
    }

    /*
     * Called when the timer is trigered
     *
     * @param timer The timer triggering
     */
    public final void timerEvent(Timer timer) {
        // The whole sweep runs under the userLogins lock, so logins, logouts and leases wait until
        // it finishes.
        try {
            //Kill unleased connections
            synchronized (userLogins) {
                long currentTime = System.currentTimeMillis();
                // The loop walks backwards so that remove(i) does not shift the indexes still to
                // be visited.
                for (int i = userLogins.size() - 1; i >= 0; i--) {
                    // Each login is checked in its own try block, so one failing login does not
                    // stop the rest of the sweep.
                    try {
                        //Get the user login
                        UserLogin userLogin;
                        userLogin = userLogins.get(i);
                        //Check the lease (use 45 minutes by default)
                        long lease = currentTime - userLogin.getLeaseTime();
                        // Example: a login last leased 50 minutes ago exceeds the 45-minute
                        // MAX_UNLEASED and is dropped. A single-login session is dropped after 5
                        // minutes (300000 ms) without a lease. LEASE is not used by this check.
                        long maxLease = MAX_UNLEASED;
                        //Check for single login (use 5 minutes)
                        if (Numbers.getBoolean(userLogin.getLoginProperty("User_SingleLogin"), false)) {
                            maxLease = 5 * 60 * 1000;
                        }
                        //Drop the login
                        if (lease > maxLease) {
                            //remove
                            userLogins.remove(i);
                            //log the expiration
                            loginLogger.logExpire(userLogin);
                            //Pretty print
                            String loginIdentifier = userLogin.getLoginId();
                            // The expiry is logged and the identifier and name are read before
                            // close runs. close clears the user, after which getUserName and the
                            // logger's accessors would throw.
                            String userName = userLogin.getUserName();
                            //Close the login
                            userLogin.close();
                            Message.print("LoginService", "Dropped unleased client '" + userName + "' with login '" + loginIdentifier + "'");
                        }
                    } catch (Exception e) {
                        Message.printError("LoginService", e, "Error while checking unleased login");
                    }
                }
            }
        } catch (Exception e) {
            Message.printError("LoginService", e, "Error while dropping unleased logins");
        }
    }

    /*
     * Find the corresponding login instance.
     *
     * @param loginIdentifier The login identifier.
     * @return The login or null
     */
    @Override
    public final Login findLogin(String loginIdentifier) {
        // The live UserLogin from the list is returned, so the caller sees later lease changes and
        // closing.
        return findUserLogin(loginIdentifier);
    }

    /*
     * Get the corresponding login instance.
     *
     * @param loginIdentifier The login identifier.
     * @return The login instance
     * @exception RuntimeException If the login is not found an exception is thrown.
     */
    @Override
    public final Login getLogin(String loginIdentifier) throws RuntimeException {
        //Find the login
        Login login;
        // Same lookup as findLogin, but a missing login raises an exception instead of returning
        // null.
        if ((login = findLogin(loginIdentifier)) == null) {
            throw new RuntimeException("LoginService : Login '" + loginIdentifier + "' not found");
        }

        //Returns the login
        return login;
    }

    /*
     * Find the corresponding login instance for the specified user name and password.
     *
     * @param userName The user name.
     * @param password The user password.
     * @return The login instance or null
     */
    @Override
    public final Login findLogin(String userName, String password) {
        //Find the login
        synchronized (userLogins) {
            // Returns the first session whose user name matches ignoring case and whose user
            // accepts the given password.
            for (UserLogin userLogin : userLogins) {
                IUser user = userLogin.getUser();
                //check user name (case insensitive)
                if (user.getName().equalsIgnoreCase(userName)) {
                    //compare passwords
                    if (user.checkPassword(password)) {
                        return userLogin;
                    }
                }
            }
        }
        //no login
        return null;
    }

    /*
     * Logs in the specified user.
     *
     * @param userName The user name for login.
     * @param password The user password or null if it is not needed.
     * @param domainName The user domain
     * @param workspaceName The user workspace
     * @param applicationName The application name
     * @param loginProperties The login properties to add into the reply object
     * @return The login result
     * @exception Exception This exception occurs on error
     */
    @Override
    public final LoginResult createLogin(String userName, String password, String domainName, String workspaceName, String applicationName, Properties loginProperties) throws Exception {
        //Login the user
        LoginReply loginReply;
        // Runs the same handleLogin path as a network login, so every license, password, workspace
        // and limit check and every failure code applies here too.
        loginReply = handleLogin(new LoginRequest(userName, password, domainName, null, workspaceName, applicationName, loginProperties));

        //Handle invalid login reply
        if (loginReply.getFailureCode() != 0) {
            Message.print("LoginService", "Login failed with code " + loginReply.getFailureCode() + " : " + loginReply.getFailureDetail());
        }

        //Return the login result
        if (loginReply.getFailureCode() == 0) {
            // On success the new login is fetched by its identifier. If a logout or expiry removed
            // it in between, getLogin throws.
            return new LoginResult(getLogin(loginReply.getLoginIdentifier()));
        } else {
            // On failure the result carries the failure code and message from the reply.
            return new LoginResult(Integer.valueOf(loginReply.getFailureCode()), loginReply.getFailureDetail());
        }
    }

    /*
     * Leases the specified login
     *
     * @param loginIdentifier The login identifier to lease
     * @exception Exception This exception occurs on error
     */
    @Override
    public final void leaseLogin(String loginIdentifier) throws Exception {
        // An unknown identifier propagates as UnknownLoginException from handleLease.
        handleLease(new LeaseRequest(loginIdentifier));
    }

    /*
     * Closes the specified login identifier.
     *
     * @param loginIdentifier The login identifier to close
     * @exception Exception This exception occurs on error
     */
    @Override
    public final void closeLogin(String loginIdentifier) throws Exception {
        // Behaves like a client logout: an unknown identifier is only reported, not thrown.
        handleLogout(new LogoutRequest(loginIdentifier));
    }

    /*
     * Called when the license changes state
     *
     * @param licenseRequest The license request
     * @param valid The new state
     */
    public final void changedLicenseState(LicenseRequest licenseRequest, boolean valid) {
        // The limit is read from the license key whatever the valid flag says, and falls back to 3
        // when the key gives no concurrent-login value. Validity itself is queried again from
        // licenseRequest at each login.
        Integer maxConcurrentLogins = LicenseTags.getConcurrentLogins(licenseRequest.getLicenseKey(), licenseRequest.getModuleId());
        this.maxConcurrentLogins = maxConcurrentLogins == null ? 3 : maxConcurrentLogins.intValue();
        Message.print("LoginService", "License is " + valid + ", max " + this.maxConcurrentLogins + " logins");
    }

    /*
     * Run tests and append test results
     *
     * @param rootName The name prefix of the tests
     * @param methodId The test method identifier to run or *
     * @param results The results
     */
    public final void runTests(String rootName, String methodId, List<TestResult> results) throws Exception {
        // methodId "*" runs all three checks. Otherwise it must equal the full name; for example,
        // root name "Root" and method "Root.LoginService.LoginCount" select only the first.
        String methodPrefix = rootName + ".LoginService";

        //Login count
        if (methodId.equals(methodPrefix + ".LoginCount") || methodId.equals("*")) {
            // LoginCount reports all logins, while ConcurrentUsers reports only those counted
            // against the limit.
            String literalValue = userLogins.size() + "";
            results.add(new TestResult(methodPrefix, "LoginCount", literalValue, null));
        }

        //Concurrent users
        if (methodId.equals(methodPrefix + ".ConcurrentUsers") || methodId.equals("*")) {
            String literalValue = countInternalLogins() + "";
            results.add(new TestResult(methodPrefix, "ConcurrentUsers", literalValue, null));
        }

        //Max concurrent users
        if (methodId.equals(methodPrefix + ".MaxConcurrentUsers") || methodId.equals("*")) {
            String literalValue = maxConcurrentLogins + "";
            results.add(new TestResult(methodPrefix, "MaxConcurrentUsers", literalValue, null));
        }
    }
}
