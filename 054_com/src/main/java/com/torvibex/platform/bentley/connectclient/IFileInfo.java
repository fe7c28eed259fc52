package com.torvibex.platform.bentley.connectclient;

/**
 * Interface definition for a file in a context (project or asset).
 */
public interface IFileInfo {
	/**
	 * Print the information of the file in the console.
	 */
	public void printInfo();

	/**
	 * Get the file name.
	 */
	public String getFileName();


}
