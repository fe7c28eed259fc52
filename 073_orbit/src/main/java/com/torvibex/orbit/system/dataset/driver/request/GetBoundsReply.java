/*
 * Driver reply carrying the bounds computed for a GetBoundsRequest as an array of 2D double
 * coordinates.
 */
package com.torvibex.orbit.system.dataset.driver.request;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.system.dataset.driver.DriverReply;

/**
 * Reply for "GetBoundsRequest".
 */

public class GetBoundsReply
	implements DriverReply
{


//=========
// PRIVATE 
//=========

	private Coord2dDouble[] bounds;


//=========
// PUBLIC 
//=========

public GetBoundsReply( Coord2dDouble[] bounds )
{
	// The coordinate array is stored as given, without a copy or a length check.
	this.bounds = bounds;
}


/**
 * Reply method.
 * 
 * @return Bounds.
 */

public Coord2dDouble[] getBounds()
{
	return bounds;
}

}
