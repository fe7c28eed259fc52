/*
 * Adds the catalog extension's class name to the application extension manager on register and
 * removes the same name on unregister.
 */
package com.torvibex.app.ext.catalog;

import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.tool.extension.Extension;

/**
 * Application extension registration
 */
public final class ExtensionRegistration implements Extension {

	@Override
	public final String getDescription() {
		return "The 'catalog' application extension";
	}

	@Override
	public final void register() throws Exception {
		AppExtensionManager.addExtension(CatalogExtension.class.getName());
	}

	@Override
	public final void unregister() throws Exception {
		AppExtensionManager.removeExtension(CatalogExtension.class.getName());
	}
}
