/*
 * Turns byte counts into kilobyte text for display.
 */
package com.torvibex.tool.dataobject.util;

/**
 * Text of memory sizes.
 */
public final class MemorySize {

	private MemorySize() {
	}

	/* A byte count in kilobytes, with thousands separated, e.g. 3145728 gives "3,072 KB" */
	public static String formatKB(long bytes) {
		// Adding 512 before dividing rounds to the nearest kilobyte: 1536 bytes gives "2 KB", 1535
		// gives "1 KB".
		return String.format(java.util.Locale.US, "%,d KB", (bytes + 512) / 1024);
	}

}
