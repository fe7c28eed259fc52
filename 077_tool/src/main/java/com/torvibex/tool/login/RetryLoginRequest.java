/*
 * Lets a request's login identifier be read, and replaced after a repeated login.
 */
package com.torvibex.tool.login;

/**
 * A request that carries a login identifier, which a connection replaces after it has logged in
 * again when the server reported the login as unknown.
 */
public interface RetryLoginRequest {

	String getLoginIdentifier();

	void resetLoginIdentifier(String loginIdentifier);
}
