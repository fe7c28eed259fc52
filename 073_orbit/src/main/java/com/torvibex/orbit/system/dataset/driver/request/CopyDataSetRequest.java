/*
 * Driver request carrying the source data set whose content is to be copied into the driver's own
 * data set; the driver answers with an empty CopyDataSetReply.
 */
package com.torvibex.orbit.system.dataset.driver.request;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.system.dataset.driver.DriverRequest;

/**
 * Request to copy the content of the given data-set into the current
 * driver-data-set.
 */

public class CopyDataSetRequest
	implements DriverRequest
{


//=========
// PRIVATE 
//=========

	private DataSet dataSet;


//=========
// PUBLIC 
//=========

public CopyDataSetRequest( DataSet dataSet )
{
	// The source is held by reference, with no null check.
	this.dataSet = dataSet;
}


/**
 * Request method.
 * 
 * @return Data set to copy from.
 */

public DataSet getDataSet()
{
	return dataSet;
}

}
