package com.torvibex.tool.update;

/**
 * Receives the requests to update (repaint) the views of a model, for example when loaded data
 * has arrived.
 */
public interface ViewUpdateProvider {

	void requestViewUpdate(String viewUpdateId, Object info);
}
