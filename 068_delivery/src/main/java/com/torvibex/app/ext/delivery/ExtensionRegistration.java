/*
 * Registers DeliveryExtension with AppExtensionManager by its class name, and removes it by the
 * same name on unregister, so the manager is handed a name and not an instance.
 */
package com.torvibex.app.ext.delivery;

import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.tool.extension.Extension;

/**
 * Application extension registration
 */
public final class ExtensionRegistration implements Extension {

    @Override
    public final String getDescription() {
        return "The 'delivery' application extension";
    }

    @Override
    public final void register() throws Exception {
        AppExtensionManager.addExtension(DeliveryExtension.class.getName());
    }

    @Override
    public final void unregister() throws Exception {
        AppExtensionManager.removeExtension(DeliveryExtension.class.getName());
    }
}
