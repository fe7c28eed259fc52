/*
 * Orders local resources by resource name with String.compareTo, so the order is case-sensitive.
 */
package com.torvibex.app.ext.cloud3dm.model;

import java.util.Comparator;

public final class LocalResourceComparator implements Comparator<LocalResource> {

	@Override
	public int compare(LocalResource resource1, LocalResource resource2) {
		return resource1.getResourceName().compareTo(resource2.getResourceName());
	}
	
}
