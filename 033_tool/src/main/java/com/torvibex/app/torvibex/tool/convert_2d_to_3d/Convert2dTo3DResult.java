package com.torvibex.app.torvibex.tool.convert_2d_to_3d;

import com.torvibex.orbit.core.object.SpatialInformationObject;

/**
 * <P>
 * This class returns the result of the process.
 *
 */

public final class Convert2dTo3DResult {
	/**
	 * Does it has result
	 */
	private boolean hasResultsFlag;
	/**
	 * Spatial object information
	 */
	private SpatialInformationObject sio;
	
	/**
	 * Constructor Convert2dTo3DResult. It sets the flag and the spatial object information.
	 * @param hasResults
	 * @param sio
	 */
	public Convert2dTo3DResult (boolean hasResults, SpatialInformationObject sio) {
		// The flag is stored separately from sio, so nothing here ties the two together.
		hasResultsFlag = hasResults;
		this.sio = sio;
	}
	
	/**
	 * Checks if there are results.
	 * @return boolean
	 */
	public final boolean hasResults () {
		return hasResultsFlag;
	}

	/**
	 * Returns the spatial object information.
	 * @return SpatialInformationObject
	 */
	public final SpatialInformationObject getSio() {
		return sio;
	}
}
