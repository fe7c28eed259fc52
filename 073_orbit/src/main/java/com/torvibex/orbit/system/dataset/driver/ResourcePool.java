package com.torvibex.orbit.system.dataset.driver;

import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.itemio.ItemOutput;

/**
 * A list of named streams.
 * 
 * <p>
 * 
 * <blockquote>
 * A resource pool gives the list of streams it contains (methods "listResources",
 * "getResourceSize", "hasResource"), the means to read from and write into
 * streams (methods "readResource" and "writeResource") and finally a method
 * to close it ("close").
 * </blockquote>
 * 
 */

public interface ResourcePool
{

/**
 * List the name of available resources.
 * 
 * @return List of available resources.
 */

public String[] listResources()
	throws Exception;


/**
 * Does a resource with the given name exist ?
 * 
 */

public boolean hasResource( String name )
	throws Exception;


/**
 * Get the size of a resource with the given name.
 * 
 * @param name Name of resource.
 * @return Size in bytes of the resource or "-1" if that resource
 * does not exist.
 */

public long getResourceSize( String name )
	throws Exception;


/**
 * Read a resource.
 * 
 * @param name Name of the resource.
 */

public ItemInput readResource( String name )
	throws Exception;


/**
 * Close a read resource.
 * 
 * @param in Stream of resource.
 */

public void closeRead( ItemInput in )
	throws Exception;


/**
 * Write a resource.
 * 
 * @param name Name of the resource.
 */

public ItemOutput writeResource( String name )
	throws Exception;


/**
 * Close a written resource.
 * 
 * @param out Stream of resource.
 */

public void closeWrite( ItemOutput out )
	throws Exception;


/**
 * Close the resource pool.
 * 
 */

public void close()
	throws Exception;


}
