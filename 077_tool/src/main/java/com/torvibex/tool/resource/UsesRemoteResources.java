package com.torvibex.tool.resource;

/**
 * Implemented by objects that may read resources over the network.
 */
public interface UsesRemoteResources {

	/* Return true if remote resources are (or will be) accessed. */
	boolean hasRemoteResources();
}
