package com.torvibex.orbitx.uif.legendeditor.editors.parameter.track;

/**
 * <code>ViewportCRSTracker</code> is a CRS tracker for the viewport. It
 * currently ignores its listeners and sends no CRS updates.
 *
 */
public class ViewportCRSTracker  implements I_CRSTracker {
	
	/**
	 * Users are not stored, so they never receive setCRS calls from this tracker.
	 */
	@Override
	public void addListener(I_CRSUser user) {
		
	}
	
	@Override
	public void removeListener(I_CRSUser user) {
	
	}

}
