package com.torvibex.orbitx.interactive.path3D.test;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.tool.progress.ProgressMonitor;

/**
 * Handles the test coordinate and the test service.
 */
public interface ITestController {

	/**
	 * Detects if a test coordinate exist.
	 * 
	 * @return If a test coordinate exist.
	 */
	public boolean hasTestCoordinate();

	/**
	 * Detects if a test coordinate can be recovered.
	 */
	public boolean canGetTestCoordinate();

	/**
	 * Sets the test coordinate.
	 * 
	 * @param coord
	 *            The coordinate.
	 */
	public void setTestCoordinate(CRSCoordinate coord);

	/**
	 * Detects if the the test service is running.
	 */
	public boolean testServiceRunning();

	/**
	 * Starts the test service.
	 * 
	 * @param pm
	 *            The progress monitor.
	 * @return If the test service is running.
	 */
	public boolean startTestService(ProgressMonitor pm);
}
