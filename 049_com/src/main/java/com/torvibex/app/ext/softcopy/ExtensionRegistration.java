/*
 * Registers the soft copy application extension by adding the SoftCopyExtension class name to
 * AppExtensionManager's list. Unregistering removes that same name, so both calls must keep using
 * the same string.
 */
package com.torvibex.app.ext.softcopy;

import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.tool.extension.Extension;

/**
 * Application extension registration
 */
public final class ExtensionRegistration implements Extension {

    @Override
    public final String getDescription() {
        return "The 'soft copy' application extension";
    }

    @Override
    public final void register() throws Exception {
        AppExtensionManager.addExtension(SoftCopyExtension.class.getName());
    }

    @Override
    public final void unregister() throws Exception {
        AppExtensionManager.removeExtension(SoftCopyExtension.class.getName());
    }
}
