/*
 * One-method callback; the join side panel's implementation clears the busy cursor.
 */
package com.torvibex.app.torvibex.tool.join;

public interface I_Waiting {
	
	/**
	 * The side panel passes its implementation to SpatialJoinWorker when Start is pressed.
	 */
	public void done();
}
