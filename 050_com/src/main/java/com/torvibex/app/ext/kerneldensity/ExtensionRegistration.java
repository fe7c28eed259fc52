/*
 * Registers the kernel density extension by adding the class name of this package's own
 * ExtensionManager, not the tool's class of that name, to AppExtensionManager. Unregistering
 * removes the same name.
 */
package com.torvibex.app.ext.kerneldensity;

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
        return "The 'kernel density' application extension";
    }

    /**
     * @{@link Extension}
     */
    public final void register() throws Exception {
        AppExtensionManager.addExtension(ExtensionManager.class.getName());
    }

    /**
     * @{@link Extension}
     */
    public final void unregister() throws Exception {
        AppExtensionManager.removeExtension(ExtensionManager.class.getName());
    }

}
