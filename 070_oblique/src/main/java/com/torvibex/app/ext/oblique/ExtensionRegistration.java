/*
 * Makes ObliqueExtension known to the application's extension manager by its fully qualified class
 * name. register adds that name and unregister removes the same one, and getDescription returns a
 * fixed text.
 */
package com.torvibex.app.ext.oblique;

import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.tool.extension.Extension;

/**
 * Application extension registration
 */
public final class ExtensionRegistration implements Extension {

	/**
	 * @see com.torvibex.tool.extension.Extension#getDescription()
	 */
	@Override
	public final String getDescription() {
		return "The 'obliques' application extension";
	}

	/**
	 * @see com.torvibex.tool.extension.Extension#register()
	 */
	@Override
	public final void register() throws Exception {
		// The class name is handed over, not an instance of the extension.
		AppExtensionManager.addExtension(ObliqueExtension.class.getName());
	}

	/**
	 * @see com.torvibex.tool.extension.Extension#unregister()
	 */
	@Override
	public final void unregister() throws Exception {
		AppExtensionManager.removeExtension(ObliqueExtension.class.getName());
	}
}
