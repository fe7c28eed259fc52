/*
 * Holds one session created by LoginService: the authenticated user, the chosen workspace,
 * application and domain names, the client's login properties, a case-insensitive map of
 * server-side properties, and the start and lease times. A login counts as closed once close has
 * cleared the user. Most accessors call ensureOpen and then throw, so an expired session cannot be
 * used further. LoginService compares getLeaseTime against its limits in the timer sweep, and
 * touchLease and renewLease both move the lease time to the current time.
 */
package com.torvibex.services.login;

import com.torvibex.services.login.publics.Login;
import com.torvibex.services.user.publics.IUser;
import com.torvibex.services.workspace.model.Workspace;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.util.Properties;
import java.util.TreeMap;

/**
 * This class represents a user login instance.
 */
final class UserLogin implements Login {
    //the login identifier
    private String loginId;
    //the corresponding user
    private IUser user;

    //the corresponding workspace
    private String workspaceName;
    private Workspace workspace;
    //the application name
    private String applicationName;
    //the user domain name
    private String domainName;
    //the client login properties
    private Properties loginProperties;
    //the login properties
    private TreeMap<String, Object> properties;
    //the login start time
    private long startTime;
    //the last lease time
    private long leaseTime;

    /**
     * Create a login instance
     *
     * @param loginId         The login identifier
     * @param user            The corresponding user
     * @param workspaceName   The workspace name
     * @param workspace       The workspace
     * @param applicationName The application name
     * @param domainName      The domain name or null
     * @param loginProperties The client login properties
     */
    UserLogin(String loginId, IUser user, String workspaceName, Workspace workspace, String applicationName, String domainName, Properties loginProperties) {
        this.loginId = loginId;
        this.user = user;
        this.workspaceName = workspaceName;
        this.workspace = workspace;
        this.applicationName = applicationName;
        this.domainName = domainName;
        this.loginProperties = loginProperties;
        // startTime is fixed here, while leaseTime stays 0 until touchLease or renewLease runs.
        // Names in the server-side properties map are compared ignoring case, so "Lang" and "lang"
        // are the same key.
        this.startTime = System.currentTimeMillis();
        //create the internal property tree
        this.properties = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
    }

    /*
     * Close the login
     */
    final void close() {
        //close properties
        user = null;
        // Clearing user is what marks the login closed. The properties map is emptied but kept
        // non-null, and the identifier is kept.
        loginProperties = null;
        properties.clear();
    }

    /**
     * This method ensures that the login is not closed.
     *
     * @throws RuntimeException This exception is thrown if the login is closed
     */
    private void ensureOpen() throws RuntimeException {
        // A login is closed exactly when user is null (see isClosed).
        if (isClosed()) {
            throw new RuntimeException("UserLogin : Login '" + loginId + "' has been closed");
        }
    }

    /**
     * Returns the user name
     *
     * @return The user name
     */
    @Override
    public final String getUserName() {
        // Goes through getUser, so it throws on a closed login.
        return getUser().getName();
    }

    /**
     * Returns the corresponding user object
     *
     * @return The corresponding user object
     */
    @Override
    public final IUser getUser() {
        //Check login validity
        ensureOpen();

        return user;
    }

    /**
     * Returns the group names of the login
     *
     * @return The user group names
     */
    @Override
    public final String[] getUserGroupNames() {
        // This reads user directly without ensureOpen. Any exception, including one on a closed
        // login, is reported and yields an empty array, and a null group list is also replaced by
        // an empty array.
        try {
            String[] groupNames;
            //get the user group names
            groupNames = user.getMemberOf(null);
            if (groupNames == null) {
                groupNames = new String[0];
            }
            return groupNames;
        } catch (Exception e) {
            Message.printError("UserLogin", e, "Error while getting user groups");
            return new String[0];
        }
    }

    /**
     * Returns the workspace name
     *
     * @return The workspace name
     */
    @Override
    public final String getWorkspaceName() {
        //Check login validity
        ensureOpen();

        return workspaceName;
    }

    /**
     * Returns the corresponding workspace object
     *
     * @return The corresponding workspace object
     */
    @Override
    public final Workspace getWorkspace() {
        //Check login validity
        ensureOpen();

        return workspace;
    }

    /**
     * Returns the application name
     *
     * @return The application name or null
     */
    @Override
    public final String getApplicationName() {
        //Check login validity
        ensureOpen();

        return applicationName;
    }

    /**
     * Returns the user domain name
     *
     * @return The user domain name or null
     */
    @Override
    public final String getDomainName() {
        //Check login validity
        ensureOpen();

        return domainName;
    }

    /**
     * Returns the login identifier.
     *
     * @return The login identifier
     */
    @Override
    public final String getLoginId() {
        // The identifier is not guarded by ensureOpen and stays readable after close. LoginService
        // relies on this when it logs and reports an expired login.
        return loginId;
    }

    /**
     * Returns the login language.
     *
     * @return The login language ("english" when not set)
     */
    @Override
    public final String getLanguage() {
        // The language comes from the client's login properties and defaults to "english".
        return getLoginProperty("language", "english");
    }

    /**
     * Returns the corresponding login property of the parameters passed while logging in.
     * When the property is not set, the method returns null.
     *
     * @param name The property name
     * @return The corresponding login parameter or null
     */
    @Override
    public final String getLoginProperty(String name) {
        return getLoginProperty(name, null);
    }

    /**
     * Returns the corresponding login property of the parameters passed while logging in.
     * When the property is not set, the method returns "defaultValue".
     *
     * @param name         The login parameter name
     * @param defaultValue The default value returned as the login property value
     * @return The corresponding login parameter or "defaultValue"
     */
    @Override
    public final String getLoginProperty(String name, String defaultValue) {
        //Check login validity
        ensureOpen();

        //Bail out when no properties
        if (loginProperties == null) {
            // A login created without client properties answers every name with the default. After
            // close, ensureOpen throws before this point is reached.
            return defaultValue;
        }

        //Get the property value
        return Strings.getProperty(loginProperties, name, defaultValue);
    }

    /**
     * Returns the value of the specified property. When the property is not set the method returns null.
     *
     * @param name The property name
     * @return The corresponding property value or null
     */
    @Override
    public final Object getProperty(String name) {
        //Check login validity
        ensureOpen();

        //Get the property
        Object property;
        // Access to the map is synchronized on the map itself because TreeMap is not thread-safe
        // and one login may serve several requests at once.
        synchronized (properties) {
            property = properties.get(name);
        }

        return property;
    }

    /**
     * Returns the value of the specified property. When the property is not set the method returns "defaultValue".
     *
     * @param name         The property name
     * @param defaultValue The default property value
     * @return The corresponding property value or "defaultValue"
     */
    @Override
    public final Object getProperty(String name, Object defaultValue) {
        //Check login validity
        ensureOpen();

        //Get the property
        Object property;
        synchronized (properties) {
            // A key stored with a null value also counts as unset here and yields defaultValue.
            if ((property = properties.get(name)) == null) {
                property = defaultValue;
            }
        }

        return property;
    }

    /**
     * Sets a property value
     *
     * @param name  The property name
     * @param value The property value
     */
    @Override
    public final void setProperty(String name, Object value) {
        //Check login validity
        ensureOpen();

        //Set the property
        synchronized (properties) {
            properties.put(name, value);
        }
    }

    /*
     * Renews the lease time
     */
    @Override
    public final void renewLease() {
        // Same effect as touchLease, but reachable through the Login interface. Unlike most
        // accessors, it also works on a closed login.
        leaseTime = System.currentTimeMillis();
    }

    /*
     * Indicate if the login has been closed
     *
     * @return true if the login has been closed
     */
    @Override
    public final boolean isClosed() {
        // The user reference is the only closed flag; close sets it to null.
        if (user == null) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * Returns the login start time
     *
     * @return The login start time
     */
    @Override
    public final long getStartTime() {
        return startTime;
    }

    /*
     * Returns the last lease time
     *
     * @return The last lease time
     */
    @Override
    public final long getLeaseTime() {
        // This is 0 until the first lease. LoginService subtracts it from the current time and
        // compares the difference against its maximum unleased time.
        return leaseTime;
    }

    /*
     * Update the lease time
     */
    final void touchLease() {
        leaseTime = System.currentTimeMillis();
    }

    /**
     * Debug
     */
    @Override
    public final String toString() {
        // Throws on a closed login, because getUserName checks ensureOpen.
        return "[Login:username='" + getUserName() + "']";
    }
}
