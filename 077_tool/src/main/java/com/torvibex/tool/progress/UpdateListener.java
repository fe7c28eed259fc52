package com.torvibex.tool.progress;

/**
 * Listener for updates of a (loading) source.
 */
public interface UpdateListener {

	/* Called when the source has received an update. */
	void gotUpdate(Object source, Object update);
}
