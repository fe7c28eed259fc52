/*
 * Driver reply wrapping the ResourceDriverInfo describing the driver opened on a resource,
 * answering a GetDriverInfoRequest.
 */
package com.torvibex.orbit.system.dataset.driver.request;

import com.torvibex.orbit.system.dataset.driver.DriverReply;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverInfo;

/**
 * Reply for "GetDriverInfoRequest".
 */

public class GetDriverInfoReply
	implements DriverReply
{


//=========
// PRIVATE 
//=========

	private ResourceDriverInfo information;


//=========
// PUBLIC 
//=========

/**
 * Create an information reply.
 * 
 * @param information Information for the work on the resource-driver.
 */

public GetDriverInfoReply( ResourceDriverInfo information )
{
	// The information object is stored as given and returned by the same reference.
	this.information = information;
}


/**
 * Get the driver information.
 * 
 * @return Driver information.
 */

public ResourceDriverInfo getInformation()
{
	return information;
}


}
