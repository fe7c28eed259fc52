/*
 * Driver request naming the data set whose structure and content are to be checked for
 * writability; the driver answers with a CanWriteDataSetReply.
 */
package com.torvibex.orbit.system.dataset.driver.request;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.system.dataset.driver.DriverRequest;

/**
 * Request to check if a data-set can be written in a particular format.
 */

public class CanWriteDataSetRequest
	implements DriverRequest
{


//=========
// PRIVATE 
//=========

	private DataSet dataSet;


//=========
// PUBLIC 
//=========

/**
 * Create a can-write data-set request.
 * 
 * @param dataSet Data set to check in the format.
 */

public CanWriteDataSetRequest( DataSet dataSet )
{
	// The data-set reference is stored as given and is not checked for null.
	this.dataSet = dataSet;
}


/**
 * Request method.
 * 
 * @return Data set to check in the format.
 */

public DataSet getDataSet()
{
	return dataSet;
}


}
