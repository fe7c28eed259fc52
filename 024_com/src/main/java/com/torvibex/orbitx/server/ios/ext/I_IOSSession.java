/*
 * Declares a session identified by id and user name, holding named parameter values.
 */
package com.torvibex.orbitx.server.ios.ext;

/**
 * IOS session
 */
public interface I_IOSSession {

    public String getUserName();

    public String getSessionId();

    public Object getParameter(String key);

    public void setParameter(String key, Object value);

    public String[] listParameters();

}
