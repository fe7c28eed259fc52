package com.torvibex.tool.memory;

/**
 * An object that reports the memory it uses.
 */
public interface MemoryUser {

	/** Add the memory used by this object to use (typically under a child use). */
	public void addMemoryUse(MemoryUse use);

}
