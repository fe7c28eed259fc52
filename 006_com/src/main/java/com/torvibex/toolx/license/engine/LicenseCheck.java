package com.torvibex.toolx.license.engine;

/**
 * License check
 * 
 */
public interface LicenseCheck {

	/**
	 * Test if a license is a valid license
	 * @return True if the license is valid
	 * @throws Exception On failure one way or another
	 */
	boolean isValidLicense() throws Exception;

}
