/*
 * Orders cloud resources by label with String.compareTo, so the order is case-sensitive.
 */
package com.torvibex.app.ext.cloud3dm.model;

import java.util.Comparator;

public final class CloudResourceComparator implements Comparator<CloudResource> {

	@Override
	public int compare(CloudResource resource1, CloudResource resource2) {
		return resource1.getLabel().compareTo(resource2.getLabel());
	}
	
}
