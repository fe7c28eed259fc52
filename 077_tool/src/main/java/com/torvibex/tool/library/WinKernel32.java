/*
 * Declares the kernel32 call that sets the DLL search directory, with a form that takes a Java
 * String.
 */
package com.torvibex.tool.library;

import com.sun.jna.WString;
import com.sun.jna.win32.StdCallLibrary;

/**
 * The Windows kernel32 library.
 */
interface WinKernel32 extends StdCallLibrary {

	/* Add a directory to the DLL search path (null restores the default search order). */
	boolean SetDllDirectoryW(WString directory);

	/* Same, with a Java string. */
	default boolean SetDllDirectoryW(String directory) {
		// A null string passes as null, not as an empty WString.
		return SetDllDirectoryW(directory == null ? null : new WString(directory));
	}
}
