package com.torvibex.orbitx.uif.resourcebrowser.resource;

import com.torvibex.orbit.system.dataset.driver.ExtendedResourceName;
import com.torvibex.orbit.system.dataset.driver.ResourceFormat;
import com.torvibex.tool.pattern.Pattern;

/**
 * Filter for determining whether a Resource is accepted by a list of name patterns.
 */
public final class ResourceFilter {

	/**
	 * Patterns used to filter resource names.
	 */
	private String[] patterns;

	/**
	 * Constructor initialized with a list of patterns.
	 */
	public ResourceFilter(String[] patterns) {
		// The array is kept by reference, so later changes to it alter the filter.
		setPatterns(patterns);
	}

	/**
	 * Constructor initialized with a list of driver formats to build the list of patterns.
	 */
	public ResourceFilter(ResourceFormat[] formats) {
		// One pattern per format, in the same order; a null formats array throws
		// NullPointerException.
		String[] patterns = new String[formats.length];
		for (int i = 0; i < formats.length; i++)
			patterns[i] = formats[i].getResourceNamePattern();
		setPatterns(patterns);
	}

	/**
	 * Gets the array of patterns.
	 * @return the array of patterns.
	 */
	public final String[] getPatterns() {
		return patterns;
	}

	/**
	 * Sets the array of patterns.
	 * @param patterns the array of patterns.
	 */
	public final void setPatterns(String[] patterns) {
		this.patterns = patterns;
	}

	/**
	 * This function can be used to filter resource names based on the included
	 * pattern list.  If the pattern list is null, then no resource is accepted.
	 * Otherwise only resource names that match one of the patterns are accepted.
	 */
	public final boolean accepts(Resource resource) {
		// A null pattern list rejects everything; an empty array does too, since the loop finds no
		// match.
		if (patterns == null) return false;
		// Patterns are matched against the resource name derived from dataSetName, not the display
		// name.
		ExtendedResourceName ern = new ExtendedResourceName(resource.getDataSetName());
		for (int i = 0; i < patterns.length; i++) {
			if (Pattern.matches(ern.getResourceName(), patterns[i]) == true) return true;
		}
		return false;
	}

	/**
	 * Returns true if the resource is not accepted by the filter.
	 */
	public final boolean rejects(Resource resource) {
		if (accepts(resource) == false) return true;
		return false;
	}
	
	/**
	 * Returns a string describing the filter.
	 */
	@Override
	public final String toString() {
		StringBuffer buffer = new StringBuffer();
		// A null pattern list prints as size=0 with no patterns.
		int size = (patterns == null) ? 0 : patterns.length;
		buffer.append("[ResourceFilter:");

		buffer.append("size=");
		buffer.append(size);
		buffer.append(",patterns=");
		for (int i = 0; i < size; i++) {
			if (i > 0) buffer.append(',');
			buffer.append(patterns[i]);
		}
		buffer.append(']');

		return buffer.toString();
	}

}
