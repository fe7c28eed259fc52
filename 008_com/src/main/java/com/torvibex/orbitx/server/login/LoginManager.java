package com.torvibex.orbitx.server.login;

import com.torvibex.orbitx.server.OrbitServerContext;
import com.torvibex.orbitx.server.request.LeaseRequest;
import com.torvibex.orbitx.server.request.LoginReply;
import com.torvibex.orbitx.server.request.LoginRequest;
import com.torvibex.orbitx.server.request.LogoutReply;
import com.torvibex.orbitx.server.request.LogoutRequest;
import com.torvibex.orbitx.server.request.ServerReply;
import com.torvibex.services.login.publics.ILoginService;
import com.torvibex.services.login.publics.Login;
import com.torvibex.services.login.publics.LoginResult;
import com.torvibex.services.user.publics.IUserService;
import com.torvibex.tool.network.I_ServiceContainer;

import java.util.Properties;

/**
 * The LoginManager class manages login objects and performs the login and logout procedures according to requests that
 * come from clients.
 */
public final class LoginManager {

    /**
     * The orbit server context.
     */
    private OrbitServerContext serverContext;

    /**
     * The service container that is able to find the "LoginService" and the "UserService".
     */
    private I_ServiceContainer serviceContainer;

    /**
     * Creates a LoginManager object given the orbit server context and a service container to
     * find the "LoginService" and the "UserService".
     *
     * @param context The orbit server context.
     * @param services A service container to get the "LoginService" and the "UserService" using their names.
     */
    public LoginManager(OrbitServerContext context, I_ServiceContainer services) {
        serverContext = context;
        serviceContainer = services;
    }

    /**
     * Returns the "LoginService" defined in the service container.
     *
     * @return The "LoginService".
     */
    private ILoginService loginService() {
        // The service is looked up by name on every call and is not cached.
        return (ILoginService) serviceContainer.find("LoginService");
    }

    /**
     * This method determines the default group of the user, creates a login with the login service and marks it as a
     * legacy login.
     *
     * @param request The login request
     * @return The login reply.
     * @throws Exception If the server license is invalid, the user has no default group or the login fails.
     */
    public final LoginReply login(LoginRequest request) throws Exception {
        // The license is checked before any service is looked up. Without a valid license, no
        // login is ever created.
        if (!serverContext.hasValidLicense())
            throw new RuntimeException("LoginManager : Server does not accept logins due to license failure");
        String userName = request.getUserName();
        String password = request.getPassword();
        Properties info = new Properties();
        // Only non-null client values are stored. Properties is a Hashtable and rejects null
        // values with a NullPointerException.
        if (request.getLocalUserName() != null)
            info.setProperty("LocalUserName", request.getLocalUserName());
        if (request.getLocalHostAddress() != null)
            info.setProperty("LocalHostAddress", request.getLocalHostAddress());
        if (request.getLocalHostName() != null)
            info.setProperty("LocalHostName", request.getLocalHostName());
        if (request.getDataSetNamePattern() != null)
            info.setProperty("DataSetNamePattern", request.getDataSetNamePattern());
        IUserService userService = (IUserService) serviceContainer.find("UserService");
        // The default group is resolved before createLogin, so a user without a default group gets
        // no login at all.
        String defaultGroup = userService.getDefaultGroup(userName);
        if (defaultGroup == null)
            throw new RuntimeException("LoginManager : No default group for user '" + userName + "'");
        String applicationName = request.getApplicationName();
        LoginResult result =
                loginService().createLogin(userName, password, defaultGroup, null, applicationName, info);
        Login login = result.getLogin();
        // The marker is set after creation. find() reads it and renews the lease each time such a
        // login is looked up.
        login.setProperty("EOSLegacyLogin", "true");
        return new LoginReply(login.getLoginId());
    }

    /**
     * This method closes the login named in the request.
     *
     * @param request The logout request.
     * @return The logout reply.
     * @throws Exception If the user cannot be logged out.
     */
    public final LogoutReply logout(LogoutRequest request) throws Exception {
        loginService().closeLogin(request.getLoginIdentifier());
        return new LogoutReply();
    }

    /**
     * This method returns the login object specified by the specified identifier. If the login has the "EOSLegacyLogin"
     * property set to "true" its lease is renewed.
     *
     * @param loginId The string identifier of a login.
     * @return The login or null if the login does not exist.
     */
    public final Login find(String loginId) {
        Login login = loginService().findLogin(loginId);
        if (login == null)
            return null;
        // The "false" default covers logins that lack the marker. The comparison ignores case, and
        // the cast expects a String value.
        String value = (String) login.getProperty("EOSLegacyLogin", "false");
        if (value.equalsIgnoreCase("true"))
            login.renewLease();
        return login;
    }

    /**
     * This method renews the lease of the login named in the request.
     *
     * @param request The lease request.
     * @return Always null.
     * @throws Exception If the lease cannot be renewed.
     */
    public final ServerReply renewLease(LeaseRequest request) throws Exception {
        loginService().leaseLogin(request.getLoginIdentifier());
        // No reply object is produced, so callers must accept null.
        return null;
    }

    /**
     * Called when the server configuration has changed; does nothing.
     *
     * @throws Exception Exception.
     */
    public final void changedConfiguration() throws Exception {
    }
}
