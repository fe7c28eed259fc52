/*
 * Integer failure codes carried by a failed LoginResult, spaced in steps of ten from 10 to 150 so
 * each cause has its own value.
 */
package com.torvibex.services.login.publics;

public class LoginFailureCode {
	
	/**
	 * License checks.
	 */
	public static final int FAILURE_LICENSE_NOT_FOUND		= 10;
	public static final int FAILURE_LICENSE_INVALID			= 20;
	
	/**
	 * User, password and user-group checks.
	 */
	public static final int FAILURE_USERSERVICE_NOT_FOUND	= 30;
	public static final int FAILURE_USER_UNKNOWN			= 40;
	public static final int FAILURE_PASSWORD_INVALID		= 50;
	public static final int FAILURE_USERGROUP_UNKNOWN		= 60;
	public static final int FAILURE_USERGROUP_INVALID		= 70;

	/**
	 * Remaining codes cover workspace lookup, login limits, identifier generation and internal or
	 * network failures.
	 */
	public static final int FAILURE_WORKSPACESERVICE_NOT_FOUND = 80;
	
	public static final int FAILURE_MAX_LOGINS_REACHED		= 90;
	
	public static final int FAILURE_LOGIN_ID_GENERATOR		= 100;
	
	public static final int FAILURE_SINGLE_LOGIN_EXCEEDED	= 110;
	
	public static final int FAILURE_INTERNAL				= 120;
	
	public static final int FAILURE_LOGIN_ID_INVALID		= 130;
	
	public static final int FAILURE_NETWORK_LOCATION_CHANGED= 140;
	
	public static final int FAILURE_ADMINISTRATOR_REQUIRED	= 150;
	
	
	
}
