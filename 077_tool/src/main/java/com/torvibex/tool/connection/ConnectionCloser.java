/*
 * Runs a single daemon thread that every fifteen seconds asks each private and shared
 * DatabaseConnection of the ConnectionManager to close the pooled connections idle for over a
 * minute. ensureStarted creates that thread at most once.
 */
package com.torvibex.tool.connection;

/**
 * Background thread closing the pooled JDBC connections of the open database connections that
 * stayed idle for more than a minute.
 */
final class ConnectionCloser {

	private static final long MAX_IDLE_MILLIS = 60000;
	private static Thread thread;

	private ConnectionCloser() {
	}

	/* Start the thread if it is not running */
	static synchronized void ensureStarted() {
		if (thread != null)
			return;
		thread = new Thread(() -> {
			while (true) {
				try {
					// Sleeping a quarter of the limit means an idle connection is closed between
					// 60 and 75 seconds after it was given back.
					Thread.sleep(MAX_IDLE_MILLIS / 4);
				} catch (InterruptedException e) {
					return;
				}
				for (DatabaseConnection c : ConnectionManager.listPrivateConnections())
					c.closeIdleConnections(MAX_IDLE_MILLIS);
				for (DatabaseConnection c : ConnectionManager.listSharedConnections())
					c.closeIdleConnections(MAX_IDLE_MILLIS);
			}
		}, "ConnectionCloser");
		// As a daemon, the thread never keeps the JVM running.
		thread.setDaemon(true);
		thread.start();
	}

}
