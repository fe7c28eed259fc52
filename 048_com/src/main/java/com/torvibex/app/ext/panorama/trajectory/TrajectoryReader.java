package com.torvibex.app.ext.panorama.trajectory;

/**
 * Fills the caller's TPoint on each call instead of returning a new one.
 */
public interface TrajectoryReader{
	
	/**
	 * Return true if a point has been read. 
	 * @param _point
	 * @return boolean
	 * @throws Exception
	 */
	public boolean readPoint(TPoint _point) throws Exception;

	/**
	 * Called after reading last point.
	 */
	public void close();

}
