/*
 * Ordered list of statuses where every method locks the list; a size-then-get sequence still needs
 * outside locking to stay consistent.
 */
package com.torvibex.tool.status;

import java.util.ArrayList;

/**
 * A list of statuses, in the order they were added.
 */
public final class StatusList {

	private final ArrayList<Status> list = new ArrayList<Status>();

	public synchronized void add(Status status) {
		list.add(status);
	}

	public synchronized Status get(int index) {
		return list.get(index);
	}

	public synchronized int size() {
		return list.size();
	}
}
