/*
 * Registers and unregisters the delivery extension with AppExtensionManager by class name. Both
 * calls pass the same name, so removal matches the earlier add.
 */
package com.torvibex.app.ext.delivery2;

import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.tool.extension.Extension;

/**
 * Application extension registration
 */
public final class ExtensionRegistration implements Extension {

    @Override
    public final String getDescription() {
        return "The 'delivery2' application extension";
    }

    @Override
    public final void register() throws Exception {
        AppExtensionManager.addExtension(Delivery2Extension.class.getName());
    }

    @Override
    public final void unregister() throws Exception {
        AppExtensionManager.removeExtension(Delivery2Extension.class.getName());
    }
}
