/*
 * Registers the blur and erase extension's class name with the application extension manager on
 * register, and removes it on unregister.
 */
package com.torvibex.app.ext.blurring;

import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.tool.extension.Extension;

/**
 * Application extension registration
 */
public final class ExtensionRegistration implements Extension {

    @Override
    public final String getDescription() {
        return "The 'blur and erase' application extension";
    }

    @Override
    public final void register() throws Exception {
        AppExtensionManager.addExtension(BlurringExtension.class.getName());
    }

    @Override
    public final void unregister() throws Exception {
        AppExtensionManager.removeExtension(BlurringExtension.class.getName());
    }
}
