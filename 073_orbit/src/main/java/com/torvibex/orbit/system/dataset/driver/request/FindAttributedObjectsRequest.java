/*
 * Driver request combining an attribute restriction with the name of the data set to search. Both
 * values are stored as given and only read back through their getters.
 */
package com.torvibex.orbit.system.dataset.driver.request;

import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.system.dataset.driver.DriverRequest;

/**
 * Request to find attribute-objects matching certain restrictions.
 */

public class FindAttributedObjectsRequest
	implements DriverRequest
{


//=========
// PRIVATE 
//=========

	private AttributeRestriction attributeRestriction;
	/**
	 * Selects which data set of the driver the objects are taken from.
	 */
	private String dataSetName;


//=========
// PUBLIC 
//=========

/**
 * Create an object-set restriction request.
 * 
 * @param ar Attribute restrictions applied to objects.
 * @param dataSetName Name of the dataset from which we want to extract the
 * objects.
 */

public FindAttributedObjectsRequest( AttributeRestriction ar, String dataSetName )
{
	// Neither argument is checked for null; interpreting a null restriction or name is left to the
	// driver handling the request.
	this.attributeRestriction = ar;
	this.dataSetName = dataSetName;
}


/**
 * Request method.
 * 
 * @return Attribute restrictions.
 */

public AttributeRestriction getAttributeRestriction()
{
	return attributeRestriction;
}


/**
 * Request method.
 * 
 * @return Name of the dataset from which we want to extract the objects.
 */

public String getDataSetName()
{
	return dataSetName;
}


}
