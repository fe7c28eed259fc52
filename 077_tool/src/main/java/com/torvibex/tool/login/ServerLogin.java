/*
 * A login on one server: its location, user, group and server-given id, a lookup of named
 * services, and retryLogin for when the server reports UnknownLoginException.
 */
package com.torvibex.tool.login;

import com.torvibex.tool.network.I_Service;

/**
 * A login on a server, giving access to its services.
 */
public interface ServerLogin {

	/* The location of the server (dox://host:port). */
	String getServerLocation();

	String getUserName();

	String getGroupName();

	/* The login identifier given by the server. */
	String getLoginId();

	/* Return a service of the server, or null. */
	I_Service getService(String name) throws Exception;

	/* Log in again after the server reported the login as unknown. */
	void retryLogin(UnknownLoginException exception) throws Exception;
}
