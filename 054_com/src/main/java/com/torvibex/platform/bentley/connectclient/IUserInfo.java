package com.torvibex.platform.bentley.connectclient;

/**
 * Interface definition for the informations about the connected user.
 */
public interface IUserInfo {
	/**
	 * Print the information of the user in the console.
	 */
	public void printInfo();
	
	/**
	 * Get the name of the organization of the connected user.
	 */
	public String getOrganization();
	
	/**
	 * Get the name of the country of the connected user.
	 */
	public String getUserCountry();
	
	/**
	 * Get the email of the connected user.
	 */
	public String getUserEmail();
	
	/**
	 * Get the full name of the connected user.
	 */
	public String getUserFullName();
	
	/**
	 * Get a string encoding the id (uuid) of the connected user.
	 */
	public String getUserIdString();
	
	/**
	 * Get the preferred language of the connected user.
	 */
	public String getUserLanguage();
	
	/**
	 * Get the name of the connected user.
	 */
	public String getUserName();
	
	/**
     * Get the user ultimate site.
	 */
	public String getUserUltimateSite();
        

}
