/*
 * Driver reply carrying the DataSet object returned for a GetDriverDataSetRequest.
 */
package com.torvibex.orbit.system.dataset.driver.request;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.system.dataset.driver.DriverReply;

/**
 * Reply for "GetDriverDataSetRequest".
 */

public class GetDriverDataSetReply
	implements DriverReply
{


//=========
// PRIVATE 
//=========

	private DataSet dataSet;


//=========
// PUBLIC 
//=========

/**
 * Create a data-set reply.
 * 
 * @param dataSet Data set.
 */

public GetDriverDataSetReply( DataSet dataSet )
{
	// The data set is held by reference; callers get the same instance the driver supplied.
	this.dataSet = dataSet;
}


/**
 * Get the data-set.
 * 
 * @return Data-set.
 */

public DataSet getDataSet()
{
	return dataSet;
}


}
