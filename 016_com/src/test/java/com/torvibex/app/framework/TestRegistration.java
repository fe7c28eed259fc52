/*
 * Adds TestAppExtension's class name to the AppExtensionManager on register and removes the same
 * name on unregister, so the name is listed only while this extension is registered.
 */
package com.torvibex.app.framework;

import com.torvibex.tool.extension.Extension;

/**
 * Extension declared in the extensions.ini of the test module: registers TestAppExtension, as the
 * ExtensionRegistration classes of the extension parts do.
 */
public final class TestRegistration implements Extension {
	public String getDescription() {
		return "The 'test' application extension";
	}

	public void register() {
		AppExtensionManager.addExtension(TestAppExtension.class.getName());
	}

	public void unregister() {
		AppExtensionManager.removeExtension(TestAppExtension.class.getName());
	}
}
