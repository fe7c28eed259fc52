package com.torvibex.services.login.publics;

import com.torvibex.services.user.publics.IUser;
import com.torvibex.services.workspace.model.Workspace;

/**
 * This interface represents a successful login.
 */
public interface Login {


	/**
	 * Get the user name associated to the current login
	 *
	 * @return UserName user name
	 */
	public String getUserName();


	
	/**
	 * Get user entity associated to this login.
	 */
	public IUser getUser();
	
	
	
	/**
	 * Get user groups associated to this login (All groups of the user) 
	 */
	public String[] getUserGroupNames();
	
	
	
	/**
	 * Get the workspace name associated to the current login
	 */
	public String getWorkspaceName();



	/**
	 * Get the workspace associated to the current login
	 *
	 * @return Workspace associated to the login
	 */
	public Workspace getWorkspace();



	/**
	 * Get the domain name associated to the current login
	 *  
	 * @return Domain name associated to the login
	 */
	public String getDomainName();
	
	
	
	/**
	 * Get application name associated to this login
	 */
	public String getApplicationName();



	/**
	 * Get the login ID
	 * @return Login
	 */
	public String getLoginId();



	/**
	 * Get the language associated to this login
	 */
	public String getLanguage();
	
	
	
	/**
	 * return a string property stored in this login. 
	 * 
	 * @param propertyKey
	 */
	public String getLoginProperty(final String propertyKey);
	


	/**
	 * return a string property stored in this login. 
	 * 
	 * @param propertyKey
	 * @param defaultValue
	 */
	public String getLoginProperty(final String propertyKey, final String defaultValue);
	
	
	
	/**
	 * Retrieve a property from this login. 
	 * 
	 * @param propertyKey
	 */
	public Object getProperty(final String propertyKey);
	
	
	
	/**
	 * Retrieve a property from this login. 
	 * 
	 * @param propertyKey
	 * @param defaultValue
	 */
	public Object getProperty(final String propertyKey, final Object defaultValue);
	
	
	
	/**
	 * Set a property in this login. 
	 * 
	 * @param propertyKey
	 * @param propertyValue
	 */
	public void setProperty(final String propertyKey, final Object propertyValue);
	
	
	
	/**
	 * Renew the lease of this login.
	 */
	public void renewLease();
	
	
	
	/**
	 * Whether this login is closed.
	 */
	public boolean isClosed();
	
	
	
	/**
	 * Start time of this login.
	 */
	public long getStartTime();
	
	
	
	
	/**
	 * Lease time of this login.
	 */
	public long getLeaseTime();
	
	

}
