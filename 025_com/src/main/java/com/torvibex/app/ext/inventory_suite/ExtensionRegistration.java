/*
 * Adds the inventory suite client's class name to the application extension manager on register
 * and removes it on unregister; the description gives the extension's label.
 */
package com.torvibex.app.ext.inventory_suite;

import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.tool.extension.Extension;

/**
 * Application extension registration
 */
public final class ExtensionRegistration implements Extension {

    @Override
    public final String getDescription() {
        return "The 'inventory suite' application extension";
    }

    @Override
    public final void register() throws Exception {
        AppExtensionManager.addExtension(InventorySuiteClient.class.getName());
    }

    @Override
    public final void unregister() throws Exception {
        AppExtensionManager.removeExtension(InventorySuiteClient.class.getName());
    }
}
