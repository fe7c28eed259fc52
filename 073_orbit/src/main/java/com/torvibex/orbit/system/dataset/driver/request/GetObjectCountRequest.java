/*
 * Driver request to count objects either across all models or within one model identified by its
 * id.
 */
package com.torvibex.orbit.system.dataset.driver.request;

import com.torvibex.orbit.system.dataset.driver.DriverRequest;

/**
 * Request to get the number of objects in the resource or in a particular model.
 */

public class GetObjectCountRequest
	implements DriverRequest
{


//=========
// PRIVATE 
//=========

	private boolean allModels;
	/**
	 * Consulted only when allModels is false, as the getter's documentation describes; it is
	 * stored in either case.
	 */
	private long modelId;


//=========
// PUBLIC 
//=========

public GetObjectCountRequest( boolean allModels, long modelId )
{
	this.allModels = allModels;
	this.modelId = modelId;
}


/**
 * Request method.
 * 
 * @return True tells us to search in all models, else search will be in the model
 * given by "getModelId".
 */

public boolean getAllModels()
{
	return allModels;
}


/**
 * Request method.
 * 
 * @return Identifier of model in which the search is executed.
 */

public long getModelId()
{
	return modelId;
}

}
