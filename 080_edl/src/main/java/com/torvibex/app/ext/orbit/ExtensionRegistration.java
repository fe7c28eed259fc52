/*
 * Registers the orbit extension with the application: register adds OrbitModuleClient to the
 * extension manager by class name, and unregister removes that same name.
 */
package com.torvibex.app.ext.orbit;

import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.tool.extension.Extension;

/**
 * Extension registration.
 */
public final class ExtensionRegistration implements Extension {

	/**
	 * @{@link Extension}
	 */
	public final String getDescription() {
		return "The 'orbit' application extension";
	}

	/**
	 * @{@link Extension}
	 */
	public final void register() throws Exception {
		AppExtensionManager.addExtension(OrbitModuleClient.class.getName());
	}

	/**
	 * @{@link Extension}
	 */
	public final void unregister() throws Exception {
		AppExtensionManager.removeExtension(OrbitModuleClient.class.getName());
	}

}
