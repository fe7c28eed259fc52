/*
 * Registers and unregisters the backdrop application extension with the application extension
 * manager by its class name, and gives the description shown for it. Register and unregister pass
 * the same name, so each undoes the other.
 */
package com.torvibex.app.ext.backdrop;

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
        return "The '3D backdrop' application extension";
    }

    /**
     * @{@link Extension}
     */
    public final void register() throws Exception {
        AppExtensionManager.addExtension(BackdropExtension.class.getName());
    }

    /**
     * @{@link Extension}
     */
    public final void unregister() throws Exception {
        AppExtensionManager.removeExtension(BackdropExtension.class.getName());
    }

}
