/*
 * Driver reply carrying the object count answered for a GetObjectCountRequest.
 */
package com.torvibex.orbit.system.dataset.driver.request;

import com.torvibex.orbit.system.dataset.driver.DriverReply;

/**
 * Reply for "GetObjectCountRequest".
 */

public class GetObjectCountReply
	implements DriverReply
{


//=========
// PRIVATE 
//=========

	private long objectCount;


//=========
// PUBLIC 
//=========

/**
 * Create an object-count reply.
 * 
 * @param objectCount Number of objects.
 */

public GetObjectCountReply( long objectCount )
{
	// Stored as a long, so counts beyond the int range fit; the value is not validated.
	this.objectCount = objectCount;
}


/**
 * Reply method.
 * 
 * @return Number of objects.
 */

public long getObjectCount()
{
	return objectCount;
}


}
