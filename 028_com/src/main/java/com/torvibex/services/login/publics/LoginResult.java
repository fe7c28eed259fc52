/*
 * Holds either a successful login or a failure code with an optional message; the successful flag
 * is set by whichever constructor is used and never changes afterwards.
 */
package com.torvibex.services.login.publics;

/**
 * The goal of this class is to hold the result of a login request sent to the LoginService
 * This reply can contain either the complete login description after a successful request
 * or a failure code
 */
public final class LoginResult {
	
	private boolean successful = true;
	private Login login;
	/**
	 * Defaults to 0, so a successful result reports code 0 rather than null.
	 */
	private Integer failureCode = 0;
	private String failureString;
	
	
	/**
	 * Constructor for successful request.
	 * 
	 * @param login Record describing the login
	 */
	public LoginResult(final Login login){
		// A null login is accepted here and still yields isSuccessful() true.
		this.login = login;
	}
	
	
	/**
	 * Constructor for unsuccessful request.
	 * 
	 * @param failureCode
	 */
	public LoginResult(final Integer failureCode){
		this.successful = false;
		// The failure string stays null with this constructor.
		this.failureCode = failureCode;
	}
	

	/**
	 * Constructor for unsuccessful request.
	 * 
	 * @param failureCode
	 * @param failureString
	 */
	public LoginResult(final Integer failureCode, final String failureString){
		this.successful = false;
		this.failureCode = failureCode;
		this.failureString = failureString;
	}

	
	/**
	 * Returns a flag indicating if the request was processed successfully
	 */
	public final boolean isSuccessful(){
		return successful;
	}
	
	
	/**
	 * Returns the login description (successful request)
	 */
	public final Login getLogin(){
		// Null for failed results, since the failure constructors never set it.
		return login;
	}
	
	
	/**
	 * Returns the failure code (unsuccessful request)
	 */
	public final Integer getFailureCode(){
		return failureCode;
	}
	
	
	
	/**
	 * Returns a failure string (optional, unsuccessful request)
	 */
	public final String getFailureString(){
		// Only the two-argument failure constructor sets this; otherwise it is null.
		return failureString;
	}
		
	
}
