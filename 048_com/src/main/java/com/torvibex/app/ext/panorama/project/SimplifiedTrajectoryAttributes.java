package com.torvibex.app.ext.panorama.project;

/**
 * Simplified trajectory attributes.
 */
public final class SimplifiedTrajectoryAttributes {

	/**
	 * Holds constants only; the private constructor prevents instances.
	 */
	private SimplifiedTrajectoryAttributes() {
		// Empty.
	}

	/**
	 * Run identifier.
	 */
	public static final String RUN = "Run";

}
