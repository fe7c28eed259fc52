/*
 * Keeps a static list of FileMonitorListener objects and passes file-release and file-creation
 * notices to each one in registration order. Every access is synchronized on the list, and
 * listeners are called while that lock is held, so a listener must not add or remove listeners
 * from inside its callback. Null file names are ignored.
 */
package com.torvibex.tool.io;

import java.util.ArrayList;

public final class FileMonitor {
	
	private FileMonitor() {}
	
	private static final ArrayList<FileMonitorListener> listeners = new ArrayList<FileMonitorListener>();
	
	public static void addListener(FileMonitorListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}
	
	public static void removeListener(FileMonitorListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}
	
	/**
	 * An exception from one listener stops the remaining listeners from being notified and reaches
	 * the caller.
	 */
	public static void releaseFile(String fname) throws Exception {
		if (fname == null)
			return;
		synchronized (listeners) {
			for (FileMonitorListener listener : listeners)
				listener.releaseFile(fname);
		}
	}
	
	public static void createdFile(String fname) {
		if (fname == null)
			return;
		synchronized (listeners) {
			for (FileMonitorListener listener : listeners)
				listener.createdFile(fname);
		}
	}
	
}
