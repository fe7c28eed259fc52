/*
 * Lets callers reveal workspace elements by name and register listeners that are told about
 * changes to those elements.
 */
package com.torvibex.tool.application;

/**
 * The workspace of the application: the panels and elements shown to the user.
 */
public interface ToolWorkspace {

	/* Make a workspace element visible; returns true if it was found. */
	boolean setElementVisible(String element);

	void addElementListener(WorkspaceElementListener listener);

	void removeElementListener(WorkspaceElementListener listener);
}
