package com.torvibex.tool.library;

import com.sun.jna.Library;
import com.sun.jna.Pointer;

/**
 * The C runtime library (libc, or msvcrt on Windows).
 */
interface CLibrary extends Library {

	/* Free memory allocated by the C runtime. */
	void free(Pointer memory);
}
