/*
 * Holds one cached value with the time it was last set or read, which CacheModel compares against
 * its expiry.
 */
package com.torvibex.tool.io;

public final class CacheItem<T> {
	
	public T value;
	
	public double accessTime;
	
	public CacheItem(
		final T value,
		final double accessTime) {
		super();
		this.value = value;
		this.accessTime = accessTime;
	}
	
}
