/*
 * Driver reply carrying resource information as Properties, for example under the image keys
 * defined in GetResourceInfoRequest.
 */
package com.torvibex.orbit.system.dataset.driver.request;

import com.torvibex.orbit.system.dataset.driver.DriverReply;

import java.util.Properties;

/**
 * Reply for "GetResourceInfoRequest".
 */

public class GetResourceInfoReply
	implements DriverReply
{


//=========
// PRIVATE 
//=========

	private Properties information;


//=========
// PUBLIC 
//=========

/**
 * Create an information reply.
 * 
 * @param information Information for the resource represented as properties.
 */

public GetResourceInfoReply( Properties information )
{
	// The Properties object is shared rather than copied, so changes made through getInformation
	// affect this reply.
	this.information = information;
}


/**
 * Ask for the resource information.
 * 
 * @return Information.
 */

public Properties getInformation()
{
	return information;
}


}
