package com.torvibex.orbitx.driver.ovt;

import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;

/**
 * Helper class to detect file modifications.
 *
 */
public final class FileModification {
	/** File path. */
	private String filePath;
	
	/** Last file length. */
	private long length;
	
	/** Time of last modification. */
	private long lastModified;
	
	/** Time of last check. */
	private long lastCheckTime;
	
	/** Create the detector. */
	public FileModification( String filePath ) {
		this.filePath = filePath;
		// The length and time at creation are the baseline for hasChanged.
		update();
	}
	
	/** Check the file. */
	public final void update() {
		try {
			length = FileSystem.getFileLength( filePath );
			lastModified = FileSystem.getFileLastModified( filePath );
			lastCheckTime = System.currentTimeMillis();
		}
		catch ( Exception exc ) {
			// On failure the previous length, time and check time are kept.
			Message.printError(
				"FileModification", exc, "Error while checking file '" + filePath + "'" );
		}
	}
	
	/** Determine if the file has changed. */
	public final boolean hasChanged() {
		try {
			long time = System.currentTimeMillis();
			// Checks run at most every 10 seconds; inside that window a change is reported as no
			// change.
			if ( ( time - lastCheckTime ) < 10000L ) {
				return false;
			}
			lastCheckTime = time;
			if ( FileSystem.getFileLength( filePath ) != length ) {
				return true;
			}
			if ( FileSystem.getFileLastModified( filePath ) == lastModified ) {
				return false;
			}
			else {
				return true;
			}
		}
		catch ( Exception exc ) {
			Message.printError(
				"FileModification", exc, "Error while checking file '" + filePath + "'" );
			// Errors count as unchanged, so an unreadable file does not trigger a reload.
			return false;
		}
	}
}
