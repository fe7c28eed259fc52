package com.torvibex.tool.application;

import com.torvibex.tool.datakey.DataKey;

/**
 * An extension of the application, as the tool layer sees it.
 */
public interface ToolAppExtension {

	/* The name of the extension. */
	String getExtensionName();

	/* Save the state of the extension into the workspace. */
	void saveToWorkspace(String name, DataKey dataKey);

	/* Restore the state of the extension from the workspace. */
	void loadFromWorkspace(String name, DataKey dataKey);

	/* Return a named component of the extension, or null. */
	Object getComponent(String name);

	/* Start a wizard of the extension. */
	void activateWizard(String name);

	/* Perform a named action. */
	Object doAction(String action, Object... args) throws Exception;
}
