/*
 * Keeps one process-wide list of MemoryUser objects, adding each at most once under a lock on the
 * list.
 */
package com.torvibex.tool.memory;

import java.util.ArrayList;

/**
 * Registry of the memory users of the process.
 */
public final class MemoryMonitor {

	private static final ArrayList<MemoryUser> users = new ArrayList<MemoryUser>();

	private MemoryMonitor() {}

	public static void addUser(MemoryUser user) {
		synchronized (users) {
			// contains uses equals, so an object equal to one already listed is not added again.
			if (!users.contains(user))
				users.add(user);
		}
	}

}
