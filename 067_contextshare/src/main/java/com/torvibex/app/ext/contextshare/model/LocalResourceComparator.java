package com.torvibex.app.ext.contextshare.model;

import java.util.Comparator;

/**
 * This is the comparator of the LocalResource class.
 * 
 */
public final class LocalResourceComparator implements Comparator<LocalResource> {

	/**
	 * Creates the object.
	 */
	public LocalResourceComparator() {}
	
	@Override
	public final int compare(LocalResource resource1, LocalResource resource2) {
		// Case-sensitive natural string order on the name; a null name throws
		// NullPointerException.
		return resource1.getResourceName().compareTo(resource2.getResourceName());
	}
	
}
