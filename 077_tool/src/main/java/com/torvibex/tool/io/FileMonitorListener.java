package com.torvibex.tool.io;

/**
 * Receives the file events of FileMonitor.
 */
public interface FileMonitorListener {

	/** Close any handle kept on the file, so it can be written, renamed or deleted. */
	public void releaseFile(String fname) throws Exception;

	/** The file has been created or rewritten. */
	public void createdFile(String fname);

}
