package com.torvibex.orbitx.uif.legendeditor.editors.parameter.track;

import com.torvibex.orbit.core.coordinate.system.CRS;

/**
 * The <code>I_CRSUser</code> interface allows implementors to listen to 
 * CRS updates and update their settings accordingly. This interface further 
 * allows I_CRSUsers to add and remove themselves as listeners for these 
 * updates.
 *
 */
public interface I_CRSUser {

	/**
	 * Updates the CRS, the units used in the x-direction (longitude), and the 
	 * units used in the y-direction (latitude).
	 * @param crs The updated Coordinate Reference System.
	 * @param xUnit The new unit to use in the x-direction.
	 * @param yUnit The new unit to use in the y-direction. 
	 */
	public void setCRS(CRS crs, String xUnit, String yUnit);
	
	/**
	 * Sets the tracker that provides CRS updates.
	 * @param tracker A non-null I_CRSTracker which tracks updates to a CRS and 
	 * 		  sends them to this I_CRSUser.
	 */
	public void setCRSTracker(I_CRSTracker tracker);	
}
