/*
 * Checked exception whose message is exactly the name of the missing resource, as passed by the
 * caller.
 */
package com.torvibex.orbit.system.dataset.driver;

/**
 * Exception indicating that a requested resource does not exist.
 * 
 */

public final class ResourceNotFoundException
	extends Exception
{

//
// CONSTRUCTORS
//

/**
 * Creates a "resource not found" exception.
 * 
 * @param resourceName Name of missing resource.
 */

public ResourceNotFoundException( String resourceName )
{
	// No text is added, so getMessage returns the bare name.
	super(resourceName);
}


}
