/*
 * Result of asking a driver whether a data set can be written in its format. It carries a writable
 * flag together with a StatusList explaining the outcome. The public Code constants are the
 * reasons a driver can report: codes 1xx concern models, 2xx spatial component types, 3xx
 * attribute-set definitions, 4xx attribute definitions and 5xx the objects' content. The reply
 * only holds what the driver passes in and does not derive one value from the other.
 */
package com.torvibex.orbit.system.dataset.driver.request;

import com.torvibex.orbit.system.dataset.driver.DriverReply;
import com.torvibex.tool.status.Code;
import com.torvibex.tool.status.StatusList;

/**
 * Reply for "CanWriteDataSetRequest".
 */

public class CanWriteDataSetReply
	implements DriverReply
{

// Structure checks

	public static final Code STRUCTURE_EXACTLY_ONE_MODEL = new Code( 101, "Exactly one model is expected" );
	public static final Code STRUCTURE_AT_LEAST_ONE_MODEL = new Code( 102, "One or more models are expected" );
	public static final Code STRUCTURE_MODEL_NAME_EMPTY = new Code( 103, "The name of a model is empty" );
	public static final Code STRUCTURE_MODEL_NAME_TOO_LONG = new Code( 104, "The name of a model is too long" );
	public static final Code STRUCTURE_MODEL_NAME_INVALID = new Code( 105, "The name of a model is invalid" );
	public static final Code STRUCTURE_WRONG_MODEL_ID = new Code( 106, "The model has the wrong identifier" );
	public static final Code STRUCTURE_WRONG_MODEL_NAME = new Code( 107, "The model has the wrong name" );
	/**
	 * The 2xx code flags a spatial component type the format cannot store.
	 */
	public static final Code STRUCTURE_UNSUPPORTED_SPATIAL_COMPONENT_TYPE = new Code( 201, "An unsupported spatial component type" );
	/**
	 * Codes 301 to 307 apply the same checks to attribute-set definitions that codes 101 to 107
	 * apply to models: count, empty, too long or invalid name, and mismatched identifier or name.
	 */
	public static final Code STRUCTURE_EXACTLY_ONE_ATTRIBUTE_SET_DEFINITION = new Code( 301, "Exactly one attribute-set-definition is expected" );
	public static final Code STRUCTURE_AT_LEAST_ONE_ATTRIBUTE_SET_DEFINITION = new Code( 302, "One or more attribute-set-definitions are expected" );
	public static final Code STRUCTURE_ATTRIBUTE_SET_NAME_EMPTY = new Code( 303, "The name of an attribute set is empty" );
	public static final Code STRUCTURE_ATTRIBUTE_SET_NAME_TOO_LONG = new Code( 304, "The name of an attribute set is too long" );
	public static final Code STRUCTURE_ATTRIBUTE_SET_NAME_INVALID = new Code( 305, "The name of an attribute set is invalid" );
	public static final Code STRUCTURE_WRONG_ATTRIBUTE_SET_ID = new Code( 306, "The attribute set has the wrong identifier" );
	public static final Code STRUCTURE_WRONG_ATTRIBUTE_SET_NAME = new Code( 307, "The attribute set has the wrong name" );
	/**
	 * The 4xx codes check the individual attribute definitions: at least one definition, a valid
	 * name, and a supported type.
	 */
	public static final Code STRUCTURE_AT_LEAST_ONE_ATTRIBUTE_DEFINITION = new Code( 401, "One or more attribute-definitions are expected" );
	public static final Code STRUCTURE_ATTRIBUTE_NAME_EMPTY = new Code( 402, "The name of an attribute is empty" );
	public static final Code STRUCTURE_ATTRIBUTE_NAME_TOO_LONG = new Code( 403, "The name of an attribute is too long" );
	public static final Code STRUCTURE_ATTRIBUTE_NAME_INVALID = new Code( 404, "The name of an attribute is invalid" );
	public static final Code STRUCTURE_UNSUPPORTED_ATTRIBUTE_TYPE = new Code( 405, "The attribute type is not supported" );


// Content checks

	public static final Code CONTENT_CANNOT_SAME_EMPTY_MODEL = new Code( 501, "Cannot save an empty model" );
	/**
	 * Together with code 501 above, codes 502 to 506 concern the objects being written rather than
	 * the data-set structure.
	 */
	public static final Code CONTENT_INVALID_SPATIAL_OBJECT = new Code( 502, "An invalid spatial object was found" );
	public static final Code CONTENT_EXACTLY_ONE_ATTRIBUTE_SET = new Code( 503, "Exactly one attribute-set per object is expected" );
	public static final Code CONTENT_INVALID_ATTRIBUTE_VALUE = new Code( 504, "An object has an invalid attribute value" );
	public static final Code CONTENT_CANNOT_SAVE_REFERENCES = new Code( 505, "Cannot save objects with references" );
	public static final Code CONTENT_CANNOT_SAVE_LAYOUT_OBJECTS = new Code( 506, "Cannot save objects with layout objects" );


//=========
// PRIVATE
//=========

	private StatusList statusList;
	/**
	 * This flag is set independently of statusList. A reply may carry status entries and still be
	 * writable, so callers must read both.
	 */
	private boolean writable;


//=========
// PUBLIC 
//=========

/**
 * Create a can-write data-set reply.
 * 
 * @param statusList Status list.
 * @param writable Can-write flag.
 */

public CanWriteDataSetReply( StatusList statusList, boolean writable )
{
	// Both values are kept exactly as given; the status list reference is shared, not copied.
	this.statusList = statusList;
	this.writable = writable;
}


/**
 * Get the resulting status list.
 * 
 * @return Status list.
 */

public StatusList getStatusList()
{
	return statusList;
}


/**
 * Get the can-write flag.
 * 
 * @return "True" if the data-set can be written, "false" otherwise.
 */

public boolean canWrite()
{
	return writable;
}


}
