package com.torvibex.orbitx.uif.legendeditor.editors.parameter.track;

/**
 * The <code>I_CRSTracker</code> interface allows I_CRSUsers to listen to 
 * CRS update events, and add or remove themselves as listeners for these
 * events.
 *
 */
public interface I_CRSTracker {
	
	/**
	 * Adds the specified listener for CRS updates.
	 * @param user The new listener for CRS updates.
	 */
	public void addListener(I_CRSUser user);
	
	/**
	 * Removes the specified listener for CRS updates. 
	 * @param user The listener which will be removed from the set of listeners 
	 * 		  for CRS updates.
	 */
	public void removeListener(I_CRSUser user);
}
