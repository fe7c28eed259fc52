/*
 * Driver request choosing between the bounds of all models and the bounds of one model identified
 * by its id.
 */
package com.torvibex.orbit.system.dataset.driver.request;

import com.torvibex.orbit.system.dataset.driver.DriverRequest;

/**
 * Request to find the bounds of all objects or objects in a particular model.
 */

public class GetBoundsRequest
	implements DriverRequest
{


//=========
// PRIVATE 
//=========

	private boolean allModels;
	/**
	 * Always stored, even when allModels is true; the handling driver decides whether it is used.
	 */
	private long modelId;


//=========
// PUBLIC 
//=========

public GetBoundsRequest( boolean allModels, long modelId )
{
	this.allModels = allModels;
	this.modelId = modelId;
}


/**
 * Request method.
 * 
 * @return "True" to use all models, "false" to use only the given model.
 */

public boolean getAllModels()
{
	return allModels;
}


/**
 * Request method.
 * 
 * @return Identifier of the model.
 */

public long getModelId()
{
	return modelId;
}

}
