/*
 * Callbacks for the application frame being shown and for each extension as it is created, opened
 * and closed, plus a single call once all extensions are open. Every method receives the
 * application; the per-extension ones also receive the extension.
 */
package com.torvibex.tool.application;

/**
 * Listener for the life cycle of the application and its extensions.
 */
public interface ToolApplicationListener {

	void applicationFrameShowing(ToolApplication application);

	void applicationFrameShowed(ToolApplication application);

	void applicationExtensionCreated(ToolApplication application, ToolAppExtension extension);

	void applicationExtensionOpening(ToolApplication application, ToolAppExtension extension);

	void applicationExtensionOpened(ToolApplication application, ToolAppExtension extension);

	void applicationExtensionsOpened(ToolApplication application);

	void applicationExtensionClosing(ToolApplication application, ToolAppExtension extension);

	void applicationExtensionClosed(ToolApplication application, ToolAppExtension extension);
}
