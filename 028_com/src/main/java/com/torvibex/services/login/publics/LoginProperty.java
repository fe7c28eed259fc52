package com.torvibex.services.login.publics;

/**
 * This class defines the set of the properties that come from the client 
 * and are associated to a login object
 */
public class LoginProperty {

	/** Hostname of the client machine */
	public static final String LOCAL_HOSTNAME = "LocalHostName";
	
	/** Username of the client machine OS */
	public static final String LOCAL_USERNAME = "LocalUserName";
	
	/** IP address of the client machine */
	public static final String LOCAL_HOST_ADDRESS = "LocalHostAddress";
	
	
	/** Login property that defines if the network connection 
	 * between the client and the server must be established in single login mode */
	public static final String SINGLE_LOGIN = "User_SingleLogin";
	
}
