package com.torvibex.orbit.core.filter;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;

/** <code>SpatialFilter</code> defines the filter methods for filtering objects
  * using any spatial criterion.
  *
  * @see ObjectFilter
  * @see DataSet
  */

public interface SpatialFilter
{
	/** Updates the given <code>SpatialBounds</code> object with the spatial
	  * bounds required by this spatial filter, to optimize the filter's
	  * processing methods.
	  *
	  * @param bounds Spatial bounds object to update
	  * @exception Exception if the spatial filter creates
	  *            invalid bounds.
	  */

	public void addSpatialBounds(SpatialBounds bounds) throws Exception;

	/** Returns the coordinate reference system of the spatial filter. */

	public String getSpatialCRS() throws Exception;
}
