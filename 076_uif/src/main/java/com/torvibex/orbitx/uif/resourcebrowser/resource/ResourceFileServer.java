package com.torvibex.orbitx.uif.resourcebrowser.resource;

/**
 * Implementations use canOpenResource to say which paths they handle and openResource to turn them
 * into paths a driver can open. closeResource takes no path.
 */
public abstract class ResourceFileServer {
	
	/**
	 * Method to get the current identifier for the server.
	 */
	public abstract String getResourceIdentifier();
	
	/**
	 * Method to determine whether this server can open the resource.
	 */
	public abstract boolean canOpenResource(String resourcePath);
	
	/**
	 * Method to open a resource, returning a path that can be opened by
	 * a driver.
	 */
	public abstract String openResource(String resourcePath, boolean readOnly, boolean update)
		throws Exception;
	
	/**
	 * Method to close the resource that was opened.
	 */
	public abstract void closeResource();

}
