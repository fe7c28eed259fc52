/*
 * Reads a user name and password from an HTTP request and turns them into a login through the
 * "LoginService" and "UserService" services found in a service container. Credentials come first
 * from the username and password query parameters and otherwise from a Basic Authorization header,
 * so query parameters win when both are present. findOrCreateLogin chooses one of four paths:
 * group autologin, lookup by login identifier for the special user "login", lookup by name and
 * password, or creation of a new login. Failures that are not exceptions come back as a
 * LoginResult holding a numeric code instead of a login.
 */
package com.torvibex.services.login.client;

import com.torvibex.services.login.publics.ILoginService;
import com.torvibex.services.login.publics.LoginResult;
import com.torvibex.services.user.publics.IUserGroup;
import com.torvibex.services.user.publics.IUserService;
import com.torvibex.tool.dataobject.util.Base64;
import com.torvibex.tool.generic.Pair;
import com.torvibex.tool.http.query.HTTPQuery;
import com.torvibex.tool.http.query.ParameterDefinition;
import com.torvibex.tool.http.streams.RequestHeaderReader;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_ServiceContainer;

import java.net.InetSocketAddress;
import java.util.Properties;

/**
 * Static methods to extract an HTTP user name and password and use it to find or
 * create (auto login) a login.
 */
public class HTTPLogin
{
    /** The name of the username parameter. */
    private static final ParameterDefinition usernameParameter = 
        new ParameterDefinition("username", false, null);
    /** The name of the password parameter. */
    private static final ParameterDefinition passwordParameter = 
        new ParameterDefinition("password", false, null);
    /**
     * Get the user name and password either from the parameters or the HTTP
     * authentication.
     * @param header Request header.
     * @param parameters Request parameters.
     * @return User name:password, or null if not found.
     * @throws Exception
     */
    public static Pair<String, String> getCredentials(RequestHeaderReader header,
        HTTPQuery parameters) throws Exception
    {
        // The header is read only when the query lacks either parameter, because queryCredentials
        // returns null unless both username and password are present.
        Pair<String, String> result = queryCredentials(parameters);
        if(result == null) result = headerCredentials(header);
        if(result == null) return null;
        
        // If the user name contains ::, strip off everything before that (used
        // to specify group)
        String username = result.getElement0();
        // A group prefix is cut off here, so callers of getCredentials see only the bare user
        // name. For example, "sales::alice" has "::" at index 5, and substring(7) leaves "alice".
        // The password is kept unchanged.
        if(username.contains("::"))
        {
            int doubleColon = username.indexOf("::");
            result = new Pair<String, String>(username.substring(doubleColon + 2), 
                result.getElement1());
        }
        
        return result;
    }
    
    /**
     * Finds or creates a login based on a header.
     * <p>
     * Things this will do:
     * <ul><li>If there are no user credentials: fails</li>
     * <li>If the user credentials match an existing login: returns that.</li>
     * <li>If the user credentials contain a user group name with a login, and
     * the user credentials for that user group include login 'autologin':
     * uses that login (autologin ignores password).</li>
     * <li>Otherwise, creates a login using password as the password of the login.</li></ul>
     * </p>
     * @param services Services to access.
     * @param applicationName Name that application will use on login object
     * @param header Header from HTTP request
     * @param parameters Parameters from HTTP request
     * @return Login result containing the given login if it's OK, otherwise message
     * @throws Exception Any exception.
     */
    public static LoginResult findOrCreateLogin(I_ServiceContainer services,
        String applicationName, RequestHeaderReader header, HTTPQuery parameters)
        throws Exception
    {
        // Passing null for both user name and password makes the full overload pull the
        // credentials from the request.
        return findOrCreateLogin(services, applicationName, 
            header, parameters, null, null);
    }
    
    /**
     * Finds or creates a login based on a header.
     * <p>
     * Things this will do:
     * <ul><li>If there are no user credentials: fails</li>
     * <li>If the user credentials match an existing login: returns that.</li>
     * <li>If the user credentials contain a user group name with a login, and
     * the user credentials for that user group include login 'autologin':
     * uses that login (autologin ignores password).</li>
     * <li>Otherwise, creates a login using password as the password of the login.</li></ul>
     * </p>
     * @param services Services to access.
     * @param applicationName Name that application will use on login object
     * @param header Header from HTTP request
     * @param parameters Parameters from HTTP request
     * @return Login result containing the given login if it's OK, otherwise message
     * @throws Exception Any exception.
     */
    public static LoginResult findOrCreateLogin(I_ServiceContainer services,
        String applicationName, RequestHeaderReader header, HTTPQuery parameters,
        String username, String password)
        throws Exception
    {
        // Request credentials are read only when no explicit user name is given, and in that case
        // an explicit password is ignored. Unlike getCredentials, this path keeps any "group::"
        // prefix so the autologin check below can see the group.
        if(username == null)
        {
            Pair<String, String> credentials = queryCredentials(parameters);
            if(credentials == null)
            {
                credentials = headerCredentials(header);
            }
            if(credentials != null)
            {
                username = credentials.getElement0();
                password = credentials.getElement1();
            }            
        }
        
        // Both services are looked up before the user name is examined, so a missing service
        // returns code 120 even when the request has no credentials.
        ILoginService loginService = 
            (ILoginService)services.find("LoginService");
        if(loginService == null)
        {
            Message.printError("HTTPLogin", "Failed to find the 'LoginService' service");
            return new LoginResult(Integer.valueOf(120));
        }
        IUserService userService = 
            (IUserService)services.find("UserService");
        if(userService == null)
        {
            Message.printError("HTTPLogin", "Failed to find the 'UserService' service");
            return new LoginResult(Integer.valueOf(120));
        }
        
        // If they provided a user group, and the user group has 'autologin',
        // then use 'autologin' where possible.
        if(username != null && username.contains("::"))
        {
            // The group name is the text before the first "::". For "sales::alice",
            // getGroup("sales") is called. If that group exists and has a user named "autologin",
            // the request logs in as "autologin" with an empty password, so the supplied password
            // is never checked. Otherwise the full "sales::alice" string stays the user name for
            // the lookup or creation below.
            IUserGroup userGroup = userService.getGroup(
                username.substring(0, username.indexOf("::")));
            if(userGroup != null && userGroup.hasUser("autologin"))
            {
                username = "autologin";
                password = "";
                Message.print("HTTPLogin", "Using autologin for " +
                    "usergroup '" + userGroup.getName() + "'");
            }
        }
        
        // Code 40 is returned only when neither the caller nor the request supplied a user name.
        if(username == null)
        {
            return new LoginResult(Integer.valueOf(40));
        }
        else
        {
            // As user 'login" this will try to log them in using the password
            // as the ID for the login.
            if(username != null && username.equals("login"))
            {
                // For user "login", the password field is used as a login identifier. Only an
                // existing login can be returned on this path; an unknown identifier gives code
                // 130 and nothing is created.
                com.torvibex.services.login.publics.Login login = loginService.findLogin(password);
                if(login == null)
                {
                    return new LoginResult(Integer.valueOf(130));
                }
                else
                {
                    return new LoginResult(login);
                }
            }
            else
            {
                // A login that matches both name and password is reused. Only when none matches is
                // a new one created.
                com.torvibex.services.login.publics.Login login = loginService.findLogin(username, password);
                if(login == null)
                {
                    Properties loginProperties = new Properties();
                    // The client address recorded on the new login comes from the request's remote
                    // socket. The cast means that address must be an InetSocketAddress.
                    loginProperties.setProperty("LocalHostAddress", 
                        ((InetSocketAddress)parameters.getRemoteSocketAddress()).getAddress().getHostAddress());
                    Message.print("HTTPLogin", "Creating login for user '" 
                        + username + "' for application '" + applicationName + "'");
                    // The new login is placed in the user's default group from the user service.
                    // Whatever LoginResult the login service builds, success or failure, is
                    // returned to the caller as it is.
                    return loginService.createLogin(username, password, 
                        userService.getDefaultGroup(username), null, applicationName, 
                        loginProperties);
                }
                else
                {
                    return new LoginResult(login);
                }
            }
        }
    }
    
    /**
     * Get any UI credentials in the parameters, which are expected to be in
     * parameters username and password.
     * @param query Parameters.
     * @return Credentials, or null if not found.
     */
    private static Pair<String, String> queryCredentials(HTTPQuery query)
    {
        String username = query.getParameterValue(usernameParameter);
        String password = query.getParameterValue(passwordParameter);
        // Both parameters must be present. A request with only a user name gives null here and
        // falls through to the Authorization header.
        if(username != null && password != null)
        {
            return new Pair<String, String>(username, password);
        }
        return null;
    }
    
    /**
     * Get any HTTP basic authentication credentials in the header.
     * @param header The header.
     * @return Username:password, or null if not found.
     */
    private static Pair<String, String> headerCredentials(RequestHeaderReader header)
    {
        // A request without an Authorization header gives null without any logging.
        String authorization = header.getFieldValue("Authorization");
        if(authorization != null)
        {
            // Only the "Basic " scheme is read, and the comparison is case-sensitive. Any other
            // scheme is logged as an error and treated as if there were no credentials.
            if(!authorization.startsWith("Basic "))
            {
                Message.printError("HTTPLogin", "Unknown HTTP authorization scheme");
                return null;
            }
            
            // This will be in base 64
            authorization = authorization.substring(6);
            // Six characters are removed for "Basic " before decoding. The decoded bytes become a
            // String in the platform default charset.
            String usernameAndPassword = new String(Base64.fromBase64(authorization));
            // Only the first colon separates user name and password
            String[] split = usernameAndPassword.split(":", 2);
            // The split is limited to two parts, so any colon in the password stays in it. For
            // example, "alice:pa:ss" gives "alice" and "pa:ss". A decoded value with no colon
            // yields no credentials.
            if(split.length < 2)
            {
                return null;
            }
            String username = split[0];
            String password = split[1];
            if(username != null && password != null)
            {
                return new Pair<String, String>(username, password);
            }
        }
        return null;
    }
}
