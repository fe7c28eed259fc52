package com.torvibex.platform.bentley.connectclient;

/**
 * Interface definition for a connected project (or asset).
 */
public interface IProjectInfo {
	/**
	 * Print the information of the project in the console.
	 */
	public void printInfo();
	
	/**
	 * Get the active state of the project.
	 */
	public String getActive();
	
	/**
	 * Get the country code associated to the project. 
	 */
	public String getCountryCode();
	
	/**
	 * Get the description of the project. 
	 */
	public String getDescription();
	
	/**
	 * Get the id of the project. 
	 */
	public String getId();
	
	/**
	 * Get the last modified date. 
	 */
	public String getLastModified();
	
	/**
	 * Get the name of the project. 
	 */
	public String getName();
	
	/**
	 * Get the number of the project. 
	 */
	public String getNumber();
	
	/**
	 * Get the registered date. 
	 */
	public String getRegisteredDate();
	
	/**
	 * Get the status of the project. 
	 */
	public String getStatus();

}
