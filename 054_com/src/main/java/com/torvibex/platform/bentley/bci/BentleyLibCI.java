/*
 * JNA binding to the native CI library; BentleyCI loads it by path and calls its single initialize
 * function with the application name and version.
 */
package com.torvibex.platform.bentley.bci;

import com.sun.jna.Library;
import com.sun.jna.WString;

public interface BentleyLibCI extends Library {

	// ---------------------------------------
	// General library setup functions
	// ---------------------------------------
	// initializes BentleyCI
	public void BentleyCI_Initialize(WString applicationName, WString applicationVersion);

}
