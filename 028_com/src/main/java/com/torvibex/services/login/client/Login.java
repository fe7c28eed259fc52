/*
 * Holds one client-side login on a remote server, built from login properties by create. create
 * opens the server's "LoginService" through Network, sends a LoginRequest with the user, group,
 * workspace and application plus local host details, and wraps the request and reply in a Login.
 * The constructor registers the object with the shared 15 timer and the exit manager. Each timer
 * event then renews the lease, and a "terminate" action returned by the server closes the login on
 * the next event. The fields service, request, reply and properties are shared by every accessor
 * and are all cleared by close. After that, any accessor that calls ensureOpen throws a
 * RuntimeException.
 */
package com.torvibex.services.login.client;

import com.torvibex.services.login.request.LeaseReply;
import com.torvibex.services.login.request.LeaseRequest;
import com.torvibex.services.login.request.LoginReply;
import com.torvibex.services.login.request.LoginRequest;
import com.torvibex.services.login.request.LogoutRequest;
import com.torvibex.tool.exit.ExitManager;
import com.torvibex.tool.login.ServerLogin;
import com.torvibex.tool.login.UnknownLoginException;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.network.Network;
import com.torvibex.tool.resources.ResourceManager;
import com.torvibex.tool.timer.SystemTimer;
import com.torvibex.tool.timer.Timer;

import java.net.InetAddress;
import java.util.Properties;

/**
 * Representation of a login object on the current server.
 * 
 * @see  #create 
 */
public final class Login implements 
    ExitManager.Listener, 
    ServerLogin,
    // Renews the lease on each timer event
    Timer.Listener
{
    /** Login property key for the server display name. */
    public static final String PROPERTY_SERVERNAME = "ServerName";

    /** Login property key for the server location. */
    public static final String PROPERTY_SERVERLOCATION = "ServerLocation";

    /** Login property key for the user group name. */
    public static final String PROPERTY_GROUPNAME = "GroupName";

    /** Login property key for the password. */
    public static final String PROPERTY_PASSWORD = "Password";

    /** Login property key for the user name. */
    public static final String PROPERTY_USERNAME = "UserName";

    /** Login property key for the application name. */
    public static final String PROPERTY_APPLICATIONNAME = "ApplicationName";

    /** Login property key for the workspace name. */
    public static final String PROPERTY_WORKSPACENAME = "WorkspaceName";

    /** Login service. */
    private I_Service service;

    /** Last request. */
    private LoginRequest request;

    /** Last reply. */
    private LoginReply reply;

    /** Properties for the login. */
    private Properties properties;
    
    /** Action for last lease reply */
    private String leaseAction;

    /**
     * Terminates the login.
     */
    public final void close()
    {
        // A second close returns here, because service is the field that marks the login as
        // closed.
        if(service == null)
            return;

        // Deregistering from the timer first stops lease renewals from running against a login
        // that is being logged out.
        SystemTimer.getTimer15().removeListener(this);

        try
        {
            // A failed logout is only logged. The fields below are still cleared, so the object
            // always ends up closed.
            LogoutRequest logoutRequest = new LogoutRequest(reply
                .getLoginIdentifier());
            service.process(logoutRequest);
        }
        catch(Exception exception)
        {
            Message.printError("Login", exception, "Error while logging out");
        }

        // Clearing service is what makes isClosed return true. The other fields are cleared in the
        // same step and are not read again after ensureOpen.
        service = null;
        request = null;
        reply = null;
        properties = null;
    }

    /**
     * Returns whether the current login has been closed.
     * 
     * @return true if the login has been closed, false otherwise
     */
    public final boolean isClosed()
    {
        // Closed state is derived from service alone, so any method that clears service closes the
        // login.
        return service == null;
    }

    /**
     * Ensures that the current login is still open.
     */
    private void ensureOpen()
    {
        if(isClosed())
            throw new RuntimeException("Login : This login has been closed");
    }

    /**
     * Returns the display name of the current server.
     * 
     * @return the display name of string.
     */
    public final String getServerDisplayName()
    {
        // Both server getters return an empty string when the property is missing, never null.
        ensureOpen();
        return properties.getProperty(PROPERTY_SERVERNAME, "");
    }

    /**
     * Returns the location of the current server.
     * 
     * @return the string representation.
     */
    public final String getServerLocation()
    {
        ensureOpen();
        return properties.getProperty(PROPERTY_SERVERLOCATION, "");
    }

    /**
     * Returns an TorviBex service object, given its name.
     * 
     * @param name
     *            the name of the service
     * @return a service object, or null if it could not be found
     * @throws Exception
     *             any exception
     */
    public final I_Service getService(String name) throws Exception
    {
        ensureOpen();
        // A new connection is opened for each call, to the named service at the same server
        // location that the login uses.
        return Network.openService(getServerLocation(), name);
    }

    /**
     * Returns the user name that the current user entered.
     * 
     * @return a person string
     */
    public final String getUserName()
    {
        ensureOpen();
        // The user name is the one sent in the original request, not a value returned by the
        // server.
        return request.getUserName();
    }

    /**
     * Returns the display name of the user.
     * 
     * @return a person string
     */
    public final String getUserDisplayName()
    {
        ensureOpen();
        return reply.getUserDisplayName();
    }

    /**
     * Returns the failure code of the last login reply.
     * 
     * @return a failure code
     */
    public final int getFailureCode()
    {
        // These two getters do not call ensureOpen. They read the reply from create or from the
        // latest retryLogin.
        return reply.getFailureCode();
    }

    /**
     * Returns details of the failure of the last login reply.
     * 
     * @return a string
     */
    public final String getFailureDetail()
    {
        return reply.getFailureDetail();
    }

    /**
     * Returns the group that the current user is running under.
     * 
     * @return a user group name
     */
    public final String getGroupName()
    {
        ensureOpen();
        return request.getGroupName();
    }

    /**
     * Returns the login identifier as defined by the server.
     * 
     * @return login identifier
     */
    public final String getLoginId()
    {
        ensureOpen();
        return reply.getLoginIdentifier();
    }

    /**
     * Reestablish a login that was reported as being unknown.
     * 
     * @param exception
     *            the exception that was thrown when the unknown login was
     *            detected
     * @throws Exception
     *             any exception
     */
    public final void retryLogin(UnknownLoginException exception)
        throws Exception
    {
        ensureOpen();

        Message.print("Login", "Retry login of '" + getUserName()
            + " on '" + getServerLocation() + "'");
        // The original LoginRequest is sent again unchanged. The new reply replaces the old one,
        // so later lease renewals and the logout use the new login identifier.
        reply = (LoginReply)service.process(request);
        Message.print("Login", "Got new login identifier '"
            + reply.getLoginIdentifier() + "'");
    }

    /**
     * Handles the timer events. Renews the lease for the current login.
     * 
     * 
     * @see com.torvibex.tool.timer.Timer.Listener#timerEvent
     */
    public final void timerEvent(Timer timer)
    {
        // If the login was closed but an event still arrives, the listener removes itself and does
        // nothing more.
        if(service == null)
        {
            SystemTimer.getTimer15().removeListener(this);
            return;
        }
        //Check, and apply if necessary, lease action
        if (leaseAction != null)
        {
            // A lease action is stored from the previous renewal and applied at the start of the
            // next event. So a "terminate" response takes effect one timer event after it is
            // received. It is matched ignoring case, and any other action is only logged.
            if (leaseAction.equalsIgnoreCase("terminate"))
            {
                Message.print("Login", "Forced termination of login '" + reply
                    .getLoginIdentifier() + "'");
                close();
                return;
            }
            else
                Message.print("Login", "Unknown lease action '" + leaseAction
                    + "'");
        }
        
        try
        {
            // The renewal message is logged before the reply is checked, so it appears even when
            // the reply is null.
            LeaseRequest leaseRequest = new LeaseRequest(reply
                .getLoginIdentifier());
            LeaseReply leaseReply = (LeaseReply)service.process(leaseRequest);
            Message.print("Login", "Renewed lease of login '" + reply
                .getLoginIdentifier() + "'");
            // A null reply clears any pending action, so only the most recent reply decides what
            // happens on the next event.
            if (leaseReply == null)
                leaseAction = null;
            else
            {
                leaseAction = leaseReply.getResponse();
                if (leaseAction != null)
                    Message.print("Login", "Received lease action '" 
                        + leaseAction + "'");
            }
        }
        catch (Exception exception)
        {
            // A failed renewal is logged and leaves leaseAction unchanged. The next event tries
            // again.
            Message.printError("Login", exception,
                "Error while renewing lease");
        }
    }

    /**
     * Creates a new login object using the given login properties and register
     * it as an exit manager listener and timer listener.
     * 
     * @see com.torvibex.tool.exit.ExitManager.Listener
     * @see com.torvibex.tool.timer.Timer.Listener
     * @param loginProperties
     *            the login properties
     * @return a login object
     * @throws Exception
     *             in case of an exception.
     * @throws IllegalArgumentException
     *             if the given argument is null.
     * @see #close
     */
    public static Login create(Properties loginProperties)
        throws Exception
    {
        // Only a null properties object is rejected. Missing individual keys are passed to the
        // request as null.
        if(loginProperties == null)
            throw new IllegalArgumentException(
                "Login : The login properties are null");

        // Each local detail is gathered in its own try block. A failure, such as a null
        // "user.name" that Properties refuses, only leaves that one key unset and does not stop
        // the login.
        Properties clientProperties = new Properties();
        try
        {
            clientProperties.setProperty("LocalUserName", System
                .getProperty("user.name"));
        }
        catch(Exception exception)
        {}
        try
        {
            clientProperties.setProperty("LocalHostName", InetAddress
                .getLocalHost().getHostName());
        }
        catch(Exception exception)
        {}
        try
        {
            clientProperties.setProperty("LocalHostAddress", InetAddress
                .getLocalHost().getHostAddress());
        }
        catch(Exception exception)
        {}

        // A missing server location becomes an empty string before it is handed to
        // Network.openService.
        String serverLocation = loginProperties.getProperty(
            PROPERTY_SERVERLOCATION, "");
        I_Service service = Network.openService(serverLocation,
            "LoginService");
        // An unreachable login service is the only failure here that throws. A refused login does
        // not throw.
        if(service == null)
        {
            throw new RuntimeException(
                "Login : Unable to access the 'LoginService' service on server '"
                    + serverLocation + "'");
        }
        else
        {
            String userName = loginProperties
                .getProperty(PROPERTY_USERNAME);
            String password = loginProperties
                .getProperty(PROPERTY_PASSWORD);
            String groupName = loginProperties
                .getProperty(PROPERTY_GROUPNAME);
            String workspaceName = loginProperties
                .getProperty(PROPERTY_WORKSPACENAME);
            String applicationName = loginProperties
                .getProperty(PROPERTY_APPLICATIONNAME);

            Message.print("Login", "Logging in '"
                + userName + "', group '" + groupName + "', workspace '"
				+ workspaceName + "' on server '" + serverLocation
				+ "' as application '" + applicationName + "'");

            // The fourth request argument is always null in this code.
            LoginRequest loginRequest = new LoginRequest(userName,
				password, groupName, null, workspaceName, applicationName,
                clientProperties);
            LoginReply loginReply = (LoginReply)service
                .process(loginRequest);

            // A nonzero failure code is only logged. The Login object is still built and
            // registered with that reply, so its failure code has to be read from the object.
            if(loginReply != null)
            {
                if(loginReply.getFailureCode() == 0)
                {
                    Message.print("Login", "Got login identifier '"
                        + loginReply.getLoginIdentifier() + "'");
                }
                else
                {
                    Message.print("Login", "Login failed: "
                        + loginReply.getFailureDetail());
                }
            }

            // The caller's own properties object is kept, not a copy, so later changes to it show
            // up in getServerDisplayName and getServerLocation.
            Login loginObject = new Login(service, loginRequest,
				loginReply, loginProperties);

            return loginObject;
        }
    }

    /**
     * Creates a new login object that uses the given parameters and registers
     * it as an exit manager listener and timer listener.
     */
    public static Login create(String displayName,
        String serverLocation, String userName, String password,
        String groupName) throws Exception
    {
        // All five arguments must be non-null, because Properties rejects null values with a
        // NullPointerException.
        Properties properties = new Properties();
        properties.setProperty(PROPERTY_SERVERNAME, displayName);
        properties.setProperty(PROPERTY_SERVERLOCATION, serverLocation);
        properties.setProperty(PROPERTY_USERNAME, userName);
        properties.setProperty(PROPERTY_PASSWORD, password);
        properties.setProperty(PROPERTY_GROUPNAME, groupName);
        // The current language is added under "language". create does not read this key itself; it
        // stays in the properties kept by the login.
        properties.setProperty("language", ResourceManager
            .getLanguage());
        return create(properties);
    }

    /**
     * Terminates the current login (as defined by the <code>ExitManager.Listener</code>
     * interface).
     * 
     * @throws Exception
     *             allowed to happen
     */
    public final void shutdownEvent() throws Exception
    {
        // Application shutdown closes the login, which sends a logout for any login still open.
        close();
    }

    /**
     * <code>Login</code> constructor.
     * 
     * @param service the service
     * @param request the request
     * @param reply the reply
     * @param properties the properties
     */
    private Login(I_Service service, LoginRequest request,
        LoginReply reply, Properties properties)
    {
        this.service = service;
        this.request = request;
        this.reply = reply;
        this.properties = properties;

        // Every constructed login starts receiving timer events at once. It keeps renewing its
        // lease until close or a terminate action removes it.
        SystemTimer.getTimer15().addListener(this);
        ExitManager.getExitManager().addListener(this);
    }
}
