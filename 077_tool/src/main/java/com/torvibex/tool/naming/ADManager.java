/*
 * Caches one ADConnection per domain, keyed without regard to case.
 */
package com.torvibex.tool.naming;

import java.util.HashMap;

/**
 * The connections to Active Directory domains, one per directory name.
 */
public final class ADManager {

	private static final HashMap<String, ADConnection> connections = new HashMap<String, ADConnection>();

	/* Return the connection to a directory (a domain name such as "corp.example.com"). */
	public static synchronized ADConnection getInstance(String directoryName) throws Exception {
		// "Corp.Example.com" and "corp.example.com" share one connection, built with the first
		// spelling asked for.
		String key = directoryName.toLowerCase();
		ADConnection connection = connections.get(key);
		// A constructor that throws leaves nothing in the map, so the next call tries again;
		// synchronization stops two threads building the same connection.
		if (connection == null) {
			connection = new ADConnection(directoryName);
			connections.put(key, connection);
		}
		return connection;
	}

	private ADManager() {
	}
}
