/*
 * Driver reply carrying the objects found for a FindAttributedObjectsRequest.
 */
package com.torvibex.orbit.system.dataset.driver.request;

import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.system.dataset.driver.DriverReply;

/**
 * Reply for "FindAttributedObjectsRequest".
 */

public class FindAttributedObjectsReply
	implements DriverReply
{


//=========
// PRIVATE 
//=========

	private ObjectHolder[] objects;


//=========
// PUBLIC 
//=========

public FindAttributedObjectsReply( ObjectHolder[] objects )
{
	// The array is stored and returned as the same reference; callers share it with the driver.
	this.objects = objects;
}


/**
 * Reply method.
 * 
 * @return Found objects.
 */

public ObjectHolder[] getObjects()
{
	return objects;
}


}
