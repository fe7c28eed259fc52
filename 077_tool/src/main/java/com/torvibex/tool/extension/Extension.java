package com.torvibex.tool.extension;

/**
 * An extension of a module, declared in the module's extensions.ini and registered at start-up
 * by the ExtensionManager.
 */
public interface Extension {

	/* A short description of the extension. */
	String getDescription();

	/* Register the extension (its drivers, functions, services, ...). */
	void register() throws Exception;

	/* Undo the registration. */
	void unregister() throws Exception;
}
