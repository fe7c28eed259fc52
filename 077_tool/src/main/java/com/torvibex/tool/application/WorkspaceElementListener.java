package com.torvibex.tool.application;

/**
 * Listener for changes of the workspace elements.
 */
public interface WorkspaceElementListener {

	/* Called when an element changed (for example type "setElementVisible"). */
	void changedWorkspaceElement(ToolWorkspace workspace, String type, String name);
}
