package com.torvibex.orbit.core.coordinate.system;

/**
 * (un CRS enfant d'un autre)
 */

public interface CRSContext {
	/**
	 * Gives the implementer the CRS it is attached to; nothing is returned.
	 */
	public void attachToCRS(CRS crs);
}
